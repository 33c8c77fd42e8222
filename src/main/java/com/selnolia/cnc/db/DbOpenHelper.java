package com.selnolia.cnc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.greendao.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the greenDAO database of the added apps. Unlike DaoMaster.DevOpenHelper, an upgrade keeps
 * the stored rows: it only creates the tables that do not exist yet.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "DbOpenHelper";

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion
                + ", keeping the data");
        DaoMaster.createAllTables(db, true);
    }
}
