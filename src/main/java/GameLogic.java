/*
 * Keeps the player's animation, combat and economy state in static fields shared by every caller.
 * update advances the current pose's ping-pong tick and moves a released throw toward Player2.
 * When the throw reaches the target, update computes damage from level, tier, stats, Player2's
 * level and defense, and the multiplier. paint draws the sprites from whatever state update left.
 * Meters for energy, money, fame, experience, bonus charge and coins change through clamped add
 * methods, and addExperience raises the level against a threshold table, bumps stat levels by mode
 * and recomputes the caps. setScreenSize supplies the layout that paint uses, and resetAll sets
 * the level, stats and starting caps.
 */
import javax.microedition.lcdui.Graphics;

public final class GameLogic {
    /**
     * baseX/baseY place the torso, and columnOffset/rowOffset place the legs. setScreenSize
     * overwrites all four for each recognized resolution; any other size keeps the current values,
     * which are zero at start.
     */
    private static int baseX = 0;
    static int baseY = 0;
    private static int columnOffset = 0; // used in legs X pos
    private static int rowOffset = 0; // used in legs Y
    /**
     * Also cleared when a thrown object lands or when pose 2 finishes; setPose(0) leaves it
     * untouched.
     */
    private static int state = 0; // 1 while a pose animation is running
    static int maxEnergy = 0;
    static int maxMoney = 0;
    static int level = 1;
    /**
     * paint and update also handle pose 2, a short swing started by setPose(2) that returns to
     * pose 0 by itself.
     */
    private static int pose = 0; // 0 - normal, 1 - throwing
    /**
     * poseTick moves by poseDirection on each update and turns at pose-specific limits; poseTick
     * >> 2 selects the torso frame and the bob offsets.
     */
    private static int poseTick = 0;
    private static int poseDirection = 1;
    private static int offsetX = 0;
    private static int offsetY = 0;
    /**
     * Cycles 0..15: the post-increment test resets it after it reads 15, so animTick >> 2 gives
     * frames 0..3.
     */
    private static int animTick = 0;
    private static int handX = 0;
    private static int handY = 0;
    /**
     * Torso nudge, set to (-2, 1) for a throw and zeroed by setPose(0) and setPose(2).
     */
    private static int poseX = 0;
    private static int poseY = 0;
    /**
     * Price percentages of the level's base money, indexed by a selection value of 0..3.
     */
    private static int costTableLow[] = {13, 23, 33, 33};
   private static  int costTableHigh[] = {33, 50, 66, 66};
   /**
    * Only indices 5 and 6 are written, by updatePrices.
    */
   static  int prices[] = new int[7];
    /**
     * Index 4 is the bonus charge, capped at 100 by addBonusCharge.
     */
    static int[] meters = new int[7]; // energy, money, fame, exp, bonus, coins
    static int[] counters = new int[7];
    static int[] selections = new int[7];
    /**
     * Each stat row holds three values: [0] is a type code read by isPositiveStat, [1] is the
     * upgrade level, and [2] is an effective value that is copied from [1] only for rows 2 and 3.
     */
    static int[][] statLevels = new int[7][3]; // stats
    /**
     * Each row is {id, value}; getSlotId reads column 0 and the value accessors read column 1.
     */
    public static int slots[][] = {{67, 0}, {59, 0}};
    public static int sessionCount = 0;
    private static int tickCounter = 0;
    private static boolean payoutPending = false;
    private static boolean active = false;
    private static boolean paused = false;
    private static String message = "";
    private static boolean messageVisible = false;
    private static int messageY = 200;
    private static int reserved1 = 0;
    private static int reserved2 = 0;
    private static int baseIncome = 0;
    private static int angle = 0;
    /**
     * Experience needed to leave each level, read at index level - 1. Level 1 needs 2000, and the
     * 40 entries end at level 40.
     */
    private static int[] levelThresholds = new int[]{
            2000, 3100, 4750, 6950, 9700,
            13000, 16850, 21250, 26200, 31700,
            37750, 44350, 51500, 59200, 67450,
            76250, 85600, 95500, 105950, 116950,
            128500, 140600, 153250, 166450, 180200,
            194500, 209350, 224750, 240700, 257200,
            274250, 291850, 310000, 328700, 347950,
            367750, 388100, 409000, 430450, 452450};

   /**
    * True while the thrown object flies toward Player2; throwX is its x offset from the hand
    * anchor.
    */
   private static boolean throwing = false;
    private static int throwX = 0;
    private static int tier = 1;
    private static int mode = 0;
    private static boolean bonusReady = false;

    /**
     * Once the object is within 30 pixels of the target edge, finishing switches the hand sprite
     * to finishFrame (6 or 7).
     */
    private static boolean finishing = false;
    /**
     * While the bonus is ready, bonusPhase runs between 0 and 16 by bonusStep, and paint shows
     * frame bonusPhase / 3, i.e. 0..5.
     */
    private static int bonusPhase;
    private static int bonusStep = 1;
    private static int finishFrame = 0;
    private static int accumulated = 0;
    private static int selectionIndex = -1;
    /**
     * Doubled by doubleMultiplier. Throw damage is multiplied by it, and positive energy gains are
     * divided by it.
     */
    private static int multiplier = 1;
   private static String label = "EMPTY";

    public GameLogic() {
    }

    /**
     * Only exact width/height pairs match. For example, 240x400 uses the 240x320 layout shifted 55
     * pixels down (baseY 67, rowOffset 22 + 55).
     */
    static void setScreenSize(int width, int height) {
        if (width == 176 && height == 220) {
            baseX = 35;
            baseY = 12;
            columnOffset = 14;
            rowOffset = 22;
        }
        if (width == 240 && height == 320) {
            baseX = 45;
            baseY = 12;
            columnOffset = 14;
            rowOffset = 22;
        }
        if (width == 240 && height == 400) {
            baseX = 45;
            baseY = 67;
            columnOffset = 14;
            rowOffset = 22 + 55;
        }
        if (width == 320 && height == 240) {
            baseX = 108;
            baseY = 12;
            columnOffset = 14;
            rowOffset = 22;
        }
        if (width == 320 && height == 480) {
            baseX = 60;
            baseY = 30;
            columnOffset = 20;
            rowOffset = 45;
        }
        if (width == 360 && height == 640) {
            baseX = 70;
            baseY = 70;
            columnOffset = 18;
            rowOffset = 77 + 18;
        }
        if (width == 480 && height == 640) {
            baseX = 100;
            baseY = 50;
            columnOffset = 26;
            rowOffset = 80;
        }
        if (width == 480 && height == 800) {
            baseX = 100;
            baseY = 70;
            columnOffset = 26;
            rowOffset = 77 + 23;
        }
        if (width == 480 && height == 854) {
            baseX = 100;
            baseY = 70;
            columnOffset = 26;
            rowOffset = 77 + 23;
        }
    }

    /**
     * Draws one frame from the state left by update: the optional ring, legs, torso, hands, bonus
     * icon and floating message, in that order, so later parts overlap earlier ones.
     */
    static void paint(Graphics graphics, boolean highlight) {

        // select the sprites for the current pose

        if (pose == 0) {
            GameSprites.currentTorso = GameSprites.torsoSprite;
            GameSprites.currentLegs = GameSprites.legsSprite;
            GameSprites.currentHands = GameSprites.handsSprite;
        }

        if (pose == 1) {
            GameSprites.currentTorso = GameSprites.throwTorsoSprite;
            GameSprites.currentLegs = GameSprites.legsSprite;
            GameSprites.currentHands = GameSprites.handsSprite;
        }

        if (pose == 2) {
            GameSprites.currentTorso = GameSprites.torsoSprite;
            GameSprites.currentLegs = GameSprites.legsSprite;
            GameSprites.currentHands = GameSprites.handsSprite;
        }
        // draw highlight
        if (highlight) {
            // The 330-degree arc leaves a 30-degree gap. angle advances 10 per update, so the gap
            // circles under the torso.
            graphics.setColor(0xFFFF00);
            graphics.drawArc(baseX - 4, (baseY + GameSprites.currentTorso.getHeight() - 6), GameSprites.currentTorso.getWidth(), 11, angle, 330);
        }


        // draw legs
        GameSprites.currentLegs.setFrame(animTick >> 2);
        // The legs' x is measured from the torso's right edge minus columnOffset, and y uses
        // rowOffset directly rather than baseY; offsetX/offsetY add the bob set in update.
        GameSprites.currentLegs.setPosition((baseX + GameSprites.currentTorso.getWidth()) - columnOffset + offsetX, rowOffset + offsetY);
        GameSprites.currentLegs.paint(graphics);

        // draw torso

        GameSprites.currentTorso.setFrame(poseTick >> 2);
        GameSprites.currentTorso.setPosition(baseX + poseX, baseY + poseY);
       GameSprites.currentTorso.paint(graphics);

        // draw hands
        if (!throwing) {
            GameSprites.currentHands.setFrame(animTick >> 2);
            GameSprites.currentHands.setPosition(baseX + 6 + handX, baseY + 18 + handY);
            GameSprites.currentHands.paint(graphics);
        }
        if (throwing) {
            if (!finishing) {
                // While flying, animTick >> 3 is 0 or 1, so the hands alternate between frames 4
                // and 5 and follow throwX.
                GameSprites.currentHands.setFrame(4 + (animTick >> 3));
                GameSprites.currentHands.setPosition(baseX + 6 + throwX, baseY + 18 + handY);
                GameSprites.currentHands.paint(graphics);
            }
            if (finishing) {
                GameSprites.currentHands.setFrame(finishFrame);
                GameSprites.currentHands.setPosition(baseX + 6 + throwX, baseY + 18 + handY);
                GameSprites.currentHands.paint(graphics);
            }
        }

        // bonus highlight
        if (bonusReady) {
            GameSprites.bonusSprite.setFrame(bonusPhase / 3);
           GameSprites.bonusSprite.setPosition(baseX + GameSprites.currentTorso.getWidth() + 5, baseY + 10);
           GameSprites.bonusSprite.paint(graphics);

        }
        // + message
        if (messageVisible) {
            graphics.setColor(0xFFFFFF);
            // update raises messageY 2 pixels per tick and hides the text once it passes -20.
            graphics.drawString(message, baseX + 20, messageY, 0);
        }
    }

    /**
     * setPose(0) does not reset poseTick or poseDirection, so the idle cycle resumes from wherever
     * the previous pose left them. Poses 1 and 2 set state to 1.
     */
    static void setPose(int i) {
        if (i == 0) {
            poseX = poseY = 0;
            handX = handY = 0;
            pose = 0;
        }
        if (i == 1) {
            poseTick = 0;
            poseDirection = 1;
            poseX = -2;
            poseY = 1;
            state = 1;
            pose = 1;

        }
        if (i == 2) {
            poseTick = 10;
            poseDirection = 1;
            poseX = poseY = 0;
            handX = handY = 0;
            state = 1;
            pose = 2;

        }
    }

    /**
     * Refills energy and money to their caps, then recalculates the two shop prices against those
     * refilled values.
     */
    static void resetCostLimits() {
        meters[0] = maxEnergy;
        meters[1] = maxMoney;
        updatePrices();
    }

    /**
     * Advances one tick in a fixed order: the current pose's motion, then any flying throw, then
     * the bonus icon phase, the ring angle and the floating message.
     */
    static void update() {
        if (pose == 0) {

            // Pose 0 turns above 10 and below 1, so poseTick runs 0..11 and the offsets step
            // through three positions as poseTick >> 2 changes.
            poseTick += poseDirection;
            if (poseTick > 10) {
                poseDirection = -poseDirection;
            }
            if (poseTick < 1) {
                poseDirection = -poseDirection;
            }
            if (animTick++ > 14) {
                animTick = 0;
            }
            if (poseTick >> 2 == 0) {
                offsetX = 0;
                offsetY = 0;
            }
            if (poseTick >> 2 == 1) {
                offsetX = 1;
                offsetY = 1;
            }
            if (poseTick >> 2 == 2) {
                offsetX = 1;
                offsetY = 2;
            }

        }

        if (pose == 1) {
            // Traced from setPose(1): ticks 1..3 hold the hand back at handX -15, ticks 4..7 set
            // handX and throwX to 45, and at tick 7 the throw is released.
            poseTick += poseDirection;
            if (poseTick > 6) {
                poseDirection = -poseDirection;
            }
            if (poseTick < 1) {
                poseDirection = -poseDirection;
            }
            if (animTick++ > 14) {
                animTick = 0;
            }

            if (poseTick >> 2 == 0) {
                offsetX = -8;
                offsetY = -1;
                handX = -15;
                handY = -3;

            }
            if (poseTick >> 2 == 1) {
                offsetX = -6;
                offsetY = 0;
                handX = 45;
                handY = 1;
                throwX = handX;
            }
            // Release sets throwing and returns to pose 0 within the same tick. The throwing block
            // below then also runs, so throwX is already 55 when paint next reads it. state stays
            // 1 until the object lands.
            if (poseTick > 6) {
                throwing = true;
                setPose(0);

            }
        }

        if (pose == 2) {
            // Pose 2 starts at 10 going up, turns at 15, and ends when it is back at 10 going
            // down, which takes 10 updates.
            poseTick += poseDirection;
            if (poseTick > 14) {
                poseDirection = -poseDirection;
            }
            if (poseTick < 1) {
                poseDirection = -poseDirection;
            }
            if (animTick++ > 14) {
                animTick = 0;
            }
            if (poseTick >> 2 == 0) {
                offsetX = 0;
                offsetY = 0;

            }
            if (poseTick >> 2 == 1) {
                offsetX = 1;
                offsetY = 1;
            }
            if (poseTick >> 2 == 2) {
                offsetX = 1;
                offsetY = 2;

            }
            if (poseTick >> 2 == 3) {
                offsetX = -2;
                offsetY = -3;

            }

            if (poseTick == 10 && poseDirection < 0) {
                state = 0;
                setPose(0);
            }
        }


        if (throwing) {

            throwX += 10;

            // All three checks use the target's left edge (Player2's x minus the target width).
            // They run in order, so a nearer threshold overrides the frame. With that edge at 200,
            // throwX 170 gives frame 6, 180 gives frame 7, and 200 lands.
            if (throwX >= Player2.getPositionX() - GameSprites.targetSprite.getWidth() - 30) {
                finishing = true;
                finishFrame = 6;
            }
            if (throwX >= Player2.getPositionX() - GameSprites.targetSprite.getWidth() - 20) {
                finishing = true;
                finishFrame = 7;
            }
            if (throwX >= Player2.getPositionX() - GameSprites.targetSprite.getWidth()) {
                throwX = 0;
                throwing = false;
                finishing = false;
                state = 0;
                // Damage base grows 3 per level from 10. Example: level 1, tier 3, effective stat
                // 2 at 1, Player2 at the same level with defense 0, multiplier 1 gives 10 + 0 +
                // 10*1/50 (0) + 0 - 0 = 10. Tier 5 adds 2 * (10/2), for 20. Each term is divided
                // separately, so small terms truncate to 0.
                int step = 10 + (level - 1) * 3;
                int benefit;
                benefit = (step + (step / 2) * (tier - 3) + step * statLevels[2][2] / 50 + step * (level - Player2.getLevel()) / 5 - (step * Player2.getDefense()) / 200) * multiplier;
                Player2.onHit();
                Player2.setState(1);
               Player2.applyDamage(benefit);

                // Energy is credited only after requestPayout, and only for the next landing.
                // addEnergy receives the multiplied damage as its input.
                if (payoutPending) {
                    addEnergy(benefit);
                    payoutPending = false;
                }

            }

        }
        if (bonusReady) {
            // Turns after passing 15 and again on reaching 0, so the phase spans 0..16.
            bonusPhase = bonusPhase + bonusStep;
            if (bonusPhase > 15) {
                bonusStep = -bonusStep;
            }
            if (bonusPhase == 0) {
                bonusStep = -bonusStep;
            }
        }


        // Wraps once it exceeds 360, so after the first tick it stays within 10..360.
        angle += 10;
        if (angle > 360) {
            angle -= 360;
        }
        // The && means messageY is decremented only while the message is visible.
        if (messageVisible && (messageY -= 2) < -20) {
            messageVisible = false;
        }
    }

    /**
     * Same formula as the throw damage in update, without the multiplier; tier 1 yields 0. With
     * the inputs of that example, tier 3 gives 10 and tier 2 gives 5.
     */
    static int computeCatchValue(int tier) {
        if (tier == 1) {
            return 0;
        }
        int base;
        int benefit;
        base = (10 + (level - 1) * 3);

        benefit = base + (base / 2) * (tier - 3) + base * statLevels[2][2] / 50 + (base * (level - Player2.getLevel())) / 5 - (base * Player2.getDefense()) / 200;

        return benefit;
    }

    /**
     * Uses modeBonus where the damage formula uses level, and leaves out the tier and
     * level-difference terms. With modeBonus 1, stat 1 and defense 0 it gives 10.
     */
    static int computeUnitValue(int i, int modeBonus) {


        int base;
        base = (10 + (modeBonus - 1) * 3);

        return base + base * statLevels[2][2] / 50 - (base * Player2.getDefense()) / 200;


    }


    static int getSlotId(int slot) {
        return slots[slot][0];
    }

    static int getSlotValue(int slot) {
        return slots[slot][1];
    }

    static void setSlotValue(int slot, int value) {
        slots[slot][1] = value;
    }

    static void countSession() {
        sessionCount++;
    }

    static int getSessionCount() {
        return sessionCount;
    }

    /**
     * Returns a bar length in pixels, not a percent. For example, 15 of 30 energy is 50 percent,
     * which gives 40 when barWidth is 80. Types other than 0 and 1 give 0.
     */
    static int getProgressPercent(int type) { // progress bar width

        int percent = 0;
        if (type == 0) {
            percent = (100 * meters[0]) / maxEnergy;
        }
        if (type == 1) {
            percent = (100 * meters[1]) / maxMoney;
        }


        return (GameSprites.barWidth * percent) / 100;
    }

    static int getFoodPercent() {

        // An integer percent, truncated: 29 of 30 gives 96.
        return meters[0] * 100 / maxEnergy;

    }

    /**
     * Non-positive amounts are shown and subtracted unless a ready bonus absorbs them. Positive
     * amounts are not added as given but recomputed from baseIncome.
     */
    static void addEnergy(int benefit) {

        if (benefit <= 0) {
            if (bonusReady) {
                showMessage(0);
            }
            if (!bonusReady) {
                showMessage(benefit);
            }

            // a ready bonus absorbs the loss
            if (bonusReady) {
                bonusReady = false;
                meters[4] = 0;
                benefit = 0;
            }
            // This check sees bonusReady after the block above has cleared it, so it always runs;
            // after an absorbed loss it adds 0. Energy never drops below 0.
            if (!bonusReady) {
                meters[0] += benefit;
                if (meters[0] <= 0) {
                    meters[0] = 0;
                }
            }
        }
        // A loss handled above leaves benefit at 0 or below, so this branch never follows it.
        if (benefit > 0) {
            int base;
            base = baseIncome << 3;
            base = base / 10;


            // Example: baseIncome 10 gives base 8. An input of 5 with stat 0 at level 1 gives 8 +
            // 8*2/20 (0) + 8/250 (0) = 8. That value is divided by multiplier, added, and clamped
            // to maxEnergy, while the message shows the undivided amount.
            benefit = base + base * (benefit - 3) / 20 + (statLevels[0][1]) * base / 250;


            showMessage(benefit);
            meters[0] += benefit / multiplier;
            if (meters[0] >= maxEnergy) {
                meters[0] = maxEnergy;
            }
        }
    }

    static void addMoney(int flies) {
        if (flies < 0) {
            return;
        }
        int benefit;

        // A negative count is ignored, but counts below 3 make the middle term negative. With
        // maxMoney 40 and stat 1 at level 1, 3 flies add 4, and 0 flies add 4 - 6 = -2, which is
        // clamped at 0.
        benefit = maxMoney / 10 + maxMoney * (flies - 3) / 20 + (statLevels[1][1]) * maxMoney / 250;


        meters[1] += benefit;
        if (meters[1] >= maxMoney) {
            meters[1] = maxMoney;
        }
        if (meters[1] <= 0) {
            meters[1] = 0;
        }
    }

    static void addBonusCharge(int type) {
        if (type < 0) {
            return;
        }
        int benefit;

        // Adds 10 at type 3, and 5 more or less per step above or below; each stat 3 level adds
        // 0.4, truncated. Reaching 100 caps the charge and makes the bonus ready.
        benefit = 10 + 100 * (type - 3) / 20 + (statLevels[3][1]) * 100 / 250;

        meters[4] += benefit;

        if (meters[4] >= 100) {
            meters[4] = 100;
            bonusReady = true;
        }
    }

    static boolean trySpend(int type) {
        boolean enough;

        // Money is spent only when the balance covers the price and that item's selection is
        // non-zero; otherwise it is untouched.
        enough = (meters[1] - prices[type]) >= 0;

        if (enough && isSelected(type)) {
            meters[1] -= prices[type];


            return true;
        }

        return false;
    }

    static int getPrice(int tier) {
        return prices[tier];
    }

    static void addFame(int n) {
        meters[2] += n;
        if (meters[2] <= 0) {
            meters[2] = 0;
        }
    }

    static void addCoins(int value) {
        meters[5] += value;
        if (meters[5] <= 0) {
            meters[5] = 0;
        }
    }

    static int getLevelThreshold() {
        // Clamps level to 40 as a side effect before indexing.
        if (level > 40) {
            level = 40;
        }

        return levelThresholds[level - 1];
    }

    static int getCoins() {
        return meters[5];
    }

    /**
     * Gains at most one level per call: the leftover experience carries over even if it already
     * exceeds the next threshold. Example: level 1 at 1900 plus 300 becomes level 2 with 200.
     */
    static void addExperience(int value) {
        if (level >= 40) {
            meters[3] = levelThresholds[39];
            return;
        }
        meters[3] += value;
        if (levelThresholds[level - 1] <= meters[3]) {
            meters[3] -= levelThresholds[level - 1];
            level++;
            if (level > 40) {
                level = 40;

                return;
            }

            // Reaching 40 pins experience at the final threshold.
            if (level == 40) {
                meters[3] = levelThresholds[39];
            }


            // Each mode raises two stat levels, and rows 2 and 3 also copy into their effective
            // column. The caps are then recomputed, but the meters are not refilled.
            if (mode == 0) {
                statLevels[0][1]++;

                statLevels[1][1]++;
            }

            if (mode == 1) {
                statLevels[2][1]++;

                statLevels[3][1]++;

                statLevels[2][2] = statLevels[2][1];
                statLevels[3][2] = statLevels[3][1];
            }

            if (mode == 2) {
                statLevels[0][1]++;

                statLevels[2][1]++;

                statLevels[2][2] = statLevels[2][1];
            }


            computeMaxEnergy();
            computeMaxMoney();


            // Each level-up also grants 2 coins.
            meters[5] += 2;
        }
    }

    static int getRequiredExperience() {
        return levelThresholds[level - 1];
    }

    static int getExperience() {
        return meters[3];
    }

    static boolean isEnergyEmpty() {

        if (meters[0] <= 0) {
            return true;
        }

        return false;
    }

    static void setMode(int value) {
        mode = value;
    }

    static int getMode() {
        return mode;
    }

    static int getEnergy() {
        return meters[0];
    }

    static String getEnergyText() {
        return Integer.toString(meters[0]);
    }

    static int getMoney() {
        return meters[1];
    }

    static String getMoneyText() {
        return Integer.toString(meters[1]);
    }

    /**
     * Grows quadratically with level, plus a stat-0 percentage. Mode 0 at level 1 gives 20 + (9 +
     * 3)/2 = 26 and level 2 gives 35; at level 1, mode 1 gives 40 and mode 2 gives 33. The bonus
     * truncates, so 26 * 1 / 100 adds 0.
     */
    private static void computeMaxEnergy() {

        if (mode == 0) {

            int energy;
            energy = 20 + (3 * level * 3 + 3 * level * level) / 2;
            int bonus = energy * statLevels[0][1] / 100;
            maxEnergy = energy + bonus;


        }

        if (mode == 1) {
            int energy;
            energy = 30 + (3 * level * 5 + 5 * level * level) / 2;
            int bonus = energy * statLevels[0][1] / 100;
            maxEnergy = energy + bonus;


        }

        if (mode == 2) { ///////////equal
            int energy;
            energy = 25 + (3 * level * 4 + 4 * level * level) / 2;
            int bonus = energy * statLevels[0][1] / 100;
            maxEnergy = energy + bonus;

        }


    }

    /**
     * Mirrors computeMaxEnergy with the mode 0 and mode 1 formulas swapped: at level 1, mode 0
     * gives 40 and mode 1 gives 26. The bonus comes from stat 1.
     */
    private static void computeMaxMoney() {

        if (mode == 0) {
            int money;
            money = 30 + (3 * level * 5 + 5 * level * level) / 2;
            int bonus = money * statLevels[1][1] / 100;
            maxMoney = money + bonus;


        }

        if (mode == 1) {
            int money;
            money = 20 + (3 * level * 3 + 3 * level * level) / 2;
            int bonus = money * statLevels[1][1] / 100;
            maxMoney = money + bonus;


        }
        if (mode == 2) { ///////////equal
            int money;
            money = 25 + (3 * level * 4 + 4 * level * level) / 2;
            int bonus = money * statLevels[1][1] / 100;

            maxMoney = money + bonus;


        }
    }

    /**
     * Rows 0..3 cap at 50, and rows 4 and up cap at 100. Only rows 0 and 1 recompute a cap, and
     * only rows 2 and 3 copy into their effective column.
     */
    static void upgradeStat(int statId, int value) {


        if (statId < 4) {
            statLevels[statId][1] += value;
            if (statLevels[statId][1] > 50) {
                statLevels[statId][1] = 50;
            }

        }
        if (statId > 3) {
            statLevels[statId][1] += value;
            if (statLevels[statId][1] > 100) {
                statLevels[statId][1] = 100;
            }

        }


        if (statId == 0) {
            computeMaxEnergy();
        }
        if (statId == 1) {
            computeMaxMoney();
        }


        if (statId == 2) {
            statLevels[2][2] = statLevels[2][1];
        }

        if (statId == 3) {
            statLevels[3][2] = statLevels[3][1];
        }
    }

    static int getStatLevel(int statId) {


        return statLevels[statId][1];
    }

    static void setState(int value) {
        state = value;
    }

    static int getState() {
        return state;
    }

    static int getFame() {
        return meters[2];
    }

    static int getBonusCharge() {
        return meters[4];
    }

    /**
     * Same formula as addBonusCharge, returned without being stored; tier 1 gives 0.
     */
    static int computeCharge(int tier) {
        if (tier == 1) {

            return 0;
        }

        int benefit;
        benefit = 10 + 100 * (tier - 3) / 20 + (statLevels[3][1]) * 100 / 250;


        return benefit;
    }

    static void setTier(int value) {
        tier = value;
    }

    /**
     * Changing a selection reprices immediately; for rows 5 and 6 the value must stay within 0..3
     * to index the cost tables.
     */
    static void setSlotChoice(int type, int choice) {
        selections[type] = choice;
        updatePrices();
    }

    static int getSelection(int i) {

        return selections[i];
    }

    static void pause() {
        paused = true;
    }

    static void resume() {
        paused = false;
    }

    static boolean isPaused() {
        return paused;
    }

    /**
     * Codes 1, 2 and 5, and any unlisted code, count as positive; codes 3, 4 and 6 count as
     * negative. resetAll gives rows 0..3 codes 7..10 and row 4 code 0, so those rows are positive.
     */
    static boolean isPositiveStat(int type) {
        if (statLevels[type][0] == 1) {
            return true;
        }
        if (statLevels[type][0] == 2) {
            return true;
        }
        if (statLevels[type][0] == 3) {
            return false;
        }
        if (statLevels[type][0] == 4) {
            return false;

        }
        if (statLevels[type][0] == 5) {
            return true;
        }
        if (statLevels[type][0] == 6) {
            return false;

        }
        return true;
    }

    static boolean isSelected(int i) {

        if (selections[i] != 0) {
            return true;
        }
        return false;
    }

    static int getLevel() {

        return level;
    }

    static void addAccumulated(int flies) {
        accumulated += flies;

    }

    static int getAccumulated() {
        return accumulated;

    }

    static void setAccumulated(int i) {
        accumulated = i;
    }

    static int getStatBonus() {
        return statLevels[2][2];
    }

    static int getMaxEnergy() {

        return maxEnergy;
    }

    static int getMaxMoney() {

        return maxMoney;
    }

    static boolean canUpgrade(int statId) {
        if (statId < 4 && statLevels[statId][1] < 50) {
            return true;
        }
        if (statId > 3 && statLevels[statId][1] < 100) {
            return true;
        }
        return false;
    }

    /**
     * Fills the charge and restarts the icon animation from phase 0, rising.
     */
    static void resetBonus() {
        meters[4] = 100;
        bonusPhase = 0;
        bonusReady = true;
        bonusStep = 1;
    }

    static void requestPayout() {
        payoutPending = true;
    }

    static boolean isEnabled() {
        return false;
    }

    static void clearActive() {
        // Clears active only while tickCounter is 0.
        if (tickCounter == 0) {
            active = false;
        }
    }

    static void resetState() {
        tickCounter = 0;
        active = false;
        payoutPending = false;
    }

    static void resetFame() {

        meters[2] = 0;
    }

    static void resetBonusCharge() {

        meters[4] = 0;
        bonusReady = false;
    }

    static void setSelectionIndex(int value) {
        selectionIndex = value;
    }

    static int getSelectionIndex() {
        return selectionIndex;
    }

    static int getBonusBase() {
        return statLevels[3][2];
    }


    private static void showMessage(int benefit) {
        // A ready bonus forces the shown value to 0, and positive values get a "+ " prefix. The
        // text starts 15 pixels above the torso's bottom edge, and update then moves it upward.
        if (bonusReady) {
            benefit = 0;
        }

        if (benefit <= 0) {
            message = Integer.toString(benefit);
        } else {
            message = new StringBuffer().append("+ ").append(Integer.toString(benefit)).toString();

        }


        messageVisible = true;
        messageY = baseY + GameSprites.currentTorso.getHeight() - 15;
    }

    static void hideMessage() {
        messageVisible = false;
    }

    static void setBaseIncome(int value) {
        baseIncome = value;
    }

    static void doubleMultiplier() {

        // Each call doubles the value: 1, 2, 4, 8. Only resetMultiplier brings it back to 1.
        multiplier <<= 1;
    }

    static void resetMultiplier() {
        multiplier = 1;
    }

    static void setLabel(String value) {
        label = value;
    }

    static String getLabel() {
        return label;
    }

    /**
     * Resets the level and all seven rows, assigns type codes, and sets caps from bossId. The caps
     * use the mode 0, 1 and 2 formulas without the stat bonus, but mode itself is not set here.
     * Every meter, including energy and money, is left at 0.
     */
    static void resetAll(int bossId) {
        level = 1;


        for (int i = 0; i < 7; i++) {
            meters[i] = 0;
            counters[i] = 0;
            selections[i] = 0;
            for (int j = 0; j < 3; j++) {
                statLevels[i][j] = 0;
            }
        }


        statLevels[0][0] = 7;
        statLevels[1][0] = 8;
        statLevels[2][0] = 9;
        statLevels[3][0] = 10;
        statLevels[4][0] = 0;

        statLevels[0][1] = 1;
        statLevels[1][1] = 1;
        statLevels[2][1] = 1;
        statLevels[3][1] = 1;
        statLevels[4][1] = 0;
        statLevels[0][2] = 1;
        statLevels[1][2] = 1;
        statLevels[2][2] = 1;
        statLevels[3][2] = 1;
        statLevels[4][2] = 0;

        if (bossId == 0) {
            statLevels[5][0] = 4;
            statLevels[6][0] = 6;

            maxEnergy = 20 + (3 * level * 3 + 3 * level * level) / 2;
            maxMoney = 30 + (3 * level * 5 + 5 * level * level) / 2;

        }
        if (bossId == 1) {
            statLevels[5][0] = 3;
            statLevels[6][0] = 2;

            maxEnergy = 30 + (3 * level * 5 + 5 * level * level) / 2;
            maxMoney = 20 + (3 * level * 3 + 3 * level * level) / 2;

        }
        if (bossId == 2) {
            statLevels[5][0] = 5;
            statLevels[6][0] = 1;

            maxEnergy = 25 + (3 * level * 4 + 4 * level * level) / 2;
            maxMoney = 25 + (3 * level * 4 + 4 * level * level) / 2;

        }

    }

    /**
     * Prices are percentages of the level's base money and ignore the stat bonus. Mode 0 at level
     * 1 has base 40, so selection 0 gives prices[5] = 13*40/100 = 5 and prices[6] = 33*40/100 =
     * 13. Mode 1 swaps which table each row uses.
     */
    private static void updatePrices() {
        if (mode == 0) {
            int money;
            money = 30 + (3 * level * 5 + 5 * level * level) / 2;

            prices[5] = costTableLow[selections[5]] * money / 100;
            prices[6] = costTableHigh[selections[6]] * money / 100;


        }

        if (mode == 1) {

            int money;
            money = 20 + (3 * level * 3 + 3 * level * level) / 2;

            prices[5] = costTableHigh[selections[5]] * money / 100;
            prices[6] = costTableLow[selections[6]] * money / 100;


        }
        if (mode == 2) { ///////////equal
            int money;
            money = 25 + (3 * level * 4 + 4 * level * level) / 2;

            prices[5] = costTableLow[selections[5]] * money / 100;
            prices[6] = costTableHigh[selections[6]] * money / 100;
        }

    }

}
