package com.selnolia.cnc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reads and writes one table of objects of type T. Every call opens the database, does its work and
 * closes it again, so a helper can be made for a single call. Errors are logged and reported
 * through the return value, never thrown.
 * <p>
 * The helpers are used from several threads at once, so every operation runs under one lock shared
 * by all of them; a write transaction holds it from beginWriteTransaction to endTransaction.
 */
public abstract class SimpleDatabaseHelper<T> {

    private static final ReentrantLock LOCK = new ReentrantLock();

    protected Context context;

    public SimpleDatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the database for writing and begins a transaction. The caller marks it successful and
     * must always pass the result to endTransaction, which also closes the database.
     */
    protected SQLiteDatabase beginWriteTransaction() {
        LOCK.lock();
        try {
            SQLiteDatabase db = createDatabase().getWritableDatabase();
            db.beginTransaction();
            return db;
        } catch (RuntimeException e) {
            LOCK.unlock();
            throw e;
        }
    }

    /**
     * Ends the transaction begun by beginWriteTransaction and closes the database. A null database
     * (beginWriteTransaction failed) is ignored.
     */
    protected void endTransaction(SQLiteDatabase db) {
        if (db == null) return;
        try {
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LOCK.unlock();
        }
    }

    protected abstract String getTableName();

    protected abstract SQLiteOpenHelper createDatabase();

    /**
     * Builds an object from the cursor's current row, read with all columns in table order.
     */
    protected abstract T construct(Cursor c);

    abstract ContentValues genContentValues(T t);

    abstract long getId(T t);

    /**
     * Every row of the table, in id order. An error gives the rows read so far.
     */
    public List<T> queryAll() {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor c = null;
        LOCK.lock();
        try {
            db = createDatabase().getReadableDatabase();
            c = db.query(getTableName(), null, null, null, null, null, BaseColumns._ID);
            while (c.moveToNext()) {
                list.add(construct(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, c);
            LOCK.unlock();
        }
        return list;
    }

    /**
     * Stores t as a new row.
     *
     * @return the new row id, or -1 on failure
     */
    public long insert(T t) {
        return write(db -> db.insert(getTableName(), null, genContentValues(t)), -1);
    }

    /**
     * Writes t over the row with its id.
     *
     * @return the number of rows changed, 0 on failure
     */
    public int update(T t) {
        return (int) write(db -> db.update(getTableName(), genContentValues(t), BaseColumns._ID + "=?",
                new String[]{String.valueOf(getId(t))}), 0);
    }

    /**
     * Deletes the row with this id.
     *
     * @return the number of rows deleted, 0 on failure
     */
    public int delete(int id) {
        return (int) write(db -> db.delete(getTableName(), BaseColumns._ID + "=?",
                new String[]{String.valueOf(id)}), 0);
    }

    private interface Write {
        long on(SQLiteDatabase db);
    }

    /**
     * Runs one write on the opened database and closes it; failure is what an error gives.
     */
    private long write(Write write, long failure) {
        SQLiteDatabase db = null;
        LOCK.lock();
        try {
            db = createDatabase().getWritableDatabase();
            return write.on(db);
        } catch (Exception e) {
            e.printStackTrace();
            return failure;
        } finally {
            close(db, null);
            LOCK.unlock();
        }
    }

    private static void close(SQLiteDatabase db, Cursor c) {
        try {
            if (c != null) c.close();
            if (db != null) db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
