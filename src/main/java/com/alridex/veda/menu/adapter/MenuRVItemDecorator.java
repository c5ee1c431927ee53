/*
 * Draws a one-pixel grey divider along the bottom edge of each visible row of a RecyclerView,
 * inset by the list's left and right padding. onDraw paints it before the rows draw, beneath their
 * content.
 */
package com.alridex.veda.menu.adapter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A thin grey line under each menu row. */
public class MenuRVItemDecorator extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public MenuRVItemDecorator() {
        paint.setColor(Color.parseColor("#E0E0E0"));
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle runs from getBottom()-1 to getBottom(), one pixel inside the row, so
            // no item offset is needed. For example, a row ending at y=120 gets the line from 119
            // to 120.
            c.drawRect(parent.getPaddingLeft(), child.getBottom() - 1, parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom(), paint);
        }
    }
}
