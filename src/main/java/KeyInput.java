/*
 * Turns raw key codes into static flags that every screen reads: keyPressed sets the matching flag
 * and keyReleased clears it. Soft keys are recognised by their raw codes, the other keys through
 * the canvas's game actions.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Key state of game 2: set on press, cleared on release.
 */
final class KeyInput
{
    static boolean firePressed;
    static boolean leftSoftPressed;
    static boolean rightSoftPressed;
    static boolean upPressed;
    static boolean downPressed;
    static boolean leftPressed;
    static boolean rightPressed;
    private Canvas canvas;

    KeyInput(Canvas canvas)
    {
        this.canvas = canvas;
    }

    final void keyPressed(int keyCode)
    {
        setKey(keyCode, true);
    }

    final void keyReleased(int keyCode)
    {
        setKey(keyCode, false);
    }

    private void setKey(int keyCode, boolean pressed)
    {
        // The soft key codes are tested before getGameAction, so they never go through the game
        // action mapping.
        if(keyCode == -6)
        {
            leftSoftPressed = pressed;
            return;
        }
        if(keyCode == -7)
        {
            rightSoftPressed = pressed;
            return;
        }
        int action = 0;
        // If getGameAction throws, action stays 0, which matches no case, so the key is ignored.
        try
        {
            action = canvas.getGameAction(keyCode);
        }
        catch(Exception exception) { }
        switch(action)
        {
        case Canvas.FIRE:
            firePressed = pressed;
            break;
        case Canvas.UP:
            upPressed = pressed;
            break;
        case Canvas.DOWN:
            downPressed = pressed;
            break;
        case Canvas.LEFT:
            leftPressed = pressed;
            break;
        case Canvas.RIGHT:
            rightPressed = pressed;
            break;
        }
    }
}
