/*
 * Binds a list of GoodsBean cart entries to RecyclerView rows, each showing name, two-decimal
 * price, picture, spec name and value, a selection checkbox, a delete icon and a quantity stepper
 * limited to 1 through the item's stock. Clicks on the checkbox and delete icon and quantity
 * changes are passed to listeners that the host sets through the three setters, with the row
 * position; a missing listener means the event is dropped. Tapping the row body opens
 * GoodsDetailActivity with the product id. When the soft keyboard hides, the typed quantity is
 * clamped and rewritten before focus is cleared.
 */
package rensato.com.runtai.view.cart.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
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
import java.text.NumberFormat;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.child.GoodsDetailActivity;
import rensato.com.runtai.view.customview.EditTextWithBt;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.InnerViewHolder>{
    /**
     * Held by reference, so getItemCount and every bind read the list's current contents.
     */
    private List<GoodsBean> goodsBeanList;
    private Context mContext;
    private OnDeleteClick onDeleteClick;
    private OnItemSelected onItemSelected;
    private OnEditChanged onEditChanged;
    /**
     * The same object as mContext; kept with its FragmentActivity type for the keyboard helper,
     * toasts and starting the detail screen.
     */
    private FragmentActivity activity;
    public GoodsListAdapter(FragmentActivity activity, List<GoodsBean> goodsBeanList){
        this.goodsBeanList=goodsBeanList;
        this.activity=activity;
        this.mContext=activity;
    }
    @Override
    public GoodsListAdapter.InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every position inflates the same row layout.
        return new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_cart_shoplist,parent,false));

    }

    @Override
    public long getItemId(int pos) {
        // Uses the adapter position as the id.
        return pos;
    }
    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView only reuses a holder for the
        // position it was created for, so a holder's views and the listeners captured in
        // onBindViewHolder stay tied to one row.
        return position;
    }
    @Override
    public void onBindViewHolder(final GoodsListAdapter.InnerViewHolder myViewHolder, final int position) {
        myViewHolder.tv_cart_item_good_name.setText(goodsBeanList.get(position).getGoodsName());
        // Two decimals with zero padding, e.g. a price of 12.5 shows as "12.50".
        NumberFormat numberFormat=new DecimalFormat("0.00");
        myViewHolder.tv_cart_item_good_price.setText(numberFormat.format(goodsBeanList.get(position).getGoodsPrice())+"");
        Glide.with(mContext)
                .load(goodsBeanList.get(position).getGoodsPic())
                .placeholder(R.drawable.zhanweitu)
                .into(myViewHolder.iv_cart_item_pic);
        myViewHolder.etwb_cart_item.setEditText(goodsBeanList.get(position).getGoodCount()+"");
        myViewHolder.tv_cart_item_specName.setText(goodsBeanList.get(position).getSpecName());
        myViewHolder.tv_cart_item_specValue.setText(goodsBeanList.get(position).getSpecValue());
        // The stepper's bounds are 1 and the item's stock; the button backgrounds below mirror
        // those bounds.
        myViewHolder.etwb_cart_item.setMaxValue(goodsBeanList.get(position).getStock());
        myViewHolder.etwb_cart_item.setMinValue(1);
        myViewHolder.etwb_cart_item.setOnChangeLisener(new EditTextWithBt.OnChangeLisener() {
            @Override
            public void onChange(String text, View view) {
                if (onEditChanged!=null){
                    // Forwards the stepper's text unchanged; the listener must parse or validate
                    // it itself.
                    onEditChanged.onChanged(text,position,view);
                }
            }
        });
        // The count just written is read back to pick the minus button's drawable: at 1 or below
        // it gets cut_enabled.
        if (Integer.parseInt(myViewHolder.etwb_cart_item.getEditText())<=1){
            myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut_enabled);
        }else {
            myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut);
        }
        // For stock 5 and a count of 5, the plus button gets add_enabled; below stock it gets add.
        if (Integer.parseInt(myViewHolder.etwb_cart_item.getEditText())>=goodsBeanList.get(position).getStock()){
            myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add_enabled);
        }else {
            myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add);
        }

        // Selection state is read from the bean, so the host must update isSelected and rebind for
        // the checkbox image to change.
        if (goodsBeanList.get(position).isSelected()){
            myViewHolder.iv_item_select.setBackground(null);
            myViewHolder.iv_item_select.setBackgroundResource(R.mipmap.checkbox_checked);
        }else {
            myViewHolder.iv_item_select.setBackground(null);
            myViewHolder.iv_item_select.setBackgroundResource(R.mipmap.checkbox_unchecked);
        }
        myViewHolder.iv_item_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelected!=null){
                    // Passes the tapped view so the listener can change the checkbox image
                    // directly.
                    onItemSelected.onSelect(position,v);
                }
            }
        });

        // Registered on every bind with the activity, so the quantity is checked when the keyboard
        // closes rather than on each keystroke.
        SoftKeyBoardHelper.setListener(activity, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener(){
            @Override
            public void keyBoardShow() {
            }
            @Override
            public void keyBoardHide() {
                // An empty field or "0" becomes "1", with minus at its lower-limit drawable and
                // plus in its normal drawable.
                if (TextUtils.isEmpty(myViewHolder.etwb_cart_item.getEditText())||TextUtils.equals(myViewHolder.etwb_cart_item.getEditText(),"0")){
                    myViewHolder.etwb_cart_item.setEditText("1");
                    myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut_enabled);
                    myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add);
                    myViewHolder.etwb_cart_item.getEditTextLayout().clearFocus();
                }else if (isInt(myViewHolder.etwb_cart_item.getEditText())){
                    // For stock 10, typed "15" is replaced by "10" and plus gets its upper-limit
                    // drawable.
                    if (Integer.parseInt(myViewHolder.etwb_cart_item.getEditText())>=goodsBeanList.get(position).getStock()){
                        myViewHolder.etwb_cart_item.setEditText(String.valueOf(goodsBeanList.get(position).getStock()));
                        myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add_enabled);
                        myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut);
                    }else if (Integer.parseInt(myViewHolder.etwb_cart_item.getEditText())<=1){
                        myViewHolder.etwb_cart_item.setEditText("1");
                        myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add);
                        myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut_enabled);
                    }else {
                        // Reparsing drops leading zeros, so "03" is written back as "3".
                        myViewHolder.etwb_cart_item.setEditText(Integer.parseInt(myViewHolder.etwb_cart_item.getEditText())+"");
                        myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add);
                        myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut);
                    }
                    myViewHolder.etwb_cart_item.getEditTextLayout().clearFocus();
                }else{
                    // Text that fails isInt, such as a number too large for an int, is replaced by
                    // the full stock and a toast shows the stock maximum.
                    myViewHolder.etwb_cart_item.setEditText(String.valueOf(goodsBeanList.get(position).getStock()));
                    myViewHolder.etwb_cart_item.setBtRightBackground(R.drawable.add_enabled);
                    myViewHolder.etwb_cart_item.setBtLeftBackground(R.drawable.cut);
                    ToastUtil.showToast("该商品库存最大为："+goodsBeanList.get(position).getStock(),activity);
                    myViewHolder.etwb_cart_item.getEditTextLayout().clearFocus();
                }
            }
        });

        myViewHolder.iv_cart_item_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClick!=null){
                    // Only the position is passed; removing the entry from the list and notifying
                    // the adapter is left to the listener.
                    onDeleteClick.onClick(position);
                }
            }
        });
        myViewHolder.ll_cart_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,GoodsDetailActivity.class);
                // The detail screen receives the product id under the key "goods_id".
                intent.putExtra("goods_id",goodsBeanList.get(position).getProductId());
                activity.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return goodsBeanList.size();
    }
    /*
    删除的接口回调
     */
    public interface OnDeleteClick{
        void onClick(int position);
    }
    /*
    单品选择CheckBox的接口回调
  */
    public interface OnItemSelected{
        void onSelect(int position,View view);
    }

    /*
    数量修改的接口回调
     */
    public interface OnEditChanged{
        void onChanged(String text,int position,View view);
    }

    public void setOnDeleteClick(OnDeleteClick onDeleteClick) {
        this.onDeleteClick = onDeleteClick;
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public void setOnEditChanged(OnEditChanged onEditChanged) {
        this.onEditChanged = onEditChanged;
    }

    /**
     * Looks up each row view once per holder so binding does not search the layout again.
     */
    class InnerViewHolder extends RecyclerView.ViewHolder{
       TextView tv_cart_item_good_name;
        TextView tv_cart_item_good_price;
        ImageView iv_cart_item_pic;
        ImageView iv_cart_item_delete;
        EditTextWithBt etwb_cart_item;
        ImageView iv_item_select;
        TextView tv_cart_item_specName;
        TextView tv_cart_item_specValue;
        LinearLayout ll_cart_item;
        public InnerViewHolder(View view) {
            super(view);
            tv_cart_item_good_name = (TextView) view.findViewById(R.id.tv_cart_item_good_name);
            tv_cart_item_good_price = (TextView) view.findViewById(R.id.tv_cart_item_good_price);
            iv_cart_item_pic = (ImageView) view.findViewById(R.id.iv_cart_item_pic);
            etwb_cart_item = (EditTextWithBt) view.findViewById(R.id.etwb_cart_item);
            iv_item_select=(ImageView)view.findViewById(R.id.iv_item_select);
            iv_cart_item_delete=(ImageView)view.findViewById(R.id.iv_cart_item_delete);
            tv_cart_item_specName=(TextView)view.findViewById(R.id.tv_cart_item_specName);
            tv_cart_item_specValue=(TextView)view.findViewById(R.id.tv_cart_item_specValue);
            ll_cart_item=(LinearLayout)view.findViewById(R.id.ll_cart_item);
        }
    }
    /**
     * Integer.valueOf throws NumberFormatException on null, non-numeric or out-of-range text,
     * which is caught and reported as false; a leading minus sign still counts as valid.
     */
    private static boolean isInt(String str){
        try {
            Integer.valueOf(str).intValue();
            return true;
        }
        catch(Exception ex){
            return false;
        }
    }
}
