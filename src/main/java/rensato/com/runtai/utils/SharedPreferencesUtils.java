/*
 * Stores objects as fastjson text under a key in a named private preferences file and parses them
 * back into a given class.
 */
package rensato.com.runtai.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * 按文件名保存对象（存为JSON文本）。
 * 构造时activity可能还没attach，所以用到时才去取SharedPreferences。
 */
public class SharedPreferencesUtils {

    private final Context context;
    private final String fileName;

    public SharedPreferencesUtils(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    private SharedPreferences sp() {
        // Looked up on each call rather than kept, so nothing depends on the file being open.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void setObject(String key, Object object) {
        sp().edit().putString(key, JSON.toJSONString(object)).apply();
    }

    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp().getString(key, null);
        // A missing key gives null without calling the parser.
        return json == null ? null : JSON.parseObject(json, clazz);
    }
}
