/*
 * Quest item type with kind 2 and a default cap of 10. Its description is its name, plus "X" and
 * the count when the count is positive. It can be copied with a new count, keeping the other
 * fields.
 */
package unnamed;

public final class MissionGoods extends Item2 {
    public int maxCount;

    public final String getDescription() {
        return new StringBuffer().append(this.name)
                .append(this.count > 0 ? new StringBuffer().append("X").append(this.count).toString() : "")
                .toString();
    }

    public final Item2 copyWith(int count) {
        MissionGoods copy;
        (copy = new MissionGoods()).id = this.id;
        copy.count = count;
        copy.name = this.name;
        copy.maxCount = this.maxCount;
        copy.description = this.description;
        copy.price = this.price;
        copy.rank = this.rank;
        return copy;
    }

    public MissionGoods() {
        this.kind = 2;
        this.maxCount = 10;
    }
}
