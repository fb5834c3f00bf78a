package unnamed;

/**
 * Screens implement tick for updates and onEvent for integer events.
 */
public interface ScreenState {

    public void tick();

    public void onEvent(int param);
}
