/*
 * A modal shop screen driven by the byte state: 99 main menu, 100 notes list, 101 category menu,
 * 103 prize panel, 104/106/107/108 per-category buy lists and 109 a quantity dialog over the
 * current list. onKeyPressed routes each key to the handler for the current state. A handler that
 * changes state calls handleEvent to build the matching view: event 1 builds the menus and the
 * panel, and event 2 builds a buy list or resets the dialog. paint then draws the frame, title,
 * the current view and the coin bar. handleEvent(0) must come first, because it loads the images
 * and computes the origin that every view and paint call uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen {
    /**
     * Panel size; loadImages centres it on a 240x320 screen.
     */
    private int width = 166;
    private int height = 202;
    private GameWorld world = null;
    private Game gameManager = null;
    private Inventory inventory = null;
    /**
     * Current view code; handlers set it and then call handleEvent so the view for the new code is
     * built.
     */
    public byte state;
    /**
     * State to return to when the quantity dialog closes, or the state a menu selection came from.
     */
    private byte previousState;
    private int originX;
    private int originY;
    /**
     * Cursor values handed to BuyList.setCursor; allocated lazily as three zeros.
     */
    private int[] slots = null;
    private Image titleImage = null;
    private Image menuImage = null;
    private Image bottomImage = null;
    private Image menuWordsImage = null;
    private Image numberImage = null;
    private ItemListMenu menuList = null;
    private PrizeScreen itemPanel = null;
    private BuyList buyList = null;
    private SpriteAnimation coinCounter = null;
    /**
     * Quantity-dialog values; balance is a copy of inventory money, refreshed on reset and after
     * each purchase.
     */
    private int unitPrice;
    private int quantity;
    private int balance;
    /**
     * Flags for the decrease and increase arrows drawn by drawItemDetail.
     */
    private boolean canDecrease;
    private boolean canIncrease;
    private Item2 selectedItem = null;
    private Image coinImage = null;
    /**
     * When false, drawItemDetail shows a red warning under the total.
     */
    private boolean affordable = true;

    public ShopScreen(GameWorld world) {
        this.world = world;
        this.gameManager = this.world.game;
        this.inventory = this.gameManager.inventory;
    }

    /**
     * Returns false for event 0 and for every event 1, and true for event 2 and any other event;
     * state 102 under event 1 builds nothing.
     */
    public final boolean handleEvent(int event) {
        switch (event) {
            case 0:
                this.loadImages();
                return false;
            case 1:
                switch (this.state) {
                    case 99:
                        this.showMainMenu();
                        return false;
                    case 100:
                        this.showNotes();
                        return false;
                    case 101:
                        this.showItemMenu();
                    case 102:
                    default:
                        return false;
                    case 103:
                        this.showPrizePanel();
                        return false;
                }
            case 2:
                // Event 2 fills a buy list for the four category states, or resets the dialog for
                // state 109 while keeping the buy list underneath.
                switch (this.state) {
                    case 104:
                    case 106:
                    case 107:
                    case 108:
                        this.showBuyList();
                        break;
                    case 109:
                        this.resetQuantity();
                }

                return true;
            default:
                return true;
        }
    }

    /**
     * The four interface images are loaded only while null, but the digit strip is reloaded on
     * every call.
     */
    private final void loadImages() {
        if (this.menuImage == null) {
            this.menuImage = GameUtils.loadImage("/res/ui/menu.png");
        }

        if (this.titleImage == null) {
            this.titleImage = GameUtils.loadImage("/res/ui/new/titleWordImg.png");
        }

        if (this.bottomImage == null) {
            this.bottomImage = GameUtils.loadImage("/res/ui/bottom.png");
        }

        if (this.menuWordsImage == null) {
            this.menuWordsImage = GameUtils.loadImage("/res/ui/menuWords.png");
        }

        this.numberImage = GameUtils.loadImage("/res/ui/num4.png");
        // Shift binds looser than subtraction, so the whole difference is halved: (240 - 166) >> 1
        // = 37, and (320 - 202) >> 1 = 59 for y.
        this.originX = 240 - this.width >> 1;
        this.originY = 320 - this.height >> 1;
    }

    private final void showMainMenu() {
        // Each entry is a label plus the description shown under the divider; a fresh list is
        // built on every event 1.
        this.menuList = new ItemListMenu(this.world);
        this.menuList.setBounds(this.originX + (this.width >> 3), this.originY + 25, this.width - 10, this.height - 20);
        String[][] entries = new String[][]{{"超值服务", "游戏难度太大，享受超值服务带来的特殊快感吧"}, {"随身商店", "超级便利商店，享受快捷购物的服务。"}, {"礼包奖励", "为了感谢您对本游戏的大力支持，发送短信金额满一定数额即免费赠送优惠大礼包一份。"}};
        this.menuList.setItems(entries, 99);
    }

    private final void showNotes() {
        // Reads five entries by key from the notes file; the array order 5, 6, 9, 7, 11 is the
        // display order, and fields 0 and 1 become the label and description.
        PropertyFile notes = PropertyFile.open("/res/data/note.txt");
        int[] noteIds = new int[]{5, 6, 9, 7, 11};
        String[][] entries = new String[noteIds.length][2];

        for(int i = 0; i < entries.length; ++i) {
            String[] values = notes.getFields("" + noteIds[i]);
            entries[i][0] = values[0];
            entries[i][1] = values[1];
        }

        this.menuList = new ItemListMenu(this.world);
        this.menuList.setBounds(this.originX, this.originY + 30, this.width, this.height - 30);
        this.menuList.setItems(entries, 100);
        // The raw ids are kept on the list, aligned with the entries by index.
        this.menuList.itemTypes = noteIds;
    }

    /**
     * Four category entries; handleItemMenuKey maps their indices 0..3 to states 104, 106, 107 and
     * 108.
     */
    private final void showItemMenu() {
        this.menuList = new ItemListMenu(this.world);
        this.menuList.setBounds(this.originX + 15, this.originY + 30, this.width, this.height);
        String[][] entries = new String[][]{{"购买绝世药品", "（便捷,购买之后，请自行存档，以免丢失。）购买珍贵药品"}, {"购买神秘装备", "（便捷,购买之后，请自行存档，以免丢失。）购买神秘装备"}, {"购买稀有饰品", "（便捷,购买之后，请自行存档，以免丢失。）购买稀有饰品"}, {"购买强力防具", "（便捷,购买之后，请自行存档，以免丢失。）购买强力防具"}};
        this.menuList.setItems(entries, 101);
    }

    private final void showPrizePanel() {
        this.itemPanel = new PrizeScreen(this.gameManager);
        this.itemPanel.setOrigin(this.originX + 20, this.originY + 35);
    }

    private final void showBuyList() {
        // Allocated once; the same array is reused by every later buy list.
        if (this.slots == null) {
            this.slots = new int[3];
        }

        this.buyList = BuyList.create();
        this.buyList.mode = 104;
        this.buyList.setBounds(this.originX, this.originY + 15, this.width - 6, this.height / 2);
        // Must run after mode and bounds are set and before setCursor, which positions the cursor
        // within the list just set.
        this.setBuyItems();
        this.buyList.setCursor(this.slots[0], this.slots[1], this.slots[2]);
    }

    /**
     * Opens the dialog at quantity 1 for whatever buyList reports as selected; the cast requires
     * that selection to be an Item2.
     */
    private final void resetQuantity() {
        this.unitPrice = 0;
        this.quantity = 1;
        this.balance = this.inventory.money;
        this.selectedItem = (Item2)this.buyList.getSelected();
        this.unitPrice = this.selectedItem.price;
        // Shop price carries a 15% markup over the item's base price.
        this.unitPrice += this.unitPrice * 15 / 100;
        // Example: base price 100 becomes 100 + 1500 / 100 = 115, and base 10 becomes 11 because
        // 1.5 truncates; with balance 100, even one unit at 115 turns off increase and affordable.
        this.canDecrease = false;
        this.canIncrease = true;
        this.affordable = true;
        if (this.balance < this.unitPrice) {
            this.canIncrease = false;
            this.affordable = false;
        }

        this.coinImage = GameUtils.loadImage("/res/ui/num4.png");
    }

    /**
     * Always returns 0; state 105 and unknown states ignore the key.
     */
    public final int onKeyPressed(int key) {
        switch (this.state) {
            case 99:
                this.handleMainMenuKey(key);
                break;
            case 100:
                // Key 18 backs out of the notes list to a rebuilt main menu.
                if (key == 18) {
                    this.state = 99;
                    this.handleEvent(1);
                    return 0;
                }

                this.menuList.handleKey(key);
                break;
            case 101:
                this.handleItemMenuKey(key);
                break;
            case 103:
                // The prize panel returns true when it is done; the shop then goes back to the
                // main menu.
                if (this.handlePrizeKey(key)) {
                    this.state = 99;
                    this.handleEvent(1);
                }
                break;
            case 104:
            case 106:
            case 107:
            case 108:
                this.handleBuyListKey(key);
                break;
            case 109:
                int result;
                // A positive result (a completed purchase or key 18) restores the category state;
                // the buy list is still built, so no handleEvent call is needed, and the case
                // falls into the empty 105 case.
                if ((result = this.handleQuantityKey(key)) > 0) {
                    this.state = this.previousState;
                }
            case 105:
        }

        return 0;
    }

    private final void handleMainMenuKey(int key) {
        // Key 18 on the main menu leaves the shop through the world.
        if (key == 18) {
            this.world.resetToMainView();
        } else {
            int selection;
            if ((selection = this.menuList.handleKey(key)) >= 0) {
                this.previousState = 99;
                switch (selection) {
                    case 0:
                        this.state = 100;
                        break;
                    case 1:
                        // The shop entry is locked while Game.gameMode is below 2: a message is
                        // shown and state stays 99 without rebuilding the menu.
                        if (Game.gameMode < 2) {
                            this.world.showMessage(new String[]{"此功能将在后续剧情开启！"});
                            this.state = 99;
                            return;
                        }

                        this.state = 101;
                        break;
                    case 2:
                        this.state = 103;
                        break;
                    default:
                        // previousState was just set to 99, so an index outside 0..2 keeps the
                        // main menu and rebuilds it.
                        this.state = this.previousState;
                }

                this.handleEvent(1);
            }
        }

    }

    private final void handleBuyListKey(int key) {
        int selection;
        // A non-negative index opens the quantity dialog, and previousState keeps the category so
        // confirming or backing out returns to the same list; -2 returns to the category menu.
        if ((selection = this.buyList.handleKey(key)) >= 0) {
            this.previousState = this.state;
            this.state = 109;
            this.handleEvent(2);
        } else if (selection == -2) {
            this.state = 101;
            this.handleEvent(1);
        }

    }

    /**
     * Returns 1 to close the dialog and -2 to keep it open.
     */
    private final int handleQuantityKey(int key) {
        // The arrow flags are reset from the quantity before every key; the cases below then
        // narrow them.
        if (this.quantity != 0) {
            this.canDecrease = true;
            this.canIncrease = true;
        } else {
            this.canDecrease = false;
            this.canIncrease = false;
        }

        switch (key) {
            case 13:
            case 15:
                --this.quantity;
                if (this.quantity <= 0) {
                    this.quantity = 0;
                    this.canDecrease = false;
                }

                // Example: balance 250, unit 115: going from 3 down to 2 gives 230 <= 250, so the
                // warning clears.
                if (this.balance >= this.quantity * this.unitPrice) {
                    this.affordable = true;
                }
                break;
            case 14:
            case 16:
                ++this.quantity;
                // Same example going up from 1: quantity 2 costs 230, which is affordable; the
                // look-ahead 3 * 115 = 345 > 250 then disables the arrow. The increase key is
                // still handled with the arrow off, so a third press reaches 345 and sets the
                // warning, which confirm then rejects.
                if (this.quantity * this.unitPrice > this.balance) {
                    this.affordable = false;
                    this.canIncrease = false;
                }

                // Equipment (kind 1) is capped at one; the cap is applied after the affordability
                // check, so a quantity that was briefly 2 may have left affordable false.
                if (this.selectedItem.kind == 1) {
                    this.canIncrease = false;
                    if (this.quantity > 1) {
                        this.quantity = 1;
                    }
                } else if (this.canIncrease && (this.quantity + 1) * this.unitPrice > this.balance) {
                    this.canIncrease = false;
                }
                break;
            case 17:
            case 19:
                // Confirm does nothing at quantity 0, and when the total exceeds the balance it
                // raises a type-6 message with answers {0} instead of buying.
                if (this.quantity <= 0) {
                    System.out.println("无法执行数量为零的操作");
                    return -2;
                } else if (this.quantity * this.unitPrice > this.balance) {
                    this.world.showMessage(new String[]{"余额不足，是否购买金币？"}, (byte)6);
                    this.world.dialogQueue.setAnswers(new int[]{0});
                    return -2;
                } else {
                    // Item is granted before coins are taken, then the cached balance is refreshed
                    // from the inventory.
                    this.inventory.addItem(this.selectedItem, this.quantity);
                    this.inventory.addMoney(-this.quantity * this.unitPrice);
                    this.balance = this.inventory.money;
                    this.world.showMessage(new String[]{"购买成功"}, (byte)1);
                    return 1;
                }
            // Key 18 closes the dialog without buying.
            case 18:
                return 1;
            default:
        }
        return -2;
    }

    private final boolean handlePrizeKey(int key) {
        return this.itemPanel.keyPressed(key);
    }

    private final void handleItemMenuKey(int key) {
        // Key 18 returns from the category menu to a rebuilt main menu.
        if (key == 18) {
            this.state = 99;
            this.handleEvent(1);
        } else {
            int selection;
            if ((selection = this.menuList.handleKey(key)) >= 0) {
                this.previousState = 101;
                // An index outside 0..3 falls back to state 106.
                switch (selection) {
                    case 0:
                        this.state = 104;
                        break;
                    case 1:
                        this.state = 106;
                        break;
                    case 2:
                        this.state = 107;
                        break;
                    case 3:
                        this.state = 108;
                        break;
                    default:
                        this.state = 106;
                }

                // Event 2 builds the buy list for the chosen category before the next paint.
                this.handleEvent(2);
            }
        }

    }

    /**
     * Every state gets the background, the inset frame and the title.
     */
    public final void paint(Graphics graphics) {
        FrameRenderer.drawBackground(graphics);
        Game.frameRenderer.drawInsetFrame(graphics, this.originX, this.originY, this.width, this.height);
        this.drawTitle(graphics, this.state, this.originX, this.originY, 1);
        switch (this.state) {
            case 99:
                // Red text on the main menu only; the case then falls through to the shared menu
                // drawing.
                graphics.setColor(16711680);
                graphics.drawString("hot~", this.originX + (this.width >> 3) + GameUtils.charWidth * 6, this.originY + 30 + GameUtils.lineHeight * 2, 0);
            case 100:
            case 101:
                this.menuList.paint(graphics);
                // Divider at two thirds of the height, with the selected entry's description drawn
                // below it.
                Game.frameRenderer.drawBottomLine(graphics, this.originX + 5, this.originY + this.height * 2 / 3 + 5, this.width - 10, 3);
                this.menuList.paintDescription(graphics, this.originX + 6, this.originY + this.height * 2 / 3, this.width - 20, this.height / 4);
                break;
            case 103:
                // The prize panel draws itself, and the coin bar and buttons are skipped for it.
                this.itemPanel.paint(graphics);
                break;
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:
                this.drawBuyArea(graphics, this.originX, this.originY);
                // State 109 draws the dialog over the buy area, so the list stays visible behind
                // it.
                if (this.state == 109) {
                    this.drawItemDetail(graphics);
                }
                break;
            default:
        }

        if (this.state != 103) {
            this.drawCoinBar(graphics, 305);
            this.drawButtons(graphics, true, true);
        }

    }

    /**
     * Draws frame 5 of a seven-frame vertical title strip, centred in a 27-pixel bar that starts
     * 10 pixels above the panel, and returns the y just below it. Example: image height 140 gives
     * 20-pixel frames, so the frame starts at y - 10 + 3.
     */
    private final int drawTitle(Graphics graphics, byte record, int x, int y, int align) {
        int top = y - 10;
        FrameRenderer.drawTitleBar(graphics, x + 19, top, this.width - 38, this.height);
        top += (27 - this.titleImage.getHeight() / 7) / 2;
        GameUtils.drawFrame(graphics, this.titleImage, x + 19 + (this.width - 35 - this.titleImage.getWidth()) / 2, top, this.titleImage.getWidth(), this.titleImage.getHeight() / 7, 5, 0);
        top += this.titleImage.getHeight() / 7;
        return top;
    }

    private final void drawBuyArea(Graphics graphics, int x, int y) {
        if (this.buyList != null) {
            this.buyList.paint(graphics);
        }

        // The list fills the top half, a divider sits at half height, and paintFramed draws a
        // framed panel below it.
        Game.frameRenderer.drawBottomLine(graphics, x + 3, y + (this.height >> 1) + 5, this.width - 6, 3);
        if (this.buyList != null) {
            this.buyList.paintFramed(graphics, x + 15, y + this.height * 5 / 8 - 10, this.width - 10, this.height / 2 - 15, false);
        }

    }

    /**
     * Creates the animated coin sprite on first use with a 120 frame delay, then centres the coin
     * plus the money digits across the 240-pixel width.
     */
    private final void drawCoinBar(Graphics graphics, int y) {
        if (this.coinCounter == null) {
            this.coinCounter = new SpriteAnimation(GameUtils.loadImage("/res/ui/money.png"), 2, 0, -1);
            this.coinCounter.frameDelay = 120;
            this.coinCounter.start();
        }

        // The digit strip has 11 columns, so each glyph is width / 11. Example: money 1234, strip
        // 110 wide and coin 20 wide gives (240 - 40 - 20) >> 1 = 90.
        int left = 240 - Integer.toString(this.inventory.money).length() * this.numberImage.getWidth() / 11 - this.coinCounter.getWidth() >> 1;
        this.coinCounter.setPosition(left, y);
        this.coinCounter.render(graphics);
        GameUtils.drawNumber(graphics, this.numberImage, this.inventory.money, left + this.coinCounter.getWidth() + 5, y + (this.coinCounter.getHeight() - this.numberImage.getHeight()) / 2, 11);
    }

    /**
     * Both soft-key bars are drawn in every state that calls this.
     */
    private final void drawButtons(Graphics graphics, boolean drawLeft, boolean drawRight) {
        if (drawLeft) {
            graphics.drawImage(this.bottomImage, 0, 320, 36);
            // The left label uses the first row of menuWordsImage and the right the second, each
            // a quarter of its height; anchors 36 and 40 pin the bars to the bottom-left and
            // bottom-right corners.
            GameUtils.drawFrame(graphics, this.menuWordsImage, this.bottomImage.getWidth() - this.menuWordsImage.getWidth() >> 1, 320 + (-this.menuWordsImage.getHeight() / 4 + this.bottomImage.getHeight() >> 1) - this.bottomImage.getHeight(), this.menuWordsImage.getWidth(), this.menuWordsImage.getHeight() / 4, 0, 0);
        }

        if (drawRight) {
            graphics.drawImage(this.bottomImage, 240, 320, 40);
            GameUtils.drawFrame(graphics, this.menuWordsImage, 240 + (this.bottomImage.getWidth() - this.menuWordsImage.getWidth() >> 1) - this.bottomImage.getWidth(), 320 + (this.bottomImage.getHeight() - this.menuWordsImage.getHeight() / 4 >> 1) - this.bottomImage.getHeight(), this.menuWordsImage.getWidth(), this.menuWordsImage.getHeight() / 4, 1, 0);
        }

    }

    /**
     * Consumables come from Inventory.consumableItems with mode 0; the other categories filter the
     * player's inventory by type lists with mode 1.
     */
    private final void setBuyItems() {
        switch (this.state) {
            case 104:
                this.buyList.setItems(Inventory.consumableItems, 0);
                break;
            case 106:
                this.buyList.setItems(this.inventory.getItemsByType(new int[]{2}), 1);
                break;
            case 107:
                this.buyList.setItems(this.inventory.getItemsByType(new int[]{8, 9}), 1);
                break;
            case 108:
                this.buyList.setItems(this.inventory.getItemsByType(new int[]{1, 3, 4, 7}), 1);
        }

    }

    /**
     * The dialog box is three quarters of the panel width, starting one eighth in so it is centred
     * horizontally.
     */
    private final void drawItemDetail(Graphics graphics) {
        int left = this.originX + this.width / 8;
        Game.frameRenderer.drawFrame(graphics, left, this.originY + this.height / 4, this.width * 3 / 4, (this.height >> 1) + GameUtils.lineHeight + 5, true, true, true, true);
        int nameY = this.originY + this.height / 4 + 5;
        graphics.setColor(16776960);
        // Yellow name, centred by character count times charWidth.
        graphics.drawString(this.selectedItem.name, left + (this.width * 3 / 4 - this.selectedItem.name.length() * GameUtils.charWidth) / 2, nameY, 20);
        graphics.setColor(16777215);
        int rowY = nameY + GameUtils.lineHeight;
        graphics.drawString("单价", left + 20, rowY, 20);
        GameUtils.drawNumber(graphics, this.coinImage, this.unitPrice, this.originX + this.width / 2, rowY + 3, 11);
        rowY += GameUtils.lineHeight;
        graphics.setColor(16776960);
        // The left arrow sits just before the quantity digits.
        if (this.canDecrease) {
            graphics.fillTriangle(this.originX + this.width / 2 - 5, rowY + (GameUtils.lineHeight - this.coinImage.getHeight()) / 2, this.originX + this.width / 2 - 10, rowY + this.coinImage.getHeight() / 2 + (GameUtils.lineHeight - this.coinImage.getHeight()) / 2, this.originX + this.width / 2 - 5, rowY + this.coinImage.getHeight() + (GameUtils.lineHeight - this.coinImage.getHeight()) / 2);
        }

        if (this.canIncrease) {
            // The right arrow sits three glyph widths (width * 3 / 11) past the digits' start, so
            // it clears a quantity of up to three digits.
            graphics.fillTriangle(this.originX + this.width / 2 + this.coinImage.getWidth() * 3 / 11 + 5, rowY + (GameUtils.lineHeight - this.coinImage.getHeight()) / 2, this.originX + this.width / 2 + this.coinImage.getWidth() * 3 / 11 + 5, rowY + this.coinImage.getHeight() + (GameUtils.lineHeight - this.coinImage.getHeight()) / 2, this.originX + this.width / 2 + this.coinImage.getWidth() * 3 / 11 + 10, rowY + this.coinImage.getHeight() / 2 + (GameUtils.lineHeight - this.coinImage.getHeight()) / 2);
        }

        graphics.setColor(16777215);
        graphics.drawString("数量", left + 20, rowY, 20);
        GameUtils.drawNumber(graphics, this.coinImage, this.quantity, this.originX + this.width / 2, rowY + 3, 11);
        rowY += GameUtils.lineHeight;
        graphics.drawString("总计", left + 20, rowY, 20);
        // The total is recomputed from quantity and unit price on every paint.
        GameUtils.drawNumber(graphics, this.coinImage, this.quantity * this.unitPrice, this.originX + this.width / 2, rowY + 3, 11);
        if (!this.affordable) {
            graphics.setColor(16711680);
            graphics.drawString("余额不足", left + (this.width * 3 / 4 - GameUtils.charWidth * 4) / 2, rowY + GameUtils.lineHeight, 0);
            graphics.setColor(16777215);
        }

        // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so the confirm and back labels hug
        // opposite edges of the dialog.
        graphics.drawString("确定", left + 5, this.originY + this.height * 3 / 4 + GameUtils.lineHeight + 2, 36);
        graphics.drawString("返回", left + this.width * 3 / 4 - 5, this.originY + this.height * 3 / 4 + GameUtils.lineHeight + 2, 40);
    }
}
