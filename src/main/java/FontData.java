/**
 * Glyph tables of game 2's bitmap fonts (fnt.png, fnt2.png): character codes, x offsets of
 * the glyphs in the sheet and their advances, for small and large screens.
 */
final class FontData
{
    /**
     * primaryCharMap and secondaryCharMap hold the same 46 codes in the same order. Index i of a
     * char map pairs with index i of the offset and advance tables of the same font, so all five
     * arrays of a font must keep the same length and order.
     */
    static short[] primaryCharMap = { 32, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 46, 44, 58, 33, 63, 45, 47, 37, 95 };
    static short[] secondaryCharMap = { 32, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 46, 44, 58, 33, 63, 45, 47, 37, 95 };
    /**
     * Each offset is the running total of the advances before it: 5 = 0 + 5, 15 = 5 + 10, 19 = 15
     * + 4. Changing one advance means shifting every later offset. The last glyph ends at 413 + 10
     * = 423.
     */
    static short[] primaryOffsetsSmall = { 0, 5, 15, 19, 29, 39, 49, 59, 69, 79, 89, 99, 109, 119, 129, 139, 149, 159, 169, 179, 183, 193, 203, 213, 225, 235, 245, 255, 265, 275, 285, 295, 305, 315, 327, 337, 347, 357, 361, 365, 369, 373, 383, 393, 403, 413 };
    /**
     * Most glyphs advance 10. Indices 19, 37, 38, 39 and 40 take 4, index 0 takes 5, and indices
     * 23 and 33 take 12.
     */
    static byte[] primaryAdvancesSmall = { 5, 10, 4, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 4, 10, 10, 10, 12, 10, 10, 10, 10, 10, 10, 10, 10, 10, 12, 10, 10, 10, 4, 4, 4, 4, 10, 10, 10, 10, 10 };
    /**
     * The large advances are the small ones times 1.5, rounded down: 5 → 7, 10 → 15, 4 → 6, 12 →
     * 18. The offsets are again their running totals, for example 22 = 7 + 15.
     */
    static short[] primaryOffsetsLarge = { 0, 7, 22, 28, 43, 58, 73, 88, 103, 118, 133, 148, 163, 178, 193, 208, 223, 238, 253, 268, 274, 289, 304, 319, 337, 352, 367, 382, 397, 412, 427, 442, 457, 472, 490, 505, 520, 535, 541, 547, 553, 559, 574, 589, 604, 619 };
    static byte[] primaryAdvancesLarge = { 7, 15, 6, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 15, 6, 15, 15, 15, 18, 15, 15, 15, 15, 15, 15, 15, 15, 15, 18, 15, 15, 15, 6, 6, 6, 6, 15, 15, 15, 15, 15 };
    /**
     * Same running-total rule as the primary tables: 12 = 4 + 8, 15 = 12 + 3.
     */
    static short[] secondaryOffsetsSmall = { 0, 4, 12, 15, 23, 31, 39, 47, 55, 63, 71, 79, 87, 95, 103, 111, 119, 127, 135, 143, 146, 154, 162, 170, 179, 187, 195, 203, 211, 219, 227, 235, 243, 251, 260, 268, 276, 284, 287, 290, 293, 296, 304, 312, 320, 328 };
    static byte[] secondaryAdvancesSmall = { 4, 8, 3, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 3, 8, 8, 8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9, 8, 8, 8, 3, 3, 3, 3, 8, 8, 8, 8, 8 };
    /**
     * Large secondary advances run 6, 12, 4, 14 where the small ones run 4, 8, 3, 9. Each offset
     * still equals the previous offset plus the previous advance.
     */
    static short[] secondaryOffsetsLarge = { 0, 6, 18, 22, 34, 46, 58, 70, 82, 94, 106, 118, 130, 142, 154, 166, 178, 190, 202, 214, 218, 230, 242, 254, 268, 280, 292, 304, 316, 328, 340, 352, 364, 376, 390, 402, 414, 426, 430, 434, 438, 442, 454, 466, 478, 490 };
    static byte[] secondaryAdvancesLarge = { 6, 12, 4, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 4, 12, 12, 12, 14, 12, 12, 12, 12, 12, 12, 12, 12, 12, 14, 12, 12, 12, 4, 4, 4, 4, 12, 12, 12, 12, 12 };

    /**
     * Called once both fonts are built: the fonts hold their tables now.
     */
    static void init()
    {
        // After this, reading any FontData table throws NullPointerException, so nothing may build
        // a font from these arrays again.
        primaryCharMap = null;
        secondaryCharMap = null;
        primaryOffsetsSmall = null;
        primaryOffsetsLarge = null;
        secondaryOffsetsSmall = null;
        secondaryOffsetsLarge = null;
        primaryAdvancesSmall = null;
        primaryAdvancesLarge = null;
        secondaryAdvancesSmall = null;
        secondaryAdvancesLarge = null;
    }
}
