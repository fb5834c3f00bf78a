/*
 * Application entry point: the constructor makes the game canvas the current screen and publishes
 * the MIDlet, its Display and a link string in static fields for other classes. pauseApp pauses
 * the game only while PurchasePanel.paused is false, and startApp resumes it only while that flag
 * is true.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvasScreen;
import unnamed.PurchasePanel;
import unnamed.ResourceConfig;

public class MainMIDlet extends MIDlet {

    public static MainMIDlet midlet;
    public static Display display;
    public GameCanvasScreen game = new GameCanvasScreen();
    public static String qqaddr;
    public static String[] url;

    public MainMIDlet() {
        display = Display.getDisplay(this);
        display.setCurrent(game);
        // Set after the canvas is shown, so code that reads midlet during the game canvas
        // construction still sees null.
        midlet = this;
        qqaddr = ResourceConfig.addMenuLink;
    }

    @Override
    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    @Override
    public final void pauseApp() {
        if (!PurchasePanel.paused) {
            GameCanvasScreen.pause();
        }
    }

    @Override
    public final void startApp() {
        if (PurchasePanel.paused) {
            GameCanvasScreen.resumeGame();
        }
    }
}
