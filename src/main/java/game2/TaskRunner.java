/*
 * Steps one actor's action across frames. tick starts an animation chosen by the kind's low bits
 * and waits for it to finish. It then either plays a particle effect toward the hosts or applies
 * copies of the start and end icons to each host, and finally adds the queued effects to the
 * scene. tick is called repeatedly and returns true once the sequence has emptied, or at once if
 * the context, player or sequence is missing.
 */
package game2;

import java.util.Vector;

public final class TaskRunner {
   private BattleScene context;
   private Player2 player;
   private Player2[] hosts;
   private int kind;
   private byte retryMode;
   private Icon startStep;
   private Icon endStep;
   private Icon pendingStep;
   private ParticleEffect activeTask;
   private Vector pending;
   /**
    * 0 starts the animation, 1 waits for it, 2 waits on the applied icon, 3 follows the particle
    * effect, and 4 waits for the sequence to empty.
    */
   private byte state = 0;

   public TaskRunner(BattleScene context, Player2 player, Player2[] hosts, byte retryMode, int kind, int startId, int endId, Vector pending) {
      this.context = context;
      this.kind = kind;
      this.retryMode = retryMode;
      // An id of 0 or below leaves the icon null; otherwise an icon already in the scene is
      // reused, and a new one is created only if none is found.
      if(startId > 0) {
         this.startStep = Effect.findSprite(this.context, startId);
         if(this.startStep == null) {
            this.startStep = Icon.create(startId, true);
         }
      }

      if(endId > 0) {
         this.endStep = Effect.findSprite(this.context, endId);
         if(this.endStep == null) {
            this.endStep = Icon.create(endId, true);
         }
      }

      this.pending = pending;
      this.player = player;
      this.hosts = hosts;
   }

   private final void setPendingStep(Icon step) {
      // Only the first icon offered is kept, so state 2 waits on the start copy for the first
      // non-null host.
      if(this.pendingStep == null) {
         this.pendingStep = step;
      }

   }

   public final boolean tick() {
      if(this.context != null && this.player != null && this.player.sequence != null) {
         // With retryMode 0, an empty sequence is given frame 4 on each tick, before the state
         // switch runs.
         if(this.retryMode == 0 && this.player.sequence.frameCount() == 0) {
            this.player.sequence.setFrame(4, -1);
         }

         switch(this.state) {
         case 0:
            switch(GameTables.lowBits(this.kind)) {
            case 0:
               this.player.sequence.setFrame(7, 1);
               break;
            case 1:
               this.player.sequence.setFrame(13, 1);
               break;
            case 2:
               this.player.sequence.setFrame(9, 1);
            }

            this.state = 1;
            break;
         case 1:
            if(isStepDone(this.player.sequence)) {
               byte effectType;
               // The particle path needs a nonzero effect type from the middle bits, a hosts array
               // and a start icon; if any of these is missing, icons are applied directly.
               if((effectType = GameTables.middleBits(this.kind)) != 0 && this.hosts != null && this.startStep != null) {
                  this.activeTask = new ParticleEffect(this.context, effectType, this.player, this.hosts, this.startStep);
                  this.context.addEffect(this.activeTask);
                  this.state = 3;
               } else {
                  if(this.hosts != null) {
                     for(int i = 0; i < this.hosts.length; ++i) {
                        Player2 host;
                        if((host = this.hosts[i]) != null) {
                           Icon startCopy = Icon.create(this.startStep, true);
                           Icon endCopy = Icon.create(this.endStep, true);
                           this.setPendingStep(startCopy);
                           this.setPendingStep(endCopy);
                           Effect.applyEffect(startCopy, 1, host);
                           Effect.applyEffect(endCopy, 1, host);
                        }
                     }
                  }

                  // Queued effects are released at once when no icon was applied or when the low
                  // bits are 2, instead of waiting in state 2.
                  if(this.pendingStep == null || GameTables.lowBits(this.kind) == 2) {
                     this.releasePending();
                  }

                  this.state = 2;
               }
            }
            break;
         case 2:
            if(isStepDone(this.pendingStep)) {
               this.releasePending();
               this.state = 4;
            }
            break;
         case 3:
            if(this.activeTask == null) {
               this.releasePending();
               this.state = 4;
            }

            // When the effect finishes, the queue is released but the runner stays in state 3
            // until the effect has ended.
            if(this.activeTask.isFinished()) {
               this.releasePending();
            }

            if(this.activeTask.hasEnded()) {
               this.releasePending();
               this.state = 4;
            }
            break;
         case 4:
            if(this.player.sequence.frameCount() <= 0) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   private final void releasePending() {
      if(this.context != null && this.pending != null) {
         for(int i = 0; i < this.pending.size(); ++i) {
            Effect effect = (Effect)this.pending.elementAt(i);
            this.context.addEffect(effect);
         }

         // Dropping the list makes later calls add nothing, so each queued effect reaches the
         // scene only once.
         this.pending = null;
      }

   }

   protected static boolean isStepDone(Icon step) {
      if(step == null) {
         return true;
      } else {
         boolean done = false;
         SpriteState spriteState;
         if((spriteState = step.getState()) == null) {
            done = true;
         } else {
            int spriteId;
            if((spriteId = spriteState.getSpriteId()) >= 0) {
               // A step counts as done when it has no state, when its frame equals the sprite id,
               // or when its direction is zero or below; with a negative id only the direction is
               // checked.
               if(spriteState.frame == spriteId || spriteState.dir <= 0) {
                  done = true;
               }
            } else if(spriteState.dir <= 0) {
               done = true;
            }
         }

         return done;
      }
   }
}
