// Stand-in for the device's themed seek bar: a SeekBar with its own listener type, an optional
// progress number drawn on the thumb, and the thumb's position for placing a bubble.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TwSeekBar extends SeekBar {
    private final Paint mThumbTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mThumbFontEnable;

    public interface OnTwSeekBarChangeListener {
        void onProgressChanged(TwSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TwSeekBar seekBar);

        void onStopTrackingTouch(TwSeekBar seekBar);
    }

    public TwSeekBar(Context context) {
        super(context);
        init();
    }

    public TwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mThumbTextPaint.setColor(Color.WHITE);
        mThumbTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTwSeekBarChangeListener(final OnTwSeekBarChangeListener listener) {
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(TwSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(TwSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(TwSeekBar.this);
            }
        });
    }

    public void setSeekThumbFontEnable(boolean enable) {
        mThumbFontEnable = enable;
        invalidate();
    }

    // SeekBar draws the thumb translated by (paddingLeft - thumbOffset, paddingTop).
    public int getThumbCenterPosX() {
        return getPaddingLeft() - getThumbOffset() + thumbBounds().centerX();
    }

    public int getThumbCenterPosY() {
        return getPaddingTop() + thumbBounds().centerY();
    }

    public int getThumbWidth() {
        return thumbBounds().width();
    }

    public int getThumbHeight() {
        return thumbBounds().height();
    }

    private Rect thumbBounds() {
        Drawable thumb = getThumb();
        return thumb != null ? thumb.getBounds() : new Rect();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getThumbHeight();
        if (mThumbFontEnable && height > 0) {
            mThumbTextPaint.setTextSize(height / 2f);
            canvas.drawText(Integer.toString(getProgress()), getThumbCenterPosX(),
                    getThumbCenterPosY() + height / 6f, mThumbTextPaint);
        }
    }
}
