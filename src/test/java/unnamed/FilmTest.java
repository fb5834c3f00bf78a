package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J13 story films: the opening film of a new game, and the chained film held back by its level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FilmTest {
    static Object world;

    @BeforeClass
    public static void boot() throws Exception {
        toTitle();
    }

    static int world(String f) throws Exception {
        return ((Number) get(world, f)).intValue();
    }

    @Test
    public void a_openingFilmGrantsAndReturnsToWalking() throws Exception {
        world = newGame();
        assertEquals("back to walking", 1, world("menuType"));
        assertNull(get(world, "filmManager"));
        assertEquals("add_money:100", 1100, getInt("GameCanvasScreen.gameManager.inventory.money"));
        Object[] potions = (Object[]) get("Inventory.consumableItems");
        assertEquals("add_things:1,0,2", 2, ((Integer) get(potions[0], "count")).intValue());
        assertEquals("bind_film:2", 2, getInt("CharacterSprite.refSprite.id"));
        assertEquals("hero shown again", Boolean.TRUE, get(get("GameWorld.hero"), "visible"));
    }

    @Test
    public void b_chainedFilmWaitsForItsLevelThenPlays() throws Exception {
        walk(RIGHT, "posX", 80);
        walk(UP, "posY", 85);
        walk(RIGHT, "posX", 140);
        assertTrue("inside the film's rect", hero("posX") > 100 && hero("posY") > 60 && hero("posY") < 90);
        sleep(500);
        assertEquals("level 1 is below the film's level 2", 1, world("menuType"));
        assertEquals(2, getInt("CharacterSprite.refSprite.id"));

        call(get(get("GameWorld.hero"), "data"), "levelUp", new Object[] { new Integer(1) });
        waitFor("the film's tip", new Check() { public boolean ok() throws Exception {
            return world("menuType") == 3 && Boolean.TRUE.equals(get(world, "showingTip")); } }, 5000);
        final Object runner = get(world, "filmManager.dialogue");
        Object sprite = ((Vector) get(runner, "animations")).elementAt(0);
        assertEquals("moveSprite reached its target", 100, ((Integer) get(sprite, "posX")).intValue());
        assertEquals("the first while ran its body, the second skipped it", 1, ((Integer) get(sprite, "sequenceIndex")).intValue());
        press(FIRE);
        waitFor("the text box", new Check() { public boolean ok() throws Exception {
            return ((Integer) get(runner, "drawMode")).intValue() == 17; } }, 3000);
        sleep(300);
        assertEquals("the text box waits for key 18", 3, world("menuType"));
        press(SOFT_RIGHT);
        waitFor("walking", new Check() { public boolean ok() throws Exception { return world("menuType") == 1; } }, 3000);
        assertEquals(1150, getInt("GameCanvasScreen.gameManager.inventory.money"));
        assertEquals(3, getInt("CharacterSprite.refSprite.id"));
    }
}
