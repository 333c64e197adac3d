/*
 * The fields are static but not final, so each one is set when the class loads and could be
 * reassigned later; the class is abstract, so it cannot be instantiated directly.
 */
package com.sytetra.android.FacyCam;

/**
 * Drawable identifiers of the more-apps and options screens.
 */
public abstract class DrawableIds
{
	public static int defaultAppIcon = R.drawable.default_app_icon;
	public static int feedBackground = R.drawable.feed_background;
	public static int installButtonBackground = R.drawable.install_button_background;
	public static int newBadge = R.drawable.new_badge;
	public static int switchOff = R.drawable.switch_off;
	public static int switchOn = R.drawable.switch_on;
}
