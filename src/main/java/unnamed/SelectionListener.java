/*
 * Declares boolean checks on a SceneType, a completion callback, and a menu switch taking a mode,
 * an id and an argument.
 */
package unnamed;

public interface SelectionListener {

    boolean onTaskStart(SceneType type);
    boolean onTaskCheck(SceneType type);
    boolean isTaskValid(SceneType type);

    void switchMenuType(int mode, int menuId, int menuArg);
    void onTaskDone(SceneType type);
}
