package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a scene script through a {@link ScriptRunner} for the given {@link GameWorld}.
 */
public final class ScreenController
{
    public GameWorld owner;
    public ScriptRunner dialogue;

    public ScreenController(final GameWorld owner, final SceneType scene) {
        this.owner = owner;

        // Fight mode is closed and the hero hidden before the script starts; the script shows it
        // again where the scene needs it.
        if (GameWorld.inFlight) {
            owner.closeFlightMode();
        }

        GameWorld.hero.setVisible(false);

        this.dialogue = new ScriptRunner(owner, scene.scriptId);
        // Section 0 lines run immediately at construction, before the runner state is reset for
        // step-by-step updates.
        this.showLines(this.dialogue.scriptReader.readBlock(0));
        this.dialogue.endCommand();
    }

    /**
     * Parses and runs each line immediately.
     */
    public final void showLines(final String[] lines) {
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                this.dialogue.scriptReader.parseLine(lines[i]);
                this.dialogue.runScriptLine(this.dialogue.scriptReader.command);
            }
        }
    }

    public final void next() {
        try {
            // A suspended value of 1 ends the film instead of advancing the script.
            if (this.dialogue.suspended == 1) {
                this.owner.endFilm();
                return;
            }
            this.dialogue.update();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void close() {
        final ScriptRunner engine = this.dialogue;
        engine.resetScene();
        // After close, dialogue is null, so paint, handleKey and next must not be called again.
        this.dialogue = null;
    }

    public final void paint(final Graphics g) {
        this.dialogue.draw(g);
    }

    public final void handleKey(final int n) {
        this.dialogue.onKeyPressed(n);
    }
}
