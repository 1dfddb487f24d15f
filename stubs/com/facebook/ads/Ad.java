/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which this build does not
 * use: an ad that never fills.
 */
package com.facebook.ads;

/**
 * An ad unit, as handed to the AdListener callbacks.
 */
public interface Ad {
}
