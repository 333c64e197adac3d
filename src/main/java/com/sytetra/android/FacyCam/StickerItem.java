package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * One sticker or face part over the photo. Its matrix maps bitmap pixels to view coordinates and
 * holds its position, size and rotation. While selected it shows a frame and, on its top-left
 * corner, the delete control.
 */
public class StickerItem
{
    /**
     * Radius in view pixels of the delete control. Its hit area is 1.5 times this, and scaling
     * never makes the item narrower than twice this.
     */
    private static final float CONTROL_RADIUS = 24;
    private Bitmap bitmap = null;
    /**
     * When true, the bitmap belongs to this item and release recycles it. Otherwise the caller
     * keeps it.
     */
    private boolean owned = false;
    private RectF bounds = new RectF();
    private float rotation = 0;
    private Matrix matrix = new Matrix();
    /**
     * This is the matrix at the start of the current drag or pinch. Each move or scale is applied
     * to it afresh, so rounding does not pile up across events.
     */
    private Matrix startMatrix = new Matrix();
    private PointF down = new PointF();
    private boolean canMove = true, canScale = true, canRotate = true;
    private boolean deleteControl = false, frame = false, fixed = false;
    private boolean selected = false, hit = false, deleteHit = false, scaling = false;
    private Paint paint, framePaint, controlPaint;

    public StickerItem()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(2.5f);
        framePaint.setColor(Color.WHITE);
        controlPaint = new Paint();
        controlPaint.setAntiAlias(true);
        controlPaint.setColor(Color.parseColor("#e53935"));
    }

    public void setBitmap(Bitmap bmp, boolean owned)
    {
        bitmap = bmp;
        this.owned = owned;
        update();
    }

    public void setBounds(float l, float t, float r, float b)
    {
        bounds.set(l, t, r, b);
        update();
    }

    public void setRotation(float degrees)
    {
        rotation = degrees;
        update();
    }

    // The bitmap fills the bounds, turned about their centre.
    private void update()
    {
        if (bitmap == null)
            return;
        // FILL scales each axis separately, so bounds with another aspect ratio stretch the
        // bitmap.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, Matrix.ScaleToFit.FILL);
        matrix.postRotate(rotation, bounds.centerX(), bounds.centerY());
    }

    public void setAlpha(int alpha)
    {
        paint.setAlpha(alpha);
    }

    public void setTransformModes(boolean move, boolean scale, boolean rotate)
    {
        canMove = move;
        canScale = scale;
        canRotate = rotate;
    }

    /**
     * delete: the delete control is shown and works; frame: the frame is shown; fixed: the item
     * can't be hit.
     */
    public void setControlOptions(boolean delete, boolean frame, boolean fixed)
    {
        deleteControl = delete;
        this.frame = frame;
        this.fixed = fixed;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    // The four corners in view coordinates, clockwise from top-left.
    private float[] corners(Matrix m)
    {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        m.mapPoints(p);
        return p;
    }

    /**
     * A touch down at x, y in view coordinates: sets isHit and isDeleteHit and starts a drag.
     */
    public void hitTest(float x, float y)
    {
        down.set(x, y);
        startMatrix.set(matrix);
        float[] c = corners(matrix);
        // The delete control only counts while it is shown. A fixed, control-less or unselected
        // item never reports a delete hit.
        deleteHit = !fixed && deleteControl && selected && Math.hypot(x - c[0], y - c[1]) <= CONTROL_RADIUS * 1.5;
        Matrix inv = new Matrix();
        // The touch is mapped back into bitmap pixels, so the rectangle test also holds for a
        // rotated or scaled item.
        matrix.invert(inv);
        float[] p = {x, y};
        inv.mapPoints(p);
        // A delete hit counts as a hit even where the control's circle lies outside the bitmap.
        hit = !fixed && (deleteHit || (p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight()));
    }

    public boolean isHit()
    {
        return hit;
    }

    public boolean isDeleteHit()
    {
        return deleteHit;
    }

    // Follows the finger from the point of hitTest.
    public void moveTo(float x, float y)
    {
        if (!canMove)
            return;
        // Working from startMatrix makes the offset absolute. A down at (100, 50) then a move to
        // (110, 50) shifts 10 pixels, however many moves came between.
        matrix.set(startMatrix);
        matrix.postTranslate(x - down.x, y - down.y);
    }

    /**
     * deltaScale is the change of finger spacing in pixels, added to the item's width; deltaRotation
     * is in degrees. Both count from the first call of the gesture.
     */
    public void scaleRotate(float deltaScale, float deltaRotation)
    {
        // startMatrix is taken only on the first call after endGesture. Every later call of the
        // gesture works from it.
        if (!scaling)
        {
            startMatrix.set(matrix);
            scaling = true;
        }
        float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        startMatrix.mapPoints(c);
        // For an evenly scaled item, this is its current width in view pixels.
        float w = startMatrix.mapRadius(bitmap.getWidth());
        // Example: width 200 with deltaScale 50 gives s = 1.25. With deltaScale -190 the floor of
        // 48 applies, so s = 0.24.
        float s = canScale ? Math.max(w + deltaScale, 2 * CONTROL_RADIUS) / w : 1;
        matrix.set(startMatrix);
        // Scale and turn are about the item's own centre, so the centre stays put.
        matrix.postScale(s, s, c[0], c[1]);
        if (canRotate)
            matrix.postRotate(deltaRotation, c[0], c[1]);
    }

    public void endGesture()
    {
        scaling = false;
    }

    // Keeps the item on the same photo pixels when the photo matrix changes.
    public void applyMatrixChange(Matrix oldMatrix, Matrix newMatrix)
    {
        Matrix inv = new Matrix();
        oldMatrix.invert(inv);
        // The old photo matrix is undone first, which turns view positions back into photo pixels;
        // the new one then maps them into the view. The two concats must stay in this order.
        matrix.postConcat(inv);
        matrix.postConcat(newMatrix);
    }

    public void draw(Canvas canvas)
    {
        if (bitmap == null)
            return;
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!selected)
            return;
        float[] p = corners(matrix);
        // Each side runs from one corner to the next. The % 8 closes the last side back to the
        // top-left corner.
        for (int i = 0; frame && i < 8; i += 2)
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
        if (deleteControl)
        {
            float d = CONTROL_RADIUS / 2;
            canvas.drawCircle(p[0], p[1], CONTROL_RADIUS, controlPaint);
            canvas.drawLine(p[0] - d, p[1] - d, p[0] + d, p[1] + d, framePaint);
            canvas.drawLine(p[0] - d, p[1] + d, p[0] + d, p[1] - d, framePaint);
        }
    }

    // Draws onto another canvas, e.g. the photo's own, through m from view coordinates.
    public void drawMapped(Canvas canvas, Matrix m)
    {
        // A copy, so the item's own matrix is untouched.
        Matrix full = new Matrix(matrix);
        full.postConcat(m);
        canvas.drawBitmap(bitmap, full, paint);
    }

    public void release()
    {
        if (owned && bitmap != null)
            bitmap.recycle();
        // Dropped even when not owned, so draw does nothing after release.
        bitmap = null;
    }
}
