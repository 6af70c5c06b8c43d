/*
 * Runs the Dropplings MIDlet: the constructor sets up one sound player with two music tracks and a
 * small system font, and startApp builds the game canvas once and shows it. The menu screen is
 * built lazily by showMenu, with a separate layout for 128-pixel-wide displays, and resumeGame
 * drops it again so the next call rebuilds it. The class also serves as the menu's Renderable, so
 * MenuScreen calls back into paint, paintItem, paintHighlight and drawItem, which mostly hand
 * drawing to the static gameCanvas. Most state is static and shared with other classes through
 * DropplingsMidlet.gameCanvas, soundPlayer and menuScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class DropplingsMidlet extends MIDlet implements Renderable {

	/**
	 * Set by the constructor, so quit and every Display lookup depend on the MIDlet having been
	 * constructed first.
	 */
	static DropplingsMidlet instance;
	/**
	 * Created by the first startApp; pauseApp, showMenu and paint dereference it, so they assume
	 * startApp has already run.
	 */
	static VegetableGameCanvas gameCanvas = null;
	
	static int offsetX = -6;
	static int offsetY = -7;

    private static final String[] soundFiles = {
        "/menu.mid", "/game.mid"
    };

    /**
     * Indices into soundFiles, passed as the id to soundPlayer.play.
     */
    public static final int MUSIC_MENU = 0;
	public static final int MUSIC_GAME = 1;

    /**
     * Parallel to soundFiles, so entry i describes track i: kind 0 is SoundPlayer.TYPE_MIDI and
     * flag 4 is SoundPlayer.FLAG_HOLD.
     */
    private static final byte[] soundKinds = { 0, 0 };
    private static final byte[] soundFlags = {
         4, 4
    };

    public static SoundPlayer soundPlayer = null;
	
	public static MenuScreen menuScreen = null;
	
	public static int PANEL_COLOR = 0xF3F5C0;
	public static int BUTTON_COLOR = 0x623400;
	
	public static int HIGHLIGHT_COLOR = 0xFFFFFF;
	
	public static final String APP_NAME = "dropplings";

	public static Font font;

	public DropplingsMidlet() {
		instance = this;

		// SoundPlayer keeps references to these arrays instead of copying them.
		soundPlayer = new SoundPlayer(1);
        soundPlayer.load(soundFiles, soundKinds, soundFlags);

		font = Font.getFont(Font.FACE_SYSTEM,	Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public void startApp() {
		// The first start builds the canvas, and a start after a pause resumes the existing one
		// through showNotify.
		if (gameCanvas == null) {
			gameCanvas = new VegetableGameCanvas();
		} else {
			gameCanvas.showNotify();
		}

		Display.getDisplay(instance).setCurrent(gameCanvas);
	}

	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Stops all sound before destroyApp (which is empty) and notifyDestroyed end the MIDlet.
	 */
	static void quit() {
        soundPlayer.stopAll();

		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * open main menu
	 */
	public void showMenu(boolean isDebugDX) {

		// The menu is built once and reused until clearMenu sets it back to null.
		if (menuScreen == null) {

			int marginX = 10;
			int marginY = 10;

			int mainMenuHeight = (ScreenInfo.height / 2);
			// Centres the panel above two lines of instruction text, e.g. a 240x320 screen with a
			// 12-pixel font gives height 160 and y = (320 - 160 - 20 - 24) / 2 = 58.
			int mainMenuY = (ScreenInfo.height - mainMenuHeight - (marginY * 2) - gameCanvas.instructionFont.getHeight() * 2) / 2;
			int mainMenuWidth = ScreenInfo.width - (marginY << 1);

			int highlightY = 28;
			int fillY = mainMenuY + 18;

			// A 128-wide screen uses the full height minus two text lines, starting at the top
			// with no vertical margin.
			if (ScreenInfo.width == 128) { // fix for 128x128 display
				marginX = 5;
				marginY = 0;
				highlightY = 0;

				fillY = 0;
				mainMenuHeight = ScreenInfo.height - gameCanvas.instructionFont.getHeight() * 2;
				mainMenuY = 0;
				mainMenuWidth = ScreenInfo.width;
			}

			// The panel is inset by marginX on every side: on a 240-wide screen x = 20, y =
			// mainMenuY + 10 and width = 220 - 20 = 200.
			menuScreen = new MenuScreen(APP_NAME, this, font, Math.abs(offsetX), Math.abs(offsetY),
					5, marginY + marginX, mainMenuY + marginX, mainMenuWidth - (marginX << 1),
					mainMenuHeight - (marginX << 1), ScreenInfo.width, ScreenInfo.height);

			menuScreen.setHeaderHeight(highlightY + 9);
			menuScreen.setLeftMargin(menuScreen.leftMargin + 0);
			menuScreen.setTitleOffset(highlightY + 9);
			// Grows the footer by 2 pixels per grid row plus one game-font line and 2 more, e.g. 3
			// rows and a 12-pixel font add 20.
			menuScreen.setFooterHeight(menuScreen.footerHeight + getRowCount() * 2
					+ VegetableGameCanvas.font.getHeight() + 2);

			menuScreen.highlightColor = HIGHLIGHT_COLOR;
			menuScreen.textColor = HIGHLIGHT_COLOR;
		}

		gameCanvas.repaint();
		Display.getDisplay(instance).setCurrent(menuScreen);
		menuScreen.show();
	}

	/**
	 * Switches back to the canvas and discards the menu, so the next showMenu builds a fresh one.
	 */
	public void resumeGame() {
		gameCanvas.showMainMenu();
		
		Display.getDisplay(instance).setCurrent(gameCanvas);
		clearMenu();
	}

	public void clearMenu(){
		menuScreen = null;
		System.gc();
	}
	
	/**
	 * Fills the panel inset 1 pixel left and 2 pixels top, then outlines it 1 pixel outside the
	 * fill. The width is cut by 15 to 16 pixels, which leaves a strip on the right, and the colour
	 * ends as black.
	 */
	public void drawBox(Graphics g, int x, int y, int width, int height,
			MenuScreen menuScreen) {
		g.setColor(PANEL_COLOR);
		g.fillRect(x + 1, y + 2, width - 16, height - 3);

		g.setColor(0x000000);
		g.drawRect(x, y + 1, width - 15, height - 2);

		g.setColor(0x000000);
	}

	/**
	 * The menu grid is fixed at 3 by 3, and showMenu also uses this count to size the footer.
	 */
	public int getRowCount() {
		return 3;
	}

	public int getColumnCount() {
		return 3;
	}

	/**
	 * Repeats the panel geometry from showMenu, so the two must change together or the border
	 * tiles will not line up with the menu.
	 */
	public void paint(Graphics g, MenuScreen menuScreen) {
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		
		gameCanvas.drawBackdrop(g);
		
		int marginY = 10;

		int mainMenuHeight = (ScreenInfo.height / 2);
		int mainMenuY = (ScreenInfo.height - mainMenuHeight - (marginY * 2) - gameCanvas.instructionFont.getHeight() * 2) / 2;

		if (ScreenInfo.width == 128) { // fix for 128x128 display
			mainMenuHeight = ScreenInfo.height - gameCanvas.instructionFont.getHeight() * 2;
			mainMenuY = 0;

		}

		// Checks the state of the static menuScreen rather than the parameter, and draws border
		// tiles only while the menu shows its table.
		if (DropplingsMidlet.menuScreen.state == MenuScreen.STATE_TABLE) {
			gameCanvas.drawBorderTiles(mainMenuY, mainMenuHeight, g);
		}

	}

	// draw the right button
	public void paintHighlight(Graphics g, int index, MenuScreen menuScreen) {
		gameCanvas.drawRightButton(index, g);
	}

	// draw the left button
	public void paintItem(Graphics g, int index, MenuScreen menuScreen) {
		gameCanvas.drawLeftButton(index, g);
	}

	/** this draws the text changing bg */
	public void drawItem(Graphics g, int x, int y, int width, int height,
			int index, boolean selected, boolean drawPanel,
			MenuScreen menuScreen) {
		// Only the panel is drawn here: the fill is inset 1 pixel left and 2 pixels top, with an
		// outline 1 pixel narrower than the fill.
		if (drawPanel) {
			g.setColor( PANEL_COLOR );
			g.fillRect(x + 1, y + 2, width-1, height-4);
			g.setColor( 0x000000 );
			g.drawRect(x + 1, y + 2, width-1-1, height-4);
		}
	}

}
