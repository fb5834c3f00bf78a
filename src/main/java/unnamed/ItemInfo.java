/*
 * Skill data with levels: fields hold power, cost, range and an effects table, the first
 * construction builds the shared levelTables, and nextLevel raises this object's level and stats
 * before returning a fresh copy through copyAtLevel. calcDamage turns power into a damage roll
 * against a base value, while describe and buildLines produce the text shown for the item, and
 * buildLines also fills colors with one colour per line.
 */
package unnamed;

import java.util.Vector;

public final class ItemInfo extends TextItem {


    public int flag;
    public int power;   // 攻击力
    public int target;
    public int range;
    public int damage; // 伤害
    public int[][] effects;
    public static int maxLevel = 3;  // 最大等级
    public int level;  // 等级
    public int cooldown;
    public int spiritCost;  // 灵消耗
    public int levelLimit;
    public String note;
    public int[] colors;
    public int upgradeStage;
    public int baseValue;
    public int nextId;
    public int animationId;
    public int centered;
    public int fixedValue;
    public int valueMode;


    public ItemInfo() {
        this.flag = 0;
        this.cooldown = 0;
        this.level = 1;
        this.bonus = 0;
        // Only the first construction builds the tables; later instances share them. Each row
        // holds two ints.
        if (ItemInfo.levelTables == null) {
            ItemInfo.levelTables = new int[][][]{
                    new int[][]{
                            {27, 2},
                            {28, 3},
                            {29, 7},
                            {30, 10},
                            {31, 13},
                            {32, 18},
                            {33, 20},
                            {34, 26},
                            {35, 34},
                            {36, 40},
                            {37, 42},
                            {38, 50},
                            {39, 60}
                    },
                    new int[][]{
                            {40, 10},
                            {41, 13},
                            {42, 16},
                            {43, 23},
                            {44, 25},
                            {45, 31},
                            {46, 40},
                            {47, 42},
                            {48, 50},
                            {49, 61}
                    },
                    new int[][]{
                            {50, 10},
                            {51, 14},
                            {52, 20},
                            {53, 24},
                            {54, 28},
                            {56, 35},
                            {57, 42},
                            {58, 51},
                            {59, 61},
                            {60, 65}
                    },
            };
        }
    }

    public int bonus;
    public static int[][][] levelTables;

    /**
     * For example, power 200 and base 5000 give 100, plus a roll from randomRange(1, 10), plus
     * bonus.
     */
    public int calcDamage(int base) {
        return power * base / 10000 + GameUtils.randomRange(1, 10) + this.bonus;

    }

    /**
     * Skips a missing description or note; the spirit cost line is added every time, and each line
     * ends with a newline.
     */
    public String describe(final Role role) {
        final StringBuffer sb = new StringBuffer();

        if (this.description != null) {
            sb.append(this.description).append("\n");
        }
        if (this.note != null) {
            sb.append(this.note).append("\n");
        }
        sb.append("消耗灵力:").append(this.spiritCost).append("\n");

        return sb.toString();
    }

    /**
     * Level 0 or below yields 0 whatever damage holds.
     */
    public int getValue() {
        if (this.level <= 0) {
            return 0;
        }
        return this.damage;

    }


    /**
     * Changes this object before copying: level and power rise here, and the returned copy carries
     * them. applyUpgrade sets upgradeStage to 0 before copyAtLevel reads it, so the copy's stage
     * is 0. At levelLimit nothing changes and null is returned.
     */
    public ItemInfo nextLevel() {
        if (this.level < levelLimit) {
            ++this.level;
            this.power = this.applyUpgrade(this.level, this.baseValue);
            return this.copyAtLevel(this.upgradeStage);
        }
        return null;
    }

    /**
     * upgradeType is baseValue from nextLevel, and only type 1 changes anything: power and
     * spiritCost double and range grows by half with integer division, so power 120 and range 30
     * become 240 and 45. For that type effects needs a first row of at least four values.
     */
    private int applyUpgrade(final int newLevel, int upgradeType) {
        this.upgradeStage = 0;
        switch (upgradeType) {
            case 1: {
                this.power *= 2;
                this.range = this.range * 150 / 100;
                this.spiritCost *= 2;
                this.effects[0][2] = this.effects[0][2] * 150 / 100;
                this.effects[0][3] = this.effects[0][3] * 2;
            }
        }
        return this.power;
    }

    /**
     * Builds a new ItemInfo from this one with the given upgradeStage; colors is not carried over
     * and is rebuilt by buildLines.
     */
    public ItemInfo copyAtLevel(int upgradeStage) {
        final ItemInfo i;
        (i = new ItemInfo()).id = this.id;
        i.name = this.name;
        i.kind = this.kind;
        i.upgradeStage = upgradeStage;
        i.cooldown = this.cooldown;
        i.rank = this.rank;
        i.color = this.color;
        // effects is shared rather than copied, so applyUpgrade on one item changes the table
        // that every copy sees.
        i.effects = this.effects;
        i.level = this.level;
        i.spiritCost = this.spiritCost;
        i.power = this.power;
        i.range = this.range;
        i.flag = this.flag;
        i.damage = this.damage;
        i.baseValue = this.baseValue;
        i.animationId = this.animationId;
        i.centered = this.centered;
        i.fixedValue = this.fixedValue;
        i.valueMode = this.valueMode;
        i.nextId = this.nextId;
        i.levelLimit = this.levelLimit;
        i.target = this.target;
        i.flag = this.flag;
        i.description = this.description;
        i.note = this.note;
        i.bonus = this.bonus;
        return i;
    }

    /**
     * Collects lines and their colours in two parallel vectors, then copies them out so lines[k]
     * goes with colors[k]; colors is overwritten on each call.
     */
    public String[] buildLines() {
        final Vector texts = new Vector();
        final Vector lineColors = new Vector();
        if (this.description != null) {
            texts.addElement(this.description);
            lineColors.addElement(new int[]{16777215});
        }
        if (this.note != null) {
            texts.addElement(this.note);
            lineColors.addElement(new int[]{16745216});
        }
        texts.addElement("消耗灵力:" + this.spiritCost);
        lineColors.addElement(new int[]{3117311});
        final int size = texts.size();
        final String[] lines = new String[size];
        this.colors = new int[size];
        for (int k = 0; k < size; ++k) {
            lines[k] = (String) texts.elementAt(k);
            this.colors[k] = ((int[]) lineColors.elementAt(k))[0];
        }
        return lines;
    }
}
