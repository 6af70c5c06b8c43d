/*
 * Holds the single opponent of a battle in static fields. start loads level, defense and hit
 * points from a GameData row and places the target two thirds across the screen. update runs a
 * short hit state and a strike countdown, which fires only while GameLogic.getState() is 0. A
 * strike sets a pose, drains hero energy and vibrates. applyDamage lowers hit points, clamped at
 * 0, and isDown reports 0. paint shows targetSprite's frame 0 normally and frame 1 while hit.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The opponent of a battle: takes the hero's throws and strikes back while the hero stands.
 */
final class Player2
{
    /**
     * Counted down by update's delta, so it is in the same units as delta.
     */
    private static final long STRIKE_DELAY = 2500L;
    private static int level = 1;
    private static int defense = 0;
    private static int hitPoints = 0;
    private static int maxHitPoints = 1;
    private static int positionX = 0;
    private static int state = 0; // 1 while hit
    private static int stateTimer = 0;
    private static long strikeTimer = STRIKE_DELAY;

    static void start(int[] opponent)
    {
        level = opponent[GameData.LEVEL];
        defense = opponent[GameData.DEFENSE];
        // Hit points start full, with maxHitPoints kept for the bar's proportion.
        hitPoints = maxHitPoints = opponent[GameData.HIT_POINTS];
        // Two thirds across: 160 on a 240-pixel screen.
        positionX = ScreenInfo.width * 2 / 3;
        state = 0;
        // Resetting the timer gives the hero a full delay before the first strike.
        strikeTimer = STRIKE_DELAY;
    }

    static int getPositionX()
    {
        return positionX;
    }

    static int getLevel()
    {
        return level;
    }

    static int getDefense()
    {
        return defense;
    }

    static int getHitPoints()
    {
        return hitPoints;
    }

    static int getMaxHitPoints()
    {
        return maxHitPoints;
    }

    static boolean isDown()
    {
        return hitPoints <= 0;
    }

    static void onHit()
    {
        GameMidlet.soundMixer.playSound(5, 1);
    }

    static void setState(int value)
    {
        state = value;
        // The hit state lasts 6 update calls.
        stateTimer = 6;
    }

    static void applyDamage(int damage)
    {
        hitPoints -= damage;
        if(hitPoints < 0)
            hitPoints = 0;
    }

    static void update(long delta)
    {
        // Short-circuit: stateTimer only counts down while state is 1.
        if(state == 1 && --stateTimer <= 0)
            state = 0;
        strikeTimer -= delta;
        // While GameLogic is not in state 0 the timer keeps sinking below zero, so the strike
        // lands on the first update back in state 0.
        if(strikeTimer <= 0 && GameLogic.getState() == 0)
        {
            strikeTimer = STRIKE_DELAY;
            GameLogic.setPose(2);
            // Damage grows by 3 per level: 10 at level 1, 22 at level 5.
            GameLogic.addEnergy(-(10 + (getLevel() - 1) * 3));
            MainCanvas.vibrate(200);
        }
    }

    static void paint(Graphics g, int bottomY)
    {
        // The state is used as the frame number, and targetSprite has two frames, so state must
        // stay 0 or 1.
        GameSprites.targetSprite.setFrame(state);
        // Bottom-aligned on bottomY.
        GameSprites.targetSprite.setPosition(positionX, bottomY - GameSprites.targetSprite.getHeight());
        GameSprites.targetSprite.paint(g);
    }
}
