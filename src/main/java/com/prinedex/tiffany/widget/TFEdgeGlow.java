/*
 * Animates an overscroll glow through a small state machine driven by pulls, a release and
 * drawing. onPull accumulates pull distance and sets start and finish scales, and onRelease sets
 * up a recede to zero. draw calls updateBounce on each frame to interpolate the scales with
 * TFBounceInterpolator, then draws the glow drawable. draw returns true while more frames are
 * needed, so callers keep invalidating until it returns false. setSize must be called before
 * drawing because the glow height scales by height over width.
 */
package com.prinedex.tiffany.widget;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class TFEdgeGlow {
	/**
	 * Milliseconds for the glow to shrink back to zero after a release.
	 */
	private static final int RECEDE_TIME = 400;

	/**
	 * Milliseconds of a drag pull segment; non-drag pulls run twice as long.
	 */
	private static final int PULL_TIME = 300;

	private static final float PULL_GLOW_BEGIN = 0.5f;
	/**
	 * With both factors at 5, the edge reaches full scale at a pull distance of 0.2, and each unit
	 * of pull change adds 5 to the glow scale.
	 */
	private static final float PULL_DISTANCE_EDGE_FACTOR = 5.0f;
	private static final float PULL_DISTANCE_GLOW_FACTOR = 5.0f;

	private final Drawable mEdge;
	private final Drawable mGlow;

	private int mWidth;
	private int mHeight;

	private float mEdgeAlpha;
	private float mEdgeScaleY;
	private float mGlowAlpha;
	private float mGlowScaleY;

	private float mPullDistance;

	private long mStartTime;
	private float mDuration;

	private final Interpolator mInterpolator;
	private final TFBounceInterpolator mBounceInterpolator;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_ABSORB = 2;
	private static final int STATE_BOUNCE = 3;
	private static final int STATE_DECAY = 4;

	private int mState = STATE_IDLE;

	private float mEdgeScaleYStart;
	private float mEdgeScaleYFinish;
	private float mGlowScaleYStart;
	private float mGlowScaleYFinish;

	/**
	 * Keeps a finished pull from going idle; finish and onRelease clear it.
	 */
	private boolean mBlockDecay = false;
	private boolean mIsDrag = false;

	public TFEdgeGlow(Drawable edge, Drawable glow) {
		mEdge = edge;
		mGlow = glow;

		mInterpolator = new DecelerateInterpolator();
		mBounceInterpolator = new TFBounceInterpolator();
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public boolean isFinished() {
		return mState == STATE_IDLE;
	}

	public void finish() {
		mState = STATE_IDLE;
		mBlockDecay = false;
	}

	public void blockDecay() {
		mBlockDecay = true;
	}

	public void onPull(boolean is_Drag,float deltaDistance) {
		final long now = AnimationUtils.currentAnimationTimeMillis();
		// Pulls are ignored while a decay segment is still running.
		if (mState == STATE_DECAY && now - mStartTime < mDuration) {
			return;
		}
		if (mState != STATE_PULL) {
			mGlowScaleY = 1.0f;
		}
		mState = STATE_PULL;

		mStartTime = now;

		if (is_Drag == true)
			mDuration = PULL_TIME;
		else
			mDuration = PULL_TIME * 2.0f;

		mPullDistance += deltaDistance;

		final float distance = Math.abs(mPullDistance);

		mEdgeAlpha = 1.0f;
		// Edge scale is the pull distance times 5, clamped to [0.5, 1]; for example, distance 0.05
		// gives 0.25, which is raised to 0.5.
		mEdgeScaleY = mEdgeScaleYStart = Math.max(PULL_GLOW_BEGIN, Math.min(distance * PULL_DISTANCE_EDGE_FACTOR, 1.f));

		mGlowAlpha = 1.0f;

		float glowChange = Math.abs(deltaDistance);
		// The glow grows by the size of the delta, unless a positive delta moves a still-negative
		// total back toward zero, which shrinks it.
		if (deltaDistance > 0 && mPullDistance < 0) {
			glowChange = -glowChange;
		}

		if (mPullDistance == 0) {
			mGlowScaleY = 0;
		}

		// Drag sets start and finish equal, so the glow holds steady; otherwise it starts from 0,
		// and the non-drag curve swells to the target midway, then sinks back. For example, scale
		// 1 plus delta 0.1 gives 1.5, capped to [0, 4].
		if (is_Drag) {
			mGlowScaleY = mGlowScaleYStart = Math.min(4.0f,Math.max(0.f, mGlowScaleY + glowChange * PULL_DISTANCE_GLOW_FACTOR));
		} else {
			mGlowScaleY = Math.min(4.0f,Math.max(0.f, mGlowScaleY + glowChange * PULL_DISTANCE_GLOW_FACTOR));
			mGlowScaleYStart = 0.0f;
		}

		mEdgeScaleYFinish = mEdgeScaleY;
		mGlowScaleYFinish = mGlowScaleY;
		mIsDrag = is_Drag;
	}


	public void onRelease() {
		mPullDistance = 0;

		// Only the pull and decay states start the recede; in any other state only the pull
		// distance is reset.
		if (mState != STATE_PULL && mState != STATE_DECAY) {
			return;
		}
		mState = STATE_BOUNCE;
		mEdgeScaleYStart = mEdgeScaleY;
		mGlowScaleYStart = mGlowScaleY;
		mEdgeScaleYFinish = 0.f;
		mGlowScaleYFinish = 0.f;

		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mDuration = RECEDE_TIME;
		mBlockDecay = false;
		// Recedes on the rising drag curve; the non-drag curve would bring the glow back.
		mIsDrag = true;
	}

	public boolean draw(Canvas canvas) {
		updateBounce();

		mEdge.getIntrinsicHeight();
		final int glowHeight = mGlow.getIntrinsicHeight();

		// For example, width 1000, height 200, intrinsic height 100 and scale 2 give a glow
		// 100*2*0.2*0.6 = 24 px tall, capped at four times the height.
		float distScale = (float) mHeight/(float)mWidth;

		mGlow.setAlpha((int) (Math.max(0, Math.min(mGlowAlpha, 1)) * 255));
		mGlow.setBounds(
			-mWidth,
			0,
			mWidth * 2,
			(int) Math.min(glowHeight * mGlowScaleY * distScale * 0.6f, mHeight * 4.f));
        mGlow.draw(canvas);

		if (mState == STATE_PULL)
			return true;

		return mState != STATE_IDLE;
	}

	private void updateBounce() {
		long currentTime = AnimationUtils.currentAnimationTimeMillis();
		// Fraction of the segment elapsed, capped at 1; for example, 150 ms into a 300 ms pull
		// gives 0.5.
		float fTimeGradient = Math.min((currentTime - mStartTime)/ mDuration, 1.f);

		final float fTimeCoeff = mBounceInterpolator.compute(mIsDrag, fTimeGradient);
		mEdgeScaleY = mEdgeScaleYStart + (mEdgeScaleYFinish - mEdgeScaleYStart)*fTimeCoeff;
		mGlowScaleY = mGlowScaleYStart + (mGlowScaleYFinish - mGlowScaleYStart)*fTimeCoeff;

		// Near the end of a segment, a bounce goes idle, and a pull goes idle unless decay is
		// blocked.
		if (fTimeGradient >= 0.999f) {
			switch (mState) {
				case STATE_ABSORB:
					mState = STATE_BOUNCE;
					mStartTime = AnimationUtils.currentAnimationTimeMillis();
					mDuration = RECEDE_TIME;

					mEdgeScaleYStart = mEdgeScaleY;
					mGlowScaleYStart = mGlowScaleY;

					mEdgeScaleYFinish = 0.f;
					mGlowScaleYFinish = 0.f;
					break;
				case STATE_PULL:
					if (mBlockDecay == false) {
						float f = (mGlowScaleYFinish != 0) ? (1.f / (mGlowScaleYFinish * mGlowScaleYFinish)) : Float.MAX_VALUE;
						mEdgeScaleY = mEdgeScaleYStart + (mEdgeScaleYFinish - mEdgeScaleYStart)*fTimeCoeff*f;
						mState = STATE_IDLE;
					}
					break;
				case STATE_BOUNCE:
					mState = STATE_IDLE;
					break;
			}
		}
	}

}
