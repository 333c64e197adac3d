/*
 * Exposes one int identifier through a static field, with no instance needed.
 */
package app.ids.core;

// Resource identifier.
public abstract class SpacingIds {
    public static int spacingId = 2131230877;
}
