package com.emc.mobileapps.elabnavigator.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Puts the given space (in pixels) around every item of a list, once between two items. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mSpace;
        outRect.right = mSpace;
        outRect.bottom = mSpace;
        // Only the first item gets top space, and every item gets bottom space. Two neighbours are
        // therefore mSpace apart, not twice that.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? mSpace : 0;
    }
}
