/*
 * Renders unpaid orders as cards. Each card holds a nested goods list, the paid amount and a
 * running payment countdown, plus a row with both totals when the goods total differs from the
 * paid amount. The constructor supplies the list, the isFirst flag and the context. getItemCount,
 * getItemViewType and onCreateViewHolder together turn an empty list into one placeholder row when
 * isFirst is set, and onBindViewHolder fills only real order rows. Taps on the card, on a goods
 * row, and on the pay and cancel buttons go to whichever listeners were set, each with the order's
 * position.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import rensato.com.runtai.view.customview.ShowTimeTextView;
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

public class WaitPayListAdapter extends RecyclerView.Adapter<WaitPayListAdapter.InnerViewHolder> {

    /**
     * Used to inflate layouts, convert dp to pixels and build the nested goods adapters.
     */
    private Activity mContext;
    /**
     * The caller's list is kept by reference, not copied, so changes to it show only after the
     * caller notifies this adapter.
     */
    private List<GoodsListBean> goodsListBeanList = new ArrayList<>();
    /**
     * Refers to the holder made by the latest onCreateViewHolder call; binding uses the holder
     * passed in, not this field.
     */
    private InnerViewHolder holder;
    /**
     * When true, an empty list still yields one no-data row; when false, an empty list shows
     * nothing at all.
     */
    private boolean isFirst;
    /**
     * Any of these listeners may stay null; every click handler checks for null first, so a tap
     * with no listener set does nothing.
     */
    private OnItemPayListener onItemPayListener;
    private OnItemCancelListener onItemCancelListener;
    private OnItemClickListener onItemClickListener;

    public WaitPayListAdapter(Activity context, List<GoodsListBean> goodsListBeanList, boolean isFirst) {
        mContext = context;
        this.goodsListBeanList = goodsListBeanList;
        this.isFirst = isFirst;
    }

    /**
     * Looks up every order view once at creation so each bind can reuse them; the same class also
     * serves the no-data layout, whose views onBindViewHolder never touches.
     */
    static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView rv_wait_pay_item;
        private final TextView tv_wait_pay_item_price;
        private final Button bt_wait_pay_pay;
        private final Button bt_wait_pay_cancel;
        private CardView cv_wait_pay_list;
        private ShowTimeTextView tv_wait_pay_time;
        private TextView tv_wait_pay_total_price, tv_wait_pay_integrationAmount;
        private LinearLayout ll_wait_pay_integrationAmount;

        public InnerViewHolder(View itemView) {
            super(itemView);
            rv_wait_pay_item = itemView.findViewById(R.id.rv_wait_pay_item);
            tv_wait_pay_item_price = itemView.findViewById(R.id.tv_wait_pay_item_price);
            bt_wait_pay_pay = itemView.findViewById(R.id.bt_wait_pay_pay);
            bt_wait_pay_cancel = itemView.findViewById(R.id.bt_wait_pay_cancel);
            cv_wait_pay_list = itemView.findViewById(R.id.cv_wait_pay_list);
            tv_wait_pay_time = itemView.findViewById(R.id.tv_wait_pay_time);
            tv_wait_pay_total_price = itemView.findViewById(R.id.tv_wait_pay_total_price);
            tv_wait_pay_integrationAmount = itemView.findViewById(R.id.tv_wait_pay_integrationAmount);
            ll_wait_pay_integrationAmount = itemView.findViewById(R.id.ll_wait_pay_integrationAmount);
        }
    }

    /**
     * Called when a card's pay button is tapped, with the order's position in the list.
     */
    public interface OnItemPayListener {
        void itemPayListener(View view, int position);
    }

    public interface OnItemCancelListener {
        void itemCancelListener(View view, int position);
    }

    public interface OnItemClickListener {
        void itemClickListener(View view, int position);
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
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wait_pay_list, parent, false));
        } else {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wait_pay_list_no_data, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        // With an empty list the only row is the no-data placeholder, so none of the binding below
        // runs for it.
        if (goodsListBeanList != null && goodsListBeanList.size() > 0) {
            // The "0.00" pattern always prints two decimals, for example 20 as "20.00" and 3.456
            // as "3.46".
            NumberFormat format = new DecimalFormat("0.00");
            final List<GoodsBean> goodsBeanList = goodsListBeanList.get(position).getGoodsBeanList();
            holder.tv_wait_pay_item_price.setText(format.format(goodsListBeanList.get(position).getPayAmount()));
            // A fresh layout manager and goods adapter are built on every bind, so a recycled card
            // never keeps the goods of the order it showed before.
            holder.rv_wait_pay_item.setLayoutManager(new LinearLayoutManager(mContext));
            WaitPayListItemAdapter waitPayListItemAdapter = new WaitPayListItemAdapter(mContext, goodsBeanList);
            holder.rv_wait_pay_item.setAdapter(waitPayListItemAdapter);

            // The countdown starts from the order's unpaid time minus the seconds passed since its
            // data time, since elapsedRealtime counts milliseconds; for a time of 900 and a
            // difference of 125,000 ms the timer starts at 900 - 125 = 775, and beginRun then
            // starts it.
            holder.tv_wait_pay_time.setTime(goodsListBeanList.get(position).getNotPayingTime() - ((SystemClock.elapsedRealtime() - goodsListBeanList.get(position).getGetDataTime()) / 1000));
            holder.tv_wait_pay_time.beginRun();

            // The row is hidden when the amounts are equal and made visible otherwise, which a
            // recycled card needs because it may still have the row hidden; a goods total of 120
            // shows as "120.00" beside the formatted subtractionDouble result of the two amounts.
            if (goodsListBeanList.get(position).getGoodsTotalPrice() == goodsListBeanList.get(position).getPayAmount()) {
                holder.ll_wait_pay_integrationAmount.setVisibility(View.GONE);
            } else {
                holder.ll_wait_pay_integrationAmount.setVisibility(View.VISIBLE);
                holder.tv_wait_pay_total_price.setText(format.format(goodsListBeanList.get(position).getGoodsTotalPrice()));
                holder.tv_wait_pay_integrationAmount.setText(format.format(BigDecimalManager.subtractionDouble(goodsListBeanList.get(position).getGoodsTotalPrice(), goodsListBeanList.get(position).getPayAmount())));
            }

            // A tap on any goods row opens the whole order: the inner position2 is ignored and the
            // outer order position is passed on.
            waitPayListItemAdapter.setOnItemClickListener(new WaitPayListItemAdapter.OnItemClickListener() {
                @Override
                public void itemClickListener(View view, int position2) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(view, position);
                    }
                }
            });

            // The first card gets a 10dp top margin and the last a 10dp bottom margin, with 5dp
            // between cards; a single-item list matches both checks and the second one wins.
            // Every card starts from the 5dp middle margins, so a recycled end card drops its 10dp.
            margin(holder.cv_wait_pay_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
            if (position == 0) {
                margin(holder.cv_wait_pay_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
            }
            if (position == goodsListBeanList.size() - 1) {
                margin(holder.cv_wait_pay_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10));
            }

            // The card, pay and cancel handlers all report the position captured at this bind, as
            // an index into the caller's list.
            holder.cv_wait_pay_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(v, position);
                    }
                }
            });

            holder.bt_wait_pay_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemPayListener != null) {
                        onItemPayListener.itemPayListener(v, position);
                    }
                }
            });

            holder.bt_wait_pay_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemCancelListener != null) {
                        onItemCancelListener.itemCancelListener(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row is reported for an empty list only when isFirst is set; getItemViewType then
        // gives type 1, so that row is the placeholder.
        if (goodsListBeanList.size() == 0 && isFirst) {
            return 1;
        } else {
            return goodsListBeanList.size();
        }
    }

    public void setOnItemPayListener(OnItemPayListener onItemPayListener) {
        this.onItemPayListener = onItemPayListener;
    }

    public void setOnItemCancelListener(OnItemCancelListener onItemCancelListener) {
        this.onItemCancelListener = onItemCancelListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Sets the left, top, right and bottom margins in pixels in place, and leaves unchanged any
     * view whose layout params carry no margins. requestLayout is needed because editing the
     * params object alone does not start a new layout pass.
     */
    public void margin(View view, int l, int t, int r, int b) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(l, t, r, b);
            view.requestLayout();
        }
    }

}
