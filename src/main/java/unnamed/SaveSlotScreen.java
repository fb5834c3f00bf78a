package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SaveSlotScreen implements ScreenState
{
    private Game owner;

    // ID of the slot currently highlighted.
    private int selected;

    // Slot label strings loaded from SaveStore.
    public String[] slotNames;

    // InputHandler to display confirmation messages (may be null).
    private InputHandler dialog;

    // Slot mode: 0=save, otherwise load.
    private int saveMode;

    // Layout position and row heights.
    private int panelX;
    private int panelY;
    private int rowHeight = 20;

    // True when created without an owner; loading then switches the scene through GameCanvasScreen.
    private boolean newGame;

    public SaveSlotScreen() {
        this.newGame = true;
    }

    public SaveSlotScreen(final Game owner, final InputHandler dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    public final void open(final int mode) {
        this.saveMode = mode;
        this.panelX = 32;
        this.panelY = 56;
        this.slotNames = SaveStore.loadArchiveNames();
        // The lock label is read only by the save branch of handleKey; in load mode it would let
        // an empty locked slot past the "没有存档" refusal.
        if (mode == 0) {
            this.updateSlotLabels();
        }
    }

    private final void updateSlotLabels() {
        for (int i = 1; i < 3; ++i) {
            if (Game.fullVersion || Game.allUnlocked) {
                Game.slotStates[i] = 1;
            }
            if (Game.slotStates[i] <= 0) {
                this.slotNames[i] = "\u5c1a\u672a\u5f00\u542f";
            }
            else if (this.slotNames[i].equals("\u5c1a\u672a\u5f00\u542f")) {
                this.slotNames[i] = "\u6ca1\u6709\u5b58\u6863";
            }
        }
    }

    public final void paint(final Graphics g) {
        Game.frameRenderer.drawPanel(g, this.panelX, this.panelY, 166, 202);
        g.setFont(GameUtils.defaultFont);
        final int left = this.panelX + 10;
        final int top = this.panelY + 30;
        final int boxHeight = GameUtils.lineHeight + this.rowHeight;
        for (int i = 0; i < this.slotNames.length; ++i) {
            Game.frameRenderer.drawFramedImage(g, left, top + i * (boxHeight + this.rowHeight - 10), 176 - this.rowHeight - 10, boxHeight, 0, null);
            if (i == this.selected) {
                g.setColor(15851107);
            }
            else {
                g.setColor(16777215);
            }
            final int textOffset = (156 - GameUtils.defaultFont.stringWidth(this.slotNames[i])) / 2;
            g.drawString(this.slotNames[i], left + textOffset - 10, top + i * (boxHeight + this.rowHeight - 10) + 10, 0);
        }
    }

    public final int handleKey(final int key) {
        switch (key) {
            case '\u0011':
            case '\u0013': {
                if (this.saveMode != 0) {
                    if (this.slotNames[this.selected].equals("\u6ca1\u6709\u5b58\u6863")) {
                        return -1;
                    }
                    Game.loaded = true;
                    Game.saveSlot = this.selected;
                    if (this.newGame) {
                        GameCanvasScreen.mapMode = 1;
                        GameCanvasScreen.setScene(2);
                        MenuScreen.state = 1;
                    }
                    else {
                        this.owner.resetGame();
                    }
                    return -1;
                }
                if (!Game.fullVersion && !Game.allUnlocked && this.slotNames[this.selected].equals("\u5c1a\u672a\u5f00\u542f")) {
                    GameCanvasScreen.openScreen(this, 4, Game.messageIds[4]);
                    return -1;
                }
                this.owner.saveGame(this.selected);
                // The stored names keep what each slot holds; the lock label is only shown.
                final String[] names = SaveStore.loadArchiveNames();
                names[this.selected] = this.slotNames[this.selected] = GameUtils.getTimeLabel();
                SaveStore.saveArchiveNames(names);
                if (this.dialog != null) {
                    this.dialog.showMessage(new String[] { "\u4fdd\u5b58\u6210\u529f" }, (byte)1);
                }
                return -1;
            }
            case '\u0012': {
                return 1;
            }
            case '\u000e': {
                this.selected = (this.selected + 1) % 3;
                return -1;
            }
            case '\r': {
                if (this.selected == 0) {
                    this.selected = 3;
                }
                this.selected = (this.selected - 1) % 3;
                return -1;
            }
        }
        return -1;
    }

    public final void recordPurchase(final int result) {
        Game.slotStates[1] = 1;
        Game.slotStates[2] = 1;
        this.updateSlotLabels();
    }

    public final void close() {
    }
}
