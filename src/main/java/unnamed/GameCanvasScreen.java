/*
 * Runs the game's frame loop and routes painting and input to whichever Scene is current. The
 * constructor starts a background thread. While runState is 0, that thread calls flushGraphics
 * every frameDelay milliseconds, which forces paint: paint updates the current screen, polls held
 * keys and paints it, unless paused. Screen changes go through shared static fields: setScene
 * records a scene id and shows the loading screen, loadScene builds the target into pendingScreen,
 * and applyPendingScreen installs it. Four flags gate key input, key polling, update and
 * rendering, and each transition turns them off first.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameCanvasScreen extends GameCanvas implements Runnable {
	/**
	 * Read by run on each pass: 0 repaints, 2 ends the loop, other values idle; only exitGame
	 * changes it here.
	 */
	private static byte runState;
	/**
	 * Target frame period in milliseconds; run sleeps for the unused part, so a 20 ms frame sleeps
	 * 30 ms.
	 */
	public static int frameDelay = 50;
	private static int keyStates;
	private static boolean running = true;
	private static boolean keyInputEnabled = true;
	private static boolean renderEnabled = true;
	private static boolean updateEnabled = true;
	private static boolean keyPollEnabled = true;
	public static int sceneId;
	public static int mapMode;
	public static Scene currentScreen;
	/**
	 * Screen to go back to after the purchase panel, or set by loadScene from the game manager.
	 */
	public static Scene savedScreen;
	/**
	 * Built by loadScene and installed, then cleared, by applyPendingScreen.
	 */
	public static Scene pendingScreen;
	public static Scene loadingScreen;
	public static Game gameManager;
	public static PurchasePanel purchasePanel;
	public static boolean paused;
	private long frameTime;

	public GameCanvasScreen() {
		// Passing false keeps keyPressed callbacks coming alongside the getKeyStates polling in
		// pollKeys.
		super(false);
		ResourceConfig.loadConfig("/bin/sms.txt");
		ResourceConfig.initChannelIds("/bin/subChannels.txt");
		this.setFullScreenMode(true);
		this.startThread();
		currentScreen = new LoadScreen();
		int step = 0;

		// run the loading steps until the screen reports completion
		while(!currentScreen.load(step)) {
			++step;
		}

		// Created once the load screen has finished, and reused by setScene for every later
		// transition.
		loadingScreen = new LoadingScreen();
	}

	/**
	 * Puts the purchase panel over the showing screen and keeps that screen in savedScreen for
	 * restorePreviousScreen. The panel is built once with gameManager and reused until
	 * restorePreviousScreen drops it. All four gates stay off here.
	 */
	public static final void openScreen(ScreenState state, int orderType, int orderValue) {
		setAllEnabled(false);
		if(purchasePanel == null) {
			purchasePanel = new PurchasePanel(gameManager);
		}

		savedScreen = null;
		savedScreen = currentScreen;
		purchasePanel.openOrder(orderType, orderValue);
		purchasePanel.shop = state;
		currentScreen = purchasePanel;
	}

	public static final void openMenu() {
		// Mode 2 has no case in loadScene's scene-2 switch.
		mapMode = 2;
		setScene(1);
	}

	public static final void initGameManager() {
		gameManager = new Game();
		gameManager.load(0);
	}

	/**
	 * Shows the loading screen with only rendering on; sceneId tells loadScene what to build.
	 * Scene 3 also marks the loading screen ready and turns updates on.
	 */
	public static final void setScene(int scene) {
		setAllEnabled(false);
		sceneId = scene;
		if(sceneId == 3) {
			((LoadingScreen)loadingScreen).ready = true;
			setUpdateEnabled(true);
		}

		currentScreen = loadingScreen;
		setRenderEnabled(true);
	}

	/**
	 * Builds the screen for sceneId into pendingScreen and starts its music without showing it.
	 * Scene 2 creates and loads the Game if needed, then uses mapMode: 1 makes a new GameWorld, 3
	 * and 5 reuse gameScene with savedScreen from getScreen(2) or getScreen(3), other modes leave
	 * pendingScreen as it was. Scene 3 creates a Game without calling load.
	 */
	public static final void loadScene() {
		switch(sceneId) {
		case 1:
			pendingScreen = new MenuScreen();
			Game.playMusic("menu.mid", -1, true);
			break;
		case 2:
			if(gameManager == null) {
				initGameManager();
			}

			switch(mapMode) {
			case 1:
				Game.initialized = false;
				pendingScreen = new GameWorld(gameManager);
				Game.playMusic("map.mid", -1, true);
				break;
			case 3:
				savedScreen = gameManager.getScreen(2);
				pendingScreen = gameManager.gameScene;
				Game.playMusic("map.mid", -1, false);
				break;
			case 5:
				savedScreen = gameManager.getScreen(3);
				pendingScreen = gameManager.gameScene;
				Game.playMusic("map.mid", -1, true);
				break;
			default:
				break;
			}
			break;
		case 3:
			if(gameManager == null) {
				gameManager = new Game();
			} else {
				savedScreen = gameManager.getScreen(2);
			}

			pendingScreen = new FightScreen(gameManager);
			Game.playMusic("fight.mid", -1, true);
		}

	}

	/**
	 * When a Game exists it becomes the current screen and hosts the pending screen as its scene.
	 * Gates are off during the swap and all back on at the end.
	 */
	public static final void applyPendingScreen() {
		setAllEnabled(false);

		if(gameManager != null) {
			currentScreen = gameManager;
			gameManager.setScene(pendingScreen);
		} else {
			currentScreen = pendingScreen;
		}

		savedScreen = null;
		pendingScreen = null;
		Game.resumeMusic();
		Runtime.getRuntime().gc();
		setAllEnabled(true);
	}

	/**
	 * Clearing purchasePanel makes the next openScreen build a fresh panel.
	 */
	public static final void restorePreviousScreen() {
		setAllEnabled(false);
		purchasePanel = null;
		currentScreen = null;
		currentScreen = savedScreen;
		Runtime.getRuntime().gc();
		setAllEnabled(true);
	}

	public final void flushGraphics() {
		// serviceRepaints blocks until paint has run, so run's frame timing includes update and
		// drawing.
		this.repaint(0, 0, 240, 320);
		this.serviceRepaints();
	}

	public final void paint(Graphics graphics) {
		graphics.setFont(GameUtils.defaultFont);
		String text;
		if(paused) {
			text = "游戏暂停中...";
			int textWidth = graphics.getFont().stringWidth(text);
			Game.frameRenderer.paintBackground(graphics, 0, 0, 240, 320);
			graphics.setColor(16777215);
			// Shift binds looser than subtraction, so this is (240 - textWidth) / 2: a 100-pixel
			// text starts at x 70.
			graphics.drawString(text, 240 - textWidth >> 1, 160, 0);
			// Bottom-left label, matching the area pointerPressed and key code 17 use to resume.
			graphics.drawString("继续", 5, 320 - graphics.getFont().getHeight() - 5, 0);
		} else {
			if(updateEnabled) {
				currentScreen.update();
			}

			// Runs even when updates are off; polling has its own gate.
			pollKeys();
			if(renderEnabled) {
				currentScreen.paint(graphics);
			}
		}

	}

	// maps a device key code to the game's own key constants
	private final int mapKeyCode(int keyCode) {
		// Soft keys map to 17 (left group) and 18 (right group); 5 and FIRE both give 19. Number
		// keys 2, 4, 6 and 8 are not listed, so they reach getGameAction; anything unmatched gives
		// -1.
		switch(keyCode) {
		case -22:
		case -7:
		case 22:
			return 18;
		case -21:
		case -6:
		case 21:
			return 17;
		case KEY_POUND:
			return 11;
		case KEY_STAR:
			return 12;
		case KEY_NUM0:
			return 1;
		case KEY_NUM1:
			return 2;
		case KEY_NUM3:
			return 4;
		case KEY_NUM5:
			return 19;
		case KEY_NUM7:
			return 8;
		case KEY_NUM9:
			return 10;
		default:
			switch(this.getGameAction(keyCode)) {
			case UP:
				return 13;
			case LEFT:
				return 15;
			case RIGHT:
				return 16;
			case DOWN:
				return 14;
			case FIRE:
				return 19;
			default:
				return -1;
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if(paused) {
			// While paused, only code 17 has an effect.
			if(this.mapKeyCode(keyCode) == 17) {
				resume();
			}

		} else {
			if(keyInputEnabled) {
				currentScreen.keyPressed(this.mapKeyCode(keyCode));
			} else {
				// With input off the screen still gets a call, with -1.
				currentScreen.keyPressed(-1);
			}

		}
	}

	/**
	 * Reports one held key per frame in the priority up, down, left, right, fire. The screen gets
	 * -2 when nothing is held and -1 when polling is off.
	 */
	public final void pollKeys() {
		if(keyPollEnabled) {
			keyStates = this.getKeyStates();
			if((keyStates & UP_PRESSED) != 0) {
				currentScreen.keyHeld(13);
			} else if((keyStates & DOWN_PRESSED) != 0) {
				currentScreen.keyHeld(14);
			} else if((keyStates & LEFT_PRESSED) != 0) {
				currentScreen.keyHeld(15);
			} else if((keyStates & RIGHT_PRESSED) != 0) {
				currentScreen.keyHeld(16);
			} else if((keyStates & FIRE_PRESSED) != 0) {
				currentScreen.keyHeld(19);
			} else {
				currentScreen.keyHeld(-2);
			}

		} else {
			keyStates = 0;
			currentScreen.keyHeld(-1);
		}
	}

	public final void pointerPressed(int x, int y) {
		// The bottom corners, 40 pixels square on a 240x320 screen, act as soft keys 17 and 18.
		if(x <= 40 && y >= 280) {
			if(paused) {
				resume();
			} else if(keyInputEnabled) {
				currentScreen.keyPressed(17);
			}
		} else if(x >= 200 && y >= 280) {
			if(keyInputEnabled) {
				currentScreen.keyPressed(18);
			}
		}
	}

	public final void run() {
		while(running) {
			long startTime = System.currentTimeMillis();
			switch(runState) {
			case 0:
				this.flushGraphics();
				break;
			case 1:
			default:
				break;
			case 2:
				// The loop ends after this pass's sleep.
				running = false;
			}

			this.frameTime = System.currentTimeMillis() - startTime;
			// A frame longer than frameDelay gets no sleep.
			if(this.frameTime < frameDelay) {
				try {
					Thread.sleep(frameDelay - this.frameTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private final void startThread() {
		(new Thread(this)).start();
	}

	public static final void pause() {
        // PurchasePanel.paused is set while SmsSender sends, so hiding the canvas then does not
        // bring up the pause screen; music pauses either way.
        if (!PurchasePanel.paused) {
            paused = true;
        }
        Game.pauseMusic();
	}

	public static final void resume() {
		paused = false;
		Game.resumeMusic();
	}

    public static final void resumeGame() {
		Game.resumeMusic();
        paused = false;
    }

	public static final void exitGame() {
		setAllEnabled(false);
		runState = 2;
		// The loop stops on its next pass.
		MainMIDlet.midlet.destroyApp(false);
	}

	public static final void setKeyInputEnabled(boolean enabled) {
		keyInputEnabled = enabled;
	}

	public static final void setRenderEnabled(boolean enabled) {
		renderEnabled = enabled;
	}

	public static final void setUpdateEnabled(boolean enabled) {
		updateEnabled = enabled;
	}

	public static final void setKeyPollEnabled(boolean enabled) {
		keyPollEnabled = enabled;
	}

	public static final void setAllEnabled(boolean enabled) {
		keyPollEnabled = enabled;
		updateEnabled = enabled;
		renderEnabled = enabled;
		keyInputEnabled = enabled;
	}

	public final void hideNotify() {
		pause();
	}

	public final void showNotify() {
        // Resumes only after a message send; an ordinary pause waits for key 17 or the left
        // corner.
        if (PurchasePanel.paused) {
            resumeGame();
        }
	}
}
