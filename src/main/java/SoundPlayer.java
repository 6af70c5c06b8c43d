/*
 * Plays one sound at a time on a single channel through the MMAPI Player. load stores the caller's
 * parallel arrays of sources, kinds and flags, indexed by sound id. play creates and realizes a
 * new Player when the requested id differs from the one on the channel, or rewinds the current
 * Player for the same id. stopChannel stops, closes and forgets the Player. Playback is skipped
 * while the canvas's soundOn is false, the player is disabled or not loaded, or the volume is
 * zero.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public
class SoundPlayer
{

	public static final byte TYPE_MIDI  = 0;
	public static final byte TYPE_WAV   = 1;

	/**
	 * Indexed by the kind byte: TYPE_MIDI 0 and TYPE_WAV 1.
	 */
	private static final String[] MIME_TYPES = {"audio/midi" /* 0 */, "audio/x-wav" /* 1 */};

	public static final byte FLAG_ONCE   = 1;
	public static final byte FLAG_REPEAT = 2;
	public static final byte FLAG_HOLD   = 4;

	private static final int CHANNELS = 1;

	private byte[]   flags  ;

	private String[] sources;
	private byte[]   kinds  ;

	private boolean  enabled = true;
	private boolean  loaded;

	public static final int MAX_VOLUME = 100;
	private int[]    volumes    ;

	private Player[] players    ;
	/**
	 * The sound id held by each channel, or -1 when the channel is idle.
	 */
	private int[]    playingIds ;


	public
	SoundPlayer (int numSounds)
	{
// Sizes every array from CHANNELS, then fills each channel with full volume and no sound.
int t = CHANNELS;
		volumes    = new int    [ t ];
		players    = new Player [ t ];
		playingIds = new int    [ t ];

		while (t -- != 0)
		{
			volumes    [ t ] = MAX_VOLUME;
			playingIds [ t ] = -1;
		}
	}

	private
	Player createPlayer (Player p, String source, int kind)
	{
		try
		{
			// If realize fails, the newly created player is closed and null is returned.
			p = Manager.createPlayer(getClass().getResourceAsStream(BundleManager.rewriteResource1(source)), MIME_TYPES[kind]);

			p.realize();

			return p;
		} catch (Throwable t)
		{
			if (p != null)
			{
				 p.close();
			}
		}

		return null;
	}

	private
	boolean setSource (int id, String source, int kind)
	{
		sources [ id ] = source;
		kinds   [ id ] = (byte) kind;

		return true;
	}

	private
	void stopPlaying (int id)
	{
		int channel = 0;

		// Only channel 0 exists, and it is stopped only when it holds this id.
		if (playingIds [ channel ] == id)
		{
			playingIds [ channel ] = -1;

			stopChannel(channel);
		}
	}

	public
	void release ()
	{
		if (loaded == false)
		{
			return;
		}

		// Stops each id covered by the flags array, and each call closes the channel only when
		// that id is playing.
		for (int i = 0; i < flags.length; i++)
		{
			stopPlaying(i);
		}

		flags = null;

		loaded = false;
	}

	public
	boolean load (String[] sources, byte[] kinds, byte[] flags /* SoundPlayer.FLAG_* array */)
	{
		release();
		// The references are kept, so later changes to the caller's arrays, including those made
		// through setTrack, are shared.
		this.flags   = /* lazy copy */ flags;

		this.sources = /* lazy copy */ sources;
		this.kinds   = /* lazy copy */ kinds;

		loaded = true;

		return true;
	}

	public
	boolean setTrack (int index, String source, byte kind, byte flag)
	{
		if (loaded == false)
		{
			return false;
		} else
		{
			stopPlaying(index);
		}

		flags [ index ] = flag;

		return setSource(index, source, kind);
	}

	public
	boolean play (int id, int loopCount)
	{
		// Muted, disabled and zero-volume cases return true as if playback succeeded, and only a
		// player failure returns false.
		if (DropplingsMidlet.gameCanvas.soundOn == false)
		{
			return true;
		}

		if (!enabled || !loaded)
		{
			return true;
		}

		int channel = 0;

		if (volumes [ channel ] == 0)
		{
			return true;
		}

		// Requesting a new id replaces the Player. Requesting the same id stops it, and a negative
		// media time rewinds it to the start.
		if (playingIds [ channel ] != id)
		{
			stopChannel(channel);

			players [ channel ] = createPlayer (players [ channel ], sources[id], kinds [ id ]);
		} else try
		{
			players [ channel ].stop();
			players [ channel ].setMediaTime(-1);

		} catch (final Throwable t) {}

		if (players [ channel ] == null)
		{
			return false;
		}

		// The count follows Player.setLoopCount, where -1 loops indefinitely.
		players[channel].setLoopCount(loopCount);

		try
		{
			players [ channel ].prefetch();
			
			final VolumeControl vc;
			if ((vc = (VolumeControl) players[channel].getControl("VolumeControl")) != null)
			{
				vc.setLevel(volumes [ channel ]);
			}

			players [ channel ].start();

		} catch (final Throwable t)
		{
			// Clearing the id makes the next play of any id close this Player and create a new
			// one.
			playingIds [ channel ] = -1;

			return false;
		}

		playingIds [ channel ] = id;

		return true;
	}

	public
	void stopAll ()
	{
		int channel = 0;
		for (; channel < CHANNELS; channel++)
		{
			stopChannel(channel);
		}
	}

	public
	void stopChannel (int id)
	{
		if (players [ id ] == null)
		{
			return;
		} else try
		{
			final int playerState = players [ id ].getState();
			// Stops the Player only in the states where stop applies, and closes and drops it in
			// every case.
			if (playerState == Player.PREFETCHED || playerState == Player.STARTED)
			{
				players [ id ].stop();
			}
		} catch (final Throwable t) {}

		players [ id ].close();
		players [ id ] = null;

		playingIds [ id ] = -1 ;
	}

	public
	void setEnabled (boolean enabled)
	{
		this.enabled = enabled;

		if (!enabled)
		{
			stopAll();
		}
	}

	public
	boolean getEnabled ()
	{
		return enabled;
	}

	public
	void setVolume (int channel, int level)
	{
// Clamps to 0..MAX_VOLUME, so 150 becomes 100 and -5 becomes 0.
if (level < 0)
		{
			level = 0;
		} else if (level > MAX_VOLUME)
		{
			level = MAX_VOLUME;
		}

		volumes [ channel ] = level;

		final Player player = players [ channel ];

		if (player != null &&
			player.getState() == Player.STARTED)
		{
			// A level of zero stops the channel instead of just muting it, and play then refuses
			// to start.
			if (level != 0)
			{
				final VolumeControl vc ;
				if ((vc = (VolumeControl) player.getControl("VolumeControl")) != null)
				{
					vc.setLevel(volumes [ channel ]);
				}

			} else
			{
				stopChannel(channel);
			}
		}
	}

	public
	int getVolume (int channel)
	{
		return volumes [ channel ];
	}

}
