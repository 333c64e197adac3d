package com.sytetra.android.FacyCam;

/**
 * Style identifiers kept as mutable static ints.
 */
public abstract class StyleIds
{
    public static int styleLowerA = 2131755363;
    public static int dialog_theme = R.style.DialogTheme;
    public static int settingsDialog = R.style.SettingsDialog;
}
