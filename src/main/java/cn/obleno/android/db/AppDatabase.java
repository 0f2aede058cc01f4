package cn.obleno.android.db;

import android.content.Context;

import config.ApiConfig;
import chat.data.ChatDao;
import x0.e_2;
import x0.f_2;

public abstract class AppDatabase extends f_2 {
    public static volatile AppDatabase instance;
    public abstract ChatDao userDao();
    public static AppDatabase getDatabase(final Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = e_2.a(context.getApplicationContext(), AppDatabase.class, ApiConfig.DB_NAME + "")
                            .a()
                            .a(MIGRATION_1_2)
                            .b();
                }
            }
        }
        return instance;
    }
    public static final y0.a_2 MIGRATION_1_2 = new y0.a_2(1, 2) {
        @Override
        public void a(b1.b_2 database) {
             database.r("ALTER TABLE UserMsgBean ADD COLUMN sort TEXT");
        }
    };
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }



}
