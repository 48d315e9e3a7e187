/*
 * Shows a list of address beans as card rows with a name, phone, address and a default-address
 * checkbox icon. Clicks on the card, on its edit area and on its delete area are passed, with the
 * bound position, to three optional listeners set by the screen. While each row binds, margin() is
 * called to reset the card's margins and then widen them for the first and last rows.
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.DensityUtil;
import rensato.com.runtai.view.mine.child.bean.AddressListBean;

public class ReceiveAddressListAdapter extends RecyclerView.Adapter<ReceiveAddressListAdapter.InnerViewHolder> {
    private Context mContext;
    /**
     * The constructor swaps this empty list for the caller's own list without copying it; rows
     * pick up later changes once the caller notifies the adapter, and a null list makes
     * getItemCount throw.
     */
    private List<AddressListBean> addressListBeanList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnEditItemClickListener onEditItemClickListener;
    private OnDeleteItemClickListener onDeleteItemClickListener;

    public ReceiveAddressListAdapter(Context mContext, List<AddressListBean> addressListBeanList) {
        this.mContext = mContext;
        this.addressListBeanList = addressListBeanList;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the XML layout params suit the RecyclerView; false leaves
        // attaching to the RecyclerView.
        InnerViewHolder holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_receive_address_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        holder.tv_receive_address_user_name.setText(addressListBeanList.get(position).getUserName());
        holder.tv_receive_address_user_phone.setText(addressListBeanList.get(position).getPhoneNum());
        holder.tv_receive_address_address.setText(addressListBeanList.get(position).getUserAddress());
        // Only a status of 1 shows the checked icon; any other value shows unchecked. The icon is
        // set on every bind, so a recycled holder never keeps its last row's state.
        holder.iv_receive_default_status.setImageResource(addressListBeanList.get(position).getDefaultStatus() == 1 ? R.mipmap.checkbox_checked : R.mipmap.checkbox_unchecked);
        // Listeners are created anew on each bind and capture the position bound now. Because the
        // null check happens at click time, setters may be called before or after binding.
        holder.ll_receive_address_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditItemClickListener != null)
                    onEditItemClickListener.editClickListener(view, position);
            }
        });
        holder.ll_receive_address_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDeleteItemClickListener != null)
                    onDeleteItemClickListener.deleteClickListener(view, position);
            }
        });
        // The first and last cards get 10dp outer margins and 5dp toward their neighbours; middle
        // rows get the layout's own margins back (10dp sides, 5dp top and bottom).
        margin(holder.cv_receive_address, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
        // Worked example with two items: row 0 resets to 10/5/10/5 and then gets a 10dp top. Row 1
        // is the last row and gets 10/5/10/10, so the gap between the two cards is 5+5=10dp.
        if (position == 0) {
            margin(holder.cv_receive_address, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
        }
        // For a one-item list this call keeps the first row's 10dp top.
        if (position == addressListBeanList.size() - 1) {
            margin(holder.cv_receive_address, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, position == 0 ? 10 : 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10));
        }
        holder.cv_receive_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClickListener(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressListBeanList.size();
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Calling again replaces the earlier listener; null stops card clicks from being forwarded.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 编辑item点击事件
     */
    public interface OnEditItemClickListener {
        void editClickListener(View view, int position);
    }

    public void setOnEditItemClickListener(OnEditItemClickListener onEditItemClickListener) {
        this.onEditItemClickListener = onEditItemClickListener;
    }

    /**
     * 删除item点击事件
     */
    public interface OnDeleteItemClickListener {
        void deleteClickListener(View view, int position);
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
        this.onDeleteItemClickListener = onDeleteItemClickListener;
    }

    /**
     * Margin(外边距) 动态修改
     */
    public void margin(View view, int left, int top, int right, int bottom) {
        // Margins change only when the view's layout params support them; otherwise the call does
        // nothing. The params are edited in place, and requestLayout applies them on the next
        // layout pass.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * ViewHolder
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_receive_address_user_name;
        private TextView tv_receive_address_user_phone;
        private TextView tv_receive_address_address;
        private ImageView iv_receive_default_status;
        private LinearLayout ll_receive_address_edit;
        private LinearLayout ll_receive_address_delete;
        private CardView cv_receive_address;

        /**
         * Views are looked up once here, so binding just reuses them.
         */
        public InnerViewHolder(View view) {
            super(view);
            tv_receive_address_user_name = (TextView) view.findViewById(R.id.tv_receive_address_user_name);
            tv_receive_address_user_phone = (TextView) view.findViewById(R.id.tv_receive_address_user_phone);
            tv_receive_address_address = (TextView) view.findViewById(R.id.tv_receive_address_address);
            iv_receive_default_status = (ImageView) view.findViewById(R.id.iv_receive_default_status);
            ll_receive_address_edit = (LinearLayout) view.findViewById(R.id.ll_receive_address_edit);
            ll_receive_address_delete = (LinearLayout) view.findViewById(R.id.ll_receive_address_delete);
            cv_receive_address = (CardView) view.findViewById(R.id.cv_receive_address);
        }
    }
}
