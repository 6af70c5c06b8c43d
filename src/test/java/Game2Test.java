/*
 * Drives one game MIDlet in the emulator through a single shared canvas. Key and pointer events
 * run on the display's event thread through Host.input, and the test then polls the game's statics
 * with Host.await. The tests depend on running in name order, because each picks up state the
 * previous one left. j1 ends on the menu that j2 starts from, j5 leaves the gameplay screen that
 * j6 needs, and j6's score of 100 is still in the table when
 * r_progressStoreKeepsTheBestFiveInOrder runs.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Game 2, started by MicroEmulator and played through MainCanvas's keys and taps.
 * The tests run in name order: j1-j7 are the player's jobs, r_ the rules they rest on, z_ quits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Game2Test {

	/**
	 * Set once in start and used by every input helper, so all events reach the same displayable.
	 */
	static MainCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		Host.start("GameMidlet", 240, 320);
		// Polls until both the intro screen and a current displayable exist, so the cast on the
		// next line has something to read.
		Host.await("intro", () -> MainCanvas.introScreen != null && Display.getDisplay(GameMidlet.instance).getCurrent() != null);
		canvas = (MainCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
	}

	/**
	 * Press and release go in one Host.input call, so they run back to back on the event thread,
	 * and the method returns only after both have run.
	 */
	static void press(int keyCode) throws Exception {
		Host.input(GameMidlet.instance, () -> {
			canvas.keyPressed(keyCode);
			canvas.keyReleased(keyCode);
		});
	}

	/**
	 * Maps a game action to the device's key code; raw codes such as -6 and -7 go straight to
	 * press.
	 */
	static void pressAction(int gameAction) throws Exception {
		press(canvas.getKeyCode(gameAction));
	}

	static void tap(int x, int y) throws Exception {
		Host.input(GameMidlet.instance, () -> {
			canvas.pointerPressed(x, y);
			canvas.pointerReleased(x, y);
		});
	}

	/**
	 * Reads the one pixel at the image's centre, found by integer division (a 240x320 image gives
	 * (120, 160)), and masks off alpha so only 24-bit RGB is compared.
	 */
	static int centre(Image image) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** the menu, and a game loop that leaves GameLogic alone */
	static void toMenu() throws Exception {
		Host.input(GameMidlet.instance, () -> MainCanvas.currentScreen = MainCanvas.menuScreen);
	}

	static void play() throws Exception {
		toMenu();
		// The menu rows are 32 pixels apart from y 96, and +16 hits a row's middle: 112 is PLAY,
		// 144 OPTIONS, 176 HIGH SCORES, 208 EXIT.
		tap(120, 96 + 16);
		assertTrue(MainCanvas.currentScreen instanceof GameplayScreen);
	}

	static void throwOnce() throws Exception {
		// Firing is only sent once GameLogic reports state 0.
		Host.await("the hero standing", () -> GameLogic.getState() == 0);
		pressAction(Canvas.FIRE);
	}

	@Test
	public void j1_introShowsTheSplashesThenTheSoundPrompt() throws Exception {
		// Paints once into an off-screen 240x320 image, after which ScreenInfo.height is expected
		// to read 320.
		Host.input(GameMidlet.instance, () -> canvas.paint(Image.createImage(240, 320).getGraphics()));
		assertEquals("the size MainCanvas set, after a paint", 320, ScreenInfo.height);
		assertEquals("inl.png", 0x2050A0, centre(GameSprites.splashImage));
		pressAction(Canvas.FIRE);
		assertEquals("pow.png", 0xA05020, centre(GameSprites.splashImage));
		pressAction(Canvas.FIRE);
		assertNotNull("the sound prompt", GameSprites.softKeySprite);
		// Clearing the flag first shows that key -6 itself turns sound on.
		SettingsStore.soundOn = false;
		press(-6);
		assertTrue(MainCanvas.currentScreen instanceof MenuScreen2);
		assertTrue(GameMidlet.soundMixer.isEnabled());
		// The flag is cleared again, so true after load can only come from the stored setting.
		SettingsStore.soundOn = false;
		SettingsStore.load();
		assertTrue("kept across a restart", SettingsStore.soundOn);
	}

	@Test
	public void j2_menuLeadsToEachPart() throws Exception {
		// From the menu j1 left, DOWN then FIRE picks the second row.
		pressAction(Canvas.DOWN);
		pressAction(Canvas.FIRE);
		assertTrue(MainCanvas.currentScreen instanceof OptionsScreen);
		toMenu();
		tap(120, 96 + 32 * 2 + 16);
		assertTrue(MainCanvas.currentScreen instanceof HighScoreScreen);
		pressAction(Canvas.FIRE);
		assertTrue(MainCanvas.currentScreen instanceof MenuScreen2);
		for (int i = 0; i < 4; i++) {
			pressAction(Canvas.UP); // round past EXIT to PLAY
		}
		pressAction(Canvas.FIRE);
		assertTrue("PLAY", MainCanvas.currentScreen instanceof GameplayScreen);
	}

	@Test
	public void j3_optionsSwitchSoundAndVibrationAndKeepThem() throws Exception {
		toMenu();
		tap(120, 96 + 32 + 16);
		assertTrue(MainCanvas.currentScreen instanceof OptionsScreen);
		// Sound is on from j1, so FIRE on the first option turns it off in both the setting and
		// the mixer.
		pressAction(Canvas.FIRE);
		assertFalse(SettingsStore.soundOn);
		assertFalse(GameMidlet.soundMixer.isEnabled());
		pressAction(Canvas.DOWN);
		pressAction(Canvas.FIRE);
		assertFalse(SettingsStore.vibrationOn);
		// Both flags are forced true, so false values after load prove that both were stored.
		SettingsStore.soundOn = SettingsStore.vibrationOn = true;
		SettingsStore.load();
		assertFalse(SettingsStore.soundOn);
		assertFalse(SettingsStore.vibrationOn);
		tap(120, 96 + 16);
		assertTrue(SettingsStore.soundOn);
		tap(120, 96 + 32 * 2 + 16);
		assertSame("BACK", MainCanvas.menuScreen, MainCanvas.currentScreen);
	}

	@Test
	public void j4_battleThrowsTakeStrikesPausesAndAbandons() throws Exception {
		play();
		// A level-1 opponent starts at 40 points; one throw takes 10 and one strike costs the hero
		// 10 energy.
		assertEquals(40, Player2.getHitPoints());
		int fullEnergy = GameLogic.getMaxEnergy();
		assertEquals(fullEnergy, GameLogic.getEnergy());
		throwOnce();
		Host.await("the hit", () -> Player2.getHitPoints() < 40);
		assertEquals("10 points a throw at level 1", 30, Player2.getHitPoints());
		Host.await("the opponent's strike", () -> GameLogic.getEnergy() < fullEnergy);
		assertEquals(fullEnergy - 10, GameLogic.getEnergy());

		// Calls hideNotify directly, as when the canvas is hidden; the three-second sleep then
		// shows that neither side's numbers move while paused.
		Host.input(GameMidlet.instance, () -> canvas.hideNotify());
		assertTrue(GameLogic.isPaused());
		int hitPoints = Player2.getHitPoints();
		int energy = GameLogic.getEnergy();
		Thread.sleep(3000);
		assertEquals(hitPoints, Player2.getHitPoints());
		assertEquals(energy, GameLogic.getEnergy());
		// Any key resumes play, here UP.
		pressAction(Canvas.UP);
		assertFalse(GameLogic.isPaused());

		press(-7);
		assertTrue(MainCanvas.currentScreen instanceof MenuScreen2);
	}

	@Test
	public void j5_aWinGivesALevelFameAndTheNextOpponent() throws Exception {
		play();
		// After play() the opponent has 40 points, as j4 checks, so 35 damage leaves 5 and one
		// 10-point throw wins.
		Player2.applyDamage(35);
		throwOnce();
		Host.await("the win", () -> MainCanvas.currentScreen instanceof WinScreen);
		assertEquals(2, GameLogic.getLevel());
		// The fame from this win becomes j6's score of 100.
		assertEquals(100, GameLogic.getFame());
		pressAction(Canvas.FIRE);
		assertTrue(MainCanvas.currentScreen instanceof GameplayScreen);
		assertEquals(2, Player2.getLevel());
		assertEquals(60, Player2.getHitPoints());
		assertEquals("energy refilled at the new level", GameLogic.getMaxEnergy(), GameLogic.getEnergy());
	}

	@Test
	public void j6_aRunEndsInTheTableWithANamedScore() throws Exception {
		assertTrue(MainCanvas.currentScreen instanceof GameplayScreen);
		// Draining energy to 0 on the event thread ends the run, and the test waits for the
		// high-score table.
		Host.input(GameMidlet.instance, () -> GameLogic.addEnergy(-GameLogic.getEnergy()));
		Host.await("the end of the run", () -> MainCanvas.currentScreen instanceof HighScoreScreen);
		assertEquals('E', LetterWheel.getCenterLetter());
		// RIGHT turns the wheel from E to F, and the wait lets it settle before the two FIREs
		// enter F twice.
		pressAction(Canvas.RIGHT);
		Host.await("the wheel at F", () -> LetterWheel.getCenterLetter() == 'F' && !LetterWheel.finished);
		Thread.sleep(100);
		pressAction(Canvas.FIRE);
		pressAction(Canvas.FIRE);
		// The tap near the left edge turns the wheel back to E, and the centre tap enters it,
		// which completes FFE.
		tap(20, 200);
		Host.await("the wheel at E", () -> LetterWheel.getCenterLetter() == 'E' && !LetterWheel.finished);
		Thread.sleep(100);
		tap(120, 200);
		assertEquals(1, GameMidlet.progress.count);
		assertEquals("FFE", GameMidlet.progress.names[0]);
		assertEquals(100, GameMidlet.progress.scores[0]);
		// A new ProgressStore reads the stored table afresh.
		assertEquals("kept across a restart", "FFE", new ProgressStore().names[0]);
		press(-7);
		assertTrue(MainCanvas.currentScreen instanceof MenuScreen2);
	}

	@Test
	public void j7_bitmapFontsHoldEveryLetterTheScreensPrint() throws Exception {
		// The expected width of "LEVEL 1" is written as a sum, 5 * 10 + 5 + 4 + 6 = 65.
		assertEquals(5 * 10 + 5 + 4 + 6, FontManager.stringWidth("LEVEL 1", 0));
		String printed = "PLAY OPTIONS HIGH SCORES EXIT SOUND: ON OFF VIBRATION BACK YOU WIN OPPONENT 1 BEATEN "
				+ "LEVEL FAME HP FIRE: NEXT NEW SCORE NAME: _ 1. PAUSED PRESS A KEY ENABLE SOUND? LEFT: YES RIGHT: NO 0123456789";
		// Spaces are skipped; every other printed character must have a positive width in font 0
		// and font 1.
		for (int i = 0; i < printed.length(); i++) {
			String ch = printed.substring(i, i + 1);
			if (!ch.equals(" ")) {
				assertTrue(ch, FontManager.stringWidth(ch, 0) > 0);
				assertTrue(ch, FontManager.stringWidth(ch, 1) > 0);
			}
		}
		assertEquals(16, FontManager.primaryHeight);
		assertEquals(12, FontManager.secondaryHeight);
	}

	@Test
	public void r_damageFollowsLevelsAndDefense() throws Exception {
		toMenu();
		GameLogic.resetAll(0);
		GameLogic.setTier(3);
		GameLogic.addExperience(GameLogic.getRequiredExperience());
		GameLogic.addExperience(GameLogic.getRequiredExperience());
		assertEquals(3, GameLogic.getLevel());
		Player2.start(new int[] { 1, 40, 100 });
		GameLogic.setPose(1);
		// The loop runs at most 100 updates, so a state that never returns to 0 fails the assert
		// instead of hanging. The existing sum works out with integer division as 16 + 32/5 -
		// 640/200 = 16 + 6 - 3 = 19.
		for (int i = 0; i < 100 && GameLogic.getState() != 0; i++) {
			GameLogic.update();
		}
		// step 16, plus 16 * 2 levels / 5, less 16 * 40 defense / 200
		assertEquals(100 - 19, Player2.getHitPoints());
	}

	@Test
	public void r_energyAndLevelUp() throws Exception {
		toMenu();
		GameLogic.resetAll(0);
		GameLogic.resetCostLimits();
		// A fresh game has 26 energy, and full energy fills the whole bar width.
		assertEquals(26, GameLogic.getEnergy());
		assertEquals(GameSprites.barWidth, GameLogic.getProgressPercent(0));
		// The energy floor is 0, so -1000 gives 0.
		GameLogic.addEnergy(-1000);
		assertEquals(0, GameLogic.getEnergy());
		assertTrue(GameLogic.isEnergyEmpty());
		// One point short of the requirement keeps level 1; the last point raises the level,
		// resets experience to 0 and lifts max energy to 35.
		GameLogic.addExperience(GameLogic.getRequiredExperience() - 1);
		assertEquals(1, GameLogic.getLevel());
		GameLogic.addExperience(1);
		assertEquals(2, GameLogic.getLevel());
		assertEquals(0, GameLogic.getExperience());
		assertEquals(35, GameLogic.getMaxEnergy());
	}

	@Test
	public void r_opponentStrikesOnlyAtAStandingHeroAndFalls() throws Exception {
		toMenu();
		GameLogic.resetAll(0);
		GameLogic.resetCostLimits();
		Player2.start(new int[] { 3, 0, 50 });
		// In state 1 even a large time step brings no strike; in state 0 the strike costs 16 and
		// puts the hero in state 1.
		GameLogic.setState(1);
		Player2.update(3000);
		assertEquals(26, GameLogic.getEnergy());
		GameLogic.setState(0);
		Player2.update(0);
		assertEquals(26 - 16, GameLogic.getEnergy());
		assertEquals("the hero's hit pose", 1, GameLogic.getState());
		Player2.setState(1);
		// 49 of 50 points leaves 1, so the opponent stays up; 5 more is more than remains, and hit
		// points stop at 0.
		Player2.applyDamage(49);
		assertFalse(Player2.isDown());
		Player2.applyDamage(5);
		assertTrue(Player2.isDown());
		assertEquals(0, Player2.getHitPoints());
	}

	@Test
	public void r_progressStoreKeepsTheBestFiveInOrder() throws Exception {
		// This is the live store, which still holds j6's 100. Adding these six keeps the top five,
		// so 90 and 50 drop out.
		ProgressStore store = GameMidlet.progress;
		assertFalse(store.qualifies(0));
		int[] scores = { 300, 150, 500, 120, 90, 50 };
		for (int i = 0; i < scores.length; i++) {
			store.add("P" + i, scores[i]);
		}
		assertEquals(5, store.count);
		assertArrayEquals(new int[] { 500, 300, 150, 120, 100 }, store.scores);
		// A score equal to the lowest kept one does not enter, and add returns -1.
		assertEquals(-1, store.add("LOW", 100));
		assertArrayEquals(store.scores, new ProgressStore().scores);
	}

	@Test
	public void r_letterWheelWrapsFromAToZ() throws Exception {
		LetterWheel.initWheel(192);
		LetterWheel.reset();
		assertEquals('E', LetterWheel.getCenterLetter());
		for (int i = 0; i < 35; i++) {
			LetterWheel.scroll(true, false);
		}
		assertEquals('Z', LetterWheel.getCenterLetter());
		LetterWheel.requestFinish();
		for (int i = 0; i < 7; i++) {
			LetterWheel.scroll(false, true);
		}
		assertEquals('A', LetterWheel.getCenterLetter());
		assertTrue(LetterWheel.finished);
		// The wheel is reset so it starts from E again.
		LetterWheel.reset();
	}

	@Test
	public void z_j2_exitEndsTheMidlet() throws Exception {
		toMenu();
		// Taps the EXIT row and waits until the host runs a different MIDlet.
		tap(120, 96 + 32 * 3 + 16);
		Host.await("the host's launcher", () -> Host.currentMidlet() != GameMidlet.instance);
	}
}
