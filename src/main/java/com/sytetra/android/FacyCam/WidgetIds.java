/*
 * Copies view ids from R.id into public static ints that are set once when the class loads. The
 * fields are not final, so they are not compile-time constants: Java rejects them as switch case
 * labels, and a reader gets whatever value the field holds at that moment.
 */
package com.sytetra.android.FacyCam;

/**
 * View identifiers of the more-apps and options screens.
 */
public abstract class WidgetIds
{
	/**
	 * Each field copies the R.id entry of the same name, so renaming or removing a view id in a
	 * layout breaks compilation here.
	 */
	public static int aboutLayout = R.id.aboutLayout;
	public static int appsLayout = R.id.appsLayout;
	public static int backButton = R.id.backButton;
	public static int bannerAdLayout = R.id.bannerAdLayout;
	public static int facebookLikeLayout = R.id.facebookLikeLayout;
	public static int gridLinesButton = R.id.gridLinesButton;
	public static int headerLayout = R.id.headerLayout;
	public static int hiddenExtraLayout = R.id.hiddenExtraLayout;
	public static int hiddenOptionLayout = R.id.hiddenOptionLayout;
	public static int highResButton = R.id.highResButton;
	public static int legalNoticesLayout = R.id.legalNoticesLayout;
	public static int livePreviewButton = R.id.livePreviewButton;
	public static int moreLayout = R.id.moreLayout;
	public static int nativeAdLayout = R.id.nativeAdLayout;
	public static int privacyPolicyLayout = R.id.privacyPolicyLayout;
	public static int rateAppLayout = R.id.rateAppLayout;
	public static int resetSharedLayout = R.id.resetSharedLayout;
	public static int supportMailLayout = R.id.supportMailLayout;
	public static int timerRepeatButton = R.id.timerRepeatButton;
	public static int websiteLayout = R.id.websiteLayout;
}
