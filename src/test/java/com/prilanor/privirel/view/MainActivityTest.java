/*
 * Robolectric tests that start MainActivity as the launcher would and follow its
 * storage-permission path. On a first start the activity requests write storage. A granted answer
 * shows a progress dialog while theme files are copied, and then a MultiView keyboard fills the
 * frame layout. A later start finds the copied files, so it shows the keyboard at once with no
 * dialog. When the permission manager asks for a rationale, a dialog is shown first, and its OK
 * button makes the request. The static helpers advance the main looper and real time together,
 * because the work runs on background threads.
 */
package com.prilanor.privirel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.parse.ParseConfig;
import com.prilanor.privirel.controller.ThemePaths;

import bolts.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** MainActivity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one permission these tests grant, request and check.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() drives the activity through create, start, resume and visible, so each test begins
     * on a resumed screen.
     */
    private ActivityController<MainActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Lets the main looper's clock and real time run until done, for the background tasks. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is twenty seconds of wall time. If the condition is still false then, the
        // test fails with "waiting for " plus the label instead of spinning forever.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            // Each pass runs 10 ms of posted main-looper work, then sleeps 5 ms of real time so
            // background threads can progress and post their results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /**
     * Waits until the remote config has answered and the theme copy is done (each applies the
     * keyboard state again, replacing the keyboard), so a test's touches reach the last keyboard.
     */
    static void waitForStart(MainActivity activity) throws InterruptedException {
        // The executor is read as a ThreadPoolExecutor so its active count and queue show whether
        // any background task remains.
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        // A non-null "useSlave" value is taken as the sign that the remote config fetch has
        // answered.
        waitFor("the remote config", () -> ParseConfig.getCurrentConfig().get("useSlave") != null);
        // Each pass needs an idle executor, a MultiView in the frame and at least 300 ms since the
        // pass began. The second pass catches a keyboard replaced by work that the first pass let
        // finish.
        for (int pass = 0; pass < 2; pass++) {
            long settled = System.currentTimeMillis() + 300;
            waitFor("the keyboard", () -> background.getActiveCount() == 0 && background.getQueue().isEmpty()
                    && keyboardShown(activity) && System.currentTimeMillis() > settled);
        }
    }

    /**
     * An empty frame gives false rather than failing. Any first child other than a MultiView also
     * gives false.
     */
    static boolean keyboardShown(MainActivity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frameLayout);
        return frame.getChildCount() > 0 && frame.getChildAt(0) instanceof MultiView;
    }

    @Test
    public void firstStartAsksForStorageCopiesTheThemeOnceThenShowsTheKeyboard() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Without the permission, launching alone issues the request, and storage is the first
        // requested name.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(keyboardShown(activity));

        // As on a device: the answer comes while the screen is paused, and it resumes at once.
        shadowOf(app).grantPermissions(STORAGE);
        // The answer is delivered between pause and resume, with 138 passed as the request code.
        controller.pause();
        activity.onRequestPermissionsResult(138, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant starts the copy, so the progress dialog must already be showing while the
        // screen is still paused.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        controller.resume();
        waitFor("the keyboard", () -> keyboardShown(activity));
        assertFalse(progress.isShowing());
        // Only one dialog was shown across pause and resume, so the copy ran once.
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // one copy, shown once
        assertTrue(new File(ThemePaths.getUnzipFlagPath()).exists());
        assertTrue(new File(ThemePaths.getPortraitPlistPath()).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_test_input_area).getVisibility());
        assertTrue(ThemePaths.getFontFilePath().endsWith("PixelEmulator.ttf"));

        // Once copied, a later start shows the keyboard at once and copies nothing again.
        File copied = new File(ThemePaths.getPortraitPlistPath());
        // The plist is deleted but the unzip flag is kept. If a second start copied again, the
        // plist would reappear, so the final check that it stays gone shows that no copy ran.
        assertTrue(copied.delete());
        controller.pause().stop().destroy();
        // The reset clears the first start's dialogs, so getLatestDialog reports only what the
        // second start shows.
        ShadowDialog.reset();
        MainActivity again = launch().get();
        assertTrue(keyboardShown(again));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(copied.exists());
    }

    @Test
    public void storageDeniedOnceShowsTheRationaleDialogWhoseOkAsksAgain() {
        // With the rationale flag set, the activity shows its own dialog instead of requesting, so
        // nothing is recorded as requested yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        MainActivity activity = launch().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        TextView text = rationale.findViewById(R.id.first_tv);
        assertEquals(app.getString(R.string.grant_permissions), text.getText().toString());
        // One click on OK both issues the storage request and dismisses the rationale dialog.
        rationale.findViewById(R.id.tv_ok).performClick();
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(rationale.isShowing());
    }
}
