/*
 * Shows the channels of one sorted tower stage as a vertical list, one row per channel with its
 * stage number, channel name and a row of monster icons. setStageChannels stores the stage and
 * refreshes the adapter, and the adapter reports no items until a stage is set. The adapter and
 * each row read mSortStage and mImageSize from the enclosing fragment. onCreateView must run
 * before onStart, because onStart uses the toolbar and ad-view fields that onCreateView fills.
 * Rows release their icon views when they are recycled, and onDestroy destroys the ad, clears the
 * recycled pool and stops the handler thread.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.ad.AdHelper;
import com.myproject.ragnarokquery.data.TowerHistory;
import com.myproject.ragnarokquery.data.TowerSortCollection;
import com.myproject.ragnarokquery.view.MonsterIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists every channel of one sorted tower stage. getInstance hands out one shared
 * instance, so its inflated layout and adapter are reused each time the screen is shown again,
 * until it is destroyed; its ad view and handler thread are then released.
 */
public class TowerChannelsFragment extends Fragment {

    MainActivity mActivity;
    /**
     * Shared instance handed out by getInstance; it stays set after onDestroy, so later calls get
     * the same object and adapter.
     */
    static TowerChannelsFragment mTowerChannelsFragment = null;

    View mFragmentLayout;
    Button mToolbarRightButton,mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    ROManager mROManager;

    RecyclerView mTowerStageRecyclerView;
    TowerStageAdapter mTowerStageAdapter ;
    RelativeLayout mStageConditionRelativeLayout;
    TowerSortCollection.SortStage mSortStage;
    HandlerThread mHandlerThread ;
    private final Handler mHandler;
    AdView mAdView;
    /**
     * Side of a square monster icon in pixels. It is 100 until onCreateView derives it from the
     * screen, and the row height, label widths and icon-list width are all sized from it.
     */
    int mImageSize = 100;
    String TAG = "TowerChannelsFragment";

    public TowerChannelsFragment() {
        // getLooper returns null for a thread that was never started, so start must come before
        // the Handler is built.
        mHandlerThread = new HandlerThread("TowerChannelsFragment");
        mTowerStageAdapter = new TowerStageAdapter();
        mHandlerThread.start();
        // Messages sent to mHandler are handled on this background thread, not on the UI thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                }
            }
        };
    }

    public static TowerChannelsFragment getInstance() {
        if (mTowerChannelsFragment == null) {
            mTowerChannelsFragment = new TowerChannelsFragment();
        }
        return mTowerChannelsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Icon size is a fifth of the shorter screen side
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int phoneSize;
        if(w>h){
            phoneSize = h;
        }else{
            phoneSize = w;
        }
        // For a 1080 x 1920 screen the shorter side is 1080, so each icon is 216 px square.
        mImageSize = phoneSize/5;

        // The toolbar views belong to the activity and are shared with other screens, so they are
        // fetched on every call.
        mActivity = (MainActivity) getActivity();
        mToolbarRightButton = mActivity.getToolbarRightButton();
        mToolbarLeftButton = mActivity.getToolbarLeftButton();
        mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
        mROManager = ROManager.Instance(getContext());
        mROManager.setDataEventListener(new ROManager.DataEventListener() {
            @Override
            public void OnTowerHistoryChanged(TowerHistory towers) {

            }

            @Override
            public void OnTowerCollectionChanged(TowerHistory towers) {

            }
        });
        mActivity.getToolbarRightButton();

        // The layout is inflated once until onDestroy drops it with its destroyed ad view. Later
        // calls return the same view tree, so the adapter, layout manager and ad listener are
        // attached once per layout.
        if (mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_allstage, container, false);
            mTowerStageRecyclerView = (RecyclerView) mFragmentLayout.findViewById(R.id.allStageRecyclerView);
            mStageConditionRelativeLayout = (RelativeLayout) mFragmentLayout.findViewById(R.id.allStageConditionRelativeLayout);
            mStageConditionRelativeLayout.setVisibility(View.GONE);
            mTowerStageRecyclerView.setAdapter(mTowerStageAdapter);
            mTowerStageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            mAdView = (AdView) mFragmentLayout.findViewById(R.id.allStageAdView);
            mAdView.setVisibility(View.GONE);
            AdHelper.buildAdListener(mAdView);
        }
        return mFragmentLayout;
    }

    /**
     * Stores the stage that getItemCount, onBindViewHolder and every row's background colour read,
     * then asks the list to rebind all rows.
     */
    public void setStageChannels(TowerSortCollection.SortStage sortStage){
        mSortStage = sortStage;
        mTowerStageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start because the shared toolbar may have been changed by another
        // screen: the title is set, both text buttons are hidden and a back arrow is shown.
        mToolbarTitleTextView.setText(R.string.allstage_title);
        mToolbarRightButton.setVisibility(View.GONE);

        mActivity.getToolbar().setNavigationIcon(R.drawable.nav_back);
        mToolbarLeftButton.setVisibility(View.GONE);
        // A new ad request is sent on every start, not only when the layout is first inflated.
        mAdView.loadAd(AdHelper.buildAdRequest());


    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Clearing the pool drops cached rows. Nulling the layout makes the next onCreateView
        // inflate a fresh layout with a new ad view, rather than return one whose ad was
        // destroyed.
        mTowerStageRecyclerView.getRecycledViewPool().clear();
        mFragmentLayout = null;
        mHandlerThread.quit();
    }

    public class TowerStageAdapter extends RecyclerView.Adapter< TowerStageAdapter.ViewHolder>{


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_stage, parent, false);
            // Each row is one icon high; with mImageSize at 216 a row is 216 px tall.
            v.getLayoutParams().height = mImageSize;
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder( ViewHolder holder, int position) {
            TowerSortCollection.SortChannel stage = mSortStage.towerStages.get(position);
            holder.setChannel(stage);
        }

        @Override
        public int getItemCount() {
            // This is zero until setStageChannels supplies a stage, so onBindViewHolder never
            // reads a null stage.
            return mSortStage ==null?0:mSortStage.towerStages.size();
        }

        @Override
        public void onViewRecycled( ViewHolder holder) {
            super.onViewRecycled(holder);
            // Releases the icons that setChannel added, once a row leaves the screen.
            if(holder!=null){
                holder.recycle();
            }
        }



        public class ViewHolder extends RecyclerView.ViewHolder{

            String TAG="ViewHolder";
            View mView;
            TextView mStageTextView;
            TextView mChannelTextView;
            LinearLayout mMonsterListLinearLayout;
            Button mMoreInfoButton;
            List<MonsterIconView> mMonsterIconView = new ArrayList<>();

            public ViewHolder(View v) {
                super(v);
                mView = v;
                mStageTextView = (TextView)v.findViewById(R.id.stage2TextView);
                // The stage and channel labels are each two thirds of an icon wide, and the
                // monster list is three icons wide; with 216 px that gives 144 px and 648 px.
                mStageTextView.getLayoutParams().width = 2*mImageSize/3;
                mChannelTextView = (TextView)v.findViewById(R.id.channel2TextView);
                mChannelTextView.getLayoutParams().width = 2*mImageSize/3;
                mMonsterListLinearLayout = (LinearLayout) v.findViewById(R.id.stageMonsterListLinearLayout);
                mMonsterListLinearLayout.getLayoutParams().width = 3*mImageSize;
                mMoreInfoButton = (Button)v.findViewById(R.id.stageMoreInfoButton);
                mMoreInfoButton.setVisibility(View.GONE);
            }

            public void setChannel(TowerSortCollection.SortChannel stage){
                // The colour follows the fragment's stage, not this channel's: stages 10, 20 and
                // 30 get the MVP background, and any other stage gets the mini one.
                if(mSortStage.stage%10 ==0){
                    mView.setBackgroundResource(R.color.colorMvpBG);
                }else{
                    mView.setBackgroundResource(R.color.colorMiniBG);
                }

                // Rows are reused, so the icons of the channel bound before are removed before the
                // new ones are added.
                mMonsterListLinearLayout.removeAllViews();
                mStageTextView.setText(Integer.toString(stage.towerStage.stage));
                mChannelTextView.setText(stage.channel );
                // The parity of changeIndex alternates the channel cell colour: 0, 2 and 4 use one
                // colour, and 1, 3 and 5 use the other.
                if(stage.changeIndex%2 ==0 ){
                    mChannelTextView.setBackgroundResource(R.color.colorList_A_0);
                }else{
                    mChannelTextView.setBackgroundResource(R.color.colorList_A_1);
                }
                MonsterIconView miv;
                for(String monsterName:stage.towerStage.monsters){
                    miv = new MonsterIconView(getContext());
                    // Each icon is kept in the list so that recycle can release it later. It is
                    // added at mImageSize by mImageSize pixels.
                    mMonsterIconView.add(miv);
                    miv.setMonsterName(monsterName);
                    mMonsterListLinearLayout.addView(miv,mImageSize,mImageSize);
                }
            }
            /**
             * Calls recycle on every icon created since the last recycle, then empties the list so
             * the same icons are not released twice.
             */
            void recycle(){
                for(MonsterIconView mv:mMonsterIconView){
                    mv.recycle();
                }
                mMonsterIconView.clear();
            }
        }


    }

}
