/*
 * A Room entity mapped to the history table, with its public fields as the columns.
 */
package com.calravo.voicecameratranslator.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A history row: the text that was translated and its two language codes.
 */
@Entity(tableName = "history")
public class HistoryData {
    /**
     * The constructor leaves this at 0, so Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;

    public String text;

    public String lang;

    public String langTrans;

    public HistoryData(String text, String lang, String langTrans) {
        this.text = text;
        this.lang = lang;
        this.langTrans = langTrans;
    }
}
