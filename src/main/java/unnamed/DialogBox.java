/*
 * Typewriter text box: setText splits the text into line ranges that fit the box width, and each
 * drawText call reveals one more character, draws the visible lines and scrolls up when they
 * outgrow maxHeight. setText leaves charsShown, currentLine and firstLine as they were, so reset
 * has to run before a new text is shown.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogBox
{
    /**
     * End index of each line, exclusive, since the drawn length is end minus start.
     */
    private short[] lineEnds;
    private short[] lineStarts;
    public String text;
    private int currentLine;
    private Font font;
    private int firstLine;
    private int lineHeight;
    private int x;
    private int y;
    private int maxHeight;
    private int charsShown;
    private int length;

    public void reset() {
        lineEnds = null;
        lineStarts = null;
        text = null;
        font = null;
        currentLine = 0;
        firstLine = 0;
        lineHeight = 0;
        x = 0;
        y = 0;
        maxHeight = 0;
        charsShown = 0;
        length = 0;
    }

    public void setText(final String text, final Font font, final int x, final int y, final int width, final int maxHeight) {
        System.out.println("boxboxbox box box ");
        this.text = text;
        this.font = font;
        this.x = x;
        this.y = y;
        this.maxHeight = maxHeight;
        this.length = text.length();
        this.lineHeight = font.getHeight() + 2;
        // Each character ends at most one line (a break or a wrap), so length + 1 entries always
        // suffice, however many line breaks a short text holds.
        this.lineStarts = new short[this.length + 1];
        this.lineEnds = new short[this.length + 1];
        this.lineStarts[0] = 0;
        int line = 0;
        // a new line starts at a line break or where the text gets wider than the box
        for (short i = 0; i < this.length; i++) {
            final char ch;
            if ((ch = text.charAt(i)) != '\r' && ch != '\n') {
                // Wraps when the characters from the line start up to i - 1 are wider than the
                // box; that last character moves to the next line, which starts where the previous
                // one ends.
                if (this.font.substringWidth(text, this.lineStarts[line], i - this.lineStarts[line]) > width) {
                    this.lineEnds[line++] = (short) (i - 1);
                    this.lineStarts[line] = (short) (i - 1);
                }
            } else {
                // The break character is drawn on neither line; a "\r\n" pair ends two lines,
                // leaving an empty one between them.
                this.lineEnds[line++] = i;
                this.lineStarts[line] = (short) (i + 1);
            }
        }
        this.lineEnds[line] = (short) this.length;
    }

    public boolean drawText(final Graphics graphics, final int color) {
        boolean allShown = false;
        ++this.charsShown;
        if (this.charsShown >= this.length) {
            charsShown = this.length;
            allShown = true;
        }
        // At most one line is added per call, so the reveal moves to a new line one character
        // after the last one ends.
        if (this.charsShown > this.lineEnds[this.currentLine]) {
            ++this.currentLine;
            if (this.lineHeight * (this.currentLine - this.firstLine + 1) > this.maxHeight) {
                ++this.firstLine;
            }
        }
        graphics.setColor(color);
        graphics.setFont(this.font);
        for (int i = this.firstLine; i <= this.currentLine; i++){
            // Each line is cut at charsShown; anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawSubstring(this.text, this.lineStarts[i], (((this.lineEnds[i] < this.charsShown) ? this.lineEnds[i] : this.charsShown) - this.lineStarts[i]), this.x, this.y + this.lineHeight * (i - this.firstLine), 20);
        }
        return allShown;
    }
}
