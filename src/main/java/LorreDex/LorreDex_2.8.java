package LorreDex;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2 extends MIDlet {
   static final int FIVE = 5;

   boolean paused;
   Timer timer = new Timer();
   int counter;
   boolean timeUp;
   boolean missionActive;
   boolean timerChanged;
   boolean stateFlag;
   String timerText;
   int timeLeft;
   int originX;
   int originY;
   int missionType;
   int index;
   int playerCellX;
   int playerCellY;
   byte gameState;
   int health;
   int[] objX;
   int[] objY;
   int[] objDy;
   byte[] objActive;
   byte[] objType;
   byte[][] tileMap;
   Image[] images;
   byte[] byteTable;
   byte[] tileDestructible;
   byte[][] zoneMap;
   int[] objLink;
   int value;
   int blastState;
   int effectX;
   int effectY;
   int blastCellX;
   int blastCellY;
   static final int TWO = 2;
   byte[] sparkOffsets;
   int[] ammo;
   byte[] byteData;
   byte[] byteBuffer;

   static class GameCanvas extends Canvas implements Runnable {
      private final LorreDex_2 mission;

      void interruptButDone() {
         // Only one shot can be in flight: slot 1 must be free.
         if(mission.objActive[1] == 1) {
            return;
         } else {
            // Ammo is only reduced while positive, so any other count fires without being used up.
            if(mission.ammo[0] > 0) {
              mission.changeAmmo(0, -1);
            }

            mission.objActive[1] = 1;
            mission.objType[1] = 8;
            mission.objX[1] = mission.playerX;
            mission.objY[1] = mission.playerY;
            mission.initObject(1);
            mission.objActive[2] = 1;
            mission.objType[2] = -8;
            // Slot 2 starts two steps ahead of slot 1 along the direction slot 1 has after
            // initObject(1), so that call must come first.
            mission.objX[2] = mission.objX[1] + 2 * mission.objDx[1];
            mission.objY[2] = mission.objY[1] + 2 * mission.objDy[1];
            mission.initObject(2);
            int[] links = mission.objLink;
            
            mission.objLink[2] = -1;
            links[1] = -1;
            playSound(0);
         }
      }
      void shiftX() {
         if(mission.ammo[3] > 0) {
           mission.changeAmmo(3, -1);
         }

         if(mission.ammo[3] == 0) {
           selectNextWeapon();
         }

         mission.objType[0] = 11;
         mission.objX[0] = mission.playerX;
         mission.objY[0] = mission.playerY;
         mission.objActive[0] = 1;
         // Slot 0 goes off 3 seconds later at the drop point, as an owner-0 blast.
         mission.timer.schedule(new GameTask(this, 1, 0, mission.objX[0], mission.objY[0]), 3000L);
      }

      void playIntro() {
        mission.scrollPos = 15;
        delay(0);
        mission.scrollPos = 0;
        showScreen(8);
        mission.screenGraphics.setClip(0, 0, 176, 203);

        // Scrolls the 203-pixel-high screen one row per step.
        for(mission.scrollPos = 0; mission.scrollPos < 203; ++mission.scrollPos) {
          delay(1);
        }

        // wait for key code 22
        while(!mission.keyPressed || mission.keyCode != 22) {
          delay(50);
        }

      }

      void drawSparks(byte[] data, Graphics graphics, int mode, Image image, int set) {
         for(int n = 0; n < 8; ++n) {
            // The offset table holds 16 bytes per set: eight x,y pairs.
            int sparkX = mission.effectX + mission.sparkOffsets[set * 8 * 2 + n * 2 + 0];
            int sparkY = mission.effectY + mission.sparkOffsets[set * 8 * 2 + n * 2 + 1] - 20;
            graphics.setClip(sparkX, sparkY, 12, 12);
            // The image is a strip of eight 12-pixel frames. The clip shows one random frame, and
            // anchor 20 is TOP|LEFT.
            graphics.drawImage(mission.images[7], sparkX - 12 * randomInt(8), sparkY, 20);
         }

      }

      // Moves the point groups of a shape to a new origin; 101 entries are skipped.
      void moveShape(int[] shape, int newX, int newY, boolean mirror) {
         int direction = mirror ? -1 : 1;
         int pos = 0;

         while(true) {
            if(pos >= shape.length) {
               // The origin is stored only after every point has moved, so the next call measures
               // offsets from this position.
               mission.originX = newX;
               mission.originY = newY;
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
                        shape[pos + 2 + point] = newX + direction * (shape[pos + 2 + point] - mission.originX);
                        shape[pos + 2 + points + point] = newY + shape[pos + 2 + points + point] - mission.originY;
                     }

                     pos += 2 + points * 2;
                  }
                  continue;
               }
            }
         }
      }

      void selectNextWeapon() {
         int start = mission.currentWeapon;

         // Cycles past slots whose ammo is -1. If every slot is -1 it stops back at the start.
         do {
            ++mission.currentWeapon;
            if(mission.currentWeapon >= mission.ammo.length) {
              mission.currentWeapon = 0;
            }
         } while(mission.ammo[mission.currentWeapon] == -1 && mission.currentWeapon != start);

         // weapon 3 is not available in mission type 3
         if(mission.currentWeapon == 3 && mission.missionType == 3) {
            this.selectNextWeapon();
         }

         mission.changeAmmo(mission.currentWeapon, 0);
         mission.weaponChangeTimer = 2;
      }

      void deployWeapon2() {
         if(mission.ammo[2] > 0) {
            mission.changeAmmo(2, -1);
         }

         if(mission.ammo[2] == 0) {
           selectNextWeapon();
         }

         // Slot 3 is reset before initObject so a reused slot starts over.
         mission.objCounter[3] = 0;
         mission.objStep[3] = 5;
         mission.objActive[3] = 1;
         mission.objType[3] = 9;
         mission.objX[3] = mission.playerX;
         mission.objY[3] = mission.playerY;
         mission.initObject(3);
      }

      public int randomInt(int bound) {
         return Math.abs(mission.random.nextInt()) % bound;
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

         /**
          * While paused, a countdown tick is dropped so no time is lost; every other task retries
          * each second until play resumes.
          */
         public void run() {
            if(this.canvas.mission.paused) {
               if(this.taskType != 3) {
                  this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, this.owner, this.x, this.y), 1000L);
               }

            } else {
               switch(this.taskType) {
               case 1:
                  {
                     this.canvas.mission.objX[4] = this.x;
                     this.canvas.mission.objY[4] = this.y;
                     this.canvas.mission.objType[4] = 6;
                     this.canvas.mission.objActive[4] = 1;
                     // From here x and y hold cell indices, not pixels: cells are 60 pixels wide,
                     // and checkCell reads this.x and this.y as the blast cell.
                     this.canvas.mission.blastCellX = this.x /= 60;
                     this.canvas.mission.blastCellY = this.y /= 60;
                     byte tile = this.canvas.mission.tileMap[this.x][this.y];
                     if(this.canvas.mission.tileDestructible[this.canvas.mission.getTile(this.x, this.y, this.canvas.mission.tileMap)] == 1) {
                       this.canvas.mission.setTile(this.x, this.y, this.canvas.mission.tileMap, 61);
                     }

                     this.canvas.mission.blastState = 0;
                     int chained = 0;

                     // The 3x3 sweep includes the blast cell itself. Tile 8 neighbours chain a new
                     // blast at their cell centre after 300 ms.
                     for(int cellX = this.x - 1; cellX <= this.x + 1; ++cellX) {
                        for(int cellY = this.y - 1; cellY <= this.y + 1; ++cellY) {
                           if(this.canvas.mission.getTile(cellX, cellY, this.canvas.mission.tileMap) == 8) {
                              // Owner -1 marks a chained blast: it frees no object slot, plays no
                              // sound and fires no owner-0 tile reactions.
                              this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, cellY * 60 + 30), 300L);
                              int chainFound = 1;
                           }

                           this.checkCell(this.owner, cellX, cellY);
                        }
                     }

                     // Slots 0 and 3 hold the timed charges, so their blast frees the slot and
                     // shows an explosion where the object stands.
                     if(this.owner == 0 || this.owner == 3) {
                        this.canvas.mission.objActive[this.owner] = 0;
                        this.canvas.explodeAt(this.canvas.mission.objX[this.owner], this.canvas.mission.objY[this.owner]);
                     }

                     if(this.owner >= 0) {
                       this.canvas.playSound(1);
                     }
                     break;
                  }
               case 3:
                  {
                     this.canvas.mission.timeLeft--;
                     // Beeps on each of the last ten ticks, including the one that reaches zero.
                     if(this.canvas.mission.timeLeft <= 10 && this.canvas.mission.timeLeft >= 0) {
                       this.canvas.playSound(9);
                     }

                     if(this.canvas.mission.timeLeft <= 0) {
                        this.canvas.mission.timeLeft = 0;
                        if(this.canvas.mission.missionType == 4) {
                           this.canvas.mission.missionActive = false;
                           this.canvas.mission.timeUp = true;

                           for(int obj = 0; obj < 80; ++obj) {
                              if(this.canvas.mission.objActive[obj] != 0 && (this.canvas.mission.objType[obj] == 3 || this.canvas.mission.objType[obj] == 4) && this.canvas.mission.zoneMap[this.canvas.mission.objX[obj] / 60][this.canvas.mission.objY[obj] / 60] >= 0) {
                                 this.canvas.damageObject(obj, 2);
                              }
                           }
                        } else if(this.canvas.mission.missionType == 3) {
                           if(this.canvas.mission.stateFlag) {
                              this.canvas.mission.updateEntities();
                           }

                           // explosions around the player's cell
                           for(int row = this.canvas.mission.playerCellY - 4; row < this.canvas.mission.playerCellY + 4; ++row) {
                              for(int col = this.canvas.mission.playerCellX - 4; col < this.canvas.mission.playerCellX + 4; ++col) {
                                 if(col >= 0 && col < 40 && row >= 0 && row < 40) {
                                    this.canvas.mission.timer.schedule(new GameTask(this.canvas, 1, -1, col * 60 + 30, row * 60 + 30), 500 + this.canvas.randomInt(500));
                                 }
                              }
                           }

                           // The end check runs after the random blasts, which are all due within
                           // a second.
                           this.canvas.mission.timer.schedule(new GameTask(this.canvas, 4), 3000L);
                        }
                     }

                     // For example 125 seconds gives "02:05".
                     int minutes = this.canvas.mission.timeLeft / 60;
                     int seconds = this.canvas.mission.timeLeft % 60;
                     this.canvas.mission.timerText = new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).append(":")
                           .append(seconds < 10 ? "0" : "").append(seconds).toString();
                     this.canvas.mission.timerChanged = true;
                     break;
                  }
               case 4:
                  if(this.canvas.mission.gameState != 1) {
                     this.canvas.mission.updateEntities();
                  }
                  break;
               default:
                  break;
               }
            }
         }

         boolean checkCell(int owner, int cellX, int cellY) {
            boolean result = false;
            int tile = this.canvas.mission.getTile(cellX, cellY, this.canvas.mission.tileMap);
            // Only owner 0 sets off tile reactions: tile 22 starts a plus-shaped chain at 100 ms
            // steps, tile 36 blasts its cell again, and tile 34 becomes 35 while the blast cell is
            // cleared.
            if(tile == 22 && owner == 0) {
               this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, cellY * 60 + 30), 100L);
               this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, -1, (cellX + 1) * 60 + 30, cellY * 60 + 30), 200L);
               this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, -1, (cellX - 1) * 60 + 30, cellY * 60 + 30), 300L);
               this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, (cellY + 1) * 60 + 30), 400L);
               this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, -1, cellX * 60 + 30, (cellY - 1) * 60 + 30), 500L);
            } else if(tile == 36 && owner == 0) {
               this.canvas.mission.timer.schedule(new GameTask(this.canvas, this.taskType, owner, cellX * 60 + 30, cellY * 60 + 30), 100L);
            } else if(tile == 34 && owner == 0) {
               this.canvas.mission.tileMap[this.x][this.y] = 0;
               this.canvas.mission.tileMap[cellX][cellY] = 35;
            }

            // Objects of types 1, 3 and 4 standing in the cell take 4 damage, once per cell the
            // blast covers.
            for(int obj = 0; obj < 80; ++obj) {
               if(this.canvas.mission.objActive[obj] != 0 && (this.canvas.mission.objType[obj] == 1 || this.canvas.mission.objType[obj] == 3 || this.canvas.mission.objType[obj] == 4) && cellX == this.canvas.mission.objX[obj] / 60 && cellY == this.canvas.mission.objY[obj] / 60) {
                  this.canvas.damageObject(obj, 4);
               }
            }

            if(cellX == this.canvas.mission.playerCellX && cellY == this.canvas.mission.playerCellY) {
               this.canvas.mission.drawHealth(this.canvas.mission.health - 10);
            }

            // Always false; callers get no hit report.
            return result;
         }
      }
   }
}
