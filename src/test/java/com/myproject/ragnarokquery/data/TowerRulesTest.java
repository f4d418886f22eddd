/*
 * Robolectric unit tests of the tower sorting rules, built from small fixtures: st makes a stage,
 * ch a channel and col a collection with monster statuses. They cover which stages
 * TowerHistory.getSortCollection keeps, how setDataBase merges FWS and Firebase channels, and how
 * TowerSortCollection scores and ranks channels. The sort tests call add for each channel and
 * stage, then sort, and read stageList ordered by stage number with each stage's best channel
 * first.
 */
package com.myproject.ragnarokquery.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TowerRulesTest {

    static TowerStage st(int n, String... monsters) {
        TowerStage s = new TowerStage(n);
        s.monsters.addAll(asList(monsters));
        return s;
    }

    static TowerChannel ch(String name, TowerStage... stages) {
        TowerChannel c = new TowerChannel();
        c.channel = name;
        c.stages.addAll(asList(stages));
        return c;
    }

    /** monsters: name, status, ... */
    static TowerCollection col(List<String> stages, Object... monsters) {
        TowerCollection c = new TowerCollection();
        c.stages.addAll(stages);
        for (int i = 0; i < monsters.length; i += 2) {
            TowerCollection.Monster m = new TowerCollection.Monster((String) monsters[i]);
            m.status = (Integer) monsters[i + 1];
            c.monsterlist.add(m);
        }
        return c;
    }

    static List<Integer> stageNumbers(TowerSortCollection s) {
        List<Integer> r = new ArrayList<>();
        for (TowerSortCollection.SortStage ss : s.stageList) r.add(ss.stage);
        return r;
    }

    static TowerSortCollection.SortChannel entry(TowerSortCollection s, int index, String channel) {
        for (TowerSortCollection.SortChannel c : s.stageList.get(index).towerStages) {
            if (c.channel.equals(channel)) return c;
        }
        throw new AssertionError("no " + channel + " at " + index);
    }

    static TowerSortCollection.SortCondition cond(TowerSortCollection s, String name) {
        for (TowerSortCollection.SortCondition c : s.mConditions) if (c.name.equals(name)) return c;
        throw new AssertionError(name);
    }

    static String top(TowerSortCollection s, int index) {
        return s.stageList.get(index).towerStages.get(0).channel;
    }

    /** Sorted "A1[P]" entries (channel, stage, monsters). */
    static List<String> dump(List<TowerChannel> channels) {
        List<String> r = new ArrayList<>();
        // Each entry joins the channel, the stage and the monster list; sorting removes any
        // dependence on source order.
        for (TowerChannel c : channels) for (TowerStage s : c.stages) r.add(c.channel + s.stage + s.monsters);
        Collections.sort(r);
        return r;
    }

    @Test
    public void stageIsKeptOnlyWhenBestStatusIsOne() {
        TowerHistory h = new TowerHistory();
        h.towerCollections.add(col(asList("1", "2", "3"), "P", 1, "Q", 2));
        h.fwsChannels.add(ch("A", st(1, "P"), st(2, "P", "Q"), st(3, "X")));
        // Stage 1 holds only P (status 1) and is kept. Stage 2 also holds Q (status 2) and is
        // dropped. Stage 3 holds no collected monster and is dropped.
        assertEquals(asList(1), stageNumbers(h.getSortCollection()));
    }

    @Test
    public void stageIsJudgedByFirstCollectionListingIt() {
        TowerHistory h = new TowerHistory();
        h.towerCollections.add(col(asList("9"), "P", 2));
        h.towerCollections.add(col(asList("5", "6"), "P", 1, "Q", 2));
        h.towerCollections.add(col(asList("5", "6"), "P", 2, "Q", 1));
        h.fwsChannels.add(ch("A", st(5, "P"), st(6, "Q")));
        // Stages 5 and 6 are judged by the second collection, where P is 1 and Q is 2, so only
        // stage 5 stays; the third collection is never consulted.
        assertEquals(asList(5), stageNumbers(h.getSortCollection()));
    }

    static TowerHistory twoSources() {
        TowerHistory h = new TowerHistory();
        h.fwsChannels.add(ch("A", st(1, "P"), st(2)));
        h.fwsChannels.add(ch("B", st(1, "Q")));
        h.channels.add(ch("A", st(1, "X"), st(2, "Y"), st(3, "Z")));
        h.channels.add(ch("C", st(1, "W")));
        return h;
    }

    @Test
    public void mergeKeepsFwsAndFillsGapsFromFirebase() {
        TowerHistory h = twoSources();
        h.setDataBase(TowerHistory.DATABASE_FIREBASE | TowerHistory.DATABASE_FWS);
        // FWS A1[P] wins over Firebase A1[X], FWS's empty A2 takes Firebase's Y, and the entries
        // that only Firebase has (A3 and C1) are added.
        assertEquals(asList("A1[P]", "A2[Y]", "A3[Z]", "B1[Q]", "C1[W]"), dump(h.chooseChannels));
        // The merge fills a copy, so the empty FWS stage stays empty.
        assertTrue("source changed", h.fwsChannels.get(0).stages.get(1).monsters.isEmpty());
    }

    @Test
    public void firebaseOnlyChoosesFirebaseList() {
        TowerHistory h = twoSources();
        h.setDataBase(TowerHistory.DATABASE_FIREBASE);
        // With Firebase alone, the same list object is used rather than a copy.
        assertSame(h.channels, h.chooseChannels);
    }

    @Test
    public void addKeepsOneAscendingEntryPerStage() {
        TowerSortCollection s = new TowerSortCollection(new ArrayList<>());
        s.add("A", st(3));
        s.add("A", st(1));
        s.add("A", st(2));
        s.add("B", st(3));
        // Stages come out ascending whatever the order of adds, and stage 3 holds two entries, one
        // for A and one for B.
        assertEquals(asList(1, 2, 3), stageNumbers(s));
        assertEquals(2, s.stageList.get(2).towerStages.size());
    }

    @Test
    public void channelScoreIsRunLengthTimesPriority() {
        TowerSortCollection s = new TowerSortCollection(new ArrayList<>());
        for (int i = 1; i <= 3; i++) s.add("A", st(i));
        s.add("B", st(1));
        s.add("B", st(3));
        s.sort();
        // A runs without a break over stages 1 to 3, so its score is 3 × 1 = 3. B's stages 1 and 3
        // are not adjacent, so each run is 1 long.
        assertEquals(3, entry(s, 0, "A").channelScore);
        assertEquals(3, entry(s, 2, "A").channelScore);
        assertEquals(1, entry(s, 0, "B").channelScore);
        s.channelCondition.priority = 2;
        s.sort();
        // With channel priority 2, A scores 3 × 2 = 6 and B scores 1 × 2 = 2.
        assertEquals(6, entry(s, 1, "A").channelScore);
        assertEquals(2, entry(s, 2, "B").channelScore);
    }

    /** P and Q are listed for stages 1 and 2 only, not 3. */
    static TowerSortCollection resultsFixture() {
        TowerSortCollection s = new TowerSortCollection(
                asList(col(asList("1", "2"), "P", 1, "Q", 1)));
        s.add("A", st(1, "P", "P", "Q"));
        s.add("B", st(1, "P", "Q"));
        s.add("A", st(2, "Q"));
        s.add("B", st(2, "Q", "Q"));
        s.add("C", st(3, "P"));
        s.sort();
        return s;
    }

    @Test
    public void bestResultSumsBestSingleChannelOfListedStages() {
        TowerSortCollection s = resultsFixture();
        // For P, the best single channel in stage 1 (A, with two P) gives 2, stage 2 has no P, and
        // stage 3 is not listed, so the total is 2. For Q, stage 1 gives 1 and stage 2 (B, with
        // two Q) gives 2, so the total is 3.
        assertEquals(2, cond(s, "P").bestResult);
        assertEquals(3, cond(s, "Q").bestResult);
    }

    @Test
    public void currentResultsFollowTopEntries() {
        TowerSortCollection s = resultsFixture();
        assertEquals(asList("A", "B", "C"), asList(top(s, 0), top(s, 1), top(s, 2)));
        // The current results count the top entries, including unlisted stage 3: P gets 2 from A
        // plus 1 from C, and Q gets 1 from A plus 2 from B.
        assertEquals(3, cond(s, "P").currentResult);
        assertEquals(3, cond(s, "Q").currentResult);
        assertEquals(2, s.channelCondition.bestResult);
        assertEquals(3, s.channelCondition.currentResult);
    }

    @Test
    public void higherMonsterPriorityMovesChannelToTop() {
        TowerSortCollection s = new TowerSortCollection(
                asList(col(asList("1"), "P", 1, "Q", 1)));
        s.add("A", st(1, "P", "P"));
        s.add("B", st(1, "Q"));
        s.sort();
        // At equal priorities, A's two P outrank B's single Q.
        assertEquals("A", top(s, 0));
        // At priority 3, B's single Q scores 3, which beats the 2 that A's pair of P is worth.
        cond(s, "Q").setPriority(3);
        s.sort();
        assertEquals("B", top(s, 0));
    }
}
