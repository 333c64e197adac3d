/*
 * Keeps the stickers placed over a photo in the editor view and handles adding, selecting, moving,
 * scaling, rotating, deleting and drawing them. The items list is in drawing order, bottom first;
 * a touched item moves to the end so it draws on top, and at most one item is the selection that
 * gestures act on. onTouchEvent turns one finger into a drag and two fingers into a pinch that
 * scales and rotates, and finishGesture closes each gesture. beginEditing records the photo matrix
 * so that later matrix changes can be applied to every sticker, and the view's face rectangles
 * place face stickers over detected faces.
 */
package com.sytetra.android.FacyCam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.ResMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerManager
{
    private MEditorView editorView = null;
    /**
     * Set by beginEditing. Together with toolVariant it picks the placement mode: 45 with variant
     * 0 composes face parts, and 45 with variant 1 fits the sticker over the first face.
     */
    private int toolId = 0;
    private int toolVariant = -1;
    private List items = new ArrayList();
    /**
     * The item that gestures act on; after selectAt it is also the last element of items.
     */
    private StickerItem selectedItem = null;
    private boolean idle = true;
    /**
     * Photo matrix at the last baseline. It is null until beginEditing runs and is replaced on
     * each onPhotoMatrixChanged.
     */
    private Matrix startMatrix = null;

    private Paint paint = null;

    private PointF touchStart = new PointF();
    /**
     * 0 means idle, 1 a one-finger drag and 2 a two-finger pinch.
     */
    private int touchState = 0;
    /**
     * Finger spacing and angle captured when the second pointer goes down; pinch deltas are
     * measured from these, not from the previous move.
     */
    private float startSpacing = 1;
    private float startRotation = 0;

    public StickerManager(MEditorView view)
    {
        editorView = view;
        initPaint();
    }

    public void initPaint()
    {
        touchState = 0;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public boolean hasSelection()
    {
        return selectedItem != null;
    }

    public void onToolChanged(BeautyEditor.FilterItem filter)
    {
        try
        {
            toolVariant = filter.index;
            editorView.getEditor().showStickerPanel(toolVariant);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onImagePathSelected(String strImagePath)
    {
        try
        {
            // Only tool 45 with variant 0 composes face parts. Any other pairing loads the path as
            // a plain sticker, and a null bitmap adds nothing.
            if ((toolId == 45) && (toolVariant == 0))
            {
                addFaceParts(strImagePath);
            }
            else
            {
                Bitmap bitmap = ResMgr.getBitmapPath(strImagePath, 1);
                if (bitmap != null)
                    addBitmapItem(bitmap);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each item is released before the list is cleared, so none of them may be used afterwards.
     */
    public void clearItems()
    {
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                StickerItem item = (StickerItem) items.get(i);
                item.release();
            }
            items.clear();
            selectedItem = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the selection highlight; the items stay in the list.
     */
    public void endEditing(boolean bApply)
    {
        try
        {
            idle = true;

            if (selectedItem != null)
                selectedItem.setSelected(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void addFaceParts(String strImagePath)
    {
        try
        {
            // Only the file name is kept and reused under the part folders: a path ending in
            // /cat.png loads facy_ears/Ear_cat.png and facy_nose/Nose_cat.png.
            String fileName = strImagePath.substring(strImagePath.lastIndexOf('/') + 1);

            FaceComposer composer = new FaceComposer();
            composer.setEarBitmap(ResMgr.getBitmapPath("facy_ears/Ear_" + fileName, 1), false);
            composer.setLowerBitmap(ResMgr.getBitmapPath("facy_nose/Nose_" + fileName, 1));

            Bitmap bmpComposed = composer.getComposedBitmap();
            // The parts are freed at once; the composite returned above stays valid because
            // recycleParts leaves it alone.
            composer.recycleParts();

            // With no detected faces, the composite is placed like any other sticker.
            if (editorView.faceCount <= 0)
            {
                addBitmapItem(bmpComposed);
            }
            else
            {
                float[] facePts = editorView.facePts;
                int w = bmpComposed.getWidth(), h = bmpComposed.getHeight();
                for (int i = 0; i < editorView.faceCount; i++)
                {
                    StickerItem item = new StickerItem();

                    item.setTransformModes(true, true, true);
                    item.setControlOptions(true, true, false);
                    item.setAlpha(255);

                    // The first face takes the composite itself and every other face gets a
                    // mutable copy, so no two items share a bitmap.
                    Bitmap b = (i == 0) ? bmpComposed : bmpComposed.copy(bmpComposed.getConfig(), true);
                    item.setBitmap(b, true);

                    // facePts holds four floats per face, in the order left, top, right, bottom,
                    // in photo coordinates.
                    float faceLeft = facePts[i * 4 + 0];
                    float faceTop = facePts[i * 4 + 1];
                    float faceRight = facePts[i * 4 + 2];
                    float faceBottom = facePts[i * 4 + 3];
                    // Both margins are derived from the face height
                    int offsetX = (int) (faceBottom - faceTop) / 6;
                    int offsetY = (int) (faceBottom - faceTop) / 2;
                    // The cast binds before the division, so the height is truncated first and
                    // then divided as an int. For a face (100,200,300,440) the height 240 gives
                    // offsetX 40 and offsetY 120, so the box is (60,80)-(340,440): 40 wider on
                    // each side and extended 120 above the face only.
                    int left = (int) faceLeft - offsetX;
                    int top = (int) faceTop - offsetY;
                    int right = left + (int) (faceRight - faceLeft) + 2 * offsetX;
                    int bottom = top + (int) (faceBottom - faceTop) + 1 * offsetY;
                    float[] rect = new float[]{left, top, right, bottom};
                    // mapPoints maps both corners from photo space into view space, where items
                    // are kept.
                    editorView.getPhotoMatrix().mapPoints(rect);
                    item.setBounds(rect[0], rect[1], rect[2], rect[3]);

                    items.add(item);

                    // Each new item takes the selection, so after the loop the sticker for the
                    // last face is selected.
                    if (selectedItem != null)
                        selectedItem.setSelected(false);
                    selectedItem = item;
                    selectedItem.setSelected(true);
                }

                editorView.invalidate();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void addBitmapItem(Bitmap bitmap)
    {
        try
        {
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();

            Random random = new Random();
            // nextInt() % n lies strictly between -n and n. On a 1080 px wide screen, l therefore
            // falls between -89 and 629; t spreads around a quarter of the height in the same way
            // and is pushed down by 50 dp.
            int l = AppMain.screenWidth / 4 + random.nextInt() % (AppMain.screenWidth / 3);
            int t = AppMain.screenHeight / 4 + random.nextInt() % (AppMain.screenHeight / 4) + AppUtil.dp2Px(50.0f);

            int maxW = (int) (AppMain.screenWidth / 2.0f * 3.0f);
            // Width is at least a third of the screen, or the bitmap's own width if larger, capped
            // at one and a half screens. On a 1080 px screen a 200 px bitmap gets 360 and a 2000
            // px one gets 1620; height keeps the bitmap's aspect ratio.
            int w = AppMain.screenWidth / 3 < bw ? bw : AppMain.screenWidth / 3;
            if (w > maxW)
                w = maxW;
            int h = (int) ((float) w * (float) bh / (float) bw);

            // nextInt()*15 % 4 lies between -3 and 3 and the sign factor is ±1, so rotation is an
            // integer from -3 to 3.
            int rotation = (random.nextInt() % 2 == 0 ? 1 : -1) * (random.nextInt() * 15 % 4);
            if ((toolId == 45) && (toolVariant == 1))
            {
                if (editorView.faceCount > 0)
                {
                    float[] rect = new float[]{editorView.facePts[0], editorView.facePts[1],
                            editorView.facePts[2], editorView.facePts[3]};
                    // Only the first face is used, mapped into view space. The sticker is made
                    // three quarters of the face width and shifted right by an eighth so it sits
                    // centred, with its top a sixth of the face height below the face top. A
                    // mapped face (100,100)-(500,600) gives l 150, t 183 and w 300.
                    editorView.getPhotoMatrix().mapPoints(rect);
                    float cw = (rect[2] - rect[0]);
                    t = (int) (rect[1] + (rect[3] - rect[1]) / 6);
                    w = (int) (cw - cw / 4);
                    h = (int) ((float) w * (float) bh / (float) bw);
                    l = (int) (rect[0] + cw / 8);

                    rotation = 0;
                }
            }

            StickerItem item = new StickerItem();

            item.setTransformModes(true, true, true);
            item.setControlOptions(true, true, false);
            item.setAlpha(255);
            item.setBounds(l, t, l + w, t + h);
            item.setBitmap(bitmap, true);
            item.setRotation(rotation);

            items.add(item);

            if (selectedItem != null)
                selectedItem.setSelected(false);
            selectedItem = item;
            selectedItem.setSelected(true);

            editorView.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * scaleRotateSelected clears the selected state during a pinch; this ends the item's gesture
     * and shows it as selected again.
     */
    public void finishGesture()
    {
        try
        {
            if (selectedItem != null)
            {
                selectedItem.endGesture();
                selectedItem.setSelected(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void selectAt(float x, float y)
    {
        try
        {
            StickerItem previous = selectedItem;
            selectedItem = null;
            // Searching from the end tests the topmost item first, and the hit item is moved to
            // the end so it draws above the rest.
            for (int i = items.size() - 1; i >= 0; i--)
            {
                StickerItem item = (StickerItem) items.get(i);
                item.hitTest(x, y);
                if (item.isHit())
                {
                    selectedItem = item;
                    items.remove(i);
                    items.add(selectedItem);
                    break;
                }
            }
            // The previous item is deselected only when the selection moved to another item or
            // nothing was hit.
            if (previous != null && previous != selectedItem)
                previous.setSelected(false);

            // The hit item is now last in the list, so removing the last element takes it out
            // before it is released.
            if (selectedItem != null && selectedItem.isDeleteHit())
            {
                items.remove(items.size() - 1);

                selectedItem.release();
                selectedItem = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called from onTouchEvent with the current pointer position.
     */
    public void moveSelected(float dx, float dy)
    {
        try
        {
            if (selectedItem != null)
                selectedItem.moveTo(dx, dy);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void scaleRotateSelected(float deltaScale, float deltaRotation)
    {
        try
        {
            if (selectedItem != null)
            {
                selectedItem.setSelected(false);
                selectedItem.scaleRotate(deltaScale, deltaRotation);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Must run before onPhotoMatrixChanged, which needs startMatrix as its baseline. The matrix is
     * copied so later changes to the view's matrix don't alter it.
     */
    public void beginEditing(int id, int val)
    {
        try
        {
            toolId = id;
            toolVariant = val;
            idle = false;


            touchState = 0;

            startMatrix = new Matrix(editorView.getPhotoMatrix());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each item receives the change from the old baseline to newMatrix, then a copy of newMatrix
     * becomes the new baseline, so consecutive calls add up without any change being applied
     * twice.
     */
    public void onPhotoMatrixChanged(Matrix newMatrix)
    {
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                ((StickerItem) items.get(i)).applyMatrixChange(startMatrix, newMatrix);
            }
            startMatrix = new Matrix(newMatrix);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void drawItems(Canvas canvas)
    {
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                StickerItem item = (StickerItem) items.get(i);
                item.draw(canvas);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Items are kept in view coordinates; the inverted photo matrix maps them back into photo
     * pixels for a canvas in photo space.
     */
    public void drawItemsInPhotoSpace(Canvas canvas)
    {
        try
        {
            Matrix invMatrix = new Matrix();
            editorView.getPhotoMatrix().invert(invMatrix);

            for (int i = 0; i < items.size(); i++)
            {
                ((StickerItem) items.get(i)).drawMapped(canvas, invMatrix);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onTouchEvent(MotionEvent event)
    {
        try
        {
            // ACTION_MASK strips the pointer index so that the pointer down and up actions match
            // their cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                {
                    touchStart.set(event.getX(), event.getY());

                    selectAt(touchStart.x, touchStart.y);

                    touchState = 1;
                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    // Lifting the last finger, or one of two fingers, ends the gesture and returns
                    // to idle, so a pinch does not turn into a drag while one finger stays down.
                    finishGesture();
                    touchState = 0;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    touchState = 2;
                    startSpacing = AppUtil.spacing(event);
                    startRotation = AppUtil.rotation(event);
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP:
                {
                    finishGesture();
                    touchState = 0;
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    if (touchState == 1)
                        moveSelected(event.getX(), event.getY());
                    else if (touchState == 2)
                    {
                        float deltaScale = 0;
                        float newSpacing = AppUtil.spacing(event);
                        // A spacing of 10 px or less gives no scale change. deltaScale is the
                        // change in finger distance since the pinch began: going from 200 to 260
                        // px gives 60.
                        if (newSpacing > 10F)
                        {
                            deltaScale = newSpacing - startSpacing;
                        }

                        float deltaRotation = 0;
                        if (event.getPointerCount() >= 2)
                        {
                            float newRotation = AppUtil.rotation(event);
                            deltaRotation = newRotation - startRotation;
                        }

                        scaleRotateSelected(deltaScale, deltaRotation);
                    }

                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
