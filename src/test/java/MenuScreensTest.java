/*
 * Checks the help pages, the level selector and the high-score entry, each on a fresh start from
 * the title menu.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// jobs 6, 7 and 16: help pages, level select, high score
@RunWith(FreshPhone.class)
public class MenuScreensTest extends Phone
{
	@Test
	public void helpAboutAndCreditsAreWrappedPagesThatScroll()
	{
		startToMenu();
		menu(10);
		assertEquals(11, GameState.state);
		assertSame(GameCanvas.helpLines, GameCanvas.textLines);
		assertTrue(GameCanvas.helpLines.length > GameCanvas.visibleLines);
		for (String line : GameCanvas.helpLines)
			assertTrue(line, GameCanvas.measureText(line) <= 116);
		// 8 scrolls one line down, and 6 turns to the next page, which opens at its top.
		press('8');
		assertEquals(1, GameCanvas.firstVisibleLine);
		drawsCompletely();
		press('6');
		assertSame(GameCanvas.aboutLines, GameCanvas.textLines);
		assertEquals(0, GameCanvas.firstVisibleLine);
		// 1.0.0 matches MIDlet-Version in the JAD that Phone.jad writes.
		assertEquals("Version 1.0.0", GameCanvas.aboutLines[1]);
		press('6');
		assertSame(GameCanvas.creditsLines, GameCanvas.textLines);
		drawsCompletely();
		choose(BACK);
		assertEquals(1, GameState.state);
	}

	@Test
	public void levelNumberMovesByOneAndTenAndWrapsAndShowsTheBestTime()
	{
		startToMenu();
		// A best time of 42 is stored for level 9 before the selector opens.
		game.writeBestTime(9, 42);
		menu(0);
		assertEquals(3, GameState.state);
		assertEquals(0, GameState.stats[2]);
		assertEquals(-1, GameState.stats[5]);
		// Levels wrap: 4 from 0 gives 79, 6 from 79 gives 0, 2 adds ten for 10, and 4 steps back
		// to 9, whose time shows.
		press('4');
		assertEquals(79, GameState.stats[2]);
		press('6');
		press('2');
		assertEquals(10, GameState.stats[2]);
		press('4');
		assertEquals(42, GameState.stats[5]);
		drawsCompletely();
		// 8 subtracts ten with the same wrap, so 9 gives 79 and then 69.
		press('8');
		press('8');
		assertEquals(69, GameState.stats[2]);
	}

	@Test
	public void highScoreEntryShowsTheSavedHighScore() throws Exception
	{
		startToMenu();
		// Steps with 6 until the highlighted entry is 4, without selecting it.
		while (GameState.menuTexts[GameState.counters[0]] != 4)
			press('6');
		assertEquals(10000, GameState.highScore);
		assertEquals(record(5), GameState.highScore);
		drawsCompletely();
	}
}
