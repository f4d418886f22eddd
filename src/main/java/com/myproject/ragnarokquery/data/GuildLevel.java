/*
 * Models one guild level layout and its vote counts in Firebase Realtime Database.
 * updateGuildHealth sets the date, level and key and listens to guildHealth/date/level/key,
 * copying like and unlike from each snapshot. It turns them into a health percentage and notifies
 * the registered listener. sendLike and sendUnLike write the last seen count plus one, and work
 * only after a snapshot has arrived. sendLevel publishes the layout under guild/date/level with a
 * newly generated key and zeroes its vote counters.
 */
package com.myproject.ragnarokquery.data;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GuildLevel {
    private static final String TAG = "GuildLevel";
    public List<GuildMap> maps = new ArrayList<>();
    public String author="";
    public String title="";
    public String level="";
    public long updateTime=0;
    public int health=0;
    public long like=0;
    public long unlike=0;
    /**
     * Overwritten by updateGuildHealth or sendLevel, which use date and key as path segments.
     */
    public String date="20180115";
    public String key="123456789abc";

    /**
     * Level names used as path segments; convertLevelX maps each to the matching GUILD_LEVEL_X_
     * name stored inside a layout.
     */
    public static final String GUILD_LEVEL_040 = "level040";
    public static final String GUILD_LEVEL_060 = "level060";
    public static final String GUILD_LEVEL_080 = "level080";

    public static final String GUILD_LEVEL_X_040 = "level_040";
    public static final String GUILD_LEVEL_X_060 = "level_060";
    public static final String GUILD_LEVEL_X_080 = "level_080";

    /**
     * Set by the first snapshot; gates sendLike and sendUnLike so they add to a value read from
     * the database.
     */
    private boolean updated = false;
    public static final int KEY_LENGTH=12;

    public GuildLevel() {
    }
    public void updateGuildHealth(String _date,String _level,String _key) {
        date=_date;
        key=_key;
        level=_level;
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference gl = db.getReference().getRoot().child(Settings.FB_GUILD_HEALTH);
        gl.keepSynced(true);
        DatabaseReference guild=gl.child(date).child(level);
        // The listener stays attached, running once with the current value and again on every
        // later change.
        guild.child(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Set before parsing, so a snapshot with missing or bad fields still enables
                // voting.
                updated=true;
                try {
                    if (dataSnapshot.child("like").getValue() != null) {
                        // Parsing the toString form accepts a stored number or a numeric string;
                        // absent children keep the previous count.
                        like = Long.parseLong(dataSnapshot.child("like").getValue().toString());
                    }
                    if (dataSnapshot.child("unlike").getValue() != null) {
                        unlike = Long.parseLong(dataSnapshot.child("unlike").getValue().toString());
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage());
                } catch (ClassCastException e) {
                    Log.e(TAG, e.getMessage());
                } catch (NullPointerException e) {
                    Log.e(TAG, e.getMessage());
                }
                // Guards the division when there are no votes, leaving health unchanged; for
                // example, like 3 and unlike 1 give 300 / 4 = 75.
                if ((like + unlike ) > 0) {
                    health = (int) ( like*100 / ( like + unlike ));
                }
                if (null != mOnDataChangedListener) {
                    mOnDataChangedListener.onDataChangedListener(GuildLevel.this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    public void addOnDatachangeListener(OnDataChangedListener l) {
        mOnDataChangedListener = l;
    }
    /**
     * Returns false and writes nothing until a snapshot has arrived. The written value is the
     * locally held count plus one; like itself changes only when the listener sees the write come
     * back.
     */
    public boolean sendLike() {
        boolean result=false;
        if (updated) {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference gl = db.getReference().getRoot().child(Settings.FB_GUILD_HEALTH);
            DatabaseReference guild=gl.child(date).child(level);
            guild.child(key).child("like").setValue(new Long(like+1));
            result=true;
        }
        return result;
    }
    public boolean sendUnLike() {
        boolean result=false;
        if (updated) {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference gl = db.getReference().getRoot().child(Settings.FB_GUILD_HEALTH);
            DatabaseReference guild=gl.child(date).child(level);
            guild.child(key).child("unlike").setValue(new Long(unlike+1));
            result=true;
        }
        return result;
    }
    private OnDataChangedListener mOnDataChangedListener;

    /**
     * Uses the level field as it stands, so it must be set beforehand. A fresh random key is drawn
     * on every call, making each send a new entry, and the key field is replaced so later vote
     * calls target it. Writes are issued without waiting, and true is returned whatever their
     * outcome.
     */
    public boolean sendLevel(String _date,String _author) {
        boolean result=false;
        author=_author;
        date=_date;
        key=genRandomString(KEY_LENGTH);

        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference gl = db.getReference().getRoot().child(Settings.FB_GUILD);
        DatabaseReference guild=gl.child(date).child(level).child(key);
        // reset like/unlike counters
        DatabaseReference hl = db.getReference().getRoot().child(Settings.FB_GUILD_HEALTH);
        DatabaseReference guildHealth=hl.child(date).child(level).child(key);
        {
            // The node is cleared first and then both counters are written as 0, so the new entry
            // starts with no votes.
            guildHealth.removeValue();
            guildHealth.child("like").setValue(0);
            guildHealth.child("unlike").setValue(0);
        }
        // data level
        guild.removeValue();
        guild.child("author").setValue(author);
        // Stored as a one-entry list: index 0 holds the converted name as key and the plain level
        // as value.
        guild.child("level").child("0").child(convertLevelX(level)).setValue(level);
        guild.child("title").setValue(title);
        guild.child("updateTime").setValue(System.currentTimeMillis());
        for (int i=0;i<maps.size();i++) {
            GuildMap map=maps.get(i);
            // Each map's index i keys its type, monsters and exit under separate children.
            // Monsters are keyed by title, so if two in one map share a title, only the later
            // location is kept.
            guild.child("map").child(Integer.toString(i)).child(map.type).setValue(map.type);
            for (int m=0;m<map.monster.size();m++) {
                GuildMap.MapObject mo=map.monster.get(m);
                guild.child("monster").child(Integer.toString(i)).child(mo.title).setValue(mo.location);
            }
            // An exit is written only when a map has exactly one; otherwise nothing is written for
            // that map's exit and an error is logged.
            if (map.exit.size()==1) {
                for (int e = 0; e < map.exit.size(); e++) {
                    GuildMap.MapObject mo = map.exit.get(e);
                    guild.child("exit").child(Integer.toString(i)).child(mo.title).setValue(mo.location);
                }
            } else {
                Log.e(TAG, "map.exit.size()!=1");
            }
        }
        result = true;
        return result;
    }
    /**
     * Draws each character from 52 letters. nextInt already returns 0 to length minus 1, so the
     * sign and modulo steps leave pos unchanged.
     */
    public static String genRandomString(int len){
        char[] chrs = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMONPQRSTUVWXYZ".toCharArray();
        StringBuilder sb = new StringBuilder(len);
        Random rnd = new Random();
        for (int i = 0; i < len; i++){
            int pos=rnd.nextInt(chrs.length);
            if (pos<0) pos=-pos;
            pos=pos % chrs.length;
            char c=chrs[pos];
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Unknown input is logged and falls back to GUILD_LEVEL_X_040.
     */
    public static String convertLevelX(String inLevel) {
        String ret=GUILD_LEVEL_X_040;
        if (inLevel.compareTo(GUILD_LEVEL_040)==0) {
            ret=GUILD_LEVEL_X_040;
        } else
        if (inLevel.compareTo(GUILD_LEVEL_060)==0) {
            ret=GUILD_LEVEL_X_060;
        } else
        if (inLevel.compareTo(GUILD_LEVEL_080)==0) {
            ret=GUILD_LEVEL_X_080;
        } else {
            Log.e(TAG, "no matched input level" + inLevel);
        }
        return ret;
    }
    public interface OnDataChangedListener {
        void onDataChangedListener(GuildLevel gl);
    }
}
