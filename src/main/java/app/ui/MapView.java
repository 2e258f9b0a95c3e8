/*
 * Shows a world map of server-supplied nodes over a map image and lets the player pick nodes by
 * keys or taps, fetch their details and request a teleport. open() reads the node list and builds
 * the single static instance. Each frame, update(key) handles keys, then pointer down, drag and
 * up, polls the network and eases the view toward its target; paint draws the map, nodes,
 * selection marks and the menu screen from the same viewX/viewY offset. Picking an already
 * selected node requests its details and pushes popup 109, whose events, and those of the confirm
 * screen it opens, come back through onPopupEvent.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView implements PopupListener {
    /**
     * While null, update and paint do nothing; open sets it and close clears it.
     */
    private static MapView instance;
    /**
     * dragStartX/Y hold the last pointer position; dragDistance sums the Manhattan movement since
     * pointer down and tells a tap from a drag.
     */
    private int dragStartX, dragStartY, dragDistance;
    private MenuScreen menuScreen;
    private Image mapImage;
    private Vector nodes = new Vector();
    private Role selected;
    /**
     * The map is 320x480 with centre (160,240); viewX/viewY is the drawing offset and
     * targetX/targetY the offset it eases toward; a scroll range is negative only when the map is
     * larger than the canvas on that axis.
     */
    private int screenWidth = 320, screenHeight = 480, centerX = screenWidth >> 1, centerY = screenHeight >> 1, viewX, viewY, targetX, targetY, scrollRangeX, scrollRangeY;
    /**
     * Sprite frame used for the quest icon on the map and in popup entries.
     */
    private byte iconIndex;

    static {
        Static.regClass(1);
        cinitclone();
    }

    public static void open() {
        if (!Networker.send(Networker.requestWorldMap()))
            return;

        Packet pk;
        if ((pk = Networker.receive()) == null)
            return;
        MapView view = new MapView();
        instance = view;
        view.nodes.removeAllElements();
        // A count byte above 127 reads as negative, so the loop then adds nothing. Each node's
        // fields are read in the order they are passed to Role.create.
        byte count = pk.readByte();
        for (int i = 0; i < count; i++) {
            // Read as unsigned, so ids 128 to 255 stay positive.
            short itemId = Util.unsignedByte(pk.readByte());
            String title = pk.readString();
            Role node = Role.create(itemId, pk.readShort(), pk.readShort(), title, pk.readByte());
            view.nodes.addElement(node);
        }
        // Reached only after a successful send and a reply; either failure returns early and
        // leaves the account state as it was.
        AccountManager.setState(60);
    }

    /**
     * Registers this view as listener of menu screen 110 when it loads, and snaps the view to the
     * map centre at once.
     */
    protected MapView() {
        mapImage = GameUtil.loadImage("/common/wm.png");
        iconIndex = 2;
        menuScreen = MenuScreen.loadScreen(110);
        if (menuScreen != null) {
            menuScreen.setListener(this);
            menuScreen.reload();
            PopupManager.init(menuScreen, false);
        }
        clampView(centerX, centerY, true);
        // Canvas size minus map size: a 240-wide canvas gives 240 - 320 = -80, so horizontal
        // dragging is allowed; zero or a positive value turns dragging off on that axis.
        scrollRangeX = (MainCanvas.screenWidth - screenWidth);
        scrollRangeY = (MainCanvas.screenHeight - screenHeight);
    }

    /**
     * Key -7 leaves the map. Other keys search from the selected node, or the map centre if none:
     * key 5 or -6 searches at that point without exclusion, so the selected node itself is found
     * again and its details open. The direction keys probe 50 pixels away and skip the current
     * node; with a node at (100,200), key 6 probes (150,200).
     */
    private void handleKey(int key) {
        if (key == -7) {
            AccountManager.setState(20);
            return;
        }
        int baseX = centerX, baseY = centerY;
        if (selected != null) {
            baseX = selected.limit;
            baseY = selected.slot;
        }
        switch (key) {
            case -6:
            case Canvas.KEY_NUM5:
                moveSelection(baseX, baseY, null);
                break;
            case Canvas.KEY_NUM2:
                moveSelection(baseX, baseY - 50, selected);
                break;
            case Canvas.KEY_NUM4:
                moveSelection(baseX - 50, baseY, selected);
                break;
            case Canvas.KEY_NUM6:
                moveSelection(baseX + 50, baseY, selected);
                break;
            case Canvas.KEY_NUM8:
                moveSelection(baseX, baseY + 50, selected);
                break;
            default:
                break;
        }
    }

    /**
     * Key navigation passes includePlayers as false, so there is no 80-pixel cap, and a newly
     * found node is only selected.
     */
    private void moveSelection(int x, int y, Role exclude) {
        selectNearest(x, y, exclude, false);
    }

    /**
     * Picks the node nearest to (x,y) by Manhattan distance; a probe that Util.inRect places
     * outside the 320x480 map is ignored. For taps (includePlayers true), only nodes under 80 away
     * count, and the match is selected first, so a tap on a node opens its details right away,
     * while keys need a second press.
     */
    private void selectNearest(int x, int y, Role exclude, boolean includePlayers) {
        if (!Util.inRect(0, 0, screenWidth, screenHeight, x, y))
            return;

        Role bestMatch = null;
        int bestDistance = 9999;
        for (int i = 0; i < nodes.size(); i++) {
            Role node;
            if ((node = (Role) nodes.elementAt(i)) == null)
                continue;
            if (exclude != null && node == exclude) {
                continue;
            }
            int nodeX = node.limit;
            int nodeY = node.slot;
            // A node at (120,60) and a probe at (100,100) give 20 + 40 = 60.
            int dist = Math.abs(nodeX - x) + Math.abs(nodeY - y);
            if (includePlayers && dist >= 80)
                continue;
            if (dist < bestDistance) {
                bestDistance = dist;
                bestMatch = node;
            }
        }
        if (bestMatch == null)
            return;

        if (includePlayers)
            selected = bestMatch;

        // a second pick of the same node opens its detail popup
        if (selected == bestMatch) {
            if (selected != null) {
                int itemId = selected.used;
                String title = selected.title;
                Packet pk;
                // The reply holds a count byte, then for each entry a short, two strings and two
                // bytes. If the send or the reply fails, no popup opens, but the view still
                // recentres below.
                if (Networker.send(Networker.requestMapInfo(itemId)) && (pk = Networker.receive()) != null) {
                    Vector entries = new Vector();
                    byte count = pk.readByte();
                    for (int i = 0; i < count; i++) {
                        short type = pk.readShort();
                        String name = pk.readString();
                        String desc = pk.readString();
                        byte prob = pk.readByte();
                        Role entry = Role.createEntry(type, name, desc, prob, pk.readByte());
                        entries.addElement(entry);
                    }
                    MenuScreen screen = MenuScreen.loadScreen(109);
                    screen.setListener(this);
                    updatePopupContent(screen, title, entries);
                    screen.reload();
                    MenuScreen.push(screen);
                }
            }
        } else {
            selected = bestMatch;
        }
        if (selected != null) {
            // Taps snap the view to the node; key moves only set the target, which update eases
            // toward.
            clampView(selected.limit, selected.slot, includePlayers);
        }
    }

    /**
     * Util.clamp derives each target from the map size and the canvas size and centre. With jump
     * the view moves at once; otherwise update moves it step by step with Util.approach.
     */
    private void clampView(int x, int y, boolean jump) {
        targetX = Util.clamp(x, screenWidth, MainCanvas.screenWidth, MainCanvas.centerX);
        targetY = Util.clamp(y, screenHeight, MainCanvas.screenHeight, MainCanvas.centerY);
        if (jump) {
            viewX = targetX;
            viewY = targetY;
        }
    }

    public static void close() {
        instance = null;
    }

    /**
     * The steps run in a fixed order: keys, pointer down, drag, pointer up, network poll, then
     * easing. Each pointer event is consumed by setting it to Integer.MIN_VALUE, so it is handled
     * only once; a coordinate of -1 means no event.
     */
    public static void update(int key) {
        if (instance != null) {
            MapView view = instance;
            view.handleKey(key);

            int downX = MainCanvas.pointerX(MainCanvas.pointerDownPos), downY = MainCanvas.pointerY(MainCanvas.pointerDownPos);
            if (downX != -1 && downY != -1) {
                view.dragStartX = downX;
                view.dragStartY = downY;
                view.dragDistance = 0;
                MainCanvas.pointerDownPos = Integer.MIN_VALUE;
            }
            int dragX = MainCanvas.pointerX(MainCanvas.pointerDragPos), dragY = MainCanvas.pointerY(MainCanvas.pointerDragPos);
            if (dragX != -1 && dragY != -1) {
                // The delta is taken from the last seen point, and dragStartX/Y are updated after
                // it, so each frame scrolls only by the new movement.
                int deltaX = dragX - view.dragStartX, deltaY = dragY - view.dragStartY;
                view.dragDistance += (Math.abs(deltaX) + Math.abs(deltaY));
                if (view.scrollRangeX < 0) {
                    view.viewX = Util.clampScroll(view.viewX, deltaX, view.scrollRangeX, 0);
                    // The target follows the dragged view so the easing step does not pull it
                    // back.
                    view.targetX = view.viewX;
                }
                if (view.scrollRangeY < 0) {
                    view.viewY = Util.clampScroll(view.viewY, deltaY, view.scrollRangeY, 0);
                    view.targetY = view.viewY;
                }
                view.dragStartX = dragX;
                view.dragStartY = dragY;
                MainCanvas.pointerDragPos = Integer.MIN_VALUE;
            }
            int upX = MainCanvas.pointerX(MainCanvas.pointerUpPos), upY = MainCanvas.pointerY(MainCanvas.pointerUpPos);
            if (upX != -1 && upY != -1) {
                MainCanvas.pointerUpPos = Integer.MIN_VALUE;
                // only a short pointer movement counts as a tap
                if (view.dragDistance < 30) {
                    boolean handled = false;
                    // Menu widgets get the tap before the map: widget 998 acts like the -7 back
                    // key, and any other widget is focused and activated.
                    if (view.menuScreen != null) {
                        Group g;
                        if ((g = view.menuScreen.getRoot()) != null) {
                            Widget w;
                            if ((w = g.widgetAt(upX, upY)) != null) {
                                view.menuScreen.setFocus(w);
                                if (w.getIndex() == 998)
                                    view.handleKey(-7);
                                else {
                                    view.menuScreen.activate(0);
                                }
                                handled = true;
                            }
                        }
                    }
                    if (!handled) {
                        // The screen point becomes a map point by subtracting the view offset.
                        view.selectNearest(upX - view.viewX, upY - view.viewY, null, true);
                    }
                }
            }
            Networker.poll();

            // Once the view reaches its target, this step does nothing until the target changes.
            boolean targetChanged = view.targetX != view.viewX || view.targetY != view.viewY;
            if (targetChanged) {
                view.viewX = Util.approach(view.viewX, view.targetX, false);
                view.viewY = Util.approach(view.viewY, view.targetY, false);
            }
        }
    }

    /**
     * Anchor 20 is TOP|LEFT, so the map's top-left corner sits at the view offset. Each node is an
     * 8x8 circle. The selected node gets a 10x10 overlay when blinkPhase is 1 and its title drawn
     * below it (anchor 17, TOP|HCENTER). Flag 1 adds a quest icon that bobs with blinkPhase, and
     * flag 2 adds a fixed text label above the node. The menu screen is painted last so it stays
     * on top.
     */
    public static void paint(Graphics graphics) {
        if (instance != null) {
            MapView mv = instance;
            Painter.resetClip(graphics);

            Image wm = mv.mapImage;
            GameUtil.drawAnchored(graphics, wm, mv.viewX, mv.viewY, 20);

            for (int i = 0; i < mv.nodes.size(); i++) {
                Role room;
                if ((room = (Role) mv.nodes.elementAt(i)) != null) {
                    int rx = mv.viewX + room.limit;
                    int ry = mv.viewY + room.slot;
                    int rw = 8, rh = 8;

                    String text = room.title;
                    int nx = rx;
                    int ny = ry;
                    graphics.setColor(16762368);
                    graphics.fillArc((nx - rw / 2), (ny - rh / 2), rw, rh, 0, 360);
                    if (room == mv.selected) {
                        if (MainCanvas.blinkPhase == 1) {
                            rw += 2;
                            rh += 2;

                            graphics.setColor(65488);
                            graphics.fillArc((nx - rw / 2), (ny - rh / 2), rw, rh, 0, 360);
                        }
                        Painter.drawText(graphics, 0, 16777215, text, rx, ry + 8, 17);
                    }
                    switch (room.getFlags()) {
                        case 1:
                            int x = rx;
                            int y = (ry - 4) - 2;
                            Sprite icon;
                            if ((icon = Painter.questIcon) != null) {
                                icon.draw(graphics, mv.iconIndex, x, y - MainCanvas.blinkPhase, false, 0, 33);
                            }
                            break;
                        case 2:
                            graphics.setColor(10551283);
                            graphics.drawString("(Xong)", rx, ry - 4, 33);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (mv.menuScreen != null)
                mv.menuScreen.paint(graphics);
        }
    }

    /**
     * Sets title label 10906, then clones template group 10903 once per entry into list 10902.
     * Each clone gets the entry name in label 10905, an icon when the entry's flags are 1, and the
     * entry itself as data. The first item is selected if none is. If the list or the template is
     * missing, it stops after the title; a widget of an unexpected type ends in the catch.
     */
    private void updatePopupContent(MenuScreen screen, String title, Vector entries) {
        if (screen == null)
            return;
        try {
            Label titleLabel;
            if ((titleLabel = (Label) screen.findChild(10906)) != null) {
                titleLabel.setText(title);
            }
            ScrollList list;
            if ((list = (ScrollList) screen.findChild(10902)) == null)
                return;
            Group template;
            if ((template = (Group) screen.findChild(10903)) == null)
                return;
            for (int i = 0; i < entries.size(); i++) {
                Role info;
                if ((info = (Role) entries.elementAt(i)) == null)
                    continue;
                String name = info.title;

                Group item = (Group) template.copy();
                Label nameLabel;
                if ((nameLabel = (Label) item.findWidget(10905)) != null) {
                    nameLabel.setText(name);
                    if (info.getFlags() == 1) {
                        nameLabel.setIcon(iconIndex, 1024);
                    }
                }
                item.setData(info);
                list.addItem(item);
            }
            if (list.selectedItem == null)
                list.select(0);
        } catch (Exception e) {
            // a popup layout without the expected children is left as it is
        }
    }

    /**
     * Popup 109 with event 0 and focus on widget 10903 or 10904 opens a confirm screen for the
     * selected entry, offering texts 4 and 157 and showing its description. Kind 110, the map's
     * own menu, is ignored. Confirm screen 15 with event 0 handles the chosen option.
     */
    public final void onPopupEvent(MenuScreen screen, int eventId) {
        if (screen == null)
            return;
        switch (screen.getKind()) {
            case 109:
                if (eventId != 0) {
                    return;
                }
                ScrollList list;
                if ((list = (ScrollList) screen.findChild(10902)) != null) {
                    Widget item;
                    if ((item = list.selectedItem) != null) {
                        Role selectedRole;
                        if ((selectedRole = (Role) item.getData()) != null) {
                            Widget focus;
                            if ((focus = screen.getFocus()) != null) {
                                switch (focus.getIndex()) {
                                    case 10903:
                                    case 10904:
                                        Role role = selectedRole;
                                        if (role != null) {
                                            Vector listData = new Vector();
                                            String entryName = TextTable.getText(4);
                                            listData.addElement(entryName);
                                            String menuTitle = TextTable.getText(157);
                                            listData.addElement(menuTitle);
                                            String menuContent = role.description;
                                            if (role.kind == 1) {
                                                // Entries of kind 1 get a fixed coloured note
                                                // appended to their description.
                                                menuContent = new StringBuffer().append(menuContent).append("\n/cFFFF00(Cần đá dịch chuyển)/p").toString();
                                            }
                                            MenuScreen.openConfirm(menuContent, Util.join(listData), role, this, (byte) -1, screen);
                                        }
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }
                    }
                }
                return;
            case 110:
                break;
            case 15:
                if (eventId != 0) {
                    return;
                }
                if ((list = (ScrollList) screen.findChild(2)) != null) {
                    Label item;
                    if ((item = (Label) list.selectedItem) != null) {
                        String menuTitle;
                        if ((menuTitle = item.getText()) != null) {
                            // The entry comes back from the list's data rather than from the popup
                            // 109 list.
                            Role selectedRole = (Role) list.getData();
                            if (selectedRole != null) {
                                // Closed before the option is compared, so every choice dismisses
                                // the confirm screen.
                                screen.close();
                                if (menuTitle.equals(TextTable.getText(157))) {
                                    if (ConnectionGate.canStart()) {
                                        Role role = selectedRole;
                                        if (role != null) {
                                            Packet pk;
                                            if (Networker.send(Networker.requestTeleport(role.used)) && (pk = Networker.receive()) != null) {
                                                // A reply byte of 1 means the teleport was accepted
                                                // and is followed by an item id and a type code. A
                                                // missing local item or a different type code sets
                                                // the network state to resync; the item's count is
                                                // updated either way.
                                                if (pk.readByte() == 1) {
                                                    short itemId = pk.readShort();
                                                    int typeCode = pk.readInt();
                                                    Player playerData = AccountManager.player;
                                                    if (playerData == null || playerData.items == null) {
                                                        return;
                                                    }
                                                    ItemInstance itemData = playerData.items.getItem((int) itemId);
                                                    if (itemData == null || itemData.typeCode != typeCode) {
                                                        Networker.state = Networker.stateResync;
                                                    }
                                                    playerData.items.updateCount(itemId, 1);
                                                }
                                                Networker.release(pk);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Closes only the screen given, whichever popup raised it.
     */
    public final void dismissPopup(MenuScreen screen) {
        screen.close();
    }

    /**
     * Both this and clears only drop the instance, which leaves the map closed.
     */
    public static void cinitclone() {
        instance = null;
    }

    public static void clears() {
        instance = null;
    }

}
