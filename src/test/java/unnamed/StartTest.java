/*
 * Drives the emulated game through its start-up. One session is booted once and shared by all
 * three tests, which run in name order. One test walks the sound prompt, the logo, the title
 * cursor and pause. The other two reach config reading and the intro animation directly by
 * reflection.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J1 sound prompt and logo, J2 the title menu's cursor, J12 pause and resume. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
        waitForScreen("LoadScreen", 10000);
    }

    @Test
    public void soundChoiceLogoTitleCursorAndPause() throws Exception {
        Object load = get("GameCanvasScreen.currentScreen");
        assertTrue("asks for sound", ((Boolean) get(load, "askingSound")).booleanValue());
        // The left soft key answers the sound prompt with yes. The load screen stays current until
        // the logo finishes.
        press(SOFT_LEFT);
        assertTrue("sound on", ((Boolean) get("Game.musicOn")).booleanValue());
        assertFalse("prompt gone", ((Boolean) get(load, "askingSound")).booleanValue());
        assertEquals("logo plays first", "LoadScreen", screen());
        waitForScreen("MenuScreen", 20000);

        sleep(500);
        assertEquals(1, getInt("MenuScreen.state"));
        Object menu = get("GameCanvasScreen.currentScreen");
        int first = ((Integer) get(menu, "cursor")).intValue();
        press(DOWN);
        // The menu has seven rows and the cursor wraps. From first, one DOWN gives first+1. Two
        // UPs then give first-1, written as (first+6)%7 so it never goes negative.
        assertEquals((first + 1) % 7, ((Integer) get(menu, "cursor")).intValue());
        press(UP, 2);
        assertEquals((first + 6) % 7, ((Integer) get(menu, "cursor")).intValue());

        // Pausing through the emulator's MIDlet access sets the paused flag. The DOWN that follows
        // must leave the cursor where it was, and the left soft key then resumes.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(((Boolean) get("GameCanvasScreen.paused")).booleanValue());
        press(DOWN);
        assertEquals("keys wait while paused", (first + 6) % 7, ((Integer) get(menu, "cursor")).intValue());
        press(SOFT_LEFT);
        assertFalse(((Boolean) get("GameCanvasScreen.paused")).booleanValue());
    }

    @Test
    public void theConfigKeepsItsFirstKeyBehindTheByteOrderMark() throws Exception {
        Class config = type("ResourceConfig");
        Object text = call(config, "readTextFile", new Object[] { "/bin/sms.txt" });
        // Reads the resource text and expects its config key to read 1.
        assertEquals("1", call(config, "getValue", new Object[] { text, "config" }));
    }

    @Test
    public void theIntroHoldsItsLastFrame() throws Exception {
        Object load = type("LoadScreen").newInstance();
        call(load, "load", new Object[] { 0 });
        set(type("LoadScreen"), "stepIndex", 0);
        call(load, "keyPressed", new Object[] { 18 });
        int last = ((int[][]) get(load, "animationSteps")).length - 1;
        // reached records the first moment the last row is shown. The loop keeps calling update
        // until the intro ends, so the elapsed time covers that row plus the hold after it.
        long reached = 0;
        while (((Boolean) get(load, "showingIntro")).booleanValue()) {
            call(load, "update", new Object[0]);
            if (reached == 0 && getInt("LoadScreen.stepIndex") == last) {
                reached = System.currentTimeMillis();
            }
        }
        assertTrue("the last row's 1000 ms and a 3500 ms hold", System.currentTimeMillis() - reached >= 4500);
    }
}
