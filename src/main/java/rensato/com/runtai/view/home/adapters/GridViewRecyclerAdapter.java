/*
 * Shows recommended brands, each as a logo and a name, from a list of
 * RecommendBrandListBean.DataBean. Every bind also resets the item container's margins and
 * attaches a new click listener. The listener reports the bound position to the single
 * OnItemClickRecyclerView, if one was set. The margin helper changes the margins in place and asks
 * for a new layout.
 */
package rensato.com.runtai.view.home.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.DensityUtil;
import rensato.com.runtai.view.home.bean.RecommendBrandListBean;

public class GridViewRecyclerAdapter extends RecyclerView.Adapter<GridViewRecyclerAdapter.InnerHolder> {

    /**
     * The constructor replaces this list with a reference to the caller's list. A null list gives
     * a count of 0.
     */
    private List<RecommendBrandListBean.DataBean> recommendBrandList = new ArrayList<>();
    private Context mContext;

    public GridViewRecyclerAdapter(List<RecommendBrandListBean.DataBean> recommendBrandList, Context mContext) {
        this.recommendBrandList = recommendBrandList;
        this.mContext = mContext;
    }

    @Override
    public GridViewRecyclerAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //2.得到view对象,将布局转换成view对象
        View view = View.inflate(parent.getContext(), R.layout.recommend_brand_content_home, null);
        //3.把view对象，传入到自定义的ViewHolder
        InnerHolder holder = new InnerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GridViewRecyclerAdapter.InnerHolder holder, final int position) {
        holder.setData(recommendBrandList.get(position));
        // Only the last item gets a right margin. For example, with 3 items, positions 0 and 1 get
        // right 0 and position 2 gets 10dp. Adjacent items are then 10dp apart through the next
        // item's left margin, and both ends get 10dp. Margins are set on every bind because a
        // recycled holder keeps its previous ones.
        if (position == recommendBrandList.size() - 1) {
            margin(holder.ll_home_brand_list_item, DensityUtil.dpToPx(mContext, 10f), DensityUtil.dpToPx(mContext, 10f), DensityUtil.dpToPx(mContext, 10f), DensityUtil.dpToPx(mContext, 10f));
        } else {
            margin(holder.ll_home_brand_list_item, DensityUtil.dpToPx(mContext, 10f), DensityUtil.dpToPx(mContext, 10f), 0, DensityUtil.dpToPx(mContext, 10f));
        }
        // A new listener is made on each bind and replaces the old one on the recycled view. It
        // captures this bind's position, which is the value reported on click.
        holder.ll_home_brand_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickRecyclerView != null) {
                    onItemClickRecyclerView.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        if (recommendBrandList != null) {
            return recommendBrandList.size();
        }
        return 0;
    }

    public class InnerHolder extends RecyclerView.ViewHolder {

        ImageView iv_home_recommend_brand;
        TextView tv_home_recommend_brand;
        LinearLayout ll_home_brand_list_item;

        public InnerHolder(View view) {
            super(view);
            iv_home_recommend_brand = view.findViewById(R.id.iv_home_recommend_brand);
            tv_home_recommend_brand = view.findViewById(R.id.tv_home_recommend_brand);
            ll_home_brand_list_item = view.findViewById(R.id.ll_home_brand_list_item);
        }

        public void setData(RecommendBrandListBean.DataBean recommendBrandBean) {
            tv_home_recommend_brand.setText(recommendBrandBean.getName());
            Glide.with(mContext)
                    .load(recommendBrandBean.getLogo())
                    .placeholder(R.drawable.zhanweitu)        // 图片加载出来前，显示的图片
                    .error(R.drawable.zhanweitu)                 //图片加载失败后，显示的图片
                    .into(iv_home_recommend_brand);
        }
    }

    /**
     * There is a single listener slot. While it is null, clicks are ignored.
     */
    private OnItemClickRecyclerView onItemClickRecyclerView;

    public void setOnItemClickRecyclerView(OnItemClickRecyclerView onItemClickRecyclerView) {
        this.onItemClickRecyclerView = onItemClickRecyclerView;
    }


    /**
     * Changes the margins only when the view's layout params are MarginLayoutParams; with any
     * other kind it does nothing. requestLayout is needed because editing the params in place does
     * not by itself trigger a new measure and layout.
     */
    public void margin(View view, int left, int top, int right, int bottom) {

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public interface OnItemClickRecyclerView {
        public void onItemClick(int position);
    }
}
