/*
 * An Android screen on which the user files an after-sales request, refund only or refund plus
 * return, for one order item. initData reads the item and the refundable total from the starting
 * intent and sets up the quantity stepper. The listeners then fill the type and reason labels,
 * keep the amount and quantity in range, and collect proof photos. Each photo comes from the
 * camera or the gallery, is halved in size, saved to MediaStore and resolved to a file path.
 * uploadPic then fetches a server token and uploads the file, adding the resulting URL to
 * picsList, which the adapter reads too. On submit the labels are checked, the URLs are joined and
 * returnGoods posts the form. initView must run before setListener, because it creates the popups
 * and the adapter that the listeners attach to.
 */
package rensato.com.runtai.view.mine.child;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rensato.com.runtai.R;
import rensato.com.runtai.application.APP;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.KeyboardsUtils;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseActivity;
import rensato.com.runtai.view.cart.bean.GoodsBean;
import rensato.com.runtai.view.child.SelectPicPopupWindow;
import rensato.com.runtai.view.customview.CustomTitleView;
import rensato.com.runtai.view.customview.EditTextWithBt;
import rensato.com.runtai.view.mine.child.adapter.AfterSalesDataBean;
import rensato.com.runtai.view.mine.child.adapter.SelectPicsListAdapter;
import rensato.com.runtai.view.mine.child.bean.QiNiuTokenDataBean;

/**
 * 退换
 */
public class AfterSalesActivity extends BaseActivity {
    /**
     * Request codes for runtime permission requests. They share no space with the activity-result
     * codes below, so the value 1 can appear in both sets.
     */
    private final int WRITE_SDCARD_PERMISSION_REQUEST_CODE = 1;
    private final int TAKE_PHOTO_PERMISSION_REQUEST_CODE = 0;
    private CustomTitleView titleview_after_sales;
    private RelativeLayout rl_after_sales_type;
    private RelativeLayout rl_after_sales_case;
    private RelativeLayout rl_after_sales_price;
    private RelativeLayout rl_after_sales_count;
    private RelativeLayout rl_after_sales_line;
    private TextView tv_after_sales_type;
    private TextView tv_after_sales_case;
    private TextView tv_after_sales_count;
    private EditText et_after_sales;
    private EditText et_after_sales_price_text;
    private EditTextWithBt etwb_after_sales;
    private LinearLayout ll_after_sales_add_pic;
    private RecyclerView rv_after_sales;
    private Button bt_after_sales_save;
    private SelectPicPopupWindow selectPicPopupWindow;
    private AfterSalesTypePopupWindow afterSalesTypePopupWindow;
    private AfterSalesCasePopupWindow afterSalesCasePopupWindow;
    private CustomLookPicDialog customLookPicDialog;

    /**
     * Activity-result request codes that onActivityResult switches on to tell a camera capture
     * from a gallery pick.
     */
    private final int REQUEST_CODE_FROM_PHOTO = 2;
    private final int REQUEST_CODE_FROM_CAMERA = 1;
    /**
     * checkPermission requests this whole array, both entries, whenever either one is not granted.
     */
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Suffix of the upload key. With currentTimeMillis 1234 the key becomes "1234pics.jpg".
     */
    private static final String IMAGE_FILE_NAME = "pics.jpg";
    /**
     * Set by openCamera before the capture starts and read back in onActivityResult, so it must
     * keep its value while the camera app runs.
     */
    private String mFilePath = "";
    private SelectPicsListAdapter selectPicsListAdapter;
    private GoodsBean goodBean;
    /**
     * Holds the file path last resolved by UriToFile; this is the path handed to uploadPic.
     */
    private String imgString = "";
    /**
     * Upper bound for the refund amount, taken from the intent and 0 when the extra is absent.
     */
    private double totalAmount;
    /**
     * Written on the upload callback, then read inside the runOnUiThread block that adds it to
     * picsList.
     */
    private String pic_url = "";
    /**
     * The same list instance is handed to the adapter, so every add or remove here must be
     * followed by notifyDataSetChanged.
     */
    private List<String> picsList = new ArrayList<>();
    /**
     * The type popup's default branch leaves this value unchanged, and submit checks the type
     * label text, not this field.
     */
    private int returnType = 0;// 0未选择 1只能退款，2支持退款退货

    @Override
    protected int initLayout() {
        return R.layout.activity_after_sales;
    }

    @Override
    protected void initView() {
        titleview_after_sales = findViewById(R.id.titleview_after_sales);
        rl_after_sales_type = findViewById(R.id.rl_after_sales_type);
        rl_after_sales_case = findViewById(R.id.rl_after_sales_case);
        rl_after_sales_price = findViewById(R.id.rl_after_sales_price);
        rl_after_sales_count = findViewById(R.id.rl_after_sales_count);
        rl_after_sales_line = findViewById(R.id.rl_after_sales_line);
        tv_after_sales_type = findViewById(R.id.tv_after_sales_type);
        tv_after_sales_case = findViewById(R.id.tv_after_sales_case);
        tv_after_sales_count = findViewById(R.id.tv_after_sales_count);
        et_after_sales_price_text = findViewById(R.id.et_after_sales_price_text);
        et_after_sales = findViewById(R.id.et_after_sales);
        etwb_after_sales = findViewById(R.id.etwb_after_sales);
        ll_after_sales_add_pic = findViewById(R.id.ll_after_sales_add_pic);
        rv_after_sales = findViewById(R.id.rv_after_sales);
        bt_after_sales_save = findViewById(R.id.bt_after_sales_save);
        titleview_after_sales.setNormalTitle(false, this, R.color.white);
        titleview_after_sales.setTitleText("退换/售后");
        //初始化弹窗
        afterSalesTypePopupWindow = new AfterSalesTypePopupWindow(this);
        afterSalesCasePopupWindow = new AfterSalesCasePopupWindow(this);
        selectPicPopupWindow = new SelectPicPopupWindow(this);
        //初始化图片列表
        initRecyclerView();
    }

    /**
     * Shows the uploaded pictures in a horizontal row; the adapter gets a reference to picsList,
     * not a copy.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_after_sales.setLayoutManager(layoutManager);
        selectPicsListAdapter = new SelectPicsListAdapter(this, picsList);
        rv_after_sales.setAdapter(selectPicsListAdapter);
    }

    @Override
    protected void initData() {

        // The lines below dereference goodBean with no check, so the starting intent must carry a
        // "goodBean" extra.
        if (getIntent() != null) {
            goodBean = (GoodsBean) getIntent().getSerializableExtra("goodBean");
            totalAmount = getIntent().getDoubleExtra("totalAmount", 0);
        }
        // The quantity starts at the item's full count. Because the text was just set to that
        // count, the check below is true, so the plus button starts disabled.
        etwb_after_sales.setMaxValue(goodBean.getGoodCount());
        etwb_after_sales.getEditTextLayout().setText(String.valueOf(goodBean.getGoodCount()));
        if (TextUtils.equals(etwb_after_sales.getEditText(), String.valueOf(goodBean.getGoodCount()))) {
            //+禁用状态图标
            etwb_after_sales.setBtRightBackground(R.drawable.add_enabled);
        } else {
            //+可用状态图标
            etwb_after_sales.setBtRightBackground(R.drawable.add);
        }
        // Minus is disabled only when the count is 1. For a count of 3, plus starts disabled and
        // minus enabled; for a count of 1, both start disabled.
        if (goodBean.getGoodCount() == 1)
            //-禁用状态图标
            etwb_after_sales.setBtLeftBackground(R.drawable.cut_enabled);
        else {
            //-可用状态图标
            etwb_after_sales.setBtLeftBackground(R.drawable.cut);
        }
    }

    @Override
    protected void setListener() {
        titleview_after_sales.setOnBackListener(new CustomTitleView.OnBackListener() {
            @Override
            public void backListener(View view) {
                AfterSalesActivity.this.finish();
            }
        });
        rl_after_sales_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afterSalesTypePopupWindow.showPopupWindow(v);
            }
        });
        // Maps popup position 0 to refund only (returnType 1) and position 1 to refund and return
        // (returnType 2); any other position only resets the label.
        afterSalesTypePopupWindow.setOnSelectItemListener(new AfterSalesTypePopupWindow.OnSelectItemListener() {
            @Override
            public void onSelectItem(int position) {
                switch (position) {
                    case 0:
                        tv_after_sales_type.setText("仅退款(不退货)");
                        returnType = 1;
                        break;
                    case 1:
                        tv_after_sales_type.setText("退款退货");
                        returnType = 2;
                        break;
                    default:
                        tv_after_sales_type.setText("请选择售后类型");
                        break;
                }
            }
        });
        rl_after_sales_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                afterSalesCasePopupWindow.showPopupWindow(view);
            }
        });
        // Only the label changes here; its text is sent later as the reason parameter.
        afterSalesCasePopupWindow.setOnSelectItemListener(new AfterSalesCasePopupWindow.OnSelectItemListener() {
            @Override
            public void onSelectItem(int position) {
                switch (position) {
                    case 0:
                        tv_after_sales_case.setText("不想要了");
                        break;
                    case 1:
                        tv_after_sales_case.setText("少件/发错货/未收到货");
                        break;
                    case 2:
                        tv_after_sales_case.setText("商品破损/包装问题");
                        break;
                    case 3:
                        tv_after_sales_case.setText("商品质量/故障");
                        break;
                    default:
                        tv_after_sales_case.setText("请选择申请原因");
                        break;
                }
            }
        });
        ll_after_sales_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicPopupWindow.showPopupWindow(v);
            }
        });
        selectPicPopupWindow.setOnSelectItemListener(new SelectPicPopupWindow.OnSelectItemListener() {
            @Override
            public void onSelectItem(int index) {
                // Index 0 is the camera and any other index is the gallery. From 6.0 each path asks
                // for permissions first; below 6.0 they are granted at install.
                if (index == 0) {
                    // 判断当前Android版本
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // checkPermission either opens the camera at once or only requests the
                        // missing permissions.
                        checkPermission();
                    } else {
                        openCamera();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // If storage permission is missing, this branch only requests it and does
                        // not open the picker.
                        if (ContextCompat.checkSelfPermission(AfterSalesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // 没有权限，申请权限
                            ActivityCompat.requestPermissions(AfterSalesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_SDCARD_PERMISSION_REQUEST_CODE);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_CODE_FROM_PHOTO);
                        }
                    } else {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FROM_PHOTO);
                    }
                }
            }
        });
        // Removes the picture, refreshes the row and shows the add button again once fewer than
        // three pictures remain.
        selectPicsListAdapter.setOnItemDeleteListener(new SelectPicsListAdapter.OnItemDeleteListener() {
            @Override
            public void onItemDeleteListener(View view, int position) {
                picsList.remove(position);
                selectPicsListAdapter.notifyDataSetChanged();
                // The three-picture limit is kept only by hiding the add-picture row; nothing else
                // blocks further adds.
                if (picsList.size() >= 3) {
                    ll_after_sales_add_pic.setVisibility(View.GONE);
                } else {
                    ll_after_sales_add_pic.setVisibility(View.VISIBLE);
                }
            }
        });
        selectPicsListAdapter.setOnItemClickListener(new SelectPicsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // Opens a preview dialog of the tapped picture's uploaded URL.
                bigImageLoader(picsList.get(position));
            }
        });
        bt_after_sales_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: type, then reason, then amount, and the first one to
                // fail shows its toast and stops. A label still showing its placeholder contains
                // the placeholder prefix, so it counts as unselected.
                if (tv_after_sales_type.getText().toString().contains("请选择") || (TextUtils.isEmpty(tv_after_sales_type.getText()))) {
                    ToastUtil.showToast("请选择售后类型!", AfterSalesActivity.this);
                } else if (tv_after_sales_case.getText().toString().contains("请选择") || (TextUtils.isEmpty(tv_after_sales_case.getText()))) {
                    ToastUtil.showToast("请选择申请原因!", AfterSalesActivity.this);
                } else if (TextUtils.isEmpty(et_after_sales_price_text.getText())) {
                    ToastUtil.showToast("请输入退款金额!", AfterSalesActivity.this);
                } else {
                    // Joins the URLs with commas: ["a","b"] gives "a,b", and an empty list gives
                    // "", which returnGoods then leaves out of the request.
                    StringBuilder pics = new StringBuilder();
                    if (picsList != null && picsList.size() > 0) {
                        for (int i = 0; i < picsList.size(); i++) {
                            if (i == 0) {
                                pics.append(picsList.get(i));
                            } else {
                                pics.append(",");
                                pics.append(picsList.get(i));
                            }
                        }
                    }
                    // The quantity comes from the stepper's text and the description from the
                    // free-text field; both ids come from goodBean.
                    returnGoods(String.valueOf(goodBean.getOrderId()), String.valueOf(goodBean.getId()), et_after_sales_price_text.getText().toString().trim(), etwb_after_sales.getEditText(), tv_after_sales_case.getText().toString().trim(), et_after_sales.getText().toString().trim(), pics.toString(), returnType);
                }
            }
        });
        et_after_sales_price_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                // Empty text and a lone "." are excluded here because Double.parseDouble would
                // throw on them.
                if (!TextUtils.isEmpty(et_after_sales_price_text.getText().toString()) && !TextUtils.equals(et_after_sales_price_text.getText(), ".")) {
                    //最大退款金额
                    if (Double.parseDouble(et_after_sales_price_text.getText().toString()) >= totalAmount) {
                        et_after_sales_price_text.setText(String.valueOf(totalAmount));
                        ToastUtil.showToast("最大退款金额为" + String.valueOf(totalAmount) + "元!", AfterSalesActivity.this);
                    } else if (Double.parseDouble(et_after_sales_price_text.getText().toString()) < 0.01) {
                        et_after_sales_price_text.setText("0.01");
                        ToastUtil.showToast("最小退款金额为0.01元!", AfterSalesActivity.this);
                    } else {
                        // Values inside the range are rewritten with two decimals: "5" becomes
                        // "5.00" and "12.3" becomes "12.30".
                        NumberFormat nf = new DecimalFormat("0.00");
                        et_after_sales_price_text.setText(nf.format(Double.parseDouble(et_after_sales_price_text.getText().toString())));
                    }
                } else {
                    // An empty field, or a lone decimal point, becomes "0.00" here. The keyboard-hide
                    // path leaves such a field as it is.
                    et_after_sales_price_text.setText("0.00");
                }
                et_after_sales_price_text.clearFocus();
                SoftKeyBoardHelper.closeKeybord(et_after_sales_price_text, ContextUtil.getContext());
                // Returning false leaves the editor action unconsumed, so the default handling
                // still runs.
                return false;
            }
        });
        etwb_after_sales.getEditTextLayout().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                // Keeps the quantity between 1 and the item count. With a count of 4, typing 9
                // becomes "4", and 0 or empty text becomes "1". The second check parses the text
                // again after the first check may have rewritten it.
                if (!TextUtils.isEmpty(etwb_after_sales.getEditText())) {
                    //最大退货数量
                    if (Integer.parseInt(etwb_after_sales.getEditText()) >= goodBean.getGoodCount()) {
                        etwb_after_sales.getEditTextLayout().setText(String.valueOf(goodBean.getGoodCount()));
                    }
                    if (Integer.parseInt(etwb_after_sales.getEditText()) == 0) {
                        etwb_after_sales.getEditTextLayout().setText("1");
                    }
                } else {
                    etwb_after_sales.getEditTextLayout().setText("1");
                }
                SoftKeyBoardHelper.closeKeybord(etwb_after_sales.getEditTextLayout(), ContextUtil.getContext());
                etwb_after_sales.getEditTextLayout().clearFocus();
                return false;
            }
        });
        // Runs on each stepper change and toggles the plus and minus icons by comparing the text
        // with the item count and with "1" as strings.
        etwb_after_sales.setOnChangeLisener(new EditTextWithBt.OnChangeLisener() {
            @Override
            public void onChange(String editTextValue, View view) {
                if (TextUtils.equals(editTextValue, String.valueOf(goodBean.getGoodCount()))) {
                    //+禁用状态图标
                    etwb_after_sales.setBtRightBackground(R.drawable.add_enabled);
                } else {
                    //+可用状态图标
                    etwb_after_sales.setBtRightBackground(R.drawable.add);
                }
                if (TextUtils.equals(editTextValue, "1")) {
                    //-禁用状态图标
                    etwb_after_sales.setBtLeftBackground(R.drawable.cut_enabled);
                } else {
                    //-可用状态图标
                    etwb_after_sales.setBtLeftBackground(R.drawable.cut);
                }
            }
        });
        // On keyboard hide, focus is cleared from all three inputs, and then the amount is kept in
        // range and reformatted.
        SoftKeyBoardHelper.setListener(this, new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardHide() {
                et_after_sales.clearFocus();
                et_after_sales_price_text.clearFocus();
                etwb_after_sales.getEditTextLayout().clearFocus();
                //退货金额变化
                if (!TextUtils.isEmpty(et_after_sales_price_text.getText().toString()) && !TextUtils.equals(et_after_sales_price_text.getText(), ".")) {
                    NumberFormat nf = new DecimalFormat("0.00");
                    // Uses a strict > and formatted output, so with a total of 50 an input of "50"
                    // becomes "50.00" with no toast, while "60" becomes "50.00" with a toast.
                    if (Double.parseDouble(et_after_sales_price_text.getText().toString()) > totalAmount) {
                        et_after_sales_price_text.setText(nf.format(totalAmount));
                        ToastUtil.showToast("最大退款金额为" + nf.format(totalAmount) + "元!", AfterSalesActivity.this);
                    } else if (Double.parseDouble(et_after_sales_price_text.getText().toString()) < 0.01) {
                        et_after_sales_price_text.setText("0.01");
                        ToastUtil.showToast("最小退款金额为0.01元!", AfterSalesActivity.this);
                    } else {
                        et_after_sales_price_text.setText(nf.format(Double.parseDouble(et_after_sales_price_text.getText().toString())));
                    }
                }
            }

            @Override
            public void keyBoardShow() {
            }
        });
    }

    /**
     * Builds the form for the refund request. The token comes from SPUtils under "user_token"
     * (default ""), description and proofPics are added only when non-empty, and type goes in as
     * an int.
     */
    private void returnGoods(String orderId, String orderItemId, String returnAmount, String productCount, String reason, String description, String proofPics, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", String.valueOf(SPUtils.get(APP.getInstance(), "user_token", "")));
        params.put("orderId", orderId);
        params.put("orderItemId", orderItemId);
        params.put("returnAmount", returnAmount);
        params.put("productCount", productCount);
        params.put("reason", reason);
        if (!TextUtils.isEmpty(description))
            params.put("description", description);
        if (!TextUtils.isEmpty(proofPics))
            params.put("proofPics", proofPics);
        params.put("type", type);
        OkHttp3Utils.getInstance(AfterSalesActivity.this).doPost("https://www.shop.example/mall/order/returnOrder", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, String ret) {
                Log.e("appdev", "code2:" + code + ",msg:" + ret);
                // Code 0 from OkHttp3Utils marks a completed request. The server's own result is
                // the code in the parsed body, and a null parse result leads to no action at all.
                if (code == 0) {
                    AfterSalesDataBean data = JSONObject.parseObject(ret, AfterSalesDataBean.class);
                    if (data != null) {
                        // A body code of 10000 closes this screen and opens OrderListActivity with
                        // flag 5. A body code of 20430 shows a fixed message, and any other code
                        // shows the server's message.
                        if (data.getCode() == 10000) {
                            AfterSalesActivity.this.finish();
                            Intent intent = new Intent(AfterSalesActivity.this, OrderListActivity.class);
                            intent.putExtra("flag", 5);
                            startActivity(intent);
                        } else if (data.getCode() == 20430) {
                            ToastUtil.showToast("无法退款!详情请咨询客服!", AfterSalesActivity.this);
                        } else {
                            ToastUtil.showToast(data.getMsg(), AfterSalesActivity.this);
                        }
                    }
                } else {
                    ToastUtil.showToast("网络请求失败!", AfterSalesActivity.this);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String ret) {
                // The failure text from OkHttp3Utils is logged and shown to the user as it is.
                Log.e("appdev", "code1:" + code + ",msg:" + ret);
                ToastUtil.showToast(ret, AfterSalesActivity.this);
            }
        });
    }

    /**
     * Each tap builds a new dialog; the field keeps only the last one.
     */
    private void bigImageLoader(String url) {
        customLookPicDialog = new CustomLookPicDialog(this, url);
        customLookPicDialog.show();
    }

    /**
     * Collects the permissions that are not yet granted. If none are missing, the camera opens at
     * once; otherwise the full permissions array is requested under
     * TAKE_PHOTO_PERMISSION_REQUEST_CODE.
     */
    private void checkPermission() {
        List<String> permissionList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        if (permissionList.size() <= 0) {
            openCamera();
            return;
        } else {
            ActivityCompat.requestPermissions(this, permissions, TAKE_PHOTO_PERMISSION_REQUEST_CODE);
            return;
        }
    }

    /**
     * The output path is the external storage root plus "/IMG", the default text of the current
     * Date and ".png". It is stored in mFilePath so onActivityResult can read the photo back.
     */
    private void openCamera() {
        //获取文件路径
        this.mFilePath = Environment.getExternalStorageDirectory().getPath();
        this.mFilePath = mFilePath + "/IMG" + Calendar.getInstance().getTime() + ".png";
        //启动照相程序
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePhotoBiggerThan7(new File(mFilePath).getAbsolutePath());
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below N, the camera is given a plain file URI for mFilePath.
            Uri originalUri = Uri.fromFile(new File(mFilePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, originalUri);
            startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
        }
    }

    /**
     * 拍照
     */
    private void takePhotoBiggerThan7(String path) {
        try {
            // Registers a MediaStore image row whose DATA column is the target path and passes
            // that row's content URI to the camera as its output, along with read and write
            // grants.
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.Images.Media.DATA, path);
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // When the insert returns null, the camera still starts, but without EXTRA_OUTPUT.
            if (uri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            }
            startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        Uri uri2 = null;
        switch (requestCode) {
            case REQUEST_CODE_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    try {

                        // A camera result is read from mFilePath rather than from the result
                        // intent, because the camera was told to write to that location.
                        FileInputStream fis = new FileInputStream(mFilePath);
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        fis.close();
                        bitmap = scaleBitmap(bitmap, 0.5f);
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null);
                        uri2 = Uri.parse(url);
                        imgString = UriToFile(uri2);
                        uploadPic(imgString);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            case REQUEST_CODE_FROM_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // A gallery pick returns the chosen image's content URI as the data of the
                        // result intent.
                        uri = data.getData();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        bitmap = scaleBitmap(bitmap, 0.5f);
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "IMG" + Calendar.getInstance().getTime(), null);
                        uri2 = Uri.parse(url);
                        imgString = UriToFile(uri2);
                        uploadPic(imgString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            default:
                break;

        }
    }

    /**
     * Uploading takes two steps: first ask the server for an upload token for the "runtai" bucket,
     * then upload the file directly with the upload library's UploadManager.
     */
    private void uploadPic(final String path) {
        Map<String, Object> params = new HashMap<>();
        params.put("bucket", "runtai");

        OkHttp3Utils.getInstance(AfterSalesActivity.this).doPost("https://www.shop.example/mall/qiniu/upload", null, params, new OkHttp3Utils.NetCallback() {
            @Override
            public void onSuccess(int code, String ret) {
                // 响应中含上传凭证，不写入日志
                Log.e("appdev", "code2:" + code);
                // Only a completed token request goes on to the upload; a null parse result stops
                // silently.
                if (code == 0) {
                    final QiNiuTokenDataBean qiNiuTokenDataBean = JSONObject.parseObject(ret, QiNiuTokenDataBean.class);
                    if (qiNiuTokenDataBean != null) {
                        // Both timeouts are 90 seconds, HTTPS is on and the zone is fixed to
                        // zone0.
                        Configuration config = new Configuration.Builder()
                                .connectTimeout(90) // 连接超时
                                .useHttps(true) // https 请求
                                .responseTimeout(90) // 数据接收超时
                                .zone(FixedZone.zone0)
                                .build();
                        // The millisecond prefix keeps keys apart between uploads, for example
                        // "1234pics.jpg".
                        String key = System.currentTimeMillis() + IMAGE_FILE_NAME;

                        UploadManager uploadManager = new UploadManager(config);
                        // The upload runs asynchronously, and the handler is called later with the
                        // key, the result info and the response body.
                        uploadManager.put(path, key, qiNiuTokenDataBean.getData().getToken(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                                if (info.isOK()) {
                                    Log.i("qiniu", "Upload Success");
                                    // Builds the public URL as bucketUrl + "/" + key, so bucketUrl
                                    // "B" with key "1234pics.jpg" gives "B/1234pics.jpg".
                                    pic_url = qiNiuTokenDataBean.getData().getBucketUrl() + "/" + key;
                                    // The list and adapter are changed on the UI thread because
                                    // RecyclerView adapters must be updated there.
                                    AfterSalesActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            picsList.add(pic_url);
                                            selectPicsListAdapter.notifyDataSetChanged();
                                            // At three pictures the add row is hidden, matching
                                            // the rule used in the delete listener.
                                            if (picsList.size() >= 3) {
                                                ll_after_sales_add_pic.setVisibility(View.GONE);
                                            } else {
                                                ll_after_sales_add_pic.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });

                                } else {
                                    Log.i("qiniu", "Upload Fail");
                                    // The toast appends the library's error text to the failure
                                    // message.
                                    ToastUtil.showToast("图片上传失败!" + info.error, AfterSalesActivity.this);
                                }
                                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                            }
                        }, null);
                    }
                } else {
                    ToastUtil.showToast("网络请求失败!", AfterSalesActivity.this);
                }
            }

            @Override
            public void loadImage(Bitmap bitmap) {

            }

            @Override
            public void onFailure(int code, String ret) {
                Log.e("appdev", "code1:" + code + ",msg:" + ret);
                ToastUtil.showToast(ret, AfterSalesActivity.this);
            }
        });


    }

    /**
     * 根据Uri获取图片的绝对路径
     */

    public String UriToFile(Uri uri_temp) {
        // Queries the MediaStore DATA column for the URI and returns the value from the first row,
        // which is the image's file path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor_temp = getContentResolver().query(uri_temp, filePathColumn, null, null, null);

        cursor_temp.moveToFirst();
        Log.i(TAG, "UriToFile: 22" + cursor_temp);
        int columnIndex_temp = cursor_temp.getColumnIndex(filePathColumn[0]);
        String filePath = cursor_temp.getString(columnIndex_temp);
        cursor_temp.close();
        return filePath;
    }

    /**
     * 按比例缩放图片
     */
    public Bitmap scaleBitmap(Bitmap orgBitmap, float ratio) {
        // A null bitmap passes straight through as null.
        if (null == orgBitmap) {
            return null;
        }

        int width = orgBitmap.getWidth();
        int height = orgBitmap.getHeight();

        Matrix matrix = new Matrix();
        // Scales both axes by ratio, so 0.5 turns 4000x3000 into 2000x1500. Filtering is off, so
        // pixels are sampled without smoothing.
        matrix.preScale(ratio, ratio);

        Bitmap newBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, false);
        return newBitmap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽删除键
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        //实现手动后退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        // Any other key returns false without calling super.
        return false;
    }

    @Override
    public void onConnected(NetType type) {

    }

    @Override
    public void onDisConnected() {

    }

    /**
     * 获得触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down, if KeyboardsUtils judges the touch to be outside the focused field,
        // the keyboard is hidden and the text fields lose focus. The event is still passed to
        // super so the tap reaches its view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            // 如果不是落在EditText区域，则需要关闭输入法
            if (KeyboardsUtils.isShouldHideKeyBord(v, event)) {
                KeyboardsUtils.hintKeyBoards(v);
                et_after_sales.clearFocus();
                etwb_after_sales.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
