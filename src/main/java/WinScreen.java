/*
 * Holds between two fights. The constructor sets Player2 to state 1 and plays the win sound, and
 * paint shows the beaten opponent's one-based number, Player2 and the current level and fame. Fire
 * or a tap starts the fight against the next index, while the right soft key returns to the menu;
 * either way MainCanvas drops this screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown after an opponent is beaten; fire goes on to the next one.
 */
final class WinScreen implements GameScreen
{
    private static int textTop;
    private Canvas canvas;
    private int opponent;

    WinScreen(Canvas canvas, int opponent)
    {
        this.canvas = canvas;
        this.opponent = opponent;
        Player2.setState(1);
        GameMidlet.soundMixer.stopAll();
        GameMidlet.soundMixer.playSound(GameMidlet.STATE_WIN, 1);
    }

    static void setScreenSize(int width, int height)
    {
        textTop = height / 8;
    }

    public final void update(long delta)
    {
    }

    public final void paint(Graphics g)
    {
        GameSprites.drawBackground(g);
        // Each text line takes the primary font height plus 8 pixels, and the target sprite's
        // height reserves room for Player2 below the second line.
        int lineHeight = FontManager.primaryHeight + 8;
        GameSprites.drawCentered("YOU WIN", textTop, 0, g);
        GameSprites.drawCentered("OPPONENT " + (opponent + 1) + " BEATEN", textTop + lineHeight, 1, g);
        Player2.paint(g, textTop + lineHeight * 2 + GameSprites.targetSprite.getHeight());
        int y = textTop + lineHeight * 3 + GameSprites.targetSprite.getHeight();
        GameSprites.drawCentered("LEVEL " + GameLogic.getLevel(), y, 0, g);
        GameSprites.drawCentered("FAME " + GameLogic.getFame(), y + lineHeight, 0, g);
        GameSprites.drawCentered("FIRE: NEXT OPPONENT", y + lineHeight * 2, 1, g);
        GameSprites.drawSoftKey(g, 0, true);
    }

    public final void requestRepaint()
    {
        canvas.repaint();
    }

    private void nextBattle()
    {
        // A non-zero index makes GameplayScreen keep the run's progress instead of resetting it.
        MainCanvas.currentScreen = MainCanvas.gameScreen = new GameplayScreen(canvas, opponent + 1);
        MainCanvas.winScreen = null;
        canvas.repaint();
    }

    private void toMenu()
    {
        MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen2(canvas);
        MainCanvas.winScreen = null;
        canvas.repaint();
    }

    public final void onKeyReleased()
    {
        if(KeyInput.rightSoftPressed)
            toMenu();
        else
        if(KeyInput.firePressed)
            nextBattle();
    }

    public final void onPointerDragged(int x, int y)
    {
        // Any touch outside the soft key starts the next fight.
        if(GameSprites.hitsSoftKey(x, y, true))
            toMenu();
        else
            nextBattle();
    }

    public final void onPointerReleased(int x)
    {
    }

    public final void hide()
    {
    }
}
