/*
 * A named channel that collects its tower stages in insertion order; TowerHistory fills and merges
 * these.
 */
package com.myproject.ragnarokquery.data;

import java.util.ArrayList;
import java.util.List;

public class TowerChannel {
    public String channel="";
    public final List<TowerStage> stages = new ArrayList<>();
    public void addStage(TowerStage s) {
        stages.add(s);
    }
}
