/*
 * Shows one card per shipped order. Each card holds a nested AlreadySendListItemAdapter list of
 * that order's goods, the paid amount, a countdown built from the order's shipped time, and the
 * enter and delay buttons. For an empty list, one placeholder row from a separate layout is shown
 * when the constructor's isFirst flag is true, and no rows when it is false. Taps on the card, a
 * goods row and the enter and delay buttons reach optional listeners with the order's index. An
 * after-sales tap on a goods row is forwarded with both the goods index and the order index.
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

public class AlreadySendListAdapter extends RecyclerView.Adapter<AlreadySendListAdapter.InnerViewHolder> {
    private Activity mContext;
    private InnerViewHolder holder;
    private List<GoodsListBean> goodsListBeanList = new ArrayList<>();
    private OnItemDelayListener onItemDelayListener;
    private OnItemClickListener onItemClickListener;
    private OnItemEnterListener onItemEnterListener;
    private OnItemAfterSalesClickListener onItemAfterSalesClickListener;
    /**
     * Matters only when the list is empty: true shows the placeholder row and false shows nothing,
     * as getItemCount computes.
     */
    private boolean isFirst;

    public AlreadySendListAdapter(Activity context, List<GoodsListBean> goodsListBeanList, boolean isFirst){
        this.mContext = context;
        this.goodsListBeanList = goodsListBeanList;
        this.isFirst = isFirst;
    }

    /**
     * The type depends on the list's size, not on position. Every row is type 0 while there are
     * orders, and the only row is type 1 when there are none.
     */
    @Override
    public int getItemViewType(int position) {
        // The placeholder row has its own type, so its holder is never reused for an order.
        return goodsListBeanList.size()>0?0:1;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The layout follows viewType: type 1 is the no-data placeholder of an empty list.
        if (viewType==0){
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_already_send_list,parent,false));
        }else {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_already_send_list_no_data,parent,false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, final int position) {
        // The placeholder row has no order to show, so for an empty list nothing is bound and the
        // no-data layout stays as inflated.
        if (goodsListBeanList!=null && goodsListBeanList.size()>0){
            NumberFormat nf = new DecimalFormat("0.00");
            List<GoodsBean> goodsBeanList = goodsListBeanList.get(position).getGoodsBeanList();
            holder.tv_already_send_item_price.setText(""+nf.format(goodsListBeanList.get(position).getPayAmount()));
            // A new layout manager and a new nested adapter are made on each bind, so a reused
            // card never shows the goods of the order it held before.
            holder.rv_already_send_item.setLayoutManager(new LinearLayoutManager(mContext));
            AlreadySendListItemAdapter alreadySendListItemAdapter = new AlreadySendListItemAdapter(mContext,goodsBeanList);
            holder.rv_already_send_item.setAdapter(alreadySendListItemAdapter);

            //显示时间
            long hasBeenShippedTime = goodsListBeanList.get(position).getHasBeenShippedTime() - (SystemClock.elapsedRealtime() - goodsListBeanList.get(position).getGetDataTime()) / 1000;
            // The remaining time is the shipped time minus the whole seconds since the data was
            // fetched. getDataTime is taken on the SystemClock.elapsedRealtime clock, so the
            // millisecond gap is divided by 1000. For example, 3600 with data fetched 90,500 ms
            // ago gives 3600 - 90 = 3510. Because that clock is not moved by changes to the
            // device's wall clock, such changes do not shift the count.
            holder.tv_already_send_list_timer.setTime(hasBeenShippedTime);
            holder.tv_already_send_list_timer.beginRun();

            // A tap on any goods row opens the whole order. The nested index is dropped and the
            // outer position is reported, the same as a tap on the card.
            alreadySendListItemAdapter.setOnItemItemClickListener(new AlreadySendListItemAdapter.OnItemItemClickListener() {
                @Override
                public void itemItemClickListener(View view, int itemPosition) {
                    if (onItemClickListener!=null){
                        onItemClickListener.itemClickListener(view,position);
                    }
                }
            });

            // When the goods total equals the paid amount, the breakdown row is hidden. Otherwise
            // it shows the goods total and what BigDecimalManager.subtractionDouble returns for
            // the total and the paid amount. The == compares the two doubles exactly. The
            // visibility is set both ways so reused cards keep no old state.
            if (goodsListBeanList.get(position).getGoodsTotalPrice() == goodsListBeanList.get(position).getPayAmount()){
                holder.ll_already_send_integrationAmount.setVisibility(View.GONE);
            }else {
                holder.ll_already_send_integrationAmount.setVisibility(View.VISIBLE);
                holder.tv_already_send_total_price.setText(nf.format(goodsListBeanList.get(position).getGoodsTotalPrice()));
                holder.tv_already_send_integrationAmount.setText(nf.format(BigDecimalManager.subtractionDouble(goodsListBeanList.get(position).getGoodsTotalPrice(),goodsListBeanList.get(position).getPayAmount())));
            }

            // The first card gets 10dp on top and the last gets 10dp at the bottom. Every card is
            // first given the layout's 5dp middle margins, so a recycled first or last holder
            // does not keep its old ones.
            margin(holder.cv_already_send_list, DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,5),DensityUtil.dpToPx(mContext,10),DensityUtil.dpToPx(mContext,5));
            if (position == 0){
                margin(holder.cv_already_send_list, DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,10),DensityUtil.dpToPx(mContext,10),DensityUtil.dpToPx(mContext,5));
            }
            if (position == goodsListBeanList.size()-1){
                margin(holder.cv_already_send_list, DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,5),DensityUtil.dpToPx(mContext,10),DensityUtil.dpToPx(mContext,10));
            }

            holder.cv_already_send_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null){
                        onItemClickListener.itemClickListener(view,position);
                    }
                }
            });

            // Set both ways since the card may be reused. The click listener below is attached in
            // every case but can only be tapped while the button shows.
            if (goodsListBeanList.get(position).isDelay()){
                holder.bt_already_send_delay.setVisibility(View.VISIBLE);
            }else {
                holder.bt_already_send_delay.setVisibility(View.GONE);
            }

            holder.bt_already_send_delay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemDelayListener!=null){
                        onItemDelayListener.itemDelayListener(view,position);
                    }
                }
            });

            // As with the other listeners here, the field is read at tap time, so listeners may be
            // set after the cards are bound.
            holder.bt_already_send_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemEnterListener!=null){
                        onItemEnterListener.itemEnterListener(view,position);
                    }
                }
            });
            // Passes on the goods row's index within this order together with the order's own
            // index. A receiver can then reach the entry as
            // goodsListBeanList.get(position).getGoodsBeanList().get(itemPosition).
            alreadySendListItemAdapter.setOnItemItemAfterSalesClickListener(new AlreadySendListItemAdapter.OnItemItemAfterSalesClickListener() {
                @Override
                public void itemItemAfterSalesClickListener(View view, int itemPosition) {
                    if (onItemAfterSalesClickListener!=null){
                        onItemAfterSalesClickListener.itemAfterSalesClickListener(view,itemPosition,position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // With no orders and isFirst true the count is 1, the placeholder row. With no orders and
        // isFirst false it is 0. With 4 orders it is 4.
        return (goodsListBeanList.size() == 0 && isFirst)?1:goodsListBeanList.size();
    }

    /**
     * Serves both layouts. The placeholder row is never bound, so its field lookups are simply not
     * used.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder{
        private final RecyclerView rv_already_send_item;
        private final TextView tv_already_send_item_price;
        private final ShowTimeTextView tv_already_send_list_timer;
        private final Button bt_already_send_enter;
        private final Button bt_already_send_delay;
        private CardView cv_already_send_list;
        private LinearLayout ll_already_send_integrationAmount;
        private TextView tv_already_send_total_price;
        private TextView tv_already_send_integrationAmount;
        public InnerViewHolder(View itemView) {
            super(itemView);
            rv_already_send_item = itemView.findViewById(R.id.rv_already_send_item);
            tv_already_send_item_price = itemView.findViewById(R.id.tv_already_send_item_price);
            tv_already_send_list_timer = itemView.findViewById(R.id.tv_already_send_list_timer);
            bt_already_send_enter = itemView.findViewById(R.id.bt_already_send_enter);
            bt_already_send_delay = itemView.findViewById(R.id.bt_already_send_delay);
            cv_already_send_list = itemView.findViewById(R.id.cv_already_send_list);
            ll_already_send_integrationAmount = itemView.findViewById(R.id.ll_already_send_integrationAmount);
            tv_already_send_total_price = itemView.findViewById(R.id.tv_already_send_total_price);
            tv_already_send_integrationAmount = itemView.findViewById(R.id.tv_already_send_integrationAmount);
        }
    }
    public void setOnItemDelayListener(OnItemDelayListener onItemDelayListener){
        this.onItemDelayListener = onItemDelayListener;
    }
    public void setOnItemEnterListener(OnItemEnterListener onItemEnterListener){
        this.onItemEnterListener = onItemEnterListener;
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnItemAfterSalesClickListener (OnItemAfterSalesClickListener onItemAfterSalesClickListener){
        this.onItemAfterSalesClickListener = onItemAfterSalesClickListener;
    }
    public interface OnItemDelayListener{
        void itemDelayListener(View view, int position);
    }
    public interface OnItemEnterListener{
        void itemEnterListener(View view, int position);
    }
    public interface OnItemClickListener{
        void itemClickListener(View view, int position);
    }
    public interface OnItemAfterSalesClickListener{
        /**
         * itemPosition is the goods row within the order, and position is the order's row in this
         * list.
         */
        void itemAfterSalesClickListener(View view, int itemPosition, int position);
    }


    /**
     * Sets all four margins in pixels and asks for a new layout, so callers convert dp first with
     * DensityUtil.dpToPx. A view whose layout params carry no margins is left unchanged.
     */
    public void margin(View view, int left, int top, int right, int bottom)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();

        if (params instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams)params).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
