/*
 * Holds one class-wide SkinParser, registered in a name table when the shared instance is built.
 * The static accessors delegate to that parser and return null when it is absent.
 */
package app.ui;

import java.util.Hashtable;

import layout.Drawable;

public final class SkinManager
{
    /**
     * Created when the class initializes. All static methods read this instance, not any other
     * constructed one.
     */
    private static final SkinManager instance = new SkinManager();

    private Hashtable skinsByName;
    private SkinParser defaultSkin;

    public SkinManager()
    {
        skinsByName = new Hashtable();
        skinsByName.put("PersiaSkin", defaultSkin = new SkinParser());
    }

    public static Drawable getDrawable(String name)
    {
        return instance.defaultSkin != null ? instance.defaultSkin.getDrawable(name) : null;
    }

    public static SkinParser getParser()
    {
        return instance.defaultSkin;
    }

    public static Drawable registerDrawable(String name, Drawable d)
    {
        return instance.defaultSkin == null ? null : instance.defaultSkin.putDrawable(name, d);
    }
}
