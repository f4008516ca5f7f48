/*
 * Lets ImageView measure normally, then copies the width into the height.
 */
package com.cyrilin.library.uikit.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its measured width, so it is always square.
 */
public class SquareImageViewByWidth extends ImageView {

    public SquareImageViewByWidth(Context context) {
        super(context);
    }

    public SquareImageViewByWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewByWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring through super first makes the width obey the parent's width spec and the
        // image's own sizing rules.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height spec is ignored: a 240 px width gives 240 x 240 even if the parent offered
        // less height.
        setMeasuredDimension(width, width);
    }
}
