/*
 * Plays level 0 by keys on fresh starts: the replay before a group's first level, a full clear and
 * its saved records, a clear after the record store is deleted, every row of the pause menu, and
 * lives lost in a refilled brick.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

// jobs 8 to 12: group replay, play, level cleared, pause menu, lives and game over
@RunWith(FreshPhone.class)
public class PlayTest extends Phone
{
	@Test
	public void firstLevelOfAGroupShowsItsReplayUntilFiveSkipsIt()
	{
		startToMenu();
		menu(0);
		choose(SELECT);
		until(() -> GameState.state == 4 && GameState.subState == 1);
		// The player's x must change within ten frames, so the replay moves with no key pressed.
		int x = game.player[0];
		frames(10);
		assertNotEquals(x, game.player[0]);
		drawsCompletely();
		press('5');
		untilPlaying();
		quitToMenu();
		// Selecting level 0 again reaches state 5 directly, without the replay in state 4.
		menu(0);
		choose(SELECT);
		until(() -> GameState.state == 5);
	}

	@Test
	public void levelIsPlayedToItsEndByKeys()
	{
		startToMenu();
		menu(0);
		choose(SELECT);
		until(() -> GameState.state == 4);
		press('5');
		until(() -> GameState.state == 5 && GameState.subState == 2);
		until(() -> GameState.subState == 10 && !GameState.inputLocked);
		assertEquals(2, GameState.stats[8]);
		// Walking right to x 114, over both pieces of gold, scores 600.
		holdUntil('6', () -> game.player[0] == 114);
		assertEquals(600, GameState.stats[1]);
		assertEquals(3, game.tiles[0][9]);
		assertEquals(16, game.tileFlags[0][9] & 16);
		drawsCompletely();
		holdUntil('2', () -> GameState.subState != 10);
		until(() -> GameState.subState == 52);
	}

	@Test
	public void clearedLevelSavesBonusBestTimeAndHighScoreThenGoesOn() throws Exception
	{
		startToMenu();
		playLevel(0);
		clearLevelZero();
		// 11600 is 600 more than the 11000 the key-sequence clear in RulesTest scores, and as the
		// best so far it is saved as record 5.
		assertEquals(11600, GameState.stats[1]);
		assertEquals(11600, record(5));
		assertTrue(game.readBestTime(0) >= 0);
		assertEquals(1, record(7));
		drawsCompletely();
		choose(SELECT);
		until(() -> GameState.state == 5 && GameState.subState == 10);
		assertEquals(1, GameState.stats[2]);
	}

	@Test
	public void levelClearedWithTheRecordStoreGoneSavesItsTimeInANewStore() throws Exception
	{
		startToMenu();
		// The store is deleted after start-up, so the clear must create a new one, where level 1
		// still reads no time (-1).
		RecordStore.deleteRecordStore(GameCanvas.recordStoreName);
		playLevel(0);
		clearLevelZero();
		assertEquals(1, record(7));
		assertTrue(game.readBestTime(0) >= 0);
		assertEquals(-1, game.readBestTime(1));
	}

	@Test
	public void pauseMenuResumesLooksAroundTogglesSoundGivesUpAndQuits() throws Exception
	{
		startToMenu();
		playLevel(0);
		press('0');
		until(() -> GameState.subMode == 1);
		drawsCompletely();
		press(SELECT);
		until(() -> GameState.subMode == 0);
		// Showing another screen hides the canvas and opens the pause menu; after the canvas
		// returns, resumePending must clear before keys count.
		Display display = Display.getDisplay((MIDlet) LodeRunner.getMidlet());
		display.setCurrent(new Form("away"));
		until(() -> GameState.subMode == 1);
		display.setCurrent(game);
		frames(3);
		until(() -> !GameState.resumePending);
		// 8 and SELECT open subMode 3, which BACK leaves; two more presses of 8 reach the sound
		// row, where each SELECT flips soundEnabled.
		press('8');
		press(SELECT);
		assertEquals(3, GameState.subMode);
		press(BACK);
		assertEquals(1, GameState.subMode);
		press('8');
		press('8');
		press(SELECT);
		assertEquals(0, game.soundEnabled);
		press(SELECT);
		assertEquals(1, game.soundEnabled);
		// 2 moves up to the give-up row, which costs a life, so lives drop from 3 to 2 and play
		// restarts.
		press('2');
		press(SELECT);
		until(() -> GameState.stats[0] == 2);
		untilPlaying();
		// A score set by hand shows that quitting saves it as record 5.
		GameState.stats[1] = 12345;
		press('0');
		until(() -> GameState.subMode == 1);
		// From the top row, 2 wraps to the last row, whose confirmation is subMode 6.
		press('2');
		press(SELECT);
		assertEquals(6, GameState.subMode);
		choose(SELECT);
		until(() -> GameState.state == 1);
		assertEquals(12345, record(5));
	}

	@Test
	public void caughtInARefilledBrickCostsALifeAndTheLastOneEndsTheGame()
	{
		startToMenu();
		playLevel(0);
		// 3 empties tile [9][1]; holding 6 until player[1] exceeds 102 gets the player caught as
		// the brick refills to 1.
		press('3');
		assertEquals(0, game.tiles[9][1]);
		holdUntil('6', () -> game.player[1] > 102);
		until(() -> GameState.stats[0] == 2);
		untilPlaying();
		assertEquals(1, game.tiles[9][1]);
		// With lives forced to 1 the same trap ends the game (state 6), and SELECT leads to state
		// 3, the level selector.
		GameState.stats[0] = 1;
		press('3');
		holdUntil('6', () -> game.player[1] > 102);
		until(() -> GameState.state == 6);
		drawsCompletely();
		choose(SELECT);
		until(() -> GameState.state == 3);
	}
}
