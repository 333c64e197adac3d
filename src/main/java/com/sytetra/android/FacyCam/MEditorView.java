/*
 * Shows an edited photo with pan and pinch zoom, a color-matrix tone filter (contrast, brightness,
 * saturation, hue) and frame, scene, sticker and face-box overlays. etMode picks which one helper
 * gets each call: ImageEdit, ImageProc or StickerManager, tested in that order, or none of them.
 * Every change to zoomMatrix ends in applyPhotoMatrix, which passes the new photo matrix to the
 * helpers and the listener and then redraws. A session starts with applyModeParams, which sets the
 * mode before starting a helper, and ends with finishEdit, which sets the mode back to 0. The
 * static instance points to the last view built and is handed to the helpers.
 */
package com.sytetra.android.FacyCam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.ResMgr;

public class MEditorView extends BaseEditorView {
	/**
	 * Set by the constructor; getFacePts and the helpers read it, so it refers to whichever view
	 * was created last.
	 */
	public static MEditorView instance = null;  
	  
	public Context context = null; 
	public ImageView hintView = null;  
	Animation hintAnim = null;  
	public TwinkleAnim twinkle = null;  
	public Bitmap[] animBitmaps = null;    
	public RectF photoRect = new RectF();
	public RectF faceRect = new RectF();
	
	public int faceCount = 0;
	/**
	 * Four floats per face, as left, top, right, bottom in bitmap coordinates; onDraw maps
	 * faceCount of them onto the screen.
	 */
	public float[] facePts = null; 
	public Paint framePaint;
	public Paint facePaint;
	public Paint scenePaint; 
	/**
	 * Scratch source rectangle shared by onDraw and drawCompositeBitmaps and overwritten on each
	 * overlay draw.
	 */
	public Rect srcRect = new Rect();    
	public Bitmap frameBitmap = null; 
	public Bitmap sceneBitmap = null; 
	/**
	 * Alpha from 0 to 255 for the scene overlay; 0x80 is about half opacity, and setIntensity
	 * changes it in mode 43.
	 */
	public int sceneAlpha = 0x80; 

	public StickerManager modeEditor; 
    public ImageEdit imageEdit;
    public ImageProc imageProc;       
	
    /**
     * Neutral values are contrast 0, brightness 0, saturation 1 and hue 0 degrees; getToneColor
     * turns all four into one matrix.
     */
    public float contrast = 0;   
    public float brightness = 0;
    public float saturation = 1;  
    public float hue = 0; 
    /**
     * Holds contrast, brightness, saturation and hue in that order. Until saveAdjustments runs it
     * is all zeros, so restoring before any save sets saturation to 0.
     */
    private float[] savedParams = new float[4];
    public boolean skipDraw = false;
    /**
     * Limits value to the range from -maxVal to maxVal; for example clamp(200, 180) gives 180 and
     * clamp(-200, 180) gives -180.
     */
    private float clamp(float value, float maxVal) {
        if (value > maxVal) return maxVal;
        if (value < -maxVal) return -maxVal;
        return value;
    }


	public int etMode = 0;
	public int pendingMode = 0;

	/**
	 * Copy of zoomMatrix taken when a gesture starts, so each move sets the matrix from this copy
	 * instead of adding up per-event changes.
	 */
	private Matrix startMatrix = new Matrix();
	// 0 = idle, 1 = drag, 2 = pinch zoom
	private int touchState = 0;
	private PointF touchDown = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Distance between the two fingers when the second one goes down; a pinch divides later
	 * distances by it.
	 */
	private float startSpacing = 1;
	private float startRotation = 0;

	public static float[] getFacePts(){
		return instance.facePts;
	}	
	/**
	 * The cast only works when the view was built with a BeautyEditor context; any other context
	 * throws ClassCastException.
	 */
	public BeautyEditor getEditor(){
		return (BeautyEditor)context;
	} 
	public void setListener(EditorListener editorListener) {
		listener = editorListener;
	}
	///////////////////////////////////////////////////COMMON
	public void setHintView(ImageView imageView){
		hintView = imageView;	
	}
	public void setAnimBitmaps(Bitmap[] bitmaps){
		animBitmaps = bitmaps;   
	}
	public void setSkipDraw(boolean en) {
		skipDraw = en;
		invalidate();  
	}
	public int getEtMode(){  
		return etMode;  
	} 
	/**
	 * Modes 60 to 62 are filter modes, and isImageProcMode counts them as well.
	 */
	public static boolean isModeFilter(int mode){   
		return mode==60 || mode==61 
				    || mode==62;
	}
	/**
	 * The mode groups tested here, in isImageEditMode, isBeautyMode and isFrameOrSceneMode share
	 * no numbers, so at most one group matches.
	 */
	public boolean isImageProcMode() {
        return etMode==4 || 
        		etMode==20 || etMode==21 || etMode==22 ||
                etMode==24 || etMode==23 || etMode==25 || isModeFilter(etMode);
    }
	public boolean isImageEditMode() {
        return etMode==2 || etMode==3 || 
        		etMode==1 || etMode==26 || 
        		etMode==5 || etMode==7 || etMode==8 || etMode==9;
    }
	public void setEtMode(int mode){    
		etMode = mode;     
	}
	public boolean isBeautyMode(){
		return etMode==40 || etMode==45;
	}
	public boolean isFrameOrSceneMode(){
		return etMode==42 || etMode==50 || etMode==43; 
	}
	public MEditorView(Context c){  
		super(c);  
		etMode = 0;
		context = c;
		// Assigned before the helpers are built because each one is passed instance, which at this
		// point is this view.
		instance = this; 
		framePaint = new Paint();
		framePaint.setAntiAlias(true);
		framePaint.setDither(true);
		framePaint.setFilterBitmap(true);
		facePaint = new Paint();  
        facePaint.setStrokeWidth(2);
        facePaint.setStyle(Paint.Style.STROKE);  
        facePaint.setAntiAlias(true);
        facePaint.setColor(Color.WHITE);    
  
        scenePaint = new Paint();
        scenePaint.setAntiAlias(true);
        scenePaint.setDither(true);
        scenePaint.setFilterBitmap(true); 
        // SCREEN blending gives 1-(1-a)(1-b) for each channel, so the scene can only lighten the
        // photo.
        scenePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        
		hintAnim = AnimationUtils.loadAnimation(context, R.anim.hint_anim);
        Bitmap brushBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.brush_preview);
        Bitmap eraserBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.eraser_preview);
		modeEditor = new StickerManager(instance); 
		imageEdit = new ImageEdit(instance);
        imageEdit.setPreviewBitmaps(brushBmp, eraserBmp);   
        imageProc = new ImageProc(instance);   
	} 
	public void startTwinkle(int cnt){
		try{
			twinkle = new TwinkleAnim(context);
			if(animBitmaps!=null)
				twinkle.setBitmaps(animBitmaps);
			// Reads photoBitmap through getPhotoRect; with no photo set this throws, and the catch
			// below only prints it.
			RectF photoRect = getPhotoRect();
			twinkle.initStars(cnt, photoRect);
			invalidate();  
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	}  
	/**
	 * Can be called from any thread. It posts to the UI thread so that faceCount and facePts
	 * change together before the redraw. The array is stored as passed, not copied.
	 */
	public void setFacePoints(final int faceCnt, final float[] pts){ 
		getEditor().runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				try{
					faceCount = faceCnt;
					facePts = pts;
					instance.invalidate();
				}catch(Exception e){ 
					e.printStackTrace(); 
				}
			}
		});
	}   

	public void resetFilter(){
		if (isModeFilter(etMode)) { 
			imageProc.showHint();
		}  
	}
	/**
	 * Returns the identity matrix when the angle is 0. Each row's coefficients add up to 1, so
	 * gray pixels keep their value while other colors turn around the gray axis.
	 */
	public ColorMatrix buildHueMatrix(float hueDegrees) { 
	    ColorMatrix hm = new ColorMatrix();
	    // Maps degrees to radians after clamping; for example 90 gives π/2, so cos is 0 and sin is
	    // 1.
	    float a = clamp(hueDegrees, 180.f) / 180.f * (float) Math.PI; // degrees [-180,180] -> radians

		if (a != 0) {
			// hue rotation around the luminance axis
			float cosVal = (float) Math.cos(a);
			float sinVal = (float) Math.sin(a);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;
			float[] mat = new float[] {
					lumR + cosVal * (1 - lumR) + sinVal * (-lumR),
					lumG + cosVal * (-lumG)	+ sinVal * (-lumG),
					lumB + cosVal * (-lumB)	+ sinVal * (1 - lumB), 0, 0,
					lumR + cosVal * (-lumR)	+ sinVal * (0.143f),
					lumG + cosVal * (1 - lumG)	+ sinVal * (0.140f),
					lumB + cosVal * (-lumB)	+ sinVal * (-0.283f), 0, 0,
					lumR + cosVal * (-lumR)	+ sinVal * (-(1 - lumR)), 
					lumG + cosVal * (-lumG)	+ sinVal * (lumG),
					lumB + cosVal * (1 - lumB)	+ sinVal * (lumB), 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1 
			};
			hm.set(mat);
		}
		return hm;
	}  
	/**
	 * Builds a matrix that applies contrast, then brightness, then saturation, then hue. Each
	 * postConcat adds its matrix after the ones already there.
	 */
	public ColorMatrix getToneColor(){
        ColorMatrix colorFilter = new ColorMatrix();
        float v = contrast/100;
        float scale = v+1.f;
        // The offset keeps mid-gray fixed. For contrast 50, scale is 1.5 and offset is -63.75, so
        // 127.5 maps to 127.5×1.5-63.75 = 127.5.
        float offset = 0.5f*(1 - scale) * 255.f;
        colorFilter.set(new float[]{
        	scale,		0,			0,			0,	offset, 
        	0,			scale,		0,			0,	offset, 
        	0,			0,			scale,		0,	offset, 
        	0,			0,			0,			1,	0  
        });    
        ColorMatrix brightnessMatrix = new ColorMatrix();
        // Adds brightness, in 0–255 units, to the red, green and blue channels and leaves alpha
        // alone.
        brightnessMatrix.set(new float[] {
        		1, 0, 0, 0, brightness,
        		0, 1, 0, 0, brightness, 
        		0, 0, 1, 0, brightness, 
        		0, 0, 0, 1, 0
        });        
        colorFilter.postConcat(brightnessMatrix); 
 
        ColorMatrix saturationMatrix = new ColorMatrix(); 
        saturationMatrix.setSaturation(saturation);
        colorFilter.postConcat(saturationMatrix);
 
        ColorMatrix hueMatrix = buildHueMatrix(hue);
        colorFilter.postConcat(hueMatrix);		
 
        return colorFilter;
	}
	/**
	 * Changes only how the view draws the photo; the bitmap pixels stay the same.
	 */
	public void updateColorFilter(){ 
		super.clearColorFilter();
		ColorMatrix cm = getToneColor();
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
		super.setColorFilter(filter);
	}
	public void hideHint(){
		try{ 
			hintView.setAnimation(null);
			hintView.setVisibility(View.GONE);
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	} 
	public void showHint(float x, float y, int rid){
		try{
			hintView.setImageResource(rid);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT,
			        RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			// x and y become the left and top margins inside the parent RelativeLayout.
			lp.setMargins((int)x, (int)y, 0, 0);
			hintView.setLayoutParams(lp);
			hintView.setVisibility(View.VISIBLE);
			hintView.startAnimation(hintAnim);
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	}
	public void zoomOut(){
		try{
			int wi = getWidth();
			int hi = getHeight();  
			float fx = (float)wi/2;    
			float fy = (float)hi/2;
			float scl = 0.9f;
	        // A new matrix replaces the old one, so any earlier pan and zoom are dropped and the
	        // zoom is set to 0.9 around the view center.
	        zoomMatrix = new Matrix();
			zoomMatrix.postScale(scl, scl, fx, fy);   
			setImageMatrix(getPhotoMatrix());   
			applyPhotoMatrix();
		}catch(Exception e){
			e.printStackTrace(); 
		}
	}
	public void saveAdjustments(){    
		savedParams[0] = contrast; 
		savedParams[1] = brightness;
		savedParams[2] = saturation;
		savedParams[3] = hue;    
	}
	public void restoreAdjustments(){
		contrast = savedParams[0]; 
		brightness = savedParams[1];
		saturation = savedParams[2];
		hue = savedParams[3];
		updateColorFilter();
	}
	public void resetAdjustments(){
		contrast = 0;
		brightness = 0;
		saturation = 1;
		hue = 0;
		updateColorFilter();
	}

	////////////////////////////////////////////////BEAUTY INTERFACE
	public Rect getBoundsRect(){
		Matrix m = getPhotoMatrix();
		RectF rf = new RectF(new Rect(0,0,photoBitmap.getWidth(),photoBitmap.getHeight()));
		m.mapRect(rf);
		return new Rect((int)rf.left,(int)rf.top,(int)rf.right,(int)rf.bottom);
	}
	/**
	 * Returns the shared photoRect field, which each call overwrites, so a caller that keeps the
	 * result sees later changes.
	 */
	public RectF getPhotoRect(){
		int width = photoBitmap.getWidth();
		int height = photoBitmap.getHeight();
		Matrix m = getPhotoMatrix();
		photoRect.set(0, 0, width, height);
		m.mapRect(photoRect);
		return photoRect;
	}
	/**
	 * The slider runs from 0 to 100 and brightness from -128 to 127. Slider 50 gives
	 * 50/100×255-128 = -0.5, and this getter turns that back into 50.
	 */
	public int getBrightness(){
		return (int)((brightness+128)/0xff*100 );
	} 
	public void setBrightness(int value){
		brightness = (float)value/100*0xff - 128;
		updateColorFilter();
	}
	public int getContrast(){
		// Same mapping as brightness; the default contrast of 0 reads as 50. getToneColor divides
		// by 100, so slider 100 gives contrast 127 and scale 2.27.
		return (int)((contrast+128)/0xff*100 );  
	}
	public void setContrast(int value){
		contrast = (float)value/100*0xff - 128;
		updateColorFilter();
	}
	public int getHueColor(){
		return (int)(hue/180*100);
	}
	public void setHueColor(int value){
		// Slider 100 gives 180 degrees and -100 gives -180.
		hue = (float)value/100*180;
		updateColorFilter();
	}
	public int getSaturation(){
		return (int)(saturation/2*100);
	} 
	public void setSaturation(int value){
		// Slider 50 gives the neutral saturation 1.0; slider 100 gives 2.
		saturation = (float)value/100*2;
		updateColorFilter();
	}
	public void applyModeParams(final int mode, final int preselIndex){  
		// Set first because the is*Mode checks below read etMode. Frame and scene modes only
		// record the mode here.
		setEtMode(mode);
		if (isImageEditMode()) {
		    imageEdit.startMode(mode, preselIndex);
		} else if (isImageProcMode()) {
		    imageProc.setMode(mode, preselIndex);
		} else if (isBeautyMode()) {
		    modeEditor.beginEditing(mode, preselIndex);
		}
		invalidate();
	}

	public void applyPhotoMatrix() {
	    Matrix photoMatrix = getPhotoMatrix();
	    // The sticker manager gets the matrix in every mode; only the active image helper is told
	    // as well.
	    modeEditor.onPhotoMatrixChanged(photoMatrix);

	    if (isImageEditMode()) {
	        imageEdit.onMatrixChanged(photoMatrix);
	    } else if (isImageProcMode()) {
	        imageProc.updateMatrix(photoMatrix);
	    }

	    if (listener != null) {
	        listener.onZoomChanged();
	    }
	    invalidate();
	}	
	public void finishEdit(boolean commit){		
		try{
			if (isImageEditMode()) {
			    imageEdit.commitEdit(commit);
			} else if (isImageProcMode()) {
			    imageProc.recycleMask(commit);
			} else if (isBeautyMode()) {
			    modeEditor.endEditing(commit);
			}
			// When a frame or scene edit is cancelled, its overlay bitmap is recycled and removed.
			// Once the mode goes back to 0, touches only pan and zoom.
			if(!commit && isFrameOrSceneMode()){
				if(etMode==42 || etMode==50)
					setFrameBitmap(null);
				else if(etMode==43)
					setSceneBitmap(null);
			}
			setEtMode(0);
			hideHint();
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	}
	public void applyEffect(final BeautyEditor.FilterItem item){  
		if (isImageEditMode()) {
		    imageEdit.onItemSelected(item);
		} else if (isImageProcMode()) {
		    imageProc.onItemSelected(item);
		} else if (isBeautyMode()) {
		    modeEditor.onToolChanged(item);
		}
		// Item index 0 means no overlay, so the current bitmap is recycled and cleared. Any other
		// index loads the bitmap from item.path.
		if(etMode==42 || etMode==50){
			if(item.index==0){
				if(frameBitmap!=null)
					frameBitmap.recycle();
				frameBitmap=null;
			}
			else{
				Bitmap bitmap = ResMgr.getBitmapPath(item.path,1);
				setFrameBitmap(bitmap); 
			}
		}
		else if(etMode==43){  
			if(item.index==0){
				if(sceneBitmap!=null)
					sceneBitmap.recycle();
				sceneBitmap=null;
			}
			else{
				Bitmap bitmap = ResMgr.getBitmapPath(item.path,1);
				setSceneBitmap(bitmap);  
			}
		}
		else
			return;
		invalidate(); 
	}
	public void handleTouch(MotionEvent e) {
	    try {
	        // The helper gets the event first. If it keeps the gesture, by an active region, a
	        // zoom lock or a selection, the photo is not panned or zoomed.
	        if (isImageEditMode()) {
	            imageEdit.handleTouch(e);
	            if (imageEdit.isRegionActive()) return;
	        } else if (isImageProcMode()) {
	            imageProc.onTouchEvent(e);
	            if (imageProc.isZoomLocked()) return;
	        } else if (isBeautyMode()) {
	            modeEditor.onTouchEvent(e);
	            if (modeEditor.hasSelection()) {
	                invalidate();
	                if (getParent() != null)
	                    ((ViewGroup) getParent()).invalidate();
	                return;
	            }
	        }

	        int action = e.getAction();
	        switch (action & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN: {
	                startMatrix.set(zoomMatrix);
	                touchDown.set(e.getX(), e.getY());
	                hideHint();
	                touchState = 1;
	            } break;
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_UP: {
	                // Once the zoom is back to 1 or less, the photo is re-centered on release.
	                if (getScale() <= 1.0f) {
	                    center(true, true);
	                    applyPhotoMatrix();
	                }
	                touchState = 0;
	            } break;
	            case MotionEvent.ACTION_POINTER_DOWN: {
	                // A pinch starts only when the fingers are more than 10 px apart, which keeps
	                // the later division away from tiny spacings.
	                if ((startSpacing = AppUtil.spacing(e)) > 10f) {
	                    startMatrix.set(zoomMatrix);
	                    AppUtil.midPoint(midPoint, e);
	                    touchState = 2;
	                }
	                startRotation = AppUtil.rotation(e);
	            } break;
	            case MotionEvent.ACTION_MOVE: {
	                // One finger drags the photo, except in the tools that take one-finger drags.
	                if (touchState == 1 && !isImageEditMode() && etMode != 24 && etMode != 25) {
	                    zoomMatrix.set(startMatrix);
	                    zoomMatrix.postTranslate(e.getX() - touchDown.x, e.getY() - touchDown.y);
	                    setImageMatrix(getPhotoMatrix());
	                    applyPhotoMatrix();
	                }
	                // Pinch state 2.
	                if (touchState == 2) {
	                    float newSpace = AppUtil.spacing(e);
	                    if (newSpace > 10f) {
	                        // If the spacing goes from 100 to 150, scale is 1.5 around the pinch
	                        // midpoint. Before that, the photo is moved by how far the first
	                        // finger has travelled from touchDown.
	                        float scale = newSpace / startSpacing;
	                        zoomMatrix.set(startMatrix);
	                        float tx = e.getX(0) - touchDown.x;
	                        float ty = e.getY(0) - touchDown.y; 
	                        zoomMatrix.postTranslate(tx, ty); 
	                        zoomMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
	                        
	                        setImageMatrix(getPhotoMatrix());
	                        applyPhotoMatrix();
	                    }
	                }
	            } break;
	        }

	        invalidate();
	        if (getParent() != null)
	            ((ViewGroup) getParent()).invalidate();
	    } catch (Exception e1) {
	        e1.printStackTrace();
	    }
	}
	
	////////////////////////////////////////////////DRAW
	@Override
	public void refresh() {	
		super.refresh();
    	try{
    		invalidate();
    	}catch(Exception e){ 
    		e.printStackTrace();
    	}
	}
	public void setPhoto(Bitmap bitmap) {
		setBitmap(bitmap, true);
	}
	/**
	 * Draws the stickers, the scene and then the frame into photoBitmap itself, in bitmap
	 * coordinates, so the pixels change for good. Canvas rejects an immutable bitmap, and that
	 * exception is only printed.
	 */
	public void drawCompositeBitmaps() {
	    try {
	        Canvas previewCanvas = new Canvas(photoBitmap);

	        modeEditor.drawItemsInPhotoSpace(previewCanvas);

	        if (sceneBitmap != null) {
	            RectF dstRect = new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
	            srcRect.set(0, 0, sceneBitmap.getWidth(), sceneBitmap.getHeight());
	            scenePaint.setAlpha(sceneAlpha);
	            previewCanvas.drawBitmap(sceneBitmap, srcRect, dstRect, scenePaint);
	        }

	        if (frameBitmap != null) {
	            RectF dstRect = new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
	            srcRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
	            previewCanvas.drawBitmap(frameBitmap, srcRect, dstRect, framePaint);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * The overlays are recycled and set to null, so later draws skip them.
	 */
	public void releaseBitmaps() {
	    modeEditor.clearItems();

	    if (frameBitmap != null) frameBitmap.recycle();
	    frameBitmap = null;

	    if (sceneBitmap != null) sceneBitmap.recycle();
	    sceneBitmap = null;
	}
	////////////////////////////////////////////////WIDGET ITEM
	public void setSceneBitmap(Bitmap bitmap){  
		try{
			if(sceneBitmap!=null)  
				sceneBitmap.recycle();
			sceneBitmap = bitmap;
			invalidate();
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	}
	public void setFrameBitmap(Bitmap bitmap){ 
		try{ 
			if(frameBitmap!=null)  
				frameBitmap.recycle();
			frameBitmap = bitmap;
			invalidate(); 
		}catch(Exception e){ 
			e.printStackTrace(); 
		}
	} 

	
	public int getZoomVal(){
		// Percentage of bitmap pixels per screen pixel; a base scale of 0.5 and a zoom of 2 give
		// 100.
		float scl = getMatrixScale(baseMatrix)*getMatrixScale(zoomMatrix)*100;
		return Math.round(scl);
	}
	public void setZoomVal(int sc){
		try{
			// Ratio of the target to the current zoom; a current value of 50 and sc of 100 give
			// scl 2.
			float scl = (float)sc/(getMatrixScale(baseMatrix)*getMatrixScale(zoomMatrix)*100);
			center(true, true);
			int wi = getWidth();
			int hi = getHeight();  
			float fx = (float)wi/2;    
			float fy = (float)hi/2;
	        zoomMatrix.postScale(scl, scl, fx, fy);   
			setImageMatrix(getPhotoMatrix());
			applyPhotoMatrix();
		}catch(Exception e){
			e.printStackTrace(); 
		}
	}
	public void setIntensity(int progress){
		if (isImageEditMode()) {
		    imageEdit.setAdjustValue(progress);
		} else if (isImageProcMode()) {
		    imageProc.onSliderStart(progress);
		}
		if(etMode==43){
			// Progress from 0 to 100 maps to alpha from 0 to 255; 50 gives 127.
			sceneAlpha = (int)((float)progress/100*0xff);  
			invalidate();
		}
	}
	public void setIntensityClamped(int r) {
	    // Caps the value at 99, so the helpers never get 100.
	    if (r >= 100) r = 99;

	    if (isImageEditMode()) {
	        imageEdit.onSliderProgress(r);
	    } else if (isImageProcMode()) {
	        imageProc.onProgressChanged(r);
	    }
	}

	public void onToolButton(int toolButton){ 
		if (isImageEditMode()) {
		    imageEdit.toggleFlip(toolButton);
		} else if (isImageProcMode()) {
		    imageProc.onModeConfirmed(toolButton);
		}
	}
	public void onImagePathSelected(String imagePath){
		if (isBeautyMode()) {
		    modeEditor.onImagePathSelected(imagePath);
		}
	}
	

	//onDraw
	@Override
	protected void onDraw(Canvas canvas) {
		// Draws in this order, each on top of the last: photo, twinkle, helper overlay, stickers,
		// scene, frame and face boxes. Returning early on skipDraw leaves only the photo.
		super.onDraw(canvas);
		try{ 
			if(skipDraw)
				return;
			if(twinkle!=null && !twinkle.isFinished()){
				twinkle.draw(canvas);  
				// Keeps asking for new frames until the twinkle animation reports that it has
				// finished.
				invalidate();
			}

			if (isImageEditMode()) {
			    imageEdit.drawOverlay(canvas);
			} else if (isImageProcMode()) {
			    imageProc.drawOverlay(canvas);
			}

			modeEditor.drawItems(canvas);
			
			if(sceneBitmap!=null){
	         	RectF dstRect = getPhotoRect();
	         	srcRect.set(0,0,sceneBitmap.getWidth(),sceneBitmap.getHeight());
	         	scenePaint.setAlpha(sceneAlpha);
	         	canvas.drawBitmap(sceneBitmap, srcRect, dstRect, scenePaint);
			}

			if(frameBitmap!=null){
			 	RectF dstRect = getPhotoRect();
			 	srcRect.set(0,0,frameBitmap.getWidth(),frameBitmap.getHeight());
			 	canvas.drawBitmap(frameBitmap, srcRect, dstRect, framePaint);	
			}
			if(!AppMain.isGold()){
				for(int i=0; i<faceCount; i++){
					int idx = i*4;
					faceRect.set(facePts[idx], facePts[idx+1], facePts[idx+2], facePts[idx+3]);
					// Maps each face box from bitmap to view coordinates with the current zoom.
					// facePts needs at least faceCount×4 values, or the exception ends the drawing
					// here.
					getPhotoMatrix().mapRect(faceRect);
					canvas.drawRect(faceRect, facePaint);
				}   
			}
		}catch(Exception e){
			e.printStackTrace(); 
		} 
	}
}
