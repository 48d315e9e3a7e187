/*
 * Lists products, or a single no-data row when the list is empty and isFirst was passed as true.
 * getItemCount decides whether that placeholder row exists, and getItemViewType picks its layout.
 * onBindViewHolder fills only real product rows: picture, name, two-decimal price, a company price
 * when the enterprise_certification preference is non-empty, and the sales and stock counts.
 * Tapping a product row reports its position and product id through OnItemClickListener.
 */
package rensato.com.runtai.view.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.child.bean.ProductListBean;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.InnerViewHolder> {

    private List<ProductListBean> productListBeanList = new ArrayList<>();
    private Context mContext;
    /**
     * Fixed at construction: with true an empty list shows one placeholder row, with false it
     * shows nothing.
     */
    private boolean isFirst;
    public ProductListAdapter(Context mContext, List<ProductListBean> productListBeanList,boolean isFirst) {
        this.mContext = mContext;
        this.productListBeanList = productListBeanList;
        this.isFirst=isFirst;
    }

    @Override
    public ProductListAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows viewType: type 1 is the no-data placeholder of an empty list.
        if (viewType == 0) {
            holder = new ProductListAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_product_list, parent, false));
        } else {
            holder = new ProductListAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_product_list_no_data, parent, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder row has its own type, so its holder is never reused for a product.
        return productListBeanList.size() > 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(final ProductListAdapter.InnerViewHolder holder, final int position) {

        // Skipped for the placeholder row: with an empty list, position 0 has no bean, so nothing
        // is bound and the no-data layout stays as inflated.
        if (productListBeanList != null && productListBeanList.size() > 0) {
            Glide.with(mContext)
                    .load(productListBeanList.get(position).getGoods_pic())
                    .into(holder.iv_goods_pic_product_list);
            holder.tv_product_list_goods_name.setText(productListBeanList.get(position).getGoods_name());
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Price and company price share the "0.00" pattern, so 99.9 shows as "99.90".
            holder.tv_product_list_price.setText("" + decimalFormat.format(productListBeanList.get(position).getGoods_price()));
            if (SPUtils.contains(mContext, "enterprise_certification")) {
                // String.valueOf accepts whatever type is stored. The company price row shows only
                // when the key exists and its text is non-empty. Both other cases hide it, so
                // recycled rows lose it too.
                if (!TextUtils.isEmpty(String.valueOf(SPUtils.get(mContext, "enterprise_certification", "")))) {
                    holder.ll_product_list_vip_price.setVisibility(View.VISIBLE);
                    holder.tv_product_list_company_vip_price.setText("" + decimalFormat.format(productListBeanList.get(position).getPromotionPrice()));
                } else {
                    holder.ll_product_list_vip_price.setVisibility(View.GONE);
                }
            } else {
                holder.ll_product_list_vip_price.setVisibility(View.GONE);
            }
            // Appending to "" turns the counts into text for setText.
            holder.tv_product_list_sale_count.setText("" + productListBeanList.get(position).getSale_count());
            holder.tv_product_list_stock.setText("" + productListBeanList.get(position).getStock_count());
            holder.ll_product_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The position is the one captured at bind time, while the id is read from
                        // the bean at click time; tapping row 3 reports 3 and that bean's getId().
                        onItemClickListener.itemClickListener(v, position, productListBeanList.get(position).getId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list with isFirst true gives 1, the placeholder row; with isFirst false it
        // gives 0; five products give 5.
        if (productListBeanList.size()==0&&isFirst){
            return 1;
        }else {
        return productListBeanList.size();
        }
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_product_list_item;
        LinearLayout ll_product_list_vip_price;
        ImageView iv_goods_pic_product_list;
        TextView tv_product_list_goods_name;
        TextView tv_product_list_price;
        TextView tv_product_list_company_vip_price;
        TextView tv_product_list_sale_count;
        TextView tv_product_list_stock;


        public InnerViewHolder(View itemView) {
            super(itemView);
            tv_product_list_goods_name = (TextView) itemView.findViewById(R.id.tv_product_list_goods_name);
            tv_product_list_price = (TextView) itemView.findViewById(R.id.tv_product_list_price);
            tv_product_list_sale_count = (TextView) itemView.findViewById(R.id.tv_product_list_sale_count);
            tv_product_list_stock = (TextView) itemView.findViewById(R.id.tv_product_list_stock);
            tv_product_list_company_vip_price = (TextView) itemView.findViewById(R.id.tv_product_list_company_vip_price);
            iv_goods_pic_product_list = (ImageView) itemView.findViewById(R.id.iv_goods_pic_product_list);
            ll_product_list_item = (LinearLayout) itemView.findViewById(R.id.ll_product_list_item);
            ll_product_list_vip_price = (LinearLayout) itemView.findViewById(R.id.ll_product_list_vip_price);
        }

    }

    /**
     * The last holder made by onCreateViewHolder, written there just before it is returned; binds
     * use the holder passed to them.
     */
    private InnerViewHolder holder;

    /**
     * 条目点击回调接口
     */
    public interface OnItemClickListener {
        void itemClickListener(View view, int position, int id);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Only one listener is kept; a later call replaces it, and while it is null taps on rows do
     * nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
