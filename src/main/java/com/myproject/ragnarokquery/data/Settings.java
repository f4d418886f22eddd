/*
 * Names of the two root database children: guild layouts and their like and unlike counts.
 */
package com.myproject.ragnarokquery.data;

public class Settings {
    public static final String FB_GUILD = "guild";
    public static final String FB_GUILD_HEALTH = "guildHealth";

}
