import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameCanvas implements Runnable {
    public static boolean paused = false;
    public static boolean altTheme = false;
    public static boolean active = true;
    public static int clockValue;
    public static final int colorBlack = GameCanvas.makeRgb(0, 0, 0);
    public static final int WHITE = GameCanvas.makeRgb(255, 255, 255);
    public static final int colorOrange = GameCanvas.makeRgb(255, 200, 0);
    public static int level;
    public static int mode;
    public static int state;
    public static int subState;
    public static boolean debugEnabled = false;
    public static int subMode = 0;
    public static int selectedRow = -1;
    public byte backgroundStyle;
    public static int[] counters = new int[8];
    public static int[] stats = new int[13];
    public int counter;
    public short[] mapSize = new short[2];

    /**
     * Grids are indexed [y][x]. Every accessor returns -1 when x or y is outside mapSize.
     */
    public byte[][] tiles;
    public byte[][] animData;
    // bits 0-1: kind, bit 4: special, bit 5: open
    public byte[][] tileFlags;
    public byte[][] maskData;
    public byte[][] paletteData;
    public int[] scroll = new int[2];

    /**
     * Codes are remapped on the way out: 5 reads as 1 until its open bit is set, 6 always reads as
     * 0, and 3 with the special bit reads as 19. Outside the map the result is -1.
     */
    public final byte getTileType(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            if (tiles[y][x] == 5)

            {
                // The bounds check above passed, so this is 0 or 1, never -1.
                if (isTileOpen(x, y) == 0) {
                    return 1;
                } else {
                    return 5;
                }

            } else if (tiles[y][x] == 6) {
                return 0;
            } else if (tiles[y][x] == 3 && isTileSpecial(x, y) == 1) {
                return 19;
            } else {
                return tiles[y][x];
            }
        }
        return -1;
    }

    public final byte getTileData(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return animData[y][x];
        }
        return -1;
    }

    public final byte getTileKind(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return (byte) (tileFlags[y][x] & 3);
        }
        return -1;
    }

    public final byte isTileSpecial(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            // For example, flags 0x30 give kind 0, special 1 and open 1.
            return (byte) (tileFlags[y][x] >> 4 & 1);
        }
        return -1;
    }

    public final byte isTileOpen(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return (byte) (tileFlags[y][x] >> 5 & 1);
        }
        return -1;
    }

    public final byte getTileHeight(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return maskData[y][x];
        }
        return -1;
    }

    public final byte getTileAux(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return paletteData[y][x];
        }
        return -1;
    }

    // Each slot is stored as two bytes, high byte first.
    public final int readSavedValue(int index) {
        byte[] buf = null;
        try {
            GameCanvas.openRecords();
            buf = GameCanvas.readBytes(8);
        } catch (Exception ignored) {
        }

        GameCanvas.closeRecords();
        // The high byte keeps its sign and the low byte is masked, so slots range from -32768 to
        // 32767. For example, bytes 0x01 and 0xF4 give 256 + 244 = 500.
        return (buf[index * 2] << 8) + (buf[index * 2 + 1] & 0xFF);
    }

    /**
     * This reads the whole record, changes one slot and writes it back, so the other slots keep
     * their values. Bits above the low 16 are dropped.
     */
    public final void writeSavedValue(int index, int value) {
        byte[] buf = null;
        try {
            GameCanvas.openRecords();
            buf = GameCanvas.readBytes(8);
        } catch (Exception ignored) {
        }

        buf[index * 2] = (byte) (value >> 8);
        // For a negative value the remainder is negative, but its cast keeps the same low eight
        // bits. For example, -300 % 256 = -44, which is stored as 0xD4, the low byte of -300.
        buf[index * 2 + 1] = (byte) (value % 256);

        try {
            GameCanvas.writeBytes(8, buf);
        } catch (Exception ignored) {
        }

        GameCanvas.closeRecords();
    }

    /**
     * loadMap must run first because mapSize is checked right after it. A map of width 0 yields
     * -1000, and the saved value is not read.
     */
    public final int getSlotValue(int index) {
        this.loadMap(index);
        if (this.mapSize[0] == 0) {
            return -1000;
        } else {
            return this.readSavedValue(index);
        }
    }

    public final void advanceStage() {
        debugEnabled = false;
        if (state != 0) {
            // Modes 6 to 11 share sound -1. Any other mode plays its own number.
            if (InputRecorder.mode >= 6 && InputRecorder.mode <= 11) {
                ((GameCanvas) this).playSound(-1, 1);
            } else {
                ((GameCanvas) this).playSound(InputRecorder.mode, 999);
            }
        }

        if (state == 5 && subState == 10) {
            this.setMessage(null, GameCanvas.commandTexts[2]);
            subMode = 1;
            counters[0] = 0;
            counters[1] = this.scroll[0];
            counters[2] = 6;
            counters[3] = 9;
            ((GameCanvas) this).playSound(-3, 1);
        }

    }

    /**
     * The comparisons are strict, so rectangles that only touch do not overlap. For example, a at
     * x 0 with width 10 and b at x 10 give 0.
     */
    public final int rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return !(ax < bx + bw) || !(bx < ax + aw) || !(ay < by + bh) || !(by < ay + ah) ? 0 : 1;
    }

    public final boolean hasStatusA() {
        // This is true if bit 4 or bit 16 of keyTimers[2] is set. It is also true when
        // keyTimers[7] is odd and above 3 (5, 7, 9 and so on), so a held timer counts on every
        // second tick.
        return (super.keyTimers[2] & 65552) != 0 || super.keyTimers[7] > 3 && (super.keyTimers[7] & 1) != 0;
    }

    public final boolean hasStatusB() {
        return (super.keyTimers[2] & 262208) != 0 || super.keyTimers[8] > 3 && (super.keyTimers[8] & 1) != 0;
    }

    public final boolean hasStatusC() {
        return (super.keyTimers[2] & 131076) != 0 || super.keyTimers[9] > 3 && (super.keyTimers[9] & 1) != 0;
    }

    public final boolean hasStatusD() {
        return (super.keyTimers[2] & 524544) != 0 || super.keyTimers[10] > 3 && (super.keyTimers[10] & 1) != 0;
    }

    public final boolean hasStatusE() {
        // Checks bits 5, 20 and 21 of keyTimers[2]. No timer is involved.
        return (super.keyTimers[2] & 2097152) != 0 || (super.keyTimers[2] & 1048608) != 0;
    }

    public static final void setActivePanel(int panel) {
        switch (panel) {
            case 0:
                GameCanvas.fontIndex = 0;
                break;
            case 1:
                GameCanvas.fontIndex = 1;
                break;
            default:
                GameCanvas.fontIndex = 2;
                // For example, with 3 variants, panel 7 selects variant 2.
                int sub = (panel - 2) % GameCanvas.fonts[2].variantCount;
                GameCanvas.fonts[2].setVariant(sub);
        }

    }

    public final void drawCenteredDialog(Graphics graphics,
                                         String text) {
        setActivePanel(0);
        String[] lines;

        lines = ((GameCanvas) this).wrapText(104, text);

        // 12 px per wrapped line plus 6 px padding, so three lines give 42.
        int height = (lines.length * 12 + 6) * 120 / 120;
        // Centers the box in the screen height left after maxPressTicks is taken off the bottom.
        int y = ((0 - GameCanvas.fontWidthUnused)
                + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - height) / 2) * 120 / 120;
        this.drawTiledArea(graphics, 104 + 8, GameCanvas.fontWidthUnused + y * 120 / 120,
                height);
        int lineY = y - 1;

        for (int i = 0; i < lines.length; ++i) {
            this.drawCenteredText(graphics, lines[i], lineY + 4 + 12 * i);
        }

    }

    public final void drawCenteredText(Graphics graphics, String text, int y) {
        this.drawText(graphics, text,
                ((GameCanvas.screenWidth - this.measureText2(text) >> 1) - GameCanvas.fontHeightUnused) * 120
                        / 120,
                y);
    }

    public final void drawText(Graphics graphics, String text, int x, int y) {
        drawTextSmall(graphics, text, x, y);
    }

    public final int measureText2(String text) {
        int width = 0;
        return width = GameCanvas.measureText(text);
    }

    // Pads to eight digits, then strips leading zeros down to at least three characters.
    public final String formatNumber(int value) {
        StringBuffer buffer = new StringBuffer("00000000");
        String padded;
        String digits = (padded = buffer.insert(buffer.length(), value).toString()).substring(padded.length() - 8);

        while (digits.length() > 3 && (digits.charAt(0) == '.' || digits.charAt(0) == '0')) {
            digits = digits.substring(1);
        }

        return digits;
    }

    public final String formatTime(int seconds) {
        if (seconds < 0) {
            return "00:00";
        } else {
            int secs = seconds % 60;
            int mins = seconds / 60;
            // Minutes have no cap, so 3725 gives "62:05".
            return new StringBuffer().append(mins < 10 ? new StringBuffer().append("0").append(mins).toString() : new StringBuffer().append("").append(mins).toString()).append(":").append(secs < 10 ? new StringBuffer().append("0").append(secs).toString() : new StringBuffer().append("").append(secs).toString()).toString();
        }
    }

    public final void drawImageCentered(Graphics graphics, Image image, int y) {
        // Centers within a 120 px wide area, not the screen width.
        this.drawImageAt(graphics, image, 120 - this.getImageWidth(image) >> 1, y);
    }

    public final void drawImageAt(Graphics graphics, Image image, int x, int y) {
        // Anchor 20 is TOP | LEFT. Multiplying by 120 and dividing by 120 leaves x unchanged
        // unless the product overflows.
        graphics.drawImage(image, GameCanvas.fontHeightUnused + x * 120 / 120,
                GameCanvas.fontWidthUnused + y * 120 / 120, 20);
    }

    public final void drawIcon(Graphics graphics, int index, int x, int y) {

        int drawX = GameCanvas.fontHeightUnused + x * 120 / 120;
        int drawY = GameCanvas.fontWidthUnused + y * 120 / 120;
        int offsetX = 0;
        int offsetY = 0;
        if (backgroundStyle != 0
                || state == 8 && subMode == 1) {
            offsetX = -1;
            offsetY = -1;
        }

        // Icons start at image 119. Both offsets move them up and left by 1 px in the shown
        // styles.
        graphics.drawImage(super.unusedImages[index + 119], drawX + offsetX, drawY + offsetY, 20);
    }

    public final void drawIconAlt(Graphics graphics, int index, int x, int y) {
        int drawX = GameCanvas.fontHeightUnused + x * 120 / 120;
        int drawY = GameCanvas.fontWidthUnused + y * 120 / 120;
        int offsetX = 0;
        int offsetY = 0;
        if (backgroundStyle != 0
                || state == 8 && subMode == 1) {
            offsetX = -1;
            offsetY = -1;
        }

        graphics.drawImage(super.unusedImages[index + 159], drawX + offsetX, drawY + offsetY, 20);
    }

    public final void drawBackground2(Graphics graphics) {
        // The side panels fill the space outside a central 120 px column.
        int panelW = (GameCanvas.screenWidth - 120) / 2;
        // In state 5 the strip from 0 to menuSpeed stays clear for the header drawn below.
        int top = state != 5 ? 0 : GameCanvas.menuSpeed + 1;
        int bottom = GameCanvas.soundFlag ? 0 : GameCanvas.maxPressTicks;
        if (backgroundStyle != 0) {
            // Tiles are laid from each panel's inner edge outward. The leftmost tile may start off
            // screen at x = panelW - 12.
            for (; panelW > 0; panelW -= 12) {
                for (int rowY = top; rowY < GameCanvas.screenHeight - bottom; rowY += 12) {
                    graphics.drawImage(GameCanvas.iconImage, 0 - (12 - panelW), rowY, 20);
                    graphics.drawImage(GameCanvas.iconImage,
                            GameCanvas.screenWidth - panelW, rowY, 20);
                }

            }
        } else {
            graphics.setColor(colorBlack);
            graphics.fillRect(0, top, panelW, GameCanvas.screenHeight - bottom - top);
            graphics.fillRect(GameCanvas.screenWidth - panelW, top, panelW,
                    GameCanvas.screenHeight - bottom - top);
        }

        if (GameCanvas.menuSpeed > 0
                && (state == 5 || state == 8 && subMode == 2)) {
            if (GameCanvas.colorIndex == 0) {
                graphics.setColor(WHITE);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.menuSpeed);
            } else {
                this.drawTiledArea(graphics, GameCanvas.screenWidth + 2, -1,
                        GameCanvas.menuSpeed + 1);
            }

            for (int column = 0; column < GameCanvas.screenWidth / 8 + 1; ++column) {
                GameCanvas.drawTile(graphics, column * 8, GameCanvas.menuSpeed, 0);
            }

            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            setActivePanel(0);
            // stats[4] is divided by 10 except when selectedRow is 3.
            int time = stats[4] / (selectedRow == 3 ? 1 : 10);
            String text = new StringBuffer().append(GameCanvas.gameTexts[51]).append(" ").append(this.formatTime(time)).toString();
            int textX = (-GameCanvas.fontHeightUnused + GameCanvas.screenWidth
                    - GameCanvas.measureText(text)) * 120 / 120;
            int textY = (-GameCanvas.fontWidthUnused + 2) * 120 / 120;
            this.drawText(graphics, text, textX, textY);
            textX = (5 - GameCanvas.fontHeightUnused) * 120 / 120;
            text = new StringBuffer().append(GameCanvas.gameTexts[50]).append(" ")
                    .append(stats[2] + 1).toString();
            this.drawText(graphics, text, textX, textY);
        }

    }

    public static final void drawTextSmall(Graphics graphics, String text, int x, int y) {
        int drawX = GameCanvas.fontHeightUnused + x * 120 / 120;
        int drawY = GameCanvas.fontWidthUnused + y * 120 / 120;
        GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, text, drawX, drawY, 20);
    }

    public static final void drawLabelRaw(Graphics graphics, String text, int x, int y) {
        GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, text, x, y, 20);
    }

    public final void drawLabelTop(Graphics graphics, String text,
                                   int y) {
        int centerX = GameCanvas.screenWidth / 2;
        int drawY = GameCanvas.fontWidthUnused + y * 120 / 120;
        // Anchor 17 is TOP | HCENTER, so the text is centered on the screen's middle.
        GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, text, centerX, drawY, 17);
    }

    public final void setMessage(String left, String right) {
        ((GameCanvas) this).setSoftkeyLabel(0, left);
        ((GameCanvas) this).setSoftkeyLabel(1, right);
        // Clears the pending press state so a press made before the labels changed is not kept.
        GameCanvas.resetPressState = null;
    }

    public final int getImageWidth(Image image) {
        return image.getWidth() * 120 / 120;
    }

    public final void hideNotify() {
        // Only state 5 with subState 10 sets paused. Key state is cleared and the recorder is
        // stopped in every case.
        if (state == 5 && subState == 10) {
            paused = true;
        }

        ((GameCanvas) this).clearKeyState();
        super.recorder.stop();
    }

    public final void paint(Graphics graphics) {
        // Painting is skipped while active is true.
        if (active) {
            return;
        }
        super.paint(graphics);
    }

    public final void keyPressed(int key) {
        super.keyPressed(key);
    }
}
