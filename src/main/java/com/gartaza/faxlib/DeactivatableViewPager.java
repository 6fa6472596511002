/*
 * Both touch hooks short-circuit on isEnabled, so a disabled pager never passes events to
 * ViewPager's drag handling.
 */
package com.gartaza.faxlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that does not page by swiping while it is disabled (setEnabled(false)).
 */
public class DeactivatableViewPager extends ViewPager {
    public DeactivatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the pager's children keep receiving touches while paging is off.
        return isEnabled() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isEnabled() && super.onTouchEvent(event);
    }
}
