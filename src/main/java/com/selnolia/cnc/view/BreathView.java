/*
 * Animates a view's alpha in a breathing pattern driven by its own redraws. setBreath(true) starts
 * a cubic fade in from 0 to 1 over 1800 ms, after which the view alternates between dimming to MIN
 * over 2400 ms and brightening back to 1 over 1800 ms. setBreath(false) fades it out over 300 ms
 * to 0 and stops. Each onDraw derives alpha from the time since startTime and calls invalidate to
 * schedule the next frame.
 */
package com.selnolia.cnc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BreathView extends View {
    // 0 idle, 1 fade in, 2 dim down, 3 brighten up, 4 fade out
    private int mBreathState = 0;
    /**
     * Reset at every state change, so each phase measures its own elapsed time from zero.
     */
    private long startTime;
    /**
     * Lowest alpha reached while breathing; the dim and brighten phases scale between this and 1.
     */
    private final float MIN = 0.36f;

    public BreathView(Context context) {
        super(context);
    }

    public BreathView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BreathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Repeated calls in the same direction are ignored; starting during a fade out restarts at the
     * fade in, whose first frame sets alpha to 0.
     */
    public void setBreath(boolean isStart){
        if(isStart){
            if(mBreathState == 0 || mBreathState == 4){
                startTime = System.currentTimeMillis();
                mBreathState = 1;
                invalidate();
            }
        }else{
            if(mBreathState == 1 || mBreathState == 2 || mBreathState == 3) {
                startTime = System.currentTimeMillis();
                mBreathState = 4;
                invalidate();
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        long elapsed;
        float percent, alpha;
        switch (mBreathState){
            case 0:
                break;
            case 1:
                elapsed = System.currentTimeMillis() - startTime;
                // 60 × 30 gives 1800 ms; at 900 ms percent is 0.5 and alpha is 0.125.
                percent = elapsed / (60f * 30);
                percent = Math.min(percent, 1);
                alpha = (float) Math.pow(percent, 3);
                setAlpha(alpha);
                // Exactly 1 is reached only once percent has been clamped to 1, so the switch to
                // dimming happens on the first frame after 1800 ms.
                if (alpha == 1) {
                    mBreathState = 2;
                    startTime = System.currentTimeMillis();
                }
                invalidate();
                break;
            case 2:
                elapsed = System.currentTimeMillis() - startTime;
                percent = elapsed / (60f * 40);
                percent = Math.min(percent, 1);
                // Over 2400 ms; at 1200 ms alpha is 0.36 + 0.125 × 0.64 = 0.44.
                alpha = MIN + (float) Math.pow(1 - percent, 3) * (1 - MIN);
                setAlpha(alpha);
                if (alpha <= MIN){
                    mBreathState = 3;
                    startTime = System.currentTimeMillis();
                }
                invalidate();
                break;
            case 3:
                elapsed = System.currentTimeMillis() - startTime;
                percent = elapsed / (60f * 30);
                percent = Math.min(percent, 1);
                // Rises from MIN back to 1 over 1800 ms, then the state returns to 2, so breathing
                // repeats until stopped.
                alpha = MIN + (float) Math.pow(percent, 3) * (1 - MIN);
                setAlpha(alpha);
                if (alpha == 1) {
                    mBreathState = 2;
                    startTime = System.currentTimeMillis();
                }
                invalidate();
                break;
            case 4:
                elapsed = System.currentTimeMillis() - startTime;
                percent = elapsed / (60f * 5);
                percent = Math.min(percent, 1);
                // Multiplies the previous frame's alpha, so the fade falls faster than the cubic
                // alone and hits 0 once percent clamps to 1 after 300 ms.
                alpha = getAlpha() * (1 - (float) Math.pow(percent, 3));
                setAlpha(alpha);
                if(alpha == 0){
                    // The invalidate below still schedules one more frame, but case 0 does
                    // nothing, so redraw requests stop there.
                    mBreathState = 0;
                }
                invalidate();
                break;
        }
    }
}
