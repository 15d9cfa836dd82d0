import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds: id N is the MIDI resource "/" + names[N] + ".mid".
 */
public final class InputRecorder
{
	// the id last started
	public static int mode = -1;
	private final String[] names;
	Player player;
	
	public InputRecorder(final String[] names)
	{
		this.names = names;
	}
	
	// plays sound id once
	public final void record(final int id) throws Exception
	{
		start(id, 1);
	}
	
	// plays sound id in a loop
	public final void play(final int id) throws Exception
	{
		start(id, -1);
	}
	
	private void start(final int id, final int loopCount) throws Exception
	{
		stop();
		mode = id;
		final InputStream in = getClass().getResourceAsStream("/" + names[id] + ".mid");
		player = Manager.createPlayer(in, "audio/midi");
		player.realize();
		player.setLoopCount(loopCount);
		player.start();
	}
	
	public final void stop()
	{
		if (player == null)
			return;
		try
		{
			player.close();
		}
		catch (Exception e)
		{
		}
		player = null;
	}
}
