/* Stand-in for taptwo's CircleFlowIndicator (no registry serves the library): a working row of circles, one per real item of its ViewFlow, the current one filled in the active colour. */
package org.taptwo.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

    private int activeColor = 0xFFFFFFFF;
    private int inactiveColor = 0x88FFFFFF;
    private float radius;
    private boolean centered;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewFlow viewFlow;
    private int position;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = styled(context, attrs, "activeColor");
            if (a != null) {
                activeColor = a.getColor(0, activeColor);
                a.recycle();
            }
            a = styled(context, attrs, "inactiveColor");
            if (a != null) {
                inactiveColor = a.getColor(0, inactiveColor);
                a.recycle();
            }
            a = styled(context, attrs, "radius");
            if (a != null) {
                radius = a.getDimension(0, radius);
                a.recycle();
            }
            a = styled(context, attrs, "centered");
            if (a != null) {
                centered = a.getBoolean(0, centered);
                a.recycle();
            }
        }
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setColor(activeColor);
        inactivePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setColor(inactiveColor);
    }

    /** The app's attribute of this name, read from the layout; null when the app declares none. */
    private static TypedArray styled(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        return id == 0 ? null : context.obtainStyledAttributes(attrs, new int[] {id});
    }

    void setViewFlow(ViewFlow flow) {
        viewFlow = flow;
        requestLayout();
        invalidate();
    }

    /** Called by the ViewFlow when it shows the view at this adapter position. */
    void onSwitched(View view, int position) {
        // The active circle changes only when a switch completes, whereas taptwo's indicator also
        // follows the flow's scroll offset and slides the active circle while the views move.
        this.position = position;
        invalidate();
    }

    /** The real item shown, from 0 to the number of circles. */
    int currentCircle() {
        int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
        if (count == 0) {
            return;
        }
        float separation = 3 * radius;
        float width = count * 2 * radius + (count - 1) * separation;
        float left = getPaddingLeft() + radius;
        if (centered) {
            left = (getWidth() - width) / 2 + radius;
        }
        float cy = getPaddingTop() + radius;
        int current = currentCircle();
        for (int i = 0; i < count; i++) {
            float cx = left + i * (2 * radius + separation);
            canvas.drawCircle(cx, cy, radius, i == current ? activePaint : inactivePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
        int wanted = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * 3 * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
