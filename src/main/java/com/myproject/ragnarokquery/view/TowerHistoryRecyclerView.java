/*
 * Shows the shared tower history from ROManager as a vertical list with one row per channel, each
 * row holding the channel number and a nested HistoryChannelRecyclerView for that channel. Every
 * constructor calls init, which registers a data listener that refreshes the whole list, caches
 * the history object, sizes mImageSize from the screen, and attaches a LinearLayoutManager and
 * HistoryAdapter. The adapter reads mTowerHistory.channels directly on each bind and count.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.data.TowerChannel;
import com.myproject.ragnarokquery.data.TowerHistory;

public class TowerHistoryRecyclerView extends RecyclerView {
    private static final String TAG = "TowerHistoryRecyclerView";
    TowerHistory mTowerHistory;
    ROManager mROManager;
    Context mContext;

    public TowerHistoryRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public TowerHistoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TowerHistoryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        mROManager = ROManager.Instance(context);
        // When the history changes, every row is rebound through notifyDataSetChanged, because the
        // adapter keeps no copy of the list.
        mROManager.setDataEventListener(new ROManager.DataEventListener() {
            @Override
            public void OnTowerHistoryChanged(TowerHistory history) {
                Adapter adapter = getAdapter();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void OnTowerCollectionChanged(TowerHistory history) {

            }
        });

        mTowerHistory = mROManager.getTowerHistory();

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int shortEdge = 0;
        int longEdge = 0;

        // Orders the screen sides so the result does not depend on orientation.
        if (width > height) {
            shortEdge = height;
            longEdge = width;
        } else {
            shortEdge = width;
            longEdge = height;
        }

        // The short edge is split into four; shortEdge is then reused to count how many such sizes
        // fit along the long edge. For example, 1080x1920 gives 270 and 1920/270 = 7, so 270 is
        // kept; 1080x1200 gives 1200/270 = 4, so the size falls back to 1080/5 = 216.
        mImageSize = shortEdge / 4;
        shortEdge = longEdge/mImageSize;
        if (shortEdge<5){
            mImageSize = width / 5;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        setLayoutManager(layoutManager);
        HistoryAdapter adapter = new HistoryAdapter();
        setAdapter(adapter);
    }

    /**
     * This initializer runs before the constructor body, so init's computed value replaces the
     * 100.
     */
    int mImageSize = 100;

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

        @Override
        public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_history_channel, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        @Override
        public void onBindViewHolder(HistoryAdapter.ViewHolder holder, int position) {
            // The position indexes the live channels list of the shared history, the same list
            // that getItemCount measures.
            TowerChannel channel = mTowerHistory.channels.get(position);
            // Concatenating with an empty string turns the channel number into text, so setText
            // treats it as text, not a resource id.
            holder.mChannelTextView.setText(""+channel.channel);
            holder.mChannelRecyclerView.setTowerChannel(channel);
        }

        @Override
        public int getItemCount() {
            return mTowerHistory.channels.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            String TAG = "ViewHolder";
            TextView mChannelTextView;
            HistoryChannelRecyclerView mChannelRecyclerView;

            /**
             * Looks up both child views once per inflated row, so binding only sets their
             * contents.
             */
            public ViewHolder(View v) {
                super(v);

                mChannelTextView=(TextView)v.findViewById(R.id.channelTextView);
                mChannelRecyclerView=(HistoryChannelRecyclerView)v.findViewById(R.id.channelRecyclerView);
            }
        }
    }
}
