/*
 * Turns press-and-hold into a stream of signed time adjustments for a listener. ACTION_DOWN sends
 * one adjustment of TimeUtil.ONE_SECOND at once. It then posts a runnable that sends mAdjustment
 * every mDelay ms until ACTION_UP or ACTION_CANCEL removes it. A non-null mHandler marks a press
 * in progress. Both amounts are negated when the button is set to decrement.
 */
package com.dorranix.android;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton which can change a time clock when pressed and held.
 */
public class ClockSetButton extends ImageButton {
    /**
     * Milliseconds before the first repeat and between later repeats.
     */
    private static final int DEFAULT_DELAY = 400;
    private static final int DEFAULT_ADJUSTMENT = 10000;
    private int mDelay = DEFAULT_DELAY;
    private int mAdjustment = DEFAULT_ADJUSTMENT;
    private boolean mIsDecrement = false;
    private Handler mHandler;
    private OnAdjustmentListener mAdjustmentListener;

    public ClockSetButton(Context context) {
        super(context);
    }

    public ClockSetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final Runnable mRunnable = new Runnable() {
        public void run() {
            // If the listener has been removed, the repeat stops rescheduling. mHandler stays set
            // until ACTION_UP or ACTION_CANCEL.
            if (mAdjustmentListener != null) {
                performAdjustment(mAdjustment);
                // Reposts itself, so repeats continue until the callback is removed on release.
                mHandler.postDelayed(this, mDelay);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A second DOWN while a press is active is consumed and neither repeats the one-second
            // step nor starts another repeat chain.
            if(mHandler != null) {
                return true;
            }
            performAdjustment(TimeUtil.ONE_SECOND);
            // Created on the thread delivering touch events, so the runnable runs on that thread's
            // looper.
            mHandler = new Handler();
            mHandler.postDelayed(mRunnable, mDelay);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // An UP or CANCEL without a matching DOWN is consumed without calling super.
            if (mHandler == null) {
                return true;
            }
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            break;
        }
        // DOWN and matched UP/CANCEL still reach ImageButton, so pressed state and click handling
        // work as usual.
        return super.onTouchEvent(event);
    }

    private void performAdjustment(int adjustment) {
        if (mAdjustmentListener == null) {
            return;
        }
        // With adjustment 10000 and decrement set, the listener receives -10000.
        mAdjustmentListener.onAdjustment(this,
                isDecrement() ? -adjustment : adjustment);
    }

    public int getDelay() {
        return mDelay;
    }

    public void setDelay(int delay) {
        mDelay = delay;
    }

    public long getAdjustment() {
        return mAdjustment;
    }

    public void setAdjustment(int adjustment) {
        mAdjustment = adjustment;
    }

    public boolean isDecrement() {
        return mIsDecrement;
    }

    public void setIsDecrement(boolean isDecrement) {
        mIsDecrement = isDecrement;
    }

    public OnAdjustmentListener getOnAdjustmentListener() {
        return mAdjustmentListener;
    }

    public void setOnAdjustmentListener(OnAdjustmentListener l) {
        mAdjustmentListener = l;
    }

    public interface OnAdjustmentListener {
        void onAdjustment(ClockSetButton button, int adjustment);
    }
}
