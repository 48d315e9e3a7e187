/*
 * Builds a two-pane category screen: a ListView of top-level categories, a GridView of the chosen
 * category's subcategories, and a banner picture. initView must run before initData, because
 * initData uses the views that initView looks up. initData clears the lists, hands the same list
 * objects to both adapters and starts getData. getData posts a request, sorts the flat category
 * list into top-level entries and per-parent child lists, then refreshes both adapters on the UI
 * thread. A tap on the menu changes the selected section and the banner, and a tap on a
 * subcategory opens ProductListActivity.
 */
package rensato.com.runtai.view.sort;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.child.ProductListActivity;
import rensato.com.runtai.view.customview.RadiuImageView;
import rensato.com.runtai.view.sort.adapters.ContentItemAdapter;
import rensato.com.runtai.view.sort.adapters.MenuAdapter;
import rensato.com.runtai.view.sort.bean.CategoryBean;
import rensato.com.runtai.view.sort.bean.DataListBeanBean;

/**
 * SortFragment 分类
 */
public class SortFragment extends BaseFragment {
    private ListView lv_menu;
    private MenuAdapter menuAdapter;
    /**
     * menuList, picList and menuIdList run in parallel: index i of each describes the same
     * top-level category.
     */
    private List<String> menuList = new ArrayList<>();
    private List<String> picList = new ArrayList<>();
    private List<Integer> menuIdList = new ArrayList<>();
    private boolean isFirst = true;
    private GridView gridView;

    private ContentItemAdapter contentAdapter;
    /**
     * Entry i holds the subcategories whose parent id equals menuIdList entry i.
     */
    private List<List<CategoryBean>> homeList = new ArrayList<>();
    private CategoryBean categoryBean;
    private RadiuImageView rciv_sort_pic;
    /**
     * Maps a menu position to a content section index; getData fills it with 0, 1, 2, and so on.
     */
    private List<Integer> showTitle;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_sort;
    }

    /**
     * Left empty; loading starts from initData instead.
     */
    @Override
    protected void lazyLoad() {
    }

    @Override
    protected void initData() {
        // Clearing keeps the same list objects, so a repeated initData does not add a second copy
        // of the categories.
        if (menuIdList != null) {
            menuList.clear();
        } else {
            menuList = new ArrayList<>();
        }
        if (homeList != null) {
            homeList.clear();
        } else {
            homeList = new ArrayList<>();
        }
        if (picList != null) {
            picList.clear();
        } else {
            picList = new ArrayList<>();
        }

        // The adapters receive the lists that getData later fills, so notifyDataSetChanged is
        // enough to show new data.
        menuAdapter = new MenuAdapter(getContext(), menuList);
        lv_menu.setAdapter(menuAdapter);

        contentAdapter = new ContentItemAdapter(getContext(), homeList, gridView);
        gridView.setAdapter(contentAdapter);

        // The request is asynchronous; both adapters stay empty until the callback fills the
        // lists.
        getData();

        lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menuAdapter.setSelectItem(position);
                menuAdapter.notifyDataSetChanged();
                // Rows exist only after data arrives, so showTitle has an entry for every position
                // that can be tapped.
                contentAdapter.setSelectItem(showTitle.get(position));
                // TextUtils.isEmpty treats both null and "" as missing and falls back to the
                // placeholder picture.
                Glide.with(mActivity).load(TextUtils.isEmpty(picList.get(position)) ? R.drawable.no_picture : picList.get(position)).into(rciv_sort_pic);
                contentAdapter.notifyDataSetChanged();
                gridView.invalidate();
            }
        });

        contentAdapter.setOnContentItemClick(new ContentItemAdapter.OnContentItemClick() {
            @Override
            public void onItemClick(View view, int position, String positionTitle, int position_id) {
                // The extras pass type 2, the subcategory title as brand_name and its id as
                // type_id.
                Intent intent = new Intent(mActivity, ProductListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("brand_name", positionTitle);
                intent.putExtra("type_id", position_id);
                SortFragment.this.startActivity(intent);
            }
        });

    }

    private void getData() {
        // Only showTitle and menuIdList are reset here; the other lists depend on initData
        // clearing them first, or the categories would be appended twice.
        if (showTitle != null) {
            showTitle.clear();
        } else {
            showTitle = new ArrayList<>();
        }
        if (menuIdList != null) {
            menuIdList.clear();
        } else {
            menuIdList = new ArrayList<>();
        }

        OkHttp3Utils.getInstance(mActivity).doPost("https://shop.example/mall/productType/queryProductType", null, null, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, String body) {
                Log.e("devlog", "code2:" + code + ",msg:" + body);
                // Code 0 is the callback's result and 10000 is the success code in the body; any
                // other value is dropped without a message.
                if (code == 0) {
                    DataListBeanBean dataListBeanBean = JSONObject.parseObject(body, DataListBeanBean.class);
                    if (dataListBeanBean.getCode() == 10000) {
                        List<DataListBeanBean.DataBean> list = dataListBeanBean.getData();
                        if (list != null) {
                            isFirst = false;
                            // m counts top-level entries, so showTitle gets the values 0, 1, 2 in
                            // menu order.
                            int m = 0;
                            for (int i = 0; i < list.size(); i++) {
                                // A null parentId marks a top-level category.
                                if (list.get(i).getParentId() == null) {
                                    menuList.add(list.get(i).getName());
                                    menuIdList.add(list.get(i).getId());
                                    picList.add(list.get(i).getImgUrl());
                                    showTitle.add(m);
                                    m++;
                                }
                            }
                            // For each menu id, every entry is scanned; both ids are compared as
                            // ints with null mapped to -1, so menu id 5 collects every entry whose
                            // parentId is 5.
                            for (int i = 0; i < menuIdList.size(); i++) {
                                List<CategoryBean> dataList = new ArrayList<CategoryBean>();
                                for (int j = 0; j < list.size(); j++) {
                                    if (Integer.parseInt(menuIdList.get(i) == null ? "-1" : menuIdList.get(i).toString()) ==
                                            Integer.parseInt(list.get(j).getParentId() == null ? "-1" : list.get(j).getParentId().toString())) {
                                        CategoryBean categoryBean = new CategoryBean();
                                        categoryBean.setId(list.get(j).getId());
                                        categoryBean.setTitle(list.get(j).getName());
                                        categoryBean.setImgUrl(list.get(j).getImgUrl());
                                        dataList.add(categoryBean);
                                    }
                                }
                                // A list is added even when it is empty, so homeList stays
                                // index-aligned with the menu.
                                homeList.add(dataList);
                            }
                            // The lists are filled in this callback, but the adapters are notified
                            // only through runOnUiThread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The first category's picture becomes the starting banner, in
                                    // line with menu position 0.
                                    if (picList != null && picList.size() > 0) {
                                        Glide.with(mActivity).load(TextUtils.isEmpty(picList.get(0)) ? R.drawable.no_picture : picList.get(0)).into(rciv_sort_pic);
                                    }
                                    menuAdapter.notifyDataSetChanged();
                                    contentAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            isFirst = true;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e("devlog", "code1:" + code + ",msg:" + msg);
                // The callback's message is shown to the user as a toast.
                ToastUtil.showToast(msg, mActivity);
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }
        });
    }

    @Override
    protected void initView() {
        // The lookups search the host activity's view tree, so these ids must be unique within it.
        lv_menu = (ListView) mActivity.findViewById(R.id.lv_menu);
        gridView = (GridView) mActivity.findViewById(R.id.gridView);
        rciv_sort_pic = (RadiuImageView) mActivity.findViewById(R.id.rciv_sort_pic);
        // Shows the placeholder until the first category's picture is loaded.
        Glide.with(getContext()).load(R.drawable.no_picture).into(rciv_sort_pic);
    }
}
