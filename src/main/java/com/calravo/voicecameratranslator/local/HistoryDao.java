/*
 * Room queries over the history table, with single rows addressed by uid.
 */
package com.calravo.voicecameratranslator.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.calravo.voicecameratranslator.model.HistoryData;

import java.util.List;

@Dao
public interface HistoryDao {
    /**
     * Room assigns the uid when it is 0, so ids increase with each insert; getAll sorts on that
     * order.
     */
    @Insert
    void insert(HistoryData historyData);

    /** Newest first. */
    @Query("SELECT * FROM history ORDER BY uid DESC")
    List<HistoryData> getAll();

    /**
     * Returns null when no row has that uid.
     */
    @Query("SELECT * FROM history WHERE uid = :uid")
    HistoryData getHistory(int uid);

    @Query("DELETE FROM history WHERE uid = :uid")
    void delete(int uid);

    @Query("DELETE FROM history")
    void deleteAll();
}
