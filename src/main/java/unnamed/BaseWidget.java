package unnamed;

/** UI widget base — position, size, id, visibility and enabled state. */
public abstract class BaseWidget extends Sprite implements Drawable {

	public int id = -1;
	public boolean enabled = true;
	
	/** Get ID */
	public int getZOrder() {
		return id;
	}

	public final boolean isVisible() {
		return false;
	}
}
