/*
 * Loads and draws game 2's images in stages, each caching sprites and their frame sizes in static
 * fields that the draw methods read: prepareSoundPrompt loads the soft keys and prompt panel,
 * prepareMenu the backdrop, arrows and selector, and prepareBattle the battle sheets. loadSprite
 * cuts a horizontal strip image into equal-width frames. Every position comes from ScreenInfo and
 * the margins set by setScreenSize, so both must be set before drawing. drawOverlay needs
 * prepareSoundPrompt to have run, since it draws panelImage. drawSoftKey needs it too, for
 * softKeySprite. hitsSoftKey reuses drawSoftKey's margin arithmetic but widens the touch zone by
 * an extra margin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The art of game 2: splash and menu backdrops, the prompt panel, soft keys, the name wheel
 * and the battle sprites.
 */
final class GameSprites
{
    static Image splashImage;
    private static Image panelImage;
    static Sprite softKeySprite;
    static Sprite arrowSprite;
    static Sprite selectorSprite;
    static Image battleImage;
    static Sprite torsoSprite;
    static Sprite throwTorsoSprite;
    static Sprite legsSprite;
    static Sprite handsSprite;
    static Sprite bonusSprite;
    static Sprite targetSprite;
    static Sprite currentTorso;
    static Sprite currentLegs;
    static Sprite currentHands;
    static int animFrame = 0;
    static int arrowWidth;
    static int selectorWidth;
    static int selectorHeight;
    static int softKeyWidth;
    static int softKeyHeight;
    static int softKeyMarginX;
    static int softKeyMarginY;
    /**
     * Two fifths of the screen width, the same width ScreenLayout gives the enemy bar, for example
     * 96 on a 240-pixel screen.
     */
    static int barWidth;

    static void setScreenSize(int width, int height)
    {
        softKeyMarginX = 4;
        softKeyMarginY = 4;
        // Multiplying before dividing keeps precision: 176 * 2 / 5 = 70.
        barWidth = width * 2 / 5;
    }

    /**
     * Frame width is the image width divided by frames, so a 128-pixel strip with 4 frames gives
     * 32-pixel frames of full image height. ResourceLoader returns null for a missing file, and
     * then getWidth throws, so every listed image must exist.
     */
    private static Sprite loadSprite(String path, int frames)
    {
        Image image = ResourceLoader.loadImage(path);
        return new Sprite(image, image.getWidth() / frames, image.getHeight());
    }

    static void drawBackground(Graphics g)
    {
        // Fills black first so anything outside a smaller splash image is cleared. The splash is
        // drawn only once prepareMenu has loaded it.
        g.setColor(0);
        g.fillRect(0, 0, ScreenInfo.width, ScreenInfo.height);
        if(splashImage != null)
            g.drawImage(splashImage, ScreenInfo.width >> 1, ScreenInfo.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    static void prepareSoundPrompt()
    {
        // softkeys.png holds two frames, so softKeyWidth is the width of one key, not of the whole
        // strip.
        softKeySprite = loadSprite("/softkeys.png", 2);
        softKeyWidth = softKeySprite.getWidth();
        softKeyHeight = softKeySprite.getHeight();
        panelImage = ResourceLoader.loadImage("/panel.png");
    }

    /**
     * Draws the centred prompt panel: the pause notice when paused, else the sound question.
     */
    static void drawOverlay(Graphics g, boolean paused)
    {
        int y = ScreenInfo.height >> 1;
        g.drawImage(panelImage, ScreenInfo.width >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
        if(paused)
        {
            drawCentered("PAUSED", y - FontManager.primaryHeight, 0, g);
            drawCentered("PRESS A KEY", y + 4, 1, g);
        } else
        {
            drawCentered("ENABLE SOUND?", y - FontManager.primaryHeight, 0, g);
            drawCentered("LEFT: YES  RIGHT: NO", y + 4, 1, g);
        }
    }

    static void drawCentered(String text, int y, int fontId, Graphics g)
    {
        // Subtraction binds tighter than the shift, so x is (screen width - text width) / 2, for
        // example (240 - 100) >> 1 = 70.
        FontManager.drawString(text, ScreenInfo.width - FontManager.stringWidth(text, fontId) >> 1, y, fontId, g);
    }

    static void prepareMenu()
    {
        splashImage = ResourceLoader.loadImage("/menu.png");
        arrowSprite = loadSprite("/arrows.png", 2);
        arrowWidth = arrowSprite.getWidth();
        selectorSprite = loadSprite("/selector.png", 4);
        selectorWidth = selectorSprite.getWidth();
        selectorHeight = selectorSprite.getHeight();
    }

    static void prepareBattle()
    {
        // A loaded torso sheet means the whole battle set is loaded, so repeated battles do not
        // reload their images.
        if(torsoSprite != null)
            return;
        battleImage = ResourceLoader.loadImage("/battle.png");
        torsoSprite = loadSprite("/torso.png", 4);
        throwTorsoSprite = loadSprite("/throw.png", 2);
        legsSprite = loadSprite("/legs.png", 4);
        handsSprite = loadSprite("/hands.png", 8);
        bonusSprite = loadSprite("/bonus.png", 6);
        targetSprite = loadSprite("/target.png", 2);
        // The current* fields start on the default sheets for torso, legs and hands.
        currentTorso = torsoSprite;
        currentLegs = legsSprite;
        currentHands = handsSprite;
    }

    static void drawSoftKey(Graphics g, int frame, boolean right)
    {
        softKeySprite.setFrame(frame);
        // Right keys sit one margin in from the right edge, left keys one margin in from the left,
        // both one margin above the bottom. With a 40 x 20 key on 240 x 320, the right key lands
        // at (196, 296).
        softKeySprite.setPosition(right ? ScreenInfo.width - softKeyWidth - softKeyMarginX : softKeyMarginX, ScreenInfo.height - softKeyHeight - softKeyMarginY);
        softKeySprite.paint(g);
    }

    static boolean hitsSoftKey(int x, int y, boolean right)
    {
        // The threshold subtracts both margins, so the touch zone starts one margin above the
        // painted key: 292 rather than 296 for a 20-pixel key on a 320-pixel screen with 4-pixel
        // margins.
        if(y < ScreenInfo.height - softKeyHeight - softKeyMarginY - softKeyMarginX)
            return false;
        // Each side's zone reaches a second margin past the key: with a 40-pixel key and a margin
        // of 4, the left zone is x < 48 and the right zone is x >= 192 on a 240-pixel screen.
        return right ? x >= ScreenInfo.width - softKeyWidth - (softKeyMarginX << 1) : x < softKeyWidth + (softKeyMarginX << 1);
    }
}
