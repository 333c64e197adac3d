package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A box over the photo in view coordinates, kept inside its bounds: ImageEdit's crop rectangle
 * (mode 1) and leg-shape band (mode 26). A drag inside moves it, a drag on a handle moves that
 * handle's sides. Sides: 1 top, 2 right, 4 bottom, 8 left.
 */
public class CropBox {
	/**
	 * MOVE is above the four side bits, so it never equals a handle.
	 */
	private static final int TOP = 1, RIGHT = 2, BOTTOM = 4, LEFT = 8, MOVE = 16;
	/**
	 * Corners come first, and onPress takes the first match, so a corner wins over a side handle
	 * near it.
	 */
	private static final int[] HANDLES = {TOP|LEFT, TOP|RIGHT, BOTTOM|RIGHT, BOTTOM|LEFT, TOP, RIGHT, BOTTOM, LEFT};
	/**
	 * HIT is the half-width of the square around a handle that catches a press; MIN is the
	 * smallest width or height a side drag leaves.
	 */
	private static final float HIT = 30, MIN = 80;
	private RectF rect = new RectF(), bounds = new RectF(), start = new RectF();
	private PointF down = new PointF();
	// 0: a handle at each corner; else the sides that get a handle at their middle
	private int edges = 0;
	private int hit = 0;
	private boolean grid, dim, activeX = true, activeY = true, showHandles, locked;
	private float ratio = 0;
	private String label = null;
	private Bitmap handleBitmap, pressedBitmap;
	private Paint linePaint, dimPaint, handlePaint, textPaint;

	public CropBox() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2.5f);
		linePaint.setColor(Color.WHITE);
		dimPaint = new Paint();
		dimPaint.setARGB(150, 50, 50, 50);
		handlePaint = new Paint();
		handlePaint.setAntiAlias(true);
		handlePaint.setColor(Color.parseColor("#f9cc52"));
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(26.0f);
	}

	/**
	 * edges 0 puts handles at the corners; otherwise it is a mask of sides, e.g. TOP|BOTTOM (5)
	 * gives middle handles on top and bottom.
	 */
	public void setMode(int edges, boolean grid, boolean dim) {
		this.edges = edges;
		this.grid = grid;
		this.dim = dim;
	}
	/**
	 * The axes along which the box may move and resize.
	 */
	public void setActive(boolean x, boolean y) {
		activeX = x;
		activeY = y;
	}
	public void setShowHandles(boolean show) {
		showHandles = show;
	}
	/**
	 * A locked box moves only when grabbed; an unlocked one jumps to a press outside it.
	 */
	public void setLocked(boolean lock) {
		locked = lock;
	}
	/**
	 * With both set, corner drags keep the box's present width to height ratio.
	 */
	public void setAspectLock(boolean lock, boolean keepRatio) {
		// The ratio comes from the box as it is now, so call this after setRect.
		ratio = (lock && keepRatio) ? rect.width() / rect.height() : 0;
	}
	public void setLabel(String text) {
		label = text;
	}
	public void setBitmaps(Bitmap handle, Bitmap pressed) {
		handleBitmap = handle;
		pressedBitmap = pressed;
	}
	public void reset() {
		rect.setEmpty();
		ratio = 0;
		hit = 0;
		label = null;
	}
	public void setBounds(float l, float t, float r, float b) {
		bounds.set(l, t, r, b);
	}
	public void setRect(float l, float t, float r, float b) {
		rect.set(l, t, r, b);
	}
	public RectF getRect() {
		// Callers get a copy, and changing it leaves the box alone.
		return new RectF(rect);
	}
	/**
	 * Moves the box and its bounds out of the from view mapping into the to one.
	 */
	public void transform(Matrix from, Matrix to) {
		// The box keeps its place on the photo when the view mapping changes, e.g. after a zoom.
		Matrix m = new Matrix();
		from.invert(m);
		m.postConcat(to);
		m.mapRect(rect);
		m.mapRect(bounds);
	}

	private boolean isHandle(int h) {
		return edges == 0 ? Integer.bitCount(h) == 2 : Integer.bitCount(h) == 1 && (edges & h) != 0;
	}
	private float hx(int h) {
		// A side handle sits at the middle of the other axis.
		return (h & LEFT) != 0 ? rect.left : (h & RIGHT) != 0 ? rect.right : rect.centerX();
	}
	private float hy(int h) {
		return (h & TOP) != 0 ? rect.top : (h & BOTTOM) != 0 ? rect.bottom : rect.centerY();
	}
	private void slide() {
		// Shifts the box back inside its bounds: left at -10 with bounds starting at 0 moves it
		// right by 10.
		rect.offset(Math.max(0, bounds.left - rect.left) + Math.min(0, bounds.right - rect.right),
				Math.max(0, bounds.top - rect.top) + Math.min(0, bounds.bottom - rect.bottom));
	}

	public void onPress(float x, float y) {
		down.set(x, y);
		hit = 0;
		for (int h : HANDLES) {
			if (isHandle(h) && Math.abs(x - hx(h)) < HIT && Math.abs(y - hy(h)) < HIT) { hit = h; break; }
		}
		if (hit == 0 && rect.contains(x, y)) hit = MOVE;
		if (hit == 0 && !locked) {
			// An inactive axis is not moved.
			rect.offset(activeX ? x - rect.centerX() : 0, activeY ? y - rect.centerY() : 0);
			slide();
			hit = MOVE;
		}
		// onDrag works from this snapshot and the total finger travel, so repeated moves do not
		// add up errors.
		start.set(rect);
	}
	public void onDrag(float x, float y) {
		float dx = activeX ? x - down.x : 0, dy = activeY ? y - down.y : 0;
		rect.set(start);
		if (hit == MOVE) {
			rect.offset(dx, dy);
			slide();
			return;
		}
		// Each side stays within bounds and at least MIN from the opposite side. Example: box
		// 0..300 with left dragged +500 gives left 220.
		if ((hit & LEFT) != 0) rect.left = Math.max(bounds.left, Math.min(start.left + dx, rect.right - MIN));
		if ((hit & RIGHT) != 0) rect.right = Math.min(bounds.right, Math.max(start.right + dx, rect.left + MIN));
		if ((hit & TOP) != 0) rect.top = Math.max(bounds.top, Math.min(start.top + dy, rect.bottom - MIN));
		if ((hit & BOTTOM) != 0) rect.bottom = Math.min(bounds.bottom, Math.max(start.bottom + dy, rect.top + MIN));
		// Two bits set means a corner handle.
		if (ratio > 0 && Integer.bitCount(hit) == 2) {
			// The side too long for the ratio shrinks; the opposite corner stays.
			float w = Math.min(rect.width(), rect.height() * ratio), h = w / ratio;
			// Example: ratio 1.5 and a 300 by 300 box give w 300 and h 200, so the height shrinks.
			if ((hit & LEFT) != 0) rect.left = rect.right - w; else rect.right = rect.left + w;
			if ((hit & TOP) != 0) rect.top = rect.bottom - h; else rect.bottom = rect.top + h;
		}
	}
	public void onRelease() {
		// Clearing hit puts the pressed handle back to its normal bitmap.
		hit = 0;
	}

	public void draw(Canvas canvas) {
		if (dim) {
			canvas.save();
			// The DIFFERENCE clip dims only the bounds outside the box.
			canvas.clipRect(rect, Region.Op.DIFFERENCE);
			canvas.drawRect(bounds, dimPaint);
			canvas.restore();
		}
		canvas.drawRect(rect, linePaint);
		for (int i = 1; grid && i < 3; i++) {
			// Lines at thirds: a box 300 wide gets lines at left + 100 and left + 200.
			float x = rect.left + rect.width() * i / 3, y = rect.top + rect.height() * i / 3;
			canvas.drawLine(x, rect.top, x, rect.bottom, linePaint);
			canvas.drawLine(rect.left, y, rect.right, y, linePaint);
		}
		if (label != null) canvas.drawText(label, rect.centerX(), rect.centerY(), textPaint);
		for (int h : HANDLES) {
			if (!showHandles || !isHandle(h)) continue;
			Bitmap b = (h == hit) ? pressedBitmap : handleBitmap;
			// With no bitmaps set, each handle is drawn as a circle of radius 10.
			if (b != null) canvas.drawBitmap(b, hx(h) - b.getWidth() / 2f, hy(h) - b.getHeight() / 2f, null);
			else canvas.drawCircle(hx(h), hy(h), 10, handlePaint);
		}
	}
}
