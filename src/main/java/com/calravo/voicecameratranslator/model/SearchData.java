/*
 * A text pair with setters only; Gson writes its two fields by name into the search history JSON.
 */
package com.calravo.voicecameratranslator.model;

/**
 * A translated text and its result, kept as JSON in the translator's search history.
 */
public class SearchData {
    private String searchText;
    private String resultText;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setResultText(String resultText) {
        this.resultText = resultText;
    }
}
