package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for a screen that loads step by step, takes pressed and held keys, updates, paints and
 * can be reset.
 */
public interface Scene {
    boolean load(int step);

    boolean keyPressed(int key);

    boolean keyHeld(int key);

    void update();

    void paint(Graphics g);

    void reset();
}
