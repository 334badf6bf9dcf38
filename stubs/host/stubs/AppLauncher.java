// Stand-in for the app's host (an Android device): runs the app under Robolectric as a person would
// use it. Started by README's start command; not a test of the app.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilia.wallpaper.request.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend stand-in and the manifest's launcher activity, then plays the steps of the
 * system property "steps" (separated by ';'): "tap <id|text> [n]" (n: item of a list or grid, or
 * n-th clickable child), "type <id> <text>", "back". After the start and after each step it runs
 * the main looper, starts the activities the app asked for, prints the screen and saves a PNG
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int shot, toasts;

    @Test
    public void run() throws Exception {
        // utilcode reads /proc/<pid>/cmdline: give the app this JVM's pid.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        BackendServer server = BackendServer.start(0);
        HttpUtil.baseUrl = server.baseUrl();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        settle();
        print("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            play(step.trim().split("\\s+", 3));
            settle();
            if (stack.isEmpty()) {
                System.out.println("== " + step.trim() + " -> app closed");
                break;
            }
            print(step.trim());
        }
        server.stop();
    }

    private void start(Intent intent) throws Exception {
        // Of the intent flags, only FLAG_ACTIVITY_CLEAR_TASK is acted on here. An Android device
        // also applies flags such as FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP, which
        // this host ignores, so every other start builds a new instance on top of the stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        } else if (!stack.isEmpty()) {
            top().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    // Runs the looper while background requests finish, starts asked-for activities, drops finished ones.
    private void settle() throws Exception {
        for (int round = 0; round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
                round = 0;
            }
            boolean dropped = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                    dropped = true;
                }
            }
            if (dropped && !stack.isEmpty()) {
                top().restart().resume();
            }
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void play(String[] step) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().get().getWindow().getDecorView();
        if (step[0].equals("back")) {
            if (dialog() != null) {
                // Back calls onBackPressed directly, with no key event. On a device the back key
                // first goes through dispatchKeyEvent, so key listeners in the app are not reached
                // here.
                dialog().onBackPressed();
            } else {
                top().get().onBackPressed();
            }
            return;
        }
        View view = find(root, step[1]);
        if (view == null) {
            System.out.println("!! no view " + step[1]);
        } else if (step[0].equals("type")) {
            ((EditText) view).setText(step.length > 2 ? step[2] : "");
        } else if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int i = step.length > 2 ? Integer.parseInt(step[2]) : 0;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        } else if (step.length > 2) {
            List<View> clickable = new ArrayList<>();
            collect(view, clickable);
            clickable.get(Integer.parseInt(step[2])).performClick();
        } else {
            view.performClick();
        }
    }

    private void collect(View view, List<View> clickable) {
        if (view.hasOnClickListeners()) {
            clickable.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), clickable);
        }
    }

    // The first view with a visible area on screen whose id name, text or description is the key.
    private View find(View view, String key) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (key.equals(idName(view)) || view instanceof TextView && key.equals(((TextView) view).getText().toString())
                || key.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
    }

    private void print(String step) throws Exception {
        // Drawing first: a ViewPager settles on its new page while it is drawn.
        save(top().get().getWindow().getDecorView(), "");
        if (dialog() != null) {
            save(dialog().getWindow().getDecorView(), "-dialog");
        }
        System.out.println("== " + step + " -> " + top().get().getClass().getSimpleName());
        dump(top().get().getWindow().getDecorView(), "  ");
        if (dialog() != null) {
            System.out.println("  [dialog " + dialog().getClass().getSimpleName() + "]");
            dump(dialog().getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
        shot++;
    }

    private void dump(View view, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String text = view instanceof EditText ? "[" + ((EditText) view).getText() + "|" + ((EditText) view).getHint() + "]"
                : view instanceof TextView ? ((TextView) view).getText().toString()
                : view.getContentDescription() != null ? "(" + view.getContentDescription() + ")" : "";
        if (!text.isEmpty()) {
            System.out.println(indent + idName(view) + ": " + text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private void save(View view, String suffix) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + String.format("%02d", shot) + "-" + top().get().getClass().getSimpleName() + suffix + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception | UnsatisfiedLinkError e) {
            System.out.println("  (no PNG: " + e + ")");
        }
    }
}
