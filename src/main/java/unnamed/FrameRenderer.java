/*
 * Draws one frame of an Animation layer, or positions the layer's anchor animations instead of
 * drawing. The current frameIndex picks a byte from frameIndices, and that byte, passed through
 * MathUtil.unsigned, picks a SpriteFrame from the layer. Each part of that frame sits at (x, y)
 * plus the renderer offset plus the part's own offset. Horizontal offsets are subtracted when
 * flipped, so the frame mirrors around x. resetState rewinds frameIndex and frameTime and clears
 * the offsets; it keeps the layer and the index table.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 帧渲染器 - 负责帧动画的渲染和锚点更新
 * 管理图层的动画帧、偏移量和渲染状态
 */
public final class FrameRenderer
{
    // ==================== 字段 ====================

    /** 当前动画图层，null表示无图层 */
    Animation layer = null;

    int anchorX = -1;

    int anchorY = -1;

    /** 按帧序号排列的帧索引数组 */
    byte[] frameIndices = null;

    byte[] tileData;

    byte[] flagData = null;

    byte[] attrData = null;

    /** X轴偏移量 */
    int offsetX = 0;

    /** Y轴偏移量 */
    int offsetY = 0;

    public byte animFrame = -1;

    /** 当前帧序号 */
    public short frameIndex;

    public short frameTime;

    // ==================== 公共方法 ====================

    /**
     * 重置渲染状态
     */
    public final void resetState()
    {
        // Rewinds to the first entry of frameIndices. layer, frameIndices and the anchors stay as
        // they are, so the same animation restarts from its start.
        frameIndex = 0;
        frameTime = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * 获取当前锚点Y坐标
     * @return Y坐标值
     */
    public final int getAnchorY()
    {
        return anchorY;
    }

    /**
     * 渲染帧
     * @param g 图形上下文
     * @param x 渲染X坐标
     * @param y 渲染Y坐标
     * @param flip 是否翻转
     * @param updateAnchor 是否只更新锚点图层的位置而不绘制
     */
    public final void paint(Graphics g, int x, int y, boolean flip, boolean updateAnchor)
    {
        // 前置检查
        if (this.layer == null)
            return;

        SpriteFrame[] frames = this.layer.frames;
        if (frames == null)
            return;

        if (this.frameIndices == null)
            return;

        // 检查帧索引有效性
        if (frameIndex < 0 || frameIndex >= this.frameIndices.length)
            return;

        // Nothing is drawn if any of these is null: the layer, its frame list, frameIndices or the
        // chosen frame. Nothing is drawn either if frameIndex falls outside frameIndices.
        SpriteFrame frame = frames[MathUtil.unsigned(this.frameIndices[frameIndex])];
        if (frame == null)
            return;

        // 计算渲染位置
        int posX, posY;
        // Flipping mirrors only horizontal offsets, e.g. x 100 and offsetX 5 give 95 when flipped
        // and 105 otherwise; offsetY is always added.
        if (flip)
        {
            posX = x - this.offsetX;
        }
        else
        {
            posX = x + this.offsetX;
        }

        posY = y + this.offsetY;

        // 处理锚点更新
        if (updateAnchor)
        {
            Animation layer = this.layer;
            boolean flipState = flip;
            int posYVal = posY;
            int posXVal = posX;
            SpriteFrame frameObj = frame;

            SpriteData[] sprites;
            // Without sprite data or part ids, the anchors keep their previous positions.
            if ((sprites = layer.sprites) == null || frameObj.spriteIds == null)
                return;

            Animation anchorLayerA = layer.anchorA;
            Animation anchorLayerB = layer.anchorB;
            int count = frameObj.spriteIds.length;

            for (int i = 0; i < count; i++)
            {
                SpriteData d;
                // Only parts whose SpriteData id divided by 1000 equals 6 act as anchor markers,
                // e.g. id 6012. Every other part is skipped in this mode.
                if ((d = sprites[frameObj.spriteIds[i]]) == null ||
                        d.getId() / 1000 != 6)
                    continue;

                // 计算锚点坐标
                if (flipState)
                {
                    posXVal -= frameObj.offsetXs[i];
                }
                else
                {
                    posXVal += frameObj.offsetXs[i];
                }

                // This adds a single part offset to the frame position, because the loop returns
                // after the first marker.
                posYVal += frameObj.offsetYs[i];

                if (anchorLayerA != null)
                {
                    anchorLayerA.setPosition(posXVal, posYVal);
                }

                if (anchorLayerB != null)
                {
                    anchorLayerB.setPosition(posXVal, posYVal);
                }
                // Both anchors get the same point, and later marker parts in the same frame are
                // ignored.
                return;
            }
        }
        else
        {
            // 正常渲染
            Animation layer = this.layer;
            boolean flipState = flip;
            int posYVal = posY;
            int posXVal = posX;
            Graphics gObj = g;
            SpriteFrame frameObj = frame;

            SpriteData[] sprites;
            if ((sprites = layer.sprites) == null || frameObj.spriteIds == null)
                return;

            int count = frameObj.spriteIds.length;
            for (int i = 0; i < count; i++)
            {
                SpriteData d;
                // Null sprite entries are skipped. The rest are drawn in part order, so a later
                // part covers an earlier one where they overlap.
                if ((d = sprites[frameObj.spriteIds[i]]) == null)
                    continue;

                // 获取绘制参数
                byte fn = frameObj.frameNums[i];
                byte md = frameObj.modes[i];

                // 计算最终坐标
                int finalX;
                if (flipState)
                {
                    finalX = posXVal - frameObj.offsetXs[i];
                }
                else
                {
                    finalX = posXVal + frameObj.offsetXs[i];
                }

                int finalY = posYVal + frameObj.offsetYs[i];

                // 渲染精灵
                d.draw(gObj, fn, finalX, finalY, flipState, md, 3);
            }
        }
    }
}
