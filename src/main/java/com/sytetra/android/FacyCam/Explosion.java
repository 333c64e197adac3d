/*
 * Holds a Particle value type, a bounds rectangle and static random-range helpers.
 */
package com.sytetra.android.FacyCam;

import android.graphics.Rect;

public class Explosion {
    class Particle {
        private int value;
    }

    private Rect bounds;

    public static double rndDbl(double min, double max) {
        return min + (max-min)*Math.random();
    }

    /**
     * Both ends are inclusive: rndInt(1, 6) yields 1 to 6.
     */
    public static int rndInt(int min, int max) {
        return (int)(min + (max-min+1)*Math.random());
    }
}
