/* Stand-in for the kankan wheel's WheelView (no registry serves the library): a working picker that draws the items around the current one, highlights it, and moves it by tap, drag or fling, telling its listeners. */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {

    private static final int TEXT_COLOR = 0xFF888888;
    private static final int CURRENT_TEXT_COLOR = 0xFF222222;
    private static final int BAND_COLOR = 0x1A000000;
    private static final int LINE_COLOR = 0x55000000;
    /** A fling moves the selection as far as it would carry the finger in this many seconds. */
    private static final float FLING_SECONDS = 0.2f;

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final int touchSlop;
    private final int minFlingVelocity;

    private VelocityTracker velocityTracker;
    private float dragStartY;
    private int dragStartItem;
    private boolean dragging;
    /** How far the drawn items are shifted from their resting places while a finger drags them. */
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bandPaint.setColor(BAND_COLOR);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setClickable(true);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        adapter = viewAdapter;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            changeCurrentItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An out-of-range index is clamped to the first or last item here, so index 9 of 5 items gives
     * 4. With no items, the index is kept as given, and a negative one becomes 0. The kankan
     * WheelView instead leaves the current item unchanged, both for an out-of-range index on a
     * non-cyclic wheel and for an empty adapter.
     */
    public void setCurrentItem(int index) {
        changeCurrentItem(clamp(index));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return Math.max(0, index);
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private void changeCurrentItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int textItemHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return (int) Math.ceil((metrics.descent - metrics.ascent) * 1.8f);
    }

    /** The height of one row: the view's height shared among the visible items. */
    private float itemHeight() {
        int content = getHeight() - getPaddingTop() - getPaddingBottom();
        return content > 0 ? (float) content / visibleItems : textItemHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            widest = Math.max(widest, textPaint.measureText(adapter.getItemText(i).toString()));
        }
        int width = (int) Math.ceil(widest) + textItemHeight() + getPaddingLeft() + getPaddingRight();
        int height = textItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), resolveSize(width, widthMeasureSpec)),
                Math.max(getSuggestedMinimumHeight(), resolveSize(height, heightMeasureSpec)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = itemHeight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;

        canvas.drawRect(getPaddingLeft(), centerY - rowHeight / 2f, getWidth() - getPaddingRight(),
                centerY + rowHeight / 2f, bandPaint);
        canvas.drawLine(getPaddingLeft(), centerY - rowHeight / 2f, getWidth() - getPaddingRight(),
                centerY - rowHeight / 2f, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + rowHeight / 2f, getWidth() - getPaddingRight(),
                centerY + rowHeight / 2f, linePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int reach = visibleItems / 2 + 1;
        for (int i = currentItem - reach; i <= currentItem + reach; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            float rowCenter = centerY + (i - currentItem) * rowHeight + dragOffset;
            boolean current = i == currentItem;
            textPaint.setColor(current ? CURRENT_TEXT_COLOR : TEXT_COLOR);
            textPaint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(adapter.getItemText(i).toString(), centerX, rowCenter + baselineShift, textPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float rowHeight = itemHeight();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            dragStartY = event.getY();
            dragStartItem = currentItem;
            dragging = false;
            dragOffset = 0;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        // The kankan WheelView scrolls the items smoothly and then settles them with an animation.
        // This stub instead moves the current item a whole row at a time, once the drag passes
        // half a row, and shifts the drawn items by at most half a row.
        case MotionEvent.ACTION_MOVE: {
            float dy = event.getY() - dragStartY;
            if (!dragging && Math.abs(dy) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                int target = clamp(dragStartItem + Math.round(-dy / rowHeight));
                changeCurrentItem(target);
                float offset = dy + (target - dragStartItem) * rowHeight;
                dragOffset = Math.max(-rowHeight / 2f, Math.min(rowHeight / 2f, offset));
                invalidate();
            }
            return true;
        }
        // A fling jumps straight to its final item with no animation, where the kankan WheelView
        // animates the fling.
        case MotionEvent.ACTION_UP:
            if (dragging) {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                if (Math.abs(velocity) > minFlingVelocity) {
                    changeCurrentItem(clamp(currentItem + Math.round(-velocity * FLING_SECONDS / rowHeight)));
                }
            } else {
                float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                changeCurrentItem(clamp(currentItem + Math.round((event.getY() - centerY) / rowHeight)));
                performClick();
            }
            endTouch();
            return true;
        case MotionEvent.ACTION_CANCEL:
            endTouch();
            return true;
        default:
            return true;
        }
    }

    private void endTouch() {
        dragging = false;
        dragOffset = 0;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        invalidate();
    }
}
