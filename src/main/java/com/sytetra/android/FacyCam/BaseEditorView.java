package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * ImageView that shows the photo through two matrices: baseMatrix fits the photo into the view and
 * zoomMatrix holds the user's pan and pinch in view coordinates, so getPhotoMatrix maps photo
 * pixels to view pixels. setBaseBitmap makes baseBitmap and photoBitmap one bitmap, so edits written
 * into either are shown and saved.
 */
public class BaseEditorView extends ImageView {
	public interface EditorListener {
		void onEditStart();
		void onEditEnd();
		default void onZoomChanged() {}
	}

	public Bitmap baseBitmap = null;
	public Bitmap photoBitmap = null;
	public Matrix baseMatrix = new Matrix();
	public Matrix zoomMatrix = new Matrix();
	public EditorListener listener = null;

	public BaseEditorView(Context context) {
		super(context);
		// MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public Matrix getPhotoMatrix() {
		Matrix m = new Matrix(baseMatrix);
		// Base is applied first and zoom after, so zoom works in view pixels.
		m.postConcat(zoomMatrix);
		return m;
	}
	/**
	 * The user's zoom alone: 1 while the photo just fits the view.
	 */
	public float getScale() {
		return getMatrixScale(zoomMatrix);
	}
	public float getMatrixScale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		// MSCALE_X is the scale only while the matrix has no rotation or skew.
		return v[Matrix.MSCALE_X];
	}
	/**
	 * Pans the zoom so that, on each asked axis, a photo smaller than the view sits in its middle
	 * and a larger one leaves no gap at the view's edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		RectF r = new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
		getPhotoMatrix().mapRect(r);
		zoomMatrix.postTranslate(horizontal ? shift(r.left, r.right, getWidth()) : 0,
				vertical ? shift(r.top, r.bottom, getHeight()) : 0);
		setImageMatrix(getPhotoMatrix());
	}
	private static float shift(float lo, float hi, int size) {
		// Example: view 1000 wide, photo mapped to 100..700, gives (1000 - 600) / 2 - 100 = 100,
		// moving it to 200..800. A wider photo at 50..1250 gives -50.
		if (hi - lo < size) return (size - (hi - lo)) / 2 - lo;
		if (lo > 0) return -lo;
		if (hi < size) return size - hi;
		return 0;
	}
	public void setBitmap(Bitmap bitmap, boolean resetZoom) {
		photoBitmap = bitmap;
		if (resetZoom) zoomMatrix.reset();
		setImageBitmap(bitmap);
		// Before layout the view has no size; the fit then waits for onSizeChanged.
		fitPhoto();
	}
	public void setBaseBitmap(Bitmap bitmap) {
		// Only resetZoom true clears the pan and pinch; setBitmap(bitmap, false) keeps them.
		baseBitmap = bitmap;
		setBitmap(bitmap, true);
	}
	public void refresh() {
		setImageMatrix(getPhotoMatrix());
		invalidate();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitPhoto();
	}
	private void fitPhoto() {
		// An unsized view keeps its previous baseMatrix, and refresh still applies it.
		if (photoBitmap != null && getWidth() > 0 && getHeight() > 0)
			baseMatrix.setRectToRect(new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		refresh();
	}
}
