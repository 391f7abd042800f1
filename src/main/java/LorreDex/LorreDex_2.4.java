package LorreDex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2 extends MIDlet {
	static final int HUD_MARGIN = 4;

	boolean finished2;

	boolean keyHeld;

	static final int COL_BITS = 4;

	int currentState = -1;

	Graphics graphics2;

	int animFrame2;

	int bestScore;

	boolean hasEnemies;

	boolean blocked;

	boolean canContinue;

	boolean hasKey;

	boolean initDone;

	boolean cutscene;

	boolean gameRunning;

	int animFrame;

	int lastSafeX;

	int enemyCount;

	int itemCount;

	int pickupCount;

	int markerX;

	int markerY;

	int regionMinX;

	int regionMinY;

	int goalRow;

	int goalCol;

	int gameMode;

	int nextState;

	int phase;

	byte blockedFlag;

	byte effectTimer;

	int lastKey;

	int blinkPhase;

	int animTick;

	int flipA;

	int shotTimerB;

	int moveTimerA;

	int flipB;

	int projectedX;

	int projectedY;

	byte dirX;

	byte shakeTimer;

	byte frameMode;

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

	byte edgeMargin;

	byte gameState;

	int comboTimer;

	int[] cellX;

	int[] cellY;

	int[] enemyAnim;

	int[] enemyInfo;

	byte[] enemyHits;

	byte[] cooldown;

	byte[] unitType;

	byte[][] tileMap;

	Image[] images;

	byte[] tileBlocked;

	byte[] fileBytes;

	byte[][] objectMap;

	int[] pendingTable;

	int[] activeTable;

	int[] frameCounts;

	int[] delays;

	int[] tileTable;

	int animIndex;

	int animTicks;

	int animStep2;

	int globalTicks;

	long deadline;

	int[] aniData;

	byte[] byteTable;

	/**
	 * Canvas that runs the main loop: movement, tile pickups, enemies and
	 * the intro sequence.
	 */
	static class GameCanvas extends Canvas implements Runnable {
		/**
		 * Stores the outer midlet instance so the canvas can access its
		 * callbacks and rendering helpers.
		 */
		private final LorreDex_2 mission;

		/**
		 * Activates a dormant enemy near the given coordinates and ready it for
		 * combat.
		 */
		void claimEnemyNear(int i, int y) {
			for (int k = 0; k < 80; k++) {
				// This scans all 80 unit slots for type 3 or 4 within 180 units (three cells) on
				// both axes. It stops at the first slot whose state change succeeds.
				if ((mission.unitType[k] == 3 || mission.unitType[k] == 4) && Math.abs(i - mission.cellX[k]) < 180 && Math.abs(y - mission.cellY[k]) < 180) {
					if (setUnitState(k, 2)) break;
				}
			}
		}

		/**
		 * Takes one hit from an enemy; a killed enemy wakes up another one
		 * nearby.
		 */
		void damageEnemy(int i) {
			mission.enemyHits[i]--;
			if (mission.enemyHits[i] <= 0) {
				// A killed enemy wakes at most one dormant enemy near where it fell.
				setUnitState(i, 4);
				claimEnemyNear(mission.cellX[i], mission.cellY[i]);
			} else {
				mission.cooldown[i] = 3;
				setUnitState(i, 2);
			}
		}

		/**
		 * Checks whether the given cell can be entered. Mode 1 also picks up
		 * items, mode 2 also lets doors pass.
		 */
		int checkTile(int x, int y, int i) {
			int column = x;
			int row = y;
			// The map is indexed [column][row]. Negative cell values are never passable in modes 0
			// and 2.
			byte cellValue = mission.tileMap[column][row];
			int result = 0;

			switch (i) {
				case 0:

					if (cellValue >= 0 && mission.tileBlocked[cellValue] == 0)
						result = 1;
					break;

				case 1:
					if (cellValue >= 0 && mission.fileBytes[cellValue] == 2) {
						mission.cameraX3 = column;
						mission.cameraY3 = row;
						interactTile();

						// This restores the position saved at the end of the previous main-loop
						// frame, not the value held when this method was entered.
						mission.cameraX3 = mission.lastSafeX;
						mission.cameraY3 = mission.enemyCount;
						// a pickup cell is then checked like in mode 2
						if (cellValue == 50 || cellValue == 51 || cellValue == 40 || cellValue == 41)
							result = 1;
						else if (mission.tileBlocked[cellValue] == 0)
							result = 1;
					} else
						if (cellValue == 3) {

							if (!mission.hasEnemies) {

								mission.markerX = mission.itemCount;
								mission.markerY = mission.pickupCount;
								setPosition(column, row, true);

								// The cell is cleared either way. The marker moves to the previous
								// cell only when no enemies are present.
								mission.tileMap[column][row] = 0;
							} else mission.tileMap[column][row] = 0;
							result = 1;

						} else
							if (cellValue >= 0 && mission.tileBlocked[cellValue] == 0)
								result = 1;
					break;

				case 2:
					// Tiles 50, 51, 40 and 41 pass here regardless of tileBlocked.
					if (cellValue == 50 || cellValue == 51 || cellValue == 40 || cellValue == 41)
						result = 1;
					else if (cellValue >= 0 && mission.tileBlocked[cellValue] == 0)
						result = 1;
					break;
			}
			return result;
		}

		/**
		 * Counts down the shake timer and sets the facing flag while it runs.
		 */
		void updateMoveCooldown() {
			if (mission.shakeTimer > 0)
				mission.shakeTimer--;

			// A timer counting down from above 6 ends on reaching 6 and skips the window where
			// facing is set to 1.
			if (mission.shakeTimer == 6) mission.shakeTimer = 1;

			if (mission.shakeTimer == 1) {
				mission.facing = 0;
				mission.shakeTimer = 0;
			}
			if (mission.shakeTimer > 1 && mission.shakeTimer < 5) mission.facing = 1;
			if (mission.shakeTimer > 6 && mission.shakeTimer < 12 && mission.controlLock == 0) {

			}
		}

		/**
		 * Interacts with the tile the player currently occupies and triggers any
		 * scripted behaviour.
		 */
		void interactTile() {

			byte item = mission.tileMap[mission.playerCol][mission.playerRow];

			if (item >= 0)
				if (!(mission.fileBytes[item] != 2 || mission.mapWidth <= mission.edgeMargin || mission.mapWidth >= 60 - mission.edgeMargin || mission.mapHeight <= mission.edgeMargin || mission.mapHeight >= 60 - mission.edgeMargin)) {

					// Item 35 stays on the map and makes no sound, so it can be triggered again.
					if (item != 35) mission.tileMap[mission.playerCol][mission.playerRow] = 0;

					switch (item) {

						case 9:
							mission.adjustSlot(0, 5);
							break;
						case 14:
						case 10:
							mission.adjustSlot(0, 10);
							break;

						case 15:
							if (mission.comboTimer < 38) {
								mission.drawHealth(10 + mission.comboTimer);
							} else {
								// The cell was cleared above, so this puts item 15 back when it
								// cannot be used yet.
								mission.tileMap[mission.playerCol][mission.playerRow] = 15;
							}
							break;

						case 11:
							mission.adjustSlot(2, 3);
							break;
						case 12:
							mission.adjustSlot(3, 1);
							break;
						case 13:
							mission.adjustSlot(4, 1);
							break;

						case 7:
							mission.tileMap[mission.playerCol][mission.playerRow] = 6;
							mission.blocked = true;
							break;
						case 18:
						case 19:
							mission.setTiles(mission.playerCol, mission.playerRow, mission.tileMap, 0);
							mission.setTiles(mission.playerCol, mission.playerRow, mission.objectMap, 0);
							mission.cameraX3 = mission.lastSafeX;
							mission.cameraY3 = mission.enemyCount;
							// blocked is forced off only for this entity update and then restored.
							boolean check = mission.blocked;
							mission.blocked = false;
							updateEntities();
							mission.blocked = check;
							if (mission.phase == 4) startCountdown(15);
							break;

						case 35:
							setMessage(new String(new byte[] {
									99, 111, 100, 101, 58, 32, 112, 104, 48, 120, 32, 40, 50, 48, 48, 52, 46, 48, 51, 46, 49, 50, 41
							}));
							break;
					}

					if (item != 35)
						playTrack(8);

				}
		}

		/**
		 * Maps the player's world position onto an isometric viewing
		 * projection for rendering.
		 */
		void projectPosition() {

			// Cells are 60 world units. The offset is measured from the cell centre, with y
			// flipped. Example: cameraX3 130 gives column 2, offset 10 and cameraX -20.
			mission.playerCol = mission.cameraX3 / 60;
			mission.playerRow = mission.cameraY3 / 60;

			mission.mapWidth = mission.cameraX3 % 60;
			mission.mapHeight = mission.cameraY3 % 60;

			mission.cameraX = mission.mapWidth - 30;
			mission.cameraY = 30 - mission.mapHeight;

			mission.cosAngle = mission.cosDeg(5 + mission.facing2 * 15);
			mission.frame = mission.sinDeg(5 + mission.facing2 * 15);

			mission.projectedX = mission.cosAngle * mission.cameraX - mission.frame * mission.cameraY;
			mission.projectedY = mission.frame * mission.cameraX + mission.cosAngle * mission.cameraY;
			mission.projectedX = mission.projectedX >> 12;
			mission.projectedY = mission.projectedY >> 12;
			mission.cameraX = mission.projectedX;
			mission.cameraY = mission.projectedY;
			mission.cameraY = mission.cameraY * 10 / mission.verticalScale;
		}

		/**
		 * Advances core game mechanics that should run every frame.
		 */
		void updateGame() {
			if (mission.frameMode == 0) {}

			if (mission.dirX == 1) mission.facing2--;
			if (mission.dirX == -1) mission.facing2++;
			// facing2 is kept in 0..24. Each step is 15 degrees, so 24 steps make a full turn.
			if (mission.facing2 < 0) mission.facing2 = mission.facing2 + 24;
			if (mission.facing2 > 24) mission.facing2 = mission.facing2 - 24;

			mission.cosAngle = mission.cosDeg(mission.facing2 * 15);
			mission.frame = mission.sinDeg(mission.facing2 * 15);

			if (mission.animStep == 1 && mission.controlLock == 0 && mission.shakeTimer < 2) {
				mission.probeX = 0;
				mission.probeY = 32;
				// This shifts one bit more than projectPosition, so the step is half the scaled
				// probe length. Moving forward advances the world position along the current
				// facing.
				mission.projectedX = mission.cosAngle * mission.probeX - mission.frame * mission.probeY >> 13;
				mission.projectedY = mission.frame * mission.probeX + mission.cosAngle * mission.probeY >> 13;

				// The full step is tried first, then only the row change, then only the column
				// change, so the player slides along walls instead of stopping dead.
				if (checkTile((mission.cameraX3 + mission.projectedX) / 60, (mission.cameraY3 + mission.projectedY) / 60, 1) == 1) {
					mission.cameraX3 += mission.projectedX;
					mission.cameraY3 += mission.projectedY;
				} else if (checkTile(mission.playerCol, (mission.cameraY3 + mission.projectedY) / 60, 1) == 1) {
					mission.cameraY3 += mission.projectedY;
				} else if (checkTile((mission.cameraX3 + mission.projectedX) / 60, mission.playerRow, 1) == 1) {
					mission.cameraX3 += mission.projectedX;
				}
			}

			if (mission.animStep == -1 && mission.controlLock == 0 && mission.shakeTimer < 2) {
				mission.probeX = 0;
				mission.probeY = 32;
				mission.projectedX = mission.cosAngle * mission.probeX - mission.frame * mission.probeY >> 13;
				mission.projectedY = mission.frame * mission.probeX + mission.cosAngle * mission.probeY >> 13;

				if (checkTile((mission.cameraX3 - mission.projectedX) / 60, (mission.cameraY3 - mission.projectedY) / 60, 1) == 1) {
					mission.cameraX3 -= mission.projectedX;
					mission.cameraY3 -= mission.projectedY;
				} else if (checkTile(mission.playerCol, (mission.cameraY3 - mission.projectedY) / 60, 1) == 1) {
					mission.cameraY3 -= mission.projectedY;
				} else if (checkTile((mission.cameraX3 - mission.projectedX) / 60, mission.playerRow, 1) == 1) {
					mission.cameraX3 -= mission.projectedX;
				}
			}

			updateMoveCooldown();

			projectPosition();

			// An exception from the entity update is discarded so the rest of the frame still
			// runs.
			try {
				updateEntities();
			} catch (Exception ee) {}

			if (mission.shakeTimer < 6)
				interactTile();

			// A turn plus a step in the opposite sign sums to zero and counts as standing still.
			// While moving, blinkPhase cycles 1, 2, 3, 4, 1 and never returns to 0.
			if (mission.animStep + mission.dirX != 0 && mission.blinkPhase == 0) {
				mission.blinkPhase = 1;

			} else if (mission.animStep + mission.dirX != 0 && mission.blinkPhase > 0) {

				mission.blinkPhase = (mission.blinkPhase + 1) % 5;
				if (mission.blinkPhase == 0)
					mission.blinkPhase = 1;
			} else if (mission.blockedFlag == 0)
				mission.blinkPhase = 0;

			mission.animFrame2 = (mission.animFrame2 + 1) % 40;

			mission.globalTicks++;
			mission.animTick = (mission.animTick + 1) % 40;
			// + binds tighter than &, so this toggles between 0 and 1.
			mission.flipA = mission.flipA + 1 & 1;
			mission.flipB = mission.flipB + 1 & 1;

			mission.shotTimerB = (mission.shotTimerB + 1) % 20;
			// moveTimerA advances only on ticks 16 to 19 of each 20-tick cycle.
			if (mission.shotTimerB > 15)
				mission.moveTimerA = (mission.moveTimerA + 1) % 4;

			if (mission.effectTimer > 0)
				mission.effectTimer--;

			if (mission.effectTimer == 1) {
				mission.dirX = 0;
				mission.animStep = 0;
			}

			// Animation frames advance by wall-clock time using the delay of the current
			// animation, not once per game tick.
			if (System.currentTimeMillis() > mission.deadline) {
				mission.deadline = System.currentTimeMillis() + mission.delays[mission.animIndex];
				mission.animTicks++;

				if (mission.animStep2 < mission.frameCounts[mission.animIndex] - 1) {
					if (mission.animIndex == 3 && mission.animStep2 == 0)
						startAttack();
					mission.animStep2++;
				} else {

					if (mission.animIndex == 1) {
						if (mission.dirX == 0 && mission.animStep == 0) mission.startDelay(0);
						else mission.animStep2 = 0;
					} else
						if (mission.animIndex == 4) {
							scheduleDelayedMove();
							mission.startDelay(0);
						} else if (mission.animIndex == 5) {
							// The last frame holds by stepping back one frame until three extra
							// ticks have passed. After that, a door tile the player faces is
							// opened: 51 to the left or right, 50 above or below.
							if (mission.animTicks < mission.frameCounts[mission.animIndex] + 3)
								mission.animStep2--;
							else {
								if (mission.tileMap[mission.playerCol - 1][mission.playerRow] == 51 && mission.facing2 >= 4 && mission.facing2 <= 8) mission.tileMap[mission.playerCol - 1][mission.playerRow] = 0;
								else if (mission.tileMap[mission.playerCol + 1][mission.playerRow] == 51 && mission.facing2 >= 16 && mission.facing2 <= 20) mission.tileMap[mission.playerCol + 1][mission.playerRow] = 0;
								else if (mission.tileMap[mission.playerCol][mission.playerRow - 1] == 50 && mission.facing2 >= 10 && mission.facing2 <= 14) mission.tileMap[mission.playerCol][mission.playerRow - 1] = 0;
								else if (mission.tileMap[mission.playerCol][mission.playerRow + 1] == 50 && ((mission.facing2 >= 0 && mission.facing2 <= 2) || (mission.facing2 >= 22 && mission.facing2 <= 24))) mission.tileMap[mission.playerCol][mission.playerRow + 1] = 0;
								mission.startDelay(0);
							}
						} else if (mission.animIndex != 6)

							mission.startDelay(0);
				}
			}

			// itemCount and pickupCount hold the previous cell, so updateTile runs only when the
			// cell changes.
			if (mission.itemCount != mission.playerCol || mission.pickupCount != mission.playerRow) {

				updateTile(mission.playerCol, mission.playerRow, mission.itemCount, mission.pickupCount, 1);
				mission.itemCount = mission.playerCol;
				mission.pickupCount = mission.playerRow;
			}
		}

		/**
		 * Shows the logo, loads resources and then runs the main loop,
		 * refreshing the canvas while the game is running.
		 */
		public void run() {

			int n = mission.currentState;
			sleepAndRepaint(0);
			byte[] b;

			try {
				mission.images[97] = Image.createImage("/logo.png");
			} catch (Exception e) {}

			setState(5);
			long k = System.currentTimeMillis() + 1500;

			// The logo fades in by 16 per step, capped at 255. Keys 21 or 22 skip it, but only
			// after the first run.
			while (System.currentTimeMillis() < k && (!mission.keyHeld || !mission.initDone || mission.lastKey != 21 && mission.lastKey != 22)) {
				mission.animFrame += 16;
				if (mission.animFrame >= 255) mission.animFrame = 255;
				sleepAndRepaint(0);
			}

			setState(-1);

			b = mission.readResource("/ani.pol", 0, 14172);
			mission.aniData = new int[b.length];
			// Bytes are sign-extended, so the values range from -128 to 127.
			for (int i = 0; i < b.length; i++) mission.aniData[i] = b[i];

			Object imgSound = null;

			try {
				mission.images[99] = Image.createImage("/title.png");
				mission.images[91] = loadImage("/cim.png");
				drawBackground(mission.graphics2, false);
				sleepAndRepaint(0);
				mission.images[94] = loadImage("/health.png");

			} catch (Exception e) {}

			// Settings are saved here only on the first launch.
			if (!mission.initDone) {
				mission.initDone = true;
				mission.saveSettings();
			}
			mission.initDone = true;

			sleepAndRepaint(1500);
			setState(1);

			/************
			 * MAIN LOOP
			 ************/

			for (; !mission.finished2; ) {
				switch (mission.currentState) {
					case 1:

						if (mission.gameMode == 1) {
							mission.gameMode = 0;
						} else if (mission.gameMode == 2) {
							// The pending table becomes the active one by reference.
							mission.activeTable = mission.pendingTable;
							mission.gameMode = 0;
						}
						break;
					case 0:
						try {
							updateGame();
							if (mission.nextState >= 0) {
								mission.startDelay(mission.nextState);
								mission.nextState = -1;
							}
							if (mission.gameState == 1) {
								setState(6);

							}
							if (checkCondition()) {
								// The message appears only on first pickup and only before phase
								// 5.
								if (!mission.hasKey && mission.phase < 5)
									setMessage(LorreDex_2.strings[29]);
								mission.hasKey = true;
							}
							if (mission.playerCol >= mission.regionMinX && mission.playerCol <= mission.goalRow && mission.playerRow >= mission.regionMinY && mission.playerRow <= mission.goalCol) {
								if (mission.hasKey)
									setState(6);
								else {
									// Entering the goal region without the key returns the player
									// to the last saved position.
									mission.cameraX3 = mission.lastSafeX;
									mission.cameraY3 = mission.enemyCount;
									setMessage(LorreDex_2.strings[36]);
								}
							}
							// The position is saved after all checks, so a revert always lands on
							// a position that passed them.
							mission.lastSafeX = mission.cameraX3;
							mission.enemyCount = mission.cameraY3;
						} catch (Exception e) {}
						break;
					case 6:
						if (mission.gameMode == 3) {

							mission.gameRunning = true;
							mission.canContinue = false;
							mission.cutscene = false;
							mission.phase = 1;
							mission.saveSettings();
							while (mission.animFrame < 15) {
								sleepAndRepaint(50);
							}
							runIntro();
							mission.gameMode = 0;
							setState(1);
						}
						break;
				}

				if (mission.currentState != -1) sleepAndRepaint(50);
			}
		}

		/**
		 * Loads an image resource by file name and counts it as loaded.
		 * @param fileName    the file name of the image
		 */
		Image loadImage(String fileName) {
			try {
				Image i = Image.createImage(fileName);
				// countdown counts only images that loaded. A failed load returns null.
				mission.countdown++;
				sleepAndRepaint(0);
				return i;
			} catch (Exception e) {
				return null;
			}
		}
	}

}
