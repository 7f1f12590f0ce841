package app.ui2;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.callback.CharMatcher;
import app.ui.Point;
import app.ui.Range;
import app.ui.Rectangle;
import layout.Drawable;
import text.TextNormalizer;
import textflow.TextFlow;
import textflow.TextStyle;
import unnamed.LayoutHelper;

/**
 * A character picker widget showing a grid of selectable characters.
 * Supports multiple character pages (Arabic script, Latin, digits and symbols) and interacts with a KeyListener.
 */
public final class CharPicker extends Label implements Position {

    private Hashtable cells;

    private Decoration normalSkin, focusSkin, editSkin;
    private TextStyle font;

    private int cursor;
    private int page;

    private boolean editing;
    private char[][] charSets;

    private CharMatcher keyListener;

    /**
     * Constructs a new CharPicker with its character pages.
     */
    public CharPicker() {
        cursor = 15;
        page = 0;

        font = TextStyle.DEFAULT;

        setFocusable(true);

        // Arabic-script page; the cell index into this array is the key index used by layoutCells,
        // findCell and the fire handlers.
        String chars = "\u062e\u062d\u0686\u062c\u062b\u062a\u067e\u0628\u0627\u0636\u0635\u0634\u0633\u0698\u0632\u0631\u0630\u062f\u0644\u06af\u06a9\u0642\u0641\u063a\u0639\u0638\u0637\u0625\u0623\u0622\u0629\u06cc\u0647\u0648\u0646\u0645";
        String en = "abcdefghijklmnopqrstuvwxyz,.;:";
        String num = "1234567890_!@#$&*()=-+\u061b:.\u060c\u0621";

        // Every page is stored encoded, so a picked char can go to KeyListener.append without
        // further conversion.
        chars = TextNormalizer.encode(chars);
        en = TextNormalizer.encode(en);
        num = TextNormalizer.encode(num);

        // Only pages 0 to 2 are filled; setPage and the fire handlers never go past page 2, so
        // slot 3 stays null.
        charSets = new char[4][];

        charSets[0] = chars.toCharArray();
        charSets[1] = en.toCharArray();
        charSets[2] = num.toCharArray();
    }

    /**
     * Called when the layout changes; triggers grid recalculation.
     */
    protected final void onLayoutChanged() {
        super.onLayoutChanged();
        layoutCells();
    }

    /**
     * Lays out character cells in a grid across the available space.
     *
     * @return true if the layout was successful; false otherwise.
     */
    private boolean layoutCells() {
        if (!isValid()) {
            return false;
        }

        if (cells == null) {
            cells = new Hashtable();
        }

        cells.clear();

        int max = charSets[page].length;

        Rectangle rect = getClipBounds();

        int colW, rowH;

        int x, y;
        int i = 0, k;
        // Characters fill four rows; rs is how many rows take one extra cell. With 36 chars rs is
        // 0 and all four rows have 9 cells.
        int rs = max % 4;

        // Column count rounds up. With 30 Latin chars: rs = 2, colCount = 8, so rows 0 and 1 hold
        // 8 cells and rows 2 and 3 hold 7.
        int colCount = max / 4 + ((rs > 0) ? 1 : 0);

        colW = rect.width / colCount;
        // Five rows: four of characters plus the bottom row of page, space and clear keys.
        rowH = rect.height / 5;

        boolean shifted;
        int limit, w;
        int cRem;

        y = 1 + rect.y;

        for (int j = 0; j < 4; j++) {
            // rows after the remainder hold one cell less and are indented by half a cell
            shifted = (rs > 0) && (j >= rs);
            limit = colCount - (shifted ? 1 : 0);

            x = rect.x + 1 + (shifted ? (colW / 2) : 0);
            // Width left over after integer division is given out one pixel per cell from the
            // left, so each row fills the full width.
            cRem = rect.width % colCount;

            // i carries across rows, so cell indices run row by row, left to right; findCell's
            // binary search relies on that order.
            for (k = 0; k < limit && i < max; i++, k++) {
                // The 2 px subtracted leave a one-pixel gap on each side of a cell.
                w = colW - 2 + ((cRem > 0) ? 1 : 0);
                setCellBounds(i, x, y, w, rowH - 2);

                x += w + 2;
                cRem--;
            }

            y += rowH;
        }

        // bottom row: page switch, space and clear keys
        x = 1 + rect.x;
        // Index max is the page key, max + 1 is space and max + 2 is clear; the fire handlers and
        // paintContent read the same offsets.
        setCellBounds(i++, x, y, (rect.width / 4) - 2, rowH - 2);
        
        x += rect.width / 4;
        // The space key spans half the width and the two side keys a quarter each.
        setCellBounds(i++, x, y, (rect.width / 2) - 2, rowH - 2);
        
        x += rect.width / 2;
        setCellBounds(i, x, y, (rect.width / 4) - 2, rowH - 2);

        return true;
    }

    /**
     * Handles key presses such as arrow navigation.
     *
     * @param keyCode the key code pressed.
     * @return true if the key event was handled; false otherwise.
     */
    public final boolean handleKeyPressed(int keyCode) {
        int index;

        switch (keyCode) {
            case Canvas.LEFT:
                // Needs cells from a completed layout; with no rectangle for the cursor this
                // dereference fails.
                Rectangle rect = (Rectangle) cells.get(new Integer(cursor));

                // Probes 5 px past the left edge at the same height; if nothing is hit, stepping
                // to the previous index wraps to the end of the row above.
                if ((index = findCell(rect.x - 5, rect.getCenterY(true))) == -1) {
                    selectCell(cursor - 1);
                } else {
                    selectCell(index);
                }

                return true;

            case Canvas.RIGHT:
                rect = (Rectangle) cells.get(new Integer(cursor));

                if ((index = findCell(rect.getRight() + 5, rect.getCenterY(true))) == -1) {
                    selectCell(cursor + 1);
                } else {
                    selectCell(index);
                }

                return true;

            case Canvas.UP:
                rect = (Rectangle) cells.get(new Integer(cursor));

                // Tries straight above first, then the left and right edges, because rows may be
                // indented by half a cell.
                if ((index = findCell(rect.getCenterX(true), rect.y - 5)) == -1) {
                    if ((index = findCell(rect.x, rect.y - 5)) == -1) {
                        index = findCell(rect.getRight(), rect.y - 5);
                    }
                }

                // A miss gives -1, which selectCell rejects, so the cursor stays put on the top
                // row.
                selectCell(index);
                return true;

            case Canvas.DOWN:
                rect = (Rectangle) cells.get(new Integer(cursor));

                // Same three-point probe as for up, checked in mirrored order.
                if ((index = findCell(rect.getCenterX(true), rect.getBottom() + 5)) == -1) {
                    if ((index = findCell(rect.getRight(), rect.getBottom() + 5)) == -1) {
                        index = findCell(rect.x, rect.getBottom() + 5);
                    }
                }

                selectCell(index);
                return true;

            case Canvas.FIRE:
                if (cursor != -1) {
                    editing = true;

                    // The page key cycles 0, 1, 2, 0 and then leaves the cursor on the last
                    // character of the new page.
                    if (cursor == charSets[page].length) {
                        if (page >= 2) {
                            setPage(0);
                        } else {
                            setPage(page + 1);
                        }

                        selectCell(charSets[page].length - 1);
                    } else if (keyListener != null) {
                        if (cursor == charSets[page].length + 1) {
                            // Space is sent through TextNormalizer.toIndex to match the encoded
                            // characters.
                            keyListener.append(TextNormalizer.toIndex(' '));
                        } else if (cursor == charSets[page].length + 2) {
                            // -8 is the key code TextInputField handles as delete-before-caret.
                            keyListener.handleKeyPressed(-8);
                        } else {
                            keyListener.append(charSets[page][cursor]);
                        }
                    }

                    // The cursor cell may have moved during the page switch, so it is looked up
                    // again before being repainted.
                    if ((rect = (Rectangle) cells.get(new Integer(cursor))) != null) {
                        propagateDamageRect(rect);
                    }
                }

                return true;
        }

        return super.handleKeyPressed(keyCode);
    }

    /**
     * Renders the character picker and highlights the selected cell.
     *
     * @param g   the graphics context to paint with.
     * @param offset the offset from layout origin.
     */
    protected final void paintContent(Graphics g, Point offset) {
        super.paintContent(g, offset);

        if (cells == null) {
            return;
        }

        Rectangle clip = LayoutHelper.clipOf(g);
        Rectangle dest = new Rectangle();

        Enumeration keys = cells.keys();

        while (keys.hasMoreElements()) {
            Integer key = (Integer) keys.nextElement();

            Rectangle r = (Rectangle) cells.get(key);

            dest.setRect(r);
            dest.translateBy(offset);

            if (clip.intersects(dest)) {
                int index = key.intValue();
                Decoration skin = null;

                // The edit skin is only used when a focus skin is also set.
                if (cursor == index && focusSkin != null) {
                    if (editing && editSkin != null) {
                        skin = editSkin;
                    } else {
                        skin = focusSkin;
                    }
                } else if (normalSkin != null) {
                    skin = normalSkin;
                }

                if (skin != null) {
                    skin.paint(g, dest);
                }

                // Cells past max are the three control keys; their labels are encoded like the
                // page text.
                int max = charSets[page].length;

                String text = null;

                if (index < max) {
                    text = String.valueOf(charSets[page][index]);
                } else if (index == max) {
                    // The page key's label names the page it switches to, not the current one.
                    switch (page) {
                        case 0:
                            text = TextNormalizer.encode("abc");
                            break;

                        case 1:
                            text = TextNormalizer.encode("123");
                            break;

                        case 2:
                            text = TextNormalizer.encode("\u0627\u0628\u062a");
                            break;
                    }
                } else if (index == max + 1) {
                    text = TextNormalizer.encode("space");
                } else if (index == max + 2) {
                    text = TextNormalizer.encode("clear");
                }

                if (text != null) {
                    Rectangle old = LayoutHelper.clipOf(g);
                    // Each label is clipped to its own cell, and the previous clip is put back
                    // afterwards.
                    LayoutHelper.clipToRect(g, dest);

                    TextFlow.layoutAndDraw(g, text, dest,
                        (byte) 4, font, false, 2);

                    LayoutHelper.setClipToRect(g, old);
                }
            }
        }
    }

    /**
     * Selects the cell under the given point and activates it.
     *
     * @param x the x-coordinate of the point.
     * @param y the y-coordinate of the point.
     * @return this picker if a cell was hit; null otherwise.
     */
    public final Position pointerPressed(int x, int y) {
        Point ev = toLocalPoint(new Point(x, y));

        if (selectCell(findCell(ev.x, ev.y))) {
            editing = true;

            if (cursor == charSets[page].length) {
                if (page >= 2) {
                    setPage(0);
                } else {
                    setPage(page + 1);
                }

                // Unlike the fire key, a tap leaves the cursor on the new page's switch key.
                selectCell(charSets[page].length);
            } else if (keyListener != null) {
                if (cursor == charSets[page].length + 1) {
                    keyListener.append(TextNormalizer.toIndex(' '));
                } else if (cursor == charSets[page].length + 2) {
                    keyListener.handleKeyPressed(-8);
                } else {
                    keyListener.append(charSets[page][cursor]);
                }
            }

            return this;
        }

        return null;
    }

    /**
     * Marks this picker as not being edited.
     */
    public final boolean pointerReleased(int nil, int given) {
        // Ends edit mode and repaints the cursor cell so it is drawn with the focus skin instead
        // of the edit skin.
        Rectangle rect = (Rectangle) cells.get(new Integer(cursor));

        editing = false;

        if (rect != null) {
            propagateDamageRect(rect);
        }

        return true;
    }

    /**
     * Always returns false.
     */
    public final boolean pointerDragged(int nil, int given) {
        return false;
    }

    /**
     * Finds the cell at a position.
     *
     * @param cx x-coordinate of the point.
     * @param cy y-coordinate of the point.
     * @return index of the cell containing the point, or -1 if none.
     */
    private int findCell(int cx, int cy) {
        // Binary search over cell indices. It works because cells are ordered top to bottom, then
        // left to right within a row, and so it depends on layoutCells' numbering.
        int l = 0;
        int u = cells.size() - 1;

        while (l <= u) {
            Integer k = new Integer((l + u) >> 1);

            Rectangle rect;

            if ((rect = (Rectangle) cells.get(k)).containsCoords(cx, cy)) {
                return k.intValue();
            }

            // A point above the middle cell, or on its row but to the left of it, lies at a lower
            // index.
            if ((cy < rect.y) || ((cy < rect.getBottom()) && (cx < rect.x))) {
                u = k.intValue() - 1;
            } else {
                l = k.intValue() + 1;
            }
        }

        return -1;
    }

    /**
     * Updates the selected character cell by index.
     *
     * @param index the new selected cell index.
     * @return true if the selection was changed; false otherwise.
     */
    private boolean selectCell(int index) {
        // Rejects -1 and indices past the last cell; the old and new cells are both repainted.
        if (isValid() && Range.inRange(index, 0, cells.size() - 1)) {
            Rectangle rect = (Rectangle) cells.get(new Integer(cursor));

            cursor = index;

            if (rect != null) {
                propagateDamageRect(rect);
            }

            if ((rect = (Rectangle) cells.get(new Integer(cursor))) != null) {
                propagateDamageRect(rect);
            }

            return true;
        }

        return false;
    }

    /**
     * Switches to the specified character page.
     *
     * @param num page number (0 = Arabic script, 1 = Latin, 2 = digits and symbols).
     */
    public final void setPage(int num) {
        page = num;
        // A new page starts with the cursor on its page key.
        cursor = charSets[page].length;

        layoutCells();
        repaintBounds();
    }

    /**
     * Sets the bounds for a specific cell index.
     *
     * @param index index of the cell.
     * @param x x-coordinate.
     * @param y y-coordinate.
     * @param w width of the cell.
     * @param h height of the cell.
     */
    private void setCellBounds(int index, int x, int y, int w, int h) {
        Integer key = new Integer(index);
        Rectangle bounds;

        // Rectangles are reused across layouts, so a key is only added when it has none yet.
        if ((bounds = (Rectangle) cells.get(key)) == null) {
            bounds = new Rectangle();
            cells.put(key, bounds);
        }

        bounds.setBounds(x, y, w, h);
    }

    /**
     * Sets the decorations (skins) for cell states.
     *
     * @param neutral default skin.
     * @param focused skin when focused (but not editing).
     * @param editing skin when in edit mode.
     */
    public final void setSkins(Drawable neutral, Drawable focused, Drawable editing) {
        // Decorations are made once and then only have their drawable swapped.
        if (normalSkin == null) {
            normalSkin = new Decoration(neutral);
        } else {
            normalSkin.setDrawable(neutral);
        }

        if (focusSkin == null) {
            focusSkin = new Decoration(focused);
        } else {
            focusSkin.setDrawable(focused);
        }

        if (editSkin == null) {
            editSkin = new Decoration(editing);
        } else {
            editSkin.setDrawable(editing);
        }

        repaintBounds();
    }

    /**
     * Assigns a KeyListener that receives the picked characters.
     *
     * @param keyListener the key listener to assign.
     */
    public final void setKeyListener(CharMatcher keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Sets the text font used in cells.
     *
     * @param font the new text style.
     */
    public final void setFont(TextStyle font) {
        this.font = font;
        repaintBounds();
    }
}
