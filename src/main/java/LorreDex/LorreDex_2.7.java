package LorreDex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2 extends MIDlet {
    /**
     * Font.getFont(64, 1, 8) asks for a proportional, bold, small font using the MIDP constant
     * values.
     */
    static final Font boldSmallFont = Font.getFont(64, 1, 8);
    final int fontHeight = boldSmallFont.getHeight();
    final int smallFontHeight = fontPlainSmall.getHeight();
    /**
     * -1 is a starting value distinct from the states tested in drawScene, such as 6.
     */
    int currentState = -1;
    int kills;
    int ammoCount;
    int minDistance;
    int bestScore;
    int scoreB;
    boolean finished;
    boolean showHint;
    boolean clockDirty;
    boolean blocked;
    boolean cutscene;
    String clockText;
    String message2;
    int messageTimer;
    int hintTimer;
    int viewWidth;
    int playerY;
    int playerX;
    int phase;
    byte blockedFlag;
    int lastKey;
    int animTick;
    int flipA;
    byte spareByte;
    int index;
    int cachedAction;
    int playerCol;
    int playerRow;
    int facing2;
    byte controlLock;
    byte flashTimer;
    byte gameState;
    byte active;
    int comboTimer;
    int cameraX;
    int cameraY;
    byte[] unitActive;
    byte[] cooldown;
    int[] offsetY;
    int[] offsetX;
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
    Image[] images;
    byte[] fileBytes;
    byte[][] objectMap;
    byte[] angle;
    byte[] aiMode;
    int[] pathTargets;
    byte[] unitDistance;
    byte[] unitDirection;
    int dialogIndex;
    int bubbleX;
    int bubbleY;
    int activeCol;
    int activeRow;
    int[] levelLookup;
    byte[] shadowX;
    byte[] shadowY;
    int[] pathDirIndex;
    int[] stepX;
    int[] stepY;
    int[] lineOffsetX;
    int[] lineOffsetY;
    short[] clipRects;
    byte[] orbitX;
    byte[] orbitY;
    int[][] lineDelta;
    byte[] animData;
    int[] cooldowns;
    int animIndex;
    int animStep2;
    int globalTicks;
    byte[] clipWidths;
    byte[] clipHeights;
    int[] spriteOffsetX;
    byte[] barWidth;
    byte[] barHeight;
    int[] barOffsetX;
    byte[] bobOffsetX;
    byte[] bobOffsetY;
    byte[] saveData;
    byte[] loadStrings;

    static class GameCanvas extends Canvas implements Runnable {
        private final LorreDex_2 mission;

        public void drawScene(Graphics graphics) {
            int scratchA = 0;
            int scratchB = 0;
            int scratchC = 0;
            int scratchD = 0;
            int slot;

            if (mission.flashTimer > 0) {
                mission.flashTimer--;
            }

            // Tiles
            for (int pathIdx = 0; pathIdx < mission.pathLength[mission.facing2]; pathIdx += 2) {
                byte dxTile = mission.pathOffsets[mission.facing2][pathIdx];
                byte dyTile = mission.pathOffsets[mission.facing2][pathIdx+1];
                // The grid is 41 columns (0..40) by 40 rows (0..39). Cells off the map are skipped
                // before indexing tileMap.
                if (mission.playerCol+dxTile > -1 && mission.playerCol+dxTile < 41 && mission.playerRow+dyTile > -1 && mission.playerRow+dyTile < 40) {
                    // pathPixelPos[facing2] holds the screen x,y pair matching each offset pair.
                    // cameraX and cameraY are subtracted to scroll.
                    byte tileId = mission.tileMap[mission.playerCol+dxTile][mission.playerRow+dyTile];
                    byte objId = mission.objectMap[mission.playerCol+dxTile][mission.playerRow+dyTile];
                    // Per-slot size tables have six entries, chosen by facing2 % 6.
                    slot = mission.facing2%6;
                    // A negative tileId is skipped here because it cannot index fileBytes. Tiles
                    // whose fileBytes entry is 1 get no floor.
                    if (tileId >= 0 && mission.fileBytes[tileId] != 1) {
                        int imageIdx = 12;
                        if (objId < 0 || objId == 3) {
                            imageIdx = 12;
                        } else{
                            imageIdx = 88;
                        }
                        // With a BOTTOM | LEFT anchor, y is the image's bottom edge. Each clip
                        // therefore starts its height above y so that only the window just above
                        // the anchor line is painted.
                        graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.clipHeights[slot]-mission.cameraY, mission.clipWidths[slot]+2, mission.clipHeights[slot]+2);
                        graphics.drawImage(mission.images[imageIdx], mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

            // Decor
            for (int pathIdx = 0; pathIdx < mission.pathLength[mission.facing2]; pathIdx += 2) {
                byte dxTile = mission.pathOffsets[mission.facing2][pathIdx];
                byte dyTile = mission.pathOffsets[mission.facing2][pathIdx+1];
                if (mission.playerCol+dxTile > -1 && mission.playerCol+dxTile < 41 && mission.playerRow+dyTile > -1 && mission.playerRow+dyTile < 40) {
                    byte objId = mission.objectMap[mission.playerCol+dxTile][mission.playerRow+dyTile];
                    slot = mission.facing2%6;
                    if (objId == 39) {
                        graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.clipHeights[slot]-mission.cameraY, mission.clipWidths[slot], mission.clipHeights[slot]);
                        graphics.drawImage(mission.images[2], mission.pathPixelPos[mission.facing2][pathIdx]-mission.spriteOffsetX[slot]-mission.cameraX, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
            }

            // Objects, units and the player
            for (int pathIdx = 0; pathIdx < mission.pathLength[mission.facing2]; pathIdx += 2) {
                byte dxTile = mission.pathOffsets[mission.facing2][pathIdx];
                byte dyTile = mission.pathOffsets[mission.facing2][pathIdx+1];
                if (mission.playerCol+dxTile > -1 && mission.playerCol+dxTile < 41 && mission.playerRow+dyTile > -1 && mission.playerRow+dyTile < 40) {
                    byte tileId = mission.tileMap[mission.playerCol+dxTile][mission.playerRow+dyTile];
                    byte objId = mission.objectMap[mission.playerCol+dxTile][mission.playerRow+dyTile];
                    slot = mission.facing2%6;
                    int screenX = mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX;
                    int screenY = mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY;
                    int dxScaled;
                    int dyScaled;
                    int px;
                    int py;
                    // A negative tile draws the same bar image as tiles 1, 2, 3 and 36.
                    if (tileId < 0) {
                        graphics.setClip(screenX, screenY-mission.barHeight[slot], mission.barWidth[slot], mission.barHeight[slot]);
                        graphics.drawImage(mission.images[10], screenX-mission.barOffsetX[slot], screenY-1, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        switch(tileId) {
                            case 1 :
                            case 2 :
                            case 3 :
                            case 36 :
                                graphics.setClip(screenX, screenY-mission.barHeight[slot], mission.barWidth[slot], mission.barHeight[slot]);
                                graphics.drawImage(mission.images[10], screenX-mission.barOffsetX[slot], screenY-1, Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 3) {
                                    // clipRects keeps six values per slot: x, width and source
                                    // shift for a first strip, then the same for a second strip of
                                    // images[11].
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.clipRects[slot*6], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.barHeight[slot]-mission.cameraY, mission.clipRects[slot*6+1], mission.barHeight[slot]);
                                    graphics.drawImage(mission.images[11], mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.clipRects[slot*6]-mission.clipRects[slot*6+2], mission.pathPixelPos[mission.facing2][pathIdx+1]-1-mission.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.clipRects[slot*6+3], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.barHeight[slot]-mission.cameraY, mission.clipRects[slot*6+4], mission.barHeight[slot]);
                                    graphics.drawImage(mission.images[11], mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.clipRects[slot*6+3]-mission.clipRects[slot*6+5], mission.pathPixelPos[mission.facing2][pathIdx+1]-1-mission.cameraY, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 4 :
                            case 5 : {
                                int frameIndexA;
                                int frameIndexB;
                                if (tileId == 4) {
                                    // Adding 6 of 24 steps turns the orbit a quarter turn. This
                                    // puts tile 4 and tile 5 at right angles to each other.
                                    frameIndexA = (mission.facing2+6)%24;
                                    frameIndexB = mission.facing2%24;
                                } else {
                                    frameIndexA = mission.facing2;
                                    frameIndexB = (mission.facing2+18)%24;
                                }
                                // 76/256 scales the orbit offset by about 0.3 in 8.8 fixed point.
                                // Example: orbitX 20 gives 1520 >> 8 = 5, so px moves 25 pixels.
                                dxScaled = mission.orbitX[frameIndexA]*76;
                                // The sign is applied before the shift, and >> rounds toward minus
                                // infinity. So orbitY 20 gives -1520 >> 8 = -6, not -5, and py
                                // moves up by 26.
                                dyScaled = -mission.orbitY[frameIndexA]*76;
                                px = mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.orbitX[frameIndexA]+(dxScaled>>8);
                                py = mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.orbitY[frameIndexA]+(dyScaled>>8);
                                // Resets the clip to the full 176 by 203 area so the three wire
                                // lines are not cut by a previous tile's clip.
                                graphics.setClip(0, 0, 176, 203);
                                graphics.setColor(0);
                                graphics.drawLine(px, py-10, px-mission.lineDelta[frameIndexB][0], py-mission.lineDelta[frameIndexB][1]-10);
                                graphics.drawLine(px, py-20, px-mission.lineDelta[frameIndexB][0], py-mission.lineDelta[frameIndexB][1]-20);
                                graphics.drawLine(px, py-30, px-mission.lineDelta[frameIndexB][0], py-mission.lineDelta[frameIndexB][1]-30);
                                // Because && binds tighter than ||, this reads as "a tile 4 whose
                                // cell one row up is also 4, or a tile 5 whose cell one column
                                // right is also 5". In that case the far post is left to the
                                // neighbouring cell, so a run of posts is not drawn twice.
                                if (tileId == 4 && mission.tileMap[mission.playerCol+dxTile][mission.playerRow+dyTile-1] == tileId || tileId == 5 && mission.tileMap[mission.playerCol+dxTile+1][mission.playerRow+dyTile] == tileId) {
                                } else {
                                    graphics.setClip(px-5-mission.lineDelta[frameIndexB][0], py-47-mission.lineDelta[frameIndexB][1], 10, 47);
                                    graphics.drawImage(mission.images[32], px-mission.lineDelta[frameIndexB][0], py+17-mission.lineDelta[frameIndexB][1], Graphics.BOTTOM | Graphics.HCENTER);
                                }
                                graphics.setClip(px-5, py-47, 10, 47);
                                // The image's bottom is anchored 17 pixels below py while the clip
                                // ends at py. Its lowest 17 rows are therefore never shown.
                                graphics.drawImage(mission.images[32], px, py+17, Graphics.BOTTOM | Graphics.HCENTER);
                                break;
                            }
                            case 6 :
                            case 7 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-16, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-63, 33, 63);
                                graphics.drawImage(mission.images[34], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-16, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 7) {
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-16, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-63, 33, 63);
                                    // Tile 7 adds a second copy with the source shifted 32 pixels,
                                    // showing the next frame inside the same 33-pixel clip.
                                    graphics.drawImage(mission.images[34], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-16-32, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 8 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-10, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-27, 20, 27);
                                graphics.drawImage(mission.images[30], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-10, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 9 :
                            case 10 :
                            case 11 :
                            case 12 :
                            case 13 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-10, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-16, 21, 16);
                                // images[13] is a strip of 21-pixel frames. Tile 9 shows the first
                                // frame and tile 11 is shifted 2 * 21 = 42 pixels to show the
                                // third.
                                graphics.drawImage(mission.images[13], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-10-(tileId-9)*21, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 14 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-15, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-23, 31, 23);
                                graphics.drawImage(mission.images[8], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-15, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 15 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-15, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-23, 31, 23);
                                graphics.drawImage(mission.images[5], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-15, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 18 :
                            case 19 :
                                // Only tiles 18 and 19 reach this case, so this test always
                                // passes. Tile 19 additionally draws images[51] higher up.
                                if (tileId == 18 || tileId == 19) {
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.bobOffsetX[slot]+20, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-23, 31, 23);
                                    graphics.drawImage(mission.images[8], mission.pathPixelPos[mission.facing2][pathIdx]+mission.bobOffsetX[slot]-mission.cameraX+20, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                }
                                if (tileId == 19) {
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.bobOffsetX[slot]-5-4+35, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-66, 9, 8);
                                    graphics.drawImage(mission.images[51], mission.pathPixelPos[mission.facing2][pathIdx]+mission.bobOffsetX[slot]-mission.cameraX-5-4+35-0, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-66+8, Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 20 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-8, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-50, 17, 50);
                                graphics.drawImage(mission.images[6], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-8, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 21 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-9, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-23, 18, 23);
                                graphics.drawImage(mission.images[16], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-9, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 34 :
                            case 53 :
                            case 59 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-44, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-97, 88, 97);
                                graphics.drawImage(mission.images[44], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-44, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 35: {
                                int height;
                                // The height cycles 7, 9, 11 with animTick, so the symbol bobs
                                // over three frames.
                                height = 7 + (mission.animTick % 3) * 2;
                                int sx = mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-7;
                                // This tile is lifted by loadStrings[slot], while its neighbours
                                // use bobOffsetY[slot].
                                int sy = mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.loadStrings[slot];
                                // New random colours are picked on every frame.
                                int color = randomInt(256);
                                int color2 = randomInt(256);
                                int color3 = randomInt(256);

                                graphics.setClip(sx, sy-15-height, 15, 15 + height);
                                graphics.setColor(0);
                                graphics.fillRoundRect(sx+2, sy-4, 3, 3, 50, 50);

                                graphics.setColor(color, color2, color3);
                                graphics.setFont(mission.boldSmallFont);
                                // The outline uses the same three values rotated, so it differs
                                // from the fill colour unless all three are equal.
                                setOutlineColor(color2, color3, color);
                                drawOutlinedText(graphics, "?", sx+1, sy-height, Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            }
                            case 40 :
                            case 41 : {
                                int frameIndex;
                                // Tile 41 is turned a quarter turn (6 of 24 steps) from tile 40.
                                if (tileId == 40) frameIndex = mission.facing2;
                                else  frameIndex = (mission.facing2+6)%24;
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-8, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-30-1, 15, 30);
                                graphics.drawImage(mission.images[33], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-8-(mission.pathDirIndex[frameIndex]&1)*15, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-1, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-15+12, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-98-mission.cameraY, 31, 66);
                                graphics.drawImage(mission.images[32], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-15+12, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-32, Graphics.BOTTOM | Graphics.LEFT);
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-15, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-98-mission.cameraY-73, 31, 98);
                                graphics.drawImage(mission.images[40], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-15-mission.pathDirIndex[frameIndex]*31, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-73, Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 40) {
                                    if (mission.minDistance > mission.playerRow+dyTile) {
                                        // ammoCount and minDistance hold the column and row of
                                        // that cell. bestScore and scoreB hold the screen point
                                        // where its wires start.
                                        mission.ammoCount = mission.playerCol+dxTile;
                                        mission.minDistance = mission.playerRow+dyTile;
                                        mission.bestScore = mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-15;
                                        mission.scoreB = mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-98-mission.cameraY;
                                    }
                                    // kills counts the type-40 cells drawn this frame. It bounds
                                    // the wire walk after the tile passes.
                                    mission.kills++;
                                }
                                break;
                            }
                            case 49 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-30, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-106-mission.cameraY, 59, 106);
                                graphics.drawImage(mission.images[38], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-30, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 50 :
                            case 51 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-71, 69, 71);
                                graphics.drawImage(mission.images[42], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                if (tileId == 51) {
                                    // Tile 51 draws a second copy offset by the shadow table for
                                    // facing2. Tile 50 uses the entry a quarter turn on, (facing2
                                    // + 6) % 24.
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34+mission.shadowX[mission.facing2], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-71+mission.shadowY[mission.facing2], 69, 71);
                                    graphics.drawImage(mission.images[42], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34+mission.shadowX[mission.facing2], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]+mission.shadowY[mission.facing2], Graphics.BOTTOM | Graphics.LEFT);
                                } else {
                                    graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34+mission.shadowX[(mission.facing2+6)%24], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]-71+mission.shadowY[(mission.facing2+6)%24], 69, 71);
                                    graphics.drawImage(mission.images[42], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34+mission.shadowX[(mission.facing2+6)%24], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot]+mission.shadowY[(mission.facing2+6)%24], Graphics.BOTTOM | Graphics.LEFT);
                                }
                                break;
                            case 52 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-30, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-54, 61, 54);
                                graphics.drawImage(mission.images[43], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-30, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 55 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-16, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-30, 33, 30);
                                graphics.drawImage(mission.images[46], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-16, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 56 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-34, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-68, 69, 68);
                                graphics.drawImage(mission.images[47], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-34, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 58 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.saveData[slot]-26, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-40, 53, 40);
                                graphics.drawImage(mission.images[49], mission.pathPixelPos[mission.facing2][pathIdx]+mission.saveData[slot]-mission.cameraX-26, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                            case 61 :
                                graphics.setClip(mission.pathPixelPos[mission.facing2][pathIdx]-mission.cameraX+mission.bobOffsetX[slot], mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.bobOffsetY[slot]-mission.cameraY-50, 50, 50);
                                graphics.drawImage(mission.images[31], mission.pathPixelPos[mission.facing2][pathIdx]+mission.bobOffsetX[slot]-mission.cameraX, mission.pathPixelPos[mission.facing2][pathIdx+1]-mission.cameraY-mission.bobOffsetY[slot], Graphics.BOTTOM | Graphics.LEFT);
                                break;
                        }
                    }
                    // The loop below needs a positive value, so a packed word with its sign bit
                    // set draws no units at all.
                    if (mission.cellData[mission.playerCol+dxTile][mission.playerRow+dyTile] > 0) {
                        int drawn = 0;
                        // each cell packs unit numbers in 7-bit groups
                        while (mission.cellData[mission.playerCol+dxTile][mission.playerRow+dyTile] > 0) {
                            // Each 7-bit group holds a unit index plus one, so 0 means no unit and
                            // a cell can name units 0 to 126. Example: a cell holding (3 << 7) | 5
                            // = 389 draws unit 4, then unit 2, then stops at 0.
                            int unitIdx = mission.cellData[mission.playerCol+dxTile][mission.playerRow+dyTile]&0x7f;
                            unitIdx--;
                            // offX is taken from offsetY and offY from offsetX. Every unit
                            // position below uses this pairing, so swapping the two reads would
                            // swap each unit's horizontal and vertical offset.
                            int offX = mission.offsetY[unitIdx];
                            int offY = mission.offsetX[unitIdx];
                            // Units are placed at playerX/playerY plus their own offsets, not at
                            // the cell's pixel position. The cell only decides when, in the
                            // back-to-front order, they are drawn.
                            if (mission.unitActive[unitIdx]!=0) {
                                if (mission.unitType[unitIdx] == 7 ) {
                                    graphics.setClip(mission.playerX+offX-5-6, mission.playerY-offY-38-25, 10, 25);
                                    // Type 7 draws two 10-pixel frames of images[35], 12 pixels
                                    // apart. The frame comes from pathTargets.
                                    graphics.drawImage(mission.images[35], mission.playerX+offX-5-6-10*mission.pathTargets[unitIdx], mission.playerY-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                    graphics.setClip(mission.playerX+offX-5+6, mission.playerY-offY-38-25, 10, 25);
                                    graphics.drawImage(mission.images[35], mission.playerX+offX-5+6-10*mission.pathTargets[unitIdx], mission.playerY-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                } else{
                                    if (mission.unitType[unitIdx] == 5) {
                                        // type 5 is not drawn
                                    } else {
                                        if (mission.unitType[unitIdx] == 6 ) {
                                            mission.bubbleX = mission.playerX+offX-3;
                                            mission.bubbleY = mission.playerY-offY-38-20;
                                            graphics.setClip(0, 0, 176, 203);
                                            if (mission.tileMap[mission.activeCol][mission.activeRow] >= 0) {
                                                drawFrame(mission.animData, graphics, 0, null, mission.dialogIndex);
                                            }
                                        } else {
                                            if (mission.unitType[unitIdx] == -8) {
                                                // type -8 is not drawn
                                            } else {
                                                if (mission.unitType[unitIdx] == 8 ) {
                                                    graphics.setColor(255, 255, 0);
                                                    graphics.setClip(0, 0, 176, 203);
                                                    // The beam runs to the unit in the next slot,
                                                    // unitIdx + 1, so a type-8 unit relies on its
                                                    // partner being stored right after it.
                                                    graphics.drawLine(mission.playerX+offX-32+28, mission.playerY-offY-38-65+20, mission.playerX+mission.offsetY[unitIdx+1]-32+28, mission.playerY-mission.offsetX[unitIdx+1]-38-65+20);
                                                    // The value 48879 in pathTargets makes this unit's
                                                    // pair be cleared through clearCellPair after the
                                                    // beam is drawn once more.
                                                    if (mission.pathTargets[unitIdx] == 48879) {
                                                        mission.clearCellPair(unitIdx);
                                                    }
                                                } else {
                                                    if (mission.unitType[unitIdx] == 9 ) {
                                                        graphics.setClip(mission.playerX+offX-3, mission.playerY-offY-38-3, 6, 3);
                                                        graphics.drawImage(mission.images[41], mission.playerX+offX-3, mission.playerY-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                                        // The upper part of type 9 is lifted by its cooldown
                                                        // value, so it separates from the lower part while
                                                        // the cooldown is above 0.
                                                        graphics.setClip(mission.playerX+offX-3, mission.playerY-offY-38-6-mission.cooldown[unitIdx], 6, 6);
                                                        graphics.drawImage(mission.images[41], mission.playerX+offX-3, mission.playerY-offY-38+3-mission.cooldown[unitIdx], Graphics.BOTTOM | Graphics.LEFT);
                                                    } else {
                                                        if (mission.unitType[unitIdx] == 11) {
                                                            graphics.setClip(mission.playerX+offX-13, mission.playerY-offY-38-19, 26, 19);
                                                            graphics.drawImage(mission.images[15], mission.playerX+offX-13, mission.playerY-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                                        } else {
                                                            if (mission.unitType[unitIdx] == 10) {
                                                                graphics.setClip(mission.playerX+offX-10, mission.playerY-offY-38-52, 21, 52);
                                                                graphics.drawImage(mission.images[0], mission.playerX+offX-10, mission.playerY-offY-38, Graphics.BOTTOM | Graphics.LEFT);
                                                            } else {
                                                                // Generic units are drawn only while active is above
                                                                // 0.
                                                                if (mission.active > 0) {
                                                                    // direction of the unit relative to the view
                                                                    int rot = (mission.facing2-mission.angle[unitIdx]-6)%24;
                                                                    int abs = Math.abs(rot);
                                                                    // Folds the difference to a distance of 0..12 steps
                                                                    // around the 24-step circle. For -13 that is 24 - 13
                                                                    // = 11.
                                                                    if (abs > 12) abs = 24 - abs;
                                                                    if (rot < 0) rot += 24;

                                                                    int altFlag = 0;
                                                                    // These results are stored for every drawn generic
                                                                    // unit, even in AI modes that do not use them here.
                                                                    mission.unitDistance[unitIdx] = (byte)abs;
                                                                    mission.unitDirection[unitIdx] = (byte)rot;

                                                                    int animSel = 1;
                                                                    int shiftX = 0;
                                                                    int shiftY = 0;
                                                                    int spareA = 0;
                                                                    int frameCol = 0;
                                                                    if (mission.aiMode[unitIdx] == 0) {
                                                                        switch(mission.unitType[unitIdx]) {
                                                                            case 1 :
                                                                                frameCol = 0;
                                                                                animSel = 0;
                                                                                break;
                                                                            case 3 :
                                                                                // Facing within 3 steps uses frame column 0, 4..9
                                                                                // steps uses a side column (4 for rot up to 12,
                                                                                // otherwise 2), and 10..12 steps uses column 6.
                                                                                // animSel alternates between two frames with
                                                                                // globalTicks.
                                                                                if (abs >= 0 && abs <= 3) {
                                                                                    frameCol = 0;
                                                                                    animSel = mission.globalTicks%2;
                                                                                } else {
                                                                                    if (abs >= 4 && abs <= 9) {
                                                                                        if (rot <= 12) {
                                                                                            frameCol = 4;
                                                                                            animSel = mission.globalTicks%2;
                                                                                            int spareB = 1;
                                                                                        } else {
                                                                                            frameCol = 2;
                                                                                            animSel = mission.globalTicks%2;
                                                                                        }
                                                                                    } else {
                                                                                        if (abs >= 10 && abs <= 12) {
                                                                                            frameCol = 6;
                                                                                            animSel = mission.globalTicks%2;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                break;
                                                                            case 4 :
                                                                                if (abs >= 0 && abs <= 3) {
                                                                                    frameCol = 0;
                                                                                    animSel = mission.globalTicks%2;
                                                                                } else {
                                                                                    if (abs >= 4 && abs <= 9) {
                                                                                        if (rot <= 12) {
                                                                                            frameCol = 4;
                                                                                            animSel = mission.globalTicks%2;
                                                                                            int spareB = 1;
                                                                                        } else {
                                                                                            frameCol = 2;
                                                                                            animSel = mission.globalTicks%2;
                                                                                        }
                                                                                    } else {
                                                                                        if (abs >= 10 && abs <= 12) {
                                                                                            frameCol = 6;
                                                                                            animSel = mission.globalTicks%2;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                shiftX = 0;
                                                                                shiftY = 0;
                                                                                break;
                                                                        }
                                                                    } else {
                                                                        if (mission.aiMode[unitIdx] == 2) {
                                                                            switch(mission.unitType[unitIdx]) {
                                                                                case 1 :
                                                                                    animSel = mission.globalTicks%2;
                                                                                    frameCol = 0;
                                                                                    break;
                                                                                case 3 :
                                                                                    animSel = 0;
                                                                                    // Mode 2 picks the pose from the unit's offset
                                                                                    // rather than its angle. altFlag 1 switches to the
                                                                                    // alternate sprite sheet sized by altSpriteWidth.
                                                                                    if (offX > 0 && offX >= offY) {
                                                                                        frameCol = 1;
                                                                                        altFlag = 1;
                                                                                        int spareB = 1;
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
                                                                                        int spareB = 1;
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
                                                                            if (mission.phase == 2 && unitIdx == mission.index) {
                                                                                // While phase is 2, the unit at index keeps the
                                                                                // first frame column computed. A new one is chosen
                                                                                // only after cachedAction is set below 0 again.
                                                                                if (mission.cachedAction < 0) {
                                                                                    mission.cachedAction = frameCol;
                                                                                }
                                                                                frameCol = mission.cachedAction;
                                                                                // Column 8 is drawn from the normal sheet and all
                                                                                // other columns from the alternate sheet.
                                                                                if (frameCol == 8) {
                                                                                    altFlag = 0;
                                                                                } else {
                                                                                    altFlag = 1;
                                                                                }
                                                                            }
                                                                        } else {
                                                                            if (mission.aiMode[unitIdx] == 4) {
                                                                                switch(mission.unitType[unitIdx]) {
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
                                                                                switch(mission.unitType[unitIdx]) {
                                                                                    case 3 :
                                                                                        int spareB = 4;
                                                                                        // Other AI modes cycle through four animation frames
                                                                                        // instead of two.
                                                                                        animSel = mission.globalTicks%4;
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
                                                                                        spareB = 4;
                                                                                        animSel = mission.globalTicks%4;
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
                                                                    if (mission.unitType[unitIdx] == 1 && mission.aiMode[unitIdx] == 4) {
                                                                        graphics.setClip(mission.playerX+offX-18-shiftX, mission.playerY-38-offY-20-shiftY, 37, 20);
                                                                        // Frames sit side by side, so (frameCol + animSel) *
                                                                        // width selects one. Example: width 37, frameCol 2,
                                                                        // animSel 1 shifts the image 111 pixels left of the
                                                                        // clip window.
                                                                        graphics.drawImage(mission.images[20], mission.playerX+offX-18-frameCol*37-animSel*37-shiftX, mission.playerY-38-offY-shiftY, Graphics.BOTTOM | Graphics.LEFT);
                                                                    } else {
                                                                        if (altFlag == 0) {
                                                                            graphics.setClip(mission.playerX+offX-(mission.spriteWidth[mission.unitType[unitIdx]]>>1)-shiftX, mission.playerY-38-offY-mission.spriteHeight[mission.unitType[unitIdx]]-shiftY, mission.spriteWidth[mission.unitType[unitIdx]], mission.spriteHeight[mission.unitType[unitIdx]]);
                                                                            // Normal sheets are images[20 + type], with per-type
                                                                            // frame size in spriteWidth and spriteHeight.
                                                                            // Alternate sheets come from spriteImageIndex with
                                                                            // altSpriteWidth and altSpriteHeight.
                                                                            graphics.drawImage(mission.images[20+mission.unitType[unitIdx]], mission.playerX+offX-(mission.spriteWidth[mission.unitType[unitIdx]]>>1)-frameCol*mission.spriteWidth[mission.unitType[unitIdx]]-animSel*mission.spriteWidth[mission.unitType[unitIdx]]-shiftX, mission.playerY-38-offY-shiftY, Graphics.BOTTOM | Graphics.LEFT);
                                                                        } else {
                                                                            graphics.setClip(mission.playerX+offX-(mission.altSpriteWidth[mission.unitType[unitIdx]]>>1)-shiftX, mission.playerY-38-offY-mission.altSpriteHeight[mission.unitType[unitIdx]]-shiftY, mission.altSpriteWidth[mission.unitType[unitIdx]], mission.altSpriteHeight[mission.unitType[unitIdx]]);
                                                                            graphics.drawImage(mission.images[mission.spriteImageIndex[mission.unitType[unitIdx]]], mission.playerX+offX-(mission.altSpriteWidth[mission.unitType[unitIdx]]>>1)-frameCol*mission.altSpriteWidth[mission.unitType[unitIdx]]-animSel*mission.altSpriteWidth[mission.unitType[unitIdx]]-shiftX, mission.playerY-38-offY-shiftY, Graphics.BOTTOM | Graphics.LEFT);
                                                                        }
                                                                        if (mission.cooldown[unitIdx] > 0) {
                                                                            // The overlay is moved vertically by -8 plus
                                                                            // randomInt(16) on every frame, which makes it
                                                                            // shake.
                                                                            int jitterY = -8 + randomInt(16);
                                                                            graphics.setClip(mission.playerX+offX-11, mission.playerY-71-offY+jitterY, 23, 23);
                                                                            // flipA picks which 23-pixel frame of images[27] is
                                                                            // shown.
                                                                            graphics.drawImage(mission.images[27], mission.playerX+offX-11-23*mission.flipA, mission.playerY-48-offY+jitterY, Graphics.BOTTOM | Graphics.LEFT);
                                                                        }
                                                                        if (mission.unitType[unitIdx] == 4 && mission.aiMode[unitIdx] == 4 && mission.pathTargets[unitIdx] == 1) {
                                                                            graphics.setClip(mission.playerX+offX-12-23, mission.playerY-38-offY-18-5, 24, 18);
                                                                            graphics.drawImage(mission.images[29], mission.playerX+offX-12-23, mission.playerY-38-offY-5, Graphics.BOTTOM | Graphics.LEFT);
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
                            // cellData for each cell it visits. A cell must be filled again before
                            // the next call for its units to appear again.
                            mission.cellData[mission.playerCol+dxTile][mission.playerRow+dyTile] = mission.cellData[mission.playerCol+dxTile][mission.playerRow+dyTile] >> 7	;
                        }
                    }
                    // the player
                    if (dxTile == 0 && dyTile == 0 && mission.controlLock == 0) {
                        if (mission.blockedFlag == 0 || mission.gameState == 1) {
                            int frameOff = 0;
                            // The player body is hidden only when all four hold: currentState 6,
                            // phase 2, gameState 1 and comboTimer above 0. The flash below can
                            // still show.
                            if (mission.currentState != 6 || mission.phase != 2 || mission.gameState != 1 || mission.comboTimer <= 0) {
                                if (mission.animIndex == 6) {
                                    if (mission.blocked) {
                                        graphics.setClip(mission.playerX-mission.altSpriteWidth[3]/2, mission.playerY-38-mission.altSpriteHeight[3], mission.altSpriteWidth[3], mission.altSpriteHeight[3]);
                                        // Alternate-size frames start at column 2 of images[28],
                                        // offset by animStep2.
                                        graphics.drawImage(mission.images[28], mission.playerX-mission.altSpriteWidth[3]/2-mission.altSpriteWidth[3]*(2+mission.animStep2), mission.playerY-38, Graphics.BOTTOM | Graphics.LEFT);
                                    } else {
                                        graphics.setClip(mission.playerX-27, mission.playerY-38-63, 55, 63);
                                        graphics.drawImage(mission.images[4], mission.playerX-27-55*(0+mission.animStep2), mission.playerY-38, Graphics.BOTTOM | Graphics.LEFT);
                                    }
                                } else {
                                    if (mission.blocked) {
                                        if (mission.animIndex == 0) {
                                            // While blocked, animIndex 0 starts at frame 9 and
                                            // animIndex 1 at frame 6. Any other value starts at
                                            // frame 0.
                                            frameOff = 9;
                                        } else {
                                            if (mission.animIndex == 1) frameOff = 6;
                                        }
                                        graphics.setClip(mission.playerX-mission.spriteWidth[3]/2, mission.playerY-38-mission.spriteHeight[3], mission.spriteWidth[3], mission.spriteHeight[3]);
                                        graphics.drawImage(mission.images[23], mission.playerX-mission.spriteWidth[3]/2-mission.spriteWidth[3]*(frameOff+mission.animStep2), mission.playerY-38, Graphics.BOTTOM | Graphics.LEFT);
                                    } else {
                                        int extraY = 0;
                                        int extraX = 0;
                                        // levelLookup gives the first frame for animIndex. Frames
                                        // 0..2 are 21 pixels wide in images[0]; frames from 3 on
                                        // are 32 pixels wide in images[3]. Example: levelFrame 4
                                        // shifts images[3] by 32.
                                        int levelFrame = mission.levelLookup[mission.animIndex]+mission.animStep2;
                                        if (levelFrame <= 2) {
                                            graphics.setClip(mission.playerX-10-extraX, mission.playerY-38-52-extraY, 21, 52);
                                            graphics.drawImage(mission.images[0], mission.playerX-10-21*levelFrame-extraX, mission.playerY-38-extraY, Graphics.BOTTOM | Graphics.LEFT);
                                        } else {
                                            graphics.setClip(mission.playerX-16-extraX, mission.playerY-38-58-extraY, 32, 58);
                                            graphics.drawImage(mission.images[3], mission.playerX-16-32*(levelFrame-3)-extraX, mission.playerY-38-extraY, Graphics.BOTTOM | Graphics.LEFT);
                                        }
                                    }
                                }
                            }
                            // The flash shows only in gameState 0, with a 0..5 pixel jitter on
                            // each axis if randomInt(6) stays below 6.
                            if (mission.flashTimer > 0 && mission.gameState == 0) {
                                int jitterX = randomInt(6);
                                int jitterY = randomInt(6);
                                graphics.setClip(mission.playerX-11+jitterX, mission.playerY-81+jitterY, 23, 23);
                                graphics.drawImage(mission.images[27], mission.playerX-11-23*mission.flipA+jitterX, mission.playerY-81+jitterY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                }
            }

            // The wires and HUD are clipped to viewWidth by playerY.
            graphics.setClip(0, 0, mission.viewWidth, mission.playerY);
            graphics.setColor(0);
            // The wire walk starts from the type-40 cell recorded during the object pass. It first
            // looks two columns right and two rows up, then repeatedly two columns left and two
            // rows down. Example: recorded at (10,5) with kills 3, it checks (12,3), then (8,7),
            // (6,9), (4,11).
            int hitX = mission.ammoCount;
            int hitY = mission.minDistance;
            if (mission.kills > 0) {
                int pad = 0;
                // The forward segment is drawn from the recorded point but does not move it.
                if (mission.tileMap[hitX+2][hitY-2] == 40) {
                    // Each tower gets two wires. The wire offsets are chosen by
                    // pathDirIndex[facing2] * 2 and * 2 + 1, and each wire spans stepX and stepY
                    // times two pixels.
                    graphics.drawLine(mission.bestScore+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2], mission.scoreB+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2], mission.bestScore+mission.stepX[mission.facing2]*2+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2], mission.scoreB+mission.stepY[mission.facing2]*2+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2]);
                    graphics.drawLine(mission.bestScore+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2+1], mission.scoreB+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2+1], mission.bestScore+mission.stepX[mission.facing2]*2+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2+1], mission.scoreB+mission.stepY[mission.facing2]*2+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2+1]);
                }
            }
            int j = 0;
            while (j < mission.kills) {
                // hitX and hitY advance on every step. The line origin advances only when a
                // type-40 cell is found, so a gap in the chain makes the next segment start from
                // the last cell found.
                hitX -= 2; hitY += 2;
                if (mission.tileMap[hitX][hitY] == 40) {
                    graphics.drawLine(mission.bestScore+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2], mission.scoreB+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2], mission.bestScore+-mission.stepX[mission.facing2]*2+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2], mission.scoreB+-mission.stepY[mission.facing2]*2+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2]);
                    graphics.drawLine(mission.bestScore+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2+1], mission.scoreB+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2+1], mission.bestScore+-mission.stepX[mission.facing2]*2+mission.lineOffsetX[mission.pathDirIndex[mission.facing2]*2+1], mission.scoreB+-mission.stepY[mission.facing2]*2+mission.lineOffsetY[mission.pathDirIndex[mission.facing2]*2+1]);
                    mission.bestScore += -mission.stepX[mission.facing2]*2;
                    mission.scoreB += -mission.stepY[mission.facing2]*2;
                }
                j++;
            }
            // Resets the per-frame search so the next drawScene records its own type-40 cells.
            mission.minDistance = Integer.MAX_VALUE;
            mission.kills = 0;
            graphics.setClip(0, 0, mission.viewWidth, mission.playerY);

            // Both HUD images are anchored by their right edge at x 176.
            graphics.drawImage(mission.images[93], 176, 0, Graphics.TOP | Graphics.RIGHT);
            graphics.drawImage(mission.images[95], 176,13, Graphics.TOP | Graphics.RIGHT);
            if (mission.showHint && mission.clockDirty) {
                // The clock turns from green to red once hintTimer is 15 or less.
                if (mission.hintTimer > 15) {
                    graphics.setColor(0, 255, 0);
                } else {
                    graphics.setColor(255, 0, 0);
                }
                setOutlineColor(0, 0, 0);
                graphics.setFont(mission.boldSmallFont);
                drawOutlinedText(graphics, mission.clockText, 2, 2, Graphics.TOP | Graphics.LEFT);
            }
            if (mission.messageTimer > 0) {
                setOutlineColor(0, 0, 0);
                graphics.setColor(255, 255, 255);
                graphics.setFont(mission.boldSmallFont);
                drawOutlinedText(graphics, mission.message2, 88, 179, Graphics.BOTTOM | Graphics.HCENTER);
                // messageTimer is above 0 here, so each drawn frame removes one step until the
                // message stops showing.
                if (mission.messageTimer > 0) mission.messageTimer--;
                else  mission.messageTimer = 0;
            }
            if (mission.finished) {
                // The red alternates between 127 and 255 on every animTick step, which makes it
                // blink.
                graphics.setColor(127 + (mission.animTick%2)*128, 0, 0);
                setOutlineColor(0, 0, 0);
                graphics.setFont(mission.boldSmallFont);
                drawOutlinedText(graphics, mission.strings[35], 2, 2, Graphics.TOP | Graphics.LEFT);
            }
            if (mission.phase == 3 && mission.cooldowns[3] < 5 && mission.cutscene == false) {
                // The counter shows how many of 5 remain, 5 - cooldowns[3], and is hidden during
                // cutscenes.
                mission.drawSlotCounter(graphics, 3, 5-mission.cooldowns[3], 30, -2);
            }
        }
    }
}
