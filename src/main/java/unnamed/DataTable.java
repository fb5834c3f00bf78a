/*
 * Plain public data holder with no behaviour of its own: two-dimensional tables, a row count, a
 * selection, and a cursor whose row and column start at -1.
 */
package unnamed;

public final class DataTable {
    public String[][] labels;
    public int[][] levels;
    public int[][] counts;
    public int[][] costs;
    public int[][] rewards;
    public String[][][] dialogLines;
    public int rowCount;
    public int selectedIndex;
    public int selectedCount;
    public int cursorRow = -1;
    public int cursorColumn = -1;
}
