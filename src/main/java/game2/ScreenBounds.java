/*
 * Caches a widget's screen rectangle: updateBounds sums two offsets per axis for position and
 * copies the size, and refresh fetches the canvas Graphics but returns early when width or height
 * is not positive.
 */
package game2;

import javax.microedition.lcdui.Graphics;

// 记录控件在屏幕上的范围
public final class ScreenBounds implements Refreshable {
  private int boundX;
  private int boundY;
  private int boundWidth;
  private int boundHeight;

  public ScreenBounds() {
  }

  // 更新范围
  public final void updateBounds(Widget bl) {
    if (bl == null) {
      return;
    } else {
      int[] bounds = bl.getBounds();
      this.boundX = bounds[17] + bounds[6];
      this.boundY = bounds[18] + bounds[7];
      this.boundWidth = bounds[4];
      this.boundHeight = bounds[5];
      return;
    }
  }

  // 取得画布图形对象，当前不做绘制
  public final void refresh() {
    Graphics graphics = MainCanvas.graphics;
    if (this.boundWidth <= 0 || this.boundHeight <= 0) {
      return;
    }

  }
}
