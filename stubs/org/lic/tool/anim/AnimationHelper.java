/*
 * Stand-in for the org.lic helper library, which no registry serves: a small fluent builder over
 * ObjectAnimator for one view. Written from the launcher's own callers only.
 */
package org.lic.tool.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Usage: {@code AnimationHelper.create(view).ofFloat("alpha", 0f).setDuration(3000).autoCancel()
 * .autoGone().start();}. Several ofFloat calls animate several properties together. Use it on the
 * main thread.
 */
public class AnimationHelper {

    /**
     * The animation each view runs now, when started through this class. Weak keys, so a dropped
     * view is not kept alive.
     */
    private static final Map<View, Animator> RUNNING = new WeakHashMap<>();

    private final View mView;
    private final List<PropertyValuesHolder> mValues = new ArrayList<>();
    private long mDuration = -1;
    private boolean mAutoCancel;
    private boolean mAutoGone;

    private AnimationHelper(View view) {
        mView = view;
    }

    public static AnimationHelper create(View view) {
        return new AnimationHelper(view);
    }

    /**
     * Animates the named float property (e.g. "alpha", "translationY") through the given values.
     */
    public AnimationHelper ofFloat(String property, float... values) {
        mValues.add(PropertyValuesHolder.ofFloat(property, values));
        return this;
    }

    public AnimationHelper setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    /**
     * On start, cancels an earlier animation of this class still running on the same view.
     */
    public AnimationHelper autoCancel() {
        mAutoCancel = true;
        return this;
    }

    /**
     * Sets the view GONE when the animation ends, but not when it is cancelled.
     */
    public AnimationHelper autoGone() {
        mAutoGone = true;
        return this;
    }

    public void start() {
        if (mAutoCancel) {
            Animator previous = RUNNING.remove(mView);
            if (previous != null) {
                previous.cancel();
            }
        }
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mView,
                mValues.toArray(new PropertyValuesHolder[mValues.size()]));
        if (mDuration >= 0) {
            animator.setDuration(mDuration);
        }
        final boolean gone = mAutoGone;
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (RUNNING.get(mView) == animator) {
                    RUNNING.remove(mView);
                }
                if (gone && !mCancelled) {
                    mView.setVisibility(View.GONE);
                }
            }
        });
        RUNNING.put(mView, animator);
        animator.start();
    }
}
