/*
 * Feeds a ListView with logistics tracking entries, one row per LogisticsInfoBean, drawn as a
 * vertical timeline of dots joined by lines. getView inflates item_express_data only when no
 * recycled row is offered, caches the row's child views in a ViewHolder stored as the view's tag,
 * and then restyles the row by its position. Row 0 gets orange text, a larger checked dot and no
 * line above it, while later rows get grey text and a small grey dot. The last row hides the lines
 * below its dot so the timeline ends there, and a null list yields no rows.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.graphics.Color;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.DensityUtil;
import rensato.com.runtai.view.mine.child.bean.LogisticsInfoBean;

public class ExpressListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
     */
    private List<LogisticsInfoBean> logisticsInfoBeanList;
    private LayoutInflater layoutInflater;
    private Context context;

    public ExpressListAdapter(Context context, List<LogisticsInfoBean> logisticsInfoBeanList) {
        this.logisticsInfoBeanList = logisticsInfoBeanList;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows and getView is not reached
        // with it.
        return logisticsInfoBeanList == null ? 0 : logisticsInfoBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return logisticsInfoBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so an id follows the slot rather than the entry when
        // the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        // A null view means no recycled row is on offer; otherwise the holder cached in the tag is
        // reused and the findViewById lookups are skipped.
        if (view == null){
            mViewHolder = new ViewHolder();
            // With a null parent, the root's layout_* attributes in the item layout are not
            // resolved against the ListView.
            view = layoutInflater.inflate(R.layout.item_express_data, null);
            mViewHolder.viewTopLine = view.findViewById(R.id.view_top_line);
            mViewHolder.ivExpresSpot = view.findViewById(R.id.iv_expres_spot);
            mViewHolder.tvExpressText = (TextView) view.findViewById(R.id.tv_express_text);
            mViewHolder.tvExpressTime = (TextView) view.findViewById(R.id.tv_express_time);
            mViewHolder.bottom_line_express = view.findViewById(R.id.bottom_line_express);
            mViewHolder.view_content_line = view.findViewById(R.id.view_content_line);
            view.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHolder)view.getTag();
        }
        // Rows are recycled, so both branches below set every styled property: line colour, dot
        // background and size, text colours and line visibility. Without that, a row that last
        // showed position 0 would keep its orange 18dp look further down.
        if (logisticsInfoBeanList != null && logisticsInfoBeanList.size() > 0) {
            LogisticsInfoBean bean = logisticsInfoBeanList.get(i);
            mViewHolder.tvExpressText.setText(bean.getAcceptStation());
            mViewHolder.tvExpressTime.setText(bean.getAcceptTime());
            if (i == 0) {
                // A transparent colour hides the line above the first dot.
                mViewHolder.viewTopLine.setBackgroundColor(Color.TRANSPARENT);
                mViewHolder.ivExpresSpot.setBackgroundResource(R.mipmap.checkbox_checked);
                // The dot's existing params are copied so its margins are kept while the size is
                // overridden. It is set to 18dp square only for row 0; the other branch restores
                // the layout's 10dp.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(mViewHolder.ivExpresSpot.getLayoutParams());
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
                linearLayoutParams.height = DensityUtil.dpToPx(context, 18);
                linearLayoutParams.width = DensityUtil.dpToPx(context, 18);
                mViewHolder.ivExpresSpot.setLayoutParams(linearLayoutParams);
                mViewHolder.tvExpressText.setTextColor(context.getResources().getColor(R.color.orange));
                mViewHolder.tvExpressTime.setTextColor(context.getResources().getColor(R.color.orange));
                // Like the other rows, row 0 hides both lines only when it is also the last row.
                int lines = i == logisticsInfoBeanList.size() - 1 ? View.GONE : View.VISIBLE;
                mViewHolder.bottom_line_express.setVisibility(lines);
                mViewHolder.view_content_line.setVisibility(lines);
            } else {
                // An opaque top line joins this dot to the dot of the row above.
                mViewHolder.viewTopLine.setBackgroundColor(context.getResources().getColor(R.color.lightgrey));
                mViewHolder.ivExpresSpot.setBackgroundResource(R.drawable.shape_gray_circle);
                // The existing params object is edited in place, so its type and margins stay as
                // the layout set them.
                ViewGroup.LayoutParams spotParams = mViewHolder.ivExpresSpot.getLayoutParams();
                spotParams.width = spotParams.height = DensityUtil.dpToPx(context, 10);
                mViewHolder.ivExpresSpot.setLayoutParams(spotParams);
                mViewHolder.tvExpressText.setTextColor(context.getResources().getColor(R.color.grey));
                mViewHolder.tvExpressTime.setTextColor(context.getResources().getColor(R.color.lightgrey));
                // Example with three entries: row 2 is last, so both lines below its dot are gone,
                // while row 1 keeps them visible to reach row 2.
                if (i==logisticsInfoBeanList.size() - 1) {
                    mViewHolder.bottom_line_express.setVisibility(View.GONE);
                    mViewHolder.view_content_line.setVisibility(View.GONE);
                }else {
                    mViewHolder.bottom_line_express.setVisibility(View.VISIBLE);
                    mViewHolder.view_content_line.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    public class ViewHolder {
        public View viewTopLine;
        private ImageView ivExpresSpot;
        private TextView tvExpressText;
        private TextView tvExpressTime;
        private View bottom_line_express;
        private TextView tv_item_express_no_data;
        private View view_content_line;
    }
}
