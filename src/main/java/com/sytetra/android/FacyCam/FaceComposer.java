/*
 * Builds an animated face overlay by drawing up to three part bitmaps (ears, an upper part and a
 * lower part) into one fixed 400×450 ARGB bitmap. The setters hand part bitmaps to the composer,
 * and each setter recycles whatever bitmap its slot held before. getComposedBitmap runs drawFrame,
 * which clears the composite and redraws every part that is set at fixed rectangles. State kept
 * between frames animates the result: split ears tilt back and forth by one step per frame, and
 * the lower part switches between full and shrunken size each time two seconds pass. Guide
 * outlines are drawn only while showGuides returns true.
 */
package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class FaceComposer
{
    /**
     * Single output bitmap, created in initPaints and redrawn in place by each drawFrame;
     * getComposedBitmap returns this same instance every time.
     */
    private Bitmap composite = null;

    private int width = 400;
    private int height = 450;

    private Bitmap spareBitmap = null;

    private Bitmap earBitmap = null;
    private Bitmap upperBitmap = null;
    private Bitmap lowerBitmap = null;
    private Paint bitmapPaint = null;

    private Paint outsidePaint = null;

    /**
     * When true, drawFrame draws the left and right halves of the ear bitmap separately, each
     * tilted by tiltAngle in opposite directions.
     */
    private boolean splitEars = true;
    private int tiltAngle = 0;
    private int tiltDirection = 1;

    /**
     * Time of the last lower-part toggle; starting at 0 makes the first drawFrame toggle at once.
     */
    private long lastToggleTime = 0;
    private int toggleDirection = 1;

    private Random random = new Random();

    /**
     * Unlike recycleParts, this also frees the composite, so initPaints must run again before
     * getComposedBitmap can return a bitmap.
     */
    public void recycleBitmaps()
    {
        try
        {
            if (composite != null)
            {
                composite.recycle();
                composite = null;
            }

            if (earBitmap != null)
            {
                earBitmap.recycle();
                earBitmap = null;
            }
            if (lowerBitmap != null)
            {
                lowerBitmap.recycle();
                lowerBitmap = null;
            }
            if (upperBitmap != null)
            {
                upperBitmap.recycle();
                upperBitmap = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public Bitmap getComposedBitmap()
    {
        // With no parts set there is nothing to draw, so null is returned instead of an empty
        // frame.
        if (earBitmap == null && lowerBitmap == null && upperBitmap == null)
            return null;

        drawFrame();
        return composite;
    }

    public void initPaints()
    {
        try
        {
            bitmapPaint = new Paint();
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setAntiAlias(true);

            outsidePaint = new Paint();
            outsidePaint.setAntiAlias(true);
            outsidePaint.setColor(0xffffffff);
            outsidePaint.setStrokeWidth(1);
            outsidePaint.setStyle(Paint.Style.STROKE);

            composite = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // nextInt() can be negative, so % 2 yields -1, 0 or 1; only even values give 0 and
            // pick direction 1, while odd values pick -1.
            tiltDirection = random.nextInt() % 2 == 0 ? 1 : -1;
            toggleDirection = random.nextInt() % 2 == 0 ? 1 : -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean showGuides()
    {
        return ! AppMain.isGold() ;
    }

    public void drawFrame()
    {
        try
        {
            Canvas canvas = new Canvas(composite);

            // Clears to fully transparent so nothing from the previous frame shows through.
            composite.eraseColor(0x00000000);

            if (showGuides())
            {
                canvas.drawRect(new Rect(0, 0, width, height), outsidePaint);
                // The second guide marks the area from y=150 down, inset 50 px on each side; at
                // width 400 that is (50,150)-(350,450).
                canvas.drawRect(new Rect(50, 150, width - 50, height), outsidePaint);
            }

            if (earBitmap != null)
            {
                if (!splitEars)
                {
                    Rect rectDst = new Rect(0, 0, width, 187);
                    canvas.drawBitmap(earBitmap, null, rectDst, bitmapPaint);
                }
                else
                {
                    int ew = earBitmap.getWidth();
                    int eh = earBitmap.getHeight();
                    Rect rectSrc = new Rect(0, 0, ew / 2, eh);
                    // Each half of the source is stretched into its half of the 187 px top band;
                    // at width 400 the left half goes to (0,0)-(200,187).
                    Rect rectDst = new Rect(0, 0, width / 2, 187);

                    canvas.save();
                    // The pivot is the bottom centre of the left half, (100,187) at width 400, so
                    // the ear swings about its base; save and restore keep the rotation from
                    // reaching later draws.
                    canvas.rotate((float) tiltAngle, (float) (width / 4), 187f);
                    canvas.drawBitmap(earBitmap, rectSrc, rectDst, bitmapPaint);
                    canvas.restore();

                    rectSrc = new Rect(ew / 2, 0, ew, eh);
                    rectDst = new Rect(width / 2, 0, width, 187);
                    canvas.save();
                    // The right half turns by the opposite angle about (300,187), mirroring the
                    // left.
                    canvas.rotate((float) -tiltAngle, (float) (width * 3 / 4), 187f);
                    canvas.drawBitmap(earBitmap, rectSrc, rectDst, bitmapPaint);
                    canvas.restore();

                    // Starting from 0 with direction 1, the angle climbs to 10, the direction
                    // flips, it falls to -10 and flips again, so it stays within -10..10 at one
                    // step per frame.
                    tiltAngle += tiltDirection * 1;
                    if (tiltAngle >= 10 || tiltAngle <= -10)
                        tiltDirection *= -1;
                }
            }

            long curTime = System.currentTimeMillis();
            // Math.abs also fires the toggle if the clock moves backwards. toggleDirection flips
            // at most once per call, so the lower part changes size about every two seconds of
            // drawing.
            if (Math.abs(curTime - lastToggleTime) >= 2000)
            {
                lastToggleTime = curTime;
                toggleDirection *= -1;
            }

            if (upperBitmap != null)
            {
                // At width 400 the upper part fills (80,200)-(320,300).
                Rect rectDst = new Rect(80, 200, width - 50 - 30, 300);
                canvas.drawBitmap(upperBitmap, null, rectDst, bitmapPaint);
                if (showGuides())
                    canvas.drawRect(rectDst, outsidePaint);
            }

            if (lowerBitmap != null)
            {
                Rect rectDst = new Rect(50, 300, width - 50 - 0, height - 50);
                // The inset is one eighth per side: the 300×100 box (50,300)-(350,400) becomes
                // (87,312)-(313,388).
                if (toggleDirection == 1)
                    rectDst.inset(rectDst.width() / 8, rectDst.height() / 8);

                canvas.drawBitmap(lowerBitmap, null, rectDst, bitmapPaint);
                if (showGuides())
                    canvas.drawRect(rectDst, outsidePaint);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Frees only the part bitmaps, so a bitmap already returned by getComposedBitmap stays usable
     * after the parts are released.
     */
    public void recycleParts()
    {
        try
        {
            if (earBitmap != null)
            {
                earBitmap.recycle();
                earBitmap = null;
            }
            if (lowerBitmap != null)
            {
                lowerBitmap.recycle();
                lowerBitmap = null;
            }
            if (upperBitmap != null)
            {
                upperBitmap.recycle();
                upperBitmap = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The composer owns the bitmaps it receives. The one being replaced is recycled, so a caller
     * must not keep using a bitmap once another has been set in the same slot.
     */
    public void setEarBitmap(Bitmap earBmp, boolean split)
    {
        if (earBitmap != null)
        {
            earBitmap.recycle();
            earBitmap = null;
        }
        earBitmap = earBmp;
        splitEars = split;
    }

    public void setUpperBitmap(Bitmap upperBmp)
    {
        if (upperBitmap != null)
        {
            upperBitmap.recycle();
            upperBitmap = null;
        }
        upperBitmap = upperBmp;
    }

    public void setLowerBitmap(Bitmap lowerBmp)
    {
        if (lowerBitmap != null)
        {
            lowerBitmap.recycle();
            lowerBitmap = null;
        }
        lowerBitmap = lowerBmp;
    }

    /**
     * Paints, the composite and the random animation directions are all set up at construction.
     */
    public FaceComposer()
    {
        initPaints();
    }
}
