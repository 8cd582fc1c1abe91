/*
 * A mutable name and code pair, filled through setters.
 */
package com.calravo.voicecameratranslator.model;

/**
 * A language shown in a language list: its name and its code. Saved with Gson in the recent picks.
 */
public class LangData {
    /**
     * Gson uses the field names as JSON keys, so renaming a field leaves it null in saved recent
     * picks when they are read back.
     */
    private String mLang;
    private String mLangCode;

    public String getmLang() {
        return mLang;
    }

    public void setmLang(String mLang) {
        this.mLang = mLang;
    }

    public String getmLangCode() {
        return mLangCode;
    }

    public void setmLangCode(String mLangCode) {
        this.mLangCode = mLangCode;
    }
}
