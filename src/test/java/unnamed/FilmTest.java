/*
 * Drives one emulated game through its story films in name order, so each test starts where the
 * one before left the hero and the shared world. Test a starts a new game and checks what the
 * opening film granted. Tests b and c walk, level the hero up and press keys, then read the film
 * runner's fields by reflection through the GameDriver helpers. Tests d to f build game objects
 * directly and call their methods off-screen, with no film running.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J13 story films: the opening film of a new game, the chained film held back by its level, and test films 4-6. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilmTest {
    /**
     * Set by test a from newGame and read by tests b to d; it is null if test a has not run.
     */
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        // Stops at the title menu; the new game itself starts in test a so that its opening film
        // can be checked.
        toTitle();
    }

    static int world(String f) throws Exception {
        // Reads an int field of the shared world, by way of num.
        return num(world, f);
    }

    static int num(Object o, String f) throws Exception {
        // Casting to Number accepts any boxed numeric field, not only Integer.
        return ((Number) get(o, f)).intValue();
    }

    @Test
    public void a_openingFilmGrantsAndReturnsToWalking() throws Exception {
        // newGame returns only once menuType is 1 and no tip shows, so the opening film has
        // already played to its end here.
        world = newGame();
        assertEquals("back to walking", 1, world("menuType"));
        assertNull(get(world, "filmManager"));
        // With the film's 100 added, 1100 means the game started with 1000.
        assertEquals("add_money:100", 1100, getInt("GameCanvasScreen.gameManager.inventory.money"));
        Object[] potions = (Object[]) get("Inventory.consumableItems");
        assertEquals("add_things:1,0,2", 2, ((Integer) get(potions[0], "count")).intValue());
        // The opening film hands its sprite on to film 2; test b expects this binding to move to
        // 3.
        assertEquals("bind_film:2", 2, getInt("CharacterSprite.refSprite.id"));
        assertEquals("hero shown again", Boolean.TRUE, get(get("GameWorld.hero"), "visible"));
    }

    @Test
    public void b_chainedFilmWaitsForItsLevelThenPlays() throws Exception {
        // walk stops at the target or after 0.5 s without movement; these three legs end inside
        // the rect checked below, where x is over 100 and y is between 60 and 90.
        walk(RIGHT, "posX", 80);
        walk(UP, "posY", 85);
        walk(RIGHT, "posX", 140);
        assertTrue("inside the film's rect", hero("posX") > 100 && hero("posY") > 60 && hero("posY") < 90);
        // Half a second gives the film time to start; since the hero is below its level, the world
        // stays in walking mode.
        sleep(500);
        assertEquals("level 1 is below the film's level 2", 1, world("menuType"));
        assertEquals(2, getInt("CharacterSprite.refSprite.id"));

        // Raising the level while the hero stands in the rect lets the film start without further
        // walking.
        call(get(get("GameWorld.hero"), "data"), "levelUp", new Object[] { new Integer(1) });
        // Mode 3 with a tip showing is the film's first pause; the film commands before it have
        // already run.
        waitFor("the film's tip", new Check() { public boolean ok() throws Exception {
            return world("menuType") == 3 && Boolean.TRUE.equals(get(world, "showingTip")); } }, 5000);
        // Kept final so the Check below can read it after the world's film manager changes.
        final Object runner = get(world, "filmManager.runner");
        Object sprite = ((Vector) get(runner, "animations")).elementAt(0);
        assertEquals("moveSprite reached its target", 100, ((Integer) get(sprite, "posX")).intValue());
        assertEquals("the first while ran its body, the second skipped it", 1, ((Integer) get(sprite, "sequenceIndex")).intValue());
        // FIRE closes the tip, so the script goes on to its text box, which draws with mode 17.
        press(FIRE);
        waitFor("the text box", new Check() { public boolean ok() throws Exception {
            return ((Integer) get(runner, "drawMode")).intValue() == 17; } }, 3000);
        // After 300 ms the mode is still 3, so the text box is waiting for a key rather than
        // closing on a timer; SOFT_RIGHT then closes it.
        sleep(300);
        assertEquals("the text box waits for key 18", 3, world("menuType"));
        press(SOFT_RIGHT);
        waitFor("walking", new Check() { public boolean ok() throws Exception { return world("menuType") == 1; } }, 3000);
        // 1150 is test a's 1100 plus 50 from this film.
        assertEquals(1150, getInt("GameCanvasScreen.gameManager.inventory.money"));
        assertEquals(3, getInt("CharacterSprite.refSprite.id"));
    }

    /** Past the chapter that the test opens, test script4 uses the commands the shipped films don't; it binds film 5 (gotoUI), which binds film 6 (go_to_sence). */
    @Test
    public void c_testFilmsPlayTheirCommandsToTheEnd() throws Exception {
        set(type("Game"), "gameMode", new Byte((byte) 1));
        // Starts from where test b left the hero.
        walk(DOWN, "posY", 165);
        waitFor("film 3 binds film 4", new Check() { public boolean ok() throws Exception { return getInt("CharacterSprite.refSprite.id") == 4; } }, 5000);
        // The large level gain lets film 4 start; the 10 s wait covers its commands up to the text
        // box.
        call(get(get("GameWorld.hero"), "data"), "levelUp", new Object[] { new Integer(97) });
        waitFor("film 4's text box", new Check() { public boolean ok() throws Exception {
            return world("menuType") == 3 && num(world, "filmManager.runner.drawMode") == 17; } }, 10000);
        Object runner = get(world, "filmManager.runner");
        // One second lets the shake finish, and the text box must still be open afterwards.
        sleep(1000);
        assertEquals("the shake's end leaves the text box open", 3, world("menuType"));
        assertEquals("while with <= then >=", 1, num(((Vector) get(runner, "animations")).elementAt(0), "sequenceIndex"));
        assertEquals("move_window", 64, getInt("Game.viewport.bounds.x"));
        // The first two script sprites, the pair that npcs_walk moves.
        Object a = ((Vector) get(runner, "sprites")).elementAt(0), b = ((Vector) get(runner, "sprites")).elementAt(1);
        assertNotNull("set_all_face showed a face", get(a, "headSprite"));
        assertArrayEquals("npcs_walk: each stops within its step of 4", new int[] { 96, 164, 116, 240 },
            new int[] { num(a, "posX"), num(a, "posY"), num(b, "posX"), num(b, "posY") });
        assertEquals("open_pet", Boolean.TRUE, get("Game.flightUnlocked"));
        // Closing the text box lets film 5 run on to its gotoUI menu, which is menu mode 2.
        press(SOFT_RIGHT);
        waitFor("film 5's menu", new Check() { public boolean ok() throws Exception { return world("menuType") == 2; } }, 5000);
        // The runner captured earlier stays readable after the world drops its film manager.
        assertEquals("the closed text box draws no more", 0, num(runner, "drawMode"));
        assertNull("gotoUI ends the film", get(world, "filmManager"));
        // Leaving the menu starts film 6; the 20 s wait covers the map reload that puts the hero
        // at (176,130).
        press(SOFT_RIGHT);
        waitFor("film 6's go_to_sence", new Check() { public boolean ok() throws Exception {
            return "Game".equals(screen()) && world("menuType") == 1 && hero("posX") == 176 && hero("posY") == 130; } }, 20000);
        assertNull("the map reload ends the film", get(world, "filmManager"));
        sleep(1000);
        // One second after the reload, FIRE must start a talk again, so no film is still holding
        // input.
        press(FIRE);
        assertEquals("the NPC talks again", Boolean.TRUE, get(world, "talking"));
    }

    /** walk_player's waypoint off both axes is walked to, x first; moveNpc's flash on an id that is neither the hero nor a script sprite ends without a crash. */
    @Test
    public void d_routeOffBothAxesAndFlashOnNoSprite() throws Exception {
        int x = hero("posX");
        // One waypoint 40 right and 40 down; the call is expected to return false, and the hero's
        // x grows at once because x is walked first.
        assertEquals(Boolean.FALSE, call(get("GameWorld.hero"), "followPath", new Object[] { new int[][] { { x + 40, hero("posY") + 40 } } }));
        assertTrue("steps right", hero("posX") > x);

        // A runner built outside any film manager, on the shared world.
        Object runner = type("ScriptRunner").getConstructor(new Class[] { type("GameWorld"), int.class }).newInstance(new Object[] { world, new Integer(6) });
        call(runner, "addEffect", new Object[] { new Integer(0), new Integer(99), new Integer(0), new Integer(0) });
        // An off-screen 240 by 320 graphics, the device's size, for the effect to draw on.
        Object g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        // At most 50 updates; the loop stops as soon as the effect list empties, so the assertion
        // checks that the flash ends within 50 frames.
        for (int i = 0; i < 50 && ((Vector) get(runner, "effectAnims")).size() > 0; i++) {
            call(runner, "updateEffects", new Object[] { g });
        }
        assertEquals("the flash ends", 0, ((Vector) get(runner, "effectAnims")).size());
    }

    /** A film text box of twelve short lines (twelve '&' parts) is laid out line by line. */
    @Test
    public void e_textBoxOfManyShortLines() throws Exception {
        Object box = type("DialogBox").newInstance();
        // Each line is one character plus a break, so line i ends at index 2i+1; for the twelfth
        // line, i = 11 gives 23.
        String text = "甲\n乙\n丙\n丁\n戊\n己\n庚\n辛\n壬\n癸\n子\n丑\n";
        call(box, "setText", new Object[] { text, get("GameUtils.defaultFont"), 10, 10, 210, 270 });
        assertEquals("the twelfth line ends at its break", 23, ((short[]) get(box, "lineEnds"))[11]);
    }

    /** A sprite cut from a sheet (as film scripts make them) gives its centres and transform, and a copy plays; a frame sprite's centre x is horizontal. */
    @Test
    public void f_sheetSprite() throws Exception {
        javax.microedition.lcdui.Image sheet = javax.microedition.lcdui.Image.createImage(96, 84);
        // The expected centres fit 16 by 12 frames: 10 + 16/2 = 18 and 40 + 12/2 = 46.
        Object s = type("Sprite2").getConstructor(new Class[] { javax.microedition.lcdui.Image.class, int.class, int.class }).newInstance(new Object[] { sheet, 16, 12 });
        call(s, "setPosition", new Object[] { 10, 40 });
        assertEquals(18, call(s, "getFirstCenterX", new Object[0]));
        assertEquals(46, call(s, "getFirstCenterY", new Object[0]));
        // Transform 2 must read back unchanged.
        call(s, "setTransform", new Object[] { 2 });
        assertEquals(2, call(s, "getTransform", new Object[0]));
        // The copy constructor takes the first sprite; one nextFrame then moves the copy to frame
        // 1.
        Object copy = type("Sprite2").getConstructor(new Class[] { type("Sprite2") }).newInstance(new Object[] { s });
        call(copy, "nextFrame", new Object[0]);
        assertEquals(1, num(copy, "frameIndex"));

        // A frame sprite read from the resource file, drawing on the same sheet.
        Object f = type("Sprite2").getConstructor(new Class[] { byte[].class, javax.microedition.lcdui.Image.class })
            .newInstance(new Object[] { call(type("GameUtils"), "readResource", new Object[] { "/res/npc/1.sprite" }), sheet });
        call(f, "setPosition", new Object[] { 10, 40 });
        assertEquals("the 16 px frame's left plus half its width", 18, call(f, "getCenterX", new Object[0]));
    }
}
