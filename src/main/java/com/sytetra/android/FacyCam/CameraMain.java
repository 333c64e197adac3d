/*
 * Runs a camera screen that shows the live preview through a GL texture renderer and captures
 * filtered photos, in one of two modes chosen by the launching intent's "CamMode" extra: a
 * sticker/overlay mode (facyMode) or a beauty mode. onCreate builds the GLSurfaceView, TexImage
 * and CameraHelper chain, restores per-mode preferences and starts the native camera side, then
 * initViews wires every control and fills either the sticker bar or the beauty level row plus the
 * filter bar. applyFilter rebuilds the preview filter from filterIndex and beautyLevel whenever
 * either changes. The shutter button, timer and volume keys all lead to takePhoto, whose JPEG goes
 * through savePhoto to a worker thread running processAndSavePhoto, which redoes the mode's
 * processing on the full photo. Bottom panels share activePanel, whose tag holds the toggle that
 * opened it, and each opener closes the previous panel first; onResume sets up the camera and
 * onPause releases it.
 */
package com.sytetra.android.FacyCam;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.texfilter.TexFilter;
import com.texfilter.TexFilterGroup;
import com.texfilter.TexImage;
import com.texfilter.TexRenderer;
import com.sytetra.android.FacyCam.libapi.AdsMgr;
import com.sytetra.android.FacyCam.libapi.AppUtil;
import com.sytetra.android.FacyCam.libapi.BitmapHelper;
import com.sytetra.android.FacyCam.libapi.Log;
import com.sytetra.android.FacyCam.libapi.PrefSave;
import com.sytetra.android.FacyCam.libapi.ResMgr;
import com.sytetra.android.FacyCam.libapi.SysHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CameraMain extends AppCompatActivity
{
	public final String tag = "CameraMain";
	/**
	 * Set in onCreate before any view or helper is built and then used as the Context for toasts,
	 * adapters, intents and the loading indicator, so none of those paths may run before onCreate.
	 */
	public static CameraMain instance = null;
	/**
	 * True unless the launch extra "CamMode" is "BEAUTY"; it selects asset folders, preference
	 * keys, which panel is built and which processing runs on a captured photo.
	 */
	private boolean facyMode = true;
	/**
	 * Loaded from "Camera_Live_Preview" with default 5, so live filtering is on unless the
	 * preference holds 0 or less.
	 */
	private int livePreview = 1;
	/**
	 * Position in filterNames; 0 is treated as no lookup filter, and the value is saved under a
	 * separate key per mode.
	 */
	private int filterIndex = 0;
	/**
	 * Range 0..4 from the beauty level buttons; it is only restored in beauty mode (default 2), so
	 * in facy mode it stays 0 and capture takes the facy branch.
	 */
	private int beautyLevel = 0;
	/**
	 * Read once at startup; any value above 0 shows the grid lines.
	 */
	private int gridLinesEnabled = 0;
	/**
	 * Above 0, each finished countdown schedules another one, see timerListener.
	 */
	private int timerRepeat = 0;
	/**
	 * One of 0, 5, 10 or 20 as cycled by the timer button; 0 makes the shutter capture at once.
	 */
	private int timerSeconds = 0;
	private int[] buffer = new int[20];

	private GLSurfaceView  glView = null;
	private CameraHelper   cameraHelper = null;
	private SoundEffects soundEffects = null;
	private TexImage texImage = null;
	
	private ImageView beautyLevelIcon = null;
	private ViewGroup effectToggleContainer = null;
	private ImageView filterToggle = null;
	private TextView hintView = null;
	private TextView filterNameView = null;
	private LinesView gridLinesView = null;
	private TimerView timerView = null;
	private ImageButton switchCameraButton = null;
	private ImageButton flashButton = null;
	private ImageButton shutterSoundButton = null;
	private ImageButton timerButton = null;
	private ImageButton galleryPhotosButton = null;

	private ViewGroup bottomMenu = null, topMenu = null;
	/**
	 * activePanel is the panel currently open or null; whoever opens a panel stores its toggle
	 * view as the panel's tag so any closer can reset that toggle's background.
	 */
	private ViewGroup filterPanel = null, effectPanel = null, activePanel = null;
	private ImageButton filterMenuButton = null, beautyMenuButton = null;
	private AspectLayout aspectLayout = null;
	private ViewGroup overlayPanel = null;
	private GridView stickerView = null;
	private ImageButton stickerToggle = null;
	private FaceComposer facyComposer = null;
	private StickerAdapter stickerAdapter = null;
	/**
	 * Tag of the last chosen category button (0..4); it picks the asset folder in loadFacyCategory
	 * and the action in onFacyGridItemClick.
	 */
	private int stickerCategory = 0;
	/**
	 * Asset paths for the current category, refilled on a background thread and indexed by grid
	 * position on click.
	 */
	private List stickerItems = new ArrayList();
	/**
	 * Filled by initStickerBar in order, so a button's index equals its Integer tag and the last
	 * one is the foreground scene category.
	 */
	private List categoryButtons = new ArrayList();
	private List bitmapCache = new ArrayList();
	/**
	 * Display names derived from the filter icon files, in folder-listing order; applyFilter and
	 * processAndSavePhoto index it with filterIndex, and it is only emptied by
	 * recycleFilterBitmaps.
	 */
	private List filterNames = new ArrayList();

	/**
	 * When a countdown ends it shows a hint and captures; with repeat on, a 2 second delay later
	 * it starts another countdown of the current timerSeconds.
	 */
	private final TimerView.TimerListener timerListener = new TimerView.TimerListener(){

		public void onFinish() {
			CameraMain.this.hintView.setText("Taking...");
			AnimLib.fadeOut(hintView, 2000);
			takePhoto();

			if (timerRepeat > 0){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// timerSeconds is read when the delayed task runs, so switching the timer
						// to OFF during the 2 second gap, or finishing the activity, ends the
						// repeat chain.
						if (timerSeconds == 0 || isFinishing())
							return;
						CameraMain.this.hintView.setText("Continue...");
						AnimLib.fadeOut(hintView, 1000);
						CameraMain.this.timerView.start(CameraMain.this.timerSeconds);
					}
				}, 2000);
			}
		}
		
		// Beeps only while the shutter sound tag is "ON": for a 5 second timer, ticks 5 and 4 are
		// silent, 3 and 2 play beep2, and 1 plays beep1.
		public void onTick(int seconds) {
			if ( ((String)shutterSoundButton.getTag()).equals("ON") == false)
				return;
			if (seconds == 1)
				soundEffects.play(audio.beep1 , 0.6f);
			else if (seconds == 2 || seconds == 3)
				soundEffects.play(audio.beep2 , 0.6f);
		}
	};
	
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		public void onShutter()
		{
		}
	};
	
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera)
		{
		}
	};
	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera camera)
		{
		}
	};
	private ProgressDialog loadingDialog = null;
	private Dialog settingsDialog = null;
	
	/**
	 * Builds the lookup image path from the filter name in the mode's folder, e.g. name "Warm" in
	 * facy mode gives "texfilter_beauty2/Warm.png", so names from the icon folders must match file
	 * names in these folders.
	 */
	private TexFilter lookupFilter(String imgFile)
	{
		if (facyMode) 
			imgFile= String.format("%s/%s.png", "texfilter_beauty2", imgFile);
		else
			imgFile = String.format("%s/%s.png", "texfilter_beauty1", imgFile);
		return TexHelper.getLookupFilter(imgFile);
	}
	
	/**
	 * Rebuilds the live preview filter from filterIndex and beautyLevel. Index 0 means "no lookup
	 * filter" and level 0 means "no beauty". Nothing changes when livePreview is 0 or
	 * negative.
	 */
	private void applyFilter()
	{
		try {
			if (livePreview <= 0) return;
			
			// If filterNames is not filled yet or filterIndex is past its end this throws, the
			// catch logs it and the current filter stays in place; initFilterBar calls this again
			// once names exist.
			String filterName = (String)filterNames.get(filterIndex);
			if (filterIndex > 0)
				filterNameView.setText(filterName);
			else
				filterNameView.setText(facyMode? "Effects" : "Filters");
			
			// With both set, the group lists the beauty filter first and the lookup filter second.
			if (filterIndex > 0 && beautyLevel > 0)
			{
				List filterList = new LinkedList();
				filterList.add(TexHelper.getBeautyFilter(beautyLevel, false));
				filterList.add(lookupFilter(filterName));
				texImage.setFilter(new TexFilterGroup(filterList));
			}
			else if (beautyLevel > 0)
			{
				TexFilter filter = TexHelper.getBeautyFilter(beautyLevel, false);
				texImage.setFilter(filter);			
			}
			else if (filterIndex > 0)
			{
				TexFilter filter = lookupFilter(filterName);
				texImage.setFilter(filter);			
			}
			else
			{
				// Neither set: a plain TexFilter replaces whatever filter was active before.
				texImage.setFilter(new TexFilter());
			}				
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	private void toggleFlash(Camera camera)
	{
		try
		{
			// Without parameters or a list of supported flash modes, a toast is shown and no mode
			// or icon changes.
			if (camera.getParameters() == null 
					|| camera.getParameters().getSupportedFlashModes() == null)
			{
				Toast.makeText(CameraMain.this.instance, "Camera dont support Flash!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// on -> auto -> off -> on
			Camera.Parameters params = camera.getParameters();
			String mode = params.getFlashMode();
			List modeList = params.getSupportedFlashModes();
			
			// Each branch only moves to a mode the device lists: a device with only off and auto
			// goes OFF to AUTO (last branch) and AUTO back to OFF.
			if (mode.equals(Camera.Parameters.FLASH_MODE_OFF) && modeList.contains(Camera.Parameters.FLASH_MODE_ON))
			{
				params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(params);
				flashButton.setImageResource(IntRes.flashOn);
				hintView.setText("Flash ON");
			}
			else if (mode.equals(Camera.Parameters.FLASH_MODE_ON))
			{
				if (modeList.contains(Camera.Parameters.FLASH_MODE_AUTO))
				{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					flashButton.setImageResource(IntRes.flashAuto);
					camera.setParameters(params);
					hintView.setText("Flash AUTO");
				}
				else if (modeList.contains(Camera.Parameters.FLASH_MODE_OFF))
				{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashButton.setImageResource(IntRes.flashOff);
					camera.setParameters(params);
					hintView.setText("Flash OFF");
				}
			}
			else if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO))
			{
				if (modeList.contains(Camera.Parameters.FLASH_MODE_OFF))
				{
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					flashButton.setImageResource(IntRes.flashOff);
					hintView.setText("Flash OFF");
				}
			}
			else if (mode.equals(Camera.Parameters.FLASH_MODE_OFF) && modeList.contains(Camera.Parameters.FLASH_MODE_AUTO))
			{
				params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				camera.setParameters(params);
				flashButton.setImageResource(IntRes.flashAuto);
				hintView.setText("Flash AUTO");
			}

			// Fades whatever hint text is current, including when no branch matched.
			AnimLib.fadeOut(hintView, 2000);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// sceneOnly == true shows only the last category button (the foreground scenes), otherwise all
	// but the last
	public void toggleBottomMenu(ImageButton toggleButton, boolean sceneOnly)
	{
		try
		{
			// Example with the five buttons: sceneOnly false leaves indices 0 to 3 visible,
			// sceneOnly true leaves only index 4.
			for (int i=0; i<categoryButtons.size(); i++)
			{
				Button btn = (Button)categoryButtons.get(i);
				btn.setVisibility(View.GONE);
				if ((sceneOnly && i==categoryButtons.size()-1) ||
					(!sceneOnly && i<categoryButtons.size()-1))
					btn.setVisibility(View.VISIBLE);
			}
			
			
			if (activePanel != null)
			{
				View oldToggle = (View)activePanel.getTag();
				// A different panel, or the bottom menu opened by the other menu button, is closed
				// here; the bottom menu is then GONE, so the next block reopens it for the new
				// button, which swaps the visible categories instead of closing.
				if (activePanel != bottomMenu || oldToggle != toggleButton)
				{
					activePanel.setVisibility(View.GONE);
					AnimLib.flyOut(activePanel, 500, AnimLib.Direction.BOTTOM);
					oldToggle.setBackgroundResource(IntRes.toggleBackground);
					activePanel = null;
				}
			}			
			
			if (bottomMenu.getVisibility() == View.GONE)
			{
				bottomMenu.setVisibility(View.VISIBLE);
				stickerView.setVisibility(View.VISIBLE);
				stickerToggle.setImageResource(IntRes.stickerBarVisible);
				toggleButton.setBackgroundResource(IntRes.toggleSelectedBackground);
				AnimLib.flyIn(bottomMenu, 500, AnimLib.Direction.BOTTOM);
				activePanel = bottomMenu;
				activePanel.setTag(toggleButton);
				
				// Opening selects a default category: the first button, or the scene button at
				// index 4 when sceneOnly.
				Button defaultCategoryBtn = (Button)categoryButtons.get(0);
				if (sceneOnly) defaultCategoryBtn = (Button)categoryButtons.get(4);
				loadFacyCategory(defaultCategoryBtn);
			}
			else
			{
				bottomMenu.setVisibility(View.GONE);
				toggleButton.setBackgroundResource(IntRes.toggleBackground);
				activePanel = null;
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	
	/**
	 * Recycles every cached bitmap, then clears the cache and filterNames; after this, filter
	 * names cannot be resolved until initFilterBar runs again. Called from onDestroy.
	 */
	public void recycleFilterBitmaps()
	{
		try {
			for (int i=0; i<bitmapCache.size(); i++){
				Bitmap bmp = (Bitmap)bitmapCache.get(i);
				bmp.recycle();
			}
			bitmapCache.clear();
			filterNames.clear();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	public void showClickAd()
	{
		AdsMgr.showClickAdsInsters();
	}

	/**
	 * Resets the preview filter and releases the camera before finishing; the back key calls this
	 * when no panel is open.
	 */
	public void releaseAndFinish()
	{
		try {
			texImage.setFilter(new TexFilter());
			cameraHelper.releaseCamera();
			
			finish();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Lists filter icons on a background thread and turns each path into a display name;
	 * onPostExecute, on the UI thread, builds the horizontal list, wires selection and applies the
	 * restored filter.
	 */
	public void initFilterBar()
	{
		Log.d(tag, "# doInitFilterBarNew... ");
		new AsyncTask<Void, Void, Boolean>() 
		{
			protected Boolean doInBackground(Void... params) {
				try
				{
					List fileList = new ArrayList();
					ResMgr.getFolderFiles(facyMode? "texfilter_camera_ics" : "texfilter_beauty1_ics", fileList);
					
					for (int i=0; i<fileList.size(); i++)
					{
						String imgFile = (String) fileList.get(i);
						// Name derivation: "texfilter_camera_ics/03-Warm.png" becomes
						// "03-Warm.png", then "03-Warm", and since the character at 2 is '-',
						// "Warm"; "Warm.png" without a prefix becomes "Warm".
						String fileName = imgFile.substring(imgFile.lastIndexOf('/')+1);						
						int n = fileName.lastIndexOf('.');
						if (n>0) fileName = fileName.substring(0, n);
						if (fileName.charAt(2)=='-')
							fileName = fileName.substring(3);
						filterNames.add(fileName);
					}
				} catch (Exception e) { e.printStackTrace(); }							
				return true;
			}

			protected void onPostExecute(Boolean result) 
			{
				super.onPostExecute(result);
				
				HListView filterView = (HListView)findViewById(StringIds.filterList);
				// The adapter gets the restored filterIndex so it can mark the initial selection.
				final StickerGridAdapter adapter = new StickerGridAdapter(CameraMain.instance, filterNames, filterIndex);
				adapter.setPathPrefix(facyMode? "texfilter_camera_ics" : "texfilter_beauty1_ics");
				
				filterView.setAdapter(adapter);
				filterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) 
		            {
		            	try {
			            	adapter.setSelectedView(pos, view);
			            	hintView.setText((String)filterNames.get(pos));
			            	AnimLib.fadeOut(hintView, 2000);
		            		
		            		// Saved under the mode's own key so each mode keeps its own filter
		            		// across launches.
		            		filterIndex = pos;
		            		if (facyMode)
		            			PrefSave.setInt("Camera_Facy_Filter", filterIndex);
		            		else
			            		PrefSave.setInt("Camera_Beauty_Filter", filterIndex);
		            		applyFilter();
		            	}
		            	catch (Exception e) { e.printStackTrace(); }
		            }
				});
				
				// First point where filterNames exists, so the filterIndex restored in onCreate
				// takes effect here.
				applyFilter();
			}

			protected void onPreExecute() 
			{ super.onPreExecute();
			}
		}.execute();
	}

	/**
	 * Called from the JPEG callback; switches GL to render only on request while the photo is
	 * processed, runs processAndSavePhoto on a new thread, and calls continuePreview(1000) without
	 * waiting for that thread.
	 */
	public void savePhoto(final String fileName, final byte[] data, final boolean flipH)
	{
		Toast.makeText(CameraMain.this.instance, 
				"Saving...", Toast.LENGTH_SHORT).show();
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		new Thread()
		{
			public void run() {
				// The failure toast is posted through runOnUiThread because this runs on the
				// worker thread, which has no looper for a Toast.
				if (!processAndSavePhoto(fileName, data, flipH))
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CameraMain.this.instance, "Error occurred!", Toast.LENGTH_LONG).show();
						}
					});
			}
		}.start();
				
		cameraHelper.continuePreview(1000);
	}	
	// ------------------------------------------------------------
	// # handle Facy events
	// ------------------------------------------------------------
	
	public void loadFacyCategory(final Button button)
	{
		// onPreExecute runs first on the UI thread to highlight the button and show loading; the
		// background step reads the category from the button tag and refills stickerItems
		// (categories outside 0..4 leave it empty); onPostExecute hides loading and hands the
		// items to the adapter.
		new AsyncTask<Void, Void, Boolean>() 
		{
			protected Boolean doInBackground(Void... params) {
				try
				{
					stickerCategory = (Integer)button.getTag();
					stickerItems.clear();
					
					if (stickerCategory == 0)
						ResMgr.getFolderFiles("facy_set_ics", stickerItems);
					else if (stickerCategory == 1)
						ResMgr.getFolderFiles("facy_ears", stickerItems);
					else if (stickerCategory == 2)
						ResMgr.getFolderFiles("facy_nose", stickerItems);
					else if (stickerCategory == 3)
						ResMgr.getFolderFiles("facy_eyes", stickerItems);
					else if (stickerCategory == 4)
						ResMgr.getFolderFiles("facy_videos_ics", stickerItems);
				} catch (Exception e) { e.printStackTrace(); }							
				return true;
			}

			protected void onPostExecute(Boolean result) 
			{
				super.onPostExecute(result);

				AppUtil.hideLoading();
				
		        // setItems receives 1 for face anim (0) and scene (4) and 2 for ears, noses and
		        // eyes.
		        int sampleSize = 2;
				if (stickerCategory ==0 || stickerCategory ==4) 
					sampleSize = 1;
				stickerAdapter.setItems(stickerItems, sampleSize);
			}

			protected void onPreExecute() 
			{ super.onPreExecute();
				
				 // The previously selected category button is kept in stickerView's tag so only
				 // one stays highlighted.
				 View oldButton = (Button)stickerView.getTag();
				 if (oldButton != null) 
					 oldButton.setBackgroundResource(IntRes.categoryBackground);
				 button.setBackgroundResource(IntRes.categorySelectedBackground);				
			     stickerView.setTag(button);
			                  
			     if (stickerView.getVisibility()==View.GONE)
			     {
			    	 stickerView.setVisibility(View.VISIBLE);
			    	 stickerToggle.setImageResource(IntRes.stickerBarVisible);
			     }
			     
				AppUtil.showLoading(instance);
			}
		}.execute();
	}
	
	/**
	 * Wires five buttons to levels 0..4 with matching icons; beautyLevelIcon's tag holds the
	 * selected button, and the loop marks the button matching the restored beautyLevel.
	 */
	public void initBeautyLevels()
	{
		int [] buttonIds = {
				StringIds.beautyLevelButton0, 
				StringIds.beautyLevelButton1, 
				StringIds.beautyLevelButton2, 
				StringIds.beautyLevelButton3, 
				StringIds.beautyLevelButton4
		};
		
		final int [] imageIds = {
				IntRes.beautyLevel0, 
				IntRes.beautyLevel1, 
				IntRes.beautyLevel2, 
				IntRes.beautyLevel3, 
				IntRes.beautyLevel4
		};
		
		// Cleared so the first click does not try to unhighlight a stale button.
		beautyLevelIcon.setTag(null);

		for (int i=0; i<5; i++)
		{
			final View button = findViewById(buttonIds[i]);
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view) 
				{
					showClickAd();
					
					View oldButton = (View)beautyLevelIcon.getTag();
					// Clicking the selected level again stops here after the ad call, so no
					// preference write or filter rebuild happens.
					if (oldButton == button) return;
					if (oldButton != null) oldButton.setBackgroundDrawable(null);
					
					beautyLevelIcon.setTag(button);
					button.setBackgroundResource(IntRes.beautyLevelSelectedBackground);
					beautyLevelIcon.setImageResource(imageIds[index]);
					// Example: index 3 shows "Beauty 3", index 0 shows "None".
					hintView.setText(index==0? "None" : "Beauty " + index);
					AnimLib.fadeOut(hintView, 2000);
					
					beautyLevel = index;
					PrefSave.setInt("Camera_Beauty_Level", beautyLevel);
					applyFilter();
				}
			});
			// A restored level outside 0..4 matches no button, leaving none highlighted and the
			// tag null.
			if (beautyLevel == i)
			{
				beautyLevelIcon.setTag(button);
				button.setBackgroundResource(IntRes.beautyLevelSelectedBackground);
				beautyLevelIcon.setImageResource(imageIds[i]);
			}
		}	
	}
	
	/**
	 * Must run after onCreate restores the fields, because grid, timer and mode visibility are set
	 * from them here; it ends by building the mode's panel and the filter bar.
	 */
	public void initViews()
	{
		// save ref to views
		topMenu = (ViewGroup)findViewById(StringIds.topMenu);
		filterPanel = (ViewGroup)findViewById(StringIds.filterPanel);
		effectPanel = (ViewGroup)findViewById(StringIds.effectPanel);
		bottomMenu = (ViewGroup)findViewById(StringIds.bottomMenu);
		effectToggleContainer = (ViewGroup)findViewById(StringIds.effectToggleContainer);
		beautyLevelIcon = (ImageView)findViewById(StringIds.beautyLevelIcon);
		filterNameView = (TextView)findViewById(StringIds.filterName);
		filterToggle = (ImageView)findViewById(StringIds.filterToggle);
		hintView = (TextView)findViewById(StringIds.hintText);
		filterToggle.setImageResource(facyMode? IntRes.facyModeIcon : IntRes.beautyModeIcon);
		
		// setup LinesView		
		gridLinesView = (LinesView) findViewById(StringIds.gridLines);
		if (gridLinesEnabled > 0)
			gridLinesView.setShowGrid(true);
		else
			gridLinesView.setShowGrid(false);

		// setup timer
		timerView = (TimerView) findViewById(StringIds.timerView);
		timerView.setTimerListener(timerListener);
		
		soundEffects = new SoundEffects(this);
		soundEffects.load(audio.beep1);
		soundEffects.load(audio.beep2);
		
		// switch camera button
		switchCameraButton = (ImageButton)findViewById(StringIds.switchCameraButton);
		// The switch button only appears with both a front and a back camera; after a switch,
		// refreshControls re-reads flash, shutter sound support and aspect ratio for the new
		// camera.
		boolean visibleFlag = CameraHelper.hasFrontCamera() && CameraHelper.hasBackCamera();
		if (visibleFlag)
		{
			switchCameraButton.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view) 
				{
					showClickAd();
					cameraHelper.switchCamera();					
					refreshControls();
				}
			});
		}
		else
			switchCameraButton.setVisibility(View.GONE);
			
		// o flash mode
		flashButton = (ImageButton)findViewById(StringIds.flashButton);
		flashButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				CameraMain.this.toggleFlash(cameraHelper.getCamera());
			}
		});
		
		// o shutter sound
		shutterSoundButton = (ImageButton)findViewById(StringIds.shutterSoundButton);
		// The button's tag, "ON" or "OFF", is the single record of this setting, read by onTick
		// and refreshControls; if setShutterSoundEnabled throws, tag and icon stay as they were
		// and a toast shows.
		shutterSoundButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				try {
					if (((String)shutterSoundButton.getTag()).equals("ON"))
					{
						cameraHelper.setShutterSoundEnabled(false);
						shutterSoundButton.setImageResource(IntRes.shutterSoundOff);
						shutterSoundButton.setTag("OFF");
					}
					else
					{
						cameraHelper.setShutterSoundEnabled(true);
						shutterSoundButton.setImageResource(IntRes.shutterSoundOn);
						shutterSoundButton.setTag("ON");
					}
				}
				catch (Exception e){
					Toast.makeText(CameraMain.this.instance, "Device dont support disable shutter sound!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		// Set to "ON" on every start rather than from preferences, and it must be set before
		// onTick or refreshControls cast it.
		shutterSoundButton.setTag("ON");
		
		//o timer button
		timerButton = (ImageButton)findViewById(StringIds.timerButton);
		// Cycles OFF to 5S to 10S to 20S and back to OFF, saving the seconds each time; going to
		// OFF cancels a countdown if the timer was on.
		timerButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				try {
					if (((String)timerButton.getTag()).equals("OFF") == true) 
					{
						timerButton.setImageResource(IntRes.timer5s);
						timerButton.setTag("5S");
						timerSeconds = 5;
					}
					else if (((String)timerButton.getTag()).equals("5S") == true)
					{
						timerButton.setImageResource(IntRes.timer10s);
						timerButton.setTag("10S");
						timerSeconds = 10;
					}
					else if (((String)timerButton.getTag()).equals("10S") == true)
					{
						timerButton.setImageResource(IntRes.timer20s);
						timerButton.setTag("20S");
						timerSeconds = 20;
					}
					else if (((String)timerButton.getTag()).equals("20S") == true)
					{
						timerButton.setImageResource(IntRes.timerOff);
						timerButton.setTag("OFF");
						if (timerSeconds >0) 
							timerView.cancel();
						timerSeconds = 0;
					}
					
					PrefSave.setInt("Camera_Timer_Value", timerSeconds);
					hintView.setText(timerSeconds == 0? "Timer: OFF" : "Timer: " + timerSeconds + "s");
					AnimLib.fadeOut(hintView, 2000);
				}
				catch (Exception e){
					Toast.makeText(CameraMain.this.instance, "Error occurred!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		
		// init flag data
		if (timerSeconds == 0)
		{
			timerButton.setImageResource(IntRes.timerOff);
			timerButton.setTag("OFF");
		}
		else if (timerSeconds == 5)
		{
			timerButton.setImageResource(IntRes.timer5s);
			timerButton.setTag("5S");
		}
		else if (timerSeconds == 10)
		{
			timerButton.setImageResource(IntRes.timer10s);
			timerButton.setTag("10S");			
		}
		else if (timerSeconds == 20)
		{
			timerButton.setImageResource(IntRes.timer20s);
			timerButton.setTag("20S");			
		}
		
		
		// o show settings
		ImageButton settingsButton = (ImageButton)findViewById(StringIds.settingsButton);
		settingsButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				showClickAd();
				showSettingsDialog();
			}
		});
		
		// o goto gallery
		galleryPhotosButton = (ImageButton)findViewById(StringIds.galleryButton);
		galleryPhotosButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				// launch GalleryPhotos activity
				Intent intent = new Intent(CameraMain.this.instance, GalleryPhotos.class);
				intent.putExtra("Mode", "Start");
				startActivity(intent);
			}
		});
		
		// toggle effects container
		effectToggleContainer.setOnClickListener(new View.OnClickListener() { 
			public void onClick(final View view) 
			{
				showClickAd();
				// Any other open panel is closed and its toggle reset first, so activePanel names
				// at most this panel afterwards.
				if (activePanel != null && activePanel != effectPanel)
				{
					activePanel.setVisibility(View.GONE);
					AnimLib.flyOut(activePanel, 500, AnimLib.Direction.BOTTOM);
					View oldToggle = (View)activePanel.getTag();
					oldToggle.setBackgroundResource(IntRes.toggleBackground);
					activePanel = null;
				}

				if (effectPanel.getVisibility() == View.GONE)
				{
					effectPanel.setVisibility(View.VISIBLE);
					effectToggleContainer.setBackgroundResource(IntRes.toggleSelectedBackground);
					AnimLib.flyIn(effectPanel, 500, AnimLib.Direction.BOTTOM);
					activePanel = effectPanel;
					activePanel.setTag(effectToggleContainer);
				}
				else
				{
					effectPanel.setVisibility(View.GONE);
					effectToggleContainer.setBackgroundResource(IntRes.effectToggleBackground);
					activePanel = null;
				}
			}
		});
		
		// filter toggle
		filterToggle.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				showClickAd();
				if (activePanel != null && activePanel != filterPanel)
				{
					activePanel.setVisibility(View.GONE);
					AnimLib.flyOut(activePanel, 500, AnimLib.Direction.BOTTOM);
					View oldToggle = (View)activePanel.getTag();
					oldToggle.setBackgroundResource(IntRes.toggleBackground);
					activePanel = null;
				}
				
				if (filterPanel.getVisibility() == View.GONE)
				{
					filterPanel.setVisibility(View.VISIBLE);
					filterToggle.setBackgroundResource(IntRes.toggleSelectedBackground);
					AnimLib.flyIn(filterPanel, 500, AnimLib.Direction.BOTTOM);					
					activePanel = filterPanel;
					activePanel.setTag(filterToggle);
				}
				else
				{
					filterPanel.setVisibility(View.GONE);
					filterToggle.setBackgroundResource(IntRes.toggleBackground);
					AnimLib.flyOut(filterPanel, 500, AnimLib.Direction.BOTTOM);
					activePanel = null;
				}
			}
		});
		
		// o filter menu button
		filterMenuButton = (ImageButton)findViewById(StringIds.filterMenuButton);
		// Shows only the scene category; unlike the beauty menu button it does not call
		// showClickAd.
		filterMenuButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				toggleBottomMenu(filterMenuButton, true);
			}
		});
		
		// beauty menu button
		beautyMenuButton = (ImageButton)findViewById(StringIds.beautyMenuButton);
		beautyMenuButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				showClickAd();
				toggleBottomMenu(beautyMenuButton, false);
			}
		});
		
		// Facy mode shows the two menu buttons and hides the effect toggle; beauty mode does the
		// reverse.
		if (facyMode)
		{
			filterMenuButton.setVisibility(View.VISIBLE);
			beautyMenuButton.setVisibility(View.VISIBLE);
			effectToggleContainer.setVisibility(View.GONE);
		}
		else
		{
			filterMenuButton.setVisibility(View.GONE);
			beautyMenuButton.setVisibility(View.GONE);
			effectToggleContainer.setVisibility(View.VISIBLE);
		}
		
		//o shutter button
		ImageButton shutterButton = (ImageButton)findViewById(StringIds.shutterButton);
		// Closes any open panel, then starts the countdown if a timer is set or captures at once.
		shutterButton.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View view) 
			{
				if (activePanel != null){
					activePanel.setVisibility(View.GONE);
					AnimLib.flyOut(activePanel, 500, AnimLib.Direction.BOTTOM);
					View oldToggle = (View)activePanel.getTag();
					oldToggle.setBackgroundResource(IntRes.toggleBackground);
					activePanel = null;
				}
					
				if (timerSeconds > 0)
					timerView.start(timerSeconds);
				else 
					takePhoto();
			}
		});
		
		// init panels
		if (facyMode)
			initStickerBar();
		else
			initBeautyLevels();
		
		initFilterBar();
	}
	
	/**
	 * Creates the composer and adapter, wires the bar toggle and grid, builds the five category
	 * buttons, sizes the grid, then restores the saved decoration and scene video.
	 */
	public void initStickerBar()
	{
		Log.d(tag, "## initStickerBar... ");
		
		try {
			facyComposer = new FaceComposer();
			stickerAdapter = new StickerAdapter(CameraMain.instance);
			stickerAdapter.setLoading(true);
			
			// o toggle sticker bar
			stickerToggle = (ImageButton)findViewById(StringIds.stickerToggle);
			stickerToggle.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View view) 
				{
					showClickAd();
					if (stickerView.getVisibility() == View.VISIBLE)
					{
						stickerView.setVisibility(View.GONE);
						stickerToggle.setImageResource(IntRes.stickerBarHidden);
					}
					else
					{
						stickerView.setVisibility(View.VISIBLE);
						stickerToggle.setImageResource(IntRes.stickerBarVisible);						
					}
				}
			});
			
			// init gridview
			stickerView = (GridView)findViewById(StringIds.stickerGrid);
			stickerView.setAdapter(stickerAdapter);
			stickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) 
	            {	
	            	onFacyGridItemClick(pos);
	            }
			});
			
			int [] buttonIds = {
					StringIds.categoryFaceAnim, 
					StringIds.categoryEars,
					StringIds.categoryNoses, 
					StringIds.categoryEyes, 
					StringIds.categoryScene
			};
			
			String [] captionList = {
					"Face Anim", 
					"   Ears   ",
					"  Noses  ", 
					"  Eyes  ", 
					" Foreground scene "
			};
			
			for (int i=0; i<5; i++)
			{
				final Button button = (Button)findViewById(buttonIds[i]);
				// The Integer tag is the category number that loadFacyCategory reads back.
				button.setTag(i);
				button.setText(captionList[i]);
				button.setVisibility(View.VISIBLE);
				
				button.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View view) 
					{
						loadFacyCategory(button);
					}
				});
				categoryButtons.add(button);
			}
			
			// set height
			ViewGroup.LayoutParams p = stickerView.getLayoutParams();
			p.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// Grid height is two item rows plus 10dp of padding.
			p.height = stickerAdapter.getItemHeight() * 2 + AppUtil.dp2Px(10.0f);
			stickerView.setLayoutParams(p);

			String deco = PrefSave.getStr("Camera_Facy_Deco");
			// "A02.png" is the decoration used when none was ever saved.
			if (deco==null) deco = "A02.png";
			loadFacyDeco(deco);
			
			String video = PrefSave.getStr("Camera_Facy_Video");
			// "NONE" is the value onFacyGridItemClick stores when no video is chosen; any other
			// value is a file name under clipsPath.
			if (video != null && video.equals("NONE") == false)
			{
				String filePath = AppMain.clipsPath + video;
				NativeFunc.setFacyVideo(filePath);
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The decoration name is shared across folders: "A02.png" loads "facy_ears/Ear_A02.png" and
	 * "facy_nose/Nose_A02.png", which are composed and pushed to the native overlay.
	 */
	public void loadFacyDeco(String deco)
	{
		Log.d(tag, "## loadFacyDeco " + deco);
		
		try {
			// load ear bitmap
			String earPath = "facy_ears/Ear_" + deco;
			Bitmap bmpEar = ResMgr.getBitmapPath(earPath, 1);
			// False only for ear paths containing "Ear_B0", e.g. "Ear_B01.png" gives false and
			// "Ear_A02.png" gives true.
			boolean embedded = (earPath.indexOf("Ear_B0")==-1);
			
			facyComposer.setEarBitmap(bmpEar, embedded);
			
			// load nose bitmap
			String nosePath = "facy_nose/Nose_" + deco;
			Bitmap bmpNose = ResMgr.getBitmapPath(nosePath, 1);
			facyComposer.setLowerBitmap(bmpNose);
			
			// compose bitmap
			Bitmap overlayBitmap = facyComposer.getComposedBitmap();
			setFacyDecoBitmap(overlayBitmap);
			
			// Saved only after loading and composing succeed; an exception skips the save.
			PrefSave.setStr("Camera_Facy_Deco", deco);
		}
		catch (Exception e) { e.printStackTrace(); }	
	}
	
	/**
	 * Copies pixels into an int array, lets the native side draw into it, then writes them back; a
	 * 1500x1200 photo needs 1,800,000 ints, and setPixels needs a mutable bitmap.
	 */
	public void drawFacyOnBitmap(Bitmap bitmap)
	{
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] imageData = new int[w*h];
			bitmap.getPixels(imageData, 0, w, 0, 0, w, h);
			
			NativeFunc.drawFacyOnImage(imageData, w, h);
			bitmap.setPixels(imageData, 0, w, 0, 0, w, h);
		}
		catch (Exception e) { e.printStackTrace(); }	
	}
	
	public void setFacyDecoBitmap(Bitmap overlayBitmap)
	{
		try
		{
			// A null overlay sends width and height 0 instead of pixel data.
			if (overlayBitmap == null) {
				int[] overlayImage = {0, 0};
				NativeFunc.setFacyDeco(overlayImage, 0, 0);
				return;
			}
				
			int w = overlayBitmap.getWidth();
			int h = overlayBitmap.getHeight();
			Log.d(tag, "## nativeSetFacyDeco: " + w + ", " + h);
			int[] overlayImage = new int[w*h];
			overlayBitmap.getPixels(overlayImage, 0, w, 0, 0, w, h);
			NativeFunc.setFacyDeco(overlayImage, w, h);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Re-pushes the composed overlay when the render size changes, through runOnUiThread; beauty
	 * mode has no overlay and returns at once.
	 */
	public void onRenderSizeChanged(int w, int h)
	{
		if (facyMode == false) return;
		
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Bitmap overlayBitmap = facyComposer.getComposedBitmap();
					if (overlayBitmap != null) 
						setFacyDecoBitmap(overlayBitmap);
				} catch (Exception e) { e.printStackTrace(); }				
			}
		});
	}
	
	public void onFacyGridItemClick(final int position)
	{
		Log.d(tag, "## onClickFacyGridItem " + position);
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					String videoPath = "NONE";
					// Position indexes stickerItems, so it must match the list the adapter was
					// given.
					String item = (String)stickerItems.get(position);
					Log.showMsg("Item: " + item);
					
					if (stickerCategory == 0) 
					{
						String lastItem = item.substring(item.lastIndexOf('/')+1);
						loadFacyDeco(lastItem);
					}
					else if (stickerCategory == 4) 
					{
						if (position == 0)
							NativeFunc.setFacyVideo("NONE");
						else {
							String lastItem = item.substring(item.lastIndexOf('/')+1);
							int n = lastItem.indexOf('.');
							if (n>0) lastItem = lastItem.substring(0, n);
							// Example: "facy_videos_ics/Rain.png" becomes "Rain", then "Rain.avi",
							// whose MD5 string is the clip file name; indexOf takes the first dot,
							// so "a.b.png" gives "a".
							videoPath = AppUtil.getMD5String(lastItem+".avi");
							NativeFunc.setFacyVideo(AppMain.clipsPath + videoPath);
						}
						// Stores the hashed name or "NONE", which initStickerBar reads on the next
						// start.
						PrefSave.setStr("Camera_Facy_Video", videoPath);
					}
					else
					{
						Bitmap bitmap = null;
						// Position 0 leaves bitmap null, so the chosen part is passed to the
						// composer as null.
						if (position > 0) 
							bitmap = ResMgr.getBitmapPath(item, 1);
						
						if (stickerCategory==1) {
							boolean embedded = item.indexOf("Ear_B0")==-1;
							facyComposer.setEarBitmap(bitmap, embedded);
						}
						else if (stickerCategory==2)
							facyComposer.setLowerBitmap(bitmap);
						else if (stickerCategory==3)
							facyComposer.setUpperBitmap(bitmap);

						Bitmap overlayBitmap = facyComposer.getComposedBitmap();
						setFacyDecoBitmap(overlayBitmap);						
					}
				} catch (Exception e) { e.printStackTrace(); }				
			}
		});
	}
	
	public void takePhoto()
	{
		 try
		 {
			 // Name is "Photo_" plus twelve timestamp digits to the second plus ".jpg", so two
			 // shots in the same second share a name.
			 final String fileName = "Photo_" + 
				 new SimpleDateFormat("yyMMddHHmmss'.jpg'").format(new Date());
			 // No raw callback is given; the JPEG callback reads the front-camera flag when the
			 // picture arrives and passes it on for mirroring.
			 cameraHelper.camera.takePicture(
				new Camera.ShutterCallback() {
					public void onShutter() {
					}
				}, 
				null, 
				new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {
						boolean flipH = cameraHelper.isFrontCamera();
						savePhoto(fileName, data, flipH);
					}
			 });
		}
		catch (Exception e) { e.printStackTrace(); }
	}
		
	/**
	 * Syncs controls with the current camera; called from onResume and after a camera switch,
	 * since support and modes can differ per camera.
	 */
	public void refreshControls()
	{
		try {
			// shutter sound
			if (cameraHelper.canDisableShutterSound())
			{
				shutterSoundButton.setVisibility(View.VISIBLE);
				// Reapplies the tag's setting to the camera, which carries the user's choice over
				// to a new camera.
				if (((String)shutterSoundButton.getTag()).equals("ON")){
					cameraHelper.setShutterSoundEnabled(true);
					shutterSoundButton.setImageResource(IntRes.shutterSoundOn);
				}
				else{
					cameraHelper.setShutterSoundEnabled(false);
					shutterSoundButton.setImageResource(IntRes.shutterSoundOff);				
				}
			}
			else{
				shutterSoundButton.setVisibility(View.GONE);
			}
						
			// o flash modes
			if (cameraHelper.hasFlash())
			{
				flashButton.setVisibility(View.VISIBLE);

				String flashMode = cameraHelper.getCamera().getParameters().getFlashMode();
				// A flash mode other than off, on or auto leaves the icon as it was.
				if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF))
					flashButton.setImageResource(IntRes.flashOff);
				else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON))
					flashButton.setImageResource(IntRes.flashOn);
				else if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO))
					flashButton.setImageResource(IntRes.flashAuto);
			}
			else
				flashButton.setVisibility(View.GONE);
			
			// set photo preview size
			aspectLayout.setAspectRatio(cameraHelper.getPreviewAspectRatio());
		}
		catch (Exception e) { e.printStackTrace(); }			
	}
	
	/**
	 * Runs on the worker thread started by savePhoto, never on the UI thread. Decodes capped near
	 * 1200x1500, rotates to portrait, mirrors front-camera shots, applies the mode's processing,
	 * writes to the gallery and recycles the bitmap. Returns false if any step throws; savePhoto
	 * then shows an error toast.
	 */
	public boolean processAndSavePhoto(String fileName, byte[] rawData, boolean flipH)
	{
		try
		{
			Bitmap bitmap = null;

			bitmap = BitmapHelper.decodeBitmapFromData(rawData, 1200, 1500);

			Matrix matrix = new Matrix();
			
			// Front photos turn -90 degrees and back photos 90, then front photos are also
			// mirrored so they match the preview.
			if (flipH)
				matrix.postRotate(-90);
			else
				matrix.postRotate(90);
			
			Bitmap trans = Bitmap.createBitmap(bitmap, 0, 0, 
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may return the same object, so the source is recycled only when a new
			// bitmap came back.
			if (trans != bitmap) bitmap.recycle();
			bitmap = trans;
			if (flipH) BitmapHelper.flipH(bitmap);
			
			// Facy mode draws the overlay only; beauty mode with a level runs native skin
			// processing and then the beauty filter for level minus one, e.g. level 2 captures
			// with getBeautyFilter(1) while the preview used getBeautyFilter(2, false).
			if (facyMode)
				drawFacyOnBitmap(bitmap);
			else if (beautyLevel > 0)
			{
				BeautyEditor.nativeInitPhoto(bitmap);
				NativeFunc.procBeautySkin(0, 0, 30);
				BeautyEditor.nativeGetPhoto(bitmap, 1);
				
				TexFilter filter = TexHelper.getBeautyFilter(beautyLevel - 1);
				TexHelper.applyFilterOnImage(filter, bitmap);
			}
			else 
			{
				// Skin color argument is 1 only without a lookup filter: filterIndex 0 gives 1,
				// any other gives 0.
				int skinColor = (filterIndex>0)? 0 : 1;
				BeautyEditor.nativeInitPhoto(bitmap);
				NativeFunc.procBeautySkin(0, skinColor, 40);
				BeautyEditor.nativeGetPhoto(bitmap, 1);
			}

			// The lookup filter runs last in every mode, after that mode's processing; a null
			// filter is skipped.
			if (filterIndex>0)
			{
				String imgFile = (String)filterNames.get(filterIndex);
				TexFilter filter = lookupFilter(imgFile);
				if (filter!=null)
					TexHelper.applyFilterOnImage(filter, bitmap);
			}
			
			// save bitmap to gallery
			SysHelper.saveImageGallery(bitmap, fileName, false, 0);
			bitmap.recycle();
			return true;
		}
		catch (Exception e) { e.printStackTrace(); }
		return false;
	}
	
	/**
	 * Builds a new dialog on each call, hides the flash and shutter sound rows the camera does not
	 * support, and anchors it at the top right offset 5dp and 50dp from those edges.
	 */
	public void showSettingsDialog()
	{
		Dialog dialog = new Dialog(this, StyleIds.settingsDialog);
		dialog.setContentView(LayoutIds.settingsDialog);
		dialog.setCanceledOnTouchOutside(true);
		
		ViewGroup flashContainer = (ViewGroup)dialog.findViewById(StringIds.flashContainer);
		if (cameraHelper.hasFlash()) flashContainer.setVisibility(View.VISIBLE);
		else flashContainer.setVisibility(View.GONE);
		
		ViewGroup shutterContainer = (ViewGroup)dialog.findViewById(StringIds.shutterSoundContainer);
		if (cameraHelper.canDisableShutterSound()) shutterContainer.setVisibility(View.VISIBLE);
		else shutterContainer.setVisibility(View.GONE);
		
		ImageView titleIcon = (ImageView)dialog.findViewById(StringIds.titleIcon);
		titleIcon.setImageResource(facyMode? IntRes.facyModeIcon : IntRes.beautyModeIcon);
		
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
		wmlp.x = AppUtil.dp2Px(5.0f);
		wmlp.y = AppUtil.dp2Px(50.0f);
		
		dialog.show();
	}
	

	/**
	 * Volume keys act as a shutter without the timer: only ACTION_DOWN captures, but down and up
	 * are both consumed so the volume does not change.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			int action = event.getAction();
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) 
            {
                if (KeyEvent.ACTION_DOWN == action) 
                {
                	takePhoto();
                }
                return true;
            } 
            else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) 
            {
                if (KeyEvent.ACTION_DOWN == action) 
                {
                	takePhoto();
                }
                return true;
            }
		}
		catch (Exception e) { e.printStackTrace(); }
        return super.dispatchKeyEvent(event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		// instance is set right after the layout so everything below can use it as a Context.
		setContentView(LayoutIds.cameraMain);
		instance = this;
				
		try {
			// create view and TexImage
			glView = new GLSurfaceView(instance);
			texImage = new TexImage(instance);
			texImage.setGLSurfaceView(glView);
			texImage.setSizeListener(new TexRenderer.SizeListener() {
				public void onSizeChanged(int w, int h) {
					onRenderSizeChanged(w, h);
				}
			});
			cameraHelper = new CameraHelper(instance, texImage);
			
			// setup content and overlay panel 
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			overlayPanel = (ViewGroup)findViewById(StringIds.overlayPanel);
			aspectLayout = (AspectLayout)findViewById(StringIds.aspectLayout);
			aspectLayout.addView(glView, layoutParams);
			
			// load startActivity mode
			Intent startIntent = getIntent();
			// Any exception in this block, such as missing extras, skips the remaining reads and
			// leaves those fields at their declared values; initViews still runs.
			String camMode = (String)startIntent.getExtras().get("CamMode");
			if (camMode != null && camMode.equals("BEAUTY")) 
				facyMode = false;
			else
				facyMode = true;
			
			// init variables
			if (facyMode)
				filterIndex = PrefSave.getInt("Camera_Facy_Filter", 0);
			else
			{
				// The beauty level is only restored in beauty mode, defaulting to 2.
				beautyLevel = PrefSave.getInt("Camera_Beauty_Level", 2);
				filterIndex = PrefSave.getInt("Camera_Beauty_Filter", 0);
			}
			livePreview = PrefSave.getInt("Camera_Live_Preview", 5);
			gridLinesEnabled = PrefSave.getInt("Camera_Grid_Lines", 0);
			timerRepeat = PrefSave.getInt("Camera_Timer_Repeat", 0);
			timerSeconds = PrefSave.getInt("Camera_Timer_Value", 0);
		}
		catch (Exception e) { e.printStackTrace(); }
		
		// start native camera
		NativeFunc.onStartCamera(facyMode? 1 : 0);
		// init views and controls
		initViews();
	}

	/**
	 * Frees filter bitmaps, the native camera side, the timer, sounds and composer bitmaps; the
	 * camera device itself is released in onPause.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			recycleFilterBitmaps();
			NativeFunc.onEndCamera();

			timerView.cancel();
			soundEffects.stop(audio.beep1);
			soundEffects.stop(audio.beep2);
			soundEffects.release();
			
			if (facyComposer!=null) facyComposer.recycleBitmaps();
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open panel; only with no panel open does it release the camera and
		// finish, and the key is consumed either way.
		if ( (keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			if (activePanel != null) {
				activePanel.setVisibility(View.GONE);
				AnimLib.flyOut(activePanel, 500, AnimLib.Direction.BOTTOM);
				
				View oldToggle = (View)activePanel.getTag();
				oldToggle.setBackgroundResource(IntRes.toggleBackground);
				activePanel = null;
			}else
				releaseAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The camera is released on every pause and set up again in onResume.
		cameraHelper.releaseCamera();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		cameraHelper.setUpCamera();
		// Controls are refreshed after setup because the reopened camera's flash and shutter sound
		// support must be read again.
		refreshControls();
		
		AdsMgr.showAdsInsters();
	}

	

}
