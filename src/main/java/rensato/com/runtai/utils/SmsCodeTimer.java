/*
 * CountDownTimer that drives a TextView, keeping it disabled with a seconds countdown while
 * ticking and enabling it with a retry label when finished.
 */
package rensato.com.runtai.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时期间按钮不可点并显示剩余秒数
 */
public class SmsCodeTimer extends CountDownTimer {

    private final TextView textView;

    public SmsCodeTimer(long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setEnabled(false);
        // Rounds up, so a tick at 59001 ms shows 60 and one at 1 ms shows 1, never 0.
        textView.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        textView.setEnabled(true);
        textView.setText("重新获取验证码");
    }
}
