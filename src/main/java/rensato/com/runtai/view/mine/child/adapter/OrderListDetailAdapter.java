/*
 * Fills one order-detail row per goods bean with its picture, name, spec name and value, price and
 * count. A return label is also shown or hidden, based on the bean's type. The adapter keeps the
 * caller's list and reads it on every bind and count, so the caller must notify the adapter after
 * changing it.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.cart.bean.GoodsBean;

public class OrderListDetailAdapter extends RecyclerView.Adapter<OrderListDetailAdapter.InnerViewHolder> {
    private Activity mContext;
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public OrderListDetailAdapter(Activity mContext, List<GoodsBean> goodsBeanList) {
        this.mContext = mContext;
        this.goodsBeanList = goodsBeanList;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InnerViewHolder holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_list_detail, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        // A Glide request bound to the activity follows that activity's lifecycle, and loading
        // into a recycled image view replaces the request made for its previous row.
        Glide.with(mContext).load(goodsBeanList.get(position).getGoodsPic()).into(holder.iv_order_list_detail_item_goods_pic);
        holder.tv_order_list_detail_item_goods_name.setText(goodsBeanList.get(position).getGoodsName());
        holder.tv_order_list_detail_item_spec_name.setText(goodsBeanList.get(position).getSpecName());
        holder.tv_order_list_detail_item_spec_value.setText(goodsBeanList.get(position).getSpecValue());
        // The pattern always gives two decimals and at least one integer digit: 12.5 prints
        // "12.50", 3 prints "3.00" and 0.3 prints "0.30". A new formatter is built for each bind.
        NumberFormat format = new DecimalFormat("0.00");
        holder.tv_order_list_detail_item_price.setText(format.format(goodsBeanList.get(position).getGoodsPrice()));
        // Joining with "" turns the count into text, so setText(CharSequence) is called; passing
        // the int would select setText(int), which treats the number as a string resource id.
        holder.tv_order_list_detail_item_count.setText("" + goodsBeanList.get(position).getGoodCount());

        // Any nonzero type shows the return label and only 0 hides it. Both branches are needed
        // because a recycled holder keeps the visibility left by its previous row.
        if (goodsBeanList.get(position).getType() != 0) {
            holder.tv_order_list_detail_item_return.setVisibility(View.VISIBLE);
        } else {
            holder.tv_order_list_detail_item_return.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return goodsBeanList.size();
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void itemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * ViewHolder
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_order_list_detail_item_goods_pic;
        private final TextView tv_order_list_detail_item_goods_name;
        private final TextView tv_order_list_detail_item_spec_name;
        private final TextView tv_order_list_detail_item_spec_value;
        private final TextView tv_order_list_detail_item_price;
        private final TextView tv_order_list_detail_item_count;
        private final TextView tv_order_list_detail_item_return;

        /**
         * Each view is found once per holder, so every bind reuses these references.
         */
        public InnerViewHolder(View view) {
            super(view);
            iv_order_list_detail_item_goods_pic = view.findViewById(R.id.iv_order_list_detail_item_goods_pic);
            tv_order_list_detail_item_goods_name = view.findViewById(R.id.tv_order_list_detail_item_goods_name);
            tv_order_list_detail_item_spec_name = view.findViewById(R.id.tv_order_list_detail_item_spec_name);
            tv_order_list_detail_item_spec_value = view.findViewById(R.id.tv_order_list_detail_item_spec_value);
            tv_order_list_detail_item_price = view.findViewById(R.id.tv_order_list_detail_item_price);
            tv_order_list_detail_item_count = view.findViewById(R.id.tv_order_list_detail_item_count);
            tv_order_list_detail_item_return = view.findViewById(R.id.tv_order_list_detail_item_return);
        }
    }
}
