package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One step of a battle's playback in a BattleView, made from the battle commands (Action) of a
 * turn:
 * <ul>
 * <li>kind 1, from a kind-31 command: a unit uses a skill. A TaskRunner plays the unit's
 * animation and the skill's sprites; the command's children become the effects released when
 * the skill hits.</li>
 * <li>kind 2, from a kind-32 command: the unit plays animation <code>amount</code> once.</li>
 * <li>kind 5, from a kind-33/34 command: the new value of a unit's stat rises above the unit for a
 * moment; a unit that falls (code 512, BattleState.knockOut) leaves the field, one raised again
 * (code 18, GameData.applyDirectEffect) comes back.</li>
 * </ul>
 * ParticleEffect adds particles flying between units.
 * <p>
 * The data of a kind-31 command, as Action.createPacket writes it: s8 mode (1 attack, 2 skill,
 * 3 item, 4 running away), a byte of presence bits, the main target slot (bit 1), s8 level (low
 * bits the actor's start animation, bits 3-5 the particle type), u8 units hit, s16 skill id, the
 * s16 item id (bit 4) and the words the unit says (bit 2). The skill's or the item's animation
 * (its id in /ani/, when there is one) plays on the units the command's children hit.
 */
public class Effect
{
   /** How long a stat value stays up, in ticks. */
   private static final int POPUP_TICKS = 12;

   protected BattleView view;
   public byte kind;
   /** Ticks to wait before the effect starts. */
   public int order;
   /** The command the effect plays. */
   public Action action;
   /** The unit that acts. */
   protected Player4 player;
   /** Ticks run so far. */
   protected int counter;
   private boolean finished;
   private TaskRunner runner;
   private boolean started;

   public Effect(BattleView view, byte kind)
   {
      this.view = view;
      this.kind = kind;
   }

   /** The skill effect of a kind-31 command, or null when its data cannot be read. */
   public static Effect create(BattleView view, Action action)
   {
      if(view == null || action == null || action.data == null)
         return null;
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(action.data));
      try
      {
         byte mode = in.readByte();
         int bits = in.readByte();
         int target = MathUtil.hasBit(1, bits) ? in.readByte() : -1;
         int level = in.readByte();
         // This byte is the count of units hit. It is skipped because the hit list is built from
         // the children instead.
         in.readByte();
         short skillId = in.readShort();
         short itemId = MathUtil.hasBit(4, bits) ? in.readShort() : -1;
         String words = MathUtil.hasBit(2, bits) ? in.readUTF() : null;
         Vector pending = new Vector();
         Vector hit = new Vector();
         if(action.children != null)
         {
            // This is shared by every kind-33/34 child of this command, so several values for one
            // unit are staggered instead of stacking. It has 34 entries, one per unit slot, like
            // the scan in findSprite.
            byte[] phase = new byte[34];
            for(int i = 0; i < action.children.length; i++)
            {
               Action child = action.children[i];
               if(child == null)
                  continue;
               Player4 unit = view.getUnit(child.direction);
               // Only stat commands (33 and up) name a hit unit. Duplicates are skipped, so each
               // unit gets the skill's animation once.
               if(child.kind >= 33 && unit != null && !hit.contains(unit))
                  hit.addElement(unit);
               switch(child.kind)
               {
                  case 31:
                  {
                     // A nested kind-31 command becomes an effect of its own, released when this
                     // skill hits.
                     Effect e = create(view, child);
                     if(e != null)
                        pending.addElement(e);
                     break;
                  }
                  case 32:
                  {
                     Effect e = new Effect(view, (byte) 2);
                     e.action = child;
                     pending.addElement(e);
                     break;
                  }
                  case 33:
                  case 34:
                     expand(view, child, phase, pending);
                     break;
               }
            }
         }
         // When no stat command named a unit, the main target slot stands in, so the skill still
         // plays on someone.
         if(hit.size() == 0 && view.getUnit(target) != null)
            hit.addElement(view.getUnit(target));
         Player4[] targets = new Player4[hit.size()];
         hit.copyInto(targets);
         Effect effect = new Effect(view, (byte) 1);
         effect.action = action;
         effect.player = view.getUnit(action.direction);
         effect.runner = new TaskRunner(view, effect.player, targets, mode, level, skillId, itemId, pending);
         if(words != null && effect.player != null)
         {
            // The speech bubble is a third of the screen wide.
            effect.player.speechBubble = new Border(words, GameCanvas.width / 3, 1, 1, true);
            effect.player.speechBubble.applyChange(40);
         }
         return effect;
      }
      catch(Exception e)
      {
         // Short or malformed data ends up here. The caller gets null and skips the command.
         return null;
      }
      finally
      {
         MathUtil.closeQuietly(in);
      }
   }

   /**
    * Adds to out the effect of a kind-33/34 command (a unit's new stat value). phase counts the
    * values already shown for each slot in this batch, so values of one unit come one after the
    * other.
    */
   public static void expand(BattleView view, Action action, byte[] phase, Vector out)
   {
      if(view == null || action == null || out == null)
         return;
      Effect effect = new Effect(view, (byte) 5);
      effect.action = action;
      effect.player = view.getUnit(action.direction);
      int slot = action.direction;
      // A slot outside 0 to 33 gets no stagger, and its order stays 0.
      if(phase != null && slot >= 0 && slot < phase.length)
      {
         // Each further value of a slot waits half a popup longer. For example, phase 0, 1, 2
         // gives order 0, 6, 12 ticks, so each value overlaps the previous one by half.
         effect.order = phase[slot] * (POPUP_TICKS / 2);
         phase[slot]++;
      }
      out.addElement(effect);
   }

   /**
    * A sprite with the given id already attached to one of the view's units, or null. Skill
    * sprites are loaded once per view this way.
    */
   public static Sprite findSprite(BattleView view, int id)
   {
      if(view == null)
         return null;
      // This scans the 34 unit slots of the view.
      for(int i = 0; i < 34; i++)
      {
         Player4 unit = view.getUnit(i);
         if(unit == null || unit.overlays == null)
            continue;
         for(int k = 0; k < unit.overlays.size(); k++)
         {
            Sprite sprite = (Sprite) unit.overlays.elementAt(k);
            if(sprite != null && sprite.getSpriteId() == id)
               return sprite;
         }
      }
      return null;
   }

   /**
    * Puts sprite on unit, playing repeat times, facing the way the unit faces; the view draws and
    * updates it with the unit and drops it once it has played.
    */
   public static void attach(Sprite sprite, int repeat, Player4 unit)
   {
      if(sprite == null || unit == null)
         return;
      sprite.setRepeat(repeat);
      sprite.setActive(true);
      if(unit.sprite != null)
      {
         sprite.setFlipped(unit.sprite.isFlipped());
         sprite.setPosition(unit.sprite.posX, unit.sprite.posY);
      }
      unit.overlays.addElement(sprite);
   }

   /** Runs one tick of the effect. */
   public void update()
   {
      if(this.finished)
         return;
      // The wait runs down before counter moves, so counter 1 is always the first live tick.
      if(this.order > 0)
      {
         this.order--;
         return;
      }
      this.counter++;
      switch(this.kind)
      {
         case 1:
            // With no runner the effect ends at once. Otherwise it ends when tick() reports true.
            if(this.runner == null || this.runner.tick())
               finish();
            break;
         case 2:
            // The animation starts once. The effect ends when the sprite has nothing left to play.
            if(!this.started)
            {
               this.started = true;
               if(this.player == null && this.action != null)
                  this.player = this.view.getUnit(this.action.direction);
               if(this.player != null && this.player.sprite != null && this.action != null)
                  this.player.sprite.play(this.action.amount, 1);
            }
            if(this.player == null || this.player.sprite == null || this.player.sprite.count() <= 0)
               finish();
            break;
         default:
            // Visibility changes only on the first live tick. Code 512 is tested before 18, so a
            // knock-out always hides the unit.
            if(this.counter == 1 && this.player != null && this.player.sprite != null && this.action != null)
            {
               if((this.action.progress & 512) != 0)
                  this.player.sprite.setVisible(false);
               else if(this.action.progress == 18)
                  this.player.sprite.setVisible(true);
            }
            // The value stays up for 12 ticks after its wait.
            if(this.counter >= POPUP_TICKS)
               finish();
            break;
      }
   }

   /** Draws the effect; only a stat value shows anything of its own. */
   public void paint(Graphics g)
   {
      if(this.finished || this.order > 0 || this.kind != 5 || this.action == null)
         return;
      Player4 unit = this.player;
      if(unit == null || unit.sprite == null)
         return;
      int code = this.action.progress;
      // A unit that falls shows no number.
      if((code & 512) != 0)
         return;
      int color;
      // The bits are tested in priority order: 16 is green, 64 yellow, 8 orange, and anything else
      // red. A kind-34 command is always drawn white.
      if((code & 16) != 0)
         color = 0x00FF00;
      else if((code & 64) != 0)
         color = 0xFFFF00;
      else if((code & 8) != 0)
         color = 0xFFA500;
      else
         color = 0xFF0000;
      if(this.action.kind == 34)
         color = 0xFFFFFF;
      int x = unit.sprite.posX;
      // The text starts 40 pixels above the unit and rises 2 pixels a tick, so it is 42 above at
      // tick 1 and 64 above at tick 12.
      int y = unit.sprite.posY - 40 - this.counter * 2;
      Painter.drawText(g, 0, color, String.valueOf(this.action.targetId), x, y, Graphics.BOTTOM | Graphics.HCENTER);
   }

   public final boolean isFinished()
   {
      return this.finished;
   }

   /** Ends the effect; the view drops it on its next tick. */
   protected final void finish()
   {
      this.finished = true;
   }
}
