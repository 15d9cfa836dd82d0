/*
 * Runs a tile-based platform game on a MIDP canvas. run calls startup once, then each frame reads
 * keys, applies any pending screen change, advances the logic and paints. Screens form a state
 * machine held in the statics phase (the requested screen, -1 for none), state, subState and
 * subMode; changeState commits phase to state and clears the shared counters array, so per-screen
 * setup belongs there and per-frame logic belongs in update. Play works on byte grids indexed by
 * row and column, built by loadMap and buildLevel; stepInput moves the player and updateActor
 * moves each enemy over the same tiles, flags, hole timers and the stats array. render draws from
 * that state into an off-screen buffer, updateTransition overlays fades and banners whose finished
 * kind drives update's next step, and settings, scores and custom maps are kept through the
 * GameCanvas record calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GameState.java — big state machine for modes, logic, rendering, and world data
/**
 * Each enemies row is an int[] of at least 17 slots, since updateActor reads up to [16]. tiles,
 * holeTimers and tileFlags are indexed [row][column].
 */
public final class GameState extends GameCanvas
  implements Runnable
{

  /**
   * run leaves its loop as soon as this equals 1, right after update and before that frame is
   * rendered.
   */
  public static int exitRequested = -1;
  public static boolean eventPending = false;
  /**
   * Cleared at the top of each pass in run and set by loadPacks when a pack is actually read.
   * While it is set, render shows only the loading gauge, drawTiledArea uses the 20 px title
   * tiles, and refresh skips drawing in state 15.
   */
  public static boolean packLoadedThisFrame = false;
  /**
   * paint draws only while this is false. renderFrame clears it before its repaint and leaves it
   * cleared; refresh clears it only for its own synchronous repaint and then sets it back to true.
   */
  public static boolean active = true;
  /**
   * Index into GameCanvas.demoTexts that changeState wraps into textLines when phase 13 begins.
   * update sets 2 when the editor entry is chosen in demoMode, and 0 after every level has been
   * cleared in demoMode.
   */
  public static int demoTextIndex;
  public static final int colorBlack = GameCanvas.makeRgb(0, 0, 0);
  public static final int colorWhite = GameCanvas.makeRgb(255, 255, 255);
  public static final int colorGreen = GameCanvas.makeRgb(0, 150, 50);
  public static final int colorOrange = GameCanvas.makeRgb(255, 200, 0);
  /**
   * Read from record 5 in loadData and written back to record 5 whenever the score in stats[1]
   * beats it after a win, a quit or the last life. The title menu shows it on the entry whose
   * menuTexts value is 4.
   */
  public static int highScore;
  /**
   * Slot 0 is the time the previous frame finished its work, and slot 1 the time measured in the
   * current renderFrame before any sleep. Slot 2 first holds the splash start time in startup, and
   * later a one-shot busy-wait length in milliseconds that renderFrame spends and then clears.
   */
  public long[] frameTimes = { 0L, 0L, 0L };
  /**
   * The screen requested for the next changeState call, which copies it into state and sets it
   * back to -1. An assignment made by update, stepInput or clearLevel therefore takes effect at
   * the start of the following frame.
   */
  public static int phase;
  /**
   * The screen being run. Values handled here: 0 splash, 1 title and its prompts, 2 options, 3
   * level choice, 4 recorded demo play, 5 play, 6 after the last life, 7 after every open level is
   * cleared, 8 custom level slots, 11 help pages, 13 demo text, 15 bonus levels.
   */
  public static int state;
  /**
   * The step within the current state. changeState resets it to 0, except that state 1 keeps
   * values of 100 and above: 100 plain menu, 101 language list, 104 sound prompt, 105 exit prompt.
   */
  public static int subState;
  /**
   * Set by showNotify; renderFrame calls resume once for each set, after that frame has been
   * drawn.
   */
  public static boolean resumePending = false;
  public static int stateTimer = 0;
  /**
   * Transition kind requested by update, stepInput or clearLevel, where -1 means none.
   * updateTransition starts it only while inputLocked is false, and then sets this back to -1.
   */
  public static int nextTransition = -1;
  /**
   * Kind of transition currently being drawn, -1 when none. renderFrame shortens the frame period
   * to 80 ms while it is 0 or more, and drawPlayFrame shows stats[4] undivided while it is 3.
   */
  public static int runningTransition = -1;
  /**
   * Written once per frame by renderFrame from updateTransition: the kind that finished during
   * that frame, otherwise -1. update reads it on the next frame, both through transitionFinished
   * and by direct comparison with a kind.
   */
  public static int finishedTransition;
  /**
   * Set by updateTransition when a transition starts. While it is set, update ignores menu keys
   * and waits; the branch that sees transitionFinished clears it again.
   */
  public static boolean inputLocked = false;
  /**
   * Used only to shake the image drawn in state 6.
   */
  public Random random = new Random();
    /**
     * Text index pairs: the entry at counters[0] names the title text, and that index + 1 names
     * the value text. Entry 4 shows the high score as its value instead.
     */
  public static final byte[] menuTexts = { 0, 2, 4, 8, 10, 12 };
    /**
     * Number of title menu entries; the cursor in counters[0] wraps within 0..menuCount-1.
     */
    public static int menuCount = menuTexts.length;
    // offset added to the sound ids
  public byte style;
  /**
   * Cursor row in the options screen, kept within 0..optionCount-1; render places the marker 15 px
   * lower per row.
   */
  public int optionRow;
  /**
   * Starts at 3; loadData lowers it to 2 when only one language exists, which removes the language
   * row from the options screen and from the cursor's range.
   */
  public static byte optionCount = 3;
  /**
   * Per-screen scratch that changeState zeroes on every state change. Each state gives the slots
   * its own meaning, for example the menu cursor in [0], the gauge position in [3] while packs
   * load, the idle frame count in [5] during play and the clear bonus in [6].
   */
  public static int[] counters = new int[8];
  /**
   * Scratch for updateTransition, zeroed whenever a transition starts: [0] is the step or frame
   * count, and [1] the bar height used by kinds 0 and 1.
   */
  public static int[] transitionProgress = new int[8];
  /**
   * Shared game values: [0] lives, [1] score, [2] level index or editor slot, [3] tile theme (0
   * for the plain style), [4] frames played, cut to a time by clearLevel, [5] best time, [6] start
   * tiles, [7] enemy tiles, [8] items left to take, [9] tile 6 cells in row 0, [10] enemies sent
   * back, [11] clears since the last death, [12] clears this game.
   */
  public static int[] stats = new int[13];
  /**
   * Holds the level-choice index while the editor is open. changeState swaps it with stats[2] on
   * entering phase 8 and back when state 8 returns to the title, so stats[2] serves as the slot
   * number inside the editor without losing the chosen level.
   */
  public int selectedLevel = 0;
  /**
   * Editor slot remembered between visits, swapped with stats[2] in the opposite direction to
   * selectedLevel.
   */
  public int editorSlot = 0;
  /**
   * Title menu entry saved when a choice is committed. changeState restores it into counters[0]
   * when state 1, 2, 3, 8 or 11 returns to the title, and render also uses it to pick the font
   * variant for box titles.
   */
  public int menuSelection;
  /**
   * 200 key masks for demo play, read in phase 4 from one 800-byte block of paddata.bin. update
   * copies entry stats[4] into keyTimers[0] on each demo frame.
   */
  public int[] replayKeys;
  public byte[] tilesCopy;
  /**
   * Levels finished at least once, kept in record 7. When it equals openLevels, the next select
   * after a win leads to the ending, or to demo text in demoMode.
   */
  public int levelsCleared;
  /**
   * Number of selectable levels, kept in record 6: 80 by default and 100 once raised in state 7.
   * demoMode sets it to 1 each time the level choice opens.
   */
  public int openLevels;
  /**
   * Level indices played one after another in state 15; each value is written straight into
   * stats[2].
   */
  public static final int[] bonusLevels = { 26, 49, 42 };
  /**
   * Marks levels whose opening camera pan has already run in this session. Its 100 entries cover
   * level indices 0..99, the full range openLevels allows.
   */
  public boolean[] stageCleared = new boolean[100];
  /**
   * One flag per group of 20 levels below 80. A group's demo play (phase 4) runs only the first
   * time a level of that group is started in this session.
   */
  public boolean[] groupReplayShown = new boolean[4];
	// x, y
    // board size in tiles
  public short[] mapSize = new short[2];
    /**
     * Grids are indexed [y][x]. Every accessor returns -1 when x or y is outside mapSize.
     */
    // holds the map data
  public byte[][] tiles;
    // holds the tile timers
  public byte[][] holeTimers;
    // bits 0-1: kind, bit 4: special, bit 5: open
    // holds the board flags
  public byte[][] tileFlags;
  /**
   * Filled by buildLevel for ladder cells (tile 3): the row where the ladder can be left at its
   * top, else -1. Enemy route choice compares these values with the player's row.
   */
  public byte[][] ladderTops;
  /**
   * Filled by buildLevel for each cell that is not tile 1 or 2: the row an actor falling from
   * there would stop in. Cells of tile 1 or 2 keep -1.
   */
  public byte[][] floorRows;
  /**
   * Camera offset in pixels. clampScroll keeps [0] within 0..(width - 10) * 12 and sets [1] to 0.
   */
  public int[] scroll = new int[2];
  /**
   * Scroll before the latest change, saved by clampScroll and by the camera pans in play.
   */
  public int[] prevScroll = new int[2];
    // holds the character state
  public int[] player = new int[17];
  /**
   * buildLevel's result for the editor test run. false, meaning the map does not have exactly one
   * start tile, keeps actors from being updated or drawn.
   */
  public boolean boardReady;
    // holds the enemies data
  public int[][] enemies;
  /**
   * Total image count of the current load; drawGauge compares counters[3] against it.
   */
  public static int loadTotal;
  // Ranges of tile image indices stored in each resource pack, as start/end pairs
  public static final int[][] IMAGE_RANGES = { { 83, 118, 211, 215, 219, 223 }, { 0, 14, 119, 138, 159, 184 },
      { 139, 158, 185, 210 }, { 15, 31 }, { 32, 48 }, { 49, 65 }, { 66, 82 }, { 96, 117, 219, 223 } };
  // Number of images in each resource pack
  public final int[] packSizes = { 46, 61, 46, 17, 17, 17, 17, 27 };
  /**
   * Loaded flags for packs 0..6. Pack 7 has no entry, so loadPacks counts it as needed on every
   * call.
   */
  public boolean[] packLoaded = { false, false, false, false, false, false, false };

    /**
     * Set to 0 by the left soft key on the exit prompt. Once that prompt's fade finishes, 0 leads
     * to exit, or to phase 15 in demoMode.
     */
    public static int menuChoice = -1;
    /**
     * Set by hideNotify during active play; the next play frame opens the pause menu and clears
     * it.
     */
    public static boolean paused = false;
    /**
     * Sub-screen within states 5 and 8. In play: 0 running, 1 pause menu, 2 camera returning, 3
     * look around, 6 quit prompt. In state 8: 0 slot list, 1 editing, 2 test run.
     */
    public static int subMode = 0;
    public static int mode;

  /**
   * Drives the game until exit. Keys are sampled first so update sees this frame's new presses;
   * changeState runs before update so a requested screen gets its first update in the same pass;
   * and the exit check comes before renderFrame so no frame is drawn once exit is requested.
   */
  public final void run()
  {
    startup();
    while (true)
    {
      updateKeys();
      // Cleared on every pass, so the gauge flag only reflects pack loads made during this frame's
      // changeState or update.
      packLoadedThisFrame = false;
      changeState();
      update();
      if (exitRequested == 1)
        return;
      renderFrame();
    }
  }

  /**
   * Shows two splash images for at least 2.5 s each while the data loads, then chooses the first
   * title sub-screen and applies it through changeState.
   */
  public final void startup()
  {
    try
    {
      Thread.sleep(100L);
    }
    catch (Exception ignored)
    {
    }
    repaint();
    serviceRepaints();
    initScreen();
    // Start of the first splash. The wait below is measured from here, so the time spent in
    // loadData counts toward the 2.5 s.
    frameTimes[2] = System.currentTimeMillis();
    state = 0;
    GameCanvas.logoImage = loadImage("/logo1.png");
    refresh();
    loadData();
    // Repaints until 2500 ms have passed since the start time; if loadData already took longer,
    // the loop body never runs.
    while (System.currentTimeMillis() < frameTimes[2] + 2500L)
      refresh();
    // The first logo is released and the heap collected before the second logo is loaded, so the
    // two images are not held at the same time.
    GameCanvas.logoImage = null;
    System.gc();
    GameCanvas.logoImage = loadImage("/logo2.png");
    refresh();
    try
    {
      Thread.sleep(10L);
    }
    catch (Exception ignored)
    {
    }
    frameTimes[2] = System.currentTimeMillis();
    // A first start with more than one language goes to the language list (subState 101).
    // Otherwise the saved language is loaded here and the sound prompt follows.
    if (GameCanvas.firstStart && GameCanvas.languageCount > 1)
      subState = 101;
    else
      loadLanguage(GameCanvas.selectedLanguage);
    // subState is still 0 at this point unless 101 was chosen, so this selects the sound prompt
    // (104) for every other case.
    if (subState != 101)
      subState = 104;
    // Requests the title state; the changeState call at the end of startup applies it together
    // with the subState chosen above.
    phase = 1;
    while (System.currentTimeMillis() < frameTimes[2] + 2500L)
      refresh();
    GameCanvas.logoImage = null;
    System.gc();
    // The splash timestamp must be cleared here, because renderFrame treats any positive frameTimes[2]
    // as a busy-wait length in milliseconds and would otherwise stall for roughly the current
    // epoch time.
    frameTimes[2] = 0L;
    changeState();
  }

  /**
   * Updates the shared key history and hold counters from the live key state. State 4 is skipped
   * because its update feeds recorded masks into the same fields, and reading live keys here would
   * overwrite them.
   */
  public final void updateKeys()
  {
    if (state != 4)
    {
      keyTimers[1] = keyTimers[0];
      keyTimers[0] = flushKeyState();
      // Keys pressed since the previous frame
      keyTimers[2] = ~keyTimers[1] & keyTimers[0];
      // Slots 3..6 count frames held for the four arrow keys alone; slots 7..10 also count the
      // matching number keys (4, 6, 2, 8) and feed leftPressed, rightPressed, upPressed and
      // downPressed.
      if ((keyTimers[0] & left_key) != 0)
        keyTimers[3]++;
      else
        keyTimers[3] = 0;
      if ((keyTimers[0] & right_key) != 0)
        keyTimers[4]++;
      else
        keyTimers[4] = 0;
      if ((keyTimers[0] & up_key) != 0)
        keyTimers[5]++;
      else
        keyTimers[5] = 0;
      if ((keyTimers[0] & down_key) != 0)
        keyTimers[6]++;
      else
        keyTimers[6] = 0;
      if ((keyTimers[0] & (left_key | num4_key)) != 0)
        keyTimers[7]++;
      else
        keyTimers[7] = 0;
      if ((keyTimers[0] & (right_key | num6_key)) != 0)
        keyTimers[8]++;
      else
        keyTimers[8] = 0;
      if ((keyTimers[0] & (up_key | num2_key)) != 0)
        keyTimers[9]++;
      else
        keyTimers[9] = 0;
      if ((keyTimers[0] & (down_key | num8_key)) != 0)
        keyTimers[10]++;
      else
        keyTimers[10] = 0;
    }
  }

  /**
   * Draws one frame and paces the loop. The screen goes into the back buffer, the soft-key bar is
   * added, then updateTransition draws any fade or banner over both, so transitions cover the bar
   * as well. The buffer is shown with a synchronous repaint, and the thread then sleeps so frames
   * are at least 150 ms apart, or 80 ms during a transition.
   */
  public final void renderFrame()
  {
    try
    {
      // Exceptions thrown while drawing are dropped here, so the frame is still shown and the loop
      // carries on.
      render(GameCanvas.bufferGraphics);
    }
    catch (Exception ignored)
    {
    }
    paintBuffered(GameCanvas.bufferGraphics);
    try
    {
      // finishedTransition is written only here; update reads it on the next frame.
      finishedTransition = updateTransition();
    }
    catch (Exception ignored)
    {
    }
    // Resuming happens after the frame is drawn, so a pause menu opened by resume appears from the
    // next frame on.
    if (resumePending)
      resume();
    active = false;
    repaint();
    serviceRepaints();
    // frameTimes[2] is a one-shot busy-wait delay in milliseconds, cleared once spent so it applies to
    // a single frame.
    if (frameTimes[2] > 0L)
    {
      long start = System.currentTimeMillis();
      while (start + frameTimes[2] > System.currentTimeMillis())
      {
      }
      frameTimes[2] = 0L;
    }
    frameTimes[1] = System.currentTimeMillis();
    int frameDelay = runningTransition >= 0 ? 80 : 150;
    // Worked example: with the previous frame at 1000 ms, the current time at 1090 ms and a 150 ms
    // period, the thread sleeps 60 ms; at 1160 ms it only yields.
    if (frameTimes[1] < frameTimes[0] + frameDelay)
    {
      try
      {
        Thread.sleep(frameTimes[0] + frameDelay - frameTimes[1]);
      }
      catch (Exception ignored)
      {
      }
    }
    else
      Thread.yield();
    // The time measured before sleeping becomes the reference for the next frame's wait.
    frameTimes[0] = frameTimes[1];
    GameCanvas.frameCounter++;
  }

  /**
   * Derives layout values from the canvas size. Example for a 176x208 canvas with a 20 px soft-key
   * bar: areaLeft 28, areaTop 34, 16 columns, 16 rows, mapTop 35, editorMapTop 17, headerHeight 16
   * and visibleLines 9.
   */
  public final void initScreen()
  {
    GameCanvas.screenWidth = getWidth();
    GameCanvas.screenHeight = getHeight();
    // The back buffer covers the whole canvas; render and updateTransition both draw into it
    // before it is shown.
    GameCanvas.bufferImage = Image.createImage(getWidth(), getHeight());
    GameCanvas.bufferGraphics = GameCanvas.bufferImage.getGraphics();
    // Centres a 120x120 play area; areaTop is clamped so the soft-key bar cannot push it off the
    // top.
    GameCanvas.areaLeft = GameCanvas.screenWidth - 120 >> 1;
    GameCanvas.areaTop = GameCanvas.screenHeight - 120 - GameCanvas.softkeyBarHeight >> 1;
    if (GameCanvas.areaTop < 0)
      GameCanvas.areaTop = 0;
    // Screens under 135 px tall are treated as small: the bar height is then left out of the row
    // and map calculations, and update lowers the bar during play.
    if (GameCanvas.screenHeight < 135)
      GameCanvas.smallScreen = true;
    int barHeight = GameCanvas.smallScreen ? 0 : GameCanvas.softkeyBarHeight;
    // One extra column, plus one more for a partial column, so a row of 12 px tiles still covers
    // the width when the map is scrolled by part of a tile.
    GameCanvas.screenColumns = GameCanvas.screenWidth / 12 + 1;
    if (GameCanvas.screenWidth % 12 != 0)
      GameCanvas.screenColumns++;
    GameCanvas.screenRows = (GameCanvas.screenHeight - barHeight) / 12 + 1;
    GameCanvas.mapTop = GameCanvas.screenHeight - barHeight - 120 - GameCanvas.areaTop + 1;
    GameCanvas.editorMapTop = (GameCanvas.screenHeight - barHeight - 120 - GameCanvas.areaTop) / 2;
    // Only a height above 142 px once the bar is removed gets a 16 px header; otherwise
    // headerHeight keeps the value it already had.
    if (GameCanvas.screenHeight - barHeight > 142)
      GameCanvas.headerHeight = 16;
    GameCanvas.visibleLines = 4 + (GameCanvas.screenHeight - barHeight - 120) / 12;
  }

  /**
   * Loads title graphics, skin, texts and fonts, writes default records on a first start, reads
   * the saved settings back, and sets up the image table. Records used in this class: 1 language,
   * 2 sound, 4 style, 5 high score, 6 openLevels, 7 levelsCleared, 8 best times, and 12 plus n for
   * custom slot n.
   */
  public final void loadData()
  {
    GameCanvas.titleBackImage = loadImage("/title_bg.png");
    GameCanvas.loadBarImage = loadImage("/loadbar.png");
    GameCanvas.titleImage = loadImage("/title.png");
    GameCanvas.copyrightImage = loadImage("/copyright.png");
    GameCanvas.titleBack2Image = loadImage("/title_bg2.png");
    setSkin(1);
    loadLanguages();
    loadFonts();
    if (GameCanvas.languageCount == 1)
      optionCount--;
    // The result of openSavedRecords is taken as the first-start flag: true leads to the defaults
    // written below and, in startup, possibly to the language list.
    GameCanvas.firstStart = GameCanvas.openSavedRecords();
    if (GameCanvas.firstStart)
    {
      // Write default settings on first start
      try
      {
        GameCanvas.openRecords();
        GameCanvas.ensureRecords(24);
        soundEnabled = 1;
        GameCanvas.writeInt(2, soundEnabled);
        style = 1;
        GameCanvas.writeByte(4, style);
        highScore = 10000;
        GameCanvas.writeInt(5, highScore);
        // The best-time table has 240 bytes, two per level index: indices 0..99 use bytes 0..199
        // and editor slots 110..119 use bytes 220..239. A pair of -1 bytes means no time stored,
        // which readBestTime returns as -1.
        byte[] emptyData = new byte[240];
        for (int index = 0; index < emptyData.length; index++)
          emptyData[index] = -1;
        GameCanvas.writeBytes(8, emptyData);
        levelsCleared = 0;
        GameCanvas.writeInt(7, levelsCleared);
        openLevels = 80;
        GameCanvas.writeInt(6, openLevels);
      }
      catch (Exception ignored)
      {
      }
      // Closing runs even when a write failed, since the catch above only swallows the error.
      GameCanvas.closeRecords();
    }
    // Settings are read back on every start, including right after the defaults were written.
    try
    {
      GameCanvas.openRecords();
      soundEnabled = GameCanvas.readInt(2);
      GameCanvas.selectedLanguage = GameCanvas.readByte(1);
      style = GameCanvas.readByte(4);
      highScore = GameCanvas.readInt(5);
      levelsCleared = GameCanvas.readInt(7);
      openLevels = GameCanvas.readInt(6);
    }
    catch (Exception ignored)
    {
    }
    GameCanvas.closeRecords();
    // 224 slots cover image indices 0..223, the highest index named in IMAGE_RANGES.
    packImages = new Image[224];
    // For pack 0, loadPack only sets counters[3] and loadTotal and reads no file.
    loadPack(0, 0, packSizes[0]);
    // setSkin(1) above runs before the palette exists; that works because skin indices below 2
    // build the frame image without the palette.
    palette = new Palette(paletteData);
  }

  /**
   * Loads a set of packs with one shared progress count. The first pass marks packs already loaded
   * as not needed and sums the image counts of the rest; the second pass loads those in order,
   * each starting its progress at the running total. Example: {2, 4} with neither loaded gives a
   * total of 46 + 17 = 63, with pack 2 starting at 0 and pack 4 at 46.
   */
  public final void loadPacks(int[] packs)
  {
    boolean[] needed = new boolean[packs.length];
    int total = 0;
    for (int index = 0; index < packs.length; index++)
    {
      needed[index] = true;
      if (packs[index] >= packLoaded.length)
        total += packSizes[packs[index]];
      else if (packLoaded[packs[index]])
        needed[index] = false;
      else
        total += packSizes[packs[index]];
    }
    // Nothing to load, so packLoadedThisFrame stays false and the gauge is not shown.
    if (total == 0)
      return;
    int loaded = 0;
    for (int index = 0; index < packs.length; index++)
    {
      if (needed[index])
      {
        // Setting this before the load makes the refresh calls inside loadPack draw the gauge
        // instead of the current screen.
        packLoadedThisFrame = true;
        loadPack(packs[index], loaded, total);
        if (packs[index] < packLoaded.length)
          packLoaded[packs[index]] = true;
        loaded += packSizes[packs[index]];
      }
    }
  }

  /**
   * Reads one pack file into packImages. After a leading int, the file holds, for each index in
   * the pack's IMAGE_RANGES pairs in order, an int length followed by that many image bytes.
   * Ranges are inclusive, so pack 3's pair 15..31 covers 17 images, its packSizes entry, and pack
   * 1's pairs 0..14, 119..138 and 159..184 add up to 15 + 20 + 26 = 61.
   */
  public final void loadPack(int pack, int progress, int total)
  {
    String[] names = { "", "classic", "arrange", "m1", "m2", "m3", "m4" };
    // counters[3] is the gauge position; it starts at the number of images already loaded in this
    // batch.
    counters[3] = progress;
    loadTotal = total;
    if (pack == 0)
      return;
    try
    {
      // Only packs 1..6 have a file name; each opens /name.bin from the resources.
      if (pack <= 6)
      {
        refresh();
        inputStream = new DataInputStream(getClass().getResourceAsStream("/" + names[pack] + ".bin"));
      }
    }
    catch (Exception ignored)
    {
    }
    try
    {
      inputStream.readInt();
      for (int range = 0; range < IMAGE_RANGES[pack].length / 2; range++)
      {
        for (int index = IMAGE_RANGES[pack][range * 2]; index <= IMAGE_RANGES[pack][range * 2 + 1]; index++)
        {
          try
          {
            // An image that is already present is skipped by its stored length, so the stream
            // stays aligned with the next entry; indices shared between packs, such as 96..117 in
            // packs 0 and 7, are therefore decoded once.
            if (packImages[index] == null)
            {
              byte[] data = new byte[inputStream.readInt()];
              inputStream.readFully(data);
              packImages[index] = Image.createImage(data, 0, data.length);
            }
            else
              inputStream.skip(inputStream.readInt());
          }
          catch (Exception ignored)
          {
          }
          // Counts every index, loaded or skipped, and repaints so drawGauge shows the progress
          // while the load blocks the loop.
          counters[3]++;
          refresh();
        }
      }
      inputStream.close();
    }
    catch (Exception ignored)
    {
    }
    // The shared stream field is cleared after each pack and the heap collected.
    inputStream = null;
    System.gc();
  }

  /**
   * Loads an image resource, returning null instead of throwing when it is missing or cannot be
   * decoded.
   */
  public final Image loadImage(String path)
  {
    try
    {
      return Image.createImage(path);
    }
    catch (Exception ignored)
    {
      return null;
    }
  }

  /**
   * Picks the packs for a tile theme. The plain style outside the editor uses pack 1 alone;
   * otherwise pack 2 is loaded with one of packs 3..6 chosen by stage. Example: stats[3] = 2 is
   * passed as stage 1 and loads packs 2 and 4.
   */
  public final void loadStagePacks(int stage)
  {
    // Both soft-key labels are cleared before any loading starts.
    setMessage(null, null);
    if (style == 0 && state != 8)
    {
      loadPacks(new int[] { 1 });
      return;
    }
    loadPacks(new int[] { 2, 3 + stage });
  }

  /**
   * Switches the skin images: the frame image from /sk.png (recolored by the palette for skins 2
   * and up), the border, the dark tile for skins above 0, and a 12x12 background tile. A call with
   * the skin already in use does nothing.
   */
  public final void setSkin(int skinId)
  {
    if (GameCanvas.skinIndex == skinId)
      return;
    GameCanvas.skinIndex = skinId;
    // The old images are released and the heap collected before new ones load, so the two sets are
    // not held together.
    GameCanvas.frameImage = null;
    GameCanvas.skinBorderImage = null;
    GameCanvas.skinExtraImage = null;
    GameCanvas.skinBackImage = null;
    System.gc();
    System.gc();
    try
    {
      GameCanvas.frameImageData = ResourceLoader.readBytes("/sk.png", this);
      if (GameCanvas.skinIndex < 2)
        GameCanvas.frameImage = Image.createImage(GameCanvas.frameImageData, 0, GameCanvas.frameImageData.length);
      else
        GameCanvas.frameImage = GameCanvas.palette.recolor(GameCanvas.frameImageData,
            GameCanvas.skinIndex);
    }
    catch (Exception ignored)
    {
    }
    GameCanvas.skinBorderImage = loadImage("/skb" + GameCanvas.skinIndex + ".png");
    // skinDarkImage is not replaced for skin 0, so it keeps whatever the previous skin loaded.
    if (GameCanvas.skinIndex > 0)
      GameCanvas.skinDarkImage = loadImage("/dark" + GameCanvas.skinIndex + ".png");
    if (GameCanvas.skinIndex == 0)
    {
      // Plain white tile as background
      GameCanvas.skinBackImage = Image.createImage(12, 12);
      Graphics graphics = GameCanvas.skinBackImage.getGraphics();
      graphics.setColor(colorWhite);
      graphics.fillRect(0, 0, 12, 12);
      return;
    }
    GameCanvas.skinBackImage = loadImage("/bg" + GameCanvas.skinIndex + ".png");
  }

  /**
   * Draws and shows a frame immediately, outside run's frame pacing; the loaders call it to keep
   * the splash or the gauge on screen while they block. It does nothing in state 15 once a pack
   * has been loaded this frame.
   */
  public final void refresh()
  {
    if (state == 15 && packLoadedThisFrame)
      return;
    try
    {
      render(GameCanvas.bufferGraphics);
      paintBuffered(GameCanvas.bufferGraphics);
    }
    catch (Exception ignored)
    {
    }
    // active is false only while this synchronous repaint runs.
    active = false;
    repaint();
    serviceRepaints();
    active = true;
  }

  /**
   * Commits a pending phase: clears the per-screen scratch, streams and key state, stops sound,
   * runs the setup for the new screen, then sets state to phase and phase to -1. If a setup step
   * throws, the catch returns before state changes and phase stays set, so the whole setup runs
   * again on the next call.
   */
  public final void changeState()
  {
    // A negative phase means no change is pending.
    if (phase < 0)
      return;
    try
    {
      stateTimer = 0;
      // Every screen starts with counters zeroed and scroll[0] at 0, so the setup below writes
      // counters only after this point.
      for (int index = 0; index < counters.length; index++)
        counters[index] = 0;
      scroll[0] = 0;
      replayKeys = null;
      tilesCopy = null;
      inputStream = null;
      outputStream = null;
      System.gc();
      clearKeyState();
      // Sound id -1 is the same value resume plays to leave the sound stopped.
      playSound(-1, 1);
      if (phase == 1)
      {
        setSkin(1);
        stats[1] = 0;
        // The title's subState picks the soft-key labels; only the plain menu (below 100) plays
        // the title music.
        if (subState == 101)
          setMessage("OK", null);
        else if (subState == 104)
          setMessage(GameCanvas.commandTexts[5], GameCanvas.commandTexts[6]);
        else if (subState == 105)
          setMessage(GameCanvas.commandTexts[5], GameCanvas.commandTexts[6]);
        else
        {
          setMessage(GameCanvas.commandTexts[1], null);
          playSound(0 + style, 1);
        }
        // Coming back from these states puts the menu cursor on the entry that led there.
        if (state == 3 || state == 8 || state == 2 || state == 11 || state == 1)
          counters[0] = menuSelection;
        // Leaving the editor for the title swaps the indices back: the slot goes to editorSlot and
        // stats[2] gets the level-choice index again. Phase 8 below does the opposite swap.
        if (state == 8)
        {
          editorSlot = stats[2];
          stats[2] = selectedLevel;
        }
      }
      else if (phase == 2)
        setMessage(GameCanvas.commandTexts[11], GameCanvas.commandTexts[2]);
      else if (phase == 13)
      {
        // Wraps the demo text and message to 116 px; update then scrolls the result with
        // firstVisibleLine.
        GameCanvas.textLines = wrapText(116, GameCanvas.demoTexts[demoTextIndex] + "||" + GameCanvas.demoMessage);
        GameCanvas.firstVisibleLine = 0;
        setMessage(null, GameCanvas.commandTexts[2]);
      }
      else if (phase == 11)
      {
        subState = 0;
        GameCanvas.textLines = GameCanvas.helpLines;
        GameCanvas.firstVisibleLine = 0;
        setMessage(null, GameCanvas.commandTexts[2]);
      }
      else if (phase == 8)
      {
        selectedLevel = stats[2];
        stats[2] = editorSlot;
        stateTimer = 0;
      }
      else if (phase == 3)
      {
        // A new game: 3 lives, score 0, and a level index outside 0..openLevels-1 reset to 0.
        setSkin(1);
        stats[0] = 3;
        stats[1] = 0;
        if (stats[2] < 0 || stats[2] >= openLevels)
          stats[2] = 0;
        stats[5] = readBestTime(stats[2]);
        stats[12] = 0;
        stats[11] = 0;
        counters[2] = 1;
        setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
        if (GameCanvas.demoMode)
          openLevels = 1;
      }
      else if (phase == 4)
      {
        // In demo play and play the theme changes every 5 levels and cycles through 4: example,
        // level 7 gives 7 / 5 % 4 + 1 = 2. The plain style uses theme 0.
        if (style == 0)
          stats[3] = 0;
        else
          stats[3] = 1 + stats[2] / 5 % 4;
        setMessage(GameCanvas.commandTexts[1], null);
        // stats[3] - 1 is -1 for the plain style; loadStagePacks then loads pack 1 and does not
        // use the stage.
        loadStagePacks(stats[3] - 1);
        setSkin(style == 0 ? 0 : stats[3]);
        // Each 20-level group has its own 800-byte block of 200 ints in paddata.bin. Example:
        // level 45 is group 2, so 1600 bytes are skipped before the masks are read.
        int block = stats[2] / 20 % 4;
        replayKeys = new int[200];
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paddata.bin"));
        stream.skipBytes(block * 800);
        for (int index = 0; index < 200; index++)
          replayKeys[index] = stream.readInt();
        stream.close();
      }
      else if (phase == 5)
      {
        if (style == 0)
          stats[3] = 0;
        else
          stats[3] = 1 + stats[2] / 5 % 4;
        stats[10] = 0;
        // Play starts with no soft-key labels; subState 3 of state 5 sets them once the level
        // banner has finished.
        setMessage(null, null);
        loadStagePacks(stats[3] - 1);
        setSkin(style == 0 ? 0 : stats[3]);
      }
      else if (phase == 6)
      {
        GameCanvas.gameOverImage = loadImage("/gameover.png");
        playSound(10 + style, 1);
        setMessage(GameCanvas.commandTexts[8], GameCanvas.commandTexts[7]);
      }
      else if (phase == 7)
      {
        GameCanvas.endingImage = loadImage("/ending.png");
        playSound(12 + style, 1);
        setSkin(1);
        setMessage(null, null);
        // The ending offers the left soft key only while openLevels is 80. With 100 levels open,
        // levelsCleared is set to 101 and saved, which keeps the all-cleared check in update,
        // which needs levelsCleared below 101, from firing again.
        if (openLevels == 80)
          setMessage(GameCanvas.commandTexts[1], null);
        else if (openLevels == 100)
        {
          levelsCleared = 101;
          try
          {
            GameCanvas.openRecords();
            GameCanvas.writeInt(7, levelsCleared);
          }
          catch (Exception ignored)
          {
          }
          GameCanvas.closeRecords();
          setSoftkeyLabel(1, GameCanvas.commandTexts[7]);
        }
      }
      else if (phase == 15)
      {
        GameCanvas.textLines = wrapText(116, GameCanvas.demoTexts[0] + "||" + GameCanvas.demoTexts[1]);
        // visibleLines is raised by 2 for the bonus screen's text.
        GameCanvas.visibleLines += 2;
        setMessage(GameCanvas.commandTexts[1], null);
      }
      state = phase;
      if (state != 1 || subState < 100)
        subState = 0;
      phase = -1;
      return;
    }
    catch (Throwable ignored)
    {
      return;
    }
  }

    // Advances the state machine of the current screen by one frame.
    public final void update() {
        try {
            // The soft-key bar is lowered only during unpaused play and editor subModes 1 and 2, and
            // only when smallScreen is set.
            if (GameCanvas.smallScreen) {
                if (state == 5 && subState == 10 && !inputLocked && subMode == 0) {
                    lowerSoftkeyBar();
                } else if (state == 8 && subMode == 1) {
                    lowerSoftkeyBar();
                } else if (state == 8 && subMode == 2) {
                    lowerSoftkeyBar();
                } else {
                    raiseSoftkeyBar();
                }
            }
            if (state == 0) {
                state = 1;
            }
            if (state == 1) {
                counters[2] = 0;
                counters[3] = 0;
                counters[1] = counters[0];
                counters[5] = 72;
                // While inputLocked is set, keys are ignored here and the frame waits for
                // transitionFinished(). finishedTransition 0 then commits the highlighted choice.
                if (!inputLocked) {
                    // Language list: up and down wrap over languageCount entries, and select
                    // starts the closing fade that commits the choice.
                    if (subState == 101) {
                        if (upPressed()) {
                            GameCanvas.selectedLanguage--;
                            if (GameCanvas.selectedLanguage < 0) {
                                GameCanvas.selectedLanguage = GameCanvas.languageCount - 1;
                            }
                        } else if (downPressed()) {
                            GameCanvas.selectedLanguage++;
                            if (GameCanvas.selectedLanguage > GameCanvas.languageCount - 1) {
                                GameCanvas.selectedLanguage = 0;
                            }
                        } else if (selectPressed()) {
                            nextTransition = 0;
                        }
                    } else if (subState == 104) {
                        // Sound prompt: either select or the right soft key answers it and starts
                        // the fade.
                        if (selectPressed() || (super.keyTimers[2] & right_soft_key) != 0) {
                            if (selectPressed()) {
                                // Select only raises soundEnabled from 0 to 1 and leaves other nonzero
                                // values as they are. The right soft key sets 0. Either way the
                                // value is written to record 2.
                                if (super.soundEnabled == 0) {
                                    super.soundEnabled = 1;
                                }
                            } else {
                                super.soundEnabled = 0;
                            }
                            // The answer is saved to record 2 at once, and closeRecords runs even
                            // if the write failed.
                            try {
                                GameCanvas.openRecords();
                                GameCanvas.writeInt(2, super.soundEnabled);
                            } catch (Exception e1) {
                            }
                            GameCanvas.closeRecords();
                            nextTransition = 0;
                        }
                    } else if (subState == 105) {
                        if ((super.keyTimers[2] & left_soft_key) != 0) {
                            menuChoice = 0;
                            nextTransition = 0;
                        } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                            nextTransition = 0;
                        }
                    } else if (!leftPressed() && !rightPressed()) {
                        // Moving onto the item with value 4 clears the soft-key message, and
                        // moving off restores commandTexts[1]. Select does nothing on that item.
                        if (selectPressed() && GameState.menuTexts[counters[0]] != 4) {
                            nextTransition = 0;
                        }
                    } else {
                        if (GameState.menuTexts[counters[0]] == 4) {
                            setMessage(GameCanvas.commandTexts[1], null);
                        }
                        if (leftPressed()) {
                            counters[0]--;
                            if (counters[0] < 0) {
                                counters[0] = GameState.menuCount - 1;
                            }
                        } else if (rightPressed()) {
                            counters[0]++;
                            if (counters[0] > GameState.menuCount - 1) {
                                counters[0] = 0;
                            }
                        }
                        if (GameState.menuTexts[counters[0]] == 4) {
                            setMessage(null, null);
                        }
                    }
                } else if (transitionFinished()) {
                    if (subState != 105) {
                        this.menuSelection = counters[0];
                    }
                    inputLocked = false;
                    // Kind 0 is the closing fade; every committed choice requests the opening
                    // fade, kind 1, for the next screen.
                    if (finishedTransition == 0) {
                        nextTransition = 1;
                        // The language list leads to the sound prompt, the sound prompt to the
                        // plain menu, and the exit prompt to exit, phase 15 or back to the menu.
                        if (subState == 101) {
                            loadLanguage(GameCanvas.selectedLanguage);
                            subState = 104;
                            phase = 1;
                        } else if (subState == 104) {
                            subState = 100;
                            phase = 1;
                        } else if (subState == 105) {
                            if (menuChoice == 0) {
                                if (GameCanvas.demoMode) {
                                    phase = 15;
                                } else {
                                    exitApp();
                                }
                            } else {
                                subState = 100;
                                phase = 1;
                            }
                        } else if (GameState.menuTexts[counters[0]] == 0) {
                            phase = 3;
                        } else if (GameState.menuTexts[counters[0]] == 2) {
                            if (GameCanvas.demoMode) {
                                demoTextIndex = 2;
                                phase = 13;
                            } else {
                                phase = 8;
                            }
                        } else if (GameState.menuTexts[counters[0]] == 8) {
                            optionRow = 0;
                            phase = 2;
                        } else if (GameState.menuTexts[counters[0]] == 10) {
                            phase = 11;
                        } else if (GameState.menuTexts[counters[0]] == 12) {
                            subState = 105;
                            phase = 1;
                        }
                    }
                }
            } else if (state == 2) {
                if (!inputLocked) {
                    counters[0] = 0;
                    counters[1] = 0;
                    // Up and down wrap optionRow over optionCount rows; select changes the setting
                    // of the current row at once, before anything is saved.
                    if (downPressed()) {
                        if (++optionRow > GameState.optionCount - 1) {
                            optionRow = 0;
                        }
                    } else if (upPressed()) {
                        if (--optionRow < 0) {
                            optionRow = GameState.optionCount - 1;
                        }
                    } else if (selectPressed()) {
                        if (optionRow == 0) {
                            // XOR with 1 flips style between 0 and 1, which also picks
                            // the music track 0 + style.
                            style = (byte) (style ^ 1);
                        } else if (optionRow == 1) {
                            if (super.soundEnabled > 0) {
                                stopSound();
                            }
                            // 1 - soundEnabled flips between 0 and 1; sound is stopped before it
                            // is turned off and the title music is restarted after it is turned
                            // on.
                            super.soundEnabled = 1 - super.soundEnabled;
                            if (super.soundEnabled > 0) {
                                playSound(0 + style, 1);
                            }
                        } else if (optionRow == 2) {
                            // The language cycles and is loaded immediately, and the soft-key
                            // labels are set again from the new texts.
                            GameCanvas.selectedLanguage++;
                            if (GameCanvas.selectedLanguage >= GameCanvas.languageCount) {
                                GameCanvas.selectedLanguage = 0;
                            }
                            loadLanguage(GameCanvas.selectedLanguage);
                            setMessage(GameCanvas.commandTexts[11], GameCanvas.commandTexts[2]);
                        }
                    } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                        try {
                            GameCanvas.openRecords();
                            GameCanvas.writeByte(4, style);
                            GameCanvas.writeInt(2, super.soundEnabled);
                            GameCanvas.writeByte(1, (byte) GameCanvas.selectedLanguage);
                        } catch (Exception e1) {
                        }
                        GameCanvas.closeRecords();
                        nextTransition = 0;
                    }
                } else if (transitionFinished()) {
                    inputLocked = false;
                    if (finishedTransition == 0) {
                        phase = 1;
                        subState = 100;
                        nextTransition = 1;
                    }
                }
            } else if (state != 13 && state != 11) {
                if (state == 3) {
                    // In the level choice the theme changes every 20 levels, unlike the every-5
                    // rule changeState uses when a level starts.
                    if (style == 0) {
                        stats[3] = 0;
                    } else {
                        stats[3] = 1 + stats[2] / 20 % 4;
                    }
                    if (!inputLocked) {
                        // The best time is reread only when the level changed during this frame,
                        // which avoids a record read on every frame.
                        int previousLevel = stats[2];
                        if (leftPressed()) {
                            if (--stats[2] < 0) {
                                stats[2] = this.openLevels - 1;
                            }
                        } else if (rightPressed()) {
                            if (++stats[2] >= this.openLevels) {
                                stats[2] = 0;
                            }
                        } else if ((downPressed() || upPressed()) && !GameCanvas.demoMode) {
                            if (downPressed()) {
                                // Jumps of 10 wrap around openLevels. With openLevels 80, 5 - 10 gives 75
                                // and 75 + 10 gives 5. Jumps are not offered in demoMode.
                                if ((stats[2] -= 10) < 0) {
                                    stats[2] += this.openLevels;
                                }
                            } else if (upPressed() && (stats[2] += 10) >= this.openLevels) {
                                stats[2] -= this.openLevels;
                            }
                        }
                        if ((super.keyTimers[2] & right_soft_key) != 0) {
                            nextTransition = 0;
                        } else if (selectPressed()) {
                            phase = 5;
                            // Levels 0..79 play their group's demo first, once per group per
                            // session; example, starting level 23 the first time plays group 1's
                            // demo before level 23 itself.
                            if (stats[2] < 80 && !groupReplayShown[stats[2] / 20]) {
                                groupReplayShown[stats[2] / 20] = true;
                                phase = 4;
                            }
                        }
                        if (stats[2] != previousLevel) {
                            stats[5] = readBestTime(stats[2]);
                        }
                    } else if (transitionFinished()) {
                        inputLocked = false;
                        if (finishedTransition == 0) {
                            phase = 1;
                            subState = 100;
                            nextTransition = 1;
                        }
                    }
                } else if (state == 4) {
                    if (subState == 0) {
                        // loadMap maps 100 + group to map.bin entry 80 + group, a separate map for
                        // each group's demo.
                        loadMap(100 + stats[2] / 20 % 4);
                        buildLevel();
                        // Each level load resets player entries 4..12 and 16, with 7 set to -1,
                        // and leaves the others as they are.
                        this.player[4] = 0;
                        this.player[5] = 0;
                        this.player[6] = 0;
                        this.player[7] = -1;
                        this.player[8] = 0;
                        this.player[9] = 0;
                        this.player[10] = 0;
                        this.player[11] = 0;
                        this.player[12] = 0;
                        this.player[16] = 0;
                        setMessage(GameCanvas.commandTexts[1], null);
                        playSound(0 + style, 1);
                        clearKeyState();
                        subState = 1;
                    } else if (subState == 1) {
                        // The replay runs until stats[4] reaches 200, fire or 5 is newly pressed,
                        // or the left soft key is down. replayKeys is indexed by
                        // stats[4] for every value below 200, so it needs at least 200 entries.
                        if (stats[4] != 200 && (super.keyTimers[2] & (fire_key | num5_key)) == 0 && (GameCanvas.keyState & left_soft_key) == 0) {
                            // Feed this frame's recorded input into the key state.
                            super.keyTimers[1] = super.keyTimers[0];
                            super.keyTimers[0] = this.replayKeys[stats[4]];
                            // Live fire and 5 keys are merged into the replayed mask so a
                            // real press reaches keyTimers[2] and ends the replay at the check
                            // above on the next frame.
                            super.keyTimers[0] |= flushKeyState() & (fire_key | num5_key);
                            // keyTimers[2] holds only keys that are down this frame but were up
                            // last frame. For example, previous 0b0110 and current 0b0011 give
                            // 0b0001. The later checks that read keyTimers[2] react once per press,
                            // not once per held frame.
                            super.keyTimers[2] = ~super.keyTimers[1] & super.keyTimers[0];
                            // keyTimers[3] to keyTimers[10] count how many frames in a row each mask
                            // has been held, and drop to 0 on the first frame it is released. The
                            // editor uses counts above 3 as auto-repeat.
                            if ((super.keyTimers[0] & left_key) != 0) {
                                super.keyTimers[3]++;
                            } else {
                                super.keyTimers[3] = 0;
                            }
                            if ((super.keyTimers[0] & right_key) != 0) {
                                super.keyTimers[4]++;
                            } else {
                                super.keyTimers[4] = 0;
                            }
                            if ((super.keyTimers[0] & up_key) != 0) {
                                super.keyTimers[5]++;
                            } else {
                                super.keyTimers[5] = 0;
                            }
                            if ((super.keyTimers[0] & down_key) != 0) {
                                super.keyTimers[6]++;
                            } else {
                                super.keyTimers[6] = 0;
                            }
                            if ((super.keyTimers[0] & (left_key | num4_key)) != 0) {
                                super.keyTimers[7]++;
                            } else {
                                super.keyTimers[7] = 0;
                            }
                            if ((super.keyTimers[0] & (right_key | num6_key)) != 0) {
                                super.keyTimers[8]++;
                            } else {
                                super.keyTimers[8] = 0;
                            }
                            if ((super.keyTimers[0] & (up_key | num2_key)) != 0) {
                                super.keyTimers[9]++;
                            } else {
                                super.keyTimers[9] = 0;
                            }
                            if ((super.keyTimers[0] & (down_key | num8_key)) != 0) {
                                super.keyTimers[10]++;
                            } else {
                                super.keyTimers[10] = 0;
                            }
                            stats[4]++;
                            // player[8] is rechecked for each actor, so once it goes negative
                            // during the loop the remaining actors are skipped this frame.
                            for (int i1 = 0; i1 < this.enemies.length; i1++) {
                                if (this.player[8] >= 0) {
                                    updateActor(i1);
                                }
                            }
                            stepInput();
                            // When the last item is taken (stats[8] reaches 0), hidden tile 6
                            // cells become ladders with kind 1; those in row 0 also get the
                            // special bit that lets the player clear the level by climbing to
                            // them. Setting -1 makes this happen once per level.
                            if (stats[8] == 0) {
                                stats[8] = -1;
                                for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                    for (int i2 = 0; i2 < this.mapSize[0]; i2++) {
                                        if (getTile(i2, i1) == 6) {
                                            this.tiles[i1][i2] = 3;
                                            this.tileFlags[i1][i2] = 1;
                                            if (i1 == 0) {
                                                this.tileFlags[i1][i2] = (byte) (this.tileFlags[i1][i2] | 16);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // The demo ends at frame 200 or on fire, 5 or the left soft key, and
                            // play of the chosen level follows through phase 5.
                            phase = 5;
                        }
                        // Positive holeTimers entries count down one per frame. On reaching 0, the
                        // cell becomes tile 1 with flag 2. A 3 changes the tile on the third
                        // frame, and entries of 0 or below are left alone.
                        for (short s = 0; s < this.mapSize[1]; s++) {
                            for (short s1 = 0; s1 < this.mapSize[0]; s1++) {
                                if (this.holeTimers[s][s1] > 0) {
                                    byte[] row = this.holeTimers[s];
                                    row[s1] = (byte) (row[s1] - 1);
                                    if (this.holeTimers[s][s1] == 0) {
                                        this.tiles[s][s1] = 1;
                                        this.tileFlags[s][s1] = 2;
                                    }
                                }
                            }
                        }
                        // clampScroll keeps the camera on the player after the actors and the
                        // player have moved.
                        clampScroll();
                    }
                } else if (state == 5) {
                    if (subState == 0) {
                        // subState 0 only refreshes the best time here; render draws the level
                        // card on this frame, asks for a 3 s hold and moves to subState 1 itself.
                        stats[5] = readBestTime(stats[2]);
                        GameCanvas.frameImageData = null;
                    } else if (subState == 1) {
                        loadMap(stats[2]);
                        buildLevel();
                        this.player[4] = 0;
                        this.player[5] = 0;
                        this.player[6] = 0;
                        this.player[7] = -1;
                        this.player[8] = 0;
                        this.player[9] = 0;
                        this.player[10] = 0;
                        this.player[11] = 0;
                        this.player[12] = 0;
                        this.player[16] = 0;
                        // The first time a level loads in this session the camera pans across the
                        // map (subState 2); later loads of it, such as after losing a life, go
                        // straight to the banner.
                        if (!this.stageCleared[stats[2]]) {
                            this.stageCleared[stats[2]] = true;
                            subState = 2;
                            // Pan setup: [0] target scroll, [1] closeness threshold, [2] speed
                            // starting at -6 px per frame, [3] edge bounces, [4] a flag for a
                            // skipped pan.
                            counters[0] = this.scroll[0];
                            counters[1] = 6;
                            counters[2] = -counters[1];
                            counters[3] = 0;
                            counters[4] = 0;
                        } else {
                            subState = 3;
                            nextTransition = 2;
                        }
                    } else if (subState == 2) {
                        this.prevScroll[0] = this.scroll[0];
                        this.prevScroll[1] = this.scroll[1];
                        // The pan ends once it has bounced off both edges and comes within the
                        // threshold of the target; the bounce count keeps it from stopping at
                        // once, since it starts at the target. Example: target 60, speed 6 and
                        // scroll 56 after the second bounce give |60 - 56| = 4 <= 6, so scroll
                        // snaps to 60.
                        if (counters[3] >= 2 && Math.abs(counters[0] - this.scroll[0]) <= counters[1]) {
                            this.scroll[0] = counters[0];
                            subState = 3;
                            nextTransition = 2;
                        } else {
                            this.scroll[0] = this.scroll[0] + counters[2];
                            if (counters[4] == 0) {
                                if (this.scroll[0] < 0) {
                                    this.scroll[0] = 0;
                                    counters[2] = counters[2] * (-1);
                                    counters[3]++;
                                } else if (this.scroll[0] > (this.mapSize[0] - 10) * 12) {
                                    this.scroll[0] = (this.mapSize[0] - 10) * 12;
                                    counters[2] = counters[2] * (-1);
                                    counters[3]++;
                                }
                                // Fire or 5 skips the pan: speed 12 toward the target, the bounce
                                // count forced to 2, and [4] set so edges and further skips are
                                // ignored.
                                if ((super.keyTimers[2] & (fire_key | num5_key)) != 0) {
                                    counters[1] = 12;
                                    counters[2] = counters[1];
                                    counters[3] = 2;
                                    if (this.scroll[0] > counters[0]) {
                                        counters[2] = counters[2] * (-1);
                                    }
                                    counters[4] = 1;
                                }
                            }
                        }
                    } else if (subState == 3) {
                        // Waits for banner kind 2 to finish, then starts play with the looping
                        // play music (repeat count 999).
                        if (finishedTransition == 2) {
                            inputLocked = false;
                            subState = 10;
                            setMessage(GameCanvas.commandTexts[3], GameCanvas.commandTexts[4]);
                            playSound(2 + style, 999);
                            counters[5] = 0;
                        }
                    } else if (subState == 10) {
                        if (!inputLocked) {
                            if (subMode == 0) {
                                // A set sequenceDone[0] flag clears the level immediately and is
                                // reset, so it acts once.
                                if (GameCanvas.sequenceDone[0]) {
                                    GameCanvas.sequenceDone[0] = false;
                                    clearLevel();
                                }
                                // Outside demoMode, finishing sequence 1 fills record 8 with 79
                                // byte pairs of 0 and 59, stores levelsCleared 78 in record 7, and
                                // moves play to level 78. bs needs at least 160 bytes.
                                if (GameCanvas.sequenceDone[1] && !GameCanvas.demoMode) {
                                    GameCanvas.sequenceDone[1] = false;
                                    try {
                                        GameCanvas.openRecords();
                                        byte[] times = GameCanvas.readBytes(8);
                                        for (int i1 = 0; i1 < 79; i1++) {
                                            times[i1 * 2] = 0;
                                            times[(i1 * 2) + 1] = 59;
                                            GameCanvas.writeBytes(8, times);
                                        }
                                        times[158] = 0;
                                        times[159] = -1;
                                        this.levelsCleared = 78;
                                        GameCanvas.writeInt(7, this.levelsCleared);
                                        stats[2] = 78;
                                    } catch (Exception e1) {
                                    }
                                    GameCanvas.closeRecords();
                                    clearLevel();
                                }
                                // stats[4] counts play frames; clearLevel turns it into the
                                // recorded time by dividing by 10.
                                stats[4] = stats[4] + 1;
                                // counters[5] counts frames with no key held and restarts at 0 on
                                // any held key; render blinks a hint once it reaches 40.
                                counters[5] = counters[5] + 1;
                                if (super.keyTimers[0] != 0) {
                                    counters[5] = 0;
                                }
                                for (int i1 = 0; i1 < this.enemies.length; i1++) {
                                    if (this.player[8] >= 0) {
                                        updateActor(i1);
                                    }
                                }
                                stepInput();
                                // The same hidden-ladder reveal as in demo play, followed here by
                                // the bonus tile check.
                                if (stats[8] == 0) {
                                    stats[8] = -1;
                                    for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                        for (int i2 = 0; i2 < this.mapSize[0]; i2++) {
                                            if (getTile(i2, i1) == 6) {
                                                this.tiles[i1][i2] = 3;
                                                this.tileFlags[i1][i2] = 1;
                                                if (i1 == 0) {
                                                    this.tileFlags[i1][i2] = (byte) (this.tileFlags[i1][i2] | 16);
                                                }
                                            }
                                        }
                                    }
                                    int i1;
                                    // The check adds the hundreds digit of stats[1] and stats[10].
                                    // For example, stats[1] = 2300 gives 3, and with stats[10] = 2
                                    // the sum is 5, a multiple of 5, so the cell under player[2],
                                    // player[3] becomes tile 15.
                                    if ((i1 = stats[1] % 1000 / 100 + stats[10]) % 5 == 0) {
                                        int i2 = this.player[2] / 12;
                                        int i3 = this.player[3] / 12;
                                        this.tiles[i3][i2] = 15;
                                    }
                                }
                                for (short s = 0; s < this.mapSize[1]; s++) {
                                    for (short s1 = 0; s1 < this.mapSize[0]; s1++) {
                                        if (this.holeTimers[s][s1] > 0) {
                                            byte[] row = this.holeTimers[s];
                                            row[s1] = (byte) (row[s1] - 1);
                                            if (this.holeTimers[s][s1] == 0) {
                                                this.tiles[s][s1] = 1;
                                                this.tileFlags[s][s1] = 2;
                                            }
                                        }
                                    }
                                }
                                clampScroll();
                                // The pause menu opens when paused is set or 0 is newly
                                // pressed while player[8] is at least 0. counters[1] saves the
                                // scroll to return to, counters[2] is the look speed, and
                                // counters[3] the return speed.
                                if (paused || this.player[8] >= 0 && (super.keyTimers[2] & num0_key) != 0) {
                                    paused = false;
                                    stopSound();
                                    setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    clearKeyState();
                                    subMode = 1;
                                    counters[0] = 0;
                                    counters[1] = this.scroll[0];
                                    counters[2] = 6;
                                    counters[3] = 9;
                                    playSound(-1, 1);
                                }
                            } else if (subMode == 1) {
                                // row runs from 2 to 6. Row 2 resumes, 3 looks around, 4 sets
                                // player[8] to -1 and resumes, 5 toggles sound, and 6 asks to
                                // quit.
                                int row = 2 + counters[0];
                                if (!upPressed() && !downPressed()) {
                                    if (selectPressed()) {
                                        if (row == 2) {
                                            subMode = 2;
                                            paused = false;
                                            clearKeyState();
                                        } else if (row == 3) {
                                            setMessage(null, GameCanvas.commandTexts[2]);
                                            subMode = 3;
                                        } else if (row == 4) {
                                            this.player[8] = -1;
                                            this.player[10] = 0;
                                            setMessage(null, null);
                                            subMode = 2;
                                        } else if (row == 5) {
                                            super.soundEnabled = 1 - super.soundEnabled;
                                        } else if (row == 6) {
                                            setMessage(GameCanvas.commandTexts[5], GameCanvas.commandTexts[6]);
                                            subMode = 6;
                                        }
                                    } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                                        subMode = 2;
                                    }
                                } else {
                                    // Moving onto row 5 shows commandTexts[11] on the left label
                                    // and moving off it restores commandTexts[1]; the cursor wraps
                                    // over rows 2..6 through counters[0] values 0..4.
                                    if (row == 5) {
                                        setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    }
                                    if (upPressed()) {
                                        if (--counters[0] < 0) {
                                            counters[0] = 4;
                                        }
                                    } else if (downPressed() && ++counters[0] > 4) {
                                        counters[0] = 0;
                                    }
                                    if (2 + counters[0] == 5) {
                                        setMessage(GameCanvas.commandTexts[11], GameCanvas.commandTexts[2]);
                                    }
                                }
                            } else if (subMode == 3) {
                                // Look around: left and right scroll 6 px per frame within the
                                // map, and the right soft key returns to the pause menu with the
                                // camera where it was left.
                                this.prevScroll[0] = this.scroll[0];
                                this.prevScroll[1] = this.scroll[1];
                                if ((super.keyTimers[0] & (left_key | num4_key)) != 0) {
                                    if ((this.scroll[0] = this.scroll[0] - counters[2]) < 0) {
                                        this.scroll[0] = 0;
                                    }
                                } else if ((super.keyTimers[0] & (right_key | num6_key)) != 0) {
                                    if ((this.scroll[0] = this.scroll[0] + counters[2]) > (this.mapSize[0] - 10) * 12) {
                                        this.scroll[0] = (this.mapSize[0] - 10) * 12;
                                    }
                                } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                                    setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    subMode = 1;
                                }
                            } else if (subMode == 2) {
                                this.prevScroll[0] = this.scroll[0];
                                this.prevScroll[1] = this.scroll[1];
                                // The camera returns at 9 px per frame; example, target 60 from 20
                                // goes 29, 38, 47, 56, then snaps to 60, and play resumes with its
                                // music.
                                if (Math.abs(counters[1] - this.scroll[0]) <= counters[3]) {
                                    this.scroll[0] = counters[1];
                                    setMessage(GameCanvas.commandTexts[3], GameCanvas.commandTexts[4]);
                                    playSound(2 + style, 999);
                                    subMode = 0;
                                } else if (counters[1] > this.scroll[0]) {
                                    this.scroll[0] = this.scroll[0] + counters[3];
                                } else {
                                    this.scroll[0] = this.scroll[0] - counters[3];
                                }
                            } else if (subMode == 6) {
                                if ((super.keyTimers[2] & left_soft_key) != 0) {
                                    // Quitting saves stats[1] to record 5 only when it beats
                                    // the high score.
                                    if (stats[1] > highScore) {
                                        highScore = stats[1];
                                        try {
                                            GameCanvas.openRecords();
                                            GameCanvas.writeInt(5, highScore);
                                        } catch (Exception e1) {
                                        }
                                        GameCanvas.closeRecords();
                                    }
                                    // Quitting fades out and then returns to the title through the
                                    // shared transitionFinished branch below.
                                    subMode = 0;
                                    nextTransition = 0;
                                } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                                    setMessage(GameCanvas.commandTexts[1], GameCanvas.commandTexts[2]);
                                    subMode = 1;
                                }
                            }
                        } else if (transitionFinished()) {
                            inputLocked = false;
                            if (finishedTransition == 0) {
                                phase = 1;
                                subState = 100;
                                nextTransition = 1;
                            }
                        }
                    } else if (subState == 20) {
                        // finishedTransition 3 records the result, and finishedTransition 4 goes to phase 6.
                        if (finishedTransition == 3) {
                            inputLocked = false;
                            subState = 50;
                        } else if (finishedTransition == 4) {
                            inputLocked = false;
                            phase = 6;
                        }
                    }
                    // This is not an else-if, so subState 50 set by finishedTransition 3 just above is
                    // handled in the same frame.
                    if (subState == 50) {
                        // A negative stats[5] means no time is stored yet. Only that first
                        // completion bumps levelsCleared and persists it in record 7. A smaller
                        // stats[4] (fewer frames) replaces the stored value, so 850 replaces 900.
                        if (stats[5] < 0 || stats[4] < stats[5]) {
                            if (stats[5] < 0) {
                                this.levelsCleared++;
                                try {
                                    GameCanvas.openRecords();
                                    GameCanvas.writeInt(7, this.levelsCleared);
                                } catch (Exception e1) {
                                }
                                GameCanvas.closeRecords();
                            }
                            stats[5] = stats[4];
                            writeBestTime(stats[2], stats[5]);
                        }
                        // The high score is checked and saved on every win, whether or not the
                        // time improved.
                        if (stats[1] > highScore) {
                            highScore = stats[1];
                            try {
                                GameCanvas.openRecords();
                                GameCanvas.writeInt(5, highScore);
                            } catch (Exception e1) {
                            }
                            GameCanvas.closeRecords();
                        }
                        subState = 51;
                    } else if (subState == 51) {
                        setMessage(GameCanvas.commandTexts[1], null);
                        playSound(6 + style, 1);
                        // Advances to the next level now, and subState 52 waits for select before
                        // leaving.
                        stats[2]++;
                        subState = 52;
                    } else if (subState == 52 && selectPressed()) {
                        // When levelsCleared equals openLevels, every level counts as cleared and play
                        // moves to phase 7, or to phase 13 with demoTextIndex 0 in demoMode. With
                        // openLevels 80, that happens once levelsCleared is 80.
                        if (this.levelsCleared == this.openLevels && this.levelsCleared < 101) {
                            if (GameCanvas.demoMode) {
                                demoTextIndex = 0;
                                phase = 13;
                            } else {
                                phase = 7;
                            }
                        } else {
                            // After the last open level, play returns to the level choice at 0.
                            // Levels below 80 continue directly, with a group's demo first when
                            // stats[2] is a multiple of 20 and that group's demo has not been
                            // shown; levels 80 and up always go straight to phase 5.
                            if (stats[2] == this.openLevels) {
                                stats[2] = 0;
                                phase = 3;
                            } else if (stats[2] < 80) {
                                phase = 5;
                                if (stats[2] % 20 == 0 && !this.groupReplayShown[stats[2] / 20]) {
                                    this.groupReplayShown[stats[2] / 20] = true;
                                    phase = 4;
                                }
                            } else {
                                phase = 5;
                            }
                        }
                    }
                } else if (state == 6) {
                    // The high score is saved once on entry; after that the left soft key starts a
                    // new game at the level choice and the right one returns to the title.
                    if (subState == 0) {
                        if (stats[1] > highScore) {
                            highScore = stats[1];
                            try {
                                GameCanvas.openRecords();
                                GameCanvas.writeInt(5, highScore);
                            } catch (Exception e1) {
                            }
                            GameCanvas.closeRecords();
                        }
                        subState = 1;
                    } else if ((super.keyTimers[2] & left_soft_key) != 0) {
                        phase = 3;
                    } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                        phase = 1;
                    }
                } else if (state == 7) {
                    if (subState == 0) {
                        // Only a levelsCleared of exactly 80 offers raising openLevels to 100, which is
                        // stored in record 6 and makes levels 80..99 selectable.
                        if (this.levelsCleared == 80) {
                            if ((super.keyTimers[2] & (left_soft_key | fire_key | num5_key)) != 0) {
                                this.openLevels = 100;
                                try {
                                    GameCanvas.openRecords();
                                    GameCanvas.writeInt(6, this.openLevels);
                                } catch (Exception e1) {
                                }
                                GameCanvas.closeRecords();
                                subState = 1;
                            }
                        } else if ((super.keyTimers[2] & (right_soft_key | fire_key | num5_key)) != 0) {
                            phase = 1;
                        }
                    } else if (subState == 1 && (super.keyTimers[2] & (left_soft_key | fire_key | num5_key)) != 0) {
                        phase = 5;
                    }
                } else if (state == 8) {
                    // Custom levels live in the slots from 110 on.
                    if (subMode == 0) {
                        if (subState == 0) {
                            // readSlotBestTime loads the slot's map into tiles and mapSize as a
                            // side effect, and returns -1000 for an empty slot.
                            stats[5] = readSlotBestTime(110 + stats[2]);
                            setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                            subState = 1;
                        } else if (!inputLocked) {
                            if (subState == 1) {
                                // A null menuItems means no popup is open. While one is open, up
                                // and down move cursorRow with wraparound, and select acts only once
                                // slideSpeed is 0.
                                if (super.menuItems == null) {
                                    // Left and right wrap over the 10 slots and reread each slot's
                                    // state, which also reloads that slot's map.
                                    if (leftPressed()) {
                                        if (--stats[2] < 0) {
                                            stats[2] = 9;
                                        }
                                        stats[5] = readSlotBestTime(110 + stats[2]);
                                    } else if (rightPressed()) {
                                        if (++stats[2] >= 10) {
                                            stats[2] = 0;
                                        }
                                        stats[5] = readSlotBestTime(110 + stats[2]);
                                    }
                                    if ((super.keyTimers[2] & left_soft_key) != 0) {
                                        // The left soft key opens the popup: an empty slot offers
                                        // edit (gameTexts[59]) and back; a used slot also offers a
                                        // test run (gameTexts[58]) and delete (gameTexts[62]).
                                        if (stats[5] == -1000) {
                                            super.menuItems = new String[]{GameCanvas.gameTexts[59], GameCanvas.commandTexts[2]};
                                        } else if (stats[5] < 0) {
                                            super.menuItems = new String[]{GameCanvas.gameTexts[58], GameCanvas.gameTexts[59], GameCanvas.gameTexts[62], GameCanvas.commandTexts[2]};
                                        } else {
                                            super.menuItems = new String[]{GameCanvas.gameTexts[58], GameCanvas.gameTexts[59], GameCanvas.gameTexts[62], GameCanvas.commandTexts[2]};
                                        }
                                        super.cursorRow = 0;
                                        super.slideStep = 1;
                                        super.slideSpeed = 1;
                                    }
                                    // Fire or 5 is a shortcut: an empty slot opens the editor and
                                    // a used slot starts a test run. The first theme's images are
                                    // loaded before either.
                                    if ((super.keyTimers[2] & (fire_key | num5_key)) != 0) {
                                        subState = 0;
                                        if (stats[5] == -1000) {
                                            setSkin(1);
                                            loadStagePacks(0);
                                            subMode = 1;
                                            subState = 0;
                                        } else {
                                            setSkin(1);
                                            loadStagePacks(0);
                                            subMode = 2;
                                            subState = 0;
                                        }
                                    }
                                    if ((super.keyTimers[2] & right_soft_key) != 0) {
                                        nextTransition = 0;
                                    }
                                } else if (downPressed()) {
                                    if (++super.cursorRow >= super.menuItems.length) {
                                        super.cursorRow = 0;
                                    }
                                } else if (upPressed()) {
                                    if (--super.cursorRow < 0) {
                                        super.cursorRow = super.menuItems.length - 1;
                                    }
                                } else if (selectPressed() && super.slideSpeed == 0) {
                                    // Back closes the popup by reversing its slide (slideSpeed -1)
                                    // rather than clearing menuItems here.
                                    if (super.menuItems[super.cursorRow].equals(GameCanvas.commandTexts[2])) {
                                        subState = 1;
                                        super.slideStep = 5;
                                        super.slideSpeed = -1;
                                    } else if (super.menuItems[super.cursorRow].equals(GameCanvas.gameTexts[62])) {
                                        super.menuItems = null;
                                        setMessage(GameCanvas.commandTexts[5], GameCanvas.commandTexts[6]);
                                        subState = 2;
                                    } else if (super.menuItems[super.cursorRow].equals(GameCanvas.gameTexts[59])) {
                                        super.menuItems = null;
                                        setMessage(null, null);
                                        setSkin(1);
                                        loadStagePacks(0);
                                        subMode = 1;
                                        subState = 0;
                                    } else if (super.menuItems[super.cursorRow].equals(GameCanvas.gameTexts[58])) {
                                        super.menuItems = null;
                                        setMessage(null, null);
                                        setSkin(1);
                                        loadStagePacks(0);
                                        subMode = 2;
                                        subState = 0;
                                    }
                                }
                            } else if (subState == 2) {
                                // Confirmed delete: a zero width makes saveMap store only a 0
                                // header, which loadMap then reports as an empty slot, and the
                                // slot's best-time bytes are cleared as well.
                                if ((super.keyTimers[2] & left_soft_key) != 0) {
                                    short[] size = this.mapSize;
                                    this.mapSize[1] = 0;
                                    size[0] = 0;
                                    saveMap(110 + stats[2]);
                                    subState = 0;
                                } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                                    subState = 0;
                                }
                            }
                        } else if (transitionFinished()) {
                            inputLocked = false;
                            if (finishedTransition == 0) {
                                phase = 1;
                                subState = 100;
                                nextTransition = 1;
                            }
                        }
                    } else if (subMode == 1) {
                        if (subState == 0) {
                            // An empty slot starts as a fresh 10 x 10 grid of zeros. Otherwise the
                            // slot's map is loaded. The editor images load only once, while
                            // editorBackImage is null.
                            if (stats[5] == -1000) {
                                this.mapSize[0] = 10;
                                this.mapSize[1] = 10;
                                this.tiles = new byte[this.mapSize[1]][this.mapSize[0]];
                            } else {
                                loadMap(110 + stats[2]);
                            }
                            // stats[3] is set to 1 so the map is drawn with the first theme's tile
                            // images while editing.
                            stats[3] = 1;
                            if (GameCanvas.editorBackImage == null) {
                                GameCanvas.editorBackImage = loadImage("/lebg.png");
                                GameCanvas.rowImages[0] = loadImage("/letb0.png");
                                GameCanvas.rowImages[1] = loadImage("/letb1.png");
                            }
                            // The cursor starts at column 5, row 5, with the number pad on the
                            // right side (counters[3] = 1).
                            counters[0] = 5;
                            counters[1] = 5;
                            counters[3] = 1;
                            setMessage(GameCanvas.commandTexts[12], GameCanvas.commandTexts[0]);
                            subState = 1;
                            counters[5] = 0;
                        } else if (subState == 1 && !inputLocked) {
                            // The cursor moves on a new press or, once a key has been held more
                            // than 3 frames, on every frame; it stops at 0 and 9 instead of
                            // wrapping.
                            if ((super.keyTimers[2] & left_key) == 0 && super.keyTimers[3] <= 3) {
                                if (((super.keyTimers[2] & right_key) != 0 || super.keyTimers[4] > 3) && ++counters[0] > 9) {
                                    counters[0] = 9;
                                }
                            } else if (--counters[0] < 0) {
                                counters[0] = 0;
                            }
                            if ((super.keyTimers[2] & up_key) == 0 && super.keyTimers[5] <= 3) {
                                if (((super.keyTimers[2] & down_key) != 0 || super.keyTimers[6] > 3) && ++counters[1] > 9) {
                                    counters[1] = 9;
                                }
                            } else if (--counters[1] < 0) {
                                counters[1] = 0;
                            }
                            // The pad changes sides with a gap: it goes to the right once the
                            // cursor column drops below 3 and to the left once it passes 6, so
                            // columns 3..6 keep the current side and the pad does not flicker.
                            if (counters[3] == 0 && counters[0] < 3) {
                                counters[3] = 1;
                            } else if (counters[3] == 1 && counters[0] > 6) {
                                counters[3] = 0;
                            }
                            // The lowest held digit key picks the tile value 0..9. -1
                            // means nothing is painted this frame.
                            byte typedTile = -1;
                            if ((super.keyTimers[0] & num0_key) != 0) {
                                typedTile = 0;
                            } else if ((super.keyTimers[0] & num1_key) != 0) {
                                typedTile = 1;
                            } else if ((super.keyTimers[0] & num2_key) != 0) {
                                typedTile = 2;
                            } else if ((super.keyTimers[0] & num3_key) != 0) {
                                typedTile = 3;
                            } else if ((super.keyTimers[0] & num4_key) != 0) {
                                typedTile = 4;
                            } else if ((super.keyTimers[0] & num5_key) != 0) {
                                typedTile = 5;
                            } else if ((super.keyTimers[0] & num6_key) != 0) {
                                typedTile = 6;
                            } else if ((super.keyTimers[0] & num7_key) != 0) {
                                typedTile = 7;
                            } else if ((super.keyTimers[0] & num8_key) != 0) {
                                typedTile = 8;
                            } else if ((super.keyTimers[0] & num9_key) != 0) {
                                typedTile = 9;
                            }
                            // A new press of the value already in the cell erases it to 0, and
                            // clearing the key state keeps the held key from writing the value
                            // again on the next frame.
                            if (super.keyTimers[2] != 0 && this.tiles[counters[1]][counters[0]] == typedTile) {
                                typedTile = 0;
                                clearKeyState();
                            }
                            if (typedTile >= 0) {
                                // Only one start tile (9) may exist: placing one clears every
                                // other 9 first.
                                if (typedTile == 9) {
                                    for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                        for (int i2 = 0; i2 < this.mapSize[0]; i2++) {
                                            if (this.tiles[i1][i2] == 9) {
                                                this.tiles[i1][i2] = 0;
                                            }
                                        }
                                    }
                                } else if (typedTile == 8) {
                                    // At most 8 enemy tiles (8) are allowed: when 8 already exist
                                    // the cell keeps its current value. Example: with 8 placed,
                                    // pressing 8 on an empty cell writes 0 back.
                                    int enemyCount = 0;
                                    for (int i2 = 0; i2 < this.mapSize[1]; i2++) {
                                        for (int i3 = 0; i3 < this.mapSize[0]; i3++) {
                                            if (this.tiles[i2][i3] == 8) {
                                                enemyCount++;
                                            }
                                        }
                                    }
                                    if (enemyCount >= 8) {
                                        typedTile = this.tiles[counters[1]][counters[0]];
                                    }
                                }
                                // Writes the typed value at the cursor, after the rules above may
                                // have turned it into 0 or the cell's old value.
                                this.tiles[counters[1]][counters[0]] = typedTile;
                            }
                            // The left soft key saves and sets stats[5] to -1, and the right soft
                            // key discards and rereads the slot's value.
                            if ((super.keyTimers[2] & (left_soft_key | right_soft_key)) != 0) {
                                if ((super.keyTimers[2] & left_soft_key) != 0) {
                                    saveMap(110 + stats[2]);
                                    stats[5] = -1;
                                } else {
                                    stats[5] = readSlotBestTime(110 + stats[2]);
                                }
                                setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                                subMode = 0;
                                subState = 1;
                            }
                            // The soft-key bar is shown while the cursor is in rows 0..6. Lower rows
                            // only cap softkeyBarDelay at 5.
                            if (counters[1] < 7) {
                                raiseSoftkeyBar();
                            } else if (GameCanvas.softkeyBarDelay > 5) {
                                GameCanvas.softkeyBarDelay = 5;
                            }
                        }
                    } else if (subMode == 2) {
                        if (subState == 0) {
                            stats[3] = 1;
                            loadMap(110 + stats[2]);
                            // When buildLevel reports false, frames still count but no actor or
                            // tile updates run.
                            this.boardReady = buildLevel();
                            // A test run starts with 3 lives and zero score, but a death ends the
                            // run through subState 20 rather than costing a life.
                            stats[0] = 3;
                            stats[1] = 0;
                            stats[10] = 0;
                            this.player[4] = 0;
                            this.player[5] = 0;
                            this.player[6] = 0;
                            this.player[7] = -1;
                            this.player[8] = 0;
                            this.player[9] = 0;
                            this.player[10] = 0;
                            this.player[11] = 0;
                            this.player[12] = 0;
                            this.player[16] = 0;
                            // tilesCopy is row-major, index row * width + column. With width 10,
                            // row 2 column 3 is 23.
                            this.tilesCopy = new byte[this.mapSize[1] * this.mapSize[0]];
                            for (int i1 = 0; i1 < this.mapSize[1]; i1++) {
                                System.arraycopy(this.tiles[i1], 0, this.tilesCopy, this.mapSize[0] * i1, this.mapSize[0]);
                            }
                            setMessage(GameCanvas.commandTexts[3], GameCanvas.commandTexts[4]);
                            playSound(2 + style, 999);
                            subState = 10;
                        }
                        if (subState == 10) {
                            // Test run: frames and idle time count as in play, and the 0 key ends
                            // the run without storing a time.
                            stats[4] = stats[4] + 1;
                            counters[5] = counters[5] + 1;
                            if (super.keyTimers[0] != 0) {
                                counters[5] = 0;
                            }
                            if ((super.keyTimers[2] & num0_key) != 0) {
                                subState = 20;
                            } else if (this.boardReady) {
                                for (int i1 = 0; i1 < this.enemies.length; i1++) {
                                    if (this.player[8] >= 0) {
                                        updateActor(i1);
                                    }
                                }
                                stepInput();
                                if (stats[8] == 0) {
                                    // Unlike play, only the first tile 6 found in row order gets
                                    // the special bit, whatever row it is in.
                                    int i1 = 0;
                                    stats[8] = -1;
                                    int i2 = 0;
                                    for (int i3 = 0; i3 < this.mapSize[1]; i3++) {
                                        for (int i4 = 0; i4 < this.mapSize[0]; i4++) {
                                            if (getTile(i4, i3) == 6) {
                                                this.tiles[i3][i4] = 3;
                                                this.tileFlags[i3][i4] = 1;
                                                if (i2 == 0) {
                                                    i2 = 1;
                                                    this.tileFlags[i3][i4] = (byte) (this.tileFlags[i3][i4] | 16);
                                                }
                                            }
                                        }
                                    }
                                }
                                for (short s2 = 0; s2 < this.mapSize[1]; s2++) {
                                    for (short s3 = 0; s3 < this.mapSize[0]; s3++) {
                                        if (this.holeTimers[s2][s3] > 0) {
                                            byte[] row = this.holeTimers[s2];
                                            row[s3] = (byte) (row[s3] - 1);
                                            if (this.holeTimers[s2][s3] == 0) {
                                                this.tiles[s2][s3] = 1;
                                                this.tileFlags[s2][s3] = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (subState == 20) {
                            // Leaves the test run for the slot list without rereading stats[5].
                            playSound(-1, 1);
                            setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                            subMode = 0;
                            subState = 1;
                        } else if (subState == 50) {
                            // A won test run stores stats[4], already cut to a time by clearLevel,
                            // as the slot's best when no time is stored or the new one is lower.
                            if (stats[5] < 0 || stats[5] > stats[4]) {
                                stats[5] = stats[4];
                                writeBestTime(110 + stats[2], stats[4]);
                            }
                            playSound(6 + style, 1);
                            setMessage(GameCanvas.commandTexts[1], null);
                            subState = 51;
                        } else if (subState == 51 && selectPressed()) {
                            // After a won test run, select rereads the slot, which reloads its
                            // map, and returns to the slot list.
                            playSound(-1, 1);
                            stats[5] = readSlotBestTime(110 + stats[2]);
                            setMessage(GameCanvas.gameTexts[57], GameCanvas.commandTexts[2]);
                            subMode = 0;
                            subState = 1;
                        }
                    }
                } else if (state == 15) {
                    if (subState == 0) {
                        if (downPressed()) {
                            // firstVisibleLine scrolls the text lines from 0 up to
                            // textLines.length - visibleLines.
                            if (GameCanvas.firstVisibleLine < GameCanvas.textLines.length - GameCanvas.visibleLines) {
                                GameCanvas.firstVisibleLine++;
                            }
                        } else if (upPressed() && GameCanvas.firstVisibleLine > 0) {
                            GameCanvas.firstVisibleLine--;
                        }
                    }
                    // In state 15, select or 60 frames after the first step loads the next bonus
                    // level. subState 1, 2 and 3 give themes 3, 4 and 2, and after the last level
                    // the app exits.
                    if (selectPressed() || subState > 0 && GameCanvas.frameCounter > 60) {
                        subState++;
                        if (subState - 1 < bonusLevels.length) {
                            GameCanvas.frameCounter = 0;
                            // Bonus levels force style 1 and use the skin that matches their
                            // theme.
                            style = 1;
                            stats[2] = bonusLevels[subState - 1];
                            stats[3] = 2 + (subState % 3);
                            stats[4] = 0;
                            loadStagePacks(stats[3] - 1);
                            setSkin(stats[3] - 1 + 1);
                            loadMap(stats[2]);
                            buildLevel();
                            setMessage(GameCanvas.commandTexts[1], null);
                        } else {
                            exitApp();
                        }
                    }
                }
            } else if (!inputLocked) {
                // In states 11 and 13, left and right cycle subState 0..2 through help, about and credits
                // lines, and each change resets the scroll to the top.
                if (state == 11 && (leftPressed() || rightPressed())) {
                    if (leftPressed()) {
                        if (--subState < 0) {
                            subState = 2;
                        }
                    } else if (rightPressed() && ++subState > 2) {
                        subState = 0;
                    }
                    if (subState == 0) {
                        GameCanvas.textLines = GameCanvas.helpLines;
                    }
                    if (subState == 1) {
                        GameCanvas.textLines = GameCanvas.aboutLines;
                    }
                    if (subState == 2) {
                        GameCanvas.textLines = GameCanvas.creditsLines;
                    }
                    GameCanvas.firstVisibleLine = 0;
                } else if (downPressed()) {
                    if (GameCanvas.firstVisibleLine < GameCanvas.textLines.length - GameCanvas.visibleLines) {
                        GameCanvas.firstVisibleLine++;
                    }
                } else if (upPressed()) {
                    if (GameCanvas.firstVisibleLine > 0) {
                        GameCanvas.firstVisibleLine--;
                    }
                } else if ((super.keyTimers[2] & right_soft_key) != 0) {
                    // The right soft key leaves help or demo text with the closing fade.
                    nextTransition = 0;
                }
            } else if (transitionFinished()) {
                inputLocked = false;
                if (finishedTransition == 0) {
                    phase = 1;
                    subState = 100;
                    nextTransition = 1;
                }
            }
        } catch (Throwable e2) {
        }
    }
    
    /**
     * Any finishedTransition of -1 or below means no transition has finished.
     */
    public final boolean transitionFinished() {
        if (finishedTransition > -1) {
            return true;
        }
        return false;
    }
    
    /**
     * Draws the current state's screen into graphics. Most coordinates are relative to the 120x120
     * area, since drawText, drawImageAt and the icon helpers add areaLeft and areaTop, while
     * background fills use screen coordinates.
     */
    public final void render(final Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Every state except the splash starts from font 0.
        if (state > 0) {
            this.selectFont(0);
        }
        // packLoadedThisFrame takes over every state, including the splash.
        if (GameState.packLoadedThisFrame) {
            this.drawBackground();
            this.drawGauge(graphics, GameState.counters[3], GameState.loadTotal);
        }
        else if (GameState.state == 0) {
            graphics.setColor(colorWhite);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The image is centred on the screen.
            graphics.drawImage(GameCanvas.logoImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        else if (GameState.state == 1) {
            this.drawBackground();
            if (GameState.subState == 101) {
                this.selectFont(1);
                // Each language row takes one font line plus 1 px, and the box adds 8 px of
                // margin.
                int lineStep = GameCanvas.fonts[GameCanvas.fontIndex].lineHeight + 1;
                int boxHeight = GameCanvas.languageCount * lineStep + 8;
                int boxTop;
                // When the language list does not fit with at least 2 px above it, font 0 is used
                // and the line step shrinks until the top offset is no longer negative. For
                // example, height 160, softkeyBarHeight 20, line step 12 and 10 languages give a box
                // of 10*12+8 = 128 and a top of (160-20-128)/2 = 6.
                if ((boxTop = (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - boxHeight) / 2) < 2) {
                    this.selectFont(0);
                    lineStep = GameCanvas.fonts[GameCanvas.fontIndex].lineHeight + 2;
                    do {
                        --lineStep;
                        boxHeight = GameCanvas.languageCount * lineStep + 8;
                    } while ((boxTop = (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - boxHeight) / 2) < 0);
                }
                // The language box is two thirds of the screen width plus 20 px wide, centred by
                // drawTiledArea.
                this.drawTiledArea(graphics, 20 + GameCanvas.screenWidth * 2 / 3, boxTop, boxHeight);
                for (int i = 0; i < GameCanvas.languageCount; ++i) {
                    GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, GameCanvas.languageNames[i], 40 + GameCanvas.areaLeft, boxTop + 5 + i * lineStep, Graphics.TOP | Graphics.LEFT);
                }
                // The > marker sits on the selected language's row.
                GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, ">", 26 + this.getAnimOffset(4, 3) + GameCanvas.areaLeft, boxTop + 5 + GameCanvas.selectedLanguage * lineStep, Graphics.TOP | Graphics.LEFT);
            }
            else if (GameState.subState == 104) {
                this.drawCenteredDialog(graphics, GameCanvas.gameTexts[25]);
            }
            else if (GameState.subState == 105) {
                this.drawCenteredDialog(graphics, GameCanvas.gameTexts[30]);
            }
            else {
                // The title image is placed half of areaTop above the play area's top edge.
                final int titleY = -GameCanvas.areaTop / 2;
                final int copyrightY = GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - GameCanvas.copyrightImage.getHeight() - GameCanvas.areaTop / 4 - GameCanvas.areaTop - 2;
                this.drawImageCentered(graphics, GameCanvas.titleImage, titleY);
                if( GameCanvas.demoMode )
                {
                    this.selectFont( 1 );
                    // DEMO is drawn across the title in demoMode.
                    this.drawText( graphics, "DEMO", 76 - getAnimOffset( 8, 3 ), titleY + 34 );
                }
                int textY = titleY + GameCanvas.titleImage.getHeight() + GameCanvas.areaTop / 4 + 5;
                // Font 2 plus the cursor index gives each menu entry its own font variant.
                this.selectFont(2 + GameState.counters[0]);
                // menu entry 4 shows the high score instead of a text pair
                if (GameState.menuTexts[GameState.counters[0]] == 4) {
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[5], textY);
                }
                else {
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[GameState.menuTexts[GameState.counters[0]]], textY);
                }
                this.drawArrows(graphics, 2, 106, textY, this.getAnimOffset(4, 3));
                final int midY = (textY + this.getFontHeight() / 2 + copyrightY) / 2;
                this.selectFont(1);
                textY = midY - this.getFontHeight() / 2;
                if (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight < 140) {
                    textY = textY + 5;
                }
                if (GameState.menuTexts[GameState.counters[0]] == 4) {
                    this.drawCenteredText(graphics, new StringBuffer().append("").append(formatNumber(GameState.highScore)).toString(), textY);
                }
                else {
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[GameState.menuTexts[GameState.counters[0]] + 1], textY);
                }
                this.drawImageCentered(graphics, GameCanvas.copyrightImage, copyrightY);
            }
        }
        else if (GameState.state == 2) {
            // Box height is the header plus optionCount rows of 15 px, plus margins. With 3 options
            // that is 54 + boxTitleHeight. The top centres the box in the height above
            // softkeyBarHeight.
            final int boxHeight = 3 + super.boxTitleHeight + optionCount * 15 + 6;
            final int boxTop = 0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - boxHeight) / 2;
            this.drawBackground();
            this.drawTiledArea(graphics, 122, GameCanvas.areaTop + boxTop, boxHeight);
            final int titleY = boxTop + 3;
            this.selectFont(2 + this.menuSelection);
            this.drawCenteredText(graphics, GameCanvas.gameTexts[8], titleY);
            int rowY;
            final int firstRowY = rowY = titleY + super.boxTitleHeight;
            this.selectFont(1);
            // The style row shows gameTexts[19] for style 0 and gameTexts[20] for style 1.
            this.drawText(graphics, new StringBuffer().append(GameCanvas.gameTexts[18]).append("  ").append(GameCanvas.gameTexts[(this.style == 0) ? 19 : 20]).toString(), 13, rowY);
            rowY += 15;
            this.drawText(graphics, GameCanvas.gameTexts[21], 13, rowY);
            this.drawIndicator(graphics, 13 + GameCanvas.measureText(GameCanvas.gameTexts[21]) + 6, rowY, super.soundEnabled > 0);
            if (GameCanvas.languageCount > 1) {
                rowY += 15;
                // Language names wider than 54 px get one separating space instead of two.
                if (GameCanvas.measureText(GameCanvas.languageNames[GameCanvas.selectedLanguage]) > 54) {
                    this.drawText(graphics, new StringBuffer().append(GameCanvas.gameTexts[24]).append(" ").append(GameCanvas.languageNames[GameCanvas.selectedLanguage]).toString(), 13, rowY);
                }
                else {
                    this.drawText(graphics, new StringBuffer().append(GameCanvas.gameTexts[24]).append("  ").append(GameCanvas.languageNames[GameCanvas.selectedLanguage]).toString(), 13, rowY);
                }
            }
            this.drawText(graphics, ">", 3 + this.getAnimOffset(4, 3), firstRowY + this.optionRow * 15);
        }
        else if (GameState.state == 13 || GameState.state == 11) {
            // visibleLines serves as the number of visible list rows, 12 px each, the same count
            // drawItemList loops over.
            final int boxHeight = 3 + super.boxTitleHeight + 5 + GameCanvas.visibleLines * 12 + 8;
            final int boxTop = 0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - boxHeight) / 2;
            this.drawBackground();
            this.drawTiledArea(graphics, 118, GameCanvas.areaTop + boxTop, boxHeight);
            int titleY = boxTop + 3;
            this.selectFont(2 + this.menuSelection);
            if (GameState.state == 11) {
                // Help pages take their titles from gameTexts 32..34 by subState.
                this.drawCenteredText(graphics, GameCanvas.gameTexts[32 + GameState.subState], titleY);
            }
            else if (GameState.state == 13) {
                this.drawCenteredText(graphics, "demo", titleY);
            }
            if (GameState.state == 11) {
                this.drawArrows(graphics, 12, 96, titleY, this.getAnimOffset(4, 3));
            }
            this.drawItemList(graphics, titleY + super.boxTitleHeight);
        }
        else if (GameState.state == 3) {
            this.drawBackground();
            this.drawTiledArea(graphics, 114, GameCanvas.areaTop + 10, 96);
            this.selectFont(2);
            this.drawCenteredText(graphics, GameCanvas.gameTexts[41], 16);
            final int levelY = 16 + this.getFontHeight() + 2;
            // Shown one-based, so stats[2] = 0 reads 1.
            final int count = GameState.stats[2] + 1;
            this.drawCenteredText(graphics, new StringBuffer().append("").append(count).toString(), levelY);
            this.drawArrows(graphics, 34, 74, levelY, this.getAnimOffset(4, 3));
            final int bestY = levelY + this.getFontHeight() + 4;
            this.selectFont( 1 );
            String time = formatTime( GameState.stats[5] );
            this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[52]).append("  ").append(time).toString(), bestY );
        }
        else if (GameState.state == 4) {
            // smallScreen lifts the play area by 10 px.
            final int mapY = GameCanvas.mapTop - (GameCanvas.smallScreen ? 10 : 0);
            this.drawMap(graphics, mapY);
            // Player icons take 20 slots per style.
            this.drawPlayerIcon(graphics, this.style * 20 + this.player[9], this.player[0] - this.scroll[0] - 6, this.player[1] - this.scroll[1] - 6 + mapY);
            for (int l = 0; l < this.enemies.length; ++l) {
                // Enemies whose 12 px body lies wholly outside the 120 px view are skipped;
                // example, with scroll 0 an enemy at x 130 has its left edge at 124, past 120, and
                // is not drawn.
                if (this.enemies[l][0] + 6 - this.scroll[0] >= 0 && this.enemies[l][0] - 6 - this.scroll[0] <= 120) {
                    // Active enemies ([8] = 0) use the second half of their frames while carrying
                    // an item ([11] nonzero); respawning ones ([8] = 1) use the first half.
                    if (this.enemies[l][8] == 0) {
                        if (this.enemies[l][11] == 0) {
                            // Enemy frames take 26 slots per style, 13 per frame set.
                            this.drawEnemyIcon(graphics, this.style * 26 + this.enemies[l][9], this.enemies[l][0] - this.scroll[0] - 6, this.enemies[l][1] - this.scroll[1] - 6 + mapY);
                        }
                        else {
                            this.drawEnemyIcon(graphics, this.style * 26 + 13 + this.enemies[l][9], this.enemies[l][0] - this.scroll[0] - 6, this.enemies[l][1] - this.scroll[1] - 6 + mapY);
                        }
                    }
                    else if (this.enemies[l][8] == 1) {
                        this.drawEnemyIcon(graphics, this.style * 26 + this.enemies[l][9], this.enemies[l][0] - this.scroll[0] - 6, this.enemies[l][1] - this.scroll[1] - 6 + mapY);
                    }
                }
            }
            this.drawPlayFrame(graphics);
            // The first 20 demo frames show a banner over the map.
            if ( GameState.stats[4] < 20 )
            {
                int lineY = 8 + mapY;
                this.selectFont( 2 );
                this.drawRow(graphics, lineY, GameCanvas.getFontHeight() - 3);
                this.drawCenteredText(graphics, GameCanvas.gameTexts[27], lineY );
            }
        }
        else if (GameState.state == 5) {
            if ( GameState.subState == 0) {
                // The level card: floor columns, the level number, lives and the best time. render
                // also advances subState to 1 here and asks renderFrame to hold this frame for
                // 3000 ms, during which update does not run.
                this.cacheTiles(GameCanvas.screenColumns, GameCanvas.screenRows, false);
                this.drawCachedTiles(graphics);
                this.drawTiledArea(graphics, 114, GameCanvas.areaTop + 10, 92);
                this.selectFont(2);
                this.drawCenteredText(graphics, new StringBuffer().append(GameCanvas.gameTexts[36]).append(" ").append(GameState.stats[2] + 1).toString(), 16);
                int lineY = 16 + this.getFontHeight() + 4;
                this.selectFont(1);
                // Lives show as the first player frame of the current style followed by x and the
                // count.
                this.drawPlayerIcon(graphics, 20 * this.style, 40, lineY + 2);
                this.drawText(graphics, new StringBuffer().append("x ").append(GameState.stats[0] ).toString(), 58, lineY);
                lineY += this.getFontHeight() + 4 + 4;
                String time = formatTime( GameState.stats[5] );
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[52]).append(" ").append(time).toString(), lineY );
                this.frameTimes[2] = 3000L;
                GameState.subState = 1;
            }
            else if (GameState.subState > 1 && GameState.subState <= 20) {
                this.drawMap(graphics, GameCanvas.mapTop);
                this.drawSprites(graphics);
                this.drawPlayFrame(graphics);
                // Idle hint: counters[5] at 40..47 hides it, 48..55 shows it, 56..63 hides it, and
                // so on in 8-frame halves.
                if( subMode == 0 && counters[5] >= 40 && ( ( counters[5] / 8 ) & 1 ) == 0 ) {
                    this.selectFont( 4 );
                    String text = GameCanvas.gameTexts[56];
                    drawText( graphics, text, -GameCanvas.areaLeft + GameCanvas.screenWidth - GameCanvas.measureText( text ), -GameCanvas.areaTop + GameCanvas.headerHeight + 3 );
                }
                if (GameState.subMode == 1) {
                    this.selectFont(2);
                    int titleGap = this.getFontHeight() + 5;
                    if (GameCanvas.screenHeight < 130) {
                        titleGap -= 5;
                    }
                    // Pause box: 4 px margins, the title gap and five 15 px rows (75 px).
                    final int boxHeight = 4 + titleGap + 75 + 4;
                    final int boxTop = (GameCanvas.screenHeight + GameCanvas.headerHeight + 4 - GameCanvas.softkeyBarHeight - boxHeight) / 2;
                    this.drawTiledArea(graphics, 120, boxTop, boxHeight);
                    final int titleY = -GameCanvas.areaTop + boxTop + 4;
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[28], titleY);
                    int lineY;
                    final int firstLineY = lineY = titleY + titleGap;
                    this.selectFont(1);
                    drawText( graphics, GameCanvas.gameTexts[29], 13, lineY );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[42], 13, lineY );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[43], 13, lineY );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[21], 13, lineY );
                    drawIndicator( graphics, 13 + GameCanvas.measureText( GameCanvas.gameTexts[21] ) + 6, lineY, super.soundEnabled > 0 );
                    lineY += 15;
                    drawText( graphics, GameCanvas.gameTexts[44], 13, lineY );
                    this.drawText(graphics, ">", 3 + this.getAnimOffset(4, 3), firstLineY + GameState.counters[0]*15 );
                }
                else if (GameState.subMode == 3) {
                    this.selectFont(2);
                    int leftArrowX = 4 - this.getAnimOffset(6, 3);
                    int rightArrowX = 104 + this.getAnimOffset(6, 3);
                    // Arrows only appear on the sides where the map extends beyond the view.
                    if (this.scroll[0] > 0) {
                        this.drawText( graphics, "<", leftArrowX, 54 );
                    }
                    if (this.scroll[0] < (this.mapSize[0] - 10) * 12) {
                        this.drawText( graphics, ">", rightArrowX, 54 );
                    }
                    // The hint shows for 5 of every 15 frames.
                    if( GameCanvas.frameCounter % 15 < 5 ) {
                        String text = GameCanvas.gameTexts[42];
                        this.selectFont( 1 );
                        this.drawText( graphics, text, -GameCanvas.areaLeft + GameCanvas.screenWidth - GameCanvas.measureText( text ), -GameCanvas.areaTop + GameCanvas.headerHeight + 5 );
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
                // Centres the 119 px panel in the height above softkeyBarHeight.
                final int boxTop = 0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - 119) / 2;
                this.drawTiledArea(graphics, 114, GameCanvas.areaTop + boxTop, 119);
                final int titleY = boxTop + 5;
                this.selectFont(2);
                this.drawCenteredText(graphics, GameCanvas.gameTexts[16], titleY);
                final int belowTitleY = titleY + this.getFontHeight();
                // nextInt() % 3 gives -2..2, so the image shakes by up to 2 px on each frame.
                final int imageX = (120 - this.getImageWidth(GameCanvas.gameOverImage) >> 1) + this.random.nextInt() % 3;
                final int imageY = belowTitleY + this.random.nextInt() % 3;
                this.drawImageAt(graphics, GameCanvas.gameOverImage, imageX, imageY);
                final int scoreY = belowTitleY + 46;
                this.selectFont(1);
                String score = formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[53]).append(" ").append(score).toString(), scoreY );
                final int highScoreY = scoreY + this.getFontHeight() + 3;
                formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[5]).append(" ").append(formatNumber(GameState.highScore)).toString(), highScoreY );
            }
        }
        else if (GameState.state == 7) {
            this.drawBackground();
            if (GameState.subState == 0) {
                final int boxTop = 0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - 119) / 2;
                this.drawTiledArea(graphics, 116, GameCanvas.areaTop + boxTop, 119);
                final int titleY = boxTop + 5;
                this.selectFont(2);
                this.drawCenteredText(graphics, GameCanvas.gameTexts[17], titleY);
                final int imageY = titleY + this.getFontHeight() + 0;
                this.drawImageCentered(graphics, GameCanvas.endingImage, imageY);
                final int scoreY = imageY + 48;
                this.selectFont(1);
                String score = formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[53]).append(" ").append(score).toString(), scoreY );
                final int highScoreY = scoreY + this.getFontHeight() + 3;
                formatNumber(GameState.stats[1]);
                this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[5]).append(" ").append(formatNumber(GameState.highScore)).toString(), highScoreY );
            }
            else if ( GameState.subState == 1) {
                this.drawCenteredDialog(graphics, GameCanvas.gameTexts[37]);
            }
        }
        else if ( GameState.state == 8) {
            if (GameState.subMode == 0) {
                if (GameState.subState > 0) {
                    this.drawBackground();
                    int panelY = 0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - 90) / 2;
                    this.drawTiledArea(graphics, 114, GameCanvas.areaTop + panelY, 90);
                    panelY += 5;
                    this.selectFont(2);
                    this.drawCenteredText(graphics, GameCanvas.gameTexts[41], panelY);
                    final int slotY = panelY + this.getFontHeight() + 2;
                    final int count = GameState.stats[2] + 1;
                    this.drawCenteredText(graphics, new StringBuffer().append(GameCanvas.gameTexts[45]).append(" ").append(count).toString(), slotY);
                    // The arrows stop moving while the popup is open.
                    this.drawArrows(graphics, 18, 90, slotY, ((super.menuItems == null) ? this.getAnimOffset(4, 3) : 0));
                    final int timeY = slotY + this.getFontHeight() + 4;
                    this.selectFont(1);
                    
                    // -1000 marks an empty slot, and other negative values a map with no time yet.
                    if ( GameState.stats[5] == -1000 ) {
                        this.drawCenteredText( graphics, GameCanvas.gameTexts[46], timeY );
                    }
                    else if ( GameState.stats[5] < 0 ) {
                        this.drawCenteredText( graphics, GameCanvas.gameTexts[47], timeY );
                    }
                    else {
                        String time = formatTime( GameState.stats[5] );
                        this.drawCenteredText( graphics, new StringBuffer().append(GameCanvas.gameTexts[52]).append("  ").append(time).toString(), timeY );
                    }
                    // The delete prompt redraws the background over the slot panel before the
                    // dialog.
                    if (GameState.subState == 2) {
                        this.drawBackground();
                        this.drawCenteredDialog(graphics, GameCanvas.gameTexts[26]);
                    }
                }
            }
            else if (GameState.subMode == 1) {
                if (GameState.subState == 1) {
                    final int columns = GameCanvas.screenWidth / 12 + 1;
                    int rows = (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight) / 12 + 1;
                    // With smallScreen set, the rows cover the full height instead of stopping above
                    // softkeyBarHeight.
                    if (GameCanvas.smallScreen) {
                        rows = GameCanvas.screenHeight / 12 + 1;
                    }
                    for (int cell = 0; cell < rows * columns; ++cell) {
                        // Index to grid: column is cell % columns and row is cell / columns.
                        graphics.drawImage(GameCanvas.skinDarkImage, cell % columns * 12, cell / columns * 12, Graphics.TOP | Graphics.LEFT);
                    }
                    this.drawMap(graphics, GameCanvas.editorMapTop);
                    this.drawPlayFrame(graphics);
                    this.drawSelectionBox(graphics, 12 * GameState.counters[0], 12 * GameState.counters[1]);
                    // With counters[3] at 0 the pad starts at x 1. With 1 it starts at 92 +
                    // areaLeft, which leaves 28 px to the 120 px edge.
                    this.drawNumberPad(graphics, -GameCanvas.areaLeft + 1 + GameState.counters[3] * ( 120 + GameCanvas.areaLeft - 1 - 28 ), 6 + GameCanvas.editorMapTop );
                }
            }
            else if (GameState.subMode == 2) {
                if (GameState.subState >= 10 && GameState.subState <= 20) {
                    this.drawMap(graphics, GameCanvas.mapTop);
                    if (this.boardReady) {
                        // Test runs always use sprite sets 20 and 26, the style 1 frames, whatever
                        // style is set.
                        this.drawPlayerIcon(graphics, 20 + this.player[9], this.player[0] - this.scroll[0] - 6, this.player[1] - this.scroll[1] - 6 + GameCanvas.mapTop);
                        for (int k = 0; k < this.enemies.length; ++k) {
                            if (this.enemies[k][0] + 6 - this.scroll[0] >= 0 && this.enemies[k][0] - 6 - this.scroll[0] <= 120) {
                                if (this.enemies[k][8] == 0) {
                                    if (this.enemies[k][11] == 0) {
                                        this.drawEnemyIcon(graphics, 26 + this.enemies[k][9], this.enemies[k][0] - this.scroll[0] - 6, this.enemies[k][1] - this.scroll[1] - 6 + GameCanvas.mapTop);
                                    }
                                    else {
                                        this.drawEnemyIcon(graphics, 39 + this.enemies[k][9], this.enemies[k][0] - this.scroll[0] - 6, this.enemies[k][1] - this.scroll[1] - 6 + GameCanvas.mapTop);
                                    }
                                }
                                else if (this.enemies[k][8] == 1) {
                                    this.drawEnemyIcon(graphics, 26 + this.enemies[k][9], this.enemies[k][0] - this.scroll[0] - 6, this.enemies[k][1] - this.scroll[1] - 6 + GameCanvas.mapTop);
                                }
                            }
                        }
                    }
                    this.drawPlayFrame(graphics);
                    if (GameState.counters[5] >= 40 && ( ( GameState.counters[5] / 8 ) & 1 ) == 0 ) {
                        this.selectFont( 4 );
                        String text = GameCanvas.gameTexts[56];
                        drawText( graphics, text, -GameCanvas.areaLeft + GameCanvas.screenWidth - GameCanvas.measureText( text ), -GameCanvas.areaTop + GameCanvas.headerHeight + 3 );
                    }
                }
                else if (GameState.subState == 50 || GameState.subState == 51) {
                    this.drawInfo(graphics);
                }
            }
        }
        else if (GameState.state == 15) {
            if (GameState.subState == 0) {
                // 12 px margins above and below visibleLines rows of 12 px.
                final int boxHeight = 12 + GameCanvas.visibleLines * 12 + 12;
                final int boxTop = 0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - boxHeight) / 2;
                this.drawBackground();
                this.drawTiledArea(graphics, 118, GameCanvas.areaTop + boxTop, boxHeight);
                this.drawItemList(graphics, boxTop + 8);
            }
            else {
                // Once a bonus level is loaded, the map and sprites are drawn without the side
                // frame or header.
                this.cacheTiles(GameCanvas.screenColumns, GameCanvas.screenRows, false);
                this.drawCachedTiles(graphics);
                this.drawMap(graphics, GameCanvas.mapTop);
                this.drawSprites(graphics);
            }
        }
    }
    
    /**
     * Draws a window of visibleLines labels starting at firstVisibleLine, 12 px apart, with green scroll
     * arrows above and below.
     */
    public final void drawItemList(final Graphics graphics, final int top) {
        final int centerX = GameCanvas.screenWidth / 2;
        int arrowY = GameCanvas.areaTop + top + 1;
        // The up arrow appears only when the list is scrolled down and is longer than the window.
        if (GameCanvas.firstVisibleLine != 0 && GameCanvas.textLines.length > GameCanvas.visibleLines) {
            graphics.setColor(GameState.colorGreen);
            graphics.drawLine(centerX - 2, arrowY + 2, centerX + 3, arrowY + 2);
            graphics.drawLine(centerX - 1, arrowY + 1, centerX + 2, arrowY + 1);
            graphics.drawLine(centerX, arrowY, centerX + 1, arrowY);
        }
        this.selectFont(0);
        for (int j = 0; j < GameCanvas.visibleLines; ++j) {
            if (GameCanvas.firstVisibleLine + j < GameCanvas.textLines.length) {
                this.drawLabelCentered(graphics, GameCanvas.textLines[GameCanvas.firstVisibleLine + j], top + 5 + j * 12);
            }
        }
        // Moves below the last row: visibleLines rows of 12 px plus 6 px.
        arrowY += GameCanvas.visibleLines * 12 + 3 + 3;
        // The down arrow appears while more lines remain below the window.
        if (GameCanvas.firstVisibleLine < GameCanvas.textLines.length - GameCanvas.visibleLines) {
            graphics.setColor(GameState.colorGreen);
            graphics.drawLine(centerX - 2, arrowY + 1, centerX + 3, arrowY + 1);
            graphics.drawLine(centerX - 1, arrowY + 2, centerX + 2, arrowY + 2);
            graphics.drawLine(centerX, arrowY + 3, centerX + 1, arrowY + 3);
        }
    }
    
    /**
     * spread moves both arrows outward by the same amount, so the pair pulses symmetrically.
     */
    public final void drawArrows(final Graphics graphics, final int leftX, final int rightX, final int y, final int spread) {
        this.drawText(graphics, "<", leftX - spread, y);
        this.drawText(graphics, ">", rightX + spread, y);
    }
    
    /**
     * Marks the editor cursor cell with yellow corner brackets; left and y are pixel offsets into
     * the editor map.
     */
    public final void drawSelectionBox(final Graphics graphics, int left, final int y) {
        final int pulse = this.getAnimOffset(4, 3);
        left = GameCanvas.areaLeft + left - 1 - pulse;
        final int top = GameCanvas.areaTop + y + GameCanvas.editorMapTop - pulse;
        // The box grows by 2 * pulse while its origin moves back by pulse, so it pulses around a fixed
        // centre. With pulse = 0 it is 13 by 12.
        final int width = 13 + pulse * 2;
        final int height = 12 + pulse * 2;
        graphics.setColor(255, 255, 50);
        // Each edge draws only its outer thirds, which leaves corner brackets; example, width 13
        // draws x 0..4 and 8..13 along the top.
        graphics.drawLine(left, top, left + width / 3, top);
        graphics.drawLine(left + 2 * width / 3, top, left + width, top);
        graphics.drawLine(left, top + height, left + width / 3, top + height);
        graphics.drawLine(left + 2 * width / 3, top + height, left + width, top + height);
        graphics.drawLine(left, top, left, top + height / 3);
        graphics.drawLine(left, top + 2 * height / 3, left, top + height);
        graphics.drawLine(left + width, top, left + width, top + height / 3);
        graphics.drawLine(left + width, top + 2 * height / 3, left + width, top + height);
    }
    
    /**
     * Draws the editor's key legend: row i shows digit i + 1 with the image that key places. The
     * images match what drawMap shows in the editor: packImages 15..21 for tiles 1..7, 185 (enemy
     * icon 26) for tile 8 and 139 (player icon 20) for tile 9.
     */
    public final void drawNumberPad(final Graphics graphics, final int x, final int y) {
        final int left = GameCanvas.areaLeft + x;
        final int top = GameCanvas.areaTop + y - 2;
        this.selectFont(0);
        final int textX = left + 6;
        final int iconX = left + 2;
        // nine rows, alternating background; number and icon swap sides on odd rows
        for (int i = 0; i < 9; ++i) {
            graphics.drawImage(GameCanvas.rowImages[i % 2], left + 0, top + i * 12, Graphics.TOP | Graphics.LEFT);
            // Odd rows put the digit on the right and the image on the left.
            final int textOffset = 0 + ((i % 2 == 0) ? 0 : 15);
            final int iconOffset = 0 + ((i % 2 == 0) ? 15 : 0);
            drawLabelRaw(graphics, new StringBuffer().append("").append(i + 1).toString(), textX + textOffset, top + i * 12 + 1);
            // Rows 0 to 6 use packImages 15 to 21. Row 6 sits one pixel higher.
            if (i <= 5) {
                graphics.drawImage(super.packImages[15 + i], iconX + iconOffset, top + i * 12 + 2, Graphics.TOP | Graphics.LEFT);
            }
            if (i == 6) {
                graphics.drawImage(super.packImages[15 + i], iconX + iconOffset, top + i * 12 + 2 - 1, Graphics.TOP | Graphics.LEFT);
            }
            // Rows 7 and 8 use packImages outside that run, shifted one pixel left and up.
            if (i == 7) {
                graphics.drawImage(super.packImages[185], iconX + iconOffset - 1, top + i * 12 + 2 - 1, Graphics.TOP | Graphics.LEFT);
            }
            if (i == 8) {
                graphics.drawImage(super.packImages[139], iconX + iconOffset - 1, top + i * 12 + 2 - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the result panel over the floor columns: time and best time, plus score and high score
     * outside the editor.
     */
    public final void drawInfo(Graphics g) {
        drawCachedTiles(g);
        int lineGap;
        int boxHeight;
        // The editor panel is shorter (89 px) with wider 5 px gaps; the others are 114 px with 3
        // px gaps.
        if (state == 8) {
            lineGap = 5;
            boxHeight = 89;
        } else {
            lineGap = 3;
            boxHeight = 114;
        }
        // Vertically center the info box in the area above the softkey bar
        final int boxTop = 0 - areaTop + (screenHeight - softkeyBarHeight - boxHeight) / 2;
        drawTiledArea(g, 114, areaTop + boxTop, boxHeight);
        final int titleY = boxTop + ((state == 8) ? 8 : (5));
        selectFont(2);
        drawCenteredText(g, gameTexts[15], titleY);
        // Each following line moves down by one font height plus lineGap.
        final int timeY = titleY + getFontHeight() + lineGap;
        selectFont(1);
        String timeText = formatTime(stats[4]);
        drawCenteredText(g, new StringBuffer().append(gameTexts[51]).append(" ").append(timeText).toString(), timeY);
        final int bestY = timeY + getFontHeight() + lineGap;
        String bestText = formatTime(stats[5]);
        drawCenteredText(g, new StringBuffer().append(gameTexts[52]).append(" ").append(bestText).toString(), bestY);
        final int scoreY = bestY + getFontHeight() + lineGap;
        if (state != 8) {
            String scoreText = formatNumber(stats[1]);
            drawCenteredText(g, new StringBuffer().append(gameTexts[53]).append(" ").append(scoreText).toString(), scoreY);
            final int highScoreY = scoreY + getFontHeight() + lineGap;
            String highScoreText = formatNumber(highScore);
            drawCenteredText(g, new StringBuffer().append(gameTexts[5]).append(" ").append(highScoreText).toString(), highScoreY);
        }
    }

    /**
     * Fills the background with the first cached column strip, one copy per 12 px across the
     * screen, at y 0 and again at y 120.
     */
    public final void drawCachedTiles(Graphics g) {
        // State 8 always gets the tiled background, even when style is 0.
        if (style == 0 && state != 8) {
            g.setColor(colorBlack);
            g.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        for (int i = 0; i < screenColumns + 1; i++) {
            g.drawImage(super.columnImages[0], 0 + i * 12, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(super.columnImages[0], 0 + i * 12, 120, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Adds the soft-key bar to the buffer. The bar is drawn once into softkeyBarImage and reused
     * until setMessage clears it; while a popup is open it is also drawn straight into the buffer
     * on every frame.
     */
    public final void paintBuffered(Graphics g) {
        selectFont(0);
        if (state == 0) {
            return;
        }
        g.setColor(paletteColors[skinIndex]);
        // Editor frames at subState 0 of subModes 1 and 2 get no bar; those are the frames that
        // set up editing or a test run.
        if (state == 8 && subState == 0 && (subMode == 1 || subMode == 2))
            return;
        g.setClip(0, 0, screenWidth, screenHeight);
        // alignedBar is true for the play-like screens and is passed to drawSoftkeyBar; it only
        // affects the cached image when that image is rebuilt.
        final boolean alignedBar = (phase == 4 || state == 4 || state == 5 || state == 15 || phase == 6 || state == 6 || (state == 8 && subMode != 0));
        final int barTop = screenHeight - softkeyBarHeight;
        // The bar's top sits softkeyBarHeight above the bottom and slides down by softkeyBarOffset. For
        // example, height 320, softkeyBarHeight 40 and softkeyBarOffset 10 give y = 290.
        final int barY = barTop + softkeyBarOffset;
        // The softkey bar is rendered once into a cached image
        if (softkeyBarImage == null) {
            softkeyBarImage = Image.createImage(screenWidth, softkeyBarHeight);
            drawSoftkeyBar(softkeyBarImage.getGraphics(), 0, alignedBar);
        }
        g.drawImage(softkeyBarImage, 0, barY, Graphics.TOP | Graphics.LEFT);
        if (super.menuItems != null) {
            drawSoftkeyBar(g, barY, alignedBar);
        }
    }
    
    // moves the character from the pressed keys and updates its state
    public final void stepInput() {
		// The player array: [0],[1] centre in pixels, [2],[3] start, [4] bit 0 set when moving
		// down or falling and bit 1 when facing right, [5] on a bar, [6] on a ladder, [7] dig side
		// or -1, [8] 0 alive or -1 dying, [9] frame, [10] animation count, [11] items taken, [12]
		// this step's action, [13] 2 inside a solid tile, [16] on an enemy. actionTaken stops
		// later key checks once one action happened.
		int actionTaken = 0;
		int wasFalling = 0;
		// standing on an enemy in the previous step
		int dir = player[16];
		
		// The falling state has to be read before player[12] is cleared below. Otherwise a
		// falling character could not land on an enemy it only meets in this step.
		if (player[12] == 64)
		{
			wasFalling = 1;
		}
		
		// resets states and directions
		player[12] = 0;
		player[16] = 0;
		
		// Only a living character (player[8] = 0) takes input; -1 runs the dying branch at the
		// end.
		if (player[8] == 0)
		{
			if (player[7] < 0)
			{
				if ((player[5] == 0) && (player[6] == 0))
				{
					// standing on an enemy?
					if ((wasFalling == 1) || (dir == 1))
					{
						for (int enemy = 0; enemy < enemies.length; enemy++)
						{
							// A 12x1 strip at the feet is tested against the top 2 px of each
							// enemy that is not stuck in a hole ([13] = 0).
							if ((enemies[enemy][13] != 0) || (rectsOverlap((player[0] - (12 / 2)), ((player[1] + (12 / 2)) - 1), 12, 1, (enemies[enemy][0] - (12 / 2)), (enemies[enemy][1] - (12 / 2)), 12, 2) != 1))
							{
								continue;
							}
							
							// stands on the enemy
							player[1] = (enemies[enemy][1] - 12);
							player[16] = 1;
							
							break;
						}
					}
					
					// tiles below the character
					byte kindLeft = -1;
					
					// The left sample is skipped at the left edge and then stays -1, which counts
					// as support.
					if ((player[0] - (12 / 2)) >= 0)
					{
						kindLeft = getTileKind(((player[0] - (12 / 2)) / 12), ((player[1] + (12 / 2)) / 12));
					}
					
					byte kindRight = getTileKind((((player[0] + (12 / 2)) - 1) / 12), ((player[1] + (12 / 2)) / 12));
					
					// nothing holds the character: falls
					if (((kindLeft == 0) || (kindLeft == 3)) && ((kindRight == 0) || (kindRight == 3)))
					{
						// Falls 3 px per step and sets the downward bit.
						player[1] += 3;
						player[4] |= 0x01;
						
						int enemy;
						for (enemy = 0; enemy < enemies.length; enemy++)
						{
							if (rectsOverlap((player[0] - (12 / 2)), ((player[1] + (12 / 2)) - 1), 12, 1, (enemies[enemy][0] -
								(12 / 2)), (enemies[enemy][1] - (12 / 2)), 12, 3) != 1)
							{
								continue;
							}
							// lands on the enemy
							player[1] = (enemies[enemy][1] - 12);
							player[16] = 1;
							
							break;
						}
						
						// not landed on an enemy
						if (enemy == enemies.length)
						{
							// align the character to the x axis
							player[0] = (((player[0] / 12) * 12) + (12 / 2));
							// falling
							player[12] = 64;
							
							actionTaken = 1;
						}
					}
					else
					{ // align the character to the y axis
						// Snaps the feet onto the row top; example, y 31 gives ((31 + 6) / 12 - 1)
						// * 12 + 6 = 30.
						player[1] = ((((player[1] + (12 / 2)) / 12) - 1) * 12) + (12 / 2);
					}
				}
				
				// current tile coordinates
				int inp_temp1 = player[0] / 12;
				int inp_temp2 = player[1] / 12;
				
				byte inp_temp3;
				
				// Stepping into tile 5 sets its open bit, after which drawMap shows the tile's own
				// image and getTileType reports 5 instead of 1.
				if ((inp_temp3 = getTile(inp_temp1, inp_temp2)) == 5)
				{
					// sets the tile flag
					if (isTileOpen(inp_temp1, inp_temp2) == 0)
					{
						tileFlags[inp_temp2][inp_temp1] |= 0x20;
					}
				}
				else
				{
					// tile is aligned with the character
					if (((player[0] % 12) == (12 / 2)) && ((3 < (player[1] % 12)) && ((player[1] % 12) <= (12 / 2))))
					{
						// Tile 7 is the item counted in stats[8]; tiles 15..18 are bonus pickups
						// worth 15000, 10000, 6000 and 4000 points.
						if (inp_temp3 == 7)
						{
							if (state != 4)
							{
								// In state 4 the item is still removed, but no points are
								// added.
								stats[1] += 300;
							}
							
							tiles[inp_temp2][inp_temp1] = 0;
							// player[11] counts the items taken, and stats[8] counts
							// the items left.
							player[11]++;
							stats[8]--;
						}
						else if (inp_temp3 == 15)
						{
							if (state != 4)
							{
								stats[1] += 15000;
							}
							
							tiles[inp_temp2][inp_temp1] = 0;
						}
						else if (inp_temp3 == 16)
						{
							if (state != 4)
							{
								stats[1] += 10000;
							}
							
							tiles[inp_temp2][inp_temp1] = 0;
						}
						else if (inp_temp3 == 17)
						{
							if (state != 4)
							{
								stats[1] += 6000;
							}
							
							tiles[inp_temp2][inp_temp1] = 0;
						}
						else if (inp_temp3 == 18)
						{
							if (state != 4)
							{
								stats[1] += 4000;
							}
							
							tiles[inp_temp2][inp_temp1] = 0;
						}
					}
				}
				
				// dig left pressed?
				if ((actionTaken == 0) && ((keyTimers[2] & (left_soft_key | num1_key)) != 0))
				{
					// Dig left targets the column left of the character's tile and the row under
					// its feet; example, x 42 and y 30 give column 2 and row (30 + 11) / 12 = 3.
					inp_temp1 = ((player[0] / 12) - 1);
					inp_temp2 = (((player[1] + 12) - 1) / 12);
					
					// tile below the character
					inp_temp3 = getTileKind((inp_temp1 + 1), inp_temp2);
					
					// diggable tile on the lower left with free space above it?
					if (((getTileType(inp_temp1, (inp_temp2 - 1)) == 0) ||
						(getTileType(inp_temp1, (inp_temp2 - 1)) == 4)) &&
						(getTile(inp_temp1, inp_temp2) == 1))
					{
						byte canDig = 0;
						
						// border and enemy check
						if ((player[6] != 1) && (player[5] != 1) &&
							(inp_temp3 != 1) && (inp_temp3 != 2))
						{
							for (int enemy = 0; enemy < enemies.length; enemy++)
							{
								if (rectsOverlap(((inp_temp1 + 1) * 12), ((inp_temp2) * 12), 12, 1, (enemies[enemy][0] - (12 / 2)), (enemies[enemy][1] - (12 / 2)), 12, 1) != 1)
								{
									continue;
								}
								
								canDig = 1;
								
								break;
							}
						}
						else
						{
							canDig = 1;
						}
						
						if (canDig == 1)
						{
							tiles[inp_temp2][inp_temp1] = 0;
							tileFlags[inp_temp2][inp_temp1] = 0;
							
							// 70 frames until the hole refills: update counts it down, drawMap
							// shades the first frames and the last 12, and updateActor refills it
							// at once if an enemy stands over it while it is still 68 or more.
							holeTimers[inp_temp2][inp_temp1] = 70;
							
							// The character is pulled to its own column centre, and onto the row
							// above the hole unless it stands on an enemy.
							player[0] = (((inp_temp1 + 1) * 12) + (12 / 2));
							
							if (player[16] == 0)
							{
								player[1] = (((inp_temp2 - 1) * 12) + (12 / 2));
							}
							
							// The dig state lasts three steps: player[10] is set to 3 by the
							// animation code below, then counts down in the else branch while
							// player[7] is not negative.
							player[12] = 1;
							// A player[7] of 0 or more means a dig is in progress, and every
							// later step skips movement until the countdown sets it back to -1.
							// The value 0 marks a left dig and 1 a right dig.
							player[7] = 0;
							
							actionTaken = 1;
						}
					}
				}
				
				// dig right pressed?
				if ((actionTaken == 0) && ((keyTimers[2] & (right_soft_key | num3_key)) != 0))
				{
					inp_temp1 = (((player[0] + 12) - 1) / 12);
					inp_temp2 = (((player[1] + 12) - 1) / 12);
					
					// tile below the character
					inp_temp3 = getTileKind((inp_temp1 - 1), inp_temp2);
					
					// diggable tile on the lower right with free space above it?
					if (((getTileType(inp_temp1, (inp_temp2 - 1)) == 0) ||
						(getTileType(inp_temp1, (inp_temp2 - 1)) == 4)) &&
						(getTile(inp_temp1, inp_temp2) == 1))
					{
						byte canDig = 0;
						
						// border and enemy check
						if ((player[6] != 1) && (player[5] != 1) &&
							(inp_temp3 != 1) && (inp_temp3 != 2))
						{
							for (int enemy = 0; enemy < enemies.length; enemy++)
							{
								if (rectsOverlap(((inp_temp1 - 1) * 12), ((inp_temp2) * 12), 12, 1, (enemies[enemy][0] - (12 / 2)), (enemies[enemy][1] - (12 / 2)), 12, 1) != 1)
								{
									continue;
								}
								
								canDig = 1;
								
								break;
							}
						}
						else
						{
							canDig = 1;
						}
						
						if (canDig == 1)
						{
							tiles[inp_temp2][inp_temp1] = 0;
							tileFlags[inp_temp2][inp_temp1] = 0;
							
							holeTimers[inp_temp2][inp_temp1] = 70;
							
							player[0] = (((inp_temp1 - 1) * 12) + (12 / 2));
							
							if (player[16] == 0)
							{
								player[1] = (((inp_temp2 - 1) * 12) + (12 / 2));
							}
							
							player[7] = 1;
							player[12] = 2;
							
							actionTaken = 1;
						}
					}
				}
				
				// up pressed?
				if ((actionTaken == 0) && ((keyTimers[0] & (up_key | num2_key)) != 0))
				{
					// depending on ladder state
					if (player[6] == 1)
					{
						// special tile reached at its center?
						if ((isTileSpecial((player[0] / 12), (player[1] / 12)) == 1) &&
							((player[0] % 12) == (12 / 2)) && ((player[1] % 12) == (12 / 2)))
						{
							clearLevel();
						}
						else
						{
							// The column used for the climb depends on the x offset within the
							// tile: offsets 1..6 use x / 12, 7..11 use (x - 1) / 12, and a tile
							// edge (offset 0) chooses by the facing bit. The character then moves
							// 3 px up when centred, or 3 px toward the column centre otherwise.
							if ((player[0] % 12) == 0)
							{
								if ((player[4] & 0x02) == 0)
								{
									inp_temp3 = 1;
								}
								else
								{
									inp_temp3 = 2;
								}
							}
							else if ((player[0] % 12) <= (12 / 2))
							{
								inp_temp3 = 2;
							}
							else
							{
								inp_temp3 = 1;
							}
							
							if (inp_temp3 == 1)
							{
								// size check
								inp_temp2 = -1;
								
								// tile above the above one
								if ((player[1] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind(((player[0] - 1) / 12), ((player[1] - (12 / 2) - 3) / 12));
								}
								
								// can move?
								if (((inp_temp2 == 0) || (inp_temp2 == 1)) &&
									((getTile(((player[0] - 1) / 12), ((player[1] - 1) / 12)) == 3) ||
									(getTile(((player[0] - 1) / 12), (((player[1] + (12 / 2)) - 1) / 12)) == 3)))
								{
									// align character
									if ((player[0] % 12) == (12 / 2))
									{
										player[1] -= 3;
									}
									else
									{
										inp_temp1 = ((((player[0] - 1) / 12) * 12) + (12 / 2));
										
										// Example: x 44 with centre 42: 44 - 3 = 41 is below 42,
										// so x snaps to 42 rather than overshooting.
										if ((player[0] - 3) < inp_temp1)
										{
											player[0] = inp_temp1;
										}
										else
										{
											player[0] -= 3;
										}
									}
									
									// changes the facing state
									player[4] &= 0xfe;
									player[12] = 4;
									
									actionTaken = 1;
								}
							}
							else if (inp_temp3 == 2)
							{
								// size check
								inp_temp2 = -1;
								
								// tile above the above one
								if ((player[1] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind((player[0] / 12), ((player[1] - (12 / 2) - 3) / 12));
								}
								
								// can move?
								if (((inp_temp2 == 0) || (inp_temp2 == 1)) &&
									((getTile((player[0] / 12), ((player[1] - 1) / 12)) == 3) ||
									(getTile((player[0] / 12), (((player[1] + (12 / 2)) - 1) / 12)) == 3)))
								{
									// align character
									if ((player[0] % 12) == (12 / 2))
									{
										player[1] -= 3;
									}
									else
									{
										inp_temp1 = (((player[0]) / 12) * 12) + (12 / 2);
										
										if ((player[0] + 3) > inp_temp1)
										{
											player[0] = inp_temp1;
										}
										else
										{
											player[0] += 3;
										}
									}
									
									// changes the facing state
									player[4] &= 0xfe;
									player[12] = 4;
									
									actionTaken = 1;
								}
							}
						}
					}
				}
				
				// down pressed?
				if ((actionTaken == 0) && ((keyTimers[0] & (down_key | num8_key)) != 0))
				{
					// Down picks its column the same way as up.
					if (((player[0]) % 12) == 0)
					{
						if ((player[4] & 0x02) == 0)
						{
							inp_temp3 = 1;
						}
						else
						{
							inp_temp3 = 2;
						}
					}
					else if (((player[0]) % 12) <= (12 / 2))
					{
						inp_temp3 = 2;
					}
					else
					{
						inp_temp3 = 1;
					}
					
					// depending on bar state
					if (player[5] == 0)
					{
						// size and ladder check
						if (inp_temp3 == 1)
						{
							if ((getTileKind(((player[0] - 1) / 12), (((player[1] + (12 / 2) - 1) + 3) / 12)) != 2) && ((getTile(((player[0] - 1) / 12), ((player[1] - 1) / 12)) == 3) || (getTile(((player[0] - 1) / 12), (((player[1] + (12 / 2)) - 1) / 12)) == 3) || (getTile(((player[0] - 1) / 12), ((player[1] + (12 / 2)) / 12)) == 3)))
							{
								// align character
								if ((player[0] % 12) == (12 / 2))
								{
									player[1] += 3;
								}
								else
								{
									inp_temp1 = ((((player[0] - 1) / 12) * 12) + (12 / 2));
									
									if ((player[0] - 3) < inp_temp1)
									{
										player[0] = inp_temp1;
									}
									else
									{
										player[0] -= 3;
									}
								}
								
								// changes the facing state
								player[4] |= 0x01;
								player[12] = 8;
								
								actionTaken = 1;
							}
						}
						else if (inp_temp3 == 2)
						{
							if ((getTileKind((player[0] / 12), (((player[1] + (12 / 2) - 1) + 3) / 12)) != 2) && ((getTile((player[0] / 12), ((player[1] - 1) / 12)) == 3) || (getTile((player[0] / 12), (((player[1] + (12 / 2)) - 1) / 12)) == 3) || (getTile((player[0] / 12), ((player[1] + (12 / 2)) / 12)) == 3)))
							{
								// align character
								if ((player[0] % 12) == (12 / 2))
								{
									player[1] += 3;
								}
								else
								{
									inp_temp1 = (((player[0]) / 12) * 12) + (12 / 2);
									
									if ((player[0] + 3) > inp_temp1)
									{
										player[0] = inp_temp1;
									}
									else
									{
										player[0] += 3;
									}
								}
								
								// changes the facing state
								player[4] |= 0x01;
								player[12] = 8;
								
								actionTaken = 1;
							}
						}
					}
					else
					{ // size check
						// From a bar, down drops off: x snaps to the column centre and y moves 3
						// px, unless a solid cell lies just below.
						if (inp_temp3 == 1)
						{
							// move
							if (getTileKind(((player[0] - 1) / 12), (((player[1] + (12 / 2) - 1) + 3) / 12)) != 2)
							{
								player[0] = (((player[0] - 1) / 12) * 12) + (12 / 2);
								
								player[1] += 3;
								
								// changes the facing state
								player[4] |= 0x01;
								player[12] = 8;
								
								actionTaken = 1;
							}
						}
						else if (inp_temp3 == 2)
						{
							if (getTileKind((player[0] / 12), (((player[1] + (12 / 2) - 1) + 3) / 12)) != 2)
							{
								// move
								player[0] = ((player[0] / 12) * 12) + (12 / 2);
								
								player[1] += 3;
								
								// changes the facing state
								player[4] |= 0x01;
								player[12] = 8;
								
								actionTaken = 1;
							}
						}
					}
				}
				
				// left pressed?
				if ((actionTaken == 0) && ((keyTimers[0] & (left_key | num4_key)) != 0))
				{
					// depending on bar state
					if (player[5] == 0)
					{
						// Not on an enemy: the row used is picked from the y offset within the
						// tile, as the column is for climbing, and the move also eases y toward
						// that row's centre.
						if (player[16] == 0)
						{
							// checks to see if diagonal
							if ((player[1] % 12) == 0)
							{
								if ((player[4] & 0x01) == 0)
								{
									inp_temp3 = 1;
								}
								else
								{
									inp_temp3 = 2;
								}
							}
							else if ((player[1] % 12) <= (12 / 2))
							{
								inp_temp3 = 2;
							}
							else
							{
								inp_temp3 = 1;
							}
							
							// size check
							if (inp_temp3 == 1)
							{
								// tile left of the character
								inp_temp2 = -1;
								
								// This guard matters because integer division truncates toward
								// zero: x - 9 = -3 would give column 0 instead of an off-map
								// value.
								if ((player[0] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind(((player[0] - (12 / 2) - 3) / 12), ((player[1] - 1) / 12));
								}
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((player[1] % 12) == (12 / 2))
									{
										player[0] -= 3;
									}
									else
									{
										inp_temp1 = (((player[1] - 1) / 12) * 12) + (12 / 2);
										
										if ((player[1] - 3) < inp_temp1)
										{
											player[1] = inp_temp1;
										}
										else
										{
											player[1] -= 3;
										}
									}
								}
								
								// changes the facing state
								player[4] &= 0xfd;
								player[12] = 16;
								
								actionTaken = 1;
							}
							else if (inp_temp3 == 2)
							{
								inp_temp2 = -1;
								
								// tile left of the character
								if ((player[0] - (12 / 2) - 3) >= 0)
								{
									inp_temp2 = getTileKind(((player[0] - (12 / 2) - 3) / 12), (player[1] / 12));
								}
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((player[1] % 12) == (12 / 2))
									{
										player[0] -= 3;
									}
									else
									{
										inp_temp1 = ((player[1] / 12) * 12) + (12 / 2);
										
										if ((player[1] + 3) > inp_temp1)
										{
											player[1] = inp_temp1;
										}
										else
										{
											player[1] += 3;
										}
									}
									
									// changes the facing state
									player[4] &= 0xfd;
									player[12] = 16;
									
									actionTaken = 1;
								}
							}
						}
						else
						{
							// free space to move to the side?
							inp_temp3 = -1;
							// Standing on an enemy, both the head row and the foot row left of the
							// body must be free.
							byte inp_temp4 = -1;
							
							// tiles left of the character
							if ((player[0] - (12 / 2) - 3) >= 0)
							{
								inp_temp3 = getTileKind(((player[0] - (12 / 2) - 3) / 12), ((player[1] - (12 / 2)) / 12));
								inp_temp4 = getTileKind(((player[0] - (12 / 2) - 3) / 12), (((player[1] + (12 / 2)) - 1) / 12));
							}
							
							if (((inp_temp3 == 0) || (inp_temp3 == 1)) && ((inp_temp4 == 0) || (inp_temp4 == 1)))
							{
								// move
								player[0] -= 3;
								
								// changes the facing state
								player[4] &= 0xfd;
								player[12] = 16;
								
								actionTaken = 1;
							}
						}
					}
					else
					{
						// free space to move to the side?
						inp_temp3 = -1;
						
						// tile left of the character
						if ((player[0] - (12 / 2) - 3) >= 0)
						{
							inp_temp3 = getTileKind(((player[0] - (12 / 2) - 3) / 12), ((player[1] - 1) / 12));
						}
						
						if ((inp_temp3 == 0) || (inp_temp3 == 1))
						{
							// move
							player[0] -= 3;
							
							// changes the facing state
							player[4] &= 0xfd;
							player[12] = 16;
							
							actionTaken = 1;
						}
					}
				}
				
				// right pressed?
				if ((actionTaken == 0) && ((keyTimers[0] & (right_key | num6_key)) != 0))
				{
					// depending on bar state
					if (player[5] == 0)
					{
						if (player[16] == 0)
						{
							// checks to see if diagonal
							if ((player[1] % 12) == 0)
							{
								if ((player[4] & 0x01) == 0)
								{
									inp_temp3 = 1;
								}
								else
								{
									inp_temp3 = 2;
								}
							}
							else if ((player[1] % 12) <= (12 / 2))
							{
								inp_temp3 = 2;
							}
							else
							{
								inp_temp3 = 1;
							}
							
							// size check
							if (inp_temp3 == 1)
							{
								// tile right of the character
								inp_temp2 = getTileKind(((player[0] + (12 / 2) - 1) + 3) / 12, (player[1] - 1) / 12);
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((player[1] % 12) == (12 / 2))
									{
										player[0] += 3;
									}
									else
									{
										inp_temp1 = (((player[1] - 1) / 12) * 12) + (12 / 2);
										
										if ((player[1] - 3) < inp_temp1)
										{
											player[1] = inp_temp1;
										}
										else
										{
											player[1] -= 3;
										}
									}
									
									// changes the facing state
									player[4] |= 0x02;
									player[12] = 32;
								}
							}
							else if (inp_temp3 == 2)
							{
								// tile right of the character
								inp_temp2 = getTileKind(((player[0] + (12 / 2) - 1) + 3) / 12, (player[1] / 12));
								
								// is free to move?
								if ((inp_temp2 == 0) || (inp_temp2 == 1))
								{
									// align the character
									if ((player[1] % 12) == (12 / 2))
									{
										player[0] += 3;
									}
									else
									{
										inp_temp1 = ((player[1] / 12) * 12) + (12 / 2);
										
										if ((player[1] + 3) > inp_temp1)
										{
											player[1] = inp_temp1;
										}
										else
										{
											player[1] += 3;
										}
									}
									
									// changes the facing state
									player[4] |= 0x02;
									player[12] = 32;
								}
							}
						}
						else
						{
							// free space to move to the side?
							// tiles right of the character
							inp_temp3 = getTileKind(((player[0] + (12 / 2) - 1) + 3) / 12, ((player[1] - (12 / 2)) / 12));
							byte inp_temp4 = getTileKind(((player[0] + (12 / 2) - 1) + 3) / 12, (((player[1] + (12 / 2)) - 1) / 12));
							
							if (((inp_temp3 == 0) || (inp_temp3 == 1)) && ((inp_temp4 == 0) || (inp_temp4 == 1)))
							{
								// move
								player[0] += 3;
								
								// changes the facing state
								player[4] |= 0x02;
								player[12] = 32;
							}
						}
					}
					else
					{
						// free space to move to the side?
						// tile right of the character
						inp_temp3 = getTileKind(((player[0] + (12 / 2) - 1) + 3) / 12, ((player[1] - 1) / 12));
						
						if ((inp_temp3 == 0) || (inp_temp3 == 1))
						{
							// move
							player[0] += 3;
							
							// changes the facing state
							player[4] |= 0x02;
							player[12] = 32;
						}
					}
				}
				
				// keeps the character inside the board
				if (player[0] < (12 / 2))
				{
					player[0] = (12 / 2);
				}
				else if (player[0] > ((mapSize[0] * 12) - (12 / 2)))
				{
					player[0] = ((mapSize[0] * 12) - (12 / 2));
				}
				
				if (player[1] < (12 / 2))
				{
					player[1] = (12 / 2);
				}
				else if (player[1] > ((mapSize[1] * 12) - (12 / 2)))
				{
					player[1] = ((mapSize[1] * 12) - (12 / 2));
				}
				
				// hanging on a bar?
				if ((((player[1] - (12 / 2)) % 12) < 3) &&
					((getTile(((player[0] - 1) / 12), ((player[1] - (12 / 2)) / 12)) == 4) ||
					(getTile((player[0] / 12), ((player[1] - (12 / 2)) / 12)) == 4)))
				{
					player[1] = ((((player[1] - (12 / 2)) / 12) * 12) + (12 / 2));
					player[5] = 1;
				}
				else
				{
					player[5] = 0;
				}
				
				// on a ladder?
				if ((getTile(((player[0] - 1) / 12), ((player[1] - 1) / 12)) != 3) &&
					(getTile((player[0] / 12), ((player[1] - 1) / 12)) != 3) &&
					(getTile(((player[0] - 1) / 12), (((player[1] + (12 / 2)) - 1) / 12)) != 3) &&
					(getTile((player[0] / 12), (((player[1] + (12 / 2)) - 1) / 12)) != 3))
				{
					player[6] = 0;
				}
				else
				{
					player[6] = 1;
				}
				
				// caught inside a filled tile?
				if (getTile((player[0] / 12), (player[1] / 12)) == 1)
				{
					player[13] = 2;
				}
				else
				{
					player[13] = 0;
				}
				
				// animation frame
				if (player[12] == 0)
				{
					if (player[5] == 1)
					{
						if ((player[4] & 0x02) == 0)
						{
							player[9] = (8 + (player[10] & 1));
						}
						else
						{
							player[9] = (18 + (player[10] & 1));
						}
					}
					else if (player[6] == 1)
					{
						player[9] = (6 + (player[10] & 1));
					}
					else
					{
						// Idle on the ground, player[10] counts steps and the frame flips every 10
						// steps.
						player[10]++;
						player[9] = ((player[10] / 10) & 1);
					}
				}
				else if (player[12] == 4)
				{
					player[10] = ((player[10] + 1) & 1);
					player[9] = (6 + player[10]);
				}
				else if (player[12] == 8)
				{
					if (player[5] == 1)
					{
						player[9] = 14;
					}
					else
					{
						player[10] = ((player[10] + 1) & 1);
						player[9] = (6 + player[10]);
					}
				}
				else if (player[12] == 16)
				{
					if (player[5] == 1)
					{
						player[10] = ((player[10] + 1) & 1);
						player[9] = (8 + player[10]);
					}
					else
					{
						player[10] = ((player[10] + 1) & 1);
						player[9] = (4 + player[10]);
					}
				}
				else if (player[12] == 32)
				{
					if (player[5] == 1)
					{
						player[10] = ((player[10] + 1) & 1);
						player[9] = (18 + player[10]);
					}
					else
					{
						player[10] = ((player[10] + 1) & 1);
						player[9] = (2 + player[10]);
					}
				}
				else if (player[12] == 1)
				{
					player[10] = 3;
					
					if (player[5] == 1)
					{
						player[9] = 8;
					}
					else if (player[6] == 1)
					{
						player[9] = 13;
					}
					else
					{
						player[9] = 11;
					}
				}
				else if (player[12] == 2)
				{
					player[10] = 3;
					
					if (player[5] == 1)
					{
						player[9] = 18;
					}
					else if (player[6] == 1)
					{
						player[9] = 12;
					}
					else
					{
						player[9] = 10;
					}
				}
				else if (player[12] == 64)
				{
					player[9] = 14;
				}
			}
			else
			{
				// updates the digging animation
				player[10]--;
				if (player[10] <= 0)
				{
					player[7] = -1;
				}
			}
			// caught inside a filled tile: starts dying
			if (player[13] == 2)
			{
				player[8] = -1;
				player[10] = 0;
			}
			// tiles below the character
			byte kindLeft = getTileKind((player[0] - (12 / 2)) / 12, (player[1] + (12 / 2)) / 12);
			byte kindRight = getTileKind((((player[0] + (12 / 2)) - 1) / 12), ((player[1] + (12 / 2)) / 12));
			// standing on solid ground, not on an enemy
			if ((kindLeft != 0) && (kindLeft != 3) && (kindRight != 0) && (kindRight != 3))
			{
				player[16] = 0;
			}
			
			return;
		}
		
		// dying
		if (player[8] == -1)
		{
			// updates animation
			player[9] = (15 + (player[10] / 8));
			player[10]++;
			// just started dying
			if (player[10] == 1)
			{
				// plays the sounds
				playSound(-1, 1);
				playSound((8 + style), 1);
			}
			else if (player[10] >= 24)
			{
				// In states other than 5, 8 and 4, nothing ends the dying. player[10] keeps
				// growing and this branch runs every step.
				if (state == 5)
				{
					// Losing a life resets the clear streak stats[11]; the last life starts
					// transition 4 with subState 20, and any other reloads the level through phase
					// 5.
					stats[11] = 0;
					// loses a life
					if ((--stats[0]) <= 0)
					{
						// game over
						nextTransition = 4;
						subState = 20;
					}
					else
					{
						phase = 5;
					}
					return;
				}
				else
				{
					if (state == 8)
					{
						subState = 20;
						return;
					}
				}
				
				if (state == 4)
				{
					phase = 5;
				}
			}
		}
	}


		
	// the special tile is reached
		public final void clearLevel() {
		// Runs when the special ladder top is reached or a sequence flag asks for it. In play it
		// adds a bonus, starts banner 3 and turns stats[4] into the stored time; in the editor
		// test it moves to the result; in demo play it starts play.
		playSound((4 + style), 1);
		
		if (state == 5)
		{
			// bonus points
			stats[12]++;
			// The bonus grows with each level cleared. For example, the third gives 3000, plus
			// 10000 when stats[10] is 0.
			counters[6] = (1000 * stats[12]);
			
			if (stats[10] == 0)
			{
				counters[6] += 10000;
			}
			
			stats[1] += counters[6];
			
			nextTransition = 3;
			subState = 20;
			
			// stats[11] counts clears since the last death; buildLevel turns tile 10 into a bonus
			// tile when it is 3, 5 or 10.
			stats[11]++;
			
			// Frames become the stored time by dividing by 10 and capping at 999; example, 4230
			// frames give 423, which formatTime shows as 07:03.
			stats[4] = (stats[4] / 10);
			if (stats[4] > 999)
			{
				stats[4] = 999;
			}
			
			setMessage(null, null);
			
		}
		else if (state == 8)
		{
			subState = 50;
			stats[4] = (stats[4] / 10);
			
			if (stats[4] > 999)
			{
				stats[4] = 999;
			}
			
			setMessage(null, null);
			
		}
		else if (state == 4)
		{
			phase = 5;
		}
		
		// Shows the soft-key bar again for the next stage.
		raiseSoftkeyBar();
	}
	
	/**
	 * Moves one enemy for a frame. Row slots: [0],[1] centre, [2],[3] spawn point, [4] bit 0
	 * moving down and bit 1 facing right, [5] on a bar, [6] on a ladder, [8] 0 active or 1
	 * respawning, [9] frame, [10] animation, [11] carrying an item, [12] current move (0 none, 4
	 * up, 8 down, 16 left, 32 right, 64 falling), [13] 0 free, 1 in a hole, 2 trapped, [14] hole
	 * timer, [15] climb-out step, [16] on another enemy.
	 */
	public final void updateActor(int index) {
		this.enemies[index][16] = 0;
		// in state 1 the actor only counts [10] up to 6 before it becomes active again
		if (this.enemies[index][8] == 0) {
			if (this.enemies[index][13] == 0) {
				// reset marked tiles below the actor's left and right edge
				if (getHoleTimer((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6) / 12) >= 68) {
					this.holeTimers[(this.enemies[index][1] + 6) / 12][(this.enemies[index][0] - 1) / 12] = 0;
					this.tiles[(this.enemies[index][1] + 6) / 12][(this.enemies[index][0] - 1) / 12] = 1;
					this.tileFlags[(this.enemies[index][1] + 6) / 12][(this.enemies[index][0] - 1) / 12] = 2;
					player[10] = 0;
					this.player[7] = -1;
				}
				if (getHoleTimer(this.enemies[index][0] / 12, (this.enemies[index][1] + 6) / 12) >= 68) {
					this.holeTimers[(this.enemies[index][1] + 6) / 12][this.enemies[index][0] / 12] = 0;
					this.tiles[(this.enemies[index][1] + 6) / 12][this.enemies[index][0] / 12] = 1;
					this.tileFlags[(this.enemies[index][1] + 6) / 12][this.enemies[index][0] / 12] = 2;
					player[10] = 0;
					this.player[7] = -1;
				}
				// Off bars and ladders, an enemy without support falls 2 px, landing on another
				// enemy if one is just below, or else snapping to its column centre and marking
				// the fall; a supported enemy has y snapped to its row centre.
				if (this.enemies[index][5] == 0 && this.enemies[index][6] == 0) {
					if ((getTileKind((this.enemies[index][0] - 6) / 12, (this.enemies[index][1] + 6) / 12) == 0 || getTileKind((this.enemies[index][0] - 6) / 12, (this.enemies[index][1] + 6) / 12) == 3) && (getTileKind((this.enemies[index][0] + 6 - 1) / 12, (this.enemies[index][1] + 6) / 12) == 0 || getTileKind((this.enemies[index][0] + 6 - 1) / 12, (this.enemies[index][1] + 6) / 12) == 3)) {
						this.enemies[index][1] = this.enemies[index][1] + 2;
						this.enemies[index][4] = this.enemies[index][4] | 1;
						int j;
						for (j = 0; j < this.enemies.length; ++j) {
							// equals on int arrays compares identity, so this test only skips the
							// actor itself.
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(this.enemies[index][0] - 6, this.enemies[index][1] + 6 - 1, 12, 1, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 2) == 1) {
								this.enemies[index][1] = this.enemies[j][1] - 12;
								this.enemies[index][16] = 1;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = this.enemies[index][0] / 12 * 12 + 6;
							this.enemies[index][12] = 64;
						}
					} else {
						this.enemies[index][1] = this.enemies[index][1] / 12 * 12 + 6;
					}
				}

				// At a tile centre (x % 12 = 6 and y % 12 of 5 or 6), an enemy that is not
				// carrying an item picks up tile 7.
				if (this.enemies[index][0] % 12 == 6 && 4 < this.enemies[index][1] % 12 && this.enemies[index][1] % 12 <= 6) {
					int enemyTileX = this.enemies[index][0] / 12;
					int enemyTileY = this.enemies[index][1] / 12;
					if (this.enemies[index][11] == 0 && getTile(enemyTileX, enemyTileY) == 7) {
						this.tiles[enemyTileY][enemyTileX] = 0;
						this.enemies[index][11] = 1;
					}
				}

				// A new move is chosen only when none is in progress; moves run until the enemy
				// reaches a tile centre, where [12] is reset to 0 further down.
				if (this.enemies[index][12] == 0) {
					int playerTileX = this.player[0] / 12;
					int playerTileY = this.player[1] / 12;
					int enemyTileX = this.enemies[index][0] / 12;
					int enemyTileY;
					// This is the same row as the player, so the scan walks columns toward it. n
					// is the first tile 3 or 4 in the row, r the first blocking cell (kind >= 2 or
					// data > 0), l the first gap or tile 7 below before r, and m a ladder-type
					// tile below. After r is found, the scan goes on only while the row or the row
					// below can still be passed.
					if ((enemyTileY = this.enemies[index][1] / 12) == playerTileY) { 
						int l = -1;
						int m = -1;
						int n = -1;
						int o = -1;
						int p = -1;
						int q = -1;
						int r = -1;
						int s;
						if (this.player[0] < this.enemies[index][0]) {
							for (s = enemyTileX - 1; s > playerTileX; --s) {
								boolean rowHolds = true;
								boolean floorHolds = true;
								byte tile = getTile(s, enemyTileY);
								byte tileBelow = getTile(s, enemyTileY + 1);
								if (r < 0) {
									if (tile == 3 || tile == 4) {
										if (n < 0) {
											n = s;
										}
									} else {
										rowHolds = false;
										if (getTileKind(s, enemyTileY) >= 2 || getHoleTimer(s, enemyTileY) > 0) {
											r = s;
										}
									}
									if (tileBelow == 0 && getHoleTimer(s, enemyTileY + 1) == 0 || tileBelow == 5 || tileBelow == 6) {
										floorHolds = false;
										if (r < 0 && l < 0) {
											l = s;
										}
									} else {
										if (r < 0 && l < 0 && tileBelow == 7) {
											l = s;
										}
										if (r < 0 && m < 0 && tileBelow == 3 || tileBelow == 4) {
											m = s;
										}
									}
								} else {
									if (tile != 3 && tile != 4) {
										rowHolds = false;
									}

									if (tileBelow == 0 && getHoleTimer(s, enemyTileY + 1) == 0 || tileBelow == 5 || tileBelow == 6) {
										floorHolds = false;
									}
								}
								if (rowHolds == false && floorHolds == false) {
									break;
								}
							}
							// The loop reached the player column without a break, so the actor
							// walks straight at it.
							if (s == playerTileX) {
								this.enemies[index][12] = 16;
							} else {
								// When the player cannot be reached along the row, a ladder below
								// or in the enemy's own cell is taken first.
								byte ownTile = getTile(enemyTileX, enemyTileY);
								byte ownTileBelow = getTile(enemyTileX, enemyTileY + 1);
								if (ownTileBelow == 3) {
									this.enemies[index][12] = 8;
								} else if (ownTile == 3) {
									this.enemies[index][12] = 4;
								} else {
									// Otherwise the far side, away from the player, is scanned for
									// a climbable cell (p), a ladder or bar below (o) or a gap
									// (q), stopping at the first blocking cell.
									for (s = enemyTileX + 1; s < this.mapSize[0]; ++s) {
										byte tileBelow = getTile(s, enemyTileY + 1);
										byte tile = getTile(s, enemyTileY);
										if (getTileKind(s, enemyTileY) >= 2 || getHoleTimer(s, enemyTileY) > 0) {
											break;
										}
										if (tile == 3 || tile == 4 && getFloorRow(s, enemyTileY) != enemyTileY) {
											p = s;
											break;
										}
										if (tileBelow == 3 || tileBelow == 4) {
											o = s;
											break;
										}
										if (tileBelow == 0 && getHoleTimer(s, enemyTileY + 1) == 0 || tileBelow == 7 || tileBelow == 5 || tileBelow == 6) {
											q = s;
											break;
										}
									}
									// With nothing to climb on either side, the order is a ladder
									// below toward the player (m), one away (o), a gap toward (l),
									// a gap away (q), else stand still. With climb points on both
									// sides the nearer wins, and a tie goes toward the player
									// unless only that side has tile 2 below it.
									if (n < 0 && p < 0) {
										if (m >= 0) {
											this.enemies[index][12] = 16;
										} else if (o >= 0) {
											this.enemies[index][12] = 32;
										} else if (l >= 0) {
											this.enemies[index][12] = 16;
										} else if (q >= 0) {
											this.enemies[index][12] = 32;
										} else {
											this.enemies[index][12] = 0;
										}
									} else if (p < 0) {
										this.enemies[index][12] = 16;
									} else if (n < 0) {
										this.enemies[index][12] = 32;
									} else {
										int d1 = Math.abs(enemyTileX - n);
										int d2 = Math.abs(enemyTileX - p);
										if (d1 < d2) {
											this.enemies[index][12] = 16;
										} else if (d1 > d2) {
											this.enemies[index][12] = 32;
										} else {
											if (getTile(n, enemyTileY + 1) == 2 && getTile(p, enemyTileY + 1) != 2) {
												this.enemies[index][12] = 32;
											} else {
												this.enemies[index][12] = 16;
											}
										}
									}
								}
							}
						} else {
							// Mirror of the branch above for a player to the right: the scans swap
							// direction and moves 16 and 32 swap.
							for (s = enemyTileX + 1; s < playerTileX; ++s) {
								boolean rowHolds = true;
								boolean floorHolds = true;
								byte tile = getTile(s, enemyTileY);
								byte tileBelow = getTile(s, enemyTileY + 1);
								if (r < 0) {
									if (tile == 3 || tile == 4) {
										if (n < 0) {
											n = s;
										}
									} else {
										rowHolds = false;
										if (getTileKind(s, enemyTileY) >= 2 || getHoleTimer(s, enemyTileY) > 0) {
											r = s;
										}
									}
									if (tileBelow == 0 && getHoleTimer(s, enemyTileY + 1) == 0 || tileBelow == 5 || tileBelow == 6) {
										floorHolds = false;
										if (r < 0 && l < 0) {
											l = s;
										}
									} else {
										if (r < 0 && l < 0 && tileBelow == 7) {
											l = s;
										}
										if (r < 0 && m < 0 && tileBelow == 3 || tileBelow == 4) {
											m = s;
										}
									}
								} else {
									if (tile != 3 && tile != 4) {
										rowHolds = false;
									}

									if (tileBelow == 0 && getHoleTimer(s, enemyTileY + 1) == 0 || tileBelow == 5 || tileBelow == 6) {
										floorHolds = false;
									}
								}
								if (rowHolds == false && floorHolds == false) {
									break;
								}
							}
							if (s == playerTileX) {
								this.enemies[index][12] = 32;
							} else {
								byte ownTile = getTile(enemyTileX, enemyTileY);
								byte ownTileBelow = getTile(enemyTileX, enemyTileY + 1);
								if (ownTileBelow == 3) {
									this.enemies[index][12] = 8;
								} else if (ownTile == 3) {
									this.enemies[index][12] = 4;
								} else {
									for (s = enemyTileX - 1; s >= 0; --s) {
										byte tileBelow = getTile(s, enemyTileY + 1);
										byte tile = getTile(s, enemyTileY);
										if (getTileKind(s, enemyTileY) >= 2 || getHoleTimer(s, enemyTileY) > 0) {
											break;
										}
										if (tile == 3 || tile == 4 && getFloorRow(s, enemyTileY) != enemyTileY) {
											p = s;
											break;
										}
										if (tileBelow == 3 || tileBelow == 4) {
											o = s;
											break;
										}
										if (tileBelow == 0 && getHoleTimer(s, enemyTileY + 1) == 0 || tileBelow == 7 || tileBelow == 5 || tileBelow == 6) {
											q = s;
											break;
										}
									}
									if (n < 0 && p < 0) {
										if (m >= 0) {
											this.enemies[index][12] = 32;
										} else if (o >= 0) {
											this.enemies[index][12] = 16;
										} else if (l >= 0) {
											this.enemies[index][12] = 32;
										} else if (q >= 0) {
											this.enemies[index][12] = 16;
										} else {
											this.enemies[index][12] = 0;
										}
									} else if (p < 0) {
										this.enemies[index][12] = 32;
									} else if (n < 0) {
										this.enemies[index][12] = 16;
									} else {
										int d1 = Math.abs(enemyTileX - n);
										int d2 = Math.abs(enemyTileX - p);
										if (d1 < d2) {
											this.enemies[index][12] = 32;
										} else if (d1 > d2) {
											this.enemies[index][12] = 16;
										} else {
											if (getTile(n, enemyTileY + 1) == 2 && getTile(p, enemyTileY + 1) != 2) {
												this.enemies[index][12] = 16;
											} else {
												this.enemies[index][12] = 32;
											}
										}
									}
								}
							}
						}
					} else if (enemyTileY > playerTileY) {
						// The player row is above. A tile 3 whose getLadderTop equals playerTileY is
						// taken at once (kind 0). Otherwise a height below playerTileY (kind 1, largest
						// such height) beats a height above it (kind 2, smallest such height), so
						// both aim for the value nearest playerTileY.
						int climbX = -1;
						int climbKind = -1;
						int climbValue = 0;
						int dropX = -1;
						// The scan starts on the facing side (bit 1 clear means facing left),
						// including the enemy's own column, then covers the other side from the
						// next column; rightX counts the distance from the enemy.
						if ((this.enemies[index][4] & 2) == 0) {
							int leftX, rightX;
							for (leftX = enemyTileX, rightX = climbValue; leftX >= 0; --leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop;
									if ((ladderTop = getLadderTop(leftX, enemyTileY)) == playerTileY) {
										climbX = leftX;
										climbKind = 0;
										climbValue = rightX;
										break;
									} else if (ladderTop < playerTileY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && ladderTop > getLadderTop(climbX, enemyTileY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && ladderTop < getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								// A lower kind of 2 or below 0 lets the scan go on. Any other kind
								// makes the column a drop candidate, with the lowest getFloorRow
								// winning. The scan then ends there unless tile 3 below, or tile 3
								// or 4 in the row, keeps it going.
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									if (dropX < 0 || getFloorRow(leftX, enemyTileY + 1) < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
									}

									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
							for (leftX = enemyTileX + 1, rightX = 1; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop;
									if ((ladderTop = getLadderTop(leftX, enemyTileY)) == playerTileY) {
										// On the second side, an exact ladder match replaces the
										// first side's exact match only when strictly nearer.
										if (climbKind == 0) {
											if (rightX < climbValue) {
												climbX = leftX;
											}
											break;
										}
										climbX = leftX;
										break;
									} else if (ladderTop < playerTileY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && ladderTop > getLadderTop(climbX, enemyTileY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && ladderTop < getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									if (dropX < 0 || getFloorRow(leftX, enemyTileY + 1) < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
						} else {
							int leftX, rightX;
							for (leftX = enemyTileX, rightX = climbValue; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop;
									if ((ladderTop = getLadderTop(leftX, enemyTileY)) == playerTileY) {
										climbX = leftX;
										climbKind = 0;
										climbValue = rightX;
										break;
									} else if (ladderTop < playerTileY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && ladderTop > getLadderTop(climbX, enemyTileY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && ladderTop < getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									if (dropX < 0 || getFloorRow(leftX, enemyTileY + 1) < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
							for (leftX = enemyTileX - 1, rightX = 1; leftX >= 0; --leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop;
									if ((ladderTop = getLadderTop(leftX, enemyTileY)) == playerTileY) {
										if (climbKind == 0) {
											if (rightX < climbValue) {
												climbX = leftX;
											}
											break;
										}
										climbX = leftX;
										break;
									} else if (ladderTop < playerTileY) {
										if (climbKind < 0 || climbKind == 2 || climbKind == 1 && ladderTop > getLadderTop(climbX, enemyTileY)) {
											climbX = leftX;
											climbKind = 1;
											climbValue = rightX;
										}
									} else if (climbKind < 0 || climbKind == 2 && ladderTop < getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
										climbKind = 2;
										climbValue = rightX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									if (dropX < 0 || getFloorRow(leftX, enemyTileY + 1) < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
						}

						// With the player above, a climb point wins over a drop point. Standing on
						// the climb point gives 4.
						if (climbX >= 0) {
							if (climbX < enemyTileX) {
								this.enemies[index][12] = 16;
							} else if (climbX > enemyTileX) {
								this.enemies[index][12] = 32;
							} else {
								this.enemies[index][12] = 4;
							}
						} else if (dropX >= 0) {
							if (dropX < enemyTileX) {
								this.enemies[index][12] = 16;
							} else if (dropX > enemyTileX) {
								this.enemies[index][12] = 32;
							} else {
								this.enemies[index][12] = 8;
							}
						} else {
							this.enemies[index][12] = 0;
						}
					} else {
						// The player row is below. The scans are the same, but drop points are
						// ranked against playerTileY. Tile 3 is kept only as a fallback: the one with
						// the greatest height.
						int climbX = -1;
						int dropX = -1;
						int dropKind = -1;
						int dropValue = 0;
						if ((this.enemies[index][4] & 2) == 0) {
							int leftX, rightX;
							for (leftX = enemyTileX, rightX = dropValue; leftX >= 0; --leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop = getLadderTop(leftX, enemyTileY);
									if (climbX < 0 || ladderTop > getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									byte floorRow;
									if ((floorRow = getFloorRow(leftX, enemyTileY + 1)) == playerTileY) {
										if (dropKind != 0) {
											dropX = leftX;
											dropKind = 0;
											dropValue = rightX;
											break;
										}
									} else if (floorRow < playerTileY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && floorRow > getFloorRow(dropX, enemyTileY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && floorRow < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
							for (leftX = enemyTileX + 1, rightX = 1; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop = getLadderTop(leftX, enemyTileY);
									if (climbX < 0 || ladderTop > getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									byte floorRow;
									if ((floorRow = getFloorRow(leftX, enemyTileY + 1)) == playerTileY) {
										// On the second side, an exact drop match wins when the
										// first side had none, or when it is nearer.
										if (dropKind != 0 || (dropKind == 0 && rightX < dropValue)) {
											dropX = leftX;
											break;
										}
									} else if (floorRow < playerTileY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && floorRow > getFloorRow(dropX, enemyTileY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && floorRow < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
						} else {
							int leftX, rightX;
							for (leftX = enemyTileX, rightX = dropValue; leftX < this.mapSize[0]; ++leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop = getLadderTop(leftX, enemyTileY);
									if (climbX < 0 || ladderTop > getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									byte floorRow;
									if ((floorRow = getFloorRow(leftX, enemyTileY + 1)) == playerTileY) {
										if (dropKind != 0) {
											dropX = leftX;
											dropKind = 0;
											dropValue = rightX;
											break;
										}
									} else if (floorRow < playerTileY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && floorRow > getFloorRow(dropX, enemyTileY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && floorRow < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
							for (leftX = enemyTileX - 1, rightX = 1; leftX >= 0; --leftX, ++rightX) {
								byte tile = getTile(leftX, enemyTileY);
								byte tileBelow = getTile(leftX, enemyTileY + 1);
								byte kind = getTileKind(leftX, enemyTileY);
								byte kindBelow = getTileKind(leftX, enemyTileY + 1);
								if (kind >= 2) {
									break;
								}
								if (tile == 3) {
									byte ladderTop = getLadderTop(leftX, enemyTileY);
									if (climbX < 0 || ladderTop > getLadderTop(climbX, enemyTileY)) {
										climbX = leftX;
									}
								}
								if (kindBelow < 0 || kindBelow == 2) {
								} else {
									byte floorRow;
									if ((floorRow = getFloorRow(leftX, enemyTileY + 1)) == playerTileY) {
										if (dropKind != 0 || (dropKind == 0 && rightX < dropValue)) {
											dropX = leftX;
											break;
										}
									} else if (floorRow < playerTileY) {
										if (dropKind < 0 || dropKind == 2 || dropKind == 1 && floorRow > getFloorRow(dropX, enemyTileY + 1)) {
											dropX = leftX;
											dropKind = 1;
											dropValue = rightX;
										}
									} else if (dropKind < 0 || dropKind == 2 && floorRow < getFloorRow(dropX, enemyTileY + 1)) {
										dropX = leftX;
										dropKind = 2;
										dropValue = rightX;
									}
									if (tileBelow != 3 && tile != 3 && tile != 4) {
										break;
									}
								}
							}
						}

						// With the player below, a drop point wins over a climb point.
						if (dropX >= 0) {
							if (dropX < enemyTileX) {
								this.enemies[index][12] = 16;
							} else if (dropX > enemyTileX) {
								this.enemies[index][12] = 32;
							} else {
								// Already at the drop column: go down when on a ladder or bar or
								// above a ladder; otherwise step toward the facing side to walk
								// off the edge.
								if (this.enemies[index][6] == 1 || this.enemies[index][5] == 1 || getTile(dropX, enemyTileY + 1) == 3) {
									this.enemies[index][12] = 8;
								} else {
									if ((this.enemies[index][4] & 2) == 0) {
										this.enemies[index][12] = 16;
									} else {
										this.enemies[index][12] = 32;
									}
								}
							}
						} else if (climbX >= 0) {
							if (climbX < enemyTileX) {
								this.enemies[index][12] = 16;
							} else if (climbX > enemyTileX) {
								this.enemies[index][12] = 32;
							} else {
								this.enemies[index][12] = 4;
							}
						} else {
							this.enemies[index][12] = 0;
						}
					}
				}
				// The up move probes 2 pixels above the top edge. At the top of the map kindAhead stays
				// -1 and the move is dropped. Only another actor above this one blocks the step;
				// one below does not.
				if (this.enemies[index][12] == 4) {
					byte kindAhead = -1;
					if (this.enemies[index][1] - 6 - 2 >= 0) {
						kindAhead = getTileKind(this.enemies[index][0] / 12, (this.enemies[index][1] - 6 - 2) / 12);
					}

					if ((kindAhead == 0 || kindAhead == 1) && (getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3)) {
						// Climbing snaps x to the column centre; example, x 40 becomes 42.
						int j, newX = this.enemies[index][0] / 12 * 12 + 6, newY = this.enemies[index][1] - 2;
						for (j = 0; j < this.enemies.length; ++j) {
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][1] > this.enemies[j][1]) {
								this.enemies[index][12] = 0;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = newX;
							this.enemies[index][1] = newY;
							this.enemies[index][4] = this.enemies[index][4] & 0xfe;
						}
					} else {
						this.enemies[index][12] = 0;
					}
				} else if (this.enemies[index][12] == 8) {
					if (this.enemies[index][5] == 0) {
						if (getTileKind(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1 + 2) / 12) == 2 || !(getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6) / 12) == 3)) {
							this.enemies[index][12] = 0;
						} else {
							int j, newX = this.enemies[index][0] / 12 * 12 + 6, newY = this.enemies[index][1] + 2;
							for (j = 0; j < this.enemies.length; ++j) {
								// Only an enemy lower down blocks moving down.
								if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][1] < this.enemies[j][1]) {
									this.enemies[index][12] = 0;
									break;
								}
							}
							if (j == this.enemies.length) {
								this.enemies[index][0] = newX;
								this.enemies[index][1] = newY;
								this.enemies[index][4] = this.enemies[index][4] | 1;
							}
						}
					} else {
						if (getTileKind(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1 + 2) / 12) == 2) {
							this.enemies[index][12] = 0;
						} else {
							int j, newX = this.enemies[index][0] / 12 * 12 + 6, newY = this.enemies[index][1] + 2;
							for (j = 0; j < this.enemies.length; ++j) {
								if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][1] < this.enemies[j][1]) {
									this.enemies[index][12] = 0;
									break;
								}
							}
							if (j == this.enemies.length) {
								this.enemies[index][0] = newX;
								this.enemies[index][1] = newY;
								this.enemies[index][4] = this.enemies[index][4] | 1;
							}
						}
					}
				} else if (this.enemies[index][12] == 16) {
					byte kindAhead = -1;
					// At the left edge of the map kindAhead stays -1 and the move ends.
					if (this.enemies[index][0] - 6 - 2 >= 0) {
						kindAhead = getTileKind((this.enemies[index][0] - 6 - 2) / 12, this.enemies[index][1] / 12);
					}

					if (kindAhead != 0 && kindAhead != 1) {
						this.enemies[index][12] = 0;
					} else {
						// Walking left snaps y to the row centre, and only an enemy further left
						// blocks it.
						int j, newX = this.enemies[index][0] - 2, newY = this.enemies[index][1] / 12 * 12 + 6;
						for (j = 0; j < this.enemies.length; ++j) {
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][0] > this.enemies[j][0]) {
								this.enemies[index][12] = 0;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = newX;
							this.enemies[index][1] = newY;
							this.enemies[index][4] = this.enemies[index][4] & 0xfd;
						}
					}
				} else if (this.enemies[index][12] == 32) {
					byte kindAhead;
					if ((kindAhead = getTileKind((this.enemies[index][0] + 6 - 1 + 2) / 12, this.enemies[index][1] / 12)) != 0 && kindAhead != 1) {
						this.enemies[index][12] = 0;
					} else {
						// Walking right keeps y as it is, and only an enemy further right blocks
						// it.
						int j, newX = this.enemies[index][0] + 2, newY = this.enemies[index][1];
						for (j = 0; j < this.enemies.length; ++j) {
							if (!this.enemies[index].equals(this.enemies[j]) && rectsOverlap(newX - 6, newY - 6, 12, 12, this.enemies[j][0] - 6, this.enemies[j][1] - 6, 12, 12) == 1 && this.enemies[index][0] < this.enemies[j][0]) {
								this.enemies[index][12] = 0;
								break;
							}
						}
						if (j == this.enemies.length) {
							this.enemies[index][0] = newX;
							this.enemies[index][1] = newY;
							this.enemies[index][4] = this.enemies[index][4] | 2;
						}
					}
				}
				// Keeps the centre 6 px inside the map.
				if (this.enemies[index][0] < 6) {
					this.enemies[index][0] = 6;
				} else if (this.enemies[index][0] > this.mapSize[0] * 12 - 6) {
					this.enemies[index][0] = this.mapSize[0] * 12 - 6;
				}
				if (this.enemies[index][1] < 6) {
					this.enemies[index][1] = 6;
				} else if (this.enemies[index][1] > this.mapSize[1] * 12 - 6) {
					this.enemies[index][1] = this.mapSize[1] * 12 - 6;
				}

				if ((this.enemies[index][1] - 6) % 12 < 2 && (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 6) / 12) == 4 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 6) / 12) == 4)) {
					this.enemies[index][1] = ((this.enemies[index][1] - 6) / 12) * 12 + 6;
					this.enemies[index][5] = 1;
				} else {
					this.enemies[index][5] = 0;
				}
				// Reaching a ladder ends a fall.
				if (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3) {
					this.enemies[index][6] = 1;
					if (this.enemies[index][12] == 64) {
						this.enemies[index][12] = 0;
					}
				} else {
					this.enemies[index][6] = 0;
				}

				if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) == 1) {
					this.enemies[index][13] = 2;
				} else {
					this.enemies[index][13] = 0;
				}

				// The frame follows the move with 13 frames per set, toggling [10] for two-step
				// animations.
				if (this.enemies[index][12] == 0) {
					if (this.enemies[index][5] == 1) {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][9] = 6 + (this.enemies[index][10] & 1);
						} else {
							this.enemies[index][9] = 11 + (this.enemies[index][10] & 1);
						}
					} else if (this.enemies[index][6] == 1) {
						this.enemies[index][9] = 4 + (this.enemies[index][10] & 1);
					} else {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][9] = 2;
						} else {
							this.enemies[index][9] = 0;
						}
					}
				} else if (this.enemies[index][12] == 4) {
					this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
					this.enemies[index][9] = 4 + this.enemies[index][10];
				} else if (this.enemies[index][12] == 8) {
					if (this.enemies[index][5] == 1) {
						this.enemies[index][9] = 10;
					} else {
						this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
						this.enemies[index][9] = 4 + this.enemies[index][10];
					}
				} else if (this.enemies[index][12] == 16) {
					this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
					if (this.enemies[index][5] == 0) {
						this.enemies[index][9] = 2 + this.enemies[index][10];
					} else {
						this.enemies[index][9] = 6 + this.enemies[index][10];
					}
				} else if (this.enemies[index][12] == 32) {
					this.enemies[index][10] = ((this.enemies[index][10] + 1) & 1);
					if (this.enemies[index][5] == 0) {
						this.enemies[index][9] = 0 + this.enemies[index][10];
					} else {
						this.enemies[index][9] = 11 + this.enemies[index][10];
					}
				} else if (this.enemies[index][12] == 64) {
					this.enemies[index][9] = 10;
				}

				// At a tile centre the move ends. A falling enemy that lands in an open hole
				// becomes stuck ([13] = 1), and the cell's kind becomes 2, so the player can walk
				// over it.
				if (this.enemies[index][0] % 12 == 6 && this.enemies[index][1] % 12 == 6) {
					if (this.enemies[index][12] == 64 && getHoleTimer(this.enemies[index][0] / 12, this.enemies[index][1] / 12) > 0) {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][9] = 8;
						} else {
							this.enemies[index][9] = 9;
						}
						this.enemies[index][13] = 1;
						this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 2;
						this.enemies[index][14] = 0;
						this.enemies[index][15] = 0;
					}
					this.enemies[index][12] = 0;
				}
			} else if (this.enemies[index][13] == 1) {
				// Stuck: a carried item is put in the cell above if that cell is empty with no
				// hole, otherwise it is lost and stats[8] drops. Every 40 frames the enemy tries
				// to climb out if the cell above is free and not a bar, picking an open upper side
				// and preferring the player's side; if neither side is open it waits another 40.
				if (this.enemies[index][15] == 0) {
					if (this.enemies[index][11] == 1) {
						this.enemies[index][11] = 0;
						if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1) == 0 && getHoleTimer(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1) == 0) {
							this.tiles[this.enemies[index][1] / 12 - 1][this.enemies[index][0] / 12] = 7;
						} else {
							--stats[8];
						}
					}
					this.enemies[index][14] += 1;
					if (this.enemies[index][14] >= 40) {
						this.enemies[index][14] = 0;
						byte tileAbove = getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1);
						byte kindAbove;
						if ((kindAbove = getTileKind(this.enemies[index][0] / 12, this.enemies[index][1] / 12 - 1)) != 0 || tileAbove == 4) {
						} else {
							byte kindUpLeft = getTileKind(this.enemies[index][0] / 12 - 1, this.enemies[index][1] / 12 - 1);
							byte kindUpRight = getTileKind(this.enemies[index][0] / 12 + 1, this.enemies[index][1] / 12 - 1);
							// The side nearer the player is tried first. The chosen side is stored
							// in [4] as 0 or 2, which also clears bit 1. The tileFlags of this
							// cell return to 0 unless it is tile 1.
							if (this.player[0] < this.enemies[index][0]) {
								if (kindUpLeft == 0 || kindUpLeft == 1) {
									if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
										this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
									}
									this.enemies[index][4] = 0;
									this.enemies[index][15] = 1;
								} else {
									if (kindUpRight == 0 || kindUpRight == 1) {
										if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
											this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
										}
										this.enemies[index][4] = 2;
										this.enemies[index][15] = 1;
									}
								}
							} else {
								if (kindUpRight == 0 || kindUpRight == 1) {
									if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
										this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
									}
									this.enemies[index][4] = 2;
									this.enemies[index][15] = 1;
								} else {
									if (kindUpLeft == 0 || kindUpLeft == 1) {
										if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) != 1) {
											this.tileFlags[this.enemies[index][1] / 12][this.enemies[index][0] / 12] = 0;
										}
										this.enemies[index][4] = 0;
										this.enemies[index][15] = 1;
									}

								}
							}
						}

					}
				} else if (this.enemies[index][15] == 1) {
					// Climb-out step 1 rises 2 px per frame until its bottom edge enters a new
					// row, then becomes step 2 (left) or 3 (right) by the facing bit.
					int oldY = (this.enemies[index][1] + 6 - 1) / 12;
					this.enemies[index][1] -= 2;
					this.enemies[index][14] += 1;
					this.enemies[index][9] = 4 + (this.enemies[index][14] & 1);

					if ((this.enemies[index][1] + 6 - 1) / 12 != oldY) {
						if ((this.enemies[index][4] & 2) == 0) {
							this.enemies[index][15] = 2;
						} else {
							this.enemies[index][15] = 3;
						}
					}
				} else if (this.enemies[index][15] == 2) {
					// Steps 2 and 3 move sideways 2 px per frame until the enemy enters a new
					// column; it is then free again and its bar and ladder contact are recomputed.
					int oldX = (this.enemies[index][0] + 6 - 1) / 12;
					this.enemies[index][0] -= 2;
					this.enemies[index][14] += 1;
					this.enemies[index][9] = 2 + (this.enemies[index][14] & 1);

					if ((this.enemies[index][0] + 6 - 1) / 12 != oldX) {
						this.enemies[index][13] = 0;
						this.enemies[index][15] = 0;
						if ((this.enemies[index][1] - 6) % 12 < 2 && (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 6) / 12) == 4 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 6) / 12) == 4)) {
							this.enemies[index][1] = ((this.enemies[index][1] - 6) / 12) * 12 + 6;
							this.enemies[index][5] = 1;
						} else {
							this.enemies[index][5] = 0;
						}
						if (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3) {
							this.enemies[index][6] = 1;
						} else {
							this.enemies[index][6] = 0;
						}
					}
				} else if (this.enemies[index][15] == 3) {
					int oldX = (this.enemies[index][0] - 6) / 12;
					this.enemies[index][0] += 2;
					this.enemies[index][14] += 1;
					this.enemies[index][9] = 0 + (this.enemies[index][14] & 1);

					if ((this.enemies[index][0] - 6) / 12 != oldX) {
						this.enemies[index][13] = 0;
						this.enemies[index][15] = 0;
						if ((this.enemies[index][1] - 6) % 12 < 2 && (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 6) / 12) == 4 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 6) / 12) == 4)) {
							this.enemies[index][1] = ((this.enemies[index][1] - 6) / 12) * 12 + 6;
							this.enemies[index][5] = 1;
						} else {
							this.enemies[index][5] = 0;
						}
						if (getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] - 1) / 12) == 3 || getTile((this.enemies[index][0] - 1) / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3 || getTile(this.enemies[index][0] / 12, (this.enemies[index][1] + 6 - 1) / 12) == 3) {
							this.enemies[index][6] = 1;
						} else {
							this.enemies[index][6] = 0;
						}
					}
				}

				// A hole that refills around the enemy traps it.
				if (getTile(this.enemies[index][0] / 12, this.enemies[index][1] / 12) == 1) {
					this.enemies[index][13] = 2;
				}
			}
			// Contact with the player uses 8x8 boxes around both centres, smaller than the 12x12
			// body used between actors.
			if (this.player[8] >= 0 && rectsOverlap(this.enemies[index][0] - 4, this.enemies[index][1] - 4, 8, 8, this.player[0] - 4, this.player[1] - 4, 8, 8) != 0) {
				this.player[8] = -1;
				player[10] = 0;
			}

			// A trapped enemy respawns at its start with [8] = 1 and [10] = 2; the respawn branch
			// counts [10] up to 6, so it waits 4 frames. It scores 10 outside the demo, adds to
			// stats[10], and a carried item is lost.
			if (this.enemies[index][13] == 2) {
				this.enemies[index][8] = 1;
				if (this.enemies[index][11] == 1) {
					--stats[8];
				}
				this.enemies[index][0] = this.enemies[index][2];
				this.enemies[index][1] = this.enemies[index][3];
				this.enemies[index][4] = 0;
				this.enemies[index][5] = 0;
				this.enemies[index][6] = 0;
				this.enemies[index][7] = -1;
				this.enemies[index][9] = 10;
				this.enemies[index][10] = 2;
				this.enemies[index][11] = 0;
				this.enemies[index][13] = 0;
				if (state != 4) {
					stats[1] += 10;
				}
				stats[10] += 1;
			}
			// [16] is cleared when both cells under the enemy are kind 1 or 2 or outside the map.
			byte kindBelowLeft = getTileKind((this.enemies[index][0] - 6) / 12, (this.enemies[index][1] + 6) / 12);
			byte kindBelowRight = getTileKind((this.enemies[index][0] + 6 - 1) / 12, (this.enemies[index][1] + 6) / 12);

			if (kindBelowLeft == 0 || kindBelowLeft == 3 || kindBelowRight == 0 || kindBelowRight == 3) {
			} else {
				this.enemies[index][16] = 0;
			}
		} else {
			// Respawning: [10] counts up each frame and the enemy becomes active again once it
			// reaches 6.
			if (this.enemies[index][8] == 1) {
				++this.enemies[index][10];
				if (this.enemies[index][10] >= 6) {
					this.enemies[index][8] = 0;
				}
			}
		}
	}

	/**
	 * Starts a requested transition and advances the running one by a frame, drawing straight into
	 * the back buffer. Kinds: 0 closes black bars from top and bottom, 1 opens them, 2 shows the
	 * level banner, 3 the clear bonus, 4 a tiled wipe. Returns the kind on the frame it ends, else
	 * -1.
	 */
	public final int updateTransition() {

		int result = -1;

		// A pending transition starts only when none is running. Its progress is cleared and it
		// becomes the running one.
		if (!inputLocked && nextTransition > -1) {

			inputLocked = true;

			for (int i = 0; i < transitionProgress.length; i++) {
				transitionProgress[i] = 0;
			}

			runningTransition = nextTransition;

			nextTransition = -1;

		}

		if (runningTransition == 0 || runningTransition == 1) {

			if (runningTransition == 0) {

				// The first frame only sets the start value; the bars move from the next frame on.
				if (transitionProgress[0] == 0) {

					transitionProgress[1] = 0;

					transitionProgress[0] = 1;

				}

				else if (transitionProgress[0] == 1) {

					// Bars grow 12 per frame (12, 24, 36, 48, 60), so closing ends on the sixth
					// frame.
					transitionProgress[1] += 12;

					if (transitionProgress[1] >= 60) {

						result = runningTransition;

					}

				}
			}

			else {

				if (transitionProgress[0] == 0) {

					transitionProgress[1] = 60;

					transitionProgress[0] = 1;

				}

				else if (transitionProgress[0] == 1) {

					transitionProgress[1] -= 12;

					if (transitionProgress[1] <= 0) {

						result = runningTransition;
					}
				}
			}

			GameCanvas.bufferGraphics.setColor(colorBlack);

			// Each bar is progress * height / 120 + 1 px; at 60 on a 208 px screen that is 105 px
			// each, which covers the whole screen.
			int fillHeight = transitionProgress[1] * GameCanvas.screenHeight / 120 + 1;

			GameCanvas.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, fillHeight);

			GameCanvas.bufferGraphics.fillRect(0, GameCanvas.screenHeight - fillHeight, GameCanvas.screenWidth,
					fillHeight);

		}

		else if (runningTransition == 2) {

			selectFont(2);

			drawRow(GameCanvas.bufferGraphics, 48, GameCanvas.getFontHeight() - 3);

			drawCenteredText(GameCanvas.bufferGraphics, GameCanvas.gameTexts[55], 48);

			// The banner ends on its 16th frame.
			if (++transitionProgress[0] >= 16) {

				result = runningTransition;

			}

		}

		else if (runningTransition == 3) {

			// The bonus banner also lasts 16 frames and shows counters[6], set by clearLevel.
			if (++transitionProgress[0] >= 16) {

				result = runningTransition;

			}

			selectFont(2);

			drawRow(GameCanvas.bufferGraphics, 42, GameCanvas.getFontHeight() * 2 - 3);

			drawCenteredText(GameCanvas.bufferGraphics, GameCanvas.gameTexts[14], 42);

			selectFont(3);

			drawCenteredText(
					GameCanvas.bufferGraphics, (new StringBuffer()).append("").append(counters[6]).toString(), 42
							+ GameCanvas.getFontHeight());

		}

		else if (runningTransition == 4) {

			// The wipe fills tile rows from -1 up to progress - 1 from the top, and the mirrored
			// rows from the bottom, 11 tiles per row; it ends on the sixth frame.
			for (int j = -1; j < transitionProgress[0]; j++) {

				for (int i = -1; i < 11; i++) {

					drawImageAt(GameCanvas.bufferGraphics, GameCanvas.titleBackImage, i * 12, j * 12);

					drawImageAt(GameCanvas.bufferGraphics, GameCanvas.titleBackImage, i * 12, (9 - j) * 12);

				}
			}

			if (++transitionProgress[0] > 5) {

				result = runningTransition;

			}
		}

		if (result > -1) {

			// A finished transition frees runningTransition and returns its kind once.
			runningTransition = -1;

		}

		return result;
	}

	/**
	 * Loads a map into tiles and mapSize from one of three sources: a /n.dat resource for levels
	 * whose number plus one is in offsets, record 12 + level - 110 for custom slots 110 and up, or
	 * an entry of /map.bin otherwise. Each source holds a short width, a short height and width *
	 * height bytes row by row; records add a leading header byte.
	 */
	public final void loadMap(int level) {

		tiles = null;

		System.gc();

		try {

			int[] offsets = { 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 60, 62, 64, 66, 68, 70, 72, 74, 76, 78 };

			int index = -1;

			for (int i = 0; i < offsets.length; i++) {

				if (level + 1 == offsets[i]) {

					index = i;

					break;

				}

			}

			if (index >= 0) {

				String path = (new StringBuffer()).append("/").append(offsets[index]).append(".dat").toString();

				super.inputStream = new DataInputStream(getClass().getResourceAsStream(path));

			}

			else if (level >= 110) {

				byte[] data = null;

				try {

					openRecords();

					data = readBytes(12 + level - 110);

				}

				catch (Exception e) {

					// A slot that cannot be read counts as empty, with width and height 0.
					mapSize[1] = mapSize[0] = 0;

					closeRecords();

					return;

				}

				closeRecords();

				super.inputStream = new DataInputStream(new ByteArrayInputStream(data));

				byte header = super.inputStream.readByte();

				// Header 1 marks a stored map; saveMap writes 0 for a deleted one.
				if (header != 1) {

					mapSize[1] = mapSize[0] = 0;

					return;

				}

			}

			else {

				// The remaining levels are packed into map.bin entries 0..83. Examples: level 4
				// becomes 2, level 30 becomes 20, level 62 becomes 62 - (10 + 1 + 1) = 50, level
				// 99 becomes 79, and demo map 102 becomes 82.
				if (level >= 100) {

					level = 80 + level - 100;

				}

				else if (level + 1 < 20) {

					level -= level / 2;

				}

				else if (level + 1 < 60) {

					level -= 10;

				}

				else if (level + 1 < 78) {

					level -= 10 + (level - 60) / 2 + 1;

				}

				else {

					level -= 20;

				}

				super.inputStream = new DataInputStream(getClass().getResourceAsStream("/map.bin"));

				// map.bin starts with 2 bytes, then 4-byte start offsets per index. The offset is
				// measured from the file start, and after readInt the stream sits at 2 + level *
				// 4 + 4, so the second skip lands on the map. For level 2 that means skip 10,
				// read, then skip offset - 14.
				super.inputStream.skipBytes(2 + level * 4);

				int offset = super.inputStream.readInt();

				super.inputStream.skipBytes(offset - (2 + level * 4 + 4));

			}

			mapSize[0] = super.inputStream.readShort();

			mapSize[1] = super.inputStream.readShort();

			// tiles is rebuilt at the new size; the other grids keep their old size, so buildLevel
			// has to run before play.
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

	/**
	 * Stores the current map in a custom slot record, or only a 0 header when the width is 0, and
	 * clears that slot's best time in record 8.
	 */
	public final void saveMap(int level) {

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

				// Uses the same record number, 12 + level - 110, that loadMap reads for levels
				// 110 and up.
				writeBytes(12 + level - 110, bos.toByteArray());

				byte[] data = readBytes(8);

				// Example: slot level 113 clears bytes 226 and 227 of the 240-byte table.
				data[level * 2] = -1;

				data[level * 2 + 1] = -1;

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

	/**
	 * Prepares a loaded map for play: counts marker tiles, fills tile flags, turns enemy and start
	 * markers into enemies and the player position, places bonus tiles, and computes ladder tops
	 * and floor rows. Returns false, without creating enemies, unless there is exactly one start
	 * tile (9).
	 */
	public final boolean buildLevel() {

		holeTimers = null;

		tileFlags = null;

		ladderTops = null;

		floorRows = null;

		System.gc();

		stats[6] = 0;

		stats[7] = 0;

		stats[8] = 0;

		stats[9] = 0;

		tileFlags = new byte[mapSize[1]][mapSize[0]];

		holeTimers = new byte[mapSize[1]][mapSize[0]];

		ladderTops = new byte[mapSize[1]][mapSize[0]];

		floorRows = new byte[mapSize[1]][mapSize[0]];

		for (int j = 0; j < mapSize[1]; j++) {

			for (int i = 0; i < mapSize[0]; i++) {

				holeTimers[j][i] = 0;

				tileFlags[j][i] = 0;

				ladderTops[j][i] = -1;

				floorRows[j][i] = -1;

				// A tile 6 in row 0 is counted in stats[9] instead of the marker counts.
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

		if (stats[6] != 1) {

			return false;

		}

		enemies = new int[stats[7]][17];

		int enemyCount = 0;

		for (int j = 0; j < mapSize[1]; j++) {

			for (int i = 0; i < mapSize[0]; i++) {

				// Flags: tiles 1 and 2 get kind 2 (solid), 3 gets kind 1 (ladder), 5 gets kind 3
				// (passable but not ground); other tiles stay 0.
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

					// Enemies start at their marker's tile centre, which is also their respawn
					// point.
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

					player[0] = i * 12 + 6;

					player[1] = j * 12 + 6;

					player[2] = player[0];

					player[3] = player[1];

					tiles[j][i] = 0;

				}

				else if (tiles[j][i] == 10) {

					// Tile 10 becomes empty, except in play after 3, 5 or 10 clears in a row, when
					// it holds bonus tile 18, 17 or 16; reaching 10 restarts the count.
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

		// The camera starts centred on the player before clampScroll limits it.
		scroll[0] = player[0] - 60;

		scroll[1] = 0;

		// floorRows, scanned bottom up in each column: each open cell gets the row just above the
		// next solid cell below it. Example: solids at rows 9 and 5 give 8 for rows 6..8 and 4 for
		// rows 0..4.
		for (int i = 0; i < mapSize[0]; i++) {

			int floor = mapSize[1] - 1;

			for (int j = mapSize[1] - 1; j >= 0; j--) {

				if (tiles[j][i] == 1 || tiles[j][i] == 2) {

					floor = j - 1;

				}

				else {

					floorRows[j][i] = (byte) floor;

				}

			}

			// ladderTops, scanned top down: a ladder under an open cell gets that cell's row, or
			// the top of the ladder above; under a solid cell it gets its own row; in row 0 it
			// gets 0. Example: a ladder in rows 5..8 under an open row 4 gives 4 for all four
			// cells.
			for (int j = 0; j < mapSize[1]; j++) {

				if (tiles[j][i] == 3) {

					if (j == 0) {

						ladderTops[j][i] = 0;

					}

					else if (tiles[j - 1][i] != 1 && tiles[j - 1][i] != 2) {

						if (ladderTops[j - 1][i] < 0) {

							ladderTops[j][i] = (byte) (j - 1);

						}

						else {

							ladderTops[j][i] = ladderTops[j - 1][i];

						}

					}

					else {

						ladderTops[j][i] = (byte) j;

					}
				}

			}

		}

		clampScroll();

		// stats[4] restarts at 0 for the new attempt.
		stats[4] = 0;

		return true;

	}

	/**
	 * Covers the whole screen with 20 px title background tiles.
	 */
	public final void drawBackground() {

		int columns = GameCanvas.screenWidth / 20 + 1;

		int rows = GameCanvas.screenHeight / 20 + 1;

		for (int i = 0; i < rows * columns; i++) {

			GameCanvas.bufferGraphics.drawImage(GameCanvas.titleBackImage, i % columns * 20, i / columns * 20, Graphics.TOP | Graphics.LEFT);

		}

	}

	/**
	 * Draws a box of the given width centred on the screen, filled with background tiles aligned
	 * to the screen grid and then outlined in black. The 20 px title tiles are used on menu
	 * screens or while loading; play, editor and state 6 use the skin's 12 px tile.
	 */
	public final void drawTiledArea(Graphics g, int width, int top, int height) {

		int left = (GameCanvas.screenWidth - width) / 2;

		g.setClip(left, top, width, height);

		boolean largeTiles = packLoadedThisFrame || (state != 8 && state != 4 && state != 5 && state != 6);

		int tileWidth = 12;

		int tileHeight = 12;

		if (largeTiles) {

			tileWidth = 20;

			tileHeight = 20;

		}

		int columns = GameCanvas.screenWidth / tileWidth + 2;

		int rows = (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight) / tileHeight + 1;

		// Starts one tile left of the screen grid, as the rows start on it, so any partial column
		// is covered.
		int startX = -left % tileWidth - tileWidth;

		// Example: top 37 with 20 px tiles gives startY -17, so the first row starts at screen y
		// 20.
		int startY = -top % tileHeight;

		for (int i = 0; i < columns * rows; i++) {

			g.drawImage(
					largeTiles ? GameCanvas.titleBack2Image : GameCanvas.skinBackImage, left + i % columns * tileWidth + startX, top
							+ i / columns * tileHeight + startY, Graphics.TOP | Graphics.LEFT);

		}

		// The clip is reset to the whole screen before the outline is drawn.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		g.setColor(0);

		g.drawRect(left, top, width, height);

	}

	/**
	 * A full-width strip one pixel wider on each side, with y relative to the play area.
	 */
	public final void drawRow(Graphics g, int y, int height) {

		drawTiledArea(g, GameCanvas.screenWidth + 2, GameCanvas.areaTop + y, height);

	}

	/**
	 * Draws an 8 px check box with a 1 px shadow; an orange centre means the setting is on.
	 */
	public final void drawIndicator(Graphics g, int left, int top, boolean active) {

		int x = GameCanvas.areaLeft + left;

		int y = GameCanvas.areaTop + top + 6;

		g.setColor(colorBlack);

		g.fillRect(x + 1, y + 1, 8, 8);

		g.setColor(colorWhite);

		g.fillRect(x, y, 8, 8);

		g.setColor(colorGreen);

		g.drawRect(x + 1, y + 1, 5, 5);

		if (active) {

			g.setColor(colorOrange);

			g.fillRect(x + 2, y + 2, 4, 4);

		}

	}

	/**
	 * Draws the loading panel with icons stacked in three staggered rows of up to 9, 8 and 7.
	 * Example with 63 images: at 30 the rows show 9 * 30 / 56 = 4, 9 * 25 / 56 = 4 and 0 icons; at
	 * 63 they show 9, 8 and 7.
	 */
	public final void drawGauge(Graphics g, int currentValue, int maxValue) {

		int x = 0;

		int y = (0 - GameCanvas.areaTop + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - 55) / 2);

		int offsetY = y;

		selectFont(0);

		drawTiledArea(g, 112, GameCanvas.areaTop + offsetY, 55);

		drawCenteredText(g, GameCanvas.gameTexts[35], offsetY + 37);

		offsetY = GameCanvas.areaTop + offsetY + 30;

		int iconWidth = GameCanvas.loadBarImage.getWidth();

		int iconHeight = GameCanvas.loadBarImage.getHeight();

		int[] rowCounts = new int[3];

		int[] rowMax = { 9, 8, 7 };

		int barWidth = iconWidth * rowMax[0];

		int startX = (GameCanvas.screenWidth - barWidth) / 2;

		g.setColor(0);

		g.drawLine(startX - 4, offsetY, startX + barWidth + 4, offsetY);

		rowCounts[0] = Math.min(rowMax[0], (rowMax[0] * currentValue) / (maxValue - rowMax[2]));

		rowCounts[1] = Math.min(rowMax[1], (rowMax[0] * (currentValue - 5)) / (maxValue - rowMax[2]));

		rowCounts[2] = Math.max(0, rowMax[2] + currentValue - maxValue);

		for (int r = 0; r < 3; r++) {

			for (int k = 0; k < rowCounts[r]; k++) {

				// Each higher row is shifted half an icon to the right and one icon up.
				g.drawImage(GameCanvas.loadBarImage, startX + k * iconWidth + r * iconWidth / 2, offsetY
						- (1 + r) * iconHeight, Graphics.TOP | Graphics.LEFT);

			}

		}

	}

	/**
	 * Draws the visible 11 x 10 tiles of the map, the eleventh column covering partial scroll. The
	 * editor shows marker tiles as sprites, the plain style (stats[3] = 0) draws on black, and
	 * themed maps draw over the floor columns using 17 images per theme.
	 */
	public final void drawMap(Graphics g, int offsetY) {

		int xOffset = scroll[0] % 12;

		int startX = scroll[0] / 12;

		byte y = 0;

		try {

			if (state == 8 && subMode == 1) {

				drawFloor(xOffset);

				// Editor table: tiles 1..7 use packImages 15..21, tiles 8 and 9 become the enemy
				// and player icons, and empty cells (13 or 14) draw nothing over the floor.
				int[] lookup = { -1, 0, 1, 2, 3, 4, 5, 6, 101, 100, -1, -1, -1, 10, 11, 12, 13, 14, 15, 16 };

				for (int j = 0; j < 10; j++) {

					for (int i = 0; i < 11; i++) {

						int index = getTile(i + startX, j);

						if (index >= 0) {

							if (index == 0) {

								index = 13 + ((i + startX) & 1);

							}

							if (lookup[index] >= 0) {

								if (lookup[index] == 100) {

									drawPlayerIcon(g, 20, 0 - xOffset + i * 12, j * 12 + offsetY);

								}

								else if (lookup[index] == 101) {

									drawEnemyIcon(g, 26, 0 - xOffset + i * 12, j * 12 + offsetY);

								}

								else if (lookup[index] != 10 && lookup[index] != 11) {

									drawImageAt(g, super.packImages[15 + lookup[index]], 0 - xOffset + i * 12, j * 12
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

							y = getHoleTimer(i + startX, j);

							// Hole shading: timers of 69 or at most 4 use the first image, 68 or
							// 5..8 the second, 67 or 9..12 the third; a hole between 13 and 66
							// draws as empty.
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

							// A closed tile 5 looks like tile 1, tile 6 stays hidden as empty, and
							// a special ladder uses index 19.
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

							drawImageAt(g, super.packImages[0 + lookup[index]], 0 - xOffset + i * 12, j * 12 + offsetY);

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

						g.setColor(colorWhite);

						if (index == 0) {

							index = 13 + ((i + startX) & 1);

							int color1 = 0;

							y = getHoleTimer(i + startX, j);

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

						// Empty cells are skipped because drawFloor has already painted them.
						if (index != 13 && index != 14) {

							// Theme images start at (stats[3] - 1) * 17 + 15; example, theme 2
							// uses 32..48, the range of pack 4.
							drawImageAt(g, super.packImages[(stats[3] - 1) * 17 + 15 + lookup[index]], 0 - xOffset + i
									* 12, j * 12 + offsetY);

						}

					}

				}

			}

		}

		catch (Exception e) {

		}

	}

	/**
	 * Paints the floor columns behind the map, rebuilding the strips if the theme changed. Every
	 * fourth column, counted with the scroll, uses the second strip.
	 */
	public final void drawFloor(int scrollOffset) {

		int columns = GameCanvas.screenColumns;

		int rows = GameCanvas.screenRows;

		int y = GameCanvas.mapTop;

		boolean useSpecial = false;

		if (state == 8 && subMode == 1) {

			useSpecial = true;

			columns = 10;

			rows = 10;

			y = GameCanvas.editorMapTop;

		}

		// Rows beyond 10 extend upward; example, 16 rows move the top by -72 px.
		y += (10 - rows) * 12;

		cacheTiles(columns, rows, useSpecial);

		for (int i = 0; i < columns + 1; i++) {

			drawImageAt(GameCanvas.bufferGraphics,
					super.columnImages[(i + scroll[0] / 12) % 4 == 3 ? 1 : 0], 0 - scrollOffset + i * 12, y);

		}

	}

	/**
	 * Builds the two 12 px wide column strips for a theme, one tile per row, only when the theme
	 * differs from cachedTheme; the editor uses key 100 and its own background image.
	 */
	public final void cacheTiles(int columns, int rows, boolean special) {

		int tileTheme = special ? 100 : stats[3] - 1;

		if (super.cachedTheme != tileTheme) {

			super.columnImages[0] = Image.createImage(12, rows * 12);
			super.columnImages[1] = Image.createImage(12, rows * 12);

			Graphics g1 = super.columnImages[0].getGraphics();

			Graphics g2 = super.columnImages[1].getGraphics();

			for (int i = 0; i < rows; i++) {

				if (special) {

					g1.drawImage(GameCanvas.editorBackImage, 0, i * 12, Graphics.TOP | Graphics.LEFT);

					g2.drawImage(GameCanvas.editorBackImage, 0, i * 12, Graphics.TOP | Graphics.LEFT);

				}

				else {

					// Theme 0 uses images 25 and 26, inside pack 3's range 15..31.
					g1.drawImage(super.packImages[25 + tileTheme * 17], 0, i * 12, Graphics.TOP | Graphics.LEFT);

					g2.drawImage(super.packImages[26 + tileTheme * 17], 0, i * 12, Graphics.TOP | Graphics.LEFT);

				}

			}

			super.cachedTheme = tileTheme;

		}

	}

	public final void drawSprites(Graphics g) {

		// Each style owns 20 player frames, and player[9] picks the frame within them.
		drawPlayerIcon(g, 20 * style + player[9], player[0] - scroll[0] - 6, player[1] - scroll[1] - 6
				+ GameCanvas.mapTop);

		for (int k = 0; k < enemies.length; k++) {

			if (enemies[k][0] + 6 - scroll[0] < 0 || enemies[k][0] - 6 - scroll[0] > 120) {

				continue;

			}

			if (enemies[k][8] == 0) {

				if (enemies[k][11] == 0) {

					// Each style owns 26 enemy frames, and the second half, at +13, is
					// used while enemies[k][11] is nonzero.
					drawEnemyIcon(g, 26 * style + enemies[k][9], enemies[k][0] - scroll[0] - 6, enemies[k][1]
							- scroll[1] - 6 + GameCanvas.mapTop);

				}

				else {

					drawEnemyIcon(g, 26 * style + 13 + enemies[k][9], enemies[k][0] - scroll[0] - 6,
							enemies[k][1] - scroll[1] - 6 + GameCanvas.mapTop);

				}

			}

			else if (enemies[k][8] == 1) {

				drawEnemyIcon(g, 26 * style + enemies[k][9], enemies[k][0] - scroll[0] - 6, enemies[k][1]
						- scroll[1] - 6 + GameCanvas.mapTop);

			}

		}

	}

	public final void clampScroll() {

		prevScroll[0] = scroll[0];

		prevScroll[1] = scroll[1];

		// Keeps the player within 6 px either side of the 60 px view centre, then keeps the
		// 10-tile, 120 px view inside the map. Vertical scroll is always 0.
		if (scroll[0] > player[0] - 60 + 6) {

			scroll[0] = player[0] - 60 + 6;

		}

		else if (scroll[0] < player[0] - 60 - 6) {

			scroll[0] = player[0] - 60 - 6;

		}

		// Example: player x 200 in a 20-column map makes 134 the lowest allowed scroll, then the
		// map limit (20 - 10) * 12 = 120 caps it at 120.
		if (scroll[0] < 0) {

			scroll[0] = 0;

		}

		else if (scroll[0] > (mapSize[0] - 10) * 12) {

			scroll[0] = (mapSize[0] - 10) * 12;

		}

		scroll[1] = 0;

	}

	/**
	 * Tile at column x and row y, or -1 outside the map.
	 */
	public final byte getTile(int x, int y) {

		if (x < 0 || x >= mapSize[0] || y < 0 || y >= mapSize[1]) {

			return -1;

		}

		return tiles[y][x];

	}

    /**
     * Tile as judged for digging: a closed tile 5 reads as 1, a hidden tile 6 as 0, and a special
     * ladder as 19.
     */
    public final byte getTileType(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            if (tiles[y][x] == 5)

            {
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

    /**
     * Frames left before a dug hole refills, 0 for none, -1 outside the map.
     */
    public final byte getHoleTimer(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return holeTimers[y][x];
        }
        return -1;
    }

    /**
     * Flag bits 0..1: 0 empty, 1 ladder, 2 solid, 3 tile 5; -1 outside the map, which blocks
     * walking and counts as support.
     */
    public final byte getTileKind(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return (byte) (tileFlags[y][x] & 3);
        }
        return -1;
    }

    /**
     * Bit 4, set on revealed ladders that clear the level when climbed to their centre.
     */
    public final byte isTileSpecial(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return (byte) (tileFlags[y][x] >> 4 & 1);
        }
        return -1;
    }

    /**
     * Bit 5, set once the player has stepped into tile 5.
     */
    public final byte isTileOpen(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return (byte) (tileFlags[y][x] >> 5 & 1);
        }
        return -1;
    }

    public final byte getLadderTop(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return ladderTops[y][x];
        }
        return -1;
    }

    public final byte getFloorRow(int x, int y) {
        if (x >= 0 && x < mapSize[0] && y >= 0 && y < mapSize[1]) {
            return floorRows[y][x];
        }
        return -1;
    }

    // Each slot is stored as two bytes, high byte first.
    public final int readBestTime(int index) {
        byte[] buf = null;
        try {
            GameCanvas.openRecords();
            buf = GameCanvas.readBytes(8);
        } catch (Exception ignored) {
        }

        GameCanvas.closeRecords();
        // A record that cannot be read holds no saved value, as a slot of two -1 bytes.
        if (buf == null) {
            return -1;
        }
        // The high byte is signed and the low byte masked; example, bytes 1 and 44 give 256 + 44 =
        // 300, and two -1 bytes give -256 + 255 = -1.
        return (buf[index * 2] << 8) + (buf[index * 2 + 1] & 0xFF);
    }

    /**
     * Stores value in slot index of record 8, high byte first; example, 300 is written as 1 and
     * 44.
     */
    public final void writeBestTime(int index, int value) {
        byte[] buf = null;
        try {
            GameCanvas.openRecords();
            buf = GameCanvas.readBytes(8);
        } catch (Exception ignored) {
        }
        // A record that cannot be read starts again as the first start writes it: 240 bytes of -1.
        if (buf == null) {
            buf = new byte[240];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = -1;
            }
        }

        buf[index * 2] = (byte) (value >> 8);
        buf[index * 2 + 1] = (byte) (value % 256);

        try {
            GameCanvas.writeBytes(8, buf);
        } catch (Exception ignored) {
        }

        GameCanvas.closeRecords();
    }

    /**
     * Loads the slot's map, replacing tiles and mapSize, and returns -1000 when the slot is empty,
     * else its stored time.
     */
    public final int readSlotBestTime(int index) {
        this.loadMap(index);
        if (this.mapSize[0] == 0) {
            return -1000;
        } else {
            return this.readBestTime(index);
        }
    }

    /**
     * Runs after the canvas is shown again: restarts or stops the sound, and during active play
     * opens the pause menu with the same setup the 0 key uses.
     */
    public final void resume() {
        resumePending = false;
        if (state != 0) {
            // After sounds 6 to 11 the sound stays stopped (-1). Any other last sound plays again in a loop.
            if (SoundPlayer.lastSound >= 6 && SoundPlayer.lastSound <= 11) {
                playSound(-1, 1);
            } else {
                playSound(SoundPlayer.lastSound, 999);
            }
        }

        if (state == 5 && subState == 10) {
            this.setMessage(null, GameCanvas.commandTexts[2]);
            subMode = 1;
            counters[0] = 0;
            counters[1] = this.scroll[0];
            counters[2] = 6;
            counters[3] = 9;
            playSound(-3, 1);
        }

    }

    /**
     * Returns 1 when two boxes overlap and 0 otherwise, with edges exclusive; example, a box at x
     * 0 with width 12 and one at x 12 do not overlap.
     */
    public final int rectsOverlap(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        return !(ax < bx + bw) || !(bx < ax + aw) || !(ay < by + bh) || !(by < ay + ah) ? 0 : 1;
    }

    public final boolean leftPressed() {
        // This is true if left or 4 is newly pressed. It is also true when
        // keyTimers[7] is odd and above 3 (5, 7, 9 and so on), so a held timer counts on every
        // second tick.
        return (super.keyTimers[2] & (left_key | num4_key)) != 0 || super.keyTimers[7] > 3 && (super.keyTimers[7] & 1) != 0;
    }

    /**
     * Same rule as leftPressed, for right or 6 with keyTimers[8].
     */
    public final boolean rightPressed() {
        return (super.keyTimers[2] & (right_key | num6_key)) != 0 || super.keyTimers[8] > 3 && (super.keyTimers[8] & 1) != 0;
    }

    /**
     * Same rule as leftPressed, for up or 2 with keyTimers[9].
     */
    public final boolean upPressed() {
        return (super.keyTimers[2] & (up_key | num2_key)) != 0 || super.keyTimers[9] > 3 && (super.keyTimers[9] & 1) != 0;
    }

    /**
     * Same rule as leftPressed, for down or 8 with keyTimers[10].
     */
    public final boolean downPressed() {
        return (super.keyTimers[2] & (down_key | num8_key)) != 0 || super.keyTimers[10] > 3 && (super.keyTimers[10] & 1) != 0;
    }

    public final boolean selectPressed() {
        // The left soft key, fire or 5, newly pressed. No timer is involved.
        return (super.keyTimers[2] & left_soft_key) != 0 || (super.keyTimers[2] & (fire_key | num5_key)) != 0;
    }

    public static final void selectFont(int font) {
        switch (font) {
            case 0:
                GameCanvas.fontIndex = 0;
                break;
            case 1:
                GameCanvas.fontIndex = 1;
                break;
            default:
                GameCanvas.fontIndex = 2;
                // For example, with 3 variants, font 7 selects variant 2.
                int sub = (font - 2) % GameCanvas.fonts[2].variantCount;
                GameCanvas.fonts[2].setVariant(sub);
        }

    }

    /**
     * Wraps text to 104 px and draws it in a box 8 px wider, 12 px per line plus 6, centred above
     * the soft-key bar.
     */
    public final void drawCenteredDialog(Graphics graphics,
                                         String text) {
        selectFont(0);
        String[] lines;

        lines = wrapText(104, text);

        int height = lines.length * 12 + 6;
        // Centers the box in the screen height left after softkeyBarHeight is taken off the bottom.
        int y = ((0 - GameCanvas.areaTop)
                + (GameCanvas.screenHeight - GameCanvas.softkeyBarHeight - height) / 2);
        this.drawTiledArea(graphics, 104 + 8, GameCanvas.areaTop + y,
                height);
        int lineY = y - 1;

        for (int i = 0; i < lines.length; ++i) {
            this.drawCenteredText(graphics, lines[i], lineY + 4 + 12 * i);
        }

    }

    /**
     * Centres on the screen but passes an area-relative x, since drawText adds areaLeft back;
     * example, width 176, areaLeft 28 and a 40 px text give x 40, drawn at 68.
     */
    public final void drawCenteredText(Graphics graphics, String text, int y) {
        this.drawText(graphics, text,
                ((GameCanvas.screenWidth - this.measureText2(text) >> 1) - GameCanvas.areaLeft),
                y);
    }

    public final void drawText(Graphics graphics, String text, int x, int y) {
        drawTextAt(graphics, text, x, y);
    }

    public final int measureText2(String text) {
        return GameCanvas.measureText(text);
    }

    // Pads to eight digits, then strips leading zeros down to at least three characters.
    public final String formatNumber(int value) {
        StringBuffer buffer = new StringBuffer("00000000");
        String padded;
        // Example: 2300 gives 000000002300, its last eight characters are 00002300, and stripping
        // leaves 2300; 5 becomes 005.
        String digits = (padded = buffer.insert(buffer.length(), value).toString()).substring(padded.length() - 8);

        while (digits.length() > 3 && (digits.charAt(0) == '.' || digits.charAt(0) == '0')) {
            digits = digits.substring(1);
        }

        return digits;
    }

    /**
     * Formats seconds as two-digit minutes and seconds; minutes keep more digits above 99, and
     * negative values show 00:00. Example: 423 gives 07:03.
     */
    public final String formatTime(int seconds) {
        if (seconds < 0) {
            return "00:00";
        } else {
            int secs = seconds % 60;
            int mins = seconds / 60;
            return new StringBuffer().append(mins < 10 ? new StringBuffer().append("0").append(mins).toString() : new StringBuffer().append("").append(mins).toString()).append(":").append(secs < 10 ? new StringBuffer().append("0").append(secs).toString() : new StringBuffer().append("").append(secs).toString()).toString();
        }
    }

    /**
     * Centres the image horizontally within the 120 px area.
     */
    public final void drawImageCentered(Graphics graphics, Image image, int y) {
        this.drawImageAt(graphics, image, 120 - this.getImageWidth(image) >> 1, y);
    }

    public final void drawImageAt(Graphics graphics, Image image, int x, int y) {
        graphics.drawImage(image, GameCanvas.areaLeft + x,
                GameCanvas.areaTop + y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws player frame index from packImages 119 onward: 20 frames per style cover 119..158.
     * Style 1 and the editor draw it 1 px up and left.
     */
    public final void drawPlayerIcon(Graphics graphics, int index, int x, int y) {

        int drawX = GameCanvas.areaLeft + x;
        int drawY = GameCanvas.areaTop + y;
        int offsetX = 0;
        int offsetY = 0;
        if (style != 0
                || state == 8 && subMode == 1) {
            offsetX = -1;
            offsetY = -1;
        }

        graphics.drawImage(super.packImages[index + 119], drawX + offsetX, drawY + offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Enemy frames start at packImages 159: 26 per style cover 159..210.
     */
    public final void drawEnemyIcon(Graphics graphics, int index, int x, int y) {
        int drawX = GameCanvas.areaLeft + x;
        int drawY = GameCanvas.areaTop + y;
        int offsetX = 0;
        int offsetY = 0;
        if (style != 0
                || state == 8 && subMode == 1) {
            offsetX = -1;
            offsetY = -1;
        }

        graphics.drawImage(super.packImages[index + 159], drawX + offsetX, drawY + offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills the screen outside the 120 px play area with skin dark tiles, or black for style 0,
     * and in play or test runs adds a header with the time on the right and the level number on
     * the left.
     */
    public final void drawPlayFrame(Graphics graphics) {
        int panelW = (GameCanvas.screenWidth - 120) / 2;
        // In state 5 the strip from 0 to headerHeight stays clear for the header drawn below.
        int top = state != 5 ? 0 : GameCanvas.headerHeight + 1;
        int bottom = GameCanvas.smallScreen ? 0 : GameCanvas.softkeyBarHeight;
        if (style != 0) {
            // The side panels are filled one 12 px column per pass, moving outward from the play
            // area.
            for (; panelW > 0; panelW -= 12) {
                for (int rowY = top; rowY < GameCanvas.screenHeight - bottom; rowY += 12) {
                    graphics.drawImage(GameCanvas.skinDarkImage, 0 - (12 - panelW), rowY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(GameCanvas.skinDarkImage,
                            GameCanvas.screenWidth - panelW, rowY, Graphics.TOP | Graphics.LEFT);
                }

            }
        } else {
            graphics.setColor(colorBlack);
            graphics.fillRect(0, top, panelW, GameCanvas.screenHeight - bottom - top);
            graphics.fillRect(GameCanvas.screenWidth - panelW, top, panelW,
                    GameCanvas.screenHeight - bottom - top);
        }

        if (GameCanvas.headerHeight > 0
                && (state == 5 || state == 8 && subMode == 2)) {
            if (GameCanvas.skinIndex == 0) {
                graphics.setColor(colorWhite);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.headerHeight);
            } else {
                this.drawTiledArea(graphics, GameCanvas.screenWidth + 2, -1,
                        GameCanvas.headerHeight + 1);
            }

            // The header's bottom edge is a row of 8 px tiles.
            for (int column = 0; column < GameCanvas.screenWidth / 8 + 1; ++column) {
                GameCanvas.drawTile(graphics, column * 8, GameCanvas.headerHeight, 0);
            }

            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            selectFont(0);
            // stats[4] is divided by 10 except when runningTransition is 3.
            int time = stats[4] / (runningTransition == 3 ? 1 : 10);
            String text = new StringBuffer().append(GameCanvas.gameTexts[51]).append(" ").append(this.formatTime(time)).toString();
            int textX = (-GameCanvas.areaLeft + GameCanvas.screenWidth
                    - GameCanvas.measureText(text));
            int textY = -GameCanvas.areaTop + 2;
            this.drawText(graphics, text, textX, textY);
            textX = 5 - GameCanvas.areaLeft;
            text = new StringBuffer().append(GameCanvas.gameTexts[50]).append(" ")
                    .append(stats[2] + 1).toString();
            this.drawText(graphics, text, textX, textY);
        }

    }

    /**
     * Draws in the current font with area-relative coordinates.
     */
    public static final void drawTextAt(Graphics graphics, String text, int x, int y) {
        int drawX = GameCanvas.areaLeft + x;
        int drawY = GameCanvas.areaTop + y;
        GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, text, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws in the current font at the screen coordinates as given.
     */
    public static final void drawLabelRaw(Graphics graphics, String text, int x, int y) {
        GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres on the screen's x, with y relative to the area.
     */
    public final void drawLabelCentered(Graphics graphics, String text,
                                   int y) {
        int centerX = GameCanvas.screenWidth / 2;
        int drawY = GameCanvas.areaTop + y;
        GameCanvas.fonts[GameCanvas.fontIndex].drawString(graphics, text, centerX, drawY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Sets both soft-key labels and drops the cached bar, so paintBuffered rebuilds it with the
     * new labels.
     */
    public final void setMessage(String left, String right) {
        setSoftkeyLabel(0, left);
        setSoftkeyLabel(1, right);
        GameCanvas.softkeyBarImage = null;
    }

    public final int getImageWidth(Image image) {
        return image.getWidth();
    }

    public final void hideNotify() {
        // Only state 5 with subState 10 sets paused. Key state is cleared and the sound player is
        // stopped in every case.
        if (state == 5 && subState == 10) {
            paused = true;
        }

        clearKeyState();
        super.soundPlayer.stop();
    }

    // The host shows the canvas again: resume restarts the sound or opens the pause menu.
    public final void showNotify() {
        resumePending = true;
    }

    /**
     * The canvas repaints from the buffer only while active is false, which renderFrame and
     * refresh arrange before their repaint.
     */
    public final void paint(Graphics graphics) {
        if (active) {
            return;
        }
        super.paint(graphics);
    }

    public final void keyPressed(int key) {
        super.keyPressed(key);
    }
}
