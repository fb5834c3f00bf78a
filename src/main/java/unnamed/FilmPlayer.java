/*
 * Runs scripted camera and screen effects through one shared instance: a vertical shake, a glide
 * toward a point, an axis or diagonal scroll, and a black mask that closes onto or opens from a
 * rectangle. getInstance rebinds that instance to the given map and script runner on every call
 * and takes the camera from the map's view. The glide, scroll and mask methods signal completion
 * through listener.endCommand, so they are called once per tick until then. The mask rectangles
 * are static and shared: drawMasks paints from currentRect, while drawFrames paints from
 * defaultRect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// FilmPlayer — camera effects for scripted scenes: vertical shake (step, period, duration), moving the camera toward a target, scrolling in one of 8 modes, and a black mask around a rectangle that closes in from full screen (phase 0) or opens back to full screen (phase 1). frames = 4 corner images drawn at the corners of the default rect.
public final class FilmPlayer {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach it.
     */
    private static final FilmPlayer instance = new FilmPlayer();

    private GameWorld map;
    private ScriptRunner listener;
    private Viewport camera;

    private int frameCount;
    private int duration;
    private int period;

    /**
     * Pixel offset applied by update on the way out and undone on the way back.
     */
    private int step;

    public boolean running;

    private int targetX;
    private int targetY;

    /**
     * Pixels per tick for both moveTowardTarget and advance.
     */
    public int speed;

    /**
     * Chooses the advance direction: 1 to 4 move along one axis, 5 to 8 move diagonally.
     */
    public int mode;

    public int phase;

    private static int defaultRect[];
    private static int currentRect[];

    private boolean rectInitialized;

    public boolean viewActive;

    /**
     * Used only while closing; openMask uses fixed steps.
     */
    public int rectSpeed;

    private Image frames[];

    private FilmPlayer() {
        map = null;
        listener = null;
        camera = null;
    }

    /**
     * Must run before any camera method, because camera stays null until a map is bound.
     */
    private final void bind(GameWorld map, ScriptRunner listener) {
        this.map = map;
        camera = map.mapView.camera;
        this.listener = listener;
    }

    public static final FilmPlayer getInstance(GameWorld map, ScriptRunner listener) {
        instance.bind(map, listener);
        return instance;
    }

    /**
     * Does not set running, so the caller sets it before update does anything; period must be
     * nonzero because update takes frameCount % period.
     */
    public final void start(int step, int period, int duration) {
        this.step = step;
        this.period = period;
        this.duration = duration;
        frameCount = 0;
    }

    // update — vertical camera shake:
    //   - frames divisible by `period` translate the camera by `step`,
    //   - frames one before the next `period` multiple translate it back,
    //   so the camera oscillates between two positions. After `period * duration`
    //   frames (when duration > 0) the shake stops; shake_window never waits for it.
    public final void update() {
        if (!running) return;
        // With period 4 and step 3, frame 0 moves down 3, frame 3 moves back, and frame 4 moves
        // down again. With period 1, both tests would match 0, so only the first branch runs.
        if (frameCount % period == 0) camera.translate(0, step);
        else if (frameCount % period == period - 1) camera.translate(0, -step);
        frameCount++;
        // With period 4 and duration 2, the shake stops after 8 frames, after frame 7's return
        // step, so the camera ends where it began. A duration of 0 or less never stops here.
        if (duration > 0 && frameCount >= period * duration) {
            running = false;
        }
    }

    public final void setMoveTarget(int x, int y) {
        targetX = x;
        targetY = y;
    }

    public final void moveTowardTarget() {
        // Arrives when it is within 15 pixels on both axes and does not move on that tick, so it
        // can stop up to 14 pixels from the target.
        if (Math.abs(camera.getX() - targetX) < 15 && Math.abs(camera.getY() - targetY) < 15) {
            listener.endCommand();
            return;
        }
        int dx = Math.abs(camera.getX() - targetX);
        int dy = Math.abs(camera.getY() - targetY);
        int moveX;
        int moveY;
        // The longer axis moves by speed and the other by a scaled amount: dx 100, dy 40 and speed
        // 10 give moveX 10 and moveY 40*10/100 = 4. Integer division can round the short axis down
        // to 0.
        if (dx > dy) {
            moveX = speed;
            moveY = dy * speed / dx;
        } else if (dx < dy) {
            moveY = speed;
            moveX = dx * speed / dy;
        } else {
            moveX = speed;
            moveY = speed;
        }
        if (camera.getX() > targetX) moveX = -moveX;
        if (camera.getY() > targetY) moveY = -moveY;
        if (dx == 0) moveX = 0;
        if (dy == 0) moveY = 0;
        camera.translate(moveX, moveY);
    }

    /**
     * Each mode stops once the camera reaches or passes the target on its axis, or on either axis
     * for a diagonal. A mode outside 1 to 8 neither moves nor ends the command.
     */
    public final void advance() {
        boolean done = false;
        switch (mode) {
            case 1:
                if (camera.getX() < targetX) camera.moveTo(speed, 0);
                else done = true;
                // Also stops at the last full screen width: on a map 640 pixels wide, it stops
                // once x is at least 400.
                if (camera.getX() >= map.getMapWidth() - 240) done = true;
                break;

            case 2:
                if (camera.getY() < targetY) camera.moveTo(0, speed);
                else done = true;
                if (camera.getY() >= map.getMapHeight() - 320) done = true;
                break;

            case 3:
                if (camera.getX() > targetX) camera.moveTo(-speed, 0);
                else done = true;
                break;

            case 4:
                if (camera.getY() > targetY) camera.moveTo(0, -speed);
                else done = true;
                break;

            case 5:
                if (camera.getX() < targetX && camera.getY() < targetY) camera.moveTo(speed, speed);
                else done = true;
                break;

            case 6:
                if (camera.getX() < targetX && camera.getY() > targetY) camera.moveTo(speed, -speed);
                else done = true;
                break;

            case 7:
                if (camera.getX() > targetX && camera.getY() < targetY) camera.moveTo(-speed, speed);
                else done = true;
                break;

            case 8:
                if (camera.getX() > targetX && camera.getY() > targetY) camera.moveTo(-speed, -speed);
                else done = true;
                break;
        }
        if (done) listener.endCommand();
    }

    public final void setView(int x, int y, int w, int h) {
        defaultRect[0] = x;
        defaultRect[1] = y;
        defaultRect[2] = w;
        defaultRect[3] = h;
        // The copy makes drawMasks show the target rectangle at once, before any transition runs.
        System.arraycopy(defaultRect, 0, currentRect, 0, defaultRect.length);
        // The next closeMask restarts the mask from full screen.
        rectInitialized = false;
        phase = 0;
    }

    /**
     * Left and right bands span the full 320 height, and the top and bottom bands cover only the
     * rectangle's width.
     */
    public final void drawMasks(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, currentRect[0], 320);
        g.fillRect(currentRect[0], 0, currentRect[2], currentRect[1]);
        g.fillRect(currentRect[0], currentRect[1] + currentRect[3], currentRect[2], 320 - currentRect[1] - currentRect[3]);
        g.fillRect(currentRect[0] + currentRect[2], 0, 240 - currentRect[0] - currentRect[2], 320);
    }

    public final void setCameraPosition(int x, int y) {
        camera.setPosition(x, y);
    }

    // updateTransition — phase 0: mask closes from full screen to the default rect by rectSpeed per tick; phase 1: mask opens back to full screen.
    public final void updateTransition() {
        if (!viewActive) return;
        // viewActive is set by the caller, and a phase other than 0 or 1 ends at once.
        boolean done = true;
        switch (phase) {
            case 0:
                done = closeMask();
                break;

            case 1:
                done = openMask();
                break;
        }
        if (done) {
            listener.endCommand();
            viewActive = false;
            switch (phase) {
                case 1:
                    // After opening, the corner frames return to the screen corners.
                    defaultRect[0] = 0;
                    defaultRect[1] = 0;
                    defaultRect[2] = 240;
                    defaultRect[3] = 320;
                    break;
            }
        }
    }

    /**
     * x and y grow by rectSpeed while width and height shrink by twice that, so the edges close
     * evenly, and the last step clamps to the target. With target {20,40,200,240} and rectSpeed
     * 10, the first tick gives {10,10,220,300} and the second {20,20,200,280}. It reports done
     * only on a tick where nothing changed.
     */
    private final boolean closeMask() {
        boolean finished = true;
        if (!rectInitialized) {
            currentRect[0] = 0;
            currentRect[1] = 0;
            currentRect[2] = 240;
            currentRect[3] = 320;
            rectInitialized = true;
        }
        for (int i = 0; i < currentRect.length; i++)
            if (i < 2) {
                if (currentRect[i] + rectSpeed < defaultRect[i]) {
                    currentRect[i] += rectSpeed;
                    finished = false;
                } else if (currentRect[i] < defaultRect[i]) {
                    currentRect[i] += defaultRect[i] - currentRect[i];
                    finished = false;
                }
            } else if (currentRect[i] - 2 * rectSpeed > defaultRect[i]) {
                currentRect[i] -= 2 * rectSpeed;
                finished = false;
            } else if (currentRect[i] > defaultRect[i]) {
                currentRect[i] -= currentRect[i] - defaultRect[i];
                finished = false;
            }

        return finished;
    }

    private final boolean openMask() {
        boolean finished = true;
        for (int i = 0; i < currentRect.length; i++)
            if (i < 2) {
                if (currentRect[i] - 10 > 0) {
                    currentRect[i] -= 10;
                    finished = false;
                } else if (currentRect[i] > 0) {
                    currentRect[i] = 0;
                    finished = false;
                }
            } else {
                // Width and height both grow toward 320.
                int max = Math.max(320, 240);
                if (currentRect[i] + 20 < max) {
                    currentRect[i] += 20;
                    finished = false;
                } else if (currentRect[i] < max) {
                    currentRect[i] = max;
                    finished = false;
                }
            }

        return finished;
    }

    public final void loadFrames(String path) {
        Image orig = GameUtils.getImage(path);
        // Transform 3 rotates by 180 degrees and 2 mirrors, so mirroring the rotated copy flips
        // the original vertically: top-left, top-right, bottom-left and bottom-right corner pieces
        // in that order.
        Image rotated = Image.createImage(orig, 0, 0, orig.getWidth(), orig.getHeight(), 3);
        Image mirror = Image.createImage(orig, 0, 0, orig.getWidth(), orig.getHeight(), 2);
        Image mirrorDown = Image.createImage(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), 2);
        frames = new Image[4];
        frames[0] = orig;
        frames[1] = mirror;
        frames[2] = mirrorDown;
        frames[3] = rotated;
    }

    public final void drawFrames(Graphics g) {
        // Anchors 0, 24, 36 and 40 pin each piece by its top-left, top-right, bottom-left and
        // bottom-right corners. loadFrames must have run first.
        g.drawImage(frames[0], defaultRect[0], defaultRect[1], 0);
        g.drawImage(frames[1], defaultRect[0] + defaultRect[2], defaultRect[1], 24);
        g.drawImage(frames[2], defaultRect[0], defaultRect[1] + defaultRect[3], 36);
        g.drawImage(frames[3], defaultRect[0] + defaultRect[2], defaultRect[1] + defaultRect[3], 40);
    }

    static {
        // defaultRect starts as the full 240×320 screen, and currentRect stays all zeros until
        // setView or closeMask fills it.
        defaultRect = (new int[] {
                0, 0, 240, 320
        });
        currentRect = new int[4];
    }
}
