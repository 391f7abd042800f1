/*
 * Runs a MIDlet game in which the player walks a 40 by 40 cell map shown from a rotating pseudo-3D
 * viewpoint, fights units kept in parallel 80-slot arrays and works toward one of five mission
 * objectives. LorreDex_2 holds nearly all state as plain fields and keeps the settings in a
 * one-record RMS store. Its nested GameCanvas runs the main loop on its own thread, takes key
 * events on the UI thread and paints whatever currentState selects. Each play frame calls
 * updateGame, which moves the player and runs updateEntities to move units and fill the packed
 * per-cell unit lists; paint's drawScene then walks a per-facing cell table back to front and
 * empties those lists as it draws. Delayed work such as explosions, the mission countdown and the
 * end check runs as GameTask objects on a java.util.Timer, so a third thread touches the same
 * fields.
 */
package LorreDex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * GameCanvas and GameTask read and write these fields directly through their midlet reference, so
 * a value set by the game loop, a key handler or a timer task is seen by the other two.
 */
public class LorreDex_2 extends MIDlet {
    static final boolean debug = false;

    Display displayRef;
    GameCanvas gameCanvas;
    Thread gameThread;

    /**
     * Most drawing code uses 88 and 101 as the screen centre, the integer halves of these sizes
     * (176 / 2 and 203 / 2).
     */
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

    /**
     * Name of the RMS store whose record 1 holds the settings that saveSettings writes and
     * loadSettings reads.
     */
    static String recordStoreName = "lethalm";
    static RecordStore recordStore = null;
    /**
     * Shared text table addressed by index throughout, for example strings[29] for the objective
     * message and strings[36] for the exit warning. Menus and the confirm dialog compare entries
     * with ==, so code that picks a label must take the element from this array and not build an
     * equal string.
     */
    static final String[] strings = {"New Game", "Help", "Quit", "Game Paused", "Mission Failed!", "Menu", "Resume",
            "Select", "Mission Briefing", "Start", "Loading", "Press any key", "Mission Completed!", "Lethal Mission",
            "Presents", "Play color intro", "Intro", "", "off", "Options", "Back", "Play retro intro", "Sound",
            "Mission", "Abort current game?", "Yes", "", "Next Mission", "Skip", "Objective completed!",
            "Leave the base!", "Complete objective first!", "You have been spotted!", "You were killed!",
            "Restart Mission", "ALARM", "First complete the objective!", "Play outtro", "Game", "easy", "normal",
            "hard", "", "Out of memory!", "Please restart", "your phone!", "Reset game", "Are you sure?",
            "Abort Game", "Proceed"};
    /**
     * Holds the same entries as MAIN_MENU_ITEMS in a separate array. Menu code tests menuItems ==
     * MAIN_MENU_ITEMS by identity, so if this array were assigned, the menu would not count as the
     * main menu: the resume row would show and Back would not quit.
     */
    static final String[] DEFAULT_LABELS = {strings[6], strings[0], strings[19], strings[1]};
    /**
     * Entries are the strings[] elements themselves, because paintMenu and handleMenuKey identify
     * items by reference. The order matters: index 0 is the resume entry that is hidden outside a
     * game.
     */
    static final String[] MAIN_MENU_ITEMS = {LorreDex_2.strings[6], LorreDex_2.strings[0],
            LorreDex_2.strings[19], LorreDex_2.strings[1]};
    /**
     * Options menu: the sound toggle (strings[22]) and the reset entry (strings[46]), which opens
     * the confirm dialog in state 9.
     */
    static final String[] optionMenuItems = {strings[22], strings[46]};
    /**
     * The menu on screen. It is always one of the two static arrays, and the == checks in
     * setSelection, paintMenu and handleMenuKey depend on that identity.
     */
    String[] menuItems;
    /**
     * Help text that drawScrollList shows four lines at a time; with 28 lines the scroll offset
     * can reach 24.
     */
    static final String[] helpLines = {"GAMEPLAY:", "To complete a", "mission you must", "complete the", "objective and",
            "escape through", "the exit. Pick up", "ammunition and", "grenades to extend", "your fire power.",
            "You can also", "pick up the weapon", "of a killed soldier.", "Medikits will heal", "your wounds.",
            "Use the wire snips", "to cut barbed wire.", "", "CONTROLS:", "", "Action key:shoot",
            "Left soft key:weapon select", "Right soft key:back to menu", "* or # key:mission briefing", "", "CREDITS:",
            "(C) 2004 Example Studio", "All Rights Reserved"};
    /**
     * Row 0 holds short names, rows 1 to 5 the briefings picked by missionTexts[mission], and row
     * 6 the closing text drawn by paint state 8.
     */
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
    /**
     * Set by destroyApp; GameCanvas.run leaves its main loop when it next tests this.
     */
    boolean quitting;
    /**
     * True between keyPressed and keyReleased. The scroll arrows, the logo wait and playOutro's
     * wait for key 22 read it together with lastKey.
     */
    boolean keyHeld;
    /**
     * Set when play is left for the menu or the briefing. isInGame returns it, the menu shows the
     * resume row only while it is true, and GameTask puts off its one-shot work while it is set.
     */
    boolean paused;
    /**
     * Counts the images that loaded. Paint state 7 turns it into the loading bar; resetLevel sets
     * it to 50, which leaves no dark fill, so the bar shows complete.
     */
    int loadCount;

    static final Font fontPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static final Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    static final Font boldSmallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font fontPlainSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Heights of the fonts, read once: boldFontHeight spaces menu rows and item boxes, and
     * smallFontHeight spaces the scroll list lines.
     */
    final int boldFontHeight;
    final int fontPlainHeight;
    final int fontHeight;
    final int smallFontHeight;
    static final int LAST_SLOT = 4;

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

    /**
     * Screen state, written only through setState apart from this start value: 0 play, 1 menu, 2
     * help, 3 splash, 4 briefing, 5 logo, 6 end of level, 7 loading, 8 outro, 9 confirm dialog, 10
     * error screen. setState parks it at 999 while it works, and paint draws nothing for that
     * value.
     */
    int currentState = -1;
    /**
     * Index of the highlighted menu row; setSelection keeps it in range and off the hidden resume
     * row.
     */
    int selectedIndex;
    /**
     * First visible line of the help or briefing text; setState resets it to 0 on entering states
     * 2 and 4.
     */
    int scrollOffset;
    int stateCounter;
    int menuIndex;
    int menuCount;
    boolean menuChanged;
    int menuOffset;

    static final int MAX_ROWS = 40;
    static final int MAX_COLS = 40;

    /**
     * Runs GameTask work on its own thread. stopTimer cancels it and creates a new one, which
     * drops every pending task, so explosions and the countdown do not carry over into the next
     * level or the menu.
     */
    Timer timer;
    /**
     * Startup time used to seed random; resetLevel reseeds from it for mission 3.
     */
    long seed;
    Random random;
    int counter;
    /**
     * The Graphics object from the first paint call, kept and reused for every later paint.
     * Helpers such as drawScrollList draw through it directly.
     */
    Graphics screenGraphics;
    /**
     * Draws into the health bar image images[93], so setHealth redraws the bar only on changes and
     * drawScene just copies the image to the screen.
     */
    Graphics healthGraphics;
    /**
     * Draws into images[95], the weapon box that adjustSlot redraws and drawScene copies under the
     * health bar.
     */
    Graphics hudGraphics;
    Graphics bufferGraphics;
    /**
     * Frame counter that updateGame cycles from 0 to 39.
     */
    int animFrame2;
    /**
     * Wire bookkeeping for drawScene. towerCount counts the tile-40 cells drawn in the current
     * frame, towerCol and towerRow keep the one with the smallest row, and wireX and wireY hold
     * its screen point; drawScene resets the count and the row after the wire walk.
     */
    int towerCount;
    int towerCol;
    int towerRow;
    int wireX;
    int wireY;
    boolean dirty;
    /**
     * Set when the mission 4 countdown ends. It then stops setUnitState from calming units back to
     * mode 0 in mission 4, lets units notice a disguised player, and makes drawScene flash the
     * ALARM text.
     */
    boolean alarm;
    boolean showHelp;
    /**
     * The clock is drawn only when both flags are set: clockShown by startCountdown and clockDirty
     * by the first countdown tick, which also fills clockText.
     */
    boolean clockShown;
    boolean clockDirty;
    boolean gameRunning;
    /**
     * Set by picking up tile 7. While it is true, handleGameKey refuses every weapon, setUnitState
     * keeps units other than type 1 from switching to mode 2 unless alarm is set, and drawScene
     * draws the player with the other sprite strips.
     */
    boolean disguised;
    boolean flagB;
    /**
     * Saved setting that resetLevel sets. The menu's New Game asks for confirmation only when this
     * and paused are both true.
     */
    boolean canContinue;
    /**
     * Latched by the run loop once objectiveMet returns true; only after that does the exit
     * rectangle end the level.
     */
    boolean objectiveDone;
    boolean musicOn;
    boolean initDone;
    /**
     * Loaded from the settings. While set, setHealth keeps health unchanged, adjustSlot ignores
     * decreases and resetLevel fills the weapon counts.
     */
    boolean cheatMode;
    /**
     * Set when a level is won and cleared by resetLevel and by giving up; while it is set, the
     * mission 3 piece counter is hidden.
     */
    boolean cutscene;
    /**
     * True while a hidden region has been opened through a door. updateTile, checkTile and the end
     * of the mission 3 countdown read it.
     */
    boolean regionRevealed;
    /**
     * Sound setting: playSound returns at once when it is false. The options menu toggles it and
     * saves it.
     */
    boolean soundOn;
    int soundState;
    boolean hintsOn;
    /**
     * 0 easy, 1 normal, 2 hard. It sets enemy hit points in resetLevel and the mission 3 time
     * limit.
     */
    int difficulty;
    /**
     * Question shown by the confirm dialog in state 9. keyPressed tells the abort question from
     * the reset question by comparing it with == against strings[24] and strings[47].
     */
    String message;
    /**
     * Countdown shown as MM:SS and rebuilt by each countdown tick.
     */
    String clockText;
    /**
     * Bottom-line message set by setMessage. messageTimer counts down once per drawScene call, so
     * a message lasts 30 painted frames.
     */
    String hudMessage;
    int messageTimer;
    /**
     * Player animation 0 to 6, indexing frameCounts, delays and animFirstFrame: 1 walking, 3
     * launches the type-9 projectile, 4 places the type-11 charge, 5 clears a neighbouring tile 50
     * or 51, 6 game over; 0 is what the others return to.
     */
    int animIndex;
    /**
     * Reused as a counter by several screens: the logo loop, the end-of-level band in paint state
     * 6 and the outro's reveal height in state 8.
     */
    int animFrame;
    /**
     * Player position at the end of the previous play frame. A refused exit and the mode-1 pickup
     * checks put the player back here.
     */
    int lastSafeX;
    int lastSafeY;
    /**
     * The player cell seen in the previous frame; updateGame compares it with the current cell and
     * calls updateTile when they differ.
     */
    int lastCol;
    int lastRow;
    int cameraX2;
    int cameraY2;
    /**
     * Cell the player stood in just before entering a door, recorded by checkTile.
     */
    int markerX;
    int markerY;
    int revealedCol;
    int revealedRow;
    /**
     * Exit rectangle in cells, inclusive on all sides. resetLevel writes it in level coordinates
     * and then adds 3 for the map border.
     */
    int exitMinCol;
    int exitMinRow;
    int exitMaxCol;
    int exitMaxRow;
    /**
     * Seconds left on the countdown started by startCountdown.
     */
    int timeLeft;
    /**
     * Packed 0xRRGGBB colour of the outline that drawOutlinedText draws, set by setOutlineColor.
     */
    int outlineColor;
    /**
     * Flag for the run loop. Values 1 and 2 are cleared while the menu is shown; 3 marks the final
     * mission's ending, after which state 6 ignores keys and plays the outro.
     */
    int gameMode;
    /**
     * Animation requested by the key handlers, which run on the UI thread. The run loop starts it
     * after updateGame and sets this back to -1, which means nothing is pending.
     */
    int nextAnimation;
    /**
     * Previous origin of the shape moved by moveShape, which subtracts it before adding the new
     * one.
     */
    int originX;
    int originY;
    long timeA;
    long timeB;
    long timeC;
    final int screenWidthOffset;
    final int screenHeightOffset;
    final int screenYOffset;
    /**
     * View size and centre, set by loadResources to the whole 176 by 203 screen centred at 88.
     * Units and the player are drawn relative to viewCenterX and viewHeight.
     */
    int viewWidth;
    int viewHeight;
    int viewCenterX;
    /**
     * Current mission, 1 to 5. It is saved, advanced by a won level, and reset to 1 by giving up
     * or by finishing the game.
     */
    int mission;
    /**
     * While nonzero, updateGame keeps walkPhase from returning to 0, and drawScene hides the
     * player unless gameState is 1.
     */
    byte blockedFlag;
    byte toggle;
    byte sideFlag;
    byte mirror;
    byte slowFlag;
    byte firstRun;
    byte spriteMode;
    /**
     * Set to 2 by selectNextWeapon. updateGame counts it down and clears turnDir and moveDir when
     * it reaches 1.
     */
    byte weaponTimer;
    /**
     * Last key code seen by keyPressed or keyReleased.
     */
    int lastKey;
    int pressCount;
    /**
     * Walking cycle from 0 to 4, where 0 means standing.
     */
    int walkPhase;
    /**
     * Cycles from 0 to 39 once per game frame; drawScene uses it for the blinking ALARM colour and
     * the tile-35 bob.
     */
    int animTick;
    /**
     * Toggles between 0 and 1 every frame and picks one of the two 23-pixel hit-flash frames.
     */
    int flashFrame;
    int timerB;
    /**
     * shotTimerB cycles from 0 to 19, and moveTimerA steps from 0 to 3 only on the last four
     * values of each cycle.
     */
    int shotTimerB;
    int moveTimerA;
    int moveTimerB;
    int flipB;
    int flipC;
    /**
     * Scratch values shared by projectUnit, computeDirection, projectPosition and updateGame. Each
     * call overwrites them, so they carry no meaning from one call to the next.
     */
    int projectedX;
    int projectedY;
    byte statusFlag;
    byte entityCount;
    byte collisionCount;
    /**
     * Each is -1, 0 or 1. Key presses set them; key releases, stopMoving and weaponTimer clear
     * them.
     */
    byte turnDir;
    byte dirY;
    byte blinkState;
    byte extraFlag;
    /**
     * Frame timer read by updateGame: movement needs it below 2 and pickups below 6.
     * updateMoveCooldown counts it down.
     */
    byte shakeTimer;
    byte frameMode;
    /**
     * Count of live type 3 and 4 units. resetLevel raises it and setUnitState lowers it when one
     * enters mode 4.
     */
    int soldierCount;
    /**
     * Slot of the unit that spotted the player in mission 2; paint state 6 pans the view toward
     * it.
     */
    int spotter;
    int lastX;
    /**
     * Frame column that the spotter keeps once it is chosen; resetLevel sets it to -1 so that a
     * new one is chosen.
     */
    int spotterFrame;
    int moveDir;
    /**
     * Cosine and sine in fixed point with 4096 as 1.0, left by whichever projection ran last.
     */
    int cosAngle;
    int sinAngle;
    /**
     * Player cell, playerX / 60 and playerY / 60.
     */
    int playerCol;
    int playerRow;
    /**
     * Player position in world units, 60 per cell, so the 40-cell map spans 0 to 2399.
     */
    int playerX;
    int playerY;
    /**
     * View direction in 15-degree steps. updateGame keeps it within 0 to 24, where 0 and 24 both
     * mean 0 degrees; it selects one of the 25 rows of the view table.
     */
    int facing2;
    int probeX;
    int probeY;
    /**
     * Player position inside the current cell, 0 to 59 on each axis.
     */
    int cellOffsetX;
    int cellOffsetY;
    /**
     * While nonzero, the player cannot move and drawScene does not draw the player.
     */
    byte controlLock;
    /**
     * Frames left of the hit flash over the player. Damage sets it to 3 and drawScene counts it
     * down once per paint.
     */
    byte flashTimer;
    byte triggerFlag;
    /**
     * Set to 1 while shakeTimer is between 2 and 4, and back to 0 when the timer ends.
     */
    byte facing;
    /**
     * interactTile acts only when the player is more than this many units from every edge of the
     * cell; with 5, both offsets must lie within 6 to 54.
     */
    byte edgeMargin;
    byte alertFlag;
    byte alive;
    /**
     * 0 while the level is played, 1 once it is lost. While it is 1, startAnimation refuses new
     * animations and setState(6) does not advance the mission.
     */
    byte gameState;
    byte displayFlag;
    /**
     * Rebuilt by updateEntities each frame. Every active slot sets it to 1, and a type 3 or 4 unit
     * near the player sets it to its own type, so after the loop it reflects the last active slot.
     * drawScene draws type 1, 3 and 4 sprites only while it is above 0.
     */
    byte active;
    /**
     * Player health from 0 to 38, which is also the width of the health bar in pixels.
     */
    int health;
    int lastY;
    int lastZ;
    /**
     * Player offset from its cell centre after rotation by the view angle. drawScene subtracts it
     * from every view-table point, so the scene slides smoothly as the player moves inside a cell.
     */
    int cameraX;
    int cameraY;
    /**
     * Divisor for vertical screen offsets: y is scaled by 10 / verticalScale, which with 15 gives
     * two thirds.
     */
    int verticalScale;

    static final int CELL_COUNT = 80;
    static final int CELL_SIZE = 5;
    static final int BUTTON_H = 38;
    static final int PANEL_H = 50;
    static final int PANEL_GAP = 5;

    /**
     * Unit slots: parallel arrays of 80 entries indexed together. Slot 0 holds the type-11 charge,
     * slots 1 and 2 the player's 8/-8 shot pair, slot 3 the type-9 projectile and slot 4 the
     * explosion. Map units start at slot 7, and each type 3 or 4 unit is followed by two slots for
     * its own shot pair.
     */
    int[] unitX;
    int[] unitY;
    /**
     * Velocity per update for shots and the projectile, set by computeDirection or by the aiming
     * code in updateEntities.
     */
    int[] unitDx;
    int[] unitDy;
    int[] enemyInfo;
    /**
     * The type 3 and 4 units near the player in this frame, collisionCount entries long, checked
     * in pairs at the end of updateEntities.
     */
    int[] collidingIds;
    /**
     * Unit position relative to the player before rotation, written by projectUnit.
     */
    int[] localX;
    int[] localY;
    byte[] unitActive;
    /**
     * Hit points left for map units; for the type-9 projectile it counts update frames instead.
     */
    byte[] unitHit;
    /**
     * For units, the frames left of the hit flash; for the type-9 projectile, its height above the
     * ground in pixels.
     */
    byte[] cooldown;
    byte[] spriteDir;
    /**
     * Rotated and scaled offset of the unit from the player, written by projectUnit. drawScene
     * places sprites with it, and contact checks count values under 20 on both axes as touching.
     */
    int[] screenDy;
    int[] screenDx;
    /**
     * Behaviour and sprite code of each slot: 1, 3 and 4 are map units, 6 the explosion, 7 a
     * short-lived hazard, 8 and -8 the two halves of a shot, 9 the projectile, 10 a copy of the
     * player sprite left where mission 2 spotted the player, and 11 the charge. updateEntities
     * switches any other value off.
     */
    byte[] unitType;
    /**
     * Live tile codes indexed [x cell][y cell], with one spare column. A negative value marks a
     * hidden cell whose code is -value - 1, and readCell and writeCell keep that flag. Doors,
     * pickups, explosions and region reveals change this map during play.
     */
    byte[][] tileMap;
    /**
     * Packed list of unit ids (slot + 1) per cell, seven bits each, with the newest in the low
     * bits. updateEntities fills it and drawScene consumes it.
     */
    int[][] cellUnits;
    /**
     * Sprite frame sizes indexed by unitType, for the normal and the alternate strips;
     * spriteImageIndex names the image that holds the alternate strip.
     */
    byte[] spriteWidth;
    byte[] spriteHeight;
    byte[] altSpriteWidth;
    byte[] altSpriteHeight;
    byte[] spriteImageIndex;
    /**
     * Per facing, the view table built by loadViewTable. pathOffsets holds cell offsets from the
     * player and pathPixelPos the screen anchor of each cell, both as x,y pairs; pathLength is the
     * number of entries used, two per cell.
     */
    byte[] pathLength;
    byte[][] pathOffsets;
    int[][] pathPixelPos;
    /**
     * A 1 by 1 placeholder that every images slot starts as. loadResources counts only null slots
     * as failures, so placeholders pass. resetLevel treats images[99] equal to it as the sign that
     * the title was dropped and the resources are loaded.
     */
    Image currentBackground;
    Image bufferImage;
    Graphics graphics;
    Image[] images;
    /**
     * Per tile code, all filled by loadResources: tileBlocked 1 stops walking and shots, tileKind
     * 2 marks pickups and 1 marks tiles drawn without floor, and tileDestructible 1 lets an
     * explosion turn the tile into 61.
     */
    byte[] tileBlocked;
    byte[] tileKind;
    byte[] tileDestructible;
    /**
     * MIDI players loaded from /0.mid to /9.mid; playSound indexes them by sound number.
     */
    Player[] players;
    /**
     * Tile codes as loaded, with the same hidden flag as tileMap. It keeps its start values apart
     * from pickups 18 and 19, which clear cells in it. It therefore records where doors and hidden
     * regions were, and drawScene uses it to choose the floor image.
     */
    byte[][] objectMap;
    /**
     * Unit heading in 15-degree steps, 0 to 23.
     */
    byte[] angle;
    /**
     * Unit mode: 0 patrol or wait, 2 alerted, 4 dead. It is changed through setUnitState, which
     * also resets unitCounter.
     */
    byte[] unitState;
    /**
     * Per-unit counter whose meaning depends on type and mode: frames spent in a mode for map
     * units, the update count for shots, and the animation frame for type 7. The value 48879 marks
     * a shot that has hit.
     */
    int[] unitCounter;
    byte[] unitAngleDiff;
    byte[] unitDirection;
    int[] slotX;
    int[] slotY;
    int[] slotW;
    int[] slotH;
    /**
     * Only its length, 11, is used: blastFrame runs from 0 to 11, and a value equal to the length
     * means no explosion is animating.
     */
    int[] pathPoints;
    int[] keyTableA;
    int[] pendingTable;
    int[] activeTable;
    int[] buffer;
    int[] slots;
    int levelIndex;
    int value;
    /**
     * Explosion animation frame; drawSparks reads frame blastFrame's 8 offset pairs from
     * sparkOffsets.
     */
    int blastFrame;
    /**
     * Screen point of the explosion, set in drawScene just before drawSparks.
     */
    int blastX;
    int blastY;
    /**
     * Cell of the last explosion; the sparks are skipped while that cell is hidden.
     */
    int blastCol;
    int blastRow;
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

    /**
     * Per animIndex: the frame count, the delay in milliseconds between frames and the first frame
     * in the player strips. With every delay at 0, an animation steps one frame per game frame.
     */
    int[] frameCounts;
    int[] delays;
    int[] animFirstFrame;
    int[] levelIndexes;
    /**
     * Offset of the second image for tiles 50 and 51, indexed by facing2, with 25 entries for 0 to
     * 24.
     */
    byte[] shadowX;
    byte[] shadowY;
    /**
     * Holds 0 for every facing, so the wires always use entries 0 and 1 of lineOffsetX/Y, and
     * tiles 40 and 41 always use their first image frame.
     */
    int[] pathDirIndex;
    /**
     * Screen displacement per facing; drawScene doubles it to reach the next tower in the wire
     * walk.
     */
    int[] stepX;
    int[] stepY;
    int[] lineOffsetX;
    int[] lineOffsetY;
    /**
     * Six values per facing slot for the two door panels on tile 3: the left panel's clip x, clip
     * width and image shift, then the same three for the right panel.
     */
    short[] clipRects;
    /**
     * Post offset per frame index for tiles 4 and 5, 24 entries; drawScene adds a further 76/256
     * of each value.
     */
    byte[] orbitX;
    byte[] orbitY;
    /**
     * Line direction per frame index for tiles 4 and 5: the far post sits at px and py minus these
     * values.
     */
    int[][] lineDelta;
    /**
     * Explosion spark offsets from /explosion.dat: 176 bytes, that is 11 frames of 8 x,y pairs.
     */
    byte[] sparkOffsets;
    /**
     * Counts for the five weapon slots, 0 to 99, or -1 for a slot not available in this mission.
     * Slot 0 feeds the gun, 2 the projectile, 3 the charge (in mission 3, the pieces collected)
     * and 4 the tile-clearing action; adjustSlot shows the selected slot.
     */
    int[] ammo;
    int animIndex2;
    int animTicks;
    /**
     * Frame within the current player animation, and the number of frame steps taken since it
     * started.
     */
    int animFrameIndex;
    /**
     * Game frames since the level started; the sprite walk cycles use it modulo 2 or 4.
     */
    int globalTicks;
    /**
     * Time in milliseconds after which the player animation takes its next step.
     */
    long deadline;
    /**
     * Weapon slot the fire key uses, chosen by selectNextWeapon.
     */
    int selectedSlot;
    /**
     * Bytes of /ani.pol widened to ints with their signs kept.
     */
    int[] aniData;
    /**
     * Raw 34 by 34 level bytes from /level<N>.
     */
    byte[] levelData;
    /**
     * Entry 1 holds the current level as a 40 by 40 character grid with a 3-cell border of
     * character 0; resetLevel parses it.
     */
    String[] levelStrings;
    /**
     * Sine for each whole degree with 4096 as 1.0, built by initSinTable.
     */
    int[] sinTable;
    byte[] barData;
    byte[] bobData;
    /**
     * Per facing slot (facing2 % 6): floor sprite size, wall clip sizes and shifts, and object
     * anchor offsets, all used by drawScene.
     */
    byte[] floorWidths;
    byte[] floorHeights;
    int[] columnOffsets;
    byte[] barWidths;
    byte[] barHeights;
    int[] barOffsetX;
    byte[] bobOffsetX;
    byte[] bobOffsetY;
    byte[] objectOffsetX;
    byte[] symbolOffsetY;
    byte[] rawBytes;
    byte[] itemData;
    byte[] byteTable;
    byte[] byteData;
    byte[] byteBuffer;
    int[] tileTable;
    byte spareByte;
    static final int FIVE = 5;
    static final int TWO = 2;

    static final String EMPTY = "";

    Display display;

    /**
     * Sets the fields that need values before the canvas exists. The canvas created at the end
     * calls loadSettings, which, when a store exists, overrides the mission, sound, hints and
     * difficulty defaults set here.
     */
    public LorreDex_2() {
        menuItems = MAIN_MENU_ITEMS;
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
        mission = 1;
        blockedFlag = 0;
        slowFlag = 0;
        pressCount = 0;
        animTick = 15;
        flashFrame = 0;
        timerB = 0;
        flipC = 0;
        unitX = new int[80];
        unitY = new int[80];
        unitDx = new int[80];
        unitDy = new int[80];
        collidingIds = new int[80];
        localX = new int[80];
        localY = new int[80];
        unitActive = new byte[80];
        unitHit = new byte[80];
        cooldown = new byte[80];
        spriteDir = new byte[80];
        screenDy = new int[80];
        screenDx = new int[80];
        unitType = new byte[80];
        // One more column than rows; drawScene accepts column indexes up to 40.
        tileMap = new byte[41][40];
        cellUnits = new int[41][40];
        spriteWidth = new byte[]{0, 37, 0, 21, 21};
        spriteHeight = new byte[]{0, 20, 0, 52, 52};
        altSpriteWidth = new byte[]{0, 37, 0, 32, 32};
        altSpriteHeight = new byte[]{0, 20, 0, 58, 58};
        spriteImageIndex = new byte[]{0, 20, 0, 28, 37};
        pathLength = new byte[25];
        // 110 entries per facing leave room for 55 cells; the longest row of the view file fills
        // 78 entries, that is 39 cells.
        pathOffsets = new byte[25][110];
        pathPixelPos = new int[25][110];
        currentBackground = Image.createImage(1, 1);
        images = new Image[100];
        tileBlocked = new byte[100];
        tileKind = new byte[100];
        tileDestructible = new byte[100];
        players = new Player[10];
        objectMap = new byte[41][40];
        angle = new byte[80];
        unitState = new byte[80];
        unitCounter = new int[80];
        unitAngleDiff = new byte[80];
        unitDirection = new byte[80];
        slotX = new int[10];
        slotY = new int[10];
        slotW = new int[10];
        slotH = new int[10];
        pathPoints = new int[11];
        keyTableA = new int[]{-1409417731, -1761739267, -2080506371};
        pendingTable = new int[]{1811807741, 1459486205, 1140719101};
        activeTable = keyTableA;
        buffer = new int[]{};
        slots = new int[]{};
        levelIndex = 1;
        frameCounts = new int[]{1, 2, 1, 3, 2, 2, 3};
        delays = new int[]{0, 0, 0, 0, 0, 0, 0};
        animFirstFrame = new int[]{0, 1, 0, 3, 6, 8, 0};
        levelIndexes = new int[]{};
        shadowX = new byte[]{3, 10, 17, 23, 27, 30, 30, 28, 25, 19, 13, 5, -3, -10, -17, -23, -27, -30, -30, -28, -25, -19, -13, -5, 3};
        shadowY = new byte[]{-20, -19, -16, -13, -8, -3, 2, 7, 11, 15, 18, 20, 20, 19, 16, 13, 8, 3, -2, -7, -11, -15, -18, -20, -20};
        pathDirIndex = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        stepX = new int[]{55, 36, 15, -7, -29, -49, -65, -77, -84, -85, -80, -70, -55, -36, -15, 7, 29, 49, 65, 77, 84, 85, 80, 70, 55};
        stepY = new int[]{43, 51, 56, 56, 53, 46, 36, 24, 10, -5, -19, -32, -43, -51, -56, -56, -53, -46, -36, -24, -10, 5, 19, 32, 43};
        lineOffsetX = new int[]{15, 15};
        lineOffsetY = new int[]{-60, -50};
        clipRects = new short[]{19, 19, 19, 61, 2, 61, 18, 18, 84, 63, 7, 129, 16, 16, 160, 60, 11, 204, 12, 12, 240, 53, 15, 281, 8, 8, 321, 43, 18, 356, 3, 3, 397, 30, 20, 424};
        orbitX = new byte[]{3, 8, 14, 18, 21, 23, 27, 38, 46, 51, 52, 50, 48, 52, 52, 48, 41, 31, 23, 22, 20, 16, 10, 4};
        orbitY = new byte[]{17, 24, 30, 33, 34, 33, 31, 34, 34, 31, 26, 20, 15, 14, 13, 10, 6, 2, 1, 5, 9, 11, 14, 15};
        lineDelta = new int[][]{{5, -40}, {21, -38}, {34, -33}, {46, -26}, {54, -17}, {59, -7}, {60, 3}, {56, 14}, {49, 23}, {39, 31}, {25, 36}, {10, 39}, {-5, 40}, {-21, 38}, {-34, 33}, {-46, 26}, {-54, 17}, {-59, 7}, {-60, -3}, {-56, -14}, {-49, -23}, {-39, -31}, {-25, -36}, {-10, -39}};
        ammo = new int[5];
        levelData = new byte[0];
        levelStrings = new String[]{"", ""};
        barData = new byte[]{};
        bobData = new byte[]{};
        floorWidths = new byte[]{65, 77, 84, 85, 80, 70};
        floorHeights = new byte[]{43, 51, 56, 56, 53, 46};
        columnOffsets = new int[]{0, 65, 140, 222, 305, 383};
        barWidths = new byte[]{65, 77, 84, 85, 80, 70};
        barHeights = new byte[]{88, 96, 101, 101, 98, 91};
        barOffsetX = new int[]{0, 66, 144, 228, 313, 394};
        bobOffsetX = new byte[]{7, 13, 17, 17, 15, 10};
        bobOffsetY = new byte[]{21, 25, 28, 28, 26, 23};
        objectOffsetX = new byte[]{32, 38, 42, 42, 40, 35};
        symbolOffsetY = new byte[]{21, 25, 28, 28, 26, 23};
        // Every slot points at the placeholder until it is loaded, so drawing a slot that was
        // never loaded draws one pixel instead of passing null to drawImage.
        for (int slot = 0; slot < images.length; slot++) {
            images[slot] = currentBackground;
        }
        // initCanvas comes last because the canvas constructor reads the settings and the thread
        // it starts uses the fields set above.
        display = Display.getDisplay(this);
        initCanvas();
        System.gc();
        System.out.println("memstart:" + Runtime.getRuntime().freeMemory());
    }

    /**
     * Creates the canvas, shows it and starts its run loop on a new thread at priority 4, one
     * below Thread.NORM_PRIORITY. An earlier canvas is first removed from the display.
     */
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

    /**
     * Stops the main loop, saves the settings and ends the MIDlet. The menu and the error screen
     * call it directly to quit.
     */
    protected void destroyApp(boolean unconditional) {
        quitting = true;
        saveSettings();
        display.setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Reads the fields in the order saveSettings writes them, so the two must change together. A
     * missing store leaves the constructor's defaults, and a short record stops at the first field
     * it cannot read, keeping the fields read before it.
     */
    public void loadSettings() {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, false);
            try {
                byte[] record = recordStore.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
                mission = stream.readInt();
                musicOn = stream.readBoolean();
                hintsOn = stream.readBoolean();
                soundOn = stream.readBoolean();
                gameRunning = stream.readBoolean();
                difficulty = stream.readInt();
                cheatMode = stream.readBoolean();
                canContinue = stream.readBoolean();
            } catch (IOException e) {
            } finally {
                // Closed in finally, so the store is released even when reading fails.
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException rex) {
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Writes the settings as one record. A fresh store gets it through addRecord, which gives the
     * first record id 1, and every later save overwrites record 1.
     */
    public void saveSettings() {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            int numRecords = recordStore.getNumRecords();
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(stream);
                dataOut.writeInt(mission);
                dataOut.writeBoolean(musicOn);
                dataOut.writeBoolean(hintsOn);
                dataOut.writeBoolean(soundOn);
                dataOut.writeBoolean(gameRunning);
                dataOut.writeInt(difficulty);
                dataOut.writeBoolean(cheatMode);
                dataOut.writeBoolean(canContinue);
                byte[] bytes = stream.toByteArray();
                if (numRecords == 0) {
                    recordStore.addRecord(bytes, 0, bytes.length);
                } else {
                    recordStore.setRecord(1, bytes, 0, bytes.length);
                }
            } catch (IOException e) {
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e1) {
        } catch (RecordStoreException ex) {
        }
    }

    // Each group of four characters encodes two path offsets and two pixel positions.
    public void loadViewTable() {
        // One row per facing from 0 to 24. Row lengths repeat 152, 144, 156, 156, 156, 140 with
        // period 6, matching the facing2 % 6 slot; four periods plus one more row give 3616 + 152
        // = 3768 bytes.
        String[] rows = new String[25];
        byte[] raw = readResource("/view.dat", 0, 3768);
        rows[0] = new String(raw, 0, 152);
        rows[1] = new String(raw, 152, 144);
        rows[2] = new String(raw, 296, 156);
        rows[3] = new String(raw, 452, 156);
        rows[4] = new String(raw, 608, 156);
        rows[5] = new String(raw, 764, 140);
        rows[6] = new String(raw, 904, 152);
        rows[7] = new String(raw, 1056, 144);
        rows[8] = new String(raw, 1200, 156);
        rows[9] = new String(raw, 1356, 156);
        rows[10] = new String(raw, 1512, 156);
        rows[11] = new String(raw, 1668, 140);
        rows[12] = new String(raw, 1808, 152);
        rows[13] = new String(raw, 1960, 144);
        rows[14] = new String(raw, 2104, 156);
        rows[15] = new String(raw, 2260, 156);
        rows[16] = new String(raw, 2416, 156);
        rows[17] = new String(raw, 2572, 140);
        rows[18] = new String(raw, 2712, 152);
        rows[19] = new String(raw, 2864, 144);
        rows[20] = new String(raw, 3008, 156);
        rows[21] = new String(raw, 3164, 156);
        rows[22] = new String(raw, 3320, 156);
        rows[23] = new String(raw, 3476, 140);
        rows[24] = new String(raw, 3616, 152);
        // Worked example of one cell: ch0 70 and ch2 100 give cellDx 70 / 2 - 32 = 3 and pixelX
        // 100 * 2 + 70 % 2 - 128 = 72; ch1 and ch3 give cellDy and pixelY the same way around 84.
        for (int row = 0; row < rows.length; row++) {
            int count = 0;
            for (int pos = 0; pos < rows[row].length(); pos += 4) {
                char ch0 = rows[row].charAt(pos);
                char ch1 = rows[row].charAt(pos + 1);
                char ch2 = rows[row].charAt(pos + 2);
                char ch3 = rows[row].charAt(pos + 3);
                int pixelX = ch2 * 2 + ch0 % 2;
                pixelX -= 128;
                int pixelY = ch3 * 2 + ch1 % 2;
                pixelY -= 84;
                int cellDx = ch0 / 2 - 32;
                int cellDy = ch1 / 2 - 32;
                // Entries go to pos / 2, two per group, so a 152-character row fills 76 entries
                // and pathLength becomes 76.
                pathOffsets[row][pos / 2] = (byte) cellDx;
                pathOffsets[row][pos / 2 + 1] = (byte) cellDy;
                pathPixelPos[row][pos / 2] = pixelX;
                pathPixelPos[row][pos / 2 + 1] = pixelY;
                count++;
            }
            pathLength[row] = (byte) (count * 2);
        }
    }

    /**
     * Newton's iteration for the integer square root. + binds tighter than >>, so each step is
     * (guess + n / guess) / 2, and the loop stops once the guess no longer falls. Example n = 100:
     * 100, 50, 26, 14, 10, then 10 again, so it returns 10. A negative n gives 0.
     */
    int integerSqrt(int n) {
        if (n < 0) return 0;
        if (n == 0) return 0;
        int guess = n;
        while (true) {
            int next = guess + n / guess >> 1;
            if (next >= guess) return guess;
            guess = next;
        }
    }

    // Negative cell values carry a flag; the stored value is -value - 1.
    int readCell(int row, int col, byte[][] table) {
        // Example: a hidden tile 12 is stored as -13 and reads back as 12.
        byte cell = table[row][col];
        return cell >= 0 ? cell : -cell - 1;
    }

    /**
     * Same decoding as readCell for a bare value: 5 stays 5 and -6 becomes 5.
     */
    int absIndex(int i) {
        return i >= 0 ? i : -i - 1;
    }

    /**
     * Keeps the cell's hidden flag. Writing 0 to a hidden cell stores -1, so the cell stays hidden
     * until a reveal restores it; a visible cell takes the value as given.
     */
    void writeCell(int row, int col, byte[][] table, int value) {
        if (table[row][col] >= 0) {
            table[row][col] = (byte) value;
        } else {
            table[row][col] = (byte) (-value - 1);
        }
    }

    /**
     * Switches off a slot together with its partner: for type 8 the slot after it, for any other
     * type the slot before it. Shot pairs are always laid out as 8 followed by -8.
     */
    void clearShot(int i) {
        unitActive[i] = 0;
        if (unitType[i] == 8) {
            unitActive[i + 1] = 0;
        } else {
            unitActive[i - 1] = 0;
        }
    }

    /**
     * Turns the unit's offset from the player into view space by rotating it through 360 -
     * (facing2 * 15 + 5) degrees in 12-bit fixed point, then squashes y by 10 / verticalScale.
     * projectPosition turns the camera offset the other way, by +(facing2 * 15 + 5). Example:
     * facing2 0 rotates units by 355 degrees.
     */
    void projectUnit(int i) {
        localX[i] = unitX[i] - playerX;
        localY[i] = unitY[i] - playerY;
        cosAngle = cosDeg(360 - (facing2 * 15 + 5));
        sinAngle = sinDeg(360 - (facing2 * 15 + 5));
        projectedX = cosAngle * localX[i] - sinAngle * localY[i] >> 12;
        projectedY = sinAngle * localX[i] + cosAngle * localY[i] >> 12;
        screenDx[i] = projectedX;
        screenDy[i] = projectedY * 10 / verticalScale;
    }

    // Rotates the probe vector by the current facing and scales it to a length of about 25
    void computeDirection(int index) {
        // facing2 counts 15-degree steps. cosAngle, sinAngle, probeX and projectedX are scratch
        // fields that this method overwrites.
        this.cosAngle = this.cosDeg(this.facing2 * 15);
        this.sinAngle = this.sinDeg(this.facing2 * 15);
        // With the probe (0, 32) the result is (-sin, cos) times 16, because >> 13 takes one more
        // halving than the 12-bit scale. Facing 0 gives (0, 16). That sum of 16 is under 25, but
        // 25 / 16 is 1 in integer division, so the vector stays (0, 16).
        this.probeX = 0;
        this.probeY = 32;
        this.unitDx[index] = this.cosAngle * this.probeX - this.sinAngle * this.probeY >> 13;
        this.unitDy[index] = this.sinAngle * this.probeX + this.cosAngle * this.probeY >> 13;
        if (Math.abs(this.unitDx[index]) + Math.abs(this.unitDy[index]) < 25) {
            this.projectedX = Math.abs(this.unitDx[index]) + Math.abs(this.unitDy[index]);
            if (this.projectedX == 0) {
                ++this.projectedX;
            }
            this.projectedX = 25 / this.projectedX;
            this.unitDx[index] *= this.projectedX;
            this.unitDy[index] *= this.projectedX;
        }
        if (Math.abs(this.unitDx[index]) + Math.abs(this.unitDy[index]) > 25) {
            this.projectedX = Math.abs(this.unitDx[index]) + Math.abs(this.unitDy[index]);
            this.projectedX /= 25;
            this.unitDx[index] /= this.projectedX;
            this.unitDy[index] /= this.projectedX;
        }
    }

    // Initialise sine table with quarter wave data
    public void initSinTable() {
        // The 91 quarter-wave values are mirrored and negated into the four quadrants. Index 360
        // is never written and keeps 0, which is sin 360 degrees.
        int[] quarterSine = new int[]{0, 71, 142, 214, 285, 356, 428, 499, 570, 640, 711, 781, 851, 921, 990, 1060, 1129, 1197, 1265, 1333, 1400, 1467, 1534, 1600, 1665, 1731, 1795, 1859, 1922, 1985, 2047, 2109, 2170, 2230, 2290, 2349, 2407, 2465, 2521, 2577, 2632, 2687, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3435, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3848, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};
        this.sinTable = new int[361];
        for (int i = 0; i < 90; ++i) {
            this.sinTable[0 + i] = quarterSine[i];
            this.sinTable[90 + i] = quarterSine[90 - i];
            this.sinTable[180 + i] = -quarterSine[i];
            this.sinTable[270 + i] = -quarterSine[90 - i];
        }
    }

    // Calculate sine using lookup table
    public int sinDeg(int deg) {
        // One wrap in each direction maps inputs from -360 to 720 into 0 to 360; values further
        // out would index past the table. Example: -15 becomes 345.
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
        // Uses cos d = sin(90 - d). Angles above 90 are first lowered by 360, so 90 - deg stays
        // within 0 to 360. Example: 180 becomes -180 and reads index 270, giving -4096; 0 reads
        // index 90, giving 4096.
        if (deg < 0) {
            deg += 360;
        }
        if (deg > 360) {
            deg -= 360;
        }
        if (deg > 90) {
            deg -= 360;
        }
        return this.sinTable[90 - deg];
    }

    void stopMoving() {
        this.turnDir = 0;
        this.moveDir = 0;
    }

    /**
     * Restarts the player animation at its first frame. With every delay at 0 the deadline is now,
     * so updateGame steps it on the next frame.
     */
    void startAnimation(int index) {
        // Once the game is over, no other animation may replace the one gameOver started.
        if (this.gameState == 1) {
            return;
        }
        this.animIndex = index;
        this.animFrameIndex = 0;
        this.animTicks = 0;
        this.deadline = System.currentTimeMillis() + this.delays[this.animIndex];
    }

    /**
     * Reads up to length bytes of a JAR resource with a single read call. The array is created
     * before the stream is read, so if the stream cannot be used the caller gets an array of that
     * length left at zero; errors are swallowed.
     */
    byte[] readResource(String path, int offset, int length) {
        byte[] data = null;
        try {
            InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream(path);
            data = new byte[length];
            inputStream.read(data);
            inputStream.close();
        } catch (Exception exception) {
        }
        return data;
    }

    /**
     * Copies the 34 by 34 level into a 40 by 40 grid with a three-cell border, so level cell (x,
     * y) lands at index (x + 3) * 40 + y + 3. The border stays character 0, a visible, passable
     * code. This border is why resetLevel adds 3 to every start and exit coordinate.
     */
    void loadLevel(int level) {
        this.levelData = this.readResource("/level" + level, 0, 34 * 34);
        char[] levelChars = new char[1600];
        for (int x = 0; x < 34; ++x) {
            for (int y = 0; y < 34; ++y) {
                levelChars[(x + 3) * 40 + y + 3] = (char) this.levelData[x + y * 34];
            }
        }
        this.levelStrings[1] = new String(levelChars);
    }

    void gameOver() {
        // startAnimation must run before gameState becomes 1, because it returns at once in that
        // state. Swapping these two lines would drop the game-over animation.
        this.startAnimation(6);
        this.gameState = 1;
    }

    void setHealth(int health) {
        // Clamped to 0 to 38, the width of the bar.
        if (health < 0) {
            health = 0;
        }
        if (health > 38) {
            health = 38;
        }
        // With cheatMode set, the stored health keeps its value whatever is passed.
        if (!this.cheatMode) {
            this.health = health;
        }
        // The dark fill covers the lost part, 38 - health pixels wide, so full health paints none.
        this.healthGraphics.drawImage(this.images[94], 0, 0, Graphics.TOP | Graphics.LEFT);
        this.healthGraphics.setColor(64, 6, 2);
        int filled = 38 - this.health;
        this.healthGraphics.fillRect(3, 3, filled, 6);
        // Reaching 0 calls gameOver only once, because gameOver sets gameState to 1.
        if (this.health == 0 && this.gameState != 1) {
            this.gameOver();
        }
    }

    void adjustSlot(int slot, int delta) {
        // cheatMode blocks only decreases; increases still apply.
        if (this.cheatMode && delta < 0) {
            return;
        }
        // Any result below 0 becomes 0, even delta 0 on a slot at -1, so a slot marked unavailable
        // becomes available if it is passed here. The cap of 99 keeps drawTwoDigit within two
        // digits.
        this.ammo[slot] = this.ammo[slot] + delta;
        if (this.ammo[slot] < 0) {
            this.ammo[slot] = 0;
        }
        if (this.ammo[slot] > 99) {
            this.ammo[slot] = 99;
        }
        // The box always shows selectedSlot, not necessarily the slot just changed; it is cleared
        // to the dark colour and redrawn from scratch.
        this.hudGraphics.setClip(3, 1, 21, 16);
        this.hudGraphics.setColor(64, 6, 2);
        this.hudGraphics.fillRect(3, 1, 22, 16);
        if (this.ammo[this.selectedSlot] < 0) {
            return;
        }
        this.drawSlotCounter(this.hudGraphics, this.selectedSlot, this.ammo[this.selectedSlot], 0, 0);
    }

    /**
     * images[13] is a strip of 21-pixel icons; shifting it left by 21 * slot shows icon number
     * slot through the 21 by 16 clip, so slot 2 is drawn at x + 3 - 42. The count is left out
     * while slot 4 is selected.
     */
    void drawSlotCounter(Graphics graphics, int slot, int value, int x, int y) {
        graphics.setClip(x + 3, y + 1, 21, 16);
        graphics.drawImage(this.images[13], x + 3 - 21 * slot, y + 1, Graphics.TOP | Graphics.LEFT);
        if (this.selectedSlot == 4) {
            return;
        }
        this.drawTwoDigit(value, graphics, x + 14, 11, false);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * images[92] holds the digits 0 to 9 as 5-pixel glyphs, and each digit shows through a 5 by 6
     * clip with the strip shifted left 5 pixels per digit. Example: 37 draws 3 at x and 7 at x +
     * 5, while 7 draws only the 7 at x + 5 unless pad is set. Values must stay below 100.
     */
    void drawTwoDigit(int value, Graphics graphics, int x, int y, boolean pad) {
        int digit0 = value / 10;
        if (pad || digit0 > 0) {
            graphics.setClip(x + 0, y, 5, 6);
            graphics.drawImage(this.images[92], x + 0 - 5 * digit0, y, Graphics.TOP | Graphics.LEFT);
        }
        int digit1 = value % 10;
        graphics.setClip(x + 5, y, 5, 6);
        graphics.drawImage(this.images[92], x + 5 - 5 * digit1, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * Canvas and game loop in one object. run holds the loop on gameThread, the key callbacks
     * arrive on the UI thread, paint draws the current state, and all of them share state through
     * the midlet fields.
     */
    static class GameCanvas extends Canvas implements Runnable {
        private final LorreDex_2 midlet;

        /**
         * When the canvas is hidden during play, the game is paused and the menu shown so that
         * play does not go on off screen; other states are left alone.
         */
        protected void hideNotify() {
            if (this.midlet.currentState == 0) {
                this.midlet.paused = true;
                this.resetToMainMenu();
                this.sleepAndRepaint(0);
            }
        }

        /**
         * Loads the settings and selects New Game, because the resume row is hidden while paused
         * is false. currentState is already -1, so setState(-1) changes nothing.
         */
        GameCanvas(LorreDex_2 midlet) {
            this.midlet = midlet;
            midlet.loadSettings();
            this.setSelection(0, true);
            this.setState(-1);
        }

        public void resetLevel() {
            // The first call after the title was shown frees the title by pointing images[99] at
            // the placeholder, shows the loading screen and loads everything; later calls find the
            // placeholder and skip the load. The method runs inside handleBriefingKey on the UI
            // thread and ends by entering state 0.
            if (this.midlet.images[99] != this.midlet.currentBackground) {
                this.midlet.images[99] = this.midlet.currentBackground;
                this.setState(7);
                this.loadResources();
                // 50 leaves no dark fill in the loading bar, so it shows complete before play
                // starts.
                this.midlet.loadCount = 50;
                this.sleepAndRepaint(0);
            }
            this.midlet.menuItems = MAIN_MENU_ITEMS;
            this.setSelection(0, true);
            this.stopTimer();
            this.midlet.canContinue = true;
            this.midlet.saveSettings();
            // Rebuilds levelStrings[1] from the current mission's level file; the grid loop below
            // parses it.
            this.midlet.loadLevel(this.midlet.mission);
            this.midlet.facing2 = 6;
            // These use playerX and playerY from the previous level; projectPosition recomputes
            // them once the mission start has been placed.
            this.midlet.playerCol = this.midlet.playerX / 60;
            this.midlet.playerRow = this.midlet.playerY / 60;
            this.midlet.cellOffsetX = 24;
            this.midlet.cellOffsetY = 30;
            // With cellOffsetX 24 and cellOffsetY 30, this gives cameraX -6 and cameraY 0.
            this.midlet.cameraX = this.midlet.cellOffsetX - 30;
            this.midlet.cameraY = 30 - this.midlet.cellOffsetY;
            this.midlet.verticalScale = 15;
            this.midlet.walkPhase = 0;
            this.midlet.animTick = 0;
            this.midlet.blockedFlag = 0;
            // Slots 0 to 6 are kept for the player's charge, shots, projectile and explosion, so
            // map units start at slot 7.
            this.midlet.entityCount = 7;
            this.midlet.active = 0;
            this.midlet.health = 38;
            this.midlet.edgeMargin = 5;
            this.midlet.alive = 0;
            this.midlet.facing = 0;
            this.midlet.flashTimer = 0;
            this.midlet.controlLock = 0;
            this.midlet.weaponTimer = 0;
            this.midlet.gameState = 0;
            this.midlet.moveTimerA = 0;
            this.midlet.moveTimerB = 0;
            this.midlet.flipB = 0;
            this.midlet.flashFrame = 0;
            this.midlet.shotTimerB = 0;
            this.midlet.hudMessage = null;
            this.midlet.clockText = "";
            this.midlet.messageTimer = 0;
            this.midlet.objectiveDone = false;
            this.midlet.turnDir = 0;
            this.midlet.moveDir = 0;
            for (int i = 0; i < 80; ++i) {
                this.midlet.unitState[i] = 0;
                this.midlet.angle[i] = 0;
                this.midlet.unitCounter[i] = 0;
            }
            this.midlet.paused = false;
            this.midlet.regionRevealed = false;
            this.midlet.cutscene = false;
            this.midlet.selectedSlot = 0;
            this.midlet.globalTicks = 0;
            this.midlet.animFrameIndex = 0;
            this.midlet.animTicks = 0;
            this.midlet.animIndex = 0;
            this.midlet.revealedRow = 0;
            this.midlet.revealedCol = 0;
            this.midlet.markerY = 0;
            this.midlet.markerX = 0;
            this.midlet.cameraY2 = 0;
            this.midlet.cameraX2 = 0;
            this.midlet.lastRow = 0;
            this.midlet.lastCol = 0;
            this.midlet.lastSafeY = 0;
            this.midlet.lastSafeX = 0;
            this.midlet.towerCount = 0;
            this.midlet.wireY = 0;
            this.midlet.wireX = 0;
            this.midlet.towerCol = 0;
            this.midlet.soldierCount = 0;
            // Starting at Integer.MAX_VALUE makes any tower's row smaller.
            this.midlet.towerRow = Integer.MAX_VALUE;
            this.midlet.deadline = 0;
            this.midlet.blastFrame = this.midlet.pathPoints.length;
            this.midlet.spotterFrame = -1;
            this.midlet.nextAnimation = -1;
            this.midlet.disguised = false;
            this.midlet.exitOpen = false;
            this.midlet.clockDirty = false;
            this.midlet.clockShown = false;
            this.midlet.showHelp = false;
            this.midlet.alarm = false;
            int soldierHits = 2;
            int officerHits = 3;
            int dogHits = 1;
            // The hit counts rise with difficulty. Any other difficulty keeps the case-1 numbers.
            switch (this.midlet.difficulty) {
                case 0: {
                    soldierHits = 1;
                    officerHits = 2;
                    dogHits = 1;
                    break;
                }
                case 1: {
                    soldierHits = 2;
                    officerHits = 3;
                    dogHits = 1;
                    break;
                }
                case 2: {
                    soldierHits = 3;
                    officerHits = 4;
                    dogHits = 3;
                }
            }
            // entityCount is 7 here, so this clears only the reserved slots 0 to 6.
            for (int i = 0; i < this.midlet.entityCount; ++i) {
                this.midlet.unitActive[i] = 0;
            }
            // Parses every grid cell. Characters from '@' (64) up are hidden cells whose code is
            // the character minus 64. Codes 24 to 30 become units and leave an empty cell behind,
            // and every other code is copied into both maps. Example: 'L' (76) is hidden code 12
            // and is stored as -13.
            for (int row = 0; row < 40; ++row) {
                for (int column = 0; column < 40; ++column) {
                    // With loadLevel's layout, tileMap[row][column] receives level byte (column -
                    // 3) + (row - 3) * 34.
                    char originalChar = this.midlet.levelStrings[1].charAt(column * 40 + row);
                    int overrideValue = -(1 + (originalChar - 64));
                    int effectiveChar = originalChar >= '@' ? originalChar - 64 : originalChar;
                    if (effectiveChar < 24 || effectiveChar > 30) {
                        if (originalChar >= '@') {
                            this.midlet.objectMap[row][column] = (byte) overrideValue;
                            this.midlet.tileMap[row][column] = (byte) overrideValue;
                        } else {
                            this.midlet.objectMap[row][column] = (byte) originalChar;
                            this.midlet.tileMap[row][column] = (byte) originalChar;
                        }
                        continue;
                    } else if (originalChar >= '@') {
                        this.midlet.objectMap[row][column] = -1;
                        this.midlet.tileMap[row][column] = -1;
                    } else {
                        this.midlet.objectMap[row][column] = 0;
                        this.midlet.tileMap[row][column] = 0;
                    }
                    // A unit cell places the unit 20 units into the cell on each axis, and codes
                    // 24 to 30 become 1 to 7 before the switch.
                    this.midlet.angle[this.midlet.entityCount] = 0;
                    this.midlet.unitX[this.midlet.entityCount] = row * 60 + 20;
                    this.midlet.unitY[this.midlet.entityCount] = column * 60 + 20;
                    this.midlet.unitType[this.midlet.entityCount] = (byte) (effectiveChar - 23);
                    this.midlet.unitActive[this.midlet.entityCount] = 1;
                    this.midlet.unitState[this.midlet.entityCount] = 0;
                    // Codes 1 and 2 become type 4 and codes 3 and 4 become type 3, each pair
                    // taking heading 6 or 0; code 5 becomes type 1; codes 6 and 7 stay inactive
                    // but still use a slot.
                    switch (this.midlet.unitType[this.midlet.entityCount]) {
                        case 1: {
                            this.midlet.unitType[this.midlet.entityCount] = 4;
                            this.midlet.unitHit[this.midlet.entityCount] = (byte)soldierHits;
                            this.midlet.angle[this.midlet.entityCount] = 6;
                            ++this.midlet.soldierCount;
                            break;
                        }
                        case 2: {
                            this.midlet.unitType[this.midlet.entityCount] = 4;
                            this.midlet.unitHit[this.midlet.entityCount] = (byte)soldierHits;
                            this.midlet.angle[this.midlet.entityCount] = 0;
                            ++this.midlet.soldierCount;
                            break;
                        }
                        case 3: {
                            this.midlet.unitType[this.midlet.entityCount] = 3;
                            this.midlet.unitHit[this.midlet.entityCount] = (byte)officerHits;
                            this.midlet.angle[this.midlet.entityCount] = 6;
                            ++this.midlet.soldierCount;
                            break;
                        }
                        case 4: {
                            this.midlet.unitType[this.midlet.entityCount] = 3;
                            this.midlet.unitHit[this.midlet.entityCount] = (byte)officerHits;
                            this.midlet.angle[this.midlet.entityCount] = 0;
                            ++this.midlet.soldierCount;
                            break;
                        }
                        case 5: {
                            this.midlet.unitType[this.midlet.entityCount] = 1;
                            this.midlet.unitHit[this.midlet.entityCount] = (byte)dogHits;
                            break;
                        }
                        default: {
                            this.midlet.unitActive[this.midlet.entityCount] = 0;
                        }
                    }
                    // Adding 12 half of the time turns the heading around, so units start on one
                    // of the four axis headings 0, 6, 12 or 18 that the sight test in
                    // updateEntities handles.
                    this.midlet.angle[this.midlet.entityCount] = (byte) ((this.midlet.angle[this.midlet.entityCount] + 12 * this.midlet.gameCanvas.randomInt(2)) % 24);
                    this.midlet.cooldown[this.midlet.entityCount] = 0;
                    this.midlet.spriteDir[this.midlet.entityCount] = 0;
                    // Types 3 and 4 reserve the next two slots for their shot pair, 8 then -8, so
                    // each takes three slots. Near the 80-slot limit entityCount stops growing,
                    // and any later units overwrite the same slot.
                    if (this.midlet.unitType[this.midlet.entityCount] == 3 || this.midlet.unitType[this.midlet.entityCount] == 4) {
                        this.midlet.unitType[this.midlet.entityCount + 1] = 8;
                        this.midlet.unitType[this.midlet.entityCount + 2] = -8;
                        this.midlet.unitActive[this.midlet.entityCount + 1] = 0;
                        this.midlet.unitActive[this.midlet.entityCount + 2] = 0;
                        if (this.midlet.entityCount + 3 < 79) {
                            this.midlet.entityCount = (byte) (this.midlet.entityCount + 3);
                            continue;
                        }
                        continue;
                    }
                    if (this.midlet.entityCount + 1 >= 80) continue;
                    this.midlet.entityCount = (byte) (this.midlet.entityCount + 1);
                }
            }
            // Per-mission start: the floor image for images[88], the facing, the start cell, the
            // exit rectangle and the weapon counts, all in level coordinates before the 3-cell
            // shift below; -1 marks a slot as unavailable.
            switch (this.midlet.mission) {
                case 1: {
                    this.midlet.images[88] = this.midlet.images[12];
                    this.midlet.facing2 = 6;
                    this.midlet.playerX = 28;
                    this.midlet.playerY = 17;
                    this.midlet.exitMinCol = 3;
                    this.midlet.exitMinRow = 21;
                    this.midlet.exitMaxCol = 5;
                    this.midlet.exitMaxRow = 22;
                    this.midlet.ammo[0] = 30;
                    this.midlet.ammo[1] = -1;
                    this.midlet.ammo[2] = 3;
                    this.midlet.ammo[3] = 0;
                    this.midlet.ammo[4] = -1;
                    break;
                }
                case 2: {
                    this.midlet.images[88] = this.midlet.images[18];
                    this.midlet.facing2 = 18;
                    this.midlet.playerX = 2;
                    this.midlet.playerY = 3;
                    this.midlet.exitMinCol = 33;
                    this.midlet.exitMinRow = 2;
                    this.midlet.exitMaxCol = 33;
                    this.midlet.exitMaxRow = 3;
                    this.midlet.ammo[0] = 20;
                    this.midlet.ammo[1] = -1;
                    this.midlet.ammo[2] = -1;
                    this.midlet.ammo[3] = -1;
                    this.midlet.ammo[4] = -1;
                    break;
                }
                case 3: {
                    this.midlet.images[88] = this.midlet.images[12];
                    this.midlet.facing2 = 24;
                    this.midlet.playerX = 29;
                    this.midlet.playerY = 3;
                    this.midlet.exitMinCol = 18;
                    this.midlet.exitMinRow = 0;
                    this.midlet.exitMaxCol = 19;
                    this.midlet.exitMaxRow = 0;
                    this.midlet.ammo[0] = 15;
                    this.midlet.ammo[1] = -1;
                    this.midlet.ammo[2] = 0;
                    this.midlet.ammo[3] = 0;
                    this.midlet.ammo[4] = -1;
                    break;
                }
                case 4: {
                    this.midlet.images[88] = this.midlet.images[12];
                    this.midlet.facing2 = 18;
                    this.midlet.playerX = 2;
                    this.midlet.playerY = 8;
                    this.midlet.exitMinCol = 11;
                    this.midlet.exitMinRow = 31;
                    this.midlet.exitMaxCol = 12;
                    this.midlet.exitMaxRow = 31;
                    this.midlet.ammo[0] = 15;
                    this.midlet.ammo[1] = -1;
                    this.midlet.ammo[2] = 0;
                    this.midlet.ammo[3] = -1;
                    this.midlet.ammo[4] = -1;
                    break;
                }
                case 5: {
                    this.midlet.images[88] = this.midlet.images[12];
                    this.midlet.facing2 = 8;
                    this.midlet.playerX = 14;
                    this.midlet.playerY = 28;
                    this.midlet.exitMinCol = 5;
                    this.midlet.exitMinRow = 31;
                    this.midlet.exitMaxCol = 6;
                    this.midlet.exitMaxRow = 32;
                    this.midlet.ammo[0] = 0;
                    this.midlet.ammo[1] = -1;
                    this.midlet.ammo[2] = 0;
                    this.midlet.ammo[3] = -1;
                    this.midlet.ammo[4] = -1;
                }
            }
            // cheatMode overrides the per-mission counts; slot 3 keeps its mission value.
            if (this.midlet.cheatMode) {
                this.midlet.ammo[0] = 99;
                this.midlet.ammo[1] = -1;
                this.midlet.ammo[2] = 99;
                this.midlet.ammo[4] = 1;
            }
            // Shift from level coordinates to map coordinates past the 3-cell border.
            this.midlet.exitMinCol += 3;
            this.midlet.exitMinRow += 3;
            this.midlet.exitMaxCol += 3;
            this.midlet.exitMaxRow += 3;
            // The start cell becomes its centre in world units, e.g. mission 1 gives (28 + 3) * 60 +
            // 30 = 1890.
            this.midlet.playerX = (this.midlet.playerX + 3) * 60 + 30;
            this.midlet.playerY = (this.midlet.playerY + 3) * 60 + 30;
            // Recomputes the player cell, the in-cell offset and the camera for the new start.
            this.projectPosition();
            // Missions 3 and 5 open the hidden region next to the start, then clear regionRevealed
            // so that the next door the player enters reveals its region again.
            if (this.midlet.mission == 5 || this.midlet.mission == 3) {
                this.setRegionRevealed(this.midlet.playerX / 60, this.midlet.playerY / 60, true);
                this.midlet.regionRevealed = false;
            }
            if (this.midlet.mission == 3) {
                // Reseeding with the seed taken at startup makes mission 3 clear the same tiles on
                // every restart during this run.
                this.midlet.random = new Random(this.midlet.seed);
                // Counts the code-12 tiles, hidden or not, since readCell decodes hidden cells.
                int bombs = 0;
                for (int row = 0; row < 40; ++row) {
                    for (int column = 0; column < 40; ++column) {
                        if (this.midlet.readCell(row, column, this.midlet.tileMap) != 12) continue;
                        ++bombs;
                    }
                }
                // Clears randomly chosen tiles of type 12 until only five remain
                do {
                    // pick runs from 1 to bombs. The inner test decrements it only on cells still
                    // holding 12, so the pick-th remaining one is cleared. Example: 8 such tiles
                    // take three passes and leave 5. The do-while clears at least one tile even
                    // when 5 or fewer exist.
                    int pick = 1 + this.randomInt(bombs);
                    for (int row = 0; row < 40; ++row) {
                        for (int column = 0; column < 40; ++column) {
                            if (this.midlet.readCell(row, column, this.midlet.tileMap) != 12 || --pick != 0) continue;
                            this.midlet.writeCell(row, column, this.midlet.tileMap, 0);
                        }
                    }
                } while (--bombs > 5);
                // 480 seconds below hard and 360 on hard. In mission 3, ammo[3] counts the code-12
                // pickups collected, and five complete the objective.
                this.startCountdown(this.midlet.difficulty < 2 ? 480 : 360);
            }
            this.midlet.blinkState = 0;
            if (this.midlet.firstRun == 0) {
                this.midlet.firstRun = 1;
                this.midlet.toggle = 1;
            } else {
                this.midlet.toggle = 0;
            }
            this.midlet.quitting = false;
            this.midlet.sideFlag = 0;
            this.midlet.animFrame2 = 0;
            // Calling setHealth and adjustSlot with the current values redraws the health bar and
            // the weapon box into their buffers for the new level.
            this.midlet.setHealth(this.midlet.health);
            this.midlet.adjustSlot(this.midlet.selectedSlot, 0);
            System.gc();
            this.midlet.gameCanvas.setState(0);
            System.gc();
            System.out.println("memgame:" + Runtime.getRuntime().freeMemory());
        }

        void playSound(int index) {
            // With sound off, nothing is stopped or started.
            if (!this.midlet.soundOn) {
                return;
            }
            try {
                for (int i = 0; i < this.midlet.players.length; i++) {
                    // Every other player that is not just realized is deallocated, which also stops
                    // one that is playing. An exception, e.g. from a closed player, ends the loop for
                    // the rest.
                    if (this.midlet.players[i].getState() != Player.REALIZED && i != index) {
                        this.midlet.players[i].deallocate();
                    }
                }
            } catch (Exception exception) {
            }
            // Starting the requested player sets soundState; a failure, such as a player that
            // never loaded, is ignored.
            try {
                this.midlet.players[index].start();
                this.midlet.soundState = 1;
            } catch (Exception exception) {
            }
        }

        void updateEntities() {
            int i;
            // Clears the packed lists of the 40 by 40 cells. Units register again below in the
            // cell they end up in, and drawScene empties the lists again while drawing.
            for (i = 0; i < 40; ++i) {
                for (int j = 0; j < 40; ++j) {
                    midlet.cellUnits[i][j] = 0;
                }
            }
            midlet.collisionCount = 0;
            midlet.active = 0;
            // Only slots below entityCount are updated. Each active slot sets active to 1 before
            // its type's case runs.
            for (i = 0; i < midlet.entityCount; ++i) {
                if (midlet.unitActive[i] == 0) continue;
                midlet.active = 1;
                switch (midlet.unitType[i]) {
                    case -8: 
                    case 8: {
                        try {
                            // A shot standing in a hidden cell or a door cell is removed.
                            byte tile = midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60];
                            if (tile < 0 || tile == 3) {
                                midlet.clearShot(i);
                                break;
                            }
                            if (midlet.unitActive[i] != 1) break;
                            midlet.projectUnit(i);
                            // unitCounter is 0 only on a shot's first frame, so the first step
                            // uses single velocity and later steps use double.
                            int nextX = midlet.unitX[i] + midlet.unitDx[i] * (midlet.unitCounter[i] == 0 ? 1 : 2);
                            int nextY = midlet.unitY[i] + midlet.unitDy[i] * (midlet.unitCounter[i] == 0 ? 1 : 2);
                            // The -8 half first takes three quarter-velocity steps, so a wall
                            // between the old and the new point removes the pair; its position is
                            // then set to the full step either way.
                            if (midlet.unitType[i] == -8) {
                                int probeDy;
                                int probeDx = midlet.unitDx[i] >> 2;
                                if (probeDx == 0) {
                                    probeDx = 1;
                                }
                                if ((probeDy = midlet.unitDy[i] >> 2) == 0) {
                                    probeDy = 1;
                                }
                                int step = 0;
                                while (step < 3) {
                                    midlet.unitX[i] += probeDx;
                                    midlet.unitY[i] += probeDy;
                                    if (checkTile(midlet.unitX[i] / 60, midlet.unitY[i] / 60, 0) == 0) {
                                        midlet.clearShot(i);
                                        break;
                                    }
                                    ++step;
                                }
                                midlet.unitX[i] = nextX;
                                midlet.unitY[i] = nextY;
                            } else {
                                midlet.unitX[i] = nextX;
                                midlet.unitY[i] = nextY;
                            }
                            if (checkTile(midlet.unitX[i] / 60, midlet.unitY[i] / 60, 0) == 0) {
                                midlet.clearShot(i);
                                break;
                            }
                            // 2400 is the map size: 40 cells of 60 units.
                            if (midlet.unitX[i] < 0 || midlet.unitY[i] < 0 || midlet.unitX[i] > 2400 || midlet.unitY[i] > 2400) {
                                midlet.clearShot(i);
                                break;
                            }
                            // each cell packs the ids (index + 1) of the entities in it, 7 bits per id
                            midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                            // An int holds four full 7-bit groups, and ids up to 80 fit in one
                            // group.
                            midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                            midlet.projectUnit(i);
                            // A shot that reaches a tile-8 cell sets it off at once. The explosion
                            // task runs on this thread at the cell centre with owner -1, which
                            // plays no sound, so this code plays sound 1 itself.
                            if (midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60] == 8) {
                                midlet.clearShot(i);
                                new GameTask(this, 1, -1, midlet.unitX[i] / 60 * 60 + 30, midlet.unitY[i] / 60 * 60 + 30).run();
                                playSound(1);
                            }
                            // Slots 0 to 2 are never hurt by this check. The first contact only
                            // sets the nonzero marker and keeps the shot for one more frame. A
                            // contact on any later frame, when the marker is no longer 0, calls
                            // clearShot.
                            if (i > 2 && Math.abs(midlet.screenDx[i]) < 20 && Math.abs(midlet.screenDy[i]) < 20) {
                                midlet.setHealth(midlet.health - 2);
                                midlet.flashTimer = 3;
                                if (midlet.unitCounter[i] == 0) {
                                    midlet.unitCounter[i] = 48879;
                                    break;
                                }
                                midlet.clearShot(i);
                                break;
                            }
                            // Player shots (slots 1 and 2) expire once their counter passes 10;
                            // enemy shots fly until they hit something or leave the map.
                            midlet.unitCounter[i]++;
                            if (i > 2 || midlet.unitCounter[i] <= 10) break;
                            midlet.clearShot(i);
                            break;
                        }
                        catch (Exception e) {
                            midlet.clearShot(i);
                        }
                        break;
                    }
                    case 1: {
                        // A type-1 unit on a hidden or door cell does nothing this frame.
                        byte tile = midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60];
                        if (tile < 0 || tile == 3 || midlet.unitActive[i] == 0) break;
                        // Units in mode 4 do not move, and none move during the end-of-level state
                        // 6.
                        if (midlet.unitState[i] != 4 && midlet.currentState != 6) {
                            int oldCellX = midlet.unitX[i] / 60;
                            int oldCellY = midlet.unitY[i] / 60;
                            switch (midlet.unitState[i]) {
                                case 0: {
                                    // Mode 0 waits until the player is within 200 units on both
                                    // axes.
                                    if (Math.abs(midlet.unitX[i] - midlet.playerX) >= 200 || Math.abs(midlet.unitY[i] - midlet.playerY) >= 200) break;
                                    setUnitState(i, 2);
                                    break;
                                }
                                case 2: {
                                    // Mode 2 steps 4 units per axis toward the player, keeps an
                                    // 8-unit dead zone and moves only into passable cells.
                                    int speed = 4;
                                    if (midlet.unitX[i] > midlet.playerX + 8 && checkTile((midlet.unitX[i] - speed) / 60, midlet.unitY[i] / 60, 0) == 1) {
                                        midlet.unitX[i] -= speed;
                                    } else if (midlet.unitX[i] < midlet.playerX - 8 && checkTile((midlet.unitX[i] + speed) / 60, midlet.unitY[i] / 60, 0) == 1) {
                                        midlet.unitX[i] += speed;
                                    }
                                    if (midlet.unitY[i] > midlet.playerY + 8 && checkTile(midlet.unitX[i] / 60, (midlet.unitY[i] - speed) / 60, 0) == 1) {
                                        midlet.unitY[i] -= speed;
                                    } else if (midlet.unitY[i] < midlet.playerY - 8 && checkTile(midlet.unitX[i] / 60, (midlet.unitY[i] + speed) / 60, 0) == 1) {
                                        midlet.unitY[i] += speed;
                                    }
                                    midlet.unitCounter[i]++;
                                    // In chase mode unitCounter counts frames; after 600 frames
                                    // the unit gives up and returns to state 0.
                                    if (midlet.unitCounter[i] <= 600) break;
                                    midlet.unitCounter[i] = 0;
                                    setUnitState(i, 0);
                                    break;
                                }
                            }
                            // Moving into another cell calls updateTile with mode 0, which can
                            // shut the door cell just left and then restores regionRevealed.
                            if (midlet.unitX[i] / 60 != oldCellX || midlet.unitY[i] / 60 != oldCellY) {
                                updateTile(midlet.unitX[i] / 60, midlet.unitY[i] / 60, oldCellX, oldCellY, 0);
                            }
                        }
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                        midlet.projectUnit(i);
                        if (midlet.cooldown[i] > 0) {
                            midlet.cooldown[i]--;
                        }
                        if (midlet.unitState[i] == 4 || midlet.currentState == 6) break;
                        // Touching the player, with view offsets under 20 on both axes, costs 2
                        // health per frame and starts the hit flash.
                        if (Math.abs(midlet.screenDx[i]) < 20 && Math.abs(midlet.screenDy[i]) < 20) {
                            midlet.setHealth(midlet.health - 2);
                            midlet.flashTimer = 3;
                            // force << 2 is -12, so subtracting it moves the unit 12 units further
                            // from the player on each axis where it lies outside the 8-unit
                            // dead zone. That is a knockback, taken only into passable tiles.
                            int force = -3;
                            if (midlet.unitX[i] > midlet.playerX + 8 && checkTile((midlet.unitX[i] - (force << 2)) / 60, midlet.unitY[i] / 60, 0) == 1) {
                                midlet.unitX[i] -= force << 2;
                            }
                            if (midlet.unitX[i] < midlet.playerX - 8 && checkTile((midlet.unitX[i] + (force << 2)) / 60, midlet.unitY[i] / 60, 0) == 1) {
                                midlet.unitX[i] += force << 2;
                            }
                            if (midlet.unitY[i] > midlet.playerY + 8 && checkTile(midlet.unitX[i] / 60, (midlet.unitY[i] - (force << 2)) / 60, 0) == 1) {
                                midlet.unitY[i] -= force << 2;
                            }
                            if (midlet.unitY[i] < midlet.playerY - 8 && checkTile(midlet.unitX[i] / 60, (midlet.unitY[i] + (force << 2)) / 60, 0) == 1) {
                                midlet.unitY[i] += force << 2;
                            }
                            playSound(6);
                        }
                        // The unit is hit when slot 1 is active and slot 1 or slot 2 lies within
                        // 22 on x and 30 on y. damageEnemy runs on every such frame; the shot is
                        // marked with 48879 on first contact and removed on the next.
                        if (midlet.unitState[i] == 4 || midlet.unitActive[1] <= 0 || midlet.currentState == 6 || (Math.abs(midlet.unitX[i] - midlet.unitX[1]) >= 22 || Math.abs(midlet.unitY[i] - midlet.unitY[1]) >= 30) && (Math.abs(midlet.unitX[i] - midlet.unitX[2]) >= 22 || Math.abs(midlet.unitY[i] - midlet.unitY[2]) >= 30)) break;
                        damageEnemy(i);
                        if (midlet.unitCounter[1] == 0) {
                            midlet.unitCounter[1] = 48879;
                            break;
                        }
                        midlet.clearShot(1);
                        break;
                    }
                    case 3: 
                    case 4: {
                        // Types 3 and 4 share this case; on a hidden or door cell they stay
                        // frozen.
                        byte tile = midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60];
                        if (tile < 0 || tile == 3) break;
                        if (midlet.unitState[i] != 4 && midlet.unitActive[i] == 1 && midlet.currentState != 6) {
                            switch (midlet.unitState[i]) {
                                case 0: {
                                    // Mode 0 patrols 2 units per frame along the heading and turns
                                    // back when blocked. Heading 0 gives dx 2 and dy 0; heading 6
                                    // gives dx 0 and dy 2.
                                    int dx = 2 * midlet.cosDeg(midlet.angle[i] * 15) >> 12;
                                    int dy = 2 * midlet.sinDeg(midlet.angle[i] * 15) >> 12;
                                    if (checkTile((midlet.unitX[i] + dx) / 60, (midlet.unitY[i] + dy) / 60, 0) == 1) {
                                        midlet.unitX[i] += dx;
                                        midlet.unitY[i] += dy;
                                    } else {
                                        midlet.angle[i] = (byte)((midlet.angle[i] + 12) % 24);
                                    }
                                    // A type 4 unit also turns back after 180 frames of patrol.
                                    if (midlet.unitType[i] == 4 && midlet.unitCounter[i] > 180) {
                                        midlet.angle[i] = (byte)((midlet.angle[i] + 12) % 24);
                                        midlet.unitCounter[i] = 0;
                                    }
                                    midlet.unitCounter[i]++;
                                    // Sight is tested only when facing one of the four axis
                                    // directions (0, 6, 12 or 18). It covers 200 units ahead and
                                    // 100 to either side, for both the player and slot 1.
                                    // Any other angle returns the unit to state 0.
                                    if (midlet.angle[i] == 0) {
                                        if (Math.abs(midlet.unitY[i] - midlet.playerY) < 100 && midlet.unitX[i] - midlet.playerX > -200 && midlet.unitX[i] - midlet.playerX < 0) {
                                            setUnitState(i, 2);
                                        }
                                        if (midlet.unitActive[1] != 1 || Math.abs(midlet.unitY[i] - midlet.unitY[1]) >= 100 || midlet.unitX[i] - midlet.unitX[1] <= -200 || midlet.unitX[i] - midlet.unitX[1] >= 0) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    if (midlet.angle[i] == 12) {
                                        if (Math.abs(midlet.unitY[i] - midlet.playerY) < 100 && midlet.unitX[i] - midlet.playerX > 0 && midlet.unitX[i] - midlet.playerX < 200) {
                                            setUnitState(i, 2);
                                        }
                                        if (midlet.unitActive[1] != 1 || Math.abs(midlet.unitY[i] - midlet.unitY[1]) >= 100 || midlet.unitX[i] - midlet.unitX[1] <= 0 || midlet.unitX[i] - midlet.unitX[1] >= 200) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    if (midlet.angle[i] == 6) {
                                        if (Math.abs(midlet.unitX[i] - midlet.playerX) < 100 && midlet.unitY[i] - midlet.playerY > -200 && midlet.unitY[i] - midlet.playerY < 0) {
                                            setUnitState(i, 2);
                                        }
                                        if (midlet.unitActive[1] != 1 || Math.abs(midlet.unitX[i] - midlet.unitX[1]) >= 100 || midlet.unitY[i] - midlet.unitY[1] <= -200 || midlet.unitY[i] - midlet.unitY[1] >= 0) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    if (midlet.angle[i] == 18) {
                                        if (Math.abs(midlet.unitX[i] - midlet.playerX) < 100 && midlet.unitY[i] - midlet.playerY > 0 && midlet.unitY[i] - midlet.playerY < 200) {
                                            setUnitState(i, 2);
                                        }
                                        if (midlet.unitActive[1] != 1 || Math.abs(midlet.unitX[i] - midlet.unitX[1]) >= 100 || midlet.unitY[i] - midlet.unitY[1] <= 0 || midlet.unitY[i] - midlet.unitY[1] >= 200) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    setUnitState(i, 0);
                                    break;
                                }
                                case 2: {
                                    // Mode 2 fires only while its shot-pair slot is free, and then
                                    // on a 1 in 15 chance per frame.
                                    if (midlet.unitActive[i + 1] != 0 || randomInt(15) != 0) break;
                                    midlet.unitCounter[i + 1] = midlet.unitCounter[i + 2] = 0;
                                    midlet.unitActive[i + 1] = 1;
                                    midlet.unitType[i + 1] = 8;
                                    midlet.unitX[i + 1] = midlet.unitX[i];
                                    midlet.unitY[i + 1] = midlet.unitY[i];
                                    int dxTarget = midlet.playerX - midlet.unitX[i];
                                    int dyTarget = midlet.playerY - midlet.unitY[i];
                                    int dist = midlet.integerSqrt(dxTarget * dxTarget + dyTarget * dyTarget);
                                    // A zero distance occurs when the shooter stands on the player's
                                    // point; forcing 1 keeps the divisions below from dividing by
                                    // zero.
                                    if (dist == 0) {
                                        dist = 1;
                                    }
                                    // A target farther than 240 after 10 frames of alert makes the
                                    // unit patrol again; setUnitState zeroes its counter, and the
                                    // increment below makes it 1.
                                    if (dist > 240 && midlet.unitCounter[i] > 10) {
                                        setUnitState(i, 0);
                                    }
                                    // Within 480, the shot moves at speed 20 toward the player,
                                    // since (d << 12) / dist is the unit vector in 12-bit fixed
                                    // point. Example: a target 300 units straight along x gives
                                    // 4096, times 20 then >> 12, so unitDx 20 and unitDy 0. Beyond
                                    // 480 the pair is cleared again.
                                    if (dist < 480) {
                                        midlet.unitDx[i + 1] = (dxTarget << 12) / dist * 20 >> 12;
                                        midlet.unitDy[i + 1] = (dyTarget << 12) / dist * 20 >> 12;
                                        midlet.unitActive[i + 2] = 1;
                                        midlet.unitType[i + 2] = -8;
                                        midlet.unitX[i + 2] = midlet.unitX[i + 1] + midlet.unitDx[i + 1] * 2;
                                        midlet.unitY[i + 2] = midlet.unitY[i + 1] + midlet.unitDy[i + 1] * 2;
                                        midlet.unitDx[i + 2] = midlet.unitDx[i + 1];
                                        midlet.unitDy[i + 2] = midlet.unitDy[i + 1];
                                        playSound(2);
                                    } else {
                                        midlet.clearShot(i + 1);
                                    }
                                    midlet.unitCounter[i]++;
                                    break;
                                }
                            }
                        }
                        // cooldown counts down the hit flash that drawScene shows.
                        if (midlet.cooldown[i] > 0) {
                            midlet.cooldown[i]--;
                        }
                        // Units near the player save this frame's position in unitDx/unitDy;
                        // for these types those arrays hold a position, not a velocity. They are
                        // also queued in collidingIds for the pair check at the end. active
                        // becomes the unit's type.
                        if (midlet.unitActive[i] != 1 || midlet.currentState == 6 || midlet.unitX[i] - midlet.playerX >= 200 || midlet.unitX[i] - midlet.playerX <= -200 || midlet.unitY[i] - midlet.playerY >= 200 || midlet.unitY[i] - midlet.playerY <= -200) {
                            midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                            midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                            midlet.projectUnit(i);
                        } else {
                            midlet.active = midlet.unitType[i];
                            midlet.unitDx[i] = midlet.unitX[i];
                            midlet.unitDy[i] = midlet.unitY[i];
                            midlet.collidingIds[midlet.collisionCount] = i;
                            midlet.collisionCount++;
                            midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                            midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                            midlet.projectUnit(i);
                        }
                        if (midlet.unitState[i] == 4 || midlet.unitActive[1] <= 0 || midlet.currentState == 6 || (Math.abs(midlet.unitX[i] - midlet.unitX[1]) >= 22 || Math.abs(midlet.unitY[i] - midlet.unitY[1]) >= 30) && (Math.abs(midlet.unitX[i] - midlet.unitX[2]) >= 22 || Math.abs(midlet.unitY[i] - midlet.unitY[2]) >= 30)) {
                            // A type 4 unit in mode 4 with counter 1 acts as a pickup within 20
                            // units of the player. It calls adjustSlot(0, 2 + randomInt(3)) once,
                            // because its counter is then zeroed.
                            if (midlet.unitType[i] != 4 || midlet.unitState[i] != 4 || midlet.unitCounter[i] != 1 || Math.abs(midlet.unitX[i] - midlet.playerX) >= 20 || Math.abs(midlet.unitY[i] - midlet.playerY) >= 20) break;
                            midlet.unitCounter[i] = 0;
                            midlet.adjustSlot(0, 2 + randomInt(3));
                            playSound(8);
                            break;
                        }
                        damageEnemy(i);
                        if (midlet.unitCounter[1] == 0) {
                            midlet.unitCounter[1] = 48879;
                            break;
                        }
                        midlet.clearShot(1);
                        break;
                    }
                    case 6: {
                        // Advances blastFrame one step per frame up to pathPoints.length,
                        // clearing slot 4 when it takes the last step.
                        if (midlet.blastFrame < midlet.pathPoints.length) {
                            if (midlet.blastFrame == midlet.pathPoints.length - 1) {
                                midlet.unitActive[4] = 0;
                            }
                            ++midlet.blastFrame;
                        }
                        // The explosion slot is registered for drawing only outside hidden and
                        // door cells.
                        byte tile = midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60];
                        if (tile < 0 || tile == 3) break;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                        midlet.projectUnit(i);
                        break;
                    }
                    case 7: {
                        // Type 7 lives for three updates; it still registers and can hurt on the
                        // update that switches it off.
                        midlet.unitCounter[i]++;
                        if (midlet.unitCounter[i] == 3) {
                            midlet.unitActive[i] = 0;
                        }
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                        midlet.projectUnit(i);
                        if (Math.abs(midlet.screenDx[i]) < 20 && Math.abs(midlet.screenDy[i]) < 20) {
                            midlet.setHealth(midlet.health - 2);
                            midlet.flashTimer = 3;
                        }
                        // Like a shot, it sets off a tile-8 cell at once.
                        if (midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60] != 8) break;
                        new GameTask(this, 1, -1, midlet.unitX[i] / 60 * 60 + 30, midlet.unitY[i] / 60 * 60 + 30).run();
                        playSound(1);
                        break;
                    }
                    case 9: {
                        if (midlet.unitActive[i] != 1) break;
                        // unitHit counts type 9's flight frames. It moves until the counter
                        // reaches 9, and the move is taken only when checkTile with mode 2 gives
                        // 1. cooldown rises by 5 while the counter is 1 to 4 and falls by 5 from 5
                        // to 9.
                        if (midlet.unitHit[i] < 9) {
                            // Mode 2 of checkTile lets the projectile pass tiles 40, 41, 50 and
                            // 51.
                            if (checkTile((midlet.unitX[i] + midlet.unitDx[i]) / 60, (midlet.unitY[i] + midlet.unitDy[i]) / 60, 2) == 1) {
                                midlet.unitX[i] += midlet.unitDx[i];
                                midlet.unitY[i] += midlet.unitDy[i];
                            }
                            if (midlet.unitHit[i] == 8) {
                                // On its ninth update the projectile schedules its explosion one
                                // second later with owner 3, so the explosion frees slot 3 and
                                // alerts a nearby unit.
                                midlet.timer.schedule(new GameTask(this, 1, 3, midlet.unitX[i], midlet.unitY[i]), 1000L);
                            }
                            midlet.unitHit[i]++;
                            if (midlet.unitHit[i] < 5) {
                                // Starting from throwGrenade's 5, the height runs 10, 15, 20, 25,
                                // then 20, 15, 10, 5 and 0 on the ninth update.
                                midlet.cooldown[i] += 5;
                            } else {
                                midlet.cooldown[i] -= 5;
                            }
                        }
                        byte tile = midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60];
                        // The projectile is not drawn after its first update; it registers for
                        // drawing from the second on.
                        if (tile < 0 || tile == 3 || midlet.unitHit[i] <= 1) break;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                        midlet.projectUnit(i);
                        break;
                    }
                    // Type 10 is only drawn: it registers in its cell and is projected, nothing
                    // more.
                    case 10: {
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                        midlet.projectUnit(i);
                        break;
                    }
                    // Type 11, the charge, stays still and is removed if its cell is hidden or a
                    // door.
                    case 11: {
                        byte tile = midlet.tileMap[midlet.unitX[i] / 60][midlet.unitY[i] / 60];
                        if (tile < 0 || tile == 3) {
                            midlet.clearShot(i);
                            break;
                        }
                        if (midlet.unitActive[i] == 0) break;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] = midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] << 7;
                        midlet.cellUnits[midlet.unitX[i] / 60][midlet.unitY[i] / 60] += i + 1;
                        midlet.projectUnit(i);
                        break;
                    }
                    // Unknown types are switched off.
                    default: {
                        midlet.unitActive[i] = 0;
                    }
                }
            }
            // For each pair of those units closer than 25 on both axes, the first of the pair is
            // set back to the position stored for it in unitDx/unitDy.
            for (i = 0; i < midlet.collisionCount; ++i) {
                for (int j = i + 1; j < midlet.collisionCount; ++j) {
                    if (Math.abs(midlet.unitX[midlet.collidingIds[i]] - midlet.unitX[midlet.collidingIds[j]]) >= 25 || Math.abs(midlet.unitY[midlet.collidingIds[i]] - midlet.unitY[midlet.collidingIds[j]]) >= 25) continue;
                    midlet.unitX[midlet.collidingIds[i]] = midlet.unitDx[midlet.collidingIds[i]];
                    midlet.unitY[midlet.collidingIds[i]] = midlet.unitDy[midlet.collidingIds[i]];
                }
            }
        }

		/**
		 * Activates a dormant enemy near the given coordinates and ready it for
		 * combat.
		 */
		void alertEnemyNear(int x, int y) {
			// Scans all 80 slots and stops at the first type 3 or 4 unit within 180 on both axes
			// whose mode setUnitState actually changes; units already alerted or dead are passed
			// over.
			for (int k = 0; k < 80; k++) {
				if ((midlet.unitType[k] == 3 || midlet.unitType[k] == 4) && Math.abs(x - midlet.unitX[k]) < 180 && Math.abs(y - midlet.unitY[k]) < 180) {
					if (setUnitState(k, 2)) break;
				}
			}
		}

		/**
		 * Takes one hit from an enemy; a killed enemy wakes up another one
		 * nearby.
		 */
		void damageEnemy(int i) {
			// With difficulty 1 a type 4 unit starts with 2 points, so its second hit kills it. A
			// hit that does not kill starts a 3-frame flash and alerts the unit.
			midlet.unitHit[i]--;
			if (midlet.unitHit[i] <= 0) {
				setUnitState(i, 4);
				alertEnemyNear(midlet.unitX[i], midlet.unitY[i]);
			} else {
				midlet.cooldown[i] = 3;
				setUnitState(i, 2);
			}
		}

		/**
		 * Checks whether the given cell can be entered. Mode 1 also picks up
		 * items, mode 2 also lets doors pass.
		 */
		int checkTile(int column, int row, int mode) {
			// Indexed [x cell][y cell]. A hidden (negative) cell is refused in every mode.
			byte cellValue = midlet.tileMap[column][row];
			int result = 0;

			switch (mode) {
				case 0:

					if (cellValue >= 0 && midlet.tileBlocked[cellValue] == 0)
						result = 1;
					break;

				case 1:
					// interactTile reads playerCol and playerRow, so it acts on the player's
					// current cell and not on the tested one. playerX and playerY are then left at
					// lastSafeX/lastSafeY, the position from the previous frame.
					if (cellValue >= 0 && midlet.tileKind[cellValue] == 2) {
						midlet.playerX = column;
						midlet.playerY = row;
						interactTile();

						midlet.playerX = midlet.lastSafeX;
						midlet.playerY = midlet.lastSafeY;
						// a pickup cell is then checked like in mode 2
						if (cellValue == 50 || cellValue == 51 || cellValue == 40 || cellValue == 41)
							result = 1;
						else if (midlet.tileBlocked[cellValue] == 0)
							result = 1;
					} else
						if (cellValue == 3) {

							// Entering a door cell: the first time, the previous cell is recorded
							// and the region beyond is opened. The door cell is then set to 0 so
							// the player can stand in it, and updateTile puts the 3 back later.
							if (!midlet.regionRevealed) {

								midlet.markerX = midlet.lastCol;
								midlet.markerY = midlet.lastRow;
								setRegionRevealed(column, row, true);

								midlet.tileMap[column][row] = 0;
							} else midlet.tileMap[column][row] = 0;
							result = 1;

						} else
							if (cellValue >= 0 && midlet.tileBlocked[cellValue] == 0)
								result = 1;
					break;

				case 2:
					if (cellValue == 50 || cellValue == 51 || cellValue == 40 || cellValue == 41)
						result = 1;
					else if (cellValue >= 0 && midlet.tileBlocked[cellValue] == 0)
						result = 1;
					break;
			}
			return result;
		}

		/**
		 * Counts down the shake timer and sets the facing flag while it runs.
		 */
		void updateMoveCooldown() {
			// Example: from 5 the timer runs 4, 3 and 2 with facing 1, and then 1 clears it; a
			// value that reaches 6 is cut to 1 and cleared at once.
			if (midlet.shakeTimer > 0)
				midlet.shakeTimer--;

			if (midlet.shakeTimer == 6) midlet.shakeTimer = 1;

			if (midlet.shakeTimer == 1) {
				midlet.facing = 0;
				midlet.shakeTimer = 0;
			}
			if (midlet.shakeTimer > 1 && midlet.shakeTimer < 5) midlet.facing = 1;
		}

		/**
		 * Interacts with the tile the player currently occupies and triggers any
		 * scripted behaviour.
		 */
		void interactTile() {

			byte item = midlet.tileMap[midlet.playerCol][midlet.playerRow];

			// Acts only on pickup tiles (tileKind 2) and only when the player is well inside the
			// cell, more than edgeMargin from each edge. Every pickup except 35 clears its tile
			// first and plays sound 8.
			if (item >= 0)
				if (!(midlet.tileKind[item] != 2 || midlet.cellOffsetX <= midlet.edgeMargin || midlet.cellOffsetX >= 60 - midlet.edgeMargin || midlet.cellOffsetY <= midlet.edgeMargin || midlet.cellOffsetY >= 60 - midlet.edgeMargin)) {

					if (item != 35) midlet.tileMap[midlet.playerCol][midlet.playerRow] = 0;

					switch (item) {

						case 9:
							midlet.adjustSlot(0, 5);
							break;
						case 14:
						case 10:
							midlet.adjustSlot(0, 10);
							break;

						// Health rises by 10 and setHealth clamps it; at full health the tile is
						// put back so it can be taken later.
						case 15:
							if (midlet.health < 38) {
								midlet.setHealth(10 + midlet.health);
							} else {
								midlet.tileMap[midlet.playerCol][midlet.playerRow] = 15;
							}
							break;

						case 11:
							midlet.adjustSlot(2, 3);
							break;
						case 12:
							midlet.adjustSlot(3, 1);
							break;
						case 13:
							midlet.adjustSlot(4, 1);
							break;

						// Tile 7 turns into tile 6 and switches the disguise on.
						case 7:
							midlet.tileMap[midlet.playerCol][midlet.playerRow] = 6;
							midlet.disguised = true;
							break;
						// Both maps are cleared with the hidden flag kept. objectiveMet for
						// missions 2 and 4 compares objectMap cells with -19 and -20, the hidden
						// forms of 18 and 19, so clearing such a cell here completes those
						// missions.
						case 18:
						case 19:
							midlet.writeCell(midlet.playerCol, midlet.playerRow, midlet.tileMap, 0);
							midlet.writeCell(midlet.playerCol, midlet.playerRow, midlet.objectMap, 0);
							midlet.playerX = midlet.lastSafeX;
							midlet.playerY = midlet.lastSafeY;
							// disguised is forced off only for this entity update and then restored.
							boolean wasDisguised = midlet.disguised;
							midlet.disguised = false;
							updateEntities();
							midlet.disguised = wasDisguised;
							// In mission 4 this starts a 15-second countdown whose end sets off
							// the alarm.
							if (midlet.mission == 4) startCountdown(15);
							break;

						// Tile 35 stays in place and shows a fixed message built from a byte
						// array.
						case 35:
							setMessage(new String(new byte[] {
									99, 111, 100, 101, 58, 32, 112, 104, 48, 120, 32, 40, 50, 48, 48, 52, 46, 48, 51, 46, 49, 50, 41
							}));
							break;
					}

					if (item != 35)
						playSound(8);

				}
		}

		/**
		 * Maps the player's world position onto an isometric viewing
		 * projection for rendering.
		 */
		void projectPosition() {

			// Cells are 60 world units. The offset is measured from the cell centre, with y
			// flipped. Example: playerX 130 gives column 2, offset 10 and cameraX -20.
			midlet.playerCol = midlet.playerX / 60;
			midlet.playerRow = midlet.playerY / 60;

			midlet.cellOffsetX = midlet.playerX % 60;
			midlet.cellOffsetY = midlet.playerY % 60;

			midlet.cameraX = midlet.cellOffsetX - 30;
			midlet.cameraY = 30 - midlet.cellOffsetY;

			// The offset is then rotated by facing2 * 15 + 5 degrees in 12-bit fixed point, and
			// its y is scaled by 10 / verticalScale, the same scaling projectUnit applies to
			// units.
			midlet.cosAngle = midlet.cosDeg(5 + midlet.facing2 * 15);
			midlet.sinAngle = midlet.sinDeg(5 + midlet.facing2 * 15);

			midlet.projectedX = midlet.cosAngle * midlet.cameraX - midlet.sinAngle * midlet.cameraY;
			midlet.projectedY = midlet.sinAngle * midlet.cameraX + midlet.cosAngle * midlet.cameraY;
			midlet.projectedX = midlet.projectedX >> 12;
			midlet.projectedY = midlet.projectedY >> 12;
			midlet.cameraX = midlet.projectedX;
			midlet.cameraY = midlet.projectedY;
			midlet.cameraY = midlet.cameraY * 10 / midlet.verticalScale;
		}

		/**
		 * Advances core game mechanics that should run every frame.
		 */
		void updateGame() {
			// turnDir 1 lowers facing2 and -1 raises it, one 15-degree step per frame. The wrap
			// keeps it within 0 to 24 and leaves 24 as its own row of the view table.
			if (midlet.turnDir == 1) midlet.facing2--;
			if (midlet.turnDir == -1) midlet.facing2++;
			if (midlet.facing2 < 0) midlet.facing2 = midlet.facing2 + 24;
			if (midlet.facing2 > 24) midlet.facing2 = midlet.facing2 - 24;

			midlet.cosAngle = midlet.cosDeg(midlet.facing2 * 15);
			midlet.sinAngle = midlet.sinDeg(midlet.facing2 * 15);

			// Forward step: the probe (0, 32) gives a 16-unit step at axis facings, as in
			// computeDirection. If the full step is refused, the y part alone and then the x part
			// alone are tried, so the player slides along walls. Mode 1 makes each test also
			// collect pickups and open doors.
			if (midlet.moveDir == 1 && midlet.controlLock == 0 && midlet.shakeTimer < 2) {
				midlet.probeX = 0;
				midlet.probeY = 32;
				midlet.projectedX = midlet.cosAngle * midlet.probeX - midlet.sinAngle * midlet.probeY >> 13;
				midlet.projectedY = midlet.sinAngle * midlet.probeX + midlet.cosAngle * midlet.probeY >> 13;

				if (checkTile((midlet.playerX + midlet.projectedX) / 60, (midlet.playerY + midlet.projectedY) / 60, 1) == 1) {
					midlet.playerX += midlet.projectedX;
					midlet.playerY += midlet.projectedY;
				} else if (checkTile(midlet.playerCol, (midlet.playerY + midlet.projectedY) / 60, 1) == 1) {
					midlet.playerY += midlet.projectedY;
				} else if (checkTile((midlet.playerX + midlet.projectedX) / 60, midlet.playerRow, 1) == 1) {
					midlet.playerX += midlet.projectedX;
				}
			}

			// Walking backward subtracts the same step and tries the same fallbacks.
			if (midlet.moveDir == -1 && midlet.controlLock == 0 && midlet.shakeTimer < 2) {
				midlet.probeX = 0;
				midlet.probeY = 32;
				midlet.projectedX = midlet.cosAngle * midlet.probeX - midlet.sinAngle * midlet.probeY >> 13;
				midlet.projectedY = midlet.sinAngle * midlet.probeX + midlet.cosAngle * midlet.probeY >> 13;

				if (checkTile((midlet.playerX - midlet.projectedX) / 60, (midlet.playerY - midlet.projectedY) / 60, 1) == 1) {
					midlet.playerX -= midlet.projectedX;
					midlet.playerY -= midlet.projectedY;
				} else if (checkTile(midlet.playerCol, (midlet.playerY - midlet.projectedY) / 60, 1) == 1) {
					midlet.playerY -= midlet.projectedY;
				} else if (checkTile((midlet.playerX - midlet.projectedX) / 60, midlet.playerRow, 1) == 1) {
					midlet.playerX -= midlet.projectedX;
				}
			}

			updateMoveCooldown();

			projectPosition();

			// An exception from the unit update is ignored and the frame goes on.
			try {
				updateEntities();
			} catch (Exception ee) {}

			// Pickups in the player's cell are taken every frame unless shakeTimer is 6 or more.
			if (midlet.shakeTimer < 6)
				interactTile();

			// A turn plus a step in the opposite sign sums to zero and counts as standing still.
			// While moving, walkPhase cycles 1, 2, 3, 4, 1 and never returns to 0.
			if (midlet.moveDir + midlet.turnDir != 0 && midlet.walkPhase == 0) {
				midlet.walkPhase = 1;

			} else if (midlet.moveDir + midlet.turnDir != 0 && midlet.walkPhase > 0) {

				midlet.walkPhase = (midlet.walkPhase + 1) % 5;
				if (midlet.walkPhase == 0)
					midlet.walkPhase = 1;
			} else if (midlet.blockedFlag == 0)
				midlet.walkPhase = 0;

			midlet.animFrame2 = (midlet.animFrame2 + 1) % 40;

			midlet.globalTicks++;
			midlet.animTick = (midlet.animTick + 1) % 40;
			midlet.flashFrame = midlet.flashFrame + 1 & 1;
			midlet.flipB = midlet.flipB + 1 & 1;

			midlet.shotTimerB = (midlet.shotTimerB + 1) % 20;
			if (midlet.shotTimerB > 15)
				midlet.moveTimerA = (midlet.moveTimerA + 1) % 4;

			if (midlet.weaponTimer > 0)
				midlet.weaponTimer--;

			// On the frame after selectNextWeapon sets weaponTimer to 2, it reaches 1 here and
			// movement stops.
			if (midlet.weaponTimer == 1) {
				midlet.turnDir = 0;
				midlet.moveDir = 0;
			}

			// Animation step: frames advance up to the last one. Then animation 1 loops while
			// moving, 4 drops the charge, 5 holds and finally clears a tile, 6 stays on its last
			// frame, and any other returns to 0. Animation 3 launches the projectile on its first
			// step.
			if (System.currentTimeMillis() > midlet.deadline) {
				midlet.deadline = System.currentTimeMillis() + midlet.delays[midlet.animIndex];
				midlet.animTicks++;

				if (midlet.animFrameIndex < midlet.frameCounts[midlet.animIndex] - 1) {
					if (midlet.animIndex == 3 && midlet.animFrameIndex == 0)
						throwGrenade();
					midlet.animFrameIndex++;
				} else {

					if (midlet.animIndex == 1) {
						if (midlet.turnDir == 0 && midlet.moveDir == 0) midlet.startAnimation(0);
						else midlet.animFrameIndex = 0;
					} else
						if (midlet.animIndex == 4) {
							dropCharge();
							midlet.startAnimation(0);
						} else if (midlet.animIndex == 5) {
							// With two frames, animation 5 swings between frames 0 and 1 until
							// animTicks reaches 5, and on the sixth step it removes a tile 51 at
							// column - 1 (facing 4 to 8) or column + 1 (16 to 20), or a tile 50 at
							// row - 1 (10 to 14) or row + 1 (0 to 2 or 22 to 24).
							if (midlet.animTicks < midlet.frameCounts[midlet.animIndex] + 3)
								midlet.animFrameIndex--;
							else {
								if (midlet.tileMap[midlet.playerCol - 1][midlet.playerRow] == 51 && midlet.facing2 >= 4 && midlet.facing2 <= 8) midlet.tileMap[midlet.playerCol - 1][midlet.playerRow] = 0;
								else if (midlet.tileMap[midlet.playerCol + 1][midlet.playerRow] == 51 && midlet.facing2 >= 16 && midlet.facing2 <= 20) midlet.tileMap[midlet.playerCol + 1][midlet.playerRow] = 0;
								else if (midlet.tileMap[midlet.playerCol][midlet.playerRow - 1] == 50 && midlet.facing2 >= 10 && midlet.facing2 <= 14) midlet.tileMap[midlet.playerCol][midlet.playerRow - 1] = 0;
								else if (midlet.tileMap[midlet.playerCol][midlet.playerRow + 1] == 50 && ((midlet.facing2 >= 0 && midlet.facing2 <= 2) || (midlet.facing2 >= 22 && midlet.facing2 <= 24))) midlet.tileMap[midlet.playerCol][midlet.playerRow + 1] = 0;
								midlet.startAnimation(0);
							}
						} else if (midlet.animIndex != 6)

							midlet.startAnimation(0);
				}
			}

			// lastCol and lastRow hold the previous cell, so updateTile runs only when the
			// cell changes.
			if (midlet.lastCol != midlet.playerCol || midlet.lastRow != midlet.playerRow) {

				updateTile(midlet.playerCol, midlet.playerRow, midlet.lastCol, midlet.lastRow, 1);
				midlet.lastCol = midlet.playerCol;
				midlet.lastRow = midlet.playerRow;
			}
		}

		/**
		 * Shows the logo, loads resources and then runs the main loop,
		 * refreshing the canvas while the game is running.
		 */
		public void run() {

			// Paints once before anything is loaded, then shows the logo in state 5 for up to 1.5
			// seconds.
			sleepAndRepaint(0);
			byte[] b;

			try {
				midlet.images[97] = Image.createImage("/logo.png");
			} catch (Exception e) {}

			setState(5);
			long logoEnd = System.currentTimeMillis() + 1500;

			while (System.currentTimeMillis() < logoEnd && (!midlet.keyHeld || !midlet.initDone || midlet.lastKey != 21 && midlet.lastKey != 22)) {
				midlet.animFrame += 16;
				if (midlet.animFrame >= 255) midlet.animFrame = 255;
				sleepAndRepaint(0);
			}

			setState(-1);

			// The 14172 bytes are widened to ints one by one, keeping their signs.
			b = midlet.readResource("/ani.pol", 0, 14172);
			midlet.aniData = new int[b.length];
			for (int i = 0; i < b.length; i++) midlet.aniData[i] = b[i];

			// Title and frame images load before the menu. A failure is ignored: images[99] then
			// keeps the placeholder, and a failed loadImage leaves null.
			try {
				midlet.images[99] = Image.createImage("/title.png");
				midlet.images[91] = loadImage("/cim.png");
				drawBackground(midlet.screenGraphics, false);
				sleepAndRepaint(0);
				midlet.images[94] = loadImage("/health.png");

			} catch (Exception e) {}

			// initDone is still false at this point, so the settings are saved on every start.
			if (!midlet.initDone) {
				midlet.initDone = true;
				midlet.saveSettings();
			}
			midlet.initDone = true;

			// Holds the title for 1.5 seconds, then opens the menu.
			sleepAndRepaint(1500);
			setState(1);

			/************
			 * MAIN LOOP
			 ************/

			while (!midlet.quitting) {
				// One state step per pass; every pass ends with a paint and a 50 ms sleep unless
				// the state is -1.
				switch (midlet.currentState) {
					case 1:

						// While the menu is shown, gameMode 1 and 2 are cleared, and 2 also
						// switches activeTable to pendingTable.
						if (midlet.gameMode == 1) {
							midlet.gameMode = 0;
						} else if (midlet.gameMode == 2) {
							midlet.activeTable = midlet.pendingTable;
							midlet.gameMode = 0;
						}
						break;
					case 0:
						try {
							// Play frame: update, start any animation a key queued, then check for
							// a loss, the objective and the exit.
							updateGame();
							if (midlet.nextAnimation >= 0) {
								midlet.startAnimation(midlet.nextAnimation);
								midlet.nextAnimation = -1;
							}
							if (midlet.gameState == 1) {
								setState(6);

							}
							if (objectiveMet()) {
								// The message appears only the first time, and only before mission 5.
								if (!midlet.objectiveDone && midlet.mission < 5)
									setMessage(LorreDex_2.strings[29]);
								midlet.objectiveDone = true;
							}
							if (midlet.playerCol >= midlet.exitMinCol && midlet.playerCol <= midlet.exitMaxCol && midlet.playerRow >= midlet.exitMinRow && midlet.playerRow <= midlet.exitMaxRow) {
								if (midlet.objectiveDone)
									setState(6);
								else {
									// Entering the exit region before the objective is done returns
									// the player to the last saved position.
									midlet.playerX = midlet.lastSafeX;
									midlet.playerY = midlet.lastSafeY;
									setMessage(LorreDex_2.strings[36]);
								}
							}
							midlet.lastSafeX = midlet.playerX;
							midlet.lastSafeY = midlet.playerY;
						} catch (Exception e) {}
						break;
					case 6:
						if (midlet.gameMode == 3) {

							midlet.gameRunning = true;
							midlet.canContinue = false;
							midlet.cutscene = false;
							midlet.mission = 1;
							midlet.saveSettings();
							while (midlet.animFrame < 15) {
								sleepAndRepaint(50);
							}
							playOutro();
							midlet.gameMode = 0;
							setState(1);
						}
						break;
				}

				if (midlet.currentState != -1) sleepAndRepaint(50);
			}
		}

		/**
		 * Loads an image resource by file name and counts it as loaded.
		 * @param fileName    the file name of the image
		 */
		Image loadImage(String fileName) {
			try {
				Image i = Image.createImage(fileName);
				// loadCount counts only images that loaded. A failed load returns null.
				midlet.loadCount++;
				sleepAndRepaint(0);
				return i;
			} catch (Exception e) {
				return null;
			}
		}

      void loadResources() {
         this.midlet.sparkOffsets = this.midlet.readResource("/explosion.dat", 0, 176);

         try {
            this.midlet.images[0] = this.loadImage("/amerikai.png");
            this.midlet.images[2] = this.loadImage("/ut.png");
            this.midlet.images[3] = this.loadImage("/amerikai2.png");
            this.midlet.images[4] = this.loadImage("/dead.png");
            this.midlet.images[5] = this.loadImage("/egeszseg.png");
            this.midlet.images[6] = this.loadImage("/kalyha.png");
            this.midlet.images[7] = this.loadImage("/particles.png");
            this.midlet.images[8] = this.loadImage("/tolteny.png");
            this.midlet.images[10] = this.loadImage("/wall4.png");
            this.midlet.images[11] = this.loadImage("/wall3.png");
            this.midlet.images[12] = this.loadImage("/floor3.png");
            this.midlet.images[13] = this.loadImage("/items.png");
            this.midlet.images[14] = this.loadImage("/floor4.png");
            this.midlet.images[15] = this.loadImage("/dinamit.png");
            this.midlet.images[16] = this.loadImage("/szek.png");
            this.midlet.images[18] = this.loadImage("/floor5.png");
            this.midlet.images[20] = this.loadImage("/kutya2.png");
            this.midlet.images[21] = this.loadImage("/kutya.png");
            this.midlet.images[23] = this.loadImage("/tiszt.png");
            this.midlet.images[24] = this.loadImage("/katona.png");
            this.midlet.images[27] = this.loadImage("/dam_kni.png");
            this.midlet.images[28] = this.loadImage("/tiszt2.png");
            this.midlet.images[29] = this.loadImage("/puska.png");
            this.midlet.images[30] = this.loadImage("/barrel.png");
            this.midlet.images[31] = this.loadImage("/robbant.png");
            this.midlet.images[32] = this.loadImage("/oszlop2.png");
            this.midlet.images[33] = this.loadImage("/oszlop3.png");
            this.midlet.images[34] = this.loadImage("/fogas.png");
            this.midlet.images[37] = this.loadImage("/katona2.png");
            this.midlet.images[38] = this.loadImage("/torony.png");
            this.midlet.images[40] = this.loadImage("/oszlop.png");
            this.midlet.images[41] = this.loadImage("/granade.png");
            this.midlet.images[42] = this.loadImage("/drotakadaly.png");
            this.midlet.images[43] = this.loadImage("/akadaly1.png");
            this.midlet.images[44] = this.loadImage("/fenyofa2.png");
            this.midlet.images[45] = this.loadImage("/fucsomo.png");
            this.midlet.images[46] = this.loadImage("/homokzsakok.png");
            this.midlet.images[47] = this.loadImage("/kabeldob1.png");
            this.midlet.images[49] = this.loadImage("/kovek.png");
            this.midlet.images[51] = this.loadImage("/jelek.png");
            this.midlet.images[88] = this.midlet.images[12];
            this.midlet.images[92] = this.loadImage("/digits.png");
            // Slots 93 and 95 are mutable off-screen images; healthGraphics and hudGraphics draw
            // into them, not onto the screen.
            this.midlet.images[93] = Image.createImage(44, 13);
            this.midlet.healthGraphics = this.midlet.images[93].getGraphics();
            this.midlet.images[95] = Image.createImage(27, 21);
            this.midlet.hudGraphics = this.midlet.images[95].getGraphics();
            this.midlet.images[96] = this.loadImage("/inven.png");
            // The inventory image fills the HUD buffer from its corner.
            this.midlet.hudGraphics.drawImage(this.midlet.images[96], 0, 0, Graphics.TOP | Graphics.LEFT);
         } catch (Exception e) {
         }

         this.midlet.tileBlocked[2] = this.midlet.tileBlocked[3] = this.midlet.tileBlocked[50] = this.midlet.tileBlocked[51] = this.midlet.tileBlocked[52] = this.midlet.tileBlocked[53] = this.midlet.tileBlocked[49] = this.midlet.tileBlocked[4] = this.midlet.tileBlocked[5] = this.midlet.tileBlocked[40] = this.midlet.tileBlocked[34] = this.midlet.tileBlocked[41] = this.midlet.tileBlocked[56] = this.midlet.tileBlocked[59] = this.midlet.tileBlocked[1] = this.midlet.tileBlocked[22] = this.midlet.tileBlocked[36] = 1;
         this.midlet.tileKind[9] = this.midlet.tileKind[10] = this.midlet.tileKind[11] = this.midlet.tileKind[12] = this.midlet.tileKind[13] = this.midlet.tileKind[14] = this.midlet.tileKind[15] = this.midlet.tileKind[35] = this.midlet.tileKind[7] = this.midlet.tileKind[18] = this.midlet.tileKind[19] = 2;
         this.midlet.tileKind[1] = this.midlet.tileKind[23] = this.midlet.tileKind[39] = this.midlet.tileKind[38] = this.midlet.tileKind[2] = this.midlet.tileKind[3] = 1;
         this.midlet.tileDestructible[8] = this.midlet.tileDestructible[9] = this.midlet.tileDestructible[10] = this.midlet.tileDestructible[11] = this.midlet.tileDestructible[12] = this.midlet.tileDestructible[13] = this.midlet.tileDestructible[14] = this.midlet.tileDestructible[15] = this.midlet.tileDestructible[41] = this.midlet.tileDestructible[36] = this.midlet.tileDestructible[20] = this.midlet.tileDestructible[21] = this.midlet.tileDestructible[22] = this.midlet.tileDestructible[23] = this.midlet.tileDestructible[0] = this.midlet.tileDestructible[37] = this.midlet.tileDestructible[38] = this.midlet.tileDestructible[39] = this.midlet.tileDestructible[54] = this.midlet.tileDestructible[55] = this.midlet.tileDestructible[57] = this.midlet.tileDestructible[58] = this.midlet.tileDestructible[61] = 1;
         this.midlet.viewWidth = SCREEN_WIDTH;
         this.midlet.viewCenterX = 88;
         this.midlet.viewHeight = SCREEN_HEIGHT;

         try {
            for(int i = 0; i < this.midlet.players.length; ++i) {
               InputStream stream = this.getClass().getResourceAsStream("/" + i + ".mid");
               this.midlet.players[i] = Manager.createPlayer(stream, "audio/midi");
               this.midlet.players[i].realize();
            }
         } catch (Exception e) {
         }

         this.midlet.firstRun = 0;
         this.midlet.loadViewTable();
         this.midlet.initSinTable();

         // A missing image leaves the game on the error screen for good.
         for(int i = 0; i < this.midlet.images.length; ++i) {
            if (this.midlet.images[i] == null) {
               this.setState(10);
               this.sleepAndRepaint(0);

               while(true) {
               }
            }
         }

      }

      void stopTimer() {
         try {
            this.midlet.timer.cancel();
         } catch (Exception e) {
         }

         this.midlet.timer = new Timer();
         this.midlet.paused = false;
      }

      void setMessage(String text) {
         this.midlet.hudMessage = text;
         this.midlet.messageTimer = 30;
      }

      /**
       * Per-mission goal test; any mission outside 1 to 5 never completes.
       */
      boolean objectiveMet() {
         boolean done = false;
         switch(this.midlet.mission) {
         case 1:
            if (this.midlet.tileMap[12][31] != 36) {
               done = true;
            }
            break;
         case 2:
            if (this.midlet.objectMap[17][27] != -19) {
               done = true;
            }
            break;
         case 3:
            if (this.midlet.ammo[3] == 5) {
               done = true;
            }
            break;
         case 4:
            if (this.midlet.objectMap[30][16] != -20) {
               done = true;
            }
            break;
         case 5:
            // The player must stand inside the exit rectangle.
            if (this.midlet.playerCol >= this.midlet.exitMinCol && this.midlet.playerCol <= this.midlet.exitMaxCol && this.midlet.playerRow >= this.midlet.exitMinRow && this.midlet.playerRow <= this.midlet.exitMaxRow) {
               done = true;
            }
         }

         return done;
      }

      void setState(int state) {
         if (this.midlet.currentState != state) {
            int previousState = this.midlet.currentState;
            this.midlet.currentState = 999;
            switch(state) {
            case 0:
               this.midlet.turnDir = 0;
               this.midlet.moveDir = 0;
               if (this.midlet.animIndex == 1) {
                  this.midlet.startAnimation(0);
               }

               this.midlet.currentState = 0;
            case 1:
               this.setSelection(0, true);
               this.drawBackground(this.midlet.graphics, true);
               break;
            case 2:
               this.midlet.scrollOffset = 0;
               this.drawBackground(this.midlet.graphics, true);
               break;
            case 4:
               this.midlet.scrollOffset = 0;
               break;
            case 6:
               // The end-of-level work runs only when coming from state 0. A nonzero gameState
               // skips the mission advance and the save.
               if (previousState == 0) {
                  this.midlet.animFrame = 0;
                  this.midlet.currentState = 6;
                  this.stopTimer();
                  if (this.midlet.gameState == 0) {
                     this.midlet.cutscene = true;
                     this.playSound(5);
                     // gameMode 3 is set before the increment check, so reaching the end at mission
                     // 5 locks state 6: keyPressed then returns on every key.
                     if (this.midlet.mission == 5) {
                        this.midlet.gameMode = 3;
                     }

                     if (this.midlet.mission < 5) {
                        ++this.midlet.mission;
                     }

                     this.midlet.saveSettings();
                  }
               }
               break;
            case 7:
               this.drawBackground(this.midlet.graphics, false);
               break;
            case 9:
               this.drawBackground(this.midlet.graphics, true);
            }

            this.midlet.currentState = state;
         }
      }

      void sleepAndRepaint(int delay) {
         this.repaint();

         try {
            Thread.sleep(delay);
         } catch (Exception e) {
         }

         this.serviceRepaints();
      }

      void startCountdown(int seconds) {
         this.midlet.timeLeft = seconds;
         // The first tick fires immediately, then one every 1000 ms, so timeLeft counts whole
         // seconds.
         this.midlet.timer.schedule(new GameTask(this, 3), 0L, 1000L);
         this.midlet.clockShown = true;
      }

      boolean setUnitState(int unit, int mode) {
         if (mode == this.midlet.unitState[unit] || this.midlet.unitState[unit] == 4) {
            return false;
         } else if (this.midlet.mission == 4 && mode == 0 && this.midlet.alarm) {
            return false;
         } else if (mode == 2 && this.midlet.disguised && !this.midlet.alarm && this.midlet.unitType[unit] != 1) {
            return false;
         } else {
            if (mode == 2 && this.midlet.unitType[unit] != 1) {
               this.playSound(7);
            }

            this.midlet.unitState[unit] = (byte)mode;
            this.midlet.unitCounter[unit] = 0;
            // In mission 2, a type-3 unit reaching mode 2 ends the level. It sets gameState to 1 so
            // setState(6) skips the mission advance, and appends a type-10 entity at the
            // playerX/playerY cell.
            if (this.midlet.mission == 2 && mode == 2 && this.midlet.unitType[unit] == 3) {
               this.midlet.gameState = 1;
               this.midlet.spotter = unit;
               this.midlet.unitType[this.midlet.entityCount] = 10;
               this.midlet.unitActive[this.midlet.entityCount] = 1;
               this.midlet.unitX[this.midlet.entityCount] = this.midlet.playerX;
               this.midlet.unitY[this.midlet.entityCount] = this.midlet.playerY;
               ++this.midlet.entityCount;
               this.midlet.clearShot(1);
               this.setState(6);
            }

            // Entering mode 4 lowers soldierCount only for types 3 and 4. Type 4 also gets
            // unitCounter set back to 1 after the reset to 0 above.
            if (mode == 4) {
               this.midlet.unitHit[unit] = 0;
               if (this.midlet.unitType[unit] == 4 || this.midlet.unitType[unit] == 3) {
                  --this.midlet.soldierCount;
                  if (this.midlet.unitType[unit] == 4) {
                     this.midlet.unitCounter[unit] = 1;
                  }
               }
            }

            return true;
         }
      }

      // Negative tiles are hidden; restoring them reveals the connected region.
      void floodFill(int col, int row) {
         if (this.midlet.tileMap[col][row] < 0) {
            this.midlet.tileMap[col][row] = (byte)(-this.midlet.tileMap[col][row] - 1);
            // The last cell restored is kept in revealedCol/revealedRow; updateTile later hides
            // the region again starting from there.
            this.midlet.revealedCol = col;
            this.midlet.revealedRow = row;
            this.floodFill(col + 1, row);
            this.floodFill(col - 1, row);
            this.floodFill(col, row + 1);
            this.floodFill(col, row - 1);
         }
      }

      // Hides the connected region again by negating its tiles.
      void fillRegion(int col, int row) {
         if (this.midlet.tileMap[col][row] != 2 && this.midlet.tileMap[col][row] != 3 && this.midlet.tileMap[col][row] != 1 && this.midlet.tileMap[col][row] >= 0 && (this.midlet.objectMap[col][row] < 0 || this.midlet.tileMap[col][row] != 3 && this.midlet.objectMap[col][row] == 3)) {
            this.midlet.tileMap[col][row] = (byte)(-this.midlet.tileMap[col][row] - 1);
            this.fillRegion(col + 1, row);
            this.fillRegion(col - 1, row);
            this.fillRegion(col, row + 1);
            this.fillRegion(col, row - 1);
         }
      }

      /**
       * When revealing, only the first hidden neighbour is flooded, checked right, left, down, up.
       * regionRevealed stays true only if one was found.
       */
      void setRegionRevealed(int col, int row, boolean reveal) {
         if (reveal) {
            this.midlet.regionRevealed = true;
            this.midlet.cameraX2 = col;
            this.midlet.cameraY2 = row;
            if (this.midlet.tileMap[col + 1][row] < 0) {
               this.floodFill(col + 1, row);
            } else if (this.midlet.tileMap[col - 1][row] < 0) {
               this.floodFill(col - 1, row);
            } else if (this.midlet.tileMap[col][row + 1] < 0) {
               this.floodFill(col, row + 1);
            } else if (this.midlet.tileMap[col][row - 1] < 0) {
               this.floodFill(col, row - 1);
            } else {
               this.midlet.regionRevealed = false;
            }
         } else {
            this.midlet.regionRevealed = false;
            this.fillRegion(col, row);
         }

      }

      void updateTile(int col, int row, int doorCol, int doorRow, int mode) {
         boolean savedEnemies = this.midlet.regionRevealed;
         if (this.midlet.objectMap[col][row] != 3) {
            boolean occupied = false;

            // Each cell packs unit indices, 7 bits apiece, stored one higher.
            for(int packed = this.midlet.cellUnits[doorCol][doorRow]; packed > 0; packed >>= 7) {
               int unit = packed & 127;
               --unit;
               if (this.midlet.unitType[unit] == 1 && this.midlet.unitState[unit] != 4) {
                  occupied = true;
               }
            }

            if (this.midlet.objectMap[doorCol][doorRow] == 3 && this.midlet.tileMap[doorCol][doorRow] != 3) {
               if (this.midlet.objectMap[col][row] < 0) {
                  this.setRegionRevealed(this.midlet.playerCol, this.midlet.playerRow, false);
                  if (!occupied) {
                     this.midlet.tileMap[doorCol][doorRow] = 3;
                  }

                  this.setRegionRevealed(col, row, true);
               } else if (!occupied) {
                  this.midlet.tileMap[doorCol][doorRow] = 3;
                  this.setRegionRevealed(this.midlet.revealedCol, this.midlet.revealedRow, false);
               }

               if (mode == 1) {
                  this.midlet.regionRevealed = false;
               }
            }

            // With mode 1, regionRevealed is left false after a door change. With any other mode, the
            // value from before the call is restored.
            if (mode != 1) {
               this.midlet.regionRevealed = savedEnemies;
            }
         }

      }

      public void keyPressed(int key) {
         this.midlet.lastKey = key;
         this.midlet.keyHeld = true;
         switch(this.midlet.currentState) {
         case 0:
            this.handleGameKey(key);
            break;
         case 1:
            this.handleMenuKey(key);
            break;
         case 2:
            this.scrollByKey(key);
            break;
         case 4:
            this.handleBriefingKey(key);
            break;
         case 6:
            this.serviceRepaints();
            if (this.midlet.gameMode == 3) {
               return;
            }

            if (key == 22) {
               this.resetToMainMenu();
            }

            if (key == 21) {
               this.setState(4);
            }
            break;
         case 9:
            if (key == 22) {
               this.setState(1);
            } else if (key == 21) {
               if (this.midlet.message == LorreDex_2.strings[24]) {
                  this.stopTimer();
                  this.setState(4);
               } else if (this.midlet.message == LorreDex_2.strings[47]) {
                  this.stopTimer();
                  // Giving up resets progress to mission 1 and saves it before returning to the
                  // menu.
                  this.midlet.mission = 1;
                  this.midlet.canContinue = false;
                  this.midlet.cutscene = false;
                  this.midlet.gameRunning = false;
                  this.midlet.saveSettings();
                  this.resetToMainMenu();
               }
            }
            break;
         case 10:
            if (key == 22) {
               this.midlet.destroyApp(true);
            }
            break;
         default:
            break;
         }

      }

      public void keyReleased(int key) {
         this.midlet.lastKey = key;
         this.midlet.keyHeld = false;
         if (this.midlet.currentState == 0) {
            this.midlet.blinkState = 0;
            switch(key) {
            // Up and down clear the forward motion, left and right the turning.
            case UP:
            case DOWN:
            case KEY_NUM2:
            case KEY_NUM8:
               this.midlet.moveDir = 0;
               break;
            case LEFT:
            case RIGHT:
            case KEY_NUM4:
            case KEY_NUM6:
               this.midlet.turnDir = 0;
               break;
            default:
               break;
            }

            if (this.midlet.moveDir == 0 && this.midlet.turnDir == 0) {
               this.midlet.stopMoving();
               if (this.midlet.animIndex == 1) {
                  this.midlet.nextAnimation = 0;
               }
            }
         }

      }

        public void paint(Graphics g) {
            if (midlet.screenGraphics == null) {
                midlet.screenGraphics = g;
            }

            switch (midlet.currentState) {
                case 0:
                    drawScene(midlet.screenGraphics);
                    return;
                case 1:
                    paintMenu(midlet.screenGraphics);
                    return;
                case 2:
                    paintHelp(midlet.screenGraphics);
                    return;
                case 3:
                    paintSplash(midlet.screenGraphics);
                    return;
                case 4:
                    paintBriefing(midlet.screenGraphics);
                    return;
                case 5:
                    midlet.screenGraphics.setColor(255, 255, 255);
                    midlet.screenGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    midlet.screenGraphics.drawImage(midlet.images[97], 88, 101, Graphics.HCENTER | Graphics.VCENTER);
                    midlet.screenGraphics.setClip(23, 40, 129, SCREEN_HEIGHT);
                    midlet.screenGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    return;
                case 6:
                    if (midlet.gameState == 1 && midlet.mission == 2 && midlet.health > 0) {
                        // The view moves a tenth of the remaining distance per paint. Integer
                        // division stops it short: a distance of 25 moves 2, but 9 or less moves
                        // 0.
                        midlet.playerX += (midlet.unitX[midlet.spotter] - midlet.playerX) / 10;
                        midlet.playerY += (midlet.unitY[midlet.spotter] - midlet.playerY) / 10;
                        projectPosition();
                    }
                    updateEntities();
                    drawScene(midlet.screenGraphics);
                    midlet.screenGraphics.setColor(60, 60, 60);
                    midlet.animFrame += 2;
                    int bandHeight = midlet.animFrame < 15 ? midlet.animFrame : 15;
                    midlet.screenGraphics.setClip(0, 101 - bandHeight, SCREEN_WIDTH, bandHeight * 2);
                    if (midlet.gameState == 1) {
                        midlet.screenGraphics.setColor(255, 0, 0);
                    } else {
                        midlet.screenGraphics.setColor(0, 255, 0);
                    }
                    setOutlineColor(0, 0, 0);
                    midlet.screenGraphics.setFont(boldFont);
                    if (midlet.gameMode != 3) {
                        drawOutlinedText(midlet.screenGraphics, midlet.gameState == 1 ? strings[4] : strings[12], 88, 96, Graphics.HCENTER | Graphics.TOP);
                    }

                    midlet.screenGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    if (midlet.gameMode != 3) {
                        drawSoftLabel(midlet.screenGraphics, midlet.gameState == 1 ? strings[34] : strings[27], Graphics.LEFT);
                        drawSoftLabel(midlet.screenGraphics, strings[5], Graphics.RIGHT);
                    }
                    return;
                case 7: {
                    drawBackground(midlet.screenGraphics, false);
                    int barX = (SCREEN_WIDTH - midlet.images[94].getWidth()) / 2;
                    int barY = 101;
                    midlet.screenGraphics.setColor(255, 255, 255);
                    midlet.screenGraphics.setFont(boldSmallFont);
                    midlet.screenGraphics.drawString(strings[10], 88, barY - 20, Graphics.HCENTER | Graphics.TOP);
                    midlet.screenGraphics.drawImage(midlet.images[94], barX, barY, Graphics.TOP | Graphics.LEFT);
                    midlet.screenGraphics.setColor(64, 6, 2);
                    // 512 * loadCount >> 8 is 2 * loadCount, and 9728 / 100 >> 8 scales the
                    // percentage to a bar of at most 38 pixels. For example, loadCount 0 gives
                    // 100% and 38 px, loadCount 25 gives 50% and 19 px, and loadCount 50 gives 0
                    // px.
                    int fillWidth = (100 - (512 * midlet.loadCount >> 8)) * 9728 / 100 >> 8;
                    midlet.screenGraphics.fillRect(barX + 41 - fillWidth, barY + 3, fillWidth, 6);
                    return;
                }
                case 8:
                    setOutlineColor(0, 0, 0);
                    midlet.screenGraphics.setColor(255, 255, 255);
                    midlet.screenGraphics.setFont(boldSmallFont);
                    midlet.screenGraphics.setClip(0, 0, SCREEN_WIDTH, midlet.animFrame);

                    for (int i = 0; i < missionTexts[6].length; ++i) {
                        drawOutlinedText(midlet.screenGraphics, missionTexts[6][i], 88, 30 + i * 15, Graphics.HCENTER | Graphics.TOP);
                    }

                    if (midlet.animFrame >= SCREEN_HEIGHT) {
                        drawSoftLabel(midlet.screenGraphics, strings[5], Graphics.RIGHT);
                    }
                    return;
                case 9:
                    drawBackground(midlet.screenGraphics, false);
                    drawSoftLabel(midlet.screenGraphics, strings[25], Graphics.LEFT);
                    drawSoftLabel(midlet.screenGraphics, strings[26], Graphics.RIGHT);
                    setOutlineColor(0, 0, 0);
                    midlet.screenGraphics.setColor(255, 255, 255);
                    midlet.screenGraphics.setFont(boldFont);
                    drawOutlinedText(midlet.screenGraphics, midlet.message, 88, 101, Graphics.HCENTER | Graphics.TOP);
                    return;
                case 10:
                    midlet.screenGraphics.setColor(0);
                    midlet.screenGraphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    midlet.screenGraphics.setColor(255, 255, 255);
                    midlet.screenGraphics.setFont(boldFont);
                    midlet.screenGraphics.drawString(strings[43], 88, 101, Graphics.HCENTER | Graphics.TOP);
                    midlet.screenGraphics.drawString(strings[44], 88, 116, Graphics.HCENTER | Graphics.TOP);
                    midlet.screenGraphics.drawString(strings[45], 88, 131, Graphics.HCENTER | Graphics.TOP);
                    midlet.screenGraphics.drawString(strings[2], 174, 201, Graphics.RIGHT | Graphics.BOTTOM);
                    return;
                default:
                    return;
            }
        }

        void scrollByKey(int keyCode) {
            switch (keyCode) {
                case UP:
                case KEY_NUM2:
                    if (midlet.scrollOffset > 0) {
                        --midlet.scrollOffset;
                    }
                    return;
                case DOWN:
                case KEY_NUM8:
                    if (midlet.scrollOffset + 4 < helpLines.length) {
                        ++midlet.scrollOffset;
                    }
                    return;
                case 22:
                    setState(1);
                    return;
                default:
            }
        }

        void handleBriefingKey(int keyCode) {
            switch (keyCode) {
                case UP:
                    if (midlet.scrollOffset > 0) {
                        --midlet.scrollOffset;
                    }
                    break;
                case DOWN:
                    // mission must be a valid index into missionTexts.
                    if (midlet.scrollOffset + 4 < missionTexts[midlet.mission].length) {
                        ++midlet.scrollOffset;
                    }
                    break;
                case 20:
                case 21:
                // Select resumes when paused, otherwise restarts the level.
                case KEY_NUM5:
                    if (midlet.paused) {
                        midlet.paused = false;
                        midlet.menuItems = MAIN_MENU_ITEMS;
                        setState(0);
                    } else {
                        resetLevel();
                    }
                    break;
                case 22:
                    setState(1);
                    break;
                default:
            }
        }

        void setSelection(int index, boolean wrap) {
            midlet.selectedIndex = index;
            if (midlet.selectedIndex >= midlet.menuItems.length) {
                midlet.selectedIndex = 0;
            }
            if (midlet.selectedIndex < 0) {
                midlet.selectedIndex = midlet.menuItems.length - 1;
            }
            if (midlet.menuItems == MAIN_MENU_ITEMS && midlet.selectedIndex == 0 && !isInGame()) {
                if (wrap) {
                    midlet.selectedIndex = 1;
                } else {
                    midlet.selectedIndex = midlet.menuItems.length - 1;
                }
            }
        }

        boolean isInGame() {
            return midlet.paused;
        }

        public void handleMenuKey(int keyCode) {
            switch (keyCode) {
                case KEY_NUM8:
                case DOWN:
                    setSelection(midlet.selectedIndex + 1, true);
                    break;
                case KEY_NUM2:
                case UP:
                    setSelection(midlet.selectedIndex - 1, false);
                    break;
                case KEY_NUM5:
                case 20:
                case 21:
                    if (midlet.menuItems[midlet.selectedIndex] == strings[6]) {
                        if (midlet.paused) {
                            midlet.paused = false;
                            setState(0);
                        } else {
                            setState(4);
                        }
                    } else if (midlet.menuItems[midlet.selectedIndex] == strings[0]) {
                        if (midlet.canContinue) {
                            if (midlet.paused) {
                                midlet.message = strings[24];
                                setState(9);
                            } else {
                                setState(4);
                            }
                        } else {
                            setState(4);
                        }
                    } else if (midlet.menuItems[midlet.selectedIndex] == strings[8]) {
                        setState(4);
                    } else if (midlet.menuItems[midlet.selectedIndex] == strings[1]) {
                        setState(2);
                    } else if (midlet.menuItems[midlet.selectedIndex] == strings[19]) {
                        midlet.menuItems = optionMenuItems;
                        setSelection(0, true);
                    } else if (midlet.menuItems[midlet.selectedIndex] == strings[22]) {
                        midlet.soundOn = !midlet.soundOn;
                        midlet.saveSettings();
                    } else if (midlet.menuItems[midlet.selectedIndex] == strings[46]) {
                        midlet.message = strings[47];
                        setState(9);
                    }
                    break;
                case 22:
                    if (midlet.menuItems == MAIN_MENU_ITEMS) {
                        midlet.destroyApp(true);
                    } else {
                        resetToMainMenu();
                    }
                    break;
                default:
                    break;
            }

        }

        public void handleKeyRelease(int keyCode) {
        }

        public void handleSoftKey(int keyCode) {
            switch (keyCode) {
                case 21:
                    setState(1);
                    break;
                case 22:
                    setState(0);
                    break;
                default:
            }
        }

        /**
         * In-game keys. Directions set nextAnimation to 1 with a direction. The fire key acts on
         * selectedSlot only when not disguised and the matching ammo count is above zero.
         */
        public void handleGameKey(int keyCode) {
            switch (keyCode) {
                case KEY_NUM2:
                case UP:
                    midlet.nextAnimation = 1;
                    midlet.moveDir = 1;
                    break;
                case KEY_NUM4:
                case LEFT:
                    midlet.nextAnimation = 1;
                    midlet.turnDir = -1;
                    break;
                case KEY_NUM6:
                case RIGHT:
                    midlet.nextAnimation = 1;
                    midlet.turnDir = 1;
                    break;
                case KEY_NUM8:
                case DOWN:
                    midlet.nextAnimation = 1;
                    midlet.moveDir = -1;
                    break;
                case KEY_NUM5:
                case 20:
                    switch (midlet.selectedSlot) {
                        case 0:
                        case 1:
                            if (!midlet.disguised && midlet.ammo[0] > 0) {
                                fireGun();
                            }

                            // stopMoving runs whether or not the action fired.
                            midlet.stopMoving();
                            break;
                        case 2:
                            if (!midlet.disguised && midlet.ammo[2] > 0 && midlet.unitActive[3] == 0) {
                                midlet.nextAnimation = 3;
                            }

                            midlet.stopMoving();
                            break;
                        case 3:
                            // Slot 3 is also refused in mission 3 and while unitActive[0] is set.
                            if (!midlet.disguised && midlet.mission != 3 && midlet.ammo[3] > 0 && midlet.unitActive[0] == 0) {
                                midlet.nextAnimation = 4;
                            }

                            midlet.stopMoving();
                            break;
                        case 4:
                            // Unlike the other slots, slot 4 skips stopMoving when disguised.
                            if (!midlet.disguised) {
                                midlet.nextAnimation = 5;
                                midlet.stopMoving();
                            }
                    }
                    break;
                case 21:
                    midlet.stopMoving();
                    selectNextWeapon();
                    break;
                case 22:
                    midlet.paused = true;
                    resetToMainMenu();
                    break;
                case KEY_POUND:
                case KEY_STAR:
                    midlet.paused = true;
                    setState(4);
            }

            midlet.blinkState = 1;
        }

        void resetToMainMenu() {
            midlet.menuItems = MAIN_MENU_ITEMS;
            setSelection(0, true);
            setState(1);
        }

        void drawArrow(Graphics gc, int x, int y, int flags) {
            x--;
            if (flags == 16) {
                gc.setClip(x - 5, y, 10, 5);
                gc.fillArc(x - 15, y - 15, 30, 30, 228, 90);
            } else if (flags == 32) {
                gc.setClip(x - 5, y, 10, 5);
                gc.fillArc(x - 15, y - 15 + 5 - 1, 30, 30, 41, 92);
            }
            gc.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        }

        void drawScrollList(String[] lines, int x, int y, int h) {
            int oldCol = midlet.screenGraphics.getColor();
            midlet.screenGraphics.setFont(fontPlainSmall);
            boolean upPressed = (midlet.keyHeld && (
                    midlet.lastKey == KEY_NUM2 ||
                            midlet.lastKey == UP));
            boolean downPressed = (midlet.keyHeld && (
                    midlet.lastKey == KEY_NUM8 ||
                            midlet.lastKey == DOWN));

            if (midlet.scrollOffset > 0) {
                if (upPressed) midlet.screenGraphics.setColor(255, 255, 255);
                else midlet.screenGraphics.setColor(0);
                drawArrow(midlet.screenGraphics, 90, y + 6, 16);
                if (!upPressed) {
                    midlet.screenGraphics.setColor(255, 255, 255);
                    drawArrow(midlet.screenGraphics, 88, y + 5, 16);
                }
            }

            if (midlet.scrollOffset + 4 < lines.length) {
                if (downPressed) midlet.screenGraphics.setColor(255, 255, 255);
                else midlet.screenGraphics.setColor(0);
                drawArrow(midlet.screenGraphics, 89, y + h - 3 + 1, 32);
                if (!downPressed) {
                    midlet.screenGraphics.setColor(255, 255, 255);
                    drawArrow(midlet.screenGraphics, 88, y + h - 3, 32);
                }
            }

            midlet.screenGraphics.setColor(oldCol);
            y += 30;

            for (int i = 0; i < lines.length && i < 4; i++) {
                int itemY = y + ((i) * midlet.smallFontHeight);
                drawOutlinedText(midlet.screenGraphics, lines[i + midlet.scrollOffset], x - 2, itemY, Graphics.LEFT | Graphics.BOTTOM);
            }
        }

        void drawDialog(String[] lines) {
            int top = 55;

            midlet.screenGraphics.setColor(80, 80, 80);
            midlet.screenGraphics.fillRoundRect(3, top - 2, 170, 109, 20, 20);
            midlet.screenGraphics.setColor(140, 140, 140);
            midlet.screenGraphics.fillRoundRect(5, top, 166, 105, 20, 20);

            midlet.screenGraphics.setFont(boldFont);
            setOutlineColor(0, 0, 0);
            String title = "";
            if (midlet.currentState == 2) title = strings[1];
            if (midlet.currentState == 4) title = strings[8];

            drawItemBox(midlet.screenGraphics, top - midlet.boldFontHeight / 2);
            midlet.screenGraphics.setColor(255, 255, 255);
            drawOutlinedText(midlet.screenGraphics, title, 88, top - midlet.boldFontHeight / 2, Graphics.HCENTER | Graphics.TOP);

            drawScrollList(lines, 10, top + 5, 95);
        }

        void paintBriefing(Graphics gc) {
            drawBackground(gc, false);
            drawSoftLabel(gc, midlet.paused ? strings[6] : strings[9], Graphics.LEFT);
            drawSoftLabel(gc, strings[5], Graphics.RIGHT);

            // This reduces to paused && objectiveMet(). A fresh start always shows the mission
            // dialog.
            if (midlet.paused && (!midlet.paused || objectiveMet())) {
                setOutlineColor(0, 0, 0);
                gc.setColor(0, 255, 0);
                gc.setFont(boldSmallFont);
                drawOutlinedText(gc, strings[29], 88, 101, Graphics.HCENTER | Graphics.TOP);
                drawOutlinedText(gc, strings[30], 88, 121, Graphics.HCENTER | Graphics.TOP);
            } else {
                drawDialog(missionTexts[midlet.mission]);
            }
        }

        void paintHelp(Graphics gc) {

            drawBackground(gc, false);
            drawSoftLabel(gc, strings[20], Graphics.RIGHT);
            drawDialog(helpLines);
        }

        void paintEmpty(Graphics gc) {
        }

        void drawSoftLabel(Graphics g, String label, int align) {
            // Graphics.LEFT selects the left corner. Any other value, such as Graphics.RIGHT, draws at
            // the right corner.
            final boolean left = (align & Graphics.LEFT) != 0;
            g.setColor(200, 200, 200);
            setOutlineColor(0, 0, 0);
            g.setFont(boldSmallFont);
            if (left)
                drawOutlinedText(g, label, 2, 181, Graphics.LEFT | Graphics.BOTTOM);
            else
                drawOutlinedText(g, label, 174, 181, Graphics.RIGHT | Graphics.BOTTOM);
        }

        void drawBackground(Graphics gc, boolean unused) {
            if (gc == null) return;
            gc.setColor(0);
            gc.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            if (midlet.images[99] != midlet.currentBackground && midlet.images[99] != null)
                gc.drawImage(midlet.images[99], 0, 0, Graphics.TOP | Graphics.LEFT);
            gc.drawImage(midlet.images[91], 20, 1, Graphics.TOP | Graphics.LEFT);
        }

        void setOutlineColor(int r, int g, int b) {
            midlet.outlineColor = r << 16 | g << 8 | b;
        }

        void drawShadowText(Graphics gc, String str, int x, int y, int anchor) {
            int oldCol = gc.getColor();
            gc.setColor(0);
            gc.drawString(str, x + 1, y + 1, anchor);
            gc.setColor(oldCol);
            gc.drawString(str, x, y, anchor);
        }

        /**
         * Four 1-pixel offset copies in outlineColor form the outline, then the text is drawn in the
         * caller's colour on top. The caller's colour is left unchanged afterward.
         */
        void drawOutlinedText(Graphics gc, String str, int x, int y, int anchor) {
            int oldCol = gc.getColor();
            gc.setColor(midlet.outlineColor);
            gc.drawString(str, x - 1, y, anchor);
            gc.drawString(str, x + 1, y, anchor);
            gc.drawString(str, x, y - 1, anchor);
            gc.drawString(str, x, y + 1, anchor);
            gc.setColor(oldCol);
            gc.drawString(str, x, y, anchor);
        }

        void paintSplash(Graphics gc) {
            gc.drawImage(midlet.images[98], 0, 0, Graphics.TOP | Graphics.LEFT);
            gc.setColor(255, 255, 255);
            gc.setFont(boldFont);
            drawShadowText(gc, strings[4], 88, 101, Graphics.HCENTER | Graphics.TOP);
            drawShadowText(gc, strings[5], 5, 198, Graphics.LEFT | Graphics.BOTTOM);
            drawShadowText(gc, strings[6], 171, 198, Graphics.RIGHT | Graphics.BOTTOM);
        }

        void paintMenu(Graphics gc) {
            drawBackground(gc, false);
            drawSoftLabel(gc, strings[7], Graphics.LEFT);
            if (midlet.menuItems == MAIN_MENU_ITEMS)
                drawSoftLabel(gc, strings[2], Graphics.RIGHT);
            else
                drawSoftLabel(gc, strings[20], Graphics.RIGHT);

            gc.setFont(boldFont);

            for (int i = 0; i < midlet.menuItems.length; i++) {
                int itemY = 80 + i * midlet.boldFontHeight;
                if (midlet.menuItems == optionMenuItems) itemY += 20;
                if (midlet.menuItems != MAIN_MENU_ITEMS || isInGame() || midlet.menuItems[i] != strings[6]) {
                    String label = midlet.menuItems[i];
                    if (label == strings[16])
                        label += ":" + (midlet.hintsOn ? strings[17] : strings[18]);
                    else if (label == strings[22])
                        label += ":" + (midlet.soundOn ? strings[17] : strings[18]);

                    drawItemBox(gc, itemY);
                    if (i == midlet.selectedIndex) {
                        gc.setColor(0, 255, 0);
                    } else {
                        gc.setColor(200, 200, 200);
                    }
                    setOutlineColor(0, 0, 0);
                    drawOutlinedText(gc, label, 88, itemY, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        void drawItemBox(Graphics gc, int itemY) {
            // Item box
            gc.setFont(LorreDex_2.boldFont);
            gc.setColor(100, 100, 100);
            gc.fillRoundRect(41, itemY + 2, 94, midlet.boldFontHeight - 4, 7, 7);
            gc.setColor(60, 60, 60);
            gc.drawRoundRect(41, itemY + 2, 93, midlet.boldFontHeight - 5, 7, 7);
        }

        public void drawScene(Graphics graphics) {
            int slot;

            if (midlet.flashTimer > 0) {
                midlet.flashTimer--;
            }

            // Tiles
            for (int pathIdx = 0; pathIdx < midlet.pathLength[midlet.facing2]; pathIdx += 2) {
                byte dxTile = midlet.pathOffsets[midlet.facing2][pathIdx];
                byte dyTile = midlet.pathOffsets[midlet.facing2][pathIdx+1];
                if (midlet.playerCol+dxTile > -1 && midlet.playerCol+dxTile < 41 && midlet.playerRow+dyTile > -1 && midlet.playerRow+dyTile < 40) {
                    byte tileId = midlet.tileMap[midlet.playerCol+dxTile][midlet.playerRow+dyTile];
                    byte objId = midlet.objectMap[midlet.playerCol+dxTile][midlet.playerRow+dyTile];
                    slot = midlet.facing2%6;
                    // A negative tileId is skipped here because it cannot index tileKind. Tiles
                    // whose tileKind entry is 1 get no floor.
                    if (tileId >= 0 && midlet.tileKind[tileId] != 1) {
                        int imageIdx = 12;
                        if (objId < 0 || objId == 3) {
                            imageIdx = 12;
                        } else{
                            imageIdx = 88;
                        }
                        graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.floorHeights[slot]-midlet.cameraY, midlet.floorWidths[slot]+2, midlet.floorHeights[slot]+2);
                        graphics.drawImage(midlet.images[imageIdx], midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

            // Decor
            for (int pathIdx = 0; pathIdx < midlet.pathLength[midlet.facing2]; pathIdx += 2) {
                byte dxTile = midlet.pathOffsets[midlet.facing2][pathIdx];
                byte dyTile = midlet.pathOffsets[midlet.facing2][pathIdx+1];
                if (midlet.playerCol+dxTile > -1 && midlet.playerCol+dxTile < 41 && midlet.playerRow+dyTile > -1 && midlet.playerRow+dyTile < 40) {
                    byte objId = midlet.objectMap[midlet.playerCol+dxTile][midlet.playerRow+dyTile];
                    slot = midlet.facing2%6;
                    if (objId == 39) {
                        graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.floorHeights[slot]-midlet.cameraY, midlet.floorWidths[slot], midlet.floorHeights[slot]);
                        graphics.drawImage(midlet.images[2], midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.columnOffsets[slot]-midlet.cameraX, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

            // Objects, units and the player
            for (int pathIdx = 0; pathIdx < midlet.pathLength[midlet.facing2]; pathIdx += 2) {
                byte dxTile = midlet.pathOffsets[midlet.facing2][pathIdx];
                byte dyTile = midlet.pathOffsets[midlet.facing2][pathIdx+1];
                if (midlet.playerCol+dxTile > -1 && midlet.playerCol+dxTile < 41 && midlet.playerRow+dyTile > -1 && midlet.playerRow+dyTile < 40) {
                    byte tileId = midlet.tileMap[midlet.playerCol+dxTile][midlet.playerRow+dyTile];
                    byte objId = midlet.objectMap[midlet.playerCol+dxTile][midlet.playerRow+dyTile];
                    slot = midlet.facing2%6;
                    int screenX = midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX;
                    int screenY = midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY;
                    int dxScaled;
                    int dyScaled;
                    int px;
                    int py;
                    if (tileId < 0) {
                        graphics.setClip(screenX, screenY-midlet.barHeights[slot], midlet.barWidths[slot], midlet.barHeights[slot]);
                        graphics.drawImage(midlet.images[10], screenX-midlet.barOffsetX[slot], screenY-1, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        switch(tileId) {
                            case 1 :
                            case 2 :
                            case 3 :
                            case 36 :
                                graphics.setClip(screenX, screenY-midlet.barHeights[slot], midlet.barWidths[slot], midlet.barHeights[slot]);
                                graphics.drawImage(midlet.images[10], screenX-midlet.barOffsetX[slot], screenY-1, Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 3) {
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.clipRects[slot*6], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.barHeights[slot]-midlet.cameraY, midlet.clipRects[slot*6+1], midlet.barHeights[slot]);
                                    graphics.drawImage(midlet.images[11], midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.clipRects[slot*6]-midlet.clipRects[slot*6+2], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-1-midlet.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.clipRects[slot*6+3], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.barHeights[slot]-midlet.cameraY, midlet.clipRects[slot*6+4], midlet.barHeights[slot]);
                                    graphics.drawImage(midlet.images[11], midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.clipRects[slot*6+3]-midlet.clipRects[slot*6+5], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-1-midlet.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 4 :
                            case 5 : {
                                int frameIndexA;
                                int frameIndexB;
                                if (tileId == 4) {
                                    frameIndexA = (midlet.facing2+6)%24;
                                    frameIndexB = midlet.facing2%24;
                                } else {
                                    frameIndexA = midlet.facing2;
                                    frameIndexB = (midlet.facing2+18)%24;
                                }
                                dxScaled = midlet.orbitX[frameIndexA]*76;
                                dyScaled = -midlet.orbitY[frameIndexA]*76;
                                px = midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.orbitX[frameIndexA]+(dxScaled>>8);
                                py = midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.orbitY[frameIndexA]+(dyScaled>>8);
                                graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                                graphics.setColor(0);
                                graphics.drawLine(px, py-10, px-midlet.lineDelta[frameIndexB][0], py-midlet.lineDelta[frameIndexB][1]-10);
                                graphics.drawLine(px, py-20, px-midlet.lineDelta[frameIndexB][0], py-midlet.lineDelta[frameIndexB][1]-20);
                                graphics.drawLine(px, py-30, px-midlet.lineDelta[frameIndexB][0], py-midlet.lineDelta[frameIndexB][1]-30);
                                if (tileId == 4 && midlet.tileMap[midlet.playerCol+dxTile][midlet.playerRow+dyTile-1] == tileId || tileId == 5 && midlet.tileMap[midlet.playerCol+dxTile+1][midlet.playerRow+dyTile] == tileId) {
                                } else {
                                    graphics.setClip(px-5-midlet.lineDelta[frameIndexB][0], py-47-midlet.lineDelta[frameIndexB][1], 10, 47);
                                    graphics.drawImage(midlet.images[32], px-midlet.lineDelta[frameIndexB][0], py+17-midlet.lineDelta[frameIndexB][1], Graphics.BOTTOM | Graphics.HCENTER);
                                }
                                graphics.setClip(px-5, py-47, 10, 47);
                                graphics.drawImage(midlet.images[32], px, py+17, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            }
                            case 6 :
                            case 7 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-16, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-63, 33, 63);
                                graphics.drawImage(midlet.images[34], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-16, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 7) {
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-16, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-63, 33, 63);
                                    graphics.drawImage(midlet.images[34], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-16-32, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 8 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-10, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-27, 20, 27);
                                graphics.drawImage(midlet.images[30], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-10, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 9 :
                            case 10 :
                            case 11 :
                            case 12 :
                            case 13 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-10, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-16, 21, 16);
                                graphics.drawImage(midlet.images[13], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-10-(tileId-9)*21, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 14 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-15, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-23, 31, 23);
                                graphics.drawImage(midlet.images[8], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-15, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 15 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-15, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-23, 31, 23);
                                graphics.drawImage(midlet.images[5], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-15, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 18 :
                            case 19 :
                                if (tileId == 18 || tileId == 19) {
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.bobOffsetX[slot]+20, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-23, 31, 23);
                                    graphics.drawImage(midlet.images[8], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.bobOffsetX[slot]-midlet.cameraX+20, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                }
                                if (tileId == 19) {
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.bobOffsetX[slot]-5-4+35, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-66, 9, 8);
                                    graphics.drawImage(midlet.images[51], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.bobOffsetX[slot]-midlet.cameraX-5-4+35-0, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-66+8, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 20 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-8, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-50, 17, 50);
                                graphics.drawImage(midlet.images[6], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-8, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 21 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-9, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-23, 18, 23);
                                graphics.drawImage(midlet.images[16], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-9, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 34 :
                            case 53 :
                            case 59 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-44, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-97, 88, 97);
                                graphics.drawImage(midlet.images[44], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-44, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 35: {
                                int height;
                                height = 7 + (midlet.animTick % 3) * 2;
                                int sx = midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-7;
                                // This tile is lifted by symbolOffsetY[slot], while its neighbours
                                // use bobOffsetY[slot].
                                int sy = midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.symbolOffsetY[slot];
                                int color = randomInt(256);
                                int color2 = randomInt(256);
                                int color3 = randomInt(256);

                                graphics.setClip(sx, sy-15-height, 15, 15 + height);
                                graphics.setColor(0);
                                graphics.fillRoundRect(sx+2, sy-4, 3, 3, 50, 50);

                                graphics.setColor(color, color2, color3);
                                graphics.setFont(boldSmallFont);
                                setOutlineColor(color2, color3, color);
                                drawOutlinedText(graphics, "?", sx+1, sy-height, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            }
                            case 40 :
                            case 41 : {
                                int frameIndex;
                                if (tileId == 40) frameIndex = midlet.facing2;
                                else  frameIndex = (midlet.facing2+6)%24;
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-8, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-30-1, 15, 30);
                                graphics.drawImage(midlet.images[33], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-8-(midlet.pathDirIndex[frameIndex]&1)*15, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-1, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-15+12, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-98-midlet.cameraY, 31, 66);
                                graphics.drawImage(midlet.images[32], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-15+12, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-32, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-15, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-98-midlet.cameraY-73, 31, 98);
                                graphics.drawImage(midlet.images[40], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-15-midlet.pathDirIndex[frameIndex]*31, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-73, Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 40) {
                                    if (midlet.towerRow > midlet.playerRow+dyTile) {
                                        // towerCol and towerRow hold the column and row of
                                        // that cell. wireX and wireY hold the screen point
                                        // where its wires start.
                                        midlet.towerCol = midlet.playerCol+dxTile;
                                        midlet.towerRow = midlet.playerRow+dyTile;
                                        midlet.wireX = midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-15;
                                        midlet.wireY = midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-98-midlet.cameraY;
                                    }
                                    // towerCount counts the type-40 cells drawn this frame. It bounds
                                    // the wire walk after the tile passes.
                                    midlet.towerCount++;
                                }
                                break;
                            }
                            case 49 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-30, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-106-midlet.cameraY, 59, 106);
                                graphics.drawImage(midlet.images[38], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-30, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 50 :
                            case 51 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-71, 69, 71);
                                graphics.drawImage(midlet.images[42], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 51) {
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34+midlet.shadowX[midlet.facing2], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-71+midlet.shadowY[midlet.facing2], 69, 71);
                                    graphics.drawImage(midlet.images[42], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34+midlet.shadowX[midlet.facing2], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]+midlet.shadowY[midlet.facing2], Graphics.BOTTOM | Graphics.LEFT);
                                } else {
                                    graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34+midlet.shadowX[(midlet.facing2+6)%24], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]-71+midlet.shadowY[(midlet.facing2+6)%24], 69, 71);
                                    graphics.drawImage(midlet.images[42], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34+midlet.shadowX[(midlet.facing2+6)%24], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot]+midlet.shadowY[(midlet.facing2+6)%24], Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 52 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-30, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-54, 61, 54);
                                graphics.drawImage(midlet.images[43], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-30, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 55 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-16, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-30, 33, 30);
                                graphics.drawImage(midlet.images[46], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-16, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 56 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-34, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-68, 69, 68);
                                graphics.drawImage(midlet.images[47], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-34, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 58 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.objectOffsetX[slot]-26, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-40, 53, 40);
                                graphics.drawImage(midlet.images[49], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.objectOffsetX[slot]-midlet.cameraX-26, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 61 :
                                graphics.setClip(midlet.pathPixelPos[midlet.facing2][pathIdx]-midlet.cameraX+midlet.bobOffsetX[slot], midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.bobOffsetY[slot]-midlet.cameraY-50, 50, 50);
                                graphics.drawImage(midlet.images[31], midlet.pathPixelPos[midlet.facing2][pathIdx]+midlet.bobOffsetX[slot]-midlet.cameraX, midlet.pathPixelPos[midlet.facing2][pathIdx+1]-midlet.cameraY-midlet.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                        }
                    }
                    if (midlet.cellUnits[midlet.playerCol+dxTile][midlet.playerRow+dyTile] > 0) {
                        int drawn = 0;
                        // each cell packs unit numbers in 7-bit groups
                        while (midlet.cellUnits[midlet.playerCol+dxTile][midlet.playerRow+dyTile] > 0) {
                            int unitIdx = midlet.cellUnits[midlet.playerCol+dxTile][midlet.playerRow+dyTile]&0x7f;
                            unitIdx--;
                            int offX = midlet.screenDx[unitIdx];
                            int offY = midlet.screenDy[unitIdx];
                            // Units are placed at viewCenterX/viewHeight plus their own offsets, not at
                            // the cell's pixel position. The cell only decides when, in the
                            // back-to-front order, they are drawn.
                            if (midlet.unitActive[unitIdx]!=0) {
                                if (midlet.unitType[unitIdx] == 7 ) {
                                    graphics.setClip(midlet.viewCenterX+offX-5-6, midlet.viewHeight-offY-38-25, 10, 25);
                                    // Type 7 draws two 10-pixel frames of images[35], 12 pixels
                                    // apart. The frame comes from unitCounter.
                                    graphics.drawImage(midlet.images[35], midlet.viewCenterX+offX-5-6-10*midlet.unitCounter[unitIdx], midlet.viewHeight-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                    graphics.setClip(midlet.viewCenterX+offX-5+6, midlet.viewHeight-offY-38-25, 10, 25);
                                    graphics.drawImage(midlet.images[35], midlet.viewCenterX+offX-5+6-10*midlet.unitCounter[unitIdx], midlet.viewHeight-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                } else{
                                    if (midlet.unitType[unitIdx] == 5) {
                                        // type 5 is not drawn
                                    } else {
                                        if (midlet.unitType[unitIdx] == 6 ) {
                                            midlet.blastX = midlet.viewCenterX+offX-3;
                                            midlet.blastY = midlet.viewHeight-offY-38-20;
                                            graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                                            if (midlet.tileMap[midlet.blastCol][midlet.blastRow] >= 0) {
                                                drawSparks(midlet.sparkOffsets, graphics, 0, null, midlet.blastFrame);
                                            }
                                        } else {
                                            if (midlet.unitType[unitIdx] == -8) {
                                                // type -8 is not drawn
                                            } else {
                                                if (midlet.unitType[unitIdx] == 8 ) {
                                                    graphics.setColor(255, 255, 0);
                                                    graphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                                                    graphics.drawLine(midlet.viewCenterX+offX-32+28, midlet.viewHeight-offY-38-65+20, midlet.viewCenterX+midlet.screenDx[unitIdx+1]-32+28, midlet.viewHeight-midlet.screenDy[unitIdx+1]-38-65+20);
                                                    // The value 48879 in unitCounter makes this unit's
                                                    // pair be cleared through clearShot after the
                                                    // beam is drawn once more.
                                                    if (midlet.unitCounter[unitIdx] == 48879) {
                                                        midlet.clearShot(unitIdx);
                                                    }
                                                } else {
                                                    if (midlet.unitType[unitIdx] == 9 ) {
                                                        graphics.setClip(midlet.viewCenterX+offX-3, midlet.viewHeight-offY-38-3, 6, 3);
                                                        graphics.drawImage(midlet.images[41], midlet.viewCenterX+offX-3, midlet.viewHeight-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                                        graphics.setClip(midlet.viewCenterX+offX-3, midlet.viewHeight-offY-38-6-midlet.cooldown[unitIdx], 6, 6);
                                                        graphics.drawImage(midlet.images[41], midlet.viewCenterX+offX-3, midlet.viewHeight-offY-38+3-midlet.cooldown[unitIdx], Graphics.BOTTOM | Graphics.LEFT);
                                                    } else {
                                                        if (midlet.unitType[unitIdx] == 11) {
                                                            graphics.setClip(midlet.viewCenterX+offX-13, midlet.viewHeight-offY-38-19, 26, 19);
                                                            graphics.drawImage(midlet.images[15], midlet.viewCenterX+offX-13, midlet.viewHeight-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                                        } else {
                                                            if (midlet.unitType[unitIdx] == 10) {
                                                                graphics.setClip(midlet.viewCenterX+offX-10, midlet.viewHeight-offY-38-52, 21, 52);
                                                                graphics.drawImage(midlet.images[0], midlet.viewCenterX+offX-10, midlet.viewHeight-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                                            } else {
                                                                if (midlet.active > 0) {
                                                                    // direction of the unit relative to the view
                                                                    int rot = (midlet.facing2-midlet.angle[unitIdx]-6)%24;
                                                                    int abs = Math.abs(rot);
                                                                    if (abs > 12) abs = 24 - abs;
                                                                    if (rot < 0) rot += 24;

                                                                    int altFlag = 0;
                                                                    midlet.unitAngleDiff[unitIdx] = (byte)abs;
                                                                    midlet.unitDirection[unitIdx] = (byte)rot;

                                                                    int animSel = 1;
                                                                    int frameCol = 0;
                                                                    if (midlet.unitState[unitIdx] == 0) {
                                                                        switch(midlet.unitType[unitIdx]) {
                                                                            case 1 :
                                                                                frameCol = 0;
                                                                                animSel = 0;
                                                                                break;
                                                                            case 3 :
                                                                                if (abs >= 0 && abs <= 3) {
                                                                                    frameCol = 0;
                                                                                    animSel = midlet.globalTicks%2;
                                                                                } else {
                                                                                    if (abs >= 4 && abs <= 9) {
                                                                                        if (rot <= 12) {
                                                                                            frameCol = 4;
                                                                                            animSel = midlet.globalTicks%2;
                                                                                        } else {
                                                                                            frameCol = 2;
                                                                                            animSel = midlet.globalTicks%2;
                                                                                        }
                                                                                    } else {
                                                                                        if (abs >= 10 && abs <= 12) {
                                                                                            frameCol = 6;
                                                                                            animSel = midlet.globalTicks%2;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                break;
                                                                            case 4 :
                                                                                if (abs >= 0 && abs <= 3) {
                                                                                    frameCol = 0;
                                                                                    animSel = midlet.globalTicks%2;
                                                                                } else {
                                                                                    if (abs >= 4 && abs <= 9) {
                                                                                        if (rot <= 12) {
                                                                                            frameCol = 4;
                                                                                            animSel = midlet.globalTicks%2;
                                                                                        } else {
                                                                                            frameCol = 2;
                                                                                            animSel = midlet.globalTicks%2;
                                                                                        }
                                                                                    } else {
                                                                                        if (abs >= 10 && abs <= 12) {
                                                                                            frameCol = 6;
                                                                                            animSel = midlet.globalTicks%2;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                break;
                                                                        }
                                                                    } else {
                                                                        if (midlet.unitState[unitIdx] == 2) {
                                                                            switch(midlet.unitType[unitIdx]) {
                                                                                case 1 :
                                                                                    animSel = midlet.globalTicks%2;
                                                                                    frameCol = 0;
                                                                                    break;
                                                                                case 3 :
                                                                                    animSel = 0;
                                                                                    if (offX > 0 && offX >= offY) {
                                                                                        frameCol = 1;
                                                                                        altFlag = 1;
                                                                                    } else {
                                                                                        if (offY >= Math.abs(offX)) {
                                                                                            frameCol = 8;
                                                                                        } else {
                                                                                            frameCol = 0;
                                                                                            altFlag = 1;
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                                case 4 :
                                                                                    animSel = 0;
                                                                                    if (offX > 0 && offX >= offY) {
                                                                                        frameCol = 1;
                                                                                        altFlag = 1;
                                                                                    } else {
                                                                                        if (offY >= Math.abs(offX)) {
                                                                                            frameCol = 8;
                                                                                        } else {
                                                                                            frameCol = 0;
                                                                                            altFlag = 1;
                                                                                        }
                                                                                    }
                                                                                    break;
                                                                            }
                                                                            if (midlet.mission == 2 && unitIdx == midlet.spotter) {
                                                                                // While mission is 2, the spotter keeps the
                                                                                // first frame column computed. A new one is chosen
                                                                                // only after spotterFrame is set below 0 again.
                                                                                if (midlet.spotterFrame < 0) {
                                                                                    midlet.spotterFrame = frameCol;
                                                                                }
                                                                                frameCol = midlet.spotterFrame;
                                                                                if (frameCol == 8) {
                                                                                    altFlag = 0;
                                                                                } else {
                                                                                    altFlag = 1;
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (midlet.unitState[unitIdx] == 4) {
                                                                                switch(midlet.unitType[unitIdx]) {
                                                                                    case 1 :
                                                                                        animSel = 0;
                                                                                        frameCol = 0;
                                                                                        altFlag = 1;
                                                                                        break;
                                                                                    case 3 :
                                                                                        animSel = 0;
                                                                                        frameCol = 2;
                                                                                        altFlag = 1;
                                                                                        break;
                                                                                    case 4 :
                                                                                        animSel = 0;
                                                                                        frameCol = 2;
                                                                                        altFlag = 1;
                                                                                        break;
                                                                                }
                                                                            } else {
                                                                                switch(midlet.unitType[unitIdx]) {
                                                                                    case 3 :
                                                                                        animSel = midlet.globalTicks%4;
                                                                                        if (offX > 0 && offX > offY) {
                                                                                            frameCol = 13;
                                                                                        } else {
                                                                                            if (offY > Math.abs(offX)) {
                                                                                                frameCol = 0;
                                                                                            } else {
                                                                                                frameCol = 7;
                                                                                            }
                                                                                        }
                                                                                        break;
                                                                                    case 4 :
                                                                                        animSel = midlet.globalTicks%4;
                                                                                        if (offX > 0 && offX > offY) {
                                                                                            frameCol = 8;
                                                                                        } else {
                                                                                            if (offY > Math.abs(offX)) {
                                                                                                frameCol = 0;
                                                                                            } else {
                                                                                                frameCol = 4;
                                                                                            }
                                                                                        }
                                                                                        break;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                    if (midlet.unitType[unitIdx] == 1 && midlet.unitState[unitIdx] == 4) {
                                                                        graphics.setClip(midlet.viewCenterX+offX-18, midlet.viewHeight-38-offY-20, 37, 20);
                                                                        graphics.drawImage(midlet.images[20], midlet.viewCenterX+offX-18-frameCol*37-animSel*37, midlet.viewHeight-38-offY, Graphics.BOTTOM | Graphics.LEFT);
                                                                    } else {
                                                                        if (altFlag == 0) {
                                                                            graphics.setClip(midlet.viewCenterX+offX-(midlet.spriteWidth[midlet.unitType[unitIdx]]>>1), midlet.viewHeight-38-offY-midlet.spriteHeight[midlet.unitType[unitIdx]], midlet.spriteWidth[midlet.unitType[unitIdx]], midlet.spriteHeight[midlet.unitType[unitIdx]]);
                                                                            graphics.drawImage(midlet.images[20+midlet.unitType[unitIdx]], midlet.viewCenterX+offX-(midlet.spriteWidth[midlet.unitType[unitIdx]]>>1)-frameCol*midlet.spriteWidth[midlet.unitType[unitIdx]]-animSel*midlet.spriteWidth[midlet.unitType[unitIdx]], midlet.viewHeight-38-offY, Graphics.BOTTOM | Graphics.LEFT);
                                                                        } else {
                                                                            graphics.setClip(midlet.viewCenterX+offX-(midlet.altSpriteWidth[midlet.unitType[unitIdx]]>>1), midlet.viewHeight-38-offY-midlet.altSpriteHeight[midlet.unitType[unitIdx]], midlet.altSpriteWidth[midlet.unitType[unitIdx]], midlet.altSpriteHeight[midlet.unitType[unitIdx]]);
                                                                            graphics.drawImage(midlet.images[midlet.spriteImageIndex[midlet.unitType[unitIdx]]], midlet.viewCenterX+offX-(midlet.altSpriteWidth[midlet.unitType[unitIdx]]>>1)-frameCol*midlet.altSpriteWidth[midlet.unitType[unitIdx]]-animSel*midlet.altSpriteWidth[midlet.unitType[unitIdx]], midlet.viewHeight-38-offY, Graphics.BOTTOM | Graphics.LEFT);
                                                                        }
                                                                        if (midlet.cooldown[unitIdx] > 0) {
                                                                            int jitterY = -8 + randomInt(16);
                                                                            graphics.setClip(midlet.viewCenterX+offX-11, midlet.viewHeight-71-offY+jitterY, 23, 23);
                                                                            // flashFrame picks which 23-pixel frame of images[27] is
                                                                            // shown.
                                                                            graphics.drawImage(midlet.images[27], midlet.viewCenterX+offX-11-23*midlet.flashFrame, midlet.viewHeight-48-offY+jitterY, Graphics.BOTTOM | Graphics.LEFT);
                                                                        }
                                                                        if (midlet.unitType[unitIdx] == 4 && midlet.unitState[unitIdx] == 4 && midlet.unitCounter[unitIdx] == 1) {
                                                                            graphics.setClip(midlet.viewCenterX+offX-12-23, midlet.viewHeight-38-offY-18-5, 24, 18);
                                                                            graphics.drawImage(midlet.images[29], midlet.viewCenterX+offX-12-23, midlet.viewHeight-38-offY-5, Graphics.BOTTOM | Graphics.LEFT);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Shifting off the low seven bits moves to the next packed unit. Once
                            // every group is used up the cell holds 0, so this pass empties
                            // cellUnits for each cell it visits. A cell must be filled again before
                            // the next call for its units to appear again.
                            midlet.cellUnits[midlet.playerCol+dxTile][midlet.playerRow+dyTile] = midlet.cellUnits[midlet.playerCol+dxTile][midlet.playerRow+dyTile] >> 7	;
                        }
                    }
                    // the player
                    if (dxTile == 0 && dyTile == 0 && midlet.controlLock == 0) {
                        if (midlet.blockedFlag == 0 || midlet.gameState == 1) {
                            int frameOff = 0;
                            // The player body is hidden only when all four hold: currentState 6,
                            // mission 2, gameState 1 and health above 0. The flash below can
                            // still show.
                            if (midlet.currentState != 6 || midlet.mission != 2 || midlet.gameState != 1 || midlet.health <= 0) {
                                if (midlet.animIndex == 6) {
                                    if (midlet.disguised) {
                                        graphics.setClip(midlet.viewCenterX-midlet.altSpriteWidth[3]/2, midlet.viewHeight-38-midlet.altSpriteHeight[3], midlet.altSpriteWidth[3], midlet.altSpriteHeight[3]);
                                        // Alternate-size frames start at column 2 of images[28],
                                        // offset by animFrameIndex.
                                        graphics.drawImage(midlet.images[28], midlet.viewCenterX-midlet.altSpriteWidth[3]/2-midlet.altSpriteWidth[3]*(2+midlet.animFrameIndex), midlet.viewHeight-38, Graphics.BOTTOM | Graphics.LEFT);
                                    } else {
                                        graphics.setClip(midlet.viewCenterX-27, midlet.viewHeight-38-63, 55, 63);
                                        graphics.drawImage(midlet.images[4], midlet.viewCenterX-27-55*(0+midlet.animFrameIndex), midlet.viewHeight-38, Graphics.BOTTOM | Graphics.LEFT);
                                    }
                                } else {
                                    if (midlet.disguised) {
                                        if (midlet.animIndex == 0) {
                                            // While disguised, animIndex 0 starts at frame 9 and
                                            // animIndex 1 at frame 6. Any other value starts at
                                            // frame 0.
                                            frameOff = 9;
                                        } else {
                                            if (midlet.animIndex == 1) frameOff = 6;
                                        }
                                        graphics.setClip(midlet.viewCenterX-midlet.spriteWidth[3]/2, midlet.viewHeight-38-midlet.spriteHeight[3], midlet.spriteWidth[3], midlet.spriteHeight[3]);
                                        graphics.drawImage(midlet.images[23], midlet.viewCenterX-midlet.spriteWidth[3]/2-midlet.spriteWidth[3]*(frameOff+midlet.animFrameIndex), midlet.viewHeight-38, Graphics.BOTTOM | Graphics.LEFT);
                                    } else {
                                        // animFirstFrame gives the first frame for animIndex. Frames
                                        // 0..2 are 21 pixels wide in images[0]; frames from 3 on
                                        // are 32 pixels wide in images[3]. Example: playerFrame 4
                                        // shifts images[3] by 32.
                                        int playerFrame = midlet.animFirstFrame[midlet.animIndex]+midlet.animFrameIndex;
                                        if (playerFrame <= 2) {
                                            graphics.setClip(midlet.viewCenterX-10, midlet.viewHeight-38-52, 21, 52);
                                            graphics.drawImage(midlet.images[0], midlet.viewCenterX-10-21*playerFrame, midlet.viewHeight-38, Graphics.BOTTOM | Graphics.LEFT);
                                        } else {
                                            graphics.setClip(midlet.viewCenterX-16, midlet.viewHeight-38-58, 32, 58);
                                            graphics.drawImage(midlet.images[3], midlet.viewCenterX-16-32*(playerFrame-3), midlet.viewHeight-38, Graphics.BOTTOM | Graphics.LEFT);
                                        }
                                    }
                                }
                            }
                            if (midlet.flashTimer > 0 && midlet.gameState == 0) {
                                int jitterX = randomInt(6);
                                int jitterY = randomInt(6);
                                graphics.setClip(midlet.viewCenterX-11+jitterX, midlet.viewHeight-81+jitterY, 23, 23);
                                graphics.drawImage(midlet.images[27], midlet.viewCenterX-11-23*midlet.flashFrame+jitterX, midlet.viewHeight-81+jitterY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }

            // The wires and HUD are clipped to viewWidth by viewHeight.
            graphics.setClip(0, 0, midlet.viewWidth, midlet.viewHeight);
            graphics.setColor(0);
            // The wire walk starts from the type-40 cell recorded during the object pass. It first
            // looks two columns right and two rows up, then repeatedly two columns left and two
            // rows down. Example: recorded at (10,5) with towerCount 3, it checks (12,3), then (8,7),
            // (6,9), (4,11).
            int wireCol = midlet.towerCol;
            int wireRow = midlet.towerRow;
            if (midlet.towerCount > 0) {
                if (midlet.tileMap[wireCol+2][wireRow-2] == 40) {
                    graphics.drawLine(midlet.wireX+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2], midlet.wireY+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2], midlet.wireX+midlet.stepX[midlet.facing2]*2+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2], midlet.wireY+midlet.stepY[midlet.facing2]*2+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2]);
                    graphics.drawLine(midlet.wireX+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2+1], midlet.wireY+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2+1], midlet.wireX+midlet.stepX[midlet.facing2]*2+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2+1], midlet.wireY+midlet.stepY[midlet.facing2]*2+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2+1]);
                }
            }
            int j = 0;
            while (j < midlet.towerCount) {
                // wireCol and wireRow advance on every step. The line origin advances only when a
                // type-40 cell is found, so a gap in the chain makes the next segment start from
                // the last cell found.
                wireCol -= 2; wireRow += 2;
                if (midlet.tileMap[wireCol][wireRow] == 40) {
                    graphics.drawLine(midlet.wireX+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2], midlet.wireY+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2], midlet.wireX+-midlet.stepX[midlet.facing2]*2+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2], midlet.wireY+-midlet.stepY[midlet.facing2]*2+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2]);
                    graphics.drawLine(midlet.wireX+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2+1], midlet.wireY+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2+1], midlet.wireX+-midlet.stepX[midlet.facing2]*2+midlet.lineOffsetX[midlet.pathDirIndex[midlet.facing2]*2+1], midlet.wireY+-midlet.stepY[midlet.facing2]*2+midlet.lineOffsetY[midlet.pathDirIndex[midlet.facing2]*2+1]);
                    midlet.wireX += -midlet.stepX[midlet.facing2]*2;
                    midlet.wireY += -midlet.stepY[midlet.facing2]*2;
                }
                j++;
            }
            midlet.towerRow = Integer.MAX_VALUE;
            midlet.towerCount = 0;
            graphics.setClip(0, 0, midlet.viewWidth, midlet.viewHeight);

            graphics.drawImage(midlet.images[93], SCREEN_WIDTH, 0, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(midlet.images[95], SCREEN_WIDTH, 13, Graphics.TOP | Graphics.RIGHT);
            if (midlet.clockShown && midlet.clockDirty) {
                // The clock turns from green to red once timeLeft is 15 or less.
                if (midlet.timeLeft > 15) {
                    graphics.setColor(0, 255, 0);
                } else {
                    graphics.setColor(255, 0, 0);
                }
                setOutlineColor(0, 0, 0);
                graphics.setFont(boldSmallFont);
                drawOutlinedText(graphics, midlet.clockText, 2, 2, Graphics.TOP | Graphics.LEFT);
            }
            if (midlet.messageTimer > 0) {
                setOutlineColor(0, 0, 0);
                graphics.setColor(255, 255, 255);
                graphics.setFont(boldSmallFont);
                drawOutlinedText(graphics, midlet.hudMessage, 88, 179, Graphics.BOTTOM | Graphics.HCENTER);
                if (midlet.messageTimer > 0) midlet.messageTimer--;
                else  midlet.messageTimer = 0;
            }
            if (midlet.alarm) {
                graphics.setColor(127 + (midlet.animTick%2)*128, 0, 0);
                setOutlineColor(0, 0, 0);
                graphics.setFont(boldSmallFont);
                drawOutlinedText(graphics, strings[35], 2, 2, Graphics.TOP | Graphics.LEFT);
            }
            if (midlet.mission == 3 && midlet.ammo[3] < 5 && midlet.cutscene == false) {
                // The counter shows how many of 5 remain, 5 - ammo[3], and is hidden during
                // cutscenes.
                midlet.drawSlotCounter(graphics, 3, 5-midlet.ammo[3], 30, -2);
            }
        }

      void fireGun() {
         if(midlet.unitActive[1] == 1) {
            return;
         } else {
            if(midlet.ammo[0] > 0) {
              midlet.adjustSlot(0, -1);
            }

            midlet.unitActive[1] = 1;
            midlet.unitType[1] = 8;
            midlet.unitX[1] = midlet.playerX;
            midlet.unitY[1] = midlet.playerY;
            midlet.computeDirection(1);
            midlet.unitActive[2] = 1;
            midlet.unitType[2] = -8;
            // Slot 2 starts two steps ahead of slot 1 along the direction slot 1 has after
            // computeDirection(1), so that call must come first.
            midlet.unitX[2] = midlet.unitX[1] + 2 * midlet.unitDx[1];
            midlet.unitY[2] = midlet.unitY[1] + 2 * midlet.unitDy[1];
            midlet.computeDirection(2);
            midlet.unitCounter[2] = -1;
            midlet.unitCounter[1] = -1;
            playSound(0);
         }
      }
      void dropCharge() {
         if(midlet.ammo[3] > 0) {
           midlet.adjustSlot(3, -1);
         }

         if(midlet.ammo[3] == 0) {
           selectNextWeapon();
         }

         midlet.unitType[0] = 11;
         midlet.unitX[0] = midlet.playerX;
         midlet.unitY[0] = midlet.playerY;
         midlet.unitActive[0] = 1;
         midlet.timer.schedule(new GameTask(this, 1, 0, midlet.unitX[0], midlet.unitY[0]), 3000L);
      }

      void playOutro() {
        midlet.animFrame = 15;
        sleepAndRepaint(0);
        midlet.animFrame = 0;
        setState(8);
        midlet.screenGraphics.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        for(midlet.animFrame = 0; midlet.animFrame < SCREEN_HEIGHT; ++midlet.animFrame) {
          sleepAndRepaint(1);
        }

        // wait for key code 22
        while(!midlet.keyHeld || midlet.lastKey != 22) {
          sleepAndRepaint(50);
        }

      }

      void drawSparks(byte[] data, Graphics graphics, int mode, Image image, int set) {
         for(int n = 0; n < 8; ++n) {
            int sparkX = midlet.blastX + midlet.sparkOffsets[set * 8 * 2 + n * 2 + 0];
            int sparkY = midlet.blastY + midlet.sparkOffsets[set * 8 * 2 + n * 2 + 1] - 20;
            graphics.setClip(sparkX, sparkY, 12, 12);
            // The image is a strip of eight 12-pixel frames. The clip shows one random frame.
            graphics.drawImage(midlet.images[7], sparkX - 12 * randomInt(8), sparkY, Graphics.TOP | Graphics.LEFT);
         }

      }

      // Moves the point groups of a shape to a new origin; 101 entries are skipped.
      void moveShape(int[] shape, int newX, int newY, boolean mirror) {
         int direction = mirror ? -1 : 1;
         int pos = 0;

         while(true) {
            if(pos >= shape.length) {
               midlet.originX = newX;
               midlet.originY = newY;
               return;
            }

            switch(shape[pos]) {
            case 101:
               ++pos;
               continue;
            default:
               {
                  int groups = shape[pos + 1];
                  pos += 2;

                  for(int group = 0; group < groups; ++group) {
                     int points = shape[pos + 1] & 15;

                     for(int point = 0; point < points; ++point) {
                        shape[pos + 2 + point] = newX + direction * (shape[pos + 2 + point] - midlet.originX);
                        shape[pos + 2 + points + point] = newY + shape[pos + 2 + points + point] - midlet.originY;
                     }

                     pos += 2 + points * 2;
                  }
                  continue;
               }
            }
         }
      }

      void selectNextWeapon() {
         int start = midlet.selectedSlot;

         do {
            ++midlet.selectedSlot;
            if(midlet.selectedSlot >= midlet.ammo.length) {
              midlet.selectedSlot = 0;
            }
         } while(midlet.ammo[midlet.selectedSlot] == -1 && midlet.selectedSlot != start);

         // weapon 3 is not available in mission 3
         if(midlet.selectedSlot == 3 && midlet.mission == 3) {
            this.selectNextWeapon();
         }

         midlet.adjustSlot(midlet.selectedSlot, 0);
         midlet.weaponTimer = 2;
      }

      void throwGrenade() {
         if(midlet.ammo[2] > 0) {
            midlet.adjustSlot(2, -1);
         }

         if(midlet.ammo[2] == 0) {
           selectNextWeapon();
         }

         // Slot 3 is reset before computeDirection so a reused slot starts over.
         midlet.unitHit[3] = 0;
         midlet.cooldown[3] = 5;
         midlet.unitActive[3] = 1;
         midlet.unitType[3] = 9;
         midlet.unitX[3] = midlet.playerX;
         midlet.unitY[3] = midlet.playerY;
         midlet.computeDirection(3);
      }

      public int randomInt(int bound) {
         return Math.abs(midlet.random.nextInt()) % bound;
      }

      // Task types: 1 explosion, 3 countdown tick, 4 end check.
      static class GameTask extends TimerTask {
         int taskType;
         int owner;
         int x;
         int y;
         private final GameCanvas canvas;

         GameTask(GameCanvas canvas, int taskType) {
            this.canvas = canvas;
            this.taskType = taskType;
         }

         GameTask(GameCanvas canvas, int taskType, int owner, int x, int y) {
            this.canvas = canvas;
            this.x = x;
            this.y = y;
            this.taskType = taskType;
            this.owner = owner;
         }

         public void run() {
            if(this.canvas.midlet.paused) {
               if(this.taskType != 3) {
                  this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, this.owner, this.x, this.y), 1000L);
               }

            } else {
               switch(this.taskType) {
               case 1:
                  {
                     this.canvas.midlet.unitX[4] = this.x;
                     this.canvas.midlet.unitY[4] = this.y;
                     this.canvas.midlet.unitType[4] = 6;
                     this.canvas.midlet.unitActive[4] = 1;
                     this.canvas.midlet.blastCol = this.x /= 60;
                     this.canvas.midlet.blastRow = this.y /= 60;
                     if(this.canvas.midlet.tileDestructible[this.canvas.midlet.readCell(this.x, this.y, this.canvas.midlet.tileMap)] == 1) {
                       this.canvas.midlet.writeCell(this.x, this.y, this.canvas.midlet.tileMap, 61);
                     }

                     this.canvas.midlet.blastFrame = 0;
                     int chained = 0;

                     for(int cellX = this.x - 1; cellX <= this.x + 1; ++cellX) {
                        for(int cellY = this.y - 1; cellY <= this.y + 1; ++cellY) {
                           if(this.canvas.midlet.readCell(cellX, cellY, this.canvas.midlet.tileMap) == 8) {
                              this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, cellY * 60 + 30), 300L);
                           }

                           this.checkCell(this.owner, cellX, cellY);
                        }
                     }

                     if(this.owner == 0 || this.owner == 3) {
                        this.canvas.midlet.unitActive[this.owner] = 0;
                        this.canvas.alertEnemyNear(this.canvas.midlet.unitX[this.owner], this.canvas.midlet.unitY[this.owner]);
                     }

                     if(this.owner >= 0) {
                       this.canvas.playSound(1);
                     }
                     break;
                  }
               case 3:
                  {
                     this.canvas.midlet.timeLeft--;
                     if(this.canvas.midlet.timeLeft <= 10 && this.canvas.midlet.timeLeft >= 0) {
                       this.canvas.playSound(9);
                     }

                     if(this.canvas.midlet.timeLeft <= 0) {
                        this.canvas.midlet.timeLeft = 0;
                        if(this.canvas.midlet.mission == 4) {
                           this.canvas.midlet.clockShown = false;
                           this.canvas.midlet.alarm = true;

                           for(int obj = 0; obj < 80; ++obj) {
                              if(this.canvas.midlet.unitActive[obj] != 0 && (this.canvas.midlet.unitType[obj] == 3 || this.canvas.midlet.unitType[obj] == 4) && this.canvas.midlet.objectMap[this.canvas.midlet.unitX[obj] / 60][this.canvas.midlet.unitY[obj] / 60] >= 0) {
                                 this.canvas.setUnitState(obj, 2);
                              }
                           }
                        } else if(this.canvas.midlet.mission == 3) {
                           if(this.canvas.midlet.regionRevealed) {
                              this.canvas.midlet.gameOver();
                           }

                           // explosions around the player's cell
                           for(int row = this.canvas.midlet.playerRow - 4; row < this.canvas.midlet.playerRow + 4; ++row) {
                              for(int col = this.canvas.midlet.playerCol - 4; col < this.canvas.midlet.playerCol + 4; ++col) {
                                 if(col >= 0 && col < 40 && row >= 0 && row < 40) {
                                    this.canvas.midlet.timer.schedule(new GameTask(this.canvas, 1, -1, col * 60 + 30, row * 60 + 30), 500 + this.canvas.randomInt(500));
                                 }
                              }
                           }

                           this.canvas.midlet.timer.schedule(new GameTask(this.canvas, 4), 3000L);
                        }
                     }

                     int minutes = this.canvas.midlet.timeLeft / 60;
                     int seconds = this.canvas.midlet.timeLeft % 60;
                     this.canvas.midlet.clockText = (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
                     this.canvas.midlet.clockDirty = true;
                     break;
                  }
               case 4:
                  if(this.canvas.midlet.gameState != 1) {
                     this.canvas.midlet.gameOver();
                  }
                  break;
               default:
                  break;
               }
            }
         }

         boolean checkCell(int owner, int cellX, int cellY) {
            int tile = this.canvas.midlet.readCell(cellX, cellY, this.canvas.midlet.tileMap);
            if(tile == 22 && owner == 0) {
               this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, cellY * 60 + 30), 100L);
               this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, -1, (cellX + 1) * 60 + 30, cellY * 60 + 30), 200L);
               this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, -1, (cellX - 1) * 60 + 30, cellY * 60 + 30), 300L);
               this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, (cellY + 1) * 60 + 30), 400L);
               this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, (cellY - 1) * 60 + 30), 500L);
            } else if(tile == 36 && owner == 0) {
               this.canvas.midlet.timer.schedule(new GameTask(this.canvas, this.taskType, owner, cellX * 60 + 30, cellY * 60 + 30), 100L);
            } else if(tile == 34 && owner == 0) {
               this.canvas.midlet.tileMap[this.x][this.y] = 0;
               this.canvas.midlet.tileMap[cellX][cellY] = 35;
            }

            for(int obj = 0; obj < 80; ++obj) {
               if(this.canvas.midlet.unitActive[obj] != 0 && (this.canvas.midlet.unitType[obj] == 1 || this.canvas.midlet.unitType[obj] == 3 || this.canvas.midlet.unitType[obj] == 4) && cellX == this.canvas.midlet.unitX[obj] / 60 && cellY == this.canvas.midlet.unitY[obj] / 60) {
                  this.canvas.setUnitState(obj, 4);
               }
            }

            if(cellX == this.canvas.midlet.playerCol && cellY == this.canvas.midlet.playerRow) {
               this.canvas.midlet.setHealth(this.canvas.midlet.health - 10);
            }

            return false;
         }
      }
    }
}
