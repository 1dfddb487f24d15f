/*
 * Opens a follow page in one of three external social apps, chosen by a type code, through a
 * shared instance weakly tied to the latest calling activity. follow sends type 0, 1 or 2 to a
 * launcher that checks the app is installed, starts an explicit view intent for a result and logs
 * a follow event on success. On failure it shows a short not-installed toast if the activity is
 * alive. The callback gets result 0 when the app is missing or the activity is gone, and 1 when
 * starting the intent throws; success never calls the callback.
 */
package com.prilanor.privirel.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.controller.LogEventManager;

import java.lang.ref.WeakReference;

public class SocialLauncher {

    private WeakReference<Activity> activity;
    /**
     * Created on the first getInstance call; later calls only rebind the activity.
     */
    private static SocialLauncher instance;

    /**
     * Each call binds the instance to the caller's activity, held weakly so that a destroyed
     * activity is neither kept nor used.
     */
    public synchronized static SocialLauncher getInstance(@NonNull Activity activity) {
        if (instance == null) {
            instance = new SocialLauncher(activity);
        }
        instance.activity = new WeakReference<>(activity);
        return instance;
    }

    private SocialLauncher(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * Any type other than 0, 1 or 2 does nothing and never calls the callback.
     */
    public void follow(int type, FollowCallback callback) {
        switch (type) {
            case 0:
                followFacebook(callback);
                break;
            case 1:
                followInstagram(callback);
                break;
            case 2:
                followTwitter(callback);
                break;
            default:
                break;
        }
    }

    private void followFacebook(FollowCallback callback) {
        // The activity may have been collected since getInstance; a null here takes the
        // not-installed branch.
        Activity activity = this.activity.get();
        if (activity != null && ShareUtils.isFacebookInstalled(activity)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/1000000000000000"));
                intent.setComponent(new ComponentName("com.facebook.katana",
                        "com.facebook.katana.IntentUriHandler"));
                // Each app uses its own request code, so the calling activity can tell the results
                // apart.
                activity.startActivityForResult(intent, 5427);
                // log
                LogEventManager.INSTANCE.followUs();
            } catch (Exception e) {
                // A launch that throws reuses the not-installed message but reports result 1 to
                // the callback.
                Toast.makeText(activity, activity.getString(R.string.app_not_installed, "Facebook"), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFollowResult(0, 1);
                }
            }
        } else {
            // With no live activity there is nothing to show a toast on, yet the callback still
            // receives result 0.
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.app_not_installed, "Facebook"), Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                callback.onFollowResult(0, 0);
            }
        }
    }

    private void followInstagram(FollowCallback callback) {
        Activity activity = this.activity.get();
        // Same flow with type 1, except that this intent also asks for a new task.
        if (activity != null && ShareUtils.isInstagramInstalled(activity)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://instagram.com/_uid/1000000000"));
                intent.setComponent(new ComponentName("com.instagram.android",
                        "com.instagram.android.activity.UrlHandlerActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 5429);
                // log
                LogEventManager.INSTANCE.followUs();
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.app_not_installed, "Instagram"), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFollowResult(1, 1);
                }
            }
        } else {
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.app_not_installed, "Instagram"), Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                callback.onFollowResult(1, 0);
            }
        }
    }

    private void followTwitter(FollowCallback callback) {
        Activity activity = this.activity.get();
        // Same flow again for type 2, also in a new task.
        if (activity != null && ShareUtils.isTwitterInstalled(activity)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://twitter.com/example_app"));
                intent.setComponent(new ComponentName("com.twitter.android",
                        "com.twitter.android.UrlInterpreterActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(intent, 5428);
                // log
                LogEventManager.INSTANCE.followUs();
            } catch (Exception e) {
                Toast.makeText(activity, activity.getString(R.string.app_not_installed, "Twitter"), Toast.LENGTH_SHORT).show();
                if (callback != null) {
                    callback.onFollowResult(2, 1);
                }
            }
        } else {
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.app_not_installed, "Twitter"), Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                callback.onFollowResult(2, 0);
            }
        }
    }
}
