/*
 * Checks rules the other tests rest on: dug bricks and a trapped enemy in level 10, best time and
 * high score over two clears, that every map builds, and text wrapping.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// the rules the jobs rest on
@RunWith(FreshPhone.class)
public class RulesTest extends Phone
{
	@Test
	public void dugBricksRefillAndAnEnemyCarryingGoldIsTrappedDropsItAndRespawns()
	{
		startToMenu();
		playLevel(10);
		assertEquals(3, GameCanvas.skinIndex);
		assertNotNull(GameCanvas.frameImage);
		press('1');
		assertEquals(0, game.tiles[9][1]);
		until(() -> game.player[7] < 0);
		press('3');
		assertEquals(0, game.tiles[9][3]);
		until(() -> game.tiles[8][3] == 7);
		assertEquals(0, game.tiles[8][4]);
		assertEquals(1, game.enemies[1][13]);
		// The wait ends once enemy 1's fields 0 and 1 equal its fields 2 and 3; by then both dug
		// bricks read 1 again, 10 points are scored and all three lives remain.
		until(() -> game.enemies[1][0] == game.enemies[1][2] && game.enemies[1][1] == game.enemies[1][3]);
		assertEquals(1, game.tiles[9][3]);
		assertEquals(2, game.tileFlags[9][3]);
		assertEquals(1, game.tiles[9][1]);
		assertEquals(10, GameState.stats[1]);
		assertEquals(3, GameState.stats[0]);
	}

	@Test
	public void aFasterClearReplacesTheBestTimeButALowerScoreKeepsTheHighScore() throws Exception
	{
		startToMenu();
		playLevel(0);
		clearLevelZero();
		// walked is the on-foot time; the key-sequence clear must beat it and score 11000, leaving
		// record 5 at the earlier 11600.
		int walked = game.readBestTime(0);
		assertEquals(11600, record(5));
		choose(SELECT);
		untilPlaying();
		quitToMenu();
		playLevel(0);
		press("#56*");
		until(() -> GameState.subState == 52);
		assertTrue(game.readBestTime(0) < walked);
		assertEquals(11000, GameState.stats[1]);
		assertEquals(11600, record(5));
		assertEquals(1, record(7));
		// Record 8 keeps two big-endian bytes per level: 500 for level 3 is 0x01F4, so bytes 6 and
		// 7 read 1 and -12, and byte 8, level 4's, reads -1 while unset.
		game.writeBestTime(3, 500);
		GameCanvas.openRecords();
		byte[] times = GameCanvas.readBytes(8);
		GameCanvas.closeRecords();
		assertEquals(1, times[6]);
		assertEquals(-12, times[7]);
		assertEquals(-1, times[8]);
	}

	@Test
	public void everyLevelAndReplayMapHasOneStartGoldAndAWayOut()
	{
		start();
		// Each of maps 0 to 103 must build and report stats[8] and stats[9] above 0.
		for (int level = 0; level < 104; level = level == 99 ? 100 : level + 1)
		{
			game.loadMap(level);
			assertTrue("level " + level, game.buildLevel());
			assertTrue("level " + level, GameState.stats[8] > 0 && GameState.stats[9] > 0);
		}
	}

	@Test
	public void textsWrapAtBarsAndSpacesWithinTheWidth()
	{
		start();
		// A | splits a string into lines, an empty string stays one empty line, and ~ becomes
		// 1.0.0, the JAD's MIDlet-Version.
		assertArrayEquals(new String[] {"one", "two", "", "Version 1.0.0"}, game.wrapLines(116, new String[] {"one|two", "", "Version ~"}));
		String text = "dig a brick to the left or right and take all the gold before the enemies catch you";
		String[] lines = game.wrapText(116, text);
		assertTrue(lines.length > 1);
		StringBuilder joined = new StringBuilder();
		for (String line : lines)
		{
			assertTrue(line, GameCanvas.measureText(line) <= 116);
			// Rejoining the lines with single spaces must give the text back, so breaks fall only
			// at spaces, and each break's space is dropped.
			joined.append(joined.length() > 0 ? " " : "").append(line);
		}
		assertEquals(text, joined.toString());
		// A word wider than 30 pixels is split inside itself, with no characters lost.
		lines = game.wrapText(30, "abcdefghijklmnop");
		assertTrue(lines.length > 1);
		assertEquals("abcdefghijklmnop", String.join("", lines));
	}
}
