package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J5 save into a slot, J4 load it in game and from the title; empty and locked slots. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {
    static Object world, menu;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
    }

    static String[] labels() throws Exception {
        return (String[]) call(type("SaveStore"), "loadArchiveNames", new Object[0]);
    }

    static void dump(String s) throws Exception {
        System.out.println(s + " screen=" + screen() + " title=" + get("MenuScreen.state") + (menu == null ? "" : " mstate=" + get(menu, "state")));
    }

    @Test
    public void a_emptySlotRefused() throws Exception {
        Object title = get("GameCanvasScreen.currentScreen");
        press(DOWN);
        press(FIRE);
        dump("slots " + java.util.Arrays.asList((Object[]) get(get(title, "overlay"), "slotNames")));
        press(FIRE);
        sleep(1000);
        dump("refused " + get("Game.loaded"));
        press(SOFT_RIGHT);
        press(UP);
        dump("back");
    }

    static Object hero() throws Exception {
        return get("GameWorld.hero");
    }

    static String pos() throws Exception {
        return get(hero(), "posX") + "," + get(hero(), "posY") + " map " + get("GameWorld.mapId") + " money " + get(world, "game.inventory.money");
    }

    @Test
    public void b_saveChangeLoad() throws Exception {
        world = newGame();
        hold(RIGHT, 600);
        hold(DOWN, 400);
        call(get(world, "game.inventory"), "addItem", new Object[] { 2, 0, 3 });
        call(get(world, "game.inventory"), "addMoney", new Object[] { 234 });
        dump("before " + pos());
        press(SOFT_LEFT);
        menu = get(world, "fightMenu");
        sleep(800);
        press(UP);
        press(FIRE);
        sleep(1000);
        dump("system");
        press(FIRE);
        dump("save slots " + java.util.Arrays.asList((Object[]) get(get(menu, "saveSlots"), "slotNames")));
        press(FIRE);
        dump("saved " + java.util.Arrays.asList(labels()));
        press(FIRE);
        press(DOWN);
        press(FIRE);
        sleep(500);
        dump("locked");
        press(SOFT_RIGHT);
        sleep(500);
        dump("back");
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        sleep(1000);
        press(SOFT_RIGHT);
        sleep(1000);
        dump("closed " + get(world, "menuType") + " poll=" + get("GameCanvasScreen.keyPollEnabled") + " in=" + get("GameCanvasScreen.keyInputEnabled") + " upd=" + get("GameCanvasScreen.updateEnabled") + " tip=" + get(world, "showingTip") + " talk=" + get(world, "talking"));
        hold(RIGHT, 500);
        dump("r " + pos());
        hold(UP, 500);
        dump("u " + pos());
        hold(DOWN, 500);
        call(get(world, "game.inventory"), "addMoney", new Object[] { 1000 });
        dump("changed " + pos());
        press(SOFT_LEFT);
        sleep(800);
        press(UP);
        press(FIRE);
        sleep(1000);
        press(DOWN);
        press(FIRE);
        dump("load slots");
        press(FIRE);
        sleep(4000);
        dump("loaded " + pos());
        world = get("GameCanvasScreen.gameManager.gameScene");
        menu = get(world, "fightMenu");
        press(SOFT_LEFT);
        sleep(800);
        press(UP);
        press(FIRE);
        sleep(1000);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        dump("locked load " + get(get(menu, "saveSlots"), "selected"));
        press(FIRE);
        sleep(4000);
        dump("after locked load " + screen());
    }
}
