/*
 * Supplies the concrete Room database behind AppDatabase. createOpenHelper wraps a
 * schema-version-2 delegate in an open helper; the delegate creates and drops the UserMsgBean and
 * UserListBean tables, runs registered callbacks, and after a migration checks each table against
 * its expected columns. The invalidation tracker watches the same two tables. clearAllTables
 * empties both tables in one transaction, and userDao lazily builds a single ChatDaoImpl bound to
 * this database.
 */
package cn.obleno.android.db;


import chat.data.ChatDao;
import chat.data.ChatDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile ChatDao userDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 2 here matches the end version of MIGRATION_1_2 in AppDatabase, so a version-1 file
    // is upgraded by that migration and then checked by validateMigration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must stay in step with validateMigration and MIGRATION_1_2: a fresh
        // install gets sort here, an upgraded file gets it from ALTER TABLE, and both must end
        // with the same nullable TEXT column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserMsgBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `uuid` TEXT, `mid` INTEGER NOT NULL, `state` INTEGER NOT NULL, `type` INTEGER NOT NULL, `msg` TEXT, `time` INTEGER NOT NULL, `sort` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserListBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `avatar` TEXT, `name` TEXT, `remark` TEXT, `msg` TEXT, `type` INTEGER NOT NULL, `time` TEXT, `millis` INTEGER NOT NULL, `reads` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `bcgImg` TEXT)");
        // The identity hash stored here is compared on later opens with the hash passed after this
        // delegate, so the two strings must stay equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c099c3d2048d8625803eb0c753b391c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UserMsgBean`");
        _db.execSQL("DROP TABLE IF EXISTS `UserListBean`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks may be null or empty when none were registered on the builder, and the check
        // skips the loop then.
        if (AppDatabase_Impl.this.mCallbacks != null && AppDatabase_Impl.this.mCallbacks.size() > 0) {
          for (RoomDatabase.Callback callback : AppDatabase_Impl.this.mCallbacks) {
            callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first so it is set before the invalidation tracker setup and
        // any user onOpen callbacks run.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null && AppDatabase_Impl.this.mCallbacks.size() > 0) {
          for (RoomDatabase.Callback callback : AppDatabase_Impl.this.mCallbacks) {
            callback.onOpen(_db);
          }
        }
      }

      @Override
      public void validateMigration(SupportSQLiteDatabase _db) {
        // Expected layout of UserMsgBean: the third Column argument marks NOT NULL and the fourth
        // is the primary-key position, 1 for id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsUserMsgBean = new HashMap<String, TableInfo.Column>(9);
        _columnsUserMsgBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserMsgBean.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsUserMsgBean.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        _columnsUserMsgBean.put("mid", new TableInfo.Column("mid", "INTEGER", true, 0));
        _columnsUserMsgBean.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsUserMsgBean.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsUserMsgBean.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        _columnsUserMsgBean.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsUserMsgBean.put("sort", new TableInfo.Column("sort", "TEXT", false, 0));
        final HashSet _foreignKeysUserMsgBean = new HashSet(0);
        final HashSet _indicesUserMsgBean = new HashSet(0);
        final TableInfo _infoUserMsgBean = new TableInfo("UserMsgBean", _columnsUserMsgBean, _foreignKeysUserMsgBean, _indicesUserMsgBean);
        final TableInfo _existingUserMsgBean = TableInfo.read(_db, "UserMsgBean");
        // Any difference in a column's type, nullability or key throws here. For example, sort
        // added as INTEGER instead of TEXT stops the open instead of running against a mismatched
        // table.
        if (!_infoUserMsgBean.equals(_existingUserMsgBean)) {
          throw new IllegalStateException("Migration didn't properly handle UserMsgBean(cn.obleno.android.db.UserMsgBean).\n"
                  + " Expected:\n" + _infoUserMsgBean + "\n"
                  + " Found:\n" + _existingUserMsgBean);
        }
        // No migration touches UserListBean, so an upgraded version-1 file must already hold all
        // twelve columns exactly as listed.
        final HashMap<String, TableInfo.Column> _columnsUserListBean = new HashMap<String, TableInfo.Column>(12);
        _columnsUserListBean.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUserListBean.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsUserListBean.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0));
        _columnsUserListBean.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUserListBean.put("remark", new TableInfo.Column("remark", "TEXT", false, 0));
        _columnsUserListBean.put("msg", new TableInfo.Column("msg", "TEXT", false, 0));
        _columnsUserListBean.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsUserListBean.put("time", new TableInfo.Column("time", "TEXT", false, 0));
        _columnsUserListBean.put("millis", new TableInfo.Column("millis", "INTEGER", true, 0));
        _columnsUserListBean.put("reads", new TableInfo.Column("reads", "INTEGER", true, 0));
        _columnsUserListBean.put("pinned", new TableInfo.Column("pinned", "INTEGER", true, 0));
        _columnsUserListBean.put("bcgImg", new TableInfo.Column("bcgImg", "TEXT", false, 0));
        final HashSet _foreignKeysUserListBean = new HashSet(0);
        final HashSet _indicesUserListBean = new HashSet(0);
        final TableInfo _infoUserListBean = new TableInfo("UserListBean", _columnsUserListBean, _foreignKeysUserListBean, _indicesUserListBean);
        final TableInfo _existingUserListBean = TableInfo.read(_db, "UserListBean");
        if (!_infoUserListBean.equals(_existingUserListBean)) {
          throw new IllegalStateException("Migration didn't properly handle UserListBean(cn.obleno.android.db.UserListBean).\n"
                  + " Expected:\n" + _infoUserListBean + "\n"
                  + " Found:\n" + _existingUserListBean);
        }
      }
    }, "1c099c3d2048d8625803eb0c753b391c", "");
    // The configured name and this callback mean that creating, upgrading and opening the file all
    // pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Writes to these two tables are reported to observers, so any new entity table has to be
    // listed here as well.
    return new InvalidationTracker(this, "UserMsgBean","UserListBean");
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      // Both deletes share one transaction. If setTransactionSuccessful is not reached,
      // endTransaction in finally rolls back, and neither table is left half-cleared.
      _db.execSQL("DELETE FROM `UserMsgBean`");
      _db.execSQL("DELETE FROM `UserListBean`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public ChatDao userDao() {
    // The fast path reads the volatile field without locking, and the second check under the lock
    // ensures only one ChatDaoImpl is made per database instance.
    if (userDao != null) {
      return userDao;
    } else {
      synchronized(this) {
        if(userDao == null) {
          userDao = new ChatDaoImpl(this);
        }
        return userDao;
      }
    }
  }
}
