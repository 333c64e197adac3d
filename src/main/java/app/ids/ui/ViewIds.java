/*
 * Groups three int view identifiers as static fields read through the class.
 */
package app.ids.ui;

// View resource identifiers.
public abstract class ViewIds {
    public static int panelId = 2131296422;
    public static int buttonId = 2131296527;
    public static int labelId = 2131296678;
}
