/*
 * Applies the four pixel offsets given to the constructor to every item alike.
 */
package com.alridex.veda.Utilities;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Given spaces around every item. */
public class EqualSpacingRecyclerViewItemDecorationLinearLayout2 extends RecyclerView.ItemDecoration {
    private final int left, top, right, bottom;

    public EqualSpacingRecyclerViewItemDecorationLinearLayout2(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Offsets of neighbouring items add up: with top 8 and bottom 8 the items sit 16 pixels
        // apart, while the first and last items get only 8 at their outer edge.
        outRect.set(left, top, right, bottom);
    }
}
