package com.selnolia.cnc.bean;

import android.content.Intent;
import android.content.pm.PackageManager;

import java.net.URISyntaxException;

/**
 * An installed shortcut (type 1): a name and the intent it opens, one row of the shortcut table.
 * An id of -1 means the row has not been stored yet.
 */
public class Shortcut extends AppEntry {

    private int id = -1;
    private String name;
    private Intent intent;
    private boolean duplicate;

    /**
     * A new shortcut from an install request, not stored yet.
     */
    public Shortcut(UserApp user, String name, Intent intent, boolean duplicate) {
        super();
        setUser(user);
        this.name = name;
        this.intent = intent;
        this.duplicate = duplicate;
    }

    /**
     * A shortcut read back from the shortcut table. Its user is set later by the caller. An intent
     * URI that cannot be parsed leaves the intent null.
     */
    public Shortcut(int id, String name, String intentUri, boolean duplicate) {
        super();
        this.id = id;
        this.name = name;
        this.duplicate = duplicate;
        if (intentUri != null) {
            try {
                this.intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * A shortcut's label is its name, so no package manager is needed and pm may be null.
     */
    @Override
    public CharSequence getName(PackageManager pm) {
        return name;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isDuplicate() {
        return duplicate;
    }
}
