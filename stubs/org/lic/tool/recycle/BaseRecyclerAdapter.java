/*
 * Stand-in for the org.lic helper library, which no registry serves: a RecyclerView adapter base
 * that holds the item list and wires click, long click, focus and key listeners onto each item
 * view. Written from the launcher's own callers only.
 */
package org.lic.tool.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base over a list of items. The list handed to {@link #setList(List)} is kept as the very
 * same object, so callers may keep changing it and the adapter sees the change.
 *
 * <p>Subclasses call {@code super.onBindViewHolder(holder, position)} first; that makes the item
 * view focusable and attaches the listeners. Listeners always receive
 * {@code (view, getList(), position)}, where position is the holder's adapter position at the time
 * of the event; it may equal the list size when a subclass shows an extra trailing item.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(View v, List<T> list, int position);
    }

    public interface OnItemLongClickListener<T> {
        /**
         * @return true when the long click was consumed
         */
        boolean onItemLongClick(View v, List<T> list, int position);
    }

    public interface OnItemFocusChangeListener<T> {
        void onItemFocusChange(View v, boolean hasFocus, List<T> list, int position);
    }

    public interface OnItemKeyListener<T> {
        /**
         * @return true when the key event was consumed
         */
        boolean onItemKey(View v, int keyCode, KeyEvent event, List<T> list, int position);
    }

    private List<T> mList = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;
    private OnItemFocusChangeListener<T> mOnItemFocusChangeListener;
    private OnItemKeyListener<T> mOnItemKeyListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnItemFocusChangeListener(OnItemFocusChangeListener<T> listener) {
        mOnItemFocusChangeListener = listener;
    }

    public void setOnItemKeyListener(OnItemKeyListener<T> listener) {
        mOnItemKeyListener = listener;
    }

    /**
     * Keeps the given list itself (no copy) and redraws everything. Null stands for an empty list.
     */
    public void setList(List<T> list) {
        setListWithoutRefresh(list);
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself (no copy) without notifying the RecyclerView; the caller sends
     * its own notifications.
     */
    public void setListWithoutRefresh(List<T> list) {
        mList = list != null ? list : new ArrayList<T>();
    }

    /**
     * Shows the result's list. When the result carries a diff, only the changed, inserted, removed
     * and moved positions are notified, so the grid keeps its focus and scroll place; otherwise
     * everything is redrawn.
     */
    public void setList(FilterResult<T> result) {
        if (result == null) {
            setList((List<T>) null);
            return;
        }
        setListWithoutRefresh(result.getList());
        if (result.hasDiff()) {
            result.getDiff().dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * The list shown now; never null.
     */
    public List<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        final View itemView = holder.itemView;
        // Item views take focus so the D-pad can move over them.
        itemView.setFocusable(true);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, getList(), pos);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mOnItemLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    return mOnItemLongClickListener.onItemLongClick(v, getList(), pos);
                }
                return false;
            }
        });
        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onItemFocusChange(v, holder, hasFocus);
                int pos = holder.getAdapterPosition();
                if (mOnItemFocusChangeListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemFocusChangeListener.onItemFocusChange(v, hasFocus, getList(), pos);
                }
            }
        });
        itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int pos = holder.getAdapterPosition();
                if (mOnItemKeyListener != null && pos != RecyclerView.NO_POSITION) {
                    return mOnItemKeyListener.onItemKey(v, keyCode, event, getList(), pos);
                }
                return false;
            }
        });
    }

    /**
     * Hook called whenever a bound item view gains or loses focus, before the focus listener.
     * Subclasses override it to restyle the holder; the default does nothing.
     */
    protected void onItemFocusChange(View itemView, VH holder, boolean hasFocus) {
    }
}
