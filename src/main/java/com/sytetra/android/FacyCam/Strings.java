/*
 * Holds the editor's hint and tip string resource ids in non-final static ints, each copied from
 * R.string when the class loads.
 */
package com.sytetra.android.FacyCam;

/**
 * String identifiers of the editor's hints and tips.
 */
public abstract class Strings
{
	public static int centerHint = R.string.center_hint;
	public static int faceReshapeTip = R.string.face_reshape_tip;
	public static int modeHint = R.string.mode_hint;
	public static int skinType0Tip = R.string.skin_type0_tip;
	public static int skinType1Tip = R.string.skin_type1_tip;
	public static int skinType2Tip = R.string.skin_type2_tip;
}
