/*
 * Keeps a party's bag. Stackable goods (consumables and mission items) are counted in the `count`
 * field of the shared static template arrays loaded by `initBag`. Each piece of equipment is an
 * int-array record in one of ten Vectors indexed by quality, and money is a plain int. `addItem`
 * and `removeItem` route on `kind`: stackable kinds change template counts, and kind 1 appends or
 * drops a record. List methods rebuild `Equipment` objects by matching record ids against
 * templates. Any count increase calls `checkTasks`, which reads `game`. `readBag` and `writeBag`
 * move lists, stacks and money in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 游戏背包类 - 管理角色/队伍的所有物品
 * 包含各类物品存储和管理
 */
public final class Inventory {
	// ==================== 静态模板数据 ====================
	/** 装备静态模板数组 */
	public static Equipment[] equipItems;
	/** 卡片静态模板数组 */
	public static Equipment[] cardItems;
	/** 消耗品静态模板数组 */
	public static Item[] consumableItems;
	/** 法术静态模板数组 */
	public static ItemInfo[] tricks;
	/** 任务物品静态模板数组 */
	public static MissionGoods[] missionItems;

	/** 装备列表 - 按品质分类 */
	private Vector[] itemLists;
	/** 金钱 */
	public int money;
	/** 关联游戏实例 */
	public Game game;

	/** 预留物品 */
	public static final Item2[] getReserved() {
		return null;
	}

	/**
	 * 构造 - 初始化背包
	 */
	public Inventory() {
		this.initBag();
	}

	/**
	 * 构造 - 初始化背包
	 * @param game 游戏实例
	 */
	public Inventory(Game game) {
		this.game = game;
		this.initBag();
	}

	/**
	 * 初始化背包 - 加载所有静态模板数据
	 */
	public final void initBag() {
		// These arrays are static, so every construction replaces them for all inventories, and
		// counts kept in the previous arrays are no longer reachable.
		tricks = DataLoader.loadTricks();
		missionItems = DataLoader.loadMissionGoods();
		consumableItems = DataLoader.loadMedicines();
		equipItems = DataLoader.loadEquipment();
		cardItems = DataLoader.loadSqEquipment();
		// One slot per quality 0..9; a slot stays null until its first record arrives, and the
		// other methods treat null as "none of this quality".
		this.itemLists = new Vector[10];
		this.money = 1000;
	}

	/**
	 * 添加物品到背包
	 * @param item 物品
	 * @param count 数量
	 * @return 是否添加成功
	 */
	public final boolean addItem(Item2 item, int count) {
		// The capacity test runs before any change, so a refused add leaves both the stacks and
		// the records untouched.
		if (isBagFull(item, count)) {
			System.out.println("背包满，无法执行操作！");
			return false;
		}
		switch (item.kind) {
			case 0: {
				// 消耗品 - 增加数量
				changeItemCount(consumableItems, item.id, count);
				break;
			}
			case 1: {
				// 装备 - 添加到对应品质列表
				int[] tmp = null;
				Equipment equip = (Equipment)item;
				if (equip.quality == 6) {
					// 卡片装备
					if (equip.imageIds != null) {
						// Card records (quality 6) are id, rarity and three image ids.
						// `findSlotValue` reads this layout by position.
						tmp = new int[]{ equip.id, equip.rarity, equip.imageIds[0], equip.imageIds[1], equip.imageIds[2] };
					} else {
						// Without image ids the card record has only three entries: id, rarity,
						// -1.
						tmp = new int[]{ equip.id, equip.rarity, -1 };
					}
				} else {
					// Non-card records are id, level, slot, grade, bonus. `findEquipSlot`,
					// `countItems`, `findEquipment` and `collectEquipment` all read entries 0..4
					// in this order.
					tmp = new int[]{ equip.id, equip.equipLevel, equip.slot, equip.grade, equip.bonusPercent };
				}
				// 按品质创建或追加列表
				if (itemLists[equip.quality] == null) {
					// Starts with capacity 1 and grows by one element at a time.
					this.itemLists[equip.quality] = new Vector(1, 1);
					this.itemLists[equip.quality].addElement(tmp);
				} else {
					this.itemLists[equip.quality].addElement(tmp);
				}
				break;
			}
			case 2: {
				// 任务物品
				changeItemCount(missionItems, item.id, count);
				break;
			}
			case 3: {
				// 预留物品
				changeItemCount(getReserved(), item.id, count);
				break;
			}
		}
		// Also reached when `changeItemCount` finds no matching id; nothing changed, yet the add
		// still reports success.
		return true;
	}

	/**
	 * 按类型添加物品（消耗品等）
	 * @param itemId 物品ID
	 * @param itemKind 物品类型(0-3)
	 * @param count 数量
	 */
	public final boolean addItem(int itemId, int itemKind, int count) {
		// `findItem` returns the template object itself, so `isBagFull` compares against the
		// current stock held in that template.
		return addItem(findItem(itemKind, itemId), count);
	}

	/**
	 * 添加装备到背包
	 * @param equipId 装备ID
	 * @param level 强化等级
	 * @param slot 插槽
	 * @param grade 品阶
	 * @param enhance 附加属性
	 */
	public final boolean addEquipment(int equipId, int level, int slot, int grade, int enhance) {
		// 无强化属性则添加原装
		if (level == 0 && slot == 0 && grade == 0 && enhance == 0) {
			// With every extra at zero, the plain template is added. Otherwise `Equipment.create`
			// builds a piece carrying those values, and `addItem` copies them into the record.
			return addItem(findItem(1, equipId), 1);
		}
		return addItem(Equipment.create(equipId, level, slot, grade, enhance), 1);
	}

	/**
	 * 查找相同装备索引
	 * @param equip 装备
	 * @return 索引，-1表示不存在
	 */
	public final int findEquipSlot(Equipment equip) {
		// Callers must have a list for this quality. The first record with a matching id is chosen
		// for cards; other qualities also need level, slot, grade and bonus to match.
		Vector list = this.itemLists[equip.quality];
		int[] tmp = null;
		for (int i = 0; i < list.size(); i++) {
			tmp = (int[])list.elementAt(i);
			if (tmp[0] != equip.id) {
				continue;
			}

			// 卡片装备直接返回索引
			if (equip.quality == 6) {
				return i;
			}

			// 匹配强化属性
			if (tmp[1] == equip.equipLevel && tmp[2] == equip.slot && tmp[3] == equip.grade && tmp[4] == equip.bonusPercent) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 查找卡片槽位值
	 * @param cardId 卡片ID
	 * @return 槽位值，-1表示不存在
	 */
	public final int findSlotValue(int cardId) {
		Vector lst = null;
		int[] tmp = null;
		// Looks only in the card list.
		if ((lst = this.itemLists[6]) == null) {
			return -1;
		}

		for (int i = 0; i < lst.size(); i++) {
			if ((tmp = (int[])lst.elementAt(i)) == null) {
				continue;
			}

			// Only records whose second entry (rarity) is 0 are considered. Among those, a third
			// entry equal to `cardId` yields the fourth entry. For example, record {9, 0, 12, 7,
			// 4} with cardId 12 returns 7.
			if (tmp[1] != 0) {
				continue;
			}

			if (tmp[2] == cardId) {
				return tmp[3];
			}
		}
		return -1;
	}

	/**
	 * 从背包移除物品
	 * @param item 物品
	 * @param count 数量
	 * @return 是否移除成功
	 */
	public final boolean removeItem(Item2 item, int count) {
		// 数量不足且非装备
		if (item.count <= 0 && item.kind != 1) {
			return false;
		}
		switch (item.kind) {
			case 0: {
				// 消耗品
				changeItemCount(consumableItems, item.id, -count);
				return true;
			}
			case 1: {
				// 装备
				int index = 0;
				Equipment equip = (Equipment)item;
				// 列表只有一个元素则清空列表
				if (this.itemLists[equip.quality].size() == 1) {
					this.itemLists[equip.quality] = null;
					return true;
				}
				// Equipment ignores `count`; exactly one matching record is removed.
				index = findEquipSlot(equip);
				if (index >= 0) {
					this.itemLists[equip.quality].removeElementAt(index);
				} else {
					System.out.println("移除装备出错！！！！！");
				}
				// Reports success even when no record matched.
				return true;
			}
			case 2: {
				// 任务物品
				changeItemCount(missionItems, item.id, -count);
				return true;
			}
			case 3: {
				// 预留物品
				changeItemCount(getReserved(), item.id, -count);
				return true;
			}
		}
		return false;
	}

	/**
	 * 按类型移除物品
	 * @param itemId 物品ID
	 * @param itemKind 物品类型
	 * @param count 数量
	 */
	public final boolean removeItemOfType(int itemId, int itemKind, int count) {
		return removeItem(findItem(itemKind, itemId), count);
	}

	/**
	 * 改变物品数量（内部方法）
	 * @param itemArray 物品数组
	 * @param itemId 物品ID
	 * @param delta 变化量
	 */
	private final void changeItemCount(Item2[] itemArray, int itemId, int delta) {
		// Linear search by id; only the first match changes. An id that is not present changes
		// nothing and raises no error.
		for (int i = 0; i < itemArray.length; i++) {
			if (itemArray[i].id != itemId) {
				continue;
			}
			itemArray[i].count += delta;
			// Only gains run the task check, because only a larger stock can newly satisfy a
			// task's goods requirement.
			if (delta > 0) {
				checkTasks();
			} else {
				System.out.println("删除成功！");
			}
			return;
		}
	}

	/**
	 * 统计指定装备数量
	 * @param equipId 装备ID
	 * @param quality 品质
	 * @param slot 插槽
	 * @param grade 品阶
	 * @return 数量
	 */
	public final int countItems(int equipId, int quality, int slot, int grade) {
		// Level and bonus are not compared, only id, slot and grade. For example, three records of
		// id 40 with slot 1 and grade 2 give 3, whatever their levels.
		Vector list = this.itemLists[quality];
		if (list == null) {
			return 0;
		}
		int count = 0;
		int[] tmp = null;
		for (int i = 0; i < list.size(); i++) {
			tmp = (int[])list.elementAt(i);
			if (tmp[0] != equipId) {
				continue;
			}

			if (tmp[2] == slot && tmp[3] == grade) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 查找装备
	 * @param list 装备列表
	 * @param equipId 装备ID
	 * @param level 等级
	 * @param slot 插槽
	 * @param grade 品阶
	 * @param enhance 附加属性
	 * @return 找到的装备或null
	 */
	private final Equipment findEquipment(Vector list, int equipId, int level, int slot, int grade, int enhance) {
		// A quality with no records has no list.
		if (list == null) {
			return null;
		}
		int[] tmp = null;
		for (int i = 0; i < list.size(); i++) {
			tmp = (int[])list.elementAt(i);
			if (tmp[0] != equipId) {
				continue;
			}

			// All five record entries must equal the arguments before a template is looked up.
			if (tmp[1] != level || tmp[2] != slot || tmp[3] != grade || tmp[4] != enhance) {
				continue;
			}

			// 在模板数组中查找
			for (int j = 0; j < equipItems.length; j++) {
				if (equipItems[j].id == equipId) {
					// Returns a new leveled piece built from the template, not the stored record.
					// If no template has the id, the search moves on to later records and may end
					// in null.
					return equipItems[j].createLeveled(level, slot, grade, enhance);
				}
			}
		}
		return null;
	}

	/**
	 * 按品质查找装备
	 */
	public final Equipment findEquipmentOf(int quality, int equipId, int level, int slot, int grade, int enhance) {
		return findEquipment(this.itemLists[quality], equipId, level, slot, grade, enhance);
	}

	/**
	 * 增减金钱
	 * @param amount 增加值，负数为花费
	 */
	public final void addMoney(int amount) {
		// No lower bound is applied, so a large negative amount can leave money below zero.
		this.money += amount;
	}

	/**
	 * 使用物品
	 * @param caster 使用者
	 * @param item 物品
	 * @return 使用结果描述
	 */
	public final String useItem(Role caster, Item2 item) {
		if (item == null) {
			return "使用发生错误";
		}

		int idx = 0;
		// The cast means callers must pass an `Item`; other `Item2` subtypes fail here.
		Item itemobj = (Item)item;
		// 仅限战斗场景使用的物品
		if (itemobj.tier == 1) {
			return "只能在战斗场景";
		}

		// scope 0 affects the caster only and scope 1 the whole party; quality then picks the
		// effect.
		switch (itemobj.scope) {
			case 0: {
				// 恢复类物品
				switch (itemobj.quality) {
					case 0: {
						// 恢复血量
						if (caster.getCurrentHp() < caster.getMaxHp()) {
							// Percentage of the maximum plus a flat amount, with integer division.
							// For example, max HP 500, percent 20 and flat 30 give 500 * 20 /
							// 100 + 30 = 130.
							caster.addHp(caster.getMaxHp() * itemobj.percent / 100 + itemobj.flat);
							// One unit is taken from the stack only after the heal has been
							// applied.
							removeItem(item, 1);
							return "使用成功";
						}
						return "血已满，暂时无法使用!";
					}
					case 1: {
						// 恢复魔力
						if (caster.getCurrentMp() < caster.getMaxMp()) {
							caster.addMp(caster.getMaxMp() * itemobj.percent / 100 + itemobj.flat);
							removeItem(item, 1);
							return "使用成功";
						}
						return "灵力已满，暂时无法使用!";
					}
					case 11: {
						// 真气值提示（不消耗物品）
						return new StringBuffer().append("使用成功，加").append(itemobj.percent).append("点真气值！").toString();
					}
					case 12: {
						// 增加属性点
						caster.addPotential(itemobj.percent);
						// `itemobj` is the same object as `item`, so this removes from the same
						// stack as the other branches.
						removeItem(itemobj, 1);
						return new StringBuffer().append("使用成功，加").append(itemobj.percent).append("点属性点！").toString();
					}
					case 16: {
						// 恢复血魔
						if (caster.getCurrentMp() >= caster.getMaxMp() && caster.getCurrentHp() >= caster.getMaxHp()) {
							return "不能使用！";
						}
						// Here percent is the HP percentage and flat the MP percentage; no flat
						// amount is added.
						caster.addHp(caster.getMaxHp() * itemobj.percent / 100);
						caster.addMp(caster.getMaxMp() * itemobj.flat / 100);
						removeItem(item, 1);
						return "使用成功";
					}
				}
				return "不能使用！";
			}
			case 1: {
				// 队伍物品
				int[] currentParty = Game.teamData.memberIds;
				boolean needTeamHp = false;
				switch (itemobj.quality) {
					case 0: {
						// 恢复队伍血量
						for (idx = 0; idx < currentParty.length; idx++) {
							// 检查是否有需要回血的队友
							if (Game.teamData.findMember(currentParty[idx]).getCurrentHp() != Game.teamData.findMember(currentParty[idx]).getMaxHp()) {
								// Any member whose HP differs from its maximum allows use.
								needTeamHp = true;
							}
						}
						if (needTeamHp) {
							// 给所有存活队友回复
							for (idx = 0; idx < currentParty.length; idx++) {
								// Members at 0 HP are skipped.
								if (Game.teamData.findMember(currentParty[idx]).getCurrentHp() > 0) {
									// The amount comes from the caster's maximum HP, not each
									// member's. For example, caster max 800 and percent 25 give
									// every living member 200.
									Game.teamData.findMember(currentParty[idx]).addHp(caster.getMaxHp() * itemobj.percent / 100);
								}
							}
							removeItem(item, 1);
							return "使用成功";
						}
						return "不能使用";
					}
					case 16: {
						// 恢复队伍血魔
						for (idx = 0; idx < currentParty.length; idx++) {
							if (Game.teamData.findMember(currentParty[idx]).getCurrentHp() != Game.teamData.findMember(currentParty[idx]).getMaxHp() || Game.teamData.findMember(currentParty[idx]).getCurrentMp() != Game.teamData.findMember(currentParty[idx]).getMaxMp()) {
								needTeamHp = true;
							}
						}
						if (needTeamHp) {
							for (idx = 0; idx < currentParty.length; idx++) {
								// Unlike the HP-only branch, every member is restored here with no
								// living check: HP by percent of the caster's max HP and MP by
								// flat percent of the caster's max MP.
								Game.teamData.findMember(currentParty[idx]).addHp(caster.getMaxHp() * itemobj.percent / 100);
								Game.teamData.findMember(currentParty[idx]).addMp(caster.getMaxMp() * itemobj.flat / 100);
							}
							removeItem(item, 1);
							return "使用成功";
						}
						return "不能使用";
					}
				}
				return "不能使用！";
			}
		}
		return "不能使用！";
	}

	/**
	 * 尝试装备
	 * @param equip 装备
	 * @param idx 卸下的旧装备放回背包时的数量参数
	 * @param equipSlot 装备位置
	 * @param caster 装备者
	 * @param force 是否忽略等级限制
	 * @return 结果码: 0-无法装备, 1-等级不足, 2-成功, 3-该角色不可装备
	 */
	private final int tryEquip(Equipment equip, int idx, int equipSlot, Role caster, boolean force) {
		// 等级不足
		if (!force && equip.requiredLevel > caster.getLevel()) {
			// Checks run in this order, so a piece that is both too high-level and role-locked
			// reports 1 unless `force` is set.
			return 1;
		}
		// 仅限指定角色
		if (equip.roleLimit > 0 && equip.roleLimit != caster.roleId) {
			// A positive roleLimit names the only role that may wear the item. A negative roleLimit
			// names a role that may not.
			return 0;
		}
		// 指定角色不可装备
		if (equip.roleLimit < 0 && -equip.roleLimit == caster.roleId) {
			// A negative limit blocks only the one role it names; all other roles pass.
			return 3;
		}
		Equipment old = null;
		// 交换装备
		if ((old = caster.swapItem(equip, equipSlot, equip.quality)) == null) {
			// 装上新装备
			equip.unique = true;
			caster.equip(equip);
			// Quality 5 pieces are never held as bag records, so they are neither removed from nor
			// returned to the bag.
			if (equip.quality != 5) {
				// 从背包移除
				removeItem(equip, 0);
			}
		} else {
			// 装上新装备,卸下旧装备
			caster.unequip(old);
			caster.equip(equip);
			equip.unique = true;
			old.unique = false;
			if (equip.quality != 5) {
				// 移除新装备，添加旧装备
				removeItem(equip, 0);
				// The new piece's record is removed first, so the capacity check inside `addItem`
				// counts one fewer record. `idx`, the record index from `findEquipSlot`, arrives
				// as the count, which for equipment only enters `isBagFull`'s total-plus-count
				// test.
				addItem(old, idx);
			}
		}
		return 2;
	}

	/**
	 * 尝试装备（自动寻找索引）
	 * @param equip 装备
	 * @param caster 装备者
	 * @param force 是否强制
	 * @return 结果码
	 */
	public final int equipItem(Equipment equip, Role caster, boolean force) {
		// The piece's own quality doubles as the equip position.
		return tryEquip(equip, findEquipSlot(equip), equip.quality, caster, force);
	}

	/**
	 * 尝试装备（指定索引）
	 * @param equip 装备
	 * @param caster 装备者
	 * @param equipSlot 装备位置
	 * @return 结果码
	 */
	public final int equipAtSlot(Equipment equip, Role caster, int equipSlot) {
		return tryEquip(equip, findEquipSlot(equip), equipSlot, caster, false);
	}

	/**
	 * 卸下装备
	 * @param quality 装备类型
	 * @param equipSlot 装备位置
	 * @param caster 装备者
	 * @return 是否成功
	 */
	public final boolean unequipItem(int quality, int equipSlot, Role caster) {
		Equipment tmp = null;
		// 卸下装备
		caster.unequip(tmp = caster.swapItem(null, equipSlot, quality));
		tmp.unique = false;
		// 放入背包
		if (tmp.quality != 5) {
			// A count of 0 makes the capacity test `total >= 1270`.
			addItem(tmp, 0);
		}
		return true;
	}

	/**
	 * 收集符合条件的装备
	 * @param lst 原始数据列表
	 * @param equipArray 模板数组
	 * @param owner 所有者
	 * @return 装备数组
	 */
	private final Equipment[] collectEquipment(Vector lst, Equipment[] equipArray, Role owner) {
		Vector tmpLst = new Vector();
		int[] tmp = null;
		Equipment tmpEquip = null;
		if (lst == null) {
			return null;
		}

		// Each record is matched to the first template with the same id; records with no template
		// are dropped.
		for (int i = 0; i < lst.size(); i++) {
			tmp = (int[])lst.elementAt(i);
			// 匹配模板
			for (int j = 0; j < equipArray.length; j++) {
				if (tmp[0] != equipArray[j].id) {
					continue;
				}

				switch (equipArray[j].quality) {
					case 6: {
						// 卡片装备
						if (equipArray[j].rarity == 1) {
							// Only cards whose template rarity is 1 are listed, and the shared
							// template object is added, not a copy.
							tmpLst.addElement(equipArray[j]);
						}
						break;
					}
					case 5: {
						// 特殊装备
						tmpLst.addElement(equipArray[j]);
						break;
					}
					default: {
						// 普通装备
						tmpEquip = equipArray[j].createLeveled(tmp[1], tmp[2], tmp[3], tmp[4]);
						if (owner != null) {
							// 检查所有者匹配
							if (tmpEquip.roleLimit == 0 || tmpEquip.roleLimit == owner.roleId) {
								tmpLst.addElement(tmpEquip);
							}
						} else {
							tmpLst.addElement(tmpEquip);
						}
					}
				}
				break;
			}
		}

		if (tmpLst.size() == 0) {
			// An empty result is returned as null, never as a zero-length array.
			return null;
		}

		Equipment[] equips = new Equipment[tmpLst.size()];
		for (int i = 0; i < tmpLst.size(); i++) {
			equips[i] = (Equipment)tmpLst.elementAt(i);
		}

		return equips;
	}

	/**
	 * 按品质列出装备
	 */
	public final Equipment[] getEquipList(int quality, Role owner) {
		Equipment[] tmpLst = null;
		// Card records carry card ids, so they must be matched against `cardItems`.
		if (quality == 6) {
			tmpLst = cardItems;
		} else {
			tmpLst = equipItems;
		}

		return collectEquipment(this.itemLists[quality], tmpLst, owner);
	}

	/**
	 * 辅助方法 - 添加物品到列表
	 */
	private final void appendItems(Vector toFill, Item2[] fromList) {
		for (int i = 0; i < fromList.length; i++) {
			// Stacks at zero or below are left out. `copyWith` snapshots the current count, so
			// later changes to the template do not show in the list.
			if (fromList[i].count <= 0) {
				continue;
			}
			toFill.addElement(fromList[i].copyWith(fromList[i].count));
		}
	}

	/**
	 * 获取所有消耗品
	 * @return 消耗品数组
	 */
	public final Item[] getConsumables() {
		// Built from copies of stacks with a positive count; null when none are held.
		Item2[] tmp = getItemsOf(0);
		Item item = null;
		if (tmp == null) {
			return null;
		}

		Vector tmpLst = new Vector(5, 1);
		for (int count = 0; count < tmp.length; count++) {
			if ((item = (Item)tmp[count]).tier != 0 || item.tier != 3) {
				tmpLst.addElement(item);
			}
		}

		Item[] tmps = new Item[tmpLst.size()];
		for (int n = 0; n < tmps.length; n++) {
			tmps[n] = (Item)tmpLst.elementAt(n);
		}

		return tmps;
	}

	/**
	 * 按类型获取物品
	 * @param kind 物品类型
	 * @return 物品数组
	 */
	private final Item2[] getItemsOf(int kind) {
		Item2[] tmps = null;
		Vector tmpLst = new Vector(5, 2);
		// Kinds 0, 2 and 3 give stack copies. Kinds 1 and 6 give equipment arrays. Any other kind
		// ends with an empty Vector and returns null.
		switch (kind) {
			case 0:
				appendItems(tmpLst, consumableItems);
				break;
			case 1:
				return getAllEquipment();
			case 2:
				appendItems(tmpLst, missionItems);
				break;
			case 3:
				appendItems(tmpLst, getReserved());
				break;
			case 6:
				return getCardEquipment();
		}

		if (tmpLst.size() == 0) {
			return null;
		}

		tmps = new Item2[tmpLst.size()];
		for (int n = 0; n < tmps.length; n++) {
			tmps[n] = (Item2)tmpLst.elementAt(n);
		}

		return tmps;
	}

	/**
	 * 公开接口 - 获取物品列表
	 */
	public final Item2[] getItems(int type) {
		return getItemsOf(type);
	}

	/**
	 * 按ID查找物品
	 */
	private static final Item2 findItemById(Item2[] itemArray, int itemId) {
		// Returns the shared template object itself, so changing its `count` changes the stock.
		for (int i = 0; i < itemArray.length; i++) {
			if (itemArray[i].id == itemId) {
				return itemArray[i];
			}
		}
		return null;
	}

	/**
	 * 按类型和ID查找物品
	 */
	public static final Item2 findItem(int itemKind, int id) {
		switch (itemKind) {
			case 0:
				return findItemById(consumableItems, id);
			case 1:
				return findItemById(equipItems, id);
			case 2:
				return findItemById(missionItems, id);
			case 3:
				return findItemById(getReserved(), id);
			case 6:
				// Kind 6 resolves against card templates here, though `addItem` and `removeItem`
				// have no kind 6 branch.
				return findItemById(cardItems, id);
		}
		return null;
	}

	/**
	 * 使用物品并移除（如果是消耗品）
	 */
	public final boolean discard(Item2 item, int count) {
		// Non-consumables are refused without touching the bag.
		if (item.isConsumable()) {
			removeItem(item, count);
			return true;
		}
		return false;
	}

	/**
	 * 按类型获取单个物品
	 */
	public final Item2 getItemByType(int type, int id) {
		// For stackable kinds the result is a copy, so its `count` is a snapshot and changing it
		// does not alter the stock.
		Item2[] tmpLst = getItemsOf(type);
		if (tmpLst == null) {
			return null;
		}

		for (int i = 0; i < tmpLst.length; i++) {
			if (tmpLst[i].id == id) {
				return tmpLst[i];
			}
		}
		return null;
	}

	/**
	 * 获取所有装备
	 * @return 装备数组
	 */
	private final Equipment[] getAllEquipment() {
		Equipment[][] tmps = new Equipment[10][];
		int lstSize = 0;
		int idx = 0;
		// 收集每个品质的装备
		for (idx = 0; idx < tmps.length; idx++) {
			// Cards are left out here; kind 6 lists them through `getCardEquipment`.
			if (idx == 6) {
				continue;
			}

			tmps[idx] = collectEquipment(this.itemLists[idx], equipItems, null);
			if (tmps[idx] != null) {
				lstSize += tmps[idx].length;
			}
		}

		if (lstSize == 0) {
			return null;
		}

		// 合并数组
		Equipment[] equips = new Equipment[lstSize];
		int count = 0;
		for (idx = 0; idx < tmps.length; idx++) {
			if (tmps[idx] == null) {
				continue;
			}

			for (int i = 0; i < tmps[idx].length; i++) {
				// `count` is the running offset, so the result keeps quality order 0..9 and record
				// order within each quality.
				equips[count + i] = tmps[idx][i];
			}

			count += tmps[idx].length;
		}

		return equips;
	}

	/**
	 * 获取所有卡片装备
	 * @return 卡片数组
	 */
	private final Equipment[] getCardEquipment() {
		Vector lst = null;
		if ((lst = this.itemLists[6]) == null) {
			return null;
		}

		// Sized to the record count. A record whose id matches no card template leaves a null
		// entry, and duplicate records share one template object.
		Equipment[] tmps = new Equipment[lst.size()];
		int[] tmp = null;

		for (int j = 0; j < lst.size(); j++) {
			tmp = (int[])lst.elementAt(j);

			for (int i = 0; i < cardItems.length; i++) {
				if (tmp[0] == cardItems[i].id) {
					tmps[j] = cardItems[i];
					break;
				}
			}
		}

		return tmps;
	}

	/**
	 * 获取匹配条件的物品
	 */
	public final Item2[] getItemsByType(int[] filters) {
		// A role id of 0 turns off the role filter.
		return getShopItems(filters, 0);
	}

	/**
	 * 获取匹配条件的装备
	 * @param filters 过滤条件(品质)
	 * @param roleId 角色ID
	 * @return 装备数组
	 */
	public final Item2[] getShopItems(int[] filters, int roleId) {
		Vector tmpLst = new Vector(5, 2);
		for (int i = 0; i < equipItems.length; i++) {
			for (int j = 0; j < filters.length; j++) {
				// Each template is added at most once: the first matching filter breaks out. It
				// must also pass `isUsable`.
				if (equipItems[i].quality == filters[j] && equipItems[i].isUsable()) {
					// Shop entries are fresh pieces with level 0, slot -1, grade 0 and bonus 0.
					// For example, filters {2,3} with roleId 4 skip a quality 3 template whose
					// roleLimit is 5.
					Equipment tEquip = equipItems[i].createLeveled(0, -1, 0, 0);
					if (roleId != 0) {
						if (tEquip.roleLimit == 0 || roleId == tEquip.roleLimit) {
							tmpLst.addElement(tEquip);
						}
						break;
					} else {
						tmpLst.addElement(tEquip);
						break;
					}
				}
			}
		}

		if (tmpLst.size() == 0) {
			return null;
		}

		Equipment[] tmps = new Equipment[tmpLst.size()];
		for (int k = 0; k < tmpLst.size(); k++) {
			tmps[k] = (Equipment)tmpLst.elementAt(k);
		}

		return tmps;
	}

	/**
	 * 获取物品副本
	 */
	public final Item2[] getItemsCopy(int itemType) {
		// Other kinds, including 6, give null.
		switch (itemType) {
			case 0:
				return copyItems(consumableItems);
			case 1:
				return copyItems(equipItems);
			case 2:
				return copyItems(missionItems);
			case 3:
				return copyItems(getReserved());
		}
		return null;
	}

	/**
	 * 复制物品数组（不带数量）
	 */
	private final Item2[] copyItems(Item2[] original) {
		Vector tmpLst = new Vector(6, 1);
		for (int i = 0; i < original.length; i++) {
			switch (original[i].category) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Copies carry a count of 0 and include items not held. Only categories 0..3
					// are copied.
					tmpLst.addElement(original[i].copyWith(0));
			}
		}

		if (tmpLst.size() == 0) {
			return null;
		}

		Item2[] items = new Item2[tmpLst.size()];
		for (int j = 0; j < items.length; j++) {
			items[j] = (Item2)tmpLst.elementAt(j);
		}

		return items;
	}

	/**
	 * 获取法术详细信息
	 * @param trickId 法术ID
	 * @return 法术信息或null
	 */
	public static final ItemInfo getTrick(int trickId) {
		for (int i = 0; i < tricks.length; i++) {
			// 找到指定ID法术
			if (tricks[i] != null && tricks[i].id == trickId) {
				return tricks[i];
			}
		}
		System.out.println(new StringBuffer().append("CPack getTrick is null,id is ").append(trickId).toString());
		return null;
	}

	/**
	 * 重置背包
	 */
	public final void reset() {
		this.itemLists = null;
		// Money, `tricks` and `cardItems` are left as they were; only the records and three stock
		// arrays are cleared.
		this.itemLists = new Vector[10];
		resetCounts(equipItems);
		resetCounts(consumableItems);
		resetCounts(missionItems);
	}

	/**
	 * 重置物品数量为0
	 */
	private static final void resetCounts(Item2[] itemArray) {
		for (int n = 0; n < itemArray.length; n++) {
			itemArray[n].count = 0;
		}
	}

	/**
	 * 释放背包数据
	 */
	public final void release() {
		// Afterwards `itemLists` and these statics are null, so `initBag` must run again before
		// any other method uses them.
		Game.clearArray(equipItems);
		equipItems = null;
		Game.clearArray(consumableItems);
		consumableItems = null;
		Game.clearArray(missionItems);
		missionItems = null;
		Game.clearArray(tricks);
		tricks = null;
		for (int i = 0; i < this.itemLists.length; i++) {
			if (this.itemLists[i] != null) {
				this.itemLists[i].removeAllElements();
				this.itemLists[i] = null;
			}
		}
		this.itemLists = null;
		System.gc();
	}

	/**
	 * 检查背包是否已满
	 * @param item 要添加的物品
	 * @param count 数量
	 * @return 是否已满
	 */
	public final boolean isBagFull(Item2 item, int count) {
		switch (item.kind) {
			case 0:
			case 2:
			case 3:
				// 消耗品、任务物品上限99
				if (item.count + count > 99) {
					return true;
				}
				return false;
			case 1:
				// 装备 - 卡片不计入
				if (item.quality == 6) {
					// Cards are never refused, though their records still count toward the total
					// for other pieces.
					return false;
				} else {
					int total = 0;
					// Counts records in all ten lists, including card records in slot 6.
					for (int i = 0; i < this.itemLists.length; i++) {
						if (this.itemLists[i] == null) {
							continue;
						}
						total += this.itemLists[i].size();
					}

					// With 1269 records held, adding 1 reaches 1270 and is refused, so at most
					// 1269 records fit.
					if (total + count >= 1270) {
						return true;
					}

					return false;
				}
		}

		// Kinds outside 0..3 are never refused.
		return false;
	}

	/**
	 * 将Vector转为二维数组
	 */
	private static final int[][] toIntArray2D(Vector input) {
		if (input == null) {
			return null;
		}

		int[][] output = new int[input.size()][];
		for (int i = 0; i < input.size(); i++) {
			// The row arrays are shared with the records, not copied.
			output[i] = (int[])input.elementAt(i);
		}

		return output;
	}

	/**
	 * 将二维数组转为Vector
	 */
	private static final Vector toVector(int[][] input) {
		// A null matrix stays null, so a quality that had no list is restored with no list.
		if (input == null) {
			return null;
		}

		Vector output = new Vector(5, 1);
		for (int i = 0; i < input.length; i++) {
			output.addElement(input[i]);
		}

		return output;
	}

	/**
	 * Must read in the same order writeBag writes: ten record lists, then consumables, then
	 * mission items, then money.
	 */
	public static final void readBag(DataInputStream input, Inventory output) {
		for (int i = 0; i < output.itemLists.length; i++) {
			output.itemLists[i] = toVector(ByteSerializer.readIntMatrix(input));
		}

		ByteSerializer.readEntries(input, 0, output);
		ByteSerializer.readEntries(input, 2, output);

		try {
			// If the read fails the trace is printed and the previous money is kept.
			output.money = input.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stacks are written from `getItems`, so only positive-count consumables and mission items go
	 * out. A failure part way leaves a partly written stream, with only a printed trace.
	 */
	public static final void writeBag(DataOutputStream output, Inventory input) {
		try {
			for (int i = 0; i < input.itemLists.length; i++) {
				ByteSerializer.writeIntMatrix(output, toIntArray2D(input.itemLists[i]));
			}
			ByteSerializer.writeEntries(output, input.getItems(0));
			ByteSerializer.writeEntries(output, input.getItems(2));

			output.writeInt(input.money);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计物品数量
	 * @param itemKind 物品类型
	 * @param itemId 物品ID
	 * @return 数量
	 */
	public final int countItem(int itemKind, int itemId) {
		int count = 0;
		switch (itemKind) {
			// Each equipment record counts as one piece, summed across all non-card qualities.
			case 1: {
				// 装备类型需要遍历
				Item2[] tmps = getItemsOf(itemKind);
				if (tmps != null) {
					for (int i = 0; i < tmps.length; i++) {
						if (tmps[i].id != itemId) {
							continue;
						}
						count++;
					}
				}
				break;
			}
			default: {
				// 其他类型直接获取
				Item2 item = null;
				if ((item = getItemByType(itemKind, itemId)) != null) {
					// Stacks with no positive count are excluded by `getItemsOf`, so an item not
					// held gives 0.
					count = item.count;
				}
			}
		}

		return count;
	}

	/**
	 * 检查任务完成情况
	 * 包括任务自动完成和任务可完成判断
	 */
	public final void checkTasks() {
		int goodsCount = -1;
		// 检查已接取的任务是否可自动完成
		Task[] activeTasks = null;
		// Pass one: tasks from `getActiveTasks(0)` complete at once when every goods row is met.
		// Rows are {kind, id, amount}.
		activeTasks = this.game.taskLog.getActiveTasks(0);
		Vector texts = new Vector();
		if (activeTasks != null) {
			for (int i = 0; i < activeTasks.length; i++) {
				// Tasks already done or ready, or without goods requirements, are skipped.
				if (this.game.taskLog.isFinished(activeTasks[i].id) || this.game.taskLog.isRewardReady(activeTasks[i].id) || activeTasks[i].needGoods == null) {
					continue;
				}

				// 检查所需物品是否全部满足
				int j = 0;

				// The loop stops at the first unmet row, so `j` reaching the length means every
				// row is met. For example, rows {{0,5,3}} with 3 of item 5 held leave j = 1 and
				// complete the task.
				for (j = 0; j < activeTasks[i].needGoods.length && countItem(activeTasks[i].needGoods[j][0], activeTasks[i].needGoods[j][1]) >= activeTasks[i].needGoods[j][2]; j++) {
					;
				}

				if (j >= activeTasks[i].needGoods.length) {
					this.game.taskLog.completeTask(activeTasks[i].id);
				}
			}
		}

		// 检查可完成的任务
		Task[] npcTasks = null;
		// Pass two: tasks from `getActiveTasks(1)` become completable rather than completing.
		if ((npcTasks = this.game.taskLog.getActiveTasks(1)) == null) {
			return;
		}

		for (int i = 0; i < npcTasks.length; i++) {
			// 跳过已处理的任务: declined (1), ready (4) or finished
			if (this.game.taskLog.getTaskState(npcTasks[i].id) == 1 || this.game.taskLog.isRewardReady(npcTasks[i].id) || this.game.taskLog.isFinished(npcTasks[i].id)) {
				continue;
			}

			// -1 means the task has no goods requirement; it is reset for each task.
			goodsCount = -1;
			// 检查所需物品
			if (npcTasks[i].needGoods != null) {
				int j = 0;

				for (j = 0; j < npcTasks[i].needGoods.length && countItem(npcTasks[i].needGoods[j][0], npcTasks[i].needGoods[j][1]) >= npcTasks[i].needGoods[j][2]; j++) {
					;
				}

				goodsCount = j;
			}

			// 检查所需装备
			int k = -1;
			if (npcTasks[i].needEquipment != null) {
				int b = 0;

				// Equipment rows read as {quality, id, slot, grade, amount}, matching
				// `countItems`' argument order.
				for (b = 0; b < npcTasks[i].needEquipment.length && countItems(npcTasks[i].needEquipment[b][1], npcTasks[i].needEquipment[b][0], npcTasks[i].needEquipment[b][2], npcTasks[i].needEquipment[b][3]) >= npcTasks[i].needEquipment[b][4]; b++) {
					;
				}

				k = b;
			}

			// 全部条件满足则可完成
			if ((goodsCount == -1 && k == -1) || (npcTasks[i].needGoods != null && goodsCount < npcTasks[i].needGoods.length) || (npcTasks[i].needEquipment != null && k < npcTasks[i].needEquipment.length)) {
				continue;
			}

			texts.addElement(new StringBuffer().append("恭喜可以完成任务：").append(npcTasks[i].name).toString());
			// The task is marked completable even if no message can be shown below.
			this.game.taskLog.markCompletable(npcTasks[i].id);
		}

		// 显示任务完成信息
		if (texts.size() > 0) {
			// `goodsCount` is reused here as the number of messages.
			goodsCount = texts.size();
			String[] messages = new String[goodsCount];
			for (int k = 0; k < goodsCount; k++) {
				messages[k] = (String)texts.elementAt(k);
			}
			// Messages appear only in scene 2 and when a game scene exists; otherwise they are
			// dropped.
			switch (GameCanvasScreen.sceneId) {
				case 2:
					// 游戏场景 - 显示对话框
					if (this.game.gameScene != null) {
						this.game.gameScene.showMessage(messages);
					}
			}
		}

		return;
	}
}
