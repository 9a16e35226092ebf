/*
 * Wraps a looping MIDI Player built from a classpath resource and hands its VolumeControl to
 * LandlordCanvas.volume. Callers pause and resume it, and the playing flag makes a repeated play
 * or pause do nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
	private Player player;
	private InputStream stream;
	private boolean playing;

	public MidiPlayer(String resource) {
		try {
			stream = this.getClass().getResourceAsStream(resource);
			player = Manager.createPlayer(stream, "audio/midi");
			if (player != null) {
				// A loop count of -1 repeats without end; getControl comes after realize and
				// prefetch because controls are only available from a realized player.
				player.setLoopCount(-1);
				player.realize();
				player.prefetch();
				LandlordCanvas.volume = (VolumeControl) player.getControl("VolumeControl");
				playing = false;
			}

		} catch (Exception e) {
			// After a failure player may still be null, and play and pause then skip their work.
			e.printStackTrace();

		}
	}

	/**
	 * 
	 * 暂停播放
	 */
	public final void pause() {
		if (player != null && playing) {
			try {
				System.out.println("**********pause");
				player.stop();
				playing = false;

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 
	 * 播放midi
	 */
	public final void play() {
		if (player != null && (!playing)) {
			try {
				System.out.println("**********statrt");
				// The stored volume level is applied again before every start.
				LandlordCanvas.setVolume(LandlordCanvas.volumeLevel);
				player.start();
				playing = true;

			} catch (MediaException e) {
				e.printStackTrace();

			}
		}
	}

}
