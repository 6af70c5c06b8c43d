/*
 * Runs a slicing game on a full-screen canvas. A thread started in the constructor ticks at most
 * once per 35 ms while this canvas is the current display: it runs the update chosen by
 * screenState and requests a repaint, and paint switches on the same screenState to draw the
 * matching screen. Flying objects, the pieces spawned by cuts and splash effects live in parallel
 * fixed-size int arrays whose free slots hold EMPTY_SLOT; spawnEnemy fills them, updateObjects
 * moves them under the lock it shares with hitTestEnemies, and hits remove them. Pointer drags and
 * number keys both feed extendStroke, which walks a point toward a target and hit-tests at each
 * step. keyPressed and the tap handlers route through handleKey to change screens and load or
 * release images, and level progress in levelScores is saved through SaveGame.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class VegetableGameCanvas extends Canvas implements Runnable {
    // marks an unused slot in the object arrays
    public static final int EMPTY_SLOT = -9999;
    static VegetableGameCanvas instance;
    public String[] promptTexts;
    public static boolean paused = false;
    /**
     * Splash effects hold a centre point, the remaining ticks (20 when spawned; updateObjects
     * frees the slot once it is no longer positive) and which of the three splash_color frames to
     * show. effectX alone decides whether a slot is free.
     */
    public int[] effectX;
    public int[] effectY;
    public int[] effectTimer;
    public int[] effectFrame;
    /**
     * Flying objects, all sized by effectCapacity in initArrays. X and Y are the sprite centre. Y
     * velocity and remainder are in units of 1/gravityDivisor pixel, so enemyYRemainder carries
     * the part of a move too small to apply yet. enemyKind indexes enemySprites, and kinds 0 to 5
     * also index ammoCounts.
     */
    public int[] enemyX;
    public int[] enemyY;
    public int[] enemySpriteWidth;
    public int[] enemySpriteHeight;
    public int[] enemyVelX;
    public int[] enemyVelY;
    public int[] enemyKind;
    public int[] enemyFrame;
    public int[] enemyYRemainder;
    /**
     * Caps both splash effects and flying objects at ten each; when every slot is busy, a new
     * spawn is skipped without notice.
     */
    public int effectCapacity = 10;
    /**
     * Pieces spawned in pairs by spawnShot. shotSpriteIndex picks one of the two shotSprites of
     * the cut object's kind, and the vertical fields use gravityDivisor - 1 as their divisor.
     */
    public int[] shotX;
    public int[] shotY;
    public int[] shotWidth;
    public int[] shotHeight;
    public int[] shotVelX;
    public int[] shotVelY;
    public int[] shotSpriteIndex;
    public int[] shotFrame;
    public int[] shotYRemainder;
    /**
     * Thirty piece slots, room for fifteen cut pairs at once.
     */
    public int shotCapacity = 30;
    public int levelCount = 20;
    /**
     * One entry per level: EMPTY_SLOT while locked, otherwise the best lives-minus-one finish
     * recorded by checkLevelComplete, or 0 when the level is merely unlocked. Star i is drawn lit
     * when the value is at least i, so 0 lights one star and 2 lights all three.
     */
    public int[] levelScores = new int[levelCount];
    public int currentLevel = 0;
    public int score = 0;
    /**
     * Raised in loseLife to the final score when that is higher; layoutLevelGrid puts it back to
     * -9999.
     */
    public int highScore = -9999;
    /**
     * resetGame sets lives to 3 before each game. drawLives draws maxLives icons and dims those at
     * index lives and above.
     */
    public int lives = 4;
    public int maxLives = 3;
    /**
     * Turned on by the first pointerPressed and never turned off in this class. While it is set,
     * beginStroke and drawArrows do nothing and the selection bounce stays at 0.
     */
    public boolean touchMode = false;
    /**
     * True for a chosen level (startLevel) and false for the open-ended game (menu action 2). In
     * this mode cuts use up ammoCounts, the per-tick spawn chance is halved, the score is hidden,
     * and game over returns to the level grid without saving.
     */
    public boolean bonusMode = false;
    /**
     * Number of ticks the logo stays up. runSplashTransition swaps to the splash once frameCounter
     * reaches 50, and advanceIntro leaves the splash at 100.
     */
    public int splashDelay = 50;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean soundOn = false;
    public Image warningImage = null;
    public BitmapFont numberFont;
    public BitmapFont instructionFont;
    public BitmapFont smallFont;
    public RichTextLayout textLayout = new RichTextLayout();
    public TextResources localizer = new TextResources();
    public SaveGame saveStore;
    /**
     * Prefix for every image path; with the empty default a file is looked up as "/bg.png".
     */
    public String resourcePath = "";
    /**
     * Paired guards so showNotify and hideNotify act once per visibility change, even though paint
     * also calls them when the screen turns sideways.
     */
    public boolean isShown = false;
    public boolean isHidden = false;
    public Image numbersImage;
    public Image fontImage;
    public Image instructionsImage;
    /**
     * Scratch state for loadFontImages. glyphOffsetSum is the running sum that turns a width table
     * into start offsets.
     */
    public static short[] glyphIndexes;
    public static byte[] glyphWidths;
    public static short[] glyphOffsets;
    public static int glyphOffsetSum;
    /**
     * Indices into ammoCounts. hitTestEnemies indexes ammoCounts by enemyKind, so slot n holds the
     * target count for object kind n.
     */
    public int ammoSlot0 = 0;
    public int ammoSlot1 = 1;
    public int ammoSlot2 = 2;
    public int ammoSlot3 = 3;
    public int ammoSlot4 = 4;
    public int ammoSlot5 = 5;
    /**
     * Seven object kinds. Kinds 0 to 5 have piece sprites and a target count, which is why the
     * count arrays have length 6. Kind 6 has neither and costs a life when cut.
     */
    public int enemyKindCount = 7;
    public int[] ammoCounts = new int[enemyKindCount - 1];
    public int[] ammoLimits = new int[enemyKindCount - 1];
    /**
     * Frames per animation strip. Object and piece images are split into this many equal-width
     * frames, and their frame counters wrap back to 0 on reaching it.
     */
    public int animFrameCount = 7;
    public Image comboImage;
    public Sprite comboCounterSprite;
    public Sprite livesSprite;
    public Sprite effectSprite;
    public Sprite[] particleSprites = new Sprite[3];
    /**
     * Two entries per kind, filled only for kinds 0 to 5, so indices 12 and 13 stay null;
     * spawnShot is never reached for kind 6.
     */
    public Sprite[] shotSprites = new Sprite[enemyKindCount * 2];
    public Sprite[] enemySprites = new Sprite[enemyKindCount];
    /**
     * Base file names of the object strips, indexed by kind. loadGameObjects appends ".png",
     * "1.png" and "2.png" to them.
     */
    public String[] enemyAnimNames = { "anim_cibula", "anim_huba", "anim_oliva", "anim_paradajka", "anim_salama", "anim_syr", "anim_poison" };
    /**
     * Largest frame size over all kinds, found while loading. drawLevelListContent uses it as the
     * row pitch, so rows line up whatever kind they show.
     */
    public int enemyMaxWidth = 0;
    public int enemyMaxHeight = 0;
    /**
     * Current point of the walk that extendStroke advances toward pressX, pressY with
     * stepTowardTarget.
     */
    public int strokeX;
    public int strokeY;
    public Image backgroundImage;
    public Image splashImage;
    public Image logoImage;
    public Image menuTopImage;
    public Image menuBottomImage;
    public Image menuLeftImage;
    public Image menuRightImage;
    public Image headLineImage;
    public Sprite starSprite;
    /**
     * Selected menu part: 0 top, 1 bottom, 2 left, 3 right. The numbering matches both
     * drawMenuButtons and handleMenuAction.
     */
    public int menuSelection = 1;
    /**
     * Selected pause-menu row: 0 resume, 1 sound, 2 main menu, in the order drawPauseMenu stacks
     * them.
     */
    public int popupSelection = 0;
    /**
     * Pixels by which the selected button is pushed out. animateBounce and animateMenuBounce move
     * it by bounceStep every second tick and reverse direction at the ends.
     */
    public int bounceOffset = 0;
    public int bounceStep = 1;
    public Image buttonImage;
    /**
     * Frame numbers inside iconSprite, which loadIcons cuts into 13 equal frames, one per constant
     * below.
     */
    public Sprite iconSprite;
    public int iconBlank = 0;
    public int iconNext = 1;
    public int iconRetry = 2;
    public int iconSoundOn = 3;
    public int iconSoundOff = 4;
    public int iconMenu = 5;
    public int iconHelp = 6;
    public int iconLock = 7;
    public int iconStar = 8;
    public int iconBack = 9;
    public int iconPause = 10;
    public int iconClose = 11;
    public int iconEmptyLevel = 12;
    public Image boardImage;
    public Sprite borderSprite;
    public Sprite arrowSprite;
    /**
     * A quarter of the screen height. Key-driven strokes run along rows 1 to 3 at multiples of it,
     * and drawArrows marks the same rows.
     */
    public int rowHeight = 0;
    public int gridTop;
    public int gridLeft;
    public int gridGap;
    /**
     * Drives both the update in run and the drawing in paint: 0 main menu, 1 play, 2 logo, 3
     * splash, 4 instructions, 5 pause menu, 6 level grid, 7 level target list, 8 sound question, 9
     * level done, 10 game over, 11 loading, 12 all levels done.
     */
    public int screenState = 2;
    /**
     * Ticks before the result panel and next button appear over the frozen game; counted down only
     * in states 9 and 10.
     */
    public int transitionDelay = 0;
    /**
     * True while the canvas is wider than tall by more than 3 pixels; paint then draws only the
     * warning.
     */
    public boolean showingWarning = false;
    Thread gameThread;
    /**
     * End time of the last tick and how long its update took. run waits until 35 ms have passed
     * since lastFrameMillis.
     */
    public static long lastFrameMillis;
    public static long frameDurationMillis;
    /**
     * Held directions, copied from keyBits by readKeyBits at the start of each tick and used for
     * scrolling.
     */
    boolean keyLeftHeld;
    boolean keyRightHeld;
    boolean keyUpHeld;
    boolean keyDownHeld;
    static final Random random = new Random();
    /**
     * Per-screen physics and spacing, set by computeLayout. margin has no initializer, so it stays
     * 0 if only computeLayout's fallback branch ever runs.
     */
    public int launchSpeed;
    public int gravityDivisor;
    public int margin;
    /**
     * Shift amount for stepTowardTarget. Each step moves the dominant axis by 2 to this power
     * pixels, which is 4 for the value 2 that computeLayout sets.
     */
    public int strokeStep = 1;
    /**
     * Maximum shake offset. computeLayout starts from 2% of the screen height and overrides it for
     * some sizes.
     */
    public int shakeRange = 0;
    /**
     * Objects start one sprite height below spawnBaseY. spawnSpreadX is the random extra added to
     * minSpeedX for their horizontal speed.
     */
    public int spawnBaseY = 0;
    public int spawnSpreadX = 2;
    /**
     * Ticks left before spawnEnemy may roll again; set to 10 after each spawn.
     */
    public int spawnCooldown = 0;
    public int minSpeedX = 2;
    public int spareCounter = 0;
    /**
     * Added to every object's vertical velocity each tick; pieces instead always gain 1 per tick.
     */
    public int gravity = 1;
    public int spareFlag = 0;
    /**
     * Ticks of shaking left for the score and for the lives row; updateShake spends the score
     * timer first.
     */
    public int scoreShakeTimer = 0;
    public int hitShakeTimer = 0;
    public int shakeX = 0;
    public int shakeY = 0;
    /**
     * Cursor in the 4-column by 5-row level grid; the level index is selectedRow * 4 +
     * selectedColumn.
     */
    public int selectedColumn = 0;
    public int selectedRow = 0;
    /**
     * Wrapped lines of the instructions or ending text. textTop and textBottom are the panel's top
     * and height as passed to drawBorderTiles. textClipTop and textClipHeight are the inner area
     * between its border tiles, and textContentHeight is the line count times the line height.
     */
    public Vector textLines = new Vector();
    public int spareIndex = 0;
    public int textTop = 0;
    public int textBottom = 0;
    public int textClipTop = 0;
    public int textClipHeight = 0;
    public int textContentHeight = 0;
    /**
     * Level target list scrolling: listScrollY runs from 0 down to -(listContentHeight -
     * listViewportHeight), and is forced to 0 when everything fits.
     */
    public int listViewportHeight;
    public int listScrollY = 0;
    public int listContentHeight;
    /**
     * Vertical offset of the info text, normally 0 or negative. It is static and reset to 0
     * whenever a text screen opens.
     */
    public static int infoScrollY = 0;
    public static int scrollMomentum = 0;
    public static int touchSlop = 2;
    public static boolean scrollIdle = true;
    /**
     * Y of the last pointer event, so that each drag scrolls by the distance moved since then.
     */
    public int lastDragY = 0;
    /**
     * Tick counter. Animation steps use it modulo 2 or 3, and the intro compares it with
     * splashDelay.
     */
    public int frameCounter = 0;
    /**
     * Target of the current stroke segment: the press point, then each drag point, or the far end
     * of a key stroke.
     */
    public int pressX = -9999;
    public int pressY = -9999;
    /**
     * Previous drag point, from which the next segment's walk starts.
     */
    public int prevStrokeX = -9999;
    public int prevStrokeY = -9999;
    /**
     * Set to 4 by every extendStroke and counted down in updateStrokeTimer. Reaching 0 ends the
     * stroke, so a pause of four ticks finishes a swipe.
     */
    public int strokeIdleTimer = 0;
    /**
     * Stroke polyline, filled from index 0; the first EMPTY_SLOT ends it. extendStroke never fills
     * the last index, which lets drawStroke read i + 1 without leaving the array.
     */
    public int maxStrokePoints = 500;
    public int[] strokeXs = new int[maxStrokePoints];
    public int[] strokeYs = new int[maxStrokePoints];
    public int[] strokeJitter = new int[maxStrokePoints];
    /**
     * Direction of the first stroke segment on each axis, and whether a later segment has gone
     * against it; extendStroke cuts the stroke once both corner flags are set.
     */
    public boolean strokeMovedRight = false;
    public boolean strokeMovedDown = false;
    public boolean strokeCornerX = false;
    public boolean strokeCornerY = false;
    /**
     * Cuts in the current stroke, the count shown by the last combo banner, and the ticks the
     * banner stays up.
     */
    public int comboCount = 0;
    public int lastComboCount = 0;
    public int comboTimer = 0;
    public String message;
    // keyBits flags: 0x2 up, 0x4 left, 0x20 right, 0x40 down, 0x100 fire, 0x200/0x400 soft keys
    static int lastGameAction = 9999, keyBits = 0, prevKeyBits = 0;
    /**
     * True between a key press and its release. Each pressed flag on the next line is true only
     * while this is set and its key matches.
     */
    static boolean keyHeld = false;
    static int lastKeyCode = 0;
    static long spareTimeA, spareTimeB;
    static boolean softLeftPressed, softRightPressed, firePressed, leftPressed, rightPressed, upPressed, downPressed, key0Pressed, key1Pressed, key2Pressed, key3Pressed, key4Pressed, key5Pressed, key6Pressed, key7Pressed, key8Pressed, key9Pressed;
    /**
     * Raw key codes of the soft keys. handleSideTap also produces them for taps on the bottom
     * corner buttons.
     */
    public static final int SOFT_LEFT_KEY = -6;
    public static final int SOFT_RIGHT_KEY = -7;

    /**
     * Order matters here. The screen size must be read before computeLayout, loadTable and
     * layoutLevelGrid use it, and layoutLevelGrid needs buttonImage from loadIcons.
     */
    public VegetableGameCanvas() {
        super.setFullScreenMode(true);
        instance = this;
        DropplingsMidlet.gameCanvas = this;
        // The tick thread starts before loading finishes. Its loop does nothing until the display
        // shows this canvas, and screenState starts at 2, the logo.
        gameThread = new Thread(this);
        gameThread.start();
        System.gc();
        updateScreenSize();
        computeLayout();
        loadLogo();
        loadFontImages();
        loadTable();
        loadIcons();
        loadBackground();
        // initArrays must come before any object update or draw, since the arrays are null until
        // it runs; it also clears the stroke.
        initArrays();
        // Unlocks only level 1 and places the level grid.
        layoutLevelGrid();
        promptTexts = new String[] { localizer.getString("ENTER_NAME") };
        saveStore = new SaveGame();
        // Reads the save when one exists; otherwise writes one at once.
        boolean canLoad = SaveGame.canLoadGame("B");
        if (canLoad) {
            logMessage("loading game");
            saveStore.loadGame("B");
        } else {
            saveStore.saveGame("B");
        }
    }

    /**
     * Layout is recomputed on every show, since the screen size may have changed; music restarts
     * only on the first show after a hide.
     */
    protected void showNotify() {
        computeLayout();
        if (!isShown) {
            updateSound();
            isShown = true;
            isHidden = false;
        }
    }

    /**
     * Stops music and, if a game is in progress, switches to the pause menu, so play is paused
     * when the canvas comes back.
     */
    protected void hideNotify() {
        if (!isHidden) {
            if (soundOn) {
                DropplingsMidlet.soundPlayer.stopAll();
            }
            if (screenState == 1) {
                showPopup();
            }
            isShown = false;
            isHidden = true;
        }
    }

    /**
     * Builds the three bitmap fonts. Each image's exact pixel width selects the matching code and
     * width tables in FontWidthTables and the letter spacing. The offset table for each font is
     * rebuilt here as a running sum of its widths.
     */
    public void loadFontImages() {
        try {
            numbersImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/numbers.png").toString()));
            fontImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/font.png").toString()));
            instructionsImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/font_instructions.png").toString()));
        } catch (Exception e) {
            logMessage("Error loading font");
        }
        short[] indexes = null;
        byte[] widths = null;
        int numberSpacing = 1;
        if (numbersImage.getWidth() == 106) {
            indexes = FontWidthTables.digitCodes2;
            widths = FontWidthTables.digitWidths2;
        } else if (numbersImage.getWidth() == 191) {
            indexes = FontWidthTables.digitCodes4;
            widths = FontWidthTables.digitWidths4;
        } else if (numbersImage.getWidth() == 79) {
            indexes = FontWidthTables.digitCodes1;
            widths = FontWidthTables.digitWidths1;
        } else if (numbersImage.getWidth() == 148) {
            indexes = FontWidthTables.digitCodes3;
            widths = FontWidthTables.digitWidths3;
        }
        // Offsets are prefix sums of the widths: widths 5, 3, 4 give offsets 0, 5, 8.
        glyphOffsets = new short[widths.length];
        for (int glyphIndex = 0; glyphIndex < widths.length; glyphIndex++) {
            glyphOffsets[glyphIndex] = (short) glyphOffsetSum;
            glyphOffsetSum += widths[glyphIndex];
        }
        numberFont = new BitmapFont(numbersImage, indexes, glyphOffsets, widths, numberSpacing, false);
        // Clears the shared scratch before the next font, so that font's offsets start again at 0.
        indexes = null;
        widths = null;
        glyphIndexes = null;
        glyphWidths = null;
        glyphOffsets = null;
        glyphOffsetSum = 0;
        // Letter spacing defaults to 2 and is narrowed for two of the image widths.
        int fontSpacing = 2;
        if (fontImage.getWidth() == 925) {
            indexes = FontWidthTables.punctCodes1;
            widths = FontWidthTables.punctWidths1;
        } else if (fontImage.getWidth() == 1735) {
            indexes = FontWidthTables.punctCodes3;
            widths = FontWidthTables.punctWidths3;
        } else if (fontImage.getWidth() == 831) {
            indexes = FontWidthTables.latinUpperCodes2;
            widths = FontWidthTables.latinUpperWidths2;
            fontSpacing = 0;
        } else if (fontImage.getWidth() == 550) {
            indexes = FontWidthTables.latinUpperCodes1;
            widths = FontWidthTables.latinUpperWidths1;
            fontSpacing = 1;
        } else if (fontImage.getWidth() == 1331) {
            indexes = FontWidthTables.punctCodes2;
            widths = FontWidthTables.punctWidths2;
        }
        glyphOffsets = new short[widths.length];
        for (int glyphIndex = 0; glyphIndex < widths.length; glyphIndex++) {
            glyphOffsets[glyphIndex] = (short) glyphOffsetSum;
            glyphOffsetSum += widths[glyphIndex];
        }
        smallFont = new BitmapFont(fontImage, indexes, glyphOffsets, widths, fontSpacing, false);
        indexes = null;
        widths = null;
        glyphIndexes = null;
        glyphWidths = null;
        glyphOffsets = null;
        glyphOffsetSum = 0;
        // Spacing for the instructions font defaults to 0 and is 1 for three of the image widths.
        int instructionSpacing = 0;
        if (instructionsImage.getWidth() == 831) {
            indexes = FontWidthTables.symbolCodes1;
            widths = FontWidthTables.symbolWidths1;
        } else if (instructionsImage.getWidth() == 1481) {
            indexes = FontWidthTables.symbolCodes3;
            widths = FontWidthTables.symbolWidths3;
        } else if (instructionsImage.getWidth() == 304) {
            indexes = FontWidthTables.accentCodes2;
            widths = FontWidthTables.accentWidths2;
            instructionSpacing = 1;
        } else if (instructionsImage.getWidth() == 239) {
            indexes = FontWidthTables.accentCodes1;
            widths = FontWidthTables.accentWidths1;
            instructionSpacing = 1;
        } else if (instructionsImage.getWidth() == 1162) {
            indexes = FontWidthTables.symbolCodes2;
            widths = FontWidthTables.symbolWidths2;
            instructionSpacing = 1;
        }
        glyphOffsets = new short[widths.length];
        for (int glyphIndex = 0; glyphIndex < widths.length; glyphIndex++) {
            glyphOffsets[glyphIndex] = (short) glyphOffsetSum;
            glyphOffsetSum += widths[glyphIndex];
        }
        instructionFont = new BitmapFont(instructionsImage, indexes, glyphOffsets, widths, instructionSpacing, false);
    }

    /**
     * Loads the object, piece, lives, splash, particle and combo images. Each strip is cut into
     * equal frames, the largest object frame is tracked for the level list, and System.gc runs
     * after each load to keep the memory peak small. A failure ends the loading there, leaves the
     * remaining fields as they were, and goes to logMessage with the failing path.
     */
    public void loadGameObjects() {
        // Declared outside the try so the catch can name the file being loaded when it failed.
        String path = null;
        try {
            for (int i = 0; i < enemyKindCount; i++) {
                path = new StringBuffer().append(resourcePath).append("/").append(enemyAnimNames[i]).append(".png").toString();
                Image image = Image.createImage(BundleManager.rewriteResource1(path));
                enemySprites[i] = new Sprite(image, image.getWidth() / animFrameCount, image.getHeight());
                System.gc();
                if (enemySprites[i].getWidth() > enemyMaxWidth) {
                    enemyMaxWidth = enemySprites[i].getWidth();
                }
                if (enemySprites[i].getHeight() > enemyMaxHeight) {
                    enemyMaxHeight = enemySprites[i].getHeight();
                }
                // Only kinds 0 to 5 have piece strips, loaded into shotSprites at 2i and 2i + 1.
                if (i < enemyKindCount - 1) {
                    path = new StringBuffer().append(resourcePath).append("/").append(enemyAnimNames[i]).append("1.png").toString();
                    Image image1 = Image.createImage(BundleManager.rewriteResource1(path));
                    shotSprites[i * 2] = new Sprite(image1, image1.getWidth() / animFrameCount, image1.getHeight());
                    System.gc();
                    path = new StringBuffer().append(resourcePath).append("/").append(enemyAnimNames[i]).append("2.png").toString();
                    Image image3 = Image.createImage(BundleManager.rewriteResource1(path));
                    shotSprites[i * 2 + 1] = new Sprite(image3, image3.getWidth() / animFrameCount, image3.getHeight());
                    System.gc();
                }
            }

            // Two frames: drawLives uses frame 0 for a life still held and frame 1 for one lost.
            Image image4 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/lives.png").toString()));
            livesSprite = new Sprite(image4, image4.getWidth() / 2, image4.getHeight());
            System.gc();

            Image image5;
            image5 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/splash_color.png").toString()));
            // Three frames, selected per kind by spawnEffect.
            effectSprite = new Sprite(image5, image5.getWidth() / 3, image5.getHeight());
            System.gc();

            Image image6 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/partikle.png").toString()));
            particleSprites[0] = new Sprite(image6, image6.getWidth() / 13, image6.getHeight());
            System.gc();

            Image image7 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/partikle1.png").toString()));
            particleSprites[1] = new Sprite(image7, image7.getWidth() / 13, image7.getHeight());
            System.gc();

            Image image8 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/partikle2.png").toString()));
            particleSprites[2] = new Sprite(image8, image8.getWidth() / 13, image8.getHeight());
            System.gc();

            Image image9 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/3456X.png").toString()));
            // Five frames: drawCombo shows frame lastComboCount - 3 for combos of 3 to 6, then
            // frame 4 beside it.
            comboCounterSprite = new Sprite(image9, image9.getWidth() / 5, image9.getHeight());
            System.gc();

            comboImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/combo.png").toString()));
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadGameObjects() ->").append(path).append(" :").append(e).toString());
        }
    }

    /**
     * Drops every sprite loaded by loadGameObjects so the collector can free them. The loop also
     * nulls shotSprites 12 and 13, which are never loaded.
     */
    public void unloadGameObjects() {
        for (int i = 0; i < enemyKindCount; i++) {
            enemySprites[i] = null;
            shotSprites[i * 2] = null;
            shotSprites[i * 2 + 1] = null;
        }
        livesSprite = null;
        effectSprite = null;
        particleSprites[0] = null;
        particleSprites[1] = null;
        particleSprites[2] = null;
        comboImage = null;
        comboCounterSprite = null;
        System.gc();
    }

    // moves the stroke point one fixed-point step towards the target
    public void stepTowardTarget(int targetX, int targetY, int steps) {
        // dx and dy are the remaining distance to the target; the larger of the two becomes the
        // denominator below.
        int dx = targetX - strokeX;
        int dy = targetY - strokeY;
        int stepX = 0;
        int stepY = 0;
        int maxDelta;
        if (Math.abs(dx) > Math.abs(dy)) {
            maxDelta = Math.abs(dx);
        } else {
            maxDelta = Math.abs(dy);
        }
        // No step is taken once either coordinate already matches. That is also the point at which
        // extendStroke's walk loop stops.
        if (strokeX != targetX && strokeY != targetY) {
            // Computes dx * 2^steps / maxDelta in integers, so the dominant axis moves 2^steps
            // pixels and the other moves in proportion. With steps 2, dx 40 and dy 10: stepX = 640
            // / 160 = 4 and stepY = 160 / 160 = 1. Division truncates, so a much smaller minor
            // delta gives a step of 0.
            stepX = (dx << steps << steps) / (maxDelta << steps);
            stepY = (dy << steps << steps) / (maxDelta << steps);
        }
        strokeX += stepX;
        strokeY += stepY;
        // Snaps to the target when both remaining distances were shorter than the step just taken.
        if (Math.abs(dx) < Math.abs(stepX) && Math.abs(dy) < Math.abs(stepY)) {
            strokeX = targetX;
            strokeY = targetY;
        }
    }

    /**
     * Each load method below reads images under resourcePath and reports a failure to logMessage,
     * leaving the field as it was. Each unload method nulls its fields and asks for a collection.
     */
    public void loadBackground() {
        try {
            backgroundImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/bg.png").toString()));
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadBackground").append(e).toString());
        }
    }

    public void unloadBackground() {
        backgroundImage = null;
        System.gc();
    }

    /**
     * Called only by runSplashTransition, after the logo has been released.
     */
    public void loadSplash() {
        try {
            splashImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/s.png").toString()));
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadSplash").append(e).toString());
        }
    }

    public void unloadSplash() {
        splashImage = null;
        System.gc();
    }

    public void loadLogo() {
        try {
            logoImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/l.png").toString()));
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadLogo").append(e).toString());
        }
    }

    public void unloadLogo() {
        logoImage = null;
        System.gc();
    }

    /**
     * showMainMenu calls this only when menuTopImage is null, so the five images are loaded once
     * per stay in the menu.
     */
    public void loadMenu() {
        try {
            menuTopImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/menu_part3.png").toString()));
            menuBottomImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/menu_part4.png").toString()));
            menuLeftImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/menu_part1.png").toString()));
            menuRightImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/menu_part2.png").toString()));
            headLineImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/head_line.png").toString()));
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadMenu").append(e).toString());
        }
    }

    public void unloadMenu() {
        menuTopImage = null;
        menuBottomImage = null;
        menuLeftImage = null;
        menuRightImage = null;
        headLineImage = null;
        System.gc();
    }

    public void loadIcons() {
        try {
            buttonImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/buton.png").toString()));
            Image image;
            image = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/icons.png").toString()));
            iconSprite = new Sprite(image, image.getWidth() / 13, image.getHeight());
            System.gc();

            Image image2 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/stars.png").toString()));
            starSprite = new Sprite(image2, image2.getWidth() / 2, image2.getHeight());
            System.gc();

            boardImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/board.png").toString()));
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadIcons").append(e).toString());
        }
    }

    /**
     * Releases only iconSprite; the button, star and board images loaded with it stay.
     */
    public void unloadIcons() {
        iconSprite = null;
        System.gc();
    }

    /**
     * dcSkin is cut into three stacked frames for drawBorderTiles: top edge, repeating middle and
     * bottom edge. sipky is cut into two stacked frames, one drawn by drawArrows at the left edge
     * and one at the right.
     */
    public void loadTable() {
        try {
            Image image;
            image = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/dcSkin.png").toString()));
            borderSprite = new Sprite(image, image.getWidth(), image.getHeight() / 3);
            System.gc();

            Image image2;
            image2 = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/sipky.png").toString()));
            arrowSprite = new Sprite(image2, image2.getWidth(), image2.getHeight() / 2);
            System.gc();
            // Also set again by startGame and by menu action 2, since the screen height may
            // change.
            rowHeight = Screen.screenHeight >> 2;
        } catch (Exception e) {
            logMessage(new StringBuffer().append("Error loadTable").append(e).toString());
        }
    }

    public void unloadTable() {
        borderSprite = null;
        System.gc();
    }

    /**
     * Resets progress so that only level 1 is unlocked, and positions the 4 by 5 level grid. Three
     * screen heights use fixed gaps; otherwise the space left beside the buttons is split evenly.
     * For example, a portrait width of 240 with 40-pixel buttons gives (240 - 160) / 5 = 16.
     */
    public void layoutLevelGrid() {
        for (int i = 0; i < levelCount; i++) {
            levelScores[i] = EMPTY_SLOT;
        }
        levelScores[0] = 0;
        highScore = -9999;
        if (Screen.screenHeight == 128) {
            gridGap = 1;
        } else if (Screen.screenHeight == 208) {
            gridGap = 2;
        } else if (Screen.screenHeight == 260) {
            gridGap = 2;
        } else if (Screen.screenWidth > Screen.screenHeight) {
            gridGap = (Screen.screenHeight - buttonImage.getWidth() * 5) / 6;
        } else {
            gridGap = (Screen.screenWidth - buttonImage.getWidth() * 4) / 5;
        }
        // The shift binds after the subtractions, so the whole difference is halved. With height
        // 320, margin 5, 40-pixel buttons and gap 16: gridTop = (320 - 5 - 240 - 64) >> 1 = 5 and
        // gridLeft = (240 - 160 - 64) >> 1 = 8.
        gridTop = Screen.screenHeight - margin - buttonImage.getHeight() * 6 - gridGap * 4 >> 1;
        gridLeft = Screen.screenWidth - buttonImage.getWidth() * 4 - gridGap * 4 >> 1;
    }

    /**
     * Allocates the effect, object and piece arrays and marks every slot free. The object arrays
     * share effectCapacity with the effects, so both hold ten.
     */
    public void initArrays() {
        effectX = new int[effectCapacity];
        effectY = new int[effectCapacity];
        effectTimer = new int[effectCapacity];
        effectFrame = new int[effectCapacity];
        enemyX = new int[effectCapacity];
        enemyY = new int[effectCapacity];
        enemySpriteWidth = new int[effectCapacity];
        enemySpriteHeight = new int[effectCapacity];
        enemyVelX = new int[effectCapacity];
        enemyVelY = new int[effectCapacity];
        enemyFrame = new int[effectCapacity];
        enemyKind = new int[effectCapacity];
        enemyYRemainder = new int[effectCapacity];
        for (int i = 0; i < effectCapacity; i++) {
            effectX[i] = EMPTY_SLOT;
            effectY[i] = EMPTY_SLOT;
            effectTimer[i] = EMPTY_SLOT;
            effectFrame[i] = EMPTY_SLOT;
            enemyX[i] = EMPTY_SLOT;
            enemyY[i] = EMPTY_SLOT;
            enemySpriteWidth[i] = EMPTY_SLOT;
            enemySpriteHeight[i] = EMPTY_SLOT;
            enemyVelX[i] = EMPTY_SLOT;
            enemyVelY[i] = EMPTY_SLOT;
            enemyFrame[i] = EMPTY_SLOT;
            enemyKind[i] = EMPTY_SLOT;
            enemyYRemainder[i] = EMPTY_SLOT;
        }
        shotX = new int[shotCapacity];
        shotY = new int[shotCapacity];
        shotWidth = new int[shotCapacity];
        shotHeight = new int[shotCapacity];
        shotVelX = new int[shotCapacity];
        shotVelY = new int[shotCapacity];
        shotFrame = new int[shotCapacity];
        shotSpriteIndex = new int[shotCapacity];
        shotYRemainder = new int[shotCapacity];
        for (int i = 0; i < shotCapacity; i++) {
            shotX[i] = EMPTY_SLOT;
            shotY[i] = EMPTY_SLOT;
            shotWidth[i] = EMPTY_SLOT;
            shotHeight[i] = EMPTY_SLOT;
            shotVelX[i] = EMPTY_SLOT;
            shotVelY[i] = EMPTY_SLOT;
            shotFrame[i] = EMPTY_SLOT;
            shotSpriteIndex[i] = EMPTY_SLOT;
            shotYRemainder[i] = EMPTY_SLOT;
        }
        resetStroke();
    }

    /**
     * Sets how many objects of each kind a level requires. All counts are cleared first, so a
     * level outside 0 to 19 requires none. For example, level 0 asks for one object of kind 3 and
     * nothing else.
     */
    public void setLevelAmmo(int level) {
        for (int k = 0; k < enemyKindCount - 1; k++) {
            ammoCounts[k] = 0;
        }
        switch (level) {
            // Each case assigns all six slots, so its result does not depend on the clearing loop
            // above.
            case 0:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 0;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 0;
                break;
            case 1:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 1;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 1;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 0;
                break;
            case 2:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 1;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 2;
                ammoCounts[ammoSlot5] = 0;
                break;
            case 3:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 2;
                ammoCounts[ammoSlot4] = 1;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 1;
                ammoCounts[ammoSlot5] = 0;
                break;
            case 4:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 0;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 1;
                ammoCounts[ammoSlot1] = 1;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 5:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 1;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 2;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 6:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 2;
                ammoCounts[ammoSlot4] = 2;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 7:
                ammoCounts[ammoSlot3] = 3;
                ammoCounts[ammoSlot2] = 0;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 2;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 8:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 2;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 2;
                ammoCounts[ammoSlot1] = 1;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 9:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 1;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 3;
                ammoCounts[ammoSlot1] = 1;
                ammoCounts[ammoSlot5] = 3;
                break;
            case 10:
                ammoCounts[ammoSlot3] = 0;
                ammoCounts[ammoSlot2] = 2;
                ammoCounts[ammoSlot4] = 2;
                ammoCounts[ammoSlot0] = 3;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 11:
                ammoCounts[ammoSlot3] = 3;
                ammoCounts[ammoSlot2] = 0;
                ammoCounts[ammoSlot4] = 2;
                ammoCounts[ammoSlot0] = 3;
                ammoCounts[ammoSlot1] = 1;
                ammoCounts[ammoSlot5] = 0;
                break;
            case 12:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 1;
                ammoCounts[ammoSlot4] = 3;
                ammoCounts[ammoSlot0] = 2;
                ammoCounts[ammoSlot1] = 0;
                ammoCounts[ammoSlot5] = 2;
                break;
            case 13:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 3;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 2;
                ammoCounts[ammoSlot1] = 2;
                ammoCounts[ammoSlot5] = 0;
                break;
            case 14:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 3;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 3;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 15:
                ammoCounts[ammoSlot3] = 3;
                ammoCounts[ammoSlot2] = 0;
                ammoCounts[ammoSlot4] = 1;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 4;
                ammoCounts[ammoSlot5] = 2;
                break;
            case 16:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 2;
                ammoCounts[ammoSlot4] = 2;
                ammoCounts[ammoSlot0] = 3;
                ammoCounts[ammoSlot1] = 1;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 17:
                ammoCounts[ammoSlot3] = 1;
                ammoCounts[ammoSlot2] = 4;
                ammoCounts[ammoSlot4] = 0;
                ammoCounts[ammoSlot0] = 2;
                ammoCounts[ammoSlot1] = 3;
                ammoCounts[ammoSlot5] = 1;
                break;
            case 18:
                ammoCounts[ammoSlot3] = 3;
                ammoCounts[ammoSlot2] = 2;
                ammoCounts[ammoSlot4] = 3;
                ammoCounts[ammoSlot0] = 0;
                ammoCounts[ammoSlot1] = 2;
                ammoCounts[ammoSlot5] = 4;
                break;
            case 19:
                ammoCounts[ammoSlot3] = 4;
                ammoCounts[ammoSlot2] = 3;
                ammoCounts[ammoSlot4] = 2;
                ammoCounts[ammoSlot0] = 3;
                ammoCounts[ammoSlot1] = 2;
                ammoCounts[ammoSlot5] = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Has an empty body, so every log call in this class only builds its message string.
     */
    public static void logMessage(String text) {
    }

    /**
     * Clears to black first so that any area the background image does not cover is not left over
     * from the previous frame.
     */
    public void drawBackdrop(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.drawImage(backgroundImage, 0, 0, 0);
    }

    /**
     * Draws the running game underneath, then three centred buttons. top centres a block of three
     * buttons with two margins between them: height 320, 50-pixel buttons and margin 5 give top =
     * (320 - 150 - 10) / 2 = 80, with rows at 80, 135 and 190.
     */
    public void drawPauseMenu(Graphics graphics) {
        int top = Screen.screenHeight - buttonImage.getHeight() * 3 - (margin << 1) >> 1;
        int rowStep = buttonImage.getHeight() + margin;
        drawGameScreen(graphics);
        int offset0;
        // The selected row is raised by bounceOffset; rows 1 and 2 below follow the same pattern.
        if (popupSelection == 0) {
            offset0 = bounceOffset;
        } else {
            offset0 = 0;
        }
        drawCenteredButton(iconClose, top - offset0, graphics);
        int offset1;
        if (popupSelection == 1) {
            offset1 = bounceOffset;
        } else {
            offset1 = 0;
        }
        if (soundOn) {
            drawCenteredButton(iconSoundOn, top + rowStep - offset1, graphics);
        } else {
            drawCenteredButton(iconSoundOff, top + rowStep - offset1, graphics);
        }
        int offset2;
        if (popupSelection == 2) {
            offset2 = bounceOffset;
        } else {
            offset2 = 0;
        }
        drawCenteredButton(iconMenu, top + (rowStep << 1) - offset2, graphics);
    }

    /**
     * Draws a bordered panel. Frame 1 is repeated down the panel under a clip that leaves out one
     * tile at each end, then frames 0 and 2 are drawn at the top and bottom. With height 100 and
     * 10-pixel tiles, 11 middle tiles start at top + 10, and the clip shows top + 10 to top + 90.
     */
    public void drawBorderTiles(int top, int height, Graphics graphics) {
        int i;
        graphics.setClip(0, top + borderSprite.getHeight(), Screen.screenWidth, height - (borderSprite.getHeight() << 1));
        for (i = 0; i < height / borderSprite.getHeight() + 1; i++) {
            borderSprite.setFrame(1);
            borderSprite.setPosition(0, top + (i + 1) * borderSprite.getHeight());
            borderSprite.paint(graphics);
        }
        // Restores the full-screen clip; callers that clip afterwards set their own.
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        borderSprite.setFrame(0);
        borderSprite.setPosition(0, top);
        borderSprite.paint(graphics);
        borderSprite.setFrame(2);
        borderSprite.setPosition(0, top + height - borderSprite.getHeight());
        borderSprite.paint(graphics);
    }

    /**
     * The four menu images meet at the screen centre, each anchored against it, so they form a
     * cross. The selected one is pushed outward by bounceOffset: top up, bottom down, left to the
     * left, right to the right.
     */
    public void drawMenuButtons(Graphics graphics) {
        // The headline above the cross is left out on screens 128 or 260 pixels high.
        if (Screen.screenHeight > 128 && Screen.screenHeight != 260) {
            graphics.drawImage(headLineImage, Screen.screenWidth >> 1, (Screen.screenHeight >> 1) - menuTopImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
        }
        int offset0;
        if (menuSelection == 0) {
            offset0 = bounceOffset;
        } else {
            offset0 = 0;
        }
        graphics.drawImage(menuTopImage, Screen.screenWidth >> 1, (Screen.screenHeight >> 1) - offset0, Graphics.HCENTER | Graphics.BOTTOM);
        int offset1;
        if (menuSelection == 1) {
            offset1 = bounceOffset;
        } else {
            offset1 = 0;
        }
        graphics.drawImage(menuBottomImage, Screen.screenWidth >> 1, (Screen.screenHeight >> 1) + offset1, Graphics.HCENTER | Graphics.TOP);
        int offset2;
        if (menuSelection == 2) {
            offset2 = bounceOffset;
        } else {
            offset2 = 0;
        }
        graphics.drawImage(menuLeftImage, (Screen.screenWidth >> 1) - offset2, Screen.screenHeight >> 1, Graphics.VCENTER | Graphics.RIGHT);
        int offset3;
        if (menuSelection == 3) {
            offset3 = bounceOffset;
        } else {
            offset3 = 0;
        }
        graphics.drawImage(menuRightImage, (Screen.screenWidth >> 1) + offset3, Screen.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
    }

    /**
     * The left button shows the current sound setting, and soft left toggles it in this state.
     */
    public void drawMainScreen(Graphics graphics) {
        drawBackdrop(graphics);
        drawMenuButtons(graphics);
        int soundIcon = iconSoundOn;
        if (!soundOn) {
            soundIcon = iconSoundOff;
        }
        drawLeftButton(soundIcon, graphics);
        drawRightButton(iconHelp, graphics);
    }

    /**
     * Bottom-left corner button, margin pixels from both edges, with the icon frame centred
     * inside. drawRightButton mirrors it, and handleSideTap tests the same rectangles.
     */
    public void drawLeftButton(int frame, Graphics graphics) {
        graphics.drawImage(buttonImage, margin, Screen.screenHeight - margin - buttonImage.getHeight(), 0);
        iconSprite.setFrame(frame);
        iconSprite.setPosition(margin + (buttonImage.getWidth() - iconSprite.getWidth() >> 1),
                Screen.screenHeight - margin - buttonImage.getHeight() + (buttonImage.getHeight() - iconSprite.getHeight() >> 1));
        iconSprite.paint(graphics);
    }

    /**
     * Horizontally centred button at the given top y, used for the pause menu rows.
     */
    public void drawCenteredButton(int frame, int y, Graphics graphics) {
        graphics.drawImage(buttonImage, Screen.screenWidth - buttonImage.getWidth() >> 1, y, 0);
        iconSprite.setFrame(frame);
        iconSprite.setPosition(Screen.screenWidth - iconSprite.getWidth() >> 1, y + (buttonImage.getHeight() - iconSprite.getHeight() >> 1));
        iconSprite.paint(graphics);
    }

    public void drawRightButton(int frame, Graphics graphics) {
        graphics.drawImage(buttonImage, Screen.screenWidth - margin - buttonImage.getWidth(), Screen.screenHeight - margin - buttonImage.getHeight(), 0);
        iconSprite.setFrame(frame);
        iconSprite.setPosition(Screen.screenWidth - margin - buttonImage.getWidth() + (buttonImage.getWidth() - iconSprite.getWidth() >> 1),
                Screen.screenHeight - margin - buttonImage.getHeight() + (buttonImage.getHeight() - iconSprite.getHeight() >> 1));
        iconSprite.paint(graphics);
    }

    /**
     * Starts a 20-tick splash at the cut object's centre in the first free slot, or does nothing
     * when all slots are busy. The splash frame depends on kind: kinds 3 and 4 use frame 0; kinds
     * 0, 1 and 5 use frame 1; kinds 2 and 6 use frame 2.
     */
    public void spawnEffect(int enemy) {
        int slot = EMPTY_SLOT;
        for (int k = 0; k < effectCapacity; k++) {
            if (effectX[k] == EMPTY_SLOT) {
                slot = k;
                // Setting k to the capacity ends the search at the first free slot.
                k = effectCapacity;
            }
        }
        if (slot != EMPTY_SLOT) {
            effectX[slot] = enemyX[enemy];
            effectY[slot] = enemyY[enemy];
            effectTimer[slot] = 20;
            if (enemyKind[enemy] == 3 || enemyKind[enemy] == 4) {
                effectFrame[slot] = 0;
            } else if (enemyKind[enemy] == 0 || enemyKind[enemy] == 1 || enemyKind[enemy] == 5) {
                effectFrame[slot] = 1;
            } else if (enemyKind[enemy] == 2 || enemyKind[enemy] == 6) {
                effectFrame[slot] = 2;
            }
        }
    }

    /**
     * Spawns up to two pieces at the cut object's centre in the first two free slots. The first
     * uses sprite 2 * kind and drifts right 1 pixel per tick; the second uses 2 * kind + 1 and
     * drifts left. If only one slot is free, only the right-moving piece appears.
     */
    public void spawnShot(int enemy) {
        int slotA = EMPTY_SLOT;
        int slotB = EMPTY_SLOT;
        for (int k = 0; k < shotCapacity; k++) {
            if (shotX[k] == EMPTY_SLOT && slotA == EMPTY_SLOT) {
                slotA = k;
            } else if (shotX[k] == EMPTY_SLOT && slotB == EMPTY_SLOT) {
                slotB = k;
                k = shotCapacity;
            }
        }
        if (slotA != EMPTY_SLOT) {
            shotFrame[slotA] = 0;
            shotX[slotA] = enemyX[enemy];
            shotY[slotA] = enemyY[enemy];
            // Only called for kinds 0 to 5, whose piece sprites exist; hitTestEnemies hands kind 6
            // to loseLife instead.
            shotSpriteIndex[slotA] = enemyKind[enemy] * 2;
            shotVelX[slotA] = 1;
            shotYRemainder[slotA] = enemyYRemainder[enemy];
            // Pieces start falling at speed 8 or more even if the object was still rising: an
            // object at velY -30 yields pieces at 8, and one at 12 yields pieces at 12.
            if (enemyVelY[enemy] < 8) {
                shotVelY[slotA] = 8;
            } else {
                shotVelY[slotA] = enemyVelY[enemy];
            }
            shotWidth[slotA] = shotSprites[shotSpriteIndex[slotA]].getWidth();
            shotHeight[slotA] = shotSprites[shotSpriteIndex[slotA]].getHeight();
        }
        if (slotB != EMPTY_SLOT) {
            shotFrame[slotB] = 0;
            shotX[slotB] = enemyX[enemy];
            shotY[slotB] = enemyY[enemy];
            shotSpriteIndex[slotB] = enemyKind[enemy] * 2 + 1;
            shotVelX[slotB] = -1;
            shotYRemainder[slotB] = enemyYRemainder[enemy];
            if (enemyVelY[enemy] < 8) {
                shotVelY[slotB] = 8;
            } else {
                shotVelY[slotB] = enemyVelY[enemy];
            }
            shotWidth[slotB] = shotSprites[shotSpriteIndex[slotB]].getWidth();
            shotHeight[slotB] = shotSprites[shotSpriteIndex[slotB]].getHeight();
        }
    }

    /**
     * Cuts every live object whose half-size box around its centre contains the point. It is
     * synchronized with updateObjects because strokes are extended from pointer and key callbacks
     * while the tick thread moves objects.
     */
    public synchronized void hitTestEnemies(int x, int y) {
        for (int i = 0; i < effectCapacity; i++) {
            if (enemyX[i] != EMPTY_SLOT) {
                int dx = Math.abs(x - enemyX[i]);
                int dy = Math.abs(y - enemyY[i]);
                // Strict comparisons on half sizes: a 40 by 30 object at (100, 100) is hit for x
                // from 81 to 119 and y from 86 to 114.
                if (dx < enemySpriteWidth[i] >> 1 && dy < enemySpriteHeight[i] >> 1) {
                    awardPoints(100);
                    // Kind 6 costs a life instead of counting as a cut. Other kinds split into
                    // pieces and add 1 to both the score and the combo.
                    if (enemyKind[i] == 6) {
                        loseLife();
                    } else {
                        spawnShot(i);
                        comboCount++;
                        score++;
                        // A sixth cut in one stroke ends the stroke at once, and resetStroke banks
                        // the combo.
                        if (comboCount == 6) {
                            resetStroke();
                        }
                    }
                    spawnEffect(i);
                    spawnHitParticles(30, enemyX[i], enemyY[i], enemyVelX[i], enemyVelY[i], enemyKind[i]);
                    if (enemyKind[i] != 6) {
                        // In level mode, cutting a kind that is still required counts its target
                        // down; cutting one whose target is already met costs a life.
                        if (bonusMode && ammoCounts[enemyKind[i]] < 1) {
                            loseLife();
                        } else if (bonusMode && ammoCounts[enemyKind[i]] > 0) {
                            ammoCounts[enemyKind[i]]--;
                        }
                    }
                    // The slot is freed before the completion check. Its X of EMPTY_SLOT keeps
                    // later steps of the same walk from hitting it again.
                    clearEnemy(i);
                    if (bonusMode) {
                        checkLevelComplete();
                    }
                }
            }
        }
    }

    /**
     * Finishes the level once all six target counts are 0. It keeps the better of the stored and
     * the new star value (lives - 1), unlocks the next level, saves, and moves to state 9 with a
     * 10-tick delay.
     */
    public void checkLevelComplete() {
        int allDone = 1;
        for (int k = 0; k < enemyKindCount - 1; k++) {
            if (ammoCounts[k] > 0) {
                allDone = 0;
            }
        }
        if (allDone != 0) {
            // Starting lives are 3, so finishing with 3 lives records 2 (three stars) and
            // finishing with 1 records 0 (one star).
            if (levelScores[currentLevel] < lives - 1) {
                levelScores[currentLevel] = lives - 1;
            }
            logMessage(new StringBuffer().append("score ").append(levelScores[currentLevel]).toString());
            // unlock the next level
            if (currentLevel < 19 && levelScores[currentLevel + 1] == EMPTY_SLOT) {
                levelScores[currentLevel + 1] = 0;
            }
            transitionDelay = 10;
            saveStore.saveGame("B");
            screenState = 9;
            resetShakes();
        }
    }

    public void drawEffects(Graphics graphics) {
        for (int i = 0; i < effectCapacity; i++) {
            if (effectX[i] != EMPTY_SLOT) {
                effectSprite.setFrame(effectFrame[i]);
                effectSprite.setPosition(effectX[i] - (effectSprite.getWidth() >> 1), effectY[i] - (effectSprite.getHeight() >> 1));
                effectSprite.paint(graphics);
            }
        }
    }

    /**
     * Objects are drawn first and pieces after, so pieces appear on top. Both are centred using
     * the size stored at spawn.
     */
    public void drawObjects(Graphics graphics) {
        for (int i = 0; i < effectCapacity; i++) {
            if (enemyX[i] != EMPTY_SLOT) {
                enemySprites[enemyKind[i]].setFrame(enemyFrame[i]);
                enemySprites[enemyKind[i]].setPosition(enemyX[i] - (enemySpriteWidth[i] >> 1), enemyY[i] - (enemySpriteHeight[i] >> 1));
                enemySprites[enemyKind[i]].paint(graphics);
            }
        }
        for (int i = 0; i < shotCapacity; i++) {
            if (shotX[i] != EMPTY_SLOT) {
                shotSprites[shotSpriteIndex[i]].setFrame(shotFrame[i]);
                shotSprites[shotSpriteIndex[i]].setPosition(shotX[i] - (shotWidth[i] >> 1), shotY[i] - (shotHeight[i] >> 1));
                shotSprites[shotSpriteIndex[i]].paint(graphics);
            }
        }
    }

    /**
     * Draws maxLives icons in a row from the bottom-left. With lives 2 and maxLives 3, icons 0 and
     * 1 use the full frame and icon 2 the lost frame. The row shakes while hitShakeTimer is
     * positive.
     */
    public void drawLives(Graphics graphics) {
        int offsetX = 0;
        int offsetY = 0;
        if (hitShakeTimer > 0) {
            offsetX = shakeX;
            offsetY = shakeY;
        }
        for (int i = 0; i < maxLives; i++) {
            if (lives <= i) {
                livesSprite.setFrame(1);
            } else {
                livesSprite.setFrame(0);
            }
            livesSprite.setPosition(margin + livesSprite.getWidth() * i + offsetX, Screen.screenHeight - margin - livesSprite.getHeight() + offsetY);
            livesSprite.paint(graphics);
        }
    }

    /**
     * The open-ended game shows the score at the top left, shaken while scoreShakeTimer runs;
     * level mode shows no score.
     */
    public void drawScore(Graphics graphics) {
        if (!bonusMode) {
            int offsetX = 0;
            int offsetY = 0;
            if (scoreShakeTimer > 0) {
                offsetX = shakeX;
                offsetY = shakeY;
            }
            numberFont.drawString(graphics, margin + offsetX, margin + offsetY, new StringBuffer().append(score).append("").toString());
        }
    }

    /**
     * Draws each stored segment twice with a small offset to make a thicker white line. Drawing
     * stops at the first pair that includes an EMPTY_SLOT point.
     */
    public void drawStroke(Graphics graphics) {
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < maxStrokePoints; i++) {
            if (strokeXs[i] != EMPTY_SLOT && strokeXs[i + 1] != EMPTY_SLOT) {
                graphics.drawLine(strokeXs[i], strokeYs[i], strokeXs[i + 1], strokeYs[i + 1]);
                graphics.drawLine(strokeXs[i] + 2, strokeYs[i] + 1, strokeXs[i + 1] + 1, strokeYs[i + 1] + 2);
            } else {
                i = maxStrokePoints;
            }
        }
    }

    /**
     * Shows the combo banner for comboTimer ticks, centred just above the middle of the screen.
     * The combo digit frame sits left of centre and frame 4 right of it.
     */
    public void drawCombo(Graphics graphics) {
        if (comboTimer > 0) {
            int top = (Screen.screenHeight >> 1) - comboImage.getHeight();
            graphics.drawImage(comboImage, Screen.screenWidth - comboImage.getWidth() >> 1, top, 0);
            comboCounterSprite.setFrame(lastComboCount - 3);
            comboCounterSprite.setPosition((Screen.screenWidth >> 1) - comboCounterSprite.getWidth(), Screen.screenHeight >> 1);
            comboCounterSprite.paint(graphics);
            comboCounterSprite.setFrame(4);
            comboCounterSprite.setPosition(Screen.screenWidth >> 1, Screen.screenHeight >> 1);
            comboCounterSprite.paint(graphics);
        }
    }

    // key-driven slash across the screen from the left edge to the right edge
    public void beginStroke(int startRow, int endRow) {
        // The start y is startRow * rowHeight and the target y is one pixel below endRow *
        // rowHeight. The extra pixel makes the y coordinates differ, because the walk in
        // extendStroke stops as soon as either coordinate matches.
        if (!touchMode) {
            resetStroke();
            strokeX = 0;
            strokeY = startRow * rowHeight;
            pressX = Screen.screenWidth;
            pressY = endRow * rowHeight + 1;
            // The target is stored as point 0 and extendStroke appends the start as point 1, so
            // the drawn stroke spans the row. With width 240, rowHeight 80 and row 2 the walk goes
            // from (0, 160) to (240, 161): stepY rounds to 0 until the last step, so x advances 4
            // pixels at a time through 60 hit-tested steps.
            strokeXs[0] = pressX;
            strokeYs[0] = pressY;
            extendStroke();
        }
    }

    /**
     * In key mode, marks the three stroke rows with one arrow frame at the left edge and the other
     * at the right.
     */
    public void drawArrows(Graphics graphics) {
        if (!touchMode) {
            for (int i = 1; i < 4; i++) {
                arrowSprite.setFrame(0);
                arrowSprite.setPosition(0, i * rowHeight - (arrowSprite.getHeight() >> 1));
                arrowSprite.paint(graphics);
                arrowSprite.setFrame(1);
                arrowSprite.setPosition(Screen.screenWidth - arrowSprite.getWidth(), i * rowHeight - (arrowSprite.getHeight() >> 1));
                arrowSprite.paint(graphics);
            }
        }
    }

    /**
     * Shows the frozen play field and, once transitionDelay reaches 0, a five-line panel with the
     * two captions, three stars and the next button.
     */
    public void drawLevelComplete(Graphics graphics) {
        drawBackdrop(graphics);
        drawEffects(graphics);
        drawObjects(graphics);
        EffectPool.draw(graphics);
        drawLives(graphics);
        drawScore(graphics);
        drawStroke(graphics);
        drawArrows(graphics);
        if (transitionDelay == 0) {
            int boxHeight = instructionFont.getHeight() * 5 + borderSprite.getHeight() * 2;
            int boxTop = Screen.screenHeight - boxHeight >> 1;
            drawBorderTiles(Screen.screenHeight - boxHeight >> 1, boxHeight, graphics);
            instructionFont.drawString(graphics, Screen.screenWidth - instructionFont.stringWidth(localizer.getString("LEVEL")) >> 1, boxTop + borderSprite.getHeight(), localizer.getString("LEVEL"));
            instructionFont.drawString(graphics, Screen.screenWidth - instructionFont.stringWidth(localizer.getString("COMPLETED")) >> 1, boxTop + borderSprite.getHeight() + (instructionFont.getHeight() * 3 >> 1),
                    localizer.getString("COMPLETED"));
            // The stars sit two star widths apart, so the three of them span five widths, and
            // starsX centres that span.
            int starsX = Screen.screenWidth - starSprite.getWidth() * 5 >> 1;
            for (int i = 0; i < 3; i++) {
                // Lights star i when the stored best for this level is at least i, so it shows the
                // stored best, which may come from an earlier run.
                if (levelScores[currentLevel] >= i) {
                    starSprite.setFrame(0);
                } else {
                    starSprite.setFrame(1);
                }
                starSprite.setPosition(starsX + i * (starSprite.getWidth() << 1),
                        boxTop + borderSprite.getHeight() + instructionFont.getHeight() * 3);
                starSprite.paint(graphics);
            }
            drawRightButton(iconNext, graphics);
        }
    }

    /**
     * Same frozen field as the level-complete screen, with a one-line panel.
     */
    public void drawGameOver(Graphics graphics) {
        drawBackdrop(graphics);
        drawEffects(graphics);
        drawObjects(graphics);
        EffectPool.draw(graphics);
        drawLives(graphics);
        drawScore(graphics);
        drawStroke(graphics);
        drawArrows(graphics);
        if (transitionDelay == 0) {
            int boxHeight = instructionFont.getHeight() + borderSprite.getHeight() * 2;
            int boxTop = Screen.screenHeight - boxHeight >> 1;
            drawBorderTiles(Screen.screenHeight - boxHeight >> 1, boxHeight, graphics);
            instructionFont.drawString(graphics, Screen.screenWidth - instructionFont.stringWidth(localizer.getString("GAME_OVER")) >> 1, boxTop + borderSprite.getHeight(), localizer.getString("GAME_OVER"));
            drawRightButton(iconNext, graphics);
        }
    }

    /**
     * Layer order: backdrop, splashes, objects and pieces, EffectPool entries, lives, score,
     * stroke, combo banner, then key-mode arrows.
     */
    public void drawGameScreen(Graphics graphics) {
        drawBackdrop(graphics);
        drawEffects(graphics);
        drawObjects(graphics);
        EffectPool.draw(graphics);
        drawLives(graphics);
        drawScore(graphics);
        drawStroke(graphics);
        drawCombo(graphics);
        drawArrows(graphics);
    }

    /**
     * Target list for the chosen level; in handleKey, soft left returns to the grid and soft right
     * starts play.
     */
    public void drawLevelListScreen(Graphics graphics) {
        drawBackdrop(graphics);
        drawLevelListContent(graphics);
        drawLeftButton(iconBack, graphics);
        drawRightButton(iconClose, graphics);
    }

    /**
     * Lists one row per kind still required: a button with count text such as "2X" left of centre,
     * and the kind's first frame right of it. Rows are enemyMaxHeight + margin apart, shifted by
     * listScrollY and clipped to the viewport below the title board.
     */
    public void drawLevelListContent(Graphics graphics) {
        drawBoardTitle(margin, new StringBuffer().append("LEVEL ").append(currentLevel + 1).toString(), graphics);
        // The list starts below two margins, the title board and one border tile.
        int listTop = (margin << 1) + boardImage.getHeight() + borderSprite.getHeight();
        int rowIndex = 0;
        drawBorderTiles(listTop - borderSprite.getHeight(), listViewportHeight + (borderSprite.getHeight() << 1), graphics);
        graphics.setClip(0, listTop, Screen.screenWidth, listViewportHeight);
        for (int i = 0; i < enemyKindCount - 1; i++) {
            if (ammoCounts[i] > 0) {
                int rowX = (Screen.screenWidth >> 1) - buttonImage.getWidth() - margin;
                // The row y centres the button within a row of height enemyMaxHeight. rowIndex
                // counts only drawn rows, so skipped kinds leave no gap.
                int rowY = rowIndex * (enemyMaxHeight + margin) + (enemyMaxHeight - buttonImage.getHeight() >> 1) + listTop + listScrollY;
                graphics.drawImage(buttonImage, rowX, rowY, 0);
                String countText = new StringBuffer().append(ammoCounts[i]).append("X").toString();
                smallFont.drawString(graphics, rowX + (buttonImage.getWidth() - smallFont.stringWidth(countText) >> 1), rowY + (buttonImage.getHeight() - smallFont.getHeight() >> 1), countText);
                enemySprites[i].setFrame(0);
                enemySprites[i].setPosition((Screen.screenWidth >> 1) + margin + (enemyMaxWidth - enemySprites[i].getWidth() >> 1),
                        rowY + (enemyMaxHeight - enemySprites[i].getHeight() >> 1));
                enemySprites[i].paint(graphics);
                rowIndex++;
            }
        }
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Centres the board image horizontally at y, and the text on it.
     */
    public void drawBoardTitle(int y, String text, Graphics graphics) {
        graphics.drawImage(boardImage, Screen.screenWidth - boardImage.getWidth() >> 1, y, 0);
        smallFont.drawString(graphics, Screen.screenWidth - smallFont.stringWidth(text) >> 1, y + (boardImage.getHeight() - smallFont.getHeight() >> 1), text);
    }

    public void drawIconButton(int x, int y, int frame, Graphics graphics) {
        graphics.drawImage(buttonImage, x, y, 0);
        iconSprite.setFrame(frame);
        iconSprite.setPosition(x + (buttonImage.getWidth() - iconSprite.getWidth() >> 1),
                y + (buttonImage.getHeight() - iconSprite.getHeight() >> 1));
        iconSprite.paint(graphics);
    }

    /**
     * level is 1-based here, so the tile reads levelScores[level - 1]. gap splits the button's
     * spare height into three so the number and the star row sit evenly.
     */
    public void drawLevelTile(int x, int y, int level, Graphics graphics) {
        int gap = (buttonImage.getHeight() - smallFont.getHeight() - starSprite.getHeight()) / 3;
        graphics.drawImage(buttonImage, x, y, 0);
        smallFont.drawString(graphics, x + (buttonImage.getWidth() - smallFont.stringWidth(new StringBuffer().append("").append(level).toString()) >> 1), y + gap, new StringBuffer().append("").append(level).toString());
        int starsX = buttonImage.getWidth() - starSprite.getWidth() * 3 >> 1;
        for (int i = 0; i < 3; i++) {
            if (levelScores[level - 1] >= i) {
                starSprite.setFrame(0);
            } else {
                starSprite.setFrame(1);
            }
            starSprite.setPosition(x + starsX + i * starSprite.getWidth(), y + gap + smallFont.getHeight());
            starSprite.paint(graphics);
        }
    }

    /**
     * Lays out the 20 level tiles row by row with index row * 4 + col. Only the selected tile is
     * offset by shakeX and shakeY, which updateShake keeps jittering in key mode. Locked levels
     * show the empty-level icon.
     */
    public void drawLevelGrid(Graphics graphics) {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                int index = row * 4 + col;
                if (index == selectedRow * 4 + selectedColumn) {
                    if (levelScores[index] != EMPTY_SLOT) {
                        drawLevelTile(gridGap + col * (buttonImage.getWidth() + gridGap) + shakeX + gridLeft, gridTop + row * (buttonImage.getHeight() + gridGap) + shakeY, index + 1, graphics);
                    } else {
                        drawIconButton(gridGap + col * (buttonImage.getWidth() + gridGap) + shakeX + gridLeft, gridTop + row * (buttonImage.getHeight() + gridGap) + shakeY, iconEmptyLevel, graphics);
                    }
                } else if (levelScores[index] != EMPTY_SLOT) {
                    drawLevelTile(gridGap + col * (buttonImage.getWidth() + gridGap) + gridLeft, gridTop + row * (buttonImage.getHeight() + gridGap), index + 1, graphics);
                } else {
                    drawIconButton(gridGap + col * (buttonImage.getWidth() + gridGap) + gridLeft, gridTop + row * (buttonImage.getHeight() + gridGap), iconEmptyLevel, graphics);
                }
            }
        }
    }

    public void drawLevelSelectScreen(Graphics graphics) {
        drawBackdrop(graphics);
        drawLevelGrid(graphics);
        drawLeftButton(iconBack, graphics);
    }

    /**
     * textBottom is passed as the panel height. The text is clipped to the inner area and shifted
     * by infoScrollY.
     */
    public void drawInstructions(Graphics graphics) {
        drawBackdrop(graphics);
        drawBorderTiles(textTop, textBottom, graphics);
        graphics.setClip(0, textClipTop, Screen.screenWidth, textClipHeight);
        textLayout.drawLines(textLines, 0, margin, textClipTop + infoScrollY, Screen.screenWidth - (margin << 1), textContentHeight, graphics);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        drawLeftButton(iconBack, graphics);
    }

    /**
     * Same as the instructions screen but with a fixed content height of 1000 and the next button
     * on the right.
     */
    public void drawGameCompleted(Graphics graphics) {
        drawBackdrop(graphics);
        drawBorderTiles(textTop, textBottom, graphics);
        graphics.setClip(0, textClipTop, Screen.screenWidth, textClipHeight);
        textLayout.drawLines(textLines, 0, margin, textClipTop + infoScrollY, Screen.screenWidth - (margin << 1), 1000, graphics);
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        drawRightButton(iconNext, graphics);
    }

    public void drawLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.drawImage(logoImage, Screen.screenWidth - logoImage.getWidth() >> 1, Screen.screenHeight - logoImage.getHeight() >> 1, 0);
    }

    public void drawSplash(Graphics graphics) {
        graphics.drawImage(splashImage, Screen.screenWidth - splashImage.getWidth() >> 1, Screen.screenHeight - splashImage.getHeight() >> 1, 0);
    }

    /**
     * Asks about sound over the splash. The left button shows sound off and the right shows sound
     * on, matching soft left (skip) and soft right (toggle on) for state 8 in handleKey.
     */
    public void drawSoundScreen(Graphics graphics) {
        drawBackdrop(graphics);
        drawSplash(graphics);
        drawBoardTitle(Screen.screenHeight - boardImage.getHeight() >> 1, localizer.getString("ENABLE_SOUNDS"), graphics);
        drawLeftButton(iconSoundOff, graphics);
        drawRightButton(iconSoundOn, graphics);
    }

    /**
     * Shown in state 11, which callers set and flush with serviceRepaints before slow image
     * loading.
     */
    public void drawLoading(Graphics graphics) {
        graphics.drawImage(boardImage, Screen.screenWidth - boardImage.getWidth() >> 1, Screen.screenHeight - boardImage.getHeight() >> 1, 0);
        smallFont.drawString(graphics, Screen.screenWidth - smallFont.stringWidth(localizer.getString("LOADING")) >> 1, Screen.screenHeight - smallFont.getHeight() >> 1, localizer.getString("LOADING"));
    }

    /**
     * Reads the size on every paint and shows a warning instead of the game when the canvas is
     * wider than tall by more than 3 pixels: 320 by 240 warns, 240 by 240 does not.
     */
    public void paint(Graphics graphics) {
        updateScreenSize();
        if (Screen.screenWidth - 3 > Screen.screenHeight) {
            if (!showingWarning) {
                // Entering the warning runs hideNotify once (music off, play paused), and leaving
                // it runs showNotify, since the canvas itself stays shown.
                hideNotify();
            }
            showingWarning = true;
        } else {
            if (showingWarning) {
                showNotify();
            }
            showingWarning = false;
        }
        if (!showingWarning) {
            switch (screenState) {
                case 0:
                    drawMainScreen(graphics);
                    break;
                case 1:
                    drawGameScreen(graphics);
                    drawRightButton(iconPause, graphics);
                    break;
                case 2:
                    drawLogo(graphics);
                    break;
                case 3:
                    drawBackdrop(graphics);
                    drawSplash(graphics);
                    break;
                case 4:
                    drawInstructions(graphics);
                    break;
                case 5:
                    drawPauseMenu(graphics);
                    break;
                case 6:
                    drawLevelSelectScreen(graphics);
                    break;
                case 7:
                    drawLevelListScreen(graphics);
                    break;
                case 8:
                    drawSoundScreen(graphics);
                    break;
                case 9:
                    drawLevelComplete(graphics);
                    break;
                case 10:
                    drawGameOver(graphics);
                    break;
                case 11:
                    drawLoading(graphics);
                    break;
                case 12:
                    drawGameCompleted(graphics);
                    break;
                default:
                    break;
            }
        } else {
            drawWarning(graphics);
        }
    }

    /**
     * Copies the canvas size into Screen and ScreenInfo, where the layout and drawing code read
     * it.
     */
    public void updateScreenSize() {
        Screen.screenWidth = getWidth();
        Screen.screenHeight = getHeight();
        ScreenInfo.setScreenSize(Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Loads the warning image on first use and keeps it after that.
     */
    public void drawWarning(Graphics graphics) {
        if (warningImage == null) {
            try {
                warningImage = Image.createImage(BundleManager.rewriteResource1(new StringBuffer().append(resourcePath).append("/warning_landscape.png").toString()));
            } catch (IOException e) {
                logMessage(new StringBuffer().append("Exception :").append(e).toString());
            }
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.drawImage(warningImage, getWidth() - warningImage.getWidth() >> 1, getHeight() - warningImage.getHeight() >> 1, 0);
    }

    /**
     * Snapshots held directions from keyBits once per tick, so a whole tick uses the same input.
     */
    public void readKeyBits() {
        keyLeftHeld = (keyBits & 4) != 0;
        keyRightHeld = (keyBits & 0x20) != 0;
        keyUpHeld = (keyBits & 2) != 0;
        keyDownHeld = (keyBits & 0x40) != 0;
    }

    /**
     * Java's % keeps the sign of the dividend, so the result lies between -(bound - 1) and bound -
     * 1, for example -6 to 6 for 7.
     */
    static final int randomSigned(int bound) {
        return random.nextInt() % bound;
    }

    /**
     * The result lies between 0 and bound - 1, for example 0 or 1 for 2; a bound of 0 would throw
     * ArithmeticException.
     */
    static final int randomNonNegative(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Tunes spawn, physics and spacing by exact screen width, and also by height for widths 480
     * and 320. Fields a branch does not assign keep whatever they held before. The fallback branch
     * sets only launch speed, divisor and spawn Y.
     */
    public void computeLayout() {
        // Default shake range is 2% of the height: 320 pixels give 640 / 100 = 6.
        shakeRange = (Screen.screenHeight << 1) / 100;
        if (Screen.screenWidth == 240) {
            spawnSpreadX = 2;
            launchSpeed = 50;
            gravityDivisor = 4;
            margin = 5;
            strokeStep = 2;
            spawnBaseY = 320;
        } else if (Screen.screenWidth == 480 && Screen.screenHeight > 600) {
            minSpeedX = 4;
            spawnSpreadX = 2;
            launchSpeed = 80;
            gravityDivisor = 2;
            margin = 5;
            strokeStep = 2;
            spawnBaseY = 800;
            gravity = 2;
        } else if (Screen.screenWidth == 208) {
            spawnSpreadX = 2;
            launchSpeed = 42;
            gravityDivisor = 4;
            margin = 5;
            strokeStep = 2;
            spawnBaseY = 208;
        } else if (Screen.screenWidth == 220) {
            spawnSpreadX = 2;
            launchSpeed = 38;
            gravityDivisor = 4;
            margin = 5;
            strokeStep = 2;
            spawnBaseY = 176;
            shakeRange = 8;
        } else if (Screen.screenWidth == 480 && Screen.screenHeight < 600) {
            spawnSpreadX = 4;
            launchSpeed = 53;
            gravityDivisor = 4;
            margin = 5;
            strokeStep = 2;
            spawnBaseY = 360;
        } else if (Screen.screenWidth == 176) {
            spawnSpreadX = 1;
            launchSpeed = 45;
            gravityDivisor = 5;
            margin = 2;
            strokeStep = 2;
            spawnBaseY = 220;
            shakeRange = 8;
        } else if (Screen.screenWidth == 128) {
            spawnSpreadX = 1;
            launchSpeed = 43;
            gravityDivisor = 6;
            margin = 2;
            strokeStep = 2;
            spawnBaseY = 160;
            shakeRange = 5;
        } else if (Screen.screenWidth == 360) {
            spawnSpreadX = 3;
            launchSpeed = 48;
            gravityDivisor = 2;
            margin = 2;
            strokeStep = 2;
            spawnBaseY = 640;
            shakeRange = 5;
        } else if (Screen.screenWidth == 320 && Screen.screenHeight < 480) {
            spawnSpreadX = 2;
            launchSpeed = 50;
            gravityDivisor = 4;
            margin = 5;
            strokeStep = 2;
            spawnBaseY = 320;
        } else {
            launchSpeed = 50;
            gravityDivisor = 4;
            spawnBaseY = Screen.screenHeight;
        }
    }

    /**
     * During the cooldown it only counts down. Otherwise it rolls 1 in 20 per tick (1 in 40 in
     * level mode) to place a random kind, including kind 6, in the first free slot.
     */
    public void spawnEnemy() {
        if (spawnCooldown == 0) {
            if (randomNonNegative(bonusMode ? 40 : 20) == 0) {
                int slot = EMPTY_SLOT;
                for (int k = 0; k < effectCapacity; k++) {
                    if (enemyX[k] == EMPTY_SLOT) {
                        slot = k;
                        k = effectCapacity;
                    }
                }
                if (slot != EMPTY_SLOT) {
                    spawnCooldown = 10;
                    enemyKind[slot] = randomNonNegative(enemyKindCount);
                    enemyFrame[slot] = 0;
                    enemySpriteWidth[slot] = enemySprites[enemyKind[slot]].getWidth();
                    enemySpriteHeight[slot] = enemySprites[enemyKind[slot]].getHeight();
                    // On a coin flip the object enters beyond the right edge moving left, or
                    // beyond the left edge moving right, at minSpeedX plus 0 to spawnSpreadX - 1
                    // pixels per tick.
                    if (randomNonNegative(2) == 0) {
                        enemyX[slot] = Screen.screenWidth + enemySpriteWidth[slot];
                        enemyVelX[slot] = -(minSpeedX + randomNonNegative(spawnSpreadX));
                    } else {
                        enemyX[slot] = -enemySpriteWidth[slot];
                        enemyVelX[slot] = minSpeedX + randomNonNegative(spawnSpreadX);
                    }
                    // Launched upward. With launchSpeed 50, divisor 4 and gravity 1, the velocity
                    // reaches 0 after 50 ticks, having risen about (50 + 49 + ... + 1) / 4 = 1275
                    // / 4, roughly 318 pixels.
                    enemyVelY[slot] = -launchSpeed;
                    enemyYRemainder[slot] = 0;
                    enemyY[slot] = spawnBaseY + enemySpriteHeight[slot];
                }
            }
        } else {
            spawnCooldown--;
        }
    }

    public void resetShakes() {
        shakeX = 0;
        shakeY = 0;
        hitShakeTimer = 0;
        scoreShakeTimer = 0;
    }

    /**
     * Costs one life with a 10-tick shake of the lives row. At 0 lives it records the high score,
     * saves only in the open-ended game, and switches to game over, whose panel waits 10 ticks.
     */
    public void loseLife() {
        lives--;
        hitShakeTimer = 10;
        if (lives == 0) {
            if (highScore < score) {
                highScore = score;
            }
            transitionDelay = 10;
            if (!bonusMode) {
                saveStore.saveGame("B");
            }
            screenState = 10;
            resetShakes();
        }
    }

    /**
     * Advances splashes, objects and pieces by one tick. It is synchronized with hitTestEnemies so
     * that a cut never sees a half-moved object.
     */
    public synchronized void updateObjects() {
        for (int i = 0; i < effectCapacity; i++) {
            // Splash timers count down, and a slot is freed once its timer is no longer positive,
            // which also covers slots never used since initArrays.
            if (effectTimer[i] > 0) {
                effectTimer[i]--;
            } else {
                effectX[i] = EMPTY_SLOT;
            }
            if (enemyX[i] != EMPTY_SLOT) {
                // Animation advances every third tick and wraps after the last frame.
                if (frameCounter % 3 == 0) {
                    enemyFrame[i]++;
                    if (enemyFrame[i] == animFrameCount) {
                        enemyFrame[i] = 0;
                    }
                }
                // Fixed-point vertical move: velocity accumulates in the remainder, whole
                // multiples of gravityDivisor move the object, and the rest carries over. With
                // divisor 4, a remainder of -50 moves the object 12 pixels up (division truncates
                // toward zero) and keeps -2.
                enemyYRemainder[i] += enemyVelY[i];
                enemyY[i] += enemyYRemainder[i] / gravityDivisor;
                enemyYRemainder[i] = enemyYRemainder[i] % gravityDivisor;
                enemyVelY[i] += gravity;
                enemyX[i] += enemyVelX[i];
                // Removed once its centre is more than a sprite height below the screen bottom
                // while falling. The velY test spares objects that were just spawned below the
                // screen and are still rising.
                if (enemyY[i] - enemySpriteHeight[i] > Screen.screenHeight && enemyVelY[i] > 0) {
                    // A dropped object costs a life unless it is kind 6 or, in level mode, its
                    // kind is no longer required.
                    if (enemyKind[i] != 6 && (bonusMode && ammoCounts[enemyKind[i]] > 0 || !bonusMode)) {
                        loseLife();
                    }
                    clearEnemy(i);
                }
            }
        }
        for (int i = 0; i < shotCapacity; i++) {
            if (shotX[i] != EMPTY_SLOT) {
                if (frameCounter % 3 == 0) {
                    shotFrame[i]++;
                    if (shotFrame[i] == animFrameCount) {
                        shotFrame[i] = 0;
                    }
                }
                // Pieces use gravityDivisor - 1 as the divisor, so they fall faster than objects.
                // Every branch of computeLayout sets the divisor to 2 or more, which keeps this
                // divisor at 1 or more.
                shotYRemainder[i] += shotVelY[i];
                shotY[i] += shotYRemainder[i] / (gravityDivisor - 1);
                shotYRemainder[i] = shotYRemainder[i] % (gravityDivisor - 1);
                shotVelY[i]++;
                shotX[i] += shotVelX[i];
                // Same off-screen rule as for objects, but a lost piece never costs a life.
                if (shotY[i] - shotHeight[i] > Screen.screenHeight && shotVelY[i] > 0) {
                    clearShot(i);
                }
            }
        }
    }

    /**
     * Every second tick moves bounceOffset by bounceStep. Leaving the range 0 to margin flips the
     * direction and steps back, so with margin 5 the offset cycles through -1 to 6. Touch mode
     * keeps it at 0.
     */
    public void animateBounce() {
        if (!touchMode) {
            if (frameCounter % 2 == 0) {
                if (bounceOffset <= margin && bounceOffset >= 0) {
                    bounceOffset += bounceStep;
                } else {
                    bounceStep *= -1;
                    bounceOffset += bounceStep;
                }
            }
        } else {
            bounceOffset = 0;
        }
    }

    static void awardPoints(int points) {
    }

    /**
     * Spawns count EffectPool entries within 4 pixels of the cut point. Each gets the object's X
     * velocity plus -6 to 6, a random -6 to 6, a random number below 13, and a value from 0 to 2
     * chosen by kind.
     */
    static void spawnHitParticles(int count, int x, int y, int velocityX, int velocityY, int kind) {
        for (int i = 0; i < count; i++) {
            int spriteVelX = velocityX + randomSigned(7);
            int velY = randomSigned(7);
            int layer = 0;
            if (kind == 2 || kind == 6) {
                layer = 1;
            } else if (kind == 0 || kind == 1 || kind == 5) {
                layer = 2;
            }
            EffectPool.spawn(x + randomSigned(5), y + randomSigned(5), Screen.screenHeight, spriteVelX, velY, 0, 1, 6 + randomNonNegative(10), layer, 15 + randomNonNegative(15), 0, randomNonNegative(13));
        }
    }

    /**
     * Frees the slot by resetting position, velocity and size. Kind, frame and remainder are left
     * in place and overwritten by the next spawn.
     */
    public void clearEnemy(int i) {
        enemyX[i] = EMPTY_SLOT;
        enemyY[i] = EMPTY_SLOT;
        enemyVelX[i] = EMPTY_SLOT;
        enemyVelY[i] = EMPTY_SLOT;
        enemySpriteWidth[i] = EMPTY_SLOT;
        enemySpriteHeight[i] = EMPTY_SLOT;
    }

    public void clearShot(int i) {
        shotX[i] = EMPTY_SLOT;
        shotY[i] = EMPTY_SLOT;
        shotVelX[i] = EMPTY_SLOT;
        shotVelY[i] = EMPTY_SLOT;
        shotWidth[i] = EMPTY_SLOT;
        shotHeight[i] = EMPTY_SLOT;
    }

    public void updateComboTimer() {
        if (comboTimer > 0) {
            comboTimer--;
        }
    }

    /**
     * Jitters shakeX and shakeY while either timer runs, and continuously on the level grid in key
     * mode, there at half range. The score timer is spent first, then the hit timer.
     */
    public void updateShake() {
        if (scoreShakeTimer > 0 || hitShakeTimer > 0 || screenState == 6 && !touchMode) {
            if (screenState == 6) {
                shakeX = randomSigned(shakeRange >> 1);
                shakeY = randomSigned(shakeRange >> 1);
            } else {
                shakeX = randomSigned(shakeRange);
                shakeY = randomSigned(shakeRange);
            }
            if (scoreShakeTimer > 0) {
                scoreShakeTimer--;
            } else {
                hitShakeTimer--;
            }
        }
    }

    public void tickShake() {
        updateShake();
    }

    /**
     * One play tick, in this order: maybe spawn, move, EffectPool, combo banner, shake, then
     * stroke expiry.
     */
    public void updateGame() {
        spawnEnemy();
        updateObjects();
        EffectPool.update();
        updateComboTimer();
        updateShake();
        updateStrokeTimer();
    }

    /**
     * After 50 ticks on the logo, paints the loading board synchronously, swaps the logo image for
     * the splash image, and then shows the splash.
     */
    public void runSplashTransition() {
        if (frameCounter >= splashDelay) {
            screenState = 11;
            serviceRepaints();
            unloadLogo();
            loadSplash();
            screenState = 3;
        }
    }

    /**
     * frameCounter keeps running, so this fires 50 ticks after the splash appeared, at 100.
     */
    public void advanceIntro() {
        if (frameCounter >= splashDelay << 1) {
            screenState = 8;
        }
    }

    /**
     * Stops whatever is playing and, when sound is on, loops the game track in states 1, 5, 9 and
     * 10 and the menu track in any other state.
     */
    public void updateSound() {
        if (soundOn) {
            DropplingsMidlet.soundPlayer.stopAll();
            if (screenState == 1 || screenState == 5 || screenState == 10 || screenState == 9) {
                DropplingsMidlet.soundPlayer.play(DropplingsMidlet.MUSIC_GAME, -1);
            } else if (screenState != 2 || screenState != 3 || screenState != 8) {
                DropplingsMidlet.soundPlayer.play(DropplingsMidlet.MUSIC_MENU, -1);
            }
        }
    }

    /**
     * Turning sound on starts the track for the current state through updateSound.
     */
    public void toggleSound() {
        if (soundOn) {
            DropplingsMidlet.soundPlayer.stopAll();
            soundOn = false;
        } else {
            soundOn = true;
            updateSound();
        }
    }

    /**
     * Restarting the bounce from 0 keeps the newly selected part from starting mid-swing.
     */
    public void setMenuSelection(int selection) {
        menuSelection = selection;
        bounceStep = 1;
        bounceOffset = 0;
    }

    /**
     * Opens the instructions. The control section matches the input mode seen so far, the text is
     * wrapped to the width inside the margins, and the panel runs from margin down to just above
     * the bottom buttons.
     */
    public void showInstructions() {
        String text;
        infoScrollY = 0;
        if (touchMode) {
            text = new StringBuffer().append(localizer.getString("INST_TXT")).append(" \n \n ").append(localizer.getString("TOUCH_CONTROLS")).toString();
        } else {
            text = new StringBuffer().append(localizer.getString("INST_TXT")).append(" \n \n ").append(localizer.getString("KEY_CONTROLS")).toString();
        }
        textLayout.reset();
        textLayout.setFont(font);
        textLayout.aligned = false;
        textLines = textLayout.wrapFormattedText(text, Screen.screenWidth - (margin << 1));
        textTop = margin;
        // textBottom is a height: with height 320, 50-pixel buttons and margin 5 it is 320 - 50 -
        // 15 = 255.
        textBottom = Screen.screenHeight - buttonImage.getHeight() - margin * 3;
        textClipTop = textTop + borderSprite.getHeight();
        // The clip leaves out the top and bottom border tiles.
        textClipHeight = textBottom - (borderSprite.getHeight() << 1);
        // Content height is the line count times the instructions font height plus the layout's
        // line gap; scrollInfoText and pointerReleased clamp against it.
        textContentHeight = textLines.size() * (instructionFont.getHeight() + textLayout.lineGap);
        screenState = 4;
    }

    public void showGameCompleted() {
        String text;
        infoScrollY = 0;
        text = localizer.getString("GAME_COMPLETED");
        textLayout.reset();
        textLayout.setFont(font);
        textLayout.aligned = true;
        textLines = textLayout.wrapFormattedText(text, Screen.screenWidth - (margin << 1));
        textTop = margin;
        textBottom = Screen.screenHeight - buttonImage.getHeight() - margin * 3;
        textClipTop = textTop + borderSprite.getHeight();
        textClipHeight = textBottom - (borderSprite.getHeight() << 1);
        textContentHeight = textLines.size() * (instructionFont.getHeight() + textLayout.lineGap);
        screenState = 12;
    }

    /**
     * Releases the game sprites, loads the menu images when they are absent, selects the bottom
     * part and shows the menu.
     */
    public void showMainMenu() {
        unloadGameObjects();
        if (menuTopImage == null) {
            loadMenu();
        }
        menuSelection = 1;
        bounceStep = 1;
        bounceOffset = 0;
        screenState = 0;
    }

    public void showPopup() {
        popupSelection = 0;
        screenState = 5;
    }

    /**
     * rowHeight is recomputed because the screen may have been resized since loadTable.
     */
    public void startGame() {
        rowHeight = Screen.screenHeight >> 2;
        screenState = 1;
        updateSound();
    }

    /**
     * Runs the selected menu part: 0 calls DropplingsMidlet's showMenu(true), 1 opens the
     * instructions, 2 starts a new open-ended game, and 3 opens the level grid.
     */
    public void handleMenuAction(int action) {
        switch (action) {
            case 0:
                DropplingsMidlet.instance.showMenu(true);
                break;
            case 1:
                showInstructions();
                break;
            case 2:
                // State 11 plus serviceRepaints puts the loading board on screen before the slow
                // swap of menu images for game sprites.
                screenState = 11;
                serviceRepaints();
                unloadMenu();
                loadGameObjects();
                bonusMode = false;
                score = 0;
                resetGame();
                rowHeight = Screen.screenHeight >> 2;
                screenState = 1;
                updateSound();
                break;
            case 3:
                // Reads the save again, when one exists, before the grid opens; the grid needs the
                // game sprites loaded below for its target list.
                boolean canLoad = SaveGame.canLoadGame("B");
                if (canLoad) {
                    logMessage("loading game");
                    saveStore.loadGame("B");
                }
                screenState = 11;
                serviceRepaints();
                unloadMenu();
                loadGameObjects();
                // Same gap and origin rules as layoutLevelGrid, without resetting levelScores.
                if (Screen.screenHeight == 128) {
                    gridGap = 1;
                } else if (Screen.screenHeight == 208) {
                    gridGap = 2;
                } else if (Screen.screenHeight == 260) {
                    gridGap = 2;
                } else if (Screen.screenWidth > Screen.screenHeight) {
                    gridGap = (Screen.screenHeight - buttonImage.getWidth() * 5) / 6;
                } else {
                    gridGap = (Screen.screenWidth - buttonImage.getWidth() * 4) / 5;
                }
                gridTop = Screen.screenHeight - margin - buttonImage.getHeight() * 6 - gridGap * 4 >> 1;
                gridLeft = Screen.screenWidth - buttonImage.getWidth() * 4 - gridGap * 4 >> 1;
                screenState = 6;
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the target list for a level in level mode. A locked level only resets the game and
     * stays on the grid; the list sizes are computed either way.
     */
    public void startLevel(int level) {
        bonusMode = true;
        resetGame();
        listScrollY = 0;
        if (levelScores[level] != EMPTY_SLOT) {
            setLevelAmmo(level);
            screenState = 7;
        }
        // The viewport height leaves room for four margins, the bottom button, the title board and
        // two border tiles.
        listViewportHeight = Screen.screenHeight - (margin << 2) - buttonImage.getHeight() - boardImage.getHeight() - (borderSprite.getHeight() << 1);
        listContentHeight = 0;
        // Content grows by one row pitch per required kind: three kinds with enemyMaxHeight 40 and
        // margin 5 make 135.
        for (int i = 0; i < enemyKindCount - 1; i++) {
            if (ammoCounts[i] > 0) {
                listContentHeight += enemyMaxHeight + margin;
            }
        }
    }

    /**
     * 0 resumes play, 1 toggles sound and stays in the popup, and 2 returns to the main menu
     * through the loading board.
     */
    public void handlePopupAction(int action) {
        switch (action) {
            case 0:
                screenState = 1;
                break;
            case 1:
                toggleSound();
                break;
            case 2:
                screenState = 11;
                serviceRepaints();
                showMainMenu();
                updateSound();
                break;
            default:
                break;
        }
    }

    /**
     * Same motion as animateBounce, run in the main menu.
     */
    public void animateMenuBounce() {
        if (!touchMode) {
            if (frameCounter % 2 == 0) {
                if (bounceOffset <= margin && bounceOffset >= 0) {
                    bounceOffset += bounceStep;
                } else {
                    bounceStep *= -1;
                    bounceOffset += bounceStep;
                }
            }
        } else {
            bounceOffset = 0;
        }
    }

    /**
     * Key scrolling moves 3 pixels per tick and clamps to the list: content 135 in a 100-pixel
     * viewport allows listScrollY from -35 to 0.
     */
    public void scrollLevelList() {
        if (listContentHeight > listViewportHeight) {
            if (keyUpHeld) {
                listScrollY += 3;
            }
            if (keyDownHeld) {
                listScrollY -= 3;
            }
            if (listScrollY > 0) {
                listScrollY = 0;
            }
            if (listScrollY < -(listContentHeight - listViewportHeight)) {
                listScrollY = -(listContentHeight - listViewportHeight);
            }
        } else {
            listScrollY = 0;
        }
    }

    /**
     * Key scrolling moves the info text 3 pixels per tick. It keeps the offset at 0 or below, and
     * stops once the bottom of the text reaches the bottom of the clip area.
     */
    public void scrollInfoText() {
        if (keyUpHeld) {
            infoScrollY += 3;
        }
        if (keyDownHeld) {
            infoScrollY -= 3;
        }
        if (infoScrollY > 0) {
            infoScrollY = 0;
        }
        if (Math.abs(infoScrollY) + textClipHeight > textContentHeight) {
            infoScrollY = -textContentHeight + textClipHeight;
        }
    }

    public void updateTransition() {
        if (transitionDelay > 0) {
            transitionDelay--;
        }
    }

    /**
     * Tick loop. It spins while this thread is still gameThread and runs a tick only when this
     * canvas is on screen and 35 ms have passed since the previous tick ended.
     */
    public void run() {
        while (gameThread == Thread.currentThread()) {
            long currentTimeMillis = System.currentTimeMillis();
            if (Display.getDisplay(DropplingsMidlet.instance).getCurrent() == this && currentTimeMillis - lastFrameMillis >= 35L) {
                readKeyBits();
                frameCounter++;
                // Wraps back to 0 past 9999, keeping the counter small.
                if (frameCounter > 9999) {
                    frameCounter = 0;
                }
                switch (screenState) {
                    case 0:
                        animateMenuBounce();
                        break;
                    case 1:
                        updateGame();
                        break;
                    case 2:
                        runSplashTransition();
                        break;
                    case 3:
                        advanceIntro();
                        break;
                    case 4:
                        scrollInfoText();
                        break;
                    case 5:
                        animateBounce();
                        break;
                    case 6:
                        tickShake();
                        break;
                    case 7:
                        scrollLevelList();
                        break;
                    case 9:
                        updateTransition();
                        break;
                    case 10:
                        updateTransition();
                        break;
                    default:
                        break;
                }
                repaint();
                // Measured after the update and the repaint request, so the 35 ms gap counts from
                // the end of this tick.
                lastFrameMillis = System.currentTimeMillis();
                frameDurationMillis = lastFrameMillis - currentTimeMillis;
            }
        }
    }

    /**
     * Ends a swipe in play. In the two scroll screens it snaps an over-dragged offset back into
     * range.
     */
    protected void pointerReleased(int x, int y) {
        switch (screenState) {
            case 1:
                resetStroke();
                break;
            case 4:
                scrollIdle = true;
                if (infoScrollY > 0) {
                    infoScrollY = 0;
                    scrollMomentum = 0;
                }
                if (infoScrollY < -(textContentHeight - textClipHeight)) {
                    infoScrollY = -(textContentHeight - textClipHeight);
                    scrollMomentum = 0;
                }
                break;
            case 7:
                if (listScrollY > 0) {
                    listScrollY = 0;
                }
                if (listScrollY < -(listContentHeight - listViewportHeight)) {
                    listScrollY = -(listContentHeight - listViewportHeight);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns taps on the bottom-left and bottom-right buttons into soft key presses; taps elsewhere
     * along the bottom row do nothing.
     */
    public void handleSideTap(int x, int y) {
        if (y > Screen.screenHeight - margin - buttonImage.getHeight()) {
            if (x < margin + buttonImage.getWidth()) {
                handleKey(SOFT_LEFT_KEY);
            } else if (x > Screen.screenWidth - margin - buttonImage.getWidth()) {
                handleKey(SOFT_RIGHT_KEY);
            }
        }
    }

    /**
     * Handles taps inside a box around the centre that is twice the left part's width and twice
     * the top part's height. The chosen part is stored in menuSelection and run by firing
     * KEY_NUM5.
     */
    public void handleMenuTap(int x, int y) {
        int leftX = (Screen.screenWidth >> 1) - (menuLeftImage.getWidth() >> 1);
        int topY = (Screen.screenHeight >> 1) - (menuTopImage.getHeight() >> 1);
        int width = menuLeftImage.getWidth();
        int height = menuTopImage.getHeight();
        if (x > (Screen.screenWidth >> 1) - menuLeftImage.getWidth() && x < (Screen.screenWidth >> 1) + menuLeftImage.getWidth() && y > (Screen.screenHeight >> 1) - menuTopImage.getHeight() && y < (Screen.screenHeight >> 1) + menuTopImage.getHeight()) {
            // pick the menu part whose edge centre is closest to the tap
            int bestDist = Math.abs(leftX - x) + Math.abs(topY + (menuLeftImage.getHeight() >> 1) - y);
            // Distances are x difference plus y difference. The left part is the starting guess,
            // and ties keep the earlier choice.
            int bestSide = 2;
            int dx = Math.abs(leftX + (menuTopImage.getWidth() >> 1) - x);
            int topDy = Math.abs(topY - y);
            if (topDy + dx < bestDist) {
                bestDist = topDy + dx;
                bestSide = 0;
            }
            int rightDx = Math.abs(leftX + width - x);
            int rightDy = Math.abs(topY + (menuRightImage.getHeight() >> 1) - y);
            if (rightDy + rightDx < bestDist) {
                bestDist = rightDy + rightDx;
                bestSide = 3;
            }
            dx = Math.abs(leftX + (menuBottomImage.getWidth() >> 1) - x);
            int bottomDy = Math.abs(topY + height - y);
            if (bottomDy + dx < bestDist) {
                bestSide = 1;
            }
            menuSelection = bestSide;
            // Goes through handleKey so that touch and keys share one action path.
            handleKey(KEY_NUM5);
        }
    }

    /**
     * Uses the same tile rectangles as drawLevelGrid, without the shake, and fires KEY_NUM5 to
     * open the tapped level.
     */
    public void handleGridTap(int x, int y) {
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 4; col++) {
                int index = row * 4 + col;
                if (x >= gridGap + col * (buttonImage.getWidth() + gridGap) + gridLeft && x < gridGap + col * (buttonImage.getWidth() + gridGap) + buttonImage.getWidth() + gridLeft && y >= gridTop + row * (buttonImage.getHeight() + gridGap) && y < gridTop + row * (buttonImage.getHeight() + gridGap) + buttonImage.getHeight()) {
                    selectedColumn = col;
                    selectedRow = row;
                    handleKey(KEY_NUM5);
                }
            }
        }
    }

    /**
     * Maps a tap inside the column of centred buttons to a row by whole steps: with top 80 and
     * step 55, y 150 gives (150 - 80) / 55 = 1, the sound row. The gaps between buttons belong to
     * the row above.
     */
    public void handlePopupTap(int x, int y) {
        int top = Screen.screenHeight - buttonImage.getHeight() * 3 - (margin << 1) >> 1;
        int step = buttonImage.getHeight() + margin;
        if (x > Screen.screenWidth - buttonImage.getWidth() >> 1 && x < Screen.screenWidth + buttonImage.getWidth() >> 1 && y > top && y < top + 3 * step) {
            popupSelection = (y - top) / step;
            handleKey(KEY_NUM5);
        }
    }

    /**
     * Any touch switches to touch mode and clears key state before the per-state handling.
     */
    protected void pointerPressed(int x, int y) {
        touchMode = true;
        clearKeys();
        switch (screenState) {
            case 0:
                handleMenuTap(x, y);
                handleSideTap(x, y);
                break;
            // In play, the pause button is checked first, then a new stroke begins at the press
            // point.
            case 1:
                handleSideTap(x, y);
                resetStroke();
                pressX = x;
                pressY = y;
                break;
            case 4:
                lastDragY = y;
                scrollIdle = false;
                handleSideTap(x, y);
                break;
            case 5:
                handlePopupTap(x, y);
                break;
            case 6:
                handleGridTap(x, y);
                handleSideTap(x, y);
                break;
            case 7:
                lastDragY = y;
                handleSideTap(x, y);
                break;
            case 8:
                handleSideTap(x, y);
                break;
            case 9:
                handleSideTap(x, y);
                break;
            case 10:
                handleSideTap(x, y);
                break;
            case 12:
                handleSideTap(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * In play, each drag makes the previous point the walk start and the new point the target,
     * then extendStroke records the start and hit-tests along the segment. In the scroll screens
     * the offset follows the finger and stays unclamped until release or the next tick.
     */
    protected void pointerDragged(int x, int y) {
        switch (screenState) {
            case 1:
                prevStrokeX = pressX;
                prevStrokeY = pressY;
                pressX = x;
                pressY = y;
                strokeX = prevStrokeX;
                strokeY = prevStrokeY;
                extendStroke();
                break;
            case 4:
                infoScrollY += y - lastDragY;
                lastDragY = y;
                scrollIdle = false;
                break;
            case 7:
                if (listContentHeight > listViewportHeight) {
                    listScrollY += y - lastDragY;
                    lastDragY = y;
                }
                break;
            default:
                break;
        }
    }

    // appends the current point to the stroke, then walks towards the pointer testing hits;
    // a stroke that reverses direction on both axes is cut
    public void extendStroke() {
        // Appends the walk start at the first empty index. Reaching the last index instead resets
        // the stroke, which is why that index never holds a point.
        for (int i = 0; i < maxStrokePoints; i++) {
            if (i == maxStrokePoints - 1) {
                resetStroke();
            } else if (strokeXs[i] == EMPTY_SLOT) {
                strokeXs[i] = strokeX;
                strokeYs[i] = strokeY;
                // The first segment fixes the direction on each axis. Any later segment that goes
                // against it on an axis sets that axis's corner flag.
                if (i == 1) {
                    if (strokeXs[0] < strokeXs[1]) {
                        strokeMovedRight = true;
                    } else {
                        strokeMovedRight = false;
                    }
                    if (strokeYs[0] < strokeYs[1]) {
                        strokeMovedDown = true;
                    } else {
                        strokeMovedDown = false;
                    }
                } else if (i > 1) {
                    if (strokeXs[i - 1] < strokeXs[i] && !strokeMovedRight) {
                        strokeCornerX = true;
                    } else if (strokeXs[i - 1] > strokeXs[i] && strokeMovedRight) {
                        strokeCornerX = true;
                    }
                    if (strokeYs[i - 1] < strokeYs[i] && !strokeMovedDown) {
                        strokeCornerY = true;
                    } else if (strokeYs[i - 1] > strokeYs[i] && strokeMovedDown) {
                        strokeCornerY = true;
                    }
                }
                i = maxStrokePoints;
            }
        }
        // Stops when either coordinate reaches the target. From (100, 100) toward (120, 110), with
        // steps of 4 and 2, it takes five steps and five hit tests.
        while (strokeX != pressX && strokeY != pressY) {
            stepTowardTarget(pressX, pressY, strokeStep);
            hitTestEnemies(strokeX, strokeY);
        }
        // Resetting here also banks any combo gathered so far.
        if (strokeCornerY && strokeCornerX) {
            resetStroke();
        }
        // Keeps the stroke alive for four more ticks.
        strokeIdleTimer = 4;
    }

    public void updateStrokeTimer() {
        if (strokeIdleTimer > 0) {
            strokeIdleTimer--;
            if (strokeIdleTimer == 0) {
                resetStroke();
            }
        }
    }

    /**
     * Banks a combo of three or more cuts: the count is added to the score again as a bonus, with
     * a 50-tick banner and a score shake. Then it clears the points and direction flags and sets
     * new jitter values.
     */
    public void resetStroke() {
        if (comboCount > 2) {
            lastComboCount = comboCount;
            comboTimer = 50;
            score += comboCount;
            scoreShakeTimer = 10;
        }
        comboCount = 0;
        strokeMovedRight = false;
        strokeMovedDown = false;
        strokeCornerX = false;
        strokeCornerY = false;
        for (int i = 0; i < maxStrokePoints; i++) {
            strokeXs[i] = EMPTY_SLOT;
            strokeYs[i] = EMPTY_SLOT;
            strokeJitter[i] = randomSigned(5);
        }
    }

    /**
     * Clears splashes, objects, pieces and EffectPool, restores 3 lives, and resets the stroke and
     * shakes. The score is left to the caller.
     */
    public void resetGame() {
        EffectPool.clear();
        for (int i = 0; i < effectCapacity; i++) {
            effectX[i] = EMPTY_SLOT;
            effectY[i] = EMPTY_SLOT;
            effectTimer[i] = 0;
            clearEnemy(i);
        }
        for (int i = 0; i < shotCapacity; i++) {
            clearShot(i);
        }
        lives = 3;
        resetStroke();
        resetShakes();
    }

    /**
     * Recomputes every pressed flag from the key and the held state. 9999 matches nothing, so
     * clearKeys drops them all.
     */
    static final void updateKeyStates(int key) {
        softLeftPressed = (keyHeld && (SOFT_LEFT_KEY == key));
        softRightPressed = (keyHeld && (SOFT_RIGHT_KEY == key));
        firePressed = (keyHeld && ((key == KEY_NUM5) || (lastGameAction == FIRE)));
        leftPressed = (keyHeld && ((key == KEY_NUM4) || (lastGameAction == LEFT)));
        rightPressed = (keyHeld && ((key == KEY_NUM6) || (lastGameAction == RIGHT)));
        downPressed = (keyHeld && ((key == KEY_NUM8) || (lastGameAction == DOWN)));
        key0Pressed = (keyHeld && (key == KEY_NUM0));
        key1Pressed = (keyHeld && (key == KEY_NUM1));
        key2Pressed = (keyHeld && (key == KEY_NUM2));
        key3Pressed = (keyHeld && (key == KEY_NUM3));
        key4Pressed = (keyHeld && (key == KEY_NUM4));
        key5Pressed = (keyHeld && (key == KEY_NUM5));
        key6Pressed = (keyHeld && (key == KEY_NUM6));
        key7Pressed = (keyHeld && (key == KEY_NUM7));
        key8Pressed = (keyHeld && (key == KEY_NUM8));
        key9Pressed = (keyHeld && (key == KEY_NUM9));
    }

    /**
     * Soft keys skip getGameAction, leaving lastGameAction at 9999 so that they never count as a
     * direction or as fire.
     */
    protected void keyPressed(int keyCode) {
        keyHeld = true;
        lastKeyCode = keyCode;
        lastGameAction = 9999;
        if (lastKeyCode != SOFT_LEFT_KEY && lastKeyCode != SOFT_RIGHT_KEY) {
            lastGameAction = getGameAction(lastKeyCode);
        }
        handleKey(keyCode);
    }

    /**
     * Central key dispatcher, also fed by taps. Number keys set held-direction bits and act per
     * state; in play the three key rows map to the three stroke rows (1 to 3 top, 4 to 6 middle, 7
     * to 9 bottom). The diagonal keys are tested first, so they win over game actions.
     */
    void handleKey(int key) {
        updateKeyStates(key);
        if (key == KEY_NUM9) {
            keyBits = (keyBits | 0x40 | 0x20);
            // 9 sets down and right and clears up and left, so opposite directions are never held
            // together; 3, 7 and 1 do the same for their corners.
            keyBits &= ~6;
            switch (screenState) {
                case 1:
                    beginStroke(3, 3);
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM3) {
            keyBits = (keyBits | 0x2 | 0x20);
            keyBits &= ~0x44;
            switch (screenState) {
                case 1:
                    beginStroke(1, 1);
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM7) {
            keyBits = (keyBits | 0x40 | 0x4);
            keyBits &= ~0x22;
            switch (screenState) {
                case 1:
                    beginStroke(3, 3);
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM1) {
            keyBits = (keyBits | 0x2 | 0x4);
            keyBits &= ~0x60;
            switch (screenState) {
                case 1:
                    beginStroke(1, 1);
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM8 || lastGameAction == DOWN) {
            keyBits |= 0x40;
            switch (screenState) {
                case 0:
                    setMenuSelection(1);
                    break;
                case 1:
                    beginStroke(3, 3);
                    break;
                case 5:
                    if (popupSelection < 2) {
                        popupSelection++;
                    } else {
                        popupSelection = 0;
                    }
                    break;
                case 6:
                    if (selectedRow < 4) {
                        selectedRow++;
                    } else {
                        selectedRow = 0;
                    }
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM2 || lastGameAction == UP) {
            keyBits |= 0x2;
            switch (screenState) {
                case 0:
                    setMenuSelection(0);
                    break;
                case 1:
                    beginStroke(1, 1);
                    break;
                case 5:
                    if (popupSelection > 0) {
                        popupSelection--;
                    } else {
                        popupSelection = 2;
                    }
                    break;
                case 6:
                    if (selectedRow > 0) {
                        selectedRow--;
                    } else {
                        selectedRow = 4;
                    }
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM4 || lastGameAction == LEFT) {
            keyBits |= 0x4;
            keyBits &= ~0x20;
            switch (screenState) {
                case 0:
                    setMenuSelection(2);
                    break;
                case 1:
                    beginStroke(2, 2);
                    break;
                case 6:
                    if (selectedColumn > 0) {
                        selectedColumn--;
                    } else {
                        selectedColumn = 3;
                    }
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM6 || lastGameAction == RIGHT) {
            keyBits |= 0x20;
            keyBits &= ~0x4;
            switch (screenState) {
                case 0:
                    setMenuSelection(3);
                    break;
                case 1:
                    beginStroke(2, 2);
                    break;
                case 6:
                    if (selectedColumn < 3) {
                        selectedColumn++;
                    } else {
                        selectedColumn = 0;
                    }
                    break;
                default:
                    break;
            }
        } else if (key == KEY_NUM5 || lastGameAction == FIRE) {
            keyBits += 256;
            switch (screenState) {
                case 0:
                    handleMenuAction(menuSelection);
                    break;
                case 1:
                    beginStroke(2, 2);
                    break;
                case 5:
                    handlePopupAction(popupSelection);
                    break;
                case 6:
                    currentLevel = selectedRow * 4 + selectedColumn;
                    startLevel(currentLevel);
                    break;
                default:
                    break;
            }
        } else if (key == SOFT_LEFT_KEY) {
            switch (screenState) {
                case 0:
                    toggleSound();
                    break;
                case 4:
                    showMainMenu();
                    break;
                case 6:
                    showMainMenu();
                    break;
                // Back from the target list to the grid; gridTop is recomputed because the screen
                // may have changed.
                case 7:
                    gridTop = Screen.screenHeight - margin - buttonImage.getHeight() * 6 - gridGap * 4 >> 1;
                    screenState = 6;
                    break;
                case 8:
                    unloadSplash();
                    showMainMenu();
                    break;
                default:
                    break;
            }
            keyBits |= 0x200;
        } else if (key == SOFT_RIGHT_KEY) {
            keyBits |= 0x400;
            switch (screenState) {
                case 0:
                    DropplingsMidlet.quit();
                    break;
                case 1:
                    showPopup();
                    break;
                case 7:
                    screenState = 11;
                    serviceRepaints();
                    loadGameObjects();
                    startGame();
                    break;
                case 8:
                    toggleSound();
                    unloadSplash();
                    showMainMenu();
                    break;
                // After level 20 the ending text is shown instead of the grid.
                case 9:
                    if (currentLevel < 19) {
                        gridTop = Screen.screenHeight - margin - buttonImage.getHeight() * 6 - gridGap * 4 >> 1;
                        screenState = 6;
                        updateSound();
                    } else {
                        showGameCompleted();
                    }
                    break;
                // Game over returns to the grid in level mode. Otherwise it releases the game
                // sprites; if menuScreen.isHighScore accepts the score, the score goes to
                // saveScore and showMenu(true) runs, and if not, the main menu shows.
                case 10:
                    screenState = 11;
                    serviceRepaints();
                    if (bonusMode) {
                        screenState = 6;
                    } else {
                        screenState = 11;
                        serviceRepaints();
                        unloadGameObjects();
                        DropplingsMidlet.instance.showMenu(false);
                        DropplingsMidlet.menuScreen.selectedIndex = 0;
                        if (DropplingsMidlet.menuScreen.isHighScore(score)) {
                            DropplingsMidlet.menuScreen.saveScore(score);
                            DropplingsMidlet.instance.showMenu(true);
                        } else {
                            showMainMenu();
                        }
                    }
                    updateSound();
                    break;
                case 12:
                    gridTop = Screen.screenHeight - margin - buttonImage.getHeight() * 6 - gridGap * 4 >> 1;
                    screenState = 6;
                    updateSound();
                    break;
                default:
                    break;
            }
        }
    }

    static final void clearKeys() {
        lastKeyCode = 9999;
        lastGameAction = 9999;
        updateKeyStates(9999);
    }

    void clearKeysAndRepaint() {
        clearKeys();
        repaint();
    }

    /**
     * Clears the direction bits the matching press set; for example, releasing 9 clears down and
     * right. Any release drops keyHeld, so every pressed flag is then recomputed as false.
     */
    protected void keyReleased(int key) {
        try {
            lastGameAction = 9999;
            prevKeyBits = keyBits;
            if (SOFT_LEFT_KEY != key && SOFT_RIGHT_KEY != key) {
                lastGameAction = getGameAction(key);
            }
            if (key == KEY_NUM9) {
                keyBits &= ~0x60;
                keyHeld = false;
            } else if (key == KEY_NUM3) {
                keyBits &= ~0x22;
                keyHeld = false;
            } else if (key == KEY_NUM7) {
                keyBits &= ~0x44;
                keyHeld = false;
            } else if (key == KEY_NUM1) {
                keyBits &= ~6;
                keyHeld = false;
            } else if (key == KEY_NUM8 || lastGameAction == DOWN) {
                keyBits &= ~0x40;
                keyHeld = false;
            } else if (key == KEY_NUM2 || lastGameAction == UP) {
                keyBits &= ~0x2;
                keyHeld = false;
            } else if (key == KEY_NUM4 || lastGameAction == LEFT) {
                keyBits &= ~0x4;
                keyHeld = false;
            } else if (key == KEY_NUM6 || lastGameAction == RIGHT) {
                keyBits &= ~0x20;
                keyHeld = false;
            } else if (key == KEY_NUM0) {
                keyHeld = false;
            } else if (key == KEY_NUM5 || lastGameAction == FIRE) {
                keyBits &= ~0x100;
                keyHeld = false;
            } else if (key == KEY_POUND) {
                keyHeld = false;
            } else if (key == KEY_STAR) {
                keyHeld = false;
            } else if (key == SOFT_LEFT_KEY) {
                keyHeld = false;
            } else if (key == SOFT_RIGHT_KEY) {
                keyHeld = false;
            } else {
                keyHeld = false;
            }
            updateKeyStates(key);
        } catch (Exception e) {
            logMessage(new StringBuffer().append("keys released error: ").append(e).toString());
        }
    }
}
