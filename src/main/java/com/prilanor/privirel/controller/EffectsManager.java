/*
 * Plays keyboard click sounds and vibration from a single enum instance. init stores the context,
 * allocates two four-slot sample id arrays (formal for typing, preview for theme previews),
 * rebuilds the SoundPool and loads the formal set from the theme's sound directory or from bundled
 * raw resources. playEffect picks an array by the isPreview flag: formal playback scales volume
 * from preferences and also vibrates, while preview plays at full volume without vibration. The id
 * arrays are null until init runs, so playEffect must not be called before it.
 */
package com.prilanor.privirel.controller;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;

import com.emoji.keyboard.privirel.blackcastle.R;
import com.prilanor.privirel.FkLog;

import java.io.File;

public enum EffectsManager {
    INSTANCE;

    /**
     * Several methods recreate this lazily when it is null, so playback can survive a missing init
     * of the pool.
     */
    private SoundPool mSoundPool;
    private Vibrator mVibrator;

    private String mCurrentTapFxName;
    /**
     * Zero means no color was set; getCurrentTapFxColor substitutes a fixed default in that case.
     */
    private int mCurrentTapFxColor = 0;

    private Context mContext;

    /**
     * Slot indices into the four-slot id arrays, also the soundType values accepted by playEffect.
     */
    public static final int SOUND_CHAR_INDEX = 0;
    public static final int SOUND_FUNCTION_INDEX = 1;
    public static final int SOUND_SPACE_INDEX = 2;
    public static final int SOUND_NUMBER_INDEX = 3;
    public static final String DEFAULT_SOUND_NAME = "DEFAULT_SOUND";

    /**
     * Used only by the legacy constructor; on Lollipop and later the Builder's defaults apply.
     */
    private static final int MAX_STREAMS = 4;
    private static final int IDS_AMOUNT = 4;
    /**
     * Vibration lengths in milliseconds, indexed by level; level 0 is never used because vibrate
     * skips levels below 1.
     */
    private static final int[] VIBRATION_LEVEL = {0, 13, 31, 87};

    /**
     * Arrays are created before any load so the listener and unloadSoundRes can index them; every
     * call releases the previous pool, with its samples, before building a new one.
     */
    public void init(Context context) {
        mContext = context;
        mFormalSoundIds = new int[IDS_AMOUNT];
        mPreviewSoundIds = new int[IDS_AMOUNT];
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // The pool must exist before initSound, because loading puts samples into it.
        initSoundPool();
        initVibration();
        initSound();
    }

    private void initVibration() {
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initSoundPool() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        } else {
            mSoundPool = new SoundPool.Builder().build();
        }

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The listener fires for every loaded sample, but only the first preview slot
                // triggers playback; when testListen is false that one load is swallowed and the
                // flag is reset so later loads play.
                if (sampleId == mPreviewSoundIds[0]) {
                    if (testListen) {
                        playSound(sampleId, 1f);
                    } else {
                        testListen = true;
                    }
                }
            }
        });
    }

    /**
     * Loads two bundled samples and shares them: char and number slots use sample a, function and
     * space slots use sample b. With no context it returns without touching the ids.
     */
    private void setDefaultSound(int ids[]) {
        if (mContext == null) {
            return;
        }
        // Without a pool there is nothing to unload; otherwise the old samples are unloaded before
        // their ids are overwritten so they are not left in memory.
        if(mSoundPool == null) {
            initSoundPool();
        } else {
            unloadSoundRes(ids);
        }
        try {
            ids[SOUND_CHAR_INDEX] = mSoundPool.load(mContext, R.raw.default_a, 1);  // a
            ids[SOUND_FUNCTION_INDEX] = mSoundPool.load(mContext, R.raw.default_b, 1);  // b
            ids[SOUND_SPACE_INDEX] = ids[SOUND_FUNCTION_INDEX];  // b
            ids[SOUND_NUMBER_INDEX] = ids[SOUND_CHAR_INDEX];  // a
        } catch (Exception e) {
            // A failing load is only logged, so the slots already assigned keep their new ids and
            // the rest keep their old ones.
            FkLog.error( e.getLocalizedMessage());
        }
    }

    private int[] mFormalSoundIds;
    int[] mPreviewSoundIds;
    /**
     * Chooses theme sounds only when the sound directory exists; updateSound still falls back to
     * defaults if the theme's _a file is missing.
     */
    private void initSound() {
        File f = new File(ThemePaths.getSoundDir());
        if(f.exists()) {
            updateSound(mFormalSoundIds);
        } else {
            setDefaultSound(mFormalSoundIds);
        }
    }

    /**
     * Reads <soundDir>/<themeName>_a.ogg through _d.ogg. The _a file is required; each missing
     * optional file borrows another slot, e.g. a theme with only _a and _c gives char=a,
     * function=a, space=c, number=a.
     */
    private void updateSound(int ids[]) {
        if(mSoundPool == null) {
            initSoundPool();
        } else {
            unloadSoundRes(ids);
        }
        String tName = ThemePaths.getSoundDir() + File.separator
                + ThemePaths.themeName;
        String aPath = tName + "_a" + ".ogg";
        File a = new File(aPath);
        if (a.exists()) {
            ids[SOUND_CHAR_INDEX] = mSoundPool.load(aPath, 1);
            String bPath = tName + "_b" + ".ogg";
            File b = new File(bPath);
            if (b.exists()) {
                ids[SOUND_FUNCTION_INDEX] = mSoundPool.load(bPath, 1);
            } else {
                ids[SOUND_FUNCTION_INDEX] = ids[SOUND_CHAR_INDEX];
            }

            String cPath = tName + "_c" + ".ogg";
            File c = new File(cPath);
            if (c.exists()) {
                ids[SOUND_SPACE_INDEX] = mSoundPool.load(cPath, 1);
            } else {
                // This copies whatever the function slot holds, which is already the _a sample
                // when _b was absent.
                ids[SOUND_SPACE_INDEX] = ids[SOUND_FUNCTION_INDEX]; // b
            }

            String dPath = tName + "_d" + ".ogg";
            File d = new File(dPath);
            if (d.exists()) {
                ids[SOUND_NUMBER_INDEX] = mSoundPool.load(dPath, 1);
            } else {
                ids[SOUND_NUMBER_INDEX] = ids[SOUND_CHAR_INDEX]; // a
            }
        } else {
            setDefaultSound(ids);
        }
    }

    /**
     * Frees the preview samples; the array keeps the stale ids until they are reloaded.
     */
    public void unloadPreviewRes() {
        unloadSoundRes(mPreviewSoundIds);
    }

    private void unloadSoundRes(int ids[]) {
        if (mSoundPool != null) {
            mSoundPool.unload(ids[SOUND_CHAR_INDEX]);
            mSoundPool.unload(ids[SOUND_FUNCTION_INDEX]);
            mSoundPool.unload(ids[SOUND_SPACE_INDEX]);
            mSoundPool.unload(ids[SOUND_NUMBER_INDEX]);
        }
    }

    boolean testListen = true;
    /**
     * When the pool is missing this only creates one and the requested sound is not played. Volume
     * is capped at 1, and zero or negative volume plays nothing; the same volume goes to both
     * channels with priority 1, no loop and normal rate.
     */
    final void playSound(int soundId, float volume) {
        if (mSoundPool == null) {
            initSoundPool();
        } else {
            if (volume > 1) {
                volume = 1;
            }
            if (volume > 0) {
                mSoundPool.play(soundId, volume, volume, 1, 0, 1f);
            }
        }
    }

    /**
     * soundType must be 0 to 3 or the array index fails. A stored volume of 7 becomes 0.7, and a
     * stored 0 is silent but still vibrates.
     */
    public void playEffect(int soundType, boolean isPreview) {
        if (isPreview) {
            playSound(mPreviewSoundIds[soundType], 1f);
        } else {
            float volume = SharedPreferenceManager.INSTANCE.getVolume() / 10f;
            playSound(mFormalSoundIds[soundType], volume);
            vibrate();

        }
    }

    /**
     * Reads the level from preferences and logs a SecurityException instead of letting it
     * propagate.
     */
    public void vibrate() {
        int level = SharedPreferenceManager.INSTANCE.getVibrationLevel();
        try {
            vibrate(level);
        } catch (SecurityException e) {
            FkLog.error( e.getLocalizedMessage());
        }
    }

    /**
     * Levels above the table are clamped, e.g. 5 becomes 3 and vibrates 87 ms; zero and negative
     * levels do nothing. Fetching the vibrator needs the context set by init.
     */
    public void vibrate(int level) {
        if (mVibrator == null) {
            initVibration();
        }

        if (level >= VIBRATION_LEVEL.length) {
            level = VIBRATION_LEVEL.length-1;
        }

        if (mVibrator != null && level > 0) {
            try {
                mVibrator.vibrate(VIBRATION_LEVEL[level]);
            } catch (Exception e) {
                FkLog.debug(e.getLocalizedMessage());
            }
        }
    }

    public int getCurrentTapFxColor() {
        // The fallback color is parsed on every call while no color is set.
        return mCurrentTapFxColor == 0 ? Color.parseColor("#D800FF"): mCurrentTapFxColor;
    }
}
