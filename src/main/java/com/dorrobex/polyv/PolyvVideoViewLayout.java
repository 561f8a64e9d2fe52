/*
 * Turns raw touch events into drag and tap callbacks for a video player layout. onTouchEvent
 * records the down point and which half it fell in. On the first move past the touch slop it fixes
 * the gesture as vertical or horizontal, and from then on it passes each move's direction to
 * report. report picks the single listener for that axis, half and sign. The per-gesture fields
 * are reset only on ACTION_DOWN, so a gesture relies on its down event, while the listeners and
 * the detector switch may be set from outside at any time.
 */
package com.dorrobex.polyv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 播放器布局。With the gesture detector on, a vertical drag in the left half of the view calls
 * LeftUp / LeftDown, in the right half RightUp / RightDown, a horizontal drag SwipeLeft /
 * SwipeRight, and a tap Click. start is true on a gesture's first call, end on its last, when the
 * finger lifts.
 */
public class PolyvVideoViewLayout extends RelativeLayout {

	public interface LeftUp { void callback(boolean start, boolean end); }
	public interface LeftDown { void callback(boolean start, boolean end); }
	public interface RightUp { void callback(boolean start, boolean end); }
	public interface RightDown { void callback(boolean start, boolean end); }
	public interface SwipeLeft { void callback(boolean start, boolean end); }
	public interface SwipeRight { void callback(boolean start, boolean end); }
	public interface Click { void callback(boolean start, boolean end); }

	/**
	 * gesture stays NONE until a move leaves the slop square, and an ACTION_UP that finds it still
	 * NONE counts as a tap.
	 */
	private static final int NONE = 0;			// 尚未移动
	private static final int VERTICAL = 1;		// 上下滑动
	private static final int HORIZONTAL = 2;	// 左右滑动

	private boolean needGestureDetector = false;
	private LeftUp leftUp;
	private LeftDown leftDown;
	private RightUp rightUp;
	private RightDown rightDown;
	private SwipeLeft swipeLeft;
	private SwipeRight swipeRight;
	private Click click;

	private int gesture = NONE;
	/**
	 * Fixed at ACTION_DOWN, so a vertical drag that crosses the middle still reports to the side
	 * it began on.
	 */
	private boolean leftHalf = false;	// 手势是否从左半边开始
	/**
	 * Set by the first report, so start is true only once per gesture; ACTION_UP makes no end call
	 * when no move ever reported.
	 */
	private boolean started = false;	// 是否已回调过
	private float downX, downY, lastX, lastY;
	/**
	 * Kept across moves so the end call at ACTION_UP, which has no motion of its own, repeats the
	 * last nonzero direction. For example, down at y 200, a move to 150 (delta -50) and a move to
	 * 180 (delta 30) end as a Down call.
	 */
	private float lastDelta = 0;		// 最近一次移动的方向

	public PolyvVideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNeedGestureDetector(boolean needGestureDetector) {
		this.needGestureDetector = needGestureDetector;
	}

	public void setLeftUp(LeftUp leftUp) { this.leftUp = leftUp; }
	public void setLeftDown(LeftDown leftDown) { this.leftDown = leftDown; }
	public void setRightUp(RightUp rightUp) { this.rightUp = rightUp; }
	public void setRightDown(RightDown rightDown) { this.rightDown = rightDown; }
	public void setSwipeLeft(SwipeLeft swipeLeft) { this.swipeLeft = swipeLeft; }
	public void setSwipeRight(SwipeRight swipeRight) { this.swipeRight = swipeRight; }
	public void setClick(Click click) { this.click = click; }

	/**
	 * True when at least one of the seven listeners is set; onTouchEvent itself never reads it.
	 */
	public boolean hasGestureListener() {
		return leftUp != null || leftDown != null || rightUp != null || rightDown != null
				|| swipeLeft != null || swipeRight != null || click != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With the detector off the event gets RelativeLayout's own handling and no listener is
		// called.
		if (!needGestureDetector) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			gesture = NONE;
			started = false;
			// Compared with half the current width; before layout the width is 0, so every touch
			// at x 0 or more counts as the right half.
			leftHalf = x < getWidth() / 2f;
			break;
		case MotionEvent.ACTION_MOVE:
			if (gesture == NONE) {
				// The slop is a square: the gesture stays NONE while both axes have moved at most
				// slop pixels from the down point.
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(x - downX) <= slop && Math.abs(y - downY) <= slop) {
					break;
				}
				// The axis is fixed once, by the larger displacement from the down point at that
				// move; a tie goes HORIZONTAL, and later moves count only their component along
				// the chosen axis.
				gesture = Math.abs(y - downY) > Math.abs(x - downX) ? VERTICAL : HORIZONTAL;
			}
			// The delta is taken from the previous move, not the down point, so each call reports
			// the current direction; the first counted delta spans all the motion made inside the
			// slop.
			float delta = gesture == VERTICAL ? y - lastY : x - lastX;
			lastX = x;
			lastY = y;
			// A move with no motion along the chosen axis reports nothing and leaves lastDelta
			// unchanged.
			if (delta != 0) {
				lastDelta = delta;
				report(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting without ever leaving the slop is a tap, reported as one call with start and
			// end both true.
			if (gesture == NONE) {
				if (click != null) {
					click.callback(true, true);
				}
			} else if (started) {
				// The end call reuses lastDelta from this gesture, which is safe because started
				// can only be true after a move with a nonzero delta.
				report(true);
			}
			break;
		default:
			break;
		}
		// Every event is consumed while the detector is on, so the view keeps receiving the moves
		// and the up event of the gesture.
		return true;
	}

	/** 按手势方向回调，lastDelta 小于 0 为向上或向左。 */
	private void report(boolean end) {
		// The start flag is used up before a listener is chosen, so a first move whose listener is
		// null still makes the next call's start false.
		boolean start = !started;
		started = true;
		// A negative delta means up (y grows downward) or left; because delta is never 0 here,
		// each call goes to exactly one listener or, if that one is null, to none.
		if (gesture == HORIZONTAL) {
			if (lastDelta < 0 && swipeLeft != null) {
				swipeLeft.callback(start, end);
			} else if (lastDelta > 0 && swipeRight != null) {
				swipeRight.callback(start, end);
			}
		} else if (leftHalf) {
			if (lastDelta < 0 && leftUp != null) {
				leftUp.callback(start, end);
			} else if (lastDelta > 0 && leftDown != null) {
				leftDown.callback(start, end);
			}
		} else if (lastDelta < 0 && rightUp != null) {
			rightUp.callback(start, end);
		} else if (lastDelta > 0 && rightDown != null) {
			rightDown.callback(start, end);
		}
	}
}
