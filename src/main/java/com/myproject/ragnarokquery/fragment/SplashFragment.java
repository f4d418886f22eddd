/*
 * Shows a static splash layout with no listeners and no toolbar changes. The layout is inflated on
 * the first onCreateView and returned unchanged on later calls.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;

public class SplashFragment extends Fragment {

    /**
     * Created lazily by getInstance and kept for the whole process.
     */
    static SplashFragment mSplashFragment;
    MainActivity mActivity;
    ROManager mROManager;
    View mFragmentLayout;
    Button mToolbarRightButton;

    public static SplashFragment getInstance(){
        if(mSplashFragment == null)
            mSplashFragment = new SplashFragment();
        return mSplashFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeping the first inflated view means the later containers passed in are not used for
        // inflation.
        if(mFragmentLayout == null) {
            mFragmentLayout = inflater.inflate(R.layout.fragment_splash, container, false);
        }
        return mFragmentLayout;
    }
    @Override
    public void onStart() {
        super.onStart();

    }
}
