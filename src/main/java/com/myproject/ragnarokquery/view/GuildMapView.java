/*
 * Draws a guild map as a stack of full-size image layers in one RelativeLayout. setGuildMap adds a
 * base layer named after the map type in lower case. It then adds one exit layer and one monster
 * layer per map object. Each layer is looked up as a drawable by name and loaded through the
 * shared BitmapHelper, and later layers sit on top of earlier ones. recycle detaches the layers
 * and frees their bitmaps.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.myproject.ragnarokquery.BitmapHelper;
import com.myproject.ragnarokquery.data.GuildMap;

import java.util.ArrayList;
import java.util.List;

public class GuildMapView extends RelativeLayout {
    private static final String TAG = "GuildMapView";
    GuildMap mGuildMap;

    BitmapHelper mBitmapHelper;

    List<ImageView> mImageViews = new ArrayList<>();

    public GuildMapView(Context context) {
        super(context);
        init(context);
    }

    public GuildMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuildMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mBitmapHelper = BitmapHelper.getInstance(context);
    }

    /**
     * Adds layers on top of any left from an earlier call; nothing is removed here.
     */
    public void setGuildMap(GuildMap guildMap) {
        mGuildMap = guildMap;
        addImageView(mGuildMap.type.toLowerCase());

        for (GuildMap.MapObject mo: mGuildMap.exit) {
            addImageView("guildexit"+mo.location);
        }

        for (GuildMap.MapObject mo: mGuildMap.monster) {
            addImageView("guildmon"+mo.location);
        }
    }

    void addImageView(String name) {
        Log.d(TAG, "addImageView name"+name);
        ImageView image = new ImageView(getContext());
        // getIdentifier returns 0 when no drawable has this name, for example when a location has
        // no matching image.
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        mBitmapHelper.into(image, resId);
        addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Kept so recycle can still reach each layer after removeAllViews has detached it.
        mImageViews.add(image);
    }

    public void recycle() {
        removeAllViews();
        for (ImageView iv: mImageViews) {
            MonsterIconView.recycleImageView(iv);
        }
    }
}
