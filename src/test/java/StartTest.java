/*
 * Launches the game and waits through state 0, with the logo loaded, into state 1 with a negative
 * phase. Each SELECT then moves from sub-state 101 to 104 to 100, and each screen must draw fully.
 * It ends by checking that the sound matching game.style is playing.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// job 1: start
@RunWith(FreshPhone.class)
public class StartTest extends Phone
{
	@Test
	public void splashThenFirstStartDialogsThenTitleMenuWithMusic()
	{
		launch();
		until(() -> GameState.state == 0 && GameCanvas.logoImage != null);
		until(() -> GameState.state == 1 && GameState.phase < 0);
		assertEquals(101, GameState.subState);
		for (BitmapFont font : GameCanvas.fonts)
			assertTrue(font.height > 0);
		drawsCompletely();
		choose(SELECT);
		assertEquals(104, GameState.subState);
		drawsCompletely();
		choose(SELECT);
		assertEquals(100, GameState.subState);
		assertEquals(game.style, SoundPlayer.lastSound);
		assertNotNull(game.soundPlayer.player);
		drawsCompletely();
	}
}
