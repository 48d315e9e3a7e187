/*
 * Shows a grid of product cards from a list of RecommendBrandBean items: name, price and sale
 * count as text, plus an image loaded with Glide. onCreateViewHolder inflates home_gridview_item
 * and wraps it in an InnerHolder that looks up its views once. onBindViewHolder passes the item at
 * that position to InnerHolder.setData. setData shows an extra company price row only when the
 * shared-preferences value "enterprise_certification" is present and non-empty. A card click goes
 * to the single OnSeckillRecyclerView listener, if one was set.
 */
package rensato.com.runtai.view.home.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.home.bean.RecommendBrandBean;

public class GridViewRecycl_Adapter extends RecyclerView.Adapter<GridViewRecycl_Adapter.InnerHolder> {

    /**
     * The constructor replaces this list with the one passed in and keeps a reference to it, not a
     * copy. If that argument is null, getItemCount returns 0 and no row is bound.
     */
    private List<RecommendBrandBean> recommendBrandBeen = new ArrayList<>();
    private Context mContext;

    public GridViewRecycl_Adapter(List<RecommendBrandBean> recommendBrandBeen, Context mContext) {
        this.recommendBrandBeen = recommendBrandBeen;
        this.mContext = mContext;
    }

    @Override
    public GridViewRecycl_Adapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //2.得到view对象,将布局转换成view对象
        View view = View.inflate(parent.getContext(), R.layout.home_gridview_item, null);
        //3.把view对象，传入到自定义的ViewHolder
        InnerHolder holder = new InnerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GridViewRecycl_Adapter.InnerHolder holder, final int position) {
        // The position indexes straight into the shared list, so the list must not shrink without
        // notifying the adapter, or get throws.
        holder.setData(recommendBrandBeen.get(position));

    }

    @Override
    public int getItemCount() {
        if (recommendBrandBeen != null) {
            return recommendBrandBeen.size();
        }
        return 0;
    }

    public class InnerHolder extends RecyclerView.ViewHolder {

        ImageView iv_home_product, iv_home_company_vip;
        TextView tv_home_product_name, tv_home_product_price_text, tv_home_sale_count, tv_home_company_price, tv_home_company_vip_price;
        CardView cv_home;

        public InnerHolder(View view) {
            super(view);
            iv_home_company_vip = view.findViewById(R.id.iv_home_company_vip);
            iv_home_product = view.findViewById(R.id.iv_home_product);
            tv_home_product_name = view.findViewById(R.id.tv_home_product_name);
            tv_home_product_price_text = view.findViewById(R.id.tv_home_product_price_text);
            tv_home_sale_count = view.findViewById(R.id.tv_home_sale_count);
            tv_home_company_price = view.findViewById(R.id.tv_home_company_price);
            tv_home_company_vip_price = view.findViewById(R.id.tv_home_company_vip_price);
            cv_home = view.findViewById(R.id.cv_home);

            // The listener is attached once per holder, not on every bind. getLayoutPosition is
            // read at click time, so a recycled card reports the row it currently shows.
            cv_home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onSeckillRecyclerView != null) {
                        onSeckillRecyclerView.onItemClick(getLayoutPosition());
                    }
                }
            });

        }

        public void setData(RecommendBrandBean recommendBrandBeen) {
            tv_home_product_name.setText(recommendBrandBeen.getProduct_name());
            // The "0.00" pattern always gives two decimals, so a price of 12.5 shows as 12.50 and
            // a price of 3 shows as 3.00.
            NumberFormat ddf1 = new DecimalFormat("0.00");
            tv_home_product_price_text.setText(ddf1.format(Double.valueOf(recommendBrandBeen.getPrice())));
            // Appending "" hands setText a String. An int argument would be taken as a string
            // resource id instead.
            tv_home_sale_count.setText(recommendBrandBeen.getSale_count() + "");
            // Both checks are needed. The key must exist, and its stored value, read with "" as
            // the default and turned into a string, must not be empty.
            if (SPUtils.contains(mContext, "enterprise_certification") && !TextUtils.isEmpty(String.valueOf(SPUtils.get(mContext, "enterprise_certification", "")))) {
                tv_home_company_vip_price.setVisibility(View.VISIBLE);
                iv_home_company_vip.setVisibility(View.VISIBLE);
                tv_home_company_price.setVisibility(View.VISIBLE);
                tv_home_company_vip_price.setText(ddf1.format(Double.valueOf(recommendBrandBeen.getPromotionPrice())));
            } else {
                tv_home_company_vip_price.setVisibility(View.GONE);
                tv_home_company_price.setVisibility(View.GONE);
                iv_home_company_vip.setVisibility(View.GONE);
                tv_home_company_vip_price.setVisibility(View.GONE);
            }
            // Glide shows zhanweitu while the image loads and again if loading fails, so the image
            // slot is never left blank.
            Glide.with(mContext)
                    .load(recommendBrandBeen.getImageUrl())
                    .placeholder(R.drawable.zhanweitu)
                    .error(R.drawable.zhanweitu)
                    .into(iv_home_product);
        }
    }

    /**
     * There is only one listener. It stays null until setOnSeckillRecyclerView is called, and
     * while it is null card clicks do nothing.
     */
    private OnSeckillRecyclerView onSeckillRecyclerView;

    public void setOnSeckillRecyclerView(OnSeckillRecyclerView onSeckillRecyclerView) {
        this.onSeckillRecyclerView = onSeckillRecyclerView;
    }

    public interface OnSeckillRecyclerView {
        public void onItemClick(int position);
    }
}
