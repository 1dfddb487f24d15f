/*
 * Lets libGDX's Android backends, which expect an activity, run against any Context and draw into
 * a view the caller places. The instance is unusable until initializeForView, since graphics,
 * input, audio, files and net stay null before it. That call also publishes them on the static Gdx
 * fields, so all libGDX code talks to the most recently initialized instance. Work posted with
 * postRunnable waits in runnables for the render thread, while runOnUiThread and exit go through a
 * main-looper Handler. Logging is filtered by logLevel.
 */
package com.prilanor.privirel.effect.gl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Hosts a libGDX application inside a view of an existing screen instead of its own activity:
 * initializeForView builds the GL surface, input, audio and files for the listener and returns
 * the surface to add to a layout.
 */
public class GlEffectApplication implements AndroidApplicationBase {
    private final Context context;
    /**
     * Bound to the main looper, so runOnUiThread and exit run on the UI thread from whatever
     * thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled under its own lock in postRunnable; the graphics backend takes the same lock when it
     * moves pending work into executedRunnables.
     */
    private final Array<Runnable> runnables = new Array<Runnable>();
    private final Array<Runnable> executedRunnables = new Array<Runnable>();
    /**
     * A SnapshotArray can be iterated while listeners are added or removed; both mutators also
     * lock on it.
     */
    private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<LifecycleListener>(LifecycleListener.class);
    private ApplicationListener listener;
    private AndroidGraphics graphics;
    private AndroidInput input;
    private AndroidAudio audio;
    private Files files;
    private Net net;
    private ApplicationLogger applicationLogger = new AndroidApplicationLogger();
    /**
     * A higher level includes the lower ones: at LOG_DEBUG log, error and debug all pass; at
     * LOG_ERROR only error passes; at LOG_NONE nothing does.
     */
    private int logLevel = LOG_INFO;

    public GlEffectApplication(Context context) {
        this.context = context;
    }

    /**
     * Throws UnsatisfiedLinkError or a RuntimeException where GL or the native library cannot
     * start.
     */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        try {
            // FillResolutionStrategy sizes the GL surface to whatever space its parent layout
            // gives it.
            graphics = new AndroidGraphics(this, config, new FillResolutionStrategy());
        } catch (LinkageError e) {
            // EGL's native side is missing: the link failure the caller is prepared for.
            UnsatisfiedLinkError linkError = new UnsatisfiedLinkError("GL unavailable: " + e);
            // Chaining the LinkageError keeps the native failure in the stack trace the caller
            // logs.
            linkError.initCause(e);
            throw linkError;
        }
        // Input is built after graphics because it attaches to the surface view that graphics just
        // created.
        input = createInput(this, context, graphics.getView(), config);
        audio = createAudio(context, config);
        // The cast holds for the application context an Application supplies.
        files = new DefaultAndroidFiles(context.getAssets(), (ContextWrapper) context.getApplicationContext(), true);
        net = new AndroidNet(this, config);
        // These are process-wide statics: a second instance initialized later replaces them for
        // every user of Gdx.
        Gdx.app = this;
        Gdx.input = input;
        Gdx.audio = audio;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.net = net;
        return graphics.getView();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Array<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public Array<Runnable> getExecutedRunnables() {
        return executedRunnables;
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }

    @Override
    public AndroidInput getInput() {
        return input;
    }

    @Override
    public SnapshotArray<LifecycleListener> getLifecycleListeners() {
        return lifecycleListeners;
    }

    @Override
    public Window getApplicationWindow() {
        // Null for a non-activity context, such as an application or service context.
        return context instanceof Activity ? ((Activity) context).getWindow() : null;
    }

    @Override
    public WindowManager getWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void useImmersiveMode(boolean use) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new DefaultAndroidAudio(context, config);
    }

    @Override
    public AndroidInput createInput(Application application, Context context, Object view, AndroidApplicationConfiguration config) {
        return new DefaultAndroidInput(application, context, view, config);
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public Files getFiles() {
        return files;
    }

    @Override
    public Net getNet() {
        return net;
    }

    @Override
    public void log(String tag, String message) {
        // Passes at LOG_INFO and at LOG_DEBUG.
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_INFO) applicationLogger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_ERROR) applicationLogger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (logLevel >= LOG_DEBUG) applicationLogger.debug(tag, message, exception);
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public void setApplicationLogger(ApplicationLogger applicationLogger) {
        this.applicationLogger = applicationLogger;
    }

    @Override
    public ApplicationLogger getApplicationLogger() {
        return applicationLogger;
    }

    @Override
    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    @Override
    public int getVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public long getJavaHeap() {
        // Bytes the Java runtime has allocated and not freed: total heap minus free heap.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    @Override
    public long getNativeHeap() {
        return android.os.Debug.getNativeHeapAllocatedSize();
    }

    @Override
    public Preferences getPreferences(String name) {
        // Each call wraps a new AndroidPreferences over the app-private SharedPreferences file
        // with that name.
        return new AndroidPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Clipboard getClipboard() {
        return new AndroidClipboard(context);
    }

    @Override
    public void postRunnable(Runnable runnable) {
        // Locked so the render thread cannot be moving the list while it is appended to.
        synchronized (runnables) {
            runnables.add(runnable);
            // Wakes the surface when continuous rendering is off, so the posted work runs on the
            // next frame instead of waiting for some other redraw.
            graphics.requestRendering();
        }
    }

    @Override
    public void exit() {
        // Runs on the main thread as pause followed by dispose, the order libGDX listeners expect;
        // the surface and its view are not touched here. Calling this before initializeForView
        // leaves listener null.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.pause();
                listener.dispose();
            }
        });
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            lifecycleListeners.add(listener);
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        synchronized (lifecycleListeners) {
            // Identity removal: only the very object added is removed, not one merely equal to it.
            lifecycleListeners.removeValue(listener, true);
        }
    }
}
