/*
 * Abstract activity that subclasses complete through four hooks. onCreate applies the window
 * options held in the flags, sets the layout if initLayout returns a nonzero id, then runs
 * initView, initData and setListener in that order, so views exist before data loads and listeners
 * attach last. It declares NetworkManager.NetChangeListener, leaving onConnected and
 * onDisConnected to subclasses.
 */
package rensato.com.runtai.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import rensato.com.runtai.manager.NetworkManager;

/**
 * 所有页面的基类：onCreate 依次调用 initLayout、initView、initData、setListener
 */
public abstract class BaseActivity extends AppCompatActivity implements NetworkManager.NetChangeListener {

    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    /**
     * The window flags are read only in onCreate, after super.onCreate; a setter called after that
     * has no effect on the current window.
     */
    private boolean isShowTitle = true;
    private boolean isShowStatusBar = true;
    private boolean isAllowScreenRoate = true;
    private boolean isGrey = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (!isShowTitle) {
            // Requesting a window feature must happen before setContentView, so it runs before the
            // layout is set.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (!isShowStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!isAllowScreenRoate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // initLayout is called twice, so it must return the same id each time; 0 skips
        // setContentView.
        if (initLayout() != 0) {
            setContentView(initLayout());
        }
        initView();
        initData();
        setListener();
    }

    protected abstract int initLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        isShowStatusBar = showStatusBar;
    }

    public void setAllowScreenRoate(boolean allowScreenRoate) {
        isAllowScreenRoate = allowScreenRoate;
    }

    public void setGrey(boolean grey) {
        isGrey = grey;
    }

    public boolean getIsGrey() {
        return isGrey;
    }
}
