/*
 * Sets up process-wide state at startup: a static instance, the database session, the box model
 * and, for en or zh locales, replacement default fonts. It also loads the sort order and startup
 * app id from the config preferences into AppConfig.
 */
package com.selnolia.cnc.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;

import com.greendao.dao.DaoMaster;
import com.greendao.dao.DaoSession;
import com.selnolia.cnc.R;
import com.selnolia.cnc.db.DbOpenHelper;
import com.selnolia.cnc.tool.FontsOverride;
import com.selnolia.custom.init.SelnoliaJarPermissions;

import org.greenrobot.greendao.database.Database;

import selnolia.model.BoxModel;

public class CncApplication extends Application{

    /**
     * Set first in onCreate, so other code can reach the application and its DaoSession
     * statically.
     */
    public static CncApplication instance;
    private DbOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SelnoliaJarPermissions.initSelnoliaJar(this);
        setDatabase();
        BoxModel.getBoxModel(this);

        String language;
        // From Android N the first entry of the locale list is used; older versions read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = getResources().getConfiguration().locale.getLanguage();
        }
        if(language.equals("en")||language.equals("zh")) {
            FontsOverride.setDefaultFont(this, this.getResources().getString(R.string.font_fat), "fonts/HelveticaNeueLTPro-Md.otf");
            FontsOverride.setDefaultFont(this, this.getResources().getString(R.string.font_thin), "fonts/helveticaneueltstd-th.otf");
        }

        SharedPreferences preferences = getSharedPreferences("config",MODE_PRIVATE);
        AppConfig.sSort = preferences.getInt("sort", 0);
        // -2 is used when no startup preference exists, and CncActivity treats it as no startup
        // app.
        AppConfig.sStartupUserId = preferences.getInt("startup",-2);
    }

    /**
     * Opens the AppInfoEntry database for writing and creates the single DaoSession that
     * getDaoSession returns.
     */
    private void setDatabase() {
        mHelper = new DbOpenHelper(this, "AppInfoEntry", null);
        Database db = mHelper.getWritableDb();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
