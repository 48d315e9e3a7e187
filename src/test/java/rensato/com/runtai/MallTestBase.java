package rensato.com.runtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mall.MallServer;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.android.controller.ActivityController;
import rensato.com.runtai.utils.OkHttp3Utils;
import rensato.com.runtai.utils.SPUtils;

/**
 * Each test gets a fresh stand-in mall server, reached through runtai.server, and plays the host's part of
 * Android: it starts the activities the app asks for and lets the app's own timers run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallTestBase {

    protected MallServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = new MallServer(0).start();
        // Set before any screen starts, so every app call in this test reaches this test's server.
        System.setProperty("runtai.server", server.baseUrl());
    }

    /** Ends what the test started, so no screen stays registered on the event bus or the network listener. */
    @After
    public void stopServer() {
        // Answer calls while this test's screens still exist; otherwise a late reply would land
        // during the next test.
        answerCallsUnderWay();
        // Ended newest first, as the system does. Ones already destroyed by top() are skipped.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) {
                stack.get(i).pause().stop().destroy();
            }
        }
        // Cleared only after the screens are gone, because a screen being torn down may still read
        // it.
        System.clearProperty("runtai.server");
        server.stop();
    }

    /** Runs the main looper until the app's calls under way are answered: on this test's screens, not the next test's. */
    protected static void answerCallsUnderWay() {
        try {
            // Reaches the private client through reflection; its dispatcher counts the calls under
            // way.
            Field client = OkHttp3Utils.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(OkHttp3Utils.getInstance(RuntimeEnvironment.getApplication()))).dispatcher();
            // Both must hold at once: a finished call can still have its answer queued on the main
            // looper.
            waitUntil(() -> calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity an Intent names, as the system does: the one below is paused and stopped. */
    protected Activity launch(Intent intent) {
        // top() also ends finished activities above the live one, so after this the stack's last
        // entry is top.
        Activity top = top();
        // With CLEAR_TOP, an instance already in the stack is reused: everything above it is
        // finished and removed, and it gets onNewIntent and then resumes.
        if (top != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                // Instances that are finishing are not reused.
                if (activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.remove(j).get().finish();
                    }
                    stack.get(i).newIntent(intent).resume();
                    return activity;
                }
            }
        }
        try {
            Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(page, intent);
            // The old top pauses before the new one is created and stops only after the new one
            // has resumed, as the system orders it.
            if (top != null) {
                stack.get(stack.size() - 1).pause();
            }
            controller.setup();
            // A top that finished while the new one was starting is not stopped here.
            if (top != null && !top.isFinishing()) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts what the app asked for since the last call; answers the activity on top. */
    protected Activity follow() {
        Intent next;
        // Each call takes Intents off the queue, so an Intent is started at most once.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as the market link, are dropped and not started.
            if (next.getComponent() != null) {
                launch(next);
            }
        }
        return top();
    }

    /** The activity on top: the newest that has not finished (a finished one below it resumes). */
    protected Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isFinishing()) {
                // Only when finished entries sit above: they are ended and removed, then the live
                // one restarts and resumes, as when the user returns to it.
                if (i < stack.size() - 1) {
                    for (int j = stack.size() - 1; j > i; j--) {
                        stack.remove(j).pause().stop().destroy();
                    }
                    stack.get(i).restart().resume();
                }
                return stack.get(i).get();
            }
        }
        return null;
    }

    /** Lets the given time pass on the app's clock, in small steps, starting what the app asks for. */
    protected Activity run(long millis) {
        // Steps of 100 ms, so requested screens start close to when they were asked for. The time
        // rounds up to whole steps: 250 runs 3 steps, 300 ms.
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            follow();
            try {
                // A short real sleep lets OkHttp's threads deliver answers between steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return follow();
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Five seconds of real time, not time on the app's clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs what is already due before checking, so a condition that already holds returns
            // after one pass.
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

    /** What MainActivity's cart tab draws in its red dot: the number, or null when no dot is drawn. */
    protected static String badge(Activity main) {
        View cart = main.findViewById(R.id.rb_cart);
        List<String> texts = new ArrayList<>();
        boolean[] dot = {false};
        // At least 1×1, because Bitmap.createBitmap rejects a zero size, which a tab not yet laid
        // out has.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, cart.getWidth()), Math.max(1, cart.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                // The dot is recognised only by the fill colour #F23030 on a rounded rectangle.
                dot[0] |= paint.getColor() == Color.parseColor("#F23030");
                super.drawRoundRect(rect, rx, ry, paint);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only white text is taken as the count, so the tab's label is left out as long as
                // it is not drawn white.
                if (paint.getColor() == Color.WHITE) {
                    texts.add(text);
                }
                super.drawText(text, x, y, paint);
            }
        };
        cart.draw(canvas);
        // Pieces drawn apart are joined: "1" then "2" give "12". Text drawn without the dot
        // answers null.
        return dot[0] ? String.join("", texts) : null;
    }

    /** Signs the phone in by SMS code, as the login screen does, and stores the token where the app reads it. */
    protected String signIn(String phone) throws IOException {
        // Asks the server for a code first, so smsCode(phone) has one to return.
        post("/mall/msg/sendMsgRegister", "phone", phone);
        JSONObject answer = post("/mall/login/registerMsg", "phone", phone, "code", server.smsCode(phone));
        // 10000 is the success code.
        assertEquals(10000, answer.getIntValue("code"));
        String token = answer.getString("data");
        SPUtils.put(RuntimeEnvironment.getApplication(), "user_token", token);
        return token;
    }

    /** A form POST straight to the server, for preparing state the way another screen would. */
    protected JSONObject post(String path, String... keysAndValues) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // Keys and values alternate; an odd count throws before anything is sent.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        // A separate client, so these calls are not counted by answerCallsUnderWay. The response
        // is closed after reading.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        }
    }
}
