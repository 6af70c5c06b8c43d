import javax.microedition.lcdui.Graphics;

/**
 * A screen of game 2; MainCanvas runs and paints the current one.
 */
interface GameScreen
{
    void update(long delta);

    void paint(Graphics g);

    void requestRepaint();

    void onKeyReleased();

    /** called on pointer press */
    void onPointerDragged(int x, int y);

    void onPointerReleased(int x);

    void hide();
}
