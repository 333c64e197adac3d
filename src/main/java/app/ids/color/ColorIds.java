/*
 * Exposes one int identifier as a static field, read through the class.
 */
package app.ids.color;

// Resource identifier.
public abstract class ColorIds {
    public static int colorId = 2131296675;
}
