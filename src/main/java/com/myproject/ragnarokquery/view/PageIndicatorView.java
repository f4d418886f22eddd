package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.myproject.ragnarokquery.R;

/**
 * A row of dots, one per page; the dot of the selected page gets the selected background.
 */
public class PageIndicatorView extends LinearLayout {
    int mSelectedPage = 0;

    public PageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Rebuilds the row with count dots. The selection is kept, or moved to the last dot when that
     * page no longer exists.
     */
    public void initIndicator(int count) {
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(new View(getContext()), lp);
        }
        setSelectedPage(Math.max(0, Math.min(mSelectedPage, count - 1)));
    }

    public void setSelectedPage(int position) {
        mSelectedPage = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == position ? R.drawable.select_background : R.drawable.unselect_background);
        }
    }
}
