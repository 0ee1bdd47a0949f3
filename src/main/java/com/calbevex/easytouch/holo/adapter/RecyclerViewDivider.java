/*
 * Reserves height pixels under every row and paints a rectangle of the set colour in that gap. The
 * rectangle runs from leftMargin past the list's left padding to the list's right padding.
 */
package com.calbevex.easytouch.holo.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given height and colour under each row, indented by leftMargin.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int height;
    private final int leftMargin;
    private final Paint paint = new Paint();

    public RecyclerViewDivider(Context context, int height, int leftMargin, int color) {
        this.height = height;
        this.leftMargin = leftMargin;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // onDraw paints into this reserved space; without it the line would cover the row's own
        // content.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + leftMargin;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Each line sits at the child's layout bottom, so only attached children get one and a
            // row's translation is not followed.
            int top = parent.getChildAt(i).getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
