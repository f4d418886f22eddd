/*
 * Robolectric tests of the guild rules: GuildLevel health from like and unlike votes in the
 * FirebaseDatabase, the mapping of level keys, preset GuildMap lookups and TranslateRefactor
 * spelling fixes. Each health test loads DB, attaches a GuildLevel through watch, then idles the
 * main looper so that the database callbacks run. The @After step clears the database singleton so
 * that every test starts empty.
 */
package com.myproject.ragnarokquery.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.myproject.ragnarokquery.utility.TranslateRefactor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GuildRulesTest {
    /**
     * Votes under guildHealth/d/level040: k has 3 likes and 1 unlike, k2 has 2 and 1, and none has
     * 0 and 0.
     */
    static final String DB = "{'guildHealth':{'d':{'level040':{'k':{'like':3,'unlike':1},"
            + "'k2':{'like':2,'unlike':1},'none':{'like':0,'unlike':0}}}}}";

    @After
    public void dropDatabase() throws Exception {
        // Nulls the private static sInstance so the next getInstance starts over.
        Field f = FirebaseDatabase.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void load() {
        FirebaseDatabase.getInstance().load(DB.replace('\'', '"'));
    }

    static GuildLevel watch(String key) {
        GuildLevel g = new GuildLevel();
        // Starts health at 40 so a test can see whether a snapshot replaced it.
        g.health = 40;
        g.updateGuildHealth("d", GuildLevel.GUILD_LEVEL_040, key);
        return g;
    }

    /** The like count stored for key k, as a new GuildLevel reads it. */
    static long storedLike() {
        GuildLevel r = watch("k");
        idle();
        return r.like;
    }

    @Test
    public void healthIsTruncatedLikePercentage() {
        load();
        GuildLevel g = watch("k");
        GuildLevel g2 = watch("k2");
        idle();
        // Health is likes over all votes, truncated: 3/4 gives 75, and 2/3, which is 66.67, gives
        // 66.
        assertEquals(75, g.health);
        assertEquals(66, g2.health);
    }

    @Test
    public void healthWithoutVotesKeepsPreviousValue() {
        load();
        GuildLevel g = watch("none");
        idle();
        // With zero votes there is nothing to divide by, so health stays at 40.
        assertEquals(40, g.health);
    }

    @Test
    public void sendLikeWritesOnlyAfterFirstSnapshot() {
        load();
        GuildLevel g = watch("k");
        // Before idle no snapshot has arrived, so sendLike refuses; after idle it writes, and the
        // stored likes go from 3 to 4.
        assertFalse(g.sendLike());
        idle();
        assertEquals(3, storedLike());
        assertTrue(g.sendLike());
        assertEquals(4, storedLike());
    }

    @Test
    public void convertLevelXMapsKnownLevelsAndDefaultsTo040() {
        assertEquals("level_040", GuildLevel.convertLevelX("level040"));
        assertEquals("level_060", GuildLevel.convertLevelX("level060"));
        assertEquals("level_080", GuildLevel.convertLevelX("level080"));
        // An unknown level falls back to level_040.
        assertEquals("level_040", GuildLevel.convertLevelX("level100"));
    }

    @Test
    public void getMapReturnsSharedPresetOrNull() {
        GuildMap m = GuildMap.getMap(GuildMap.MAP_TYPE_3);
        assertSame(GuildMap.Map_3, m);
        assertEquals(asList(GuildMap.MapObject.LOCATION_1, GuildMap.MapObject.LOCATION_4,
                GuildMap.MapObject.LOCATION_7), m.space);
        // An unknown map type returns null instead of a preset.
        assertNull(GuildMap.getMap("guildmap9"));
    }

    @Test
    public void getObjectFindsPresetByTitleOrNull() {
        assertEquals("8", GuildMap.MapObject.getObject("右下").location);
        assertNull(GuildMap.MapObject.getObject("外"));
    }

    @Test
    public void refactorChainsReplacementsAndKeepsOtherNames() {
        assertEquals("哥布靈", TranslateRefactor.refactor("歌布林"));
        // Names that match a rule are rewritten, and any other name is returned unchanged.
        assertEquals("迪塔勒泰晤勒", TranslateRefactor.refactor("迪塔勒泰晤勒斯"));
        assertEquals("波利", TranslateRefactor.refactor("波利"));
    }
}
