/*
 * Loads app icons in batches, keyed by each entry's icon key, and shows each result as the
 * background of a receiver's view. Loading goes through Utils.loadAppIcon. Its save callback
 * queues every bitmap file write on a four-thread pool that this loader owns until destroy shuts
 * it down. No result is kept here, because lookups return null and saving does nothing.
 */
package com.selnolia.cnc.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.IconResult;
import com.selnolia.cnc.tool.AsyncSaveIconRunn;
import com.selnolia.cnc.tool.Utils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppLoader extends BatchLoader<Integer,
        AppLoader.IconReceiver, AppEntry, IconResult> {

    private Context context;
    private ExecutorService saveService;

    public AppLoader(Context context) {
        this.context = context;
        saveService = Executors.newFixedThreadPool(4);
    }

    @Override
    protected boolean isValid(Integer key) {
        // Every key is accepted, including null.
        return true;
    }

    @Override
    protected IconResult load(AppEntry appEntry) {
        return Utils.loadAppIcon(context, appEntry, new AsyncSaveIconRunn() {
            @Override
            public void saveIcon(Bitmap icon, File file) {
                // Each save becomes a separate task on the pool, so file writes run off the thread
                // that is loading icons.
                saveService.execute(new Utils.BitmapSaveRunn(icon, file));
            }
        });
    }

    @Override
    protected Integer get(AppEntry request) {
        return request.getIconKey();
    }

    @Override
    protected IconResult getResult(Integer key) {
        // Returns null for every key, so this class offers no stored result to reuse.
        return null;
    }

    @Override
    protected void saveResult(Integer key, IconResult iconResult) {
    }

    @Override
    protected boolean check(final Integer key, final IconReceiver receiver) {
        // The Integer key is unboxed and compared by value with the receiver's int key. For
        // example, key 7 against a receiver holding 7 matches.
        return key == receiver.getKey();
    }

    @Override
    protected void onPostResult(final IconReceiver receiver, final IconResult iconResult) {
        // The loaded icon replaces the view's background instead of being set as image content.
        receiver.getIcon().setBackground(iconResult.getIcon());
    }

    @Override
    protected void timeOut(IconReceiver receiver) {
    }

    @Override
    public void destroy() {
        // Queued icon files are still written, then the four pool threads end.
        saveService.shutdown();
    }

    /**
     * Pairs the int key a view expects with the view whose background receives the icon.
     */
    public static final class IconReceiver {

        private int key;
        private View icon;

        public IconReceiver(int key, View icon) {
            this.key = key;
            this.icon = icon;
        }

        public int getKey() {
            return key;
        }

        public View getIcon() {
            return icon;
        }
    }
}
