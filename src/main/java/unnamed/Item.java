/*
 * An item stack's numeric stats and reward values; a copy with a new count is built by copying
 * these stats and the inherited fields, and the description appends that count to the name.
 */
package unnamed;

public final class Item extends Item2 {
	public int gold;
	public int experience;
	public int percent;
	public int scope;
	public int flat;
	public int flags;
	public int duration;
	public int stackable;
	public int itemId;

	public Item() {
		this.gold = 0;
		this.experience = 0;
		this.percent = 0;
		this.scope = 0;
		this.flat = 0;
		this.flags = 0;
	}

	public final String getDescription() {
		// The suffix appears only for a positive count, so "Potion" with 3 gives "PotionX3".
		return String.valueOf(this.name) + ((this.count > 0) ? ("X" + this.count) : "");
	}

	@Override
	public final Item2 copyWith(final int count) {
		final Item item = new Item();
		item.flags = this.flags;
		item.tier = this.tier;
		item.kind = this.kind;
		item.category = this.category;
		item.id = this.id;
		item.percent = this.percent;
		item.name = this.name;
		item.description = this.description;
		item.quality = this.quality;
		item.gold = this.gold;
		item.experience = this.experience;
		item.price = this.price;
		item.flat = this.flat;
		item.scope = this.scope;
		item.itemId = this.itemId;
		item.count = count;
		return item;
	}
}
