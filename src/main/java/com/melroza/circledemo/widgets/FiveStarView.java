/*
 * Five-star rating control built on a LinearLayout whose first five children must be ImageViews.
 * init binds those children by position and registers this view as their click listener. It has to
 * run after the children are attached and before setHeightStar or any click, or the star fields
 * are still null. A click or a setHeightStar call marks the stars up to the chosen one with
 * star_sel and the rest with star_nor, then records the count that getHeightStar returns.
 */
package com.melroza.circledemo.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormeza.shopapp.R;

/**
 * 自定义五星级评价view
 */
public class FiveStarView extends LinearLayout implements View.OnClickListener {

    private ImageView star_1;
    private ImageView star_2;
    private ImageView star_3;
    private ImageView star_4;
    private ImageView star_5;
    /**
     * Current rating from 1 to 5; stays 0 until a star is clicked or setHeightStar gets a value in
     * range.
     */
    private int star_count = 0;
    /**
     * None of the constructors look up the stars; call init once the children exist, e.g. after
     * inflation.
     */
    public FiveStarView(Context context) {
        super(context);
    }

    public FiveStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FiveStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        findViewById();
        setOnClickListener();
    }

    /**
     * Returns the last rating chosen by a click or by setHeightStar, or 0 if there has been none.
     */
    public int getHeightStar() {
        return star_count;
    }

    /**
     * Overloads View.findViewById by name but looks nothing up by id: it takes children 0 to 4 in
     * order, so layout order decides which star is which. A child that isn't an ImageView fails
     * the cast.
     */
    public void findViewById() {
        star_1 = (ImageView) getChildAt(0);
        star_2 = (ImageView) getChildAt(1);
        star_3 = (ImageView) getChildAt(2);
        star_4 = (ImageView) getChildAt(3);
        star_5 = (ImageView) getChildAt(4);
    }

    /**
     * Every star shares this view as its listener, so the single onClick handles all five.
     */
    private void setOnClickListener() {
        star_1.setOnClickListener(this);
        star_2.setOnClickListener(this);
        star_3.setOnClickListener(this);
        star_4.setOnClickListener(this);
        star_5.setOnClickListener(this);
    }

    /**
     * Sets the rating from code: hs 3, for example, fills stars 1 to 3, empties 4 and 5, and
     * stores 3. Values outside 1 to 5, such as 0 or 6, match no case and leave both the images and
     * the count unchanged.
     */
    public void setHeightStar(int hs){
        switch (hs){
            case 1:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_nor);
                star_3.setImageResource(R.drawable.star_nor);
                star_4.setImageResource(R.drawable.star_nor);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = hs;
                break;
            case 2:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_nor);
                star_4.setImageResource(R.drawable.star_nor);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = hs;
                break;
            case 3:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_sel);
                star_4.setImageResource(R.drawable.star_nor);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = hs;
                break;
            case 4:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_sel);
                star_4.setImageResource(R.drawable.star_sel);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = hs;
                break;
            case 5:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_sel);
                star_4.setImageResource(R.drawable.star_sel);
                star_5.setImageResource(R.drawable.star_sel);
                star_count = hs;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked child by its resource id, not by position, so the children need the
        // ids star_1 to star_5; a click on a child with another id changes nothing. Clicking
        // star_4, for example, fills stars 1 to 4, empties star 5 and sets the count to 4.
        switch (view.getId()) {
            case R.id.star_1:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_nor);
                star_3.setImageResource(R.drawable.star_nor);
                star_4.setImageResource(R.drawable.star_nor);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = 1;
                break;
            case R.id.star_2:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_nor);
                star_4.setImageResource(R.drawable.star_nor);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = 2;
                break;
            case R.id.star_3:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_sel);
                star_4.setImageResource(R.drawable.star_nor);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = 3;
                break;
            case R.id.star_4:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_sel);
                star_4.setImageResource(R.drawable.star_sel);
                star_5.setImageResource(R.drawable.star_nor);
                star_count = 4;
                break;
            case R.id.star_5:
                star_1.setImageResource(R.drawable.star_sel);
                star_2.setImageResource(R.drawable.star_sel);
                star_3.setImageResource(R.drawable.star_sel);
                star_4.setImageResource(R.drawable.star_sel);
                star_5.setImageResource(R.drawable.star_sel);
                star_count = 5;
                break;
        }
    }
}
