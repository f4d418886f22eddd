/*
 * Describes guild maps on a three-by-three grid of positions. Nine preset maps, one per type
 * constant, each list the positions that make up their space. getMap finds a preset by type, and
 * MapObject.getObject finds a grid position by title. The monster and exit lists are filled by
 * callers and read by GuildLevel.sendLevel, which writes them out keyed by map index.
 */
package com.myproject.ragnarokquery.data;

import java.util.ArrayList;
import java.util.List;

public class GuildMap implements Cloneable {
    public static final String MAP_TYPE_0="guildmap0";
    public static final String MAP_TYPE_1="guildmap1";
    public static final String MAP_TYPE_2="guildmap2";
    public static final String MAP_TYPE_3="guildmap3";
    public static final String MAP_TYPE_4="guildmap4";
    public static final String MAP_TYPE_5="guildmap5";
    public static final String MAP_TYPE_6="guildmap6";
    public static final String MAP_TYPE_7="guildmap7";
    public static final String MAP_TYPE_8="guildmap8";

    /**
     * Each preset is built once at class load and shared; the listed positions become its space
     * list in the given order.
     */
    public static final GuildMap Map_0=new GuildMap(MAP_TYPE_0,new MapObject[]{
            MapObject.LOCATION_1,MapObject.LOCATION_3,MapObject.LOCATION_4,MapObject.LOCATION_5,MapObject.LOCATION_7
    });
    public static final GuildMap Map_1=new GuildMap(MAP_TYPE_1,new MapObject[]{
            MapObject.LOCATION_3,MapObject.LOCATION_4,MapObject.LOCATION_5
    });
    public static final GuildMap Map_2=new GuildMap(MAP_TYPE_2,new MapObject[]{
            MapObject.LOCATION_0,MapObject.LOCATION_2,MapObject.LOCATION_4,MapObject.LOCATION_7
    });
    public static final GuildMap Map_3=new GuildMap(MAP_TYPE_3,new MapObject[]{
            MapObject.LOCATION_1,MapObject.LOCATION_4,MapObject.LOCATION_7
    });
    public static final GuildMap Map_4=new GuildMap(MAP_TYPE_4,new MapObject[]{
            MapObject.LOCATION_0,MapObject.LOCATION_1,MapObject.LOCATION_2,MapObject.LOCATION_7
    });
    public static final GuildMap Map_5=new GuildMap(MAP_TYPE_5,new MapObject[]{
            MapObject.LOCATION_0,MapObject.LOCATION_2,MapObject.LOCATION_4,MapObject.LOCATION_6,MapObject.LOCATION_8,
    });
    public static final GuildMap Map_6=new GuildMap(MAP_TYPE_6,new MapObject[]{
            MapObject.LOCATION_0,MapObject.LOCATION_2,MapObject.LOCATION_4,MapObject.LOCATION_6,MapObject.LOCATION_8,
    });
    public static final GuildMap Map_7=new GuildMap(MAP_TYPE_7,new MapObject[]{
            MapObject.LOCATION_3,MapObject.LOCATION_4,MapObject.LOCATION_8
    });
    public static final GuildMap Map_8=new GuildMap(MAP_TYPE_8,new MapObject[]{
            MapObject.LOCATION_0,MapObject.LOCATION_2,MapObject.LOCATION_7
    });
    private final static GuildMap[] DEF_MAPS={
      Map_0,Map_1,Map_2,Map_3,Map_4,Map_5,Map_6,Map_7,Map_8,
    };
    public String title="";
    public String author="";
    public String type="";
    /**
     * space is filled only by the two-argument constructor; monster and exit start empty and hold
     * title and location pairs.
     */
    public List<MapObject> space=new ArrayList<>();
    public List<MapObject> monster=new ArrayList<>();
    public List<MapObject> exit=new ArrayList<>();

    public GuildMap() {
    }
    /**
     * Adds the given MapObject instances themselves, so presets share the position constants.
     */
    public GuildMap(String _type,MapObject[] points) {
        type=_type;
        for (MapObject o: points) {
            space.add(o);
        }

    }

    public static class MapObject {
        /**
         * Titles name the grid cells (top-left, top, top-right, and so on through bottom-right),
         * and location is the cell index 0 to 8 in row-major order; for example, centre is 4.
         */
        public static final MapObject LOCATION_0=new MapObject("左上","0");
        public static final MapObject LOCATION_1=new MapObject("上","1");
        public static final MapObject LOCATION_2=new MapObject("右上","2");
        public static final MapObject LOCATION_3=new MapObject("左","3");
        public static final MapObject LOCATION_4=new MapObject("中","4");
        public static final MapObject LOCATION_5=new MapObject("右","5");
        public static final MapObject LOCATION_6=new MapObject("左下","6");
        public static final MapObject LOCATION_7=new MapObject("下","7");
        public static final MapObject LOCATION_8=new MapObject("右下","8");
        private final static MapObject[] DEF_LOCATIONS={
                LOCATION_0,LOCATION_1,LOCATION_2,LOCATION_3,LOCATION_4,LOCATION_4,LOCATION_5,LOCATION_6,LOCATION_7,LOCATION_8,
        };
        public String title;
        public String location;
        public MapObject() {

        }
        public MapObject(String t,String l) {
            title=t;
            location=l;
        }
        /**
         * Linear search by exact title that returns the shared constant for the first match, or
         * null when none matches. A null title throws from compareTo.
         */
        public static MapObject getObject(String title) {
            MapObject ret=null;
            for (MapObject l:DEF_LOCATIONS) {
                if (l.title.compareTo(title)==0) {
                    ret=l;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Returns the preset instance itself rather than a copy, so changing its lists changes the
     * preset for every later caller; returns null when the type is unknown.
     */
    public static GuildMap getMap(String type) {
        GuildMap ret=null;
        for (GuildMap m:DEF_MAPS) {
            if (m.type.compareTo(type)==0) {
                ret = m;
                break;
            }
        }
        return ret;
    }
    @Override
    protected Object clone() throws CloneNotSupportedException {
        GuildMap ret=new GuildMap();
        ret.title=title;
        ret.author=author;
        ret.type=type;
        return ret;
    }
}
