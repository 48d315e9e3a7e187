/*
 * Checks at start whether the user has agreed to the terms, which is kept as the "isAgree"
 * preference. If so, it waits two seconds and opens ActivitiesActivity; if not, it shows a consent
 * dialog that cannot be cancelled. Agreeing stores the flag and opens ActivitiesActivity, while
 * declining removes the flag and ends the process. Links in the dialog text open UserAgreement and
 * Rivacy.
 */
package rensato.com.runtai.view.splash;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import rensato.com.runtai.R;
import rensato.com.runtai.eum.NetType;
import rensato.com.runtai.utils.SPUtils;
import rensato.com.runtai.view.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return 0;

    }
    @Override
    protected void initView() {
        // Any non-empty stored value counts as agreed, and a missing key reads as the empty
        // default.
        if (!TextUtils.isEmpty((String) SPUtils.get(this, "isAgree", ""))) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // After the two-second wait this screen finishes, so back does not return to it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, ActivitiesActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        } else {
            showNormalDialog();
        }
    }
    private void showNormalDialog() {
        // The dialog is not cancelable, so back and outside taps cannot close it; only the two
        // buttons do.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        alertDialog.show();
        // The custom layout is set after show because AlertDialog installs its own content when
        // first shown, which would replace an earlier one.
        alertDialog.setContentView(R.layout.alertdialog_popwindow_type);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.remove(SplashActivity.this, "isAgree");
                alertDialog.dismiss();
                // Ends the whole process, so the app cannot be used without agreeing.
                System.exit(0);
            }
        });
        window.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before leaving, so the next launch goes straight to the timed
                // path.
                SPUtils.put(SplashActivity.this, "isAgree", "isAgree");
                Intent intent = new Intent(SplashActivity.this, ActivitiesActivity.class);
                startActivity(intent);
                alertDialog.dismiss();
                finish();
            }
        });
        TextView view = (TextView) window.findViewById(R.id.content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("       请您务必审慎阅读、充分理解《用户协议》和《隐私政策》各条款，包括但不限于：为了向您提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等信息。您可以从“设置”中查看了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");
        // Span ranges are character offsets into the text appended above, so editing that text
        // shifts which characters they cover.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, UserAgreement.class);
                startActivity(intent);
            }
        }, 20, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, Rivacy.class);
                startActivity(intent);
            }
        }, 27, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(builder);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
                11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the clickable spans receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // The text is set again so the view picks up the colour span added after the first
        // setText.
        view.setText(builder);
    }
    @Override
    protected void initData() {

    }
    @Override
    protected void setListener() {
    }
    @Override
    public void onConnected(NetType netType) {

    }
    @Override
    public void onDisConnected() {

    }

}
