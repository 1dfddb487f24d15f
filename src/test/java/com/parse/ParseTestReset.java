package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Parse keeps its set-up in static fields, which outlive a test in Robolectric's shared sandbox,
 * and a second Parse.initialize throws. Robolectric calls this before each test's application
 * starts, so FancyApplication initializes Parse afresh every time. Parse also retries a failed
 * request for 15 to 30 s, long enough to call back into a later test: tests retry at once.
 */
public class ParseTestReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Both plugin registries are cleared: either one left set would carry the previous test's
        // Parse set-up into this one.
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
        // The first retry waits 1 ms, so a failed request ends inside the test that made it.
        ParseRequest.setDefaultInitialRetryDelay(1);
    }
}
