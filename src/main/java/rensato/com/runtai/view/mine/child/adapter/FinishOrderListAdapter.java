/*
 * Lists finished orders in a RecyclerView, one card per GoodsListBean, each card nesting its own
 * RecyclerView of goods driven by FinishOrderListItemAdapter. onBindViewHolder fills the paid
 * amount, an optional integration amount row, the card margins at both ends of the list and the
 * invoice state. It also wires clicks to four optional listeners set through the setters, and
 * forwards the nested adapter's row and after-sales clicks upward with the order position added.
 * When the list is empty and isFirst is true, getItemCount reports one row, which getItemViewType
 * maps to the no-data layout and onBindViewHolder leaves unbound.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import rensato.com.runtai.view.mine.child.bean.GoodsListBean;

public class FinishOrderListAdapter extends RecyclerView.Adapter<FinishOrderListAdapter.InnerViewHolder> {
    private Activity mContext;
    /**
     * The constructor replaces this empty list with the caller's list, which is then kept by
     * reference.
     */
    private List<GoodsListBean> goodsListBeanList = new ArrayList<>();
    /**
     * Chooses whether an empty list shows the no-data placeholder (true) or no rows at all
     * (false); see getItemCount.
     */
    private boolean isFirst;

    public FinishOrderListAdapter(Activity mContext, List<GoodsListBean> goodsListBeanList,
                                  boolean isFirst) {
        this.mContext = mContext;
        this.goodsListBeanList = goodsListBeanList;
        this.isFirst = isFirst;
    }

    private OnItemClickListener onItemClickListener;
    private OnInvoiceClickListener invoiceClickListener;
    private OnInvoiceLookClickListener invoiceLookClickListener;
    private OnItemAfterSalesClickListener onItemAfterSalesClickListener;

    /**
     * Overwritten by every onCreateViewHolder call; onBindViewHolder works on its own parameter of
     * the same name instead.
     */
    private InnerViewHolder holder;

    @Override
    public int getItemViewType(int position) {
        // The placeholder row has its own type, so its holder is never reused for an order.
        return goodsListBeanList.size() > 0 ? 0 : 1;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows viewType: type 1 is the no-data placeholder of an empty list.
        if (viewType == 0) {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate
                    (R.layout.item_finish_order_list, parent, false));
        } else {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate
                    (R.layout.item_finish_order_list_no_data, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        // An empty list reaches this point only for the placeholder row, which has no order data
        // to fill.
        if (goodsListBeanList != null && goodsListBeanList.size() > 0) {
            // Formats amounts with exactly two decimals, e.g. 12 becomes "12.00" and 3.456 becomes
            // "3.46".
            NumberFormat decimalFormat = new DecimalFormat("0.00");
            List<GoodsBean> goodsBeanList = goodsListBeanList.get(position).getGoodsBeanList();
            holder.tv_finish_order_item_price.setText(decimalFormat.format(goodsListBeanList.get
                    (position).getPayAmount()));
            // A new layout manager and nested adapter are made on every bind, so a recycled card
            // never keeps the goods of the order it showed before.
            holder.rv_finish_order_item.setLayoutManager(new LinearLayoutManager(mContext));
            FinishOrderListItemAdapter finishOrderListItemAdapter = new
                    FinishOrderListItemAdapter(mContext, goodsBeanList);
            holder.rv_finish_order_item.setAdapter(finishOrderListItemAdapter);
            // A tap on any goods row reports the order's position, not the goods row's, so the
            // caller gets the same callback as for a tap on the card.
            finishOrderListItemAdapter.setOnItemItemClickListener(new
                                                                          FinishOrderListItemAdapter.OnItemItemClickListener() {
                                                                              @Override
                                                                              public void itemItemClickListener(View view, int itemItemPosition) {
                                                                                  if (onItemClickListener != null) {
                                                                                      onItemClickListener.itemClickListener(view, position);
                                                                                  }
                                                                              }
                                                                          });
            // The two doubles are compared exactly. Any difference, even one below a cent, shows
            // the row with the full total and with total minus paid, e.g. total 100.00 and paid
            // 85.50 show 14.50.
            if (goodsListBeanList.get(position).getGoodsTotalPrice() == goodsListBeanList.get
                    (position).getPayAmount()) {
                holder.ll_finish_order_integrationAmount.setVisibility(View.GONE);
            } else {
                holder.ll_finish_order_integrationAmount.setVisibility(View.VISIBLE);
                holder.tv_finish_order_total_price.setText(decimalFormat.format(goodsListBeanList
                        .get(position).getGoodsTotalPrice()));
                holder.tv_finish_order_integrationAmount.setText(decimalFormat.format
                        (BigDecimalManager.subtractionDouble(goodsListBeanList.get(position)
                        .getGoodsTotalPrice(), goodsListBeanList.get(position).getPayAmount())));
            }
            // Only the first and last cards get margins here: the first gets 10dp top and 5dp
            // bottom, the last 5dp top and 10dp bottom. With a single order both checks pass and
            // the later call wins, giving 5dp top and 10dp bottom.
            if (position == 0) {
                margin(holder.cv_finish_order_list, DensityUtil.dpToPx(mContext, 10), DensityUtil
                        .dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil
                        .dpToPx(mContext, 5));
            }
            if (position == goodsListBeanList.size() - 1) {
                margin(holder.cv_finish_order_list, DensityUtil.dpToPx(mContext, 10), DensityUtil
                        .dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil
                        .dpToPx(mContext, 10));
            }
            holder.cv_finish_order_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(v, position);
                    }
                }
            });
            holder.bt_finish_order_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invoiceClickListener != null) {
                        invoiceClickListener.invoiceClickListener(v, position);
                    }
                }
            });
            // 申请中
            if (TextUtils.isEmpty(goodsListBeanList.get(position).getBillType())) {
                // No bill type means no invoice has been requested, so the status label hides and
                // the request button shows. Any bill type shows the orange "开票中" label and hides
                // the button.
                holder.tv_finish_order_list_invoice.setVisibility(View.GONE);
                holder.bt_finish_order_invoice.setVisibility(View.VISIBLE);
            } else {
                holder.tv_finish_order_list_invoice.setVisibility(View.VISIBLE);
                holder.tv_finish_order_list_invoice.setText("开票中");
                holder.tv_finish_order_list_invoice.setTextColor(mContext.getResources().getColor
                        (R.color.orange));
                holder.bt_finish_order_invoice.setVisibility(View.GONE);
            }
            // 已开票
            if (TextUtils.isEmpty(goodsListBeanList.get(position).getBillContent())) {
                // Bill content sets only the view-invoice button and the label text. The label's
                // visibility stays as the bill type set it, so with no bill type the text goes to
                // a hidden label. With a bill type, empty content shows "开票中" and present content
                // shows "已开票" plus the view button.
                holder.bt_finish_order_look_invoice.setVisibility(View.GONE);
                holder.tv_finish_order_list_invoice.setText("开票中");
            } else {
                holder.bt_finish_order_look_invoice.setVisibility(View.VISIBLE);
                holder.tv_finish_order_list_invoice.setText("已开票");
            }
            holder.bt_finish_order_look_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (invoiceLookClickListener != null) {
                        invoiceLookClickListener.invoiceLookClickListener(v, position);
                    }
                }
            });

            // The after-sales callback carries both the goods index and the order index, so the
            // caller can locate the exact item.
            finishOrderListItemAdapter.setOnItemItemAfterSalesClickListener(new
                    FinishOrderListItemAdapter.OnItemItemAfterSalesClickListener() {
                @Override
                public void itemItemAfterSalesClickListener(View view, int itemItemPosition) {
                    if (onItemAfterSalesClickListener != null) {
                        onItemAfterSalesClickListener.itemAfterSalesClickListener(view, itemItemPosition, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Example: an empty list with isFirst true gives 1, the placeholder; with isFirst false it
        // gives 0; three orders give 3.
        return goodsListBeanList.size() == 0 && isFirst ? 1 : goodsListBeanList.size();
    }

    /**
     * Looks up the card's views once, when the holder is created, so each bind skips the tree
     * search.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView rv_finish_order_item;
        private final TextView     tv_finish_order_item_price;
        private       CardView     cv_finish_order_list;
        private       LinearLayout ll_finish_order_integrationAmount;
        private       TextView     tv_finish_order_total_price;
        private       TextView     tv_finish_order_integrationAmount;
        private       Button       bt_finish_order_invoice;
        private       Button       bt_finish_order_look_invoice;
        private       TextView     tv_finish_order_list_invoice;

        public InnerViewHolder(View itemView) {
            super(itemView);
            rv_finish_order_item = (RecyclerView) itemView.findViewById(R.id
                    .rv_finish_order_item);
            tv_finish_order_item_price = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_item_price);
            cv_finish_order_list = (CardView) itemView.findViewById(R.id.cv_finish_order_list);
            ll_finish_order_integrationAmount = (LinearLayout) itemView.findViewById
                    (R.id.ll_finish_order_integrationAmount);
            tv_finish_order_total_price = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_total_price);
            tv_finish_order_integrationAmount = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_integrationAmount);
            bt_finish_order_invoice = (Button) itemView.findViewById(R.id.bt_finish_order_invoice);
            bt_finish_order_look_invoice = (Button) itemView.findViewById(R.id
                    .bt_finish_order_look_invoice);
            tv_finish_order_list_invoice = (TextView) itemView.findViewById(R.id
                    .tv_finish_order_list_invoice);
        }
    }

    /**
     * Called with the order position for taps on the card or on any of its goods rows.
     */
    public interface OnItemClickListener {
        public void itemClickListener(View view, int position);
    }

    public interface OnInvoiceClickListener {
        public void invoiceClickListener(View view, int position);
    }

    public interface OnInvoiceLookClickListener {
        public void invoiceLookClickListener(View view, int position);
    }

    /**
     * itemItemPosition indexes the goods within the order, and position indexes the order in this
     * list.
     */
    public interface OnItemAfterSalesClickListener {
        public void itemAfterSalesClickListener(View view, int itemItemPosition, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnInvoiceClickListener(OnInvoiceClickListener invoiceClickListener) {
        this.invoiceClickListener = invoiceClickListener;
    }

    public void setOnInvoiceLookClickListener(OnInvoiceLookClickListener invoiceLookClickListener) {
        this.invoiceLookClickListener = invoiceLookClickListener;
    }

    public void setOnItemAfterSalesClickListener(OnItemAfterSalesClickListener onItemAfterSalesClickListener) {
        this.onItemAfterSalesClickListener = onItemAfterSalesClickListener;
    }

    /**
     * 设置view的四个方向的外边距
     *
     * @param v
     * @param l 左边
     * @param t 上边
     * @param r 右边
     * @param b 下边
     */
    public void margin(View v, int l, int t, int r, int b) {
        // Only MarginLayoutParams carry margins, so a view whose params are of another type is
        // left unchanged.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(l, t, r, b);
            // 刷新布局
            v.requestLayout();
        }
    }
}
