/*
 * An immutable description of one home row: title, description text, a resource id and the ad
 * flag.
 */
package com.calravo.voicecameratranslator.model;

/**
 * One row of the home list; hasAd marks rows that open only after a rewarded ad.
 */
public class HomeItemData {
    private final String title;
    private final String desc;
    private final int resId;
    /**
     * Fixed at construction; it stays false unless the four-argument constructor sets it.
     */
    private final boolean hasAd;

    /**
     * Rows built this way never require an ad.
     */
    public HomeItemData(String title, String desc, int resId) {
        this(title, desc, resId, false);
    }

    public HomeItemData(String title, String desc, int resId, boolean hasAd) {
        this.title = title;
        this.desc = desc;
        this.resId = resId;
        this.hasAd = hasAd;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getResId() {
        return resId;
    }

    public boolean hasAd() {
        return hasAd;
    }
}
