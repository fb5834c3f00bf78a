package unnamed;

/**
 * Reads and writes the save-slot labels (record 2 of the archive), so a purchase can relabel the
 * first slot after saving to it, as the save-slot screen does.
 */
public final class BatchSender {

    public static final String[] createBatch() {
        return SaveStore.loadArchiveNames();
    }

    public static final void sendBatch(String[] names) {
        SaveStore.saveArchiveNames(names);
    }
}
