package com.sytetra.android.FacyCam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Short view animations. The fly animations leave visibility to the caller, which sets it before
 * calling; a view set GONE is still drawn while its fly-out animation runs.
 */
public class AnimLib {
    /**
     * flyIn and flyOut ignore their direction, so BOTTOM is the only motion either way.
     */
    public enum Direction { BOTTOM }

    public static void fadeIn(View view, int duration)
    {
        // Cancelling a running fadeOut also drops its pending hide; visibility is left as it was,
        // so a view already INVISIBLE stays hidden.
        view.animate().cancel();
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration);
    }

    /**
     * Shows the view at full opacity, fades it out and leaves it INVISIBLE. A newer fade cancels
     * the pending hide.
     */
    public static void fadeOut(final View view, int duration)
    {
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void flyIn(View view, int duration, Direction direction)
    {
        // Starts one own height below the view's place and ends in it.
        fly(view, duration, 1f, 0f);
    }

    public static void flyOut(View view, int duration, Direction direction)
    {
        fly(view, duration, 0f, 1f);
    }

    // Moves vertically by fractions of the view's own height; 1 is just below its place.
    private static void fly(View view, int duration, float fromY, float toY)
    {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(duration);
        // TranslateAnimation moves only the drawing; layout and touch area stay where the view is.
        view.startAnimation(anim);
    }
}
