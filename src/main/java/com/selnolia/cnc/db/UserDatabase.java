/*
 * SQLite store for per-app user data: one row per launchable app or shortcut with its type,
 * package, activity, shortcut name, launch count, favorite and lock flags and a background value.
 * Rows are matched to UserApp objects by id, where -1 means not stored yet. The Helper turns that
 * into insert-or-update both for single objects and for whole entry lists inside one transaction,
 * and it skips unsaved objects when deleting.
 */
package com.selnolia.cnc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.UserApp;

import java.util.ArrayList;

public class UserDatabase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "user";
    private static int VERSION = 1;

    private static final String KEY_TYPE = "type";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_SHORTCUT = "shortcut";
    private static final String KEY_TIMES = "times";
    private static final String KEY_FAVORITE = "favorite";
    private static final String KEY_LOCK = "lock";
    private static final String KEY_BACKGROUND = "bgd";

    public UserDatabase(Context context) {
        super(context, TABLE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DatabaseHelper.createSql(TABLE_NAME)
                .appendInt(KEY_TYPE)
                .appendString(KEY_PACKAGE)
                .appendString(KEY_ACTIVITY)
                .appendUnicodeString(KEY_SHORTCUT)
                .appendInt(KEY_TIMES)
                .appendShort(KEY_FAVORITE)
                .appendShort(KEY_LOCK)
                .appendInt(KEY_BACKGROUND)
                .sql());
    }

    /**
     * Empty; with VERSION at 1 there is no older schema to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static Helper helper(Context context) {
        return new Helper(context);
    }

    public static final class Helper extends SimpleDatabaseHelper<UserApp> {

        Helper(Context context) {
            super(context);
        }

        public void update(ArrayList<AppEntry> entrys) {
            SQLiteDatabase db = null;
            // Holds only the users that received an id in this call, so the catch block resets
            // those and leaves users that were already stored untouched.
            ArrayList<UserApp> inserted = new ArrayList<>();
            try {
                db = beginWriteTransaction();
                for (AppEntry entry : entrys) {
                    UserApp user = entry.getUser();
                    // An id of -1 marks a user that was never written, so it is inserted; any
                    // other id updates the row with that _ID.
                    if (user.getId() == -1) {
                        // insert returns -1 on failure, so a failed insert leaves the id at -1. If
                        // a later step fails, the transaction rolls back and the ids set here go
                        // back to -1.
                        user.setId((int) db.insert(TABLE_NAME, null, genContentValues(user)));
                        inserted.add(user);
                    } else {
                        db.update(TABLE_NAME, genContentValues(user), BaseColumns._ID + "=?", new String[]{String.valueOf(user.getId())});
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                for (UserApp user : inserted) user.setId(-1);
            } finally {
                endTransaction(db);
            }
        }

        public void delete(ArrayList<UserApp> apps) {
            SQLiteDatabase db = null;
            try {
                db = beginWriteTransaction();
                for (UserApp app : apps) {
                    // Unsaved users have no row, so they are skipped rather than sent as a delete
                    // for id -1.
                    if (app.getId() != -1) {
                        db.delete(TABLE_NAME, BaseColumns._ID + "=?", new String[]{String.valueOf(app.getId())});
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransaction(db);
            }
        }

        /**
         * Single-object variant without its own transaction; storing the new id means a second
         * call for the same user updates instead of inserting again.
         */
        public void updateOrInsert(UserApp user) {
            if (user.getId() == -1) {
                user.setId((int) insert(user));
            } else {
                update(user);
            }
        }

        @Override
        ContentValues genContentValues(UserApp userApp) {
            ContentValues values = new ContentValues();
            values.put(KEY_TYPE, userApp.getType());
            values.put(KEY_PACKAGE, userApp.getPackageName());
            values.put(KEY_ACTIVITY, userApp.getActivityName());
            values.put(KEY_SHORTCUT, userApp.getShortcutName());
            values.put(KEY_TIMES, userApp.getTimes());
            values.put(KEY_FAVORITE, userApp.isFavorite());
            values.put(KEY_LOCK, userApp.isLock());
            values.put(KEY_BACKGROUND, userApp.getBackgroundColor());
            return values;
        }

        @Override
        long getId(UserApp userApp) {
            return userApp.getId();
        }

        @Override
        protected String getTableName() {
            return TABLE_NAME;
        }

        @Override
        protected SQLiteOpenHelper createDatabase() {
            return new UserDatabase(context);
        }

        @Override
        protected UserApp construct(Cursor c) {
            // Positional read: 0 is the id, then type, package, activity, shortcut, times,
            // favorite, lock and background at 1 to 8, matching the column order in onCreate.
            // Booleans were written as true or false and stored as 1 or 0, so a stored favorite of
            // 1 gives true and 0 gives false.
            return new UserApp(c.getInt(0), c.getInt(1), c.getString(2),
                    c.getString(3), c.getString(4), c.getInt(5),
                    c.getShort(6) == 1, c.getShort(7) == 1, c.getInt(8));
        }
    }
}
