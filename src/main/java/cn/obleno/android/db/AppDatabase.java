/*
 * Provides one shared Room database for the app, built on the first getDatabase call with
 * main-thread queries allowed and a version 1 to 2 migration that adds the sort column to
 * UserMsgBean. clearInstance drops the cached reference, so the next getDatabase call builds a new
 * database.
 */
package cn.obleno.android.db;

import android.content.Context;

import config.ApiConfig;
import chat.data.ChatDao;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase instance;
    public abstract ChatDao userDao();
    public static AppDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // The second null check under the lock stops two threads that both saw null from
                // building two databases, and the volatile field publishes the built instance.
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, ApiConfig.DB_NAME + "")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return instance;
    }
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
             // The column is added as nullable TEXT because that is what the schema check expects
             // for sort.
             database.execSQL("ALTER TABLE UserMsgBean ADD COLUMN sort TEXT");
        }
    };
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }



}
