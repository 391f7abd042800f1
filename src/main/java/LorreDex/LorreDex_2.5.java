package LorreDex;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2 extends MIDlet {
   static final int SCREEN_WIDTH = 176;
   static final int HUD_MARGIN = 4;
   boolean keyHeld;
   final int fontHeight = LorreDex_2.GAME_FONT.getHeight();
   int currentState = -1;
   int scrollOffset;
   int stateCounter;
   boolean hasEnemies;
   boolean canContinue;
   boolean cutscene;
   boolean gameRunning;
   String message;
   String message2;
   int messageTimer;
   int animFrame;
   int cameraX2;
   int cameraY2;
   int spawnCounter;
   int missileCount;
   int gameMode;
   final int displayHeight;
   int phase;
   int lastKey;
   byte dirX;
   int animStep;
   int cameraX3;
   int playerCol;
   int playerRow;
   byte gameState;
   byte[] unitType;
   byte[][] tileMap;
   int[][] cellData;
   Graphics graphics;
   byte[] tileBlocked;
   byte[] fileBytes;
   byte[][] objectMap;
   byte[] aiMode;
   int[] cooldowns;
   int animIndex;
   byte[] levelData;
   byte[] itemData;

   static class GameCanvas extends Canvas implements Runnable {
      private final LorreDex_2 mission;

      void loadResources() {
         this.mission.animData = this.mission.readResource("/explosion.dat", 0, 176);

         try {
            this.mission.images[0] = this.loadImage("/amerikai.png");
            this.mission.images[2] = this.loadImage("/ut.png");
            this.mission.images[3] = this.loadImage("/amerikai2.png");
            this.mission.images[4] = this.loadImage("/dead.png");
            this.mission.images[5] = this.loadImage("/egeszseg.png");
            this.mission.images[6] = this.loadImage("/kalyha.png");
            this.mission.images[7] = this.loadImage("/particles.png");
            this.mission.images[8] = this.loadImage("/tolteny.png");
            this.mission.images[10] = this.loadImage("/wall4.png");
            this.mission.images[11] = this.loadImage("/wall3.png");
            this.mission.images[12] = this.loadImage("/floor3.png");
            this.mission.images[13] = this.loadImage("/items.png");
            this.mission.images[14] = this.loadImage("/floor4.png");
            this.mission.images[15] = this.loadImage("/dinamit.png");
            this.mission.images[16] = this.loadImage("/szek.png");
            this.mission.images[18] = this.loadImage("/floor5.png");
            this.mission.images[20] = this.loadImage("/kutya2.png");
            this.mission.images[21] = this.loadImage("/kutya.png");
            this.mission.images[23] = this.loadImage("/tiszt.png");
            this.mission.images[24] = this.loadImage("/katona.png");
            this.mission.images[27] = this.loadImage("/dam_kni.png");
            this.mission.images[28] = this.loadImage("/tiszt2.png");
            this.mission.images[29] = this.loadImage("/puska.png");
            this.mission.images[30] = this.loadImage("/barrel.png");
            this.mission.images[31] = this.loadImage("/robbant.png");
            this.mission.images[32] = this.loadImage("/oszlop2.png");
            this.mission.images[33] = this.loadImage("/oszlop3.png");
            this.mission.images[34] = this.loadImage("/fogas.png");
            this.mission.images[37] = this.loadImage("/katona2.png");
            this.mission.images[38] = this.loadImage("/torony.png");
            this.mission.images[40] = this.loadImage("/oszlop.png");
            this.mission.images[41] = this.loadImage("/granade.png");
            this.mission.images[42] = this.loadImage("/drotakadaly.png");
            this.mission.images[43] = this.loadImage("/akadaly1.png");
            this.mission.images[44] = this.loadImage("/fenyofa2.png");
            this.mission.images[45] = this.loadImage("/fucsomo.png");
            this.mission.images[46] = this.loadImage("/homokzsakok.png");
            this.mission.images[47] = this.loadImage("/kabeldob1.png");
            this.mission.images[49] = this.loadImage("/kovek.png");
            this.mission.images[51] = this.loadImage("/jelek.png");
            // Slot 88 shares the same Image object as slot 12 rather than loading it a second
            // time.
            this.mission.images[88] = this.mission.images[12];
            this.mission.images[92] = this.loadImage("/digits.png");
            // Slots 93 and 95 are mutable off-screen images; mainGraphics and hudGraphics draw
            // into them, not onto the screen.
            this.mission.images[93] = Image.createImage(44, 13);
            this.mission.mainGraphics = this.mission.images[93].getGraphics();
            this.mission.images[95] = Image.createImage(27, 21);
            this.mission.hudGraphics = this.mission.images[95].getGraphics();
            this.mission.images[96] = this.loadImage("/inven.png");
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the inventory image fills the
            // HUD buffer from its corner.
            this.mission.hudGraphics.drawImage(this.mission.images[96], 0, 0, 20);
         } catch (Exception e) {
            ;
         }

         // Only the listed indices are set to 1; no other entry of these tables is written here.
         this.mission.tileBlocked[2] = this.mission.tileBlocked[3] = this.mission.tileBlocked[50] = this.mission.tileBlocked[51] = this.mission.tileBlocked[52] = this.mission.tileBlocked[53] = this.mission.tileBlocked[49] = this.mission.tileBlocked[4] = this.mission.tileBlocked[5] = this.mission.tileBlocked[40] = this.mission.tileBlocked[34] = this.mission.tileBlocked[41] = this.mission.tileBlocked[56] = this.mission.tileBlocked[59] = this.mission.tileBlocked[1] = this.mission.tileBlocked[22] = this.mission.tileBlocked[36] = 1;
         this.mission.fileBytes[9] = this.mission.fileBytes[10] = this.mission.fileBytes[11] = this.mission.fileBytes[12] = this.mission.fileBytes[13] = this.mission.fileBytes[14] = this.mission.fileBytes[15] = this.mission.fileBytes[35] = this.mission.fileBytes[7] = this.mission.fileBytes[18] = this.mission.fileBytes[19] = 2;
         this.mission.fileBytes[1] = this.mission.fileBytes[23] = this.mission.fileBytes[39] = this.mission.fileBytes[38] = this.mission.fileBytes[2] = this.mission.fileBytes[3] = 1;
         this.mission.tileFlags[8] = this.mission.tileFlags[9] = this.mission.tileFlags[10] = this.mission.tileFlags[11] = this.mission.tileFlags[12] = this.mission.tileFlags[13] = this.mission.tileFlags[14] = this.mission.tileFlags[15] = this.mission.tileFlags[41] = this.mission.tileFlags[36] = this.mission.tileFlags[20] = this.mission.tileFlags[21] = this.mission.tileFlags[22] = this.mission.tileFlags[23] = this.mission.tileFlags[0] = this.mission.tileFlags[37] = this.mission.tileFlags[38] = this.mission.tileFlags[39] = this.mission.tileFlags[54] = this.mission.tileFlags[55] = this.mission.tileFlags[57] = this.mission.tileFlags[58] = this.mission.tileFlags[61] = 1;
         this.mission.screenWidth = 176;
         // Half of the 176-pixel width.
         this.mission.screenCenterX = 88;
         this.mission.screenBottom = 203;

         // One MIDI player per slot, read from "/0.mid", "/1.mid" and so on. The first failure
         // leaves every later slot null.
         try {
            for(int i = 0; i < this.mission.players.length; ++i) {
               InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(i).append(".mid").toString());
               this.mission.players[i] = Manager.createPlayer(stream, "audio/midi");
               // Realizing here does the loading up front, before any track is played.
               this.mission.players[i].realize();
            }
         } catch (Exception e) {
            ;
         }

         this.mission.firstRun = 0;
         this.mission.loadStrings();
         this.mission.initSinTable();

         // A missing image leaves the game on the error screen for good.
         for(int i = 0; i < this.mission.images.length; ++i) {
            if (this.mission.images[i] == null) {
               this.setState(10);
               this.sleepAndRepaint(0);

               while(true) {
                  ;
               }
            }
         }

      }

      /**
       * A cancelled Timer cannot schedule again, so a fresh one always replaces it. Cancelling a
       * null timer throws, and the catch absorbs that.
       */
      void stopTimer() {
         try {
            this.mission.timer.cancel();
         } catch (Exception e) {
            ;
         }

         this.mission.timer = new Timer();
         this.mission.paused = false;
      }

      void setMessage(String text) {
         this.mission.message2 = text;
         this.mission.messageTimer = 30;
      }

      /**
       * Per-phase goal test; any phase outside 1 to 5 never completes.
       */
      boolean checkCondition() {
         boolean done = false;
         switch(this.mission.phase) {
         case 1:
            if (this.mission.tileMap[12][31] != 36) {
               done = true;
            }
            break;
         case 2:
            if (this.mission.objectMap[17][27] != -19) {
               done = true;
            }
            break;
         case 3:
            if (this.mission.cooldowns[3] == 5) {
               done = true;
            }
            break;
         case 4:
            if (this.mission.objectMap[30][16] != -20) {
               done = true;
            }
            break;
         case 5:
            // goalRow is the upper bound for playerCol and goalCol the upper bound for playerRow,
            // so the player must stand inside that rectangle.
            if (this.mission.playerCol >= this.mission.regionMinX && this.mission.playerCol <= this.mission.goalRow && this.mission.playerRow >= this.mission.regionMinY && this.mission.playerRow <= this.mission.goalCol) {
               done = true;
            }
         }

         return done;
      }

      void setState(int state) {
         if (this.mission.currentState != state) {
            int previousState = this.mission.currentState;
            // While switching, 999 matches no case in keyPressed, so key presses are ignored until
            // the new state is stored at the end.
            this.mission.currentState = 999;
            switch(state) {
            case 0:
               this.mission.dirX = 0;
               this.mission.animStep = 0;
               if (this.mission.animIndex == 1) {
                  this.mission.startDelay(0);
               }

               this.mission.currentState = 0;
            case 1:
               this.setSelection(0, true);
               this.drawBackground(this.mission.graphics, true);
               break;
            case 2:
               this.mission.scrollOffset = 0;
               this.drawBackground(this.mission.graphics, true);
               break;
            case 4:
               this.mission.scrollOffset = 0;
               break;
            case 6:
               // The end-of-level work runs only when coming from state 0. A nonzero gameState
               // skips the phase advance and the save.
               if (previousState == 0) {
                  this.mission.animFrame = 0;
                  this.mission.currentState = 6;
                  this.stopTimer();
                  if (this.mission.gameState == 0) {
                     this.mission.cutscene = true;
                     this.playTrack(5);
                     // gameMode 3 is set before the increment check, so reaching the end at phase
                     // 5 locks state 6: keyPressed then returns on every key.
                     if (this.mission.phase == 5) {
                        this.mission.gameMode = 3;
                     }

                     // Phase is capped at 5.
                     if (this.mission.phase < 5) {
                        ++this.mission.phase;
                     }

                     this.mission.saveSettings();
                  }
               }
               break;
            case 7:
               this.drawBackground(this.mission.graphics, false);
               break;
            case 9:
               this.drawBackground(this.mission.graphics, true);
            }

            this.mission.currentState = state;
         }
      }

      /**
       * repaint only queues a paint; serviceRepaints blocks until that paint has run, after the
       * sleep.
       */
      void sleepAndRepaint(int delay) {
         this.repaint();

         try {
            Thread.sleep((long)delay);
         } catch (Exception e) {
            ;
         }

         this.serviceRepaints();
      }

      void startCountdown(int seconds) {
         this.mission.hintTimer = seconds;
         // The first tick fires immediately, then one every 1000 ms, so hintTimer counts whole
         // seconds.
         this.mission.timer.schedule(new LorreDex_2.ScheduledSpawn(this, 3), 0L, 1000L);
         this.mission.showHint = true;
      }

      /**
       * Returns false when nothing changes. Mode 4 is final, because a unit already in it can
       * never be switched again.
       */
      boolean setUnitState(int unit, int mode) {
         if (mode == this.mission.aiMode[unit] || this.mission.aiMode[unit] == 4) {
            return false;
         } else if (this.mission.phase == 4 && mode == 0 && this.mission.finished) {
            return false;
         } else if (mode == 2 && this.mission.blocked && !this.mission.finished && this.mission.unitType[unit] != 1) {
            return false;
         } else {
            if (mode == 2 && this.mission.unitType[unit] != 1) {
               this.playTrack(7);
            }

            this.mission.aiMode[unit] = (byte)mode;
            this.mission.pathTargets[unit] = 0;
            // In phase 2, a type-3 unit reaching mode 2 ends the level. It sets gameState to 1 so
            // setState(6) skips the phase advance, and appends a type-10 entity at the
            // cameraX3/cameraY3 cell.
            if (this.mission.phase == 2 && mode == 2 && this.mission.unitType[unit] == 3) {
               this.mission.gameState = 1;
               this.mission.index = unit;
               this.mission.unitType[this.mission.entityCount] = 10;
               this.mission.unitActive[this.mission.entityCount] = 1;
               this.mission.cellX[this.mission.entityCount] = this.mission.cameraX3;
               this.mission.cellY[this.mission.entityCount] = this.mission.cameraY3;
               ++this.mission.entityCount;
               this.mission.clearCellPair(1);
               this.setState(6);
            }

            // Entering mode 4 lowers objectCount only for types 3 and 4. Type 4 also gets
            // pathTargets set back to 1 after the reset to 0 above.
            if (mode == 4) {
               this.mission.enemyHits[unit] = 0;
               if (this.mission.unitType[unit] == 4 || this.mission.unitType[unit] == 3) {
                  --this.mission.objectCount;
                  if (this.mission.unitType[unit] == 4) {
                     this.mission.pathTargets[unit] = 1;
                  }
               }
            }

            return true;
         }
      }

      // Negative tiles are hidden; restoring them reveals the connected region.
      void floodFill(int col, int row) {
         if (this.mission.tileMap[col][row] < 0) {
            this.mission.tileMap[col][row] = (byte)(-this.mission.tileMap[col][row] - 1);
            // The last cell restored is kept in spawnCounter/missileCount; updateTile later hides
            // the region again starting from there.
            this.mission.spawnCounter = col;
            this.mission.missileCount = row;
            this.floodFill(col + 1, row);
            this.floodFill(col - 1, row);
            this.floodFill(col, row + 1);
            this.floodFill(col, row - 1);
         }
      }

      // Hides the connected region again by negating its tiles.
      void fillRegion(int col, int row) {
         // Stops at tiles 1, 2 and 3 and at cells already hidden, so the recursion cannot revisit
         // a cell.
         if (this.mission.tileMap[col][row] != 2 && this.mission.tileMap[col][row] != 3 && this.mission.tileMap[col][row] != 1 && this.mission.tileMap[col][row] >= 0 && (this.mission.objectMap[col][row] < 0 || this.mission.tileMap[col][row] != 3 && this.mission.objectMap[col][row] == 3)) {
            this.mission.tileMap[col][row] = (byte)(-this.mission.tileMap[col][row] - 1);
            this.fillRegion(col + 1, row);
            this.fillRegion(col - 1, row);
            this.fillRegion(col, row + 1);
            this.fillRegion(col, row - 1);
         }
      }

      /**
       * When revealing, only the first hidden neighbour is flooded, checked right, left, down, up.
       * hasEnemies stays true only if one was found.
       */
      void setPosition(int col, int row, boolean reveal) {
         if (reveal) {
            this.mission.hasEnemies = true;
            this.mission.cameraX2 = col;
            this.mission.cameraY2 = row;
            if (this.mission.tileMap[col + 1][row] < 0) {
               this.floodFill(col + 1, row);
            } else if (this.mission.tileMap[col - 1][row] < 0) {
               this.floodFill(col - 1, row);
            } else if (this.mission.tileMap[col][row + 1] < 0) {
               this.floodFill(col, row + 1);
            } else if (this.mission.tileMap[col][row - 1] < 0) {
               this.floodFill(col, row - 1);
            } else {
               this.mission.hasEnemies = false;
            }
         } else {
            this.mission.hasEnemies = false;
            this.fillRegion(col, row);
         }

      }

      /**
       * The door cell at doorCol/doorRow is set to tile 3 only while no type-1 unit outside mode 4
       * stands on it.
       */
      void updateTile(int col, int row, int doorCol, int doorRow, int mode) {
         boolean savedEnemies = this.mission.hasEnemies;
         if (this.mission.objectMap[col][row] != 3) {
            boolean occupied = false;

            // Each cell packs unit indices, 7 bits apiece, stored one higher.
            for(int packed = this.mission.cellData[doorCol][doorRow]; packed > 0; packed >>= 7) {
               int unit = packed & 127;
               --unit;
               if (this.mission.unitType[unit] == 1 && this.mission.aiMode[unit] != 4) {
                  occupied = true;
               }
            }

            if (this.mission.objectMap[doorCol][doorRow] == 3 && this.mission.tileMap[doorCol][doorRow] != 3) {
               if (this.mission.objectMap[col][row] < 0) {
                  // Hides the player's current region before the door closes, then reveals the
                  // region beyond col/row.
                  this.setPosition(this.mission.playerCol, this.mission.playerRow, false);
                  if (!occupied) {
                     this.mission.tileMap[doorCol][doorRow] = 3;
                  }

                  this.setPosition(col, row, true);
               } else if (!occupied) {
                  this.mission.tileMap[doorCol][doorRow] = 3;
                  this.setPosition(this.mission.spawnCounter, this.mission.missileCount, false);
               }

               if (mode == 1) {
                  this.mission.hasEnemies = false;
               }
            }

            // With mode 1, hasEnemies is left false after a door change. With any other mode, the
            // value from before the call is restored.
            if (mode != 1) {
               this.mission.hasEnemies = savedEnemies;
            }
         }

      }

      public void keyPressed(int key) {
         this.mission.lastKey = key;
         this.mission.keyHeld = true;
         switch(this.mission.currentState) {
         case 0:
            this.handleKey(key);
            break;
         case 1:
            this.handleKeyPress(key);
            break;
         case 2:
            this.scrollByKey(key);
            break;
         case 4:
            this.handleActionKey(key);
            break;
         case 6:
            this.serviceRepaints();
            if (this.mission.gameMode == 3) {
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
               // These are reference comparisons, so message must hold the very String object from
               // strings for these branches to fire.
               if (this.mission.message == LorreDex_2.strings[24]) {
                  this.stopTimer();
                  this.setState(4);
               } else if (this.mission.message == LorreDex_2.strings[47]) {
                  this.stopTimer();
                  // Giving up resets progress to phase 1 and saves it before returning to the
                  // menu.
                  this.mission.phase = 1;
                  this.mission.canContinue = false;
                  this.mission.cutscene = false;
                  this.mission.gameRunning = false;
                  this.mission.saveSettings();
                  this.resetToMainMenu();
               }
            }
            break;
         case 10:
            if (key == 22) {
               this.mission.destroyApp(true);
            }
            break;
         default:
            break;
         }

      }

      public void keyReleased(int key) {
         this.mission.lastKey = key;
         this.mission.keyHeld = false;
         if (this.mission.currentState == 0) {
            this.mission.blinkState = 0;
            switch(key) {
            // 50/56 are the key codes of '2'/'8' and clear vertical motion. 52/54 are '4'/'6' and
            // clear horizontal motion.
            case 1:
            case 6:
            case 50:
            case 56:
               this.mission.animStep = 0;
               break;
            case 2:
            case 5:
            case 52:
            case 54:
               this.mission.dirX = 0;
               break;
            default:
               break;
            }

            // Only once both axes have stopped does the player drop back to the idle phase.
            if (this.mission.animStep == 0 && this.mission.dirX == 0) {
               this.mission.resetPhase();
               if (this.mission.animIndex == 1) {
                  this.mission.nextState = 0;
               }
            }
         }

      }
   }
}
