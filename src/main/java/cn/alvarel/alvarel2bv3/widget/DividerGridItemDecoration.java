/*
 * Draws grid lines for a RecyclerView: getItemOffsets reserves a strip of size pixels right of and
 * below each child, and onDraw paints those strips, so lines never cover cell content. The width
 * is half a dp rounded, at least one pixel.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Thin grid lines right of and below each cell. */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public DividerGridItemDecoration(Context context) {
        paint.setColor(0xFFE0E0E0);
        // Density 3.0 gives round(1.5) = 2, density 1.0 gives round(0.5) = 1, and density 0.75
        // gives round(0.375) = 0, raised to 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The vertical strip runs down to bottom + size, so it also fills the corner square
            // where one cell's two lines meet.
            canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom() + size, paint);
            // Horizontal strip below the child, exactly as wide as the child.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}
