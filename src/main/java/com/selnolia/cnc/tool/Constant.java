/*
 * Shared string constants: image file names, text-file paths, an icon directory path and two
 * package names.
 */
package com.selnolia.cnc.tool;

public class Constant {
    /**
     * Each numbered slot 1 to 5 has a normal and a selected image, matched by the leading digit.
     */
    public static final String FIRST_BELOW_PNG = "1_normal.png";
    public static final String SECOND_BELOW_PNG = "2_normal.png";
    public static final String THIRD_BELOW_PNG = "3_normal.png";
    public static final String FOURTH_BELOW_PNG = "4_normal.png";
    public static final String FIFTH_BELOW_PNG = "5_normal.png";
    public static final String FIRST_FRONT_PNG = "1_selected.png";
    public static final String SECOND_FRONT_PNG = "2_selected.png";
    public static final String THIRD_FRONT_PNG = "3_selected.png";
    public static final String FOURTH_FRONT_PNG = "4_selected.png";
    public static final String FIFTH_FRONT_PNG = "5_selected.png";

    /**
     * One background image per numbered slot, using the same 1 to 5 numbering.
     */
    public static final String BACKGROUND_1_PNG = "1_background.png";
    public static final String BACKGROUND_2_PNG = "2_background.png";
    public static final String BACKGROUND_3_PNG = "3_background.png";
    public static final String BACKGROUND_4_PNG = "4_background.png";
    public static final String BACKGROUND_5_PNG = "5_background.png";

    public static final String LOGO_PNG = "zd_logo.png";
    public static final String WIFI_PNG = "icon_wifi.png";
    public static final String ETHERNET_PNG = "icon_ethernet.png";
    public static final String BLUETOOTH_PNG = "icon_bluetooth.png";
    public static final String STORAGE_PNG = "icon_storage.png";

    /**
     * These names begin with a slash, so they form a valid path only when appended to a directory
     * string that lacks a trailing separator.
     */
    public final static String TITLE_TEXT_TXT = "/config.txt";
    //屏幕是否打开顶部副标题txt
    public final static String SUB_TITLE_TEXT_TXT = "/selnolia-subTitleText.txt";
    //selnolia 开机启动app txt
    public final static String START_APP_TXT = "/selnolia-startApp.txt";

    //图标路径
    public final static String SELNOLIA_ICON = "/Launcher/res";

    /**
     * The second package name extends the first with a ".china" suffix.
     */
    public final static String SELNOLIA_Weather = "com.selnolia.weather";
    public final static String SELNOLIA_CHINA_Weather = "com.selnolia.weather.china";
}
