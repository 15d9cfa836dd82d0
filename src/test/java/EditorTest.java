import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// job 14: level editor
@RunWith(FreshPhone.class)
public class EditorTest extends Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static int count(int tile)
	{
		int n = 0;
		for (byte[] row : game.tiles)
			for (byte t : row)
				if (t == tile)
					n++;
		return n;
	}

	@Test
	public void mapIsEditedSavedPlayedWithABestTimeAndDeleted()
	{
		startToMenu();
		menu(2);
		until(() -> GameState.state == 8 && GameState.subState == 1);
		assertEquals(-1000, GameState.stats[5]);
		drawsCompletely();
		press('5');
		until(() -> GameState.subMode == 1 && GameState.subState == 1);
		// hidden ladder up from (5, 5) to row 0, a floor under (4, 5) and (5, 5), the start at (4, 5)
		for (int row = 5; row >= 0; row--)
		{
			press('6');
			press(UP);
		}
		for (int row = 0; row < 6; row++)
			press(DOWN);
		press('2');
		press(LEFT);
		press('2');
		press(UP);
		press('9');
		press(LEFT);
		press('9');
		assertEquals(1, count(9));
		press(RIGHT);
		press('9');
		assertEquals(1, count(9));
		assertEquals(9, game.tiles[5][4]);
		// nine enemies asked for along the bottom row, eight placed
		for (int row = 5; row < 9; row++)
			press(DOWN);
		for (int column = 4; column > 0; column--)
			press(LEFT);
		for (int column = 0; column < 9; column++)
		{
			press('8');
			press(RIGHT);
		}
		assertEquals(8, count(8));
		drawsCompletely();
		press(SELECT);
		until(() -> GameState.subMode == 0 && GameState.subState == 1);
		assertEquals(-1, GameState.stats[5]);
		press('5');
		until(() -> GameState.subMode == 2 && GameState.subState == 10);
		// one frame of walking per press, so a slow test thread cannot let it walk past the ladder
		for (int step = 0; step < 30 && game.player[0] < 66; step++)
			press('6');
		holdUntil('2', () -> GameState.subState != 10);
		until(() -> GameState.subState == 51);
		assertTrue(GameState.stats[5] >= 0);
		assertEquals(GameState.stats[5], game.readBestTime(110));
		press('5');
		until(() -> GameState.subMode == 0 && GameState.subState == 1);
		press(SELECT);
		until(() -> game.menuItems != null && game.slideSpeed == 0);
		press('8');
		press('8');
		press('5');
		assertEquals(2, GameState.subState);
		press(SELECT);
		until(() -> GameState.subState == 1);
		assertEquals(-1000, GameState.stats[5]);
	}
}
