/*
 * Shows a history screen with a scrollable condition panel that the toolbar's right button opens
 * and closes. On every call, onCreateView reads the activity and toolbar references again and
 * registers a data listener on ROManager, but it inflates the layout only once, so the shared
 * instance keeps a single view tree. onStart relabels the shared toolbar and rebinds its right
 * button to the panel, using fields that onCreateView sets.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.data.TowerHistory;

public class HistoryFragment extends Fragment {
    /**
     * Created lazily by getInstance and reused for every visit.
     */
    static HistoryFragment mHistoryFragment;
    MainActivity mActivity;
    ROManager mROManager;
    Button mToolbarRightButton, mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    View mFragmentLayout;
    //search condition
    ScrollView mTowerCollectionScrollView;

    public static HistoryFragment getInstance(){
        if(mHistoryFragment ==null)
            mHistoryFragment = new HistoryFragment();
        return mHistoryFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // These are read again on each call so they point at the activity that is hosting the
        // fragment now.
        mActivity = (MainActivity)getActivity();
        mToolbarRightButton = mActivity.getToolbarRightButton();
        mToolbarLeftButton = mActivity.getToolbarLeftButton();
        mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
        mROManager = ROManager.Instance(getContext());
        // Both callbacks are empty, so tower changes that ROManager reports cause no update on
        // this screen.
        mROManager.setDataEventListener(new ROManager.DataEventListener() {
            @Override
            public void OnTowerCollectionChanged(TowerHistory towerHistory) {

            }

            @Override
            public void OnTowerHistoryChanged(TowerHistory towerHistory) {

            }
        });
        mActivity.getToolbarRightButton();

        // The view tree is kept after the first inflation, so the panel's visibility carries over
        // from one visit to the next.
        if(mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_history, container, false);
            mTowerCollectionScrollView = (ScrollView)mFragmentLayout.findViewById(R.id.conditionScrollView);
        }
        return mFragmentLayout;
    }
    @Override
    public void onStart() {
        super.onStart();
        mToolbarTitleTextView.setText(R.string.history_title);
        mToolbarRightButton.setText(R.string.history_search);
        mToolbarRightButton.setVisibility(View.VISIBLE);
        mToolbarLeftButton.setVisibility(View.GONE);
        // Only GONE leads to VISIBLE; any other state, INVISIBLE included, leads to GONE.
        mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTowerCollectionScrollView.getVisibility() == View.GONE)
                    mTowerCollectionScrollView.setVisibility(View.VISIBLE);
                else
                    mTowerCollectionScrollView.setVisibility(View.GONE);
            }
        });
    }
}
