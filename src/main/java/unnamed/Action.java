package unnamed;

import java.util.Vector;

/**
 * Base of the script command handlers. The position of a name in names is the index that
 * ArgReader passes to dispatch when a script calls that name.
 */
public abstract class Action {
    /**
     * Reordering names renumbers the index that every call passes to dispatch.
     */
    public String[] names;

    public abstract Value dispatch(Vector args, int index);
}
