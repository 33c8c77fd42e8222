/*
 * Sets CncActivity.isBackTestActivity and finishes at once, so the next CncActivity onResume does
 * not start this activity again.
 */
package com.selnolia.cnc.main;

import android.app.Activity;
import android.os.Bundle;

public class DPFouceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CncActivity.isBackTestActivity = true;
        finish();
    }


}
