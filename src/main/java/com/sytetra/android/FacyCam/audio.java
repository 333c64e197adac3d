package com.sytetra.android.FacyCam;

/**
 * Raw sound resources of the camera countdown.
 */
public abstract class audio
{
	/**
	 * Resource ids of raw sound files; reassignable, as they are not final.
	 */
	public static int beep1 = R.raw.beep1;
	public static int beep2 = R.raw.beep2;
}
