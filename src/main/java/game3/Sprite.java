package game3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: frame sheets (SpriteSheet), the frames built from pieces of them
 * (SlotTable) and the actions that play those frames in sequence (SpriteAnimator). Map units,
 * battle units, effects and markers are drawn with it.
 * <p>
 * Animation data comes from the /ani/ packs (ResourceLoader.loadEffectFrame) or, for ids the
 * server sends, from ResourceCache. Its layout:
 * <pre>
 * u8 sheetCount, then per sheet: s8 slot id, s16 sheet id
 * u8 frameCount, then per frame: one SlotTable record (SlotTable.load)
 * u8 actionCount, then per action: u8 stepCount, per step: s8 frame, s8 ticks, s8 dx, s8 dy;
 *    then s8 hit step (-1 for none)
 * </pre>
 * A sheet id the server sent is taken from ResourceCache's second table (frame data and image
 * data); other sheets come from the /ani/ packs.
 */
public final class Sprite
{
   /** Parsed animations by id; copies share their data. */
   private static Hashtable templates;

   /**
    * Stored as a short, so an id above 32767 wraps when cast in the constructor.
    */
   private short spriteId;
   /** The sheets pieces are cut from, by slot. */
   SpriteSheet[] sheets;
   /** The frames: which pieces of which sheet go where. */
   SlotTable[] slots;
   /** Action templates: per step the frame, ticks, and x and y offset. */
   private SpriteAnimator[] actions;

   /** Drawn over the sprite at its anchor point (a sheet with an id in the 6000s). */
   public Sprite overlay;
   /** Drawn under the sprite at its anchor point. */
   public Sprite shadow;
   /** Sprite drawn under this one at the same point (the mount of a rider). */
   public Sprite linkedSprite;

   public short posX;
   public short posY;

   /** The picture of a sprite made from one image (fromImage) instead of an animation. */
   private Image image;
   /**
    * Play state of this sprite alone; its anchor field counts the plays left: positive for a
    * finite count, negative for a loop, 0 once played out.
    */
   private SpriteAnimator animator;
   /** The looping action to go back to when the queued ones have played; -1 for none. */
   private int loopAction = -1;
   /** Queued actions, each an int[]{action, repeat}. */
   private Vector queue = new Vector();
   private boolean flipped;
   private boolean hidden;
   private boolean visible = true;
   private boolean faded;
   /** A centred sprite is drawn with the middle of its picture at its position. */
   private boolean centered;
   private boolean alive = true;
   private int ticks;

   /**
    * The template cache exists from class load, so load can cache before any explicit setup.
    */
   static
   {
      Static.regClass(32);
      cinitclone();
   }

   public static void cinitclone()
   {
      templates = new Hashtable();
   }

   /**
    * With the cache dropped, template neither finds nor stores entries, so every load parses its
    * data again until cinitclone runs.
    */
   public static void clears()
   {
      templates = null;
   }

   private Sprite(int id)
   {
      this.spriteId = (short) id;
   }

   // ---- making sprites ----

   /**
    * The animation id, facing right when flipped is set, playing action 0. Null when there is no
    * data for the id.
    */
   public static Sprite load(int id, boolean flipped)
   {
      // The template is shared by every sprite of this id and never gets an animator, so the copy
      // starts with none and needs playAction.
      Sprite template = template(id);
      if(template == null)
         return null;
      Sprite sprite = copy(template, flipped);
      sprite.playAction(0);
      return sprite;
   }

   /**
    * A unit's sprite: animation code, its sheets recoloured by variant (the palette of the sheet
    * variant ids after the base id), and attributes, when positive, the id of an animation drawn
    * over it.
    */
   public static Sprite createUnit(int code, int variant, int attributes, boolean flipped)
   {
      Sprite sprite = load(code, flipped);
      if(sprite == null)
         return null;
      // Only variants 1 to 3 recolour, and only sheets whose id is 1 more than a multiple of 4
      // count as base ids; base 5 with variant 2 loads sheet 7.
      if(variant > 0 && variant <= 3 && sprite.sheets != null)
      {
         // A new array, because sheets is shared with the template and its other copies;
         // recolouring in place would change every sprite of this id.
         SpriteSheet[] recoloured = new SpriteSheet[sprite.sheets.length];
         for(int i = 0; i < recoloured.length; i++)
         {
            SpriteSheet sheet = sprite.sheets[i];
            recoloured[i] = sheet;
            if(sheet == null)
               continue;
            int id = sheet.getId() + variant;
            if(((sheet.getId() - 1) & 3) == 0 && ResourceLoader.isSupportedId(id))
            {
               SpriteSheet other = SpriteSheet.load("/ani/", (short) id, true, null, null);
               // When the variant sheet is missing the base sheet stays, so the unit still draws.
               if(other != null)
                  recoloured[i] = other;
            }
         }
         sprite.sheets = recoloured;
      }
      if(attributes > 0)
         sprite.overlay = load(attributes, flipped);
      return sprite;
   }

   /** A vehicle's sprite with its passenger's sprite sitting at the vehicle's anchor point. */
   public static Sprite createComposite(MapObject vehicle, MapObject passenger)
   {
      Sprite sprite = createUnit(vehicle.spriteCode, vehicle.variant, vehicle.attributes, false);
      if(sprite != null && passenger != null)
         sprite.overlay = createUnit(passenger.spriteCode, passenger.variant, passenger.attributes, false);
      return sprite;
   }

   /**
    * A copy sharing the source's data but with its own position and play state, facing right
    * when flipped is set. It starts the source's current action from the first step.
    */
   public static Sprite copy(Sprite source, boolean flipped)
   {
      if(source == null)
         return null;
      Sprite sprite = new Sprite(source.spriteId);
      sprite.sheets = source.sheets;
      sprite.slots = source.slots;
      sprite.actions = source.actions;
      // Overlay and shadow get their own copies, and so their own play state; linkedSprite is not
      // carried over.
      sprite.overlay = copy(source.overlay, flipped);
      sprite.shadow = copy(source.shadow, flipped);
      sprite.posX = source.posX;
      sprite.posY = source.posY;
      sprite.flipped = flipped;
      sprite.hidden = source.hidden;
      sprite.visible = source.visible;
      sprite.faded = source.faded;
      sprite.image = source.image;
      sprite.centered = source.centered;
      sprite.loopAction = source.loopAction;
      // On an animator curFrame holds the action number and anchor the plays left, so the copy
      // replays the source's action with its remaining count; 0 becomes one play in start.
      if(source.animator != null)
         sprite.start(source.animator.curFrame, source.animator.anchor);
      return sprite;
   }

   /** A sprite that shows one image; null for no image. */
   public static Sprite fromImage(Image image)
   {
      if(image == null)
         return null;
      // Id -1 and no actions: only the image path of draw and getWidth applies.
      Sprite sprite = new Sprite(-1);
      sprite.image = image;
      return sprite;
   }

   /** The picture shown in place of one that is still being loaded (Painter.objectImage). */
   public static Sprite loadingIcon()
   {
      return fromImage(Painter.objectImage);
   }

   private static Sprite template(int id)
   {
      Integer key = new Integer(id);
      // The cache is null after clears.
      Sprite template = templates == null ? null : (Sprite) templates.get(key);
      if(template != null)
         return template;
      // The /ani/ packs win over ResourceCache when both hold the id.
      byte[] data = ResourceLoader.loadEffectFrame(id);
      if(data == null)
      {
         ResourceCache entry = ResourceCache.get(id);
         if(entry != null)
            data = entry.data;
      }
      if(data == null)
         return null;
      template = new Sprite(id);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try
      {
         template.read(in);
      }
      catch(Exception e)
      {
         // A parse failure is not cached, so the next load of this id reads the data again.
         return null;
      }
      finally
      {
         MathUtil.closeQuietly(in);
      }
      if(templates != null)
         templates.put(key, template);
      return template;
   }

   private void read(DataInputStream in) throws IOException
   {
      // Counts are unsigned bytes, 0 to 255.
      int sheetCount = in.readByte() & 0xFF;
      byte[] slotMap = new byte[sheetCount];
      this.sheets = new SpriteSheet[sheetCount];
      for(int i = 0; i < sheetCount; i++)
      {
         // The slot id of each sheet, which SlotTable.load uses to map its pieces onto sheets.
         slotMap[i] = in.readByte();
         short sheetId = in.readShort();
         // A server-sent sheet brings its frame and image data from ResourceCache instead of the
         // packs.
         ResourceCache extra = ResourceCache.getExtra(sheetId);
         if(extra != null)
            this.sheets[i] = SpriteSheet.load("/ani/", sheetId, true, extra.data, extra.extraData);
         else
            this.sheets[i] = SpriteSheet.load("/ani/", sheetId, true, null, null);
      }
      int frameCount = in.readByte() & 0xFF;
      this.slots = new SlotTable[frameCount];
      for(int i = 0; i < frameCount; i++)
      {
         this.slots[i] = new SlotTable();
         this.slots[i].load(in, slotMap, this);
      }
      int actionCount = in.readByte() & 0xFF;
      this.actions = new SpriteAnimator[actionCount];
      for(int i = 0; i < actionCount; i++)
      {
         int steps = in.readByte() & 0xFF;
         SpriteAnimator action = new SpriteAnimator();
         // Per step: frameTable holds the frame, layers the ticks, flipData the x offset and
         // indexData the y offset.
         action.frameTable = new byte[steps];
         action.layers = new byte[steps];
         action.flipData = new byte[steps];
         action.indexData = new byte[steps];
         for(int k = 0; k < steps; k++)
         {
            action.frameTable[k] = in.readByte();
            action.layers[k] = in.readByte();
            action.flipData[k] = in.readByte();
            action.indexData[k] = in.readByte();
         }
         // frameIndex holds the hit step, -1 for none.
         action.frameIndex = in.readByte();
         // On a template curFrame is the action's own index.
         action.curFrame = i;
         this.actions[i] = action;
      }
   }

   // ---- playing ----

   /** Starts action (looping with repeat -1); false when the sprite has no such action. */
   private boolean start(int action, int repeat)
   {
      // On false the current animator, queue and loopAction stay as they were.
      if(this.actions == null || action < 0 || action >= this.actions.length || this.actions[action] == null)
         return false;
      SpriteAnimator template = this.actions[action];
      SpriteAnimator a = new SpriteAnimator();
      a.frames = this;
      a.curFrame = action;
      a.frameIndex = template.frameIndex;
      a.frameTable = template.frameTable;
      a.layers = template.layers;
      a.flipData = template.flipData;
      a.indexData = template.indexData;
      // A repeat of 0 still plays once; a negative one is never counted down, so it loops. Repeat
      // must fit a byte.
      a.anchor = (byte) (repeat == 0 ? 1 : repeat);
      a.resetState();
      this.animator = a;
      // Applied now so the first step's offset shows before the first update.
      applyStepOffset();
      // Only a looping action becomes the one to return to; a finite one keeps the earlier
      // loopAction.
      if(repeat < 0)
         this.loopAction = action;
      this.alive = true;
      return true;
   }

   /** Plays action over and over from now on; false when the sprite has no such action. */
   public final boolean playAction(int action)
   {
      // Queued actions are dropped so the new loop starts at once and nothing follows it.
      this.queue.removeAllElements();
      return start(action, -1);
   }

   /**
    * Plays action repeat times (-1: for ever). It starts at once when nothing else is playing
    * (or only a looping action); otherwise it waits until the actions before it have played.
    */
   public final void play(int action, int repeat)
   {
      // A looping current action (anchor below 0) never ends, so a queued action would never play;
      // it starts at once, and loopAction brings the loop back afterwards.
      if(this.animator == null || this.animator.anchor < 0 || !this.alive)
      {
         start(action, repeat);
         return;
      }
      this.queue.addElement(new int[]{action, repeat});
   }

   /** Actions still to play: the queued ones, and the current one unless it loops. */
   public final int count()
   {
      int n = this.queue.size();
      // A looping or played-out current action is not counted.
      if(this.animator != null && this.alive && this.animator.anchor > 0)
         n++;
      return n;
   }

   /**
    * How many more times the current action plays (-1: for ever). A sprite told to play a
    * number of times stops after them (isAlive turns false) instead of going back to a looping
    * action.
    */
   public final void setRepeat(int repeat)
   {
      if(this.animator == null)
         return;
      this.animator.anchor = (byte) repeat;
      // A finite count clears loopAction, so the sprite stops after it instead of going back to a
      // loop.
      this.loopAction = repeat < 0 ? this.animator.curFrame : -1;
   }

   /**
    * true restarts the current action from its first step; false stops it on the step it shows
    * and drops the queued actions, so the next play starts at once.
    */
   public final void setActive(boolean active)
   {
      if(!active)
      {
         this.queue.removeAllElements();
         // The animator stays, so draw keeps showing the current step; only update stops.
         this.alive = false;
         return;
      }
      if(this.animator != null)
      {
         this.animator.resetState();
         // A played-out action gets one more pass; any other count is kept.
         if(this.animator.anchor == 0)
            this.animator.anchor = 1;
         applyStepOffset();
         this.alive = true;
      }
   }

   /** False once a non-looping action has played out and nothing else is queued. */
   public final boolean isAlive()
   {
      return this.alive;
   }

   public final SpriteAnimator getAnimator()
   {
      return this.animator;
   }

   /** Advances the animation by one tick. */
   public final void update()
   {
      // Counts even while stopped; it drives the faded blinking.
      this.ticks++;
      // Overlay and shadow advance before the early return, so they keep animating when this
      // sprite is stopped.
      if(this.overlay != null)
         this.overlay.update();
      if(this.shadow != null)
         this.shadow.update();
      SpriteAnimator a = this.animator;
      if(a == null || !this.alive || a.frameTable == null || a.frameTable.length == 0)
         return;
      a.phase++;
      // A step with 0 or negative ticks lasts one tick; a step with 3 ticks shows for 3 updates.
      int duration = a.frame < a.layers.length ? a.layers[a.frame] : 1;
      if(duration < 1)
         duration = 1;
      if(a.phase < duration)
         return;
      a.phase = 0;
      a.frame++;
      if(a.frame >= a.frameTable.length)
      {
         // Repeat 2 gives anchor 2: the first pass ends at 1 and loops, the second ends at 0 and
         // moves on. A negative anchor never reaches 0.
         if(a.anchor > 0)
            a.anchor--;
         if(a.anchor == 0)
         {
            // Holds the last step so a stopped sprite keeps its final picture and frame stays
            // within the table.
            a.frame = (short) (a.frameTable.length - 1);
            nextAction();
            return;
         }
         a.frame = 0;
      }
      applyStepOffset();
   }

   private void nextAction()
   {
      // Queued actions the sprite lacks are skipped.
      while(this.queue.size() > 0)
      {
         int[] next = (int[]) this.queue.elementAt(0);
         this.queue.removeElementAt(0);
         if(start(next[0], next[1]))
            return;
      }
      if(this.loopAction >= 0 && start(this.loopAction, -1))
         return;
      this.alive = false;
   }

   private void applyStepOffset()
   {
      SpriteAnimator a = this.animator;
      // Frame is kept in range by update; the guard covers an empty step table.
      if(a.frame >= 0 && a.frame < a.frameTable.length)
      {
         a.offsetX = a.flipData[a.frame];
         a.offsetY = a.indexData[a.frame];
      }
   }

   // ---- state ----

   public final int getSpriteId()
   {
      return this.spriteId;
   }

   public final void setPosition(int x, int y)
   {
      this.posX = (short) x;
      this.posY = (short) y;
   }

   /** A flipped sprite faces the other way (its pieces are mirrored about x). */
   public final void setFlipped(boolean flipped)
   {
      this.flipped = flipped;
      if(this.overlay != null)
         this.overlay.setFlipped(flipped);
      if(this.shadow != null)
         this.shadow.setFlipped(flipped);
   }

   public final boolean isFlipped()
   {
      return this.flipped;
   }

   /** Marks the sprite as one its owner draws separately (on top, sorted by y). */
   public final void setHidden(boolean hidden)
   {
      this.hidden = hidden;
   }

   public final boolean isHidden()
   {
      return this.hidden;
   }

   /** An invisible sprite keeps animating but draws nothing. */
   public final void setVisible(boolean visible)
   {
      this.visible = visible;
   }

   /** A faded sprite is drawn on every other tick only, so it shows half-transparent. */
   public final void setFaded(boolean faded)
   {
      this.faded = faded;
   }

   /**
    * A centred sprite is drawn with the middle of its picture at its position; otherwise its
    * position is the point the animation is drawn around (the feet of a unit).
    */
   public final void setCentered(boolean centered)
   {
      this.centered = centered;
   }

   /** True when the sprite shows one picture only: no action with more than one step. */
   public final boolean isStatic()
   {
      if(this.actions == null)
         return true;
      for(int i = 0; i < this.actions.length; i++)
      {
         if(this.actions[i] != null && this.actions[i].frameTable != null && this.actions[i].frameTable.length > 1)
            return false;
      }
      return true;
   }

   /** Width of the frame now shown, from its leftmost to its rightmost piece. */
   public final int getWidth()
   {
      if(this.image != null)
         return this.image.getWidth();
      int[] box = frameBox();
      return box == null ? 0 : box[2] - box[0];
   }

   /** Height of the frame now shown, from its top to its bottom piece. */
   public final int getHeight()
   {
      if(this.image != null)
         return this.image.getHeight();
      int[] box = frameBox();
      return box == null ? 0 : box[3] - box[1];
   }

   private int[] frameBox()
   {
      SpriteAnimator a = this.animator;
      if(a == null || this.slots == null || a.frameTable == null || a.frame < 0 || a.frame >= a.frameTable.length)
         return null;
      // Frame numbers are unsigned, 0 to 255.
      int index = MathUtil.unsignedByte(a.frameTable[a.frame]);
      if(index >= this.slots.length || this.slots[index] == null || this.slots[index].indices == null)
         return null;
      SlotTable slot = this.slots[index];
      int[] box = null;
      for(int i = 0; i < slot.indices.length; i++)
      {
         int s = slot.indices[i];
         if(this.sheets == null || s < 0 || s >= this.sheets.length || this.sheets[s] == null)
            continue;
         SpriteSheet sheet = this.sheets[s];
         int w = sheet.getFrameX(slot.resolved[i], 0);
         int h = sheet.getFrameY(slot.resolved[i], 0);
         // Each piece is centred on its kinds and counts values; a piece 20 wide at 4 spans x -6
         // to 14.
         int x0 = slot.kinds[i] - w / 2;
         int y0 = slot.counts[i] - h / 2;
         // The box is relative to the anchor point: {left, top, right, bottom}; null when no piece
         // resolves.
         if(box == null)
            box = new int[]{x0, y0, x0 + w, y0 + h};
         else
         {
            box[0] = Math.min(box[0], x0);
            box[1] = Math.min(box[1], y0);
            box[2] = Math.max(box[2], x0 + w);
            box[3] = Math.max(box[3], y0 + h);
         }
      }
      return box;
   }

   // ---- drawing ----

   /** Draws the sprite at its position moved by (dx, dy). */
   public final void draw(Graphics g, int dx, int dy)
   {
      if(!this.visible)
         return;
      // Odd ticks are skipped, so a faded sprite shows every other tick.
      if(this.faded && (this.ticks & 1) != 0)
         return;
      int x = this.posX + dx;
      int y = this.posY + dy;
      if(this.image != null)
      {
         // A plain image stands on its position (bottom centre) unless centred.
         g.drawImage(this.image, x, y, this.centered ? Graphics.VCENTER | Graphics.HCENTER : Graphics.BOTTOM | Graphics.HCENTER);
         return;
      }
      if(this.animator == null)
         return;
      if(this.centered)
      {
         int[] box = frameBox();
         if(box != null)
         {
            // Moves the box centre onto the position, mirrored in x when flipped; box x -10 to 30
            // moves x by 10 left, or 10 right when flipped.
            x -= this.flipped ? -(box[0] + box[2]) / 2 : (box[0] + box[2]) / 2;
            y -= (box[1] + box[3]) / 2;
         }
      }
      if(this.linkedSprite != null)
         this.linkedSprite.draw(g, x - this.linkedSprite.posX, y - this.linkedSprite.posY);
      // the first pass only places the overlay and the shadow at the anchor piece
      this.animator.draw(g, x, y, this.flipped, true);
      // Drawn between the passes, so the shadow lies under the sprite's pieces.
      if(this.shadow != null)
         this.shadow.draw(g, 0, 0);
      this.animator.draw(g, x, y, this.flipped, false);
      // Drawn last, so the overlay lies on top.
      if(this.overlay != null)
         this.overlay.draw(g, 0, 0);
   }
}
