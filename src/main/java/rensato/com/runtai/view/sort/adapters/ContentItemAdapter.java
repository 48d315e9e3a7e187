/*
 * Fills a GridView from a list of category groups, one group per menu entry, and shows only the
 * group at selectItem. getCount and getView both read that same group, so the caller sets the
 * index with setSelectItem and then has the grid redraw. For each item, getView builds a row with
 * its title, image and click handler, and sets the grid to three columns. An empty group instead
 * gets one column and a single "no data" row. Taps go to the OnContentItemClick listener.
 */
package rensato.com.runtai.view.sort.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.view.customview.RadiuImageView;
import rensato.com.runtai.view.sort.bean.CategoryBean;

public class ContentItemAdapter extends BaseAdapter {
    /**
     * Holds the group getView last picked. The click handler reads this field at tap time, so a
     * tap looks up its position in whatever group was bound last.
     */
    private List<CategoryBean> dataList;
    /**
     * Holds one inner list per menu entry, indexed by selectItem. It is the caller's list, kept by
     * reference.
     */
    private List<List<CategoryBean>> categoryBeanList;
    private Context context;
    /**
     * Shared by all getView calls and reset at the start of each one.
     */
    private ViewHold viewHold;
    /**
     * Starts at 0, so the first group shows until setSelectItem changes it.
     */
    private int selectItem = 0;
    /**
     * Kept so getView can switch its column count between the item layout and the placeholder.
     */
    private GridView gridView;
    public ContentItemAdapter(Context context, List<List<CategoryBean>> list, GridView gridView) {
        this.context = context;
        this.categoryBeanList = list;
        this.gridView = gridView;
    }
    @Override
    public int getCount() {
        // Counts the selected menu's group, which getView shows; reports 1 when there is no data
        // yet, so the grid always gets one cell, which getView turns into the "no data" placeholder.
        List<CategoryBean> selected = categoryBeanList!=null&&categoryBeanList.size()>selectItem?categoryBeanList.get(selectItem):null;
        return selected!=null&&selected.size()!=0?selected.size():1;
    }
    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
    @Override
    public Object getItem(int position) {
        return dataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no group list, the view passed in is returned as it came.
        if (categoryBeanList!=null){
            viewHold=null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_sort_content, null);
                viewHold = new ViewHold();
                //字体
                viewHold.tv_name = (TextView) convertView.findViewById(R.id.item_home_name);
                //图片
                viewHold.iv_icon = (RadiuImageView) convertView.findViewById(R.id.item_riv);
                viewHold.ll_item_content_sort = (LinearLayout) convertView.findViewById(R.id.ll_item_content_sort);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            Log.e("categoryBeanList","categoryBeanList的size"+categoryBeanList.size());
            if (categoryBeanList!=null&&categoryBeanList.size()>0) {
                // dataList is picked here from the selected menu index, the group getCount counts.
                // selectItem must be a valid index into categoryBeanList or get() throws.
                dataList = categoryBeanList.get(getSelectItem());
                if (dataList!=null&&dataList.size()>0){
                    gridView.setNumColumns(3);
                    // A new row is inflated here even when a recycled one exists, so the holder
                    // built above is replaced for every filled item.
                    convertView = View.inflate(context, R.layout.item_sort_content, null);
                    viewHold = new ViewHold();
                    //字体
                    viewHold.tv_name = (TextView) convertView.findViewById(R.id.item_home_name);
                    //图片
                    viewHold.iv_icon = (RadiuImageView) convertView.findViewById(R.id.item_riv);
                    viewHold.ll_item_content_sort = (LinearLayout)convertView.findViewById(R.id.ll_item_content_sort);
                    convertView.setTag(viewHold);
                    // position indexes the selected group, and getCount reports that group's size.
                    // For example, a group of 5 gives positions 0 to 4.
                    viewHold.tv_name.setText(dataList.get(position).getTitle());
                    //加载网络图片
                    Glide.with(context).load(dataList.get(position).getImgUrl()).placeholder(R.drawable.zhanweitu).into(viewHold.iv_icon);
                    viewHold.ll_item_content_sort.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rechecked at tap time because dataList may have been replaced by a
                            // later bind.
                            if (onContentItemClick!=null&&dataList!=null&&dataList.size()>0){
                                onContentItemClick.onItemClick(v,position,dataList.get(position).getTitle(),dataList.get(position).getId());
                            }
                        }
                    });
                }else {
                    // One column lets the single placeholder row that getCount reports span the
                    // whole grid.
                    gridView.setNumColumns(1);
                    convertView = View.inflate(context, R.layout.item_sort_content_no_data, null);
                    convertView.setTag(viewHold);
                }
            }
        }
        return convertView;
    }

    private static class ViewHold{
        private TextView tv_name;//字体
        private RadiuImageView iv_icon;//图片
        private LinearLayout ll_item_content_sort;
    }
    /**
     * Receives the tapped view, the position within the selected group, and that item's title and
     * id.
     */
    public interface OnContentItemClick{
        void onItemClick(View view, int position,String title,int id);
    }
    private OnContentItemClick onContentItemClick;
    /**
     * Passing null turns taps off, since the click handler checks for a listener first.
     */
    public void setOnContentItemClick(OnContentItemClick onItemClick){
        onContentItemClick = onItemClick;
    }




}
