import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the MIDlet in MicroEmulator's headless mode and plays it by key presses on its canvas. */
public class Phone
{
	static final int SELECT = -6, BACK = -7;
	static GameState game;

	/** Starts the MIDlet with MicroEmulator's arguments and waits for the splash screens to pass. */
	static void start(String... args)
	{
		launch(args);
		until(() -> GameState.state == 1);
		untilIdle();
	}

	/** Starts the MIDlet with MicroEmulator's arguments and waits for its canvas. */
	static void launch(String... args)
	{
		List<String> all = new ArrayList<String>(Arrays.asList("--appclassloader", "system"));
		all.addAll(Arrays.asList(args));
		all.addAll(Arrays.asList("--propertiesjad", jad()));
		all.add("LodeRunner");
		Headless.main(all.toArray(new String[0]));
		until(() -> LodeRunner.getMidlet() != null && Display.getDisplay((MIDlet) LodeRunner.getMidlet()).getCurrent() != null);
		game = (GameState) Display.getDisplay((MIDlet) LodeRunner.getMidlet()).getCurrent();
	}

	/** Starts the MIDlet and answers the first-start questions: first language, sound on. */
	static void startToMenu(String... args)
	{
		start(args);
		if (GameState.subState == 101)
			choose(SELECT);
		choose(SELECT);
		until(() -> GameState.subState == 100);
	}

	/**
	 * Runs a method of a test class, static or on a new instance, in a class loader of its own, so that the MIDlet starts
	 * with fresh static state, as on a new start of the phone. Resources in the folder first, if
	 * any, come before the MIDlet's own.
	 */
	static void runFresh(Class<?> owner, String method, File first) throws Throwable
	{
		runFresh(owner, method, first, false);
	}

	static void runFresh(Class<?> owner, String method, File first, boolean instance) throws Throwable
	{
		List<URL> urls = new ArrayList<URL>();
		if (first != null)
			urls.add(first.toURI().toURL());
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(path).toURI().toURL());
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
		ClassLoader previous = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try
		{
			Class<?> test = loader.loadClass(owner.getName());
			test.getMethod(method).invoke(instance ? test.getDeclaredConstructor().newInstance() : null);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
		finally
		{
			// ends the game loop of this start
			loader.loadClass("GameState").getField("exitRequested").setInt(null, 1);
			Thread.currentThread().setContextClassLoader(previous);
		}
	}

	/** From the title menu: moves to menu entry e (0, 2, 4, 8, 10 or 12) and selects it. */
	static void menu(int entry)
	{
		while (GameState.menuTexts[GameState.counters[0]] != entry)
			press('6');
		choose(SELECT);
	}

	/** From the title menu: selects the level and waits for its play to begin, skipping a replay. */
	static void playLevel(int level)
	{
		menu(0);
		while (GameState.stats[2] != level)
			press(GameState.stats[2] + 10 <= level ? '2' : GameState.stats[2] < level ? '6' : '4');
		choose(SELECT);
		until(() -> GameState.state == 4 || GameState.state == 5 && GameState.subState == 10);
		if (GameState.state == 4)
			press('5');
		untilPlaying();
	}

	/** Waits until play runs: the level started, no transition, no pause. */
	static void untilPlaying()
	{
		until(() -> GameState.state == 5 && GameState.subState == 10 && GameState.subMode == 0 && idle());
	}

	/** In level 0: walks right over both pieces of gold to the hidden ladder and climbs out. */
	static void clearLevelZero()
	{
		holdUntil('6', () -> game.player[0] == 114);
		holdUntil('2', () -> GameState.subState != 10);
		until(() -> GameState.subState == 52);
	}

	/** In play: quits the game through the pause menu's last row and its confirmation. */
	static void quitToMenu()
	{
		press('0');
		until(() -> GameState.subMode == 1);
		press('2');
		press(SELECT);
		choose(SELECT);
		until(() -> GameState.state == 1);
	}

	static int record(int id) throws Exception
	{
		GameCanvas.openRecords();
		try
		{
			return GameCanvas.readInt(id);
		}
		finally
		{
			GameCanvas.closeRecords();
		}
	}

	/** A JAD for the MIDlet's properties, as the build writes it. */
	static String jad()
	{
		try
		{
			File jad = File.createTempFile("phone", ".jad");
			jad.deleteOnExit();
			java.nio.file.Files.write(jad.toPath(), ("MIDlet-1: Gold Digger, , LodeRunner\nMIDlet-Name: Gold Digger\n"
				+ "MIDlet-Vendor: Gold Digger developers\nMIDlet-Version: 1.0.0\n").getBytes("UTF-8"));
			return jad.getPath();
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	static void until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("timed out in state " + GameState.state + "/" + GameState.subState + "/" + GameState.subMode);
			sleep(5);
		}
	}

	static void frames(int n)
	{
		int last = GameCanvas.frameCounter;
		long end = System.currentTimeMillis() + 30000;
		for (int seen = 0; seen < n; )
		{
			if (System.currentTimeMillis() > end)
				fail("no frame drawn in state " + GameState.state);
			sleep(2);
			if (GameCanvas.frameCounter != last)
			{
				seen++;
				last = GameCanvas.frameCounter;
			}
		}
	}

	/** Presses and releases a key, then lets two frames pass. */
	static void press(int key)
	{
		game.keyPressed(key);
		game.keyReleased(key);
		frames(2);
	}

	static void press(String keys)
	{
		for (char c : keys.toCharArray())
			press(c);
	}

	/** Holds a key down until the condition holds. */
	static void holdUntil(int key, BooleanSupplier condition)
	{
		game.keyPressed(key);
		until(condition);
		game.keyReleased(key);
		frames(1);
	}

	/** Presses a key and waits until the screen's transition, if any, has finished. */
	static void choose(int key)
	{
		press(key);
		untilIdle();
	}

	/** Waits until no screen change or transition is pending, so that keys are not dropped. */
	static void untilIdle()
	{
		until(Phone::idle);
	}

	static boolean idle()
	{
		return !GameState.inputLocked && GameState.phase < 0 && GameState.nextTransition < 0 && GameState.runningTransition < 0;
	}

	/** Draws the current screen into an image of the screen's size; fails if the drawing throws. */
	static void drawsCompletely()
	{
		Graphics g = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
		game.render(g);
		game.paintBuffered(g);
	}

	static void sleep(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
