/*
 * Stores saved login accounts in a SQLite table keyed by user name, in a database file of its own.
 * Inserts replace any row with the same user name, while updates and deletes match on the name
 * carried by the passed object. Reads return every row in rowid order. Public methods are
 * synchronized on the instance, so calls through one instance run one at a time.
 */
package com.pelrelio.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.model.DbXmAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登录账号表（SQLite），按用户名区分
 */
public class AccountDao extends SQLiteOpenHelper implements IAccountDao {
    public static final String TABLE = "account";

    public AccountDao(Context context) {
        super(context.getApplicationContext(), "pelrelio_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, password TEXT, type INTEGER, user_id INTEGER)");
    }

    /**
     * Does nothing, since only schema version 1 exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized List<DbXmAccount> queryForAllAccount() {
        List<DbXmAccount> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"user_name", "password", "type", "user_id"},
                null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                // Column indexes follow the order of the projection above.
                list.add(new DbXmAccount(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3)));
            }
        }
        return list;
    }

    @Override
    public synchronized void insertAccount(DbXmAccount account) {
        // CONFLICT_REPLACE makes a second insert with the same user name overwrite the row instead
        // of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(account), SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void updateAccount(DbXmAccount account) {
        // Matches on the object's own user name, so this cannot rename an account. An unknown name
        // updates no row.
        getWritableDatabase().update(TABLE, values(account), "user_name = ?", new String[]{account.getUserName()});
    }

    @Override
    public synchronized void deleteAccount(DbXmAccount account) {
        getWritableDatabase().delete(TABLE, "user_name = ?", new String[]{account.getUserName()});
    }

    /**
     * Writes every column, including user_name, from the public fields.
     */
    private static ContentValues values(DbXmAccount account) {
        ContentValues values = new ContentValues();
        values.put("user_name", account.userName);
        values.put("password", account.password);
        values.put("type", account.type);
        values.put("user_id", account.userId);
        return values;
    }
}
