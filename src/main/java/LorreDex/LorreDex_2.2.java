package LorreDex;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2 extends MIDlet {

    GameCanvas gameCanvas;
    static final int SCREEN_WIDTH = 176;
    static final int LAST_SLOT = 4;
    static final String[] DEFAULT_LABELS = {LorreDex_2.strings[6], LorreDex_2.strings[0],
            LorreDex_2.strings[19], LorreDex_2.strings[1]};
    String[] labels = LorreDex_2.DEFAULT_LABELS;
    boolean finished2;
    final int fontHeight = LorreDex_2.boldSmallFont.getHeight();
    boolean paused;
    int countdown;
    Timer timer = new Timer();
    /**
     * The seed is kept so that phase 3 can recreate the same random sequence.
     */
    long seed = System.currentTimeMillis();
    Random random = new Random(seed);
    Graphics mainGraphics;
    Graphics hudGraphics;
    int animFrame2;
    int kills;
    int ammoCount;
    int minDistance;
    int bestScore;
    int scoreB;
    boolean finished;
    boolean showHelp;
    boolean showHint;
    boolean clockDirty;
    boolean hasEnemies;
    boolean blocked;
    boolean initialized;
    boolean hasKey;
    boolean autoFire;
    boolean cutscene;
    int difficulty = 1;
    String clockText;
    String message2;
    int messageTimer;
    int lastSafeX;
    int enemyCount;
    int itemCount;
    int pickupCount;
    int cameraX2;
    int cameraY2;
    int markerX;
    int markerY;
    int spawnCounter;
    int missileCount;
    int regionMinX;
    int regionMinY;
    int goalRow;
    int goalCol;
    int nextState;
    int phase;
    byte blockedFlag;
    byte toggle;
    byte sideFlag;
    byte firstRun;
    byte effectTimer;
    int blinkPhase;
    int animTick;
    int flipA;
    int shotTimerB;
    int moveTimerA;
    int moveTimerB;
    int flipB;
    int projectedX;
    byte entityCount;
    byte dirX;
    byte blinkState;
    int objectCount;
    int cachedAction;
    int animStep;
    int cosAngle;
    int frame;
    int cameraX3;
    int cameraY3;
    int playerCol;
    int playerRow;
    int facing2;
    int probeX;
    int probeY;
    int mapWidth;
    int mapHeight;
    byte controlLock;
    byte flashTimer;
    byte facing;
    byte edgeMargin;
    byte alive;
    byte gameState;
    byte active;
    int comboTimer;
    int cameraX;
    int cameraY;
    int gridSize;
    int[] cellX;
    int[] cellY;
    int[] enemyAnim;
    int[] itemSlots;
    byte[] unitActive;
    byte[] enemyHits;
    byte[] cooldown;
    byte[] spriteDir;
    byte[] unitType;
    byte[][] tileMap;
    Image currentBackground;
    Image[] images;
    byte[] fileBytes;
    byte[][] objectMap;
    byte[] angle;
    byte[] aiMode;
    int[] pathTargets;
    int[] pathPoints;
    int dialogIndex;
    boolean exitOpen;
    int[] delays;
    int[] cooldowns;
    int animIndex;
    int animTicks;
    int animStep2;
    int globalTicks;
    long deadline;
    int selectedSlot;
    byte[] levelData;
    String[] levelStrings;
    int[] sinTable;
    byte[] rawBytes;

    // Rotates the probe vector by the current facing and scales it to a length of about 25
    void computeDirection(int index) {
        // facing2 counts 15-degree steps. cosAngle, frame, probeX and projectedX are scratch
        // fields that this method overwrites.
        this.cosAngle = this.cosDeg(this.facing2 * 15);
        this.frame = this.sinDeg(this.facing2 * 15);
        this.probeX = 0;
        this.probeY = 32;
        // Table values times 32, shifted right by 13, give a vector of length about 16. facing2 0
        // yields (0, 16), facing2 6 yields (-16, 0), and facing2 3 yields (-12, 11) because the
        // shift floors negatives.
        this.enemyAnim[index] = this.cosAngle * this.probeX - this.frame * this.probeY >> 13;
        this.itemSlots[index] = this.frame * this.probeX + this.cosAngle * this.probeY >> 13;
        if (Math.abs(this.enemyAnim[index]) + Math.abs(this.itemSlots[index]) < 25) {
            this.projectedX = Math.abs(this.enemyAnim[index]) + Math.abs(this.itemSlots[index]);
            if (this.projectedX == 0) {
                ++this.projectedX;
            }
            // Integer division means this only scales when the summed length is 12 or less (a
            // factor of 2 or more). The zero guard avoids dividing by zero.
            this.projectedX = 25 / this.projectedX;
            this.enemyAnim[index] *= this.projectedX;
            this.itemSlots[index] *= this.projectedX;
        }
        if (Math.abs(this.enemyAnim[index]) + Math.abs(this.itemSlots[index]) > 25) {
            this.projectedX = Math.abs(this.enemyAnim[index]) + Math.abs(this.itemSlots[index]);
            // The factor is at least 1 here because the sum exceeds 25.
            this.projectedX /= 25;
            this.enemyAnim[index] /= this.projectedX;
            this.itemSlots[index] /= this.projectedX;
        }
    }

    // Initialise sine table with quarter wave data
    public void initSinTable() {
        // There are 91 entries, one per degree from 0 to 90, scaled so that 4096 is 1.0.
        int[] quarterSine = new int[]{0, 71, 142, 214, 285, 356, 428, 499, 570, 640, 711, 781, 851, 921, 990, 1060, 1129, 1197, 1265, 1333, 1400, 1467, 1534, 1600, 1665, 1731, 1795, 1859, 1922, 1985, 2047, 2109, 2170, 2230, 2290, 2349, 2407, 2465, 2521, 2577, 2632, 2687, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3435, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3848, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};
        this.sinTable = new int[361];
        // sinTable[360] is never written and stays 0, which matches sin 360.
        for (int i = 0; i < 90; ++i) {
            this.sinTable[0 + i] = quarterSine[i];
            this.sinTable[90 + i] = quarterSine[90 - i];
            this.sinTable[180 + i] = -quarterSine[i];
            this.sinTable[270 + i] = -quarterSine[90 - i];
        }
    }

    // Calculate sine using lookup table
    public int sinDeg(int deg) {
        // Only one wrap is applied, so inputs must lie in -360..720. facing2*15 with facing2 up to
        // 24 stays at or below 360.
        if (deg < 0) {
            deg += 360;
        }
        if (deg > 360) {
            deg -= 360;
        }
        return this.sinTable[deg];
    }

    // Calculate cosine using lookup table
    public int cosDeg(int deg) {
        if (deg < 0) {
            deg += 360;
        }
        if (deg > 360) {
            deg -= 360;
        }
        // cos d = sin(90 - d). For d above 90, subtracting 360 keeps 90 - d within 0..360, e.g.
        // 180 reads index 270, which holds -4096.
        if (deg > 90) {
            deg -= 360;
        }
        return this.sinTable[90 - deg];
    }

    void resetPhase() {
        this.dirX = (byte) 0;
        this.animStep = 0;
    }

    void startDelay(int index) {
        // Once the game is over, no other delay may replace the one gameOver started.
        if (this.gameState == 1) {
            return;
        }
        this.animIndex = index;
        this.animStep2 = 0;
        this.animTicks = 0;
        this.deadline = System.currentTimeMillis() + this.delays[this.animIndex];
    }

    byte[] readResource(String path, int offset, int length) {
        byte[] data = null;
        try {
            InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream(path);
            // The array exists before the read, so a missing resource (a null stream) returns a
            // zero-filled array of the requested length rather than null. A single read may also
            // leave the tail as zeros.
            data = new byte[length];
            inputStream.read(data);
            inputStream.close();
        } catch (Exception exception) {
        }
        return data;
    }

    void loadLevel(int level) {
        this.levelData = this.readResource("/level" + level, 0, 34 * 34);
        char[] levelChars = new char[1600];
        for (int x = 0; x < 34; ++x) {
            for (int y = 0; y < 34; ++y) {
                // The file byte at x + y*34 ends up at objectMap[y+3][x+3] once resetLevel reads
                // it back with charAt(column * 40 + row). The three-cell rim stays char 0, which
                // is why level coordinates are shifted by 3 later.
                levelChars[(x + 3) * 40 + y + 3] = (char) this.levelData[x + y * 34];
            }
        }
        this.levelStrings[1] = new String(levelChars);
    }

    void gameOver() {
        // startDelay must run before gameState becomes 1, because it returns at once in that
        // state. Swapping these two lines would drop the game-over delay.
        this.startDelay(6);
        this.gameState = 1;
    }

    void drawHealth(int health) {
        if (health < 0) {
            health = 0;
        }
        if (health > 38) {
            health = 38;
        }
        // With autoFire set, comboTimer keeps its value whatever health is passed.
        if (!this.autoFire) {
            this.comboTimer = health;
        }
        // Anchor 20 is Graphics.TOP | LEFT. The dark fill covers the lost part, 38 - comboTimer
        // pixels wide, so full health paints none.
        this.mainGraphics.drawImage(this.images[94], 0, 0, 20);
        this.mainGraphics.setColor(64, 6, 2);
        int filled = 38 - this.comboTimer;
        this.mainGraphics.fillRect(3, 3, filled, 6);
        // The gameState check makes game over start only once.
        if (this.comboTimer == 0 && this.gameState != 1) {
            this.gameOver();
        }
    }

    void adjustSlot(int slot, int delta) {
        // autoFire blocks only decreases; increases still apply.
        if (this.autoFire && delta < 0) {
            return;
        }
        // Adjusting a slot, even by 0, lifts a negative value such as -1 to 0. The result is
        // clamped to two digits for drawTwoDigit.
        this.cooldowns[slot] = this.cooldowns[slot] + delta;
        if (this.cooldowns[slot] < 0) {
            this.cooldowns[slot] = 0;
        }
        if (this.cooldowns[slot] > 99) {
            this.cooldowns[slot] = 99;
        }
        this.hudGraphics.setClip(3, 1, 21, 16);
        this.hudGraphics.setColor(64, 6, 2);
        this.hudGraphics.fillRect(3, 1, 22, 16);
        // The counter drawn is always the selected slot's, which may differ from the slot just
        // changed. A negative value there leaves the area blank.
        if (this.cooldowns[this.selectedSlot] < 0) {
            return;
        }
        this.drawSlotCounter(this.hudGraphics, this.selectedSlot, this.cooldowns[this.selectedSlot], 0, 0);
    }

    void drawSlotCounter(Graphics graphics, int slot, int value, int x, int y) {
        graphics.setClip(x + 3, y + 1, 21, 16);
        // Image 13 is a strip of 21-pixel icons; shifting it left by 21*slot shows one icon
        // through the clip.
        graphics.drawImage(this.images[13], x + 3 - 21 * slot, y + 1, 20);
        // While slot 4 is selected, the icon is drawn but no number.
        if (this.selectedSlot == 4) {
            return;
        }
        this.drawTwoDigit(value, graphics, x + 14, 11, false);
        graphics.setClip(0, 0, 176, 203);
    }

    void drawTwoDigit(int value, Graphics graphics, int x, int y, boolean pad) {
        int digit0 = value / 10;
        // Without pad, a leading zero is left out, e.g. 7 draws only the units digit.
        if (pad || !pad && digit0 > 0) {
            graphics.setClip(x + 0, y, 5, 6);
            // Image 92 holds digits 5 pixels apart, so value must be 0..99 to keep digit0 a single
            // digit.
            graphics.drawImage(this.images[92], x + 0 - 5 * digit0, y, 20);
        }
        int digit1 = value % 10;
        graphics.setClip(x + 5, y, 5, 6);
        graphics.drawImage(this.images[92], x + 5 - 5 * digit1, y, 20);
        graphics.setClip(0, 0, 176, 203);
    }

    static class GameCanvas extends Canvas implements Runnable {

        private final LorreDex_2 owner;

        protected void hideNotify() {
            // Hiding the canvas in state 0 pauses the game and falls back to the main menu.
            if (this.owner.currentState == 0) {
                this.owner.paused = true;
                this.resetToMainMenu();
                this.sleepAndRepaint(0);
            }
        }

        GameCanvas(LorreDex_2 lorreDex_2) {
            this.owner = lorreDex_2;
            lorreDex_2.loadSettings();
            this.setSelection(0, true);
            this.setState(-1);
        }

        public void resetLevel() {
            // images[99] holds the background loaded last time. Resources reload, behind state 7,
            // only when it has changed.
            if (this.owner.images[99] != this.owner.currentBackground) {
                this.owner.images[99] = this.owner.currentBackground;
                this.setState(7);
                this.loadResources();
                this.owner.countdown = 50;
                this.sleepAndRepaint(0);
            }
            this.owner.labels = DEFAULT_LABELS;
            this.setSelection(0, true);
            this.stopTimer();
            this.owner.initialized = true;
            this.owner.saveSettings();
            this.owner.loadLevel(this.owner.phase);
            this.owner.facing2 = 6;
            this.owner.playerCol = this.owner.cameraX3 / 60;
            this.owner.playerRow = this.owner.cameraY3 / 60;
            this.owner.mapWidth = 24;
            this.owner.mapHeight = 30;
            // With mapWidth 24 and mapHeight 30, this gives cameraX -6 and cameraY 0.
            this.owner.cameraX = this.owner.mapWidth - 30;
            this.owner.cameraY = 30 - this.owner.mapHeight;
            this.owner.gridSize = 15;
            this.owner.blinkPhase = 0;
            this.owner.animTick = 0;
            this.owner.blockedFlag = (byte) 0;
            // Slots 0 to 6 are reserved, so spawned units start at 7.
            this.owner.entityCount = (byte) 7;
            this.owner.active = (byte) 0;
            this.owner.comboTimer = 38;
            this.owner.edgeMargin = (byte) 5;
            this.owner.alive = (byte) 0;
            this.owner.facing = (byte) 0;
            this.owner.flashTimer = (byte) 0;
            this.owner.controlLock = (byte) 0;
            this.owner.effectTimer = (byte) 0;
            this.owner.gameState = (byte) 0;
            this.owner.moveTimerA = 0;
            this.owner.moveTimerB = 0;
            this.owner.flipB = 0;
            this.owner.flipA = 0;
            this.owner.shotTimerB = 0;
            this.owner.message2 = null;
            this.owner.clockText = "";
            this.owner.messageTimer = 0;
            this.owner.hasKey = false;
            this.owner.dirX = (byte) 0;
            this.owner.animStep = 0;
            for (int i = 0; i < 80; ++i) {
                this.owner.aiMode[i] = 0;
                this.owner.angle[i] = 0;
                this.owner.pathTargets[i] = 0;
            }
            this.owner.paused = false;
            this.owner.hasEnemies = false;
            this.owner.cutscene = false;
            this.owner.selectedSlot = 0;
            this.owner.globalTicks = 0;
            this.owner.animStep2 = 0;
            this.owner.animTicks = 0;
            this.owner.animIndex = 0;
            this.owner.missileCount = 0;
            this.owner.spawnCounter = 0;
            this.owner.markerY = 0;
            this.owner.markerX = 0;
            this.owner.cameraY2 = 0;
            this.owner.cameraX2 = 0;
            this.owner.pickupCount = 0;
            this.owner.itemCount = 0;
            this.owner.enemyCount = 0;
            this.owner.lastSafeX = 0;
            this.owner.kills = 0;
            this.owner.scoreB = 0;
            this.owner.bestScore = 0;
            this.owner.ammoCount = 0;
            this.owner.objectCount = 0;
            // Starting at Integer.MAX_VALUE makes any measured distance smaller.
            this.owner.minDistance = Integer.MAX_VALUE;
            this.owner.deadline = 0;
            this.owner.dialogIndex = this.owner.pathPoints.length;
            this.owner.cachedAction = -1;
            this.owner.nextState = -1;
            this.owner.blocked = false;
            this.owner.exitOpen = false;
            this.owner.clockDirty = false;
            this.owner.showHint = false;
            this.owner.showHelp = false;
            this.owner.finished = false;
            int value = 2;
            int value2 = 3;
            int value3 = 1;
            // value, value2 and value3 are the hit counts given to the unit kinds below, rising
            // with difficulty. Any other difficulty keeps the case-1 numbers.
            switch (this.owner.difficulty) {
                case 0: {
                    value = 1;
                    value2 = 2;
                    value3 = 1;
                    break;
                }
                case 1: {
                    value = 2;
                    value2 = 3;
                    value3 = 1;
                    break;
                }
                case 2: {
                    value = 3;
                    value2 = 4;
                    value3 = 3;
                }
            }
            for (int i = 0; i < this.owner.entityCount; ++i) {
                this.owner.unitActive[i] = (byte) 0;
            }
            for (int row = 0; row < 40; ++row) {
                for (int column = 0; column < 40; ++column) {
                    char originalChar = this.owner.levelStrings[1].charAt(column * 40 + row);
                    // A char at or above '@' carries a flag. Its code is char - 64, and the tile
                    // is stored as minus one minus that code, so '@' becomes -1 and 'A' becomes
                    // -2.
                    int overrideValue = -(1 + (originalChar - 64));
                    int effectiveChar = originalChar >= '@' ? originalChar - 64 : originalChar;
                    // Codes 24 to 30 place a unit instead of a tile. The cell itself is left as 0,
                    // or -1 when flagged.
                    if (effectiveChar < 24 || effectiveChar > 30) {
                        if (originalChar >= '@') {
                            this.owner.objectMap[row][column] = (byte) overrideValue;
                            this.owner.tileMap[row][column] = (byte) overrideValue;
                        } else {
                            this.owner.objectMap[row][column] = (byte) originalChar;
                            this.owner.tileMap[row][column] = (byte) originalChar;
                        }
                        continue;
                    } else if (originalChar >= '@') {
                        this.owner.objectMap[row][column] = -1;
                        this.owner.tileMap[row][column] = -1;
                    } else {
                        this.owner.objectMap[row][column] = 0;
                        this.owner.tileMap[row][column] = 0;
                    }
                    this.owner.angle[this.owner.entityCount] = 0;
                    // Units sit at 60 world units per cell plus 20, e.g. row 5 gives 320.
                    this.owner.cellX[this.owner.entityCount] = row * 60 + 20;
                    this.owner.cellY[this.owner.entityCount] = column * 60 + 20;
                    // Codes 24..30 become types 1..7 here; 6 and 7 fall to the default branch and
                    // stay inactive.
                    this.owner.unitType[this.owner.entityCount] = (byte) (effectiveChar - 23);
                    this.owner.unitActive[this.owner.entityCount] = (byte) 1;
                    this.owner.aiMode[this.owner.entityCount] = (byte) 0;
                    switch (this.owner.unitType[this.owner.entityCount]) {
                        case 1: {
                            this.owner.unitType[this.owner.entityCount] = (byte) 4;
                            this.owner.enemyHits[this.owner.entityCount] = (byte)value;
                            this.owner.angle[this.owner.entityCount] = (byte)6;
                            ++this.owner.objectCount;
                            break;
                        }
                        case 2: {
                            this.owner.unitType[this.owner.entityCount] = (byte) 4;
                            this.owner.enemyHits[this.owner.entityCount] = (byte)value;
                            this.owner.angle[this.owner.entityCount] = (byte)0;
                            ++this.owner.objectCount;
                            break;
                        }
                        case 3: {
                            this.owner.unitType[this.owner.entityCount] = (byte) 3;
                            this.owner.enemyHits[this.owner.entityCount] = (byte)value2;
                            this.owner.angle[this.owner.entityCount] = (byte)6;
                            ++this.owner.objectCount;
                            break;
                        }
                        case 4: {
                            this.owner.unitType[this.owner.entityCount] = (byte) 3;
                            this.owner.enemyHits[this.owner.entityCount] = (byte)value2;
                            this.owner.angle[this.owner.entityCount] = (byte)0;
                            ++this.owner.objectCount;
                            break;
                        }
                        case 5: {
                            this.owner.unitType[this.owner.entityCount] = (byte) 1;
                            this.owner.enemyHits[this.owner.entityCount] = (byte)value3;
                            break;
                        }
                        default: {
                            this.owner.unitActive[this.owner.entityCount] = (byte) 0;
                        }
                    }
                    // Angles count 24 steps of 15 degrees, so adding 12 turns a unit half round at
                    // random.
                    this.owner.angle[this.owner.entityCount] = (byte) ((this.owner.angle[this.owner.entityCount] + 12 * this.owner.gameCanvas.randomInt(2)) % 24);
                    this.owner.cooldown[this.owner.entityCount] = (byte) 0;
                    this.owner.spriteDir[this.owner.entityCount] = (byte) 0;
                    // Types 3 and 4 reserve the next two slots as inactive companions with types 8
                    // and -8. The count only moves on while the sum stays under 79; otherwise the
                    // next spawn reuses the same slot.
                    if (this.owner.unitType[this.owner.entityCount] == 3 || this.owner.unitType[this.owner.entityCount] == 4) {
                        this.owner.unitType[this.owner.entityCount + 1] = (byte)8;
                        this.owner.unitType[this.owner.entityCount + 2] = (byte)-8;
                        this.owner.unitActive[this.owner.entityCount + 1] = (byte)0;
                        this.owner.unitActive[this.owner.entityCount + 2] = (byte)0;
                        if (this.owner.entityCount + 3 < 79) {
                            this.owner.entityCount = (byte) (this.owner.entityCount + 3);
                            continue;
                        }
                        continue;
                    }
                    // Single units stop advancing at slot 79, which keeps entityCount inside the
                    // 80-entry arrays and a byte.
                    if (this.owner.entityCount + 1 >= 80) continue;
                    this.owner.entityCount = (byte) (this.owner.entityCount + 1);
                }
            }
            switch (this.owner.phase) {
                case 1: {
                    this.owner.images[88] = this.owner.images[12];
                    this.owner.facing2 = 6;
                    this.owner.cameraX3 = 28;
                    this.owner.cameraY3 = 17;
                    this.owner.regionMinX = 3;
                    this.owner.regionMinY = 21;
                    this.owner.goalRow = 5;
                    this.owner.goalCol = 22;
                    this.owner.cooldowns[0] = 30;
                    this.owner.cooldowns[1] = -1;
                    this.owner.cooldowns[2] = 3;
                    this.owner.cooldowns[3] = 0;
                    this.owner.cooldowns[4] = -1;
                    break;
                }
                case 2: {
                    this.owner.images[88] = this.owner.images[18];
                    this.owner.facing2 = 18;
                    this.owner.cameraX3 = 2;
                    this.owner.cameraY3 = 3;
                    this.owner.regionMinX = 33;
                    this.owner.regionMinY = 2;
                    this.owner.goalRow = 33;
                    this.owner.goalCol = 3;
                    this.owner.cooldowns[0] = 20;
                    this.owner.cooldowns[1] = -1;
                    this.owner.cooldowns[2] = -1;
                    this.owner.cooldowns[3] = -1;
                    this.owner.cooldowns[4] = -1;
                    break;
                }
                case 3: {
                    this.owner.images[88] = this.owner.images[12];
                    this.owner.facing2 = 24;
                    this.owner.cameraX3 = 29;
                    this.owner.cameraY3 = 3;
                    this.owner.regionMinX = 18;
                    this.owner.regionMinY = 0;
                    this.owner.goalRow = 19;
                    this.owner.goalCol = 0;
                    this.owner.cooldowns[0] = 15;
                    this.owner.cooldowns[1] = -1;
                    this.owner.cooldowns[2] = 0;
                    this.owner.cooldowns[3] = 0;
                    this.owner.cooldowns[4] = -1;
                    break;
                }
                case 4: {
                    this.owner.images[88] = this.owner.images[12];
                    this.owner.facing2 = 18;
                    this.owner.cameraX3 = 2;
                    this.owner.cameraY3 = 8;
                    this.owner.regionMinX = 11;
                    this.owner.regionMinY = 31;
                    this.owner.goalRow = 12;
                    this.owner.goalCol = 31;
                    this.owner.cooldowns[0] = 15;
                    this.owner.cooldowns[1] = -1;
                    this.owner.cooldowns[2] = 0;
                    this.owner.cooldowns[3] = -1;
                    this.owner.cooldowns[4] = -1;
                    break;
                }
                case 5: {
                    this.owner.images[88] = this.owner.images[12];
                    this.owner.facing2 = 8;
                    this.owner.cameraX3 = 14;
                    this.owner.cameraY3 = 28;
                    this.owner.regionMinX = 5;
                    this.owner.regionMinY = 31;
                    this.owner.goalRow = 6;
                    this.owner.goalCol = 32;
                    this.owner.cooldowns[0] = 0;
                    this.owner.cooldowns[1] = -1;
                    this.owner.cooldowns[2] = 0;
                    this.owner.cooldowns[3] = -1;
                    this.owner.cooldowns[4] = -1;
                }
            }
            // autoFire overrides the per-phase counts; slot 3 keeps its phase value.
            if (this.owner.autoFire) {
                this.owner.cooldowns[0] = 99;
                this.owner.cooldowns[1] = -1;
                this.owner.cooldowns[2] = 99;
                this.owner.cooldowns[4] = 1;
            }
            // The level coordinates above ignore the three-cell rim added by loadLevel, so each
            // one is shifted by 3 here.
            this.owner.regionMinX += 3;
            this.owner.regionMinY += 3;
            this.owner.goalRow += 3;
            this.owner.goalCol += 3;
            // The start cell becomes its centre in world units, e.g. phase 1 gives (28 + 3) * 60 +
            // 30 = 1890.
            this.owner.cameraX3 = (this.owner.cameraX3 + 3) * 60 + 30;
            this.owner.cameraY3 = (this.owner.cameraY3 + 3) * 60 + 30;
            this.projectPosition();
            if (this.owner.phase == 5 || this.owner.phase == 3) {
                this.setPosition(this.owner.cameraX3 / 60, this.owner.cameraY3 / 60, true);
                this.owner.hasEnemies = false;
            }
            if (this.owner.phase == 3) {
                // Reseeding with the seed taken at startup makes phase 3 clear the same tiles on
                // every restart during this run.
                this.owner.random = new Random(this.owner.seed);
                value = 0;
                for (int row = 0; row < 40; ++row) {
                    for (int column = 0; column < 40; ++column) {
                        if (this.owner.tileAt(row, column, this.owner.tileMap) != 12) continue;
                        ++value;
                    }
                }
                // Clears randomly chosen tiles of type 12 until only five remain
                do {
                    // Each pass clears the type-12 tile at which the running count reaches zero,
                    // scanning rows then columns. The do-while removes at least one tile even when
                    // five or fewer exist.
                    value2 = 1 + this.randomInt(value);
                    for (int row = 0; row < 40; ++row) {
                        for (int column = 0; column < 40; ++column) {
                            if (this.owner.tileAt(row, column, this.owner.tileMap) != 12 || --value2 != 0) continue;
                            this.owner.setTile(row, column, this.owner.tileMap, 0);
                        }
                    }
                } while (--value > 5);
                this.startCountdown(this.owner.difficulty < 2 ? 480 : 360);
            }
            this.owner.blinkState = (byte) 0;
            // toggle is 1 only on the first reset since startup.
            if (this.owner.firstRun == 0) {
                this.owner.firstRun = (byte) 1;
                this.owner.toggle = (byte) 1;
            } else {
                this.owner.toggle = (byte) 0;
            }
            this.owner.finished2 = false;
            this.owner.sideFlag = (byte) 0;
            this.owner.animFrame2 = 0;
            // The HUD is redrawn only after health and slot counts have been set above.
            this.owner.drawHealth(this.owner.comboTimer);
            this.owner.adjustSlot(this.owner.selectedSlot, 0);
            System.gc();
            this.owner.gameCanvas.setState(0);
            System.gc();
            System.out.println("memgame:" + Runtime.getRuntime().freeMemory());
        }

        void playSound(int index) {
            if (!this.owner.soundEnabled) {
                return;
            }
            try {
                for (int i = 0; i < this.owner.players.length; i++) {
                    // 200 is Player.REALIZED. Every other player not in that state is deallocated,
                    // which also stops one that is playing. An exception, e.g. from a closed
                    // player, ends the loop for the rest.
                    if (this.owner.players[i].getState() != 200 && i != index) {
                        this.owner.players[i].deallocate();
                    }
                }
            } catch (Exception exception) {
            }
            try {
                this.owner.players[index].start();
                this.owner.soundState = 1;
            } catch (Exception exception) {
            }
        }

    }

}
