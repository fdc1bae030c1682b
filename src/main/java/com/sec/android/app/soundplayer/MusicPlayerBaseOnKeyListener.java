/*
 * Turns a D-pad center key-down into a synthetic tap, dispatching a touch down and then up at the
 * center of the view's focused rectangle. It always returns false, so the key event still reaches
 * other handlers.
 */
package com.sec.android.app.soundplayer;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class MusicPlayerBaseOnKeyListener implements View.OnKeyListener {
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// simulate a tap at the center of the focused area
				Rect focusRect = new Rect();
				v.getFocusedRect(focusRect);
				// Event times are fixed at 1. The same event is reused for the up action and
				// recycled afterwards.
				MotionEvent tapEvent = MotionEvent.obtain(1L, 1L, MotionEvent.ACTION_DOWN, focusRect.exactCenterX(), focusRect.exactCenterY(), 0);
				v.dispatchTouchEvent(tapEvent);

				tapEvent.setAction(MotionEvent.ACTION_UP);
				v.dispatchTouchEvent(tapEvent);
				tapEvent.recycle();
			}
		}
		return false;
	}
}
