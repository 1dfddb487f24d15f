/*
 * Hosts a keyboard demo screen. It records whether the text engine is supported, finds the views,
 * sets up the toolbar and a looping banner pager, and asks the server for a list of banner rows.
 * On each resume it checks storage permission and, the first time, copies the bundled theme images
 * on a background task. Then applyKeyboardState picks one of two layouts. If the
 * com.prilanor.privirel package is installed and the remote config allows it, the screen shows a
 * plain edit box. Otherwise it builds an in-app keyboard with a tab bar that switches font,
 * keyboard, emoji and art panels. Key presses flow through onKeyInput into the InputEngine. The
 * engine answers through onSuggestionsUpdated and insertText, which post messages to mainHandler.
 * A floating overlay button is added on resume and removed on pause.
 */
package com.prilanor.privirel.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.facebook.appevents.AppEventsLogger;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FancyApplication;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.AssetsManager;
import com.prilanor.privirel.controller.DrawableManager;
import com.prilanor.privirel.controller.EffectsManager;
import com.prilanor.privirel.controller.FontHelper;
import com.prilanor.privirel.controller.LRKeyboardController;
import com.prilanor.privirel.controller.LanguageManager;
import com.prilanor.privirel.controller.LogEventManager;
import com.prilanor.privirel.controller.ParseManager;
import com.prilanor.privirel.controller.SharedPreferenceManager;
import com.prilanor.privirel.controller.SwipeManager;
import com.prilanor.privirel.controller.ThemeManager;
import com.prilanor.privirel.controller.ThemePaths;
import com.prilanor.privirel.controller.Updatable;
import com.prilanor.privirel.input.Candidate;
import com.prilanor.privirel.input.InputEngine;
import com.prilanor.privirel.input.SuggestionListener;
import com.prilanor.privirel.input.TextSink;
import com.prilanor.privirel.fancytabbar.DrawableTabAdapter;
import com.prilanor.privirel.fancytabbar.listener.TabItemSelectedListener;
import com.prilanor.privirel.keylayout.KeyboardKey;
import com.prilanor.privirel.keylayout.KeyboardLayout;
import com.prilanor.privirel.pager.NumberRowPagerAdapter;
import com.prilanor.privirel.art.ArtPanel;
import com.prilanor.privirel.emoji.EmojiPanel;
import com.prilanor.privirel.font.FontPanel;
import com.prilanor.privirel.model.AndroidSlaveBean;
import com.prilanor.privirel.model.Point;
import com.prilanor.privirel.utils.DensityUtils;
import com.prilanor.privirel.utils.IntentUtils;
import com.prilanor.privirel.utils.SocialLauncher;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The four interfaces let the keyboard views, the input engine and the tab bar call back into this
 * activity. onClick serves every plain button on the screen, and the two interfaces passed to the
 * engine are both met by this one object.
 */
public class MainActivity extends AppCompatActivity implements OnClickListener,
        SuggestionListener, TextSink, TabItemSelectedListener {
    /**
     * These two values are the message codes for mainHandler. Keeping them different lets
     * removeMessages drop only a pending message of the same kind, so a new suggestion list never
     * cancels queued text or the reverse.
     */
    static int SUGGESTIONS_MESSAGE = 1;
    static int TEXT_MESSAGE = 2;
    AdsPagerAdapter adsPagerAdapter;
    /**
     * Used only in the layout for the installed package, where it gets a 60 dp height. The in-app
     * keyboard layout hides it and sets its height to 0 so it takes no space.
     */
    EditText tryEditText;
    private LinearLayout activeLayout;
    private ImageView facebookButton, twitterButton, instagramButton;
    private Button activeThemeButton;
    private ImageView showImageView;
    private TextView faqTextView;
    private DragFloatingButton dragFloatingButton;

    /**
     * Receives the text built by appendText. Its visibility also decides whether the emoji and art
     * panels get this activity as their listener, because it is visible only in the in-app layout
     * when the engine is present.
     */
    private TextView testInputArea;

    /**
     * The suggestion strip shares its place with tabViewPager. showSuggestions and showTabPager
     * each make one of the two visible and hide the other.
     */
    private CandidateView candidateView;

    /**
     * Taken from the application context. It adds and removes dragFloatingButton as a separate
     * overlay window, outside this activity's own view tree.
     */
    private WindowManager windowManager;

    AdsPagerAdapter themeAdsAdapter;
    /**
     * Both dialogs are built lazily on first use and then reused. Null means the dialog has not
     * been built yet, not that it was dismissed.
     */
    Dialog tryThemeDialog;
    Dialog permissionDialog;
    /**
     * Created in setupAds, so it is null before that call. While it is showing, checkFilesAndInit
     * returns early, which keeps two theme copies from running at once.
     */
    ProgressDialog progressDialog;
    private InputEngine inputEngine;
    private ViewPager tabViewPager;

    private LRKeyboardController keyboardController;

    /**
     * Index of the panel now shown in contentFrame, numbered as in switchPanel. applyKeyboardState
     * sets it to 1 to match the tab that is selected first.
     */
    private int currentPanelMode;
    private ViewGroup contentFrame;
    private ViewGroup emojiPanelView;

    private NumberRowPagerAdapter menuPagerAdapter;
    private ViewGroup fontPanelView;
    private ViewGroup artPanelView;
    private MultiView multiView;

    private LoopViewPager adsPager;
    private TextView jumpToPlayText;
    private LinearLayout keyboardLayout;

    private Toolbar toolbar;
    private ImageView imeBackground;
    FrameLayout shareToLayout;
    /**
     * applyKeyboardState runs on every resume. This flag limits the enable-keyboard dialog and its
     * broadcast to the first time the keyboard is found disabled in this activity instance.
     */
    private boolean firstLaunch = true;

    /**
     * Set after the overlay settings screen is opened and not reset anywhere in this class. Later
     * resumes without the permission return quietly instead of reopening settings.
     */
    private boolean overlayRequested = false;

    /**
     * Built at field initialisation and given this activity for both constructor arguments.
     * Suggestion lists and text from the engine are routed to the UI side through it.
     */
    MainHandler mainHandler = new MainHandler(this, this);
    /**
     * insertText copies its isEmoji argument here. When the value is true, appendText passes the
     * incoming text, and any committed suggestion, through FontHelper.transFont.
     */
    private boolean fontTransEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters. The engine preference must be stored before any input callback
        // reads it. setupAds sets listeners on views that initViews finds. fetchSlaveList comes
        // last because its callback writes to themeAdsAdapter, which setupAds creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slave_service_view);
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The need-engine preference records support as NEED_ENGINE and no support as NO_ENGINE.
        // onKeyInput, onEngineInput and applyKeyboardState all branch on this stored value.
        if (IntentUtils.isEngineSupported()) {
            SharedPreferenceManager.INSTANCE.setNeedEngine(SharedPreferenceManager.NEED_ENGINE);
            LanguageManager.init(this);
            // The engine is created eagerly only when it is supported. In every other case
            // getInputEngine creates it lazily on first use.
            inputEngine = getInputEngine();
            FontHelper.INSTANCE.restoreFontTranslation();
        } else {
            SharedPreferenceManager.INSTANCE.setNeedEngine(SharedPreferenceManager.NO_ENGINE);
        }

        // candidateView is looked up here instead of in initViews, but it must exist before
        // showSuggestions, showTabPager or updateSuggestions run.
        candidateView = (CandidateView) findViewById(R.id.candidateView);
        candidateView.setMainActivity(this);

        initViews();
        setupToolbar();
        setupAds();
        fetchSlaveList();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imeBackground = (ImageView) findViewById(R.id.ime_background);
        tabViewPager = (ViewPager) findViewById(R.id.tab_view_pager);
        adsPager = (LoopViewPager) findViewById(R.id.vp_ads);
        contentFrame = (ViewGroup) findViewById(R.id.frameLayout);
        jumpToPlayText = (TextView) findViewById(R.id.jump_to_play);
        keyboardLayout = (LinearLayout) findViewById(R.id.keyboard);
        shareToLayout = (FrameLayout) findViewById(R.id.share_to);
        tryEditText = (EditText) findViewById(R.id.edt_try);
        activeLayout = (LinearLayout) findViewById(R.id.linear_active);
        facebookButton = (ImageView) findViewById(R.id.fllow_us_facebook);
        instagramButton = (ImageView) findViewById(R.id.fllow_us_insgram);
        twitterButton = (ImageView) findViewById(R.id.fllow_us_twitter);
        activeThemeButton = (Button) findViewById(R.id.btn_active_theme);
        showImageView = (ImageView) findViewById(R.id.imgv_privirel_show);
        faqTextView = (TextView) findViewById(R.id.tv_faq);
        testInputArea = (TextView) findViewById(R.id.et_test_input_area);

        // The floating button is built with the application context and is not placed in the
        // layout. setupFloatButton later adds it to windowManager as its own window.
        dragFloatingButton = new DragFloatingButton(getApplicationContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dragFloatingButton.setLayoutParams(params);
        dragFloatingButton.setScaleType(ImageView.ScaleType.CENTER);
        dragFloatingButton.setImageResource(R.drawable.icon_fancy);
        dragFloatingButton.setBackgroundResource(R.drawable.circle_red);
        dragFloatingButton.setNormalBackgroud(R.drawable.circle_red);
        dragFloatingButton.setPressedDrawable(R.drawable.circle_tan);
        // Tapping the floating button opens the same try-theme dialog as the show image.
        dragFloatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showTryThemeDialog();
            }
        });
    }

    /**
     * synchronized because two paths can reach it, onResume and the overlay result in
     * onActivityResult. From Android M on, it first needs permission to draw overlays. If that is
     * missing, it opens the settings screen once and returns. The button is added later, when
     * onActivityResult sees result code 139 with the permission granted, or on a later resume.
     */
    private synchronized void setupFloatButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.canDrawOverlays(this)) {
                    if (!overlayRequested) {
                        requestOverlayPermission();
                        overlayRequested = true;
                    }
                    return;
                }
            } catch (Exception e) {
                FkLog.error("setupFloatButton error." + e.getLocalizedMessage());
                return;
            }
        }
        // Overlay window that floats the button above other content without taking focus
        WindowManager.LayoutParams params = ((FancyApplication) getApplication()).getFloatWindowParams();
        // A system alert window with these two flags never takes key focus, and touches outside
        // its bounds pass through to the windows behind it.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.START | Gravity.TOP;
        // The window starts at the button's current left and top. The width and height below add
        // those offsets to the measured size. For example, a left of 40 and a measured width of
        // 120 give a window 160 pixels wide.
        params.x = dragFloatingButton.getLeft();
        params.y = dragFloatingButton.getTop();
        dragFloatingButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = dragFloatingButton.getLeft() + dragFloatingButton.getMeasuredWidth();
        params.height = dragFloatingButton.getTop() + dragFloatingButton.getMeasuredHeight();
        // The view is removed first so a second call does not add the same view twice. removeView
        // throws when the view is not attached, and that case is only logged at debug level.
        try {
            windowManager.removeView(dragFloatingButton);
        } catch (Exception e) {
            FkLog.debug("no need to remove dragFloatingButton.");
        }
        try {
            windowManager.addView(dragFloatingButton, params);
        } catch (Exception e) {
            FkLog.error("setupFloatButton error." + e.getLocalizedMessage());
        }

    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.ime_name);
    }

    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    /**
     * The config listener reruns checkFilesAndInit whenever ParseManager reports an update. The
     * banner adapter starts with an empty list, and fetchSlaveList fills it later. The pager
     * auto-scrolls every 3000 ms and keeps three pages on each side built.
     */
    private void setupAds() {
        ParseManager.INSTANCE.initConfig(new Updatable() {
            @Override
            public void update() {
                checkFilesAndInit();
            }
        });
        progressDialog = new ProgressDialog(this);
        themeAdsAdapter = new AdsPagerAdapter(this, new ArrayList<>());
        adsPager.setAdapter(themeAdsAdapter);
        adsPager.setOffscreenPageLimit(3);
        adsPager.startAutoScroll(3000L);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        activeThemeButton.setOnClickListener(this);
        showImageView.setOnClickListener(this);
        // Every toolbar menu item opens the same address, whichever item was tapped.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                openPlayStore();
                return true;
            }
        });
        showImageView.setOnClickListener(this);
        faqTextView.setAutoLinkMask(Linkify.ALL);
        faqTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // An empty saved name keeps the default theme font file.
        if (!TextUtils.isEmpty(SharedPreferenceManager.INSTANCE.getSavedFontName())) {
        ThemePaths.setFontFileName(SharedPreferenceManager.INSTANCE.getSavedFontName());
        }
    }

    /**
     * Called from checkFilesAndInit once the unzip flag file exists, and from the continuation in
     * loadFilesAsync on the UI thread. It dismisses any progress dialog first, then reinitialises
     * the swipe, theme and effect managers. The layout depends on two things: whether the
     * com.prilanor.privirel package is installed, and whether ParseManager.isUseSlave is true. If
     * both hold, the edit-box layout is shown. If either fails, the in-app keyboard is built.
     */
    final void applyKeyboardState() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        SwipeManager.INSTANCE.init(this);
        ThemeManager.INSTANCE.initWithoutRefresh(this);
        EffectsManager.INSTANCE.init(this);

        if (IntentUtils.isAppInstalled(this, "com.prilanor.privirel")
                && ParseManager.INSTANCE.isUseSlave()) {
            showImageView.setVisibility(View.VISIBLE);
            testInputArea.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.INVISIBLE);
            // Setting the height to 0 along with INVISIBLE collapses the keyboard area, so the
            // edit box and FAQ text move up into its space.
            keyboardLayout.getLayoutParams().height = 0;
            tryEditText.setVisibility(View.VISIBLE);
            tryEditText.getLayoutParams().height = DensityUtils.dpToPx(60.0F);
            faqTextView.setVisibility(View.VISIBLE);
            jumpToPlayText.setVisibility(View.GONE);
            activeLayout.setVisibility(View.VISIBLE);
            showImageView.setVisibility(View.GONE);

            showTabPager();
            // When the keyboard is already enabled, the try dialog opens after a 500 ms delay.
            // Otherwise, only on the first pass, the enable-keyboard dialog opens and a local
            // broadcast with the SELECT_KEYBOARD_ACTION action is sent inside the app.
            if (IntentUtils.isKeyboardEnabled(this)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTryThemeDialog();
                    }
                }, 500L);
            } else if (firstLaunch) {
                firstLaunch = false;
                EnableKeyboardDialog.getInstance(this).show();
                EnableKeyboardDialog.getInstance(this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SELECT_KEYBOARD_ACTION"));
            }
        } else {
            tryEditText.setVisibility(View.INVISIBLE);
            tryEditText.getLayoutParams().height = 0;
            keyboardLayout.setVisibility(View.VISIBLE);
            keyboardLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen
                    .keyboard_portrait_height);
            jumpToPlayText.setVisibility(View.VISIBLE);
            activeLayout.setVisibility(View.GONE);
            showImageView.setVisibility(View.VISIBLE);
            faqTextView.setVisibility(View.GONE);
            Drawable drawable = DrawableManager.INSTANCE.create("kb_bg");
            imeBackground.setImageDrawable(drawable);

            // Order matters here. The tab bar is set up first. Then a fresh controller builds and
            // attaches the text keyboard. Then a new MultiView replaces whatever panel
            // contentFrame held before.
            setupMenuTabs();

            keyboardController = new LRKeyboardController(this);
            keyboardController.updateTextKeyboard();
            keyboardController.attachTextKeyboard();
            jumpToPlayText.setOnClickListener(this);
            multiView = new MultiView(this);
            contentFrame.removeAllViews();
            contentFrame.addView(multiView);

            // 1 matches the page and tab index chosen in setupMenuTabs. A later onPanelChanged(1)
            // is therefore ignored instead of rebuilding the keyboard panel.
            currentPanelMode = 1;
            // With the engine present, the test input area and the suggestion strip are used.
            // Without it, the show image and the tab pager appear instead.
            if (SharedPreferenceManager.INSTANCE.getNeedEngine() == SharedPreferenceManager.NEED_ENGINE) {
                showImageView.setVisibility(View.GONE);
                testInputArea.setVisibility(View.VISIBLE);
                showSuggestions();
            } else {
                showImageView.setVisibility(View.VISIBLE);
                testInputArea.setVisibility(View.GONE);
                showTabPager();
            }
        }
    }

    /**
     * Page 1 of the pager and primary tab 1 both select the keyboard. This works only because
     * createMenuIcons puts the keyboard icon second, which matches the numbering in switchPanel.
     */
    private void setupMenuTabs() {
        DrawableManager.INSTANCE.setBackgroundDrawable(tabViewPager,
                DrawableManager.INSTANCE.create("menu_bg"));
        menuPagerAdapter = new NumberRowPagerAdapter(this);
        tabViewPager.setAdapter(menuPagerAdapter);
        tabViewPager.setCurrentItem(1);
        Drawable drawable = DrawableManager.INSTANCE.create("menu_indicator");
        List<Drawable> list = createMenuIcons();
        menuPagerAdapter.getTabBar().setAdapter(new DrawableTabAdapter(list, drawable));
        menuPagerAdapter.getTabBar().setPrimaryItemIndex(1);
        menuPagerAdapter.getTabBar().setTabItemSelectedListener(this);
        ImageView imageView = (ImageView) menuPagerAdapter.getTabPage().findViewById(
                R.id.down_btn);
        DrawableManager.INSTANCE.createForImageView(imageView,
                "menu_btn_kbdown_selected", "menu_btn_kbdown");
    }

    /**
     * Each entry is a state list made of a selected image and a normal image. The list position is
     * the panel mode passed to onPanelChanged, so these four entries must stay in the same order
     * as the cases in switchPanel.
     */
    private List<Drawable> createMenuIcons() {
        List<Drawable> list = new ArrayList<>();
        list.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_fontstyle_selected",
                "menu_btn_fontstyle"));
        list.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_keyboard_selected",
                "menu_btn_keyboard"));
        list.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_emoji_selected",
                "menu_btn_emoji"));
        list.add(DrawableManager.INSTANCE.createStateListDrawable("menu_btn_emojiart_selected",
                "menu_btn_emojiart"));
        return list;
    }

    final void showTryThemeDialog() {
        // Does nothing while the dialog is showing, and builds it only once. Its OK button
        // dismisses it and opens a second dialog with window alpha 0.2 that holds only a new
        // EditText, giving the user a field to type into.
        if (tryThemeDialog == null || !tryThemeDialog.isShowing()) {
            if (tryThemeDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.try_theme_dialog, null);
                builder.setView(view);
                view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tryThemeDialog != null) {
                            tryThemeDialog.dismiss();
                            EditText editText = new EditText(MainActivity.this);
                            AlertDialog tryEdtDialog = new AlertDialog.Builder(MainActivity.this)
                                    .setView(editText)
                                    .create();
                            WindowManager.LayoutParams attrs = tryEdtDialog.getWindow().getAttributes();
                            attrs.alpha = 0.2f;
                            tryEdtDialog.getWindow().setAttributes(attrs);
                            tryEdtDialog.show();
                        }
                    }
                });
                // If the theme font file is missing or unreadable, createFromFile throws. The
                // message then keeps its default typeface instead of stopping the dialog from
                // being built.
                try {
                    Typeface typeface = Typeface.createFromFile(ThemePaths.getFontFilePath());
                    TextView firstTv = (TextView) view.findViewById(R.id.first_tv);
                    firstTv.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tryThemeDialog = builder.create();
            }
            tryThemeDialog.show();
        }
    }

    /**
     * Reuses the try-theme layout, relabels its OK button, reveals the cancel button and swaps in
     * the permission text. OK asks for write access with request code 138, which is the code
     * onRequestPermissionsResult checks.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            if (permissionDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = LayoutInflater.from(this).inflate(R.layout.try_theme_dialog, null);
                builder.setView(view);

                TextView okButton = (TextView) view.findViewById(R.id.tv_ok);
                okButton.setText(R.string.ok);
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 138);
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    }
                });

                TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    }
                });

                TextView firstText = (TextView) view.findViewById(R.id.first_tv);
                try {
                    firstText.setTypeface(Typeface.createFromFile(ThemePaths.getFontFilePath()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                firstText.setText(R.string.grant_permissions);
                permissionDialog = builder.create();
            }
            permissionDialog.show();
        }
    }

    @Override
    protected void onResume() {
        // checkFilesAndInit runs on every resume, so the layout is chosen again after the user
        // returns from settings or from granting permission. The floating button is added here and
        // removed in onPause, so it floats only while this activity is in the foreground.
        super.onResume();
        MobclickAgent.onResume(this);
        checkFilesAndInit();
        if (themeAdsAdapter != null) {
            themeAdsAdapter.refresh();
        }
        AppEventsLogger.activateApp(this);
        setupFloatButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        AppEventsLogger.deactivateApp(this);

        try {
            windowManager.removeView(dragFloatingButton);
        } catch (Exception e) {
            FkLog.error("drag floating button is null.");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public LRKeyboardController getKeyboardController() {
        return keyboardController;
    }

    @Override
    public void onPanelChanged(int mode) {
        if (currentPanelMode != mode) {
            switchPanel(mode);
            currentPanelMode = mode;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 138 is the request code used by both checkStoragePermission and the permission dialog. A
        // denial or an empty result array leaves the screen uninitialised until the next resume
        // asks again.
        if (requestCode == 138) {
            // Initialisation resumes only when storage access is granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkFilesAndInit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 139 comes from requestOverlayPermission. The result code is not consulted. Instead,
        // canDrawOverlays is checked again, and the button is added only if the permission is now
        // granted.
        if (requestCode == 139) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (Settings.canDrawOverlays(this)) {
                        setupFloatButton();
                    }
                } catch (Exception e) {
                    FkLog.error("setupFloatButton error." + e.getLocalizedMessage());
                }
            }
        }
    }

    // Tab order: 0 font style, 1 keyboard, 2 emoji, 3 emoji art
    private void switchPanel(int mode) {
        switch (mode) {
            case 0:
                showFontPanel();
                break;
            case 1:
                showKeyboardPanel();
                break;
            case 2:
                showEmojiPanel();
                break;
            case 3:
                showArtPanel();
                break;
            default:
                break;
        }
    }

    /**
     * Public entry for other views to return to the keyboard. It selects tab 1, sets the mode and
     * shows the keyboard panel directly, without going through onPanelChanged.
     */
    public void resetToKeyboard() {
        menuPagerAdapter.getTabBar().setSelectedItem(1);
        currentPanelMode = 1;
        showKeyboardPanel();
    }

    private void showEmojiPanel() {
        // The cached view is reused only while it is still the child of contentFrame. Any other
        // panel switch calls removeAllViews, which detaches it, so coming back to this panel
        // builds a new one. The engine listener is attached only when the test input area is
        // visible.
        if (emojiPanelView == null || emojiPanelView.getParent() != contentFrame) {
            EmojiPanel emojiPanel = new EmojiPanel(this);
            emojiPanelView = emojiPanel.createView();
            if (testInputArea.getVisibility() == View.VISIBLE)
                emojiPanel.setListener(this);
        }
        contentFrame.removeAllViews();
        contentFrame.addView(emojiPanelView);
    }

    private void showArtPanel() {
        if (artPanelView == null || artPanelView.getParent() != contentFrame) {
            ArtPanel panel = new ArtPanel(this);
            artPanelView = panel.createView();
            if (testInputArea.getVisibility() == View.VISIBLE)
                panel.setListener(this);
        }
        contentFrame.removeAllViews();
        contentFrame.addView(artPanelView);
    }

    /**
     * Follows the same caching rule as the emoji panel, but no listener is attached to the font
     * panel.
     */
    private void showFontPanel() {
        if (fontPanelView == null || fontPanelView.getParent() != contentFrame) {
            FontPanel panel = new FontPanel(this);
            fontPanelView = panel.createView();
        }
        contentFrame.removeAllViews();
        contentFrame.addView(fontPanelView);
    }

    /**
     * Shows the controller's text keyboard again. It depends on keyboardController, which only the
     * in-app branch of applyKeyboardState creates.
     */
    public void refreshKeyboard() {
        KeyboardLayout keyboard = getKeyboardController().getTextKeyboard();
        getKeyboardController().showKeyboard(keyboard);
    }

    private void showKeyboardPanel() {
        // A keyboard view still attached to another parent is released first, so showKeyboard can
        // show it again. A new MultiView then replaces the panel in contentFrame.
        if (getKeyboardController().getCurrentKeyboardView() != null &&
                getKeyboardController().getCurrentKeyboardView().getParent() != contentFrame) {
            getKeyboardController().releaseKeyboardView();
        }
        refreshKeyboard();
        multiView = new MultiView(this);
        contentFrame.removeAllViews();
        contentFrame.addView(multiView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_privirel_show:
                showTryThemeDialog();
                break;
            case R.id.btn_active_theme:
                openOfficialTheme();
                break;
            case R.id.fllow_us_facebook:
                // Each social button passes its own index to SocialLauncher.follow: 0 for the
                // Facebook button, 2 for Twitter and 1 for Instagram.
                SocialLauncher.getInstance(this).follow(0, null);
                break;
            case R.id.fllow_us_twitter:
                SocialLauncher.getInstance(this).follow(2, null);
                break;
            case R.id.fllow_us_insgram:
                SocialLauncher.getInstance(this).follow(1, null);
                break;
            case R.id.jump_to_play:
                openPlayStore();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the address in the privirel_address string resource with ACTION_VIEW. Both the toolbar
     * menu and jump_to_play call it. If no app can handle the intent, the exception is only
     * logged.
     */
    final void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string
                    .privirel_address))));
        } catch (Exception e) {
            FkLog.error("MainActivity : can not find activity " +
                    "to handle open flurry link intent.");
        }
    }

    /**
     * Opens a custom-scheme link carrying Constant.THEME_ID and a ToFragment extra of 0. The click
     * event is logged only after startActivity returns, so a failed launch logs nothing but the
     * error.
     */
    private void openOfficialTheme() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("ToFragment", 0);
            intent.setData(Uri.parse("pinssiblefancykeyboard://openofficialtheme" + "?id=" + Constant
                    .THEME_ID));
            startActivity(intent);
            LogEventManager.INSTANCE.clickActive();
        } catch (Exception e) {
            FkLog.error("MainActivity : can not find activity to" +
                    " handle open theme intent.");
        }
    }

    /**
     * Hides the share panel only if it is visible. onBackPressed uses this so the first back press
     * closes the panel.
     */
    public void hideShareTo() {
        if (shareToLayout.getVisibility() == View.VISIBLE) {
            shareToLayout.setVisibility(View.GONE);
        }
    }

    private void fetchSlaveList() {
        // Fetches up to 1000 rows. On success, every row becomes a banner for the pager. The
        // package names are then compared, position by position, with the stored list. If the
        // sizes match and every name matches, nothing is written. For example, stored [a, b] with
        // fetched [b, a] counts as changed and is saved. On an error, nothing changes and the
        // banner list stays as it was.
        ParseQuery<Word> query = ParseQuery.getQuery("android_slave");
        query.setLimit(1000);

        query.findInBackground(new FindCallback<Word>() {
            @Override
            public void done(List<Word> parseFetched, ParseException e) {
                if (e == null) {
                    // The fetched rows are the banners, whether or not the stored list changes.
                    ArrayList<AndroidSlaveBean> banners = new ArrayList<>();
                    for (Word item : parseFetched) {
                        AndroidSlaveBean banner = new AndroidSlaveBean();
                        banner.setPackageName(item.getPackageName());
                        banner.setImageUrl(item.getImageUrl());
                        banner.setRedirectUrl(item.getRedirectUrl());
                        banners.add(banner);
                    }
                    themeAdsAdapter.setSlaves(banners);
                    ArrayList<String> list = ParseManager.INSTANCE.localSlaveList();
                    if (list.size() == parseFetched.size()) {
                        boolean changed = false;
                        for (int i = 0; i < parseFetched.size(); i++) {
                            if (!parseFetched.get(i).getPackageName().equals(list.get(i))) {
                                changed = true;
                                break;
                            }
                        }
                        if (!changed) {
                            return;
                        }
                    }
                    FkLog.debug("Got numbers of demo apps - " + parseFetched.size());
                    list = new ArrayList<>();
                    for (Word item : parseFetched) {
                        list.add(item.getPackageName());
                    }
                    ParseManager.INSTANCE.updateSlaveList(list);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the share panel. Only when that panel is hidden does back close the
        // activity.
        if (shareToLayout.getVisibility() == View.VISIBLE) {
            hideShareTo();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Returns true only if write access is already granted. Otherwise it either shows the
     * explanation dialog or asks for the permission directly, and returns false. The result then
     * comes back through onRequestPermissionsResult with code 138.
     */
    private boolean checkStoragePermission() {
        boolean result = false;
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        138);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Opens the overlay permission settings screen for this package, with request code 139. Below
     * Android M it does nothing.
     */
    private void requestOverlayPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 139);
            }
        } catch (Exception e) {
            FkLog.error("can not find a Acivity to handle action : " +
                    "ACTION_MANAGE_OVERLAY_PERMISSION");
        }
    }

    /**
     * Runs from onResume, from the config update callback and after storage permission is granted,
     * so it can be called many times. progressDialog must already exist, which setupAds
     * guarantees. It creates the theme and resource folders if they are missing. Then the unzip
     * flag file decides the next step. If the flag is absent, it shows a non-cancelable progress
     * dialog and starts the copy. If the flag is present, it applies the keyboard state right
     * away.
     */
    final void checkFilesAndInit() {
        if (!checkStoragePermission()) {
            return;
        }
        // The dialog shows while a theme copy runs; that copy applies the keyboard state when done.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        File foldFile = new File(ThemePaths.getThemeDir());
        if (!foldFile.exists()) {
            foldFile.mkdirs();
        }
        foldFile = new File(ThemePaths.getResourceDir());
        if (!foldFile.exists()) {
            foldFile.mkdirs();
        }

        // Resources are unpacked on first start; afterwards the keyboard is set up directly
        File file = new File(ThemePaths.getUnzipFlagPath());
        if (!file.exists()) {
            progressDialog.setMessage(getString(R.string.wait_for_unzip));
            progressDialog.setCancelable(false);
            progressDialog.show();
            loadFilesAsync(this);
        } else {
            applyKeyboardState();
        }
    }

    private void loadFilesAsync(final Context context) {
        // Copying runs on a background task. The continuation calls applyKeyboardState on the
        // UI thread executor.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                FkLog.debug("call called");
                String[] assetThemes;
                try {
                    assetThemes = context.getAssets().list("theme/Images");
                    for (String theme : assetThemes) {
                        String targetName = theme.toLowerCase().replace(".zip", ".jpg");
                        AssetsManager.INSTANCE.copyFileOrDir(context.getAssets(),
                                "theme/Images/" + theme,
                                ThemePaths.getThemeDir() + File.separator + targetName, null, true);
                    }
                    // Written only after every entry was copied, so a failed copy runs again.
                    new File(ThemePaths.getUnzipFlagPath()).createNewFile();
                } catch (IOException e) {
                    FkLog.printStackTrace(e);
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                applyKeyboardState();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Passes a swipe path to the engine only when the stored preference says an engine is needed.
     * Otherwise the path is ignored.
     */
    public void onEngineInput(List<Point> path) {
        if (SharedPreferenceManager.INSTANCE.getNeedEngine() == SharedPreferenceManager.NEED_ENGINE) {
            getInputEngine().refreshForSwipe(path);
        }
    }

    /**
     * Turns a key code into a code point. A one-character code uses that character's value, so "a"
     * gives 97. "return" gives 10, a line feed. Longer codes keep the placeholder -999. Does
     * nothing when no engine is stored as needed.
     */
    public void onKeyInput(String code, String text, Point key) {
        if (SharedPreferenceManager.INSTANCE.getNeedEngine() == SharedPreferenceManager.NO_ENGINE) {
            return;
        }
        int codePoint = -999;
        if (code.length() == 1) {
            codePoint = code.charAt(0);
        }
        if (code.equals("return")) {
            codePoint = 10;
        }
        switch (code) {
            case "return":
                commitKey(codePoint, false, key);
                break;
            // Cancel, shift and layout-switch keys change nothing in the engine here.
            case "cancel":
            case "leftShift":
            case "oneTwoThree":
            case "oneTwoThree1":
            case "abc":
                break;
            case "delete":
                // Delete only refreshes the engine after a tap. The character itself is removed
                // through the engine's text output, which ends in appendText.
                getInputEngine().refreshAfterTap();
                break;
            case "emoji":
                getInputEngine().onWordChanged(text);
                break;
            default:
                commitKey(codePoint, false, key);
                // A single shift is released after a letter is typed, unless caps lock is on
                KeyboardLayout keyboard = getKeyboardController().getCurrentKeyboardView().getKeyboard();
                if (keyboard != null && getKeyboardController()
                        .isShiftOn() && !getKeyboardController().isCapsLocked()) {
                    // On a labelled keyboard, shift is released only when the typed label matches
                    // a key whose secondary label is null or non-empty. On an unlabelled keyboard,
                    // or when the text is empty, shift is released without that lookup.
                    if (keyboard.hasLabels() && !TextUtils.isEmpty(text)) {
                        KeyboardKey typedKey = keyboard.findKeyByLabel(text);
                        if (typedKey != null && (typedKey.secondaryLabel == null ||
                                typedKey.secondaryLabel.length() > 0)) {
                            getKeyboardController()
                                    .setCapitalType(LRKeyboardController.CapitalType
                                            .CAPITAL_NONE);
                        }
                    } else {
                        getKeyboardController().setCapitalType(LRKeyboardController.CapitalType
                                .CAPITAL_NONE);
                    }
                }
                break;
        }
    }

    private void commitKey(int code, boolean isKeyDown, Point key) {
        // When shift is on, the code point is upper-cased, so 97 becomes 65. The single character
        // is then passed to the engine as both the typed text and the displayed text. Both callers
        // pass false for isKeyDown.
        if (getKeyboardController().isShiftOn()) {
            code = Character.toUpperCase(code);
        }
        getInputEngine().typeText("" + (char) code, "" + (char) code, isKeyDown, true, key);
    }

    /**
     * Created lazily if onCreate did not already create it. This activity is registered for both
     * listener arguments, so suggestions and output text come back here.
     */
    public InputEngine getInputEngine() {
        if (inputEngine == null) {
            inputEngine = InputEngine.getInstance(this);
            inputEngine.setListeners(this, this);
        }
        return inputEngine;
    }

    // Suggestions and text arrive off the UI thread and are handed to the handler
    @Override
    public void onSuggestionsUpdated(List<Candidate> candidates) {
        mainHandler.removeMessages(SUGGESTIONS_MESSAGE);
        Message message = mainHandler.obtainMessage(SUGGESTIONS_MESSAGE, candidates);
        mainHandler.sendMessage(message);
    }

    /**
     * An empty list swaps the suggestion strip back to the tab pager. A non-empty list shows the
     * strip and fills it.
     */
    final void updateSuggestions(List<Candidate> candidates) {
        if (candidates.size() == 0) {
            showTabPager();
        } else {
            showSuggestions();
            candidateView.setSuggestions(candidates);
        }
    }

    private void showSuggestions() {
        tabViewPager.setVisibility(View.GONE);
        candidateView.setVisibility(View.VISIBLE);
    }

    private void showTabPager() {
        tabViewPager.setVisibility(View.VISIBLE);
        candidateView.setVisibility(View.GONE);
    }

    @Override
    public void onHasPredictionChanged(boolean hasPrediction) {

    }

    @Override
    public void insertText(String text, boolean isEmoji) {
        mainHandler.removeMessages(TEXT_MESSAGE);
        fontTransEnabled = isEmoji;
        Message message = mainHandler.obtainMessage(TEXT_MESSAGE, text);
        mainHandler.sendMessage(message);
    }

    void appendText(String text) {
        // Translation happens before the checks below, so the backspace and separator comparisons
        // see the translated text.
        if (fontTransEnabled) {
            text = FontHelper.INSTANCE.transFont(text);
        }
        // A backspace removes the last character (a whole emoji too) from the test area. On empty
        // text it does nothing.
        if (text.equals("\b")) {
            if (testInputArea.getText().length() > 0) {
                // preceding(length) returns where the last user-visible character starts. For
                // example, "hi" followed by one surrogate-pair emoji has length 4, preceding
                // returns 2, and the text becomes "hi".
                BreakIterator characters = BreakIterator.getCharacterInstance();
                characters.setText(testInputArea.getText().toString());
                testInputArea.setText(testInputArea.getText().subSequence(0,
                        characters.preceding(testInputArea.getText().length())));
            }
        } else if ((text.equals(" ") || text.equals(",") || text.equals(".")) &&
                candidateView.getVisibility() == View.VISIBLE) {
            // A separator commits the first suggestion
            if (fontTransEnabled) {
                testInputArea.setText(testInputArea.getText()
                        + FontHelper.INSTANCE.transFont(candidateView.getFirstSuggestion())
                        + " ");
            } else {
                testInputArea.setText(testInputArea.getText()
                        + candidateView.getFirstSuggestion() + " ");
            }
        } else {
            testInputArea.setText(testInputArea.getText() + text);
        }
    }

    /**
     * Called when a suggestion is picked. It forwards the candidate to the engine with the second
     * flag set to true.
     */
    public void chooseSuggestion(Candidate candidate) {
        getInputEngine().chooseSuggestion(candidate, true);
    }

}
