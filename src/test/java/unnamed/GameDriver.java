package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts com.MainMIDlet in MicroEmulator without a window (record stores in memory) and drives it
 * by device key codes. The delegating class loader lets the game read resources it lacks from the
 * test classpath (test films under src/test/resources). The game's classes live in the emulator's MIDlet class loader, so their
 * statics are read and set through reflection. Each test class runs in a JVM of its own.
 */
public final class GameDriver {
    /**
     * The emulated device's key codes: negative codes for arrows and soft keys, and character
     * codes for 5, 7, 9 and *.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = 53, KEY_7 = 55, KEY_9 = 57, STAR = 42;

    /**
     * Set by start. type(), and so every static path, needs it.
     */
    private static ClassLoader loader;

    public static void start() throws Exception {
        // Set before the emulator starts, so no window is opened.
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "delegating", "--resizableDevice", "240", "320", "com.MainMIDlet" });
        waitFor("the MIDlet", new Check() { public boolean ok() { return MIDletBridge.getCurrentMIDlet() != null; } }, 20000);
        // Game classes are loaded only through this loader, so type() must use it.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Starts the game, turns sound off at the prompt and waits for the title menu. */
    public static void toTitle() throws Exception {
        start();
        waitForScreen("LoadScreen", 10000);
        // Answers the sound prompt with "off".
        press(SOFT_RIGHT);
        waitForScreen("MenuScreen", 20000);
        sleep(500);
    }

    /** From the title menu's first row into a new game; returns the GameWorld once the map-name banner and the opening film are over. */
    public static Object newGame() throws Exception {
        press(FIRE);
        waitFor("map 1", new Check() { public boolean ok() throws Exception {
            return "Game".equals(screen()) && get("GameCanvasScreen.gameManager.gameScene") != null
                && !((Boolean) get(get("GameCanvasScreen.gameManager.gameScene"), "showingTip")).booleanValue()
                && get(get("GameCanvasScreen.gameManager.gameScene"), "menuType").equals(new Integer(1)); } }, 30000);
        return get("GameCanvasScreen.gameManager.gameScene");
    }

    /** An int field of the hero, such as posX. */
    public static int hero(String field) throws Exception {
        return ((Integer) get(get("GameWorld.hero"), field)).intValue();
    }

    /** Opens the in-game menu's system panel and picks a row (0 save, 1 load, 4 quit); returns the menu. */
    public static Object system(Object world, int row) throws Exception {
        press(SOFT_LEFT);
        final Object menu = get(world, "mapMenu");
        // Lets the menu open before keys reach it. UP then FIRE brings up the system panel (state
        // 3).
        sleep(800);
        press(UP);
        press(FIRE);
        waitFor("system panel", new Check() { public boolean ok() throws Exception { return get(menu, "state").equals(new Integer(3)); } }, 5000);
        // The row is reached by pressing DOWN row times, so row 0 needs no press.
        press(DOWN, row);
        press(FIRE);
        return menu;
    }

    /** Quits to the title through the system row. */
    public static void quitToTitle(Object world) throws Exception {
        system(world, 4);
        // Confirms the quit.
        press(FIRE);
        waitForScreen("MenuScreen", 20000);
        sleep(500);
    }

    /** Quits to the title and loads a slot (0 the first) from the title's second row. */
    public static void quitAndLoad(Object world, int slot) throws Exception {
        quitToTitle(world);
        press(DOWN);
        press(FIRE);
        press(DOWN, slot);
        press(FIRE);
    }

    public static Class type(String name) throws Exception {
        // Every game class is looked up under the unnamed package.
        return loader.loadClass("unnamed." + name);
    }

    /**
     * Follows a dotted field path. A Class value stands for its static fields. A null part along
     * the way throws a NullPointerException.
     */
    public static Object get(Object target, String path) throws Exception {
        Object value = target;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            // Looks up each field on the runtime class of the value it is reached from, so
            // subclass fields are found.
            Field f = field(value instanceof Class ? (Class) value : value.getClass(), parts[i]);
            value = f.get(value instanceof Class ? null : value);
        }
        return value;
    }

    /** A static path such as "GameCanvasScreen.gameManager.inventory.money". */
    public static Object get(String path) throws Exception {
        // The first part names the class, and the rest is a field path. A path with no dot makes
        // substring throw.
        int dot = path.indexOf('.');
        return get(type(path.substring(0, dot)), path.substring(dot + 1));
    }

    public static int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target instanceof Class ? (Class) target : target.getClass(), name).set(target instanceof Class ? null : target, value);
    }

    /**
     * Takes the first method that matches the name and argument count, searching superclasses too.
     * Parameter types are not checked, and reflection unboxes the boxed arguments.
     */
    public static Object call(Object target, String name, Object[] args) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] ms = c.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    ms[i].setAccessible(true);
                    return ms[i].invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class c, String name) throws Exception {
        // Checks superclasses too and opens private fields. It throws only when no class in the
        // chain declares the name.
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(c.getName() + "." + name);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void press(int key) throws Exception {
        display().keyPressed(key);
        // The hold and the pause after release let the game's loop see both the press and the
        // release.
        sleep(150);
        display().keyReleased(key);
        sleep(250);
    }

    public static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Holds a key down, as walking polls the key states. */
    public static void hold(int key, long ms) throws Exception {
        display().keyPressed(key);
        sleep(ms);
        display().keyReleased(key);
        sleep(200);
    }

    /** Holds a direction until the hero's "posX" or "posY" reaches target, or the hero has not moved for 0.5 s. */
    public static void walk(int key, String axis, int target) throws Exception {
        Object hero = get("GameWorld.hero");
        // sign turns the reach test into one comparison for both directions: for LEFT and UP it
        // ends once p <= target. last starts at MIN_VALUE so the first read counts as a move.
        int sign = key == RIGHT || key == DOWN ? 1 : -1, last = Integer.MIN_VALUE;
        long moved = System.currentTimeMillis();
        display().keyPressed(key);
        // Ends at the target, or when the position has not changed for 500 ms, for example at a
        // wall.
        for (int p; (p = ((Integer) get(hero, axis)).intValue()) * sign < target * sign && System.currentTimeMillis() - moved < 500; sleep(20)) {
            if (p != last) { last = p; moved = System.currentTimeMillis(); }
        }
        display().keyReleased(key);
        // Lets the hero come to rest before the caller reads positions.
        sleep(300);
    }

    public static String screen() throws Exception {
        Object s = get("GameCanvasScreen.currentScreen");
        // Strips the "unnamed." prefix. Gives null while no screen is set.
        return s == null ? null : s.getClass().getName().substring("unnamed.".length());
    }

    public static void waitForScreen(final String name, long ms) throws Exception {
        waitFor("screen " + name, new Check() { public boolean ok() throws Exception { return name.equals(screen()); } }, ms);
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    public static void waitFor(String what, Check check, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Runs the check at least once and then every 50 ms. Exceptions from the check end the
        // wait at once.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                // The screen name is added only when a loader exists, because screen() needs
                // type().
                throw new AssertionError("timed out waiting for " + what + " (screen " + (loader == null ? "-" : screen()) + ")");
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            // An interrupt only cuts the sleep short.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
