/*
 * Plays a started game through GameDriver to check the treasure chests on map 1 from start to end:
 * the order in which they open, what they give, whether they stay open after a save and a load,
 * and whether forged equipment can be found. JUnit runs the tests in name order, and they share
 * the static world. So b expects both chests that a opened, and c works in the world that b
 * loaded. The helpers read chest state, the opened flags, inventory counts and the text of the
 * open message by path strings.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J20 chests on map 1: a plain chest (box 1) and a silver-locked chest (box 2) whose key lies in the plain one. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChestTest {
    /**
     * The current game scene. boot sets it, and b replaces it with the loaded scene, so c works on
     * the reloaded world.
     */
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static Object chest(int i) throws Exception {
        return ((Object[]) get(world, "chests"))[i];
    }

    /**
     * The tests rely on three values here: 1 while the hero touches the chest, 3 once its reward
     * message shows, and 0 for a shut chest after a new game.
     */
    static int state(int i) throws Exception {
        return ((Integer) get(chest(i), "state")).intValue();
    }

    /**
     * Indexed by chest position like chests; 1 once that chest has been opened, 0 while it is
     * shut.
     */
    static int flag(int i) throws Exception {
        return ((int[]) get("TreasureChest.openedFlags"))[i];
    }

    /**
     * Returns -1 when no entry has the id. A result of 0 therefore means the entry is still in the
     * list with a count of zero.
     */
    static int count(String list, int id) throws Exception {
        Object[] items = (Object[]) get("Inventory." + list);
        for (int i = 0; i < items.length; i++) {
            if (((Integer) get(items[i], "id")).intValue() == id) return ((Integer) get(items[i], "count")).intValue();
        }
        return -1;
    }

    static String tip() throws Exception {
        // Checked first so that a missing message fails here rather than showing a stale text.
        assertTrue("a message shows", ((Boolean) get(world, "showingTip")).booleanValue());
        return ((String[]) get(world, "dialogQueue.dialog.texts"))[0];
    }

    /** Reads every page of the open message with key 5. */
    static void closeTip() throws Exception {
        // Capped at 8 presses, so a message that never closes fails at the assertion below instead
        // of looping forever.
        for (int i = 0; i < 8 && ((Boolean) get(world, "showingTip")).booleanValue(); i++) press(FIRE);
        assertFalse(((Boolean) get(world, "showingTip")).booleanValue());
    }

    @Test
    public void a_lockedRefusedPlainOpensKeyOpensLocked() throws Exception {
        assertEquals(2, ((Object[]) get(world, "chests")).length);
        walk(DOWN, "posY", 195);
        walk(RIGHT, "posX", 100);
        walk(DOWN, "posY", 9999);
        // Index 1 is the silver-locked chest (box 2); the walk above leaves the hero against it.
        assertEquals("touching the locked chest", 1, state(1));
        press(FIRE);
        // The refusal names the silver key after its first character, so indexOf must be above 0.
        assertTrue(tip(), tip().indexOf("银钥匙") > 0);
        closeTip();
        assertEquals("still shut", 0, flag(1));
        assertTrue(((Boolean) get(chest(1), "visible")).booleanValue());

        // Baselines for the plain chest's reward: gold must rise, and potions (consumable 1) must
        // rise by exactly 2.
        int money = getInt("GameCanvasScreen.gameManager.inventory.money");
        int potions = count("consumableItems", 1);
        walk(LEFT, "posX", 60);
        walk(DOWN, "posY", 9999);
        assertEquals("touching the plain chest", 1, state(0));
        press(FIRE);
        // The reward message appears after a delay, so the test polls for up to 2000 ms until
        // state 3.
        waitFor("reward dialog", new Check() { public boolean ok() throws Exception { return state(0) == 3; } }, 2000);
        assertTrue(tip(), tip().startsWith("获得金钱"));
        closeTip();
        assertEquals(1, flag(0));
        assertFalse(((Boolean) get(chest(0), "visible")).booleanValue());
        assertTrue(getInt("GameCanvasScreen.gameManager.inventory.money") > money);
        assertEquals(potions + 2, count("consumableItems", 1));
        assertEquals("silver key", 1, count("missionItems", 2));

        walk(RIGHT, "posX", 9999);
        assertEquals("touching the locked chest again", 1, state(1));
        press(FIRE);
        waitFor("reward dialog", new Check() { public boolean ok() throws Exception { return state(1) == 3; } }, 2000);
        assertTrue(tip(), tip().startsWith("获得金钱"));
        // The locked chest's second message page reports 30 experience.
        assertEquals("获得经验30", ((String[]) get(world, "dialogQueue.dialog.texts"))[1]);
        closeTip();
        assertEquals(1, flag(1));
        // 0 rather than -1: the key's entry stays in the mission list with its count used up.
        assertEquals("key used", 0, count("missionItems", 2));
    }

    /**
     * An opened chest must show flag 1, state 3 and be hidden. A shut chest must show flag 0,
     * state 0 and be visible.
     */
    static void assertChests(int opened) throws Exception {
        for (int i = 0; i < 2; i++) {
            assertEquals(opened, flag(i));
            assertEquals(opened == 1 ? 3 : 0, state(i));
            assertEquals(opened == 0, ((Boolean) get(chest(i), "visible")).booleanValue());
        }
    }

    /** Opened chests stay open through a save to slot 1, a new game (chests shut again) and a load from the title. */
    @Test
    public void b_openedChestsStayOpenAfterSaveAndLoad() throws Exception {
        system(world, 0);
        press(FIRE);
        // Entry 0 of the system menu saves; the tip panel confirms it before the keys back out of
        // the menus.
        assertEquals("保存成功", call(get(world, "mapMenu.tipPanel"), "getCurrentText", new Object[0]));
        press(FIRE);
        press(SOFT_RIGHT, 2);
        sleep(1000);
        press(SOFT_RIGHT);
        sleep(1000);
        // Entry 4 leads back to the title, which the wait for MenuScreen confirms.
        system(world, 4);
        press(FIRE);
        waitForScreen("MenuScreen", 20000);
        sleep(500);
        world = newGame();
        // A new game must start with both chests shut again.
        assertChests(0);
        quitAndLoad(world, 0);
        waitFor("the loaded map", new Check() { public boolean ok() throws Exception {
            // world is reassigned on every poll, and the check passes only once the loaded scene
            // has both its map view and its chests.
            world = "Game".equals(screen()) ? get("GameCanvasScreen.gameManager.gameScene") : null;
            return world != null && get(world, "mapView") != null && get(world, "chests") != null; } }, 30000);
        assertChests(1);
    }

    /** A Sword gained forged to level 2 in slot 1 (as a reward gives it) is found, named and described with its own stats. */
    @Test
    public void c_forgedEquipmentGainedIsFoundNamedAndDescribed() throws Exception {
        Object inv = get(world, "game.inventory");
        call(inv, "addEquipment", new Object[] { 1, 2, 1, 0, 0 });
        // findEquipmentOf takes a leading quality before the same five numbers. With 0 nothing
        // matches; with 1 the added Sword is found.
        assertNull("no records of quality 0", call(inv, "findEquipmentOf", new Object[] { 0, 1, 2, 1, 0, 0 }));
        Object sword = call(inv, "findEquipmentOf", new Object[] { 1, 1, 2, 1, 0, 0 });
        assertEquals("Sword", call(sword, "getDescription", new Object[0]));
        assertEquals("forge line, then the copy's own stats", "[锻造等级2, +生命6, +精力11, +防御4, n]", java.util.Arrays.toString((String[]) get(sword, "descLines")));
    }
}
