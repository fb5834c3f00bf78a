package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Runs a scene script through a {@link ScriptRunner} for the given {@link GameWorld}.
 */
public final class ScreenController
{
    public GameWorld owner;
    public ScriptRunner runner;

    public ScreenController(final GameWorld owner, final SceneType scene) {
        this.owner = owner;

        // Fight mode is closed and the hero hidden before the script starts; the script shows it
        // again where the scene needs it.
        if (GameWorld.inFlight) {
            owner.closeFlightMode();
        }

        GameWorld.hero.setVisible(false);

        this.runner = new ScriptRunner(owner, scene.scriptId);
        // Section 0 lines run immediately at construction, before the runner state is reset for
        // step-by-step updates.
        this.showLines(this.runner.scriptReader.readBlock(0));
        this.runner.endCommand();
    }

    /**
     * Parses and runs each line immediately.
     */
    public final void showLines(final String[] lines) {
        if (lines != null) {
            for (int i = 0; i < lines.length; ++i) {
                this.runner.scriptReader.parseLine(lines[i]);
                this.runner.runScriptLine(this.runner.scriptReader.command);
            }
        }
    }

    public final void next() {
        try {
            // A suspended value of 1 ends the film instead of advancing the script.
            if (this.runner.suspended == 1) {
                this.owner.endFilm();
                return;
            }
            this.runner.update();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final void close() {
        this.runner.resetScene();
        // After close, runner is null, so paint, handleKey and next must not be called again.
        this.runner = null;
    }

    public final void paint(final Graphics g) {
        this.runner.draw(g);
    }

    public final void handleKey(final int n) {
        this.runner.onKeyPressed(n);
    }
}
