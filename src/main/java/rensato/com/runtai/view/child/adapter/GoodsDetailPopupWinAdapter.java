/*
 * Shows the spec groups of a goods item as rows, each with the group's name above a horizontal
 * list of that group's options drawn by GoodsDetailPopupWinitemAdapter. A tap on an option is
 * passed up through OnItemClickListener as the row's position plus the option's position. After
 * the tap is passed up, that row's option list is redrawn. Every bind builds a fresh inner adapter
 * for its row.
 */
package rensato.com.runtai.view.child.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.child.bean.SpecBean;

public class GoodsDetailPopupWinAdapter extends RecyclerView.Adapter<GoodsDetailPopupWinAdapter.InnerViewHolder> {
    private Activity mContext;
    private List<SpecBean> specBeenList = new ArrayList<>();

    public GoodsDetailPopupWinAdapter(Activity mContext, List<SpecBean> specBeenList) {
        this.mContext = mContext;
        this.specBeenList = specBeenList;
    }

    @Override
    public GoodsDetailPopupWinAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsDetailPopupWinAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_detail_popup_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(final GoodsDetailPopupWinAdapter.InnerViewHolder holder, final int position) {
        holder.tv_goods_detail_specs.setText(specBeenList.get(position).getSpecName());
        // A new LinearLayoutManager and inner adapter are made on every bind, so a recycled row
        // drops the previous group's options and shows only the current group's.
        holder.rv_goods_detail_specs.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        goodsDetailPopupWinitemAdapter = new GoodsDetailPopupWinitemAdapter(mContext, specBeenList.get(position).getSpecList());
        holder.rv_goods_detail_specs.setAdapter(goodsDetailPopupWinitemAdapter);
        goodsDetailPopupWinitemAdapter.setOnSpecItemClickListener(new GoodsDetailPopupWinitemAdapter.OnSpecItemClickListener() {
            @Override
            public void SpecItemClickListener(View view, int position1) {
                if (onItemClickListener != null) {
                    // Tapping the third option of the second group reports position 1 and
                    // position1 2; the interface's id parameter carries the option index.
                    onItemClickListener.itemClickListener(view, position, position1);
                    // Refresh runs only when a listener is set, on the clicked row's own adapter.
                    holder.rv_goods_detail_specs.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return specBeenList.size();
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_goods_detail_specs;
        private RecyclerView rv_goods_detail_specs;

        public InnerViewHolder(View itemView) {
            super(itemView);
            tv_goods_detail_specs = (TextView) itemView.findViewById(R.id.tv_goods_detail_specs);
            rv_goods_detail_specs = (RecyclerView) itemView.findViewById(R.id.rv_goods_detail_specs);
        }
    }

    /**
     * 条目点击回调接口
     */
    public interface OnItemClickListener {
        void itemClickListener(View view, int position, int id);
    }

    /**
     * Points at the inner adapter of the most recently bound row; the click handlers use each
     * holder's own adapter instead.
     */
    private GoodsDetailPopupWinitemAdapter goodsDetailPopupWinitemAdapter;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
