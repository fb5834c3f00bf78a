package unnamed;

public final class EventSlot {
	public short id;
	public Sprite2 data;
	public byte type;
	public int amount;
	
	/**
	 * Only type 0 yields an event. It plays a fresh copy of the sprite with sequence amount, and
	 * every other type gives null.
	 */
	public final SpriteEvent build() {
		switch (this.type) {
		default: {
			return null;
		}
		case 2: {
			return null;
		}
		case 0: {
			final SpriteEvent spriteEvent = new SpriteEvent();
			final Sprite2 sprite = new Sprite2(this.data);
			sprite.setSequence(this.amount);
			spriteEvent.sprite = sprite;
			spriteEvent.direction = this.type;
			return spriteEvent;
		}
		}
	}
}
