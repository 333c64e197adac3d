package com.sytetra.android.FacyCam;

/**
 * A single style identifier kept as a mutable static int.
 */
public abstract class StyleIds
{
    public static int styleLowerA = 2131755363;
    public static int dialog_theme = R.style.DialogTheme;
    public static int settingsDialog = R.style.SettingsDialog;
}
