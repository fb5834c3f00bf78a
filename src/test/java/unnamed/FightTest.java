/*
 * Plays fights through GameDriver and the battle code, running in name order on one shared game.
 * The tests cover a Slime beaten by attacks, a Boss that refuses a skill without spirit and
 * refuses flight, the 30000-gold revive and then game over, the fight shop and the level cap, and
 * skill and Bomb damage. b and c continue the Boss fight that toBoss starts; d starts a new game,
 * and e starts the Boss fight again from where d's Slime fell. f calls the battle code directly
 * inside that Boss fight, while g and h build an action and a layer stack of their own. Panel
 * states used: 210 command bar, 207 target choice, 201 skill list, 203 shop; sceneId 2 is the map
 * and 3 the fight.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J21 fights and J22 their end. Map 1: a roaming level-10 Slime (monster 1) waits at (240,330); the NPC 头目 at
 * (290,200) ends talk 60 with auto_boss,2 (a Boss that fells a hero of level 6 or below at one blow).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        // The world is not kept; every test reads the game through GameCanvasScreen paths instead.
        newGame();
    }

    static Object fight() throws Exception {
        // Can be null outside a fight, which is why IN_FIGHT checks it before reading its panel.
        return get("GameCanvasScreen.gameManager.fightScene");
    }

    static int ui() throws Exception {
        return ((Integer) get(fight(), "panel.state")).intValue();
    }

    static Object lead() throws Exception {
        return call(get("Game.teamData"), "getLeader", new Object[0]);
    }

    static int lead(String m) throws Exception {
        return ((Integer) call(lead(), m, new Object[0])).intValue();
    }

    static int money() throws Exception {
        return getInt("GameCanvasScreen.gameManager.inventory.money");
    }

    static String tip() throws Exception {
        return ((String[]) get(fight(), "subScreen.dialog.texts"))[0];
    }

    /** Holds a key until the check passes. */
    static void walk(int key, Check until) throws Exception {
        // The key is held rather than pressed, so the hero keeps moving until the check passes.
        display().keyPressed(key);
        try {
            waitFor("walk", until, 10000);
        } finally {
            // Released in finally, so a walk that times out does not leave the key held into the
            // next step.
            display().keyReleased(key);
            sleep(200);
        }
    }

    static void walk(int key, final String f, final int to) throws Exception {
        // The direction of the comparison is fixed from the start. For example, posY 300 walking
        // to 135 gives more = false, and the walk ends once posY is 135 or less.
        final boolean more = hero(f) < to;
        walk(key, new Check() { public boolean ok() throws Exception { return more ? hero(f) >= to : hero(f) <= to; } });
    }

    static final Check IN_FIGHT = new Check() { public boolean ok() throws Exception {
        // All four must hold, since the fight scene and its panel appear after sceneId switches to
        // 3.
        return getInt("GameCanvasScreen.sceneId") == 3 && "Game".equals(screen()) && fight() != null && get(fight(), "panel") != null; } };

    /** Waits for the command bar or a message after the turn has played. */
    static void turn() throws Exception {
        waitFor("turn", new Check() { public boolean ok() throws Exception {
            // A turn is over when a message is open, or when the command bar (210) is back with
            // the fight scene in state 1.
            return ((Boolean) get(fight(), "subScreenActive")).booleanValue() || ui() == 210 && getInt("GameCanvasScreen.gameManager.fightScene.state") == 1; } }, 20000);
    }

    static final Check ON_MAP = new Check() { public boolean ok() throws Exception {
        return getInt("GameCanvasScreen.sceneId") == 2 && "Game".equals(screen()); } };

    static void toSlime() throws Exception {
        walk(UP, "posY", 135);
        walk(RIGHT, "posX", 236);
        // Walking down continues until the Slime starts the fight; after that, the command bar
        // must show.
        walk(DOWN, IN_FIGHT);
        sleep(1000);
        assertEquals(210, ui());
    }

    /**
     * Attacks until the fight is won; returns the victory texts. Each round is seeded: a level-1 hero's first
     * blow fells the Slime, and the reward roll then draws equipment, of which reward level 10 has none.
     */
    static String[] attackToWin() throws Exception {
        do {
            press(FIRE);
            assertEquals("attack asks for a target", 207, ui());
            // The random source is reseeded with 34 after the attack is chosen and before the
            // target is confirmed, so every round's rolls repeat.
            call(get("GameUtils.random"), "setSeed", new Object[] { Long.valueOf(34) });
            press(FIRE);
            turn();
        } while (!((Boolean) get(fight(), "subScreenActive")).booleanValue());
        return (String[]) get(fight(), "subScreen.dialog.texts");
    }

    @Test
    public void a_roamingEnemyBeatenByAttacks() throws Exception {
        int money = money(), level = lead("getLevel");
        set(type("Game"), "expMultiplier", Integer.valueOf(2));
        toSlime();
        String[] won = attackToWin();
        assertEquals("the backdrop of map 1", Boolean.TRUE, get(fight(), "backdropSprite.active"));
        assertEquals("战斗胜利！", won[0]);
        assertTrue(won[1].endsWith("经验") && won[2].endsWith("金币"));
        press(FIRE, won.length);
        waitFor("map", ON_MAP, 20000);
        // The gold figure is the text with its first two and last two characters cut off. For
        // example, a text of the form XX120金币 gives 120, which must be the exact rise in money.
        assertEquals("the gold announced, once", money + Integer.parseInt(won[2].substring(2, won[2].length() - 2)), money());
        assertTrue("level up", lead("getLevel") > level);
        assertNotNull("from level 1 past 3, skill 28", call(lead(), "findTrick", new Object[] { Integer.valueOf(28) }));
        assertNotNull("past level 7 on the paid double experience, skill 29", call(lead(), "findTrick", new Object[] { Integer.valueOf(29) }));
        set(type("Game"), "expMultiplier", Integer.valueOf(0));
        // The first counter reads 1 once the roaming Slime has been beaten.
        assertEquals("the enemy is gone", 1, ((int[]) get("GameCanvasScreen.gameManager.counters"))[0]);
    }

    /** From the spot where the Slime was beaten, past the level-up tips, talks to 头目 with 30000 gold in the purse. */
    static void toBoss() throws Exception {
        sleep(1000);
        // Level-up tips from test a may still be open; each press pages one away before walking.
        while (((Boolean) get(get("GameCanvasScreen.gameManager.gameScene"), "showingTip")).booleanValue()) {
            press(FIRE);
        }
        walk(UP, "posY", 200);
        walk(RIGHT, "posX", 272);
        set(get("GameCanvasScreen.gameManager.inventory"), "money", Integer.valueOf(30000));
        press(FIRE);
        press(FIRE);
        waitFor("boss", IN_FIGHT, 20000);
        sleep(1000);
    }

    static int bossHp() throws Exception {
        // Unit 1 is the Boss and unit 0 is the hero, as f also assumes.
        return ((Integer) call(get(((Object[]) get(fight(), "battle.units"))[1], "stats"), "getCurrentHp", new Object[0])).intValue();
    }

    @Test
    public void b_bossRefusesShortSpiritAndFlight() throws Exception {
        toBoss();
        press(RIGHT);
        press(FIRE);
        assertEquals("skill list", 201, ui());
        // The second skill in the list costs more spirit than the hero has.
        press(DOWN);
        press(FIRE);
        assertEquals("灵力值不足！", tip());
        press(FIRE);
        assertEquals(201, ui());
        press(SOFT_RIGHT);
        assertEquals("right soft key undoes", 210, ui());
        // From the command bar, three steps right reach flight, which the Boss refuses.
        press(RIGHT, 3);
        press(FIRE);
        assertEquals("不能逃跑！", tip());
        press(FIRE);
        assertEquals(210, ui());
    }

    @Test
    public void c_lossRevivesFor30000ThenEndsTheGame() throws Exception {
        // Four steps left go back from flight to attack; the two presses then choose attack and
        // confirm the target.
        press(LEFT, 4);
        press(FIRE);
        press(FIRE);
        turn();
        assertTrue(tip().startsWith("战斗失败！失去3万金钱"));
        // The left soft key accepts the revive, which takes all 30000 gold.
        press(SOFT_LEFT);
        assertEquals("失去3万金钱，复活成功！", tip());
        assertEquals(0, money());
        assertTrue("revived", lead("getCurrentHp") > 0);
        // One press closes the message, then two more choose attack and confirm the target again.
        press(FIRE, 3);
        turn();
        assertTrue(tip().startsWith("战斗失败！金钱低于30000"));
        press(FIRE);
        waitForScreen("PurchasePanel", 5000);
        press(SOFT_LEFT);
        sleep(2500);
        // The purchase panel's confirm does not revive the hero, so hp stays 0; the right soft key
        // then gives up and the game ends.
        assertEquals("the paid revive is not granted", 0, lead("getCurrentHp"));
        press(SOFT_RIGHT);
        waitForScreen("MenuScreen", 20000);
        assertNull("game over", get("GameCanvasScreen.gameManager"));
    }

    @Test
    public void d_shopShortOfMoneyAndLevelCap() throws Exception {
        newGame();
        // 24 levels on top of level 1 put the hero at the cap of 25, so the win below asks about
        // the cap.
        call(lead(), "levelUp", new Object[] { Integer.valueOf(24) });
        toSlime();
        set(get("GameCanvasScreen.gameManager.inventory"), "money", Integer.valueOf(0));
        press(RIGHT, 3);
        press(FIRE);
        assertEquals("shop", 203, ui());
        press(FIRE);
        press(FIRE);
        assertEquals("余额不足，是否购买金币？", tip());
        // Declining closes the question and spends nothing; the second right soft key leaves the
        // shop.
        press(SOFT_RIGHT);
        assertEquals("the question can be declined", Boolean.FALSE, get(fight(), "subScreenActive"));
        assertEquals(0, money());
        press(SOFT_RIGHT);
        press(LEFT, 3);
        String[] won = attackToWin();
        press(FIRE, won.length);
        assertEquals("你的等级已到了等级上限，是否开通等级上限功能？", tip());
        // The question is accepted and the purchase panel confirmed, yet maxLevel must stay 25.
        press(SOFT_LEFT);
        waitForScreen("PurchasePanel", 5000);
        press(SOFT_LEFT);
        sleep(2500);
        press(SOFT_RIGHT);
        waitFor("map", ON_MAP, 20000);
        assertEquals("the cap stays", 25, getInt("Role.maxLevel"));
    }

    /** Skill 27 spends its 6 spirit, hits with its own power and raises attack for two rounds; a Bomb bought in the fight's shop hits as skill 100. */
    @Test
    public void e_skillAndBombHitTheBoss() throws Exception {
        toBoss();
        int mp = lead("getCurrentMp"), hp = bossHp();
        press(RIGHT);
        press(FIRE);
        // The first skill in the list is skill 27.
        press(FIRE);
        assertEquals("the skill asks for a target", 207, ui());
        press(FIRE);
        turn();
        assertEquals("spirit spent", mp - 6, lead("getCurrentMp"));
        assertTrue("the skill's own damage", bossHp() < hp - 100);
        // The attack bonus is 500 right after the skill; e checks below that it is back to 0 by
        // the Bomb's turn.
        assertEquals("its attack buff 9 for two rounds", 500, ((Integer) get(lead(), "attackBonus")).intValue());
        hp = bossHp();
        press(RIGHT, 2);
        press(FIRE);
        press(RIGHT, 2);
        press(FIRE);
        press(FIRE);
        // The trailing space is part of the shop's success text.
        assertEquals("成功购买 ", tip());
        press(FIRE);
        press(SOFT_RIGHT);
        press(LEFT);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals("the Bomb asks for a target", 207, ui());
        press(FIRE);
        turn();
        assertTrue("the Bomb's damage", bossHp() < hp - 100);
        assertEquals("the attack restored", 0, ((Integer) get(lead(), "attackBonus")).intValue());
    }

    static Object buff(int id, int sign, int amount, boolean percent) throws Exception {
        // Every field is set directly, and trigger is always 6, so each test buff differs only in
        // id, sign, amount and percent.
        Object buff = type("Buff").newInstance();
        set(buff, "id", Integer.valueOf(id));
        set(buff, "sign", Integer.valueOf(sign));
        set(buff, "amount", Integer.valueOf(amount));
        set(buff, "percent", Boolean.valueOf(percent));
        set(buff, "trigger", Integer.valueOf(6));
        return buff;
    }

    /**
     * The fight's own code on Slimes made beside the Boss: buff 14 leaves a skipping unit alone, a finite stack keeps a
     * permanent buff permanent, a dying unit drops every buff, a group skill hits each target by its own defense, and
     * the rewards follow the Boss (level 3, no gold) ahead of Slimes of level 1 and 2.
     */
    @Test
    public void f_buffsGroupSkillAndRewardsOfSeveralEnemies() throws Exception {
        Object battle = get(fight(), "battle"), hero = ((Object[]) get(battle, "units"))[0], boss = ((Object[]) get(battle, "units"))[1];
        Object slime = call(battle, "createMonster", new Object[] { Integer.valueOf(1), Integer.valueOf(10) });
        Object other = call(battle, "createMonster", new Object[] { Integer.valueOf(1), Integer.valueOf(10) });
        // An actionState[1] of -1 marks the Slime as skipping its action; buff 14 must leave that
        // value alone.
        call(slime, "setAction", new Object[] { Integer.valueOf(0), Integer.valueOf(-1), Integer.valueOf(0) });
        call(buff(14, 2, 0, false), "applyOnce", new Object[] { slime });
        assertEquals("still skips", -1, ((int[]) get(slime, "actionState"))[1]);
        call(slime, "addBuff", new Object[] { buff(16, -1, 5, true) });
        call(slime, "addBuff", new Object[] { buff(16, 2, 5, true) });
        // A sign of -1 marks the buff permanent; adding the same id with a sign of 2 must not
        // replace it.
        assertEquals("still permanent", -1, ((Integer) get(call(slime, "findBuff", new Object[] { Integer.valueOf(16) }), "sign")).intValue());
        call(slime, "addBuff", new Object[] { buff(17, 2, 7, false) });
        call(slime, "die", new Object[0]);
        // Buff 17 raises critBonus by 7, so a 0 here shows that dying dropped it along with buff
        // 16.
        assertEquals("the second buff dropped too", 0, ((Integer) get(slime, "stats.critBonus")).intValue());
        Object targets = Array.newInstance(type("FightActor"), 2);
        Array.set(targets, 0, boss);
        Array.set(targets, 1, other);
        set(hero, "targets", targets);
        set(hero, "target", boss);
        set(get(boss, "stats"), "defenseBonus", Integer.valueOf(20000));
        set(hero, "skillData", call(type("Inventory"), "getTrick", new Object[] { Integer.valueOf(28) }));
        // Reseeded with 34 before the skill hit, as in attackToWin, so the damage roll repeats.
        call(get("GameUtils.random"), "setSeed", new Object[] { Long.valueOf(34) });
        call(hero, "onIntChanged", new Object[] { Integer.valueOf(9) });
        set(get(boss, "stats"), "defenseBonus", Integer.valueOf(0));
        assertTrue("the Slime's own low defense", ((Integer) get(hero, "pendingDamage")).intValue() > 30);
        set(other, "level", Integer.valueOf(2));
        Object enemies = Array.newInstance(type("FightActor"), 3);
        Array.set(enemies, 0, boss);
        Array.set(enemies, 1, slime);
        Array.set(enemies, 2, other);
        set(battle, "teamTwo", enemies);
        // Finishing the fight with the three enemies builds the victory texts that are checked
        // below.
        call(battle, "finishBattle", new Object[] { Boolean.TRUE });
        String[] won = (String[]) get(fight(), "subScreen.dialog.texts");
        assertEquals("战斗胜利！", won[0]);
        for (int i = 1; i < won.length; i++) {
            assertFalse("a Boss gives no gold", won[i].endsWith("金币"));
        }
    }

    /** An action stepped past its last step starts it again; a two-part condition waits for both parts; the next event's mto sets its own heading. */
    @Test
    public void g_actionStepsAndConditions() throws Exception {
        Object sprite = type("Sprite2").getConstructor(new Class[] { byte[].class, javax.microedition.lcdui.Image.class }).newInstance(new Object[] {
            call(type("GameUtils"), "readResource", new Object[] { "/res/film/shanMore.sprite" }), call(type("GameUtils"), "loadImage", new Object[] { "/res/film/shanMore.png" }) });
        Object action = type("ActorScript").getConstructor(new Class[] { type("Sprite2") }).newInstance(new Object[] { sprite });
        // A single step, so nextStep goes past the last one; after the draw, stepIndex must wrap
        // back to 0.
        call(action, "setSteps", new Object[] { new int[][] { { 0, 0, 0 } } });
        call(action, "nextStep", new Object[0]);
        call(action, "draw", new Object[] { javax.microedition.lcdui.Image.createImage(240, 320).getGraphics() });
        assertEquals(0, ((Integer) get(action, "stepIndex")).intValue());

        assertEquals(Boolean.FALSE, call(action, "checkCondition", new Object[] { "f>=0&x==999" }));
        // Asked a second time, so a part that held on the first call cannot make the whole
        // condition pass later.
        assertEquals("only one part holds", Boolean.FALSE, call(action, "checkCondition", new Object[] { "f>=0&x==999" }));

        call(sprite, "setPosition", new Object[] { new Integer(0), new Integer(0) });
        call(action, "checkCondition", new Object[] { "mto 100,0" });
        int x = ((Integer) get(sprite, "posX")).intValue();
        assertTrue(x > 0);
        // Flags are reset so the next mto is handled as a new event with its own heading.
        call(action, "resetFlags", new Object[0]);
        call(action, "checkCondition", new Object[] { "mto -100,0" });
        assertTrue("heads left", ((Integer) get(sprite, "posX")).intValue() < x);
    }

    /** The fight screen's layer stack drops finished actions in one pass, each of them, and finds no slot for a layer it lacks. */
    @Test
    public void h_layerStackDropsFinishedActions() throws Exception {
        Object log = type("LayerStack").newInstance();
        Object[] actions = new Object[3];
        for (int i = 0; i < 3; i++) {
            // The sprite is null because the stack only checks finished and never draws these
            // actions.
            actions[i] = type("ActorScript").getConstructor(new Class[] { type("Sprite2") }).newInstance(new Object[] { null });
            set(actions[i], "finished", Boolean.TRUE);
        }
        call(log, "add", new Object[] { actions[0] });
        call(log, "add", new Object[] { actions[1] });
        // The third action was never added, so the stack has no slot for it.
        assertEquals(-1, call(log, "indexOf", new Object[] { actions[2] }));
        call(log, "paint", new Object[] { javax.microedition.lcdui.Image.createImage(240, 320).getGraphics() });
        // One paint drops both finished actions, so layerCount reaches 0.
        assertEquals(0, ((Integer) get(log, "layerCount")).intValue());
    }
}
