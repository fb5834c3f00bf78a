/*
 * Shows one dialog at a time as an option menu, a sequence of texts, a yes/no box or a
 * press-to-continue box, chosen by the dialog's type, and reports key presses to an InputHandler.
 * loadDialog must be called first; it caches the text count and mode and starts the timer. While
 * the dialog's phase is 1, update advances through the texts after each delay and blocks key input
 * until the last one. In phase 2, keyPressed moves the cursor or advances texts, then tells the
 * controller to confirm, go back or take a chosen answer. index tracks the text being shown and
 * cursor the highlighted option.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TaskScreen implements Scene, ScreenState {

    private Dialog dialog;
    /**
     * Position of the text being shown; advanceStep increments it, and reaching pageCount means
     * every text has been shown.
     */
    private int index;
    private int cursor;
    /**
     * Set by loadDialog and refreshed on every automatic step in update.
     */
    private long startTime;

    public int pageCount;   // number of texts in the current dialog

    public int mode;
    public InputHandler controller;
    private boolean hasOptions;    // cursor may move between the options

    /**
     * Sub-step count and position within the current text; advanceStep clears both whenever it
     * moves on to the next text.
     */
    private int stepCount;
    private int stepIndex;
    private int fillColor = 0;

    /**
     * Replaces the answer codes that the yes/no and task-select modes look up by cursor.
     */
    public final void setAnswers(int[] answers) {
        dialog.answers = answers;
    }

    public final int[] getAnswers() {
        return dialog.answers;
    }

    public final void loadDialog(Dialog dialog) {
        this.dialog = dialog;
        this.pageCount = dialog.texts.length;
        this.mode = dialog.type;
        // Only modes 2 and 4 switch hasOptions on, and nothing here switches it off, so reset must
        // run between dialogs for other modes to keep a fixed cursor.
        switch (this.mode) {
            case 2:
                this.hasOptions = true;
                break;
            case 4:
                this.hasOptions = true;
                break;
        }
        this.startTime = System.currentTimeMillis();
    }

    public final boolean load(int choice) {
        return false;
    }

    public final boolean keyPressed(int choice) {
        // Returns false, leaving the key unconsumed, unless the dialog is in phase 2; in phase 2
        // every key, handled or not, returns true.
        if (this.dialog.phase != 2) {
            return false;
        }
        switch (choice) {
            case 13:
            case 14:
                // Only modes 2 and 4 set hasOptions, so up/down keys move the cursor only in those two
                // menus.
                if (this.hasOptions) {
                    int direction = choice == 13 ? 0 : 1;
                    // Key 13 passes direction 0 and key 14 passes direction 1, together with the
                    // option count, to GameUtils.wrapIndex, which picks the new cursor.
                    this.cursor = GameUtils.wrapIndex(this.cursor, this.pageCount, direction);
                }
                break;
            case 17:
                switch (this.mode) {
                    case 6:
                        // In mode 6 the answer code under the cursor picks the action: -1, 7 and 8
                        // advance through the texts and confirm after the last, 2 confirms at
                        // once, and the others open a numbered screen with the matching entry of
                        // Game.messageIds.
                        int answer = this.dialog.answers[this.cursor];
                        switch (answer) {
                            case -1: case 7: case 8:
                                if (this.advanceStep()) {
                                    this.controller.confirm();
                                }
                                break;
                            case 0: 
                                GameCanvasScreen.openScreen(this, 5, Game.messageIds[5]);
                                break;
                            case 1:
                                GameCanvasScreen.openScreen(this, 7, Game.messageIds[7]);
                                break;
                            case 2:
                                this.controller.confirm();
                                break;
                            case 3: 
                                GameCanvasScreen.openScreen(this, 11, Game.messageIds[11]);
                                break;
                            case 4:
                                GameCanvasScreen.openScreen(this, 9, Game.messageIds[9]);
                                break;
                            case 6:
                                GameCanvasScreen.openScreen(this, 14, Game.messageIds[14]);
                                break;
                            case 9:
                                // Opens the order for the pending film's chapter, its buyGame,
                                // using the same id for the message lookup.
                                GameCanvasScreen.openScreen(this, CharacterSprite.refSprite.buyGame, Game.messageIds[CharacterSprite.refSprite.buyGame]);
                                break;
                        }
                        break;
                }
                break;
            case 18:
                switch (this.mode) {
                    case 2:
                        System.out.println("end index:" + this.cursor);
                        this.controller.back();
                        break;
                    case 4:
                        this.controller.back();
                        break;
                    case 6:
                        this.controller.back();
                        break;
                }
                break;
            case 19:
                switch (this.mode) {
                    case 1:
                    case 5:
                    case 7:
                        if (this.advanceStep()) {
                            this.controller.confirm();
                        }
                        break;
                    case 2:
                        this.controller.confirm();
                        break;
                    case 4:
                        // Task select reports the answer code stored for the highlighted entry
                        // rather than the cursor position itself.
                        int answer = this.dialog.answers[this.cursor];
                        this.controller.choose(answer, 0);
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /* Steps through the sub-steps of the current text, then moves on
     * to the next text. Returns true once all texts have been shown. */
    private final boolean advanceStep() {
        // With no sub-steps, or on the last one, the next text begins. For example, stepCount 3
        // takes stepIndex from 0 to 1 to 2, and the following call advances index, returning true
        // once index reaches pageCount.
        if (this.stepCount <= 1 || this.stepIndex + 1 >= this.stepCount) {
            this.stepCount = 0;
            this.stepIndex = 0;
            this.index++;
            return this.index >= this.pageCount;
        }
        this.stepIndex++;
        return false;
    }

    public final boolean keyHeld(int choice) {
        return false;
    }

    public final void update() {
        if (this.dialog.phase == 1) {
            // Key input stays off for the whole automatic phase and is switched back on only when
            // advanceStep reports the last text done, so keyPressed receives nothing until then.
            GameCanvasScreen.setKeyInputEnabled(false);
            if (System.currentTimeMillis() - this.startTime > this.dialog.delay) {
                // Restarting the timer on each step keeps every text on screen for delay
                // milliseconds, measured from the previous step.
                this.startTime = System.currentTimeMillis();
                if (this.advanceStep()) {
                    this.controller.confirm();
                    GameCanvasScreen.setKeyInputEnabled(true);
                }
            }
            return;
        }
    }

    public final void paint(Graphics g) {
        switch (this.mode) {
            case 1:
                this.paintSingle(g);
                return;
            case 2:
                this.paintOptions(g);
                return;
            case 4:
                this.paintTaskSelect(g);
                return;
            case 5: 
                Game.frameRenderer.drawFramedImage(g, 0, 0, 240, 320, 0, FrameRenderer.gridBackground);
                int x = 0;
                int y = 0;
                int i = 0;
                // Mode 5 redraws every text up to index, so earlier lines stay visible as new ones
                // appear.
                while (i <= this.index) {
                    // Shift binds after subtraction, so x is half of 220 minus the text's
                    // estimated width, centring each line; the width counts one wide CJK glyph
                    // plus 2 per character.
                    x = 220 - this.dialog.texts[i].length() * (Font.getDefaultFont().charWidth('我') + 2) >> 1;
                    // y centres the whole block of texts.length lines, each one font height plus 2
                    // tall, within 270, and line i is then offset by i line heights.
                    y = 135 * 2 - this.dialog.texts.length * (Font.getDefaultFont().getHeight() + 2) >> 1;
                    y += i * (Font.getDefaultFont().getHeight() + 2);
                    GameUtils.drawPagedText(g, dialog.texts[i], x, y, 220, 270, -1, 1, 0);
                    i++;
                }
                g.setColor(fillColor);
                g.fillRect(x, y, 220, 270);
                return;
            case 6: 
                this.paintYesNo(g);
                return;
            case 7: 
                this.paintPressOk(g);
                return;
            default: 
                return;
        }
    }

    private final void paintSingle(Graphics g) {
        Game.frameRenderer.drawWrappedText(g, this.dialog.texts[this.index], 120, 160, 200, -1);
    }

    private final void paintOptions(Graphics g) {
        Game.frameRenderer.drawOptionMenu(g, null, this.dialog.texts, 120, 160, 0x3D90EE, this.cursor);
    }

    private final void paintTaskSelect(Graphics g) {
        Game.frameRenderer.drawOptionMenu(g, "选择任务", this.dialog.texts, 120, 160, 0x3D90EE, this.cursor);
    }

    private final void paintYesNo(Graphics g) {
        String text = this.dialog.texts[this.index];
        // lineCount is the number of 190-wide lines the text needs, rounded up: width 380 gives 2,
        // width 200 gives 2, and exactly 190 gives 1 after the decrement.
        int lineCount = GameUtils.textWidth(text) / 190 + 1;
        if (GameUtils.textWidth(text) % 190 == 0) {
            lineCount--;
        }
        // Box height covers the text lines, a margin, and one font line for the answer labels plus
        // 5 below them.
        int height = lineCount * GameUtils.lineHeight + 6 + GameUtils.fontHeight + 5;
        // 160 * 2 / 4 * 2 equals 160, so the box is centred vertically on y 160; a single line is
        // centred in the 200-wide frame at x 20, and longer text starts at 25.
        int y = 160 * 2 / 4 * 2 - (height >> 1);
        int x = lineCount == 1 ? 20 + (200 - GameUtils.textWidth(text) >> 1) : 25;
        int startY = y + 3;
        Game.frameRenderer.drawFramedImage(g, 20, y, 200, height, 0, FrameRenderer.gridBackground);
        GameUtils.drawPagedText(g, text, x, startY, 190, height, -1, lineCount, 0);
        g.setColor(0x3D90EE);
        // Both labels sit on the bottom line inside the box, near the left and right edges of the
        // frame.
        g.drawString("是", 40, startY + height - GameUtils.fontHeight - 5, 0);
        g.drawString("否", 200 - GameUtils.charWidth, startY + height - GameUtils.fontHeight - 5, 0);
    }

    private final void paintPressOk(Graphics g) {
        String text = this.dialog.texts[this.index];
        // Same line count and box layout as paintYesNo, with a centred prompt to continue in place
        // of the two labels.
        int lineCount = GameUtils.textWidth(text) / 190 + 1;
        if (GameUtils.textWidth(text) % 190 == 0) {
            lineCount--;
        }
        int height = lineCount * GameUtils.lineHeight + 6 + GameUtils.fontHeight + 5;
        int y = 160 * 2 / 4 * 2 - (height >> 1);
        int x = lineCount == 1 ? 20 + (200 - GameUtils.textWidth(text) >> 1) : 25;
        int startY = y + 3;
        Game.frameRenderer.drawFramedImage(g, 20, y, 200, height, 0, FrameRenderer.gridBackground);
        GameUtils.drawPagedText(g, text, x, startY, 190, height, -1, lineCount, 0);
        g.setColor(GameUtils.defaultColor);
        g.drawString("按确定键继续", 20 + (200 - g.getFont().stringWidth("按确定键继续")) / 2, startY + height - GameUtils.fontHeight - 5, 0);
    }

    /**
     * Clears per-dialog state; loadDialog must be called before any other use because dialog is null
     * afterwards.
     */
    public final void reset() {
        this.dialog = null;
        this.index = 0;
        this.stepIndex = 0;
        this.stepCount = 0;
        this.hasOptions = false;
        this.cursor = 0;
    }

    /**
     * Closes the screen by going back, whatever choice is passed.
     */
    public final void recordPurchase(int choice) {
        this.controller.back();
    }

    @Override
    public final void close() {
        this.controller.back();
    }

    /**
     * Uses cursor, not index, so it returns the highlighted option rather than the text currently
     * shown.
     */
    public final String getCurrentText() {
        return this.dialog.texts[this.cursor];
    }
}
