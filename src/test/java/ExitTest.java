/*
 * Checks that the confirmed exit entry raises the exit flag, lets MicroEmulator drop the MIDlet
 * and stops all drawing.
 */
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

// job 17: exit
@RunWith(FreshPhone.class)
public class ExitTest extends Phone
{
	@Test
	public void exitEntryAsksThenDestroysTheMIDlet()
	{
		startToMenu();
		menu(12);
		assertEquals(105, GameState.subState);
		drawsCompletely();
		press(SELECT);
		until(() -> GameState.exitRequested == 1);
		until(() -> MIDletBridge.getCurrentMIDlet() != LodeRunner.getMidlet());
		// An unchanged frame counter after half a second shows the game loop has ended.
		int frame = GameCanvas.frameCounter;
		sleep(500);
		assertEquals(frame, GameCanvas.frameCounter);
	}
}
