/*
 * An immutable pair of a text and its language code, bound by MyBaseAdapter and spoken in that
 * language.
 */
package com.calravo.voicecameratranslator.trans;

/**
 * A row of the translator's word list: a text and the language it is in.
 */
public class ListData {
    public final String text;
    public final String langCode;

    public ListData(String text, String langCode) {
        this.text = text;
        this.langCode = langCode;
    }
}
