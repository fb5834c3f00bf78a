package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J16 talking to NPCs, J17 missions, J19 training. NPC 达叔 (48,112) gives tasks 201/209, 鬼月 (176,112) trains. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest {
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static int hero(String f) throws Exception {
        return ((Integer) get(get("GameWorld.hero"), f)).intValue();
    }

    static int stat(int row, int i) throws Exception {
        return ((int[][]) get(get(get("GameWorld.hero"), "data"), "stats"))[row][i];
    }

    static Object w(String f) throws Exception {
        return get(world, f);
    }

    static String tip() throws Exception {
        return ((String[]) get(get(w("dialogQueue"), "level"), "texts"))[0];
    }

    static int money() throws Exception {
        return getInt("GameCanvasScreen.gameManager.inventory.money");
    }

    static int state(int task) throws Exception {
        return ((Integer) call(get("GameCanvasScreen.gameManager.battleState"), "getTaskState", new Object[] { new Integer(task) })).intValue();
    }

    static void walk(final String f, final int to) throws Exception {
        final boolean more = hero(f) < to;
        int key = f.equals("posX") ? (more ? RIGHT : LEFT) : (more ? DOWN : UP);
        display().keyPressed(key);
        try {
            waitFor(f + " " + to, new Check() { public boolean ok() throws Exception { return more ? hero(f) >= to : hero(f) <= to; } }, 8000);
        } finally {
            display().keyReleased(key);
            sleep(200);
        }
    }

    static void map(final int id, final int x) throws Exception {
        waitFor("map " + id, new Check() { public boolean ok() throws Exception {
            return getInt("GameWorld.mapId") == id && "Game".equals(screen()) && hero("posX") == x && w("showingTip").equals(Boolean.FALSE); } }, 20000);
    }

    static Object talk() throws Exception {
        assertEquals(Boolean.TRUE, w("talking"));
        return w("talkDialog");
    }

    /** Choice line: picks entry n of the '&' list with 5. */
    static void choose(int n) throws Exception {
        assertEquals(3, ((Integer) get(talk(), "kind")).intValue());
        press(DOWN, n);
        press(FIRE);
    }

    @Test
    public void a_talk() throws Exception {
        walk("posY", 130);
        walk("posX", 176);
        press(FIRE);
        Object d = talk();
        assertEquals("鬼月", get(d, "speaker"));
        assertNotNull("portrait", get(d, "headImage"));
        assertEquals(1, ((Integer) get(d, "kind")).intValue());
        press(FIRE);
        press(DOWN);
        assertEquals(1, ((Integer) get(talk(), "pageOffset")).intValue());
        press(SOFT_RIGHT);
        assertEquals("right soft key cancels", Boolean.FALSE, w("talking"));

        press(FIRE, 2);
        choose(2);
        d = talk();
        assertEquals("level,1 passed, talk,21 runs", "唐文", get(d, "speaker"));
        assertNotNull(get(d, "headImage"));
        press(FIRE);
        assertEquals(Boolean.FALSE, w("talking"));
        assertEquals("nothing skips level,99", Boolean.FALSE, w("showingTip"));
    }

    /** Cost (2 << upgrades) * 100: attack 200, defence 200, attack 400, then defence 400 is short. */
    @Test
    public void b_train() throws Exception {
        int[][] rounds = { { 0, 4, 200 }, { 1, 4, 200 }, { 0, 0, 400 }, { 1, 0, 400 } };
        int[] stat = { 5, 4 };
        for (int i = 0; i < rounds.length; i++) {
            int m = money(), s = stat(6, stat[rounds[i][0]]);
            press(FIRE, 2);
            choose(rounds[i][0]);
            assertEquals(6, ((Integer) get(w("dialogQueue"), "mode")).intValue());
            assertTrue(tip(), tip().startsWith("花费#金钱" + rounds[i][2] + "$,提升1点"));
            press(SOFT_LEFT);
            if (i < 3) {
                assertEquals(m - rounds[i][2], money());
                assertEquals(s + 100, stat(6, stat[rounds[i][0]]));
                press(FIRE, 2);
            } else {
                assertEquals("抱歉，金钱不足！", tip());
                assertEquals(m, money());
                assertEquals(s, stat(6, 4));
                press(FIRE);
            }
            assertEquals(Boolean.FALSE, w("showingTip"));
        }
    }

    static void toMap2() throws Exception {
        walk("posY", 125);
        hold(LEFT, 2500);
        display().keyPressed(DOWN);
        waitFor("map 2", new Check() { public boolean ok() throws Exception { return getInt("GameWorld.mapId") == 2; } }, 8000);
        display().keyReleased(DOWN);
        map(2, 56);
        walk("posX", 86);
        press(FIRE);
    }

    static void toNpc() throws Exception {
        walk("posX", 56);
        hold(DOWN, 2000);
        System.out.println("DBG door " + hero("posX") + "," + hero("posY") + " map " + getInt("GameWorld.mapId") + " tip " + w("showingTip") + " talk " + w("talking") + " menu " + w("menuType"));
        press(FIRE);
        map(1, 116);
        walk("posY", 130);
        walk("posX", 48);
    }

    static void accept(int task, String[] offered) throws Exception {
        press(FIRE);
        assertEquals(4, ((Integer) get(w("dialogQueue"), "mode")).intValue());
        assertArrayEquals(offered, (String[]) get(get(w("dialogQueue"), "level"), "texts"));
        press(FIRE);
        assertEquals(task, ((Integer) get(get(talk(), "script"), "selectedCount")).intValue());
        press(FIRE);
        choose(0);
        assertEquals("accepted", 2, state(task));
        choose(0);
        press(FIRE);
        assertEquals(Boolean.FALSE, w("talking"));
    }

    static void handIn(int task) throws Exception {
        press(FIRE);
        assertEquals(task, ((Integer) get(get(talk(), "script"), "selectedCount")).intValue());
        choose(1);
        assertEquals(5, state(task));
        assertEquals(Boolean.FALSE, w("talking"));
        assertTrue(tip(), tip().startsWith("恭喜完成任务:"));
        System.out.println("DBG " + java.util.Arrays.asList((String[]) get(get(w("dialogQueue"), "level"), "texts")) + java.util.Arrays.toString((int[]) get("Game.worldState.memberIds")));
        waitFor("reward list", new Check() { public boolean ok() throws Exception { return w("showingTip").equals(Boolean.FALSE); } }, 8000);
    }

    @Test
    public void c_mission() throws Exception {
        toMap2();
        assertEquals("未完成任务：#送信$，不能进入", tip());
        assertEquals(2, getInt("GameWorld.mapId"));
        press(FIRE);
        toNpc();
        accept(201, new String[] { "送信", "采药" });
        Object[] active = (Object[]) call(get("GameCanvasScreen.gameManager.battleState"), "getActiveTasks", new Object[] { new Integer(1) });
        assertEquals(1, active.length);
        accept(209, new String[] { "采药" });

        int m = money(), exp = stat(0, 1), potions = potions();
        handIn(201);
        assertEquals(m + 300, money());
        assertTrue(java.util.Arrays.asList((String[]) get(get(w("dialogQueue"), "level"), "texts")).contains("奖励经验:10"));
        assertEquals(potions + 1, potions());
        assertEquals("209 still open", 2, state(209));

        toMap2();
        map(2, 36);
        assertEquals("the exit lets the hero through", 88, hero("posY"));
    }

    static int potions() throws Exception {
        return ((Integer) call(get("GameCanvasScreen.gameManager.inventory"), "countItem", new Object[] { new Integer(0), new Integer(1) })).intValue();
    }

    /** Task 209 needs one herb (mission goods 1) the hero never got: it is handed in all the same and the count stays 0. */
    @Test
    public void d_handInWithoutGoods() throws Exception {
        toNpc();
        int m = money();
        handIn(209);
        assertEquals(m + 100, money());
        assertEquals(0, ((Integer) call(get("GameCanvasScreen.gameManager.inventory"), "countItem", new Object[] { new Integer(2), new Integer(1) })).intValue());
    }
}
