/*
 * Shows a loading view while a background thread prepares the pending screen. paint first plays
 * one of three tile-wipe transitions chosen in transitionType; once that sets ready, it draws a
 * hint message, a blinking label and a progress bar, and its call to load(0) starts the loader
 * thread once. The thread loads the pending screen step by step through the shared loadStep
 * counter and then sets finishing. After that, update snaps the bar full, applies the pending
 * screen and calls reset, so the next use replays the transition and starts a new thread.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Scene {
    /**
     * Top edge of the 4-pixel bar; the hint message is placed in the lines just above it.
     */
    private int barY;
    private int transitionType;
    private int loadStep;
    private int transitionStep;
    /**
     * Bar width in pixels, grown by update and drawn against a 240-pixel-wide screen.
     */
    private int progress;
    private boolean finishing;
    private boolean transitionDone;

    public boolean ready;


    /**
     * Static, so the hint file is read only on the first load of any instance and then kept for
     * all later ones.
     */
    private static String[] messages = null;
    private int messageIndex;
    private boolean started = false;
    private boolean blinkEnabled = false;
    private int tick;

    /**
     * Picks the first wipe style from the three values drawTransition handles.
     */
    public LoadingScreen() {
        transitionType = GameUtils.randomBelow(3);
        barY = 280;
    }

    public boolean keyHeld(int code) {
        return false;
    }

    public boolean load(int step) {
        // Guarded by started because paint calls this every frame; only the first call starts the
        // loader thread.
        if (started) return false;
        started = true;
        if (messages == null) {
            PropertyFile propertyFile;
            int size = 0;
            // If the file cannot be opened, size stays 0, so the loop below never touches the null
            // propertyFile and the array is empty.
            if ((propertyFile = PropertyFile.open("/res/menu/loadIntrol.txt")) != null)
                size = propertyFile.getInt("count");
            messages = new String[size];
            messageIndex = GameUtils.randomRange(0, messages.length - 1);
            // Messages are keyed by their index as a string, from "0" up to count - 1.
            for (int i = 0; i < size; i++)
                messages[i] = propertyFile.getString(i + "");
        }
        new Thread() {
            @Override
            public void run() {
                GameCanvasScreen.loadScene();
                if (GameCanvasScreen.savedScreen != null) {
                    GameCanvasScreen.savedScreen.reset();
                }
                GameCanvasScreen.savedScreen = null;
                System.gc();
                int nextMode = GameCanvasScreen.mapMode;
                // mapMode 1 restarts the step counter at 0; mode 2 resets and drops the shared
                // game manager before loading begins.
                switch (nextMode) {
                    case 1:
                        setLoadStep(LoadingScreen.this, 0);
                        break;

                    case 2:
                        GameCanvasScreen.gameManager.reset();
                        GameCanvasScreen.gameManager = null;
                        break;
                }
                // Each false result means work remains, so the counter advances and load is called
                // again with the next step; the loop ends on the first true.
                while (!GameCanvasScreen.pendingScreen.load(getLoadStep(LoadingScreen.this))) {
                    nextLoadStep(LoadingScreen.this);
                }
                // Once finishing is set, update fills the bar and applies the pending screen.
                setFinishing(LoadingScreen.this, true);
            }
        }

                .

                        start();

        return true;
    }

    public void update() {
        if (blinkEnabled) tick++;
        // Progress gains 6 per tick until it passes 160, then the -5 below leaves a net gain of 1,
        // e.g. 156 becomes 162 then 157, then 158, so the bar creeps until loading finishes.
        progress += 6;
        if (finishing) {
            // The first finishing tick snaps the bar full and returns so that full bar is drawn;
            // the next tick applies the pending screen.
            if (progress < 240) {
                progress = 240;
                return;
            }
            GameCanvasScreen.applyPendingScreen();
            reset();
            return;
        }
        if (progress > 160) {
            // Blinking starts once the value before the subtraction passes 230.
            if ((240 - progress) < 10) blinkEnabled = true;
            progress -= 5;

        }
        return;
    }

    public void paint(Graphics g) {
        // Until a wipe sets ready, only the wipe is drawn and load(0) below is never reached, so
        // the loader thread starts only after the transition.
        if (!ready) {
            drawTransition(g);
            return;
        }
        int color = 0;
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
        // The x value is (230 - chars * charWidth) >> 1 because >> binds after -, centering the
        // text; the y value lifts it by its line count so it ends just above the bar.
        if (messages != null)
            GameUtils.drawPagedText(g, messages[messageIndex], 230 - fitTextWidth(messages[messageIndex], 230) * GameUtils.charWidth >> 1, barY - GameUtils.countLines(messages[messageIndex], 230, GameUtils.charWidth) * GameUtils.fontHeight, 230, 320, -1, 2, 0);
        g.setColor(12632256);
        // While blinking, the label switches color every 5 ticks: ticks 5 to 9 of each 10 use the
        // default color.
        if (blinkEnabled && tick % 10 >= 5)
            g.setColor(GameUtils.defaultColor);

        // Anchor 24 is TOP|RIGHT, so the label ends at x 220.
        g.drawString("加载中...", 220, barY + 8, 24);

        g.setColor(12632256);
        g.fillRect(0, barY, 240, 4);
        // The clip limits the two colored 2-pixel halves to the current progress width over the
        // full-width track.
        g.setClip(0, barY, progress, 4);
        g.setColor(15073297);
        g.fillRect(0, barY, progress, 2);
        g.setColor(10747904);
        g.fillRect(0, barY + 2, progress, 2);
        g.setClip(0, 0, 240, 320);
        load(0);
    }

    /**
     * Caps the value from textWidth at the number of charWidth cells that fit in maxWidth; with
     * maxWidth 230 and a charWidth of 12, anything over 19 becomes 19.
     */
    private int fitTextWidth(String text, int maxWidth) {
        int textWidth = GameUtils.textWidth(text);
        int charWidth = maxWidth / GameUtils.charWidth;
        if (textWidth > charWidth) {
            return charWidth;
        }
        return textWidth;
    }

    /**
     * Returns to the pre-load state so load can start a new thread and paint replays a newly
     * chosen transition.
     */
    public void reset() {
        transitionType = GameUtils.randomBelow(3);
        // Assumes messages was built by load earlier; a null array would throw here.
        messageIndex = GameUtils.randomRange(0, messages.length - 1);
        loadStep = 0;
        tick = 0;
        progress = 0;
        finishing = false;
        started = false;
        transitionDone = false;
        ready = false;
        blinkEnabled = false;
    }

    public boolean keyPressed(int code) {
        return false;
    }

    /**
     * Each call grows transitionStep by one and fills a grid of 16 columns by 21 rows of 16-pixel
     * cells from their centers: squares for style 0, full-height columns for 1, wide rows for 2.
     * After 8 calls the 2 * step span reaches 16, the cells meet, ready is set and transitionStep
     * returns to 0.
     */
    public void drawTransition(Graphics g) {
        g.setColor(0);
        if (!transitionDone)
            transitionStep++;
        switch (transitionType) {
            case 0:
                if (!transitionDone) {
                    for (int i = 20; i >= 0; i--) {
                        for (int j = 15; j >= 0; j--) {
                            g.fillRect(j * 16 + 8 - transitionStep, i * 16 + 8 - transitionStep, transitionStep << 1,
                                    transitionStep << 1);
                        }
                    }
                    if ((transitionStep << 1) >= 16) {
                        transitionStep = 0;
                        transitionDone = true;
                        ready = true;
                    }
                }
                break;
            case 1:
                if (!transitionDone) {
                    for (int i = 20; i >= 0; i--) {
                        for (int j = 15; j >= 0; j--) {
                            g.fillRect(j * 16 + 8 - transitionStep, i * 16 + 8 - transitionStep, transitionStep << 1,
                                    320);
                        }
                    }
                    if ((transitionStep << 1) >= 16) {
                        transitionStep = 0;
                        transitionDone = true;
                        ready = true;
                    }
                }
                break;
            case 2:
                if (!transitionDone) {

                    for (int i = 20; i >= 0; i--) {
                        for (int j = 15; j >= 0; j--) {
                            g.fillRect(j * 16 + 8 - transitionStep, i * 16 + 8 - transitionStep, 480,
                                    transitionStep << 1);
                        }
                    }
                    if ((transitionStep << 1) >= 16) {
                        transitionStep = 0;
                        transitionDone = true;
                        ready = true;
                    }
                }
                break;
        }
        // Turns canvas updates on once the wipe has finished.
        if (transitionDone)
            GameCanvasScreen.setUpdateEnabled(true);
    }


    /**
     * These static accessors let the anonymous loader thread read and change this screen's step
     * counter and finishing flag; nextLoadStep returns the value before incrementing it.
     */
    public static final int setLoadStep(LoadingScreen screen, int value) {
        return screen.loadStep = value;
    }

    public static final int getLoadStep(LoadingScreen screen) {
        return screen.loadStep;
    }


    public static final int nextLoadStep(LoadingScreen screen) {
        return screen.loadStep++;
    }

    public static final boolean setFinishing(LoadingScreen screen, boolean value) {
        return screen.finishing = value;
    }
}
