/*
 * Robolectric tests for the account screens and two screens that show given data, run against the
 * backend that AppTestBase starts for each test. Each test builds its activity and drives it
 * through clicks on real view ids. Where a request is involved, it waits on the main looper for
 * the HTTP callback. It then checks the stored preferences, the started intents and the backend's
 * answers to direct calls. The screens covered are password change, account removal, the version
 * and web pages, publishing a state, and the publish grid opening the publish screen.
 */
package com.drarilia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.drarilia.wallpaper.fragment.ClassifyFragment;
import com.drarilia.wallpaper.model.ImageModel;
import com.drarilia.wallpaper.ui.LoginActivity;
import com.drarilia.wallpaper.ui.PasswordActivity;
import com.drarilia.wallpaper.ui.PublishPersonalStateActivity;
import com.drarilia.wallpaper.ui.VersionActivity;
import com.drarilia.wallpaper.ui.WebViewActivity;
import com.drarilia.wallpaper.ui.ZhuxiaoActivity;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    private int login(String password) throws Exception {
        // Logs in directly against the backend with the phone that signIn uses, and returns the
        // reply code, which the tests expect to be 1 for a matching password and 0 otherwise.
        return call("api/appUser/login?phone=13800000000&password=" + password).getInt("code");
    }

    @Test
    public void passwordChecksInputThenChanges() throws Exception {
        signIn();
        PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        EditText first = a.findViewById(R.id.password_edit);
        EditText again = a.findViewById(R.id.password_again_edit);
        a.findViewById(R.id.sure_btn).performClick();
        // With both fields empty, the emptiness check answers before any comparison.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        first.setText("654321");
        again.setText("654320");
        a.findViewById(R.id.sure_btn).performClick();
        // 654321 against 654320 shows that the two fields are compared before anything is sent.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        again.setText("654321");
        a.findViewById(R.id.sure_btn).performClick();
        // The screen finishes only when the server's reply is delivered on the main looper, so the
        // test waits for it.
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        // The new password now logs in, and the 123456 that signIn used no longer does.
        assertEquals(1, login("654321"));
        assertEquals(0, login("123456"));
    }

    @Test
    public void removalClearsUserAndOpensLogin() throws Exception {
        String uid = signIn();
        ZhuxiaoActivity a = Robolectric.buildActivity(ZhuxiaoActivity.class).setup().get();
        a.findViewById(R.id.zhuxiao_btn).performClick();
        // sure_btn is the dialog's confirm button; this is the path that calls cancel in
        // ZhuxiaoActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        // The id is cleared only inside the request callback, so the test waits until it reads
        // empty.
        waitFor(() -> db.getUserId().isEmpty());
        assertEquals("", db.getUserId());
        assertEquals("", db.getPhone());
        Intent i = nextStarted();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Code 0 for the old id shows that the account was also removed on the server, not just
        // forgotten locally.
        assertEquals(0, (int) call("api/appUser/getFavorites?user_id=" + uid).getInt("code"));
    }

    @Test
    public void versionAndWebPageShowTheirData() {
        VersionActivity v = Robolectric.buildActivity(VersionActivity.class).setup().get();
        // endsWith, because the text carries the "当前版本 " prefix before the version name.
        assertTrue(((TextView) v.findViewById(R.id.version_text)).getText().toString().endsWith("1.0"));

        String url = backend.baseUrl() + "pages/user.html";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url).putExtra("title", "用户协议");
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow records the URL passed to loadUrl, so this checks the extra reached the
        // WebView without needing a real page load.
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) w.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void publishPostsPublicState() throws Exception {
        String uid = signIn();
        String image = backend.baseUrl() + "images/101.png";
        Intent intent = new Intent(app, PublishPersonalStateActivity.class).putExtra("image", image);
        PublishPersonalStateActivity a = Robolectric.buildActivity(PublishPersonalStateActivity.class, intent).setup().get();
        a.findViewById(R.id.publish_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.content_edit)).setText("好看");
        d.findViewById(R.id.select_img).performClick();
        // This test expects that tapping select_img before confirming makes the state go out as
        // public, with is_public "1".
        d.findViewById(R.id.sure_btn).performClick();
        waitFor(a::isFinishing);
        assertTrue(a.isFinishing());
        // Exactly one state reached the backend, so confirming sent a single request.
        assertEquals(1, backend.states.size());
        Map<String, String> s = backend.states.get(0);
        assertEquals(uid, s.get("user_id"));
        assertEquals(image, s.get("image"));
        assertEquals("好看", s.get("content"));
        assertEquals("1", s.get("is_public"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishGridOpensPublishScreen() {
        ImageModel m = new ImageModel();
        m.image = backend.baseUrl() + "images/101.png";
        ArrayList<ImageModel> list = new ArrayList<>();
        list.add(m);
        Bundle args = new Bundle();
        args.putSerializable("data", list);
        args.putString("type", "publish");
        ClassifyFragment f = new ClassifyFragment();
        f.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        GridView grid = f.getView().findViewById(R.id.gridview);
        // Tapping the only cell of a grid in "publish" mode should start the publish screen with
        // that cell's image URL.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent i = nextStarted();
        assertEquals(PublishPersonalStateActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(m.image, i.getStringExtra("image"));
    }
}
