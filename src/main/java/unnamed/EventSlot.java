package unnamed;

public final class EventSlot {
	public short id;
	public Sprite2 sprite;
	public byte type;
	public int sequence;
	
	/**
	 * Only type 0 yields an event. It plays a fresh copy of the sprite with this sequence, and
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
			final Sprite2 sprite = new Sprite2(this.sprite);
			sprite.setSequence(this.sequence);
			spriteEvent.sprite = sprite;
			spriteEvent.direction = this.type;
			return spriteEvent;
		}
		}
	}
}
