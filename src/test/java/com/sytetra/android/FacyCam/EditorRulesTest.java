/*
 * Checks editor behaviour through the views the editor draws and the events it receives. The
 * helpers click views or tool items, inject touch events and then let queued work run. To locate
 * on-screen content, find draws the editor view into a bitmap and returns the window-space bounds
 * of every pixel near a given colour. The tests move, crop and decorate the photo and compare
 * these bounds before and after. The last two tests call Polygon and RegionView directly, with no
 * activity.
 */
package com.sytetra.android.FacyCam;

import static com.sytetra.android.FacyCam.BeautyEditorTest.PHOTO;
import static com.sytetra.android.FacyCam.BeautyEditorTest.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.texfilter.LookupFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The rules the editor's jobs rest on: photo loading, tool items, stickers, saving, regions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class EditorRulesTest {
    /**
     * Set by each test that opens an editor, and read by the helpers below.
     */
    BeautyEditor ed;

    void click(int id) throws Exception {
        ed.findViewById(id).performClick();
        // Each click is followed by settling, so the next find or assertion sees the view state
        // after the click has been handled.
        Phone.settle();
    }

    void item(int index) throws Exception {
        ((ViewGroup) ed.findViewById(R.id.item_container)).getChildAt(index).performClick();
        Phone.settle();
    }

    @Before
    public void laterPhoto() {
        // The flag is static, so its value carries over between tests unless it is reset before
        // each one.
        BeautyEditor.firstLaunch = false;
    }

    View editorView() {
        return BeautyEditorTest.editorView(ed);
    }

    /** Where the editor view draws colour c, in window coordinates; empty when nowhere. */
    Rect find(int c) {
        View v = editorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The rect starts empty, and union grows it one pixel at a time to the bounding box of
        // every matching pixel.
        Rect r = new Rect();
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(b.getPixel(x, y), c)) r.union(x, y, x + 1, y + 1);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The offset runs only when something matched, so an empty result stays as it was created.
        if (!r.isEmpty()) r.offset(at[0], at[1]);
        return r;
    }

    void touch(int action, float x, float y) {
        // Down time and event time are both 0 and no modifier keys are set, so only the action and
        // position vary between events.
        ed.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void cancelledOrUnreadablePickClosesOrWarns() throws Exception {
        BeautyEditorTest.startMain(null);
        Intent start = new Intent().putExtra("Mode", "INTERNAL");
        ed = Robolectric.buildActivity(BeautyEditor.class, start).setup().get();
        // The editor's first started activity is the photo pick, and a cancelled result for it
        // closes the editor.
        shadowOf(ed).receiveResult(shadowOf(ed).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(ed.isFinishing());

        ed = Robolectric.buildActivity(BeautyEditor.class, start).setup().get();
        shadowOf(ed).receiveResult(shadowOf(ed).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(ed.getCacheDir(), "missing.jpg"))));
        Phone.settle();
        assertEquals("Error occurred!", ShadowToast.getTextOfLatestToast());
        assertFalse(ed.isFinishing());
    }

    @Test
    public void filterTexturesThatFailedToLoadAreClearedWithTheRest() throws Exception {
        BeautyEditorTest.startMain(null);
        TexHelper.getTexFilter("Brannan"); // its textures are not in the pack
        // The Fresh lookup texture must still be present after the failed Brannan load.
        assertNotNull(((LookupFilter) TexHelper.getLookupFilter("texfilter_beauty1/Fresh.png")).lookup);
    }

    @Test
    public void oneFingerDragMovesThePhoto() throws Exception {
        ed = BeautyEditorTest.pickPhoto();
        Rect photo = find(PHOTO);
        touch(MotionEvent.ACTION_DOWN, photo.centerX(), photo.centerY());
        touch(MotionEvent.ACTION_MOVE, photo.centerX() + 40, photo.centerY() + 30);
        Rect moved = find(PHOTO);
        // A tolerance of 1 pixel allows for rounding when the moved photo is drawn.
        assertEquals(photo.left + 40, moved.left, 1);
        assertEquals(photo.top + 30, moved.top, 1);
    }

    @Test
    public void filterCellTintFollowsTheViewThatShowsTheSelectedCell() throws Exception {
        AppMain main = BeautyEditorTest.startMain(null);
        ViewGroup parent = new FrameLayout(main);
        StickerGridAdapter adapter = new StickerGridAdapter(main, Arrays.asList("Original", "Fresh", "Milktea"), 0);
        View a = adapter.getView(1, null, parent), b = adapter.getView(2, null, parent);
        adapter.setSelectedView(1, a);
        adapter.getView(2, a, parent); // cell 1 scrolls away and its view is reused for cell 2
        adapter.getView(1, b, parent); // cell 1 comes back in the other view
        adapter.setSelectedView(2, a);
        // After the selection moves to cell 2 in view a, view b, which now shows cell 1, must lose
        // its tint and have a background colour of 0.
        assertEquals(0, ((ColorDrawable) b.findViewById(R.id.gridItemFrame).getBackground()).getColor());
    }

    @Test
    public void cropItemsSetTheRatio() throws Exception {
        ed = BeautyEditorTest.pickPhoto();
        click(R.id.btn_crop);
        // Each crop item is a child of item_container, and the test picks them by index.
        assertEquals(5, ((ViewGroup) ed.findViewById(R.id.item_container)).getChildCount());
        item(2);
        click(R.id.btn_edit_confirm);
        Rect photo = find(PHOTO);
        // Item 2 should give a square crop, a width/height ratio of 1 within 0.02.
        assertEquals(1f, photo.width() / (float) photo.height(), 0.02f);
        click(R.id.btn_crop);
        item(3);
        click(R.id.btn_edit_confirm);
        photo = find(PHOTO);
        // Item 3 should give a ratio of 0.75, for example 300 px wide by 400 px high.
        assertEquals(0.75f, photo.width() / (float) photo.height(), 0.02f);
        click(R.id.btn_crop);
        item(2);
        click(R.id.btn_edit_cancel);
        // Cancelling item 2 leaves the 0.75 crop from the last confirm unchanged.
        assertEquals(photo, find(PHOTO));
    }

    @Test
    public void stickerIsDraggedDeselectedReselectedAndDeleted() throws Exception {
        // The star colour locates the sticker, and white locates its selection frame.
        int star = Color.rgb(30, 136, 229), frame = Color.WHITE;
        ed = BeautyEditorTest.pickPhoto();
        click(R.id.tab_filter);
        click(R.id.btn_sticker_deco);
        GridView grid = ed.findViewById(R.id.grid_stickers);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(R.id.btn_sticker_toggle);
        assertFalse(grid.isShown());
        Rect sticker = find(star);
        assertFalse(find(frame).isEmpty());

        View v = editorView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The drop point is the view's horizontal centre, one third of the way down, so the photo
        // still lies below it for the deselect tap.
        float cx = at[0] + v.getWidth() / 2f, cy = at[1] + v.getHeight() / 3f;
        touch(MotionEvent.ACTION_DOWN, sticker.centerX(), sticker.centerY());
        touch(MotionEvent.ACTION_MOVE, cx, cy);
        touch(MotionEvent.ACTION_UP, cx, cy);
        assertTrue(find(star).contains((int) cx, (int) cy));

        // A tap 150 px below the sticker hits no sticker, so it clears the selection and the
        // frame.
        tap(cx, cy + 150);
        assertTrue(find(frame).isEmpty());
        tap(cx, cy);
        Rect selected = find(frame);
        assertFalse(selected.isEmpty());
        // A tap on the frame's top-left corner deletes the selected sticker.
        tap(selected.left, selected.top);
        assertTrue(find(star).isEmpty());
    }

    @Test
    public void facyDecoComposesFacePartsAndEyesDecoAddsEyes() throws Exception {
        ed = BeautyEditorTest.pickPhoto();
        click(R.id.tab_filter);
        click(R.id.btn_facy_deco);
        GridView grid = ed.findViewById(R.id.grid_stickers);
        // Face-part deco shows 3 cells, and choosing item 1 switches the grid to eye deco with 2
        // cells.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(find(Color.rgb(84, 110, 122)).isEmpty());
        item(1);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(find(Color.rgb(142, 36, 170)).isEmpty());
    }

    @Test
    public void savingAgainKeepsOneFileAndBackClosesLayersInOrder() throws Exception {
        ed = BeautyEditorTest.pickPhoto();
        click(R.id.btn_save);
        click(R.id.btn_panel_close);
        click(R.id.btn_save);
        File[] files = BeautyEditorTest.gallery();
        // Saving a second time after closing the panel must leave exactly one file in the gallery
        // folder.
        assertEquals(1, files.length);
        assertEquals("File: " + files[0].getName(), ((TextView) ed.findViewById(R.id.text_save_file)).getText().toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ed.dispatchKeyEvent(back);
        // Each Back closes the top layer: first the save panel, then the crop tools, and only the
        // third Back finishes the editor.
        assertFalse(ed.findViewById(R.id.save_panel).isShown());
        click(R.id.btn_crop);
        item(2);
        ed.dispatchKeyEvent(back);
        assertFalse(ed.findViewById(R.id.tool_layout).isShown());
        assertFalse(ed.isFinishing());
        ed.dispatchKeyEvent(back);
        assertTrue(ed.isFinishing());
    }

    @Test
    public void polygonHitsAndEdgeMidpoints() {
        Polygon p = new Polygon();
        // An empty polygon has no edges, so no point counts as near a midpoint.
        assertFalse(p.isNearMidpoint(0, 0));
        // an L: the square 0..100 less its lower right quarter from 40
        p.setCoords(new float[]{0, 0, 100, 0, 100, 40, 40, 40, 40, 100, 0, 100}, 12);
        assertTrue(p.contains(20, 20));
        assertTrue(p.contains(70, 20));
        assertTrue(p.contains(20, 70));
        assertFalse(p.contains(70, 70));
        assertFalse(p.contains(120, 20));
        // (50,10) is 10 away from (50,0), the midpoint of the top edge, and (5,45) is about 7 away
        // from (0,50), the midpoint of the left edge.
        assertTrue(p.isNearMidpoint(50, 10));
        assertTrue(p.isNearMidpoint(5, 45));
        // (20,20) is about 36 away from the nearest midpoint, (50,0), so it counts as not near.
        assertFalse(p.isNearMidpoint(20, 20));
        p.translate(200, 0);
        assertTrue(p.contains(220, 20));
        assertFalse(p.contains(20, 20));
    }

    @Test
    public void regionMovesOnlyWhenGrabbedInside() {
        RegionView region = new RegionView();
        region.setShape(new float[]{0, 0, 100, 0, 100, 100, 0, 100}, 8, 0);
        // A press at (300,300) is outside the square, so the drag that follows must not move the
        // region.
        region.onDown(300, 300);
        region.onDrag(400, 400);
        region.commit();
        assertEquals(new RectF(0, 0, 100, 100), bounds(region.getPath()));
        region.onDown(50, 50);
        region.onDrag(80, 70);
        region.commit();
        // The inside drag from (50,50) to (80,70) moves the region by (30,20), so the bounds go
        // from 0..100 to 30..130 and 20..120.
        assertEquals(new RectF(30, 20, 130, 120), bounds(region.getPath()));
    }

    static RectF bounds(Path path) {
        RectF r = new RectF();
        // Passing true asks for exact bounds of the path's points rather than a looser estimate.
        path.computeBounds(r, true);
        return r;
    }
}
