/*
 * Drives TFEdgeGlow through pull, release, tap, block and finish. After each draw it reads the
 * bounds the glow puts on its glow drawable, to see the glow's height and width and whether it
 * still animates. Time moves only through the main looper's clock, so each step of an animation is
 * reached by idling for a set span. Two more tests pin the values that TFBounceInterpolator
 * computes and the ids that TFResourceBroker hands back for given keys.
 */
package com.prinedex.tiffany.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TFEdgeGlowTest {
	private final Canvas canvas = new Canvas();
	private final ShapeDrawable glowDrawable = drawable();
	/**
	 * Only the second drawable's bounds are read. Both drawables report an intrinsic height of
	 * 100.
	 */
	private final TFEdgeGlow glow = new TFEdgeGlow(drawable(), glowDrawable);

	@Test
	public void pullDrawsGlowFollowingTheViewShapeUpToFourHeights() {
		glow.setSize(200, 100);
		glow.onPull(true, 0.1f);
		assertTrue(glow.draw(canvas));
		// With size 200 by 100, one pull of 0.1 draws a glow 45 high and 600 wide, which is three
		// times the given width.
		assertEquals(45, glowDrawable.getBounds().height());
		assertEquals(600, glowDrawable.getBounds().width());
		assertFalse(glow.isFinished());

		glow.onPull(true, 0.1f);
		glow.draw(canvas);
		assertEquals(60, glowDrawable.getBounds().height());

		glow.setSize(1, 10);
		glow.draw(canvas);
		// A second pull had raised the glow to 60. Shrinking the view to height 10 then caps it at
		// 40, four times the new height.
		assertEquals(40, glowDrawable.getBounds().height());
	}

	@Test
	public void releaseBouncesBackThenIdlesAfter400ms() {
		glow.setSize(200, 100);
		glow.onPull(true, 0.1f);
		glow.onRelease();
		assertTrue(glow.draw(canvas));
		// Right after release the glow keeps its pulled height. 200 ms later it is down to 1, and
		// by 400 ms it is gone.
		assertEquals(45, glowDrawable.getBounds().height());

		advance(200);
		assertTrue(glow.draw(canvas));
		assertEquals(1, glowDrawable.getBounds().height());

		advance(200);
		assertFalse(glow.draw(canvas));
		assertTrue(glow.isFinished());
		assertEquals(0, glowDrawable.getBounds().height());

		glow.onPull(false, 0.1f);
		advance(150);
		glow.draw(canvas);
		glow.onRelease();
		// The tap started by onPull(false) has been rising for 150 ms when the release comes.
		advance(400);
		assertFalse(glow.draw(canvas));
		assertEquals("a release during a tap's bounce recedes too", 0, glowDrawable.getBounds().height());
	}

	@Test
	public void statesOfPullReleaseBlockAndFinish() {
		glow.setSize(200, 100);
		assertTrue(glow.isFinished());
		glow.onRelease();
		assertFalse(glow.draw(canvas));

		glow.onPull(false, 0.1f);
		assertTrue(glow.draw(canvas));
		// A tap starts from zero height, is 43 high after 150 ms and has ended by 600 ms.
		assertEquals(0, glowDrawable.getBounds().height());
		advance(150);
		glow.draw(canvas);
		assertEquals(43, glowDrawable.getBounds().height());
		advance(450);
		assertFalse(glow.draw(canvas));
		assertTrue(glow.isFinished());

		glow.onPull(true, 0.1f);
		glow.blockDecay();
		// After blockDecay the pulled glow still draws 300 ms later. finish then ends it at once.
		advance(300);
		assertTrue(glow.draw(canvas));
		glow.finish();
		assertTrue(glow.isFinished());
		assertFalse(glow.draw(canvas));
	}

	@Test
	public void bounceInterpolatorCurves() {
		TFBounceInterpolator curve = new TFBounceInterpolator();
		assertEquals(0f, curve.compute(true, 0f), 1e-6f);
		assertEquals(0.96875f, curve.compute(true, 0.5f), 1e-6f);
		assertEquals(1f, curve.compute(true, 1f), 1e-6f);
		assertEquals(0f, curve.compute(false, 0f), 1e-6f);
		// The tap curve (false) reaches at 0.25 what the pull curve reaches at 0.5. It peaks at 1
		// at 0.5 and falls back to 0.03125 at 1.
		assertEquals(0.96875f, curve.compute(false, 0.25f), 1e-6f);
		assertEquals(1f, curve.compute(false, 0.5f), 1e-6f);
		assertEquals(0.2373047f, curve.compute(false, 0.75f), 1e-6f);
		assertEquals(0.03125f, curve.compute(false, 1f), 1e-6f);
		// Input outside 0 to 1 is clamped. The tap curve gives exactly 0 on both sides; the pull
		// curve gives 0 below and 1 above.
		assertEquals(0f, curve.compute(false, -1f), 0f);
		assertEquals(0f, curve.compute(false, 2f), 0f);
		assertEquals(0f, curve.compute(true, -1f), 0f);
		assertEquals(1f, curve.compute(true, 2f), 0f);
	}

	@Test
	public void resourceBrokerResolvesFrameworkIds() {
		TFResourceBroker broker = TFResourceBroker.getInstance();
		assertEquals(com.android.internal.R.drawable.list_selector_background, broker.getInt(5));
		assertEquals(com.android.internal.R.layout.simple_list_item_1, broker.getInt(7));
		// This framework has no overscroll drawables, so their lookup keeps the compiled-in ids.
		assertEquals(0x01080238, broker.getInt(32));
		assertEquals(0x01080239, broker.getInt(33));
		assertEquals(android.R.attr.gridViewStyle, broker.getInt(2));
		assertArrayEquals(com.android.internal.R.styleable.AbsListView, broker.getIntArr(256));
		// An unknown key yields 0 and an empty array.
		assertEquals(0, broker.getInt(99));
		assertEquals(0, broker.getIntArr(99).length);
	}

	private static ShapeDrawable drawable() {
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicHeight(100);
		return drawable;
	}

	/**
	 * Idling the main looper for ms also moves forward the clock that the glow's animations are
	 * timed against.
	 */
	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
