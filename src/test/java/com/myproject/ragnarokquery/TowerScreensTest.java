/*
 * Robolectric UI tests of the tower screens: the mini collection grid, the stage search results,
 * the per-stage channel list, the database info screen and the history screen. Most tests follow
 * one path. They launch, wait for the downloaded channels, mark monsters by clicking grid icons,
 * then press the toolbar's right button to search, which opens TowerStageFragment. Each screen is
 * identified through screen(), and the tests count live threads by name to check that a screen's
 * worker thread ends when the screen is left. The same toolbar buttons change meaning from screen
 * to screen, so every click depends on which screen is showing.
 */
package com.myproject.ragnarokquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.myproject.ragnarokquery.data.TowerCollection;
import com.myproject.ragnarokquery.fragment.DatabaseInfoFragment;
import com.myproject.ragnarokquery.fragment.HistoryFragment;
import com.myproject.ragnarokquery.fragment.TowerChannelsFragment;
import com.myproject.ragnarokquery.fragment.TowerStageFragment;
import com.myproject.ragnarokquery.view.TowerCollectionView;

import org.junit.Test;

public class TowerScreensTest extends AppHarness {

    static String text(View row, int id) {
        // Assumes the id names a TextView inside the row; any other view type makes the cast
        // throw.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The icon grid of the mini collection, once its icons are laid out. */
    RecyclerView miniGrid() throws Exception {
        TowerCollectionView collections = (TowerCollectionView) activity.findViewById(R.id.conditionTowerCollectionView);
        // The icon grid is the fourth child of the collection view; the test waits for its three
        // icons to be laid out.
        RecyclerView grid = (RecyclerView) collections.getChildAt(3);
        waitFor(() -> grid.getChildCount() == 3);
        return grid;
    }

    @Test
    public void tappingAnIconCyclesItsStatus() throws Exception {
        launch();
        // The grid's first icon belongs to the first monster of the second collection, 波利.
        View icon = miniGrid().getChildAt(0);
        ImageView iconImage = (ImageView) icon.findViewById(R.id.monsterIconImageView);
        ImageView mark = (ImageView) icon.findViewById(R.id.monsterSelectImageView);
        TowerCollection.Monster monster = ROManager.Instance(activity).getTowerHistory().towerCollections.get(1).monsterlist.get(0);
        assertEquals("波利", text(icon, R.id.monsterNameTextView));
        // Waits until the icon image is bound, so the mark's state is checked on a row that is
        // fully set up.
        waitFor(() -> iconImage.getDrawable() != null);
        assertEquals(View.GONE, mark.getVisibility());

        click(icon);
        // Each tap advances the status from 0 to 1 to 2 and back to 0; the mark shows for 1 and 2
        // and hides for 0.
        assertEquals(1, monster.status);
        assertEquals(View.VISIBLE, mark.getVisibility());
        click(icon);
        assertEquals(2, monster.status);
        assertEquals(View.VISIBLE, mark.getVisibility());
        click(icon);
        assertEquals(0, monster.status);
        assertEquals(View.GONE, mark.getVisibility());
    }

    /** Wants 波利 and 蜂后, then searches: stages 1, 2 and 3 of the tower data qualify. */
    RecyclerView search() throws Exception {
        launch();
        // Without the downloaded channels the search would have no stages to list.
        waitFor(() -> ROManager.Instance(activity).getTowerHistory().fwsChannels.size() == 2);
        RecyclerView grid = miniGrid();
        // Each single tap sets that icon's status to 1, which marks the monster as wanted.
        click(grid.getChildAt(0));
        click(grid.getChildAt(1));
        // On the collection screen the right toolbar button runs the search.
        click(activity.getToolbarRightButton());
        assertTrue(screen() instanceof TowerStageFragment);
        RecyclerView stages = (RecyclerView) activity.findViewById(R.id.stageRecyclerView);
        waitFor(() -> stages.getChildCount() == 3);
        return stages;
    }

    @Test
    public void searchListsStagesAndPriorityReSortsThem() throws Exception {
        RecyclerView stages = search();
        assertEquals("1", text(stages.getChildAt(0), R.id.stage2TextView));
        // B keeps its channel for stages 1 to 3, so it leads stage 1 while priorities are equal.
        assertEquals("B", text(stages.getChildAt(0), R.id.channel2TextView));

        View panel = activity.findViewById(R.id.stageConditionRelativeLayout);
        // On the stage screen the same button toggles the condition panel: the first press hides
        // it and the second shows it again.
        click(activity.getToolbarRightButton());
        assertEquals(View.GONE, panel.getVisibility());
        click(activity.getToolbarRightButton());
        assertEquals(View.VISIBLE, panel.getVisibility());

        RecyclerView conditions = (RecyclerView) activity.findViewById(R.id.stageConditionRecyclerView);
        // At least two rows are needed, because the test uses the second one, 波利's.
        waitFor(() -> conditions.getChildCount() >= 2);
        View poringRow = conditions.getChildAt(1);
        assertEquals("波利", text(poringRow, R.id.conditionNameTextView));
        ((SeekBar) poringRow.findViewById(R.id.conditionPriotitySeekBar)).setProgress(9);
        waitFor(() -> "A".equals(text(stages.getChildAt(0), R.id.channel2TextView)));
    }

    @Test
    public void moreInfoListsEveryChannelOfTheStage() throws Exception {
        RecyclerView stages = search();
        click(stages.getChildAt(0).findViewById(R.id.stageMoreInfoButton));
        assertTrue(screen() instanceof TowerChannelsFragment);
        // Counts threads with this name, so that going back can be shown to end exactly one of
        // them.
        long channelThreads = liveThreads("TowerChannelsFragment");
        RecyclerView channels = (RecyclerView) activity.findViewById(R.id.allStageRecyclerView);
        waitFor(() -> channels.getChildCount() == 2);
        // Both channels of stage 1 are listed, B first and then A, and A's row shows stage 1.
        assertEquals("B", text(channels.getChildAt(0), R.id.channel2TextView));
        assertEquals("A", text(channels.getChildAt(1), R.id.channel2TextView));
        assertEquals("1", text(channels.getChildAt(1), R.id.stage2TextView));

        // The first ImageButton in the toolbar is taken as its back button.
        click(GuildScreensTest.find(activity.getToolbar(), ImageButton.class));
        assertTrue(screen() instanceof TowerStageFragment);
        // Going back must end the channel screen's thread.
        assertEquals(channelThreads - 1, liveThreads("TowerChannelsFragment"));

        // Leaving for another screen ends the stage list; a sort still asked of it then runs without
        // its activity, and both screens load their ads again when shown again.
        RecyclerView conditions = (RecyclerView) activity.findViewById(R.id.stageConditionRecyclerView);
        waitFor(() -> conditions.getChildCount() >= 2);
        SeekBar priority = (SeekBar) conditions.getChildAt(1).findViewById(R.id.conditionPriotitySeekBar);
        long stageThreads = liveThreads("TowerStageFragment");
        click(R.id.mainHistoryButton);
        priority.setProgress(9);
        // The sleep gives the late sort time to run, and idle then flushes any posts it made to
        // the main looper.
        Thread.sleep(300);
        idle();
        // The count must match the one taken before leaving, so the late sort leaves the number of
        // stage threads unchanged.
        assertEquals(stageThreads, liveThreads("TowerStageFragment"));
        click(R.id.mainCollectionButton);
        // Coming back to the collection screen and searching again rebuilds the stage screen from
        // scratch.
        click(activity.getToolbarRightButton());
        // One child in the ad container means the banner was loaded again for the new screen.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.stageAdView)).getChildCount() == 1);
        RecyclerView stagesAgain = (RecyclerView) activity.findViewById(R.id.stageRecyclerView);
        waitFor(() -> stagesAgain.getChildCount() == 3);
        click(stagesAgain.getChildAt(0).findViewById(R.id.stageMoreInfoButton));
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.allStageAdView)).getChildCount() == 1);
    }

    static long liveThreads(String name) {
        // Counts live threads across the whole JVM whose names match exactly.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
    }

    @Test
    public void databaseInfoShowsBothSourcesAndRefreshes() throws Exception {
        launch();
        waitFor(() -> ROManager.Instance(activity).getTowerHistory().fwsChannels.size() == 2);
        click(activity.getToolbarLeftButton());
        assertTrue(screen() instanceof DatabaseInfoFragment);
        // The Firebase source shows count 4 and the FWS source count 6, and by default only the
        // FWS mark is visible.
        assertEquals("日期：20180301", text(activity.getWindow().getDecorView(), R.id.databaseFbDateTextView));
        assertEquals("數量：4", text(activity.getWindow().getDecorView(), R.id.databaseFbNumberTextView));
        assertEquals("日期：2018-03-01", text(activity.getWindow().getDecorView(), R.id.databaseFswDateTextView));
        assertEquals("數量：6", text(activity.getWindow().getDecorView(), R.id.databaseFswNumberTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.databaseFwsSelectImageView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.databaseFbSelectImageView).getVisibility());

        // Serves a new lastUpdateTs with one stage in channel C, so a refresh should replace the
        // count of 6 with 1.
        serveTower("{'statusCode':1,'lastUpdateTs':'200','startDate':'2018-04-01','towerInfo':{'C':{'5':[{'NameZh':'虎王'}]}}}");
        // On this screen the right toolbar button is the refresh button.
        assertEquals("刷新資料", activity.getToolbarRightButton().getText().toString());
        click(activity.getToolbarRightButton());
        // Polls the date text, because the refresh completes after the click returns.
        waitFor(() -> "日期：2018-04-01".equals(text(activity.getWindow().getDecorView(), R.id.databaseFswDateTextView)));
        assertEquals("數量：1", text(activity.getWindow().getDecorView(), R.id.databaseFswNumberTextView));
    }

    @Test
    public void historyScreenListsFirebaseChannels() throws Exception {
        launch();
        // Opening the database screen first lets the test check that its left button is hidden
        // once the history screen is shown.
        click(activity.getToolbarLeftButton());
        assertTrue(screen() instanceof DatabaseInfoFragment);
        click(R.id.mainHistoryButton);
        assertTrue(screen() instanceof HistoryFragment);
        assertEquals("歷史", activity.getToolbarTitleTextView().getText().toString());
        // The collection screen's 資料庫 button, whose handler needs that screen, is not left behind.
        assertEquals(View.GONE, activity.getToolbarLeftButton().getVisibility());
        RecyclerView channels = (RecyclerView) activity.findViewById(R.id.historyRecyclerView);
        // Lists the two Firebase channels A and B; A's nested list holds two stages.
        waitFor(() -> channels.getChildCount() == 2);
        View channelA = channels.getChildAt(0);
        assertEquals("A", text(channelA, R.id.channelTextView));
        assertEquals("B", text(channels.getChildAt(1), R.id.channelTextView));
        RecyclerView stagesA = (RecyclerView) channelA.findViewById(R.id.channelRecyclerView);
        waitFor(() -> stagesA.getChildCount() == 2);
        View stage2 = stagesA.getChildAt(1);
        assertEquals("2", text(stage2, R.id.stageTextView));
        LinearLayout monsters = (LinearLayout) stage2.findViewById(R.id.monsterListLinearLayout);
        // Stage 2 of channel A lists two monsters, and the first is 虎王.
        assertEquals(2, monsters.getChildCount());
        assertEquals("虎王", text(monsters.getChildAt(0), R.id.monsterNameTextView));

        View panel = activity.findViewById(R.id.conditionScrollView);
        assertEquals(View.GONE, panel.getVisibility());
        // The condition panel stays hidden until the right button is pressed.
        click(activity.getToolbarRightButton());
        assertEquals(View.VISIBLE, panel.getVisibility());
        TowerCollectionView collections = (TowerCollectionView) activity.findViewById(R.id.historyTowerCollectionView);
        assertNotNull(collections);
        // The history screen has its own collection view, with the same four children as the mini
        // collection.
        assertEquals(4, collections.getChildCount());
    }
}
