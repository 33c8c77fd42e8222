package com.selnolia.cnc.bean;

/**
 * The user's data for one launcher entry, one row of the user table: how often it was opened,
 * whether it is a favorite or locked, and its stored background colour.
 * <p>
 * An application (type 0) is known by its package and activity name, a shortcut (type 1) by its
 * name. An id of -1 means the row has not been stored yet, and a background colour of -1 means no
 * colour has been stored.
 */
public class UserApp {

    private int id = -1;
    private int type;
    private String packageName;
    private String activityName;
    private String shortcutName;
    private int times;
    private boolean favorite;
    private boolean lock;
    private int backgroundColor = -1;

    /**
     * A shortcut with this name. Its package and activity are set later, when they are known.
     */
    public UserApp(String shortcutName) {
        this.type = AppEntry.TYPE_SHORTCUT;
        this.shortcutName = shortcutName;
    }

    /**
     * An application activity, with no shortcut name.
     */
    public UserApp(String packageName, String activityName) {
        this.type = AppEntry.TYPE_APPLICATION;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    /**
     * A row read back from the user table.
     */
    public UserApp(int id, int type, String packageName, String activityName, String shortcutName,
                   int times, boolean favorite, boolean lock, int backgroundColor) {
        this.id = id;
        this.type = type;
        this.packageName = packageName;
        this.activityName = activityName;
        this.shortcutName = shortcutName;
        this.times = times;
        this.favorite = favorite;
        this.lock = lock;
        this.backgroundColor = backgroundColor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getShortcutName() {
        return shortcutName;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public String toString() {
        return "UserApp{" +
                "id=" + id +
                ", type=" + type +
                ", packageName='" + packageName + '\'' +
                ", activityName='" + activityName + '\'' +
                ", shortcutName='" + shortcutName + '\'' +
                ", times=" + times +
                ", favorite=" + favorite +
                ", lock=" + lock +
                ", backgroundColor=" + backgroundColor +
                '}';
    }
}
