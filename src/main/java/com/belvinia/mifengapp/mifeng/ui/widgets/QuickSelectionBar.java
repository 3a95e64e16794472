/*
 * Splits its height into equal cells, one per indexer entry in the SparseArray's key order, and
 * draws each label centred in its cell. Touch down and move map the y position to a cell through
 * indexAt, highlighting that cell black. The listener is notified only when the cell differs from
 * the last one. Up or cancel clears the highlight so the next touch reports again, and setIndexer
 * resets the selection too.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

/**
 * Vertical index bar beside a sectioned list. It shows the labels of the indexer (section key to
 * label) top to bottom, and touching or sliding over it reports the label's position in the
 * indexer to the listener, once per change.
 */
public class QuickSelectionBar extends View {

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private SparseArray<String> indexer;
    private OnIndexSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no label is highlighted, so the first cell touched is always reported.
     */
    private int selected = -1;

    public QuickSelectionBar(Context context) {
        this(context, null);
    }

    public QuickSelectionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 12.0F));
    }

    public void setIndexer(SparseArray<String> indexer) {
        this.indexer = indexer;
        // Clearing the selection makes the first touch on the new labels report even if it lands
        // on the same position.
        selected = -1;
        invalidate();
    }

    public void setOnItemSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return indexer == null ? 0 : indexer.size();
    }

    /**
     * The label position under y, clamped to the bar; -1 with no labels.
     */
    public int indexAt(float y) {
        int count = count();
        if (count == 0 || getHeight() == 0) {
            return -1;
        }
        // The cell comes from the share of the height: with height 260 and 26 labels, y = 55 gives
        // 55 / 260 * 26 = 5.5, cut to 5. During a drag past either end, y clamps to the first or
        // last cell.
        int index = (int) (y / getHeight() * count);
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float cell = getHeight() / (float) count;
        float x = getWidth() / 2f;
        for (int i = 0; i < count; i++) {
            String label = indexer.valueAt(i);
            // Long labels such as the recent-contacts header show their first character.
            if (label != null && label.length() > 1) {
                label = label.substring(0, 1);
            }
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            // Sets the baseline so the text is centred vertically in cell i, using the same ascent
            // and descent trick as for centring a single line.
            float y = cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(label == null ? "" : label, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(event.getY());
                // Repeats are dropped while sliding within one cell, so the listener fires once
                // per cell entered.
                if (index != -1 && index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onIndexSelected(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
