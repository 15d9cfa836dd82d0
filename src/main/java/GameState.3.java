import java.util.Random;
import javax.microedition.lcdui.Graphics;

public final class GameState extends GameCanvas implements Runnable
{
    public static boolean altTheme = false;
    public static boolean active = true;
    public static int clockValue;
    public static final int        WHITE=makeRgb( 255, 255, 255 );
    public static final int        colorGreen = makeRgb( 0, 150, 50 ), colorOrange = makeRgb( 255, 200, 0 );
    public static int level;
    public long[] frameTimes = {0L, 0L, 0L};
    public static int     state, subState , subMode = 0, pressKind;
    public Random                    random  = new Random();
    /**
     * Text index pairs: the entry at counters[0] names the title text, and that index + 1 names
     * the value text. Entry 4 shows the level as its value instead.
     */
    public static final byte[] menuItems2 = {0, 2, 4, 8, 10, 12};
    /**
     * Derived from the table so the menu wraps at the right count.
     */
    public static int menuItemCount = GameState.menuItems2.length;
    public byte backgroundStyle;
    public int cursor2;
    public static byte pageCount = 3;
    public static int[] counters = new int[8];
    public static int[] stats = new int[13];
    public int counter;
    public short[] mapSize = new short[2];
    public int[] scroll = new int[2];
    public int[] cursor = new int[17];
    public boolean boardReady;
    public int[][] enemies;
    public static int frame;
    
    /**
     * Any pressKind of -1 or below means nothing is selected.
     */
    public final boolean hasSelection() {
        if (pressKind > -1) {
            return true;
        }
        return false;
    }
    
    public final void render(final Graphics graphics) {
        // Resets any clip left from the previous frame so every branch can paint the whole screen.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Every state except the splash starts from panel 0.
        if (state > 0) {
            this.setActivePanel(0);
        }
        // altTheme takes over every state, including the splash.
        if (GameState.altTheme) {
            this.drawBackground();
            this.drawGauge(graphics, GameState.counters[3], GameState.frame);
        }
        else if (GameState.state == 0) {
            graphics.setColor(WHITE);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
            graphics.drawImage(GameCanvas.tileImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        }
        else if (GameState.state == 1) {
            this.drawBackground();
            if (GameState.subState == 101) {
                this.setActivePanel(1);
                int n = GameCanvas.fonts[GameCanvas.fontIndex].lineHeight + 1;
                int n2 = GameCanvas.languageCount * n + 8;
                int n3;
                // When the language list does not fit with at least 2 px above it, panel 0 is used
                // and the line step shrinks until the top offset is no longer negative. For
                // example, height 160, maxPressTicks 20, line step 12 and 10 languages give a box
                // of 10*12+8 = 128 and a top of (160-20-128)/2 = 6.
                if ((n3 = (GameCanvas.screenHeight - GameCanvas.maxPressTicks - n2) / 2) < 2) {
                    this.setActivePanel(0);
                    n = GameCanvas.fonts[GameCanvas.fontIndex].lineHeight + 2;
                    // The step starts at lineHeight + 2 and is decremented before use, so the
                    // first try is lineHeight + 1, the same step that just failed the check
                    // against 2.
                    do {
                        --n;
                        n2 = GameCanvas.languageCount * n + 8;
                    } while ((n3 = (GameCanvas.screenHeight - GameCanvas.maxPressTicks - n2) / 2) < 0);
                }
                this.drawTiledArea(graphics, 20 + GameCanvas.screenWidth * 2 / 3, n3, n2);
                for (int i = 0; i < GameCanvas.languageCount; ++i) {
                    GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, GameCanvas.languageNames[i], 40 + GameCanvas.fontHeightUnused, n3 + 5 + i * n, 20);
                }
                GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, ">", 26 + this.getAnimOffset(4, 3) + GameCanvas.fontHeightUnused, n3 + 5 + GameCanvas.languageIndex * n, 20);
            }
            else if (GameState.subState == 104) {
                this.drawCenteredDialog(graphics, GameCanvas.gameTexts[25]);
            }
            else if (GameState.subState == 105) {
                this.drawCenteredDialog(graphics, GameCanvas.gameTexts[30]);
            }
            else {
                // Precedence makes this (-fontWidthUnused / 2) * 120 / 120. Multiplying and then
                // dividing by 120 leaves any value whose product fits in an int unchanged.
                final int n4 = -GameCanvas.fontWidthUnused / 2 * 120 / 120;
                final int n5 = (GameCanvas.screenHeight - GameCanvas.maxPressTicks - GameCanvas.ladderImage.getHeight() - GameCanvas.fontWidthUnused / 4 - GameCanvas.fontWidthUnused) * 120 / 120 - 2;
                this.drawImageCentered(graphics, GameCanvas.brickImage, n4);
                if( GameCanvas.demoMode )
                {
                    this.setActivePanel( 1 );
                    this.drawText( graphics, "DEMO", 76 - getAnimOffset( 8, 3 ), n4 + 34 );
                }
                int n6 = n4 + ((GameCanvas.brickImage.getHeight() + GameCanvas.fontWidthUnused / 4) * 120 / 120 + 5);
                this.setActivePanel(2 + GameState.counters[0]);
                // menu entry 4 shows the level number instead of a text pair
                if (GameState.menuItems2[GameState.counters[0]] == 4) {
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[5], n6);
                }
                else {
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[GameState.menuItems2[GameState.counters[0]]], n6);
                }
                this.drawArrows(graphics, 2, 106, n6, this.getAnimOffset(4, 3));
                // Middle between the centre of the title line and the top of the ladder image. The
                // value line is then placed around that point.
                final int n7 = (n6 + this.getFontHeight() * 120 / 120 / 2 + n5) / 2;
                this.setActivePanel(1);
                n6 = n7 - this.getFontHeight() * 120 / 120 / 2;
                // Short usable areas under 140 px push the value line down 5 px.
                if (GameCanvas.screenHeight - GameCanvas.maxPressTicks < 140) {
                    n6 = n6 + 5;
                }
                if (GameState.menuItems2[GameState.counters[0]] == 4) {
                    this.drawCenteredText(graphics, new StringBuffer().append("").append(formatNumber(GameState.level)).toString(), n6);
                }
                else {
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[GameState.menuItems2[GameState.counters[0]] + 1], n6);
                }
                this.drawImageCentered(graphics, GameCanvas.ladderImage, n5);
            }
        }
        else if (GameState.state == 2) {
            // Box height is the header plus pageCount rows of 15 px, plus margins. With 3 pages
            // that is 54 + menuWidthOffset. The top centres the box in the height above
            // maxPressTicks.
            final int n8 = (3 + super.menuWidthOffset + pageCount * 15 + 6) * 120 / 120;
            final int n9 = (0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - n8) / 2) * 120 / 120;
            this.drawBackground();
            this.drawTiledArea(graphics, 122, GameCanvas.fontWidthUnused + n9 * 120 / 120, n8);
            final int n10 = n9 + 3;
            this.setActivePanel(2 + this.counter);
            this.drawCenteredText(graphics, GameCanvas.gameTexts[8], n10);
            int n11;
            final int n15 = n11 = n10 + super.menuWidthOffset;
            this.setActivePanel(1);
            this.drawText(graphics, new StringBuffer().append(GameCanvas.gameTexts[18]).append("  ").append(GameCanvas.gameTexts[(this.backgroundStyle == 0) ? 19 : 20]).toString(), 13, n11);
            n11 += 15;
            this.drawText(graphics, GameCanvas.gameTexts[21], 13, n11);
            this.drawIndicator(graphics, 13 + GameCanvas.measureText(GameCanvas.gameTexts[21]) + 6, n11, super.recordEnabled > 0);
            // The language row is offered only when there is more than one language.
            if (GameCanvas.languageCount > 1) {
                n11 += 15;
                // Names wider than 54 px get one separating space instead of two.
                if (GameCanvas.measureText(GameCanvas.languageNames[GameCanvas.languageIndex]) > 54) {
                    this.drawText(graphics, new StringBuffer().append(GameCanvas.gameTexts[24]).append(" ").append(GameCanvas.languageNames[GameCanvas.languageIndex]).toString(), 13, n11);
                }
                else {
                    this.drawText(graphics, new StringBuffer().append(GameCanvas.gameTexts[24]).append("  ").append(GameCanvas.languageNames[GameCanvas.languageIndex]).toString(), 13, n11);
                }
            }
            // The cursor follows the 15 px row pitch from the first option row.
            this.drawText(graphics, ">", 3 + this.getAnimOffset(4, 3), n15 + this.cursor2 * 15);
        }
        else if (GameState.state == 13 || GameState.state == 11) {
            // musicOn serves as the number of visible list rows, 12 px each, the same count
            // drawItemList loops over.
            final int n18 = (3 + super.menuWidthOffset + 5 + GameCanvas.musicOn * 12 + 8) * 120 / 120;
            final int n19 = (0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - n18) / 2) * 120 / 120;
            this.drawBackground();
            this.drawTiledArea(graphics, 118, GameCanvas.fontWidthUnused + n19 * 120 / 120, n18);
            int n20 = n19 + 3;
            this.setActivePanel(2 + this.counter);
            if (GameState.state == 11) {
                // State 11 titles are texts 32 + subState.
                this.drawCenteredText(graphics, GameCanvas.gameTexts[32 + GameState.subState], n20);
            }
            else if (GameState.state == 13) {
                this.drawCenteredText(graphics, "demo", n20);
            }
            if (GameState.state == 11) {
                this.drawArrows(graphics, 12, 96, n20, this.getAnimOffset(4, 3));
            }
            this.drawItemList(graphics, n20 + super.menuWidthOffset);
        }
        else if (GameState.state == 3) {
            this.drawBackground();
            this.drawTiledArea(graphics, 114, GameCanvas.fontWidthUnused + 10, 96);
            this.setActivePanel(2);
            this.drawCenteredText(graphics, GameCanvas.gameTexts[41], 16);
            final int n30 = 16 + (this.getFontHeight() * 120 / 120 + 2);
            // The stored value is zero-based; display adds 1.
            final int count = GameState.stats[2] + 1;
            this.drawCenteredText(graphics, new StringBuffer().append("").append(count).toString(), n30);
            this.drawArrows(graphics, 34, 74, n30, this.getAnimOffset(4, 3));
            final int n33 = n30 + (this.getFontHeight() * 120 / 120 + 4);
            this.setActivePanel( 1 );
            String time = formatTime( GameState.stats[5] );
            this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[52]).append("  ").append(time).toString(), n33 );
        }
        else if (GameState.state == 4) {
            // soundFlag lifts the play area by 10 px.
            final int n70 = GameCanvas.tileWidthUnused - (GameCanvas.soundFlag ? 10 : 0);
            this.drawMap(graphics, n70);
            // Player icons take 20 slots per background style.
            this.drawIcon(graphics, this.backgroundStyle * 20 + this.cursor[9], this.cursor[0] - this.scroll[0] - 6, this.cursor[1] - this.scroll[1] - 6 + n70);
            for (int l = 0; l < this.enemies.length; ++l) {
                // Only horizontal culling is done. A sprite is drawn when its 12 px box (x-6..x+6,
                // less scroll) overlaps 0..120. Nothing is skipped vertically.
                if (this.enemies[l][0] + 6 - this.scroll[0] >= 0 && this.enemies[l][0] - 6 - this.scroll[0] <= 120) {
                    // Type 0 picks the second frame set (+13) when field 11 is nonzero. Type 1
                    // always uses the first set. Any other type is not drawn.
                    if (this.enemies[l][8] == 0) {
                        if (this.enemies[l][11] == 0) {
                            // Enemy frames take 26 slots per background style, 13 per frame set.
                            this.drawIconAlt(graphics, this.backgroundStyle * 26 + this.enemies[l][9], this.enemies[l][0] - this.scroll[0] - 6, this.enemies[l][1] - this.scroll[1] - 6 + n70);
                        }
                        else {
                            this.drawIconAlt(graphics, this.backgroundStyle * 26 + 13 + this.enemies[l][9], this.enemies[l][0] - this.scroll[0] - 6, this.enemies[l][1] - this.scroll[1] - 6 + n70);
                        }
                    }
                    else if (this.enemies[l][8] == 1) {
                        this.drawIconAlt(graphics, this.backgroundStyle * 26 + this.enemies[l][9], this.enemies[l][0] - this.scroll[0] - 6, this.enemies[l][1] - this.scroll[1] - 6 + n70);
                    }
                }
            }
            this.drawBackground2(graphics);
            // The banner is shown only while stats[4] is below 20.
            if ( GameState.stats[4] < 20 )
            {
                int lineY = 8 + n70;
                this.setActivePanel( 2 );
                this.drawRow(graphics, lineY, GameCanvas.getFontHeight() - 3);
                this.drawCenteredText(graphics, GameCanvas.gameTexts[27], lineY );
            }
        }
        else if (GameState.state == 5) {
            // Render changes state here. The summary is drawn only on the frame that finds
            // subState 0, and that frame also arms frameTimes[2] with 3000 and moves on to
            // subState 1. No branch of this state draws anything for subState 1.
            if ( GameState.subState == 0) {
                this.cacheTiles(GameCanvas.mapWidthUnused, GameCanvas.mapHeightUnused, false);
                this.drawCachedTiles(graphics);
                this.drawTiledArea(graphics, 114, GameCanvas.fontWidthUnused + 10, 92);
                this.setActivePanel(2);
                this.drawCenteredText(graphics, new StringBuffer().append(GameCanvas.gameTexts[36]).append(" ").append(GameState.stats[2] + 1).toString(), 16);
                int n66 = 16 + (this.getFontHeight() * 120 / 120 + 4);
                this.setActivePanel(1);
                this.drawIcon(graphics, 20 * this.backgroundStyle, 40, n66 + 2);
                this.drawText(graphics, new StringBuffer().append("x ").append(GameState.stats[0] ).toString(), 58, n66);
                n66 += this.getFontHeight() * 120 / 120 + 4 + 4;
                String time = formatTime( GameState.stats[5] );
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[52]).append(" ").append(time).toString(), n66 );
                this.frameTimes[2] = 3000L;
                GameState.subState = 1;
            }
            else if (GameState.subState > 1 && GameState.subState <= 20) {
                this.drawMap(graphics, GameCanvas.tileWidthUnused);
                this.drawSprites(graphics);
                this.drawBackground2(graphics);
                // The hint blinks in 8-tick halves once counters[5] reaches 40. Values 40..47 show
                // it, 48..55 hide it, and so on.
                if( subMode == 0 && counters[5] >= 40 && ( ( counters[5] / 8 ) & 1 ) == 0 ) {
                    this.setActivePanel( 4 );
                    String text = GameCanvas.gameTexts[56];
                    drawText( graphics, text, ( -GameCanvas.fontHeightUnused + GameCanvas.screenWidth - GameCanvas.measureText( text ) ) * 120 / 120, ( -GameCanvas.fontWidthUnused + GameCanvas.menuSpeed + 3 ) * 120 / 120 );
                }
                if (GameState.subMode == 1) {
                    this.setActivePanel(2);
                    int n70 = this.getFontHeight() + 5;
                    // Screens under 130 px drop the extra 5 px of title spacing.
                    if (GameCanvas.screenHeight < 130) {
                        n70 -= 5;
                    }
                    // 75 px holds the five option rows at 15 px each.
                    final int n73 = 4 + n70 + 75 + 4;
                    final int n54 = (GameCanvas.screenHeight + GameCanvas.menuSpeed + 4 - GameCanvas.maxPressTicks - n73) / 2;
                    this.drawTiledArea(graphics, 120, n54, n73);
                    final int titleY = (-GameCanvas.fontWidthUnused + n54 + 4) * 120 / 120;
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[28], titleY);
                    int lineY;
                    final int firstLineY = lineY = titleY + n70 * 120 / 120;
                    this.setActivePanel(1);
                    drawText( graphics, GameCanvas.gameTexts[29], 13, lineY );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[42], 13, lineY );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[43], 13, lineY );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[21], 13, lineY );
                    drawIndicator( graphics, 13 + GameCanvas.measureText( GameCanvas.gameTexts[21] ) * 120 / 120 + 6, lineY, super.recordEnabled > 0 );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[44], 13, lineY );
                    // The cursor row is counters[0], on the same 15 px pitch as the options.
                    this.drawText(graphics, ">", 3 + this.getAnimOffset(4, 3), firstLineY + GameState.counters[0]*15 );
                }
                else if (GameState.subMode == 3) {
                    this.setActivePanel(2);
                    int n16 = 4 - this.getAnimOffset(6, 3);
                    int n17 = 104 + this.getAnimOffset(6, 3);
                    if (this.scroll[0] > 0) {
                        this.drawText( graphics, "<", n16, 54 );
                    }
                    // Ten 12 px tiles fill the 120 px view, so the right arrow shows until scroll
                    // reaches (width - 10) * 12. A 30-tile map stops at 240.
                    if (this.scroll[0] < (this.mapSize[0] - 10) * 12) {
                        this.drawText( graphics, ">", n17, 54 );
                    }
                    // The text is visible on 5 of every 15 frames.
                    if( GameCanvas.frameCounter % 15 < 5 ) {
                        String text = GameCanvas.gameTexts[42];
                        this.setActivePanel( 1 );
                        this.drawText( graphics, text, -GameCanvas.fontHeightUnused + ( GameCanvas.screenWidth - GameCanvas.measureText( text ) ) * 120 / 120, ( -GameCanvas.fontWidthUnused + GameCanvas.menuSpeed + 5 ) * 120 / 120 );
                    }
                }
                else if (GameState.subMode == 6) {
                    this.drawCenteredDialog(graphics, GameCanvas.gameTexts[31]);
                }
            }
            else if (GameState.subState >= 50 && GameState.subState < 55) {
                this.drawInfo(graphics);
            }
        }
        else if (GameState.state == 6) {
            if (GameState.subState > 0) {
                this.drawCachedTiles(graphics);
                // Centres the 119 px panel in the height above maxPressTicks.
                final int n56 = ( 0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - 119) / 2) * 120 / 120;
                this.drawTiledArea(graphics, 114, GameCanvas.fontWidthUnused + n56 * 120 / 120, 119);
                final int n57 = n56 + 5;
                this.setActivePanel(2);
                this.drawCenteredText(graphics, GameCanvas.gameTexts[16], n57);
                final int n58 = n57 + this.getFontHeight() * 120 / 120;
                // nextInt() can be negative, so % 3 gives a jitter of -2..2 on both axes. (120 -
                // width) >> 1 centres the image in the 120 px panel.
                final int n62 = (120 - this.getImageWidth(GameCanvas.enemyImage) >> 1) + this.random.nextInt() % 3;
                final int n63 = n58 + this.random.nextInt() % 3;
                this.drawImageAt(graphics, GameCanvas.enemyImage, n62, n63);
                final int n67 = n58 + 46;
                this.setActivePanel(1);
                String string = formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[53]).append(" ").append(string).toString(), n67 );
                final int n68 = n67 + (this.getFontHeight() * 120 / 120 + 3);
                formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[5]).append(" ").append(formatNumber(GameState.level)).toString(), n68 );
            }
        }
        else if (GameState.state == 7) {
            this.drawBackground();
            if (GameState.subState == 0) {
                final int n56 = (0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - 119) / 2) * 120 / 120;
                this.drawTiledArea(graphics, 116, GameCanvas.fontWidthUnused + n56 * 120 / 120, 119);
                final int n57 = n56 + 5;
                this.setActivePanel(2);
                this.drawCenteredText(graphics, GameCanvas.gameTexts[17], n57);
                final int n66 = n57 + (this.getFontHeight() * 120 / 120 + 0);
                this.drawImageCentered(graphics, GameCanvas.playerImage, n66);
                final int n67 = n66 + 48;
                this.setActivePanel(1);
                String string = formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[53]).append(" ").append(string).toString(), n67 );
                final int n68 = n67 + (this.getFontHeight() * 120 / 120 + 3);
                formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[5]).append(" ").append(formatNumber(GameState.level)).toString(), n68 );
            }
            else if ( GameState.subState == 1) {
                this.drawCenteredDialog(graphics, GameCanvas.gameTexts[37]);
            }
        }
        else if ( GameState.state == 8) {
            if (GameState.subMode == 0) {
                if (GameState.subState > 0) {
                    this.drawBackground();
                    int n61 = (0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - 90) / 2) * 120 / 120;
                    this.drawTiledArea(graphics, 114, GameCanvas.fontWidthUnused + n61 * 120 / 120, 90);
                    n61 += 5;
                    this.setActivePanel(2);
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[41], n61);
                    final int n68 = n61 + (this.getFontHeight() * 120 / 120 + 2);
                    final int count = GameState.stats[2] + 1;
                    this.drawCenteredText(graphics, new StringBuffer().append(GameCanvas.gameTexts[45]).append(" ").append(count).toString(), n68);
                    this.drawArrows(graphics, 18, 90, n68, ((super.menuItems == null) ? this.getAnimOffset(4, 3) : 0));
                    final int i = n68 + (this.getFontHeight() * 120 / 120 + 4);
                    this.setActivePanel(1);
                    
                    // -1000 selects text 46 and any other negative value selects text 47. Only
                    // values of zero or more are formatted as a time.
                    if ( GameState.stats[5] == -1000 ) {
                        this.drawCenteredText( graphics, GameCanvas.gameTexts[46], i );
                    }
                    else if ( GameState.stats[5] < 0 ) {
                        this.drawCenteredText( graphics, GameCanvas.gameTexts[47], i );
                    }
                    else {
                        String time = formatTime( GameState.stats[5] );
                        this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[52]).append("  ").append(time).toString(), i );
                    }
                    // subState 2 repaints the background over the result panel just drawn, so only
                    // the dialog remains.
                    if (GameState.subState == 2) {
                        this.drawBackground();
                        this.drawCenteredDialog(graphics, GameCanvas.gameTexts[26]);
                    }
                }
            }
            else if (GameState.subMode == 1) {
                if (GameState.subState == 1) {
                    // One extra column and row cover a partial tile at the edge. A 128 px width
                    // gives 11 columns, 132 px.
                    final int n70 = GameCanvas.screenWidth / 12 + 1;
                    int n41 = (GameCanvas.screenHeight - GameCanvas.maxPressTicks) / 12 + 1;
                    // With soundFlag set, the rows cover the full height instead of stopping above
                    // maxPressTicks.
                    if (GameCanvas.soundFlag) {
                        n41 = GameCanvas.screenHeight / 12 + 1;
                    }
                    for (int n43 = 0; n43 < n41 * n70; ++n43) {
                        // Index to grid: column is n43 % n70 and row is n43 / n70.
                        graphics.drawImage(GameCanvas.iconImage, n43 % n70 * 12, n43 / n70 * 12, 20);
                    }
                    this.drawMap(graphics, GameCanvas.tileHeightUnused);
                    this.drawBackground2(graphics);
                    this.drawSelectionBox(graphics, 12 * GameState.counters[0], 12 * GameState.counters[1]);
                    // With counters[3] at 0 the pad starts at x 1. With 1 it starts at 92 +
                    // fontHeightUnused, which leaves 28 px to the 120 px edge.
                    this.drawNumberPad(graphics, -GameCanvas.fontHeightUnused + 1 + GameState.counters[3] * ( 120 + GameCanvas.fontHeightUnused - 1 - 28 ), 6 + GameCanvas.tileHeightUnused );
                }
            }
            else if (GameState.subMode == 2) {
                if (GameState.subState >= 10 && GameState.subState <= 20) {
                    this.drawMap(graphics, GameCanvas.tileWidthUnused);
                    if (this.boardReady) {
                        // This block matches state 4 with the style fixed at 1: player base 20,
                        // enemy bases 26 and 26 + 13 = 39.
                        this.drawIcon(graphics, 20 + this.cursor[9], this.cursor[0] - this.scroll[0] - 6, this.cursor[1] - this.scroll[1] - 6 + GameCanvas.tileWidthUnused);
                        for (int n46 = 0; n46 < this.enemies.length; ++n46) {
                            if (this.enemies[n46][0] + 6 - this.scroll[0] >= 0 && this.enemies[n46][0] - 6 - this.scroll[0] <= 120) {
                                if (this.enemies[n46][8] == 0) {
                                    if (this.enemies[n46][11] == 0) {
                                        this.drawIconAlt(graphics, 26 + this.enemies[n46][9], this.enemies[n46][0] - this.scroll[0] - 6, this.enemies[n46][1] - this.scroll[1] - 6 + GameCanvas.tileWidthUnused);
                                    }
                                    else {
                                        this.drawIconAlt(graphics, 39 + this.enemies[n46][9], this.enemies[n46][0] - this.scroll[0] - 6, this.enemies[n46][1] - this.scroll[1] - 6 + GameCanvas.tileWidthUnused);
                                    }
                                }
                                else if (this.enemies[n46][8] == 1) {
                                    this.drawIconAlt(graphics, 26 + this.enemies[n46][9], this.enemies[n46][0] - this.scroll[0] - 6, this.enemies[n46][1] - this.scroll[1] - 6 + GameCanvas.tileWidthUnused);
                                }
                            }
                        }
                    }
                    this.drawBackground2(graphics);
                    if (GameState.counters[5] >= 40 && ( ( GameState.counters[5] / 8 ) & 1 ) == 0 ) {
                        this.setActivePanel( 4 );
                        String text = GameCanvas.gameTexts[56];
                        drawText( graphics, text, ( -GameCanvas.fontHeightUnused + GameCanvas.screenWidth - GameCanvas.measureText( text ) ) * 120 / 120, ( -GameCanvas.fontWidthUnused + GameCanvas.menuSpeed + 3 ) * 120 / 120 );
                    }
                }
                else if (GameState.subState == 50 || GameState.subState == 51) {
                    this.drawInfo(graphics);
                }
            }
        }
        else if (GameState.state == 15) {
            if (GameState.subState == 0) {
                // Height is 12 px for each visible row plus 12 px above and below.
                final int n56 = (12 + GameCanvas.musicOn * 12 + 12) * 120 / 120;
                final int n57 = 0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - n56) / 2;
                this.drawBackground();
                this.drawTiledArea(graphics, 118, GameCanvas.fontWidthUnused + n57 * 120 / 120, n56);
                this.drawItemList(graphics, n57 + 8);
            }
            else {
                this.cacheTiles(GameCanvas.mapWidthUnused, GameCanvas.mapHeightUnused, false);
                this.drawCachedTiles(graphics);
                this.drawMap(graphics, GameCanvas.tileWidthUnused);
                this.drawSprites(graphics);
            }
        }
    }
    
    /**
     * Draws a window of musicOn labels starting at menuPhase, 12 px apart, with green scroll
     * arrows above and below.
     */
    public final void drawItemList(final Graphics graphics, final int state9_) {
        final int n = GameCanvas.screenWidth / 2;
        int i = GameCanvas.fontWidthUnused + (state9_ + 1) * 120 / 120;
        // The up arrow shows only when the window has scrolled and the list is longer than the
        // window.
        if (GameCanvas.menuPhase != 0 && GameCanvas.buttonLabelsUnused.length > GameCanvas.musicOn) {
            graphics.setColor(GameState.colorGreen);
            graphics.drawLine(n - 2, i + 2, n + 3, i + 2);
            graphics.drawLine(n - 1, i + 1, n + 2, i + 1);
            graphics.drawLine(n, i, n + 1, i);
        }
        this.setActivePanel(0);
        for (int j = 0; j < GameCanvas.musicOn; ++j) {
            // Guards the last page, where fewer labels than rows remain.
            if (GameCanvas.menuPhase + j < GameCanvas.buttonLabelsUnused.length) {
                this.drawListLine(graphics, GameCanvas.buttonLabelsUnused[GameCanvas.menuPhase + j], state9_ + 5 + j * 12);
            }
        }
        i += (GameCanvas.musicOn * 12 + 3) * 120 / 120 + 3;
        // The down arrow shows while labels remain past the last visible row.
        if (GameCanvas.menuPhase < GameCanvas.buttonLabelsUnused.length - GameCanvas.musicOn) {
            graphics.setColor(GameState.colorGreen);
            graphics.drawLine(n - 2, i + 1, n + 3, i + 1);
            graphics.drawLine(n - 1, i + 2, n + 2, i + 2);
            graphics.drawLine(n, i + 3, n + 1, i + 3);
        }
    }
    
    /**
     * n4 moves both arrows outward by the same amount, so the pair pulses symmetrically.
     */
    public final void drawArrows(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        this.drawText(graphics, "<", n - n4, n3);
        this.drawText(graphics, ">", n2 + n4, n3);
    }
    
    /**
     * Draws only corner brackets: each side draws its first and last third and leaves the middle
     * third open.
     */
    public final void drawSelectionBox(final Graphics graphics, int n, final int n2) {
        final int n3 = this.getAnimOffset(4, 3);
        n = GameCanvas.fontHeightUnused + n * 120 / 120 - 1 - n3;
        final int n4 = GameCanvas.fontWidthUnused + (n2 + GameCanvas.tileHeightUnused) * 120 / 120 - n3;
        // The box grows by 2 * n3 while its origin moves back by n3, so it pulses around a fixed
        // centre. With n3 = 0 it is 13 by 12.
        final int n5 = 13 + n3 * 2;
        final int n6 = 12 + n3 * 2;
        graphics.setColor(255, 255, 50);
        graphics.drawLine(n, n4, n + n5 / 3, n4);
        graphics.drawLine(n + 2 * n5 / 3, n4, n + n5, n4);
        graphics.drawLine(n, n4 + n6, n + n5 / 3, n4 + n6);
        graphics.drawLine(n + 2 * n5 / 3, n4 + n6, n + n5, n4 + n6);
        graphics.drawLine(n, n4, n, n4 + n6 / 3);
        graphics.drawLine(n, n4 + 2 * n6 / 3, n, n4 + n6);
        graphics.drawLine(n + n5, n4, n + n5, n4 + n6 / 3);
        graphics.drawLine(n + n5, n4 + 2 * n6 / 3, n + n5, n4 + n6);
    }
    
    /**
     * Nine 12 px rows numbered 1 to 9, each with an icon.
     */
    public final void drawNumberPad(final Graphics graphics, final int n, final int n2) {
        final int n3 = GameCanvas.fontHeightUnused + n * 120 / 120;
        final int n4 = GameCanvas.fontWidthUnused + n2 * 120 / 120 - 2;
        this.setActivePanel(0);
        final int textX = n3 + 6;
        final int iconX = n3 + 2;
        // nine rows, alternating background; number and icon swap sides on odd rows
        for (int i = 0; i < 9; ++i) {
            graphics.drawImage(GameCanvas.rowImages[i % 2], n3 + 0, n4 + i * 12, 20);
            final int textOffset = 0 + ((i % 2 == 0) ? 0 : 15);
            final int iconOffset = 0 + ((i % 2 == 0) ? 15 : 0);
            drawSmallText(graphics, new StringBuffer().append("").append(i + 1).toString(), textX + textOffset, n4 + i * 12 + 1);
            // Rows 0 to 6 use images 15 to 21. Row 6 sits one pixel higher.
            if (i <= 5) {
                graphics.drawImage(super.images[15 + i], iconX + iconOffset, n4 + i * 12 + 2, 20);
            }
            if (i == 6) {
                graphics.drawImage(super.images[15 + i], iconX + iconOffset, n4 + i * 12 + 2 - 1, 20);
            }
            // Rows 7 and 8 use images outside that run, shifted one pixel left and up.
            if (i == 7) {
                graphics.drawImage(super.images[185], iconX + iconOffset - 1, n4 + i * 12 + 2 - 1, 20);
            }
            if (i == 8) {
                graphics.drawImage(super.images[139], iconX + iconOffset - 1, n4 + i * 12 + 2 - 1, 20);
            }
        }
    }
}
