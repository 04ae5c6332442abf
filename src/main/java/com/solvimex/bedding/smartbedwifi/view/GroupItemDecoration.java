package com.solvimex.bedding.smartbedwifi.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider above each row of a GroupRecyclerAdapter, chosen by the row's type: the group
 * divider above every group title (and the footer) but the first row, the title divider between a
 * title and its first child, and the child divider between children. A null divider draws nothing.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final GroupRecyclerAdapter<?, ?, ?, ?> adapter;
    private Drawable groupDivider;
    private Drawable titleDivider;
    private Drawable childDivider;

    public GroupItemDecoration(GroupRecyclerAdapter<?, ?, ?, ?> adapter) {
        this.adapter = adapter;
    }

    public void setGroupDivider(Drawable groupDivider) {
        this.groupDivider = groupDivider;
    }

    public void setTitleDivider(Drawable titleDivider) {
        this.titleDivider = titleDivider;
    }

    public void setChildDivider(Drawable childDivider) {
        this.childDivider = childDivider;
    }

    private Drawable dividerAbove(int position) {
        if (position == RecyclerView.NO_POSITION || position == 0) {
            return null;
        }
        switch (adapter.getItemType(position)) {
            case FIRST_CHILD:
                return titleDivider;
            case NOT_FIRST_CHILD:
                return childDivider;
            default:
                return groupDivider;
        }
    }

    /** A drawable with no height of its own (e.g. a plain colour) is drawn 1 px high. */
    private static int heightOf(Drawable divider) {
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, heightOf(dividerAbove(parent.getChildAdapterPosition(view))), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = dividerAbove(parent.getChildAdapterPosition(child));
            if (divider == null) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, bottom - heightOf(divider), right, bottom);
            divider.draw(c);
        }
    }
}
