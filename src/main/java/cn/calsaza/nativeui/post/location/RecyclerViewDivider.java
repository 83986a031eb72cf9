/*
 * Draws a solid bar of dividerHeight pixels in the paint's colour below every visible row.
 * getItemOffsets reserves that space under each child, and onDraw paints it before the rows
 * themselves are drawn.
 */
package cn.calsaza.nativeui.post.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** 分割线: a line of the given height and colour under each row. */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int mDividerHeight;
    private final Paint mPaint = new Paint();

    public RecyclerViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        mDividerHeight = dividerHeight;
        mPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so every row, the last included, gets a bar beneath it.
        outRect.set(0, 0, 0, mDividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // For example, with height 2, a child ending at y = 100 gets a bar from y 100 to 102,
            // as wide as the child.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                    child.getBottom() + mDividerHeight, mPaint);
        }
    }
}
