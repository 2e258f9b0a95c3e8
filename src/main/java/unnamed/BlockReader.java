/*
 * Builds a tree of widgets from a binary stream: readBlockList reads a count and calls readBlock
 * for each entry, readBlock reads a type byte and sparse parameters, and readBlockBody creates the
 * widget and applies a run of opcode commands to it. readBlock then registers the widget with the
 * screen and reads child blocks recursively, depth first. Every helper advances the same
 * DataInputStream, so the fields must be read in exactly the order they were written. Positions,
 * sizes and some arrays go through decodeValue, which resolves them against the font height and
 * the screen width and height.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds only static methods and no fields; all input comes from the stream, the screen argument
 * and the global screen and font sizes.
 */
public final class BlockReader {
    private static final boolean readBoolean(DataInputStream stream) throws IOException {
        // Only a byte of exactly 1 counts as true; 0, 2 or -1 all read as false.
        return stream.readByte() == 1;
    }

    private static final int[] readIntArray(DataInputStream stream, boolean decodeValues) throws IOException {
        // The length byte is masked to an unsigned 0 to 255, so a stored 200 gives 200 entries
        // rather than -56.
        int length = stream.readByte() & 0xFF;
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = stream.readInt();
        }
        // Decoding happens after all ints are read, so the stream layout is the same whether or
        // not values are decoded.
        if (decodeValues) {
            for (int i = 0; i < values.length; i++) {
                values[i] = decodeValue(values[i]);
            }
        }
        return values;
    }

    /**
     * The block type picks the widget class; any type not listed, such as 0 or 9, leaves the
     * widget null, and the method then returns null.
     */
    private static final Widget readBlockBody(MenuScreen screen, int blockType, int[] params, DataInputStream stream) throws IOException {
        Widget widget = null;

        switch (blockType) {
            case 1:
                widget = new CountCell(params);
                break;
            case 2:
                widget = new CameraBlock(params);
                break;
            case 3:
                widget = new ParticleBlock(params);
                break;
            case 4:
                widget = new LabelWidget(params);
                break;
            case 5:
                widget = new AnimatedDrawable(params);
                break;
            case 6:
                widget = new GaugeItem(params);
                break;
            case 7:
                widget = new ProgressBar(params);
                break;
            case 8:
                widget = new IconCell(params);
                break;
            case 50:
                widget = new LayoutContainer(params);
                break;
            case 51:
                widget = new MenuPanel(params);
                break;
            case 52:
                widget = new ScrollList(params);
                break;
            case 53:
                widget = new ListMenu(params);
                break;
        }

        // Commands are only consumed when the block type produced a widget; a failing command is skipped.
        int commandCount = stream.readByte();
        for (int i = 0; i < commandCount; i++) {
            if (widget != null) {
                // Each command has its own try, so an exception, for example a ClassCastException
                // when the widget is not of the cast type, drops only that command and the loop
                // goes on to the next one.
                try {
                    // The opcode byte picks the payload layout, and an unknown opcode reads
                    // nothing more. Java evaluates arguments left to right, so each payload lies
                    // in the stream in the order of the parameters.
                    switch (stream.readByte()) {
                        case 0:
                            // Padding is four signed bytes passed as they are, not run through
                            // decodeValue.
                            widget.setPadding(stream.readByte(), stream.readByte(), stream.readByte(), stream.readByte());
                            break;
                        case 1:
                            // All four bounds go through decodeValue, so a stored 12050 becomes 50
                            // plus half the screen height.
                            widget.setBounds(decodeValue(stream.readInt()), decodeValue(stream.readInt()), decodeValue(stream.readInt()), decodeValue(stream.readInt()));
                            break;
                        case 2:
                            // For other widget types the six ints of this payload are not read.
                            if (widget instanceof LayoutContainer) {
                                ((LayoutContainer) widget).setLayoutParams(stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                            }
                            break;
                        case 3:
                            widget.setValues(readIntArray(stream, false));
                            break;
                        case 4:
                            // The flag is inverted: a stored byte of 1 disables the widget.
                            widget.setEnabled(!readBoolean(stream));
                            break;
                        case 5:
                            widget.setPosition(decodeValue(stream.readInt()), decodeValue(stream.readInt()));
                            break;
                        case 6:
                            widget.setSize(decodeValue(stream.readInt()), decodeValue(stream.readInt()));
                            break;
                        case 7:
                            widget.setOffset(decodeValue(stream.readInt()), decodeValue(stream.readInt()));
                            break;
                        case 8:
                            // Unlike the opcodes around it, the scale values are passed raw,
                            // without decodeValue.
                            widget.setScale(stream.readInt(), stream.readInt());
                            break;
                        case 9:
                            widget.setOrigin(decodeValue(stream.readInt()), decodeValue(stream.readInt()));
                            break;
                        case 11:
                        case 12:
                            // Opcodes 11 and 12 behave the same, and the payload read depends on
                            // the widget type. A widget of neither type reads nothing.
                            if (widget instanceof MenuPanel) {
                                ((MenuPanel) widget).setData(readIntArray(stream, false), Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt());
                            } else if (widget instanceof LabelWidget) {
                                ((LabelWidget) widget).setLabel(stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt());
                            }
                            break;
                        case 13:
                        case 14:
                            // Opcodes 13 and 14 share this branch. After the array and anchor,
                            // ScrollList reads one short and LabelWidget reads two.
                            if (widget instanceof ScrollList) {
                                ((ScrollList) widget).layoutWithin(readIntArray(stream, false), Painter.decodeAnchor(stream.readInt()), stream.readShort());
                            } else if (widget instanceof LabelWidget) {
                                ((LabelWidget) widget).setData(readIntArray(stream, false), Painter.decodeAnchor(stream.readInt()), stream.readShort(), stream.readShort());
                            }
                            break;
                        case 33:
                            // Opcode 33 sets flag 32 on a LabelWidget but sets the flipped state
                            // on a MenuPanel, with the same one-byte payload.
                            if (widget instanceof LabelWidget) {
                                ((LabelWidget) widget).setFlag(32, readBoolean(stream));
                            } else if (widget instanceof MenuPanel) {
                                ((MenuPanel) widget).setFlipped(readBoolean(stream));
                            }
                            break;
                        case 15:
                            ((CountCell) widget).setCellWithAlign(Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt());
                            break;
                        case 16:
                            ((LabelWidget) widget).setLabelAlign(Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt());
                            break;
                        case 21:
                            ((CameraBlock) widget).setView(Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt());
                            break;
                        case 22:
                            if (widget instanceof CameraBlock) {
                                // The payload is the target id followed by two flag bytes. All
                                // three are read before any of them is used.
                                int targetId = stream.readInt();
                                Animation target = null;
                                boolean follow = readBoolean(stream);
                                boolean lockPosition = readBoolean(stream);

                                ((CameraBlock) widget).setLocked(lockPosition);

                                // Id 0 means the player's current animation, and only when a
                                // player exists. A positive id creates the animation by id. A
                                // negative id leaves the target null.
                                if (targetId == 0) {
                                    if (AccountManager.player != null) {
                                        target = Animation.create(AccountManager.player.getAnimation(), true);
                                    }
                                } else if (targetId > 0) {
                                    target = Animation.create(targetId, false);
                                }

                                ((CameraBlock) widget).setTarget(target, follow);
                            }
                            break;
                        case 41:
                            ((ParticleBlock) widget).setName(stream.readUTF());
                            break;
                        case 40:
                            ((ParticleBlock) widget).setSpawn(Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt());
                            break;
                        case 23:
                            ((LabelWidget) widget).setMaxWidth(stream.readInt());
                            break;
                        case 24:
                            if (widget instanceof ProgressBar) {
                                ((ProgressBar) widget).setBorderColors(stream.readInt(), stream.readInt(), stream.readInt());
                            }
                            break;
                        case 25:
                            if (widget instanceof ProgressBar) {
                                ((ProgressBar) widget).setBarColors(stream.readInt(), stream.readInt(), stream.readInt());
                            }
                            break;
                        case 26:
                            if (widget instanceof ProgressBar) {
                                ((ProgressBar) widget).setProgress(stream.readInt(), stream.readInt());
                            }
                            break;
                        case 42:
                            widget.setCells(readIntArray(stream, false));
                            break;
                        case 36:
                            widget.setTiles(readIntArray(stream, false));
                            break;
                        case 37:
                            widget.setSprites(readIntArray(stream, false));
                            break;
                        case 38:
                            ((AnimatedDrawable) widget).setFrames(readIntArray(stream, false));
                            break;
                        case 39:
                            ((AnimatedDrawable) widget).setAltFrames(readIntArray(stream, false));
                            break;
                        case 17:
                            // Opcode 17 carries one byte that is read and discarded.
                            stream.readByte();
                            break;
                        case 18:
                            ((LabelWidget) widget).setImages(readIntArray(stream, false), readBoolean(stream));
                            break;
                        case 35:
                            ((LabelWidget) widget).setTextColor(stream.readInt());
                            break;
                        case 19:
                            if (widget instanceof LayoutContainer) {
                                // The id is looked up among the components registered so far.
                                // readBlock registers each widget only after its body is read, so
                                // ancestors and earlier blocks can be found but the current widget
                                // cannot. With a null screen the lookup throws, and the catch
                                // drops the command.
                                int attachId = stream.readInt();
                                Widget attachTo = screen.getComponent(attachId);
                                int groupId = stream.readInt();
                                // The first array is run through decodeValue, while the trailing
                                // array at the end of this payload is passed raw.
                                int[] rawValues = readIntArray(stream, true);
                                // The number of strings is an unsigned byte, 0 to 255.
                                String[] texts = new String[stream.readByte() & 0xFF];

                                for (int j = 0; j < texts.length; j++) {
                                    texts[j] = stream.readUTF();
                                }

                                ((LayoutContainer) widget).addItems(screen, attachTo, groupId, rawValues, texts, readIntArray(stream, false));
                            }
                            break;
                        case 29:
                            ((LayoutContainer) widget).setScrollBar(GaugeItem.create(stream.readByte(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt()));
                            break;
                        case 48:
                            if (widget instanceof MenuPanel) {
                                ((MenuPanel) widget).setShowFrame(readBoolean(stream));
                            }
                            break;
                        case 27:
                            if (widget instanceof ScrollList) {
                                ((ScrollList) widget).setContent(stream.readUTF(), stream.readInt(), stream.readInt(), readBoolean(stream));
                            }
                            break;
                        case 31:
                            ((CountCell) widget).setCountLabel(Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
                            break;
                        case 34:
                            ((ScrollList) widget).padding = stream.readInt();
                            break;
                        case 32:
                            ((MenuPanel) widget).setLineColor(stream.readInt());
                            break;
                        case 45:
                            ((IconCell) widget).setIconAlign(Painter.decodeAnchor(stream.readInt()), stream.readInt(), stream.readInt(), stream.readInt());
                            break;
                        case 43:
                            // Opcodes 43 and 44 decode every entry, whereas the other array
                            // opcodes pass raw values.
                            widget.setColors(readIntArray(stream, true));
                            break;
                        case 44:
                            widget.setFrameData(readIntArray(stream, true));
                            break;
                        case 46:
                            if (widget instanceof ProgressBar) {
                                ((ProgressBar) widget).setFrame(stream.readInt(), stream.readInt(), stream.readInt());
                            }
                            break;
                        case 28:
                            if (widget instanceof ScrollList) {
                                ((ScrollList) widget).underlineColor = stream.readInt();
                            }
                            break;
                        case 30:
                            ((ListMenu) widget).findChildById(stream.readInt());
                            break;
                        case 47:
                            if (widget instanceof LabelWidget) {
                                ((LabelWidget) widget).setFlag(stream.readInt(), true);
                            }
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // Returns null when the block type matched no case.
        return widget;
    }

    // Values of magnitude 1000 and above carry, in their thousands part, a multiple of the font height
    // and fractions of the screen width and height that are added to the last three digits.
    public static final int decodeValue(int encodedValue) {
        // The sign is dropped only to extract the digit groups. The low part keeps its sign, so
        // -12050 gives -50 plus half the screen height.
        int magnitude = Math.abs(encodedValue);
        int thousands = magnitude / 1000;
        // Any value from -999 to 999 is returned unchanged.
        if (thousands == 0) {
            return encodedValue;
        }
        int remainder = encodedValue % 1000;
        // In the thousands part, digit1 is everything from ten thousand upward and is not capped
        // at 9. digit2 over digit3 is the screen-width fraction and digit4 over digit5 is the
        // screen-height fraction. For example, 1200050 gives thousands 1200, digit2 1 and digit3
        // 2, so the result is 50 plus half the screen width.
        int digit1 = thousands / 10000;
        int digit2 = thousands % 10000 / 1000;
        int digit3 = (thousands % 10000 % 1000) / 100;
        int digit4 = (thousands % 10000 % 1000 % 100) / 10;
        int digit5 = thousands % 10000 % 1000 % 100 % 10;
        if (digit1 > 0) {
            remainder += digit1 * GameUtils.fontHeight;
        }
        // Both the numerator and the denominator must be positive, so a zero denominator is never
        // divided by. A zero numerator also skips the term.
        if (digit2 > 0 && digit3 > 0) {
            remainder += (digit2 * GameCanvas.screenWidth) / digit3;
        }
        if (digit4 > 0 && digit5 > 0) {
            // Integer division floors each fraction separately, so 12050 with a screen height of
            // 321 adds 160.
            remainder += (digit4 * GameCanvas.screenHeight) / digit5;
        }
        return remainder;
    }

    /**
     * The count is a signed byte, so a count of 0 or below gives an empty Vector and at most 127
     * blocks are read. Null widgets from unknown types are stored as elements too.
     */
    public static Vector readBlockList(MenuScreen screen, DataInputStream stream) throws IOException {
        Vector blocks = new Vector();
        int count = stream.readByte();
        for (int i = 0; i < count; i++) {
            blocks.addElement(readBlock(screen, stream));
        }
        return blocks;
    }

    public static Widget readBlock(MenuScreen screen, DataInputStream stream) throws IOException {
        // The type is a signed byte; types 50 to 53 create container-style widgets and 1 to 8
        // create leaf widgets.
        int blockType = stream.readByte();
        // Every block gets 21 zeroed parameter slots. Slot 19 defaults to -1 unless an (index,
        // value) pair sets it.
        int[] params = new int[21];
        params[19] = -1;

        // Sparse parameter list of (index, value) pairs; out-of-range indices are ignored.
        int paramCount = stream.readByte();
        for (int i = 0; i < paramCount; i++) {
            // The index is a signed byte, so negative indices fail the range check and their value
            // is dropped after being read.
            int index = stream.readByte();
            int value = stream.readInt();
            if (index >= 0 && index < params.length) {
                params[index] = value;
            }
        }

        Widget widget = readBlockBody(screen, blockType, params, stream);
        // A null screen is allowed here and simply skips registration.
        if (screen != null) {
            // The parent is registered before its children are read, so a child's opcode 19 lookup
            // can reach it.
            screen.addComponent(widget);
        }

        int childCount = stream.readByte();
        // Children are read depth first, each consuming its whole subtree before the next.
        // Children of a widget that is not a LayoutContainer are still read, which keeps the
        // stream aligned, and are still registered with the screen, but they are not attached to
        // the parent.
        for (int i = 0; i < childCount; i++) {
            Widget child = readBlock(screen, stream);
            if (widget instanceof LayoutContainer) {
                ((LayoutContainer) widget).addChild(child);
            }
        }

        return widget;
    }
}
