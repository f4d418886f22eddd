/*
 * Pages through one GuildLevel's maps: a ViewPager holds one GuildMapView page per GuildMap, a
 * PageIndicatorView marks the current page and a square label shows its 1-based number.
 * setGuildLevel rebinds pager and indicator and returns to the first page, while addMap and
 * removeMap edit the level's maps list in place and then refresh adapter, indicator and current
 * page. The label is sized to half the view's width with text a third of it, both on size changes
 * and on setGuildLevel.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.data.GuildLevel;
import com.myproject.ragnarokquery.data.GuildMap;

public class GuildLevelView extends LinearLayout {
    private static final String TAG = "GuildLevelView";
    ViewPager mViewPager;
    PageIndicatorView  mPageIndicatorView;
    TextView mIndexTextView;
    GuildMapPagerAdapter mPageAdapter;
    GuildLevel mGuildLevel;
    public GuildLevelView(Context context) {
        super(context);
        init(context);
    }

    public GuildLevelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GuildLevelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(mIndexTextView!=null) {
            // For a 300 px wide view the label becomes 150 by 150 px with 100 px text.
            mIndexTextView.getLayoutParams().width = w/2;
            mIndexTextView.getLayoutParams().height = w/2;
            mIndexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,w/3);
            mIndexTextView.setText(Integer.toString(getCurrentPosition()+1));
            mIndexTextView.invalidate();
        }
    }

    public void setGuildLevel(GuildLevel guildLevel){
       if(guildLevel!=null){
           mGuildLevel = guildLevel;
           if(mPageIndicatorView!=null && mViewPager!=null){
               mPageIndicatorView.initIndicator(mGuildLevel.maps.size());
               // Setting the adapter again makes the pager drop old pages and build pages for the
               // new level.
               mViewPager.setAdapter(mPageAdapter);
               // Posted so the reset to page 1 runs on a later UI pass, after the adapter swap.
               mViewPager.post(new Runnable() {
                   @Override
                   public void run() {
                       mIndexTextView.setText("1");
                       mViewPager.setCurrentItem(0);
                   }
               });

               if(mIndexTextView!=null) {
                   // getWidth is 0 before first layout; onSizeChanged sizes the label again once
                   // the width is known.
                   mIndexTextView.getLayoutParams().width = getWidth()/2;
                   mIndexTextView.getLayoutParams().height = getWidth()/2;
                   mIndexTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getWidth()/3);
                   mIndexTextView.invalidate();
               }
           }
       }
    }

    public void notifyDataChanged(){
        mPageAdapter.notifyDataSetChanged();
    }

    void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.layout_guild_level,this);
        mViewPager = (ViewPager)view.findViewById(R.id.mapViewPager);
        mIndexTextView = (TextView)view.findViewById(R.id.mapIndexTextView);
        mPageAdapter = new GuildMapPagerAdapter();
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position here is the leftmost visible page, so indicator and label follow the
                // drag before a page settles; mPageIndicatorView is assigned below, before any
                // scroll can report.
                mPageIndicatorView.setSelectedPage(position);
                mIndexTextView.setText(Integer.toString(position+1));
            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPageIndicatorView = (PageIndicatorView)view.findViewById(R.id.mapPageIndicatorView);
    }

    class GuildMapPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the root view returned from instantiateItem.
            return arg0 == arg1;
        }  //查看视图对象是否相同

        @Override
        public int getCount() {
            // 0 pages until a level is set.
            return mGuildLevel == null ? 0:mGuildLevel.maps.size();
        } //获取视图总数

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view added by instantiateItem.
            container.removeView((View) object);
            Log.d(TAG,"destroyItem = "+position);
            if (object instanceof View) {
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, which
            // add and remove need because they shift map indices.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "name";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GuildMap guildMap = mGuildLevel.maps.get(position);
            Log.d(TAG, "instantiateItem = " + position);
            // Inflated without attaching, then added to the container explicitly; the returned
            // view is the page's key.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_guild_mapinfo, container, false);
            GuildMapView iv = (GuildMapView) view.findViewById(R.id.guildMapImageView);
            iv.setGuildMap(guildMap);
            container.addView(view);
            return view;
        }
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    public void onGuildLevelMapChanged(GuildMap guildMap){
    }


    /**
     * After removing the last page the pager moves to the new last one; with 3 maps, removing
     * index 2 leaves 2, and 2 ≥ 2 selects page 1.
     */
    public void removeMap(int position){
        mGuildLevel.maps.remove(position);
        mPageAdapter.notifyDataSetChanged();
        mPageIndicatorView.initIndicator(mGuildLevel.maps.size());
        if(position >= mGuildLevel.maps.size()){
            mViewPager.setCurrentItem(mGuildLevel.maps.size()-1);
        }

    }
    public void addMap(final int position,GuildMap map){
        int oldPosition  = getCurrentPosition();
        // inserting at or before the current page shifts the current page by one
        if(position<=oldPosition) {
            oldPosition = oldPosition+1;
        }
        mGuildLevel.maps.add(position,map);
        mPageAdapter.notifyDataSetChanged();
        mPageIndicatorView.initIndicator(mGuildLevel.maps.size());
        // Jumps without animation to where the shown map now sits; with current page 2 and an
        // insert at 1 that is page 3.
        mViewPager.setCurrentItem(oldPosition,false);
        // After 250 ms the pager scrolls, animated, to the newly inserted map.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(position);
            }
        },250);
    }

    /**
     * 0 when no level is set.
     */
    public int getMapSize(){
        return mGuildLevel == null?0: mGuildLevel.maps.size();
    }
}
