/*
 * Walks each row of the title menu through the emulator, reading screen state by reflection after
 * key presses. Name ordering makes the tests run in sequence on one session. This matters because
 * d and e end by exiting the MIDlet, so later tests return to the title first. A listener
 * installed once collects emulator messages, so platform requests can be checked by their text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** J6 help, J7 about, J8 music, J9 more games, J10 exit: each row of the title menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {
    /**
     * Filled by the listener as the emulator reports messages. Test e clears it before its own
     * check so that the message from d does not count.
     */
    static final StringBuffer messages = new StringBuffer();

    @BeforeClass
    public static void boot() throws Exception {
        // The emulator answers platformRequest with an info message naming the URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.append(text).append('\n');
            }
        });
        toTitle();
    }

    /** Moves the title cursor down to the item and selects it with 5. */
    static void pick(int item) throws Exception {
        Object menu = get("GameCanvasScreen.currentScreen");
        // Presses DOWN only, as many times as needed through the seven wrapping rows. With the
        // cursor at 5 and item 2, (2-5+7)%7 gives 4 presses, passing through 6, 0, 1 and 2.
        press(DOWN, (item - ((Integer) get(menu, "cursor")).intValue() + 7) % 7);
        press(FIRE);
    }

    static int state() throws Exception {
        return getInt("MenuScreen.state");
    }

    /**
     * Waits up to three seconds for runState to reach 2. It then checks that the MIDlet was
     * destroyed and is no longer the emulator's current one.
     */
    static void assertExited(Object midlet) throws Exception {
        waitFor("exit", new Check() { public boolean ok() throws Exception { return getInt("GameCanvasScreen.runState") == 2; } }, 3000);
        assertTrue("MIDlet destroyed", ((Boolean) get(midlet, "destroyed")).booleanValue());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void a_helpPages() throws Exception {
        pick(4);
        assertEquals(4, state());
        Object panel = get(get("GameCanvasScreen.currentScreen"), "subMenu");
        // Help has two pages. DOWN and RIGHT step forward, UP and LEFT step back, each wrapping,
        // and currentSection follows the page index.
        assertEquals(2, ((Integer) get(panel, "totalPages")).intValue());
        assertEquals("1/2", get(panel, "pageIndicator"));
        press(DOWN);
        assertEquals("2/2", get(panel, "pageIndicator"));
        assertEquals(1, ((Integer) get(panel, "currentSection")).intValue());
        press(RIGHT);
        assertEquals("next page wraps", "1/2", get(panel, "pageIndicator"));
        press(UP);
        assertEquals("2/2", get(panel, "pageIndicator"));
        press(LEFT);
        assertEquals("1/2", get(panel, "pageIndicator"));
        assertEquals(0, ((Integer) get(panel, "currentSection")).intValue());
        press(SOFT_RIGHT);
        assertEquals(1, state());
    }

    @Test
    public void b_about() throws Exception {
        pick(5);
        assertEquals(3, state());
        String[][] lines = (String[][]) get(get("GameCanvasScreen.currentScreen"), "subMenu.textLines");
        assertEquals("游戏关于", lines[0][0]);
        assertTrue("sms.txt aboutus block, UTF-8", lines[0][1].startsWith("一款角色扮演游戏"));
        press(SOFT_RIGHT);
        assertEquals(1, state());
    }

    @Test
    public void c_musicOnOff() throws Exception {
        // Music state carries over from earlier tests in this session. In the music panel, DOWN
        // turns music on, FIRE turns it off and LEFT turns it on again, and that last value must
        // survive leaving the panel.
        assertFalse("sound was declined at the start", ((Boolean) get("Game.musicOn")).booleanValue());
        pick(3);
        assertEquals(5, state());
        press(DOWN);
        assertTrue(((Boolean) get("Game.musicOn")).booleanValue());
        press(FIRE);
        assertFalse(((Boolean) get("Game.musicOn")).booleanValue());
        press(LEFT);
        press(SOFT_RIGHT);
        assertEquals(1, state());
        assertTrue("the setting stays", ((Boolean) get("Game.musicOn")).booleanValue());
    }

    @Test
    public void d_moreGamesOpensUrlAndExits() throws Exception {
        pick(2);
        assertEquals(7, state());
        press(SOFT_RIGHT);
        assertEquals("right soft key goes back", 1, state());
        // Picking more games again and confirming with the left soft key exits the MIDlet and also
        // issues a platform request, which shows up as an emulator message.
        pick(2);
        Object midlet = MIDletBridge.getCurrentMIDlet();
        press(SOFT_LEFT);
        assertExited(midlet);
        waitFor("the URL", new Check() { public boolean ok() { return messages.indexOf("http://wap.gameportal.example") >= 0; } }, 3000);
    }

    @Test
    public void e_exitConfirmMoreGamesExit() throws Exception {
        toTitle();
        messages.setLength(0);
        // The exit row asks for confirmation. The left soft key is no and returns to the title.
        // The right soft key is yes and shows the more-games screen, where the right soft key
        // exits without any platform request.
        pick(6);
        assertEquals(8, state());
        press(SOFT_LEFT);
        assertEquals("no goes back", 1, state());
        pick(6);
        press(SOFT_RIGHT);
        assertEquals("yes shows more games", 9, state());
        Object midlet = MIDletBridge.getCurrentMIDlet();
        press(SOFT_RIGHT);
        assertExited(midlet);
        // The short sleep gives a late message time to arrive before asserting that nothing was
        // logged.
        sleep(300);
        assertEquals("right soft key opens no URL", "", messages.toString());
    }

    /** An about text of 37 short lines: each line shows whole on one of the pages that the counter counts. */
    @Test
    public void f_longAboutShowsEveryLine() throws Exception {
        toTitle();
        StringBuffer text = new StringBuffer("第1行");
        for (int i = 2; i <= 37; i++) {
            text.append("\r\n第").append(i).append("行");
        }
        set(type("ResourceConfig"), "aboutUs", text.toString());
        pick(5);
        Object panel = get(get("GameCanvasScreen.currentScreen"), "subMenu");
        // page is the pixel height of one page: lineHeight times one fewer than linesPerPage. Line
        // i starts at i*row, so it lands on page i*row/page; it must end within that page, and
        // that page must be counted. With row 20 and page 100, the fifth line (i=4) ends at 100 on
        // the first page, and the sixth starts the second.
        int page = ((Integer) get(panel, "lineHeight")).intValue() * (((Integer) get(panel, "linesPerPage")).intValue() - 1);
        int pages = ((Integer) get(panel, "totalPages")).intValue(), row = getInt("GameUtils.lineHeight");
        for (int i = 0; i < 37; i++) {
            int p = i * row / page;
            assertTrue("line " + (i + 1) + " on page " + (p + 1) + " of " + pages, p < pages && (i + 1) * row <= (p + 1) * page);
        }
    }
}
