/*
 * Drives the in-game menu of a new game in name order, reaching each panel by key presses and
 * checking its state, tip text and inventory counts through reflected fields. menuAt opens the
 * menu, moves to an entry and waits for a state, and select moves the list cursor to an item id,
 * so the helpers work on the menu that the latest menuAt stored. Items and equipment go straight
 * into the inventory before the menu is navigated. Test b ends on the fairy land map, where c
 * walks into a fight. Test d quits to the title, e and f draw off-screen, and g starts a new game
 * from that title.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J24 in-game menu, J25 status, J26 items, J27 equipment, J11 back to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * The world and inventory are set in boot; menu is replaced by each menuAt.
     */
    static Object world, menu, inv;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
        // The inventory reached through the world's game reference, used to add items directly.
        inv = get(world, "game.inventory");
    }

    /**
     * The list starts on entry 1, so entry - 1 presses of DOWN reach the entry; key then acts on
     * it, and the call waits for the target state.
     */
    static Object menuAt(int entry, int key, final int state) throws Exception {
        press(SOFT_LEFT);
        menu = get(world, "mapMenu");
        // State -1 is the menu's entry list, which must show before any cursor key.
        waitState(-1);
        press(DOWN, entry - 1);
        press(key);
        waitState(state);
        return menu;
    }

    static void waitState(final int s) throws Exception {
        // Polls the stored menu's state for up to 5 s.
        waitFor("menu state " + s, new Check() { public boolean ok() throws Exception { return s == intOf(menu, "state"); } }, 5000);
    }

    static int intOf(Object o, String f) throws Exception {
        return ((Number) get(o, f)).intValue();
    }

    static String tip() throws Exception {
        return (String) call(get(menu, "tipPanel"), "getCurrentText", new Object[0]);
    }

    static int count(String table, int i) throws Exception {
        // The count of entry i in a static Inventory table.
        return intOf(Array.get(get("Inventory." + table), i), "count");
    }

    static Object slot(int pos, int type) throws Exception {
        // The item the menu's role holds at this position and type.
        return call(get(menu, "role"), "getItemAt", new Object[] { pos, type });
    }

    /** Moves the list cursor onto the entry with this id (entries on one row). */
    static void select(int id) throws Exception {
        Object list = get(menu, "listPanel");
        Object[] items = (Object[]) get(list, "items");
        int i = 0;
        // The scan has no bound, so an id that is not listed ends in an
        // ArrayIndexOutOfBoundsException.
        while (intOf(items[i], "id") != id) {
            i++;
        }
        int col = intOf(list, "selCol");
        // For example, with the cursor in column 0 and the id at index 2, RIGHT is pressed twice.
        press(i > col ? RIGHT : LEFT, Math.abs(i - col));
    }

    @Test
    public void a_menuAndStatus() throws Exception {
        // DOWN on entry 1 moves the selection to 2 and leaves the state at -1.
        menuAt(1, DOWN, -1);
        assertEquals(2, intOf(world, "menuType"));
        assertEquals(2, intOf(menu, "menuSelection"));
        press(UP);
        assertEquals(1, intOf(menu, "menuSelection"));
        // SOFT_RIGHT closes the menu and the world goes back to walking, mode 1.
        press(SOFT_RIGHT);
        waitFor("map", new Check() { public boolean ok() throws Exception { return intOf(world, "menuType") == 1; } }, 5000);

        // FIRE on entry 1 opens the status panel, state 0, for the team leader.
        menuAt(1, FIRE, 0);
        assertSame(call(get("Game.teamData"), "getLeader", new Object[0]), get(menu, "role"));
        press(FIRE);
        press(DOWN);
        Object skills = get(menu, "itemMenu");
        assertEquals(27, intOf(Array.get(get(skills, "entries"), 0), "id"));
        // FIRE focuses the skill list, which is state 4.
        press(FIRE);
        assertEquals(4, intOf(menu, "state"));
        assertTrue(((Boolean) get(skills, "focused")).booleanValue());
        // Three backs reach the entry list, and one more reaches the map.
        press(SOFT_RIGHT, 3);
        waitState(-1);
        press(SOFT_RIGHT);
        waitFor("map", new Check() { public boolean ok() throws Exception { return intOf(world, "menuType") == 1; } }, 5000);
    }

    @Test
    public void b_items() throws Exception {
        // Two of item 2 and one of item 3 go into table 0; item 3 of type 2 and three type-6 items
        // follow.
        call(inv, "addItem", new Object[] { 2, 0, 2 });
        call(inv, "addItem", new Object[] { 3, 0, 1 });
        call(inv, "addItem", new Object[] { 3, 2, 1 });
        call(inv, "addItem", new Object[] { 1, 6, 1 });
        call(inv, "addItem", new Object[] { 4, 6, 1 });
        call(inv, "addItem", new Object[] { 2, 6, 1 });
        Object role = call(get("Game.teamData"), "getLeader", new Object[0]);
        // The leader's point before the item use; the use must add exactly 1.
        int points = ((int[][]) get(role, "stats"))[0][3];
        // SOFT_LEFT on entry 2 opens the items panel, state 1.
        menuAt(2, SOFT_LEFT, 1);
        press(FIRE);
        press(FIRE);
        select(2);
        press(FIRE);
        press(FIRE);
        assertEquals("使用成功，加1点属性点！", tip());
        // Of the two item 2s added, one use leaves 1.
        assertEquals(1, count("consumableItems", 1));
        assertEquals(points + 1, ((int[][]) get(role, "stats"))[0][3]);
        press(FIRE);

        select(3);
        press(FIRE);
        press(FIRE);
        assertEquals("fight-only item refused on the map", "只能在战斗场景", tip());
        // The refused item is not spent, so its count stays 1.
        assertEquals(1, count("consumableItems", 2));
        press(FIRE);

        select(2);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        assertEquals("丢弃成功！", tip());
        // Discarding the last one leaves 0.
        assertEquals(0, count("consumableItems", 1));
        press(FIRE);

        // Backs out to the categories and picks the third, as MapTest's fall test does for the
        // sacred items.
        press(SOFT_RIGHT);
        press(DOWN, 2);
        press(FIRE);
        select(4);
        press(FIRE);
        press(FIRE);
        assertEquals("请选择要复制的神器", tip());
        press(FIRE);
        select(2);
        press(FIRE);
        press(SOFT_LEFT);
        assertEquals("复制Qixue成功", tip());
        // The copy spends the type-2 item and adds a fourth type-6 item, after the three added
        // above.
        assertEquals("the 神土 is spent", 0, count("missionItems", 0));
        assertEquals(4, Array.getLength(call(inv, "getItems", new Object[] { 6 })));
        press(FIRE);

        // Using item 1 loads map 20; the wait covers the load until the map view exists again.
        select(1);
        press(FIRE);
        press(FIRE);
        waitFor("fairy land", new Check() { public boolean ok() throws Exception {
            return "Game".equals(screen()) && intOf(world, "menuType") == 1 && get(world, "mapView") != null; } }, 20000);
        assertEquals(20, intOf(type("GameWorld"), "mapId"));
        assertEquals(177, intOf(get("GameWorld.hero"), "posX"));
        assertEquals(322, intOf(get("GameWorld.hero"), "posY"));
    }

    @Test
    public void c_equip() throws Exception {
        // Gear ids 1 and 2, added straight to the inventory.
        call(inv, "addEquipment", new Object[] { 1, 0, 0, 0, 0 });
        call(inv, "addEquipment", new Object[] { 2, 0, 0, 0, 0 });
        sleep(1500);
        // FIRE on entry 3 opens the equipment panel, state 2.
        menuAt(3, FIRE, 2);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        select(1);
        press(FIRE);
        assertEquals(1, intOf(slot(1, 1), "id"));

        press(FIRE);
        press(FIRE);
        select(2);
        press(FIRE);
        assertEquals("本装备有等级限制，是否购买消除装备等级限制的机会", tip());
        // Accepting the level-limit offer opens the purchase screen, and SOFT_RIGHT cancels it.
        press(SOFT_LEFT);
        assertEquals("the paid unlock stays a purchase", "PurchasePanel", screen());
        press(SOFT_RIGHT);
        waitForScreen("Game", 3000);
        // The cancelled purchase leaves the earlier gear in slot (1,1).
        assertEquals("level 5 gear not worn at level 1", 1, intOf(slot(1, 1), "id"));

        press(SOFT_RIGHT);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        // The unequip empties slot (1,1).
        assertEquals("卸载成功", tip());
        assertNull(slot(1, 1));
        press(FIRE);

        press(DOWN, 2);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        select(2);
        press(FIRE);
        assertEquals(2, intOf(slot(0, 6), "id"));
        press(SOFT_RIGHT, 2);
        waitState(-1);
        press(SOFT_RIGHT);
        sleep(800);
        // Walks right until blocked, which brings on the fight with the fairy land's enemy.
        walk(RIGHT, "posX", 9999);
        waitFor("the fairy land's Slime", new Check() { public boolean ok() throws Exception {
            return get("GameCanvasScreen.gameManager.fightScene.panel") != null; } }, 20000);
        assertNotNull("Qixue drawn above the hero", ((Object[][]) get("GameCanvasScreen.gameManager.fightScene.panel.godSprites"))[0][0]);
        // At most 80 FIRE presses, stopping once sceneId is back to 2.
        for (int i = 0; i < 80 && intOf(type("GameCanvasScreen"), "sceneId") != 2; i++) {
            press(FIRE);
        }
        waitFor("map", new Check() { public boolean ok() throws Exception { return "Game".equals(screen()) && intOf(world, "menuType") == 1; } }, 20000);
        sleep(1500);
        // Presses FIRE until every tip after the fight has closed; this loop has no bound.
        while (((Boolean) get(world, "showingTip")).booleanValue()) {
            press(FIRE);
        }
        menuAt(3, FIRE, 2);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        // The unequip empties the type-6 slot 0 that was filled earlier in this test.
        assertNull(slot(0, 6));
        press(FIRE);
        press(SOFT_RIGHT, 2);
        waitState(-1);
        press(SOFT_RIGHT);
    }

    @Test
    public void d_quitToTitle() throws Exception {
        sleep(1000);
        // FIRE on entry 4 opens the system panel, state 3; UP then FIRE reaches the quit
        // confirmation, state 120.
        menuAt(4, FIRE, 3);
        press(UP);
        press(FIRE);
        assertEquals(120, intOf(menu, "state"));
        press(FIRE);
        waitForScreen("MenuScreen", 20000);
        // After the quit, GameCanvasScreen holds no game manager.
        assertNull("the game is dropped", get("GameCanvasScreen.gameManager"));
    }

    /** A sheet of three rows and two columns, played without a frame list, shows rows 0, 1 and 2 in turn. */
    @Test
    public void e_sheetAnimationRows() throws Exception {
        // A 32 by 48 image split into two columns and three rows gives 16 by 16 frames; -1 is the
        // frame list argument.
        Object a = type("SpriteAnimation").getConstructor(new Class[] { Image.class, int.class, int.class, int.class })
            .newInstance(new Object[] { Image.createImage(32, 48), 2, 3, -1 });
        call(a, "start", new Object[0]);
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int row = 0; row < 3; row++) {
            // The short sleep between renders lets each render move on by one row.
            sleep(5);
            call(a, "render", new Object[] { g });
            assertEquals(row, intOf(a, "row"));
        }
    }

    /** The status screen's third bar (style 2) fills from row 2 of a three-row bar sheet, cell (1,2). */
    @Test
    public void f_barStyle2() throws Exception {
        Image bar = Image.createImage(32, 12), screen = Image.createImage(240, 320);
        Graphics g = bar.getGraphics();
        // Twelve 8 by 4 cells in four columns and three rows, cell n painted with colour 16 * (n +
        // 1).
        for (int cell = 0; cell < 12; cell++) {
            g.setColor(16 * (cell + 1));
            g.fillRect(cell % 4 * 8, cell / 4 * 4, 8, 4);
        }
        call(type("GameUtils"), "drawValueRow", new Object[] { screen.getGraphics(), null, bar, Image.createImage(44, 4), 10, 100, 64, 50, 100, 2 });
        int[] pixel = new int[1];
        // Reads one screen pixel and masks off alpha; 160 is cell (1,2)'s colour, 16 * (2 * 4 + 1
        // + 1).
        screen.getRGB(pixel, 0, 1, 22, 101, 1, 1);
        assertEquals(16 * (2 * 4 + 1 + 1), pixel[0] & 0xFFFFFF);
    }

    /** The status panel's task row paints before any skill row made a cursor; a type-4 skill list with no skills sets up. */
    @Test
    public void g_taskRowPaintsAndAnEmptySkillListSetsUp() throws Exception {
        // Test d left the title menu showing, so a new game starts from there.
        world = newGame();
        // Starts task 201 so that the task row has an entry.
        call(get(world, "game.taskLog"), "startTask", new Object[] { 201, 0 });
        menuAt(1, FIRE, 0);
        press(FIRE);
        press(UP, 2);
        Object list = get(menu, "itemMenu");
        assertNotNull("task 201 listed", get(list, "entries"));
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Paints the task row before any skill row has set up a cursor.
        call(list, "paint", new Object[] { g });
        press(UP);
        // A type-4 list with null skills and the list's own cursor.
        call(list, "setSkillItems", new Object[] { null, 4, null, get(list, "cursor") });
        call(list, "paint", new Object[] { g });
        assertEquals("暂无技能", get(list, "description"));
    }
}
