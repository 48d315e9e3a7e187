/*
 * Process-wide singleton that tracks connectivity with a broadcast receiver and reports changes to
 * a single listener. init must run first: it stores the Application, records the starting state
 * and registers the receiver for connectivity broadcasts. Each broadcast reads the state again and
 * calls the listener only when it differs from the stored one, with null meaning offline. logout
 * drops the listener and unregisters, after which init can register again.
 */
package rensato.com.runtai.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rensato.com.runtai.eum.NetType;

/**
 * 网络状态监听：只在连接状态变化时通知，回调在主线程
 */
public class NetworkManager {

    public interface NetChangeListener {
        void onConnected(NetType netType);

        void onDisConnected();
    }

    private static final NetworkManager instance = new NetworkManager();
    private Application application;
    private NetChangeListener listener;
    /**
     * Last seen state: null when offline, otherwise WIFI or MOBILE.
     */
    private NetType current;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetType type = getNetType();
            // Repeated broadcasts for an unchanged state, e.g. WIFI then WIFI, are ignored.
            if (type == current) {
                return;
            }
            // Updated even when no listener is set, so the next comparison uses the real state.
            current = type;
            if (listener == null) {
                return;
            }
            if (type == null) {
                listener.onDisConnected();
            } else {
                listener.onConnected(type);
            }
        }
    };

    public static NetworkManager getDefault() {
        return instance;
    }

    public void init(Application application) {
        // A second init is ignored, so the receiver is registered only once.
        if (this.application != null) {
            return;
        }
        this.application = application;
        // Records the starting state so a first broadcast reporting the same state is not passed
        // on.
        current = getNetType();
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setListener(NetChangeListener listener) {
        this.listener = listener;
    }

    public void logout() {
        listener = null;
        if (application != null) {
            application.unregisterReceiver(receiver);
            application = null;
        }
    }

    private NetType getNetType() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.WIFI : NetType.MOBILE;
    }
}
