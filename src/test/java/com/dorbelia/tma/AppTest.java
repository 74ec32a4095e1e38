package com.dorbelia.tma;

import android.app.Application;
import android.os.Looper;

import com.dorbelia.tma.goodsfd.httpapi.HttpClientApi;
import com.dorbelia.tma.goodsfd.httpapi.HttpProcessor;
import com.dorbelia.tma.view.Result;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend stand-in on 127.0.0.1:80, reset to its seed before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        backend.BackendStandIn.start();
        backend.BackendStandIn.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main Looper (and its clock) until the condition holds; fails after about 15 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Lets delayed main-thread work run for the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in through the app's own HttpClientApi, as LoginActivity does. */
    protected static void login(String loginName) throws Exception {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("loginName", loginName);
        params.put("password", "123456");
        final Result[] answer = new Result[1];
        new HttpClientApi(app()).login(params, false, "", new HttpProcessor() {
            @Override
            public void onSuccess(Result result) {
                answer[0] = result;
            }
        });
        waitUntil(() -> answer[0] != null);
    }
}
