/*
 * A scrollable world map session. loadPoints asks the server for the point list and builds the
 * single static instance. update runs once per frame and feeds keys, pointer press, drag and
 * release into selection and scrolling, then eases the scroll offset toward its target; paint
 * draws the background, the point markers and the bottom dialog. Choosing a point a second time,
 * or tapping it once, fetches its entries into dialog 109, and onDialogEvent turns choices made in
 * that dialog and its option screen into server requests. release, clears and cinitclone all null
 * the instance, after which update and paint do nothing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen implements Session{

    /**
     * The only screen that the static update and paint act on; it stays null until loadPoints gets
     * a reply.
     */
    private static MapScreen instance;

    private MenuScreen dialog;
    private Image background;
    /**
     * Holds AccessRule points whose limit and extra fields serve as map x and y for hit tests,
     * scrolling and drawing.
     */
    private Vector points = new Vector();
    /**
     * The highlighted point. Key moves start from its position, and choosing it again opens its
     * details.
     */
    private AccessRule selected;
    private byte markerType;

    private int width;
    private int height;
    private int centerX;
    private int centerY;
    /**
     * The current scroll offset is added to point coordinates when drawing and subtracted from
     * taps; targetX and targetY are where it is easing to.
     */
    private int offsetX;
    private int offsetY;
    private int targetX;
    private int targetY;
    /**
     * Screen size minus map size. A negative value means the map is larger than the screen on that
     * axis, so dragging may scroll there within the range overflow to 0.
     */
    private int overflowX;
    private int overflowY;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * The sum of |dx| + |dy| since the last press; a release below 30 counts as a tap rather than
     * a drag.
     */
    private int dragDistance;

    static {
        Static.regClass(1);
        cinitclone();
    }

    public static void loadPoints() {

        // When the send fails or there is no reply, the method returns before creating a new
        // instance, so the current instance, null or not, stays as it was.
        if (!PacketBuilder.sendAndWait(PacketBuilder.newPacket10521())) {
            return;
        }
        Packet packet;
        if ((packet = PacketBuilder.getCurrentRequest()) == null) {
            return;
        }
        Packet reader = packet;
        instance = new MapScreen();
        instance.points.removeAllElements();
        // The count is a signed byte, so between 0 and 127 records are read, and a negative count
        // reads none. The reads must follow the wire order: an unsigned id byte, a name, two
        // shorts and a byte.
        byte count = reader.readByte();
        for (int i = 0; i < count; i++) {
            short id = MathUtil.toUnsigned(reader.readByte());
            String name = reader.readString();
            AccessRule rule = AccessRule.create(id, reader.readShort(), reader.readShort(), name, reader.readByte());
            instance.points.addElement(rule);
        }
        AccountManager.queueBox(60);
    }

    protected MapScreen() {
        this.width = 320;
        this.height = 480;
        // With the 320 by 480 map, the centre is at 160, 240.
        this.centerX = width / 2;
        this.centerY = height / 2;
        background = GameUtils.loadImage("/common/wm.png");
        markerType = 2;

        this.dialog = MenuScreen.createScreen(110);
        if (this.dialog != null) {
            this.dialog.setHandler(this);
            this.dialog.centerRoot();
            NotificationManager.loadLayout(this.dialog, false);
        }
        // Snapping to the centre makes the first frame show the middle of the map without easing
        // in from 0.
        clampTarget(centerX, centerY, true);
        // On a 240 by 320 screen this gives -80 and -160, so both axes can be dragged.
        overflowX = GameCanvas.screenWidth - width;
        overflowY = GameCanvas.screenHeight - height;
    }

    private void handleKey(int key) {
        int keyCode = key;
        // MIDP key code -7 leaves the map through box 20, whatever is selected.
        if (keyCode == -7) {
            AccountManager.queueBox(20);
            return;
        }

        int cx = centerX;
        int cy = centerY;
        // Moves start from the selected point, or from the map centre when nothing is selected.
        if (selected != null) {
            cx = selected.limit;
            cy = selected.extra;
        }

        // The digit keys 2, 8, 4 and 6 probe 50 pixels up, down, left and right and skip the
        // selected point, so the nearest other point gets chosen. Key 5 and -6 probe from the
        // point itself with no exclusion, so it is found again at distance 0 and its details open.
        switch (keyCode) {
            case -6:
            case 53:
                moveCursor(cx, cy, null);
                return;
            case 50:
                moveCursor(cx, cy - 50, selected);
                return;
            case 56:
                moveCursor(cx, cy + 50, selected);
                return;
            case 52:
                moveCursor(cx - 50, cy, selected);
                return;
            case 54:
                moveCursor(cx + 50, cy, selected);
                return;
            default:
                return;
        }
    }

    /**
     * Keys always use the non-strict search, which has no distance cap and needs a second choice
     * before the dialog opens.
     */
    private void moveCursor(int x, int y, AccessRule anchor) {
        selectNearest(x, y, anchor, false);
    }

    // Picking the point that is already selected opens its detail dialog.
    private void selectNearest(int x, int y, AccessRule anchor, boolean strict) {
        // A probe outside the map rectangle is dropped; moving up from y = 30 probes y = -20 and
        // nothing changes.
        if (!MathUtil.inRect(0, 0, width, height, x, y)) {
            return;
        }
        AccessRule best = null;
        // Distance is Manhattan: a point at (100,100) against a probe at (130,90) scores 40.
        // Because the test is >=, the earlier point in the list wins a tie.
        int bestDist = 9999;
        for (int idx = 0; idx < points.size(); idx++) {
            AccessRule candidate;
            if ((candidate = (AccessRule) points.elementAt(idx)) == null) {
                continue;
            }
            if (anchor != null && candidate == anchor) {
                continue;
            }
            int px = candidate.limit;
            int py = candidate.extra;
            int dist = Math.abs(px - x) + Math.abs(py - y);
            // Taps only accept points under 80 away, so tapping empty map changes nothing.
            if (strict && dist >= 80) {
                continue;
            }
            if (dist >= bestDist) {
                continue;
            }
            bestDist = dist;
            best = candidate;
        }
        if (best == null) {
            return;
        }
        // A strict (tap) search sets the selection first, which makes the check below succeed, so
        // one tap opens the details. A key search only highlights a new point, and choosing the
        // same point again opens it.
        if (strict) {
            selected = best;
        }
        if (selected == best) {
            if (selected != null) {
                MapScreen self = this;
                int id = self.selected.used;
                String title = self.selected.members;
                Packet packet;
                // Request 10522 is sent with the point's used id. The reply holds a count byte and
                // then, for each entry, a short, two strings and two bytes, read in that order
                // into createNamed.
                if (PacketBuilder.sendAndWait(PacketBuilder.newPacket10522(id)) && (packet = PacketBuilder.getCurrentRequest()) != null) {
                    Packet reader = packet;
                    Vector entries = new Vector();
                    byte count = reader.readByte();
                    for (int n = 0; n < count; n++) {
                        entries.addElement(AccessRule.createNamed(reader.readShort(), reader.readString(), reader.readString(), reader.readByte(), reader.readByte()));
                    }
                    MenuScreen dlg;
                    (dlg = MenuScreen.createScreen(109)).setHandler(self);
                    self.fillDialog(dlg, title, entries);
                    dlg.centerRoot();
                    MenuScreen.pushScreen(dlg);
                }
            }
        } else {
            selected = best;
        }

        // The view then heads for the selected point: at once for taps, and by easing for keys.
        if (selected != null) {
            clampTarget(selected.limit, selected.extra, strict);
        }
    }

    private void clampTarget(int x, int y, boolean snap) {
        targetX = MathUtil.clampOffset(x, width, GameCanvas.screenWidth, GameCanvas.centerX);
        targetY = MathUtil.clampOffset(y, height, GameCanvas.screenHeight, GameCanvas.centerY);
        // With snap set, the offset jumps straight to the target, so no easing happens.
        if (snap) {
            offsetX = targetX;
            offsetY = targetY;
        }
    }

    public static void release() {
        instance = null;
    }

    public static void update(int key) {
        if (instance != null) {
            // Each frame runs in this order: keys, pointer press, drag, release, heartbeat, then
            // scroll easing.
            MapScreen self = instance;
            int keyCode = key;
            self.handleKey(keyCode);
            int pointerX = GameCanvas.getPointerX(GameCanvas.pressedPos);
            int pointerY = GameCanvas.getPointerY(GameCanvas.pressedPos);
            // A press records the start point and resets the drag total. Setting the position to
            // MIN_VALUE marks the event as used, so it is handled only once.
            if (pointerX != -1 && pointerY != -1) {
                self.lastTouchX = pointerX;
                self.lastTouchY = pointerY;
                self.dragDistance = 0;
                GameCanvas.pressedPos = Integer.MIN_VALUE;
            }

            int dragX = GameCanvas.getPointerX(GameCanvas.dragPos);
            int dragY = GameCanvas.getPointerY(GameCanvas.dragPos);
            if (dragX != -1 && dragY != -1) {
                // The offset follows the finger by addClamped, bounded by overflow and 0. Setting
                // the target to the same value stops easing from pulling the view back.
                int dx = dragX - self.lastTouchX;
                int dy = dragY - self.lastTouchY;
                self.dragDistance += Math.abs(dx) + Math.abs(dy);
                if (self.overflowX < 0) {
                    self.offsetX = MathUtil.addClamped(self.offsetX, dx, self.overflowX, 0);
                    self.targetX = self.offsetX;
                }
                if (self.overflowY < 0) {
                    self.offsetY = MathUtil.addClamped(self.offsetY, dy, self.overflowY, 0);
                    self.targetY = self.offsetY;
                }

                self.lastTouchX = dragX;
                self.lastTouchY = dragY;
                GameCanvas.dragPos = Integer.MIN_VALUE;
            }

            // A tap with little dragging goes to the dialog first, then to the nearest map point.
            int releaseX = GameCanvas.getPointerX(GameCanvas.releasePos);
            int releaseY = GameCanvas.getPointerY(GameCanvas.releasePos);
            if (releaseX != -1 && releaseY != -1) {
                // The release is marked as used even when it ends a drag, so it cannot turn into a
                // tap on a later frame.
                GameCanvas.releasePos = Integer.MIN_VALUE;
            }
            if (releaseX != -1 && releaseY != -1 && self.dragDistance < 30) {
                MapScreen self2 = self;
                boolean handled = false;
                // Focusable widgets in the dialog take a tap first. Widget 998 acts like key -7,
                // and any other hit sends event 0, which case 110 of onDialogEvent ignores.
                if (self2.dialog != null) {
                    LayoutContainer layout;
                    if ((layout = self2.dialog.getBody()) != null) {
                        Widget hit;
                        if ((hit = layout.hitTestFocusable(releaseX, releaseY)) != null) {
                            self2.dialog.setFocus(hit);
                            if (hit.getId() == 998) {
                                self2.handleKey(-7);
                            } else {
                                self2.dialog.notifyHandler(0);
                            }
                            handled = true;
                        }
                    }
                }
                if (!handled) {
                    // Screen coordinates become map coordinates by subtracting the offset: a tap
                    // at x = 150 with offsetX at -80 probes map x = 230.
                    self.selectNearest(releaseX - self.offsetX, releaseY - self.offsetY, null, true);
                }
            }

            PacketBuilder.heartbeat();
            // Until the offset reaches the target, approach moves it a step each frame.
            if (self.targetX != self.offsetX || self.targetY != self.offsetY) {
                self.offsetX = MathUtil.approach(self.offsetX, self.targetX, false);
                self.offsetY = MathUtil.approach(self.offsetY, self.targetY, false);
            }
        }
    }

    public static void paint(Graphics graphics) {
        if (instance == null) {
            return;
        }
        Painter.fillBackground(graphics);
        Graphics g = graphics;
        MapScreen self = instance;
        // Anchor 20 is Graphics.TOP | LEFT, so the map's top-left corner sits at the scroll
        // offset.
        GameUtils.drawAligned(g, self.background, self.offsetX, self.offsetY, 20);

        for (int i = 0; i < self.points.size(); i++) {
            AccessRule rule;
            if ((rule = (AccessRule) self.points.elementAt(i)) == null) {
                continue;
            }
            int px = rule.limit + self.offsetX;
            int py = rule.extra + self.offsetY;
            String title = rule.members;
            // Each point is an 8 by 8 disc centred on it. The selected one gets a 10 by 10 disc on
            // blink phase 1 and its title drawn below, with anchor 17 being TOP | HCENTER.
            int boxX = px - 4;
            int boxY = py - 4;

            g.setColor(0xFFC600);
            g.fillArc(boxX, boxY, 8, 8, 0, 360);
            if (rule == self.selected) {
                if (GameCanvas.blinkPhase == 1) {
                    g.setColor(0x00FFD0);
                    g.fillArc(boxX - 1, boxY - 1, 10, 10, 0, 360);
                }
                Painter.drawOutlinedText(g, 0, 0xFFFFFF, title, px, py + 8, 17);
            }

            // A point with flags 1 shows the marker sprite above it, which bobs by blinkPhase.
            // Flags 2 draws a fixed label with anchor 33 (BOTTOM | HCENTER), and any other value
            // draws no extra mark.
            switch (rule.getFlags()) {
                case 1: {
                    int textY = boxY - 2;
                    int textX = px;
                    SpriteData sprite;
                    if ((sprite = Painter.markerSprite) != null) {
                        sprite.draw(g, self.markerType, textX, textY - GameCanvas.blinkPhase, false, 0, 33);
                    }
                    break;
                }
                case 2:
                    g.setColor(0xA0FFF3);
                    g.drawString("(Xong)", px, boxY, 33);
                    break;
                default:
                    break;
            }
        }

        // The dialog is painted last so it lies over the map.
        if (self.dialog != null) {
            self.dialog.paint(g);
        }
    }

    private void fillDialog(MenuScreen dialog, String title, Vector entries) {
        if (dialog == null) {
            return;
        }
        // Each entry gets a copy of template container 10903, with label 10905 set to the entry
        // text, a marker icon for flags 1, and the rule attached as data for case 109 to read
        // back. An exception stops the loop quietly and keeps the rows already added.
        try {
            LabelWidget label;
            if ((label = (LabelWidget) dialog.getComponentById(10906)) != null) {
                label.setText(title);
            }

            ListMenu list;
            if ((list = (ListMenu) dialog.getComponentById(10902)) == null) {
                return;
            }
            LayoutContainer container;
            if ((container = (LayoutContainer) dialog.getComponentById(10903)) == null) {
                return;
            }
            for (int i = 0; i < entries.size(); i++) {
                AccessRule rule;
                if ((rule = (AccessRule) entries.elementAt(i)) == null) {
                    continue;
                }
                String text = rule.members;
                LayoutContainer row = (LayoutContainer) container.copy();
                Widget rowItem = row;
                LabelWidget rowLabel;
                if ((rowLabel = (LabelWidget) row.findChildByKind(10905)) != null) {
                    rowLabel.setText(text);
                    if (rule.getFlags() == 1) {
                        rowLabel.setIcon(markerType, 1024);
                    }
                }
                rowItem.setData(rule);
                list.addItem(rowItem);
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
        } catch (Exception ex) {
            return;
        }
    }

    @Override
    public final void onDialogEvent(MenuScreen dialog, int event) {
        int eventType = event;
        MenuScreen d2 = dialog;
        if (d2 == null) {
            return;
        }
        // The handler is picked by dialog index. 109 handles a chosen row in the point dialog, 15
        // handles the option chosen next, and 110 (the map's own dialog) does nothing.
        switch (d2.getIndex()) {
            case 15: {
                int ev = eventType;
                MenuScreen d = d2;
                if (ev == 0) {
                    ListMenu list;
                    if ((list = (ListMenu) d.getComponentById(2)) == null) {
                        return;
                    }
                    LabelWidget label;
                    if ((label = (LabelWidget) list.selected) == null) {
                        return;
                    }
                    String text;
                    if ((text = label.getText()) == null) {
                        return;
                    }
                    AccessRule rule;
                    if ((rule = (AccessRule) list.getData()) == null) {
                        return;
                    }
                    d.markDirty();
                    // Only the option matching text 157, the second option offered in case 109,
                    // sends request 10523 with the point's used id. A first reply byte of 1 is
                    // followed by an item id short and an int value, and one more of that item is
                    // added to the inventory.
                    if (text.equals(TextTable.getText(157))) {
                        AccessRule rule2 = rule;
                        Packet packet;
                        if (SessionChecker.checkSession() && rule2 != null && PacketBuilder.sendAndWait(PacketBuilder.newPacket10523(rule2.used)) && (packet = PacketBuilder.getCurrentRequest()) != null) {
                            Packet reader = packet;
                            int flag;
                            if ((flag = reader.readByte() == 1 ? 1 : 0) == 1) {
                                short itemId = reader.readShort();
                                int value = reader.readInt();
                                Player2 player1;
                                if ((player1 = AccountManager.player) == null) {
                                    break;
                                }
                                if (player1.inventory == null) {
                                    break;
                                }
                                Card card;
                                // When the inventory has no card for that id, or its code differs
                                // from the value returned, gameFlags is set to flagC before the
                                // count is added.
                                if ((card = player1.inventory.getItem((int) itemId)) == null || card.code != value) {
                                    PacketBuilder.gameFlags = PacketBuilder.flagC;
                                }
                                player1.inventory.addCount(itemId, 1);
                            }
                            PacketBuilder.finishPacket(reader);
                        }
                    }
                    break;
                }
                break;
            }
            case 110: {
                break;
            }
            case 109: {
                int ev = eventType;
                MenuScreen d = d2;
                if (ev == 0) {
                    ListMenu list;
                    if ((list = (ListMenu) d.getComponentById(10902)) == null) {
                        return;
                    }
                    Widget selectedWidget;
                    if ((selectedWidget = (Widget) list.selected) == null) {
                        return;
                    }
                    AccessRule rule;
                    if ((rule = (AccessRule) selectedWidget.getData()) == null) {
                        return;
                    }
                    Widget focus;
                    if ((focus = d.getFocus()) == null) {
                        return;
                    }
                    // Only focus on row ids 10903 or 10904 opens the option screen. It offers
                    // texts 4 and 157 over the point's memberList, with a fixed extra line
                    // appended when kind is 1.
                    switch (focus.getId()) {
                        case 10903:
                        case 10904: {
                            AccessRule rule2 = rule;
                            MenuScreen d3 = d;
                            MapScreen self2 = this;
                            if (rule2 == null) {
                                break;
                            }
                            Vector options;
                            (options = new Vector()).addElement(TextTable.getText(4));
                            options.addElement(TextTable.getText(157));
                            String text = rule2.memberList;
                            if (rule2.kind == 1) {
                                text = new StringBuffer().append(text).append("\n/cFFFF00(C\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n)/p").toString();
                            }
                            MenuScreen.showOptions(text, MathUtil.toArray(options), rule2, self2, (byte) -1, d3);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                return;
        }
    }

    @Override
    public final void onShow(MenuScreen dialog) {
        MenuScreen d;
        (d = dialog).markDirty();
    }

    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }
}
