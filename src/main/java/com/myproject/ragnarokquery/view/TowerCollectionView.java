/*
 * Lists every collection of the shared tower history vertically, each as a title bar followed by
 * its icon grid. On construction it registers a listener with ROManager and builds the list at
 * once. When ROManager reports a collection change, the whole list is torn down and rebuilt on the
 * main thread. release unregisters the listener so ROManager stops calling back into this view.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.data.TowerCollection;
import com.myproject.ragnarokquery.data.TowerHistory;

public class TowerCollectionView extends LinearLayout {
    /**
     * Taken once in init; the listener ignores the history passed to it and redraws from this
     * object.
     */
    TowerHistory mTowerHistory;
    ROManager mROManager;
    Context mContext;
    String TAG = "TowerCollectionView";
    HandlerThread mHandlerThread = new HandlerThread("123");
    ROManager.DataEventListener mDataEventListener;

    public TowerCollectionView(Context context) {
        super(context);
        init(context);
    }

    public TowerCollectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TowerCollectionView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        setOrientation(VERTICAL);
        mContext = context;
        mHandlerThread.start();
        mROManager = ROManager.Instance(context);
        // Each instance registers its own listener on the shared ROManager, until release.
        mROManager.setDataEventListener(mDataEventListener = new ROManager.DataEventListener() {
            @Override
            public void OnTowerHistoryChanged(TowerHistory towerHistory) {
            }

            @Override
            public void OnTowerCollectionChanged(TowerHistory towerHistory) {
                // Posting to the main looper lets updateView change the view tree even when
                // ROManager calls back on another thread.
                Handler uiHandler = new Handler(mContext.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Time1");
                        updateView();
                        Log.d(TAG, "Time2");
                    }
                });

            }
        });
        mTowerHistory = mROManager.getTowerHistory();
        // Collections that arrived before this view was built are drawn now.
        updateView();
    }

    /**
     * Ends this view's thread and listener once its screen is done with it.
     */
    public void release() {
        mHandlerThread.quit();
        mROManager.removeDataEventListener(mDataEventListener);
    }

    void updateView() {
        // Starts from empty, so repeated updates never duplicate sections.
        removeAllViews();
        for (TowerCollection stage : mTowerHistory.towerCollections) {
            TextView info = new TextView(mContext);

            // The one-argument setTextAppearance exists only from API 23 (M); older devices need
            // the form that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                info.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
            } else {
                info.setTextAppearance(android.R.style.TextAppearance_Large);
            }

            // Titles of type "mvp" get one background, and every other type gets the other.
            if (stage.type.compareTo("mvp") == 0) {
                info.setBackgroundResource(R.color.colorMvp);
            } else {
                info.setBackgroundResource(R.color.colorMini);
            }

            info.setText(stage.title);
            // A new grid is made for each collection on every update; the old grids went away with
            // removeAllViews.
            TowerCollectionRecycleView list = new TowerCollectionRecycleView(mContext);
            list.setVerticalScrollBarEnabled(false);
            list.setHorizontalScrollBarEnabled(false);
            list.setBackgroundResource(R.color.colorList_1);

            list.setTowerCollection(stage);
            addView(info, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
