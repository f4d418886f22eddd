/*
 * Shows one tower collection as a four-column grid of monster icons, and each icon cycles through
 * three marks when tapped. init sets the icon side once to a quarter of the screen's shorter side,
 * and the mark image is half that size. A tap changes the status stored on the monster object
 * itself, so the mark survives rebinding and anything else holding that collection sees it. Icons
 * are loaded by name through ROManager.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;
import com.myproject.ragnarokquery.data.TowerCollection;

public class TowerCollectionRecycleView extends RecyclerView{
    RecyclerView.LayoutManager mLayoutManager;
    TowerCollection mTowerCollection;
    ROManager mROManager;
    Context mContext;
    CollectionAdapter mCollectionAdapter = new CollectionAdapter();
    /**
     * Side of each cell in pixels; init replaces it.
     */
    int mImageSize = 100;

    public TowerCollectionRecycleView(Context context) {
        super(context);
        init(context);
    }

    public TowerCollectionRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TowerCollectionRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        mROManager = ROManager.Instance(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = size.x;
        int height = size.y;
        // Using the shorter side keeps the cells the same size in portrait and landscape.
        int w = width;
        if (w > height) {
            w = height;
        }

        // Example: a 1080x1920 screen gives 270-pixel cells and 135-pixel marks, and four cells
        // fill the 1080-pixel width.
        mImageSize = w/4;

        this.setAdapter(mCollectionAdapter);
        mLayoutManager = new GridLayoutManager(context, 4);
        this.setLayoutManager(mLayoutManager);
    }

    /**
     * The adapter reads this collection on every bind rather than copying it.
     */
    void setTowerCollection(TowerCollection stage){
        mTowerCollection = stage;
        getAdapter().notifyDataSetChanged();
    }



    public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            String TAG = "ViewHolder";
            ImageView mMonsterIconImageView;
            ImageView mMonsterSelectImageView;
            TextView mMonsterTextView;
            TowerCollection.Monster mMonster;

            public ViewHolder(View v) {
                super(v);
                mMonsterTextView = (TextView)v.findViewById(R.id.monsterNameTextView);
                mMonsterIconImageView = (ImageView)v.findViewById(R.id.monsterIconImageView);
                mMonsterSelectImageView = (ImageView)v.findViewById(R.id.monsterSelectImageView);

                // Sized once per holder; holders are only built after init has set mImageSize.
                mMonsterSelectImageView.getLayoutParams().width = mImageSize/2;
                mMonsterSelectImageView.getLayoutParams().height = mImageSize/2;

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMonster != null) {
                            Log.d(TAG, "onClick text=" + mMonster.name);
                            // Status runs 0, 1, 2 and back to 0: for example, status 2 plus one is
                            // 3, and 3 mod 3 gives 0.
                            mMonster.status = (mMonster.status+1) % 3;
                            updateSelection();
                        }
                    }
                });
            }

            /**
             * A null monster is ignored, and the holder keeps showing its previous monster.
             */
            void setMonster(TowerCollection.Monster m) {
                if (m != null) {
                    mMonster = m;
                    mMonsterTextView.setText(mMonster.name);
                    mROManager.setMonsterIntoImage(mMonster.name, mMonsterIconImageView);
                    updateSelection();
                }
            }

            /**
             * Status 0 dims the icon with no mark. Status 1 clears the filter and shows the yes
             * mark. Status 2 dims the icon and shows the no mark. Any other value only logs and
             * leaves the view as it was.
             */
            void updateSelection() {
                switch (mMonster.status) {
                    case 0: {
                        mMonsterIconImageView.setColorFilter(0xaaaaaaaa);
                        mMonsterSelectImageView.setVisibility(GONE);
                    }
                    break;
                    case 1: {
                        mMonsterIconImageView.setColorFilter(0x00000000);
                        mMonsterSelectImageView.setVisibility(VISIBLE);
                        mMonsterSelectImageView.setImageResource(R.drawable.icon_yes);
                    }
                    break;
                    case 2: {
                        mMonsterIconImageView.setColorFilter(0xaaaaaaaa);
                        mMonsterSelectImageView.setVisibility(VISIBLE);
                        mMonsterSelectImageView.setImageResource(R.drawable.icon_no);
                    }
                    break;
                    default: {
                        Log.d(TAG, "Error");
                    }
                    break;
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so the grid's layout params exist and
            // the next lines can size them.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_monster_icon, parent, false);
            v.getLayoutParams().width = mImageSize;
            v.getLayoutParams().height = mImageSize;
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setMonster(mTowerCollection.monsterlist.get(position));
        }

        @Override
        public int getItemCount() {
            return mTowerCollection.monsters.size();
        }
    }


}
