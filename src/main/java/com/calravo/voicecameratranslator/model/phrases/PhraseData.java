/*
 * Filled by Gson from the phrasebook asset: a language code and its phrase strings.
 */
package com.calravo.voicecameratranslator.model.phrases;

import java.util.List;

/**
 * One language's phrases of a category; every language lists the same phrases in the same order.
 */
public class PhraseData {
    public String langCode;
    public List<String> phrases;
}
