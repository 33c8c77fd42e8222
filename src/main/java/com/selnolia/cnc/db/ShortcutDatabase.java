/*
 * SQLite store for shortcuts, in a database file and a table both named shortcut, with title,
 * intent and duplicate columns. The nested Helper plugs the table name, row mapping and id lookup
 * into SimpleDatabaseHelper and adds a batch delete, so callers reach rows through
 * ShortcutDatabase.helper rather than through the open helper itself.
 */
package com.selnolia.cnc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.selnolia.cnc.bean.Shortcut;

import java.util.ArrayList;

public class ShortcutDatabase extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "shortcut";
    private static final int VERSION = 1;

    private static final String KEY_NAME = "title";
    private static final String KEY_INTENT = "intent";
    private static final String KEY_DUPLICATE = "duplicate";

    public ShortcutDatabase(Context context) {
        super(context, TABLE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseHelper.createSql(TABLE_NAME)
                .appendUnicodeString(KEY_NAME)
                .appendString(KEY_INTENT)
                .appendShort(KEY_DUPLICATE)
                .sql());
    }

    /**
     * Empty, which holds only while VERSION stays 1; raising it without a migration leaves the old
     * schema in place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static Helper helper(Context context) {
        return new Helper(context);
    }

    public static final class Helper extends SimpleDatabaseHelper<Shortcut> {

        Helper(Context context) {
            super(context);
        }

        public void delete(ArrayList<Shortcut> shortcuts) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteTransaction();
                // All deletes share one transaction, and setTransactionSuccessful is reached only
                // if every row was deleted without an exception, so a failure partway leaves the
                // transaction unmarked.
                for (Shortcut shortcut : shortcuts) {
                    db.delete(TABLE_NAME, BaseColumns._ID + "=?", new String[]{String.valueOf(shortcut.getId())});
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransaction(db);
            }
        }

        @Override
        protected String getTableName() {
            return TABLE_NAME;
        }

        @Override
        protected SQLiteOpenHelper createDatabase() {
            return new ShortcutDatabase(context);
        }

        @Override
        protected Shortcut construct(Cursor c) {
            // Reads by position, taking column 0 as the id and columns 1 to 3 in the order
            // onCreate declares them; the duplicate flag is true only for a stored 1.
            return new Shortcut(c.getInt(0), c.getString(1),
                    c.getString(2), c.getShort(3) == 1);
        }

        @Override
        ContentValues genContentValues(Shortcut shortcut) {
            ContentValues values = new ContentValues();
            try {
                values.put(KEY_NAME, shortcut.getName());
                // The intent is saved in its URI string form.
                values.put(KEY_INTENT, shortcut.getIntent().toUri(0));
                values.put(KEY_DUPLICATE, shortcut.isDuplicate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return values;
        }

        @Override
        long getId(Shortcut shortcut) {
            return shortcut.getId();
        }
    }
}
