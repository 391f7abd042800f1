package LorreDex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class LorreDex_2 extends MIDlet {
    static final boolean debug = false;

    Display displayRef;
    GameCanvas gameCanvas;
    Thread gameThread;

    static final int SCREEN_WIDTH = 176;
    static final int SCREEN_HEIGHT = 203;
    static final int MENU_HEIGHT = 181;
    static final int HUD_MARGIN = 4;
    static final int MODE_TITLE = 1;
    static final int MODE_OPTIONS = 6;
    static final int MODE_PLAY = 2;
    static final int MODE_HELP = 5;
    static final int ITEM_LIMIT = 22;
    static final int ITEM_BOX_SIZE = 21;
    static final int ITEM_BOX_GAP = 20;
    static final int ENEMY_LIMIT = 50;
    static final int LEVEL_COUNT = 3;

    static String recordStoreName = "lethalm";
    static RecordStore recordStore = null;
    static final String[] strings = {"New Game", "Help", "Quit", "Game Paused", "Mission Failed!", "Menu", "Resume",
            "Select", "Mission Briefing", "Start", "Loading", "Press any key", "Mission Completed!", "Lethal Mission",
            "Presents", "Play color intro", "Intro", "", "off", "Options", "Back", "Play retro intro", "Sound",
            "Mission", "Abort current game?", "Yes", "", "Next Mission", "Skip", "Objective completed!",
            "Leave the base!", "Complete objective first!", "You have been spotted!", "You were killed!",
            "Restart Mission", "ALARM", "First complete the objective!", "Play outtro", "Game", "easy", "normal",
            "hard", "", "Out of memory!", "Please restart", "your phone!", "Reset game", "Are you sure?",
            "Abort Game", "Proceed"};
    static final String[] DEFAULT_LABELS = {strings[6], strings[0], strings[19], strings[1]};
    static final String[] optionMenuItems = {strings[22], strings[46]};
    String[] menuItems;
    static final String[] helpLines = {"GAMEPLAY:", "To complete a", "mission you must", "complete the", "objective and",
            "escape through", "the exit. Pick up", "ammunition and", "grenades to extend", "your fire power.",
            "You can also", "pick up the weapon", "of a killed soldier.", "Medikits will heal", "your wounds.",
            "Use the wire snips", "to cut barbed wire.", "", "CONTROLS:", "", "Action key:shoot",
            "Left soft key:weapon select", "Right soft key:back to menu", "* or # key:mission briefing", "", "CREDITS:",
            "(C) 2004 Example Studio", "All Rights Reserved"};
    static final String[][] missionTexts = {{"", "Sabotage", "Stealth", "Countdown", "Warhead", "Escape"},
            {"Mission 1:", "\"SABOTAGE\"", "", "We've faced heavy", "opposition from the", "enemy side.Only",
            "cutting off their", "ammunition supply", "can get us out of", "this situation.", "Your first task",
            "is to blow up the", "ammunition depot."},
            {"Mission 2:", "\"STEALTH\"", "", "According to our sources", "the enemy is hiding",
            "classified information in", "a small facility.Locate it", "and steal the documents",
            "without getting spotted", "by the officers!"},
            {"Mission 3:", "\"TIME BOMB\"", "", "Apparently the enemy", "headquarters has been", "relocated.The enemy",
            "have set up 5 time-bombs", "to hinder us from", "finding any information", "about their military",
            "plans. You have limited", "time to defuse the", "time-bombs."},
            {"Mission 4:", "\"WARHEAD\"", "", "Our latest observations", "show that enemy is",
            "working on a new type of", "missile with radioactive", "warhead. Infiltrate the", "building and steal it.",
            "The building is heavily", "guarded. You'll have to", "find an officer uniform", "and dress up to get in",
            "unnoticed."},
            {"Mission 5:", "", "", "I was captured! They", "have been keeping me", "here for weeks.",
            "I must find a way", "to escape..."},
            {"CONGRATULATIONS!", "", "With last strength", "you jump into the", "military pickup",
            "truck and return to", "the home base where", "you get awarded with", "the Medal of Honor", "",
            "- THE END -"}};
    boolean finished2;
    boolean paused;

    static final Font fontPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static final Font boldSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font fontPlainSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    final int boldFontHeight;
    final int fontPlainHeight;
    final int fontHeight;
    final int smallFontHeight;

    static final int DIR_UP = 1;
    static final int DIR_RIGHT = 2;
    static final int DIR_DOWN = 3;
    static final int DIR_LEFT = 4;
    static final int ACTION_FIRE = 5;

    static final int CELL_EMPTY = 0;
    static final int CELL_WALL = 1;
    static final int CELL_DOOR = 2;
    static final int CELL_ITEM = 3;
    static final int COL_BITS = 4;
    static final int UNIT_LIMIT = 5;
    static final int CELL_EXIT = 6;
    static final int CELL_ENEMY = 7;
    static final int CELL_PLAYER = 8;
    static final int CELL_GOAL = 9;

    int selectedIndex;
    int menuIndex;
    int menuCount;
    boolean menuChanged;
    int menuOffset;

    static final int MAX_ROWS = 40;
    static final int MAX_COLS = 40;

    Timer timer;
    long seed;
    Random random;
    Graphics graphics2;
    Graphics mainGraphics;
    Graphics hudGraphics;
    Graphics bufferGraphics;
    int animFrame2;
    int kills;
    int ammoCount;
    int minDistance;
    int bestScore;
    int scoreB;
    boolean dirty;
    boolean showHelp;
    boolean showHint;
    boolean clockDirty;
    boolean gameRunning;
    boolean blocked;
    boolean flagB;
    boolean hasKey;
    boolean musicOn;
    boolean initDone;
    boolean autoFire;
    boolean cutscene;
    boolean hasEnemies;
    boolean soundOn;
    boolean hintsOn;
    int difficulty;
    String message;
    String clockText;
    String message2;
    int messageTimer;
    int animIndex;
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
    int hintTimer;
    int textColor;
    int gameMode;
    int nextState;
    int originX;
    int originY;
    long timeA;
    long timeB;
    long timeC;
    final int screenWidthOffset;
    final int screenHeightOffset;
    final int screenYOffset;
    int viewWidth;
    int playerY;
    int playerX;
    int phase;
    byte blockedFlag;
    byte toggle;
    byte sideFlag;
    byte mirror;
    byte slowFlag;
    byte firstRun;
    byte spriteMode;
    int lastKey;
    int pressCount;
    int countdown;
    int flipA;
    int timerB;
    int moveTimerA;
    int moveTimerB;
    int flipB;
    int flipC;
    int projectedX;
    int projectedY;
    byte statusFlag;
    byte collisionCount;
    byte dirX;
    byte dirY;
    byte blinkState;
    byte extraFlag;
    int objectCount;
    int index;
    int lastX;
    int animStep;
    int cosAngle;
    int frame;
    int playerCol;
    int playerRow;
    int cameraX3;
    int cameraY3;
    int facing2;
    int probeX;
    int probeY;
    int mapWidth;
    int mapHeight;
    byte controlLock;
    byte flashTimer;
    byte triggerFlag;
    byte edgeMargin;
    byte alertFlag;
    byte gameState;
    byte displayFlag;
    int comboTimer;
    int lastY;
    int lastZ;
    int gridSize;

    static final int CELL_COUNT = 80;
    static final int CELL_SIZE = 5;
    static final int BUTTON_H = 38;
    static final int PANEL_H = 50;
    static final int PANEL_GAP = 5;

    int[] cellX;
    int[] cellY;
    int[] enemyAnim;
    int[] itemSlots;
    int[] collidingIds;
    int[] localX;
    int[] localY;
    byte[] unitActive;
    byte[] unitHit;
    byte[] cooldown;
    byte[] spriteDir;
    int[] offsetX;
    int[] offsetY;
    byte[] unitType;
    byte[][] tileMap;
    int[][] cellData;
    byte[] spriteWidth;
    byte[] spriteHeight;
    byte[] altSpriteWidth;
    byte[] altSpriteHeight;
    byte[] spriteImageIndex;
    byte[] pathLength;
    byte[][] pathOffsets;
    int[][] pathPixelPos;
    Image currentBackground;
    Image bufferImage;
    Graphics graphics;
    Image[] images;
    byte[] tileBlocked;
    byte[] fileBytes;
    byte[] sampleData;
    Player[] players;
    byte[][] objectMap;
    byte[] angle;
    byte[] shotAngle;
    int[] pathTargets;
    byte[] enemyFlags;
    byte[] unitDirection;
    int[] slotX;
    int[] slotY;
    int[] slotW;
    int[] slotH;
    int[] pathPoints;
    int[] keyTableA;
    int[] pendingTable;
    int[] activeTable;
    int[] buffer;
    int[] slots;
    int levelIndex;
    int dialogIndex;
    int bubbleX;
    int bubbleY;
    int activeCol;
    int activeRow;
    int savedValue;
    int storedValue;
    boolean exitOpen;

    static final int STATE_MENU = 0;
    static final int STATE_GAME = 1;
    static final int STATE_PAUSE = 2;
    static final int STATE_OVER = 3;
    static final int STATE_WIN = 4;
    static final int STATE_LOAD = 5;
    static final int STATE_OPTIONS = 6;

    int[] frameCounts;
    int[] delays;
    int[] levelLookup;
    int[] levelIndexes;
    byte[] levelBytesA;
    byte[] levelBytesB;
    int[] pathDirIndex;
    int[] stepX;
    int[] stepY;
    int[] lineOffsetX;
    int[] lineOffsetY;
    short[] shortData;
    byte[] bytesA;
    byte[] bytesB;
    int[][] levelMatrix;
    byte[] animData;
    int[] cooldowns;
    int animIndex2;
    int animTicks;
    int animStep2;
    int globalTicks;
    long deadline;
    int selectedSlot;
    int[] aniData;
    byte[] levelData;
    String[] levelStrings;
    int[] barValues;
    byte[] barData;
    byte[] bobData;
    byte[] extraBytesA;
    byte[] extraBytesB;
    int[] columnOffsets;
    byte[] columnDataA;
    byte[] columnDataB;
    int[] barOffsetX;
    byte[] bobOffsetX;
    byte[] bobOffsetY;
    byte[] saveData;
    byte[] stringData;

    static final String EMPTY = "";

    Display display;

    public LorreDex_2() {
        menuItems = DEFAULT_LABELS;
        boldFontHeight = boldFont.getHeight();
        fontPlainHeight = fontPlain.getHeight();
        fontHeight = boldSmallFont.getHeight();
        smallFontHeight = fontPlainSmall.getHeight();
        selectedIndex = -1;
        timer = new Timer();
        seed = System.currentTimeMillis();
        random = new Random(seed);
        soundOn = true;
        hintsOn = true;
        difficulty = 1;
        screenWidthOffset = -335;
        screenHeightOffset = -7;
        screenYOffset = -6;
        phase = 1;
        blockedFlag = 0;
        slowFlag = 0;
        pressCount = 0;
        countdown = 15;
        flipA = 0;
        timerB = 0;
        flipC = 0;
        cellX = new int[80];
        cellY = new int[80];
        enemyAnim = new int[80];
        itemSlots = new int[80];
        collidingIds = new int[80];
        localX = new int[80];
        localY = new int[80];
        unitActive = new byte[80];
        unitHit = new byte[80];
        cooldown = new byte[80];
        spriteDir = new byte[80];
        offsetX = new int[80];
        offsetY = new int[80];
        unitType = new byte[80];
        tileMap = new byte[41][40];
        cellData = new int[41][40];
        spriteWidth = new byte[]{};
        spriteHeight = new byte[]{};
        altSpriteWidth = new byte[]{};
        altSpriteHeight = new byte[]{};
        spriteImageIndex = new byte[]{};
        pathLength = new byte[25];
        pathOffsets = new byte[25][110];
        pathPixelPos = new int[25][110];
        currentBackground = Image.createImage(1, 1);
        images = new Image[100];
        tileBlocked = new byte[100];
        fileBytes = new byte[100];
        sampleData = new byte[100];
        players = new Player[10];
        objectMap = new byte[41][40];
        angle = new byte[80];
        shotAngle = new byte[80];
        pathTargets = new int[80];
        enemyFlags = new byte[80];
        unitDirection = new byte[80];
        slotX = new int[10];
        slotY = new int[10];
        slotW = new int[10];
        slotH = new int[10];
        pathPoints = new int[]{};
        keyTableA = new int[]{-1409417731, -1761739267, -2080506371};
        pendingTable = new int[]{1811807741, 1459486205, 1140719101};
        activeTable = keyTableA;
        buffer = new int[]{};
        slots = new int[]{};
        levelIndex = 1;
        frameCounts = new int[]{};
        delays = new int[]{0, 0, 0, 0, 0, 0, 0};
        levelLookup = new int[]{};
        levelIndexes = new int[]{};
        levelBytesA = new byte[]{};
        levelBytesB = new byte[]{};
        pathDirIndex = new int[]{};
        stepX = new int[]{};
        stepY = new int[]{};
        lineOffsetX = new int[]{};
        lineOffsetY = new int[]{};
        shortData = new short[]{};
        bytesA = new byte[]{};
        bytesB = new byte[]{};
        levelMatrix = new int[][]{};
        cooldowns = new int[5];
        levelData = new byte[0];
        levelStrings = new String[]{"", ""};
        barData = new byte[]{};
        bobData = new byte[]{};
        extraBytesA = new byte[]{};
        extraBytesB = new byte[]{};
        columnOffsets = new int[]{0, 65, 140, 222, 305, 383};
        columnDataA = new byte[]{};
        columnDataB = new byte[]{};
        barOffsetX = new int[]{0, 66, 144, 228, 313, 394};
        bobOffsetX = new byte[]{};
        bobOffsetY = new byte[]{};
        saveData = new byte[]{};
        stringData = new byte[]{};
        for (int slot = 0; slot < images.length; slot++) {
            images[slot] = currentBackground;
        }
        display = Display.getDisplay(this);
        initCanvas();
        System.gc();
        System.out.println(new StringBuffer().append("memstart:").append(Runtime.getRuntime().freeMemory()).toString());
    }

    void initCanvas() {
        if (gameCanvas != null) {
            display.setCurrent(null);
        }
        gameCanvas = new GameCanvas(this);
        display.setCurrent(gameCanvas);
        gameThread = new Thread(gameCanvas);
        gameThread.setPriority(4);
        gameThread.start();
        System.gc();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        finished2 = true;
        saveSettings();
        display.setCurrent(null);
        notifyDestroyed();
    }

    public void loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            try {
                byte[] record = recordStore.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
                phase = stream.readInt();
                musicOn = stream.readBoolean();
                hintsOn = stream.readBoolean();
                soundOn = stream.readBoolean();
                hasEnemies = stream.readBoolean();
                difficulty = stream.readInt();
                autoFire = stream.readBoolean();
                flagB = stream.readBoolean();
            } catch (IOException e) {
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException rex) {
        } catch (RecordStoreException ex) {
        }
    }

    public void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int numRecords = recordStore.getNumRecords();
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(stream);
                dataOut.writeInt(phase);
                dataOut.writeBoolean(musicOn);
                dataOut.writeBoolean(hintsOn);
                dataOut.writeBoolean(soundOn);
                dataOut.writeBoolean(hasEnemies);
                dataOut.writeInt(difficulty);
                dataOut.writeBoolean(autoFire);
                dataOut.writeBoolean(flagB);
                byte[] bytes = stream.toByteArray();
                if (numRecords == 0) {
                    recordStore.addRecord(bytes, 0, bytes.length);
                } else {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                }
            } catch (IOException e) {
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreNotFoundException e1) {
        } catch (RecordStoreException ex) {
        }
    }

    // Each group of four characters encodes two path offsets and two pixel positions.
    public void loadStrings() {
        String[] texts = new String[25];
        byte[] raw = readResource(EMPTY, 0, 3768);
        texts[0] = new String(raw, 0, 152);
        texts[1] = new String(raw, 152, 144);
        texts[2] = new String(raw, 296, 156);
        texts[3] = new String(raw, 452, 156);
        texts[4] = new String(raw, 608, 156);
        texts[5] = new String(raw, 764, 140);
        texts[6] = new String(raw, 904, 152);
        texts[7] = new String(raw, 1056, 144);
        texts[8] = new String(raw, 1200, 156);
        texts[9] = new String(raw, 1356, 156);
        texts[10] = new String(raw, 1512, 156);
        texts[11] = new String(raw, 1668, 140);
        texts[12] = new String(raw, 1808, 152);
        texts[13] = new String(raw, 1960, 144);
        texts[14] = new String(raw, 2104, 156);
        texts[15] = new String(raw, 2260, 156);
        texts[16] = new String(raw, 2416, 156);
        texts[17] = new String(raw, 2572, 140);
        texts[18] = new String(raw, 2712, 152);
        texts[19] = new String(raw, 2864, 144);
        texts[20] = new String(raw, 3008, 156);
        texts[21] = new String(raw, 3164, 156);
        texts[22] = new String(raw, 3320, 156);
        texts[23] = new String(raw, 3476, 140);
        texts[24] = new String(raw, 3616, 152);
        for (int row = 0; row < texts.length; row++) {
            int count = 0;
            for (int pos = 0; pos < texts[row].length(); pos += 4) {
                char ch0 = texts[row].charAt(pos);
                char ch1 = texts[row].charAt(pos + 1);
                char ch2 = texts[row].charAt(pos + 2);
                char ch3 = texts[row].charAt(pos + 3);
                int valueA = ch2 * 2 + ch0 % 2;
                valueA -= 128;
                int valueB = ch3 * 2 + ch1 % 2;
                valueB -= 84;
                int coordX = ch0 / 2 - 32;
                int coordY = ch1 / 2 - 32;
                pathOffsets[row][pos / 2] = (byte) coordX;
                pathOffsets[row][pos / 2 + 1] = (byte) coordY;
                pathPixelPos[row][pos / 2] = valueA;
                pathPixelPos[row][pos / 2 + 1] = valueB;
                count++;
            }
            pathLength[row] = (byte) (count * 2);
        }
    }

    int integerSqrt(int n) {
        if (n < 0) return 0;
        if (n == 0) return 0;
        int guess = n;
        while (true) {
            int next = guess + n / guess >> 1;
            if (next >= guess) return next;
            guess = next;
        }
    }

    // Negative cell values carry a flag; the stored value is -value - 1.
    int readCell(int row, int col, byte[][] table) {
        byte cell = table[row][col];
        return cell >= 0 ? (int) cell : -cell - 1;
    }

    int absIndex(int i) {
        return i >= 0 ? i : -i - 1;
    }

    void writeCell(int row, int col, byte[][] table, int value) {
        if (table[row][col] >= 0) {
            table[row][col] = (byte) value;
        } else {
            table[row][col] = (byte) (-value - 1);
        }
    }

    void clearCellPair(int i) {
        unitActive[i] = 0;
        if (unitType[i] == 8) {
            unitActive[i + 1] = 0;
        } else {
            unitActive[i - 1] = 0;
        }
    }

    void projectCell(int i) {
        localX[i] = cellX[i] - playerCol;
        localY[i] = cellY[i] - playerRow;
        cosAngle = cosDeg(360 - (facing2 * 15 + 5));
        frame = sinDeg(360 - (facing2 * 15 + 5));
        projectedX = cosAngle * localX[i] - frame * localY[i] >> 12;
        projectedY = frame * localX[i] + cosAngle * localY[i] >> 12;
        offsetX[i] = projectedX;
        offsetY[i] = projectedY * 10 / gridSize;
    }
}
