/*
 * Draws one dot per adapter page, centred in the view, with the dot at `current` highlighted.
 * setViewPager registers this view as the pager's page listener and reads its current page. After
 * that, each page selection updates `current` and redraws. Until a pager that has an adapter is
 * attached, nothing is drawn.
 */
package com.bridatec.album.hview.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, the current page's filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the highlighted dot, taken from the pager on attach and on every selection.
     */
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        current = pager.getCurrentItem();
        invalidate();
    }

    /**
     * Needs setViewPager to have been called first, since it goes through viewPager.
     */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        current = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dots are 3dp in radius and 9dp apart centre to centre, and the first centre is placed so
        // the row is centred: at density 3 with 4 pages on a 300px-wide view, step is 27px and x
        // is (300 - 81) / 2 = 109.5.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page's dot is opaque white; the others are the same white with a lower
            // alpha.
            paint.setColor(i == current ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
