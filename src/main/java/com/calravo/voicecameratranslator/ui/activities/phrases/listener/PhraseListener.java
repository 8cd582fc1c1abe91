/*
 * Callback contract for phrase screens to copy text or speak it in a language.
 */
package com.calravo.voicecameratranslator.ui.activities.phrases.listener;

public interface PhraseListener {
    void copyToClipboard(String text);
    void readText(String text, String lang);
}
