// Stand-in for the device's seek bar bubble: a TextView that floats over a TwSeekBar, showing a
// value at a point given in the seek bar's coordinates.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class TwSeekBarBubble extends TextView {
    /** 0: the box's left edge sits on x; 1: the box is centred on x; 2: its right edge sits on x. */
    private int mAlign;
    private boolean mBubbleShown = true;

    public TwSeekBarBubble(Context context) {
        super(context);
    }

    public TwSeekBarBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBubbleText(String text) {
        setText(text);
    }

    public void setBubbleAlign(int align) {
        mAlign = align;
    }

    /** Places the box at (x, y) of seekBar, which must share this view's parent. */
    public void setBubblePosition(TwSeekBar seekBar, int x, int y) {
        int left = x - (mAlign == 1 ? getWidth() / 2 : mAlign == 2 ? getWidth() : 0);
        setTranslationX(seekBar.getLeft() + left - getLeft());
        setTranslationY(seekBar.getTop() + y - getTop());
    }

    public void showBubble() {
        mBubbleShown = true;
        invalidate();
    }

    public void hideBubble() {
        mBubbleShown = false;
        invalidate();
    }

    // The whole box, background included, is skipped while hidden; visibility is left to callers.
    @Override
    public void draw(Canvas canvas) {
        if (mBubbleShown) {
            super.draw(canvas);
        }
    }
}
