/*
 * Robolectric tests for LoginActivity. The login helper builds the screen with a type extra, fills
 * in phone and password, and clicks the button. Each test then checks the stored user, the toast
 * and the next started activity: type 0 leads to MainActivity, while type 1 only finishes the
 * screen.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.drarilia.wallpaper.ui.LoginActivity;
import com.drarilia.wallpaper.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    /**
     * Returns right after the click while the request may still be running, so callers wait for
     * its effect.
     */
    private LoginActivity login(int type, String phone, String password) {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("type", type);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.phone_edit)).setText(phone);
        ((EditText) a.findViewById(R.id.password_edit)).setText(password);
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void loginStoresUserAndOpensMain() throws Exception {
        LoginActivity a = login(0, "13900000000", "abc");
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Only non-empty is checked, since the user id comes from the backend's reply.
        assertFalse(db.getUserId().isEmpty());
        assertEquals("13900000000", db.getPhone());
    }

    @Test
    public void loginFromTypeOneOnlyFinishes() throws Exception {
        LoginActivity a = login(1, "13900000000", "abc");
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("13900000000", db.getPhone());
        // Nothing is started: with type 1, finishing is the only navigation.
        assertNull(nextStarted());
    }

    @Test
    public void emptyFieldsToastWithoutRequest() throws Exception {
        login(0, "", "abc");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        login(0, "13900000000", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // settle gives any stray request time to land before the test asserts that no user was
        // stored.
        settle();
        assertEquals("", db.getUserId());
        assertNull(nextStarted());
    }

    @Test
    public void wrongPasswordToastsMessage() throws Exception {
        // A login with password abc is made straight against the backend first, so that phone
        // already has abc when xyz is tried.
        call("api/appUser/login?phone=13900000000&password=abc");
        LoginActivity a = login(0, "13900000000", "xyz");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", db.getUserId());
    }
}
