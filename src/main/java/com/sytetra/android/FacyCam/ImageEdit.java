/*
 * Drives the photo editor's interactive edit tools on top of MEditorView. startMode picks a
 * numbered mode; handleTouch and the slider callbacks then update a crop box, a stretch band, a
 * region shape or a freehand stroke in screen coordinates, and drawOverlay paints them. To apply
 * an effect, a screen-space shape is mapped into bitmap space with the inverse photo matrix, drawn
 * into an ALPHA_8 mask, and the mask bytes go to NativeFunc.procImageEffect. commitEdit bakes in
 * or discards the session's work and sets mode to -1, so no tool reacts until startMode is called
 * again. Region and stroke effects are posted to the UI thread, and startup effects run in an
 * AsyncTask.
 */
package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.BitmapHelper;
import com.sytetra.android.FacyCam.libapi.Log;

import java.nio.ByteBuffer;

public class ImageEdit {
	/**
	 * Static, so the dp2Px value set in initPaints replaces it for every instance; it is the brush
	 * width at slider 100.
	 */
	private static float defaultBrushSize = 60;
	private MEditorView editorView;
	/**
	 * Selects the active tool: 1 crop box, 2 rotate/flip, 3 tone adjustments, 5 and 7 region
	 * shape, 8 and 9 freehand stroke, 26 stretch band; -1 after commitEdit.
	 */
	private int mode = 0;
	/**
	 * Extra height for the stretch band as a percentage of the band's height; 0 means nothing to
	 * stretch or preview.
	 */
	private int stretchPercent = 0;
	/**
	 * Index of the chosen list item; its meaning depends on mode (crop ratio, rotate type,
	 * adjustment or region shape).
	 */
	private int selectedIndex = -1;
	private RegionView regionView = new RegionView();
	private CropBox cropBox = new CropBox();
	private CropBox shapeBox = new CropBox();

	/**
	 * Chooses the second argument to the region effect call: 0 when set, -1 when clear.
	 */
	private boolean invertFlag = false;
	// for PathMask draw
	private Bitmap maskBitmap = null;
	/**
	 * Heap buffer sized to the mask's byte count; its backing array is what the native effect
	 * calls receive.
	 */
	private ByteBuffer maskBuffer = null;
	private Paint pathPaint, textPaint, blurPaint, brushPaint, bitmapPaint;
	/**
	 * drawPath holds the region outline in screen space for the overlay; strokePath is the finger
	 * stroke in progress, null when no stroke is active.
	 */
	private Path drawPath = new Path(), strokePath = null;
	/**
	 * Brush width in screen pixels; it is rescaled to bitmap pixels only while a mask is drawn.
	 */
	private float brushRadius = 0;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private Rect tmpRect = new Rect();
	private RectF dstRectF = new RectF();
	private RectF srcRectF = new RectF();
	
	/**
	 * Photo matrix as it was at the last overlay update, so onMatrixChanged can move the overlays
	 * by the difference.
	 */
	private Matrix lastMatrix = null;
	/**
	 * 0 when idle, 1 for a one-finger drag, 2 for a two-finger scale and rotate.
	 */
	private int touchState = 0;
	private PointF downPoint = new PointF();
	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger distance when the second finger landed; move events divide by it to get the scale.
	 */
	private float startSpacing = 1;
	private float startRotation = 0.0f;
	
	public void setRegionVisibleDelayed(final boolean visible, final int delay){
		// When hiding, the region is made visible first, so it stays shown for the delay and then
		// disappears.
		if( !visible ) regionView.setVisible(true);
		editorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				regionView.setVisible(visible);
				editorView.invalidate();
			}
		} , delay);
	}
	
	public void applyStretch() {
		try {
			// A zero percentage would only copy the bitmap, so that case returns early.
			if (stretchPercent == 0) return;
			RectF rectF = shapeBox.getRect();
			Matrix invertMatrix = new Matrix();
			// Maps the band from screen space to bitmap pixels; mapRect changes rectF in place.
			editorView.getPhotoMatrix().invert(invertMatrix);
			invertMatrix.mapRect( rectF );
			// The product is truncated before the integer division: a 199.6 px band at 25% gives
			// (int)4990 / 100 = 49 extra rows.
			int addYPx = (int)(rectF.height() * stretchPercent) / 100;
            int bmpWidth = editorView.baseBitmap.getWidth();
            int bmpHeight = editorView.baseBitmap.getHeight();
            Bitmap newBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight + addYPx, editorView.baseBitmap.getConfig());
            Canvas cvs = new Canvas(newBitmap);
            // The unchanged copy first fills everything above the band and the columns left and
            // right of it.
            cvs.drawBitmap(editorView.baseBitmap, 0, 0, null);
            srcRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
            // Draws the band's columns into a rectangle addYPx taller, which stretches them
            // vertically.
            dstRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom + addYPx);
            cvs.drawBitmap(editorView.baseBitmap, srcRect, dstRect, bitmapPaint);
            srcRect.set((int) rectF.left, (int) rectF.bottom, (int) rectF.right, bmpHeight);
            // Everything below the band in those columns is moved down by addYPx so nothing is
            // overwritten.
            dstRect.set((int) rectF.left, (int) rectF.bottom + addYPx, (int) rectF.right, bmpHeight + addYPx);
            cvs.drawBitmap(editorView.baseBitmap, srcRect, dstRect, bitmapPaint);
            // The native photo and the face detection are set up again because the bitmap's size
            // changed.
            BeautyEditor.nativeInitPhoto(newBitmap);
            editorView.getEditor().detectFaces(newBitmap);
            editorView.setBaseBitmap(newBitmap);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void drawMaskToBuffer(Path region, Paint paint) {
		Log.d("ImageEdit", "## calcImageMaskBuff...");
		try {
			int width = editorView.baseBitmap.getWidth();
			int height = editorView.baseBitmap.getHeight();
			// Allocated once per session at the current bitmap size; commitEdit recycles and
			// clears it, so the next session allocates at the size the bitmap has then.
			if( maskBitmap == null ){
				maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
			}
			Canvas cvs = new Canvas(maskBitmap);
			// Clears earlier masks, since the bitmap is reused for every call.
			maskBitmap.eraseColor(0);
			cvs.drawPath(region, paint);
			
			int byteCount = maskBitmap.getByteCount();
			// The buffer only grows: it is replaced when it is too small and otherwise reused.
			if(maskBuffer == null || byteCount > maskBuffer.capacity() ){
				maskBuffer = ByteBuffer.allocate(byteCount);
			}
			// Rewinding lets copyPixelsToBuffer write from the start of the reused buffer.
			maskBuffer.rewind();
			maskBitmap.copyPixelsToBuffer(maskBuffer);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * synchronized only covers posting the Runnable; the mask drawing and native call happen later
	 * on the UI thread.
	 */
	public synchronized void applyStrokeEffect(final Path srcPath) {
		editorView.getEditor().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					// Copied so the caller's screen-space stroke is not changed by the transform.
					Path path = new Path(srcPath);
					Matrix matrix = new Matrix();
					editorView.getPhotoMatrix().invert(matrix);
					path.transform( matrix );
					// Brush width is rescaled into bitmap pixels; with the photo shown at 2x, a 30
					// px brush becomes 15 px.
					float scaledRadius = matrix.mapRadius(brushRadius);
					setBrushRadius(scaledRadius);
					// drawOverlay leaves the alpha at 100 for the preview, so full opacity is
					// restored for the mask.
					brushPaint.setAlpha(255);
					drawMaskToBuffer(path, brushPaint);
					// Puts back the screen-space width so the next overlay preview is drawn at its
					// usual size.
					setBrushRadius(brushRadius);
					NativeFunc.procImageEffect(-2, 0, maskBuffer.array());
					BeautyEditor.nativeGetPhoto(editorView.baseBitmap, 2);
					editorView.invalidate();
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	}
	
	public synchronized void applyRegionEffect() {
		editorView.getEditor().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try{
					Path path = regionView.getPath();
					// Keeps the screen-space outline in drawPath before the path is moved into
					// bitmap space.
					drawPath.set(path);
					Matrix matrix = new Matrix();
					editorView.getPhotoMatrix().invert(matrix);
					path.transform( matrix );
					float scaledRadius = matrix.mapRadius(regionView.getBorderWidth());
					// Edge softness is a tenth of the border width in bitmap pixels: a 40 px
					// border at 2x zoom maps to 20, giving a blur radius of 2.
					blurPaint.setMaskFilter(new BlurMaskFilter(scaledRadius/10, BlurMaskFilter.Blur.NORMAL) );
					drawMaskToBuffer(path, blurPaint);
					NativeFunc.procImageEffect(-1, invertFlag?0:-1, maskBuffer.array());
				    BeautyEditor.nativeGetPhoto(editorView.baseBitmap, 2);
					editorView.invalidate();
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
	}
	
	/**
	 * Types 0 and 1 replace the base bitmap with one rotated by 90 or -90 degrees; 2 and 3 pass
	 * the bitmap to flipH or flipV and then only redraw. Other values do nothing.
	 */
	public void rotateOrFlip(int type) {
		try {
			switch( type ){
			case 0: {
				Bitmap newBitmap = BitmapHelper.getRotate(editorView.baseBitmap, 90);
				// A null rotation result leaves the current bitmap in place.
				if( newBitmap==null ) break;
				editorView.setBaseBitmap(newBitmap);
			} break;
			case 1: {
				Bitmap newBitmap = BitmapHelper.getRotate(editorView.baseBitmap, -90);
				if( newBitmap==null ) break;
				editorView.setBaseBitmap(newBitmap);
			}break;
			case 2: {
				BitmapHelper.flipH(editorView.baseBitmap);
				editorView.invalidate();
			}break;
			case 3: {
				BitmapHelper.flipV(editorView.baseBitmap);
				editorView.invalidate();
			}break;
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void drawOverlay(Canvas cvs) {
		try {
			if( mode==1 ) {
				cropBox.draw(cvs);
			} else if( mode==26 ) {
				drawShapeOverlay(cvs);
			} else if( mode==5 || mode==7){
				if(mode==7){
					// In mode 7 the outline is drawn with pathPaint under the region frame.
					if(drawPath!=null){ cvs.drawPath(drawPath, pathPaint); }
				}
				regionView.draw(cvs);
			} else if(mode == 8 || mode == 9){
				// The stroke preview is drawn at alpha 100 so the photo stays visible underneath.
				brushPaint.setAlpha(100);
				if( strokePath!=null ) cvs.drawPath(strokePath, brushPaint);
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void drawShapeOverlay(Canvas cvs) {
		try {
			// With no stretch set, only the band frame is shown.
			if( stretchPercent == 0 ) {
				shapeBox.draw(cvs);
				return;
			}
			RectF imgRect = editorView.getPhotoRect();
			RectF rectF = shapeBox.getRect();
			// Preview offset in screen pixels: a 100 px band at 20% is drawn 120 px tall, and the
			// rest is pushed down 20 px.
			float addYPx = rectF.height() * stretchPercent / 100.0f;
			dstRectF.set(rectF.left, rectF.top, rectF.right, rectF.bottom + addYPx);
			// srcRectF is a target rectangle: the area below the band, moved down by addYPx and
			// starting 1 px higher so it overlaps the band's lower edge.
			srcRectF.set( rectF.left, rectF.bottom + addYPx - 1, rectF.right, imgRect.bottom + addYPx);
			Matrix invertMatrix = new Matrix();
			editorView.getPhotoMatrix().invert(invertMatrix);
			// Both screen-space targets were set before this point because mapRect now turns rectF
			// into bitmap coordinates.
			invertMatrix.mapRect( rectF );
			srcRect.set( (int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom );
            // dstRect is a source rectangle here: the bitmap from the band's bottom down to the
            // last row.
            dstRect.set( (int)rectF.left, (int)rectF.bottom, (int)rectF.right, editorView.baseBitmap.getHeight() );
            cvs.drawBitmap( editorView.baseBitmap, srcRect, dstRectF, bitmapPaint);
            cvs.drawBitmap( editorView.baseBitmap, dstRect, srcRectF, bitmapPaint);
		} catch (Exception e) { e.printStackTrace();}
	}
	
	/**
	 * Copies rect from srcBitmap into a new bitmap of the same size. An empty rect makes
	 * createBitmap throw, so null is returned; a failure after allocation returns the partly drawn
	 * bitmap.
	 */
	public Bitmap cropBitmap(Bitmap srcBitmap, Rect rect) {
		Bitmap dstBitmap = null;
		try{
			int width = rect.width(), height = rect.height();
			dstBitmap = Bitmap.createBitmap(width, height, srcBitmap.getConfig());
			Canvas cvs = new Canvas(dstBitmap);
			Rect dstRect = new Rect(0, 0, width, height);
			cvs.drawBitmap(srcBitmap, rect, dstRect, null);
			return dstBitmap;
	    } catch (OutOfMemoryError e) { e.printStackTrace(); return dstBitmap;
	    } catch (Exception e ) { e.printStackTrace(); return dstBitmap; }
	}
	
	/**
	 * Converts the on-screen crop box into bitmap pixels; the int casts truncate toward zero.
	 */
	public Rect getCropRect() {
		RectF rect = cropBox.getRect();
		Matrix matrix = new Matrix();
		editorView.getPhotoMatrix().invert(matrix);
		matrix.mapRect( rect );
		return new Rect( (int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
	}
	
	public void handleTouch( MotionEvent event ) {
		try {
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN: {
	            downPoint.set(event.getX(), event.getY());
	            // A press starts a drag of the current tool's shape or, in modes 8 and 9, a new
	            // stroke.
	            if(mode == 1) { cropBox.onPress(downPoint.x, downPoint.y); }
	            else if (mode == 26) {
	            	shapeBox.onPress(downPoint.x, downPoint.y);
	            	// Pressing the band resets the stretch and its slider so the band can be moved
	            	// without the preview.
	            	stretchPercent = 0;
	            	editorView.getEditor().setSliderValue(0, 0);
	            } else if(mode == 5 || mode == 7) {
	            	regionView.onDown(downPoint.x, downPoint.y);
	            	if(regionView.isTransforming()) regionView.setVisible(true); 
	            } else if (mode==8 || mode == 9 ) {
	            	strokePath = new Path();
	            	strokePath.moveTo(downPoint.x, downPoint.y);
	            }
	            touchState = 1;
	        }break;
	        case MotionEvent.ACTION_POINTER_DOWN: {
	            startSpacing = AppUtil.spacing(event);
	            // Fingers closer than 10 px are not treated as a pinch, and the state stays 1.
	            if ( startSpacing > 10f) {
	            	startRotation = AppUtil.rotation(event);
	            	AppUtil.midPoint(midPoint, event);
	                touchState = 2;
		        }
	            // A second finger always cancels any stroke being drawn.
	            strokePath = null;
	        }break;
	        case MotionEvent.ACTION_MOVE: {
	        	if ( touchState == 1) {
	        		if (mode == 1) {
	        			cropBox.onDrag(event.getX(), event.getY());
	        		} else if (mode == 26) {
	        			shapeBox.onDrag(event.getX(), event.getY());
	        		} else if(mode == 5 || mode == 7){
	        			regionView.onDrag(event.getX(), event.getY());
	        		} else if((mode == 8 || mode == 9) && strokePath!=null ){
	        			float dx = Math.abs(event.getX() - downPoint.x);
	                    float dy = Math.abs(event.getY() - downPoint.y);
	                    // Moves smaller than 4 px on both axes are ignored, and the anchor does
	                    // not move either.
	                    if( dx >= 4 || dy >= 4 ){
	                    	// The previous point is the control point and the midpoint is the end
	                    	// point, so segments join smoothly; for example, moving from (0,0) to
	                    	// (10,0) curves to (5,0).
	                    	strokePath.quadTo(downPoint.x, downPoint.y, (event.getX() + downPoint.x)/2, (event.getY() + downPoint.y)/2);
	                    	downPoint.x = event.getX();
		                    downPoint.y = event.getY();
	                    }
	        		}
	        	} else if (touchState == 2) {
	        		float newSpacing = AppUtil.spacing(event);
	        		// Scale is relative to the start of the pinch: a 100 px start and 150 px now
	        		// give 1.5; spacing of 10 px or less keeps 1.0.
	        		float scale = (newSpacing > 10f) ? (newSpacing / startSpacing) : 1.0f;
	            	float rotationDelta = AppUtil.rotation(event) - startRotation;
	                if(mode == 5 || mode == 7){
	                    regionView.onScale(scale, rotationDelta, midPoint);
	        		}
	        	}
	        	if((mode == 5 || mode == 7)
	        	   && (System.currentTimeMillis()-lastTime) >= 1000){ // every 1 sec...
	        		lastTime = System.currentTimeMillis();
            		applyRegionEffect();
            	}
	        	if(regionView.isTransforming() && mode == 7 ){
	                // Keeps the mode 7 outline on the region while the region is being moved.
	                drawPath.set(regionView.getPath());
	            }
	        	editorView.invalidate();
	        }break;
	        case MotionEvent.ACTION_UP: {
	        	if (mode == 1) { cropBox.onRelease();
	        	} else if (mode == 26) { shapeBox.onRelease();
	        	} else if(mode == 5 || mode == 7) {
	        		boolean wasTransforming = regionView.isTransforming();
	        		// isTransforming is read before commit because the result decides whether the
	        		// effect is applied.
	        		regionView.commit();
	        		if(wasTransforming) {
	        			setRegionVisibleDelayed(false, 3000);
	        			applyRegionEffect();
	        		}
	        	} else if ( (mode==8 || mode == 9 ) && strokePath!=null ){
	            	// The stroke ends at the finger's final position, including a last move
	            	// shorter than 4 px.
	            	strokePath.lineTo(event.getX(), event.getY());
	            	applyStrokeEffect(strokePath);
	            	strokePath=null;
	            }
	            // Released here only; a pointer-up of the second finger leaves the state at 2
	            // until the last finger lifts.
	            touchState = 0;
	        }break;
	        }
        } catch (Exception e){ e.printStackTrace(); }
	}
	
	public void initPaints() {
		try {
			touchState = 0;
			cropBox.setMode(0, false, true);
			cropBox.setActive(true, true);
			shapeBox.setMode(5, false, true);
			shapeBox.setActive(false, true);
			
			bitmapPaint = new Paint();
		    bitmapPaint.setAntiAlias(true);
		    bitmapPaint.setDither(true);
		    bitmapPaint.setFilterBitmap(true);
			
		    blurPaint = new Paint();
			blurPaint.setAntiAlias(true);
			blurPaint.setColor(Color.WHITE);
			blurPaint.setStyle(Paint.Style.FILL);
			
			pathPaint = new Paint();
			pathPaint.setAntiAlias(true);
			pathPaint.setColor(Color.WHITE);
			pathPaint.setStrokeWidth(5);
			pathPaint.setStyle(Paint.Style.STROKE);
			
			textPaint = new Paint();
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(26.0f);
			
			// The brush size is re-read in pixels for this device's density, and the starting
			// brush is half of it.
			defaultBrushSize = AppUtil.dp2Px(60);
			brushPaint = new Paint();
			brushPaint.setColor(Color.WHITE);
			brushPaint.setAntiAlias(true);
			brushPaint.setDither(true);
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setStrokeJoin(Paint.Join.ROUND);
			brushPaint.setStrokeCap(Paint.Cap.ROUND);
			brushRadius = defaultBrushSize/2;
			setBrushRadius(brushRadius);
		} catch (Exception e) { e.printStackTrace();}
	}
	
	/**
	 * Time of the last throttled region effect during move events, in milliseconds.
	 */
	private long lastTime = 0;
	public void setupCropBox(){
		try {
			RectF imgRect = editorView.getPhotoRect();
			cropBox.reset();
			cropBox.setBounds(imgRect.left, imgRect.top, imgRect.right, imgRect.bottom);
			cropBox.setShowHandles(true);
			cropBox.setLocked(true);
			// Starts with a sixth inset on each side: a 600x900 photo rect gives a crop box of
			// 400x600.
			float left = imgRect.left + imgRect.width()/6;
			float right = imgRect.right - imgRect.width()/6;
			float top = imgRect.top + imgRect.height()/6;
			float bottom = imgRect.bottom - imgRect.height()/6;
			cropBox.setRect(left, top, right, bottom);
			cropBox.setAspectLock(true, false);
			// Reapplies the last chosen ratio so the new box keeps it.
			applyCropRatio(selectedIndex);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void setupRegion( boolean isFocus ) {
		try {
			float[] pts = editorView.facePts;
			float left, top, right, bottom;
			if( pts != null ) {
				// facePts is read as a bitmap-space box (left, top, right, bottom), widened by 10%
				// of its width per side and 25% of its height top and bottom: a 100..300 box
				// becomes 80..320 by 50..350.
				left = pts[0] - (pts[2]-pts[0])/10;
				top = pts[1] - (pts[3]-pts[1])/4;
				right = pts[2] + (pts[2]-pts[0])/10;
				bottom = pts[3] + (pts[3]-pts[1])/4;
				// Four corners in clockwise order from the top-left, then mapped to screen space.
				pts = new float[]{left,top,right,top,right,bottom,left,bottom};
				editorView.getPhotoMatrix().mapPoints(pts);
			} else {
				RectF imgRect = editorView.getPhotoRect();
				// With no face data, the region is the photo rect inset by a fifth on each side,
				// already in screen coordinates.
				left = imgRect.left + imgRect.width()/5;
				top = imgRect.top + imgRect.height()/5;
				right = imgRect.right - imgRect.width()/5;
				bottom = imgRect.bottom - imgRect.height()/5;
				pts = new float[]{left,top,right,top,right,bottom,left,bottom};
			}
			if( isFocus ) {
				regionView.setShape(pts, 8, 1);
				regionView.useDashedPaint = false;
				regionView.showHandles = true;
				regionView.allowRotate = false;
				// The startup effect runs only when an item is already chosen, using the current
				// slider value.
				if( selectedIndex>=0 ) {
					runProcImageEffectAsync(1, editorView.getEditor().getSliderValue(0));
				}
			} else { // splash (mode 7)
				regionView.setShape(pts, 8, 0);
				regionView.useDashedPaint = false;
				regionView.showHandles = true;
				regionView.allowRotate = true;
				// Mode 7 always starts effect 2 at 100 and lets the region rotate.
				runProcImageEffectAsync(2, 100);
			}
		} catch (Exception e) { e.printStackTrace();}
	}
	
	public void setupShapeBox() {
		try {
			RectF imgRect = editorView.getPhotoRect();
			shapeBox.reset();
			shapeBox.setBounds(imgRect.left, imgRect.top, imgRect.right, imgRect.bottom);
			shapeBox.setShowHandles(true);
			shapeBox.setLocked(false);
			// The band spans the full width from the middle to three-quarters of the height: an
			// 800 px tall rect at top 0 gives 400..600.
			float top = imgRect.top + imgRect.height()/2;
			float bottom = imgRect.bottom - imgRect.height()/4;
			shapeBox.setRect(imgRect.left, top, imgRect.right, bottom);
			shapeBox.setAspectLock(true, false);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public boolean isRegionActive(){
		if(mode == 5 || mode == 7){
			return regionView.isTransforming();
		}
		return false;
	}
	
	public void onItemSelected(BeautyEditor.FilterItem item) {
		selectedIndex = item.index;
		editorView.getEditor().getSliderValue(0);
		if(mode == 1) {
			applyCropRatio(selectedIndex);
		} else if(mode == 2) {
			rotateOrFlip(selectedIndex);
		} else if(mode == 3){
			int sliderValue = 50;
			// The slider is loaded with the current value of the chosen adjustment; any other
			// index shows 50.
			if(selectedIndex == 0) { sliderValue = editorView.getBrightness(); }
			else if(selectedIndex == 1) { sliderValue = editorView.getContrast(); }
			else if(selectedIndex == 2) { sliderValue = editorView.getSaturation(); }
			else if(selectedIndex == 3) { sliderValue = editorView.getHueColor(); }
			editorView.getEditor().setSliderValue(0, sliderValue);
		} else if(mode == 5) {
			// Index 0 sets shapeType 1 and index 1 sets shapeType 0, then the region is redrawn
			// and the effect is applied again.
			if(selectedIndex == 0){
				regionView.shapeType = 1;
			} else if(selectedIndex == 1){
				regionView.shapeType = 0;
			}
			editorView.invalidate();
			setRegionVisibleDelayed(false, 3000);
			applyRegionEffect();
		} else if(mode == 7) {
			Toast.makeText(editorView.context, AppUtil.getStringRS(StringIds.lowerLegTip), Toast.LENGTH_LONG).show();
		} else if(mode == 26) {
			BeautyEditor.showTipsDialog("Shape Leg Taller - Tips", ViewIds.viewIdTips);
		} else if(mode == 8) {
			Toast.makeText(editorView.context, AppUtil.getStringRS(StringIds.blueThinTip), Toast.LENGTH_LONG).show();
		} else if(mode == 9) {
			Toast.makeText(editorView.context, AppUtil.getStringRS(StringIds.legThinTip), Toast.LENGTH_LONG).show();
		}
	}
	
	public void toggleFlip(int type) {
		invertFlag = !invertFlag;
		setRegionVisibleDelayed(false, 3000);
		applyRegionEffect();
	}
	
	public void commitEdit( boolean withChanges ) {
		if( maskBitmap != null ) {
			maskBitmap.recycle();
		}
		maskBitmap = null;
		// Runs whether or not changes are kept, because rotate and flip already changed the base
		// bitmap.
		if( mode == 2 ) {
			BeautyEditor.nativeInitPhoto(editorView.baseBitmap);
			editorView.getEditor().detectFaces(editorView.baseBitmap);
		}
		
		if(!withChanges) {
			if( mode == 3 ) {
				editorView.restoreAdjustments();
			}
		}else{
			if( mode == 3 ) {
				// Draws the bitmap onto itself through the color matrix to bake in the tone
				// changes before the native copy is updated.
				Canvas cvs = new Canvas(editorView.baseBitmap);
				Paint paint = new Paint();
				ColorMatrix mat = editorView.getToneColor();
				ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(mat);
				paint.setColorFilter(colorMatrixFilter);
				cvs.drawBitmap(editorView.baseBitmap, 0, 0, paint);
				BeautyEditor.nativeSetPhoto(editorView.baseBitmap, 2);
				editorView.resetAdjustments();
			} else if( mode == 1 ) {
				Rect rect = getCropRect();
				Bitmap newBitmap = cropBitmap(editorView.baseBitmap, rect);
                // A null crop result (for example, from an empty rectangle) leaves the photo
                // unchanged.
                if(newBitmap != null) {
                	editorView.setBaseBitmap(newBitmap);
                	BeautyEditor.nativeInitPhoto(newBitmap);
                	editorView.getEditor().detectFaces(newBitmap);
                }
			} else if( mode == 26 ) {
				applyStretch();
			} else if( mode == 7 ) {
				Canvas cvs = new Canvas(editorView.baseBitmap);
				Matrix invertMatrix = new Matrix();
				editorView.getPhotoMatrix().invert(invertMatrix);
				// The outline is transformed in place; this is harmless because drawPath is reset
				// at the end.
				drawPath.transform( invertMatrix );
				float lineWidth = pathPaint.getStrokeWidth();
                float scaledRadius = invertMatrix.mapRadius(lineWidth);
                // Stroke width is scaled the same way as the path so the drawn line matches the
                // preview, and the on-screen width is restored afterward.
                pathPaint.setStrokeWidth(scaledRadius);
				cvs.drawPath(drawPath, pathPaint);
				pathPaint.setStrokeWidth(lineWidth);
				BeautyEditor.nativeSetPhoto(editorView.baseBitmap, 2);
			}
		}
		// After this no mode branch matches, so touches and sliders do nothing until startMode.
		mode = -1;
		regionView.reset();
		drawPath.reset();
	}
	
	public void setAdjustValue(int progress) {
		if( mode == 3 ) {
			if(selectedIndex == 0){
				editorView.setBrightness(progress);
			} else if(selectedIndex == 1){
				editorView.setContrast(progress);
			} else if(selectedIndex == 2){
				editorView.setSaturation(progress);
			} else if(selectedIndex == 3) {
				editorView.setHueColor(progress);
			}
		} else if(mode == 26) {
			stretchPercent = progress;
		} else if(mode == 7) {
			// Line width grows linearly to 15 dp: a value of 40 gives 6 dp.
			float lineWidth = (float)progress/100 * AppUtil.dp2Px(15);
			pathPaint.setStrokeWidth(lineWidth);
		}
		editorView.invalidate();
	}
	
	public void onSliderProgress(int progress) {
		if( mode == 5 ){
			regionView.setVisible(false);
			runProcImageEffectAsync(1, progress);
		} else if( mode == 8 || mode == 9 ) {
			// The slider maps linearly to 0 up to defaultBrushSize, e.g. 50 gives half of 60 dp.
			brushRadius = (float)progress/100 * defaultBrushSize;
			setBrushRadius( brushRadius );
		}
		editorView.invalidate();
	}
	
	
	public void startMode(int modeId, int itemIndex) {
		mode = modeId;
		selectedIndex = itemIndex;
		// Takes the first snapshot of the photo matrix for onMatrixChanged.
		lastMatrix = new Matrix(editorView.getPhotoMatrix());
		touchState = 0;
		// Read before the mode branches because modes 7, 8 and 9 size their strokes from it.
		int sliderValue = editorView.getEditor().getSliderValue(0);
		if( mode == 1 ) {
			setupCropBox();
		} else if( mode == 2 ) {
		} else if( mode == 3 ){
			// Stores the current tone values so commitEdit(false) can restore them.
			editorView.saveAdjustments();
			if(selectedIndex>=0){
				if(selectedIndex == 0){ sliderValue = editorView.getBrightness();
				} else if(selectedIndex == 1) { sliderValue = editorView.getContrast();
				} else if(selectedIndex == 2) { sliderValue = editorView.getSaturation();
				} else if(selectedIndex == 3) { sliderValue = editorView.getHueColor();
				} else { sliderValue = 50; }
				editorView.getEditor().setSliderValue(0, sliderValue);
			}
		} else if(mode == 5) {
			setupRegion(true);
		} else if(mode == 7) {
			setupRegion(false);
			float lineWidth = (float)sliderValue/100 * AppUtil.dp2Px(15);
			pathPaint.setStrokeWidth(lineWidth);
		} else if(mode == 26) {
			// The band is set up from the zoomed-out photo rect, after the stretch and its slider
			// are cleared.
			editorView.zoomOut();
			editorView.getEditor().setSliderValue(0, 0);
			stretchPercent = 0;
			setupShapeBox();
		} else if(mode == 8) {
			runProcImageEffectAsync(3, 60);
			brushRadius = (float)sliderValue/100 * defaultBrushSize;
			setBrushRadius( brushRadius );
		} else if(mode == 9) {
			runProcImageEffectAsync(1, 60);
			brushRadius = (float)sliderValue/100 * defaultBrushSize;
			setBrushRadius( brushRadius );
		}
		editorView.invalidate();
	}
	
	public void onMatrixChanged( Matrix matrix ) {
		if(mode == 1){
			cropBox.transform( lastMatrix, matrix );
        } else if(mode == 5 || mode == 7) {
        	regionView.transform( lastMatrix, matrix );
        } else if(mode == 26) {
        	shapeBox.transform(lastMatrix, matrix);
        }
		// Copied so later changes to the passed matrix do not alter the snapshot.
		lastMatrix = new Matrix( matrix );
		if(mode == 7){
            drawPath.set(regionView.getPath());
        }
		editorView.invalidate();
	}
	
	/**
	 * Runs a native image effect in the background; afterwards the region
	 * effect is re-applied when a region mode is active.
	 */
	public void runProcImageEffectAsync(final int effectId, final int value){
		Log.d("ImageEdit", "# procImageEffect...");
		// Zero or negative values return at once: no loading indicator and no native call.
		if( value <= 0 ) return;
		new AsyncTask<Void, Integer, Boolean>(){
			protected Boolean processImage(Void ...voids) {
				NativeFunc.procImageEffect(effectId, value, new byte[]{1, 0});
				return true;
			}
			@Override
		    protected Boolean doInBackground(Void... voids) {
				return processImage(voids);
			}
		    @Override
	        protected void onPostExecute(Boolean result) {
		    	onProcessed(result);
		    }
		    protected void onProcessed(Boolean result) {
		    	super.onPostExecute(result);
		    	AppUtil.hideLoading();
		    	// The mode is checked when the task finishes, so the region effect is applied only
		    	// if a region mode is still active then.
		    	if(mode == 5 || mode == 7) {
		    		applyRegionEffect();
		    	}
		    }
		    @Override
	        protected void onPreExecute() {  
	            super.onPreExecute();  
	            AppUtil.showLoading(editorView.context);
	        }
	    }.execute();
	}
	
	public void setBrushRadius( float radius ) {
		// The value is used as the full stroke width, with a blur of a quarter of it: 30 gives a
		// 7.5 px soft edge.
		brushPaint.setStrokeWidth(radius);
		brushPaint.setMaskFilter(new BlurMaskFilter(radius/4, BlurMaskFilter.Blur.NORMAL) );
	}
	
	public void setPreviewBitmaps(Bitmap bitmap, Bitmap bitmapLarge) {
		cropBox.setBitmaps(bitmap, bitmapLarge);
		shapeBox.setBitmaps(bitmap, bitmapLarge);
	}
	
	/*
	 *  index: 0 Original, 1 Free X:Y, 2 1:1, 3 3:4, 4 4:6
	 * */
	public void applyCropRatio( int index ) {
		try {
			if(index == 0){ // original
				RectF imgRect = editorView.getPhotoRect();
				float sideInset = imgRect.width()/6;
				// The vertical inset is scaled to the photo's aspect so the box keeps it: 600x900
				// gives insets of 100 and 150 and a 400x600 box.
				float vertInset = sideInset * imgRect.height() / imgRect.width();
				cropBox.setRect(imgRect.left + sideInset, imgRect.top+vertInset, imgRect.right-sideInset, imgRect.bottom-vertInset);
				cropBox.setAspectLock(true, true);
				cropBox.setLabel("Original");
			}else if(index == 2){ // 1:1
				RectF rectF = cropBox.getRect();
				// The square takes the smaller side and keeps the top-left corner: a 300x200 box
				// becomes 200x200.
				float size = Math.min(rectF.width(), rectF.height());
				cropBox.setRect(rectF.left, rectF.top, rectF.left+size, rectF.top+size);
				cropBox.setAspectLock(true, true);
				cropBox.setLabel("1:1");
			}else if(index == 3){ // 3:4
				RectF imgRect = editorView.getPhotoRect();
				RectF rectF = cropBox.getRect();
				float height = rectF.height();
				float width = 3 * height/4;
				// If three-quarters of the height is wider than the box, the width is kept and the
				// height derived: a 200x400 box becomes 200x266.7, while 300x300 becomes 225x300.
				if( width > rectF.width() ) {
					width = rectF.width();
					height = 4* width/3;
				}
				cropBox.setRect(rectF.left, rectF.top, rectF.left+width, rectF.top+height);
				cropBox.setAspectLock(true, true);
				cropBox.setLabel("3:4");
			}else if(index == 4){ // 4:6
				RectF imgRect = editorView.getPhotoRect();
				RectF rectF = cropBox.getRect();
				float height = rectF.height();
				float width = 2 * height/3;
				// Same rule at 2:3: a 300x300 box becomes 200x300, and a 150x300 box becomes
				// 150x225.
				if( width > rectF.width() ) {
					width = rectF.width();
					height = 3* width/2;
				}
				cropBox.setRect(rectF.left, rectF.top, rectF.left+width, rectF.top+height);
				cropBox.setAspectLock(true, true);
				cropBox.setLabel("4:6");
			}else if(index == 1){ // Free X:Y
                cropBox.setAspectLock(true, false);
                cropBox.setLabel("Free X:Y");
			}
			editorView.invalidate();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public ImageEdit(MEditorView editorView) {
		this.editorView = editorView;
		// Paints are created before any drawing or touch handling, since those methods use them
		// without null checks.
		initPaints();
	}

}
