/*
 * Boots the MIDlet once on 240 x 320 and shares the canvas c across all tests. While it waits for
 * the sound prompt (state 8) it records whether the logo (state 2) and splash (state 3) appeared.
 * Each test sends input through Host.input and reads or writes the canvas's fields directly.
 * toMenu, startArcade, calm and placeEnemy set up known positions, and listOnly trims a level's
 * ingredient list. Because the state is shared and the order is fixed by name, later tests build
 * on earlier ones: j1 answers the sound prompt, and r_aLevelCompletesOnlyWithItsListEmpty runs
 * without starting a game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Dropplings (game 1), started by MicroEmulator and played through its canvas's keys and taps.
 * The tests run in name order: j1-j8 are the player's jobs, r_ the rules they rest on, z_ quits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DropplingsTest {

	/**
	 * 53 is MIDP's code for key 5. Other tests press 50, 52, 54, 56 and 57 for keys 2, 4, 6, 8 and
	 * 9.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = 53;
	static VegetableGameCanvas c;
	/**
	 * Set inside the wait in start, since logo and splash are over before any test runs.
	 */
	static boolean sawLogo, sawSplash;

	@BeforeClass
	public static void start() throws Exception {
		Host.start("DropplingsMidlet", 240, 320);
		Host.await("canvas", () -> DropplingsMidlet.gameCanvas != null);
		c = DropplingsMidlet.gameCanvas;
		Host.await("sound prompt", () -> {
			sawLogo |= c.screenState == 2 && c.logoImage != null;
			sawSplash |= c.screenState == 3 && c.splashImage != null;
			return c.screenState == 8;
		});
	}

	/**
	 * Press and release go in one input call, so the canvas sees a complete keystroke.
	 */
	static void press(int key) throws Exception {
		Host.input(DropplingsMidlet.instance, () -> {
			c.keyPressed(key);
			c.keyReleased(key);
		});
	}

	static void tap(int x, int y) throws Exception {
		Host.input(DropplingsMidlet.instance, () -> c.pointerPressed(x, y));
	}

	static void awaitCurrent(Object screen) throws Exception {
		Host.await("current screen", () -> Display.getDisplay(DropplingsMidlet.instance).getCurrent() == screen);
	}

	/**
	 * The canvas is made current first, because j5 leaves the score screen showing.
	 */
	static void toMenu() throws Exception {
		Display.getDisplay(DropplingsMidlet.instance).setCurrent(c);
		awaitCurrent(c);
		Host.input(DropplingsMidlet.instance, () -> c.showMainMenu());
	}

	/** enters the arcade game from the menu, with no ingredient launched by chance */
	static void startArcade() throws Exception {
		toMenu();
		// Key 4 selects menu part 2, the arcade, as j2 shows.
		press(52);
		press(FIRE);
		Host.await("arcade game", () -> c.screenState == 1);
		calm();
	}

	static void calm() {
		// A huge cooldown keeps any ingredient from spawning during a test.
		c.spawnCooldown = 1000000;
		for (int i = 0; i < c.effectCapacity; i++) {
			c.clearEnemy(i);
		}
	}

	static void placeEnemy(int slot, int kind, int x, int y) {
		c.enemyKind[slot] = kind;
		c.enemyFrame[slot] = 0;
		c.enemySpriteWidth[slot] = c.enemySprites[kind].getWidth();
		c.enemySpriteHeight[slot] = c.enemySprites[kind].getHeight();
		c.enemyVelX[slot] = 0;
		c.enemyVelY[slot] = 0;
		c.enemyYRemainder[slot] = 0;
		c.enemyY[slot] = y;
		// x is written last because a non-empty x marks the slot as in use.
		c.enemyX[slot] = x;
	}

	/** leaves one of the given ingredient in the level's list (none for -1) */
	static void listOnly(int kind) {
		for (int k = 0; k < c.ammoCounts.length; k++) {
			c.ammoCounts[k] = k == kind ? 1 : 0;
		}
	}

	static int shots() {
		int n = 0;
		for (int i = 0; i < c.shotCapacity; i++) {
			// A shot slot counts as used when its x is not EMPTY_SLOT.
			if (c.shotX[i] != VegetableGameCanvas.EMPTY_SLOT) n++;
		}
		return n;
	}

	@Test
	public void j1_startShowsLogoSplashAndTheSoundPrompt() throws Exception {
		assertTrue(sawLogo);
		assertTrue(sawSplash);
		assertEquals("ENABLE SOUNDS?", c.localizer.getString("ENABLE_SOUNDS"));
		assertNull("a text the file lacks", c.localizer.getString("NO_SUCH_TEXT"));
		// The left soft key answers the prompt: the menu shows (state 0), sound stays off and the
		// splash is released.
		press(SOFT_LEFT);
		assertEquals(0, c.screenState);
		assertFalse(c.soundOn);
		assertNull(c.splashImage);
	}

	@Test
	public void j2_menuPartsAreChosenWithKeysAndTaps() throws Exception {
		toMenu();
		// Keys 2, 8, 4 and 6 select menu parts 0 to 3 in turn.
		int[] keys = { 50, 56, 52, 54 };
		for (int part = 0; part < 4; part++) {
			press(keys[part]);
			assertEquals(part, c.menuSelection);
		}
		press(SOFT_LEFT);
		assertTrue(c.soundOn);
		press(SOFT_LEFT);
		assertFalse(c.soundOn);
		// a tap on the lower part opens the instructions
		tap(120, 160 + c.menuBottomImage.getHeight() - 5);
		assertEquals(4, c.screenState);
		// Switched back off because the following tests drive the canvas with keys.
		c.touchMode = false;
	}

	@Test
	public void j3_instructionsWrapScrollAndGoBack() throws Exception {
		toMenu();
		press(56);
		press(FIRE);
		assertEquals(4, c.screenState);
		StringBuffer text = new StringBuffer();
		// The last two lines are skipped. Every other line must fit the screen width less two
		// margins.
		for (int i = 0; i < c.textLines.size() - 2; i++) {
			String line = c.textLines.elementAt(i).toString();
			assertTrue(line, c.instructionFont.stringWidth(line.trim()) <= 240 - 2 * c.margin);
			text.append(line).append(' ');
		}
		assertTrue(text.toString().startsWith("SLICE THE INGREDIENTS"));
		assertTrue(text.indexOf("KEYS: 1 2 3") > 0);
		assertTrue(c.textContentHeight > c.textClipHeight);
		// The key is held, not released, so the text keeps scrolling until infoScrollY goes
		// negative.
		c.keyPressed(56);
		Host.await("scrolling", () -> VegetableGameCanvas.infoScrollY < 0);
		c.keyReleased(56);
		press(SOFT_LEFT);
		assertEquals(0, c.screenState);
	}

	@Test
	public void j4_arcadeSlicesScoresCombosPausesAndEnds() throws Exception {
		startArcade();
		assertEquals(3, c.lives);
		placeEnemy(0, 3, 120, 2 * c.rowHeight);
		press(FIRE); // 5 slices the middle row
		assertEquals(1, c.score);
		assertEquals("two halves", 2, shots());
		assertTrue(c.effectX[0] != VegetableGameCanvas.EMPTY_SLOT);
		assertEquals(VegetableGameCanvas.EMPTY_SLOT, c.enemyX[0]);

		// three in one stroke along the top row
		for (int i = 0; i < 3; i++) {
			placeEnemy(i, i, 40 + 70 * i, c.rowHeight);
		}
		// Key 2 sweeps the top row: one earlier point, three slices and a combo bonus of three
		// make 7.
		press(50);
		Host.await("combo", () -> c.comboTimer > 0);
		assertEquals(3, c.lastComboCount);
		assertEquals(1 + 3 + 3, c.score);

		// Kind 6 is the poison, and key 9 slices row 3.
		placeEnemy(0, 6, 120, 3 * c.rowHeight);
		press(57);
		assertEquals("poison costs a life", 2, c.lives);

		// Right soft pauses (state 5) and fire resumes. In the pause menu, one step down and fire
		// toggles sound, and a further step down and fire returns to the menu.
		press(SOFT_RIGHT);
		assertEquals(5, c.screenState);
		press(FIRE);
		assertEquals(1, c.screenState);
		press(SOFT_RIGHT);
		press(56);
		press(FIRE);
		assertTrue(c.soundOn);
		press(56);
		press(FIRE);
		assertEquals("the pause menu goes to the menu", 0, c.screenState);
		// Sound is switched back off for the tests that follow.
		c.toggleSound();

		startArcade();
		// Falling 4 per step from y 400, it leaves the 320-pixel screen.
		placeEnemy(0, 1, 120, 400);
		c.enemyVelY[0] = 4;
		Host.await("a fallen ingredient costs a life", () -> c.lives == 2);
		// Two more losses bring lives to 0, which ends the game (state 10).
		c.loseLife();
		c.loseLife();
		assertEquals("GAME OVER", 10, c.screenState);
	}

	@Test
	public void j5_aHighScoreIsNamedStoredAndShown() throws Exception {
		startArcade();
		// A score of 7 with one life left makes the next loss end the game with a high score, and
		// the right soft key then opens name entry.
		c.score = 7;
		c.lives = 1;
		c.loseLife();
		press(SOFT_RIGHT);
		MenuScreen m = DropplingsMidlet.menuScreen;
		awaitCurrent(m);
		assertEquals(1, m.state);
		// Next, take, take, back twice, then a tap in the middle half gives BBZ, so stepping back
		// from A wraps to Z.
		m.keyPressed(54);
		m.keyPressed(FIRE);
		m.keyPressed(FIRE);
		m.keyPressed(52);
		m.keyPressed(52);
		m.pointerPressed(120, LetterPicker.getScrollY() + 10); // a tap on the letter takes it
		assertEquals(2, m.state);
		assertEquals(1, m.count);
		assertEquals("BBZ", m.names[0]);
		assertEquals(0, m.selectedIndex);

		// In the table the right soft key resumes the game, returning to the menu.
		m.keyPressed(SOFT_RIGHT);
		awaitCurrent(c);
		assertEquals(0, c.screenState);

		// the menu's score part reads the table back from the record store
		press(50);
		press(FIRE);
		m = DropplingsMidlet.menuScreen;
		assertEquals(2, m.state);
		assertEquals("BBZ", m.names[0]);
		assertEquals(7, m.scores[0]);
		// The store is found under the bundle1_ prefix added to the application name.
		RecordStore rs = RecordStore.openRecordStore("bundle1_dropplings", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		// A tap in the bottom-right corner acts as the right soft key and closes the score screen.
		m.pointerPressed(230, 310);
		assertNull(DropplingsMidlet.menuScreen);
	}

	@Test
	public void j6_levelsAreChosenPlayedCompletedAndUnlocked() throws Exception {
		toMenu();
		// Key 6 selects part 3, the level grid (state 6). Level 1 starts locked.
		press(54);
		press(FIRE);
		assertEquals(6, c.screenState);
		assertEquals(VegetableGameCanvas.EMPTY_SLOT, c.levelScores[1]);
		// a tap on the locked second level leaves the grid
		tap(c.gridLeft + 2 * c.gridGap + c.buttonImage.getWidth() + 5, c.gridTop + 5);
		assertEquals(6, c.screenState);
		c.touchMode = false;
		c.selectedColumn = 0;
		c.selectedRow = 0;
		press(FIRE);
		assertEquals(7, c.screenState);
		// Level 0 lists one ingredient, of kind 3.
		assertArrayEquals(new int[] { 0, 0, 0, 1, 0, 0 }, c.ammoCounts);
		press(SOFT_RIGHT);
		assertEquals(1, c.screenState);
		assertTrue(c.bonusMode);
		calm();
		placeEnemy(0, 3, 120, 2 * c.rowHeight);
		press(FIRE);
		assertEquals("LEVEL COMPLETED", 9, c.screenState);
		// Finishing with all 3 lives earned 2 stars, and the next level opened with score 0.
		assertEquals("stars", 2, c.levelScores[0]);
		assertEquals("unlocked", 0, c.levelScores[1]);

		// a restart loads the levels saved by SaveGame
		c.layoutLevelGrid();
		c.saveStore.loadGame("B");
		assertEquals(2, c.levelScores[0]);
		assertEquals(0, c.levelScores[1]);
		press(SOFT_RIGHT);
		assertEquals(6, c.screenState);

		// Unlocks level 19, whose slot is column 3, row 4. Completing it leads to GAME COMPLETED.
		c.levelScores[19] = 0;
		c.selectedColumn = 3;
		c.selectedRow = 4;
		press(FIRE);
		assertEquals(7, c.screenState);
		press(SOFT_RIGHT);
		calm();
		listOnly(2);
		placeEnemy(0, 2, 120, 2 * c.rowHeight);
		press(FIRE);
		assertEquals(9, c.screenState);
		press(SOFT_RIGHT);
		assertEquals("GAME COMPLETED", 12, c.screenState);
		press(SOFT_RIGHT);
		assertEquals(6, c.screenState);
	}

	@Test
	public void j8_musicFollowsTheScreen() throws Exception {
		for (String track : new String[] { "/bundle_res_1/menu.mid", "/bundle_res_1/game.mid" }) {
			assertNotNull(track, getClass().getResourceAsStream(track));
		}
		toMenu();
		c.toggleSound();
		assertTrue(c.soundOn);
		startArcade();
		c.updateSound();
		press(SOFT_RIGHT);
		press(56);
		press(56);
		press(FIRE);
		assertEquals(0, c.screenState);
		c.toggleSound();
		assertFalse(c.soundOn);
	}

	@Test
	public void r_hitTestCoversHalfTheSpriteAroundItsCentre() throws Exception {
		startArcade();
		c.screenState = 11;
		int comboTimer = c.comboTimer;
		placeEnemy(0, 0, 100, 100);
		// The hit area is half the sprite around its centre: an x half a width away misses, and
		// one pixel inside hits.
		c.hitTestEnemies(100 + c.enemySpriteWidth[0] / 2, 100);
		assertEquals(0, c.score);
		c.hitTestEnemies(100 + c.enemySpriteWidth[0] / 2 - 1, 100 - c.enemySpriteHeight[0] / 2 + 1);
		assertEquals(1, c.score);
		assertEquals(1, c.comboCount);
		// Ending a stroke of one slice adds no combo bonus and leaves the combo timer unchanged.
		c.resetStroke();
		assertEquals("no combo under three", 1, c.score);
		assertEquals(comboTimer, c.comboTimer);
	}

	@Test
	public void r_livesAreLostOnlyForWhatCounts() throws Exception {
		startArcade();
		c.screenState = 11;
		// Kind 6, the poison, may fall without cost. In bonus mode an unlisted kind may fall too,
		// but a listed one costs a life, and so does slicing an unlisted one.
		placeEnemy(0, 6, 100, 400);
		c.enemyVelY[0] = 4;
		c.updateObjects();
		assertEquals("a fallen poison is harmless", 3, c.lives);
		c.bonusMode = true;
		listOnly(1);
		placeEnemy(0, 0, 100, 400);
		c.enemyVelY[0] = 4;
		c.updateObjects();
		assertEquals("an unlisted one may fall", 3, c.lives);
		placeEnemy(0, 1, 100, 400);
		c.enemyVelY[0] = 4;
		c.updateObjects();
		assertEquals("a listed one may not", 2, c.lives);
		placeEnemy(0, 0, 100, 100);
		c.hitTestEnemies(100, 100);
		assertEquals("slicing an unlisted one costs a life", 1, c.lives);
		assertEquals("the level goes on", 11, c.screenState);
	}

	@Test
	public void r_aLevelCompletesOnlyWithItsListEmpty() throws Exception {
		// No game is started here. The test sets the level state directly.
		c.screenState = 11;
		c.currentLevel = 4;
		c.lives = 3;
		// Level 4's list still holds ingredients, so the level is not complete. Emptying the list
		// completes it with 2 stars at 3 lives, and a replay at 1 life keeps the 2.
		c.setLevelAmmo(4);
		c.levelScores[5] = VegetableGameCanvas.EMPTY_SLOT;
		c.checkLevelComplete();
		assertEquals(11, c.screenState);
		listOnly(-1);
		c.checkLevelComplete();
		assertEquals(9, c.screenState);
		assertEquals(2, c.levelScores[4]);
		assertEquals(0, c.levelScores[5]);
		c.screenState = 11;
		c.lives = 1;
		c.checkLevelComplete();
		assertEquals("a weaker replay keeps the best stars", 2, c.levelScores[4]);
	}

	@Test
	public void r_saveGameRoundTrip() throws Exception {
		for (int i = 0; i < c.levelCount; i++) {
			// The pattern 0, 1, 2 repeating checks that every level's value comes back in place.
			c.levelScores[i] = i % 3;
		}
		c.highScore = 42;
		c.saveStore.saveGame("B");
		c.layoutLevelGrid();
		assertTrue(SaveGame.canLoadGame("B"));
		c.saveStore.loadGame("B");
		assertEquals(42, c.highScore);
		for (int i = 0; i < c.levelCount; i++) {
			assertEquals(i % 3, c.levelScores[i]);
		}
	}

	@Test
	public void r_scoreTableKeepsTheBestFiveInOrder() throws Exception {
		// A separate store named "order", so this table starts empty, with 5 rows and the given
		// layout.
		MenuScreen m = new MenuScreen("order", DropplingsMidlet.instance, DropplingsMidlet.font, 6, 7, 5, 20, 66, 200, 140, 240, 320);
		assertFalse(m.isHighScore(0));
		int[] scores = { 30, 10, 50, 20, 40, 25, 5 };
		for (int i = 0; i < scores.length; i++) {
			if (m.isHighScore(scores[i])) {
				m.saveScore(scores[i]);
				// Each score gets a three-letter name. Tracing 30, 10, 50, 20, 40, 25, 5: 25
				// pushes 10 out, and 5 never qualifies.
				m.keyPressed(52); // previous letter wraps from the current one
				for (int k = 0; k < 3; k++) {
					m.keyPressed(FIRE);
				}
			}
		}
		assertEquals(5, m.count);
		assertArrayEquals(new int[] { 50, 40, 30, 25, 20 }, m.scores);
		assertFalse(m.isHighScore(20));
		assertTrue(m.isHighScore(21));
		// A fresh instance reloads the same table from the store.
		MenuScreen again = new MenuScreen("order", DropplingsMidlet.instance, DropplingsMidlet.font, 6, 7, 5, 20, 66, 200, 140, 240, 320);
		assertArrayEquals(m.scores, again.scores);
		assertEquals(m.names[4], again.names[4]);
	}

	@Test
	public void z_j2_rightSoftKeyInTheMenuQuits() throws Exception {
		toMenu();
		press(SOFT_RIGHT);
		// Runs last by name, since quitting ends the shared MIDlet.
		Host.await("the host's launcher", () -> Host.currentMidlet() != DropplingsMidlet.instance);
	}
}
