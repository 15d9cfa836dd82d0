/*
 * Runs two separate starts that share one temporary home folder with file-backed records, so the
 * second start reads what the first wrote. The first start checks default records and the raw
 * store, then picks a language and turns sound off. The second start checks that these choices
 * came back.
 */
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

// job 2: first start and saved settings
public class SettingsTest extends Phone
{
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void firstStartWritesDefaultsAndAsksTheLanguageTheNextStartReadsThemBack() throws Throwable
	{
		// This must come before both runs so that each run's record files land in the temporary
		// folder.
		System.setProperty("user.home", home.getRoot().getPath());
		runFresh(SettingsTest.class, "firstStart", null);
		// This has to run after firstStart, because it depends on the files that firstStart left
		// behind.
		runFresh(SettingsTest.class, "secondStart", null);
	}

	public static void firstStart() throws Exception
	{
		start("--rms", "file");
		assertEquals(101, GameState.subState);
		assertEquals(1, record(2));
		assertEquals(10000, record(5));
		assertEquals(80, record(6));
		assertEquals(0, record(7));
		// The store is closed again before any key input.
		GameCanvas.openRecords();
		assertEquals(1, GameCanvas.readByte(4));
		assertEquals(240, GameCanvas.readBytes(8).length);
		GameCanvas.closeRecords();
		// Key '8' then SELECT gives German texts, and secondStart expects selectedLanguage 1.
		press('8');
		choose(SELECT);
		assertEquals("Spielen", GameCanvas.gameTexts[0]);
		choose(BACK);
		assertEquals(0, game.soundEnabled);
		// This raises the exit flag so the run stops before the next start.
		GameState.exitRequested = 1;
	}

	public static void secondStart()
	{
		start("--rms", "file");
		assertEquals(104, GameState.subState);
		assertEquals(1, GameCanvas.selectedLanguage);
		assertEquals("Spielen", GameCanvas.gameTexts[0]);
		assertEquals(0, game.soundEnabled);
		assertEquals(1, game.style);
		GameState.exitRequested = 1;
	}
}
