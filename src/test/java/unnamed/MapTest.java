/*
 * Walks through new games across their maps in name order, checking positions, camera offsets,
 * exit refusals and map banners through reflected fields. Tests a to d share the first game, and
 * each starts where the one before left the hero. Test e quits and starts a second new game, which
 * f and g keep using. waitMap and tip read the world's dialog queue for the banner shown on
 * arrival. The last test changes one tile cell and the map view's image array for a single draw,
 * and puts both back in a finally block.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J3 new game, J14 walking, J15 exits, J18 main-mission key, J28 area map, the fall from the fairy land (J26 仙境). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    /**
     * Replaced in test e by the second new game.
     */
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
    }

    static String tip() throws Exception {
        // The text on the current page of the world's dialog queue.
        return (String) call(get(world, "dialogQueue"), "getCurrentText", new Object[0]);
    }

    /**
     * Waits up to 20 s for the map, then checks its banner text and waits for the banner to close,
     * so walking can go on afterwards.
     */
    static void waitMap(final int id, String banner) throws Exception {
        waitFor("map " + id, new Check() { public boolean ok() throws Exception {
            return getInt("GameWorld.mapId") == id && "Game".equals(screen()) && get(world, "showingTip").equals(Boolean.TRUE); } }, 20000);
        assertEquals("banner", banner, tip());
        waitFor("banner gone", new Check() { public boolean ok() throws Exception { return get(world, "showingTip").equals(Boolean.FALSE); } }, 5000);
    }

    @Test
    public void a_newGameWalkAndBlockedCell() throws Exception {
        world = newGame();
        assertEquals(1, getInt("GameWorld.mapId"));
        // The hero starts at (-10,175).
        assertEquals(-10, hero("posX"));
        assertEquals(175, hero("posY"));
        hold(RIGHT, 2500);
        assertEquals("stops at the blocked cell (6,10)", 80, hero("posX"));
        // Walking left comes back only to 0, not to the start's -10.
        hold(LEFT, 2000);
        assertEquals(0, hero("posX"));
        hold(DOWN, 500);
        int y = hero("posY");
        assertTrue(y > 175);
        // The camera top stays 160 above the hero, half the 320-pixel screen.
        assertEquals("camera follows", y - 160, getInt("Game.viewport.bounds.y"));
        assertEquals(0, ((Integer) get(world, "offsetX")).intValue());
    }

    @Test
    public void b_refusedExit() throws Exception {
        // Three seconds up reach the exit above, which refuses entry in this game.
        hold(UP, 3000);
        assertEquals(1, getInt("GameWorld.mapId"));
        assertEquals("暂时不能进入!可能有剧情未完成!", tip());
        assertTrue("pushed back below the exit", hero("posY") >= 76 - 8);
        // FIRE closes the refusal tip.
        press(FIRE);
        assertEquals(Boolean.FALSE, get(world, "showingTip"));
    }

    @Test
    public void c_exitsBetweenMaps() throws Exception {
        // The key is held until the map id changes, instead of for a fixed time, because the time
        // to reach the exit varies.
        display().keyPressed(DOWN);
        waitFor("exit", new Check() { public boolean ok() throws Exception { return getInt("GameWorld.mapId") == 2; } }, 8000);
        display().keyReleased(DOWN);
        waitMap(2, "地图2");
        assertEquals("map 2's sheet-layout NPC leaves the hero its sequences", 0, ((int[][]) get(get("GameWorld.hero"), "directionTable"))[0][0]);
        assertEquals(56, hero("posX"));
        assertTrue("arrives at (56,88)", hero("posY") >= 88 && hero("posY") < 100);
        // Offsets 40 and 64 centre map 2 on the screen.
        assertEquals("centred", 40, ((Integer) get(world, "offsetX")).intValue());
        assertEquals(64, ((Integer) get(world, "offsetY")).intValue());
        // FIRE away from the door must leave the map unchanged; two seconds down then reach the
        // door.
        press(FIRE);
        assertEquals("not at the door", 2, getInt("GameWorld.mapId"));
        hold(DOWN, 2000);
        press(FIRE);
        waitMap(1, "地图1");
        assertEquals(116, hero("posX"));
        assertEquals(298, hero("posY"));
    }

    @Test
    public void d_keys7And9() throws Exception {
        // No main mission has been taken yet, so KEY_7 shows a tip instead of a mission.
        press(KEY_7);
        assertEquals("当前没有接主线任务！", tip());
        press(FIRE);
        // KEY_9 opens the menu in state 7, the area map.
        press(KEY_9);
        assertEquals(2, ((Integer) get(world, "menuType")).intValue());
        Object m = get(world, "mapMenu");
        assertEquals(7, ((Integer) get(m, "state")).intValue());
        // 85 - 88 + 30 = 27 is the scroll that centres the map on the node.
        assertEquals("centred on map 1's node (1,1)", 85 - 88 + 30, ((Integer) get(m, "mapScrollX")).intValue());
        press(SOFT_RIGHT);
        assertEquals(1, ((Integer) get(world, "menuType")).intValue());
    }

    /** A second new game's exits belong to it: the refusal shows in the current world and closes, and the hero walks on. */
    @Test
    public void e_secondNewGameExitReleases() throws Exception {
        // Test e starts again from the title with a new game.
        quitToTitle(world);
        world = newGame();
        // The same exit that test b hit, now in the second game's world.
        hold(UP, 3000);
        assertEquals("暂时不能进入!可能有剧情未完成!", tip());
        press(FIRE);
        assertEquals(Boolean.FALSE, get(world, "showingTip"));
        int y = hero("posY");
        hold(DOWN, 500);
        assertTrue("walks again", hero("posY") > y);
    }

    /** The plain chest holds the sacred item 仙境; its use sends the hero to map 20, whose edge drops him to map 31. */
    @Test
    public void f_fallFromFairyLand() throws Exception {
        walk(DOWN, "posY", 195);
        walk(RIGHT, "posX", 60);
        // A target of 9999 is never reached, so this walk ends after 0.5 s without movement,
        // against the chest.
        walk(DOWN, "posY", 9999);
        press(FIRE);
        sleep(500);
        // At most eight FIRE presses, stopping once the tip closes.
        for (int i = 0; i < 8 && get(world, "showingTip").equals(Boolean.TRUE); i++) press(FIRE); // the reward pages
        // Opens the menu and walks to the item use by keys alone.
        press(SOFT_LEFT);
        sleep(800);
        press(DOWN);
        press(FIRE);
        sleep(800);
        press(FIRE); // the leader's bag
        press(DOWN, 2); // the sacred items
        press(FIRE, 3); // the list, 仙境, 使用
        waitMap(20, "温柔提示：仙境的边界处可能会掉落到凡间！");
        // Arrival on map 20 puts the hero at x = 177.
        assertEquals(177, hero("posX"));
        // Going left then up to y 150 reaches the map's edge, which drops the hero to map 31.
        walk(LEFT, "posX", 142);
        walk(UP, "posY", 150);
        waitMap(31, "凡间");
        assertEquals("lands at (112,200)", 112, hero("posX"));
    }

    /** A cell whose image index sets the short's top bit draws image 16. */
    @Test
    public void g_tileImageSixteen() throws Exception {
        Object view = get(world, "mapView");
        Object[] images = (Object[]) get(view, "tileImages");
        // A 17-slot array of the same component type, so that index 16 exists; slot 16 reuses
        // image 0.
        Object[] more = (Object[]) java.lang.reflect.Array.newInstance(images.getClass().getComponentType(), 17);
        System.arraycopy(images, 0, more, 0, images.length);
        more[16] = images[0];
        short[] layer = ((short[][]) get(view, "tileLayers"))[0];
        // Kept so that the finally block can restore the cell.
        short cell = layer[0];
        set(view, "tileImages", more);
        // 0x8001 is the top bit 0x8000 plus 1.
        layer[0] = (short) 0x8001;
        // The test passes if drawing cell (0,0) throws nothing; the finally block restores the
        // cell and the images either way, so the world stays as it was.
        try {
            call(view, "drawCell", new Object[] { javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), new Integer(0), new Integer(0), new Integer(0), new Integer(0) });
        } finally {
            layer[0] = cell;
            set(view, "tileImages", images);
        }
    }
}
