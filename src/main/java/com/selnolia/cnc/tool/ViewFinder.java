package com.selnolia.cnc.tool;

import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Finds views by id under a root view or in a window, and sets them up in one chain:
 * <pre>
 * new ViewFinder(root).find(R.id.a).setOnClickListener(this)
 *         .find(R.id.b).setVisibility(View.GONE)
 *         .findText(R.id.c).setText(R.string.title);
 * </pre>
 * find moves the chain to the view with that id; the setters act on that current view and return
 * the finder, so the chain goes on. Every finder made by find or findText searches the same root as
 * the one it came from. A setter on a view that was not found does nothing.
 */
public class ViewFinder {

    private final View root;
    private final Window window;
    /**
     * The view the setters act on, null when the last find found nothing.
     */
    protected View view;

    /**
     * Searches under root, which is also the first current view.
     */
    public ViewFinder(View root) {
        this.root = root;
        this.window = null;
        this.view = root;
    }

    /**
     * Searches the window's views. There is no current view until the first find.
     */
    public ViewFinder(Window window) {
        this.root = null;
        this.window = window;
        this.view = null;
    }

    /**
     * A finder on the same root as source, with no current view yet.
     */
    protected ViewFinder(ViewFinder source) {
        this.root = source.root;
        this.window = source.window;
        this.view = null;
    }

    /**
     * The view with this id, or null.
     */
    public View findView(int id) {
        if (window != null) return window.findViewById(id);
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Moves to the view with this id.
     */
    public ViewFinder find(int id) {
        ViewFinder finder = new ViewFinder(this);
        finder.view = findView(id);
        return finder;
    }

    /**
     * Moves to the view with this id, through a finder of the given kind, such as
     * {@code find(ViewFinder.TextFinder.class, R.id.title)}.
     */
    public <T extends ViewFinder> T find(Class<T> cls, int id) {
        T finder = create(cls);
        finder.view = findView(id);
        return finder;
    }

    /**
     * Moves to the TextView with this id.
     */
    public TextFinder findText(int id) {
        return find(TextFinder.class, id);
    }

    public ViewFinder setOnClickListener(View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    public ViewFinder setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        if (view != null) view.setOnFocusChangeListener(listener);
        return this;
    }

    public ViewFinder setOnHoverListener(View.OnHoverListener listener) {
        if (view != null) view.setOnHoverListener(listener);
        return this;
    }

    public ViewFinder setVisibility(int visibility) {
        if (view != null) view.setVisibility(visibility);
        return this;
    }

    public ViewFinder requestFocus() {
        if (view != null) view.requestFocus();
        return this;
    }

    private <T extends ViewFinder> T create(Class<T> cls) {
        if (cls == TextFinder.class) return cls.cast(new TextFinder(this));
        return cls.cast(new ViewFinder(this));
    }

    /**
     * A finder whose current view is a TextView (or a Button), adding the text setters.
     */
    public static class TextFinder extends ViewFinder {

        protected TextFinder(ViewFinder source) {
            super(source);
        }

        public TextFinder setText(CharSequence text) {
            if (view != null) ((TextView) view).setText(text);
            return this;
        }

        public TextFinder setText(int resId) {
            if (view != null) ((TextView) view).setText(resId);
            return this;
        }
    }
}
