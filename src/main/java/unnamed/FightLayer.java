package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The flight craft (超时空飞行器). While GameWorld.inFlight is set it stands in for the hero on the
 * map: enter() gives it the hero's frames and place and hides the hero, and the direction keys fly
 * it over obstacles (isBlocked is always false) within the map edges. Only the landing test,
 * MapView.collidesAt, reads the collision layer. The hero is kept at the craft's position, so
 * after exit() it walks on from where the craft landed.
 */
public final class FightLayer extends ActorSprite {
   private CharacterSprite hero;

   public FightLayer(GameWorld world, CharacterSprite hero) {
      // No sprite data of its own: enter() copies the hero's.
      super(world, (byte[])null, (Image)null);
      this.hero = hero;
   }

   public final void enter(GameWorld world, CharacterSprite hero) {
      this.world = world;
      this.hero = hero;
      // copyFrom runs first. Direction and state are then set, so the craft starts idle and facing
      // the way the hero faced.
      this.copyFrom(hero);
      this.direction = hero.direction;
      this.setState(STATE_IDLE);
      // The hero stays hidden until exit() makes it active again.
      hero.setActive(false);
      Game.viewport.follow(this);
   }

   public final void exit() {
      this.hero.setActive(true);
      // The hero leaves facing the craft's last direction. Its position already matches, because
      // moveTo and onAction move both.
      this.hero.direction = this.direction;
      this.hero.setState(STATE_IDLE);
      Game.viewport.follow(this.hero);
   }

   public final void moveTo(int x, int y) {
      this.setPosition(x, y);
      // Both move together, so exit() needs no position copy.
      this.hero.setPosition(x, y);
   }

   /**
    * Script-driven flight: takes the same key codes as keyHeld, 13 to 16 for the directions.
    */
   public final void playAction(int key) {
      this.keyHeld(key);
   }

   public final void onAction(int direction) {
      this.tryMoveDirection(direction);
      // The hero follows every step the craft takes.
      this.hero.setPosition(this.posX, this.posY);
      Game.viewport.follow(this);
   }

   public final boolean isBlocked() {
      return false;
   }

   public final void updateLogic() {
   }

   public final boolean load(int actionId) {
      return false;
   }

   // Keys pass on to the NPCs and exits, which GameWorld tries with the craft.
   public final boolean keyPressed(int key) {
      return false;
   }
}
