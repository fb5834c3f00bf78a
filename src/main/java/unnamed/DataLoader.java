/*
 * Static loaders that turn text resources into game data arrays through PropertyFile. Each array
 * loader opens a fixed resource and reads its "count" key. For every index i from 0 to count-1 it
 * fetches the record keyed by the decimal string of i as an array of fields, then copies those
 * fields by position into a new object, so the field order in the resource must match the parse
 * order here. readLines instead returns the whole file as trimmed lines. The item and trick
 * loaders close the file and request a garbage collection before returning.
 */
package unnamed;

public final class DataLoader {

    /**
     * Returns null when the file cannot be opened. Otherwise the content is trimmed first, so
     * leading and trailing blank lines give no empty entries, and it is then split on the CRLF
     * separator.
     */
    public static final String[] readLines(String filename) {
        PropertyFile pfile;

        // Abort on failure to open file
        if ((pfile = PropertyFile.open(filename)) == null)
            return null;

        // Split lines into array
        String[] lines = GameUtils.splitString(pfile.content.toString().trim(), "\r\n");
        pfile.close();
        return lines;
    }

    /**
     * Each buff record needs at least ten numeric fields, parsed in a fixed order. A failed parse
     * of any of fields 0 to 9 throws out of the method, since only field 10 is guarded.
     */
    public static final Buff[] loadBuffs() {
        PropertyFile pfile = PropertyFile.open("/res/fight/buff.txt");

        Buff buff;
        int buffsLength = pfile.getInt("count");
        Buff[] gameBuffs = new Buff[buffsLength];
        String[] bufflines = null;

        for (int i = 0; i < buffsLength; i++) {
            bufflines = pfile.getFields(Integer.toString(i));

            (buff = new Buff()).id = Integer.parseInt(bufflines[0]);
            buff.trigger = Integer.parseInt(bufflines[1]);
            buff.category = Integer.parseInt(bufflines[2]);
            buff.level = Byte.parseByte(bufflines[3]);
            buff.amount = Integer.parseInt(bufflines[4]);
            buff.duration = Integer.parseInt(bufflines[5]);
            buff.effectId = Integer.parseInt(bufflines[6]);
            buff.blockedType = Integer.parseInt(bufflines[7]);
            // Any nonzero number, such as 1 or 5, gives true; only 0 gives false.
            buff.percent = Integer.parseInt(bufflines[8]) != 0;
            buff.groupId = Integer.parseInt(bufflines[9]);

            // the eleventh field is optional
            try {
                // Any exception, whether a missing eleventh field or non-numeric text, leaves
                // kind at its default.
                buff.kind = Integer.parseInt(bufflines[10]);
            } catch (Exception e) {
            }

            gameBuffs[i] = buff;
        }

        return gameBuffs;
    }

    /**
     * Medicine records need twelve fields: id, name, description, then nine numbers. Fields 6, 8
     * and 9 go through Byte.parseByte, so they must lie in -128..127 or parsing throws.
     */
    public static final Item[] loadMedicines() {
        PropertyFile pfile = PropertyFile.open("/res/data/medicine.txt");
        Item item;
        int itemsLength = pfile.getInt("count");
        Item[] gameItems = new Item[itemsLength];
        String[] fields = null;

        for (int i = 0; i < itemsLength; i++) {
            fields = pfile.getFields(Integer.toString(i));

            (item = new Item()).kind = 0; // This is medicine
            item.id = Integer.parseInt(fields[0]);
            item.name = fields[1];
            item.description = fields[2];
            item.price = Integer.parseInt(fields[3]);
            item.flat = Integer.parseInt(fields[4]);
            item.duration = Integer.parseInt(fields[5]);
            item.quality = Byte.parseByte(fields[6]);
            item.percent = Integer.parseInt(fields[7]);
            item.rank = Byte.parseByte(fields[8]);
            item.tier = Byte.parseByte(fields[9]);
            item.itemId = Integer.parseInt(fields[10]);
            item.stackable = Integer.parseInt(fields[11]);
            gameItems[i] = item;
        }
        pfile.close();
        // Runtime.gc is only a hint to the VM; whether and when anything is collected is up to the
        // VM.
        Runtime.getRuntime().gc();
        return gameItems;
    }

    /**
     * Mission goods records need five fields: id, name, description, price and a byte-sized rank.
     * Each object gets kind 2, matching the MissionGoods constructor default.
     */
    public static final MissionGoods[] loadMissionGoods() {
        PropertyFile pfile = PropertyFile.open("/res/data/missiongoods.txt");
        MissionGoods missionGood;
        int itemsLength = pfile.getInt("count");
        MissionGoods[] gameItems = new MissionGoods[itemsLength];
        String[] fields = null;

        for (int i = 0; i < itemsLength; i++) {
            fields = pfile.getFields(Integer.toString(i));

            (missionGood = new MissionGoods()).kind = 2;
            missionGood.id = Integer.parseInt(fields[0]);
            missionGood.name = fields[1];
            missionGood.description = fields[2];
            missionGood.price = Integer.parseInt(fields[3]);
            missionGood.rank = Byte.parseByte(fields[4]);
            gameItems[i] = missionGood;
        }
        pfile.close();
        Runtime.getRuntime().gc();
        return gameItems;
    }

    /**
     * Equipment records need fifteen fields. Attack, max HP, defense, speed and magic go through
     * setters rather than direct fields, and fields 4, 7 and 8 must fit in a byte.
     */
    public static final Equipment[] loadEquipment() {
        PropertyFile pfile = PropertyFile.open("/res/data/equipment.txt");
        Equipment equip;
        int equipLength = pfile.getInt("count");
        Equipment[] gameEquips = new Equipment[equipLength];
        String[] fields = null;

        for (int i = 0; i < equipLength; i++) {
            fields = pfile.getFields(Integer.toString(i));

            (equip = new Equipment()).kind = 1;
            equip.id = Integer.parseInt(fields[0]);
            equip.name = fields[1];
            equip.description = fields[2];
            equip.setAttack(Integer.parseInt(fields[3]));
            equip.type = Byte.parseByte(fields[4]);
            equip.requiredLevel = Integer.parseInt(fields[5]);
            equip.category = Integer.parseInt(fields[6]);
            equip.rank = Byte.parseByte(fields[7]);
            equip.quality = Byte.parseByte(fields[8]);
            equip.setMaxHp(Integer.parseInt(fields[9]));
            equip.setDefense(Integer.parseInt(fields[10]));
            equip.setSpeed(Integer.parseInt(fields[11]));
            equip.setMagic(Integer.parseInt(fields[12]));
            equip.buffSkillId = Integer.parseInt(fields[13]);
            equip.price = Integer.parseInt(fields[14]);
            gameEquips[i] = equip;
        }
        pfile.close();
        Runtime.getRuntime().gc();
        return gameEquips;
    }

    /**
     * Sacred-equipment records use their own layout: id, name, description, then rank, quality and
     * grade as bytes, followed by a bonus type, a bonus value and a materials field.
     */
    public static final Equipment[] loadSqEquipment() {
        PropertyFile pfile = PropertyFile.open("/res/data/sqEqu.txt");
        Equipment equip;
        int equipLength = pfile.getInt("count");
        Equipment[] gameEquips = new Equipment[equipLength];
        String[] fields = null;

        for (int i = 0; i < equipLength; i++) {
            fields = pfile.getFields(Integer.toString(i));

            (equip = new Equipment()).kind = 1;
            equip.id = Integer.parseInt(fields[0]);
            equip.name = fields[1];
            equip.description = fields[2];
            // Every record from this file gets type 6 and rarity 1, which lists it in the sacred
            // slots. A bonus type of 0 in field 6 means no bonus, and field 7 is then not read.
            equip.type = 6;
            equip.rarity = 1;
            equip.rank = Byte.parseByte(fields[3]);
            equip.quality = Byte.parseByte(fields[4]);
            equip.grade = Byte.parseByte(fields[5]);
            int bonusType = Integer.parseInt(fields[6]);
            if (bonusType != 0) {
                equip.setBonus(bonusType, Integer.parseInt(fields[7]));
            }
            // The literal "n" marks an empty materials list and yields null. Any other text is
            // split on "|", so "a|b" gives a two-element array.
            if (!fields[8].equals("n")) {
                equip.materials = GameUtils.splitString(fields[8], "|");
            } else {
                equip.materials = null;
            }

            gameEquips[i] = equip;
        }
        pfile.close();
        Runtime.getRuntime().gc();

        return gameEquips;
    }

    /**
     * Trick records need at least seventeen fields. Fields 2 and 3 use "n" to mean none and are
     * then stored as null.
     */
    public static final ItemInfo[] loadTricks() {
        PropertyFile pfile = PropertyFile.open("/res/data/tick.txt");
        int trickCount = pfile.getInt("count");
        ItemInfo[] tricks = new ItemInfo[trickCount];
        ItemInfo trick = null;

        for (int i = 0; i < tricks.length; ++i) {
            trick = new ItemInfo();
            String[] fields = pfile.getFields(Integer.toString(i));

            trick.id = Integer.parseInt(fields[0]);
            trick.name = fields[1];
            trick.description = fields[2].equals("n") ? null
                    : fields[2];
            trick.note = fields[3].equals("n") ? null
                    : fields[3];
            trick.spiritCost = Integer.parseInt(fields[4]);
            trick.rank = Byte.parseByte(fields[5]);
            trick.kind = Integer.parseInt(fields[6]);
            trick.level = Integer.parseInt(fields[7]);
            trick.target = Integer.parseInt(fields[8]);
            trick.animationId = Integer.parseInt(fields[9]);
            trick.centered = Integer.parseInt(fields[10]);
            trick.power = Integer.parseInt(fields[11]);
            trick.fixedValue = Integer.parseInt(fields[12]);
            trick.valueMode = Integer.parseInt(fields[13]);
            trick.levelLimit = Integer.parseInt(fields[14]);
            trick.nextId = Integer.parseInt(fields[15]);
            trick.baseValue = Integer.parseInt(fields[16]);

            // Field 17 is optional. When it is absent, effects keeps its default.
            if (fields.length > 17) {

                if (fields[17].equals("n")) {
                    trick.effects = null;
                } else {

                    Object o;

                    // The parsed result is sorted by its runtime class: null leaves effects null,
                    // and an int[][] is stored as it is.
                    if ((o = GameUtils.parseArrayData(fields[17])) == null) {
                        trick.effects = null;

                    } else if (o.getClass().getName().equals("[[I")) {
                        trick.effects = (int[][]) o;

                    } else {
                        trick.effects = new int[1][];
                        trick.effects[0] = (int[]) o;
                    }
                }
            }
            tricks[i] = trick;
        }
        pfile.close();
        Runtime.getRuntime().gc();
        return tricks;
    }
}
