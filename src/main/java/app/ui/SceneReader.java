/*
 * Rebuilds a tree of widgets from a binary stream that is read strictly in order. readElements
 * reads a count and then that many elements. readElement reads a type byte and a keyed attribute
 * table, builds the body through readComponentBody, registers the widget on the screen, then
 * recurses for each child. readComponentBody builds the widget from its type code and applies a
 * counted list of opcode-tagged properties, each with its own payload layout, so every read must
 * match the writer's byte order exactly. Many positions and sizes pass through decodeFixed, which
 * mixes a pixel offset with multiples of line height and fractions of the screen size.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Scene reader — reconstructs UI element trees from a binary stream.
 * Positions and sizes may use a packed fixed-point encoding.
 */
public final class SceneReader {

    /**
     * Size of the attribute table given to each widget constructor; keys 0 through 20 are kept and
     * any other key is read and dropped.
     */
    private static final int MAX_ATTRIBUTES = 21;
    /**
     * Divisor that splits a packed value into its low three decimal digits, a plain offset, and
     * the higher digits, which pick the scale terms in decodeFixed.
     */
    private static final int FIXED_FRACTION = 1000;

    // ── Entry Points ──

    public static Vector readElements(MenuScreen screen, DataInputStream dis) throws IOException {
        Vector elements = new Vector();
        // The count is a signed byte, so stored values above 127 read as negative and the loop
        // reads no elements.
        int count = dis.readByte();
        for (int i = 0; i < count; i++) {
            elements.addElement(readElement(screen, dis));
        }
        return elements;
    }

    public static Widget readElement(MenuScreen screen, DataInputStream dis) throws IOException {
        int componentId = dis.readByte();
        int[] attributes = new int[MAX_ATTRIBUTES];
        // Slot 19 starts at -1 instead of 0 when the stream does not set it; every other slot
        // starts at 0.
        attributes[19] = -1;
        int attrCount = dis.readByte();
        for (int i = 0; i < attrCount; i++) {
            int key = dis.readByte();
            // The int value is always consumed, even for an out-of-range key, so the next key is
            // read from the right position.
            int value = dis.readInt();
            if (key >= 0 && key < attributes.length) {
                attributes[key] = value;
            }
        }
        Widget component = readComponentBody(screen, componentId, attributes, dis);
        // Registration happens after the body but before the children, so a descendant's property
        // 0x13 can find this widget and any widget read earlier, but not widgets read later.
        if (screen != null) screen.addWidget(component);
        int childCount = dis.readByte();
        for (int i = 0; i < childCount; i++) {
            // Children are always read in full so the stream position stays correct; they are
            // attached only when the parent is a Group, but each is still registered on the screen
            // by its own readElement call.
            Widget child = readElement(screen, dis);
            if (component instanceof Group) {
                ((Group) component).addChild(child);
            }
        }
        return component;
    }

    // ── Fixed-Point Decoding ──

    /**
     * Values below 1000 in magnitude are returned unchanged. Otherwise the last three
     * digits are a plain offset and the higher digits add a multiple of the line height
     * and fractions (numerator/denominator digits) of the screen width and height.
     */
    public static final int decodeFixed(int i) {
        int v = i;
        // The digit fields are taken from the magnitude, so a negative input selects the same
        // scale terms as its positive form.
        int whole = Math.abs(i) / FIXED_FRACTION;
        if (whole == 0) return v;
        // The remainder keeps the sign of the input: -1234567 starts from -567, and the same
        // scaled terms are then added.
        int remainder = v % FIXED_FRACTION;
        // Digits of whole from the top: p1 is everything above four digits, then p2, p3, p4 and p5
        // are single digits; for 1234567, whole is 1234, giving p1=0, p2=1, p3=2, p4=3, p5=4.
        int p1 = whole / 10000;
        int m1a = whole % 10000, p2 = m1a / FIXED_FRACTION;
        int m1b = m1a % FIXED_FRACTION, p3 = m1b / 100;
        int m2 = m1b % 100, p4 = m2 / 10, p5 = m2 % 10;
        // p1 counts whole line heights, so 20000000 decodes to two line heights with a zero
        // offset.
        if (p1 > 0) remainder += GameUtil.lineHeight * p1;
        // A fraction is added only when both its numerator and denominator digits are nonzero,
        // which also keeps the division away from zero; continuing the example, 1234567 gives 567
        // + screenWidth*1/2 + screenHeight*3/4.
        if (p2 > 0 && p3 > 0) remainder += MainCanvas.screenWidth * p2 / p3;
        if (p4 > 0 && p5 > 0) remainder += MainCanvas.screenHeight * p4 / p5;
        return remainder;
    }

    // ── Component Factory ──

    private static Widget readComponentBody(MenuScreen screen, int type, int[] attrs, DataInputStream dis) throws IOException {
        Widget component = null;
        // Type codes outside the listed cases leave component null.
        switch (type) {
            case 0x01: component = new BadgeSprite(attrs); break;
            case 0x02: component = new Gauge(attrs); break;
            case 0x03: component = new TextElement(attrs); break;
            case 0x04: component = new Label(attrs); break;
            case 0x05: component = new AnimatedItem(attrs); break;
            case 0x06: component = new ProgressBar(attrs); break;
            case 0x07: component = new ProgressBar2(attrs); break;
            case 0x08: component = new StatBar(attrs); break;
            case 0x32: component = new Group(attrs); break;
            case 0x33: component = new ClipPanel(attrs); break;
            case 0x34: component = new PagedTextView(attrs); break;
            case 0x35: component = new ScrollList(attrs); break;
            default: break;
        }
        // Property count is a signed byte, like the element and child counts.
        int propCount = dis.readByte();
        for (int i = 0; i < propCount; i++) {
            // Properties are applied only when a component was built.
            if (component == null) continue;
            // Each property runs in its own try, so an exception from a cast or setter abandons
            // only that property and the loop goes on with the next count.
            try {
                int opcode = dis.readByte();
                switch (opcode) {
                    case 0x00:
                        // Four signed bytes, passed in stream order.
                        component.setInsets(dis.readByte(), dis.readByte(), dis.readByte(), dis.readByte());
                        break;
                    case 0x01:
                        // All four geometry values are packed fixed-point and decoded separately.
                        component.setGeometry(decodeFixed(dis.readInt()), decodeFixed(dis.readInt()),
                                decodeFixed(dis.readInt()), decodeFixed(dis.readInt()));
                        break;
                    case 0x02:
                        // Six raw ints, read only when the widget is a Group.
                        if (component instanceof Group) {
                            ((Group) component).setLayoutParams(dis.readInt(), dis.readInt(),
                                    dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
                        }
                        break;
                    case 0x03: component.setLayout(readIntArray(dis, false)); break;
                    // The stream stores a hidden flag, so a byte of 1 hides the widget and any
                    // other value leaves it visible.
                    case 0x04: component.setVisible(!readBoolean(dis)); break;
                    case 0x05: component.setPosition(decodeFixed(dis.readInt()), decodeFixed(dis.readInt())); break;
                    case 0x06: component.setPrefSize(decodeFixed(dis.readInt()), decodeFixed(dis.readInt())); break;
                    case 0x07: component.setMinSize(decodeFixed(dis.readInt()), decodeFixed(dis.readInt())); break;
                    case 0x08: component.setOffset(dis.readInt(), dis.readInt()); break;
                    case 0x09: component.setLocation(decodeFixed(dis.readInt()), decodeFixed(dis.readInt())); break;
                    // Codes 0x0B and 0x0C share one handler whose payload depends on the widget:
                    // ClipPanel reads an int array, a color and two ints, while Label reads a UTF
                    // string and three ints.
                    case 0x0B:
                    case 0x0C:
                        if (component instanceof ClipPanel) {
                            int[] data = readIntArray(dis, false);
                            // Colors stored with a property go through Painter.decodeColor first,
                            // unlike the raw ints passed for 0x17 and 0x20.
                            int bgColor = dis.readInt();
                            ((ClipPanel) component).setPixels(data, Painter.decodeColor(bgColor), dis.readInt(), dis.readInt());
                        } else if (component instanceof Label) {
                            ((Label) component).setText(dis.readUTF(), dis.readInt(), dis.readInt(), dis.readInt());
                        }
                        break;
                    // Codes 0x0D and 0x0E share one handler: PagedTextView takes an array, a color
                    // and one short, while Label takes an array, a color and two shorts.
                    case 0x0D:
                    case 0x0E:
                        if (component instanceof PagedTextView) {
                            int[] slideData = readIntArray(dis, false);
                            int color = dis.readInt();
                            ((PagedTextView) component).setBoundsArray(slideData, Painter.decodeColor(color), dis.readShort());
                        } else if (component instanceof Label) {
                            int[] data = readIntArray(dis, false);
                            int color = dis.readInt();
                            ((Label) component).setBackground(data, Painter.decodeColor(color), dis.readShort(), dis.readShort());
                        }
                        break;
                    case 0x0F:
                        int badgeColor = dis.readInt();
                        ((BadgeSprite) component).setList(Painter.decodeColor(badgeColor), dis.readInt(), dis.readInt(), dis.readInt());
                        break;
                    case 0x10:
                        int labelColor = dis.readInt();
                        ((Label) component).setTextStyle(Painter.decodeColor(labelColor), dis.readInt(), dis.readInt(), dis.readInt());
                        break;
                    // Reads one byte and discards it.
                    case 0x11: dis.readByte(); break;
                    case 0x12: ((Label) component).setIconFrames(readIntArray(dis, false), readBoolean(dis)); break;
                    case 0x13:
                        if (component instanceof Group) {
                            // The linked widget is looked up before the other fields, so it can
                            // only be one that readElement has already registered, such as an
                            // ancestor or an element read earlier.
                            Widget linkedElement = screen.findWidget(dis.readInt());
                            Group grp = (Group) component;
                            int grpId = dis.readInt();
                            // Action config values are packed fixed-point and decoded by
                            // readIntArray.
                            int[] actionConfig = readIntArray(dis, true);
                            // The name count is masked to 0 to 255, so the array size is never
                            // negative.
                            String[] actionNames = new String[dis.readByte() & 0xFF];
                            for (int k = 0; k < actionNames.length; k++) {
                                actionNames[k] = dis.readUTF();
                            }
                            int[] actionFlags = readIntArray(dis, false);
                            grp.setActions(screen, linkedElement, grpId, actionConfig, actionNames, actionFlags);
                        }
                        break;
                    case 0x15:
                        int gaugeColor = dis.readInt();
                        ((Gauge) component).setBarStyle(Painter.decodeColor(gaugeColor), dis.readInt(), dis.readInt());
                        break;
                    case 0x16:
                        if (component instanceof Gauge) {
                            int iconId = dis.readInt();
                            Icon icon = null;
                            boolean isSmall = readBoolean(dis);
                            boolean isAnimated = readBoolean(dis);
                            ((Gauge) component).setAnimated(isAnimated);
                            // An id of 0 picks the current player's icon, or null when there is no
                            // player; a positive id loads that icon, and a negative id leaves the
                            // icon null.
                            if (iconId == 0) {
                                icon = AccountManager.player != null
                                    ? Icon.load(AccountManager.player.getId(), true) : null;
                            } else if (iconId > 0) {
                                icon = Icon.load(iconId, false);
                            }
                            ((Gauge) component).setIcon(icon, isSmall);
                        }
                        break;
                    case 0x17: ((Label) component).setTextColor(dis.readInt()); break;
                    case 0x18:
                        if (component instanceof ProgressBar2) {
                            ((ProgressBar2) component).setColors(dis.readInt(), dis.readInt(), dis.readInt());
                        }
                        break;
                    case 0x19:
                        if (component instanceof ProgressBar2) {
                            ((ProgressBar2) component).setBorderColors(dis.readInt(), dis.readInt(), dis.readInt());
                        }
                        break;
                    case 0x1A:
                        if (component instanceof ProgressBar2) {
                            ((ProgressBar2) component).setRange(dis.readInt(), dis.readInt());
                        }
                        break;
                    case 0x1B:
                        if (component instanceof PagedTextView) {
                            ((PagedTextView) component).setTextWithStyle(dis.readUTF(), dis.readInt(), dis.readInt(), readBoolean(dis));
                        }
                        break;
                    case 0x1C:
                        if (component instanceof PagedTextView) {
                            ((PagedTextView) component).highlightColor = dis.readInt();
                        }
                        break;
                    case 0x1D:
                        ((Group) component).setScrollBar(ProgressBar.create(
                                dis.readByte(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt()));
                        break;
                    case 0x1E: ((ScrollList) component).setMinWidth(dis.readInt()); break;
                    case 0x1F:
                        int tintColor = dis.readInt();
                        ((BadgeSprite) component).setCountStyle(Painter.decodeColor(tintColor),
                                dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
                        break;
                    case 0x20: ((ClipPanel) component).setLineColor(dis.readInt()); break;
                    case 0x21:
                        if (component instanceof Label) {
                            // For a Label the boolean drives flag 32; for a ClipPanel the same
                            // byte sets mirroring.
                            boolean flag = readBoolean(dis);
                            ((Label) component).setFlag(32, flag);
                        } else if (component instanceof ClipPanel) {
                            ((ClipPanel) component).setMirrored(readBoolean(dis));
                        }
                        break;
                    case 0x22:
                        ((PagedTextView) component).extraHeight = dis.readInt();
                        break;
                    case 0x23: ((Label) component).setLineSpacing(dis.readInt()); break;
                    case 0x24:
                        component.setBounds(readIntArray(dis, false));
                        break;
                    case 0x25:
                        component.setMargins(readIntArray(dis, false));
                        break;
                    case 0x26:
                        ((AnimatedItem) component).setFrameIds(readIntArray(dis, false));
                        break;
                    case 0x27:
                        ((AnimatedItem) component).setFrameDelays(readIntArray(dis, false));
                        break;
                    case 0x28:
                        int textColor = dis.readInt();
                        ((TextElement) component).setStyle(Painter.decodeColor(textColor), dis.readInt(), dis.readInt());
                        break;
                    case 0x29:
                        ((TextElement) component).setText(dis.readUTF());
                        break;
                    case 0x2A:
                        component.setFrames(readIntArray(dis, false));
                        break;
                    case 0x2B:
                        // Padding and offsets are read as fixed-point arrays, while bounds,
                        // margins and frames keep their raw ints.
                        component.setPadding(readIntArray(dis, true));
                        break;
                    case 0x2C:
                        component.setOffsets(readIntArray(dis, true));
                        break;
                    case 0x2D:
                        int statColor = dis.readInt();
                        ((StatBar) component).setIcons(Painter.decodeColor(statColor),
                                dis.readInt(), dis.readInt(), dis.readInt());
                        break;
                    case 0x2E:
                        if (component instanceof ProgressBar2) {
                            ((ProgressBar2) component).setValues(dis.readInt(), dis.readInt(), dis.readInt());
                        }
                        break;
                    case 0x2F:
                        if (component instanceof Label) {
                            ((Label) component).setFlag(dis.readInt(), true);
                        }
                        break;
                    case 0x30:
                        if (component instanceof ClipPanel) {
                            ((ClipPanel) component).setShowFrame(readBoolean(dis));
                        }
                        break;
                    default: break;
                }
            } catch (Exception e) {
                // Skip malformed property
            }
        }
        return component;
    }

    // ── Type Readers ──

    private static final boolean readBoolean(DataInputStream dis) throws IOException {
        // Only a byte of exactly 1 is true; 0, 2 and -1 are all false.
        return dis.readByte() == 1;
    }

    private static final int[] readIntArray(DataInputStream dis, boolean fixedPoint) throws IOException {
        // The length is an unsigned byte, so an array holds 0 to 255 ints.
        int count = dis.readByte() & 0xFF;
        int[] arr = new int[count];
        for (int i = 0; i < count; i++) {
            arr[i] = dis.readInt();
        }
        // Decoding runs only after every int is read, so the bytes consumed are the same with or
        // without fixedPoint.
        if (fixedPoint) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = decodeFixed(arr[i]);
            }
        }
        return arr;
    }
}
