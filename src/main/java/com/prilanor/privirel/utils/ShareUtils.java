/*
 * Builds a 640x640 share card from a stored keyboard preview image and hands it, with a fixed
 * promotional text, to Instagram, Facebook, WhatsApp or a system chooser through ACTION_SEND
 * intents; the Twitter path sends the raw preview instead. Every share method returns false on a
 * null context, and the app-specific ones first check for a matching activity or package, showing
 * a toast if none is found. getShareImagePath picks the source file in Constant.previewDir and has
 * createShareImage compose asset layers and that source into <packageName>_instagram.png. It
 * returns that path only when both files check out. Exceptions are logged and turn into a false
 * result.
 */
package com.prilanor.privirel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.Constant;
import com.prilanor.privirel.FkLog;
import com.prilanor.privirel.controller.SharedPreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Asset folder holding the kb_share_* layer images; joined with File.separator it gives asset
     * paths such as share/kb_share_layer0.png.
     */
    private static final String LOCAL_SHARE_ASSETS_PATH = "share";

    /**
     * Returns true only once the send intent has been started; returns false on null context, app
     * absent, no image to share, or any exception during image building or launch.
     */
    public static boolean shareToInstagram(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (!isInstagramInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, "Instagram"), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            String filePath = getShareImagePath(context, packageName);
            if (filePath == null) {
                return false;
            }

            Uri uri = Uri.fromFile(new File(filePath));

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT,
                    "I am using PriviRel and this is the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get @samplekeyboard now to enjoy cool fonts, themes and 800+ emoji!\uD83D\uDC49" +
                            "http://dl.share.example ");
            // The Instagram package is targeted explicitly, so the send goes straight to it
            // without a chooser.
            share.setPackage("com.instagram.android");
            context.startActivity(share);
            return true;
        } catch (Exception e) {
            // Unlike the Twitter, Facebook and WhatsApp paths, a failure here also calls
            // crashWithShoutOut on SharedPreferenceManager; createShareImage skips its blurred
            // background when hasCrashTwiceWithShoutOut returns true.
            SharedPreferenceManager.INSTANCE.crashWithShoutOut();
            FkLog.error(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Returns true once the tweet intent is started, and false on a null context, Twitter absent
     * or any exception; no share card is composed on this path.
     */
    public static boolean shareToTwitter(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (!isTwitterInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, "Twitter"), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.putExtra(Intent.EXTRA_TEXT, "I am using @samplekeyboard and this is the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get it now!\uD83D\uDC49" +
                    "http://dl.share.example ");
            // Shares the raw screenshot at Constant.previewDir + packageName + ".png", not the composed
            // image from getShareImagePath.
            tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Constant.previewDir + packageName + ".png")));
            // The activity query below runs against this intent, so its type must be set before
            // queryIntentActivities is called.
            tweetIntent.setType("*/*");

            PackageManager packManager = context.getPackageManager();
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

            // Pins the intent to the first resolved activity whose package starts with
            // com.twitter.android; if none matches, the intent stays implicit and startActivity
            // lets the system resolve it.
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                    tweetIntent.setClassName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name
                    );
                    break;
                }
            }
            context.startActivity(tweetIntent);

            return true;
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Offers the composed card through a chooser to every ACTION_SEND image/jpeg activity whose
     * package or class name contains facebook, in any letter case.
     */
    public static boolean shareToFacebook(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (!isFacebookInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, "Facebook"), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            String filePath = getShareImagePath(context, packageName);
            if (filePath == null) {
                return false;
            }
            final PackageManager pm = context.getPackageManager();
            final List<Intent> targetedShareIntents = new ArrayList<>();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            // This query intent carries no extras; it only finds candidate activities, and each
            // match gets its own fully filled intent below.
            List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().contains("facebook") || info.activityInfo.name.toLowerCase().contains("facebook")) {
                        Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("image/jpeg");
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, "PriviRel");
                        targetedShare.putExtra(Intent.EXTRA_TEXT, "I am using @samplekeyboard and this is the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get it now for cool fonts & themes!\uD83D\uDC49" +
                                "http://dl.share.example ");
                        targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
            }
            // The first targeted intent becomes the chooser's main target and the rest are listed
            // as initial choices, e.g. three matches give one main target plus two extras; with no
            // match, remove(0) throws IndexOutOfBoundsException and the catch returns false.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
            context.startActivity(chooserIntent);
            return true;
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Sends the composed card to the com.whatsapp package, wrapped in a chooser titled Share with;
     * returns false on a null context, a missing package, no image or any exception.
     */
    public static boolean shareToWhatsApp(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        if (!isWhatsAppInstalled(context)) {
            Toast.makeText(context, context.getString(R.string.app_not_installed, "WhatsApp"), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            String filePath = getShareImagePath(context, packageName);
            if (filePath == null) {
                return false;
            }

            Uri uri = Uri.fromFile(new File(filePath));

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT,
                    "I am using PriviRel and this is the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get @samplekeyboard now to enjoy cool fonts, themes and 800+ emoji!\uD83D\uDC49" +
                            "http://dl.share.example ");
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_TEXT,
                    "I am using PriviRel and this is the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get @samplekeyboard now to enjoy cool fonts, themes and 800+ emoji!\uD83D\uDC49" +
                            "http://dl.share.example ");

            context.startActivity(Intent.createChooser(share, "Share with"));
            return true;
        } catch (Exception e) {
            FkLog.error(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Shares the composed card with any app the user picks from a chooser titled by
     * R.string.send_to; no installed-app check is made here.
     */
    public static boolean shareWithChooser(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            String filePath = getShareImagePath(context, packageName);
            if (filePath == null) {
                return false;
            }

            Uri uri = Uri.fromFile(new File(filePath));

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT,
                    "I am using @samplekeyboard and this is the coolest phone keyboard I've ever used!\uD83D\uDE0D\uD83D\uDC4D Get it now!\uD83D\uDC49" +
                            "http://dl.share.example ");
            context.startActivity(Intent.createChooser(share, context.getResources().getText(R.string.send_to)));
            return true;
        } catch (Exception e) {
            SharedPreferenceManager.INSTANCE.crashWithShoutOut();
            FkLog.error(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * True when at least one ACTION_SEND image/jpeg activity has facebook, in any letter case, in
     * its package or class name; shareToFacebook uses the same test to choose its targets.
     */
    public static boolean isFacebookInstalled(Context context) {
        boolean facebookAppFound = false;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (info.activityInfo.packageName.toLowerCase().contains("facebook") || info.activityInfo.name.toLowerCase().contains("facebook")) {
                    facebookAppFound = true;
                    break;
                }
            }
        }
        return facebookAppFound;
    }

    public static boolean isInstagramInstalled(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.instagram.android");
        share.setType("image/*");
        return context.getPackageManager().resolveActivity(share, 0) != null;
    }

    /**
     * Looks for text/plain ACTION_SEND handlers whose package starts with com.twitter.android, the
     * same prefix test shareToTwitter uses to pin its intent.
     */
    public static boolean isTwitterInstalled(Context context) {
        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");

        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean resolved = false;
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            if (resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")) {
                resolved = true;
                break;
            }
        }
        return resolved;
    }

    /**
     * Checks only that the com.whatsapp package exists; a NameNotFoundException from
     * getPackageInfo maps to false.
     */
    public static boolean isWhatsAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean isWhatsappInstalled;
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isWhatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isWhatsappInstalled = false;
        }
        return isWhatsappInstalled;
    }

    /**
     * Composes a 640x640 ARGB_8888 canvas from asset layers, a blurred copy of the source and a
     * scaled copy of the source pinned to the bottom edge, then saves it to desImgPath. It returns
     * early when either path is empty, the source is absent, the destination can't be created or
     * the base bitmap can't be made. Because any old destination is deleted and an empty one
     * created first, a stop after that point leaves a zero-length file, which getShareImagePath
     * rejects.
     */
    private static void createShareImage(Context context, String sourceImagePath, String desImgPath) {
        if (TextUtils.isEmpty(sourceImagePath) || TextUtils.isEmpty(desImgPath)) {
            return;
        }

        // check source
        File sF = new File(sourceImagePath);
        File desF = new File(desImgPath);

        if (sF.exists()) {
            // check dest
            if (!desF.getParentFile().exists()) {
                desF.getParentFile().mkdirs();
            }

            // Continues only if the parent is a directory; if mkdirs did not produce one, nothing
            // is written.
            if (desF.getParentFile().isDirectory()) {
                if (desF.exists()) {
                    desF.delete();
                }
                try {
                    desF.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Resources res = context.getResources();
                if (res == null) {
                    return;
                }

                Bitmap bgForPaint = BitmapUtils.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
                if (bgForPaint == null) {
                    return;
                }
                Canvas canvas = new Canvas(bgForPaint);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint paintOver = new Paint(Paint.ANTI_ALIAS_FLAG);
                // OVERLAY blends each layer with what is already on the canvas, so the drawing
                // order below changes the result.
                paintOver.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                // Layer 0 is drawn first with no paint as the base; a missing asset is skipped
                // rather than failing the composition.
                Bitmap bmNext = BitmapUtils.loadAssetBitmap(context, LOCAL_SHARE_ASSETS_PATH + File.separator + "kb_share_layer0.png");
                if (bmNext != null) {
                    canvas.drawBitmap(bmNext, 0, 0, null);
                }
                // draw media source
                Bitmap bmSource = BitmapFactory.decodeFile(sourceImagePath, opts);
                // The blurred background pass is skipped entirely once hasCrashTwiceWithShoutOut
                // returns true, leaving only asset layers behind the final image.
                if (bmSource != null && !SharedPreferenceManager.INSTANCE.hasCrashTwiceWithShoutOut()) {
                    // A ratio off from Constant.portraitKeyboardHeight / Constant.portraitScreenWidth by more than 0.01 means a full
                    // screenshot, so only the bottom keyboard band is kept. Its height is width *
                    // 646 / 1080, e.g. 646 px for a 1080 px wide image.
                    if (Math.abs(bmSource.getHeight() * 1.0f / bmSource.getWidth() - Constant.portraitKeyboardHeight * 1.0f / Constant.portraitScreenWidth) > 0.01) {
                        int crop = (int) (((bmSource.getWidth() * 646.0f / 1080.0f) + 0.5));
                        bmSource = BitmapUtils.cropBitmap(bmSource, 0, bmSource.getHeight() - crop, bmSource.getWidth(), crop);
                    }
                    if (bmSource != null) {

                        // The source is passed to scaleBitmap with 50, 50 before blurring;
                        // extractThumbnail later brings the blurred result back to 640x640.
                        Bitmap bmCompressed = BitmapUtils.scaleBitmap(bmSource, 50, 50, false);
                        if (bmCompressed != null) {
                            Bitmap bmBlur = null;
                            // API 17 and later use BitmapUtils.blurBitmap with 25f; older releases
                            // fall back to BlurUtils.blur with 100.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                bmBlur = BitmapUtils.blurBitmap(context, bmCompressed, 25f);
                            } else {
                                bmBlur = BlurUtils.blur(bmCompressed, 100, true);
                            }
                            if (bmBlur != null) {
                                // extractThumbnail scales and center-crops to 640x640, and
                                // OPTIONS_RECYCLE_INPUT recycles the blurred input it was given.
                                bmBlur = ThumbnailUtils.extractThumbnail(bmBlur, 640, 640, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                                canvas.drawBitmap(bmBlur, 0, 0, paintOver);
                            }

                        }
                    }
                }

                // draw layer2c
                bmNext = BitmapUtils.loadAssetBitmap(context, LOCAL_SHARE_ASSETS_PATH + File.separator + "kb_share_layer_02c.png");
                if (bmNext != null) {
                    canvas.drawBitmap(bmNext, 0, 0, paintOver);
                }
                // draw layer2b
                bmNext = BitmapUtils.loadAssetBitmap(context, LOCAL_SHARE_ASSETS_PATH + File.separator + "kb_share_layer_02b.png");
                if (bmNext != null) {
                    canvas.drawBitmap(bmNext, 0, 0, null);
                }
                // draw layer2a
                bmNext = BitmapUtils.loadAssetBitmap(context, LOCAL_SHARE_ASSETS_PATH + File.separator + "kb_share_layer_02a.png");
                if (bmNext != null) {
                    canvas.drawBitmap(bmNext, 0, 0, paintOver);
                }


                // draw layer3
                bmNext = BitmapUtils.loadAssetBitmap(context, LOCAL_SHARE_ASSETS_PATH + File.separator + "kb_share_layer_03.png");
                if (bmNext != null) {
                    canvas.drawBitmap(bmNext, 0, 0, paintOver);
                }
                // draw layer4
                bmNext = BitmapUtils.loadAssetBitmap(context, LOCAL_SHARE_ASSETS_PATH + File.separator + "kb_share_layer_04.png");
                if (bmNext != null) {
                    // Layer 4 uses the plain anti-aliased paint, so it is drawn normally over the
                    // blended layers rather than overlaid.
                    canvas.drawBitmap(bmNext, 0, 0, paint);
                }
                // draw media source
                bmSource = BitmapFactory.decodeFile(sourceImagePath);
                if (bmSource != null && !bmSource.isRecycled()) {
                    // Here the keyboard-band crop applies only to sources at least 640 px wide;
                    // narrower ones are drawn whole.
                    if (bmSource.getWidth() >= 640) {
                        if (Math.abs(bmSource.getHeight() * 1.0f / bmSource.getWidth() - Constant.portraitKeyboardHeight * 1.0f / Constant.portraitScreenWidth) > 0.01) {
                            int crop = (int) (((bmSource.getWidth() * 646.0f / 1080.0f) + 0.5));
                            bmSource = BitmapUtils.cropBitmap(bmSource, 0, bmSource.getHeight() - crop, bmSource.getWidth(), crop);
                        }
                    }
                    if (bmSource != null) {
                        int padding = 0;
                        int finalSize = 640;
                        // Sources narrower than 640 px are fitted to 600 px and inset 20 px from
                        // the left, leaving a 20 px margin on each side.
                        if (bmSource.getWidth() < 640) {
                            padding = 20;
                            finalSize = 600;
                        }
                        // Height keeps the source aspect ratio. A 1080x646 source gives
                        // 646*640/1080 = 382, and a 500x300 source gives 300*600/500 = 360. The
                        // int product and division are done before the 0.5 is added.
                        int nHeight = (int) (bmSource.getHeight() * finalSize / bmSource.getWidth() + 0.5);
                        Bitmap bmScaled = ThumbnailUtils.extractThumbnail(bmSource, finalSize, nHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        if (bmScaled != null) {
                            // Bottom-aligned: the 640x382 case is drawn at x = 0, y = 258, and the
                            // 600x360 case at x = 20, y = 280.
                            canvas.drawBitmap(bmScaled, padding, 640 - bmScaled.getHeight(), null);
                        }
                    }

                }
                // Writes the finished canvas to the destination created above; getShareImagePath
                // treats a zero-length file there as failure.
                BitmapUtils.saveBitmap(bgForPaint, desImgPath);
            }
        }
    }

    private static String getShareImagePath(Context context, String packageName) {
        // Defaults to <packageName>.png, but the first file in Constant.previewDir whose name contains
        // packageName and not "instagram" wins.
        String sourcePath = Constant.previewDir + packageName + ".png";
        // The output sits beside the sources, but its instagram suffix keeps it out of the source
        // search below, so a card is never composed from an earlier card.
        String filePath = Constant.previewDir + packageName + "_instagram.png";
        // list() returns null if previewDir is missing or unreadable, in which case the default
        // source path is kept.
        String[] fNames = (new File(Constant.previewDir)).list();
        if (fNames != null) {
            for (String name : fNames) {
                if (name.contains(packageName) && !name.contains("instagram")) {
                    sourcePath = Constant.previewDir + name;
                    break;
                }
            }
        }
        // The card is recomposed on every call, replacing any earlier one at filePath.
        createShareImage(context, sourcePath, filePath);
        // With no source, or a composition that stopped early, there is no image to share.
        return new File(sourcePath).exists() && new File(filePath).length() > 0 ? filePath : null;
    }
}
