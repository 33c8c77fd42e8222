package com.selnolia.cnc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the add-apps grid and of its app chooser, declared by that class name in
 * their layouts. It behaves as a plain RecyclerView: the fragment sets its layout manager and
 * adapter, and the activity stops the D-pad at the grid's edges.
 */
public class MyRecycleView extends RecyclerView {

    public MyRecycleView(Context context) {
        super(context);
    }

    public MyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
