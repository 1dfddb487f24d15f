package com.prilanor.privirel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.prilanor.privirel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of a device: starts MainActivity as the launcher does, under Robolectric, and
 * lets a person use it from standard input. Not a test (no *Test name); run it with the README's
 * start command. Commands: tap X Y, longpress X Y [MS], swipe X1 Y1 X2 Y2 [STEPS], down X Y,
 * move X Y, up X Y, allow, deny, enable, pick, wait MS, shot FILE, texts, quit; overlay
 * allow|deny (the overlay-permission settings screen), back, install PKG (an app that takes
 * shared text and images). After each command it reports the activities the app started, a new
 * toast and the end of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Runs this class through JUnit, so the Robolectric runner builds the sandbox and the app
     * before run starts.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric's main-thread executor is not a daemon: without exit the JVM never ends.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String HOST = "com.prilanor.privirel";
    private ActivityController<MainActivity> controller;
    private long heldSince;

    @Test
    public void run() throws Exception {
        // -Dhost=installed: the host keyboard app is on the device; -Dhost=enabled: its keyboard
        // is also enabled in the system's input-method settings.
        if (System.getProperty("host") != null) {
            // A bare PackageInfo is enough to make the package show up in package-manager queries.
            PackageInfo host = new PackageInfo();
            host.packageName = HOST;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
            if ("enabled".equals(System.getProperty("host"))) {
                enableHostKeyboard();
            }
        }
        // The same action, category and component the launcher sends, so MainActivity sees a
        // normal start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() takes the activity through create, start, resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // First layout and start-up work finish before the size is printed; otherwise the size can
        // read 0x0.
        settle(500);
        View root = controller.get().getWindow().getDecorView();
        System.out.println("ready " + root.getWidth() + "x" + root.getHeight());
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // End of input ends the run just as quit does.
        for (String line; (line = in.readLine()) != null; ) {
            // A blank line splits to one empty word and falls through to the usage text.
            String[] w = line.trim().split("\\s+");
            try {
                if (!command(w)) {
                    return;
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private boolean command(String[] w) throws Exception {
        switch (w[0]) {
            case "tap":
                // One step over 50 ms: a down and an up at the same point, with no move between.
                touch(f(w, 1), f(w, 2), f(w, 1), f(w, 2), 1, 50);
                break;
            case "longpress":
                touch(f(w, 1), f(w, 2), f(w, 1), f(w, 2), 1, w.length > 3 ? Long.parseLong(w[3]) : 800);
                break;
            case "swipe":
                // With the default of 12 steps over 400 ms, each step is 400 / 12 = 33 ms, so
                // about 396 ms in all.
                touch(f(w, 1), f(w, 2), f(w, 3), f(w, 4), w.length > 5 ? Integer.parseInt(w[5]) : 12, 400);
                break;
            case "down":
            case "move":
            case "up":
                hold(w[0], f(w, 1), f(w, 2));
                break;
            case "allow":
                answerPermission(true);
                break;
            case "deny":
                answerPermission(false);
                break;
            case "enable":
                enableHostKeyboard();
                settle(1000);
                break;
            case "pick":
                // The component is given relative to the host package. This only sets the default;
                // enable lists the keyboard.
                Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD, HOST + "/.Keyboard");
                settle(1000);
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "shot":
                shot(w[1]);
                break;
            case "texts":
                texts();
                break;
            case "overlay":
                answerOverlay("allow".equals(w[1]));
                break;
            case "back":
                // (-1, -1) lies in no overlay placed at non-negative coordinates, so back goes to
                // the showing dialog or the activity.
                View window = touchWindow(-1, -1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                settle(300);
                break;
            case "install":
                install(w[1]);
                break;
            case "quit":
                System.out.println("bye");
                return false;
            default:
                System.out.println("? commands: tap X Y | longpress X Y [MS] | swipe X1 Y1 X2 Y2 [STEPS]"
                        + " | down|move|up X Y | allow | deny | enable | pick | wait MS | shot FILE | texts | quit");
                // The unknown word is not echoed with ok, and nothing is reported.
                return true;
        }
        System.out.println("ok " + String.join(" ", w));
        report();
        return true;
    }

    /**
     * The number of toasts already reported; only a higher count prints.
     */
    private int toasts;
    /**
     * Set once, so the closed screen is reported only the first time.
     */
    private boolean finished;

    /** What a person would see change besides the window: another app, a toast, the home screen. */
    private void report() {
        // Each call removes the intent it returns, so every start is printed once.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started " + i.getAction() + " " + i.getData()
                    + (i.getComponent() != null ? " " + i.getComponent().flattenToShortString() : ""));
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            // If several toasts came in one command, only the latest one's text is printed.
            System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (!finished && controller.get().isFinishing()) {
            finished = true;
            System.out.println("finished: the screen closed");
        }
    }

    /** Installs PKG with one activity that takes shared text and images. */
    private static void install(String pkg) throws Exception {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        // Implicit intents are resolved with CATEGORY_DEFAULT; a filter without it would never
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(share);
        shadowOf(pm).addIntentFilterForActivity(share, filter);
    }

    /**
     * Answers the overlay-permission settings screen the app opened: the activity pauses under it,
     * the person turns the switch on or leaves it off and comes back.
     */
    private void answerOverlay(boolean allow) {
        // Set before resume, so the app sees the new state when it checks on coming back.
        ShadowSettings.setCanDrawOverlays(allow);
        controller.pause();
        // The result is cancelled either way. The answer shows only in the overlay permission the
        // app reads.
        shadowOf(controller.get()).receiveResult(
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + controller.get().getPackageName())),
                Activity.RESULT_CANCELED, null);
        controller.resume();
        settle(300);
    }

    /** The app's windows of system types (over every screen), oldest first. */
    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> out = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only types from FIRST_SYSTEM_WINDOW upward count. Application windows and their
            // panels are left out.
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
                out.add(v);
            }
        }
        return out;
    }

    private static WindowManager.LayoutParams at(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * The user turns the host keyboard on in the system's input-method settings.
     */
    private static void enableHostKeyboard() {
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This replaces the enabled list with the host keyboard alone.
        shadowOf(imm).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(HOST, HOST + ".Keyboard", "Host", null)));
    }

    private static float f(String[] w, int i) {
        return Float.parseFloat(w[i]);
    }

    /**
     * The window that takes touches at (x, y): an overlay window there, else the newest showing
     * dialog, else the activity.
     */
    private View touchWindow(float x, float y) {
        for (View v : overlays()) {
            // Bounds are half-open: a point on the left or top edge is inside, and one at x +
            // width or y + height is outside.
            if (x >= at(v).x && y >= at(v).y && x < at(v).x + v.getWidth() && y < at(v).y + v.getHeight()) {
                return v;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return controller.get().getWindow().getDecorView();
    }

    /**
     * Presses at (x1, y1), moves in steps to (x2, y2) over durationMs, then lifts.
     */
    private void touch(float x1, float y1, float x2, float y2, int steps, long durationMs) {
        // The window is chosen from the press point only. The whole gesture goes to it even if the
        // finger leaves it.
        View target = touchWindow(x1, y1);
        frame(target);
        long down = SystemClock.uptimeMillis();
        send(target, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Runs what the down posted for now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        frame(target);
        for (int i = 1; i <= steps; i++) {
            long step = durationMs / steps;
            // The clock moves with the finger, so timed callbacks such as long-press detection
            // fire during the press. A longpress of 800 ms in one step advances 800 ms here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // At i == steps this lands exactly on (x2, y2).
            float x = x1 + (x2 - x1) * i / steps;
            float y = y1 + (y2 - y1) * i / steps;
            // A single step sends no move, so tap and longpress stay at one point.
            if (steps > 1) {
                send(target, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        frame(target);
        send(target, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
        settle(300);
        frame(target);
    }

    /**
     * One step of a press held across commands (down, move, up), so that a shot or a wait can
     * come while the finger is on the screen.
     */
    private void hold(String step, float x, float y) {
        int action = step.equals("down") ? MotionEvent.ACTION_DOWN
                : step.equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
        long now = SystemClock.uptimeMillis();
        // Only down sets the start time. A move or up with no earlier down uses 0 or the last
        // press's start.
        heldSince = action == MotionEvent.ACTION_DOWN ? now : heldSince;
        View target = touchWindow(x, y);
        // Every event carries the same down time, so the view treats them as one gesture.
        send(target, MotionEvent.obtain(heldSince, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        frame(target);
    }

    /**
     * An overlay window or a dialog gets the point in its own coordinates, where it is on the
     * screen; raw stays on the screen.
     */
    private void send(View target, MotionEvent event) {
        if (overlays().contains(target)) {
            // Example: an overlay at 100,200 gets a touch at 150,250 as 50,50.
            event.offsetLocation(-at(target).x, -at(target).y);
        } else if (target != controller.get().getWindow().getDecorView()) {
            // Example: a 800x600 dialog over a 1080x1920 activity has its origin at 140,660, so a
            // touch at 540,960 arrives as 400,300.
            float[] origin = dialogOrigin(target);
            event.offsetLocation(-origin[0], -origin[1]);
        }
        target.dispatchTouchEvent(event);
    }

    /** Where a dialog's window is: centred over the activity's. */
    private float[] dialogOrigin(View dialogWindow) {
        View root = controller.get().getWindow().getDecorView();
        return new float[] {(root.getWidth() - dialogWindow.getWidth()) / 2f, (root.getHeight() - dialogWindow.getHeight()) / 2f};
    }

    /**
     * Draws one frame, as a device does around a touch: the menu tab bar sizes its items while
     * drawing, the candidate strip marks the word under the finger, a pager scrolls to its page.
     */
    private static void frame(View window) {
        // A new bitmap is made each time. A window not yet laid out, with a width or height of 0,
        // makes createBitmap throw.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Answers the storage request as the system would: the activity pauses under the system's
     * question, gets the result, then resumes. A denial makes Android ask for a rationale next.
     */
    private void answerPermission(boolean allow) {
        Activity activity = controller.get();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        controller.pause();
        if (allow) {
            // Allowing grants read access together with write access.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            // After a denial, the app is told to show a rationale next time.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // The result is delivered with request code 138. An activity that checks the code reacts
        // only if it asked with the same one.
        activity.onRequestPermissionsResult(138, new String[] {permission},
                new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        settle(1000);
    }

    /**
     * Lets about ms of real time pass on the main looper's clock too, so background work can hand
     * back its results and timed messages run as on a device.
     */
    private static void settle(long ms) {
        // Measured in wall time and always runs at least one pass, even for 0. The looper clock
        // moves 10 ms per pass, so slow passes leave it behind real time.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives background threads time to post their results to the main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt stops early and skips the final idle.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Runs whatever is now due before the command reports.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity's window with a showing dialog drawn centred over it.
     */
    private void shot(String file) throws Exception {
        View root = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A device draws a frame after every invalidation and Robolectric draws none: one frame
        // brings the views' buffers up to date, the next is the one saved.
        root.draw(canvas);
        root.draw(canvas);
        // Popup windows (key previews, the long-press grid) are windows of their own: each is
        // drawn where it shows.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View popup : windows) {
            ViewGroup.LayoutParams at = popup.getLayoutParams();
            if (popup.isShown() && at instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) at).type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
                canvas.save();
                canvas.translate(((WindowManager.LayoutParams) at).x, ((WindowManager.LayoutParams) at).y);
                popup.draw(canvas);
                canvas.restore();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // A dim of 120 out of 255 black over the activity, under the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            // The dialog window's alpha becomes layer alpha: 1.0 gives 255, and 0.5 gives 127.
            canvas.saveLayerAlpha(null, (int) (255 * dialog.getWindow().getAttributes().alpha));
            canvas.translate(dialogOrigin(d)[0], dialogOrigin(d)[1]);
            d.draw(canvas);
            canvas.restore();
        }
        // Overlays are drawn last, so they cover the dialog and the popups.
        for (View v : overlays()) {
            canvas.save();
            canvas.translate(at(v).x, at(v).y);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private void texts() {
        // The activity's window starts at the screen origin, so no offset is added.
        print(controller.get().getWindow().getDecorView(), "", new float[2]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            // Dialog texts are shifted by the dialog's origin, so they print in screen coordinates
            // like the activity's.
            print(dialog.getWindow().getDecorView(), "  ", dialogOrigin(dialog.getWindow().getDecorView()));
        }
        for (View v : overlays()) {
            // Only the position and size of an overlay are printed, not its texts.
            System.out.println("[overlay] at " + at(v).x + "," + at(v).y + " size " + v.getWidth() + "x" + v.getHeight());
        }
    }

    private static void print(View view, String indent, float[] origin) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\" at " + (int) (at[0] + origin[0]) + "," + (int) (at[1] + origin[1]));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the parent's indent, so each window prints as a flat list.
                print(group.getChildAt(i), indent, origin);
            }
        }
    }
}
