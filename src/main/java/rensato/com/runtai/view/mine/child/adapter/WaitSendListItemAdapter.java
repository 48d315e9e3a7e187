/*
 * Binds a list of ordered goods into RecyclerView rows, each showing picture, name, spec name and
 * value, a two-decimal price and a count. Each bind also sets which views are visible: a non-zero
 * type shows the return label instead of the after-sales button, and an offline flag hides the
 * offline block. Taps on a row or on its after-sales button go, with the bound position, to one of
 * two optional listeners installed through setters. The adapter reads the list object the caller
 * passed in, so the caller's later changes show up once it calls a notify method.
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

public class WaitSendListItemAdapter extends RecyclerView.Adapter<WaitSendListItemAdapter.InnerViewHolder> {
    private Activity mContext;
    private OnItemItemClickListener onItemItemClickListener;
    private OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener;
    /**
     * The empty default is replaced by the constructor argument, so a null argument makes
     * getItemCount throw.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();

    /**
     * Stores the caller's list reference, not a copy, so adds and removes made by the caller are
     * seen here.
     */
    public WaitSendListItemAdapter(Activity context, List<GoodsBean> orderList) {
        mContext = context;
        goodsBeanList = orderList;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // gives the row its layout params.
        return new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wait_send_list_item, parent, false));

    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        Glide.with(mContext).load(goodsBeanList.get(position).getGoodsPic()).into(holder.iv_wait_send_item_goods_pic);

        // The pattern always gives two decimals, for example 12.5 becomes "12.50" and 3 becomes
        // "3.00".
        NumberFormat nf = new DecimalFormat("0.00");

        holder.tv_wait_send_item_goods_name.setText(goodsBeanList.get(position).getGoodsName());
        holder.tv_wait_send_item_spec_name.setText(goodsBeanList.get(position).getSpecName());
        holder.tv_wait_send_item_spec_value.setText(goodsBeanList.get(position).getSpecValue());
        holder.tv_wait_send_item_price.setText(nf.format(goodsBeanList.get(position).getGoodsPrice()));
        // Appending "" turns the count into a String, so setText shows it as text rather than
        // taking a number as a resource id.
        holder.tv_wait_send_item_count.setText(goodsBeanList.get(position).getGoodCount() + "");

        // The listener is set again on every bind and captures the position of that bind.
        holder.rl_wait_send_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the setter is called is ignored.
                if (onItemItemClickListener != null) {
                    onItemItemClickListener.itemItemClickListener(v, position);
                }
            }
        });

        // 判断是否存在退货
        if (goodsBeanList.get(position).getType() != 0) {
            // Both branches set both views, so a recycled holder never keeps the visibility left
            // by its previous item.
            holder.bt_wait_send_item_after_sales.setVisibility(View.GONE);
            holder.tv_wait_send_item_return.setVisibility(View.VISIBLE);
        } else {
            holder.bt_wait_send_item_after_sales.setVisibility(View.VISIBLE);
            holder.tv_wait_send_item_return.setVisibility(View.GONE);
        }

        // The button gets a listener even when hidden, but it can only be tapped while its type is
        // 0.
        holder.bt_wait_send_item_after_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemItemAfterSalesClickListener != null) {
                    onItemItemAfterSalesClickListener.itemItemAfterSalesClickListener(v, position);
                }
            }
        });

        // True hides the offline block and false shows it; setting both cases resets recycled
        // rows.
        if (goodsBeanList.get(position).isOffline()) {
            holder.ll_wait_send_item_offline.setVisibility(View.GONE);
        } else {
            holder.ll_wait_send_item_offline.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return goodsBeanList.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding does no lookups.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_wait_send_item_goods_pic;
        private TextView tv_wait_send_item_goods_name;
        private TextView tv_wait_send_item_spec_name;
        private TextView tv_wait_send_item_spec_value;
        private TextView tv_wait_send_item_price;
        private TextView tv_wait_send_item_count;
        private TextView tv_wait_send_item_return;
        private RelativeLayout rl_wait_send_item;
        private Button bt_wait_send_item_after_sales;
        private LinearLayout ll_wait_send_item_offline;

        /**
         * Each cast must match the view type in the layout, or a ClassCastException is thrown
         * here.
         */
        public InnerViewHolder(View view) {
            super(view);

            iv_wait_send_item_goods_pic = (ImageView) view.findViewById(R.id.iv_wait_send_item_goods_pic);

            tv_wait_send_item_goods_name = (TextView) view.findViewById(R.id.tv_wait_send_item_goods_name);

            tv_wait_send_item_spec_name = (TextView) view.findViewById(R.id.tv_wait_send_item_spec_name);

            tv_wait_send_item_spec_value = (TextView) view.findViewById(R.id.tv_wait_send_item_spec_value);

            tv_wait_send_item_price = (TextView) view.findViewById(R.id.tv_wait_send_item_price);

            tv_wait_send_item_count = (TextView) view.findViewById(R.id.tv_wait_send_item_count);

            tv_wait_send_item_return = (TextView) view.findViewById(R.id.tv_wait_send_item_return);

            rl_wait_send_item = (RelativeLayout) view.findViewById(R.id.rl_wait_send_item);

            bt_wait_send_item_after_sales = (Button) view.findViewById(R.id.bt_wait_send_item_after_sales);

            ll_wait_send_item_offline = (LinearLayout) view.findViewById(R.id.ll_wait_send_item_offline);
        }
    }

    //用于实现item中子件的点击事件
    public interface OnItemItemClickListener {
        /**
         * The position is the one captured when the row was bound.
         */
        void itemItemClickListener(View v, int position);
    }

    /**
     * The click handler reads this field at click time, so a new listener takes effect without a
     * rebind.
     */
    public void setOnItemItemClickListener(OnItemItemClickListener onItemItemClickListener) {
        this.onItemItemClickListener = onItemItemClickListener;
    }

    //用于实现子 item 中子件的点击事件
    public interface OnItemItemAfterSalesClickListener {
        void itemItemAfterSalesClickListener(View v, int position);
    }

    /**
     * Read at click time like the row listener; null turns button clicks into no-ops.
     */
    public void setOnItemItemAfterSalesClickListener(OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener) {
        this.onItemItemAfterSalesClickListener = onItemItemAfterSalesClickListener;
    }
}
