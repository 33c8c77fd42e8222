/*
 * Stand-in for the org.lic helper library, which no registry serves: the outcome of a
 * FilterTask run, a list plus an optional DiffUtil diff against the list shown before.
 * Written from the launcher's own callers only.
 */
package org.lic.tool.recycle;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class FilterResult<T> {

    private final List<T> mList;
    private final DiffUtil.DiffResult mDiff;

    /**
     * @param list the filtered (and maybe sorted) list
     * @param diff the changes from the previously shown list to this one, or null for a full
     *             redraw
     */
    public FilterResult(List<T> list, DiffUtil.DiffResult diff) {
        mList = list;
        mDiff = diff;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * The diff to dispatch to the adapter, or null when the whole list should be redrawn.
     */
    public DiffUtil.DiffResult getDiff() {
        return mDiff;
    }

    public boolean hasDiff() {
        return mDiff != null;
    }
}
