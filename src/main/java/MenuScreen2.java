/*
 * Main menu. Its static layout and helpers place a vertical list centred on the screen, map
 * pointer heights to rows and move the selection with wrap-around. The screen uses them for its
 * four items and switches MainCanvas to the chosen screen. Creating it restarts the menu music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Main menu of game 2.
 */
final class MenuScreen2 implements GameScreen
{
    private static final String[] ITEMS = { "PLAY", "OPTIONS", "HIGH SCORES", "EXIT" };
    private static int itemTop;
    private static int itemHeight;
    private Canvas canvas;
    private int selected = 0;

    MenuScreen2(Canvas canvas)
    {
        this.canvas = canvas;
        GameMidlet.soundMixer.stopAll();
        GameMidlet.soundMixer.playSound(GameMidlet.STATE_MENU, -1);
    }

    static void setScreenSize(int width, int height)
    {
        itemHeight = height / 10;
        // Centres a four-item list: for a height of 320, itemHeight is 32 and itemTop 96, so the
        // rows span 96 to 224 around 160.
        itemTop = (height >> 1) - itemHeight * 2;
    }

    /**
     * Draws a list of items with the arrows beside the selected one.
     */
    static void drawItems(Graphics g, String[] items, int selected)
    {
        for(int i = 0; i < items.length; i++)
        {
            int y = itemTop + i * itemHeight;
            // The shift binds after the subtraction, so each text is vertically centred in its
            // row.
            GameSprites.drawCentered(items[i], y + (itemHeight - FontManager.primaryHeight >> 1), 0, g);
            if(i == selected)
            {
                // Frame 1 is drawn at the left edge and frame 0 at the right, both centred on the
                // row.
                GameSprites.arrowSprite.setFrame(1);
                GameSprites.arrowSprite.setPosition(8, y + (itemHeight - GameSprites.arrowSprite.getHeight() >> 1));
                GameSprites.arrowSprite.paint(g);
                GameSprites.arrowSprite.setFrame(0);
                GameSprites.arrowSprite.setPosition(ScreenInfo.width - 8 - GameSprites.arrowWidth, y + (itemHeight - GameSprites.arrowSprite.getHeight() >> 1));
                GameSprites.arrowSprite.paint(g);
            }
        }
    }

    /**
     * @return the item at the height y of a list of count items, or -1
     */
    static int itemAt(int y, int count)
    {
        if(y < itemTop || y >= itemTop + count * itemHeight)
            return -1;
        // With itemTop 96 and itemHeight 32, y 150 gives (150 - 96) / 32 = 1.
        return (y - itemTop) / itemHeight;
    }

    /**
     * Moves the selection of a list of count items with the up and down keys.
     */
    static int moveSelection(int selected, int count)
    {
        if(KeyInput.upPressed)
            return (selected + count - 1) % count;
        if(KeyInput.downPressed)
            return (selected + 1) % count;
        return selected;
    }

    private void choose(int item)
    {
        // Indexes follow ITEMS; any other value changes nothing but still repaints.
        switch(item)
        {
        case 0:
            MainCanvas.currentScreen = MainCanvas.gameScreen = new GameplayScreen(canvas, 0);
            break;

        case 1:
            MainCanvas.currentScreen = MainCanvas.optionsScreen = new OptionsScreen(canvas);
            break;

        case 2:
            MainCanvas.currentScreen = MainCanvas.highScoreScreen = new HighScoreScreen(canvas, 0);
            break;

        case 3:
            GameMidlet.soundMixer.stopAll();
            GameMidlet.quit();
            break;
        }
        canvas.repaint();
    }

    public final void update(long delta)
    {
    }

    public final void paint(Graphics g)
    {
        GameSprites.drawBackground(g);
        drawItems(g, ITEMS, selected);
    }

    public final void requestRepaint()
    {
        canvas.repaint();
    }

    public final void onKeyReleased()
    {
        // The selection moves first, so a release with both fire and a direction set picks the new
        // item.
        selected = moveSelection(selected, ITEMS.length);
        if(KeyInput.firePressed)
            choose(selected);
        canvas.repaint();
    }

    public final void onPointerDragged(int x, int y)
    {
        // A tap outside the list is ignored; a tap on a row selects and opens it in one step.
        int item = itemAt(y, ITEMS.length);
        if(item >= 0)
        {
            selected = item;
            choose(item);
        }
    }

    public final void onPointerReleased(int x)
    {
    }

    public final void hide()
    {
    }
}
