/*
 * Runs one battle scene. load builds a BattleSystem, loads the skill and buff tables and the
 * sprites in three staged steps. Each frame, update and paint go to an open dialog sub-screen, to
 * the FightUI panel, or to a scene switch once state reaches 2. Keys reach the sub-screen first,
 * then the actors, then the panel. Dialog answers come back through confirm, back and close, which
 * act on pendingAction and eventState. Damage numbers are queued by addNumber and animated by
 * drawNumbers. Static tables and records are shared and cleared in reset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FightScreen implements Scene, InputHandler, ScreenState {
    public Game game = null;
    public FightUI panel = null;
    /**
     * In paint, 0 draws the full battle view, 1 draws only the background and menu, and in update
     * 2 leaves the scene. openMenu, recordPurchase and close set it back to 1.
     */
    public int state = 1;
    public static final int[] sideX = new int[]{65,160};
    public static final int[] laneY = new int[]{135,185,235};
    public LayerStack layers = null;
    private static Buff[] buffDefs = null;
    public static SpecialSkill[] skillDefs = null;
    public static boolean recordsReady = false;
    public static int[][] enemyRecords = null;
    private static String spritePrefix = null;
    public static String currentStage = null;
    /**
     * One-shot flag: the next paint in state 0 draws the flash once and then clears it.
     */
    public static boolean flashPending = false;
    public BattleSystem battle = null;
    private Sprite2 backdropSprite = null;
    private static Image spriteSheet = null;
    public boolean subScreenActive;
    public boolean busy;
    public boolean finished;
    private Image[] numberImages = null;
    /**
     * Each element is an int[7] laid out as addNumber builds it. The field is null whenever
     * nothing is queued.
     */
    public Vector floatingNumbers;
    private Sprite2 numberSprite;
    private Image numberImage = null;
    private Sprite2 outlineSprite = null;
    private Image outlineImage = null;
    private int outlineColor;
    /**
     * Number of pieces addNumber splits a value into. Each piece is the value divided by this
     * count, with any remainder dropped.
     */
    public int hitCount = 1;
    public TaskScreen subScreen;
    /**
     * Chooses what confirm does when a dialog is accepted: 1 moves the panel to the next fighter,
     * 2 sets state 2, 3 applies the battle results, and 4 opens screen 14.
     */
    public int pendingAction;
    /**
     * Value 1 marks the branch of pendingAction 2 in which confirm deducts 30000 money and resumes
     * the battle, and back opens screen 0.
     */
    public int eventState = 0;
    /**
     * Set when the level-cap dialog is shown. The next update that finds no sub-screen open
     * applies the results and clears it.
     */
    private boolean needsRecover;

    /**
     * The two rows stay parallel: row 0 holds monster ids and row 1 holds levels, each grown by
     * one slot per call.
     */
    public static final void appendEnemy(int monsterId, int level) {
        // Example: appendEnemy(5,3) and then appendEnemy(8,4) leave row 0 as {5,8} and row 1 as
        // {3,4}.
        if (enemyRecords == null) {
            enemyRecords = new int[][]{{monsterId}, {level}};
        } else {
            enemyRecords[0] = GameUtils.resizeArray(enemyRecords[0], 1);
            enemyRecords[1] = GameUtils.resizeArray(enemyRecords[1], 1);
            (enemyRecords[0])[enemyRecords[0].length - 1] = monsterId;
            (enemyRecords[1])[enemyRecords[1].length - 1] = level;
        }

    }

    /**
     * The sheet is loaded again only when the prefix changes. It must be set before step 1 of
     * load builds the backdrop sprite.
     */
    public static final void setSpritePrefix(String prefix) {
        if (spritePrefix == null || !spritePrefix.equals(prefix)) {
            spriteSheet = GameUtils.loadImage(prefix + ".png");
        }

        // The prefix is stored even when unchanged, because load step 1 reads "<prefix>.sprite" to
        // pair with the sheet loaded under the same name.
        spritePrefix = prefix;
    }

    /**
     * These three lookups forward to battle, so they only work after load step 0 has created it.
     * Before that, battle is null.
     */
    public final FightActor[] findUnits(int x, int y) {
        return this.battle.unitsForSide(x, y);
    }

    public final FightActor[] findUnitsInArea(int x, int y, int width, int height) {
        return this.battle.selectTargets(x, y, width, height);
    }

    public final FightActor[] findAliveUnits(int x, int y) {
        return this.battle.aliveUnitsForSide(x, y);
    }

    /**
     * Turns key polling off and sets frameDelay to 45 for the battle. reset restores 60 and turns
     * polling back on.
     */
    public FightScreen(Game game) {
        GameCanvasScreen.setKeyPollEnabled(false);
        this.game = game;
        GameCanvasScreen.frameDelay = 45;
    }

    /**
     * This is a staged loader, called with steps 0, 1, 2 in turn. It returns true once loading is
     * finished. Step 0 must run first because the later steps use this.battle.
     */
    public final boolean load(int step) {
        switch (step) {
            case 0:
                skillDefs = SpecialSkill.loadAll();
                buffDefs = DataLoader.loadBuffs();
                this.battle = new BattleSystem(this);
                return false;
            case 1:
                this.battle.setMode((byte)1);
                this.battle.setMode((byte)2);
                this.backdropSprite = new Sprite2(GameUtils.readResource(spritePrefix + ".sprite"), spriteSheet);
                this.backdropSprite.setPosition(0, 30);
                // Loaded once per instance. The array index is the entry type that drawNumbers
                // uses: 0 to 3 are digit images and 4 is the word image.
                if (this.numberImages == null) {
                    this.numberImages = new Image[]{GameUtils.loadImage("/res/fight/num.png"), GameUtils.loadImage("/res/fight/num1.png"), GameUtils.loadImage("/res/fight/num2.png"), GameUtils.loadImage("/res/fight/num3.png"), GameUtils.loadImage("/res/fight/word.png")};
                }

                return false;
            case 2:
                FightActor[] actors = this.battle.units;
                this.layers = new LayerStack();

                // Every actor goes into layers, so drawBackground paints them all through one
                // layers.paint call.
                for (int i = 0; i < actors.length; ++i) {
                    this.layers.add(actors[i]);
                }

                // Opens panel state 210, which also sets state to 1, so the first frames draw only
                // the background and menu.
                this.openMenu(210, 0);
                GameCanvasScreen.setKeyPollEnabled(false);
                return true;
            default:
                return true;
        }
    }

    /**
     * The panel is built once, with 210, and later calls only change its state. Every call returns
     * the scene to state 1.
     */
    public final void openMenu(int menuState, int extra) {
        if (this.panel == null) {
            this.panel = new FightUI(this, 210);
        }

        this.panel.setState(menuState, 0);
        this.state = 1;
    }

    /**
     * Key routing: an open sub-screen gets the key first. If any actor claims the key through
     * handlesKey, the key is swallowed.
     */
    public final boolean keyPressed(int key) {
        if (this.subScreenActive) {
            return this.subScreen.keyPressed(key);
        } else {
            for (int i = 0; i < this.battle.units.length; ++i) {
                if ((this.battle.units[i]).handlesKey(key)) {
                    return false;
                }
            }

            switch (this.state) {
                case 1:
                    // While a purchase ends the battle (Game.inBattleEnd), key 2 kills every actor
                    // in group 2 at once.
                    if (Game.inBattleEnd && key == 2) {
                        FightActor[] enemies = this.battle.unitsOfType(2);

                        for (int i = 0; i < enemies.length; ++i) {
                            enemies[i].die();
                        }

                        this.battle.refresh();
                        return false;
                    }

                    // Falls through to default, so this branch also returns false. Only the
                    // sub-screen branch can return true.
                    this.panel.onKey(key);
                default:
                    return false;
            }
        }
    }

    /**
     * Held keys are never consumed here.
     */
    public final boolean keyHeld(int key) {
        return false;
    }

    public final void update() {
        // State 2 wins over an open sub-screen: it sets mapMode 2 and switches to scene 1.
        if (this.state == 2) {
            GameCanvasScreen.mapMode = 2;
            GameCanvasScreen.setScene(1);
        } else if (this.subScreenActive) {
            this.subScreen.update();
        } else {
            // Results are applied here, deferred from confirm case 3 until the level-cap dialog
            // has closed.
            if (this.needsRecover) {
                this.battle.applyResults();
                this.game.onBattleEnd();
                this.needsRecover = false;
            }

            // panel is null until load step 2 or openMenu creates it.
            if (this.panel != null) {
                this.panel.update();
            }

        }
    }

    public final void paint(Graphics g) {
        switch (this.state) {
            // Battle state is refreshed after the background and menu are drawn, so floating
            // numbers and the flash land on top.
            case 0:
                this.drawBackground(g);
                this.drawMenu(g);
                this.battle.refresh();
                this.drawNumbers(g);
                if (flashPending) {
                    this.drawFlash(g);
                    flashPending = false;
                }
                break;
            case 1:
                this.drawBackground(g);
                this.drawMenu(g);
        }

        // The sub-screen is painted last in every state, so it covers the battle view.
        if (this.subScreenActive) {
            this.subScreen.paint(g);
        }

    }

    /**
     * Fills the screen 1000 times, alternating the full-screen 0xFFFF00 fill with a 0xFF0000 fill
     * offset 20 px. The last pass has count 1000, a multiple of 10, so the full-screen 0xFFFF00
     * fill is drawn last.
     */
    private final void drawFlash(Graphics g) {
        int count = 0;

        while (count < 1000) {
            ++count;
            if (count % 10 == 0) {
                g.setColor(16776960);
                g.fillRect(0, 0, 220, 320);
            } else {
                g.setColor(16711680);
                g.fillRect(20, 0, 220, 320);
            }
        }

    }

    private final void drawMenu(Graphics g) {
        this.panel.paint(g);
    }

    /**
     * Each active boom effect is painted and then updateBoomEffect is called, so the effect moves
     * on one step for the next frame.
     */
    private final void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        this.backdropSprite.paint(g);
        if (this.layers != null) {
            this.layers.paint(g);
        }

        for (int i = 0; i < this.battle.units.length; ++i) {
            if (this.battle.units[i].boomSprite != null && this.battle.units[i].boomSprite.active) {
                this.battle.units[i].boomSprite.paint(g);
                this.battle.units[i].updateBoomEffect();
            }
        }

    }

    /**
     * Each entry's frame index (entry[1]) goes up by one each time it is drawn. When it reaches
     * the sprite's frame count the entry is dropped, and the queue is set to null once the last
     * entry goes.
     */
    private final void drawNumbers(Graphics g) {
        if (this.floatingNumbers != null) {
            for (int i = 0; i < this.floatingNumbers.size(); ++i) {
                int[] entry = (int[]) this.floatingNumbers.elementAt(i);
                // each number waits until the previous one has shown a few frames
                if (this.floatingNumbers.size() > 1 && i != 0 && ((int[]) this.floatingNumbers.elementAt(i - 1))[1] < 3) {
                    return;
                }

                if (entry[1] >= this.numberSprite.getFrameCount()) {
                    if (this.floatingNumbers.size() == 1) {
                        this.floatingNumbers.removeAllElements();
                        this.floatingNumbers = null;
                        break;
                    }

                    // Removing an entry shifts later entries down, so the method starts again from
                    // the front by recursion instead of continuing with a stale index, then stops
                    // this pass.
                    this.floatingNumbers.removeElement(entry);
                    this.drawNumbers(g);
                    break;
                }

                this.numberSprite.setFrameIndex(entry[1]);
                int x = entry[2];
                // Pushes numbers away from the left edge. Example: width 8, x 35, value 120 gives
                // 35 - 8 = 27, which is below 30, so x becomes 35 + 8 * 3 = 59.
                if (x - this.numberSprite.getBoundsWidth() < 30) {
                    x += this.numberSprite.getBoundsWidth() * String.valueOf(entry[0]).length();
                }

                this.numberSprite.setPosition(x, entry[3]);
                // An outline colour of -1 means no outline is drawn.
                if (this.outlineSprite != null && entry[6] != -1) {
                    this.outlineSprite.setFrameIndex(entry[1]);
                    // entry[6] selects one column of the three-column outline grid.
                    this.outlineSprite.setImageGrid(this.outlineImage, this.outlineImage.getWidth() / 3, this.outlineImage.getHeight(), entry[6]);
                    // The outline starts left of x by a third of the image width times (digits / 2
                    // + 1). Example: a 30-px-wide image and value 120 (3 digits) give 3 / 2 + 1 =
                    // 2, and 30 * 2 / 3 = 20, so it starts 20 px left.
                    this.outlineSprite.setPosition(x - this.outlineImage.getWidth() * (Integer.toString(entry[0]).length() / 2 + 1) / 3, entry[3]);
                    this.outlineSprite.setTransform(entry[4]);
                    this.outlineSprite.paint(g);
                }

                // Types above 3 use the word image as a three-column grid. The others draw digits
                // of the value through numberValue.
                if (entry[5] > 3) {
                    this.numberSprite.mode = 2;
                    this.numberSprite.setImageGrid(this.numberImages[entry[5]], this.numberImages[entry[5]].getWidth() / 3, this.numberImages[entry[5]].getHeight(), entry[0]);
                } else {
                    this.numberSprite.mode = 1;
                    this.numberSprite.numberValue = entry[0];
                    this.numberSprite.setImage(this.numberImages[entry[5]]);
                }

                this.numberSprite.setTransform(entry[4]);
                this.numberSprite.paint(g);
                ++entry[1];
            }
        }

    }

    /**
     * The number image, number sprite, outline image and outline sprite are created on first use
     * and kept until reset.
     */
    public final void addNumber(int value, int x, int y, int transform, int type) {
        if (this.floatingNumbers == null) {
            this.floatingNumbers = new Vector(1, 1);
        }

        if (this.numberImage == null) {
            this.numberImage = GameUtils.loadImage("/res/fight/num1.png");
        }

        if (this.numberSprite == null) {
            this.numberSprite = new Sprite2(GameUtils.readResource("/res/fight/number.sprite"), this.numberImage, 1);
        }

        // Maps type to outline colour column: 0 gives 1, 1 gives 0, 3 gives 2, and 2 or any other
        // value gives -1, which means no outline.
        switch (type) {
            case 0:
                this.outlineColor = 1;
                break;
            case 1:
                this.outlineColor = 0;
                break;
            case 2:
            default:
                this.outlineColor = -1;
                break;
            case 3:
                this.outlineColor = 2;
        }

        if (this.outlineImage == null) {
            this.outlineImage = GameUtils.loadImage("/res/fight/fightNumf.png");
            this.outlineSprite = new Sprite2(GameUtils.readResource("/res/fight/number.sprite"), this.outlineImage, 1);
            this.outlineSprite.mode = 2;
        }

        // hitCount falls back to 1 when it is below 1 or larger than the value, so no zero pieces
        // appear. Example: hitCount 3 and value 2 give 2 / 3 = 0, so one piece of 2 is shown.
        // Value 100 gives three pieces of 33. The reset to 1 persists.
        if (this.hitCount < 1 || value / this.hitCount == 0) {
            this.hitCount = 1;
        }

        // entry: value, frame, x, y, transform, type, outline color
        for (int i = 0; i < this.hitCount; ++i) {
            // Pieces alternate 0 and 5 px in x and step 5 px down each, so hits stack in a zigzag.
            this.floatingNumbers.addElement(new int[]{value / this.hitCount, 0, x + i % 2 * 5, y + i * 5, transform, type, this.outlineColor});
        }

    }

    /**
     * Clears the static tables and records, so the next battle must reload them through load step
     * 0.
     */
    public final void reset() {
        GameCanvasScreen.frameDelay = 60;
        recordsReady = false;
        buffDefs = null;
        skillDefs = null;
        enemyRecords = null;
        currentStage = null;
        if (this.floatingNumbers != null) {
            this.floatingNumbers.removeAllElements();
        }

        this.floatingNumbers = null;
        this.numberSprite = null;
        if (this.battle != null) {
            this.battle.reset();
        }

        this.battle = null;
        if (this.panel != null) {
            this.panel.release();
        }

        this.layers = null;
        System.gc();
        GameCanvasScreen.setKeyPollEnabled(true);
    }

    /**
     * The sub-screen is reused if one exists, and its controller is set to this, so its answers
     * return through confirm, back and close. Key polling stays off while it is open.
     */
    public final void showDialog(Dialog request) {
        if (this.subScreen == null) {
            this.subScreen = new TaskScreen();
        }

        this.subScreen.loadDialog(request);
        this.subScreen.controller = this;
        this.subScreenActive = true;
        GameCanvasScreen.setKeyPollEnabled(false);
    }

    public final void showMessage(String[] messages) {
        Dialog request;
        (request = new Dialog()).texts = messages;
        this.showDialog(request);
    }

    /**
     * The dialog is closed as not cancelled before pendingAction is acted on, so any new dialog
     * opened below builds a fresh TaskScreen.
     */
    public final void confirm() {
        this.closeSubScreen(false);
        switch (this.pendingAction) {
            case 1:
                this.panel.nextFighter();
                this.pendingAction = 0;
                return;
            case 2:
                // State 2 leaves the scene on the next update. In the eventState 1 branch,
                // recordPurchase(0) sets state back to 1, so the battle goes on.
                this.state = 2;
                if (Game.gameOver) {
                    this.battle.applyResults();
                    GameCanvasScreen.openMenu();
                } else {
                    switch (this.eventState) {
                        case 1:
                            this.game.inventory.addMoney(-30000);
                            this.recordPurchase(0);
                            this.showMessage(new String[]{"失去3万金钱，复活成功！"});
                            this.eventState = 0;
                            this.pendingAction = 0;
                            break;
                        default:
                            GameCanvasScreen.openScreen(this, 0, 0);
                    }
                }
                break;
            case 3:
                if (this.battle.atLevelCap && !Game.gameOver && Game.canLevelUp) {
                    // Results are held back with needsRecover until the player answers. update
                    // then applies them.
                    this.showMessage(new String[]{"你的等级已到了等级上限，是否开通等级上限功能？"}, (byte)6);
                    this.subScreen.setAnswers(new int[]{1});
                    this.battle.atLevelCap = false;
                    this.needsRecover = true;
                } else {
                    this.battle.applyResults();
                    this.game.onBattleEnd();
                }

                this.pendingAction = 0;
                return;
            case 4:
                // Falls through to default and returns.
                GameCanvasScreen.openScreen(this, 14, 0);
                this.pendingAction = 0;
            default:
                return;
        }
    }

    /**
     * When a dialog is cancelled while pendingAction 2 and eventState 1 are set, it opens screen 0
     * and clears eventState instead of resuming the battle. In every case the sub-screen is
     * discarded.
     */
    private final void closeSubScreen(boolean cancelled) {
        if (cancelled) {
            switch (this.pendingAction) {
                case 2:
                    switch (this.eventState) {
                        case 1:
                            GameCanvasScreen.openScreen(this, 0, 0);
                            this.eventState = 0;
                    }
            }
        }

        this.subScreenActive = false;
        if (this.subScreen != null) {
            this.subScreen.reset();
            this.subScreen = null;
        }

        Runtime.getRuntime().gc();
        GameCanvasScreen.setKeyPollEnabled(true);
    }

    /**
     * Same closing path as confirm, but marked as cancelled.
     */
    public final void back() {
        this.closeSubScreen(true);
    }

    /**
     * Linear lookup that returns null if no id matches. It expects load step 0 to have loaded
     * skillDefs first.
     */
    public static final SpecialSkill findSkillById(int id) {
        for (int i = 0; i < skillDefs.length; ++i) {
            if (skillDefs[i].skillId == id) {
                return skillDefs[i];
            }
        }

        return null;
    }

    /**
     * Linear lookup that returns null when no id matches. It needs buffDefs from load step 0.
     */
    public static final Buff findBuffById(int id) {
        for (int i = 0; i < buffDefs.length; ++i) {
            if (buffDefs[i].id == id) {
                return buffDefs[i];
            }
        }

        return null;
    }

    public final void showMessage(String[] messages, byte type) {
        Dialog request;
        (request = new Dialog()).texts = messages;
        request.type = type;
        this.showDialog(request);
    }

    public final void showMessage(String[] messages, byte type, byte mode) {
        Dialog request;
        (request = new Dialog()).texts = messages;
        request.type = type;
        // A mode of 0 or below keeps the Dialog's default phase.
        if (mode > 0) {
            request.phase = mode;
        }

        this.showDialog(request);
    }

    /**
     * Only option 0 acts: every unit of type 1 gets resetBattleState(true), the round ends and
     * state returns to 1. Other values do nothing.
     */
    public final void recordPurchase(int option) {
        switch (option) {
            case 0:
                FightActor[] allies = this.battle.unitsOfType(1);
                for (int i = 0; i < allies.length; ++i) {
                    allies[i].resetBattleState(true);
                }

                this.battle.endRound();
                this.state = 1;
            default:
        }
    }

    /**
     * No-op.
     */
    public final void choose(int x, int y) {
    }

    /**
     * Unlike confirm, this leaves pendingAction and eventState unchanged. It only picks state 2
     * for pendingAction 2 and state 1 otherwise.
     */
    public final void close() {
        switch (this.pendingAction) {
            case 2:
                this.state = 2;
                break;
            default:
                this.state = 1;
        }

    }
}
