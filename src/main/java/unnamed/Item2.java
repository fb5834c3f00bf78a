/*
 * An abstract item with price, tier, category, type and quality, whose three predicates test
 * category against fixed sets: usable for 0 to 3, wearable for 0, 1, 4 and 5, consumable for 0, 2,
 * 4 and 6.
 */
package unnamed;

public abstract class Item2 extends TextItem {
    /** base trade / shop price */
    public int price = 0;

    public byte tier = 2;

    public int category = 0;

    public int type;

    /** quality; 6 uses an animated icon in the item grid */
    public byte quality = 0;

    public abstract Item2 copyWith(int count);
    public abstract String getDescription();

    /**
     * Category 4, for example, is not usable but is wearable and consumable; category 7 passes
     * none.
     */
    public final boolean isUsable() {
        if (category != 0
                && category != 1
                && category != 2
                && category != 3) return false;
        return true;
    }

    public final boolean isWearable() {
        if (category != 0
                && category != 1
                && category != 4
                && category != 5) return false;
        return true;
    }

    public final boolean isConsumable() {
        if (category != 0
                && category != 2
                && category != 4
                && category != 6) return false;
        return true;
    }

}
