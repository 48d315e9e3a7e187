/*
 * Turns a list of invoice title beans into card rows showing an enterprise or individual label,
 * the title name and, for enterprise titles only, a credit code. Each card and its edit and delete
 * areas forward clicks, with the row position, to up to three optional listeners that the screen
 * sets. During binding, each row's card margins are reset and then widened at the list's ends
 * through margin().
 */
package rensato.com.runtai.view.mine.child.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.DensityUtil;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataDataBean;

public class InvoiceManagerListAdapter extends RecyclerView.Adapter<InvoiceManagerListAdapter.InnerViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own list, not a copy, so later
     * changes show once the caller notifies the adapter; a null list makes getItemCount throw.
     */
    private List<InvoiceDataDataBean> invoiceListBeanList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnEditItemClickListener onEditItemClickListener;
    private OnDeleteItemClickListener onDeleteItemClickListener;

    public InvoiceManagerListAdapter(Context mContext, List<InvoiceDataDataBean> invoiceListBeanList) {
        this.mContext = mContext;
        this.invoiceListBeanList = invoiceListBeanList;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent lets the row's XML layout params be built for the RecyclerView, and
        // false leaves attaching the row to the RecyclerView itself.
        InnerViewHolder holder = new InnerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recyclerview_receive_invoice_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, final int position) {
        // Only type 1 reads as enterprise (企业); every other value, 0 included, reads as individual
        // (个人). The same test below decides whether the credit code shows.
        holder.tv_invoice_list_type.setText(invoiceListBeanList.get(position).getType() == 1 ? "企业" : "个人");
        holder.tv_invoice_list_company_name.setText(invoiceListBeanList.get(position).getTitleName());
        if (invoiceListBeanList.get(position).getType() == 1) {
            holder.tv_invoice_list_code.setVisibility(View.VISIBLE);
            holder.tv_invoice_list_code.setText(invoiceListBeanList.get(position).getCreditCode());
        } else {
            // Hiding must be explicit because a recycled holder may still show an enterprise row's
            // code; GONE also frees the space.
            holder.tv_invoice_list_code.setVisibility(View.GONE);
        }
        // New listeners replace the old ones on each bind and capture the index bound now; the
        // null check runs at click time, so a listener set after binding still receives clicks.
        holder.ll_invoice_list_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEditItemClickListener != null)
                    onEditItemClickListener.editClickListener(view, position);
            }
        });
        holder.ll_invoice_list_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDeleteItemClickListener != null)
                    onDeleteItemClickListener.deleteClickListener(view, position);
            }
        });
        // Each card first gets the layout's margins back (10dp sides, 5dp top and bottom), as a
        // recycled holder keeps those of its previous row; the first and last rows get 10dp outside.
        margin(holder.cv_invoice_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
        // Worked example with three items: row 0 ends with 10dp top and 5dp bottom, row 1 keeps
        // 5dp and 5dp, row 2 gets 5dp top and 10dp bottom, so neighbouring cards sit 5+5=10dp
        // apart.
        if (position == 0) {
            margin(holder.cv_invoice_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
        }
        // With a single item both checks match and this later call keeps the first row's 10dp top.
        if (position == invoiceListBeanList.size() - 1) {
            margin(holder.cv_invoice_list, DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, position == 0 ? 10 : 5), DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 10));
        }
        holder.cv_invoice_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClickListener(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return invoiceListBeanList.size();
    }

    /**
     * item点击事件
     */
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * A later call replaces the earlier listener, and passing null stops item clicks from being
     * forwarded.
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
        // Only views whose layout params carry margins are changed; any other view is left alone
        // silently. setMargins edits the params in place, and requestLayout makes the next layout
        // pass use them.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * ViewHolder
     */
    class InnerViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_invoice_list_type;
        private TextView tv_invoice_list_company_name;
        private TextView tv_invoice_list_code;
        private CardView cv_invoice_list;
        private LinearLayout ll_invoice_list_edit;
        private LinearLayout ll_invoice_list_delete;

        /**
         * Each child view is looked up once per holder, so binding only reuses these references.
         */
        public InnerViewHolder(View view) {
            super(view);
            tv_invoice_list_type = (TextView) view.findViewById(R.id.tv_invoice_list_type);
            tv_invoice_list_company_name = (TextView) view.findViewById(R.id.tv_invoice_list_company_name);
            tv_invoice_list_code = (TextView) view.findViewById(R.id.tv_invoice_list_code);
            cv_invoice_list = (CardView) view.findViewById(R.id.cv_invoice_list);
            ll_invoice_list_edit = (LinearLayout) view.findViewById(R.id.ll_invoice_list_edit);
            ll_invoice_list_delete = (LinearLayout) view.findViewById(R.id.ll_invoice_list_delete);
        }
    }
}
