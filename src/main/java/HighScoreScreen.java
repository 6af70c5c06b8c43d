/*
 * Lets the player name a qualifying score, then shows the ProgressStore table. When the score
 * qualifies, each left or right input starts a LetterWheel turn that update drives until the wheel
 * reports finished. Fire or a centre tap then appends the centre letter, and the third letter
 * stores the score and switches to the table with the new row framed. Without a qualifying score
 * the table shows at once, and any input returns to the menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The table of ProgressStore; a score that makes it is first named with the letter wheel.
 */
final class HighScoreScreen implements GameScreen
{
    private static final int NAME_LENGTH = 3;
    private static int titleY;
    private static int tableTop;
    private static int rowHeight;
    private Canvas canvas;
    private int score;
    private boolean entering;
    /**
     * Letters chosen so far; entry ends when it reaches NAME_LENGTH.
     */
    private StringBuffer name = new StringBuffer();
    /**
     * -1 or 1 while a wheel turn runs, 0 when idle; a letter can only be taken while idle.
     */
    private int wheelDirection = 0;
    /**
     * Row returned by ProgressStore.add, framed in the table; stays -1 when no name was entered.
     */
    private int rank = -1;

    /**
     * Shows the table; name entry first when the score makes it.
     */
    HighScoreScreen(Canvas canvas, int score)
    {
        this.canvas = canvas;
        this.score = score;
        // The menu opens this screen with score 0, so whether entry shows then depends only on
        // qualifies.
        entering = GameMidlet.progress.qualifies(score);
        if(entering)
        {
            LetterWheel.initWheel(ScreenInfo.width * 4 / 5);
            // The layout statics come from setScreenSize, which must have run before construction
            // for this position to be right.
            LetterWheel.setBaseY(tableTop + rowHeight * 2);
            LetterWheel.reset();
        }
    }

    static void setScreenSize(int width, int height)
    {
        titleY = height / 10;
        rowHeight = height / 12;
        // Two rows below the title: for a height of 240, titleY is 24, rowHeight 20 and tableTop
        // 64.
        tableTop = titleY + rowHeight * 2;
    }

    public final void update(long delta)
    {
        if(entering)
        {
            if(KeyInput.leftPressed)
                wheelDirection = -1;
            if(KeyInput.rightPressed)
                wheelDirection = 1;
            // The direction is kept after the key is let go, so scrolling goes on every frame
            // until LetterWheel.finished is seen.
            if(wheelDirection != 0)
                LetterWheel.scroll(wheelDirection < 0, wheelDirection > 0);
            if(LetterWheel.finished)
            {
                LetterWheel.reset();
                wheelDirection = 0;
            }
        }
        canvas.repaint();
    }

    public final void paint(Graphics g)
    {
        GameSprites.drawBackground(g);
        GameSprites.drawCentered("HIGH SCORES", titleY, 0, g);
        if(entering)
        {
            GameSprites.drawCentered("NEW SCORE " + score, tableTop, 1, g);
            GameSprites.drawCentered("NAME: " + name + "_", tableTop + rowHeight, 0, g);
            LetterWheel.paint(g, true);
            return;
        }
        ProgressStore progress = GameMidlet.progress;
        for(int i = 0; i < progress.count; i++)
        {
            int y = tableTop + i * rowHeight;
            if(i == rank)
            {
                g.setColor(0x808080);
                g.drawRect(8, y - 2, ScreenInfo.width - 17, FontManager.primaryHeight + 3);
            }
            FontManager.drawString((i + 1) + ". " + progress.names[i], 16, y, 0, g);
            String points = Integer.toString(progress.scores[i]);
            FontManager.drawString(points, ScreenInfo.width - 16 - FontManager.stringWidth(points, 0), y, 0, g);
        }
        GameSprites.drawSoftKey(g, 0, true);
    }

    public final void requestRepaint()
    {
        canvas.repaint();
    }

    private void takeLetter()
    {
        name.append(LetterWheel.getCenterLetter());
        if(name.length() == NAME_LENGTH)
        {
            rank = GameMidlet.progress.add(name.toString(), score);
            entering = false;
        }
    }

    private void turnWheel(int direction)
    {
        // A second left or right during a turn keeps the first direction; each call asks the wheel
        // to finish.
        if(wheelDirection == 0)
            wheelDirection = direction;
        LetterWheel.requestFinish();
    }

    private void toMenu()
    {
        MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen2(canvas);
        MainCanvas.highScoreScreen = null;
        canvas.repaint();
    }

    public final void onKeyReleased()
    {
        if(!entering)
        {
            if(KeyInput.firePressed || KeyInput.rightSoftPressed)
                toMenu();
        } else
        if(KeyInput.leftPressed)
            turnWheel(-1);
        else
        if(KeyInput.rightPressed)
            turnWheel(1);
        else
        if(KeyInput.firePressed && wheelDirection == 0)
            takeLetter();
    }

    public final void onPointerDragged(int x, int y)
    {
        // Once the table shows, a touch anywhere returns to the menu; during entry the width is
        // split into thirds.
        if(!entering)
            toMenu();
        else
        if(x < ScreenInfo.width / 3)
            turnWheel(-1);
        else
        if(x > ScreenInfo.width * 2 / 3)
            turnWheel(1);
        else
        if(wheelDirection == 0)
            takeLetter();
    }

    public final void onPointerReleased(int x)
    {
    }

    public final void hide()
    {
    }
}
