package com.melmevia.utils;

/**
 * Horizontal swipe callbacks: left-to-right calls onLeftSwipe, right-to-left calls onRightSwipe.
 */
public interface SwipeListener {
	/**
	 * A callback method which gets called when user swipes the finger from left to right
	 */
	public void onLeftSwipe();
	
	/**
	 * A callback method which gets called when user swipes the finger from right to left
	 */
	public void onRightSwipe();

}
