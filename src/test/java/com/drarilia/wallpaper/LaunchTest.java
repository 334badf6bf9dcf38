/*
 * Robolectric tests for SplashActivity: the first-run consent dialog with its agree and disagree
 * paths, and what the splash does with the backend's reply before it moves on. Each test launches
 * a fresh splash after setting db flags, HttpUtil.baseUrl or system settings as needed.
 * waitStarted keeps the intent it caught in a field, so the test can read it after the wait.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.drarilia.wallpaper.dialog.XieyiDialog;
import com.drarilia.wallpaper.request.HttpUtil;
import com.drarilia.wallpaper.ui.LoginActivity;
import com.drarilia.wallpaper.ui.MainActivity;
import com.drarilia.wallpaper.ui.SplashActivity;
import com.sun.net.httpserver.HttpServer;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillConsentStatus;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {
    /**
     * Assigned inside the waitFor lambda, which may write a field but not a local variable.
     */
    private Intent started;

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private String waitStarted() throws Exception {
        waitFor(() -> (started = nextStarted()) != null);
        return started.getComponent().getClassName();
    }

    @Test
    public void firstRunAgreeStoresConsentAndCodesStartsSdkThenLogin() throws Exception {
        // The SDK stand-in is a process-wide singleton: clear what earlier tests told it.
        WindMillAd ads = WindMillAd.sharedAds();
        ads.setPersonalizedAdvertisingOn(false);
        ads.setUserGDPRConsentStatus(null);
        // appId is cleared by reflection, so the assertion at the end proves this launch set it.
        Field appId = WindMillAd.class.getDeclaredField("appId");
        appId.setAccessible(true);
        appId.set(ads, null);

        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof XieyiDialog && dialog.isShowing());
        // Agreeing turns first-run off and stores consent before the codes are requested.
        dialog.findViewById(R.id.agree_btn).performClick();
        assertFalse(db.isFirst());
        assertTrue(db.isConsentAccepted());

        // With no phone stored, the path ends at LoginActivity. The four codes are then checked in
        // db, and the app id, consent and personalized ads in the SDK object.
        assertEquals(LoginActivity.class.getName(), waitStarted());
        assertEquals("stub_splash_01", db.getSplashCode());
        assertEquals("stub_inter_01", db.getCPCode());
        assertEquals("stub_reward_01", db.getJiLiCode());
        assertEquals("stub_app_1001", db.getAppId());
        assertEquals(WindMillConsentStatus.ACCEPT, ads.getUserGDPRConsentStatus());
        assertTrue(ads.isPersonalizedAdvertisingOn());
        assertEquals("stub_app_1001", ads.getAppId());
    }

    @Test
    public void laterRunSkipsDialogAndOpensMain() throws Exception {
        // First run is off and a phone is stored, so no dialog shows and the path ends at
        // MainActivity.
        db.setFirst(false);
        db.setPhone("13800000000");
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), waitStarted());
        assertTrue(splash.isFinishing());
        // ADB_ENABLED is 0 here: the risk check (is_show "1") lets the app live.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backendRefusalToastsInfoThenGoesOn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        // Every path gets code 0 with an info text.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":0,\"info\":\"应用已下架\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            HttpUtil.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            db.setFirst(false);
            launch();
            assertEquals(LoginActivity.class.getName(), waitStarted());
            assertEquals("应用已下架", ShadowToast.getTextOfLatestToast());
        } finally {
            // stop(0) closes at once in finally, so the server ends even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreachableBackendStillGoesOn() throws Exception {
        // A failed connection does not stop the launch: the splash still reaches LoginActivity.
        HttpUtil.baseUrl = UNREACHABLE;
        db.setFirst(false);
        launch();
        assertEquals(LoginActivity.class.getName(), waitStarted());
    }

    @Test
    public void disagreeClosesSplash() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree_btn).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void riskCheckKillsProcessWithAdbOn() throws Exception {
        // With ADB_ENABLED at 1 the risk check ends the process; ShadowProcess only records the
        // kill, so the test can assert it.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        db.setFirst(false);
        launch();
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
