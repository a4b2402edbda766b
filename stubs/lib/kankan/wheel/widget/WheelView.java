/*
 * Stand-in for android-wheel's kankan.wheel.widget.WheelView (com.isanwenyu.android-wheel:wheel:2.1,
 * an AAR no registry serves here): a vertical picker drawing the adapter's items with the current
 * one in the middle row. Dragging moves the selection; the scrolling listeners are told when a
 * drag starts and ends, and when setCurrentItem(index, true) moves it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A simplified picker: it draws the adapter's items around the current one, with grey lines
 * framing the middle row, and a drag moves the selection in whole rows, clamped to the ends.
 */
public class WheelView extends View {
    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5, currentItem, downItem, dragOffset;
    private float downY;
    private boolean scrolling;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** An index outside the adapter's items is ignored. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) return;
        currentItem = index;
        invalidate();
        // No scroll runs here; both listener calls come at once, unlike the library wheel, which
        // scrolls smoothly and calls the listeners when the scroll ends.
        if (animated) {
            for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
            for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int row = 0;
        if (adapter != null && adapter.getItemsCount() > 0) {
            View item = adapter.getItem(0);
            item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            row = item.getMeasuredHeight();
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(row * visibleItems, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) return;
        int row = getHeight() / visibleItems, half = visibleItems / 2;
        for (int k = -half - 1; k <= half + 1; k++) {
            int index = currentItem + k;
            if (index < 0 || index >= adapter.getItemsCount()) continue;
            View item = adapter.getItem(index);
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(row, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), row);
            canvas.save();
            canvas.translate(0, (half + k) * row + dragOffset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, half * row, getWidth(), half * row, linePaint);
        canvas.drawLine(0, (half + 1) * row, getWidth(), (half + 1) * row, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) return true;
        int row = Math.max(1, getHeight() / visibleItems);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
                }
                int dy = (int) (event.getY() - downY);
                currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, downItem - Math.round(dy / (float) row)));
                dragOffset = Math.max(-row / 2, Math.min(row / 2, dy - (downItem - currentItem) * row));
                invalidate();
                break;
            // On release the wheel stops at once, while the library wheel can fling and then
            // settle on an item.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
                }
                break;
        }
        return true;
    }
}
