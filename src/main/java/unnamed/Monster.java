/*
 * Models a map NPC that loadNpcs builds from a per-map property file using one of two data-driven
 * constructors, and that the world then ticks through updateLogic and paints through paintHead.
 * Each tick, updateLogic sets nearPlayer from a range check around the hero, and keyPressed acts
 * only on that flag, so a talk key works only after a tick has seen the hero close by. Whether the
 * NPC shows is decided in setActive from hidden film or task id ranges and hideAtLevel, all tested
 * against CharacterSprite.refSprite.id or the task log. The static hintShown flag lets paintHead
 * reveal a hidden NPC at most once for all NPCs. missionIds and talkIds are read in parallel by
 * index to offer missions and pick talk ids, and patrol and wander movement are both paced by
 * pauseTimer through isPauseOver.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster extends ActorSprite {

    /**
     * Kind 5 moves 14 pixels per step and every other kind moves 4. Kind 1 draws its indicator on
     * the maps in showOnStages, and kind 4 deactivates itself in aiMode 0 once the hero comes in
     * range.
     */
    public int kind;
    /**
     * Returned by getId, and compared with Task.publishNpcId to decide which sub missions this NPC
     * publishes.
     */
    private int roleId;
    /** Sheet layout of the sprite-sheet constructor; row i holds the frames of direction i. */
    private int cols;
    /**
     * Stays 0 for NPCs from the other constructors. turnToPlayerDir falls back to frame 0 when the
     * sheet has fewer rows than the wanted direction needs.
     */
    private int rows;
    /**
     * updateLogic treats 0 as standing, 1 as patrolling patrolPoints and 2 as wandering; value 5
     * only prints, and any other value does nothing.
     */
    public int aiMode = 0;
    /**
     * Holds the two [x, y] targets from the moveN key, and aiMode 1 needs it non-null.
     * walkPatrolRoute also overwrites single coordinates here when the NPC is blocked.
     */
    public int[][] patrolPoints = null;
    /**
     * Ticks left before movement resumes, counted down by isPauseOver and never left below zero.
     */
    private int pauseTimer = 0;
    /**
     * Index into patrolPoints of the current target, alternating 0, 1, 0.
     */
    private int routeIndex = 0;
    /**
     * Rewritten on each updateLogic tick in aiModes 0 to 2; keyPressed reacts only while it is
     * true.
     */
    private boolean nearPlayer;
    /**
     * Parallel to talkIds: sendPendingMissions and pickTalkId both read talkIds[i] for
     * missionIds[i], so talkIds must be at least as long.
     */
    private int[] missionIds;
    private int[] talkIds;
    /**
     * Map ids on which a kind 1 NPC draws its indicator.
     */
    private int[] showOnStages;
    /**
     * When positive, setActive hides the NPC while refSprite is null or its id is at most this
     * value. For example, with 5 the NPC is hidden at id 5 and shown at id 6.
     */
    private int hideAtLevel;
    /**
     * Filled by loadNpcs only for collision-data NPCs, and all false unless a dirN key exists.
     * Entry d lets turnToPlayerDir face direction d, and it must be non-null for any NPC with
     * fixedPosition set.
     */
    public boolean[] canFaceDir;
    /** Set by ScriptRunner for film sprites built from a fight-role sheet. */
    public boolean fightSprite;
    /**
     * Static, so it is shared by every NPC: once paintHead reveals one task-hidden NPC, setActive
     * keeps all task-hidden NPCs hidden.
     */
    private static boolean hintShown = false;
    /**
     * Flat inclusive pairs {lo, hi, lo, hi, ...} of refSprite.id values during which setActive
     * hides the NPC; "3|5,9|9" becomes {3, 5, 9, 9}.
     */
    public int[] hiddenFilmRanges = null;
    /**
     * Flat inclusive pairs of task ids. loadNpcs sets this only when no film ranges were given.
     */
    private int[] hiddenTaskRanges = null;
    /**
     * A strip eight frames wide. drawIndicator clips to one frame width and slides the image left
     * by indicatorOffsetX to show one frame at a time.
     */
    public Image indicatorImage = GameUtils.getCachedImage("/res/map/misc/icn.png");
    /**
     * Moves on by one frame width every third paint and returns to 0 once it passes 144. With a
     * frame width of 24, it runs 0, 24, ..., 144 and then resets at 168.
     */
    public int indicatorOffsetX = 0;
    public int indicatorFrame = 0;

    /**
     * Builds an NPC from a single image plus collision data. fixedPosition true makes
     * turnToPlayerDir use canFaceDir and selectFrame. hideAtLevel is assigned before setActive, so
     * only that check can hide it here, because the range arrays are still null.
     */
    public Monster(GameWorld gameWorld, int roleId, int gx, int gy, int direction, int aiMode, Image npcImage, byte[] collisionData, int[] talkIds, int[] missionIds, int hideAtLevel, int kind, int[] showOnStages) {
        super(gameWorld, collisionData, npcImage);
        posX = gx;
        posY = gy;
        this.roleId = roleId;
        setPosition(gx, gy);
        this.kind = kind;
        this.showOnStages = showOnStages;
        selectFrame(direction);
        this.hideAtLevel = hideAtLevel;
        setActive(true);
        this.fixedPosition = true;
        this.aiMode = aiMode;
        this.talkIds = talkIds;
        this.missionIds = missionIds;
        // moveStep is the pixel distance of every translate in onAction, wanderRandomly and the
        // arrival tolerance of walkPatrolRoute.
        switch (kind) {
            case 5: {
                moveStep = 14;
                break;
            }
            default: {
                moveStep = 4;
                break;
            }
        }
    }

    /**
     * direction is not used. aiMode, kind and talkIds keep their defaults, so this NPC
     * stands still and never opens a talk.
     */
    public Monster(GameWorld gameWorld, int roleId, int x, int y, int direction, Image image, byte[] collisionData) {
        this(gameWorld, roleId, x, y, image, collisionData);
        moveStep = 4;
    }

    /**
     * Gives no talk or mission data, so kind and aiMode stay 0 and the NPC only stands. moveStep
     * is not assigned here.
     */
    public Monster(GameWorld gameWorld, int roleId, int x, int y, Image image, byte[] collisionData) {
        super(gameWorld, collisionData, image);
        posX = x;
        posY = y;
        this.roleId = roleId;
        setPosition(x, y);
        this.fixedPosition = true;
        setActive(true);
    }

    /**
     * Frames are sheet width / cols by sheet height / rows, so cols and rows must be non-zero.
     * fixedPosition false switches turnToPlayerDir to row-based frames, and direction is passed
     * straight to setFrameIndex.
     */
    public Monster(GameWorld gameWorld, int roleId, int gx, int gy, int direction, int aiMode, Image sheetImage, int cols, int rows, int[] talkIds, int[] missionIds, int hideAtLevel, int kind, int[] showOnStages) {
        super(gameWorld, sheetImage, sheetImage.getWidth() / cols, sheetImage.getHeight() / rows);
        posX = gx;
        posY = gy;
        this.roleId = roleId;
        setPosition(gx, gy);
        this.fixedPosition = false;
        this.cols = cols;
        this.rows = rows;
        setFrameIndex(direction);
        this.hideAtLevel = hideAtLevel;
        setActive(true);
        this.aiMode = aiMode;
        this.talkIds = talkIds;
        this.missionIds = missionIds;
        this.showOnStages = showOnStages;
        this.kind = kind;
        switch (kind) {
            case 5:
                moveStep = 14;
                break;
            default: {
                moveStep = 4;
                break;
            }
        }
    }

    /**
     * Always returns false; direction is ignored.
     */
    public final boolean load(int direction) {
        return false;
    }

    /**
     * Builds the NPCs from /res/data/npc/<mapId>.txt and returns null if that file cannot be
     * read. "count" sizes the array and each NPC's fields are under its index key. The optional
     * keys talkN, taskN, unvisbleFilmN, unvisbleTaskSubN, dirN and moveN are skipped when absent
     * or "false".
     */
    public static final Monster[] loadNpcs(GameWorld gameWorld, int mapId) {
        PropertyFile props = null;
        String[] tokens = null;
        int[] moveArr = null;
        try {
            props = PropertyFile.open((new StringBuffer()).append("/res/data/npc/").append(mapId).append(".txt")
                    .toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (props != null) {
            // Each index from 0 to count - 1 must have its own fields line under the key of that
            // number.
            Monster[] npcs = new Monster[props.getInt("count")];
            String talkVal = null;
            for (int idx = 0; idx < npcs.length; idx++) {
                String[] info = props.getFields(Integer.toString(idx));
                int[] talkArr = null;
                int[] taskArr = null;
                talkVal = props.getString((new StringBuffer()).append("talk").append(idx).toString());
                if (talkVal != null && !talkVal.equals("false")) {
                    talkArr = props.getIntArray((new StringBuffer()).append("talk").append(idx).toString());
                }
                talkVal = props.getString((new StringBuffer()).append("task").append(idx).toString());
                if (talkVal != null && !talkVal.equals("false")) {
                    taskArr = props.getIntArray((new StringBuffer()).append("task").append(idx).toString());
                }
                talkVal = props.getString((new StringBuffer()).append("unvisbleFilm").append(idx).toString());
                int[] filmIds = null;
                if (talkVal != null && !talkVal.equals("false")) {
                    // Each comma-separated "lo|hi" pair fills two slots. A pair with a single
                    // number leaves its second slot at 0.
                    String[] pairs = null;
                    pairs = GameUtils.splitString(talkVal, ",");
                    filmIds = new int[pairs.length * 2];
                    for (int i = 0; i < pairs.length; i++) {
                        String[] nums = GameUtils.splitString(pairs[i], "|");
                        for (int j = 0; j < nums.length; j++) {
                            filmIds[2 * i + j] = Integer.parseInt(nums[j]);
                        }
                    }
                }
                talkVal = props.getString((new StringBuffer()).append("unvisbleTaskSub").append(idx).toString());
                int[] taskSubIds = null;
                if (talkVal != null && !talkVal.equals("false")) {
                    String[] pairs = null;
                    pairs = GameUtils.splitString(talkVal, ",");
                    taskSubIds = new int[pairs.length * 2];
                    for (int i = 0; i < pairs.length; i++) {
                        String[] nums = GameUtils.splitString(pairs[i], "|");
                        for (int j = 0; j < nums.length; j++) {
                            taskSubIds[2 * i + j] = Integer.parseInt(nums[j]);
                        }
                    }
                }
                // The literal "null" in field 6 marks a sheet NPC: fields 0 to 4 are roleId, x, y,
                // direction and aiMode, 5 is the image under /res/npc/, 7 and 8 are cols and rows,
                // 9 is hideAtLevel, 10 is kind and 11 is the stage list.
                if (info[6].equals("null")) {
                    String[] stageTokens;
                    // Stage lists are "|"-separated ids, so "2|7" becomes {2, 7}.
                    int[] levels = new int[(stageTokens = GameUtils.splitString(info[11], "|")).length];
                    for (int i = 0; i < levels.length; i++) {
                        levels[i] = Integer.parseInt(stageTokens[i]);
                    }
                    npcs[idx] = new Monster(gameWorld, Integer.parseInt(info[0]), Integer.parseInt(info[1]), Integer
                            .parseInt(info[2]), Integer.parseInt(info[3]), Integer.parseInt(info[4]), GameUtils.getCachedImage((new StringBuffer())
                                    .append("/res/npc/").append(info[5]).toString()), Integer.parseInt(info[7]), Integer
                                            .parseInt(info[8]), talkArr, taskArr, info.length > 9 ? Integer.parseInt(info[9]) : 0, Integer
                                                    .parseInt(info[10]), levels);
                    if (!info[12].equals("false")) {
                        Integer.parseInt(info[12]);
                    }
                } else {
                    // Collision-data NPCs keep hideAtLevel in field 7, kind in 8 and the stage
                    // list in 9.
                    String[] stageTokens;
                    int[] levels = new int[(stageTokens = GameUtils.splitString(info[9], "|")).length];
                    for (int i = 0; i < levels.length; i++) {
                        levels[i] = Integer.parseInt(stageTokens[i]);
                    }
                    int method = 0;
                    // Field 5 is first tried as given. On null, both the image and the collision
                    // data in field 6 are loaded from under /res/npc/, so the two always come from
                    // the same place.
                    Image image = GameUtils.getImage(info[5]);
                    if (image == null) {
                        method = 1;
                        image = GameUtils.getCachedImage((new StringBuffer()).append("/res/npc/").append(info[5])
                                .toString());
                    }
                    byte[] collisionData = null;
                    switch (method) {
                        case 0:
                            collisionData = GameUtils.getDataBytes(info[6]);
                            break;
                        case 1:
                            collisionData = GameUtils.getDataBytes((new StringBuffer()).append("/res/npc/")
                                    .append(info[6]).toString());
                            break;
                    }
                    npcs[idx] = new Monster(gameWorld, Integer.parseInt(info[0]), Integer.parseInt(info[1]),
                            Integer.parseInt(info[2]), Integer.parseInt(info[3]), Integer.parseInt(info[4]), image, collisionData, talkArr, taskArr, info.length > 7 ? Integer
                                    .parseInt(info[7]) : 0, Integer.parseInt(info[8]), levels);
                    if (!info[10].equals("false")) {
                        Integer.parseInt(info[10]);
                    }
                    // The first four fields of dirN are compared with "t". For example, fields t,
                    // f, f, t allow directions 0 and 3 only.
                    npcs[idx].canFaceDir = new boolean[4];
                    talkVal = props.getString((new StringBuffer()).append("dir").append(idx).toString());
                    if (talkVal != null && !talkVal.equals("false")) {
                        tokens = props.getFields((new StringBuffer()).append("dir").append(idx).toString());
                        for (int i = 0; i < 4; i++) {
                            npcs[idx].canFaceDir[i] = tokens[i].equals("t");
                        }
                    }
                }
                // Film ranges win: task ranges are dropped when both keys are given.
                if (filmIds != null) {
                    npcs[idx].hiddenFilmRanges = filmIds;
                } else if (taskSubIds != null) {
                    npcs[idx].hiddenTaskRanges = taskSubIds;
                }
                talkVal = props.getString((new StringBuffer()).append("move").append(idx).toString());
                moveArr = null;
                if (talkVal != null && !talkVal.equals("false")) {
                    moveArr = props.getIntArray((new StringBuffer()).append("move").append(idx).toString());
                }
                // moveN must hold at least four ints, x0, y0, x1, y1, forming the two patrol
                // targets.
                if (moveArr != null) {
                    npcs[idx].patrolPoints = (new int[][]{new int[]{moveArr[0], moveArr[1]},
                                new int[]{moveArr[2], moveArr[3]}});
                }
                // Runs setActive again now that the hidden ranges are assigned, because the
                // constructor's call could see only hideAtLevel.
                npcs[idx].setActive(true);
            }
            return npcs;
        }
        return null;
    }

    /**
     * Offers the missions this NPC can publish and returns true if a dialog was shown. A main
     * mission (type 0) counts when its id is above currentTask[0]. A sub mission counts when
     * it is not in state 1, was published by this roleId and is ready. excluded marks the
     * excluded entries.
     */
    public final boolean sendPendingMissions() {
        if (missionIds == null) {
            return false;
        }
        int offerCount = 0;
        Task[] missions = new Task[missionIds.length];
        boolean[] excluded = new boolean[missionIds.length];
        for (int i = 0; i < missionIds.length; i++) {
            missions[i] = world.game.taskLog.getTask(missionIds[i]);
            // A main mission is offered only past the current main task. With currentTask[0] at 3,
            // mission 4 is offered and mission 3 is excluded.
            if (missions[i].type == 0) {
                if (missionIds[i] > world.game.taskLog.currentTask[0]) {
                    offerCount++;
                    System.out.println((new StringBuffer()).append("main ").append(missionIds[i]).append("aaa").append(world.game.taskLog.currentTask[0]).toString());
                } else {
                    excluded[i] = true;
                }
            } else {
                System.out.println((new StringBuffer()).append("mission[i].publishNpcID").append(missions[i].publishNpcId).append("roleID").append(roleId).toString());
                if (!world.game.taskLog.isInState(missionIds[i], 1) && missions[i].publishNpcId == roleId && world.game.taskLog.isAvailable(missionIds[i])) {
                    offerCount++;
                    System.out.println((new StringBuffer()).append("sub").append(missionIds[i]).append("aaa").append(world.game.taskLog.currentTask[0]).toString());
                } else {
                    excluded[i] = true;
                }
            }
        }
        if (offerCount > 0) {
            String[] missionNames = new String[offerCount];
            int[] rewards = new int[offerCount];
            int j = 0;
            // Compacts the offered entries in order. For example, missionIds {4, 7, 9} with 7
            // excluded gives the names of 4 and 9 and the answers talkIds[0] and talkIds[2].
            for (int i = 0; i < missions.length; i++) {
                if (!excluded[i]) {
                    missionNames[j] = missions[i].name;
                    rewards[j] = talkIds[i];
                    j++;
                }
            }
            Dialog dia = new Dialog();
            dia.texts = missionNames;
            dia.answers = rewards;
            dia.type = 4;
            dia.phase = 2;
            world.showDialog(dia);
            return true;
        }
        return false;
    }

    /**
     * Turns the NPC to face the hero by mapping hero direction 0 to 1 and 2 to 3, and the reverse.
     * A fixed NPC turns only where canFaceDir allows and otherwise reselects its current frame. A
     * sheet NPC jumps to the first frame of that direction's row. For example, with cols 3 and
     * rows 2, hero direction 0 gives frame 3 and hero direction 2 falls back to frame 0. State 4
     * is set even when the NPC is inactive.
     */
    private static final void turnToPlayerDir(CharacterSprite hero, Monster monster) {
        if (monster.active) {
            if (monster.fixedPosition) {
                switch (hero.direction) {
                    case(0): {
                        if (monster.canFaceDir[1]) {
                            monster.selectFrame(1);
                        } else {
                            monster.selectFrame(monster.direction);
                        }
                        break;
                    }
                    case(1):
                        if (monster.canFaceDir[0]) {
                            monster.selectFrame(0);
                        } else {
                            monster.selectFrame(monster.direction);
                        }
                        break;
                    case(2):
                        if (monster.canFaceDir[3]) {
                            monster.selectFrame(3);
                        } else {
                            monster.selectFrame(monster.direction);
                        }
                        break;
                    case(3):
                        if (monster.canFaceDir[2]) {
                            monster.selectFrame(2);
                        } else {
                            monster.selectFrame(monster.direction);
                        }
                        break;
                }
            } else {
                switch (hero.direction) {
                    case(0): {
                        if (monster.rows > 1) {
                            monster.setFrameIndex(monster.cols * 1);
                        } else {
                            monster.setFrameIndex(0);
                        }
                        break;
                    }
                    case(1):
                        monster.setFrameIndex(monster.cols * 0);
                        break;
                    case(2):
                        if (monster.rows > 3) {
                            monster.setFrameIndex(monster.cols * 3);
                        } else {
                            monster.setFrameIndex(0);
                        }
                        break;
                    case(3):
                        if (monster.rows > 2) {
                            monster.setFrameIndex(monster.cols * 2);
                        } else {
                            monster.setFrameIndex(0);
                        }
                        break;
                }
            }
        }
        monster.setState((byte) 4);
    }

    /**
     * Returns a talk id from talkIds. Without missionIds: a single entry is returned as is,
     * and otherwise entry 1 is used when refSprite exists with id >= 0, else entry 0. With
     * missionIds: the entry at the index of the first available, unfinished mission, which assumes
     * talkIds is at least as long as missionIds.
     */
    private final int pickTalkId() {
        if (missionIds == null) {
            if (talkIds.length == 1) {
                return talkIds[0];
            }
            if (CharacterSprite.refSprite == null) {
                return talkIds[0];
            }
            if (CharacterSprite.refSprite.id >= 0) {
                return talkIds[1];
            }
        } else {
            // For example, missionIds {4, 7} with 4 finished and 7 available returns talkIds[1].
            // If no mission matches, the method falls through to talkIds[0].
            for (int i = 0; i < missionIds.length; i++) {
                if (world.game.taskLog.isAvailable(missionIds[i])) {
                    if (!world.game.taskLog.isFinished(missionIds[i])) {
                        return talkIds[i];
                    }
                }
            }
        }
        return talkIds[0];
    }

    /**
     * Only key code 19 is handled, and only while nearPlayer is true. A mission offer takes
     * priority over talk. Talking sets state 7, which stops updateLogic from switching back to
     * state 6, and returning true tells the caller the key was consumed.
     */
    public final boolean keyPressed(int keyCode) {
        switch (keyCode) {
            case 19: {
                if (nearPlayer) {
                    if (sendPendingMissions()) {
                        setHeadVisible(false, 0);
                        setState((byte) 4);
                        return true;
                    }
                    if (talkIds != null) {
                        turnToPlayerDir(GameWorld.hero, this);
                        setState((byte) 7);
                        world.choose(pickTalkId(), 0);
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Steps in the current direction, turning to nextDirection first. A change of direction forces a
     * 60 pause while the NPC stands in state 4. isPauseOver counts down on every call and is
     * called twice per tick while the direction differs, so the pause drains by two per tick.
     */
    public final void turnAndStep(int nextDirection) {
        if (nextDirection != direction) {
            if (isPauseOver()) {
                pauseTimer = 60;
            }
        }
        if (isPauseOver()) {
            if (nextDirection != direction) {
                selectFrame(nextDirection);
            }
            onAction(direction);
        } else {
            setState((byte) 4);
        }
    }

    /**
     * Walks along one axis toward patrolPoints[routeIndex]. For example, with moveStep 4, position
     * (100, 50) and target (120, 52), x is off by 20 and y by 2, so the NPC steps with direction
     * 3. A target within moveStep on both axes, or off by more on both, takes the pause branch
     * instead.
     */
    private final void walkPatrolRoute() {
        int nextDirection = 0;
        // Records the current coordinate as the new limit on the side it was walking toward, then
        // reverses. Walking direction 0 at posY 80 sets patrolPoints[1][1] to 80 and turns to
        // direction 1.
        if (isBlocked()) {
            switch (direction) {
                case 0:
                    patrolPoints[1][1] = posY;
                    nextDirection = 1;
                    break;
                case 1:
                    patrolPoints[0][1] = posY;
                    nextDirection = 0;
                    break;
                case 2:
                    patrolPoints[0][0] = posX;
                    nextDirection = 3;
                    break;
                case 3:
                    patrolPoints[1][0] = posX;
                    nextDirection = 2;
                    break;
            }
            turnAndStep(nextDirection);
            return;
        }
        if (Math.abs(posX - patrolPoints[routeIndex][0]) > moveStep
                && Math.abs(posY - patrolPoints[routeIndex][1]) <= moveStep) {
            if (posX < patrolPoints[routeIndex][0]) {
                turnAndStep(3);
                return;
            } else {
                turnAndStep(2);
                return;
            }
        } else if (Math.abs(posX - patrolPoints[routeIndex][0]) <= moveStep
                && Math.abs(posY - patrolPoints[routeIndex][1]) > moveStep) {
            if (posY < patrolPoints[routeIndex][1]) {
                turnAndStep(0);
                return;
            } else {
                turnAndStep(1);
            }
        } else if (isPauseOver()) {
            setState((byte) 5);
            pauseTimer = 60;
            ++routeIndex;
            if (routeIndex > 1) {
                routeIndex = 0;
            }
            return;
        } else {
            setState((byte) 4);
            return;
        }
    }

    private final void wanderRandomly() {
        if (isFrozen()) {
            selectFrame(direction);
            return;
        }
        // On a block, the NPC takes a random facing, backs off one step against its direction and
        // waits 50 ticks.
        if (isBlocked()) {
            switch (direction) {
                case 0:
                    selectFrame(GameUtils.randomRange(0, 3));
                    translate(0, -moveStep);
                    break;
                case 1:
                    selectFrame(GameUtils.randomRange(0, 3));
                    translate(0, moveStep);
                    break;
                case 2:
                    selectFrame(GameUtils.randomRange(0, 3));
                    translate(moveStep, 0);
                    break;
                case 3:
                    selectFrame(GameUtils.randomRange(0, 3));
                    translate(-moveStep, 0);
                    break;
            }
            this.playAnimation(1, (byte) 2);
            pauseTimer = 50;
        }
        // No step is taken while the pause is still counting down.
        if (!isPauseOver()) {
            return;
        }
        switch (direction) {
            case 0:
                if (Math.abs(posY - posY) == 0) {
                    playAnimation(direction, (byte) 1);
                }
                translate(0, moveStep);
                break;
            case 1:
                if (Math.abs(posY - posY) == 0) {
                    playAnimation(direction, (byte) 1);
                }
                translate(0, -moveStep);
                break;
            case 2:
                if (Math.abs(posX - posX) == 0) {
                    playAnimation(direction, (byte) 1);
                }
                translate(-moveStep, 0);
                break;
            case 3:
                if (Math.abs(posX - posX) == 0) {
                    playAnimation(direction, (byte) 1);
                }
                translate(moveStep, 0);
                break;
        }
        // Past a map edge, plays the animation of the direction that walks back in: 2 lowers x, 3
        // raises x, 1 lowers y and 0 raises y.
        if (posX > world.getMapWidth()) {
            this.playAnimation(2, (byte) 1);
        } else if (posX <= 0 - moveStep) {
            this.playAnimation(3, (byte) 1);
        } else if (posY > world.getMapHeight()) {
            this.playAnimation(1, (byte) 1);
        } else if (posY < 0) {
            this.playAnimation(0, (byte) 1);
        }
    }

    public final void reset() {
    }

    /**
     * Decrements before testing, so from n it first returns true on call n + 1; from 60 that is
     * the 61st call. It then keeps returning true, because the value is clamped at 0.
     */
    private final boolean isPauseOver() {
        --pauseTimer;
        if (pauseTimer < 0) {
            pauseTimer = 0;
            return true;
        }
        return false;
    }

    private final boolean isFrozen() {
        return (false);
    }

    /**
     * True while the hero's bounds come within 16 pixels of this NPC's bounds.
     */
    private final boolean isPlayerInRange(CharacterSprite hero) {
        return GameUtils.rectsOverlap(getBoundsLeft() - 16, getBoundsTop() - 16, getBoundsWidth() + 32, getBoundsHeight() + 32,
                hero.getBoundsLeft(), hero.getBoundsTop(), hero.getBoundsWidth(), hero.getBoundsHeight());
    }

    /**
     * Direction 0 adds moveStep to y, 1 subtracts it, 2 subtracts it from x and 3 adds it; any
     * other value does not move the NPC.
     */
    public final void onAction(int checkDirection) {
        switch (checkDirection) {
            case 0: {
                translate(0, moveStep);
                break;
            }
            case 1: {
                translate(0, -moveStep);
                break;
            }
            case 2:
                translate(-moveStep, 0);
                break;
            case 3:
                translate(moveStep, 0);
                break;
        }
    }

    public final boolean isBlocked() {
        return false;
    }

    /**
     * In every moving mode the NPC stops walking while the hero is in range. State 6 is set only
     * when there is talk to offer, and never during state 7 or while the head is shown.
     */
    public final void updateLogic() {
        switch (this.aiMode) {
            case 0: { // not move
                if (isPlayerInRange(GameWorld.hero)) {
                    nearPlayer = true;
                    if (talkIds != null && animState != 7 && !showHead) {
                        setState((byte) 6);
                    }
                    switch (kind) {
                        case 4: {
                            // Calls the base setActive directly, which skips this class's range
                            // and level checks.
                            super.setActive(false);
                            break;
                        }
                    }
                    return;
                }

                // In world.menuType 3 the current animation state is left untouched.
                if (world.menuType != 3) {
                    this.setState((byte) 4);
                }
                nearPlayer = false;

                break;
            }
            case 1: { // 来回走动
                if (isPlayerInRange(GameWorld.hero)) {
                    nearPlayer = true;
                    if (talkIds != null && this.animState != 7 && !showHead) {
                        setState((byte) 6);
                    }
                } else {
                    nearPlayer = false;
                    // State 5 is set before moving; walkPatrolRoute and turnAndStep may replace it
                    // with state 4 while a pause runs.
                    setState((byte) 5);
                    walkPatrolRoute();
                }
                break;
            }
            case 2: { // 随机走动
                if (isPlayerInRange(GameWorld.hero)) {
                    nearPlayer = true;
                    if (talkIds != null && this.animState != 7 && !showHead) {
                        setState((byte) 6);
                    }
                } else {
                    nearPlayer = false;
                    setState((byte) 5);
                    wanderRandomly();
                }
                break;
            }
            case 5: {
                System.out.println("ldlldflkfldlk");
            }
        }
    }

    /**
     * Film ranges are tested only when refSprite exists. Otherwise task ranges apply, shown only
     * before hintShown is set and while a matching task is active. hideAtLevel is checked last.
     * For example, ranges {3, 5} hide the NPC at id 4 but not at id 6.
     */
    public final void setActive(boolean active) {

        this.active = active;
        if (this.active) {
            if (hiddenFilmRanges != null && CharacterSprite.refSprite != null) {
                for (int i = 0; i < hiddenFilmRanges.length / 2; i++) {
                    if (CharacterSprite.refSprite.id >= hiddenFilmRanges[i * 2]
                            && CharacterSprite.refSprite.id <= hiddenFilmRanges[i * 2 + 1]) {
                        this.active = false;
                        break;
                    }
                }
            } else if (hiddenTaskRanges != null) {
                if (!hintShown) {
                    this.active = hasTaskInRange();
                } else {
                    this.active = false;
                }
            }
        }
        if (this.active && hideAtLevel > 0 && (CharacterSprite.refSprite == null || hideAtLevel >= CharacterSprite.refSprite.id)) {
            this.active = false;
        }
    }

    /**
     * True when any non-null task from getActiveTasks(1) has an id inside any inclusive pair;
     * false when either list is null.
     */
    private final boolean hasTaskInRange() {
        Task[] tasks = world.game.taskLog.getActiveTasks(1);
        if (tasks == null) {
            return false;
        }
        if (hiddenTaskRanges == null) {
            return false;
        }
        for (int i = 0; i < hiddenTaskRanges.length / 2; i++) {
            for (int i1 = 0; i1 < tasks.length; i1++) {
                if (tasks[i1] != null) {
                    if (tasks[i1].id >= hiddenTaskRanges[2 * i + 0]
                            && tasks[i1].id <= hiddenTaskRanges[2 * i + 1]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final int getId() {
        return this.roleId;
    }

    /**
     * The frame counter advances before any early return, so the animation keeps running on each
     * call even when nothing is drawn. A kind 1 NPC draws at most once per call and then skips the
     * mission marker.
     */
    private final void drawIndicator(Graphics g) {

        indicatorFrame++;
        if (indicatorFrame % 3 == 0) {
            indicatorOffsetX += indicatorImage.getWidth() / 8;
            if (indicatorOffsetX > 48 * 3) {
                indicatorOffsetX = 0;
                indicatorFrame = 0;
            }
        }
        if (kind == 1) {
            for (int i = 0; i < showOnStages.length; i++) {
                if (GameWorld.mapId == showOnStages[i]) {
                    // The clip is one frame wide and centred for an 18-pixel marker; cameraX
                    // and cameraY are subtracted from the map position. Anchor 20 is
                    // Graphics.TOP | Graphics.LEFT.
                    g.setClip(posX + (this.getWidth() - 18) / 2 - GameWorld.cameraX, posY - indicatorImage.getHeight() - GameWorld.cameraY, indicatorImage.getWidth() / 8, indicatorImage.getHeight());
                    g.drawImage(indicatorImage, posX + (this.getWidth() - 18) / 2 - GameWorld.cameraX - indicatorOffsetX, posY - indicatorImage.getHeight() - GameWorld.cameraY, 20);
                    GameUtils.resetClip(g);
                    return;
                }
            }
        }
        if (missionIds == null) {
            return;
        }
        // find the first sub-mission this NPC can currently publish
        int temp = 0;
        while (temp < missionIds.length) {
            if (!world.game.taskLog.isInState(missionIds[temp], 1)) {
                if (world.game.taskLog.getTask(missionIds[temp]).publishNpcId == roleId) {
                    if (world.game.taskLog.isAvailable(missionIds[temp])) {
                        break;
                    }
                }
            }
            temp++;
        }

        // No marker is drawn unless some mission is publishable by this NPC.
        if (temp >= missionIds.length) {
            return;
        }
        // This marker sits 5 pixels higher than the kind 1 marker. It is drawn only when
        // missionIds[0] is in state 0 and the NPC is not in state 6.
        if (this.missionIds != null && this.animState != 6 && world.game.taskLog.getTaskState(missionIds[0]) == 0) {
            g.setClip(posX + (this.getWidth() - 18) / 2 - GameWorld.cameraX, posY - indicatorImage.getHeight() - GameWorld.cameraY - 5, indicatorImage.getWidth() / 8, indicatorImage.getHeight());
            g.drawImage(indicatorImage, posX + (this.getWidth() - 18) / 2 - GameWorld.cameraX - indicatorOffsetX, posY - indicatorImage.getHeight() - GameWorld.cameraY - 5, 20);
        }
        GameUtils.resetClip(g);
    }

    /**
     * Draws the base head first. Active NPCs add the indicator except in menuType 2 or states 6
     * and 7. When called on an inactive NPC whose task range matches, it reveals that NPC through
     * the base setActive and sets hintShown, which stops any later reveal.
     */
    public final void paintHead(Graphics g) {
        super.paintHead(g);
        if (active) {
            if (world.menuType != 2) {
                if (this.animState != 7 && this.animState != 6) {
                    drawIndicator(g);
                }
            }
        } else {
            if (!hintShown) {
                if (hasTaskInRange()) {
                    super.setActive(true);
                    hintShown = true;
                }
            }
        }
    }
}
