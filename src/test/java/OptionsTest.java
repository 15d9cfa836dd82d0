/*
 * Changes the style, sound and language rows of the options (menu entry 8) and checks both the
 * live value and what the record store keeps.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// jobs 3, 4 and 5: language, sound and graphics style in the options
@RunWith(FreshPhone.class)
public class OptionsTest extends Phone
{
	@Test
	public void languageRowSwitchesTheTextsAndRecordOneKeepsIt() throws Exception
	{
		startToMenu();
		assertEquals("Play", GameCanvas.gameTexts[0]);
		menu(8);
		// The rows run style, sound, language, so two presses of 8 reach the language row.
		press('8');
		press('8');
		press(SELECT);
		assertEquals(1, GameCanvas.selectedLanguage);
		assertEquals("Spielen", GameCanvas.gameTexts[0]);
		drawsCompletely();
		choose(BACK);
		drawsCompletely();
		menu(10);
		drawsCompletely();
		GameCanvas.openRecords();
		assertEquals(1, GameCanvas.readByte(1));
		GameCanvas.closeRecords();
	}

	@Test
	public void soundRowStopsAndStartsTheMusicAndRecordTwoKeepsIt() throws Exception
	{
		startToMenu();
		menu(8);
		press('8');
		press(SELECT);
		assertEquals(0, game.soundEnabled);
		assertNull(game.soundPlayer.player);
		// lastSound is reset so leaving the options can be shown to start no music while sound is
		// off.
		SoundPlayer.lastSound = -1;
		choose(BACK);
		assertEquals(0, record(2));
		assertEquals(-1, SoundPlayer.lastSound);
		menu(8);
		press('8');
		press(SELECT);
		// Turning sound back on starts the sound whose id equals the style number.
		assertEquals(game.style, SoundPlayer.lastSound);
		choose(BACK);
		assertEquals(1, record(2));
	}

	@Test
	public void styleRowChoosesClassicTilesInPlayAndRecordFourKeepsIt() throws Exception
	{
		startToMenu();
		menu(8);
		press(SELECT);
		assertEquals(0, game.style);
		choose(BACK);
		GameCanvas.openRecords();
		// With style 0 chosen, record 4 holds 0 and play later uses skin 0.
		assertEquals(0, GameCanvas.readByte(4));
		GameCanvas.closeRecords();
		playLevel(0);
		assertEquals(0, GameState.stats[3]);
		assertEquals(0, GameCanvas.skinIndex);
		drawsCompletely();
	}
}
