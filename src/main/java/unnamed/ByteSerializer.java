/*
 * Converts int matrices, int arrays, string arrays and item entries to and from big-endian byte
 * blocks using DataOutputStream and DataInputStream. Each private encoder builds a block that
 * begins with an element count, and its decoder reads that same layout back. The public write
 * methods frame each block on a caller's stream with a leading int byte length, using 0 for a null
 * input. The read methods read that length, fetch exactly that many bytes and pass them to the
 * matching decoder, so reads must follow the same order as the writes. Exceptions are printed, not
 * thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ByteSerializer {
    /**
     * Block layout is the row count, then for each row its length followed by its values, all as
     * 4-byte ints. Example: {{7},{1,2}} writes 2, 1, 7, 2, 1, 2, which is 24 bytes. An empty
     * matrix still gives 4 bytes (the count 0), while null gives null, which writeIntMatrix frames
     * as length 0.
     */
    private static final byte[] encodeIntMatrix(int[][] matrix) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if (matrix != null) {
            int length = matrix.length;
            try {
                dos.writeInt(length);

                for (int i = 0; i < length; i++) {
                    dos.writeInt(matrix[i].length);

                    for (int j = 0; j < matrix[i].length; j++) {
                        dos.writeInt(matrix[i][j]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Rows are rebuilt with their own lengths, so jagged matrices survive the round trip. If the
     * data ends early, the printed exception leaves the matrix half filled, and rows not yet read
     * stay null.
     */
    private static final int[][] decodeIntMatrix(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int[][] result = null;
        try {
            int rows = dis.readInt();
            result = new int[rows][];

            for (int i = 0; i < rows; i++) {
                int cols = dis.readInt();
                int[] row = new int[cols];

                for (int j = 0; j < row.length; j++) {
                    row[j] = dis.readInt();
                }
                result[i] = row;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Layout is the count followed by each value as a 4-byte int, so {5,6} becomes 12 bytes.
     */
    private static final byte[] encodeIntArray(int[] values) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if (values != null) {
            int len = values.length;
            try {
                dos.writeInt(len);

                for (int i = 0; i < len; i++) {
                    dos.writeInt(values[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * The array is allocated before its values are read, so short data yields the declared length
     * with the unread slots left at 0.
     */
    private static final int[] decodeIntArray(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        int[] result = null;
        try {
            int len = dis.readInt();
            result = new int[len];

            for (int i = 0; i < len; i++) {
                result[i] = dis.readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * writeUTF stores each string as a 2-byte length plus modified UTF-8 bytes, so {"ab"} takes 4
     * + 4 = 8 bytes. Unlike the other public methods, this pair adds no outer length frame.
     */
    public static final byte[] encodeStrings(String[] strings) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if (strings != null) {
            int len = strings.length;
            try {
                dos.writeInt(len);

                for (int i = 0; i < len; i++) {
                    dos.writeUTF(strings[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Expects exactly the layout encodeStrings writes: an int count, then that many writeUTF
     * strings.
     */
    public static final String[] decodeStrings(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        String[] result = null;
        try {
            int len = dis.readInt();
            result = new String[len];

            for (int i = 0; i < len; i++) {
                result[i] = dis.readUTF();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each item takes 5 bytes: its id through writeByte, which keeps only the low 8 bits, and its
     * count as an int. Two items give 4 + 10 = 14 bytes.
     */
    private static final byte[] encodeEntries(Item2[] items) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        if (items != null) {
            int len = items.length;
            try {
                dos.writeInt(len);

                for (int i = 0; i < len; i++) {
                    dos.writeByte(items[i].id);
                    dos.writeInt(items[i].count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Only the byte id is stored, so each entry is resolved through Inventory.findItem within the
     * given category and added straight to the inventory with its count. The category must
     * therefore be the one the items were written from.
     */
    private static final void applyEntries(byte[] data, int category, Inventory inventory) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int len = dis.readInt();

            for (int i = 0; i < len; i++) {
                byte id = dis.readByte();
                int count = dis.readInt();
                inventory.addItem(Inventory.findItem(category, id), count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A length of 0 is the marker writeIntMatrix uses for null, so null comes back without reading
     * further. An empty matrix has length 4 and decodes to a zero-row array.
     */
    public static final int[][] readIntMatrix(DataInputStream dis) {
        try {
            int len = dis.readInt();
            if (len != 0) {
                byte[] data = new byte[len];
                // readFully waits for the whole block, as a single read() call may return fewer
                // bytes than asked for.
                dis.readFully(data);
                return decodeIntMatrix(data);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * As with readIntMatrix, 0 maps to null and any other length is read in full and decoded.
     */
    public static final int[] readIntArray(DataInputStream dis) {
        try {
            int len = dis.readInt();
            if (len != 0) {
                byte[] data = new byte[len];
                dis.readFully(data);
                return decodeIntArray(data);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A 0 length adds nothing to the inventory. Any other length is read in full before
     * applyEntries runs, so the stream is left right after this block.
     */
    public static final void readEntries(DataInputStream dis, int category, Inventory inventory) {
        try {
            int len = dis.readInt();
            if (len != 0) {
                byte[] data = new byte[len];
                dis.readFully(data);
                applyEntries(data, category, inventory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The framed block is its byte length followed by the bytes. For {{7},{1,2}} that is the int
     * 24 followed by 24 bytes, 28 in all. Null writes just the 4-byte 0.
     */
    public static final void writeIntMatrix(DataOutputStream dos, int[][] matrix) {
        try {
            byte[] data;
            if ((data = encodeIntMatrix(matrix)) == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void writeIntArray(DataOutputStream dos, int[] values) {
        try {
            byte[] data;
            if ((data = encodeIntArray(values)) == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same framing as writeIntMatrix. Null or empty input differ: null writes only 0,
     * while an empty array writes 4 followed by the 4-byte count 0.
     */
    public static final void writeEntries(DataOutputStream dos, Item2[] items) {
        try {
            byte[] data;
            if ((data = encodeEntries(items)) == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
