/*
 * Checks purchase offers both through the UI and by calling the purchase panel's grant methods
 * directly, on one game booted before the class. Because each order through the UI fails unpaid,
 * those tests assert that flags, money and slots stay as they were. d2_ and e_ call grantItems and
 * applyPurchase themselves and then check the goods. NAME_ASCENDING sorts the digit before the
 * underscore, so b2_ runs before b_ and d2_ before d_. Static Game fields changed by reflection
 * are set back at the end so later tests see them at 0.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J32 SMS purchase (MicroEmulator sends nothing: every order fails unpaid), J33 and the paid checks of §3. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    /**
     * The scene from newGame, whose dialogQueue, inventory and menus the tests read.
     */
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static String tip() throws Exception {
        // The text the dialog queue is showing now; the tests match its end or start only.
        return (String) call(get(world, "dialogQueue"), "getCurrentText", new Object[0]);
    }

    /** Waits for the state field of the purchase panel or the in-game menu. */
    static void waitState(final Object screen, final int state) throws Exception {
        waitFor("state " + state, new Check() { public boolean ok() throws Exception {
            // Polls the Integer state field for up to 5 s.
            return ((Integer) get(screen, "state")).intValue() == state; } }, 5000);
    }

    @Test
    public void a_flightOfferSendsOnlyOnConfirmAndFailsUnpaid() throws Exception {
        // Money is snapshotted so the failed order can be shown to cost nothing.
        int money = ((Integer) get(world, "game.inventory.money")).intValue();
        // STAR asks for flight, and the tip offers the flight order.
        press(STAR);
        assertTrue(tip().endsWith("请开通超时空飞行器。"));
        press(SOFT_LEFT);
        assertEquals("PurchasePanel", screen());
        Object panel = get("GameCanvasScreen.currentScreen");
        // Order 9 is the flight order, the same index e_ later passes to applyPurchase.
        assertEquals(9, ((Integer) get(panel, "itemIndex")).intValue());
        assertEquals("nothing sent before the confirm", Boolean.FALSE, get(panel, "worker.pending"));
        assertEquals(Boolean.FALSE, get("PurchasePanel.paused"));
        assertEquals("number from sms.txt", "00000000", get(panel, "worker.address"));
        // The left soft key confirms; the panel must pass through state -1 and return to 0 before
        // the checks.
        press(SOFT_LEFT);
        waitState(panel, -1);
        waitState(panel, 0);
        assertEquals(Boolean.FALSE, get("Game.flightUnlocked"));
        // The three counters are checked together as one sum.
        assertEquals(0, ((int[]) get("Game.messageIds"))[9] + ((int[]) get("Game.purchaseTotals"))[9] + getInt("Game.progress"));
        assertEquals(money, ((Integer) get(world, "game.inventory.money")).intValue());
        press(SOFT_RIGHT);
        assertEquals("Game", screen());
        assertEquals(Boolean.FALSE, get(world, "showingTip"));
        // Pressing STAR after the failed order must still not start flight, and SOFT_RIGHT then
        // closes the repeated offer.
        press(STAR);
        assertEquals("still refused", Boolean.FALSE, get("GameWorld.inFlight"));
        press(SOFT_RIGHT);
    }

    @Test
    public void b_saveSlotsTwoAndThreeAskToBuy() throws Exception {
        // Opens the map menu and waits for its state -1 before moving the cursor.
        press(SOFT_LEFT);
        final Object menu = get(world, "mapMenu");
        waitState(menu, -1);
        // The fourth row leads to state 3, and FIRE there gives state 116 with the save slots.
        press(DOWN, 3);
        press(FIRE);
        waitState(menu, 3);
        press(FIRE);
        assertEquals(116, ((Integer) get(menu, "state")).intValue());
        assertEquals("尚未开启", ((String[]) get(menu, "saveSlots.slotNames"))[1]);
        // Choosing the locked second slot opens the purchase panel on order 4.
        press(DOWN);
        press(FIRE);
        assertEquals("PurchasePanel", screen());
        assertEquals(4, ((Integer) get(get("GameCanvasScreen.currentScreen"), "itemIndex")).intValue());
        // Cancelling keeps slot state 0 and the locked label.
        press(SOFT_RIGHT);
        assertEquals(0, ((int[]) get("Game.slotStates"))[1]);
        assertEquals("尚未开启", ((String[]) get(menu, "saveSlots.slotNames"))[1]);
        leaveMenu();
    }

    @Test
    public void b2_equipmentAboveTheLevelAsksToBuy() throws Exception {
        // Adds one item to the inventory, the gear the equip steps below try to wear.
        call(get(world, "game.inventory"), "addItem", new Object[] { 2, 1, 1 });
        press(SOFT_LEFT);
        Object menu = get(world, "mapMenu");
        waitState(menu, -1);
        press(DOWN, 2);
        press(FIRE);
        waitState(menu, 2);
        // FIRE, RIGHT and three FIREs move through the menu to wear the item, which brings up the
        // level-limit tip.
        press(FIRE);
        press(RIGHT);
        press(FIRE, 3);
        assertTrue(((String) call(get(menu, "tipPanel"), "getCurrentText", new Object[0])).startsWith("本装备有等级限制"));
        // Accepting the tip's offer opens order 11; cancelling it leaves unlockCount at 0 and the
        // slot at (1, 1) empty.
        press(SOFT_LEFT);
        assertEquals(11, ((Integer) get(get("GameCanvasScreen.currentScreen"), "itemIndex")).intValue());
        press(SOFT_RIGHT);
        assertEquals(0, getInt("Game.unlockCount"));
        assertNull("Blade (level 5) not worn", call(get(menu, "role"), "getItemAt", new Object[] { 1, 1 }));
        leaveMenu();
    }

    static void leaveMenu() throws Exception {
        // Presses the right soft key at most 8 times, 400 ms apart, until menuType is 1, so a menu
        // stuck open fails the assertion instead of looping.
        for (int i = 0; i < 8 && !get(world, "menuType").equals(new Integer(1)); i++) {
            press(SOFT_RIGHT);
            sleep(400);
        }
        assertEquals(1, ((Integer) get(world, "menuType")).intValue());
    }

    static int world(String f) throws Exception {
        // Going through Number lets it read int, byte or short fields alike.
        return ((Number) get(world, f)).intValue();
    }

    /** Holds DOWN into film 3's rect (y 150-180, below film 2's) until the offer or the film stops the hero. */
    static void toFilm3() throws Exception {
        // Uses the driver's walk toward y 165, then waits until either an offer tip shows or the
        // sprite id turns 4.
        walk(DOWN, "posY", 165);
        waitFor("the offer or the film", new Check() { public boolean ok() throws Exception {
            return Boolean.TRUE.equals(get(world, "showingTip")) || getInt("CharacterSprite.refSprite.id") == 4; } }, 5000);
    }

    @Test
    public void c_laterChapterMetByWalkingOrdersItsChapter() throws Exception {
        // Reuses FightTest to win the slime fight, pressing FIRE once per entry of the attack
        // sequence, which leaves the hero where film 2 starts.
        FightTest.toSlime();
        press(FIRE, FightTest.attackToWin().length);
        waitFor("map", FightTest.ON_MAP, 20000);
        waitFor("walking", new Check() { public boolean ok() throws Exception { return Boolean.FALSE.equals(get(world, "showingTip")); } }, 10000);
        // Walking up to y 85 starts film 2, marked by menuType 3 and a showing tip.
        walk(UP, "posY", 85);
        waitFor("film 2's tip", new Check() { public boolean ok() throws Exception {
            return world("menuType") == 3 && Boolean.TRUE.equals(get(world, "showingTip")); } }, 5000);
        press(FIRE);
        // Draw mode 17 is film 2's text box, and the right soft key leaves it with film 3 pending,
        // which sets sprite id 3.
        waitFor("film 2's text box", new Check() { public boolean ok() throws Exception { return world("filmManager.runner.drawMode") == 17; } }, 3000);
        press(SOFT_RIGHT);
        waitFor("film 3 pending", new Check() { public boolean ok() throws Exception {
            return world("menuType") == 1 && getInt("CharacterSprite.refSprite.id") == 3; } }, 5000);

        // The first visit declines the offer and checks the hero is pushed above y 150; the second
        // accepts and opens order 1.
        toFilm3();
        assertTrue(tip().endsWith("是否开通后续剧情？"));
        press(SOFT_RIGHT);
        assertTrue("pushed back out of the rect", hero("posY") < 150);
        toFilm3();
        press(SOFT_LEFT);
        assertEquals("PurchasePanel", screen());
        Object panel = get("GameCanvasScreen.currentScreen");
        assertEquals("the order for film 3's chapter, its buyGame", 1, ((Integer) get(panel, "itemIndex")).intValue());
        // Confirms, waits out the failed send, then leaves the panel; gameMode stays 0, so the
        // film stays at sprite id 3.
        press(SOFT_LEFT);
        waitState(panel, -1);
        waitState(panel, 0);
        press(SOFT_RIGHT);
        assertEquals(0, getInt("Game.gameMode"));
        assertEquals("the film stays locked", 3, getInt("CharacterSprite.refSprite.id"));
        assertEquals(1, world("menuType"));

        set(type("Game"), "gameMode", new Byte((byte) 1));
        // With gameMode forced to 1 just above, entering the rect plays the chapter and binds
        // sprite id 4.
        toFilm3();
        assertEquals("the open chapter plays and binds film 4", 4, getInt("CharacterSprite.refSprite.id"));
        set(type("Game"), "gameMode", new Byte((byte) 0));
    }

    static int gear(Object inv) throws Exception {
        // The size of the Vector at itemLists[1], the list the assertion below calls gear.
        return ((java.util.Vector) ((Object[]) get(inv, "itemLists"))[1]).size();
    }

    /** Paid by the test's own calls: the grants of items 0, 1, 5 (tiers 1-4), 6, 7, 9, 11 and the four gift tiers (progress 10). */
    @Test
    public void d2_grantsOfPaidItemsAndGiftTiersAddTheirGoods() throws Exception {
        Object inv = get(world, "game.inventory");
        int money = ((Integer) get(inv, "money")).intValue(), gear = gear(inv);
        press(STAR);
        press(SOFT_LEFT);
        Object panel = get("GameCanvasScreen.currentScreen");
        // Pairs of {item, tier} passed to grantItems; item 5 is granted at each of tiers 1 to 4.
        int[][] grants = { { 0, 1 }, { 1, 1 }, { 5, 1 }, { 5, 2 }, { 5, 3 }, { 5, 4 }, { 6, 1 }, { 7, 1 }, { 9, 1 }, { 11, 1 } };
        for (int i = 0; i < grants.length; i++) {
            call(panel, "grantItems", new Object[] { grants[i][0], grants[i][1] });
        }
        press(SOFT_RIGHT);
        assertEquals("Game", screen());

        set(type("Game"), "progress", new Integer(10));
        // With progress forced to 10 just above, the key-0 shop's third row opens the gift tiers
        // at state 103.
        press(ShopTest.KEY_0);
        Object shop = get(world, "shopScreen");
        press(DOWN, 2);
        press(FIRE);
        assertEquals(103, ((Byte) get(shop, "state")).intValue());
        // For each of the four tiers: FIRE opens it, SOFT_LEFT claims, FIRE dismisses, SOFT_RIGHT
        // returns and DOWN moves to the next.
        for (int i = 0; i < 4; i++) {
            press(FIRE);
            press(SOFT_LEFT);
            press(FIRE);
            press(SOFT_RIGHT);
            press(DOWN);
        }
        // State 2 on all four tiers means each tier was claimed.
        assertEquals("[2, 2, 2, 2]", java.util.Arrays.toString((int[]) get("Game.rewardStates")));
        // Money must rise by exactly 13888 + 28000 = 41888, and gear by 17 + 6 = 23 entries.
        assertEquals("the grants' and tiers' gold", money + 13888 + 28000, ((Integer) get(inv, "money")).intValue());
        assertEquals("the grants' and tiers' gear", gear + 17 + 6, gear(inv));
        press(SOFT_RIGHT, 2);
        assertEquals(1, world("menuType"));
        set(type("Game"), "progress", new Integer(0));
    }

    @Test
    public void d_levelStopsAtTheCap() throws Exception {
        Object role = call(get("Game.teamData"), "findMember", new Object[] { 1 });
        // 2000000000 fits in an int (the largest is 2147483647), so the level cap is tested
        // without overflowing the argument.
        call(role, "gainExp", new Object[] { 2000000000 });
        assertEquals(25, ((Integer) call(role, "getLevel", new Object[0])).intValue());
    }

    @Test
    public void e_grantingByOwnCallUnlocksFlightAndIsSavedWithTheSettings() throws Exception {
        press(STAR);
        press(SOFT_LEFT);
        Object panel = get("GameCanvasScreen.currentScreen");
        // Grants order 9 directly, with no order sent, so the flight check below depends only on
        // the grant.
        call(panel, "applyPurchase", new Object[] { 9 });
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press(STAR);
        assertEquals("flies once paid", Boolean.TRUE, get("GameWorld.inFlight"));
        // Saving, clearing the flag and loading shows that the flag is restored from the saved
        // settings.
        call(type("Game"), "saveSettings", new Object[0]);
        set(type("Game"), "flightUnlocked", Boolean.FALSE);
        call(type("Game"), "loadSettings", new Object[0]);
        assertEquals(Boolean.TRUE, get("Game.flightUnlocked"));
    }
}
