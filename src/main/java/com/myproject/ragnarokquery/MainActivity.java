/*
 * Hosts the app's top-level screens in one fragment container under a shared toolbar. onCreate
 * wires the four screen buttons to showScreen, sets up Google sign-in feeding Firebase auth,
 * registers an error listener on the ROManager singleton, shows the splash fragment and calls
 * ROManager.init. The mSplashCheck runnable then polls every 500 ms for mTowerCollectionReady and
 * switches to the collection screen. A VersionChecker runs alongside and shows a dialog when a
 * newer version exists. Fragments reach the toolbar views through the getters, and the result of
 * googleSignin comes back through onActivityResult under RC_SIGN_IN.
 */
package com.myproject.ragnarokquery;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.myproject.ragnarokquery.fragment.GuildFragment;
import com.myproject.ragnarokquery.fragment.HistoryFragment;
import com.myproject.ragnarokquery.fragment.SettingFragment;
import com.myproject.ragnarokquery.fragment.SplashFragment;
import com.myproject.ragnarokquery.fragment.TowerCollectionFragment;

/**
 * Holds the shared toolbar, the fragment container and the row of buttons for the top-level
 * screens. Starts on the splash screen until ROManager has delivered the tower collections.
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "MainActivity";
    /**
     * Request code that onActivityResult matches for the sign-in result; results under any other
     * code are passed on to super only.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Poll interval of the splash check, so the collection screen appears at most about 500 ms
     * after the data is ready.
     */
    private static final long SPLASH_CHECK_MS = 500;

    Toolbar mToolbar;
    Button mToolbarLeftButton;
    Button mToolbarRightButton;
    TextView mToolbarTitleTextView;
    ROManager mROManager;
    FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Created during construction on the main thread and bound to its looper, so mSplashCheck runs
     * on the UI thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarLeftButton = (Button) findViewById(R.id.toolbarLeftButton);
        mToolbarRightButton = (Button) findViewById(R.id.toolbarRightButton);
        mToolbarTitleTextView = (TextView) findViewById(R.id.toolbarTitleTextView);
        // The toolbar's navigation icon acts like the Back key: it pops a sub-screen or leaves the
        // activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Each listener keeps the fragment object that getInstance returns now and shows that same
        // object on every click.
        setScreenButton(R.id.mainCollectionButton, TowerCollectionFragment.getInstance());
        setScreenButton(R.id.mainHistoryButton, HistoryFragment.getInstance());
        setScreenButton(R.id.mainGuildButton, GuildFragment.getInstance());
        setScreenButton(R.id.mainSettingButton, SettingFragment.getInstance());

        mAuth = FirebaseAuth.getInstance();
        // The ID token is required because onActivityResult turns it into a Firebase credential;
        // requestEmail adds the address to the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mROManager = ROManager.Instance(getApplicationContext());
        // Only the version-not-supported code shows a dialog; other codes are ignored here. The
        // message is read from mErrorMsg when the error arrives.
        mROManager.setErrorEventListener(new ROManager.OnErrorEventListener() {
            @Override
            public void onErrorEventListener(int errorCode) {
                if (errorCode == ROManager.ERROR_CODE_VERSION_NOT_SUPPORT) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.version_not_support_title)
                            .setMessage(mROManager.mErrorMsg)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            }
        });
        // The splash goes in before init so the container has a screen while data loads; the first
        // readiness check runs 500 ms later.
        showScreen(SplashFragment.getInstance());
        mROManager.init();
        mHandler.postDelayed(mSplashCheck, SPLASH_CHECK_MS);

        // Only the newer-version callback is overridden, and its message shows both the current
        // and the new version strings.
        new VersionChecker(this) {
            @Override
            public void onNewVersionAvailable(String currentVersion, String newVersion) {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.new_version_title)
                        .setMessage(getString(R.string.new_version_message, currentVersion, newVersion))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }.checkUpdate();
    }

    /**
     * Leaves the splash screen once the tower collections are ready, checking again until then.
     */
    final Runnable mSplashCheck = new Runnable() {
        @Override
        public void run() {
            // Readiness is polled, not signalled: until the flag is set the runnable reposts
            // itself. With data ready after 1.2 s, checks run at 0.5, 1.0 and 1.5 s, and the
            // switch happens at 1.5 s.
            if (mROManager.mTowerCollectionReady) {
                showScreen(TowerCollectionFragment.getInstance());
            } else {
                mHandler.postDelayed(this, SPLASH_CHECK_MS);
            }
        }
    };

    /**
     * The view at id must be a Button, because the click casts it to read its label for the title.
     */
    void setScreenButton(int id, final Fragment fragment) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screens that set no title of their own keep the button's label.
                mToolbarTitleTextView.setText(((Button) view).getText());
                showScreen(fragment);
            }
        });
    }

    /**
     * Shows a top-level screen; the sub-screens opened from the current one are dropped.
     */
    void showScreen(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping up to and including the bottom entry empties the back stack before the replace.
        // Back from a top-level screen therefore never returns to a sub-screen of another.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // State loss is allowed because mSplashCheck can fire after the activity has saved its
        // state, where a plain commit would throw.
        manager.beginTransaction().replace(R.id.realContent, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending splash check, so the runnable never drives the fragment manager of a
        // destroyed activity.
        mHandler.removeCallbacks(mSplashCheck);
        super.onDestroy();
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public Button getToolbarLeftButton() {
        return mToolbarLeftButton;
    }

    public Button getToolbarRightButton() {
        return mToolbarRightButton;
    }

    public TextView getToolbarTitleTextView() {
        return mToolbarTitleTextView;
    }

    /**
     * Opens the Google sign-in screen; the outcome arrives in onActivityResult under RC_SIGN_IN.
     */
    public void googleSignin() {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * Signs out of both Firebase and the Google client, so neither keeps the user signed in.
     */
    public void googleSignout() {
        mAuth.signOut();
        mGoogleSignInClient.signOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed sign-in makes getResult throw ApiException, which is only
            // logged; Firebase then stays signed out.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The account's ID token becomes a Firebase credential with a null access token.
                // The returned task is not observed here, so other code learns of the sign-in
                // through FirebaseAuth itself.
                mAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }
}
