/*
 * Shows a scrollable list of tower stages taken from a TowerSortCollection, with a toggleable
 * panel of sort conditions, a banner ad and an interstitial ad. One shared fragment instance owns
 * a background HandlerThread. When the collection reports a priority change, message 0 is queued
 * there, the collection is sorted off the main thread, and the list and condition views are then
 * refreshed on the main looper. setSortCollection may run before or after onCreateView, since each
 * passes the collection to the condition view once both exist. Tapping a row's button may show the
 * interstitial and then swaps in TowerChannelsFragment for that stage.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.ad.AdHelper;
import com.myproject.ragnarokquery.data.TowerHistory;
import com.myproject.ragnarokquery.data.TowerSortCollection;
import com.myproject.ragnarokquery.view.ConditionRecyclerView;
import com.myproject.ragnarokquery.view.MonsterIconView;

import java.util.ArrayList;
import java.util.List;

public class TowerStageFragment extends Fragment {
    static final String TAG = "TowerStageFragment";

    /**
     * Field initializers run before this body, so mHandlerThread already exists here; starting it
     * gives the looper that mHandler needs for the off-main-thread sorts.
     */
    public TowerStageFragment(){
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 is the only request handled: re-sort the current collection.
                switch (msg.what) {
                    case 0:
                        if (mTowerSortCollection != null) {
                            mTowerSortCollection.sort();
                            // Sorting runs on the background thread, but views may only be touched
                            // on the main thread, so the refresh is posted to the main looper
                            // after the sort finishes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mTowerStageAdapter.notifyDataSetChanged();
                                    mConditionRecyclerView.notifyDataSetChanged();
                                }
                            });
                        }
                    break;
                }
            }
        };
    }

    static TowerStageFragment mTowerStageFragment;

    /**
     * Lazily creates the one shared instance, so the collection, the inflated layout and the ad
     * timer survive across navigations.
     */
    public static TowerStageFragment getInstance()
    {
        if(mTowerStageFragment == null)
        {
            mTowerStageFragment = new TowerStageFragment();
        }
        return mTowerStageFragment;
    }

    TowerSortCollection mTowerSortCollection;
    ROManager mROManager;
    View mFragmentLayout;
    RecyclerView mTowerStageRecyclerView;
    RelativeLayout mStageConditionRelativeLayout;
    ConditionRecyclerView mConditionRecyclerView;
    Button mToolbarRightButton;
    InterstitialAd mInterstitialAd;
    Button mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    TowerStageAdapter mTowerStageAdapter = new TowerStageAdapter();
    MainActivity mActivity;
    /**
     * Placeholder row size in pixels, used until onCreateView derives it from the screen.
     */
    int mImageSize = 100;
    HandlerThread mHandlerThread = new HandlerThread("TowerStageFragment");
    private final Handler mHandler;
    AdView mAdView;
    /**
     * Time of the last interstitial shown; starting at 0 lets the first eligible tap show an ad.
     */
    long mLatestTime = 0;
    /**
     * Five minutes is 300000 ms, the minimum gap between interstitials.
     */
    long mAdDuration = 5 * 60 * 1000; //ms

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.allstage_interstitial_id));
        mInterstitialAd.loadAd(AdHelper.buildAdRequest());
        // Loads a fresh ad after each close so a later tap has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(AdHelper.buildAdRequest());
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // h is the short screen side and w the long one. For example, 1080x1920 gives h=1080 and
        // w=1920, so the size is 216, and 1920/216=8 keeps it. Otherwise the size falls back to a
        // fifth of the current width.
        int h=width > height ? height : width ;
        int w=width > height ? width : height ;
        mImageSize = h / 5;
        if (w / mImageSize < 5) {
            mImageSize = width / 5;
        }

        mActivity = ((MainActivity) getActivity());
        mToolbarRightButton = mActivity.getToolbarRightButton();
        mToolbarLeftButton = mActivity.getToolbarLeftButton();
        mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
        mROManager = ROManager.Instance(getContext());
        mROManager.setDataEventListener(new ROManager.DataEventListener() {
            @Override
            public void OnTowerHistoryChanged(TowerHistory history) {

            }

            @Override
            public void OnTowerCollectionChanged(TowerHistory collection) {
            }
        });
        mActivity.getToolbarRightButton();

        // The layout is inflated on the first call and again after onDestroy drops it with its
        // destroyed ad view. Other calls return the same view tree, so the setup below runs once
        // per layout.
        if (mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_stage, container, false);
            mTowerStageRecyclerView = (RecyclerView) mFragmentLayout.findViewById(R.id.stageRecyclerView);
            mStageConditionRelativeLayout = (RelativeLayout) mFragmentLayout.findViewById(R.id.stageConditionRelativeLayout);
            mConditionRecyclerView = (ConditionRecyclerView)mFragmentLayout.findViewById(R.id.stageConditionRecyclerView);
            // This may hand over null if setSortCollection has not run yet; setSortCollection
            // passes the collection again once it arrives.
            mConditionRecyclerView.set(mTowerSortCollection);
            // The condition panel takes four fifths of the current width and half the height, for
            // example 864x960 on a 1080x1920 portrait screen.
            mStageConditionRelativeLayout.getLayoutParams().width = (width / 5 ) * 4;
            mStageConditionRelativeLayout.getLayoutParams().height = height / 2;
            mTowerStageRecyclerView.setAdapter(mTowerStageAdapter);
            mTowerStageRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            mAdView = (AdView)mFragmentLayout.findViewById(R.id.stageAdView);
            mAdView.setVisibility(View.GONE);
            AdHelper.buildAdListener(mAdView);
        }
        return mFragmentLayout;
    }

    /**
     * Installs the priority listener on the new collection and refreshes the list immediately,
     * whether or not the views exist yet.
     */
    public void setSortCollection(TowerSortCollection sorts)
    {
        mTowerSortCollection = sorts;
        mTowerSortCollection.setOnConditionChanged(new TowerSortCollection.OnConditionChanged() {
            @Override
            public void OnPriorityChanged() {
                // Dropping any pending sort before queueing another one collapses a burst of
                // priority changes into a single sort.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
        });
        if(mConditionRecyclerView != null){
            mConditionRecyclerView.set(mTowerSortCollection);
        }
        mTowerStageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // The toolbar belongs to the activity, so its title, right button and navigation icon are
        // set again each time this fragment starts. This relies on onCreateView having already set
        // mAdView and the toolbar fields.
        mToolbarTitleTextView.setText(R.string.stage_title);
        mToolbarRightButton.setText(R.string.stage_gain);
        mToolbarRightButton.setVisibility(View.VISIBLE);
        mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button opens and closes the condition panel.
                if (mStageConditionRelativeLayout.getVisibility() == View.VISIBLE) {
                    mStageConditionRelativeLayout.setVisibility(View.GONE);
                } else {
                    mStageConditionRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mActivity.getToolbar().setNavigationIcon(R.drawable.nav_back);
        mToolbarLeftButton.setVisibility(View.GONE);

        mAdView.loadAd(AdHelper.buildAdRequest());
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView != null)
            mAdView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAdView != null)
            mAdView.destroy();
        Log.d(TAG, "onDestroy");

        // Dropping the layout makes the next onCreateView inflate a fresh view tree with a new ad
        // view, because the singleton instance itself outlives this call.
        mTowerStageRecyclerView.getRecycledViewPool().clear();
        mFragmentLayout = null;
        System.gc();
    }

    public class TowerStageAdapter extends RecyclerView.Adapter<TowerStageAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_stage, parent, false);
            // Each row is exactly one icon tall.
            v.getLayoutParams().height = mImageSize;
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Only reached when getItemCount is above zero, which requires a non-null collection.
            final TowerSortCollection.SortStage stage = mTowerSortCollection.stageList.get(position);
            holder.setStage(stage);
        }

        @Override
        public int getItemCount() {
            return mTowerSortCollection == null ? 0 : mTowerSortCollection.stageList.size();
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
            // Releases the monster icons the holder created before the row is reused.
            if (holder != null)
                holder.recycle();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            String TAG = "ViewHolder";
            TowerSortCollection.SortStage mSortStage;
            TextView mStageTextView, mChannelTextView;
            LinearLayout mMonsterListLinearLayout;
            Button mMoreInfoButton;
            List<MonsterIconView> mMonsterIconView = new ArrayList<>();
            View mView;
            RelativeLayout mStageOtherRelativeLayout;

            public ViewHolder(final View v) {
                super(v);
                mView = v;
                mStageTextView = (TextView)v.findViewById(R.id.stage2TextView);
                // With a 216 px icon, both text columns are 144 px wide, the monster strip is 648
                // px (three icons), and the button is 72 px tall.
                mStageTextView.getLayoutParams().width =mImageSize * 2 / 3;
                mChannelTextView = (TextView)v.findViewById(R.id.channel2TextView);
                mChannelTextView.getLayoutParams().width =mImageSize * 2 / 3;
                mMonsterListLinearLayout = (LinearLayout)v.findViewById(R.id.stageMonsterListLinearLayout);
                mMoreInfoButton = (Button)v.findViewById(R.id.stageMoreInfoButton);
                mStageOtherRelativeLayout = (RelativeLayout)v.findViewById(R.id.stageOtherRelativeLayout);
                mMoreInfoButton.getLayoutParams().height = mImageSize / 3;
                mMonsterListLinearLayout.getLayoutParams().width = mImageSize * 3;
                mMoreInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows tapped before any stage is bound do nothing.
                        if (mSortStage != null) {
                            long now = System.currentTimeMillis();
                            // Shows the interstitial only when more than five minutes have passed
                            // since the last one and an ad has finished loading. Navigation
                            // continues either way.
                            if( (now - mLatestTime > mAdDuration) && //每5分鐘廣告
                                    mInterstitialAd.isLoaded() )
                            {
                                mLatestTime = System.currentTimeMillis();
                                mInterstitialAd.show();
                            }
                            TowerChannelsFragment fragment = TowerChannelsFragment.getInstance();
                            fragment.setStageChannels(mSortStage);
                            FragmentTransaction tx = getFragmentManager().beginTransaction();
                            // Replacing the content area and adding the change to the back stack
                            // lets Back return to this list.
                            tx.replace(R.id.realContent, fragment, TowerStageFragment.TAG);
                            tx.addToBackStack(null);
                            tx.commit();
                        }
                    }
                });
            }

            public void setStage(final TowerSortCollection.SortStage stage)
            {
                mSortStage = stage;
                // Every tenth stage gets MVP colours; for example stage 20 does, while stage 23
                // gets the mini colours.
                if (mSortStage.stage % 10 == 0) {
                    mView.setBackgroundResource(R.color.colorMvpBG);
                    mMoreInfoButton.setBackgroundResource(R.drawable.mvp_btn);
                } else {
                    mView.setBackgroundResource(R.color.colorMiniBG);
                    mMoreInfoButton.setBackgroundResource(R.drawable.min_btn);
                }
                // Only the first channel is shown. A stage with no channels leaves the row's text
                // and icons exactly as an earlier bind left them.
                if(stage.towerStages.size() > 0) {
                    TowerSortCollection.SortChannel channel = stage.towerStages.get(0);
                    mMonsterListLinearLayout.removeAllViews();
                    mStageTextView.setText(Integer.toString(channel.towerStage.stage));
                    mChannelTextView.setText(channel.channel);
                    // The channel background alternates between two colours according to the
                    // parity of changeIndex.
                    if (channel.changeIndex % 2 == 0) {
                        mChannelTextView.setBackgroundResource(R.color.colorList_A_0);
                    } else {
                        mChannelTextView.setBackgroundResource(R.color.colorList_A_1);
                    }
                    // Each monster name becomes a square icon the size of the row. The holder's
                    // list keeps every icon it creates until recycle() releases them.
                    for (String monster : channel.towerStage.monsters) {
                        MonsterIconView miv = new MonsterIconView(getContext());
                        mMonsterIconView.add(miv);
                        miv.setMonsterName(monster);
                        mMonsterListLinearLayout.addView(miv, mImageSize, mImageSize);
                    }
                }
            }

            /**
             * Called from onViewRecycled; it frees each icon and empties the list so the next bind
             * starts fresh.
             */
            void recycle()
            {
                for(MonsterIconView miv : mMonsterIconView){
                    miv.recycle();
                }
                mMonsterIconView.clear();
            }
        }

    }
}
