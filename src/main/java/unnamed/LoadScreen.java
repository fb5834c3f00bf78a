/*
 * Splash scene. It loads the sound and images, shows the game logo with a sound prompt, and then
 * plays a table-driven logo animation before switching to scene 1. Key 17 turns music on and plays
 * the sound; update then starts the intro on its next call. Key 18 goes straight to the intro with
 * music off. Each update during the intro blocks for the current row's delay, advances stepIndex,
 * holds on the last row and finally calls GameCanvasScreen.setScene(1).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadScreen
        implements Scene {

    public boolean showingIntro = false;
    public boolean finished = false;
    /**
     * Starts true, so the first frames show the logo and the sound prompt, and keys are routed to
     * handleCommand until one of the two choices is made.
     */
    public boolean askingSound = true;
    public Image logoImage;
    public Image tileImage;
    public Image soundAskImage;
    /**
     * Fixed 240x320 drawing area; paint and drawIntro clip and fill to it whatever the real canvas
     * size.
     */
    public int screenWidth = 240;
    public int screenHeight = 320;
    public static SoundPlayer2 soundPlayer;
    public long startTime;
    public long lastFrameTime = 0L;
    /**
     * The table below copies this value when the instance is built, so changing it later alters
     * only the extra pacing in update, not the per-row delays.
     */
    public static int frameDelay = 40;
    public Image logoImageA = null;
    public Image logoImageB = null;
    public Image backgroundImage = null;
    public Image[] logoImages;
    /**
     * Static, so the current animation row is shared by all instances rather than kept per screen.
     */
    public static int stepIndex = 0;
    /**
     * Centre x of the three logo columns, relative to the (32, 30) origin that drawIntro sets.
     */
    public int columnX[] = {
        35, 88, 140
    };
    /**
     * Vertical offsets added to y 100 for ordinary images; offsets[6] (2) is the resting position.
     */
    public int offsets[] = {
        16, 14, 5, 1, -3, -2, 2
    };
    /**
     * Markers read only when a column's image kind is 5: 18 draws logoImageA, 15 draws
     * logoImages[5], -2 draws logoImageB, and 0 draws nothing.
     */
    public int rowTypes[] = {
        18, 15, -2, 0
    };
    /**
     * Each row holds three (kind, value) pairs, one per column, followed by a delay in ms at index
     * 6. For example, the first row draws logoImages[2], [0] and [1] centred at x 35, 88 and 140
     * and y 100 + 2 = 102, then update sleeps 500 ms. Kind -1 hides a column, and kinds 3 and 4
     * move the image to the first or last column.
     */
    public int animationSteps[][] = {
        {
            2, offsets[6], 0, offsets[6], 1, offsets[6], 500
        }, {
            2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay
        }, {
            2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay
        }, {
            2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2
        }, {
            -1, rowTypes[0], -1, rowTypes[0], -1, rowTypes[0], frameDelay
        }, {
            -1, rowTypes[0], 5, rowTypes[0], -1, rowTypes[0], frameDelay
        }, {
            -1, rowTypes[0], 5, rowTypes[1], -1, rowTypes[0], frameDelay
        }, {
            -1, rowTypes[0], 5, rowTypes[2], -1, rowTypes[0], frameDelay
        }, {
            -1, rowTypes[0], 5, rowTypes[3], -1, rowTypes[0], frameDelay
        }, {
            -1, rowTypes[0], 5, rowTypes[0], -1, rowTypes[0], frameDelay
        }, {
            -1, rowTypes[0], 5, rowTypes[1], 5, rowTypes[0], frameDelay, 1
        }, {
            -1, rowTypes[0], 5, rowTypes[2], 5, rowTypes[1], frameDelay
        }, {
            5, rowTypes[0], 5, rowTypes[3], 5, rowTypes[2], frameDelay
        }, {
            5, rowTypes[1], 5, rowTypes[0], 5, rowTypes[3], frameDelay
        }, {
            5, rowTypes[2], 5, rowTypes[1], 5, rowTypes[0], frameDelay
        }, {
            5, rowTypes[3], 5, rowTypes[2], 5, rowTypes[1], frameDelay
        }, {
            5, rowTypes[0], 5, rowTypes[3], 5, rowTypes[2], frameDelay
        }, {
            5, rowTypes[1], 5, rowTypes[0], 5, rowTypes[3], frameDelay
        }, {
            5, rowTypes[2], 2, offsets[0], 5, rowTypes[0], frameDelay
        }, {
            5, rowTypes[3], 2, offsets[1], 5, rowTypes[1], frameDelay
        }, {
            5, rowTypes[0], 2, offsets[2], 5, rowTypes[2], frameDelay
        }, {
            5, rowTypes[1], 2, offsets[3], 5, rowTypes[3], frameDelay
        }, {
            5, rowTypes[2], 2, offsets[4], 5, rowTypes[0], frameDelay
        }, {
            5, rowTypes[3], 2, offsets[5], 5, rowTypes[1], frameDelay
        }, {
            3, offsets[0], 2, offsets[6], 5, rowTypes[2], frameDelay
        }, {
            3, offsets[1], 2, offsets[6], 5, rowTypes[3], frameDelay
        }, {
            3, offsets[2], 2, offsets[6], 5, rowTypes[0], frameDelay
        }, {
            3, offsets[3], 2, offsets[6], 5, rowTypes[1], frameDelay
        }, {
            3, offsets[4], 2, offsets[6], 5, rowTypes[2], frameDelay
        }, {
            3, offsets[5], 2, offsets[6], 5, rowTypes[3], frameDelay
        }, {
            4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay
        }, {
            4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay
        }, {
            4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay
        }, {
            4, offsets[6], 2, offsets[6], 3, offsets[6], 1000
        }
    };

    public LoadScreen() {
        int heightOffsets[] = {
            16, 12, 2, -8, -12
        };
        // Cleared so that update does not leave the sound prompt until key 17 sets it again.
        Game.musicOn = false;
    }

    //定制UI绘制格式，graphics为画布Graphics对象。
    public final void paint(Graphics graphics) {
        // Every branch draws inside the fixed 240x320 area; pixels of a larger canvas outside it
        // are left untouched.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (finished) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Centres the logo; for example, a 100 by 60 image lands at (70, 130).
            graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
        } else if (askingSound) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, (screenHeight - logoImage.getHeight()) / 2, 0);
            // The prompt is anchored to the bottom-left edge, below the centred logo.
            graphics.drawImage(soundAskImage, 0, screenHeight - soundAskImage.getHeight(), 0);
        } else {
            if (showingIntro) {
                drawIntro(graphics);
            } else {
                graphics.setColor(0);
                // The clip was just set, so this fills the same 240x320 area.
                graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            }
        }
    }

    public final void drawIntro(Graphics graphics) {
        graphics.translate(0, 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x1b1b1b);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // One extra tile covers the remainder; with 50-pixel tiles, 240 / 50 + 1 = 5 tiles span x
        // 0 to 250.
        for (int i = 0; i < screenWidth / tileImage.getWidth() + 1; i++) {
            graphics.drawImage(tileImage, i * tileImage.getWidth(), 30, 0);
        }
        // From here on, all coordinates are relative to (32, 30); translate adds to any
        // translation already in effect.
        graphics.translate(32, 30);
        graphics.drawImage(backgroundImage, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            // Each column reads its kind at index i * 2 and its value at index i * 2 + 1.
            if (animationSteps[stepIndex][i * 2] == -1) {
                continue;
            }
            int x = columnX[i];
            // Only the x position changes; the image drawn is still logoImages[kind], so kind 4 in
            // column 0 draws logoImages[4] at x 140.
            if (animationSteps[stepIndex][i * 2] == 3) {
                x = columnX[0];
            } else if (animationSteps[stepIndex][i * 2] == 4) {
                x = columnX[2];
            }
            // Anchor 17 is HCENTER | TOP; logoImageA and logoImageB are shifted one pixel left in
            // columns 1 and 2.
            if (animationSteps[stepIndex][i * 2] == 5) {
                int[] offsetX = {
                    0, -1, -1
                };
                if (animationSteps[stepIndex][i * 2 + 1] == rowTypes[0]) {
                    graphics.drawImage(logoImageA, x + offsetX[i], 73, 17);
                } else if (animationSteps[stepIndex][i * 2 + 1] == rowTypes[1]) {
                    // The kind here is always 5, so this draws logoImages[5], centred (anchor 3 is
                    // HCENTER | VCENTER).
                    graphics.drawImage(logoImages[animationSteps[stepIndex][i * 2]], x, 100, 3);
                } else if (animationSteps[stepIndex][i * 2 + 1] == rowTypes[2]) {
                    graphics.drawImage(logoImageB, x + offsetX[i], 72, 17);
                }
            } else {
                // For example, kind 0 with offsets[0] draws logoImages[0] centred at y 116.
                graphics.drawImage(logoImages[animationSteps[stepIndex][i * 2]], x, 100 + animationSteps[stepIndex][i * 2 + 1], 3);
            }
        }
    }

    //定制UI刷新条件
    @Override
    public final void update() {
        // Command 17 sets musicOn but not showingIntro; the intro starts here on the
        // following call.
        if (askingSound && Game.musicOn) {
            // startTime is reset to 0 here, so the time set by command 17 does not count toward
            // the final hold.
            showingIntro = true;
            askingSound = false;
            startTime = 0L;
        } else {
            if (finished) {
                // startTime comes from load, or from command 17, so this holds the plain logo for
                // 4.5 s from that point.
                if (System.currentTimeMillis() - startTime >= 4500L) {
                    finished = false;
                    askingSound = false;
                    startTime = 0L;
                }
            } else {
                if (showingIntro) {
                    try {
                        // Blocks the caller for the current row's delay before moving to the next
                        // row, so that delay is how long the row stays current.
                        Thread.sleep(animationSteps[stepIndex][6]);
                        stepIndex++;
                        if (lastFrameTime == 0L) {
                            lastFrameTime = System.currentTimeMillis();
                        } else {
                            long delta;
                            // Adds sleep so that at least frameDelay (40 ms) separates consecutive
                            // advances; for example, 10 ms since the last frame means 30 ms more.
                            if ((delta = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
                                try {
                                    Thread.sleep(frameDelay - delta);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            lastFrameTime = System.currentTimeMillis();
                        }
                        // 动画播完后停在最后一帧，3.5秒后切换场景
                        if (stepIndex >= animationSteps.length) {
                            // Clamped so that drawIntro keeps indexing the final resting row while
                            // the hold runs.
                            stepIndex = animationSteps.length - 1;
                            // The intro starts with startTime 0, so the 3500 ms hold is counted
                            // from the first call that reaches the last row.
                            if (startTime == 0L) {
                                startTime = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - startTime > 3500L) {
                                showingIntro = false;
                                // The intro flag is cleared first, so any later update or paint of
                                // this screen no longer animates.
                                GameCanvasScreen.setScene(1);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void handleCommand(int command) {
        switch (command) {
            //定制选项0
            case 17:
                Game.musicOn = true;
                // showingIntro stays false here; update sees musicOn with askingSound still true
                // and starts the intro on its next call.
                soundPlayer.play();
                startTime = System.currentTimeMillis();
                // 播放音乐
                break;
            //定制选项1
            case 18:
                Game.musicOn = false;
                // Enters the intro immediately, without going through the musicOn check in update.
                showingIntro = true;
                askingSound = false;
                startTime = 0L;
                // 不播放音乐
                break;
        }
    }

    @Override
    public final boolean keyPressed(int key) {
        // Raw key codes are passed through, so only codes 17 and 18 have any effect, and only
        // while the prompt is shown.
        if (askingSound) {
            handleCommand(key);
        }
        return false;
    }

    // 加载声音与图片资源
    @Override
    public final boolean load(int step) {
        // The 4.5 s logo hold in update is measured from this time.
        startTime = System.currentTimeMillis();
        try {
            soundPlayer = new SoundPlayer2("/bin/s.mp3", "audio/mpeg", 1);
            logoImage = Image.createImage("/bin/gameLogo.png");
            soundAskImage = Image.createImage("/bin/soundAsk.png");
            backgroundImage = Image.createImage("/bin/bg.png");
            tileImage = Image.createImage("/bin/bg1.png");
            logoImages = new Image[6];
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage("/bin/logo" + i + ".png");
            }
            logoImageA = Image.createImage("/bin/logo51.png");
            logoImageB = Image.createImage("/bin/logo52.png");
        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
        return true;
    }

    @Override
    public final boolean keyHeld(int key) {
        return false;
    }

    @Override
    public final void reset() {
    }
}
