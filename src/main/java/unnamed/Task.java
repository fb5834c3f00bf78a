/*
 * Mission record built from a task resource file by loadTask. It reads the common keys, then keys
 * that depend on type, then up to four flat goods lists that it regroups into rows, and finally
 * one key chosen by missType. Several keys are read only to step past them, and their values are
 * not stored. The record extends Item2, and copyWith hands back this same object.
 */
package unnamed;

public final class Task extends Item2 {
    public int[][] prizeGoods;
    public int[][] taskGoods;
    public int[][] needEquipment;
    public int[][] needGoods;
    public int publishNpcId;
    public int npcY;
    public int money;
    public int missionType;
    public int loop;
    public int exp;

    public Task() {
    }

    public static final Task loadTask(final int gameLevel) {
        final PropertyFile propertyFile = PropertyFile.open("/res/data/mission/task" + gameLevel + ".txt");
        final Task taskItem;
        (taskItem = new Task()).type = propertyFile.getInt("type");
        // Type 0 is a main mission, which TaskLog keeps in the main-task slot (category 0).
        taskItem.category = taskItem.type;
        taskItem.missionType = propertyFile.getInt("missType");
        // The name field holds two values, name then description, so it needs at least two.
        final String[] names = propertyFile.getFields("name");
        taskItem.name = names[0];
        taskItem.description = names[1];
        taskItem.id = propertyFile.getInt("id");
        // The talk value is read and dropped, as are filmID and taskID for type 0.
        propertyFile.getInt("talk");
        taskItem.exp = propertyFile.getInt("exp");
        taskItem.money = propertyFile.getInt("money");
        taskItem.loop = propertyFile.getInt("loop");

        if (taskItem.type == 0) {
            propertyFile.getInt("filmID");
            propertyFile.getInt("taskID");
        } else {
            // Without an npc array, publishNpcId and npcY stay 0.
            final int[] npc = propertyFile.getIntArray("npc");
            if (npc != null) {
                taskItem.publishNpcId = npc[0];
                taskItem.npcY = npc[1];
            }
        }
        // goods lists are stored flat: three values per entry, five for equipment
        if (!propertyFile.getString("taskGoods").equals("false")) {
            final int[] values = propertyFile.getIntArray("taskGoods");
            taskItem.taskGoods = new int[values.length / 3][3];
            for (int i = 0; i < taskItem.taskGoods.length; ++i) {
                taskItem.taskGoods[i][0] = values[i * 3 + 0];
                taskItem.taskGoods[i][1] = values[i * 3 + 1];
                taskItem.taskGoods[i][2] = values[i * 3 + 2];
            }
        }
        if (!propertyFile.getString("needGoods").equals("false")) {
            final int[] values = propertyFile.getIntArray("needGoods");
            taskItem.needGoods = new int[values.length / 3][3];
            for (int j = 0; j < taskItem.needGoods.length; ++j) {
                taskItem.needGoods[j][0] = values[j * 3 + 0];
                taskItem.needGoods[j][1] = values[j * 3 + 1];
                taskItem.needGoods[j][2] = values[j * 3 + 2];
                System.out.println("mission.needGoods[i][0]" + taskItem.id + taskItem.needGoods[j][0] + taskItem.needGoods[j][1] + taskItem.needGoods[j][2]);
            }
        }

        if (!propertyFile.getString("needEQMent").equals("false")) {
            final int[] values = propertyFile.getIntArray("needEQMent");
            // Equipment rows take five values each, so 10 values give 2 rows.
            taskItem.needEquipment = new int[values.length / 5][5];
            for (int k = 0; k < taskItem.needEquipment.length; ++k) {
                taskItem.needEquipment[k][0] = values[k * 5 + 0];
                taskItem.needEquipment[k][1] = values[k * 5 + 1];
                taskItem.needEquipment[k][2] = values[k * 5 + 2];
                taskItem.needEquipment[k][3] = values[k * 5 + 3];
                taskItem.needEquipment[k][4] = values[k * 5 + 4];
            }
        }
        if (!propertyFile.getString("prizeGoods").equals("false")) {
            final int[] values = propertyFile.getIntArray("prizeGoods");
            taskItem.prizeGoods = new int[values.length / 3][3];
            for (int l = 0; l < taskItem.prizeGoods.length; ++l) {
                taskItem.prizeGoods[l][0] = values[l * 3 + 0];
                taskItem.prizeGoods[l][1] = values[l * 3 + 1];
                taskItem.prizeGoods[l][2] = values[l * 3 + 2];
            }
        }

        // Each listed missType reads its own key and discards the value; other types read nothing
        // more.
        switch (taskItem.missionType) {
            case 10: {
                propertyFile.getIntArray("skill");
                break;
            }
            case 5: {
                propertyFile.getInt("bossId");
                break;
            }
            case 6: {
                propertyFile.getInt("foundNpcID");
                break;
            }
            case 0: {
                propertyFile.getInt("talkNpcId");
                break;
            }
            case 8: {
                propertyFile.getIntArray("dressEQMent");
                break;
            }
            case 7: {
                propertyFile.getInt("screenId");
                break;
            }
        }

        return taskItem;
    }

    /**
     * Returns name; the description read from the file is not used here.
     */
    public String getDescription() {
        return this.name;
    }

    /**
     * Returns this same task, not a copy, so changes made to the result reach the original; level
     * is ignored.
     */
    public Item2 copyWith(final int level) {
        return this;
    }
}
