/*
 * Lists menu titles, one row each. The row at selectItem gets orange text, a shown orange marker
 * and a white background; every other row gets black text, a hidden marker and a whitesmoke
 * background. The caller moves the highlight with setSelectItem and then has the list redraw.
 */
package rensato.com.runtai.view.sort.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import rensato.com.runtai.R;

public class MenuAdapter extends BaseAdapter {


    private Context context;
    private List<String> list;
    /**
     * Starts at 0, so the first title is highlighted before any selection is made.
     */
    private int selectItem = 0;
    public MenuAdapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
    }
    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
    @Override
    public int getCount() {
        // A null list gives an empty menu instead of an exception.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Rows are recycled by the list, and the holder stored in the tag saves repeating the view
        // lookups on each reuse.
        if (convertView==null){
            viewHolder=new ViewHolder();

            convertView= View.inflate(context, R.layout.item_menu_sort,null);

            viewHolder.tv_menu=(TextView)convertView.findViewById(R.id.tv_menu);
            viewHolder.rl_menu=(RelativeLayout)convertView.findViewById(R.id.rl_menu);
            viewHolder.ll_menu=(LinearLayout)convertView.findViewById(R.id.ll_menu);
            convertView.setTag(viewHolder);

        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // Both branches reset text colour, marker visibility and background, because a recycled
        // row still carries the look of the position it showed before.
        if (position ==selectItem){
            viewHolder.tv_menu.setTextColor(context.getResources().getColor(R.color.orange));
            viewHolder.rl_menu.setBackgroundResource(R.color.orange);
            viewHolder.rl_menu.setVisibility(View.VISIBLE);
            viewHolder.ll_menu.setBackgroundResource(R.color.white);
        }else {
            viewHolder.tv_menu.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.rl_menu.setVisibility(View.INVISIBLE);
            viewHolder.ll_menu.setBackgroundResource(R.color.whitesmoke);
        }
        viewHolder.tv_menu.setText(list.get(position));
        return convertView;
    }
    static class ViewHolder{
        private TextView tv_menu;
        private RelativeLayout rl_menu;
        private LinearLayout ll_menu;
    }
}
