/*
 * Shows each string in the list as a thumbnail loaded by Glide, with its own delete button. Taps
 * on the thumbnail and on the delete button are forwarded with the row position to two optional
 * listeners. The adapter reads the caller's list directly, so the row count and the images follow
 * that list once the adapter is notified.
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

public class SelectPicsListAdapter extends RecyclerView.Adapter<SelectPicsListAdapter.InnerViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, and
     * getItemCount reads its size on each call.
     */
    private List<String> picsList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteListener onItemDeleteListener;

    public SelectPicsListAdapter(Context mContext, List<String> picsList) {
        this.mContext = mContext;
        this.picsList = picsList;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InnerViewHolder holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_select_pics_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        if (holder != null) {
            if (picsList != null && picsList.size() > 0) {
                // Glide is given APP.mContext rather than the adapter's context. asBitmap decodes
                // a still bitmap, so an animated image shows a single frame, and dontAnimate skips
                // the fade, so recycled thumbnails switch without a transition.
                Glide.with(APP.mContext).load(picsList.get(position)).asBitmap().dontAnimate().into(holder.iv_item_select_pic_item);
                // Both listeners capture the position bound now and are checked for null only at
                // click time, so setting them after binding still works.
                holder.iv_item_select_pic_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemDeleteListener != null) {
                            onItemDeleteListener.onItemDeleteListener(view, position);
                        }
                    }
                });
                holder.iv_item_select_pic_item.setOnClickListener(new View.OnClickListener() {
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
     * 删除item点击事件
     */
    public interface OnItemDeleteListener {
        void onItemDeleteListener(View view, int position);
    }

    /**
     * A later call replaces the earlier listener; passing null makes delete taps do nothing.
     */
    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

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
        private final ImageView iv_item_select_pic_item;
        private final ImageView iv_item_select_pic_del;

        /**
         * Both image views are found once per holder and reused on every bind.
         */
        public InnerViewHolder(View view) {
            super(view);
            iv_item_select_pic_item = view.findViewById(R.id.iv_item_select_pic_item);
            iv_item_select_pic_del = view.findViewById(R.id.iv_item_select_pic_del);
        }
    }
}
