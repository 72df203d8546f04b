/*
 * Draws the 26 letters in equal slots down the view and maps touches back to slots. mChoose links
 * drawing and touch: it highlights the touched letter, tints the bar, and keeps the listener from
 * hearing the same letter twice in a row. Lifting or cancelling the touch clears it.
 */
package com.ralvario.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index bar. Touching or sliding over it reports the letter under the finger, once
 * each time that letter changes.
 */
public class LetterView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /** Index of the letter being touched, or -1. */
    private int mChoose = -1;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
        mListener = l;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChoose >= 0) {
            canvas.drawColor(0x40000000);
        }
        // Each letter gets height/26. The text is 80% of a slot, capped at 14sp: a 520 px bar
        // gives 20 px slots and 16 px text unless 14sp is smaller.
        float slot = (float) getHeight() / LETTERS.length;
        float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        mPaint.setTextSize(Math.min(slot * 0.8f, maxSize));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
            mPaint.setFakeBoldText(i == mChoose);
            // ascent is negative, so this expression centres the glyph box vertically inside slot
            // i.
            float baseline = slot * i + (slot - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // The y position is scaled to 26 slots: y 260 on a 520 px bar gives 13, which is "N".
            // The cast truncates toward zero, so a finger less than one slot above the top still
            // yields 0. A y at or past the height gives 26 or more and is ignored.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            if (index >= 0 && index < LETTERS.length && index != mChoose) {
                mChoose = index;
                if (mListener != null) {
                    mListener.onTouchingLetterChanged(LETTERS[index]);
                }
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mChoose = -1;
            invalidate();
            break;
        }
        // Returning true for every action keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }
}
