/*
 * A LinearLayout subclass that adds no behaviour of its own; its constructors only pass their
 * arguments on to LinearLayout.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TowerDatabaseView extends LinearLayout{

    public TowerDatabaseView(Context context) {
        super(context);
    }

    public TowerDatabaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TowerDatabaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init(Context context) {

    }
}
