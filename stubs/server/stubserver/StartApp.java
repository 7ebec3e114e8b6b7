/*
 * The host's part: the launcher. Not a test of the app and not one of its stand-ins for a library.
 * It starts the stand-in backend (StubServer) on 127.0.0.1, points the app's API setting (system
 * property api.base.url) at it, and, with Robolectric as the phone, does what the home screen and the
 * system do: resolves the manifest's launcher activity, launches it, launches each activity the app
 * starts (a few hops), destroys the ones the app finished, and prints the screen the app reached and
 * what that screen shows. Run it with
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Surefire's default includes leave it out of a plain `mvn -B test`.
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** How many activity starts are followed after the launcher activity. */
    private static final int HOPS = 5;
    /** How long the app may take to start its next screen before the current one counts as reached. */
    private static final long SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("api.base.url", server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            List<String> lines = new ArrayList<>();
            lines.add("Stand-in server: " + server.baseUrl());
            lines.add("Launcher activity: " + launcher.getComponent().getClassName());
            ActivityController<? extends Activity> current = launch(launcher);
            for (int hop = 0; hop < HOPS; hop++) {
                Intent next = nextStarted(app);
                if (next == null) {
                    break;
                }
                if (current.get().isFinishing()) {
                    current.pause().stop().destroy();
                }
                lines.add("The app started: " + next.getComponent().getClassName());
                current = launch(next);
            }
            Activity screen = current.get();
            lines.add("Screen reached: " + screen.getClass().getSimpleName() + " (" + screen.getClass().getName() + ")");
            lines.add("It shows:");
            describe(screen.getWindow().getDecorView(), screen.getResources(), lines);
            StringBuilder out = new StringBuilder();
            for (String line : lines) {
                out.append(line).append('\n');
            }
            System.out.print(out);
            System.out.flush();
        } finally {
            server.stop();
            System.clearProperty("api.base.url");
        }
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle(200);
        return controller;
    }

    /** Lets the main looper run (clock moving on) until the app starts an activity, or SETTLE_MS pass. */
    private static Intent nextStarted(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(50);
            Thread.sleep(20);
        }
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One line per visible text, field, button, image and pager under view; hidden subtrees are left out. */
    private static void describe(View view, Resources res, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view, res);
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            lines.add("  field" + id + ": \"" + field.getText() + "\" (hint \"" + field.getHint() + "\")");
        } else if (view instanceof Button) {
            lines.add("  button" + id + ": \"" + ((Button) view).getText() + "\"");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                lines.add("  text" + id + ": \"" + text + "\"");
            }
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                int from = shadowOf(drawable).getCreatedFromResId();
                String image = from > 0 ? res.getResourceEntryName(from) : drawable.getClass().getSimpleName();
                lines.add("  " + (view.isClickable() ? "image button" : "image") + id + ": " + image);
            }
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            lines.add("  pager" + id + ": page " + (pager.getCurrentItem() + 1) + " of " + count);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A pager keeps its neighbouring pages laid out beside the one on screen.
                if (!(group instanceof ViewPager) || child.getGlobalVisibleRect(new Rect())) {
                    describe(child, res, lines);
                }
            }
        }
    }

    private static String idName(View view, Resources res) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return " " + res.getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }
}
