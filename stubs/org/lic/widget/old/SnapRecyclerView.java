/*
 * Stand-in for the org.lic helper library, which no registry serves: the RecyclerView subclass the
 * apps grid layout names. Written from the launcher's own callers only; it adds nothing to
 * RecyclerView.
 */
package org.lic.widget.old;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SnapRecyclerView extends RecyclerView {

    public SnapRecyclerView(Context context) {
        super(context);
    }

    public SnapRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
