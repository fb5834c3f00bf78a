/*
 * Map sprite for a treasure chest whose rewards come from one line of a shared store file. Opened
 * state is kept in a static int array indexed by boxIndex - 1, where 1 means opened; saveRecords
 * and loadRecords write and read it. Key type 0 is a plain chest; types 1 and 2 use animated
 * sprite data and need a key item, which is consumed. trigger sets state 1, handleKey on code 19
 * opens the chest and sets 2, updateWith grants the rewards in a dialog and sets 3, and release
 * resets to 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TreasureChest extends Sprite2 implements Widget {
	/**
	 * Created in tickState step 0 only when null, sized by storeCount, so setStoreCount must come
	 * before the first chest loads after clearRecords.
	 */
	private static int[] openedFlags;
	private static int storeCount;
	/**
	 * storeIndex picks a 1-based line of store.txt; boxIndex a 1-based slot in openedFlags.
	 */
	public int storeIndex;
	public int boxIndex;
	/**
	 * 0 released, 1 triggered, 2 opened with rewards due, 3 finished.
	 */
	private int state;
	public int keyType;
	private GameWorld mapScreen = null;
	private int frameCounter;
	private int[][] rewards = null;
	/**
	 * The first entry is a full image path; the others are stems that get .sprite and .png
	 * appended.
	 */
	private static String[] boxPaths = new String[]{"/res/map/misc/box.png", "/res/map/misc/box1", "/res/map/misc/godbox"};
	private static String[] storeData = null;

	public TreasureChest(GameWorld world, Image image, int frameWidth, int frameHeight, int storeIndex, int x, int y, int boxIndex, int keyType) {
		super(image, frameWidth, frameHeight);
		initBox(world, storeIndex, x, y, boxIndex, keyType);
		// A 32x32 frame gives a hit box 5 pixels down, 32 wide and 16 high.
		setHitBox(0, 5, frameWidth, frameHeight / 2);
	}

	public TreasureChest(GameWorld world, byte[] spriteData, Image image, int storeIndex, int x, int y, int boxIndex, int keyType) {
		super(spriteData, image);
		initBox(world, storeIndex, x, y, boxIndex, keyType);
	}

	private final void initBox(GameWorld world, int storeIndex, int x, int y, int boxIndex, int keyType) {
		this.mapScreen = world;
		setPosition(x, y);
		this.storeIndex = storeIndex;
		this.boxIndex = boxIndex;
		this.keyType = keyType;
		// tickState returns false for step 0 and true for step 1, so both steps run.
		for(int step = 0; !this.tickState(step); ++step) {
			;
		}

	}

	public static final TreasureChest createChest(GameWorld world, int storeIndex, int x, int y, int boxIndex, int keyType) {
		int frameWidth = 0;
		int frameHeight = 0;
		Image image = null;
		switch(keyType) {
		case 0:
			image = GameUtils.loadImage(boxPaths[0]);
			// The plain chest image holds two frames side by side: a 64x32 image gives 32x32
			// frames.
			frameWidth = image.getWidth() / 2;
			frameHeight = image.getHeight();
			break;
		case 1:
		case 2:
			return new TreasureChest(world, GameUtils.readResource(new StringBuffer().append(boxPaths[keyType]).append(".sprite").toString()), GameUtils.loadImage(new StringBuffer().append(boxPaths[keyType]).append(".png").toString()), storeIndex, x, y, boxIndex, keyType);
		}

		return new TreasureChest(world, image, frameWidth, frameHeight, storeIndex, x, y, boxIndex, keyType);
	}

	public final boolean tickState(int step) {
		switch(step) {
		case 0:
			if(storeData == null) {
				storeData = DataLoader.readLines("/res/data/storehouse/store.txt");
			}

			if(openedFlags == null) {
				openedFlags = new int[storeCount];
			}

			return false;
		case 1:
			// boxIndex must lie between 1 and storeCount.
			switch(openedFlags[this.boxIndex - 1]) {
			case 0:
				switch(this.keyType) {
				case 0:
				default:
					this.setFrameIndex(1);
					break;
				case 1:
					// Key type 1 hides the chest unless card 16 is held, then falls through to
					// start its animation like type 2.
					if(this.mapScreen.game.inventory.findSlotValue(16) == -1) {
						this.setVisible(false);
					}
				case 2:
					this.setSequence(0);
				}
				break;
			// An already opened chest starts finished and hidden.
			case 1:
				this.state = 3;
				this.setVisible(false);
			}

			return true;
		default:
			return true;
		}
	}

	/**
	 * Acts only in state 1 on code 19. Returns true when the chest opens or is reported already
	 * opened, and false for a missing key or any other key.
	 */
	public final boolean handleKey(int key) {
		switch(this.state) {
		case 1:
			switch(key) {
			case 19:
				if(openedFlags[this.boxIndex - 1] == 1) {
					String[] openedMessage = new String[]{"此宝箱已打开"};
					this.mapScreen.showMessage(openedMessage);
					this.state = 3;
					return true;
				}

				switch(this.keyType) {
				case 0:
					this.state = 2;
					this.setVisible(false);
					openedFlags[this.boxIndex - 1] = 1;
					break;
				case 1:
				case 2:
					Inventory inventory = this.mapScreen.game.inventory;
					// The key must be an inventory item of category 2 whose type equals keyType;
					// one is removed.
					if(inventory.getItemByType(2, this.keyType) != null) {
						inventory.removeItemOfType(this.keyType, 2, 1);
						this.setVisible(false);
						openedFlags[this.boxIndex - 1] = 1;
						this.state = 2;
					} else {
						String text = "此宝箱暂时无法打开,建议先获得";
						switch(this.keyType) {
						case 1:
							text = new StringBuffer().append(text).append("#金钥匙$").toString();
							break;
						case 2:
							text = new StringBuffer().append(text).append("#银钥匙$").toString();
						}

						String[] lockedMessage;
						(lockedMessage = new String[1])[0] = text;
						this.mapScreen.showMessage(lockedMessage);
						return false;
					}
				}

				return true;
			default:
				return false;
			}
		// State 2 moves to 3 and falls through to return false.
		case 2:
			this.state = 3;
		default:
			return false;
		}
	}

	public final void updateWith(ActorSprite actor) {
		switch(this.state) {
		case 0:
			// States 0 and 3 let the hero move again; state 2 grants rewards once and falls into
			// 3.
			GameWorld.hero.suspended = false;
			break;
		case 1:
		default:
			break;
		case 2:
			this.parseRewards(storeData[this.storeIndex - 1]);
			String[] lines = this.grantRewards();
			Dialog dialog;
			(dialog = new Dialog()).texts = lines;
			dialog.type = 1;
			this.mapScreen.showDialog(dialog);
			this.state = 3;
		case 3:
			GameWorld.hero.suspended = false;
		}

		switch(this.keyType) {
		case 1:
		case 2:
			++this.frameCounter;
			// Animated chests advance one frame every third call: counts 3, 6, 9.
			if(this.frameCounter % 3 == 0) {
				this.nextFrame();
			}
		default:
		}
	}

	public final void trigger() {
		this.state = 1;
	}

	public final void release() {
		this.state = 0;
	}

	// entry format: header&type,id,count&type,id,count...
	private final void parseRewards(String entry) {
		this.rewards = null;
		String[] parts = GameUtils.splitString(entry, "&");
		// The header part is skipped, and each row holds kind, id and count. For example,
		// x&0,0,1&4,12,2 gives {0,0,1} and {4,12,2}. Missing fields stay 0, and a row with count 0
		// is skipped when granting.
		int[][] parsed = new int[parts.length - 1][3];

		for(int i = 1; i < parts.length; ++i) {
			String[] fields = GameUtils.splitString(parts[i], ",");

			for(int j = 0; j < fields.length; ++j) {
				parsed[i - 1][j] = Integer.parseInt(fields[j]);
			}
		}

		this.rewards = parsed;
	}

	public final int getKeyType() {
		return this.keyType;
	}

	private final String[] grantRewards() {
		Vector lines = new Vector();
		int luck = GameWorld.hero.data.getLuck();

		for(int i = 0; i < this.rewards.length; ++i) {
			// Only rows whose count is above zero grant anything.
			if(this.rewards[i][2] > 0) {
				switch(this.rewards[i][0]) {
				case 0: {
					// Bonus is 10 for key type 1 and keyType + 1 otherwise. Luck 12, type 0 and a
					// roll of 50 give (2 + 1) * 50 + 3 = 153.
					int bonus = this.keyType == 1 ? 10 : this.keyType + 1;
					int money = (luck / 6 + bonus) * GameUtils.randomRange(1, 99) + 3;
					lines.addElement(new StringBuffer().append("获得金钱").append(money).toString());
					this.mapScreen.game.inventory.addMoney(money);
					break;
				}
				case 1: {
					// Integer division: 100 experience across three members gives 33 each.
					int exp = this.rewards[i][2] / Game.teamData.getMemberCount();
					lines.addElement(new StringBuffer().append("获得经验").append(exp).toString());
					String levelUpNames = "";

					for(int member = 0; member < Game.teamData.getMemberCount(); ++member) {
						if(Game.teamData.findMember(Game.teamData.memberIds[member]).gainExp(exp)) {
							// Names are joined with no separator.
							levelUpNames = new StringBuffer().append(levelUpNames).append(Game.teamData.findMember(Game.teamData.memberIds[member]).name).toString();
						}
					}

					if(!levelUpNames.trim().equals("")) {
						this.mapScreen.showMessage(new String[]{levelUpNames});
					}
					break;
				}
				case 4: {
					// Kinds 4 and 5 both look up category 0 items.
					Item item = (Item)Inventory.findItem(0, this.rewards[i][1]);
					int count = this.rewards[i][2];
					lines.addElement(new StringBuffer().append("获得").append(item.name).append(count).append("个").toString());
					this.mapScreen.game.inventory.addItem(item, count);
					break;
				}
				case 5: {
					Item item = (Item)Inventory.findItem(0, this.rewards[i][1]);
					int count = this.rewards[i][2];
					lines.addElement(new StringBuffer().append("获得").append(item.name).append(count).append("个").toString());
					this.mapScreen.game.inventory.addItem(item, count);
					break;
				}
				case 7:
				case 9: {
					int category = 1;
					// Kind 9 uses category 6 and a line with the item's description; kind 7 uses
					// category 1.
					if(this.rewards[i][0] == 9) {
						category = 6;
					}

					Equipment equipment = (Equipment)Inventory.findItem(category, this.rewards[i][1]);
					int count = this.rewards[i][2];
					if(category == 6) {
						lines.addElement(new StringBuffer().append("获得#神器:").append(equipment.name).append("$\n提示：").append(equipment.description).toString());
					} else {
						lines.addElement(new StringBuffer().append("获得").append(equipment.name).append("X").append(count).toString());
					}

					// Added one at a time, count times.
					for(int n = 0; n < count; ++n) {
						this.mapScreen.game.inventory.addItem(equipment, 1);
					}
					break;
				}
				case 8: {
					MissionGoods goods = (MissionGoods)Inventory.findItem(2, this.rewards[i][1]);
					int count = this.rewards[i][2];
					lines.addElement(new StringBuffer().append("获得").append(goods.name).append(count).append("个").toString());
					this.mapScreen.game.inventory.addItem(goods, count);
					break;
				}
				default:
					break;
				}
			}
		}

		// A message shown while granting (a mission made ready, a level-up) would be replaced by the
		// reward dialog, so it follows the rewards.
		if(this.mapScreen.showingTip) {
			lines.addElement(this.mapScreen.dialogQueue.getCurrentText());
		}

		// With no lines the method returns null, so the dialog gets null texts.
		if(lines.size() > 0) {
			String[] result = new String[lines.size()];

			for(int i = 0; i < result.length; ++i) {
				result[i] = (String)lines.elementAt(i);
			}

			return result;
		} else {
			return null;
		}
	}

	public static final void clearRecords() {
		System.out.println("宝箱记录被清空！");
		// The next chest load rebuilds the array, all unopened, sized by storeCount.
		openedFlags = null;
	}

	public static final void loadRecords(DataInputStream stream) {
		openedFlags = ByteSerializer.readIntArray(stream);
	}

	public static final void saveRecords(DataOutputStream stream) {
		ByteSerializer.writeIntArray(stream, openedFlags);
	}

	public final byte getType() {
		return 1;
	}

	public final int getHeight() {
		return 1;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	public final void reset() {
	}

    public final void updateInView(Viewport viewport) {
        if (!visible) {
            return;
        }
    }

	public final Sprite2 getSprite() {
		return this;
	}

	public static final void setStoreCount(int count) {
		storeCount = count;
	}
}
