/*
 * Shows each string in the caller's list as a thumbnail loaded by Glide, in a read-only grid or
 * strip without delete buttons. A tap on a thumbnail passes the view and its bound position to one
 * optional listener.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;

public class ShowPicsListAdapter extends RecyclerView.Adapter<ShowPicsListAdapter.InnerViewHolder> {
    private Context mContext;
    /**
     * The constructor swaps in the caller's own list, and getItemCount reads its size directly.
     */
    private List<String> picsList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ShowPicsListAdapter(Context mContext, List<String> picsList) {
        this.mContext = mContext;
        this.picsList = picsList;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InnerViewHolder holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_show_pics_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        if (holder != null) {
            if (picsList != null && picsList.size() > 0) {
                // Loading goes through APP.mContext, not the stored context. asBitmap gives a
                // still image, even for an animated source, and dontAnimate turns off the fade
                // when a recycled view gets a new picture.
                Glide.with(APP.mContext).load(picsList.get(position)).asBitmap().dontAnimate().into(holder.iv_item_show_pic_item);
                // The listener captures the position bound now and is looked up at click time, so
                // it can be set after binding.
                holder.iv_item_show_pic_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClickListener(view, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return picsList.size();
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * A later call replaces the earlier listener; null disables thumbnail clicks.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Margin(外边距) 动态修改
     */
    public void margin(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * ViewHolder
     */
    static class InnerViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_item_show_pic_item;

        public InnerViewHolder(View view) {
            super(view);
            iv_item_show_pic_item = view.findViewById(R.id.iv_item_show_pic_item);
        }
    }
}
