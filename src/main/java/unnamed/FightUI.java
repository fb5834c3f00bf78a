/*
 * Drives the player's side of a battle: a bottom command bar, skill, item and buy lists, an
 * embedded shop screen and target picking, all chosen by an integer state that setState sets and
 * onKey and paint switch on. A confirm in the bar calls selectAction, which pushes an undo record
 * onto actionStack and opens a list or goes straight to target picking. Choices from a list pass
 * through useItem and resolveAction, which either end the fighter's turn or enter picking with
 * activeList pointed at enemies or allies. endTurn moves cursor to the next fighter and returns to
 * the bar, while key 18 pops actionStack to bring back the previous fighter and state. update
 * moves the round banner that paint draws while boutActive is set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Battle command UI. States: 201 skill list, 202 item list, 203 shop list, 205 shop screen, 207
 * target picking, 210 command bar. Actions are stored offset by 200 so they match these state
 * codes.
 */
public final class FightUI
{
	/**
	 * Taken from the scene in the constructor: battle supplies unit arrays and index stepping, and
	 * inventory supplies items and money.
	 */
	private FightScreen screen = null;
	private BattleSystem battle = null;
	private Inventory inventory = null;
	/**
	 * Entries of the list now shown; each list state replaces them, and in state 202 they are
	 * indexed by menu.selIndex and cast to Item.
	 */
	private TextItem[] slots = null;
	private int state = 0;
	/**
	 * Highlighted bar slot, wrapping over 0 to 5; slots 0 to 4 are the framed commands drawn in
	 * paintFighterBar, and slot 5 is refused on confirm.
	 */
	private int menuIndex = 0;
	/**
	 * Buy-dialog rectangle, set by initLayout and read by paintShop and paintMoney.
	 */
	private int panelWidth;
	private int panelHeight;
	private int panelX;
	private int panelY;
	public FightActor[] enemies = null;
	/**
	 * Actor whose portrait and HP/MP rows paintFighterBar draws; paint updates it as the cursor or
	 * the acting unit changes.
	 */
	private FightActor focus = null;
	private BuyList menu = null;
	private SpriteAnimation moneyPanel = null;
	private ShopScreen shopScreen = null;
	private ItemListMenu skillMenu = null;
	/**
	 * When set at the moment resolveAction ends a turn, the fighter's actionState[1] becomes -2
	 * and the flag is cleared.
	 */
	public boolean pendingReset = false;
	public boolean boutActive = true;
	/**
	 * Set by undoAction so that going back to the bar does not replay the round banner; cleared
	 * when a new choice is made.
	 */
	private boolean actionDone = false;
	/**
	 * Banner position; x starts at the right screen edge and is reset to 290 once the banner has
	 * slid out.
	 */
	private int boutX = 240;
	private int boutY = 160;
	private int boutTimer;
	/**
	 * 0 slides the banner in, 1 holds it, 2 slides it out; see update.
	 */
	private int boutPhase;
	/**
	 * Indexed by a fighter's position in fighters and by its treasure slot.
	 */
	private Sprite[][] godSprites = null;
	private Image boutNumImage = null;
	private Image boutWordsImage = null;
	/**
	 * Undo records of {state before the choice, action code, fighter index}, built lazily by
	 * pushAction.
	 */
	private Vector actionStack = null;
	private int[] scratch = null;
	/**
	 * Buy-dialog values: unitPrice comes from CostCalc, money is read from the inventory when the
	 * dialog opens, and canAfford drives the warning line.
	 */
	private int unitPrice;
	private int quantity;
	private int money;
	private boolean canAfford = true;
	private Item2 shopItem;
	/**
	 * True while the buy dialog is open; keys then go to handleShopKey and key 18 no longer
	 * undoes.
	 */
	private boolean inSubMenu = false;
	/**
	 * Index into activeList while picking and into fighters otherwise.
	 */
	public int cursor = 0;
	private Sprite2 handCursor = null;
	private Image[] npcHeads = null;
	private Image propertyImage = null;
	private Image statusWordsImage = null;
	private Image menuWordsImage = null;
	private Image mieImage = null;
	private Image selectImage = null;
	private Image shengQiImage = null;
	private SpriteAnimation menuCursor = null;
	private Image frameImage = null;
	/**
	 * Left edge of the first of the five command frames; see loadImages.
	 */
	private int slotStartX;
	/**
	 * Static, so it is shared by every instance, and release clears it for all of them.
	 */
	private static Image numImage = null;
	private FightActor currentFighter = null;
	/**
	 * Array the cursor walks: fighters by default, enemies for attacks and hostile items.
	 */
	private FightActor[] activeList;
	private FightActor[] fighters;

	/**
	 * Loads a three-frame sprite for each non-null treasure of each fighter, stacked above the
	 * fighter, then starts with the first fighter as both focus and current fighter, which needs
	 * at least one fighter.
	 */
	public FightUI(FightScreen scene, int mode)
	{
		this.screen = scene;
		this.battle = scene.battle;
		this.inventory = scene.game.inventory;
		this.fighters = this.battle.unitsOfType(1);
		this.godSprites = new Sprite[this.fighters.length][2];
		int fighterIndex;
		int slot;
		Equipment[] equipments;
		for(fighterIndex = 0; fighterIndex < this.fighters.length; ++fighterIndex)
		{
			equipments = this.fighters[fighterIndex].stats.treasures;
			if(equipments != null)
				for(slot = 0; slot < equipments.length; ++slot)
				{
					if(equipments[slot] != null)
					{
						Image image = GameUtils.loadImage((new StringBuffer()).append("/res/ui/sq/godThing").append(equipments[slot].rank).append(".png").toString());
						this.godSprites[fighterIndex][slot] = new Sprite(image, image.getWidth() / 3, image.getHeight());
						// Each slot sits two image heights above the previous one; with a 10-pixel
						// image, slot 0 is drawn at spriteY-10 and slot 1 at spriteY-30.
						this.godSprites[fighterIndex][slot].setPosition(this.fighters[fighterIndex].getSpriteX(), this.fighters[fighterIndex].getSpriteY() - slot * (image.getHeight() * 2) - image.getHeight());
					}
				}
		}
		this.enemies = this.battle.unitsOfType(2);
		this.focus = this.currentFighter = this.fighters[0];
		this.activeList = this.fighters;
		if(numImage == null)
			numImage = GameUtils.loadImage("/res/ui/num4.png");

	}

	/**
	 * Enters newState after loading any missing images; every state starts with activeList reset
	 * to fighters, and each list state rebuilds its own menu.
	 */
	public final void setState(int newState, int param)
	{
		this.loadImages();
		this.state = newState;
		// cursor can be -1 after a failed next-index search, and paint indexes activeList with it.
		if(this.cursor < 0)
			this.cursor = 0;

		this.activeList = this.fighters;
		switch(newState)
		{
		case 201:
			this.slots = this.currentFighter.stats.getActiveTricks();
			this.skillMenu = null;
			this.skillMenu = new ItemListMenu();
			this.skillMenu.setBounds(42, 56, 150, 104);
			this.skillMenu.setSkillItems(this.slots, 201, null, null);
			this.skillMenu.setDescriptionVisible(true);
			// Restores the scroll position this fighter last left in the skill list.
			this.skillMenu.setSelection(this.currentFighter.skillPosition, this.currentFighter.skillOffset);
			break;
		case 202:
			this.slots = null;
			this.slots = this.inventory.getConsumables();
			this.openMenu(0);
			break;
		case 203:
			this.initLayout();
			break;
		case 205:
			this.shopScreen = new ShopScreen(this.screen.game.gameScene);
			this.shopScreen.state = (byte) param;
			// handleEvent is stepped with a rising counter until it reports true, so the shop is
			// fully prepared before its first paint.
			for(int step = 0; !this.shopScreen.handleEvent(step); ++step)
				;
			break;
		case 210:
			// The banner replays on each return to the bar unless that return came from an undo.
			if(!this.actionDone)
				this.boutActive = true;

			this.updateMenuIndex();
		}

	}

	/**
	 * Each resource is loaded only while its field is null, so repeated calls from setState cost
	 * nothing after the first and load again only what release dropped.
	 */
	private final void loadImages()
	{
		if(this.handCursor == null)
			this.handCursor = new Sprite2(GameUtils.readResource("/res/fight/hand.sprite"), GameUtils.loadImage("/res/fight/hand.png"));

		if(this.boutNumImage == null)
			this.boutNumImage = GameUtils.loadImage("/res/fight/boutNum.png");

		if(this.boutWordsImage == null)
			this.boutWordsImage = GameUtils.loadImage("/res/fight/boutWords.png");

		if(this.propertyImage == null)
			this.propertyImage = GameUtils.loadImage("/res/ui/property.png");
		
		if(this.statusWordsImage == null)
			this.statusWordsImage = GameUtils.loadImage("/res/ui/new/statusWordImg.png");
		

		if(this.menuWordsImage == null)
			this.menuWordsImage = GameUtils.loadImage("/res/fight/fightMenuWords.png");

		if(numImage == null)
			numImage = GameUtils.loadImage("/res/ui/num4.png");

		if(this.frameImage == null)
			this.frameImage = GameUtils.loadImage("/res/fight/fightFrame.png");

		if(this.mieImage == null)
			this.mieImage = GameUtils.loadImage("/res/fight/fightMie.png");

		if(this.selectImage == null)
		{
			this.selectImage = GameUtils.loadImage("/res/fight/fightSelect.png");
			this.menuCursor = new SpriteAnimation(this.selectImage, 3, 0, -1);
			// The selection strip has three frames; one frame is placed with its right edge at x
			// 235, just above the bottom bar at 275.
			this.menuCursor.setPosition(235 - this.selectImage.getWidth() / 3, 275 - this.selectImage.getHeight() + 13);
			this.menuCursor.frameDelay = 60;
		}

		if(this.shengQiImage == null)
			this.shengQiImage = GameUtils.loadImage("/res/ui/shengQiIcon.png");

		// With a frame pitch of width+2, frame 2 starts at the screen centre 120; for a 40-pixel
		// frame the frames start at 36, 78, 120, 162 and 204.
		this.slotStartX = 120 - (this.frameImage.getWidth() + 2) * 2;
	}

	/**
	 * Loads the buy list and sizes the dialog to 8 characters by 6 lines, centred across 240 and
	 * over the 280 pixels above the bottom bar.
	 */
	private final void initLayout()
	{
		this.slots = this.inventory.getItemsCopy(0);
		this.openMenu(0);
		this.panelWidth = (GameUtils.charWidth + 2) * 8;
		this.panelHeight = (GameUtils.lineHeight + 2) * 6;
		if(this.scratch == null)
			this.scratch = new int[3];

		// Subtraction binds tighter than the shift, so this is (240 - width) / 2; a 112-pixel
		// panel gets x 64.
		this.panelX = 240 - this.panelWidth >> 1;
		this.panelY = 320 - this.panelHeight - 40 >> 1;
	}

	/**
	 * Rebuilds menu from slots; the buy state uses list mode 103, and other states pass their own
	 * code.
	 */
	private final void openMenu(int selection)
	{
		this.menu = BuyList.create();
		switch(this.state)
		{
		case 203:
			this.menu.mode = 103;
			break;
		default:
			this.menu.mode = this.state;
		}
		this.menu.setBounds(42, 56, 150, 78);
		this.menu.setItems(this.slots, selection);
		if(this.currentFighter != null)
		{	
			switch (state) 
			{
				case 202:
					// For the item list, the row, column and page saved by handleActionKey are
					// restored.
					menu.setCursor(currentFighter.level, currentFighter.itemCol, currentFighter.itemPage);
				break;

				default:
				break;
			}	
		}else
			System.out.println("无法提取当前的英雄!");	
	}

	/**
	 * Pops the newest record: that fighter's chosen action is cleared, the guard buff 33 from
	 * action 206 is removed, any item taken for the action is put back into the inventory, and the
	 * state recorded before the choice is entered again.
	 */
	private final void undoAction()
	{
		if(this.actionStack != null && this.actionStack.size() > 0) 
		{
			int[] entry = (int[])this.actionStack.elementAt(this.actionStack.size() - 1);
			this.cursor = entry[2];
			this.fighters[this.cursor].actionState = null;
			this.fighters[this.cursor].removeBuff(this.fighters[this.cursor].findBuff(33));
			if(this.fighters[this.cursor].attachedItem != null)
			{
				this.inventory.addItem(this.fighters[this.cursor].attachedItem, 1);
				this.fighters[this.cursor].attachedItem = null;
			}

			this.fighters[this.cursor].isGroupAttack = false;
			this.actionDone = true;
			// Records from selectAction store the action plus 200, so subtracting gives back the
			// raw action as param.
			this.setState(entry[0], entry[1] - 200);
			this.cursor = entry[2];
			this.actionStack.removeElementAt(this.actionStack.size() - 1);
		}

	}

	private final void pushAction(int fromState, int action, int fighterIndex)
	{
		if(this.actionStack == null)
		{
			this.actionStack = new Vector(1, 1);
			this.actionStack.addElement(new int[]{fromState, action, fighterIndex});
		} else
		{
			this.actionStack.addElement(new int[]{fromState, action, fighterIndex});
		}

	}

	/**
	 * Always returns false, so the caller never learns whether the key was used.
	 */
	public final boolean onKey(int key)
	{
		if(!this.inSubMenu && key == 18)
		{
			this.undoAction();
			return false;
		}
		switch(this.state)
		{
		case 201:
		case 202:
		case 203:
			if(!this.inSubMenu)
			{
				this.handleActionKey(key);
			} else
			{
				this.handleShopKey(key);
			}
			break;
		case 205:
			// A result of -1 from the shop closes it and returns to the command bar.
			if(this.shopScreen.onKeyPressed(key) == -1)
			{
				this.setState(210, 0);
			}
			break;
		case 207:
			this.handleTargetKey(key);
			break;
		case 210:
			this.handleCommandKey(key);
			break;
		default:
			break;
		}
		return false;
	}

	private final void handleCommandKey(int key)
	{
		switch (key) {
		// Keys 13 and 15 move left and 14 and 16 move right, wrapping; pressing left on slot 0
		// gives slot 5.
		case 13:
		case 15:
			this.menuIndex--;
			if (this.menuIndex < 0) {
				this.menuIndex = 5;
			}
			break;
		case 14:
		case 16:
			this.menuIndex++;
			if (this.menuIndex > 5) {
				this.menuIndex = 0;
			}
			break;
		case 17:
		case 19:
			// Slot 5 only shows a message and sets pendingAction to 0; it never reaches
			// selectAction.
			if (this.menuIndex == 5) {
				this.screen.pendingAction = 0;
				this.screen.showMessage(new String[] { "灭不能使用！" });
				return;
			}
			this.selectAction(this.menuIndex);
			break;
		default:
			break;
		}
		// The strip over slot 5 animates only while that slot is highlighted.
		if (this.menuIndex == 5) {
			this.menuCursor.start();
		} else {
			this.menuCursor.stop();
		}
	}

	private final void handleShopKey(int key)
	{
		switch(key)
		{
		// Decrementing can reach 0, and a confirm at quantity 0 buys nothing; dropping back under
		// the money also clears the warning.
		case 15:
			if(this.quantity > 0)
			{
				--this.quantity;
			}

			if(!this.canAfford && this.quantity * this.shopItem.price < this.money)
			{
				this.canAfford = true;
				return;
			}
			break;
		case 16:
			// Further increments are refused once one more unit would exceed the money held, and
			// the warning flag is raised.
			if((this.quantity + 1) * this.shopItem.price > this.money)
			{
				this.canAfford = false;
				return;
			}
			++this.quantity;
			return;
		case 17:
		case 19:
			if(this.quantity > 0)
			{
				byte result;
				// tryBuy returns 0 on success, 2 when money is short (a type-6 dialog with a
				// single answer follows) and 1 on its other failure; the dialog closes in every
				// case.
				if((result = CostCalc.tryBuy(this.shopItem, this.quantity, this.inventory, 0, 100)) == 0)
					this.screen.showMessage(new String[]{"\u6210\u529f\u8d2d\u4e70 "});
				else if(result == 2)
				{
					this.screen.showMessage(new String[]{"\u4f59\u989d\u4e0d\u8db3\uff0c\u662f\u5426\u8d2d\u4e70\u91d1\u5e01\uff1f"}, (byte) 6);
					this.screen.subScreen.setAnswers(new int[]{0});
				} else if(result == 1)
					this.screen.showMessage(new String[]{"\u64cd\u4f5c\u5931\u8d25\uff01\u80cc\u5305\u5df2\u6ee1\uff01"});
			}

			this.inSubMenu = false;
			this.quantity = 0;
			break;
		// Closes the dialog and goes back to the buy list without calling setState, so the list
		// keeps its selection.
		case 18:
			this.inSubMenu = false;
			this.quantity = 0;
			this.state = 203;
			return;
		}

	}

	private final void handleTargetKey(int key)
	{
		switch(key)
		{
		case 13:
			// Keys 13 and 14 step backward and forward through activeList; the fighter's group
			// flag is passed so the battle can step for area actions.
			this.cursor = this.battle.stepIndex(this.activeList, this.cursor, 0, this.currentFighter.isGroupAttack);
			return;
		case 14:
			this.cursor = this.battle.stepIndex(this.activeList, this.cursor, 1, this.currentFighter.isGroupAttack);
			return;
		// Only key 19 confirms; the chosen index becomes the action target.
		case 19:
			this.actionDone = false;
			this.endTurn(this.cursor);
			return;
		default:
		}
	}

	/**
	 * Prepares the buy dialog for the selected entry starting at one unit, with the warning
	 * already raised when even one unit costs more than the money held.
	 */
	private final void openShop()
	{
		this.money = this.inventory.money;
		this.shopItem = (Item2) this.menu.getSelected();
		this.unitPrice = CostCalc.calcCost(this.shopItem.price, false, 0, 100);
		this.quantity = 1;
		this.canAfford = true;
		if(this.money < this.unitPrice)
			this.canAfford = false;

	}

	/**
	 * Moves cursor to field 2 of the fighter's hit record at recordIndex, but only if that record
	 * exists and its field 0 equals action.
	 */
	private final void jumpToPending(int action, int recordIndex)
	{
		int[] record;
		if(this.screen != null && this.fighters[this.cursor].hitRecords != null && this.fighters[this.cursor].hitRecords.size() > recordIndex && (record = (int[])this.fighters[this.cursor].hitRecords.elementAt(recordIndex))[0] == action)
			this.cursor = record[2];

	}

	/**
	 * Decides whether a chosen skill or item needs a picked target: when targetMask shares more
	 * than bit 0 with flags, the turn ends at once, else target picking opens.
	 */
	private final void resolveAction(int targetMask, int flags, int count)
	{
		int matched;
		if((matched = targetMask & flags) > 1)
		{
			// Sharing every bit of flags targets the acting fighter itself; any other overlap
			// above 1 ends the turn with target 0.
			if(matched == flags)
				this.endTurn(this.currentFighter.unitId);
			else
			{
				this.endTurn(0);
			}

			if(this.pendingReset)
			{
				// Runs after endTurn has set the target, so it overrides the value endTurn left in
				// actionState[1].
				this.currentFighter.actionState[1] = -2;
				this.pendingReset = false;
			}

			this.currentFighter.actionState[3] = count;
		} else
		{
			this.cursor = 0;
			// Picking starts on the first index that skipDeadUnits returns from 0 in the list that
			// useItem chose.
			this.cursor = this.battle.skipDeadUnits(this.activeList, 0);
			this.currentFighter.actionState[3] = count;
			this.state = 207;
		}
	}

	/**
	 * One call per frame moves the banner. From 240 it moves 30 pixels left per call, so 210, 180,
	 * 150, 120, 90: the fifth call passes 120 and snaps it so its text sits left of centre. It
	 * then holds for 10 calls and moves 20 pixels left per call until it passes -50.
	 */
	public final void update()
	{
		if(this.boutActive)
		{
			switch(this.boutPhase)
			{
			case 0:
				this.boutX -= 30;
				if(this.boutX < 120)
				{
					this.boutPhase = 1;
					this.boutX = 120 - this.boutWordsImage.getWidth() / 3;
				}
				break;
			case 1:
				++this.boutTimer;
				if(this.boutTimer % 10 == 0)
				{
					this.boutTimer = 0;
					this.boutPhase = 2;
				}
				break;
			case 2:
				this.boutX -= 20;
				if(this.boutX < -50)
				{
					this.boutX = 290;
					this.boutPhase = 0;
					this.boutActive = false;
				}
			}
		}

	}

	/**
	 * Draws the top and bottom bars, the treasure sprites and the state's own panel, then the
	 * round banner on top.
	 */
	public final void paint(Graphics graphics)
	{
		Game.frameRenderer.drawTopBar(graphics, 0, -3, 240, 35);
		if(!this.screen.finished)
			Game.frameRenderer.drawBottomBar(graphics, 0, 275, 240, 45);

		this.paintGods(graphics);
		switch(this.state)
		{
		case 201:
		case 202:
		case 203:
			this.paintCurrentFighter(graphics);
			this.paintPanel(graphics, this.state);
			if(this.inSubMenu)
			{
				this.paintShop(graphics);
			}
			break;
		case 205:
			this.shopScreen.paint(graphics);
			break;
		case 207:
			this.paintCurrentFighter(graphics);
			break;
		case 210:
			this.paintCurrentFighter(graphics);
			break;
		default:
			// Outside the menu states, the unit now acting sets focus: a player unit focuses
			// itself and shows its target's info, while an enemy shows its own info and focuses a
			// player target.
			FightActor actor;
			if((actor = this.battle.currentActor()) != null)
			{
				if(actor.unitKind == 1)
				{
					this.focus = actor;
					this.paintFighterInfo(graphics, actor.target);
				} else if(actor.unitKind == 2)
				{
					if(actor.target != null && actor.target.unitKind == 1)
						this.focus = actor.target;

					this.paintFighterInfo(graphics, actor);
				}
			}

			// The focus bar is skipped when focus is in state 4 or the battle screen has finished.
			if(this.focus.state != 4 && !this.screen.finished)
				this.paintFighterBar(graphics, this.focus);
		}

		if(this.boutActive)
		{
			// The banner's first third is drawn left of boutX, the round number follows, and the
			// remaining two thirds are revealed through a clip placed after the digits.
			GameUtils.drawFrame(graphics, this.boutWordsImage, this.boutX - this.boutWordsImage.getWidth() / 3, this.boutY, this.boutWordsImage.getWidth() / 3, this.boutWordsImage.getHeight(), 0, (byte) 1);
			GameUtils.drawNumber(graphics, this.boutNumImage, this.battle.boutCount + 1, this.boutX, this.boutY + (this.boutWordsImage.getHeight() - this.boutNumImage.getHeight()) / 2, 11);
			// The digit strip holds 11 glyphs, so round 12 shifts the words right by 2 glyph
			// widths plus 5.
			int digits = Integer.toString(this.battle.boutCount + 1).length();
			graphics.setClip(this.boutX + digits * this.boutNumImage.getWidth() / 11 + 5, this.boutY, this.boutWordsImage.getWidth() * 2 / 3, this.boutWordsImage.getHeight());
			graphics.drawImage(this.boutWordsImage, this.boutX + digits * this.boutNumImage.getWidth() / 11 - this.boutWordsImage.getWidth() / 3 + 5, this.boutY, 0);
			graphics.setClip(0, 0, 240, 320);
		}

	}
	
	/**
	 * Draws the skill list or the item/buy list in a frame, plus a detail box for the entry under
	 * the cursor.
	 */
	private final void paintPanel(Graphics graphics, int panelId)
	{
		switch(panelId)
		{
		case 201:
			Game.frameRenderer.drawTipFrame(graphics, this.skillMenu.x, this.skillMenu.y, 156, 104);
			this.skillMenu.paint(graphics);
			if(this.skillMenu.getItemCount() > 0)
			{
				int col;
				// The skill detail box goes 20 pixels below the cursor unless it would cross the
				// 320 bottom, in which case it goes above; a cursor at 220 gives 344 > 320, so the
				// box starts at 111.
				if ((col = this.skillMenu.getCursorY()+20)+104>320) {
					col = this.skillMenu.getCursorY()-5-104;
				}
				Game.frameRenderer.drawTipFrame(graphics, this.skillMenu.x - 10,col+5, 176, 104);
				this.skillMenu.paintDescription(graphics, this.skillMenu.x, col+20, 146, 74);
			}
			break;
		default:
			if(this.menu != null)
			{	
				Game.frameRenderer.drawTipFrame(graphics, this.menu.x - 3, this.menu.y - 3, 156, 104);
				this.menu.paint(graphics);
				// The detail box is hidden while the buy dialog or a sub-screen is showing.
				if(this.menu.getItemCount() > 0&&!this.inSubMenu&&!this.screen.subScreenActive)
				{					
					int col = 0;
					if ((col = menu.getSelectedY()+menu.getIconHeight()+menu.getIconHeight()/2)+104>320) {
						col = menu.getSelectedY()-104-5;
					}
					this.menu.paintPanel(graphics, this.menu.x+7,col, 156, 104);					
				}
			}
		}

	}

	/**
	 * Shows the unit under the cursor with the hand beside it: to its right for player units and
	 * to its left for enemies.
	 */
	private final void paintCurrentFighter(Graphics graphics)
	{
		this.paintFighterInfo(graphics, this.activeList[this.cursor]);
		int screenX = this.activeList[this.cursor].getSpriteScreenX();
		int handX;
		if(this.activeList[this.cursor].unitKind == 1)
		{
			this.focus = this.activeList[this.cursor];
			handX = screenX + this.handCursor.getBoundsWidth();
			// The hand's sequence is set only when it changes, so its animation does not restart
			// every frame.
			if(this.handCursor.sequenceIndex != 0)
				this.handCursor.setSequence(0);
		} else
		{
			handX = screenX - this.handCursor.getBoundsWidth();
			if(this.handCursor.sequenceIndex != 1)
				this.handCursor.setSequence(1);
		}

		this.handCursor.playForward();
		this.handCursor.setPosition(handX, this.activeList[this.cursor].getSpriteScreenY() + this.handCursor.getBoundsHeight() / 2);
		this.handCursor.paint(graphics);
		this.paintFighterBar(graphics, this.focus);
	}

	/**
	 * Only enemy units not in state 4 get a name and level line centred in the 35-pixel top bar
	 * and a 40 × 5 HP bar above their sprite.
	 */
	private final void paintFighterInfo(Graphics graphics, FightActor actor)
	{
		if(actor != null && actor.unitKind == 2 && actor.state != 4)
		{
			graphics.setColor(16777199);
			StringBuffer buffer;
			(buffer = new StringBuffer()).append(actor.stats.name).append("  ").append(actor.stats.getLevel()).append("\u7ea7");
			String text = buffer.toString();
			graphics.drawString(text, 240 - graphics.getFont().stringWidth(text) >> 1, 35 - GameUtils.lineHeight >> 1, 0);
			GameUtils.drawBar(graphics, actor.getSpriteX(), actor.getSpriteY() - 5, 40, 5, actor.stats.getCurrentHp(), actor.stats.getMaxHp(), 28976, 0);
		}
	}

	/**
	 * Draws the portrait of non-enemy actors, the five command frames and the actor's HP and MP
	 * rows in the bottom bar.
	 */
	private final void paintFighterBar(Graphics graphics, FightActor actor)
	{
		int slot = 0;
		switch(actor.unitKind)
		{
		case 2:
			break;
		default:
			if(this.npcHeads == null)
				this.npcHeads = new Image[4];

			// Portraits are cached by roleId - 1 in a four-entry array, so roleId must be 1 to 4.
			if(this.npcHeads[actor.stats.roleId - 1] == null)
				this.npcHeads[actor.stats.roleId - 1] = GameUtils.loadImage((new StringBuffer()).append("/res/npc/head/").append(actor.stats.roleId).append(".png").toString());

			// Anchor 36 is BOTTOM | LEFT, so the portrait rests on the bottom-left corner.
			graphics.drawImage(this.npcHeads[actor.stats.roleId - 1], 0, 317, 36);
		}

		for(slot = 0; slot < 5; ++slot)
		{
			// Each slot first fills a rectangle two pixels smaller than the frame, shown lighter
			// when it is the highlighted bar slot, then the frame, then the slot's fifth of the
			// words image centred in it.
			graphics.setClip(this.slotStartX + slot * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), this.frameImage.getWidth() - 2, this.frameImage.getHeight() - 2);
			if(this.state == 210 && this.menuIndex == slot)
				graphics.setColor(4566958);
			else
				graphics.setColor(3482202);

			graphics.fillRect(this.slotStartX + slot * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), this.frameImage.getWidth() - 2, this.frameImage.getHeight() - 2);
			graphics.setClip(this.slotStartX + slot * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), this.frameImage.getWidth(), this.frameImage.getHeight());
			graphics.drawImage(this.frameImage, this.slotStartX + slot * (this.frameImage.getWidth() + 2), 285 - this.frameImage.getHeight(), 20);
			GameUtils.drawFrame(graphics, this.menuWordsImage, this.slotStartX + slot * (this.frameImage.getWidth() + 2) + (this.frameImage.getWidth() - this.menuWordsImage.getWidth() / 5) / 2, 285 - this.frameImage.getHeight() + (this.frameImage.getHeight() - this.menuWordsImage.getHeight()) / 2, this.menuWordsImage.getWidth() / 5, this.menuWordsImage.getHeight(), slot, (byte) 1);
		}

		this.menuCursor.render(graphics);
		graphics.drawImage(this.mieImage, 230, 285, 40);
		// Frames 0 and 1 of the three-row status image label the HP row (flag 1) and the MP row
		// (flag 0) drawn beside them.
		GameUtils.drawFrame(graphics, this.statusWordsImage, 120 - this.statusWordsImage.getWidth() - 5, 314 - this.statusWordsImage.getHeight() * 2 / 3, this.statusWordsImage.getWidth(), this.statusWordsImage.getHeight() / 3, 0, (byte) 0);
		GameUtils.drawFrame(graphics, this.statusWordsImage, 120 - this.statusWordsImage.getWidth() - 5, 315 - this.statusWordsImage.getHeight() / 3, this.statusWordsImage.getWidth(), this.statusWordsImage.getHeight() / 3, 1, (byte) 0);
		GameUtils.drawValueRow(graphics, null, this.propertyImage, numImage, 120, 310 - this.propertyImage.getHeight() * 2 / 3, 90, actor.stats.getCurrentHp(), actor.stats.getMaxHp(), 1);
		GameUtils.drawValueRow(graphics, null, this.propertyImage, numImage, 120, 315 - this.propertyImage.getHeight() / 3, 90, actor.stats.getCurrentMp(), actor.stats.getMaxMp(), 0);
	}

	/**
	 * Treasure sprites appear only in the bar and picking states, for team members not in state 4,
	 * indexed as in the constructor.
	 */
	private final void paintGods(Graphics graphics)
	{
		if(this.state == 210 || this.state == 207)
		{
			FightActor[] team;
			if((team = this.battle.unitsOfType(1)) != null)
			{
				for(int fighterIndex = 0; fighterIndex < team.length; ++fighterIndex)
					if(team[fighterIndex] != null && team[fighterIndex].state != 4)
						for(int slot = 0; slot < this.godSprites[fighterIndex].length; ++slot)
							if(this.godSprites[fighterIndex][slot] != null)
								this.godSprites[fighterIndex][slot].paint(graphics);
			}

		}
	}

	/**
	 * Key input stays disabled while the choice is applied. The raw action is kept as lastAction
	 * for updateMenuIndex and then offset by 200 to match the state codes.
	 */
	public final void selectAction(int action)
	{
		GameCanvasScreen.setKeyInputEnabled(false);
		this.currentFighter = this.battle.findUnitBySlot(1, this.cursor);
		this.currentFighter.lastAction = action;
       
		action += 200;
		switch(action)
		{
		case 200:
			this.pushAction(this.state, action, this.cursor);
			this.currentFighter.setAction(0, 0, 0);
			this.activeList = this.enemies;
			// Attack picking starts on the first enemy that nextIndex finds after -1.
			this.cursor = this.battle.nextIndex(this.activeList, -1);
			this.state = 207;
			break;
		case 201:
			this.pushAction(this.state, action, this.cursor);
			this.setState(201, 0);
			// After the list opens, a matching hit record can move cursor to the index it stores.
			this.jumpToPending(201, 1);
			break;
		case 202:
			this.pushAction(this.state, action, this.cursor);
			this.setState(202, 0);
			this.jumpToPending(202, 1);
			break;
		case 203:
			this.pushAction(this.state, action, this.cursor);
			this.setState(203, 0);
			this.jumpToPending(203, 1);
			break;
		case 204:
			// Escape is tried only without a current stage and before records are ready; it
			// succeeds 40% of the time, with pendingAction 3 on success and 1 on failure.
			if(FightScreen.currentStage == null && !FightScreen.recordsReady)
			{
				if(GameUtils.rollPercent(40))
				{
					this.screen.showMessage(new String[]{"\u9003\u8dd1\u6210\u529f\uff01"});
					this.screen.pendingAction = 3;
				} else
				{
					this.screen.showMessage(new String[]{"\u9003\u8dd1\u5931\u8d25\uff01"});
					this.screen.pendingAction = 1;
				}
			} else
			{
				// A refused escape pushes no record, and input has to be turned back on before
				// this early return.
				this.screen.showMessage(new String[]{"\u4e0d\u80fd\u9003\u8dd1\uff01"});
				GameCanvasScreen.setKeyInputEnabled(true);
				return;
			}
			break;
		case 206:
			this.pushAction(this.state, action, this.cursor);
			// Adds a copy of buff 33 built from the fighter's total dodge and ends the turn with
			// no target.
			this.currentFighter.addBuff(FightScreen.findBuffById(33).copyWith(1, this.currentFighter.stats.getTotalDodge()));
			this.currentFighter.setAction(0, -1, 0);
			this.endTurn(0);
		}
		GameCanvasScreen.setKeyInputEnabled(true);
	}

	private final void updateMenuIndex()
	{
		int lastAction;
		// A negative lastAction means no earlier choice, so the bar starts at slot 0.
		if((lastAction = this.battle.findUnitBySlot(1, this.cursor).lastAction) >= 0)
			this.menuIndex = lastAction;
		else
			this.menuIndex = 0;

	}

	/**
	 * Clears the current fighter's action and target, then moves cursor to the next fighter.
	 */
	public final void nextFighter()
	{
		this.currentFighter.setAction(0, -1, 0);
		this.currentFighter.setActionTarget(0);
		this.cursor = this.battle.nextIndex(this.fighters, this.cursor);
	}

	/**
	 * Commits target to the current fighter and hands it actionStack through collectHitRecords.
	 * The newest record is dropped unless it was made from the bar, and then the bar opens for the
	 * next fighter, with cursor 0 when nextIndex finds none.
	 */
	private final void endTurn(int target)
	{
		if(this.currentFighter != null)
		{
			this.currentFighter.setActionTarget(target);
			this.cursor = this.currentFighter.unitId;
			this.currentFighter.collectHitRecords(this.actionStack);
			int[] last;
			if((last = (int[])this.actionStack.elementAt(this.actionStack.size() - 1))[0] != 210)
			{
				this.actionStack.removeElement(last);
			}

			this.activeList = this.fighters;
			this.state = 210;
			this.cursor = this.battle.nextIndex(this.fighters, this.cursor);
			if(this.cursor != -1)
			{
				this.jumpToPending(210, 0);
			} else
			{
				this.cursor = 0;
			}

			this.updateMenuIndex();
		}
		else
			System.out.println("FightUI-itemContor    currenPlayer is null");
	}

	/**
	 * The dialog shows the item name centred, then unit price, quantity and total (quantity ×
	 * unitPrice) with numbers at the panel's middle, an optional warning line and two corner
	 * labels.
	 */
	private final void paintShop(Graphics graphics)
	{
		int x = this.panelX;
		
		Game.frameRenderer.drawFrame(graphics, x, this.panelY, this.panelWidth, this.panelHeight, true, true, true, true);
		int y = this.panelY + 5;
		graphics.setColor(16776960);
		graphics.drawString(this.shopItem.name, x + (this.panelWidth - this.shopItem.name.length() * GameUtils.charWidth) / 2, y, 20);
		graphics.setColor(16777215);
		y += GameUtils.lineHeight;
		graphics.drawString("\u5355\u4ef7", x + 20, y, 20);
		GameUtils.drawNumber(graphics, numImage, this.unitPrice, this.panelX + this.panelWidth / 2, y + 3, 11);
		y += GameUtils.lineHeight;
		graphics.drawString("\u6570\u91cf", x + 20, y, 20);
		GameUtils.drawNumber(graphics, numImage, this.quantity, this.panelX + this.panelWidth / 2, y + 3, 11);
		y += GameUtils.lineHeight;
		graphics.drawString("\u603b\u8ba1", x + 20, y, 20);
		GameUtils.drawNumber(graphics, numImage, this.quantity * this.unitPrice, this.panelX + this.panelWidth / 2, y + 3, 11);
		if(!this.canAfford)
		{
			y += GameUtils.lineHeight;
			graphics.setColor(16711680);
			graphics.drawString("\u4f59\u989d\u4e0d\u8db3", this.panelX + (this.panelWidth - 4 * GameUtils.charWidth) / 2, y, 20);
			graphics.setColor(16777215);
		}

		// Anchors 36 and 40 pin these labels to the bottom-left and bottom-right inner corners.
		graphics.drawString("\u786e\u5b9a", x + 5, this.panelY + this.panelHeight - 3, 36);
		graphics.drawString("\u8fd4\u56de", x + this.panelWidth - 5, this.panelY + this.panelHeight - 3, 40);
		this.paintMoney(graphics);
	}

	/**
	 * Builds a two-frame money icon on first use and centres the icon, a 5-pixel gap and the
	 * current money digits along the dialog's bottom.
	 */
	private final void paintMoney(Graphics graphics)
	{
		if(this.moneyPanel == null)
		{
			this.moneyPanel = new SpriteAnimation(GameUtils.loadImage("/res/ui/money.png"), 2, 0, -1);
			this.moneyPanel.frameDelay = 120;
			this.moneyPanel.start();
		}

		int y = this.panelY + this.panelHeight - this.moneyPanel.getHeight() - 5;
		int len = Integer.toString(this.inventory.money).length();
		int x = this.panelX + (this.panelWidth - len * numImage.getWidth() / 11 - this.moneyPanel.getWidth() - 5 >> 1);
		this.moneyPanel.setPosition(x, y);
		this.moneyPanel.render(graphics);
		GameUtils.drawNumber(graphics, numImage, this.inventory.money, x + this.moneyPanel.getWidth() + 5, y + (this.moneyPanel.getHeight() - numImage.getHeight()) / 2, 11);
	}

	/**
	 * A non-negative result from the list's handleKey means an entry was confirmed; other keys
	 * only move inside the list.
	 */
	private final void handleActionKey(int key)
	{
		ItemInfo skill;
		switch(this.state)
		{
		case 201:
			if(this.skillMenu.handleKey(key) >= 0)
			{	
				this.actionDone = false;
				this.currentFighter.skillPosition = this.skillMenu.getSelectedIndex();
				this.currentFighter.skillOffset = this.skillMenu.scrollOffset;
				// A skill costing more spirit than the fighter's current MP is refused with a
				// message; otherwise it is used with count 1.
				if((skill = (ItemInfo)this.skillMenu.getSelectedItem()).spiritCost > this.currentFighter.stats.getCurrentMp())
					this.screen.showMessage(new String[]{"\u7075\u529b\u503c\u4e0d\u8db3\uff01"});
				else
					this.useItem(skill, 1);
			}
			break;
		default:
			if(this.menu != null && this.menu.handleKey(key) >= 0)
			{	
				this.actionDone = false;
				int index = this.menu.selIndex;
				switch(this.state)
				{
				case 202:
					this.currentFighter.level = this.menu.selRow;
					this.currentFighter.itemCol = this.menu.selCol;
					this.currentFighter.itemPage = this.menu.pageIndex;
					Item effect;
					// Items with tier 0 can't be used in battle. Quality 7 falls through to mark
					// an area action, and every usable item is then taken from the inventory and
					// held on the fighter, which lets undoAction give it back.
					if((effect = (Item)this.slots[index]).tier != 0)
					{												
						switch(effect.quality)
						{
						case 7:
							this.currentFighter.isGroupAttack = true;
						default:
							this.currentFighter.attachedItem = effect;
							this.inventory.removeItem(effect, 1);
							this.pushAction(202, index, this.currentFighter.unitId);
							this.useItem(Inventory.getTrick(effect.itemId), effect.count);
							return;
						}												
					}
					this.screen.showMessage(new String[]{"\u65e0\u6cd5\u5728\u6218\u6597\u573a\u666f\u4f7f\u7528\u6b64\u7269\u54c1!"});
					return;
				case 203:
					this.openShop();
					this.inSubMenu = true;
					break;
				}
			}
		}

	}

	/**
	 * Records the action's kind and id on the fighter, aims kinds 1, 4 and 5 at enemies and kinds
	 * 2 and 3 at allies, and any other kind keeps the list setState left. resolveAction then
	 * decides on picking.
	 */
	private final void useItem(ItemInfo item, int count)
	{
		if(item != null)
		{
			this.currentFighter.setAction(0, item.kind, item.id);
			switch(item.kind)
			{
			case 1:
			case 4:
			case 5:
				this.activeList = this.enemies;
				break;
			case 2:
			case 3:
				this.activeList = this.fighters;
			}

			this.resolveAction(item.target, 2 | ItemInfo.maxLevel, count);
		}

	}

	/**
	 * Clears the undo history and the banner and returns to state 0, which paint treats as its
	 * default branch.
	 */
	public final void reset()
	{
		if(this.actionStack != null)
			this.actionStack.removeAllElements();

		this.actionStack = null;
		this.cursor = 0;
		this.state = 0;
		this.boutActive = false;
	}

	/**
	 * Drops the loaded images and arrays; the shared number image is cleared for every instance,
	 * and loadImages reloads images only where a field is null.
	 */
	public final void release()
	{
		this.npcHeads = null;
		this.propertyImage = null;
		this.statusWordsImage = null;
		this.menuWordsImage = null;
		this.mieImage = null;
		this.selectImage = null;
		this.shengQiImage = null;
		this.menuCursor = null;
		this.frameImage = null;
		this.actionStack = null;
		numImage = null;
		this.activeList = null;
		this.fighters = null;
		this.scratch = null;
	}
}
