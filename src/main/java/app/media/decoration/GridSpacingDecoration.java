/*
 * Adds a bottom gap under every child of a four-column grid, plus side gaps split so that the
 * space between adjacent columns stays the same. Both gaps are 1 dp, converted to pixels on the
 * first offset request.
 */
package app.media.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ScreenUtils;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int bottomSpacing = -1;
    public int sideSpacing = -1;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The -1 sentinel delays the conversion until a view's context is available, and after
        // that the conversion happens only once.
        if (bottomSpacing == -1) {
            bottomSpacing = ScreenUtils.dpToPx(view.getContext(), 1);
            sideSpacing = ScreenUtils.dpToPx(view.getContext(), 1);
        }

        int position = parent.getChildAdapterPosition(view);
        /*index starting at 0*/
        outRect.bottom = bottomSpacing;

        // The column is the adapter position modulo 4. Edge columns get a full gap on their inner
        // side, and middle columns get half on each side. For example, position 6 falls in column
        // 2. With a spacing of 3 px, integer division gives 1 px on each side.
        int column = position % 4;
        if (column == 0) {
            outRect.right = sideSpacing;
        } else if (column == 1 || column == 2) {
            outRect.left = sideSpacing / 2;
            outRect.right = sideSpacing / 2;
        } else {
            outRect.left = sideSpacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
