/*
 * Animates sprite stars that appear at random points in an area, grow to a random size, then
 * shrink to nothing and stop. The caller first constructs it, which stores the context dp2Px
 * needs, then calls setBitmaps and then initStars, since each star's reset reads both the bitmaps
 * and the bounds. After that, draw is called every frame, and isFinished reports when all stars
 * are done. draw advances the animation through step at most once per frameDelay milliseconds, so
 * calling draw more often does not speed it up.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

public class TwinkleAnim {
    /**
     * Static and shared by all instances, so the instance constructed last sets it; dp2Px needs
     * it, so an instance must exist before dp2Px is used.
     */
    private static Context appContext; // required for resources access

    private Random random;
    private long lastStepTime;

    private Rect bounds;

    private Bitmap[] bitmaps = null;

    class Star {
        public int x;
        public int y;

        public int loops;
        public int maxLoops;

        public boolean finished;

        public int bitmapIndex; // index in bitmaps-array
        public int size;
        public int maxSize;
        public int speed; // grow speed per step

        public Star() {
        }

        /**
         * Worked example at densityDpi 320, where dp2Px(20) is 40: maxSize falls in 40..119, the
         * starting size in 0..19 and speed in 2..11 px per step.
         */
        void reset() {
            int defaultSize = dp2Px(20);
            x = bounds.left + random.nextInt(bounds.width());
            y = bounds.top + random.nextInt(bounds.height());

            finished = false;
            int numBitmaps = bitmaps != null ? bitmaps.length : -1;
            bitmapIndex = random.nextInt(numBitmaps);

            loops = 0;
            // nextInt(1) is always 0, so maxLoops is 1 and a star finishes the first time its size
            // drops to zero or below.
            maxLoops = random.nextInt(1) + 1;

            maxSize = random.nextInt(defaultSize * 2) + defaultSize;
            size = random.nextInt(defaultSize / 2);
            speed = random.nextInt(defaultSize / 4) + dp2Px(1);

        }
    };

    private int count = 15;
    private Star[] stars;

    private int frameDelay;
    private long lastDrawTime;

    /**
     * Each unfinished star is drawn as its bitmap scaled into a square of side size, centred on
     * (x, y); integer halving makes odd sizes draw one pixel smaller.
     */
    void draw(Canvas canvas) {
        long now = System.currentTimeMillis();

        if (now > lastDrawTime + frameDelay) {
            lastDrawTime = now;
            step();
        }

        for (int index = 0; index < count; index++) {
            Star star = stars[index];
            if (!star.finished) {
                int size = star.size;
                int x = star.x;
                int y = star.y;

                int bmIdx = star.bitmapIndex;

                if (bmIdx >= 0) {
                    Bitmap bitmap = bitmaps[bmIdx];

                    Rect src = new Rect(0, 0, bitmap.getWidth(),
                            bitmap.getHeight());
                    Rect dest = new Rect(x - size / 2, y - size / 2, x + size
                            / 2, y + size / 2);

                    canvas.drawBitmap(bitmap, src, dest, null);
                } else {
                    Paint paint = null;
                    canvas.drawCircle(x, y, size / 2, paint);
                }
            }
        }
    }

    /**
     * num replaces the default count of 15, and area is rounded to whole pixels for the random
     * positions.
     */
    public void initStars(int num, RectF area) {
        count = num;
        stars = new Star[num];

        bounds = new Rect(Math.round(area.left), Math.round(area.top),
                Math.round(area.right), Math.round(area.bottom));

        for (int index = 0; index < count; index++) {
            stars[index] = new Star();
            stars[index].reset();
        }

    }

    /**
     * True only once all count stars have finished; initStars must have run first.
     */
    public boolean isFinished() {
        int finishedCount = 0;
        for (int index = 0; index < count; index++) {
            Star star = stars[index];
            if (star.finished) {
                finishedCount++;
            }
        }
        return finishedCount == count;
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    /**
     * Each unfinished star moves its size by speed: it grows until it reaches maxSize, where speed
     * flips sign, then shrinks until size is zero or below, which counts a loop. Example with size
     * 5, speed 10 and maxSize 40: 15, 25, 35, 45 (reverses), 35, 25, 15, 5, -5, finished.
     */
    void step() {
        long now = System.currentTimeMillis();
        lastStepTime = now;

        for (int index = 0; index < count; index++) {
            Star star = stars[index];

            if (!star.finished) {

                int size = star.size;
                int growSpeed = star.speed;

                size += growSpeed;
                star.size = size;

                if (size <= 0) {
                    star.loops++;
                    if (star.loops >= star.maxLoops) {
                        star.finished = true;
                    } else {
                        // reverse grow speed
                        star.speed = -1 * growSpeed;
                    }
                }
                if (size >= star.maxSize) {
                    // reverse grow speed
                    star.speed = -1 * star.speed;
                }
            }
        }
    }

    public TwinkleAnim(Context context) {
        appContext = context;

        random = new Random(System.currentTimeMillis());
        lastStepTime = System.currentTimeMillis();

        frameDelay = 33; // ~ 30fps
        lastDrawTime = 0;
    }

    /**
     * Scales dp by densityDpi/160 and truncates; for example, 20 dp at 480 dpi gives 60 px.
     */
    public static int dp2Px(float dp) {
        float px = dp * (appContext.getResources().getDisplayMetrics().densityDpi / 160f);
        return (int) px;
    }

}
