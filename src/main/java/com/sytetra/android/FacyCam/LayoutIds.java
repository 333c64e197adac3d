/*
 * Collects int values as public static fields that are not final. The first group is fixed
 * literals, and the rest are copied from R.layout when the class is first initialized. Any class
 * can reassign these fields. Because they are not constant expressions, they cannot be switch case
 * labels.
 */
package com.sytetra.android.FacyCam;

public abstract class LayoutIds
{
	public static int layoutLowerA = 2131492892;
	public static int layoutLowerB = 2131492895;
	public static int layoutLowerC = 2131492896;
	public static int layoutLowerD = 2131492897;
	public static int layoutLowerE = 2131492898;
	public static int layoutLowerF = 2131492899;
	public static int layoutLowerG = 2131492900;
	public static int layoutLowerH = 2131492901;
	public static int layoutLowerI = 2131492904;
	public static int layoutLowerJ = 2131492905;
	public static int layoutLowerK = 2131492907;
	public static int layoutLowerL = 2131492909;
	public static int layoutLowerM = 2131492910;
	public static int layoutLowerN = 2131492912;
	public static int layoutLowerO = 2131492913;
	public static int layoutLowerP = 2131492915;
	public static int layoutLowerQ = 2131492918;
	public static int layoutLowerR = 2131492920;
	public static int layoutLowerS = 2131492921;
	public static int layoutLowerT = 2131492922;
	public static int layoutLowerU = 2131492934;
	public static int layoutLowerV = 2131492937;
	/**
	 * From here on, each field copies its value from R.layout once, when LayoutIds is first
	 * initialized; reassigning one of these fields afterwards changes only the copy held here.
	 */
	public static int activity_beauty_editor = R.layout.activity_beauty_editor;
	public static int appMore = R.layout.app_more;
	public static int appOptions = R.layout.app_options;
	public static int cameraMain = R.layout.camera_main;
	public static int dialog_confirm = R.layout.dialog_confirm;
	public static int dialog_rate = R.layout.dialog_rate_editor;
	public static int dialog_saved = R.layout.dialog_saved;
	public static int dialog_tips = R.layout.dialog_tips;
	public static int gridItem = R.layout.grid_item;
	public static int settingsDialog = R.layout.settings_dialog;
	public static int stickerItem = R.layout.sticker_item;
}
