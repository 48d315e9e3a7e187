/*
 * Binds each goods entry of one order to a row of item_all_order_list_item, showing the picture
 * through Glide, the name, spec name and value, price and count. The list passed to the
 * constructor is read on every bind, and its size is the row count. Taps on a row and on its
 * after-sales button go to the two optional listeners with the row's index. The entry's type,
 * invoiced and offline flags decide whether the after-sales button, the return label and the
 * offline block show.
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

public class AllOrderListItemAdapter extends RecyclerView.Adapter<AllOrderListItemAdapter.InnerViewHolder> {

    private Activity mContext;
    /**
     * The constructor stores the caller's list itself, not a copy, in place of this empty list.
     * Later changes to that list show up on the next bind, and a null argument makes getItemCount
     * throw.
     */
    private List<GoodsBean> goodsBeanList = new ArrayList<>();
    private OnItemItemAfterSalesClickListener onItemItemAfterSalesClickListener;
    private OnItemItemClickListener onItemItemClickListener;

    public AllOrderListItemAdapter(Activity context, List<GoodsBean> goodsBeanList){
        this.mContext = context;
        this.goodsBeanList = goodsBeanList;
    }
    @Override
    public InnerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_all_order_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final InnerViewHolder holder, final int position) {
        // Each bind starts a Glide load into the reused ImageView. The other views in the row are
        // set by index from the same entry.
        Glide.with(mContext).load(goodsBeanList.get(position).getGoodsPic()).into(holder.iv_order_list_item_goods_pic);
        holder.tv_order_list_item_goods_name.setText(goodsBeanList.get(position).getGoodsName());
        holder.tv_order_list_item_spec_name.setText(goodsBeanList.get(position).getSpecName());
        holder.tv_order_list_item_spec_value.setText(goodsBeanList.get(position).getSpecValue());



        // The pattern always gives two decimals, so 12.5 shows as 12.50 and 3 as 3.00. The decimal
        // sign comes from the default locale.
        NumberFormat nf = new DecimalFormat("0.00");
        holder.tv_order_list_item_price.setText(""+nf.format(goodsBeanList.get(position).getGoodsPrice()));
        holder.tv_order_list_item_count.setText(""+goodsBeanList.get(position).getGoodCount());

        // The listener field is read when the tap happens, not when the row is bound. A listener
        // set after the rows are bound still gets taps, and with none set a tap does nothing.
        holder.rl_all_order_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemItemClickListener!=null){
                    onItemItemClickListener.itemItemClickListener(view,position);
                }
            }
        });

        // Both views are set in each branch because holders are reused, so a row that once showed
        // the return label hides it again. For type 0 the after-sales button shows only when the
        // entry is not invoiced. Any other type hides the button and shows the return label.
        if (goodsBeanList.get(position).getType()!=0){ //售后中
            holder.bt_order_list_item_after_sales.setVisibility(View.GONE);
            holder.tv_order_list_item_return.setVisibility(View.VISIBLE);
        }else {
            if (!goodsBeanList.get(position).isInvoiced()){ //未开具发票
                holder.bt_order_list_item_after_sales.setVisibility(View.VISIBLE);
            }else {
                holder.bt_order_list_item_after_sales.setVisibility(View.GONE);
            }
            holder.tv_order_list_item_return.setVisibility(View.GONE);
        }

        // An offline entry hides this block and any other entry shows it. It is set both ways so a
        // reused row keeps no old state.
        if (goodsBeanList.get(position).isOffline()){
                holder.ll_order_list_item_offline.setVisibility(View.GONE);
        }else {
            holder.ll_order_list_item_offline.setVisibility(View.VISIBLE);
        }

        // Reports the row index. As with the row tap, the listener is looked up at tap time.
        holder.bt_order_list_item_after_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemItemAfterSalesClickListener!=null){
                    onItemItemAfterSalesClickListener.itemItemAfterSalesClickListener(view,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return goodsBeanList.size();
    }

    /**
     * Finds each child view once when the holder is made, so a bind only sets values.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_order_list_item_goods_pic;
        private TextView tv_order_list_item_goods_name;
        private TextView tv_order_list_item_spec_name;
        private TextView tv_order_list_item_spec_value;
        private TextView tv_order_list_item_price;
        private TextView tv_order_list_item_count;
        private TextView tv_order_list_item_return;
        private RelativeLayout rl_all_order_list_item;
        private LinearLayout ll_order_list_item_offline;
        private Button bt_order_list_item_after_sales;
        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_order_list_item_goods_pic = itemView.findViewById(R.id.iv_order_list_item_goods_pic);
            tv_order_list_item_goods_name = itemView.findViewById(R.id.tv_order_list_item_goods_name);
            tv_order_list_item_spec_name = itemView.findViewById(R.id.tv_order_list_item_spec_name);
            tv_order_list_item_spec_value = itemView.findViewById(R.id.tv_order_list_item_spec_value);
            tv_order_list_item_price = itemView.findViewById(R.id.tv_order_list_item_price);
            tv_order_list_item_count = itemView.findViewById(R.id.tv_order_list_item_count);
            tv_order_list_item_return = itemView.findViewById(R.id.tv_order_list_item_return);
            rl_all_order_list_item = itemView.findViewById(R.id.rl_all_order_list_item);
            ll_order_list_item_offline = itemView.findViewById(R.id.ll_order_list_item_offline);
            bt_order_list_item_after_sales = itemView.findViewById(R.id.bt_order_list_item_after_sales);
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
