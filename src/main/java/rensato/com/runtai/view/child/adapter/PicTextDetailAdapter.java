/*
 * Shows detail pictures, one URL per row, each in a zoomable SubsamplingScaleImageView. Each bind
 * has Glide download the picture to a file and then hands that file's URI to the view. The view
 * then decodes the file itself instead of receiving a ready bitmap.
 */
package rensato.com.runtai.view.child.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;

public class PicTextDetailAdapter extends RecyclerView.Adapter<PicTextDetailAdapter.InnerViewHolder> {
    private Context mContext;
    private List<String> imageUrlList = new ArrayList<>();

    public PicTextDetailAdapter(Context mContext, List<String> imageUrlList) {
        this.mContext = mContext;
        this.imageUrlList = imageUrlList;
    }

    @Override
    public PicTextDetailAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicTextDetailAdapter.InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pic_text_detail_listview, parent, false));
    }

    @Override
    public void onBindViewHolder(final PicTextDetailAdapter.InnerViewHolder holder, int position) {
        // downloadOnly delivers the cached file instead of a decoded bitmap, so large pictures
        // reach the scale view whole and it can decode them in tiles.
        Glide.with(mContext)
                .load(imageUrlList.get(position))
                .downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        // Passes an initial state of scale 0, center at point (0,0) and
                        // orientation 0, instead of letting the view choose its own starting
                        // state.
                        holder.iv_pic_text_detail.setImage(ImageSource.uri(Uri.fromFile(resource)), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return imageUrlList.size();
    }

    class InnerViewHolder extends RecyclerView.ViewHolder {
        private final SubsamplingScaleImageView iv_pic_text_detail;

        public InnerViewHolder(View itemView) {
            super(itemView);
            iv_pic_text_detail = (SubsamplingScaleImageView) itemView.findViewById(R.id.iv_pic_text_detail);
        }
    }

    /**
     * 条目点击回调接口
     */
    public interface OnItemClickListener {
        void itemClickListener(View view, int position, int id);
    }

    private PicTextDetailAdapter.OnItemClickListener onItemClickListener;

    /**
     * Keeps one listener; a later call replaces it.
     */
    public void setOnItemClickListener(PicTextDetailAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
