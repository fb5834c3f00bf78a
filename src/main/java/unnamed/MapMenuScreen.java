/*
 * Drives the in-game pause menu as a state machine: a sliding ring menu with four entries opens an
 * item panel, a bag, an equipment panel and a system panel, and from these a region map, shop
 * buy/sell lists, save slots, a text page and a quit prompt. The int state selects what paint
 * draws and which handler handleKey calls. States 101 to 110 are slide transitions that
 * updateTransition advances once per paint before settling on a panel state. Three flags decide
 * where keys go inside a panel: the panel's own row list, a nested widget, or the portrait. A
 * TaskScreen dialog overrides all of them and reports back through confirm and back. resetMenus
 * must load the shared images, and isEnabled must run with modes 0 and 1 to set the layout, before
 * the menu is opened with openMenuById.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Keeps one role, one list widget and one dialog at a time. Every open routine reconfigures these
 * shared objects rather than building a separate screen.
 */
public final class MapMenuScreen implements InputHandler {
    private Game game = null;
    private Inventory inventory = null;
    private GameWorld world = null;
    /**
     * The party member every panel shows. loadRoleLists and the portrait's left and right keys
     * reload it from roleIndex, so it follows the cursor over roleIds.
     */
    private Role role = null;
    /**
     * The current dialog, created only by openDialog and set to null only by back. handleKey and
     * paint use it only while modalActive is set.
     */
    private TaskScreen tipPanel = null;
    /**
     * One list widget shared by the bag, equipment and trade views. Each view resets its bounds,
     * mode and items before use, and openTradePanel replaces it with a new instance.
     */
    private BuyList listPanel = null;
    private TextPanel textPanel = null;
    private SaveSlotScreen saveSlots = null;
    /**
     * Holds the skill or task list in the item panel's detail column. openItemMenu creates it and
     * handleInfoKey refills it whenever the row changes to 1 or 2.
     */
    private ItemListMenu itemMenu = null;
    /**
     * The ring menu sprite. While browsing it uses sequence 0, and its frame index marks the
     * highlighted entry. Once an entry is accepted it plays sequence menuSelection, and
     * drawMainMenu then opens the chosen panel.
     */
    private Sprite2 mainMenu = null;
    /**
     * The material found by the 复制 action. While it is non-null, picking a quality-6 item in the
     * bag brings up the copy question instead of the item's action menu.
     */
    private Item2 copyTarget = null;
    /**
     * Item waiting on a yes/no answer: either the copy result or a piece of equipment whose level
     * limit may be lifted. back clears it, so it must be set after showMessage.
     */
    private Item2 pendingEquip = null;
    /**
     * The images are static, so they are loaded once and shared by every MenuScreen instance.
     * resetMenus must run before the first paint, because the draw methods dereference these
     * fields without null checks.
     */
    private static Image nameFrameImg = null;
    private static Image propertyImg = null;
    private static Image attributeFrameImg = null;
    private static Image chooseFrameImg = null;
    private static Image menuWordsImg = null;
    private static Image bottomBarImg = null;
    /**
     * Digit strip with 11 glyphs side by side. Code that measures digits divides the width by 11,
     * and the same 11 is passed to drawNumber.
     */
    private static Image numFont = null;
    private static Image numFont2 = null;
    private static Image attributeWordImg = null;
    private static Image chooseWordImg = null;
    private static Image unchooseWordImg = null;
    private static Image statusWordImg = null;
    /**
     * Seven captions stacked vertically. Frames 0 to 3 label the ring entries and their panels,
     * and drawTradeBox uses frames 4 and 5 for the two kinds of trade list.
     */
    private static Image titleWordImg = null;
    private static Image nameWordImg = null;
    private static Image systemWordImg = null;
    private static Image iconFrameImg = null;
    private static Image chooseCursorImg = null;
    private static Image equipFrameImg = null;
    private static Image systemLine1 = null;
    private static Image systemLine2 = null;
    private static Image systemFrameImg = null;
    private static Image equipIconImg = null;
    private static Image shengQiIcon = null;
    private static Image pointImg = null;
    /**
     * The left half of the equipment backdrop. equipDiCopy is the same image mirrored (transform
     * 2), drawn next to it as the right half.
     */
    private static Image uiEquipDi = null;
    private static Image equipDiCopy = null;
    private static Image sqWordsImg = null;
    /**
     * Portraits indexed by roleId - 1. They are loaded only on the first resetMenus call and kept
     * afterwards.
     */
    private static Image[] headImages = null;
    /**
     * Indexed as [roleId - 1][treasure slot], with three roles and two slots each. A null entry
     * means nothing is drawn for that slot. close() drops the whole table so that loadRoleLists
     * rebuilds it from the current treasures.
     */
    private static Sprite[][] godSprites = null;
    /**
     * Animated marker with four frames laid out horizontally. It shows the task's node on the map,
     * and a second copy in the legend under the map.
     */
    private Sprite pointSprite = null;
    /**
     * Top-left corner shared by all panels. It is public static and also places the text page
     * created for state 117.
     */
    public static int originX = 32;
    public static int originY = 56;
    /**
     * Fixed panel sizes, in pixels, for the 240x320 screen. isEnabled derives every home and start
     * position from these.
     */
    private int panelWidth = 66;
    private int panelHeight = 83;
    private int rightWidth = 104;
    private int titleHeight = 26;
    private int statusHeight = 57;
    private int listHeight = 121;
    private int halfWidth = 78;
    private int detailWidth = 92;
    private int popupWidth = 166;
    private int popupHeight = 202;
    private int gap = 2;
    /**
     * Current positions of the moving parts: the portrait (menuX, menuY), the title bar (infoX,
     * infoY), the status box, the left list column, the detail column, the equipment column and
     * the system popup. updateTransition moves them between their off-screen starts and their
     * homes.
     */
    private int menuX;
    private int menuY;
    private int infoX;
    private int infoY;
    private int statusX;
    private int statusY;
    private int listX;
    private int listY;
    private int detailX;
    private int detailY;
    /**
     * Home positions that the slide-in transitions snap to on their final step. isEnabled(0) fills
     * them in.
     */
    private int homeX;
    private int homeY;
    private int listHomeX;
    private int infoHomeY;
    private int statusHomeY;
    private int listHomeY;
    private int detailHomeX;
    private int equipTargetX;
    private int equipX;
    private int popupX;
    private int popupY;
    /**
     * Left edge of the ring menu. It starts at 240, just past the right screen edge, and slides in
     * steps of 15.
     */
    private int menuSlideX;
    /**
     * Counts frames of the current slide transition. isEnabled, every finished transition and
     * drawMainMenu set it back to 0.
     */
    private int animStep;
    /**
     * The highlighted ring entry, 1 to 4 with wrap-around. drawMainMenu opens mode menuSelection -
     * 1, so entry 1 opens the item panel and entry 4 opens the system panel.
     */
    private int menuSelection;
    /**
     * Index into roleIds. It wraps at both ends in handleRoleKey, and close puts it back to 0.
     */
    private int roleIndex;
    /**
     * How many pixels the marquee text has moved left. drawMarquee adds one per paint.
     */
    private int marqueeTick;
    /**
     * Vertical scroll offset for item descriptions, shared by drawStatBlock and drawEquipDetail.
     * handleEquipKey sets it back to -listHeight / 2, which is -60, on every key press in the
     * equipment panel.
     */
    private int descScroll;
    private int[] roleIds = null;
    /**
     * Raw fields for each map node, as read from uiMap.txt. Fields 0 and 1 are the grid column and
     * row, field 2 is a list of map ids and field 3 is a list of task ids, both separated by "|".
     */
    private String[][] mapTexts = null;
    /**
     * One row per node: grid column, grid row, then every map id the node stands for. drawMap uses
     * index 2 as the node's caption map.
     */
    private int[][] mapNodes = null;
    /**
     * Task ids for each node. If one equals taskLog.getCurrentTaskId, drawMap places the task
     * marker on that node.
     */
    private int[][] mapNodeBoxes = null;
    /**
     * Pixel offset of the map viewport within the grid. handleMapKey clamps it, and openMapView
     * centres it on the current map.
     */
    private int mapScrollX;
    private int mapScrollY;
    private int mapViewW;
    private int mapViewH;
    private int mapMaxX;
    private int mapMaxY;
    /**
     * Screen state. -1 is the ring menu. 0 to 3 are the item, bag, equipment and system panels. 4
     * is the focused skill list and 7 the map. 9 to 12 and 16 to 18 are trade lists, and 15 is the
     * buy/sell detail. 116 and 117 are the system sub screens and 120 the quit prompt. 101 to 110
     * are transitions, and 100 is set once the menu slides out.
     */
    private int state;
    /**
     * State that handleKey goes back to when a nested action returns 1. While trading it also
     * holds the trade category that setupTradeMenu and panelKindFor read.
     */
    private int returnState;
    /**
     * Keys go to the panel's row list when this is true. When subActive is true they go to a
     * nested widget chosen by state. When both are false the portrait takes them through
     * handleRoleKey.
     */
    private boolean listFocus = false;
    private boolean subActive = false;
    /**
     * Row in the current panel. It is 0 to 3 in the item panel and the bag, 0 to 5 in the
     * equipment panel (4 and 5 are the treasure slots), and 0 to 4 in the system panel.
     */
    private int selIndex = -1;
    private int buyCount;
    private int unitPrice;
    private int money;
    /**
     * 1 when buying and -1 when selling. handleBuyKey multiplies by it, so the same formula takes
     * money when buying and adds money when selling.
     */
    private int buyMode;
    private boolean showLeftBar = true;
    private boolean showRightBar = true;
    /**
     * Set when a ring entry is accepted. drawMainMenu then plays that entry's sequence before
     * opening the panel.
     */
    private boolean menuOpening = false;
    private boolean modalActive;
    /**
     * Decide whether drawBuyDetail draws the right and left arrows beside the quantity.
     * handleBuyKey recomputes both on every key.
     */
    private boolean canIncrease = false;
    private boolean canDecrease = false;
    /**
     * Rotating cursor over the equipment slots. It is created once in openEquipPanel with 4
     * frames.
     */
    private SpriteAnimation cursorSprite = null;
    private SpriteAnimation moneyIcon = null;
    private Item2 tradeItem = null;
    /**
     * Map cell size in pixels. The grid is 7 cells wide and 8 high, so the map is 595 by 480
     * pixels.
     */
    private int cellW;
    private int cellH;
    /**
     * Counts passes at the last frame of the opening animation. drawMainMenu opens the panel once
     * it reaches 2.
     */
    private int menuEndCount = 0;
    private String marqueeText = null;
    private boolean marqueeOn = false;
    private int marqueeWidth;
    /**
     * Written by describeItem as a side channel: false whenever the returned text is a refusal.
     */
    public static boolean highlight = true;
    /**
     * Paint-rate counter for the treasure sprites. tick raises it only in state 2 while
     * animateGods is set, and drawEquipDetail advances a sprite on every fourth value.
     */
    private int frameTick;
    /**
     * Turned on after a successful equip and off again by resetSelection in state 2. It gates
     * frameTick.
     */
    private boolean animateGods;

    /**
     * Takes the game and inventory references from the world. Nothing is loaded here, and the
     * layout is left to isEnabled.
     */
    public MapMenuScreen(GameWorld world) {
        this.game = world.game;
        this.world = world;
        this.inventory = this.game.inventory;
    }

    /**
     * Screen entry point. modeCode uses the same values as openMenuAt.
     */
    public final void openMenuById(int modeCode) {
        openMenuAt(modeCode, 0, 0);
    }

    /**
     * Sets state to the mode before calling the opener, because openers such as openBagPanel read
     * it. flag is the return state for mode 7 and the slot variant for mode 116. Modes not listed
     * leave only the new state set.
     */
    public final void openMenuAt(int mode, int flag, int extra) {
        this.state = mode;
        // Refreshes roleIds and role first, so every opener below sees the current party member.
        loadRoleLists();
        switch (mode) {
            case -1:
                openMainMenu();
                return;
            case 0:
                openItemMenu();
                return;
            case 1:
                openBagPanel(flag);
                return;
            case 2:
                openEquipPanel();
                return;
            case 3:
                openSystemPanel();
                return;
            case 7:
                openMapView(flag);
                return;
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
                openTradePanel();
                return;
            case 15:
                prepareTrade();
                return;
            // State 116 shows the save-slot screen. flag is the system row that opened it, 0 or 1.
            case 116:
                this.saveSlots = new SaveSlotScreen(this.world.game, this);
                this.saveSlots.open(flag);
                break;
            // State 117 shows text page 2 in a panel placed 10 pixels below the shared origin.
            case 117:
                this.textPanel = new TextPanel(this.game);
                this.textPanel.load(2);
                this.textPanel.originX = originX;
                this.textPanel.originY = originY + 10;
                return;
            default:
                break;
        }
    }

    /**
     * Loads the shared images. The portraits are loaded only once, the rest are reloaded on every
     * call, and the images other methods load when first needed are left alone.
     */
    public static final void resetMenus() {
        if (headImages == null) {
            headImages = new Image[3];
            // Files 1.png to 3.png fill indices 0 to 2, which matches the roleId - 1 indexing used
            // in drawInfoFrame.
            for (int i = 1; i < 4; i++) {
                headImages[i - 1] = GameUtils.loadImage(new StringBuffer().append("/res/npc/head/").append(i).append(".png").toString());
            }
        }
        nameFrameImg = GameUtils.loadImage("/res/ui/new/nameFrameImg.png");
        menuWordsImg = GameUtils.loadImage("/res/ui/menuWords.png");
        bottomBarImg = GameUtils.loadImage("/res/ui/bottom.png");
        propertyImg = GameUtils.loadImage("/res/ui/property.png");
        attributeFrameImg = GameUtils.loadImage("/res/ui/new/attributeFrameImg.png");
        chooseFrameImg = GameUtils.loadImage("/res/ui/new/chooseFrameImg.png");
        numFont = GameUtils.loadImage("/res/ui/num4.png");
        numFont2 = GameUtils.loadImage("/res/ui/new/numImg2.png");
        attributeWordImg = GameUtils.loadImage("/res/ui/new/attributeWordImg.png");
        chooseWordImg = GameUtils.loadImage("/res/ui/new/chooseWordImg.png");
        unchooseWordImg = GameUtils.loadImage("/res/ui/new/unchooseWordImg.png");
        statusWordImg = GameUtils.loadImage("/res/ui/new/statusWordImg.png");
        titleWordImg = GameUtils.loadImage("/res/ui/new/titleWordImg.png");
        nameWordImg = GameUtils.loadImage("/res/ui/new/nameWordImg.png");
        iconFrameImg = GameUtils.loadImage("/res/ui/IconFrameImg.png");
        chooseCursorImg = GameUtils.loadImage("/res/ui/new/chooseImg1.png");
        systemLine1 = GameUtils.loadImage("/res/ui/framenew/systemLine1.png");
        systemLine2 = GameUtils.loadImage("/res/ui/framenew/systemLine2.png");
        systemFrameImg = GameUtils.loadImage("/res/ui/new/systemframe.png");
        sqWordsImg = GameUtils.loadImage("/res/ui/sqWords.png");
    }

    /**
     * Mode 0 computes the home positions and mode 1 the off-screen start positions. Both return
     * false. Any other mode only clears animStep and menuSelection and returns true.
     */
    public final boolean isEnabled(int mode) {
        this.animStep = 0;
        this.menuSelection = 0;
        switch (mode) {
            case 0:
                this.homeX = originX;
                this.homeY = originY;
                // Worked with the defaults: listHomeX = 32 + 66 + 2 + 1 = 101, statusHomeY = 56 +
                // 26 + 2 - 2 = 82, listHomeY = 56 + 83 + 2 - 1 = 140, equipTargetX = 113.
                this.listHomeX = this.homeX + this.panelWidth + this.gap + 1;
                this.infoHomeY = originY;
                this.statusHomeY = originY + this.titleHeight + this.gap - 2;
                this.listHomeY = this.homeY + this.panelHeight + this.gap - 1;
                this.detailHomeX = this.listHomeX;
                this.equipTargetX = this.listHomeX + 12;
                return false;
            case 1:
                // Each column starts just off its own screen edge: the portrait at x 240, the
                // title and status at y 320 and 346, the list at y -121, the detail column at x
                // -104, the equipment column at x -92 and the popup at y -202. detailY is 140 and
                // does not change, so the detail column only slides sideways.
                this.menuX = 240;
                this.menuY = originY;
                this.infoX = originX + this.panelWidth + this.gap + 1;
                this.infoY = 320;
                this.statusX = this.infoX;
                this.statusY = 320 + this.titleHeight + this.gap - 2;
                this.listX = originX;
                this.listY = -this.listHeight;
                this.detailX = -this.rightWidth;
                this.detailY = this.menuY + this.panelHeight + this.gap - 1;
                this.menuSlideX = 240;
                this.equipX = -this.detailWidth;
                this.popupX = originX;
                this.popupY = -this.popupHeight;
                return false;
            default:
                return true;
        }
    }

    /**
     * Builds the ring sprite the first time, resets it to the idle sequence with entry 1
     * highlighted, and enters state 101 so updateTransition slides it in from menuSlideX.
     */
    private final void openMainMenu() {
        if (this.mainMenu == null) {
            this.mainMenu = new Sprite2(GameUtils.readResource("/res/ui/new/mainmenu.sprite"), GameUtils.loadImage("/res/ui/new/mainmenu_Z.png"));
        }
        this.mainMenu.setSequence(0);
        this.mainMenu.setFrameIndex(0);
        this.menuSelection = 1;
        this.state = 101;
    }

    /**
     * Opens the item panel in state 103. updateTransition slides the columns in and then switches
     * to state 0. A new ItemListMenu is created each time, unfocused, and the marquee text is set
     * for row 3.
     */
    private final void openItemMenu() {
        this.selIndex = 0;
        this.state = 103;
        this.itemMenu = new ItemListMenu();
        this.itemMenu.setFocused(false);
        if (shengQiIcon == null) {
            shengQiIcon = GameUtils.loadImage("/res/ui/shengQiIcon.png");
        }
        setMarquee("按9键可快速查看地图!");
    }

    /**
     * Parses the node table only on the first call and keeps it for later opens. Each open reloads
     * the marker image, resets the view size and grid, and scrolls to the node that contains the
     * current map.
     */
    private final void openMapView(int returnState) {
        this.returnState = returnState;
        if (this.mapNodes == null) {
            PropertyFile nt = PropertyFile.open("/res/data/uiMap.txt");
            int count = nt.getInt("count");
            this.mapNodes = new int[count][];
            this.mapTexts = new String[count][];
            this.mapNodeBoxes = new int[count][];
            for (int i = 0; i < count; i++) {
                this.mapTexts[i] = nt.getFields(Integer.toString(i));
                // Map ids go after the two grid fields, so a node with ids 5|6 becomes {col, row,
                // 5, 6}.
                int[] mapIds = GameUtils.splitToInts(this.mapTexts[i][2], "|");
                this.mapNodes[i] = new int[mapIds.length + 2];
                this.mapNodes[i][0] = Integer.parseInt(this.mapTexts[i][0]);
                this.mapNodes[i][1] = Integer.parseInt(this.mapTexts[i][1]);
                for (int j = 2; j < this.mapNodes[i].length; j++) {
                    this.mapNodes[i][j] = mapIds[j - 2];
                }
                this.mapNodeBoxes[i] = GameUtils.splitToInts(this.mapTexts[i][3], "|");
            }
        }
        pointImg = GameUtils.loadImage("/res/map/misc/point.png");
        // The marker image holds four frames side by side, so each frame is a quarter of its
        // width.
        this.pointSprite = new Sprite(pointImg, pointImg.getWidth() / 4, pointImg.getHeight());
        this.pointSprite.setFrameSequence(new int[]{0, 1, 2, 3});
        this.mapViewW = 176;
        this.mapViewH = 208;
        this.cellW = 85;
        this.cellH = 60;
        // The grid is 7 by 8 cells, which makes the map 595 pixels wide and 480 high. handleMapKey
        // clamps its scrolling against these limits.
        this.mapMaxX = 7 * this.cellW;
        this.mapMaxY = 8 * this.cellH;
        int currentId = GameWorld.mapId;
        for (int i2 = 0; i2 < this.mapNodes.length; i2++) {
            for (int j2 = 2; j2 < this.mapNodes[i2].length; j2++) {
                if (this.mapNodes[i2][j2] == currentId) {
                    // Centres the node and then shifts it 30 pixels. A node in column 3, row 4
                    // gives scrollX = 255 - 88 + 30 = 197 and scrollY = 240 - 104 + 30 = 166.
                    this.mapScrollX = (this.mapNodes[i2][0] * this.cellW) - (this.mapViewW / 2) + 30;
                    this.mapScrollY = (this.mapNodes[i2][1] * this.cellH) - (this.mapViewH / 2) + 30;
                    // The break leaves only the inner loop, so if several nodes contain the map
                    // id, the last one in the table sets the scroll.
                    break;
                }
            }
        }
        setMarquee("按2,4,6,8或者方向键,查看地图!");
    }

    /**
     * Sprites for equipped treasures are built only when godSprites is null, that is on first use
     * or after close(). Later changes go through handleEquipChoice and the unequip branch of
     * confirm. this.role is always refreshed from roleIndex.
     */
    private final void loadRoleLists() {
        this.roleIds = Game.teamData.memberIds;
        if (godSprites == null) {
            godSprites = new Sprite[3][2];
            // Goes through every party member and gives each equipped treasure a 3-frame sprite at
            // [roleId - 1][slot]. Empty slots stay null.
            for (int i = 0; i < this.roleIds.length; i++) {
                Role r = Game.teamData.findMember(this.roleIds[i]);
                if (r != null) {
                    Equipment[] treasures = r.treasures;
                    for (int j = 0; j < treasures.length; j++) {
                        if (treasures[j] != null) {
                            Image img = GameUtils.loadImage(new StringBuffer().append("/res/ui/sq/godThing").append(treasures[j].rank).append(".png").toString());
                            godSprites[r.roleId - 1][j] = new Sprite(img, img.getWidth() / 3, img.getHeight());
                            godSprites[r.roleId - 1][j].setFrameSequence(new int[]{0, 1, 2});
                        }
                    }
                }
            }
        }
        // roleIndex must be a valid index into memberIds. A member id with no match only prints a
        // console line, and role is left null.
        this.role = Game.teamData.findMember(this.roleIds[this.roleIndex]);
        if (this.role == null) {
            System.out.println("CurrProperty is null ");
        }
    }

    private final void openBagPanel(int type) {
        this.selIndex = 0;
        if (this.listPanel == null) {
            this.listPanel = BuyList.create();
        }
        // The list mode takes the state set by openMenuAt, which is 1, and selectCategory(0) then
        // sets mode 1 again.
        this.listPanel.mode = this.state;
        // Places the list in the detail column while that column is still off-screen.
        // updateTransition gives it its final bounds when state 105 ends.
        this.listPanel.setBounds(this.detailX, this.detailY, this.rightWidth, this.listHeight);
        selectCategory(0);
        this.state = 105;
    }

    /**
     * Loads the equipment art the first time and builds the rotating cursor once. The candidate
     * list is placed over the equipment column, and state 107 slides the column in.
     */
    private final void openEquipPanel() {
        this.selIndex = 0;
        if (equipFrameImg == null) {
            equipFrameImg = GameUtils.loadImage("/res/ui/new/equipFrameImg.png");
        }
        if (equipIconImg == null) {
            equipIconImg = GameUtils.loadImage("/res/ui/equipmentIcon.png");
        }
        if (shengQiIcon == null) {
            shengQiIcon = GameUtils.loadImage("/res/ui/shengQiIcon.png");
        }
        uiEquipDi = GameUtils.loadImage("/res/ui/uiEquipDi.png");
        // Transform 2 is Sprite.TRANS_MIRROR, so the copy is the backdrop flipped left to right
        // and forms its right half.
        equipDiCopy = Image.createImage(uiEquipDi, 0, 0, uiEquipDi.getWidth(), uiEquipDi.getHeight(), 2);
        if (this.cursorSprite == null) {
            this.cursorSprite = new SpriteAnimation(GameUtils.loadImage("/res/ui/zhuan.png"), 4, 0, -1);
            this.cursorSprite.frameDelay = 60;
            this.cursorSprite.start();
        }
        if (this.listPanel == null) {
            this.listPanel = BuyList.create();
        }
        // These bounds are used for the candidate list that the 装备 choice fills, inside the
        // equipment column's home x.
        this.listPanel.setBounds(this.equipTargetX - 5, this.detailY, this.detailWidth - 5, this.listHeight);
        this.state = 107;
    }

    /**
     * Focuses the system rows at once and enters state 110, which drops the popup from above.
     */
    private final void openSystemPanel() {
        this.listFocus = true;
        this.selIndex = 0;
        this.state = 110;
        if (systemWordImg == null) {
            systemWordImg = GameUtils.loadImage("/res/ui/new/systemWordImg.png");
        }
    }

    /**
     * Builds a new list widget for every trade visit and caches the money for the affordability
     * checks in prepareTrade and handleBuyKey. It then fills the list for the trade state set by
     * openMenuAt.
     */
    private final void openTradePanel() {
        this.listFocus = true;
        this.money = this.inventory.money;
        this.listPanel = BuyList.create();
        this.listPanel.mode = 103;
        this.listPanel.setBounds(originX, originY + 10, 171, 104);
        this.listPanel.player = this.role;
        setupTradeMenu(this.state);
    }

    /**
     * category is one of the trade states. 9 and 11 are selling (buyMode -1), using the player's
     * own items, with their counts shown. 10, 12 and 16..18 are buying from a shop list. The second
     * argument of setItems is the list category: 0 or 1.
     */
    private final void setupTradeMenu(int category) {
        // Starts in buy mode. Only the two selling categories switch it to -1.
        this.buyMode = 1;
        switch (category) {
            case 9:
                this.buyMode = -1;
                this.listPanel.setItems(this.inventory.getItems(0), 0);
                this.listPanel.showCount = true;
                return;
            case 10:
                this.listPanel.setItems(this.inventory.getItemsCopy(0), 0);
                return;
            case 11:
                this.buyMode = -1;
                this.listPanel.setItems(this.inventory.getItems(1), 1);
                this.listPanel.showCount = true;
                break;
            case 12:
                // State 12 lists group-1 items built from types 2, 3 and 8.
                this.listPanel.setItems(this.inventory.getItemsByType(new int[]{2, 3, 8}), 1);
                return;
            case 16:
                // States 16 to 18 all call getShopItems with a different second argument, 1, 2 or
                // 3. State 18 uses type 7 in place of 4.
                this.listPanel.setItems(this.inventory.getShopItems(new int[]{1, 9, 4}, 1), 1);
                return;
            case 17:
                this.listPanel.setItems(this.inventory.getShopItems(new int[]{1, 9, 4}, 2), 1);
                return;
            case 18:
                this.listPanel.setItems(this.inventory.getShopItems(new int[]{1, 9, 7}, 3), 1);
                return;
            default:
                break;
        }
    }

    /**
     * Called through openMenuById(15) once an entry is picked. The sell price uses the second cost mode.
     * If buying and even one unit is unaffordable, buyCount starts at 0 and both arrows are off,
     * which makes drawBuyDetail show the insufficient-funds line.
     */
    private final void prepareTrade() {
        this.unitPrice = 0;
        this.buyCount = 1;
        this.money = this.inventory.money;
        // Relies on the list having a selection, because handleTradeKey only calls this after
        // listPanel.handleKey returned an index.
        this.tradeItem = (Item2) this.listPanel.getSelected();
        if (this.buyMode == 1) {
            this.unitPrice = CostCalc.calcCost(this.tradeItem.price, false, 0, 100);
        } else {
            this.unitPrice = CostCalc.calcCost(this.tradeItem.price, true, 0, 0);
        }
        this.canDecrease = false;
        this.canIncrease = true;
        // Example: with 50 money and a unit price of 80, buyCount becomes 0 and the right arrow is
        // hidden.
        if (this.buyMode == 1 && this.money < this.unitPrice) {
            this.buyCount = 0;
            this.canIncrease = false;
        }
    }

    /**
     * Bag-panel rows map to inventory groups: 0 to 0, 1 to 1, 2 to 6, 3 to 2. An unknown category
     * passes a null list and -1 to setItems.
     */
    private final void selectCategory(int category) {
        Item2[] items = null;
        int kind = -1;
        // The list is reset before new items are set, so no cursor position is carried over from
        // another category.
        this.listPanel.reset();
        switch (category) {
            case 0:
                // Only the first category sets the list mode to 1. The others keep whatever mode
                // the list already has.
                this.listPanel.mode = 1;
                items = this.inventory.getItems(0);
                kind = 0;
                break;
            case 1:
                items = this.inventory.getItems(1);
                kind = 1;
                break;
            case 2:
                items = this.inventory.getItems(6);
                kind = 6;
                break;
            case 3:
                items = this.inventory.getItems(2);
                kind = 2;
                break;
            default:
                break;
        }
        this.listPanel.setItems(items, kind);
        // Rows stay inactive until handleBagKey's accept sets active2 and hands keys to the list.
        this.listPanel.active2 = false;
    }

    /**
     * Row 1 gives key focus to the skill menu under state 4. Row 3 opens the map through openMenuById(7).
     * state is overwritten with 7 again inside openMenuAt.
     */
    private final void startSubAction(int selIndex) {
        switch (selIndex) {
            case 1:
                this.state = 4;
                this.itemMenu.setFocused(true);
                return;
            case 3:
                this.state = 7;
                openMenuById(7);
                break;
            default:
                break;
        }
    }

    /**
     * Keys 13 and 14 move vertically and 15 and 16 horizontally, as handleMapKey's scrolling
     * shows. 17 and 19 are handled together as the accept keys and 18 as the leave key. Returns
     * true when a dialog or nested widget took the key, and false otherwise.
     */
    public final boolean handleKey(int keyCode) {
        // While a dialog is open it receives every key. Its confirm and back calls come back
        // through the InputHandler methods.
        if (this.modalActive) {
            this.tipPanel.keyPressed(keyCode);
            return true;
        }
        // Inside a nested action the state picks the widget. Each widget reports 1 to finish, and
        // the block below then restores returnState and gives focus back to the row list.
        if (this.subActive) {
            int result = -1;
            switch (this.state) {
                case 1:
                case 2:
                    // An index of 0 or more is a pick. In the bag it opens the item's action menu,
                    // and in the equipment panel it tries to equip the candidate.
                    if ((result = this.listPanel.handleKey(keyCode)) >= 0) {
                        switch (this.state) {
                            case 1:
                                showItemMenu((Item2) this.listPanel.getSelected());
                                break;
                            case 2:
                                handleEquipChoice();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                    // -2 means the list was left. The pending copy is dropped and the cursor goes
                    // back to the first cell before the row list takes focus again.
                    if (result == -2) {
                        this.copyTarget = null;
                        this.subActive = false;
                        this.listFocus = true;
                        if (this.listPanel != null) {
                            this.listPanel.active2 = false;
                            this.listPanel.setCursor(0, 0, 0);
                        }
                        return false;
                    }
                    break;
                case 4:
                    // Leaving the skill list unfocuses it and turns into result 1, so the block
                    // below returns to the item panel through returnState 0.
                    if ((result = this.itemMenu.handleKey(keyCode)) == -2) {
                        this.itemMenu.setFocused(false);
                        result = 1;
                        break;
                    }
                    // A pick in the skill list is mapped to 2, which the return check ignores, so
                    // the list stays open.
                    if (result >= 0) {
                        result = 2;
                    }
                    break;
                case 7:
                    result = handleMapKey(keyCode);
                    break;
                case 15:
                    result = handleBuyKey(keyCode);
                    break;
                case 116:
                    result = this.saveSlots.handleKey(keyCode);
                    break;
                case 117:
                    result = this.textPanel.handleKey(keyCode);
                    break;
                default:
                    // States without their own widget only react to the leave key, which drops
                    // back to the row list without changing state.
                    if (keyCode == 18) {
                        this.subActive = false;
                        this.listFocus = true;
                    }
                    break;
            }
            // Result 1 is the shared way to finish. handleBuyKey, handleMapKey and the skill list
            // all end their action with it.
            if (result == 1) {
                this.state = this.returnState;
                this.subActive = false;
                this.listFocus = true;
            }
            return true;
        }
        switch (this.state) {
            case -1:
                handleMainKey(keyCode);
                break;
            case 120:
                // Quit confirmation: confirm hands over to GameCanvasScreen.openMenu(). Back returns
                // to the system panel with list focus.
                switch (keyCode) {
                    case 17:
                    case 19:
                        GameCanvasScreen.openMenu();
                        break;
                    case 18:
                        this.state = 3;
                        this.subActive = false;
                        this.listFocus = true;
                        break;
                    default:
                        break;
                }
                break;
            default:
                // With row focus, each panel's handler moves and accepts rows. Without it, the
                // portrait switches roles or leaves the panel.
                if (this.listFocus) {
                    switch (this.state) {
                        case 0:
                            handleInfoKey(keyCode);
                            break;
                        case 1:
                            handleBagKey(keyCode);
                            break;
                        case 2:
                            handleEquipKey(keyCode);
                            break;
                        case 3:
                            handleSystemKey(keyCode);
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 16:
                        case 17:
                        case 18:
                            handleTradeKey(keyCode);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                handleRoleKey(keyCode);
                break;
        }
        return false;
    }

    /**
     * In the map a key release scrolls another step in the same direction, so each tap moves 10
     * pixels. The result is not used here, but releasing 18 still runs exitToMain when returnState
     * is 100.
     */
    public final boolean handleKeyRelease(int keyCode) {
        switch (this.state) {
            case 7:
                handleMapKey(keyCode);
                break;
            default:
                break;
        }
        return true;
    }

    private final void handleMainKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                // Wraps within 1 to 4. Moving up from entry 1 gives 0, which becomes 4.
                this.menuSelection--;
                if (this.menuSelection < 1) {
                    this.menuSelection = 4;
                }
                this.mainMenu.setFrameIndex(this.menuSelection);
                return;
            case 14:
            case 16:
                this.menuSelection++;
                if (this.menuSelection > 4) {
                    this.menuSelection = 1;
                }
                this.mainMenu.setFrameIndex(this.menuSelection);
                return;
            case 17:
            case 19:
                // Starts the chosen entry's animation. drawMainMenu opens the panel once the
                // animation has ended.
                this.menuOpening = true;
                this.mainMenu.setSequence(this.menuSelection);
                break;
            case 18:
                // State 102 slides the ring off to the right and then leaves the menu.
                this.state = 102;
                return;
            default:
                break;
        }
    }

    /**
     * Left and right switch the party member with wrap-around. Accept gives focus to the panel's
     * rows, and leave closes the panel after an optional check on the current character sprite.
     */
    private final void handleRoleKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                this.roleIndex--;
                // With three members, moving left from index 0 goes to index 2.
                if (this.roleIndex < 0) {
                    this.roleIndex = this.roleIds.length - 1;
                }
                this.role = Game.teamData.findMember(this.roleIds[this.roleIndex]);
                return;
            case 14:
            case 16:
                this.roleIndex++;
                if (this.roleIndex > this.roleIds.length - 1) {
                    this.roleIndex = 0;
                }
                this.role = Game.teamData.findMember(this.roleIds[this.roleIndex]);
                return;
            case 17:
            case 19:
                switch (this.state) {
                    case 1:
                        // In the bag, the list is pointed at the new role and the current category
                        // is reloaded, so the listed items match that member.
                        this.listPanel.player = this.role;
                        selectCategory(this.selIndex);
                        break;
                    case 2:
                        this.listPanel.player = this.role;
                        break;
                    default:
                        break;
                }
                this.listFocus = true;
                return;
            case 18:
                // For sprite id 17 the menu can only be left once at least two type-2 items are
                // worn in positions 0 to 9, and the role is then restored by restoreHpMp. For id
                // 24 it needs a treasure with id 2. Any other id passes without a check.
                switch (CharacterSprite.refSprite.id) {
                    case 17: {
                        int count = 0;
                        for (int i = 0; i < 10; i++) {
                            if (this.role.getItemAt(i, 2) != null) {
                                count++;
                            }
                        }
                        if (count < 2) {
                            showMessage(new String[]{"请先穿好赠送的装备，再做其它操作!"}, (byte) 1);
                            return;
                        }
                        this.role.restoreHpMp();
                        break;
                    }
                    case 24: {
                        boolean shouldExit = true;
                        Equipment[] equipedArray = this.role.treasures;
                        for (int i2 = 0; i2 < equipedArray.length; i2++) {
                            Equipment treasure = equipedArray[i2];
                            if (treasure != null && treasure.id == 2) {
                                shouldExit = false;
                            }
                        }
                        if (shouldExit) {
                            showMessage(new String[]{"请先装备神器气血石，再做其它操作!"}, (byte) 1);
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Runs before the state changes, because resetSelection picks its per-panel
                // cleanup from the panel state that is still current.
                resetSelection();
                // Each panel has its own slide-out state: 0 to 104, 1 to 106, 2 to 108, which ends
                // in 101 with the main menu. Other states go straight to openMainMenu.
                switch (this.state) {
                    case 0:
                        this.state = 104;
                        break;
                    case 1:
                        this.state = 106;
                        break;
                    case 2:
                        this.state = 108;
                        break;
                    default:
                        openMainMenu();
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Four rows with wrap-around. Rows 1 and 2 reload itemMenu as soon as they are reached, so the
     * detail column updates without an accept.
     */
    private final void handleInfoKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                this.selIndex--;
                if (this.selIndex < 0) {
                    this.selIndex = 3;
                }
                // Row 1 shows the role's skills as type 201. With skills the list gets the full
                // column height less 10. Without any, it shrinks to one attribute frame, 3 pixels
                // to the left.
                if (this.selIndex == 1) {
                    ItemInfo[] skillItems;
                    if ((skillItems = this.role.getActiveTricks()) != null) {
                        this.itemMenu.setBounds(this.detailHomeX, this.detailY + 5, this.rightWidth, this.listHeight - 10);
                    } else {
                        this.itemMenu.setBounds(this.detailHomeX - 3, this.detailY, this.rightWidth, attributeFrameImg.getHeight());
                    }
                    this.itemMenu.setSkillItems(skillItems, 201, null, null);
                    this.itemMenu.setFocused(false);
                    return;
                }
                // Row 2 lists active tasks as type 6 in half an attribute frame's height. Its
                // descriptions are drawn by drawItemPanel.
                if (this.selIndex == 2) {
                    this.itemMenu.setBounds(this.detailHomeX, this.detailY + 5, this.rightWidth, attributeFrameImg.getHeight() >> 1);
                    this.itemMenu.setSkillItems(this.game.taskLog.getActiveTasks(0), 6, null, null);
                    return;
                }
                break;
            case 14:
            case 16:
                this.selIndex++;
                if (this.selIndex > 3) {
                    this.selIndex = 0;
                }
                if (this.selIndex == 1) {
                    ItemInfo[] skillItems;
                    if ((skillItems = this.role.getActiveTricks()) != null) {
                        this.itemMenu.setBounds(this.detailHomeX, this.detailY + 5, this.rightWidth, this.listHeight - 10);
                    } else {
                        this.itemMenu.setBounds(this.detailHomeX - 3, this.detailY, this.rightWidth, attributeFrameImg.getHeight());
                    }
                    this.itemMenu.setSkillItems(skillItems, 201, null, null);
                    this.itemMenu.setFocused(false);
                    return;
                }
                if (this.selIndex == 2) {
                    this.itemMenu.setBounds(this.detailHomeX, this.detailY + 5, this.rightWidth, attributeFrameImg.getHeight() >> 1);
                    this.itemMenu.setSkillItems(this.game.taskLog.getActiveTasks(0), 6, null, null);
                    return;
                }
                break;
            case 17:
            case 19:
                // Accept starts a nested action only on rows 1 and 3, and only while
                // getActiveTricks returns a list. returnState 0 brings a finished action back to
                // this panel.
                if (this.selIndex != 0 && this.selIndex != 2 && this.role.getActiveTricks() != null) {
                    this.returnState = 0;
                    this.listFocus = false;
                    this.subActive = true;
                    startSubAction(this.selIndex);
                    break;
                }
                return;
            case 18:
                // Leave moves the cursor to the first row and gives focus to the portrait.
                this.selIndex = 0;
                this.listFocus = false;
                this.subActive = false;
                resetSelection();
                return;
            default:
                break;
        }
    }

    /**
     * Scrolls the map view 5 pixels per call. y is clamped to the range -60 to 360 and x to -170
     * to 340, which lets the view pass slightly beyond the grid. Leave returns 1, and -1 keeps the
     * map open.
     */
    private final int handleMapKey(int keyCode) {
        switch (keyCode) {
            case 13:
                this.mapScrollY -= 5;
                if (this.mapScrollY <= -this.cellH) {
                    this.mapScrollY = -this.cellH;
                }
                break;
            case 14:
                this.mapScrollY += 5;
                if (this.mapScrollY >= this.mapMaxY - 2 * this.cellH) {
                    this.mapScrollY = this.mapMaxY - 2 * this.cellH;
                }
                break;
            case 15:
                this.mapScrollX -= 5;
                if (this.mapScrollX <= -2 * this.cellW) {
                    this.mapScrollX = -2 * this.cellW;
                }
                break;
            case 16:
                this.mapScrollX += 5;
                if (this.mapScrollX >= this.mapMaxX - 3 * this.cellW) {
                    this.mapScrollX = this.mapMaxX - 3 * this.cellW;
                }
                break;
            case 18:
                // If the map was opened with return state 100, leave closes the whole menu instead
                // of only going back to a panel.
                if (this.returnState == 100) {
                    exitToMain();
                }
                return 1;
            default:
                break;
        }
        return -1;
    }

    /**
     * Runs the buy/sell detail. It returns 1 when the trade is done or left, and -2 to stay.
     * Before each key, both arrows are shown when the count is non-zero and hidden when it is
     * zero.
     */
    private final int handleBuyKey(int keyCode) {
        if (this.buyCount != 0) {
            this.canDecrease = true;
            this.canIncrease = true;
        } else {
            this.canDecrease = false;
            this.canIncrease = false;
        }
        switch (keyCode) {
            case 13:
            case 15:
                this.buyCount--;
                // The count never drops below 1, except when buying and even one unit costs more
                // than the money, in which case it stays 0.
                if (this.buyCount <= 0) {
                    if (this.buyMode != -1 && this.money < this.unitPrice) {
                        this.buyCount = 0;
                    } else {
                        this.buyCount = 1;
                    }
                    this.canDecrease = false;
                }
                break;
            case 14:
            case 16:
                this.buyCount++;
                switch (this.buyMode) {
                    case -1: {
                        // When selling, the count is capped at the number of that item the
                        // inventory holds. The right arrow goes off at the cap.
                        int count = this.inventory.countItem(this.tradeItem.kind, this.tradeItem.id);
                        if (this.buyCount > count) {
                            this.buyCount--;
                            this.canIncrease = false;
                            break;
                        }
                        if (this.buyCount == count) {
                            this.canIncrease = false;
                        }
                        break;
                    }
                    case 1:
                        // Equipment (kind 1) can only be bought one at a time.
                        if (this.tradeItem.kind == 1) {
                            this.canIncrease = false;
                            if (this.buyCount > 1) {
                                this.buyCount = 1;
                            }
                            break;
                        }
                        // Buying is capped by money. With 250 money and a price of 60 the count
                        // can reach 4 (240). The look-ahead then sees 5 × 60 = 300 > 250 and hides
                        // the arrow, and another press falls back from 5 to 4.
                        if (this.buyCount * this.unitPrice > this.money) {
                            this.buyCount--;
                            this.canIncrease = false;
                        }
                        if (this.canIncrease && (this.buyCount + 1) * this.unitPrice > this.money) {
                            this.canIncrease = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 17:
            case 19: {
                // A zero count is refused but the detail stays open, because -2 does not end the
                // action.
                if (this.buyCount <= 0) {
                    System.out.println("无法执行数量为零的操作");
                    return -2;
                }
                String hint = null;
                switch (this.buyMode) {
                    case -1:
                        hint = "卖出成功";
                        // Equipment (kind 1) is removed one at a time. Other kinds are removed
                        // in one call with the full count.
                        if (this.tradeItem.kind == 1) {
                            for (int i = 0; i < this.buyCount; i++) {
                                this.inventory.removeItem(this.tradeItem, 1);
                            }
                            break;
                        }
                        this.inventory.removeItem(this.tradeItem, this.buyCount);
                        break;
                    case 1:
                        // The affordability check is repeated on accept. When it fails, the
                        // world's coin-purchase question is shown and the detail stays open.
                        if (this.buyCount * this.unitPrice > this.money) {
                            this.world.showMessage(new String[]{"余额不足，是否购买金币？"}, (byte) 6);
                            this.world.dialogQueue.setAnswers(new int[]{0});
                            return -2;
                        }
                        hint = "购买成功";
                        this.inventory.addItem(this.tradeItem, this.buyCount);
                        break;
                    default:
                        break;
                }
                // The sign comes from buyMode. Selling 3 at 40 gives addMoney(-3 × 40 × -1) =
                // +120, and buying the same gives -120.
                this.inventory.addMoney(-this.buyCount * this.unitPrice * this.buyMode);
                this.money = this.inventory.money;
                showMessage(new String[]{hint}, (byte) 1);
                // After a sale the list is rebuilt for the trade category kept in returnState, so
                // the counts and sold-out items update.
                if (this.buyMode == -1) {
                    setupTradeMenu(this.returnState);
                }
                return 1;
            }
            case 18:
                return 1;
            default:
                break;
        }
        return -2;
    }

    /**
     * Four category rows with wrap-around. Each move reloads the list at once through
     * selectCategory.
     */
    private final void handleBagKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                this.selIndex--;
                if (this.selIndex < 0) {
                    this.selIndex = 3;
                }
                selectCategory(this.selIndex);
                return;
            case 14:
            case 16:
                this.selIndex++;
                if (this.selIndex > 3) {
                    this.selIndex = 0;
                }
                selectCategory(this.selIndex);
                return;
            case 17:
            case 19:
                // Accept gives keys to the list. In state 1 the nested branch of handleKey then
                // opens showItemMenu for each pick.
                this.subActive = true;
                this.listFocus = false;
                this.listPanel.active2 = true;
                break;
            case 18:
                // Leave gives focus to the portrait, whose own leave key then closes the bag.
                this.selIndex = 0;
                this.subActive = false;
                this.listFocus = false;
                return;
            default:
                break;
        }
    }

    /**
     * Back leaves the shop for the main view. A confirmed list pick stores the current trade state
     * in returnState and opens the buy/sell detail (state 15). An item that cannot be sold gets
     * the refusal text instead.
     */
    private final void handleTradeKey(int keyCode) {
        if (keyCode == 18) {
            exitToMain();
            return;
        }
        int result;
        // A non-negative result is a picked entry. Any other result leaves the list in charge of
        // the key.
        if ((result = this.listPanel.handleKey(keyCode)) >= 0) {
            switch (this.buyMode) {
                case -1:
                    // isUsable serves as the sell check here, so an item that fails it gets the
                    // refusal text and the detail does not open.
                    if (!((Item2) this.listPanel.getSelected()).isUsable()) {
                        showMessage(new String[]{"此物品不能被卖出！"}, (byte) 1);
                        return;
                    }
                    break;
                default:
                    break;
            }
            this.returnState = this.state;
            this.subActive = true;
            this.listFocus = false;
            openMenuById(15);
        }
    }

    private final void handleEquipKey(int keyCode) {
        // Every key restarts the description scroll, so the tooltip of a newly chosen slot starts
        // from the top.
        this.descScroll = -this.listHeight / 2;
        switch (keyCode) {
            case 13:
                // The six slots form two columns and three rows. Up from slot 1 gives -1 + 6 = 5,
                // down from slot 4 gives 6 % 2 = 0, and down from slot 5 gives 7 % 2 = 1.
                this.selIndex -= 2;
                if (this.selIndex < 0) {
                    this.selIndex += 6;
                    return;
                }
                break;
            case 14:
                this.selIndex += 2;
                if (this.selIndex > 5) {
                    this.selIndex %= 2;
                    return;
                }
                break;
            case 15:
                this.selIndex--;
                if (this.selIndex < 0) {
                    this.selIndex = 5;
                    return;
                }
                break;
            case 16:
                this.selIndex++;
                if (this.selIndex > 5) {
                    this.selIndex = 0;
                    return;
                }
                break;
            case 17:
            case 19:
                this.listFocus = false;
                // Checks whether the slot is filled. Gear slots pass their panel type twice, and
                // treasure slots pass the treasure index (selIndex - 4) with type 6. A filled slot
                // also gets the 卸载 entry.
                if (this.role.getItemAt(this.selIndex < 4 ? panelTypeFor(this.selIndex) : this.selIndex - 4, panelTypeFor(this.selIndex)) == null) {
                    showMessage(new String[]{"装备", "取消"}, (byte) 2);
                    return;
                }
                showMessage(new String[]{"装备", "取消", "卸载"}, (byte) 2);
                break;
            case 18:
                // Leave goes back to the first slot with portrait focus.
                this.listFocus = false;
                this.subActive = false;
                this.selIndex = 0;
                return;
            default:
                break;
        }
    }

    /**
     * Five rows with wrap-around. Accept opens the chosen sub screen, toggles music in place, or
     * moves to the quit prompt.
     */
    private final void handleSystemKey(int keyCode) {
        switch (keyCode) {
            case 13:
            case 15:
                this.selIndex--;
                if (this.selIndex < 0) {
                    this.selIndex = 4;
                    return;
                }
                break;
            case 14:
            case 16:
                this.selIndex++;
                if (this.selIndex > 4) {
                    this.selIndex = 0;
                    return;
                }
                break;
            case 17:
            case 19:
                this.listFocus = false;
                this.subActive = true;
                // returnState 3 makes a finished sub screen come back to this panel with row
                // focus.
                this.returnState = 3;
                switch (this.selIndex) {
                    case 0:
                        openMenuAt(116, 0, 0);
                        return;
                    case 1:
                        openMenuAt(116, 1, 0);
                        return;
                    case 2:
                        openMenuById(117);
                        return;
                    case 3:
                        // The music row does not open anything, so row focus is restored at once.
                        this.listFocus = true;
                        this.subActive = false;
                        Game.musicOn = !Game.musicOn;
                        if (Game.musicOn) {
                            Game.resumeMusic();
                            return;
                        }
                        Game.stopMusic();
                        return;
                    case 4:
                        this.subActive = false;
                        // State 120 is handled before the focus flags in handleKey, so subActive
                        // must be off here for the quit prompt to take keys.
                        this.state = 120;
                        return;
                    default:
                        return;
                }
            case 18:
                this.listFocus = false;
                this.subActive = false;
                // State 109 slides the popup back up and then goes back to the ring menu.
                this.state = 109;
                return;
            default:
                break;
        }
    }

    private final void exitToMain() {
        this.world.resetToMainView();
    }

    public final void paint(Graphics g) {
        // The shared backdrop is skipped for the ring menu, after leaving and for the quit prompt,
        // which paints the whole screen black.
        if (this.state != -1 && this.state != 100 && this.state != 120) {
            FrameRenderer.drawBackground(g);
        }
        // Runs first so a transitional state draws its moving frame. A transition that ends here
        // sets the panel state, which the switch below then draws in the same paint.
        updateTransition(g);
        switch (this.state) {
            case -1:
                drawMainMenu(g);
                break;
            case 0:
            case 4:
            case 6:
                drawItemPanel(g);
                drawMoney(g);
                break;
            case 1:
                drawBagPanel(g);
                drawMoney(g);
                break;
            case 2:
                drawEquipPanel(g);
                drawMoney(g);
                break;
            case 3:
                drawSystemPanel(g);
                break;
            case 7:
                drawMap(g);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
                drawTradeBox(g);
                drawMoney(g);
                break;
            case 15:
                drawTradeBox(g);
                // The detail box sits over the list only while its nested action is active.
                if (this.subActive) {
                    drawBuyDetail(g);
                }
                drawMoney(g);
                break;
            case 116:
                drawSaveSlots(g);
                break;
            case 117:
                drawTextPanel(g);
                break;
            case 120:
                drawQuitConfirm(g);
                break;
            default:
                break;
        }
        // Drawn after the panel so the bar and its captions stay on top. A dialog is drawn last,
        // over everything.
        drawBottomBar(g);
        if (this.modalActive) {
            this.tipPanel.paint(g);
        }
    }

    /**
     * Advances one frame of the current transition. While it is in progress, it draws the moving
     * panel itself. On its last step it snaps positions to their targets and sets the next state.
     */
    private final void updateTransition(Graphics g) {
        switch (this.state) {
            case 101:
                // The target x is 240 - width + 5, and each frame moves 15. With a sprite 83 wide
                // the target is 162: five steps reach 165, one more reaches 150, and the next
                // paint adds 12 to land on 162 exactly.
                if (this.menuSlideX > 240 - this.mainMenu.getSubWidth(0, 0) + 5) {
                    this.menuSlideX -= 15;
                    drawMainMenu(g);
                    return;
                }
                if (this.menuSlideX < 240 - this.mainMenu.getSubWidth(0, 0) + 5) {
                    this.menuSlideX += 240 - this.mainMenu.getSubWidth(0, 0) + 5 - this.menuSlideX;
                    drawMainMenu(g);
                    return;
                }
                // Once the ring sits on its target it becomes interactive, and the highlighted
                // frame is set again because the slide ran in sequence 0.
                this.state = -1;
                this.mainMenu.setFrameIndex(this.menuSelection);
                return;
            case 102:
                // Moves right 15 per frame until past x 240, then marks state 100 and leaves the
                // menu.
                if (this.menuSlideX <= 240) {
                    this.menuSlideX += 15;
                    drawMainMenu(g);
                    return;
                }
                this.state = 100;
                exitToMain();
                return;
            case 103:
            case 105:
                if (this.animStep < 5) {
                    this.animStep++;
                    // Each column moves a fifth of its travel per frame. The portrait moves |240 -
                    // 32| / 5 = 41, the status box |346 - 82| / 5 = 52 and the list |140 + 121| /
                    // 5 = 52 pixels.
                    this.menuX -= Math.abs(240 - this.homeX) / 5;
                    this.infoY -= Math.abs(320 - this.infoHomeY) / 5;
                    this.statusY -= Math.abs(320 + this.titleHeight + this.gap - 2 - this.statusHomeY) / 5;
                    this.listY += Math.abs(this.listHomeY + this.listHeight) / 5;
                    this.detailX += Math.abs(this.detailHomeX + this.rightWidth) / 5;
                    // The fourth frame snaps everything to home, so the animation lasts four
                    // frames, not five.
                    if (this.animStep == 4) {
                        this.menuX = this.homeX;
                        this.infoY = this.infoHomeY;
                        this.statusY = this.statusHomeY;
                        this.listY = this.listHomeY;
                        this.detailX = this.detailHomeX;
                        this.animStep = 0;
                        if (this.state == 103) {
                            this.state = 0;
                            return;
                        }
                        // The bag list is reshaped only here, once the detail column has reached
                        // its home x.
                        this.state = 1;
                        this.listPanel.setBounds(this.detailX - 5, this.detailY + 4, this.rightWidth, this.listHeight - 5);
                        return;
                    }
                    if (this.state == 103) {
                        drawItemPanel(g);
                        return;
                    }
                    drawBagPanel(g);
                    return;
                }
                break;
            case 104:
            case 106:
                // The mirror of the slide-in. Columns move back by the same amounts and are put
                // back at their off-screen starts on frame four.
                if (this.animStep < 5) {
                    this.animStep++;
                    this.menuX += Math.abs(240 - this.homeX) / 5;
                    this.infoY += Math.abs(320 - this.infoHomeY) / 5;
                    this.statusY += Math.abs(320 + this.titleHeight + this.gap - 2 - this.statusHomeY) / 5;
                    this.listY -= Math.abs(this.listHomeY + this.listHeight) / 5;
                    this.detailX -= Math.abs(this.detailHomeX + this.rightWidth) / 5;
                    if (this.animStep == 4) {
                        this.menuX = 240;
                        this.infoY = 320;
                        this.statusY = 320 + this.titleHeight + this.gap - 2;
                        this.listY = -this.listHeight;
                        this.detailX = -this.rightWidth;
                        this.animStep = 0;
                        this.state = 101;
                        // Goes back to the ring in its idle sequence. State 101 then plays the
                        // ring's own slide-in.
                        this.mainMenu.setSequence(0);
                        return;
                    }
                    if (this.state == 104) {
                        drawItemPanel(g);
                        return;
                    }
                    drawBagPanel(g);
                    return;
                }
                break;
            case 107:
                if (this.animStep < 5) {
                    this.animStep++;
                    this.menuX -= Math.abs(240 - this.homeX) / 5;
                    this.infoY -= Math.abs(320 - this.infoHomeY) / 5;
                    this.statusY -= Math.abs(320 + this.titleHeight + this.gap - 2 - this.statusHomeY) / 5;
                    this.listY += Math.abs(this.listHomeY + this.listHeight) / 5;
                    // The equipment column moves |113 + 92| / 5 = 41 pixels per frame toward
                    // equipTargetX.
                    this.equipX += Math.abs(this.equipTargetX + this.detailWidth) / 5;
                    if (this.animStep == 4) {
                        this.menuX = this.homeX;
                        this.infoY = this.infoHomeY;
                        this.statusY = this.statusHomeY;
                        this.listY = this.listHomeY;
                        this.equipX = this.equipTargetX;
                        this.animStep = 0;
                        this.state = 2;
                        return;
                    }
                    drawEquipPanel(g);
                    return;
                }
                break;
            case 108:
                if (this.animStep < 5) {
                    this.animStep++;
                    this.menuX += Math.abs(240 - this.homeX) / 5;
                    this.infoY += Math.abs(320 - this.infoHomeY) / 5;
                    this.statusY += Math.abs(320 + this.titleHeight + this.gap - 2 - this.statusHomeY) / 5;
                    this.listY -= Math.abs(this.listHomeY + this.listHeight) / 5;
                    this.equipX -= Math.abs(this.equipTargetX + this.detailWidth) / 5;
                    if (this.animStep == 4) {
                        this.menuX = 240;
                        this.infoY = 320;
                        this.statusY = 320 + this.titleHeight + this.gap - 2;
                        this.listY = -this.listHeight;
                        this.equipX = -this.detailWidth;
                        this.animStep = 0;
                        this.state = 101;
                        this.mainMenu.setSequence(0);
                        return;
                    }
                    drawEquipPanel(g);
                    return;
                }
                break;
            case 109:
                if (this.animStep < 5) {
                    this.animStep++;
                    // Raises the popup |-202 - 56| / 5 = 51 pixels per frame and puts it back at
                    // -202 on the fourth frame.
                    this.popupY -= Math.abs(-this.popupHeight - originY) / 5;
                    if (this.animStep == 4) {
                        this.popupY = -this.popupHeight;
                        this.animStep = 0;
                        this.state = 101;
                        this.mainMenu.setSequence(0);
                        return;
                    }
                    drawSystemPanel(g);
                    return;
                }
                break;
            case 110:
                if (this.animStep < 4) {
                    this.animStep++;
                    // The drop speeds up by 50, 90 and 130 pixels, taking the popup from -202 to
                    // 68. The fourth frame snaps it to the home y, 56, and opens state 3.
                    this.popupY += 50 + ((this.animStep - 1) * 40);
                    if (this.animStep == 4) {
                        this.popupY = this.infoHomeY;
                        this.animStep = 0;
                        this.state = 3;
                        return;
                    }
                    drawSystemPanel(g);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the ring and its four captions. While an entry is opening it also steps the animation,
     * and once the animation has held its last frame it opens the chosen panel.
     */
    private final void drawMainMenu(Graphics g) {
        if (this.menuOpening) {
            // wait two extra passes at the last frame before opening the chosen panel
            if (this.menuEndCount >= 2) {
                this.animStep = 0;
                // Entries 1 to 4 become modes 0 to 3. Those modes start the transitions 103, 105,
                // 107 and 110.
                openMenuAt(this.menuSelection - 1, -1, -1);
                this.menuOpening = false;
                this.menuSlideX = 240;
                this.menuEndCount = 0;
            } else {
                this.mainMenu.nextFrame();
                if (this.mainMenu.frameIndex >= this.mainMenu.getFrameCount() - 1) {
                    this.menuEndCount++;
                }
            }
        }
        // Subtraction comes before the shift, so the ring is centred vertically at (320 - height)
        // / 2.
        this.mainMenu.setPosition(this.menuSlideX, 320 - this.mainMenu.getSubHeight(0, 0) >> 1);
        this.mainMenu.paint(g);
        // Caption rows are 34 pixels apart, starting 30 pixels below the ring's top. Each uses
        // title frame i, centred in its row.
        for (int i = 0; i < 4; i++) {
            GameUtils.drawFrame(g, titleWordImg, this.menuSlideX + (this.mainMenu.getBoundsWidth() - titleWordImg.getWidth()) / 2, (320 - this.mainMenu.getSubHeight(0, 0) >> 1) + 30 + (34 - titleWordImg.getHeight() / 7 >> 1) + i * 34, titleWordImg.getWidth(), titleWordImg.getHeight() / 7, i, 0);
        }
    }

    /**
     * Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the two bars sit in the lower
     * corners. Their captions are frames 0 and 1 of a four-frame strip.
     */
    private final void drawBottomBar(Graphics g) {
        if (this.showLeftBar) {
            g.drawImage(bottomBarImg, 0, 320, 36);
            GameUtils.drawFrame(g, menuWordsImg, (bottomBarImg.getWidth() - menuWordsImg.getWidth()) >> 1, 320 - bottomBarImg.getHeight() + ((-(menuWordsImg.getHeight() / 4) + bottomBarImg.getHeight()) >> 1), menuWordsImg.getWidth(), menuWordsImg.getHeight() / 4, 0, 0);
        }
        if (this.showRightBar) {
            g.drawImage(bottomBarImg, 240, 320, 40);
            GameUtils.drawFrame(g, menuWordsImg, 240 - bottomBarImg.getWidth() + ((-menuWordsImg.getWidth() + bottomBarImg.getWidth()) >> 1), 320 - bottomBarImg.getHeight() + ((-(menuWordsImg.getHeight() / 4) + bottomBarImg.getHeight()) >> 1), menuWordsImg.getWidth(), menuWordsImg.getHeight() / 4, 1, 0);
        }
    }

    private final void drawMoney(Graphics g) {
        if (this.moneyIcon == null) {
            this.moneyIcon = new SpriteAnimation(GameUtils.loadImage("/res/ui/money.png"), 2, 0, -1);
            this.moneyIcon.frameDelay = 120;
            this.moneyIcon.start();
        }
        // Centres icon, gap and digits. For 1234 money, 7-pixel digits and a 16-pixel icon this
        // gives (240 - 28 - 16 - 5) >> 1 = 95.
        int x = 240 - Integer.toString(this.inventory.money).length() * numFont.getWidth() / 11 - this.moneyIcon.getWidth() - 5 >> 1;
        int y = 320 - this.moneyIcon.getHeight() - 5;
        this.moneyIcon.setPosition(x, y);
        this.moneyIcon.render(g);
        GameUtils.drawNumber(g, numFont, this.inventory.money, x + this.moneyIcon.getWidth() + 5, y + (this.moneyIcon.getHeight() - numFont.getHeight()) / 2, 11);
    }

    /**
     * Draws the item panel's four columns, then the detail content for the current row:
     * attributes, skills with a tooltip, tasks, or the current map with the marquee hint.
     */
    private final void drawItemPanel(Graphics g) {
        drawInfoFrame(g);
        drawStatusWords(g);
        drawStatBox(g);
        g.setColor(34, 0, 54);
        g.fillRect(this.detailX + 2, this.detailY + 2, this.rightWidth - 4, this.listHeight - 4);
        // Row 0 uses five stacked attribute frames for its values. Row 1 has no frame because the
        // skill list fills the column.
        if (this.selIndex != 1) {
            g.drawImage(attributeFrameImg, this.detailX + 9, this.detailY + 9, 0);
        }
        if (this.selIndex == 0) {
            g.drawImage(attributeFrameImg, this.detailX + 9, this.detailY + attributeFrameImg.getHeight() + 2 + 9, 0);
            g.drawImage(attributeFrameImg, this.detailX + 9, this.detailY + (attributeFrameImg.getHeight() + 2) * 2 + 9, 0);
            g.drawImage(attributeFrameImg, this.detailX + 9, this.detailY + (attributeFrameImg.getHeight() + 2) * 3 + 9, 0);
            g.drawImage(attributeFrameImg, this.detailX + 9, this.detailY + (attributeFrameImg.getHeight() + 2) * 4 + 9, 0);
        }
        Game.frameRenderer.drawAttributeFrame(g, this.detailX, this.detailY, this.rightWidth, this.listHeight);
        switch (this.selIndex) {
            case 0:
                drawStatusAt(g);
                return;
            case 1:
                // The skill list is clipped to the detail column. The tooltip is drawn inside the
                // same clip, and the clip is reset to the full screen afterwards.
                g.setClip(this.detailHomeX, this.detailY, this.rightWidth - 10, this.listHeight);
                this.itemMenu.paint(g);
                if (this.selIndex == 1 && this.itemMenu.focused) {
                    int y;
                    // The 104-pixel tooltip goes below the cursor. If it would reach the bottom
                    // bar, it is drawn 109 pixels above the cursor's y instead.
                    if ((y = this.itemMenu.getCursorY() + 5 + iconFrameImg.getHeight()) + 104 > 320 - bottomBarImg.getHeight()) {
                        y = this.itemMenu.getCursorY() - 104 - 5;
                    }
                    Game.frameRenderer.drawTipFrame(g, originX, y, 172, 104);
                    this.itemMenu.paintDescription(g, originX, y + 15, 156, 69);
                }
                g.setClip(0, 0, 240, 320);
                return;
            case 2:
                this.itemMenu.paint(g);
                this.itemMenu.paintDescription(g, this.detailHomeX, this.detailY + 25, this.rightWidth - 10, this.listHeight - 25 - GameUtils.fontHeight);
                return;
            case 3:
                g.setColor(16748092);
                // The four-character heading is centred inside the attribute frame width using the
                // fixed character width.
                g.drawString("查看地图", this.detailHomeX + 11 + (attributeFrameImg.getWidth() - 4 * GameUtils.charWidth) / 2, this.detailY + 10, 20);
                g.setColor(16777215);
                g.drawString("当前地图:", this.detailHomeX + 10, this.detailY + 30, 20);
                g.drawString(BoundsFactory.getMapName(GameWorld.mapId), this.detailHomeX + 10, this.detailY + 30 + GameUtils.fontHeight, 20);
                g.setColor(16777199);
                drawMarquee(g, attributeFrameImg.getWidth(), this.detailHomeX + 10, this.detailY + 30 + 3 * GameUtils.fontHeight);
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls the text right to left one pixel per paint inside a clip. When the text has fully
     * left, the cycle restarts: a 100-pixel box with 60-pixel text repeats every 160 paints.
     */
    private final void drawMarquee(Graphics g, int width, int x, int y) {
        if (!this.marqueeOn) {
            return;
        }
        g.setColor(65280);
        g.setFont(GameUtils.defaultFont);
        if (this.marqueeTick >= width + this.marqueeWidth) {
            this.marqueeTick = 0;
        }
        g.setClip(x, y, width, GameUtils.defaultFont.getHeight());
        g.drawString(this.marqueeText, (x + width) - this.marqueeTick, y, 20);
        g.setClip(0, 0, 240, 320);
        this.marqueeTick++;
    }

    /**
     * A null text turns the marquee off. Otherwise its width is measured once here so drawMarquee
     * knows when a cycle ends.
     */
    private final void setMarquee(String text) {
        this.marqueeText = text;
        if (this.marqueeText == null) {
            this.marqueeOn = false;
            return;
        }
        this.marqueeOn = true;
        this.marqueeWidth = GameUtils.defaultFont.stringWidth(this.marqueeText);
    }

    /**
     * Draws every node that overlaps the 176x208 viewport, with its frame, neighbour stubs,
     * captions and task marker, then the marker legend and the marquee below.
     */
    private final void drawMap(Graphics g) {
        g.setColor(899072);
        // The legend square uses the same colour that marks the node with the current map.
        g.fillRect(originX, originY - GameUtils.fontHeight - 5, GameUtils.charWidth, GameUtils.fontHeight);
        g.setColor(16754688);
        g.drawString("当前所处的场景", originX + GameUtils.charWidth + 5, originY - GameUtils.fontHeight - 5, 0);
        g.setClip(originX, originY, 176, 208);
        // Picks the fill colour. The node containing GameWorld.mapId gets the highlight colour,
        // and every other node gets the default colour.
        for (int i2 = 0; i2 < this.mapNodes.length; i2++) {
            for (int j = 2; j < this.mapNodes[i2].length; j++) {
                if (GameWorld.mapId == this.mapNodes[i2][j]) {
                    g.setColor(899072);
                    break;
                }
                g.setColor(94293);
            }
            // Checks that the node's cell rectangle overlaps the viewport, so off-screen nodes
            // draw nothing, not even their task marker.
            if ((this.mapNodes[i2][0] * this.cellW) + this.cellW > this.mapScrollX && this.mapNodes[i2][0] * this.cellW < this.mapScrollX + this.mapViewW && (this.mapNodes[i2][1] * this.cellH) + this.cellH > this.mapScrollY && this.mapNodes[i2][1] * this.cellH < this.mapScrollY + this.mapViewH) {
                // Nodes whose caption map is 16 or 3 also draw a fixed L-shaped path: down half a
                // cell, then 1.5 cells across. It starts inside grid column 1 at row 5 and does
                // not depend on where the node is.
                if (this.mapNodes[i2][2] == 16 || this.mapNodes[i2][2] == 3) {
                    int oldColor = g.getColor();
                    g.setColor(12237498);
                    g.fillRect(this.cellW - this.mapScrollX + originX + 5 + this.cellW / 2, 4 * this.cellH - this.mapScrollY + originY + this.cellH, 2, this.cellH / 2);
                    g.fillRect(this.cellW - this.mapScrollX + originX + 5 + this.cellW / 2, 4 * this.cellH - this.mapScrollY + originY + this.cellH * 3 / 2, this.cellW * 3 / 2 - 3, 2);
                    g.setColor(oldColor);
                }
                // Screen position = grid × cell - scroll + origin. Column 3 with scrollX 197 lands
                // at 255 - 197 + 32 = 90.
                g.fillRect((this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX, (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY, this.cellW, this.cellH);
                g.setColor(12237498);
                g.drawRect((this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX, (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY, this.cellW, this.cellH);
                // The outline is drawn, then the node colour is chosen again, so the connector
                // stubs below use the node's own colour.
                for (int j2 = 2; j2 < this.mapNodes[i2].length; j2++) {
                    if (GameWorld.mapId == this.mapNodes[i2][j2]) {
                        g.setColor(899072);
                        break;
                    }
                    g.setColor(94293);
                }
                // connectors towards neighbouring nodes
                for (int jPos = 0; jPos < this.mapNodes.length; jPos++) {
                    boolean show = true;
                    // Left stubs are left out for the nodes at (4,4) and (4,5), and right stubs
                    // for (3,4) and (3,5). Up stubs from row 2 and down stubs from row 1 are left
                    // out when the neighbour is in column 1, 2, 4 or 5. Stubs sit 3/8 along the
                    // edge and differ in length.
                    if (this.mapNodes[i2][0] == 4 && (this.mapNodes[i2][1] == 4 || this.mapNodes[i2][1] == 5)) {
                        show = false;
                    }
                    if (show && this.mapNodes[i2][0] - 1 >= -1 && this.mapNodes[jPos][0] == this.mapNodes[i2][0] - 1 && this.mapNodes[jPos][1] == this.mapNodes[i2][1]) {
                        g.drawRect((this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX, (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY + ((this.cellH * 3) / 8), 4, this.cellH >> 2);
                    }
                    boolean show2 = true;
                    if (this.mapNodes[i2][1] - 1 >= 0) {
                        if (this.mapNodes[i2][1] == 2 && (this.mapNodes[jPos][0] == 1 || this.mapNodes[jPos][0] == 2 || this.mapNodes[jPos][0] == 4 || this.mapNodes[jPos][0] == 5)) {
                            show2 = false;
                        }
                        if (show2 && this.mapNodes[jPos][0] == this.mapNodes[i2][0] && this.mapNodes[jPos][1] == this.mapNodes[i2][1] - 1) {
                            g.drawRect((this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX + ((this.cellW * 3) / 8), (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY, this.cellW >> 2, 4);
                        }
                    }
                    boolean show3 = true;
                    if (this.mapNodes[i2][0] == 3 && (this.mapNodes[i2][1] == 4 || this.mapNodes[i2][1] == 5)) {
                        show3 = false;
                    }
                    if (show3 && this.mapNodes[jPos][0] == this.mapNodes[i2][0] + 1 && this.mapNodes[jPos][1] == this.mapNodes[i2][1]) {
                        g.drawRect((this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX + this.cellW - 4, (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY + ((this.cellH * 3) / 8), 4, this.cellH >> 1);
                    }
                    boolean show4 = true;
                    if (this.mapNodes[i2][1] == 1 && (this.mapNodes[jPos][0] == 1 || this.mapNodes[jPos][0] == 2 || this.mapNodes[jPos][0] == 4 || this.mapNodes[jPos][0] == 5)) {
                        show4 = false;
                    }
                    if (show4 && this.mapNodes[jPos][0] == this.mapNodes[i2][0] && this.mapNodes[jPos][1] == this.mapNodes[i2][1] + 1) {
                        g.drawRect((this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX + ((this.cellW * 3) / 8), (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY + this.cellH - 4, this.cellW >> 1, 4);
                    }
                }
                g.setColor(0);
                // The caption is centred with the fixed character width. Six specific map names
                // also get a fixed second caption line below it.
                String name = BoundsFactory.getMapName(this.mapNodes[i2][2]);
                g.drawString(name, (this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX + ((this.cellW - (GameUtils.charWidth * name.length())) / 2), (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY + ((this.cellH - GameUtils.fontHeight) / 2), 20);
                String landmark;
                if (name.equals("五一路")) {
                    landmark = "比目鱼大厦";
                } else if (name.equals("曙光路")) {
                    landmark = "工厂";
                } else if (name.equals("解放路")) {
                    landmark = "剑道馆";
                } else if (name.equals("八一路")) {
                    landmark = "超市";
                } else if (name.equals("劳动路")) {
                    landmark = "蛋糕店";
                } else if (name.equals("人民路")) {
                    landmark = "收债工司";
                } else {
                    landmark = null;
                }
                if (landmark != null) {
                    g.drawString(landmark, (this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX + ((this.cellW - (GameUtils.charWidth * landmark.length())) / 2), (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY + ((this.cellH - GameUtils.fontHeight) / 2) + GameUtils.fontHeight + 2, 20);
                }
                // Moves the marker onto a visible node whose task list contains the current task
                // id. If none is visible, it keeps the legend position from the last paint, just
                // below the clip.
                int taskMap = this.game.taskLog.getCurrentTaskId();
                for (int j3 = 0; j3 < this.mapNodeBoxes[i2].length; j3++) {
                    if (this.mapNodeBoxes[i2][j3] == taskMap) {
                        int pointX = (this.mapNodes[i2][0] * this.cellW) - this.mapScrollX + originX + ((this.cellW - (pointImg.getWidth() / 4)) / 2);
                        int pointY = (this.mapNodes[i2][1] * this.cellH) - this.mapScrollY + originY + ((this.cellH - pointImg.getHeight()) / 2);
                        this.pointSprite.setPosition(pointX, pointY);
                        break;
                    }
                }
            }
        }
        // The marker advances one frame per paint. It is drawn once inside the clip and again,
        // after the clip is reset, as the legend under the map.
        this.pointSprite.nextFrame();
        this.pointSprite.paint(g);
        g.setColor(46335);
        g.drawRect(originX, originY, 175, 207);
        g.drawRect(originX + 1, originY + 1, 173, 205);
        this.pointSprite.setPosition(originX, originY + 208);
        g.setClip(0, 0, 240, 320);
        this.pointSprite.paint(g);
        g.setColor(16754688);
        g.drawString("完成任务的场景", originX + 5 + this.pointSprite.getWidth(), originY + 208, 0);
        drawMarquee(g, 240 - bottomBarImg.getWidth() * 2 - 10, bottomBarImg.getWidth() + 5, 320 - bottomBarImg.getHeight() + (bottomBarImg.getHeight() - GameUtils.fontHeight) / 2);
    }

    /**
     * The bag list is painted only once its column has reached its home y, so it is never drawn
     * mid-slide. With subActive set, a detail box follows the selection and flips above it near
     * the bottom bar.
     */
    private final void drawBagPanel(Graphics g) {
        drawInfoFrame(g);
        drawStatusWords(g);
        drawEquipGrid(g);
        drawStatusBg(g);
        if (this.listPanel != null && this.listY == this.listHomeY) {
            this.listPanel.paint(g);
        }
        if (this.subActive && !this.modalActive) {
            int y;
            // Example: with the selection at y 200 and a 24-pixel icon frame, the box would end at
            // 338, which passes the bar. It moves up to 200 - 109 = 91.
            if ((y = this.listPanel.getSelectedY() + iconFrameImg.getHeight() + 10) + 104 > 320 - bottomBarImg.getHeight()) {
                y = this.listPanel.getSelectedY() - 104 - 5;
            }
            this.listPanel.paintPanel(g, originX + 10, y, 176, 104);
        }
    }

    /**
     * While not in a sub list, the equipment slots are drawn. Inside one, the candidate list is
     * drawn with a detail box placed the same way as in the bag panel.
     */
    private final void drawEquipPanel(Graphics g) {
        drawInfoFrame(g);
        drawStatusWords(g);
        drawStatBlock(g);
        g.setColor(34, 0, 54);
        g.fillRect(this.equipX + 2, this.detailY + 2, this.detailWidth - 4, this.listHeight - 4);
        Game.frameRenderer.drawEquipFrame(g, this.equipX, this.detailY, this.detailWidth, this.listHeight);
        if (!this.subActive) {
            drawEquipDetail(g);
            return;
        }
        this.listPanel.paint(g);
        int y;
        if ((y = this.listPanel.getSelectedY() + iconFrameImg.getHeight() + 5) + 104 > 320 - bottomBarImg.getHeight()) {
            y = this.listPanel.getSelectedY() - 104 - 5;
        }
        this.listPanel.paintPanel(g, originX + 10, y, 176, 104);
    }

    /**
     * Draws the popup with five row frames spaced by frame height + 10, the cursor on row selIndex
     * and the five captions from a five-frame strip. The two decorative lines are 18 segments
     * each.
     */
    private final void drawSystemPanel(Graphics g) {
        Game.frameRenderer.drawPanel(g, this.popupX, this.popupY, this.popupWidth, this.popupHeight);
        FrameRenderer.drawTitleBar(g, this.popupX + 19, this.popupY - 10, 128, 31);
        GameUtils.drawFrame(g, titleWordImg, this.popupX + 19 + ((128 - titleWordImg.getWidth()) / 2), this.popupY + (30 - titleWordImg.getHeight() / 7) / 2 - 12, titleWordImg.getWidth(), titleWordImg.getHeight() / 7, 3, 0);
        g.drawImage(systemLine2, this.popupX + 42, this.popupY + 15, 0);
        g.drawImage(systemLine2, this.popupX + 121, this.popupY + 15, 0);
        for (int i = 0; i < 18; i++) {
            g.drawImage(systemLine1, this.popupX + 43, this.popupY + 30 + systemFrameImg.getHeight() + systemLine1.getHeight() * i, 0);
            g.drawImage(systemLine1, this.popupX + 122, this.popupY + 30 + systemFrameImg.getHeight() + systemLine1.getHeight() * i, 0);
        }
        for (int i2 = 0; i2 < 5; i2++) {
            g.drawImage(systemFrameImg, this.popupX + ((this.popupWidth - systemFrameImg.getWidth()) / 2), this.popupY + 30 + (i2 * (systemFrameImg.getHeight() + 10)), 0);
        }
        g.drawImage(chooseCursorImg, this.popupX + ((this.popupWidth - systemFrameImg.getWidth()) / 2) + ((systemFrameImg.getWidth() - chooseCursorImg.getWidth()) / 2), this.popupY + 34 + (this.selIndex * (systemFrameImg.getHeight() + 10)), 0);
        for (int i3 = 0; i3 < 5; i3++) {
            GameUtils.drawFrame(g, systemWordImg, this.popupX + ((this.popupWidth - systemWordImg.getWidth()) / 2), this.popupY + 30 + (i3 * (systemFrameImg.getHeight() + 10)) + ((systemFrameImg.getHeight() - (systemWordImg.getHeight() / 5)) / 2), systemWordImg.getWidth(), systemWordImg.getHeight() / 5, i3, 0);
        }
    }

    /**
     * Fills the attribute frames of row 0: four labels, the treasure label with one icon per role
     * type, then level and stats through drawStatIconsAlt.
     */
    public final void drawStatusAt(Graphics g) {
        GameUtils.drawFrame(g, attributeWordImg, this.detailX + 12, this.detailY + 12, attributeWordImg.getWidth(), attributeWordImg.getHeight() / 7, 0, 0);
        GameUtils.drawFrame(g, attributeWordImg, this.detailX + 12, this.detailY + attributeFrameImg.getHeight() + 2 + 12, attributeWordImg.getWidth(), attributeWordImg.getHeight() / 7, 1, 0);
        GameUtils.drawFrame(g, attributeWordImg, this.detailX + 12, this.detailY + (attributeFrameImg.getHeight() + 2) * 2 + 12, attributeWordImg.getWidth(), attributeWordImg.getHeight() / 7, 2, 0);
        GameUtils.drawFrame(g, attributeWordImg, this.detailX + 12, this.detailY + (attributeFrameImg.getHeight() + 2) * 3 + 12, attributeWordImg.getWidth(), attributeWordImg.getHeight() / 7, 3, 0);
        GameUtils.drawFrame(g, sqWordsImg, this.detailX + 15, this.detailY + (attributeFrameImg.getHeight() + 2) * 4 + 10 + ((attributeFrameImg.getHeight() - (sqWordsImg.getHeight() / 2)) / 2), sqWordsImg.getWidth(), sqWordsImg.getHeight() >> 1, 1, 0);
        for (int i = 0; i < this.role.types.length; i++) {
            // Icons are two icon widths apart, because the 7-frame strip's width times 2/7 is two
            // frames.
            GameUtils.drawFrame(g, shengQiIcon, this.detailX + 20 + sqWordsImg.getWidth() + (i * ((shengQiIcon.getWidth() * 2) / 7)), this.detailY + (attributeFrameImg.getHeight() + 2) * 4 + 12, shengQiIcon.getWidth() / 7, shengQiIcon.getHeight(), mapWordIndex(this.role.getType(i)), 2);
        }
        drawStatIconsAlt(g, this.detailX + 42, this.detailY + 14);
    }

    /**
     * Type 0 uses frame 6 of the seven-frame icon strip. Every other type uses its own number as
     * the frame.
     */
    private final int mapWordIndex(int word) {
        switch (word) {
            case 0:
                return 6;
            default:
                return word;
        }
    }

    /**
     * The bag's detail backdrop. The list is drawn over it only once the column is home.
     */
    public final void drawStatusBg(Graphics g) {
        g.setColor(34, 0, 54);
        g.fillRect(this.detailX + 2, this.detailY + 2, this.rightWidth - 4, this.listHeight - 4);
        Game.frameRenderer.drawAttributeFrame(g, this.detailX, this.detailY, this.rightWidth, this.listHeight);
    }

    /**
     * Draws the equipment column: four gear slots in a 2×2 grid, a divider, the two animated
     * treasure slots and, with row focus, the cursor plus a tooltip for worn gear.
     */
    public final void drawEquipDetail(Graphics g) {
        g.drawImage(uiEquipDi, this.equipX + ((this.detailWidth - (2 * uiEquipDi.getWidth())) / 2), this.detailY + 5, 0);
        g.drawImage(equipDiCopy, this.equipX + ((this.detailWidth - (2 * uiEquipDi.getWidth())) / 2) + uiEquipDi.getWidth(), this.detailY + 5, 0);
        for (int i = 0; i < 4; i++) {
            // With a 24-pixel icon frame, slots sit at equipX + 22 and 50 pixels further right.
            // Rows are 48 pixels apart.
            int slotX = this.equipX + (iconFrameImg.getWidth() / 2) + 10 + ((i % 2) * ((iconFrameImg.getWidth() * 5) / 2 - 10));
            int slotY = this.detailY + 15 + ((i / 2) * (iconFrameImg.getHeight() * 2));
            g.drawImage(iconFrameImg, slotX, slotY, 0);
            Equipment item;
            if ((item = this.role.getItemAt(panelTypeFor(i), panelTypeFor(i))) != null) {
                GameUtils.drawFrame(g, equipIconImg, slotX + 2, slotY + 2, BuyList.iconWidth, BuyList.iconHeight, item.rank, 2);
            }
        }
        int x = this.equipX + 10;
        g.setColor(3758467);
        g.fillRect(x, this.detailY + 10 + (4 * iconFrameImg.getHeight()), this.rightWidth - 32, 2);
        GameUtils.drawFrame(g, sqWordsImg, x, this.detailY + 20 + (4 * iconFrameImg.getHeight()), sqWordsImg.getWidth(), sqWordsImg.getHeight() >> 1, 0, 0);
        int x2 = x + (sqWordsImg.getWidth() + (iconFrameImg.getWidth() / 2));
        g.drawImage(iconFrameImg, x2, this.detailY + 15 + (4 * iconFrameImg.getHeight()), 0);
        // Treasure sprites are drawn only when loadRoleLists or handleEquipChoice has built them.
        // A null entry leaves the slot empty.
        if (godSprites != null && godSprites[this.role.roleId - 1] != null && godSprites[this.role.roleId - 1][0] != null) {
            godSprites[this.role.roleId - 1][0].setPosition(x2 + ((iconFrameImg.getWidth() - godSprites[this.role.roleId - 1][0].getWidth()) / 2), this.detailY + 15 + (4 * iconFrameImg.getHeight()) + ((iconFrameImg.getHeight() - godSprites[this.role.roleId - 1][0].getHeight()) / 2));
            // Advancing on every fourth frameTick slows the animation. frameTick only grows while
            // animateGods is set, so the sprites otherwise stay still.
            if (this.frameTick % 4 == 0) {
                godSprites[this.role.roleId - 1][0].nextFrame();
            }
            godSprites[this.role.roleId - 1][0].paint(g);
        }
        int x3 = x2 + (iconFrameImg.getWidth() + 5);
        g.drawImage(iconFrameImg, x3, this.detailY + 15 + (4 * iconFrameImg.getHeight()), 0);
        if (godSprites != null && godSprites[this.role.roleId - 1] != null && godSprites[this.role.roleId - 1][1] != null) {
            godSprites[this.role.roleId - 1][1].setPosition(x3 + ((iconFrameImg.getWidth() - godSprites[this.role.roleId - 1][1].getWidth()) / 2), this.detailY + 15 + (4 * iconFrameImg.getHeight()) + ((iconFrameImg.getHeight() - godSprites[this.role.roleId - 1][1].getHeight()) / 2));
            if (this.frameTick % 4 == 0) {
                godSprites[this.role.roleId - 1][1].nextFrame();
            }
            godSprites[this.role.roleId - 1][1].paint(g);
        }
        if (this.listFocus) {
            Equipment slotItem = null;
            if (this.selIndex < 4) {
                this.cursorSprite.setPosition(this.equipX + (iconFrameImg.getWidth() / 2) + 11 + ((this.selIndex % 2) * ((iconFrameImg.getWidth() * 5) / 2 - 10)), this.detailY + 16 + ((this.selIndex / 2) * (iconFrameImg.getHeight() * 2)));
                slotItem = this.role.getItemAt(panelTypeFor(this.selIndex), panelTypeFor(this.selIndex));
            } else {
                // The treasure cursor is placed relative to the second slot: selIndex 5 gives x3 +
                // 1, and 4 gives x3 - iconWidth - 4, which is the first slot's x + 1.
                this.cursorSprite.setPosition(x3 + ((this.selIndex - 5) * (iconFrameImg.getWidth() + 5)) + 1, this.detailY + 16 + (4 * iconFrameImg.getHeight()));
            }
            this.cursorSprite.render(g);
            // Only gear slots fill slotItem, so treasure slots get no tooltip here. drawStatBlock
            // shows their text instead.
            if (slotItem != null) {
                Game.frameRenderer.drawTipFrame(g, originX, this.cursorSprite.y + this.cursorSprite.getHeight(), 176, 104);
                GameUtils.drawTextLines(g, slotItem.descLines, originX + 10, this.cursorSprite.y + this.cursorSprite.getHeight() + 25, 156, 74, slotItem.effectIds, this.descScroll);
                g.setColor(GameUtils.defaultColor);
                g.drawString(slotItem.name, originX + 5, this.cursorSprite.y + this.cursorSprite.getHeight() + 5, 0);
                g.drawString(new StringBuffer().append("等级：").append(slotItem.requiredLevel).toString(), (originX + 176) - 5, this.cursorSprite.y + this.cursorSprite.getHeight() + 5, 24);
                // The description scrolls one pixel per paint from -60 to 104, then starts over.
                this.descScroll++;
                if (this.descScroll > 104) {
                    this.descScroll = -this.listHeight / 2;
                }
            }
        }
    }

    /**
     * Draws the portrait box: the role's head clipped to the box, the name frame, a cursor when
     * the portrait has focus, and the role's name caption.
     */
    private final void drawInfoFrame(Graphics g) {
        g.setColor(86, 29, 2);
        g.fillRect(this.menuX + 2, this.menuY + 2, this.panelWidth - 4, this.panelHeight - 4);
        g.setClip(this.menuX + 2, this.menuY + 2, this.panelWidth - 4, this.panelHeight - 14);
        int headX = originX;
        // Roles 1 and 2 are drawn 5 pixels further left than the others.
        switch (this.role.roleId) {
            case 1:
            case 2:
                headX -= 5;
                break;
            default:
                break;
        }
        g.drawImage(headImages[this.role.roleId - 1], headX, originY - 25, 20);
        g.setClip(0, 0, 176, 208);
        g.drawImage(nameFrameImg, this.menuX + 5, this.menuY + this.panelHeight - 27, 0);
        Game.frameRenderer.drawPortraitFrame(g, this.menuX, this.menuY, this.panelWidth, this.panelHeight);
        // The cursor appears only when keys go to handleRoleKey, that is with no row list, nested
        // widget or dialog active.
        if (!this.listFocus && !this.subActive && !this.modalActive) {
            g.setClip(this.menuX + 7, this.menuY + this.panelHeight - 27, nameFrameImg.getWidth() - 4, nameFrameImg.getHeight());
            g.drawImage(chooseCursorImg, this.menuX + 5 + ((nameFrameImg.getWidth() - chooseCursorImg.getWidth()) / 2), this.menuY + this.panelHeight - 27 + ((nameFrameImg.getHeight() - chooseCursorImg.getHeight()) / 2), 0);
        }
        GameUtils.drawFrame(g, nameWordImg, this.menuX + 5 + ((nameFrameImg.getWidth() - nameWordImg.getWidth()) / 2), this.menuY + this.panelHeight - 27 + ((nameFrameImg.getHeight() - (nameWordImg.getHeight() / 3)) / 2), nameWordImg.getWidth(), nameWordImg.getHeight() / 3, roleFaceIndex(this.role.roleId), 0);
    }

    /**
     * Picks the name frame: roles 1 and 2 use their own id, and role 3 and any other id use frame
     * 0.
     */
    private final int roleFaceIndex(int roleId) {
        switch (roleId) {
            case 1:
            case 2:
                return roleId;
            case 3:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Draws the title bar and the status box. The title frame follows the state, so panels 0 to 2
     * show captions 0 to 2, and state 4 or any state from 7 up shows caption 0.
     */
    private final void drawStatusWords(Graphics g) {
        g.setColor(16, 48, 90);
        g.fillRect(this.statusX + 2, this.statusY + 2, this.rightWidth - 4, this.statusHeight - 4);
        FrameRenderer.drawTitleBar(g, this.infoX, this.infoY, 103, 26);
        Game.frameRenderer.drawStatusFrame(g, this.statusX, this.statusY, this.rightWidth, this.statusHeight);
        int icon = this.state;
        if (this.state == 4) {
            icon = 0;
        } else if (icon >= 7) {
            icon = 0;
        }
        GameUtils.drawFrame(g, titleWordImg, this.infoX + ((103 - titleWordImg.getWidth()) / 2), this.infoY + ((27 - (titleWordImg.getHeight() / 7)) / 2), titleWordImg.getWidth(), titleWordImg.getHeight() / 7, icon, 0);
        // Labels three rows 14 pixels apart. drawStatIcons draws the values beside them.
        GameUtils.drawFrame(g, statusWordImg, this.statusX + 7, this.statusY + 7, statusWordImg.getWidth(), statusWordImg.getHeight() / 3, 0, 0);
        GameUtils.drawFrame(g, statusWordImg, this.statusX + 7, this.statusY + 21, statusWordImg.getWidth(), statusWordImg.getHeight() / 3, 1, 0);
        GameUtils.drawFrame(g, statusWordImg, this.statusX + 7, this.statusY + 35, statusWordImg.getWidth(), statusWordImg.getHeight() / 3, 2, 0);
        drawStatIcons(g, this.statusX + 30, this.statusY + 11);
    }

    /**
     * The item panel's left column. All four rows show their plain caption (frames 0 to 3), and
     * the selected row also gets its highlighted caption and, with row focus, the cursor.
     */
    private final void drawStatBox(Graphics g) {
        g.setColor(16, 48, 90);
        g.fillRect(this.listX + 2, this.listY + 2, this.panelWidth - 4, this.listHeight - 4);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + 13, 0);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + chooseFrameImg.getHeight() + 8 + 13, 0);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + ((chooseFrameImg.getHeight() + 8) * 2) + 13, 0);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + ((chooseFrameImg.getHeight() + 8) * 3) + 13, 0);
        Game.frameRenderer.drawMenuFrame(g, this.listX, this.listY, this.panelWidth, this.listHeight);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 0, 0);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + chooseFrameImg.getHeight() + 8 + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 1, 0);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + ((chooseFrameImg.getHeight() + 8) * 2) + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 2, 0);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + ((chooseFrameImg.getHeight() + 8) * 3) + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 3, 0);
        if (this.listFocus) {
            g.setClip(this.listX + 9, this.listY + ((chooseFrameImg.getHeight() + 8) * this.selIndex) + 14, chooseFrameImg.getWidth() - 4, chooseFrameImg.getHeight());
            g.drawImage(chooseCursorImg, this.listX, this.listY + ((chooseFrameImg.getHeight() + 8) * this.selIndex) + 14, 0);
        }
        GameUtils.drawFrame(g, chooseWordImg, this.listX + 20, this.listY + ((chooseFrameImg.getHeight() + 8) * this.selIndex) + 14, chooseWordImg.getWidth(), chooseWordImg.getHeight() / 8, this.selIndex, 0);
    }

    /**
     * The bag's left column, drawn like drawStatBox but with caption frames 4 to 7 for the four
     * categories.
     */
    private final void drawEquipGrid(Graphics g) {
        g.setColor(16, 48, 90);
        g.fillRect(this.listX + 2, this.listY + 2, this.panelWidth - 4, this.listHeight - 4);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + 13, 0);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + chooseFrameImg.getHeight() + 8 + 13, 0);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + ((chooseFrameImg.getHeight() + 8) * 2) + 13, 0);
        g.drawImage(chooseFrameImg, this.listX + 7, this.listY + ((chooseFrameImg.getHeight() + 8) * 3) + 13, 0);
        Game.frameRenderer.drawMenuFrame(g, this.listX, this.listY, this.panelWidth, this.listHeight);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 4, 0);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + chooseFrameImg.getHeight() + 8 + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 5, 0);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + ((chooseFrameImg.getHeight() + 8) * 2) + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 6, 0);
        GameUtils.drawFrame(g, unchooseWordImg, this.listX + 20, this.listY + ((chooseFrameImg.getHeight() + 8) * 3) + 14, unchooseWordImg.getWidth(), unchooseWordImg.getHeight() / 8, 7, 0);
        if (this.listFocus) {
            g.setClip(this.listX + 9, this.listY + ((chooseFrameImg.getHeight() + 8) * this.selIndex) + 14, chooseFrameImg.getWidth() - 4, chooseFrameImg.getHeight());
            g.drawImage(chooseCursorImg, this.listX, this.listY + ((chooseFrameImg.getHeight() + 8) * this.selIndex) + 14, 0);
        }
        GameUtils.drawFrame(g, chooseWordImg, this.listX + 20, this.listY + ((chooseFrameImg.getHeight() + 8) * this.selIndex) + 14, chooseWordImg.getWidth(), chooseWordImg.getHeight() / 8, this.selIndex + 4, 0);
    }

    /**
     * Equipment panel's left column. For a treasure slot it shows the treasure's name and a
     * scrolling description. Otherwise it shows five stat rows.
     */
    private final void drawStatBlock(Graphics g) {
        g.setColor(16, 48, 90);
        g.fillRect(this.listX + 2, this.listY + 2, this.halfWidth / 2 - 4, this.listHeight - 4);
        g.setColor(3758467);
        g.fillRect(this.listX + 2 + this.halfWidth / 2 - 4, this.listY + 2, this.halfWidth / 2, this.listHeight - 4);
        Game.frameRenderer.drawStatFrame(g, this.listX, this.listY, this.halfWidth, this.listHeight);
        g.drawImage(equipFrameImg, this.listX + 6, this.listY + 9, 0);
        Equipment item = null;
        if (this.selIndex > 3) {
            item = this.role.getItemAt(this.selIndex - 4, 6);
        }
        if (item != null) {
            g.setColor(16514970);
            g.drawString(item.name, this.listX + 6 + ((equipFrameImg.getWidth() - (item.name.length() * GameUtils.charWidth)) / 2), this.listY + 9 + ((equipFrameImg.getHeight() - GameUtils.fontHeight) / 2), 0);
            int start = 0;
            // Wraps the text at the number of fixed-width characters that fit the frame. With 25
            // characters and 8 per line, lines start at 0, 8 and 16, and the last one is the
            // single character from 24.
            int charsPerWidth = equipFrameImg.getWidth() / GameUtils.charWidth;
            g.setColor(16777215);
            this.descScroll++;
            g.setClip(this.listX + 6, this.listY + 9 + GameUtils.fontHeight, this.halfWidth, this.listHeight - (2 * equipFrameImg.getHeight()));
            // scroll the description upwards line by line
            while (true) {
                if (start + charsPerWidth >= item.description.length()) {
                    int y = ((start / charsPerWidth) + 1) * GameUtils.fontHeight + this.listY - this.descScroll;
                    g.drawSubstring(item.description, start, item.description.length() - start, this.listX + 6, y, 0);
                    // When the last line has scrolled above the column top, the scroll goes back
                    // to -listHeight, so the text enters again from below.
                    if (y < this.listY - GameUtils.fontHeight) {
                        this.descScroll = -this.listHeight;
                    }
                    g.setClip(0, 0, 240, 320);
                    return;
                }
                g.drawSubstring(item.description, start, charsPerWidth, this.listX + 6, ((start / charsPerWidth) + 1) * GameUtils.fontHeight + this.listY - this.descScroll, 0);
                start += charsPerWidth;
            }
        }
        g.drawImage(equipFrameImg, this.listX + 6, this.listY + equipFrameImg.getHeight() + 11, 0);
        g.drawImage(equipFrameImg, this.listX + 6, this.listY + (equipFrameImg.getHeight() * 2) + 13, 0);
        g.drawImage(equipFrameImg, this.listX + 6, this.listY + (equipFrameImg.getHeight() * 3) + 15, 0);
        g.drawImage(equipFrameImg, this.listX + 6, this.listY + (equipFrameImg.getHeight() * 4) + 17, 0);
        for (int i3 = 0; i3 < 4; i3++) {
            GameUtils.drawFrame(g, attributeWordImg, this.listX + 8, this.listY + ((equipFrameImg.getHeight() + 2) * i3) + 9 + ((equipFrameImg.getHeight() - (attributeWordImg.getHeight() / 7)) / 2), attributeWordImg.getWidth(), attributeWordImg.getHeight() / 7, i3 + 1, 0);
            // Rows 0 to 3 use stat indices 5, 4, 11 and 8 with labels 1 to 4. The fifth row uses
            // index 9 with label 6.
            int type = statIndexFor(i3);
            int num = this.role.stats[6][type];
            // Stats 5 and 4 are shown as the stored value / 100 plus the equipment bonus. A stored
            // 1530 with bonus 30 shows 15 + 30 = 45.
            if (type == 5 || type == 4) {
                int percent = num / 100;
                num = percent + this.role.sumEquipBonus(type);
            }
            GameUtils.drawNumber(g, numFont2, num, this.listX + 10 + attributeWordImg.getWidth(), this.listY + ((equipFrameImg.getHeight() + 2) * i3) + 10 + ((equipFrameImg.getHeight() - numFont2.getHeight()) / 2), 11);
        }
        GameUtils.drawFrame(g, attributeWordImg, this.listX + 8, this.listY + ((equipFrameImg.getHeight() + 2) * 4) + 9 + ((equipFrameImg.getHeight() - (attributeWordImg.getHeight() / 7)) / 2), attributeWordImg.getWidth(), attributeWordImg.getHeight() / 7, 6, 0);
        GameUtils.drawNumber(g, numFont2, this.role.stats[6][statIndexFor(5)], this.listX + 10 + attributeWordImg.getWidth(), this.listY + ((equipFrameImg.getHeight() + 2) * 4) + 10 + ((equipFrameImg.getHeight() - numFont2.getHeight()) / 2), 11);
    }

    /**
     * Writes the level, then three stats at the attribute frame spacing. For stats 5 and 4 the
     * bonus is removed before dividing: 1530 with bonus 30 gives (1500 / 100) + 30 = 45.
     */
    private final void drawStatIconsAlt(Graphics g, int x, int y) {
        GameUtils.drawNumber(g, numFont2, this.role.getLevel(), x, y, 11);
        for (int i = 1; i < 4; i++) {
            int bonusType = statIndexFor(i - 1);
            int num = this.role.stats[6][bonusType];
            if (bonusType == 5 || bonusType == 4) {
                int base = num - this.role.sumEquipBonus(bonusType);
                num = (base / 100) + this.role.sumEquipBonus(bonusType);
            }
            GameUtils.drawNumber(g, numFont2, num, x, y + i * (attributeFrameImg.getHeight() + 2), 11);
        }
    }

    /**
     * Draws three rows, each a third of propertyImg's height plus 4 apart: HP current/max with
     * icon 1, MP with icon 0, and defense with attack as the second number under icon 2.
     */
    public final void drawStatIcons(Graphics g, int x, int y) {
        GameUtils.drawValueRow(g, null, propertyImg, numFont, x, y, 64, this.role.getCurrentHp(), this.role.getMaxHp(), 1);
        int y2 = y + (propertyImg.getHeight() / 3 + 4);
        GameUtils.drawValueRow(g, null, propertyImg, numFont, x, y2, 64, this.role.getCurrentMp(), this.role.getMaxMp(), 0);
        int y3 = y2 + (propertyImg.getHeight() / 3 + 4);
        GameUtils.drawValueRow(g, null, propertyImg, numFont, x, y3, 64, this.role.getDefense(), this.role.getAttack(), 2);
    }

    /**
     * Handles the dialog's accept. Mode 1 messages just close. Mode 6 questions act on their first
     * answer code. Any other mode is a choice menu handled by its selected text.
     */
    @Override // unnamed.InputHandler
    public final void confirm() {
        switch (this.tipPanel.mode) {
            case 1:
                back();
                return;
            case 6: {
                int[] answers;
                if ((answers = this.tipPanel.getAnswers()) != null) {
                    switch (answers[0]) {
                        // Answer -1 ends a copy: the chosen item is added once and one unit of the
                        // material is used up. The bag list is then refreshed.
                        case -1:
                            this.game.inventory.addItem(this.pendingEquip, 1);
                            this.game.inventory.addItem(this.copyTarget, -1);
                            showMessage(new String[]{new StringBuffer().append("复制").append(this.pendingEquip.name).append("成功").toString()}, (byte) 1);
                            this.listPanel.setItems(this.game.inventory.getItems(6), 1);
                            this.copyTarget = null;
                            break;
                        // Answer 2 spends one limit removal and equips the selected candidate with
                        // the forced flag, then returns to the slot rows.
                        case 2:
                            Game.unlockCount--;
                            this.inventory.equipItem((Equipment) this.listPanel.getSelected(), this.role, true);
                            this.listFocus = true;
                            this.subActive = false;
                            back();
                            return;
                        default:
                            break;
                    }
                }
                return;
            }
            default: {
                String choice = this.tipPanel.getCurrentText();
                boolean close = false;
                // Cancel closes the dialog and drops any pending copy. In the equipment panel it
                // also gives focus back to the slot rows, because accepting there had taken it
                // away.
                if (choice.equals("取消")) {
                    this.modalActive = false;
                    close = true;
                    this.copyTarget = null;
                    if (this.state == 2) {
                        this.listFocus = true;
                    }
                } else if (choice.equals("丢弃")) {
                    Item2 sel = (Item2) this.listPanel.getSelected();
                    int category = sel.kind;
                    String hint;
                    // A discard refreshes the list and restores column, row and page afterwards,
                    // so the cursor stays where it was.
                    if (this.inventory.discard(sel, 1)) {
                        hint = "丢弃成功！";
                        int x = this.listPanel.selCol;
                        int y = this.listPanel.selRow;
                        int idx = this.listPanel.pageIndex;
                        this.listPanel.setItems(this.inventory.getItems(category), category);
                        this.listPanel.setCursor(y, x, idx);
                    } else {
                        hint = "此物品无法丢弃！";
                    }
                    showMessage(new String[]{hint}, (byte) 1);
                } else if (choice.equals("使用")) {
                    Item2 sel = (Item2) this.listPanel.getSelected();
                    int category = sel.kind;
                    String hint;
                    // useItem returns the message to show, or null when the item cannot be used
                    // now. The list is rebuilt only when the item was used.
                    if ((hint = this.inventory.useItem(this.role, sel)) == null) {
                        hint = "暂时无法使用！";
                    } else {
                        int x = this.listPanel.selCol;
                        int y = this.listPanel.selRow;
                        int idx = this.listPanel.pageIndex;
                        this.listPanel.setItems(this.inventory.getItems(category), category);
                        this.listPanel.setCursor(y, x, idx);
                    }
                    showMessage(new String[]{hint}, (byte) 1);
                } else if (choice.equals("装备")) {
                    this.subActive = true;
                    this.modalActive = false;
                    // Fills the list with candidates of the slot's type for this role, as kind 6
                    // for treasure slots and 1 otherwise. With subActive set, the next pick goes
                    // to handleEquipChoice.
                    this.listPanel.setItems(this.inventory.getEquipList(panelTypeFor(this.selIndex), this.role), this.selIndex > 3 ? 6 : 1);
                    this.listPanel.active2 = true;
                } else if (choice.equals("卸载")) {
                    String msg;
                    // Treasure slots are removed by treasure index and type 6, and their sprite is
                    // cleared so the slot draws empty. Bonuses are recomputed whether or not the
                    // removal worked.
                    if (this.inventory.unequipItem(panelTypeFor(this.selIndex), this.selIndex < 4 ? panelTypeFor(this.selIndex) : this.selIndex - 4, this.role)) {
                        if (panelTypeFor(this.selIndex) == 6) {
                            godSprites[this.role.roleId - 1][this.selIndex - 4] = null;
                        }
                        msg = "卸载成功";
                    } else {
                        msg = "卸载失败";
                    }
                    showMessage(new String[]{msg}, (byte) 1);
                    this.role.resetBonuses();
                    this.listFocus = true;
                } else if (choice.equals("仙境")) {
                    // Closes the menu, then sets the world's pending map, spot and facing so
                    // returnToMenu continues on map 20.
                    close();
                    GameWorld.pendingGuideMsg = true;
                    GameWorld.savedPosX = 177;
                    GameWorld.savedPosY = 322;
                    GameWorld.savedDirection = 1;
                    GameWorld.mapId = 20;
                    this.world.returnToMenu();
                } else if (choice.equals("复制")) {
                    Item2 material;
                    // Copying needs at least one of item (2, 3). If it is present, it becomes
                    // copyTarget and the next quality-6 pick in the bag asks for confirmation.
                    if ((material = this.game.inventory.findItem(2, 3)) != null && material.count > 0) {
                        this.copyTarget = material;
                        showMessage(new String[]{"请选择要复制的神器"}, (byte) 1);
                    } else {
                        showMessage(new String[]{"无法完成此操作,提示：缺少神土"}, (byte) 1);
                    }
                }
                if (close) {
                    back();
                }
                return;
            }
        }
    }

    /**
     * Turns an equipment slot index into the equipment type that getItemAt, getEquipList and
     * unequipItem use. Slot 0 depends on the role (1 gives 8, 2 gives 3, 3 gives 2), slot 2 is 7
     * for role 3 and 4 otherwise, slots 4 and 5 are treasures (6), and other indices give -1.
     */
    private final int panelTypeFor(int slot) {
        switch (slot) {
            case 0:
                switch (this.role.roleId) {
                    case 1:
                        return 8;
                    case 2:
                        return 3;
                    case 3:
                        return 2;
                    default:
                        return 1;
                }
            case 1:
                return 1;
            case 2:
                return this.role.roleId == 3 ? 7 : 4;
            case 3:
                return 9;
            case 4:
            case 5:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Builds the action menu for a picked item. While a copy is pending, picking a quality-6 item
     * asks for confirmation instead. pendingEquip is set after showMessage, because openDialog
     * clears it through back. A quality-6 item with an id other than 1 or 4 opens no menu.
     */
    private final void showItemMenu(Item2 item) {
        String[] menuItems = null;
        switch (item.kind) {
            case 0:
                menuItems = new String[]{"使用", "取消", "丢弃"};
                break;
            case 1:
                if (item.quality == 6) {
                    if (this.copyTarget != null) {
                        showMessage(new String[]{new StringBuffer().append("消耗#神土x1$,复制#").append(item.name).append("$").toString()}, (byte) 6);
                        this.pendingEquip = item;
                        this.tipPanel.setAnswers(new int[]{-1});
                        return;
                    }
                    // Item id 1 offers the 仙境 trip and id 4 offers the 复制 action, each with a 取消
                    // entry.
                    if (item.id == 1) {
                        menuItems = new String[]{"仙境", "取消"};
                        break;
                    }
                    if (item.id == 4) {
                        menuItems = new String[]{"复制", "取消"};
                    }
                    break;
                }
                menuItems = new String[]{"取消", "丢弃"};
                break;
            default:
                menuItems = new String[]{"取消", "丢弃"};
                break;
        }
        if (menuItems != null) {
            showMessage(menuItems, (byte) 2);
        }
    }

    /**
     * Tries to equip the picked candidate. Treasures go to slot selIndex - 4 and other gear goes
     * through equipItem without forcing. Result 0 is refused, 1 hits the level limit and 2
     * succeeds.
     */
    private final void handleEquipChoice() {
        Equipment item = (Equipment) this.listPanel.getSelected();
        int checkResult;
        if (item.quality != 6) {
            checkResult = this.inventory.equipItem(item, this.role, false);
        } else {
            checkResult = this.inventory.equipAtSlot(item, this.role, this.selIndex - 4);
        }
        switch (checkResult) {
            case 0:
                showMessage(new String[]{"不能装备！"}, (byte) 1);
                return;
            case 1:
                // With no removals left, the player is offered one to buy when a purchase is
                // possible. Otherwise it is a plain refusal.
                if (Game.unlockCount <= 0) {
                    if (!Game.limitBypassed && Game.limitBuyable) {
                        showMessage(new String[]{"本装备有等级限制，是否购买消除装备等级限制的机会"}, (byte) 6);
                        this.tipPanel.setAnswers(new int[]{3});
                        return;
                    }
                    showMessage(new String[]{"等级不够，不能装备！"}, (byte) 1);
                    return;
                }
                showMessage(new String[]{new StringBuffer().append("本装备有等级限制，您还有").append(Game.unlockCount).append("次消除装备等级限制的机会！是否使用消除装备等级限制！").toString()}, (byte) 6);
                this.tipPanel.setAnswers(new int[]{2});
                // Set after showMessage, because opening the dialog clears pendingEquip.
                this.pendingEquip = item;
                return;
            case 2:
                // A newly worn treasure gets its 3-frame sprite here, because loadRoleLists only
                // builds the table while it is null.
                if (item.quality == 6) {
                    Image img = GameUtils.loadImage(new StringBuffer().append("/res/ui/sq/godThing").append(item.rank).append(".png").toString());
                    godSprites[this.role.roleId - 1][this.selIndex - 4] = new Sprite(img, img.getWidth() / 3, img.getHeight());
                    godSprites[this.role.roleId - 1][this.selIndex - 4].setFrameSequence(new int[]{0, 1, 2});
                }
                this.animateGods = true;
                this.listFocus = true;
                this.subActive = false;
                break;
            default:
                break;
        }
    }

    /**
     * The title caption is systemWordImg frame selIndex, so it names the system row (0 or 1) that
     * opened the slots.
     */
    private final void drawSaveSlots(Graphics g) {
        this.saveSlots.paint(g);
        FrameRenderer.drawTitleBar(g, this.popupX + 19, this.popupY - 10, 128, 31);
        GameUtils.drawFrame(g, systemWordImg, originX + ((176 - systemWordImg.getWidth()) / 2), this.popupY + (30 - systemWordImg.getHeight() / 5) / 2 - 11, systemWordImg.getWidth(), systemWordImg.getHeight() / 5, this.selIndex, 0);
    }

    /**
     * Draws the frame and the page, resets the clip the page may have left, then adds the title of
     * the system row that opened it.
     */
    private final void drawTextPanel(Graphics g) {
        Game.frameRenderer.drawPanel(g, originX, originY, 166, this.popupHeight);
        this.textPanel.paint(g);
        g.setClip(0, 0, 240, 320);
        FrameRenderer.drawTitleBar(g, this.popupX + 19, this.popupY - 10, 128, 31);
        GameUtils.drawFrame(g, systemWordImg, originX + ((176 - systemWordImg.getWidth()) / 2), this.popupY + (30 - systemWordImg.getHeight() / 5) / 2 - 11, systemWordImg.getWidth(), systemWordImg.getHeight() / 5, this.selIndex, 0);
    }

    /**
     * Blacks out the whole screen. The prompt is eight characters, so x = 120 - 4 characters with
     * anchor 36 (BOTTOM | LEFT) centres it.
     */
    private final void drawQuitConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(12632256);
        g.drawString("是否确认离开游戏", 120 - (4 * GameUtils.charWidth), 160, 36);
    }

    /**
     * Draws the shop box: the list on top, a divider at 112 pixels below the origin, the selected
     * entry's framed detail under it, then the frame and a title from panelKindFor.
     */
    private final void drawTradeBox(Graphics g) {
        Game.frameRenderer.fillBackground(g, originX + 2, originY + 2, 172, 199, null, 3482202);
        this.listPanel.paint(g);
        Game.frameRenderer.drawBottomLine(g, originX + 3, originY + 104 + 8, 170, 3);
        this.listPanel.paintFramed(g, originX + 10, originY + 104 + 12, 176, 89, false);
        Game.frameRenderer.drawTradeFrame(g, originX, originY, 176, 203);
        FrameRenderer.drawTitleBar(g, originX + 19, originY - 10, 138, 31);
        GameUtils.drawFrame(g, titleWordImg, originX + ((176 - titleWordImg.getWidth()) / 2), originY - 10 + ((27 - (titleWordImg.getHeight() / 7)) / 2), titleWordImg.getWidth(), titleWordImg.getHeight() / 7, panelKindFor(this.state), 0);
    }

    /**
     * States 9 and 10 use caption 4, and 11, 12 and 16 to 18 use caption 5. In state 15 the
     * caption comes from returnState, so the detail keeps its list's title.
     */
    private final int panelKindFor(int state) {
        switch (state) {
            case 9:
            case 10:
                return 4;
            case 11:
            case 12:
            case 16:
            case 17:
            case 18:
                return 5;
            default:
                switch (this.returnState) {
                    case 9:
                    case 10:
                        return 4;
                    case 11:
                    case 12:
                    case 16:
                    case 17:
                    case 18:
                        return 5;
                    default:
                        return -1;
                }
        }
    }

    /**
     * Draws the detail box: name, price, quantity with arrows, total, a red warning line when the
     * count is 0, and two button labels anchored bottom-left and bottom-right.
     */
    private final void drawBuyDetail(Graphics g) {
        int dx = originX + 22;
        Game.frameRenderer.drawFrame(g, dx, originY + 52, 132, 104 + GameUtils.fontHeight + 5, true, true, true, true);
        int y = originY + 52 + 5;
        g.setColor(16776960);
        g.drawString(this.tradeItem.name, dx + ((132 - (this.tradeItem.name.length() * GameUtils.charWidth)) / 2), y, 20);
        g.setColor(16777215);
        int y2 = y + GameUtils.fontHeight;
        g.drawString("单价", dx + 20, y2, 20);
        GameUtils.drawNumber(g, numFont, this.unitPrice, originX + 88, y2 + 3, 11);
        int y3 = y2 + GameUtils.fontHeight;
        g.setColor(16776960);
        if (this.canDecrease) {
            g.fillTriangle((originX + 88) - 5, y3 + ((GameUtils.fontHeight - numFont.getHeight()) / 2), (originX + 88) - 10, y3 + (numFont.getHeight() / 2) + ((GameUtils.fontHeight - numFont.getHeight()) / 2), (originX + 88) - 5, y3 + numFont.getHeight() + ((GameUtils.fontHeight - numFont.getHeight()) / 2));
        }
        if (this.canIncrease) {
            // The right arrow sits after three digit widths (width × 3 / 11), so it stays clear of
            // counts up to three digits.
            g.fillTriangle(originX + 88 + ((numFont.getWidth() * 3) / 11) + 5, y3 + ((GameUtils.fontHeight - numFont.getHeight()) / 2), originX + 88 + ((numFont.getWidth() * 3) / 11) + 5, y3 + numFont.getHeight() + ((GameUtils.fontHeight - numFont.getHeight()) / 2), originX + 88 + ((numFont.getWidth() * 3) / 11) + 10, y3 + (numFont.getHeight() / 2) + ((GameUtils.fontHeight - numFont.getHeight()) / 2));
        }
        g.setColor(16777215);
        g.drawString("数量", dx + 20, y3, 20);
        GameUtils.drawNumber(g, numFont, this.buyCount, originX + 88, y3 + 3, 11);
        int y4 = y3 + GameUtils.fontHeight;
        g.drawString("总计", dx + 20, y4, 20);
        GameUtils.drawNumber(g, numFont, this.buyCount * this.unitPrice, originX + 88, y4 + 3, 11);
        if (this.buyCount == 0) {
            g.setColor(16711680);
            g.drawString("余额不足", dx + ((132 - (4 * GameUtils.charWidth)) / 2), y4 + GameUtils.fontHeight, 0);
            g.setColor(16777215);
        }
        g.drawString("确定", dx + 5, originY + 156 + GameUtils.fontHeight + 2, 36);
        g.drawString("返回", (dx + 132) - 5, originY + 156 + GameUtils.fontHeight + 2, 40);
    }

    @Override // unnamed.InputHandler
    public final void choose(int x, int y) {
    }

    /**
     * Clears the pending equip, drops the dialog and re-enables key polling that openDialog
     * disabled. A 否 to the copy prompt, which set pendingEquip, also drops the copy source.
     */
    @Override // unnamed.InputHandler
    public final void back() {
        if (this.pendingEquip != null) {
            this.copyTarget = null;
        }
        this.pendingEquip = null;
        if (this.tipPanel != null) {
            this.tipPanel.reset();
            this.tipPanel = null;
        }
        this.modalActive = false;
        GameCanvasScreen.setKeyPollEnabled(true);
    }

    /**
     * Calls back first, so an earlier dialog is torn down and pendingEquip cleared before the new
     * one opens. The dialog then reports to this screen, and key polling stays off until back.
     */
    public final void openDialog(Dialog dialog) {
        back();
        this.tipPanel = new TaskScreen();
        this.tipPanel.loadDialog(dialog);
        this.tipPanel.controller = this;
        this.modalActive = true;
        GameCanvasScreen.setKeyPollEnabled(false);
    }

    @Override // unnamed.InputHandler
    public final void showMessage(String[] texts, byte mode) {
        Dialog dialog = new Dialog();
        dialog.texts = texts;
        dialog.type = mode;
        openDialog(dialog);
    }

    /**
     * Returns the preview or refusal text, and sets the static highlight flag as a side effect.
     * Single-target gain is min(missing, max * percent / 100 + flat). Example: max 500, current
     * 450, 20% + 10 gives min(50, 110) = 50. Party items (group 1) only describe the percentages.
     */
    public static final String describeItem(Role role, Item2 item) {
        highlight = true;
        if (role == null) {
            highlight = false;
            return "找不到角色，无法使用！";
        }
        Item medicine;
        // Casts to Item, so the item must be of that type. Tier 1 items are refused here.
        if ((medicine = (Item) item).tier == 1) {
            highlight = false;
            return "只能在战斗场景中使用！";
        }
        switch (medicine.scope) {
            case 0:
                switch (medicine.quality) {
                    case 0:
                        if (role.getCurrentHp() >= role.getMaxHp()) {
                            highlight = false;
                            return "血已满，不能使用！";
                        }
                        return new StringBuffer().append("使用后加血：").append(role.getMaxHp() - role.getCurrentHp() > ((role.getMaxHp() * medicine.percent) / 100) + medicine.flat ? ((role.getMaxHp() * medicine.percent) / 100) + medicine.flat : role.getMaxHp() - role.getCurrentHp()).toString();
                    case 1:
                        if (role.getCurrentMp() >= role.getMaxMp()) {
                            highlight = false;
                            return "灵力已满，不能使用！";
                        }
                        return new StringBuffer().append("使用后加灵力：").append(role.getMaxMp() - role.getCurrentMp() > ((role.getMaxMp() * medicine.percent) / 100) + medicine.flat ? ((role.getMaxMp() * medicine.percent) / 100) + medicine.flat : role.getMaxMp() - role.getCurrentMp()).toString();
                    case 16: {
                        if (role.getCurrentMp() >= role.getMaxMp() && role.getCurrentHp() >= role.getMaxHp()) {
                            highlight = false;
                            return "全满状态，无法使用！";
                        }
                        // HP and MP use the same percent and flat values. Example with MP max 200,
                        // current 20, 30% and flat 0: min(180, 60) = 60.
                        int hpGain = role.getMaxHp() - role.getCurrentHp() > ((role.getMaxHp() * medicine.percent) / 100) + medicine.flat ? ((role.getMaxHp() * medicine.percent) / 100) + medicine.flat : role.getMaxHp() - role.getCurrentHp();
                        int mpGain = role.getMaxMp() - role.getCurrentMp() > ((role.getMaxMp() * medicine.percent) / 100) + medicine.flat ? ((role.getMaxMp() * medicine.percent) / 100) + medicine.flat : role.getMaxMp() - role.getCurrentMp();
                        return new StringBuffer().append("使用后加血：").append(hpGain).append(" 加灵力：").append(mpGain).toString();
                    }
                    default:
                        return "不能使用！";
                }
            case 1:
                switch (medicine.quality) {
                    case 0:
                        return new StringBuffer().append("使用后，全体可增加 ").append(medicine.percent).append("%的生命值").toString();
                    case 16:
                        return new StringBuffer().append("使用后，全体可增加 ").append(medicine.percent).append("%的生命值， ").append(medicine.flat).append("%的灵力值").toString();
                    default:
                        return "不能使用！";
                }
            default:
                break;
        }
        return "不能使用！";
    }

    /**
     * Maps a display row to its index in role.stats[6]: rows 0 to 5 give 5, 4, 11, 8, 10 and 9.
     * Any other row gives 0.
     */
    private final int statIndexFor(int slot) {
        switch (slot) {
            case 0:
                return 5;
            case 1:
                return 4;
            case 2:
                return 11;
            case 3:
                return 8;
            case 4:
                return 10;
            case 5:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Resets focus, clears the treasure sprite table so loadRoleLists rebuilds it from current
     * gear, and selects the first party member again.
     */
    public final void close() {
        this.listFocus = false;
        this.subActive = false;
        this.modalActive = false;
        godSprites = null;
        this.roleIndex = 0;
        resetSelection();
    }

    /**
     * Only the equipment panel uses the tick, and only after an equip has started the treasure
     * animation.
     */
    public final void tick() {
        switch (this.state) {
            case 2:
                if (this.animateGods) {
                    this.frameTick++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the cursor to row 0 and resets the list. Then it runs the cleanup for the current
     * state: the skill list scroll in state 0, the treasure animation in state 2, the arrows in
     * state 15.
     */
    private final void resetSelection() {
        this.selIndex = 0;
        if (this.listPanel != null) {
            this.listPanel.reset();
        }
        switch (this.state) {
            case 0:
                this.itemMenu.scrollOffset = 0;
                return;
            case 1:
                return;
            case 2:
                this.animateGods = false;
                return;
            case 15:
                this.canIncrease = true;
                this.canDecrease = true;
                break;
            default:
                break;
        }
    }

    /**
     * Lets outside code set row focus and nested-action focus directly. Both flags feed
     * handleKey's routing and the cursor drawing.
     */
    public final void setFlags(boolean listFocus, boolean subActive) {
        this.listFocus = listFocus;
        this.subActive = subActive;
    }
}
