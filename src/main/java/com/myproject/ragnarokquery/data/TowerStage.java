/*
 * Holds one observed tower stage: its number, free text info and the monster names seen, with
 * toString for logging.
 */
package com.myproject.ragnarokquery.data;

import java.util.ArrayList;
import java.util.List;

public class TowerStage {
    public int stage;
    public String info = "";
    public final List<String> monsters = new ArrayList<>();

    public TowerStage(int s) {
        stage = s;
    }

    @Override
    public String toString() {
        return "stage=" + stage + ",monsters=" + monsters;
    }
}
