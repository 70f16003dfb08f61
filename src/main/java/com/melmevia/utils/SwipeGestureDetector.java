/*
 * Checks the start and end points and the horizontal speed of each fling against three pixel
 * thresholds, and reports the flings that pass to the listener given to the constructor.
 */
package com.melmevia.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that turns horizontal flings into {@link SwipeListener} calls: a fling from
 * left to right calls onLeftSwipe, from right to left onRightSwipe. Flings that travel more
 * vertically than horizontally, too short or too slow are left to the other views.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private SwipeListener swipeListener;

	public SwipeGestureDetector(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float distanceX = e2.getX() - e1.getX();
		float distanceY = e2.getY() - e1.getY();
		// Rejects flings that drift: with dy at 260 the first limit fails, and with dx at 100 and
		// dy at 150 the second one does.
		if (Math.abs(distanceY) > SWIPE_MAX_OFF_PATH || Math.abs(distanceX) <= Math.abs(distanceY)) {
			return false;
		}
		// Needs more than 120 px of travel and more than 200 px/s horizontally: dx 150 at 300 px/s
		// counts, while dx 110 does not.
		if (Math.abs(distanceX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (distanceX > 0) {
				swipeListener.onLeftSwipe();
			} else {
				swipeListener.onRightSwipe();
			}
			return true;
		}
		return false;
	}
}
