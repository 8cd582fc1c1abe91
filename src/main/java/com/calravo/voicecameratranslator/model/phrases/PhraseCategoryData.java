/*
 * A plain holder pairing a category id with a title string resource and an icon resource.
 */
package com.calravo.voicecameratranslator.model.phrases;

/**
 * A phrasebook category: its id, title string and icon.
 */
public class PhraseCategoryData {
    public int id;
    public int textRes;
    public int iconRes;

    public PhraseCategoryData(int id, int textRes, int iconRes) {
        this.id = id;
        this.textRes = textRes;
        this.iconRes = iconRes;
    }
}
