import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends GameCanvas
  implements Runnable
{
  public static int exitRequest = -1;
  public static boolean eventPending = false;
  public static boolean packLoadedThisFrame = false;
  public static boolean repaintIdle = true;
  public static int messageIndex;
  public static final int COLOR_BLACK = GameCanvas.rgb(0, 0, 0);
  public static final int COLOR_WHITE = GameCanvas.rgb(255, 255, 255);
  public static final int COLOR_GREEN = GameCanvas.rgb(0, 150, 50);
  public static final int COLOR_GOLD = GameCanvas.rgb(255, 200, 0);
  public static int bestScore;
  public long[] timers = { 0L, 0L, 0L };
  public static int nextState;
  public static int state;
  public static int dialogMode;
  public static boolean needsUpdate = false;
  public static int stateTimer = 0;
  public static int selectedIndex = -1;
  public static int speedMode = -1;
  public static int updateResult;
  public static boolean inputLocked = false;
  public Random random = new Random();
  public static final byte[] STEP_VALUES = { 0, 2, 4, 8, 10, 12 };
  public static int stepCount = STEP_VALUES.length;
  public byte gameMode;
  public int cursor;
  public static byte optionCount = 3;
  public static int[] stateValues = new int[8];
  public static int[] auxValues = new int[8];
  public static int[] gameValues = new int[13];
  public int mainLevel = 0;
  public int altLevel = 0;
  public int menuSelection;
  public int[] padData;
  public byte[] levelData;
  public int completion;
  public int levelCount;
  public static final int[] PANEL_OFFSETS = { 26, 49, 42 };
  public boolean[] levelFlags = new boolean[100];
  public boolean[] keyFlags = new boolean[4];
  public short[] positionPair = new short[2];
  public byte[][] board;
  public byte[][] boardCopy;
  public byte[][] boardMarks;
  public byte[][] boardLinks;
  public byte[][] boardWork;
  public int[] scores = new int[2];
  public int[] bonus = new int[2];
  public int[] stats = new int[17];
  public boolean matched;
  public int[][] table;
  public static int loadTotal;
  // Ranges of tile image indices stored in each resource pack, as start/end pairs
  public static final int[][] IMAGE_RANGES = { { 83, 118, 211, 215, 219, 223 }, { 0, 14, 119, 138, 159, 184 },
      { 139, 158, 185, 210 }, { 15, 31 }, { 32, 48 }, { 49, 65 }, { 66, 82 }, { 96, 117, 219, 223 } };
  // Number of images in each resource pack
  public final int[] packSizes = { 46, 61, 46, 17, 17, 17, 17, 27 };
  /**
   * Only seven entries, one fewer than packSizes, so the last pack has no loaded flag.
   */
  public boolean[] packLoaded = { false, false, false, false, false, false, false };

  static
  {
    int[] red = { 255, 0, 0 };
    int[] yellow = { 255, 255, 0 };
    int[] green = { 0, 255, 0 };
  }

  public final void run()
  {
    startup();
    while (true)
    {
      updateKeys();
      packLoadedThisFrame = false;
      changeState();
      update();
      // The exit request is checked after update so the final frame is never drawn.
      if (exitRequest == 1)
        return;
      renderFrame();
    }
  }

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
    timers[2] = System.currentTimeMillis();
    state = 0;
    GameCanvas.splashImage = loadImage("/logo1.png");
    refresh();
    loadData();
    // Each splash stays up at least 2500 ms; time spent in loadData counts toward that minimum.
    while (System.currentTimeMillis() < timers[2] + 2500L)
      refresh();
    GameCanvas.splashImage = null;
    System.gc();
    GameCanvas.splashImage = loadImage("/logo2.png");
    refresh();
    try
    {
      Thread.sleep(10L);
    }
    catch (Exception ignored)
    {
    }
    timers[2] = System.currentTimeMillis();
    // The language dialog is offered only on first run with more than one language; otherwise the
    // stored language is applied and the menu opens in mode 104.
    if (GameCanvas.firstRun && GameCanvas.languageCount > 1)
      dialogMode = 101;
    else
      setLanguage(GameCanvas.language);
    if (dialogMode != 101)
      dialogMode = 104;
    nextState = 1;
    while (System.currentTimeMillis() < timers[2] + 2500L)
      refresh();
    GameCanvas.splashImage = null;
    System.gc();
    // The splash timestamp must be cleared here, because renderFrame treats any positive timers[2]
    // as a busy-wait length in milliseconds and would otherwise stall for roughly the current
    // epoch time.
    timers[2] = 0L;
    changeState();
  }

  public final void updateKeys()
  {
    // In state 4 key state is frozen, so edges and hold counters keep their last values.
    if (state != 4)
    {
      keyStates[1] = keyStates[0];
      keyStates[0] = readKeys();
      // Keys pressed since the previous frame
      keyStates[2] = ~keyStates[1] & keyStates[0];
      if ((keyStates[0] & 0x10000) != 0)
        keyStates[3]++;
      else
        keyStates[3] = 0;
      if ((keyStates[0] & 0x40000) != 0)
        keyStates[4]++;
      else
        keyStates[4] = 0;
      if ((keyStates[0] & 0x20000) != 0)
        keyStates[5]++;
      else
        keyStates[5] = 0;
      if ((keyStates[0] & 0x80000) != 0)
        keyStates[6]++;
      else
        keyStates[6] = 0;
      // Combined masks count a hold while either of the two keys is down.
      if ((keyStates[0] & 0x10010) != 0)
        keyStates[7]++;
      else
        keyStates[7] = 0;
      if ((keyStates[0] & 0x40040) != 0)
        keyStates[8]++;
      else
        keyStates[8] = 0;
      if ((keyStates[0] & 0x20004) != 0)
        keyStates[9]++;
      else
        keyStates[9] = 0;
      if ((keyStates[0] & 0x80100) != 0)
        keyStates[10]++;
      else
        keyStates[10] = 0;
    }
  }

  public final void renderFrame()
  {
    try
    {
      drawScreen(GameCanvas.bufferGraphics);
    }
    catch (Exception ignored)
    {
    }
    drawOverlay(GameCanvas.bufferGraphics);
    try
    {
      updateResult = computeResult();
    }
    catch (Exception ignored)
    {
    }
    if (needsUpdate)
      applyUpdate();
    repaintIdle = false;
    repaint();
    serviceRepaints();
    // timers[2] is a one-shot busy-wait delay in milliseconds, cleared once spent so it applies to
    // a single frame.
    if (timers[2] > 0L)
    {
      long start = System.currentTimeMillis();
      while (start + timers[2] > System.currentTimeMillis())
      {
      }
      timers[2] = 0L;
    }
    timers[1] = System.currentTimeMillis();
    // Frames are paced against the previous frame's timestamp, e.g. previous 1000, now 1030, delay
    // 80: sleep 50 ms; a late frame only yields.
    int frameDelay = speedMode >= 0 ? 80 : 150;
    if (timers[1] < timers[0] + frameDelay)
    {
      try
      {
        Thread.sleep(timers[0] + frameDelay - timers[1]);
      }
      catch (Exception ignored)
      {
      }
    }
    else
      Thread.yield();
    timers[0] = timers[1];
    GameCanvas.frameCount++;
  }

  public final void initScreen()
  {
    GameCanvas.screenWidth = getWidth();
    GameCanvas.screenHeight = getHeight();
    GameCanvas.bufferImage = Image.createImage(getWidth(), getHeight());
    GameCanvas.bufferGraphics = GameCanvas.bufferImage.getGraphics();
    // Centres a 120x120 play area; offsetY is clamped so the soft-key bar cannot push it off the
    // top.
    GameCanvas.offsetX = GameCanvas.screenWidth - 120 >> 1;
    GameCanvas.offsetY = GameCanvas.screenHeight - 120 - GameCanvas.softKeyHeight >> 1;
    if (GameCanvas.offsetY < 0)
      GameCanvas.offsetY = 0;
    if (GameCanvas.screenHeight < 135)
      GameCanvas.smallScreen = true;
    int barHeight = GameCanvas.smallScreen ? 0 : GameCanvas.softKeyHeight;
    // One extra column of 12-pixel tiles, plus another for a partial tile, e.g. width 176 gives 14
    // + 1 + 1 = 16.
    GameCanvas.columns = GameCanvas.screenWidth / 12 + 1;
    if (GameCanvas.screenWidth % 12 != 0)
      GameCanvas.columns++;
    GameCanvas.rows = (GameCanvas.screenHeight - barHeight) / 12 + 1;
    GameCanvas.fillHeight = (GameCanvas.screenHeight - barHeight - 120 - GameCanvas.offsetY) * 120 / 120 + 1;
    GameCanvas.halfFill = (GameCanvas.screenHeight - barHeight - 120 - GameCanvas.offsetY) / 2 * 120 / 120;
    if (GameCanvas.screenHeight - barHeight > 142)
      GameCanvas.fontPadding = 16;
    // Four base text lines plus one per spare 12 pixels below the 120-pixel area.
    GameCanvas.visibleLines = 4 + (GameCanvas.screenHeight - barHeight - 120) / 12;
  }

  public final void loadData()
  {
    GameCanvas.titleBackground = loadImage("/title_bg.png");
    GameCanvas.loadBar = loadImage("/loadbar.png");
    GameCanvas.titleImage = loadImage("/title.png");
    GameCanvas.copyrightImage = loadImage("/copyright.png");
    GameCanvas.titleBackground2 = loadImage("/title_bg2.png");
    setSkin(1);
    GameCanvas.loadStrings();
    initResources();
    // With a single language the language option is dropped from the options menu.
    if (GameCanvas.languageCount == 1)
      optionCount--;
    GameCanvas.firstRun = GameCanvas.checkFirstRun();
    // Defaults are written before the read below, so a first start reads back these values.
    if (GameCanvas.firstRun)
    {
      // Write default settings on first start
      try
      {
        GameCanvas.openStore();
        GameCanvas.createRecords(24);
        soundMode = 1;
        GameCanvas.writeInt(2, soundMode);
        gameMode = 1;
        GameCanvas.writeByte(4, gameMode);
        bestScore = 10000;
        GameCanvas.writeInt(5, bestScore);
        // The 240-byte record starts filled with -1.
        byte[] emptyData = new byte[240];
        for (int index = 0; index < emptyData.length; index++)
          emptyData[index] = -1;
        GameCanvas.writeBytes(8, emptyData);
        completion = 0;
        GameCanvas.writeInt(7, completion);
        levelCount = 80;
        GameCanvas.writeInt(6, levelCount);
      }
      catch (Exception ignored)
      {
      }
      GameCanvas.closeStore();
    }
    try
    {
      GameCanvas.openStore();
      soundMode = GameCanvas.readInt(2);
      GameCanvas.language = GameCanvas.readByte(1);
      gameMode = GameCanvas.readByte(4);
      bestScore = GameCanvas.readInt(5);
      completion = GameCanvas.readInt(7);
      levelCount = GameCanvas.readInt(6);
    }
    catch (Exception ignored)
    {
    }
    GameCanvas.closeStore();
    tiles = new Image[224];
    loadPack(0, 0, packSizes[0]);
    palette = new Palette(paletteData);
  }

  public final void loadPacks(int[] packs)
  {
    // Indices beyond packLoaded are always counted as needed and never marked loaded, so they load
    // on every call.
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
    if (total == 0)
      return;
    // Progress continues across packs: loading packs 2 and 4 when neither is loaded gives total 46
    // + 17 = 63, with pack 4 starting at 46.
    int loaded = 0;
    for (int index = 0; index < packs.length; index++)
    {
      if (needed[index])
      {
        packLoadedThisFrame = true;
        loadPack(packs[index], loaded, total);
        if (packs[index] < packLoaded.length)
          packLoaded[packs[index]] = true;
        loaded += packSizes[packs[index]];
      }
    }
  }

  public final void loadPack(int pack, int progress, int total)
  {
    String[] names = { "", "classic", "arrange", "m1", "m2", "m3", "m4" };
    stateValues[3] = progress;
    loadTotal = total;
    if (pack == 0)
      return;
    try
    {
      if (pack <= 6)
      {
        refresh();
        resourceStream = new DataInputStream(getClass().getResourceAsStream("/" + names[pack] + ".bin"));
      }
    }
    catch (Exception ignored)
    {
    }
    try
    {
      // The leading int of each pack file is read and discarded before the image entries.
      resourceStream.readInt();
      for (int range = 0; range < IMAGE_RANGES[pack].length / 2; range++)
      {
        // Range bounds are inclusive pairs, so {15, 31} yields 17 images, matching packSizes[3];
        // the bounds and packSizes must stay in step or the progress bar overshoots or stops
        // short.
        for (int index = IMAGE_RANGES[pack][range * 2]; index <= IMAGE_RANGES[pack][range * 2 + 1]; index++)
        {
          try
          {
            // Every entry is length-prefixed, so an image already in memory is skipped by its
            // length to keep the stream aligned for the next entry.
            if (tiles[index] == null)
            {
              byte[] data = new byte[resourceStream.readInt()];
              resourceStream.readFully(data);
              tiles[index] = Image.createImage(data, 0, data.length);
            }
            else
              resourceStream.skip(resourceStream.readInt());
          }
          catch (Exception ignored)
          {
          }
          // Progress advances even when an image fails to decode, so the bar still reaches the
          // total.
          stateValues[3]++;
          refresh();
        }
      }
      resourceStream.close();
    }
    catch (Exception ignored)
    {
    }
    resourceStream = null;
    System.gc();
  }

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

  public final void loadStagePacks(int stage)
  {
    setSoftKeys((String) null, (String) null);
    if (gameMode == 0 && state != 8)
    {
      loadPacks(new int[] { 1 });
      return;
    }
    loadPacks(new int[] { 2, 3 + stage });
  }

  public final void setSkin(int skinId)
  {
    // Reselecting the current skin is a no-op, so repeated setSkin(1) calls cost nothing.
    if (GameCanvas.skin == skinId)
      return;
    GameCanvas.skin = skinId;
    GameCanvas.skinImage = null;
    GameCanvas.skinBorder = null;
    GameCanvas.skinExtra = null;
    GameCanvas.background = null;
    System.gc();
    System.gc();
    try
    {
      GameCanvas.skinBytes = ResourceLoader.readBytes("/sk.png", this);
      if (GameCanvas.skin < 2)
        GameCanvas.skinImage = Image.createImage(GameCanvas.skinBytes, 0, GameCanvas.skinBytes.length);
      else
        GameCanvas.skinImage = GameCanvas.palettes[GameCanvas.paletteIndex].recolor(GameCanvas.skinBytes,
            GameCanvas.skinColors[GameCanvas.skin]);
    }
    catch (Exception ignored)
    {
    }
    GameCanvas.skinBorder = loadImage("/skb" + GameCanvas.skin + ".png");
    if (GameCanvas.skin > 0)
      GameCanvas.darkOverlay = loadImage("/dark" + GameCanvas.skin + ".png");
    // Skin 0 gets a plain white 12x12 tile matching the tile grid instead of a background image.
    if (GameCanvas.skin == 0)
    {
      // Plain white tile as background
      GameCanvas.background = Image.createImage(12, 12);
      Graphics graphics = GameCanvas.background.getGraphics();
      graphics.setColor(COLOR_WHITE);
      graphics.fillRect(0, 0, 12, 12);
      return;
    }
    GameCanvas.background = loadImage("/bg" + GameCanvas.skin + ".png");
  }

  public final void refresh()
  {
    // In state 15 repaints are skipped for the rest of a frame once a pack has loaded.
    if (state == 15 && packLoadedThisFrame)
      return;
    try
    {
      drawScreen(GameCanvas.bufferGraphics);
      drawOverlay(GameCanvas.bufferGraphics);
    }
    catch (Exception ignored)
    {
    }
    // repaintIdle is false only while this synchronous repaint runs.
    repaintIdle = false;
    repaint();
    serviceRepaints();
    repaintIdle = true;
  }

  public final void changeState()
  {
    // A negative nextState means no change is pending.
    if (nextState < 0)
      return;
    try
    {
      stateTimer = 0;
      for (int index = 0; index < stateValues.length; index++)
        stateValues[index] = 0;
      scores[0] = 0;
      padData = null;
      levelData = null;
      resourceStream = null;
      pendingData = null;
      System.gc();
      clearKeys();
      playMusic(-1, 1);
      if (nextState == 1)
      {
        setSkin(1);
        gameValues[1] = 0;
        if (dialogMode == 101)
          setSoftKeys("OK", null);
        else if (dialogMode == 104)
          setSoftKeys(GameCanvas.texts[5], GameCanvas.texts[6]);
        else if (dialogMode == 105)
          setSoftKeys(GameCanvas.texts[5], GameCanvas.texts[6]);
        else
        {
          setSoftKeys(GameCanvas.texts[1], null);
          playMusic(0 + gameMode, 1);
        }
        if (state == 3 || state == 8 || state == 2 || state == 11 || state == 1)
          stateValues[0] = menuSelection;
        if (state == 8)
        {
          altLevel = gameValues[2];
          gameValues[2] = mainLevel;
        }
      }
      else if (nextState == 2)
        setSoftKeys(GameCanvas.texts[11], GameCanvas.texts[2]);
      else if (nextState == 13)
      {
        GameCanvas.dialogLines = wrapText(116, GameCanvas.messages[messageIndex] + "||" + GameCanvas.infoText);
        GameCanvas.scrollOffset = 0;
        setSoftKeys((String) null, GameCanvas.texts[2]);
      }
      else if (nextState == 11)
      {
        dialogMode = 0;
        GameCanvas.dialogLines = GameCanvas.helpLines;
        GameCanvas.scrollOffset = 0;
        setSoftKeys((String) null, GameCanvas.texts[2]);
      }
      else if (nextState == 8)
      {
        // Entering state 8 saves the current level and switches to the separate level kept for
        // that state; returning to state 1 from 8 swaps them back.
        mainLevel = gameValues[2];
        gameValues[2] = altLevel;
        stateTimer = 0;
      }
      else if (nextState == 3)
      {
        setSkin(1);
        gameValues[0] = 3;
        gameValues[1] = 0;
        // An out-of-range level index falls back to the first level.
        if (gameValues[2] < 0 || gameValues[2] >= levelCount)
          gameValues[2] = 0;
        gameValues[5] = levelTarget(gameValues[2]);
        gameValues[12] = 0;
        gameValues[11] = 0;
        stateValues[2] = 1;
        setSoftKeys(GameCanvas.texts[1], GameCanvas.texts[2]);
        if (GameCanvas.demoMode)
          levelCount = 1;
      }
      else if (nextState == 4)
      {
        if (gameMode == 0)
          gameValues[3] = 0;
        else
          gameValues[3] = 1 + gameValues[2] / 5 % 4;
        setSoftKeys(GameCanvas.texts[1], null);
        loadStagePacks(gameValues[3] - 1);
        setSkin(gameMode == 0 ? 0 : gameValues[3]);
        // Each block holds 200 ints (800 bytes) and the block cycles every 20 levels, e.g. level
        // 45 gives block 2 and skips 1600 bytes.
        int block = gameValues[2] / 20 % 4;
        padData = new int[200];
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/paddata.bin"));
        stream.skip(block * 800);
        for (int index = 0; index < 200; index++)
          padData[index] = stream.readInt();
        stream.close();
      }
      else if (nextState == 5)
      {
        if (gameMode == 0)
          gameValues[3] = 0;
        else
          gameValues[3] = 1 + gameValues[2] / 5 % 4;
        gameValues[10] = 0;
        setSoftKeys((String) null, (String) null);
        loadStagePacks(gameValues[3] - 1);
        setSkin(gameMode == 0 ? 0 : gameValues[3]);
      }
      else if (nextState == 6)
      {
        GameCanvas.gameOverImage = loadImage("/gameover.png");
        playMusic(10 + gameMode, 1);
        setSoftKeys(GameCanvas.texts[8], GameCanvas.texts[7]);
      }
      else if (nextState == 7)
      {
        GameCanvas.endingImage = loadImage("/ending.png");
        playMusic(12 + gameMode, 1);
        setSkin(1);
        setSoftKeys((String) null, (String) null);
        if (levelCount == 80)
          setSoftKeys(GameCanvas.texts[1], null);
        else if (levelCount == 100)
        {
          completion = 101;
          try
          {
            GameCanvas.openStore();
            GameCanvas.writeInt(7, completion);
          }
          catch (Exception ignored)
          {
          }
          GameCanvas.closeStore();
          showNotice(1, GameCanvas.texts[7]);
        }
      }
      else if (nextState == 15)
      {
        GameCanvas.dialogLines = wrapText(116, GameCanvas.messages[0] + "||" + GameCanvas.messages[1]);
        GameCanvas.visibleLines += 2;
        setSoftKeys(GameCanvas.texts[1], null);
      }
      state = nextState;
      // Only state 1 keeps a pending dialog mode of 100 or more; every other change clears it.
      if (state != 1 || dialogMode < 100)
        dialogMode = 0;
      nextState = -1;
      return;
    }
    catch (Throwable ignored)
    {
      return;
    }
  }
}
