package rensato.com.runtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import mall.MallServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rensato.com.runtai.utils.SPUtils;

/** Each test gets a fresh stand-in mall server, reached through runtai.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {

    protected MallServer server;

    @Before
    public void startServer() throws IOException {
        server = new MallServer(0).start();
        System.setProperty("runtai.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("runtai.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs the phone in by SMS code, as the login screen does, and stores the token where the app reads it. */
    protected String signIn(String phone) throws IOException {
        post("/mall/msg/sendMsgRegister", "phone", phone);
        JSONObject answer = post("/mall/login/registerMsg", "phone", phone, "code", server.smsCode(phone));
        assertEquals(10000, answer.getIntValue("code"));
        String token = answer.getString("data");
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_token", token);
        return token;
    }

    /** A form POST straight to the server, for preparing state the way another screen would. */
    protected JSONObject post(String path, String... keysAndValues) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        }
    }
}
