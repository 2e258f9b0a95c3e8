/*
 * A widget that draws value out of maxValue in one of three modes chosen by setFrame. Mode 0 draws
 * a horizontal bar with an optional three-layer border and a three-colour fill, plus a bar image
 * clipped to the filled width. Mode 1 reveals the bar image from the bottom up to the filled
 * height. Mode 2 draws a centred row of font glyphs, each standing for two steps of value/10.
 * Every colour starts at -1, and a negative colour skips that layer. paint clips to the widget (or
 * to the override clip), draws, and then restores the full-screen clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 进度条控件类
 * 用于显示进度或百分比信息的可视化组件，支持横向、纵向和图标重复显示三种模式。
 * 可自定义颜色、样式和帧图片，支持动态更新进度值。
 */
public final class ProgressBar extends Widget implements Focusable
{
   /**
    * 显示模式
    */
    private byte mode;

   /**
    * 模式2使用的字体编号
    */
    private int frameIndex;

   /**
    * 模式2绘制的字符编号
    */
    private int frameCount;

   /**
    * 最大值
    */
    private int maxValue;

   /**
    * 当前值
    */
    private int value;

   /**
    * 条颜色顶部
    */
    private int barTopColor;

   /**
    * 条颜色
    */
    private int barColor;

   /**
    * 条颜色底部
    */
    private int barBottomColor;

   /**
    * 边框颜色外
    */
    private int outerColor;

   /**
    * 边框颜色中
    */
    private int midColor;

   /**
    * 边框颜色内
    */
    private int innerColor;

   /**
    * 构造函数
    * @param bounds 控件边界
    */
    public ProgressBar(int[] bounds)
    {
        super(bounds);
        this.mode = 0;
        // A value of -1 switches a colour layer off; paint draws a layer only when its colour is
        // zero or more.
        this.barTopColor = -1;
        this.barColor = -1;
        this.barBottomColor = -1;
        this.outerColor = -1;
        this.midColor = -1;
        this.innerColor = -1;
        this.setKind(7);
    }

   /**
    * 绘制控件
    * 根据模式绘制进度条的不同样式
    */
    public final void paint()
    {
        Graphics g = GameCanvas.graphics;
        // An override clip replaces the widget rectangle. Later clipRect calls intersect with
        // whichever clip was set here.
        if(this.hasClipOverride())
        {
            int[] clipBounds = this.getClipBounds();
            g.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
        }
        else g.setClip(this.bounds[17] + this.bounds[6], this.bounds[18] + this.bounds[7], this.bounds[4], this.bounds[5]);
        // The drawing origin adds the offsets in slots 17 and 18 to the position in slots 6 and 7,
        // as the clip above does.
        int x = this.bounds[17] + this.bounds[6];
        int y = this.bounds[18] + this.bounds[7];
        // Width and height come from slots 4 and 5 of the bounds array.
        int w = this.bounds[4];
        int h = this.bounds[5];
        switch (this.mode)
        {
        case 0:
            final int barH = h;
            final int barW = w;
            final int barY = y;
            final int barX = x;
            final Graphics fillGraphics = g;
            final ProgressBar bar = this;
            // The outer frame uses the full box, the middle inset is shrunk by 1 pixel on each
            // side, and the inner fill by 2, so the progress area is the box minus 2 pixels per
            // side.
            if(bar.outerColor >= 0)
            {
                fillGraphics.setColor(bar.outerColor);
                Painter.drawFrame(fillGraphics, barX, barY, barW, barH);
            }

            if(bar.midColor >= 0)
            {
                fillGraphics.setColor(bar.midColor);
                Painter.drawInset(fillGraphics, barX + 1, barY + 1, barW - 2, barH - 2);
            }

            if(bar.innerColor >= 0)
            {
                fillGraphics.setColor(bar.innerColor);
                fillGraphics.fillRect(barX + 2, barY + 2, barW - 4, barH - 4);
            }

            // The fill spans barW - 4. For example, barW 104 with value 30 of max 100 gives 100 *
            // 30 / 100 = 30 pixels.
            final int fillW = bar.scaledValue(barW - 4);
            final int fillX = barX + 2;
            final int fillY = barY + 2;
            final int fillH = barH - 4;
            if(bar.barColor >= 0)
            {
                fillGraphics.setColor(bar.barColor);
                fillGraphics.fillRect(fillX, fillY, fillW, fillH);
            }

            // The top highlight is a 1-pixel row at the top of the filled area.
            if(bar.barTopColor >= 0)
            {
                fillGraphics.setColor(bar.barTopColor);
                fillGraphics.fillRect(fillX, fillY, fillW, 1);
            }

            // The bottom shade is the last 2 rows of the filled area.
            if(bar.barBottomColor >= 0)
            {
                fillGraphics.setColor(bar.barBottomColor);
                fillGraphics.fillRect(fillX, fillY + fillH - 2, fillW, 2);
            }

            // Narrows the clip to the filled part, so the bar image shows only where progress has
            // been made.
            fillGraphics.clipRect(fillX, fillY, fillW, fillH);
            Painter.drawBarImage(fillGraphics, fillX, fillY, fillW, fillH, bar.image, bar.getImageA(), bar.getImageB(), null, -1, -1);
            break;
        case 1:
            final int barH2 = h;
            final int barW2 = w;
            final int barY2 = y;
            final int barX2 = x;
            final Graphics graphics = g;
            final ProgressBar progressBar = this;
            // This mode draws no border, so a value of 0 draws nothing at all.
            if(value > 0)
            {
                // The image is revealed from the bottom. For example, barH 50 with value 40 of 100
                // gives fillH 20, so the clip covers rows barY + 30 to barY + 50.
                final int fillH2 = progressBar.scaledValue(barH2);
                graphics.clipRect(barX2, barY2 + barH2 - fillH2, barW2, fillH2);
                Painter.drawBarImage(graphics, barX2, barY2, barW2, barH2, progressBar.image, progressBar.getImageA(), progressBar.getImageB(), null, -1, -1);
            }
            break;
        case 2:
            final int barH3 = h;
            final int barW3 = w;
            final int barY3 = y;
            final int barX3 = x;
            final Graphics iconGraphics = g;
            final ProgressBar progressBar2 = this;
            int frameIndex;
            Font2 painter;
            // The font is looked up by frameIndex. A missing font or a value of 0 draws nothing.
            if(value > 0 && (painter = Painter.getFont(frameIndex = progressBar2.frameIndex)) != null)
            {
                final int frameWidth3 = progressBar2.frameCount;
                final int charWidth2 = painter.getWidth(frameWidth3);
                final int charHeight = painter.getHeight(frameWidth3);
                final int halfCharWidth = charWidth2 / 2;
                // A glyph of zero width is skipped entirely, since nothing could be laid out.
                if(charWidth2 > 0)
                {
                    int i;
                    // Units are value / 10, with a minimum of 1. For example, value 5 still gives
                    // 1 unit.
                    if((i = progressBar2.value / 10) <= 0) i = 1;
                    // The glyph count is units rounded up to pairs. For example, value 70 gives 7
                    // units and 4 glyphs; their total width 4 * charWidth is centred in the bar.
                    final int totalWidth = (i + 1) / 2 * charWidth2;
                    int startX = barX3 + (barW3 - totalWidth) / 2;
                    final int startY = barY3 + (barH3 - charHeight) / 2;
                    int count = i;
                    // 每个字符代表两个单位，奇数时最后一个只绘制左半部分
                    while(count > 0)
                    {
                        // With 7 units, count runs 7, 5, 3, 1, so only the fourth glyph is clipped
                        // to its left half.
                        if(count == 1) iconGraphics.clipRect(startX, startY, halfCharWidth, charHeight);
                        painter.drawGlyph(iconGraphics, frameWidth3, startX, startY);
                        startX += charWidth2;
                        count -= 2;
                    }
                }
            }
            break;
        }

        // Resets to the full screen so that widgets painted afterwards are not cut off by this
        // bar's clip.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

   /**
    * 缩放值
    * 根据最大值和当前值计算进度比例
    * @param maxWidth 最大宽度
    * @return 缩放后的值
    */
    private final int scaledValue(int maxWidth)
    {
        int extent = 0;
        // Gives 0 whenever maxValue is 0 or less. Any positive value shows at least 1 pixel. For
        // example, maxWidth 100 with value 1 of 1000 computes 0, which becomes 1.
        if(maxValue > 0 && (extent = maxWidth * value / maxValue) <= 0 && value > 0) extent = 1;
        return extent;
    }

   /**
    * 设置帧参数
    * @param mode 模式
    * @param frame 帧索引
    * @param count 帧计数
    */
    public final void setFrame(int mode, int frame, int count)
    {
        // The mode is stored as a byte. Modes other than 0, 1 and 2 draw nothing, but paint still
        // sets and resets the clip.
        this.mode = (byte) mode;
        this.frameIndex = frame;
        this.frameCount = count;
    }

   /**
    * 设置进度
    * @param max 最大值
    * @param val 当前值
    */
    public final void setProgress(int max, int val)
    {
        this.maxValue = max;
        this.value = val;
        // Clamps the value down to the maximum when it is larger.
        if(this.value > this.maxValue) this.value = this.maxValue;
    }

   /**
    * 设置进度条颜色
    * @param top 顶部颜色
    * @param middle 中间颜色
    * @param bottom 底部颜色
    */
    public final void setBarColors(int top, int middle, int bottom)
    {
        this.barTopColor = top;
        this.barColor = middle;
        this.barBottomColor = bottom;
    }

   /**
    * 设置边框颜色
    * @param outer 外边框颜色
    * @param mid 中间边框颜色
    * @param inner 内边框颜色
    */
    public final void setBorderColors(int outer, int mid, int inner)
    {
        this.outerColor = outer;
        this.midColor = mid;
        this.innerColor = inner;
    }

   /**
    * 复制控件
    * @return 复制的进度条控件
    */
    public final Widget copy()
    {
        // The new bar starts from this widget's bounds, and copyBaseTo carries over the shared
        // Widget fields. The lines below copy every field of this class.
        final ProgressBar copy = new ProgressBar(this.getBounds());
        super.copyBaseTo(copy);
        copy.maxValue = this.maxValue;
        copy.value = this.value;
        copy.barTopColor = this.barTopColor;
        copy.barColor = this.barColor;
        copy.barBottomColor = this.barBottomColor;
        copy.outerColor = this.outerColor;
        copy.midColor = this.midColor;
        copy.innerColor = this.innerColor;
        copy.mode = this.mode;
        copy.frameIndex = this.frameIndex;
        copy.frameCount = this.frameCount;
        return copy;
    }
}
