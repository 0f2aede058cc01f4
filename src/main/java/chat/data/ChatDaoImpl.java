/*
 * Maps chat messages and conversation-list entries to and from the UserMsgBean and UserListBean
 * tables using Room's adapter, statement and query classes. The constructor builds each insert,
 * delete and full-update adapter and each reusable UPDATE or DELETE statement once, and stores
 * them in final fields. The write methods run one of these objects inside a transaction that
 * commits only if no exception escapes. The read methods run a pooled SELECT and copy each cursor
 * row into a new ChatMessage or UserListBean. Messages are found by uuid or paged by userId, and
 * list entries are read and partly updated by userId.
 */
package chat.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements ChatDao over two tables, ChatMessage and UserListBean. Every SQL string here binds by
 * 1-based position, so each binder must set values in the column order its SQL lists. Conversation
 * rows are found through their userId column. Deletes and full-bean updates key on the numeric id.
 */
public final class ChatDaoImpl implements ChatDao {
    /**
     * Database that every adapter and statement is built on; every write method below wraps its
     * work in this handle's beginTransaction, setTransactionSuccessful and endTransaction
     * sequence.
     */
    public final RoomDatabase __db;

    /**
     * Writes ChatMessage objects into the UserMsgBean table; its binder fills nine positions in
     * the column order of its SQL.
     */
    public final EntityInsertionAdapter __insertAdapterOfUserMsgBean;

    /**
     * Writes UserListBean objects into the UserListBean table; its binder fills twelve positions
     * in the column order of its SQL.
     */
    public final EntityInsertionAdapter __insertAdapterOfUserListBean;

    /**
     * Deletes the UserMsgBean row whose id equals the message's id; no other field is consulted.
     */
    public final EntityDeletionOrUpdateAdapter __deleteAdapterOfUserMsgBean;

    /**
     * Deletes the UserListBean row whose id equals the bean's id.
     */
    public final EntityDeletionOrUpdateAdapter __deleteAdapterOfUserListBean;

    /**
     * Rewrites every UserMsgBean column of the row matched by the message's id.
     */
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfUserMsgBean;

    /**
     * Rewrites every UserListBean column of the row matched by the bean's id.
     */
    public final EntityDeletionOrUpdateAdapter __updateAdapterOfUserListBean;

    /**
     * Sets sort and state on every message row carrying a given uuid.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateMsgSortState;

    public final SharedSQLiteStatement __preparedStmtOfUpdateMsgState;

    /**
     * Sets the six summary columns of the list rows whose userId matches; name, avatar, remark and
     * bcgImg are left as they were.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateListInfo;

    public final SharedSQLiteStatement __preparedStmtOfUpdateListReads;

    public final SharedSQLiteStatement __preparedStmtOfUpdateListMsgTime;

    public final SharedSQLiteStatement __preparedStmtOfUpdateListNameAvatar;

    /**
     * Removes every row of UserMsgBean; the next field does the same for UserListBean.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAllMsg;

    public final SharedSQLiteStatement __preparedStmtOfDeleteAllList;

    public ChatDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfUserMsgBean = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL instead of an id of 0, so a message whose id was never
                // set is not written with a literal 0. OR ABORT makes a constraint conflict throw,
                // which skips setTransactionSuccessful in the caller and rolls back the whole
                // batch.
                return "INSERT OR ABORT INTO `UserMsgBean`(`id`,`userId`,`uuid`,`mid`,`state`,`type`,`msg`,`time`,`sort`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                // Positions 1 to 9 must follow the column order in createQuery. Nullable strings
                // go through bindNull because bindString does not accept null.
                final ChatMessage value = (ChatMessage) item;
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                // mid, state and type are primitives, so they are bound directly without a null
                // check.
                statement.bindLong(4, value.getMid());
                statement.bindLong(5, value.getState());
                statement.bindLong(6, value.getType());
                if (value.getMsg() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getMsg());
                }
                statement.bindLong(8, value.getTime());
                if (value.getSort() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getSort());
                }
            }
        };
        this.__insertAdapterOfUserListBean = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `UserListBean`(`id`,`userId`,`avatar`,`name`,`remark`,`msg`,`type`,`time`,`millis`,`reads`,`pinned`,`bcgImg`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                final UserListBean value = (UserListBean) item;
                // Position 1 passes through nullif(?, 0) in the SQL, so an id of 0 is stored as
                // NULL, as in the message insert.
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getAvatar() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getAvatar());
                }
                if (value.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getName());
                }
                if (value.getRemark() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getRemark());
                }
                if (value.getMsg() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMsg());
                }
                // type, millis and reads are primitives and bound directly; time is a String in
                // this bean, so it gets the null check.
                statement.bindLong(7, value.getType());
                if (value.getTime() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getTime());
                }
                statement.bindLong(9, value.getMillis());
                statement.bindLong(10, value.getReads());
                // The boolean is stored as 1 or 0, and the readers turn it back with != 0.
                final int _tmp = value.isPinned() ? 1 : 0;
                statement.bindLong(11, _tmp);
                if (value.getBcgImg() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getBcgImg());
                }
            }
        };
        this.__deleteAdapterOfUserMsgBean = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UserMsgBean` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                final ChatMessage value = (ChatMessage) item;
                // Only the id is bound, so a message whose id is still 0 matches a row only if
                // some row really holds id 0.
                statement.bindLong(1, value.getId());
            }
        };
        this.__deleteAdapterOfUserListBean = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UserListBean` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                final UserListBean value = (UserListBean) item;
                // Deletes key on id alone; two beans with the same userId but different ids are
                // separate rows here.
                statement.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfUserMsgBean = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a uniqueness conflict caused by the new values deletes the
                // conflicting row instead of failing. Position 1 sets id and position 10 selects
                // the row, both from getId(), so the key itself never changes through this
                // adapter.
                return "UPDATE OR REPLACE `UserMsgBean` SET `id` = ?,`userId` = ?,`uuid` = ?,`mid` = ?,`state` = ?,`type` = ?,`msg` = ?,`time` = ?,`sort` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                final ChatMessage value = (ChatMessage) item;
                // Same nine columns as the insert binder, then the id again at position 10 for the
                // WHERE clause. Changing the column order here without the SQL would write values
                // into the wrong columns.
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getUuid());
                }
                statement.bindLong(4, value.getMid());
                statement.bindLong(5, value.getState());
                statement.bindLong(6, value.getType());
                if (value.getMsg() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getMsg());
                }
                statement.bindLong(8, value.getTime());
                if (value.getSort() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getSort());
                }
                statement.bindLong(10, value.getId());
            }
        };
        this.__updateAdapterOfUserListBean = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // Same pattern as the message update with thirteen positions: twelve SET values,
                // then the id for the WHERE clause.
                return "UPDATE OR REPLACE `UserListBean` SET `id` = ?,`userId` = ?,`avatar` = ?,`name` = ?,`remark` = ?,`msg` = ?,`type` = ?,`time` = ?,`millis` = ?,`reads` = ?,`pinned` = ?,`bcgImg` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object item) {
                final UserListBean value = (UserListBean) item;
                statement.bindLong(1, value.getId());
                if (value.getUserId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserId());
                }
                if (value.getAvatar() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getAvatar());
                }
                if (value.getName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getName());
                }
                if (value.getRemark() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getRemark());
                }
                if (value.getMsg() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMsg());
                }
                statement.bindLong(7, value.getType());
                if (value.getTime() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getTime());
                }
                statement.bindLong(9, value.getMillis());
                statement.bindLong(10, value.getReads());
                final int _tmp = value.isPinned() ? 1 : 0;
                statement.bindLong(11, _tmp);
                if (value.getBcgImg() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getBcgImg());
                }
                // The thirteenth position is the WHERE key and must stay last to match the SQL.
                statement.bindLong(13, value.getId());
            }
        };
        this.__preparedStmtOfUpdateMsgSortState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches by uuid, so every message sharing that uuid gets the new sort and state.
                final String _query = "UPDATE UserMsgBean SET sort = ? , state = ? WHERE uuid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMsgState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE UserMsgBean SET state = ? WHERE uuid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateListInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Keyed on userId, not the numeric id, with seven placeholders and userId last.
                final String _query = "UPDATE UserListBean SET msg = ? , type = ? , time = ? , millis = ? , reads = ? , pinned = ? WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateListReads = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Replaces the reads count for the rows of one userId.
                final String _query = "UPDATE UserListBean SET reads = ? WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateListMsgTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes msg and time only; millis and the other columns are untouched.
                final String _query = "UPDATE UserListBean SET msg = ? , time = ?  WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateListNameAvatar = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes name and avatar for the rows of one userId.
                final String _query = "UPDATE UserListBean SET name = ? , avatar = ? WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllMsg = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every message row is removed; the list statement below works
                // the same way.
                final String _query = "delete from UserMsgBean";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllList = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from UserListBean";
                return _query;
            }
        };
    }

    @Override
    public void insertMsgs(final ChatMessage... msg) {
        // All messages of one varargs call go in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back those already written.
        __db.beginTransaction();
        try {
            __insertAdapterOfUserMsgBean.insert(msg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMsg(final ChatMessage msg) {
        // Deletes by id inside a transaction; a message with no matching row deletes nothing and
        // raises no error.
        __db.beginTransaction();
        try {
            __deleteAdapterOfUserMsgBean.handle(msg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertLists(final UserListBean... list) {
        // Same all-or-nothing batch as insertMsgs, for list rows.
        __db.beginTransaction();
        try {
            __insertAdapterOfUserListBean.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMsgSortState(final String uuid, final String sort, final int state) {
        // The shared statement is acquired before the transaction and released in finally after
        // endTransaction, so it is handed back for reuse even when execution throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgSortState.acquire();
        __db.beginTransaction();
        try {
            // Positions follow the SQL (sort, state, uuid), not the parameter order (uuid, sort,
            // state).
            int _argIndex = 1;
            if (sort == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, sort);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, state);
            _argIndex = 3;
            // A null uuid is bound as NULL, and uuid = NULL is never true in SQL, so the update
            // then changes no row.
            if (uuid == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uuid);
            }
            // The count of changed rows is discarded, so an unknown uuid passes silently.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMsgSortState.release(_stmt);
        }
    }

    @Override
    public void updateMsgState(final String uuid, final int state) {
        // Same acquire, transaction and release order as updateMsgSortState, binding state first
        // and uuid second.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMsgState.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, state);
            _argIndex = 2;
            if (uuid == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uuid);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateMsgState.release(_stmt);
        }
    }

    /**
     * id is matched against the userId column, not the numeric id. A userId with no row updates
     * nothing and inserts nothing.
     */
    @Override
    public void updateListInfo(final String id, final String msg, final int type, final String time,
            final long millis, final int reads, final boolean pinned) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateListInfo.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (msg == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, msg);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, type);
            _argIndex = 3;
            if (time == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, time);
            }
            _argIndex = 4;
            _stmt.bindLong(_argIndex, millis);
            _argIndex = 5;
            _stmt.bindLong(_argIndex, reads);
            _argIndex = 6;
            // pinned is stored as 1 or 0, the same encoding the insert and update adapters use.
            final int _tmp = pinned ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            // userId goes last because the WHERE placeholder is the seventh in the SQL.
            _argIndex = 7;
            if (id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, id);
            }
            _stmt.executeUpdateDelete();
            // Reached only when executeUpdateDelete returned normally; an exception skips this
            // line, and endTransaction rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateListInfo.release(_stmt);
        }
    }

    /**
     * Overwrites reads with the given value instead of adding to it: a row holding 3 and a call
     * with 0 leaves 0.
     */
    @Override
    public void updateListReads(final String id, final int reads) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateListReads.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, reads);
            _argIndex = 2;
            if (id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, id);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateListReads.release(_stmt);
        }
    }

    /**
     * Changes only msg and time. millis keeps its old value, so getAllLists still orders this row
     * by its earlier millis.
     */
    @Override
    public void updateListMsgTime(final String id, final String msg, final String time) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateListMsgTime.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (msg == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, msg);
            }
            _argIndex = 2;
            if (time == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, time);
            }
            _argIndex = 3;
            if (id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, id);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateListMsgTime.release(_stmt);
        }
    }

    /**
     * Changes name and avatar of the rows for this userId and leaves the message columns alone.
     */
    @Override
    public void updateListNameAvatar(final String id, final String name, final String avatar) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateListNameAvatar.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (name == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, name);
            }
            _argIndex = 2;
            if (avatar == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, avatar);
            }
            _argIndex = 3;
            if (id == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, id);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateListNameAvatar.release(_stmt);
        }
    }

    /**
     * Runs without a transaction: the pooled query is bound and run, and the cursor and query are
     * released in finally. Only the first matching row is read, so if several rows share a userId
     * the rest are ignored. No row, or a null id, gives null.
     */
    @Override
    public UserListBean getUserList(final String id) {
        final String _sql = "SELECT * FROM UserListBean WHERE userId = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up once by name before any row is read;
            // getColumnIndexOrThrow throws if the SELECT * result lacks one of these columns.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfMillis = _cursor.getColumnIndexOrThrow("millis");
            final int _cursorIndexOfReads = _cursor.getColumnIndexOrThrow("reads");
            final int _cursorIndexOfPinned = _cursor.getColumnIndexOrThrow("pinned");
            final int _cursorIndexOfBcgImg = _cursor.getColumnIndexOrThrow("bcgImg");
            final UserListBean _result;
            if (_cursor.moveToFirst()) {
                _result = new UserListBean();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpAvatar;
                _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                _result.setAvatar(_tmpAvatar);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmpRemark;
                _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                _result.setRemark(_tmpRemark);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                _result.setMsg(_tmpMsg);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmpTime;
                _tmpTime = _cursor.getString(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final long _tmpMillis;
                // getLong keeps the full 64-bit millis, while id, type and reads are read with
                // getInt.
                _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
                _result.setMillis(_tmpMillis);
                final int _tmpReads;
                _tmpReads = _cursor.getInt(_cursorIndexOfReads);
                _result.setReads(_tmpReads);
                final boolean _tmpPinned;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPinned);
                // Any nonzero stored value reads as pinned.
                _tmpPinned = _tmp != 0;
                _result.setPinned(_tmpPinned);
                final String _tmpBcgImg;
                _tmpBcgImg = _cursor.getString(_cursorIndexOfBcgImg);
                _result.setBcgImg(_tmpBcgImg);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List getAllLists() {
        // Newest millis first; an empty table gives an empty list, never null.
        final String _sql = "SELECT * FROM UserListBean ORDER BY millis DESC";
        // No bound arguments, so the pooled query is acquired with a count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfAvatar = _cursor.getColumnIndexOrThrow("avatar");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfRemark = _cursor.getColumnIndexOrThrow("remark");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfMillis = _cursor.getColumnIndexOrThrow("millis");
            final int _cursorIndexOfReads = _cursor.getColumnIndexOrThrow("reads");
            final int _cursorIndexOfPinned = _cursor.getColumnIndexOrThrow("pinned");
            final int _cursorIndexOfBcgImg = _cursor.getColumnIndexOrThrow("bcgImg");
            // getCount presizes the list. moveToNext starts before the first row, so the loop
            // visits each row once.
            final List<UserListBean> _result = new ArrayList<UserListBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UserListBean _item;
                _item = new UserListBean();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpAvatar;
                _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                _item.setAvatar(_tmpAvatar);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpRemark;
                _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                _item.setRemark(_tmpRemark);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                _item.setMsg(_tmpMsg);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpTime;
                _tmpTime = _cursor.getString(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final long _tmpMillis;
                _tmpMillis = _cursor.getLong(_cursorIndexOfMillis);
                _item.setMillis(_tmpMillis);
                final int _tmpReads;
                _tmpReads = _cursor.getInt(_cursorIndexOfReads);
                _item.setReads(_tmpReads);
                final boolean _tmpPinned;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPinned);
                _tmpPinned = _tmp != 0;
                _item.setPinned(_tmpPinned);
                final String _tmpBcgImg;
                _tmpBcgImg = _cursor.getString(_cursorIndexOfBcgImg);
                _item.setBcgImg(_tmpBcgImg);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ChatMessage getMsgByUuid(final String uuid) {
        // Returns the first message with this uuid, or null. Like getUserList, it reads outside a
        // transaction and releases the cursor and query in finally.
        final String _sql = "SELECT * FROM UserMsgBean WHERE uuid = (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        // A null uuid binds NULL, which matches no row, so the method then returns null.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfMid = _cursor.getColumnIndexOrThrow("mid");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
            final ChatMessage _result;
            if (_cursor.moveToFirst()) {
                _result = new ChatMessage();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _result.setUuid(_tmpUuid);
                final int _tmpMid;
                _tmpMid = _cursor.getInt(_cursorIndexOfMid);
                _result.setMid(_tmpMid);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result.setState(_tmpState);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                _result.setMsg(_tmpMsg);
                final long _tmpTime;
                // time is a long in ChatMessage, unlike the String time in UserListBean.
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final String _tmpSort;
                _tmpSort = _cursor.getString(_cursorIndexOfSort);
                _result.setSort(_tmpSort);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List getMsgPage(final int page, final String userId) {
        // The inner query takes one page of 15 rows, from the highest sort downwards. The outer
        // query flips those rows to ascending sort, so each page comes back oldest first. The
        // offset is (page - 1) * 15: page 1 reads rows 1 to 15 from the top, and page 3 skips 30
        // and reads rows 31 to 45. A page past the end gives an empty list.
        final String _sql = "SELECT * FROM (SELECT * FROM UserMsgBean WHERE userId = (?) ORDER BY sort DESC LIMIT ((?) - 1) * 15, 15) ORDER BY sort ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        // page binds second because userId is the first placeholder in the SQL.
        _statement.bindLong(_argIndex, page);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfMid = _cursor.getColumnIndexOrThrow("mid");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
            final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
            // Rows are added in the outer query's ascending sort order, so the list keeps that
            // order.
            while (_cursor.moveToNext()) {
                final ChatMessage _item;
                _item = new ChatMessage();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.setUserId(_tmpUserId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _item.setUuid(_tmpUuid);
                final int _tmpMid;
                _tmpMid = _cursor.getInt(_cursorIndexOfMid);
                _item.setMid(_tmpMid);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                _item.setMsg(_tmpMsg);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final String _tmpSort;
                _tmpSort = _cursor.getString(_cursorIndexOfSort);
                _item.setSort(_tmpSort);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ChatMessage getLatestMsg(final String userId) {
        // Returns the row with the highest sort for this userId among rows whose type is not 0.
        // Rows with type 0 are never returned here, and null comes back when no other row exists.
        final String _sql = "SELECT * FROM UserMsgBean WHERE userId = (?) AND type != 0 ORDER BY sort DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
            final int _cursorIndexOfMid = _cursor.getColumnIndexOrThrow("mid");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfMsg = _cursor.getColumnIndexOrThrow("msg");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
            final ChatMessage _result;
            // With LIMIT 1 there is at most one row; moveToFirst returns false on an empty result,
            // and the result stays null.
            if (_cursor.moveToFirst()) {
                _result = new ChatMessage();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.setUserId(_tmpUserId);
                final String _tmpUuid;
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                _result.setUuid(_tmpUuid);
                final int _tmpMid;
                _tmpMid = _cursor.getInt(_cursorIndexOfMid);
                _result.setMid(_tmpMid);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result.setState(_tmpState);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final String _tmpMsg;
                _tmpMsg = _cursor.getString(_cursorIndexOfMsg);
                _result.setMsg(_tmpMsg);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final String _tmpSort;
                _tmpSort = _cursor.getString(_cursorIndexOfSort);
                _result.setSort(_tmpSort);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
