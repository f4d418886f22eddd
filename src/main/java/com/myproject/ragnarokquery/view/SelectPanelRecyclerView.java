/*
 * Shows a grid of named items three across and marks the ones found in a separate selected list.
 * Each cell shows the drawable whose resource name equals the item, or the item text when no such
 * drawable exists. A tap hands that item's name to the listener. Every add or clear refreshes the
 * whole grid. The cell height follows a third of the panel's width, so cells stay roughly square.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.myproject.ragnarokquery.BitmapHelper;
import com.myproject.ragnarokquery.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPanelRecyclerView extends RecyclerView {
    String TAG = "ChoosePanelRecyclerView";
    /**
     * Items in display order; a duplicate is shown twice.
     */
    List<String> mItemList = new ArrayList<>();
    /**
     * Matched against items by exact string comparison; entries that match no item have no effect.
     */
    List<String> mSelectItemList = new ArrayList<>();
    final ItemAdapter mConditionAdapter = new ItemAdapter();
    OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Cell height in pixels until the first layout; after that a third of the width.
     */
    int mItemSize = 80;

    public SelectPanelRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public SelectPanelRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectPanelRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 900-pixel-wide panel gives 300-pixel cells; the full refresh makes already
        // bound cells pick up the new height.
        mItemSize = w / 3;
        mConditionAdapter.notifyDataSetChanged();
    }

    private void init(Context context) {
        this.setLayoutManager(new GridLayoutManager(context, 3));
        this.setAdapter(mConditionAdapter);
    }

    public void addItem(String str) {
        mItemList.add(str);
        mConditionAdapter.notifyDataSetChanged();
    }

    public void clearItem() {
        mItemList.clear();
        mConditionAdapter.notifyDataSetChanged();
    }

    public void addSelectedItem(String str) {
        mSelectItemList.add(str);
        mConditionAdapter.notifyDataSetChanged();
    }

    public void clearSelectItem() {
        mSelectItemList.clear();
        mConditionAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; with null, taps are ignored.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            String text;
            ImageView imageView;
            Button button;

            public ViewHolder(View v) {
                super(v);
                view = v;
                imageView = (ImageView)v.findViewById(R.id.selectItemImageView);
                button = (Button)v.findViewById(R.id.selectItemButton);
                // Reads text at click time, so a reused holder reports the item it currently
                // shows.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.OnItemSelected(text);
                        }
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_panel_item, parent, false);
            // Applied here for new holders; onBindViewHolder applies it again for holders made
            // before a resize.
            v.getLayoutParams().height = mItemSize;
            ViewHolder holder = new ViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String name = mItemList.get(position);
            holder.text = name;
            ViewGroup.LayoutParams lp = holder.view.getLayoutParams();
            boolean selected = false;
            // Linear scan, so the work for every bound cell grows with the selected list.
            for (String str: mSelectItemList) {
                if (holder.text.compareTo(str) == 0) {
                    selected = true;
                    break;
                }
            }
            if (lp != null) {
                lp.height = mItemSize;
            }

            // getIdentifier returns 0 when no drawable has this name, which picks the text branch
            // below.
            int id = getResources().getIdentifier(name, "drawable", getContext().getPackageName());

            if (id > 0) {
                // Text is cleared because this holder may last have shown a text item.
                holder.button.setText("");
                holder.imageView.setVisibility(VISIBLE);
                BitmapHelper.getInstance(getContext()).into(holder.imageView, id);
            } else {
                holder.imageView.setVisibility(GONE);
                holder.button.setText(holder.text);
            }

            if (selected) {
                holder.button.setBackgroundResource(R.drawable.select_background);
            } else {
                holder.button.setBackgroundResource(R.drawable.unselect_background);
            }
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }

    }

    public interface OnItemSelectedListener {
        void OnItemSelected(String item);
    }
}
