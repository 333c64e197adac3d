/*
 * A FrameLayout that, once given a positive ratio, shrinks its padded content area to match width
 * divided by height and passes exact sizes to the normal frame measuring.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AspectLayout extends FrameLayout {
    /**
     * A value of -1 means no ratio, so onMeasure measures like a plain FrameLayout.
     */
    private double aspectRatio = -1;

    public AspectLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The available content size is compared with the target ratio. For example, 1080 by 1920
        // with ratio 0.75 gives a view ratio of 0.5625 and a delta of 0.333. Since the area is too
        // tall, the height becomes 1080 / 0.75 = 1440. A negative delta shrinks the width instead.
        // A mismatch under 1 percent leaves the specs untouched.
        if (aspectRatio > 0) {
            int origWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int origHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();
            // content size without padding
            int w = origWidth - hPadding;
            int h = origHeight - vPadding;
            double ratioView = (double)w / (double)h;
            double delta = aspectRatio / ratioView - 1.0D;
            if (!(Math.abs(delta) < 0.01D)) {
                if (delta > 0.0D) {
                    h = (int)((double)w / aspectRatio);
                } else {
                    w = (int)((double)h * aspectRatio);
                }

                int maxHeight = h + vPadding;
                int maxWidth = w + hPadding;
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(double value)
    {
        // Negative values are ignored and keep the old ratio, while 0 is stored and turns the
        // ratio off. A layout pass is requested only when the ratio actually changes.
        if (!(value < 0.0D)) {
            if (aspectRatio != value) {
                aspectRatio = value;
                this.requestLayout();
            }

        }
    }
}
