package com.prilanor.privirel.view;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * A row of the remote "android_slave" class: another theme app.
 */
@ParseClassName("android_slave")
public class Word extends ParseObject {

    public String getPackageName() {
        // Each getter returns null when the row has no such field.
        return getString("packageName");
    }

    public String getImageUrl() {
        return getString("imageUrl");
    }

    public String getRedirectUrl() {
        return getString("redirectUrl");
    }
}
