/*
 * Wraps one Mobile Media API Player built from a bundled resource, so that the game can start,
 * stop and free a sound. All loading happens in the constructor. If the resource is missing or
 * creation throws, player stays null and play, stop and release skip it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer2 {
    private Player player;

    public SoundPlayer2() {
    }

    /**
     * realize and prefetch run up front, so start has less work to do later. loopCount goes
     * straight to setLoopCount, where -1 means endless looping.
     */
    public SoundPlayer2(String path, String contentType, int loopCount) {
        try {
            InputStream stream;
            if ((stream = this.getClass().getResourceAsStream(path)) == null) {
                System.out.println(
                        (new StringBuffer()).append("Error Loading Sound File : ").append(path).toString());
            } else {
                this.player = Manager.createPlayer(stream, contentType);
                this.player.realize();
                this.player.prefetch();
                this.player.setLoopCount(loopCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Starts only from REALIZED or PREFETCHED, so a call while the sound is already playing does
     * nothing.
     */
    public final void play() {
        try {
            if (this.player != null && this.player.getState() == Player.REALIZED) {
                this.player.start();
            } else if (this.player != null && this.player.getState() == Player.PREFETCHED) {
                this.player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only a STARTED player; in any other state the call does nothing.
     */
    public final void stop() {
        try {
            if (this.player != null && this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * After release the object cannot play again because player is null. System.gc is only a
     * request to collect.
     */
    public final void release() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }

            System.gc();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }

    }
}
