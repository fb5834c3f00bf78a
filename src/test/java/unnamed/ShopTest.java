/*
 * Drives the NPC shop, the key-0 value-added shop with its gift tiers, and the price and list
 * classes directly, on one game booted before the class. Tests run in name order and share the
 * hero's money and place: a_ walks to the shop NPC and trades, b_ and c_ use the key-0 shop from
 * where a_ leaves off, and c_ sets gameMode 2 by reflection and resets it to 0. d_ calls CostCalc
 * and BuyList without any key presses, and passes when painting throws nothing.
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

/** J29 NPC trade, J30 value-added shop (key 0), J31 gift packs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    /**
     * 48 is the MIDP key code for the '0' key; PurchaseTest uses it too.
     */
    static final int KEY_0 = 48;
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static int money() throws Exception {
        return ((Integer) get(world, "game.inventory.money")).intValue();
    }

    static int potions() throws Exception {
        return ((Integer) call(get(world, "game.inventory"), "countItem", new Object[] { new Integer(0), new Integer(1) })).intValue();
    }

    static int menu(String field) throws Exception {
        return ((Integer) get(world, "mapMenu." + field)).intValue();
    }

    /** Talks to the shop NPC (talk30: "买&卖&卖装备&买装备" → goUI 10 / 9 / 11 / 12) and picks a row. */
    static void trade(int row, int state) throws Exception {
        // FIRE opens the talk, row DOWN presses pick the option, and the menu must show menuType 2
        // in the expected state.
        press(FIRE);
        assertEquals(Boolean.TRUE, get(world, "talking"));
        press(DOWN, row);
        press(FIRE);
        assertEquals(2, ((Integer) get(world, "menuType")).intValue());
        assertEquals(state, menu("state"));
    }

    /** Moves a list's cursor onto the Pearl, the item the starting money can't buy. */
    static void toPearl(Object list) throws Exception {
        Object[] items = (Object[]) list;
        int pearl = 0;
        // A linear scan by name; with no entry named Pearl it runs past the end and throws
        // ArrayIndexOutOfBoundsException.
        while (!"Pearl".equals(get(items[pearl], "name"))) {
            pearl++;
        }
        // The cursor is expected to start on entry 0, so pearl RIGHT presses reach it.
        press(RIGHT, pearl);
    }

    @Test
    public void a_npcShopBuysAndSellsItemsAndEquipment() throws Exception {
        // Timed holds walk the hero from the start to the shop NPC.
        hold(DOWN, 1450);
        hold(RIGHT, 800);
        trade(0, 10);
        int money = money(), potions = potions();
        press(FIRE);
        assertEquals("detail", 15, menu("state"));
        assertEquals("CostCalc buy price", 10, menu("unitPrice"));
        // RIGHT raises the count to 2, so the buy costs 2 x 10 = 20 and adds two potions.
        press(RIGHT);
        press(FIRE);
        assertEquals(money - 20, money());
        assertEquals(potions + 2, potions());
        press(FIRE);

        // On the Pearl, buyCount stays 0 and RIGHT cannot raise it, so money is unchanged.
        toPearl(get(world, "mapMenu.listPanel.items"));
        press(FIRE);
        assertEquals("5000 is more than the purse", 0, menu("buyCount"));
        press(RIGHT);
        press(FIRE);
        assertEquals(0, menu("buyCount"));
        assertEquals(money - 20, money());
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(1, ((Integer) get(world, "menuType")).intValue());

        // Selling one potion at 5 gives -20 + 5 = -15 against the snapshot, with one potion fewer
        // than after the buy.
        trade(1, 9);
        press(FIRE);
        assertEquals("CostCalc sell price", 5, menu("unitPrice"));
        press(FIRE);
        assertEquals(money - 15, money());
        assertEquals(potions + 1, potions());
        press(FIRE);
        press(SOFT_RIGHT);

        // Buying the Staff at 40 makes the total -15 - 40 = -55.
        trade(3, 12);
        press(FIRE);
        assertEquals("the Staff at its price", 40, menu("unitPrice"));
        press(FIRE);
        assertEquals(money - 55, money());
        press(FIRE);
        press(SOFT_RIGHT);
        // Opens the map menu, wears the Staff and leaves again; the sleeps let each menu finish
        // opening or closing.
        press(SOFT_LEFT);
        sleep(800);
        press(DOWN, 2);
        press(FIRE);
        sleep(800);
        press(FIRE, 4);
        Object staff = call(get(world, "mapMenu.role"), "getItemAt", new Object[] { 8, 8 });
        assertEquals("worn in the hero's first slot", "Staff", get(staff, "name"));
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        press(FIRE);
        press(SOFT_RIGHT, 2);
        sleep(800);
        press(SOFT_RIGHT);
        sleep(800);

        // Selling the Staff back at 20 makes the total -55 + 20 = -35 and leaves no kind 1, id 3
        // item.
        trade(2, 11);
        press(FIRE);
        assertEquals("CostCalc sell price", 20, menu("unitPrice"));
        press(FIRE);
        assertEquals(money - 35, money());
        assertEquals(0, ((Integer) call(get(world, "game.inventory"), "countItem", new Object[] { 1, 3 })).intValue());
        press(FIRE);
        press(SOFT_RIGHT);
    }

    @Test
    public void b_valueAddedShopLocksThePortableShopAndTheGiftPacks() throws Exception {
        assertEquals(1, ((Integer) get(world, "menuType")).intValue());
        int money = money();
        // Key 0 switches to menuType 4 with the shop at state 99, its main list.
        press(KEY_0);
        assertEquals(4, ((Integer) get(world, "menuType")).intValue());
        Object shop = get(world, "shopScreen");
        assertEquals(99, ((Byte) get(shop, "state")).intValue());

        // The second row's portable shop is locked: the state stays 99 and a tip explains.
        press(DOWN);
        press(FIRE);
        assertEquals("portable shop behind its chapter check", 99, ((Byte) get(shop, "state")).intValue());
        assertEquals("此功能将在后续剧情开启！", call(get(world, "dialogQueue"), "getCurrentText", new Object[0]));
        press(FIRE);

        press(DOWN);
        press(FIRE);
        assertEquals(103, ((Byte) get(shop, "state")).intValue());
        Object prize = get(shop, "itemPanel");
        // FIRE opens a tier's detail; SOFT_LEFT tries to claim it, but with nothing spent the
        // reward state stays 0.
        press(FIRE);
        assertEquals("tier detail", 1, ((Integer) get(prize, "state")).intValue());
        press(SOFT_LEFT);
        assertEquals("nothing spent, nothing to claim", 0, ((int[]) get("Game.rewardStates"))[0]);
        assertEquals(money, money());
        // Three right soft key presses back out to the map.
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        assertEquals(99, ((Byte) get(shop, "state")).intValue());
        press(SOFT_RIGHT);
        assertEquals(1, ((Integer) get(world, "menuType")).intValue());
    }
    @Test
    public void c_paidPortableShopAddsFifteenPercentAndOffersMoneyUnpaid() throws Exception {
        set(type("Game"), "gameMode", new Byte((byte) 2));
        // With gameMode 2 set just above, the second row opens the portable shop at state 101.
        int money = money();
        press(KEY_0);
        Object shop = get(world, "shopScreen");
        press(DOWN);
        press(FIRE);
        assertEquals(101, ((Byte) get(shop, "state")).intValue());
        press(FIRE);
        press(FIRE);
        // The potion's price of 10 raised by 15 % is asserted as 11.
        assertEquals("potion at 10 + 15 %", 11, ((Integer) get(shop, "unitPrice")).intValue());
        press(FIRE);
        assertEquals(money - 11, money());
        press(FIRE);

        // The Pearl is beyond the purse, so the shop offers coins, and accepting opens order 5.
        toPearl(get(shop, "buyList.items"));
        press(FIRE);
        press(FIRE);
        assertEquals("余额不足，是否购买金币？", call(get(world, "dialogQueue"), "getCurrentText", new Object[0]));
        press(SOFT_LEFT);
        assertEquals("PurchasePanel", screen());
        assertEquals(5, ((Integer) get(get("GameCanvasScreen.currentScreen"), "itemIndex")).intValue());
        // Confirms the order and waits 2.5 s for it to fail before leaving the panel; money is
        // unchanged.
        press(SOFT_LEFT);
        sleep(2500);
        press(SOFT_RIGHT);
        assertEquals("Game", screen());
        assertEquals("no money granted", money - 11, money());
        set(type("Game"), "gameMode", new Byte((byte) 0));
    }

    /** A price at 150 % is half as much again; an item grid paints a treasure after plain gear, and binds skills in mode 201. */
    @Test
    public void d_percentPricesAndGridsOfMixedGearAndSkills() throws Exception {
        // calcCost with base 10 and percent 150 gives 15.
        assertEquals(15, ((Integer) call(type("CostCalc"), "calcCost", new Object[] { 10, false, 0, 150 })).intValue());
        Graphics g = Image.createImage(240, 320).getGraphics();
        Object list = call(type("BuyList"), "create", new Object[0]);
        call(list, "setBounds", new Object[] { 10, 60, 220, 150 });
        // The array is typed Item2, holding found gear 1, 1 and the first card item, so setItems
        // gets mixed entries in one array.
        Object[] gear = (Object[]) Array.newInstance(type("Item2"), 2);
        gear[0] = call(type("Inventory"), "findItem", new Object[] { 1, 1 });
        gear[1] = ((Object[]) get("Inventory.cardItems"))[0];
        call(list, "setItems", new Object[] { gear, 1 });
        call(list, "paint", new Object[] { g });
        set(list, "mode", 201);
        // In mode 201 the list is filled with the leader's active tricks and painted again on the
        // same graphics.
        call(list, "setItems", new Object[] { call(call(get("Game.teamData"), "getLeader", new Object[0]), "getActiveTricks", new Object[0]), 0 });
        call(list, "paint", new Object[] { g });
    }
}
