/*
 * Hosts the game's full-screen canvas, its frame loop and the platform callbacks for input and
 * visibility. The constructor starts a background thread. It then tests the device's width and
 * height against a chain of screen-size cases, which pick the asset folders and configure the font
 * and each layout module, and at the end it makes the intro screen current. The thread's run loop
 * updates whichever screen is current about every 40 ms. Paint, key, pointer and show/hide
 * callbacks are forwarded to that same static currentScreen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class MainCanvas extends GameCanvas implements Runnable {

    /**
     * The run loop keeps going only while the thread executing it is the one stored here.
     */
    private static Thread gameThread;
    static GameScreen currentScreen;
    private static KeyInput keyInput;
    private long lastFrameTime;
    /**
     * Minimum milliseconds between updates; it is also passed to update as the elapsed time.
     */
    private int frameDelay;
    private long frameCount;
    static IntroScreen introScreen;
    static MenuScreen2 menuScreen;
    static WinScreen winScreen;
    static OptionsScreen optionsScreen;
    static HighScoreScreen highScoreScreen;
    static GameplayScreen gameScreen;
    private static boolean running = false;
    private boolean sizeInitialized;
    static boolean ready = false;
    /**
     * Asset path prefixes set by the size cases: empty or "/" for most sizes, and size-specific
     * folders for 320x480 and the 480-wide screens.
     */
    static String imageFolder="";
    static String assetRoot="/";
    static String othersFolder="";

    public MainCanvas() {
        // false keeps the normal key events, so keyPressed and keyReleased receive every key.
        super(false);
        super.setFullScreenMode(true);
        gameThread = new Thread(this);
        gameThread.start();
        sizeInitialized = false;
        lastFrameTime = 0L;
        frameDelay = 40;
        // Handles raw key codes for this canvas; the key callbacks below pass each code to it.
        keyInput = new KeyInput(this);
        int width=getWidth();
        int height=getHeight();
        // Cases are tried in order and the first match wins, so each height bound covers only
        // heights above the previous case's bound. For example, a 176x207 screen falls to the
        // second case. A width that no case lists leaves every module unconfigured.
        if(width==176&&height<=205)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(176,220);

            // For heights up to 205 the menu and ScreenInfo use 176x208 and gameplay uses 176x204,
            // while the other modules use 176x220.
            MenuScreen2.setScreenSize(176, 208);
            WinScreen.setScreenSize(176, 220);
            GameplayScreen.setScreenSize(176, 204);
            ScreenInfo.setScreenSize(176, 208);
            ScreenLayout.setScreenSize(176, 220);
            GameLogic.setScreenSize(176, 220);
            GameSprites.setScreenSize(176, 220);
            HighScoreScreen.setScreenSize(176, 220);
            OptionsScreen.setScreenSize(176, 220);
            LetterWheel.setScreenSize(176, 220);
        }
        else
        if(width==176&&height<=210)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(176,220);

            // For heights 206 to 210 the setup matches the case above, except that gameplay gets
            // the full 176x220.
            MenuScreen2.setScreenSize(176, 208);
            WinScreen.setScreenSize(176, 220);
            GameplayScreen.setScreenSize(176, 220);
            ScreenInfo.setScreenSize(176, 208);
            ScreenLayout.setScreenSize(176, 220);
            GameLogic.setScreenSize(176, 220);
            GameSprites.setScreenSize(176, 220);
            HighScoreScreen.setScreenSize(176, 220);
            OptionsScreen.setScreenSize(176, 220);
            LetterWheel.setScreenSize(176,220);
        }
        else
        if(width==176&&height<=220)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(176,220);

            MenuScreen2.setScreenSize(176, 220);
            WinScreen.setScreenSize(176, 220);
            GameplayScreen.setScreenSize(176, 220);
            ScreenInfo.setScreenSize(176, 220);
            ScreenLayout.setScreenSize(176, 220);
            GameLogic.setScreenSize(176, 220);
            GameSprites.setScreenSize(176, 220);
            HighScoreScreen.setScreenSize(176, 220);
            OptionsScreen.setScreenSize(176, 220);
            LetterWheel.setScreenSize(176,220);
        }
        else
        if(width==240&&height<320)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(240,320);

            MenuScreen2.setScreenSize(240,320);
            WinScreen.setScreenSize(240,320);
            GameplayScreen.setScreenSize(240, 320);
            ScreenInfo.setScreenSize(240,320);
            ScreenLayout.setScreenSize(240, 320);
            GameLogic.setScreenSize(240, 320);
            GameSprites.setScreenSize(240, 320);
            HighScoreScreen.setScreenSize(240, 320);
            OptionsScreen.setScreenSize(240, 320);
            LetterWheel.setScreenSize(240, 320);
        }
        else
        if(width==240&&height<348)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(240,320);

            MenuScreen2.setScreenSize(240,320);
            WinScreen.setScreenSize(240,320);
            GameplayScreen.setScreenSize(240, 320);
            ScreenInfo.setScreenSize(240,320);
            ScreenLayout.setScreenSize(240, 320);
            GameLogic.setScreenSize(240, 320);
            GameSprites.setScreenSize(240, 320);
            HighScoreScreen.setScreenSize(240, 320);
            OptionsScreen.setScreenSize(240, 320);
            LetterWheel.setScreenSize(240, 320);
        }
        else
        if(width==240&&height<400)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(240,320);

            MenuScreen2.setScreenSize(240,320);
            // Heights 348 to 399 differ from the cases above only in the win screen, which gets
            // 240x348.
            WinScreen.setScreenSize(240,348);
            GameplayScreen.setScreenSize(240, 320);
            ScreenInfo.setScreenSize(240, 320);
            ScreenLayout.setScreenSize(240, 320);
            GameLogic.setScreenSize(240, 320);
            GameSprites.setScreenSize(240, 320);
            HighScoreScreen.setScreenSize(240, 320);
            OptionsScreen.setScreenSize(240, 320);
            LetterWheel.setScreenSize(240, 320);
        }
        else
        if(width==320&&height<245)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(240,320);

            GameSprites.setScreenSize(320,240);

            MenuScreen2.setScreenSize(320,240);
            WinScreen.setScreenSize(320,240);
            GameplayScreen.setScreenSize(320, 240);
            ScreenInfo.setScreenSize(320,240);
            ScreenLayout.setScreenSize(320, 240);
            GameLogic.setScreenSize(320, 240);
            HighScoreScreen.setScreenSize(320, 240);
            OptionsScreen.setScreenSize(320, 240);
            LetterWheel.setScreenSize(240, 320);
        }
        else
        if(width==240&&height<=435)
        {

            imageFolder = "/";
            assetRoot = "/";
            othersFolder = "/";
            FontManager.init(240,400);


            MenuScreen2.setScreenSize(240,400);
            WinScreen.setScreenSize(240,400);
            GameplayScreen.setScreenSize(240, 400);
            ScreenInfo.setScreenSize(240,400);
            ScreenLayout.setScreenSize(240, 400);
            GameLogic.setScreenSize(240, 400);
            GameSprites.setScreenSize(240, 400);
            HighScoreScreen.setScreenSize(240, 400);
            OptionsScreen.setScreenSize(240, 400);
            LetterWheel.setScreenSize(240, 400);
            // Prints the configured height and width to the console.
            System.out.println("vyska: "+ScreenInfo.height);
            System.out.println("sirka: "+ScreenInfo.width);
        }
        else
        if(width==320&&height==480)
        {

            imageFolder = "/xxl_320x480";
            assetRoot = "/SPLASH/320x480/";
            othersFolder = "/OTHERS/320x480";
            FontManager.init(320, 480);

            MenuScreen2.setScreenSize(320,480);
            WinScreen.setScreenSize(320,480);
            GameplayScreen.setScreenSize(320, 480);
            ScreenInfo.setScreenSize(320,480);
            ScreenLayout.setScreenSize(320,480);
            GameLogic.setScreenSize(320, 480);
            GameSprites.setScreenSize(320, 480);
            HighScoreScreen.setScreenSize(320,480);
            OptionsScreen.setScreenSize(320, 480);
            LetterWheel.setScreenSize(320, 480);

        }
        else
        if(width==360&&height<=640)
        {

            imageFolder = "";
            assetRoot = "/";
            othersFolder = "";
            FontManager.init(360, 640);

            MenuScreen2.setScreenSize(360,640);
            WinScreen.setScreenSize(360,640);
            GameplayScreen.setScreenSize(360, 640);
            ScreenInfo.setScreenSize(360,640);
            ScreenLayout.setScreenSize(360, 640);
            GameLogic.setScreenSize(360, 640);
            GameSprites.setScreenSize(360, 640);
            HighScoreScreen.setScreenSize(360, 640);
            OptionsScreen.setScreenSize(360, 640);
            LetterWheel.setScreenSize(360, 640);

        }
        else
        if(width==480&&height<=640)
        {

            imageFolder = "/xxl_480x800";
            assetRoot = "/SPLASH/480x800/";
            othersFolder = "/OTHERS/480x640";
            FontManager.init(480, 800);

            MenuScreen2.setScreenSize(480, 640);
            HighScoreScreen.setScreenSize(480, 640);
            WinScreen.setScreenSize(480, 640);
            GameplayScreen.setScreenSize(480, 640);
            ScreenInfo.setScreenSize(480, 640);
            ScreenLayout.setScreenSize(480, 640);
            GameLogic.setScreenSize(480, 640);
            GameSprites.setScreenSize(480,640);
            OptionsScreen.setScreenSize(480, 640);
            LetterWheel.setScreenSize(480, 640);

        }
        else
        if(width==480&&height==800)
        {

            imageFolder = "/xxl_480x800";
            assetRoot = "/SPLASH/480x800/";
            othersFolder = "/OTHERS/480x800";
            FontManager.init(480,800);


            MenuScreen2.setScreenSize(480, 800);
            HighScoreScreen.setScreenSize(480, 800);
            WinScreen.setScreenSize(480, 800);
            GameplayScreen.setScreenSize(480, 800);
            ScreenInfo.setScreenSize(480, 800);
            ScreenLayout.setScreenSize(480, 800);
            GameLogic.setScreenSize(480, 800);
            GameSprites.setScreenSize(480,800);
            OptionsScreen.setScreenSize(480, 800);
            LetterWheel.setScreenSize(480, 800);

        }
        else
            if(width==480&&height<=854){
                  imageFolder = "/xxl_480x800";
                assetRoot = "/SPLASH/480x800/";
                othersFolder = "/OTHERS/480x854";
                FontManager.init(480,854);

                MenuScreen2.setScreenSize(480, 854);
                HighScoreScreen.setScreenSize(480, 854);
                WinScreen.setScreenSize(480, 854);
                GameplayScreen.setScreenSize(480, 854);
                ScreenInfo.setScreenSize(480, 854);
                ScreenLayout.setScreenSize(480, 854);
                GameLogic.setScreenSize(480, 854);
                GameSprites.setScreenSize(480,854);
                OptionsScreen.setScreenSize(480, 854);
                LetterWheel.setScreenSize(480, 854);


            }

        // Runs after the size cases, whichever one matched.
        FontManager.refresh();
        System.out.println("grafika W: "+ScreenInfo.width);
        System.out.println("grafika H: "+ScreenInfo.height);
        // The intro screen is created only after every module has its size; it becomes the current
        // screen and is also kept in introScreen.
        currentScreen = introScreen = new IntroScreen(this);

    }

    public final void run() {
        while(Thread.currentThread() == gameThread)
        {
            // Timing trace: lastFrameTime is stamped after each update, then the thread sleeps 35
            // ms and polls the clock for about 5 ms more. Each cycle therefore takes about 40 ms
            // plus the update's own time.
            if(System.currentTimeMillis() - lastFrameTime >= frameDelay)
            {
                Thread.yield();
                if(currentScreen != null)
                    currentScreen.update(frameDelay);
                frameCount++;
                lastFrameTime = System.currentTimeMillis();
                try
                {
                    Thread.sleep(35L);
                }
                catch(Exception exception) { }
            }
        }
    }

    public final void paint(Graphics g)
    {
        // The first paint forces a fixed 240x348 drawing area where no screen size was configured
        if(!sizeInitialized && ScreenInfo.width == 0)
        {
            ScreenInfo.height =348;
            ScreenInfo.width = 240;
            sizeInitialized =true;
        }
        g.setColor(0);
        // Clears to black 10 pixels past the configured size before the current screen draws on
        // top.
        g.fillRect(0, 0, ScreenInfo.width+10, ScreenInfo.height+10);
        if(currentScreen != null)
            currentScreen.paint(g);
    }

    protected final void keyPressed(int keyCode)
    {
        // KeyInput records the press before the screen is asked to repaint.
        keyInput.keyPressed(keyCode);
        if(currentScreen != null)
            currentScreen.requestRepaint();
    }

    protected final void keyReleased(int keyCode)
    {
        // The screen is told of the release before KeyInput handles the key code.
        if(currentScreen != null)
            currentScreen.onKeyReleased();
        keyInput.keyReleased(keyCode);
    }

    protected final void pointerPressed(int x, int y)
    {
        // A press is forwarded to the screen's onPointerDragged handler with both coordinates.
        if(currentScreen != null)
            currentScreen.onPointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y)
    {
        // Only the x coordinate of a release is forwarded.
        if(currentScreen != null)
            currentScreen.onPointerReleased(x);
    }

    /**
     * Sizes are fixed once in the constructor, so a resize changes nothing.
     */
    protected final void sizeChanged(int newWidth, int newHeight)
    {
    }

    /**
     * Vibrates for the given milliseconds when vibration is enabled. Any Throwable from the
     * display lookup or the vibration is ignored.
     */
    static void vibrate(int duration)
    {
        if(!SettingsStore.vibrationOn)
        {
            return;
        }
        try
        {
            Display.getDisplay(GameMidlet.instance).vibrate(duration);
        }
        catch(Throwable throwable)
        {
        }
    }

    protected final void showNotify()
    {
        // A loop count of -1 replays the game or menu music until it is stopped, resuming it when
        // the canvas becomes visible again.
        if(MainCanvas.currentScreen == gameScreen)
            GameMidlet.soundMixer.playSound(GameMidlet.STATE_GAME, -1);
        if(MainCanvas.currentScreen == menuScreen)
            GameMidlet.soundMixer.playSound(GameMidlet.STATE_MENU, -1);
    }

    protected final void hideNotify()
    {
        try
        {
            // Sound is stopped before the screen is hidden. Any exception is swallowed, including
            // one from a null currentScreen.
            GameMidlet.soundMixer.stopAll();
            currentScreen.hide();
        }
        catch(Exception exception)
        {
        }
    }
}
