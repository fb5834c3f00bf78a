/*
 * A scrollable list menu that shows either a table of {name, description} string rows (setItems)
 * or an array of TextItem entries (setSkillItems), tracking a selected index and a scroll offset
 * into it. The setup method picks paintMode: mode 2 draws plain text rows through paintItems, and
 * mode 1 draws framed rows through paintSelection. paint also draws the scroll bar while there are
 * entries. handleKey moves the selection with wrap-around, keeps the visible window over it and
 * refreshes the description, then reports a confirmed index, -1 or -2. paintDescription draws the
 * selected description and advances its vertical scroll on each call. One of the two setup methods
 * must run first, because the row geometry, cursor and scroll bar are built there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListMenu extends Bounds2 implements ScreenState {

	/**
	 * 默认的间隔距离
	 */
	private int rowGap = 3;
	/**
	 * 可见的行数量
	 */
	private int visibleRows;
	/**
	 * 实际要绘制的行数量，默认和可见的行数量相同
	 */
	private int drawRows;
	/**
	 * 条目数量
	 */
	private int itemCount;
	/**
	 * 条目数组
	 */
	private TextItem[] entries;
	/**
	 * 左边列表起始x坐标
	 */
	private int columnX;
	/**
	 * 列表起始y坐标
	 */
	private int rowY;
	/**
	 * Pixel height of one row, always set to the font height; every row occupies rowHeight +
	 * rowGap pixels in the row count and y-position formulas.
	 */
	private int rowHeight;
	/**
	 * 各种显示文本的宽度
	 */
	private int textWidth;
	/**
	 * 滚动条
	 */
	private ScrollBar scrollBar;
	/**
	 * Index of the entry shown in the first visible row; row i draws entry i + scrollOffset.
	 */
	public int scrollOffset;

	/**
	 * Marker drawn beside the selected row; its width pushes the row text right by the same
	 * amount.
	 */
	private SpriteAnimation cursor;
	/**
	 * List kind chosen by the caller; 4, 6, 100 and 201 switch setup, key, paint and empty-list
	 * behavior.
	 */
	private int category = 0;

	/**
	 * 1 routes paint to paintSelection, 2 to paintItems; any other value draws no rows.
	 */
	private byte paintMode;

	/**
	 * Pixels kept free below the rows for the description; subtracted from height before dividing
	 * it into rows.
	 */
	private int descriptionOffset;
	private boolean descriptionVisible = true;

	/**
	 * 选中条目的说明信息
	 */
	private String description;

	/**
	 * 菜单字体对象
	 */
	private Sprite2 font;
	private int textColor = 0xFFFFEF;

	/**
	 * Vertical scroll of the description text in pixels; reset to 0 whenever the selection
	 * changes.
	 */
	private int textScroll = 0;

	/**
	 * 每行数据为{名称, 说明}
	 */
	private String[][] menuItems;
	/**
	 * Type code per menuItems row, read by isLocked and useCurrent with the same index as
	 * menuItems.
	 */
	public int[] itemTypes;

	private Image frameImage;
	public boolean focused;
	/**
	 * Per-entry enable flags, built only for category 4; confirming a false entry returns -1.
	 */
	private boolean[] enabledFlags;
	/**
	 * When null, every category-4 entry is enabled; otherwise isLearned decides each flag.
	 */
	private Role filter;
	/**
	 * Receives dialogs from showDialog; only the GameWorld constructor sets it.
	 */
	private GameWorld listener;

	/**
	 * 构造一个新的菜单条目
	 * @param handler 游戏主组件
	 */
	public ItemListMenu(GameWorld handler) {
		this.setFocused(false);
		this.listener = handler;
		/**
		 * 默认显示条目说明
		 */
		descriptionOffset = (GameUtils.fontHeight * 2) + 10;
	}

	public ItemListMenu() {
		this.setFocused(false);
		// The listener stays null here; the loaded frame image is drawn behind category-201 rows.
		frameImage = GameUtils.loadImage("/res/ui/new/attributeFrameImg.png");
	}

	/**
	 * showDialog 显示一个对话框
	 *
	 * @param message
	 *            String[] 内容区域
	 * @param type
	 *            byte 对话框类型
	 */
	private final void showDialog(String[] message, byte type) {
		Dialog d = new Dialog();
		d.texts = message;
		d.type = type;
		listener.showDialog(d);
	}

	/**
	 * 设置条目
	 *
	 * @param items
	 */
	public final void setItems(String[][] items,
			int type) {
		setFocused(true);
		this.menuItems = items;
		this.rowHeight = GameUtils.fontHeight;
		this.category = type;
		// Runs before itemCount is updated, so it compares against the previous row count: going
		// from 5 rows to 4 with selection 4 steps the selection to 3.
		scrollOffset = itemCount > items.length ? scrollOffset - 1 : scrollOffset;
		selectedIndex = itemCount > items.length ? selectedIndex - 1 : selectedIndex;
		columnX = x + 10;
		rowY = y + rowGap;
		cursor = new SpriteAnimation(GameUtils.loadImage("/res/ui/item.png"), 2, 0, 0);
		cursor.column = 1;
		itemCount = items.length;
		updateDescription();
		scrollBar = new ScrollBar();
		// Rows that fit above the description area, e.g. height 100, offset 34, font 12, gap 3
		// gives 66 / 15 = 4 rows.
		this.visibleRows = (height - descriptionOffset) /
				(rowHeight + rowGap);
		this.drawRows = visibleRows;
		// May lower visibleRows to itemCount when the table is shorter than the window.
		updateScrollbar();
		paintMode = 2;
	}

	public final void updateDescription() {
		if (!descriptionVisible) {
			return;
		}
		description = menuItems[selectedIndex][1];
		textScroll = 0;
	}

	private final int useCurrent() {
		// Opens a screen for the selected row's type code, with the message looked up by that
		// code; returning -1 makes handleKey report no selection.
		GameCanvasScreen.openScreen(this, itemTypes[selectedIndex],
				Game.messageIds[itemTypes[selectedIndex]]);
		return -1;
	}

	private final boolean isLocked(int index) {
		// A true result marks the feature as already enabled; such rows are painted in the warning
		// color, and confirming one shows a dialog instead of opening it.
		switch (itemTypes[index]) {
			case 6:
				if (Game.expMultiplier > 0) {
					return true;
				}
				break;
			case 7:
				if (Role.maxLevel == 99) {
					return true;
				}
				break;
			case 9:
				if (Game.flightUnlocked) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	private final boolean checkFeatureOpened() {
		// On a locked row, shows a one-line dialog of type 7 and returns true.
		if (isLocked(selectedIndex)) {
			String[] message = new String[1];
			message[0] = "您已经开启过此功能，谢谢支持！";
			showDialog(message, (byte) 7);
			return true;
		}
		return false;
	}

	/**
	 * 刷新选中条目的说明信息
	 */
	public final void recordPurchase(int j) {
		updateDescription();
	}

	/**
	 * 设置当选中技能栏被选中的时候传过来的数据
	 *
	 * @param items
	 *            TextItem[]
	 */
	public final void setSkillItems(TextItem[] items, int type, Sprite2 font, SpriteAnimation cursor) {
		this.category = type;
		this.font = font;
		setEntries(items);
		// Cases 6 and 201 end in paintMode 2 with no description area; every other category uses
		// the passed cursor, starts it and returns early in paintMode 1. setEntries has already
		// run at this point, so its row count used the descriptionOffset in effect before this
		// call.
		switch (type) {
			case 6:
				break;
			case 201:
				this.cursor = new SpriteAnimation(GameUtils.loadImage("/res/ui/item.png"), 2, 0, 0);
				this.cursor.column = 1;
				break;
			default:
				// Category 4 records for each skill whether the filter role has learned it.
				if (type == 4 && items != null) {
					descriptionOffset = 0;
					enabledFlags = new boolean[items.length];
					for (int i = 0; i < items.length; i++) {
						if (filter == null) {
							enabledFlags[i] = true;
						} else {
							enabledFlags[i] = filter.isLearned(items[i].id);
						}
					}
				}
				this.cursor = cursor;
				this.cursor.start();
				paintMode = 1;
				return;
		}
		paintMode = 2;
		descriptionOffset = 0;
	}


	private final void setEntries(TextItem[] items) {
		this.entries = null;
		this.entries = items;
		this.rowHeight = GameUtils.fontHeight;
		this.textWidth = width - 10;
		int visibleRows = (this.height - descriptionOffset) / (rowHeight + rowGap);
		// Keeps at least one row so paint loops and scrolling have a row to show.
		visibleRows = visibleRows == 0 ? 1 : visibleRows;
		this.visibleRows = visibleRows;
		this.drawRows = visibleRows;
		// With no items, only the category's empty-list message is set; the selection, count and
		// scroll bar keep their previous values.
		if (items == null) {
			hasEntries = false;
			switch (category) {
				case 4:
				case 201:
					description = "暂无技能";
					return;
				case 6:
					description = "暂无任务！";
					return;
				default:
					description = "背包中没有此类物品！";
					return;
			}
		}
		setFocused(true);
		hasEntries = true;
		itemCount = items.length;
		// A new list always starts at the top with the first entry selected.
		scrollOffset = 0;
		selectedIndex = 0;
		columnX = x + 5 + 5;
		rowY = y + rowGap;
		scrollBar = new ScrollBar();
		updateScrollbar();
		updateSelectedDescription();
	}

	/**
	 * 绘制菜单项目
	 *
	 * @param g
	 *            Graphics
	 */
	public final void paint(Graphics g) {
		if (!visible) {
			return;
		}
		switch (paintMode) {
			case 1: {
				paintSelection(g);
				break;
			}
			case 2: {
				paintItems(g);
				break;
			}
		}
		if (hasEntries && scrollBar != null) {
			scrollBar.paint(g);
		}
	}

	public final void updateSelectedDescription() {
		if (entries != null) {
			switch (category) {
				case 201: {
					// Category-201 entries are ItemInfo objects whose description is built by
					// describe rather than stored.
					ItemInfo info = (ItemInfo) entries[selectedIndex];
					description = info.describe(null);
					break;
				}
				default: {
					description = entries[selectedIndex].description;
					break;
				}
			}
		}
		textScroll = 0;
	}

	/**
	 * 菜单选取按键处理方法
	 *
	 * @param key
	 *            int
	 */
	public final int handleKey(int key) {
		if (!focused) {
			return -1;
		}
		if (entries == null && menuItems == null) {
			return -1;
		}
		switch (key) {
			// Key 13 moves up. The window scrolls up one row when the selection sits at its top
			// row; when wrapping lands on the last entry, the window jumps to the end, e.g. 10
			// entries and 4 rows give offset 6.
			case 13: {
				if (scrollOffset != 0 && selectedIndex <= scrollOffset) {
					scrollOffset--;
				}
				selectedIndex = GameUtils.wrapIndex(selectedIndex, itemCount, 0);
				if (selectedIndex == (itemCount - 1)) {
					scrollOffset = itemCount - visibleRows;
				}
				if (scrollBar != null && scrollBar.isVisible()) {
					scrollBar.setScrollValue(selectedIndex);
				}
				if (menuItems != null) {
					updateDescription();
					break;
				}
				updateSelectedDescription();
				break;
			}
			case 14: {
				// Key 14 moves down. The window scrolls when the selection is on its bottom row,
				// and wrapping to entry 0 resets the window to the top.
				if (scrollOffset != (itemCount - 1) && selectedIndex >= (visibleRows - 1 +
						scrollOffset)) {
					scrollOffset++;
				}
				selectedIndex = GameUtils.wrapIndex(selectedIndex, itemCount, 1);
				if (selectedIndex == 0) {
					scrollOffset = 0;
				}
				if (scrollBar != null && scrollBar.isVisible()) {
					scrollBar.setScrollValue(selectedIndex);
				}
				if (menuItems != null) {
					updateDescription();
					break;
				}
				updateSelectedDescription();
				break;
			}
			// Keys 15 and 16 are consumed without any effect.
			case 15: {
				return -1;
			}
			case 16: {
				return -1;
			}
			// Confirm keys. In category 100 an unlocked row opens its screen; a locked row shows
			// its dialog and then falls through to the normal index result.
			case 17:
			case 19: {
				if (category == 100) {
					if (!checkFeatureOpened()) {
						return useCurrent();
					}
				}
				if (enabledFlags == null || enabledFlags[selectedIndex]) {
					return selectedIndex;
				} else {
					return -1;
				}
			}
			// Key 18 returns -2, distinct from -1, so the caller can tell this key apart from no
			// result.
			case 18: {
				return -2;
			}
		}
		return -1;
	}

	/**
	 * 更新滚动条
	 */
	private final void updateScrollbar() {
		// A short list shrinks the window to the number of entries.
		if (itemCount < visibleRows) {
			visibleRows = itemCount;
		}
		int barX = (x + width - 5);
		int barY = (y + rowGap);
		// The bar is only shown when entries outnumber rows. Its length spans the rows without the
		// trailing gap, e.g. 4 rows of 12 + 3 give 57 pixels, and the text narrows by 10 more
		// pixels to leave room for it.
		if (itemCount > visibleRows) {
			scrollBar.layout(barX, barY, visibleRows * (rowHeight + rowGap) - rowGap);
			scrollBar.setContentLength(itemCount);
			scrollBar.setScrollValue(selectedIndex);
			scrollBar.setVisible(true);
			textWidth = width - 20;
		} else {
			scrollBar.setVisible(false);
			textWidth = width - 10;
		}
	}

	/**
	 * paint方法里的辅助方法，用于渲染条目里的普通文本条目
	 *
	 * @param g
	 *            Graphics
	 */
	private final void paintItems(Graphics g) {
		// With nothing to list, only the description message is drawn.
		if (entries == null && menuItems == null) {
			g.setColor(0xffffff);
			g.drawString(description, (x + 15), (y + 10), 20);
			return;
		}
		int offset = cursor != null ? cursor.getWidth() : 0;
		int startX = columnX + offset + 5;

		// Centers the text vertically in its row; since rowHeight equals the font height this
		// offset is 0.
		int startY = rowY + (rowHeight - GameUtils.fontHeight) / 2;
		for (int i = 0; i < visibleRows; i++) {
			if (selectedIndex == (i + scrollOffset) && focused) {
				g.setColor(0xFC9A00);
			} else {
				g.setColor(textColor);
			}
			// Locked rows override the selected or normal color.
			if (itemTypes != null && isLocked(i + scrollOffset)) {
				g.setColor(GameUtils.colorWarn);
			}
			if (menuItems != null) {
				g.drawString(menuItems[i + scrollOffset][0],
						startX,
						startY + (i * (rowHeight + rowGap)),
						20);
				continue;
			}
			// Other categories cast entries to Item2 and draw getDescription; category 201 draws
			// the frame image 18 pixels left of the name.
			if (category != 201) {
				g.drawString(((Item2) entries[i + scrollOffset]).
						getDescription(),
						startX,
						startY + (i * (rowHeight + rowGap)),
						20);
			} else {
				g.drawImage(frameImage, startX - 18, startY + (i * (rowHeight + rowGap)), 20);
				g.drawString(((ItemInfo) entries[i + scrollOffset]).name,
						startX,
						startY + (i * (rowHeight + rowGap)),
						20);
			}

		}
		if (focused && cursor != null) {
			// Places the cursor on the selected row's window position, centered on the row height.
			cursor.setPosition(columnX,
					rowY +
					((selectedIndex - scrollOffset) *
					(rowHeight + rowGap)) +
					((rowHeight - cursor.getHeight()) / 2));
			cursor.render(g);
		}
	}

	/**
	 * paint方法里的辅助方法，用于渲染条目里的带选择框的条目
	 *
	 * @param g
	 *            Graphics
	 */
	private final void paintSelection(Graphics g) {
		Game.frameRenderer.drawPanel(g, x, y, width, height);
		if (entries != null) {
			// Background panels are drawn for drawRows rows, while the text loop below uses
			// visibleRows.
			for (int i = 0; i < drawRows; i++) {
				Game.frameRenderer.drawPanel(g, x + 5,
						(rowY + (i * (rowHeight + rowGap))),
						textWidth, rowHeight);
			}

			for (int i = 0; i < visibleRows; i++) {
				if (selectedIndex == (i + scrollOffset) && focused) {
					g.setColor(0xFC9A00);
				} else {
					g.setColor(getSelectedItem()
							.color);
				}
				g.drawString(entries[i + scrollOffset].name,
						columnX + (cursor != null ? cursor.getWidth() : 0) + 5,
						rowY + (i * (rowHeight + rowGap)),
						20);
			}
			if (cursor != null && focused) {
				// Centered against the font's bounds height and raised 2 pixels.
				int cursorY = rowY + ((selectedIndex - scrollOffset) * (rowHeight + rowGap)) +
						((rowHeight - font.getBoundsHeight()) / 2);
				cursorY = cursorY - 2;
				cursor.setPosition(columnX - 2, cursorY);
				cursor.render(g);
			}
		} else {
			g.setColor(0xffffff);
			g.drawString(description, (x + 15), (y + 10), 20);
		}
	}

	/**
	 * Number of calls the description waits at scroll 0 before it starts moving.
	 */
	public int scrollPause = 0;

	/**
	 * 绘制条目描述信息
	 *
	 * @param g
	 *            Graphics
	 * @param x
	 *            int 起始x坐标
	 * @param y
	 *            int 起始y坐标
	 * @param width
	 *            int 宽度
	 * @param height
	 *            int 高度
	 */
	public final void paintDescription(Graphics g, int x, int y, int width,
			int height) {
		if (!descriptionVisible) {
			return;
		}

		int textHeight = 0;
		if (descriptionVisible) {
			if (entries == null && menuItems == null) {
				return;
			}
			int textY = y + 10;
			/**
			 * 选中后显示条目说明！
			 */
			if (entries != null) {
				// Category 201 draws the item name in yellow 10 pixels above the description area.
				if (category == 201) {
					g.setColor(0xFBFF9A);
					g.drawString(entries[selectedIndex].name, x + 5,
							y - 10, 20);
				}
				if (category == 201) {
					ItemInfo info = (ItemInfo) entries[selectedIndex];
					String[] descriptions = info.buildLines();
					if (descriptions != null) {
						textHeight = GameUtils.drawTextLines(g, descriptions,
								x + 10,
								textY,
								width, height, info.colors, textScroll);
					}
				} else {
					textHeight = GameUtils.drawMultilineText(g, description,
							x + 10,
							textY, width, height, 0xffffff, textScroll);
				}
			} else {
				textHeight = GameUtils.drawMultilineText(g, description,
						x + 10,
						textY, width, height, 0xffffff, textScroll);
			}
			// Text taller than the area waits 10 calls at the top, then moves one pixel per call;
			// after textHeight it restarts at -height so it re-enters from below, e.g. textHeight
			// 40 and height 30 go 0..39, then -30.
			if (textHeight > 0) {
				if (textScroll == 0 && scrollPause < 10) {
					scrollPause++;
					return;
				}
				scrollPause = 0;
				textScroll++;
				if (textScroll >= textHeight) {
					textScroll = -height;
				}
			} else {
				textScroll = 0;
			}
		}
	}

	/**
	 * Values are used as given; the scroll bar is not updated here.
	 */
	public final void setSelection(int position, int offset) {
		this.selectedIndex = position;
		this.scrollOffset = offset;
		updateSelectedDescription();
	}

	/**
	 * 设置是否显示条目说明信息
	 *
	 * @param b
	 */
	public final void setDescriptionVisible(boolean b) {
		this.descriptionVisible = b;
		// Also frees the reserved rows, which only takes effect when the next setup method
		// recomputes visibleRows.
		this.descriptionOffset = 0;
	}

	/**
	 * 获取当前选中的条目
	 */
	public final TextItem getSelectedItem() {
		// Requires entries to be non-null, so it only applies after setSkillItems with items.
		return entries[selectedIndex];
	}

	public final int getItemCount() {
		if (entries != null) {
			return entries.length;
		}
		return 0;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
		if (cursor != null) {
			// Keeps the cursor animation running only while the menu has focus.
			cursor.setPlaying(focused);
		}
	}

	public final int getCursorY() {
		// Position from the cursor's last setPosition, so it reflects the most recent paint.
		return cursor.y;
	}

	public final void close() {
	}
}
