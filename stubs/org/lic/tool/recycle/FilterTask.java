/*
 * Stand-in for the org.lic helper library, which no registry serves: builds a new list for an
 * adapter (fetch, filter, sort) and, on request, the DiffUtil diff from the list shown now.
 * Written from the launcher's own callers only.
 */
package org.lic.tool.recycle;

import android.support.v7.util.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <K> the key that identifies one item across two lists
 * @param <T> the item type
 */
public abstract class FilterTask<K, T> {

    /**
     * A fresh list of all items; the task may change it.
     */
    protected abstract List<T> getNewList();

    /**
     * Sorts the filtered list in place.
     */
    protected abstract void sort(List<T> list);

    /**
     * The list the adapter shows now, the old side of the diff.
     */
    protected abstract List<T> getScrapList();

    /**
     * Returns the items to show out of the new list.
     */
    protected abstract List<T> filter(List<T> list);

    /**
     * Receives the outcome, on the thread that called {@link #filter(Object, boolean, boolean)}.
     */
    protected abstract void onResult(FilterResult<T> result);

    /**
     * The identity of an item: two items with equal keys are the same item.
     */
    protected abstract K getKey(T item);

    /**
     * Runs synchronously on the caller's thread.
     *
     * @param keyword unused by this stand-in (callers pass null); kept for the callers' signature
     * @param sort    whether {@link #sort(List)} runs on the filtered list
     * @param refresh whether a diff against {@link #getScrapList()} is computed, so the adapter
     *                can update in place instead of redrawing everything
     */
    public void filter(Object keyword, boolean sort, boolean refresh) {
        List<T> list = filter(getNewList());
        if (list == null) {
            list = new ArrayList<>();
        }
        if (sort) {
            sort(list);
        }
        DiffUtil.DiffResult diff = null;
        if (refresh) {
            List<T> old = getScrapList();
            if (old == null) {
                old = new ArrayList<>();
            }
            diff = DiffUtil.calculateDiff(new KeyDiffCallback(old, list), true);
        }
        onResult(new FilterResult<>(list, diff));
    }

    /**
     * Matches items by key equality and always reports their contents as changed, so every
     * matching item is rebound where it stands.
     */
    private class KeyDiffCallback extends DiffUtil.Callback {
        private final List<T> mOld;
        private final List<T> mNew;

        KeyDiffCallback(List<T> oldList, List<T> newList) {
            mOld = oldList;
            mNew = newList;
        }

        @Override
        public int getOldListSize() {
            return mOld.size();
        }

        @Override
        public int getNewListSize() {
            return mNew.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            K oldKey = getKey(mOld.get(oldItemPosition));
            K newKey = getKey(mNew.get(newItemPosition));
            return oldKey == null ? newKey == null : oldKey.equals(newKey);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return false;
        }
    }
}
