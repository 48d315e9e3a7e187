/*
 * Binds the goods entries of a single shipped order to rows of item_already_send_list_item, nested
 * inside each card of AlreadySendListAdapter. Each row shows the picture through Glide, the name,
 * spec name and value, price to two decimals and count. The entry's type chooses between the
 * after-sales button and the return label, and its offline flag hides or shows the offline block.
 * Row taps and after-sales taps are passed out with the row's index. The after-sales listener must
 * be set before the rows bind, while the row-tap listener can be set at any time.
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

public class AlreadySendListItemAdapter extends RecyclerView.Adapter<AlreadySendListItemAdapter.InnerViewHolder> {

    private Activity mContext;
    /**
     * The constructor stores the caller's list itself, not a copy. It is read on every bind and
     * for the row count.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener;
    private OnItemItemClickListener onItemItemClickListener;

    public AlreadySendListItemAdapter(Activity context, List<GoodsBean> goodsBeanList){
        this.mContext = context;
        this.goodsBeanList = goodsBeanList;
    }
    @Override
    public InnerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_already_send_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, final int position) {
        Glide.with(mContext).load(goodsBeanList.get(position).getGoodsPic()).into(holder.iv_already_send_item_goods_pic);
        // The pattern always prints two decimals, so 7 shows as 7.00 and 7.5 as 7.50, using the
        // default locale's decimal sign.
        NumberFormat nf = new DecimalFormat("0.00");
        holder.tv_already_send_item_goods_name.setText(goodsBeanList.get(position).getGoodsName());
        holder.tv_already_send_item_spec_name.setText(goodsBeanList.get(position).getSpecName());
        holder.tv_already_send_item_spec_value.setText(goodsBeanList.get(position).getSpecValue());
        holder.tv_already_send_item_price.setText(nf.format(goodsBeanList.get(position).getGoodsPrice()));
        holder.tv_already_send_item_count.setText(""+goodsBeanList.get(position).getGoodCount());

        // The listener field is read at tap time, so it may be set after the rows are bound. With
        // none set, a tap does nothing.
        holder.rl_already_send_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemItemClickListener!=null){
                    onItemItemClickListener.itemItemClickListener(view,position);
                }
            }
        });

        // Unlike the all-orders row, type 0 shows the after-sales button without checking the
        // invoiced flag. Any other type shows the return label instead. Both views are set in each
        // branch so a reused row drops its old state.
        if (goodsBeanList.get(position).getType()!=0){ //售后中
            holder.bt_already_send_item_after_sales.setVisibility(View.GONE);
            holder.tv_already_send_item_return.setVisibility(View.VISIBLE);
        }else {
            holder.bt_already_send_item_after_sales.setVisibility(View.VISIBLE);
            holder.tv_already_send_item_return.setVisibility(View.GONE);
        }
        // An offline entry hides this block and any other entry shows it, set both ways for reused
        // rows.
        if (goodsBeanList.get(position).isOffline()){
            holder.ll_already_send_item_offline.setVisibility(View.GONE);
        }else {
            holder.ll_already_send_item_offline.setVisibility(View.VISIBLE);
        }
        // The click handler is attached only when a listener exists at bind time. A listener set
        // later reaches a row only after that row is bound again. AlreadySendListAdapter sets it
        // in the same bind call that creates this adapter.
        if (onItemItemAfterSalesClickListener!=null){
            holder.bt_already_send_item_after_sales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemItemAfterSalesClickListener.itemItemAfterSalesClickListener(view,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsBeanList.size();
    }

    /**
     * Finds each child view once when the holder is made, so a bind only sets values.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_already_send_item_goods_pic;
        private TextView tv_already_send_item_goods_name;
        private TextView tv_already_send_item_spec_name;
        private TextView tv_already_send_item_spec_value;
        private TextView tv_already_send_item_price;
        private TextView tv_already_send_item_count;
        private TextView tv_already_send_item_return;
        private RelativeLayout rl_already_send_list_item;
        private LinearLayout ll_already_send_item_offline;
        private Button bt_already_send_item_after_sales;
        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_already_send_item_goods_pic = itemView.findViewById(R.id.iv_already_send_item_goods_pic);
            tv_already_send_item_goods_name = itemView.findViewById(R.id.tv_already_send_item_goods_name);
            tv_already_send_item_spec_name = itemView.findViewById(R.id.tv_already_send_item_spec_name);
            tv_already_send_item_spec_value = itemView.findViewById(R.id.tv_already_send_item_spec_value);
            tv_already_send_item_price = itemView.findViewById(R.id.tv_already_send_item_price);
            tv_already_send_item_count = itemView.findViewById(R.id.tv_already_send_item_count);
            tv_already_send_item_return = itemView.findViewById(R.id.tv_already_send_item_return);
            rl_already_send_list_item = itemView.findViewById(R.id.rl_already_send_list_item);
            ll_already_send_item_offline = itemView.findViewById(R.id.ll_already_send_item_offline);
            bt_already_send_item_after_sales = itemView.findViewById(R.id.bt_already_send_item_after_sales);
        }
    }

    public void setOnItemItemClickListener(OnItemItemClickListener onItemItemClickListener) {
        this.onItemItemClickListener = onItemItemClickListener;
    }

    public void setOnItemItemAfterSalesClickListener(OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener) {
        this.onItemItemAfterSalesClickListener = onItemItemAfterSalesClickListener;
    }
    public interface OnItemItemClickListener{
        void itemItemClickListener(View view, int position);
    }
    public interface OnItemItemAfterSalesClickListener{
        void itemItemAfterSalesClickListener(View view, int position);
    }



}
