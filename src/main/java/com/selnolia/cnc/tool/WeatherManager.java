/*
 * Wraps a ZidoWeather source and rewrites each weather update so the caller's listener gets a
 * drawable resource id instead of a raw weather index. The constructor stores the context and
 * caller listener, then initData builds an inner adapter listener and creates the ZidoWeather with
 * it, so updates flow ZidoWeather → adapter → caller. Updates of type 0 are mapped through
 * getWeatherIcon and all other types through getBigPic. release() shuts the source down and prints
 * and swallows any exception it throws.
 */
package com.selnolia.cnc.tool;

import android.content.Context;

import com.selnolia.cnc.R;
import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.custom.weather.ZidoWeather;
import com.selnolia.custom.weather.ZidoWeather.WeatherUpdateListner;

public class WeatherManager {

    /**
     * Indexed by position, not by the number in each name: the names skip several numbers, so
     * getBigPic(11) returns w_bigpic_13 and getBigPic(21) returns w_bigpic_33, out of 22 entries.
     */
    public final static int[] bigpic =
            {R.drawable.w_bigpic_0, R.drawable.w_bigpic_1 ,R.drawable.w_bigpic_2,R.drawable.w_bigpic_3,
                    R.drawable.w_bigpic_4, R.drawable.w_bigpic_5,R.drawable.w_bigpic_6,R.drawable.w_bigpic_7,
                    R.drawable.w_bigpic_8, R.drawable.w_bigpic_9,R.drawable.w_bigpic_10,R.drawable.w_bigpic_13,
                    R.drawable.w_bigpic_14, R.drawable.w_bigpic_16,R.drawable.w_bigpic_17,R.drawable.w_bigpic_18,
                    R.drawable.w_bigpic_19, R.drawable.w_bigpic_20,R.drawable.w_bigpic_29,R.drawable.w_bigpic_30,
                    R.drawable.w_bigpic_32, R.drawable.w_bigpic_33};

    private Context mContext = null;
    private ZidoWeather mZidoWeather = null;
    /**
     * Caller's listener; while it is null, updates from the source are dropped without error.
     */
    private WeatherUpdateListner mWeatherUpdateListner = null;
    /**
     * Adapter handed to ZidoWeather; it holds the only path from the source to
     * mWeatherUpdateListner.
     */
    private WeatherUpdateListner mWeatherManagerListner = null;

    public WeatherManager(Context cx, WeatherUpdateListner weatherUpdateListner, SelnoliaNetStatusTool netStatusTool) {
        mContext = cx;
        mWeatherUpdateListner = weatherUpdateListner;
        // Must run after mContext is assigned, because initData reads the locale from mContext's
        // resources.
        initData(netStatusTool);
    }

    private void initData(SelnoliaNetStatusTool netStatusTool) {
        mWeatherManagerListner = new WeatherUpdateListner() {
            @Override
            public void update(int type, int index, String city, String date, String temperature, String weather, String windstrength) {
                // The adapter is installed regardless of whether a caller listener was given, so
                // it checks for null on every update.
                if(mWeatherUpdateListner != null) {
                    // The index argument is replaced by a resource id: type 0 with index 5 passes
                    // weather_icon_5, while type 1 with index 5 passes bigpic[5], which is
                    // w_bigpic_5.
                    mWeatherUpdateListner.update(type,
                            type == 0 ? getWeatherIcon(index) : getBigPic(index), city, date,
                            temperature, weather, windstrength);
                }
            }
        };
        // The last argument is 1 when the device locale's language code is "zh" and 0 for any
        // other language.
        mZidoWeather = new ZidoWeather(mContext, mWeatherManagerListner, netStatusTool,
                mContext.getResources().getConfiguration().locale.getLanguage().equals("zh") ? 1 : 0);
    }

    public void release() {
        // Printing and discarding failures means callers can call release during teardown without
        // handling exceptions.
        try {
            mZidoWeather.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getBigPic(int index) {
        // Any index outside 0..21, including negatives, falls back to bigpic[2] rather than
        // throwing; for example -1 or 22 both return w_bigpic_2.
        if (index < 0 || index >= bigpic.length) {
            return bigpic[2];
        }
        return bigpic[index];
    }

    /**
     * Maps 0 to 47 to the icon with the same number; 26 and every value outside that range, such
     * as -1 or 48, return weather_icon_26.
     */
    public static int getWeatherIcon(int picId) {
        switch (picId) {
            case 0:
                return R.drawable.weather_icon_0;
            case 1:
                return R.drawable.weather_icon_1;
            case 2:
                return R.drawable.weather_icon_2;
            case 3:
                return R.drawable.weather_icon_3;
            case 4:
                return R.drawable.weather_icon_4;
            case 5:
                return R.drawable.weather_icon_5;
            case 6:
                return R.drawable.weather_icon_6;
            case 7:
                return R.drawable.weather_icon_7;
            case 8:
                return R.drawable.weather_icon_8;
            case 9:
                return R.drawable.weather_icon_9;
            case 10:
                return R.drawable.weather_icon_10;
            case 11:
                return R.drawable.weather_icon_11;
            case 12:
                return R.drawable.weather_icon_12;
            case 13:
                return R.drawable.weather_icon_13;
            case 14:
                return R.drawable.weather_icon_14;
            case 15:
                return R.drawable.weather_icon_15;
            case 16:
                return R.drawable.weather_icon_16;
            case 17:
                return R.drawable.weather_icon_17;
            case 18:
                return R.drawable.weather_icon_18;
            case 19:
                return R.drawable.weather_icon_19;
            case 20:
                return R.drawable.weather_icon_20;
            case 21:
                return R.drawable.weather_icon_21;
            case 22:
                return R.drawable.weather_icon_22;
            case 23:
                return R.drawable.weather_icon_23;
            case 24:
                return R.drawable.weather_icon_24;
            case 25:
                return R.drawable.weather_icon_25;
            case 27:
                return R.drawable.weather_icon_27;
            case 28:
                return R.drawable.weather_icon_28;
            case 29:
                return R.drawable.weather_icon_29;
            case 30:
                return R.drawable.weather_icon_30;
            case 31:
                return R.drawable.weather_icon_31;
            case 32:
                return R.drawable.weather_icon_32;
            case 33:
                return R.drawable.weather_icon_33;
            case 34:
                return R.drawable.weather_icon_34;
            case 35:
                return R.drawable.weather_icon_35;
            case 36:
                return R.drawable.weather_icon_36;
            case 37:
                return R.drawable.weather_icon_37;
            case 38:
                return R.drawable.weather_icon_38;
            case 39:
                return R.drawable.weather_icon_39;
            case 40:
                return R.drawable.weather_icon_40;
            case 41:
                return R.drawable.weather_icon_41;
            case 42:
                return R.drawable.weather_icon_42;
            case 43:
                return R.drawable.weather_icon_43;
            case 44:
                return R.drawable.weather_icon_44;
            case 45:
                return R.drawable.weather_icon_45;
            case 46:
                return R.drawable.weather_icon_46;
            case 47:
                return R.drawable.weather_icon_47;
            case 26:
            default:
                return R.drawable.weather_icon_26;
        }
    }
}
