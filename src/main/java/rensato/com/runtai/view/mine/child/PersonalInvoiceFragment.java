/*
 * Edits the personal invoice title using one text field and a commit button. The field is filled
 * from an invoice bean when one is passed in, or from type-5000 event bus messages. With a bean,
 * the button posts the trimmed title and the bean's id to the update endpoint; without one, it
 * posts the title to the add endpoint. When the reply's body code is 10000, the host activity is
 * finished and an event is posted: 6000 after an update, 4000 after an add. The fragment registers
 * on the event bus in initView and unregisters in onDestroy.
 */
package rensato.com.runtai.view.mine.child;

import android.annotation.SuppressLint;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rensato.com.runtai.R;
import rensato.com.runtai.manager.EventMessage;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.utils.SoftKeyBoardHelper;
import rensato.com.runtai.utils.ToastUtil;
import rensato.com.runtai.view.BaseFragment;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataBean;
import rensato.com.runtai.view.mine.child.bean.InvoiceDataDataBean;

public class PersonalInvoiceFragment extends BaseFragment {

    private EditText et_personal_invoice;
    private Button bt_personal_invoice_commit;
    /**
     * Null unless the fragment was built with the bean constructor; whether it is set decides
     * whether the commit button updates or adds.
     */
    private InvoiceDataDataBean invoiceDataDataBean;

    public PersonalInvoiceFragment() {
    }

    /**
     * The bean travels in the arguments, so the fragment the system re-creates through the empty
     * constructor has it too.
     */
    @SuppressLint("ValidFragment")
    public PersonalInvoiceFragment(InvoiceDataDataBean invoiceDataDataBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("InvoiceDataDataBean", invoiceDataDataBean);
        setArguments(bundle);
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_personal_invoice;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            // The key matches the one the constructor writes; a fragment made with the empty
            // constructor has no such argument, so the bean stays null and the fragment adds.
            invoiceDataDataBean = (InvoiceDataDataBean) getArguments().getSerializable("InvoiceDataDataBean");
        }
        et_personal_invoice = (EditText) getActivity().findViewById(R.id.et_personal_invoice);
        bt_personal_invoice_commit = (Button) getActivity().findViewById(R.id.bt_personal_invoice_commit);
        // setListener uses both views looked up above, so it must run after them.
        setListener();
        //在要实现接收事件的地方注册当前对象
        EventBus.getDefault().register(this);

    }

    private void setListener() {
        SoftKeyBoardHelper.setListener(getActivity(), new SoftKeyBoardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void keyBoardShow() {

            }

            @Override
            public void keyBoardHide() {
                // Only the hide event is handled: the field gives up focus once the keyboard
                // closes.
                et_personal_invoice.clearFocus();
            }
        });
        bt_personal_invoice_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input made only of whitespace counts as empty and just shows the prompt toast;
                // otherwise the bean decides between update and add.
                if (!TextUtils.isEmpty(et_personal_invoice.getText().toString().trim())) {
                    if (invoiceDataDataBean != null) {
                        update();
                    } else {
                        commit();
                    }
                } else {
                    ToastUtil.showToast("请先填写您的信息!", getActivity());
                }
            }
        });
    }

    private void update() {
        Map<String, Object> map = new HashMap<>();
        // The stored token is sent as text; when none is saved, the default empty string is sent.
        map.put("token", String.valueOf(SPUtils.get(getActivity(), "user_token", "")));
        map.put("id", String.valueOf(invoiceDataDataBean.getId()));
        // replace removes every ordinary space, not just the ones at the ends, so "ab cd " becomes
        // "abcd"; trim then strips any other whitespace left at the edges, such as tabs.
        map.put("titleName", et_personal_invoice.getText().toString().replace(" ", "").trim());

        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.mall-service.example/mall/user/updateInvoice",
                null, map, new OkHttp3Utils.NetCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("HttpLog", "code1:" + code + ",msg:" + msg);
                        ToastUtil.showToast(msg, getActivity());
                    }

                    @Override
                    public void loadImage(Bitmap bitmap) {

                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        Log.e("HttpLog", "code2:" + code + ",msg:" + msg);
                        // Success needs a transport code of 0 and a body code of 10000; any other
                        // reply leaves the screen open and shows no message.
                        if (code == 0) {
                            InvoiceDataBean bean = JSONObject.parseObject(msg, InvoiceDataBean.class);
                            if (bean.getCode() == 10000) {
                                ToastUtil.showToast("修改成功!", mActivity);
                                // Finishing and posting run on the UI thread; the 6000 event tells
                                // subscribers that an existing invoice was updated.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.finish();
                                        EventMessage eventMessage = new EventMessage(6000, "updata");
                                        EventBus.getDefault().post(eventMessage);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread, where setText may run. Only type-5000 messages with a non-null
     * payload are used; the payload is turned into text with String.valueOf and replaces whatever
     * was typed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        Log.e("EventLog:", "onReceiveMsg: " + message.toString());
        if (message.getType() == 5000) {
            if (message.getMessage() != null) {
                String discernText = String.valueOf(message.getMessage());
                et_personal_invoice.setText(discernText);
            }
        }
    }

    private void commit() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", String.valueOf(SPUtils.get(getActivity(), "user_token", "")));
        map.put("titleName", et_personal_invoice.getText().toString().replace(" ", "").trim());
        // The add request always sends an empty creditCode and type "2"; the update request sends
        // neither.
        map.put("creditCode", "");
        map.put("type", "2");

        OkHttp3Utils.getInstance(getActivity()).doPost("https://www.mall-service.example/mall/user/addInvoice",
                null, map, new OkHttp3Utils.NetCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("HttpLog", "code1:" + code + ",msg:" + msg);
                        ToastUtil.showToast(msg, getActivity());
                    }

                    @Override
                    public void loadImage(Bitmap bitmap) {

                    }

                    @Override
                    public void onSuccess(int code, String msg) {
                        Log.e("HttpLog", "code2:" + code + ",msg:" + msg);
                        if (code == 0) {
                            InvoiceDataBean bean = JSONObject.parseObject(msg, InvoiceDataBean.class);
                            if (bean.getCode() == 10000) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.finish();
                                        // Type 4000 marks an added invoice, so subscribers can
                                        // tell it apart from the 6000 update event.
                                        EventMessage eventMessage = new EventMessage(4000, "kaipiao");
                                        EventBus.getDefault().post(eventMessage);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; without it, the bus would keep delivering to
        // this destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // Prefills the field only when editing; when adding, it starts empty.
        if (invoiceDataDataBean != null)
            et_personal_invoice.setText(invoiceDataDataBean.getTitleName());
    }
}
