/*
 * Runs the title menu as a state machine kept in the static state field: update advances timed
 * parts, paint draws the view for the current state, and keyPressed moves between states. load(0)
 * starts menu music, builds the sub panel and images and, unless state is already 1, sets up the
 * logo sprite and configured intro frames and switches to state 0. The intro plays the logo
 * sprite, then the timed frames, then a sound prompt; after a key answers it, the menu clip slides
 * open in state -1 and settles in state 1. Menu rows lead to a game start through scene 2, sub
 * panels, a music toggle, a save-slot overlay or exit prompts, and most of these come back through
 * resetToMenu.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements Scene {
    /**
     * Static, so the state outlives the instance; load(0) only replays the intro when this is
     * not already 1.
     */
    public static int state = 1;

    private boolean ready = true;

    private TextPanel subMenu;

    private Image[] frames = null;
    /**
     * Per-frame delays in milliseconds, compared against System.currentTimeMillis; frameColors
     * gives each frame's background color.
     */
    private short[] frameDelays;
    private int[] frameColors;
    private boolean animationDone;
    /**
     * Starts at -1; array reads clamp it to entry 0, and reaching frames.length marks the timed
     * intro as done.
     */
    private int frameIndex = -1;
    /**
     * Menu row from 0 to 6, one for each of the seven rows drawFrame cuts from menuWords.
     */
    private int cursor;
    private int menuX;
    private int menuY;
    /**
     * Turns true on the second paint of the sound prompt; the intro gives way to the slide only
     * after this and a sound key are both set.
     */
    private boolean soundAnswered = false;
    /**
     * Set when a sound key is accepted; advanceFrames then waits for soundAnswered before opening
     * the menu.
     */
    private boolean keyPressed = false;

    public int promptTicks = 0;

    private Image exitBackground = null;
    private long frameStartTime;
    private boolean slideIn = true;
    private boolean slideDone;
    /**
     * How far the menu clip has widened on each side, from 0 to 60 pixels.
     */
    private int slideOffset = 0;
    /**
     * Cleared once the slide finishes, so state 1 stops stepping it for the rest of this
     * instance's life.
     */
    private boolean slideEnabled = true;

    private SaveSlotScreen overlay;
    private Sprite2 logoSprite = null;
    private Image bottomBar = null;
    private Image bottomWords = null;
    private static Image titleImage = null;
    private Image knifeImage = null;
    private Sprite2 knifeSprite = null;
    private Image menuBackground = null;
    private Image menuWords = null;
    private String[][] labels;
    private int labelIndex;


    public boolean keyHeld(int code) {
        return false;
    }

    public void update() {
        // State 0 runs the timed intro, -1 slides the menu open, 1 keeps sliding until done, and 2
        // hands off to scene 2.
        if (state == 0) {
            advanceFrames();
        } else
            switch (state) {
                case -1:
                    stepSlide();
                    break;
                case 1:
                    updateSlide();
                    break;
                case 2:
                    // Sets mapMode to 1 before switching scenes so the loading thread sets
                    // loadStep 0; state returns to 1 so the next visit opens on the menu.
                    GameCanvasScreen.mapMode = 1;
                    GameCanvasScreen.setScene(2);
                    state = 1;
                    break;
                case 6:
                    break;
            }
    }

    private void advanceFrames() {
        // A sound key accepted before soundAnswered was set is acted on here, on a later tick.
        if (keyPressed) {
            if (soundAnswered)
                state = -1;
            return;
        }
        // drawIntro advances the logo sprite; the timed frames wait until it has been cleared.
        if (logoSprite != null) {
            return;
        }
        if (frames == null) {
            animationDone = true;
            return;
        }
        if (frameIndex >= frames.length) {
            animationDone = true;
            return;
        }
        if (frameIndex >= frames.length) {
            animationDone = true;
            return;
        }
        // If no logo ran, frameStartTime is still 0 and this passes at once. Index -1 reads delay
        // 0, so that delay is waited both before and after the index reaches 0; e.g. delays {500,
        // 800} over two frames wait 500, 500, then 800 before animationDone.
        if (System.currentTimeMillis() - frameStartTime > frameDelays[frameIndex < 0 ? 0 : frameIndex]) {
            frameStartTime = System.currentTimeMillis();
            frameIndex++;
            if (frameIndex >= frames.length)
                animationDone = true;
        }
    }

    private void drawIntro(Graphics g) {
        if (!animationDone) {
            if (logoSprite != null) {
                logoSprite.nextFrame();
                logoSprite.paint(g);
                // At the sprite's last frame it is dropped and the clock is started, so
                // advanceFrames measures the timed frames from this moment.
                if (logoSprite.frameIndex >= logoSprite.getFrameCount() - 1) {
                    try {
                        logoSprite = null;
                        frameStartTime = System.currentTimeMillis();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return;
            }

            if (frameColors == null) {
                g.setColor(16777215);
            } else {
                g.setColor(frameColors[frameIndex < 0 ? 0 : frameIndex]);
            }
            g.fillRect(0, 0, 240, 320);

            // The image is centered as (240 - width) >> 1, since >> binds after -.
            if (frames != null && frames[frameIndex < 0 ? 0 : frameIndex] != null)
                g.drawImage(frames[frameIndex < 0 ? 0 : frameIndex], 240 - (frames[frameIndex < 0 ? 0 : frameIndex]).getWidth() >> 1, 320 - (frames[frameIndex < 0 ? 0 : frameIndex]).getHeight() >> 1, 0);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.setFont(GameUtils.defaultFont);
            g.drawString("是否开启声音", 240 - g.getFont().stringWidth("是否开启声音") >> 1, 130, 0);
            GameUtils.drawMultilineText(g, "(建议关闭声音，可以使游戏更流畅)", 15, 160, 220, 320, 16777215, 0);
            g.drawString("是", 5, 320 - g.getFont().getHeight() - 5, 0);
            g.drawString("否", 240 - g.getFont().stringWidth("是") - 5, 320 - g.getFont().getHeight() - 5, 0);
            // soundAnswered turns true on the second paint of the prompt; a sound key accepted
            // before that waits in keyPressed.
            promptTicks++;
            if (promptTicks > 1 && !soundAnswered)
                soundAnswered = true;
        }
    }

    public void paint(Graphics g) {
        // Each state starts from a fully cleared screen; state -2 and states not listed draw
        // nothing more.
        GameUtils.fillScreen(g, 0);
        switch (state) {
            case 0:
                drawIntro(g);
                return;
            case -1:
                drawMenu(g);
                return;
            case -2:
                if (ready)
                    return;
                break;
            case 3:
                Game.frameRenderer.fillBackground(g, 0, 0, 240, 320, FrameRenderer.gridBackground, 0);
                drawBottomBar(g);
                subMenu.paint(g);

                return;
            case 4:
                Game.frameRenderer.fillBackground(g, 0, 0, 240, 320, FrameRenderer.gridBackground, 0);
                drawBottomBar(g);
                subMenu.paint(g);
                return;
            case 5:
                drawMusicToggle(g);
                return;
            case 6:
                drawBottomBar(g);
                if (overlay != null) overlay.paint(g);
                drawTitle(g, (byte) 6, menuX, menuY, 48, -4);
                return;
            case 1:
                drawMenu(g);
                return;

            case 8:
                drawQuitConfirm(g);
                return;
            case 7:
                drawExitConfirm(g);
                return;
            case 9:
                drawMoreGames(g);
                return;
        }
    }

    private void drawExitConfirm(Graphics g) {
        int saveColor = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (exitBackground == null) exitBackground = GameUtils.loadImage("/bin/last.png");
        // The image is centered on the screen, and each line's width is estimated as one glyph's
        // width times its character count, 6 and 5 here.
        g.drawImage(exitBackground, 120 - (exitBackground.getWidth()) / 2, 160 - (exitBackground.getHeight()) / 2, 0);
        g.setColor(16777215);
        int w = (GameUtils.defaultFont.stringWidth("链"));
        g.drawString("是否退出游戏", (240 - (w * 6)) / 2, 115, 0);
        g.drawString("并激活联网", (240 - (w * 5)) / 2 - 2, 160, 0);
        g.drawString("确定", 6, 320 - GameUtils.fontHeight, 0);
        g.drawString("返回", 240 - GameUtils.defaultFont.stringWidth("返回") - 3 - 3, 320 - GameUtils.fontHeight, 0);
        // The two rectangles frame the left and right corner labels.
        g.drawRect(0, 320 - GameUtils.fontHeight - 2, GameUtils.defaultFont.stringWidth("否否") + 5, GameUtils.fontHeight + 1);
        g.drawRect(240 - GameUtils.defaultFont.stringWidth("否否") - 5, 320 - GameUtils.fontHeight - 2, GameUtils.defaultFont.stringWidth("否否") + 3, GameUtils.fontHeight + 1);
        g.setColor(saveColor);
    }

    public void drawMenu(Graphics g) {
        // The clip spans x from 60 - slideOffset to 180 + slideOffset: the middle 120 pixels at
        // offset 0 and the full 240-pixel width at 60.
        g.setClip(60 - slideOffset, 0, 120 + 2 * slideOffset, 320);
        g.drawImage(menuBackground, 0, 0, 0);
        knifeSprite.nextFrame();
        knifeSprite.paint(g);
        // menuWords holds seven equal rows; the row for cursor is drawn 2/7 of the image height
        // above the bottom edge.
        GameUtils.drawFrame(g, menuWords, (240 - menuWords.getWidth()) >> 1, 320 - menuWords.getHeight() * 2 / 7, menuWords.getWidth(), menuWords.getHeight() / 7, cursor, 0);
    }

    private void drawQuitConfirm(Graphics g) {
        int save = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("确认退出", (240 - (GameUtils.defaultFont.stringWidth("是") * 4)) / 2 + 3, 160, 0);
        g.drawString("否", 6, 320 - GameUtils.fontHeight, 0);
        g.drawString("是", 240 - GameUtils.defaultFont.stringWidth("否") - 3 - 3, 320 - GameUtils.fontHeight, 0);
        g.drawRect(0, 320 - GameUtils.fontHeight - 2, GameUtils.defaultFont.stringWidth("否否") + 1, GameUtils.fontHeight + 1);
        g.drawRect(240 - GameUtils.defaultFont.stringWidth("否否") - 3, 320 - GameUtils.fontHeight - 2, GameUtils.defaultFont.stringWidth("否否") + 1, GameUtils.fontHeight + 1);
        g.setColor(save);
    }

    private void drawMoreGames(Graphics g) {
        int saveColor = g.getColor();
        g.setColor(263172);
        g.fillRect(0, 0, 240, 320);
        // Shares exitBackground with the exit prompt and loads it on first use.
        if (exitBackground == null) exitBackground = GameUtils.loadImage("/bin/last.png");
        g.drawImage(exitBackground, 120 - (exitBackground.getWidth()) / 2, 160 - (exitBackground.getHeight()) / 2, 0);
        g.setColor(16777215);
        int w = (GameUtils.defaultFont.stringWidth("更"));
        g.drawString("更多精彩游戏", (240 - (w * 6)) / 2 + 3, 110, 0);
        g.drawString("尽在游戏频道", (240 - (w * 6)) / 2 + 3, 145, 0);
        g.drawString("wap.gameportal.example", (240 - (w * 6)) / 2, 180, 0);
        g.drawString("确认", 12, 320 - GameUtils.fontHeight, 0);
        g.drawString("退出", 240 - GameUtils.defaultFont.stringWidth("退出") - 3 - 3 - 3 - 3, 320 - GameUtils.fontHeight, 0);
        g.drawRect(0, 320 - GameUtils.fontHeight - 2, GameUtils.defaultFont.stringWidth("否否否否") + 1, GameUtils.fontHeight + 1);
        g.drawRect(240 - GameUtils.defaultFont.stringWidth("否否否否") - 3, 320 - GameUtils.fontHeight - 2, GameUtils.defaultFont.stringWidth("否否否否") + 1, GameUtils.fontHeight + 1);
        g.setColor(saveColor);
    }

    public boolean keyPressed(int code) {
        // Every branch returns false, so callers never see a key as consumed here.
        switch (state) {
            case 0:
                // Sound keys count only after the intro animation is done: 17 turns music on and
                // resumes it, 18 turns it off. The menu opens now if soundAnswered is already set;
                // otherwise advanceFrames opens it later.
                if (animationDone)
                    switch (code) {
                        case 17:
                            Game.musicOn = true;
                            Game.resumeMusic();
                            if (soundAnswered)
                                state = -1;
                            keyPressed = true;
                            break;
                        case 18:
                            Game.musicOn = false;
                            if (soundAnswered)
                                state = -1;
                            keyPressed = true;
                            break;
                    }
                break;
            case -2:
                state = -1;
                break;
            case 1:
                moveCursor(code);
                break;
            case 6:
                // A result of 1 from the overlay or the sub panel returns to the menu.
                if (overlay.handleKey(code) == 1) {
                    resetToMenu();
                    break;
                }
                break;
            case 3:
            case 4:
                int result;
                if ((result = this.subMenu.handleKey(code)) == 1) {
                    resetToMenu();
                    break;
                }
                break;
            case 5:
                toggleMusic(code);
                // toggleMusic ignores code 18, which instead goes back to the menu.
                if (code == '\022')
                    resetToMenu();
                break;
            case 8:
                // Code 17 returns to the menu; 18 moves on to state 9 rather than exiting
                // directly.
                switch (code) {

                    case 17:
                        resetToMenu();
                        break;
                    case 18:
                        state = 9;
                        break;
                }
                break;
            case 9:
                // Both keys exit the game; 17 first asks the platform to open a web page, and a
                // failed request is only printed before the exit.
                switch (code) {
                    case 17:
                        try {
                            MainMIDlet.midlet.platformRequest("http://wap.gameportal.example");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        GameCanvasScreen.exitGame();
                        break;
                    case 18:
                        GameCanvasScreen.exitGame();
                }
                break;
            case 7:
                switch (code) {
                    // Code 17 opens the web page and exits, while 18 returns to the menu.
                    case 17:
                        try {
                            MainMIDlet.midlet.platformRequest("http://wap.gameportal.example");
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        GameCanvasScreen.exitGame();
                        break;
                    case 18:
                        resetToMenu();
                        break;
                }
            default:
                return false;
        }
        return false;
    }

    private void resetToMenu() {
        // With overlay cleared, the next save-slot choice builds and opens a new SaveSlotScreen.
        overlay = null;
        state = 1;
        Runtime.getRuntime().gc();
    }

    private void stepSlide() {
        // The offset widens by 5 per tick: 12 ticks take it from 0 to 60, and the next tick clamps
        // it, marks it done and moves to state 1.
        if (slideIn) {
            if (slideOffset >= 60) {
                slideOffset = 60;
                slideDone = true;
                slideIn = false;
            } else {
                slideOffset += 5;
            }
        }
        if (slideDone) {
            slideEnabled = false;
            state = 1;
            return;
        }
        return;
    }

    private void updateSlide() {
        // When load(0) finds state already at 1 and skips the intro, the slide still plays here
        // until stepSlide clears slideEnabled.
        if (slideEnabled)
            stepSlide();
    }


    private void moveCursor(int key) {
        switch (key) {
            // Codes 13 and 15 decrease the cursor and 14 and 16 increase it, both wrapping over
            // rows 0 to 6 (decreasing from 0 gives 6); code 19 opens the highlighted row.
            case '\r':
            case '\017':
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = 6;
                    return;
                }
                break;
            case '\016':
            case '\020':
                this.cursor++;
                if (this.cursor > 6) {
                    this.cursor = 0;
                    return;
                }
                break;
            case '\023':
                selectItem(this.cursor);
                return;
        }


    }

    private void selectItem(int item) {
        // Maps menu rows to states: row 0 starts the game through state 2, row 1 opens the
        // save-slot overlay (6), row 2 the exit prompt (7), row 3 the music toggle (5), rows 4 and
        // 5 the sub panel loaded with 1 or 0 (states 4 and 3), and row 6 the quit prompt (8).
        switch (item) {
            case 1:
                // The overlay is built and opened only if none is left from an earlier visit.
                if (overlay == null) {
                    overlay = new SaveSlotScreen();
                    overlay.open(1);
                }
                state = 6;
                return;
            case 5:
                state = 3;
                subMenu.load(0);
                return;
            case 4:
                state = 4;
                subMenu.load(1);
                return;
            case 3:
                state = 5;
                return;
            case 0:
                state = 2;
                return;
            case 2:

                state = 7;
                return;
            case 6:
                state = 8;
                return;
        }

    }

    // Draws the title bar frame and the title word picked by the given table id.
    public static final int drawTitle(Graphics g, byte table, int x, int y, int inset, int offsetX) {
        // Returns y + 4. The bar is drawn at x + 19, y - 10 and narrowed by inset; the chosen row
        // of the seven-row titleImage is centered, with offsetX added.
        int titleY = y + 4;
        FrameRenderer.drawTitleBar(g, x + 19, y - 10, 176 - inset, 208);
        GameUtils.drawFrame(g, titleImage, (240 - titleImage.getWidth()) / 2 + offsetX, titleY - 10, titleImage.getWidth(), titleImage.getHeight() / 7, frameForIndex(table), 0);
        return titleY;
    }

    /**
     * Maps table ids to title rows: 0 to 7, 1 to 9, 5 to 6, 6 to 3, and any other id to 0;
     * drawMusicToggle passes state 5 and the overlay view passes 6.
     */
    private static final int frameForIndex(byte table) {
        byte i = 0;
        switch (table) {
            case 0:
                i = 7;
                break;
            case 1:
                i = 9;
                break;
            case 5:
                i = 6;
                break;
            case 6:
                i = 3;
                break;
        }
        return i;
    }

    public boolean load(int step) {
        // Steps 0 and 1 return false and step 2 returns true, so a caller that counts up from 0
        // until true, as the loading screen's thread does, runs the setup in steps 0 and 1 and
        // stops at 2.
        switch (step) {
            case 1:
                menuX = 32;
                menuY = 56;
                if (labels == null) {
                    // Built once; row 0 holds the on and off music labels, and drawMusicToggle
                    // picks one by Game.musicOn.
                    labels = new String[1][2];
                    labels[0] = new String[]{"音乐：开", "音乐：关"};
                }
                return false;

            case 2:
                return true;
            case 0:
                Game.playMusic("menu.mid", -1, true);
                subMenu = new TextPanel(GameCanvasScreen.gameManager);
                loadImages();

                if (Game.frameRenderer == null) Game.frameRenderer = new FrameRenderer();
                // With state at 1, its initial value, the logo and timed-frame setup are skipped
                // and state stays 1.
                if (state != 1) {
                    if (Game.showLogo) {
                        logoSprite = new Sprite2("/res/menu/logo.sprite", "/res/menu/logo.png");
                        logoSprite.setPosition(120, 160);
                    }
                    // Timed frames are set up only when the first URL is non-blank and delays
                    // exist; their count follows logoUrls.
                    if (ResourceConfig.logoUrls != null && !ResourceConfig.logoUrls[0].trim().equals("") && ResourceConfig.logoTimes != null) {
                        frames = new Image[ResourceConfig.logoUrls.length];
                        frameDelays = ResourceConfig.logoTimes;
                        frameColors = ResourceConfig.logoBgColors;
                        for (int i1 = 0; i1 < frames.length; i1++) {
                            frames[i1] = GameUtils.loadImage(ResourceConfig.logoUrls[i1]);
                        }
                    }
                    state = 0;
                }
                break;
            default:
                return true;
        }
        return false;
    }

    private void loadImages() {
        if (menuBackground == null) {
            menuBackground = GameUtils.loadImage("/res/menu/menuBack.png");
        }
        if (knifeImage == null) {
            knifeImage = GameUtils.loadImage("/res/menu/knife.png");
        }
        if (menuWords == null) {
            menuWords = GameUtils.loadImage("/res/menu/menuWords.png");
        }
        // Unlike the images, the knife sprite is rebuilt on each call; it sits 10 pixels below the
        // top of the menu word row.
        knifeSprite = new Sprite2(GameUtils.readResource("/res/menu/knife.sprite"), knifeImage);
        knifeSprite.setSequence(0);
        knifeSprite.setPosition(120, 320 - menuWords.getHeight() * 2 / 7 + 10);

        if (titleImage == null)
            titleImage = GameUtils.loadImage("/res/ui/new/titleWordImg.png");
        if (bottomWords == null) {
            bottomWords = GameUtils.loadImage("/res/ui/menuWords.png");
        }
        if (bottomBar == null) {
            bottomBar = GameUtils.loadImage("/res/ui/bottom.png");
        }

    }

    public void reset() {
        // Clearing the prompt background lets it be reloaded lazily on the next exit or more-games
        // view.
        exitBackground = null;
    }

    public void drawBottomBar(Graphics g) {
        // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT. bottomWords holds four rows: row 1 is
        // centered in the right bar and, in states 5 and 6, row 0 in the left one.
        g.drawImage(bottomBar, 240, 320, 40);
        GameUtils.drawFrame(g, bottomWords, 240 + ((bottomBar.getWidth() - bottomWords.getWidth()) >> 1) - bottomBar.getWidth(), 320 + ((bottomBar.getHeight() - bottomWords.getHeight() / 4) >> 1) - bottomBar.getHeight(), bottomWords.getWidth(), bottomWords.getHeight() / 4, 1, 0);
        if (state == 6 || state == 5) {
            g.drawImage(bottomBar, 0, 320, 36);
            GameUtils.drawFrame(g, bottomWords, (bottomBar.getWidth() - bottomWords.getWidth()) >> 1, 320 + ((bottomBar.getHeight() - bottomWords.getHeight() / 4) >> 1) - bottomBar.getHeight(), bottomWords.getWidth(), bottomWords.getHeight() / 4, 0, 0);
        }
    }

    private void drawMusicToggle(Graphics g) {
        Game.frameRenderer.drawInsetFrame(g, menuX, menuY, 176, 200);
        int data = 0;
        // Centers a box of fontHeight + 20 within 208 pixels below menuY; with fontHeight 16 and
        // menuY 56 the box starts at 56 + 86 = 142.
        int boxY = menuY + (208 - GameUtils.fontHeight - 20 >> 1);
        Game.frameRenderer.drawFramedImage(g, 60, boxY, 120, GameUtils.fontHeight + 20, data, null);

        drawTitle(g, (byte) state, menuX, menuY, 38, 0);
        g.setColor(16777199);
        // Both labels are centered on x 120 using the width of the label at labelIndex.
        int w = (120) - ((GameUtils.defaultFont.stringWidth(labels[data][labelIndex])) / 2);
        if (Game.musicOn)
            g.drawString(labels[data][0], w, boxY + 10, 0);
        else
            g.drawString(labels[data][1], w, boxY + 10, 0);
        drawBottomBar(g);
    }

    private void toggleMusic(int key) {
        // Codes 13 to 16, 19 and 6 each flip the music flag, then resume or stop playback to match
        // it.
        switch (key) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 6:
                Game.musicOn = !Game.musicOn;
                if (Game.musicOn) {
                    Game.resumeMusic();
                    break;
                }
                Game.stopMusic();
                break;
        }
    }
}
