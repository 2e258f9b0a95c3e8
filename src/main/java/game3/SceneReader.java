/*
 * Builds a tree of widgets for a Screen from a binary stream. readElements reads a count of
 * top-level nodes and hands each to readNode, which fills a 21-slot property array from key/value
 * pairs, calls readElement to construct the widget for the node's kind code and apply its list of
 * ops, registers it with the screen, then reads its children recursively and attaches them to
 * LayoutGroup parents. Many coordinates pass through expandValue, which reads GameCanvas.width,
 * GameCanvas.height and ScreenUtil.fontHeight, so those must hold the current screen size and font
 * before reading. Ops 19 and 22 also depend on widgets already registered on the screen and on
 * ActionDispatcher2.player.
 */
package game3;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class SceneReader {
    /**
     * Values of 1000 or more pack screen-relative parts above the low three digits:
     * a line count (times the font height), a width fraction and a height fraction.
     */
    public static final int expandValue(int value) {
        int amount = value;
        int packed;
        // Any value from -999 to 999 has a zero packed part and is returned unchanged, so ordinary
        // pixel values pass straight through.
        if ((packed = Math.abs(value) / 1000) == 0) {
            return amount;
        }
        // The low three digits keep the sign of the input, since Java's remainder follows the
        // dividend, while the packed part comes from the absolute value; so -1200005 gives -5 plus
        // half the width, not minus it.
        int result = amount % 1000;
        int lines = packed / 10000;
        int widthPart = packed % 10000;
        int widthNum = widthPart / 1000;
        int heightPart = widthPart % 1000;
        int widthDen = heightPart / 100;
        int tail = heightPart % 100;
        int heightNum = tail / 10;
        int heightDen = tail % 10;
        // Example: 10000000 has packed 10000, so lines is 1 and the result is exactly one font
        // height.
        if (lines > 0) {
            result += lines * ScreenUtil.fontHeight;
        }
        // A fraction is applied only when both its digits are nonzero, which also avoids dividing
        // by zero. Multiplying before dividing truncates once at the end: with a width of 241, 1/2
        // adds 120, so 1200005 becomes 125.
        if (widthNum > 0 && widthDen > 0) {
            result += GameCanvas.width * widthNum / widthDen;
        }
        if (heightNum > 0 && heightDen > 0) {
            result += GameCanvas.height * heightNum / heightDen;
        }
        return result;
    }

    private static final boolean readFlag(DataInputStream stream) throws IOException {
        // Only a byte of exactly 1 counts as true; 0, 2 or -1 all read as false.
        return stream.readByte() == 1;
    }

    private static final int[] readIntArray(DataInputStream stream, boolean expand) throws IOException {
        // The length is an unsigned byte, so arrays hold 0 to 255 entries, and a zero length
        // yields an empty array with no ints read.
        int[] values = new int[stream.readByte() & 0xff];
        for (int i = 0; i < values.length; i++) {
            values[i] = stream.readInt();
        }
        // Expansion runs after all ints are read, so it changes only the values, never how many
        // bytes are consumed.
        if (expand) {
            for (int i = 0; i < values.length; i++) {
                values[i] = expandValue(values[i]);
            }
        }
        return values;
    }

    /**
     * Builds the widget for a node's kind code from the property array, then applies a list of ops
     * from the stream to it; each op is a key byte followed by a payload whose layout depends on
     * the key and sometimes on the widget's class. Returns null when the kind matches none of the
     * cases.
     */
    private static final Widget readElement(Screen element, int kind, int[] props, DataInputStream stream) throws IOException {
        Widget cell = null;
        switch (kind) {
            case 1: {
                cell = new BadgeSprite(props);
                break;
            }
            case 2: {
                cell = new Avatar(props);
                break;
            }
            case 3: {
                cell = new ValueWidget(props);
                break;
            }
            case 4: {
                cell = new TextWidget(props);
                break;
            }
            case 5: {
                cell = new AnimSprite(props);
                break;
            }
            case 6: {
                cell = new ProgressBar(props);
                break;
            }
            case 7: {
                cell = new ProgressBar2(props);
                break;
            }
            case 8: {
                cell = new ProgressWidget(props);
                break;
            }
            case 50: {
                cell = new LayoutGroup(props);
                break;
            }
            case 51: {
                cell = new ClipPanel(props);
                break;
            }
            case 52: {
                cell = new PagedText(props);
                break;
            }
            case 53: {
                cell = new GridList(props);
                break;
            }
        }
        // The op count is a signed byte, so a stored value above 127 reads as negative and no ops
        // run.
        byte opCount = stream.readByte();
        for (int i = 0; i < opCount; i++) {
            DataInputStream input = stream;
            Widget target = cell;
            Screen screen = element;
            if (target == null) {
                continue;
            }
            // Each op runs in its own try block, so an exception from one op, such as a
            // ClassCastException from a cast to the wrong widget class, ends only that op and the
            // loop goes on to the next.
            try {
                byte key;
                // Keys with no case here, such as 10, 20 or anything above 48, apply nothing to
                // the widget.
                switch (key = input.readByte()) {
                    case 0: {
                        // Four single bytes, unlike op 1, whose four ints each pass through
                        // expandValue.
                        target.setRectBytes(input.readByte(), input.readByte(), input.readByte(), input.readByte());
                        break;
                    }
                    case 1: {
                        target.setBounds(SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()));
                        break;
                    }
                    case 2: {
                        if (!(target instanceof LayoutGroup)) break;
                        ((LayoutGroup)target).setLayout(input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 3: {
                        DataInputStream dataInputStream = input;
                        target.setFrameData(SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 4: {
                        // The stored flag is inverted: a 1 byte hides the widget (flag 16) and any
                        // other value shows it.
                        target.setShown(!SceneReader.readFlag(input));
                        break;
                    }
                    case 5: {
                        target.setLocation(SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()));
                        break;
                    }
                    case 6: {
                        target.setMinSize(SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()));
                        break;
                    }
                    case 7: {
                        target.setMaxSize(SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()));
                        break;
                    }
                    case 8: {
                        // The offset (entries 17 and 18) is passed on raw and is not treated as a
                        // screen-relative value.
                        target.setOffset(input.readInt(), input.readInt());
                        break;
                    }
                    case 9: {
                        target.setSize(SceneReader.expandValue(input.readInt()), SceneReader.expandValue(input.readInt()));
                        break;
                    }
                    // Keys 11 and 12 share one payload whose layout depends on the widget: a
                    // ClipPanel reads an int array, a painter id and two ints, while a TextWidget
                    // reads a UTF string and three ints.
                    case 11:
                    case 12: {
                        if (target instanceof ClipPanel) {
                            DataInputStream dataInputStream = input;
                            int[] items = SceneReader.readIntArray(input, false);
                            int painterId = input.readInt();
                            ((ClipPanel)target).setContent(items, Painter.resolve(painterId), input.readInt(), input.readInt());
                            break;
                        }
                        if (!(target instanceof TextWidget)) break;
                        ((TextWidget)target).setText(input.readUTF(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    // Keys 13 and 14 likewise: a PagedText takes an int array, a painter id and
                    // one short, and a TextWidget the same array and painter id followed by two
                    // shorts.
                    case 13:
                    case 14: {
                        if (target instanceof PagedText) {
                            DataInputStream dataInputStream = input;
                            int[] items = SceneReader.readIntArray(input, false);
                            int painterId = input.readInt();
                            ((PagedText)target).init(items, Painter.resolve(painterId), input.readShort());
                            break;
                        }
                        if (!(target instanceof TextWidget)) break;
                        DataInputStream dataInputStream = input;
                        int[] items = SceneReader.readIntArray(input, false);
                        int painterId = input.readInt();
                        ((TextWidget)target).setContent(items, Painter.resolve(painterId), input.readShort(), input.readShort());
                        break;
                    }
                    case 15: {
                        int painterId = input.readInt();
                        ((BadgeSprite)target).bind(Painter.resolve(painterId), input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 16: {
                        int painterId = input.readInt();
                        ((TextWidget)target).setPainter(Painter.resolve(painterId), input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 17: {
                        // The byte is read and discarded so the stream moves past this op's
                        // payload.
                        input.readByte();
                        break;
                    }
                    case 18: {
                        TextWidget textWidget = (TextWidget)target;
                        DataInputStream dataInputStream = input;
                        textWidget.setContentFlags(SceneReader.readIntArray(input, false), SceneReader.readFlag(input));
                        break;
                    }
                    case 19: {
                        if (!(target instanceof LayoutGroup)) break;
                        // The referenced widget is looked up on the screen by id, so it must have
                        // been registered earlier; readNode registers a node only after
                        // readElement returns, so neither this group nor its children can be found
                        // yet.
                        Widget cell2 = screen.findWidget(input.readInt());
                        LayoutGroup gridContainer = (LayoutGroup)target;
                        int mode = input.readInt();
                        // Only this first int array is expanded; the trailing array passed to
                        // addItems is read raw.
                        int[] items = SceneReader.readIntArray(input, true);
                        // The string count is an unsigned byte, 0 to 255.
                        String[] values = new String[input.readByte() & 0xff];
                        for (int i2 = 0; i2 < values.length; i2++) {
                            values[i2] = input.readUTF();
                        }
                        DataInputStream dataInputStream = input;
                        gridContainer.addItems(screen, cell2, mode, items, values, SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 21: {
                        int painterId = input.readInt();
                        ((Avatar)target).setPart(Painter.resolve(painterId), input.readInt(), input.readInt());
                        break;
                    }
                    case 22: {
                        if (!(target instanceof Avatar)) break;
                        int spriteType = input.readInt();
                        // sprite stays null unless a branch below loads one: a negative type
                        // matches neither branch, and type 0 without a player loads nothing, so
                        // setSprite then receives null with the flag.
                        Sprite sprite = null;
                        // Two flags follow the type in this order: first the one passed to
                        // setSprite, then the mirroring flag, which is applied before the sprite
                        // is chosen.
                        boolean spriteFlag = SceneReader.readFlag(input);
                        boolean mirrored = SceneReader.readFlag(input);
                        ((Avatar)target).setMirrored(mirrored);
                        // type 0 shows the current player's sprite
                        if (spriteType == 0) {
                            if (ActionDispatcher2.player != null) {
                                sprite = Sprite.load(ActionDispatcher2.player.getTemplateId(), true);
                            }
                        } else if (spriteType > 0) {
                            sprite = Sprite.load(spriteType, false);
                        }
                        ((Avatar)target).setSprite(sprite, spriteFlag);
                        break;
                    }
                    case 23: {
                        ((TextWidget)target).setLineCount(input.readInt());
                        break;
                    }
                    case 24: {
                        if (!(target instanceof ProgressBar2)) break;
                        ((ProgressBar2)target).setFillColors(input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 25: {
                        if (!(target instanceof ProgressBar2)) break;
                        ((ProgressBar2)target).setHighlightColors(input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 26: {
                        if (!(target instanceof ProgressBar2)) break;
                        ((ProgressBar2)target).setProgress(input.readInt(), input.readInt());
                        break;
                    }
                    case 27: {
                        if (!(target instanceof PagedText)) break;
                        ((PagedText)target).setText(input.readUTF(), input.readInt(), input.readInt(), SceneReader.readFlag(input));
                        break;
                    }
                    case 28: {
                        if (!(target instanceof PagedText)) break;
                        PagedText pagedText = (PagedText)target;
                        int color = input.readInt();
                        PagedText pagedText2 = pagedText;
                        pagedText.lineColor = color;
                        break;
                    }
                    case 29: {
                        ((LayoutGroup)target).setScrollBar(ProgressBar.create(input.readByte(), input.readInt(), input.readInt(), input.readInt(), input.readInt()));
                        break;
                    }
                    case 30: {
                        ((GridList)target).childById(input.readInt());
                        break;
                    }
                    case 31: {
                        int painterId = input.readInt();
                        ((BadgeSprite)target).setCountDisplay(Painter.resolve(painterId), input.readInt(), input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 32: {
                        ((ClipPanel)target).setUnderlineColor(input.readInt());
                        break;
                    }
                    case 33: {
                        boolean enabled;
                        // Op 33 has two meanings: on a TextWidget it sets or clears flag 32, on a
                        // ClipPanel it sets mirroring; other widgets are left unchanged.
                        if (target instanceof TextWidget) {
                            TextWidget textWidget = (TextWidget)target;
                            enabled = SceneReader.readFlag(input);
                            TextWidget textWidget2 = textWidget;
                            textWidget.setFlag(32, enabled);
                            break;
                        }
                        if (!(target instanceof ClipPanel)) break;
                        ((ClipPanel)target).setMirrored(SceneReader.readFlag(input));
                        break;
                    }
                    case 34: {
                        PagedText pagedText = (PagedText)target;
                        int height = input.readInt();
                        PagedText pagedText2 = pagedText;
                        pagedText.extraHeight = height;
                        break;
                    }
                    case 35: {
                        ((TextWidget)target).setMaxLines(input.readInt());
                        break;
                    }
                    case 36: {
                        DataInputStream dataInputStream = input;
                        target.setValues(SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 37: {
                        DataInputStream dataInputStream = input;
                        target.setFrames(SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 38: {
                        AnimSprite animSprite = (AnimSprite)target;
                        DataInputStream dataInputStream = input;
                        animSprite.setColors(SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 39: {
                        AnimSprite animSprite = (AnimSprite)target;
                        DataInputStream dataInputStream = input;
                        animSprite.setAltColors(SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 40: {
                        int painterId = input.readInt();
                        ((ValueWidget)target).setValueRange(Painter.resolve(painterId), input.readInt(), input.readInt());
                        break;
                    }
                    case 41: {
                        ((ValueWidget)target).setCaption(input.readUTF());
                        break;
                    }
                    case 42: {
                        DataInputStream dataInputStream = input;
                        target.setTable(SceneReader.readIntArray(input, false));
                        break;
                    }
                    case 43: {
                        // Ops 43 and 44 expand their arrays, unlike the raw arrays of ops 3, 36,
                        // 37 and 42.
                        target.setPalette(SceneReader.readIntArray(input, true));
                        break;
                    }
                    case 44: {
                        target.setSteps(SceneReader.readIntArray(input, true));
                        break;
                    }
                    case 45: {
                        int painterId = input.readInt();
                        ((ProgressWidget)target).setValues(Painter.resolve(painterId), input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 46: {
                        if (!(target instanceof ProgressBar2)) break;
                        ((ProgressBar2)target).setStyle(input.readInt(), input.readInt(), input.readInt());
                        break;
                    }
                    case 47: {
                        // Op 47 sets the flag numbered by the int to true; this reader clears a
                        // flag only through op 33, and only flag 32.
                        if (!(target instanceof TextWidget)) break;
                        ((TextWidget)target).setFlag(input.readInt(), true);
                        break;
                    }
                    case 48: {
                        if (!(target instanceof ClipPanel)) break;
                        ((ClipPanel)target).setShowBorder(SceneReader.readFlag(input));
                        break;
                    }
                }
                continue;
            }
            catch (Exception exception) {
                // a property that fails to apply is skipped
            }
        }
        return cell;
    }

    /**
     * Reads a signed-byte count of top-level nodes and returns them in stream order; each entry is
     * a whole subtree and may be null when its kind code is unknown.
     */
    public static Vector readElements(Screen target, DataInputStream stream) throws IOException {
        Vector<Widget> list = new Vector<Widget>();
        byte count = stream.readByte();
        for (int i = 0; i < count; i++) {
            list.addElement(SceneReader.readNode(target, stream));
        }
        return list;
    }

    /**
     * Reads one node depth-first: kind byte, property pairs, ops via readElement, then a
     * signed-byte child count and that many child nodes.
     */
    public static Widget readNode(Screen screen, DataInputStream stream) throws IOException {
        int i;
        byte type = stream.readByte();
        int[] props = new int[21];
        // Slot 19 starts at -1 while the others start at 0, so a node that never sets key 19 hands
        // its widget -1 there.
        props[19] = -1;
        byte count = stream.readByte();
        for (i = 0; i < count; ++i) {
            byte key = stream.readByte();
            int value = stream.readInt();
            // The int is read before the key is checked, so an out-of-range key such as 25 or -3
            // still consumes its four bytes and is then dropped; a repeated key keeps its last
            // value.
            if (key < 0 || key >= props.length) continue;
            props[key] = value;
        }
        Widget cellNode = SceneReader.readElement(screen, type, props, stream);
        // The node is registered before its children are read, so widgets are added to the screen
        // in depth-first pre-order; with a null screen nothing is registered.
        if (screen != null) {
            screen.addWidget(cellNode);
        }
        int childCount = stream.readByte();
        for (i = 0; i < childCount; ++i) {
            Widget childNode = SceneReader.readNode(screen, stream);
            // Children are always read, which keeps the stream in step, but only a LayoutGroup
            // parent keeps them; under other parents they are still registered with the screen but
            // left unattached.
            if (!(cellNode instanceof LayoutGroup)) continue;
            ((LayoutGroup)cellNode).addItem(childNode);
        }
        return cellNode;
    }
}
