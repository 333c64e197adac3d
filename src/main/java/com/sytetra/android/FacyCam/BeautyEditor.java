/*
 * Loads one photo, copies its pixels into a native image engine, and lets the user apply retouch,
 * filter, crop and decoration modes before saving the result to the gallery or sharing it. A photo
 * arrives from the launch intent or a document picker and is decoded off the main thread in
 * loadNewPhoto. nativeInitPhoto writes it into native track 0, and it is then shown through the
 * editor view's baseBitmap. enterMode copies baseBitmap into native track 1, starts a native
 * editor session and fills a tool strip with items loaded in the background. exitEditMode ends the
 * session and, on cancel, reads track 1 back into baseBitmap. Open panels and selected cells are
 * remembered in view tags, and saving flattens the editor view into a PNG.
 */
package com.sytetra.android.FacyCam;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.sytetra.android.FacyCam.libapi.AdsMgr;
import com.sytetra.android.FacyCam.libapi.AppShare;
import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.BitmapHelper;
import com.sytetra.android.FacyCam.libapi.Log;
import com.sytetra.android.FacyCam.libapi.ResMgr;
import com.sytetra.android.FacyCam.libapi.SysHelper;
import com.sytetra.android.FacyCam.libapi.UriToUrl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BeautyEditor extends AppCompatActivity
{

    private boolean enabled = true;
    /**
     * Static handle set in onCreate before any view is built; the static dialog helper, toasts,
     * loaders and dynamically created views all use it as their Context, so it must be set before
     * initViews runs.
     */
    public static BeautyEditor instance;
    private ViewGroup topBar;
    private ViewGroup bottomBar;
    private ViewGroup detail_panel;
    /**
     * canvasContainer and toolContainer are swapped: enterMode hides the canvas and shows the
     * tools, and exitEditMode does the reverse.
     */
    public ViewGroup canvasContainer;
    public ViewGroup resultContainer;
    private ViewGroup selectPanel;
    public ViewGroup savePanel;
    public ViewGroup toolContainer;
    private ViewGroup skinPanel;
    private ViewGroup beautyPanel;
    private ViewGroup filterPanel;
    private SeekBar strengthSeekBar;
    private VSeekBar verticalSeekBar;
    private ImageButton leftToolButton;
    private ImageButton rightToolButton;
    private TextView titleText;
    private ViewGroup subItemBar;
    private ViewGroup itemContainer;
    private ViewGroup undoContainer;
    private ViewGroup filterListContainer;
    private ViewGroup stickerPanel;
    private TextView messageText;
    private TextView progressText;
    private ImageView autoRetouchIcon;

    /**
     * Copied into the caption field by bindPanelBar; nothing in this class changes it afterwards.
     */
    private String caption = "";
    /**
     * Stays null until the first save, which builds a timestamped name; later saves reuse it so
     * they replace the same gallery file. The new-photo button resets it to null.
     */
    public String savedFileName = null;
    /**
     * Number of faces the last native detection found; drawFaceThumbnail and the editor view read
     * it together with faceRects.
     */
    private int faceCount = 0;
    /**
     * Filled by NativeFunc.facialDetect, called with a limit of 5. drawFaceThumbnail reads the
     * first four values as the left, top, right and bottom of the first face, so 20 floats give
     * four values for each of the 5 faces.
     */
    private float[] faceRects = new float[20];
    private MEditorView editorView = null;
    private Button stickerTitleButton;
    private ImageButton stickerToggle;
    private GridView stickerGridView = null;
    private List<String> stickerFiles = new ArrayList<String>();
    private StickerAdapter stickerAdapter = null;

    /**
     * accentColor marks the open tab, grayColor marks closed tabs and enabled tool buttons, and
     * inactiveColor marks disabled tool buttons.
     */
    private final int accentColor = 0xFFF66382;
    private final int grayColor = 0xFF868686;
    private final int inactiveColor = Color.rgb(145, 145, 145);


    /**
     * One cell of the tool strip: its position in the folder listing, its asset path, a display
     * name with the extension and any two-character prefix removed, and a thumbnail that this list
     * owns and recycles when it is cleared.
     */
    class FilterItem
    {
        public int index;
        public String path;
        public String name;
        public Bitmap thumbnail;
    }

    /**
     * Shared by loadSubItems, loadFilterList, buildItemViews and exitEditMode. It is rebuilt on an
     * AsyncTask worker thread and read on the UI thread once onPostExecute runs.
     */
    private List<FilterItem> filterItems = new ArrayList<FilterItem>();


    /**
     * Static, so within one process only the first photo loaded by any instance of this activity
     * gets the automatic retouch; later photos get face detection only.
     */
    public static boolean firstLaunch = true;
    public boolean editing = false;
    /**
     * -1 means no edit mode is active. enterMode sets it, showStickerPanel reads it to choose a
     * sticker folder, and exitEditMode reads it to decide whether to end the native session, then
     * resets it.
     */
    public int currentMode = -1;
    /**
     * Set when an edit is confirmed and cleared by a successful save. The close button and the
     * back key check it to decide whether to ask before finishing.
     */
    private boolean unsaved = false;
    /**
     * Request code checked by the legacy onActivityResult path; the picker launched by
     * openImagePicker reports through pickImageLauncher instead.
     */
    public final int requestPick = 5001;
    /**
     * Counts saves. Once it is above zero, saveToGallery deletes the earlier gallery entry with
     * the same file name before writing again.
     */
    private int saveCount = 0;
    private Uri photoUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // instance is assigned before initViews because initViews builds the editor view and other
        // widgets with instance as their Context.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_beauty_editor);
        instance = this;
        initViews();
        try
        {
            // In "EXTERNAL" mode the photo comes from the intent's data URI, then from the
            // "PhotoFile" path extra; with neither, or with any other mode, the picker opens. For
            // example, a share from another app with a content URI loads that URI directly.
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // No extras at all, or a non-string value, throws an exception, which the catch below
            // only logs.
            String modeValue = (String) extras.get("Mode");
            String pathValue = (String) extras.get("PhotoFile");
            if (modeValue != null && modeValue.equals("EXTERNAL"))
            {
                // This local photoUri hides the field of the same name, so the field stays null on
                // this path.
                Uri photoUri = intent.getData();
                if (photoUri != null)
                    loadNewPhoto("EXTERNAL", photoUri);
                else if (pathValue != null)
                    loadNewPhoto(pathValue, null);
                else
                    openImagePicker();
            }
            else
            {
                openImagePicker();
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes the editor view from its container and recycles baseBitmap, so the large bitmap
        // is freed when the activity is destroyed.
        releaseBitmaps();
    }


    /**
     * Finds the fixed containers, builds the editor view and adds it to resultContainer, wires the
     * top-level buttons, then runs the bind helpers. Those helpers read editorView, so it must
     * exist before they are called.
     */
    public void initViews()
    {
        resultContainer = (ViewGroup) findViewById(StringIds.editor_holder);
        canvasContainer = (ViewGroup) findViewById(StringIds.canvas_layout);
        toolContainer = (ViewGroup) findViewById(StringIds.tool_layout);
        savePanel = (ViewGroup) findViewById(StringIds.save_panel);
        bottomBar = (ViewGroup) findViewById(StringIds.bottom_bar);
        detail_panel = (ViewGroup) findViewById(StringIds.detail_panel);
        skinPanel = (ViewGroup) findViewById(StringIds.skin_panel);
        beautyPanel = (ViewGroup) findViewById(StringIds.beauty_panel);
        filterPanel = (ViewGroup) findViewById(StringIds.filter_panel);

        editorView = new MEditorView(instance);
        // Three frames are decoded from resources and handed to the editor view for its animation.
        Bitmap[] pt = new Bitmap[3];
        pt[0] = BitmapFactory.decodeResource(this.getResources(), IntRes.anim_frame_1);
        pt[1] = BitmapFactory.decodeResource(this.getResources(), IntRes.anim_frame_2);
        pt[2] = BitmapFactory.decodeResource(this.getResources(), IntRes.anim_frame_3);
        editorView.setAnimBitmaps(pt);
        editorView.setEtMode(0);
        editorView.setListener(new BaseEditorView.EditorListener()
        {
            @Override
            public void onEditStart()
            {
            }

            @Override
            public void onEditEnd()
            {
            }
        });
        // The editor view fills resultContainer and is pinned to its top.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        resultContainer.addView(editorView, lp);

        // With unsaved edits the user is asked first; otherwise the editor's bitmaps are released
        // before the activity finishes.
        ViewGroup closeButton = (ViewGroup) findViewById(StringIds.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                if (unsaved)
                {
                    showSaveChangesDialog();
                }
                else
                {
                    editorView.releaseBitmaps();
                    finish();
                }
            }
        });


        // Action 1 of saveThenAct saves the photo first and then opens the system share chooser
        // with the saved file name.
        final ImageButton btnShareTo = (ImageButton) findViewById(StringIds.btn_share);
        btnShareTo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                saveThenAct(1);
            }
        });

        // Action 0 saves and then shows the saved dialog and the save panel.
        final ImageButton btnSaveTo = (ImageButton) findViewById(StringIds.btn_save);
        btnSaveTo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                saveThenAct(0);
            }
        });


        // While pressed, the editor stops drawing its own layers and baseBitmap is filled from
        // native track 0, the photo as first loaded. On release, track 1 is copied back. Returning
        // true consumes the touch, so this listener also receives the UP that restores the view.
        final Button compareButton = (Button) findViewById(StringIds.btn_compare);
        compareButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    compareButton.setBackgroundResource(IntRes.bg_compare_pressed);
                    editorView.setSkipDraw(true);
                    refreshPhotoFromNative(0);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    compareButton.setBackgroundResource(IntRes.bg_compare_normal);
                    editorView.setSkipDraw(false);
                    refreshPhotoFromNative(1);
                }
                return true;
            }
        });


        // These helpers look up the rest of the views and store them in fields that enterMode, the
        // loaders and the back key later use. setupStickerGrid runs last because its grid and
        // adapter are needed only once a sticker mode opens.
        bindToolbarViews();
        bindPanelToggles();
        bindEffectButtons();
        bindBottomBar();
        bindDecorButtons();
        bindPanelBar();
        setupStickerGrid();
    }

    /**
     * Binds the widgets of the edit tool bar: title, item strip, undo, sliders, tool buttons and
     * the cancel and confirm buttons.
     */
    public void bindToolbarViews()
    {
        topBar = (ViewGroup) findViewById(StringIds.top_bar); //Toolbar
        titleText = (TextView) findViewById(StringIds.text_title);
        subItemBar = (ViewGroup) findViewById(StringIds.sub_item_bar);
        itemContainer = (ViewGroup) findViewById(StringIds.item_container);
        undoContainer = (ViewGroup) findViewById(StringIds.undo_container);
        filterListContainer = (ViewGroup) findViewById(StringIds.filter_list_container);

        stickerPanel = (ViewGroup) findViewById(StringIds.sticker_panel);

        progressText = (TextView) findViewById(StringIds.text_progress);
        messageText = (TextView) findViewById(StringIds.text_message);

        ImageView hintView = (ImageView) findViewById(StringIds.img_hint);
        editorView.setHintView(hintView);

        // Shows the original photo while pressed
        final Button editCompareButton = (Button) findViewById(StringIds.btn_compare_edit);
        // Same pattern as the main compare button, except that on release it reloads native track
        // 2 rather than track 1.
        editCompareButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    editCompareButton.setBackgroundResource(IntRes.bg_compare_pressed);
                    editorView.setSkipDraw(true);
                    refreshPhotoFromNative(0);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    editCompareButton.setBackgroundResource(IntRes.bg_compare_normal);
                    editorView.setSkipDraw(false);
                    refreshPhotoFromNative(2);
                }
                return true;
            }
        });

        // Undo asks the editor view to reset the current filter; the filter list container is
        // shown only by loadFilterList, so this applies to filter modes.
        undoContainer.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                editorView.resetFilter();
            }
        });

        // Left tool button
        leftToolButton = (ImageButton) findViewById(StringIds.btn_tool_left);
        leftToolButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                // The editor view decides what tool button 1 (left) or 2 (right) does in the
                // current mode; updateToolButton only changes how the buttons look.
                editorView.onToolButton(1);
            }
        });
        // Right tool button
        rightToolButton = (ImageButton) findViewById(StringIds.btn_tool_right);
        rightToolButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                editorView.onToolButton(2);
            }
        });

        // LightingColorFilter multiplies each channel by grayColor and adds 1 to blue, tinting the
        // icon gray.
        leftToolButton.setColorFilter(new LightingColorFilter(grayColor, 0x01));
        rightToolButton.setColorFilter(new LightingColorFilter(grayColor, 0x01));

        strengthSeekBar = (SeekBar) findViewById(StringIds.seek_strength);
        // Intensity changes go to the editor while the user drags, and the final value is sent
        // again, clamped, on release. Changes made in code, such as setSliderValue or the reset to
        // 50 in loadSubItems, have fromUser false and leave the editor alone.
        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (!fromUser)
                    return;
                // The progress label appears only while dragging and is hidden again in
                // onStopTrackingTouch.
                progressText.setText("" + progress);
                progressText.setVisibility(View.VISIBLE);
                editorView.setIntensity(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int aVal = seekBar.getProgress();
                progressText.setVisibility(View.GONE);
                editorView.setIntensityClamped(aVal);
            }
        });

        verticalSeekBar = (VSeekBar) findViewById(StringIds.seek_vertical);
        // The vertical slider follows the same drag and release pattern, but its listener has no
        // fromUser flag, so every progress report reaches the editor.
        verticalSeekBar.setListener(new VSeekBar.ProgressListener()
        {
            @Override
            public void onProgress(int progress)
            {
                progressText.setText("" + progress);
                progressText.setVisibility(View.VISIBLE);
                editorView.setIntensity(progress);
            }

            @Override
            public void onRelease(int progress)
            {
                progressText.setVisibility(View.GONE);
                editorView.setIntensityClamped(progress);
            }
        });

        // Go back button
        ImageButton backButton = (ImageButton) findViewById(StringIds.btn_edit_cancel);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                exitEditMode(false);
            }
        });
        // Confirm button.
        ImageButton confirmButton = (ImageButton) findViewById(StringIds.btn_edit_confirm);
        // Confirming keeps the edit, so the photo now differs from any saved copy and unsaved is
        // set after exitEditMode has ended the native session.
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                exitEditMode(true);
                unsaved = true;
                Toast.makeText(instance, "Done", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tags link each bottom panel to its tab icon and each icon to its label, and detail_panel's
     * tag holds the panel that is open, or null. Any handler can therefore close the open panel
     * and gray its tab without knowing which one it is.
     */
    public void bindPanelToggles()
    {
        final ImageView beautyTabIcon = (ImageView) findViewById(StringIds.img_beauty_tab);
        final TextView beautyTabLabel = (TextView) findViewById(StringIds.text_beauty_tab);
        // The chain here is beautyPanel → beautyTabIcon → beautyTabLabel; closing code walks it
        // through getTag casts, so each panel tag must be an ImageView whose own tag is a
        // TextView.
        beautyPanel.setTag(beautyTabIcon);
        beautyTabIcon.setTag(beautyTabLabel);

        final ImageView skinTabIcon = (ImageView) findViewById(StringIds.img_skin_tab);
        final TextView skinTabLabel = (TextView) findViewById(StringIds.text_skin_tab);
        skinPanel.setTag(skinTabIcon);
        skinTabIcon.setTag(skinTabLabel);

        final ImageView filterTabIcon = (ImageView) findViewById(StringIds.img_filter_tab);
        final TextView filterTabLabel = (TextView) findViewById(StringIds.text_filter_tab);
        filterPanel.setTag(filterTabIcon);
        filterTabIcon.setTag(filterTabLabel);

        View beautyTab = findViewById(StringIds.tab_beauty);
        // Tapping the open tab closes it and clears the tag. Tapping another tab closes the open
        // panel, grays its tab, and opens this one. For example, with skin open, a beauty tap
        // hides skinPanel, grays its icon and label, shows beautyPanel in accentColor, and sets
        // detail_panel's tag to beautyPanel.
        beautyTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                ViewGroup openPanel = (ViewGroup) detail_panel.getTag();
                if (openPanel == beautyPanel)
                {
                    beautyPanel.setVisibility(View.GONE);
                    beautyTabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                    beautyTabLabel.setTextColor(grayColor);
                    detail_panel.setTag(null);
                    // The panel is set GONE before the fly-out animation starts; AnimLib decides
                    // how the animation plays on a view that is already gone.
                    AnimLib.flyOut(openPanel, 500, AnimLib.Direction.BOTTOM);
                }
                else
                {
                    if (openPanel != null)
                    {
                        openPanel.setVisibility(View.GONE);
                        ImageView tabIcon = (ImageView)openPanel.getTag();
                        tabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                        TextView tabLabel = (TextView)tabIcon.getTag();
                        tabLabel.setTextColor(grayColor);
                        AnimLib.flyOut(openPanel, 500, AnimLib.Direction.BOTTOM);
                    }
                    beautyPanel.setVisibility(View.VISIBLE);
                    beautyTabIcon.setColorFilter(new LightingColorFilter(accentColor, 0x01));
                    beautyTabLabel.setTextColor(accentColor);
                    detail_panel.setTag(beautyPanel);
                    AnimLib.flyIn(beautyPanel, 500, AnimLib.Direction.BOTTOM);
                }
            }
        });

        View skinTab = findViewById(StringIds.tab_skin);
        // Same toggle logic as the beauty tab, applied to skinPanel.
        skinTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                ViewGroup openPanel = (ViewGroup) detail_panel.getTag();
                if (openPanel == skinPanel)
                {
                    skinPanel.setVisibility(View.GONE);
                    skinTabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                    skinTabLabel.setTextColor(grayColor);
                    detail_panel.setTag(null);
                    AnimLib.flyOut(openPanel, 500, AnimLib.Direction.BOTTOM);
                }
                else
                {
                    if (openPanel != null)
                    {
                        openPanel.setVisibility(View.GONE);
                        ImageView tabIcon = (ImageView) openPanel.getTag();
                        tabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                        TextView tabLabel = (TextView) tabIcon.getTag();
                        tabLabel.setTextColor(grayColor);
                        AnimLib.flyOut(openPanel, 500, AnimLib.Direction.BOTTOM);
                    }
                    skinPanel.setVisibility(View.VISIBLE);
                    skinTabIcon.setColorFilter(new LightingColorFilter(accentColor, 0x01));
                    skinTabLabel.setTextColor(accentColor);
                    detail_panel.setTag(skinPanel);
                    AnimLib.flyIn(skinPanel, 500, AnimLib.Direction.BOTTOM);
                }
            }
        });

        View filterTab = findViewById(StringIds.tab_filter);
        // Same toggle logic as the beauty tab, applied to filterPanel.
        filterTab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                ViewGroup openPanel = (ViewGroup) detail_panel.getTag();
                if (openPanel == filterPanel)
                {
                    filterPanel.setVisibility(View.GONE);
                    filterTabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                    filterTabLabel.setTextColor(grayColor);
                    detail_panel.setTag(null);
                    AnimLib.flyOut(openPanel, 500, AnimLib.Direction.BOTTOM);
                }
                else
                {
                    if (openPanel != null)
                    {
                        openPanel.setVisibility(View.GONE);
                        ImageView tabIcon = (ImageView) openPanel.getTag();
                        tabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                        TextView tabLabel = (TextView) tabIcon.getTag();
                        tabLabel.setTextColor(grayColor);
                        AnimLib.flyOut(openPanel, 500, AnimLib.Direction.BOTTOM);
                    }
                    filterPanel.setVisibility(View.VISIBLE);
                    filterTabIcon.setColorFilter(new LightingColorFilter(accentColor, 0x01));
                    filterTabLabel.setTextColor(accentColor);
                    detail_panel.setTag(filterPanel);
                    AnimLib.flyIn(filterPanel, 500, AnimLib.Direction.BOTTOM);
                }
            }
        });

        // All toggles start unselected
        beautyTabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
        skinTabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
        filterTabIcon.setColorFilter(new LightingColorFilter(grayColor, 0x01));
    }

    /**
     * Each button opens one edit mode through enterMode with a mode number and a preselected item
     * index; -1 selects no item, and 0 also opens the first sticker or filter set where the mode
     * has one.
     */
    public void bindEffectButtons()
    {
        autoRetouchIcon = (ImageView) findViewById(StringIds.img_auto_retouch);
        View autoRetouchButton = findViewById(StringIds.btn_auto_retouch);
        autoRetouchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(20, -1);  // Auto Beauty Retouch
            }
        });
        // Unlike the tab icons, the auto-retouch icon gets a fixed mid-gray tint that no handler
        // in this class changes.
        autoRetouchIcon.setColorFilter(new LightingColorFilter(Color.parseColor("#787878"), 0x01));

        View smoothButton = findViewById(StringIds.btn_smooth);
        smoothButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(21, -1);  // Beauty Smooth
            }
        });

        View skinFiltersButton = findViewById(StringIds.btn_skin_filters);
        skinFiltersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                // Modes 60 and 61 take the filter-list path in enterMode, with item 0 passed
                // through as the preselection.
                enterMode(60, 0);   // Skin Filters
            }
        });

        View vintageFiltersButton = findViewById(StringIds.btn_vintage_filters);
        vintageFiltersButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(61, 0);   // Vintage Filters
            }
        });


        View whiteningButton = findViewById(StringIds.btn_whitening);
        whiteningButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(22, -1);  // Beauty Whitening
            }
        });

        View faceReshapeButton = findViewById(StringIds.btn_face_reshape);
        faceReshapeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(23, -1);  // Face Reshape
            }
        });

        View slimmingButton = findViewById(StringIds.btn_slimming);
        slimmingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(24, -1);  // Beauty Slimming
            }
        });

        View blemishButton = findViewById(StringIds.btn_blemish);
        blemishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(25, -1);  // Blemish Removal
            }
        });

        View legTallerButton = findViewById(StringIds.btn_leg_taller);
        legTallerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                // While the leg feature is locked, a tap shows the rate dialog instead; its rate
                // button calls markShared, which unlocks the feature and swaps this button's
                // background.
                if (AppShare.isFeaLock(AppShare.FEA_LEG_SHAPE))
                {
                    showRateDialog();
                }
                else
                {
                    enterMode(26, -1);
                }
            }
        });

        // The lock state is read once at bind time, so only markShared updates this background
        // while the activity is alive.
        legTallerButton.setBackgroundResource(AppShare.isFeaLock(AppShare.FEA_LEG_SHAPE) ? IntRes.bg_button_locked : IntRes.bg_button_unlocked);
    }

    /**
     * Binds the decoration buttons. Sticker modes 40 and 45 pass preference 0 so that sticker set
     * 0 opens at once; frame and flare modes pass -1.
     */
    public void bindDecorButtons()
    {
        View facyDecoButton = findViewById(StringIds.btn_facy_deco);
        facyDecoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(45, 0);   // Facy Decoration
            }
        });

        View frameDecoButton = findViewById(StringIds.btn_frame_deco);
        frameDecoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(42, -1);  // Frame Decoration
            }
        });

        View flareDecoButton = findViewById(StringIds.btn_flare_deco);
        flareDecoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(43, -1);  // Flare Decoration
            }
        });

        View stickerDecoButton = findViewById(StringIds.btn_sticker_deco);
        stickerDecoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
                enterMode(40, 0); // Sticker Decoration
            }
        });

        // This button and the promo button below only show the click ad; they open no mode.
        View decorMoreButton = findViewById(StringIds.btn_decor_more);
        decorMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
            }
        });

        View decorPromoButton = findViewById(StringIds.btn_decor_promo);
        decorPromoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BeautyEditor.this.showClickAd();
            }
        });
    }

    /**
     * Binds the basic image tools. Only crop (preference 1) and focus (preference 0) preselect an
     * item; the others pass -1.
     */
    public void bindBottomBar()
    {
        findViewById(StringIds.btn_crop).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                // Preference 1 makes buildItemViews highlight the second crop item when the strip
                // is built.
                enterMode(1, 1);//Image crop
            }
        });

        findViewById(StringIds.btn_rotate).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(2, -1); // Image rotate/flip
            }
        });

        findViewById(StringIds.btn_adjust).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(3, -1); // Image adjust
            }
        });

        findViewById(StringIds.btn_exposure).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(4, -1); // Image exposure
            }
        });

        findViewById(StringIds.btn_focus).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(5, 0);//Image focus
            }
        });

        findViewById(StringIds.btn_splash).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(7, -1); // Image Splash
            }
        });

        findViewById(StringIds.btn_whiten).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(8, -1); // Image Whiten
            }
        });

        findViewById(StringIds.btn_blur).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                enterMode(9, -1); // Image Blur
            }
        });
    }

    /**
     * Binds the save panel that appears after a save: close, new photo, exit, caption and share
     * buttons.
     */
    public void bindPanelBar()
    {
        ImageButton panelCloseButton = (ImageButton) findViewById(StringIds.btn_panel_close);
        panelCloseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                savePanel.setVisibility(View.GONE);
            }
        });

        ImageButton btnNewPhoto = (ImageButton) findViewById(StringIds.btn_new_photo);
        btnNewPhoto.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                // Clearing the name makes the next save build a new timestamped file instead of
                // replacing the previous photo's file.
                savedFileName = null;

                savePanel.setVisibility(View.GONE);

                // Uses the same tag chain as the tab toggles to hide the open panel and gray its
                // tab, so the next photo starts with no panel selected.
                ViewGroup tmpView = (ViewGroup) detail_panel.getTag();
                if (tmpView != null)
                {
                    tmpView.setVisibility(View.GONE);
                    ImageView drawView = (ImageView) tmpView.getTag();
                    drawView.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                    TextView textView = (TextView) drawView.getTag();
                    textView.setTextColor(grayColor);
                }
                detail_panel.setTag(null);

                // The editor's bitmaps are released before the picker opens; if the picker is
                // cancelled, pickImageLauncher finishes the activity.
                editorView.releaseBitmaps();
                openImagePicker();
            }
        });

        ImageButton exitButton = (ImageButton) findViewById(StringIds.btn_exit);
        exitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                BeautyEditor.this.showClickAd();
                editorView.releaseBitmaps();
                finish();
            }
        });


        EditText editText = (EditText) findViewById(StringIds.edit_caption);
        editText.setText(caption);
        Button btnMore = (Button) findViewById(StringIds.btn_share_more);
        // The "more" share button is hidden; sharing goes through the two buttons below, both
        // using savedFileName from the last save.
        btnMore.setVisibility(View.GONE);

        Button btnInsta = (Button) findViewById(StringIds.btn_share_instagram);
        btnInsta.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The save panel becomes visible only after a successful save, so savedFileName is
                // normally set when this runs.
                SysHelper.shareToInstagram(instance, savedFileName);
            }
        });

        Button shareChooserButton = (Button) findViewById(StringIds.btn_share_chooser);
        shareChooserButton.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                SysHelper.sharePhotoChooser(instance, savedFileName);
            }
        });
    }

    /**
     * Wires the sticker title, the expand/collapse toggle and the grid. The grid's item list is
     * filled later by showStickerPanel, and the whole setup sits in a try so a missing view only
     * logs.
     */
    public void setupStickerGrid()
    {
        try
        {
            stickerTitleButton = (Button) findViewById(StringIds.btn_sticker_title);
            // The title button always expands the grid, while the toggle below flips between
            // expanded and collapsed and switches its icon to match.
            stickerTitleButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BeautyEditor.this.showClickAd();
                    stickerGridView.setVisibility(View.VISIBLE);
                    stickerToggle.setImageResource(IntRes.ic_collapse);
                }
            });

            stickerToggle = (ImageButton) findViewById(StringIds.btn_sticker_toggle);
            stickerToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    BeautyEditor.this.showClickAd();
                    if (BeautyEditor.this.stickerGridView.getVisibility() == View.VISIBLE)
                    {
                        BeautyEditor.this.stickerGridView.setVisibility(View.GONE);
                        BeautyEditor.this.stickerToggle.setImageResource(IntRes.ic_expand);
                    }
                    else
                    {
                        BeautyEditor.this.stickerGridView.setVisibility(View.VISIBLE);
                        BeautyEditor.this.stickerToggle.setImageResource(IntRes.ic_collapse);
                    }
                }
            });

            stickerAdapter = new StickerAdapter(instance);
            stickerGridView = (GridView) findViewById(StringIds.grid_stickers);
            stickerGridView.setAdapter(stickerAdapter);

            // position indexes stickerFiles, which showStickerPanel fills for the current set. The
            // path goes straight to the editor view, which places the sticker.
            stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id)
                {
                    BeautyEditor.this.showClickAd();
                    try
                    {
                        String path = BeautyEditor.this.stickerFiles.get(position);
                        Log.d("BeautyEditor", "Item path: "+path);
                        editorView.onImagePathSelected(path);
                    }
                    catch (Exception err)
                    {
                        err.printStackTrace();
                    }
                }
            });

            ViewGroup.LayoutParams params = stickerGridView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The grid is sized to two rows of adapter items plus 10 dp. For example, with 100-px
            // items and dp2Px(10) returning 20, it is 220 px tall.
            params.height = stickerAdapter.getItemHeight() * 2 + AppUtil.dp2Px(10);
            stickerGridView.setLayoutParams(params);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }


    /**
     * Switches the screen to the tool layout, hides every optional tool control, seeds native
     * track 1 from baseBitmap, starts the native session for mode, and sets the title. Filter
     * modes 60 and 61 then load the horizontal filter list; the other known modes load the item
     * strip through loadSubItems, which brings back the controls that mode needs.
     */
    public void enterMode(int mode, int preference)
    {
        try
        {
            // Set first because the background loaders and showStickerPanel read currentMode
            // rather than a parameter.
            currentMode = mode;
            canvasContainer.setVisibility(View.GONE);
            toolContainer.setVisibility(View.VISIBLE);
            AnimLib.fadeIn(toolContainer, 1200);
            // Every optional control is hidden here, so a mode shows only what loadSubItems or
            // loadFilterList turns back on.
            leftToolButton.setVisibility(View.GONE);
            rightToolButton.setVisibility(View.GONE);
            undoContainer.setVisibility(View.GONE);
            filterListContainer.setVisibility(View.GONE);
            strengthSeekBar.setVisibility(View.GONE);
            verticalSeekBar.setVisibility(View.GONE);
            stickerPanel.setVisibility(View.GONE);
            // exitEditMode reads this same track back into baseBitmap when an edit is cancelled,
            // so it must hold the photo as it was on entering the mode.
            nativeSetPhoto(editorView.baseBitmap, 1);
            NativeFunc.onStartEditor(mode);
            // Unknown modes reach default and return after the native session has started and the
            // tool layout is showing, with no items loaded.
            switch (mode)
            {
                case 1:
                    titleText.setText("Image Crop");
                    break;
                case 2:
                    titleText.setText("Image Rotate/Flip");
                    break;
                case 3:
                    titleText.setText("Image Adjust");
                    break;
                case 4:
                    titleText.setText("Image Exposure");
                    break;
                case 5:
                    titleText.setText("Image Focus");
                    break;
                case 7:
                    titleText.setText("Image Splash");
                    break;
                case 8:
                    titleText.setText("Image Whiten");
                    break;
                case 9:
                    titleText.setText("Image Blurring");
                    break;

                case 40:
                    titleText.setText("Sticker Decoration");
                    break;
                case 45:
                    titleText.setText("Facy Decoration");
                    break;
                case 42:
                    titleText.setText("Frame Decoration");
                    break;
                case 43:
                    titleText.setText("Flare Decoration");
                    break;

                case 20:
                    titleText.setText("Auto Beauty Retouch");
                    break;
                case 21:
                    titleText.setText("Beauty Smooth");
                    break;
                case 22:
                    titleText.setText("Beauty Whitening");
                    break;
                case 25:
                    titleText.setText("Blemish Removal");
                    break;
                case 24:
                    titleText.setText("Beauty Slimming");
                    break;
                // Skin and vintage filters use the horizontal filter list
                case 60:
                    titleText.setText("Skin Filters");
                    loadFilterList(mode, preference);
                    return;
                case 61:
                    titleText.setText("Vintage Filters");
                    loadFilterList(mode, preference);
                    return;
                case 62:
                    titleText.setText("Fantasy Filters");
                    break;
                case 23:
                    titleText.setText("Face Reshape");
                    break;
                case 26:
                    titleText.setText("Shape Leg - Taller");
                    break;
                default:
                    return;
            }
            // Modes 60 and 61 returned above; every other matched case, including 62, arrives
            // here.
            loadSubItems(mode, preference);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Leaves the current mode. The editor view keeps or drops its edit, the native session ends
     * unless the mode is 1, 2 or 26, a cancel restores baseBitmap from track 1, and the item strip
     * and its thumbnails are torn down.
     */
    public void exitEditMode(boolean isSave)
    {
        try
        {
            editing = false;

            toolContainer.setVisibility(View.GONE);
            canvasContainer.setVisibility(View.VISIBLE);
            AnimLib.fadeIn(canvasContainer, 1200);
            editorView.finishEdit(isSave);
            boolean skipNativeEnd = false;
            // For crop (1), rotate (2) and leg (26) the native session is not ended here.
            if (currentMode == 26 || currentMode == 2 || currentMode == 1)
                skipNativeEnd = true;
            if (!skipNativeEnd)
                NativeFunc.onEndEditor(isSave ? 1 : 0);
            // On cancel, baseBitmap is overwritten with native track 1, which enterMode filled on
            // entry, undoing what the mode showed.
            if (!isSave)
                nativeGetPhoto(editorView.baseBitmap, 1);
            currentMode = -1;
            // Cells are removed before their thumbnails are recycled, so no ImageView is left
            // showing a recycled bitmap.
            itemContainer.removeAllViews();
            for (int idx = 0; idx < filterItems.size(); idx++)
            {
                FilterItem item = filterItems.get(idx);
                if (item.thumbnail != null)
                    item.thumbnail.recycle();
                item.thumbnail = null;
            }
            filterItems.clear();
            editorView.invalidate();
            // After the thumbnails are freed, the runtime is hinted to collect garbage; System.gc
            // gives no guarantee that it will.
            System.gc();
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }


    /**
     * Three-step AsyncTask. onPreExecute clears the strip and shows a loader. doInBackground lists
     * the asset folder for the mode and decodes a thumbnail per file into filterItems.
     * onPostExecute builds the cells, sets slider and tool button defaults, and passes mode and
     * preference to the editor view.
     */
    public void loadSubItems(int mode, int preference)
    {
        Log.d("BeautyEditor", "# doInitSubItems... ");
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                itemContainer.removeAllViews();
                strengthSeekBar.setVisibility(View.GONE);
                AppUtil.showLoading(instance);
            }

            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    // Thumbnails from the previous strip are recycled on the worker thread. By now
                    // onPreExecute has already removed the cells that showed them.
                    for (int idx = 0; idx < filterItems.size(); idx++)
                    {
                        FilterItem item = filterItems.get(idx);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    filterItems.clear();
                    int type = 0;
                    int sampleSize = 1;
                    ArrayList<String> files = new ArrayList<String>();

                    // Each mode maps to one asset folder. A mode with no branch leaves files
                    // empty, so the strip ends up with no cells.
                    if (mode == 20)
                    {
                        ResMgr.getFolderFiles("beauty_retouch_ics", files);
                    }
                    else if (mode == 21 || mode == 22 || mode == 24 || mode == 23 ||
                             mode == 25 || mode == 26 || mode == 4 ||
                             mode == 8 || mode == 9 || mode == 7)
                    {
                        ResMgr.getFolderFiles("beauty_help_ics", files);
                    }
                    else if (mode == 1)
                    {
                        ResMgr.getFolderFiles("image_crop_ics", files);
                    }
                    else if (mode == 2)
                    {
                        ResMgr.getFolderFiles("image_rotate_ics", files);
                    }
                    else if (mode == 3)
                    {
                        ResMgr.getFolderFiles("image_adjust_ics", files);
                    }
                    else if (mode == 5)
                    {
                        ResMgr.getFolderFiles("image_focus_ics", files);
                    }
                    else if (mode == 60)
                    {
                        ResMgr.getFolderFiles("texfilter_beauty1_ics", files);
                    }
                    else if (mode == 61)
                    {
                        ResMgr.getFolderFiles("texfilter_beauty2_ics", files);
                    }
                    else if (mode == 62)
                    {
                        ResMgr.getFolderFiles("texfilter_insta_ics", files);
                    }
                    else if (mode == 40)
                    {
                        ResMgr.getFolderFiles("decor_stickers", files);
                    }
                    else if (mode == 45)
                    {
                        ResMgr.getFolderFiles("decor_facy", files);
                    }
                    else if (mode == 42)
                    {
                        ResMgr.getFolderFiles("decor_frames", files);
                        // Frames and scenes are large images, so their thumbnails are decoded at
                        // sample size 8; type 1 marks that the first entry still loads at full
                        // size.
                        type = 1;
                        sampleSize = 8;
                    }
                    else if (mode == 43)
                    {
                        ResMgr.getFolderFiles("decor_scenes", files);
                        type = 1;
                        sampleSize = 8;
                    }
                    for (int idx = 0; idx < files.size(); idx++)
                    {
                        String path = files.get(idx);
                        FilterItem item = new FilterItem();
                        item.index = idx;
                        item.path = path;
                        // In frame and scene modes (type 1), the first entry loads at sample size
                        // 1 and the rest at 8. All other modes use sample size 1 for every entry.
                        int itemSampleSize = (idx == 0 && type != 0) ? 1 : sampleSize;
                        item.thumbnail = ResMgr.getBitmapPath(path, itemSampleSize);
                        // The first item of a filter mode, or of auto retouch, is painted with the
                        // user's photo or face, so that item previews the photo itself.
                        if (idx == 0 && (MEditorView.isModeFilter(mode) || mode == 20))
                            drawFaceThumbnail(item.thumbnail);
                        // Example: a path ending in "/01-Smooth.png" gives "01-Smooth" after the
                        // extension is cut, and the dash check below gives "Smooth". A name whose
                        // only dot is its first character keeps that dot, since dotIndex must be
                        // above 0.
                        String name = path.substring(path.lastIndexOf('/') + 1);
                        int dotIndex = name.lastIndexOf(".");
                        if (dotIndex > 0)
                            name = name.substring(0, dotIndex);
                        item.name = name;
                        if (item.name.length() > 2 && (item.name.charAt(2) == '-'))
                            item.name = item.name.substring(3);
                        filterItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } return true;
            }

            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                if (filterItems.size() > 0)
                    buildItemViews(mode, preference);
                // The strength bar is reset to 50 for every mode, but it stays hidden unless a
                // branch below calls setSliderValue.
                strengthSeekBar.setProgress(50);
                // setSliderValue takes the bar id first, so these calls show the horizontal bar
                // (id 0) at the given value. For example, mode 25 shows it at 60 along with a
                // disabled right brush button.
                if (mode == 21 || mode == 22 || mode == 23 || mode == 26 || mode == 4)
                {
                    setSliderValue(0, 2);
                }
                else if (mode == 24)
                {
                    // Slimming shows no slider, only the left brush button, drawn disabled.
                    leftToolButton.setVisibility(View.VISIBLE);
                    leftToolButton.setImageResource(IntRes.ic_tool_brush);
                    updateToolButton(1, false);
                }
                else if (mode == 25)
                {
                    setSliderValue(0, 60);
                    rightToolButton.setVisibility(View.VISIBLE);
                    rightToolButton.setImageResource(IntRes.ic_tool_brush);
                    updateToolButton(2, false);
                }
                else if (mode == 5 || mode == 7)
                {
                    setSliderValue(0, 50);
                    rightToolButton.setVisibility(View.VISIBLE);
                    rightToolButton.setImageResource(IntRes.ic_tool_focus);
                    // Focus and splash show the right tool button already enabled, with the focus
                    // icon.
                    updateToolButton(2, true);
                }
                else if (mode == 8 || mode == 9 || mode == 43)
                {
                    setSliderValue(0, 50);
                }
                else if (mode == 40 || mode == 45)
                {
                    // Sticker modes open the sticker panel for the preselected set. buildItemViews
                    // may already have opened set 0 for the first cell.
                    if (preference >= 0)
                        showStickerPanel(preference);
                }
                // Runs after the cells and sliders are set up, so the editor view starts the mode
                // with its controls in place.
                editorView.applyModeParams(mode, preference);
            }

        }.execute();
    }

    /**
     * Turns filterItems into clickable cells in itemContainer. The layout of the cells and whether
     * they show a selection depend on mode. For modes outside plainSelect, itemContainer's tag
     * tracks the highlighted cell.
     */
    public void buildItemViews(final int mode, int preference)
    {
        try
        {
            // Defaults are 55 dp tall, wrap-content wide cells with 35 dp icons. Mode 20 uses 62
            // dp cells with 42 dp icons. Modes 42 and 43 use fixed 55 dp wide cells with 45 dp
            // icons and no label.
            int cellHeight = AppUtil.dp2Px(55);
            int iconSize = AppUtil.dp2Px(35);
            int cellWidth = -2;
            boolean showLabel = true;
            if (mode == 20) {
                cellHeight = AppUtil.dp2Px(62);
                iconSize = AppUtil.dp2Px(42);
            }
            else if (mode == 42 || mode == 43) {
                cellWidth = AppUtil.dp2Px(55);
                iconSize = AppUtil.dp2Px(45);
                showLabel = false;
            }
            // In these modes a cell is a one-shot action: it gets a plain pressed background, and
            // no selection is kept, so tapping it again applies the effect again.
            final boolean plainSelect = mode == 2 || mode == 4 || mode == 7 || mode == 8 ||
                                  mode == 9 || mode == 21 || mode == 22 || mode == 24 ||
                                  mode == 23 || mode == 25 || mode == 26;

            int padd = AppUtil.dp2Px(10);
            // The cell width is cellWidth (-2, wrap content, unless the mode is 42 or 43) and the
            // height is cellHeight. The icon inside is iconSize by iconSize.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
            for (int idx = 0; idx < filterItems.size(); idx++)
            {
                final FilterItem item = filterItems.get(idx);
                final LinearLayout cell = new LinearLayout(instance);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(cellParams);
                cell.setPadding(padd, 0, padd, 0);
                cell.setClickable(true);
                if (plainSelect)
                    cell.setBackgroundResource(IntRes.bg_item_plain);
                cell.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        BeautyEditor.this.showClickAd();
                        try
                        {
                            if (!plainSelect)
                            {
                                // A tap on the cell that is already selected returns before
                                // applyEffect, so the effect is not applied twice. A tap on
                                // another cell moves the highlight there and applies its item.
                                ViewGroup selectedCell = (ViewGroup)itemContainer.getTag();
                                if (selectedCell != null)
                                {
                                    if (selectedCell == cell)
                                        return;
                                    selectedCell.setBackgroundDrawable(null);
                                    itemContainer.setTag(null);
                                }
                                if (selectedCell != cell)
                                {
                                    itemContainer.setTag(cell);
                                    cell.setBackgroundResource(IntRes.bg_item_selected);
                                }
                            }
                            editorView.applyEffect(item);
                        }
                        catch (Exception err)
                        {
                            err.printStackTrace();
                        }
                    }
                });

                // preference is an index into the strip. For example, crop passes 1, so the second
                // cell starts highlighted and becomes the tag, without applying its effect.
                if (preference == idx)
                {
                    cell.setBackgroundResource(IntRes.bg_item_selected);
                    itemContainer.setTag(cell);
                }
                // In sticker modes the first cell starts selected and sticker set 0 is loaded to
                // match.
                if (mode == 45 && idx == 0)
                {
                    cell.setBackgroundResource(IntRes.bg_item_selected);
                    itemContainer.setTag(cell);
                    showStickerPanel(0);
                }
                else if (mode == 40 && idx == 0)
                {
                    cell.setBackgroundResource(IntRes.bg_item_selected);
                    itemContainer.setTag(cell);
                    showStickerPanel(0);
                }
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                ImageView iconView = new ImageView(instance);
                iconView.setLayoutParams(iconParams);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // In frame mode every cell after the first gets a frame backdrop; all other icons
                // get 2 dp padding instead.
                if (idx > 0 && mode == 42)
                    iconView.setBackgroundResource(IntRes.bg_frame_thumb);
                else
                {
                    int iconPadding = AppUtil.dp2Px(2);
                    iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                }
                if (item.thumbnail != null)
                    iconView.setImageBitmap(item.thumbnail);
                cell.addView(iconView);
                if (showLabel)
                {
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
                    TextView nameView = new TextView(instance);
                    nameView.setLayoutParams(labelParams);
                    nameView.setMaxLines(1);
                    nameView.setTextColor(grayColor);
                    nameView.setTextSize(11);
                    nameView.setText(item.name);
                    cell.addView(nameView);
                }
                itemContainer.addView(cell);
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }


    /**
     * Paints part of the current photo into a thumbnail, using the thumbnail's own pixels as a
     * mask. With SRC_IN the photo shows only where the thumbnail already has alpha, so the
     * thumbnail's shape is kept.
     */
    public void drawFaceThumbnail(Bitmap thumbnail)
    {
        try
        {
            // The thumbnail must be mutable for Canvas; with an immutable bitmap the constructor
            // throws, and the catch leaves the thumbnail unchanged.
            Canvas canvas = new Canvas(thumbnail);
            Paint pnt = new Paint();
            pnt.setFilterBitmap(true);
            pnt.setAntiAlias(true);
            pnt.setStyle(Paint.Style.FILL);
            pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // With no face, the source is the top-left square of the photo with side min(width,
            // height). For example, a 1200x1500 photo gives 0,0 to 1200,1200.
            int side = Math.min(editorView.baseBitmap.getWidth(), editorView.baseBitmap.getHeight());
            Rect rBase = new Rect(0, 0, side, side);
            if (faceCount > 0)
            {
                // The first face box is widened by a third of its width on every side. For
                // example, left 100, top 150, right 400, bottom 450 gives wF 100 and a source of
                // 0,50 to 500,550.
                int wF = (int)(faceRects[2] - (int)faceRects[0]) / 3;
                rBase.set((int)faceRects[0] - wF, (int)faceRects[1] - wF, (int)faceRects[2] + wF, (int)faceRects[3] + wF);
            }
            Rect rThumb = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
            canvas.drawBitmap(editorView.baseBitmap, rBase, rThumb, pnt);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }


    /**
     * Loads one sticker or decoration set into the grid. The folder depends on currentMode (40 or
     * 45) and setIndex. The list is filled on a worker thread, then the title, sample size and
     * adapter items are set, and the panel slides in.
     */
    public void showStickerPanel(final int setIndex)
    {
        // setIndex -1 only toggles the panel's visibility, without reloading the file list.
        if (setIndex == -1)
        {
            if (stickerPanel.getVisibility() == View.VISIBLE)
            {
                stickerPanel.setVisibility(View.GONE);
                AnimLib.flyOut(stickerPanel, 500, AnimLib.Direction.BOTTOM);
            }
            else
            {
                stickerGridView.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.VISIBLE);
                AnimLib.flyIn(stickerPanel, 500, AnimLib.Direction.BOTTOM);
            }
            return;
        }
        // A set index with no branch for the current mode leaves stickerFiles empty, so the grid
        // shows no items.
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(instance);
            }

            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    stickerFiles.clear();
                    if (currentMode == 40)
                    {
                        if (setIndex == 0)
                            ResMgr.getFolderFiles("sticker_lovely", stickerFiles);
                        else if (setIndex == 1)
                            ResMgr.getFolderFiles("sticker_emoji", stickerFiles);
                        else if (setIndex == 2)
                            ResMgr.getFolderFiles("sticker_funny", stickerFiles);
                        else if (setIndex == 3)
                            ResMgr.getFolderFiles("sticker_hdress", stickerFiles);
                    }
                    else if (currentMode == 45)
                    {
                        if (setIndex == 0)
                        {
                            // For mode 45 the first file listed in each folder is dropped, so the
                            // grid starts at the second entry.
                            ResMgr.getFolderFiles("facy_set_ics", stickerFiles);
                            stickerFiles.remove(0);
                        }
                        else if (setIndex == 1)
                        {
                            ResMgr.getFolderFiles("facy_eyes", stickerFiles);
                            stickerFiles.remove(0);
                        }
                    }
                }
                catch (Exception e2){ e2.printStackTrace(); }
                return true;
            }
            // Sample size of the sticker thumbnails: 4 by default, 1 or 2 for decoration set 0 or
            // 1, and 2 for sticker set 1.
            public int sampleSize = 4;
            public String[] stickerSetTitles = {"Lovely stickers", "Emoji stickers", "Funny stickers", "Head-dress stickers"};
            public String[] facySetTitles = {"Facy deco", "Eyes deco"};

            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                // Reset on every run, because the same task fields would otherwise keep no default
                // for the branch below that sets nothing.
                sampleSize = 4;
                if (currentMode == 45)
                {
                    // setIndex indexes these title arrays directly. Mode 45 accepts only 0..1 and
                    // other modes only 0..3.
                    stickerTitleButton.setText(facySetTitles[setIndex]);
                    if (setIndex == 0)
                        sampleSize = 1;
                    else
                        sampleSize = 2;
                }
                else
                {
                    stickerTitleButton.setText(stickerSetTitles[setIndex]);
                    if (setIndex == 1)
                        sampleSize = 2;
                }
                // The adapter gets the shared stickerFiles list, which the grid's click handler
                // indexes by position.
                stickerAdapter.setItems(stickerFiles, sampleSize);
                stickerGridView.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.VISIBLE);
                AnimLib.flyIn(stickerPanel, 500, AnimLib.Direction.BOTTOM);
            }
        }.execute();
    }

    /**
     * Restyles one tool button as enabled or disabled. The button keeps working either way, since
     * its click handler always calls onToolButton.
     */
    public void updateToolButton(int which, boolean active)
    {
        try
        {
            // 1 picks the left button. Any other value picks the right one.
            ImageButton button = (which == 1) ? leftToolButton : rightToolButton;
            if (active)
            {
                button.setColorFilter(new LightingColorFilter(grayColor, 0x01));
                button.setBackgroundResource(IntRes.bg_tool_active);
            }
            else
            {
                button.setColorFilter(new LightingColorFilter(inactiveColor, 0x01));
                button.setBackgroundResource(IntRes.bg_tool_inactive);
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Runs once for the first photo of the process. On a worker thread it detects faces, then runs
     * a full mode-20 native session with auto retouch applied to the given bitmap and ends it with
     * save. Back on the UI thread it gives the faces to the editor view and starts its highlight
     * animation.
     */
    public void runFirstLaunchRetouch(final Bitmap bitmap)
    {
        Log.d("BeautyEditor", "# doBeautyFirstLaunch... ");
        new AsyncTask<Void, Void, Integer>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(instance);
            }

            @Override
            protected Integer doInBackground(Void... params)
            {
                int nRet = 0;
                try
                {
                    // Detection runs on the photo nativeInitPhoto loaded, with a limit of 5 faces;
                    // faceCount and faceRects are shared with drawFaceThumbnail and detectFaces.
                    faceCount = NativeFunc.facialDetect(faceRects, 5);
                    NativeFunc.onStartEditor(20);
                    // The bitmap passed in is the one loadNewPhoto has just handed to the editor
                    // view, and it is changed on this worker thread.
                    ImageProc.nativeAutoRetouch(bitmap, 2, 30);
                    NativeFunc.onEndEditor(1);
                    nRet = faceCount;
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                // 0 is returned when detection finds nothing or throws, and onPostExecute then
                // clears the editor's face points.
                return nRet;
            }
            protected void onPostExecute(Integer result)
            {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                if (result > 0)
                    editorView.setFacePoints(faceCount, faceRects);
                else
                    editorView.setFacePoints(0, null);
                editorView.startTwinkle(20);
                canvasContainer.invalidate();
            }
        }.execute();
    }

    /**
     * Runs face detection on a plain background thread and passes the result, or an empty set, to
     * the editor view from that thread. The bitmap parameter is not read; detection works on the
     * native copy.
     */
    public void detectFaces(final Bitmap bitmap)
    {
        Log.d("BeautyEditor", "# doThreadFaceDetection... ");
        Thread t = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    faceCount = NativeFunc.facialDetect(faceRects, 5);
                    if (faceCount > 0)
                    {
                        editorView.setFacePoints(faceCount, faceRects);
                    }
                    else
                    {
                        editorView.setFacePoints(0, null);
                    }
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Loader for filter modes 60 to 62. Like loadSubItems it rebuilds filterItems on a worker
     * thread, but it also gathers the display names and shows them in the horizontal list through
     * a StickerGridAdapter instead of building strip cells.
     */
    public void loadFilterList(final int aMode, final int presel)
    {
        Log.d("BeautyEditor", "# doInitFilterItems... ");
        new AsyncTask<Void, Void, Boolean>()
        {
            List<String> names = new ArrayList<String>();

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                itemContainer.removeAllViews();
                // Undo is shown only in filter modes; enterMode hides it for every other mode.
                undoContainer.setVisibility(View.VISIBLE);
                AppUtil.showLoading(instance);
            }

            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    for (int idx = 0; idx < filterItems.size(); idx++)
                    {
                        FilterItem item = filterItems.get(idx);
                        if (item.thumbnail != null)
                            item.thumbnail.recycle();
                        item.thumbnail = null;
                    }
                    filterItems.clear();
                    ArrayList<String> files = new ArrayList<String>();
                    if (aMode == 60)
                        ResMgr.getFolderFiles("texfilter_beauty1_ics", files);
                    else if (aMode == 61)
                        ResMgr.getFolderFiles("texfilter_beauty2_ics", files);
                    else if (aMode == 62)
                        ResMgr.getFolderFiles("texfilter_insta_ics", files);
                    for (int idx = 0; idx < files.size(); idx++)
                    {
                        String path = files.get(idx);
                        Bitmap thumbnail = ResMgr.getBitmapPath(path, 1);
                        FilterItem item = new FilterItem();
                        item.index = idx;
                        item.path = path;
                        item.thumbnail = thumbnail;
                        // As in loadSubItems, the first filter item is painted with the user's
                        // face or photo so it previews the unfiltered look.
                        if (idx == 0 && MEditorView.isModeFilter(aMode))
                            drawFaceThumbnail(item.thumbnail);
                        String name = path.substring(path.lastIndexOf('/') + 1);
                        int dotIndex = name.lastIndexOf(".");
                        if (dotIndex > 0)
                            name = name.substring(0, dotIndex);
                        item.name = name;
                        if (item.name.length() > 2 && (item.name.charAt(2) == '-'))
                            item.name = item.name.substring(3);
                        filterItems.add(item);
                        // names grows in step with filterItems, so a list position indexes both
                        // the adapter's name and the matching FilterItem.
                        names.add(item.name);
                    }
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                return true;
            }
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                final HListView listView = (HListView) findViewById(StringIds.list_filters);
                final StickerGridAdapter adapter = new StickerGridAdapter(instance, names, 0);
                // Any mode other than 60 gets the second beauty folder as the adapter's path
                // prefix.
                adapter.setPathPrefix((aMode == 60)?"texfilter_beauty1_ics":"texfilter_beauty2_ics");
                // The adapter receives the current photo as an overlay bitmap to draw with its
                // items.
                adapter.setOverlayBitmap(editorView.baseBitmap);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long idx)
                    {
                        // The adapter marks the tapped row, then the matching FilterItem is
                        // applied. No tag tracking is used here, unlike the strip cells.
                        adapter.setSelectedView(position, view);
                        FilterItem item = filterItems.get(position);
                        editorView.applyEffect(item);
                    }
                });
                filterListContainer.setVisibility(View.VISIBLE);
                // Called after the list is visible, with the preselected index passed to the
                // editor view.
                editorView.applyModeParams(aMode, presel);
            }
        }.execute();
    }

    /**
     * Copies a native track into baseBitmap and redraws it. runOnUiThread runs the task at once
     * when already on the UI thread and posts it otherwise, so native code may call this from any
     * thread.
     */
    public void refreshPhotoFromNative(final int trackId)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    nativeGetPhoto(editorView.baseBitmap, trackId);
                    editorView.invalidate();
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                }
            }
        });
    }

    /**
     * barId 0 is the horizontal strength bar, and any other id is the vertical bar. The value is
     * set before the bar is shown. Setting it from code does not reach the editor view through the
     * horizontal bar's listener.
     */
    public void setSliderValue(int barId, int progress)
    {
        try
        {
            View slider = null;
            if (barId == 0)
            {
                strengthSeekBar.setProgress(progress);
                slider = strengthSeekBar;
            }
            else {
                verticalSeekBar.setNewProgress(progress);
                slider = verticalSeekBar;
            }
            slider.setVisibility(View.VISIBLE);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Same id rule as setSliderValue: 0 picks the horizontal bar and any other value the vertical
     * one.
     */
    public void setSliderVisible(int which, boolean vis)
    {
        View slider = (which == 0) ? strengthSeekBar : verticalSeekBar;
        slider.setVisibility((vis) ? View.VISIBLE : View.GONE);
    }

    public int getSliderValue(int barId)
    {
        return ((barId == 0) ? strengthSeekBar : verticalSeekBar).getProgress();
    }

    /**
     * Decodes a new photo from a URI or a path on a worker thread, fixes its orientation, and
     * loads it into native track 0. On the UI thread it then opens the skin panel, hands the
     * bitmap to the editor view, and starts the first-launch retouch or plain face detection. aUri
     * takes priority over aPath.
     */
    public void loadNewPhoto(final String aPath, final Uri aUri)
    {
        Log.d("BeautyEditor", "# doLoadNewPhoto " + " filePath = " + aPath);
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(instance);
            }
            protected Bitmap doInBackground(Void... params)
            {
                Bitmap bmpResult = null;
                try
                {
                    int W = 0, H = 0;
                    // A 1200x1500 bound is passed to the decoder only when AppMain.highResBeauty
                    // is 0; otherwise both values are 0.
                    if (AppMain.highResBeauty == 0)
                    {
                        W = 1200;
                        H = 1500;
                    }
                    Bitmap bitmap = null;
                    if (aUri != null)
                        bitmap = BitmapHelper.decodeBitmapFromURI(aUri, W, H);
                    else
                        bitmap = BitmapHelper.decodeBitmapFromFile(aPath, W, H);

                    // Orientation is read from a file path: a URI is first resolved through
                    // UriToUrl, and if no path results the decoded bitmap is used unrotated.
                    String tmpPath = aUri != null? UriToUrl.get(instance, aUri) : aPath;
                    bmpResult = (tmpPath != null)? BitmapHelper.modifyOrientation(bitmap, tmpPath):bitmap;

                    // The native engine is sized and filled before the UI thread sees the bitmap,
                    // so enterMode and the compare buttons find track 0 ready.
                    if (bmpResult != null)
                        BeautyEditor.nativeInitPhoto(bmpResult);
                }
                catch (Exception err)
                {
                    err.printStackTrace();
                }
                return bmpResult;
            }
            protected void onPostExecute(Bitmap bmpResult)
            {
                super.onPostExecute(bmpResult);
                AppUtil.hideLoading();
                if (bmpResult != null)
                {
                    // For non-gold users the decoded size is shown as a message, for example
                    // "Image W=1200, H=1500".
                    if (!AppMain.isGold())
                    {
                        String infos = String.format("Image W=%d, H=%d", bmpResult.getWidth(), bmpResult.getHeight());
                        Log.showMsg(infos);
                    }
                    final ImageView imgSkin = (ImageView) findViewById(StringIds.img_skin_tab);
                    final TextView textSkin = (TextView) findViewById(StringIds.text_skin_tab);
                    // A loaded photo opens the skin panel as the selected tab and records it in
                    // detail_panel's tag, just as a skin tab tap would.
                    skinPanel.setVisibility(View.VISIBLE);
                    imgSkin.setColorFilter(new LightingColorFilter(accentColor, 0x01));
                    textSkin.setTextColor(accentColor);
                    detail_panel.setTag(skinPanel);
                    AnimLib.flyIn(skinPanel, 500, AnimLib.Direction.BOTTOM);
                    editorView.setBaseBitmap(bmpResult);
                    if (firstLaunch)
                    {
                        runFirstLaunchRetouch(bmpResult);
                        firstLaunch = false;
                    }
                    else
                        detectFaces(bmpResult);
                }
                else
                {
                    // Reached when decoding failed or threw; the previous editor state is left as
                    // it was.
                    Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Fills bitmap from a native track one row at a time, reusing a single row buffer. The bitmap
     * must be mutable and match the size given to NativeFunc.init. For example, a 1200x1500 bitmap
     * takes 1500 calls, each copying 1200 pixels.
     */
    public static void nativeGetPhoto(Bitmap bitmap, int trackId)
    {
        try
        {
            int tW = bitmap.getWidth();
            int tH = bitmap.getHeight();
            int[] packed = new int[tW];
            for (int y = 0; y < tH; y++)
            {
                NativeFunc.getRowPixels(trackId, y, packed);
                bitmap.setPixels(packed, 0, tW, 0, y, tW, 1);
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
    }

    /**
     * Sizes the native engine to the bitmap and writes every row into track 0. That track keeps
     * the photo as loaded, and the compare buttons read it back with refreshPhotoFromNative(0).
     */
    public static void nativeInitPhoto(Bitmap bitmap)
    {
        try
        {
            int tW = bitmap.getWidth();
            int tH = bitmap.getHeight();
            NativeFunc.init(tW, tH);
            int[] packed = new int[tW];
            for (int y = 0; y < tH; y++)
            {
                bitmap.getPixels(packed, 0, tW, 0, y, tW, 1);
                NativeFunc.setRowPixels(0, y, packed);
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
    }

    /**
     * Writes the bitmap into native track trackId row by row. The bitmap must match the size last
     * passed to NativeFunc.init, or the rows will not line up.
     */
    public static void nativeSetPhoto(Bitmap bitmap, int trackId)
    {
        try
        {
            int tW = bitmap.getWidth();
            int tH = bitmap.getHeight();
            int[] packed = new int[tW];
            for (int y = 0; y < tH; y++)
            {
                bitmap.getPixels(packed, 0, tW, 0, y, tW, 1);
                NativeFunc.setRowPixels(trackId, y, packed);
            }
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
    }

    /**
     * Shows a modal tip with a message and icon. Because it is static it builds the dialog on
     * instance, so it works only after onCreate has set that field. Both buttons just dismiss it.
     */
    public static void showTipsDialog(String aMessage, int iconId)
    {
        Log.d("BeautyEditor", "## showTipsDialog ... ");
        final Dialog dlg = new Dialog(instance, StyleIds.dialog_theme);
        dlg.setContentView(LayoutIds.dialog_tips);
        TextView titleLabel = (TextView) dlg.findViewById(StringIds.text_dialog_title);
        ImageView iconPhoto = (ImageView) dlg.findViewById(StringIds.img_tips);
        titleLabel.setText(aMessage);
        iconPhoto.setImageResource(iconId);
        Button okButton = (Button) dlg.findViewById(StringIds.btn_tips_ok);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });

        Button closeButton = (Button) dlg.findViewById(StringIds.btn_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Opens the system document picker for any image type; the result arrives in
     * pickImageLauncher.
     */
    public void openImagePicker()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        pickImageLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires. A picked image is loaded from its URI. Any other result,
     * including a cancel, finishes the activity, because the editor has no photo to show.
     */
    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        photoUri = data.getData();
                        loadNewPhoto(null, photoUri);
                    } else {
                        finish();
                    }
                }
            });


    /**
     * Handles results sent with request code requestPick through the older result path, in the
     * same way as pickImageLauncher: load on success, finish otherwise.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BeautyEditor", "# onActivityResult");

        if (requestCode == requestPick)
        {
            if (resultCode == RESULT_OK)
            {
                photoUri = data.getData();
                loadNewPhoto(null, photoUri);
            }
            else
            {
                finish();
            }
        }
    }

    /**
     * Dialog shown when the leg feature is locked. The store icon opens the store page. The rate
     * button, shown only when AppShare.isShow5Star allows it, needs an Internet connection, then
     * unlocks the feature through markShared and opens the store.
     */
    protected void showRateDialog()
    {
        Log.d("BeautyEditor", "## showShareAppDialog ... ");
        final Dialog dlg = new Dialog(this, StyleIds.dialog_theme);
        dlg.setContentView(LayoutIds.dialog_rate);

        ImageView storeIcon = (ImageView) dlg.findViewById(StringIds.img_dialog_icon);
        storeIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String src = "market://details?id=com.example.beautycam";
                SysHelper.openMarketStore(src);
            }
        });

        Button closeButton = (Button) dlg.findViewById(StringIds.btn_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        Button rateButton = (Button) dlg.findViewById(StringIds.btn_rate);
        rateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!AppUtil.hasInternet())
                    Toast.makeText(instance, "No Internet connection!", Toast.LENGTH_SHORT).show();
                else
                {
                    // The feature is unlocked before the store opens, so it stays unlocked
                    // whatever the user does in the store.
                    markShared();
                    String src = "market://details?id=com.example.beautycam";
                    SysHelper.openMarketStore(src);
                    dlg.dismiss();
                }
            }
        });

        if (AppShare.isShow5Star())
            rateButton.setVisibility(View.VISIBLE);
        else
            rateButton.setVisibility(View.GONE);

        // The option and more buttons of this shared dialog layout are hidden here.
        Button optionButton = (Button) dlg.findViewById(StringIds.btn_dialog_option);
        optionButton.setVisibility(View.GONE);
        Button moreButton = (Button) dlg.findViewById(StringIds.btn_dialog_more);
        moreButton.setVisibility(View.GONE);
        dlg.show();
    }

    /**
     * Records the leg feature as shared through AppShare and changes the leg button's background
     * to unlocked. The button's click handler checks the lock each time, so the next tap opens
     * mode 26.
     */
    public void markShared()
    {
        try
        {
            AppShare.setShared(AppShare.FEA_LEG_SHAPE);
            View legButton = findViewById(StringIds.btn_leg_taller);
            legButton.setBackgroundResource(IntRes.bg_button_unlocked);
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Fills the save panel with the folder and file name, shows it, and opens a dialog with a
     * preview of the saved photo and a native ad slot.
     */
    public void showSavedDialog()
    {
        try
        {
            TextView folderText = (TextView) findViewById(StringIds.text_save_folder);
            TextView nameText = (TextView) findViewById(StringIds.text_save_file);
            folderText.setText("Saved in: /DCIM/FacyCamera");
            nameText.setText("File: " + savedFileName);
            savePanel.setVisibility(View.VISIBLE);

            final Dialog dlg = new Dialog(this, StyleIds.dialog_theme);
            dlg.setContentView(LayoutIds.dialog_saved);
            ImageView iconPhoto = (ImageView) dlg.findViewById(StringIds.img_dialog_photo);
            iconPhoto.setVisibility(View.VISIBLE);
            iconPhoto.setImageBitmap(editorView.baseBitmap);
            TextView messageLabel = (TextView) dlg.findViewById(StringIds.text_dialog_message);
            messageLabel.setText(StringRes.saved_message);
            final Button doneButton = (Button) dlg.findViewById(StringIds.btn_dialog_done);
            doneButton.setText("Done");
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dlg.dismiss();
                }
            });

            Handler handler = new Handler();
            // The Handler is created on the UI thread, so this runs there after 2000 ms, making
            // the dialog cancelable and its Done button visible again.
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    dlg.setCancelable(true);
                    doneButton.setVisibility(View.VISIBLE);
                }
            }, 2000);
            ViewGroup nativeView = (ViewGroup) dlg.findViewById(StringIds.layout_native_ad);
            AdsMgr.showAdmobNativeAd(instance, nativeView);
            dlg.show();
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }


    /**
     * Flattens the editor view's layers into baseBitmap and writes the result to the gallery. Runs
     * on the saveThenAct worker thread and returns false on any exception.
     */
    public boolean saveToGallery(String filename, int isPNG)
    {
        try
        {
            editorView.drawCompositeBitmaps();
            // From the second save on, the earlier gallery entry with this name is deleted first,
            // so repeated saves of one photo keep a single file.
            if (saveCount > 0)
                SysHelper.deleteImageGallery(filename, null);
            saveCount++;
            // The isPNG flag is 1 for a PNG; saveThenAct always passes 1.
            SysHelper.saveImageGallery(editorView.baseBitmap, filename, isPNG == 1, 0);
            // After the write, baseBitmap is overwritten with native track 1.
            nativeGetPhoto(editorView.baseBitmap, 1);
            unsaved = false;
            return true;
        }
        catch (Exception err)
        {
            err.printStackTrace();
            return false;
        }
    }

    /**
     * Saves on a worker thread, then takes one follow-up action on the UI thread: 0 shows the
     * saved dialog, 1 opens the share chooser, 2 shows a toast and finishes the activity. Any
     * other value only saves.
     */
    public void saveThenAct(final int actId)
    {
        Log.d("BeautyEditor", "# procSaveSharePhoto... ");
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                AppUtil.showLoading(instance);
            }

            protected Boolean doInBackground(Void... params)
            {
                if (savedFileName == null)
                {
                    // The quoted '.png' is literal text in the pattern, so the name is "Photo_"
                    // plus twelve digits, two each for year, month, day, hour, minute and second,
                    // followed by ".png".
                    SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss'.png'");
                    savedFileName = "Photo_" + df.format(new Date());
                }
                return BeautyEditor.this.saveToGallery(savedFileName, 1);
            }
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                AppUtil.hideLoading();
                if (result)
                {
                    unsaved = false;
                    editorView.invalidate();
                    if (actId == 0)
                        showSavedDialog();
                    else if (actId == 1)
                        SysHelper.sharePhotoChooser(instance, savedFileName);
                    else if (actId == 2)
                    {
                        Toast.makeText(instance, "Saved Successfully", Toast.LENGTH_LONG).show();
                        // Action 2 comes from the save-changes dialog, so after a successful save
                        // the editor is released and the activity closes.
                        editorView.releaseBitmaps();
                        finish();
                    }
                }
                else
                {
                    Toast.makeText(instance, "Error occurred", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Removes the editor view from its container and then recycles and clears baseBitmap, so the
     * view is no longer attached when the bitmap is freed. Called from onDestroy.
     */
    public void releaseBitmaps()
    {
        try
        {
            resultContainer.removeAllViews();
            if (editorView.baseBitmap != null)
            {
                editorView.baseBitmap.recycle();
                editorView.baseBitmap = null;
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Sets the message and fades it out over 1200 ms through AnimLib.
     */
    public void showFadingMessage(String aMessage)
    {
        messageText.setText(aMessage);
        AnimLib.fadeOut(messageText, 1200);
    }

    /**
     * Confirmation shown when leaving with unsaved edits. Yes saves and then finishes (saveThenAct
     * action 2), No releases the editor and finishes without saving, and close and cancel only
     * dismiss.
     */
    public void showSaveChangesDialog()
    {
        final Dialog dlg = new Dialog(this, StyleIds.dialog_theme);
        dlg.setContentView(LayoutIds.dialog_confirm);
        // A touch outside the dialog does not close it.
        dlg.setCanceledOnTouchOutside(false);
        TextView titleLabel = (TextView) dlg.findViewById(StringIds.text_dialog_title);
        titleLabel.setText("Save change?");
        ImageView iconPhoto = (ImageView) dlg.findViewById(StringIds.img_dialog_icon);
        iconPhoto.setImageResource(IntRes.ic_save_prompt);
        TextView msgLabel = (TextView) dlg.findViewById(StringIds.text_dialog_message);
        msgLabel.setText(" Do you want to save the changes? ");
        final Button closeButton = (Button) dlg.findViewById(StringIds.btn_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        Button yesButton = (Button) dlg.findViewById(StringIds.btn_dialog_yes);
        yesButton.setText("Yes");
        yesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
                saveThenAct(2);
            }
        });

        Button noButton = (Button) dlg.findViewById(StringIds.btn_dialog_no);
        noButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                editorView.releaseBitmaps();
                dlg.dismiss();
                finish();
            }
        });

        Button cancelButton = (Button) dlg.findViewById(StringIds.btn_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("BeautyEditor", "### onResume().....");
        // An interstitial is requested on every resume, including the return from the picker or
        // the share chooser.
        AdsMgr.showAdsInsters();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches reach the editor view only while the save panel is hidden, moved from window
        // into view coordinates.
        int[] at = new int[2];
        editorView.getLocationInWindow(at);
        // offsetLocation changes the event itself, so the base class also receives it in editor
        // view coordinates.
        event.offsetLocation(-at[0], -at[1]);
        if (savePanel.getVisibility() == View.GONE)
            editorView.handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back follows a fixed order: an active edit mode is cancelled first, then an open save
        // panel is closed, and only then is leaving handled. The key is always consumed, so the
        // default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) // handle back button pressed
        {
            if (toolContainer.getVisibility() == View.VISIBLE)
                exitEditMode(false);
            else if (savePanel.getVisibility() == View.VISIBLE)
                savePanel.setVisibility(View.GONE);
            else
            {
                if (unsaved)
                    showSaveChangesDialog();
                else
                {
                    editorView.releaseBitmaps();
                    finish();
                }
            }
            return (true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every click handler in this class calls this first, so each tap may show an interstitial, as
     * AdsMgr decides.
     */
    public void showClickAd()
    {
        AdsMgr.showClickAdsInsters();
    }
}
