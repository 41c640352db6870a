/*
 * Holds two overlapping children. One is an ImageView showing the SunRefreshView drawable, added
 * in the constructor; the other is the scrolling content, found later. A drag is detected in
 * onInterceptTouchEvent or onTouchEvent, and each move shifts the content and the drawable by the
 * same delta. On release the view either starts refreshing or animates back through moveTo.
 * mCurrentOffsetTop is the single record of how far the content is pulled, and it is re-read from
 * the content's top after every shift.
 */
package com.belvolio.pull;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 下拉刷新容器:包着一个列表,列表在顶部时向下拉,列表随手指下移,上方露出 SunRefreshView 的图画;
 * 拉过刷新距离后松手,停在刷新位置并通知 OnRefreshListener,直到 setRefreshing(false) 收回。
 */
public class PullToRefreshView extends android.view.ViewGroup {

	/** 刷新距离 dp */
	private static final int DRAG_MAX_DISTANCE = 100;
	/** 列表移动的距离是手指移动距离的一半 */
	private static final float DRAG_RATE = .5f;
	/**
	 * Length in milliseconds of each moveTo animation.
	 */
	private static final int BACK_DURATION = 300;

	private View mTarget;
	private ImageView mRefreshView;
	private BaseRefreshView mBaseRefreshView;
	private int mTotalDragDistance;
	/**
	 * Pixels the content sits below the top padding; 0 at rest.
	 */
	private int mCurrentOffsetTop;
	private int mTouchSlop;
	private float mInitialY;
	private boolean mIsBeingDragged;
	private boolean mRefreshing;
	private OnRefreshListener mListener;
	private ValueAnimator mAnimator;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The threshold in pixels, e.g. 100 dp at density 2 is 200 px.
		mTotalDragDistance = Util.convertDpToPixel(context, DRAG_MAX_DISTANCE);
		mRefreshView = new ImageView(context);
		mBaseRefreshView = new SunRefreshView(context, this);
		mRefreshView.setImageDrawable(mBaseRefreshView);
		addView(mRefreshView);
	}

	public int getTotalDragDistance() {
		return mTotalDragDistance;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 显示或收起刷新状态,不通知监听者 */
	public void setRefreshing(boolean refreshing) {
		// Repeated calls are ignored, so a second start neither restarts the animation nor moves
		// the content.
		if (mRefreshing == refreshing) {
			return;
		}
		mRefreshing = refreshing;
		if (refreshing) {
			// Shown fully pulled and held at the threshold while the drawable animates.
			mBaseRefreshView.setPercent(1f, true);
			moveTo(mTotalDragDistance);
			mBaseRefreshView.start();
		} else {
			mBaseRefreshView.stop();
			moveTo(0);
		}
	}

	/**
	 * Picks the last child that is not the refresh image and caches it; returns null while there
	 * is none.
	 */
	private View target() {
		if (mTarget == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) != mRefreshView) {
					mTarget = getChildAt(i);
				}
			}
		}
		return mTarget;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exactly the padded size, so the image and the content overlap fully.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = r - l - getPaddingRight();
		int bottom = b - t - getPaddingBottom();
		mRefreshView.layout(left, top, right, bottom);
		if (target() != null) {
			// Adding the current offset keeps a pulled or refreshing position across relayouts.
			mTarget.layout(left, top + mCurrentOffsetTop, right, bottom + mCurrentOffsetTop);
		}
	}

	/** 列表还能向上滚时,下拉交给列表 */
	private boolean canPull() {
		// Pulling is off while refreshing or disabled, and while the content can still scroll up.
		return isEnabled() && !mRefreshing && target() != null && !mTarget.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the touch slop starts a drag; upward swipes stay with
			// the content.
			if (ev.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true takes the rest of the gesture from the content, and it then arrives at
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 列表没有接手这次触摸(例如点在空白处)时从这里开始
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && canPull() && ev.getY() - mInitialY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// For example, a 150 px finger move gives drag 75. With a 200 px threshold the
				// percent is 0.375 and the content sits 75 px down. It never goes lower than twice
				// the threshold.
				float drag = Math.max(0, (ev.getY() - mInitialY) * DRAG_RATE);
				mBaseRefreshView.setPercent(drag / mTotalDragDistance, true);
				// Applied as a delta from the current position, because setTargetOffsetTop moves
				// relatively.
				setTargetOffsetTop((int) Math.min(drag, mTotalDragDistance * 2) - mCurrentOffsetTop);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Refreshing is entered before the listener is called, so the listener already
				// sees the refreshing state.
				if (mCurrentOffsetTop >= mTotalDragDistance) {
					setRefreshing(true);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mBaseRefreshView.setPercent(0f, true);
					moveTo(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setTargetOffsetTop(int offset) {
		// A zero delta is dropped to avoid a needless redraw.
		if (target() == null || offset == 0) {
			return;
		}
		mTarget.offsetTopAndBottom(offset);
		mBaseRefreshView.offsetTopAndBottom(offset);
		// Re-derived from the real top instead of being summed, so it stays exact after an
		// interrupted animation.
		mCurrentOffsetTop = mTarget.getTop() - getPaddingTop();
		invalidate();
	}

	/** 列表平滑移到离顶部 top 像素处 */
	private void moveTo(int top) {
		// Cancelling first stops an earlier animation from fighting this one.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(mCurrentOffsetTop, top);
		mAnimator.setDuration(BACK_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Animator values are absolute positions; subtracting the current offset turns
				// each frame into the delta that setTargetOffsetTop expects.
				setTargetOffsetTop((Integer) animation.getAnimatedValue() - mCurrentOffsetTop);
			}
		});
		mAnimator.start();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
