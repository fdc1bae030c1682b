/*
 * Forwards every touch to a gesture detector and returns its result, and also calls the optional
 * handler when a touch lifts inside the view. The bounds test uses view-local coordinates with the
 * edges included, so a release dragged outside the view skips the handler.
 */
package com.sec.android.app.soundplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MusicPlayerBaseOnTouchListener implements View.OnTouchListener {
	public static interface TouchHandler {
		public void doHandle();
	}

	private GestureDetector mGestureDetector;
	private TouchHandler mHandle = null;

	public MusicPlayerBaseOnTouchListener(GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
	}

	public void setHandler(TouchHandler handle) {
		mHandle = handle;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean inside = 0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight();
		if (event.getAction() == MotionEvent.ACTION_UP && inside) {
			if (mHandle != null)
				mHandle.doHandle();
		}
		return mGestureDetector.onTouchEvent(event);
	}
}
