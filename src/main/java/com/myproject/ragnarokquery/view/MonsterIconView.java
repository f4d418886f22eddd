/*
 * Wraps the monster icon layout as a standalone view with a name, an icon loaded by name through
 * ROManager, and a selection marker. Other views also use recycleImageView to clear an ImageView
 * and free its bitmap.
 */
package com.myproject.ragnarokquery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.myproject.ragnarokquery.R;
import com.myproject.ragnarokquery.ROManager;

public class MonsterIconView extends FrameLayout {
    TextView mMonsterNameTextView;
    ImageView mMonsterIconImageView;
    ImageView mMonsterSelectImageView;
    ROManager mROManager;
    String mName = "";

    public MonsterIconView(@NonNull Context context) {
        super(context);
        init();
    }

    public MonsterIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MonsterIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        mROManager = ROManager.Instance(getContext());
        // Inflated without a parent and then added, so the layout's root becomes the only child of
        // this frame.
        View view = inflate(getContext(), R.layout.layout_monster_icon, null);
        mMonsterNameTextView = (TextView)view.findViewById(R.id.monsterNameTextView);
        mMonsterIconImageView = (ImageView)view.findViewById(R.id.monsterIconImageView);
        mMonsterSelectImageView = (ImageView)view.findViewById(R.id.monsterSelectImageView);
        addView(view);
    }

    /**
     * Skips the text and image reload when asked for the name already shown, so repeated binds of
     * one monster do no extra work.
     */
    public void setMonsterName(String name) {
        if (mName.compareTo(name) != 0) {
            mName = name;
            mMonsterNameTextView.setText(name);
            mROManager.setMonsterIntoImage(mName, mMonsterIconImageView);
        }
    }

    public void recycle() {
        Drawable d = mMonsterIconImageView.getDrawable();

        recycleImageView(mMonsterIconImageView);
        recycleImageView(mMonsterSelectImageView);
    }

    /**
     * Accepts null. A bitmap drawable is detached from the view before its bitmap is recycled,
     * since drawing a recycled bitmap throws. A bitmap that is null or already recycled is left in
     * place untouched. Any other drawable is simply cleared.
     */
    public static void recycleImageView(ImageView view) {
        if (view != null) {
            Drawable d = view.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable)d).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    view.setImageBitmap(null);
                    bmp.recycle();
                    // Only a request; the runtime may ignore it.
                    System.gc();
                }
            } else {
                view.setImageBitmap(null);
            }
        }
    }
}
