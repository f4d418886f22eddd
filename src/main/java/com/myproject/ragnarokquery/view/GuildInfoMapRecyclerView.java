/*
 * Shows a horizontal strip of square images, one per GuildMap in the list given to setMapList.
 * Each image is the drawable whose resource name is the map's type in lower case, loaded through
 * BitmapHelper, and its side is a fifth of the screen diagonal. Tapping an image reports its
 * adapter position to the listener set with setOnGuildInfoClicked.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.myproject.ragnarokquery.BitmapHelper;
import com.myproject.ragnarokquery.data.GuildLevel;
import com.myproject.ragnarokquery.data.GuildMap;

import java.util.List;

public class GuildInfoMapRecyclerView extends RecyclerView  {
    static final String TAG = "GuildInfoMapRecyw";
    /**
     * Null until setOnGuildInfoClicked is called; taps are then only logged.
     */
    OnGuildInfoClickedListener OnGuildInfoClickedListener;

    public GuildInfoMapRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public GuildInfoMapRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuildInfoMapRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    Context mContext;
    BitmapHelper mBitmapHelper;
    void init(Context context){
        mContext = context;
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        setAdapter(mMapInfoAdapter);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Side is 20% of the display diagonal; for 1080x1920 pixels that is sqrt(4852800) ≈
        // 2202.9, times 0.2 ≈ 440.6, truncated to 440.
        mImageSize = (int)(Math.sqrt(width * width + height*height)*0.2f);
        mBitmapHelper = BitmapHelper.getInstance(context);
    }

    private MapInfoAdapter mMapInfoAdapter = new MapInfoAdapter();
    /**
     * Field initializers run before init in each constructor, so this 100 is replaced by the
     * computed size.
     */
    int mImageSize = 100;

    /**
     * Held by reference; the adapter reads it on every bind and count.
     */
    List<GuildMap> mMapList;
    public void setMapList(List<GuildMap> mapList){
        mMapList = mapList;
        mMapInfoAdapter.notifyDataSetChanged();
    }
    public class MapInfoAdapter extends  RecyclerView.Adapter<MapInfoAdapter.ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(getContext());
            // Width and height are both mImageSize, making every item square.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mImageSize,mImageSize);
            view.setLayoutParams(lp);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            GuildMap guildMap = mMapList.get(position);
            String mDrawableName = guildMap.type.toLowerCase();
            // getIdentifier returns 0 when no drawable has that name.
            int resId = getResources().getIdentifier(mDrawableName , "drawable", getContext().getPackageName());
            mBitmapHelper.into(holder.mView,resId);
            // A fresh listener is set on each bind, so a recycled view reports the position of its
            // latest binding.
            holder.mView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG,"onClick position="+position);
                    if(OnGuildInfoClickedListener!=null){
                        OnGuildInfoClickedListener.onGuildInfoClicked(position);
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            return mMapList == null?0:mMapList.size();
        }

        public class ViewHolder  extends RecyclerView.ViewHolder {
            ImageView mView;
            GuildLevel mGuildLevel;
            public ViewHolder(ImageView view) {
                super(view);
                mView = view;
            }
        }
    }

    public interface OnGuildInfoClickedListener{
        void onGuildInfoClicked(int position);
    }

    /**
     * Package-private; GuildInfoRecyclerView uses it to hook each nested strip.
     */
    void setOnGuildInfoClicked(OnGuildInfoClickedListener onGuildInfoClicked){
        this.OnGuildInfoClickedListener = onGuildInfoClicked;
    }



}
