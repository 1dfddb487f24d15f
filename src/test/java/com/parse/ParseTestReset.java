package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Parse keeps its set-up in static fields, which outlive a test in Robolectric's shared sandbox,
 * and a second Parse.initialize throws. Robolectric calls this before each test's application
 * starts, so FancyApplication initializes Parse afresh every time.
 */
public class ParseTestReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
