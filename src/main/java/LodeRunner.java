/*
 * Starts the game on the first startApp by showing a GameState canvas, giving it a SoundPlayer
 * built from its sound names, and running it on a thread of its own; destroyApp only raises the
 * exit flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts the game's canvas and its loop.
public final class LodeRunner extends MIDlet
{
	private static LodeRunner midlet;
	private GameState game;
	
	public LodeRunner()
	{
		midlet = this;
	}
	
	public final static Object getMidlet()
	{
		return midlet;
	}
	
	protected final void startApp()
	{
		// A later startApp, such as one after a pause, finds the game already made and starts no
		// second loop.
		if (game == null)
		{
			game = new GameState();
			game.soundPlayer = new SoundPlayer(game.soundNames);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}
	
	protected final void pauseApp()
	{
	}
	
	protected final void destroyApp(final boolean unconditional)
	{
		GameState.exitRequested = 1;
	}
}
