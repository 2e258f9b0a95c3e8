/*
 * Builds a tree of UI components from a binary stream. readEntities reads a count of top-level
 * records, and readEntity reads each record as a kind byte, a keyed table of config ints, a list
 * of setup ops and then its child records, recursing depth-first. createEntity turns the kind into
 * a widget and applies each op by reading that op's operands straight from the same stream, so the
 * byte layout must match the op order exactly. Coordinates in several ops pass through
 * decodeCoord, which adds font height and screen-size fractions packed into the upper digits. The
 * ScreenBuilder host passed down receives every created entity, and children are also attached to
 * their parent when it is a Container.
 */
package game2;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LevelDataReader
{
  /**
   * Decodes a coordinate value that may be relative to the font and screen size.
   *
   * Values below 1000 in magnitude are returned as they are. Otherwise the last three digits
   * are the base value and the digits above them add to it:
   *  - everything above the lowest four of those digits: units of fontHeight to add
   *  - next two digits: numerator and denominator of a fraction of MainCanvas.screenWidth
   *  - last two digits: numerator and denominator of a fraction of MainCanvas.screenHeight
   */
  public static final int decodeCoord(int raw)
  {
    int v = raw;
    // Magnitude is used so negative values unpack the same digit fields; anything from -999 to 999
    // has no packed part and comes back unchanged.
    int packed = Math.abs(v) / 1000;
    if (packed == 0) return v;

    // Java's remainder keeps the sign of raw, so a negative raw gives a negative base while the
    // added terms stay positive; e.g. -5010 gives base -10 and only h2 = 5, so nothing is added
    // and the result is -10.
    int base = v % 1000;

    // Worked example: raw 11203050 gives packed 11203, so p2 = 1, w1 = 1, w2 = 2, h1 = 0, h2 = 3
    // and base = 50; the result is 50 + fontHeight + screenWidth * 1 / 2, and the height term is
    // skipped because h1 is 0.
    int p2 = packed / 10000;
    int t = packed % 10000;

    int w1 = t / 1000;
    int t2 = t % 1000;

    int w2 = t2 / 100;
    int t3 = t2 % 100;

    int h1 = t3 / 10;
    int h2 = t3 % 10;

    int out = base;
    if (p2 > 0) out += p2 * GameUtil.fontHeight;
    // Each fraction needs both digits nonzero, which also keeps the divisor from being zero;
    // multiplying before dividing keeps precision, e.g. width 240 with 1/3 adds 80.
    if (w1 > 0 && w2 > 0) out += MainCanvas.screenWidth * w1 / w2;
    if (h1 > 0 && h2 > 0) out += MainCanvas.screenHeight * h1 / h2;

    return out;
  }

  private static final boolean readBoolean(DataInputStream in) throws IOException
  {
    // Only a byte equal to 1 counts as true; 0 and every other value read as false.
    return (in.readByte() == 1);
  }

  private static final int[] readIntArray(DataInputStream in, boolean scale) throws IOException
  {
    // The length is an unsigned byte, so arrays hold 0 to 255 ints, which follow it back to back.
    int n = in.readByte() & 0xFF;
    int[] arr = new int[n];

    for (int i = 0; i < n; i++)
    {
      arr[i] = in.readInt();
    }

    // With scale set, each element is passed through decodeCoord after all are read, turning
    // packed screen-relative values into pixels.
    if (scale)
    {
      for (int i = 0; i < arr.length; i++)
      {
        arr[i] = decodeCoord(arr[i]);
      }
    }

    return arr;
  }

  /**
   * Creates the widget for kind with the shared cfg table, then reads a signed op count and
   * applies each op; an unknown kind leaves the entity null, and null is returned.
   */
  private static final Component createEntity(ScreenBuilder host, int kind, int[] cfg, DataInputStream in) throws IOException
  {
    Component entity = null;

    switch (kind)
    {
      case 1: entity = new ItemCell(cfg); break;
      case 2: entity = new Choice(cfg); break;
      case 3: entity = new NumberField(cfg); break;
      case 4: entity = new Label(cfg); break;
      case 5: entity = new AnimatedSprite(cfg); break;
      case 6: entity = new MarkerSprite(cfg); break;
      case 7: entity = new BarWidget(cfg); break;
      case 8: entity = new ThreeSlotItem(cfg); break;

      case 50: entity = new Container(cfg); break;
      case 51: entity = new ItemPanel(cfg); break;
      case 52: entity = new PagedTextView(cfg); break;
      case 53: entity = new GridMenu(cfg); break;
    }

    // Signed byte: a count of 128 or more reads as negative and no ops run.
    int ops = in.readByte();

    for (int i = 0; i < ops; i++)
    {
      if (entity == null) continue;

      try
      {
        // Each op starts with its code byte; its operands follow in the order the setter's
        // arguments are written, since Java evaluates arguments left to right.
        int op = in.readByte();

        switch (op)
        {
          // The four padding values are signed bytes, each in -128..127.
          case 0: entity.setPadding(in.readByte(), in.readByte(), in.readByte(), in.readByte()); break;
          // Four packed coordinates, each decoded against font and screen size.
          case 1: entity.setBounds(decodeCoord(in.readInt()), decodeCoord(in.readInt()), decodeCoord(in.readInt()), decodeCoord(in.readInt())); break;
          case 2:
            // Six raw ints, not decoded; only a Container reads them.
            if (entity instanceof Container)
            {
              ((Container)entity).setBounds(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
            }
            break;

          case 3: entity.setValues(readIntArray(in, false)); break;
          // The stored flag means hidden: byte 1 hides the entity, anything else shows it.
          case 4: entity.setVisible(!readBoolean(in)); break;
          case 5: entity.setPosition(decodeCoord(in.readInt()), decodeCoord(in.readInt())); break;
          case 6: entity.setSize(decodeCoord(in.readInt()), decodeCoord(in.readInt())); break;
          case 7: entity.setMinMax(decodeCoord(in.readInt()), decodeCoord(in.readInt())); break;
          case 8: entity.setAnchor(in.readInt(), in.readInt()); break;
          case 9: entity.setMargin(decodeCoord(in.readInt()), decodeCoord(in.readInt())); break;

          case 11:
          case 12:
            // Codes 11 and 12 pick a layout by widget type: an ItemPanel reads an id list, a
            // palette reference and two colours, while a Label reads a string and three ints.
            if (entity instanceof ItemPanel)
            {
              int[] ids = readIntArray(in, false);
              int pageOfs = in.readInt();
              SpriteSheet colors = Painter.toPalette(pageOfs);
              int slotColor = in.readInt();
              int normalColor = in.readInt();
              ((ItemPanel)entity).setItems(ids, colors, slotColor, normalColor);
            }
            else if (entity instanceof Label)
            {
              ((Label)entity).setText(in.readUTF(), in.readInt(), in.readInt(), in.readInt());
            }
            break;

          case 13:
          case 14:
            // Same pattern for 13 and 14: PagedTextView takes one short after the palette, Label
            // takes two.
            if (entity instanceof PagedTextView)
            {
              int[] lines = readIntArray(in, false);
              int paddingPage = in.readInt();
              int textColor = Painter.toPalette(paddingPage);
              ((PagedTextView)entity).setArea(lines, textColor, in.readShort());
            }
            else if (entity instanceof Label)
            {
              Label lab = (Label)entity;
              lab.setArea(readIntArray(in, false), Painter.toPalette(in.readInt()), in.readShort(), in.readShort());
            }
            break;

          // Direct casts like this one throw ClassCastException on another widget type; the catch
          // below swallows it and the loop moves on to the next op.
          case 15:
          {
            SpriteSheet seq = Painter.toPalette(in.readInt());
            ((ItemCell)entity).bind(seq, in.readInt(), in.readInt(), in.readInt());
            break;
          }

          case 16:
          {
            int spriteRef = Painter.toPalette(in.readInt());
            ((Label)entity).setPalette(spriteRef, in.readInt(), in.readInt(), in.readInt());
            break;
          }

          case 17:
            in.readByte(); // value is read and ignored
            break;

          case 18:
            ((Label)entity).setLabels(readIntArray(in, false), readBoolean(in));
            break;

          case 19:
            // Fills a Container from another host child, looked up by the int read here; the id
            // array is decoded as coordinates, the labels are an unsigned count byte then that
            // many UTF strings, and the final int array is read last as the closing argument.
            if (entity instanceof Container)
            {
              Component src = host.getChild(in.readInt());
              Container cont = (Container)entity;
              int columns = in.readInt();
              int[] ids = readIntArray(in, true);

              int labelCount = in.readByte() & 0xFF;
              String[] labels = new String[labelCount];
              for (int p = 0; p < labelCount; p++)
              {
                labels[p] = in.readUTF();
              }

              cont.populate(host, src, columns, ids, labels, readIntArray(in, false));
            }
            break;

          case 21:
          {
            int tone = Painter.toPalette(in.readInt());
            ((Choice)entity).setChoices(tone, in.readInt(), in.readInt());
            break;
          }

          case 22:
            if (entity instanceof Choice)
            {
              int variantType = in.readInt();
              boolean prefixIcon = readBoolean(in);
              boolean outline = readBoolean(in);
              Icon icon = null;
              ((Choice)entity).setSelectable(outline);
              // When no player is set the icon stays null; negative variant values also leave it
              // null, and setSelectable has already run before setIcon.
              if (variantType == 0)
              {
                // 0 means the player's own icon
                Unit u = AccountManager.player;
                if (u != null) icon = Icon.resolve(u.getIcon(), true);
              }
              else if (variantType > 0)
              {
                icon = Icon.resolve(variantType, false);
              }
              ((Choice)entity).setIcon(icon, prefixIcon);
            }
            break;

          case 23: ((Label)entity).setColor(in.readInt()); break;

          case 24:
            if (entity instanceof BarWidget)
            {
              ((BarWidget)entity).setBorderColors(in.readInt(), in.readInt(), in.readInt());
            }
            break;

          case 25:
            if (entity instanceof BarWidget)
            {
              ((BarWidget)entity).setBarColors(in.readInt(), in.readInt(), in.readInt());
            }
            break;

          case 26:
            if (entity instanceof BarWidget)
            {
              ((BarWidget)entity).setValue(in.readInt(), in.readInt());
            }
            break;

          case 27:
            if (entity instanceof PagedTextView)
            {
              PagedTextView ptv = (PagedTextView)entity;
              ptv.setText(in.readUTF(), in.readInt(), in.readInt(), readBoolean(in));
            }
            break;

          case 28:
            if (entity instanceof PagedTextView)
            {
              ((PagedTextView)entity).separatorColor = in.readInt();
            }
            break;

          // The scroller comes from MarkerSprite.create with one byte and four ints read in
          // argument order.
          case 29:
            ((Container)entity).setScroller(MarkerSprite.create(in.readByte(), in.readInt(), in.readInt(), in.readInt(), in.readInt()));
            break;

          case 30:
            ((GridMenu)entity).findChildByTag(in.readInt());
            break;

          case 31:
          {
            SpriteSheet pal = Painter.toPalette(in.readInt());
            ((ItemCell)entity).setCountSource(pal, in.readInt(), in.readInt(), in.readInt(), in.readInt());
            break;
          }

          case 32: ((ItemPanel)entity).setLineColor(in.readInt()); break;

          // One boolean byte sets flag 32 on a Label or centring on an ItemPanel.
          case 33:
            if (entity instanceof Label)
            {
              ((Label)entity).setFlags(32, readBoolean(in));
            }
            else if (entity instanceof ItemPanel)
            {
              ((ItemPanel)entity).setCentered(readBoolean(in));
            }
            break;

          case 34:
            ((PagedTextView)entity).lineSpacing = in.readInt();
            break;

          case 35: ((Label)entity).setAlign(in.readInt()); break;
          case 36: entity.setAltValues(readIntArray(in, false)); break;
          case 37: entity.setIcons(readIntArray(in, false)); break;

          case 38:
            ((AnimatedSprite)entity).setColors(readIntArray(in, false));
            break;

          case 39:
            ((AnimatedSprite)entity).setAltColors(readIntArray(in, false));
            break;

          case 40:
          {
            int base = Painter.toPalette(in.readInt());
            ((NumberField)entity).setColorRange(base, in.readInt(), in.readInt());
            break;
          }

          case 41: ((NumberField)entity).setText(in.readUTF()); break;
          case 42: entity.setHints(readIntArray(in, false)); break;
          // Offsets and spacing are decoded coordinate arrays, unlike the raw arrays of codes 36,
          // 37 and 42.
          case 43: entity.setOffsets(readIntArray(in, true)); break;
          case 44: entity.setSpacing(readIntArray(in, true)); break;

          case 45:
          {
            SpriteSheet rec = Painter.toPalette(in.readInt());
            ((ThreeSlotItem)entity).bind(rec, in.readInt(), in.readInt(), in.readInt());
            break;
          }

          case 46:
            if (entity instanceof BarWidget)
            {
              ((BarWidget)entity).setStyle(in.readInt(), in.readInt(), in.readInt());
            }
            break;

          case 47:
            if (entity instanceof Label)
            {
              ((Label)entity).setFlags(in.readInt(), true);
            }
            break;

          case 48:
            if (entity instanceof ItemPanel)
            {
              ((ItemPanel)entity).setBordered(readBoolean(in));
            }
            break;

          // Unknown op codes read no operands.
          default:
            break;
        }
      }
      catch (Exception localError)
      {
      }
    }

    // Null when the kind was not recognised.
    return entity;
  }

  public static Vector readEntities(ScreenBuilder host, DataInputStream in) throws IOException
  {
    Vector result = new Vector();
    // Signed count byte; values of 128 and up read negative and give an empty Vector.
    int count = in.readByte();

    for (int i = 0; i < count; i++)
    {
      // Each call consumes one full record including its subtree, so the Vector holds only
      // top-level entities in stream order.
      result.addElement(readEntity(host, in));
    }

    return result;
  }

  public static Component readEntity(ScreenBuilder host, DataInputStream in) throws IOException
  {
    int kind = in.readByte();
    // All 21 slots default to 0 except slot 19, which defaults to -1 unless the record sets it.
    int[] cfg = new int[21];
    cfg[19] = -1;

    int cfgCount = in.readByte();

    for (int i = 0; i < cfgCount; i++)
    {
      int key = in.readByte();
      int v = in.readInt();
      // The value is read before the range check, so an out-of-range key still consumes its int
      // and keeps the stream aligned; a repeated key overwrites the earlier value.
      if (key >= 0 && key < cfg.length) cfg[key] = v;
    }

    Component entity = createEntity(host, kind, cfg, in);
    // The entity reaches host before its children are read, so host receives entities in
    // pre-order, parents before descendants.
    if (host != null) host.addChild(entity);

    int children = in.readByte();

    for (int i = 0; i < children; i++)
    {
      // Children are read even when the parent is not a Container, which keeps the stream in step;
      // they still reach host through the recursive call but attach to no parent.
      Component child = readEntity(host, in);
      if (entity instanceof Container) ((Container)entity).addChild(child);
    }

    return entity;
  }
}
