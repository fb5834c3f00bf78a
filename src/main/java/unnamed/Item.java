package unnamed;

public final class Item extends Item2 {
	public int gold;
	public int experience;
	public int index;
	public int weight;
	public int buyPrice;

	public Item() {
		this.gold = 0;
		this.experience = 0;
		this.index = 0;
		this.weight = 0;
		this.buyPrice = 0;
		this.flag = 0;
	}

	public final String getDescription() {
		// The suffix appears only for a positive multiplier, so "Potion" with 3 gives "PotionX3".
		return String.valueOf(this.name) + ((this.multiplier > 0) ? ("X" + this.multiplier) : "");
	}

	@Override
	public final Item2 copyWith(final int multiplier) {
		final Item item = new Item();
		item.flags = this.flags;
		item.tier = this.tier;
		item.kind = this.kind;
		item.category = this.category;
		item.index = this.index;
		item.name = this.name;
		item.quality = this.quality;
		item.gold = this.gold;
		item.experience = this.experience;
		item.price = this.price;
		item.buyPrice = this.buyPrice;
		item.weight = this.weight;
		item.multiplier = multiplier;
		return item;
	}
}
