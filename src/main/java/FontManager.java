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
    private static boolean ready = true; // True when bitmap fonts are loaded and ready
    private static short[] primaryWidths; // Per-font glyph width tables and packed bitmap data
    private static short[] secondaryWidths;
    private static byte[] primaryData;
    private static byte[] secondaryData;
    private static int dataOffset = 0;

    // ----- Initialization -----

    /**
     * Picks font widths/data based on screen size, loads bitmap fonts, and sets fallback to
     * the smallest platform Font.
     */
    static final void init(int width, int height) {

        System.out.println("ideme sem");

        // Load plain platform fonts used as fallback or fixed-width labels
        largeFont = Font.getFont(0, 0, 16);
        defaultFont = Font.getFont(0, 0, 0);
        smallFont = Font.getFont(0, 0, 8);
        if (width == 176 && height == 220) {
            primaryWidths = FontData.primaryWidthsSmall;
            primaryData = FontData.primaryDataSmall;
            secondaryWidths = FontData.secondaryWidthsSmall;
            secondaryData = FontData.secondaryDataSmall;
            dataOffset = -2;
        }
        if (width == 240 && height == 320) {
            primaryWidths = FontData.primaryWidthsSmall;
            primaryData = FontData.primaryDataSmall;
            secondaryWidths = FontData.secondaryWidthsSmall;
            secondaryData = FontData.secondaryDataSmall;
            dataOffset = -2;
        }
        if (width == 240 && height == 400) {
            primaryWidths = FontData.primaryWidthsSmall;
            primaryData = FontData.primaryDataSmall;
            secondaryWidths = FontData.secondaryWidthsSmall;
            secondaryData = FontData.secondaryDataSmall;
            dataOffset = -2;
        }
        if (width == 320 && height == 480) {
            primaryWidths = FontData.primaryWidthsLarge;
            primaryData = FontData.primaryDataLarge;
            secondaryWidths = FontData.secondaryWidthsSmall;
            secondaryData = FontData.secondaryDataSmall;
            dataOffset = -3;
        }
        if (width == 360 && height == 640) {
            primaryWidths = FontData.primaryWidthsLarge;
            primaryData = FontData.primaryDataLarge;
            secondaryWidths = FontData.secondaryWidthsLarge;
            secondaryData = FontData.secondaryDataLarge;
            dataOffset = -5;
        }
        if (width == 480 && height == 800) {
            primaryWidths = FontData.primaryWidthsLarge;
            primaryData = FontData.primaryDataLarge;
            secondaryWidths = FontData.secondaryWidthsLarge;
            secondaryData = FontData.secondaryDataLarge;
            dataOffset = -5;
        }
        if (width == 480 && height == 854) {
            primaryWidths = FontData.primaryWidthsLarge;
            primaryData = FontData.primaryDataLarge;
            secondaryWidths = FontData.secondaryWidthsLarge;
            secondaryData = FontData.secondaryDataLarge;
            dataOffset = -5;
        }

        Image image = ResourceLoader.loadImage("/fnt.png");
        Image image1 = ResourceLoader.loadImage("/fnt2.png");
        primaryFont = new BitmapFont(image, FontData.primaryCharMap, primaryWidths, primaryData, 1, false);
        secondaryFont = new BitmapFont(image1, FontData.secondaryCharMap, secondaryWidths, secondaryData, dataOffset, false);

        System.out.println("fonty");

        FontData.init();
        {

            int fontSize = Font.SIZE_SMALL;
        }
        FontManager.ready = true;

        primaryHeight = (activeFont = smallFont).getHeight();
    }

    /**
     * Re-applies current font metrics (bitmap fonts) from BitmapFont2.
     */
    static final void refresh() {
        ready = true;
        primaryHeight = primaryFont.getHeight();
        secondaryHeight = secondaryFont.getHeight();
    }

    /**
     * Measures text using the requested font index:
     * 0 = primary, 1 = secondary, else fallback platform font.
     */
    static final int stringWidth(String text, int fontId) {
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
