package com.myproject.ragnarokquery.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The guild levels stored under guild/date. date uses the same form as GuildLevel's default date.
 */
public class GuildHistory {
    public String date = "20180115";
    public final List<GuildLevel> guildLevels = new ArrayList<>();
}
