/*
 * Loads a list of sound resources as realized MMAPI players and plays them through per-channel
 * slots, one active player per channel. loadSounds must run before playSound. playSound picks the
 * channel from bit 0 of the sound's flags, then either swaps in that sound's player or rewinds it
 * if it is already the channel's sound, applies the channel volume and starts it. stopChannel
 * clears a slot. setEnabled(false) stops every channel and makes playSound return without playing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer2 {
    /**
     * Indexed by a sound's kind code: 0 for MIDI, 1 for WAV.
     */
    private static final String[] MIME_TYPES = {
        "audio/midi", "audio/x-wav"
    };
    private int channelCount;
    private byte[] soundFlags;
    private Player[] players;
    private boolean enabled;
    private boolean loaded;
    private int[] volumes;
    private Player[] activePlayers;
    /**
     * Sound id on each channel, or -1 when the channel is idle.
     */
    private int[] playingIds;

    public SoundPlayer2(int channels) {
        enabled = true;
        channelCount = 1;
        // Arrays hold one entry per channel; volumes start at 100, the top of VolumeControl's 0 to
        // 100 range.
        volumes = new int[channelCount];
        activePlayers = new Player[channelCount];
        playingIds = new int[channelCount];
        for (int i = channelCount; i-- != 0;) {
            volumes[i] = 100;
            playingIds[i] = -1;
        }

    }

    /**
     * Returns null when the stream, the player or realize fails, so that sound id stays silent.
     */
    private Player createPlayer(Player player, String path, int kind) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(BundleManager.rewriteResource2(path)), MIME_TYPES[kind]);
            player.realize();
            return player;
        } catch (Throwable throwable) {
            if (player != null)
                player.close();
        }
        return null;
    }

    /**
     * paths, kinds and flags are parallel arrays indexed by sound id. On a reload, the earlier
     * players are stopped and closed before the new ones are built. Returns true even when some
     * players could not be created.
     */
    public final boolean loadSounds(String paths[], byte[] kinds, byte[] flags) {
        if (loaded) {
            for (int i = 0; i < soundFlags.length; i++) {
                // the lowest bit of a sound's flags selects its channel
                int channel = (soundFlags[i] & 0x1) != 0 ? 1 : 0;
                if (playingIds[channel] == i) {
                    playingIds[channel] = -1;
                    stopChannel(channel);
                }
                if (players[i] != null)
                    players[i].close();
                players[i] = null;
            }
            soundFlags = null;
            loaded = false;
        }
        soundFlags = flags;
        players = new Player[paths.length];
        for (int i = 0; i < paths.length; i++) {
            players[i] = createPlayer(players[i], paths[i], kinds[i]);
        }
        loaded = true;
        return true;
    }

    public final boolean playSound(int id, int loopCount) {
        // The skip cases report true; false comes only from a missing player or a failed start.
        if (!enabled || !loaded) return true;
        if (activePlayers[0] != null && activePlayers[0].getState() == Player.STARTED) return true;
        int channel = (soundFlags[id] & 0x1) != 0 ? 1 : 0;
        if (volumes[channel] == 0) return true;
        // For a different id, the channel's current sound is stopped and this sound's player takes
        // the slot. The same id is stopped and its media time set back so it plays again from the
        // player it already holds.
        if (playingIds[channel] != id) {
            stopChannel(channel);
            activePlayers[channel] = players[id];
        } else {
            try {
                activePlayers[channel].stop();
                activePlayers[channel].setMediaTime(-1L);
            } catch (Throwable throwable) {
            }
        }
        if (activePlayers[channel] == null) {
            return false;
        }
        // In MMAPI a loop count of -1 plays until stopped.
        activePlayers[channel].setLoopCount(loopCount);
        try {
            activePlayers[channel].prefetch();
            VolumeControl volumeControl;
            if ((volumeControl = (VolumeControl) activePlayers[channel].getControl("VolumeControl")) != null)
                volumeControl.setLevel(volumes[channel]);
            activePlayers[channel].start();
        } catch (Throwable throwable) {
            // A failed start marks the channel idle.
            playingIds[channel] = -1;
            return false;
        }
        playingIds[channel] = id;
        return true;
    }

    public final void stopAll() {
        for (int i = 0; i < channelCount; i++) {
            stopChannel(i);
        }
    }

    private void stopChannel(int channel) {
        if (activePlayers[channel] == null) {
            return;
        }
        try {
            int state;
            // Only prefetched or started players are stopped; the slot is cleared even if stop
            // throws.
            if ((state = activePlayers[channel].getState()) == Player.PREFETCHED || state == Player.STARTED)
                activePlayers[channel].stop();
        } catch (Throwable throwable) {
        }
        activePlayers[channel] = null;
        playingIds[channel] = -1;
    }

    public final void setEnabled(boolean flag) {
        enabled = flag;
        // Disabling stops every channel at once.
        if (!flag) {
            stopAll();
        }
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
