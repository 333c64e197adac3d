/*
 * Holds one int identifier in a static field that is not final.
 */
package app.ids.media;

// Resource identifier.
public abstract class DrawableIds {
    public static int iconId = 2131296677;
}
