/*
 * Holds fifteen int string identifiers as static fields, numbered in field order and read through
 * the class without an instance.
 */
package app.ids.core;

// String resource identifiers.
public abstract class StringIds {
    public static int string01Id = 2131689548;
    public static int string02Id = 2131689549;
    public static int string03Id = 2131689550;
    public static int string04Id = 2131689551;
    public static int string05Id = 2131689552;
    public static int string06Id = 2131689553;
    public static int string07Id = 2131689554;
    public static int string08Id = 2131689555;
    /**
     * Each value is one more than the field before it, except here: from string08Id to string09Id
     * the value rises by two.
     */
    public static int string09Id = 2131689557;
    public static int string10Id = 2131689558;
    public static int string11Id = 2131689559;
    public static int string12Id = 2131689560;
    public static int string13Id = 2131689561;
    public static int string14Id = 2131689562;
    public static int string15Id = 2131689563;
}
