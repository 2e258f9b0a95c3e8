/*
 * Shows a pannable map of points fetched from the server, lets the player pick one by keys or
 * taps, and opens a popup listing that point's routes. open() requests the point list and builds
 * the single static instance; the game loop then calls tick() for input, network polling and
 * camera easing, and paint() for drawing, and both do nothing while the instance is null.
 * Selection lives in selected, and the camera in offsetX/offsetY, which tick() moves toward
 * targetX/targetY. Popup events come back through handle(), which reads the chosen route from the
 * list and sends a further request for it.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen map of waypoints received from the server; one shared instance is built by open()
 * and driven by the static tick() and paint() calls while it exists.
 */
public final class WaypointMap implements CommandHandler {

    private static WaypointMap instance;

    private Screen form;

    private Image background;

    /**
     * Points of the current map, filled by open(); each entry's capacity and level are read as map
     * coordinates both when selecting and when drawing.
     */
    private Vector points = new Vector();
    /**
     * The highlighted point, or null before the first selection; it is also the position the
     * direction keys move from.
     */
    private GuildRole selected;

    private byte style;

    /**
     * Fixed map size in map units; selectNearest() ignores positions outside 0..320 by 0..480.
     */
    private int screenWidth = 320;
    private int screenHeight = 480;

    /**
     * Starting view: the constructor snaps the camera to this middle point, (160, 240).
     */
    private int centerX = screenWidth / 2;
    private int centerY = screenHeight / 2;

    /**
     * Camera shift added to every map coordinate when painting and subtracted from tap positions.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Where the camera is heading; tick() steps the offsets toward it with MathUtil.approach until
     * both match.
     */
    private int targetX;
    private int targetY;

    /**
     * Canvas size minus map size; negative only when the map is larger than the canvas, and only
     * then does dragging pan that axis.
     */
    private int rangeX;
    private int rangeY;

    private int lastX;
    private int lastY;
    /**
     * Sum of absolute x and y pointer movement since the last press; a release counts as a tap
     * only while it is below 30.
     */
    private int dragDistance;

    static {
        Static.regClass(1);
        cinitclone();
    }

    public static void open() {
        // If sending fails or no reply is waiting, open() returns before creating an instance, so
        // any earlier instance stays as it was.
        Packet request = PacketFactory.newBankRequest();
        if (!PacketFactory.sendSimple(request))
            return;

        Packet reply;
        if ((reply = PacketFactory.getCurrentRequest()) == null)
            return;

        instance = new WaypointMap();
        Packet packet = reply;
        WaypointMap map = instance;

        map.points.removeAllElements();

        // The count is a signed byte, so a value read as negative makes the loop read no points.
        // Each point is read as an unsigned byte, a string, two shorts and a byte, in that order.
        byte count = packet.readByte();
        for (int i = 0; i < count; ++i) {
            short code = MathUtil.unsignedByte(packet.readByte());
            String name = packet.readString();
            GuildRole role = GuildRole.createRange(code, packet.readShort(), packet.readShort(), name, packet.readByte());
            map.points.addElement(role);
        }

        ActionDispatcher2.addEffect(60);
    }

    protected WaypointMap() {
        super();

        background = ScreenUtil.loadImage("/common/wm.png");
        style = 2;

        form = Screen.createWindow(110);
        if (form != null) {
            form.setHandler(this);
            form.centerRoot();
            MessageBoard.loadLayout(form, false);
        }

        // Snapping here makes the first frame start centred instead of easing in from offset zero.
        updateTarget(centerX, centerY, true);

        rangeX = GameCanvas.width - screenWidth;
        rangeY = GameCanvas.height - screenHeight;
    }

    private void handleKey(int key) {
        // Key -7 only queues effect 20; tick() takes the same path when the widget with id 998 is
        // tapped.
        if (key == -7) {
            ActionDispatcher2.addEffect(20);
            return;
        }

        // Movement starts from the selected point when there is one, otherwise from the map
        // centre.
        int cx = centerX;
        int cy = centerY;
        if (selected != null) {
            cx = selected.capacity;
            cy = selected.level;
        }

        switch (key) {
            case -6:
            case 53: // '5' — select the nearest point or open its routes
                // With no exclusion, the selected point itself is found at distance zero, which
                // opens its route popup; with nothing selected, this just selects the point
                // nearest the centre.
                selectAt(cx, cy, null);
                return;
            case 50: // '2' — move up
                // Direction keys exclude the current point, so the nearest other point to a spot
                // 50 units away becomes selected; from a point at (100, 200), '2' searches around
                // (100, 150).
                selectAt(cx, cy - 50, selected);
                return;
            case 52: // '4' — move left
                selectAt(cx - 50, cy, selected);
                return;
            case 54: // '6' — move right
                selectAt(cx + 50, cy, selected);
                return;
            case 56: // '8' — move down
                selectAt(cx, cy + 50, selected);
                return;
            default:
                return;
        }
    }

    private void selectAt(int x, int y, GuildRole exclude) {
        selectNearest(x, y, exclude, false);
    }

    private void selectNearest(int x, int y, GuildRole exclude, boolean fromTap) {
        // Positions off the map do nothing, so pressing '4' on a point at x 30 searches x -20 and
        // leaves the selection unchanged.
        if (!MathUtil.inRect(0, 0, screenWidth, screenHeight, x, y))
            return;

        GuildRole nearest = null;
        // Distance is the sum of the x and y gaps; a point 9999 or more away can never win.
        int bestDist = 9999;

        for (int i = 0; i < points.size(); ++i) {
            GuildRole point;
            if ((point = (GuildRole)points.elementAt(i)) == null)
                continue;
            if (exclude != null && point == exclude)
                continue;

            int cx = point.capacity;
            int cy = point.level;
            int dist = Math.abs(cx - x) + Math.abs(cy - y);
            // Taps only consider points closer than 80: tapping (100, 100) reaches a point at
            // (120, 140), distance 60, but not one at (130, 150), distance 80.
            if (fromTap && dist >= 80)
                continue;
            if (dist < bestDist) {
                bestDist = dist;
                nearest = point;
            }
        }

        if (nearest == null)
            return;

        // A tap selects the hit point first, so the check below matches and the routes open on a
        // single tap.
        if (fromTap)
            selected = nearest;

        if (selected == nearest && selected != null) {
            // Open route popup
            int routeId = selected.count;
            String title = selected.delegates;
            Packet request;
            if (PacketFactory.sendSimple(request = PacketFactory.newRoomRequest(routeId))) {
                Packet resp;
                if ((resp = PacketFactory.getCurrentRequest()) != null) {
                    Packet reply = resp;
                    Vector vector = new Vector();
                    // Each route is read as a short, two strings and two bytes, then wrapped by
                    // GuildRole.createScoped.
                    byte count = reply.readByte();
                    for (int idx = 0; idx < count; ++idx) {
                        short regionId = reply.readShort();
                        String name = reply.readString();
                        String desc = reply.readString();
                        byte modeFlag = reply.readByte();
                        byte extra = reply.readByte();
                        GuildRole entry = GuildRole.createScoped(regionId, name, desc, modeFlag, extra);
                        vector.addElement(entry);
                    }
                    Vector routeList = vector;
                    String popupTitle = title;
                    WaypointMap owner = this;
                    Screen routeForm;
                    (routeForm = Screen.createWindow(109)).setHandler(owner);
                    owner.fillRouteForm(routeForm, popupTitle, routeList);
                    routeForm.centerRoot();
                    Screen.pushWindow(routeForm);
                }
            }
        } else {
            selected = nearest;
        }

        // Taps pass snap true and jump the camera to the chosen point; keys pass false, so tick()
        // eases there.
        if (selected != null)
            updateTarget(selected.capacity, selected.level, fromTap);
    }

    private void updateTarget(int x, int y, boolean snap) {
        // MathUtil.clampCamera receives the point, the map size, the canvas size and half the
        // canvas size for each axis.
        targetX = MathUtil.clampCamera(x, screenWidth, GameCanvas.width, GameCanvas.halfWidth);
        targetY = MathUtil.clampCamera(y, screenHeight, GameCanvas.height, GameCanvas.halfHeight);
        if (snap) {
            offsetX = targetX;
            offsetY = targetY;
        }
    }

    public static void releaseInstance() {
        instance = null;
    }

    public static void tick(int key) {
        if (instance == null)
            return;

        WaypointMap map = instance;
        int keyCode = key;
        WaypointMap self = map;
        map.handleKey(keyCode);

        WaypointMap pressMap = self;
        // A coordinate of -1 means no pending event; after handling, the stored position is set to
        // Integer.MIN_VALUE so that each press is handled once.
        int x = GameCanvas.getPointerX(GameCanvas.pressPos);
        int y = GameCanvas.getPointerY(GameCanvas.pressPos);
        if (x != -1 && y != -1) {
            pressMap.lastX = x;
            pressMap.lastY = y;
            pressMap.dragDistance = 0;
            GameCanvas.pressPos = Integer.MIN_VALUE;
        }

        WaypointMap dragMap = self;
        int x1 = GameCanvas.getPointerX(GameCanvas.dragPos);
        int y1 = GameCanvas.getPointerY(GameCanvas.dragPos);
        if (x1 != -1 && y1 != -1) {
            int dx = x1 - dragMap.lastX;
            int dy = y1 - dragMap.lastY;
            // Moving from (50, 50) to (58, 44) adds 8 + 6 = 14 to dragDistance.
            dragMap.dragDistance += Math.abs(dx) + Math.abs(dy);
            if (dragMap.rangeX < 0) {
                // MathUtil.clamp gets the current offset, the movement and the bounds rangeX and
                // 0; the target is set to match so the easing step does not pull the view back.
                dragMap.offsetX = MathUtil.clamp(dragMap.offsetX, dx, dragMap.rangeX, 0);
                dragMap.targetX = dragMap.offsetX;
            }
            if (dragMap.rangeY < 0) {
                dragMap.offsetY = MathUtil.clamp(dragMap.offsetY, dy, dragMap.rangeY, 0);
                dragMap.targetY = dragMap.offsetY;
            }
            dragMap.lastX = x1;
            dragMap.lastY = y1;
            GameCanvas.dragPos = Integer.MIN_VALUE;
        }

        WaypointMap releaseMap = self;
        int x2 = GameCanvas.getPointerX(GameCanvas.releasePos);
        int y2 = GameCanvas.getPointerY(GameCanvas.releasePos);
        // Releases after 30 or more units of drag are treated as pans and select nothing.
        if (x2 != -1 && y2 != -1 && releaseMap.dragDistance < 30) {
            int tapY = y2;
            int tapX = x2;
            WaypointMap tapMap = releaseMap;
            int hit;
            // Form widgets get the tap first; hit stays 0 when there is no form, no layout or no
            // widget under the point.
            if (releaseMap.form == null) {
                hit = 0;
            } else {
                LayoutGroup group;
                if ((group = tapMap.form.getLayout()) == null) {
                    hit = 0;
                } else {
                    Widget widget;
                    if ((widget = group.findTouchTargetAt(tapX, tapY)) == null) {
                        hit = 0;
                    } else {
                        tapMap.form.setCurrentCell(widget);
                        if (widget.getId() == 998)
                            tapMap.handleKey(-7);
                        else
                            tapMap.form.notifyHandler(0);
                        hit = 1;
                    }
                }
            }
            if (hit == 0)
                releaseMap.selectNearest(x2 - releaseMap.offsetX, y2 - releaseMap.offsetY, null, true);
        }

        // Polled on every tick while the map is open, between input handling and camera easing.
        PacketFactory.poll();

        if (self.targetX != self.offsetX || self.targetY != self.offsetY) {
            self.offsetX = MathUtil.approach(self.offsetX, self.targetX, false);
            self.offsetY = MathUtil.approach(self.offsetY, self.targetY, false);
        }
    }

    public static void paint(Graphics graphics) {
        if (instance == null)
            return;

        WaypointMap map = instance;
        Graphics canvas = graphics;
        WaypointMap self = map;
        Painter.fillBackground(canvas);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the background's top-left corner follows
        // the camera offset.
        ScreenUtil.drawAnchored(canvas, self.background, self.offsetX, self.offsetY, 20);

        Graphics listGraphics = canvas;
        WaypointMap owner = self;
        for (int i = 0; i < owner.points.size(); ++i) {
            GuildRole point;
            if ((point = (GuildRole)owner.points.elementAt(i)) == null)
                continue;

            int x = point.capacity + owner.offsetX;
            int y = point.level + owner.offsetY;
            String label = point.delegates;
            // Each point is an 8 by 8 circle centred on its position.
            int left = x - 4;
            int top = y - 4;

            listGraphics.setColor(16762368);
            listGraphics.fillArc(left, top, 8, 8, 0, 360);

            if (point == owner.selected) {
                // The selected point gets a 10 by 10 circle one pixel beyond the dot only while
                // blinkPhase is 1, so it flashes; its label sits 8 below, anchored TOP | HCENTER
                // (17).
                if (GameCanvas.blinkPhase == 1) {
                    listGraphics.setColor(65488);
                    listGraphics.fillArc(left - 1, top - 1, 10, 10, 0, 360);
                }
                Painter.drawText(listGraphics, 0, 16777215, label, x, y + 8, 17);
            }

            int iconX = x;
            int iconY = top - 2;

            // Flag 1 draws a marker sprite raised by blinkPhase, and flag 2 draws a text tag above
            // the dot, both anchored BOTTOM | HCENTER (33); other flags add nothing.
            switch (point.getFlags()) {
                case 1: {
                    Graphics iconGraphics = listGraphics;
                    WaypointMap iconOwner = owner;
                    SpriteSheet sheet;
                    if ((sheet = Painter.markerSprites) == null)
                        break;
                    sheet.draw(iconGraphics, iconOwner.style, iconX, iconY - GameCanvas.blinkPhase, false, 0, 33);
                    break;
                }
                case 2: {
                    listGraphics.setColor(10551283);
                    listGraphics.drawString("(Xong)", x, top, 33);
                    break;
                }
            }
        }

        if (self.form != null)
            self.form.paintWindow(canvas);
    }

    /**
     * Fills the route popup: sets its title, then copies row template 10903 once per route into
     * list 10902.
     */
    private void fillRouteForm(Screen form, String title, Vector routes) {
        if (form == null)
            return;

        try {
            TextWidget text;
            if ((text = (TextWidget)form.findWidget(10906)) != null)
                text.setText(title);

            GridList list;
            if ((list = (GridList)form.findWidget(10902)) == null)
                return;

            LayoutGroup group;
            if ((group = (LayoutGroup)form.findWidget(10903)) == null)
                return;

            for (int i = 0; i < routes.size(); ++i) {
                GuildRole route;
                if ((route = (GuildRole)routes.elementAt(i)) == null)
                    continue;

                String label = route.delegates;
                LayoutGroup row = (LayoutGroup)group.duplicate();
                Widget rowWidget = row;
                TextWidget rowText;
                if ((rowText = (TextWidget)row.findByKind(10905)) != null) {
                    rowText.setText(label);
                    // Routes with flag 1 get their row text restyled with this map's style and
                    // 1024.
                    if (route.getFlags() == 1)
                        rowText.setStyle(style, 1024);
                }
                // The row keeps its route as its value, which handle() reads back from the list's
                // selected cell.
                rowWidget.setValue(route);
                list.addItem(rowWidget);
            }

            if (list.selected == null) {
                GridList target = list;
                list.childById(0);
            }
        } catch (Exception ex) {
            // Any exception while filling, such as a failed cast on a found widget, stops filling
            // silently and keeps the rows already added.
            return;
        }
    }

    public final void handle(Screen form, int event) {
        if (form == null)
            return;

        // Events are routed by form.getChildCount(); 109 is also the number passed to createWindow
        // for the route popup and 110 the one for the map form, which has no handling here.
        switch (form.getChildCount()) {
            case 15: {
                int code = event;
                Screen screen = form;
                WaypointMap self = this;
                GridList list;
                if (code == 0 && (list = (GridList)screen.findWidget(2)) != null) {
                    TextWidget field;
                    if ((field = (TextWidget)list.selected) != null) {
                        String text;
                        if ((text = field.getText()) != null) {
                            GuildRole selectedRoute;
                            if ((selectedRoute = (GuildRole)list.getValue()) != null) {
                                screen.markDirty();
                                // Only the option whose text equals TextTables entry 157 sends a
                                // request; it is the second option added in case 109.
                                if (text.equals(TextTables.getText(157))) {
                                    GuildRole route = selectedRoute;
                                    int routeId;
                                    Packet req;
                                    Packet resp;

                                    // The readiness check, the send and a waiting reply are all
                                    // required; if any fails, the event ends without a request
                                    // being handled.
                                    if (ConnectCheck.checkReady()
                                            && route != null
                                            && PacketFactory.sendSimple(req = PacketFactory.newRoomStatRequest(routeId = route.count))
                                            && (resp = PacketFactory.getCurrentRequest()) != null) {

                                        int ok;
                                        // A first byte of 1 carries an item id and code; if the
                                        // player's item with that id is missing or has another
                                        // code, bonusLevel takes flagC, and in both cases the item
                                        // count becomes 1.
                                        if ((ok = resp.readByte() == 1 ? 1 : 0) == 1) {
                                            short itemId = resp.readShort();
                                            int itemCode = resp.readInt();

                                            Player4 player;
                                            if ((player = ActionDispatcher2.player) == null || player.inventory == null)
                                                return;

                                            Item3 item;
                                            if ((item = player.inventory.getItem((int)itemId)) == null || item.code != itemCode)
                                                PacketFactory.bonusLevel = PacketFactory.flagC;

                                            player.inventory.setItemCount(itemId, 1);
                                        }

                                        // The reply is passed on whether or not the first byte was
                                        // 1, but not when the player or inventory is null.
                                        PacketFactory.processPacket(resp);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }

            case 109: {
                int code = event;
                Screen screen = form;
                WaypointMap self = this;
                GridList list;
                Widget selectedCell;
                GuildRole selectedRoute;
                Widget current;

                // Every link must be present: event 0, list 10902, its selected cell, that cell's
                // route value and a current cell.
                if (code == 0
                        && (list = (GridList)screen.findWidget(10902)) != null
                        && (selectedCell = list.selected) != null
                        && (selectedRoute = (GuildRole)selectedCell.getValue()) != null
                        && (current = screen.getCurrentCell()) != null) {

                    switch (current.getId()) {
                        // Only current cells with id 10903 or 10904 open the option window; other
                        // ids return.
                        case 10903:
                        case 10904: {
                            GuildRole route = selectedRoute;
                            Screen parent = screen;
                            WaypointMap handler = self;
                            if (route != null) {
                                Vector vector;
                                (vector = new Vector()).addElement(TextTables.getText(4));
                                vector.addElement(TextTables.getText(157));

                                String text = route.scope;
                                // Routes with mode 1 get an extra line appended to their text.
                                if (route.mode == 1)
                                    text = new StringBuffer().append(text)
                                            .append("\n/cFFFF00(C\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n)/p")
                                            .toString();

                                Screen.createTextWindow(text, MathUtil.toStringArray(vector), route, handler, (byte)-1, parent);
                            }
                            break;
                        }
                        default:
                            return;
                    }
                }
                return;
            }

            case 110:
                return;

            default:
                return;
        }
    }

    public final void handle(Screen form) {
        form.markDirty();
    }

    /**
     * Clears the shared instance; the static initializer calls it after registering the class,
     * clears() and releaseInstance() do the same, and afterwards tick() and paint() do nothing.
     */
    public static void cinitclone() {
        instance = null;
    }

	public static void clears()
	{
		instance = null;
	}
}
