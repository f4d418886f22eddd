/*
 * Shows a TowerSortCollection's sort conditions as a vertical list in which row 0 is
 * channelCondition and rows 1 to n show mConditions entries 0 to n-1. Each row shows a condition's
 * name, current and best results and a priority seek bar, and moving the bar writes the priority
 * back into the condition. A group header showing the title appears on rows 0 and 1 and wherever a
 * title differs from the row above; only neighbouring rows are compared, so equal titles form one
 * group only when adjacent. Callers supply data with set and call notifyDataSetChanged after
 * in-place edits.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.data.TowerSortCollection;

public class ConditionRecyclerView extends RecyclerView{

    /**
     * Stays null until set is called; getItemCount then reports 0 rows, so binding never reads it
     * while null.
     */
    TowerSortCollection mTowerSortCollection = null;

    public ConditionRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ConditionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConditionRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Called from every constructor after super() returns, when the mConditionAdapter field
     * initializer has already run, so a non-null adapter is attached.
     */
    private void init(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(mConditionAdapter);
    }


    public void set(TowerSortCollection collection){
        mTowerSortCollection = collection;
        mConditionAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes all rows when the collection's conditions change in place without a new set call.
     */
    public void notifyDataSetChanged() {
       mConditionAdapter.notifyDataSetChanged();
    }


    final ConditionAdapter mConditionAdapter = new ConditionAdapter();
    public class ConditionAdapter extends RecyclerView.Adapter<ConditionAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_condition, parent, false);
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Row 0 always shows its group header, also on a holder recycled from a row without.
            if(position == 0) {
                TowerSortCollection.SortCondition con = mTowerSortCollection.channelCondition;
                holder.setCondition(con);
                holder.mGroupTextView.setVisibility(View.VISIBLE);
            }
            else{
                // Shifted by one because row 0 holds channelCondition.
                TowerSortCollection.SortCondition con = mTowerSortCollection.mConditions.get(position-1);
                holder.setCondition(con);
                if(position==1){
                    holder.mGroupTextView.setVisibility(View.VISIBLE);
                }else{
                    // Compares with the condition on the row above; for example row 3 shows
                    // mConditions[2] and compares it with mConditions[1].
                    TowerSortCollection.SortCondition front_con = mTowerSortCollection.mConditions.get(position-2);
                    if(front_con.title.compareTo(con.title)==0){
                        holder.mGroupTextView.setVisibility(View.GONE);
                    }else {
                        holder.mGroupTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // The extra row is channelCondition, so an empty mConditions still yields one row.
            return mTowerSortCollection == null?0:mTowerSortCollection.mConditions.size() + 1;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            String TAG = "ViewHolder";
            /**
             * The bar runs from 0 to MAX-MIN, that is 0 to 9, and priority is progress+1, so
             * priorities span 1 to 10.
             */
            final int MAX = 10;
            final int MIN = 1;

            SeekBar mPriotitySeekBar;
            public TextView mCurrentResultTextView;
            public TextView mBestResultTextView;
            public TextView mNameTextView;
            TextView mGroupTextView;

            TowerSortCollection.SortCondition mCondition;

            public ViewHolder(View v) {
                super(v);
                // Forces wrap-content height whatever height the row layout declares.
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mGroupTextView = (TextView)v.findViewById(R.id.conditionGroupTextView);
                mCurrentResultTextView = (TextView) v.findViewById(R.id.conditionCurrentResultTextView);
                mBestResultTextView = (TextView) v.findViewById(R.id.conditionBestResultTextView);
                mNameTextView = (TextView) v.findViewById(R.id.conditionNameTextView);
                mPriotitySeekBar = (SeekBar)v.findViewById(R.id.conditionPriotitySeekBar);
                mPriotitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // No condition is bound before the first setCondition.
                        if(mCondition == null) return;
                        // Skips the write when the change came from setCondition's setProgress,
                        // where progress already matches the priority.
                        if(mCondition.priority != progress + 1) {
                            mCondition.setPriority(progress+1);
                            Log.d(TAG,"seekbr name="+mCondition.name+",priority= "+mCondition.priority);
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                mPriotitySeekBar.setMax(MAX-MIN);
            }

            /**
             * mCondition is assigned before setProgress so a listener call triggered by it acts on
             * the new condition; a priority outside 1 to 10 is clamped by the bar, and if the
             * progress changes the listener writes the clamped value back, e.g. priority 15
             * becomes progress 9 and so priority 10.
             */
            public void setCondition(TowerSortCollection.SortCondition con){
                mCondition = con;
                mNameTextView.setText(con.name);
                mPriotitySeekBar.setProgress(con.priority-1);
                mGroupTextView.setText(con.title);


                // Each line reads the info text, a full-width colon, then the result.
                mCurrentResultTextView.setText(con.currentInfo+"："+con.currentResult);
                mBestResultTextView.setText(con.bestInfo+"："+con.bestResult);
            }

        }
    }
}
