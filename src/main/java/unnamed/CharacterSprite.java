/*
 * Builds a player-controlled actor whose sprite data and image come from one of four resource
 * paths chosen by a 1-based index. onAction moves it one direction per call through
 * tryMoveDirection, and when that call returns false or the id is outside 0 to 3, the game
 * viewport follows it. followPath drives onAction waypoint by waypoint and keeps its place in the
 * path between calls. isBlocked is the collision test: it triggers or releases each chest and then
 * asks the map view.
 */
package unnamed;

public final class CharacterSprite extends ActorSprite {

	/**
	 * Indexed by characterIndex - 1, so valid indexes are 1 to 4; ".sprite" and ".png" are
	 * appended to each base path.
	 */
	private final static String SPRITE_PATHS[] = { "/res/npc/1", "/res/fight/hero/2", "/res/fight/hero/3",
			"/res/fight/hero/4" };
	public static SceneType refSprite;
	public static SceneType secondarySprite;
	public boolean attacking;
	/** Cleared by a chest once it is done with the hero. */
	public boolean suspended;
	public Role data;
	private int waypointIndex;

	/**
	 * Example: characterIndex 1 loads /res/npc/1.sprite with /res/npc/1.png, while 0 or anything
	 * above 4 throws ArrayIndexOutOfBoundsException.
	 */
	public CharacterSprite(GameWorld parent, int characterIndex) {
		super(parent, GameUtils.readResource(SPRITE_PATHS[characterIndex - 1] + ".sprite"), GameUtils
				.loadImage(SPRITE_PATHS[characterIndex - 1] + ".png"));
		activate();
	}

	public final void onAction(int actionId) {
		switch (actionId) {
		case 0:
			if (tryMoveDirection(0)) return;
			if (getCenterX() - GameWorld.cameraY > 160) {
			}
			break;
		case 1:
			if (tryMoveDirection(1)) return;
			if (GameWorld.cameraY > 0 && posY - GameWorld.cameraY <= 160) {
			}
			break;
		case 2:
			if (tryMoveDirection(2)) return;
			break;
		case 3:
			if (tryMoveDirection(3)) return;
			break;
		}
		Game.viewport.follow(this);
	}

	public final boolean load(int actionId) {
		return false;
	}

	/**
	 * Returns true only for a collidable, attacking hero receiving key state 19, which also clears
	 * attacking; in debug mode 19 also prints the bottom edge position.
	 */
	public final boolean keyPressed(int keyState) {
		if (!collidable) return false;
		if (Game.debugEnabled && keyState == 19) {
			System.out.println("getX" + posX + "+getY()" + (posY + getBoundsHeight()));
		}
		if (attacking) {
			switch (keyState) {
			case 19:
				attacking = false;
				return true;
			}
		}
		return false;
	}

	public final void reset() {
	}

	/**
	 * Chests are scanned in array order: every non-null chest before the first overlapping one is
	 * released, that one is triggered and ends the scan, and later chests are untouched; only with
	 * no overlap does the map view decide.
	 */
	public final boolean isBlocked() {
		if (world.chests != null) {
			for (int i = 0; i < world.chests.length; i++) {
				if (world.chests[i] != null) {
					if (intersects(world.chests[i])) {
						world.chests[i].trigger();
						return true;
					}
					world.chests[i].release();
				}
			}
		}
		return world.mapView.collides(this);
	}

	public final void updateLogic() {
	}

	public final int getRank() {
		return data.roleId;
	}

	/**
	 * Call repeatedly with the same path; it returns true only after the last waypoint, resetting
	 * the index to 0. Example: at (0,0) with moveStep 4 and path {{10,0}}, x is off by 10 so
	 * direction 3 is used until x is within 4.
	 */
	public final boolean followPath(int[][] path) {
		// Movement is along one axis at a time: x is corrected first, and y once x is within
		// moveStep.
		if (Math.abs(posX - path[waypointIndex][0]) > moveStep) {
			if (posX < path[waypointIndex][0]) {
				direction = 3;
				onAction(3);
			} else {
				direction = 2;
				onAction(2);
			}
			return false;
		}
		if (Math.abs(posX - path[waypointIndex][0]) <= moveStep && Math.abs(posY - path[waypointIndex][1]) > moveStep) {
			if (posY < path[waypointIndex][1]) {
				direction = 0;
				onAction(0);
			} else {
				direction = 1;
				onAction(1);
			}
			return false;
		}
		if (waypointIndex < path.length - 1) {
			setState((byte) 4);
			waypointIndex++;
			return false;
		}
		waypointIndex = 0;
		setState((byte) 4);
		System.out.println("printlaslflsl");
		collide = true;
		return true;
	}

	public final boolean isVisible() {
		return active;
	}

	public final void setActive(boolean state) {
		active = state;
	}
}
