/*
 * Plays frame animations cut from one sprite sheet laid out as a grid of columns by rows, drawing
 * one cell at the Bounds2 position. render advances frames only after start() has set both started
 * and playing, and it gates each step by frameDelay. An explicit sequence drives row and column
 * through it; otherwise cells are walked in order. A non-looping animation stops and returns to
 * cell 0 at its end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteAnimation extends Bounds2
{

    // 移动的行 列步进
    private int columnStep;
    private int rowStep;

    // 控制当前播放的行 列索引
    public int column;
    private int row;

    // 精灵图片
    private Image image;

    // 精灵图是几行几列？
    private int columns;
    private int rows;

    // 动画状态 播放中/已停止
    private boolean started;
    private boolean playing;

    // 水平镜像翻转
    private boolean mirrored;

    public int frameDelay;

    // 上次更新帧的时间戳
    private long lastFrameTime;
    /**
     * -1 repeats the animation and any other value plays it once. A nonzero value also marks it
     * playing at construction, but it does not advance until start().
     */
    private int loopMode;
    private int[] sequence;

    public SpriteAnimation() {
        super();
    }

    /**
     * Cell size is the sheet size divided by the grid, and a count of 0 means one cell spans that
     * whole side. Example: a 120x40 sheet with 4 columns and 1 row gives 30x40 cells. A null image
     * throws NullPointerException.
     */
    public SpriteAnimation(final Image image, final int columns, final int rows, final int loopMode) {
        if (image != null) {
            this.image = image;
            if (columns != 0) {
                this.width = image.getWidth() / columns;
            }
            else {
                this.width = image.getWidth();
            }

            if (rows != 0) {
                this.height = image.getHeight() / rows;
            }
            else {
                this.height = image.getHeight();
            }
            this.loopMode = loopMode;
            if (this.loopMode != 0) {
                this.playing = true;
            }

            this.columns = columns;
            this.rows = rows;
            return;
        }
        throw new NullPointerException("图片不存在！");
    }

    // 选择精灵图片中要绘制的帧
    public final void setFrame(final int frame) {
        // On a single-row sheet a positive frame selects the column. In every other case, frame 0
        // included, the frame selects the row.
        if (this.rows == 1 && frame > 0) {
            this.column = frame;
            return;
        }
    this.row = frame;
    }

    // 根据时间推进动画帧
    private final void advanceByTime(){
        // Steps at most once per call, and only when more than frameDelay milliseconds have passed
        // since the last step.
        if (System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
            this.lastFrameTime = System.currentTimeMillis();
            if (this.sequence != null) {

                // 同步更新列和行的下一个目标
                if (this.columns != 0 && this.columnStep < this.sequence.length) {
                    this.column = this.sequence[this.columnStep];
                    ++this.columnStep;
                }
                if (this.rows != 0 && this.rowStep < this.sequence.length) {
                    this.row = this.sequence[this.rowStep];
                    ++this.rowStep;
                }

                // loopMode == -1，循环播放
                // 其他值，播放一次后停止
                if (this.rowStep == this.sequence.length) {
                    if (this.loopMode == -1) {
                        this.rowStep = 0;
                    }
                    else {
                        this.started = false;
                        this.playing = false;
                        this.row = 0;
                        this.rowStep = 0;
                    }
                }
                if (this.columnStep == this.sequence.length) {
                    if (this.loopMode == -1) {
                        this.columnStep = 0;
                        return;
                    }
                    this.started = false;
                    this.playing = false;
                    this.column = 0;
                    this.columnStep = 0;
                }
            }
            else {
                this.advanceByStep();
            }
        }
    }

    // 按步进式模式推进动画帧
    private final void advanceByStep() {
        // With rows set, columnStep counts through the rows while the column is taken from
        // rowStep. Example: 3 rows with loopMode -1 show rows 0, 1, 2 and then wrap.
        if (this.rows != 0) {
            if (this.columnStep < this.rows) {
                this.row = this.columnStep;
                this.columnStep++;
                if (this.rowStep < this.columns) {
                    this.column = this.rowStep;
                    this.row = this.columnStep - 1;
                }
            }
            if (this.columnStep == this.rows) {
                if (this.loopMode == -1) {
                    this.columnStep = 0;
                    return;
                }
                this.started = false;
                this.playing = false;
                this.row = 0;
                this.columnStep = 0;

            }
        }
        else {
            // With rows 0, the frames run along the columns from 0 to columns-1.
            if (this.columnStep < this.columns) {
                this.column = this.columnStep;
                ++this.columnStep;
            }
            if (this.columnStep == this.columns) {
                if (this.loopMode == -1) {
                    this.columnStep = 0;
                } else {
                    this.started = false;
                    this.playing = false;
                    this.column = 0;
                    this.columnStep = 0;
                }
            }
        }
    }

    // 精灵绘制
    private final void drawFrame(final Graphics g) {
        // Clips to the cell, then draws the whole sheet shifted so that cell (column, row) lands
        // at x,y. Example: column 2 with 30px cells draws the sheet at x-60. Anchor 20 is
        // TOP|LEFT.
        g.setClip(this.x, this.y, this.width, this.height);
        g.drawImage(this.image, this.x - this.column * this.width, this.y - this.row * this.height, 20);
        if (this.mirrored) {
            g.setClip(this.x, this.y, this.x + this.width, this.height);
            // Transform 2 is MIDP's TRANS_MIRROR. The mirrored copy is taken from row 0 of the
            // sheet.
            g.drawRegion(this.image, this.column * this.width, 0, this.width, this.height, 2, this.x + this.width, this.y, 20);
        }
        // Sets a fixed 240x320 clip rather than restoring the caller's earlier one.
        g.setClip(0, 0, 240, 320);
    }

    public final void render(final Graphics g) {
        if (this.visible) {
            if (this.started && this.playing) {
                this.advanceByTime();
            }
            this.drawFrame(g);
        }
    }

    public final void start() {
        this.started = true;
        this.playing = true;
    }

    public final void stop() {
        this.started = false;
        this.playing = false;
    }

    /**
     * Changes only the playing flag, so pausing and resuming keeps the started state. It cannot
     * begin an animation that start() has not started.
     */
    public final void setPlaying(final boolean playing) {
        this.playing = playing;
    }
}
