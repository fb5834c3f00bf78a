/*
 * Abstract base for a map character drawn as a sprite. It turns direction and state changes into
 * sequence or frame choices through directionTable. It moves in fixed steps inside the map and
 * undoes any step that isBlocked reports as a hit while collide is on. Key input and
 * moveTowardTarget both pick a direction, play the moving animation and pass that direction to the
 * subclass through onAction. Subclasses supply onAction, updateLogic and isBlocked, and update and
 * keyHeld do nothing while the actor is inactive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ActorSprite extends Sprite2 implements Scene, Widget {

   public int x;

   /**
    * Supplies the map width and height that bound every step.
    */
   public GameWorld world;

   /**
    * One table per actor, set by its constructor for its layout. Rows are directions 0 down, 1 up,
    * 2 left, 3 right. Column 0 is the mode: 0 means columns 1 and 2 hold sequences, 1 means they
    * hold frame indices. Column 1 is idle and column 2 is moving.
    */
   public int[][] directionTable;

   private boolean locked;

   /* constants */
   /** constant : idle state */
   public static final byte STATE_IDLE = 4;

   /** constant : moving state */
   public final static byte STATE_MOVING = 5;

   /** constant : talking state */
   public final static byte STATE_TALKING = 6;

   /** constant : character picked state */
   public final static byte STATE_CHARACTER_PICKED = 7;

   /** animation state */
   public byte animState = 4;

   /** current direction index */
   public int direction;

   /** movement step in pixels */
   public int moveStep = 5;

   /**
    * Result of the last updateInView call.
    */
   private boolean onScreen;
   /**
    * When false, a step that isBlocked reports as a hit is kept instead of undone. setLocked ties
    * this flag to the lock.
    */
   public boolean collide = true;

   public int queuedMoves;
   public int stepCount;
   /**
    * Indices 0 to 3 are the directions and 4 is idle. The active slot holds 0 and the others -1,
    * so a repeated key does not restart the animation.
    */
   private int[] slotStates = {-1, -1, -1, -1, -1};
   /** face sprite shown while talking */
   private Sprite2 headSprite = null;
   public boolean showHead;

   public boolean fixedPosition;
   /**
    * Switches the anchor from getScreenX and getScreenY to the hit box instead of posX and posY.
    */
   public boolean useAltAxis;

   /**
    * Holds the step saved on unlocking and put back on locking. As an int field it starts at 0.
    */
   private int defaultStep;

   /**
    * In the sequence layout, direction d idles on sequence 2d and moves on 2d+1. For example, left
    * (2) idles on 4 and walks on 5.
    */
   public ActorSprite(GameWorld world, byte[] spriteData, Image spriteImage) {
      super(spriteData, spriteImage);
      this.world = world;
      // init direction table
      directionTable = new int[4][3];
      directionTable[0][0] = 0;//indikator 0 utk susunan pilihan frame sequence
      directionTable[0][1] = 0;//sequence png idle
      directionTable[0][2] = 1;//sequence png move
      directionTable[1][0] = 0;
      directionTable[1][1] = 2;
      directionTable[1][2] = 3;
      directionTable[2][0] = 0;
      directionTable[2][1] = 4;
      directionTable[2][2] = 5;
      directionTable[3][0] = 0;
      directionTable[3][1] = 6;
      directionTable[3][2] = 7;
   }

   /**
    * Every entry is -1 here, so playAnimation leaves the frame unchanged until these indices are
    * filled in.
    */
   public ActorSprite(GameWorld world, Image spriteImage, int x, int y) {
      super(spriteImage, x, y);
      directionTable = new int[4][3];
      directionTable[0][0] = 1;//indikator 1 utk indeks frame di bawah
      directionTable[0][1] = -1;//indeks frame idle
      directionTable[0][2] = -1;//indeks frame move
      directionTable[1][0] = 1;
      directionTable[1][1] = -1;
      directionTable[1][2] = -1;
      directionTable[2][0] = 1;
      directionTable[2][1] = -1;
      directionTable[2][2] = -1;
      directionTable[3][0] = 1;
      directionTable[3][1] = -1;
      directionTable[3][2] = -1;
      this.world = world;
   }

   public final Sprite2 getSprite() {
      return this;
   }

   /**
    * Column 1 is the idle entry, so this shows the resting look for the given direction.
    */
   public final void selectFrame(int select) {
      playAnimation(select, (byte) 1);
   }

   /**
    * Stores the direction first, then reads column animStart (1 for idle, 2 for moving) of that
    * row. In the sequence layout, (3, 2) plays sequence 7. Mode 1 rows skip -1 entries. select
    * must be 0 to 3 and animStart 1 or 2, or the array access fails.
    */
   public final void playAnimation(int select, byte animStart) {
      direction = select;
      if (directionTable[select][0] == 0) {//asumsi : 0 berarti pake playSequence
         setSequence(directionTable[select][animStart]);
         return;
      }
      if (directionTable[select][0] == 1 && directionTable[select][animStart] != -1) {// asumsi 1 berarti pake setframe utk ambil residen index di bawah
         setFrameIndex(directionTable[select][animStart]);
      }
   }

   /**
    * Reuses the stored direction: moving plays column 2 and the other states show column 1. Only
    * talking shows the head, always with head sequence 0. An unknown state is still stored but
    * only hides the head.
    */
   public final void setState(byte targetState) {
      animState = targetState;
      switch (animState) {
         case STATE_CHARACTER_PICKED:
            selectFrame(direction);
            setHeadVisible(false, 0);
            break;
         case STATE_IDLE:
            selectFrame(direction);
            setHeadVisible(false, 0);
            break;
         case STATE_MOVING:
            playAnimation(direction, (byte) 2);
            setHeadVisible(false, 0);
            break;
         case STATE_TALKING:
            selectFrame(direction);
            setHeadVisible(true, 0);
            break;
         default:
            setHeadVisible(false, 0);
            break;
      }
   }

   public final void activate() {
      this.active = true;
      setVisible(true);
   }

   public final void deactivate() {
      this.active = false;
      setVisible(false);
   }

   /**
    * Leaves the excepted slot as it is, and the caller sets it.
    */
   private final void resetSlotsExcept(int exceptId) {
      for (int i = 0; i < this.slotStates.length; i++) {
         if (i != exceptId) {
            this.slotStates[i] = -1;
         }
      }
   }

   /**
    * Does nothing while the slot is already 0. Otherwise it clears the others, faces slotId and
    * starts moving. slotId is also used as a direction, so only 0 to 3 are valid here.
    */
   public final void activateSlot(int slotId) {
      if (this.slotStates[slotId] != 0) {
         resetSlotsExcept(slotId);
         this.slotStates[slotId] = 0;
         selectFrame(slotId);
         setState(STATE_MOVING);
      }
   }

   /**
    * Places the face at the anchor minus the viewport origin, which turns map coordinates into
    * screen coordinates.
    */
   public void paintHead(Graphics g) {
      if (showHead) {
         if (headSprite != null) {
            headSprite.playForward();
            headSprite.setPosition(getScreenX() - Game.viewport.getX(), getScreenY() - Game.viewport.getY());
            headSprite.paint(g);
         }
      }
   }

   /**
    * The hit box center is used with useAltAxis, otherwise posX.
    */
   public final int getScreenX() {
      if (useAltAxis) {
         return getHitCenterX();
      } else {
         return posX;
      }
   }

   /**
    * Without useAltAxis the anchor is one bounds height above posY. For example, posY 120 with
    * height 32 gives 88.
    */
   public final int getScreenY() {
      if (useAltAxis) {
         return getHitY();
      } else {
         return posY - getBoundsHeight();
      }
   }

   public abstract void onAction(int param);

   /**
    * Both animations advance one step per paint. The head is drawn first, so the body draws over
    * it.
    */
   public final void paint(Graphics g) {
      // paint only when shown
      if (visible) {
         playForward();
         paintHead(g);
         super.paint(g);
      }
   }

   public abstract void updateLogic();

   public final void update() {
      if (!this.active) {
         return;
      }
      updateLogic();
   }

   /**
    * Keys 13, 14, 15 and 16 select directions and slots 1, 0, 2 and 3, and key -2 selects idle
    * slot 4. onAction runs on every call even when activateSlot skips, and false is returned for
    * every key.
    */
   public final boolean keyHeld(int softKey) {
      if (!this.active) {
         return false;
      }

      switch (softKey) {
         case -2:
            if (slotStates[4] != 0) {
               resetSlotsExcept(4);
               slotStates[4] = 0;
               setState(STATE_IDLE);
            }
            break;
         case 13:
            activateSlot(1);
            onAction(1);
            break;
         case 14:
            activateSlot(0);
            onAction(0);
            break;
         case 15:
            activateSlot(2);
            onAction(2);
            break;
         case 16:
            activateSlot(3);
            onAction(3);
            break;
         default:
            break;
      }
      return false;
   }

   public abstract boolean isBlocked();

   /**
    * The face sprite loads on first show and is kept. Hiding it leaves its sequence unchanged.
    */
   public final void setHeadVisible(boolean visible, int headSpriteId) {
      showHead = visible;
      if (showHead) {
         if (headSprite == null) {
            headSprite = new Sprite2(GameUtils.readResource("/res/npc/head/face.sprite"), GameUtils.loadImage("/res/npc/head/face.png"));
         }
         headSprite.setSequence(headSpriteId);
      }
   }

   public final byte getType() {
      return 1;
   }

   public int getHeight() {
      return 1;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public void reset() {
   }

   /**
    * Returns true when the actor stays put: either the box bottom thisY has reached the map
    * height, or the step hit something and was undone. The bound is checked before stepping, so
    * with bottom 198, height 200 and step 5 the bottom ends at 203.
    */
   private final boolean tryMoveDown(int thisY) {
      if (thisY < world.getMapHeight()) {
         translate(0, moveStep);
         if (isBlocked() && collide) {
            translate(0, -moveStep);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * The box top must be above 10 before a step, and the undo rule is the same as for moving down.
    */
   private final boolean tryMoveUp(int thisY) {
      if (thisY > 10) {
         translate(0, -moveStep);
         if (isBlocked() && collide) {
            translate(0, moveStep);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   /**
    * The box left edge must be above 0 before a step.
    */
   private final boolean tryMoveLeft(int thisX) {
      if (thisX > 0) {
         translate(-moveStep, 0);
         if (isBlocked() && collide) {
            translate(moveStep, 0);
            return true;
         } else {
            return false;
         }
      } else {
         return true;
      }

   }

   /**
    * At or past the map width this does not refuse the move. It snaps posX so the box right edge
    * sits at the map width. For example, right edge 210 and posX 200 give offset 10, so with width
    * 200 posX becomes 190. A hit still undoes moveStep to the left, even after a snap.
    */
   private final boolean tryMoveRight(int thisX) {
      int width = getBoxX(0) + getBoxWidth(0);
      // distance between the right edge of the box and posX
      int offset = width - posX;
      if (thisX < world.getMapWidth()) {
         translate(moveStep, 0);
      } else {
         setPosition(world.getMapWidth() - offset, posY);
      }
      if (isBlocked() && collide) {
         translate(-moveStep, 0);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Passes the box edge that faces the move: bottom, top, left or right. True means blocked or at
    * the limit, and an unknown direction returns false.
    */
   public final boolean tryMoveDirection(int direction) {
      switch (direction) {
         case 0:
            return tryMoveDown(getBoxY(0) + getBoxHeight(0));
         case 1:
            return tryMoveUp(getBoxY(0));
         case 2:
            return tryMoveLeft(getBoxX(0));
         case 3:
            return tryMoveRight(getBoxX(0) + getBoxWidth(0));
      }
      return false;
   }

   /**
    * Dispatches exactly like tryMoveDirection.
    */
   public final boolean tryStep(int direction) {
      switch (direction) {
         case 0:
            return tryMoveDown(getBoxY(0) + getBoxHeight(0));
         case 1:
            return tryMoveUp(getBoxY(0));
         case 2:
            return tryMoveLeft(getBoxX(0));
         case 3:
            return tryMoveRight(getBoxX(0) + getBoxWidth(0));
      }
      return false;
   }

   /**
    * This only records whether the visible bounds overlap the viewport. Hidden actors always
    * clear the flag.
    */
   public final void updateInView(Viewport viewport) {
      if (!visible) {
         onScreen = false;
         return;
      }
      int x = getBoundsLeft();
      int y = getBoundsTop();
      int w = getBoundsWidth();
      int h = getBoundsHeight();
      onScreen = GameUtils.rectIntersects(viewport.bounds, x, y, w, h);
   }

   /**
    * targets holds x, y and a tolerance. X is settled before Y, and onAction does the actual
    * walking. At (50, 80) with {60, 80, 4} the gap is 10, so the actor faces right (3). Once both
    * gaps are within the tolerance it locks and idles. While locked it returns true at once.
    */
   public final boolean moveTowardTarget(int[] targets) {
      if (locked) {
         return true;
      }
      if (Math.abs(posX - targets[0]) > targets[2]) {
         if (posX < targets[0]) {
            playAnimation(3, (byte) 2);
            onAction(3);
         } else {
            playAnimation(2, (byte) 2);
            onAction(2);
         }
         return false;
      } else if (Math.abs(posY - targets[1]) > targets[2]) {
         if (posY < targets[1]) {
            playAnimation(0, (byte) 2);
            onAction(0);
         } else {
            playAnimation(1, (byte) 2);
            onAction(1);
         }
         return false;
      } else if (Math.abs(posX - targets[0]) <= targets[2] && Math.abs(posY - targets[1]) <= targets[2]) {
         setLocked(true);
         setState(STATE_IDLE);
         return true;
      }
      return false;
   }

   /**
    * Collision follows the lock, so an unlocked actor moves through obstacles. Unlocking keeps the
    * current step, and locking restores it.
    */
   public final void setLocked(boolean locked) {
      this.locked = locked;
      if (locked) {
         moveStep = defaultStep;
      } else {
         defaultStep = moveStep;
      }
      collide = locked;
   }
}
