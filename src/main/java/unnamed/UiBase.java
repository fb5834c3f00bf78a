package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Base class with common drawing primitives: window borders with tiled edges
 * and corner sprites, offset controls for the border edges, tiled image or
 * solid color fills, and a filled box with corner sprites.
 */
public abstract class UiBase {

    // Pixel offsets for each border edge
    private int topOffsetX, topOffsetY;          // top edge offset
    private int bottomOffsetX, bottomOffsetY;    // bottom border offset
    private int leftOffsetX, leftOffsetY;        // left border offset
    private int rightOffsetX, rightOffsetY;      // right border offset

    // Clipping offsets to crop border regions when drawing
    private int clipTop, clipBottom, clipLeft, clipRight;

    // Corner offsets for fine-tuning corner sprite placement
    private int topLeftX, topLeftY;
    private int bottomLeftX, bottomLeftY;
    private int topRightX, topRightY;
    private int bottomRightX, bottomRightY;

    // Corner sprite set used by drawBubbleFrame()
    protected SpriteAnimation cornerSet = null;

    /** Creates a new UiBase instance. */
    public UiBase() {
    }

    /**
     * Draws a complete rectangular window border with tiled edges and corner sprites.
     * Edges whose image is null are skipped. All offsets are reset afterwards.
     *
     * @param g  the graphics context
     * @param x  left edge
     * @param y  top edge
     * @param w  total width including borders
     * @param h  total height including borders
     * @param topImg    tiled top edge image, or null
     * @param bottomImg tiled bottom edge image, or null
     * @param leftImg   tiled left edge image, or null
     * @param rightImg  tiled right edge image, or null
     * @param cornerImg corner sprite sheet (4 frames laid horizontally), or null
     * @param topLeftOn     whether to draw the top-left corner
     * @param bottomLeftOn  whether to draw the bottom-left corner
     * @param topRightOn    whether to draw the top-right corner
     * @param bottomRightOn whether to draw the bottom-right corner
     */
    public final void drawEdgesWithCorners(Graphics g, int x, int y, int w, int h,
                                 Image topImg, Image bottomImg, Image leftImg, Image rightImg,
                                 Image cornerImg, boolean topLeftOn, boolean bottomLeftOn,
                                 boolean topRightOn, boolean bottomRightOn) {
        // Top edge: tile horizontally, or center if image spans the width
        if (topImg != null) {
            // Top band clip starts clipTop below y and is clipBottom taller than the image. Both
            // are zero unless set since the last drawEdgesWithCorners.
            g.setClip(x, y + this.clipTop, w, topImg.getHeight() + this.clipBottom);
            // An image at least as wide as w is drawn once, centered. A 120 px image over w 100
            // starts at x - 10, and the clip trims 10 px on each side.
            if (topImg.getWidth() >= w) {
                g.drawImage(topImg, (x - (topImg.getWidth() - w) / 2) + this.topOffsetX, y + this.topOffsetY, 0);
            } else {
                // One extra tile covers the remainder. For example, w 100 with 30 px tiles gives 4
                // tiles (120 px), and the clip cuts the 20 px overhang.
                int tileCount = (w / topImg.getWidth()) + 1;
                for (int i = 0; i < tileCount; i++) {
                    g.drawImage(topImg, (i * topImg.getWidth()) + x + this.topOffsetX, y + this.topOffsetY, 0);
                }
            }
        }

        // Bottom edge
        if (bottomImg != null) {
            // Bottom band sits flush with y + h, and the clip offsets are not applied to it.
            g.setClip(x, (y + h) - bottomImg.getHeight(), w, bottomImg.getHeight());
            if (bottomImg.getWidth() >= w) {
                g.drawImage(bottomImg, ((x - (bottomImg.getWidth() - w) / 2) + this.bottomOffsetX),
                        (((y + h) - bottomImg.getHeight()) + this.bottomOffsetY), 0);
            } else {
                int tileCount = (w / bottomImg.getWidth()) + 1;
                for (int i = 0; i < tileCount; i++) {
                    g.drawImage(bottomImg, (i * bottomImg.getWidth()) + x + this.bottomOffsetX,
                            ((y + h) - bottomImg.getHeight()) + this.bottomOffsetY, 0);
                }
            }
        }

        // Left edge
        if (leftImg != null) {
            // Left and right edges share clipLeft (downward shift) and clipRight (extra height),
            // both set through setEdgeInset.
            g.setClip(x, y + this.clipLeft, leftImg.getWidth(), h + this.clipRight);
            // Same +1 rule vertically: h 90 with 40 px tiles gives 3 tiles.
            int tileCount = (h / leftImg.getHeight()) + 1;
            for (int i = 0; i < tileCount; i++) {
                g.drawImage(leftImg, x + this.leftOffsetX, (i * leftImg.getHeight()) + y + this.leftOffsetY, 0);
            }
        }

        // Right edge
        if (rightImg != null) {
            g.setClip((x + w) - rightImg.getWidth(), y + this.clipLeft, (x + w) - rightImg.getWidth(), h + this.clipRight);
            int tileCount = (h / rightImg.getHeight()) + 1;
            for (int i = 0; i < tileCount; i++) {
                g.drawImage(rightImg, ((x - rightImg.getWidth()) + w) + this.rightOffsetX,
                        ((i * rightImg.getHeight()) + y + this.rightOffsetY) - 1, 0);
            }
        }

        // Corners: corner image is a 4-frame horizontal strip, divide width by 4
        if (cornerImg != null) {
            // The strip holds four equal frames, so a 64 px strip gives 16 px corners. Any
            // remainder of a width not divisible by 4 is dropped.
            int cornerW = cornerImg.getWidth() >> 2;
            int cornerH = cornerImg.getHeight();
            if (topLeftOn) {
                GameUtils.drawFrame(g, cornerImg, x + this.topLeftX, y + this.topLeftY,
                        cornerW, cornerH, 1, 1);
            }
            if (bottomLeftOn) {
                GameUtils.drawFrame(g, cornerImg, x + this.bottomLeftX,
                        (((y + h) - cornerH) + this.bottomLeftY), cornerW, cornerH, 3, 1);
            }
            if (topRightOn) {
                GameUtils.drawFrame(g, cornerImg, ((x + w) - cornerW) + this.topRightX,
                        y + this.topRightY, cornerW, cornerH, 0, 1);
            }
            if (bottomRightOn) {
                GameUtils.drawFrame(g, cornerImg, (((x + w) - cornerW) + this.bottomRightX),
                        (((y + h) - cornerH) + this.bottomRightY), cornerW, cornerH, 2, 1);
            }
        }
        // Offsets last for one call only. They are cleared here, so the setters must be called
        // again before each drawEdgesWithCorners.
        resetFrameOffsets();
        resetCornerOffsets();
        // Leaves the clip at the fixed rectangle 0,0,240,320, not at whatever clip the caller had
        // set.
        g.setClip(0, 0, 240, 320);
    }

    /** Overload of drawEdgesWithCorners() without corner sprites. */
    public final void drawEdges(Graphics g, int x, int y, int w, int h,
                                      Image topImg, Image bottomImg, Image leftImg, Image rightImg) {
        drawEdgesWithCorners(g, x, y, w, h, topImg, bottomImg, leftImg, rightImg, null, false, false, false, false);
    }

    // Fills a rectangle with tiled images or a solid color fallback
    public final void fillBackground(Graphics g, int x, int y, int w, int h, Image tileImg, int fallbackColor) {
        // Inset clip: 1 px is left untouched at left and right and 2 px at top and bottom, for
        // tiles and the solid fill alike.
        g.setClip(x + 1, y + 2, w - 2, h - 4);
        if (tileImg != null) {
            // w 50 with 16 px tiles gives 4 columns. The +1 covers the partial tile at the edge.
            int cols = (w / tileImg.getWidth()) + 1;
            int rows = (h / tileImg.getHeight()) + 1;
            for (int col = 0; col < cols; col++) {
                for (int row = 0; row < rows; row++) {
                    g.drawImage(tileImg, x + (col * tileImg.getWidth()),
                            y + (row * tileImg.getHeight()), 0);
                }
            }
        } else if (fallbackColor != 0) {
            // Reached only for a nonzero color, so 0 means no fill and pure black cannot be used
            // as a fallback.
            g.setColor(fallbackColor);
            g.fillRect(x, y, w, h);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a filled box with the four corner sprites and an outline.
     *
     * @param g  the graphics context
     * @param x  left edge
     * @param y  top edge
     * @param w  total width
     * @param h  total height
     */
    public final void drawBubbleFrame(Graphics g, int x, int y, int w, int h) {
        // Column selects the frame, placed as 0 top-left, 1 top-right, 2 bottom-left, 3
        // bottom-right.
        this.cornerSet.column = 0;
        this.cornerSet.setPosition(x, y);
        this.cornerSet.render(g);
        this.cornerSet.column = 1;
        this.cornerSet.setPosition((x + w) - this.cornerSet.getWidth(), y);
        this.cornerSet.render(g);
        this.cornerSet.column = 2;
        this.cornerSet.setPosition(x, (y + h) - this.cornerSet.getHeight());
        this.cornerSet.render(g);
        this.cornerSet.column = 3;
        this.cornerSet.setPosition((x + w) - this.cornerSet.getWidth(),
                (y + h) - this.cornerSet.getHeight());
        this.cornerSet.render(g);
        g.setColor(10224644);
        // The two fills form a cross and leave the corner squares to the sprites. The first spans
        // between the corner widths, 1 px short of top and bottom. The second spans between the
        // corner heights, 1 px short of each side.
        g.fillRect(x + this.cornerSet.getWidth(), y + 1, w - (this.cornerSet.getWidth() * 2), h - 2);
        g.fillRect(x + 1, y + this.cornerSet.getHeight(), w - 2,
                (h - (this.cornerSet.getHeight() * 2)) + 1);
        g.setColor(16567071);
        // Outline segments stop where the corner sprites begin on each side.
        g.drawLine(x + this.cornerSet.getWidth(), y, (x + w) - this.cornerSet.getWidth(), y);
        g.drawLine(x + this.cornerSet.getWidth(), (y + h) - 1, (x + w) - this.cornerSet.getWidth(),
                (y + h) - 1);
        g.drawLine(x, y + this.cornerSet.getHeight(), x, (y + h) - this.cornerSet.getHeight());
        g.drawLine(x + w, y + this.cornerSet.getHeight(), x + w, (y + h) - this.cornerSet.getHeight());
    }

    // Offset setters/resetters for border geometry tuning
    public final void setTopLeftOffset(int dx, int dy) {
        // Kept until the next drawEdgesWithCorners, which clears it.
        this.topLeftX = dx;
        this.topLeftY = dy;
    }

    public final void setBottomRightOffset(int dx, int dy) {
        this.bottomRightX = dx;
        this.bottomRightY = dy;
    }

    private final void resetFrameOffsets() {
        this.topOffsetX = 0;
        this.topOffsetY = 0;
        this.bottomOffsetX = 0;
        this.bottomOffsetY = 0;
        this.leftOffsetX = 0;
        this.leftOffsetY = 0;
        this.rightOffsetX = 0;
        this.rightOffsetY = 0;
        this.clipTop = 0;
        this.clipLeft = 0;
        this.clipBottom = 0;
        this.clipRight = 0;
    }

    private final void resetCornerOffsets() {
        this.topLeftX = 0;
        this.topLeftY = 0;
        this.bottomLeftX = 0;
        this.bottomLeftY = 0;
        this.topRightX = 0;
        this.topRightY = 0;
        this.bottomRightX = 0;
        this.bottomRightY = 0;
    }

    // Sets clip offsets to crop the left/right border regions during drawing
    public final void setEdgeInset(int left, int right) {
        // Applied as the y shift and extra height of the left and right edge clips, and cleared
        // after the next drawEdgesWithCorners.
        this.clipLeft = left;
        this.clipRight = right;
    }

}
