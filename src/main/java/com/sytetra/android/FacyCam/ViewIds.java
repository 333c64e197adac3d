/*
 * Holds int values in public static fields that are not final. The upper-case and lower-case
 * groups are fixed literals, and the last two fields are copied from R when the class is first
 * initialized. Any class can overwrite these fields. Because they are not constant expressions,
 * they cannot serve as switch case labels.
 */
package com.sytetra.android.FacyCam;

public abstract class ViewIds
{
	public static int viewIdUpperA = 2131230945;
	public static int viewIdUpperB = 2131230946;
	public static int viewIdUpperC = 2131230948;
	public static int viewIdUpperD = 2131230949;
	public static int viewIdUpperE = 2131230950;
	public static int viewIdUpperF = 2131230951;
	public static int viewIdUpperG = 2131230952;
	public static int viewIdUpperH = 2131230953;
	public static int viewIdUpperI = 2131230962;
	public static int viewIdUpperJ = 2131230963;
	public static int viewIdUpperK = 2131230993;
	public static int viewIdUpperL = 2131231000;
	public static int viewIdUpperM = 2131231001;
	public static int viewIdUpperN = 2131231026;
	public static int viewIdUpperO = 2131231033;
	public static int viewIdUpperP = 2131231042;
	public static int viewIdUpperQ = 2131231043;
	public static int viewIdUpperR = 2131231044;
	public static int viewIdUpperS = 2131231094;
	public static int viewIdUpperT = 2131231117;
	public static int viewIdUpperU = 2131231118;
	public static int viewIdUpperV = 2131231119;
	public static int viewIdUpperW = 2131231124;
	public static int viewIdUpperX = 2131231125;
	public static int viewIdLowerA = 2131230806;
	public static int viewIdLowerB = 2131230820;
	public static int viewIdLowerC = 2131230821;
	public static int viewIdLowerD = 2131230838;
	public static int viewIdLowerE = 2131230839;
	public static int viewIdLowerF = 2131230841;
	public static int viewIdLowerG = 2131230844;
	public static int viewIdLowerH = 2131230845;
	public static int viewIdLowerI = 2131230846;
	public static int viewIdLowerJ = 2131230847;
	public static int viewIdLowerK = 2131230851;
	public static int viewIdLowerL = 2131230861;
	public static int viewIdLowerM = 2131230862;
	public static int viewIdLowerN = 2131230863;
	public static int viewIdLowerO = 2131230867;
	public static int viewIdLowerP = 2131230896;
	public static int viewIdLowerQ = 2131230900;
	public static int viewIdLowerR = 2131230910;
	public static int viewIdLowerS = 2131230926;
	public static int viewIdLowerT = 2131230927;
	public static int viewIdLowerU = 2131230928;
	public static int viewIdLowerV = 2131230929;
	public static int viewIdLowerW = 2131230930;
	public static int viewIdLowerX = 2131230939;
	public static int viewIdLowerY = 2131230940;
	public static int viewIdLowerZ = 2131230944;
	/**
	 * Copied from R.id.countdownText once at class initialization, so later writes to this field
	 * change only the copy held here.
	 */
	public static int countdownText = R.id.countdownText;
	/**
	 * Unlike countdownText, this value is read from R.drawable rather than R.id.
	 */
	public static int viewIdTips = R.drawable.leg_tips;
}
