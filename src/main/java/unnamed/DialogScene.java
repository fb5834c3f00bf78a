/*
 * Runs a scripted conversation. begin stores a DataTable and shows its first line. Each confirm
 * key moves a row/column cursor through that table, and paint draws the current line as scrolling
 * text, a paged choice list or centred text, depending on its kind. In quest mode (rowCount 2) the
 * row is chosen from the state of task script.selectedCount, and reaching the end of a row updates
 * that task instead of moving on. When the script runs out, the command lines for the chosen
 * option run before control goes back to the navigator; these commands can start fights, move maps
 * or open other screens. navigator must be set before begin, because loadLine uses it to find
 * sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogScene implements Scene {
	/**
	 * Height of the talk panel, which sits at the bottom of a 320-pixel-high screen; every draw
	 * position below is measured up from 320 - panelHeight.
	 */
	public static final int panelHeight = FrameRenderer.talkBackground.getHeight();
	/**
	 * Selected option on choice lines (kind 3 or 4, starting at 0); it is -1 on any other line,
	 * which picks command set 0 at the end and lets a quest offer end unchanged.
	 */
	private int choiceIndex;
	/**
	 * Text colour left by the last scroll page, passed back into drawScrollText so the colour
	 * carries over; it resets to -1 whenever the line kind changes.
	 */
	private int lastColor = -1;
	private ActorSprite headSprite;
	private Image headImage;
	public Lifecycle navigator;
	private DataTable script;
	private int row;
	private int column;
	private int pageIndex;
	private int lineIndex;
	private int kind;
	private int animTick;
	/**
	 * repeatCount is the number of pages drawScrollText reports for the current text, and
	 * repeatIndex is the page being shown; advanceCursor steps through the pages before it moves
	 * the cursor.
	 */
	private int repeatIndex;
	private int repeatCount;
	private String speaker;
	public boolean running = true;
	public boolean skipRest;
	private int rowLength;
	private int returnMode;
	private Image arrowImage;
	private Image fingerImage;
	private int headId;
	private Game game;
	private boolean flip;
	private int[] pageLayout;
	public static String[] speakerNames = new String[] {
		"0", "唐文", "游稚", "司马柔", "拾花", "月妃", "小偷", "混混", "流氓", "太妹", "达叔", "叶开", "李老黑", "头目", "混混头", "老将", "樱煞", "鬼月", "莲牙", "乌鸦", "煞星", "司马三", "电梯小姐", "气功师", "护身符", "天兵", "天将", "游客", "市民", "上班族", "管家", "唐文", "游稚", "司马柔", "房东", "经理", "老板", "秘书", "樱煞", "煞星", "导购", "领班", "售货员", "野狼", "巨熊", "混混甲", "混混乙", "天书之魂", "???", "49"
	};
	
	public DialogScene(Game game) {
		this.choiceIndex = 0;
		this.game = game;
	}
	
	public final void begin(DataTable script, int returnMode, int talkId) {
		this.script = script;
		this.returnMode = returnMode;
		this.loadLine();
	}
	
	/**
	 * Returns true when the conversation is over, or false when loadLine should show the new
	 * cursor position. rewards[row][column] is the jump target: -1 steps forward, -2 ends, and any
	 * other value is the column to jump to.
	 */
	private final boolean advanceCursor() {
		if (this.repeatCount > 1 && this.repeatIndex + 1 < this.repeatCount) {
			++this.repeatIndex;
			return false;
		}
		this.repeatCount = 0;
		this.repeatIndex = 0;
		if (this.script.rewards[this.row][this.column] == -1) {
			if (this.kind == 3) {
				// A choice skips ahead by the chosen index: choosing option 2 at column 4 lands on
				// column 7, so the answer line for each option follows the choice in order.
				this.column = ++this.column + this.choiceIndex;
			} else {
				++this.column;
			}
			if (this.column >= this.rowLength) {
				this.column = 0;
				// In quest mode a finished row hands control to applyEvent, whose result decides
				// whether the dialog ends or restarts at column 0 of the row that chooseRow picks
				// for the new task state.
				if (this.script.rowCount == 2) {
					return this.applyEvent();
				}
				++this.row;
				// For ordinary scripts selectedIndex acts as the row count.
				if (this.row >= this.script.selectedIndex) {
					return true;
				}
			}
			return false;
		}
		if (this.script.rewards[this.row][this.column] == -2) {
			return true;
		}
		this.column = this.script.rewards[this.row][this.column];
		return false;
	}
	
	/**
	 * Runs one command line, split into a name followed by numeric arguments.
	 */
	private final void runCommand(String[] talkBits) {
		if (talkBits[0].equals("addAct")) {
			// Cost doubles per level: at attackUpgrades 0 it is 200, at level 2 it is 800. The pushed id
			// 7 tells the world which purchase to apply once the player confirms.
			final int amount = (2 << Game.attackUpgrades) * 100;
			this.game.gameScene.showMessage(new String[] { "花费#" + "金钱" + amount + "$,提升1点攻击,是否继续？" }, (byte)6);
			this.game.gameScene.dialogQueue.setAnswers(new int[] { 7 });
			return;
		}
		if (talkBits[0].equals("addDefo")) {
			// Same doubling as attack: defenseUpgrades 1 costs 400. Id 8 marks the defence purchase
			// in the dialog queue.
			final int amount = (2 << Game.defenseUpgrades) * 100;
			this.game.gameScene.showMessage(new String[] { "花费#" + "金钱" + amount + "$,提升1点防御,是否继续？" }, (byte)6);
			this.game.gameScene.dialogQueue.setAnswers(new int[] { 8 });
			return;
		}
		if (talkBits[0].equals("goUI")) {
			// Clearing running stops keyPressed from navigating back to returnMode after the
			// commands, since this command navigates by itself; talk does the same.
			this.running = false;
			this.navigator.navigate(2, Integer.parseInt(talkBits[1]), Integer.parseInt(talkBits[2]));
			return;
		}
		if (talkBits[0].equals("nothing")) {
			this.skipRest = true;
			return;
		}
		if (talkBits[0].equals("map")) {
			GameWorld.mapId = Integer.parseInt(talkBits[1]);
			GameWorld.savedPosX = Integer.parseInt(talkBits[2]);
			GameWorld.savedPosY = Integer.parseInt(talkBits[3]);
			GameWorld.savedDirection = Integer.parseInt(talkBits[4]);
			this.game.resetGame();
			return;
		}
		if (talkBits[0].equals("talk")) {
			this.running = false;
			// The second argument is optional and defaults to 0.
			this.game.gameScene.choose(Integer.parseInt(talkBits[1]), (talkBits.length > 2) ? Integer.parseInt(talkBits[2]) : 0);
			return;
		}
		if (talkBits[0].equals("auto_boss")) {
			this.startBoss(talkBits);
			return;
		}
		// Team member 1 must reach the given level. If it has not, a message shows and the
		// remaining commands are skipped; otherwise the next command runs.
		if (talkBits[0].equals("level")) {
			int leaderLevel = Game.teamData.findMember(1).getLevel();
			int neededLevel = Integer.parseInt(talkBits[1]);
			if (leaderLevel < neededLevel) {
				this.game.gameScene.showMessage(new String[] { "请前达到等级" + neededLevel });
				this.skipRest = true;
				return;
			}
		} else {
			System.out.println("talk thing error!!!");
		}
	}
	
	/**
	 * Returns true to end the dialog or false to go on; on false, loadLine calls chooseRow, which
	 * picks the row for the task's new state. The switch is on the state of task
	 * script.selectedCount.
	 */
	private final boolean applyEvent() {
		switch (this.game.taskLog.getTaskState(this.script.selectedCount)) {
		case 1: {
			this.game.taskLog.setState(this.game.taskLog.questStates, this.script.selectedCount, 0);
			return true;
		}
		case 0: {
			// A non-negative cursorColumn names another task to set to state 2 whatever the
			// choice. Otherwise choice 0 sets this task to 2, choice 1 sets it to 1, and no choice
			// (-1) ends without a change.
			if (this.script.cursorColumn >= 0) {
				this.game.taskLog.setState(this.game.taskLog.questStates, this.script.cursorColumn, 2);
			} else if (this.choiceIndex == 0) {
				this.game.taskLog.setState(this.game.taskLog.questStates, this.script.selectedCount, 2);
			} else if (this.choiceIndex == 1) {
				this.game.taskLog.setState(this.game.taskLog.questStates, this.script.selectedCount, 1);
			} else if (this.choiceIndex == -1) {
				return true;
			}
			// Goods already held make an accepted mission ready at once.
			this.game.inventory.checkTasks();
			break;
		}
		case 5: {
			return true;
		}
		case 3: {
			// cursorRow names a follow-up task, which is activated only while it is still in state
			// 3.
			if (this.script.cursorRow >= 0 && this.game.taskLog.getTaskState(this.script.cursorRow) == 3) {
				this.game.taskLog.activateTask(this.script.cursorRow);
			}
			return true;
		}
		case 4:
		case 2: {
			// A mission that needs goods is handed in only once it is ready (state 4).
			if (this.game.taskLog.getTask(this.script.selectedCount).needGoods != null && !this.game.taskLog.isRewardReady(this.script.selectedCount)) {
				return true;
			}
			this.game.taskLog.completeTask(this.script.selectedCount);
			// After the hand-in, the follow-up task cursorRow is activated; for task 121 the
			// dialog keeps going instead of ending.
			if (this.script.cursorRow >= 0) {
				this.game.taskLog.activateTask(this.script.cursorRow);
				if (this.script.cursorRow == 121) {
					return false;
				}
			}
			return true;
		}
		}
		return false;
	}
	
	private final void scrollDown() {
		if (this.pageLayout == null) {
			return;
		}
		if (this.choiceIndex < this.pageLayout[2] - 1) {
			++this.choiceIndex;
			if (++this.lineIndex >= this.pageLayout[1]) {
				this.lineIndex = 0;
				++this.pageIndex;
			}
		}
	}
	
	private final void scrollUp() {
		if (this.pageLayout == null) {
			return;
		}
		if (this.choiceIndex > 0) {
			--this.choiceIndex;
			if (--this.lineIndex < 0) {
				this.lineIndex = this.pageLayout[1] - 1;
				--this.pageIndex;
			}
		}
	}
	
	@Override
	public final boolean load(final int n) {
		return true;
	}
	
	/**
	 * Rows 0 to 5 of a quest script match task states 0 to 5. An unavailable task still in state 0
	 * uses row 5, and so does any state whose row has no lines. A state outside 0 to 5 leaves row
	 * unchanged.
	 */
	private final void chooseRow() {
		if (!this.game.taskLog.isAvailable(this.script.selectedCount) && this.game.taskLog.getTaskState(this.script.selectedCount) == 0) {
			this.row = 5;
			return;
		}
		switch (this.game.taskLog.getTaskState(this.script.selectedCount)) {
		case 0: {
			this.row = 0;
			break;
		}
		case 1: {
			this.row = 1;
			break;
		}
		case 2: {
			this.row = 2;
			break;
		}
		case 3: {
			this.row = 3;
			break;
		}
		case 4: {
			this.row = 4;
			break;
		}
		case 5: {
			this.row = 5;
			break;
		}
		}
		if (this.script.labels[this.row] == null || this.script.labels[this.row].length <= 0) {
			this.row = 5;
		}
	}
	
	private final void loadLine() {
		this.flip = !this.flip;
		if (this.script.rowCount == 2) {
			this.chooseRow();
		}
		final int nextKind = this.script.levels[this.row][this.column];
		// lastColor is kept only while consecutive lines share a kind.
		if (this.kind != nextKind) {
			this.lastColor = -1;
		}
		this.kind = nextKind;
		switch (this.kind) {
		case 4:
		case 3: {
			this.choiceIndex = this.lineIndex = this.pageIndex = 0;
			break;
		}
		default: {
			this.choiceIndex = -1;
			break;
		}
		}
		this.rowLength = this.script.labels[this.row].length;
		this.speaker = this.getSpeakerName(this.script.counts[this.row][this.column]);
		if (this.headImage == null || this.headId != this.script.counts[this.row][this.column]) {
			this.headImage = this.loadHead(this.script.counts[this.row][this.column]);
		}
		// Centred lines (kind 2) have no speaker sprite. Other kinds mark the speaker's sprite
		// with a head indicator taken from costs.
		if (this.kind != 2) {
			this.headSprite = this.navigator.findSprite(this.script.counts[this.row][this.column]);
			if (this.headSprite != null) {
				this.headSprite.setHeadVisible(true, this.script.costs[this.row][this.column]);
			}
		}
	}
	
	/**
	 * Drops the portrait and pointer images and hides the sprite's head marker, so the next
	 * loadLine shows them for the new speaker only.
	 */
	private final void clearView() {
		this.headImage = null;
		this.fingerImage = null;
		if (this.headSprite != null) {
			this.headSprite.setHeadVisible(false, -1);
		}
	}
	
	/**
	 * Keys 13 and 14 move the choice and key 18 leaves the dialog, all only on kind 3 lines; key
	 * 19 confirms and advances. The kind is re-read from the table before each check.
	 */
	@Override
	public final boolean keyPressed(final int key) {
		switch (key) {
		case 13: {
			if ((this.kind = this.script.levels[this.row][this.column]) == 3) {
				this.scrollUp();
			}
			break;
		}
		case 14: {
			if ((this.kind = this.script.levels[this.row][this.column]) == 3) {
				this.scrollDown();
			}
			break;
		}
		case 18: {
			if ((this.kind = this.script.levels[this.row][this.column]) == 3) {
				this.clearView();
				this.navigator.navigate(this.returnMode, -1, -1);
			}
			break;
		}
		case 19: {
			this.clearView();
			if (!this.advanceCursor()) {
				this.loadLine();
				break;
			}
			// The script is exhausted: run the trailing commands, or finish when there are none
			String[][][] rows;
			// In quest mode only row 4 has command lines; any other row finishes directly.
			if (this.script.rowCount == 2 && this.row != 4) {
				rows = null;
			} else {
				rows = this.script.dialogLines;
			}
			if (rows != null) {
				// Commands are picked by the selected option, or set 0 when no choice was made. A
				// null set neither navigates nor finishes.
				if (rows[(this.choiceIndex < 0) ? 0 : this.choiceIndex] != null) {
					for (int i = 0; i < rows[(this.choiceIndex < 0) ? 0 : this.choiceIndex].length; ++i) {
						this.runCommand(rows[(this.choiceIndex < 0) ? 0 : this.choiceIndex][i]);
						if (this.skipRest) {
							break;
						}
					}
					// A command that navigated elsewhere cleared running, so control returns to
					// returnMode only otherwise.
					if (this.running) {
						this.navigator.navigate(this.returnMode, -1, -1);
						return true;
					}
				}
				break;
			}
			this.navigator.finish();
			break;
		}
		}
		return false;
	}
	
	@Override
	public final boolean keyHeld(final int n) {
		return false;
	}
	
	@Override
	public final void update() {
	}
	
	@Override
	public final void paint(final Graphics graphics) {
		// Kind 4 and any other unlisted kind draw nothing.
		switch (this.kind) {
		case 1: {
			this.drawText(graphics);
			// The colour left by the text is kept, so the next page continues in it.
			if (graphics.getColor() != GameUtils.defaultColor) {
				this.lastColor = graphics.getColor();
				return;
			}
			break;
		}
		case 3: {
			this.drawPages(graphics);
			break;
		}
		case 2: {
			this.drawCenter(graphics);
			break;
		}
		}
	}
	
	@Override
	public final void reset() {
		this.script = null;
		this.column = 0;
		this.repeatCount = 0;
		this.repeatIndex = 0;
	}
	
	/**
	 * The portrait sits at the left with its bottom on the panel's top edge, and is hidden in
	 * scene 3, the scene startBoss switches to. The name box is right-aligned to the 240-pixel
	 * width with 10 pixels of padding on each side: a 36-pixel name gives a box at x 184 that is
	 * 56 wide.
	 */
	private final void drawSpeaker(final Graphics graphics) {
		if (this.headImage != null && GameCanvasScreen.sceneId != 3) {
			graphics.drawImage(this.headImage, 0, 320 - this.panelHeight - this.headImage.getHeight(), 0);
		}
		if (this.speaker != null && !this.speaker.equals("")) {
			Game.frameRenderer.drawTitleText(graphics, this.speaker, 120 * 2 - graphics.getFont().stringWidth(this.speaker) - 20, 320 - this.panelHeight - GameUtils.lineHeight - 10, graphics.getFont().stringWidth(this.speaker) + 20, GameUtils.lineHeight + 10);
		}
	}
	
	/**
	 * Only speakers 1, 2, 3 and 17 have portraits, and id 1000 uses portrait 1. headId is recorded
	 * even when null is returned.
	 */
	private final Image loadHead(final int headId) {
		this.headId = headId;
		switch (headId) {
		case 17:
		case 3:
		case 2:
		case 1: {
			return GameUtils.loadImage("/res/npc/head/" + headId + ".png");
		}
		case 1000: {
			return GameUtils.loadImage("/res/npc/head/1.png");
		}
		default: {
			return null;
		}
		}
	}
	
	/**
	 * Id 1000 stands for the current team leader. Out-of-range ids give null, which hides the name
	 * box.
	 */
	private final String getSpeakerName(int n) {
		if (n == 1000) {
			n = Game.teamData.leaderId;
		}
		if (n >= 0 && n < DialogScene.speakerNames.length) {
			return DialogScene.speakerNames[n];
		}
		return null;
	}
	
	private final void drawText(final Graphics graphics) {
		this.drawSpeaker(graphics);
		// drawScrollText shows page repeatIndex of the text and returns the page count, which
		// advanceCursor uses to page through before moving on.
		this.repeatCount = Game.frameRenderer.drawScrollText(graphics, this.script.labels[this.row][this.column], 0, 320 - this.panelHeight, 120 * 2, this.panelHeight, this.lastColor, this.repeatIndex);
	}
	
	private final void drawCenter(final Graphics graphics) {
		Game.frameRenderer.drawWrappedText(graphics, this.script.labels[this.row][this.column], 120, 160, 200, -1);
	}
	
	/**
	 * Options are separated by "&" in the label. When there is more than one page, blinking arrows
	 * show that pages lie above or below.
	 */
	private final void drawPages(final Graphics graphics) {
		this.drawSpeaker(graphics);
		int left = 0;
		final int panelTop = 320 - this.panelHeight;
		if (this.fingerImage == null) {
			this.fingerImage = GameUtils.loadImage("/res/data/talk/finger.png");
		}
		this.pageLayout = Game.frameRenderer.drawPagedList(graphics, GameUtils.splitString(this.script.labels[this.row][this.column], "&"), left, panelTop, 120 * 2, this.panelHeight, -1, this.lineIndex, this.pageIndex, this.fingerImage);
		if (this.pageLayout[0] > 1) {
			if (this.arrowImage == null) {
				this.arrowImage = GameUtils.loadImage("/res/ui/dirctionBuff.png");
			}
			if (this.pageIndex > 0) {
				// The arrow sheet holds four frames side by side: 0 and 1 for the up arrow, 2 and
				// 3 for the down arrow, switching every 10 ticks of animTick.
				if (this.animTick % 20 < 10) {
					GameUtils.drawFrame(graphics, this.arrowImage, 120 * 2 - 10, panelTop + 10, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 0, 1);
				} else {
					GameUtils.drawFrame(graphics, this.arrowImage, 120 * 2 - 10, panelTop + 10, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 1, 1);
				}
			}
			if (this.pageIndex < this.pageLayout[0] - 1) {
				if (this.animTick % 20 < 10) {
					GameUtils.drawFrame(graphics, this.arrowImage, 120 * 2 - 10, panelTop + this.panelHeight - 20, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 2, 1);
				} else {
					GameUtils.drawFrame(graphics, this.arrowImage, 120 * 2 - 10, panelTop + this.panelHeight - 20, this.arrowImage.getWidth() >> 2, this.arrowImage.getHeight(), 3, 1);
				}
			}
			++this.animTick;
		}
	}
	
	/**
	 * Starts a fight with the enemy ids listed in the command arguments, with enemy levels derived
	 * from the team.
	 */
	private final void startBoss(final String[] talkBits) {
		final int[] memberIds = Game.teamData.memberIds;
		int topLevel = 0;
		// topLevel ends as the highest level in the team: the first pass compares members 0 and 1,
		// and later passes compare each next member with the running maximum.
		if (memberIds.length == 1) {
			topLevel = Game.teamData.findMember(memberIds[0]).getLevel();
		} else {
			for (int i = 0; i < memberIds.length - 1; ++i) {
				if (i != 0) {
					topLevel = Math.max(Game.teamData.findMember(memberIds[i + 1]).getLevel(), topLevel);
				} else {
					topLevel = Math.max(Game.teamData.findMember(memberIds[i]).getLevel(), Game.teamData.findMember(memberIds[i + 1]).getLevel());
				}
			}
		}
		// Each enemy j gets baseLevel - r + j*r with a fresh r from randomRange(1, 2). A team of
		// two with top level 10 gives base 16: enemy 1 is then always 16, and enemy 2 is 17 or 18.
		final int baseLevel = topLevel + memberIds.length * 3;
		for (int j = 1; j < talkBits.length; ++j) {
			final int randomInt = GameUtils.randomRange(1, 2);
			FightScreen.appendEnemy(Integer.parseInt(talkBits[j]), baseLevel - randomInt + j * randomInt);
		}
		// Flags the queued enemies as ready and switches to scene 3.
		FightScreen.recordsReady = true;
		GameCanvasScreen.setScene(3);
	}
}
