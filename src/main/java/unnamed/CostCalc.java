package unnamed;

public final class CostCalc {
    private CostCalc() {
    }

    /**
     * Returns 0 on success, 1 if the inventory is full, and 2 if there are not enough coins. Coins
     * are taken before the items are added.
     */
    public static final byte tryBuy(Item2 item, int quantity, Inventory inventory, int priceMode, int percent) {
        if (inventory.isBagFull(item, quantity)) {
            return (byte)1;
        } else {
            int totalCost = multiply(calcCost(item.price, false, priceMode, percent), quantity);
            if (inventory.money >= totalCost) {
                inventory.addMoney(-totalCost);
                switch (item.kind) {
                    case 1:
                        // Items of kind 1 (equipment) are added one at a time with count 0, once per
                        // unit bought.
                        for (int i = 0; i < quantity; ++i) {
                            inventory.addItem(item, 0);
                        }
                        break;
                    default:
                        inventory.addItem(item, quantity);
                }

                return 0;
            } else {
                return 2;
            }
        }
    }

    public static final int calcCost(int base, boolean halfPrice, int mode, int percent) {
        switch (mode) {
            case 0:
                // The base is scaled by percent before the division, so 150 gives one and a half
                // times the base.
                return halfPrice ? base * 50 / 100 : base * percent / 100;
            case 1:
                return halfPrice ? base * 50 / 100 : base * 0 * (percent / 100);
            default:
                return 0;
        }
    }

    /**
     * There is no overflow check; a large product wraps around.
     */
    public static final int multiply(int value, int factor) {
        return value * factor;
    }
}
