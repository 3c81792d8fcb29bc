/*
 * Runs the datatotalcount operations against a RoomDatabase. The constructor builds one reusable
 * adapter or shared statement for each write operation, and each write method runs inside its own
 * transaction. Read methods take a pooled RoomSQLiteQuery and map each cursor row to a
 * DataTotalCountRoom. They close the cursor and release the query in finally.
 */
package com.ellevio.mobilebankansar.model.room;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DataTotalCountDao_Impl implements DataTotalCountDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<DataTotalCountRoom> __insertionAdapterOfDataTotalCountRoom;
    private final EntityDeletionOrUpdateAdapter<DataTotalCountRoom> __deletionAdapterOfDataTotalCountRoom;
    private final EntityDeletionOrUpdateAdapter<DataTotalCountRoom> __updateAdapterOfDataTotalCountRoom;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByType;

    public DataTotalCountDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDataTotalCountRoom = new EntityInsertionAdapter<DataTotalCountRoom>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so a new object with id 0 gets a fresh
                // rowid from SQLite, while a non-zero id replaces the row that has it.
                return "INSERT OR REPLACE INTO `datatotalcount`(`id`,`status`,`totalCount`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataTotalCountRoom value) {
                stmt.bindLong(1, value.id);
                // A null status is bound explicitly as SQL NULL, so the column is stored empty
                // rather than as text.
                if (value.status == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.status);
                }
                stmt.bindLong(3, value.totalCount);
            }
        };
        this.__deletionAdapterOfDataTotalCountRoom = new EntityDeletionOrUpdateAdapter<DataTotalCountRoom>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `datatotalcount` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataTotalCountRoom value) {
                stmt.bindLong(1, value.id);
            }
        };
        this.__updateAdapterOfDataTotalCountRoom = new EntityDeletionOrUpdateAdapter<DataTotalCountRoom>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice: parameter 1 sets the column and parameter 4 selects the
                // row, so the row is found by the object's current id.
                return "UPDATE OR REPLACE `datatotalcount` SET `id` = ?,`status` = ?,`totalCount` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataTotalCountRoom value) {
                stmt.bindLong(1, value.id);
                if (value.status == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.status);
                }
                stmt.bindLong(3, value.totalCount);
                stmt.bindLong(4, value.id);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM datatotalcount";
                return _query;
            }
        };
        // Statement for deleteByType; its single parameter is bound to the status on each call.
        this.__preparedStmtOfDeleteByType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM datatotalcount WHERE status = ?";
                return _query;
            }
        };
    }

    @Override
    public void delete(DataTotalCountRoom book) {
        // The delete commits only if setTransactionSuccessful runs. An exception from handle skips
        // that call, and endTransaction in finally then rolls the change back.
        __db.beginTransaction();
        try {
            __deletionAdapterOfDataTotalCountRoom.handle(book);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally, so it goes
        // back for reuse even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByType(String status) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByType.acquire();
        __db.beginTransaction();
        try {
            // A null status binds NULL, and since status = NULL is never true in SQL, nothing is
            // deleted in that case.
            if (status == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, status);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByType.release(_stmt);
        }
    }

    @Override
    public void insert(DataTotalCountRoom book) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfDataTotalCountRoom.insert(book);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(List<DataTotalCountRoom> books) {
        __db.beginTransaction();
        try {
            // Every item goes in one transaction, so a failure on any element rolls back the whole
            // batch.
            __insertionAdapterOfDataTotalCountRoom.insert(books);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DataTotalCountRoom> select() {
        final String _sql = "SELECT * FROM datatotalcount";
        // Zero bind arguments. The query comes from Room's pool and must be released, which the
        // finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("totalCount");
            // Column indexes are looked up by name once, before the loop, and the list is sized to
            // the row count.
            final List<DataTotalCountRoom> _result = new ArrayList<DataTotalCountRoom>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DataTotalCountRoom _item;
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                final int _tmpTotalCount;
                _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
                // The entity has no no-argument constructor, so status and count go through the
                // constructor and id is set on the public field afterwards.
                _item = new DataTotalCountRoom(_tmpStatus,_tmpTotalCount);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DataTotalCountRoom> selectByStatus(String status) {
        final String _sql = "SELECT * FROM datatotalcount WHERE status = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // As in deleteByType, a null status makes the condition status = NULL, which matches no
        // rows, so an empty list is returned.
        if (status == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, status);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfTotalCount = _cursor.getColumnIndexOrThrow("totalCount");
            final List<DataTotalCountRoom> _result = new ArrayList<DataTotalCountRoom>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DataTotalCountRoom _item;
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                final int _tmpTotalCount;
                _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
                _item = new DataTotalCountRoom(_tmpStatus,_tmpTotalCount);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(DataTotalCountRoom bool) {
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for this object's id; if no row has that id, nothing changes
            // and no error is raised.
            __updateAdapterOfDataTotalCountRoom.handle(bool);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
