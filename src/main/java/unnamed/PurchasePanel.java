/*
 * Runs a paid-item order screen: it shows an item's fee and reward text, lets the player scroll
 * and page through reward tiers, sends the paying SMS messages, and then grants the purchase.
 * openOrder loads the item's note fields and price settings and creates the SmsSender. keyPressed
 * drives scrolling, tier paging, sending and leaving. purchaseItem takes each send outcome, and
 * once sentCount has reached orderCount it raises the purchase total, grants goods, applies the
 * feature and saves. update waits one second on the success or failure screen, then moves to the
 * result view (state -4) or back to the confirm text (state 0). paint and paintLines draw lines
 * and lineColors and record the heights that the scroll keys test.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//购买面板
public final class PurchasePanel implements Scene, InputHandler {
    private SmsSender worker; //短信发送线程
    private int itemIndex; //购买的道具的索引
    private int state; //面板状态：0确认，-1发送失败，-2发送中，-3发送成功，-4显示结果
    private boolean pendingConfirm; //标记是否等待用户返回确认 发送完短信后
    private String[] lines = new String[1]; //显示的内容数组
    private int[] lineColors = new int[1]; //内容颜色
    public int sentCount = 0; //已确认完成发送的短信条数
    public int orderCount = 0; //本次需要发送的短信总数
    private long lastTickTime; //上一次状态转换的时间
    public ScreenState shop; //源画面（通常为商店画面）引用
    public static boolean paused; //暂停状态标志
    private Image arrowImage; //滚动箭头图片资源
    private int pageIndex; //阶梯计费购买的当前档位索引（例如：第1/2/3...次购买）
    private int tierCount; //购买时具备的档位总数
    private Game game; //游戏主引用

    /**
     * Dialog screen shown over the result view; keys go to it, and it is painted, only while
     * tipVisible is true and state is -4.
     */
    public TaskScreen tipPanel;

    public boolean tipVisible;

    /**
     * Set by applyPurchase; prepareResultLines puts it in place of the first result line whenever
     * it is non-null, even an empty string.
     */
    private String resultMessage;

    /**
     * Item 5's reward tiers, indexed by tier minus one. In each entry the first two values go to
     * Inventory.addItem as given and swapped to Inventory.findItem, and the third is the count; a
     * second value of 1 marks an entry described as Equipment.
     */
    private int[][][] rewardTable;

    private String headerText; //购买头部说明
    public int unitPrice; //单条短信费用（元/条）

    /**
     * Offset that GameUtils.drawScrollText returns and is handed back on the next paint, so the
     * status line keeps moving across frames.
     */
    public int scrollOffset;


    /**
     * Vertical scroll of the text in pixels, moved one GameUtils.lineHeight per key and set back
     * to 0 when a paint draws no content.
     */
    public int scrollPos;
    /**
     * Set by the last paintLines call, so the scroll and send checks in keyPressed use the height
     * drawn on the previous frame.
     */
    public int contentHeight;
    public int viewHeight;
    /**
     * Frame counter for the arrows; tick % 10 < 5 picks one of two frames, so each frame holds for
     * five paints.
     */
    public int animTick;

    /**
     * The item.png result is not kept; only the arrow sheet is stored, and load(0) builds the
     * reward table.
     */
    public PurchasePanel(Game game) {
        GameUtils.loadImage("/res/ui/item.png");
        this.arrowImage = GameUtils.loadImage("/res/ui/dirctionBuff.png");
        this.tipVisible = false;
        this.rewardTable = (int[][][]) null;
        this.scrollOffset = 0;
        this.scrollPos = 0;
        this.contentHeight = 0;
        this.game = game;
        this.load(0);
    }


    /**
     * Applies the lasting effect of a completed purchase and opens a dialog through showMessage.
     * Cases 0 to 6 and 9 set resultMessage for the result view, cases 7, 11 and 14 leave it as it
     * was, and indexes with no case do nothing.
     */
    private final void applyPurchase(int i) {
        switch (i) {
            case 0:
                this.showMessage(new String[]{"购买成功，请及时存档，谢谢支持！"}, (byte) 7);
                this.resultMessage = "所有角色已经原地满状态复活。";
                return;
            case 1:
            case 2:
                // Items 1 and 2 store their own index as the game mode.
                Game.gameMode = (byte) i;
                showMessage(new String[]{"功能购买成功，已保存到第一个记录存储，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.resultMessage = "";
                return;
            case 3:
            case 4:

                showMessage(new String[]{"功能购买成功，已保存到第一个记录存储，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.resultMessage = "";
                return;
            case 5:
                this.game.inventory.addMoney(40000);
                showMessage(new String[]{"购买成功，已保存到第一个记录存储，谢谢支持！"}, (byte) 7);
                this.resultMessage = "已获得金钱4万";
                return;
            case 6:
                Game.expMultiplier = 2;
                showMessage(new String[]{"提示：双倍经验已开通，已保存到第一个记录，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.resultMessage = "";
                return;
            case 7:
                Role.maxLevel = 99;
                showMessage(new String[]{new StringBuffer().append("提示：本功能购买成功，已保存到第一个记录！等级上限为：").append(Role.maxLevel).append("。").toString()}, (byte) 7);
                return;
            case 9:
                Game.flightUnlocked = true;
                showMessage(new String[]{"本功能购买成功，已保存到第一个记录，谢谢支持！（重新开始游戏不再重复收取。）"}, (byte) 7);
                this.resultMessage = "";
                return;
            case 11:
                // Each purchase adds five chances, e.g. 3 left becomes 8, and the message shows
                // the new total.
                Game.unlockCount += 5;
                showMessage(new String[]{new StringBuffer().append("提示：本功能购买成功，已保存到第一个记录!共有消除装备等级限制").append(Game.unlockCount).append("次机会。").toString()}, (byte) 7);
                return;
            case 14:
                // The flag is held only around keyPressed(2), so that code can tell the battle was
                // ended by a purchase.
                Game.inBattleEnd = true;
                this.game.fightScene.keyPressed(2);
                Game.inBattleEnd = false;

                showMessage(new String[]{"敌人已灭，欢迎再次使用！祝您游戏愉快！"}, (byte) 7);
                return;

            default:
                return;
        }
    }

    /**
     * Records the outcome of one sent message: -1 marks a failure, and any other value is the
     * index of an item whose message went through. A success counts the message in Game.messageIds
     * and adds unitPrice to Game.progress. The purchase completes only when sentCount has reached
     * orderCount; this method reads sentCount but does not change it.
     */
    public final void purchaseItem(int itemIndex) {
        switch (itemIndex) {
            case -1:
                this.state = -1;
                break;
            default:

                this.state = -3;
                Game.messageIds[itemIndex] = Game.messageIds[itemIndex] + 1;
                Game.progress += unitPrice;

                // With orderCount 2 and sentCount 1 nothing is granted yet; at sentCount 2 the
                // total rises and the rewards follow.
                if (this.sentCount >= this.orderCount) {
                    // The total is raised before grantItems, so the first purchase passes 1 and
                    // item 5 gets rewardTable[0].
                    Game.purchaseTotals[itemIndex] = Game.purchaseTotals[itemIndex] + 1;


                    this.shop.recordPurchase(itemIndex);




                    grantItems(itemIndex, Game.purchaseTotals[itemIndex]);
                    // Goods are granted and the feature applied before the save below, so the
                    // saved slot includes them.
                    applyPurchase(itemIndex);


                    // Every item except 0 saves the game to the first slot and relabels that slot
                    // with the current time, as the save-slot screen does.
                    if (itemIndex != 0) {
                        game.saveGame(0);
                        GameUtils.getTimeLabel();
                        String[] batch = SaveStore.loadArchiveNames();
                        // Only entry 0 of the stored names gets the time label; the other names
                        // are written back unchanged.
                        batch[0] = GameUtils.getTimeLabel();


                        SaveStore.saveArchiveNames(batch);

                    }


                }
                // Settings are saved after every successful message, whether or not the purchase
                // completed; a failure skips this.
                Game.saveSettings();
                break;
        }


        // Restarts the one-second timer that update waits on before it leaves the success or
        // failure screen.
        lastTickTime = System.currentTimeMillis();
        // Updates must run for update to see the timer and leave the -3 or -1 screen.
        GameCanvasScreen.setUpdateEnabled(true);
    }

    /**
     * Prepares an order for one item from the note fields keyed by its index: field 1 is the
     * header text, fields 2 and 3 are read, field 4 is the tier count and an optional field 5
     * picks the colour. ResourceConfig supplies the message count and the price. pageIndex starts
     * at the tier after the last one bought. The sentCount argument is reduced modulo orderCount,
     * so 5 already sent with orderCount 2 leaves 1.
     */
    public final void openOrder(int itemIndex, int sentCount) {
        this.itemIndex = itemIndex;

        this.pageIndex = Game.purchaseTotals[itemIndex] + 1;

        PropertyFile pf = PropertyFile.open("/res/data/note.txt");
        String[] noteValues = pf.getFields(Integer.toString(itemIndex));

        this.orderCount = ResourceConfig.sendTimes;

        this.unitPrice = ResourceConfig.price;

        String noteValue = noteValues[1];

        this.headerText = noteValue;

        lineColors[0] = GameUtils.colorText;
        lines[0] = noteValue;

        // Letters A to D choose the first line's colour; any other letter, or a missing field,
        // keeps colorText.
        if (noteValues.length > 5) {
            if (noteValues[5].equals("A")) {
                lineColors[0] = GameUtils.colorHeader;
            } else if (noteValues[5].equals("B")) {
                lineColors[0] = GameUtils.colorWarn;
            } else if (noteValues[5].equals("C")) {
                lineColors[0] = GameUtils.colorText;
            } else if (noteValues[5].equals("D")) {
                lineColors[0] = GameUtils.colorMuted;
            }
        }

        this.tierCount = Integer.parseInt(noteValues[4]);

        if (this.pageIndex < 1) {
            this.pageIndex = 1;
        }

        this.worker = new SmsSender(this);


        this.worker.checkPhase(0);

        String[] confirmTexts = new String[]{
                noteValues[3],
                noteValues[2]
        };

        this.worker.checkPhase(1);

        this.sentCount = (sentCount % this.orderCount);


        // Paired with setAllEnabled(false) in exitPanel.
        GameCanvasScreen.setAllEnabled(true);
    }

    /**
     * Builds the tier table only when it is absent, so repeated calls keep one instance. It
     * ignores its argument and always returns true.
     */
    public final boolean load(int i) {
        if (this.rewardTable == null) {
            // Four tiers, holding two, four, five and three entries.
            this.rewardTable = new int[][][]{{{11, 1, 1}, {9, 0, 2}}, {{14, 1, 1}, {54, 1, 1}, {11, 0, 1}, {10, 0, 2}}, {{19, 1, 1}, {38, 1, 1}, {9, 0, 2}, {13, 0, 5}, {10, 0, 2}}, {{22, 1, 1}, {42, 1, 1}, {66, 1, 1}}};
        }
        return true;
    }

    /**
     * Always returns false. While the result dialog is up, every key goes to it, and pageIndex is
     * derived again from the purchase total so the next tier is ready. In the confirm state keys
     * scroll, page tiers, send or leave; other states ignore keys.
     */
    public final boolean keyPressed(int i) {
        if (this.tipVisible && this.state == -4) {
            this.tipPanel.keyPressed(i);

            this.pageIndex = Game.purchaseTotals[this.itemIndex] + 1;

            if (this.pageIndex < 1) {
                this.pageIndex = 1;
            }

            refreshLines(true);
            return true;
        } else if (this.state == 0) {
            switch (i) {
                case 13:
                    if (this.contentHeight > 0) {
                        // Moves up only when a full line fits above 0, e.g. scrollPos 10 with
                        // lineHeight 16 stays at 10.
                        if (this.scrollPos - GameUtils.lineHeight >= 0) {
                            this.scrollPos -= GameUtils.lineHeight;
                        }
                        break;
                    }
                    break;
                case 14:
                    if (this.contentHeight > 0) {
                        // With contentHeight 400, viewHeight 220 and lineHeight 20, scrolling down
                        // stops once scrollPos reaches 180.
                        if (this.scrollPos + this.viewHeight < this.contentHeight) {
                            this.scrollPos += GameUtils.lineHeight;
                        }
                        break;
                    }
                    break;

                case 15:
                    // With more than one tier, key 15 steps back and wraps from 1 to 4.
                    if (this.tierCount > 1) {
                        this.pageIndex--;
                        if (this.pageIndex < 1) {
                            this.pageIndex = 4;
                        }
                        refreshLines(true);
                    }
                    break;

                case 16:
                    if (this.tierCount > 1) {
                        // A tier count of 100 lets key 16 cycle 1 to 4 freely. Otherwise it stops
                        // when pageIndex plus the total reaches tierCount, e.g. tierCount 3 with
                        // total 1 allows pageIndex up to 2.
                        if (this.tierCount == 100) {
                            this.pageIndex++;
                            if (this.pageIndex > 4) {
                                this.pageIndex = 1;
                            }
                            refreshLines(true);
                        } else if (this.pageIndex + Game.purchaseTotals[this.itemIndex] < this.tierCount) {
                            this.pageIndex++;
                            refreshLines(true);
                        }
                    }
                    break;
                case 17:
                    // Sending is allowed only once the text is scrolled to the end. This is the
                    // same condition that shows the send label in paint.
                    if (this.scrollPos + this.viewHeight >= this.contentHeight) {
                        GameCanvasScreen.setKeyPollEnabled(false);
                        GameCanvasScreen.setKeyInputEnabled(false);
                        this.worker.send(this.itemIndex);
                        // In state -2 every update call polls the worker until purchaseItem sets
                        // -3 or -1.
                        this.state = -2;
                        break;
                    }
                    break;
                case 18:
                    // The shop is closed first, then the panel is reset and the previous screen
                    // restored.
                    this.shop.close();
                    exitPanel();
                    break;


            }
        }
        return false;
    }

    /**
     * Held keys are not handled.
     */
    public final boolean keyHeld(int i) {
        return false;
    }

    /**
     * Only three states do work: -2 polls the sender, and -3 or -1 wait more than 1000 ms from
     * lastTickTime. After that wait, a success with every message counted moves to the result
     * view. A failure, or a success with messages still to send, returns to the confirm text
     * scrolled to the top, rebuilt so the counts line shows the new numbers.
     */
    public final void update() {
        switch (this.state) {
            case -3:
            case -1:
                if (System.currentTimeMillis() - this.lastTickTime > 1000) {
                    this.lastTickTime = System.currentTimeMillis();
                    if (this.sentCount >= this.orderCount) {
                        this.pendingConfirm = true;
                    }


                    if (this.pendingConfirm && this.state == -3) {
                        // The result lines are built before state becomes -4, so paint never shows
                        // the result view with the confirm text.
                        prepareResultLines();
                        this.state = -4;
                        this.pendingConfirm = false;
                    } else {
                        this.state = 0;
                        this.scrollPos = 0;
                        refreshLines(true);
                    }

                    // Re-enables the input that was switched off when sending started in keyPressed.
                    GameCanvasScreen.setKeyInputEnabled(true);
                    GameCanvasScreen.setKeyPollEnabled(true);
                    return;
                }
                return;
            case -2:
                this.worker.update();
                return;
            default:
                return;
        }
    }


    /**
     * Updates are switched off and the panel reset before the previous screen is restored.
     */
    private final void exitPanel() {
        GameCanvasScreen.setAllEnabled(false);
        reset();
        GameCanvasScreen.restorePreviousScreen();
    }

    /**
     * Only item 5 has tiered rewards; the title, the status line and the repeat-purchase branch in
     * confirm all depend on this.
     */
    private final boolean isBulkTier(int itemIndex) {
        switch (itemIndex) {
            case 5:
                return true;
            default:
                return false;
        }
    }

    private final void prepareResultLines() {
        String[] descriptions = getDescriptions(this.itemIndex, Game.purchaseTotals[this.itemIndex] > 4 ? 4 : Game.purchaseTotals[this.itemIndex]);

        String confirmPrompt;
        String[] newLines;
        int[] newLineColors;
        if (descriptions != null) {
            if (this.tierCount > 1 && isBulkTier(this.itemIndex)) {
                // The tier number is capped at 4, while the suffix appears only for totals of 10
                // or more.
                confirmPrompt = new StringBuffer().append("另外已获得“购买第").append(Game.purchaseTotals[this.itemIndex] > 4 ? 4 : Game.purchaseTotals[this.itemIndex]).append("次").append(Game.purchaseTotals[this.itemIndex] >= 10 ? "(及以上)" : "").append("”的奖励如下：").toString();
            } else {
                confirmPrompt = "另外已获得奖励如下：";
            }
            newLines = new String[2 + descriptions.length - 1];
            newLineColors = new int[2 + descriptions.length - 1];
            newLines[1] = confirmPrompt;
            newLineColors[1] = GameUtils.colorHeader;
            for (int i = 1; i < descriptions.length; i++) {
                newLines[i + 1] = descriptions[i];
                newLineColors[i + 1] = GameUtils.colorText;
            }
        } else {
            newLines = new String[1];
            newLineColors = new int[1];
        }
        newLines[0] = this.resultMessage == null ? this.lines[0] : this.resultMessage;

        newLineColors[0] = this.resultMessage == null ? this.lineColors[0] : GameUtils.colorWarn;
        this.lines = null;
        this.lines = newLines;
        this.lineColors = null;
        this.lineColors = newLineColors;
    }

    /**
     * Rebuilds the confirm text. Without force, it rebuilds only when the single placeholder line
     * from openOrder is still in place, which lets paint fill it lazily.
     */
    private final void refreshLines(boolean force) {
        if (this.lines.length == 1 || force) {
            String[] descriptions = getDescriptions(this.itemIndex, this.pageIndex);
            String[] newLines;
            int[] newLineColors;
            if (descriptions != null) {
                // Layout is header, descriptions, fee line, counts line and SMS text, e.g. 6
                // descriptions make 10 lines.
                newLines = new String[1 + descriptions.length + 3];
                newLineColors = new int[2 + descriptions.length + 3];
                for (int i = 0; i < descriptions.length; i++) {
                    newLines[i + 1] = descriptions[i];
                    newLineColors[i + 1] = GameUtils.colorText;
                }
                // The description heading gets its colour after the loop gives every description
                // colorText.
                newLineColors[1] = GameUtils.colorHeader;
            } else {
                // Without descriptions the four lines are the header and the three fixed lines.
                newLines = new String[4];
                newLineColors = new int[4];
            }
            newLines[0] = this.headerText;
            newLineColors[0] = GameUtils.colorWarn;
            newLines[newLines.length - 1] = ResourceConfig.smsMessage;
            newLineColors[newLines.length - 1] = GameUtils.colorWarn;

            // With orderCount 2 and sentCount 1 this reads 1 sent and 1 still to send.
            newLines[newLines.length - 2] = new StringBuffer().append("已成功发送").append(this.sentCount).append("条，").append("还需发送").append(this.orderCount - this.sentCount).append("条。").toString();

            newLineColors[newLines.length - 2] = GameUtils.colorHeader;

            // The total fee is unitPrice times orderCount, e.g. 2 per message over 2 messages
            // gives 4.
            newLines[newLines.length - 3] = new StringBuffer().append("本次购买需支付信息费").append(this.unitPrice * this.orderCount).append("元，需发送").append(this.orderCount).append("条短信，").append(this.unitPrice).append("元/条（不含通信费），是否购买？").toString();

            newLineColors[newLines.length - 3] = GameUtils.colorWarn;
            this.lines = null;
            this.lines = newLines;
            this.lineColors = null;
            this.lineColors = newLineColors;
        }
    }

    /**
     * Draws on a fixed 240 by 320 screen. The confirm and result states show a centred title, item
     * 5's status line and the text; only the confirm state adds the soft labels and builds its
     * text lazily. The busy, success and failure states show one line each, and the tip dialog is
     * drawn last, over the result view.
     */
    public final void paint(Graphics g) {
        Game.frameRenderer.paintBackground(g, 0, 0, 240, 320);
        g.setColor(16777215);
        switch (this.state) {
            case -4:
            case 0:
                String pageOrSingleLabel;
                g.setColor(GameUtils.colorHeader);
                int width;
                if (!isBulkTier(this.itemIndex) || this.tierCount <= 1) {
                    pageOrSingleLabel = "资费提示";
                } else {
                    pageOrSingleLabel = new StringBuffer().append("购买第").append(this.pageIndex).append("次").append(this.pageIndex >= 4 ? "(及以上)" : "").toString();
                }
                // Centres the title: a label 60 pixels wide starts at (240 - 60) >> 1 = 90.
                width = 240 - g.getFont().stringWidth(pageOrSingleLabel) >> 1;
                g.drawString(pageOrSingleLabel, width, 5, 0);

                if (this.tierCount > 1 && isBulkTier(this.itemIndex)) {
                    switch (this.itemIndex) {
                        case 5:
                            pageOrSingleLabel = new StringBuffer().append("已购买金钱").append(Game.purchaseTotals[this.itemIndex]).append("次，拥有金钱").append(this.game.inventory.money).append("。").toString();
                            break;
                        default:
                            break;
                    }
                    this.scrollOffset = GameUtils.drawScrollText(g, (240 - (4 * GameUtils.charWidth)) - 20, 2 * GameUtils.charWidth + 10, 310 - g.getFont().getHeight(), pageOrSingleLabel, GameUtils.colorText, this.scrollOffset);
                }
                paintLines(g, this.lines, this.lineColors);
                if (this.state == 0) {
                    // Runs after paintLines, so text rebuilt here is first drawn on the next
                    // paint.
                    refreshLines(false);
                    g.setColor(GameUtils.colorWarn);
                    // The same test as the send key, so the label appears exactly when key 17
                    // would send.
                    if (this.scrollPos + this.viewHeight >= this.contentHeight) {
                        int i2 = 310;
                        g.drawString("发送", 5, i2, 36);
                    }
                    int i3 = 310;
                    g.drawString("返回", 235, i3, 40);
                    break;
                }
                break;
            case -3:
                paintLines(g, new String[]{"发送成功！正在返回请稍后。。。"}, new int[]{16777199});
                break;
            case -2:
                paintLines(g, new String[]{"正在发送中，请稍后。。。。"}, new int[]{16777199});
                break;
            case -1:
                paintLines(g, new String[]{"发送失败！请重试。。。"}, new int[]{16777199});
                break;
        }
        if (this.tipVisible && this.state == -4) {
            this.tipPanel.paint(g);
        }
    }

    /**
     * Draws the lines in a window below the title and records viewHeight and contentHeight for the
     * scroll checks. The arrows appear only when more text lies below, or at least one line above.
     * When nothing is drawn, scrollPos returns to 0.
     */
    private final void paintLines(Graphics g, String[] lines, int[] lineColors) {
        // With a 16-pixel font this is 320 - 32 - 50 = 238.
        this.viewHeight = (320 - (2 * g.getFont().getHeight())) - 50;
        int viewY = 10 + GameUtils.lineHeight;
        this.contentHeight = GameUtils.drawTextLines(g, lines, 10, viewY, 230, this.viewHeight, lineColors, this.scrollPos);
        if (this.contentHeight > 0) {
            if (this.scrollPos + this.viewHeight < this.contentHeight) {
                int i = this.animTick;
                // The sheet is split into four frames across; frames 2 and 3 at x 110 show more
                // text below, and frames 0 and 1 at x 130 show text above.
                GameUtils.drawFrame(g, this.arrowImage, 110, (viewY + this.viewHeight) + 5, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), i % 10 < 5 ? 2 : 3, 1);
            }
            if (this.scrollPos - GameUtils.lineHeight >= 0) {
                int i2 = this.animTick;
                GameUtils.drawFrame(g, this.arrowImage, 130, (viewY + this.viewHeight) + 5, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), i2 % 10 < 5 ? 0 : 1, 1);
            }
            this.animTick++;
            return;
        }
        this.scrollPos = 0;
    }

    /**
     * Returns to the confirm state, clears pendingConfirm and the static paused flag, and is
     * called by exitPanel.
     */
    public final void reset() {
        this.state = 0;
        this.pendingConfirm = false;
        paused = false;
        // Dropping the table here is undone by the next load call, which rebuilds it.
        this.rewardTable = (int[][][]) null;
    }

    /**
     * Adds the goods for a completed purchase. purchaseCount matters only for item 5, where it
     * picks the tier, capped at 4; e.g. a third purchase adds the five entries of rewardTable[2].
     * Items with no case get nothing, and item 5 gets nothing while rewardTable is null.
     */
    public final void grantItems(int itemIndex, int purchaseCount) {
        Inventory pack = this.game.inventory;
        switch (itemIndex) {
            case 0:
                this.game.inventory.addMoney(888);
                return;
            case 1:
            case 2:
            case 3:

                this.game.inventory.addItem(2, 2, 5);
                this.game.inventory.addItem(10, 0, 5);

                this.game.inventory.addItem(31, 1, 1);
                this.game.inventory.addItem(8, 1, 1);
                this.game.inventory.addItem(53, 1, 1);
                this.game.inventory.addMoney(2000);
                return;
            case 5:
                if (this.rewardTable != null) {
                    if (purchaseCount >= 4) {
                        purchaseCount = 4;
                    }
                    // From purchaseItem the count is the total just incremented, so the first
                    // purchase reads row 0.
                    for (int i = 0; i < this.rewardTable[purchaseCount - 1].length; i++) {
                        pack.addItem(this.rewardTable[purchaseCount - 1][i][0], this.rewardTable[purchaseCount - 1][i][1], this.rewardTable[purchaseCount - 1][i][2]);
                    }
                }
                return;
            case 6:
                this.game.inventory.addItem(3, 0, 5);
                this.game.inventory.addItem(6, 0, 5);
                this.game.inventory.addItem(7, 0, 5);
                this.game.inventory.addItem(8, 0, 5);
                this.game.inventory.addMoney(5000);
                return;
            case 7:
                this.game.inventory.addItem(16, 1, 1);
                this.game.inventory.addItem(34, 1, 1);
                this.game.inventory.addItem(58, 1, 1);
                this.game.inventory.addItem(7, 0, 5);
                this.game.inventory.addItem(8, 0, 5);
                this.game.inventory.addMoney(3000);
                return;
            case 9:
                this.game.inventory.addItem(1, 2, 2);
                this.game.inventory.addItem(3, 0, 5);
                this.game.inventory.addItem(6, 0, 5);
                this.game.inventory.addMoney(2000);
                return;
            case 11:
                this.game.inventory.addItem(3, 2, 5);
                this.game.inventory.addItem(20, 1, 1);
                this.game.inventory.addItem(41, 1, 1);
                this.game.inventory.addItem(65, 1, 1);
                this.game.inventory.addMoney(1000);
                return;
        }
    }

    /**
     * Returns the reward text for an item, with a heading as the first entry, or null for items
     * with no case. Only item 5 builds its list from rewardTable, and purchaseCount matters only
     * there.
     */
    public final String[] getDescriptions(int itemIndex, int purchaseCount) {
        String[] descriptions = null;
        switch (itemIndex) {
            case 0:
                descriptions = new String[]{"另外将附送以下奖励：", "金钱（888）"};

                break;
            case 1:
            case 2:
            case 3:
                descriptions = new String[]{"购买此功能将附送以下超值奖励：", "开启随身商店", "猫眼指环(17级)--昂贵的宝石戒指，身份的象征", "香草包护符(21级)--装满香草的护符", "玄铁直剑(25级)--玄铁打造的硬直快剑", "5枚银钥匙", "5个强心剂", "金钱:2000"};
                break;
            case 5:
                Vector results = new Vector();
                if (purchaseCount < 4) {
                    results.addElement(new StringBuffer().append("购买第").append(purchaseCount).append("次将获得以下奖励：").toString());
                } else {
                    purchaseCount = 4;
                    results.addElement(new StringBuffer().append("购买第").append(4).append("次（及以上）将获得以下奖励：").toString());
                }
                if (this.rewardTable != null) {
                    Item2 reward = null;
                    for (int r = 0; r < this.rewardTable[purchaseCount - 1].length; r++) {
                        // Entries that are null, or whose item Inventory.findItem does not find,
                        // are left out, so the list can be shorter than the tier.
                        if (this.rewardTable[purchaseCount - 1][r] != null && (reward = Inventory.findItem(this.rewardTable[purchaseCount - 1][r][1], this.rewardTable[purchaseCount - 1][r][0])) != null) {
                            if (this.rewardTable[purchaseCount - 1][r][1] == 1) {
                                // Equipment entries show the required level and description;
                                // others show the name and count.
                                results.addElement(new StringBuffer().append(reward.name).append("(").append(((Equipment) reward).requiredLevel).append("级)--").append(reward.description).toString());
                            } else {
                                results.addElement(new StringBuffer().append(reward.name).append(this.rewardTable[purchaseCount - 1][r][2]).append("个").toString());
                            }
                        }
                    }
                }
                descriptions = new String[results.size()];
                for (int i = 0; i < results.size(); i++) {
                    descriptions[i] = (String) results.elementAt(i);
                }
                break;
            case 6:
                descriptions = new String[]{"购买此功能将获得以下超值奖励：", "5瓶功能饮料(大)", "5个长条面包", "5个健体丸", "5个还心丹", "金钱:5000"};
                break;
            case 7:
                descriptions = new String[]{"购买此功能将获得以下超值奖励：", "蕾丝裙(33级)--编有蕾丝花边的裙子", "金锁链(39级)--黄金锁头打造的护身项链", "长衫(43级)--复古风格的流行元素", "5个健体丸", "5个还心丹", "金钱:3000"};
                break;
            case 9:
                descriptions = new String[]{"购买本仙术将获得以下超值奖励：", "2枚金钥匙", "5瓶功能饮料(大)", "5个长条面包", "金钱:2000"};
                break;
            case 11:
                descriptions = new String[]{"购买此功能将获得以下奖励：", "竹竿(57)--传说中的妖剑", "女仆裙(58级)--集卡通与可爱于一身的魅力裙子", "陨星环(60级)--上古流传下来的战神之链", "5个神土", "金钱:1000"};

                break;

        }
        return descriptions;
    }


    /**
     * Closes the tip dialog through back, then acts only in the result view. A non-bulk item, or a
     * bulk item whose total has reached tierCount, leaves the panel. Otherwise the count restarts
     * at zero and the confirm text returns for another purchase; a tierCount of 100 never counts
     * as reached.
     */
    public final void confirm() {
        back();
        switch (this.state) {
            case -4:
                if (!isBulkTier(this.itemIndex) || (Game.purchaseTotals[this.itemIndex] >= this.tierCount && this.tierCount != 100)) {
                    exitPanel();
                    return;
                } else {
                    this.state = 0;
                    this.sentCount = 0;
                    refreshLines(true);
                    return;
                }
        }
    }

    public final void choose(int action, int x) {

    }

    /**
     * Resets and hides the dialog but keeps the tipPanel reference; the null check covers calls
     * made before any dialog was shown.
     */
    public final void back() {
        if (this.tipPanel != null) {
            this.tipPanel.reset();
        }
        this.tipVisible = false;
        System.out.println("destoryTip");
    }

    /**
     * Replaces any earlier dialog with a new TaskScreen whose controller is this panel; it is
     * drawn and gets keys only while state is -4.
     */
    public final void showTip(Dialog dialog) {
        this.tipPanel = new TaskScreen();
        this.tipPanel.loadDialog(dialog);
        this.tipPanel.controller = this;
        this.tipVisible = true;
    }

    /**
     * Wraps the texts and display style in a Dialog; every call in applyPurchase passes style 7.
     */
    public final void showMessage(String[] messages, byte displayStyle) {
        Dialog tipDialog = new Dialog();
        tipDialog.texts = messages;
        tipDialog.type = displayStyle;
        showTip(tipDialog);
    }


}
