/*
 * Builds equipment items from a template. createLeveled copies a template's identity fields onto a
 * new Equipment and takes its color from the shared colorTable by equipLevel. Its display name
 * comes from formatName. applyStats then adds quality- and level-based bonuses to the template's
 * stats and scales them by bonusPercent. buildDescription turns the result into descLines plus a
 * color list in effectIds, built in the same order. Stats live in arrays addressed by stat number
 * minus 2 (statValues, skillValues) or by a fixed slot (extraValues); colorTable and labelTable
 * are static and filled by the first constructor call.
 */
package unnamed;

import java.util.Vector;

public final class Equipment extends Item2 {
	/**
	 * Length of extraValues; the accessors use slot 0 for gold, 1 for crit, 2 for drop, 3 for luck
	 * and 4 for exp.
	 */
	private static int extraCount = 5;
	/**
	 * Length of statValues and skillValues, which hold stat numbers 2..11 at indexes 0..9.
	 */
	private static int statCount = 10;
	/**
	 * Indexes colorTable in createLeveled and buildDescription, so it must stay within 0..6; the
	 * per-level bonus methods also multiply or divide it.
	 */
	public int equipLevel = 0;
	/**
	 * Percentage added to every stat in applyStats when equipLevel is above 0, with integer
	 * division: a stat of 37 at 20 percent gains 37*20/100 = 7 and becomes 44.
	 */
	public int bonusPercent = 0;
	public int grade = 0;// 装备等级
	public int slot = -1;// 装备位置

	public byte tier2 = -1;

	/** 装备的假名，可以变换各种称呼**/
	private static String[][] suffixTable = null;

	public int imageIds[] = null;
	
	/** 装备稀有度**/
	public byte rarity = 0;
	public int requiredLevel = 0;
	
	/** 角色限制 **/
	public int roleLimit = 0;
	/**
	 * One color per entry that buildDescription appends, in the same order as the text that
	 * becomes descLines.
	 */
	public int effectIds[] = null;
	public String[] descLines = null;
	/**
	 * Set by createLeveled through formatName; getDescription prefers it over name.
	 */
	public String customName = null; // 自定义名称
	public boolean unique = false;
	public int buffSkillId = 0;
	public String[] materials = null;
	public int[] statBuff = null;

	public Equipment() {
		super();
		kind = 1;
		type = -1;
		tier = 0;
		category = -1;
		// The arrays must exist before any accessor runs, because every getter and setter indexes
		// them directly.
		extraValues = new int[Equipment.extraCount];
		statValues = new int[Equipment.statCount];
		skillValues = new int[Equipment.statCount];

		// Static tables are built only on the first construction; later instances reuse the same
		// arrays.
		initTables();
	}

	/**
     * 文字颜色
     */
    private static final int COLOR_WHITE = 0xffffff, COLOR_NPC_DIALOG = 0x20C820,
            COLOR_MAP = 0x00B7EE, COLOR_RELIC = 0xFF00FF, COLOR_ACTOR = 0xFF6600,
            COLOR_MONSTER = 0xC51010, COLOR_SHOP = 0x8000;

    /**
     * Seven colors in the order of the constants above, so valid indexes are 0..6.
     */
    private static int[] colorTable = null;

    /**
     * Row 0 is indexed by stat number, so labelTable[0][i] labels stat i for i in 2..11, and entry
     * 0 labels the forge level. Row 1 labels the gold, exp, crit and luck lines in
     * buildDescription, in that order.
     */
    private static String[][] labelTable = null;

    /**
     * Each table is built only while it is still null, so repeated calls keep the first arrays.
     */
    private final void initTables() {
		if (Equipment.colorTable == null) {
			Equipment.colorTable = new int[] { Equipment.COLOR_WHITE,
					Equipment.COLOR_NPC_DIALOG, Equipment.COLOR_MAP,
					Equipment.COLOR_RELIC, Equipment.COLOR_ACTOR,
					Equipment.COLOR_MONSTER, Equipment.COLOR_SHOP };
		}
		if (Equipment.labelTable == null) {
			Equipment.labelTable = new String[][] {
				{ "锻造等级", "需要等级", "+生命", "+精力", "+防御", "+攻击", "+仙防", "+仙攻",
							"+闪避", "+暴击", "+连击", "+速度" },
							{ "+攻击", "+防御", "+体力", "+精力" },
							{ "附带减攻效果", "附带减闪避效果", "附带减防效果", "附带毒免效果", "附带附晕效果",
								"附带中毒效果", "附带眩晕效果", "附带回蓝效果", "附带反弹效果", "附带吸血效果" } };
		}
	}

	public final String formatName(final int rule, final int idx) {
		// No suffix table is loaded, so every rule then keeps the plain name.
		if (rule == -1 || Equipment.suffixTable == null) {
			return name;
		}
		// The rule is split into a row and a column: with 3 rows, rule 7 gives row 7 % 3 = 1 and
		// column 7 / 3 = 2. Rules other than -1 must therefore be non-negative and stay inside the
		// table.
		final int sRow = rule % Equipment.suffixTable.length;
		final int sCol = rule / Equipment.suffixTable.length;
		// An entry equal to the string "NULL" means no suffix, and the plain name is returned.
		if (!suffixTable[sRow][sCol].equals("NULL")) {
			final StringBuffer buf = new StringBuffer();
			buf.append("(").append(suffixTable[sRow][sCol]).append(")").append(
					name);
			// idx is appended only when positive, so a result looks like "(suffix)name+3", while
			// idx 0 gives "(suffix)name".
			if (idx > 0) {
				buf.append("+" + idx);
			}
			return buf.toString();
		}
		return name;
	}

	public static final Equipment create(final int id, final int equipLevel,
			final int slot, final int grade, final int bonusPercent) {
		final Equipment ret = new Equipment();

		// Kind 1 is the kind every Equipment sets in its constructor. Only id and quality are
		// taken from this prototype; stats, name and color stay at constructor defaults.
		final Equipment proto = (Equipment) Inventory
				.findItem(1, id);
		if (proto == null) {
			System.out.println("Not such id of equipment!!!!!! id=" + id);
		}
		ret.id = id;
		ret.quality = proto.quality;
		ret.equipLevel = equipLevel;
		ret.slot = slot;
		ret.grade = grade;
		ret.bonusPercent = bonusPercent;
		return ret;
	}

	/**
	 * Stats are the template's values plus bonuses chosen by leveled's quality and equipLevel. For
	 * example, at quality 0, level 3 and a template attack of 20, attack becomes 20 + 15 = 35.
	 * With bonusPercent 10 it then gains 35*10/100 = 3, ending at 38.
	 */
	private final void applyStats(final Equipment leveled) {
		leveled.setSpeed(getSpeed() + getFortuneBonus(leveled));
		leveled.setDefense(getDefense() + getVitalityBonus(leveled));
		leveled.setMaxHp(getMaxHp() + getEnduranceBonus(leveled));
		leveled.setAttack(getAttack() + getPowerBonus(leveled));
		// Stat 8 is the crit-rate slot; its bonus from getRareBonus is always 0.
		leveled.setCritRate(getStat(8) + getRareBonus(leveled));
		leveled.setMagic(getMagic() + getWisdomBonus(leveled));

		// Resist, evade and accuracy are copied without any level bonus.
		leveled.setResist(getResist());
		leveled.setLuck(getLuck() + getDexterityBonus(leveled));
		leveled.setEvade(getEvade());
		leveled.setAccuracy(getAccuracy());

		for (int i = 2; i < 12; i++) {
			leveled.setSkillBonus(i, getSkillBonus(i));
		}
		// The percentage runs after the bonuses are added, so it scales the boosted values, and it
		// reads leveled's own stats, not the template's.
		if (leveled.equipLevel > 0) {
			for (int i = 0; i < Equipment.statCount; i++) {
				leveled.addStat(i + 2, leveled.getStat(i + 2) * leveled.bonusPercent / 100);
			}
		}
		leveled.setCritBonus(getCritBonus());
		leveled.setExpBonus(getExpBonus());
		leveled.setLuckBonus(getLuckBonus());
		leveled.setGoldBonus(getGoldBonus());
	}

	public final Equipment createLeveled(final int equipLevel, final int suffixIdx,
			final int grade, final int bonusPercent) {
		final Equipment leveled = new Equipment();
		leveled.id = id;
		leveled.equipLevel = equipLevel;
		// equipLevel indexes colorTable, so it must be 0..6.
		leveled.color = Equipment.colorTable[equipLevel];
		leveled.grade = grade;
		// suffixIdx picks the suffix rule, and grade becomes the "+N" tail.
		leveled.customName = formatName(suffixIdx, grade);
		leveled.name = name;
		leveled.requiredLevel = requiredLevel;

		leveled.price = price;
		leveled.bonusPercent = bonusPercent;
		leveled.description = description;
		leveled.roleLimit = roleLimit;
		leveled.buffSkillId = buffSkillId;
		leveled.category = category;

		leveled.unique = unique;
		leveled.quality = quality;
		// slot takes suffixIdx narrowed to a byte, not the template's slot, so values outside
		// -128..127 wrap.
		leveled.slot = (byte) suffixIdx;
		// quality and equipLevel must already be set on leveled, because every bonus method reads
		// them from it.
		applyStats(leveled);

		// Must follow applyStats, because the text lists leveled's final stats.
		buildDescription(leveled);

		return leveled;
	}

	/**
	 * Max HP bonus: 3 per level at quality 1, 2 per level at quality 4, otherwise 0.
	 */
	private static final int getEnduranceBonus(final Equipment basic) {
		switch (basic.quality) {
		case 0:
			return 0;
		case 1:
			return basic.equipLevel * 3;
		case 2:
			return 0;
		case 4:
			return basic.equipLevel * 2;
		default:
			return 0;
		}
	}

	/**
	 * Attack bonus: 5 per level at quality 0, 3 at quality 1, 2 at quality 3, otherwise 0.
	 */
	private static final int getPowerBonus(final Equipment basic) {
		switch (basic.quality) {
		case 0:
			return basic.equipLevel * 5;
		case 1:
			return basic.equipLevel * 3;
		case 2:
			return 0;
		case 3:
			return basic.equipLevel * 2;
		case 4:
			return 0;
		default:
			return 0;
		}
	}

	private static final int getRareBonus(final Equipment basic) {
		return 0;
	}

	/**
	 * Magic bonus at quality 2 is one per seven levels, truncated: level 6 gives 0 and level 13
	 * gives 1.
	 */
	private static final int getWisdomBonus(final Equipment basic) {
		switch (basic.quality) {
		case 2:
			return basic.equipLevel / 7;
		default:
			return 0;
		}
	}

	/**
	 * Speed bonus: 3 per level at quality 2 only.
	 */
	private static final int getFortuneBonus(final Equipment basic) {
		switch (basic.quality) {
		case 2:
			return basic.equipLevel * 3;
		default:
			return 0;
		}
	}

	/**
	 * Defense bonus: 2 per level at qualities 0 and 1, 1 per level at 3 and 4.
	 */
	private static final int getVitalityBonus(final Equipment basic) {
		switch (basic.quality) {
		case 0:
			return basic.equipLevel * 2;
		case 1:
			return basic.equipLevel * 2;
		case 3:
			return basic.equipLevel;
		case 4:
			return basic.equipLevel;
		default:
			return 0;
		}
	}

	/**
	 * Luck bonus, truncated: quality 3 gives level/7, and quality 4 gives level*2/7, so level 4
	 * yields 8/7 = 1.
	 */
	private static final int getDexterityBonus(final Equipment basic) {
		switch (basic.quality) {
		case 3:
			return basic.equipLevel / 7;
		case 4:
			return basic.equipLevel * 2 / 7;
		default:
			return 0;
		}
	}

	private final void buildDescription(final Equipment leveled) {
		final StringBuffer buf = new StringBuffer();
		// Vector holds objects, so each color is wrapped in a one-element int array and unwrapped
		// into eff at the end.
		final Vector v = new Vector();
		// The forge-level line appears only above level 0 and is colored by the same colorTable
		// index, so it also needs equipLevel within 0..6.
		if (leveled.equipLevel > 0) {
			buf.append(
					Equipment.labelTable[0][0] + leveled.equipLevel + "\n");

			v.addElement(new int[] { Equipment.colorTable[leveled.equipLevel] });
		}
		for (int i = 2; i < 12; i++) {
			// Reads the template's skill bonuses, which applyStats copied unchanged onto leveled.
			final int bonus = getSkillBonus(i);
			if (bonus != 0) {
				buf.append(
						"战斗每回合自动回复" + Equipment.labelTable[0][i] + bonus
								+ "\n");
				v.addElement(new int[] { getTextColor(i) });
			}
		}
		// The four extra-bonus lines are added only when positive, and all share one fixed color.
		if (leveled.getGoldBonus() > 0) {
			buf.append(
					Equipment.labelTable[1][0] + leveled.getGoldBonus()
							+ "\n");
			v.addElement(new int[] { 0x23B6D0 });
		}
		if (leveled.getExpBonus() > 0) {
			buf.append(
					Equipment.labelTable[1][1] + leveled.getExpBonus()
							+ "\n");
			v.addElement(new int[] { 0x23B6D0 });
		}
		if (leveled.getCritBonus() > 0) {
			buf.append(
					Equipment.labelTable[1][2] + leveled.getCritBonus()
							+ "\n");
			v.addElement(new int[] { 0x23B6D0 });
		}
		if (leveled.getLuckBonus() > 0) {
			buf.append(
					Equipment.labelTable[1][3] + leveled.getLuckBonus()
							+ "\n");
			v.addElement(new int[] { 0x23B6D0 });
		}
		for (int i = 0; i < Equipment.statCount; i++) {
			// Only positive stats are listed; stat i + 2 takes its label from labelTable[0][i +
			// 2].
			if (leveled.statValues[i] > 0) {
				buf.append(
						Equipment.labelTable[0][i + 2] + leveled.statValues[i]
								+ "\n");
				v.addElement(new int[] { getTextColor(i + 2) });
			}
		}
		// The template description always ends the text, with its own color.
		buf.append(leveled.description + "\n");
		v.addElement(new int[] { 0xFFFFEF });

		final int[] eff = new int[v.size()];
		for (int i = 0; i < v.size(); i++) {
			eff[i] = ((int[]) v.elementAt(i))[0];
		}
		leveled.descLines = GameUtils.splitString(buf.toString(), "\n");
		leveled.effectIds = eff;
	}

	/**
	 * Stat 2 (max HP) uses colorTable[1], stat 3 (attack) uses colorTable[2], and every other stat
	 * uses colorTable[0].
	 */
	private static final int getTextColor(int index) {
		switch (index) {
		case 2:
			return Equipment.colorTable[1];
		case 3:
			return Equipment.colorTable[2];
		default:
			return Equipment.colorTable[0];
		}
	}

	public String getDescription() {
		if (customName == null) {
			return name;
		}
		return customName;
	}

	/**
	 * Ignores count and returns a level-0 copy with no suffix or bonus.
	 */
	public Item2 copyWith(final int count) {
		return createLeveled(0, 0, 0, 0);
	}

	/**
	 * Slot map from the accessors below: 0 gold, 1 crit, 2 drop, 3 luck, 4 exp.
	 */
	private int extraValues[] = null; // 额外属性
	/**
	 * Index is stat number minus 2, running from stat 2 (max HP) to stat 11 (luck); stat 8 is crit
	 * rate.
	 */
	private int statValues[] = null; // 基础属性
	private int skillValues[] = null; // 技能属性

	public void setGoldBonus(final int val) {
		extraValues[0] = val;
	}

	public void setExpBonus(final int val) {
		extraValues[4] = val;
	}

	public void setLuckBonus(final int val) {
		extraValues[3] = val;
	}

	public void setCritBonus(final int val) {
		extraValues[1] = val;
	}

	public void setMaxHp(final int val) {
		statValues[2 - 2] = val;
	}

	public void setAttack(final int val) {
		statValues[3 - 2] = val;
	}

	public void setDefense(final int val) {
		statValues[4 - 2] = val;
	}

	public void setSpeed(final int val) {
		statValues[5 - 2] = val;
	}

	public void setEvade(final int val) {
		statValues[6 - 2] = val;
	}

	public void setAccuracy(final int val) {
		statValues[7 - 2] = val;
	}

	public void setCritRate(final int val) {
		statValues[8 - 2] = val;
	}

	public void setMagic(final int val) {
		statValues[9 - 2] = val;
	}

	public void setResist(final int val) {
		statValues[10 - 2] = val;
	}

	public void setLuck(final int val) {
		statValues[11 - 2] = val;
	}

	/**
	 * sType must be 2..11, the same numbering as statValues.
	 */
	public void setSkillBonus(final int sType, final int val) {
		skillValues[sType - 2] = val;
	}

	public int getGoldBonus() {
		return extraValues[0];
	}

	public int getExpBonus() {
		return extraValues[4];
	}

	public int getLuckBonus() {
		return extraValues[3];
	}

	public int getCritBonus() {
		return extraValues[1];
	}

	public int getDropBonus() {
		return extraValues[2];
	}

	/**
	 * loc must be 2..11; any other value is out of the array's bounds.
	 */
	public int getStat(final int loc) {
		return statValues[loc - 2];
	}

	public int getMaxHp() {
		return statValues[2 - 2];
	}

	public int getAttack() {
		return statValues[3 - 2];
	}

	public int getDefense() {
		return statValues[4 - 2];
	}

	public int getSpeed() {
		return statValues[5 - 2];
	}

	public int getEvade() {
		return statValues[6 - 2];
	}

	public int getAccuracy() {
		return statValues[7 - 2];
	}

	public int getMagic() {
		return statValues[9 - 2];
	}

	public int getResist() {
		return statValues[10 - 2];
	}

	public int getLuck() {
		return statValues[11 - 2];
	}

	public int getSkillBonus(final int sType) {
		return skillValues[sType - 2];
	}

	/**
	 * statBuff holds one {key, value} pair, as read for sqEqu records.
	 */
	public void setBonus(final int key, final int val) {
		statBuff = new int[] { key, val };
	}

	/**
	 * Only the single stored key yields a value; a different key, or no setBonus call, gives 0.
	 */
	public int getTreasureBonus(final int key) {
		if (statBuff != null && statBuff[0] == key) {
			return statBuff[1];
		}
		return 0;
	}

	/**
	 * Adds to the current value rather than replacing it; valType uses stat numbers 2..11.
	 */
	public void addStat(final int valType, final int val) {
		statValues[valType - 2] += val;
	}
}
