/*
 * Lists a GuildHistory's guild levels vertically; each row shows level, title, author, update
 * time, a health bar and a nested GuildInfoMapRecyclerView strip of the level's maps. The level
 * header is shown on the first row and wherever a row's level differs from the row above. Binding
 * a row registers a data-change listener on its GuildLevel, whose updates are posted through
 * mHandler and applied only while the holder still shows that level. A tap on any map in a row's
 * strip hands that row's whole GuildLevel to the OnMapClickListener.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.data.GuildHistory;
import com.myproject.ragnarokquery.data.GuildLevel;

import java.util.Date;

public class GuildInfoRecyclerView extends RecyclerView{
    Context mContext;
    /**
     * Bound to the main looper, so posted updates run on the UI thread.
     */
    Handler mHandler;
    public GuildInfoRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public GuildInfoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuildInfoRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context){
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(mGuildAdapter);
    }

    private GuildAdapter mGuildAdapter = new GuildAdapter();
    private GuildHistory mGuildHistory;

    public void setGuildHistory(GuildHistory guildHistory){
        mGuildHistory = guildHistory;
        mGuildAdapter.notifyDataSetChanged();
    }


    /**
     * While null, map taps are ignored.
     */
    OnMapClickListener mOnMapClickListener = null;
    public interface OnMapClickListener{
        /**
         * Receives the level of the tapped row, not the tapped map's position.
         */
        void OnMapClickListener(GuildLevel guildLevel);
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener){
        mOnMapClickListener = onMapClickListener;
    }

    public class GuildAdapter extends  RecyclerView.Adapter<GuildAdapter.GuildViewHolder>{
        @Override
        public GuildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view  = LayoutInflater.from(getContext()).inflate(R.layout.layout_guildinfo,parent,false);
            return new GuildViewHolder(view);
        }

        @Override
        public void onBindViewHolder(GuildViewHolder holder, int position) {
            GuildLevel guildLevel = mGuildHistory.guildLevels.get(position);
            // The first row has no row above, so its header always shows.
            if(position == 0){
                holder.mLinearLayout.setVisibility(View.VISIBLE);
            }else{
                // Header hidden when this level matches the previous row's; levels A, A, B show
                // headers on rows 0 and 2 only.
                GuildLevel front = mGuildHistory.guildLevels.get(position-1);
                if(front !=null){
                    if(front.level.compareTo(guildLevel.level)==0) {
                        holder.mLinearLayout.setVisibility(View.GONE);
                    }else{
                        holder.mLinearLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.setItem(guildLevel);
        }

        @Override
        public void onViewRecycled(GuildViewHolder holder) {
            super.onViewRecycled(holder);
            if(holder!=null){
                holder.recycle();
            }
        }

        @Override
        public int getItemCount() {
            // 0 rows until setGuildHistory is called.
            return mGuildHistory == null? 0:mGuildHistory.guildLevels.size();
        }

        public class GuildViewHolder extends RecyclerView.ViewHolder{
            View mView;
            final TextView mTitle;
            final TextView mAuthor;
            final TextView mHealth;
            final TextView mDate;
            final TextView mLevel;
            final SeekBar mSeekBar ;
            final LinearLayout mLinearLayout;
            GuildLevel mGuildLevel;
            final GuildInfoMapRecyclerView mGuildInfoMapRecyclerView;
            public GuildViewHolder(View view) {
                super(view);
                mView = view;
                mLinearLayout = (LinearLayout)view.findViewById(R.id.guildInfoLevelLinearLayout);
                mDate = (TextView) view.findViewById(R.id.guildInfoDateTextView);
                mLevel = (TextView)view.findViewById(R.id.guildInfoLevelTextView);
                mTitle = (TextView) view.findViewById(R.id.guildInfoTitleTextView);
                mAuthor = (TextView) view.findViewById(R.id.guildInfoAuthorTextView);
                mHealth = (TextView)view.findViewById(R.id.guildInfoHealthTextView);
                mSeekBar = (SeekBar)view.findViewById(R.id.guildInfoHealthSeekBar);
                // Range 0 to 100 matches the health percentage set as progress.
                mSeekBar.setMax(100);

                mGuildInfoMapRecyclerView = (GuildInfoMapRecyclerView)view.findViewById(R.id.guildInfoMapRecyclerView);
                // The tapped map's position is dropped; the row's current GuildLevel is reported
                // instead.
                mGuildInfoMapRecyclerView.setOnGuildInfoClicked(new GuildInfoMapRecyclerView.OnGuildInfoClickedListener() {
                    @Override
                    public void onGuildInfoClicked(int position) {
                        // mGuildLevel is null until the first setItem.
                        if(mOnMapClickListener!=null && mGuildLevel !=null){
                           mOnMapClickListener.OnMapClickListener(mGuildLevel);
                        }
                    }
                });
            }

            void recycle(){
            }

            public void setItem(final GuildLevel guildLevel){
              // A null level leaves the holder showing what it showed before.
              if(guildLevel!=null){
                  mGuildLevel = guildLevel;

                  // Updates arrive through mHandler, and the views are filled from the level
                  // passed to the callback while this holder still shows that level.
                  mGuildLevel.addOnDatachangeListener(new GuildLevel.OnDataChangedListener() {
                      @Override
                      public void onDataChangedListener(final GuildLevel level) {
                         mHandler.post(new Runnable() {
                             @Override
                             public void run() {
                                 if (level != mGuildLevel) return;
                                 // Same text format as the initial fill below.
                                 mHealth.setText("Health="+level.health+"%,"+level.like +"/"+level.unlike);
                                 mSeekBar.setProgress(level.health);
                             }
                         });
                      }
                  });

                  float res = (float)(guildLevel.like) / guildLevel.unlike;
                  // Health shows as a percent followed by like/unlike counts, e.g. Health=80%,8/2.
                  mHealth.setText("Health="+guildLevel.health+"%,"+guildLevel.like +"/"+guildLevel.unlike);
                  mLevel.setText(guildLevel.level);
                  mTitle.setText(guildLevel.title);
                  mAuthor.setText(guildLevel.author);
                  // Replaces the nested strip's list with this level's maps on every bind.
                  mGuildInfoMapRecyclerView.setMapList(guildLevel.maps);
                  // updateTime is read as epoch milliseconds and shown as month/day hour:minute in
                  // the device's time zone.
                  mDate.setText(DateFormat.format("MM/dd HH:mm", new Date(guildLevel.updateTime)).toString());
                  mSeekBar.setProgress(guildLevel.health);
              }
            }
        }
    }
}
