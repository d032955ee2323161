/*
 * Gives every item of the RecyclerView the same fixed offsets on each side, set once at
 * construction and applied whatever the item's position.
 */
package com.dorravik.sports.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space, in pixels, around every item of a list or grid.
 */
public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public GridSpacesItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Both neighbours get their offsets, so the gap between two items is the sum: a right of 8
        // and a left of 8 make 16.
        outRect.set(left, top, right, bottom);
    }
}
