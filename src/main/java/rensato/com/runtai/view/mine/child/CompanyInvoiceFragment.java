/*
 * Collects a company name and credit code for a company invoice title and either adds a new entry
 * on the server or updates an existing one. When the fragment gets an existing invoice bean, it
 * pre-fills both fields and the commit button sends an update carrying the bean's id; without a
 * bean it sends an add with type 1. The click handler checks the name, then that a code is
 * present, then the code's format through isCode, and shows a toast at the first failure. On
 * transport code 0 with body code 10000, the activity finishes and an EventBus message goes out:
 * 3001 after an update, 3000 after an add.
 */
package rensato.com.runtai.view.mine.child;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataBean;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataDataBean;

public class CompanyInvoiceFragment extends BaseFragment {
    private EditText et_company_invoice_name;
    private EditText et_company_invoice_code;
    private Button bt_company_invoice_commit;
    private InvoiceDataDataBean invoiceDataDataBean;

    /**
     * Sets no arguments, so initView finds no bean and the fragment works in add mode.
     */
    public CompanyInvoiceFragment() {
    }

    /**
     * A null bean means add mode; a non-null bean selects update() and pre-fills the fields in
     * initData. The bean travels in the arguments, so the system's re-created fragment has it too.
     */
    public CompanyInvoiceFragment(InvoiceDataDataBean invoiceDataDataBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("InvoiceDataDataBean", invoiceDataDataBean);
        setArguments(bundle);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_company_invoice;
    }

    @Override
    protected void initView() {
        // Fills the field that both the commit click and initData check; when there are no
        // arguments it stays null.
        if (getArguments() != null) {
            invoiceDataDataBean = (InvoiceDataDataBean) getArguments().getSerializable("InvoiceDataDataBean");
        }
        // Views are found through the hosting activity, not a fragment root, so they must already
        // be in the activity's hierarchy when this runs.
        et_company_invoice_name = getActivity().findViewById(R.id.et_company_invoice_name);
        et_company_invoice_code = getActivity().findViewById(R.id.et_company_invoice_code);
        bt_company_invoice_commit = getActivity().findViewById(R.id.bt_company_invoice_commit);
        setListener();
    }


    private void setListener() {
        SoftKeyBoardHelper.setListener(getActivity(), new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardHide() {
                // Dropping focus from both fields when the keyboard hides removes the cursor; the
                // show callback does nothing.
                et_company_invoice_name.clearFocus();
                et_company_invoice_code.clearFocus();
            }

            @Override
            public void keyBoardShow() {

            }

        });
        bt_company_invoice_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presence checks only trim, but the format check first removes every inner
                // space. A code typed in space-separated groups still reaches isCode as 18
                // characters.
                if (!TextUtils.isEmpty(et_company_invoice_name.getText().toString().trim())) {

                    if (!TextUtils.isEmpty(et_company_invoice_code.getText().toString().trim())) {
                        if (isCode(et_company_invoice_code.getText().toString().replace(" ", "").trim())) {
                            // The bean is consulted only after all three checks pass, to choose
                            // between editing the existing entry and adding a new one.
                            if (invoiceDataDataBean!=null){
                                update();
                            }else {
                                commit();
                            }
                        } else {
                            ToastUtil.showToast("请填写正确的社会统一信用代码!", mActivity);
                        }
                    } else {
                        ToastUtil.showToast("请填写社会统一信用代码!", mActivity);
                    }
                } else {
                    ToastUtil.showToast("请填写公司名称!", mActivity);
                }
            }
        });
    }

    private void update() {
        Map<String, Object> map = new HashMap<>();
        // The stored user token goes with every request, and both text values are sent with all
        // spaces removed, in the same form isCode checked.
        map.put("token", String.valueOf(SPUtils.get(getActivity(), "user_token", "")));
        // The id ties the request to the entry being edited; add requests send no id.
        map.put("id", String.valueOf(invoiceDataDataBean.getId()));
        map.put("titleName", et_company_invoice_name.getText().toString().replace(" ", "").trim());
        map.put("creditCode", et_company_invoice_code.getText().toString().replace(" ", "").trim());
        OkHttp3Utils.getInstance(getActivity()).doPost("https://shop.example/mall/user/updateInvoice", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("appdev", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, getActivity());
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("appdev", "code2:" + code + ",msg:" + msg);
                // Parsing happens only on transport code 0, and the body must then carry code
                // 10000; otherwise the callback only logs and the page stays open.
                if (code == 0) {
                    InvoiceDataBean myBean = JSONObject.parseObject(msg, InvoiceDataBean.class);
                    if (myBean.getCode() == 10000) {
                        ToastUtil.showToast("修改成功!", mActivity);
                        //成功之后关闭当前页面
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.finish();
                                EventMessage eventMessage = new EventMessage(3001, "update");
                                EventBus.getDefault().post(eventMessage);
                            }
                        });

                    }
                }
            }

            @Override
            public void loadImage(Bitmap b) {

            }
        });
    }

    private void commit() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(getActivity(), "user_token", "")));
        map.put("titleName", et_company_invoice_name.getText().toString().replace(" ", "").trim());
        map.put("creditCode", et_company_invoice_code.getText().toString().replace(" ", "").trim());
        // Every add from this form sends type 1; update requests don't send it.
        map.put("type", "1");
        OkHttp3Utils.getInstance(getActivity()).doPost("https://shop.example/mall/user/addInvoice", null, map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int code, String msg) {
                Log.e("appdev", "code1:" + code + ",msg:" + msg);
                ToastUtil.showToast(msg, getActivity());
            }

            @Override
            public void onSuccess(int code, String msg) {
                Log.e("appdev", "code2:" + code + ",msg:" + msg);
                if (code == 0) {
                    InvoiceDataBean myBean = JSONObject.parseObject(msg, InvoiceDataBean.class);
                    // Same success rule as update, except no toast is shown before the page closes
                    // and the event carries 3000.
                    if (myBean.getCode() == 10000) {

                        //成功之后关闭当前页面
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.finish();
                                EventMessage eventMessage = new EventMessage(3000, "updata");
                                EventBus.getDefault().post(eventMessage);
                            }
                        });

                    }
                }
            }

            @Override
            public void loadImage(Bitmap b) {

            }
        });
    }

    @Override
    protected void initData() {
        // In add mode the fields keep whatever text the layout gives them.
        if (invoiceDataDataBean!=null){
            et_company_invoice_name.setText(invoiceDataDataBean.getTitleName());
            et_company_invoice_code.setText(invoiceDataDataBean.getCreditCode());
        }
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Rejects null or empty input and any length other than 18 before the regex runs. The pattern
     * then needs two characters from a set of digits and uppercase letters without I, O, S, V and
     * Z, then six digits, then ten more from that set. Lowercase letters therefore fail. The
     * pattern is compiled again on every call.
     */
    public static boolean isCode(String code) {
        if (TextUtils.isEmpty(code))
            return false;
        if (code.length() != 18)
            return false;
        Pattern pattern = Pattern.compile("^[0-9A-HJ-NPQRTUWXY]{2}\\d{6}[0-9A-HJ-NPQRTUWXY]{10}$");
        Matcher matcher = pattern.matcher(code);
        return matcher.matches();

    }

}
