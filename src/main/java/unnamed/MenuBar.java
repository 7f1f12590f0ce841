/*
 * Builds a bar panel with a ribbon strip, a left and a right command button and, on pointer
 * devices only, an icon button. Each command call sets a button's title from the string resources,
 * its action command and an offset wide enough for the title; an empty title hides the button.
 * layoutBars resets the positions from the bar width and the current text direction, so it
 * overrides offsets set by earlier command calls.
 */
package unnamed;

import app.ui.SkinManager;
import app.ui2.Button;
import app.ui2.Component;
import app.ui2.Panel;
import ixribex.microedition.midlet.XmlResources;
import textflow.StyleRegistry;

public final class MenuBar extends Panel
{
    Button leftButton, rightButton, searchButton;
    private int buttonPadding;

    public MenuBar()
    {
        setAlignment((byte) 1, 32);
        setBackgroundSkin("menubar_bg");

        Component ribbon = new Component();
        ribbon.setAlignment((byte) 3, 2);
        ribbon.setOffset((byte) 1, 1);
        ribbon.setBackgroundSkin("menubar_ribbon");
        addChild(ribbon);

        leftButton = new Button("");
        leftButton.setNormalSkin("menubar_left");
        leftButton.setPushedSkin("menubar_left_push");

		// buttonPadding becomes half the width of the wider of the two left skins, or 0 when
		// neither exists; the right button reuses the same value.
		if (SkinManager.getDrawable("menubar_left") != null)
			buttonPadding = Math.max(buttonPadding, SkinManager.getDrawable("menubar_left").getWidth() / 2);

		if (SkinManager.getDrawable("menubar_left_push") != null)
			buttonPadding = Math.max(buttonPadding, SkinManager.getDrawable("menubar_left_push").getWidth() / 2);

		leftButton.setMargin(2, 0, 0, 0);
        leftButton.setTextAlignment((byte) 1);
        leftButton.setFocusable(false);
        leftButton.setAlignment((byte) 2, 4);
        leftButton.setStyle(StyleRegistry.findStyle("menubar"));
        addChild(leftButton);

        rightButton = new Button("");
        rightButton.setNormalSkin("menubar_right");
        rightButton.setPushedSkin("menubar_right_push");
        rightButton.setMargin(0, 0, 2, 0);
        rightButton.setTextAlignment((byte) 2);
        rightButton.setFocusable(false);
        rightButton.setAlignment((byte) 0, 8);
        rightButton.setStyle(StyleRegistry.findStyle("menubar"));
        addChild(rightButton);

        // searchButton is created only on pointer devices, and every later use checks the same
        // flag, so it is never touched while null.
        if (AppSettings.getInstance().isPointerSupported())
        {
            searchButton = new Button("");
            searchButton.setFocusable(false);
            searchButton.setAlignments(1, 16, 1, 32);
            addChild(searchButton);
            searchButton.setVisible(false);
        }
    }

    public final void layoutBars()
    {
        setOffsets(0, -AppSettings.getInstance().getItemHeight() + 1, 0, 0);

        // For example, a 240-pixel bar offsets the two buttons by 80 and -80 and the search button
        // by 40.
        int width = getBounds().width;

        leftButton.setOffset((byte) 2, width / 3);
        rightButton.setOffset((byte) 0, -width / 3);

        if (AppSettings.getInstance().isPointerSupported())
        {
            int padding = width / 6;
            searchButton.setOffsets(-padding, 0, padding, 0);
        }

        rightButton.setRightToLeft(AppSettings.getInstance().isRightToLeft());
        leftButton.setRightToLeft(AppSettings.getInstance().isRightToLeft());
    }

    public final void setLeftCommand(String key)
    {
        setLeftCommand(XmlResources.getString(key), key);
    }

    public final void setLeftCommand(String buttonTitle, String actionCommand)
    {
        leftButton.setTitle(buttonTitle);
        leftButton.setActionCommand(actionCommand);
        // The offset is the larger of five average character widths and the button's preferred
        // width, plus padding. With an average width of 6 and a preferred width of 42, it is 42
        // plus padding.
        int minWidth = StyleRegistry.findStyle("default").getFont().getAverageWidth() * 5;
        leftButton.setOffset((byte) 2, Math.max(minWidth, leftButton.getPreferredWidth()) + buttonPadding);

        // A hidden button keeps its action command.
        if (buttonTitle != null && buttonTitle.length() > 0)
            leftButton.setVisible(true);
        else
            leftButton.setVisible(false);
    }

    public final void setRightCommand(String key)
    {
        setRightCommand(XmlResources.getString(key), key);
    }

    public final void setRightCommand(String buttonTitle, String actionCommand)
    {
        rightButton.setTitle(buttonTitle);
        rightButton.setActionCommand(actionCommand);

        int minWidth = StyleRegistry.findStyle("default").getFont().getAverageWidth() * 5;
        // Mirrors the left case with negative values: min(-30, -42) gives -42, and then the
        // padding is subtracted.
        rightButton.setOffset((byte) 0, Math.min(-minWidth, -rightButton.getPreferredWidth()) - buttonPadding);

        if (buttonTitle != null && buttonTitle.length() > 0)
            rightButton.setVisible(true);
        else
            rightButton.setVisible(false);
    }

    /**
     * "search" and "keyboard" choose an icon. Any other non-empty name shows the button with its
     * previous icon but still makes that name the command. An empty or null name hides the button,
     * and without pointer support nothing happens.
     */
    public final void setIconCommand(String buttonIcon)
    {
        if (AppSettings.getInstance().isPointerSupported())
        {
            if (buttonIcon != null && buttonIcon.length() > 0)
            {
                searchButton.setVisible(true);

                if (buttonIcon.equals("search"))
                    searchButton.setNormalIcon(SkinManager.getDrawable("lens"));
                else
                if (buttonIcon.equals("keyboard"))
                    searchButton.setNormalIcon(SkinManager.getDrawable("keyboard"));

                searchButton.setActionCommand(buttonIcon);
            }
            else
                searchButton.setVisible(false);
        }
    }
}
