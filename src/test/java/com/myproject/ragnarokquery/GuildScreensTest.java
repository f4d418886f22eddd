/*
 * Drives the guild screens through MainActivity with AppHarness's data: the level list and its
 * health figures, the map pager with its like and unlike buttons, and the share editor. The static
 * helpers guildList and openMap take any AppHarness, so MainActivityTest reuses them. choose and
 * find work the editor's selection dialogs. Database writes are checked by reading them back with
 * valueAt.
 */
package com.myproject.ragnarokquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.myproject.ragnarokquery.fragment.GuildFragment;
import com.myproject.ragnarokquery.fragment.GuildLevelShareFragment;
import com.myproject.ragnarokquery.fragment.GuildMapFragment;
import com.myproject.ragnarokquery.view.GuildLevelView;
import com.myproject.ragnarokquery.view.SelectPanelRecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class GuildScreensTest extends AppHarness {

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    RecyclerView openGuildList() throws Exception {
        launch();
        return guildList(this);
    }

    /** Opens the guild list in the running activity, once both levels are shown. */
    static RecyclerView guildList(AppHarness app) throws Exception {
        app.click(R.id.mainGuildButton);
        assertTrue(app.screen() instanceof GuildFragment);
        RecyclerView levels = (RecyclerView) app.activity.findViewById(R.id.guildInfoRecyclerView);
        // Two rows, one for each of level040 and level060. Waiting is needed because the rows
        // arrive from a database listener.
        waitFor(() -> levels.getChildCount() == 2);
        return levels;
    }

    @Test
    public void guildListShowsLevelsWithHealth() throws Exception {
        RecyclerView levels = openGuildList();
        assertEquals("20180115", text(activity.getToolbarLeftButton()));
        View first = levels.getChildAt(0);
        View second = levels.getChildAt(1);
        assertEquals("T1", text(first.findViewById(R.id.guildInfoTitleTextView)));
        assertEquals("u1", text(first.findViewById(R.id.guildInfoAuthorTextView)));
        assertEquals("level040", text(first.findViewById(R.id.guildInfoLevelTextView)));
        // Health comes from keyA's guildHealth entry: 3 likes and 1 unlike give 3/(3+1) = 75%,
        // shown in the text and as the bar's progress.
        waitFor(() -> "Health=75%,3/1".equals(text(first.findViewById(R.id.guildInfoHealthTextView))));
        assertEquals(75, ((SeekBar) first.findViewById(R.id.guildInfoHealthSeekBar)).getProgress());
        // keyA stores two maps, so its strip has two items.
        assertEquals(2, ((RecyclerView) first.findViewById(R.id.guildInfoMapRecyclerView)).getAdapter().getItemCount());
        // keyB has no author field, so the row shows the text null.
        assertEquals("null", text(second.findViewById(R.id.guildInfoAuthorTextView)));
        assertEquals(View.VISIBLE, second.findViewById(R.id.guildInfoLevelLinearLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guildInfoAdView).getVisibility());

        // A row moved on to another level no longer takes the first level's health.
        RecyclerView.Adapter adapter = levels.getAdapter();
        // A holder built outside the list's layout is bound to level040 and then to level060, as a
        // recycled row would be.
        RecyclerView.ViewHolder row = adapter.createViewHolder(levels, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // This change to level040's likes must not reach the row now bound to level060, whose
        // entry has 0 likes and 0 unlikes.
        FirebaseDatabase.getInstance().getReference().child("guildHealth/20180115/level040/keyA/like").setValue(9L);
        idle();
        assertEquals("Health=0%,0/0", text(row.itemView.findViewById(R.id.guildInfoHealthTextView)));
    }

    /** Opens the guild list in the running activity and then the first level's maps. */
    static void openMap(AppHarness app) throws Exception {
        RecyclerView strip = (RecyclerView) guildList(app).getChildAt(0).findViewById(R.id.guildInfoMapRecyclerView);
        // Waits until both map thumbnails are laid out, then opens the first.
        waitFor(() -> strip.getChildCount() == 2);
        click(strip.getChildAt(0));
        assertTrue(app.screen() instanceof GuildMapFragment);
    }

    @Test
    public void guildMapTakesOneLikePerStart() throws Exception {
        launch();
        openMap(this);
        // The index text is one-based, so page 0 shows 1. The two indicator dots match keyA's two
        // maps.
        waitFor(() -> "1".equals(text(activity.findViewById(R.id.mapIndexTextView))));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.mapPageIndicatorView)).getChildCount());
        ViewGroup firstMap = (ViewGroup) activity.findViewById(R.id.guildMapImageView);
        assertEquals(3, firstMap.getChildCount()); // the map, its exit and its monster
        ((ViewPager) activity.findViewById(R.id.mapViewPager)).setCurrentItem(1, false);
        waitFor(() -> "2".equals(text(activity.findViewById(R.id.mapIndexTextView))));

        View scorePanel = activity.findViewById(R.id.mapScoreLinearLayout);
        // The first press hides the score panel and the second shows it again. Each wait covers
        // the change arriving after the looper runs.
        click(activity.getToolbarRightButton());
        waitFor(() -> scorePanel.getVisibility() == View.GONE);
        click(activity.getToolbarRightButton());
        waitFor(() -> scorePanel.getVisibility() == View.VISIBLE);
        // One like and then one unlike on keyA: likes go from 3 to 4 but unlikes stay at 1, so
        // only the first vote of this opening counts.
        click(activity.findViewById(R.id.mapValidateButton));
        click(activity.findViewById(R.id.mapInvalidateButton));
        assertEquals(4L, valueAt("guildHealth/20180115/level040/keyA/like"));
        assertEquals(1L, valueAt("guildHealth/20180115/level040/keyA/unlike"));
        // After the vote the panel is hidden and the right button carries the label checked below.
        waitFor(() -> scorePanel.getVisibility() == View.GONE);
        assertEquals("評分", text(activity.getToolbarRightButton()));
    }

    /**
     * Depth-first search for the first view of the given type, the view itself included; returns
     * null when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a choice panel with the editor button, picks the item at position and closes it. */
    void choose(int button, int position) throws Exception {
        click(activity.findViewById(button));
        // The panel lives in the latest dialog shown and is found by type within its window.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SelectPanelRecyclerView panel = find(dialog.getWindow().getDecorView(), SelectPanelRecyclerView.class);
        // The item may be off screen. Scrolling and waiting give it a view holder before its
        // button is clicked.
        panel.scrollToPosition(position);
        waitFor(() -> panel.findViewHolderForAdapterPosition(position) != null);
        click(panel.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selectItemButton));
        click(activity.findViewById(button));
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    GuildLevelView openShareEditor() throws Exception {
        openGuildList();
        click(activity.getToolbarRightButton());
        assertTrue(screen() instanceof GuildLevelShareFragment);
        return (GuildLevelView) activity.findViewById(R.id.shareGuildLevelView);
    }

    @Test
    public void sharedLevelIsSentAndListed() throws Exception {
        signIn("u9");
        // Signed in as u9, so the shared level's author is u9.
        GuildLevelView level = openShareEditor();
        ((EditText) activity.findViewById(R.id.shareTitleEditText)).setText("新關卡");
        // Adding behind gives two maps with the new one selected, so the picks below change map
        // index 1.
        click(activity.findViewById(R.id.shareAddBehindButton));
        waitFor(() -> level.getMapSize() == 2 && level.getCurrentPosition() == 1);
        choose(R.id.shareChangeMapTypeButton, 5);  // guildmap5
        choose(R.id.shareAddMonsterButton, 2);     // 中
        choose(R.id.shareAddExitButton, 4);        // 右下
        choose(R.id.shareChangeLevelButton, 1);    // level060

        // Completing asks for confirmation. Its positive button sends the level and returns to the
        // guild list, which then has three levels.
        click(activity.findViewById(R.id.shareCompleteButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen() instanceof GuildFragment);
        RecyclerView levels = (RecyclerView) activity.findViewById(R.id.guildInfoRecyclerView);
        waitFor(() -> levels.getAdapter().getItemCount() == 3);

        // level060 now holds keyB and the new entry under a generated key, and the loop checks the
        // entry that isn't keyB.
        Map<?, ?> level060 = (Map<?, ?>) valueAt("guild/20180115/level060");
        assertEquals(2, level060.size());
        for (Object key : level060.keySet()) {
            if (!"keyB".equals(key)) {
                Map<?, ?> sent = (Map<?, ?>) level060.get(key);
                assertEquals("新關卡", sent.get("title"));
                assertEquals("u9", sent.get("author"));
                assertEquals("{0={guildmap0=guildmap0}, 1={guildmap5=guildmap5}}", sent.get("map").toString());
                assertEquals("{1={中=4}}", sent.get("monster").toString());
                // The first map keeps the map and exit the editor starts with. The picks are
                // stored under index 1, each monster and exit as its name mapped to a number.
                assertEquals("{0={上=1}, 1={右下=8}}", sent.get("exit").toString());
                // A newly shared level's health entry starts at 0 likes.
                assertEquals(0L, valueAt("guildHealth/20180115/level060/" + key + "/like"));
            }
        }
    }

    @Test
    public void shareEditorRefusesSignedOutEmptyTitleAndLastMapRemoval() throws Exception {
        // Not signed in yet, so completing is refused with the sign-in message even though the
        // title is also empty.
        GuildLevelView level = openShareEditor();
        click(activity.findViewById(R.id.shareCompleteButton));
        assertEquals("請登入以後再分享資訊", dialogMessage());

        signIn("u9");
        click(activity.findViewById(R.id.shareCompleteButton));
        assertEquals("請輸最能吸引人的標題!再送出吧!", dialogMessage());

        // With a single map, removal is refused and the map count stays 1.
        click(activity.findViewById(R.id.shareRemoveButton));
        assertEquals("已經是最後一張圖了!我們放過它好嗎?", dialogMessage());
        assertEquals(1, level.getMapSize());
    }
}
