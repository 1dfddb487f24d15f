/*
 * Robolectric tests of MainActivity's secondary controls, driven by real touch and key events
 * where possible. The tests cover the try-theme dialog, the floating overlay button and its drag
 * and tap, the follow-us buttons, the store links, the back key and the banner pager. tap sends a
 * down/up pair to a view's center through the root view. touchOverlay converts a screen point into
 * the floating button's own coordinates. Two helpers read Robolectric's queues of started
 * activities. overlayAsked drains the queue of activities started for a result, and lastStarted
 * drains the plain started-activity queue. Calling either helper once before an action clears
 * older entries, so the next call sees only what that action started.
 */
package com.prilanor.privirel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.model.AndroidSlaveBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's extras: try-theme dialog, floating button, follow us, store links, back, banner pager. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExtrasTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent matches the launcher's: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at
     * MainActivity.
     */
    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())).setup();
    }

    /** A finger on v's middle, scrolled into view first. */
    private static void tap(View v) {
        // The view is scrolled on screen first so that its window coordinates land inside the
        // visible hierarchy. The rectangle is in the view's own coordinates, and the scroll is
        // immediate.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, a view at (100, 400) in its window, sized 200 by 80, is touched at (200,
        // 440).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events go through the root view, so normal hit-testing picks the target. Lifting 50
        // ms after the down keeps the gesture a tap. Idling the looper then runs any work that the
        // click posted.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen point (x, y) in the overlay button's window, wherever it is now. */
    private static void touchOverlay(View button, long down, int action, float x, float y) {
        // The overlay's x and y layout parameters give where its window currently sits on screen.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) button.getLayoutParams();
        // The down time stays fixed while the event time is now, so a run of calls forms one
        // gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Subtracting the window offset makes the point local to the button. With the window at
        // (120, 240), the screen point (148, 268) becomes (28, 28).
        event.offsetLocation(-window.x, -window.y);
        button.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DragFloatingButton floatingButton() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay button is added to the window manager rather than to the activity's views,
        // so it is looked up among the shadow's attached views. The result is null when none is
        // attached.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof DragFloatingButton) {
                return (DragFloatingButton) v;
            }
        }
        return null;
    }

    /** The overlay-permission settings opened since last asked, or null. */
    private static Intent overlayAsked(Activity activity) {
        // Started-for-result intents are consumed until an overlay-permission one is found. Other
        // intents are dropped on the way.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(r.intent.getAction())) {
                return r.intent;
            }
        }
        return null;
    }

    private void install(ComponentName activity, IntentFilter filter) {
        // Implicit activity starts only resolve to filters carrying the default category, so it is
        // added to every filter installed here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering both the activity and its filter lets the package manager resolve matching
        // intents to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    /** The last activity the app started, or null. */
    private Intent lastStarted() {
        Intent last = null;
        // The loop empties the queue, so the next call reports only activities started after this
        // one.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void showImageOpensTheTryThemeDialogWhoseOkOpensAFaintFieldToTypeIn() {
        // Until storage is granted the screen keeps its layout's look, the show image included.
        MainActivity activity = launch().get();
        // Storage is never granted here, so the show image from the layout is what gets tapped.
        tap(activity.findViewById(R.id.imgv_privirel_show));
        Dialog tryTheme = ShadowDialog.getLatestDialog();
        assertTrue(tryTheme.isShowing());

        tap(tryTheme.findViewById(R.id.tv_ok));
        assertFalse(tryTheme.isShowing());
        Dialog faint = ShadowDialog.getLatestDialog();
        assertTrue(faint.isShowing());
        // The field's window alpha must be exactly 0.2, and focus must sit on an EditText inside
        // it.
        assertEquals(0.2f, faint.getWindow().getAttributes().alpha, 0f);
        assertTrue(faint.getWindow().getDecorView().findFocus() instanceof EditText);
    }

    @Test
    public void overlaySettingsAreAskedOnceThenTheButtonFloatsWhileResumed() {
        ActivityController<MainActivity> controller = launch();
        // The first resume opens the overlay settings for a result. The returned intent is kept so
        // a result can be delivered for it later, and no button exists yet.
        Intent asked = overlayAsked(controller.get());
        assertNull(floatingButton());
        controller.pause().resume();
        // A second resume does not open the settings again.
        assertNull(overlayAsked(controller.get()));

        // The person turns overlays on in the settings and comes back.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        // The result is delivered while paused, matching a return from the settings screen.
        shadowOf(controller.get()).receiveResult(asked, Activity.RESULT_OK, null);
        controller.resume();
        assertNotNull(floatingButton());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                ((WindowManager.LayoutParams) floatingButton().getLayoutParams()).type);
        controller.pause();
        assertNull(floatingButton());
    }

    @Test
    public void draggingTheFloatingButtonMovesItAndOpensNothingATapOpensTheDialogOnce() {
        // With overlays allowed from the start, launching alone attaches the button.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        DragFloatingButton button = floatingButton();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) button.getLayoutParams();

        long down = SystemClock.uptimeMillis();
        // The finger goes down at (28, 28) and moves 12 px right and 24 px down per step over ten
        // steps. The asserts require the window to end at (120, 240), the finger's total travel to
        // (148, 268).
        touchOverlay(button, down, MotionEvent.ACTION_DOWN, 28, 28);
        for (int i = 1; i <= 10; i++) {
            touchOverlay(button, down, MotionEvent.ACTION_MOVE, 28 + 12 * i, 28 + 24 * i);
        }
        touchOverlay(button, down, MotionEvent.ACTION_UP, 148, 268);
        assertEquals(120, window.x);
        assertEquals(240, window.y);
        // A drag must open no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Two plain taps: the button floats over the dialog the first opens; the second adds nothing.
        for (int tap = 0; tap < 2; tap++) {
            down = SystemClock.uptimeMillis();
            touchOverlay(button, down, MotionEvent.ACTION_DOWN, 148, 268);
            touchOverlay(button, down, MotionEvent.ACTION_UP, 148, 268);
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void followUsStartsEachInstalledAppsPageElseToastsThatItIsNotInstalled() throws Exception {
        MainActivity activity = launch().get();
        // When checking is on, starting an intent that no installed activity resolves fails as it
        // would on a device, instead of being recorded as started.
        shadowOf(app).checkActivities(true);
        // Drained here so that the checks below see only intents from the taps.
        lastStarted();
        int[] buttons = {R.id.fllow_us_facebook, R.id.fllow_us_insgram, R.id.fllow_us_twitter};
        // Each entry has three space-separated parts. The label fills the not-installed toast, the
        // flattened component is the expected handler, and the URI is the data it must open.
        String[] pages = {"Facebook com.facebook.katana/.IntentUriHandler fb://page/1000000000000000",
                "Instagram com.instagram.android/.activity.UrlHandlerActivity http://instagram.com/_uid/1000000000",
                "Twitter com.twitter.android/.UrlInterpreterActivity https://twitter.com/example_app"};
        // Not installed; installed (found by its share activity) without the page's activity; with it.
        for (int step = 0; step < 3; step++) {
            for (int i = 0; i < 3; i++) {
                String[] page = pages[i].split(" ");
                ComponentName handler = ComponentName.unflattenFromString(page[1]);
                String pkg = handler.getPackageName();
                if (step == 1) {
                    install(new ComponentName(pkg, pkg + ".Share"), new IntentFilter(Intent.ACTION_SEND, "*/*"));
                } else if (step == 2) {
                    IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
                    view.addDataScheme(Uri.parse(page[2]).getScheme());
                    install(handler, view);
                }
                ShadowToast.reset();
                tap(activity.findViewById(buttons[i]));
                Intent started = lastStarted();
                if (step < 2) {
                    assertEquals(app.getString(R.string.app_not_installed, page[0]), ShadowToast.getTextOfLatestToast());
                    assertNull(started);
                } else {
                    assertEquals(page[1] + " " + page[2], started.getComponent().flattenToShortString() + " " + started.getData());
                }
            }
        }
    }

    @Test
    public void theToolbarItemAndTheJumpTextOpenTheStorePage() throws Exception {
        // Storage is granted up front so that the demo keyboard, and with it the jump text, gets
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch().get();
        // Both controls must open the URI from the privirel_address string.
        Uri store = Uri.parse(app.getString(R.string.privirel_address));
        lastStarted();
        tap(activity.findViewById(R.id.menu_download));
        assertEquals(store, lastStarted().getData());

        // The jump text shows, and listens, once the demo keyboard is built.
        MainActivityTest.waitFor("the demo keyboard", () -> activity.getKeyboardController() != null);
        tap(activity.findViewById(R.id.jump_to_play));
        assertEquals(store, lastStarted().getData());
    }

    @Test
    public void aBannerPagerMadeInCodeKeepsTheListenerSetBeforeItsBannersAndPassesOverANullRow() {
        // Two beans, each with a package name and an image URL on the local host.
        AndroidSlaveBean[] banners = new AndroidSlaveBean[2];
        for (int i = 0; i < 2; i++) {
            banners[i] = new AndroidSlaveBean();
            banners[i].setPackageName("com.example.theme" + i);
            banners[i].setImageUrl("http://127.0.0.1:1337/banners/" + i + ".png");
        }
        // The adapter must drop null rows from the list it is given.
        assertFalse(new AdsPagerAdapter(app, new ArrayList<>(Arrays.asList(banners[0], null))).slaves.contains(null));

        List<Integer> selected = new ArrayList<>();
        // The listener is set before the adapter. Selection must report 0 when the adapter is set
        // and 1 after setCurrentItem(1), which shows the listener survives setAdapter.
        LoopViewPager pager = new LoopViewPager(app);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setAdapter(new AdsPagerAdapter(app, new ArrayList<>(Arrays.asList(banners))));
        pager.setCurrentItem(1);
        assertEquals(Arrays.asList(0, 1), selected);
    }

    @Test
    public void backClosesTheSharePanelWhenItShowsElseTheScreen() {
        MainActivity activity = launch().get();
        View window = activity.getWindow().getDecorView();
        View sharePanel = activity.findViewById(R.id.share_to);
        sharePanel.setVisibility(View.VISIBLE); // nothing in the app shows it yet
        // The first back press hides the panel and leaves the activity running. The second
        // finishes the screen. The panel stays gone after both presses.
        for (int i = 0; i < 2; i++) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, sharePanel.getVisibility());
            assertEquals(i == 1, activity.isFinishing());
        }
    }
}
