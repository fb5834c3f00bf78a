package unnamed;

/**
 * One event of an ActorScript: fires value to the owner once command's conditions hold while
 * the script is at step frame.
 */
public final class ScriptEvent {
    public String command;
    public int frame;
    public int value;
}
