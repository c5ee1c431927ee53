/*
 * Gives every list item 16-pixel left, right and bottom offsets, and only the first item a top
 * offset, so neighbouring items are 16 pixels apart rather than 32.
 */
package com.alridex.veda.Utilities;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The same space around every item of a vertical list. */
public class EqualSpacingRecyclerViewItemDecorationLinearLayout extends RecyclerView.ItemDecoration {
    private static final int SPACING = 16;

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view with no adapter position reports NO_POSITION (-1) and gets no top offset.
        int position = parent.getChildAdapterPosition(view);
        outRect.set(SPACING, position == 0 ? SPACING : 0, SPACING, SPACING);
    }
}
