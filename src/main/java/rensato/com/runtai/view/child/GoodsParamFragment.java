/*
 * Shows a product's brand, name, category and store name, filled in when an EventBus message of
 * type 2 carries the product bean. initView finds the four text views and then registers with
 * EventBus, so messages are handled only after the views exist; onDestroy unregisters. lazyLoad
 * and initData do nothing, so the fields stay empty until such a message arrives.
 */
package rensato.com.runtai.view.child;

import android.util.Log;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.child.bean.GoodsDetailDataBean;

public class GoodsParamFragment extends BaseFragment {

    private TextView tv_goods_param_brandName;
    private TextView tv_goods_param_name;
    private TextView tv_goods_param_productCategoryName;
    /**
     * Holds the last product received; each type-2 message overwrites it.
     */
    private GoodsDetailDataBean.DataBean.PmsProductBean pmsProductBean;
    private TextView tv_goods_param_storeName;

    @Override
    protected void initView() {
        // The views are found through the host activity rather than the fragment's own view, so
        // they resolve only if these ids are in the activity's current view tree; otherwise the
        // fields stay null.
        tv_goods_param_brandName =getActivity().findViewById(R.id.tv_goods_param_brandName);
        tv_goods_param_name =getActivity().findViewById(R.id.tv_goods_param_name);
        tv_goods_param_productCategoryName =getActivity().findViewById(R.id.tv_goods_param_productCategoryName);
        tv_goods_param_storeName =getActivity().findViewById(R.id.tv_goods_param_storeName);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_goods_param;
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage msg){
        Log.e("Shark:", "onReceiveMsg: "+ msg.toString());
        // Messages of any other type are ignored; a type-2 payload is cast directly, so any other
        // object type would throw ClassCastException.
        if(msg.getType()==2){
            pmsProductBean =(GoodsDetailDataBean.DataBean.PmsProductBean)msg.getMessage();

            tv_goods_param_brandName.setText(pmsProductBean.getBrandName());
            tv_goods_param_name.setText(pmsProductBean.getName());
            tv_goods_param_productCategoryName.setText(pmsProductBean.getProductCategoryName());

            tv_goods_param_storeName.setText(pmsProductBean.getStoreName());

        }
    }
    @Override
    protected void initData() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
     }
}
