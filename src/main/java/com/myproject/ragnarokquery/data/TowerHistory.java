/*
 * Holds tower stage data from two sources, channels and fwsChannels, plus the collections to check
 * them against. setDataBase picks the source by bit flag, and merges both into a new list when
 * both bits are set. getSortCollection then walks the chosen channels and gathers the stages that
 * match a collection. Merging runs through merge and mergeTower, with putChannel and putStage
 * finding or creating entries by channel name and stage number.
 */
package com.myproject.ragnarokquery.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TowerHistory {
    /**
     * Bit flags, combinable with OR; 0x03 selects both sources.
     */
    public static final int DATABASE_FIREBASE = 0x01;
    public static final int DATABASE_FWS = 0x02;
    private static final String TAG = "TowerHistory";
    public final List<TowerChannel> channels = new ArrayList<>();
    public int fbDataCount = 0;
    public String fbDataDate = "20180101";
    public final List<TowerChannel> fwsChannels = new ArrayList<>();
    /**
     * Refers to fwsChannels itself, matching the default chooseDataBase, so entries added to it
     * later are seen.
     */
    public List<TowerChannel> chooseChannels = fwsChannels;
    public final List<TowerCollection> towerCollections = new ArrayList<>();
    public int fwsDataCount = 0;
    public String fwsLastUpdateTime = "";
    public String fwsStartDate = "20180101";
    public int chooseDataBase = DATABASE_FWS;
    /**
     * With neither bit set, chooseChannels stays null, so set at least one before calling
     * getSortCollection. The merged list is a snapshot, so later changes to either source need
     * another call.
     */
    public void setDataBase(int db) {
        chooseDataBase = db;
        chooseChannels = null;
        if ((chooseDataBase & DATABASE_FIREBASE) > 0) {
            chooseChannels = channels;
        }
        if ((chooseDataBase & DATABASE_FWS) > 0) {
            if (null == chooseChannels) {
                chooseChannels = fwsChannels;
            } else {
                chooseChannels = merge(fwsChannels, channels);
            }
        }
    }
    /**
     * Order matters: channel1's monster lists are taken as they are, and channel2 only fills
     * stages that are still empty. For stages both have, channel2 is only compared and logged.
     */
    public List<TowerChannel> merge(final List<TowerChannel> channel1,final List<TowerChannel> channel2) {
        List<TowerChannel> result = new ArrayList<>();
        mergeTower(result, channel1);
        mergeTower(result, channel2);
        return result;
    }
    void mergeTower(List<TowerChannel> result, final List<TowerChannel> fbChannel) {
        for (TowerChannel channel : fbChannel) {
            TowerChannel resultChannel = putChannel(result, channel);
            for (TowerStage fbStage : channel.stages) {
                TowerStage resultStage = putStage(resultChannel, fbStage);
                // Counts existing names that pair with a distinct incoming name; mask marks used
                // incoming indexes so a repeated name can't match twice. For example, existing [a,
                // b] against incoming [b, a, c] gives matched 2, which passes the first check but
                // logs a size fail since 2 != 3. Mismatches are only logged, and the stored list
                // is never changed here.
                if (resultStage.monsters.size() > 0) {
                    int matched = 0;
                    int mask = 0;
                    for (int s=0;s<resultStage.monsters.size();s++) {
                        String r_name = resultStage.monsters.get(s);
                        for (int f=0;f<fbStage.monsters.size();f++) {
                            String f_name = fbStage.monsters.get(f);
                            int bit_mask = 1<<f;
                            if ((mask & bit_mask) == 0 && r_name.compareTo(f_name) == 0) {
                                mask |= bit_mask;
                                matched++;
                                break;
                            }
                        }
                    }
                    if (resultStage.monsters.size() != matched) {
                        Log.d(TAG, "match fail ,channel1=" + resultChannel.channel + resultStage);
                        Log.d(TAG, "match fail ,channel2=" + channel.channel + fbStage);
                    } else {
                        if (resultStage.monsters.size() != fbStage.monsters.size()) {
                            Log.d(TAG, "size fail ,channel1=" + resultChannel.channel + resultStage);
                            Log.d(TAG, "size fail ,channel2=" + channel.channel + fbStage);
                        }
                    }
                } else {
                    // A new or empty stage takes a copy of the incoming names.
                    for (String n : fbStage.monsters) {
                        resultStage.monsters.add(n);
                    }
                }
            }
        }
    }
    /**
     * Finds the channel by name, or appends a new one with that name and no stages.
     */
    TowerChannel putChannel(List<TowerChannel> result,TowerChannel channel) {
        for (TowerChannel t : result) {
            if (t.channel.compareTo(channel.channel) == 0) {
                return t;
            }
        }
        TowerChannel t = new TowerChannel();
        t.channel = channel.channel;
        result.add(t);
        return t;
    }
    /**
     * Matches by stage number; the caller adds any monsters to the returned stage.
     */
    TowerStage putStage(TowerChannel resultChannel,TowerStage stage) {
        for (TowerStage s : resultChannel.stages) {
            if (s.stage == stage.stage) {
                return s;
            }
        }
        TowerStage s = new TowerStage(stage.stage);
        resultChannel.stages.add(s);
        return s;
    }
    /**
     * For each stage, only the first collection listing its number is used. The stage is added
     * when the highest status among that collection's monsters that also appear in the stage is
     * exactly 1. For example, stage [x, y] with x at status 1 and y at 2 gives 2 and is skipped. A
     * non-numeric entry in col.stages throws NumberFormatException.
     */
    public TowerSortCollection getSortCollection() {
        Log.d(TAG, "getSortCollection+");
        TowerSortCollection result = new TowerSortCollection(towerCollections);
        for (TowerChannel channel : chooseChannels) {
            for (TowerStage stage: channel.stages) {
                for (TowerCollection col : towerCollections) {
                    boolean match_col = false;
                    for (String st : col.stages) {
                        if (stage.stage == Integer.parseInt(st)) {
                            match_col = true;
                            int best_status = 0;
                            for (String monster_name: stage.monsters) {
                                for (TowerCollection.Monster monster:col.monsterlist) {
                                    if (monster.name.compareTo(monster_name) == 0 && best_status < monster.status) {
                                        best_status = monster.status;
                                    }
                                }
                            }
                            if (best_status == 1) {
                                result.add(channel.channel, stage);
                            }
                            break;
                        }
                    }
                    if (match_col) {
                        break;
                    }
                }
            }
        }
        Log.d(TAG, "getSortCollection sort+");
        result.sort();
        Log.d(TAG, "getSortCollection sort-");
        Log.d(TAG, "getSortCollection-");
        return result;
    }
}
