/*
 * Full-screen MIDP canvas holding the shared plumbing of the game: paint copies a static
 * off-screen image, key events become bits of one mask, a skinned soft-key bar or sliding pop-up
 * menu is drawn from 8x8 frame tiles, localized text is loaded and wrapped with bitmap fonts,
 * sounds are played and settings are kept in an RMS record store. Presses set bits at once, while
 * releases wait in pendingKeys until flushKeyState applies them and hands back the mask from
 * before. Most fields are static, so fonts, texts, images, the key mask and the record store are
 * shared by every instance. loadFonts must run before wrapLines, and openRecords must precede
 * record reads and writes, with closeRecords after them.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas
{
	/**
	 * Index into fonts used by measureText, getFontHeight and wrapLines; loadFonts and
	 * loadLanguage reset it to 0, and getAnimOffset shortens its wobble when it is 1.
	 */
	public static int fontIndex;
	public static int areaLeft;
	/**
	 * slideStep is -1 while the menu is still and 0..6 while it slides, moved by slideSpeed on
	 * each drawMenu call. Example: slideStep 6 with slideSpeed -1 shrinks the menu over six draws
	 * and then clears menuItems.
	 */
	public int slideStep = -1, slideSpeed = 0;
	/**
	 * When non-null, drawSoftkeyBar draws these entries as a pop-up menu instead of the soft-key
	 * labels.
	 */
	public String[] menuItems;
	/**
	 * Menu entry the '>' marker is drawn beside.
	 */
	public int cursorRow;
	/**
	 * Read by getAnimOffset to time the cursor wobble.
	 */
	public static int frameCounter = 0;
	
	// sound data
	public SoundPlayer soundPlayer;
	/**
	 * 0 turns stopSound and playSound into no-ops, so soundPlayer is not touched then.
	 */
	public int soundEnabled;
	public DataInputStream inputStream;
	public DataOutputStream outputStream;
	
	public static int headerHeight = 0;
	public static int firstVisibleLine = 0;
	
	public static int visibleLines;
	public static String[] gameTexts;
	public static String[] commandTexts;
	public static String[] helpLines;
	public static String[] aboutLines;
	public static String[] creditsLines;
	public static String[] demoTexts;
	public static String demoMessage;
	public static String[] textLines;

	// off-screen buffer shown by paint()
	public static Image bufferImage = null;
	public static Graphics bufferGraphics;
	public static Image[] rowImages = new Image[2];
	
	
	public int cachedTheme = -1;
	public static int screenWidth;
	public static int screenHeight;
	public static int areaTop;
	public static int mapTop;
	public static int editorMapTop;
	public static int screenColumns;
	public static int screenRows;
	
	public Image[] columnImages = new Image[2];
	public Image[] packImages;
	public static Image titleImage;
	public static Image logoImage;
	public static Image endingImage;
	public static Image gameOverImage;
	public static Image titleBackImage;
	public static Image loadBarImage;
	public static Image copyrightImage;
	public static Image titleBack2Image;
	public static Image skinBackImage;
	public static Image skinDarkImage;
	public static byte[] frameImageData;
	public static Image frameImage;
	public static Image skinBorderImage;
	public static Image skinExtraImage;
	public static Image editorBackImage;
	public static int skinIndex = -1;
	/**
	 * Set by loadDemoMessage when a non-empty demo message exists; it prefixes 'Demo ' to wrapped
	 * lines containing the game title and gives the record store a separate name.
	 */
	public static boolean demoMode = false;
	
	/**
	 * Fill colour of the soft-key and menu boxes, indexed by skinIndex; five entries, so valid
	 * indexes are 0..4.
	 */
	public static final int[] paletteColors = {
		makeRgb(255, 255, 255),
		makeRgb(237, 190, 157),
		makeRgb(148, 196, 218),
		makeRgb(236, 202, 121),
		makeRgb(182, 255, 222)
	};
	
	public static final byte[][] paletteData = {
		null,
		null,
		{0, 0, 0, -1, -8, -98, -12, -30, 1, -55, -70, 1, -1, -1, -1},
		{0, 0, 0, 41, -42, -116, 33, -75, -124, 18, -116, 117, -1, -1, -1},
		{0, 0, 0, -5, -20, -58, -17, -50, -124, -50, -91, 123, -1, -1, -1}
	};
	
	// skin colours of paletteData, applied by setSkin
	public static Palette palette;
	
	// cached soft-key bar, dropped when the labels change
	public static Image softkeyBarImage;

	
	/**
	 * Puts the offset back to 0 and restarts the 15-frame wait that lowerSoftkeyBar counts down
	 * before it increases the offset again.
	 */
	public final void raiseSoftkeyBar()
	{
		softkeyBarOffset = 0;
		softkeyBarDelay = 15;
	}
	
	/**
	 * Waits softkeyBarDelay frames (15 after a reset), then counts softkeyBarOffset up to softkeyBarHeight.
	 */
	public final void lowerSoftkeyBar()
	{
		if (softkeyBarDelay > 0)
		{
			softkeyBarDelay--;
			return;
		}
		// The offset stops at softkeyBarHeight, so further calls change nothing.
		if (softkeyBarOffset < softkeyBarHeight)
			softkeyBarOffset++;
	}
	
	
	
	public GameCanvas()
	{
		setFullScreenMode(true);//keep fullscreen on
		clearKeyState();
	}
	
	/**
	 * Index 0 sets the left label as an OK command, index 1 the right as a BACK command; other
	 * indexes are ignored. A new Command is made only when the label text changes, and null drops
	 * the label so drawSoftkeyBar skips that side.
	 */
	public final void setSoftkeyLabel(final int softkeyIndex, final String text)
	{
		if (softkeyIndex == 0)
		{
			if (text == null)
			{
				leftSoftkey = null;
			}
			else
			{
				if (leftSoftkey == null)
				{
					leftSoftkey = new Command(text, Command.OK, 0);
				}
				else if (!leftSoftkey.getLabel().equals(text))
				{
					removeCommand(leftSoftkey);
					leftSoftkey = new Command(text, Command.OK, 0);
				}
			}
		}
		if (softkeyIndex == 1)
		{
			if (text == null)
			{
				if (rightSoftkey != null)
				{
					removeCommand(rightSoftkey);
				}
				rightSoftkey = null;
			}
			else if (rightSoftkey == null)
			{
				rightSoftkey = new Command(text, Command.BACK, 1);
			}
			else if (!rightSoftkey.getLabel().equals(text))
			{
				removeCommand(rightSoftkey);
				rightSoftkey = new Command(text, Command.BACK, 1);
			}
		}
	}
	
	/**
	 * Returns keyState as it stood before the queued releases are applied, so a key pressed and
	 * released between two calls is still reported once. Every pending slot is emptied, and the
	 * soft-key bits are cleared on each call, so soft keys read as one-shot presses.
	 */
	public final int flushKeyState()
	{
		final int keys = keyState;
		for (int i = 0; i < pendingKeys.length; i++)
		{
			if (pendingKeys[i] != 0)
			{
				setKeyFlag(pendingKeys[i], false);
			}
			pendingKeys[i] = 0;
		}
		if ((keyState & left_soft_key) != 0)
		{
			keyState &= ~left_soft_key;
		}
		if ((keyState & right_soft_key) != 0)
		{
			keyState &= ~right_soft_key;
		}
		return keys;
	}
	
	/**
	 * Zeroes the key mask and all eleven keyTimers entries; pendingKeys is left as it is.
	 */
	public final void clearKeyState()
	{
		keyState = 0;
		keyTimers[1] = 0;
		keyTimers[0] = 0;
		keyTimers[2] = 0;
		keyTimers[3] = 0;
		keyTimers[4] = 0;
		keyTimers[5] = 0;
		keyTimers[6] = 0;
		keyTimers[7] = 0;
		keyTimers[8] = 0;
		keyTimers[9] = 0;
		keyTimers[10] = 0;
	}
	
	public void paint(final Graphics g)
	{
		// Nothing is drawn until bufferImage exists; the whole frame is that buffer copied at 0,0.
		if (bufferImage == null)
			return;
		g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	
	/**
	 * Draws the bar background at y, then either the pop-up menu or one framed box per soft-key
	 * label, filled with the skin colour. aligned selects 12-px border tiles snapped to the screen
	 * centre; otherwise two rows of 20-px title tiles are drawn.
	 */
	public final void drawSoftkeyBar(final Graphics g, final int y, final boolean aligned)
	{
		final int width = screenWidth;
		
		final int centerX = width / 2;
		
		// The 12-px grid is shifted so a tile edge falls on the centre. Example: width 176 gives
		// centerX 88, shift 4, gridOffset -8, tiles at -8, 4, ... 88.
		int gridShift = centerX % 12;
		final int gridOffset = -12 + gridShift;
		
		if (aligned)
		{
			for (int tileX = gridOffset; tileX < width; tileX += 12)
			{
				g.drawImage(skinBorderImage, tileX, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		else
		{
			// Shifts the 20-px pattern by the remainder of the space above the bar. Example:
			// height 208 and bar 16 give 192 % 20 = 12, so tiles start 12 px above y and the
			// second row covers the rest of the bar.
			int scrollY = y - ((screenHeight - softkeyBarHeight) % 20);
			int columns = (width / 20) + 1;
			for (int column = 0; column < columns; column++)
			{
				g.drawImage(titleBackImage, column * 20, scrollY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(titleBackImage, column * 20, scrollY + 20, Graphics.LEFT | Graphics.TOP);
			}
		}
		
		// skinIndex starts at -1 and must be set to 0..4 before any bar is drawn.
		g.setColor(paletteColors[skinIndex]);
		
		final int textY = y + 5 - 2;
		
		// Both boxes get the width of the wider label plus 7 px.
		int boxWidth = 0;
		if (leftSoftkey != null)
			boxWidth = measureText(leftSoftkey.getLabel());
		if (rightSoftkey != null)
			boxWidth = Math.max(boxWidth, measureText(rightSoftkey.getLabel()));
		boxWidth += 7;
		if (aligned)
		{
			// Rounds the box so its edge lands on the border grid. Example: label 30 px gives 37;
			// with gridOffset -8, (37 - 8) % 12 = 5, so 7 is added and 44 - 8 = 36 is a multiple
			// of 12. A remainder of 0 adds a full 12.
			boxWidth += 12 - (boxWidth + gridOffset) % 12;
			if (screenWidth == 128)
				boxWidth += 8;
		}
		else
			boxWidth += 4;
		
		if (menuItems == null)
		{
			if (leftSoftkey != null)
			{
				// Top edge from tile 0, stopping before the last 8 px, where corner tile 1 goes.
				for (int i = 0; i < boxWidth / 8; i++)
				{
					if (i * 8 > boxWidth - 8 - 1)
						break;
					
					drawTile(g, i * 8, y, 0);
				}
				
				final int edgeX = boxWidth - 8;
				// Vertical edge tile 3 down the box; a 16-px bar gives two rows below y.
				for (int row = 1; row <= softkeyBarHeight / 8; row++)
				{
					drawTile(g, edgeX, y + 8 * row, 3);
				}
				drawTile(g, edgeX, y, 1);
				
				// drawTile leaves an 8x8 clip behind, so the full-screen clip is restored before
				// filling and writing the label.
				g.setClip(0, 0, screenWidth, screenHeight);
				// Fills the interior inside a 5-px border with the colour set from paletteColors.
				g.fillRect(0, y + 5, boxWidth - 5, softkeyBarHeight - 5);
				
				drawTextLeft(g, leftSoftkey.getLabel(), leftMargin, textY);
			}
			if (rightSoftkey != null)
			{
				for (int i = 0; i < boxWidth / 8; i++)
				{
					if (i * 8 > boxWidth - 8 - 1)
						break;
					// Mirrors the left box from the right screen edge, with corner tile 2 at its
					// inner edge.
					drawTile(g, width - (i + 1) * 8, y, 0);
				}
				
				final int edgeX = width - boxWidth;
				for (int row = 1; row <= softkeyBarHeight / 8; row++)
				{
					drawTile(g, edgeX - 3, y + 8 * row, 3);
				}
				drawTile(g, edgeX, y, 2);
				
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(width - boxWidth + 5, y + 5, boxWidth - 5, softkeyBarHeight - 5);
				
				drawTextRight(g, rightSoftkey.getLabel(), width - rightMargin, textY);
				return;
			}
		}
		else
			drawMenu(g, y);
	}
	
	/**
	 * Draws menuItems as a framed box rising from the bottom-left corner, its last entry at y and
	 * each entry 12 px above the next, with a wobbling '>' at cursorRow. Its width fits the widest
	 * entry with a '> ' prefix plus 11 px; while slideStep is 0..6 the box is scaled and moved
	 * between the screen bottom and its full place.
	 */
	public final void drawMenu(final Graphics g, final int y)
	{
		int width = 0;
		for (int i = 0; i < menuItems.length; i++)
			width = Math.max(width, measureText("> " + menuItems[i]));
		width += 11;
		
		final int menuTileI = 0;
		final int menuEntryHeight = 12;
		int menuY = y - ((menuItems.length - 1) * menuEntryHeight);
		
		// calculates intermediate positions when the menu is sliding in or out
		if (slideStep >= 0)
		{
			// Example: 3 items at y 192 on a 208-px screen put menuY at 168; at slideStep 3 it
			// moves down by (208 - 168) * 3 / 6 = 20 to 188 and the width is halved.
			menuY += (screenHeight - menuY) * (6 - slideStep) / 6;
			width = width * slideStep / 6;
			slideStep += slideSpeed;
		}
		
		int edgeY = menuY + 8;
		
		for (int i = 0; i < width / 8; i++)
		{
			if (i * 8 > width - 8 - 1)
				break;
			drawTile(g, i * 8, menuY, 0);
		}
		
		final int edgeX = width - 8;
		// The right edge runs from below the corner to the screen bottom, whatever the number of
		// entries.
		while (edgeY < screenHeight)
		{
			drawTile(g, edgeX, edgeY, 3);
			edgeY += 8;
		}
		drawTile(g, edgeX, menuY, 1);
		
		// Clips to the interior so entries that slide off the screen or past the shrunk width are
		// cut.
		g.setClip(0, menuY + 5, width - 5, screenHeight - menuY - 5);
		g.fillRect(0, menuY + 5, width - 5, screenHeight - menuY - 5);
		
		menuY += 5 - 2;
		for (int i = 0; i < menuItems.length; i++)
		{
			drawTextLeft(g, menuItems[i], leftMargin + 10, menuY + i * menuEntryHeight);
		}
		// getAnimOffset(2, 3) moves the marker 1 px back and forth every three frames.
		drawTextLeft(g, ">", leftMargin + getAnimOffset(2, 3), menuY + cursorRow * menuEntryHeight);
		
		g.setClip(0, 0, screenWidth, screenHeight);
		
		// Ends the slide once the step reaches 0 or 6; a negative speed means the menu was
		// closing, so menuItems is dropped and the soft keys come back. The check also runs while
		// the menu is still (slideStep -1), where it only resets the values.
		if (slideStep >= 6 || slideStep <= 0)
		{
			slideStep = -1;
			if (slideSpeed < 0)
				menuItems = null;
			slideSpeed = 0;
		}
	}
	
	/**
	 * Triangle wave over frameCounter / frameDiv with period target. Example: target 2, frameDiv 3
	 * gives |x % 2 - 1| - 0, i.e. 1, 0, 1, 0 changing every three frames; with fontIndex 1 target
	 * drops to 1 and the result is always 0.
	 */
	public final int getAnimOffset(int target, final int frameDiv)
	{
		if (fontIndex == 1)
			target--;
		return Math.abs((frameCounter / frameDiv) % target - target / 2) - target / 4;
	}

	/**
	 * Draws with fonts[0] whatever fontIndex holds, while measureText uses fonts[fontIndex].
	 */
	public static void drawTextLeft(final Graphics g, final String text, final int x, final int y)
	{
		fonts[0].drawString(g, text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public final static void drawTextRight(final Graphics g, final String text, final int x, final int y)
	{
		fonts[0].drawString(g, text, x, y, Graphics.TOP | Graphics.RIGHT);
	}
	
	// draws one 8x8 cell of the frame image
	public final static void drawTile(final Graphics g, final int x, final int y, final int i)
	{
		// Clips to the cell and shifts the image left by i * 8 so only column i of the frame strip
		// shows; the clip stays set afterwards.
		g.setClip(x, y, 8, 8);
		g.drawImage(frameImage, x - i * 8, y, Graphics.LEFT | Graphics.TOP);
	}
	
	// each entry is a key-sequence; when one of them is typed completely, its flag is set
	// and the last key press of the sequence is swallowed
	public final static int[][] keySequences = {
		{Canvas.KEY_POUND, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_STAR},
		{Canvas.KEY_POUND, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_POUND, Canvas.KEY_STAR}
	};
	
	/**
	 * Position reached in each sequence; sequenceDone latches true when one completes and is not
	 * cleared in this class.
	 */
	public static int[] sequenceIndex = new int[keySequences.length];
	public static boolean[] sequenceDone = new boolean[sequenceIndex.length];
	
	@Override
	public void keyPressed(int key)
	{
		// A key that does not match resets that sequence to 0 without counting as its first key,
		// so # # 5 6 * does not complete the first sequence. Both sequences share their start, so
		// they advance together until they differ.
		for (int i = 0; i < keySequences.length; i++)
		{
			if (!sequenceDone[i] && key == keySequences[i][sequenceIndex[i]])
			{
				sequenceIndex[i]++;
				if (sequenceIndex[i] == keySequences[i].length)
				{
					sequenceIndex[i] = 0;
					sequenceDone[i] = true;
					// The completing key becomes 0, which sets no flag.
					key = 0;
				}
			}
			else
				sequenceIndex[i] = 0;
		}
		setKeyFlag(key, true);
	}
	
	@Override
	public final void keyReleased(int key)
	{
		// Soft-key codes -6 and -7 are queued as 21 and 22; the soft-key bits themselves are
		// cleared on every flushKeyState call.
		switch (key)
		{
		case -6:
			key = 21;
			break;
		case -7:
			key = 22;
			break;
		}
		// The release takes the first free of the three slots until flushKeyState; when all are
		// full it is dropped.
		for (int i = 0; i < pendingKeys.length; i++)
		{
			if (pendingKeys[i] == 0)
			{
				pendingKeys[i] = key;
				break;
			}
		}
	}
	
	/**
	 * Sets or clears one bit of keyState. Raw codes for the soft keys, #, * and digits are matched
	 * first and return, so a digit a phone also maps to a game action, such as 2 for UP, sets only
	 * its digit bit; other codes fall through to the game-action bits.
	 */
	private void setKeyFlag(int key, boolean state)
	{
		int gameAction = 0;
		try
		{
			// getGameAction throws for codes that are not valid keys, such as the 0 sent by
			// keyPressed; gameAction then stays 0 and no arrow or fire bit changes.
			gameAction = getGameAction(key);
		}
		catch (Exception e)
		{
		}
		
		switch (key)
		{
		case -7: // right softkey on most phones
			if (state)
				keyState |= right_soft_key;
			else
				keyState &= ~right_soft_key;
			return;
		case -6: // left softkey on most phones
			if (state)
				keyState |= left_soft_key;
			else
				keyState &= ~left_soft_key;
			return;
		case KEY_POUND:
			if (state)
				keyState |= pound_key;
			else
				keyState &= ~pound_key;
			return;
		case KEY_STAR:
			if (state)
				keyState |= star_key;
			else
				keyState &= ~star_key;
			return;
		case KEY_NUM0:
			if (state)
				keyState |= num0_key;
			else
				keyState &= ~num0_key;
			return;
		case KEY_NUM1:
			if (state)
				keyState |= num1_key;
			else
				keyState &= ~num1_key;
			return;
		case KEY_NUM2:
			if (state)
				keyState |= num2_key;
			else
				keyState &= ~num2_key;
			return;
		case KEY_NUM3:
			if (state)
				keyState |= num3_key;
			else
				keyState &= ~num3_key;
			return;
		case KEY_NUM4:
			if (state)
				keyState |= num4_key;
			else
				keyState &= ~num4_key;
			return;
		case KEY_NUM5:
			if (state)
				keyState |= num5_key;
			else
				keyState &= ~num5_key;
			return;
		case KEY_NUM6:
			if (state)
				keyState |= num6_key;
			else
				keyState &= ~num6_key;
			return;
		case KEY_NUM7:
			if (state)
				keyState |= num7_key;
			else
				keyState &= ~num7_key;
			return;
		case KEY_NUM8:
			if (state)
				keyState |= num8_key;
			else
				keyState &= ~num8_key;
			return;
		case KEY_NUM9:
			if (state)
				keyState |= num9_key;
			else
				keyState &= ~num9_key;
			return;
		default:
			break;
		}
		switch (gameAction)
		{
		case Canvas.UP:
			if (state)
				keyState |= up_key;
			else
				keyState &= ~up_key;
			return;
			
		case Canvas.LEFT:
			if (state)
				keyState |= left_key;
			else
				keyState &= ~left_key;
			return;
			
		case Canvas.RIGHT:
			if (state)
				keyState |= right_key;
			else
				keyState &= ~right_key;
			return;
			
		case Canvas.DOWN:
			if (state)
				keyState |= down_key;
			else
				keyState &= ~down_key;
			return;
			
		case Canvas.FIRE:
			if (state)
				keyState |= fire_key;
			else
				keyState &= ~fire_key;
			return;
		}
	}
	
	/**
	 * Packs three channels into 0xRRGGBB, masking each to 8 bits. Example: makeRgb(236, 202, 121)
	 * = 0xECCA79; a channel of 256 becomes 0.
	 */
	public final static int makeRgb(final int r, final int g, final int b)
	{
		return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
	}

	
	
	public final void stopSound()
	{
		if (soundEnabled == 0)
			return;
		
		soundPlayer.stop();
	}

	
	/**
	 * A negative id stops sound. loop 1 plays it once, any other value in a loop. Failures are ignored.
	 */
	public final void playSound(int id, int loop)
	{
		if (soundEnabled == 0)
			return;
		
		if (id < 0)
		{
			stopSound();
			return;
		}
		try
		{
			if (loop == 1)
			{
				soundPlayer.playOnce(id);
			}
			else
			{
				soundPlayer.playLoop(id);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds one BitmapFont per name from the matching fontData entry, loads '/<name>.png' and
	 * '/<name>.bin' and sets its spacing. A failure is swallowed and leaves the remaining slots
	 * unfilled and fontIndex unchanged; measureText and getFontHeight fall back to 0 and 10 only
	 * when fonts itself is null.
	 */
	public final static void loadFonts()
	{
		try
		{
			fonts = new BitmapFont[fontNames.length];
			for (int i = 0; i < fonts.length; i++)
			{
				fonts[i] = new BitmapFont(fontData[i]);
				fonts[i].load("/" + fontNames[i] + ".png", "/" + fontNames[i] + ".bin");
				fonts[i].spacing = fontSpacing[i];
			}
			fontIndex = 0;
		}
		catch (Exception e)
		{}
	}

	/**
	 * Computed when the instance is created, so it is 34 only if screenHeight was already above
	 * 140; a height still at 0 gives 32.
	 */
	public int boxTitleHeight = (screenHeight > 140) ? 34 : 32;
	
	
	
	/**
	 * Inset of the soft-key labels from the left and right screen edges.
	 */
	private int leftMargin = 1, rightMargin = 1;
	
	public Command leftSoftkey = null;
	public Command rightSoftkey = null;
	
	public final static int measureText(final String s)
	{
		if (fonts == null)
			return 0;
		return fonts[fontIndex].stringWidth(s);
	}
	
	public static int softkeyBarOffset = 0;
	public static boolean smallScreen = false;
	public static int softkeyBarDelay = 15;
	public static int softkeyBarHeight = 16;
	
	
	

	/**
	 * Falls back to 10 px before fonts are loaded.
	 */
	public final static int getFontHeight()
	{
		if (fonts == null)
			return 10;
		return fonts[fontIndex].height;
	}
	
	// keys
	public static int keyState;
	
	/**
	 * keyState layout: digits in bits 0..9, star 10, pound 11, left/up/right/down/fire 16..20,
	 * left and right soft key 21 and 22.
	 */
	static final int left_soft_key = 1 << 21;
	static final int right_soft_key = 1 << 22;
	
	static final int pound_key = 1 << 11;
	static final int star_key = 1 << 10;
	
	static final int left_key = 1 << 16;
	static final int up_key = 1 << 17;
	static final int right_key = 1 << 18;
	static final int down_key = 1 << 19;
	static final int fire_key = 1 << 20;
	
	static final int num0_key = 1 << 0;
	static final int num1_key = 1 << 1;
	static final int num2_key = 1 << 2;
	static final int num3_key = 1 << 3;
	static final int num4_key = 1 << 4;
	static final int num5_key = 1 << 5;
	static final int num6_key = 1 << 6;
	static final int num7_key = 1 << 7;
	static final int num8_key = 1 << 8;
	static final int num9_key = 1 << 9;
	
	public int keyTimers[] = new int[11];
	
	// key codes released since the last flush
	public int[] pendingKeys = new int[3];
	
	/**
	 * Stops sound, raises GameState.exitRequested, then asks the MIDlet to end.
	 */
	public final void exitApp()
	{
		stopSound();
		GameState.exitRequested = 1;
		((MIDlet) LodeRunner.getMidlet()).notifyDestroyed();
	}
	
	public final String[] soundNames = {
			"title_f",
			"title",
			"main_f",
			"main",
			"bonus_f",
			"bonus",
			"goal_f",
			"goal",
			"miss_f",
			"miss",
			"game_over_f",
			"game_over",
			"ending_f",
			"ending",
			};
	
	public static BitmapFont[] fonts;
	/**
	 * Entry i of fontNames, fontSpacing and fontData describe the same font; the spacing is added
	 * to every character width in wrapLines.
	 */
	public static String[] fontNames = {"font1", "font2", "font3"};
	public static final int[] fontSpacing = {1, -2, -1};
	public static final byte[][][] fontData = {
		{null},
		{null},
		{
			null,
			{121, 121, 123, 91, 91, -100, -105, -105, 91, -1, -1, 89, 62, 62, -68, -1, -1, -78, -1, -1, -113, -1, -1,
				36, -7, -7, 2, -1, -1, 3, -25, -25, 15, -48, -48, 35, -75, -75, 61, 16, 16, -17, 37, 37, -40, 0, 0, 80, -1,
				-1, -1},
			{-79, -1, 0, -120, -1, 0, -42, -1, 0, -1, -1, -98, 95, -1, 0, -1, -1, -52, -1, -1, -71, -1, -1, 126, -1, -1,
				59, -1, -1, 92, -1, -1, 29, -1, -1, 7, -13, -1, 0, 23, -1, 0, 56, -1, 0, 0, 60, 0, -1, -1, -1},
			{-77, 76, -1, -57, 56, -1, -97, 96, -1, 23, -24, -1, -40, 39, -1, 0, -1, -1, 10, -11, -1, 39, -40, -1, 76,
				-77, -1, 56, -57, -1, 96, -97, -1, 117, -118, -1, -118, 117, -1, -11, 10, -1, -24, 23, -1, 81, 0, 81, -1,
				-1, -1},
			{-1, -33, 0, -1, -58, 1, -1, -11, 0, -1, -114, 0, -1, -84, 0, -1, 109, 0, -1, 109, 0, -1, -90, 0, -1, -37,
				0, -1, -64, 0, -1, -16, 0, -1, -1, 0, -1, -11, 0, -1, 125, 2, -1, -110, 2, 70, 0, 0, -1, -1, -1}
		}
	};
	
	public static int languageCount;
	public static String[] languageCodes;
	public static String[] languageNames;
	public static boolean firstStart;
	public static int selectedLanguage = 0;
	public static TextResource textResource = null;

	
	/**
	 * Reads 'code,name' lines from the 'lang' section of lang.txt up to the first empty line and
	 * keeps only languages whose '/text__<code>.txt' resource opens. Example: 'en,English' gives
	 * code 'en' and name 'English'. languageNames is rebuilt to exactly languageCount entries,
	 * while languageCodes keeps its full length with the kept codes packed at the front.
	 */
	public final void loadLanguages()
	{
		try
		{
			textResource = new TextResource("lang.txt");
		}
		catch (Exception e)
		{
			return;
		}
		try
		{
			final String[] lines = textResource.readSection("lang");
			textResource.lines.clear();
			textResource = null;
			System.gc();
			languageCodes = new String[lines.length];
			languageNames = new String[lines.length];
			int count = 0;
			Vector vec = null;
			vec = new Vector();
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i].length() == 0)
					break;
				// A line without a comma makes substring throw, which ends the whole load in the
				// outer catch before languageCount is set.
				final int separIndex = lines[i].indexOf(",");
				languageCodes[count] = lines[i].substring(0, separIndex);
				languageNames[count] = lines[i].substring(separIndex + 1, lines[i].length());
				// only languages whose text file exists are offered
				try
				{
					// When the resource is absent the stream is null and closing it throws; the
					// entry is skipped without advancing count, so the next language overwrites
					// its slot.
					DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/text__" + languageCodes[count] + ".txt"));
					in.close();
					System.gc();
				}
				catch (Exception e)
				{
					continue;
				}
				vec.addElement(languageNames[count]);
				count++;
			}
			languageCount = count;
			languageNames = new String[languageCount];
			int j = 0;
			final Enumeration enumRef = vec.elements();
			while (enumRef.hasMoreElements())
				languageNames[j++] = (String) enumRef.nextElement();
			System.gc();
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Loads the demo message, then the sections of '/text__<code>.txt': game, command and demo
	 * texts as they are, help, about and credits wrapped to 116 px with font 0. The chosen index
	 * is then saved as one byte in record 1; store errors are ignored and the store is closed
	 * either way, while a text load failure returns before the save.
	 */
	public final void loadLanguage(final int languageIndex)
	{
		loadDemoMessage(languageIndex);
		final String code = "__" + languageCodes[languageIndex];
		try
		{
			textResource = new TextResource("/text" + code + ".txt");
			
			
			fontIndex = 0;
			
			// game texts are not wrapped
			gameTexts = textResource.readSection("game");
			commandTexts = textResource.readSection("cmd");
			int helpLineWidth = 116;
			helpLines = wrapLines(helpLineWidth, textResource.readSection("help"));
			aboutLines = wrapLines(helpLineWidth, textResource.readSection("about"));
			
			creditsLines = wrapLines(helpLineWidth, textResource.readSection("credits"));
			demoTexts = textResource.readSection("demo");
			textResource.lines.clear();
			textResource = null;
			System.gc();
			try
			{
				openRecords();
				writeByte(1, (byte) languageIndex);
			}
			catch (Exception e)
			{
			}
			closeRecords();
		}
		catch (Exception e)
		{
			return;
		}
	}
	
	/**
	 * Scans the 'demo' section of lang.txt for lines containing 'msg__' plus the code of
	 * selectedLanguage and takes the text after '='; the last match wins and a non-empty value
	 * turns on demoMode. Example: 'msg__en=Trial ended' gives 'Trial ended'. On a read error the
	 * message becomes 'Demo is over' if none was set, and the reader is released in every case
	 * that opened it.
	 */
	public final static void loadDemoMessage(final int languageIndex)
	{
		try
		{
			textResource = new TextResource("lang.txt");
		}
		catch (Exception e)
		{
			return;
		}
		
		try
		{
			final String[] lines = textResource.readSection("demo");
			for (int i = 0; i < lines.length; i++)
			{
				if (lines[i].indexOf("msg__" + languageCodes[selectedLanguage]) == -1)
					continue;
				demoMessage = valueAfterEquals(lines[i]);
				if (demoMessage.length() > 0)
					demoMode = true;
			}
		}
		catch (Exception e)
		{
			if (demoMessage == null)
				demoMessage = "Demo is over";
		}
		releaseText();
	}
	
	/**
	 * Does nothing when no reader is open.
	 */
	public final static void releaseText()
	{
		if (textResource != null)
		{
			textResource.lines.clear();
			textResource = null;
			System.gc();
		}
	}
	
	/**
	 * Returns the text after the first '='; with no '=' indexOf gives -1 and the whole line comes
	 * back. Example: 'a=b=c' gives 'b=c'.
	 */
	public final static String valueAfterEquals(final String line)
	{
		return line.substring(line.indexOf("=") + 1, line.length());
	}
	
	public final String[] wrapText(final int width, final String text)
	{
		final String[] lines = new String[1];
		lines[0] = text;
		return wrapLines(width, lines);
	}
	
	/**
	 * Splits each input line into pieces no wider than width pixels, measured with
	 * fonts[fontIndex] plus its spacing. A '|' in the text, and a virtual '|' after each line,
	 * force a break, so every input line, even an empty one, yields at least one output line.
	 * Example: 'a|b' gives 'a' and 'b'.
	 */
	public final String[] wrapLines(final int width, final String[] text)
	{
		Vector lines = null;
		
		lines = new Vector(text.length * 2);
		
		for (int i = 0; i < text.length; i++)
		{
			String line = text[i];
			
			// '~' is replaced by the MIDlet version
			if (line.indexOf('~') != -1)
			{
				// Everything after the '~' is dropped; with no version property the whole line
				// becomes empty.
				final String version = ((MIDlet)LodeRunner.getMidlet()).getAppProperty("MIDlet-Version");
				if (version == null)
					line = "";
				else 
					line = line.substring(0, line.indexOf('~')) + version;
			}
			
			if (line.indexOf("Lode Runner") != -1)
			{
				if (demoMode)
					line = "Demo " + line;
			}
			
			int lineWidth = 0;
			int lineEnd = 0;
			int breakIndex = 0;
			boolean forceWrap = false;
			int lineLimit = width;
			
			final int len = line.length();
			int j = 0;
			// j runs to len inclusive; position len reads as '|' so the last piece is flushed.
			while (j <= len)
			{
				char c = '|';
				forceWrap = false;
				if (j < len)
					c = line.charAt(j);
				if ((c == ' ') || (c == '-'))
				{
					// if the next character is a ':' -> the current word must be attached to the
					// following word
					if (j < len - 2 && line.charAt(j + 1) != ':')
					{
						// nor break before '?' or '!'
						if (line.charAt(j + 1) != '?' && line.charAt(j + 1) != '!')
						{
							// A space breaks before itself, a hyphen after itself so it stays on
							// the upper line; candidates in the last two characters or before ':',
							// '?' or '!' are not taken.
							breakIndex = j;
							if (c == '-')
								breakIndex = j + 1;
						}
					}
				}
				if (c == '|')
				{
					forceWrap = true;
				}
				else
				{
					lineWidth += fonts[fontIndex].charWidth(c) + fontSpacing[fontIndex];
					if (lineWidth > lineLimit)
						forceWrap = true;
				}
				if (forceWrap)
				{
					// With no break candidate since the piece began it is cut at j, mid-word if
					// needed, and scanning resumes from the break point.
					if ((breakIndex == lineEnd) || (c == '|'))
						breakIndex = j;
					if (breakIndex != lineEnd)
						j = breakIndex;
					// skip the separator so it does not start the next line
					if (c == '|' || c == ' ')
						j++;
					lineWidth = 0;
					if (lineEnd <= breakIndex)
					{
						// Each piece is trimmed of leading and trailing blanks.
						lines.addElement(line.substring(lineEnd, breakIndex).trim());
						lineEnd = j;
						breakIndex = j;
					}
					else
					{
						lineEnd = j + 1;
						breakIndex = j + 1;
					}
					forceWrap = false;
					continue;
				}
				j++;
			}
		}
		String[] linesOut = new String[lines.size()];
		for (int i = 0; i < linesOut.length; i++)
		{
			linesOut[i] = (String)(lines.elementAt(i));
		}
		return linesOut;
	}
	
	/**
	 * Shared by every record method; openRecords or openSavedRecords must set it first.
	 */
	private static RecordStore recordStore = null;
	
	public final static void openRecords() throws RecordStoreException
	{
		recordStore = RecordStore.openRecordStore(recordStoreName, true);
	}
	
	public final static void closeRecords()
	{
		try
		{
			recordStore.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		}
	}
	
	/**
	 * Pads the store with one-byte records up to recordId, then overwrites it. Example: a fresh
	 * store has next id 1, so writing record 1 first adds one placeholder and then replaces it
	 * with data.
	 */
	private static void writeRecord(final int recordId, final byte[] data) throws RecordStoreException
	{
		if (recordId >= recordStore.getNextRecordID())
			ensureRecords(recordId);
		recordStore.setRecord(recordId, data, 0, data.length);
	}
	
	public final static void writeByte(final int recordId, final byte data) throws RecordStoreException
	{
		final byte[] recordData = new byte[1];
		recordData[0] = data;
		writeRecord(recordId, recordData);
	}
	
	/**
	 * Stores the number as decimal text, e.g. 250 as the three bytes of '250'; readInt parses it
	 * back and throws NumberFormatException on other content.
	 */
	public final static void writeInt(final int recordId, final int data) throws RecordStoreException
	{
		writeString(recordId, Integer.toString(data));
	}
	
	public final static void writeString(final int recordId, final String data) throws RecordStoreException
	{
		// Uses the platform default encoding, as does readString.
		writeRecord(recordId, data.getBytes());
	}
	
	public final static void writeBytes(final int recordId, final byte[] data) throws RecordStoreException
	{
		writeRecord(recordId, data);
	}
	
	public final static byte[] readRecord(final int recordId) throws RecordStoreException
	{
		return recordStore.getRecord(recordId);
	}
	
	public final static String readString(final int recordId) throws RecordStoreException
	{
		return new String(readRecord(recordId));
	}
	
	public final static byte[] readBytes(final int recordId) throws RecordStoreException
	{
		return readRecord(recordId);
	}
	
	/**
	 * Only the first byte of the record is returned.
	 */
	public final static byte readByte(final int recordId) throws RecordStoreException
	{
		return readRecord(recordId)[0];
	}
	
	public final static int readInt(final int recordId) throws RecordStoreException
	{
		return Integer.parseInt(readString(recordId));
	}

	/**
	 * Adds one-byte placeholders until the store holds recordCount records.
	 */
	public final static void ensureRecords(final int recordCount) throws RecordStoreException
	{
		while (recordStore.getNumRecords() < recordCount)
			recordStore.addRecord(new byte[1], 0, 1);
	}
	
	// returns true when no saved data exists yet
	public final static boolean openSavedRecords()
	{
		// The store counts as new when it has no records or record 1 cannot be read; it is opened
		// with create set and closed on every path. Demo mode adds a 'demo' suffix to the name, so
		// demo saves stay apart from the others.
		if (demoMode)
			recordStoreName += "demo";
		try
		{
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			if (recordStore == null || recordStore.getNumRecords() == 0)
			{
				closeRecords();
				return true;
			}
			recordStore.getRecord(1);
		}
		catch (Exception e)
		{
			closeRecords();
			return true;
		}
		closeRecords();
		return false;
	}
	
	/**
	 * Base name of the RMS store used by openRecords and openSavedRecords.
	 */
	public static String recordStoreName = "lrdx";

	
}
