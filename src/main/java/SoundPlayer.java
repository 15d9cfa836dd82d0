import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds: id N is the MIDI resource "/" + names[N] + ".mid".
 */
public final class SoundPlayer
{
	// the id last started
	public static int lastSound = -1;
	private final String[] names;
	Player player;
	
	public SoundPlayer(final String[] names)
	{
		this.names = names;
	}
	
	// plays sound id once
	public final void playOnce(final int id) throws Exception
	{
		start(id, 1);
	}
	
	// plays sound id in a loop
	public final void playLoop(final int id) throws Exception
	{
		start(id, -1);
	}
	
	private void start(final int id, final int loopCount) throws Exception
	{
		stop();
		lastSound = id;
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
