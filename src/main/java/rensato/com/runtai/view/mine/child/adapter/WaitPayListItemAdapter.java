/*
 * Binds the goods of one unpaid order into rows. Each row shows a picture loaded through Glide,
 * the name, spec name and value, the price with two decimals and the count. The owning list
 * adapter creates one instance per order card and sets its click listener, which is called with
 * the goods row's position when a row is tapped.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.cart.bean.GoodsBean;

public class WaitPayListItemAdapter extends RecyclerView.Adapter<WaitPayListItemAdapter.InnerViewHolder> {

    private Activity mContext;
    /**
     * The given list is used as is, and its size is the row count.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public WaitPayListItemAdapter(Activity context, List<GoodsBean> goodsBeanList) {
        mContext = context;
        this.goodsBeanList = goodsBeanList;
    }

    static class InnerViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_wait_pay_item_goods_pic;
        private TextView tv_wait_pay_item_goods_name, tv_wait_pay_item_spec_name, tv_wait_pay_item_spec_value, tv_wait_pay_item_price, tv_wait_pay_item_count;
        private RelativeLayout rl_wait_pay_item;

        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_wait_pay_item_goods_pic = itemView.findViewById(R.id.iv_wait_pay_item_goods_pic);
            tv_wait_pay_item_goods_name = itemView.findViewById(R.id.tv_wait_pay_item_goods_name);
            tv_wait_pay_item_spec_name = itemView.findViewById(R.id.tv_wait_pay_item_spec_name);
            tv_wait_pay_item_spec_value = itemView.findViewById(R.id.tv_wait_pay_item_spec_value);
            tv_wait_pay_item_price = itemView.findViewById(R.id.tv_wait_pay_item_price);
            tv_wait_pay_item_count = itemView.findViewById(R.id.tv_wait_pay_item_count);
            rl_wait_pay_item = itemView.findViewById(R.id.rl_wait_pay_item);
        }
    }

    public interface OnItemClickListener {
        void itemClickListener(View view, int position);
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wait_pay_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {

        // Glide loads the picture asynchronously into the recycled ImageView, replacing any
        // request left from the row's previous binding.
        Glide.with(mContext).load(goodsBeanList.get(position).getGoodsPic()).into(holder.iv_wait_pay_item_goods_pic);
        // The "0.00" pattern gives every price two decimals, for example 5 as "5.00".
        NumberFormat format = new DecimalFormat("0.00");
        holder.tv_wait_pay_item_goods_name.setText(goodsBeanList.get(position).getGoodsName());
        holder.tv_wait_pay_item_spec_name.setText(goodsBeanList.get(position).getSpecName());
        holder.tv_wait_pay_item_spec_value.setText(goodsBeanList.get(position).getSpecValue());
        holder.tv_wait_pay_item_price.setText(format.format(goodsBeanList.get(position).getGoodsPrice()));
        // Appending "" makes a String, so the count is never taken as a resource id by the
        // setText(int) overload.
        holder.tv_wait_pay_item_count.setText(goodsBeanList.get(position).getGoodCount() + "");

        // The listener is read on each tap, so setting it after binding still takes effect; the
        // position passed is the one captured at bind time.
        holder.rl_wait_pay_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.itemClickListener(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsBeanList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
