import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameState.java — big state machine for modes, logic, rendering, and world data
public final class GameState extends GameCanvas implements Runnable {

	public static final int colorBlack = GameCanvas.rgb(0, 0, 0);

	public static final int WHITE = GameCanvas.rgb(255, 255, 255);

	public static final int colorGreen = GameCanvas.rgb(0, 150, 50);

	public static final int colorOrange = GameCanvas.rgb(255, 200, 0);

	public static boolean altTheme = false;

	public static boolean active = true;

	public static int level;

	public static int state;

	public static int subMode = 0;

	public byte backgroundStyle;

	public static int hoverIndex = -1;

	public static int[] backupProgress = new int[8];

	public static int[] counters = new int[8];

	public static int selectedRow = -1;

	public static boolean awaitingInput = false;

	public static int[] stats = new int[13];

	public short[] mapSize = new short[2];

	public byte[][] tiles;

	public byte[][] animData;

	public byte[][] tileFlags;

	public byte[][] maskData;

	public byte[][] paletteData;

	public int counter;

	public int[] scroll = new int[2];

	public int[] prevPos = new int[2];

	public int[] cursor = new int[17];

	public int[][] enemies;

	public final int updateState() {

		int result = -1;

		// A pending hover starts a new transition only when none is running. The progress is
		// cleared and the row is latched.
		if (!awaitingInput && hoverIndex > -1) {

			awaitingInput = true;

			for (int i = 0; i < backupProgress.length; i++) {
				backupProgress[i] = 0;
			}

			selectedRow = hoverIndex;

			hoverIndex = -1;

		}

		if (selectedRow == 0 || selectedRow == 1) {

			if (selectedRow == 0) {

				if (backupProgress[0] == 0) {

					backupProgress[1] = 0;

					backupProgress[0] = 1;

				}

				else if (backupProgress[0] == 1) {

					backupProgress[1] += 12;

					if (backupProgress[1] >= 60) {

						result = selectedRow;

					}

				}
			}

			else {

				if (backupProgress[0] == 0) {

					backupProgress[1] = 60;

					backupProgress[0] = 1;

				}

				else if (backupProgress[0] == 1) {

					backupProgress[1] -= 12;

					if (backupProgress[1] <= 0) {

						result = selectedRow;
					}
				}
			}

			GameCanvas.graphicsBuffer.setColor(colorBlack);

			// Progress runs 0 to 60 in steps of 12, so a bar takes 5 frames. At 60 each bar covers
			// half the screen: 60 * h / 120 + 1.
			int fillHeight = backupProgress[1] * GameCanvas.screenHeight / 120 + 1;

			GameCanvas.graphicsBuffer.fillRect(0, 0, GameCanvas.screenWidth, fillHeight);

			GameCanvas.graphicsBuffer.fillRect(0, GameCanvas.screenHeight - fillHeight, GameCanvas.screenWidth,
					fillHeight);

		}

		else if (selectedRow == 2) {

			setActivePanel(2);

			drawRow(GameCanvas.graphicsBuffer, 48, GameCanvas.getFontHeight() - 3);

			drawCenteredText(GameCanvas.graphicsBuffer, GameCanvas.gameTexts[55], 48);

			if (++backupProgress[0] >= 16) {

				result = selectedRow;

			}

		}

		else if (selectedRow == 3) {

			if (++backupProgress[0] >= 16) {

				result = selectedRow;

			}

			setActivePanel(2);

			drawRow(GameCanvas.graphicsBuffer, 42, GameCanvas.getFontHeight() * 2 - 3);

			drawCenteredText(GameCanvas.graphicsBuffer, GameCanvas.gameTexts[14], 42);

			setActivePanel(3);

			drawCenteredText(
					GameCanvas.graphicsBuffer, (new StringBuffer()).append("").append(counters[6]).toString(), 42
							+ (GameCanvas.getFontHeight() * 120) / 120);

		}

		else if (selectedRow == 4) {

			// Covers the screen with floor tiles from the top and bottom rows inward, rows j and 9
			// - j, over six frames.
			for (int j = -1; j < backupProgress[0]; j++) {

				for (int i = -1; i < 11; i++) {

					drawImageAt(GameCanvas.graphicsBuffer, GameCanvas.floorImage, i * 12, j * 12);

					drawImageAt(GameCanvas.graphicsBuffer, GameCanvas.floorImage, i * 12, (9 - j) * 12);

				}
			}

			if (++backupProgress[0] > 5) {

				result = selectedRow;

			}
		}

		if (result > -1) {

			// A finished transition frees selectedRow and returns its row once.
			selectedRow = -1;

		}

		return result;
	}

	public final void loadMap(int level1) {

		tiles = (byte[][]) null;

		System.gc();

		try {

			int[] offsets = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 60, 62, 64, 66, 68, 70, 72, 74, 76, 78 };

			int index = -1;

			for (int i = 0; i < offsets.length; i++) {

				if (level1 + 1 == offsets[i]) {

					index = i;

					break;

				}

			}

			if (index >= 0) {

				String path = (new StringBuffer()).append("/").append(offsets[index]).append(".dat").toString();

				super.inputStream = new DataInputStream(getClass().getResourceAsStream(path));

			}

			else if (level1 >= 110) {

				byte[] data = null;

				try {

					openRecords();

					data = readBytes(12 + level1 - 110);

				}

				catch (Exception e) {

					// A missing or unreadable record leaves a 0 x 0 map.
					mapSize[1] = mapSize[0] = 0;

					closeRecords();

					return;

				}

				closeRecords();

				super.inputStream = new DataInputStream(new ByteArrayInputStream(data));

				// saveMap writes 0 for an empty map and 1 before real data, so any other first
				// byte leaves the size at 0 x 0.
				byte header = super.inputStream.readByte();

				if (header != 1) {

					mapSize[1] = mapSize[0] = 0;

					return;

				}

			}

			else {

				if (level1 >= 100) {

					level1 = 80 + level1 - 100;

				}

				else if (level1 + 1 < 20) {

					level1 -= level1 / 2;

				}

				else if (level1 + 1 < 60) {

					level1 -= 10;

				}

				else if (level1 + 1 < 78) {

					level1 -= 10 + (level1 - 60) / 2 + 1;

				}

				else {

					level1 -= 20;

				}

				super.inputStream = new DataInputStream(getClass().getResourceAsStream("/map.bin"));

				// map.bin starts with 2 bytes, then 4-byte start offsets per index. The offset is
				// measured from the file start, and after readInt the stream sits at 2 + level1 *
				// 4 + 4, so the second skip lands on the map. For level1 2 that means skip 10,
				// read, then skip offset - 14.
				super.inputStream.skip((long) (2 + level1 * 4));

				int offset = super.inputStream.readInt();

				super.inputStream.skip((long) (offset - (2 + level1 * 4 + 4)));

			}

			// Map layout: width short, height short, then width * height bytes row by row. tiles
			// is indexed [y][x].
			mapSize[0] = super.inputStream.readShort();

			mapSize[1] = super.inputStream.readShort();

			tiles = new byte[mapSize[1]][mapSize[0]];

			for (int j = 0; j < mapSize[1]; j++) {

				for (int i = 0; i < mapSize[0]; i++) {

					tiles[j][i] = super.inputStream.readByte();

				}
			}

			super.inputStream.close();

			super.inputStream = null;

			System.gc();

		}

		catch (Exception e) {

		}
	}

	public final void saveMap(int level1) {

		try {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			super.outputStream = new DataOutputStream(bos);

			if (mapSize[0] == 0) {

				super.outputStream.writeByte(0);

			}

			else {

				super.outputStream.writeByte(1);

				super.outputStream.writeShort(mapSize[0]);

				super.outputStream.writeShort(mapSize[1]);

				for (int j = 0; j < mapSize[1]; j++) {

					for (int i = 0; i < mapSize[0]; i++) {

						super.outputStream.writeByte(tiles[j][i]);

					}

				}

			}

			try {

				openRecords();

				// Uses the same record number, 12 + level1 - 110, that loadMap reads for levels
				// 110 and up.
				writeBytes(12 + level1 - 110, bos.toByteArray());

				// Record 8 holds two bytes per level, and both bytes for this level are set to -1
				// once its map is stored.
				byte[] data = readBytes(8);

				data[level1 * 2] = -1;

				data[level1 * 2 + 1] = -1;

				writeBytes(8, data);

			}

			catch (Exception e) {
			}

			closeRecords();

			bos.close();

			super.outputStream.close();

			super.outputStream = null;

			System.gc();

		}

		catch (Exception e) {

		}

	}

	public final boolean buildLevel() {

		animData = (byte[][]) null;

		tileFlags = (byte[][]) null;

		maskData = (byte[][]) null;

		paletteData = (byte[][]) null;

		System.gc();

		stats[6] = 0;

		stats[7] = 0;

		stats[8] = 0;

		stats[9] = 0;

		tileFlags = new byte[mapSize[1]][mapSize[0]];

		animData = new byte[mapSize[1]][mapSize[0]];

		maskData = new byte[mapSize[1]][mapSize[0]];

		paletteData = new byte[mapSize[1]][mapSize[0]];

		for (int j = 0; j < mapSize[1]; j++) {

			for (int i = 0; i < mapSize[0]; i++) {

				animData[j][i] = 0;

				tileFlags[j][i] = 0;

				maskData[j][i] = -1;

				paletteData[j][i] = -1;

				// Tile 6 is counted only in row 0, and tile 6 in any other row is not counted at
				// all.
				if (tiles[j][i] != 6 || j != 0) {

					if (tiles[j][i] == 7) {

						stats[8]++;

					}

					else if (tiles[j][i] == 8) {

						stats[7]++;

					}

					else if (tiles[j][i] == 9) {

						stats[6]++;

					}

				}

				else {

					stats[9]++;

				}

			}

		}

		// A level needs exactly one tile 9 as its start. The pass below turns tiles 8, 9 and 10
		// into 0, so calling this again on the same tiles returns false until the map is reloaded.
		if (stats[6] != 1) {

			return false;

		}

		// Sized by the tile 8 count from the first pass, which counts every row, so each tile 8
		// gets exactly one slot. Slots 14 and 15 keep the zero from allocation.
		enemies = new int[stats[7]][17];

		int enemyCount = 0;

		for (int j = 0; j < mapSize[1]; j++) {

			for (int i = 0; i < mapSize[0]; i++) {

				if (tiles[j][i] == 1) {

					tileFlags[j][i] = 2;

				}

				else if (tiles[j][i] == 2) {

					tileFlags[j][i] = 2;

				}

				else if (tiles[j][i] == 3) {

					tileFlags[j][i] = 1;

				}

				else if (tiles[j][i] == 5) {

					tileFlags[j][i] = 3;

				}

				else if (tiles[j][i] == 8) {

					enemies[enemyCount][0] = i * 12 + 6;

					enemies[enemyCount][1] = j * 12 + 6;

					enemies[enemyCount][2] = enemies[enemyCount][0];

					enemies[enemyCount][3] = enemies[enemyCount][1];

					enemies[enemyCount][4] = 0;

					enemies[enemyCount][5] = 0;

					enemies[enemyCount][6] = 0;

					enemies[enemyCount][7] = -1;

					enemies[enemyCount][8] = 0;

					enemies[enemyCount][9] = 2;

					enemies[enemyCount][10] = 0;

					enemies[enemyCount][11] = 0;

					enemies[enemyCount][13] = 0;

					enemies[enemyCount][12] = 0;

					enemies[enemyCount][16] = 0;

					tiles[j][i] = 0;

					enemyCount++;

				}

				else if (tiles[j][i] == 9) {

					cursor[0] = i * 12 + 6;

					cursor[1] = j * 12 + 6;

					cursor[2] = cursor[0];

					cursor[3] = cursor[1];

					tiles[j][i] = 0;

				}

				else if (tiles[j][i] == 10) {

					tiles[j][i] = 0;

					if (state == 5) {

						if (stats[11] == 3) {

							tiles[j][i] = 18;

						}

						else if (stats[11] == 5) {

							tiles[j][i] = 17;

						}

						else if (stats[11] == 10) {

							tiles[j][i] = 16;

							stats[11] = 0;

						}

					}
				}
			}

		}

		scroll[0] = cursor[0] - 60;

		scroll[1] = 0;

		// For each column, scanning upward, cells above a tile 1 or 2 record the row just above
		// it, and cells with none below record the last row. Solid tiles keep -1. With height 10
		// and tile 1 at row 7, rows 0 to 6 get 6, and rows 8 and 9 get 9.
		for (int i = 0; i < mapSize[0]; i++) {

			int floor = mapSize[1] - 1;

			for (int j = mapSize[1] - 1; j >= 0; j--) {

				if (tiles[j][i] == 1 || tiles[j][i] == 2) {

					floor = j - 1;

				}

				else {

					paletteData[j][i] = (byte) floor;

				}

			}

			// A vertical run of tile 3 shares one value: the row just above the run's top, or the
			// top's own row when a tile 1 or 2 sits above it. With tile 3 at rows 4 to 6 under
			// open row 3, all three get 3.
			for (int j = 0; j < mapSize[1]; j++) {

				if (tiles[j][i] == 3) {

					if (j == 0) {

						maskData[j][i] = 0;

					}

					else if (tiles[j - 1][i] != 1 && tiles[j - 1][i] != 2) {

						if (maskData[j - 1][i] < 0) {

							maskData[j][i] = (byte) (j - 1);

						}

						else {

							maskData[j][i] = maskData[j - 1][i];

						}

					}

					else {

						maskData[j][i] = (byte) j;

					}
				}

			}

		}

		clampScroll();

		stats[4] = 0;

		return true;

	}

	public final void drawBackground() {

		int columns = GameCanvas.screenWidth / 20 + 1;

		int rows = GameCanvas.screenHeight / 20 + 1;

		for (int i = 0; i < rows * columns; i++) {

			GameCanvas.graphicsBuffer.drawImage(GameCanvas.floorImage, i % columns * 20, i / columns * 20, 20);

		}

	}

	public final void drawTiledArea(Graphics g, int width, int top, int height) {

		int left = (GameCanvas.screenWidth - width) / 2;

		g.setClip(left, top, width, height);

		boolean rope = altTheme || (state != 8 && state != 4 && state != 5 && state != 6);

		int tileWidth = 12;

		int tileHeight = 12;

		if (rope) {

			tileWidth = 20;

			tileHeight = 20;

		}

		int columns = GameCanvas.screenWidth / tileWidth + 2;

		int rows = (GameCanvas.screenHeight - GameCanvas.maxPressTicks) / tileHeight + 1;

		// Starts one tile to the left so tiles line up with the area's left edge and cover any
		// partial column.
		int startX = left % tileWidth - tileWidth;

		int startY = -top % tileHeight;

		for (int i = 0; i < columns * rows; i++) {

			g.drawImage(
					rope ? GameCanvas.ropeImage : GameCanvas.holeImage, left + i % columns * tileWidth + startX, top
							+ i / columns * tileHeight + startY, 20);

		}

		// Restores the full-screen clip before drawing the outline, so the outline is not clipped.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		g.setColor(0);

		g.drawRect(left, top, width, height);

	}

	public final void drawRow(Graphics g, int row, int offsetY) {

		drawTiledArea(g, GameCanvas.screenWidth + 2, GameCanvas.fontWidthUnused + (row * 120) / 120, offsetY);

	}

	public final void drawIndicator(Graphics g, int col, int row, boolean active) {

		int x = GameCanvas.fontHeightUnused + (col * 120) / 120;

		int y = GameCanvas.fontWidthUnused + (row * 120) / 120 + 6;

		g.setColor(colorBlack);

		g.fillRect(x + 1, y + 1, 8, 8);

		g.setColor(WHITE);

		g.fillRect(x, y, 8, 8);

		g.setColor(colorGreen);

		g.drawRect(x + 1, y + 1, 5, 5);

		if (active) {

			g.setColor(colorOrange);

			g.fillRect(x + 2, y + 2, 4, 4);

		}

	}

	public final void drawGauge(Graphics g, int currentValue, int maxValue) {

		int x = 0;

		int y = (0 - GameCanvas.fontWidthUnused + (GameCanvas.screenHeight - GameCanvas.maxPressTicks - 55) / 2);

		int offsetY = (y * 120) / 120;

		setActivePanel(0);

		drawTiledArea(g, 112, GameCanvas.fontWidthUnused + (offsetY * 120) / 120, 55);

		drawCenteredText(g, GameCanvas.gameTexts[35], offsetY + 37);

		offsetY = GameCanvas.fontWidthUnused + ((offsetY + 30) * 120) / 120;

		int iconWidth = GameCanvas.goldImage.getWidth();

		int iconHeight = GameCanvas.goldImage.getHeight();

		int[] iconsArr = new int[3];

		int[] iconsMax = { 9, 8, 7 };

		int barWidth = iconWidth * iconsMax[0];

		int startX = (GameCanvas.screenWidth - barWidth) / 2;

		g.setColor(0);

		g.drawLine(startX - 4, offsetY, startX + barWidth + 4, offsetY);

		// Row 0 fills first, row 1 trails it by 5, and row 2 fills in the last 7 values. With max
		// 20 and current 13, the rows hold 9, 5 and 0. maxValue must not equal 7, since that makes
		// the divisor zero.
		iconsArr[0] = Math.min(iconsMax[0], (iconsMax[0] * currentValue) / (maxValue - iconsMax[2]));

		iconsArr[1] = Math.min(iconsMax[1], (iconsMax[0] * (currentValue - 5)) / (maxValue - iconsMax[2]));

		iconsArr[2] = Math.max(0, iconsMax[2] + currentValue - maxValue);

		for (int r = 0; r < 3; r++) {

			for (int k = 0; k < iconsArr[r]; k++) {

				// Each higher row shifts right by half an icon and sits one icon height further
				// up.
				g.drawImage(GameCanvas.goldImage, startX + k * iconWidth + r * iconWidth / 2, offsetY
						- (1 + r) * iconHeight, 20);

			}

		}

	}

	public final void drawMap(Graphics g, int offsetY) {

		int xOffset = scroll[0] % 12;

		int startX = scroll[0] / 12;

		byte y = 0;

		try {

			if (state == 8 && subMode == 1) {

				drawFloor(xOffset);

				int[] lookup = { -1, 0, 1, 2, 3, 4, 5, 6, 101, 100, -1, -1, -1, 10, 11, 12, 13, 14, 15, 16 };

				for (int j = 0; j < 10; j++) {

					for (int i = 0; i < 11; i++) {

						int index = getTile(i + startX, j);

						if (index >= 0) {

							if (index == 0) {

								// Empty cells alternate between 13 and 14 by map column parity, so
								// the pattern moves with the map rather than the screen.
								index = 13 + ((i + startX) & 1);

							}

							if (lookup[index] >= 0) {

								// In this mode tiles 8 and 9 are drawn as sprites, and the two
								// background codes 10 and 11 are skipped because drawFloor already
								// painted them.
								if (lookup[index] == 100) {

									drawIcon(g, 20, 0 - xOffset + i * 12, j * 12 + offsetY);

								}

								else if (lookup[index] == 101) {

									drawIconAlt(g, 26, 0 - xOffset + i * 12, j * 12 + offsetY);

								}

								else if (lookup[index] != 10 && lookup[index] != 11) {

									drawImageAt(g, super.unusedImages[15 + lookup[index]], 0 - xOffset + i * 12, j * 12
											+ offsetY);

								}

							}

						}

					}

				}

			}

			else if (stats[3] == 0) {

				g.setColor(colorBlack);

				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				int[] lookup = { -1, 0, 1, 2, 3, 4, 5, 6, -1, -1, 7, 8, 9, -1, -1, 10, 11, 12, 13, 14 };

				for (int j = 0; j < 10; j++) {

					for (int i = 0; i < 11; i++) {

						int index = getTile(i + startX, j);

						if (index == 0) {

							index = 13 + ((i + startX) & 1);

							int color1 = 0;

							y = getTileData(i + startX, j);

							if (y > 0) {

								if (y == 69 || y <= 4) {

									color1 = 1;

								}

								else if (y == 68 || y <= 8) {

									color1 = 2;

								}

								else if (y == 67 || y <= 12) {

									color1 = 3;

								}

								if (color1 > 0) {
									index = 9 + color1;
								}

							}

						}

						else if (index == 5) {

							if (isTileOpen(i + startX, j) == 0) {

								index = 1;

							}

						}

						else if (index == 6) {

							index = 13 + ((i + startX) & 1);

						}

						else if (index == 3) {

							if (isTileSpecial(i + startX, j) == 1) {

								index = 19;

							}
						}

						if (index >= 0 && lookup[index] >= 0) {

							drawImageAt(g, super.unusedImages[0 + lookup[index]], 0 - xOffset + i * 12, j * 12 + offsetY);

						}

					}

				}

			}

			else {

				drawFloor(xOffset);

				int[] lookup = { -1, 0, 1, 2, 3, 4, 5, 6, -1, -1, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

				for (int j = 0; j < 10; j++) {

					for (int i = 0; i < 11; i++) {

						int index = getTile(i + startX, j);

						if (index < 0) {

							continue;

						}

						g.setColor(WHITE);

						if (index == 0) {

							index = 13 + ((i + startX) & 1);

							int color1 = 0;

							y = getTileData(i + startX, j);

							if (y > 0) {

								if (y == 69 || y <= 4) {

									color1 = 1;

								}

								else if (y == 68 || y <= 8) {

									color1 = 2;

								}

								else if (y == 67 || y <= 12) {

									color1 = 3;

								}

								if (color1 > 0) {
									index = 9 + color1;
								}

							}

						}

						else if (index == 5) {

							if (isTileOpen(i + startX, j) == 0) {

								index = 1;

							}

						}

						else if (index == 6) {

							index = 13 + ((i + startX) & 1);

						}

						else if (index == 3) {

							if (isTileSpecial(i + startX, j) == 1) {

								index = 19;

							}

						}

						// Background cells are not redrawn over the floor strip. Each theme owns a
						// block of 17 images starting at 15 + (stats[3] - 1) * 17.
						if (index != 13 && index != 14) {

							drawImageAt(g, super.unusedImages[(stats[3] - 1) * 17 + 15 + lookup[index]], 0 - xOffset + i
									* 12, j * 12 + offsetY);

						}

					}

				}

			}

		}

		catch (Exception e) {

		}

	}

	public final void drawFloor(int scrollOffset) {

		int columns = GameCanvas.mapWidthUnused;

		int rows = GameCanvas.mapHeightUnused;

		int y = GameCanvas.tileWidthUnused;

		boolean useSpecial = false;

		if (state == 8 && subMode == 1) {

			useSpecial = true;

			columns = 10;

			rows = 10;

			y = GameCanvas.tileHeightUnused;

		}

		// Bottom-aligns the floor strip inside the 10-row view.
		y += (10 - rows) * 12;

		cacheTiles(columns, rows, useSpecial);

		for (int i = 0; i < columns + 1; i++) {

			// Every fourth map column uses the second strip. The choice follows scroll[0] / 12, so
			// the pattern stays fixed to the map as it scrolls.
			drawImageAt(GameCanvas.graphicsBuffer,
					super.cursorImages[(i + scroll[0] / 12) % 4 == 3 ? 1 : 0], 0 - scrollOffset + i * 12, y);

		}

	}

	public final void cacheTiles(int columns, int rows, boolean special) {

		int tileTheme = special ? 100 : stats[3] - 1;

		// The cache is keyed only on the theme, so a change in rows alone does not rebuild the
		// strips.
		if (super.lastKey != tileTheme) {

			super.cursorImages[0] = Image.createImage(12, rows * 12 * 120 / 120);
			super.cursorImages[1] = Image.createImage(12, rows * 12 * 120 / 120);

			Graphics g1 = super.cursorImages[0].getGraphics();

			Graphics g2 = super.cursorImages[1].getGraphics();

			for (int i = 0; i < rows; i++) {

				if (special) {

					g1.drawImage(GameCanvas.exitImage, 0, i * 12 * 120 / 120, 20);

					g2.drawImage(GameCanvas.exitImage, 0, i * 12 * 120 / 120, 20);

				}

				else {

					g1.drawImage(super.unusedImages[25 + tileTheme * 17], 0, i * 12 * 120 / 120, 20);

					g2.drawImage(super.unusedImages[26 + tileTheme * 17], 0, i * 12 * 120 / 120, 20);

				}

			}

			super.lastKey = tileTheme;

		}

	}

	public final void drawSprites(Graphics g) {

		// Each backgroundStyle owns 20 player frames, and cursor[9] picks the frame within them.
		drawIcon(g, 20 * backgroundStyle + cursor[9], cursor[0] - scroll[0] - 6, cursor[1] - scroll[1] - 6
				+ GameCanvas.tileWidthUnused);

		for (int k = 0; k < enemies.length; k++) {

			// Culls enemies whose 12 px box lies fully outside the 120 px view. Enemies with a
			// state other than 0 or 1 are never drawn.
			if (enemies[k][0] + 6 - scroll[0] < 0 || enemies[k][0] - 6 - scroll[0] > 120) {

				continue;

			}

			if (enemies[k][8] == 0) {

				if (enemies[k][11] == 0) {

					// Each backgroundStyle owns 26 enemy frames, and the second half, at +13, is
					// used while enemies[k][11] is nonzero.
					drawIconAlt(g, 26 * backgroundStyle + enemies[k][9], enemies[k][0] - scroll[0] - 6, enemies[k][1]
							- scroll[1] - 6 + GameCanvas.tileWidthUnused);

				}

				else {

					drawIconAlt(g, 26 * backgroundStyle + 13 + enemies[k][9], enemies[k][0] - scroll[0] - 6,
							enemies[k][1] - scroll[1] - 6 + GameCanvas.tileWidthUnused);

				}

			}

			else if (enemies[k][8] == 1) {

				drawIconAlt(g, 26 * backgroundStyle + enemies[k][9], enemies[k][0] - scroll[0] - 6, enemies[k][1]
						- scroll[1] - 6 + GameCanvas.tileWidthUnused);

			}

		}

	}

	public final void clampScroll() {

		prevPos[0] = scroll[0];

		prevPos[1] = scroll[1];

		// Keeps the cursor within 6 px either side of the 60 px view centre, then keeps the
		// 10-tile, 120 px view inside the map. Vertical scroll is always 0.
		if (scroll[0] > cursor[0] - 60 + 6) {

			scroll[0] = cursor[0] - 60 + 6;

		}

		else if (scroll[0] < cursor[0] - 60 - 6) {

			scroll[0] = cursor[0] - 60 - 6;

		}

		if (scroll[0] < 0) {

			scroll[0] = 0;

		}

		else if (scroll[0] > (mapSize[0] - 10) * 12) {

			scroll[0] = (mapSize[0] - 10) * 12;

		}

		scroll[1] = 0;

	}

	public final byte getTile(int x, int y) {

		// Returns -1 outside the map, and every drawing caller treats a negative value as nothing
		// to draw.
		if (x < 0 || x >= mapSize[0] || y < 0 || y >= mapSize[1]) {

			return -1;

		}

		return tiles[y][x];

	}

}
