/*
 * Tests the gesture detection of PolyvVideoViewLayout on a 400 by 300 layout, where every listener
 * records its name and flags in calls. drag builds the down, move and up events, and
 * PolyvVideoModuleTest also uses it on the module's player view.
 */
package com.dorrobex.polyv;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolyvVideoViewLayoutTest {

	private final List<String> calls = new ArrayList<>();
	private final PolyvVideoViewLayout layout = new PolyvVideoViewLayout(RuntimeEnvironment.getApplication(), null);

	/** Touches down at the first point, moves through the others and lifts at the last. */
	public static void drag(View view, float... xy) {
		// xy holds x,y pairs, and last indexes the final pair, which is sent both as the last down
		// or move and as the up; a one-pair drag is therefore a tap.
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
		}
		// Event times are only increasing counts; the detector reads positions alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, xy.length, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
	}

	private void record(String name, boolean start, boolean end) {
		calls.add(name + (start ? " start" : "") + (end ? " end" : ""));
	}

	@Before
	public void setUp() {
		// The layout gives a width of 400, so an x below 200 is the left half.
		layout.layout(0, 0, 400, 300);
		layout.setNeedGestureDetector(true);
		layout.setLeftUp((start, end) -> record("leftUp", start, end));
		layout.setLeftDown((start, end) -> record("leftDown", start, end));
		layout.setRightUp((start, end) -> record("rightUp", start, end));
		layout.setRightDown((start, end) -> record("rightDown", start, end));
		layout.setSwipeLeft((start, end) -> record("swipeLeft", start, end));
		layout.setSwipeRight((start, end) -> record("swipeRight", start, end));
		layout.setClick((start, end) -> record("click", start, end));
	}

	@Test
	public void verticalDragsFollowTheHalfAndDirection() {
		// In the first drag, down at y 200 and up to 150 gives leftUp start (delta -50), and back
		// to 180 gives leftDown (delta 30); the end call repeats leftDown. In the second drag the
		// first move is mostly downward, so it is vertical in the right half.
		drag(layout, 100, 200, 100, 150, 100, 180);
		drag(layout, 300, 100, 302, 150, 300, 120);
		assertEquals("[leftUp start, leftDown, leftDown end, rightDown start, rightUp, rightUp end]", calls.toString());
	}

	@Test
	public void horizontalDragsSwipe() {
		// The first move is 50 left and 10 down, so the axis is horizontal and the later vertical
		// motion is ignored.
		drag(layout, 300, 100, 250, 110, 200, 100);
		drag(layout, 100, 100, 150, 100);
		assertEquals("[swipeLeft start, swipeLeft, swipeLeft end, swipeRight start, swipeRight end]", calls.toString());
	}

	@Test
	public void aTouchWithinTheSlopIsAClick() {
		// Moves of 2 and 1 pixels stay inside the touch slop, so the lift is a tap.
		drag(layout, 100, 100, 102, 101);
		assertEquals("[click start end]", calls.toString());
	}

	@Test
	public void nothingIsReportedWithTheDetectorOff() {
		// With the detector off the events go to RelativeLayout and no listener runs.
		layout.setNeedGestureDetector(false);
		drag(layout, 100, 200, 100, 100);
		drag(layout, 100, 100);
		assertEquals("[]", calls.toString());
	}
}
