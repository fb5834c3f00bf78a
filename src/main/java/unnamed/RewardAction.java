package unnamed;

import java.util.Vector;

public final class RewardAction extends Action {
    private Vector messages;
    private Inventory inventory;
    private BattleSystem party;
    public static String[] lastMessages = null;

    /**
     * The op index selects the handler, and an unknown op returns null.
     */
    public final Value dispatch(Vector args, int op) {
        switch (op) {
            case 0:
                return this.getEquiID(args);
            case 1:
                return this.addGoods(args);
            case 2:
                return this.addGold(args);
            case 3:
                return this.addExp(args);
            case 4:
                return this.addDivinePower(args);
            default:
                return null;
        }
    }

    /**
     * Experience is split evenly with integer division, so any remainder is lost. For example, 10
     * points across 3 actors gives each actor 3.
     */
    public final Value addExp(Vector args) {
        int exp;
        FightActor[] actors;
        Vector notes = new Vector();
        exp = ((IntValue) ArgReader.next(args)).value;
        int count = (actors = this.party.unitsOfType(1)).length;
        if (exp > 0) {
            if (count >= 2 && exp / count > 0) {
                this.messages.addElement(new StringBuffer().append("每人获得").append(exp / count).append("经验").toString());
            } else {
                this.messages.addElement(new StringBuffer().append("获得").append(exp).append("经验").toString());
            }
        }

        // The level-cap notice is added before gainExp, so an actor at the cap still has gainExp
        // called.
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].stats.getLevel() >= Role.maxLevel) {
                notes.addElement(new StringBuffer().append("提示：")
                        .append(actors[i].stats.name).append("已经到达等级极限！")
                        .toString());
                if (Role.maxLevel < 99) {
                    this.party.atLevelCap = true;
                }
            }

            if (actors[i].stats.gainExp(exp / count)) {
                notes.addElement(new StringBuffer().append(actors[i].stats.name)
                        .append("升到了").append(actors[i].stats.getLevel()).append("级")
                        .toString());
                String skills;
                if ((skills = actors[i].stats.learnLevelSkills()) != null && !skills.equals("")) {
                    notes.addElement(skills);
                }
            }
        }
        // This is reset on every call. It stays null when no notes were produced.
        lastMessages = null;
        if (notes.size() > 0) {
            lastMessages = new String[notes.size()];

            for (int i = 0; i < notes.size(); ++i) {
                lastMessages[i] = (String) notes.elementAt(i);
            }
        }
        return null;
    }

    public final Value addGold(Vector args) {
        int gold = ((IntValue) ArgReader.next(args)).value;
        this.messages.addElement(new StringBuffer().append("获得").append(gold).append("金币").toString());
        this.inventory.addMoney(gold);
        return null;
    }

    public final Value addDivinePower(Vector args) {
        FightActor[] actors;
        int points = ((IntValue) ArgReader.next(args)).value;
        int count = (actors = this.party.unitsOfType(1)).length;
        if (points > 0) {
            if (count >= 2 && points / count > 0) {
                this.messages.addElement(new StringBuffer().append("每人获得").append(points / count).append("元神点").toString());
            } else {
                this.messages.addElement(new StringBuffer().append("获得").append(points).append("元神点").toString());
            }
        }
        return null;
    }

    /**
     * Scans the items in order. levelIndex remembers the last entry whose level equals the
     * requested one, or, for categories 0-3, the entry just below it when the next entry lies above.
     * When the current entry's type matches, the entry at levelIndex is added, not the current
     * one. Returns 0 when there are no candidates.
     */
    public final Value getEquiID(Vector args) {
        int level = ((IntValue) ArgReader.next(args)).value;
        int type = ((IntValue) ArgReader.next(args)).value;
        Vector candidates = new Vector(5, 1);
        int i;
        int levelIndex = -1;
        for (i = 0; i < Inventory.equipItems.length; ++i) {
            if (Inventory.equipItems[i].weight == level) {
                levelIndex = i;
            } else if (i < Inventory.equipItems.length - 1) {
                switch (Inventory.equipItems[i].category) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (Inventory.equipItems[i].weight < level
                                && Inventory.equipItems[i + 1].weight > level) {
                            levelIndex = i;
                        }
                        break;
                }
            }

            if (Inventory.equipItems[i].type == type && levelIndex >= 0) {
                candidates.addElement(Inventory.equipItems[levelIndex]);
            }
        }

        int equipId = 0;
        if (candidates.size() > 0) {
            equipId = ((Equipment) candidates.elementAt(GameUtils.randomBelow(candidates.size()))).id;
        }
        return new IntValue(equipId);

    }

    public final Value addGoods(Vector args) {
        int id = ((IntValue) ArgReader.next(args)).value;
        int kind = ((IntValue) ArgReader.next(args)).value;
        int amount = ((IntValue) ArgReader.next(args)).value;
        // Equipment (kind 1) reads a fourth argument as extra. Other kinds read three arguments.
        if (kind == 1) {
            Equipment equip;
            Item2 template = Inventory.findItem(kind, id);
            int extra = ((IntValue) ArgReader.next(args)).value;
            this.inventory.addEquipment(id, 0, amount, extra, 0);
            equip = this.inventory.findEquipmentOf(template.type, id, 0, amount, extra, 0);
            this.messages.addElement(new StringBuffer().append("获得").append(equip.getDescription()).toString());
        } else {
            this.inventory.addItem(id, kind, amount);
            this.messages.addElement(new StringBuffer().append("获得").append(Inventory.findItem(kind, id).name)
                    .append("X").append(amount).toString());
        }
        return null;
    }

    /**
     * @param kind      battle kind
     * @param level     battle level
     * @param expRate   exp multiplier
     * @param goldRate  gold multiplier
     */
    public final void grantRewards(int kind, int level, int expRate, int goldRate) {
        int exp = 0;
        int gold = 0;
        int goldKey = 0;
        int silverKey = 0;
        // A single roll in 0..99999 drives every random part. roll%20 varies exp, roll%10 varies
        // gold and decides the drop, and roll/1000 picks the key chance and the drop type.
        int roll = GameUtils.randomBelow(100000);
        switch (kind) {
            case 1:
                // For kind 1, level 10, roll%20=5, roll%10=5 and both rates 100: exp =
                // 9*10*95*100/100 = 8550, and gold = 5*10*95*100/100 + 9 = 4759.
                exp = 9 * level * (100 - roll % 20) * expRate / 100;
                gold = 5 * level * (100 - roll % 10) * goldRate / 100 + level - 1;
                break;
            case 2:
                exp = 17 * level * (100 - roll % 20) * expRate / 100;
                gold = 15 * level * (100 - roll % 10) * goldRate / 100 + level - 1;
                // roll/1000%100 below 50 gives about an even chance of a silver key.
                if (roll / 1000 % 100 < 50) {
                    silverKey = 1;
                }
                break;
            case 3:
                exp = 46 * level * (100 - roll % 20) * expRate / 100;
                if (FightScreen.recordsReady) {
                    goldKey = 1;
                }
                break;
            case 4:
                exp = 46 * level * (100 - roll % 20) * expRate / 100;
                break;
        }
        FightActor[] actors;

        int i;
        int count = (actors = this.party.unitsOfType(1)).length;
        System.out.println(new StringBuffer().append("获得经验：").append(exp).toString());
        Vector notes;
        // The multiplier applies to the rolled base, and only when it is positive.
        if (Game.expMultiplier > 0) {
            exp *= Game.expMultiplier;
        }

        if (exp > 0) {
            if (count >= 2 && exp / count > 0) {
                // This message shows the whole amount, because each actor receives full exp below.
                this.messages.addElement(new StringBuffer().append("每人获得").append(exp).append("经验")
                        .toString());
            } else {
                this.messages.addElement(new StringBuffer().append("获得").append(exp).append("经验")
                        .toString());
            }
        }
        notes = new Vector();

        for (i = 0; i < actors.length; ++i) {
            if (actors[i].stats.getLevel() >= Role.maxLevel) {
                notes.addElement(new StringBuffer().append("提示：")
                        .append(actors[i].stats.name).append("已经到达等级极限！")
                        .toString());
                if (Role.maxLevel < 99) {
                    this.party.atLevelCap = true;
                }
            }

            // Each actor gains the full exp, unlike in addExp, which divides it.
            if (actors[i].stats.gainExp(exp)) {
                notes.addElement(new StringBuffer().append(actors[i].stats.name)
                        .append("升到了").append(actors[i].stats.getLevel())
                        .append("级").toString());
                String skills;
                if ((skills = actors[i].stats.learnLevelSkills()) != null
                        && !skills.equals("")) {
                    notes.addElement(skills);
                }
            }
        }

        lastMessages = null;
        if (notes.size() > 0) {
            lastMessages = new String[notes.size()];

            for (i = 0; i < notes.size(); ++i) {
                lastMessages[i] = (String) notes.elementAt(i);
                System.out.println(new StringBuffer().append("temStr : ").append(lastMessages[i])
                        .toString());
            }
        }

        if (gold > 0) {
            this.messages.addElement(new StringBuffer().append("获得").append(gold).append("金币").toString());
            this.inventory.addMoney(gold);
        }

        // roll%10 in 4..9 gives a drop about 60% of the time.
        if (roll % 10 > 3) {

            if ((i = roll / 1000 % 2) == 0) {
                // Gives medicine ids 1 to 6.
                int itemId = roll / 78 % 6 + 1;
                this.inventory.addItem(itemId, 0, 1);
                this.messages.addElement(new StringBuffer().append("获得")
                        .append(Inventory.findItem(0, itemId).name).append("x1").toString());
            } else {
                int[] candidates;
                candidates = new int[12];
                int found;

                for (i = 0, found = 0; i < Inventory.equipItems.length; ++i) {
                    // Level is clamped to 66. Accepted levels lie strictly between level-5 and
                    // level+2, so level 20 accepts 16 to 21.
                    if (level > 66) {
                        level = 66;
                    }

                    if (Inventory.equipItems[i].weight > level - 5
                            && Inventory.equipItems[i].weight < level + 2) {
                        candidates[found++] = Inventory.equipItems[i].id;
                    }
                }

                if (found > 0) {
                    i = roll / 6 % found;
                    this.inventory.addEquipment(candidates[i], 0, 0, 0, 0);
                    // Looks up by id-1, which relies on items being stored in id order starting
                    // at 1.
                    Equipment equip = Inventory.equipItems[candidates[i] - 1];
                    this.messages.addElement(new StringBuffer().append("获得").append(equip.name).append("（")
                            .append(equip.weight).append("级）x1").toString());
                }
            }
        }

        if (goldKey != 0) {

            // Mission goods ids: 1 is the gold key, 3 is divine soil, 2 is the silver key.
            this.inventory.addItem(1, 2, 1);
            this.messages.addElement("获得金钥匙1把");
            if (roll / 65 % 100 < 50) {
                this.inventory.addItem(3, 2, 1);
                this.messages.addElement("获得神土");
            }
        }

        if (silverKey != 0) {
            this.inventory.addItem(2, 2, 1);
            this.messages.addElement("获得银钥匙1把");
        }
    }

    /**
     * The messages vector is shared with the caller, and these handlers only append to it.
     * Construction clears the party's changed flag.
     */
    public RewardAction(BattleSystem battleSystem, Vector messages) {
        this.names = new String[]{"getEquiID", "addGoods", "addJB", "addExp", "addGold"};
        this.messages = messages;
        this.inventory = battleSystem.owner.game.inventory;
        this.party = battleSystem;
        battleSystem.atLevelCap = false;
    }
}
