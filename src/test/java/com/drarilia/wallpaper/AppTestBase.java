package com.drarilia.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.drarilia.wallpaper.db.SharedPreferencesDB;
import com.drarilia.wallpaper.request.HttpUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.BackendServer;

/**
 * Each test gets the backend stand-in on a free port, HttpUtil pointed at it, and fresh
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** A base URL where nothing listens, for requests that fail. */
    protected static final String UNREACHABLE = "http://127.0.0.1:1/";
    protected BackendServer backend;
    protected Application app;
    protected SharedPreferencesDB db;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port.
        backend = BackendServer.start(0);
        // baseUrl is static. Each test sets it again here, so a test that changes it needs no
        // reset.
        HttpUtil.baseUrl = backend.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // The singleton outlives Robolectric's per-test application: drop it.
        Field instance = SharedPreferencesDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // getInstance now builds the singleton on this test's application.
        db = SharedPreferencesDB.getInstance(app);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where requests deliver, until the condition holds (5 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s. The condition may still be false, so callers
        // assert afterwards.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for half a second, for checks that nothing happened. */
    protected void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    protected Intent nextStarted() {
        // Each call takes the next started intent, in start order, and removes it from the queue.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Calls the backend directly (GET; parameters in the query string). */
    protected JSONObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(backend.baseUrl() + pathAndQuery).openStream()) {
            return JSONUtil.parseObj(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Makes an account on the backend and stores it as the signed-in user. */
    protected String signIn() throws Exception {
        // Password 123456 is the starting password, which AccountTest expects to be refused after
        // its change.
        JSONObject data = call("api/appUser/login?phone=13800000000&password=123456").getJSONObject("data");
        db.setUserId(data.getStr("user_id"));
        db.setPhone(data.getStr("phone"));
        return data.getStr("user_id");
    }
}
