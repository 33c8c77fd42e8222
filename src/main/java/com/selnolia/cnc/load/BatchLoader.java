package com.selnolia.cnc.load;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads results for the items of a list off the main thread and hands them to the item's receiver
 * (usually its view holder's view) on the main thread.
 * <p>
 * A request is known by its key. Results may be cached by the subclass (getResult / saveResult);
 * a cached result is delivered at once, other ones are loaded by a small pool of background
 * threads. The latest receiver given for each list position is remembered, and a loaded result is
 * delivered to the receiver registered for its position at that time, only if check accepts the key
 * for it: a view that was rebound to another item in the meantime does not get a stale result.
 *
 * @param <K> the key of a request
 * @param <R> the receiver of a result
 * @param <Q> the request
 * @param <T> the result
 */
public abstract class BatchLoader<K, R, Q, T> {

    private static final int THREADS = 2;

    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS,
            new ThreadFactory() {
                private int count = 0;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BatchLoader-" + (++count));
                    // The pool never holds the process open, and loads yield to the UI.
                    thread.setDaemon(true);
                    thread.setPriority(Thread.NORM_PRIORITY - 1);
                    return thread;
                }
            });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest receiver of each position.
     */
    private final SparseArray<R> receivers = new SparseArray<>();

    /**
     * Whether a request with this key can be loaded at all. An invalid one is dropped.
     */
    protected abstract boolean isValid(K key);

    /**
     * The key of a request.
     */
    protected abstract K get(Q request);

    /**
     * The cached result of this key, or null.
     */
    protected abstract T getResult(K key);

    /**
     * Caches a loaded result.
     */
    protected abstract void saveResult(K key, T result);

    /**
     * Loads the result of a request. Runs on a background thread. Null means no result.
     */
    protected abstract T load(Q request);

    /**
     * Whether the receiver still wants the result of this key.
     */
    protected abstract boolean check(K key, R receiver);

    /**
     * Hands a result to its receiver. Runs on the main thread.
     */
    protected abstract void onPostResult(R receiver, T result);

    /**
     * Called on the main thread when a request gave no result or failed.
     */
    protected abstract void timeOut(R receiver);

    public abstract void destroy();

    /**
     * Gets the result of request for the item at position and hands it to receiver.
     */
    public void execute(final int position, final R receiver, final Q request) {
        final K key = get(request);
        if (!isValid(key)) return;
        synchronized (receivers) {
            receivers.put(position, receiver);
        }
        final T cached = getResult(key);
        if (cached != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPostResult(receiver, cached);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(position, key, cached);
                    }
                });
            }
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = load(request);
                    if (result != null) {
                        saveResult(key, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                final T loaded = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded == null) {
                            timeOut(receiver);
                        } else {
                            deliver(position, key, loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the result to the receiver now registered for position, if it still wants this key.
     */
    private void deliver(int position, K key, T result) {
        R current;
        synchronized (receivers) {
            current = receivers.get(position);
        }
        if (current != null && check(key, current)) {
            onPostResult(current, result);
        }
    }
}
