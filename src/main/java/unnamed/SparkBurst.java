package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SparkBurst extends Action {
    private Animation particleTemplate;
    private BattleUnit[] sourceArray;
    private Vector particles = new Vector();
    private Animation anchorParticle;
    private Vector sourceList;

    public SparkBurst(BattleCanvas bc, byte sibling, BattleUnit child, BattleUnit[] parent, Animation particle) {
        super(bc, sibling);
        this.source = child;
        this.sourceArray = parent;
        this.particleTemplate = particle;
        this.initParticles();
    }

    private final void initParticles() {
        if(this.mode == 1) {
            return;
        }
        this.sourceList = new Vector();
        if(this.sourceArray == null) {
            return;
        }
        if(this.source == null) {
            return;
        }
        if(this.source.overlay == null) {
            return;
        }
        boolean mirror = Battle.isMirrored(this.source.record);
        for(int i = 0; i < this.sourceArray.length; i++) {
            BattleUnit parent = this.sourceArray[i];
            if(parent == null) {
                continue;
            }
            if(parent.overlay == null) {
                continue;
            }
            Animation particle = Animation.copy(this.particleTemplate, true);
            if(particle == null) {
                continue;
            }
            particle.setLoopCount(1);
            particle.setAutoRemove(true);
            if(this.anchorParticle == null) {
                this.anchorParticle = particle;
            }
            particle.setFlipped(mirror);
            int spX;
            int spY;
            // Mode 2 starts at the source unit, other modes at the screen edge
            if(this.mode == 2) {
                spX = this.source.overlay.x;
                spY = this.source.overlay.y;
            } else {
                spX = mirror ? 0 : GameCanvas.screenWidth;
                spY = parent.overlay.y;
            }
            particle.setPosition(spX, spY);
            this.particles.addElement(particle);
            this.sourceList.addElement(parent);
        }
    }

    public final void update() {
        this.tick++;
        if(this.tick >= 20) {
            finish();
            return;
        }
        switch(this.mode) {
            case '\u0001':
                if(this.source == null || this.tick >= 5) {
                    break;
                }
                for(int i = 0; i < 3; i++) {
                    Animation p = Animation.copy(this.particleTemplate, true);
                    if(p == null) {
                        continue;
                    }
                    p.setLoopCount(1);
                    p.setAutoRemove(true);
                    if(Battle.isMirrored(this.source.record)) {
                        p.setFlipped(true);
                    }
                    int nx = MathUtil.random(30, this.canvas.width - 60);
                    int ny = MathUtil.random(this.canvas.getRowY(0, 1), this.canvas.height - 40);
                    p.setPosition(nx, ny);
                    this.particles.addElement(p);
                    if(this.tick == 4 && this.anchorParticle == null) {
                        this.anchorParticle = p;
                    }
                }
                break;
            case '\u0002':
            case '\u0003':
                // Move each particle towards its target unit
                for(int i = this.particles.size() - 1; i >= 0; i--) {
                    Animation p = (Animation)this.particles.elementAt(i);
                    if(p == null) {
                        continue;
                    }
                    BattleUnit parent = null;
                    if(i < this.sourceList.size()) {
                        parent = (BattleUnit)this.sourceList.elementAt(i);
                    }
                    if(parent == null) {
                        continue;
                    }
                    if(parent.overlay == null) {
                        continue;
                    }
                    int tx = parent.overlay.x;
                    int ty = parent.overlay.y;
                    p.x = (short)MathUtil.approach(p.x, tx, true);
                    p.y = (short)MathUtil.approach(p.y, ty, true);
                }
                break;
        }
        for(int i = this.particles.size() - 1; i >= 0; i--) {
            Animation p = (Animation)this.particles.elementAt(i);
            if(p == null) {
                continue;
            }
            p.nextFrame();
            if(!p.isPlaying()) {
                this.particles.removeElement(p);
                if(this.sourceList != null && i < this.sourceList.size()) {
                    this.sourceList.removeElementAt(i);
                }
            }
        }
        if(this.particles.size() <= 0) {
            finish();
        }
    }

    public final boolean checkTrigger() {
        if(this.anchorParticle == null) {
            return false;
        }
        if(this.timeline.isFinished(this.anchorParticle)) {
            this.anchorParticle = null;
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        for(int i = this.particles.size() - 1; i >= 0; i--) {
            Animation p = (Animation)this.particles.elementAt(i);
            if(p == null) {
                continue;
            }
            p.draw(g, 0, 0);
        }
    }
}
