/*
 * Static helpers for a 240 by 320 MIDP screen: random numbers, text layout and drawing,
 * sprite-sheet frames, digit images, value bars, string splitting and parsing, and resource
 * loading. Every drawing method that narrows the clip resets it to the full screen before
 * returning, so any clip the caller had set is lost. Fixed-width text is laid out in cells
 * measured from one CJK character, and the single-character markup tokens in specialTokens take no
 * cell and, in drawPagedText, switch colour. Images and resource bytes are cached per path in
 * static hashtables shared by all callers; failed loads return null and are not cached. Several
 * text methods return a row count, pixel height or offset for the caller to feed back on the next
 * frame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Utility methods shared across the game loop (graphics, randomness,
 * resource loading, etc.).
 */
public final class GameUtils {

    /**
     * Small plain system font (MIDP face 0, style 0, size 8); drawScrollText and drawMultilineText
     * measure with it, and fontHeight is the row height the multiline and line-list methods use to
     * turn row counts into pixels.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 8);
    public static final int fontHeight = defaultFont.getHeight();
    /**
     * Width of one CJK character in defaultFont, used as the cell width for fixed-width text.
     */
    public static final int charWidth = defaultFont.stringWidth("阿");
    public static int defaultColor = 0xFFFEC4;
    public static int baseColor = 0;
    public static int colorHeader = 0xFF9E58;
    public static int colorWarn = 0xD5F8D3;
    public static int colorText = 0xFFB190;
    public static int colorMuted = 0xFF6600;
    /**
     * labelFont is public and reassignable, but charSpacing and lineHeight below are computed once
     * when the class loads, so changing labelFont later does not change the cell size used by
     * drawPagedText and textWidth.
     */
    public static Font labelFont = Font.getFont(0, 0, 8);
    /**
     * Cell width per character in paged text: one CJK glyph of labelFont plus 5 pixels of gap.
     */
    public static final int charSpacing = labelFont.stringWidth("阿") + 5;
    public static final int lineHeight = labelFont.getHeight() + 2;
    /**
     * One generator shared by all the random helpers.
     */
    private static final Random random = new Random();
    /**
     * Characters treated as markup: they count as no visible character, and in drawPagedText the
     * group index plus 10 times the position gives a colour state, so "#" is 0, "a" is 1, "$" is
     * 10 and "&" is 11.
     */
    private static String[][] specialTokens = new String[][]{new String[]{"#", "$"}, new String[]{"a", "&"}};
    private static final Hashtable cachedPaths = new Hashtable();
    /**
     * Image per path, filled by getOrLoadImage; public, and set to null by clearImageCache, after
     * which lookups return null.
     */
    public static Hashtable imageCache = new Hashtable();
    /**
     * Resource bytes per path, filled by getDataBytes and searched by findDataKeyContaining.
     */
    private static final Hashtable dataCache = new Hashtable();

    /**
     * Picks a roll r from 1 to 100, then succeeds when a uniform draw from 0 to 100r - 1 is at
     * most r * percent, which is r * percent + 1 of 100r outcomes; with percent 30 and r 10, 301
     * of 1000 draws pass, so the chance is slightly above percent / 100.
     */
    public static final boolean rollPercent(int percent) {
        int roll;
        return randomBelow((roll = randomRange(1, 100)) * 100) <= roll * percent;
    }

    public static final int randomBelow(int bound) {
        // Reseeds from the generator's own next value on every call, so the sequence is still
        // fixed by the first seed.
        random.setSeed(random.nextLong());
        // Masking the sign bit keeps the remainder in 0 to bound - 1; bound must be positive,
        // since 0 throws ArithmeticException.
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    /**
     * Inclusive at both ends: randomRange(3, 5) draws randomBelow(3) and returns 3, 4 or 5.
     */
    public static final int randomRange(int min, int max) {
        return min + randomBelow(max - min + 1);
    }

    /**
     * An empty array leads to randomBelow(0), which throws ArithmeticException.
     */
    public static final int randomElement(int[] values) {
        return values[randomRange(0, values.length - 1)];
    }

    /**
     * Same as getCachedImage: the image is loaded once and then served from imageCache.
     */
    public static final Image getImage(String path) {
        return getCachedImage(path);
    }

    /**
     * Loads straight from the jar without caching; a missing or unreadable image prints a message
     * and returns null instead of throwing.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        if (path == null) {
            return null;
        } else {

            try {
                image = Image.createImage(path);
            } catch (Exception e) {
                System.out.println((new StringBuffer()).append(path).append(" --------Can't find Image for Path!------------").toString());
            }

            return image;
        }
    }

    /**
     * Builds "month/day  hour:minute" in the default time zone; Calendar months start at 0, hence
     * the +1, and numbers are not zero-padded, so 7 March at 14:05 gives "3/7  14:5".
     */
    public static final String getTimeLabel() {
        TimeZone zone = TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(zone);
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(calendar.get(2) + 1);
        buffer.append("/");
        buffer.append((new StringBuffer()).append(calendar.get(5)).append("  ").toString());
        buffer.append(calendar.get(11));
        buffer.append(":");
        buffer.append(calendar.get(12));
        return buffer.toString();
    }

    /**
     * Paints the 240 by 320 area from the origin in color and leaves the clip as it was.
     */
    public static final void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Restores the full 240 by 320 clip that the other drawing helpers narrow.
     */
    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    public static final void fillScreenAndReset(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Steps a cyclic index: direction 0 moves back and wraps 0 to count - 1, direction 1 moves
     * forward modulo count, and any other direction returns 0; with count 5, index 0 goes back to
     * 4 and index 4 goes forward to 0. Direction 1 with count 0 throws ArithmeticException.
     */
    public static final int wrapIndex(int index, int count, int direction) {
        switch (direction) {
            case 0:
                if (index - 1 < 0 && count > 0) {
                    index = count - 1;
                } else {
                    --index;
                }

                return index;
            case 1:
                return (index + 1) % count;
            default:
                return 0;
        }
    }

    /**
     * Integer division rounded up for positive values: 7 and 2 give 4, and 8 and 2 also give 4.
     */
    public static final int ceilDiv(int value, int divisor) {
        return value % divisor != 0 ? value / divisor + 1 : value / divisor;
    }

    /**
     * Cuts text into fixed chunks of width / glyph-width characters, drawn top-left one font
     * height apart, and returns linesDrawn plus the rows used so calls can be chained; with 25
     * characters, width 100 and glyph width 12, chunks of 8 give rows of 8, 8, 8 and 1, and 4 is
     * added. Empty text draws nothing and returns linesDrawn unchanged. width must be at least one
     * glyph wide or the division by charsPerLine throws.
     */
    public static final int drawWrappedText(Graphics g, String text, int x, int y, int width, int height, int linesDrawn) {
        int lineHeight = g.getFont().getHeight();
        int fontWidth = g.getFont().stringWidth("阿");
        int charsInText = text.length();
        int charsPerLine = width / fontWidth;
        int lineCount = charsInText / charsPerLine + 1;
        // Drops the extra row when the text fills its last row exactly.
        if (charsInText % charsPerLine == 0) {
            --lineCount;
        }

        for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            g.drawSubstring(text, charsPerLine * lineIndex,
                    charsPerLine + charsPerLine * lineIndex > charsInText ? charsInText - charsPerLine * lineIndex : charsPerLine,
                    x, y + lineHeight * lineIndex, 20);
        }

        return linesDrawn + lineCount;
    }

    /**
     * Draws one clipped line of marquee text and returns the offset for the next call, 2 pixels
     * further on. Text that fits in width is always centred with offset 0. Otherwise it slides
     * left by offset from the centred position; once offset passes the text width it becomes
     * (width - textWidth) / 2 - width, which puts the text's left edge at x + width so it
     * re-enters from the right.
     */
    public static final int drawScrollText(Graphics g, int width, int x, int y, String text, int color, int offset) {
        g.setColor(color);
        g.setFont(defaultFont);
        if (defaultFont.stringWidth(text) <= width) {
            offset = 0;
        }

        if (offset > defaultFont.stringWidth(text)) {
            offset = (width - defaultFont.stringWidth(text)) / 2 - width;
        }

        // Clips to one row so text outside the window is hidden.
        g.setClip(x, y, width, defaultFont.getHeight());
        g.drawString(text, x + (width - defaultFont.stringWidth(text)) / 2 - offset, y, 20);
        g.setClip(0, 0, 240, 320);
        offset += 2;
        return offset;
    }

    /**
     * Lays text out line by line, breaking at '\n' (which is skipped) or before the character that
     * would make the line reach width as measured with defaultFont, and draws each line fontHeight
     * lower, shifted up by scrollOffset. Returns 0 if the lines fit in height / fontHeight rows,
     * otherwise the full text height; with height 60, fontHeight 15 and 6 lines that is 4 * 15 + 2
     * * 15 = 90.
     */
    public static final int drawMultilineText(Graphics g, String text, int x, int y, int width, int height, int color, int scrollOffset) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        int overflowHeight = 0;
        int totalLength = text.length();
        int lineStart = 0;
        int lineLength = 0;
        int lineCount = 0;

        while (lineStart < totalLength) {
            char ch;
            // extend the line until a newline or the width limit is reached
            while ((ch = text.charAt(lineLength + lineStart)) != '\n' && defaultFont.substringWidth(text, lineStart, lineLength + 1) < width) {
                ++lineLength;
                // Stops at the end of the text so charAt never reads past the last character.
                if (lineLength + lineStart >= totalLength) {
                    break;
                }
            }

            // Drawn with the Graphics' current font and anchor 20, which is TOP | LEFT.
            g.drawSubstring(text, lineStart, lineLength, x, y + fontHeight * lineCount - scrollOffset, 20);
            // Steps over the newline when that ended the line; a line cut by the width limit
            // continues with the next character.
            lineStart += ch == '\n' ? lineLength + 1 : lineLength;
            lineLength = 0;
            // Only flags overflow here; the height is worked out once all lines are counted.
            if (++lineCount > height / fontHeight) {
                overflowHeight = 1;
            }
        }

        if (overflowHeight == 1) {
            // This sum equals lineCount * fontHeight.
            overflowHeight = height / fontHeight * fontHeight + (lineCount - height / fontHeight) * fontHeight;
        }

        resetClip(g);
        return overflowHeight;
    }

    /**
     * Draws each string as a wrapped block with drawWrappedText, each block starting on the row
     * after the previous one, in colorArray entry i for string i or the last entry once the array
     * runs out, so colorArray must not be empty. Returns 0 if the total rows fit in height /
     * fontHeight, else rows * fontHeight, as drawMultilineText does.
     */
    public static final int drawTextLines(Graphics graphics,
                                          String[] textLines,
                                          int x,
                                          int y,
                                          int width,
                                          int height,
                                          int[] colorArray,
                                          int scrollOffset) {
        graphics.setClip(x, y, width, height);
        int lineOffset = 0;
        for (int lineIndex = 0; lineIndex < textLines.length; lineIndex++) {
            int colorIndex = lineIndex > colorArray.length - 1 ? colorArray.length - 1 : lineIndex;
            graphics.setColor(colorArray[colorIndex]);
            // lineOffset carries the running row count, so each block starts below every row drawn
            // so far.
            lineOffset = drawWrappedText(
                    graphics,
                    textLines[lineIndex],
                    x,
                    y + lineOffset * graphics.getFont().getHeight() - scrollOffset,
                    width,
                    height,
                    lineOffset);
        }

        int overflowHeight = 0;
        if (lineOffset > height / fontHeight) {
            overflowHeight = 1;
        }

        if (overflowHeight == 1) {
            overflowHeight = height / fontHeight * fontHeight + (lineOffset - height / fontHeight) * fontHeight;
        }

        resetClip(graphics);
        return overflowHeight;
    }


    /**
     * Overlap test with strict comparisons, so rectangles that only share an edge do not count:
     * (0, 0, 10, 10) and (10, 0, 5, 5) give false because 10 < 10 fails.
     */
    public static final boolean rectsOverlap(int x1,
                                             int y1,
                                             int w1,
                                             int h1,
                                             int x2,
                                             int y2,
                                             int w2,
                                             int h2) {
        return y2 + h2 > y1 && y2 < y1 + h1 && (x2 + w2 > x1 && x2 < x1 + w1);
    }

    /**
     * Same test, with the first rectangle taken from the bounds' x, y, width and height.
     */
    public static final boolean rectIntersects(Bounds bounds, int x2, int y2, int w2, int h2) {
        return rectsOverlap(bounds.x, bounds.y, bounds.width, bounds.height, x2, y2, w2, h2);
    }

    /**
     * Counts characters that are not one of the specialTokens markup characters; "a#bc" gives 2
     * because "a" and "#" are both tokens.
     */
    public static final int countVisibleChars(String text) {
        int count = 0;

        for (int charIndex = 0; charIndex < text.length(); ++charIndex) {
            String character = text.substring(charIndex, charIndex + 1);

            boolean visible = true;

            // Stops searching further groups once a match has cleared visible; the break only
            // leaves the inner loop.
            for (int group = 0; group < specialTokens.length && visible; ++group) {
                for (int tokenIdx = 0; tokenIdx < specialTokens[group].length; ++tokenIdx) {
                    if (character.equals(specialTokens[group][tokenIdx])) {

                        visible = false;
                        break;
                    }
                }
            }

            if (visible) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Width in paged-text cells, counting every character including markup tokens.
     */
    public static final int textWidth(String text) {
        return charSpacing * text.length();
    }

    /**
     * Maps a markup state to a colour: 0 gives red, 1 gives 0xE9CEFF, and anything else the
     * default passed in.
     */
    private static final int colorForState(int state, int def) {
        switch (state) {
            case 0:
                return 0xFF0000;
            case 1:
                return 0xE9CEFF;
            default:
                return def;
        }
    }

    /**
     * Shows page pageNumber, each page being pageSize lines of width / charSpacing cells. Markup
     * tokens take no cell and set the colour of the characters after them. color is the colour
     * until the first token.
     */
    public static final void drawPagedText(Graphics g, String text, int x, int y, int width, int height, int color, int pageSize, int pageNumber) {
        g.setClip(x, y, width, height);
        int length = text.length();
        int textIndex = 0;
        int scanIndex = 0;
        // Characters per line: width 100 with charSpacing 17 gives 5 cells.
        int pgWidth = width / charSpacing;
        int startIndex = 0;
        int currentColor = color;

        // skip the characters of the preceding pages; tokens are not counted
        while (scanIndex < length && textIndex != pgWidth * pageSize * pageNumber) {
            String character = text.substring(scanIndex, scanIndex + 1);
            boolean addToWidth = true;
            for (int i = 0; i < specialTokens.length && addToWidth; ++i) {
                for (int letterIdx = 0; letterIdx < specialTokens[i].length; ++letterIdx) {
                    if (character.equals(specialTokens[i][letterIdx])) {
                        // The decrement cancels the increment below, so a token moves the scan on
                        // without counting; with 5 cells, pageSize 3 and pageNumber 2, the loop
                        // stops after 30 visible characters.
                        --textIndex;
                        addToWidth = false;
                        break;
                    }
                }
            }
            ++textIndex;
            ++scanIndex;
        }
        // Page start in the raw string, tokens included.
        startIndex = scanIndex;
        for (int pageLine = 0; pageLine < pageSize; pageLine++) {
            // Each line starts pgWidth raw characters after the previous one, plus one for each
            // token already met, since tokens move startIndex along.
            startIndex += pageLine == 0 ? 0 : pgWidth;
            for (int pageWidthIterator = startIndex; pageWidthIterator < startIndex + pgWidth; ++pageWidthIterator) {
                // Running past the end of the text ends the page early, still resetting the clip.
                if (pageWidthIterator + 1 > text.length()) {
                    resetClip(g);
                    return;
                } else {
                    String character = text.substring(pageWidthIterator, pageWidthIterator + 1);
                    boolean isKnownToken = false;
                    for (int i = 0; i < specialTokens.length && !isKnownToken; ++i) {
                        for (int tokenIdx = 0; tokenIdx < specialTokens[i].length; ++tokenIdx) {
                            if (character.equals(specialTokens[i][tokenIdx])) {
                                // "#" turns the following characters red, "a" 0xE9CEFF, and "$" or
                                // "&" back to defaultColor.
                                if ((currentColor = colorForState(i + 10 * tokenIdx, defaultColor)) == defaultColor) {
                                    g.setColor(defaultColor);
                                }
                                isKnownToken = true;
                                // Moving the start along makes the token take no cell: later
                                // characters on the line shift one cell left and the line reaches
                                // one character further.
                                ++startIndex;
                                break;
                            }
                        }
                    }

                    if (!isKnownToken) {
                        // Each character is drawn on its own at its cell, top-left (anchor 0), in
                        // labelFont and the current markup colour.
                        drawTextWithColor(g, defaultColor, baseColor, text.substring(pageWidthIterator, pageWidthIterator + 1), x + (pageWidthIterator - startIndex) * charSpacing, y + lineHeight * pageLine, 0, currentColor);
                    }
                }
            }
        }

        resetClip(g);
    }

    /**
     * Line count is the visible characters divided by width / cellWidth, rounded up: 95 characters
     * at 40 per line give 3. width must be at least cellWidth.
     */
    public static final int countLines(String text, int width, int cellWidth) {
        int visChars = countVisibleChars(text);
        int charsPerLine = width / cellWidth;
        int lineCount = visChars / charsPerLine;
        lineCount++;
        // Drops the extra line when the count divides evenly; empty text gives 0 lines.
        if (visChars % charsPerLine == 0) {
            --lineCount;
        }

        return lineCount;
    }

    /**
     * Parses decimal, or hexadecimal after a 0x or 0X prefix: "0x1F" gives 31 and "12" gives 12.
     * Null, empty or unparsable input gives 0, the last after printing a stack trace.
     */
    public static final int parseIntOrHex(String str) {
        if (str != null && !str.equals("")) {
            int result = 0;

            try {
                if (str.startsWith("0x") || str.startsWith("0X")) {
                    result = Integer.parseInt(str.substring(2), 0x10);
                } else {
                    result = Integer.parseInt(str);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            return result;
        } else {
            return 0;
        }
    }

    /**
     * Splits with splitString and parses each piece with parseIntOrHex; empty pieces are dropped,
     * so "3,0x10,,5" with "," gives {3, 16, 5}. Returns null where splitString does.
     */
    public static final int[] splitToInts(String str, String delimiter) {
        String[] tokens = splitString(str, delimiter);
        int[] result = null;
        if (tokens != null) {
            result = new int[tokens.length];
            for (int i = 0; i < tokens.length; ++i) {
                result[i] = parseIntOrHex(tokens[i]);
            }
        }

        return result;
    }

    /**
     * Draws one frame of a row-major sprite sheet whose rows hold img width / frameWidth frames,
     * passing transform and anchor through to drawRegion.
     */
    public static final void drawImageFrame(Graphics g, Image img, int x, int y, int frameWidth, int frameHeight, int transform, int frame, int anchor) {
        int framesPerRow = img.getWidth() / frameWidth;
        int frameNumber = frame + 1;
        // Equals frame / framesPerRow: with 4 per row, frame 7 gives frameNumber 8, row 1 and
        // column 3, and frame 5 gives row 1, column 1.
        int row = frameNumber % framesPerRow == 0 ? frameNumber / framesPerRow - 1 : frameNumber / framesPerRow;
        int column = frame - row * framesPerRow;
        g.drawRegion(img, column * frameWidth, row * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }

    /**
     * layout is how the frames lie on the sheet: 0 is a vertical strip, 1 a
     * horizontal strip, 2 a grid with img width / width frames per row. The clip exposes one cell
     * and the whole image is shifted so the chosen frame lands in it. Other values draw nothing
     * but still reset the clip.
     */
    public static final void drawFrame(Graphics g, Image img, int x, int y, int width, int height, int frame, int layout) {
        g.setClip(x, y, width, height);
        switch (layout) {
            case 0:
                g.drawImage(img, x, y - frame * height, 0);
                break;
            case 1:
                g.drawImage(img, x - frame * width, y, 0);
                break;
            case 2:
                int imageWidth = img.getWidth();
                // imageWidth is reused as frames per row: a 64-pixel sheet with width 16 holds 4,
                // so frame 6 shifts the image left by 2 cells and up by 1 row.
                g.drawImage(img, x - frame % (imageWidth /= width) * width, y - frame / imageWidth * height, 0);
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws value digit by digit from the digits strip, whose frameCount equal frames are indexed
     * by digit, starting 2 pixels right of x, and returns the x just after the last digit. Only
     * the digits value has are drawn, with no leading zeros.
     */
    public static final int drawNumber(Graphics g,
                                       Image digits,
                                       int value,
                                       int x,
                                       int y,
                                       int frameCount) {
        int length = Integer.toString(value).length();
        int drawX = x + 2;

        int digitWidth = digits.getWidth() / frameCount;
        int digitHeight = digits.getHeight();

        for (int place = length; place > 0; --place) {
            // The frame is the digit at that place, value % 10^place / 10^(place - 1): for 407 the
            // places give 4, 0 and 7.
            drawImageFrame(g, digits, drawX, y, digitWidth, digitHeight, 0,
                    value % power(10, place) / (place - 1 >= 1 ? power(10, place - 1) : 1), 0);
            drawX += digits.getWidth() / frameCount;
        }

        return drawX;
    }

    /**
     * Like drawNumber but always draws digitCount places, so leading zeros appear and higher
     * digits are dropped: 7 with 3 places draws 0, 0, 7, and 1234 with 2 places draws 3, 4.
     */
    public static final int drawNumberDigits(Graphics g,
                                             Image digits,
                                             int value,
                                             int x,
                                             int y,
                                             int frameCount,
                                             int digitCount) {
        int drawX = x + 2;

        int digitWidth = digits.getWidth() / frameCount;
        int digitHeight = digits.getHeight();

        for (int place = digitCount; place > 0; --place) {
            drawImageFrame(g, digits, drawX, y, digitWidth, digitHeight, 0,
                    value % power(10, place) / (place - 1 >= 1 ? power(10, place - 1) : 1), 0);
            drawX += digits.getWidth() / frameCount;
        }

        return drawX;
    }

    /**
     * Draws the digits of the absolute value, with no sign frame, placed by anchor: 3 centres them
     * on (x, y), 40 puts their bottom-right corner there, anything else their top-left. Returns
     * the x after the last digit plus half the digits' width; for -25 with 8-pixel digits and
     * anchor 3 at x 100, digits start at 93, end at 109, and 117 is returned.
     */
    public static final int drawNumberCentered(Graphics g,
                                               Image digits,
                                               int value,
                                               int x,
                                               int y,
                                               int frameCount,
                                               int anchor) {
        int length = Integer.toString(value).length();
        int digitWidth = digits.getWidth() / frameCount;
        // A leading minus sign counts toward length but takes no frame, so it is left out of the
        // width.
        int totalWidth = (value < 0 ? length - 1 : length) * digitWidth;
        int drawX = x;
        int drawY = y;
        int digitHeight = digits.getHeight();
        switch (anchor) {
            case 3:
                drawX = x - totalWidth / 2 + 1;
                drawY = y - (digitHeight >> 1);
                break;
            case 40:
                drawX = x - totalWidth;
                drawY = y - digitHeight;
        }

        int absValue = Math.abs(value);

        for (int place = value < 0 ? length - 1 : length; place > 0; --place) {
            drawImageFrame(g, digits, drawX, drawY, digitWidth, digitHeight, 0,
                    absValue % power(10, place) / (place - 1 >= 1 ? power(10, place - 1) : 1), 0);
            drawX += digitWidth;
        }

        return drawX + (totalWidth >> 1);
    }

    /**
     * Copies the row references into an array change entries longer, with new rows null. Growing
     * keeps every row and change -1 drops the last; smaller changes make the copy too long for the
     * new array and throw.
     */
    public static final int[][] resizeArray2D(int[][] array, int change) {
        int[][] newArray = new int[array.length + change][];
        System.arraycopy(array, 0, newArray, 0, change == -1 ? array.length - 1 : array.length);
        return newArray;
    }

    /**
     * Same rule for an int array: {1, 2, 3} with 2 gives {1, 2, 3, 0, 0}, and with -1 gives {1,
     * 2}.
     */
    public static final int[] resizeArray(int[] array, int change) {
        int[] newArray = new int[array.length + change];
        System.arraycopy(array, 0, newArray, 0, change == -1 ? array.length - 1 : array.length);
        return newArray;
    }

    /**
     * Splits on every occurrence of delimiter and drops empty pieces, so "1||2|" on "|" gives
     * {"1", "2"}. Returns null for a null argument or when there is no non-empty piece, as for ""
     * or "||". The result array is regrown by one for each piece found.
     */
    public static final String[] splitString(String text, String delimiter) {
        if (text != null && delimiter != null) {
            int startIndex = 0;
            String[] parts = null;

            while (startIndex < text.length()) {
                int tokenIndex;
                if ((tokenIndex = text.indexOf(delimiter, startIndex)) != -1) {
                    if (!text.substring(startIndex, tokenIndex).equals("")) {
                        if (parts == null) {
                            parts = new String[1];
                        } else {
                            String[] grown = new String[parts.length + 1];
                            System.arraycopy(parts, 0, grown, 0, parts.length);
                            parts = grown;
                        }

                        parts[parts.length - 1] = text.substring(startIndex, tokenIndex);
                    }

                    startIndex = tokenIndex + delimiter.length();
                } else {
                    if (!text.substring(startIndex).equals("")) {
                        if (parts == null) {
                            parts = new String[1];
                        } else {
                            String[] grown = new String[parts.length + 1];
                            System.arraycopy(parts, 0, grown, 0, parts.length);
                            parts = grown;
                        }

                        parts[parts.length - 1] = text.substring(startIndex);
                    }
                    break;
                }
            }

            return parts;
        } else {
            return null;
        }
    }

    /**
     * Parses "n" as null, text that splits into one "&" piece as an int[] of "|"-separated values,
     * and otherwise an int[][] with one row per "&" piece: "4|5" gives {4, 5}, and "1|2&3|4|5"
     * gives {{1, 2}, {3, 4, 5}}. Values are plain decimals, and a bad one throws
     * NumberFormatException out of this method.
     */
    public static final Object parseArrayData(String data) {
        if (data.equals("n")) {
            return null;
        } else {
            String[] rows;
            if ((rows = splitString(data, "&")) != null) {
                int i;
                int j;
                String[] values;
                if (rows.length == 1) {
                    int[] result = new int[(values = splitString(data, "|")).length];

                    for (i = 0; i < result.length; ++i) {
                        result[i] = Integer.parseInt(values[i]);
                    }

                    return result;
                } else {
                    int[][] result = new int[rows.length][];

                    for (i = 0; i < rows.length; ++i) {
                        values = splitString(rows[i], "|");
                        result[i] = new int[values.length];

                        for (j = 0; j < result[i].length; ++j) {
                            result[i][j] = Integer.parseInt(values[j]);
                        }
                    }

                    return result;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Raises base by repeated multiplication, wrapping silently on int overflow: 10 and 3 multiply
     * twice to give 1000. Exponent 0 gives 1, and a negative exponent returns base unchanged.
     */
    public static final int power(int base, int exponent) {
        int factor = base;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else {
            if (exponent > 1) {
                for (int i = 0; i < exponent - 1; ++i) {
                    base *= factor;
                }
            }

            return base;
        }
    }

    /**
     * Draws an icon, a segmented bar filled in proportion to current / max, and the text current,
     * a separator frame and max in digit images. barImage is a sheet of 4 columns by 3 rows; style
     * picks a row whose frames are left cap, fill, empty and right cap in that order. digits must
     * hold 11 equal frames, 0 to 9 then the separator. Negative current and max are drawn as 0.
     */
    public static final void drawValueRow(Graphics g,
                                           Image icon,
                                           Image barImage,
                                           Image digits,
                                           int x,
                                           int y,
                                           int width,
                                           int current,
                                           int max,
                                           int style) {
        if (current <= 0) {
            current = 0;
        }

        if (max <= 0) {
            max = 0;
        }

        if (icon != null) {
            g.drawImage(icon, x - 1, y, 0);
        }

        int capWidth = barImage.getWidth() >> 2;
        // Width between the caps: width less two cell widths, plus 2.
        int innerWidth = width - barImage.getWidth() / 2 + 2;
        int segmentHeight = barImage.getHeight() / 3;
        // One extra segment covers the partial cell at the end, which the clip cuts off.
        int segmentCount = innerWidth / (barImage.getWidth() >> 2) + 1;
        int barX = x + capWidth + 2;
        if (icon != null) {
            barX += icon.getWidth();
        }

        int barY = y;
        if (icon != null) {
            // Centres the bar on the icon's height.
            barY += icon.getHeight() - barImage.getHeight() / 3 >> 1;
        }

        g.setClip(barX, barY, innerWidth, segmentHeight);

        // empty background segments
        for (int segment = 0; segment < segmentCount; ++segment) {
            drawFrame(
                    g, barImage, barX + segment * (barImage.getWidth() >> 2),
                    barY, barImage.getWidth() >> 2, barImage.getHeight() / 3, 2 + style * 4, 2);
        }

        int fillWidth = innerWidth;
        if (max != current) {
            // Fixed-point current / max * innerWidth. When current equals max the fill is innerWidth.
            fillWidth = FixedPoint.toInt(FixedPoint.mul(FixedPoint.div(FixedPoint.toFixed(current), FixedPoint.toFixed(max)), FixedPoint.toFixed(innerWidth)));
        }

        int drawnWidth = 0;
        // Fill is drawn in whole cells, the last one cut to the remaining width: with 8-pixel
        // cells and fillWidth 20, cells 0 and 1 are full and cell 2 is clipped to 4 pixels.
        int fillSegments = fillWidth / (barImage.getWidth() >> 2);

        // filled segments, the last one clipped to the remaining width
        for (int segment = 0; segment <= fillSegments && drawnWidth != fillWidth; ++segment) {
            if (drawnWidth + (barImage.getWidth() >> 2) < fillWidth) {
                g.setClip(barX + segment * (barImage.getWidth() >> 2), barY, barImage.getWidth() >> 2,
                        segmentHeight);
                // The whole sheet is shifted so the fill frame of the style's row, in column 1,
                // lands in the clipped cell.
                g.drawImage(
                        barImage,
                        barX
                                + segment * (barImage.getWidth() >> 2)
                                - (1 + style * 4) % 4 * (barImage.getWidth() >> 2),
                        barY - (1 + style * 4) / 4 * barImage.getHeight() / 3,
                        0);
                drawnWidth += barImage.getWidth() >> 2;
            } else {
                g.setClip(barX + segment * (barImage.getWidth() >> 2), barY, fillWidth - drawnWidth, segmentHeight);
                g.drawImage(
                        barImage,
                        barX
                                + segment * (barImage.getWidth() >> 2)
                                - (1 + style * 4) % 4 * (barImage.getWidth() >> 2),
                        barY - (1 + style * 4) / 4 * barImage.getHeight() / 3,
                        0);
                drawnWidth += fillWidth - drawnWidth;
            }
        }

        // Caps are drawn after the fill so they cover its ends; the left cap sits one cell before
        // barX and the right cap width - 1 pixels after it.
        g.setClip(barX - capWidth, barY, width, barImage.getHeight() / 3);
        drawFrame(
                g, barImage, barX - capWidth, barY,
                capWidth, barImage.getHeight() / 3,
                0 + style * 4, 2);
        drawFrame(
                g,
                barImage,
                barX - capWidth + width - 1,
                barY,
                capWidth,
                barImage.getHeight() / 3,
                3 + style * 4,
                2);
        g.setClip(0, 0, 240, 320);
        // The number text is laid out around slashX, whose offset from the bar start differs with
        // and without an icon.
        int digitWidth = digits.getWidth() / 11;
        int digitHeight = digits.getHeight();
        int numberX = barX + 8;
        int slashX;
        if (icon != null) {
            slashX = numberX + (width - icon.getWidth() - 2 - digitWidth >> 1);
        } else {
            slashX = numberX + ((width - digitWidth >> 1) - 11);
        }

        int numberY;
        if (icon != null) {
            numberY = y + (icon.getHeight() - digits.getHeight() >> 1);
        } else {
            numberY = y + (barImage.getHeight() / 3 - digits.getHeight() >> 1);
        }

        drawFrame(g, digits, slashX, numberY, digitWidth, digitHeight, 10, 1);
        int length = Integer.toString(current).length();
        // current is drawn with exactly its own digit count, ending before the separator, and max
        // starts one digit after it.
        drawNumberDigits(g, digits, current, slashX - (length + 1) * digitWidth, numberY, 11, length);
        drawNumber(g, digits, max, slashX + digitWidth, numberY, 11);
    }

    /**
     * value is the filled amount and maxValue the full amount, and negatives count as 0. The
     * fill sits inside a 1-pixel border of backgroundColor.
     */
    public static final void drawBar(
            Graphics graphics,
            int x,
            int y,
            int width,
            int height,
            int value,
            int maxValue,
            int barColor,
            int backgroundColor) {
        if (value <= 0) {
            value = 0;
        }

        if (maxValue <= 0) {
            maxValue = 0;
        }

        graphics.setColor(backgroundColor);
        graphics.fillRect(x, y, width, height);
        // Equal value and maxValue, zero included, give a full bar without dividing.
        int fillWidth = width;
        if (maxValue != value) {
            fillWidth = FixedPoint.toInt(FixedPoint.mul(FixedPoint.div(FixedPoint.toFixed(value), FixedPoint.toFixed(maxValue)), FixedPoint.toFixed(width)));
        }

        graphics.setColor(barColor);
        // Below half the width the fill turns 0xFFF100, and below a quarter 0xff0000, whatever
        // barColor is. With width 100, 20 of 100 gives fillWidth 20 and red.
        if (fillWidth < width / 2) {
            graphics.setColor(0xFFF100);
            if (fillWidth < width >> 2) {
                graphics.setColor(0xff0000);
            }
        }

        // A fillWidth of 2 or less gives no positive width, so fillRect draws nothing.
        graphics.fillRect(x + 1, y + 1, fillWidth - 2, height - 2);
    }

    /**
     * Draws text in red when highlighted, otherwise in fallbackColor.
     */
    public static final void drawTextHighlighted(Graphics graphics,
                                                 int fallbackColor,
                                                 int baseColor,
                                                 String text,
                                                 int x,
                                                 int y,
                                                 int anchor,
                                                 boolean highlighted) {
        drawTextWithColor(graphics, fallbackColor, baseColor, text, x, y, anchor,
                highlighted ? 0xFF0000 : fallbackColor);
    }

    /**
     * Draws text in labelFont and then restores the font the Graphics had. colorOverride is used
     * unless it is 0xFFFFFFFF (-1), which selects fallbackColor.
     */
    public static final void drawTextWithColor(Graphics graphics,
                                               int fallbackColor,
                                               int baseColor,
                                               String text,
                                               int x,
                                               int y,
                                               int anchor,
                                               int colorOverride) {
        Font prevFont = graphics.getFont();
        graphics.setFont(labelFont);

        graphics.setColor(baseColor);
        if (colorOverride != 0xFFFFFFFF) {
            graphics.setColor(colorOverride);
        } else {
            graphics.setColor(fallbackColor);
        }

        graphics.drawString(text, x, y, anchor);
        graphics.setFont(prevFont);
    }

    public static final byte[] readResource(String path) {
        return readResourceBytes(path, false);
    }

    /**
     * Reads the resource one byte at a time into a new array. With skipContent true the stream is
     * still read to the end but an empty array is returned. A missing resource or a read error
     * prints a stack trace and returns null.
     */
    public static final byte[] readResourceBytes(String path, boolean skipContent) {
        try {
            InputStream input;
            // The lookup goes through String's class, so a path without a leading "/" is resolved
            // relative to that class's package.
            if ((input = path.getClass().getResourceAsStream(path)) == null) {
                throw new IOException((new StringBuffer()).append(path).append("文件找不到！").toString());
            } else {
                ByteArrayOutputStream output = new ByteArrayOutputStream();

                int value;
                while ((value = input.read()) != -1) {
                    if (!skipContent) {
                        output.write(value);
                    }
                }

                input.close();
                return output.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps bytes, such as those from getDataBytes, for DataInputStream reads.
     */
    public static final DataInputStream openDataStream(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static final Image getCachedImage(String path) {
        return getOrLoadImage(imageCache, path);
    }

    /**
     * Returns the cached image for path, or loads it with loadImage and stores it; a failed load
     * is not cached, so it is tried again on the next call. A null path or cache gives null.
     */
    private static final Image getOrLoadImage(Hashtable cache, String path) {
        if (path != null && cache != null) {
            Object cached;
            if ((cached = cache.get(path)) != null) {
                return (Image) cached;
            } else {
                Image image;
                if ((image = loadImage(path)) == null) {
                    return null;
                } else {
                    cache.put(path, image);
                    return image;
                }
            }
        } else {
            return null;
        }
    }

    public static final Image loadImageFromCache(String path) {
        return getOrLoadImage(imageCache, path);
    }

    /**
     * Empties the cache and drops it, so later getCachedImage and getImage calls return null
     * without loading until imageCache is assigned again.
     */
    public static final void clearImageCache() {
        if (imageCache != null) {
            imageCache.clear();
        }

        imageCache = null;
    }

    /**
     * Returns the first key, in Hashtable enumeration order, that contains part, or null if none
     * does; when several match, which one comes back is not defined.
     */
    public static final String findCachedPathContaining(String part) {
        Enumeration keys = cachedPaths.keys();

        String key;
        do {
            if (!keys.hasMoreElements()) {
                return null;
            }
        } while ((key = (String) keys.nextElement()) == null || key.indexOf(part) == -1);

        return key;
    }

    /**
     * Same search over the keys of the byte cache filled by getDataBytes.
     */
    public static final String findDataKeyContaining(String part) {
        Enumeration keys = dataCache.keys();

        String key;
        do {
            if (!keys.hasMoreElements()) {
                return null;
            }
        } while ((key = (String) keys.nextElement()) == null || key.indexOf(part) == -1);

        return key;
    }

    /**
     * Loads the resource bytes once per path and then returns the same cached array, so a caller
     * that changes it changes it for every later caller. A failed read prints a message, returns
     * null and is not cached.
     */
    public static final byte[] getDataBytes(String path) {
        if (path == null) {
            return null;
        } else {
            Object cached;
            if ((cached = dataCache.get(path)) != null) {
                return (byte[]) cached;
            } else {
                byte[] data;
                if ((data = readResource(path)) == null) {
                    System.out.println("请注意:加载数据文件出错!");
                    return null;
                } else {
                    dataCache.put(path, data);
                    return data;
                }
            }
        }
    }
}
