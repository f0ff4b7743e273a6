/*
 * Pages like a normal ViewPager unless locked. While locked, both touch methods return false, so
 * the pager neither intercepts nor handles gestures and child views keep receiving them. While
 * unlocked, an optional listener sees each event just before the pager decides whether to
 * intercept it.
 */
package com.draroza.zenfolio.moments.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be locked against paging and that catches and ignores
 * the IllegalArgumentException which onInterceptTouchEvent may throw.
 */
public class HackyViewPager extends ViewPager {

    private OnInterceptingListener mOnInterceptingListener;

    private boolean isLocked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLocked)
            try {
                // The listener's boolean result is ignored, so it can only observe the event and
                // cannot change the pager's decision.
                if (mOnInterceptingListener != null) {
                    mOnInterceptingListener.onInterceptTouchEvent(ev);
                }

                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Returning false after the exception means the pager does not take over this
                // gesture.
                return false;
            }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isLocked)
            return super.onTouchEvent(event);

        return false;
    }

    public void toggleLock() {
        isLocked = !isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setOnInterceptingListener(OnInterceptingListener listener) {
        this.mOnInterceptingListener = listener;
    }

    public interface OnInterceptingListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }
}
