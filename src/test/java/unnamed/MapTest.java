package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J3 new game, J14 walking, J15 exits, J18 main-mission key, J28 area map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
    }

    static String tip() throws Exception {
        return (String) call(get(world, "dialogQueue"), "getCurrentText", new Object[0]);
    }

    static void waitMap(final int id) throws Exception {
        waitFor("map " + id, new Check() { public boolean ok() throws Exception {
            return getInt("GameWorld.mapId") == id && "Game".equals(screen()) && get(world, "showingTip").equals(Boolean.TRUE); } }, 20000);
        assertEquals("banner", "地图" + id, tip());
        waitFor("banner gone", new Check() { public boolean ok() throws Exception { return get(world, "showingTip").equals(Boolean.FALSE); } }, 5000);
    }

    @Test
    public void a_newGameWalkAndBlockedCell() throws Exception {
        world = newGame();
        assertEquals(1, getInt("GameWorld.mapId"));
        assertEquals(-10, hero("posX"));
        assertEquals(175, hero("posY"));
        hold(RIGHT, 2500);
        assertEquals("stops at the blocked cell (6,10)", 80, hero("posX"));
        hold(LEFT, 2000);
        assertEquals(0, hero("posX"));
        hold(DOWN, 500);
        int y = hero("posY");
        assertTrue(y > 175);
        assertEquals("camera follows", y - 160, getInt("Game.renderer.bounds.y"));
        assertEquals(0, ((Integer) get(world, "offsetX")).intValue());
    }

    @Test
    public void b_refusedExit() throws Exception {
        hold(UP, 3000);
        assertEquals(1, getInt("GameWorld.mapId"));
        assertEquals("暂时不能进入!可能有剧情未完成!", tip());
        assertTrue("pushed back below the exit", hero("posY") >= 76 - 8);
        press(FIRE);
        assertEquals(Boolean.FALSE, get(world, "showingTip"));
    }

    @Test
    public void c_exitsBetweenMaps() throws Exception {
        display().keyPressed(DOWN);
        waitFor("exit", new Check() { public boolean ok() throws Exception { return getInt("GameWorld.mapId") == 2; } }, 8000);
        display().keyReleased(DOWN);
        waitMap(2);
        assertEquals(56, hero("posX"));
        assertTrue("arrives at (56,88)", hero("posY") >= 88 && hero("posY") < 100);
        assertEquals("centred", 40, ((Integer) get(world, "offsetX")).intValue());
        assertEquals(64, ((Integer) get(world, "offsetY")).intValue());
        press(FIRE);
        assertEquals("not at the door", 2, getInt("GameWorld.mapId"));
        hold(DOWN, 2000);
        press(FIRE);
        waitMap(1);
        assertEquals(116, hero("posX"));
        assertEquals(298, hero("posY"));
    }

    @Test
    public void d_keys7And9() throws Exception {
        press(KEY_7);
        assertEquals("当前没有接主线任务！", tip());
        press(FIRE);
        press(KEY_9);
        assertEquals(2, ((Integer) get(world, "menuType")).intValue());
        Object m = get(world, "fightMenu");
        assertEquals(7, ((Integer) get(m, "state")).intValue());
        assertEquals("centred on map 1's node (1,1)", 85 - 88 + 30, ((Integer) get(m, "mapScrollX")).intValue());
        press(SOFT_RIGHT);
        assertEquals(1, ((Integer) get(world, "menuType")).intValue());
    }
}
