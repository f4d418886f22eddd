/*
 * Ranks the channels on which each tower stage was seen, so a route through the stages can be
 * picked. The constructor turns each monster of status 1 into a weighted condition, and add()
 * files each observed channel under its stage. sort() then scores channels by wanted monsters and
 * by how many following stages stay on the same channel. It orders each stage twice and records
 * switch counts and monster totals in the conditions. A change to any condition's priority is
 * reported through the one OnConditionChanged listener held by the outer class.
 */
package com.myproject.ragnarokquery.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TowerSortCollection {
    public static final String TAG = "TowerSortCollection";
    public static final int SELECT_NO = 2, SELECT_NORMAL = 0, SELECT_YES = 1;

    private static final String CONDITION_CHANNEL = "頻道";

    /**
     * Shared by every SortCondition of this collection; null means priority changes go unreported.
     */
    private OnConditionChanged mOnConditionChanged = null;

    /**
     * One sortable criterion, either a wanted monster or the channel-switch criterion; priority
     * weights it in scores, currentResult and bestResult are filled by sort(), and tmp1/tmp2 are
     * per-stage scratch counters used only inside sort().
     */
    public class SortCondition {
        public final String name;
        public final String currentInfo;
        public final String bestInfo;

        public String title = "";
        public int tmp1;
        public int tmp2;
        public List<String> stages;
        public int currentResult = 0;
        public int bestResult = 0;
        public int priority = 1;

        public SortCondition(String n, String c, String b) {
            name = n;
            currentInfo = c;
            bestInfo = b;
        }

        /**
         * The listener fires only when the value really changes, so setting the same priority
         * twice notifies once.
         */
        public void setPriority(int p) {
            if (priority != p) {
                priority = p;
                if (mOnConditionChanged != null) {
                    mOnConditionChanged.OnPriorityChanged();
                }
            }
        }
    }

    /**
     * Its priority multiplies the run length in scoreChannel(), and sort() stores channel switch
     * counts in its results.
     */
    public final SortCondition channelCondition = new SortCondition(CONDITION_CHANNEL, "切換次數", "最少切換");
    public List<SortCondition> mConditions = new ArrayList<>();

    /**
     * One channel where a stage was seen: score is the summed priority of wanted monsters there,
     * channelScore the weighted length of the run of same-channel entries it belongs to.
     */
    public class SortChannel {
        public TowerStage towerStage;
        public String channel;
        public int score;
        public int channelScore;
        public int changeIndex = 0;

        SortChannel(TowerStage stage) {
            towerStage = stage;
        }
    }

    public class SortStage {
        public int stage = 0;
        public List<SortChannel> towerStages = new ArrayList<>();
    }

    /**
     * add() keeps this in ascending stage order with one SortStage per stage number;
     * scoreChannel() walks neighbouring list entries in that order.
     */
    public List<SortStage> stageList = new ArrayList<>();

    /**
     * Only monsters with status 1 become conditions, each copying its collection's stage list and
     * title; a monster in several collections yields several conditions with the same name.
     */
    TowerSortCollection(List<TowerCollection> collects) {
        for (TowerCollection coll : collects) {
            for (TowerCollection.Monster m : coll.monsterlist) {
                if (m.status == 1) {
                    SortCondition sc = new SortCondition(m.name, "目前數量", "最多數量");
                    sc.stages = coll.stages;
                    sc.title = coll.title;
                    mConditions.add(sc);
                }
            }
        }
    }

    /**
     * The scan stops at the first stage that is equal (append to it) or larger (insert a new stage
     * before it), else a new stage goes at the end; e.g. with stages 3 and 5 present, adding 4
     * inserts at index 1 and adding 5 again joins the existing group.
     */
    public void add(String channel, TowerStage stage) {
        SortChannel sc = new SortChannel(stage);
        sc.channel = channel;

        boolean matched = false;
        for (int i = 0; i < stageList.size(); i++) {
            SortStage s_stage = stageList.get(i);
            if (s_stage.stage > stage.stage) {
                SortStage new_stage = new SortStage();
                new_stage.stage = stage.stage;
                new_stage.towerStages.add(sc);
                stageList.add(i, new_stage);
                return;
            } else if (s_stage.stage == stage.stage) {
                s_stage.towerStages.add(sc);
                return;
            }
        }

        //add to last
        if (!matched) {
            SortStage new_stage = new SortStage();
            new_stage.stage = stage.stage;
            new_stage.towerStages.add(sc);
            stageList.add(new_stage);
        }
    }

    /**
     * @param stageIndex  current stageIndex,和 index + 1 通道score
     * @param channelName
     */
    public int scoreChannel(int stageIndex, String channelName, int score) {
        // Follows channelName forward one stage per call: the first still unscored entry with that
        // name gets the result of the next call with score+1, and the chain ends at the first
        // stage without it, returning priority times score. Every entry in a chain gets the same
        // value; e.g. channel A in three neighbouring stages with priority 1 gives 3 to all three.
        if (stageIndex < stageList.size()) {
            SortStage s_stage = stageList.get(stageIndex);
            for (SortChannel s_channel : s_stage.towerStages) {
                //尚未分數 與 遞迴的channel有關
                if (s_channel.channelScore == 0 && 0 == s_channel.channel.compareTo(channelName)) {
                    s_channel.channelScore = scoreChannel(stageIndex + 1, channelName, score + 1);
                    return s_channel.channelScore;
                }
            }
        }
        return channelCondition.priority*score;
    }

    public void sort() {
        //reset
        for (SortCondition con : mConditions) {
            con.bestResult = 0;
            con.currentResult = 0;
        }

        for (SortStage s_stage : stageList) {
            // Only conditions whose stage list names this stage take part in this stage's counts.
            List<SortCondition> conditions = new ArrayList<>();
            for (SortCondition con : mConditions) {
                for (String ss : con.stages) {
                    // Each entry of con.stages must be a decimal integer string, otherwise
                    // NumberFormatException aborts the sort.
                    if (s_stage.stage == Integer.parseInt(ss)) {
                        conditions.add(con);
                        break;
                    }
                }
            }

            // tmp1 ends as the largest count of this monster found in any one channel of the
            // stage.
            for (SortCondition con : conditions) {
                con.tmp1 = 0;
            }

            for (SortChannel s_channel : s_stage.towerStages) {
                //score round
                s_channel.channelScore = 0;
                s_channel.score = 0;
                for (SortCondition con : conditions) {
                    con.tmp2 = 0;
                }
                // A monster adds the priority of the first condition with its name; e.g. monsters
                // X, Y, X with X priority 2 and Y priority 1 give score 5 and X a tmp2 of 2.
                for (String name : s_channel.towerStage.monsters) {
                    for (SortCondition con : conditions) {
                        if (con.name.compareTo(name) == 0) {
                            s_channel.score += con.priority;
                            con.tmp2++;
                            break;
                        }
                    }
                }
                for (SortCondition con : conditions) {
                    if (con.tmp2 > con.tmp1) {
                        con.tmp1 = con.tmp2;
                    }
                }
            }

            // Summed over stages, bestResult is how many of this monster can be met by taking the
            // best channel at each stage.
            for (SortCondition con : conditions) {
                con.bestResult += con.tmp1;
            }
        }

        //計算通道 分數
        for (int i = 0; i < stageList.size(); i++) {
            SortStage s_stage = stageList.get(i);
            for (int j = 0; j < s_stage.towerStages.size(); j++) {
                SortChannel s_channel = s_stage.towerStages.get(j);
                // Entries already reached through an earlier chain keep their value; the rest
                // start a chain with score 1 at the next stage.
                if (s_channel.channelScore == 0) {
                    s_channel.channelScore = scoreChannel(i + 1, s_channel.channel, 1);
                }
            }
        }

        //best sort
        for (SortStage s_stage : stageList) {
            // Collections.sort is stable, so entries with equal run scores keep insertion order
            // and the top entry is the channel that stays longest.
            Collections.sort(s_stage.towerStages, new Comparator<SortChannel>() {
                @Override
                public int compare(SortChannel lhs, SortChannel rhs) {
                    return rhs.channelScore- lhs.channelScore;
                }
            });
        }
        String currentChannel = "";
        channelCondition.bestResult = 0;
        // Counts how often the top entry's channel differs from the previous one, starting from an
        // empty name; changeIndex here is the 0-based count before the switch.
        for (SortStage s_stage : stageList) {
            if (s_stage.towerStages.size() > 0) {
                SortChannel s_channel = s_stage.towerStages.get(0);//the biggest score
                if (s_channel.channel.compareTo(currentChannel) != 0) {
                    s_channel.changeIndex = channelCondition.bestResult;
                    channelCondition.bestResult++;
                    currentChannel = s_channel.channel;
                }
            }
        }

        //current sort
        for (SortStage s_stage : stageList) {
            // Run score plus monster score decides this order, so a shorter run can win with more
            // wanted monsters; this overwrites the previous order.
            Collections.sort(s_stage.towerStages, new Comparator<SortChannel>() {
                @Override
                public int compare(SortChannel lhs, SortChannel rhs) {
                    return rhs.channelScore+rhs.score - (lhs.score + lhs.channelScore);
                }
            });
        }
        currentChannel = "";
        channelCondition.currentResult = 0;

        // channelCondition.currentResult becomes the switch count for this order and changeIndex
        // of each top entry the 1-based segment it falls in; each monster on a top entry adds one
        // to the first condition with its name, whatever that condition's stages.
        for (SortStage s_stage : stageList) {
            if (s_stage.towerStages.size() > 0) {
                SortChannel s_channel = s_stage.towerStages.get(0);
                if (s_channel.channel.compareTo(currentChannel) != 0) {
                    channelCondition.currentResult = channelCondition.currentResult + 1;
                    currentChannel = s_channel.channel;
                }
                s_channel.changeIndex = channelCondition.currentResult;
                for (String name : s_channel.towerStage.monsters) {
                    for (SortCondition con : mConditions) {
                        if (con.name.compareTo(name) == 0) {
                            con.currentResult++;
                            break;
                        }
                    }
                }
            }
        }

        log();
    }

    public void prioritysort() {

    }

    /**
     * Debug dump of every entry in its current order under TAG.
     */
    public void log() {
        for (SortStage s_stage : stageList) {
            for (SortChannel s_channel : s_stage.towerStages) {
                Log.d(TAG, "stage=" + s_stage.stage
                        + ",channel= " + s_channel.channel
                        + ",score=" + s_channel.score
                        + ",channelScore=" + s_channel.channelScore
                        + ",monsters=" + s_channel.towerStage.monsters);
            }
        }
    }

    /**
     * Called by SortCondition.setPriority() after a real change.
     */
    public interface OnConditionChanged {
        void OnPriorityChanged();
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnConditionChanged(OnConditionChanged listener) {
        mOnConditionChanged = listener;
    }
}
