package com.sytetra.android.FacyCam;

/**
 * Drawable identifiers of the editor's hint and tips images.
 */
public abstract class AppRes
{
	/**
	 * Public non-final fields: assigning one changes the image for every later reader.
	 */
	public static int blemishTips = R.drawable.blemish_tips;
	public static int centerHintImage = R.drawable.center_hint_image;
	public static int slimTips = R.drawable.slim_tips;
}
