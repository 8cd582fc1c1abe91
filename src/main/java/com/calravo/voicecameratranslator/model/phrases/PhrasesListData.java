/*
 * Gson fills one list per category, matching each field name to a key in the asset.
 */
package com.calravo.voicecameratranslator.model.phrases;

import java.util.List;

/**
 * The phrasebook asset: for each category, the phrases in every language.
 */
public class PhrasesListData {
    /**
     * A category key missing from the asset leaves its field null, so a renamed field leaves that
     * category null.
     */
    public List<PhraseData> phrasesShop;
    public List<PhraseData> phrasesTravel;
    public List<PhraseData> phrasesHealth;
    public List<PhraseData> phrasesHotels;
    public List<PhraseData> phrasesCafeAndRestaurant;
    public List<PhraseData> phrasesTalk;
    public List<PhraseData> phrasesMoney;
    public List<PhraseData> phrasesHelp;
    public List<PhraseData> phrasesCars;
    public List<PhraseData> phrasesColors;
    public List<PhraseData> phrasesSigns;
    public List<PhraseData> phrasesNumbers;
    public List<PhraseData> phrasesTimeAndDate;
    public List<PhraseData> phrasesMonths;
}
