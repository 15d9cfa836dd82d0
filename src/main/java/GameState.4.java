import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameCanvas implements Runnable {
    public final void drawInfo(Graphics g) {
        drawBackground(g);
        int spaceCount;
        int SEC_SPACE;
        // State 8 shows two lines in an 89-pixel box, and other states show four lines in a
        // 114-pixel box.
        if (state == 8) {
            spaceCount = 5;
            SEC_SPACE = 89;
        } else {
            spaceCount = 3;
            SEC_SPACE = 114;
        }
        // Vertically center the info box in the area above the softkey bar
        final int SEC_HEIGHT = (0 - topOffset + (screenHeight - maxPressTicks - SEC_SPACE) / 2) * 120 / 120;
        drawTiledArea(g, 114, topOffset + SEC_HEIGHT * 120 / 120, SEC_SPACE);
        final int TXT_WIDTH = SEC_HEIGHT + ((state == 8) ? 8 : (5));
        setActivePanel(2);
        drawCenteredText(g, gameTexts[15], TXT_WIDTH);
        // Each following line moves down by one font height plus spaceCount.
        final int MAX_PRICE = TXT_WIDTH + (getFontHeight() * 120 / 120 + spaceCount);
        setActivePanel(1);
        String saveTime = formatTime(stats[4]);
        drawCenteredText(g, new StringBuffer().append(gameTexts[51]).append(" ").append(saveTime).toString(), MAX_PRICE);
        final int WORLD_4 = MAX_PRICE + (getFontHeight() * 120 / 120 + spaceCount);
        String loadTime = formatTime(stats[5]);
        drawCenteredText(g, new StringBuffer().append(gameTexts[52]).append(" ").append(loadTime).toString(), WORLD_4);
        final int WORLD_6 = WORLD_4 + (getFontHeight() * 120 / 120 + spaceCount);
        if (state != 8) {
            String played = formatNumber(stats[1]);
            drawCenteredText(g, new StringBuffer().append(gameTexts[53]).append(" ").append(played).toString(), WORLD_6);
            final int OBST_CAP = WORLD_6 + (getFontHeight() * 120 / 120 + spaceCount);
            String levelText = formatNumber(level);
            drawCenteredText(g, new StringBuffer().append(gameTexts[5]).append(" ").append(levelText).toString(), OBST_CAP);
        }
    }

    public final void drawBackground(Graphics g) {
        // State 8 always gets the tiled background, even when backgroundStyle is 0.
        if (backgroundStyle == 0 && state != 8) {
            g.setColor(colorBlack);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        // The extra column covers a partial tile at the right edge, and anchor 20 is TOP|LEFT.
        for (int i = 0; i < tileColumns + 1; i++) {
            g.drawImage(super.cursorImages[0], 0 + i * 12 * 120 / 120, 0, 20);
            g.drawImage(super.cursorImages[0], 0 + i * 12 * 120 / 120, 120, 20);
        }
    }

    public final void paintBuffered(Graphics g) {
        setActivePanel(0);
        if (state == 0) {
            return;
        }
        g.setColor(paletteColors[colorIndex]);
        // In state 8 with subState 0 and subMode 1 or 2, the softkey bar is not drawn at all.
        if (state == 8 && subState == 0 && (subMode == 1 || subMode == 2))
            return;
        g.setClip(0, 0, screenWidth, screenHeight);
        final boolean HERO_WIN = (phase == 4 || state == 4 || state == 5 || state == 15 || phase == 6 || state == 6 || (state == 8 && subMode != 0));
        final int ANIM_IDX = screenHeight - maxPressTicks;
        // The bar's top sits maxPressTicks above the bottom and slides down by pressTicks. For
        // example, height 320, maxPressTicks 40 and pressTicks 10 give y = 290.
        final int HERO_WALK_START = ANIM_IDX + pressTicks;
        // The softkey bar is rendered once into a cached image
        if (resetPressState == null) {
            resetPressState = Image.createImage(screenWidth, maxPressTicks);
            drawSoftkeyBar(resetPressState.getGraphics(), 0, HERO_WIN);
        }
        g.drawImage(resetPressState, 0, HERO_WALK_START, 20);
        if (super.menuItems != null) {
            drawSoftkeyBar(g, HERO_WALK_START, HERO_WIN);
        }
    }

    public static boolean active = true;
    public static int clockValue;
    public static final int colorBlack = GameCanvas.rgb(0, 0, 0);
    public static final int WHITE = GameCanvas.rgb(255, 255, 255);
    public static int level;
    public static int phase;
    public static int state;
    public static int subState;
    public static int subMode = 0;
    public byte backgroundStyle;
    public static int[] stats = new int[13];
}
