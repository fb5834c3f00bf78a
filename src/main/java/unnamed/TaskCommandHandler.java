/*
 * Runs script commands against the current battle. dispatch maps a command id to a handler, and
 * each handler reads its arguments in order with ArgReader.next and casts them to the expected
 * Value type. It then changes fighters or BattleSystem fields. Fighters are found through findUnit
 * in the cached units array, which addHero refreshes after spawning. Every handler except getBuff
 * and getHp returns null.
 */
package unnamed;

import java.util.Vector;

public final class TaskCommandHandler extends Action {

    private FightActor[]    units;
    private BattleSystem        game;

    public TaskCommandHandler(BattleSystem g) {
        // Each command's position in names is the id that dispatch switches on; for example,
        // "setcontor" sits at 9 and "setTalk" at 13.
        names = new String[]{
            "getBuff", "setmp", "sethp", "setact", "setdefan",
            "setspeed", "setcrit", "setdodge", "gethp", "setcontor",
            "addBuff", "addHero", "setJD", "setTalk", "randomContor",
            "randomAllContor", "removeBuff", "setVisble", "setHortation", "setIsFail",
            "addPath", "reLife", "setPath"
        };
        // units caches g.units for findUnit and must be re-read whenever the game's actor list
        // changes.
        units         = g.units;
        game        = g;
    }

    public final Value dispatch(Vector args, int id) {
        // Ids with no case here (3 to 7 and 20 to 22) fall through and return null without reading
        // any arguments.
        switch(id){
            case 0: return getBuff(args);
            case 1: return setMp(args);
            case 2: return setHp(args);
            case 8: return getHp(args);
            case 9: return setContor(args);
            case 10: return addBuff(args);
            case 11: return addHero(args);
            case 12: return setJD(args);
            case 13: return setTalk(args);
            case 14: return randomContor(args);
            case 15: return randomAllContor();
            case 16: return removeBuff(args);
            case 17: return setVisible(args);
            case 18: return setHortation(args);
            case 19: return setIsFail(args);
        }
        return null;
    }

    public final Value setIsFail(Vector args){
        boolean failed = ((BooleanValue)ArgReader.next(args)).value;
        // setIsFail writes its single boolean into canRevive, and setHortation writes its boolean
        // into withRewards.
        game.canRevive = failed;
        return null;
    }

    public final Value setHortation(Vector args){
        boolean enabled = ((BooleanValue)ArgReader.next(args)).value;
        game.withRewards = enabled;
        return null;
    }

    public final Value setVisible(Vector args){
        int actorId = ((IntValue)ArgReader.next(args)).value;
        boolean visible = ((BooleanValue)ArgReader.next(args)).value;
        findUnit(actorId).setSpriteActive(visible);
        return null;
    }

    public final Value setJD(Vector args){
        int stage = ((IntValue)ArgReader.next(args)).value;
        // The integer argument replaces game.stage outright.
        game.stage = stage;
        return null;
    }

    public final Value removeBuff(Vector args){
        int actorId = ((IntValue)ArgReader.next(args)).value;
        int buffId = ((IntValue)ArgReader.next(args)).value;
        FightActor actor = findUnit(actorId);
        // The buff is removed only if the actor currently holds one with that id; otherwise the
        // call does nothing.
        if(actor.findBuff(buffId) != null )actor.removeBuff(actor.findBuff(buffId));
        return null;
    }

    public final Value addBuff(Vector args) {
        int actorId     = ((IntValue) ArgReader.next(args)).value;
        int kind = ((IntValue) ArgReader.next(args)).value;
        int type = ((IntValue) ArgReader.next(args)).value;
        int effectId = ((IntValue) ArgReader.next(args)).value;
     

        FightActor actor = findUnit(actorId);
        // An unknown actor id makes this command a no-op.
        if (actor == null) return null;

        actor.addBuff(FightScreen.findBuffById(kind).copyWith(type, effectId));

        return null;
    }

    public final BooleanValue getBuff(Vector args) {
        int actorId     = ((IntValue) ArgReader.next(args)).value;
        int buffId     = ((IntValue) ArgReader.next(args)).value;

        // Answers true when the actor holds a buff with buffId and false otherwise.
        if(findUnit(actorId).findBuff(buffId) == null)return new BooleanValue(false);
        return new BooleanValue(true);
    }

    public final Value setMp(Vector args) {
        int actorId     = ((IntValue) ArgReader.next(args)).value;
        int value     = ((IntValue) ArgReader.next(args)).value;

        FightActor actor = findUnit(actorId);
        // Same setStat call as setHp, but with 3 in place of 2 as the second argument.
        actor.stats.setStat(6, 3, value);
        return null;
    }

    public final Value addHero(Vector args) {
        // The argument is a two-dimensional NestedArray of IntValues. Each row is flattened to an
        // int[], so [[1,2],[3]] becomes {{1,2},{3}}, and rows may differ in length.
        NestedArray heros     = (NestedArray) ArgReader.next(args);
        int[][] heroArr = new int[heros.elements.length][];
        for(int i = 0; i < heroArr.length; i++){
            NestedArray h = (NestedArray)heros.elements[i];
            heroArr[i] = new int[h.elements.length];
            for(int j = 0; j < heroArr[i].length;j++){
                heroArr[i][j] = ((IntValue)(h.elements[j])).value;
            }
        }

        game.spawnUnits((byte)2,heroArr);
        // Re-read the actor array so findUnit can see the heroes just added.
        units = game.units;

        return null;
    }
    public final Value setHp(Vector args) {
        int actorId     = ((IntValue) ArgReader.next(args)).value;
        int value     = ((IntValue) ArgReader.next(args)).value;

        FightActor actor = findUnit(actorId);
        actor.stats.setStat(6, 2, value);
        return null;
    }
    
    public final Value randomContor(Vector args) {
        int actorId     = ((IntValue) ArgReader.next(args)).value;
        // When ArgReader.next yields null, actUnit gets null and 60. A list of ints is instead
        // converted and passed with 100.
        Object arg = ArgReader.next(args);
        if(arg != null)
        {
            NestedArray items     = (NestedArray)arg;
            int[] arr = new int[items.elements.length];
            for(int i =0 ; i < arr.length;i++){
                arr[i] = ((IntValue)items.elements[i]).value;
            }
            game.actUnit(findUnit(actorId),arr,100);
        }else{
            game.actUnit(findUnit(actorId),null,60);
        }
        return null;
    }

    public final Value randomAllContor() {
        // Every actor returned by unitsOfType(2) gets the same call that randomContor makes
        // without a list.
        FightActor[] actors = game.unitsOfType(2);
        for(int i=0;i<actors.length;i++){
             game.actUnit(actors[i],null,60);
        }
        return null;
    }

    public final Value setContor(Vector args) {
        // Arguments are the actor id, the target id and the action, plus a skill id when the
        // action is 1. Target ids arrive one-based and are decremented, while -1 asks for a random
        // target.
        int actorId     = ((IntValue) ArgReader.next(args)).value;
        int targetId     = ((IntValue) ArgReader.next(args)).value;
        int action     = ((IntValue) ArgReader.next(args)).value;
        FightActor actor = findUnit(actorId);
        int skillId= 0;
        if(action == 1){
            // Action 1 takes a fourth argument, the skill id, and that skill's kind then
            // replaces the action code.
            skillId = ((IntValue) ArgReader.next(args)).value;
            // the skill's target side replaces the action code
            action = actor.stats.findTrick(skillId).kind;
            // For skill kind 1 the random pick comes from unitsOfType(1), and for kind 2 from
            // unitsOfType(2). Any other kind keeps -1.
            if(targetId == -1){
                FightActor[] target = null;
                if(action  == 1){
                    target = game.unitsOfType(1);
                    // A random target is picked only for kind-2 actors. Otherwise targetId stays -1.
                    if(actor.unitKind == 2){

                        targetId  = target[GameUtils.randomRange(0, target.length-1)].unitId;

                    }
                }else if(action == 2){
                    target = game.unitsOfType(2);
                    if(actor.unitKind == 2){
                        targetId  = target[GameUtils.randomRange(0, target.length-1)].unitId;
                    }
                }
            }else{
                // Example: a target id of 3 becomes index 2.
                targetId --;
            }
        }else{
            // Action 0 always targets side 1, picking at random when targetId is -1.
            if(action == 0){
                if(targetId == -1){
                    FightActor[] target = game.unitsOfType(1);
                    targetId = target[GameUtils.randomRange(0, target.length-1)].unitId;

                }else{
                    targetId --;
                }
            }
        }
        // Actions other than 0 and 1 keep targetId exactly as passed, with no decrement.
        // actionState is then set to {target, action, skill, 0}, reusing the existing array when
        // there is one.
        if( actor.actionState == null ){
            actor.actionState = new int[]{ targetId , action, skillId, 0 };
        }else{
            actor.actionState[0] = targetId;actor.actionState[1] = action;actor.actionState[2] = skillId;actor.actionState[3]=0;
        }
        return null;
    }



    /**
     * Maps a script actor id to a fighter. Ids 4 and up name unitKind 2 with unitId id-4, and ids
     * 3 and below name unitKind 1 with unitId id-1. Example: 5 finds kind-2 unit 1 and 2 finds
     * kind-1 unit 1. Returns null when nothing matches.
     */
    private final FightActor findUnit(int actorId) {
        for (int i = 0; i < units.length; i++) {
            if(actorId > 3){
                if (units[i].unitKind == 2 && units[i].unitId == actorId -4) {
                    return units[i];
                }
            }else{
                if (units[i].unitKind == 1 && units[i].unitId == actorId -1) {
                    return units[i];
                }
            }
            
        }
        return null;
    }

   
    public final IntValue getHp(Vector args) {
        // Returns the fighter's current HP as an IntValue after printing it to standard output.
        int id     = ((IntValue) ArgReader.next(args)).value;
        System.out.println("psid"+id+"aaa"+this.findUnit(id).stats.getCurrentHp());
        return new IntValue(this.findUnit(id).stats.getCurrentHp());
    }

    public final Value setTalk(Vector args) {
        int actorId     = ((IntValue) ArgReader.next(args)).value;

        // The second argument is a NestedArray of StringItems, and their text fields become the
        // talk lines in order.
        NestedArray itemsArr     = (NestedArray) ArgReader.next(args);
        String[] talks = new String[itemsArr.elements.length];
        for(int i = 0;i < talks.length;i++){
            talks[i] = ((StringItem)(itemsArr.elements[i])).text;
        }
        FightActor actor = this.findUnit(actorId);

        // The talk ui has one section with one row per line, each using the speaker's
        // portraitId.
        DataTable ui = new DataTable();
        ui.rowCount = 0;
        ui.selectedIndex = 1;
        ui.counts    = new int[1][];
        ui.levels     = new int[1][];
        ui.costs     = new int[1][];
        ui.rewards  = new int[1][];
        ui.labels  = new String[1][];
        ui.dialogLines       = null;


        // Each row gets the speaker's roleId, level 1, cost 0, reward -1 and the line text as its
        // label.
        for (int s = 0; s < 1; s++) {
            int itemCount = talks.length;
            ui.counts[s]    = new int[itemCount];
            ui.levels[s]     = new int[itemCount];
            ui.costs[s]     = new int[itemCount];
            ui.rewards[s]  = new int[itemCount];
            ui.labels[s]  = new String[itemCount];

            for (int i = 0; i < itemCount; i++) {
                ui.counts[s][i]= actor.stats.roleId;
                ui.levels[s][i]      = 1;
                ui.costs[s][i]       = 0;
                ui.rewards[s][i]      = -1;
                ui.labels[s][i] = talks[i];
            }
        }
        return null;

    }



}
