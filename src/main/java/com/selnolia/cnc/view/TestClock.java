/*
 * A TextClock subclass adding no behaviour; its three constructors forward to TextClock's matching
 * ones so it can be created in code or inflated from layout XML.
 */
package com.selnolia.cnc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

public class TestClock extends TextClock {
    public TestClock(Context context) {
        super(context);
    }

    public TestClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
