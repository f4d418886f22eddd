/*
 * Shows the tower collection view along with two toolbar actions. The right button opens the stage
 * screen with the sort collection taken from ROManager's tower history, and the left button opens
 * the database info screen. Both swap the fragment in the activity's content container and add the
 * change to the back stack, so pressing back returns here. onCreateView must run before onStart,
 * which uses the toolbar and ad fields that onCreateView fills.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.ad.AdHelper;
import com.myproject.ragnarokquery.data.TowerSortCollection;
import com.myproject.ragnarokquery.view.TowerCollectionView;

/**
 * Start screen of the tower collection. One shared instance is returned by getInstance, and its
 * layout is inflated once until onDestroy releases it.
 */
public class TowerCollectionFragment extends Fragment {
    static final String TAG = "TowerCollectionFragment";
    /**
     * Shared instance; it stays set after onDestroy, so later getInstance calls return the same
     * object, which then inflates a new layout.
     */
    static TowerCollectionFragment mTowerCollectionFragment = null;
    View mFragmentLayout;
    MainActivity mActivity;
    Button mToolbarRightButton;
    Button mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    TowerCollectionView mTowerCollectionView;
    ROManager mROManager;
    boolean isAdLoaded = false;
    AdView mAdView;

    public static TowerCollectionFragment getInstance() {
        if (mTowerCollectionFragment == null) {
            mTowerCollectionFragment = new TowerCollectionFragment();
        }
        return mTowerCollectionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        mToolbarRightButton = mActivity.getToolbarRightButton();
        mToolbarLeftButton = mActivity.getToolbarLeftButton();
        mToolbarTitleTextView = mActivity.getToolbarTitleTextView();

        mROManager = ROManager.Instance(getContext());
        mActivity.getToolbarRightButton();

        // Later calls reuse this inflated layout, together with the collection view and ad view
        // found here, until onDestroy clears it.
        if (mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_collection, container, false);

            mTowerCollectionView = (TowerCollectionView) mFragmentLayout.findViewById(R.id.conditionTowerCollectionView);

            mAdView = (AdView) mFragmentLayout.findViewById(R.id.collectionAdView);
            mAdView.setVisibility(View.GONE);
            AdHelper.buildAdListener(mAdView);
        }
        return mFragmentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar buttons belong to the activity and other screens change them, so their text,
        // background, visibility and click listener are all set again on every start.
        mToolbarTitleTextView.setText(R.string.collection_title);
        mToolbarRightButton.setText(R.string.collection_search);
        mToolbarRightButton.setBackgroundResource(android.R.color.transparent);
        mToolbarRightButton.setVisibility(View.VISIBLE);
        mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TowerStageFragment towerStageFragment = TowerStageFragment.getInstance();
                // The sort collection is read at click time, so the stage screen gets the current
                // tower history rather than the one present when this screen started.
                TowerSortCollection sc = mROManager.getTowerHistory().getSortCollection();
                towerStageFragment.setSortCollection(sc);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragTransaction = manager.beginTransaction();
                // replace swaps in the shared stage fragment under its tag, and addToBackStack
                // lets back undo the swap. commitAllowingStateLoss lets the commit go through even
                // after the activity state was saved, but this change is lost if that saved state
                // is restored.
                fragTransaction.replace(R.id.realContent, towerStageFragment, "TowerStageFragment");
                fragTransaction.addToBackStack(null);
                fragTransaction.commitAllowingStateLoss();

            }
        });

        // No navigation icon is shown on this screen; the left text button is shown instead.
        mActivity.getToolbar().setNavigationIcon(null);
        mToolbarLeftButton.setVisibility(View.VISIBLE);
        mToolbarLeftButton.setBackgroundResource(android.R.color.transparent);
        mToolbarLeftButton.setText(R.string.collection_database);
        mToolbarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseInfoFragment databaseInfoFragment = DatabaseInfoFragment.getInstance();
                FragmentManager manager = getFragmentManager();
                FragmentTransaction fragTransaction = manager.beginTransaction();
                fragTransaction.replace(R.id.realContent, databaseInfoFragment, "DatabaseInfoFragment");
                fragTransaction.addToBackStack(null);
                fragTransaction.commitAllowingStateLoss();
            }
        });
        // A fresh ad request is sent on every start.
        mAdView.loadAd(AdHelper.buildAdRequest());

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        Log.d(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
            // The collection view and the layout are released only inside this check, so only when
            // onCreateView found an ad view. After that, the next onCreateView inflates a new
            // layout.
            mTowerCollectionView.release();
            mFragmentLayout = null;
        }
        Log.d(TAG, "onDestroy");
    }
}
