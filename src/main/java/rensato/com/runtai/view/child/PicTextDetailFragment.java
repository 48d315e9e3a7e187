package rensato.com.runtai.view.child;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.child.adapter.PicTextDetailAdapter;
import rensato.com.runtai.view.child.bean.GoodsDetailDataBean;

/**
 * 商品详情的“图文详情”页：商品的详情图片，随 EventMessage type 2（商品）到达，和 GoodsParamFragment 同一条消息
 */
public class PicTextDetailFragment extends BaseFragment {

    private RecyclerView rv_pic_text_detail;
    private List<String> imageUrlList = new ArrayList<>();
    private PicTextDetailAdapter picTextDetailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so the fragment is subscribed before the activity posts the
        // product after layout.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_pic_text_detail;
    }

    @Override
    protected void initView() {
        // Looked up through the activity, so this id must be unique in the detail layout.
        rv_pic_text_detail = mActivity.findViewById(R.id.rv_pic_text_detail);
        rv_pic_text_detail.setLayoutManager(new LinearLayoutManager(mActivity));
        // 外层是ScrollView，列表自身不滚动
        rv_pic_text_detail.setNestedScrollingEnabled(false);
        picTextDetailAdapter = new PicTextDetailAdapter(mActivity, imageUrlList);
        rv_pic_text_detail.setAdapter(picTextDetailAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage msg) {
        if (msg.getType() == 2) {
            // Any type 2 message must carry a PmsProductBean, or this cast throws.
            GoodsDetailDataBean.DataBean.PmsProductBean pmsProductBean = (GoodsDetailDataBean.DataBean.PmsProductBean) msg.getMessage();
            imageUrlList.clear();
            // Null detail pictures leave the list empty.
            if (pmsProductBean.getDetailPics() != null) {
                imageUrlList.addAll(pmsProductBean.getDetailPics());
            }
            // The message can arrive before initView. The list is still filled, and it is the same
            // list handed to the adapter when the adapter is created.
            if (picTextDetailAdapter != null) {
                picTextDetailAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
