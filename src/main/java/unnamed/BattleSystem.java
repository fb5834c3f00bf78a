package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Battle system controlling turn order, state machine, and round flow.
 *
 * <p>Manages unit spawning, turn order calculation (by speed stat), target
 * selection, action execution, rewards and battle resolution.</p>
 *
 * <h3>Unit indexing</h3>
 * <ul>
 *   <li><b>units</b>, the master array of all participants</li>
 *   <li><b>teamOne</b>, cached array of party members (kind 1)</li>
 *   <li><b>teamTwo</b>, cached array of enemy monsters (kind 2)</li>
 * </ul>
 *
 * <h3>Stage script</h3>
 * <p>When {@link FightScreen#currentStage} is set, enemy actions come from that
 * script, which is run with the stage number, the round count and extra
 * variables.</p>
 *
 * <h3>Turn order format</h3>
 * <p>turnOrder is an int[][] with 4 fields per entry:</p>
 * <pre>
 * [unitKind (1=party, 2=enemy), speedValue, unitId, facingLeft (0/1)]
 * </pre>
 * <p>Units are sorted by speed descending.</p>
 *
 * @see FightScreen       the parent screen
 * @see FightActor        individual unit representation
 * @see RewardAction      the reward calculation
 */
public final class BattleSystem {

    /** Reference to the parent FightScreen. */
    public FightScreen owner;

    /** master array of all units (allies + enemies). */
    public FightActor[] units = null;

    /** Cached ally/party subset of units[]. */
    private FightActor[] teamOne;
    /** Cached enemy subset of units[]. */
    private FightActor[] teamTwo;

    /** turnOrder array: {unitKind, speed, unitId, facingLeft} per entry, sorted by speed desc. */
    public int[][] turnOrder = null;

    /** Index of the next entry in turnOrder. */
    public int turnIndex;

    /** Set when a party member reaches a level cap below 99; cleared on construction. */
    public boolean atLevelCap;

    /** Round counter, starts at 1; passed to the stage script as "count". */
    private int roundCount = 1;

    /** Stage number passed to the stage script as "jieduan". */
    public int stage;

    /** Extra script variables; keys are lowercased when passed to the stage script. */
    private Hashtable scriptVars;

    /** On defeat, selects pending action 3 instead of 2. */
    public boolean canRevive;

    /** Passed to finishBattle(): when false, only the victory message is shown. */
    public boolean withRewards = true;

    /** Incremented each time the party's orders are complete and a new turn order is built. */
    public int boutCount = 0;

    /** Comma-delimited monster records from /res/fight/monster.txt. Read-only. */
    private static String[] monsterRecords = null;
    /** Constructs a new BattleSystem. */
    public BattleSystem(FightScreen fightScreen) {
        this.owner = fightScreen;
        this.atLevelCap = false;
    }

    /**
     * Spawns units for a battle of the given type.
     *
     * <p>type parameter selects the spawn source:</p>
     * <ul>
     *   <li><b>1</b>, spawn the player's party from the given role ids</li>
     *   <li><b>2</b>, spawn enemies from the monster records</li>
     * </ul>
     *
     * @param type  spawn source type (1=party, 2=enemies)
     * @param data  for type 1: {@code data[0] = roleIds[]}.
     *              For type 2: {@code data[0] = monsterIds[], data[1] = levels[]}
     */
    public final void spawnUnits(byte type, int[][] data) {
        int index = 0;
        // Grow or expand units[] for the new spawn batch
        if (this.units == null) {
            // New units are appended after the existing ones, so a party spawn followed by an
            // enemy spawn keeps the party at the front. teamOne and teamTwo are not rebuilt here;
            // they keep whatever unitsOfType cached first.
            this.units = new FightActor[data[0].length];
        } else {
            FightActor[] newUnits = new FightActor[this.units.length + data[0].length];
            index = this.units.length;
            System.arraycopy(this.units, 0, newUnits, 0, this.units.length);
            this.units = newUnits;
        }
        if (type == 1) {
            // Ally spawn: build from player party
            for (int pass = 0; pass < data[0].length; pass++) {
                this.units[pass + index] = new FightActor(this.owner, data[0][pass]);
                this.units[pass + index].stats = Game.teamData.findMember(data[0][pass]);
                // Any value other than -1 for buff 12 refills HP and MP before the battle starts.
                if (this.units[pass + index].stats.getBuffValue(12) != -1) {
                    this.units[pass + index].stats.restoreHpMp();
                }
                // Preload the skill resources
                if (this.units[pass + index].stats.tricks != null) {
                    ItemInfo[] equips = this.units[pass + index].stats.tricks;
                    for (int ei = 0; ei < equips.length; ei++) {
                        // Loads each trick's animation and effect files up front, so they are read
                        // before the fight rather than mid-turn.
                        GameUtils.getDataBytes("/res/fight/skill/" + FightScreen.findSkillById(equips[ei].animationId).animationImage);
                        GameUtils.getImage("/res/fight/skill/" + FightScreen.findSkillById(equips[ei].animationId).effectFile);
                    }
                }
                this.units[pass + index].applyPendingBuffs();
                this.units[pass + index].updateStateByHp();

                // Stagger party positions relative to lane center
                int laneY = FightScreen.laneY[pass];
                // unitId is set only when two or more units spawn. A lone unit keeps its
                // constructed id and is moved to the middle lane laneY[1].
                if (data[0].length >= 2) {
                    this.units[pass + index].unitId = pass;
                } else if (data[0].length == 1) {
                    laneY = FightScreen.laneY[1];
                }
                // Odd members are shifted 20 px left of sideX[0]. Enemies below mirror this with
                // +20 from sideX[1].
                this.units[pass + index].setPosition(FightScreen.sideX[0] - pass % 2 * 20, laneY);
            }
            return;
        }
        // Enemy spawn: build from monster database + levels
        for (int pass = 0; pass < data[0].length; pass++) {
            this.units[pass + index] = createMonster(data[0][pass], data[1][pass]);
            // Scaling applies only once records are ready and only to monsters whose record level
            // (field 11) is above 1.
            if (FightScreen.recordsReady && this.units[pass + index].level > 1) {
                // Scale stat 2 by the monster's level and refill HP
                Role monster = this.units[pass + index].stats;
                // The multiplier drops by one every 25 levels under integer division. HP 100 at
                // level 30 gives 100 * 4 = 400. At level 125 and above the factor is 0 or
                // negative.
                int scaleHp = (monster.getCurrentHp()) * (5 - monster.getLevel() / 25);
                if (monster.roleId == 22) {
                    // roleId 22 keeps two thirds of the scaled value, so 400 becomes 266.
                    scaleHp = 2 * scaleHp / 3;
                }
                monster.setMaxStat(2, scaleHp);
                // Refill after setting the max so the monster starts at full scaled HP.
                monster.setHp(monster.getMaxHp());
            }
            int laneY = FightScreen.laneY[pass % 3];
            if (data[0].length >= 2) {
                this.units[pass + index].unitId = pass;
            } else if (data[0].length == 1) {
                laneY = FightScreen.laneY[1];
            }
            this.units[pass + index].setPosition(FightScreen.sideX[1] + pass % 2 * 20, laneY);
            // Preload skill data for enemies too
            if (this.units[pass + index].stats.tricks != null) {
                ItemInfo[] equips = this.units[pass + index].stats.tricks;
                for (int ei = 0; ei < equips.length; ei++) {
                    GameUtils.getDataBytes("/res/fight/skill/" + FightScreen.findSkillById(equips[ei].animationId).animationImage);
                    GameUtils.getImage("/res/fight/skill/" + FightScreen.findSkillById(equips[ei].animationId).effectFile);
                }
            }
        }
    }

    /**
     * Builds or updates the turn order array, sorted by speed descending.
     *
     * <p>Each entry: {unitKind, totalSpeed, unitId, facingLeft (0/1)}.
     * First allocates the array if null; otherwise refills it in place.
     * Then sorts descending by speed.</p>
     */
    public final void buildTurnOrder() {
        if (this.turnOrder == null) {
            // The array length is fixed at the first build from units.length. The refill branch
            // assumes units has not grown since then.
            this.turnOrder = new int[this.units.length][];
            for (int i = 0; i < this.units.length; i++) {
                this.turnOrder[i] = new int[]{
                        this.units[i].unitKind,
                        this.units[i].stats.getTotalSpeed(),
                        this.units[i].unitId,
                        this.units[i].isFacingLeft ? 1 : 0
                };
            }
        } else {
            // Update existing entries (speed may have changed due to buffs)
            for (int i = 0; i < this.units.length; i++) {
                this.turnOrder[i] = new int[]{
                        this.units[i].unitKind,
                        this.units[i].stats.getTotalSpeed(),
                        this.units[i].unitId,
                        this.units[i].isFacingLeft ? 1 : 0
                };
            }
        }

        // Exchange sort: descending by speed (slot 1 of each entry)
        for (int i = 0; i < this.turnOrder.length; i++) {
            // Exchange sort, descending by speed. The strict < never swaps two equal speeds
            // directly. For example, speeds 5,9,7 end as 9,7,5.
            for (int j = this.turnOrder.length - 1; j > i; j--) {
                if (this.turnOrder[i][1] < this.turnOrder[j][1]) {
                    int[] tmp = this.turnOrder[i];
                    this.turnOrder[i] = this.turnOrder[j];
                    this.turnOrder[j] = tmp;
                }
            }
        }
    }

    /**
     * Runs the current stage script.
     * <p>The script gets the stage number as "jieduan", the round count as
     * "count" and all entries of {@link #scriptVars} with lowercased keys.</p>
     */
    private final void runStageScript() {
        // Read the current battle script and apply variables
        ArgReader ar = new ArgReader();
        // Built fresh on each call and cleared at the end.
        Hashtable vars = new Hashtable();
        vars.put("jieduan", new IntValue(this.stage));
        vars.put("count", new IntValue(roundCount));
        if (this.scriptVars != null && this.scriptVars.size() != 0) {
            Enumeration enumer = this.scriptVars.keys();
            while (enumer.hasMoreElements()) {
                Object key = enumer.nextElement();
                Object val = this.scriptVars.get(key);
                // Keys must be Strings; a key like "Gold" reaches the script as "gold".
                vars.put(((String) key).toLowerCase(), val);
            }
        }
        ar.clear();
        ar.setScript(FightScreen.currentStage);
        ar.setHandler(new TaskCommandHandler(this));
        ar.run(vars);

        vars.clear();
    }

    /**
     * Starts a battle of the given type.
     *
     * <p>type parameter:</p>
     * <ul>
     *   <li><b>2</b>, if a stage script is set (FightScreen.currentStage != null),
     *       runs it from stage 0; otherwise spawns the enemies stored in
     *       FightScreen.enemyRecords and clears them</li>
     *   <li>any other type spawns the player's party</li>
     * </ul>
     *
     * @param type   battle type
     */
    public final void setMode(byte type) {
        // Type 2: run the stage script if there is one, else spawn the stored enemies
        if (type == 2) {
            if (FightScreen.currentStage != null) {
                // Script path always starts at stage 0, and no units are spawned here.
                this.stage = 0;
                runStageScript();
                return;
            }
            // enemyRecords is consumed once and nulled, so it must be set again before the next
            // type-2 start without a script.
            spawnUnits(type, FightScreen.enemyRecords);
            FightScreen.enemyRecords = null;
            return;
        }
        spawnUnits(type, new int[][]{Game.teamData.memberIds});
    }

    /**
     * Extracts units of a specific type from the master units array into a new array.
     *
     * <p>Results are cached in teamOne/teamTwo on first call to avoid repeated
     * scanning. type 1 returns party members, type 2 returns enemies.</p>
     *
     * @param type  team type (1=party, 2=enemies)
     * @return a new array containing only units of the requested type
     */
    public final FightActor[] unitsOfType(int type) {
        // Return cached team if already built
        if (this.teamOne != null && type == 1) {
            // Cached after the first call, so later changes to units do not show here.
            return this.teamOne;
        }
        if (this.teamTwo != null && type == 2) {
            return this.teamTwo;
        }

        // Scan master array for matching kind and collect indices
        int[] indices = null;
        // At least one unit of the requested kind must exist; indices stays null otherwise.
        for (int i = 0; i < this.units.length; i++) {
            if (this.units[i].unitKind == type) {
                if (indices == null) {
                    indices = new int[]{i};
                } else {
                    indices = GameUtils.resizeArray(indices, 1);
                    indices[indices.length - 1] = i;
                }
            }
        }

        // Extract references from master array
        FightActor[] result = new FightActor[indices.length];
        for (int i = 0; i < indices.length; i++) {
            result[i] = this.units[indices[i]];
        }

        if (this.teamOne == null && type == 1) {
            this.teamOne = result;
        }
        if (this.teamTwo == null && type == 2) {
            this.teamTwo = result;
        }

        return result;
    }

    /**
     * Gets the units of the given side or of the opposite side.
     *
     * <p>When relation is 2, returns the units of the same side; otherwise
     * returns the units of the opposite side.</p>
     *
     * @param side      source unit kind (1=party, 2=enemy)
     * @param relation  2 for the same side, anything else for the opposite side
     * @return unit array
     */
    public final FightActor[] unitsForSide(int side, int relation) {
        // Relation 2 means the same side as side. Any other value means the opposite side, so
        // (1,1) yields enemies and (2,1) yields the party.
        if (relation == 2) {
            if (side == 1) {
                return unitsOfType(1);
            }
            return unitsOfType(2);
        }
        if (side == 1) {
            return unitsOfType(2);
        }
        return unitsOfType(1);
    }

    /**
     * Finds indices of all alive units in an array.
     *
     * <p>An alive unit is defined as {@code state != 4} (state 4 is dead).</p>
     *
     * @param units  unit array to filter
     * @return index array of alive units, or null if all are dead
     */
    private final int[] aliveIndices(FightActor[] units) {
        // Returns null, not an empty array, when every unit has state 4. Callers test for null.
        int[] idxs = null;
        for (int i = 0; i < units.length; i++) {
            if (units[i].state != 4) {
                if (idxs == null) {
                    idxs = new int[]{i};
                } else {
                    idxs = GameUtils.resizeArray(idxs, 1);
                    idxs[idxs.length - 1] = i;
                }
            }
        }
        return idxs;
    }

    /**
     * Returns an array of units that are not in the dead state.
     *
     * @param units  full unit array
     * @return alive units, or null if all are dead
     */
    public final FightActor[] aliveUnits(FightActor[] units) {
        FightActor[] alive = null;
        int[] idxs = aliveIndices(units);
        if (idxs != null) {
            alive = new FightActor[idxs.length];
            for (int i = 0; i < alive.length; i++) {
                alive[i] = units[idxs[i]];
            }
        }
        return alive;
    }

    /**
     * Combined: finds alive units of the same side (relation 2) or the opposite side.
     *
     * @param side      source team kind (1=party, 2=enemies)
     * @param relation  2 for the same side, anything else for the opposite side
     * @return alive units, or null if all are dead
     */
    public final FightActor[] aliveUnitsForSide(int side, int relation) {
        return aliveUnits(unitsForSide(side, relation));
    }

    /**
     * Finds a unit by its unitKind and unitId.
     *
     * <p>Scans the units of kind teamType for the one with the given unitId.
     * Used to resolve {@link #turnOrder} entries to FightActor references.</p>
     *
     * @param teamType  team kind to search
     * @param unitId    target unit id
     * @return the matching FightActor, or null if not found
     */
    public final FightActor findUnitBySlot(int teamType, int unitId) {
        // Searches only the side matching teamType, so the kind in turnOrder slot 0 picks the team
        // to search.
        FightActor[] side = unitsForSide(teamType, 2);
        for (int i = 0; i < side.length; i++) {
            if (side[i].unitId == unitId) {
                return side[i];
            }
        }
        return null;
    }

    /**
     * Selects targets for an action, combining team filtering with target pattern.
     *
     * @param side      source team kind
     * @param relation  2 for the same side, anything else for the opposite side
     * @param slot      selection slot
     * @param pattern   target pattern
     * @return selected targets, or null for an unknown pattern
     */
    public final FightActor[] selectTargets(int side, int relation, int slot, int pattern) {
        return pickTargets(aliveUnitsForSide(side, relation), slot, pattern);
    }

    /**
     * Selects one or multiple targets from a unit array based on a pattern.
     *
     * <p>pattern values:</p>
     * <ul>
     *   <li><b>1</b>, the unit whose unitId is slot, else a random one</li>
     *   <li><b>2</b>, the unit at index slot plus a random other one of the
     *       first three (the whole pool if it has at most two units)</li>
     *   <li><b>3</b>, all units in the array</li>
     * </ul>
     *
     * @param pool     alive unit pool to select from
     * @param slot     primary target slot
     * @param pattern  target pattern (1=one, 2=two, 3=all)
     * @return selected targets
     */
    private final FightActor[] pickTargets(FightActor[] pool, int slot, int pattern) {
        int idx = 0;
        switch (pattern) {
            case 1:
                FightActor[] target = new FightActor[1];
                for (int i = 0; i < pool.length; i++) {
                    // If several units share the id, the last match wins. With no match, a random
                    // alive unit is taken.
                    if (pool[i].unitId == slot) {
                        target[0] = pool[i];
                    }
                }
                if (target[0] != null) {
                    return target;
                }
                // Slot not found, fall back to random
                target[0] = pool[GameUtils.randomRange(0, pool.length - 1)];
                return target;
            case 2:
                // The second pick is drawn from indices 0 to 2 until it differs from slot. With
                // three or more units those indices are always valid, and with two or fewer the
                // whole pool is returned.
                if (pool.length > 2) {
                    FightActor[] pair = new FightActor[2];
                    pair[0] = pool[slot];
                    do {
                        idx = GameUtils.randomRange(0, 2);
                    } while (idx == slot);
                    pair[1] = pool[idx];
                    return pair;
                }
                return pool;
            case 3:
                return pool;
            default:
                return null;
        }
    }

    /**
     * Called on victory: returns the units' attached items to the catalog and,
     * if withRewards is true, grants rewards and item drops and lists them in the
     * victory message.
     */
    public final void finishBattle(boolean withRewards) {
        int i;

        // Return any attached items to the catalog
        for (i = 0; i < this.units.length; i++) {
            if (this.units[i].attachedItem != null) {
                this.owner.game.inventory.addItem(this.units[i].attachedItem, 1);
                this.units[i].attachedItem = null;
            }
        }

        // Without rewards, only show the victory message
        if (!withRewards) {
            this.owner.showMessage(new String[]{"\u6218\u6597\u80dc\u5229"});
            this.owner.busy = true;
            return;
        }

        Vector text = new Vector(4, 1);
        text.addElement("\u6218\u6597\u80dc\u5229\uff01");

        // Find the enemy with the highest level value and the matching stats level
        FightActor[] enemies = unitsOfType(2);
        int maxIndex = 0;
        int statsLevel = enemies[0].stats.getLevel();

        int maxEnemyLevel = enemies[0].level;
        for (i = 0; i < enemies.length - 1; i++) {
            if (maxEnemyLevel < enemies[i + 1].level) {
                maxIndex = i + 1;
                maxEnemyLevel = enemies[i + 1].level;
                statsLevel = enemies[i + 1].stats.getLevel();
            }
            if (maxIndex != 0 && statsLevel < enemies[i + 1].stats.getLevel()) {
                statsLevel = enemies[i + 1].stats.getLevel();
            }
        }

        // Grant rewards through RewardAction
        RewardAction reward = new RewardAction(this, text);
        reward.grantRewards(maxEnemyLevel, statsLevel, 1, 1);

        // Roll for item drops of the defeated enemies
        int[] enemyRoleIds = new int[this.teamTwo.length];
        for (int j = 0; j < enemyRoleIds.length; j++) {
            enemyRoleIds[j] = this.teamTwo[j].stats.roleId;
        }
        Item2[] drops;
        if ((drops = this.owner.game.taskLog.rollDrops(enemyRoleIds, 50)) != null) {
            // Deduplicate drop types from the pool
            Vector dropVec = new Vector();
            // Keeps the first Item2 seen for each id, so each id gets one catalog entry and one
            // message line.
            for (int i2 = 0; i2 < drops.length; i2++) {
                boolean isNew = true;
                for (int j = 0; j < dropVec.size(); j++) {
                    int id = ((Item2) dropVec.elementAt(j)).id;
                    if (id == drops[i2].id) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    dropVec.addElement(drops[i2]);
                }
            }
            // Count how many of each dropped item
            int[][] counts = new int[dropVec.size()][2];
            // Drop ids 7,7,3 give counts {7,2} and {3,1}, which add two of item 7 and one of item
            // 3.
            for (i = 0; i < dropVec.size(); i++) {
                Item2 di = (Item2) dropVec.elementAt(i);
                int id = di.id;
                counts[i][0] = id;
                for (int j = 0; j < drops.length; j++) {
                    if (id == drops[j].id) {
                        counts[i][1]++;
                    }
                }
            }
            // Distribute: add to catalog and build loot message
            for (i = 0; i < dropVec.size(); i++) {
                Item2 di2 = (Item2) dropVec.elementAt(i);
                for (int j = 0; j < counts.length; j++) {
                    if (di2.id == counts[j][0]) {
                        this.owner.game.inventory.addItem(di2, counts[j][1]);
                        text.addElement("\u83b7\u5f97" + di2.name + "X" + counts[j][1]);
                        break;
                    }
                }
            }
        }

        // Convert Vector to String[] for the message screen
        String[] msg = new String[text.size()];
        for (i = 0; i < msg.length; i++) {
            msg[i] = (String) text.elementAt(i);
        }

        this.owner.showMessage(msg);
        this.owner.busy = true;
    }

    /**
     * Ends a round: resets the turn index, counts the round, returns the
     * party's attached items, resets all units and opens menu 210 with the
     * first party member selected.
     */
    public final void endRound() {
        // Round end: turn index returns to the start and the round counter that the stage script
        // reads as "count" goes up.
        this.turnIndex = 0;
        this.roundCount++;

        // Collect any remaining items equipped during battle
        int i;
        // Unlike finishBattle, only party members return their attached items here.
        for (i = 0; i < this.teamOne.length; i++) {
            if (this.teamOne[i].attachedItem != null) {
                this.owner.game.inventory.addItem(this.teamOne[i].attachedItem, 1);
            }
            this.teamOne[i].attachedItem = null;
        }

        // Reset all units (actions and buffs)
        for (i = 0; i < this.units.length; i++) {
            // Every unit, dead or alive, has its action reset and its buffs ticked once per round.
            this.units[i].resetAction();
            this.units[i].tickBuffs();
        }

        // Open the menu, select first party member for choices
        this.owner.openMenu(210, 0);
        // Starting at -1 makes nextIndex begin at index 0 and skip dead members.
        this.owner.panel.cursor = nextIndex(this.teamOne, -1);

        // Re-enable keyboard input for the menu
        GameCanvasScreen.setKeyInputEnabled(true);
    }

    /**
     * Advances to the next alive unit in the given team array.
     *
     * <p>When the end of the team is reached or the unit already has an
     * order, resets the panel, lets the enemies choose their actions and
     * rebuilds the turn order.</p>
     *
     * @param team  team array to search
     * @param idx   current index position (-1 to start from beginning)
     * @return next alive unit index, or -1 if all done
     */
    public final int nextIndex(FightActor[] team, int idx) {
        idx++;
        // Find the next alive actor in the list
        if (idx < team.length) {
            idx = skipDeadUnits(team, idx);
        } else {
            // Past the end, the index is clamped to the last member, whose existing order then
            // ends the selection.
            idx = team.length - 1;
        }
        // A member that already holds an order (actionState[3] > 0) means the party's orders are
        // complete for this round.
        if ((team[idx].actionState != null && team[idx].actionState[3] > 0) || idx >= team.length) {
            // We've gone through the entire team, apply defaults
            this.owner.panel.reset();
            this.owner.state = 0;
            idx = -1;

            // Enemy actions come from the stage script if there is one,
            // else default actions are applied
            if (FightScreen.currentStage != null) {
                runStageScript();
            } else {
                for (int j = 0; j < this.teamTwo.length; j++) {
                    applyDefaultAction(this.teamTwo[j]);
                }
            }
            // Enemy actions are chosen before the order is rebuilt, so speeds include any changes
            // from this round.
            buildTurnOrder();
            this.boutCount++;
        }
        return idx;
    }

    /**
     * Skips dead units in the array starting from the given index,
     * wrapping around at the end of the array.
     *
     * @param units  unit array
     * @param idx    starting index
     * @return first non-dead index, or idx unchanged if it is not below units.length
     */
    public final int skipDeadUnits(FightActor[] units, int idx) {
        while (idx < units.length && units[idx].state == 4) {
            // Wraps past the end to index 0.
            idx = (idx + 1) % units.length;
        }
        return idx;
    }

    /**
     * Picks the next target index in the given direction.
     *
     * @param units   unit array
     * @param idx     current index
     * @param dir     direction passed to GameUtils.wrapIndex
     * @param wrap    if true, returns the next index even if that unit is dead
     * @return next target index
     */
    public final int stepIndex(FightActor[] units, int idx, int dir, boolean wrap) {
        idx = GameUtils.wrapIndex(idx, units.length, dir);
        if (wrap) {
            // wrap skips the state check and may land on a dead unit.
            return idx;
        }
        // If we landed on a dead unit, keep looking in the same direction
        if (units[idx].state == 4) {
            // Repeats in the same direction until an alive unit is found.
            idx = stepIndex(units, idx, dir, false);
        }
        return idx;
    }

    /**
     * Applies a default action for an enemy unit.
     * Simply calls actUnit with no skill pool and a 50 percent skill chance.
     *
     * @param unit  the enemy unit to act
     */
    public final void applyDefaultAction(FightActor unit) {
        actUnit(unit, null, 50);
    }

    /**
     * Sets an action for a unit by selecting a target and an optional skill.
     *
     * <p>Target selection logic:</p>
     * <ol>
     *   <li>Pick a party member by comparing their levels</li>
     *   <li>If the unit has tricks, roll the given percent to use a skill instead of an attack</li>
     *   <li>If using a skill, pick a random one from the pool, or from the unit's tricks if the pool is null</li>
     *   <li>For skill type 2, the target is a random unit of side 2</li>
     * </ol>
     *
     * @param unit             acting unit
     * @param skillPool        pool of skill IDs to choose from (null = any of the unit's tricks)
     * @param skillChance      percent chance to use a skill
     */
    public final void actUnit(FightActor unit, int[] skillPool, int skillChance) {
        // Side 2 with the opposite relation yields the party, so enemies target party members.
        FightActor[] targets = unitsForSide(2, 1);
        int idx = 0;

        // Pick a party target by comparing levels
        for (int i = 0; i < targets.length - 1; i++) {
            if (targets[i].stats.getLevel() > targets[i + 1].stats.getLevel()) {
                idx = i;
            } else if (targets[i].stats.getLevel() == targets[i + 1].stats.getLevel()) {
                idx = GameUtils.randomRange(0, i);
            } else {
                idx = i + 1;
            }
        }

        // Attempt skill if unit has tricks and the percent roll succeeds
        if (unit.stats.tricks != null && GameUtils.rollPercent(skillChance)) {
            ItemInfo skill = null;
            if (skillPool == null) {
                int idx2 = GameUtils.randomRange(0, unit.stats.tricks.length - 1);
                skill = unit.stats.tricks[idx2];
            } else {
                int skillId = GameUtils.randomElement(skillPool);
                // With a pool, the skill must be one of the unit's tricks; findTrick resolves the
                // id.
                skill = unit.stats.findTrick(skillId);
            }
            // Type 2 skills target a random unit of side 2
            if (skill.kind == 2) {
                // The index is drawn across the full enemy team, dead units included.
                idx = GameUtils.randomRange(0, unitsOfType(2).length - 1);
            }
            unit.setAction(idx, skill.kind, skill.id);
            return;
        }
        // Pure damage attack
        unit.setAction(idx, 0, 0);
    }

    /**
     * Battle state machine update.
     *
     * <p>Does nothing while the owner is busy. If both sides have alive
     * units, processes the next unit in the turn order, or ends the round
     * when all have acted. If one side has no alive units, resolves victory
     * or defeat.</p>
     */
    public final void refresh() {
        // busy holds the machine while an action plays out and is set after each finished
        // action.
        if (this.owner.busy) {
            return;
        }

        FightActor[] allies = aliveUnitsForSide(1, 2);
        // Relation 1 from side 1 gives the enemies.
        FightActor[] enemies = aliveUnitsForSide(1, 1);

        // One side has no alive units: resolve battle
        if (allies != null && enemies != null) {
            // Both have alive units: process turn order
            if (this.turnIndex >= this.turnOrder.length) {
                // The round ends only after floating numbers have cleared.
                if (this.owner.floatingNumbers == null) {
                    endRound();
                }
                return;
            }

            // Skip dead units in turn order
            FightActor unit = findUnitBySlot(this.turnOrder[this.turnIndex][0],
                    this.turnOrder[this.turnIndex][2]);
            if (unit.state == 4) {
                this.turnIndex++;
                this.owner.busy = false;
                // Dead entries are passed over in the same call by recursion, so one update can
                // skip several.
                refresh();
                return;
            }

            // Update unit state
            if (unit.updateAction()) {
                this.turnIndex++;
                // An action whose actionState[1] is -1 lets the next unit go without holding the
                // flag.
                if (unit.actionState[1] == -1) {
                    this.owner.busy = false;
                    return;
                }
                this.owner.busy = true;
                return;
            }
            return;
        }

        // --- Battle over: resolve ---
        if (this.owner.floatingNumbers != null) {
            return;
        }

        // Checked first, so a battle where both sides are empty counts as a win.
        if (enemies == null) {
            // Player wins
            this.owner.pendingAction = 3;
            finishBattle(this.withRewards);
            return;
        }

        // Player loses, handle defeat
        this.roundCount++;
        this.owner.pendingAction = this.canRevive ? 3 : 2;

        // The revive offer needs at least 30000 gold; below that only the message is shown.
        int gold = this.owner.game.inventory.money;
        // Offer the revive dialog if gold >= 30000
        if (gold >= 30000) {
            this.owner.eventState = 1;
            this.owner.showMessage(
                    new String[]{"\u6218\u6597\u5931\u8d25\uff01\u5931\u53bb3\u4e07\u91d1\u94b1\uff0c\u4fbf\u53ef\u539f\u5730\u590d\u6d3b\uff01"},
                    (byte) 6);
            this.owner.subScreen.setAnswers(new int[]{-1});
        } else {
            this.owner.showMessage(new String[]{"\u6218\u6597\u5931\u8d25\uff01\u91d1\u94b1\u4f4e\u4e8e30000\uff0c\u65e0\u6cd5\u4f7f\u7528\u91d1\u94b1\u590d\u6d3b\uff01"});
        }
        return;

    }

    /**
     * Gets the unit of the last processed turn order entry.
     * @return that FightActor, or null if no entry was processed
     */
    public final FightActor currentActor() {
        FightActor unit = null;
        // turnIndex points past the last processed entry, so index turnIndex - 1 is used. Values 0
        // and above length give null.
        if (this.turnIndex <= this.turnOrder.length && this.turnIndex - 1 >= 0) {
            unit = findUnitBySlot(this.turnOrder[this.turnIndex - 1][0],
                    this.turnOrder[this.turnIndex - 1][2]);
        }
        return unit;
    }

    /**
     * Creates a monster unit from the monster database by ID and level.
     *
     * <p>Loads monster records from /res/fight/monster.txt on first call.
     * Each record is a comma-delimited line:</p>
     * <pre>
     * [0]=monsterId, [1],[2]=passed to FightActor, [3]=flag (1=true),
     * [4]=passed to Role.create, [5]=points value, [6]=array data,
     * [7]..[10]=formulas for stats 1 to 4 in the level variable "g",
     * [11]=unit level value
     * </pre>
     *
     * @param monsterId  monster identifier
     * @param level      level for stat scaling
     * @return configured monster unit, or null if not found
     */
    private final FightActor createMonster(int monsterId, int level) {
        // Lazy-load monster database
        if (monsterRecords == null) {
            // Loaded once and shared by every BattleSystem through the static array.
            PropertyFile rec = PropertyFile.open("/res/fight/monster.txt");
            int count = rec.getInt("count");
            monsterRecords = new String[count];
            for (int i = 0; i < count; i++) {
                monsterRecords[i] = rec.getString(Integer.toString(i));
            }
        }

        FightActor unit = null;
        ArgReader ar = null;
        for (int i = 0; i < monsterRecords.length; i++) {
            String[] fields = GameUtils.splitString(monsterRecords[i], ",");

            // The first record with a matching id wins. If none matches, null is returned.
            if (Integer.parseInt(fields[0]) != monsterId) {
                continue;
            }

            unit = new FightActor(this.owner, fields[2], fields[1], Integer.parseInt(fields[3]) == 1);
            // Record level (field 11) is separate from the stats level passed to Role.create;
            // spawnUnits and finishBattle read it.
            unit.level = Integer.parseInt(fields[11]);
            unit.stats = Role.create(monsterId, fields[4], level, (int[]) GameUtils.parseArrayData(fields[6]));
            unit.stats.setPoints(Integer.parseInt(fields[5]));

            // A failing formula is swallowed. Stats set so far remain, HP and MP are not restored,
            // and the unit is still returned.
            try {
                ar = new ArgReader();
                Hashtable vars = new Hashtable();
                vars.put("g", new IntValue(level));
                // Stats 1 to 4 come from formulas in the level variable g
                unit.stats.setStat(1, 0,
                        ((IntValue) ar.evaluate(fields[7], vars)).value);
                unit.stats.setStat(2, 0,
                        ((IntValue) ar.evaluate(fields[8], vars)).value);
                unit.stats.setStat(3, 0,
                        ((IntValue) ar.evaluate(fields[9], vars)).value);
                unit.stats.setStat(4, 0,
                        ((IntValue) ar.evaluate(fields[10], vars)).value);
                unit.stats.restoreHpMp();

                vars.clear();
            } catch (Exception e) {
            }
            break;
        }
        return unit;
    }

    /**
     * Prepares party units at the start of each round.
     *
     * <p>Gives 1 HP to party members with 0 HP, clears buffs, resets stat
     * bonuses, and learns the next level of each trick if there is one.</p>
     */
    public final void applyResults() {
        // Ensure all party members have at least 1 HP
        for (int i = 0; i < this.teamOne.length; i++) {
            // Members downed in the last battle start this one with 1 HP. teamOne must already be
            // cached.
            if (this.teamOne[i].stats.getCurrentHp() == 0) {
                this.teamOne[i].stats.addHp(1);
            }
        }

        // Clear buffs, reset bonuses, learn the next trick levels for all party members
        FightActor[] party = unitsOfType(1);
        for (int i = 0; i < party.length; i++) {
            party[i].clearBuffs();
            party[i].stats.resetBonuses();
            ItemInfo[] equips;
            if ((equips = party[i].stats.tricks) != null) {
                for (int j = 0; j < equips.length; j++) {
                    ItemInfo skill;
                    // Null slots and tricks without a next level are skipped.
                    if (equips[j] == null || (skill = equips[j].nextLevel()) == null) {
                        continue;
                    }
                    party[i].stats.learnSkill(skill.id);
                }
            }
        }
    }

    /**
     * Frees all internal references for garbage collection.
     */
    public final void reset() {
        this.units = null;
        this.teamOne = null;
        this.teamTwo = null;
        this.turnOrder = null;
        // The owner is cleared too, so this instance must not be used after reset.
        this.owner = null;
        System.gc();
    }
}
