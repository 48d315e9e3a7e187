// Stand-in for the JiGuang JMLink SDK, which the registry does not serve: only the members this app calls.
package cn.jiguang.jmlinksdk.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Routes a deep link's query parameters to the registered response. */
public class JMLinkAPI {
    private static final JMLinkAPI INSTANCE = new JMLinkAPI();
    private boolean debug;
    private Context context;
    private JMLinkResponse response;

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public void register(JMLinkResponse linkResponse) {
        response = linkResponse;
    }

    /** After init, a hierarchical uri with query parameters calls the registered response with them; a null uri calls nothing. */
    public void routerV2(Uri uri) {
        if (debug) Log.d("JMLinkAPI", "routerV2 " + uri);
        if (context == null || uri == null || !uri.isHierarchical() || response == null) return;
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) params.put(name, uri.getQueryParameter(name));
        if (!params.isEmpty()) response.response(new JMLinkResponseObj(params));
    }
}
