/*
 * Holds most game state in static fields, plus the world and fight scenes. Key, update and paint
 * calls go to GameWorld when GameCanvasScreen.sceneId is 2 and to FightScreen when it is 3;
 * tipQueue sees every key first and is updated and painted after the scene. Persistence has two
 * records: saveSettings and loadSettings keep progress, stat arrays and purchase state in archive
 * 1. saveGame and loadGame keep a per-slot record of bag, team, sprites, map position, task log,
 * chest records and counters. Each save method calls the settings writer first, and every read
 * sequence must mirror its write sequence field by field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Game  implements Scene
{
    
    /**
     * Filled by setScene while sceneId is 2; reset() keeps this reference.
     */
    public GameWorld gameScene = null;
    /**
     * Filled by setScene while sceneId is 3; reset() drops it.
     */
    public FightScreen fightScene = null;

    
    /** 任务系统**/
    public TaskLog taskLog = null;

    /** 道具系统**/
    public Inventory inventory = null;

	public static TeamData teamData = null;

	public static FrameRenderer frameRenderer = null;

	public static boolean musicOn = false;

	public static boolean initialized = false;

	public static boolean loaded = false;

	public static boolean firstRun = true;

	/**
	 * Fifteen values stored with each save slot; startNewGame replaces them and resetGame zeroes
	 * them.
	 */
	public int[] counters = new int[15];


    /** 音效系统**/
    /** 背景音乐**/
    public static SoundPlayer2 bgm = null;

	// 标记音效是否已打开
    public static boolean soundEnabled = true;

    /** 游戏设定**/
    public static int[] levelStats = new int[5];

	/**
	 * Saved in the settings archive; loadSettings replaces the array with whatever length was
	 * stored.
	 */
	public static int[] itemSlots = new int[20];

	public static int[] itemCounts = new int[20];

	/**
	 * No initializer, so it stays null until initArrays gives it 3 slots or loadSettings reads it.
	 */
	public static int[] skillLevels;

    /** 游戏参数**/
    // 游戏中的金币、等级、排名
    public static int coins = 0, level = 0;
    public static byte rank = 0, stage = 0, health = 0, energy = 0;
    // 音效、震动、自动保存设定
    public static boolean effectsOn = true, vibrationOn = true, autoSave = true;

	public static boolean inBattleEnd;

	public final static Viewport viewport = new Viewport();

	/**
	 * Receives every key press before the active scene, and is updated and painted after it each
	 * frame.
	 */
	public static TipQueue tipQueue = new TipQueue();

	/**
	 * The slot loadGame reads from; saveGame takes its slot as an argument instead.
	 */
	public static int saveSlot = 0;

	/** 计费状态（未购买时的初值） **/
	// Messages sent so far per purchase item (the resume point of a part-paid order), and orders
	// completed per item.
	public static int[] messageIds = new int[20];
	public static int[] purchaseTotals = new int[20];
	// Yuan spent on purchases so far.
	public static int progress = 0;
	public static int[] rewardStates = new int[4];
	public static int[] slotStates = new int[3];
	public static boolean fullVersion = false, allUnlocked = false;
	// Paid chapter bought (items 1 and 2); films and features past it stay locked.
	public static byte gameMode = 0;
	public static int expMultiplier = 0;
	public static int unlockCount = 0;
	public static boolean flightUnlocked = false;
	public static boolean limitBypassed = false, limitBuyable = true;
	public static boolean gameOver = false, canLevelUp = true;
	public static boolean levelCapMode = false, extendedLevelCap = false;
	public static boolean debugEnabled = false;
	public static int attackUpgrades = 0, defenseUpgrades = 0;
	public static int attackBoost = 0, defenseBoost = 0;
	public static boolean showLogo = true;

    /**
     * Replaces only arrays that are still null, so values already read by loadSettings are kept.
     */
    public final static void initArrays() {
		if (skillLevels == null) {
			skillLevels = new int[3];
		}
		if (itemSlots == null) {
			itemSlots = new int[20];
		}
		if (itemCounts == null) {
			itemCounts = new int[20];
		}
		if (levelStats == null) {
			levelStats = new int[5];
		}
	}

	/**
     * 开始新的游戏
     */
    public final void startNewGame(final GameWorld gs) {
		// Runs only while initialized is false and then sets it, so a second call does nothing.
		if (!Game.initialized) {
			GameWorld.savedPosX = -10;
			GameWorld.savedPosY = 175;
			
			GameWorld.cameraY = 100;
			GameWorld.cameraX = 100;
			Game.initialized = true;
			CharacterSprite.refSprite = null;
			CharacterSprite.secondarySprite = null;
			// A new game starts with sprite type 1 as the main character, on map 1.
			CharacterSprite.refSprite = SceneType.load(1);
			GameWorld.mapId = 1;
			
			counters = new int[15];
			TreasureChest.clearRecords();
			// Old team data is cleared before being set up again for the new game.
			if (teamData != null) {
				teamData.clear();
			}
			teamData.initialize(gs);
		}
	}

	/**
     * 读取游戏
     *
     * @param gs 游戏引擎指针
     */
    public final void loadGame(final GameWorld gs) {
		// Settings are read first, so the archive state is current before the slot data is
		// applied.
		loadSettings();
		try {
			// The bytes must be read in exactly the order saveGame wrote them.
			final byte[] bakData = SaveStore.loadGame(saveSlot);
			final ByteArrayInputStream baip = new ByteArrayInputStream(bakData);
			final DataInputStream dis = new DataInputStream(baip);

			if (teamData != null) {
				teamData.clear();
				teamData = null;
			}
			// The old team is cleared and replaced before the slot's team data is read into it.
			teamData = TeamData.getInstance();

			// The bag is emptied first, so readBag fills a fresh inventory.
			inventory.reset();
			Inventory.readBag(dis, inventory);
			TeamData.read(gs, dis, teamData);

			// -1 marks no sprite, matching what saveGame writes for a null sprite.
			int pID = dis.readInt();

			// 读取主要人物信息
			
			if (pID == -1) {
				CharacterSprite.refSprite = null;
			} else {
				CharacterSprite.refSprite = SceneType.load(pID);
			}

			// 读取次要人物信息
			pID = dis.readInt();

			if (pID == -1) {
				CharacterSprite.secondarySprite = null;
			} else {
				CharacterSprite.secondarySprite = SceneType.load(pID);
			}

			// 读取文字、地图状态
			GameWorld.pendingGuideMsg = dis.readBoolean();
			GameWorld.guideShown = dis.readBoolean();
			GameWorld.mapId = dis.readShort();
			// The saved hero position goes into savedPosX, savedPosY and savedDirection, not onto
			// the hero itself.
			GameWorld.savedPosX = dis.readShort();
			GameWorld.savedPosY = dis.readShort();
			GameWorld.savedDirection = dis.readByte();

			// 读取游戏参数
			Game.health = dis.readByte();
			Game.energy = dis.readByte();
			
			// This overrides the firstRun value that loadSettings has just read from the archive.
			Game.firstRun = dis.readBoolean();

			GameWorld.inFlight = dis.readBoolean();
			if (taskLog != null) {
				taskLog.reset();
				taskLog = null;
			}
			// A new TaskLog replaces the old one before the saved tasks are loaded into it.
			taskLog = new TaskLog(this);
			TaskLog.load(dis, taskLog);

			TreasureChest.loadRecords(dis);

			// 读取counters
			counters = ByteSerializer.readIntArray(dis);

		} catch (IOException e) {
			// An IOException is only printed; anything read before it stays applied.
			e.printStackTrace();
		}
	}

	/**
     * 储存游戏设置
     */
    public final static void saveSettings() {
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(Game.firstRun);
			// 储存最高等级与人物等级
			dos.writeByte(Role.maxLevel);
			// Level, rank and stage each take one byte and are read back signed, so only
			// -128..127 comes back unchanged. For example, 200 reloads as -56.
			dos.writeByte((byte) Game.level);
			// 储存当前排名
			dos.writeByte(Game.rank);

			dos.writeInt(Game.coins);
			dos.writeByte(Game.stage);
			
			ByteSerializer.writeIntArray(dos, Game.levelStats);
			ByteSerializer.writeIntArray(dos, Game.skillLevels);
			ByteSerializer.writeIntArray(dos, Game.itemSlots);
			ByteSerializer.writeIntArray(dos, Game.itemCounts);
			// 计费状态
			ByteSerializer.writeIntArray(dos, Game.messageIds);
			ByteSerializer.writeIntArray(dos, Game.purchaseTotals);
			ByteSerializer.writeIntArray(dos, Game.rewardStates);
			ByteSerializer.writeIntArray(dos, Game.slotStates);
			dos.writeInt(Game.progress);
			dos.writeByte(Game.gameMode);
			dos.writeInt(Game.expMultiplier);
			dos.writeInt(Game.unlockCount);
			dos.writeBoolean(Game.flightUnlocked);

			// Archive id 1 is the same id that loadSettings reads.
			SaveStore.saveArchive(baos.toByteArray(), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
     * 读取游戏变量
     */
    public final static void loadSettings() {
		try {
			final byte[] bakData = SaveStore.loadArchive(1);
		if (bakData == null) {
			Game.initArrays();
			return;
		}
			final ByteArrayInputStream baip = new ByteArrayInputStream(bakData);
			final DataInputStream dis = new DataInputStream(baip);
			Game.firstRun = dis.readBoolean();
			//读取最高等级
			Role.maxLevel = dis.readByte();
			//读取人物等级
			Game.level = dis.readByte();
			Game.rank = dis.readByte();
			
			Game.coins = dis.readInt();
			Game.stage = dis.readByte();
			Game.levelStats = ByteSerializer.readIntArray(dis);
			Game.skillLevels = ByteSerializer.readIntArray(dis);
			Game.itemSlots = ByteSerializer.readIntArray(dis);
			Game.itemCounts = ByteSerializer.readIntArray(dis);
			Game.messageIds = ByteSerializer.readIntArray(dis);
			Game.purchaseTotals = ByteSerializer.readIntArray(dis);
			Game.rewardStates = ByteSerializer.readIntArray(dis);
			Game.slotStates = ByteSerializer.readIntArray(dis);
			Game.progress = dis.readInt();
			Game.gameMode = dis.readByte();
			Game.expMultiplier = dis.readInt();
			Game.unlockCount = dis.readInt();
			Game.flightUnlocked = dis.readBoolean();
			// Fills any array the archive left null, so later code can index them.
			Game.initArrays();
		} catch (IOException e) {
			// On a read error, fields read so far are kept, and null arrays still get defaults.
			Game.initArrays();
			e.printStackTrace();
		}
	}

	/**
     * 储存游戏
     *
     * @param slotId 存档号
     */
    public final void saveGame(final int slotId) {
		// 先储存一些通用的设定
		saveSettings();
		// The write order here defines the read order that loadGame must follow.
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);

			// 储存当前背包信息
			Inventory.writeBag(dos, inventory);

			// 储存当前玩家、同伴的资料
			TeamData.write(dos, teamData);

			// 储存主要人物资料
			dos.writeInt(CharacterSprite.refSprite == null ? -1
					: CharacterSprite.refSprite.id);

			// 储存次要人物资料
			dos.writeInt(CharacterSprite.secondarySprite == null ? -1
					: CharacterSprite.secondarySprite.id);

			// 文字
			dos.writeBoolean(GameWorld.pendingGuideMsg);
			dos.writeBoolean(GameWorld.guideShown);
			dos.writeShort(GameWorld.mapId);
			// Saves the hero's live position and facing, which loadGame reads back into
			// GameWorld's saved fields.
			dos.writeShort(GameWorld.hero.posX);
			dos.writeShort(GameWorld.hero.posY);
			dos.writeByte(GameWorld.hero.direction);

			// 游戏参数
			dos.writeByte(Game.health);
			dos.writeByte(Game.energy);
			dos.writeBoolean(Game.firstRun);

			// 战斗状态
			dos.writeBoolean(GameWorld.inFlight);
			// The task log, then chest records, then counters, the same order loadGame reads them.
			TaskLog.save(dos, taskLog);

			TreasureChest.saveRecords(dos);

			// 储存counters
			ByteSerializer.writeIntArray(dos, counters);

			// 依照slotId决定使用那个存档
			SaveStore.saveGame(baos.toByteArray(), slotId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Game Events
	@Override
	public boolean load(final int mode) {
		switch (mode) {
		case 0:
			taskLog = new TaskLog(this);
			inventory = new Inventory(this);
			if (frameRenderer == null) {
				frameRenderer = new FrameRenderer();
			}
			teamData = TeamData.getInstance();
			loadSettings();
			return true;
		case 1:
			return true;
		}
		return false;
	}

	// Sound Event Handlers
    /** 播放背景音乐**/
    public final static void playMusic(final String filename, final int play_id,
            final boolean loop) {
		// 记录音效是否打开
		soundEnabled = loop;

		// 如果打开了音效
		if (soundEnabled) {
			// 暂停背景音乐
			pauseMusic();

			// 停止播放音乐
			stopMusic();

			// 如果背景音乐为空
			if (bgm == null) {
				// 创建背景音乐
				bgm = new SoundPlayer2("/res/logo/" + filename, "audio/midi", play_id);
				
			}
		}

	}

	/**
	 * Plays the existing player again after pauseMusic.
	 */
	public final static void resumeMusic() {
		// Does nothing until musicOn is set, even when a player exists.
		if (!musicOn) {
			return;
		}
		if (bgm != null) {
			bgm.play();
		}

	}

	/**
	 * stop keeps the player, so resumeMusic can restart it.
	 */
	public final static void pauseMusic() {
		if (bgm != null) {
			bgm.stop();

		}
	}

	/**
	 * Releases and drops the player, so the next playMusic builds a new one; System.gc only
	 * requests a collection.
	 */
	public final static void stopMusic() {

		if (bgm != null) {
			bgm.release();
			bgm = null;
		}
		System.gc();
	}

	/**
	 * Always returns false after passing the key to tipQueue and to the scene matching sceneId.
	 */
	public final boolean keyPressed(final int key) {
		tipQueue.nextStep(key);
        switch (GameCanvasScreen.sceneId) {
		case 2:
			gameScene.keyPressed(key);
			break;
		case 3:
			fightScene.keyPressed(key);
			break;
		}
		return false;
	}

	/**
	 * Held keys reach only the world scene; the fight scene gets none.
	 */
	public final boolean keyHeld(final int key) {
		switch (GameCanvasScreen.sceneId) {
		case 2:
			gameScene.keyHeld(key);
			break;
		}
		return false;
	}

	public final void resetGame() {
		if (counters != null) {
			for (int i = 0; i < counters.length; i++) {
				counters[i] = 0;
			}
		}
		// resetGame and onBattleEnd both go to scene 2, with map modes 3 and 5. startFight uses scene 3
		// with mode 4.
		GameCanvasScreen.mapMode = 3;
		// mapMode is set before setScene, so the new scene can read it.
		GameCanvasScreen.setScene(2);
	}

	public final void startFight() {
		GameCanvasScreen.mapMode = 4;
		GameCanvasScreen.setScene(3);
	}

	public final void onBattleEnd() {
		GameCanvasScreen.mapMode = 5;
		GameCanvasScreen.setScene(2);
	}

	/**
	 * Stores by the current sceneId, so sceneId must already name the new scene, and the object
	 * must match that scene's type or the cast fails.
	 */
	public final void setScene(final Scene scene) {
		switch (GameCanvasScreen.sceneId) {
		case 2:
			gameScene = (GameWorld) scene;
			return;

		case 3:
			fightScene = (FightScreen) scene;
			break;
		}
	}

	/**
	 * Returns null for any mode other than 2 or 3.
	 */
	public final Scene getScreen(final int mode) {
		switch (mode) {
		case 2:
			return gameScene;

		case 3:
			return fightScene;
		}
		return null;
	}

	/**
	 * gameScene is reset but its reference is kept. fightScene, the inventory and the team data are
	 * dropped.
	 */
	public final void reset() {
		if (gameScene != null) {
			gameScene.reset();
		}
		if (fightScene != null) {
			fightScene.reset();
		}
		fightScene = null;

		// Both character sprites are cleared, so the next save would write -1 for each.
		CharacterSprite.refSprite = null;
		CharacterSprite.secondarySprite = null;

		if (inventory != null) {
			inventory.release();
		}
		inventory = null;

		if (teamData != null) {
			teamData.clear();
		}
		teamData = null;
	}

	/**
	 * Nulls each element in place; a null array is ignored, and the array itself stays.
	 */
	public final static void clearArray(final Object[] obj) {
		if (obj == null) {
			return;
		}
		for (int i = obj.length - 1; i >= 0; i--) {
			obj[i] = null;
		}
	}

	public final void update() {
		switch (GameCanvasScreen.sceneId) {
		case 2:
			if (gameScene != null) {
				gameScene.update();
			}
			break;

		case 3:
			if (fightScene != null) {
				fightScene.update();
			}
			break;
		}
		// Tips update after the scene on each frame.
		tipQueue.update();
	}
	public final void paint(final Graphics g) {
		switch (GameCanvasScreen.sceneId) {
		case 2:
			if (gameScene != null) {
				gameScene.paint(g);
			}
			break;

		case 3:
			if (fightScene != null) {
				fightScene.paint(g);
			}
			break;
		}
		// Painted after the scene, so tips draw on top of it.
		tipQueue.paint(g);
	}


	 
	
}
