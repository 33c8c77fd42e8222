/*
 * Declares a class with one private Context field, initialised to null.
 */
package com.selnolia.cnc.main;

import android.content.Context;

public class CustBackTool {
    private Context mContext = null;
}
