/*
 * Runs a MIDlet that, on construction, creates GameData, loads settings, creates a ProgressStore
 * and loads eight sound files into a SoundPlayer2. startApp creates the MainCanvas once and shows
 * it, pauseApp hides the current screen, and destroyApp stops and disables all sound.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	/** current instance */
	public static GameMidlet instance;
	
	private static MainCanvas screen = null;

	public static GameData data = null;
	public static ProgressStore progress = null;

    private static final String[] SOUND_FILES = { "/menu.mid" /* 0 */, 
    	"/game.mid" /* 1 */, 
    	"/win.mid" /* 2 */, 
    	"/completed.wav" /* 3 */, 
    	"/failed.wav" /* 4 */, 
    	"/explo.wav" /* 5 */, 
    	"/bonus.wav" /* 6 */, 
    	"/coins.wav" /* 7 */};
    
    /**
     * Parallel to SOUND_FILES by index, describing each file's kind.
     */
    private static final byte[] SOUND_KINDS = { 0, 0, 0, 0, 1, 1, 1, 1, 1 };

    private static final byte[] SOUND_FLAGS = {
    	4, 0, 0, 0, 0, 0
    };
    
    /**
     * Plain mutable statics, not compile-time constants.
     */
    public static int STATE_MENU = 0;
    public static int STATE_GAME = 1;
    public static int STATE_WIN = 2;
    public static int STATE_FAIL = 3;
    
    public static SoundPlayer2 soundMixer = null;
    
	public GameMidlet() {

		instance = this;
		data = new GameData();
		SettingsStore.load();
		progress = new ProgressStore();
		
		soundMixer = new SoundPlayer2(1);
        soundMixer.loadSounds(SOUND_FILES, SOUND_KINDS, SOUND_FLAGS);
	}

	public void startApp() {

		if (screen == null) {
			screen = new MainCanvas();
		}
		
		Display.getDisplay(instance).setCurrent(screen);
	}

	public void pauseApp() {
		
		try
		{
			// A null currentScreen throws a NullPointerException here, which is caught and
			// ignored, so a pause before any screen exists does not escape.
			MainCanvas.currentScreen.hide();
		} catch (Exception e)
		{
		}
	}

	public void destroyApp( boolean unconditional) {
		
		soundMixer.stopAll();
		soundMixer.setEnabled(false);
	}

	static void quit()
    {
        // destroyApp must run before notifyDestroyed so that sound is stopped first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
