/*
 * Shows a list of strings as rows in a RecyclerView, one inflated item layout per row, and reports
 * row clicks through an optional listener. The adapter keeps the caller's list itself, so changes
 * to that list appear only after the caller notifies the adapter.
 */
package rensato.com.runtai.view.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import rensato.com.runtai.R;

/**
 * 搜索历史列表
 */
public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.InnerViewHolder> {
    private Context mContext;
    private List<String> list;
    private OnItemClickLitener onItemClickLitener;

    public HistoryListAdapter(Context mContext, List<String> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public HistoryListAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row layout params from the
        // RecyclerView and leaves the attaching to the RecyclerView.
        return new HistoryListAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final HistoryListAdapter.InnerViewHolder holder, int position) {
        holder.tv_search_history.setText(list.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLitener != null) {
                    // The listener is looked up at click time, so it may be set after rows are
                    // bound. getAdapterPosition is read when the click happens because the bound
                    // position can be stale after inserts or removals. It can be NO_POSITION (-1)
                    // if the row was just removed.
                    onItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_search_history;

        public InnerViewHolder(View itemView) {
            super(itemView);
            tv_search_history = (TextView) itemView.findViewById(R.id.tv_search_history);
        }
    }

    /**
     * 条目点击回调接口
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }
}
