package com.ellevio.mobilebankansar.widget.calendar.wheel;

/**
 * Wheel scrolled listener interface.
 * <p> Wheel scrolled listener checks for two events:
 * <li> Wheel scrolling is started
 * <li> Wheel scrolling is finished
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
