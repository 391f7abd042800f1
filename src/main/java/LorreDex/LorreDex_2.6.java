package LorreDex;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class LorreDex_2 extends MIDlet {
    static final int HUD_MARGIN = 4;
    /**
     * Entries are the strings[] elements themselves, because paintMenu and handleKeyPress identify
     * items by reference. The order matters: index 0 is the resume entry that is hidden outside a
     * game.
     */
    static final String[] MAIN_MENU_ITEMS = {LorreDex_2.strings[6], LorreDex_2.strings[0],
            LorreDex_2.strings[19], LorreDex_2.strings[1]};

    static final String[] optionMenuItems = {LorreDex_2.strings[22], LorreDex_2.strings[46]};
    String[] labels = MAIN_MENU_ITEMS;
    boolean keyHeld;
    /**
     * Face 64 is proportional and style 1 is bold. Size 0 is medium and size 8 is small.
     */
    static final Font boldFont = Font.getFont(64, 1, 0);
    static final Font boldSmallFont = Font.getFont(64, 1, 8);
    static final Font fontPlainSmall = Font.getFont(64, 0, 8);

    final int boldFontHeight = boldFont.getHeight();
    final int smallFontHeight = fontPlainSmall.getHeight();
    /**
     * A value of -1 matches no case in paint, so nothing is drawn until a state is set.
     */
    int currentState = -1;
    int selectedIndex;
    int scrollOffset;
    boolean paused;
    int countdown;
    Timer timer = new Timer();
    Graphics graphics2;
    boolean blocked;
    boolean canContinue;
    boolean soundOn = true;
    boolean hintsOn = true;
    String message;
    int animFrame;
    int textColor;
    int gameMode;
    int nextState;
    final int screenHeightOffset;
    int phase;
    byte blockedFlag;
    int lastKey;
    byte dirX;
    byte blinkState;
    int index;
    int animStep;
    int frame;
    int cameraX3;
    int cameraY3;
    byte gameState;
    int comboTimer;
    int[] cellX;
    int[] cellY;
    int[] itemSlots;
    byte[] unitActive;
    Image currentBackground;
    Image[] images;
    int[] slots;
    int[] cooldowns;
    int selectedSlot;
    byte[] saveData;

    static class GameCanvas extends Canvas implements Runnable {
        private final LorreDex_2 mission;

        public void paint(Graphics g) {
            // The first Graphics passed in is kept and reused for every later paint. This is why
            // every branch resets the clip to the full 176x203 screen after narrowing it.
            if (mission.graphics2 == null) {
                mission.graphics2 = g;
            }

            switch (mission.currentState) {
                case 0:
                    drawScene(mission.graphics2);
                    return;
                case 1:
                    paintMenu(mission.graphics2);
                    return;
                case 2:
                    paintHelp(mission.graphics2);
                    return;
                case 3:
                    paintSplash(mission.graphics2);
                    return;
                case 4:
                    paintGameMenu(mission.graphics2);
                    return;
                case 5:
                    mission.graphics2.setColor(255, 255, 255);
                    mission.graphics2.fillRect(0, 0, 176, 203);
                    mission.graphics2.drawImage(mission.images[97], 88, 101, 3);
                    mission.graphics2.setClip(23, 40, 129, 203);
                    mission.graphics2.setClip(0, 0, 176, 203);
                    return;
                case 6:
                    if (mission.gameState == 1 && mission.phase == 2 && mission.comboTimer > 0) {
                        // The camera moves a tenth of the remaining distance per paint. Integer
                        // division stops it short: a distance of 25 moves 2, but 9 or less moves
                        // 0.
                        mission.cameraX3 += (mission.cellX[mission.index] - mission.cameraX3) / 10;
                        mission.cameraY3 += (mission.cellY[mission.index] - mission.cameraY3) / 10;
                        projectPosition();
                    }
                    updateEntities();
                    drawScene(mission.graphics2);
                    mission.graphics2.setColor(60, 60, 60);
                    // The band opens 2 px per paint and is capped at 15. The clip is 2 *
                    // bandHeight tall and centred on y = 101, so from 0 it is fully open, 30 px
                    // high, after 8 paints.
                    mission.animFrame += 2;
                    int bandHeight = mission.animFrame < 15 ? mission.animFrame : 15;
                    mission.graphics2.setClip(0, 101 - bandHeight, 176, bandHeight * 2);
                    int flashColor = mission.gameState == 1 ? 16711680 : 65280;
                    if (mission.gameState == 1) {
                        mission.graphics2.setColor(255, 0, 0);
                    } else {
                        mission.graphics2.setColor(0, 255, 0);
                    }
                    setOutlineColor(0, 0, 0);
                    mission.graphics2.setFont(boldFont);
                    // Game mode 3 shows neither the banner nor the soft labels.
                    if (mission.gameMode != 3) {
                        drawOutlinedText(mission.graphics2, mission.gameState == 1 ? strings[4] : strings[12], 88, 96, 17);
                    }

                    mission.graphics2.setClip(0, 0, 176, 203);
                    if (mission.gameMode != 3) {
                        drawSoftLabel(mission.graphics2, mission.gameState == 1 ? strings[34] : strings[27], 4);
                        drawSoftLabel(mission.graphics2, strings[5], 8);
                    }
                    return;
                case 7: {
                    drawBackground(mission.graphics2, false);
                    int barX = (176 - mission.images[94].getWidth()) / 2;
                    int barY = 101;
                    mission.graphics2.setColor(255, 255, 255);
                    mission.graphics2.setFont(boldSmallFont);
                    mission.graphics2.drawString(strings[10], 88, barY - 20, 17);
                    mission.graphics2.drawImage(mission.images[94], barX, barY, 20);
                    mission.graphics2.setColor(64, 6, 2);
                    // 512 * countdown >> 8 is 2 * countdown, and 9728 / 100 >> 8 scales the
                    // percentage to a bar of at most 38 pixels. For example, countdown 0 gives
                    // 100% and 38 px, countdown 25 gives 50% and 19 px, and countdown 50 gives 0
                    // px.
                    int fillWidth = (100 - (512 * mission.countdown >> 8)) * 9728 / 100 >> 8;
                    // The right edge stays at barX + 41, so the fill grows leftward from that edge
                    // as fillWidth rises.
                    mission.graphics2.fillRect(barX + 41 - fillWidth, barY + 3, fillWidth, 6);
                    return;
                }
                case 8:
                    setOutlineColor(0, 0, 0);
                    mission.graphics2.setColor(255, 255, 255);
                    mission.graphics2.setFont(boldSmallFont);
                    // The clip height grows with animFrame, so the text is revealed from the top.
                    // The soft label appears only once the clip covers the full 203 px height.
                    mission.graphics2.setClip(0, 0, 176, mission.animFrame);

                    for (int i = 0; i < missionTexts[6].length; ++i) {
                        drawOutlinedText(mission.graphics2, missionTexts[6][i], 88, 30 + i * 15, 17);
                    }

                    if (mission.animFrame >= 203) {
                        drawSoftLabel(mission.graphics2, strings[5], 8);
                    }
                    return;
                case 9:
                    drawBackground(mission.graphics2, false);
                    drawSoftLabel(mission.graphics2, strings[25], 4);
                    drawSoftLabel(mission.graphics2, strings[26], 8);
                    setOutlineColor(0, 0, 0);
                    mission.graphics2.setColor(255, 255, 255);
                    mission.graphics2.setFont(boldFont);
                    drawOutlinedText(mission.graphics2, mission.message, 88, 101, 17);
                    return;
                case 10:
                    mission.graphics2.setColor(0);
                    mission.graphics2.fillRect(0, 0, 176, 203);
                    mission.graphics2.setColor(255, 255, 255);
                    mission.graphics2.setFont(boldFont);
                    mission.graphics2.drawString(strings[43], 88, 101, 17);
                    mission.graphics2.drawString(strings[44], 88, 116, 17);
                    mission.graphics2.drawString(strings[45], 88, 131, 17);
                    mission.graphics2.drawString(strings[2], 174, 201, 40);
                    return;
                default:
                    return;
            }
        }

        void scrollByKey(int keyCode) {
            switch (keyCode) {
                case 1:
                case 50:
                    if (mission.scrollOffset > 0) {
                        --mission.scrollOffset;
                    }
                    return;
                case 6:
                case 56:
                    // Four lines are visible, so the offset stops at length - 4. Lists of 4 or
                    // fewer lines never scroll.
                    if (mission.scrollOffset + 4 < helpLines.length) {
                        ++mission.scrollOffset;
                    }
                    return;
                case 22:
                    setState(1);
                    return;
                default:
            }
        }

        void handleActionKey(int keyCode) {
            switch (keyCode) {
                case 1:
                    if (mission.scrollOffset > 0) {
                        --mission.scrollOffset;
                    }
                    break;
                case 6:
                    // phase must be a valid index into missionTexts.
                    if (mission.scrollOffset + 4 < missionTexts[mission.phase].length) {
                        ++mission.scrollOffset;
                    }
                    break;
                case 20:
                case 21:
                // 53 is KEY_NUM5. It resumes when paused, otherwise restarts the level.
                case 53:
                    if (mission.paused) {
                        mission.paused = false;
                        mission.labels = MAIN_MENU_ITEMS;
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

        /**
         * Wraps at both ends. On the main menu outside a game, index 0 is skipped. For example,
         * with 4 items, moving up from 1 gives 0 and then 3, while moving down from 3 gives 4,
         * then 0, then 1.
         */
        void setSelection(int index, boolean wrap) {
            mission.selectedIndex = index;
            if (mission.selectedIndex >= mission.labels.length) {
                mission.selectedIndex = 0;
            }
            if (mission.selectedIndex < 0) {
                mission.selectedIndex = mission.labels.length - 1;
            }
            // This mirrors paintMenu, which leaves the strings[6] row blank unless paused, so the
            // cursor never rests on an invisible entry.
            if (mission.labels == MAIN_MENU_ITEMS && mission.selectedIndex == 0 && !isInGame()) {
                if (wrap) {
                    mission.selectedIndex = 1;
                } else {
                    mission.selectedIndex = mission.labels.length - 1;
                }
            }
        }

        /**
         * Being paused means a game is running behind the menu, which makes the resume entry
         * valid.
         */
        boolean isInGame() {
            return mission.paused;
        }

        public void handleKeyPress(int keyCode) {
            switch (keyCode) {
                case KEY_NUM8:
                case DOWN:
                    setSelection(mission.selectedIndex + 1, true);
                    break;
                case KEY_NUM2:
                case UP:
                    setSelection(mission.selectedIndex - 1, false);
                    break;
                case KEY_NUM5:
                case 20:
                case 21:
                    // Labels are matched by reference with ==, so each menu array must hold the
                    // very String objects from strings[], not equal copies.
                    if (mission.labels[mission.selectedIndex] == strings[6]) {
                        if (mission.paused) {
                            mission.paused = false;
                            setState(0);
                        } else {
                            setState(4);
                        }
                    } else if (mission.labels[mission.selectedIndex] == strings[0]) {
                        // While paused, continuing shows the strings[24] message in state 9
                        // instead of going straight to state 4.
                        if (mission.canContinue) {
                            if (mission.paused) {
                                mission.message = strings[24];
                                setState(9);
                            } else {
                                setState(4);
                            }
                        } else {
                            setState(4);
                        }
                    } else if (mission.labels[mission.selectedIndex] == strings[8]) {
                        setState(4);
                    } else if (mission.labels[mission.selectedIndex] == strings[1]) {
                        setState(2);
                    } else if (mission.labels[mission.selectedIndex] == strings[19]) {
                        mission.labels = optionMenuItems;
                        setSelection(0, true);
                    } else if (mission.labels[mission.selectedIndex] == strings[22]) {
                        mission.soundOn = !mission.soundOn;
                        mission.saveSettings();
                    } else if (mission.labels[mission.selectedIndex] == strings[46]) {
                        mission.message = strings[47];
                        setState(9);
                    }
                    break;
                case 22:
                    // On the main menu this key quits the app. In the options submenu it returns
                    // to the main menu instead.
                    if (mission.labels == MAIN_MENU_ITEMS) {
                        mission.destroyApp(true);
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
         * In-game keys. Directions set nextState to 1 with a direction. The fire key acts on
         * selectedSlot only when not blocked and the matching cooldown entry is above zero.
         */
        public void handleKey(int keyCode) {
            switch (keyCode) {
                case KEY_NUM2:
                case UP:
                    mission.nextState = 1;
                    mission.animStep = 1;
                    break;
                case KEY_NUM4:
                case LEFT:
                    mission.nextState = 1;
                    mission.dirX = -1;
                    break;
                case KEY_NUM6:
                case RIGHT:
                    mission.nextState = 1;
                    mission.dirX = 1;
                    break;
                case KEY_NUM8:
                case DOWN:
                    mission.nextState = 1;
                    mission.animStep = -1;
                    break;
                case KEY_NUM5:
                case 20:
                    switch (mission.selectedSlot) {
                        case 0:
                        case 1:
                            if (!mission.blocked && mission.cooldowns[0] > 0) {
                                spawnPair();
                            }

                            // resetPhase runs whether or not the action fired.
                            mission.resetPhase();
                            break;
                        case 2:
                            if (!mission.blocked && mission.cooldowns[2] > 0 && mission.unitActive[3] == 0) {
                                mission.nextState = 3;
                            }

                            mission.resetPhase();
                            break;
                        case 3:
                            // Slot 3 is also refused in phase 3 and while unitActive[0] is set.
                            if (!mission.blocked && mission.phase != 3 && mission.cooldowns[3] > 0 && mission.unitActive[0] == 0) {
                                mission.nextState = 4;
                            }

                            mission.resetPhase();
                            break;
                        case 4:
                            // Unlike the other slots, slot 4 skips resetPhase when blocked.
                            if (!mission.blocked) {
                                mission.nextState = 5;
                                mission.resetPhase();
                            }
                    }
                    break;
                case 21:
                    mission.resetPhase();
                    selectNextUnit();
                    break;
                case 22:
                    mission.paused = true;
                    resetToMainMenu();
                    break;
                case KEY_POUND:
                case KEY_STAR:
                    mission.paused = true;
                    setState(4);
            }

            // This runs for every key, including ones no case handles.
            mission.blinkState = 1;
        }

        void resetToMainMenu() {
            mission.labels = MAIN_MENU_ITEMS;
            setSelection(0, true);
            setState(1);
        }

        /**
         * Only a 10x5 strip of a radius-15 wedge is visible, with the wedge apex at the strip
         * edge. Flag 16 gives an upward-pointing tip and 32 a downward one. Any other flag draws
         * nothing.
         */
        void drawArrow(Graphics gc, int x, int y, int flags) {
            x--;
            if (flags == 16) {
                gc.setClip(x - 5, y, 10, 5);
                gc.fillArc(x - 15, y - 15, 30, 30, 228, 90);
            } else if (flags == 32) {
                gc.setClip(x - 5, y, 10, 5);
                gc.fillArc(x - 15, y - 15 + 5 - 1, 30, 30, 41, 92);
            }
            // The clip is restored because the shared Graphics is reused by later drawing.
            gc.setClip(0, 0, 176, 203);
        }

        void drawScrollList(String[] lines, int x, int y, int h) {
            int oldCol = mission.graphics2.getColor();
            mission.graphics2.setFont(fontPlainSmall);
            boolean upPressed = (mission.keyHeld && (
                    mission.lastKey == KEY_NUM2 ||
                            mission.lastKey == UP));
            boolean downPressed = (mission.keyHeld && (
                    mission.lastKey == KEY_NUM8 ||
                            mission.lastKey == DOWN));

            // The arrow is drawn black and offset, then white on top. While the matching key is
            // held, only the white copy is drawn in the offset position, so it appears pressed.
            if (mission.scrollOffset > 0) {
                if (upPressed) mission.graphics2.setColor(255, 255, 255);
                else mission.graphics2.setColor(0);
                drawArrow(mission.graphics2, 90, y + 6, 16);
                if (!upPressed) {
                    mission.graphics2.setColor(255, 255, 255);
                    drawArrow(mission.graphics2, 88, y + 5, 16);
                }
            }

            if (mission.scrollOffset + 4 < lines.length) {
                if (downPressed) mission.graphics2.setColor(255, 255, 255);
                else mission.graphics2.setColor(0);
                drawArrow(mission.graphics2, 89, y + h - 3 + 1, 32);
                if (!downPressed) {
                    mission.graphics2.setColor(255, 255, 255);
                    drawArrow(mission.graphics2, 88, y + h - 3, 32);
                }
            }

            // The caller's colour is restored so the list text is not drawn in the arrow colour.
            mission.graphics2.setColor(oldCol);
            final int offset = 30;
            y += offset;

            // lines[i + scrollOffset] stays in range only while scrollOffset + 4 <= lines.length
            // whenever the list has 4 or more lines. The scroll handlers keep that bound.
            for (int i = 0; i < lines.length && i < 4; i++) {
                int itemY = y + ((i) * mission.smallFontHeight);
                drawOutlinedText(mission.graphics2, lines[i + mission.scrollOffset], x - 2, itemY, 36/*Graphics.LEFT | Graphics.BOTTOM*/);
            }
        }

        void drawDialog(String[] lines) {
            int top = 55;

            mission.graphics2.setColor(80, 80, 80);
            mission.graphics2.fillRoundRect(3, top - 2, 170, 109, 20, 20);
            mission.graphics2.setColor(140, 140, 140);
            mission.graphics2.fillRoundRect(5, top, 166, 105, 20, 20);

            mission.graphics2.setFont(boldFont);
            setOutlineColor(0, 0, 0);
            // States other than 2 and 4 get an empty title.
            String title = "";
            if (mission.currentState == 2) title = strings[1];
            if (mission.currentState == 4) title = strings[8];

            // The title box is centred on the dialog's top edge.
            drawItemBox(mission.graphics2, top - mission.boldFontHeight / 2);
            mission.graphics2.setColor(255, 255, 255);
            drawOutlinedText(mission.graphics2, title, 88, top - mission.boldFontHeight / 2, 17/*Graphics.HCENTER | Graphics.TOP*/);

            drawScrollList(lines, 10, top + 5, 95);
        }

        void paintGameMenu(Graphics gc) {
            drawBackground(gc, false);
            int align = 4;
            drawSoftLabel(gc, mission.paused ? strings[6] : strings[9], align);
            drawSoftLabel(gc, strings[5], 8);

            // This reduces to paused && checkCondition(). A fresh start always shows the mission
            // dialog.
            if (mission.paused && (!mission.paused || checkCondition())) {
                setOutlineColor(0, 0, 0);
                gc.setColor(0, 255, 0);
                gc.setFont(boldSmallFont);
                drawOutlinedText(gc, strings[29], 88, 101, 17);
                drawOutlinedText(gc, strings[30], 88, 121, 17);
            } else {
                drawDialog(missionTexts[mission.phase]);
            }
        }

        void paintHelp(Graphics gc) {
            int top = 50;

            drawBackground(gc, false);
            drawSoftLabel(gc, strings[20], 8);
            drawDialog(helpLines);
        }

        void paintEmpty(Graphics gc) {
        }

        void drawSoftLabel(Graphics g, String label, int align) {
            // Bit 4 (LEFT) selects the left corner. Any other value, such as 8, draws at the right
            // corner.
            final boolean left = (align & 4) != 0;
            g.setColor(200, 200, 200);
            setOutlineColor(0, 0, 0);
            g.setFont(boldSmallFont);
            if (left)
                drawOutlinedText(g, label, 2, 181, 36/*Graphics.LEFT | Graphics.BOTTOM*/);
            else
                drawOutlinedText(g, label, 174, 181, 40/*Graphics.RIGHT | Graphics.BOTTOM*/);
        }

        void drawBackground(Graphics gc, boolean unused) {
            if (gc == null) return;
            gc.setColor(0);
            gc.fillRect(0, 0, 176, 203);
            // The image is drawn only when present and different from currentBackground.
            if (mission.images[99] != mission.currentBackground && mission.images[99] != null)
                gc.drawImage(mission.images[99], 0, 0, 20/*Graphics.TOP | Graphics.LEFT*/);
            gc.drawImage(mission.images[91], 20, 1, 20/*Graphics.TOP | Graphics.LEFT*/);
        }

        void setOutlineColor(int r, int g, int b) {
            // Packs the colour as 0xRRGGBB. Each component must be 0 to 255, or its bits spill
            // into the next one.
            mission.textColor = r << 16 | g << 8 | b;
        }

        void drawShadowText(Graphics gc, String str, int x, int y, int anchor) {
            int oldCol = gc.getColor();
            gc.setColor(0);
            gc.drawString(str, x + 1, y + 1, anchor);
            gc.setColor(oldCol);
            gc.drawString(str, x, y, anchor);
        }

        /**
         * Four 1-pixel offset copies in textColor form the outline, then the text is drawn in the
         * caller's colour on top. The caller's colour is left unchanged afterward.
         */
        void drawOutlinedText(Graphics gc, String str, int x, int y, int anchor) {
            int oldCol = gc.getColor();
            gc.setColor(mission.textColor);
            gc.drawString(str, x - 1, y, anchor);
            gc.drawString(str, x + 1, y, anchor);
            gc.drawString(str, x, y - 1, anchor);
            gc.drawString(str, x, y + 1, anchor);
            gc.setColor(oldCol);
            gc.drawString(str, x, y, anchor);
        }

        void paintSplash(Graphics gc) {
            gc.drawImage(mission.images[98], 0, 0, 20/*Graphics.TOP | Graphics.LEFT*/);
            gc.setColor(255, 255, 255);
            gc.setFont(boldFont);
            drawShadowText(gc, strings[4], 88, 101, 17/*Graphics.HCENTER | Graphics.TOP*/);
            drawShadowText(gc, strings[5], 5, 198, 36/*Graphics.LEFT | Graphics.BOTTOM*/);
            drawShadowText(gc, strings[6], 171, 198, 40/*Graphics.RIGHT | Graphics.BOTTOM*/);
        }

        void paintMenu(Graphics gc) {
            drawBackground(gc, false);
            drawSoftLabel(gc, strings[7], 4);
            if (mission.labels == MAIN_MENU_ITEMS)
                drawSoftLabel(gc, strings[2], 8);
            else
                drawSoftLabel(gc, strings[20], 8);

            gc.setFont(boldFont);

            // Rows are spaced by the bold font height from y = 80, and the options menu sits 20 px
            // lower. A hidden entry still keeps its row.
            for (int i = 0; i < mission.labels.length; i++) {
                int itemY = 80 + i * mission.boldFontHeight;
                if (mission.labels == optionMenuItems) itemY += 20;
                if (mission.labels != MAIN_MENU_ITEMS || isInGame() || mission.labels[i] != strings[6]) {
                    String label = mission.labels[i];
                    // Toggle entries show their current on/off value after a colon.
                    if (label == strings[16])
                        label += ":" + (mission.hintsOn ? strings[17] : strings[18]);
                    else if (label == strings[22])
                        label += ":" + (mission.soundOn ? strings[17] : strings[18]);

                    drawItemBox(gc, itemY);
                    if (i == mission.selectedIndex) {
                        gc.setColor(0, 255, 0);
                    } else {
                        gc.setColor(200, 200, 200);
                    }
                    setOutlineColor(0, 0, 0);
                    drawOutlinedText(gc, label, 88, itemY, 17/*Graphics.HCENTER | Graphics.TOP*/);
                }
            }
        }

        void drawItemBox(Graphics gc, int itemY) {
            // Item box
            final int margin = 10;
            gc.setFont(LorreDex_2.boldFont);
            gc.setColor(100, 100, 100);
            // The 94 px box starts at x = 41, so it is centred on x = 88. The outline is 1 px
            // narrower and shorter because drawRoundRect covers width + 1 pixels.
            gc.fillRoundRect(margin + 31, itemY + 2, 94, mission.boldFontHeight - 4, 7, 7);
            gc.setColor(60, 60, 60);
            gc.drawRoundRect(margin + 31, itemY + 2, 93, mission.boldFontHeight - 5, 7, 7);
        }
    }
}
