/*
 * Draws the game's framed UI boxes from image pieces: background tiles, edge lines, corner cells,
 * title bars, menus, tooltips and text panels. Constructing a FrameRenderer loads every piece into
 * static fields, so the static drawTitleBar and drawBackground work only after one instance
 * exists; before that their images are null. Most box methods fill the area through the inherited
 * fillBackground, then set inherited offsets such as setEdgeInset, then call drawEdges or
 * drawEdgesWithCorners, so each offset call must come before the edge call it is meant to affect.
 * The line-based frames place single line images and corner cells directly, and the text methods
 * size their box from GameUtils text metrics before drawing into it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every image is held in a static field, so constructing a second instance reloads them and
 * replaces the ones all instances share.
 */
public final class FrameRenderer extends UiBase {

    public static Image gridBackground;
    public static Image backColorImage;
    public static Image talkBackground;
    public static Image talkLineBottomEdge, talkLineBottom;
    public static Image talkLineRightEdge, talkLineRight;
    /**
     * Drawn at half its width as the selection cursor in drawOptionMenu.
     */
    private static Image itemImage = null;
    /**
     * Shared by every cornered frame. The line frames read it as four cells of equal width, and
     * loadImages also wraps it in the inherited cornerSet.
     */
    public static Image corner = null;
    private static Image smallFrameLine = null, smallFrameEquipLine = null;
    private static Image bigFrameEquipLine = null, bigFrameLineUp = null;
    private static Image bigFrameLineUpMiddle = null, bigFrameLineDown = null;
    private static Image bigFrameLineDown2 = null, bigFrameLineDownMiddle = null;
    private static Image smallFrameLineMiddle = null;
    private static Image verticalLine1 = null, verticalLine2 = null;
    private static Image verticalLine3 = null, verticalLine4 = null;
    private static Image verticalLine5 = null, verticalLine6 = null;
    public static Image systemLineLeft = null, systemLineRight = null;
    public static Image titleFrame = null, titleFrameEnd = null;
    /**
     * tipFrame is read as three equal-width cells (left cap, middle, right cap), and tipArrow
     * hangs below it.
     */
    private static Image tipFrame, tipArrow;

    /**
     * Loading happens at construction, so any renderer is ready to draw as soon as it is built.
     */
    public FrameRenderer() {
        loadImages();
    }

    public final void loadImages() {
        GameUtils.loadImage("/res/ui/framenew/back.png");
        gridBackground = GameUtils.loadImage("/res/ui/framenew/diWenGrid.png");
        talkBackground = GameUtils.loadImage("/res/ui/framenew/diWenTalk.png");
        backColorImage = GameUtils.loadImage("/res/ui/new/backColor2Img.png");
        titleFrame = GameUtils.loadImage("/res/ui/new/titleFrame.png");
        // transformed copies are used for the opposite edges
        titleFrameEnd = Image.createImage(titleFrame, 0, 0, titleFrame.getWidth(),
                titleFrame.getHeight(), Sprite.TRANS_MIRROR);
        corner = GameUtils.loadImage("/res/ui/framenew/corner.png");
        // The 4 matches the four corner cells that drawLineFrame and drawSegmentedFrame cut from
        // the same image by quartering its width.
        this.cornerSet = new SpriteAnimation(corner, 4, 0, 0);
        talkLineBottom = GameUtils.loadImage("/res/ui/framenew/talkLineb.png");
        // A 180-degree turn of the bottom line gives the top edge. Likewise the right line is
        // mirrored below to give the opposite side edge.
        talkLineBottomEdge = Image.createImage(talkLineBottom, 0, 0,
                talkLineBottom.getWidth(), talkLineBottom.getHeight(), Sprite.TRANS_ROT180);
        talkLineRight = GameUtils.loadImage("/res/ui/framenew/talkLineR.png");
        talkLineRightEdge = Image.createImage(talkLineRight, 0, 0,
                talkLineRight.getWidth(), talkLineRight.getHeight(), Sprite.TRANS_MIRROR);
        itemImage = GameUtils.loadImage("/res/ui/item.png");
        smallFrameLine = GameUtils.loadImage("/res/ui/framenew/smallFramehorLine.png");
        smallFrameLineMiddle = GameUtils.loadImage("/res/ui/framenew/smallFramehorLineMiddle.png");
        smallFrameEquipLine = GameUtils.loadImage("/res/ui/framenew/smallFrameEquipDataLine.png");
        bigFrameEquipLine = GameUtils.loadImage("/res/ui/framenew/bigFrameEquipDataLine.png");
        bigFrameLineUp = GameUtils.loadImage("/res/ui/framenew/bigFramehorLineUp.png");
        bigFrameLineUpMiddle = GameUtils.loadImage("/res/ui/framenew/bigFramehorLineUpmiddle.png");
        bigFrameLineDown = GameUtils.loadImage("/res/ui/framenew/bigFramehorLinedown.png");
        bigFrameLineDown2 = GameUtils.loadImage("/res/ui/framenew/bigFramehorLinedown2.png");
        bigFrameLineDownMiddle = GameUtils.loadImage("/res/ui/framenew/bigFramehorLineDownmiddle.png");
        verticalLine1 = GameUtils.loadImage("/res/ui/framenew/verLine1Img.png");
        verticalLine2 = GameUtils.loadImage("/res/ui/framenew/verLine2Img.png");
        verticalLine3 = GameUtils.loadImage("/res/ui/framenew/verLine3Img.png");
        verticalLine4 = GameUtils.loadImage("/res/ui/framenew/verLine4Img.png");
        verticalLine5 = GameUtils.loadImage("/res/ui/framenew/verLine5Img.png");
        verticalLine6 = GameUtils.loadImage("/res/ui/framenew/verLine6Img.png");
        systemLineLeft = GameUtils.loadImage("/res/ui/framenew/systemLineLeft.png");
        systemLineRight = GameUtils.loadImage("/res/ui/framenew/systemLineRight.png");
        tipFrame = GameUtils.loadImage("/res/ui/framenew/tipFrame.png");
        tipArrow = GameUtils.loadImage("/res/ui/framenew/tipArrow.png");
    }

    /**
     * Builds a bar from a left cap, tiled middle pieces and the mirrored end cap. It always
     * returns 0.
     */
    public static final int drawTitleBar(Graphics g, int x, int y, int width, int height) {
        // Draw left begin
        g.setClip(x, y, width, height);
        g.drawImage(titleFrame, x, y, 0);
        int tileX = x + titleFrame.getWidth();
        // This counts the half-width tiles between the two caps, and the loop then draws one more
        // than that. With a 20 px image and width 100, (100 - 40) / 10 = 6, so 7 tiles start at
        // x+20, x+30 … x+80 and reach x+90. The end cap then covers x+80 to x+100.
        int tileCount = (width - 2 * titleFrame.getWidth()) / (titleFrame.getWidth() >> 1);
        // tile the middle with the right half of the title image
        for (int i = 0; i <= tileCount; i++) {
            // Each tile replaces the clip with one half-image slot, and the image is shifted left
            // by half its width, so only its right half shows. This clip is not intersected with
            // the outer one.
            g.setClip(tileX, y, titleFrame.getWidth() >> 1, titleFrame.getHeight());
            g.drawImage(titleFrame, tileX - titleFrame.getWidth() / 2, y, 0);
            tileX += titleFrame.getWidth() / 2;
        }
        g.setClip(x, y, width, height);
        // Anchor 24 is Graphics.RIGHT | Graphics.TOP, which puts the cap's right edge at x +
        // width.
        g.drawImage(titleFrameEnd, x + width, y, 24);
        // This sets the clip back to the fixed full 240 by 320 area, not to the caller's previous
        // clip.
        g.setClip(0, 0, 240, 320);
        return 0;
    }

    public final void drawBottomLine(Graphics g, int x, int y, int width, int height) {
        fillTiled(g, talkLineBottom, x, y, width, height);
    }

    /**
     * Covers a rectangle by repeating one image from its top-left corner, then resets the clip to
     * the full 240 by 320 area.
     */
    public final void fillTiled(Graphics g, Image image, int x, int y, int width, int height) {
        // The extra +1 tile covers any remainder. Width 50 with a 16 px image gives 50 / 16 + 1 =
        // 4 columns, and the clip trims the overflow.
        int columns = width / image.getWidth() + 1;
        // Rows use the same +1 rule as columns, so the last row may be only partly visible inside
        // the clip.
        int rows = height / image.getHeight() + 1;
        g.setClip(x, y, width, height);
        for (int i = 0; i < columns; i++)
            for (int j = 0; j < rows; j++)
                g.drawImage(image, x + image.getWidth() * i,
                        y + image.getHeight() * j, 0);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Bottom and top bars differ only in the four corner flags: this one gets the top-right and
     * bottom-left corners, while drawTopBar gets the top-right and bottom-right corners.
     */
    public final void drawBottomBar(Graphics g, int x, int y, int width, int height) {
        fillBackground(g, x, y, width, height, talkBackground, 0);
        drawEdgesWithCorners(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, talkLineRightEdge, talkLineRight, corner,
                false, true, true, false);
    }

    public final void drawTopBar(Graphics g, int x, int y, int width, int height) {
        fillBackground(g, x, y, width, height, talkBackground, 0);
        drawEdgesWithCorners(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, talkLineRightEdge, talkLineRight, corner,
                false, true, false, true);
    }

    public final void paintBackground(Graphics g, int x, int y, int width, int height) {
        fillBackground(g, x, y, width, height, gridBackground, 0);
        drawEdges(g, x, y, width, height, talkLineBottomEdge, talkLineBottom, talkLineRightEdge, talkLineRight);
    }

    public final void drawPanel(Graphics g, int x, int y, int width, int height) {
        fillBackground(g, x, y, width, height, gridBackground, 0);
        // The inset stays set on the inherited state, so it applies to the drawEdges call that
        // follows. The side edges here use the system line images in place of the talk line
        // images.
        setEdgeInset(1, -2);
        drawEdges(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, systemLineRight, systemLineLeft);
    }

    public final void drawFramedImage(Graphics g, int x, int y, int width, int height, int style, Image background) {
        fillBackground(g, x, y, width, height, background, style);
        // These offsets are set before the edges are drawn. They change where the next edges and
        // corners land.
        setEdgeInset(1, -2);
        setTopLeftOffset(-1, -1);
        setBottomRightOffset(1, 1);
        drawEdgesWithCorners(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, talkLineRightEdge, talkLineRight, corner, true, false, false, true);
    }

    public final void drawTipFrame(Graphics g, int x, int y, int width, int height) {
        fillBackground(g, x, y, width, height, gridBackground, 0);
        drawEdgesWithCorners(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, systemLineRight, systemLineLeft, corner, false, true, true, false);
    }

    /**
     * Shows a centred box of options with a cursor at selectedIndex and an optional title above
     * it. The box is as wide as the widest option.
     */
    public final void drawOptionMenu(Graphics g, String title, String options[], int centerX, int centerY,
                                     int color, int selectedIndex) {
        // Every row is 12 px taller than a text line, and the cursor position and each option's y
        // are both stepped by this height.
        int rowHeight = GameUtils.lineHeight + 12;
        int[] widths = new int[options.length];
        for (int i = 0; i < widths.length; i++)
            widths[i] = 14 + GameUtils.textWidth(options[i]);
        int tmp = 0;
        // sort descending so the widest option comes first
        for (int i = 0; i < widths.length; i++)
            for (int j = widths.length - 1; j > i; j--)
                if (widths[j] > widths[i]) {
                    // After this swap sort only widths[0] is used, as the largest width. The array
                    // no longer matches option order, but nothing reads it per option.
                    tmp = widths[i];
                    widths[i] = widths[j];
                    widths[j] = tmp;
                }
        // Option text widths of 30 and 50 give widths 44 and 64, so contentWidth = 74 and
        // frameWidth = 86. The box then starts at centerX + 10 - 43 and is rowHeight * 2 + 12
        // tall.
        int contentWidth = 10 + widths[0];
        int frameHeight = rowHeight * options.length + 12;
        int frameWidth = 12 + contentWidth;
        int frameX = centerX + 10 - (frameWidth >> 1);
        int frameY = centerY - (frameHeight >> 1);
        int innerX = frameX + 5;
        int innerY = frameY + 5;
        // The inset is set before drawTipFrame, which draws the edges with it.
        setEdgeInset(1, -2);
        drawTipFrame(g, frameX, frameY, frameWidth, frameHeight);
        if (title != null) {
            // The title is drawn one character at a time, spaced by GameUtils.charWidth. It sits
            // one row height above the frame, so it is outside the box.
            for (int i = 0; i < title.length(); i++)
                GameUtils.drawTextHighlighted(g, GameUtils.defaultColor, GameUtils.baseColor, title.substring(i, i + 1),
                        frameX + (frameWidth - GameUtils.textWidth(title)) / 2 + i * GameUtils.charWidth,
                        frameY - rowHeight + (rowHeight - GameUtils.lineHeight) / 2, 20, false);
        }
        // The cursor passes half of itemImage's width as its frame width. It moves down by one row
        // height per selectedIndex and is centred vertically against the font height.
        GameUtils.drawFrame(g, itemImage, innerX + 5, innerY + 5 + selectedIndex * rowHeight
                + (GameUtils.fontHeight - itemImage.getHeight()) / 2, itemImage.getWidth() >> 1, itemImage.getHeight(), 1, 1);
        g.setColor(color);
        for (int i = 0; i < widths.length; i++) {
            // Precedence makes this innerX + 10 + ((contentWidth - stringWidth) >> 1), which
            // centres the option inside the content width. The characters are then placed one at a
            // time at charWidth spacing.
            int textX = innerX + 10 + (contentWidth - GameUtils.defaultFont.stringWidth(options[i]) >> 1);
            for (int j = 0; j < options[i].length(); j++)
                GameUtils.drawTextHighlighted(g, GameUtils.defaultColor, GameUtils.baseColor, options[i].substring(j, j + 1), textX
                        + j * GameUtils.charWidth, innerY + 5 + i * rowHeight, 20, false);
        }
    }

    /**
     * Tiles the whole 240 by 320 area with backColorImage, adding one extra column and row for any
     * remainder. It sets no clip, so it draws within whatever clip is active.
     */
    public static final void drawBackground(Graphics g) {
        int columns = 240 / backColorImage.getWidth() + 1;
        int rows = 320 / backColorImage.getHeight() + 1;
        for (int i = 0; i < columns; i++)
            for (int j = 0; j < rows; j++)
                g.drawImage(backColorImage, i * backColorImage.getWidth(),
                        j * backColorImage.getHeight(), 20);
    }

    public final void drawTitleText(Graphics g, String text, int left, int top, int width, int height) {
        // Shift binds looser than minus, so this is (width - stringWidth) / 2, and offsetY centres
        // the font height the same way.
        int offsetX = width - g.getFont().stringWidth(text) >> 1;
        int offsetY = height - GameUtils.fontHeight >> 1;
        // The two fills each take half the height plus 2 px, with no image and different style
        // values. The second one starts 2 px above the midpoint, so for an even height the halves
        // overlap by 4 px and together end at top + height.
        fillBackground(g, left, top, width, (height >> 1) + 2,
                null, 879491);
        fillBackground(g, left, top + (height / 2) - 2, width,
                (height >> 1) + 2, null, 804698);
        setEdgeInset(2, -4);
        // The line images are passed in the opposite order to the other edge calls, so each edge
        // gets the other orientation.
        drawEdges(g, left, top, width, height, talkLineBottom,
                talkLineBottomEdge, talkLineRight, talkLineRightEdge);
        for (int i = 0; i < text.length(); i++)
            GameUtils.drawTextHighlighted(g, GameUtils.defaultColor, GameUtils.baseColor, text.substring(i, i + 1),
                    left + offsetX + i * GameUtils.charWidth, top + offsetY, 20, false);
    }

    /**
     * Sizes a box to the wrapped text, then draws it through drawFramedImage and
     * GameUtils.drawPagedText.
     */
    public final void drawWrappedText(Graphics g, String text, int centerX, int centerY, int width, int color) {
        int wrapWidth = width - 8 - 8;
        // This counts whole wrap widths plus one and drops the extra line on an exact fit. With
        // width 116, the wrap width is 100: text 250 px wide gives 3 lines, and text 200 px wide
        // gives 2. Empty text gives 0 lines, and a width of 16 or less makes the divisor zero,
        // which throws ArithmeticException.
        int lineCount = GameUtils.textWidth(text) / wrapWidth + 1;
        if (GameUtils.textWidth(text) % wrapWidth == 0)
            lineCount--;
        int frameX = centerX - (width >> 1);
        int frameHeight = lineCount * GameUtils.lineHeight + 6;
        int frameY = centerY - (frameHeight >> 1);
        int x;
        // Only a single line is centred. Longer text starts at a fixed 10 px margin.
        if (lineCount == 1) {
            x = frameX + (width - GameUtils.textWidth(text) >> 1);
        } else
            x = frameX + 10;
        int y = frameY + 3;
        drawFramedImage(g, frameX, frameY, width, frameHeight, 0, gridBackground);
        GameUtils.drawPagedText(g, text, x, y, wrapWidth, frameHeight, color, lineCount, 0);
    }

    /**
     * Draws a cornered text panel showing one window of text at the given scroll, and returns
     * GameUtils.ceilDiv of total lines by visible lines.
     */
    public final int drawScrollText(Graphics g, String text, int x, int y, int width, int height, int color, int scroll) {
        int textWidth = width - 8 - 2;
        // The text area loses 8 px on the left, 2 px on the right and 5 px at the top and bottom.
        // For a height of 60 and a line height of 16, that leaves 50 px, which holds 3 visible
        // lines.
        int textHeight = height - 5 * 2;
        int left = x + 8;
        int top = y + 5;
        // The color argument is passed to fillBackground as its style as well as being used as the
        // text color.
        fillBackground(g, x, y, width, height, talkBackground, color);
        setEdgeInset(1, -2);
        drawEdgesWithCorners(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, talkLineRightEdge, talkLineRight, corner, true, false, false, true);
        int totalLines = GameUtils.countLines(text, textWidth, GameUtils.charSpacing);
        int visibleLines = textHeight / GameUtils.lineHeight;
        int result = GameUtils.ceilDiv(totalLines, visibleLines);
        GameUtils.drawPagedText(g, text, left, top, textWidth, textHeight, color, visibleLines, scroll);
        return result;
    }

    /**
     * Draws up to three items for the given page inside a bottom bar. It returns {pages, perPage,
     * count}, which the caller can use to bound cursor and page.
     */
    public final int[] drawPagedList(Graphics g, String items[], int x, int y, int width,
                                     int height, int mode, int cursor, int page, Image cursorImage) {
        int perPage = 3;
        int count = items.length;
        // Seven items give 7 / 3 + 1 = 3 pages, and six give 2 after the exact-fit correction. No
        // items give 0 pages.
        int pages = count / perPage + 1;
        if (count % perPage == 0) {
            pages--;
        }
        if (pages <= 1) {
            // With a single page, perPage becomes the item count. Both the loop below and the
            // returned perPage then match what is on screen.
            perPage = count;
        }
        int rowHeight = GameUtils.lineHeight - 3;
        drawBottomBar(g, x, y, width, height);
        g.setColor(16777215);
        y += 2;
        x += 3;
        for (int i = 0; i < perPage; i++) {
            // This skips slots beyond the last item on a partial final page. With 7 items, page 2
            // shows only index 6.
            if (i + perPage * page <= items.length - 1) {
                String string = items[i + perPage * page];
                for (int j = 0; j < string.length(); j++)
                    GameUtils.drawTextHighlighted(g, GameUtils.defaultColor, GameUtils.baseColor, string.substring(j, j + 1),
                            x + (cursorImage != null ? cursorImage.getWidth() : 0) + 5 + j * GameUtils.charWidth,
                            y + i * rowHeight, 20, false);
            }
        }
        // The cursor is placed by its index within the page. Its step is rowHeight + 2, while text
        // rows step by rowHeight only.
        if (cursorImage != null) {
            g.drawImage(cursorImage, x + 3,
                    y + cursor * (rowHeight + 2) + 1, 20);
        }
        int[] result = new int[3];
        result[0] = pages;
        result[1] = perPage;
        result[2] = count;
        return result;
    }

    /**
     * Places one copy of each line image plus the chosen corner cells. Lines are not tiled, so
     * their image widths and heights decide how much of each side they cover.
     */
    public final void drawLineFrame(Graphics g, int x, int y, int width, int height, Image image, boolean topLeft,
                                    boolean topRight, boolean bottomLeft, boolean bottomRight, Image horizontalLine,
                                    Image leftLine, Image rightLine, Image topMiddle, Image bottomMiddle) {
        // The corner image is read as four equal cells. The cell indices passed below are 1 for
        // top-left, 3 for bottom-left, 0 for top-right and 2 for bottom-right.
        int cornerWidth = image.getWidth() >> 2;
        int cornerHeight = image.getHeight();
        g.drawImage(horizontalLine, x + cornerWidth, y + 2, 0);
        g.drawImage(horizontalLine, x + cornerWidth, y + height - 2
                - horizontalLine.getHeight(), 0);
        g.drawImage(leftLine, x + 1, y + cornerHeight, 0);
        g.drawImage(rightLine, x + width - 1 - rightLine.getWidth(), y
                + cornerHeight, 0);
        g.drawImage(topMiddle, x + width / 2 - topMiddle.getWidth() / 2 - 1,
                y + 1, 0);
        g.drawImage(bottomMiddle, x + width / 2 - topMiddle.getWidth() / 2,
                y + height - bottomMiddle.getHeight(), 0);
        // Corners are drawn after the lines, so they paint over the ends of the lines.
        if (topLeft)
            GameUtils.drawFrame(g, image, x, y + 1, cornerWidth, cornerHeight,
                    1, 1);
        if (bottomLeft)
            GameUtils.drawFrame(g, image, x, y + height - cornerHeight - 1,
                    cornerWidth, cornerHeight, 3, 1);
        if (topRight)
            GameUtils.drawFrame(g, image, x + width - cornerWidth, y + 1,
                    cornerWidth, cornerHeight, 0, 1);
        if (bottomRight)
            GameUtils.drawFrame(g, image, x + width - cornerWidth, y + height
                    - cornerHeight - 1, cornerWidth, cornerHeight, 2, 1);
    }

    // layout 2 leaves out the top lines; layouts 1 and 2 draw a second bottom line
    public final void drawSegmentedFrame(Graphics g, int x, int y, int width, int height, Image image, boolean topLeft,
                                         boolean topRight, boolean bottomLeft, boolean bottomRight, Image topLine,
                                         Image bottomLine, Image leftLine, Image rightLine, Image topMiddle,
                                         Image bottomMiddle, int layout) {
        // As in drawLineFrame, the corner cell is a quarter of the image width and the full image
        // height.
        int cornerWidth = image.getWidth() >> 2;
        int cornerHeight = image.getHeight();
        if (layout != 2) {
            g.drawImage(topLine, x + cornerWidth, y + 2, 0);
            // The second top piece starts after the first piece and the top middle image, so the
            // middle piece sits in the gap between the two halves.
            g.drawImage(topLine, x + cornerWidth + topLine.getWidth()
                    + topMiddle.getWidth(), y + 2, 0);
        }
        g.drawImage(bottomLine, x + cornerWidth, y + height - 2
                - bottomLine.getHeight(), 0);
        if (layout == 1)
            g
                    .drawImage(bottomLine, x + cornerWidth
                            + bottomLine.getWidth() + bottomMiddle.getWidth(),
                            y + height - 2 - bottomLine.getHeight(),
                            0);
        // With a 40 px bottom line and a 10 px middle piece, the second bottom piece starts at x +
        // cornerWidth + 46 in this layout, against + 50 in layout 1.
        if (layout == 2)
            g.drawImage(bottomLine, x + cornerWidth
                    + bottomLine.getWidth() + bottomMiddle.getWidth() - 4,
                    y + height - 2 - bottomLine.getHeight(), 0);
        g.drawImage(leftLine, x + 1, y + cornerHeight, 0);
        g.drawImage(rightLine, x + width - 1 - rightLine.getWidth(), y
                + cornerHeight, 0);
        if (layout != 2)
            g.drawImage(topMiddle, x + cornerWidth + topLine.getWidth(),
                    y + 1, 0);
        // The bottom middle piece is always centred on the frame width in every layout, unlike the
        // top middle piece, which follows the first top line.
        g.drawImage(bottomMiddle, x + width / 2 - bottomMiddle.getWidth() / 2,
                y + height - bottomMiddle.getHeight(), 0);
        if (topLeft)
            GameUtils.drawFrame(g, image, x, y + 1, cornerWidth, cornerHeight,
                    1, 1);
        if (bottomLeft)
            GameUtils.drawFrame(g, image, x, y + height - cornerHeight - 1,
                    cornerWidth, cornerHeight, 3, 1);
        if (topRight)
            GameUtils.drawFrame(g, image, x + width - cornerWidth, y + 1,
                    cornerWidth, cornerHeight, 0, 1);
        if (bottomRight)
            GameUtils.drawFrame(g, image, x + width - cornerWidth, y + height
                    - cornerHeight - 1, cornerWidth, cornerHeight, 2, 1);
    }

    /**
     * This takes the same grid background and talk line edges as paintBackground, but the caller
     * chooses which corners appear.
     */
    public final void drawFrame(Graphics g, int x, int y, int width, int height, boolean topLeft,
                                boolean topRight, boolean bottomLeft, boolean bottomRight) {
        fillBackground(g, x, y, width, height, gridBackground, 0);
        drawEdgesWithCorners(g, x, y, width, height, talkLineBottomEdge,
                talkLineBottom, talkLineRightEdge, talkLineRight, corner, topLeft, topRight, bottomLeft, bottomRight);
    }

    public final void drawPortraitFrame(Graphics g, int x, int y, int width, int height) {
        drawLineFrame(g, x, y, width, height, corner, true, true, true, true, smallFrameLine, verticalLine4, verticalLine3, smallFrameLineMiddle, bigFrameLineDownMiddle);
    }

    public final void drawMenuFrame(Graphics g, int x, int y, int width, int height) {
        drawLineFrame(g, x, y, width, height, corner, true, true, true, true, smallFrameLine, verticalLine1, verticalLine2, smallFrameLineMiddle, bigFrameLineDownMiddle);
    }

    public final void drawStatFrame(Graphics g, int x, int y, int width, int height) {
        drawSegmentedFrame(g, x, y, width, height, corner, true, true, true, true, smallFrameEquipLine, smallFrameEquipLine,
                verticalLine1, verticalLine2, smallFrameLineMiddle, bigFrameLineDownMiddle, 1);
    }

    public final void drawEquipFrame(Graphics g, int x, int y, int width, int height) {
        drawSegmentedFrame(g, x, y, width, height, corner, true, true, true, true, bigFrameEquipLine, bigFrameLineDown2,
                verticalLine1, verticalLine2, bigFrameLineUpMiddle, bigFrameLineDownMiddle, 0);
    }

    public final void drawStatusFrame(Graphics g, int x, int y, int width, int height) {
        drawSegmentedFrame(g, x, y, width, height, corner, true, true, true, true, bigFrameLineUp, bigFrameLineDown,
                verticalLine5, verticalLine6, bigFrameLineUpMiddle, bigFrameLineDownMiddle, 0);
    }

    public final void drawAttributeFrame(Graphics g, int x, int y, int width, int height) {
        drawSegmentedFrame(g, x, y, width, height, corner, true, true, true, true, bigFrameLineUp, bigFrameLineDown,
                verticalLine1, verticalLine2, bigFrameLineUpMiddle, bigFrameLineDownMiddle, 0);
    }

    /**
     * The background is shrunk by 2 px on each side, so the frame lines drawn afterwards sit
     * around it.
     */
    public final void drawInsetFrame(Graphics g, int x, int y, int width, int height) {
        fillBackground(g, x + 2, y + 2, width - 4, height - 4, gridBackground, 0);
        drawSegmentedFrame(g, x, y, width, height, corner, true, true, true, true, bigFrameLineUp,
                bigFrameLineDown, systemLineLeft, systemLineRight, bigFrameLineUpMiddle,
                bigFrameLineDownMiddle, 2);
    }

    public final void drawTradeFrame(Graphics g, int x, int y, int width, int height) {
        drawSegmentedFrame(g, x, y, width, height, corner, true, true, true, true, bigFrameLineUp, bigFrameLineDown,
                systemLineLeft, systemLineRight, bigFrameLineUpMiddle, bigFrameLineDownMiddle, 2);
    }

    /**
     * Draws a single-line tooltip above anchorY, kept at least 10 px from the left and from maxX.
     */
    public final void drawTooltip(Graphics g, String text, int anchorX, int anchorY, int maxX, int color) {
        int boxWidth = g.getFont().stringWidth(text) + 10;
        int x = anchorX - boxWidth / 2;
        // With anchorX 30 and a 60 px box, x would be 0, so it becomes 10. The right clamp runs
        // second, so it wins when the box is too wide for both margins.
        if (x < 10)
            x = 10;
        if (x + boxWidth + 10 > maxX)
            x = maxX - boxWidth - 10;
        // The box sits above anchorY, with the arrow between them.
        int y = anchorY - tipFrame.getHeight() - tipArrow.getHeight();
        GameUtils.drawFrame(g, tipFrame, x, y, tipFrame.getWidth() / 3,
                tipFrame.getHeight(), 0, 1);
        // This counts the middle cells between the two caps, plus one. 2 * getWidth() / 3 is
        // evaluated as (2 * width) / 3.
        int middleCount = (boxWidth - 2 * tipFrame.getWidth() / 3)
                / (tipFrame.getWidth() / 3) + 1;
        // The clip keeps the extra middle cells inside the box. It is reset before the right cap
        // is drawn, so the cap is never cut off.
        g.setClip(x, y, boxWidth, tipFrame.getHeight());
        for (int i = 0; i < middleCount; i++)
            GameUtils.drawFrame(g, tipFrame, x + tipFrame.getWidth() / 3
                    * (i + 1), y, tipFrame.getWidth() / 3, tipFrame.getHeight(), 1, 1);
        g.setClip(0, 0, 240, 320);
        GameUtils.drawFrame(g, tipFrame, x + boxWidth - tipFrame.getWidth() / 3,
                y, tipFrame.getWidth() / 3, tipFrame.getHeight(), 2, 1);
        // The arrow's top-left corner is at anchorX, one pixel up into the frame so the two join.
        g.drawImage(tipArrow, anchorX, y + tipFrame.getHeight() - 1, 0);
        g.setColor(color);
        // The text is centred vertically in the frame height and drawn 5 px in from the left,
        // matching the 10 px added to boxWidth.
        g.drawString(text, x + 5, y + (tipFrame.getHeight() - g.getFont().getHeight()) / 2, 0);
    }

    /**
     * Works like drawWrappedText but with 10 px less wrap width, 8 px of extra height, a 5 px left
     * margin on wrapped text, and the inherited drawBubbleFrame in place of drawFramedImage.
     */
    public final void drawBubbleText(Graphics g, String text, int centerX, int centerY, int width, int color) {
        int wrapWidth = width - 10;
        int lineCount = GameUtils.textWidth(text) / wrapWidth + 1;
        if (GameUtils.textWidth(text) % wrapWidth == 0)
            lineCount--;
        int frameX = centerX - (width >> 1);
        int frameHeight = lineCount * GameUtils.lineHeight + 8;
        int frameY = centerY - (frameHeight >> 1);
        int x;
        if (lineCount == 1) {
            x = frameX + (width - GameUtils.textWidth(text) >> 1);
        } else
            x = frameX + 5;
        int y = frameY + 2;
        drawBubbleFrame(g, frameX, frameY, width, frameHeight);
        GameUtils.drawPagedText(g, text, x, y, wrapWidth, frameHeight, color, lineCount, 0);
    }
}
