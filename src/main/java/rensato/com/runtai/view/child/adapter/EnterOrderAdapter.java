/*
 * Lists the goods of an order being confirmed, one RecyclerView row per OrderGoodsBean. Each bind
 * fills in the picture, the name, the spec name and value, and a two-decimal price. A quantity
 * appears only for goods ordered from the cart. A company badge appears only when the stored
 * enterprise_certification preference holds a non-empty string. The adapter reads the caller's
 * list directly, so changes to that list show once the caller notifies the adapter.
 */
package rensato.com.runtai.view.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.child.bean.OrderGoodsBean;

public class EnterOrderAdapter extends RecyclerView.Adapter<EnterOrderAdapter.InnerViewHolder> {
    private Context mContext;
    /**
     * Overwritten by the constructor argument; the adapter holds the caller's list reference, not
     * a copy of it.
     */
    private List<OrderGoodsBean> orderGoodsBeanList = new ArrayList<>();

    public EnterOrderAdapter(Context mContext, List<OrderGoodsBean> orderGoodsBeanList) {
        this.mContext = mContext;
        this.orderGoodsBeanList = orderGoodsBeanList;
    }

    @Override
    public EnterOrderAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EnterOrderAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_enter_order_recyclerview_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EnterOrderAdapter.InnerViewHolder holder, int position) {
        // Both branches set visibility because rows are recycled; otherwise a row last used for a
        // cart item would keep showing its count.
        if (orderGoodsBeanList.get(position).isCartOrder()){//表示是从购物车中下单的
            holder.tv_enter_order_text.setVisibility(View.VISIBLE);
            holder.tv_enter_order_count.setVisibility(View.VISIBLE);
            // Appending "" turns the numeric count into text for setText.
            holder.tv_enter_order_count.setText(orderGoodsBeanList.get(position).getCount()+"");
        }else {
            holder.tv_enter_order_text.setVisibility(View.GONE);
            holder.tv_enter_order_count.setVisibility(View.GONE);
        }
        // The placeholder shows while the picture loads, so a recycled row doesn't keep showing
        // the previous item's picture in the meantime.
        Glide.with(mContext)
                .load(orderGoodsBeanList.get(position).getPicUrl())
                .placeholder(R.drawable.zhanweitu)
                .into(holder.iv_enter_order_goods_pic);
        holder.tv_enter_order_goods_name.setText(orderGoodsBeanList.get(position).getGoodsName());
        holder.tv_enter_order_specName.setText(orderGoodsBeanList.get(position).getSpecName());
        holder.tv_enter_order_specValue.setText(orderGoodsBeanList.get(position).getSpecValue());
        // Pattern "0.00" always prints two decimals: 12.5 becomes "12.50" and 8 becomes "8.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        holder.tv_enter_order_goods_price.setText(""+decimalFormat.format(orderGoodsBeanList.get(position).getGoodsPrice()));
        // The badge shows only when the key exists and its value is non-empty; a missing key and
        // an empty value both hide it, which also clears it from recycled rows.
        if (SPUtils.contains(mContext,"enterprise_certification")) {
            if (!TextUtils.isEmpty((String) SPUtils.get(mContext, "enterprise_certification", ""))) {
                holder.iv_enter_order_company_vip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_enter_order_company_vip.setVisibility(View.GONE);
            }
        }else {
            holder.iv_enter_order_company_vip.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return orderGoodsBeanList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so each bind reuses those
     * references.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_enter_order_goods_pic;
        private final ImageView iv_enter_order_company_vip;
        private final TextView tv_enter_order_goods_name;
        private final TextView tv_enter_order_specName;
        private final TextView tv_enter_order_specValue;
        private final TextView tv_enter_order_goods_price;
        private final TextView tv_enter_order_text;
        private final TextView tv_enter_order_count;

        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_enter_order_goods_pic = (ImageView) itemView.findViewById(R.id.iv_enter_order_goods_pic);
            iv_enter_order_company_vip = (ImageView) itemView.findViewById(R.id.iv_enter_order_company_vip);
            tv_enter_order_goods_name = (TextView) itemView.findViewById(R.id.tv_enter_order_goods_name);
            tv_enter_order_specName = (TextView) itemView.findViewById(R.id.tv_enter_order_specName);
            tv_enter_order_specValue = (TextView) itemView.findViewById(R.id.tv_enter_order_specValue);
            tv_enter_order_goods_price = (TextView) itemView.findViewById(R.id.tv_enter_order_goods_price);
            tv_enter_order_text = (TextView) itemView.findViewById(R.id.tv_enter_order_text);
            tv_enter_order_count = (TextView) itemView.findViewById(R.id.tv_enter_order_count);
        }
    }

    /**
     * 条目点击回调接口
     */
    public interface OnItemClickListener {
        void itemClickListener(View view, int position, int id);
    }

    private EnterOrderAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(EnterOrderAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
