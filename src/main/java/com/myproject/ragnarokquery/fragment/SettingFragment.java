/*
 * Shows the account screen according to the Firebase sign-in state. When signed out it shows the
 * Google sign-in button and a grey toolbar label that does nothing. When signed in it shows the
 * user's name and email and makes the toolbar button sign out. MainActivity performs sign-in and
 * sign-out, and the results arrive through an auth state listener registered once, when the layout
 * is first built. onStart applies the current state each time the screen appears, and the listener
 * applies later changes only while the fragment is resumed.
 */
package com.myproject.ragnarokquery.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.SignInButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.myproject.ragnarokquery.MainActivity;
import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;

public class SettingFragment extends Fragment {

    static SettingFragment mSplashFragment;
    MainActivity mActivity;
    ROManager mROManager;
    View mFragmentLayout;
    Button mToolbarRightButton, mToolbarLeftButton;
    TextView mToolbarTitleTextView;
    SignInButton mSignInButton;
    Button mLoginButton;
    LinearLayout mLoginLinearLayout;
    EditText mEmailField;
    EditText mPasswordField;
    LinearLayout mUserInfoLinearLayout;
    TextView mUserNameTextView;
    TextView mUserEmailTextView;
    /**
     * Created lazily by getInstance and reused for every visit.
     */
    static SettingFragment mSettingFragment;
    private FirebaseAuth mAuth;

    public static SettingFragment getInstance(){
        if(mSettingFragment == null)
            mSettingFragment = new SettingFragment();
        return mSettingFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAuth = FirebaseAuth.getInstance();
        // Read again on each call so the toolbar references match the current host activity.
        mActivity = (MainActivity) getActivity();
        mToolbarRightButton = mActivity.getToolbarRightButton();
        mToolbarLeftButton = mActivity.getToolbarLeftButton();
        mToolbarTitleTextView = mActivity.getToolbarTitleTextView();

        // Views, the sign-in click handler and the auth listener are set up only the first time.
        if(mFragmentLayout == null) {
            // The listener updates the UI only while the fragment is resumed, because onStart
            // already applies the auth state when the screen appears.
            mAuth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    // The user is read from the FirebaseAuth instance passed to the callback; it
                    // is null when nobody is signed in.
                    FirebaseUser currentUser = firebaseAuth.getCurrentUser();
                    if(isResumed()) {
                        updateUI(currentUser);
                    }
                }
            });

            mFragmentLayout = inflater.inflate(R.layout.fragment_setting, container, false);
            mSignInButton = (SignInButton)mFragmentLayout.findViewById(R.id.loginGoogleSignInButton);
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only starts sign-in in the activity; the screen learns the outcome through
                    // the auth state listener.
                    mActivity.googleSignin();
                }
            });
            mLoginLinearLayout = (LinearLayout)mFragmentLayout.findViewById(R.id.loginLinearLayout);
            mUserEmailTextView = (TextView)mFragmentLayout.findViewById(R.id.loginUserEmailTextView);
            mUserNameTextView = (TextView)mFragmentLayout.findViewById(R.id.loginUserNameTextView);
            mEmailField = (EditText) mFragmentLayout.findViewById(R.id.loginEmailEditText);
            mPasswordField = (EditText) mFragmentLayout.findViewById(R.id.loginPasswordEditText);
            mUserInfoLinearLayout = (LinearLayout)mFragmentLayout.findViewById(R.id.userInfoLinearLayout);
            mLoginButton = (Button)mFragmentLayout.findViewById(R.id.loginButton);
        }
        return mFragmentLayout;
    }
    void updateUI(FirebaseUser currentUser){
        // When signed out, the user info panel is hidden and the listener is removed, so tapping
        // the grey label does nothing.
        if(currentUser == null) {
            mUserInfoLinearLayout.setVisibility(View.GONE);
            // The email and password panel stays GONE in both branches, so only the Google button
            // is offered for signing in.
            mLoginLinearLayout.setVisibility(View.GONE);
            mSignInButton.setVisibility(View.VISIBLE);
            mToolbarRightButton.setText("未登入");
            mToolbarRightButton.setOnClickListener(null);
            mToolbarRightButton.setTextColor(Color.GRAY);
        }
        else{
            // Restores the normal colour, which the signed-out branch had set to grey.
            mToolbarRightButton.setTextColor(getResources().getColor(R.color.tool_button_text_color));
            mToolbarRightButton.setText("登出");
            // Each call sets a new listener in place of the earlier one, so repeated updates never
            // stack sign-out handlers.
            mToolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.googleSignout();
                }
            });
            // getDisplayName and getEmail can be null for some accounts, and TextView shows null
            // as empty text.
            mUserNameTextView.setText(currentUser.getDisplayName());
            mUserEmailTextView.setText(currentUser.getEmail());
            mUserInfoLinearLayout.setVisibility(View.VISIBLE);
            mLoginLinearLayout.setVisibility(View.GONE);
            mSignInButton.setVisibility(View.GONE);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        mToolbarLeftButton.setVisibility(View.GONE);

        mToolbarRightButton.setVisibility(View.VISIBLE);
        // Clears any navigation icon that another screen set, such as the back arrow from the
        // guild map screen.
        mActivity.getToolbar().setNavigationIcon(null);

        // Check auth on fragment start
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Needed because the auth listener skips updates while the fragment is not resumed, so
        // changes made while the screen was away are applied here.
        updateUI(currentUser);
    }
    /**
     * Checks both fields before returning, so both can show an error at the same time. It returns
     * true only when neither field is empty. A field holding only spaces passes, because
     * TextUtils.isEmpty checks length only.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = mEmailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailField.setError("Required.");
            valid = false;
        } else {
            // Clears an error message left by an earlier failed check.
            mEmailField.setError(null);
        }

        String password = mPasswordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordField.setError("Required.");
            valid = false;
        } else {
            mPasswordField.setError(null);
        }

        return valid;
    }
}
