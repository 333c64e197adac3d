/*
 * Groups int values in public static fields that are not final, so any class may overwrite them at
 * run time and every later reader sees the new value. Because they are not compile-time constants,
 * none of them can be used as a switch case label.
 */
package com.sytetra.android.FacyCam;

public abstract class ColorIds
{
	public static int colorLowerA = 2131689507;
	public static int colorLowerB = 2131689508;
	public static int colorLowerC = 2131689509;
	public static int colorLowerD = 2131689510;
	public static int colorLowerE = 2131689511;
	public static int colorLowerF = 2131689515;
	public static int colorLowerG = 2131689516;
	public static int colorLowerH = 2131689517;
	public static int colorLowerI = 2131689518;
	public static int colorLowerJ = 2131689519;
	public static int colorLowerK = 2131689570;
	public static int colorLowerL = 2131689571;
	public static int colorLowerM = 2131689572;
	public static int colorLowerN = 2131689573;
	public static int colorLowerO = 2131689577;
	public static int colorLowerP = 2131689578;
	public static int colorLowerQ = 2131689579;
	public static int colorLowerR = 2131689581;
	public static int colorLowerS = 2131689582;
	public static int colorLowerT = 2131689584;
	public static int colorLowerU = 2131689610;
}
