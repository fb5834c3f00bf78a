/*
 * Map switch points: each Npc is a spot built by loadAll from a per-map data file, and it moves
 * the hero to a target map position when touched or activated. On construction it reads the shared
 * state table once and keeps only the task and film conditions for its target from the current
 * map. handleTouch and tryActivate check those conditions through canEnter. On success they write
 * the destination into GameWorld's static saved position and mapId and call returnToMenu; on
 * failure they show a message and push the hero back. triggerType chooses touch entry (0 and 3) or
 * key entry (1), and type 3 is neither drawn nor animated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Npc extends Sprite2 implements Widget {
    private int targetMapId;
    private int targetDirection;
    private int targetX;
    private int targetY;
    private int[] requiredTasks;
    private int[] requiredFilms;
    private String blockedReason;
    /**
     * Shared by all instances and filled by the first loadSwitchRules call that can open the file.
     * Each row holds, as text, the map id, the target map id and then the rule strings.
     */
    private static String[][] switchTable = null;
    /**
     * Checked in this order, and a rule takes the first key it contains. Only indexes 1 and 2 set
     * conditions; the other keys are matched and ignored.
     */
    private static final String[] conditionKeys = new String[]{"completeMission", "getMission", "film", "goods",
            "equipment", "tao", "usefabao", "grade", "maintask", "trick"};
    /**
     * Slows the animation for triggerType 0; see nextFrame.
     */
    private int frameCounter = 0;
    private GameWorld world;
    /**
     * 0 and 3 enter on touch and 1 enters on key 19. Only the ten-argument constructor sets it, so
     * it defaults to 0.
     */
    public int triggerType;

    /**
     * Loads the table if needed, then takes the first row whose map id equals the current
     * GameWorld.mapId and whose target equals the argument. If the file cannot be opened the
     * method returns with no conditions set, and switchTable stays null, so the next Npc tries the
     * load again.
     */
    public final void loadSwitchRules(int target) {
        if (switchTable == null) {
            PropertyFile file;
            if ((file = PropertyFile.open("/res/data/switchPoint/state.txt")) == null) {
                return;
            }

            int count;
            switchTable = new String[count = file.getInt("count")][];

            // each row holds the map id, the target, then the rule strings
            for (int row = 0; row < count; ++row) {
                int[] header;
                // The header array under key mapStateN holds the map id, the target and the rule
                // count. For example, row 2 with three rules reads mapState2 and then m20, m21 and
                // m22.
                int ruleCount = (header = file.getIntArray((new StringBuffer()).append("mapState").append(row).toString()))[2];
                switchTable[row] = new String[ruleCount + 2];
                switchTable[row][0] = Integer.toString(header[0]);
                switchTable[row][1] = Integer.toString(header[1]);

                for (int rule = 0; rule < ruleCount; ++rule) {
                    switchTable[row][rule + 2] = file.getString((new StringBuffer()).append("m").append(row).append(rule).toString());
                }
            }
        }

        String[] rules = null;

        for (int row = 0; row < switchTable.length; ++row) {
            if (Integer.parseInt(switchTable[row][0]) == GameWorld.mapId
                    && Integer.parseInt(switchTable[row][1]) == target) {
                rules = switchTable[row];
                break;
            }
        }

        // With no matching row, requiredTasks and requiredFilms stay null, so both later checks
        // pass.
        if (rules == null) {
            System.out.println("找不对应该的限制！");
            return;
        }

        for (int i = 2; i < rules.length; ++i) {
            String rule = rules[i];
            int key = 0;

            // only the first condition key found in a rule is applied
            while (key < conditionKeys.length) {
                if (rule.indexOf(conditionKeys[key]) == -1) {
                    ++key;
                    continue;
                }

                // Assumes the key starts the rule and skips one separator character after it. A
                // rule getMission:4,7 gives "4,7", which becomes requiredTasks {4, 7}.
                String value = rule.substring(conditionKeys[key].length() + 1, rule.length());
                switch (key) {
                    case 1:
                        this.requiredTasks = GameUtils.splitToInts(value, ",");
                        break;
                    case 2:
                        this.requiredFilms = GameUtils.splitToInts(value, ",");
                        break;
                    default:
                        break;
                }
                break;
            }
        }
    }

    public final int getHeight2() {
        return this.triggerType;
    }

    public final void paint(Graphics g) {
        if (this.triggerType == 3) {
            return;
        }
        super.paint(g);
    }

    /**
     * For triggerType 0 the base frame advances only on every third call: the counter goes 1, 2,
     * 3, then resets to 0 and steps the frame. Type 3 never animates.
     */
    public final void nextFrame() {
        if (this.triggerType == 3) {
            return;
        }
        if (this.triggerType == 0) {
            ++this.frameCounter;
            if (this.frameCounter > 2) {
                this.frameCounter = 0;
                super.nextFrame();
            }
        } else {
            super.nextFrame();
        }
    }

    /**
     * Frames are 17 by 36. loadSwitchRules runs here, so GameWorld.mapId must already hold the map
     * being built.
     */
    public Npc(GameWorld world, Image image, int x, int y, int targetMapId, int targetX, int targetY, int targetDirection) {
        super(image, 17, 36);
        this.world = world;
        this.targetMapId = targetMapId;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetDirection = targetDirection;
        this.setPosition(x, y);
        this.setVisible(true);
        this.loadSwitchRules(targetMapId);
    }

    /**
     * The direction argument is accepted but not stored.
     */
    public Npc(GameWorld world, Image image, int x, int y, int targetMapId, int targetX, int targetY, int targetDirection,
               int direction) {
        this(world, image, x, y, targetMapId, targetX, targetY, targetDirection);
    }

    /**
     * triggerType is set after the chained constructors have run; they do not read it.
     */
    public Npc(GameWorld world, Image image, int x, int y, int targetMapId, int targetX, int targetY, int targetDirection,
               int direction, int triggerType) {
        this(world, image, x, y, targetMapId, targetX, targetY, targetDirection, direction);
        this.triggerType = triggerType;
    }

    /**
     * The row length selects the constructor. Seven values add a direction; eight also add
     * triggerType and get hit box (0, 0, 17, 36). Any other length uses the first six values, so
     * it needs at least six, and it gets box (0, 12, 17, 24) like the seven-value case.
     */
    private static Npc createFromData(GameWorld world, Image image, int[] data) {
        Npc npc;
        switch (data.length) {
            case 7:
                (npc = new Npc(world, image, data[0], data[1], data[2], data[3], data[4], data[5], data[6]))
                        .setHitBox(0, 12, 17, 24);
                break;
            case 8:
                (npc = new Npc(world, image, data[0], data[1], data[2], data[3], data[4], data[5], data[6],
                        data[7])).setHitBox(0, 0, 17, 36);
                break;
            default:
                (npc = new Npc(world, image, data[0], data[1], data[2], data[3], data[4], data[5]))
                        .setHitBox(0, 12, 17, 24);
        }

        return npc;
    }

    public final void reset() {
    }

    /**
     * Only key 19 is handled, and only on a triggerType 1 point that the hero overlaps. It returns
     * true whether the hero enters or is pushed back, which tells the caller the key was used.
     */
    public final boolean tryActivate(int key, ActorSprite hero) {
        if (key == 19 && this.triggerType == 1 && hero.intersects(this)) {
            if (this.canEnter(hero)) {
                GameCanvasScreen.setAllEnabled(false);
                this.applyTargetState(hero);
                this.world.returnToMenu();
            } else {
                this.pushPlayerOut(hero);
            }
            return true;
        }

        return false;
    }

    /**
     * Sends the hero to a fixed spot on map 31, facing direction 1, whatever this point's own
     * target is. hero is not read.
     */
    private void applySwitchState(ActorSprite hero) {
        GameWorld.savedPosX = 112;
        GameWorld.savedPosY = 200;
        GameWorld.savedDirection = 1;
        GameWorld.mapId = 31;
    }

    /**
     * Acts only after GameWorld.guideShown is set and only on maps 20 to 26. A hero inside any of
     * three strips is sent by applySwitchState without the task and film checks. The strips have x
     * strictly between 240 and 253, 128 and 144, or 384 and 399, and y strictly between 80 and
     * 192. For example, x 250 and y 100 matches the first strip.
     */
    public final boolean tryEnter(ActorSprite hero) {
        if (!GameWorld.guideShown) {
            return false;
        }
        if (GameWorld.mapId >= 20 && GameWorld.mapId <= 26) {
            if (hero.posX < 253 && hero.posX > 240 && hero.posY < 192 && hero.posY > 80
                    || hero.posX < 144 && hero.posX > 128 && hero.posY < 192 && hero.posY > 80
                    || hero.posX < 399 && hero.posX > 384 && hero.posY < 192 && hero.posY > 80) {
                GameCanvasScreen.setAllEnabled(false);
                GameWorld.pendingGuideMsg = false;
                this.applySwitchState(hero);
                this.world.returnToMenu();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs tryEnter first, so on those maps the fixed exit takes priority over this point's own
     * target. Types 0 and 3 then act on overlap, while type 1 waits for tryActivate. The method
     * always advances the animation and returns false.
     */
    public final boolean handleTouch(ActorSprite hero) {
        if (!this.tryEnter(hero) && hero.intersects(this)) {
            switch (this.triggerType) {
                case 0:
                case 3:
                    if (this.canEnter(hero)) {
                        GameCanvasScreen.setAllEnabled(false);
                        this.applyTargetState(hero);
                        this.world.returnToMenu();
                    } else {
                        this.pushPlayerOut(hero);
                    }
                default:
            }
        }

        this.nextFrame();
        return false;
    }

    /**
     * A null array means there is no task condition. The check stops at the first unfinished task
     * and stores its name in blockedReason for canEnter's message.
     */
    private boolean hasCompletedTasks() {
        if (this.requiredTasks == null) {
            return true;
        }

        for (int i = 0; i < this.requiredTasks.length; ++i) {
            if (!this.world.game.taskLog.isFinished(this.requiredTasks[i])) {
                this.blockedReason = (new StringBuffer()).append("未完成任务：#")
                        .append(this.world.game.taskLog.getTask(this.requiredTasks[i]).name).append("$").toString();
                return false;
            }
        }

        return true;
    }

    /**
     * Passes when there is no film condition or no CharacterSprite.refSprite. A single value
     * passes only when refSprite.id differs from it. Two or more values pass when the id lies in
     * the inclusive range from the first value to the second, so {3, 5} lets ids 3, 4 and 5
     * through.
     */
    private boolean matchesFilm() {
        if (this.requiredFilms != null && CharacterSprite.refSprite != null) {
            int i;
            if (this.requiredFilms.length == 1) {
                if (CharacterSprite.refSprite.id == this.requiredFilms[0]) {
                    return false;
                } else {
                    return true;
                }
            } else {
                for (i = 0; i < this.requiredFilms.length; ++i) {
                    if (CharacterSprite.refSprite.id <= this.requiredFilms[1]
                            && CharacterSprite.refSprite.id >= this.requiredFilms[0]) {
                        return true;
                    }
                }

                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * The stored position is the target offset by 16 and 48, so a target of 100, 200 gives 116,
     * 248.
     */
    private void applyTargetState(ActorSprite hero) {
        GameWorld.savedPosX = this.targetX + 16;
        GameWorld.savedPosY = this.targetY + 48;
        GameWorld.savedDirection = this.targetDirection;
        GameWorld.mapId = this.targetMapId;
    }

    /**
     * Tasks are checked before films, so only one message is shown, about the first condition that
     * fails.
     */
    private boolean canEnter(ActorSprite hero) {
        if (!this.hasCompletedTasks()) {
            this.world.showMessage(new String[]{(new StringBuffer()).append(this.blockedReason).append("，不能进入")
                    .toString()});
            return false;
        } else if (!this.matchesFilm()) {
            this.world.showMessage(new String[]{"暂时不能进入!可能有剧情未完成!"});
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads /res/data/switchPoint/<mapId>.txt: a count, then one int row per point under keys 0,
     * 1, 2 and so on. Any exception, including one from a file that cannot be opened, makes it
     * return null rather than a partly filled array.
     */
    public static Npc[] loadAll(GameWorld world, Image image, int mapId) {
        try {
            PropertyFile file;
            int count;
            Npc[] npcs = new Npc[count = (file = PropertyFile.open((new StringBuffer()).append("/res/data/switchPoint/").append(mapId).append(".txt").toString())).getInt("count")];

            for (int i = 0; i < count; ++i) {
                int[] data = file.getIntArray((new StringBuffer()).append("").append(i).toString());
                npcs[i] = createFromData(world, image, data);
            }

            file.close();
            return npcs;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Moves the hero 8 pixels along one axis chosen by its direction and applies action 4.
     * Direction 1 goes through onAction instead of setState, and any other direction value leaves
     * the hero where it is.
     */
    private void pushPlayerOut(ActorSprite hero) {
        switch (hero.direction) {
            case 0:
                hero.translate(0, -8);
                hero.setState((byte) 4);
                break;
            case 1:
                hero.translate(0, 8);
                hero.onAction(4);
                break;
            case 2:
                hero.translate(8, 0);
                hero.setState((byte) 4);
                break;
            case 3:
                hero.translate(-8, 0);
                hero.setState((byte) 4);
        }

    }

    /**
     * A constant type code of 1 for Widget callers.
     */
    public final byte getType() {
        return 1;
    }

    public final int getHeight() {
        return 1;
    }

    public final boolean isVisible() {
        return super.visible;
    }

    /**
     * Does no work; visibility is not recomputed from the viewport here.
     */
    public final void updateInView(Viewport v) {
        if (!super.visible) {
            return;
        }
    }

    public final Sprite2 getSprite() {
        return this;
    }
}
