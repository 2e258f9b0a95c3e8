/*
 * Draws three frames from one sprite sheet inside a panel. bind stores the sheet, the three frame
 * ids and, as slotWidth, a value the sheet returns for the first id. paint draws the first frame
 * at the origin, draws the second at the same spot clipped to slotWidth, and draws the third
 * offset by slotWidth. It then resets the clip.
 */
package game2;

import javax.microedition.lcdui.Graphics;

public final class ThreeSlotItem extends Widget implements Renderable {
    private SpriteSheet source;
    private int cachedValue;
    private int firstId;
    private int secondId;
    private int thirdId;
    private int slotWidth;

    public ThreeSlotItem(int[] rawFields) {
        super(rawFields);
        setKind(8);
    }

    /**
     * The panel uses layout[6] and layout[7] alone, while the frames add the layout[17] and
     * layout[18] offsets.
     */
    public final void paint() {
        Graphics g = MainCanvas.graphics;
        int x = this.layout[6];
        int y = this.layout[7];
        int width = this.layout[4];
        int height = this.layout[5];
        g.setClip(x, y, width, height);

        Painter.drawPanel(g, x, y, width, height, this.frameStyle, this.getFrameState(), this.getFrameColor(), null, -1, -1);

        if (source != null) {
            int baseX = this.layout[17] + this.layout[6];
            int baseY = this.layout[18] + this.layout[7];
            int centerY = baseY + this.layout[5] / 2;

            // First slot
            source.drawFrame(g, firstId, baseX, centerY, 0, 6);

            // Second slot
            g.setClip(baseX, this.layout[7], this.slotWidth, this.layout[5]);
            // The clip limits the second frame to slotWidth pixels from baseX. With slotWidth 20,
            // a 50-wide second frame shows only 20 pixels over the first.
            source.drawFrame(g, secondId, baseX, centerY, 0, 6);

            // Reset clip for third slot
            g.setClip(x, y, width, height);
            source.drawFrame(g, thirdId, baseX + this.slotWidth, centerY, 0, 3);
        }

        // The clip returns to the full screen so other widgets draw unclipped.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public final void bind(SpriteSheet source, int skillIndex, int skillLevel, int specialSkillIndex) {
        this.source = source;
        this.firstId = skillIndex;
        this.secondId = skillLevel;
        this.thirdId = specialSkillIndex;
        if (source != null) {
            // Cached, also as slotWidth, only when a source is given; else the old values stay.
            this.cachedValue = source.isTypeFive(skillIndex);
            this.slotWidth = this.cachedValue;
        }
    }

    /**
     * slotWidth is copied; bind sets it to the first frame's width.
     */
    public final Widget copy() {
        int[] attrs = this.getRawFields();
        ThreeSlotItem duplicate = new ThreeSlotItem(attrs);
        super.copyBaseTo(duplicate);
        duplicate.cachedValue = this.cachedValue;
        duplicate.slotWidth = this.slotWidth;
        duplicate.source = this.source;
        duplicate.firstId = this.firstId;
        duplicate.secondId = this.secondId;
        duplicate.thirdId = this.thirdId;
        return duplicate;
    }
}
