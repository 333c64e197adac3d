/*
 * Draws two vertical and two horizontal lines at the thirds of the view, but only while
 * setShowGrid has turned the grid on.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Camera preview overlay that draws a rule-of-thirds grid while shown.
 */
public class LinesView extends View {
    private boolean showGrid = false;
    private final Paint paint = new Paint();

    public LinesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 0x99 is an alpha of 153 out of 255, so the lines are semi-transparent white.
        paint.setColor(0x99ffffff);
        paint.setStrokeWidth(2f);
    }

    public void setShowGrid(boolean show)
    {
        showGrid = show;
        // invalidate makes a change of the grid setting appear on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!showGrid) return;
        float w = getWidth(), h = getHeight();
        for (int i = 1; i < 3; i++) {
            // For example, a 720 px wide view gets vertical lines at x 240 and 480.
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
