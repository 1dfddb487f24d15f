package com.prilanor.privirel.model;

/**
 * One banner of the theme pager: its image and the app it leads to. Equality stays identity,
 * so two entries are never taken for one.
 */
public class AndroidSlaveBean {
    /**
     * All three fields stay null until set, and the getters return them unchecked.
     */
    private String imageUrl;
    private String packageName;
    private String redirectUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
