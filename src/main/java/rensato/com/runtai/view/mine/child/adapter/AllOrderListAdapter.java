/*
 * Shows a list of orders as cards in a RecyclerView, and each card holds its own nested list of
 * goods drawn by AllOrderListItemAdapter. onBindViewHolder reads the order's status code to decide
 * which price labels, countdown timer, action buttons and invoice indicators to show. It wires
 * each visible button to one of the optional callbacks registered through the setters, passing the
 * order's row position; after-sales taps also pass the goods position. If the list is empty and
 * isFirst is true, getItemCount reports a single row, and getItemViewType maps that row to the
 * no-data layout.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class AllOrderListAdapter  extends RecyclerView.Adapter<AllOrderListAdapter.InnerViewHolder>{
    /**
     * Read only by getItemCount. When the list is empty, true yields one placeholder row and false
     * yields zero rows.
     */
    private boolean isFirst;
    private Activity mContext;
    /**
     * Replaced by each onCreateViewHolder call. onBindViewHolder works on its own parameter of the
     * same name, not on this field.
     */
    private InnerViewHolder holder;
    /**
     * The constructor replaces this initial list with the caller's list reference, so later
     * changes the caller makes show up after a notify call. The list must not be null, because
     * getItemCount and getItemViewType call size() on it without a check.
     */
    private List<GoodsListBean> goodsListBeanList=new ArrayList<>();
    private AllOrderListAdapter.OnItemPayListener onItemPayListener;
    private AllOrderListAdapter.OnItemDelayListener onItemDelayListener;
    private AllOrderListAdapter.OnItemEnterListener onItemEnterListener;
    private AllOrderListAdapter.OnItemClickListener onItemClickListener;
    private AllOrderListAdapter.OnItemCancelListener onItemCancelListener;
    private OnItemInvoiceListener onItemInvoiceListener;
    private OnItemLookInvoiceListener onItemLookInvoiceListener;
    private OnItemAfterSalesClickListener onItemAfterSalesClickListener;

    public AllOrderListAdapter(Activity mContext, List<GoodsListBean> goodsListBeanList, boolean isFirst) {
        this.mContext = mContext;
        this.goodsListBeanList = goodsListBeanList;
        this.isFirst = isFirst;
    }

    /**
     * The type depends on the whole list's size, not on position, so every row is type 0 whenever
     * at least one order exists.
     */
    @Override
    public int getItemViewType(int position) {
        // The placeholder row has its own type, so its holder is never reused for an order.
        return goodsListBeanList.size()>0?0:1;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows viewType. While the list is empty, the only row is the placeholder
        // (type 1) built from the no-data layout.
        if (viewType==0){
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_all_order_list, parent, false));
        }else {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_all_order_list_no_data, parent, false));
        }
        return holder;
    }

    /**
     * When the list is empty the body is skipped, so the placeholder row gets no binding. Each
     * listener below captures position as it was at bind time, so after items move, the list must
     * be rebound for callbacks to report the right order index.
     */
    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        if (goodsListBeanList!=null&&goodsListBeanList.size()>0){
            // This order's goods become the data of the nested list inside the card.
            List<GoodsBean> goodsBeanList= goodsListBeanList.get(position).getGoodsBeanList();
            // The pattern always prints two decimals, for example 3 becomes "3.00" and 12.5
            // becomes "12.50".
            NumberFormat nf = new DecimalFormat("0.00");
            holder.tv_order_list_item_price.setText(nf.format(goodsListBeanList.get(position).getPayAmount()));
            AllOrderListItemAdapter allOrderListItemAdapter;
            // A new layout manager and a new nested adapter are built on every bind, so a recycled
            // card never shows goods from the order it displayed before.
            holder.rv_order_list_item.setLayoutManager(new LinearLayoutManager(mContext));
            allOrderListItemAdapter=new AllOrderListItemAdapter(mContext,goodsBeanList);
            holder.rv_order_list_item.setAdapter(allOrderListItemAdapter);
            // A tap on any goods row is reported as a tap on the whole order: itemPosition is
            // dropped and the outer position is sent.
            allOrderListItemAdapter.setOnItemItemClickListener(new AllOrderListItemAdapter.OnItemItemClickListener() {
                @Override
                public void itemItemClickListener(View view, int itemPosition) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(view, position);
                    }
                }
            });

            // If the goods total equals the paid amount, the deduction row is hidden. Otherwise it
            // shows the total and the difference, for example total 100 and paid 85.5 show
            // "100.00" and "14.50". Status 4 and unknown statuses hide this row again further
            // down, because that code runs after this block.
            if (goodsListBeanList.get(position).getGoodsTotalPrice()==goodsListBeanList.get(position).getPayAmount()){
                holder.ll_all_order_list_integrationAmount.setVisibility(View.GONE);
            }else {
                holder.ll_all_order_list_integrationAmount.setVisibility(View.VISIBLE);
                holder.tv_all_order_list_total_price.setText(nf.format(goodsListBeanList.get(position).getGoodsTotalPrice()));
                // The difference is goods total minus paid amount, computed through
                // BigDecimalManager.subtractionDouble and then formatted.
                holder.tv_all_order_list_integrationAmount.setText(nf.format(BigDecimalManager.subtractionDouble(goodsListBeanList.get(position).getGoodsTotalPrice(),goodsListBeanList.get(position).getPayAmount())));
            }

            // The first card gets 10dp on top, the last gets 10dp at the bottom, and every other
            // edge gets 5dp, so two neighbouring cards are 5+5=10dp apart. With a single order,
            // position 0 takes the first branch, so its bottom margin is 5dp. Margins are reset on
            // every bind because holders move between positions.
            if (position==0){
                margin(holder.cv_all_order_list, DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,5));
            }else if (position==goodsListBeanList.size()-1){
                margin(holder.cv_all_order_list, DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,5), DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,10));
            }else {
                margin(holder.cv_all_order_list, DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,5), DensityUtil.dpToPx(mContext,10), DensityUtil.dpToPx(mContext,5));
            }

            // A tap on the card body reports the same callback as a tap on a goods row.
            holder.cv_all_order_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(view, position);
                    }
                }
            });

            // Each branch sets the visibility of every button and label explicitly, because a
            // recycled holder keeps whatever the previous order's status left. A view a branch
            // does not touch keeps its earlier state.
            if (goodsListBeanList.get(position).getStatus()==0){
                holder.rl_all_order_timer.setVisibility(View.VISIBLE);
                // Remaining seconds are the unpaid allowance minus the milliseconds elapsed since
                // fetch divided by 1000. For example, 900 minus 60000/1000 gives 840. For this to
                // hold, getGetDataTime must be a SystemClock.elapsedRealtime reading in
                // milliseconds.
                holder.tv_all_order_timer.setTime(goodsListBeanList.get(position).getNotPayingTime()-(SystemClock.elapsedRealtime()-goodsListBeanList.get(position).getGetDataTime())/1000);
                holder.tv_all_order_timer.beginRun();
                holder.bt_order_list_enter.setVisibility(View.GONE);
                holder.bt_order_list_cancel.setVisibility(View.VISIBLE);
                holder.bt_order_list_delay.setVisibility(View.GONE);
                holder.bt_order_list_pay.setVisibility(View.VISIBLE);
                // Labels read "amount due" and "awaiting payment". Pay and cancel are the only
                // actions shown.
                holder.tv_all_order_price_name.setText("需付款：");
                holder.tv_all_order_timer_name.setText("待付款：");
                holder.tv_all_order_price_text.setVisibility(View.VISIBLE);
                holder.tv_order_list_item_price.setVisibility(View.VISIBLE);
                holder.tv_all_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_look_invoice.setVisibility(View.GONE);
            }else if (goodsListBeanList.get(position).getStatus()==1){
                holder.rl_all_order_timer.setVisibility(View.GONE);
                holder.bt_order_list_enter.setVisibility(View.GONE);
                holder.bt_order_list_cancel.setVisibility(View.GONE);
                holder.bt_order_list_pay.setVisibility(View.GONE);
                holder.bt_order_list_delay.setVisibility(View.GONE);
                // Pay type 3 labels the amount as "order amount"; every other pay type labels it
                // "paid".
                if (goodsListBeanList.get(position).getPayType()==3){
                    holder.tv_all_order_price_name.setText("订单金额：");
                }else {
                    holder.tv_all_order_price_name.setText("实付款：");
                }
                holder.tv_all_order_price_text.setVisibility(View.VISIBLE);
                holder.tv_order_list_item_price.setVisibility(View.VISIBLE);

                holder.tv_all_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_look_invoice.setVisibility(View.GONE);
            }else if (goodsListBeanList.get(position).getStatus()==2){
                holder.rl_all_order_timer.setVisibility(View.VISIBLE);
                holder.bt_order_list_enter.setVisibility(View.VISIBLE);
                holder.bt_order_list_cancel.setVisibility(View.GONE);
                if (goodsListBeanList.get(position).isDelay()){
                    holder.bt_order_list_delay.setVisibility(View.VISIBLE);
                }else {
                    holder.bt_order_list_delay.setVisibility(View.GONE);
                }
                holder.bt_order_list_pay.setVisibility(View.GONE);
                // Same countdown arithmetic as status 0, but it starts from getHasBeenShippedTime
                // instead of the unpaid allowance.
                holder.tv_all_order_timer.setTime(goodsListBeanList.get(position).getHasBeenShippedTime()-(SystemClock.elapsedRealtime()-goodsListBeanList.get(position).getGetDataTime())/1000);
                holder.tv_all_order_timer.beginRun();
                holder.tv_all_order_timer_name.setText("自动收货");
                holder.tv_all_order_price_name.setText("实付款：");
                holder.tv_all_order_price_text.setVisibility(View.VISIBLE);
                holder.tv_order_list_item_price.setVisibility(View.VISIBLE);

                holder.tv_all_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_look_invoice.setVisibility(View.GONE);
            }else if (goodsListBeanList.get(position).getStatus()==3){
                holder.rl_all_order_timer.setVisibility(View.GONE);
                holder.bt_order_list_enter.setVisibility(View.GONE);
                holder.bt_order_list_cancel.setVisibility(View.GONE);
                holder.bt_order_list_delay.setVisibility(View.GONE);
                holder.bt_order_list_pay.setVisibility(View.GONE);
                holder.tv_all_order_price_text.setVisibility(View.VISIBLE);
                holder.tv_order_list_item_price.setVisibility(View.VISIBLE);
                holder.tv_all_order_price_name.setText("实付款：");

                // The two checks below overwrite this line. The bill-content check runs last, so
                // its "invoiced" label wins over "invoicing".
                holder.tv_all_order_list_invoice.setVisibility(View.VISIBLE);
                // An empty bill type shows the request-invoice button. A non-empty one hides it
                // and shows "invoicing" in orange.
                if (TextUtils.isEmpty(goodsListBeanList.get(position).getBillType())){
                    holder.tv_all_order_list_invoice.setVisibility(View.GONE);
                    holder.bt_order_list_invoice.setVisibility(View.VISIBLE);
                }else {
                    holder.tv_all_order_list_invoice.setVisibility(View.VISIBLE);
                    holder.tv_all_order_list_invoice.setText("开票中");
                    holder.tv_all_order_list_invoice.setTextColor(mContext.getResources().getColor(R.color.orange));
                    holder.bt_order_list_invoice.setVisibility(View.GONE);
                }

                // A non-empty bill content shows the view-invoice button and relabels the
                // indicator "invoiced". For example, an empty bill type with non-empty content
                // shows both buttons plus the "invoiced" label.
                if (TextUtils.isEmpty(goodsListBeanList.get(position).getBillContent())){
                    holder.bt_order_list_look_invoice.setVisibility(View.GONE);
                }else {
                    holder.bt_order_list_look_invoice.setVisibility(View.VISIBLE);
                    holder.tv_all_order_list_invoice.setVisibility(View.VISIBLE);
                    holder.tv_all_order_list_invoice.setText("已开票");
                    holder.tv_all_order_list_invoice.setTextColor(mContext.getResources().getColor(R.color.orange));
                }

            }else if (goodsListBeanList.get(position).getStatus()==4){
                holder.tv_all_order_price_text.setVisibility(View.GONE);
                holder.tv_order_list_item_price.setVisibility(View.GONE);
                holder.tv_all_order_price_name.setText("已关闭");
                holder.rl_all_order_timer.setVisibility(View.GONE);
                holder.bt_order_list_delay.setVisibility(View.GONE);
                holder.bt_order_list_enter.setVisibility(View.GONE);
                holder.bt_order_list_cancel.setVisibility(View.GONE);
                holder.bt_order_list_pay.setVisibility(View.GONE);
                holder.ll_all_order_list_integrationAmount.setVisibility(View.GONE);

                holder.tv_all_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_look_invoice.setVisibility(View.GONE);
            }else {
                holder.tv_all_order_price_text.setVisibility(View.GONE);
                holder.tv_order_list_item_price.setVisibility(View.GONE);
                holder.tv_all_order_price_name.setText("无效订单");
                holder.rl_all_order_timer.setVisibility(View.GONE);
                holder.bt_order_list_enter.setVisibility(View.GONE);
                holder.bt_order_list_cancel.setVisibility(View.GONE);
                holder.bt_order_list_pay.setVisibility(View.GONE);
                holder.bt_order_list_delay.setVisibility(View.GONE);
                holder.ll_all_order_list_integrationAmount.setVisibility(View.GONE);

                holder.tv_all_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_invoice.setVisibility(View.GONE);
                holder.bt_order_list_look_invoice.setVisibility(View.GONE);
            }

            // Listeners are attached only for the status whose branch shows these buttons. A
            // recycled holder keeps listeners from an earlier bind on buttons that the branch
            // above has hidden.
            if (goodsListBeanList.get(position).getStatus()==0){
                holder.bt_order_list_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemPayListener != null) {
                            onItemPayListener.itemPayListener(view, position);
                        }
                    }
                });
                holder.bt_order_list_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemCancelListener != null) {
                            onItemCancelListener.itemCancelListener(view, position);
                        }
                    }
                });
            }

            // Confirm and delay callbacks are attached only for status 2. The delay button itself
            // may still be hidden when isDelay is false.
            if (goodsListBeanList.get(position).getStatus()==2){
                holder.bt_order_list_enter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemEnterListener != null) {
                            onItemEnterListener.itemEnterListener(view, position);
                        }
                    }
                });
                holder.bt_order_list_delay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemDelayListener != null) {
                            onItemDelayListener.itemDelayListener(view, position);
                        }
                    }
                });
            }

            // Request-invoice and view-invoice callbacks are attached only for status 3. Which of
            // these buttons is visible depends on bill type and bill content.
            if (goodsListBeanList.get(position).getStatus()==3){
                holder.bt_order_list_invoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemInvoiceListener != null) {
                            onItemInvoiceListener.itemInvoiceListener(view, position);
                        }
                    }
                });
                holder.bt_order_list_look_invoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemLookInvoiceListener != null) {
                            onItemLookInvoiceListener.itemLookInvoiceListener(view, position);
                        }
                    }
                });
            }

            // The nested adapter reports which goods row was tapped; that index is forwarded
            // together with this order's position.
            allOrderListItemAdapter.setOnItemItemAfterSalesClickListener(new AllOrderListItemAdapter.OnItemItemAfterSalesClickListener() {
                @Override
                public void itemItemAfterSalesClickListener(View view, int itemPosition) {
                    if (onItemAfterSalesClickListener != null) {
                        onItemAfterSalesClickListener.itemAfterSalesClickListener(view,itemPosition, position);
                    }
                }
            });
        }


    }

    /**
     * An empty list with isFirst gives 1 (the placeholder), an empty list without isFirst gives 0,
     * and otherwise the count is the number of orders.
     */
    @Override
    public int getItemCount() {
        return goodsListBeanList.size()==0&&isFirst?1:goodsListBeanList.size();
    }

    /**
     * Each listener field is read when a click happens, not at bind time, so the setters can be
     * called before or after rows are bound. A null listener makes the matching taps do nothing.
     */
    public void setOnItemPayListener(AllOrderListAdapter.OnItemPayListener onItemPayListener) {
        this.onItemPayListener = onItemPayListener;
    }

    public void setOnItemDelayListener(AllOrderListAdapter.OnItemDelayListener onItemDelayListener) {
        this.onItemDelayListener = onItemDelayListener;
    }

    public void setOnItemEnterListener(AllOrderListAdapter.OnItemEnterListener onItemEnterListener) {
        this.onItemEnterListener = onItemEnterListener;
    }

    public void setOnItemClickListener(AllOrderListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemCancelListener(AllOrderListAdapter.OnItemCancelListener onItemCancelListener) {
        this.onItemCancelListener = onItemCancelListener;
    }

    public void setOnItemInvoiceListener(OnItemInvoiceListener onItemInvoiceListener) {
        this.onItemInvoiceListener = onItemInvoiceListener;
    }

    public void setOnItemLookInvoiceListener(OnItemLookInvoiceListener onItemLookInvoiceListener) {
        this.onItemLookInvoiceListener = onItemLookInvoiceListener;
    }

    public void setOnItemAfterSalesClickListener(OnItemAfterSalesClickListener onItemAfterSalesClickListener) {
        this.onItemAfterSalesClickListener = onItemAfterSalesClickListener;
    }

    /**
     * Looks up every view once when the holder is created. onBindViewHolder reads these fields
     * only when the list is not empty, so a holder built from the placeholder layout never has
     * them used.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView rv_order_list_item;
        private final TextView tv_order_list_item_price;
        private final Button bt_order_list_pay;
        private final Button bt_order_list_cancel;
        private final Button bt_order_list_enter;
        private final Button bt_order_list_delay;
        private LinearLayout ll_all_order_list;
        private LinearLayout ll_all_order_list_integrationAmount;
        private RelativeLayout rl_all_order_timer;
        private TextView tv_all_order_timer_name;
        private TextView tv_all_order_price_name;
        private TextView tv_all_order_price_text;
        /**
         * Countdown view. It is given a remaining-seconds value through setTime and started with
         * beginRun for status 0 and status 2.
         */
        private ShowTimeTextView tv_all_order_timer;
        private TextView tv_all_order_list_total_price;
        private TextView tv_all_order_list_integrationAmount;
        private CardView cv_all_order_list;
        private Button bt_order_list_invoice;
        private Button bt_order_list_look_invoice;
        private TextView tv_all_order_list_invoice;

        public InnerViewHolder(View itemView) {
            super(itemView);
            rv_order_list_item = itemView.findViewById(R.id.rv_order_list_item);
            tv_order_list_item_price = itemView.findViewById(R.id.tv_order_list_item_price);
            bt_order_list_pay = itemView.findViewById(R.id.bt_order_list_pay);
            bt_order_list_cancel = itemView.findViewById(R.id.bt_order_list_cancel);
            bt_order_list_enter = itemView.findViewById(R.id.bt_order_list_enter);
            bt_order_list_delay = itemView.findViewById(R.id.bt_order_list_delay);
            cv_all_order_list= itemView.findViewById(R.id.cv_all_order_list);
            ll_all_order_list= itemView.findViewById(R.id.ll_all_order_list);
            ll_all_order_list_integrationAmount= itemView.findViewById(R.id.ll_all_order_list_integrationAmount);
            rl_all_order_timer= itemView.findViewById(R.id.rl_all_order_timer);
            tv_all_order_timer_name= itemView.findViewById(R.id.tv_all_order_timer_name);
            tv_all_order_price_name= itemView.findViewById(R.id.tv_all_order_price_name);
            tv_all_order_price_text= itemView.findViewById(R.id.tv_all_order_price_text);
            tv_all_order_timer= itemView.findViewById(R.id.tv_all_order_timer);
            tv_all_order_list_total_price= itemView.findViewById(R.id.tv_all_order_list_total_price);
            tv_all_order_list_integrationAmount= itemView.findViewById(R.id.tv_all_order_list_integrationAmount);
            bt_order_list_invoice= itemView.findViewById(R.id.bt_order_list_invoice);
            bt_order_list_look_invoice= itemView.findViewById(R.id.bt_order_list_look_invoice);
            tv_all_order_list_invoice= itemView.findViewById(R.id.tv_all_order_list_invoice);

        }
    }

    /**
     * itemPosition is the goods index inside the order's nested list; position is the order's
     * index in this adapter.
     */
    public interface OnItemAfterSalesClickListener {
        void itemAfterSalesClickListener(View view, int itemPosition, int position);
    }

    public interface OnItemLookInvoiceListener {
        void itemLookInvoiceListener(View view, int position);
    }

    public interface OnItemInvoiceListener {
        void itemInvoiceListener(View view, int position);
    }

    public interface OnItemCancelListener {
        void itemCancelListener(View view, int position);
    }

    public interface OnItemPayListener {
        void itemPayListener(View view, int position);
    }

    public interface OnItemDelayListener {
        void itemDelayListener(View view, int position);
    }

    public interface OnItemEnterListener {
        void itemEnterListener(View view, int position);
    }

    /**
     * Called for taps on the card body and for taps on any goods row in the nested list, always
     * with the order's position.
     */
    public interface OnItemClickListener {
        void itemClickListener(View view, int position);
    }

    /**
     * Changes margins only when the view's layout params support them; otherwise the call does
     * nothing. setMargins edits the params in place, so requestLayout is needed for the new
     * margins to be applied.
     */
    public void margin(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
