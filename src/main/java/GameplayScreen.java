/*
 * Runs one fight of a run. The constructor prepares GameLogic and Player2 for the opponent at the
 * given index of GameMidlet.data. update advances both each frame and decides the outcome, and
 * paint draws the field and a HUD. A beaten opponent leads to a WinScreen while later opponents
 * remain; otherwise the fame goes as the score to the high score table, which also happens when
 * energy runs out. While GameLogic is paused, update does nothing, and the next key release or
 * pointer event only resumes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A battle of game 2: the hero throws at the opponent of GameData until one of them is down.
 */
final class GameplayScreen implements GameScreen
{
    /**
     * Vertical offset of the playing field, shared by all instances and set only through
     * setScreenSize.
     */
    private static int fieldY;
    private Canvas canvas;
    private int opponent;

    /**
     * Starts the battle against the given opponent; the first one starts a new run.
     */
    GameplayScreen(Canvas canvas, int opponent)
    {
        this.canvas = canvas;
        this.opponent = opponent;
        // Only index 0 resets the whole GameLogic state, so later fights reached from WinScreen
        // keep the run's level, experience and fame.
        if(opponent == 0)
        {
            GameLogic.resetAll(0);
            GameLogic.setTier(3);
        }
        GameLogic.resetCostLimits();
        GameLogic.setPose(0);
        GameLogic.setState(0);
        GameLogic.resume();
        GameSprites.prepareBattle();
        Player2.start(GameMidlet.data.opponents[opponent]);
        GameMidlet.soundMixer.stopAll();
        GameMidlet.soundMixer.playSound(GameMidlet.STATE_GAME, -1);
    }

    static void setScreenSize(int width, int height)
    {
        // Half the height minus 10: for a height of 320 the field starts at y 150.
        fieldY = (height >> 1) - 10;
    }

    public final void update(long delta)
    {
        if(GameLogic.isPaused())
            return;
        GameLogic.update();
        Player2.update(delta);
        // The win is checked before energy, so if both happen in the same frame the fight counts
        // as won.
        if(Player2.isDown())
        {
            GameLogic.addExperience(GameLogic.getRequiredExperience());
            // Fame grows by 100 per opponent level, e.g. 300 for a level-3 opponent.
            GameLogic.addFame(Player2.getLevel() * 100);
            // With the five entries of GameData, indexes 0 to 3 go to WinScreen and index 4 ends
            // the run as a win.
            if(opponent + 1 < GameMidlet.data.opponents.length)
                MainCanvas.currentScreen = MainCanvas.winScreen = new WinScreen(canvas, opponent);
            else
                endRun(GameMidlet.STATE_WIN);
        } else
        if(GameLogic.isEnergyEmpty())
        {
            endRun(GameMidlet.STATE_FAIL);
        }
        canvas.repaint();
    }

    private void endRun(int sound)
    {
        GameMidlet.soundMixer.stopAll();
        GameMidlet.soundMixer.playSound(sound, 1);
        MainCanvas.currentScreen = MainCanvas.highScoreScreen = new HighScoreScreen(canvas, GameLogic.getFame());
        MainCanvas.gameScreen = null;
    }

    private static void drawBar(Graphics g, int x, int fill, int color)
    {
        g.setColor(0x404040);
        g.fillRect(x, ScreenLayout.barY, GameSprites.barWidth, ScreenLayout.barHeight);
        g.setColor(color);
        g.fillRect(x, ScreenLayout.barY, fill, ScreenLayout.barHeight);
    }

    public final void paint(Graphics g)
    {
        g.drawImage(GameSprites.battleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The field is drawn relative to fieldY, and the translation is undone before the HUD so
        // bars and texts stay in screen coordinates.
        g.translate(0, fieldY);
        GameLogic.paint(g, GameLogic.getState() == 0);
        Player2.paint(g, GameLogic.baseY + GameSprites.torsoSprite.getHeight());
        g.translate(0, -fieldY);
        drawBar(g, ScreenLayout.heroBarX, GameLogic.getProgressPercent(0), 0x33CC33);
        // Multiplying before dividing keeps integer precision: a bar width of 96 with 30 of 60 hit
        // points fills 48 pixels.
        drawBar(g, ScreenLayout.enemyBarX, GameSprites.barWidth * Player2.getHitPoints() / Player2.getMaxHitPoints(), 0xCC3333);
        FontManager.drawString("LEVEL " + GameLogic.getLevel(), ScreenLayout.heroBarX, ScreenLayout.textY, 1, g);
        FontManager.drawString("FAME " + GameLogic.getFame(), ScreenLayout.heroBarX, ScreenLayout.textY + FontManager.secondaryHeight + 2, 1, g);
        FontManager.drawString("HP " + Player2.getHitPoints(), ScreenLayout.enemyBarX, ScreenLayout.textY, 1, g);
        GameSprites.drawSoftKey(g, 0, true);
        if(GameLogic.isPaused())
            GameSprites.drawOverlay(g, true);
    }

    public final void requestRepaint()
    {
        canvas.repaint();
    }

    private void resume()
    {
        GameLogic.resume();
        GameMidlet.soundMixer.playSound(GameMidlet.STATE_GAME, -1);
    }

    private void abandon()
    {
        MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen2(canvas);
        MainCanvas.gameScreen = null;
    }

    private void throwAtOpponent()
    {
        // A throw only starts from state 0; input in other states is dropped.
        if(GameLogic.getState() == 0)
            GameLogic.setPose(1);
    }

    public final void onKeyReleased()
    {
        // While paused, any release only resumes and is not also handled as fire or a soft key.
        if(GameLogic.isPaused())
            resume();
        else
        if(KeyInput.rightSoftPressed)
            abandon();
        else
        if(KeyInput.firePressed)
            throwAtOpponent();
    }

    public final void onPointerDragged(int x, int y)
    {
        if(GameLogic.isPaused())
            resume();
        else
        if(GameSprites.hitsSoftKey(x, y, true))
            abandon();
        else
            throwAtOpponent();
    }

    public final void onPointerReleased(int x)
    {
    }

    public final void hide()
    {
        GameLogic.pause();
    }
}
