/*
 * Shows the guild level list from ROManager's GuildHistory with a banner and an interstitial ad,
 * and routes map taps and the toolbar's add button to other fragments. The fragment is a lazy
 * singleton whose layout, listener and views are kept across view recreation. onCreateView builds
 * them once, onStart reconfigures the shared toolbar and loads the banner, onPause and onResume
 * forward to the banner, and onDestroy releases the banner and listener. A map tap opens the map
 * screen only while an interstitial is loaded, and shows the ad first.
 */
package com.myproject.ragnarokquery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.ad.AdHelper;
import com.myproject.ragnarokquery.data.GuildHistory;
import com.myproject.ragnarokquery.data.GuildLevel;
import com.myproject.ragnarokquery.view.GuildInfoRecyclerView;

public class GuildFragment extends Fragment {
    private static final String TAG="GuildFragment";
    static GuildFragment mGuildFragment;

    View mFragmentLayout;
    MainActivity mActivity;
    ROManager mROManager;
    GuildInfoRecyclerView mGuildRecyclerView;
    AdView mAdView;
    InterstitialAd mInterstitialAd;

    Handler mHandler;

    Button mToolbarLeftButton;
    Button mToolbarRightButton;
    TextView mToolbarTitleTextView;
    ROManager.OnGuildEventListener mGuildEventListener;

    public static GuildFragment getInstance() {
        if (mGuildFragment == null) mGuildFragment = new GuildFragment();
        return mGuildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new interstitial is created on every onCreateView, outside the layout check, and
        // reloaded each time it closes so a later map tap can show one.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.guild_level_interstitial_id));
        mInterstitialAd.loadAd(AdHelper.buildAdRequest());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(AdHelper.buildAdRequest());
            }
        });
        // Setup, tied to the inflation of the layout; onDestroy drops the layout, so a later show
        // builds it again for the activity it is then in.
        if (mFragmentLayout == null) {
            mHandler=new Handler(getContext().getMainLooper());
            mActivity = (MainActivity) getActivity();
            mToolbarRightButton = mActivity.getToolbarRightButton();
            mToolbarLeftButton = mActivity.getToolbarLeftButton();
            mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
            mROManager = ROManager.Instance(getContext());
            // Kept in a field so onDestroy can unregister the same listener object.
            mROManager.setOnGuildEventListener(mGuildEventListener = new ROManager.OnGuildEventListener(){
                @Override
                public void onGuildUpdate(GuildHistory history) {
                    // An update that arrives before an adapter is set is only logged.
                    if(mGuildRecyclerView.getAdapter()==null){
                        Log.e(TAG,"mGuildRecyclerView.getAdapter()==null");
                    } else{
                        mGuildRecyclerView.getAdapter().notifyDataSetChanged();
                        // Posted through the main-looper Handler so the toolbar text is set on the
                        // UI thread.
                        mHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                mToolbarLeftButton.setText(mROManager.getGuildHistory().date);
                            }
                        });
                    }
                }
            });
            mFragmentLayout = inflater.inflate(R.layout.fragment_guild, container, false);
            mGuildRecyclerView = (GuildInfoRecyclerView) mFragmentLayout.findViewById(R.id.guildInfoRecyclerView);

            mGuildRecyclerView.setGuildHistory(mROManager.getGuildHistory());
            mGuildRecyclerView.setOnMapClickListener(new GuildInfoRecyclerView.OnMapClickListener(){
                @Override
                public void OnMapClickListener(GuildLevel level) {
                    // Without a loaded interstitial the tap does nothing; with one, the ad is
                    // shown and the map fragment for the tapped level replaces the content, with a
                    // back-stack entry so Back returns here.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        GuildMapFragment fragment=GuildMapFragment.getInstance();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        fragment.setGuildLevel(level);
                        transaction.replace(R.id.realContent, fragment, "GuildMapFragment");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                }
            });
            mAdView = (AdView) mFragmentLayout.findViewById(R.id.guildInfoAdView);
            mAdView.setVisibility(View.GONE);
            AdHelper.buildAdListener(mAdView);
        }
        return mFragmentLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the back icon that other screens, such as the database info screen, set on the
        // shared toolbar.
        mActivity.getToolbar().setNavigationIcon(null);
        mToolbarRightButton.setVisibility(View.VISIBLE);
        mToolbarRightButton.setTextColor(getResources().getColor(R.color.tool_button_text_color));
        mToolbarRightButton.setText(R.string.guild_list_add);
        mToolbarRightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                GuildLevelShareFragment shareFragment=GuildLevelShareFragment.getInstance();
                // reset() runs on the shared instance before each show.
                shareFragment.reset();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.realContent,shareFragment,"GuildLevelShareFragment");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        mToolbarLeftButton.setVisibility(View.VISIBLE);
        // The left button only shows the history date; its click handler is removed.
        mToolbarLeftButton.setText(mROManager.getGuildHistory().date);
        mToolbarLeftButton.setOnClickListener(null);
        mToolbarTitleTextView.setText(R.string.guild_list_title);
        // A new banner request is made on every start.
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
    public void onDestroy(){
        super.onDestroy();
        // Cleanup runs only when a banner exists, which is only after the layout was built;
        // removing the listener stops updates to this fragment's views.
        if(mAdView!=null){
            mAdView.destroy();
            mROManager.removeOnGuildEventListener(mGuildEventListener);
            mFragmentLayout = null;
        }
    }
}
