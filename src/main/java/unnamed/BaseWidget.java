package unnamed;

/** UI widget base — position, size, id, visibility and enabled state. */
public abstract class BaseWidget implements Drawable {

	public int posX = 0;
	public int posY = 0;
	public int width = 0;
	public int height = 0;
	public int id = -1;
	public boolean visible = true;
	public boolean enabled = true;
	
  /** Set position */
	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final int getY() {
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

	/** Get ID */
	public int getZOrder() {
		return id;
	}

	/** Set visible */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return false;
	}
}
