/*
 * Gives every RecyclerView item the same left, right and bottom offset, in pixels from the
 * constructor value, with no top offset, so vertical gaps come only from each item's bottom.
 */
package com.cyrilin.backstage.workhoursponsor;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingDecoration extends RecyclerView.ItemDecoration{
    private final int spacing;

    public SpacingDecoration(int spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
