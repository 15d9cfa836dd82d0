/*
 * Drives a demo build and a small screen, each through runFresh so the MIDlet starts with fresh
 * statics; the demo run puts a lang.txt in a folder searched before the MIDlet's own resources.
 */
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// jobs 18 and 19: demo build and small screen
public class DeviceTest extends Phone
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void demoBuildOffersOneLevelNoEditorThenTheDemoOverTextsBonusLevelsAndExit() throws Throwable
	{
		File demo = folder.getRoot();
		// The [demo] section's msg__en line is the message demo expects to find in
		// GameCanvas.demoMessage.
		Files.write(new File(demo, "lang.txt").toPath(),
			"[lang]\nen,English\nde,Deutsch\n\n[demo]\nmsg__en=Get the full game!\nmsg__de=Hol dir das volle Spiel!\n".getBytes("UTF-8"));
		runFresh(DeviceTest.class, "demo", demo);
	}

	public static void demo()
	{
		startToMenu();
		assertTrue(GameCanvas.demoMode);
		assertEquals("Get the full game!", GameCanvas.demoMessage);
		drawsCompletely();
		menu(2);
		// In the demo, entry 2 leads to state 13 rather than the state 8 that EditorTest reaches
		// through it.
		assertEquals(13, GameState.state);
		drawsCompletely();
		choose(BACK);
		menu(0);
		assertEquals(1, game.openLevels);
		// With only one open level, 6 leaves the level number at 0.
		press('6');
		assertEquals(0, GameState.stats[2]);
		choose(SELECT);
		until(() -> GameState.state == 4);
		press('5');
		untilPlaying();
		// The keys #56* clear the level without walking it, as in RulesTest's faster clear.
		press("#56*");
		until(() -> GameState.subState == 52);
		choose(SELECT);
		until(() -> GameState.state == 13);
		choose(BACK);
		menu(12);
		press(SELECT);
		until(() -> GameState.state == 15 && GameState.phase < 0);
		drawsCompletely();
		for (int level : GameState.bonusLevels)
		{
			press(SELECT);
			until(() -> GameState.stats[2] == level);
		}
		// Raw key calls replace press here, because press waits for two more frames, which would
		// time out once exiting stops the loop.
		game.keyPressed(SELECT);
		game.keyReleased(SELECT);
		until(() -> GameState.exitRequested == 1);
	}

	@Test
	public void onASmallScreenTheSoftKeyBarSlidesAwayInPlayAndBackInMenus() throws Throwable
	{
		runFresh(DeviceTest.class, "smallScreen", null);
	}

	public static void smallScreen()
	{
		startToMenu("--resizableDevice", "176", "130");
		assertEquals(130, GameCanvas.screenHeight);
		assertTrue(GameCanvas.smallScreen);
		playLevel(0);
		until(() -> GameCanvas.softkeyBarOffset == GameCanvas.softkeyBarHeight);
		drawsCompletely();
		press('0');
		until(() -> GameState.subMode == 1);
		until(() -> GameCanvas.softkeyBarOffset == 0);
	}
}
