package LorreDex;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2
extends MIDlet {
    final int fontHeight = LorreDex_2.boldSmallFont.getHeight();
    int currentState = -1;
    Timer timer = new Timer();
    byte entityCount;
    byte collisionCount;
    int frame;
    int cameraX3;
    int cameraY3;
    byte flashTimer;
    byte active;
    int comboTimer;
    int[] cellX;
    int[] cellY;
    int[] enemyAnim;
    int[] itemSlots;
    int[] collidingIds;
    byte[] unitActive;
    byte[] enemyHits;
    byte[] cooldown;
    int[] offsetY;
    int[] offsetX;
    byte[] unitType;
    byte[][] tileMap;
    int[][] cellData;
    byte[] fileBytes;
    byte[] angle;
    byte[] aiMode;
    int[] pathTargets;
    int[] pathPoints;
    int dialogIndex;
    int[] cooldowns;

    static class GameCanvas extends Canvas implements Runnable {
        private final LorreDex_2 mission;

        void updateEntities() {
            int i;
            // The grid is rebuilt from zero every frame because the code below only ever shifts
            // ids into cells and never removes them.
            for (i = 0; i < 40; ++i) {
                for (int j = 0; j < 40; ++j) {
                    mission.cellData[i][j] = 0;
                }
            }
            mission.collisionCount = 0;
            mission.active = 0;
            for (i = 0; i < mission.entityCount; ++i) {
                if (mission.unitActive[i] == 0) continue;
                mission.active = 1;
                switch (mission.unitType[i]) {
                    case -8: 
                    case 8: {
                        try {
                            byte tile = mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60];
                            if (tile < 0 || tile == 3) {
                                mission.clearCellPair(i);
                                break;
                            }
                            if (mission.unitActive[i] != 1) break;
                            mission.projectCell(i);
                            // pathTargets is 0 only on a shot's first frame, so the first step
                            // uses single velocity and later steps use double.
                            int nextX = mission.cellX[i] + mission.enemyAnim[i] * (mission.pathTargets[i] == 0 ? 1 : 2);
                            int nextY = mission.cellY[i] + mission.itemSlots[i] * (mission.pathTargets[i] == 0 ? 1 : 2);
                            if (mission.unitType[i] == -8) {
                                int stepErrorY;
                                // A -8 shot probes three small steps of a quarter of its velocity,
                                // at least 1 so the probe always moves. If any probe lands on a
                                // tile where checkTile gives 0, the pair is cleared. The final
                                // position is then set to nextX/nextY whatever the probe reached.
                                int stepErrorX = mission.enemyAnim[i] >> 2;
                                if (stepErrorX == 0) {
                                    stepErrorX = 1;
                                }
                                if ((stepErrorY = mission.itemSlots[i] >> 2) == 0) {
                                    stepErrorY = 1;
                                }
                                int step = 0;
                                while (step < 3) {
                                    mission.cellX[i] += stepErrorX;
                                    mission.cellY[i] += stepErrorY;
                                    if (checkTile(mission.cellX[i] / 60, mission.cellY[i] / 60, 0) == 0) {
                                        mission.clearCellPair(i);
                                        break;
                                    }
                                    ++step;
                                }
                                mission.cellX[i] = nextX;
                                mission.cellY[i] = nextY;
                            } else {
                                mission.cellX[i] = nextX;
                                mission.cellY[i] = nextY;
                            }
                            if (checkTile(mission.cellX[i] / 60, mission.cellY[i] / 60, 0) == 0) {
                                mission.clearCellPair(i);
                                break;
                            }
                            // The world is 40 cells of 60 units, 2400 units per side.
                            if (mission.cellX[i] < 0 || mission.cellY[i] < 0 || mission.cellX[i] > 2400 || mission.cellY[i] > 2400) {
                                mission.clearCellPair(i);
                                break;
                            }
                            // each cell packs the ids (index + 1) of the entities in it, 7 bits per id
                            mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                            mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                            mission.projectCell(i);
                            if (mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60] == 8) {
                                mission.clearCellPair(i);
                                new ScheduledSpawn(this, 1, -1, mission.cellX[i] / 60 * 60 + 30, mission.cellY[i] / 60 * 60 + 30).run();
                                playTrack(1);
                            }
                            // Slots 0 to 2 are never hurt by this check. The first contact only
                            // sets the nonzero marker and keeps the shot for one more frame. A
                            // contact on any later frame, when the marker is no longer 0, calls
                            // clearCellPair.
                            if (i > 2 && Math.abs(mission.offsetY[i]) < 20 && Math.abs(mission.offsetX[i]) < 20) {
                                mission.drawHealth(mission.comboTimer - 2);
                                mission.flashTimer = 3;
                                if (mission.pathTargets[i] == 0) {
                                    mission.pathTargets[i] = 48879;
                                    break;
                                }
                                mission.clearCellPair(i);
                                break;
                            }
                            mission.pathTargets[i]++;
                            // Shots in slots 0 to 2 expire after their counter passes 10. Shots in
                            // higher slots live until they hit a tile, the bounds or the target.
                            if (i > 2 || mission.pathTargets[i] <= 10) break;
                            mission.clearCellPair(i);
                            break;
                        }
                        catch (Exception e) {
                            mission.clearCellPair(i);
                        }
                        break;
                    }
                    case 1: {
                        byte tile = mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60];
                        if (tile < 0 || tile == 3 || mission.unitActive[i] == 0) break;
                        if (mission.aiMode[i] != 4 && mission.currentState != 6) {
                            int oldCellX = mission.cellX[i] / 60;
                            int oldCellY = mission.cellY[i] / 60;
                            switch (mission.aiMode[i]) {
                                case 0: {
                                    if (Math.abs(mission.cellX[i] - mission.cameraX3) >= 200 || Math.abs(mission.cellY[i] - mission.cameraY3) >= 200) break;
                                    setUnitState(i, 2);
                                    break;
                                }
                                case 2: {
                                    int speed = 4;
                                    // The 8-unit dead zone stops the chaser from oscillating
                                    // around the target. X and Y are tried separately, so a
                                    // blocked axis still lets it slide along the other.
                                    if (mission.cellX[i] > mission.cameraX3 + 8 && checkTile((mission.cellX[i] - speed) / 60, mission.cellY[i] / 60, 0) == 1) {
                                        mission.cellX[i] -= speed;
                                    } else if (mission.cellX[i] < mission.cameraX3 - 8 && checkTile((mission.cellX[i] + speed) / 60, mission.cellY[i] / 60, 0) == 1) {
                                        mission.cellX[i] += speed;
                                    }
                                    if (mission.cellY[i] > mission.cameraY3 + 8 && checkTile(mission.cellX[i] / 60, (mission.cellY[i] - speed) / 60, 0) == 1) {
                                        mission.cellY[i] -= speed;
                                    } else if (mission.cellY[i] < mission.cameraY3 - 8 && checkTile(mission.cellX[i] / 60, (mission.cellY[i] + speed) / 60, 0) == 1) {
                                        mission.cellY[i] += speed;
                                    }
                                    mission.pathTargets[i]++;
                                    // In chase mode pathTargets counts frames; after 600 frames
                                    // the unit gives up and returns to state 0.
                                    if (mission.pathTargets[i] <= 600) break;
                                    mission.pathTargets[i] = 0;
                                    setUnitState(i, 0);
                                    break;
                                }
                            }
                            // updateTile is called only when the unit actually crosses into a
                            // different 60-unit cell.
                            if (mission.cellX[i] / 60 != oldCellX || mission.cellY[i] / 60 != oldCellY) {
                                updateTile(mission.cellX[i] / 60, mission.cellY[i] / 60, oldCellX, oldCellY, 0);
                            }
                        }
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                        mission.projectCell(i);
                        if (mission.cooldown[i] > 0) {
                            mission.cooldown[i]--;
                        }
                        if (mission.aiMode[i] == 4 || mission.currentState == 6) break;
                        if (Math.abs(mission.offsetY[i]) < 20 && Math.abs(mission.offsetX[i]) < 20) {
                            mission.drawHealth(mission.comboTimer - 2);
                            mission.flashTimer = 3;
                            // force << 2 is -12, so subtracting it moves the unit 12 units further
                            // from the camera point on each axis where it lies outside the 8-unit
                            // dead zone. That is a knockback, taken only into passable tiles.
                            int force = -3;
                            if (mission.cellX[i] > mission.cameraX3 + 8 && checkTile((mission.cellX[i] - (force << 2)) / 60, mission.cellY[i] / 60, 0) == 1) {
                                mission.cellX[i] -= force << 2;
                            }
                            if (mission.cellX[i] < mission.cameraX3 - 8 && checkTile((mission.cellX[i] + (force << 2)) / 60, mission.cellY[i] / 60, 0) == 1) {
                                mission.cellX[i] += force << 2;
                            }
                            if (mission.cellY[i] > mission.cameraY3 + 8 && checkTile(mission.cellX[i] / 60, (mission.cellY[i] - (force << 2)) / 60, 0) == 1) {
                                mission.cellY[i] -= force << 2;
                            }
                            if (mission.cellY[i] < mission.cameraY3 - 8 && checkTile(mission.cellX[i] / 60, (mission.cellY[i] + (force << 2)) / 60, 0) == 1) {
                                mission.cellY[i] += force << 2;
                            }
                            playTrack(6);
                        }
                        // This tests contact with slot 1 or slot 2 in a box of 22 horizontally by
                        // 30 vertically. Only slot 1's activity is checked. On a hit, slot 1 gets
                        // the same first-marker, then-clear treatment as shots do.
                        if (mission.aiMode[i] == 4 || mission.unitActive[1] <= 0 || mission.currentState == 6 || (Math.abs(mission.cellX[i] - mission.cellX[1]) >= 22 || Math.abs(mission.cellY[i] - mission.cellY[1]) >= 30) && (Math.abs(mission.cellX[i] - mission.cellX[2]) >= 22 || Math.abs(mission.cellY[i] - mission.cellY[2]) >= 30)) break;
                        damageEnemy(i);
                        if (mission.pathTargets[1] == 0) {
                            mission.pathTargets[1] = 48879;
                            break;
                        }
                        mission.clearCellPair(1);
                        break;
                    }
                    case 3: 
                    case 4: {
                        byte tile = mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60];
                        if (tile < 0 || tile == 3) break;
                        if (mission.aiMode[i] != 4 && mission.unitActive[i] == 1 && mission.currentState != 6) {
                            switch (mission.aiMode[i]) {
                                case 0: {
                                    // angle counts 15-degree steps, so 0..23 covers the full
                                    // circle and adding 12 turns it around by 180 degrees.
                                    int dexStep = 2 * mission.cosDeg(mission.angle[i] * 15) >> 12;
                                    int deyStep = 2 * mission.sinDeg(mission.angle[i] * 15) >> 12;
                                    if (checkTile((mission.cellX[i] + dexStep) / 60, (mission.cellY[i] + deyStep) / 60, 0) == 1) {
                                        mission.cellX[i] += dexStep;
                                        mission.cellY[i] += deyStep;
                                    } else {
                                        mission.angle[i] = (byte)((mission.angle[i] + 12) % 24);
                                    }
                                    // Type 4 also reverses every 180 frames, so it patrols back
                                    // and forth even without hitting a wall.
                                    if (mission.unitType[i] == 4 && mission.pathTargets[i] > 180) {
                                        mission.angle[i] = (byte)((mission.angle[i] + 12) % 24);
                                        mission.pathTargets[i] = 0;
                                    }
                                    mission.pathTargets[i]++;
                                    // Sight is tested only when facing one of the four axis
                                    // directions (0, 6, 12 or 18). It covers 200 units ahead and
                                    // 100 to either side, for both the camera point and slot 1.
                                    // Any other angle returns the unit to state 0.
                                    if (mission.angle[i] == 0) {
                                        if (Math.abs(mission.cellY[i] - mission.cameraY3) < 100 && mission.cellX[i] - mission.cameraX3 > -200 && mission.cellX[i] - mission.cameraX3 < 0) {
                                            setUnitState(i, 2);
                                        }
                                        if (mission.unitActive[1] != 1 || Math.abs(mission.cellY[i] - mission.cellY[1]) >= 100 || mission.cellX[i] - mission.cellX[1] <= -200 || mission.cellX[i] - mission.cellX[1] >= 0) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    if (mission.angle[i] == 12) {
                                        if (Math.abs(mission.cellY[i] - mission.cameraY3) < 100 && mission.cellX[i] - mission.cameraX3 > 0 && mission.cellX[i] - mission.cameraX3 < 200) {
                                            setUnitState(i, 2);
                                        }
                                        if (mission.unitActive[1] != 1 || Math.abs(mission.cellY[i] - mission.cellY[1]) >= 100 || mission.cellX[i] - mission.cellX[1] <= 0 || mission.cellX[i] - mission.cellX[1] >= 200) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    if (mission.angle[i] == 6) {
                                        if (Math.abs(mission.cellX[i] - mission.cameraX3) < 100 && mission.cellY[i] - mission.cameraY3 > -200 && mission.cellY[i] - mission.cameraY3 < 0) {
                                            setUnitState(i, 2);
                                        }
                                        if (mission.unitActive[1] != 1 || Math.abs(mission.cellX[i] - mission.cellX[1]) >= 100 || mission.cellY[i] - mission.cellY[1] <= -200 || mission.cellY[i] - mission.cellY[1] >= 0) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    if (mission.angle[i] == 18) {
                                        if (Math.abs(mission.cellX[i] - mission.cameraX3) < 100 && mission.cellY[i] - mission.cameraY3 > 0 && mission.cellY[i] - mission.cameraY3 < 200) {
                                            setUnitState(i, 2);
                                        }
                                        if (mission.unitActive[1] != 1 || Math.abs(mission.cellX[i] - mission.cellX[1]) >= 100 || mission.cellY[i] - mission.cellY[1] <= 0 || mission.cellY[i] - mission.cellY[1] >= 200) break;
                                        setUnitState(i, 2);
                                        break;
                                    }
                                    setUnitState(i, 0);
                                    break;
                                }
                                case 2: {
                                    // Firing uses the two slots after the shooter: i+1 gets a type
                                    // 8 shot and i+2 a type -8 shot two steps ahead of it. It only
                                    // fires when slot i+1 is free and randomInt(15) returns 0, and
                                    // the shooter's index must leave room for i+2 in every array.
                                    if (mission.unitActive[i + 1] != 0 || randomInt(15) != 0) break;
                                    mission.pathTargets[i + 1] = mission.pathTargets[i + 2] = 0;
                                    mission.unitActive[i + 1] = 1;
                                    mission.unitType[i + 1] = 8;
                                    mission.cellX[i + 1] = mission.cellX[i];
                                    mission.cellY[i + 1] = mission.cellY[i];
                                    int dxTarget = mission.cameraX3 - mission.cellX[i];
                                    int dyTarget = mission.cameraY3 - mission.cellY[i];
                                    int dist = mission.integerSqrt(dxTarget * dxTarget + dyTarget * dyTarget);
                                    // A zero distance occurs when the shooter stands on the camera
                                    // point; forcing 1 keeps the divisions below from dividing by
                                    // zero.
                                    if (dist == 0) {
                                        dist = 1;
                                    }
                                    // The shooter goes back to state 0 beyond 240 units once it
                                    // has fired more than 10 times, but it still fires this frame
                                    // if the target is closer than 480.
                                    if (dist > 240 && mission.pathTargets[i] > 10) {
                                        setUnitState(i, 0);
                                    }
                                    if (dist < 480) {
                                        // Scales the aim vector to about 20 units per frame in
                                        // 12-bit fixed point. For dx 240, dy 320 and dist 400:
                                        // (240<<12)/400 = 2457, *20 = 49140, >>12 = 11; the y part
                                        // gives 15. Truncation makes the speed about 18.6 rather
                                        // than 20.
                                        mission.enemyAnim[i + 1] = (dxTarget << 12) / dist * 20 >> 12;
                                        mission.itemSlots[i + 1] = (dyTarget << 12) / dist * 20 >> 12;
                                        mission.unitActive[i + 2] = 1;
                                        mission.unitType[i + 2] = -8;
                                        mission.cellX[i + 2] = mission.cellX[i + 1] + mission.enemyAnim[i + 1] * 2;
                                        mission.cellY[i + 2] = mission.cellY[i + 1] + mission.itemSlots[i + 1] * 2;
                                        mission.enemyAnim[i + 2] = mission.enemyAnim[i + 1];
                                        mission.itemSlots[i + 2] = mission.itemSlots[i + 1];
                                        playTrack(2);
                                    } else {
                                        mission.clearCellPair(i + 1);
                                    }
                                    mission.pathTargets[i]++;
                                    break;
                                }
                            }
                        }
                        if (mission.cooldown[i] > 0) {
                            mission.cooldown[i]--;
                        }
                        // Units near the camera save this frame's position in enemyAnim/itemSlots;
                        // for these types those arrays hold a position, not a velocity. They are
                        // also queued in collidingIds for the pair check at the end. active
                        // becomes the unit's type.
                        if (mission.unitActive[i] != 1 || mission.currentState == 6 || mission.cellX[i] - mission.cameraX3 >= 200 || mission.cellX[i] - mission.cameraX3 <= -200 || mission.cellY[i] - mission.cameraY3 >= 200 || mission.cellY[i] - mission.cameraY3 <= -200) {
                            mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                            mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                            mission.projectCell(i);
                        } else {
                            mission.active = mission.unitType[i];
                            mission.enemyAnim[i] = mission.cellX[i];
                            mission.itemSlots[i] = mission.cellY[i];
                            mission.collidingIds[mission.collisionCount] = i;
                            mission.collisionCount++;
                            mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                            mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                            mission.projectCell(i);
                        }
                        if (mission.aiMode[i] == 4 || mission.unitActive[1] <= 0 || mission.currentState == 6 || (Math.abs(mission.cellX[i] - mission.cellX[1]) >= 22 || Math.abs(mission.cellY[i] - mission.cellY[1]) >= 30) && (Math.abs(mission.cellX[i] - mission.cellX[2]) >= 22 || Math.abs(mission.cellY[i] - mission.cellY[2]) >= 30)) {
                            // A type 4 unit in mode 4 with counter 1 acts as a pickup within 20
                            // units of the camera. It calls adjustSlot(0, 2 + randomInt(3)) once,
                            // because its counter is then zeroed.
                            if (mission.unitType[i] != 4 || mission.aiMode[i] != 4 || mission.pathTargets[i] != 1 || Math.abs(mission.cellX[i] - mission.cameraX3) >= 20 || Math.abs(mission.cellY[i] - mission.cameraY3) >= 20) break;
                            mission.pathTargets[i] = 0;
                            mission.adjustSlot(0, 2 + randomInt(3));
                            playTrack(8);
                            break;
                        }
                        damageEnemy(i);
                        if (mission.pathTargets[1] == 0) {
                            mission.pathTargets[1] = 48879;
                            break;
                        }
                        mission.clearCellPair(1);
                        break;
                    }
                    case 6: {
                        // Advances dialogIndex one step per frame up to pathPoints.length,
                        // clearing slot 4 when it takes the last step.
                        if (mission.dialogIndex < mission.pathPoints.length) {
                            if (mission.dialogIndex == mission.pathPoints.length - 1) {
                                mission.unitActive[4] = 0;
                            }
                            ++mission.dialogIndex;
                        }
                        byte tile = mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60];
                        if (tile < 0 || tile == 3) break;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                        mission.projectCell(i);
                        break;
                    }
                    case 7: {
                        mission.pathTargets[i]++;
                        // Type 7 lasts three frames. It is deactivated when its counter reaches 3
                        // but is still entered in the grid that frame.
                        if (mission.pathTargets[i] == 3) {
                            mission.unitActive[i] = 0;
                        }
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                        mission.projectCell(i);
                        if (Math.abs(mission.offsetY[i]) < 20 && Math.abs(mission.offsetX[i]) < 20) {
                            mission.drawHealth(mission.comboTimer - 2);
                            mission.flashTimer = 3;
                        }
                        // x / 60 * 60 + 30 snaps to the center of the current cell; for example,
                        // 130 becomes 150.
                        if (mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60] != 8) break;
                        new ScheduledSpawn(this, 1, -1, mission.cellX[i] / 60 * 60 + 30, mission.cellY[i] / 60 * 60 + 30).run();
                        playTrack(1);
                        break;
                    }
                    case 9: {
                        if (mission.unitActive[i] != 1) break;
                        // enemyHits counts type 9's flight frames. It moves until the counter
                        // reaches 9, and the move is taken only when checkTile with mode 2 gives
                        // 1. cooldown rises by 5 while the counter is 1 to 4 and falls by 5 from 5
                        // to 9.
                        if (mission.enemyHits[i] < 9) {
                            if (checkTile((mission.cellX[i] + mission.enemyAnim[i]) / 60, (mission.cellY[i] + mission.itemSlots[i]) / 60, 2) == 1) {
                                mission.cellX[i] += mission.enemyAnim[i];
                                mission.cellY[i] += mission.itemSlots[i];
                            }
                            // Runs only when the counter is 8, so the spawn is scheduled once, on
                            // the Timer's thread, 1000 ms later.
                            if (mission.enemyHits[i] == 8) {
                                mission.timer.schedule(new ScheduledSpawn(this, 1, 3, mission.cellX[i], mission.cellY[i]), 1000L);
                            }
                            mission.enemyHits[i]++;
                            if (mission.enemyHits[i] < 5) {
                                mission.cooldown[i] += 5;
                            } else {
                                mission.cooldown[i] -= 5;
                            }
                        }
                        byte tile = mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60];
                        // Type 9 enters the grid only once its counter is above 1.
                        if (tile < 0 || tile == 3 || mission.enemyHits[i] <= 1) break;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                        mission.projectCell(i);
                        break;
                    }
                    case 10: {
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                        mission.projectCell(i);
                        break;
                    }
                    case 11: {
                        byte tile = mission.tileMap[mission.cellX[i] / 60][mission.cellY[i] / 60];
                        if (tile < 0 || tile == 3) {
                            mission.clearCellPair(i);
                            break;
                        }
                        if (mission.unitActive[i] == 0) break;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] = mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] << 7;
                        mission.cellData[mission.cellX[i] / 60][mission.cellY[i] / 60] += i + 1;
                        mission.projectCell(i);
                        break;
                    }
                    // Unknown types are deactivated so they are skipped from the next frame on.
                    default: {
                        mission.unitActive[i] = 0;
                    }
                }
            }
            // For each pair of queued units closer than 25 on both axes, the lower-indexed one is
            // put back at its saved position.
            for (i = 0; i < mission.collisionCount; ++i) {
                for (int j = i + 1; j < mission.collisionCount; ++j) {
                    if (Math.abs(mission.cellX[mission.collidingIds[i]] - mission.cellX[mission.collidingIds[j]]) >= 25 || Math.abs(mission.cellY[mission.collidingIds[i]] - mission.cellY[mission.collidingIds[j]]) >= 25) continue;
                    mission.cellX[mission.collidingIds[i]] = mission.enemyAnim[mission.collidingIds[i]];
                    mission.cellY[mission.collidingIds[i]] = mission.itemSlots[mission.collidingIds[i]];
                }
            }
        }
    }
}
