/*
 * Holds a polygon or ellipse region and lets touch gestures move it, stretch it, or scale and
 * rotate it before drawing it onto a Canvas. A gesture starts with onDown, which picks the mode
 * bits from where the touch lands. onDrag and onScale then record a pending offset, stretch
 * factors, or scale and rotation. draw and getPath apply those pending values to a copy of the
 * points through updatePath. commit writes them into the stored points and returns to the ready
 * state, while transform remaps points and bounds from one coordinate space to another.
 */
package com.sytetra.android.FacyCam;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

public class RegionView {
	/**
	 * Apart from MODE_NONE these are bit flags, and onDown can combine them: READY|MOVE|SCALE is
	 * 1|2|8 = 11.
	 */
	private static final int MODE_NONE = -1;
	private static final int MODE_READY = 1;
	private static final int MODE_MOVE = 2;
	private static final int MODE_STRETCH = 4;
	private static final int MODE_SCALE = 8;
	/**
	 * When shapeType equals this, the shape is an oval inside the rectangle with corners at
	 * coordinates 0,1 and 4,5; any other value draws a closed polygon.
	 */
	private static final int SHAPE_ELLIPSE = 1;

	private Polygon points; 
	public int shapeType = 0;
	private Paint dashedPaint, strokePaint, handlePaint;
	private RectF bounds;
	private int mode;
	/**
	 * Pending translation for the current drag; it is added when the path is built and folded into
	 * the points by commit or onScale.
	 */
	private float offsetX, offsetY;
	/**
	 * In draw, clipOutside together with hideBounds darkens the bounds outside the path; with
	 * hideBounds false the bounds rectangle is outlined instead.
	 */
	private boolean hideBounds = true;
	private boolean clipOutside = false;
	private boolean drawShadow = false;
	private Path path;
	private PointF downPoint;
	private Paint overlayPaint;
	/**
	 * Pending stretch factors, where 0 means unset; only positive factors are applied, each to its
	 * own axis.
	 */
	private float stretchX,stretchY;
	public boolean visible;
	public boolean useDashedPaint = true;
	public boolean allowScale = true;
	public boolean allowTranslate = true;
	public boolean allowRotate = false;
	public boolean showHandles = false;
	/**
	 * Reused by updatePath and commit; it is reset before each use.
	 */
	Matrix matrix = new Matrix();
	/**
	 * A scale of 0 means no pending scale, and draw uses a non-zero scale to pick the highlight
	 * colour.
	 */
	private float rotation, scale;

	/**
	 * Static, so every instance shares it; getWidth and onDrag both overwrite it.
	 */
	static PointF scratch = new PointF();
	/**
	 * onScale sets it from the gesture pivot, and in stretch mode updatePath sets it to the
	 * bounding-box centre.
	 */
	private PointF pivot = new PointF();
	public RegionView() {

		points = new Polygon();
		path = new Path();
		downPoint = new PointF();
		visible = true;
		bounds = new RectF();
		scale = 0;
		rotation = 0;
		stretchX = stretchY = 0;
		offsetX = offsetY = 0;
		allowScale = true;
		allowTranslate = true;
		allowRotate = false;
		showHandles = false;
		initPaints();
		mode = MODE_NONE;
	}

	/**
	 * Puts the bounding-box width and height of interleaved x,y pairs into pt, e.g. {0,0, 4,1,
	 * 2,3} gives 4,3; the loop bound skips a trailing unpaired value.
	 */
	public static void getMaxWH(float[] pxys, PointF pt) {
		float minx = pxys[0];
		float maxx = minx;
		float miny = pxys[1];
		float maxy = miny;
		// 计算绑定矩形
		for (int i = 2; i < pxys.length - 1; i += 2) {
			minx = Math.min(minx, pxys[i]);
			maxx = Math.max(maxx, pxys[i]);
			miny = Math.min(miny, pxys[i + 1]);
			maxy = Math.max(maxy, pxys[i + 1]);
		}
		pt.x = maxx - minx;
		pt.y = maxy - miny;
	}

	/**
	 * Puts the bounding-box centre into pt; {0,0, 4,1, 2,3} gives (2, 1.5), which is not the
	 * vertex average.
	 */
	public static void getMidPoint(float[] pxys, PointF pt) {
		float minx = pxys[0];
		float maxx = minx;
		float miny = pxys[1];
		float maxy = miny;
		// 计算绑定矩形
		for (int i = 2; i < pxys.length - 1; i += 2) {
			minx = Math.min(minx, pxys[i]);
			maxx = Math.max(maxx, pxys[i]);
			miny = Math.min(miny, pxys[i + 1]);
			maxy = Math.max(maxy, pxys[i + 1]);
		}
		float w = (maxx - minx);
		float h = (maxy - miny);
		pt.x = minx + w / 2;
		pt.y = miny + h / 2;
	}

	/**
	 * Builds the shared path from a copy of the points with the pending scale or stretch applied
	 * and the offset added; it returns that copy without the offset.
	 */
	private float[] updatePath() {
		float[] pg = null;
		try {
			pg = points.copyCoords();
			// Scale is tested before stretch; the scale is applied first and then the rotation,
			// both about pivot.
			if ((mode & MODE_SCALE) != 0) {
				matrix.reset();
				if (scale != 0)
					matrix.postScale(scale, scale, pivot.x, pivot.y);
				if (rotation != 0)
					matrix.postRotate(rotation, pivot.x, pivot.y);
				matrix.mapPoints(pg);
			} else if ((mode & MODE_STRETCH) != 0) {
				// The centre stored here is the pivot that onDrag and commit later read.
				getMidPoint(pg, pivot);
				matrix.reset();
				// A factor of 0 or below leaves its axis unscaled: stretchX 1.5 with stretchY -0.2
				// scales only x, by 1.5.
				if (stretchX > 0 && stretchY > 0)
					matrix.postScale(stretchX, stretchY, pivot.x, pivot.y);
				else if (stretchX > 0)
					matrix.postScale(stretchX, 1, pivot.x, pivot.y);
				else if (stretchY > 0)
					matrix.postScale(1, stretchY, pivot.x, pivot.y);
				matrix.mapPoints(pg);
			}
			
			path.reset();
			if (this.shapeType == SHAPE_ELLIPSE) {
				// An ellipse needs at least three points, because its rectangle is spanned by the
				// first and third vertices.
				RectF rc = new RectF(pg[0] + offsetX, pg[1] + offsetY, pg[4]
						+ offsetX, pg[5] + offsetY);
				path.addOval(rc, Path.Direction.CW);
			} else {
				path.moveTo(pg[0] + offsetX, pg[1] + offsetY);
				for (int i = 2; i < pg.length; i += 2) {
					float x = pg[i] + offsetX;
					float y = pg[i + 1] + offsetY;
					path.lineTo(x, y);
				}
				// After closing back to the first vertex, the path goes on to the midpoint of the
				// first edge and ends there.
				path.lineTo(pg[0] + offsetX, pg[1] + offsetY);
				float mx = (pg[0] + pg[2]) / 2 + offsetX;
				float my = (pg[1] + pg[3]) / 2 + offsetY;
				path.lineTo(mx, my);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return pg;
	}

	public void onDrag(float x, float y) {
		if (isIdle())
			return;
		// dx and dy are measured from the down point, not from the last event, so the offset is
		// the total displacement.
		float dx = x - downPoint.x;
		float dy = y - downPoint.y;
		if ((mode & MODE_MOVE) != 0) {
			offsetX = dx;
			offsetY = dy;
		} else if ((mode & MODE_STRETCH) != 0) {
			getMaxWH(points.getCoords(), scratch);
			// The stretch grows the side the touch began on: with width 100 and dx 20, the factor
			// is 1.2 right of the pivot and 0.8 left of it.
			if (downPoint.x > pivot.x)
				stretchX = 1 + dx / scratch.x;
			else
				stretchX = 1 - dx / scratch.x;

			if (downPoint.y > pivot.y)
				stretchY = 1 + dy / scratch.y;
			else
				stretchY = 1 - dy / scratch.y;
		}

	}

	/**
	 * Scales of 0.25 or less are ignored, and so is the call when neither scaling nor rotating is
	 * allowed.
	 */
	public void onScale(float scl, float degrees, PointF pvt) {
		if (isIdle())
			return;
		if ((mode & MODE_SCALE) != 0) {
			if (allowScale == false && allowRotate == false)
				return;
			if (scl <= 0.25)
				return;
			try {
				if ((mode & MODE_MOVE) != 0) {
					// A pending move is folded into the points first, because the mode is about to
					// drop its MOVE bit.
					points.translate(offsetX, offsetY);
					offsetX = offsetY = 0;
				}
				
				// Once mode is exactly MODE_SCALE, onDrag no longer moves the region and commit
				// takes its scale branch.
				mode = MODE_SCALE;
				if (allowScale)
					scale = scl;
				if (allowRotate)
					rotation = degrees;
				pivot.set(pvt.x, pvt.y);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * The region is skipped when idle or empty; a hidden region is still drawn while it is being
	 * transformed.
	 */
	public void draw(Canvas canvas) {
		if (isIdle() || points.isEmpty())
			return;
		if (visible == false && isTransforming() == false)
			return;
		try {
			// The black outline comes from the untransformed points, so the old position shows
			// beneath the transformed one.
			if (drawShadow && isTransforming())
				drawOutline(canvas);
			float[] pg = updatePath();
			Paint paint = (useDashedPaint ? dashedPaint : strokePaint);
			// The colour is set again on every draw because drawOutline turns dashedPaint black:
			// yellow while scaling or stretching, white when ready, blue while moving.
			if (scale != 0 || (mode & MODE_STRETCH) != 0)
				paint.setColor(Color.parseColor("#f9cc52"));
			else if (isTransforming() == false)
				paint.setColor(Color.WHITE);
			else
				paint.setColor(Color.parseColor("#1FA9EE"));
			
			
			if(clipOutside && hideBounds){
				// The save/restore pair keeps the DIFFERENCE clip from outlasting the overlay
				// fill.
				canvas.save();
				canvas.clipPath(path, Region.Op.DIFFERENCE);
				canvas.drawRect(bounds, overlayPaint);
				canvas.restore();
			}
			canvas.drawPath(path, paint);
			if (showHandles)
				drawHandles(pg, canvas);
			if (hideBounds == false) {
				if(clipOutside)
					canvas.drawPath(path, overlayPaint);
				// With drawShadow, the bounds rectangle follows the drag offset.
				RectF rc = (drawShadow == false ? bounds : new RectF(bounds.left
						+ offsetX, bounds.top + offsetY, bounds.right
						+ offsetX, bounds.bottom + offsetY));
				canvas.drawRect(rc, paint);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws a 6.5-pixel dot at the midpoint of each edge, closing edge included, so a four-vertex
	 * polygon gets four dots.
	 */
	public void drawHandles(float[] pxys, Canvas canvas) {
		try {
			for (int i = 0; i < pxys.length - 3; i += 2) {
				float x = (pxys[i] + pxys[i + 2]) / 2 + offsetX;
				float y = (pxys[i + 1] + pxys[i + 3]) / 2 + offsetY;
				canvas.drawCircle(x, y, 6.5f, handlePaint);
			}
			float x = (pxys[0] + pxys[pxys.length - 2]) / 2 + offsetX;
			float y = (pxys[1] + pxys[pxys.length - 1]) / 2 + offsetY;
			canvas.drawCircle(x, y, 6.5f, handlePaint);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Uses a local Path so the shared path built by updatePath is left alone.
	 */
	public void drawOutline(Canvas canvas) {
		try {
			float[] pxys = points.getCoords();
			Path path = new Path();
			if (this.shapeType == SHAPE_ELLIPSE) {
				RectF rc = new RectF(pxys[0], pxys[1], pxys[4], pxys[5]);
				path.addOval(rc, Path.Direction.CW);
			} else {
				path.moveTo(pxys[0], pxys[1]);
				for (int i = 2; i < pxys.length; i += 2) {
					float x = pxys[i];
					float y = pxys[i + 1];
					path.lineTo(x, y);
				}
				path.lineTo(pxys[0], pxys[1]);
			}
			dashedPaint.setColor(Color.BLACK);
			canvas.drawPath(path, dashedPaint);
			if (hideBounds == false)
				canvas.drawRect(bounds, dashedPaint);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The returned Path is the shared field, so later draws rebuild it in place.
	 */
	public Path getPath() {
		updatePath();
		return path;
	}

	/**
	 * Measures the stored points, so any pending move, scale or stretch is ignored.
	 */
	public float getWidth() {
		getMaxWH(points.getCoords(), scratch);
		return scratch.x;
	}

	public float getBorderWidth() {
		return getWidth();
	}

	public void initPaints() {
		dashedPaint = new Paint();
		dashedPaint.setStrokeWidth(2.5f);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setAntiAlias(true);
		dashedPaint.setColor(Color.WHITE);
		PathEffect effects = new DashPathEffect(new float[] { 10, 5 }, 0);
		dashedPaint.setPathEffect(effects);

		strokePaint = new Paint();
		strokePaint.setStrokeWidth(2.5f);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.WHITE);

		handlePaint = new Paint();
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);
		
		overlayPaint = new Paint();
		overlayPaint.setARGB(150, 50, 50, 50);
		
		// A ±5000 rectangle that the overlay fills outside the clipped region.
		bounds = new RectF(-5000, -5000, 5000, 5000);
	}

	public boolean isIdle() {
		return mode == MODE_NONE;
	}
	
	/**
	 * True as soon as onDown sets any gesture bit, even before the first drag.
	 */
	public boolean isTransforming() {
		return mode != MODE_READY && mode != MODE_NONE;
	}

	
	/**
	 * Maps points and bounds back through the inverse of mtxSrc and then forward through mtxDst,
	 * and afterwards resyncs the integer coordinates.
	 */
	public void transform(Matrix mtxSrc, Matrix mtxDst) {
		try {
			Matrix mtxInver = new Matrix();
			mtxSrc.invert(mtxInver);
			if (points.isEmpty() == false)
				mtxInver.mapPoints(points.getCoords());

			mtxInver.mapRect(bounds);
			if (points.isEmpty() == false) {
				mtxDst.mapPoints(points.getCoords());
				points.syncIntCoords();
			}

			mtxDst.mapRect(bounds);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pending scale and stretch are left as they are; onDown clears them at the next gesture.
	 */
	public void reset() {
		mode = MODE_NONE;
		offsetX = offsetY = 0;
		points.clear();
	}

	/**
	 * A handle near a touch takes precedence when handles are shown, giving stretch alone; a touch
	 * outside the region leaves the mode at MODE_READY, so drags change nothing.
	 */
	public void onDown(float x, float y) {
		mode = MODE_READY;
		offsetX = offsetY = 0;
		scale = rotation = 0;
		stretchX = stretchY = 0;
		downPoint.set(x, y);
		if (points.isNearMidpoint(x, y) && showHandles)
			mode = MODE_STRETCH;
		else {
			if (points.contains(x, y) == false)
				return;
			if (allowTranslate)
				mode |= MODE_MOVE;
			if (allowScale)
				mode |= MODE_SCALE;
		}
	}
	
	public void setShape(float[] pts, int count, int shape) {
		points.setCoords(pts, count);
		shapeType = shape;
		mode = MODE_READY;		
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	/**
	 * Only one pending transform is applied, checked in the order move, scale, stretch; then the
	 * points are synced and every pending value is cleared.
	 */
	public void commit() {
		if (isIdle())
			return;
		if ((mode & MODE_MOVE) != 0) {
			points.translate(offsetX, offsetY);
		} else if ((mode & MODE_SCALE) != 0) {
			matrix.reset();
			if (scale != 0)
				matrix.postScale(scale, scale, pivot.x, pivot.y);
			if (rotation != 0)
				matrix.postRotate(rotation, pivot.x, pivot.y);
			matrix.mapPoints(points.getCoords());
		}
		else if ((mode & MODE_STRETCH) != 0) {
			matrix.reset();
			// The pivot used here is the one left by the last updatePath.
			if (stretchX > 0 && stretchY > 0)
				matrix.postScale(stretchX, stretchY, pivot.x, pivot.y);
			else if (stretchX > 0)
				matrix.postScale(stretchX, 1, pivot.x, pivot.y);
			else if (stretchY > 0)
				matrix.postScale(1, stretchY, pivot.x, pivot.y);
			matrix.mapPoints(points.getCoords());
		}
		
		points.syncIntCoords();
		mode = MODE_READY;
		offsetX = offsetY = 0;
		scale = rotation = 0;
		stretchX = stretchY = 0;
	}
}
