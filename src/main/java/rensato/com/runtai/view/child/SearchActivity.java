/*
 * Runs the search entry screen: it loads up to five past queries saved under the key "History" in
 * a preferences store named "SearchHistory" and lists them, and it turns an Enter press into a new
 * history entry and a jump to SearchGoodsListActivity with the query as the "name" extra. The
 * listeners in setListener read et_search, list and the other views, so they assume initView has
 * already bound those views and created the list. History entries are kept oldest first and are
 * saved as a whole list after every change.
 */
package rensato.com.runtai.view.child;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.DividerItemDecoration;
import rensato.com.runtai.utils.Finic;
import rensato.com.runtai.utils.SharedPreferencesUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.child.adapter.HistoryListAdapter;
import rensato.com.runtai.view.customview.CustomTitleView;

public class SearchActivity extends BaseActivity {


    private EditText et_search;
    private CustomTitleView titleview_search;
    private RecyclerView rv_search;
    private HistoryListAdapter adapter;
    /**
     * Search history, oldest at index 0; the Enter handler keeps it at no more than five entries.
     */
    private List<String> list;
    /**
     * Built when the field is initialised; every read and write of the history goes through this
     * store, under the key "History".
     */
    private SharedPreferencesUtils utils = new SharedPreferencesUtils(this, "SearchHistory");
    private RelativeLayout rl_search_clear;
    private TextView tv_search_cancel;


    @Override
    protected int initLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

        titleview_search.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                finish();
            }
        });

        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {
            }

            // Once the keyboard hides, the search box gives up focus, so the cursor does not stay
            // in the field.
            @Override
            public void keyBoardHide() {
                //失去焦点
                et_search.clearFocus();
            }

        });

        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the ACTION_DOWN half of an Enter press counts, so one keystroke adds one
                // history entry, not two.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String s = et_search.getText().toString();
                    if (!TextUtils.isEmpty(s)) {
                        // At five entries the oldest is dropped first: [a,b,c,d,e] plus f gives
                        // [b,c,d,e,f]. Duplicates are not checked, so searching the same text
                        // twice stores it twice.
                        if (list.size() == 5) {
                            list.remove(0);
                        }
                        list.add(s);
                        // The whole list is written back on each search, so the saved history
                        // always matches the list held in memory.
                        utils.setObject("History", list);

                        Finic.over();
                        Intent intent = new Intent(SearchActivity.this, SearchGoodsListActivity.class);
                        intent.putExtra("name", s);
                        startActivity(intent);
                        // Closing this screen means Back from the results does not return here.
                        finish();
                    } else {
                        ToastUtil.showToast("请输入搜索内容", SearchActivity.this);
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets it.
                return false;
            }
        });

        rl_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied and the empty list is saved. Only when history was shown,
                // meaning an adapter exists, is the view refreshed and the clear row hidden.
                list.clear();
                utils.setObject("History", list);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    rl_search_clear.setVisibility(View.GONE);
                }
            }
        });

        tv_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initView() {

        list = new ArrayList<>();
        et_search = (EditText) findViewById(R.id.et_search);
        titleview_search = (CustomTitleView) findViewById(R.id.titleview_search);
        rv_search = (RecyclerView) findViewById(R.id.rv_search);

        rl_search_clear = (RelativeLayout) findViewById(R.id.rl_search_clear);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);

        titleview_search.setNormalTitle(false, this, R.color.white);//设置返回箭头不显示
        titleview_search.setTitleText("搜索");

        //只是显示一下软键盘
        InputMethodManager inputMgr = (InputMethodManager) et_search.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInput(et_search, 0);


        getHistory();

    }

    /**
     * 获取搜索记录
     */
    private void getHistory() {

        List<String> strings = new ArrayList<>();
        strings.add("sss");
        utils.setObject("test", strings);
        // The stored list replaces the fresh empty list only when one exists; with nothing stored,
        // list stays the empty ArrayList from initView.
        if (utils.getObject("History", List.class) != null) {
            list = utils.getObject("History", List.class);
        }

        // The list view, its divider and the clear row are set up only when there is at least one
        // entry. With no history the RecyclerView gets no adapter.
        if (list != null && list.size() > 0) {
            rl_search_clear.setVisibility(View.VISIBLE);
            adapter = new HistoryListAdapter(this, list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_search.setLayoutManager(layoutManager);

            rv_search.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.color.mybackgroundcolor, 1));

            rv_search.setAdapter(adapter);

            adapter.setOnItemClickLitener(new HistoryListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(SearchActivity.this, SearchGoodsListActivity.class);
                    // A tapped entry opens the results with that text. Unlike the Enter path, it
                    // does not reorder or save history, and it does not close this screen.
                    intent.putExtra("name", list.get(position));
                    startActivity(intent);
                }
            });

        }

    }


    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete presses that reach the activity are swallowed, and Back simply closes the screen.
        // Any other key returns false and is left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return false;
    }
}
