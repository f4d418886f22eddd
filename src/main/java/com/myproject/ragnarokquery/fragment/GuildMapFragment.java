/*
 * Shows one guild level on a map screen with a score panel and uses the activity's shared toolbar.
 * The panel's two buttons send a like or an unlike through the GuildLevel, and the toolbar's right
 * button slides the panel up or down. onCreateView wires the layout once, and onStart then resets
 * per-visit state, relabels the toolbar and loads an ad, so onStart relies on the fields
 * onCreateView sets. The slide methods and the toolbar handler share mIsAnimRunning, so a tap
 * during a slide is ignored. A successful vote greys out the right button, and it stays that way
 * until the next onStart rebinds it.
 */
package com.myproject.ragnarokquery.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.ad.AdHelper;
import com.myproject.ragnarokquery.data.GuildLevel;
import com.myproject.ragnarokquery.view.GuildLevelView;

/**
 * Kept as one shared instance. The layout and its listeners are built on the first onCreateView
 * and reused until onDestroy, so field state survives the view being detached and reattached.
 */
public class GuildMapFragment extends Fragment {

    private static final String TAG = "GuildMapFragment";
    /**
     * Created lazily by getInstance and never cleared in this class, so the same fragment object
     * and all its fields live for the whole process.
     */
    static GuildMapFragment mGuildFragment;
    MainActivity mActivity;
    GuildLevel mGuildLevel;
    Button mToolbarRightButton, mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    View mFragmentLayout;
    ROManager mROManager;
    AdView mAdView;
    GuildLevelView mGuildLevelView;
    LinearLayout mMapScoreLinearLayout;
    Button mMapValidateButton;
    Button mMapInvalidateButton;
    /**
     * Becomes true only after sendLike or sendUnLike reports success and blocks a second vote;
     * onStart sets it back to false for each new visit.
     */
    boolean mScoreCommitted = false;
    //view anim
    boolean mIsAnimRunning = false;
    /**
     * Used as the slide length in milliseconds and also as the delay of the fallback Runnable, so
     * both finishing paths fire at about the same moment.
     */
    int mAnimDuration = 250;
    public static GuildMapFragment getInstance(){
        if(mGuildFragment == null)
            mGuildFragment = new GuildMapFragment();
        return mGuildFragment;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * A null argument is ignored and the earlier level is kept. If the view already exists it gets
     * the level at once; otherwise onCreateView passes the stored level when it builds the view.
     */
    public void setGuildLevel(GuildLevel guildLevel){
        if(guildLevel!= null){
            mGuildLevel = guildLevel;
            if(mGuildLevelView != null)
            mGuildLevelView.setGuildLevel(mGuildLevel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen once per layout. Later calls return the same view tree until
        // onDestroy drops it, so the next show builds it again for the activity it is then in.
        if(mFragmentLayout == null) {
            // The cast requires the host to be MainActivity. The toolbar views belong to the
            // activity and other screens share them, which is why onStart sets their text and
            // listener again on every visit.
            mActivity = (MainActivity) getActivity();
            mToolbarRightButton = mActivity.getToolbarRightButton();
            mToolbarLeftButton = mActivity.getToolbarLeftButton();
            mToolbarTitleTextView = mActivity.getToolbarTitleTextView();
            mROManager = ROManager.Instance(getContext());

            mFragmentLayout = inflater.inflate(R.layout.fragment_guild_map, container, false);
            mGuildLevelView = (GuildLevelView) mFragmentLayout.findViewById(R.id.mapGuildLevelView);
            mMapScoreLinearLayout = (LinearLayout) mFragmentLayout.findViewById(R.id.mapScoreLinearLayout);
            mMapValidateButton = (Button)mFragmentLayout.findViewById(R.id.mapValidateButton);
            mMapInvalidateButton = (Button)mFragmentLayout.findViewById(R.id.mapInvalidateButton);
            mMapValidateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A vote needs a level and no earlier success in this visit. If sendLike
                    // returns false nothing changes, so the user can tap again.
                    if(mGuildLevel != null && !mScoreCommitted){
                        boolean commitResult = mGuildLevel.sendLike();
                        if(commitResult){
                            mScoreCommitted = true;
                            animHideScoreView();
                            // Removing the listener and greying the button stops the panel from
                            // being reopened after a vote.
                            mToolbarRightButton.setOnClickListener(null);
                            mToolbarRightButton.setTextColor(Color.GRAY);
                        }
                    }
                }
            });
            mMapInvalidateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rules as the like button, but the vote goes through sendUnLike.
                    if(mGuildLevel != null && !mScoreCommitted){
                        boolean commitResult = mGuildLevel.sendUnLike();
                        if(commitResult) {
                            mScoreCommitted = true;
                            animHideScoreView();
                            mToolbarRightButton.setOnClickListener(null);
                            mToolbarRightButton.setTextColor(Color.GRAY);
                        }
                    }
                }
            });

            // Passes on whatever level setGuildLevel stored before the view existed.
            mGuildLevelView.setGuildLevel(mGuildLevel);

            mAdView = (AdView)mFragmentLayout.findViewById(R.id.mapAdView);
            mAdView.setVisibility(View.GONE);
            AdHelper.buildAdListener(mAdView);
        }
        return mFragmentLayout;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the layout makes the next onCreateView inflate and rewire everything against
        // the current activity. mAdView is set whenever a layout is built, so this check also
        // means a layout exists.
        if(mAdView != null){
            mAdView.destroy();
            mFragmentLayout = null;
        }
    }
    void animHideScoreView(){
        // Moves the panel from its place to its own height above it. For example, a 120 px panel
        // ends 120 px higher. The height is read at call time, so the panel must already be laid
        // out.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                -mMapScoreLinearLayout.getHeight()); // toYDelta
        animate.setDuration(mAnimDuration);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimRunning = true;
                // This fallback runs after the same 250 ms and applies the same end state as
                // onAnimationEnd, so the panel still ends up hidden with the label switched if the
                // end callback never arrives. If both run, repeating the steps does no harm.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAnimRunning = false;
                        mMapScoreLinearLayout.setVisibility(View.GONE);
                        mToolbarRightButton.setText(R.string.guild_score_show);
                    }
                },mAnimDuration);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimRunning = false;
                mMapScoreLinearLayout.setVisibility(View.GONE);
                mToolbarRightButton.setText(R.string.guild_score_show);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A view animation moves only what is drawn, not the layout, so without setting GONE at
        // the end the panel would jump back into place.
        mMapScoreLinearLayout.startAnimation(animate);
    }
    void animShowScoreView(){
        // The reverse slide starts one panel height above and ends at the panel's normal position.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                -mMapScoreLinearLayout.getHeight(),                 // fromYDelta
                0); // toYDelta
        animate.setDuration(mAnimDuration);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIsAnimRunning = true;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsAnimRunning = false;
                    }
                },mAnimDuration);
                // The panel is made visible at the start so it is drawn while sliding in, and the
                // label switches at once rather than when the slide ends.
                mMapScoreLinearLayout.setVisibility(View.VISIBLE);
                mToolbarRightButton.setText(R.string.guild_score_hide);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsAnimRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mMapScoreLinearLayout.startAnimation(animate);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Each visit may vote again, and any busy flag left by a slide cut short when the screen
        // was left is cleared.
        mScoreCommitted = false;
        mIsAnimRunning = false;

        mActivity.getToolbar().setNavigationIcon(R.drawable.nav_back);
        mToolbarLeftButton.setVisibility(View.GONE);
        mToolbarTitleTextView.setText(R.string.guild_title);
        // An earlier visit may have left the panel GONE, so it is shown again with the matching
        // "hide" label.
        mMapScoreLinearLayout.setVisibility(View.VISIBLE);
        mToolbarRightButton.setText(R.string.guild_score_hide);
        // Restores the colour that a vote changed to grey.
        mToolbarRightButton.setTextColor(getResources().getColor(R.color.tool_button_text_color));
        mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a slide are ignored. The direction depends on whether the panel is
                // visible right now.
                if(!mIsAnimRunning){
                    if(mMapScoreLinearLayout.getVisibility() == View.VISIBLE){
                        animHideScoreView();
                    }
                    else{
                        animShowScoreView();
                    }
                }
            }
        });
        // A new ad request goes out every time the screen starts.
        mAdView.loadAd(AdHelper.buildAdRequest());
    }
    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause that arrives before any layout and its ad view have been
        // built.
        if(mAdView != null)
            mAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAdView != null)
            mAdView.resume();
    }
}
