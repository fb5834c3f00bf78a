package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J24 in-game menu, J25 status, J26 items, J27 equipment, J11 back to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static Object world, menu;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
        world = newGame();
    }

    static int state() throws Exception {
        return ((Integer) get(menu, "state")).intValue();
    }

    static void dump(String s) throws Exception {
        System.out.println(s + " type=" + get(world, "menuType") + " state=" + (menu == null ? "-" : state() + " sel=" + get(menu, "selIndex") + " lf=" + get(menu, "listFocus") + " sub=" + get(menu, "subActive") + " modal=" + get(menu, "modalActive")));
    }

    @Test
    public void a_menu() throws Exception {
        press(SOFT_LEFT);
        menu = get(world, "fightMenu");
        sleep(800);
        dump("open");
        press(DOWN);
        dump("down " + get(menu, "menuSelection"));
        press(UP);
        press(FIRE);
        sleep(1000);
        dump("status");
        press(FIRE);
        press(DOWN);
        press(FIRE);
        dump("skills");
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        sleep(1000);
        dump("back");
        press(DOWN);
        press(FIRE);
        sleep(1000);
        dump("items");
        press(SOFT_RIGHT);
        sleep(1000);
        press(SOFT_RIGHT);
        sleep(1000);
        dump("closed");
    }

    static Object inv() throws Exception {
        return get(world, "game.inventory");
    }

    static int count(String table, int i) throws Exception {
        return ((Integer) get(java.lang.reflect.Array.get(get("Inventory." + table), i), "count")).intValue();
    }

    static String tip() throws Exception {
        return (String) call(get(menu, "tipPanel"), "getCurrentText", new Object[0]);
    }

    /** Moves the list cursor onto the entry with this id (entries on one row). */
    static void select(int id) throws Exception {
        Object list = get(menu, "listPanel");
        Object[] items = (Object[]) get(list, "items");
        int i = 0;
        while (((Integer) get(items[i], "id")).intValue() != id) {
            i++;
        }
        int col = ((Integer) get(list, "selCol")).intValue();
        press(i > col ? RIGHT : LEFT, Math.abs(i - col));
    }

    @Test
    public void b_items() throws Exception {
        Object inv = inv();
        call(inv, "addItem", new Object[] { 2, 0, 2 });
        call(inv, "addItem", new Object[] { 3, 0, 1 });
        call(inv, "addItem", new Object[] { 3, 2, 1 });
        call(inv, "addItem", new Object[] { 1, 6, 1 });
        call(inv, "addItem", new Object[] { 4, 6, 1 });
        call(inv, "addItem", new Object[] { 2, 6, 1 });
        press(SOFT_LEFT);
        sleep(800);
        press(DOWN);
        press(FIRE);
        sleep(1000);
        dump("items");
        press(FIRE);
        press(FIRE);
        dump("list");
        select(2);
        press(FIRE);
        dump("menu " + tip());
        press(FIRE);
        dump("used " + tip() + " " + count("consumableItems", 1));
        press(FIRE);
        select(3);
        press(FIRE);
        press(FIRE);
        dump("bomb " + tip() + " " + count("consumableItems", 2));
        press(FIRE);
        select(2);
        press(FIRE);
        press(DOWN, 2);
        dump("discard? " + tip());
        press(FIRE);
        dump("discarded " + tip() + " " + count("consumableItems", 1));
        press(FIRE);
        press(SOFT_RIGHT);
        press(DOWN, 2);
        press(FIRE);
        select(4);
        press(FIRE);
        dump("mirror " + tip());
        press(FIRE);
        dump("copy " + tip());
        press(FIRE);
        select(2);
        press(FIRE);
        dump("qixue " + tip());
        press(SOFT_LEFT);
        dump("copied " + tip() + " soil=" + count("otherItems", 0) + " cards=" + java.lang.reflect.Array.getLength(call(inv, "getItems", new Object[] { 6 })));
        press(FIRE);
        select(1);
        press(FIRE);
        dump("xian " + tip());
        press(FIRE);
        sleep(3000);
        dump("teleported map=" + get("GameWorld.mapId") + " screen " + screen());
        Object hero = get("GameWorld.hero");
        System.out.println("POS " + get(hero, "posX") + "," + get(hero, "posY"));
    }

    static Object slot(int pos, int type) throws Exception {
        return call(get(menu, "role"), "getItemAt", new Object[] { pos, type });
    }

    @Test
    public void c_equip() throws Exception {
        Object inv = inv();
        call(inv, "addEquipment", new Object[] { 1, 0, 0, 0, 0 });
        call(inv, "addEquipment", new Object[] { 2, 0, 0, 0, 0 });
        press(SOFT_LEFT);
        sleep(800);
        press(DOWN, 2);
        press(FIRE);
        sleep(1000);
        dump("equip");
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        dump("slot1 " + tip());
        press(FIRE);
        dump("list");
        select(1);
        press(FIRE);
        dump("equipped " + slot(1, 1));
        press(FIRE);
        press(FIRE);
        select(2);
        press(FIRE);
        dump("limit " + tip() + " " + slot(1, 1));
        press(SOFT_LEFT);
        sleep(500);
        System.out.println("screen " + screen());
        press(SOFT_RIGHT);
        sleep(500);
        System.out.println("screen " + screen());
        dump("declined " + slot(1, 1));
        press(SOFT_RIGHT);
        press(FIRE);
        press(DOWN, 2);
        dump("unequip? " + tip());
        press(FIRE);
        dump("unequipped " + tip() + " " + slot(1, 1));
        press(FIRE);
        press(DOWN, 2);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        dump("sq list " + get(get(menu, "listPanel"), "items"));
        press(SOFT_RIGHT);
        Object[] cards = (Object[]) get("Inventory.cardItems");
        for (int i = 0; i < cards.length; i++) {
            set(cards[i], "rarity", Byte.valueOf((byte) 1));
        }
        press(FIRE);
        press(FIRE);
        dump("sq list " + java.lang.reflect.Array.getLength(get(get(menu, "listPanel"), "items")));
        select(2);
        press(FIRE);
        dump("sq equipped " + slot(0, 6));
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        dump("sq unequipped " + tip() + slot(0, 6));
        press(FIRE);
    }
}
