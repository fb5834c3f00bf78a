/*
 * Plays a sprite through a list of animation steps and fires scripted events when their conditions
 * hold. addAction or setSteps fills the steps; each draw call runs runStep, where checkEvent tests
 * the pending event through checkCondition before runForward or runBack advances the sprite by the
 * step's play mode. Events are consumed in the order added: a fired event passes its value to
 * owner, clears the latched condition state through resetFlags and makes the next event current.
 * The sprite moves either by a per-frame exmove offset applied in draw or by mto parts that step
 * it toward a target inside checkCondition.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ActorScript implements Drawable {
    private int stepCount;
    private int[][] steps;

    /**
     * Receives the value of each fired event; checkEvent calls it without a null test, so it must
     * be set before any event can fire.
     */
    public IntListener owner;
    public int[][] points;

    public Sprite2 actor;
    /**
     * Index of the running step, and also the number an event's frame is matched against in
     * checkEvent.
     */
    private int stepIndex;

    public boolean visible = true;

    private int moveX;
    private int moveY;
    private int moveCount;
    private int moveFrames;
    public boolean moving;

    private Vector events;
    /**
     * Position in events of the next event to fire; currentEvent becomes null once this passes the
     * end.
     */
    private int eventIndex;

    private ScriptEvent currentEvent;

    private boolean finished;
    /**
     * Shared latch for move and mto parts: once either sets it, mto parts are skipped until
     * resetFlags clears it after the event fires.
     */
    private boolean moveLocked;
    /**
     * Count of latched parts for the current event; checkCondition adds the parts holding on each
     * call to it.
     */
    private int conditionCount = 0;

    /**
     * Target stepper for mto parts, built once per event and dropped by resetFlags.
     */
    private HeadingCalculator pathFinder;

    public ActorScript(final Sprite2 actor) {
        this.actor = actor;
    }

    public final void placeAt(final int x, final int y) {
        if (this.points == null) {
            (this.points = new int[1][])[0] = new int[]{x, y};
            return;
        }
        // Each call grows points by one. Once any point exists, draw paints the actor at every
        // point and skips the exmove movement.
        this.points = GameUtils.resizeArray2D(this.points, 1);
        this.points[this.points.length - 1] = new int[]{x, y};
    }

    // each step is {sequence, play mode, direction (0 forward, 1 backward)}
    public final void addAction(final int sequence, final int playMode, final int direction) {
        if (this.steps == null) {
            this.steps = new int[][]{{sequence, playMode, direction}};
        } else {
            this.steps = GameUtils.resizeArray2D(this.steps, 1);
            this.steps[this.steps.length - 1] = new int[]{sequence, playMode, direction};
        }
        ++this.stepCount;
        // Re-applies the step at stepIndex, which is the new step only when stepIndex points at
        // it; with direction 1 this also rewinds the sprite to its last frame.
        this.moveToStep();
    }

    /**
     * Each row is copied, so later changes to array do not reach steps; stepIndex is left as it
     * was.
     */
    public void setSteps(final int[][] array) {
        this.stepCount = array.length;
        this.steps = new int[this.stepCount][];
        for (int i = 0; i < this.stepCount; ++i) {
            final int[] copy = new int[array[i].length];
            for (int j = 0; j < copy.length; ++j) {
                copy[j] = array[i][j];
            }
            this.steps[i] = copy;
        }
        this.moveToStep();
    }

    /**
     * Wraps to step 0 after the last step; runForward and runBack stop at the last step instead of
     * calling this, so the wrap comes only from outside calls.
     */
    public final void nextStep() {
        ++this.stepIndex;
        if (this.stepIndex >= this.stepCount) {
            this.stepIndex = 0;
        }
        this.moveToStep();
    }

    private void moveToStep() {
        if (this.stepIndex >= this.steps.length) {
            return;
        }
        this.actor.setSequence(this.steps[this.stepIndex][0]);
        // A backward step starts on the last frame so runBack can play down to frame 0.
        if (this.steps[this.stepIndex][2] == 1) {
            this.actor.setFrameIndex(this.actor.getFrameCount() - 1);
        }
    }

    public void setMove(final int moveX, final int moveY, final int moveFrames) {
        this.moveX = moveX;
        this.moveY = moveY;
        this.moveFrames = moveFrames;
        this.moveCount = 0;
        // While moving is true, meaning moveFrames is above zero, draw moves the actor by the move
        // offset each frame.
        this.moving = (moveFrames > 0);
    }

    /**
     * addAction or setSteps must have run first, because runStep indexes steps without a null
     * test.
     */
    public final void draw(final Graphics graphics) {
        if (!this.visible) {
            return;
        }

        // Events and step changes run before painting, so a step change made here shows on this
        // same frame.
        this.runStep();
        if (this.points != null) {
            for (int i = 0; i < this.points.length; ++i) {
                this.actor.setPosition(this.points[i][0], this.points[i][1]);
                this.actor.paint(graphics);
            }
            return;
        }
        this.actor.paint(graphics);
        if (this.moving) {
            this.actor.translate(this.moveX, this.moveY);
            this.actor.nextFrame();
        }
    }

    private void runStep() {
        this.checkEvent();
        switch (this.steps[this.stepIndex][2]) {
            case 0: {
                this.runForward();
                break;
            }
            case 1: {
                this.runBack();
            }
        }
    }

    /**
     * The command is "exmove", one separator character, then "x,y". The offset is spread over the
     * sprite's frame count with integer division: at posX 40, target 100 and 6 frames, moveX is
     * (100 - 40) / 6 = 10.
     */
    private void parseExMove(final String command) {
        String[] parts = GameUtils.splitString(command.substring("exmove".length() + 1), ",");
        final int frameCount = this.actor.getFrameCount();
        this.setMove((Integer.parseInt(parts[0]) - this.actor.posX) / frameCount, (Integer.parseInt(parts[1]) - this.actor.posY) / frameCount, frameCount);
    }

    public void addCommand(final String command, final int frame, final int value) {
        final ScriptEvent event;
        (event = new ScriptEvent()).command = command;
        // The movement starts when the command is added, not when its event becomes current.
        if (command.startsWith("exmove")) {
            this.parseExMove(command);
        }
        event.frame = frame;
        event.value = value;
        // The first command added becomes current right away.
        if (this.events == null) {
            this.events = new Vector();
            this.currentEvent = event;
            this.eventIndex = 0;
        }
        this.events.addElement(event);
        // After every earlier event has fired, currentEvent is null, so a command added later
        // becomes current here.
        if (this.currentEvent == null && this.events.size() > this.eventIndex) {
            this.currentEvent = (ScriptEvent) this.events.elementAt(this.eventIndex);
        }
    }

    private void checkEvent() {
        // frame is compared with the step index, not the sprite frame: an event with frame 1 waits
        // until the second step runs.
        if (this.currentEvent == null || this.currentEvent.frame != this.stepIndex) {
            return;
        }
        if (this.checkCondition(this.currentEvent.command)) {
            ++this.eventIndex;
            this.owner.onIntChanged(this.currentEvent.value);
            // Setting frame to -1 stops this event from matching again.
            this.currentEvent.frame = -1;
            this.currentEvent = null;
            if (this.eventIndex < this.events.size()) {
                this.currentEvent = (ScriptEvent) this.events.elementAt(this.eventIndex);
            }
            this.resetFlags();
            System.gc();
        }
    }

    /**
     * Mode 1 holds the last frame; mode 2 moves to the next step at the last frame and, on the
     * last step, marks the script finished and hides it; any other mode plays forward on every
     * call.
     */
    private void runForward() {
        switch (this.steps[this.stepIndex][1]) {
            case 1: {
                if (this.actor.frameIndex >= this.actor.getFrameCount() - 1) {
                    return;
                }
                break;
            }
            case 2: {
                if (this.actor.frameIndex >= this.actor.getFrameCount() - 1) {
                    if (this.stepIndex >= this.stepCount - 1) {
                        this.finished = true;
                        this.visible = false;
                        return;
                    }
                    this.nextStep();
                    return;
                }
                break;
            }
        }
        this.actor.playForward();
    }

    /**
     * Mirrors runForward toward frame 0, except that mode 1 on the last step also resets the
     * sequence to 0 and hides the script while leaving finished false.
     */
    private void runBack() {
        switch (this.steps[this.stepIndex][1]) {
            case 1: {
                if (this.actor.frameIndex <= 0) {
                    if (this.stepIndex >= this.stepCount - 1) {
                        this.actor.setSequence(0);
                        this.visible = false;
                        return;
                    }
                    return;
                }
                break;
            }
            case 2: {
                if (this.actor.frameIndex <= 0) {
                    if (this.stepIndex >= this.stepCount - 1) {
                        this.finished = true;
                        this.actor.setSequence(0);
                        this.visible = false;
                        return;
                    }
                    this.nextStep();
                    return;
                }
                break;
            }
        }
        this.actor.playBackward();
    }

    private void resetFlags() {
        this.moveLocked = false;
        this.conditionCount = 0;
        this.pathFinder = null;
    }

    // conditions are joined by '&'; true once every one of them has been met
    private boolean checkCondition(final String conditions) {
        final String[] parts;
        final int length = (parts = GameUtils.splitString(conditions, "&")).length;
        String[] coords = null;
        // move and mto parts latch and stay counted in conditionCount until resetFlags; the other
        // parts count only on the call where they hold.
        int held = 0;
        for (int i = 0; i < length; ++i) {
            if (parts[i].startsWith("x")) {
                if (this.compare(parts[i].substring(1), this.actor.posX)) {
                    ++held;
                }
            } else if (parts[i].startsWith("y")) {
                if (this.compare(parts[i].substring(1), this.actor.posY)) {
                    ++held;
                }
            } else if (parts[i].startsWith("f")) {
                if (this.compare(parts[i].substring(1), this.actor.frameIndex)) {
                    ++held;
                }
            } else if (parts[i].startsWith("move")) {
                // The text after "move" goes through compare against 0, so "move=4,2" uses
                // compare's single-"=" form, which shifts the sprite by (4, 2) and holds, and the
                // part latches.
                if (this.compare(parts[i].substring(4), 0) && !this.moveLocked) {
                    this.moveLocked = true;
                    ++this.conditionCount;
                }
            } else if (parts[i].startsWith("exmove")) {
                ++this.moveCount;
                // Counts calls. Once more than moveFrames calls have passed, the exmove movement stops
                // and the part counts.
                if (this.moveCount > this.moveFrames) {
                    this.setMove(0, 0, 0);
                    ++held;
                }
            } else if (!this.moveLocked && parts[i].startsWith("mto")) {
                // substring(4) skips "mto" and one separator, leaving "x,y".
                coords = GameUtils.splitString(parts[i].substring(4), ",");
                // The path is set up once per event, from the first target met; resetFlags clears
                // pathFinder, so the next event's mto part sets up its own.
                if (this.pathFinder == null) {
                    (this.pathFinder = new HeadingCalculator()).setEnd(GameUtils.parseIntOrHex(coords[0]), GameUtils.parseIntOrHex(coords[1]));
                    this.pathFinder.setStart(this.actor.posX, this.actor.posY);
                    this.pathFinder.setSize(20, 20);
                    this.pathFinder.updateTurn(this.pathFinder.getSlopeIndex());
                }
                // Only turnDirection -5 and 5 latch: -5 waits until posX is at or left of the
                // target x, 5 until it is at or right of it; with any other value the part keeps
                // stepping and never latches.
                switch (this.pathFinder.turnDirection) {
                    case -5: {
                        if (this.actor.posX <= GameUtils.parseIntOrHex(coords[0])) {
                            ++this.conditionCount;
                            this.moveLocked = true;
                        }
                        break;
                    }
                    case 5: {
                        if (this.actor.posX >= GameUtils.parseIntOrHex(coords[0])) {
                            ++this.conditionCount;
                            this.moveLocked = true;
                        }
                        break;
                    }
                }
                // The step is applied on every call through this branch, including the call on
                // which the part latches.
                this.actor.translate(this.pathFinder.getStepX(), this.pathFinder.getStepY());
            } else if (parts[i].startsWith("act")) {
                // Holds while the sprite's first box has a width above zero.
                if (this.actor.getBoxWidth(0) > 0) {
                    ++held;
                }
            }
        }
        // The event fires once the latched parts and the parts holding on this call cover every
        // part.
        if (this.conditionCount + held >= parts.length) {
            return true;
        }
        return false;
    }

    /**
     * Reads the leading operator: ">=n", ">n", "<>n" (not equal), "<=n", "<n" and "==n" compare
     * value with n; "==fLast" holds from the sprite's last frame onward and "==fFrist" holds at
     * value 0. Text with none of these prefixes gives false.
     */
    private boolean compare(final String condition, final int value) {
        if (condition.startsWith(">")) {
            if (condition.startsWith("=", 1)) {
                if (value < GameUtils.parseIntOrHex(condition.substring(2))) {
                    return false;
                }
                return true;
            } else {
                if (value > GameUtils.parseIntOrHex(condition.substring(1))) {
                    return true;
                }
                return false;
            }
        } else if (condition.startsWith("<")) {
            if (condition.startsWith(">", 1)) {
                if (value != GameUtils.parseIntOrHex(condition.substring(2))) {
                    return true;
                }
                return false;
            } else if (condition.startsWith("=", 1)) {
                if (value > GameUtils.parseIntOrHex(condition.substring(2))) {
                    return false;
                }
                return true;
            } else {
                if (value < GameUtils.parseIntOrHex(condition.substring(1))) {
                    return true;
                }
                return false;
            }
        } else if (condition.startsWith("=")) {
            // A single "=" is not a test: it moves the sprite by the "dx,dy" that follows and
            // reports true.
            if (!condition.startsWith("=", 1)) {
                final String[] parts;
                this.actor.translate(GameUtils.parseIntOrHex((parts = GameUtils.splitString(condition.substring(1), ","))[0]), GameUtils.parseIntOrHex(parts[1]));
                return true;
            }
            if (condition.substring(2).equals("fLast")) {
                if (value < this.actor.getFrameCount() - 1) {
                    return false;
                }
                return true;
            } else if (condition.substring(2).equals("fFrist")) {
                if (value == 0) {
                    return true;
                }
                return false;
            } else {
                if (value == GameUtils.parseIntOrHex(condition.substring(2))) {
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }
    }


    public void setPosition(int x, int y) {
        this.actor.setPosition(x,y);
    }

    public int getWidth() {
        return this.actor.getBoundsWidth();
    }

    public int getZOrder() {
        return -1;
    }


    /**
     * Returns finished, which only mode 2 sets when the last step ends, not the visible field.
     */
    public boolean isVisible() {
        return this.finished;
    }

    /**
     * Turns the sprite and this script on or off together; draw does nothing while visible is
     * false.
     */
    public void setLoop(boolean b) {
        this.actor.setActive(b);
        this.visible = b;
    }
}
