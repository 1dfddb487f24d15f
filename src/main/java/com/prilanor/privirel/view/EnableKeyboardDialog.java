/*
 * Walks the user through two steps: enabling this keyboard in the system input settings, then
 * choosing it as the default input method. The first button opens settings and starts a 500 ms
 * poll of the enabled input methods. When the package appears, the poll starts MainActivity and
 * sends a local SELECT_KEYBOARD_ACTION broadcast, which the receiver registered in show turns into
 * refreshState. The second button opens the system picker and polls the default input method; a
 * match goes to DialogDismissHandler, which finishes the dialog on the UI thread. setStep renders
 * each state and clicks the next button for the user.
 */
package com.prilanor.privirel.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.SharedPreferenceManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnableKeyboardDialog extends Dialog implements View.OnClickListener {
    private static EnableKeyboardDialog instance = null;

    /**
     * Returns instance when it is set; otherwise builds a new dialog for the given context.
     */
    public static synchronized EnableKeyboardDialog getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            return new EnableKeyboardDialog(context);
        }
    }

    RelativeLayout firstButton;
    RelativeLayout secondButton;
    private TextView firstStepTv;
    private TextView secondStepTv;
    private TextView firstIconTv;
    private TextView secondIconTv;

    /**
     * Views must be bound before setStep or refreshState run, since both write to them; the
     * handler is created here, on the thread running onCreate, and its messages are handled there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.enable_privirel_dialog, null);
        setContentView(view);
        firstStepTv = (TextView) view.findViewById(R.id.first_tv);
        secondStepTv = (TextView) view.findViewById(R.id.second_tv);
        firstIconTv = (TextView) view.findViewById(R.id.first_btn_icon);
        secondIconTv = (TextView) view.findViewById(R.id.second_btn_icon);
        firstButton = (RelativeLayout) view.findViewById(R.id.first_btn);
        secondButton = (RelativeLayout) view.findViewById(R.id.second_btn);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        handler = new DialogDismissHandler(this);
    }


    private EnableKeyboardDialog(Context context) {
        super(context);
    }

    /**
     * Registered in show and unregistered in dismiss, so broadcasts reach it only while the dialog
     * is showing.
     */
    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshState();
        }
    };

    /**
     * Runs enableTask on its own background thread. Once enableTask has been scheduled, or the
     * timer cancelled, schedule throws IllegalStateException, so the enable poll starts at most
     * once per dialog.
     */
    Timer enableTimer = new Timer();
    TimerTask enableTask = new TimerTask() {
        @Override
        public void run() {
            List<InputMethodInfo> iMList;
            InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            iMList = imm.getEnabledInputMethodList();
            boolean isOpen = false;
            for (InputMethodInfo input : iMList) {
                if (input.getPackageName().equals(
                        "com.prilanor.privirel")) {
                    isOpen = true;
                    break;
                }
            }
            // On a match the timer cancels itself, so the activity start and the broadcast fire
            // once; LocalBroadcastManager delivers the broadcast on the main thread, where the
            // receiver calls refreshState.
            if (isOpen) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                getContext().startActivity(intent);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                        new Intent("SELECT_KEYBOARD_ACTION"));
                enableTimer.cancel();
            }
        }
    };

    /**
     * The select poll follows the same rules as enableTimer: it can be scheduled at most once, and
     * both DialogDismissHandler and dismiss cancel it.
     */
    Timer selectTimer = new Timer();
    TimerTask selectTask = new TimerTask() {
        @Override
        public void run() {
            String currentInputMethod = Settings.Secure.getString(getContext()
                            .getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD);
            int index = -1;
            // DEFAULT_INPUT_METHOD holds a component id such as "pkg/.Service"; the part before
            // the slash is the package, and a value without a slash is compared whole.
            if (currentInputMethod != null
                    && (index = currentInputMethod.indexOf("/")) != -1) {
                currentInputMethod = currentInputMethod.substring(0, index);
            }
            if (!TextUtils.isEmpty(currentInputMethod)
                    && currentInputMethod.equals("com.prilanor.privirel")) {
                // This task runs on the timer thread, so it reaches the dialog by posting message
                // 0 to the handler; handler stays null until onCreate has run.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }

            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_btn:
                openImeSettings();
                break;
            case R.id.second_btn:
                try {
                    // Polling starts before the picker opens, so the choice is still noticed if
                    // the picker call fails and the user switches by hand.
                    selectTimer.schedule(selectTask, 500, 500);
                } catch (Exception e) {
                    FkLog.error(e.getLocalizedMessage());
                }
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showInputMethodPicker();
                } catch (Exception e) {
                    Toast.makeText(getContext(), getContext().getString(R.string.manually_setting_tip), Toast.LENGTH_LONG).show();
                    FkLog.error("e: " + e.getLocalizedMessage());
                }
                break;
        }
    }

    /**
     * Tries the standard input method settings screen, then the settings app's LanguageSettings
     * activity, and shows the manual-setup tip only if both fail; the enable poll starts in every
     * case.
     */
    private void openImeSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
            getContext().startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.LanguageSettings"));
                getContext().startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(getContext(), getContext().getString(R.string.manually_setting_tip), Toast.LENGTH_LONG).show();
                FkLog.error("e: " + ex.getLocalizedMessage());
            }
            FkLog.error("e: " + e.getLocalizedMessage());
        }
        try {
            enableTimer.schedule(enableTask, 500, 500);
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
    }

    /**
     * @param step 0 means the enable step, 1 means the select step, 2 means both steps are done
     */
    public void setStep(int step) {
        // Steps 0 and 1 post a click on their own button, so settings or the picker opens right
        // after this call returns; step 2 only marks both steps done, and other values change
        // nothing.
        switch (step) {
            case 0:
                firstButton.setEnabled(true);
                firstStepTv.setEnabled(true);
                firstIconTv.setEnabled(true);
                firstStepTv.setSelected(false);
                firstIconTv.setSelected(false);
                firstIconTv.setText(">");

                secondButton.setEnabled(false);
                secondStepTv.setEnabled(false);
                secondIconTv.setEnabled(false);
                secondStepTv.setSelected(false);
                secondIconTv.setSelected(false);
                secondIconTv.setText(">");
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        firstButton.callOnClick();
                    }
                });
                break;
            case 1:
                SharedPreferenceManager.INSTANCE.setSelectKeyboard(true);
                firstButton.setEnabled(false);
                firstStepTv.setEnabled(false);
                firstIconTv.setEnabled(false);
                firstStepTv.setSelected(true);
                firstIconTv.setSelected(true);
                firstIconTv.setText("√");
                // The icon ends enabled and selected beside its disabled button, carrying the
                // check mark of a finished step.
                firstIconTv.setEnabled(true);

                secondButton.setEnabled(true);
                secondStepTv.setEnabled(true);
                secondIconTv.setEnabled(true);
                secondStepTv.setSelected(false);
                secondIconTv.setSelected(false);
                secondIconTv.setText(">");
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        secondButton.callOnClick();
                    }
                });
                break;
            case 2:
                firstButton.setEnabled(false);
                firstStepTv.setEnabled(false);
                firstIconTv.setEnabled(false);
                firstStepTv.setSelected(true);
                firstIconTv.setSelected(true);
                firstIconTv.setText("√");
                firstIconTv.setEnabled(true);

                secondButton.setEnabled(false);
                secondStepTv.setEnabled(false);
                secondIconTv.setEnabled(false);
                secondStepTv.setSelected(true);
                secondIconTv.setSelected(true);
                secondIconTv.setText("√");
                secondIconTv.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * Created in onCreate; the select task reaches the dialog only through it.
     */
    DialogDismissHandler handler;
    /**
     * Derives the step from system state. This keyboard as the default input method means step 2
     * followed by a posted dismiss; being merely enabled means step 1; anything else means step 0.
     * The dismiss is posted, so it runs after the current callback returns.
     */
    final void refreshState() {
        boolean keyboardEnabled = false;

        String currentInputMethod = Settings.Secure.getString(getContext()
                        .getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        int index = -1;
        if (currentInputMethod != null
                && (index = currentInputMethod.indexOf("/")) != -1) {
            currentInputMethod = currentInputMethod.substring(0, index);
        }
        List<InputMethodInfo> iMList;
        InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        iMList = imm.getEnabledInputMethodList();
        for (InputMethodInfo input : iMList) {
            if (input.getPackageName().equals(
                    "com.prilanor.privirel")) {
                keyboardEnabled = true;
                break;
            }
        }

        if (!TextUtils.isEmpty(currentInputMethod)
                && currentInputMethod.equals("com.prilanor.privirel")) {
            setStep(2);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        } else if (keyboardEnabled) {
            setStep(1);
        } else {
            setStep(0);
        }
    }

    /**
     * Setting a listener also cancels both timers, and a cancelled Timer takes no new tasks, so
     * neither poll can start on this dialog after this call.
     */
    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (enableTimer != null) {
            enableTimer.cancel();
        }
        if (selectTimer != null) {
            selectTimer.cancel();
        }
    }

    @Override
    public void show() {
        try {
            // The receiver is registered only when the dialog goes from hidden to showing, which
            // keeps one registration per show, matched by the unregister in dismiss.
            if (!isShowing()) {
                super.show();
                IntentFilter filter = new IntentFilter();
                filter.addAction("SELECT_KEYBOARD_ACTION");
                filter.setPriority(Integer.MAX_VALUE);
                LocalBroadcastManager.getInstance(getContext()).registerReceiver(keyboardReceiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FkLog.error(e.getLocalizedMessage());
        }
    }

    @Override
    public void dismiss() {
        try {
            // Work is done only on a showing dialog, so each unregister pairs with the
            // registration made in show.
            if (isShowing()) {
                super.dismiss();
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(keyboardReceiver);
                // A closed dialog stops polling for the enable and select steps.
                enableTimer.cancel();
                selectTimer.cancel();
            }
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
    }


}
