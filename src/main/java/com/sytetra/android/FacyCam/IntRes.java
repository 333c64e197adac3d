/*
 * Each field is set from R.drawable when the class loads. The fields are not final, so they can be
 * reassigned later. They are declared in alphabetical order by name.
 */
package com.sytetra.android.FacyCam;

/**
 * Drawable identifiers of the camera and editor screens.
 */
public abstract class IntRes
{
	/**
	 * The three animation frames are numbered 1 to 3.
	 */
	public static int anim_frame_1 = R.drawable.anim_frame_1;
	public static int anim_frame_2 = R.drawable.anim_frame_2;
	public static int anim_frame_3 = R.drawable.anim_frame_3;
	/**
	 * Five beauty-level images, numbered 0 to 4, plus a background for the selected level.
	 */
	public static int beautyLevel0 = R.drawable.beauty_level0;
	public static int beautyLevel1 = R.drawable.beauty_level1;
	public static int beautyLevel2 = R.drawable.beauty_level2;
	public static int beautyLevel3 = R.drawable.beauty_level3;
	public static int beautyLevel4 = R.drawable.beauty_level4;
	public static int beautyLevelSelectedBackground = R.drawable.beauty_level_selected_background;
	public static int beautyModeIcon = R.drawable.beauty_mode_icon;
	/**
	 * Background pairs for two states each: locked and unlocked, normal and pressed, plain and
	 * selected, active and inactive.
	 */
	public static int bg_button_locked = R.drawable.bg_button_locked;
	public static int bg_button_unlocked = R.drawable.bg_button_unlocked;
	public static int bg_compare_normal = R.drawable.bg_compare_normal;
	public static int bg_compare_pressed = R.drawable.bg_compare_pressed;
	public static int bg_frame_thumb = R.drawable.bg_frame_thumb;
	public static int bg_item_plain = R.drawable.bg_item_plain;
	public static int bg_item_selected = R.drawable.bg_item_selected;
	public static int bg_tool_active = R.drawable.bg_tool_active;
	public static int bg_tool_inactive = R.drawable.bg_tool_inactive;
	public static int categoryBackground = R.drawable.category_background;
	public static int categorySelectedBackground = R.drawable.category_selected_background;
	public static int effectToggleBackground = R.drawable.effect_toggle_background;
	public static int facyModeIcon = R.drawable.facy_mode_icon;
	/**
	 * One image for each flash setting: auto, off and on.
	 */
	public static int flashAuto = R.drawable.flash_auto;
	public static int flashOff = R.drawable.flash_off;
	public static int flashOn = R.drawable.flash_on;
	public static int ic_collapse = R.drawable.ic_collapse;
	public static int ic_expand = R.drawable.ic_expand;
	public static int ic_save_prompt = R.drawable.ic_save_prompt;
	public static int ic_tool_brush = R.drawable.ic_tool_brush;
	public static int ic_tool_focus = R.drawable.ic_tool_focus;
	/**
	 * One image each for shutter sound off and on.
	 */
	public static int shutterSoundOff = R.drawable.shutter_sound_off;
	public static int shutterSoundOn = R.drawable.shutter_sound_on;
	public static int stickerBarHidden = R.drawable.sticker_bar_hidden;
	public static int stickerBarVisible = R.drawable.sticker_bar_visible;
	/**
	 * The timer images are sorted by name, so 10s and 20s come before 5s, and off comes last.
	 */
	public static int timer10s = R.drawable.timer10s;
	public static int timer20s = R.drawable.timer20s;
	public static int timer5s = R.drawable.timer5s;
	public static int timerOff = R.drawable.timer_off;
	/**
	 * Toggle backgrounds for the plain and selected states.
	 */
	public static int toggleBackground = R.drawable.toggle_background;
	public static int toggleSelectedBackground = R.drawable.toggle_selected_background;
}
