package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for a screen that answers id queries and can be reset and painted.
 */
public interface Scene {
    boolean isEnabled(int id);

    boolean hasItem(int id);

    boolean isValid(int id);

    void reset2();

    void paint2(Graphics g);

    void reset();
}
