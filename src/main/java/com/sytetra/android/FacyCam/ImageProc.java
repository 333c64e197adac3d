/*
 * Applies the beauty editor's per-mode photo operations: it turns touches, slider changes and item
 * selections from an editor view into native processing calls and texture-filter passes, keyed on
 * the integer mode. The heavier work runs in AsyncTasks, and each result is copied back into the
 * view's photoBitmap through BeautyEditor.nativeGetPhoto with a slot number before the view is
 * invalidated. The mode, the static currentFilter, brushSize and the cached healMaskBytes are
 * shared by the touch, slider and selection paths. setMode must run before the other entry points,
 * because every branch reads the mode it sets.
 */
package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.Toast;

import com.texfilter.TexFilter;
import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.Log;

import java.nio.ByteBuffer;

public class ImageProc {
    /**
     * Supplies the photoBitmap, photo matrix, context and editor. Every operation writes its
     * result into that same photoBitmap.
     */
    private MEditorView editorView;
    /**
     * The tool selector. The code branches on 4 and 20 to 25 here, and on 60 to 62 inside
     * startPhotoFilter. The default 0 matches none of the tool branches.
     */
    private int mode = 0;
    private int selectedIndex = -1;
    /**
     * The ALPHA_8 brush mask built by buildHealMask. It is recycled before each rebuild and in
     * recycleMask.
     */
    private Bitmap maskBitmap = null;
    private RectF tempRect = new RectF();
    /**
     * The heal brush diameter in photo pixels, which is also the side of the square mask.
     */
    private int brushSize = 35;
    /**
     * Cached mask pixels for procImageHeal. Null means healBlemish rebuilds them on its next call.
     */
    public byte[] healMaskBytes = null;
    private Matrix savedMatrix = null;

    /**
     * Indexed by level in nativeAutoRetouch when useTexFilter is true. A level above 4 throws, and
     * that call then returns false.
     */
    private final static String[] texFilterNames = {
            "Sierra", "Valencia", "Nashville", "Walden", "Nashville"
    };
    /**
     * Each name forms a lookup path under texfilter_beauty1 in nativeAutoRetouch.
     */
    private final static String[] lookupFilterNames = {
            "Fresh", "Milktea", "Elegant", "Sundea", "Nostal"
    };
    /**
     * Chooses which of the two name tables nativeAutoRetouch uses. False selects the lookup table.
     */
    private static boolean useTexFilter = false;
    /**
     * Static, so it is shared by every instance. Null makes onProgressChanged skip the re-merge in
     * the filter modes and in mode 20.
     */
    private static String currentFilter;

    public ImageProc(MEditorView editorView) {
        this.editorView = editorView;
        // The paints must exist before drawOverlay can draw the brush circle.
        initPaints();
    }

    public void showHint() {
        String msg = AppUtil.getStringRS(Strings.modeHint);
        Toast.makeText(editorView.context, msg, Toast.LENGTH_LONG).show();
    }

    public void recycleMask(boolean commit) {
        if (maskBitmap != null) {
            maskBitmap.recycle();
        }
        // Set to null after recycling so drawOverlay never draws a recycled bitmap.
        maskBitmap = null;
        editorView.invalidate();
    }

    //-----------------------------------------------------------------------
    // Touching

    private Paint circlePaint;
    private Paint textPaint;
    /**
     * 0 is idle, 1 means one finger is down, and 2 means a second pointer joined. Only state 1
     * runs a tool on release.
     */
    private int touchState = 0;
    /**
     * The gesture start, in view coordinates.
     */
    private PointF downPoint = new PointF();
    /**
     * The latest move position. It is used only to place the brush circle.
     */
    private PointF movePoint = new PointF();

    public boolean isZoomLocked() {
        return false;
    }

    public void drawOverlay(Canvas canvas) {
        try {
            if (!AppMain.isGold()) {
                if (maskBitmap != null) {
                    // The mask preview is drawn at a fixed (100, 100) view offset, and only when
                    // AppMain.isGold() is false.
                    canvas.drawBitmap(maskBitmap, 100, 100, null);
                }
            }

            if (touchState == 1 && mode == 25) {
                // mapRadius converts the photo-pixel brush to screen pixels, and halving it makes
                // the circle's diameter equal the brush. At zoom 2 with brushSize 35, r is 70 and
                // the radius is 35, so the circle spans 70 screen pixels, which is 35 photo
                // pixels.
                int r = (int) editorView.getPhotoMatrix().mapRadius(brushSize);
                canvas.drawCircle(movePoint.x, movePoint.y, r / 2, circlePaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchEvent(MotionEvent ev) {
        try {
            int action = ev.getAction();

            // Masking strips the pointer index, so that secondary-pointer events still match
            // ACTION_POINTER_DOWN.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(ev.getX(), ev.getY());
                    editorView.hideHint();
                    touchState = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Once a second finger lands, the release that follows runs neither slim nor
                    // heal.
                    touchState = 2;
                    break;
                case MotionEvent.ACTION_UP:
                    // Slim uses the drag from the down point to the up point. healBlemish receives
                    // both points but positions the brush only from the up point.
                    if (touchState == 1 && mode == 24) {
                        startImageSlim(downPoint.x, downPoint.y, ev.getX(), ev.getY());
                    } else if (touchState == 1 && mode == 25) {
                        startHealBlemish(downPoint.x, downPoint.y, ev.getX(), ev.getY());
                    }
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Updated in every mode, but it is read only for the mode 25 circle.
                    movePoint.set(ev.getX(), ev.getY());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPaints() {
        // Initialize the circle paint
        touchState = 0;
        circlePaint = new Paint();
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(26);
    }

    //-----------------------------------------------------------------------
    // Native functions

    public static void nativeFaceReshape(float[] facePoints, int progress) {
        try {
            float dx = facePoints[2] - facePoints[0];
            float dx1 = dx / 4;
            // facePoints is read as a box with its x extent in [0] to [2] and its y extent in [1]
            // to [3]. The push grows linearly from width/16 at progress 0 to width/4 at progress
            // 100. For a 200 px wide face, dx1 is 50, so progress 0 gives 12, progress 50 gives
            // 12.5 + 18.75 = 31, and progress 100 gives 50.
            int dx2 = (int) (dx1 / 4 + (progress / 100f * (dx1 * 3 / 4)));
            // The anchor sits one eighth of the face width in from the left edge and one sixth of
            // the face height up from facePoints[3]. The right anchor (x2, y2) mirrors this from
            // the right edge.
            int x1 = (int) (facePoints[0] + (facePoints[2] - facePoints[0]) / 8);
            int y1 = (int) (facePoints[3] - (facePoints[3] - facePoints[1]) / 6);
            // The left anchor is pushed right by dx2 and up by half of dx2. The right anchor is
            // pushed left by the same amounts, so both sides move toward the centre.
            NativeFunc.procImageSlim(x1, y1, x1 + dx2, y1 - dx2 / 2, 1); //left
            int x2 = (int) (facePoints[2] - (facePoints[2] - facePoints[0]) / 8);
            int y2 = (int) (facePoints[3] - (facePoints[3] - facePoints[1]) / 6);
            NativeFunc.procImageSlim(x2, y2, x2 - dx2, y2 - dx2 / 2, 2); //right
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean nativeAutoRetouch(Bitmap bmp, int level, int progress) {
        // The beauty pass works on slot 2 and stores its result in slot 3. The colour filter is
        // then applied to that already-beautified bitmap and stored in slot 3 again.
        // procMergeFilter blends it, and the final read returns the merged image in bmp. The calls
        // to procAutoRetouch with 1 and -1 bracket the first pass.
        try {
            NativeFunc.procAutoRetouch(1, 0, 0);
            BeautyEditor.nativeGetPhoto(bmp, 2);//get bmp

            TexFilter beautyFilter = TexHelper.getBeautyFilter(level);
            TexHelper.applyFilterOnImage(beautyFilter, bmp);
            BeautyEditor.nativeSetPhoto(bmp, 3);//set bmp

            NativeFunc.procAutoRetouch(-1, 0, 0);
            TexFilter filter;
            if (useTexFilter) {
                // Setting currentFilter here is what lets onProgressChanged in mode 20 re-merge
                // later without rerunning this method.
                currentFilter = texFilterNames[level];
                filter = TexHelper.getTexFilter(currentFilter);
            } else {
                currentFilter = lookupFilterNames[level];
                // For example, level 1 gives texfilter_beauty1/Milktea.png.
                String lookup = String.format("%s/%s.png", "texfilter_beauty1", currentFilter);
                filter = TexHelper.getLookupFilter(lookup);
            }
            TexHelper.applyFilterOnImage(filter, bmp);
            BeautyEditor.nativeSetPhoto(bmp, 3);//set bmp
            // The divisor is 180, not 100, so the default slider value of 50 gives alpha 70 and
            // even progress 100 stays below full blend (141). onProgressChanged uses the same
            // scale, so a slider change matches the first render.
            int alpha = (int) (progress / 180f * 255);
            NativeFunc.procMergeFilter(0, alpha);//merge bmp2

            BeautyEditor.nativeGetPhoto(bmp, 2);//get bmp
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a level outside the five-entry tables, returns false, and
            // startAutoBeauty then shows an error toast.
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------------

    public void buildHealMask() {
        // Builds a soft white round-rect of alpha 180 inside a brushSize square. The blur radius
        // is brushSize/6, about 5.8 for 35, so the mask edge fades instead of cutting off.
        Log.d("ImageProc", "## calcHealMask...");
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setAlpha(180);
            float radius = brushSize / 6f;
            BlurMaskFilter blurMask = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(blurMask);

            if (maskBitmap != null) {
                // Recycling the old mask first frees its memory before a bitmap of a possibly new
                // size is allocated.
                maskBitmap.recycle();
            }
            // ALPHA_8 stores one byte per pixel, so the buffer healBlemish copies holds brushSize
            // * brushSize bytes (1225 for 35).
            maskBitmap = Bitmap.createBitmap(brushSize, brushSize, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(maskBitmap);

            maskBitmap.eraseColor(Color.TRANSPARENT);
            // The shape is inset by radius on every side, so it stays centred. With a 35 px brush
            // the rect spans roughly 5.8 to 29.2, which leaves room for the blur to fade out
            // inside the bitmap.
            RectF rect = new RectF(radius, radius, brushSize - radius, brushSize - radius);
            // The corner radius is brushSize/3, about 11.7 for a 35 px brush, which rounds the
            // shape close to a circle.
            canvas.drawRoundRect(rect, brushSize / 3f, brushSize / 3f, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the heal AsyncTask's worker thread. It maps the release point from screen to photo
     * coordinates with the inverted photo matrix, centres a brushSize square on it, and sends the
     * cached mask bytes to procImageHeal.
     */
    public boolean healBlemish(float x1, float y1, float x2, float y2) {
        try {
            // The mask is built only once per brush size. setMode(25) and brush changes in
            // onProgressChanged clear the cache to force a rebuild.
            if (healMaskBytes == null) {
                buildHealMask();
                // The capacity equals getByteCount, so copyPixelsToBuffer has exactly enough room.
                // array() works because allocate creates a heap buffer.
                ByteBuffer buffer = ByteBuffer.allocate(maskBitmap.getByteCount());
                maskBitmap.copyPixelsToBuffer(buffer);
                healMaskBytes = buffer.array();
            }

            Matrix matrix = new Matrix();
            editorView.getPhotoMatrix().invert(matrix);
            float[] pts = new float[]{x1, y1, x2, y2};
            matrix.mapPoints(pts);

            // The square's top-left corner. A release that maps to (200, 300) with brushSize 35
            // gives (182, 282).
            int x2i = (int) (pts[2] - brushSize / 2f);
            int y2i = (int) (pts[3] - brushSize / 2f);
            NativeFunc.procImageHeal(0, 0, x2i, y2i, brushSize, 0, healMaskBytes);
            // Copies slot 2 into photoBitmap so the next draw shows the healed image.
            BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Maps both the down point and the up point into photo coordinates, so the slim drag is
     * measured in photo pixels regardless of zoom.
     */
    public boolean slimImage(float x1, float y1, float x2, float y2) {
        try {
            Matrix matrix = new Matrix();
            editorView.getPhotoMatrix().invert(matrix);
            float[] pts = new float[]{x1, y1, x2, y2};
            matrix.mapPoints(pts);

            NativeFunc.procImageSlim((int) pts[0], (int) pts[1], (int) pts[2], (int) pts[3], 0);
            BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows the hint image a quarter of the way into the photo rect. A rect of (0, 0, 800, 600)
     * puts it at (200, 150). The toast appears only when resetMatrix is true.
     */
    public void centerPhoto(boolean resetMatrix) {
        RectF rect = editorView.getPhotoRect();
        float x = rect.left + rect.width() / 4;
        float y = rect.top + rect.height() / 4;
        editorView.showHint(x, y, AppRes.centerHintImage);

        if(resetMatrix) {
            String msg = AppUtil.getStringRS(Strings.centerHint);
            Toast.makeText(editorView.context, msg, Toast.LENGTH_LONG).show();
        }
    }

    //-----------------------------------------------------------------------

    public void onModeConfirmed(int toolButton) {
        if (this.mode == 24) {
            BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 3);
            BeautyEditor.nativeSetPhoto(editorView.photoBitmap, 2);
            editorView.getEditor().updateToolButton(1, false);
        } else if (this.mode == 25) {
            BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 3);
            BeautyEditor.nativeSetPhoto(editorView.photoBitmap, 2);
            editorView.getEditor().updateToolButton(2, false);
        } else {
            return;
        }
        editorView.invalidate();
    }

    public void onProgressChanged(int progress) {
        if (MEditorView.isModeFilter(mode)) {
            // Filter modes scale by 100, so progress 50 gives alpha 127. The first merge argument,
            // 1 here and 0 for mode 20, matches the call made by the path that first applied the
            // filter, so only the blend is redone.
            int alpha = (int) (progress / 100f * 255);
            if (currentFilter != null) {
                NativeFunc.procMergeFilter(1, alpha);
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);//bmp
            }
        } else if (mode == 20) {
            int alpha = (int) (progress / 180f * 255);
            if (currentFilter != null) {
                NativeFunc.procMergeFilter(0, alpha);
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);//bmp
            }
        } else if (mode == 21) {
            // The skin tool type follows the mode: 21 gives 0, 22 gives 1 and 4 gives 2.
            startBeautySkin(0, progress);
        } else if (mode == 22) {
            startBeautySkin(1, progress);
        } else if (mode == 23) {
            startFaceReshape(progress);
        } else if (mode == 25) {
            healMaskBytes = null;
            // The brush size comes from slider 0, not from the progress argument.
            int level = editorView.getEditor().getSliderValue(0);
            // The brush diameter is in photo pixels. A slider level of 60 gives 15 + 20 = 35, the
            // initial default. Clearing healMaskBytes above forces healBlemish to rebuild the mask
            // at the new size.
            brushSize = 15 + level / 3;
        } else if (mode == 4) {
            startBeautySkin(2, progress);
        }

        // This redraw happens at once. The async paths redraw again when they finish.
        editorView.invalidate();
    }

    public void onSliderStart(int progress) {
    }

    public void onItemSelected(BeautyEditor.FilterItem filterItem) {
        int index = filterItem.index;
        selectedIndex = index;
        // Cleared first so that slider moves cannot re-merge a stale filter until a new one is
        // applied.
        currentFilter = null;

        if (mode == 20) {
            BeautyEditor editor = editorView.getEditor();
            if (index == 0) {
                editor.setSliderVisible(0, false);
                // Restores from slot 0. The method then stores that result in slot 2 at its end.
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 0);//origin
            } else {
                // The slider and the first render both use 50, so they agree from the start.
                editor.setSliderValue(0, 50);
                startAutoBeauty(selectedIndex, 50);
                // The async task redraws when it finishes, so this path returns before the slot 2
                // store at the end of this method.
                return;
            }
        } else if (MEditorView.isModeFilter(mode)) {
            if (filterItem.index != 0) {
                editorView.getEditor().setSliderVisible(1, true);
                // The new filter starts at the strength already shown on slider 1.
                int progress = editorView.getEditor().getSliderValue(1);
                currentFilter = filterItem.name;
                startPhotoFilter(currentFilter, progress);
                return;
            } else {
                editorView.getEditor().showFadingMessage(filterItem.name);
                editorView.getEditor().setSliderVisible(1, false);
                currentFilter = null;
                // Filter modes restore from slot 1, unlike mode 20, which uses slot 0.
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 1);//origin
            }
        } else if (mode == 21) {
            String msg = AppUtil.getStringRS(Strings.skinType0Tip);
            Toast.makeText(editorView.context, msg, Toast.LENGTH_LONG).show();
            return;
        } else if (mode == 24) {
            BeautyEditor.showTipsDialog("Beauty Slim - Tips", AppRes.slimTips);
            return;
        } else if (mode == 25) {
            BeautyEditor.showTipsDialog("Blemish removal - Tips", AppRes.blemishTips);
            return;
        } else if (mode == 22) {
            String msg = AppUtil.getStringRS(Strings.skinType1Tip);
            Toast.makeText(editorView.context, msg, Toast.LENGTH_LONG).show();
            return;
        } else if (mode == 23) {
            String msg = AppUtil.getStringRS(Strings.faceReshapeTip);
            Toast.makeText(editorView.context, msg, Toast.LENGTH_LONG).show();
            return;
        } else if (mode == 4) {
            String msg = AppUtil.getStringRS(Strings.skinType2Tip);
            Toast.makeText(editorView.context, msg, Toast.LENGTH_LONG).show();
            return;
        } else {
            return;
        }

        // Only the index-0 reset paths reach this line. Storing the restored photo in slot 2 makes
        // later reads of slot 2 return the unfiltered image.
        BeautyEditor.nativeSetPhoto(editorView.photoBitmap, 2);//temp
        editorView.invalidate();
    }

    public void setMode(int mode, int selectedIndex) {
        this.mode = mode;
        this.selectedIndex = selectedIndex;
        // Clearing currentFilter stops a filter from the previous mode from being re-merged by the
        // slider.
        currentFilter = null;

        // A copy, not a reference, so later changes to the view's matrix leave it unchanged.
        savedMatrix = new Matrix(editorView.getPhotoMatrix());
        touchState = 0;

        if (this.mode != 20 && this.mode != 21) {
            if (this.mode == 24) {
                // Mode 24 shows only the hint image, not the toast.
                centerPhoto(false);
            } else if (this.mode == 25) {
                // Entering heal mode drops the cached mask so it is rebuilt at the current
                // brushSize.
                healMaskBytes = null;
            }
        }
    }

    public void updateMatrix(Matrix matrix) {
        savedMatrix = new Matrix(matrix);
        editorView.invalidate();
    }

    //--------------------------------------------------------------------------------
    // Asyn Tasks

    public void startFaceReshape(final int progress) {
        // The loading indicator brackets the work. The reshape runs only when facePts exists, but
        // slot 2 is read into photoBitmap either way, and the task always reports true.
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                if (editorView.facePts != null) {
                    nativeFaceReshape(editorView.facePts, progress);
                }
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);
                return true;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                editorView.invalidate();
            }

            protected void onPreExecute() {
                super.onPreExecute();
                AppUtil.showLoading(editorView.context);
            }
        }.execute();
    }

    public void startHealBlemish(final float x1, final float y1, final float x2, final float y2) {
        Log.d("ImageProc", "# procHealBlemish...");
        // No loading indicator appears here. On success, tool button 2 is turned on, and
        // onModeConfirmed turns it off again.
        new AsyncTask<Void, Void, Boolean>() {

            protected Boolean doInBackground(Void... params) {
                return healBlemish(x1, y1, x2, y2);
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    editorView.invalidate();
                    editorView.getEditor().updateToolButton(2, true);
                } else {
                    Toast.makeText(editorView.context, "Error occurred!", Toast.LENGTH_LONG).show();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    public void startImageSlim(final float x1, final float y1, final float x2, final float y2) {
        Log.d("ImageProc", "# procImageSlim...");
        // Same flow as heal, but success turns on tool button 1.
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                return slimImage(x1, y1, x2, y2);
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    editorView.invalidate();
                    editorView.getEditor().updateToolButton(1, true);
                } else {
                    Toast.makeText(editorView.context, "Error occurred!", Toast.LENGTH_LONG).show();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    public void startAutoBeauty(final int level, final int progress) {
        Log.d("ImageProc", "# processAutoBeauty  level = " + level);
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                return nativeAutoRetouch(editorView.photoBitmap, level, progress);
            }

            // The view is redrawn whether the task succeeds or fails. The twinkle effect runs only
            // on success.
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                editorView.invalidate();
                if (result) {
                    editorView.startTwinkle(20);
                } else {
                    Toast.makeText(editorView.context, "Error occurred!", Toast.LENGTH_LONG).show();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                AppUtil.showLoading(editorView.context);
            }
        }.execute();
    }

    public void startBeautySkin(final int type, final int progress) {
        Log.d("ImageProc", "# processBeautySkin  progress = " + progress);
        new AsyncTask<Void, Void, Integer>() {

            protected Integer doInBackground(Void... params) {
                // The first argument is always 1, and type selects the skin variant chosen by the
                // mode. The task returns 1 in every case.
                NativeFunc.procBeautySkin(1, type, progress);
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);
                return 1;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                if (result == 1) {
                    editorView.invalidate();
                } else {
                    Toast.makeText(editorView.context, "Error occurred!", Toast.LENGTH_LONG).show();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                AppUtil.showLoading(editorView.context);
            }
        }.execute();
    }

    public void startPhotoFilter(final String filterName, final int progress) {
        Log.d("ImageProc", "# processPhotoFilter... " + filterName);
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {
                TexFilter filter = null;

                // The mode is read when the task runs, not when it is created. Mode 62 takes a
                // named texture filter, and modes 60 and 61 take a PNG lookup from their own
                // directories.
                if (mode == 62) {
                    filter = TexHelper.getTexFilter(filterName);
                } else {
                    String rootPath = null;
                    if (mode == 60) {
                        rootPath = "texfilter_beauty1";
                    } else if (mode == 61) {
                        rootPath = "texfilter_beauty2";
                    }
                    String lookup = null;
                    if (rootPath != null) {
                        lookup = String.format("%s/%s.png", rootPath, filterName);
                    }
                    // For any other mode, the lookup path stays null and is passed as is. A null
                    // filter ends the task with the error toast.
                    filter = TexHelper.getLookupFilter(lookup);
                }

                if (filter == null) {
                    return false;
                }

                // Each time, the filter starts from the slot 1 original, so choosing filters one
                // after another never stacks them.
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 1); //get origin photo
                TexHelper.applyFilterOnImage(filter, editorView.photoBitmap);
                BeautyEditor.nativeSetPhoto(editorView.photoBitmap, 3);//set bmp

                // The result goes to slot 3 and is blended with alpha progress/100 × 255 (50 gives
                // 127), and the blend is then read back from slot 2.
                int alpha = (int) (progress / 100f * 255);
                NativeFunc.procMergeFilter(1, alpha);//bmp2
                BeautyEditor.nativeGetPhoto(editorView.photoBitmap, 2);

                return true;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                if (result) {
                    editorView.getEditor().showFadingMessage(filterName);
                    editorView.invalidate();
                } else {
                    Toast.makeText(editorView.context, "Error occurred!", Toast.LENGTH_LONG).show();
                }
            }

            protected void onPreExecute() {
                super.onPreExecute();
                AppUtil.showLoading(editorView.context);
            }
        }.execute();
    }

}
