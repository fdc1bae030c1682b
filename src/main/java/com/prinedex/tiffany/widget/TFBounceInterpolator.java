/*
 * Maps a time fraction to progress clamped to [0, 1]: the drag curve rises from 0 to 1 as a
 * quintic, and the other curve peaks at 1 midway, then falls to about 0.03.
 */
package com.prinedex.tiffany.widget;

public class TFBounceInterpolator {

	public float compute(boolean is_drag, float timePercentage) {
		float fRet = 0;

		if (is_drag == true) {
			float f = (timePercentage) - 1;
			fRet = -(f * f * f * f * f);
		} else {
			if (timePercentage < 0.5f) {
				float f = (2 * timePercentage) - 1;
				fRet = (f * f * f * f * f) + 1;
			} else {
				float f = timePercentage - 1.5f;
				fRet = -(f * f * f * f * f);
			}
		}

		if (fRet > 1.0f) {
			fRet = 1.0f;
		} else if (fRet < 0.0f) {
			fRet = 0.0f;
		}

		if (is_drag == true) {
			return 1.0f - fRet;
		}

		return fRet;
	}
}
