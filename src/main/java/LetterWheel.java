/*
 * Draws and steps a horizontal letter picker that cycles through A to Z. initWheel must run first:
 * it sizes the slots from the font height and fills the ring of letter indices. Each scroll call
 * then moves the strip 5 pixels and rotates the ring by one letter once a whole slot has been
 * crossed, while paint draws the visible letters, two side arrows and a selection marker. All
 * state is static, so only one wheel exists at a time. After requestFinish the wheel runs on to
 * the next slot boundary, then sets finished, and later scroll calls stop moving it.
 */
import javax.microedition.lcdui.Graphics;

public final class LetterWheel {

    /**
     * Vertical nudge in pixels for the arrow and selector sprites; setScreenSize changes it only
     * for the exact sizes it lists, and any other size keeps the earlier value.
     */
    private static int yOffset=0;
    private static char LETTERS[] = {
        'A','B','C','D','E','F','G','H','I','J','K','L','M',
        'N','O','P','Q','R','S','T','U','V','W','X','Y','Z'
    };
    /**
     * Slot i shows LETTERS[letterIndices[i]]; the rotations in scroll wrap each entry so it stays
     * within 0..25.
     */
    private static int letterIndices[];
    private static int visibleCount;
    private static int baseY = 0;
    /**
     * Pixel shift of the strip since the last rotation; scroll resets it to zero once it reaches
     * about one slot width either way.
     */
    private static int dragOffset = 0;
    private static int baseX = 0;
    private static int selectionY;
    private static int itemWidth = 30;
    private static int itemHeight = 30;
    private static int clipOffsetX = 0;
    private static StringBuffer buffer = new StringBuffer();
    private static int wheelWidth;
    private static boolean stopRequested = false;
    static boolean finished = false;

    public static void setScreenSize(int width, int height) {
        if(width==176&&height==220){yOffset=2;}
        if(width==240&&height==320){yOffset=2;}
        if(width==240&&height==400){yOffset=2;}
        if(width==320&&height==480){yOffset=2;}
        if(width==360&&height==640){yOffset=2;}
        if(width==480&&height==640){yOffset=-10;}
        if(width==480&&height==800){yOffset=-7;}
        if(width==480&&height==854){yOffset=-7;}

    }

    public static void initWheel(int width) {
        GameSprites.animFrame=0;
        itemWidth = FontManager.primaryHeight<< 1;
        itemHeight = FontManager.primaryHeight<< 1;
        wheelWidth = width;
        // The four extra slots leave room for letters sliding in at either edge. Example: a font
        // height of 15 gives 30-pixel slots, so a 240-wide wheel has 240/30+4 = 12 slots.
        letterIndices = new int[visibleCount = width / itemWidth + 4];
        int halfWidth = (width>> 1) / itemWidth;
        // Centres whole slots on the screen; with a 240-pixel screen and 30-pixel slots, halfWidth
        // is 4 and the offset is 120-120 = 0.
        clipOffsetX = (ScreenInfo.width >> 1) - halfWidth * itemWidth;
        // Shift binds looser than minus, so this is (itemHeight - primaryHeight)/2, e.g.
        // (30-15)>>1 = 7.
        selectionY = itemHeight - FontManager.primaryHeight>> 1;
        for (int i = 0; i < visibleCount; i++)
            letterIndices[i] = i;
        baseX = ScreenInfo.width - wheelWidth >> 1;
    }

    public static void setBaseY(int y) {
        baseY = y;
    }

    public static char getCenterLetter() {
        // Takes the letter before the one stored in the middle slot and wraps -1 to 25. Example:
        // with 12 slots, slot 6 holding 6 gives 'F', and slot 6 holding 0 gives 'Z'.
        int selectedIndex = letterIndices[visibleCount >> 1] - 1;
        if (selectedIndex < 0)
            selectedIndex = 25;
        return LETTERS[selectedIndex];
    }

    public static void scroll(boolean scrollRight, boolean scrollLeft) {
        // The frame counter cycles 0..6 on every call, even after the wheel has finished.
        GameSprites.animFrame++;
        if (GameSprites.animFrame > 6)
            GameSprites.animFrame = 0;
        if (finished) return;
        if (scrollRight) dragOffset += 5;
        if (scrollLeft) dragOffset -= 5;
        // With 30-pixel slots the threshold is 29, so six 5-pixel steps reach 30 and rotate the
        // ring by one letter.
        if (Math.abs(dragOffset) >= itemWidth - 1) {
            // A negative drag moves every slot on to the next letter, wrapping 25 back to 0.
            if (dragOffset < 0) {
                int i;
                for (i = 0; i < visibleCount; i++)
                    letterIndices[i] = letterIndices[i] + 1;
                for (i = 0; i < visibleCount; i++)
                    if (letterIndices[i] > 25) letterIndices[i] = 0;
            }
            // A positive drag moves every slot back one letter, wrapping -1 round to 25.
            if (dragOffset > 0) {
                int i;
                for (i = 0; i < visibleCount; i++)
                    letterIndices[i] = letterIndices[i] - 1;
                for (i = 0; i < visibleCount; i++)
                    if (letterIndices[i] < 0) letterIndices[i] = 25;
            }
            dragOffset = 0;
            // The stop is honoured only here, right after a rotation has reset the offset, so the
            // wheel always halts on a slot boundary.
            if (stopRequested)
                finished = true;
        }
    }



    public static void paint(Graphics g, boolean isPrimary) {
        int i;
        // The slot range depends on the drag direction. Slot i is placed at (i - 1) * itemWidth
        // plus the drag and the centring offset, so the strip slides with dragOffset.
        if (dragOffset > 0) {
            for (i = 1; i < visibleCount - 4; i++) {
                buffer.setLength(0);
                buffer.append(LETTERS[letterIndices[i]]);
                FontManager.drawString(buffer.toString(), (i - 1) * itemWidth + dragOffset + clipOffsetX, baseY, 0, g);
            }
        }
        if (dragOffset < 0) {
            for (i = 2; i < visibleCount - 3; i++) {
                buffer.setLength(0);
                buffer.append(LETTERS[letterIndices[i]]);
                FontManager.drawString(buffer.toString(), (i - 1) * itemWidth + dragOffset + clipOffsetX, baseY, 0, g);
            }

        }
        if (dragOffset == 0) {
            for (i = 1; i < visibleCount - 3; i++) {
                buffer.setLength(0);
                buffer.append(LETTERS[letterIndices[i]]);
                FontManager.drawString(buffer.toString(), (i - 1) * itemWidth + dragOffset + clipOffsetX, baseY, 0, g);
            }

        }
        // Resets the clip to the whole screen before the arrows and marker are drawn.
        g.setClip(0,0, ScreenInfo.width, ScreenInfo.height);
        GameSprites.arrowSprite.setFrame(1);
        GameSprites.arrowSprite.setPosition(baseX, baseY+yOffset);
        GameSprites.arrowSprite.paint(g);
        GameSprites.arrowSprite.setFrame(0);
        GameSprites.arrowSprite.setPosition(baseX + wheelWidth - GameSprites.arrowWidth, baseY+yOffset);
        GameSprites.arrowSprite.paint(g);

        if (isPrimary)
        {
            // Halving the 0..6 counter gives selector frames 0 to 3.
            GameSprites.selectorSprite.setFrame(GameSprites.animFrame >> 1);
            GameSprites.selectorSprite.setPosition(baseX + (wheelWidth >> 1) - (itemWidth-1 >> 1), baseY - selectionY+yOffset);
            GameSprites.selectorSprite.paint(g);
        }
        // When not primary, a grey outline of the selector's size is drawn in place of the
        // animated sprite.
        if (!isPrimary) {
            g.setColor(0xaaaaaa);
            g.drawRect(baseX + (wheelWidth >> 1) - (itemWidth-1 >> 1), baseY - selectionY+yOffset, GameSprites.selectorWidth, GameSprites.selectorHeight);
        }
    }

    public static void requestFinish() {
        stopRequested = true;
    }

    public static void reset() {
        stopRequested = false;
        finished = false;
    }
}
