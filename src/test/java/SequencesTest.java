/*
 * Types key sequences during level play and checks the counters they change, on a fresh phone for
 * each test. The first test checks that "#56*" leaves stats[2] at 1 and that "#56#*" raises record
 * 7 to 79 with best times of 59. The second test checks that clearing level 79 reaches state 7,
 * then sets record 6 to 100.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

// jobs 13 and 15: key sequences and the ending
@RunWith(FreshPhone.class)
public class SequencesTest extends Phone
{
	@Test
	public void firstSequenceClearsTheLevelSecondUnlocksUpTo78() throws Exception
	{
		startToMenu();
		playLevel(0);
		press("#56*");
		// Sub-state 52 follows each sequence, so the asserts run only after the game has handled
		// it.
		until(() -> GameState.subState == 52);
		assertEquals(1, GameState.stats[2]);
		choose(SELECT);
		untilPlaying();
		press("#56#*");
		until(() -> GameState.subState == 52);
		assertEquals(79, record(7));
		assertEquals(59, game.readBestTime(0));
		assertEquals(59, game.readBestTime(77));
		assertEquals(79, GameState.stats[2]);
	}

	@Test
	public void clearingTheLastUnlockedLevelShowsTheEndingThenOpensLevels80To99() throws Exception
	{
		startToMenu();
		playLevel(0);
		press("#56#*");
		until(() -> GameState.subState == 52);
		choose(SELECT);
		untilPlaying();
		assertEquals(79, GameState.stats[2]);
		press("#56*");
		until(() -> GameState.subState == 52);
		assertEquals(80, record(7));
		choose(SELECT);
		// SELECT at record 7 of 80 leads to state 7 rather than back to play.
		until(() -> GameState.state == 7);
		drawsCompletely();
		press(SELECT);
		assertEquals(100, record(6));
		assertEquals(1, GameState.subState);
		drawsCompletely();
		press(SELECT);
		untilPlaying();
		assertEquals(80, GameState.stats[2]);
	}
}
