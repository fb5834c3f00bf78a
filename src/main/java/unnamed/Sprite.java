package unnamed;

/** Sprite base — position, size, visibility, and the active and collidable states. */
public class Sprite {

	/**
	 * Position and size start at zero until set.
	 */
	public int posX = 0;
	public int posY = 0;
	public int width = 0;
	public int height = 0;
	public boolean visible = true;
	/** Set once the sprite data has loaded; inactive sprites neither paint nor collide. */
	public boolean active;
	public boolean collidable = true;

  /** Set position */
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	/** The y position, which orders map objects by depth. */
	public final int getDepth() {
		return posY;
	}

	/** Get width */
	public int getWidth() {
		return width;
	}

	/** Get height */
	public int getHeight() {
		return height;
	}

	/** Set visible */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
