/*
 * Shows one tower channel as a horizontal strip with one card per stage, and each card lists that
 * stage's monsters as square icons. init works out the icon size once from the screen size, and
 * every card uses it. setTowerChannel swaps the data and refreshes the adapter, which reads stages
 * straight from the current channel. The shared ROManager fills in the images.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.data.TowerChannel;
import com.myproject.ragnarokquery.data.TowerStage;

public class HistoryChannelRecyclerView extends RecyclerView {
    private static final String TAG = "TowerHistoryRecyclerView";
    TowerChannel mTowerChannel;
    Context mContext;
    ROManager mROManager;

    /**
     * Side of each monster icon in pixels; init replaces it before any card is built.
     */
    int mImageSize = 100;

    public HistoryChannelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public HistoryChannelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HistoryChannelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The adapter holds no copy and reads mTowerChannel on each bind, so this refresh is all a new
     * channel needs.
     */
    void setTowerChannel(TowerChannel channel){
        mTowerChannel = channel;
        getAdapter().notifyDataSetChanged();
    }

    void init(Context context) {
        mContext = context;
        mROManager = ROManager.Instance(context);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // w ends as the shorter screen side and h as the longer, so the size comes out the same in
        // portrait and landscape.
        int w = width;
        int h = height;
        if (w > h) {
            w = h;
        }
        if (width > height) {
            h = width;
        }
        // Example: a 1080x1920 screen gives w 1080, h 1920 and a size of 108, which fits 17 times
        // along the long side, so the check below keeps it.
        mImageSize = w / 10;
        if (h / mImageSize < 5) { // 至少放5個
            mImageSize = width / 5;
        }

        this.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        this.setAdapter(new ChannelAdapter());
    }


    public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public int status = 1;
            String TAG = "ViewHolder";
            public TextView mStageTextView;
            LinearLayout mStageLinearLayout;

            public ViewHolder(View v) {
                super(v);
                mStageTextView = (TextView)v.findViewById(R.id.stageTextView);
                mStageLinearLayout = (LinearLayout) v.findViewById(R.id.monsterListLinearLayout);
            }

            /**
             * Holders are reused, so the previous stage's icons are cleared before this stage's
             * are added.
             */
            public void setStage(TowerStage stage) {
                mStageTextView.setText(Integer.toString(stage.stage));
                mStageLinearLayout.removeAllViews();
                for (String monster : stage.monsters) {
                    // Inflating with the parent but without attaching gives the view LinearLayout
                    // params, which is why the next lines can set width and height before addView.
                    View v = LayoutInflater.from(mContext).inflate(R.layout.layout_monster_icon, mStageLinearLayout, false);
                    TextView mNameTV = (TextView)v.findViewById(R.id.monsterNameTextView);
                    ImageView mIconIV = (ImageView)v.findViewById(R.id.monsterIconImageView);
                    mNameTV.setText(monster);
                    v.getLayoutParams().width = mImageSize;
                    v.getLayoutParams().height = mImageSize;
                    mStageLinearLayout.addView(v);
                    mROManager.setMonsterIntoImage(monster, mIconIV);
                }
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_channel_monster, parent, false);

            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TowerStage stage = mTowerChannel.stages.get(position);
            holder.setStage(stage);
        }

        @Override
        public int getItemCount() {
            // With no channel set yet the strip is empty, so onBindViewHolder is never reached
            // with a null channel.
            return mTowerChannel==null?0:mTowerChannel.stages.size();
        }
    }

}
