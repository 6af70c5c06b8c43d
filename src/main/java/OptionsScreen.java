/*
 * Three rows of options: a sound toggle, a vibration toggle and back. Their labels are rebuilt
 * from SettingsStore on every paint. A key release moves the selection through
 * MenuScreen2.moveSelection and acts when KeyInput.firePressed is set; a touch on a row selects it
 * and acts at once. Each toggle flips its flag, applies it and saves it through SettingsStore.
 * Back makes the menu screen current in MainCanvas and clears MainCanvas.optionsScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Sound and vibration switches of game 2, kept by SettingsStore.
 */
final class OptionsScreen implements GameScreen
{
    /**
     * Shared by all instances: an eighth of the height, 40 on a 320-pixel screen. setScreenSize
     * must run before the first paint.
     */
    private static int titleY;
    private Canvas canvas;
    private int selected = 0;

    OptionsScreen(Canvas canvas)
    {
        this.canvas = canvas;
    }

    static void setScreenSize(int width, int height)
    {
        titleY = height / 8;
    }

    /**
     * The row order must match the case numbers in choose and the count 3 passed to moveSelection
     * and itemAt.
     */
    private String[] items()
    {
        return new String[] {
            SettingsStore.soundOn ? "SOUND: ON" : "SOUND: OFF",
            SettingsStore.vibrationOn ? "VIBRATION: ON" : "VIBRATION: OFF",
            "BACK"
        };
    }

    private void choose(int item)
    {
        switch(item)
        {
        case 0:
            SettingsStore.soundOn = !SettingsStore.soundOn;
            // The mixer is switched to the new value before the sound is played.
            GameMidlet.soundMixer.setEnabled(SettingsStore.soundOn);
            GameMidlet.soundMixer.playSound(GameMidlet.STATE_MENU, -1);
            SettingsStore.save();
            break;

        case 1:
            SettingsStore.vibrationOn = !SettingsStore.vibrationOn;
            SettingsStore.save();
            MainCanvas.vibrate(100);
            break;

        case 2:
            MainCanvas.currentScreen = MainCanvas.menuScreen;
            MainCanvas.optionsScreen = null;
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
        GameSprites.drawCentered("OPTIONS", titleY, 0, g);
        MenuScreen2.drawItems(g, items(), selected);
    }

    public final void requestRepaint()
    {
        canvas.repaint();
    }

    public final void onKeyReleased()
    {
        // 3 is the row count of items.
        selected = MenuScreen2.moveSelection(selected, 3);
        if(KeyInput.firePressed)
            choose(selected);
        canvas.repaint();
    }

    public final void onPointerDragged(int x, int y)
    {
        // A negative result means the touch missed every row, and nothing happens.
        int item = MenuScreen2.itemAt(y, 3);
        if(item >= 0)
        {
            selected = item;
            // Selecting and acting happen together, so a single touch toggles a setting.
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
