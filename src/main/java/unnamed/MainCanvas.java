/*
 * Runs a menu-driven MIDP application on one full-screen canvas as a state machine. The state
 * field picks the screen, paint draws one frame of it per call and advances its fade or scroll
 * animation, and keyPressed reacts to keys once a screen's phase has reached its interactive step.
 * Screens move on through fadeOutTo, which plays a fade-out and then calls setState with the
 * pending state; setState makes the next paint run that screen's one-time setup. Records are
 * fixed-width strings in saveStore holding a name, a date and time in a 12-month calendar, an
 * option flag and 60 one-character chapter slots. Texts come from resources under /txt/, are
 * encoded by textTokens into glyph codes and laid out right to left from sprite sheet frames, onto
 * the screen, onto pageImage or onto a chain of PageNode images; menuState, lines and fields are
 * shared by all screens and reallocated on each screen's first frame.
 */
package unnamed;

import java.io.InputStream;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas {
    /**
     * Needed by exit() to clear the display and report the MIDlet destroyed; no other member here
     * reads it.
     */
    public MIDlet midlet;
    /**
     * Screen drawn by paint and handled by keyPressed: -1 digit-code check, 0 splash, 1 record
     * list, 2 main menu, 3 and 4 record form, 5 delete confirmation, 6 digit-code change, 7 record
     * menu, 8 record details, 9 paged reader, 10 and 15 text loaders, 11 a two-line screen, 12 to
     * 14 the title list, the stored list and the question pages. The initial -2 only draws a wait
     * message and takes no keys.
     */
    public int state = -2;
    /**
     * Step within the current screen. In most screens 0 is the opening fade, 1 the interactive
     * step and 2 the closing fade that ends in setState(pendingState); the reader (state 9) also
     * uses 3 and 4 for page turns, and states -1, 10 and 15 ignore it.
     */
    public int phase = 0;
    /**
     * Target screen stored by fadeOutTo; paint switches to it once the phase-2 fade has covered
     * the screen.
     */
    public int pendingState = 0;
    /**
     * Chapter title read by loadChapter or taken from the stored list in state 13; state 15 puts
     * it in front of the result text.
     */
    public String title;
    public Image backgroundImage;
    /**
     * Off-screen 240×302 image created once by loadChapter and redrawn by renderPage for each
     * question page shown in state 14.
     */
    public Image pageImage;
    /**
     * Together with nextButtonImage, drawn at the top-left corner and at x 230 in the three list
     * screens (states 12 to 14).
     */
    public Image prevButtonImage;
    public Image nextButtonImage;
    /**
     * Only element 0 is drawn, at the left edge of every menu row except the highlighted one, so
     * the highlighted row stands out by lacking it.
     */
    public Image[] separatorImages;
    public Image splashImage;
    /**
     * Per-screen integer scratch, reallocated on a screen's first frame. In menus [0] is the row
     * count, [1] the 1-based highlighted row (0 when the record list is empty), [2] the slide-in
     * distance of the cursor triangle or the horizontal scroll of the highlighted row, and [3] the
     * y of the first row; later slots differ by state and are described where each screen sets
     * them up.
     */
    public int[] menuState;
    /**
     * Parallel to storedResults and to the titles returned by loadSelectedTexts: the 0-based
     * chapter number of each listed entry.
     */
    public int[] storedChapters;
    /**
     * Raw character code found in each listed chapter's record slot; state 13 copies it into
     * total, which lookupTextByIndex then uses as a 1-based entry number.
     */
    public int[] storedResults;
    /**
     * Shared encoder: every draw and measure helper re-encodes into it, so its codes array only
     * holds the text of the latest encode call, and measureText and measureRestOfLine read
     * whatever was encoded last.
     */
    public GlyphEncoder textTokens = new GlyphEncoder();
    /**
     * Page 1 of the current reader text; the layout loops in states 10 and 15 build the chain from
     * it and reset currentPage to it when they finish.
     */
    public PageNode firstPage;
    public PageNode currentPage;
    /**
     * Sprite sheet used by all text drawing and measuring; swapGlyphSet flips it between glyphSetA
     * and glyphSetB, and every caller swaps twice so the set in use before is restored.
     */
    public SpriteSheet activeGlyphs;
    public SpriteSheet glyphSetA;
    public SpriteSheet glyphSetB;
    /**
     * Question pages of the loaded chapter, at most 80. Each row holds [0] the page text, [1], [3]
     * and [5] the values of three options as decimal strings, [2], [4] and [6] their labels, and
     * [7] the chosen option number, "0" until state 14 stores one.
     */
    public String[][] pageData;
    /**
     * 0-based chapter index; the record slot that belongs to it is numbered chapter + 1.
     */
    public int chapter;
    /**
     * Either the sum of chosen option values from computeTotal, matched against ranges in
     * lookupTextByRange, or the stored slot value copied in state 13, used as an entry number by
     * lookupTextByIndex.
     */
    public int total;
    /**
     * pageCount is the number of entries filled in pageData, and pageIndex the entry shown in
     * state 14.
     */
    public int pageCount;
    public int pageIndex;
    /**
     * Row texts of the current screen. In states -1 and 6 it instead holds [0] the stored digit
     * code, [1] what was typed and [2] the string drawn in the entry box.
     */
    public String[] lines;
    /**
     * Value column of the form screens (states 3 and 4) and header values of states 7 and 8; [0]
     * is the record name in all of them.
     */
    public String[] fields;
    public SaveStore saveStore;
    /**
     * [0] names the resource under /txt/ that state 10 loads, [1] is drawn as the reader header,
     * and [2] receives the page count once the text has been paginated; state 15 does not use [0].
     */
    public String[] resourceInfo;
    /**
     * 1-based index of a record in saveStore, taken from the highlighted list row when leaving
     * state 1; 0 means the list was empty, which blocks the edit and delete entries of the main
     * menu.
     */
    public int selectedIndex;
    /**
     * Height of the black bars drawn by the fade steps; one fade step changes it by 10 px, or by
     * 20 px in the reader.
     */
    public int fadeOffset;
    /**
     * Animation clock: paint counts it up to 20 and then wraps to 1, and values above 10 show the
     * blinking cursor glyph. The scrolling lists set it to -20 at each scroll reversal, and
     * scrolling only advances while it is positive, which gives a pause of about 20 frames; the
     * name entry resets it to 2 on each key press.
     */
    public int frameCounter = 0;
    /**
     * Set by setState and fadeOutTo; the next paint runs the screen's one-time setup or fade start
     * and clears it.
     */
    public boolean firstFrame = true;
    /**
     * Multi-tap groups for the name field, indexed by the digit key 0 to 9; repeated presses of
     * the same key cycle through that key's group.
     */
    public String[][] letterGroups = {{"V", "a"}, {"R", "S", "T", "U", "b"}, {"q", "r", "s", "t", "c"},
            {"l", "m", "n", "o", "p", "k", "d"}, {"D", "E", "F", "G", "e"}, {"z", "A", "B", "C", "f"},
            {"u", "v", "w", "x", "y", "g"}, {"O", "Q", "h"}, {"M", "N", "P", "i"}, {"H", "I", "J", "K", "L", "j"}};
    /**
     * Indexed by the 0-based month stored in records and in menuState.
     */
    public String[] monthNames = {"HwOwuQN", "lwuQmPAo", "twulu", "oQw", "Mwulu", "APwQOw", "MPw", "kmlN", "kvw", "uQ",
            "mPMN", "lzHNu"};
    /**
     * Indexed by a record's year % 12, both for display in state 8 and to pick a resource in state
     * 7.
     */
    public String[] zodiacNames = {"Mlw", "lzm", "mx", "MQMON", "twOz", "zK", "tOJ", "MOA", "KlO", "mmw", "KwmP",
            "lyuPl"};
    /**
     * Glyph string for each decimal digit; formatNumber builds numbers from it and the digit-code
     * screens store it.
     */
    public String[] digitCodes = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
    /**
     * Two labels for the record's option flag, which is 0 or 1.
     */
    public String[] binaryNames = {"tlNM", "kIl"};
    /**
     * UI strings used by index throughout paint and keyPressed.
     */
    public String[] messages = {"OwOu", "twOq", "lNotlm", "MNO", "FIm", "lClHPVJwuN", "OQwlQA", "svH", "uwmlwP",
            "lNBwlH", "lzM", "zlL", "MlP", "wOx", "zlFo", "uIQIP", "qNzQo", "kIl", "tlNM", "pmo", "svHVAOuR", "mLP", "NP",
            "JLMPVFmOw", "DlLFVmQNQVMlP", "DlLFVmQNQVzlL", "olwQtVoOLu", "LDHlVBmwVJNQuUUU", "tlLQ", "JLMPVFmOwVquQu",
            "MAtBloVJlML", "DlLFVmQNQVMlP", "DlLFVmQNQVzlL", "MoOLuVzlLV", "olwQtVoOLu", "tOwAQuQ", "MQLluQ", "zNVuIQI",
            "HlLNlMPVsCwoVGOp", "HlosPVmHwzoQuVOVNQoVJNQu", "znzVJLQuVwlVHAlwVuPQu", "HlL", "HlLVwOxlNP",
            "wOlNANlzQVwNK", "ozoVwOlNANlzQ"};
    /**
     * Indexed by the third value of each triple in rangeTable, as returned by findRangeIndex.
     */
    public String[] rangeNames = {"IwMx", "AQwQVwNK", "NQLQ", "tlJzowQ", "zmx", "DLlZQ", "BOwoQ", "xwu", "twMlZQ",
            "NlwNqQ", "lwGOlNQ", "LQMOZQ", "NIwPVlQ", "zQlP", "xQoONQ", "IPOPVlQ", "kmQ", "zwMPVlQ", "zHQu", "JmOu"};
    // Each row holds triples: first day, last day, range index
    public int[][] rangeTable = {{1, 1, 13, 2, 11, 10, 12, 21, 17, 22, 31, 12}, {1, 10, 18, 11, 24, 16, 25, 31, 5},
            {1, 3, 5, 4, 13, 1, 14, 23, 3, 24, 31, 8}, {1, 2, 8, 3, 3, 3, 4, 13, 0, 14, 23, 9, 24, 31, 7},
            {1, 3, 7, 4, 13, 6, 14, 22, 16, 23, 31, 4}, {1, 1, 4, 2, 11, 15, 12, 21, 19, 22, 31, 11},
            {1, 1, 14, 2, 11, 10, 12, 21, 17, 22, 30, 12}, {1, 1, 12, 2, 20, 18, 21, 30, 5},
            {1, 10, 1, 11, 20, 3, 21, 30, 8}, {1, 1, 2, 2, 11, 0, 12, 21, 9, 22, 30, 7},
            {1, 4, 7, 5, 14, 6, 15, 19, 16, 20, 29, 4, 30, 30, 15}, {1, 9, 15, 10, 20, 19, 21, 30, 11}};
    /**
     * Row 0 has a 29-day February and row 1 a 28-day one; persianToGregorian picks row 0 when the
     * Gregorian year is divisible by 4.
     */
    public int[][] gregorianMonthLengths = {{31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
            {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}};
    /**
     * Row 0 gives the last month 30 days and row 1 gives it 29; the calendar code picks row 0 when
     * year % 4 == 3.
     */
    public int[][] persianMonthLengths = {{31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30},
            {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29}};
    /**
     * Set only by state 11's random pick; makes key -7 in the reader return to the record list
     * instead of the record menu.
     */
    public boolean randomMode = false;
    /**
     * True when the reader text is a stored result chosen in state 13: state 15 then uses
     * lookupTextByIndex, and the reader shows an extra label and lets -6 or -5 clear that
     * chapter's slot.
     */
    public boolean hasStoredText = false;

    /**
     * Returns the width in pixels of the word that follows position start: the glyph widths after
     * start up to, but not including, the next word break (126) or line break (127), or to the end
     * of the codes. The layout loops call it at a word break to decide if the next word still
     * fits; for example at x 180 with a next word 30 px wide, 180 + 30 > 200 wraps the line.
     */
    private int measureRestOfLine(final int start) {
        int width = 0;

        for (int index = start + 1; index < textTokens.codes.length; ++index) {
            if (textTokens.codes[index] == 126 || textTokens.codes[index] == 127) {
                return width;
            }

            width += activeGlyphs.frames[textTokens.codes[index]].getWidth();
        }

        return width;
    }

    /**
     * Sums the widths of every code currently in textTokens with the active glyph set, so it must
     * follow the encode call for the text it should measure and use the same set that will draw
     * it.
     */
    private int measureText() {
        int width = 0;

        for (int index = 0; index < textTokens.codes.length; ++index) {
            width += activeGlyphs.frames[textTokens.codes[index]].getWidth();
        }

        return width;
    }

    /**
     * Draws one frame of the current screen. The animations have no timer of their own: each paint
     * call moves a fade by 10 or 20 px, the cursor by 10 px or a scroll by 1 px, and may switch
     * the state, so the pace depends on how often the canvas is repainted.
     */
    public final void paint(Graphics graphics) {
        // Cycles frameCounter through 1..20; when a scrolling list has set it to -20, it climbs
        // back from there first.
        if (frameCounter < 20) {
            ++frameCounter;
        } else {
            frameCounter = 1;
        }

        System.gc();
        // Clears the whole canvas to black before every screen draws over it.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        int row;
        switch (state) {
            // Initial state: a fixed message drawn with the device font and no key handling.
            case -2:
                graphics.setColor(255, 255, 255);
                graphics.drawString("Please wait...", getWidth() / 2 - 50, getHeight() / 2 - 10, 20);
                break;
            // Digit-code gate: lines[0] holds the stored code, typed digits go to lines[1] as
            // digit glyph strings, and lines[2] gets one "a" per digit so the entry box shows
            // placeholders instead of the digits.
            case -1:
                if (firstFrame) {
                    firstFrame = false;
                    lines = new String[3];
                    lines[0] = saveStore.getName();
                    lines[1] = "";
                    lines[2] = "";
                }

                graphics.setColor(255, 255, 255);
                graphics.drawRect(70, 150, 100, 20);
                drawTextCentered(130, messages[23], graphics);
                drawTextAt(0, getHeight() - 18, messages[0], graphics);
                drawTextRightAligned(getHeight() - 18, messages[1], graphics);
                // Blinks by swapping the leading glyph between "W" and "V" every 10 frames in
                // front of the placeholders.
                drawTextCentered(
                        151, frameCounter > 10 ? new StringBuffer().append("W").append(lines[2]).toString() : new StringBuffer().append("V")
                                .append(lines[2]).toString(), graphics
                );
                break;
            // Splash: the image is drawn first and the black bars over it; phase 1 waits for any
            // key, which the key handler turns into a fade to the record list.
            case 0:
                graphics.drawImage(splashImage, 0, 0, 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            // Two bars of half the height each meet in the middle, so the splash
                            // starts fully covered and opens from the centre.
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        // Opens 10 px per frame; e.g. on a 320 px screen the bars start at 160 and
                        // reach 0 after 16 frames, and phase 1 begins on the frame after.
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        drawTextCentered(getHeight() - 50, "NwMVlHxlwVMPwNOAVNKlwAc", graphics);
                        break;
                    // Reverse fade: the bars grow from 0 until they reach half the height, then
                    // the pending state becomes current.
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Record list: menuState[0] comes from saveStore.getCount(), a string parsed as an
            // int, and [1] starts at 1, or at 0 when there are no records so no row is
            // highlighted.
            case 1:
                if (firstFrame && phase == 0) {
                    menuState = new int[4];
                    menuState[0] = Integer.parseInt(saveStore.getCount());
                    if (menuState[0] == 0) {
                        menuState[1] = 0;
                    } else {
                        menuState[1] = 1;
                    }

                    menuState[2] = 0;
                    menuState[3] = 0;
                    lines = new String[menuState[0]];

                    for (int item = 0; item < menuState[0]; ++item) {
                        // Records are 1-based in saveStore; the first 10 characters of each are
                        // the space-padded name written by saveRecord, trimmed for display.
                        lines[item] = saveStore.getItem(item + 1).substring(0, 10).trim();
                    }
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                // With no records a single framed row shows a placeholder message, and
                // menuState[3] is set so the row sits around mid-height.
                if (menuState[0] == 0) {
                    menuState[3] = getHeight() / 2 - 10;
                    graphics.setColor(6118749);
                    graphics.drawLine(50, menuState[3], getWidth() - 50, menuState[3]);
                    drawTextCentered(menuState[3] + 1, messages[28], graphics);
                    graphics.drawImage(separatorImages[0], 0, menuState[3] + 1, 20);
                    graphics.drawLine(50, menuState[3] + 20, getWidth() - 50, menuState[3] + 20);
                } else {
                    // Centres the rows vertically; e.g. a 320 px screen with 3 records gives (320
                    // - 60) / 2 = 130, so rows start at y 130, 150 and 170.
                    menuState[3] = (getHeight() - menuState[0] * 20) / 2;
                    graphics.setColor(6118749);

                    for (row = 0; row < menuState[0]; ++row) {
                        graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                        drawTextCentered(menuState[3] + 1 + row * 20, lines[row], graphics);
                        // menuState[1] is 1-based while row is 0-based, hence the - 1.
                        if (row != menuState[1] - 1) {
                            graphics.drawImage(separatorImages[0], 0, menuState[3] + 1 + row * 20, 20);
                        }
                    }

                    graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                }

                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        if (menuState[0] != 0) {
                            // The cursor triangle slides in 10 px per frame until it sits 50 px
                            // from the right edge; key moves reset [2] to 0 so it slides in again
                            // at the new row.
                            if (menuState[2] < 50) {
                                menuState[2] += 10;
                            }

                            graphics.setColor(255, 255, 255);
                            // A small triangle pointing left: for highlighted row k its points lie
                            // at y top + 20k - 13, top + 20k - 6 and top + 20k - 9, which is 7 to
                            // 14 px below the top of that row's 20 px band.
                            graphics.fillTriangle(
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 13,
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 6,
                                    getWidth() - menuState[2] - 5,
                                    menuState[3] + menuState[1] * 20 - 9
                            );
                        }

                        // Soft-key labels at the left and right ends of the bottom bar, shown only
                        // once the opening fade is done.
                        drawTextAt(0, getHeight() - 18, messages[2], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[3], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Main menu with seven fixed entries; keyPressed maps the highlighted row to the next
            // screen, and menuState[1] starts at 1 because there is always a row to highlight.
            case 2:
                if (firstFrame && phase == 0) {
                    menuState = new int[4];
                    menuState[0] = 7;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = (getHeight() - menuState[0] * 20) / 2;
                    lines = new String[7];
                    lines[0] = messages[38];
                    lines[1] = messages[5];
                    lines[2] = messages[6];
                    lines[3] = messages[7];
                    lines[4] = messages[23];
                    lines[5] = messages[8];
                    lines[6] = messages[1];
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                graphics.setColor(6118749);
                // Drawn with the device font rather than glyphs, centred by measuring it with the
                // current Font, 70 px above the bottom.
                graphics.drawString(
                        "contact@mail.example",
                        (getWidth() - graphics.getFont().stringWidth("contact@mail.example")) / 2,
                        getHeight() - 70,
                        20
                );

                for (row = 0; row < menuState[0]; ++row) {
                    graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                    drawTextCentered(menuState[3] + 1 + row * 20, lines[row], graphics);
                    if (row != menuState[1] - 1) {
                        graphics.drawImage(separatorImages[0], 0, menuState[3] + 1 + row * 20, 20);
                    }
                }

                graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        if (menuState[0] != 0) {
                            if (menuState[2] < 50) {
                                menuState[2] += 10;
                            }

                            graphics.setColor(255, 255, 255);
                            graphics.fillTriangle(
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 13,
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 6,
                                    getWidth() - menuState[2] - 5,
                                    menuState[3] + menuState[1] * 20 - 9
                            );
                        }

                        drawTextAt(0, getHeight() - 18, messages[2], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // New-record form. menuState[4] to [9] hold year, 0-based month, day, hour, minute and
            // option flag, starting at 1369, month 0, day 1, 00:00 and 0; [10] is the digit key
            // whose letter is still being cycled (-1 for none) and [11] the position in that key's
            // letter group.
            case 3:
                if (firstFrame && phase == 0) {
                    menuState = new int[12];
                    menuState[0] = 7;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = (getHeight() - menuState[0] * 20) / 2;
                    menuState[4] = 1369;
                    menuState[5] = 0;
                    menuState[6] = 1;
                    menuState[7] = 0;
                    menuState[8] = 0;
                    menuState[9] = 0;
                    menuState[10] = -1;
                    menuState[11] = 0;
                    fields = new String[7];
                    fields[0] = "";
                    // Years are shown without padding, while day, hour and minute always get two
                    // digits.
                    fields[1] = formatNumber(menuState[4], false);
                    fields[2] = monthNames[menuState[5]];
                    fields[3] = formatNumber(menuState[6], true);
                    fields[4] = formatNumber(menuState[7], true);
                    fields[5] = formatNumber(menuState[8], true);
                    fields[6] = binaryNames[menuState[9]];
                    lines = new String[7];
                    lines[0] = messages[10];
                    lines[1] = messages[11];
                    lines[2] = messages[12];
                    lines[3] = messages[13];
                    lines[4] = messages[14];
                    lines[5] = messages[15];
                    lines[6] = messages[16];
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                graphics.setColor(6118749);

                for (row = 0; row < menuState[0]; ++row) {
                    graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                    // Labels are right-aligned 60 px from the right edge; values are laid out from
                    // x 50 rightward with their first glyph at the right end, since drawTextAt
                    // places glyphs right to left.
                    drawTextClipped(60, menuState[3] + 1 + row * 20, lines[row], graphics);
                    if (row == 0) {
                        // The name row gets the blinking cursor only while it is highlighted and
                        // no multi-tap letter is pending; otherwise the fixed "V" keeps the string
                        // the same length.
                        drawTextAt(
                                50,
                                menuState[3] + 1 + row * 20,
                                menuState[1] == 1 && menuState[10] == -1
                                        ? (
                                        frameCounter > 10 ? new StringBuffer().append(fields[row]).append("W").toString() :
                                                new StringBuffer().append(fields[row]).append("V").toString()
                                ) :
                                        new StringBuffer().append(fields[row]).append("V").toString(),
                                graphics
                        );
                    } else {
                        drawTextAt(50, menuState[3] + 1 + row * 20, fields[row], graphics);
                    }

                    if (row != menuState[1] - 1) {
                        graphics.drawImage(separatorImages[0], 0, menuState[3] + 1 + row * 20, 20);
                    }
                }

                graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                // When frameCounter wraps to 1, a pending multi-tap letter is committed by
                // clearing menuState[10], so the next digit press starts a new letter. Since each
                // digit press sets frameCounter to 2, a letter stays open for about 19 frames
                // after the last press.
                if (frameCounter == 1) {
                    menuState[10] = -1;
                    menuState[11] = 0;
                }

                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        if (menuState[0] != 0) {
                            if (menuState[2] < 50) {
                                menuState[2] += 10;
                            }

                            graphics.setColor(255, 255, 255);
                            graphics.fillTriangle(
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 13,
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 6,
                                    getWidth() - menuState[2] - 5,
                                    menuState[3] + menuState[1] * 20 - 9
                            );
                        }

                        drawTextAt(0, getHeight() - 18, messages[5], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[9], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Edit form: same layout and keys as state 3 but filled from the selected record;
            // parseRecordFields returns year, month, day, hour, minute and option in menuState's
            // order.
            case 4:
                if (firstFrame && phase == 0) {
                    int[] record = parseRecordFields(selectedIndex);
                    menuState = new int[12];
                    menuState[0] = 7;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = (getHeight() - menuState[0] * 20) / 2;
                    menuState[4] = record[0];
                    menuState[5] = record[1];
                    menuState[6] = record[2];
                    menuState[7] = record[3];
                    menuState[8] = record[4];
                    menuState[9] = record[5];
                    menuState[10] = -1;
                    menuState[11] = 0;
                    fields = new String[7];
                    // The name comes from the first 10 characters of the stored record, trimmed of
                    // its padding.
                    fields[0] = saveStore.getItem(selectedIndex).substring(0, 10).trim();
                    fields[1] = formatNumber(menuState[4], false);
                    fields[2] = monthNames[menuState[5]];
                    fields[3] = formatNumber(menuState[6], true);
                    fields[4] = formatNumber(menuState[7], true);
                    fields[5] = formatNumber(menuState[8], true);
                    fields[6] = binaryNames[menuState[9]];
                    lines = new String[7];
                    lines[0] = messages[10];
                    lines[1] = messages[11];
                    lines[2] = messages[12];
                    lines[3] = messages[13];
                    lines[4] = messages[14];
                    lines[5] = messages[15];
                    lines[6] = messages[16];
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                graphics.setColor(6118749);

                for (row = 0; row < menuState[0]; ++row) {
                    graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                    drawTextClipped(60, menuState[3] + 1 + row * 20, lines[row], graphics);
                    if (row == 0) {
                        drawTextAt(
                                50,
                                menuState[3] + 1 + row * 20,
                                menuState[1] == 1 && menuState[10] == -1
                                        ? (
                                        frameCounter > 10 ? new StringBuffer().append(fields[row]).append("W").toString() :
                                                new StringBuffer().append(fields[row]).append("V").toString()
                                ) :
                                        new StringBuffer().append(fields[row]).append("V").toString(),
                                graphics
                        );
                    } else {
                        drawTextAt(50, menuState[3] + 1 + row * 20, fields[row], graphics);
                    }

                    if (row != menuState[1] - 1) {
                        graphics.drawImage(separatorImages[0], 0, menuState[3] + 1 + row * 20, 20);
                    }
                }

                graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                if (frameCounter == 1) {
                    menuState[10] = -1;
                    menuState[11] = 0;
                }

                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        if (menuState[0] != 0) {
                            if (menuState[2] < 50) {
                                menuState[2] += 10;
                            }

                            graphics.setColor(255, 255, 255);
                            graphics.fillTriangle(
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 13,
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 6,
                                    getWidth() - menuState[2] - 5,
                                    menuState[3] + menuState[1] * 20 - 9
                            );
                        }

                        drawTextAt(0, getHeight() - 18, messages[19], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[9], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Confirmation screen for deleting the selected record; keys -6 or -5 remove it in
            // keyPressed.
            case 5:
                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                drawTextCentered(150, messages[20], graphics);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        drawTextAt(0, getHeight() - 18, messages[21], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[22], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Entry of a new digit code. Unlike state -1, lines[2] collects the digit glyph
            // strings themselves, and that string is what keyPressed hands to saveStore.setName,
            // the same form that state -1 compares against.
            case 6:
                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                // This setup runs before the phase-0 fade below and clears firstFrame, so the
                // fade's own setup never runs here; fadeOffset keeps the value left by the main
                // menu's closing fade, at least half the height, which is where an opening fade
                // starts.
                if (firstFrame) {
                    firstFrame = false;
                    lines = new String[3];
                    lines[0] = saveStore.getName();
                    lines[1] = "";
                    lines[2] = "";
                }

                graphics.setColor(255, 255, 255);
                graphics.drawRect(70, 150, 100, 20);
                drawTextCentered(130, messages[29], graphics);
                drawTextCentered(
                        151, frameCounter > 10 ? new StringBuffer().append("W").append(lines[2]).toString() : new StringBuffer().append("V")
                                .append(lines[2]).toString(), graphics
                );
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        drawTextAt(0, getHeight() - 18, messages[19], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[9], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Record menu: six entries under the record's name, which is drawn right-aligned 19 px
            // above the first row.
            case 7:
                if (firstFrame && phase == 0) {
                    menuState = new int[4];
                    menuState[0] = 6;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = (getHeight() - menuState[0] * 20) / 2;
                    lines = new String[6];
                    lines[0] = messages[30];
                    lines[1] = messages[31];
                    lines[2] = messages[32];
                    lines[3] = messages[42];
                    lines[4] = messages[43];
                    lines[5] = messages[44];
                    fields = new String[1];
                    fields[0] = saveStore.getItem(selectedIndex).substring(0, 10).trim();
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                graphics.setColor(6118749);
                drawTextClipped(50, menuState[3] - 19, fields[0], graphics);
                graphics.drawImage(separatorImages[0], 0, menuState[3] - 19, 20);

                for (row = 0; row < menuState[0]; ++row) {
                    graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                    drawTextCentered(menuState[3] + 1 + row * 20, lines[row], graphics);
                    if (row != menuState[1] - 1) {
                        graphics.drawImage(separatorImages[0], 0, menuState[3] + 1 + row * 20, 20);
                    }
                }

                graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        if (menuState[0] != 0) {
                            if (menuState[2] < 50) {
                                menuState[2] += 10;
                            }

                            graphics.setColor(255, 255, 255);
                            graphics.fillTriangle(
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 13,
                                    getWidth() - menuState[2],
                                    menuState[3] + menuState[1] * 20 - 6,
                                    getWidth() - menuState[2] - 5,
                                    menuState[3] + menuState[1] * 20 - 9
                            );
                        }

                        drawTextAt(0, getHeight() - 18, messages[2], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Details screen. Setup keeps today's date in menuState[4] to [6] and the record's
            // year, 0-based month, day, hour and minute in [7] to [11]; fields holds the name and
            // the record date in both calendars, day first.
            case 8:
                if (firstFrame && phase == 0) {
                    int[] record = parseRecordFields(selectedIndex);
                    // Records keep the month 0-based while the conversion takes it 1-based.
                    int[] gregorian = persianToGregorian(record[0], record[1] + 1, record[2]);
                    int[] today = currentPersianDate();
                    menuState = new int[12];
                    menuState[0] = 8;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = (getHeight() - menuState[0] * 20) / 2;
                    menuState[4] = today[0];
                    menuState[5] = today[1];
                    menuState[6] = today[2];
                    menuState[7] = record[0];
                    menuState[8] = record[1];
                    menuState[9] = record[2];
                    menuState[10] = record[3];
                    menuState[11] = record[4];
                    fields = new String[3];
                    fields[0] = saveStore.getItem(selectedIndex).substring(0, 10).trim();
                    fields[1] = new StringBuffer()
                            .append(formatNumber(record[2], true))
                            .append("U")
                            .append(formatNumber(record[1] + 1, true))
                            .append("U")
                            .append(formatNumber(record[0], false))
                            .toString();
                    fields[2] = new StringBuffer()
                            .append(formatNumber(gregorian[2], true))
                            .append("U")
                            .append(formatNumber(gregorian[1], true))
                            .append("U")
                            .append(formatNumber(gregorian[0], false))
                            .toString();
                    lines = new String[8];
                    // The label comes from zodiacNames[year % 12]; e.g. 1369 % 12 = 1 picks the
                    // second entry.
                    lines[0] = new StringBuffer().append(messages[33]).append(zodiacNames[record[0] % 12]).toString();
                    lines[1] = messages[34];
                    lines[2] = messages[35];
                    lines[3] = messages[36];
                    lines[4] = messages[37];
                    lines[5] = "";
                    lines[6] = "";
                    lines[7] = "";
                }

                // Recomputed on every frame so the seconds keep moving; timeUntil also refreshes
                // menuState[4] to [6] from the clock, and returns years, months, days, hours,
                // minutes and seconds in that order.
                int[] remaining = timeUntil(menuState[7], menuState[8] + 1, menuState[9], menuState[10], menuState[11]);
                // The remaining-time rows place those six values between fixed glyph strings:
                // years, months and days on one row, hours and minutes on the next, seconds on the
                // last.
                lines[5] = new StringBuffer()
                        .append(formatNumber(remaining[0], false))
                        .append("VzlLVOV")
                        .append(formatNumber(remaining[1], false))
                        .append("VMlPVOV")
                        .append(formatNumber(remaining[2], false))
                        .append("VwOx")
                        .toString();
                lines[6] = new StringBuffer()
                        .append("OV")
                        .append(formatNumber(remaining[3], false))
                        .append("VzlFoVOV")
                        .append(formatNumber(remaining[4], false))
                        .append("VuIQIPVO")
                        .toString();
                lines[7] = new StringBuffer().append(formatNumber(remaining[5], false)).append("VplNQP").toString();
                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                graphics.setColor(6118749);
                drawTextClipped(50, menuState[3] - 19, fields[0], graphics);
                graphics.drawImage(separatorImages[0], 0, menuState[3] - 19, 20);

                for (row = 0; row < menuState[0]; ++row) {
                    graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                    drawTextClipped(50, menuState[3] + 1 + row * 20, lines[row], graphics);
                    // Only rows 1 and 4 get the separator image, and rows 2 and 3 also show the
                    // two converted dates from fields[1] and fields[2] on their left.
                    if (row == 1 || row == 4) {
                        graphics.drawImage(separatorImages[0], 0, menuState[3] + 1 + row * 20, 20);
                    }

                    if (row == 2 || row == 3) {
                        drawTextAt(50, menuState[3] + 1 + row * 20, fields[row - 1], graphics);
                    }
                }

                graphics.drawLine(50, menuState[3] + row * 20, getWidth() - 50, menuState[3] + row * 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        // Only a right soft-key label; key -7 is the only key this screen handles.
                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Reader: shows the prerendered image of currentPage, the header text right-aligned
            // and the page number over the total on the left, the total parsed from
            // resourceInfo[2].
            case 9:
                graphics.drawImage(currentPage.frame, 0, 0, 20);
                drawTextClipped(20, 11, resourceInfo[1], graphics);
                drawTextAt(
                        20,
                        11,
                        new StringBuffer()
                                .append(formatNumber(currentPage.number, false))
                                .append("VlxV")
                                .append(formatNumber(Integer.parseInt(resourceInfo[2]), false))
                                .toString(),
                        graphics
                );
                // Page-turn animations share fadeOffset: 0 uncovers from the top downward as a
                // bottom bar shrinks, 2 uncovers from the bottom upward, 3 covers downward and
                // then moves to the previous link, 4 covers upward and then moves to the next
                // link.
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight();
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 20;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        if (hasStoredText) {
                            drawTextAt(0, getHeight() - 18, "svH", graphics);
                        }

                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight();
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 20;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 3:
                        // keyPressed switches to phases 3 and 4 without setting firstFrame, so
                        // this setup is skipped and fadeOffset continues from the 0 or slightly
                        // below where the uncover stopped; likewise phases 0 and 2 continue from
                        // the full height that 3 and 4 reached.
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight()) {
                            fadeOffset += 20;
                        } else {
                            // Moving along previous reaches the page with the next higher number.
                            currentPage = currentPage.previous;
                            phase = 0;
                        }
                        break;
                    case 4:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight()) {
                            fadeOffset += 20;
                        } else {
                            // next leads back to the page with the next lower number.
                            currentPage = currentPage.next;
                            phase = 2;
                        }
                }
                break;
            // Loader: counts ten frames with a message on screen, then within a single paint reads
            // the whole resource /txt/<resourceInfo[0]>.txt, lays it out into PageNode images and
            // switches to the reader.
            case 10:
                if (firstFrame) {
                    firstFrame = false;
                    menuState = new int[1];
                    menuState[0] = 0;
                }

                drawTextCentered(150, messages[27], graphics);
                if (menuState[0] < 10) {
                    ++menuState[0];
                } else {
                    swapGlyphSet();

                    try {
                        // The leading slash makes the path absolute, so the resource is looked up
                        // from the root of the application's resources.
                        InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
                                new StringBuffer().append("/txt/").append(resourceInfo[0]).append(".txt").toString()
                        );
                        byte[] buffer = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                        String text = new String(buffer);
                        int line = 1;
                        firstPage = new PageNode();
                        currentPage = firstPage;
                        currentPage.number = 1;
                        int pageNumber = 1;
                        int x = 0;
                        // From here on textTokens holds the whole text; measureRestOfLine below
                        // reads it, so no other encode may happen inside the loop.
                        textTokens.encode(text);
                        Graphics pageGraphics = currentPage.frame.getGraphics();

                        // Glyphs are placed from the right margin leftward and x is the width
                        // already used on the line. A line wraps at a word break when the next
                        // word would pass 200 px, or before any glyph once x has passed 200 px.
                        for (int index = 0; index < textTokens.codes.length; ++index) {
                            // 126 is a word break, 127 a line break
                            if (textTokens.codes[index] == 126 && x + measureRestOfLine(index) > 200 || x > 200) {
                                x = 0;
                                ++line;

                                // Skips the whole run of word breaks so the new line does not
                                // start with break glyphs; it stops at the last code to stay
                                // inside the array, so a trailing break is still drawn.
                                while (textTokens.codes[index] == 126 && index < textTokens.codes.length - 1) {
                                    ++index;
                                }
                            }

                            // Each line-break code starts a new line and is skipped; two in a row
                            // leave an empty line.
                            while (textTokens.codes[index] == 127 && index < textTokens.codes.length - 1) {
                                x = 0;
                                ++line;
                                ++index;
                            }

                            // A page holds 14 lines. The 15th line starts a new PageNode whose
                            // number is the next page number.
                            if (line > 14) {
                                line = 1;
                                ++pageNumber;
                                PageNode page = new PageNode();
                                page.number = pageNumber;
                                // Each new page is linked as the previous of the page before it.
                                // From firstPage (number 1), later pages are reached through
                                // previous and earlier ones through next. Page numbers therefore
                                // grow along previous. State 9 relies on this: key -2 sets phase 3
                                // and key -1 sets phase 4.
                                page.next = currentPage;
                                currentPage.previous = page;
                                currentPage = page;
                                pageGraphics = currentPage.frame.getGraphics();
                            }

                            pageGraphics.drawImage(
                                    activeGlyphs.frames[textTokens.codes[index]],
                                    getWidth() - 20 - x - activeGlyphs.frames[textTokens.codes[index]].getWidth(),
                                    40 + (line - 1) * 18,
                                    20
                            );
                            x += activeGlyphs.frames[textTokens.codes[index]].getWidth();
                        }

                        // The page count is stored in resourceInfo[2] for the "number of total"
                        // header that state 9 parses. State 9 must only be entered after this
                        // assignment.
                        resourceInfo[2] = String.valueOf(pageNumber);
                        // The reader always opens at page 1.
                        currentPage = firstPage;
                        setState(9);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // Restores the glyph set also when loading failed, since the catch block does
                    // not return.
                    swapGlyphSet();
                }
                break;
            // Two lines of fixed text; only -6 or -5 leave it, for a randomly chosen text.
            case 11:
                if (firstFrame && phase == 0) {
                    menuState = new int[4];
                    menuState[0] = 2;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    // (height - 40) / 2 centres the two 20 px rows.
                    menuState[3] = (getHeight() - 40) / 2;
                    lines = new String[2];
                    lines[0] = messages[39];
                    lines[1] = messages[40];
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);

                for (row = 0; row < menuState[0]; ++row) {
                    drawTextCentered(menuState[3] + 1 + row * 20, lines[row], graphics);
                }

                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        drawTextAt(0, getHeight() - 18, messages[41], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Full title list: [0] is the 60 titles, [1] the highlighted row 1..12, [2] that row's
            // horizontal scroll, [3] the y of the first row, [4] the measured width of its text,
            // [5] the scroll direction +1 or -1 and [6] the index of the first visible title. The
            // header shows the highlighted title's position out of 60.
            case 12:
                if (firstFrame && phase == 0) {
                    menuState = new int[7];
                    menuState[0] = 60;
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = 40;
                    menuState[4] = 0;
                    menuState[5] = 1;
                    menuState[6] = 0;
                    lines = loadAllTexts();
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                drawTextCentered(
                        11, new StringBuffer()
                                .append(formatNumber(menuState[6] + menuState[1], false))
                                .append("VlxV")
                                .append(formatNumber(menuState[0], false))
                                .toString(),
                        graphics
                );
                graphics.setColor(6118749);

                // Always 12 rows, which the 60 entries fill.
                for (row = 0; row < 12; ++row) {
                    graphics.drawLine(10, menuState[3] + row * 20, getWidth() - 10, menuState[3] + row * 20);
                    if (row == menuState[1] - 1) {
                        // The highlighted row is drawn with the other glyph set; the set stays
                        // swapped until the end of this iteration so that measureText below
                        // measures that row in the glyphs it was drawn with.
                        swapGlyphSet();
                        // Right margin 15 minus the scroll: as [2] grows the text moves right,
                        // revealing the end of a text that runs past the left edge.
                        drawTextClipped(15 - menuState[2], menuState[3] + 1 + row * 20, lines[row + menuState[6]], graphics);
                    } else {
                        drawTextClipped(10, menuState[3] + 1 + row * 20, lines[row + menuState[6]], graphics);
                    }

                    if (row == menuState[1] - 1 && frameCounter > 0) {
                        // textTokens still holds this row's text from the draw call just above, so
                        // the draw has to come before this measurement.
                        menuState[4] = measureText();
                        // Scrolls only texts wider than width - 20, bouncing between 0 and
                        // textWidth - width + 30; e.g. on a 240 px screen a 300 px title scrolls
                        // out to 90 px and back, pausing through frameCounter = -20 at each end.
                        if (menuState[4] > getWidth() - 20) {
                            menuState[2] += menuState[5];
                            if (menuState[2] >= menuState[4] - getWidth() + 30 || menuState[2] <= 0) {
                                menuState[5] *= -1;
                                frameCounter = -20;
                            }
                        }
                    }

                    if (row == menuState[1] - 1) {
                        swapGlyphSet();
                    }
                }

                graphics.drawLine(10, menuState[3] + row * 20, getWidth() - 10, menuState[3] + row * 20);
                // Button images drawn over the top corners, on top of the header.
                graphics.drawImage(prevButtonImage, 0, 0, 20);
                graphics.drawImage(nextButtonImage, 230, 0, 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        drawTextAt(0, getHeight() - 18, messages[2], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Stored-results list for the selected record: same layout as state 12, but [0] is the
            // number of chapters with a filled slot and [7] the rows shown, at most 12;
            // loadSelectedTexts also fills storedChapters and storedResults for the key handler.
            case 13:
                if (firstFrame && phase == 0) {
                    menuState = new int[8];
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = 40;
                    menuState[4] = 0;
                    menuState[5] = 1;
                    menuState[6] = 0;
                    lines = loadSelectedTexts();
                    menuState[0] = lines.length;
                    menuState[7] = menuState[0] < 12 ? menuState[0] : 12;
                }

                graphics.drawImage(backgroundImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                // The position header is left out when there is nothing to list.
                if (menuState[0] != 0) {
                    drawTextCentered(
                            11, new StringBuffer()
                                    .append(formatNumber(menuState[6] + menuState[1], false))
                                    .append("VlxV")
                                    .append(formatNumber(menuState[0], false))
                                    .toString(),
                            graphics
                    );
                }

                graphics.setColor(6118749);

                for (row = 0; row < menuState[7]; ++row) {
                    graphics.drawLine(10, menuState[3] + row * 20, getWidth() - 10, menuState[3] + row * 20);
                    if (row == menuState[1] - 1) {
                        swapGlyphSet();
                        drawTextClipped(15 - menuState[2], menuState[3] + 1 + row * 20, lines[row + menuState[6]], graphics);
                    } else {
                        drawTextClipped(10, menuState[3] + 1 + row * 20, lines[row + menuState[6]], graphics);
                    }

                    if (row == menuState[1] - 1 && frameCounter > 0) {
                        menuState[4] = measureText();
                        if (menuState[4] > getWidth() - 20) {
                            menuState[2] += menuState[5];
                            if (menuState[2] >= menuState[4] - getWidth() + 30 || menuState[2] <= 0) {
                                menuState[5] *= -1;
                                frameCounter = -20;
                            }
                        }
                    }

                    if (row == menuState[1] - 1) {
                        swapGlyphSet();
                    }
                }

                graphics.drawLine(10, menuState[3] + row * 20, getWidth() - 10, menuState[3] + row * 20);
                graphics.drawImage(prevButtonImage, 0, 0, 20);
                graphics.drawImage(nextButtonImage, 230, 0, 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        drawTextAt(0, getHeight() - 18, "ozoVquQu", graphics);
                        drawTextCentered(getHeight() - 18, messages[2], graphics);
                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Question page: pageImage holds the rendered page text and the three option labels
            // sit in rows starting 80 px above the bottom; [1] is the chosen option 1..3 and [0]
            // is fixed at 3.
            case 14:
                if (firstFrame && phase == 0) {
                    menuState = new int[8];
                    menuState[1] = 1;
                    menuState[2] = 0;
                    menuState[3] = getHeight() - 80;
                    menuState[4] = 0;
                    menuState[5] = 1;
                    menuState[6] = 0;
                    lines = new String[3];
                    lines[0] = pageData[pageIndex][2];
                    lines[1] = pageData[pageIndex][4];
                    lines[2] = pageData[pageIndex][6];
                    menuState[0] = 3;
                }

                graphics.drawImage(pageImage, 0, 0, 20);
                graphics.fillRect(0, getHeight() - 18, getWidth(), 18);
                if (menuState[0] != 0) {
                    drawTextCentered(
                            11, new StringBuffer()
                                    .append(formatNumber(pageIndex + 1, false))
                                    .append("VlxV")
                                    .append(formatNumber(pageCount, false))
                                    .toString(),
                            graphics
                    );
                }

                graphics.setColor(6118749);

                for (row = 0; row < 3; ++row) {
                    graphics.drawLine(10, menuState[3] + row * 20, getWidth() - 10, menuState[3] + row * 20);
                    if (row == menuState[1] - 1) {
                        swapGlyphSet();
                        drawTextClipped(15 - menuState[2], menuState[3] + 1 + row * 20, lines[row], graphics);
                    } else {
                        drawTextClipped(10, menuState[3] + 1 + row * 20, lines[row], graphics);
                    }

                    if (row == menuState[1] - 1 && frameCounter > 0) {
                        menuState[4] = measureText();
                        if (menuState[4] > getWidth() - 20) {
                            menuState[2] += menuState[5];
                            if (menuState[2] >= menuState[4] - getWidth() + 30 || menuState[2] <= 0) {
                                menuState[5] *= -1;
                                frameCounter = -20;
                            }
                        }
                    }

                    if (row == menuState[1] - 1) {
                        swapGlyphSet();
                    }
                }

                graphics.drawLine(10, menuState[3] + row * 20, getWidth() - 10, menuState[3] + row * 20);
                graphics.drawImage(prevButtonImage, 0, 0, 20);
                graphics.drawImage(nextButtonImage, 230, 0, 20);
                switch (phase) {
                    case 0:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = getHeight() / 2;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset > 0) {
                            fadeOffset -= 10;
                        } else {
                            phase = 1;
                        }
                        break;
                    case 1:
                        // The left label only appears when a previous page exists, and the centre
                        // label changes on the last page, where confirming leads to the result.
                        if (pageIndex > 0) {
                            drawTextAt(0, getHeight() - 18, "ImLQ", graphics);
                        }

                        if (pageIndex < pageCount - 1) {
                            drawTextCentered(getHeight() - 18, "mFuQ", graphics);
                        } else {
                            drawTextCentered(getHeight() - 18, "nlzt", graphics);
                        }

                        drawTextRightAligned(getHeight() - 18, messages[4], graphics);
                        break;
                    case 2:
                        if (firstFrame) {
                            firstFrame = false;
                            fadeOffset = 0;
                        }

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, getWidth(), fadeOffset);
                        graphics.fillRect(0, getHeight() - fadeOffset, getWidth(), fadeOffset);
                        if (fadeOffset < getHeight() / 2) {
                            fadeOffset += 10;
                        } else {
                            setState(pendingState);
                        }
                }
                break;
            // Loader for the result text: same pagination as state 10, but the text is the chapter
            // title, "WW" and a result text taken from the chapter's range file.
            case 15:
                if (firstFrame) {
                    firstFrame = false;
                    menuState = new int[1];
                    menuState[0] = 0;
                }

                drawTextCentered(150, messages[27], graphics);
                if (menuState[0] < 10) {
                    ++menuState[0];
                } else {
                    swapGlyphSet();

                    try {
                        String text;
                        // A stored result is fetched by its entry number; a fresh one by the
                        // summed option values, which also stores the matched entry in the record.
                        if (hasStoredText) {
                            text = new StringBuffer().append(title).append("WW").append(lookupTextByIndex()).toString();
                        } else {
                            text = new StringBuffer().append(title).append("WW").append(lookupTextByRange()).toString();
                        }

                        int line = 1;
                        firstPage = new PageNode();
                        currentPage = firstPage;
                        currentPage.number = 1;
                        int pageNumber = 1;
                        int x = 0;
                        textTokens.encode(text);
                        Graphics pageGraphics = currentPage.frame.getGraphics();

                        // Layout as in state 10: 200 px lines, 18 px line pitch, 14 lines per page
                        // and pages chained through previous.
                        for (int index = 0; index < textTokens.codes.length; ++index) {
                            if (textTokens.codes[index] == 126 && x + measureRestOfLine(index) > 200 || x > 200) {
                                x = 0;
                                ++line;

                                while (textTokens.codes[index] == 126 && index < textTokens.codes.length - 1) {
                                    ++index;
                                }
                            }

                            while (textTokens.codes[index] == 127 && index < textTokens.codes.length - 1) {
                                x = 0;
                                ++line;
                                ++index;
                            }

                            if (line > 14) {
                                line = 1;
                                ++pageNumber;
                                PageNode page = new PageNode();
                                page.number = pageNumber;
                                page.next = currentPage;
                                currentPage.previous = page;
                                currentPage = page;
                                pageGraphics = currentPage.frame.getGraphics();
                            }

                            pageGraphics.drawImage(
                                    activeGlyphs.frames[textTokens.codes[index]],
                                    getWidth() - 20 - x - activeGlyphs.frames[textTokens.codes[index]].getWidth(),
                                    40 + (line - 1) * 18,
                                    20
                            );
                            x += activeGlyphs.frames[textTokens.codes[index]].getWidth();
                        }

                        resourceInfo[2] = String.valueOf(pageNumber);
                        currentPage = firstPage;
                        setState(9);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    swapGlyphSet();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws text with its glyph run starting at x: the first code goes at the right end and each
     * later one to the left of the one before, so the run covers x to x + its width.
     */
    private void drawTextAt(final int x, final int y, final String text, final Graphics graphics) {
        textTokens.encode(text);
        int offset = measureText();

        for (int index = 0; index < textTokens.codes.length; ++index) {
            offset -= activeGlyphs.frames[textTokens.codes[index]].getWidth();
            graphics.drawImage(activeGlyphs.frames[textTokens.codes[index]], x + offset, y, 20);
        }
    }

    /**
     * Right-aligns the text with a margin of right pixels, using the same right-to-left order as
     * drawTextAt.
     */
    private void drawTextClipped(final int right, final int y, final String text, final Graphics graphics) {
        textTokens.encode(text);
        int offset = measureText();
        int left = getWidth() - offset - right;

        for (int index = 0; index < textTokens.codes.length; ++index) {
            offset -= activeGlyphs.frames[textTokens.codes[index]].getWidth();
            // Glyphs whose left edge would lie past the right edge are skipped, and drawing stops
            // at the first glyph whose left edge falls below 0, since every later glyph lies
            // further left; a partly visible glyph at the left edge is therefore not drawn.
            if (left + offset <= getWidth()) {
                if (left + offset < 0) {
                    return;
                }

                graphics.drawImage(activeGlyphs.frames[textTokens.codes[index]], left + offset, y, 20);
            }
        }
    }

    /**
     * Centres the run horizontally; glyphs run right to left as in drawTextAt.
     */
    private void drawTextCentered(final int y, final String text, final Graphics graphics) {
        textTokens.encode(text);
        int offset = measureText();
        int left = (getWidth() - offset) / 2;

        for (int index = 0; index < textTokens.codes.length; ++index) {
            offset -= activeGlyphs.frames[textTokens.codes[index]].getWidth();
            graphics.drawImage(activeGlyphs.frames[textTokens.codes[index]], left + offset, y, 20);
        }
    }

    /**
     * Flush against the right edge of the canvas, with the same glyph order.
     */
    private void drawTextRightAligned(final int y, final String text, final Graphics graphics) {
        textTokens.encode(text);
        int offset = measureText();
        int left = getWidth() - offset;

        for (int index = 0; index < textTokens.codes.length; ++index) {
            offset -= activeGlyphs.frames[textTokens.codes[index]].getWidth();
            graphics.drawImage(activeGlyphs.frames[textTokens.codes[index]], left + offset, y, 20);
        }
    }

    /**
     * Switches screens at once without a closing fade; resetting phase and firstFrame makes the
     * next paint run the new screen's setup and opening fade.
     */
    public final void setState(final int state) {
        phase = 0;
        this.state = state;
        firstFrame = true;
    }

    /**
     * Keeps the current screen but starts its phase-2 fade; that screen's paint code calls
     * setState(pendingState) once the bars cover it. In the reader phase 2 is a page transition
     * instead, so keyPressed uses setState there.
     */
    private void fadeOutTo(final int pendingState) {
        this.pendingState = pendingState;
        phase = 2;
        firstFrame = true;
    }

    /**
     * Clears the current displayable and then reports the MIDlet destroyed to the platform.
     */
    private void exit() {
        Display.getDisplay(midlet).setCurrent(null);
        midlet.notifyDestroyed();
    }

    /**
     * Most screens ignore keys until their phase is 1, so input is blocked during fades; the
     * digit-code gate accepts keys at all times. Non-digit keys are matched by the negative codes
     * -1 to -8 as the device reports them, digits by KEY_NUM0 to KEY_NUM9.
     */
    public final void keyPressed(final int keyCode) {
        switch (state) {
            case -1:
                // KEY_NUM0 to KEY_NUM9 equal the characters '0' to '9', so casting the code to
                // char and parsing gives the digit; at most 8 digits are taken.
                if (keyCode <= KEY_NUM9 && keyCode >= KEY_NUM0 && lines[1].length() < 8) {
                    lines[1] = new StringBuffer()
                            .append(lines[1])
                            .append(digitCodes[Integer.parseInt(String.valueOf((char) keyCode))])
                            .toString();
                    lines[2] = new StringBuffer().append(lines[2]).append("a").toString();
                }

                // Removes the last digit from both the typed code and the placeholder string.
                if (keyCode == -8 && lines[1].length() != 0) {
                    lines[1] = lines[1].substring(0, lines[1].length() - 1);
                    lines[2] = lines[2].substring(0, lines[2].length() - 1);
                }

                if (keyCode == -6 || keyCode == -5) {
                    // The typed glyph string must equal the stored one exactly; on a mismatch the
                    // entry is cleared for another try.
                    if (lines[1].compareTo(lines[0]) == 0 && lines[1].length() == lines[0].length()) {
                        setState(0);
                    } else {
                        lines[1] = "";
                        lines[2] = "";
                    }
                }

                if (keyCode == -7) {
                    exit();
                    return;
                }
                break;
            case 0:
                // Any key pressed once the splash has opened starts the fade to the record list.
                if (phase != 1) {
                    return;
                }

                fadeOutTo(1);
                return;
            case 1:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        // Opens the main menu and remembers the highlighted record, 0 when the
                        // list is empty.
                        selectedIndex = menuState[1];
                        fadeOutTo(2);
                        break;
                    case -6:
                    case -5:
                        // Opens the record menu for the highlighted record; nothing happens with
                        // an empty list.
                        if (menuState[1] != 0) {
                            selectedIndex = menuState[1];
                            fadeOutTo(7);
                        }
                        break;
                    case -2:
                        // The menuState[1] != 0 test keeps the cursor from moving in an empty
                        // list.
                        if (menuState[1] < menuState[0] && menuState[1] != 0) {
                            ++menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        fadeOutTo(1);
                        break;
                    case -6:
                    case -5:
                        // Row 1 leads to state 11, row 2 to a new record only while fewer than 10
                        // records exist, rows 3 and 4 to editing and deleting (both need a
                        // selected record), row 5 to the digit-code change, row 6 back to the
                        // splash, and row 7 exits.
                        switch (menuState[1] - 1) {
                            case 0:
                                fadeOutTo(11);
                                break;
                            case 1:
                                if (Integer.parseInt(saveStore.getCount()) < 10) {
                                    fadeOutTo(3);
                                }
                                break;
                            case 2:
                                if (selectedIndex != 0) {
                                    fadeOutTo(4);
                                }
                                break;
                            case 3:
                                if (selectedIndex != 0) {
                                    fadeOutTo(5);
                                }
                                break;
                            case 4:
                                fadeOutTo(6);
                                break;
                            case 5:
                                fadeOutTo(0);
                                break;
                            case 6:
                                exit();
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                        if (menuState[1] < menuState[0]) {
                            ++menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 3:
            case 4:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        fadeOutTo(1);
                        break;
                    case -6:
                    case -5: {
                        int visibleChars = 0;

                        // A name made only of 'V' characters counts as empty, and confirming it
                        // does nothing.
                        for (int index = 0; index < fields[0].length(); ++index) {
                            if (fields[0].charAt(index) != 'V') {
                                ++visibleChars;
                            }
                        }

                        if (visibleChars == 0) {
                            return;
                        }

                        // State 3 appends a new record; state 4 rewrites the selected one and
                        // keeps its chapter slots.
                        if (state == 3) {
                            saveRecord(fields[0], menuState[4], menuState[5], menuState[6], menuState[7], menuState[8], menuState[9]);
                        } else {
                            updateRecord(fields[0], menuState[4], menuState[5], menuState[6], menuState[7], menuState[8], menuState[9]);
                        }
                        fadeOutTo(1);
                        break;
                    }
                    case -4:
                    case -3:
                        // Keys -3 and -4 step the highlighted row's value down or up within its
                        // range: year 1300 to 1400, month 0 to 11, day 1 to 31, hour 0 to 23,
                        // minute 0 to 59 and option 0 or 1. The name row ignores them.
                        switch (menuState[1]) {
                            case 2:
                                if (keyCode == -3 && menuState[4] > 1300) {
                                    --menuState[4];
                                    fields[1] = formatNumber(menuState[4], false);
                                }

                                if (keyCode == -4 && menuState[4] < 1400) {
                                    ++menuState[4];
                                    fields[1] = formatNumber(menuState[4], false);
                                }

                                // After a year change the last month is cut to 29 days unless year
                                // % 4 == 3; e.g. 1370 % 4 = 2, so day 30 of month index 11 becomes
                                // 29.
                                if (menuState[4] % 4 != 3 && menuState[5] == 11 && menuState[6] > 29) {
                                    menuState[6] = 29;
                                    fields[3] = formatNumber(menuState[6], true);
                                }
                                break;
                            case 3:
                                if (keyCode == -3 && menuState[5] > 0) {
                                    --menuState[5];
                                    fields[2] = monthNames[menuState[5]];
                                }

                                if (keyCode == -4 && menuState[5] < 11) {
                                    ++menuState[5];
                                    fields[2] = monthNames[menuState[5]];
                                }

                                // Months from index 6 on have at most 30 days, so a month change
                                // clamps the day before the last-month check.
                                if (menuState[5] >= 6 && menuState[6] > 30) {
                                    menuState[6] = 30;
                                    fields[3] = formatNumber(menuState[6], true);
                                }

                                if (menuState[4] % 4 != 3 && menuState[5] == 11 && menuState[6] > 29) {
                                    menuState[6] = 29;
                                    fields[3] = formatNumber(menuState[6], true);
                                }
                                break;
                            case 4:
                                if (keyCode == -3 && menuState[6] > 1) {
                                    --menuState[6];
                                    fields[3] = formatNumber(menuState[6], true);
                                }

                                if (keyCode == -4 && menuState[6] < 31) {
                                    ++menuState[6];
                                    fields[3] = formatNumber(menuState[6], true);
                                }

                                if (menuState[6] > 30 && menuState[5] >= 6) {
                                    menuState[6] = 30;
                                    fields[3] = formatNumber(menuState[6], true);
                                }

                                if (menuState[4] % 4 != 3 && menuState[5] == 11 && menuState[6] > 29) {
                                    menuState[6] = 29;
                                    fields[3] = formatNumber(menuState[6], true);
                                }
                                break;
                            case 5:
                                if (keyCode == -3 && menuState[7] > 0) {
                                    --menuState[7];
                                    fields[4] = formatNumber(menuState[7], true);
                                }

                                if (keyCode == -4 && menuState[7] < 23) {
                                    ++menuState[7];
                                    fields[4] = formatNumber(menuState[7], true);
                                }
                                break;
                            case 6:
                                if (keyCode == -3 && menuState[8] > 0) {
                                    --menuState[8];
                                    fields[5] = formatNumber(menuState[8], true);
                                }

                                if (keyCode == -4 && menuState[8] < 59) {
                                    ++menuState[8];
                                    fields[5] = formatNumber(menuState[8], true);
                                }
                                break;
                            case 7:
                                if (keyCode == -3 && menuState[9] > 0) {
                                    --menuState[9];
                                    fields[6] = binaryNames[menuState[9]];
                                }

                                if (keyCode == -4 && menuState[9] < 1) {
                                    ++menuState[9];
                                    fields[6] = binaryNames[menuState[9]];
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                        if (menuState[1] < menuState[0]) {
                            ++menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    default:
                        // Multi-tap name entry on the first row
                        if (menuState[1] == 1) {
                            // Each digit press restarts frameCounter at 2, which postpones the
                            // commit done when it wraps to 1; the name holds at most 10 letters.
                            if (keyCode <= KEY_NUM9 && keyCode >= KEY_NUM0) {
                                frameCounter = 2;
                                if (fields[0].length() <= 10) {
                                    // No letter pending: append the first letter of this key's
                                    // group and mark the key as pending.
                                    if (menuState[10] == -1 && fields[0].length() < 10) {
                                        menuState[11] = 0;
                                        menuState[10] = Integer.parseInt(String.valueOf((char) keyCode));
                                        fields[0] = new StringBuffer().append(fields[0]).append(letterGroups[menuState[10]][menuState[11]]).toString();
                                    } else if (menuState[10] == Integer.parseInt(String.valueOf((char) keyCode))) {
                                        menuState[11] = menuState[11] < letterGroups[menuState[10]].length - 1 ? menuState[11] + 1 : 0;
                                        fields[0] = fields[0].substring(0, fields[0].length() - 1);
                                        fields[0] = new StringBuffer().append(fields[0]).append(letterGroups[menuState[10]][menuState[11]]).toString();
                                    } else if (fields[0].length() < 10) {
                                        menuState[11] = 0;
                                        menuState[10] = Integer.parseInt(String.valueOf((char) keyCode));
                                        fields[0] = new StringBuffer().append(fields[0]).append(letterGroups[menuState[10]][menuState[11]]).toString();
                                    }
                                }
                            }

                            // Key -8 deletes the last character of the name.
                            if (keyCode == -8 && fields[0].length() != 0) {
                                fields[0] = fields[0].substring(0, fields[0].length() - 1);
                            }
                        }
                        break;
                }
                return;
            case 5:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        fadeOutTo(1);
                        break;
                    case -6:
                    case -5:
                        // Removes the selected record from the store and returns to the list,
                        // which rereads the count on its next setup.
                        saveStore.removeItem(selectedIndex);
                        fadeOutTo(1);
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                if (phase != 1) {
                    return;
                }

                // Unlike the gate, the raw digits go to lines[1], used only for the length limit
                // and deletion, and the glyph strings in lines[2] are both shown and saved.
                if (keyCode <= KEY_NUM9 && keyCode >= KEY_NUM0 && lines[1].length() < 8) {
                    lines[1] = new StringBuffer().append(lines[1]).append(String.valueOf((char) keyCode)).toString();
                    lines[2] = new StringBuffer().append(lines[2]).append(digitCodes[Integer.parseInt(String.valueOf((char) keyCode))])
                            .toString();
                }

                if (keyCode == -8 && lines[1].length() != 0) {
                    lines[1] = lines[1].substring(0, lines[1].length() - 1);
                    lines[2] = lines[2].substring(0, lines[2].length() - 1);
                }

                if (keyCode == -6 || keyCode == -5) {
                    // An empty entry saves a single space instead of an empty string.
                    if (lines[1].length() == 0) {
                        lines[2] = " ";
                    }

                    saveStore.setName(lines[2]);
                    fadeOutTo(1);
                }

                // Key -7 leaves without saving.
                if (keyCode == -7) {
                    fadeOutTo(1);
                    return;
                }
                break;
            case 7:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        fadeOutTo(1);
                        break;
                    case -6:
                    case -5:
                        // Row 1 opens the details screen. Rows 2 to 5 fill resourceInfo and open
                        // the loader: row 2 uses "k" or "a" by the option flag plus the 1-based
                        // month, e.g. "a3" for option 1 and month index 2; row 3 uses year % 12;
                        // row 4 "days/" plus dayOfYear's count; row 5 "rng/" plus findRangeIndex's
                        // result. Row 6 opens the stored-results list.
                        switch (menuState[1]) {
                            case 1:
                                fadeOutTo(8);
                                break;
                            case 2: {
                                int[] record = parseRecordFields(selectedIndex);
                                resourceInfo = new String[3];
                                resourceInfo[0] = new StringBuffer().append(record[5] == 0 ? "k" : "a")
                                        .append(String.valueOf(record[1] + 1)).toString();
                                resourceInfo[1] = new StringBuffer().append(record[5] == 0 ? "xNV" : "MwuV").append("MoOLuV")
                                        .append(monthNames[record[1]]).toString();
                                randomMode = false;
                                hasStoredText = false;
                                fadeOutTo(10);
                                break;
                            }
                            case 3: {
                                int[] record = parseRecordFields(selectedIndex);
                                resourceInfo = new String[3];
                                resourceInfo[0] = String.valueOf(record[0] % 12);
                                resourceInfo[1] = new StringBuffer().append(messages[33]).append(zodiacNames[record[0] % 12]).toString();
                                randomMode = false;
                                hasStoredText = false;
                                fadeOutTo(10);
                                break;
                            }
                            case 4: {
                                int[] record = parseRecordFields(selectedIndex);
                                resourceInfo = new String[3];
                                // dayOfYear takes the month 1-based, while findRangeIndex below
                                // takes it 0-based.
                                int days = dayOfYear(record[1] + 1, record[2]);
                                int[] today = currentPersianDate();
                                resourceInfo[0] = new StringBuffer().append("days/").append(String.valueOf(days)).toString();
                                resourceInfo[1] = new StringBuffer().append("HlLVlMwOxVV").append(formatNumber(today[2], false))
                                        .append("U").append(formatNumber(today[1], false)).append("U").append(formatNumber(today[0], false))
                                        .toString();
                                randomMode = false;
                                hasStoredText = false;
                                fadeOutTo(10);
                                break;
                            }
                            case 5: {
                                int[] record = parseRecordFields(selectedIndex);
                                resourceInfo = new String[3];
                                int range = findRangeIndex(record[1], record[2]);
                                resourceInfo[0] = new StringBuffer().append("rng/").append(String.valueOf(range)).toString();
                                resourceInfo[1] = new StringBuffer().append("wNKVAMlV").append(rangeNames[range]).append("Vlzo")
                                        .toString();
                                randomMode = false;
                                hasStoredText = false;
                                fadeOutTo(10);
                                break;
                            }
                            case 6:
                                randomMode = false;
                                hasStoredText = false;
                                fadeOutTo(13);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                        if (menuState[1] < menuState[0]) {
                            ++menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                if (phase != 1) {
                    return;
                }

                // Only -7 is handled; it fades back to the record menu.
                if (keyCode == -7) {
                    fadeOutTo(7);
                    return;
                }
                break;
            case 9:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    // Leaves the reader at once with setState, since phase 2 here is a page
                    // transition and not a closing fade.
                    case -7:
                        if (randomMode) {
                            setState(1);
                            break;
                        }

                        setState(7);
                        break;
                    case -6:
                    case -5:
                        // For a stored result, writing 0 into the chapter's slot turns it back to
                        // '0', so the chapter leaves the stored list.
                        if (hasStoredText) {
                            setRecordField(selectedIndex, chapter + 1, 0);
                            setState(7);
                        }
                        break;
                    case -2:
                        // previous leads to the page with the next higher number.
                        if (currentPage.previous != null) {
                            phase = 3;
                        }
                        break;
                    case -1:
                        // next leads to the page with the next lower number.
                        if (currentPage.next != null) {
                            phase = 4;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 11: {
                if (phase != 1) {
                    return;
                }

                if (keyCode != -6 && keyCode != -5) {
                    break;
                }

                // Picks a number from 1 to 70, seeded with the current time, and loads the
                // resource "f" plus that number; randomMode makes the reader's -7 return to the
                // record list.
                Random random = new Random();
                random.setSeed(System.currentTimeMillis());
                int number = random.nextInt(70) + 1;
                resourceInfo = new String[3];
                resourceInfo[0] = new StringBuffer().append("f").append(String.valueOf(number)).toString();
                resourceInfo[1] = new StringBuffer().append(formatNumber(number, false)).append("V").append(messages[38]).toString();
                randomMode = true;
                fadeOutTo(10);
                return;
            }
            case 12:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        fadeOutTo(13);
                        break;
                    case -6:
                    case -5:
                        // The chapter number is the title index: first visible index plus
                        // highlighted row, minus one for the 1-based row.
                        loadChapter(menuState[1] + menuState[6] - 1);
                        fadeOutTo(14);
                        break;
                    case -2:
                        // Moves the highlight down to row 12, then scrolls the list; the first
                        // visible index stops at 48, where row 12 shows the 60th title.
                        if (menuState[1] < 12) {
                            ++menuState[1];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            break;
                        }

                        if (menuState[6] < menuState[0] - 12) {
                            ++menuState[6];
                            menuState[2] = 0;
                            menuState[5] = 1;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            break;
                        }

                        if (menuState[6] > 0) {
                            --menuState[6];
                            menuState[2] = 0;
                            menuState[5] = 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 13:
                if (phase != 1) {
                    return;
                }

                switch (keyCode) {
                    case -7:
                        fadeOutTo(7);
                        break;
                    // Key -6 switches to the full title list in state 12.
                    case -6:
                        fadeOutTo(12);
                        break;
                    case -5:
                    case KEY_NUM5:
                        // An empty list has nothing to open.
                        if (menuState[0] == 0) {
                            break;
                        }
                        resourceInfo = new String[3];
                        resourceInfo[1] = messages[44];
                        // The three arrays share one index, so chapter, title and slot value
                        // belong to the highlighted entry; hasStoredText sends the loader to
                        // lookupTextByIndex.
                        chapter = storedChapters[menuState[1] + menuState[6] - 1];
                        title = lines[menuState[1] + menuState[6] - 1];
                        total = storedResults[menuState[1] + menuState[6] - 1];
                        hasStoredText = true;
                        fadeOutTo(15);
                        break;
                    case -2:
                        if (menuState[1] < menuState[7]) {
                            ++menuState[1];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            break;
                        }

                        // Scrolls once the highlight is on the last shown row; e.g. with 15
                        // entries that row is 12, so the first visible index may rise to 3 and
                        // show entries 3 to 14. With fewer than 12 entries the highlight already
                        // sits on the last entry and nothing scrolls.
                        if (menuState[6] < menuState[0] - menuState[1]) {
                            ++menuState[6];
                            menuState[2] = 0;
                            menuState[5] = 1;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            break;
                        }

                        if (menuState[6] > 0) {
                            --menuState[6];
                            menuState[2] = 0;
                            menuState[5] = 1;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 14:
                if (phase != 1) {
                    return;
                }

                // Key -6 goes back a page and restores the option chosen there from
                // pageData[pageIndex][7].
                switch (keyCode) {
                    case -7:
                        fadeOutTo(7);
                        break;
                    case -6:
                        if (pageIndex > 0) {
                            --pageIndex;
                            menuState[1] = Integer.parseInt(pageData[pageIndex][7]);
                            renderPage(pageImage, pageData[pageIndex][0]);
                            lines = new String[3];
                            lines[0] = pageData[pageIndex][2];
                            lines[1] = pageData[pageIndex][4];
                            lines[2] = pageData[pageIndex][6];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            return;
                        }
                        break;
                    case -5:
                    case KEY_NUM5:
                        // Advancing stores the chosen option first, then renders the next page and
                        // resets the highlight to option 1.
                        if (pageIndex < pageCount - 1) {
                            pageData[pageIndex][7] = String.valueOf(menuState[1]);
                            ++pageIndex;
                            renderPage(pageImage, pageData[pageIndex][0]);
                            lines = new String[3];
                            lines[0] = pageData[pageIndex][2];
                            lines[1] = pageData[pageIndex][4];
                            lines[2] = pageData[pageIndex][6];
                            menuState[1] = 1;
                            menuState[2] = 0;
                            menuState[5] = 1;
                            return;
                        }

                        // On the last page the choice is stored and the result loader starts with
                        // hasStoredText false, so the options of every page are summed; each page
                        // has a stored choice by then, because it was left forward.
                        pageData[pageIndex][7] = String.valueOf(menuState[1]);
                        resourceInfo = new String[3];
                        resourceInfo[1] = messages[44];
                        hasStoredText = false;
                        fadeOutTo(15);
                        return;
                    case -2:
                        // Options are limited to 1..3 by menuState[0].
                        if (menuState[1] < menuState[0]) {
                            ++menuState[1];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            return;
                        }
                        break;
                    case -1:
                        if (menuState[1] > 1) {
                            --menuState[1];
                            menuState[2] = 0;
                            menuState[5] = 1;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Record layout: name(10) year(4) month(2) day(2) hour(2) minute(2) option(1), then 60 per-chapter slots
    private void saveRecord(String name, int year, int month, int day, int hour, int minute, int option) {
        // Builds an 83-character record: the name padded with spaces or cut to 10, the year as
        // written (four digits for the allowed 1300..1400), month, day, hour and minute each
        // left-aligned in two characters, the option flag and 60 '0' slots. E.g. "ab", 1369, 0, 1,
        // 0, 0, 1 gives "ab" plus 8 spaces, "1369", "0 1 0 0 ", "1" and 60 zeros.
        String record = new StringBuffer().append(name).append("          ").toString().substring(0, 10)
                .concat(String.valueOf(year))
                .concat(String.valueOf(month).concat("  ").substring(0, 2))
                .concat(String.valueOf(day).concat("  ").substring(0, 2))
                .concat(String.valueOf(hour).concat("  ").substring(0, 2))
                .concat(String.valueOf(minute).concat("  ").substring(0, 2))
                .concat(String.valueOf(option))
                .concat("000000000000000000000000000000000000000000000000000000000000");
        // Appends the record as a new item in saveStore.
        saveStore.addItem(record);
    }

    private void updateRecord(String name, int year, int month, int day, int hour, int minute, int option) {
        // Same head as saveRecord, but keeps the 60 chapter slots of the record being replaced.
        String record = new StringBuffer().append(name).append("          ").toString().substring(0, 10)
                .concat(String.valueOf(year))
                .concat(String.valueOf(month).concat("  ").substring(0, 2))
                .concat(String.valueOf(day).concat("  ").substring(0, 2))
                .concat(String.valueOf(hour).concat("  ").substring(0, 2))
                .concat(String.valueOf(minute).concat("  ").substring(0, 2))
                .concat(String.valueOf(option))
                .concat(recordTail(selectedIndex));
        saveStore.setItem(selectedIndex, record);
    }

    /**
     * Reads back the fixed positions saveRecord wrote; trimming undoes the two-character padding,
     * so "5 " parses as 5. Returns year, 0-based month, day, hour, minute and option flag.
     */
    private int[] parseRecordFields(final int item) {
        String record = saveStore.getItem(item);
        int[] values = new int[6];
        values[0] = Integer.parseInt(record.substring(10, 14).trim());
        values[1] = Integer.parseInt(record.substring(14, 16).trim());
        values[2] = Integer.parseInt(record.substring(16, 18).trim());
        values[3] = Integer.parseInt(record.substring(18, 20).trim());
        values[4] = Integer.parseInt(record.substring(20, 22).trim());
        values[5] = Integer.parseInt(record.substring(22, 23).trim());
        return values;
    }

    /**
     * The 60 chapter slots, one character each, after the 23-character head.
     */
    private String recordTail(final int item) {
        return saveStore.getItem(item).substring(23, 83);
    }

    /**
     * Replaces the character of the 1-based slot with '0' for value 0, or else with the character
     * whose code is value, so a value of 3 is stored as char code 3 and read back as 3 by
     * loadSelectedTexts. All three branches rebuild the tail with the new character at position
     * slot - 1.
     */
    private void setRecordField(final int item, final int slot, final int value) {
        String record = saveStore.getItem(item);
        String head = record.substring(0, 23);
        String tail = record.substring(23, 83);
        String updated;
        if (slot == 1) {
            updated = new StringBuffer()
                    .append(String.valueOf(value == 0 ? '0' : (char) value))
                    .append(tail.substring(slot, tail.length()))
                    .toString();
        } else if (slot == 60) {
            updated = new StringBuffer()
                    .append(tail.substring(0, slot - 1))
                    .append(String.valueOf(value == 0 ? '0' : (char) value))
                    .toString();
        } else {
            updated = new StringBuffer()
                    .append(tail.substring(0, slot - 1))
                    .append(String.valueOf(value == 0 ? '0' : (char) value))
                    .append(tail.substring(slot, tail.length()))
                    .toString();
        }

        saveStore.setItem(item, new StringBuffer().append(head).append(updated).toString());
    }

    /**
     * Builds the digits from the least significant end by prepending, so 0 still yields one digit;
     * twoDigits pads a single digit with the glyph for 0. E.g. 7 becomes "h", or "ah" with
     * padding, and 1369 becomes "bdgj".
     */
    private String formatNumber(int value, final boolean twoDigits) {
        String text = "";

        do {
            text = new StringBuffer().append(digitCodes[value % 10]).append(text).toString();
        } while ((value /= 10) != 0);

        if (twoDigits && text.length() == 1) {
            return new StringBuffer().append("a").append(text).toString();
        }

        return text;
    }

    /**
     * Converts a date with a 1-based month into a Gregorian {year, month, day}: it counts the day
     * within the year from 0, adds it to March 20 (when year % 4 == 3) or March 21, and walks
     * forward through Gregorian month lengths. E.g. 1369/2/1 is 31 days in, 31 + 21 > 31, so 31 -
     * 10 = 21 days remain past March, giving 1990-04-21; 1369/1/1 gives 1990-03-21.
     */
    private int[] persianToGregorian(int year, int month, int day) {
        int gregorianYear = year + 621;
        int gregorianMonth = 3;
        int marchOffset = year % 4 == 3 ? 20 : 21;
        int daysBeforeMonth;
        if (month <= 7) {
            daysBeforeMonth = 31 * (month - 1);
        } else {
            daysBeforeMonth = 186 + 30 * (month - 7);
        }

        int dayOfYear = daysBeforeMonth + day;
        dayOfYear--;
        // Row 0 (leap) when the Gregorian year is divisible by 4; the month loop recomputes it
        // whenever it crosses into January.
        int leap = gregorianYear % 4 == 0 ? 0 : 1;
        if (dayOfYear + marchOffset <= gregorianMonthLengths[leap][2]) {
            return new int[]{gregorianYear, 3, marchOffset + dayOfYear};
        }

        int rest = dayOfYear - (gregorianMonthLengths[leap][2] - marchOffset);
        gregorianMonth++;
        while (rest > gregorianMonthLengths[leap][gregorianMonth - 1]) {
            rest -= gregorianMonthLengths[leap][gregorianMonth - 1];
            if (++gregorianMonth > 12) {
                gregorianMonth = 1;
                gregorianYear++;
                leap = gregorianYear % 4 == 0 ? 0 : 1;
            }
        }

        return new int[]{gregorianYear, gregorianMonth, rest};
    }

    /**
     * Reads menuState[4] to [6] as today's date, so it needs state 8's 12-slot menuState;
     * refreshDate updates them first. It counts the days from the given date to the end of its
     * year, adds the time left after the given hour and minute plus the current time, and carries
     * those days forward from today's date. E.g. 1369/12/29 at 23:59, with today 1400/1/1 at
     * 10:05:30, gives {30, 0, 0, 10, 5, 30}.
     */
    private int[] timeUntil(int year, int month, int day, int hour, int minute) {
        refreshDate();
        int[] now = currentTime();
        int currentYear = menuState[4];
        int currentMonth = menuState[5];
        int currentDay = menuState[6];
        int nowHour = now[0];
        int nowMinute = now[1];
        int nowSecond = now[2];
        int daysBeforeMonth;
        if (month <= 7) {
            daysBeforeMonth = 31 * (month - 1);
        } else {
            daysBeforeMonth = 186 + 30 * (month - 7);
        }

        int dayOfYear = daysBeforeMonth + day;
        int daysLeft;
        if (year % 4 == 3) {
            daysLeft = 366 - dayOfYear;
        } else {
            daysLeft = 365 - dayOfYear;
        }

        // Minutes and hours beyond 59 and 23 are carried into hours and an extra day.
        int hours = 23 - hour + nowHour;
        int minutes;
        if ((minutes = 59 - minute + nowMinute) >= 60) {
            minutes -= 60;
            hours++;
        }

        if (hours >= 24) {
            hours -= 24;
            daysLeft++;
        }

        int leap = year % 4 == 3 ? 0 : 1;
        // If the days still fit in the current month, the result is read straight off today's
        // date; otherwise the loop walks the following months, wrapping after month 12 into the
        // next year.
        if (daysLeft + currentDay <= persianMonthLengths[leap][currentMonth - 1]) {
            return new int[]{currentYear - year - 1, currentMonth - 1, currentDay + daysLeft - 1, hours, minutes, nowSecond};
        }

        int rest = daysLeft - (persianMonthLengths[leap][currentMonth - 1] - currentDay);
        currentMonth++;
        int monthIndex = (currentMonth - 1) % 12 + 1;
        while (rest > persianMonthLengths[leap][monthIndex - 1]) {
            rest -= persianMonthLengths[leap][monthIndex - 1];
            if (++monthIndex > 12) {
                monthIndex = 1;
                currentYear++;
            }
        }

        return new int[]{currentYear - year - 1, monthIndex - 1, rest - 1, hours, minutes, nowSecond};
    }

    /**
     * Returns the days from the given 1-based month and day to the end of the year, plus today's
     * day of the year, minus 366 once that sum reaches 366. E.g. month 12, day 20 with today
     * 1400/1/10 (29-day last month) gives 9 + 10 = 19.
     */
    private int dayOfYear(int month, int day) {
        int[] today = currentPersianDate();
        int todayYear = today[0];
        int todayMonth = today[1];
        int todayDay = today[2];
        int daysBeforeMonth;
        if (todayMonth <= 7) {
            daysBeforeMonth = 31 * (todayMonth - 1);
        } else {
            daysBeforeMonth = 186 + 30 * (todayMonth - 7);
        }

        int todayOfYear = daysBeforeMonth + todayDay;
        int leap = todayYear % 4 == 3 ? 0 : 1;
        int days = persianMonthLengths[leap][month - 1] - day;
        for (int nextMonth = month + 1; nextMonth <= 12; nextMonth++) {
            days += persianMonthLengths[leap][nextMonth - 1];
        }

        int result;
        if ((result = days + todayOfYear) >= 366) {
            result -= 366;
        }

        return result;
    }

    /**
     * Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so these fixed substrings are
     * the hour, minute and second in the default time zone.
     */
    private static int[] currentTime() {
        String now = new Date().toString();
        return new int[]{Integer.parseInt(now.substring(11, 13)), Integer.parseInt(now.substring(14, 16)),
                Integer.parseInt(now.substring(17, 19))};
    }

    /**
     * Turns the current time into a date of the 12-month calendar the records use: whole days
     * since 1970 in UTC, minus 1174, are split into 1461-day cycles starting at year 1351, where
     * the first three years have 365 days and the fourth 366. That fourth year, 1355 + 4k, has
     * year % 4 == 3, the same leap test the other methods use.
     */
    private static int[] currentPersianDate() {
        Date date = new Date();
        int days = (int) (date.getTime() / 86400000L);
        days -= 1174;
        // Four-year cycles of 1461 days
        int cycles = days / 1461;
        int dayInCycle;
        // A remainder of 0 is the last day of the previous cycle, not the first of a new one.
        if ((dayInCycle = days % 1461) == 0) {
            dayInCycle = 1461;
            cycles--;
        }

        int year = 1351 + cycles * 4;
        int dayOfYear;
        if (dayInCycle <= 1095) {
            // E.g. day 400 of a cycle: 400 / 365 + 1 = 2 years past the cycle base, day 35; day
            // 365 leaves a remainder of 0 and is moved back to day 365 of the year before.
            year += dayInCycle / 365 + 1;
            if ((dayOfYear = dayInCycle % 365) == 0) {
                year--;
                dayOfYear = 365;
            }
        } else {
            year += 4;
            if (dayInCycle != 1461) {
                dayOfYear = dayInCycle % 365;
            } else {
                dayOfYear = 366;
            }

            if (dayOfYear == 0) {
                dayOfYear = 365;
            }
        }

        int month;
        int day;
        // Day 337 onward is month 12, days 187 to 336 fall in the 30-day months 7 to 11, and the
        // rest in the 31-day months 1 to 6; e.g. day 200 gives month 7 day 14, and day 186 gives
        // month 6 day 31 after the zero-remainder correction.
        if (dayOfYear > 336) {
            month = 12;
            day = dayOfYear - 336;
        } else if (dayOfYear > 186) {
            dayOfYear -= 186;
            month = 7 + dayOfYear / 30;
            if ((day = dayOfYear % 30) == 0) {
                month--;
                day = 30;
            }
        } else {
            month = 1 + dayOfYear / 31;
            if ((day = dayOfYear % 31) == 0) {
                month--;
                day = 31;
            }
        }

        return new int[]{year, month, day};
    }

    /**
     * Writes today's date into menuState[4] to [6]; callers must have a menuState with at least 7
     * slots.
     */
    private void refreshDate() {
        int[] today = currentPersianDate();
        menuState[4] = today[0];
        menuState[5] = today[1];
        menuState[6] = today[2];
    }

    /**
     * Scans the triples of the row for the 0-based month and returns the range index of the first
     * one whose first and last day enclose day, or -1; e.g. month 0, day 15 matches the triple
     * 12..21 and returns 17.
     */
    private int findRangeIndex(int month, int day) {
        for (int index = 0; index < rangeTable[month].length; index += 3) {
            if (day >= rangeTable[month][index] && day <= rangeTable[month][index + 1]) {
                return rangeTable[month][index + 2];
            }
        }

        return -1;
    }

    /**
     * Holding a key repeats its action, so lists keep scrolling and digits keep being entered.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Reads the title of each of the 60 chapter files: one byte n, then n ASCII digits giving a
     * length L, then one byte that is skipped and L - 1 title bytes. A file that fails to load
     * leaves null in its slot and the loop goes on.
     */
    private static String[] loadAllTexts() {
        String[] texts = new String[60];

        for (int index = 0; index < 60; ++index) {
            try {
                InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
                        new StringBuffer().append("/txt/rvn/").append(String.valueOf(index)).append(".txt").toString()
                );
                byte[] lengthBuf = new byte[in.read()];
                in.read(lengthBuf);
                byte[] textBuf = new byte[Integer.parseInt(new String(lengthBuf)) - 1];
                in.read();
                in.read(textBuf);
                texts[index] = new String(textBuf);
                in.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return texts;
    }

    /**
     * Lists only the chapters whose slot in the selected record is not '0'. storedChapters keeps the
     * 0-based chapter number and storedResults the stored value, both in the same order as the
     * returned titles.
     */
    private String[] loadSelectedTexts() {
        // The slots are the 60 characters after the record head; the first pass counts the filled
        // ones so both arrays get their exact size.
        char[] slots = recordTail(selectedIndex).toCharArray();
        int count = 0;

        for (int index = 0; index < 60; ++index) {
            if (slots[index] != '0') {
                ++count;
            }
        }

        storedChapters = new int[count];
        storedResults = new int[count];
        int filled = 0;

        for (int index = 0; index < 60; ++index) {
            if (slots[index] != '0') {
                storedChapters[filled] = index;
                // Stores the char code of the slot, which lookupTextByRange set to i + 1 for entry
                // i.
                storedResults[filled] = slots[index];
                ++filled;
            }
        }

        String[] texts = new String[filled];

        // Titles are read with the same header format as in loadAllTexts.
        for (int index = 0; index < filled; ++index) {
            try {
                InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
                        new StringBuffer().append("/txt/rvn/").append(String.valueOf(storedChapters[index]))
                                .append(".txt").toString()
                );
                byte[] lengthBuf = new byte[in.read()];
                in.read(lengthBuf);
                byte[] textBuf = new byte[Integer.parseInt(new String(lengthBuf)) - 1];
                in.read();
                in.read(textBuf);
                texts[index] = new String(textBuf);
                in.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return texts;
    }

    /**
     * Reads the title as loadAllTexts does, then page blocks until end of stream: n, n digits
     * giving L, L bytes of page text, and for each of three options one value byte, n, n digits
     * and L bytes of label. Unlike the title, these blocks skip no byte. At most 80 pages fit in
     * pageData.
     */
    private void loadChapter(int chapter) {
        this.chapter = chapter;
        pageData = new String[80][];

        try {
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
                    new StringBuffer().append("/txt/rvn/").append(String.valueOf(chapter)).append(".txt").toString()
            );
            byte[] lengthBuf = new byte[in.read()];
            in.read(lengthBuf);
            byte[] textBuf = new byte[Integer.parseInt(new String(lengthBuf)) - 1];
            in.read();
            in.read(textBuf);
            title = new String(textBuf);
            pageCount = 0;

            int lengthSize;
            while ((lengthSize = in.read()) != -1) {
                pageData[pageCount] = new String[8];

                lengthBuf = new byte[lengthSize];
                in.read(lengthBuf);
                textBuf = new byte[Integer.parseInt(new String(lengthBuf))];
                in.read(textBuf);
                pageData[pageCount][0] = new String(textBuf);

                for (int option = 0; option < 3; ++option) {
                    pageData[pageCount][option * 2 + 1] = String.valueOf(in.read());
                    lengthBuf = new byte[in.read()];
                    in.read(lengthBuf);
                    textBuf = new byte[Integer.parseInt(new String(lengthBuf))];
                    in.read(textBuf);
                    pageData[pageCount][option * 2 + 2] = new String(textBuf);
                }

                pageData[pageCount][7] = "0";
                ++pageCount;
            }
            in.close();

            // Starts at the first page, creating the 240×302 page image only once and reusing it
            // afterwards.
            pageIndex = 0;
            if (pageImage == null) {
                pageImage = Image.createImage(240, 302);
            }

            renderPage(pageImage, pageData[pageIndex][0]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Flips activeGlyphs between the two sheets; any value other than glyphSetA becomes glyphSetA.
     */
    private void swapGlyphSet() {
        activeGlyphs = activeGlyphs == glyphSetA ? glyphSetB : glyphSetA;
    }

    /**
     * Draws the background and then the text into frame with the other glyph set, wrapping as the
     * reader layout does but with no special handling of line-break codes; only 11 rows fit, from
     * y 40 to y 220, and text beyond them is left out.
     */
    private void renderPage(final Image frame, final String text) {
        int row = 1;
        int xOffset = 0;

        textTokens.encode(text);
        Graphics graphics = frame.getGraphics();
        graphics.drawImage(backgroundImage, 0, 0, 20);
        swapGlyphSet();

        for (int i = 0; i < textTokens.codes.length; ++i) {
            if (textTokens.codes[i] == 126 && xOffset + measureRestOfLine(i) > 200 || xOffset > 200) {
                xOffset = 0;
                ++row;

                while (textTokens.codes[i] == 126 && i < textTokens.codes.length - 1) {
                    ++i;
                }
            }

            if (row > 11) {
                break;
            }

            graphics.drawImage(
                    activeGlyphs.frames[textTokens.codes[i]],
                    getWidth() - 20 - xOffset - activeGlyphs.frames[textTokens.codes[i]].getWidth(),
                    40 + (row - 1) * 18,
                    20
            );
            xOffset += activeGlyphs.frames[textTokens.codes[i]].getWidth();
        }

        swapGlyphSet();
    }

    /**
     * Sums, over every page, the value of the chosen option: choice c reads pageData[i][2c - 1],
     * so choices 1, 2 and 3 read columns 1, 3 and 5. E.g. values 4, 0 and 7 chosen on three pages
     * give 11. Every page must have a stored choice, since "0" would read column -1.
     */
    private void computeTotal() {
        total = 0;

        for (int i = 0; i < pageCount; ++i) {
            total += Integer.parseInt(pageData[i][Integer.parseInt(pageData[i][7]) * 2 - 1]);
        }
    }

    /**
     * Reads /txt/rvn/<chapter>a.txt: a count byte, then per entry a min byte, a max byte, n, n
     * digits giving L and L bytes of text. The first entry whose min..max contains total wins, and
     * its number i + 1 is written into the chapter's record slot before the text is returned;
     * without a match, or on any exception, a fixed fallback string comes back.
     */
    private String lookupTextByRange() {
        computeTotal();

        try {
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
                    new StringBuffer().append("/txt/rvn/").append(String.valueOf(chapter)).append("a.txt").toString()
            );
            int rangeCount = in.read();

            for (int i = 0; i < rangeCount; ++i) {
                int min = in.read();
                int max = in.read();
                byte[] lengthBuf = new byte[in.read()];
                in.read(lengthBuf);
                byte[] textBuf = new byte[Integer.parseInt(new String(lengthBuf))];
                in.read(textBuf);
                if (total >= min && total <= max) {
                    setRecordField(selectedIndex, chapter + 1, i + 1);
                    in.close();
                    return new String(textBuf);
                }
            }

            in.close();
            return "NlMAtB";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "NlMAtB";
        }
    }

    /**
     * Walks the same file format but picks entry total - 1, where total is the slot value i + 1
     * that lookupTextByRange stored, so the same text returns without the option sums.
     */
    private String lookupTextByIndex() {
        try {
            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(
                    new StringBuffer().append("/txt/rvn/").append(String.valueOf(chapter)).append("a.txt").toString()
            );
            int rangeCount = in.read();

            for (int i = 0; i < rangeCount; ++i) {
                in.read();
                in.read();
                byte[] lengthBuf = new byte[in.read()];
                in.read(lengthBuf);
                byte[] textBuf = new byte[Integer.parseInt(new String(lengthBuf))];
                in.read(textBuf);
                if (i == total - 1) {
                    in.close();
                    return new String(textBuf);
                }
            }

            in.close();
            return "NlMAtB";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "NlMAtB";
        }
    }
}
