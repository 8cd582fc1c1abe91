/*
 * Holds the single Room database of HistoryData rows, built lazily and shared through getDatabase.
 */
package com.calravo.voicecameratranslator.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.calravo.voicecameratranslator.model.HistoryData;

/**
 * The translation history. One instance per process; the screens query it on the main thread.
 */
@Database(entities = {HistoryData.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract HistoryDao historyDao();

    // Synchronized so two first calls cannot build two instances. The application context keeps
    // the database from holding a screen alive.
    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "history_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
