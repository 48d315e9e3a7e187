// Stand-in for the Umeng social SDK's ContextUtil, which the registry does not serve: only the members this app calls.
package com.umeng.socialize.utils;

import android.content.Context;

/** Holds the context the application hands over when it starts (APP.onCreate: ContextUtil.setContext(this)). */
public class ContextUtil {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
