/* Stand-in for taptwo's ViewFlow (no registry serves the library): a working view that flows horizontally over an Adapter's views, keeping a side buffer of views on each side of the selected one, moved by drag, fling or an auto-flow timer, and telling its CircleFlowIndicator the current position. */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewFlow extends AdapterView<Adapter> {

    /** A release faster than this (px/s) moves to the neighbour in the fling's direction. */
    private static final int SNAP_VELOCITY = 600;
    private static final int SNAP_DURATION = 400;
    private static final int FRAME_MS = 16;
    /** Time between two auto-flow moves. */
    private static final long TIME_SPAN = 3000;

    private Adapter adapter;
    /** Views kept on each side of the selected one; also the number of real items (see getViewsCount). */
    private int sideBuffer = 2;
    /** Adapter position of the selected view. */
    private int currentAdapterIndex;
    /** Index of the selected view among the loaded views (the children). */
    private int currentBufferIndex;
    private final List<View> loadedViews = new ArrayList<View>();
    private CircleFlowIndicator indicator;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private boolean dragging;
    /** Buffer index the running snap ends on, or -1. */
    private int nextScreen = -1;
    private int lastHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private boolean autoFlow;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                handler.postDelayed(this, FRAME_MS);
            } else if (nextScreen >= 0) {
                int target = nextScreen;
                nextScreen = -1;
                viewSwitched(target - currentBufferIndex);
            }
        }
    };

    private final Runnable autoFlowStep = new Runnable() {
        @Override
        public void run() {
            if (!autoFlow) {
                return;
            }
            if (!dragging && nextScreen < 0 && currentBufferIndex < loadedViews.size() - 1) {
                snapToScreen(currentBufferIndex + 1);
            }
            handler.postDelayed(this, TIME_SPAN);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter != null && adapter.getCount() > 0) {
                setSelection(Math.min(currentAdapterIndex, adapter.getCount() - 1));
            } else {
                resetViews();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int id = context.getResources().getIdentifier("sidebuffer", "attr", context.getPackageName());
        if (attrs != null && id != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
            sideBuffer = Math.max(1, a.getInt(0, sideBuffer));
            a.recycle();
        }
    }

    // ---- adapter and selection ----

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (adapter == null || adapter.getCount() == 0) {
            resetViews();
        } else {
            setSelection(0);
        }
    }

    /** Sets how many views are kept on each side of the selected one (the real number of items). */
    public void setmSideBuffer(int buffer) {
        sideBuffer = Math.max(1, buffer);
        if (adapter != null && adapter.getCount() > 0) {
            setSelection(currentAdapterIndex);
        }
    }

    /** The number of real items the indicator shows: the side buffer, none without views. */
    int getViewsCount() {
        // Gives 0 with no adapter or an empty one, whereas taptwo's ViewFlow returns the side
        // buffer in every case.
        return adapter == null || adapter.getCount() == 0 ? 0 : sideBuffer;
    }

    @Override
    public int getSelectedItemPosition() {
        return currentAdapterIndex;
    }

    @Override
    public View getSelectedView() {
        return currentBufferIndex < loadedViews.size() ? loadedViews.get(currentBufferIndex) : null;
    }

    /** Shows the view at this adapter position, loading the side buffer around it. */
    @Override
    public void setSelection(int position) {
        nextScreen = -1;
        scroller.forceFinished(true);
        handler.removeCallbacks(scrollStep);
        if (adapter == null || adapter.getCount() == 0) {
            resetViews();
            return;
        }
        position = Math.max(0, Math.min(position, adapter.getCount() - 1));
        List<View> recycle = new ArrayList<View>(loadedViews);
        loadedViews.clear();
        removeAllViewsInLayout();
        currentAdapterIndex = position;
        int first = Math.max(0, position - sideBuffer);
        int last = Math.min(adapter.getCount() - 1, position + sideBuffer);
        for (int i = first; i <= last; i++) {
            View convert = recycle.isEmpty() ? null : recycle.remove(0);
            addLoaded(loadedViews.size(), i, convert);
        }
        currentBufferIndex = position - first;
        requestLayout();
        scrollTo(currentBufferIndex * getWidth(), 0);
        switched();
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        indicator = flowIndicator;
        indicator.setViewFlow(this);
    }

    /** Moves on to the next view every few seconds until the view is detached. */
    public void startAutoFlowTimer() {
        autoFlow = true;
        handler.removeCallbacks(autoFlowStep);
        handler.postDelayed(autoFlowStep, TIME_SPAN);
    }

    private void resetViews() {
        loadedViews.clear();
        removeAllViewsInLayout();
        currentAdapterIndex = 0;
        currentBufferIndex = 0;
        requestLayout();
        invalidate();
    }

    private void addLoaded(int bufferIndex, int adapterPosition, View convert) {
        View child = adapter.getView(adapterPosition, convert, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        loadedViews.add(bufferIndex, child);
        addViewInLayout(child, bufferIndex, lp, true);
        if (getWidth() > 0) {
            measureChild(child, lastHeightSpec);
        }
    }

    /** After a snap by {@code direction} views: moves the selection and shifts the buffer. */
    private void viewSwitched(int direction) {
        if (direction == 0 || adapter == null) {
            return;
        }
        int step = direction > 0 ? 1 : -1;
        for (int n = 0; n != direction; n += step) {
            currentAdapterIndex += step;
            currentBufferIndex += step;
            if (step > 0) {
                View recycled = null;
                if (currentBufferIndex > sideBuffer) {
                    recycled = loadedViews.remove(0);
                    removeViewInLayout(recycled);
                    currentBufferIndex--;
                }
                int newLast = currentAdapterIndex + sideBuffer;
                if (newLast < adapter.getCount()) {
                    addLoaded(loadedViews.size(), newLast, recycled);
                }
            } else {
                View recycled = null;
                if (loadedViews.size() - 1 - currentBufferIndex > sideBuffer) {
                    recycled = loadedViews.remove(loadedViews.size() - 1);
                    removeViewInLayout(recycled);
                }
                int newFirst = currentAdapterIndex - sideBuffer;
                if (newFirst >= 0) {
                    addLoaded(0, newFirst, recycled);
                    currentBufferIndex++;
                }
            }
        }
        layoutChildren();
        scrollTo(currentBufferIndex * getWidth(), 0);
        invalidate();
        switched();
    }

    /**
     * Only the indicator hears of a switch here; taptwo's ViewFlow also reports it to a listener
     * set with setOnViewSwitchListener, which this class does not have.
     */
    private void switched() {
        if (indicator != null) {
            indicator.onSwitched(getSelectedView(), currentAdapterIndex);
        }
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, loadedViews.size() - 1));
        nextScreen = whichScreen;
        int dx = whichScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SNAP_DURATION);
        handler.removeCallbacks(scrollStep);
        handler.post(scrollStep);
    }

    // ---- measure and layout ----

    private void measureChild(View child, int heightSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() > 0 ? getWidth() : getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        LayoutParams lp = child.getLayoutParams();
        int childHeightSpec = heightSpec;
        if (lp != null && lp.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        child.measure(widthSpec, childHeightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        lastHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), heightMode);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec = lastHeightSpec;
            if (lp != null && lp.height > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(widthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
                : heightMode == MeasureSpec.AT_MOST
                        ? Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)) : maxHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
        if (nextScreen < 0 && !dragging) {
            scrollTo(currentBufferIndex * (r - l), 0);
        }
    }

    private void layoutChildren() {
        int width = getWidth();
        for (int i = 0; i < loadedViews.size(); i++) {
            View child = loadedViews.get(i);
            child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
        }
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                dragging = false;
                track(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startDrag(ev);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (loadedViews.isEmpty()) {
            return false;
        }
        track(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    int dx = (int) (lastMotionX - ev.getX());
                    lastMotionX = ev.getX();
                    int max = (loadedViews.size() - 1) * getWidth();
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    if (velocity > SNAP_VELOCITY && currentBufferIndex > 0) {
                        snapToScreen(currentBufferIndex - 1);
                    } else if (velocity < -SNAP_VELOCITY && currentBufferIndex < loadedViews.size() - 1) {
                        snapToScreen(currentBufferIndex + 1);
                    } else {
                        int width = Math.max(1, getWidth());
                        snapToScreen((getScrollX() + width / 2) / width);
                    }
                }
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastMotionX = ev.getX();
        scroller.forceFinished(true);
        handler.removeCallbacks(scrollStep);
        nextScreen = -1;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoFlowStep);
        handler.removeCallbacks(scrollStep);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFlow) {
            startAutoFlowTimer();
        }
    }
}
