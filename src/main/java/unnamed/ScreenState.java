package unnamed;

/**
 * Screens implement close for going back and recordPurchase for a finished purchase.
 */
public interface ScreenState {

    public void close();

    public void recordPurchase(int param);
}
