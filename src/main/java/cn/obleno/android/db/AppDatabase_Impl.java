package cn.obleno.android.db;

import androidx.appcompat.app.a0_2;

import chat.data.ChatDao;
import chat.data.ChatDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

import x0.d_2;
import x0.h_2;

public final class AppDatabase_Impl extends AppDatabase {
  public volatile ChatDao userDao;

  @Override
  public b1.c_2 e(x0.a_2 config) {
    final h_2 _openCallback = new h_2(config, new h_2.a_2(2) {
      @Override
      public void a(b1.b_2 _db) {
        _db.r("CREATE TABLE IF NOT EXISTS `UserMsgBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `uuid` TEXT, `mid` INTEGER NOT NULL, `state` INTEGER NOT NULL, `type` INTEGER NOT NULL, `msg` TEXT, `time` INTEGER NOT NULL, `sort` TEXT)");
        _db.r("CREATE TABLE IF NOT EXISTS `UserListBean` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `avatar` TEXT, `name` TEXT, `remark` TEXT, `msg` TEXT, `type` INTEGER NOT NULL, `time` TEXT, `millis` INTEGER NOT NULL, `reads` INTEGER NOT NULL, `pinned` INTEGER NOT NULL, `bcgImg` TEXT)");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1c099c3d2048d8625803eb0c753b391c\")");
      }

      @Override
      public void b(b1.b_2 _db) {
        _db.r("DROP TABLE IF EXISTS `UserMsgBean`");
        _db.r("DROP TABLE IF EXISTS `UserListBean`");
      }

      @Override
      public void c(b1.b_2 _db) {
        if (AppDatabase_Impl.this.g != null && AppDatabase_Impl.this.g.size() > 0) {
          a0_2.a(AppDatabase_Impl.this.g.get(0));
          throw null;
        }
      }

      @Override
      public void d(b1.b_2 _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.l(_db);
        if (AppDatabase_Impl.this.g != null && AppDatabase_Impl.this.g.size() > 0) {
          a0_2.a(AppDatabase_Impl.this.g.get(0));
          throw null;
        }
      }

      @Override
      public void e(b1.b_2 _db) {
        final HashMap<String, z0.a_2.a_3> _columnsUserMsgBean = new HashMap<String, z0.a_2.a_3>(9);
        _columnsUserMsgBean.put("", new z0.a_2.a_3("", "INTEGER", true, 1));
        _columnsUserMsgBean.put("userId", new z0.a_2.a_3("userId", "TEXT", false, 0));
        _columnsUserMsgBean.put("uuid", new z0.a_2.a_3("uuid", "TEXT", false, 0));
        _columnsUserMsgBean.put("mid", new z0.a_2.a_3("mid", "INTEGER", true, 0));
        _columnsUserMsgBean.put("state", new z0.a_2.a_3("state", "INTEGER", true, 0));
        _columnsUserMsgBean.put("type", new z0.a_2.a_3("type", "INTEGER", true, 0));
        _columnsUserMsgBean.put("msg", new z0.a_2.a_3("msg", "TEXT", false, 0));
        _columnsUserMsgBean.put("time", new z0.a_2.a_3("time", "INTEGER", true, 0));
        _columnsUserMsgBean.put("sort", new z0.a_2.a_3("sort", "TEXT", false, 0));
        final HashSet _foreignKeysUserMsgBean = new HashSet(0);
        final HashSet _indicesUserMsgBean = new HashSet(0);
        final z0.a_2 _infoUserMsgBean = new z0.a_2("UserMsgBean", _columnsUserMsgBean, _foreignKeysUserMsgBean, _indicesUserMsgBean);
        final z0.a_2 _existingUserMsgBean = z0.a_2.a(_db, "UserMsgBean");
        if (!_infoUserMsgBean.equals(_existingUserMsgBean)) {
          throw new IllegalStateException("Migration didn't properly handle UserMsgBean(cn.obleno.android.db.UserMsgBean).\n"
                  + " Expected:\n" + _infoUserMsgBean + "\n"
                  + " Found:\n" + _existingUserMsgBean);
        }
        final HashMap<String, z0.a_2.a_3> _columnsUserListBean = new HashMap<String, z0.a_2.a_3>(12);
        _columnsUserListBean.put("", new z0.a_2.a_3("", "INTEGER", true, 1));
        _columnsUserListBean.put("userId", new z0.a_2.a_3("userId", "TEXT", false, 0));
        _columnsUserListBean.put("avatar", new z0.a_2.a_3("avatar", "TEXT", false, 0));
        _columnsUserListBean.put("name", new z0.a_2.a_3("name", "TEXT", false, 0));
        _columnsUserListBean.put("remark", new z0.a_2.a_3("remark", "TEXT", false, 0));
        _columnsUserListBean.put("msg", new z0.a_2.a_3("msg", "TEXT", false, 0));
        _columnsUserListBean.put("type", new z0.a_2.a_3("type", "INTEGER", true, 0));
        _columnsUserListBean.put("time", new z0.a_2.a_3("time", "TEXT", false, 0));
        _columnsUserListBean.put("millis", new z0.a_2.a_3("millis", "INTEGER", true, 0));
        _columnsUserListBean.put("reads", new z0.a_2.a_3("reads", "INTEGER", true, 0));
        _columnsUserListBean.put("pinned", new z0.a_2.a_3("pinned", "INTEGER", true, 0));
        _columnsUserListBean.put("", new z0.a_2.a_3("", "TEXT", false, 0));
        final HashSet _foreignKeysUserListBean = new HashSet(0);
        final HashSet _indicesUserListBean = new HashSet(0);
        final z0.a_2 _infoUserListBean = new z0.a_2("UserListBean", _columnsUserListBean, _foreignKeysUserListBean, _indicesUserListBean);
        final z0.a_2 _existingUserListBean = z0.a_2.a(_db, "UserListBean");
        if (!_infoUserListBean.equals(_existingUserListBean)) {
          throw new IllegalStateException("Migration didn't properly handle UserListBean(cn.obleno.android.db.UserListBean).\n"
                  + " Expected:\n" + _infoUserListBean + "\n"
                  + " Found:\n" + _existingUserListBean);
        }
      }
    }, "", "");
    final b1.c_2.b_2 _sqliteConfig = b1.c_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    return config.a.a(_sqliteConfig);
  }

  @Override
  public d_2 d() {
    return new d_2(this, "UserMsgBean","UserListBean");
  }

  @Override
  public ChatDao userDao() {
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
