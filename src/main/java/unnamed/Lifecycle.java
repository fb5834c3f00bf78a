package unnamed;

/**
 * Contract for objects that take events, expose children by index and update.
 */
public interface Lifecycle {
    void handleEvent(int eventId, int param, int extra);

    ActorSprite getChild(int index);

    void update();
}
