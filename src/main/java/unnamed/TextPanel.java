package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A paging text viewer that renders multi-page content with key navigation.
 * Supports three modes:
 *   - mode 0: full-screen about page built from {@code ResourceConfig.aboutUs} (240x320)
 *   - mode 1: full-screen help text loaded from {@code menuHelp.txt} (240x320)
 *   - mode 2: the same help text in a 176x183 panel
 */
public final class TextPanel
{

    // All content for each page group, indexed by [groupIndex][lineIndex].
    private String[][] textLines;
    // Number of sub-pages within each content group.
    private int[] pagesPerSection;

    public int width;
    public int height;
    public int originX;
    public int originY;

    private int totalPages;
    private int currentPage;
    // Display mode: 0=about page, 1=full-screen help, 2=help panel.
    private int mode;

    private int lineHeight;
    private int textAreaHeight;
    private int linesPerPage;
    private int charsPerLine;

    // Index of the content group containing the current page.
    private int currentSection;
    // First page index of the current content group (for computing sub-page offset).
    private int sectionStartPage;

    private String[] aboutLines;

    // Rendered page indicator string, e.g. "1/12".
    private String pageIndicator = null;

    // Per-section raw character data used for rich text (colored/formatted) rendering.
    private Vector richLines = null;

    public TextPanel(final Game game) {
        this.textLines = null;
        this.pagesPerSection = null;
    }

    public final void load(final int mode) {
        this.mode = mode;
        this.totalPages = 0;
        this.currentPage = 0;

        if (mode != 0) {
            final PropertyFile file = PropertyFile.open("/res/menu/menuHelp.txt");
            final int count = file.getInt("count");
            final String[][] textLines = new String[count][];
            this.richLines = new Vector();
            for (int i = 0; i < count; ++i) {
                // 读取这一段有几行
                final String[] lines = new String[file.getInt("talkNum" + i)];
                final Vector vector = new Vector();
                for (int j = 0; j < lines.length; ++j) {
                    lines[j] = file.getString(i + "" +  j).trim();

                    vector.addElement(lines[j].toCharArray());
                }
                this.richLines.addElement(vector);

                textLines[i] = lines;
            }
            this.textLines = textLines;
        }

        // 分段加载
        switch (mode) {
            case 0: {
                this.width = 240;
                this.height = 320;
                this.originX = 0;
                this.originY = 0;
                final String[] aboutText = GameUtils.splitString(ResourceConfig.aboutUs, "\r\n");
                (this.aboutLines = new String[aboutText.length + 1])[0] = "游戏关于";
                for (int k = 0; k < aboutText.length; ++k) {
                    this.aboutLines[k + 1] = aboutText[k];
                }
                if (aboutText == null) {
                    this.textLines = new String[][] { { "关于我们", "应用名称:" } };
                    break;
                }
                this.textLines = new String[][] { this.aboutLines };
                break;
            }

            case 1: {
                this.width = 240;
                this.height = 320;
                this.originX = 0;
                this.originY = 0;
                break;
            }
            case 2: {
                this.width = 176;
                this.height = 183;
                break;
            }
        }

        int glyphWidth = 0;
        this.textAreaHeight = this.height - 20 - GameUtils.charWidth;
        int textWidth = this.width;
        switch (this.mode) {
            case 0: {
                // The same width as paint wraps the about text at.
                textWidth -= 20;
                glyphWidth = GameUtils.defaultFont.stringWidth("啊");
                break;
            }
            default: {
                textWidth -= 2 * (GameUtils.charWidth + 1);
                glyphWidth = GameUtils.defaultFont.stringWidth("啊") + 1;
                break;
            }
        }


        // Rows are drawn GameUtils.lineHeight apart, so pages are measured and scrolled in it.
        this.lineHeight = GameUtils.lineHeight;
        this.charsPerLine = textWidth / glyphWidth;
        this.linesPerPage = this.textAreaHeight / this.lineHeight;

        this.pagesPerSection = new int[this.textLines.length];
        for (int l = 0; l < this.textLines.length; ++l) {
            int lineCount = 1;

            // 从1开始是跳过标题
            for (int line = 1; line < this.textLines[l].length; ++line) {
                final int length = GameUtils.countVisibleChars(this.textLines[l][line]);
                lineCount += length / this.charsPerLine;
                if (length % this.charsPerLine > 0) {
                    ++lineCount;
                }
            }
            // paint shows linesPerPage - 1 lines a page, below the title.
            this.pagesPerSection[l] = lineCount / (this.linesPerPage - 1);
            if (lineCount % (this.linesPerPage - 1) > 0) {
                ++this.pagesPerSection[l];
            }
            this.totalPages += this.pagesPerSection[l];
        }

        this.updatePageInfo();
    }

    private final void updatePageInfo() {
        this.sectionStartPage = 0;
        for (int i = 0; i < this.textLines.length; ++i) {
            this.sectionStartPage += this.pagesPerSection[i];
            if (this.sectionStartPage >= this.currentPage + 1) {
                this.sectionStartPage -= this.pagesPerSection[i];
                this.currentSection = i;
                break;
            }
        }
        this.pageIndicator = new StringBuffer().append(this.currentPage + 1).append("/").append(this.totalPages).toString();
    }

    public final void paint(final Graphics g) {
        g.setColor(16776960);
        g.drawString(this.textLines[this.currentSection][0], this.originX + (this.width - GameUtils.defaultFont.stringWidth(this.textLines[this.currentSection][0]) >> 1), this.originY + 10, 0);

        // 下一行开始画内容
        final int top = GameUtils.lineHeight + 10 + this.originY;
        g.setClip(this.originX, top, this.width, (this.linesPerPage - 1) * this.lineHeight);
        switch (this.mode) {
            case 0: {
                g.setColor(16777215);
                this.drawPlainText(g, this.textLines, 5 + this.originX, top - (this.currentPage - this.sectionStartPage) * (this.linesPerPage - 1) * this.lineHeight, this.width - 20, this.textAreaHeight - 2 * GameUtils.lineHeight - 20, 16777199, this.currentSection);
                break;
            }
            default: {
                g.setColor(16554496);
                this.drawRichText(g, 5 + this.originX, top - (this.currentPage - this.sectionStartPage) * (this.linesPerPage - 1) * this.lineHeight, this.width - 2 * (GameUtils.charWidth + 1), this.textAreaHeight - GameUtils.lineHeight, 16777199, this.currentSection);
                break;
            }
        }
        g.setClip(this.originX, this.originY, this.width, this.height);
        g.drawString(this.pageIndicator, this.originX + 30, this.originY + this.height, 36);
    }

    public final int handleKey(final int key) {
        switch (key) {
            case '\u0012': {
                return 1;
            }
            case '\u000e':
            case '\u0010': {
                this.currentPage = (this.currentPage + 1) % this.totalPages;
                break;
            }
            case '\r':
            case '\u000f': {
                if (this.currentPage == 0) {
                    this.currentPage = this.totalPages;
                }
                this.currentPage = (this.currentPage - 1) % this.totalPages;
                break;
            }
        }
        this.updatePageInfo();
        return -1;
    }

    private final void drawPlainText(final Graphics g, final String[][] sections, final int x, final int y, final int maxWidth, final int maxHeight, final int color, final int section) {
        int count = 0;
        int lineY = y;
        g.setColor(color);
        String s = null;

        // 从1开始是跳过标题
        for (int i = 1; i < sections[section].length; ++i) {
            if (i != 1) {
                lineY += GameUtils.lineHeight;
            }
            int charX = x;
            for (int j = 0; j < sections[section][i].length(); ++j) {
                s = sections[section][i].substring(j, j + 1);
                if ((charX += GameUtils.charWidth) >= x + maxWidth) {
                    charX = x;
                    lineY += GameUtils.lineHeight;
                }
                if (s != null) {
                    g.drawChar(s.charAt(0), charX, lineY, 20);
                }
            }
        }
    }

    private final void drawRichText(final Graphics g, final int x, final int y, final int maxWidth, final int maxHeight, final int color, final int section) {
        int count = 0;
        int lineY = y;
        g.setColor(color);
        final Vector vector = (Vector) this.richLines.elementAt(section);
        for (int i = 1; i < vector.size(); ++i) {
            if (i != 1) {
                lineY += GameUtils.lineHeight;
            }
            int charX = x;
            final char[] array;
            if ((array = (char[]) vector.elementAt(i)) != null) {
                for (int j = 0; j < array.length; ++j) {
                    if (array[j] == '#') {
                        g.setColor(16711680);
                    }
                    else if (array[j] == '$') {
                        g.setColor(color);
                    }
                    else {
                        if ((charX += GameUtils.charWidth + 1) >= x + maxWidth) {
                            charX = x;
                            lineY += GameUtils.lineHeight;
                        }
                        if (lineY >= this.originY + GameUtils.lineHeight && lineY <= this.originY + GameUtils.lineHeight + maxHeight) {
                            g.drawChar(array[j], charX, lineY, 20);
                        }
                    }
                }
            }
        }
    }
}
