/*
 * Binds the goods of one order as rows inside a finished-order card: the picture is loaded through
 * Glide, followed by name, spec, price to two decimals and count. Each bind sets the visibility of
 * the offline strip, the after-sales button and the return label from the goods' fields. It also
 * attaches click handlers that report this row's position to the two optional listeners.
 * FinishOrderListAdapter creates one instance per bound order and registers both listeners right
 * after constructing it.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.cart.bean.GoodsBean;

public class FinishOrderListItemAdapter extends RecyclerView.Adapter<FinishOrderListItemAdapter
        .InnerViewHolder> {
    private Activity mContext;
    private List<GoodsBean> goodsBeanList = new ArrayList<>();

    /**
     * The caller's list is kept by reference, and getItemCount reads its size directly, so the
     * list must not be null.
     */
    public FinishOrderListItemAdapter(Activity mContext, List<GoodsBean> goodsBeanList) {
        this.mContext = mContext;
        this.goodsBeanList = goodsBeanList;
    }

    private OnItemItemClickListener onItemItemClickListener;
    private OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener;

    @Override
    public FinishOrderListItemAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        return new FinishOrderListItemAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate
                (R.layout.item_finish_order_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FinishOrderListItemAdapter.InnerViewHolder holder,
                                 final int position) {
        // Glide loads the picture asynchronously into this ImageView, and a new load on a recycled
        // row replaces the request that row made before.
        Glide.with(mContext).load(goodsBeanList.get(position).getGoodsPic()).into(holder
                .iv_finish_order_item_goods_pic);
        // Two fixed decimals: a price of 8.5 shows as "8.50".
        NumberFormat decimalFormat = new DecimalFormat("0.00");
        holder.tv_finish_order_item_goods_name.setText(goodsBeanList.get(position).getGoodsName());
        holder.tv_finish_order_item_spec_name.setText(goodsBeanList.get(position).getSpecName());
        holder.tv_finish_order_item_spec_value.setText(goodsBeanList.get(position).getSpecValue());
        holder.tv_finish_order_item_price.setText(decimalFormat.format(goodsBeanList.get(position)
                .getGoodsPrice()));
        // Concatenating with "" turns the count into a string, so setText shows it as text.
        holder.tv_finish_order_item_count.setText("" + goodsBeanList.get(position).getGoodCount());
        // The handler captures the position at bind time and reports it unchanged to the listener.
        holder.rl_finish_order_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemItemClickListener != null) {
                    onItemItemClickListener.itemItemClickListener(v, position);
                }
            }
        });

        // An offline goods item hides the strip and any other shows it. Both cases are set because
        // rows are recycled.
        if (goodsBeanList.get(position).isOffline()){
            holder.ll_finish_order_item_offline.setVisibility(View.GONE);
        }else {
            holder.ll_finish_order_item_offline.setVisibility(View.VISIBLE);
        }

        // Any non-zero type shows the return label in place of the after-sales button. Type 0
        // hides the label and shows the button only when the goods are not invoiced, so type 0
        // with an invoice shows neither.
        if (goodsBeanList.get(position).getType()!=0){
            holder.bt_finish_order_item_after_sales.setVisibility(View.GONE);
            holder.tv_finish_order_item_return.setVisibility(View.VISIBLE);
        }else {
            //是否申请过发票 没申请过发票显示申请售后按钮 已经申请过发票的商品不显示申请售后
            if (!goodsBeanList.get(position).isInvoiced()){
                holder.bt_finish_order_item_after_sales.setVisibility(View.VISIBLE);
            }else {
                holder.bt_finish_order_item_after_sales.setVisibility(View.GONE);
            }
            holder.tv_finish_order_item_return.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden, and a hidden button receives no
        // taps.
        holder.bt_finish_order_item_after_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemItemAfterSalesClickListener!=null){
                    onItemItemAfterSalesClickListener.itemItemAfterSalesClickListener(v,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per goods item. This adapter has no placeholder row, so an empty list shows
        // nothing inside the card.
        return goodsBeanList.size();
    }

    /**
     * Caches the row's views at creation so each bind skips the findViewById calls.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private       ImageView     iv_finish_order_item_goods_pic;
        private TextView tv_finish_order_item_goods_name, tv_finish_order_item_spec_name,
                tv_finish_order_item_spec_value, tv_finish_order_item_price,
                tv_finish_order_item_count, tv_finish_order_item_return;
        private       RelativeLayout rl_finish_order_list_item;
        private       LinearLayout   ll_finish_order_item_offline;
        private       Button         bt_finish_order_item_after_sales;

        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_finish_order_item_goods_pic = (ImageView) itemView.findViewById(R.id
                    .iv_finish_order_item_goods_pic);
            tv_finish_order_item_goods_name = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_goods_name);
            tv_finish_order_item_spec_name = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_spec_name);
            tv_finish_order_item_spec_value = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_spec_value);
            tv_finish_order_item_price = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_price);
            tv_finish_order_item_count = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_count);
            tv_finish_order_item_return = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_return);
            rl_finish_order_list_item = (RelativeLayout) itemView.findViewById(R.id
                    .rl_finish_order_list_item);
            ll_finish_order_item_offline = itemView.findViewById(R.id
                    .ll_finish_order_item_offline);
            bt_finish_order_item_after_sales = itemView.findViewById(R.id
                    .bt_finish_order_item_after_sales);
        }
    }

    /**
     * Called with the goods row's position. FinishOrderListAdapter swaps it for the order position
     * before passing it on.
     */
    public interface OnItemItemClickListener {
        public void itemItemClickListener(View view, int position);
    }

    /**
     * itemItemPosition is the goods row index within this order.
     */
    public interface OnItemItemAfterSalesClickListener {
        public void itemItemAfterSalesClickListener(View view, int itemItemPosition);
    }

    public void setOnItemItemClickListener(OnItemItemClickListener onItemItemClickListener) {
        this.onItemItemClickListener = onItemItemClickListener;
    }

    public void setOnItemItemAfterSalesClickListener(OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener) {
        this.onItemItemAfterSalesClickListener = onItemItemAfterSalesClickListener;
    }
}
