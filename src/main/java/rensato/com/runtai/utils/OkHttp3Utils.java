/*
 * Wraps OkHttp clients for asynchronous form posts. getInstance builds one shared client on first
 * use; getInstance1 either returns it or derives a second client from it that does not retry
 * failed connections. doPost turns params into form fields and headers into request headers,
 * rewrites the host when configured, and enqueues the call. The body is read on OkHttp's worker
 * thread and the matching callback is then posted to the main looper.
 */
package rensato.com.runtai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求：表单POST，回调一律在主线程。
 * onSuccess 的 code 为0表示服务器正常应答（HTTP 2xx），否则为HTTP状态码；连不上等IO错误走 onFailure。
 * 设置了系统属性 runtai.server（如 http://127.0.0.1:8080）时，所有请求改发到该地址，路径和参数不变。
 */
public class OkHttp3Utils {

    public interface NetCallback {
        void onSuccess(int code, String body);

        void onFailure(int code, String msg);

        void loadImage(Bitmap bitmap);
    }

    private static OkHttp3Utils instance;
    private static OkHttp3Utils noRetryInstance;
    private final OkHttpClient client;

    private OkHttp3Utils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Synchronized so concurrent first calls still create a single client; later calls return it.
     */
    public static synchronized OkHttp3Utils getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttp3Utils(new OkHttpClient());
        }
        return instance;
    }

    /**
     * @param retry 连接失败时是否自动重试（启动页广告不重试）
     */
    public static synchronized OkHttp3Utils getInstance1(Context context, boolean retry) {
        if (retry) {
            return getInstance(context);
        }
        if (noRetryInstance == null) {
            // newBuilder copies the shared client's settings and shares its connection pool and
            // dispatcher, changing only the retry flag; this client is built once and then reused.
            noRetryInstance = new OkHttp3Utils(getInstance(context).client.newBuilder().retryOnConnectionFailure(false).build());
        }
        return noRetryInstance;
    }

    public void doPost(String url, Map<String, String> headers, Map<String, Object> params, final NetCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Values go through String.valueOf, so numbers are sent as their text and a null
                // value as the text "null".
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(target(url)).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader keeps duplicate names rather than replacing an earlier value.
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("OkHttp3Utils", "request failed", e);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Refused connections, timeouts and other IO failures all report -1 with a
                        // fixed message; the exception itself is only logged.
                        callback.onFailure(-1, "网络连接失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Responses that are not 2xx still go to onSuccess with their status, e.g. 404
                // gives code 404 with the error page as body.
                final int code = response.isSuccessful() ? 0 : response.code();
                final String text;
                try {
                    // Read here on the worker thread, since string() does blocking IO.
                    text = response.body().string();
                } catch (IOException e) {
                    // A failed body read is reported the same way as a failed connection.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closing in finally releases the connection whether the read succeeded or
                    // not.
                    response.close();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(code, text);
                    }
                });
            }
        });
    }

    private static HttpUrl target(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, so doPost throws to its
        // caller before any call is made.
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("runtai.server");
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl local = HttpUrl.get(server);
        // Only scheme, host and port are replaced; e.g. an https request on port 443 becomes http
        // on port 8080 with the same path and query.
        return httpUrl.newBuilder().scheme(local.scheme()).host(local.host()).port(local.port()).build();
    }

    private static void post(Runnable runnable) {
        // Every callback therefore runs on the UI thread, whichever thread OkHttp used.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
