/*
 * Binds a list of after-sales records to a RecyclerView. Each row shows a status label, a product
 * image loaded with Glide, the name, a spec name and value split from the attribute, and the price
 * and refund amount to two decimals. When the list is empty and isFirst is true, one placeholder
 * row is counted; it gets view type 1, the no-data layout, and no binding. Taps on a row's card
 * and on its shipping-info button pass the row position to listeners from the two setters. The
 * listeners are read at click time, so they can be set after binding.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.mine.child.bean.AfterSalesGoodsBean;

public class AfterSalesrListAdapter extends RecyclerView.Adapter<AfterSalesrListAdapter.InnerViewHolder> {

    /**
     * The list object passed to the constructor is kept as is. Later changes the caller makes to
     * it appear once the adapter is notified.
     */
    private List<AfterSalesGoodsBean> goodsListBeanList = new ArrayList<>();
    private Activity mContext;
    /**
     * Only the most recently created holder is kept here; binding always uses the holder passed to
     * onBindViewHolder.
     */
    private InnerViewHolder holder;
    private OnItemClickListener onItemClickListener;
    /**
     * Decides what an empty list shows: true gives one placeholder row, false gives no rows at
     * all.
     */
    private boolean isFirst;
    private OnItemExpressClickListener onItemExpressClickListener;


    public AfterSalesrListAdapter(Activity context, List<AfterSalesGoodsBean> datas, boolean isFirst) {
        mContext = context;
        goodsListBeanList = datas;
        this.isFirst = isFirst;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is picked from the view type, which tells the no-data placeholder (1) from a
        // row (0), so a placeholder holder is never reused for a row once data arrives.
        if (viewType == 0) {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_after_sales_list, parent, false));
        } else {
            holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_after_sales_list_no_data, parent, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type, which the list size picks: with 5 records every row is
        // type 0, and with none the single placeholder is type 1.
        return goodsListBeanList.size() > 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        // For the placeholder row the list is empty, so nothing is bound and the no-data layout
        // stays as inflated.
        if (goodsListBeanList != null && goodsListBeanList.size() > 0) {

            // Prices and refund amounts always show two decimals, e.g. 12.5 becomes "12.50" and 3
            // becomes "3.00".
            NumberFormat format = new DecimalFormat("0.00");

            // Only statuses 0 to 3 have labels; any other value sets no text, so a recycled holder
            // keeps the label of the row it showed before.
            switch (goodsListBeanList.get(position).getStatus()) {
                case 0:
                    holder.tv_after_sales_list_status.setText("待处理");
                    break;
                case 1:
                    holder.tv_after_sales_list_status.setText("退款中");
                    break;
                case 2:
                    holder.tv_after_sales_list_status.setText("已完成");
                    break;
                case 3:
                    holder.tv_after_sales_list_status.setText("已拒绝");
                    break;
            }

            // Glide loads the picture asynchronously and ties the request to the activity, so the
            // image may appear after the rest of the row.
            Glide.with(mContext).load(goodsListBeanList.get(position).getProductPic()).into(holder.iv_after_sales_item_goods_pic);
            holder.tv_after_sales_item_goods_name.setText(goodsListBeanList.get(position).getProductName());
            // Text before the colon of getProductAttr is the spec name, e.g. "颜色:红" gives "颜色"
            // here and "红" below; without a colon the whole attribute is the name, and with none
            // both stay empty.
            String[] attr = goodsListBeanList.get(position).getProductAttr() == null ? new String[0] : goodsListBeanList.get(position).getProductAttr().split(":");
            holder.tv_after_sales_item_spec_name.setText(attr.length > 0 ? attr[0] : "");
            holder.tv_after_sales_item_spec_value.setText(attr.length > 1 ? attr[1] : "");
            holder.tv_after_sales_item_price.setText(format.format(goodsListBeanList.get(position).getProductRealPrice()));
            holder.tv_after_sales_item_count.setText(goodsListBeanList.get(position).getProductCount() + "");
            holder.tv_after_sales_item_return_amount.setText(format.format(goodsListBeanList.get(position).getReturnAmount()));
            // The listener is built on each bind and captures the position of that bind, so a
            // click reports the row index the card was last bound to.
            holder.cv_after_sales_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.itemClickListener(v, position);
                    }
                }
            });

            /**
             * 退款中且类型为2时，显示底部按钮
             */
            if (goodsListBeanList.get(position).getStatus() == 1 && goodsListBeanList.get(position).getType() == 2) {
                // Both branches set visibility because holders are recycled; without the GONE
                // branch a row could keep a bar shown for an earlier record.
                holder.ll_after_sales_list_button.setVisibility(View.VISIBLE);
            } else {
                holder.ll_after_sales_list_button.setVisibility(View.GONE);
            }


            // The shipping-info button is hidden once the record has an express name and shown
            // while that name is null or empty.
            if (goodsListBeanList.get(position).getExpressName() != null && !TextUtils.isEmpty(goodsListBeanList.get(position).getExpressName())) {
                holder.bt_after_sales_look_invoice.setVisibility(View.GONE);
            } else {
                holder.bt_after_sales_look_invoice.setVisibility(View.VISIBLE);
            }

            // Like the card listener, this reports the bound position so the caller can find the
            // record to fill in.
            holder.bt_after_sales_look_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemExpressClickListener != null) {
                        onItemExpressClickListener.itemExpressClickListener(v, position);
                    }
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // Examples: an empty list with isFirst true gives 1 row (the placeholder), an empty list
        // with isFirst false gives 0, and 3 records give 3.
        return goodsListBeanList.size() == 0 && isFirst ? 1 : goodsListBeanList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemExpressClickListener(OnItemExpressClickListener onItemExpressClickListener) {
        this.onItemExpressClickListener = onItemExpressClickListener;
    }

    //定义接口  item点击事件
    public interface OnItemClickListener {
        void itemClickListener(View view, int positin);
    }

    //定义接口  item 填写物流信息点击事件
    public interface OnItemExpressClickListener {
        void itemExpressClickListener(View view, int positin);
    }

    /**
     * Sets the four margins in pixels and requests a new layout so they take effect. Views whose
     * layout params do not support margins are left unchanged.
     */
    public void margin(View view, int l, int t, int r, int b) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(l, t, r, b);
            view.requestLayout();
        }
    }


    /**
     * Looks up each child view once when the holder is created, so binding reuses the stored
     * references instead of searching the view tree again.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {

        private final CardView cv_after_sales_list;//Item的点击事件
        private final TextView tv_after_sales_list_status;//状态
        private final ImageView iv_after_sales_item_goods_pic;//产品图片
        private final TextView tv_after_sales_item_goods_name;//产品名字
        private final TextView tv_after_sales_item_spec_name;//产品规格名称
        private final TextView tv_after_sales_item_spec_value;//产品规格值
        private final TextView tv_after_sales_item_price;//产品价格
        private final TextView tv_after_sales_item_count;//产品数量
        private final TextView tv_after_sales_item_return_amount;//产品合计退款金额
        private final Button bt_after_sales_look_invoice;//查看发货信息
        private final LinearLayout ll_after_sales_list_button;//底部按钮显示


        public InnerViewHolder(View itemView) {
            super(itemView);

            cv_after_sales_list = (CardView) itemView.findViewById(R.id.cv_after_sales_list);
            tv_after_sales_list_status = (TextView) itemView.findViewById(R.id.tv_after_sales_list_status);

            tv_after_sales_item_price = (TextView) itemView.findViewById(R.id.tv_after_sales_item_price);
            tv_after_sales_item_goods_name = (TextView) itemView.findViewById(R.id.tv_after_sales_item_goods_name);
            tv_after_sales_item_spec_name = (TextView) itemView.findViewById(R.id.tv_after_sales_item_spec_name);
            tv_after_sales_item_spec_value = (TextView) itemView.findViewById(R.id.tv_after_sales_item_spec_value);
            tv_after_sales_item_count = (TextView) itemView.findViewById(R.id.tv_after_sales_item_count);
            tv_after_sales_item_return_amount = (TextView) itemView.findViewById(R.id.tv_after_sales_item_return_amount);
            bt_after_sales_look_invoice = (Button) itemView.findViewById(R.id.bt_after_sales_look_invoice);
            iv_after_sales_item_goods_pic = (ImageView) itemView.findViewById(R.id.iv_after_sales_item_goods_pic);
            ll_after_sales_list_button = (LinearLayout) itemView.findViewById(R.id.ll_after_sales_list_button);
        }
    }
}
