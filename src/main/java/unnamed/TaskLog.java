/*
 * Tracks quest progress for a Game. One main quest lives in currentTask as {id, state}, and other
 * quests live in the 100-row questStates table of {id, state} pairs. startTask and activateTask
 * write state 3, markCompletable writes 4, and completeTask writes 5, or 0 when the task's loop is
 * nonzero. Task definitions are loaded on demand by getTask and cached in tasks, which addTask and
 * removeTask rebuild. Only currentTask and questStates are saved and loaded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class TaskLog {
    /**
     * Holds {main task id, its state}; an id of 0 means there is no main task.
     */
    public int[]   currentTask;
    /**
     * 100 rows of {task id, state}; rows are claimed from the front, and id 0 marks a free row.
     */
    public int[][]      questStates;
    /**
     * Cache of loaded Task definitions with unique ids; null when empty.
     */
    private         Task[]  tasks;
    private         Game    owner;

    public TaskLog(Game owner){
        this.owner          = owner;
        this.currentTask    = new int[2];
        this.questStates    = new int[100][2];
    }

    // ── 任务是否可接取
    public final boolean isAvailable(int taskId){
        // These ids are always available. Otherwise an active, unfinished task is unavailable. A
        // task becomes available once a questStates row for id-1 is finished (e.g. 15 opens after
        // 14 reaches 5), and a recorded state of -100 also makes it available.
        if(taskId == 208 || taskId == 201 || taskId == 209
            || taskId == 214 || taskId == 213 || taskId == 212
            || taskId == 220){ return true; }
        if(this.isTaskActive(taskId) && !this.isFinished(taskId)){ return false; }
        for(int i = 0; i < 100; i++){
            if(this.questStates[i][0] == taskId - 1 && this.isFinished(this.questStates[i][0])){ return true; }
        }
        if(this.getTaskState(taskId) == -100){ return true; }
        return false;
    }


    /**
     * Each entry of items is matched against fixed ids tied to tasks 208, 13 and 213. While that
     * task is active and unfinished, its needGoods rows are tried in order, and the first row
     * whose randomRange(0, 100) roll is at most 80 drops. Each matching entry therefore yields at
     * most one item. Returns null when items is null or nothing dropped.
     */
    public final Item2[] rollDrops(int[] items, int ii){
        Item2[] data = null;
        if(items == null){ return null; }
        Vector drops = new Vector();
        Task t= null;

        for(int i = 0; i < items.length; i++){
            if(items[i] == 101){
                if(isTaskActive(208) && !isFinished(208) ){
                    t = getTask(208);
                    if(t.needGoods != null ){
                        for(int j = 0; j < t.needGoods.length; j++){
                            if(GameUtils.randomRange(0, 100) <= 80){
                                drops.addElement(Inventory.findItem(t.needGoods[j][0], t.needGoods[j][1]));
                                break;
                            }
                        }
                    }
                }
            }else if(items[i] == 114 || items[i] == 105 || items[i] == 123){
                if(isTaskActive(13) && !isFinished(13) ){
                    t = getTask(13);
                    if(t.needGoods != null){
                        for(int j = 0; j < t.needGoods.length; j++){
                            if(GameUtils.randomRange(0, 100) <= 80){
                                drops.addElement(Inventory.findItem(t.needGoods[j][0], t.needGoods[j][1]));
                                break;
                            }
                        }
                    }
                }
            }else if(items[i] == 104){
                if(isTaskActive(213) && !isFinished(213) ){
                    t = getTask(213);
                    if(t.needGoods != null){
                        for(int j = 0; j < t.needGoods.length; j++){
                            if(GameUtils.randomRange(0, 100) <= 80){
                                drops.addElement(Inventory.findItem(t.needGoods[j][0], t.needGoods[j][1]));
                                break;
                            }
                        }
                    }
                }
            }

        }
        if(drops.size() > 0){
            data = new Item2[drops.size()];
            for(int i = 0; i < drops.size(); i++){
                System.out.println("掉任务物品"+((Item2)drops.elementAt(i)).name);
                data[i] = (Item2)drops.elementAt(i);
            }
        }
        return data;
    }

    // ── 加入任务
    public final void addTask(Task q){
        if(this.hasTask(q.id)){ return; }
        // Grows the array by one and appends q. hasTask keeps ids unique, which removeTask relies
        // on when it sizes its copy to length - 1.
        Task[] arr = new Task[(this.tasks == null ? 0 : this.tasks.length) + 1];
        int i = 0;
        for(i = 0; i < arr.length - 1; i++){ arr[i] = this.tasks[i]; }
        arr[i] = q;
        this.tasks = null;
        this.tasks = arr;
    }

    public final void reset(){
        // After reset, currentTask and questStates are null, so load must refill them before any
        // state query or update.
        this.questStates    = null;
        this.currentTask    = null;
        this.tasks          = null;
    }

    // ── 移除任务
    public final void removeTask(int id){
        Task[] arr;
        if(!this.hasTask(id)){ return; }
        // Removing the last task sets tasks back to null rather than to an empty array.
        if(this.tasks.length == 1){ this.tasks = null; return; }
        arr = new Task[this.tasks.length - 1];
        int j = 0;
        for(int i = 0; i < this.tasks.length; i++){
            if(this.tasks[i].id == id){ continue; }
            arr[j] = this.tasks[i];
            j++;
        }
        this.tasks = null;
        this.tasks = arr;
    }

    // ── 查询活跃任务数
    public final int getTaskCount(){ if(this.tasks == null){ return 0; } return this.tasks.length; }

    // ── 查询任务是否在活跃列表中
    public final boolean hasTask(int id){
        if(this.tasks == null){ return false; }
        for(int i = 0; i < this.tasks.length; i++){
            if(this.tasks[i].id == id){ return true; }
        }
        return false;
    }

    // ── 设置任务状态
    public final void setTaskState(int id, int state){
        // The main slot takes priority: when id is the main task, questStates is not touched.
        if(this.currentTask[0] == id){ this.currentTask[1] = state; return; }
        this.setState(this.questStates, id, state);
    }

    // ── 查询任务状态
    public final int getTaskState(int id){
        if(this.currentTask[0] == id){ return this.currentTask[1]; }
        return this.findState(this.questStates, id);
    }

    public final int findState(int[][] arr, int id){
        for(int i = 0; i < arr.length; i++){
            if(arr[i][0] == id){ return arr[i][1]; }
        }
        // 0 is returned for ids with no row, so "no record" and state 0 read the same.
        return 0;
    }

    public final boolean setState(int[][] arr, int id, int state){
        for(int i = 0; i < arr.length; i++){
            // The scan stops at the first free row and claims it for a new id. Rows fill from the
            // front and ids are never cleared here, so an id already recorded sits before any free
            // row. When all 100 rows hold other ids, nothing is stored and false is returned.
            if(arr[i][0] == 0){
                arr[i][0] = id;
                arr[i][1] = state;
                return true;
            }else if(arr[i][0] == id){
                arr[i][1] = state;
                return true;
            }
        }
        System.out.println("没有这个任务");
        return false;
    }

    /**
     * type 0 asks about the main slot and type 1 about questStates; any other type answers false.
     */
    public final boolean isInState(int id, int type){
        switch(type){
            case 0:
                if(this.currentTask[0] == id && this.currentTask[1] != 0){ return true; }
                return false;
            case 1:
                if(this.findState(this.questStates, id) != 0){ return true; }
                return false;
        }
        return false;
    }

    // ── 检查任务是否已激活
    public final boolean isTaskActive(int id){
        if(this.currentTask[0] == id && this.currentTask[1] != 0){ return true; }
        if(this.findState(this.questStates, id) != 0){ return true; }
        return false;
    }

    public final void startTask(int id, int type){
        Task q;
        switch(type){
            case 0:
                // Type 0 drops the previous main task's definition from the cache and overwrites
                // its id and state without copying them into questStates. Type 1 records state 3
                // and stops if no row is free.
                if(this.currentTask[0] != 0){ this.removeTask(this.currentTask[0]); }
                this.currentTask[0] = id;
                this.currentTask[1] = 3;
                q = this.getTask(id);
                this.owner.inventory.checkTasks();
                // Tasks of type 11, or tasks with no task goods, hand out no items.
                if(q.type == 11 || q.taskGoods == null){ return; }
                for(int i = 0; i < q.taskGoods.length; i++){
                    // taskGoods rows hold three ints, which addItem receives in column order 1, 0,
                    // 2; completeTask removes them in the same order.
                    this.owner.inventory.addItem(q.taskGoods[i][1], q.taskGoods[i][0], q.taskGoods[i][2]);
                }
                return;
            case 1:
                if(!this.setState(this.questStates, id, 3)){ return; }
                q = this.getTask(id);
                this.owner.inventory.checkTasks();
                if(q.type == 11 || q.taskGoods == null){ return; }
                for(int i = 0; i < q.taskGoods.length; i++){
                    this.owner.inventory.addItem(q.taskGoods[i][1], q.taskGoods[i][0], q.taskGoods[i][2]);
                }
        }
    }

    // ── 激活任务
    public final void activateTask(int id){
        Task q;
        // Category 0 tasks take the main slot, and all others get state 3 in questStates. Unlike
        // startTask, checkTasks runs after the goods are handed out.
        if((q = this.getTask(id)).category == 0){
            if(this.currentTask[0] != 0){ this.removeTask(this.currentTask[0]); }
            this.currentTask[0] = id;
            this.currentTask[1] = 3;
            this.addTask(q);
            if(q.type != 11 && q.taskGoods != null){
                for(int i = 0; i < q.taskGoods.length; i++){
                    this.owner.inventory.addItem(q.taskGoods[i][1], q.taskGoods[i][0], q.taskGoods[i][2]);
                }
            }
        } else {
            if(this.setState(this.questStates, id, 3)){ this.addTask(q); }
            if(q.type != 11 && q.taskGoods != null){
                for(int i = 0; i < q.taskGoods.length; i++){
                    this.owner.inventory.addItem(q.taskGoods[i][1], q.taskGoods[i][0], q.taskGoods[i][2]);
                }
            }
        }
        this.owner.inventory.checkTasks();
    }

    // ── 标记任务可提交（状态 4）
    public final void markCompletable(int id){
        Task q;
        // Only category 0 tasks take the main slot here. Every task becomes ready, with the notice.
        if((q = this.getTask(id)).category == 0){
            if(this.currentTask[0] != 0){ this.removeTask(this.currentTask[0]); }
            this.currentTask[0] = id;
            this.currentTask[1] = 4;
            // Tasks of type 2 get no needed goods added to the bag.
            if(q.type != 2 && q.needGoods != null){
                for(int i = 0; i < q.needGoods.length; i++){
                    this.owner.inventory.addItem(q.needGoods[i][1], q.needGoods[i][0], q.needGoods[i][2]);
                }
            }
        }
        // For category 0 the main slot already holds id, so this repeats state 4 there. Other
        // tasks get 4 in the main slot if they hold it, or in questStates otherwise.
        this.setTaskState(id, 4);

        Game.tipQueue.addTip("恭喜可以完成任务:" + q.name, 0);
    }

    public final boolean isFinishedIn(int id, int type){
        switch(type){
            case 0:
                if(this.currentTask[0] == id && this.currentTask[1] == 5){ return true; }
                return false;
            case 1:
                if(this.findState(this.questStates, id) == 5){ return true; }
                return false;
        }
        return false;
    }

    // ── 查询任务是否已完成
    public final boolean isFinished(int id){
        // If id is the main task, only the main slot's state decides and any questStates row for
        // the same id is ignored; isRewardReady follows the same rule with state 4.
        if(this.currentTask[0] == id){
            if(this.currentTask[1] == 5){ return true; }
            return false;
        }
        if(this.findState(this.questStates, id) == 5){ return true; }
        return false;
    }

    // ── 查询任务是否可提交
    public final boolean isRewardReady(int id){
        if(this.currentTask[0] == id){
            if(this.currentTask[1] == 4){ return true; }
            return false;
        }
        if(this.findState(this.questStates, id) == 4){ return true; }
        return false;
    }

    // ── 获取任务定义
    public final Task getTask(int id){
        for(int i = 0; i < this.getTaskCount(); i++){
            if(this.tasks[i].id == id){
                // A cached definition with a null name is reloaded on every call, and the fresh
                // copy is returned without replacing the cached one. Ids not yet cached are loaded
                // and added to the cache.
                if(this.tasks[i].name == null){
                    System.out.println("读取任务出错 ");
                    return Task.loadTask(id);
                }
                return this.tasks[i];
            }
        }
        Task q = Task.loadTask(id);
        this.addTask(q);
        return q;
    }

    // ── 获取当前任务ID
    public final int getCurrentTaskId(){ if(this.currentTask[0] > 0){ return this.currentTask[0]; } return -1; }

    // ── 获取进行中的任务实例
    public final Task[] getActiveTasks(int type){
        Task[] arr;
        switch(type){
            case 0:
                if(this.currentTask[0] > 0){
                    arr = new Task[1];
                    arr[0] = this.getTask(this.currentTask[0]);
                    return arr;
                }
                break;
            case 1:
                // Makes two passes over questStates. The first counts rows with a positive id and
                // a state that is neither 0 nor 5, and the second fills an array of exactly that
                // size with their definitions. Returns null when no row qualifies or the type is
                // unknown.
                int num = 0;
                for(int i = 0; i < this.questStates.length; i++){
                    if(this.questStates[i][0] <= 0 || !this.isInState(this.questStates[i][0], 1) || this.isFinishedIn(this.questStates[i][0], 1)){ continue; }
                    num++;
                }
                if(num <= 0){ return null; }
                arr = new Task[num];
                int n = 0;
                for(int i = 0; i < this.questStates.length; i++){
                    if(this.questStates[i][0] <= 0 || !this.isInState(this.questStates[i][0], 1) || this.isFinishedIn(this.questStates[i][0], 1)){ continue; }
                    arr[n] = this.getTask(this.questStates[i][0]);
                    n++;
                }
                return arr;
        }
        return null;
    }

    // ── 完成任务（奖励发放 + 移除任务）
    public final void completeTask(int id){
        Task q = this.getTask(id);
        Vector v = new Vector();
        v.addElement("恭喜完成任务:" + q.name);
        if(q.money > 0){
            v.addElement("奖励金钱:" + q.money);
            this.owner.inventory.addMoney(q.money);
        }
        if(q.exp > 0){
            int exp = q.exp;
            // Experience is split by integer division when the team has more than one member; for
            // example, 100 among 3 gives 33 each. A level-up line is added for each member whose
            // gainExp returns true.
            int num  = Game.teamData.getMemberCount();
            if(num > 1){
                exp = q.exp / num;
                v.addElement("每人奖励经验:" + exp);
            } else {
                v.addElement("奖励经验:" + exp);
            }
            Role member = null;
            for(int i = 0; i < Game.teamData.getMemberCount(); i++){
                if((member = Game.teamData.findMember(Game.teamData.memberIds[i])) == null || !member.gainExp(exp)){ continue; }
                v.addElement(Game.teamData.findMember(Game.teamData.memberIds[i]).name + "升级到" + Game.teamData.findMember(Game.teamData.memberIds[i]).getLevel() + "级");
            }
        }
        if(q.prizeGoods != null){
            for(int i = 0; i < q.prizeGoods.length; i++){
                // findItem takes prizeGoods columns 0 and 1, while addItem takes them as 1, 0, 2.
                // Column 2 is the number shown after X.
                v.addElement("奖励物品:" + Inventory.findItem(q.prizeGoods[i][0], q.prizeGoods[i][1]).name + "X" + q.prizeGoods[i][2]);
                this.owner.inventory.addItem(q.prizeGoods[i][1], q.prizeGoods[i][0], q.prizeGoods[i][2]);
            }
        }
        if(q.taskGoods != null){
            for(int i = 0; i < q.taskGoods.length; i++){
                this.owner.inventory.removeItemOfType(q.taskGoods[i][1], q.taskGoods[i][0], q.taskGoods[i][2]);
            }
        }
        if(q.needGoods != null){
            System.out.println("完成任务开始移除任务需要物品");
            for(int i = 0; i < q.needGoods.length; i++){
                this.owner.inventory.removeItemOfType(q.needGoods[i][1], q.needGoods[i][0], q.needGoods[i][2]);
            }
        }
        String[] lines = new String[v.size()];
        for(int i = 0; i < v.size(); i++){ lines[i] = (String)v.elementAt(i); }
        // loop 0 marks the task finished (5). Any other value clears it to 0 so it can be
        // taken again.
        if(q.loop == 0){
            this.owner.taskLog.setTaskState(id, 5);
        } else {
            this.owner.taskLog.setTaskState(id, 0);
        }
        // The definition leaves the cache only after the new state is written. The collected lines
        // are then shown in a dialog if a game scene exists.
        this.removeTask(id);
        Dialog u;
        (u = new Dialog()).texts    = lines;
        u.phase = 1;
        u.type = 2;
        if(this.owner.gameScene != null){this.owner.gameScene.showDialog(u);}
    }

    // ── 加载存档
    public static final void load(DataInputStream in, TaskLog w){
        try {
            // Reads in the order save writes: currentTask first, then questStates. Exceptions are
            // printed and swallowed, so a failure on the second read leaves currentTask replaced
            // but questStates unchanged.
            w.currentTask = ByteSerializer.readIntArray(in);
            w.questStates  = ByteSerializer.readIntMatrix(in);
        } catch(Exception e){ e.printStackTrace(); }
    }

    // ── 保存存档
    public static final void save(DataOutputStream out, TaskLog w){
        try {
            // The tasks cache is not written; after load, getTask reloads definitions as they are
            // needed.
            ByteSerializer.writeIntArray(out, w.currentTask);
            ByteSerializer.writeIntMatrix(out, w.questStates);
        } catch(Exception e){ e.printStackTrace(); }
    }
}
