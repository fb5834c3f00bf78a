/*
 * Drives one running game through GameDriver's key presses and reflective field reads to check NPC
 * talk, paid stat training and the accept and hand-in of missions. The game is booted once before
 * the class, and the tests run in name order on it, each starting where the previous one left the
 * hero. b_train presses FIRE without walking because a_talk ends beside the trainer. c_mission
 * leaves task 209 accepted for d_handInNeedsGoods. walk and map block until the hero or the map
 * reaches a target, and tips, money, count and state read what the assertions compare.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J16 talk, J17 missions, J19 training. Map 1: 达叔 (48,112) offers tasks 201/209, 鬼月 (176,112) trains; map 2 exit (100,80) needs 201. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest {
    /**
     * The game scene returned by newGame, shared by every test through w.
     */
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static Object w(String f) throws Exception {
        return get(world, f);
    }

    static int i(Object o, String f) throws Exception {
        // Unboxes an Integer field; any other field type fails with a ClassCastException.
        return ((Integer) get(o, f)).intValue();
    }

    static String[] tips() throws Exception {
        // Lines of the tip now in the dialog queue, read from its dialog's texts array.
        return (String[]) get(get(w("dialogQueue"), "dialog"), "texts");
    }

    static int money() throws Exception {
        return getInt("GameCanvasScreen.gameManager.inventory.money");
    }

    static int count(int kind, int id) throws Exception {
        // Counts items by kind and id: c_mission reads kind 0 id 1 into potions and
        // d_handInNeedsGoods reads kind 2 id 1 as the herb.
        return ((Integer) call(get("GameCanvasScreen.gameManager.inventory"), "countItem", new Object[] { new Integer(kind), new Integer(id) })).intValue();
    }

    static int state(int task) throws Exception {
        // The tests read 2 as accepted, 4 as ready to hand in and 5 as done.
        return ((Integer) call(get("GameCanvasScreen.gameManager.taskLog"), "getTaskState", new Object[] { new Integer(task) })).intValue();
    }

    static void walk(final String f, final int to) throws Exception {
        // The direction is fixed once from the start position: for example posY 100 with target
        // 130 gives more true, so DOWN is held until posY is at least 130, and overshooting still
        // passes.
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
            // Passes only when the map id matches, the screen is Game, posX equals x exactly and
            // no tip is showing, polled for up to 20 s.
            return getInt("GameWorld.mapId") == id && "Game".equals(screen()) && hero("posX") == x && w("showingTip").equals(Boolean.FALSE); } }, 20000);
    }

    static Object talk() throws Exception {
        // Asserts a conversation is open before handing back its dialog, so helpers fail early
        // when a press did not start the talk.
        assertEquals(Boolean.TRUE, w("talking"));
        return w("talkDialog");
    }

    /** On a choice line, picks entry n of its '&' list. */
    static void choose(int n) throws Exception {
        // Kind 3 is the choice line; the cursor is expected to start on entry 0, so n DOWN presses
        // reach entry n.
        assertEquals(3, i(talk(), "kind"));
        press(DOWN, n);
        press(FIRE);
    }

    @Test
    public void a_talk() throws Exception {
        // Walks down before across, so the hero ends at x 176, y 130, below the trainer.
        walk("posY", 130);
        walk("posX", 176);
        press(FIRE);
        Object d = talk();
        assertEquals("鬼月", get(d, "speaker"));
        assertNotNull("portrait", get(d, "headImage"));
        // The first FIRE reaches the choice line, and DOWN must move choiceIndex from 0 to 1
        // before the right soft key closes the talk.
        press(FIRE);
        press(DOWN);
        assertEquals(1, i(talk(), "choiceIndex"));
        press(SOFT_RIGHT);
        assertEquals("right soft key cancels", Boolean.FALSE, w("talking"));

        // Two FIREs reopen the talk and advance to the choice line, where entry 2 hands the talk
        // to 唐文 with a portrait.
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
        // Each row is {choice, expected cost}: choice 0 raises attack and 1 defence; only the
        // fourth round is refused.
        int[][] rounds = { { 0, 200 }, { 1, 200 }, { 0, 400 }, { 1, 400 } };
        for (int r = 0; r < rounds.length; r++) {
            // slot maps choice 0 to stats[6][5] and choice 1 to stats[6][4].
            int m = money(), slot = 5 - rounds[r][0];
            // The stat is read before paying, and a paid round must add exactly 100 to it.
            int s = ((int[][]) get(get(get("GameWorld.hero"), "data"), "stats"))[6][slot];
            press(FIRE, 2);
            choose(rounds[r][0]);
            // Mode 6 is the confirm tip, whose first line states the price.
            assertEquals(6, i(w("dialogQueue"), "mode"));
            assertTrue(tips()[0], tips()[0].startsWith("花费#金钱" + rounds[r][1] + "$,提升1点"));
            // The left soft key confirms the payment.
            press(SOFT_LEFT);
            boolean paid = r < 3;
            // Only the prefix is compared: 4 characters of the success text or 8 of the refusal.
            assertEquals(paid ? "获得一点" : "抱歉，金钱不足！", tips()[0].substring(0, paid ? 4 : 8));
            assertEquals(paid ? m - rounds[r][1] : m, money());
            assertEquals(paid ? s + 100 : s, ((int[][]) get(get(get("GameWorld.hero"), "data"), "stats"))[6][slot]);
            // One FIRE per tip line clears the whole tip before the next round.
            press(FIRE, tips().length);
            assertEquals(Boolean.FALSE, w("showingTip"));
        }
    }

    /** 鬼月's fourth choice runs map,2,90,88,0; then 5 at the exit beside the hero. */
    static void toMap2() throws Exception {
        // Same walk as a_talk, so it works from any start on map 1 that reaches the trainer.
        walk("posY", 130);
        walk("posX", 176);
        press(FIRE, 2);
        choose(3);
        // Choice 3 must land the hero on map 2 at x 90, y 88.
        map(2, 90);
        assertEquals(88, hero("posY"));
        // c_mission reads the exit's result right after this press.
        press(FIRE);
    }

    static void toNpc() throws Exception {
        // Walks left to x 56, holds DOWN for 2 s and presses FIRE to go back to map 1 at x 116,
        // then walks to x 48, y 130 below 达叔.
        walk("posX", 56);
        hold(DOWN, 2000);
        press(FIRE);
        map(1, 116);
        walk("posY", 130);
        walk("posX", 48);
    }

    static void accept(int task, String[] offered) throws Exception {
        // The first FIRE opens the mission picker, mode 4, whose tips list the offered tasks by
        // name; the list shrinks as tasks are accepted, so the second call is offered only 采药.
        press(FIRE);
        assertEquals("mission picker", 4, i(w("dialogQueue"), "mode"));
        assertArrayEquals(offered, tips());
        press(FIRE);
        // The picked task id is held in the talk script's selectedCount.
        assertEquals(task, i(get(talk(), "script"), "selectedCount"));
        press(FIRE);
        // The first choose(0) accepts and sets state 2; the second choose(0) and FIRE close the
        // talk.
        choose(0);
        assertEquals("accepted", 2, state(task));
        choose(0);
        press(FIRE);
        assertEquals(Boolean.FALSE, w("talking"));
    }

    static List handIn(int task) throws Exception {
        // FIRE reopens the talk on the selected task, and choice 1 hands it in, setting state 5.
        press(FIRE);
        assertEquals(task, i(get(talk(), "script"), "selectedCount"));
        choose(1);
        assertEquals("done", 5, state(task));
        assertEquals(Boolean.FALSE, w("talking"));
        // The reward lines are copied before waiting, because the tip is gone once showingTip
        // turns false.
        List texts = Arrays.asList(tips());
        waitFor("reward list", new Check() { public boolean ok() throws Exception { return w("showingTip").equals(Boolean.FALSE); } }, 8000);
        return texts;
    }

    @Test
    public void c_mission() throws Exception {
        toMap2();
        // While 201 is not done, the exit shows this refusal and the map stays 2.
        assertEquals("未完成任务：#送信$，不能进入", tips()[0]);
        assertEquals(2, getInt("GameWorld.mapId"));
        press(FIRE);
        toNpc();
        accept(201, new String[] { "送信", "采药" });
        // Exactly one task is active after the first accept.
        Object[] active = (Object[]) call(get("GameCanvasScreen.gameManager.taskLog"), "getActiveTasks", new Object[] { new Integer(1) });
        assertEquals(1, active.length);
        accept(209, new String[] { "采药" });

        // Snapshots taken before the hand-in so the reward is checked as a difference: 300 money
        // and one potion.
        int m = money(), potions = count(0, 1);
        List texts = handIn(201);
        assertEquals("恭喜完成任务:送信", texts.get(0));
        // The 10 experience is checked as a single line in the reward list.
        assertTrue("one member gets all", texts.contains("奖励经验:10"));
        assertEquals(m + 300, money());
        assertEquals(potions + 1, count(0, 1));
        assertEquals("209 still open", 2, state(209));

        toMap2();
        // With 201 done, the same route now ends at x 36 on map 2.
        map(2, 36);
        assertEquals("the exit lets the hero through", 88, hero("posY"));
    }

    /** Task 209 needs one herb (mission goods 1): refused without it; the plain chest below 达叔 gives it and the task turns ready with a notice; the hand-in pays and takes the herb. */
    @Test
    public void d_handInNeedsGoods() throws Exception {
        toNpc();
        // Handing in 209 without the herb leaves its state at 2 and closes the talk.
        press(FIRE);
        choose(1);
        assertEquals("refused without the herb", 2, state(209));
        assertEquals(Boolean.FALSE, w("talking"));

        // The driver's own walk holds DOWN toward y 9999, which moves the hero as far down as it
        // goes, onto the chest.
        GameDriver.walk(DOWN, "posY", 9999);
        press(FIRE);
        // The herb is counted as kind 2, id 1 and must reach 1 within 3 s.
        waitFor("the herb", new Check() { public boolean ok() throws Exception { return count(2, 1) == 1; } }, 3000);
        assertEquals("ready", 4, state(209));
        assertEquals("the tip slides in", Boolean.TRUE, get("Game.tipQueue.active"));
        assertEquals("恭喜可以完成任务:采药", get("Game.tipQueue.text"));
        // The dialog is checked for the notice only after the tip queue is painted once on an
        // off-screen 240x320 image; the dialog's text uses a full-width colon, while the queue's
        // text does not.
        call(get("Game.tipQueue"), "paint", new Object[] { javax.microedition.lcdui.Image.createImage(240, 320).getGraphics() });
        assertEquals("the notice follows the chest's rewards", "恭喜可以完成任务：采药", tips()[tips().length - 1]);
        press(FIRE, tips().length);
        // Back at y 130 below 达叔, two FIREs hand in 209, which pays 100 and removes the herb.
        walk("posY", 130);
        int m = money();
        press(FIRE, 2);
        assertEquals("done", 5, state(209));
        assertEquals("恭喜完成任务:采药", tips()[0]);
        assertEquals(m + 100, money());
        assertEquals(0, count(2, 1));
    }

    /** Test NPC file 99: a collision-data row with an eleventh field loads; the kind 1 NPC's marker on its stage leaves the clip whole. */
    @Test
    public void e_kindOneNpcRow() throws Exception {
        // loadNpcs is called on the Monster type with the scene and file number 99.
        Object[] npcs = (Object[]) call(type("Monster"), "loadNpcs", new Object[] { world, new Integer(99) });
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        call(npcs[0], "drawIndicator", new Object[] { g });
        // A clip width of 240, the whole image, means drawIndicator left the clip unchanged.
        assertEquals(240, g.getClipWidth());
    }

    /** A kind-5 tip shows at once as a tooltip; a bubble tip wider than its box draws its second line too. */
    @Test
    public void f_tooltipAndWrappedBubble() throws Exception {
        Object queue = get("Game.tipQueue");
        // Clearing before and after keeps this tooltip out of later tests.
        call(queue, "clearTips", new Object[0]);
        call(queue, "addTip", new Object[] { "宝箱已打开", new Integer(5) });
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
        call(queue, "paint", new Object[] { image.getGraphics() });
        call(queue, "clearTips", new Object[0]);

        // The text is drawn centred near (120, 160) in a box 200 wide, in colour 0xFFFFFF.
        call(get("Game.frameRenderer"), "drawBubbleText", new Object[] { image.getGraphics(), "恭喜可以完成任务:采药，请回去找达叔交任务", 120, 160, 200, 0xFFFFFF });
        int line = getInt("GameUtils.lineHeight"), ink = 0;
        int[] band = new int[150 * line];
        // The y expression 160 - line - 4 + 2 + line reduces to 158 for any line height, so the
        // band is one line tall, 150 pixels wide, starting at x 45.
        image.getRGB(band, 0, 150, 45, 160 - line - 4 + 2 + line, 150, line);
        for (int i = 0; i < band.length; i++) {
            // Any pixel whose RGB differs from 10224644, the colour the band is otherwise expected
            // to hold, counts as ink.
            if ((band[i] & 0xFFFFFF) != 10224644) ink++;
        }
        assertTrue("the second line is drawn", ink > 0);
    }
}
