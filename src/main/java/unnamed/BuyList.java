/*
 * Draws a paged grid of item icons in frame cells, with a sparkle on the cursor cell, a page
 * scroll bar and a detail box for the selected item, and moves the cursor on key codes. setBounds
 * lays out columns and rows, and setItems binds the array, picks icons by item kind or by mode,
 * and counts pages from that layout, so bounds and mode must be set before items. paint steps the
 * glow sprites and draws the grid. paintFramed draws the detail box, which is also where selIndex
 * is recomputed from the cursor, and handleKey returns that index on confirm.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Paged item grid widget. Handles rendering of item icons, count
 * badges, selection highlight, description text, coin display and
 * equipment level requirements.
 */
public final class BuyList extends Bounds2 {

	public BuyList() {
		// Images load first because layoutGrid reads iconFrame's size.
		loadImages();
	}

	public static final BuyList create() {
		return new BuyList();
	}

	private final void loadImages() {
		// sparkEffect is static, so it is built and started once and shared by every BuyList; the
		// frame, digit and money images belong to each instance.
		if (sparkEffect == null) {
			sparkEffect = new SpriteAnimation(GameUtils.getCachedImage("/res/ui/zhuan.png"), 4, 0, -1);
			sparkEffect.frameDelay = 60;
			sparkEffect.start();
		}
		if (iconFrame == null) {
			iconFrame = GameUtils.getCachedImage("/res/ui/IconFrameImg.png");
		}
		if (digitImage == null) {
			digitImage = GameUtils.getCachedImage("/res/ui/num2.png");
		}
		if (moneyEffect == null) {
			moneyEffect = new SpriteAnimation(GameUtils.getCachedImage("/res/ui/money.png"), 2, 0, -1);
			moneyEffect.frameDelay = 120;
			moneyEffect.start();
		}
	}

	/**
	 * Fits whole frame cells plus cellGap into the area minus a 13-pixel strip, drops a column or
	 * row whose leftover is under 5 pixels, and centres the grid. Example with 100×60 bounds,
	 * 20×20 frames and gap 1: gridWidth 87 gives 87/21 = 4 columns, but 87%21 = 3 drops it to 3;
	 * 60/21 = 2 rows with 18 left; originY = y + 9 and originX = x + 12 + 10 = x + 22.
	 */
	private final void layoutGrid() {
		gridHeight = height;
		gridWidth = width - 13;
		columns = gridWidth / (iconFrame.getWidth() + cellGap);
		rows = gridHeight / (iconFrame.getHeight() + cellGap);
		if (gridWidth % (iconFrame.getWidth() + cellGap) < 5) {
			columns--;
		}
		if (gridHeight % (iconFrame.getHeight() + cellGap) < 5) {
			rows--;
		}
		originY = y + (gridHeight - rows * (iconFrame.getHeight() + cellGap)) / 2;
		originX = x + ((gridWidth - columns * (iconFrame.getWidth() + cellGap)) >> 1) + 10;
	}

	private final void resetPaging() {
		// The page bar is created only when there is at least one page, and it is sized to the
		// grid height, rows times the frame height; the cursor then returns to the first page and
		// selIndex to 0.
		if (pageCount != 0) {
			if (pageBar == null) {
				pageBar = new ScrollBar();
			}
			updatePageBar(iconFrame.getHeight(), rows * iconFrame.getHeight());
		}
		pageIndex = 0;
		selIndex = 0;
	}

	/* ---------- setBounds: position grid ---------- */
	public final void setBounds(int x, int y, int width, int height) {
		// setItems needs the columns and rows from the new layout to count pages.
		super.setBounds(x, y, width, height);
		layoutGrid();
	}

	/* ---------- item setup ---------- */
	public final void setItems(TextItem[] items, int unused) {
		// A null array unbinds the list: the old icon cache and page count stay, and paintFramed
		// shows the bare empty message.
		if (items == null) {
			this.items = null;
			System.out.println("请注意：绑定数据为空");
			return;
		}

		// initialize state from item array
		this.items = items;
		scrollOffset = 0;
		selRow = 0;
		selCol = 0;
		animating = false;
		active2 = true;
		showCount = true;
		// Each binding starts a fresh cache keyed by the kind as a string, or by "201" in mode
		// 201.
		iconCache = new Hashtable();

		if (mode != 201) {
			// pre-load category icons
			for (int idx = 0; idx < items.length; idx++) {
				Object cached;
				// Icons are cached per item size, so only the first item of each size reaches this
				// switch. Later items of that size reuse the cached image, except that size-1 items
				// keep reaching it until a quality-6 one has built the sprites for this binding.
				if ((cached = iconCache.get(Integer.toString(items[idx].kind))) == null || (items[idx].kind == 1 && !animating)) {
					Image image = null;
					switch (items[idx].kind) {
						case 0:
							image = GameUtils.getCachedImage("/res/ui/medicineIcon.png");
							break;
						case 1:
							image = GameUtils.getCachedImage("/res/ui/equipmentIcon.png");
							// Any equipment item hides count badges for the whole grid.
							showCount = false;
							// One quality-6 equipment item builds a glow sprite for every item,
							// indexed like items, each cut into iconWidth×iconHeight frames from
							// an image chosen by that item's rank, with a start delay from
							// GameUtils.randomRange(100, 200).
							if (((Equipment) items[idx]).quality == 6) {
								/* load animated glow sprites */
								itemSprites = new Sprite[this.items.length];
								spriteDelays = new int[this.items.length];
								spritePlaying = new boolean[this.items.length];
								for (int j = 0; j < this.items.length; j++) {
									itemSprites[j] = new Sprite(GameUtils.getCachedImage(
											"/res/ui/sq/godThing" + this.items[j].rank + ".png"),
											iconWidth, iconHeight);
									itemSprites[j].setFrameSequence(new int[] { 0, 1, 2 });
									spriteDelays[j] = GameUtils.randomRange(100, 200);
								}
								animating = true;
							}
							break;
						case 2:
							image = GameUtils.getCachedImage("/res/ui/missionIcon.png");
							break;
						case 3:
							image = GameUtils.getCachedImage("/res/ui/comboIcon.png");
							break;
					}
					iconCache.put(Integer.toString(items[idx].kind), image);
				}
			}
		} else {
			showCount = false;
			Image image = GameUtils.getCachedImage("/res/ui/skillIcon.png");
			iconCache.put(Integer.toString(201), image);
		}

		// Ceiling of items per page: with 3 columns and 2 rows, 10 items give 10/6 + 1 = 2 pages
		// and 12 give 3 - 1 = 2; an empty array gives 0. With no cells pageCount keeps its old
		// value.
		if (columns * rows != 0) {
			pageCount = items.length / (columns * rows) + 1;
			if (items.length % (columns * rows) == 0) {
				pageCount--;
			}
		}

		resetPaging();

		// Runs after icon loading, so modes 103 and 104 hide counts for every kind.
		switch (mode) {
			case 103:
			case 104:
				showCount = false;
				break;
		}
	}

	private final void updatePageBar(int unused, int barHeight) {
		// The bar sits at the widget's right edge, 5 pixels below the grid top, and is shown only
		// while pages remain after pageIndex.
		int barX = x + width;
		int barY = originY + 5;
		pageBar.layout(barX, barY, barHeight - 5);
		pageBar.setContentLength(pageCount);
		pageBar.setScrollValue(pageIndex);
		if (pageIndex < pageCount - 1) {
			pageBar.setVisible(true);
		} else {
			pageBar.setVisible(false);
		}
	}

	private final void tickSprites() {
		// animTick advances only while glow sprites exist for this binding. A sprite starts
		// playing whenever animTick is a multiple of its delay, steps one frame every second tick,
		// and after its last frame returns to frame 0 and waits; with delay 150 it starts at ticks
		// 150, 300 and so on, and runs frames 0, 1, 2.
		if (animating) {
			animTick++;
		}
		if (itemSprites != null) {
			for (int i = 0; i < spriteDelays.length; i++) {
				if (animTick % spriteDelays[i] == 0) {
					spritePlaying[i] = true;
				}
			}

			for (int i = 0; i < itemSprites.length; i++) {
				if (spritePlaying[i]) {
					if (itemSprites[i].getFrame() < itemSprites[i].getFrameSequenceLength() - 1) {
						if (animTick % 2 == 0) {
							itemSprites[i].nextFrame();
						}
					} else {
						itemSprites[i].setFrame(0);
						spritePlaying[i] = false;
					}
				}
			}
		}
	}

	public final void paint(Graphics graphics) {
		// Sprite steps are tied to paint calls, so the glow speed follows how often paint is
		// called.
		tickSprites();
		paintGrid(graphics);
	}

	/* ---------- detail box with its frame ---------- */
	public final void paintPanel(Graphics graphics, int x, int y, int boxWidth, int boxHeight) {
		paintFramed(graphics, x, y, boxWidth, boxHeight, true);
	}

	/* ---------- detail box, optionally framed ---------- */
	public final void paintFramed(Graphics graphics, int x, int y, int boxWidth, int boxHeight, boolean framed) {
		// The frame is offset 10 left and 5 up; the text starts one character width plus 5 down,
		// leaving room for the name drawn a font height above it.
		if (framed) {
			Game.frameRenderer.drawTipFrame(graphics, x - 10, y - 5, boxWidth, boxHeight);
		}
		if (items != null) {
			if (active2) {
				paintDetail(graphics, x + 5, y + GameUtils.charWidth + 5, boxWidth,
						boxHeight - GameUtils.charWidth - 10);
			} else {
				paintEmpty(graphics, false, x, y);
			}
		} else {
			paintEmpty(graphics, true, x, y);
		}
	}

	/* ---------- icon grid ---------- */
	private final void paintGrid(Graphics graphics) {
		// The page bar appears only with two or more pages.
		if (pageCount - 1 > 0 && pageBar != null) {
			if (rows > 1) {
				pageBar.setScrollValue(pageIndex);
			}
			pageBar.paint(graphics);
		}

		/* icon grid: backgrounds */
		for (int col = this.columns - 1; col >= 0; col--) {
			for (int row = rows - 1; row >= 0; row--) {
				graphics.drawImage(iconFrame, originX + (iconFrame.getWidth() + cellGap) * col, originY + (iconFrame.getHeight() + cellGap) * row, 20);
			}
		}

		/* icon grid: items on current page */
		if (items != null) {
			// Cells map to items in row-major order from pageIndex × columns × rows, so page 1 of
			// a 3×2 grid starts at item 6.
			int index = 0;
			if (pageIndex != 0) {
				index = 0 + pageIndex * columns * rows;
			}
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < this.columns && index < items.length; col++) {
					if (items[index] == null) {
						// A null entry leaves its cell empty.
						index++;
						continue;
					}
					Image image = null;
					// Level passed to drawFrame is 1 unless bgLevel is not -1, and 2 for kind-1
					// items outside mode 201.
					byte level = 1;
					if (bgLevel != -1) {
						level = bgLevel;
					}
					switch (mode) {
						case 201:
							image = (Image) iconCache.get(Integer.toString(201));
							break;
						default:
							image = (Image) iconCache.get(Integer.toString(items[index].kind));
							switch (items[index].kind) {
								case 1:
									level = 2;
									break;
							}
							break;
					}
					// Quality-6 equipment is drawn with its glow sprite, found by the item's index
					// in the whole array; everything else goes through GameUtils.drawFrame with
					// the item's rank. Both are centred in the cell: a 20-pixel frame and 15-pixel
					// icon give an offset of 2.
					if (mode == 201 || items[index].kind != 1 || ((Equipment) items[index]).quality != 6) {
						GameUtils.drawFrame(graphics, image,
								originX + col * (iconFrame.getWidth() + cellGap) + (iconFrame.getWidth() - iconWidth) / 2,
								originY + row * (iconFrame.getHeight() + cellGap) + (iconFrame.getHeight() - iconHeight) / 2,
								iconWidth, iconHeight, items[index].rank, level);
					} else {
						itemSprites[index].setPosition(originX + col * (iconFrame.getWidth() + cellGap) + (iconFrame.getWidth() - iconWidth) / 2,
								originY + row * (iconFrame.getHeight() + cellGap) + (iconFrame.getHeight() - iconHeight) / 2);
						itemSprites[index].paint(graphics);
					}
					/* icon grid: count badge */
					if (showCount && items[index].count > 0) {
						GameUtils.drawNumber(graphics, digitImage, items[index].count,
								originX + col * (iconFrame.getWidth() + cellGap) + iconFrame.getWidth()
										- digitImage.getWidth() / 10
										* Integer.toString(items[index].count).length(),
								originY + row * (iconFrame.getHeight() + cellGap) + iconFrame.getHeight() - 7,
								10);
					}
					index++;
				}
			}
		}

		/* icon grid: selection sparkle effect */
		if (active2) {
			if (items != null) {
				// The sparkle sits one pixel inside the cursor cell's frame, whether or not items
				// are bound.
				sparkEffect.setPosition(originX + selCol * (iconFrame.getWidth() + cellGap) + 1,
						originY + selRow * (iconFrame.getHeight() + cellGap) + 1);
			} else {
				sparkEffect.setPosition(originX + selCol * (iconFrame.getWidth() + cellGap) + 1,
						originY + selRow * (iconFrame.getHeight() + cellGap) + 1);
			}
			sparkEffect.render(graphics);
		}
	}

	/* ---------- empty-list message ---------- */
	private final void paintEmpty(Graphics graphics, boolean bare, int x, int y) {
		graphics.setColor(12914704);
		graphics.setFont(GameUtils.defaultFont);
		// Builds the "no items" or "no skills" text; the non-bare form adds "selected" and is used
		// when items exist but the list is inactive or the cursor is past the end.
		StringBuffer buffer = new StringBuffer();
		buffer.append("没有");
		if (!bare) {
			buffer.append("选择的");
		}
		switch (mode) {
			case 201:
				buffer.append("技能!");
				break;
			default:
				buffer.append("物品");
				break;
		}
		graphics.drawString(buffer.toString(), x, y, 20);
	}

	/* ---------- keyboard / input handling ---------- */
	public final int handleKey(int key) {
		// Codes 13 and 14 move a row, 15 and 16 a column with wrap to the next row and page, 17
		// and 19 confirm, 18 returns -2 and anything else -1. Every move resets scrollOffset so
		// the new text starts from the top. selIndex is not recomputed here; confirm returns the
		// value from the last detail paint.
		if (!active2) {
			return -1;
		}
		switch (key) {
			case 13:
				scrollOffset = 0;
				selRow--;
				// Leaving the top row goes back a page, clamped at 0; the cursor lands on row 0,
				// or on the last row when it left the last page, so a single-page grid wraps to
				// the bottom.
				if (selRow < 0) {
					if (pageIndex == pageCount - 1) {
						selRow = rows - 1;
					} else {
						selRow = 0;
					}
					pageIndex--;
					if (pageIndex < 0) {
						pageIndex = 0;
					}
				}
				break;
			case 14:
				scrollOffset = 0;
				selRow++;
				// Leaving the bottom row goes forward a page, clamped at the last; the cursor
				// lands on row 0, or stays on the last row when it left the last page.
				if (selRow > rows - 1) {
					if (pageIndex == pageCount - 1) {
						selRow = rows - 1;
					} else {
						selRow = 0;
					}
					pageIndex++;
					if (pageIndex > pageCount - 1) {
						pageIndex = pageCount - 1;
					}
				}
				break;
			case 15:
				scrollOffset = 0;
				selCol--;
				// Past column 0 the cursor takes the previous row's last column; above row 0 it
				// goes back a page, and from page 0 it wraps to the last row of the last page.
				if (selCol < 0) {
					selCol = columns - 1;
					selRow--;
					if (selRow < 0) {
						if (pageIndex == 0) {
							selRow = 0;
						} else {
							selRow = rows - 1;
						}
						pageIndex--;
						if (pageIndex < 0) {
							pageIndex = pageCount - 1;
							selRow = rows - 1;
						}
					}
				}
				break;
			case 16:
				scrollOffset = 0;
				selCol++;
				// Past the last column the cursor takes column 0 of the next row; below the last
				// row it goes forward a page, and from the last page it wraps to row 0 of page 0.
				if (selCol > columns - 1) {
					selRow++;
					if (selRow > rows - 1) {
						if (pageIndex == pageCount - 1) {
							selRow = rows - 1;
						} else {
							selRow = 0;
						}
						pageIndex++;
						if (pageIndex > pageCount - 1) {
							pageIndex = 0;
							selRow = 0;
						}
					}
					selCol = 0;
				}
				break;
			case 17:
			case 19:
				if (items != null) {
					// A cursor on an empty cell of the last page gives an out-of-range selIndex,
					// so confirm falls through to -1.
					if (selIndex >= items.length || selIndex < 0) {
						break;
					}
					return selIndex;
				}
				break;
			case 18:
				return -2;
		}
		return -1;
	}

	/* ---------- release items ---------- */
	public final void reset() {
		// After this the grid draws no items until setItems is called again, and mode returns to
		// 0.
		Game.clearArray(items);
		items = null;
		if (iconCache != null) {
			iconCache.clear();
		}
		iconCache = null;
		mode = 0;
		// Nulling itemSprites stops tickSprites from stepping glow sprites; animTick and the delay
		// arrays keep their values.
		itemSprites = null;
	}

	public final void setCursor(int row, int col, int page) {
		// Only the cursor moves; selIndex follows at the next paintDetail.
		selCol = col;
		selRow = row;
		pageIndex = page;
	}

	public final TextItem getSelected() {
		// Uses the index from the last detail paint, so it can lag a cursor move made since.
		if (items != null && selIndex < items.length) {
			return items[selIndex];
		}
		return null;
	}

	public final int getEffectCount() {
		return BuyList.sparkEffect.column;
	}

	public final int getIconHeight() {
		return iconFrame.getHeight();
	}

	/* top of the selected cell's row */
	public final int getSelectedY() {
		return originY + selRow * (iconFrame.getHeight() + cellGap);
	}

	private final void paintDetail(Graphics graphics, int x, int y, int boxWidth, int detailHeight) {
		this.infoHeight = detailHeight;
		// The cursor's place in the whole array: column 2, row 1, page 1 of a 3×2 grid gives 2 + 3
		// + 6 = 11.
		selIndex = selCol + selRow * columns + pageIndex * columns * rows;
		if (selIndex < items.length) {
			graphics.setColor(16514970);
			graphics.drawString(items[selIndex].name, x - 7, y - GameUtils.fontHeight, 0);
			int lineTotal = 0;
			// In mode 1 only kind-0 items get text, their description plus
			// MapMenuScreen.describeItem for the player; other kinds show just the name and never
			// scroll.
			switch (mode) {
				case 1:
					switch (items[selIndex].kind) {
						case 0:
							lineTotal = GameUtils.drawTextLines(graphics, new String[] {
									items[selIndex].description, MapMenuScreen.describeItem(player, (Item2) items[selIndex]) },
									x, y, boxWidth - 20, this.infoHeight - 5,
									new int[] { 16777199, (MapMenuScreen.highlight ? 16777199 : 0xFF0000) },
									this.scrollOffset);
							break;
					}
					break;
				case 201:
					ItemInfo info;
					String[] lines;
					// Skills are looked up by item id; prepared lines with their colours are used
					// when buildLines gives any, otherwise describe(player) is wrapped as one
					// text.
					if ((lines = (info = Inventory.getTrick(items[selIndex].id)).buildLines()) != null) {
						lineTotal = GameUtils.drawTextLines(graphics, lines, x, y, boxWidth - 20, this.infoHeight - 10,
								info.colors, this.scrollOffset);
						break;
					}
					lineTotal = GameUtils.drawMultilineText(graphics, info.describe(player), x, y, boxWidth - 20,
							this.infoHeight - 10, 16777199, this.scrollOffset);
					break;
				default:
					switch (items[selIndex].kind) {
						case 0:
							lineTotal = GameUtils.drawTextLines(graphics, new String[] { items[selIndex].description },
									x, y, boxWidth - 20, this.infoHeight - 5,
									new int[] { 16777199, (MapMenuScreen.highlight ? 16777199 : 0xFF0000) },
									this.scrollOffset);
							break;
						case 1:
							Equipment equip;
							if ((equip = (Equipment) items[selIndex]).descLines != null) {
								lineTotal = GameUtils.drawTextLines(graphics, equip.descLines, x, y, boxWidth - 20,
										this.infoHeight - 20, equip.effectIds, this.scrollOffset);
							} else {
								lineTotal = GameUtils.drawMultilineText(graphics, equip.description, x, y, boxWidth - 20,
										this.infoHeight - 20, 16777199, this.scrollOffset);
							}
							// The level tag uses 16711680 when there is no player or when a player
							// of the item's role lacks the level, else 16777215. A role-limited
							// item names its role under the box only for a player of another role;
							// mode 104 shows level and role name for every leveled item.
							if (equip.requiredLevel > 0) {
								if (mode != 104) {
									if (player != null) {
										if (player.getLevel() < equip.requiredLevel && player.roleId == equip.roleLimit) {
											graphics.setColor(16711680);
										} else {
											graphics.setColor(16777215);
										}
									} else {
										graphics.setColor(16711680);
									}
									graphics.drawString("需等级：" + equip.requiredLevel, x + boxWidth - 23,
											y - GameUtils.fontHeight, 24);
									if (equip.roleLimit != 0) {
										if (player != null && player.roleId != equip.roleLimit) {
											graphics.setColor(16711680);
											graphics.drawString(DialogScene.speakerNames[equip.roleLimit] + "专属",
													x - 7, y + detailHeight, 36);
										}
										break;
									}
								} else {
									graphics.setColor(16777199);
									graphics.drawString("等级：" + equip.requiredLevel, x + boxWidth - 23,
											y - GameUtils.fontHeight, 24);
									graphics.drawString(DialogScene.speakerNames[equip.roleLimit] + "专属", x - 7,
											y + detailHeight, 36);
								}
							}
							break;
						default:
							lineTotal = GameUtils.drawMultilineText(graphics, items[selIndex].description, x, y,
									boxWidth - 20, this.infoHeight - 15, 16777199, this.scrollOffset);
							break;
					}
					int price;
					// Shown cost comes from CostCalc.calcCost, with 15% added in integer steps in
					// mode 104: 200 becomes 230 and 33 becomes 37. The money animation sits just
					// left of the right-aligned price.
					if ((price = ((Item2) items[selIndex]).price) > 0) {
						graphics.setColor(16773376);
						int cost = CostCalc.calcCost(price, false, 0, 100);
						if (mode == 104) {
							cost += cost * 15 / 100;
						}
						String priceText = Integer.toString(cost);
						graphics.drawString(priceText, x + boxWidth - 25, y + detailHeight, 40);
						moneyEffect.setPosition(
								x + boxWidth - 30 - graphics.getFont().stringWidth(priceText) - moneyEffect.getWidth(),
								y + detailHeight - 12);
						moneyEffect.render(graphics);
					}
					break;
			}
			// Each paint advances the text one step; once scrollOffset reaches lineTotal it
			// restarts at -(infoHeight - 10), so infoHeight 60 restarts at -50.
			if (lineTotal > 0) {
				scrollOffset++;
				if (scrollOffset >= lineTotal) {
					scrollOffset = -(infoHeight - 10);
				}
			}
		} else {
			paintEmpty(graphics, false, x, y);
		}
	}

	public final int getItemCount() {
		if (items == null) {
			return 0;
		}
		return items.length;
	}

	private static SpriteAnimation sparkEffect;
	private Image iconFrame;
	private Image digitImage;
	private SpriteAnimation moneyEffect;
	private ScrollBar pageBar;

	private int columns;
	private int rows;
	/**
	 * Cursor column and row within the current page; pageIndex picks the page.
	 */
	public int selCol;
	public int selRow;
	private int originX;
	private int originY;
	private int gridWidth;
	private int gridHeight;
	private int infoHeight;
	private int scrollOffset;

	private int pageCount;
	public int pageIndex;
	public int selIndex = 0;

	/**
	 * Size of one icon inside a frame cell, shared by all grids and used for glow sprite frames.
	 */
	public static int iconWidth = 15;
	public static int iconHeight = 15;

	/**
	 * Read by setItems and paint: 201 shows skills with one shared icon, 103 and 104 hide counts,
	 * and 104 also changes the level tag and adds 15% to prices.
	 */
	public int mode = 0;
	private int cellGap = 1;
	private byte bgLevel = -1;

	private TextItem[] items = null;
	public boolean showCount = true;
	public boolean active2 = true;
	public Role player = null;

	private Sprite[] itemSprites = null;
	private int[] spriteDelays = null;
	private boolean[] spritePlaying = null;
	private Hashtable iconCache = null;
	private boolean animating = false;
	private int animTick = 0;
}
