/*
 * Stores byte arrays in two MIDP record stores: one holds archive metadata, with the slot names at
 * record 2, and the other holds game slots, with slot n at record n + 1. writeRecord pads missing
 * lower record ids with one-byte placeholders so an appended record gets the wanted id, and
 * readRecord treats any one-byte record as empty. Errors are printed and swallowed, and loads then
 * return null.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    /**
     * addRecord hands out the next id, starting at 1, so gaps below recordIndex are filled with
     * {0} first. For example, in an empty store with index 3, ids 1 and 2 get {0} and the data
     * becomes id 3.
     */
    private static final void writeRecord(byte[] data, String storeName, int recordIndex) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() < recordIndex) {
                for (int i = 1; i < recordIndex; i++) {
                    byte[] temp = null;
                    try {
                        temp = rs.getRecord(i);
                    } catch (Exception e) {
                        temp = null;
                    }
                    if (temp == null) {
                        rs.addRecord(new byte[]{0}, 0, 1);
                    }
                }
                rs.addRecord(data, 0, data.length);
            } else {
                // An existing id is overwritten in place.
                rs.setRecord(recordIndex, data, 0, data.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (Exception e) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    private static final byte[] readRecord(String storeName, int recordIndex) {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            String[] recordStoreNames = RecordStore.listRecordStores();
            if ((recordStoreNames == null) && (rs.getNumRecords() < recordIndex)) {
                return null;
            }
            byte[] temp = null;
            try {
                // A missing id throws, which is turned into a null result.
                temp = rs.getRecord(recordIndex);
            } catch (Exception e) {
                temp = null;
            }
            rs.closeRecordStore();
            if (temp == null) {
                return null;
            }
            // A one-byte record is taken as a padding placeholder and read as absent, so a genuine
            // one-byte payload also reads as null.
            if (temp.length != 1) {
                data = temp;
                return data;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return null;
    }

    public static final void saveArchive(byte[] data, int recordIndex) {
        try {
            writeRecord(data, "xianShu_record", recordIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final byte[] loadArchive(int recordIndex) {
        try {
            return readRecord("xianShu_record", recordIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Record 2 of the archive store holds the encoded names. When it is absent, three fixed
     * placeholder names are returned.
     */
    public static final String[] loadArchiveNames() {
        String[] names = null;
        byte[] data = loadArchive(2);
        if (data == null) {
            names = new String[3];
            for (int i = 0; i < names.length; i++) {
                names[i] = "没有存档";
            }
        } else {
            names = ByteSerializer.decodeStrings(data);
        }
        return names;
    }

    public static final void saveArchiveNames(String[] names) {
        saveArchive(ByteSerializer.encodeStrings(names), 2);
    }

    /**
     * Slot 0 maps to record 1, because record ids start at 1.
     */
    public static final void saveGame(byte[] data, int slot) {
        try {
            writeRecord(data, "xianShu_game", slot + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final byte[] loadGame(int slot) {
        try {
            return readRecord("xianShu_game", slot + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
