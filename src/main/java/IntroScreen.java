/*
 * Runs the intro: shows one splash image, then a second, then a sound on/off prompt, and after
 * that hands control to the menu screen. The state field holds the step: 1 is the first splash, 2
 * the second and 0 the prompt. update counts each splash down by the frame delta and calls
 * advanceState when the time runs out. Key and pointer input can also skip ahead. A sound choice
 * saves the setting and enables or disables the mixer before moving on.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen implements GameScreen
{
    private Canvas canvas;
    private int state;
    private long stateTimer;

    IntroScreen(Canvas canvas)
    {
        GameSprites.splashImage = ResourceLoader.loadImage("/inl.png");
        this.canvas = canvas;
        // Uses the same units as the delta passed to update, so 60 updates of 50 use up the 3000.
        stateTimer = 3000L;
        state = 1;
    }

    public final void hide()
    {
    }

    public final void update(long delta)
    {
        switch(state)
        {
        default:
            break;

        case 1:
        case 2:
            // Returns before the repaint at the end, so nothing is redrawn while a splash is
            // counting down.
            if(stateTimer > 0L)
            {
                stateTimer -= delta;
                return;
            }
            advanceState();
            break;
        }
        canvas.repaint();
    }

    /**
     * Steps from 1 to 2 and restarts the timer, then from 2 to 0, which update no longer times,
     * then from 0 to a new menu screen.
     */
    private void advanceState()
    {
        switch(state)
        {
        default:
            break;

        case 1:
            GameSprites.splashImage = ResourceLoader.loadImage("/pow.png");
            stateTimer = 3000L;
            state = 2;
            canvas.repaint();
            return;

        case 2:
            GameSprites.prepareSoundPrompt();
            state = 0;
            canvas.repaint();
            return;

        case 0:
            GameSprites.prepareMenu();
            MainCanvas.currentScreen = MainCanvas.menuScreen = new MenuScreen2(canvas);
            // Drops the static reference to this screen once the menu screen is current.
            MainCanvas.introScreen = null;
            canvas.repaint();
            break;
        }
    }

    public final void paint(Graphics g)
    {
        switch(state)
        {
        default:
            break;

        case 1:
            GameSprites.drawBackground(g);
            return;

        case 2:
            GameSprites.drawBackground(g);
            break;

        case 0:
            GameSprites.drawBackground(g);
            GameSprites.drawOverlay(g, false);
            GameSprites.softKeySprite.setFrame(0);
            // Frame 0 sits in the bottom-right corner and frame 1 in the bottom-left, each inset
            // by the soft-key margins.
            GameSprites.softKeySprite.setPosition(ScreenInfo.width - GameSprites.softKeyWidth - GameSprites.softKeyMarginX, ScreenInfo.height - GameSprites.softKeyHeight - GameSprites.softKeyMarginY);
            GameSprites.softKeySprite.paint(g);
            GameSprites.softKeySprite.setFrame(1);
            GameSprites.softKeySprite.setPosition(GameSprites.softKeyMarginX, ScreenInfo.height - GameSprites.softKeyHeight - GameSprites.softKeyMarginY);
            GameSprites.softKeySprite.paint(g);
            break;
        }
    }

    public final void requestRepaint()
    {
        canvas.repaint();
    }

    public final void onKeyReleased()
    {
        canvas.repaint();
        switch(state)
        {
        default:
            break;

        case 1:
        case 2:
        case 3:
            // Fire during a splash skips the rest of its timer.
            if(KeyInput.firePressed)
                advanceState();
            break;

        case 0:
            // Keys other than the two soft keys leave the prompt showing.
            if(KeyInput.leftSoftPressed)
            {
                SettingsStore.soundOn = true;
                SettingsStore.save();
                GameMidlet.soundMixer.setEnabled(true);
                advanceState();
            } else
            if(KeyInput.rightSoftPressed)
            {
                SettingsStore.soundOn = false;
                SettingsStore.save();
                GameMidlet.soundMixer.setEnabled(false);
                advanceState();
            }
            break;
        }
    }

    public final void onPointerDragged(int x, int y)
    {
    }

    public final void onPointerReleased(int x)
    {
        switch(state)
        {
        default:
            break;

        case 1:
        case 2:
        case 3:
            // Fakes a fire press so that a tap goes through onKeyReleased. The flag is cleared
            // afterward so later key checks don't see it.
            KeyInput.firePressed = true;
            onKeyReleased();
            KeyInput.firePressed = false;
            break;

        case 0:
            // A tap at exactly half the width counts as the right half, so with a width of 240, x
            // 120 turns sound off.
            if(x < ScreenInfo.width / 2)
            {
                SettingsStore.soundOn = true;
                SettingsStore.save();
                GameMidlet.soundMixer.setEnabled(true);
                advanceState();
            } else
            {
                SettingsStore.soundOn = false;
                SettingsStore.save();
                GameMidlet.soundMixer.setEnabled(false);
                advanceState();
            }
            break;
        }
    }
}
