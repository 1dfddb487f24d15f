/*
 * Tests MainActivity against a Parse Server on the loopback address, checking how the remote
 * useSlave switch, its stored copy and the host package decide between two modes. One is the demo
 * keyboard with looping banners; the other is the host-keyboard mode with its dialogs. switchOff
 * runs before and after every test, so both the server and the stored answer begin at false. Tests
 * then change the server with setServerSwitch, fake the host package and its enabled input method
 * through Robolectric shadows, and launch the activity. opened() drains the intents started so
 * far, so a call right before an action leaves only that action's intents for the next call.
 */
package com.prilanor.privirel.view;

import static com.prilanor.privirel.view.MainActivityTest.keyboardShown;
import static com.prilanor.privirel.view.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseTestReset;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.controller.LRKeyboardController;
import com.prilanor.privirel.controller.ParseManager;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.model.AndroidSlaveBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Remote switches, banners and the host-keyboard mode against the Parse Server that
 * server/run.sh starts on this machine (seeded: useSlave false, ten android_slave rows).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    /**
     * Used both as the host's package name and as the id of its input method.
     */
    private static final String HOST = "com.prilanor.privirel";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The server's switch back to the seed, and the stored answer as a fresh install has it. */
    @Before
    @After
    public void switchOff() throws Exception {
        // Robolectric gives each test a fresh application, so the grant is repeated here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setServerSwitch(false);
        SharedPreferenceManager.INSTANCE.putBooleanValue("useSlave", false);
    }

    /** Sets useSlave on the server with the master key, as its owner would. */
    private static void setServerSwitch(boolean on) throws Exception {
        // A PUT to the server's config endpoint made with the master key; the asserted 200 makes a
        // test fail early when the server is not running.
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/config").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("X-Parse-Application-Id", "blackcastle");
        put.setRequestProperty("X-Parse-Master-Key", "blackcastle-master");
        put.setRequestProperty("Content-Type", "application/json");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            // Writes useSlave with the given value and nativeAdInSlave always true.
            out.write(("{\"params\":{\"useSlave\":" + on + ",\"nativeAdInSlave\":true}}").getBytes());
        }
        assertEquals(200, put.getResponseCode());
    }

    private void installHost(boolean keyboardEnabled) {
        // A package record holding only the name, enough for the app to find the host installed.
        PackageInfo host = new PackageInfo();
        host.packageName = HOST;
        shadowOf(app.getPackageManager()).installPackage(host);
        if (keyboardEnabled) {
            enableHostKeyboard();
        }
    }

    private void enableHostKeyboard() {
        // The enabled list holds only the host's input method, with service HOST + ".Keyboard".
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(HOST, HOST + ".Keyboard", "Host", null)));
    }

    private ActivityController<MainActivity> launch() {
        // The returned controller lets a test later pause, stop and destroy the activity.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MainActivity.class.getName())).setup();
    }

    /** What the app asked the system to open since the last call. */
    private List<Intent> opened() {
        List<Intent> all = new ArrayList<>();
        // Each getNextStartedActivity removes the intent it returns, so the loop empties the
        // queue.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            all.add(i);
        }
        return all;
    }

    private static boolean logged(String event) {
        // Matches by prefix on messages logged under the tag AppEventsLogger.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    @Test
    public void withTheSwitchOffTheDemoKeyboardShowsEightLoopingBannersOfTheSeededRows() throws Exception {
        installHost(true);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        AdsPagerAdapter banners = activity.themeAdsAdapter;
        waitFor("the keyboard and the banners", () -> keyboardShown(activity) && banners.getCount() == 8);
        // The default passed is true, so reading false proves the stored answer was written as
        // false.
        assertFalse(SharedPreferenceManager.INSTANCE.getBooleanValue("useSlave", true));
        List<String> stored = ParseManager.INSTANCE.localSlaveList();
        assertEquals(10, stored.size());
        Set<String> shown = new HashSet<>();
        for (AndroidSlaveBean banner : banners.slaves) {
            shown.add(banner.getPackageName());
        }
        // Eight distinct packages, all from the ten stored rows.
        assertEquals(8, shown.size());
        assertTrue(stored.containsAll(shown));
        assertFalse("this theme is no banner of its own", shown.contains(app.getPackageName()));
        // The ad slot asked the stand-in, which answers no fill next: the banners stay as they are.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, banners.getCount());

        LoopViewPager pager = (LoopViewPager) activity.findViewById(R.id.vp_ads);
        int first = pager.getCurrentItem();
        for (int i = 1; i <= 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            // Each 3000 ms turns one page and wraps at 8: from page 6, three turns lead to (6 + 3)
            // % 8 = 1.
            assertEquals("after " + i + " turns", (first + i) % 8, pager.getCurrentItem());
        }
        ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.image_ad);
        // Waits for the page's image to become a bitmap of the width the test expects from the
        // server.
        waitFor("a banner image from the server", () -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 592);
        // Drains earlier intents so that get(0) below is the click's intent.
        opened();
        page.performClick();
        String store = opened().get(0).getDataString();
        // The checked prefix is 20 characters long, so substring(20) leaves the package, which
        // must be one of the shown banners.
        assertTrue(store, store.startsWith("market://details?id=") && shown.contains(store.substring(20)));
        assertTrue(logged("ClickViewPager"));

        // The closed screen's pager turns no more.
        controller.pause().stop().destroy();
        int last = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // After destroy the pager stays on the same page through a full 3000 ms turn.
        assertEquals(last, pager.getCurrentItem());
        // The next start fetches the same list: it is not stored again, and still makes the banners.
        MainActivity again = launch().get();
        waitFor("the banners again", () -> again.themeAdsAdapter.getCount() == 8);
        // The stored list is unchanged after the second fetch.
        assertEquals(stored, ParseManager.INSTANCE.localSlaveList());
    }

    @Test
    public void withTheSwitchOnAndTheHostKeyboardEnabledTheTryBoxShowsAndActivateOpensTheHost() throws Exception {
        setServerSwitch(true);
        installHost(true);
        MainActivity activity = launch().get();
        waitFor("the host-keyboard mode", () -> activity.findViewById(R.id.linear_active).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_try).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_faq).getVisibility());
        // The demo keyboard is INVISIBLE rather than GONE in this mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.keyboard).getVisibility());
        waitFor("the try-theme dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);

        ShadowDialog.getLatestDialog().dismiss();
        opened();
        // Dismisses the dialog and drains intents first, so the next opened() holds only the
        // button's intent.
        activity.findViewById(R.id.btn_active_theme).performClick();
        Intent open = opened().get(0);
        assertEquals("pinssiblefancykeyboard://openofficialtheme?id=" + Constant.THEME_ID, open.getDataString());
        // The default -1 tells a missing extra apart from the expected 0.
        assertEquals(0, open.getIntExtra("ToFragment", -1));
        assertTrue(logged("ActiveMaster"));
    }

    /** A first start in the host-keyboard mode, the host's keyboard off: the enable dialog, the settings opened. */
    private Dialog enableDialog() throws Exception {
        setServerSwitch(true);
        // The host is installed but its keyboard is not enabled, which is what brings up the
        // enable dialog.
        installHost(false);
        launch();
        waitFor("the enable dialog", () -> ShadowDialog.getLatestDialog() instanceof EnableKeyboardDialog);
        // Each poll drains the intents, so the condition holds once a settings intent appears
        // among those started since the last poll.
        waitFor("the input-method settings", () -> opened().stream()
                .anyMatch(open -> Settings.ACTION_INPUT_METHOD_SETTINGS.equals(open.getAction())));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void enableDialogOpensTheSettingsThenThePickerAndClosesOnceTheHostKeyboardIsSelected() throws Exception {
        Dialog dialog = enableDialog();
        enableHostKeyboard();
        TextView firstStep = dialog.findViewById(R.id.first_btn_icon);
        // Enabling the host's input method turns the first step's icon into a check mark and
        // unlocks the second step.
        waitFor("step one done", () -> "√".contentEquals(firstStep.getText()));
        assertTrue(dialog.findViewById(R.id.second_btn).isEnabled());
        // Making the host the default input method, in the short package/.Class form, is what
        // closes the dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, HOST + "/.Keyboard");
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("√", ((TextView) dialog.findViewById(R.id.second_btn_icon)).getText().toString());
    }

    @Test
    public void aClosedEnableDialogWatchesTheSettingsNoMore() throws Exception {
        enableDialog().onBackPressed();
        enableHostKeyboard();
        Thread.sleep(1200); // it looked every 500 ms
        // Runs anything the dialog posted before it was closed.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing opened, so the closed dialog never reacted to the newly enabled keyboard.
        assertEquals(Collections.emptyList(), opened());
    }

    @Test
    public void withTheServerDownTheAppStartsFromWhatItCachedTheDemoKeyboardOnAFirstStart() throws Exception {
        installHost(true);
        // Stored values set before launch are what the offline start must fall back on.
        SharedPreferenceManager.INSTANCE.putBooleanValue("nativeAdInSlave", false);
        ParseManager.INSTANCE.updateSlaveList(new ArrayList<>(Collections.singletonList("com.example.kept")));
        // Reflection reaches Parse's retry delay, a static setter on ParseRequest, so failed
        // requests retry after 1 ms rather than the 1000 ms restored below.
        Method retryDelay = Class.forName("com.parse.ParseRequest").getMethod("setDefaultInitialRetryDelay", long.class);
        retryDelay.setAccessible(true);
        try {
            MainActivity activity;
            // A server that takes the requests and never answers, until it goes away.
            try (ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                // Resets Parse's static state so it can be initialized again against this socket,
                // then registers the Word subclass anew.
                new ParseTestReset().onSetupApplicationState();
                ParseObject.registerSubclass(Word.class);
                Parse.initialize(new Parse.Configuration.Builder(app).applicationId("blackcastle")
                        .server("http://127.0.0.1:" + down.getLocalPort() + "/parse/").build());
                retryDelay.invoke(null, 1L);
                activity = launch().get();
                waitFor("the keyboard", () -> keyboardShown(activity));
            }
            LRKeyboardController before = activity.getKeyboardController();
            // The failed fetch applies the state again, which gives the activity a new keyboard
            // controller.
            waitFor("the failed config fetch to apply the state again", () -> activity.getKeyboardController() != before);
            assertTrue(keyboardShown(activity));
            assertFalse(ParseManager.INSTANCE.isDefaultNativeAdInSlaveShow());
            // The cached list and the stored ad setting survive the failed fetch, and no banners
            // are made.
            assertEquals(Collections.singletonList("com.example.kept"), ParseManager.INSTANCE.localSlaveList());
            assertEquals(0, activity.themeAdsAdapter.getCount());

            // a later start, still offline, after an earlier one was told to use the host keyboard
            SharedPreferenceManager.INSTANCE.putBooleanValue("useSlave", true);
            MainActivity again = launch().get();
            waitFor("the host-keyboard mode", () -> again.findViewById(R.id.linear_active).getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, again.findViewById(R.id.keyboard).getVisibility());
        } finally {
            // Restores the retry delay to 1000 ms even when an assertion fails.
            retryDelay.invoke(null, 1000L);
        }
    }
}
