/*
 * Gives each RecyclerView item a fixed gap, in pixels, on its right and bottom without drawing
 * anything.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Leaves space (px) right of and below each item. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and top stay 0, so the first row and column sit flush with the list's edges.
        outRect.set(0, 0, space, space);
    }
}
