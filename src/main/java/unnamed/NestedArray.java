/*
 * Stores an N-dimensional grid as a tree of NestedArray nodes: a node with more than one dimension
 * holds child nodes one dimension smaller, and a one-dimension node holds the leaf Values. The
 * constructor builds the whole tree up front, and get and set walk down it one index per level.
 */
package unnamed;

// ════════════════════════════════════════════════════════════════════════
//  N 维嵌套数组
//
//  支持任意维度数组嵌套，如 [2,3] → [row][col], [2,3,4] → [z][y][x]
//  通过 get(int[] indices) / set(int[] indices, Object value) 访问
//
//  最内层元素初始化为 IntValue(0)
// ════════════════════════════════════════════════════════════════════════
public final class NestedArray extends Value {
    public byte    dimensions  = 0;  // 维度数
    public Value[] elements;         // 子数组或元素

    public NestedArray(int[] dimSizes) {
        initialize(dimSizes);
    }

    // ── 递归初始化 ──
    private final void initialize(int[] dimSizes) {
        // dimSizes needs at least one entry, because dimSizes[0] is read straight away. For [2,3]
        // this node gets dimensions 2 and two children built from [3], each holding three
        // IntValue(0).
        dimensions = (byte) dimSizes.length;
        int rows = dimSizes[0];
        
        if(dimensions > 1){
            int[] innerSizes = new int[dimensions-1];
            System.arraycopy(dimSizes, 1, innerSizes, 0, dimensions - 1);
            this.elements = new NestedArray[rows];
            for(int i = 0; i < rows; i++ ){
                
               this.elements[i] = new  NestedArray(innerSizes);
            }

        }else{
            this.elements = new Value[rows];
            for(int i = 0; i < rows; i++ ){
                this.elements[i] = new  IntValue(0);
            }
        }
    }

    // ── 获取元素（N维索引）──────────────────────────────────────────
    // 注意：若数组为2+维且索引不足N维，返回下一层 NestedArray 而非具体值。
    public final Object get(int[] indices) {
        NestedArray arr = this;
        for (int i = 0; i < indices.length; i++) {
            // At a one-dimension node the current index picks the leaf and the walk stops, so any
            // later indices are ignored.
            if(arr.dimensions == 1){
                 return arr.elements[indices[i]];
            }else{
                arr = (NestedArray)arr.elements[indices[i]];
            }
            
        }
        return arr;
    }

    // ── 设置元素（N维索引）──────────────────────────────────────────
    public final void set(int[] indices, Object value) {
        NestedArray arr = this;
        for (int i = 0; i < indices.length; i++) {
            // A value is stored only when the walk reaches a one-dimension node, so indices that
            // stop short of the leaf level write nothing.
            if(arr.dimensions == 1){
                arr.elements[indices[i]] = (Value)value;
            }else{
                arr = (NestedArray)arr.elements[indices[i]];
            }
        }
        
    }

    public final String getText() {
        return "Array["+(this.elements == null ? "" : (this.elements.length+"]")) ;
    }
}
