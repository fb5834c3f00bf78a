/*
 * Exercises save slots from the in-game system menu and loading from both the game and the title
 * menu, in name order. a_ runs on the title before any game exists, and b_ starts its own game. b_
 * records the hero's position, money and main task just before saving, then changes them, so its
 * in-game load and c_'s title load are both checked against those fields by assertSavedState. d_
 * round-trips a settings value through saveSettings and loadSettings.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J5 save into a slot, J4 load it in game and from the title; an empty slot, a locked slot. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    static Object world, menu;
    /**
     * Values captured in b_ at save time; c_ reuses them, so it depends on b_ having run first.
     */
    static int x, y, money, task;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
    }

    static String[] labels() throws Exception {
        // Slot labels; an empty slot shows 没有存档.
        return (String[]) call(type("SaveStore"), "loadArchiveNames", new Object[0]);
    }

    static int intOf(Object o, String f) throws Exception {
        return ((Number) get(o, f)).intValue();
    }

    static Object inv() throws Exception {
        return get("GameCanvasScreen.gameManager.inventory");
    }

    static Object leader() throws Exception {
        return call(get("Game.teamData"), "getLeader", new Object[0]);
    }

    static Object gear() throws Exception {
        return call(leader(), "getItemAt", new Object[] { 1, 1 });
    }

    static int count(int i) throws Exception {
        // Array.get reads the entry whatever the array's element type, then its count field.
        return intOf(java.lang.reflect.Array.get(get("Inventory.consumableItems"), i), "count");
    }

    static void waitWorld() throws Exception {
        waitFor("the loaded map", new Check() { public boolean ok() throws Exception {
            // The scene is looked up only while the screen is Game, and the wait needs a map view
            // and no tip, for up to 30 s.
            Object w = "Game".equals(screen()) ? get("GameCanvasScreen.gameManager.gameScene") : null;
            return w != null && get(w, "mapView") != null && !((Boolean) get(w, "showingTip")).booleanValue(); } }, 30000);
        // world is read again after the wait, so later calls use the scene that the load produced.
        world = get("GameCanvasScreen.gameManager.gameScene");
    }

    static void assertSavedState() throws Exception {
        assertEquals(1, getInt("GameWorld.mapId"));
        assertEquals(x, getInt("GameWorld.hero.posX"));
        assertEquals(y, getInt("GameWorld.hero.posY"));
        assertEquals(money, intOf(inv(), "money"));
        // The item counts at save time: 3 at index 1 and 0 at index 2, so items added after the
        // save must be gone.
        assertEquals(3, count(1));
        assertEquals(0, count(2));
        assertEquals("the party's gear", 1, intOf(gear(), "id"));
        assertEquals("the main mission", task, ((int[]) get("GameCanvasScreen.gameManager.taskLog.currentTask"))[0]);
    }

    @Test
    public void a_emptySlotRefused() throws Exception {
        // From the title, DOWN and FIRE open the load slots at state 6.
        press(DOWN);
        press(FIRE);
        assertEquals(6, getInt("MenuScreen.state"));
        assertEquals("没有存档", ((String[]) get(get("GameCanvasScreen.currentScreen"), "overlay.slotNames"))[0]);
        // FIRE on the empty slot must leave the menu in state 6 after a second; SOFT_RIGHT and UP
        // then return to state 1.
        press(FIRE);
        sleep(1000);
        assertEquals("MenuScreen", screen());
        assertEquals(6, getInt("MenuScreen.state"));
        press(SOFT_RIGHT);
        press(UP);
        assertEquals(1, getInt("MenuScreen.state"));
    }

    @Test
    public void b_saveChangeLoad() throws Exception {
        world = newGame();
        // Moving right for 600 ms gives a saved position that differs from a fresh start.
        hold(RIGHT, 600);
        Object inv = inv();
        call(inv, "addItem", new Object[] { 2, 0, 3 });
        call(inv, "addMoney", new Object[] { 234 });
        call(inv, "addEquipment", new Object[] { 1, 0, 0, 0, 0 });
        // Equips the found item 1, 1 on the leader so the saved gear has id 1.
        call(inv, "equipItem", new Object[] { call(type("Inventory"), "findItem", new Object[] { 1, 1 }), leader(), false });
        x = getInt("GameWorld.hero.posX");
        y = getInt("GameWorld.hero.posY");
        money = intOf(inv, "money");
        task = ((int[]) get(world, "game.taskLog.currentTask"))[0];

        // Opens the save slots through the driver; the call with 1 below is followed by a load.
        menu = system(world, 0);
        Object slots = get(menu, "saveSlots");
        assertEquals("slot 2 locked while unpaid", "尚未开启", ((String[]) get(slots, "slotNames"))[1]);
        // FIRE saves into the first slot, whose label must then match loadArchiveNames.
        press(FIRE);
        assertEquals("保存成功", call(get(menu, "tipPanel"), "getCurrentText", new Object[0]));
        assertFalse("没有存档".equals(labels()[0]));
        assertEquals(labels()[0], ((String[]) get(slots, "slotNames"))[0]);
        // Dismisses the tip and tries slot 2, which opens the purchase panel instead of saving.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("saving in slot 2 asks for the purchase", "PurchasePanel", screen());
        press(SOFT_RIGHT);
        waitForScreen("Game", 3000);
        // Nothing was stored at index 1 of the store.
        assertNull(call(type("SaveStore"), "loadGame", new Object[] { 1 }));
        // Backs out of the menus to the map, with pauses for them to close.
        press(SOFT_RIGHT, 2);
        sleep(1000);
        press(SOFT_RIGHT);
        sleep(1000);

        // Moves up and changes money, items, gear and the main task, so the load has to restore
        // each of them.
        hold(UP, 500);
        assertTrue(y != getInt("GameWorld.hero.posY"));
        call(inv, "addMoney", new Object[] { 1000 });
        call(inv, "addItem", new Object[] { 3, 0, 1 });
        call(inv, "unequipItem", new Object[] { 1, 1, leader() });
        call(get(world, "game.taskLog"), "startTask", new Object[] { 201, 0 });
        menu = system(world, 1);
        press(FIRE);
        waitWorld();
        assertSavedState();
    }

    @Test
    public void c_loadFromTitleAfterTheLockedSlotIsRefused() throws Exception {
        // The driver quits to the title and tries slot 2, which must leave the title menu showing.
        quitAndLoad(world, 1);
        sleep(1000);
        assertEquals("slot 2 holds no game", "MenuScreen", screen());
        // UP and FIRE load slot 1 instead, which must hold the same game b_ saved.
        press(UP);
        press(FIRE);
        waitWorld();
        assertSavedState();
    }

    @Test
    public void d_settingsKeepCoinsOverOneByte() throws Exception {
        set(type("Game"), "coins", 200);
        // 200 is stored, cleared and loaded back; it lies above 127, the largest signed byte.
        call(type("Game"), "saveSettings", new Object[0]);
        set(type("Game"), "coins", 0);
        call(type("Game"), "loadSettings", new Object[0]);
        assertEquals(200, getInt("Game.coins"));
    }
}
