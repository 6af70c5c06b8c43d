/*
 * Sets up text rendering for the game. init picks glyph offset and advance tables for the screen
 * size, builds two BitmapFont instances from /fnt.png and /fnt2.png, and keeps the small platform
 * Font as a fallback. stringWidth and drawString route each request by font index: 0 goes to the
 * primary bitmap font and 1 to the secondary. Only measuring falls back to the platform font for
 * other indexes. All state is static and shared, so init runs before any measuring or drawing, and
 * refresh re-reads both bitmap font heights afterwards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class FontManager {
    private static Font activeFont = null; // fallback/current font
    private static Font largeFont = null; // Font instances from the platform
    static Font defaultFont = null;
    private static Font smallFont = null;
    static BitmapFont primaryFont = null; // Two bitmap fonts (primary/secondary) with per-glyph widths
    private static BitmapFont secondaryFont = null;
    static int primaryHeight; // Heights for each font
    static int secondaryHeight;
    /**
     * Starts true, and every assignment in this class sets it true again, so the bitmap branches
     * in stringWidth and drawString are taken whenever the index is 0 or 1.
     */
    private static boolean ready = true; // True when bitmap fonts are loaded and ready
    private static short[] primaryOffsets; // Per-font glyph x offsets and advances
    private static short[] secondaryOffsets;
    private static byte[] primaryAdvances;
    private static byte[] secondaryAdvances;
    /**
     * Set per resolution in init: -2 up to 240x400, -3 at 320x480, -5 from 360x640 up. It is
     * passed as the spacing argument of the secondary BitmapFont, while the primary font is always
     * built with 1.
     */
    private static int secondarySpacing = 0;

    // ----- Initialization -----

    /**
     * Picks glyph offsets/advances based on screen size, loads bitmap fonts, and sets fallback to
     * the smallest platform Font.
     */
    static final void init(int width, int height) {

        System.out.println("ideme sem");

        // Load plain platform fonts used as fallback or fixed-width labels
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Each block matches one exact width/height pair. Sizes up to 240x400 use the small tables
        // for both fonts, 320x480 pairs the large primary tables with the small secondary ones,
        // and 360x640 and above use the large tables for both.
        if (width == 176 && height == 220) {
            primaryOffsets = FontData.primaryOffsetsSmall;
            primaryAdvances = FontData.primaryAdvancesSmall;
            secondaryOffsets = FontData.secondaryOffsetsSmall;
            secondaryAdvances = FontData.secondaryAdvancesSmall;
            secondarySpacing = -2;
        }
        if (width == 240 && height == 320) {
            primaryOffsets = FontData.primaryOffsetsSmall;
            primaryAdvances = FontData.primaryAdvancesSmall;
            secondaryOffsets = FontData.secondaryOffsetsSmall;
            secondaryAdvances = FontData.secondaryAdvancesSmall;
            secondarySpacing = -2;
        }
        if (width == 240 && height == 400) {
            primaryOffsets = FontData.primaryOffsetsSmall;
            primaryAdvances = FontData.primaryAdvancesSmall;
            secondaryOffsets = FontData.secondaryOffsetsSmall;
            secondaryAdvances = FontData.secondaryAdvancesSmall;
            secondarySpacing = -2;
        }
        if (width == 320 && height == 480) {
            primaryOffsets = FontData.primaryOffsetsLarge;
            primaryAdvances = FontData.primaryAdvancesLarge;
            secondaryOffsets = FontData.secondaryOffsetsSmall;
            secondaryAdvances = FontData.secondaryAdvancesSmall;
            secondarySpacing = -3;
        }
        if (width == 360 && height == 640) {
            primaryOffsets = FontData.primaryOffsetsLarge;
            primaryAdvances = FontData.primaryAdvancesLarge;
            secondaryOffsets = FontData.secondaryOffsetsLarge;
            secondaryAdvances = FontData.secondaryAdvancesLarge;
            secondarySpacing = -5;
        }
        if (width == 480 && height == 800) {
            primaryOffsets = FontData.primaryOffsetsLarge;
            primaryAdvances = FontData.primaryAdvancesLarge;
            secondaryOffsets = FontData.secondaryOffsetsLarge;
            secondaryAdvances = FontData.secondaryAdvancesLarge;
            secondarySpacing = -5;
        }
        if (width == 480 && height == 854) {
            primaryOffsets = FontData.primaryOffsetsLarge;
            primaryAdvances = FontData.primaryAdvancesLarge;
            secondaryOffsets = FontData.secondaryOffsetsLarge;
            secondaryAdvances = FontData.secondaryAdvancesLarge;
            secondarySpacing = -5;
        }

        // Both fonts take their character maps from FontData and the offset/advance tables chosen
        // above, so the size blocks must run before these constructors.
        Image primaryImage = ResourceLoader.loadImage("/fnt.png");
        Image secondaryImage = ResourceLoader.loadImage("/fnt2.png");
        primaryFont = new BitmapFont(primaryImage, FontData.primaryCharMap, primaryOffsets, primaryAdvances, 1, false);
        secondaryFont = new BitmapFont(secondaryImage, FontData.secondaryCharMap, secondaryOffsets, secondaryAdvances, secondarySpacing, false);

        System.out.println("fonty");

        FontData.init();
        FontManager.ready = true;

        // Makes the small platform font the fallback for stringWidth and stores its height in
        // primaryHeight. secondaryHeight is not set here; refresh sets both heights from the
        // bitmap fonts.
        primaryHeight = (activeFont = smallFont).getHeight();
    }

    /**
     * Re-applies current font metrics (bitmap fonts) from BitmapFont.
     */
    static final void refresh() {
        // Reads heights from the fonts built by init, so it can only run after init.
        ready = true;
        primaryHeight = primaryFont.getHeight();
        secondaryHeight = secondaryFont.getHeight();
    }

    /**
     * Measures text using the requested font index:
     * 0 = primary, 1 = secondary, else fallback platform font.
     */
    static final int stringWidth(String text, int fontId) {
        // Index 0 or 1 is measured with a bitmap font. Any other index is measured with
        // activeFont, the small platform font chosen in init.
        if (FontManager.ready) {
            if (fontId == 0) {
                return primaryFont.stringWidth(text);
            }
            if (fontId == 1) {
                return secondaryFont.stringWidth(text);
            }
        }
        return activeFont.stringWidth(text);
    }

    /**
     * Draws text using the requested bitmap font index; nothing is drawn otherwise.
     */
    static final void drawString(String text, int x, int y, int fontId, Graphics g) {
        // Unlike stringWidth there is no platform-font fallback, so an index other than 0 or 1
        // draws nothing. BitmapFont.drawString takes the Graphics first and the text last.
        if (FontManager.ready) {
            if (fontId == 0) {
                primaryFont.drawString(g, x, y, text);
            }
            if (fontId == 1) {
                secondaryFont.drawString(g, x, y, text);
            }
        }
    }
}
