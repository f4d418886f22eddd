/*
 * Covers MainActivity's start, the two version dialogs, sign-in and sign-out, and a reopened
 * activity, with each test starting from AppHarness's data. Sign-in captures the intent that
 * googleSignin starts and feeds a result back, so onActivityResult runs as it would after the
 * sign-in screen.
 */
package com.myproject.ragnarokquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.myproject.ragnarokquery.fragment.SettingFragment;
import com.myproject.ragnarokquery.fragment.SplashFragment;
import com.myproject.ragnarokquery.fragment.TowerCollectionFragment;
import com.myproject.ragnarokquery.view.TowerCollectionView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppHarness {

    @Test
    public void startShowsCollectionsAfterSplash() throws Exception {
        // Built without launch, so the splash can be checked before the first poll has run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(screen() instanceof SplashFragment);
        waitFor(() -> screen() instanceof TowerCollectionFragment);
        assertEquals("收集", activity.getToolbarTitleTextView().getText().toString());
        TowerCollectionView collections = (TowerCollectionView) activity.findViewById(R.id.conditionTowerCollectionView);
        // The two collections give four children, with the titles at 0 and 2.
        assertEquals(4, collections.getChildCount());
        assertEquals("MVP", ((TextView) collections.getChildAt(0)).getText().toString());
        assertEquals("迷你", ((TextView) collections.getChildAt(2)).getText().toString());
        // DB's limit version matches the app, so no dialog was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The shared screens take the toolbar and views of the activity that shows them. */
    @Test
    public void screensFollowAReopenedActivity() throws Exception {
        launch();
        click(R.id.mainSettingButton);
        GuildScreensTest.openMap(this);
        click(R.id.mainGuildButton);
        click(activity.getToolbarRightButton());
        click(R.id.mainCollectionButton);
        // Thread count taken before reopening. After relaunch it must return to this value, so
        // reopening leaves no extra threads behind.
        long collectionThreads = TowerScreensTest.liveThreads("123");
        relaunch();
        // The collection view must belong to the new activity, not the destroyed one.
        assertSame(activity, activity.findViewById(R.id.conditionTowerCollectionView).getContext());
        waitFor(() -> TowerScreensTest.liveThreads("123") == collectionThreads);
        click(R.id.mainSettingButton);
        assertEquals("未登入", activity.getToolbarRightButton().getText().toString());
        GuildScreensTest.openMap(this);
        // The map screen hides the new activity's left toolbar button.
        assertEquals(View.GONE, activity.getToolbarLeftButton().getVisibility());
        click(R.id.mainGuildButton);
        assertEquals("20180115", activity.getToolbarLeftButton().getText().toString());
        click(activity.getToolbarRightButton());
        assertEquals("分享地圖", activity.getToolbarTitleTextView().getText().toString());
    }

    @Test
    public void versionLimitShowsDatabaseMessage() throws Exception {
        // A limit above the app's version makes ROManager report the version error. The dialog
        // shows the message stored with the limit in the database.
        FirebaseDatabase.getInstance().getReference().child("system/limitVersionAndroid").setValue("1.0.6");
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("請更新", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void newerStoreVersionPromptsUpdate() throws Exception {
        // The store answers 1.0.6, newer than the app's 1.0.5, so the update dialog names both
        // versions.
        serveStoreVersion("1.0.6");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("1.0.5") && message.contains("1.0.6"));
    }

    @Test
    public void signInShowsUserAndSignOutReturns() throws Exception {
        launch();
        click(R.id.mainSettingButton);
        assertEquals("設定", activity.getToolbarTitleTextView().getText().toString());
        View signInButton = activity.findViewById(R.id.loginGoogleSignInButton);
        assertEquals(View.VISIBLE, signInButton.getVisibility());
        assertEquals("未登入", activity.getToolbarRightButton().getText().toString());

        click(signInButton);
        // The intent MainActivity started for sign-in. Replying to it calls onActivityResult with
        // RC_SIGN_IN.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("idToken", idToken("uid7", "Alice", "alice@example.com")));
        waitFor(() -> "登出".contentEquals(activity.getToolbarRightButton().getText()));
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.loginUserNameTextView)).getText().toString());
        assertEquals("alice@example.com", ((TextView) activity.findViewById(R.id.loginUserEmailTextView)).getText().toString());
        assertEquals("uid7", ROManager.Instance(activity).getUserId());

        click(activity.getToolbarRightButton());
        waitFor(() -> signInButton.getVisibility() == View.VISIBLE);
        // After sign-out, ROManager reports the empty string as the user id.
        assertEquals("", ROManager.Instance(activity).getUserId());
    }

    @Test
    public void cancelledSignInLeavesUserSignedOut() throws Exception {
        launch();
        click(R.id.mainSettingButton);
        click(activity.findViewById(R.id.loginGoogleSignInButton));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data makes the sign-in task fail, which MainActivity only
        // logs.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realContent) instanceof SettingFragment);
        assertEquals("未登入", activity.getToolbarRightButton().getText().toString());
        assertEquals("", ROManager.Instance(activity).getUserId());
    }
}
