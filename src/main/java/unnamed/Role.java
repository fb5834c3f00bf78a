package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class Role {
	
	
 
        /** The role's ID */
	public int roleId = 0;
	/**
	 * The role's name
	 */
	public String name = null;
	/**
	 * The role's growth rate
	 */
	public int growthRate;
	/**
	 * 绝招列表
	 * 
	 */
	public ItemInfo[] tricks = null;

	private Equipment[] equips = new Equipment[10];

	private Equipment[] accessories = new Equipment[2];

	public Equipment[] treasures = new Equipment[2];



	/**
	 * role's highest level
	 */
	public static int maxLevel = (Game.levelCapMode ||
			Game.extendedLevelCap ) ? 25 : 25;


	/**
	 * role's attributes
	 */
	public int[][] stats = null;
  /**
   * 宝石属性列表
   */
	public int[] types = null;

	/**
	 * Rows are the attacker's gem type and columns are the defender's gem type, both in the range
	 * 0 to 6. Values are percentages.
	 */
	private final static int[][] typeAdvantage = {
		{100,75,75,75,75,75,100},
        {100,100,200,50,25,25,150},
        {100,50,100,200,50,50,150},
        {100,50,50,100,200,25,150},
        {100,25,25,50,100,200,150},
        {100,200,50,25,25,100,150},
        {125,25,25,25,25,25,100}
	};

	/**
	 * 道具
	 *
	 */
	public Vector items = null;

	/**
	 * 物攻加成
	 *
	 */
	public int attackBonus;
	/**
	 * 物防加成
	 *
	 */
	public int defenseBonus;
	/**
	 * 闪避加成
	 *
	 */
	public int dodgeBonus;
	/**
	 * 暴击加成
	 *
	 */
	public int critBonus;
	/**
	 * 仙攻加成
	 *
	 */
	public int immortalAttackBonus;
	/**
	 * 仙防加成
	 *
	 */
	public int immortalDefenseBonus;
	/**
	 * 速度加成
	 *
	 */
	public int speedBonus;
	/**
	 * 血量加成
	 *
	 */
	public int hpBonus;
	/**
	 * 魔法加成
	 *
	 */
	public int mpBonus;

/**
 * Reset all of the role's bonus attributes: 
 * attack, defense, dodge, critical, immortal attack,
 * immortal defense, hp, mp, speed.
 */
	public final void resetBonuses() {
		this.dodgeBonus = 0;
		this.defenseBonus = 0;
		this.attackBonus = 0;
		this.critBonus = 0;
		this.immortalDefenseBonus = 0;
		this.immortalAttackBonus = 0;
		this.mpBonus = 0;
		this.hpBonus = 0;
		this.speedBonus = 0;
	}

	/**
	 * Restore HP and MP to their maximum values.
	 */
	public final void restoreHpMp() {
		addHp(getMaxHp());
		addMp(getMaxMp());
	}

	/**
	 * 获得属性表，目前总是返回null
	 *
	 * @param id 技能id
	 * @return 属性表
	 */
	public static final int[][] getStatsTable(int id) {
		return null;
	}

	/**
     * Sum of the equipment bonuses for the given key.
	 */
	public final int sumEquipBonus(int index) {
		int sum = 0;
		if (this.equips != null) {
			for (int i = 0; i < this.equips.length; i++) {
				if (this.equips[i] != null) {
					sum += this.equips[i].getStat(index);
				}
			}
		}
		return sum;
	}

	/**
     * Sum of the treasure bonuses for the given key.
	 */
	public final int sumTreasureBonus(int index) {
		int sum = 0;
		if (this.treasures != null) {
			for (int i = 0; i < this.treasures.length; i++) {
				if (this.treasures[i] != null) {
					sum += this.treasures[i].getTreasureBonus(index);
				}
			}
		}
		return sum;
	}

	/**
     * Update the (member attribute) role's HP  to a given value.
	 *
	 * @param pHpChange role's current HP will be added this given value
	 */
	public final void addHp(int pHpChange) {
		stats[6][2] += pHpChange;
		if (stats[6][2] > getMaxHp()) {
			stats[6][2] = getMaxHp();
		}
		if (stats[6][2] < 0) {
			stats[6][2] = 0;
		}
	}

	/**
	 * Reset the (member attribute) role's HP to a given value.
	 *
	 * @param pHpJust  The new HP of this role
	 */
	public final void setHp(int pHpJust) {
		if (pHpJust < 0) {
			pHpJust = 0;
		}
		stats[6][2] = pHpJust;
		if (stats[6][2] > getMaxHp()) {
			stats[6][2] = getMaxHp();
		}
	}

	/**
     * Update the (member attribute) role's MP  to a given value.
	 *
	 * @param pMpChange role's current MP will be added this given value
	 */
	public final void addMp(int pMpChange) {
		stats[6][3] += pMpChange;
		if (stats[6][3] > getMaxMp()) {
			stats[6][3] = getMaxMp();
		}
		if (stats[6][3] < 0) {
			stats[6][3] = 0;
		}
	}

	/**
     * Reset the (member attribute) role's MP to given value.
	 *
	 * @param pMpJust The new MP of this role
	 */
	public final void setMp(int pMpJust) {
		if (pMpJust < 0) {
			pMpJust = 0;
		}
		stats[6][3] = pMpJust;
		if (stats[6][3] > getMaxMp()) {
			stats[6][3] = getMaxMp();
		}
	}

	/**
	 * Get role's attribute.
     *
     * @param type the first index of <b>stats</b>.
	 * @param index the second index of <b>stats</b>.
	 * @return attribute
	 */
	public final int getStat(int type, int index) {
		return stats[type][index];
	}

	/**
	 * Set one of the role's current attributes and copy it to the maximum row.
	 * @param key attribute's tag
	 * @param value new value
	 */
	public final void setBaseStat(int key, int value) {
		// Writes the current row, then mirrors it into the maximum row so that both start equal.
		setStat(6, key, value);
		stats[8][key] = stats[6][key];
	}

	/**
         * <br>
         *
	 * @param key
	 * @return
	 */
	public final int getCurrent(int key) {
		return stats[6][key];
	}

	public final void addCurrentStat(int key, int value) {
		stats[6][key] += value;
	}

	
	public final void setType(int i, int type) {
		this.types[i] = type;
	}

	/**
	 * Set role's attributes.
         *
	 * @param type The first index of <b>stats</b>.
	 * @param index The second index of <b>stats</b>.
	 * @param value New value
	 */
	public final void setStat(int type, int index, int value) {
		// Rows 0, 6 and 8 are written directly. Any other row goes through setStatValue, which
		// adds for index 0 or 1 and then recalculates all derived attributes.
		switch (type) {
			case 0:
			case 8:
			case 6:
				stats[type][index] = value;
				break;
			default:
				setStatValue(type, index, value);
				break;
		}
	}
/**
 * Reset the role's max attribute
 * @param i index 
 * @param value new value
 */
	public final void setMaxStat(int i, int value) {
		stats[8][i] = value;
	}

	
        /**
         * Level up
         *
         * @param pLevelUp number of levels to add
         */
	public final void levelUp(int pLevelUp) {
		// The overflow is carried over: experience needed for the old level is subtracted before
		// the new requirement is computed. Each level also grants 4 potential points and
		// increments row 0, column 5.
		stats[0][0] += pLevelUp;
		stats[0][1] -= stats[0][2];
		if (stats[0][1] < 0) {
			stats[0][1] = 0;
		}
		final int level = stats[0][0];
		stats[0][2] = calcExpNeeded(level);
		stats[0][3] += 4;
                stats[0][5]++;
                applyItem(null, true);
                restoreHpMp();
                // Calling gainExp(0) re-checks whether the carried-over experience already reaches
                // the next threshold, so one large gain can chain several level-ups.
                gainExp(0);
        }

	/**
         * Add or remove the item's bonuses and recalculate role's attributes.
         *
	 * @param item equipment, may be null
	 * @param isEquip true to add the bonuses, false to remove them
	 */
	public final void applyItem(Equipment item, boolean isEquip) {
    int multiply = 1;
    if (!isEquip) {
        multiply = -1;
    }
    if (item != null) {
        this.stats[3][0] += multiply * item.getMaxHp();
        this.stats[4][0] += multiply * item.getMagic();
        this.stats[1][0] += multiply * item.getAttack();
        this.stats[2][0] += multiply * item.getDefense();
        this.stats[5][0] += multiply * item.getSpeed();
    }
    // Order matters: max HP and MP are computed from attribute times level, scaled down by 100,
    // then equipment bonuses are added. The percentage gem bonuses in row 7 are then taken from
    // these totals, and buffs multiply max HP and MP last.
    this.stats[8][2] = this.calcMaxHp();
    this.stats[8][3] = this.calcMaxMp();
    this.stats[6][4] = this.calcDefense();
    this.stats[6][5] = this.calcAttack();
    // The base values are stored times 100, so level 5 with physique 300 gives 1500, which becomes
    // a max HP of 15 before equipment is added.
    this.stats[8][2] /= 100;
    this.stats[8][3] /= 100;
    this.stats[8][2] += this.sumEquipBonus(2);
    this.stats[8][3] += this.sumEquipBonus(3);
    this.stats[6][4] += this.sumEquipBonus(4);
    this.stats[6][5] += this.sumEquipBonus(5);
    this.stats[6][11]= this.calcSpeed();
    this.stats[6][7] = this.calcImmortalAttack(this.stats[4][0], this.stats[2][0]);
    this.stats[6][6] = this.calcImmortalDefense(this.stats[2][0], this.stats[4][0]);
    this.stats[6][8] = this.calcDodge();
    this.stats[6][9] = this.calcCrit();
    this.stats[6][10] = this.calcCounter();
                
    /**
     * 附加装备绝对属性
                 * key值为6,7,8,9,10,11 分别为仙防、仙攻、闪避、暴击、反击、速度
                 */
                
    for (int i = 6; i < 12; i++) {
        this.stats[6][i] += this.sumEquipBonus(i);
    }
                
    //宝石的基础效果。
    for (int i = 2; i < 12; i++) {
        //HP、MP按最大值的百分比加成
        if ((i == 2 || i == 3)) {
            // Gem HP and MP bonuses are a percentage of the maximum value in row 8. With a gem sum
            // of 10 and max HP 200, row 7 holds 20.
            this.stats[7][i] = this.sumTreasureBonus(i) * this.stats[8][i] / 100;
        } //其它属性按当前值的百分比加成
        else {
            // Other gem bonuses are a percentage of the current value in row 6, so they must run
            // after the equipment bonuses above have been added.
            this.stats[7][i] = this.sumTreasureBonus(i) * this.stats[6][i] / 100;
        }
    }

    int buff;
    if ((buff = this.getBuffValue(17)) != -1) {
        // Max HP is multiplied by (1 + buff), not by a percentage. A buff of 1 doubles it, and a
        // buff of 0 leaves it unchanged. A return of -1 means no gem carries this buff.
        this.stats[8][2] += this.stats[8][2] * buff;
    }

    if ((buff = this.getBuffValue(18)) != -1) {
        this.stats[8][3] += this.stats[8][3] * buff;
    }

    // Re-clamps current HP and MP to the new maxima, since the values above may have lowered them.
    this.setHp(this.getCurrentHp());
    this.setMp(this.getCurrentMp());
	}

	private final void setStatValue(int type, int index, int pPoint) {
		switch (index) {
			case 0:
			case 1:
				// Index 1 is folded into column 0 as well, so both indices increase the base
				// attribute rather than setting it.
				stats[type][0] += pPoint;
				break;
			default:
				stats[type][index] = pPoint;
				break;
		}
		applyItem(null, true);
	}

	/**
	 * Initialize the role with data read from given record
         * and print the role's attributes.
	 *
         * @param pArrayAbility Role's attributes. Index 0-7 represents: role id, level, exp,
         * attack, defense, physique, energy, growth rate.
         *
	 */
	public final void initFromRecord(int[] pArrayAbility) {
		if (pArrayAbility != null) {
			if (this.stats == null) {
				// The stats layout is 9 rows by 12 columns. Row 0 holds level, experience and
				// points, rows 1 to 5 hold base attributes, row 6 holds current values, row 7
				// holds gem regen, and row 8 holds maxima.
				this.stats = new int[9][12];
				this.types = new int[2];
				setStat(0, 0, pArrayAbility[1]);
				setStat(0, 1, pArrayAbility[2]);
				this.growthRate = pArrayAbility[7];
				setStat(0, 2, calcExpNeeded(this.getLevel()));
				this.name = DialogScene.speakerNames[this.roleId];

			} else {
				// On re-initialisation, the unspent potential points are recomputed as 4 per level
				// gained since level 1, minus what is stored, plus the points from addPotential.
				final int pSum = 4 * (this.getStat(0, 0) - 1);
				setStat(0, 3, pSum - this.getStat(0, 3) + this.getStat(0, 4));
			}
			setStat(1, 0, pArrayAbility[3]);
			setStat(2, 0, pArrayAbility[4]);
			setStat(3, 0, pArrayAbility[5]);
			setStat(4, 0, pArrayAbility[6]);
		}
		System.out.println("等级:" + getLevel());
		System.out.println("名字：" + this.name);
		System.out.println("EXP:" + this.getMaxExp());
		System.out.println("\n攻击:" + this.getAttack());
		System.out.println("防御:" + this.getDefense());
		System.out.println("体力:" + this.getPhysique());
		System.out.println("精力:" + this.getEnergy());
		System.out.println("\nHP:" + this.getMaxHp());
		System.out.println("MP:" + this.getMaxMp());
		
		System.out.println("攻击:" + this.getTotalAttack());
		System.out.println("仙攻："+this.getImmortalAttack());
		System.out.println("防御:" + this.getTotalDefense());
		System.out.println("仙防: " + this.getImmortalDefense());
		System.out.println("暴击:" + this.getTotalCrit());
		System.out.println("闪避:" + this.getTotalDodge());
		System.out.println("反击:" + this.stats[6][10]);
                System.out.println("速度:" + this.stats[6][11]);
	}

        /**
         * 增加潜能点
         * 
         * @param pAddPotential
         *            增加的点数
         */
	public final void addPotential(int pAddPotential) {
		stats[0][4] += pAddPotential;
		stats[0][3] += pAddPotential;
	}

        /**
         * Set potentials
         *
         * @param pPoint new potentials
         */
	public final void setPoints(int pPoint) {
		stats[0][3] = pPoint;
	}

	/**
         * Get the level of this role.
         * 
         * @return The Level
         */
	public final int getLevel() {
		return stats[0][0];
	}

	/**
         * Get the HP of this role
         * 
         * @return The HP
         */
	public final int getCurrentHp() {
		return stats[6][2];
	}

	/**
         * Get the maximum HP of this role.
         * 
         * @return The maxmimum HP
         */
	public final int getMaxHp() {
		// Bonuses may be negative, and the sum is floored at 0.
		int sum = stats[8][2] + this.hpBonus;
		if (sum < 0) {
			sum = 0;
		}
		return sum;
	}

	/**
         * Get the maximum MP of this role.
         * 
         * @return 返回用户最大魔法
         */
	public final int getMaxMp() {
		int sum = stats[8][3] + this.mpBonus;
		if (sum < 0) {
			sum = 0;
		}
		return sum;
	}

	/**
         * 获取魔法
         * 
         * @return 返回用户当前魔法
         */
	public final int getCurrentMp() {
		return stats[6][3];
	}

	public final int getTotalAttack() {
		return stats[6][5] + this.attackBonus+Game.attackBoost*100;
	}

	public final int getImmortalAttack() {
		return stats[6][7] + this.immortalAttackBonus;
	}

	public final int getTotalDefense() {
		if(this.defenseBonus>0){
			System.out.println(this.name+"—增加防御-"+this.defenseBonus);
		}
		 return stats[6][4] + this.defenseBonus+Game.defenseBoost*100;
	}

	public final int getImmortalDefense() {
		return stats[6][6] + this.immortalDefenseBonus;
	}
	
	public final int getTotalSpeed(){
		if(this.speedBonus>0){
			System.out.println(this.name+"—增加速度-"+this.speedBonus);
		}
		return stats[6][11]+this.speedBonus;
	}

	public final int getTotalDodge() {
		return stats[6][8] + this.dodgeBonus;
	}

	public final int getTotalCrit() {
		return stats[6][9] + this.critBonus;
	}

	/**
	 * Luck is the sum of the luck bonuses of the worn equipment and treasures.
	 */
	public final int getLuck() {
		int luck = 0;
		for (int i = 0; i < this.equips.length; i++) {
			if (this.equips[i] != null) {
				luck += this.equips[i].getLuckBonus();
			}
		}
		for (int i = 0; i < this.treasures.length; i++) {
			if (this.treasures[i] != null) {
				luck += this.treasures[i].getLuckBonus();
			}
		}
		return luck;
	}

	public final int typeMultiplier(Role role, int multiplyType) {
		int result = 0;
		switch (multiplyType) {
			case 1:
				// Type 1 takes the better of this role's first gem type against either of the
				// target's types. Type 2 takes the better of either own type against the target's
				// first type. Values are percentages where 100 is neutral, and any other mode
				// returns 0.
				result = Math.max(typeAdvantage[this.types[0]][role.getType(0)], typeAdvantage[this.types[0]][role.getType(1)]);
				break;
			case 2:
				result = Math.max(typeAdvantage[this.types[0]][role.getType(0)], typeAdvantage[this.types[1]][role.getType(0)]);
				break;
		}
		return result;
	}
	
	public final int getType(int i) {
		return this.types[i];
	}

	

/**
 * 把物品放到指定的装备位置
 * @param item 物品
 * @param pos 第几号装备位置
 * @param type 装备到哪种装备类型上
 * @return 卸下的装备
 */
	public final Equipment swapItem(Equipment item, int pos, int type) {
		Equipment tmp = null;
		Equipment[] t;
		switch (type) {
			case 6:
				t = treasures;
				break;
			case 5:
				t = accessories;
				break;
			default:
				System.out.println("~~~注意：现在是普通装备类型~~~~~");
				t = equips;
				break;
		}
		// Stores the item and returns whatever occupied the slot, or null if it was empty. Any
		// type other than 5 or 6 uses the ten regular equipment slots.
		if (t[pos] == null) {
			t[pos] = item;
			return null;
		} else {
			tmp = t[pos];
			t[pos] = item;
			return tmp;
		}
	}



	/**
	 * 增加绝招
	 *
	 * @param trick
	 *            The new trick
	 * @return <b>true</b> if success, <b>false</b> if failed.
	 */
	
	public final boolean addTrick(ItemInfo trick) {
		if (trick==null) {
			return false;
		}
		if (this.tricks == null) {
			this.tricks = new ItemInfo[1];
			this.tricks[0] = trick;
		} else {
			for (int i = 0; i < tricks.length; i++) {
				// Duplicate ids are rejected, so the array holds each trick id at most once.
				if (tricks[i].id == trick.id) {
					System.out.println("have same trick !");
					return false;
				}
			}
			ItemInfo[] t = this.tricks;
			this.tricks = new ItemInfo[t.length + 1];
			System.arraycopy(t, 0, this.tricks, 0, t.length);

			this.tricks[this.tricks.length-1] = trick;
			// Keeps tricks sorted by ascending id after each insertion.
			for (int i = 0; i < tricks.length; i++) {
				for (int j = i; j < tricks.length; j++) {
					if (tricks[j].id < tricks[i].id) {
						ItemInfo tr = tricks[i];
						tricks[i] = tricks[j];
						tricks[j] = tr;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 移除绝招
	 *
	 * @param trickID
	 *            The trickID to be removed.
	 */
	public final void removeTrick(int trickID) {
		if (this.tricks == null) {
			return;
		}
		for (int i = 0; i < this.tricks.length; i++) {
			if (this.tricks[i].id == trickID) {
				this.tricks[i] = null;
				// Shifts the null hole toward the end so that the final copy, which drops the last
				// slot, removes exactly the emptied entry.
				for (int j = 0; j < this.tricks.length - 1; j++) {
					if (this.tricks[j] == null) {
						this.tricks[j] = this.tricks[j + 1];
						this.tricks[j + 1] = null;
					}
				}
				final ItemInfo[] t = this.tricks;
				this.tricks = new ItemInfo[t.length - 1];
				System.arraycopy(t, 0, this.tricks, 0, t.length - 1);
				return;
			}

		}
	}
	
	public final boolean hasSkill(int id){
		final int[][] statsTable = getStatsTable(id);
		
		if (statsTable == null) {
			if(findTrick(id)!=null) return true;
		} else {
			if (meetsPrereq(statsTable[0][0], statsTable[1][0])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否有该技能
	 * @param id
	 * 			技能id
	 * @return
	 * 		true:存在
	 * 		false:不存在
	 */
	public final boolean isLearned(int id) {

		if (hasSkill(id))
			return true;

		return false;
	}

	


	/**
	 * 查找当前是否拥有该技能
	 * @param skillId	技能编号
	 * @param lvRequired	此相应技能等级所需的等级
	 * @return true : 拥有
	 * 		  false  : 没有这个技能
	 */
	private final boolean meetsPrereq(int skillId, int lvRequired) {
		if (getLevel() >= lvRequired ) {
			if (skillId == 0) {
				return true;
			} else {
				//沿着下一级技能编号查找
				ItemInfo prereq;
				// Walks the chain of next skill ids from skillId. The walk stops before checking
				// any entry whose nextId is 0, so the last skill in a chain never counts toward
				// the prerequisite.
				if ((prereq = Inventory.getTrick(skillId))!=null ) {
					do {
						if (prereq.nextId== 0) {
							break;
						}
						//判断此等级技能是否已学习
						if (findTrick(prereq.id) != null) {
							return true;
						}
					} while ((prereq = Inventory.getTrick(prereq.nextId))!=null);
				}
			}
		}
		return false;

	}

	
	
	/**
	 * 学习技能
	 * @param id	技能id
	 * @return true 学习技能成功
	 */
	public final boolean learnSkill(int id) {

		ItemInfo trick;
		if((trick = Inventory.getTrick(id).copyAtLevel(0))!=null){
			return addTrick(trick);
		}
		
		return true;
	}
	
	

	/**
	 * 取能使用的绝招
	 * @return
	 */
	public final ItemInfo[] getActiveTricks() {
		if (this.tricks == null) {
			return null;
		}
		Vector v = new Vector();
		int index = 0;
		for (int i = 0; i < this.tricks.length; i++) {
			if (this.tricks[i] == null) {
				continue;
			}
			boolean highest = true;
			for (int j = 0; j < this.tricks.length; j++) {
				if (this.tricks[j] == null) {
					continue;
				}
				// A trick is hidden if the role also knows the trick its nextId points to, so only
				// the highest learned level of each chain is returned.
				if (this.tricks[i].nextId == this.tricks[j].id) {
					highest = false;
				}
			}
			if (highest) {
				v.addElement(this.tricks[i]);
				index ++;
			}
		}
		ItemInfo[] result = new ItemInfo[index];
		for(int i = 0; i < index; i++){
			result[i] = (ItemInfo)v.elementAt(i);
		}
		return result;
	}
	
	/**查找绝招
         *  <br>
         *
	 * @param trickID
         *            绝招ID
         * @return 绝招的实例
         */
	public final ItemInfo findTrick(int trickID) {
		if (this.tricks == null) {
			return null;
		}
		for (int i = 0; i < tricks.length; i++) {
			if (this.tricks[i] != null && this.tricks[i].id == trickID) {
				return this.tricks[i];
			}
		}
		return null;
	}

	/**
	 * 返回指定装备
	 *
	 * @param pos 装备位置
	 * @param type 装备类型
	 * @return 装备
	 */
	public final Equipment getItemAt(int pos, int type) {
		// Type 6 reads the treasures and type 5 the accessories, as swapItem stores them; any
		// other type reads the regular equipment slots.
		return (type == 6) ? treasures[pos] : (type == 5) ? accessories[pos] : equips[pos];
	}

 /**
  *
  * @param item 将要用的物品
  */
        public final void equip(Equipment item) {
                applyItem(item, true);
                switch (item.type) {
                case 5://buff 饰品.
                	addTrick(Inventory.getTrick(item.buffSkillId).copyAtLevel(0));
                	
                        System.out.println("角色添加BUFF  id : "+item.buffSkillId);
                        break;
                case 6:                         
                	//把宝石属性加入
                	for(int i = 0; i < treasures.length; i++){
                		if(treasures[i] != null){
                			// Copies each occupied treasure slot's gem type into the matching type
                			// index. Empty slots keep their previous type.
                			types[i] = treasures[i].grade;
                		}
                	}
                	break;
                }
        }

        public final void unequip(Equipment item) {
                applyItem(item, false);
                switch (item.type) {
                case 5://buff 饰品.
                        removeTrick(item.buffSkillId);

                        System.out.println("角色移除BUFF  id : "+item.buffSkillId);
                        break;
                case 6:
                	for(int i=0;i<types.length;i++){
                		// Only the first slot matching the gem type is reset to 0.
                		if(types[i]==item.grade){
                			types[i] = 0;
                			break;
                		}
                	}
           	
                	break;
                }
        }

	private final int calcMaxMp() {
		return stats[0][0] * stats[4][0];
	}

	//闪避以物防为参考
	private final int calcDodge(){
		return stats[6][4]/50;
	}
	
	//暴击跟体力挂钩
	private final int calcCrit(){
		return stats[8][2]/10000;
	}
	
	//反击
	private final int calcCounter(){
		return (stats[8][2]+stats[8][3]+stats[8][4])/100;
	}
	
	/**
         * Calculate MagicDefense = defense*2+energy
         * 
         * @return 仙防
         */
	public static final int calcImmortalDefense(int defense, int energy) {
		return defense * 2 + energy;
	}

	/**
         * Calculate MagicAttack = energy*3+defense
         * 
         * @return 仙攻
         */
	public static final int calcImmortalAttack(int energy, int defense) {
		return energy * 3 + defense;
	}
	
	//计算速度
	private final int calcSpeed(){
		return ( stats[8][3] + 10 + stats[0][0])/10;
	}

	private final int calcAttack() {
		return stats[0][0] * stats[1][0];
	}

	private final int calcDefense() {
		return stats[0][0] * stats[2][0];
	}

	private final int calcMaxHp() {
		return stats[0][0] * stats[3][0];
	}

	/**
	 * Cacluate experience needed to level up.
         * 
         * @param level
         *            等级
         * @return 升级所需经验
         */
	public final int calcExpNeeded(int level) {
		// Experience needed grows with the square of the level, e.g. level 5 with growth rate 120
		// needs 5*5*120/100 = 30.
		return level * level * growthRate / 100;
	}

	

	public final int getMaxExp() {
		return stats[0][2];
	}

	public final int getExp() {
		return stats[0][1];
	}

	public final int getPhysique() {
		return stats[3][0];
	}

	public final int getEnergy() {
		return stats[4][0];
	}

	/**
         * 返回用户的物攻
         * 
         * @return 物攻
         */
	public final int getAttack() {
		return stats[1][0];
	}

	/**
         * 返回用户的物防
         * 
         * @return 物防
         */
	public final int getDefense() {
		return stats[2][0];
	}

	/**
	 * 学习当前等级可学的技能
	 *
	 * @return 学会技能的提示文字
	 */
	public final String learnLevelSkills() {
		StringBuffer buffer = new StringBuffer();
		// levelTables is indexed from 0 while role ids start at 1. Each entry holds a skill id
		// and the level at which it is learned, so every skill of that level or below that is
		// not yet learned is granted.
		for (int i = 0; i < ItemInfo.levelTables[roleId - 1].length; i++) {
			int skillId = ItemInfo.levelTables[roleId - 1][i][0];
			if (!isLearned(skillId) && getLevel() >= ItemInfo.levelTables[roleId - 1][i][1]) {
				ItemInfo skill;
				if ((skill = Inventory.getTrick(skillId)) != null && learnSkill(skillId)) {
					buffer.append("恭喜").append(this.name).append("学会").append(skill.name);
				} else {
					System.out.println("无法学习的技能,其ID : " + skillId);
				}
			}
		}
		return buffer.toString();
	}
	
	/**
	 * 增加经验值
         *  <br>
         *
	 * @param exp
         *            经验值
         * @return 是否升级
         */
	public final boolean gainExp(int exp) {
		boolean result = false;
		// At the cap, experience is clamped to the requirement instead of levelling. This is an
		// equality test, so a level above maxLevel would keep levelling.
		if (stats[0][0] == maxLevel) {
			stats[0][1] += exp;
			if (stats[0][1] >= stats[0][2]) {
				stats[0][1] = stats[0][2];
			}
		} else {
			stats[0][1] += exp;
			if (stats[0][1] >= stats[0][2]) {
				autoLevelUp();
				result = true;
			}
		}
		return result;
	}

	/*
	 * 角色升到下一级
	 */
	private final void autoLevelUp() {
		this.levelUp(1);
	}

	public static final Role createRole(int roleId) {
        	final int[] record = findRoleRecord(roleId);
		Role role = null;
                if (record != null) {
                        role = new Role();
                        role.roleId = roleId;
                        role.initFromRecord(record);
                        role.restoreHpMp();
                        role.setPoints(0);
                }
                return role;
        }
        
        /**
         * 按照ID在role.txt中查找数据
         * 
         * @param id
         *            角色ID
         * @return Role的数据
         */
        private static final int[] findRoleRecord(int id) {

                PropertyFile ps = PropertyFile.open("/res/data/role.txt");
                int roleCount = ps.getInt("count");

                int[] temp = null;

                for (int i = 0; i < roleCount; i++) {

                        temp = ps.getIntArray(Integer.toString(i));
                        // Returns on the first match, closing the file first.
                        if (temp[0] == id) {
                                ps.close();
                                return temp;
                        }
                }

                ps.close();
                ps = null;
                Runtime.getRuntime().gc();

                return null;
        }

        /**
         * 初始化Role实例
         * 
         * @param roleId
         * @param name
         * @param level
         * @param skillIds
         */
        public static final Role create(int roleId, String name, int level, int[] skillIds) {
        	Role role = new Role();
                // This path allocates 10 rows instead of the 9 used by initFromRecord.
                role.stats = new int[10][12];
                role.types = new int[2];
                role.roleId = roleId;
                role.name = name;
                role.setStat(0, 0, level);
                if(skillIds != null){
                	role.tricks = new ItemInfo[skillIds.length];
                	for(int i = 0; i < skillIds.length; i++){
                		role.tricks[i] = Inventory.getTrick(skillIds[i]);
                	}
                }
                return role;
        }

        /**
         * 从流中初始化实例
         * 
         * @param stream
         *            DataInputStream
         */
        public static final void readFrom(DataInputStream stream, Role role) {
                int[] record;
                try {
                        // The read order must mirror writeTo exactly: id, name, stats, tricks,
                        // growth rate, two gem types, ten equipment arrays, then two treasure ids.
                        role.roleId = stream.readShort();
                        role.name = stream.readUTF();
                        role.stats = ByteSerializer.readIntMatrix(stream);

                        final short trickCount = stream.readShort();
                        if (trickCount > 0) {
                                role.tricks = new ItemInfo[trickCount];
                                for (int i = 0; i < trickCount; i++) {
                                        role.tricks[i] = (Inventory.getTrick(
                                                        stream.readShort()).copyAtLevel(stream.readInt()));
                                }
                        }
                        
                        role.growthRate = stream.readShort();
                        
                        role.types = new int[2];
                        for(int i = 0; i < role.types.length; i++){
                        	role.types[i] = stream.readInt();
                        }
                        Equipment tempEquip = null;
                        for(int i = 0; i < role.equips.length; i++){
                        	if((record = ByteSerializer.readIntArray(stream)) != null){
                        		tempEquip = (Equipment)Inventory.findItem(1, record[0]);
                        		role.equips[i] = tempEquip.createLeveled(record[1], record[2], record[3], record[4]);
                        	}
                        }
                        int temp;
                        for(int i = 0; i < role.treasures.length; i++){
                        	// A treasure id of 0 marks an empty slot, matching the 0 that writeTo
                        	// writes for nulls.
                        	if((temp = stream.readInt()) != 0){
                        		role.treasures[i] = (Equipment)Inventory.findItem(6, temp);
                        	}
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * 保存实例到流中
         * 
         * @param stream
         *            DataOutputStream
         */
        public static final void writeTo(DataOutputStream stream, Role role) {
                try {
                        stream.writeShort(role.roleId);

                        stream.writeUTF(role.name);
                        ByteSerializer.writeIntMatrix(stream, role.stats);
                        if (role.tricks != null) {
                                // Tricks are stored as an id plus a level. A count of 0 stands for
                                // a null array.
                                stream.writeShort(role.tricks.length);
                                for (int i = 0; i < role.tricks.length; i++) {
                                        stream.writeShort(role.tricks[i].id);
                                        stream.writeInt(role.tricks[i].level);
                                }
                        } else {
                                stream.writeShort(0);
                        }
                        
                        stream.writeShort(role.growthRate);
                        
                        for(int i = 0; i < role.types.length; i++){
                        	stream.writeInt(role.getType(i));
                        }
                        
                        Equipment temp = null;
                        for(int i = 0; i < role.equips.length; i++){
                        	if((temp = role.equips[i]) != null){
                        		ByteSerializer.writeIntArray(stream, new int[]{temp.id, temp.equipLevel, temp.slot, temp.grade, temp.bonusPercent});
                        	} else {
                        		ByteSerializer.writeIntArray(stream, null);
                        	}
                        }
                        
                        for(int i = 0; i < role.treasures.length; i++){
                        	if((temp = role.treasures[i]) != null){
                        		stream.writeInt(temp.id);
                        	} else {
                        		stream.writeInt(0);
                        	}
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /** 属性数据的备份 */
        public int[][] savedStats = null;

        /**
         * 备份属性数据
         */
        public final void backupStats() {
        	// Performs a deep copy so that later changes to stats do not alter the backup.
        	savedStats = new int[stats.length][stats[0].length];
                for (int i = 0; i < savedStats.length; i++) {
                        for (int j = 0; j < savedStats[i].length; j++) {
                                savedStats[i][j] = stats[i][j];
                        }
                }
        }

        
        /**
         * Adds the per-turn regen amount from row 7 to the current value, capped at the maximum in
         * row 8. It returns the amount actually gained, e.g. current 90, max 100, regen 25 gives
         * current 100 and a return of 10.
         */
        public final int regenStat(int index) {
        	int value = stats[7][index];
        	stats[6][index] += value;
    		if(stats[6][index] > stats[8][index]){
    			value = stats[8][index] - (stats[6][index] - value);
    			stats[6][index] = stats[8][index];
    		}
    		return value;
    	}
        

        
        public final int getBuffValue(int index){
        	// Returns the value of the first treasure whose buff key matches, or -1 if none does.
        	if(this.treasures == null) return -1;
        	for(int i = 0; i < this.treasures.length; i++){
        		Equipment temp = this.treasures[i];
        		if(temp != null && temp.statBuff != null && temp.statBuff[0] == index) return temp.statBuff[1];
        	}
        	return -1;
        }

}
