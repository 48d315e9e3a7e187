/*
 * Draws the options of one spec group as buttons, one per SpecItemBean, each showing the option's
 * name and a selected state read from its bean. A tap is only reported, with the option's
 * position, through OnSpecItemClickListener. The adapter changes no selection itself, so a
 * button's selected look changes only when the beans change and the list is rebound.
 */
package rensato.com.runtai.view.child.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.child.bean.SpecItemBean;

public class GoodsDetailPopupWinitemAdapter extends RecyclerView.Adapter<GoodsDetailPopupWinitemAdapter.InnerViewHolder> {
    private Activity mContext;
    private List<SpecItemBean> specList = new ArrayList<>();

    public GoodsDetailPopupWinitemAdapter(Activity mContext, List<SpecItemBean> specList) {
        this.mContext = mContext;
        this.specList = specList;
    }

    @Override
    public GoodsDetailPopupWinitemAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsDetailPopupWinitemAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_goods_detail_popup_recyclerview_spec, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodsDetailPopupWinitemAdapter.InnerViewHolder holder, final int position) {
        holder.bt_goods_detail_spec.setText(specList.get(position).getItemName());
        holder.bt_goods_detail_spec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSpecItemClickListener != null) {
                    // Reports the position captured when this button was bound, not one looked up
                    // at click time.
                    onSpecItemClickListener.SpecItemClickListener(v, position);
                }
            }
        });
          // Set on every bind, so a recycled button never keeps an earlier option's selected
          // state.
          holder.bt_goods_detail_spec.setSelected(specList.get(position).isSelected());
    }

    @Override
    public int getItemCount() {
        return specList.size();
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        private Button bt_goods_detail_spec;

        public InnerViewHolder(View itemView) {
            super(itemView);
            bt_goods_detail_spec = (Button) itemView.findViewById(R.id.bt_goods_detail_spec);
        }
    }

    /**
     * 条目点击回调接口
     */
    public interface OnSpecItemClickListener {
        void SpecItemClickListener(View view, int position);
    }

    private OnSpecItemClickListener onSpecItemClickListener;

    /**
     * Keeps one listener; a later call replaces it, and while it is null taps do nothing.
     */
    public void setOnSpecItemClickListener(OnSpecItemClickListener onSpecItemClickListener) {
        this.onSpecItemClickListener = onSpecItemClickListener;
    }
}
