/*
 * Reads the column width once at construction and recomputes the grid's span count on every
 * measure pass from the measured width.
 */
package com.cyrilin.library.uikit.autofitrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView laid out as a grid whose column count follows its width: as many columns of
 * android:columnWidth as fit, at least one. Without a column width it keeps a single column.
 */
public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * Pixel width of one column; -1 means none was given, which keeps the grid at one span.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
            // Converts the dimension to pixels, or gives -1 when the attribute is absent.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }
        manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division: 1080 px wide with 300 px columns gives 3 spans; 200 px wide gives
            // 0, which is raised to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            if (manager.getSpanCount() != spanCount) manager.setSpanCount(spanCount);
        }
    }
}
