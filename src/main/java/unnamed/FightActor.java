/*
 * Drives one combatant in a turn-based battle: it loads the unit's sprite, runs a per-turn state
 * machine, and plays attack, skill, item and hit-reaction animations through ActorScript objects
 * that it pushes into the FightScreen layer list. updateAction moves a turn through regeneration,
 * trigger 0 buff effects and a death check, then dispatches the action chosen in actionState. The
 * animations call back into onIntChanged with numeric codes that compute damage, apply buffs and
 * tear the animation down. draw paints the unit by state and, in several states, waits for those
 * callbacks before clearing scene.busy so the battle can move on. Attacker and defender share
 * state directly: the defender sets the attacker's hitResolved when its hit reaction finishes, and
 * buffs merged in addBuff change damage in dealDamage and applySkillDamage.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FightActor implements IntListener, Drawable {
   /**
    * Home position. setPosition stores it, and the sprite is put back here after each attack or
    * skill (codes 5 and 11, and the end of state 1), because attacks can move the sprite onto the
    * target.
    */
   private int posX;
   private int posY;
   public int unitId;
   /**
    * Four slots: [0] is the target index among the opposing units; [1] is the action kind that
    * updateAction dispatches on (-2 kills every kind 2 unit and resets the battle, -1 skips, 0
    * attack, 1 and 5 skill, 2 focus skill, 3 medicine, 4 special); [2] is the skill id for
    * findTrick or getTrick; [3] is a flag set by setActionTarget.
    */
   public int[] actionState = null;
   public Role stats = null;
   public Vector buffs = null;
   private Hashtable actionTable = null;
   /**
    * Read by draw: 0 idle, 1 skill or item animation, 3 normal attack, 4 dead, 5 hit reaction, 14
    * low HP; any other value paints like idle.
    */
   public int state;
   /**
    * When true, useSkillOnTargets skips the area lookup and narrows the targets to the single unit
    * whose unitId equals actionState[0].
    */
   public boolean isGroupAttack = false;
   public FightScreen scene = null;
   private Sprite2 sprite = null;
   public boolean isFacingLeft;
   public byte unitKind;
   public int level;
   /**
    * One row per slot from mapSkillToSlot. Column 0 holds the battle round at which that recharge
    * ability is ready again, written by checkRechargeState.
    */
   public int[][] statusCounters = new int[7][1];
   public int lastAction;
   public int frameCounter;
   public int itemCol;
   public int itemPage;
   public int skillPosition;
   public int skillOffset;
   /**
    * Set when a skill with animation id 29 starts; draw then alternates the fill colour over the
    * area for six frames.
    */
   private boolean hasFlashed;
   /**
    * Two slots: 0 holds the aura of buff id 9 and 1 that of buff id 10. draw animates them in idle
    * states, and dropping to 20% HP or less discards the array.
    */
   private Sprite2[] auraSprites = null;
   /**
    * Decides where updateAction goes after the trigger 0 buffs: false goes on to phase 2 and the
    * action, true goes to phase 1, which marks the scene finished.
    */
   public boolean hasTurnEnded;
   private ActorScript attackAction;
   private ActorScript moveAction;
   private ActorScript followAction;
   /**
    * Set true by the defender (draw state 5, or takeHit when buff 8 absorbs the hit) or by
    * dealDamage on an evade. draw state 3 waits for it before closing a normal attack.
    */
   private boolean hitResolved;
   /**
    * Frame counter shared by the skill flash, which counts up to 6, and the low-HP animation in
    * state 14, which counts to 4 and resets.
    */
   private int flashFrame;
   public Sprite2 boomSprite;
   /**
    * Set by takeHit so that the hit reaction in draw can report back to whoever struck this unit.
    */
   private FightActor attacker;
   /**
    * Step of updateAction's turn sequence: 0 regeneration and buffs, 1 finished, 2 death check, 3
    * dispatch. It returns to 0 after dispatch.
    */
   public int actionPhase;
   /**
    * Index into the trigger 0 buffs, which play one at a time in phase 0.
    */
   public int buffIndex;
   /**
    * Item used by the item action (skill kind 3). die returns it to the inventory, and code 9
    * clears it once its effect has been applied.
    */
   public Item2 attachedItem;
   public boolean canMove;
   /**
    * Move-then-strike handshake started by moveToTarget: while isWaiting is set, draw state 1 does
    * not finish until isHitLanded (code 1) and isReady (code 11) are both true.
    */
   public boolean isWaiting;
   public boolean isHitLanded;
   public boolean isReady;
   /**
    * Set when moveToTarget heads for the fixed point instead of the target, so that code 20 does
    * not then jump the sprite onto the target. Code 20 sets it afterwards in every case.
    */
   public boolean useExMove;
   private ActorScript currentAction;
   /**
    * Recomputed by attackNormal: true only for roleId 1 and 24, which skip the walk-up and start
    * the strike at once.
    */
   public boolean strikesInPlace = true;
   public FightActor target;
   /**
    * Set by code 8 when the strike animation reaches its last frame and cleared by code 3. draw
    * state 3 needs it together with hitResolved to finish.
    */
   private boolean isSkillTriggered;
   /**
    * Damage of the current hit after any doubling, used for the lifesteal and reflect buffs.
    * dealDamage sets it to 0 when the hit is evaded or shielded.
    */
   private int pendingDamage;
   /**
    * Cooldown pairs for the four recharge abilities, created as {-1, 0} on first check. evadeState
    * and blockState are read on the defender, dodgeState and counterState on the attacker.
    */
   private int[] counterState = null;
   private int[] dodgeState = null;
   public int[] evadeState = null;
   public int[] blockState = null;
   /**
    * Units hit by the current skill. moveToTarget fills it before the walk, and useSkillOnTargets
    * keeps it unchanged while isWaiting is set.
    */
   private FightActor[] targets;
   /**
    * Skill of the running action, taken from the unit's own list (findTrick) or from
    * Inventory.getTrick for special skills and code 10.
    */
   private ItemInfo skillData;
   public Vector hitRecords;

   /**
    * Builds the step table shared by all actions and a zeroed actionState; both public
    * constructors run it first.
    */
   private FightActor(FightScreen scene) {
      this.scene = scene;
      this.actionTable = new Hashtable();
      // Step rows are passed to ActorScript.setSteps; the key names the action.
      int[][] action = new int[][]{{2, 2, 0}, {3, -1, 0}, {2, 2, 1}};
      this.actionTable.put("trickact", action);
      action = new int[][]{{3, 1, 0}};
      this.actionTable.put("trickactA", action);
      action = new int[][]{{1, 1, 0}, {1, 1, 1}};
      this.actionTable.put("shi", action);
      action = new int[][]{{7, 1, 0}};
      this.actionTable.put("acta", action);
      action = new int[][]{{4, 2, 0}};
      this.actionTable.put("bact", action);
      action = new int[][]{{6, 1, 0}};
      this.actionTable.put("death", action);
      action = new int[][]{{0, 1, 0}, {0, 1, 1}};
      this.actionTable.put("eatmed", action);
      action = new int[][]{{0, 1, 0}};
      this.actionTable.put("backAct", action);
      action = new int[][]{{0, 1, 0}};
      this.actionTable.put("toAct", action);
      this.actionState = new int[]{0, 0, 0, 0};
   }

   /**
    * Hero unit (unitKind 1): sprite data and image are both loaded from the hero folder by the
    * numeric id.
    */
   public FightActor(FightScreen scene, int heroId) {
      this(scene);
      this.unitKind = 1;
      this.sprite = new Sprite2(GameUtils.readResource(new StringBuffer().append("/res/fight/hero/").append(heroId).append(".sprite").toString()), GameUtils.loadImage(new StringBuffer().append("/res/fight/hero/").append(heroId).append(".png").toString()));
   }

   /**
    * Unit of kind 2, whose sprite data and image are named separately; useTransform applies
    * transform 2 to the sprite.
    */
   public FightActor(FightScreen scene, String spriteName, String imageName, boolean useTransform) {
      this(scene);
      this.unitKind = 2;
      this.sprite = new Sprite2(GameUtils.readResource(new StringBuffer().append("/res/fight/hero/").append(spriteName).append(".sprite").toString()), GameUtils.loadImage(new StringBuffer().append("/res/fight/hero/").append(imageName).append(".png").toString()));
      if(useTransform) {
         this.sprite.setTransform(2);
      }

   }

   /**
    * Each int[] entry in stats.items becomes a buff: entry[0] is the buff id looked up with
    * findBuffById, entry[1] the amount, copied with -1 as the duration. Each goes through addBuff,
    * so duplicates merge rather than stack. resetBattleState runs this again.
    */
   public final void applyPendingBuffs() {
      if(this.stats.items != null) {
         for(int i = 0; i < this.stats.items.size(); ++i) {
            int[] entry = (int[])this.stats.items.elementAt(i);
            this.addBuff(FightScreen.findBuffById(entry[0]).copyWith(-1, entry[1]));
         }
      }

   }

   /**
    * The first argument goes into slot 0, which the attack and skill code read as the target
    * index, and the second into slot 1, which updateAction dispatches on. Slot 3 is cleared.
    */
   public final void setAction(int action, int target, int param) {
      if(this.actionState == null) {
         this.actionState = new int[]{action, target, param, 0};
      } else {
         this.actionState[0] = action;
         this.actionState[1] = target;
         this.actionState[2] = param;
         this.actionState[3] = 0;
      }

   }

   /**
    * Only slot 0 changes, plus slot 3 moving from 0 to 1; the action kind in slot 1 is kept.
    */
   public final void setActionTarget(int targetId) {
      this.actionState[0] = targetId;
      if(this.actionState[3] == 0) {
         this.actionState[3] = 1;
      }

   }

   /**
    * Zeroing every slot leaves action kind 0, a normal attack on unit 0, for the next dispatch.
    */
   public final void resetAction() {
      this.actionState[0] = 0;
      this.actionState[1] = 0;
      this.actionState[2] = 0;
      this.actionState[3] = 0;
   }

   /**
    * The explosion sprite is loaded once and reused, but code 0 drops it, so the next hit loads it
    * again. It is placed half the bounds height below the box top.
    */
   public final void showBoomEffect() {
      if(this.boomSprite == null) {
         this.boomSprite = new Sprite2(GameUtils.readResource("/res/fight/skill/boom.sprite"), GameUtils.loadImage("/res/fight/skill/boom.png"));
      }

      this.boomSprite.setPosition(this.getSpriteScreenX(), this.getSpriteScreenY() + this.getSpriteBoundsHeight() / 2);
      this.boomSprite.setFrameIndex(0);
      this.boomSprite.setActive(true);
   }

   /**
    * Needs a prior showBoomEffect, since boomSprite is null otherwise. The sprite is switched off
    * once it is on its last frame, but playForward still runs on that call.
    */
   public final void updateBoomEffect() {
      if(this.boomSprite.frameIndex >= this.boomSprite.getFrameCount() - 1) {
         this.boomSprite.setActive(false);
      }

      this.boomSprite.playForward();
   }

   /**
    * Paints by state and also moves the state machine forward: states 1, 3 and 5 finish their
    * actions here, so the battle only moves on while draw keeps being called.
    */
   public final void draw(Graphics graphics) {
      int i;
      switch(this.state) {
      case 1:
         if(this.currentAction != null && this.currentAction.visible) {
            // Flashes only when the skill set hasFlashed. flashFrame counts from 1 to 6, and the
            // fill colour switches between even and odd frames.
            if(this.flashFrame < 6 && this.hasFlashed) {
               ++this.flashFrame;
               if(this.flashFrame % 2 == 0) {
                  graphics.setColor(16711680);
               } else {
                  graphics.setColor(0);
               }

               graphics.fillRect(0, 0, 240, 320);
            }

            // A move-then-strike action stays in state 1 until both halves of the handshake
            // report. The action is drawn one last time before it leaves the layer list.
            if(this.isWaiting) {
               if(this.isReady && this.isHitLanded) {
                  this.isWaiting = false;
                  this.updateStateByHp();
                  this.state = 0;
                  this.currentAction.draw(graphics);
                  this.scene.layers.remove(this.currentAction);
                  this.currentAction = null;
                  this.scene.busy = false;
               }
            } else {
               this.currentAction.draw(graphics);
            }

            return;
         }

         // Reached once the action is gone or no longer visible: tears it down, puts the sprite
         // back home and releases scene.busy.
         this.scene.layers.remove(this.moveAction);
         this.scene.layers.remove(this.currentAction);
         this.moveAction = null;
         this.currentAction = null;
         this.updateStateByHp();
         this.state = 0;
         this.hasFlashed = false;
         this.sprite.setPosition(this.posX, this.posY);
         this.sprite.paint(graphics);
         this.scene.busy = false;
         return;
      case 2:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      default:
         // Idle and unlisted states loop the sprite and any aura sprites.
         this.sprite.playForward();
         this.sprite.paint(graphics);
         if(this.auraSprites != null) {
            for(i = 0; i < this.auraSprites.length; ++i) {
               if(this.auraSprites[i] != null) {
                  this.auraSprites[i].playForward();
                  this.auraSprites[i].paint(graphics);
               }
            }
         }

         return;
      case 3:
         // While the attack action exists it is drawn through the layer list, so the base sprite
         // is not painted here.
         if(this.currentAction == null) {
            this.sprite.paint(graphics);
         }

         // Once the numbers are gone after the hit is resolved, the attack sequence is closed.
         if(this.scene.floatingNumbers == null && this.isSkillTriggered && this.hitResolved) {
            this.onIntChanged(3);
         }
         break;
      case 4:
         // Heroes show the death animation while it plays, then the still sprite. Kind 2 units
         // slide right by 10 pixels per call and switch off at x 240: from x 215 the sprite is
         // painted at 225, 235 and 245, then turned off.
         switch(this.unitKind) {
         case 1:
            if(this.currentAction != null && this.currentAction.visible) {
               this.currentAction.draw(graphics);
               return;
            }

            this.sprite.paint(graphics);
            return;
         case 2:
            if(this.sprite.posX < 240) {
               this.sprite.setPosition(this.sprite.posX + 10, this.sprite.posY);
            } else {
               this.sprite.setActive(false);
            }

            this.sprite.paint(graphics);
            return;
         default:
            return;
         }
      // State 5 is the hit reaction; when it ends the attacker is told through hitResolved, and a
      // unit at 0 HP dies.
      case 5:
         // While the reaction animation is visible nothing is painted here. A surviving unit then
         // returns to idle or low HP through updateStateByHp.
         if(this.stats.getCurrentHp() > 0) {
            if(this.currentAction != null && this.currentAction.visible) {
               return;
            }

            this.currentAction = null;
            this.state = 0;
            this.attacker.hitResolved = true;
            this.sprite.paint(graphics);
            this.updateStateByHp();
            return;
         }

         this.currentAction = null;
         this.attacker.hitResolved = true;
         this.sprite.paint(graphics);
         this.die();
         return;
      case 14:
         // flashFrame works as a divider here: the sprite advances one frame every four calls.
         ++this.flashFrame;
         if(this.flashFrame % 4 == 0) {
            this.sprite.playForward();
            this.flashFrame = 0;
         }

         this.sprite.paint(graphics);
         return;
      }

   }

   /**
    * Negative amounts are damage and use number style 1; other amounts use style 0. The value then
    * goes straight to addHp, so a positive amount raises HP, which the healing paths in code 9
    * use.
    */
   public final void showDamage(int amount) {
      if(amount < 0) {
         this.scene.addNumber(amount, this.getSpriteScreenX() + this.getSpriteDrawWidth(), this.getSpriteY() - 10, this.unitKind == 1?2:0, 1);
      } else {
         this.scene.addNumber(amount, this.getSpriteScreenX() + this.getSpriteDrawWidth(), this.getSpriteY() - 10, this.unitKind == 1?2:0, 0);
      }

      this.applyDamage(amount);
   }

   /**
    * Shows the amount in style 3 and adds it to MP.
    */
   public final void showHeal(int amount) {
      this.scene.addNumber(amount, this.getSpriteScreenX() + this.getSpriteDrawWidth(), this.getSpriteY() - 10, this.unitKind == 1?2:0, 3);
      this.stats.addMp(amount);
   }

   /**
    * Used for doubled hits: a style 2 number when visible, then the same HP change as showDamage.
    */
   public final void showHitEffect(int amount, boolean visible) {
      if(visible) {
         this.scene.addNumber(amount, this.getSpriteScreenX() + this.getSpriteDrawWidth(), this.getSpriteY() - 10, this.unitKind == 1?2:0, 2);
      }

      this.applyDamage(amount);
   }

   private final void applyDamage(int amount) {
      this.stats.addHp(amount);
   }

   /**
    * Fight actors never consume keys.
    */
   public final boolean handlesKey(int key) {
      return false;
   }

   /**
    * Re-applies the pending buffs from stats, optionally restores HP and MP, and returns the unit
    * to idle. Slot 1 set to -1 makes the next dispatch only release busy. Item revival calls it
    * with false so that the item sets the HP.
    */
   public final void resetBattleState(boolean restore) {
      this.applyPendingBuffs();
      if(restore) {
         this.stats.restoreHpMp();
      }

      this.sprite.setSequence(0);
      this.currentAction = null;
      this.state = 0;
      this.actionState[1] = -1;
   }

   /**
    * Returns true when buff 8 absorbs the hit: the attacker is told at once that the hit is
    * resolved, and a style 4 zero appears. Otherwise the 'bact' reaction starts in state 5, and
    * draw reports back through attacker later.
    */
   public final boolean takeHit(FightActor attacker) {
      this.attacker = attacker;
      this.showBoomEffect();
      if(this.findBuff(8) != null) {
         attacker.hitResolved = true;
         this.scene.addNumber(0, this.getSpriteScreenX() + this.getSpriteDrawWidth() / 2, this.getSpriteY() - 10, this.unitKind == 1?2:0, 4);
         return true;
      } else {
         if(this.currentAction == null) {
            this.currentAction = new ActorScript(this.sprite);
            this.currentAction.owner = this;
         }

         // Removing the action first keeps it from being listed twice and moves it to the end of
         // the layer list.
         this.scene.layers.remove(this.currentAction);
         this.scene.layers.add(this.currentAction);
         this.currentAction.setSteps((int[][])this.actionTable.get("bact"));
         this.state = 5;
         return false;
      }
   }

   /**
    * Heroes play a death animation, while other units only leave the layer stack. An item the unit
    * held goes back to the player.
    */
   public final void die() {
      this.state = 4;
      if(this.unitKind == 1) {
         if(this.currentAction == null) {
            this.currentAction = new ActorScript(this.sprite);
            this.currentAction.owner = this;
         }

         this.currentAction.setSteps((int[][])this.actionTable.get("death"));
      } else {
         this.scene.layers.remove(this.currentAction);
      }

      int i;
      if(this.buffs != null) {
         // removeBuff shrinks the vector, so the index steps back after each removal; the list is
         // dropped right after.
         for(i = 0; i < this.buffs.size(); ++i) {
            this.removeBuff((Buff)this.buffs.elementAt(i));
            --i;
         }
      }

      // The item goes back to the player's inventory whichever side held it.
      if(this.attachedItem != null) {
         this.scene.game.inventory.addItem(this.attachedItem, 1);
         this.attachedItem = null;
      }

      // With hasTurnEnded cleared, a later updateAction goes to phase 2 rather than to the
      // finished phase.
      this.hasTurnEnded = false;
      this.buffs = null;
      System.gc();
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.setSpritePosition(x, y);
   }

   /**
    * Each buff gets sign 0 and then applyStat, the same sequence removeBuff uses. Here the list is
    * emptied in one call, and the aura slots are left as they are.
    */
   public final void clearBuffs() {
      if(this.buffs != null) {
         for(int i = 0; i < this.buffs.size(); ++i) {
            Buff buff = (Buff)this.buffs.elementAt(i);
            buff.sign = 0;
            buff.applyStat(this);
         }

         this.buffs.removeAllElements();
      }
   }

   /**
    * Accepts null, which the item cleanse in code 9 relies on when findBuff finds nothing.
    */
   public final void removeBuff(Buff buff) {
      if(buff != null) {
         buff.sign = 0;
         buff.applyStat(this);
         // Types 9 and 10 map to auraSprites slots 0 and 1, so their aura drops with the buff.
         if(this.auraSprites != null && (buff.id == 9 || buff.id == 10)) {
            this.auraSprites[buff.id - 9] = null;
         }

         this.buffs.removeElement(buff);
      }
   }

   /**
    * Loads aura art for ids 9 and 10, lets buff 8 purge category 2 buffs, and rejects buffs
    * blocked by 8, 6 or 7 with a style 4 zero. Otherwise it adds or merges the buff; only a newly
    * added buff with trigger 6 applies its stat at once.
    */
   public final void addBuff(Buff buff) {
      String spriteName = null;
      String imageName = null;
      if(this.auraSprites == null) {
         this.auraSprites = new Sprite2[2];
      }

      switch(buff.id) {
      case 9:
         spriteName = "/res/fight/skill/addact.sprite";
         imageName = "/res/fight/skill/addact.png";
         break;
      case 10:
         imageName = new StringBuffer().append("/res/fight/skill/addfang").append(this.stats.roleId).append(".png").toString();
         spriteName = new StringBuffer().append("/res/fight/skill/addfang").append(this.stats.roleId).append(".sprite").toString();
         break;
      default:
         break;
      }

      if(imageName != null) {
         this.auraSprites[buff.id - 9] = new Sprite2(GameUtils.readResource(spriteName), GameUtils.loadImage(imageName));
         this.auraSprites[buff.id - 9].setPosition(this.getSpriteCenterX(), this.getSpriteCenterY());
      }

      int i;
      // An incoming buff 8 first strips every category 2 buff; the index steps back because
      // removeBuff shrinks the list.
      if(buff.id == 8 && this.buffs != null) {
         for(i = 0; i < this.buffs.size(); ++i) {
            Buff existing = (Buff)this.buffs.elementAt(i);
            if(existing.category == 2) {
               this.removeBuff(existing);
               --i;
            }
         }
      }

      // Blocked buffs are not stored: buff 8 refuses category 2, and buffs 6 and 7 each refuse the
      // one id named in their blockedType.
      if(this.findBuff(8) != null && buff.category == 2) {
         this.scene.addNumber(0, this.getSpriteScreenX() + this.getSpriteDrawWidth() / 2, this.getSpriteY() - 10, this.unitKind == 1?2:0, 4);
      } else if(this.findBuff(6) != null && buff.id == this.findBuff(6).blockedType) {
         this.scene.addNumber(0, this.getSpriteScreenX() + this.getSpriteDrawWidth() / 2, this.getSpriteY() - 10, this.unitKind == 1?2:0, 4);
      } else if(this.findBuff(7) != null && buff.id == this.findBuff(7).blockedType) {
         this.scene.addNumber(0, this.getSpriteScreenX() + this.getSpriteDrawWidth() / 2, this.getSpriteY() - 10, this.unitKind == 1?2:0, 4);
      } else {
         // The first buff creates the list, with an initial size of 5 that grows by 1.
         if(this.buffs == null) {
            this.buffs = new Vector(5, 1);
            this.buffs.addElement(buff);
            if(buff.trigger == 6) {
               buff.applyStat(this);
            }
         } else {
            int updated = 0;

            // Buffs of the same type merge instead of stacking copies: percent ones add amount
            // and keep the longer duration (held in sign), others keep the larger amount; a sign
            // of -1 means permanent and wins over any finite one.
            for(i = 0; i < this.buffs.size(); ++i) {
               Buff existing = (Buff)this.buffs.elementAt(i);
               // Example: an existing percent buff with amount 10 and sign 2 meeting one with
               // amount 5 and sign 3 becomes amount 15, sign 3. A flat buff with amount 20 and
               // sign 2 meeting amount 30 and sign -1 becomes 30, -1. A permanent flat buff
               // ignores a finite newcomer.
               if(existing.id == buff.id) {
                  if(buff.percent) {
                     existing.amount += buff.amount;
                     existing.sign = existing.sign < 0 || buff.sign < 0?-1:Math.max(existing.sign, buff.sign);
                  } else if(existing.sign != -1) {
                     existing.amount = Math.max(existing.amount, buff.amount);
                     if(buff.sign < 0) {
                        existing.sign = -1;
                     } else {
                        existing.sign = Math.max(existing.sign, buff.sign);
                     }
                  } else if(existing.sign < 0 && buff.sign < 0) {
                     existing.amount = Math.max(existing.amount, buff.amount);
                  }

                  ++updated;
               }
            }

            // The new buff is appended only when no buff with the same id exists, so a merge never
            // applies a trigger 6 stat again.
            if(updated <= 0) {
               this.buffs.addElement(buff);
               if(buff.trigger == 6) {
                  buff.applyStat(this);
               }
            }
         }

         sortBuffs(this.buffs);
      }
   }

   // Ordering pass that only reads the elements; it does not reorder them.
   private static final void sortBuffs(Vector vector) {
      for(int i = 0; i < vector.size(); ++i) {
         vector.elementAt(i);

         for(int j = vector.size() - 1; j > i; --j) {
            vector.elementAt(j);
         }
      }

   }

   /**
    * Moves the unit's turn one step per call and returns true only when an action has been
    * dispatched, or when slot 1 is -2. Callers keep calling while it returns false.
    */
   public final boolean updateAction() {
      if(this.actionState[1] == -2) {
         FightActor[] units = this.scene.battle.unitsOfType(2);

         for(int i = 0; i < units.length; ++i) {
            units[i].die();
         }

         this.scene.battle.reset();
         FightScreen.flashPending = true;
         this.scene.busy = false;
         return true;
      } else {
         int gain;
         int i;
         Buff[] buffs;
         switch(this.actionPhase) {
         case 0:
            // Stats 2 and 3 regenerate on every call made in phase 0, with stat 3 shown in colour
            // 3. A nonzero gain sets hitCount to 1.
            for(i = 2; i < 4; ++i) {
               gain = this.stats.regenStat(i);
               int color = i == 3?3:0;
               if(gain != 0) {
                  this.scene.hitCount = 1;
                  this.scene.addNumber(gain, this.getSpriteScreenX() + (i - 2) * 10, this.getSpriteY() - 10, 0, color);
               }
            }

            if((buffs = this.findBuffsByKind(0)) != null) {
               // Once every trigger 0 buff has played, buffIndex resets for the next turn.
               if(this.buffIndex >= buffs.length) {
                  if(!this.hasTurnEnded) {
                     this.actionPhase = 2;
                  } else {
                     ++this.actionPhase;
                  }

                  this.buffIndex = 0;
                  return false;
               }

               // Each call applies the current buff. With an effect animation it waits until
               // effectPlayer is no longer visible; otherwise it waits until the floating numbers
               // are gone, then moves to the next buff.
               buffs[this.buffIndex].applyOnce(this);
               if(buffs[this.buffIndex].effectId > 0) {
                  if(!buffs[this.buffIndex].effectPlayer.visible) {
                     this.scene.layers.remove(buffs[this.buffIndex].effectPlayer);
                     buffs[this.buffIndex].applied = false;
                     buffs[this.buffIndex].effectPlayer = null;
                     ++this.buffIndex;
                  }
               } else if(this.scene.floatingNumbers == null) {
                  buffs[this.buffIndex].applied = false;
                  ++this.buffIndex;
               }
            } else if(!this.hasTurnEnded) {
               this.actionPhase = 2;
            } else {
               ++this.actionPhase;
            }

            return false;
         case 1:
            // Stays in phase 1 and keeps returning false. The first call with hasTurnEnded set
            // marks the scene finished and turns off key polling.
            if(this.hasTurnEnded) {
               this.scene.finished = true;
               GameCanvasScreen.setKeyPollEnabled(false);
               this.hasTurnEnded = false;
            }

            return false;
         case 2:
            // A unit at 0 HP that is not yet dead dies here and gets slot 1 = -1. On the next call
            // state is 4, so once the numbers clear, phase 3 only releases busy.
            if(this.stats.getCurrentHp() <= 0 && this.state != 4) {
               this.die();
               this.actionState[1] = -1;
               return false;
            } else {
               if(this.scene.floatingNumbers == null) {
                  ++this.actionPhase;
               }

               return false;
            }
         case 3:
            this.isWaiting = false;
            // Dispatch on the action kind. The phase resets to 0 either way, so the next turn
            // starts with regeneration.
            switch(this.actionState[1]) {
            case -1:
               this.scene.busy = false;
               break;
            case 0:
               this.attackNormal();
               break;
            case 1:
            case 5:
               this.useSkill();
               break;
            case 2:
               this.useFocusSkill();
               break;
            case 3:
               this.eatMedicine();
               break;
            case 4:
               this.useSpecialSkill();
            }

            this.actionPhase = 0;
            return true;
         default:
            this.actionPhase = 0;
            return true;
         }
      }
   }

   /**
    * Casts one of the unit's own skills. Without enough MP it falls back to a normal attack and
    * rewrites slot 1 to 0. Buff 13's value is a percent refund: a cost of 20 with a value of 25
    * refunds 5, so MP drops by 15.
    */
   private final void useSkill() {
      this.skillData = this.stats.findTrick(this.actionState[2]);
      if(this.skillData.spiritCost > this.stats.getCurrentMp()) {
         this.actionState[1] = 0;
         this.attackNormal();
      } else {
         int boost = this.stats.getBuffValue(13);
         if(boost != -1) {
            boost = this.skillData.spiritCost * boost / 100;
         } else {
            boost = 0;
         }

         this.stats.addMp(-this.skillData.spiritCost + boost);
         this.canMove = true;
         // canMove false means the unit walks to the target first through moveToTarget: kind 2
         // units outside levels 4 and 5, and roles 2 and 3, do this. All others cast from where
         // they stand.
         if(this.unitKind == 2 && (this.level <= 3 || this.level > 5)) {
            this.canMove = false;
         } else if(this.stats.roleId == 2 || this.stats.roleId == 3) {
            this.canMove = false;
         }

         if(!this.canMove) {
            this.moveToTarget();
         } else {
            if(this.currentAction == null) {
               this.currentAction = new ActorScript(this.sprite);
               // The command carries code 6, the onIntChanged case that calls useSkillOnTargets.
               this.currentAction.addCommand("f==fLast", 0, 6);
               this.currentAction.owner = this;
            }

            this.currentAction.setSteps((int[][])this.actionTable.get("trickact"));
            // A hero casting a skill whose target value is 3 stands at x 120 on lane 1's y for the
            // cast.
            if(this.unitKind == 1 && this.skillData.target == 3) {
               this.sprite.setPosition(120, FightScreen.laneY[1]);
            }

            this.state = 1;
         }
      }
   }

   /**
    * Uses a skill from Inventory rather than the unit's own list and charges no MP; attachedItem
    * is cleared here.
    */
   private final void useSpecialSkill() {
      this.skillData = Inventory.getTrick(this.actionState[2]);
      if(this.currentAction == null) {
         this.currentAction = new ActorScript(this.sprite);
         this.currentAction.addCommand("f==fLast", 0, 6);
         this.currentAction.owner = this;
      }

      this.currentAction.setSteps((int[][])this.actionTable.get("trickact"));
      this.attachedItem = null;
      this.state = 1;
   }

   /**
    * Starts the move-then-strike path. The targets are fixed now, and isWaiting makes
    * useSkillOnTargets keep them. The exmove command carries code 20, which starts the cast on
    * arrival.
    */
   private final void moveToTarget() {
      this.targets = this.scene.findUnitsInArea(this.unitKind, 1, this.actionState[0], this.skillData.target);
      this.isWaiting = true;
      this.target = this.targets[0];
      this.scene.layers.remove(this.currentAction);
      if(this.currentAction == null) {
         this.currentAction = new ActorScript(this.sprite);
         this.currentAction.owner = this;
         this.scene.layers.add(this.currentAction);
      }

      this.currentAction.setSteps((int[][])this.actionTable.get("toAct"));
      int targetX = this.target.getSpriteX();
      int targetY = this.target.getSpriteY();
      this.useExMove = false;
      // Skills with a nonzero centered value go to x 120 on lane 1 instead of to the target, and
      // useExMove stops code 20 from then jumping onto the target.
      if(this.skillData != null && this.skillData.centered != 0) {
         targetX = 120;
         targetY = FightScreen.laneY[1];
         this.useExMove = true;
      }

      this.currentAction.addCommand(new StringBuffer().append("exmove ").append(targetX).append(",").append(targetY).toString(), 0, 20);
      this.currentAction.owner = this;
      this.currentAction.setLoop(true);
      this.isReady = false;
      this.isHitLanded = false;
      this.state = 1;
   }

   /**
    * Picks the target from the opposing units. An out-of-range index is replaced with a random
    * one, and a dead unit with a random living one whose unitId is then stored in slot 0.
    */
   private final void attackNormal() {
      this.scene.hitCount = 1;
      FightActor[] candidates = this.scene.findUnits(this.unitKind, 1);
      if(this.actionState[0] >= candidates.length) {
         this.actionState[0] = GameUtils.randomRange(0, candidates.length - 1);
      }

      FightActor chosen = candidates[this.actionState[0]];
      if(chosen.state == 4) {
         FightActor[] alive = this.scene.findAliveUnits(this.unitKind, 1);
         int index = GameUtils.randomRange(0, alive.length - 1);
         chosen = alive[index];
         this.actionState[0] = chosen.unitId;
      }

      // The chosen unit is read again by slot 0, so after a redirect the unitId is used as an
      // index into candidates.
      chosen = candidates[this.actionState[0]];
      this.scene.layers.remove(this.currentAction);
      // Roles 1 and 24 strike at once through startExMove. Other roles first walk to the target
      // with an exmove command carrying code 4, which starts the strike.
      if(this.stats.roleId != 1 && this.stats.roleId != 24) {
         this.strikesInPlace = false;
      } else {
         this.strikesInPlace = true;
      }

      if(this.strikesInPlace) {
         this.startExMove();
      } else {
         if(this.currentAction == null) {
            this.currentAction = new ActorScript(this.sprite);
            this.currentAction.owner = this;
         }

         this.scene.layers.add(this.currentAction);
         this.currentAction.setSteps((int[][])this.actionTable.get("toAct"));
         this.currentAction.addCommand(new StringBuffer().append("exmove ").append(chosen.getSpriteX()).append(",").append(chosen.getSpriteY()).toString(), 0, 4);
         this.currentAction.owner = this;
         this.currentAction.setLoop(true);
         this.state = 3;
      }
   }

   /**
    * Same start as at the end of a walk, but without moving: code 4 builds the strike animation,
    * and state 3 then waits in draw for the hit to resolve.
    */
   private final void startExMove() {
      this.onIntChanged(4);
      this.state = 3;
   }

   /**
    * Code 10 is the onIntChanged case that loads the skill from Inventory and runs
    * useSkillOnTargets, so medicine goes through the same effect path.
    */
   private final void eatMedicine() {
      if(this.currentAction == null) {
         this.currentAction = new ActorScript(this.sprite);
         this.currentAction.addCommand("f==fLast", 0, 10);
         this.currentAction.owner = this;
      }

      this.currentAction.setSteps((int[][])this.actionTable.get("eatmed"));
      this.state = 1;
   }

   /**
    * Like useSkill, but it always casts in place with the 'shi' steps, and a failed MP check also
    * zeroes slot 2. Here the code 6 command is added even to a reused action.
    */
   private final void useFocusSkill() {
      this.skillData = this.stats.findTrick(this.actionState[2]);
      if(this.skillData.spiritCost > this.stats.getCurrentMp()) {
         this.actionState[1] = 0;
         this.actionState[2] = 0;
         this.attackNormal();
      } else {
         int boost = this.stats.getBuffValue(13);
         if(boost != -1) {
            boost = this.skillData.spiritCost * boost / 100;
         } else {
            boost = 0;
         }

         this.stats.addMp(-this.skillData.spiritCost + boost);
         if(this.currentAction == null) {
            this.currentAction = new ActorScript(this.sprite);
            this.currentAction.owner = this;
         }

         this.currentAction.addCommand("f==fLast", 0, 6);
         this.currentAction.setSteps((int[][])this.actionTable.get("shi"));
         this.state = 1;
      }
   }

   /**
    * Returns the first buff with this id, or null when there is none or the list is null.
    */
   public final Buff findBuff(int kind) {
      if(this.buffs == null) {
         return null;
      } else {
         for(int i = 0; i < this.buffs.size(); ++i) {
            Buff buff = (Buff)this.buffs.elementAt(i);
            if(buff.id == kind) {
               return buff;
            }
         }

         return null;
      }
   }

   /**
    * Collects the buffs whose trigger equals kind, in list order, and returns null rather than an
    * empty array when none match. Trigger 0 buffs play at turn start, trigger 1 on the attacker's
    * hits and trigger 4 on the defender's.
    */
   private final Buff[] findBuffsByKind(int kind) {
      if(this.buffs == null) {
         return null;
      } else {
         int[] indexes = null;

         for(int i = 0; i < this.buffs.size(); ++i) {
            Buff buff = (Buff)this.buffs.elementAt(i);
            if(buff.trigger == kind) {
               if(indexes == null) {
                  indexes = new int[]{i};
               } else {
                  indexes = GameUtils.resizeArray(indexes, 1);
                  indexes[indexes.length - 1] = i;
               }
            }
         }

         if(indexes == null) {
            return null;
         } else {
            Buff[] result = new Buff[indexes.length];

            for(int i = 0; i < result.length; ++i) {
               Buff buff = (Buff)this.buffs.elementAt(indexes[i]);
               result[i] = buff;
            }

            return result;
         }
      }
   }

   /**
    * Counts each finite buff down by one and removes it at 0; permanent ones (-1) are skipped. A
    * buff with sign 1 goes on this call: 1 becomes 0 and removeBuff runs.
    */
   public final void tickBuffs() {
      if(this.buffs != null) {
         for(int i = 0; i < this.buffs.size(); ++i) {
            Buff buff = (Buff)this.buffs.elementAt(i);
            if(buff.sign != -1) {
               --buff.sign;
            }

            if(buff.sign == 0) {
               this.removeBuff(buff);
               --i;
            }
         }

      }
   }

   /**
    * Chooses idle or low HP by an integer percentage: 19 of 100 HP gives 19, state 14 and the aura
    * sprites dropped. 0 HP gives state 4 and die. Units already dead are left alone.
    */
   public final void updateStateByHp() {
      if(this.state != 4) {
         int hpPercent = this.stats.getCurrentHp() * 100 / this.stats.getMaxHp();
         if(hpPercent <= 20) {
            this.state = 14;
            this.auraSprites = null;
         } else {
            this.state = 0;
         }

         if(this.stats.getCurrentHp() <= 0) {
            this.state = 4;
         }

         switch(this.state) {
         case 0:
            this.sprite.setSequence(0);
            break;
         case 4:
            this.die();
            break;
         case 14:
            this.sprite.setSequence(5);
         }

      }
   }

   /**
    * Callback for action events from ActorScript and the state machine; each code sets off one
    * step of the attack or skill sequence.
    */
   public final void onIntChanged(int i) {
      Buff buff;
      switch(i) {
      // Code 0 drops the explosion sprite.
      case 0:
         this.boomSprite.setActive(false);
         this.boomSprite = null;
         break;
      case 1:
         // Code 1 means the skill effect has finished. In the move-then-strike path it marks the
         // hit as landed and applies the skill through code 9; otherwise it moves the current
         // action to its next step.
         this.scene.layers.remove(this.attackAction);
         this.scene.layers.remove(this.followAction);
         this.followAction = null;
         this.attackAction = null;
         if(this.isWaiting) {
            this.isHitLanded = true;
            this.onIntChanged(9);
         } else {
            if(this.currentAction != null) {
               this.currentAction.nextStep();
            }

            if(this.moveAction != null) {
               this.moveAction.nextStep();
            }
         }
         break;
      case 2:
         // Code 2 places the effect on the target's first centre and advances it.
         this.attackAction.setPosition(this.target.sprite.getFirstCenterX(), this.target.sprite.getFirstCenterY());
         this.attackAction.nextStep();
         break;
      case 3:
         // Code 3 ends a normal attack: the effect players of buffs 12 and 13 are released before
         // the code 5 tear-down.
         this.isSkillTriggered = false;
         buff = this.findBuff(12);
         if(buff != null && buff.effectPlayer != null) {
            this.findBuff(12).effectPlayer = null;
         }

         buff = this.findBuff(13);
         if(buff != null && buff.effectPlayer != null) {
            this.findBuff(13).effectPlayer = null;
         }

         if(this.target != null) {
            this.target.findBuff(13);
         }

         this.onIntChanged(5);
         break;
      case 4:
         // Code 4 builds the strike: 'act' carries code 7 for damage, and the last frame carries
         // code 8. The target is looked up again from slot 0.
         if(this.currentAction == null) {
            this.currentAction = new ActorScript(this.sprite);
            this.currentAction.owner = this;
         }

         this.scene.layers.remove(this.currentAction);
         this.scene.layers.add(this.currentAction);
         this.currentAction.addCommand("act", 0, 7);
         this.currentAction.addCommand("f==fLast", 0, 8);
         this.target = this.scene.findUnitsInArea(this.unitKind, 1, this.actionState[0], 1)[0];
         if(!this.strikesInPlace) {
            this.sprite.setPosition(this.target.getSpriteX(), this.target.getSpriteY());
         }

         this.currentAction.setSteps((int[][])this.actionTable.get("acta"));
         this.currentAction.setLoop(true);
         this.currentAction.owner = this;
         break;
      case 5:
         // Code 5 returns the unit home, removes both actions and releases scene.busy.
         this.scene.busy = false;
         this.sprite.setPosition(this.posX, this.posY);
         this.scene.layers.remove(this.attackAction);
         this.attackAction = null;
         this.scene.layers.remove(this.currentAction);
         this.currentAction = null;
         this.state = 0;
         this.updateStateByHp();
         break;
      case 6:
         this.useSkillOnTargets();
         break;
      case 7: {
         // Damage is attack plus 100 per equipment bonus 5, times (100 minus defense/100 minus
         // equipment bonus 4), times the type multiplier over 10000, then over 100. Example:
         // attack 300, no bonuses, defense 1000 and multiplier 10000 give 300 times 90 = 27000,
         // then 270. A result under 1 becomes a random 1 to 10.
         int n = this.stats.getTotalAttack() + this.stats.sumEquipBonus(5) * 100;
         int defense = 100 - this.target.stats.getTotalDefense() / 100 - this.target.stats.sumEquipBonus(4);
         n = n * defense;
         n = n * this.stats.typeMultiplier(this.target.stats, this.target.unitKind) / 10000;
         if(n / 100 <= 0) {
            n = GameUtils.randomRange(1, 10);
         } else {
            n /= 100;
         }

         this.dealDamage(this.target, n);
         break;
      }
      case 8:
         // Code 8, the last frame of the strike, lets draw state 3 finish and sends the unit home
         // through code 11.
         this.isSkillTriggered = true;
         this.onIntChanged(11);
         break;
      case 9:
         // Code 9 applies the skill by kind: 5 moves gold and then damages, 1 and 4 damage, 2
         // changes HP by a fixed or percent value and adds buffs, and 3 applies the attached item.
         switch(this.skillData.kind) {
         case 5: {
            // Gold is 80 to 200 and is subtracted when the target is a hero; the message shows one
            // of two prefixes, chosen by sign, followed by the absolute amount.
            int gold = GameUtils.randomRange(80, 200);
            String msg = null;
            if(gold != 0) {
               if(this.target.unitKind == 1) {
                  gold = -gold;
               }

               this.scene.game.inventory.addMoney(gold);
               if(gold > 0) {
                  msg = new StringBuffer().append("获得金钱").append(gold).toString();
               } else {
                  msg = new StringBuffer().append("失去金钱").append(Math.abs(gold)).toString();
               }

               this.scene.showMessage(new String[]{msg}, (byte)1, (byte)1);
            }
         }
         // Falls through to the damage below.
         case 1:
         case 4:
            for(int index = 0; index < this.targets.length; ++index) {
               // Each entry in targets takes the damage worked out against its own stats.
               int n = this.stats.getTotalAttack() + this.stats.sumEquipBonus(5) * 100;
               int defense = 100 - this.targets[index].stats.getTotalDefense() / 100 - this.targets[index].stats.sumEquipBonus(4);
               n = n * defense;
               n = n * this.stats.typeMultiplier(this.targets[index].stats, this.targets[index].unitKind) / 10000;
               // The base is the code 7 product before the final division by 100, which calcDamage
               // then scales. A result of 0 or less becomes a random 1 to 15.
               n = this.skillData.calcDamage(n);
               if(n <= 0) {
                  n = GameUtils.randomRange(1, 15);
               }

               this.applySkillDamage(this.targets[index], n);
            }
            break;
         case 2:
            for(int index = 0; index < this.targets.length; ++index) {
               if(this.skillData.fixedValue != 0) {
                  int n = this.skillData.fixedValue;
                  // valueMode -5 reads fixedValue as a percent of the target's max HP: 10 with 500
                  // max HP gives 50. A positive amount raises HP through showDamage.
                  if(this.skillData.valueMode == -5) {
                     n = this.targets[index].stats.getMaxHp() * n / 100;
                     if(n <= 0) {
                        n = GameUtils.randomRange(10, 50);
                     }
                  }

                  this.targets[index].showDamage(n);
                  if(!this.targets[index].equals(this)) {
                     this.targets[index].updateStateByHp();
                  }
               }

               this.applySkillEffects(this.targets[index], 1);
               this.applySkillEffects(this, 2);
            }
            break;
         case 3:
            Item effect = (Item)this.attachedItem;

            for(int index = 0; index < this.targets.length; ++index) {
               // Item quality picks the effect. 0 raises HP by a percent of max plus flat (max
               // 400, percent 25, flat 30 gives 130), and 1 does the same for MP. 6 removes the
               // buff ids in the skill's effects[0] row. 7 revives a dead unit and then acts like
               // 16, which raises HP by a percent and MP by flat read as a percent.
               switch(effect.quality) {
               case 0:
                  this.targets[index].showDamage(this.targets[index].stats.getMaxHp() * effect.percent / 100 + effect.flat);
                  break;
               case 1:
                  this.targets[index].showHeal(this.targets[index].stats.getMaxMp() * effect.percent / 100 + effect.flat);
                  break;
               case 6:
                  for(int j = 0; j < this.skillData.effects[0].length; ++j) {
                     this.targets[index].removeBuff(this.targets[index].findBuff(this.skillData.effects[0][j]));
                  }
                  break;
               case 7:
                  if(this.targets[index].state == 4) {
                     this.targets[index].resetBattleState(false);
                  }
                  // Falls through: a revived unit is restored like case 16.
               case 16:
                  this.targets[index].showDamage(this.targets[index].stats.getMaxHp() * effect.percent / 100);
                  this.targets[index].showHeal(this.targets[index].stats.getMaxMp() * effect.flat / 100);
                  break;
               default:
                  break;
               }

               if(!this.targets[index].equals(this)) {
                  this.targets[index].updateStateByHp();
               }
            }

            this.attachedItem = null;
            break;
         default:
            break;
         }

         if(this.isWaiting) {
            this.onIntChanged(11);
         }
         break;
      case 10:
         // Code 10 loads the skill from Inventory before applying it.
         this.skillData = Inventory.getTrick(this.actionState[2]);
         this.useSkillOnTargets();
         break;
      case 11:
         // Code 11 finishes the caster's animation; in the move path it completes the handshake
         // through isReady.
         if(this.isWaiting) {
            this.isReady = true;
         }

         this.sprite.setPosition(this.posX, this.posY);
         this.scene.layers.remove(this.currentAction);
         this.currentAction = null;
         break;
      case 20:
         // Code 20, sent on arrival, starts the cast: 'act' carries code 6 for the effect, and
         // only when not waiting does the last frame carry code 7.
         if(this.currentAction == null) {
            this.currentAction = new ActorScript(this.sprite);
            this.currentAction.owner = this;
         }

         this.scene.layers.add(this.currentAction);
         this.currentAction.addCommand("act", 0, 6);
         if(!this.isWaiting) {
            this.currentAction.addCommand("f==fLast", 0, 7);
         }

         if(!this.useExMove) {
            this.sprite.setPosition(this.target.getSpriteX(), this.target.getSpriteY());
         }

         this.useExMove = true;
         this.currentAction.setSteps((int[][])this.actionTable.get("trickactA"));
         this.currentAction.setLoop(true);
         this.currentAction.owner = this;
      }

   }

   /**
    * Order matters: a dodge roll first, then the defender's shield buff through takeHit(), and only
    * then damage; pendingDamage is 0 when either of the first two stops the hit.
    */
   private final void dealDamage(FightActor defender, int n) {
      if(this.checkRecharge(defender, 3)) {
         this.hitResolved = true;
         this.pendingDamage = 0;
         this.scene.addNumber(1, defender.getSpriteCenterX(), defender.getSpriteY() - 10, 0, 4);
      } else if(defender.takeHit(this)) {
         this.pendingDamage = 0;
      } else {
         this.pendingDamage = n;
         // checkBoost with kind 3 tries the counter cooldown first and then a crit roll; success
         // doubles the damage and shows it as a hit effect.
         if(this.checkBoost(this, 3)) {
            this.pendingDamage *= 2;
            defender.showHitEffect(-this.pendingDamage, true);
         } else {
            defender.showDamage(-this.pendingDamage);
         }

         Buff[] buffs;
         // Attacker's trigger 1 buffs: id 12 heals the attacker by a percent of the damage (200 at
         // 10 gives 20), and the others are added to the defender.
         if((buffs = this.findBuffsByKind(1)) != null) {
            for(int i = 0; i < buffs.length; ++i) {
               if(buffs[i].id == 12) {
                  buffs[i].spawnEffect(this);
                  this.showDamage(this.pendingDamage * buffs[i].amount / 100);
               } else {
                  buffs[i].addTo(defender);
               }
            }
         }

         Buff[] thornBuffs;
         // Reflect uses the first trigger 4 buff with id 13 on this.target: 200 damage at 15 sends
         // 30 back to the attacker. Only a positive share is reflected.
         if((thornBuffs = this.target.findBuffsByKind(4)) != null) {
            for(int i = 0; i < thornBuffs.length; ++i) {
               if(thornBuffs[i].id == 13 && this.pendingDamage * thornBuffs[i].amount / 100 > 0) {
                  thornBuffs[i].spawnEffect(this.target);
                  this.showDamage(-this.pendingDamage * thornBuffs[i].amount / 100);
                  break;
               }
            }
         }

      }
   }

   /**
    * For a hero source the cooldown ability is tried first (kind 1 uses dodgeState with buff 7,
    * kind 3 uses counterState with buff 9); if it is not ready, the switch falls through to a crit
    * roll. Kind 2 units only roll, and other kinds never boost.
    */
   private final boolean checkBoost(FightActor source, int kind) {
      boolean flag = false;
      switch(source.unitKind) {
      case 1:
         switch(kind) {
         case 1:
            if(source.dodgeState == null) {
               source.dodgeState = new int[]{-1, 0};
            }

            flag = this.checkRechargeState(this, source.dodgeState, 7);
            break;
         case 3:
            if(this.counterState == null) {
               this.counterState = new int[]{-1, 0};
            }

            flag = this.checkRechargeState(this, this.counterState, 9);
            break;
         default:
            break;
         }

         if(flag) {
            return true;
         }
         // Falls through to the random roll.
      case 2:
         flag = GameUtils.rollPercent(source.stats.getTotalCrit());
         break;
      default:
         break;
      }

      return flag;
   }

   /**
    * Defender-side check. Stat 1 is a block that fires only on its cooldown (blockState, buff 6).
    * Stat 3 tries the evade cooldown (evadeState, buff 8) and then rolls the dodge percent. Other
    * stats return false.
    */
   private final boolean checkRecharge(FightActor source, int stat) {
      boolean flag = false;
      switch(stat) {
      case 1:
         if(source.blockState == null) {
            source.blockState = new int[]{-1, 0};
         }

         flag = this.checkRechargeState(source, source.blockState, 6);
         break;
      case 3:
         if(source.evadeState == null) {
            source.evadeState = new int[]{-1, 0};
         }

         boolean checkRecharge = this.checkRechargeState(source, source.evadeState, 8);
         if(checkRecharge) {
            return true;
         }

         int percent = source.stats.getTotalDodge();
         flag = GameUtils.rollPercent(percent);
         break;
      default:
         break;
      }

      return flag;
   }

   // state holds {round the ability is ready again, cooldown in rounds}.
   private final boolean checkRechargeState(FightActor source, int[] state, int kind) {
      // Only heroes have these abilities. A known cooldown fires when the ready round has come and
      // then sets the next ready round: with cooldown 3, a first check in round 5 fires and sets
      // 8, round 6 fails, and round 8 fires again and sets 11.
      boolean flag = false;
      if(source.unitKind == 1) {
         int round = this.scene.battle.boutCount;
         if(state[1] > 0) {
            if(state[0] <= round) {
               state[0] = round + state[1];
               source.statusCounters[this.mapSkillToSlot(kind)][0] = state[0];
               flag = true;
            }
         } else {
            // An unknown cooldown is read from the buff value, or else from the inventory slot; -1
            // from both means the ability is absent and nothing fires. A cooldown of 0 leaves
            // state[1] at 0, so it is looked up again next time and fires on every check.
            int diff = source.stats.getBuffValue(kind);
            state[1] = diff;
            boolean flag1 = true;
            if(state[1] == -1) {
               state[1] = this.scene.game.inventory.findSlotValue(kind);
               if(state[1] == -1) {
                  flag1 = false;
               }
            }

            if(flag1) {
               if(state[0] == -1) {
                  state[0] = round;
                  source.statusCounters[this.mapSkillToSlot(kind)][0] = state[0];
               }

               if(state[0] <= round) {
                  state[0] = round + state[1];
                  source.statusCounters[this.mapSkillToSlot(kind)][0] = state[0];
                  flag = true;
               }
            }
         }
      }

      return flag;
   }

   /**
    * Skill version of dealDamage: the block cooldown replaces the evade roll, buff 15 adds a
    * percent (100 with 20 gives 120), and a crit doubles the damage. Phase 1 effects reach the
    * defender only on a hit, while phase 2 effects go to the caster every time.
    */
   private final void applySkillDamage(FightActor defender, int n) {
      if(this.checkRecharge(defender, 1)) {
         this.pendingDamage = 0;
         this.scene.addNumber(0, defender.getSpriteCenterX(), defender.getSpriteY() - 10, 0, 4);
      } else if(!defender.takeHit(this)) {
         this.pendingDamage = n;
         this.pendingDamage = this.pendingDamage <= 0?GameUtils.randomRange(1, 10):this.pendingDamage;
         int spell = this.stats.getBuffValue(15);
         if(spell != -1) {
            this.pendingDamage += this.pendingDamage * spell / 100;
         }

         if(this.checkBoost(this, 1)) {
            this.pendingDamage *= 2;
            defender.showHitEffect(-this.pendingDamage, true);
         } else {
            defender.showDamage(-this.pendingDamage);
         }

         this.applySkillEffects(defender, 1);
      }

      this.applySkillEffects(this, 2);
   }

   /**
    * Each effects row is {buff id, phase, duration, amount, chance}, and the chance is rolled for
    * every row before its phase is checked. Phase 1 buffs go to target, and phase 2 buffs always
    * go to this unit.
    */
   private final void applySkillEffects(FightActor target, int phase) {
      if(this.skillData.effects != null) {
         for(int i = 0; i < this.skillData.effects.length; ++i) {
            if(GameUtils.rollPercent(this.skillData.effects[i][4])) {
               int duration = this.skillData.effects[i][2];
               if(this.skillData.effects[i][1] == phase) {
                  int amount = this.skillData.effects[i][3];
                  switch(phase) {
                  case 1:
                     target.addBuff(FightScreen.findBuffById(this.skillData.effects[i][0]).copyWith(duration, amount));
                     break;
                  case 2:
                     this.addBuff(FightScreen.findBuffById(this.skillData.effects[i][0]).copyWith(duration, amount));
                     break;
                  default:
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Kinds 2 and 3 aim at side 2 instead of side 1. Builds the effect from SpecialSkill with the
    * caster's kind and registers its targets before pushing it to the layers.
    */
   private final void useSkillOnTargets() {
      int side = 1;
      if(this.skillData.kind == 2 || this.skillData.kind == 3) {
         side = 2;
      }

      // Here the list ends up holding only the unit whose unitId matches slot 0; if none matches,
      // target keeps its previous value.
      if(this.isGroupAttack) {
         this.targets = this.scene.findUnits(this.unitKind, side);

         for(int i = 0; i < this.targets.length; ++i) {
            if(this.targets[i].unitId == this.actionState[0]) {
               this.target = this.targets[i];
               break;
            }
         }

         this.targets = new FightActor[]{this.target};
      } else {
         if(!this.isWaiting) {
            this.targets = this.scene.findUnitsInArea(this.unitKind, side, this.actionState[0], this.skillData.target);
         }

         this.target = this.targets[0];
         // An item with scope 1 widens targets to unitsForSide(1, 2).
         if(this.attachedItem != null && ((Item)this.attachedItem).scope == 1) {
            this.targets = this.scene.battle.unitsForSide(1, 2);
         }
      }

      // The index is taken before any insert, so the follow action lands right before the target.
      int targetIndex = this.scene.layers.indexOf(this.target);
      if(this.skillData.animationId == 29) {
         this.hasFlashed = true;
         this.flashFrame = 0;
      }

      SpecialSkill skill = FightScreen.findSkillById(this.skillData.animationId);
      this.attackAction = skill.createAction(this.unitKind);
      this.scene.hitCount = skill.hitCount;
      int count;
      // Mode 2 queues a follow action just before the target in the layer stack, so it is drawn
      // under the target.
      if(skill.mode == 2) {
         this.followAction = FightScreen.findSkillById(skill.followId).createAction(this.unitKind);
         skill.addTarget(this.followAction, this.target);
         this.followAction.addAction(skill.sequence, 1, 0);
         this.scene.layers.insert(this.followAction, targetIndex);
      }

      if(skill.mode == 1) {
         skill.addTarget(this.attackAction, this);
      } else if(this.skillData.target > 1) {
         count = this.skillData.target > this.targets.length?this.targets.length:this.skillData.target;

         for(int j = 0; j < count; ++j) {
            skill.addTarget(this.attackAction, this.targets[j]);
         }
      } else {
         skill.addTarget(this.attackAction, this.target);
      }

      // The move path passes -1 instead of the mode to addCommands.
      count = this.isWaiting?-1:(int)skill.mode;
      SpecialSkill.addCommands(this.attackAction, count, this.target);
      this.attackAction.actor.setSequence(skill.sequence);
      this.scene.layers.add(this.attackAction);
      this.attackAction.owner = this;
   }

   /**
    * Keeps only the records whose [2] equals this unitId; a later call discards the previous
    * selection first.
    */
   public final void collectHitRecords(Vector records) {
      if(this.hitRecords == null) {
         this.hitRecords = new Vector(1, 1);
      } else {
         this.clearHitRecords();
      }

      for(int i = 0; i < records.size(); ++i) {
         int[] record = (int[])records.elementAt(i);
         if(record[2] == this.unitId) {
            this.hitRecords.addElement(record);
         }
      }

   }

   /**
    * Leaves an empty vector, never null.
    */
   private final void clearHitRecords() {
      this.hitRecords.removeAllElements();
      this.hitRecords = null;
      this.hitRecords = new Vector(1, 1);
   }

   public final int getSpriteCenterY() {
      return this.sprite.getFirstCenterY();
   }

   public final int getSpriteCenterX() {
      return this.sprite.getFirstCenterX();
   }

   public final void setSpritePosition(int x, int y) {
      this.sprite.setPosition(x, y);
   }

   public final int getSpriteX() {
      return this.sprite.posX;
   }

   public final int getSpriteY() {
      return this.sprite.posY;
   }

   public final int getSpriteScreenX() {
      // Adds 30 to the box x when the sprite's hasBeenSet flag is true.
      return this.sprite.hasBeenSet?this.sprite.getBoxXAt(0, 0) + 30:this.sprite.getBoxXAt(0, 0);
   }

   public final int getSpriteScreenY() {
      return this.sprite.getBoxYAt(0, 0);
   }

   public final int getSpriteDrawWidth() {
      return this.sprite.getBoxWidthAt(0, 0);
   }

   public final void setSpriteActive(boolean active) {
      this.sprite.setActive(active);
   }

   public final int getSpriteBoundsHeight() {
      return this.sprite.getBoundsHeight();
   }

   public final boolean isVisible() {
      return false;
   }

   /**
    * The z order is the unit kind: 1 for heroes and 2 for units from the other constructor.
    */
   public final int getZOrder() {
      return this.unitKind;
   }

   /**
    * Row of statusCounters for a recharge ability's buff kind. Calls here pass only 6, 7, 8 and 9,
    * giving rows 6, 3, 1 and 5; other kinds give -1.
    */
   public final int mapSkillToSlot(int kind) {
      switch(kind) {
      case 5:
         return 0;
      case 6:
         return 6;
      case 7:
         return 3;
      case 8:
         return 1;
      case 9:
         return 5;
      case 10:
         return 2;
      case 11:
      default:
         return -1;
      case 12:
         return 4;
      }
   }
}
