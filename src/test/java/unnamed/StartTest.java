package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** J1 sound prompt and logo, J2 the title menu's cursor, J12 pause and resume. */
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
        assertEquals((first + 1) % 7, ((Integer) get(menu, "cursor")).intValue());
        press(UP, 2);
        assertEquals((first + 6) % 7, ((Integer) get(menu, "cursor")).intValue());

        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(((Boolean) get("GameCanvasScreen.paused")).booleanValue());
        press(DOWN);
        assertEquals("keys wait while paused", (first + 6) % 7, ((Integer) get(menu, "cursor")).intValue());
        press(SOFT_LEFT);
        assertFalse(((Boolean) get("GameCanvasScreen.paused")).booleanValue());
    }
}
