/*
 * Camera rectangle over a map. It centres on an actor, is placed directly, or moves by offsets.
 * follow and moveTo keep it inside the size given by setMapSize. follow, setPosition and translate
 * copy its corner into GameWorld.cameraX and cameraY.
 */
package unnamed;

public final class Viewport {
	public Bounds bounds = BoundsFactory.create();
	private int mapWidth;
	private int mapHeight;

	public final void follow(ActorSprite actor) {
		int width = this.bounds.width;
		int height = this.bounds.height;
		// With a width of 240 and posX 500, x is 380 before clamping.
		int x = actor.posX - width / 2;
		int y = actor.posY - height / 2;
		this.bounds.setOffset(x, y);
		this.clampToMap();
		GameWorld.cameraX = this.bounds.x;
		GameWorld.cameraY = this.bounds.y;
	}

	public final int getX() {
		return this.bounds.x;
	}

	public final int getY() {
		return this.bounds.y;
	}

	public final int getWidth() {
		return this.bounds.width;
	}

	public final int getHeight() {
		return this.bounds.height;
	}

	public final void setMapSize(int width, int height) {
		this.mapHeight = height;
		this.mapWidth = width;
	}

	public final void setPosition(int x, int y) {
		Bounds target = this.bounds;
		// Position is also copied to two GameWorld statics; unlike follow and moveTo it is not
		// clamped.
		GameWorld.cameraX = x;
		target.x = x;
		target = this.bounds;
		GameWorld.cameraY = y;
		target.y = y;
	}

	/**
	 * Not clamped, but the GameWorld statics are updated.
	 */
	public final void translate(int dx, int dy) {
		this.bounds.x += dx;
		this.bounds.y += dy;
		GameWorld.cameraX = this.bounds.x;
		GameWorld.cameraY = this.bounds.y;
	}

	/**
	 * Clamped, but the GameWorld statics are not updated.
	 */
	public final void moveTo(int dx, int dy) {
		this.bounds.moveBy(dx, dy);
		this.clampToMap();
	}

	private final void clampToMap() {
		int x = this.bounds.x;
		int y = this.bounds.y;
		int width = this.bounds.width;
		int height = this.bounds.height;
		if(x < 0) {
			x = 0;
		} else if(x + width > this.mapWidth) {
			// A map narrower than the view pins x to 0; otherwise map width 600, view 240, x 400
			// becomes 360.
			if(this.mapWidth < width) {
				x = 0;
			} else {
				x = this.mapWidth - width;
			}
		}

		if(y < 0) {
			y = 0;
		} else if(y + height > this.mapHeight) {
			if(this.mapHeight < height) {
				y = 0;
			} else {
				y = this.mapHeight - height;
			}
		}

		this.bounds.x = x;
		this.bounds.y = y;
	}
}
