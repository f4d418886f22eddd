/*
 * Shows the dates and record counts of the fb and fws tower data held in ROManager's TowerHistory,
 * and marks which of them are selected. onCreateView wires the shared toolbar widgets, registers a
 * data listener and inflates the layout once. onStart sets up the toolbar with a refresh button
 * that calls ROManager.init(), and onResume fills the texts and selection marks. History changes
 * reported by ROManager are moved to the UI thread before update() runs.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.data.TowerHistory;

public class DatabaseInfoFragment extends Fragment {
    /**
     * Created lazily by getInstance() and reused on every later call.
     */
    static DatabaseInfoFragment mDatabaseInfoFragment;
    MainActivity mActivity;

    View mFragmentLayout;
    Button mToolbarLeftButton;
    Button mToolbarRightButton;
    TextView mToolbarTitleTextView;
    TextView mFbDateTextView;
    TextView mFbNumberTextView;
    TextView mFswDateTextView;
    TextView mFswNumberTextView;

    ImageView mFbImageView;
    ImageView mFwsImageView;

    ROManager mROManager;

    public static DatabaseInfoFragment getInstance() {
        if (mDatabaseInfoFragment == null) mDatabaseInfoFragment = new DatabaseInfoFragment();
        return mDatabaseInfoFragment;
    }

    /**
     * Fetched once in onCreateView; update() and updateSelect() read this same object.
     */
    TowerHistory mTowerHistory;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        mToolbarLeftButton = mActivity.getToolbarLeftButton();
        mToolbarRightButton = mActivity.getToolbarRightButton();
        mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
        mROManager=ROManager.Instance(getContext());
        mTowerHistory=mROManager.getTowerHistory();
        // The callback goes through runOnUiThread so views are touched on the UI thread, and is
        // skipped when getActivity() is null, meaning the fragment is not attached.
        mROManager.setDataEventListener(new ROManager.DataEventListener(){
            @Override
            public void OnTowerHistoryChanged(TowerHistory history) {
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            update();
                        }
                    });
                }
            }

            @Override
            public void OnTowerCollectionChanged(TowerHistory history) {

            }
        });
        mActivity.getToolbarRightButton();
        // The layout and its views are inflated once and the same view is returned on later calls,
        // so the fields keep pointing at it.
        if (mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_database, container, false);

            mFbDateTextView = (TextView) mFragmentLayout.findViewById(R.id.databaseFbDateTextView);
            mFbNumberTextView = (TextView) mFragmentLayout.findViewById(R.id.databaseFbNumberTextView);
            mFswDateTextView = (TextView) mFragmentLayout.findViewById(R.id.databaseFswDateTextView);
            mFswNumberTextView = (TextView) mFragmentLayout.findViewById(R.id.databaseFswNumberTextView);
            mFbImageView=(ImageView)mFragmentLayout.findViewById(R.id.databaseFbSelectImageView);
            // Both selection marks start hidden; updateSelect() sets them in onResume.
            mFbImageView.setVisibility(View.INVISIBLE);
            mFwsImageView=(ImageView)mFragmentLayout.findViewById(R.id.databaseFwsSelectImageView);
            mFwsImageView.setVisibility(View.INVISIBLE);
        }
        return mFragmentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar belongs to the activity and is shared with other screens, so it is
        // reconfigured at each start.
        mToolbarTitleTextView.setText(R.string.history_title);
        mToolbarRightButton.setText("刷新資料");
        mToolbarRightButton.setVisibility(View.VISIBLE);
        mToolbarRightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The texts change afterwards only through OnTowerHistoryChanged or the next
                // onResume.
                mROManager.init();
            }
        });
        mActivity.getToolbar().setNavigationIcon(R.drawable.nav_back);
        mToolbarLeftButton.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
        updateSelect();
    }

    void updateSelect(){
        // chooseDataBase is a bit mask where 1 marks fb and 2 marks fws; e.g. 3 shows both marks,
        // 2 only the fws one.
        if((mTowerHistory.chooseDataBase&1)>0){//fb
            mFbImageView.setVisibility(View.VISIBLE);
        } else{
            mFbImageView.setVisibility(View.INVISIBLE);
        }
        if((mTowerHistory.chooseDataBase&2)>0){//fws
            mFwsImageView.setVisibility(View.VISIBLE);
        } else{
            mFwsImageView.setVisibility(View.INVISIBLE);
        }
    }

    void update() {
        // Each line is a localized label followed directly by the raw value, with no separator
        // added.
        mFbDateTextView.setText(getResources().getString(R.string.database_info_date)+mTowerHistory.fbDataDate);
        mFbNumberTextView.setText(getResources().getString(R.string.database_info_number)+mTowerHistory.fbDataCount);
        mFswDateTextView.setText(getResources().getString(R.string.database_info_date)+mTowerHistory.fwsStartDate);
        mFswNumberTextView.setText(getResources().getString(R.string.database_info_number)+mTowerHistory.fwsDataCount);
    }
}
