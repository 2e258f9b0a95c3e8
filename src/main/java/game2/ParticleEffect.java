/*
 * Runs a short battle animation built from copies of one template sprite. Type 1 scatters three
 * copies at random positions on each of the first four frames. Other types create one copy per
 * valid target in createSprites, starting at the source's position for type 2 or at the screen
 * edge on the target's row otherwise. Types 2 and 3 move each copy toward its target on every
 * frame. All copies advance their animation each frame, and finished ones are dropped. The effect
 * ends at frame 20 or as soon as no copies remain. checkHit reports true once, when the first
 * created copy has finished its step.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticleEffect extends Effect {


	private Player2[] items;

	private Icon spriteTemplate;

	private Vector sprites = new Vector();
	/**
	 * Target of the sprite at the same index in sprites. The two vectors are kept index-aligned.
	 */
	private Vector sourceItems;
	private Icon mainSprite;

	public ParticleEffect(BattleScene battle, byte type, Player2 source,Player2[] targets, Icon sp) {
	     super(battle,type);
	     this.source = source;
	     this.items = targets;
	     this.spriteTemplate = sp;
	     this.createSprites();
	}

	private final void createSprites() {
		// Type 1 returns before sourceItems is created and leaves it null. update checks for null
		// before removing from it.
		if(type==1){
			return;
		}
		this.sourceItems = new Vector();
		if (this.items == null) return;
		if (this.source == null || this.source.overlay == null) {
			return;
		}
		int x, y;
		boolean mirror = Layout.isMirrored(this.source.side);
		for (int i=0; i<this.items.length; i++) {
			Player2 ct = this.items[i];
			// Targets without an overlay get no sprite, so sprites can be shorter than items.
			if (ct == null || ct.overlay == null) continue;
			Icon newIc = Icon.copy(this.spriteTemplate, true);
			if (newIc == null) continue;

			newIc.setLoopCount(1);
			newIc.setActive(true);

			if (this.mainSprite == null) this.mainSprite = newIc;

			newIc.setFlipped(mirror);
			 if(type==2){
				 x=this.source.overlay.x;
			     y=this.source.overlay.y;
			 }else{
				 // A mirrored source sends sprites in from the left edge, otherwise from the right
				 // edge.
				 if (mirror) x = 0;
			      else x = MainCanvas.screenWidth;
			      y = ct.overlay.y;
			 }
			newIc.setPosition(x, y);
			this.sprites.addElement(newIc);
			this.sourceItems.addElement(ct);
		}
	}

	public final void update() {
	     this.frame++;
	     // frame is incremented before this check, so update runs its logic on frames 1 to 19 and
	     // finishes on frame 20.
	     if (this.frame >= 20) {
	         this.finish();
	         return;
	     }
	     switch (this.type) {
	     case 1:
	    	 // frame < 5 after the increment means frames 1 to 4, which adds at most 12 sprites.
	    	 // The first sprite added on frame 4 becomes the hit sprite.
	    	 if (this.source != null && this.frame < 5) {
	    		 for (int c=0; c<3; c++) {
	    		 Icon newIc = Icon.copy(this.spriteTemplate, true);
	    				 if (newIc == null) continue;

	    				 newIc.setLoopCount(1);
	    				 newIc.setActive(true);

	    				 if (Layout.isMirrored(this.source.side)) newIc.setFlipped(true);
	    				 int px = StringUtil.randomRange(30, this.battle.width - 60);
	    				 int py = StringUtil.randomRange(this.battle.getOffset(0, 1), this.battle.height - 40);
	    				 newIc.setPosition(px, py);

	    				 this.sprites.addElement(newIc);

	    				 if (this.frame == 4 && this.mainSprite == null) this.mainSprite = newIc;
	    		 }
	    	 }
	    	 break;

	     case 2:
	     case 3:

	    	 // move each sprite towards its target
	    	 for (int i=this.sprites.size()-1; i>=0; i--) {
	    		 Icon newIc = (Icon)this.sprites.elementAt(i);
	    		 if (newIc == null) continue;

	    		 Player2 ct = null;
	    		 if (i < this.sourceItems.size()) {
	    			 ct = (Player2)this.sourceItems.elementAt(i);
	    		 }
	    		 if (ct == null || ct.overlay == null) continue;

	    		 int px = ct.overlay.x;
	    		 int py = ct.overlay.y;

	    		 newIc.x = (short)StringUtil.approach(newIc.x, px, true);
	    		 newIc.y = (short)StringUtil.approach(newIc.y, py, true);
	    	 }
	    	 break;
	     }
	    	 // Iterates backward, so removing an element does not skip the next one. The matching
	    	 // target is removed at the same index to keep both vectors aligned.
	    	 for (int i=this.sprites.size()-1; i>=0; i--) {
		    		 Icon newIc = (Icon)this.sprites.elementAt(i);
		    		 if (newIc == null) continue;

		    		 newIc.advanceFrame();

		    		 if (!newIc.isAlive()) {
		    			 this.sprites.removeElement(newIc);
		    			 if (this.sourceItems != null && i < this.sourceItems.size()) {
		    				 this.sourceItems.removeElementAt(i);
		    			 }
		    		 }
		    	 }
		    	 // Ends the effect early once every sprite has finished, and also when none could
		    	 // be created.
		    	 if (this.sprites.size() <= 0) this.finish();
	}

	/**
	 * Returns true only once: mainSprite is cleared on the first completed check, so later calls
	 * return false.
	 */
	public final boolean checkHit() {
	     if (this.mainSprite == null) return false;
	     if (TaskRunner.isStepDone(this.mainSprite)) {
	         this.mainSprite = null;
	         return true;
	     }
	     return false;
	}

	public final void paint(Graphics g) {
	     // Paints from last to first, so earlier-created sprites end up drawn on top.
	     for (int i=this.sprites.size()-1; i>=0; i--) {
	         Icon newIc = (Icon)this.sprites.elementAt(i);
	         if (newIc == null) continue;
	         newIc.paint(g, 0, 0);
	     }
	}
}
