/*
 * Renders orders awaiting shipment as cards. Each card holds a nested goods list, the paid amount
 * and a caption that depends on the pay type, plus a row with the goods total and the difference
 * when the two are not equal. The constructor supplies the list and the isFirst flag, and an empty
 * list with isFirst set shows one no-data row that binding leaves alone. Taps on a card or a goods
 * row go to the item-click listener with the order position. A goods row's after-sales action goes
 * to its own listener with both the goods position and the order position.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.BigDecimalManager;
import rensato.com.runtai.utils.DensityUtil;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

public class WaitSendListAdapter extends RecyclerView.Adapter<WaitSendListAdapter.InnerViewHolder> {

    private Activity mContext;
    /**
     * Shared with the caller by reference, so changes appear only after the caller notifies this
     * adapter.
     */
    private List<GoodsListBean> goodsListBeanList = new ArrayList<>();
    /**
     * Refers to the holder made by the latest onCreateViewHolder call; binding uses its parameter
     * instead.
     */
    private InnerViewHolder holder;
    /**
     * When true, an empty list yields one no-data row; when false, it yields none.
     */
    private boolean isFirst;
    private OnItemClickListener onItemClickListener;
    /**
     * Receives after-sales taps forwarded from the nested goods adapters; while it is null those
     * taps do nothing.
     */
    private OnItemAfterSalesClickListener onItemAfterSalesClickListener;

    public WaitSendListAdapter(Activity context, List<GoodsListBean> goodsListBeanList, boolean isFirst) {
        mContext = context;
        this.goodsListBeanList = goodsListBeanList;
        this.isFirst = isFirst;
    }

    /**
     * Looks up the order views once per created row; the no-data layout uses the same class, but
     * its views are never bound.
     */
    static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView rv_wait_send_item;
        private final TextView tv_wait_send_item_price;
        private CardView cv_wait_send_list;
        private final TextView tv_wait_send_total_price;
        private final TextView tv_wait_send_integrationAmount;
        private final TextView tv_wait_send_list_total_price;
        private LinearLayout ll_wait_send_integrationAmount;

        public InnerViewHolder(View itemView) {
            super(itemView);
            rv_wait_send_item = itemView.findViewById(R.id.rv_wait_send_item);
            tv_wait_send_item_price = itemView.findViewById(R.id.tv_wait_send_item_price);
            tv_wait_send_total_price = itemView.findViewById(R.id.tv_wait_send_total_price);
            tv_wait_send_integrationAmount = itemView.findViewById(R.id.tv_wait_send_integrationAmount);
            tv_wait_send_list_total_price = itemView.findViewById(R.id.tv_wait_send_list_total_price);
            cv_wait_send_list = itemView.findViewById(R.id.cv_wait_send_list);
            ll_wait_send_integrationAmount = itemView.findViewById(R.id.ll_wait_send_integrationAmount);
        }
    }

    public interface OnItemClickListener {
        void itemClickListener(View view, int position);
    }

    /**
     * postion is the goods row within the order and position2 is the order's position in this
     * list, in the order onBindViewHolder passes them.
     */
    public interface OnItemAfterSalesClickListener {
        void itemAfterSalesClickListener(View view, int postion, int position2);
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder row has its own type, so its holder is never reused for an order.
        return goodsListBeanList.size() > 0 ? 0 : 1;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows viewType: type 1 is the no-data placeholder of an empty list.
        if (viewType == 0) {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wait_send_list, parent, false));
        } else {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wait_send_list_no_data, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        // Skips all binding for the no-data placeholder, which is the only row when the list is
        // empty.
        if (goodsListBeanList != null && goodsListBeanList.size() > 0) {
            NumberFormat format = new DecimalFormat("0.00");
            final List<GoodsBean> goodsBeanList = goodsListBeanList.get(position).getGoodsBeanList();
            holder.tv_wait_send_item_price.setText(format.format(goodsListBeanList.get(position).getPayAmount()));
            // A new layout manager and goods adapter on every bind keep a recycled card from
            // showing the previous order's goods.
            holder.rv_wait_send_item.setLayoutManager(new LinearLayoutManager(mContext));
            WaitSendListItemAdapter waitSendListItemAdapter = new WaitSendListItemAdapter(mContext, goodsBeanList);
            holder.rv_wait_send_item.setAdapter(waitSendListItemAdapter);

            // Goods-row taps open the whole order, so position1 is dropped and the order position
            // is sent.
            waitSendListItemAdapter.setOnItemItemClickListener(new WaitSendListItemAdapter.OnItemItemClickListener() {
                @Override
                public void itemItemClickListener(View view, int position1) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(view, position);
                    }
                }
            });

            // Here both indexes are kept: the inner position1 picks the goods item and the
            // captured outer position picks the order.
            waitSendListItemAdapter.setOnItemItemAfterSalesClickListener(new WaitSendListItemAdapter.OnItemItemAfterSalesClickListener() {
                @Override
                public void itemItemAfterSalesClickListener(View view, int position1) {
                    if (onItemAfterSalesClickListener != null) {
                        onItemAfterSalesClickListener.itemAfterSalesClickListener(view, position1, position);
                    }
                }
            });

            // Hidden when the amounts are equal; the other branch makes it visible again because a
            // recycled card may still have it hidden, then shows the total, for example 120 as
            // "120.00", and the formatted subtractionDouble result.
            if (goodsListBeanList.get(position).getGoodsTotalPrice() == goodsListBeanList.get(position).getPayAmount()) {
                holder.ll_wait_send_integrationAmount.setVisibility(View.GONE);
            } else {
                holder.ll_wait_send_integrationAmount.setVisibility(View.VISIBLE);
                holder.tv_wait_send_total_price.setText(format.format(goodsListBeanList.get(position).getGoodsTotalPrice()));
                holder.tv_wait_send_integrationAmount.setText(format.format(BigDecimalManager.subtractionDouble(goodsListBeanList.get(position).getGoodsTotalPrice(), goodsListBeanList.get(position).getPayAmount())));
            }

            // Outer cards get 10dp at the list ends and 5dp between cards; with one item both
            // checks match and the last margins win. Every card starts from the 5dp middle
            // margins, so a recycled end card drops its 10dp.
            margin(holder.cv_wait_send_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
            if (position == 0) {
                margin(holder.cv_wait_send_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
            }
            if (position == goodsListBeanList.size() - 1) {
                margin(holder.cv_wait_send_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10));
            }

            // Card taps report the order position captured at this bind.
            holder.cv_wait_send_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(v, position);
                    }
                }
            });

            // Both branches set the caption, so a recycled card never keeps its previous text; pay
            // type 3 gets the order-amount caption and every other type gets the
            // amount-actually-paid caption.
            if (goodsListBeanList.get(position).getPayType() == 3) {
                holder.tv_wait_send_list_total_price.setText("订单金额：");
            } else {
                holder.tv_wait_send_list_total_price.setText("实付款：");
            }

        }
    }

    @Override
    public int getItemCount() {
        // Same placeholder rule as the unpaid list: a single row only for an empty list with
        // isFirst set, otherwise one row per order.
        if (goodsListBeanList.size() == 0 && isFirst) {
            return 1;
        } else {
            return goodsListBeanList.size();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemAfterSalesClickListener(OnItemAfterSalesClickListener onItemAfterSalesClickListener) {
        this.onItemAfterSalesClickListener = onItemAfterSalesClickListener;
    }

    /**
     * Updates the margins in place and requests layout so they take effect; a view whose layout
     * params carry no margins is left unchanged.
     */
    public void margin(View view, int l, int t, int r, int b) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

}
