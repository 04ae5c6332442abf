package com.solvimex.bedding.smartbedwifi.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A wheel of text rows: the current item sits in the middle at full strength, and the items
 * before and after it (as many as fit) fade towards the edges. The rows come from a WheelAdapter; call its
 * notifyDataSetChanged after the data change.
 */
public class WheelView extends View {

    /** Rows shown above and below the current item. */
    private static final int SIDE_ROWS = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private WheelAdapter adapter;
    private int currentItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        rowHeight = textPaint.getTextSize() * 2;
    }

    public void setAdapter(WheelAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.wheelView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.wheelView = this;
        }
        onDataChanged();
    }

    /** Centres the wheel on the item at this position (clamped to the list). */
    public void setCurrentItem(int position) {
        currentItem = position;
        onDataChanged();
    }

    private void onDataChanged() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (rowHeight * (2 * SIDE_ROWS + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Baseline offset that puts the text's middle on the row's middle.
        float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = -SIDE_ROWS; i <= SIDE_ROWS; i++) {
            int position = currentItem + i;
            float rowCenter = centerY + i * rowHeight;
            // Rows that do not fit in the view's height are left out rather than cut.
            if (position < 0 || position >= count
                    || rowCenter - rowHeight / 2 < 0 || rowCenter + rowHeight / 2 > getHeight()) {
                continue;
            }
            String text = adapter.getItem(position);
            if (text == null) {
                continue;
            }
            textPaint.setAlpha(255 * (SIDE_ROWS + 1 - Math.abs(i)) / (SIDE_ROWS + 1));
            canvas.drawText(text, centerX, rowCenter + textOffset, textPaint);
        }
    }

    /**
     * Supplies the wheel's rows.
     */
    public static abstract class WheelAdapter {
        private WheelView wheelView;

        protected abstract int getItemCount();

        protected abstract String getItem(int position);

        /** Redraws the wheel this adapter is set on. */
        public void notifyDataSetChanged() {
            if (wheelView != null) {
                wheelView.onDataChanged();
            }
        }
    }
}
