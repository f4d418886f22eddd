/*
 * A collection entry: its stage numbers as strings, and its monsters, whose status
 * TowerHistory.getSortCollection reads to decide which stages to list. toString shows only the
 * plain name list.
 */
package com.myproject.ragnarokquery.data;

import java.util.ArrayList;
import java.util.List;

public class TowerCollection {
    public String title="";
    public String type="";
    public static class Monster {
        public String name;
        public int status;
        public Monster(String n) {

            name=n;
        }
    }
    public final List<String> monsters = new ArrayList<>();
    public final List<Monster> monsterlist = new ArrayList<>();
    public final List<String> stages = new ArrayList<>();
    @Override
    public String toString() {
        return "monsters="+monsters;
    }
}
