/*
 * Contract of three calls: event navigation, sprite lookup by index, and finishing.
 */
package unnamed;

public interface Lifecycle {
    void navigate(int eventId, int param, int extra);

    ActorSprite findSprite(int index);

    void finish();
}
