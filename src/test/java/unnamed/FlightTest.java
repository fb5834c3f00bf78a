/*
 * Plays one new game through the flight keyed by STAR, in name order. Test a checks the locked
 * craft and its purchase offer, whose send fails. The later tests set the unlock flag and the map
 * id by reflection, then fly over the wall, land beyond it, try a no-fly map and fly onto a
 * roaming enemy. The world and the hero's position carry from each test to the next.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J23 flight with the craft (key *). Unpaid it brings the offer, whose send fails; with the flag set here the craft
 * flies over the wall right of the start and lands beyond it, a no-fly map id refuses, and the roaming enemy turns back and fights no one flying onto it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightTest {
    /**
     * Set once in boot; every test reads it.
     */
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static boolean flying() throws Exception {
        // A static of GameWorld, so it needs no world instance.
        return ((Boolean) get("GameWorld.inFlight")).booleanValue();
    }

    static boolean tipShown() throws Exception {
        return ((Boolean) get(world, "showingTip")).booleanValue();
    }

    static int heroX() throws Exception {
        return getInt("GameWorld.hero.posX");
    }

    @Test
    public void a_unpaidStarBringsOffer() throws Exception {
        // While the craft is locked, STAR shows a tip with the offer instead of flying.
        press(STAR);
        assertFalse(flying());
        assertTrue(tipShown());
        assertEquals("yes/no offer", 6, ((Integer) get(world, "dialogQueue.mode")).intValue());
        // Accepting the offer opens the purchase screen for item 9.
        press(SOFT_LEFT);
        assertEquals("PurchasePanel", screen());
        final Object offer = get("GameCanvasScreen.currentScreen");
        assertEquals("item 9, the craft", 9, ((Integer) get(offer, "itemIndex")).intValue());
        press(SOFT_LEFT);
        // The state goes to -1 when the send fails, then back to 0 when the offer is shown again;
        // each wait allows 5 s.
        waitFor("the send to fail", new Check() { public boolean ok() throws Exception { return get(offer, "state").equals(new Integer(-1)); } }, 5000);
        waitFor("the offer again", new Check() { public boolean ok() throws Exception { return get(offer, "state").equals(new Integer(0)); } }, 5000);
        press(SOFT_RIGHT);
        waitForScreen("Game", 3000);
        assertFalse(((Boolean) get("Game.flightUnlocked")).booleanValue());
        press(STAR);
        assertFalse("still locked", flying());
        // Closes the tip that STAR brought up again, so test b starts with no tip showing.
        press(SOFT_RIGHT);
    }

    @Test
    public void b_flyOverTheWall() throws Exception {
        assertFalse(tipShown());
        set(type("Game"), "flightUnlocked", Boolean.TRUE);
        // The wall stops walking at x = 80, short of the target of 200.
        walk(RIGHT, "posX", 200);
        assertEquals("walking stops at the wall", 80, heroX());
        press(STAR);
        assertTrue(flying());
        // While flying, the hero is inactive and the craft moves in its place.
        assertFalse("the hero rides the craft", ((Boolean) get("GameWorld.hero.active")).booleanValue());
        walk(RIGHT, "posX", 95);
        press(STAR);
        // At x = 95 the craft is over the wall, so STAR must not land it.
        assertTrue("no landing on the wall", flying());
        walk(RIGHT, "posX", 130);
        press(STAR);
        assertFalse("landed", flying());
        // Landing past the wall must not start a fight.
        assertNull(get("GameWorld.fightLayer"));
        assertTrue(((Boolean) get("GameWorld.hero.active")).booleanValue());
        assertTrue("past the wall", heroX() >= 130);
    }

    @Test
    public void c_noFlyMapRefuses() throws Exception {
        set(type("GameWorld"), "mapId", new Integer(20));
        // STAR is pressed while the map id is 20; the id goes back to 1 right after, so the later
        // steps and test d run on map 1.
        press(STAR);
        set(type("GameWorld"), "mapId", new Integer(1));
        assertFalse(flying());
        assertTrue(tipShown());
        assertTrue(((String[]) get(world, "dialogQueue.dialog.texts"))[0].startsWith("您已进入禁飞区"));
        // FIRE closes the refusal tip.
        press(FIRE);
        assertFalse(tipShown());
    }

    @Test
    public void d_enemyRetreatsFromTheCraft() throws Exception {
        press(STAR);
        assertTrue(flying());
        // A route to the first trap's enemy, flying from where test b landed.
        walk(RIGHT, "posX", 170);
        walk(DOWN, "posY", 333);
        walk(RIGHT, "posX", 198);
        Object enemy = ((Object[]) get(world, "traps"))[0];
        boolean retreated = false;
        // Samples the state 60 times at 50 ms intervals, about 3 s, and ORs the results, so even a
        // brief state 3 counts.
        for (int i = 0; i < 60; i++, sleep(50)) {
            retreated |= ((Integer) get(enemy, "state")).intValue() == 3;
        }
        assertTrue("the enemy turned back", retreated);
        walk(RIGHT, "posX", 240);
        sleep(2000);
        // sceneId stays 2, the value MenuTest's fight loop waits for to get back to the map, so no
        // fight started.
        assertEquals("no fight when the craft flies onto it", 2, getInt("GameCanvasScreen.sceneId"));
        assertTrue(flying());
    }
}
