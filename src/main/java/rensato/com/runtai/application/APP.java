/*
 * Application subclass that, on creation, stores itself and its application context in static
 * fields and hands itself to Umeng's ContextUtil.
 */
package rensato.com.runtai.application;

import android.app.Application;
import android.content.Context;

import com.umeng.socialize.utils.ContextUtil;

public class APP extends Application {

    public static Context mContext;
    private static APP instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mContext = getApplicationContext();
        ContextUtil.setContext(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static APP getInstance() {
        return instance;
    }
}
