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
		List<String> all = new ArrayList<String>(Arrays.asList("--appclassloader", "system"));
		all.addAll(Arrays.asList(args));
		all.add("LodeRunner");
		Headless.main(all.toArray(new String[0]));
		until(() -> LodeRunner.getMidlet() != null && Display.getDisplay((MIDlet) LodeRunner.getMidlet()).getCurrent() != null);
		game = (GameState) Display.getDisplay((MIDlet) LodeRunner.getMidlet()).getCurrent();
		until(() -> GameState.state == 1 && GameState.phase < 0 && !GameState.awaitingInput);
	}

	/** Starts the MIDlet and answers the first-start questions: first language, sound on. */
	static void startToMenu(String... args)
	{
		start(args);
		if (GameState.subState == 101)
		{
			press(SELECT);
			until(() -> GameState.subState == 104 && !GameState.awaitingInput);
		}
		press(SELECT);
		until(() -> GameState.subState == 100 && GameState.phase < 0 && !GameState.awaitingInput);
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
		for (int seen = 0; seen < n; )
		{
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

	static void hold(int key, int frames)
	{
		game.keyPressed(key);
		frames(frames);
		game.keyReleased(key);
		frames(1);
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
		until(() -> !GameState.awaitingInput && GameState.phase < 0 && GameState.hoverIndex < 0);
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
