/*
 * Counts down to a deadline stored as an elapsedRealtime instant and redraws once per second
 * through a self-posting Runnable. setTime fixes the deadline and shows it at once; beginRun
 * starts ticking. Attach and detach stop and resume the ticker according to the running flag.
 */
package rensato.com.runtai.view.customview;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 倒计时文本：setTime(剩余秒数) 后 beginRun() 每秒刷新，显示 HH:mm:ss，超过一天显示 N天HH:mm:ss。
 * 列表每次绑定都会调用 beginRun，始终只保留一个计时任务。
 */
public class ShowTimeTextView extends AppCompatTextView {

    private long endTime;
    private boolean running;

    /**
     * Reposts itself every second while time remains and clears running once the display reaches
     * zero.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long left = showLeft();
            if (left > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
            }
        }
    };

    public ShowTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param seconds 剩余秒数，小于0按0处理
     */
    public void setTime(long seconds) {
        // elapsedRealtime ignores wall-clock changes, so setting the phone time does not shift the
        // countdown.
        endTime = SystemClock.elapsedRealtime() + Math.max(0, seconds) * 1000;
        showLeft();
    }

    public void beginRun() {
        // Removing any pending tick before posting keeps only one ticker queued, even when
        // beginRun is called again.
        removeCallbacks(ticker);
        running = true;
        post(ticker);
    }

    private long showLeft() {
        // Rounds up: with 1500ms left, (1500 + 999) / 1000 = 2, so "00:00:02" shows, and 0 appears
        // only once the deadline has passed.
        long left = Math.max(0, (endTime - SystemClock.elapsedRealtime() + 999) / 1000);
        long days = left / 86400;
        // 90061 seconds gives 1 day and 3661 remaining, shown as 1天01:01:01.
        String time = String.format(Locale.CHINA, "%02d:%02d:%02d", left % 86400 / 3600, left % 3600 / 60, left % 60);
        setText(days > 0 ? days + "天" + time : time);
        return left;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ticking resumes after reattaching, as when a list row scrolls back on screen.
        if (running) {
            removeCallbacks(ticker);
            post(ticker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the callbacks while detached but leaves running true, so onAttachedToWindow can
        // resume.
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
