package unnamed;

import javax.microedition.lcdui.Graphics;

// ════════════════════════════════════════════════════════════════════════
//  可渲染接口
// ════════════════════════════════════════════════════════════════════════
public interface Drawable {

    /** 获取渲染深度（用于Z排序） */
    int getZOrder();

    /** 渲染到屏幕 */
    void draw(Graphics g);

    /** 是否参与渲染 */
    boolean isVisible();
}
