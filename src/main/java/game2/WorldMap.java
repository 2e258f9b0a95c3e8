/*
 * A scrollable world map screen that loads its nodes from the server, lets the player move a
 * selection between them by keys or taps, and opens menus that lead to a travel request. enter
 * must run first, because it installs the single static instance and update and paint return at
 * once while it is null. Each update handles a key, consumes pending press, drag and release
 * positions, then eases the view offset toward a target offset set by selection. Selecting the
 * node that is already selected fetches its entries and pushes a menu dialog whose commands come
 * back through onCommand.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap implements Handler
{
    /**
     * Set by enter; releaseInstance, clears and class loading reset it to null.
     */
    private static WorldMap instance;

    private ScreenBuilder panel;
    private Image background;
    /**
     * Nodes whose limit and rank serve as x and y in map coordinates.
     */
    private Vector nodes = new Vector();
    private AccessRule selected;
    private byte iconFrame;

    /**
     * Size of the map area; node searches ignore points outside it, and its centre is where key
     * navigation starts when nothing is selected.
     */
    private int screenWidth = 320;
    private int screenHeight = 480;
    private int centerX = screenWidth / 2;
    private int centerY = screenHeight / 2;

    /**
     * Offset added to map coordinates when drawing; it steps toward targetX and targetY on each
     * update unless set directly.
     */
    private int viewX;
    private int viewY;

    private int targetX;
    private int targetY;

    /**
     * Canvas size minus map size, so negative when the map is larger than the canvas; a drag can
     * then move the view between this value and 0.
     */
    private int overflowX;
    private int overflowY;

    /**
     * Last pointer position seen, plus the pointer travel summed since the last press, which tells
     * a tap from a drag.
     */
    private int dragStartX;
    private int dragStartY;
    private int dragDistance;

    public static void enter()
    {
        Packet stream;

        // A failed request or missing response returns before any instance is created, leaving the
        // previous one in place.
        if (!PacketFactory.sendAndWait(PacketFactory.createWorldMapPacket()) || (stream = PacketFactory.getCurrent()) == null)
        {
            return;
        }

        WorldMap map = new WorldMap();
        instance = map;
        map.nodes.removeAllElements();

        // Each record is read in order as an unsigned byte, a summary string, two shorts passed to
        // createRange as the position, and a byte; a negative count byte reads no nodes.
        byte count = stream.readByte();
        for (int i = 0; i < count; i++)
        {
            short index = StringUtil.toUnsigned(stream.readByte());
            String summary = stream.readString();
            AccessRule node = AccessRule.createRange(index, stream.readShort(), stream.readShort(), summary, stream.readByte());
            map.nodes.addElement(node);
        }

        AccountManager.queueEvent(60);
    }

    protected WorldMap()
    {
        this.background = GameUtil.loadImage("/common/wm.png");
        this.iconFrame = 2;

        this.panel = ScreenBuilder.create(110);
        if (this.panel != null)
        {
            this.panel.setHandler(this);
            this.panel.center();
            MessageBoard.loadLayout(this.panel, false);
        }

        // Passing true snaps the view onto the map centre at once instead of easing toward it.
        this.clampTarget(this.centerX, this.centerY, true);
        // A 240-wide canvas with the 320-wide map gives overflowX of -80, so dragging keeps viewX
        // between -80 and 0.
        this.overflowX = MainCanvas.screenWidth - this.screenWidth;
        this.overflowY = MainCanvas.screenHeight - this.screenHeight;
    }

    private void handleKey(int key)
    {
        // Key -7 queues event 20 and skips navigation.
        if (key == -7)
        {
            AccountManager.queueEvent(20);
            return;
        }

        int x = this.centerX;
        int y = this.centerY;

        if (this.selected != null)
        {
            x = this.selected.limit;
            y = this.selected.rank;
        }

        // Navigation searches 50 units from the selected node or the map centre, excluding the
        // current node so it lands on another; for a node at (100, 200), key 6 searches from (150,
        // 200).
        switch (key)
        {
            case 50: // 2
                this.selectNear(x, y - 50, this.selected);
                break;
            case 52: // 4
                this.selectNear(x - 50, y, this.selected);
                break;
            case 54: // 6
                this.selectNear(x + 50, y, this.selected);
                break;
            case 56: // 8
                this.selectNear(x, y + 50, this.selected);
                break;
            // Searching at the selected node's own position without excluding it finds that node
            // at distance 0, which opens its menu; with no selection it selects the node nearest
            // the centre.
            case -6: // [OK]
            case 53: // 5
                this.selectNear(x, y, null);
                break;
        }
    }

    private void selectNear(int anchorX, int anchorY, AccessRule previous)
    {
        this.selectNodeAt(anchorX, anchorY, previous, false);
    }

    private void selectNodeAt(int x, int y, AccessRule previous, boolean requireTouchRange)
    {
        // Points outside the map are ignored, so a step of 50 past an edge does nothing.
        if (!StringUtil.inRect(0, 0, this.screenWidth, this.screenHeight, x, y))
        {
            return;
        }

        AccessRule nearest = null;
        // Distance is Manhattan distance and only nodes under 9999 can win; ties keep the earlier
        // node in the vector.
        int nearestDistance = 9999;

        for (int i = 0; i < this.nodes.size(); i++)
        {
            AccessRule node;
            if ((node = (AccessRule)this.nodes.elementAt(i)) != null && (previous == null || node != previous))
            {
                int distance = Math.abs(node.limit - x) + Math.abs(node.rank - y);

                // Taps only accept nodes closer than 80 units; key navigation has no limit.
                if (!requireTouchRange || distance < 80)
                {
                    if (distance < nearestDistance)
                    {
                        nearestDistance = distance;
                        nearest = node;
                    }
                }
            }
        }

        if (nearest == null)
        {
            return;
        }

        // A tap makes the found node current before the comparison, so one tap both selects a node
        // and opens its menu, while with keys a first hit only selects and a repeated hit opens.
        if (requireTouchRange)
        {
            this.selected = nearest;
        }

        if (this.selected == nearest)
        {
            AccessRule node = this.selected;

            if (node != null)
            {
                int nodeId = node.usedCount;
                String summary = node.memberName;
                Packet response;

                // The reply holds a count byte, then per entry a short, two strings and two bytes,
                // read in that order; the menu is pushed only when the request succeeds.
                if (PacketFactory.sendAndWait(PacketFactory.createNodePacket(nodeId)) && (response = PacketFactory.getCurrent()) != null)
                {
                    Vector entries = new Vector();

                    byte count = response.readByte();
                    for (int i = 0; i < count; i++)
                    {
                        short localized = response.readShort();
                        String value = response.readString();
                        String description = response.readString();
                        byte effect = response.readByte();
                        byte slot = response.readByte();
                        entries.addElement(AccessRule.createNamed(localized, value, description, effect, slot));
                    }

                    // Dialog 109 is filled from the entries with the node's memberName as its
                    // title.
                    ScreenBuilder dialog = ScreenBuilder.create(109);
                    dialog.setHandler(this);
                    this.populateMenu(dialog, summary, entries);
                    dialog.center();
                    ScreenBuilder.push(dialog);
                }
            }
        }
        else
        {
            this.selected = nearest;
        }

        // Taps snap the view onto the chosen node; key navigation eases toward it.
        if (this.selected != null)
        {
            this.clampTarget(this.selected.limit, this.selected.rank, requireTouchRange);
        }
    }

    private void clampTarget(int nodeX, int nodeY, boolean immediate)
    {
        // Target offsets come from StringUtil.centerOffset using the node coordinate, the map
        // size, and the canvas size and centre on each axis.
        this.targetX = StringUtil.centerOffset(nodeX, this.screenWidth, MainCanvas.screenWidth, MainCanvas.centerX);
        this.targetY = StringUtil.centerOffset(nodeY, this.screenHeight, MainCanvas.screenHeight, MainCanvas.centerY);

        if (immediate)
        {
            this.viewX = this.targetX;
            this.viewY = this.targetY;
        }
    }

    public static void releaseInstance()
    {
        instance = null;
    }

    public static void update(int key)
    {
        if (instance == null)
        {
            return;
        }

        WorldMap map = instance;
        // Keys are handled before pointer input, so a key and a tap in the same update both take
        // effect.
        map.handleKey(key);

        // A value of -1 on either axis means no pending event; each consumed event is reset to
        // Integer.MIN_VALUE so it is handled once.
        int x = MainCanvas.getPosX(MainCanvas.pressPos);
        int y = MainCanvas.getPosY(MainCanvas.pressPos);
        if (x != -1 && y != -1)
        {
            map.dragStartX = x;
            map.dragStartY = y;
            map.dragDistance = 0;
            MainCanvas.pressPos = Integer.MIN_VALUE;
        }

        int dragX = MainCanvas.getPosX(MainCanvas.dragPos);
        int dragY = MainCanvas.getPosY(MainCanvas.dragPos);
        if (dragX != -1 && dragY != -1)
        {
            int moveX = dragX - map.dragStartX;
            int moveY = dragY - map.dragStartY;
            // Travel accumulates over every drag step since the press, so a slow, long drag still
            // stops the release counting as a tap.
            map.dragDistance += Math.abs(moveX) + Math.abs(moveY);

            // Only an axis on which the map exceeds the canvas scrolls; the target follows the
            // view so the easing step does not pull it back.
            if (map.overflowX < 0)
            {
                map.viewX = StringUtil.addClamped(map.viewX, moveX, map.overflowX, 0);
                map.targetX = map.viewX;
            }

            if (map.overflowY < 0)
            {
                map.viewY = StringUtil.addClamped(map.viewY, moveY, map.overflowY, 0);
                map.targetY = map.viewY;
            }

            map.dragStartX = dragX;
            map.dragStartY = dragY;
            MainCanvas.dragPos = Integer.MIN_VALUE;
        }

        int releaseX = MainCanvas.getPosX(MainCanvas.releasePos);
        int releaseY = MainCanvas.getPosY(MainCanvas.releasePos);
        if (releaseX != -1 && releaseY != -1)
        {
            MainCanvas.releasePos = Integer.MIN_VALUE;
        }
        // A release only counts as a tap when the pointer barely moved
        if (releaseX != -1 && releaseY != -1 && map.dragDistance < 30)
        {
            // Taps hit panel components first and fall through to the map only when no component
            // is under the pointer.
            boolean handledPanelTap = false;

            if (map.panel != null)
            {
                Container panelContent = map.panel.getContent();
                if (panelContent != null)
                {
                    Component target = panelContent.findDropTarget(releaseX, releaseY);
                    if (target != null)
                    {
                        handledPanelTap = true;
                        map.panel.setCurrent(target);

                        // Component 998 acts like key -7; any other component is made current and
                        // reported to the handler with button 0.
                        if (target.getId() == 998)
                        {
                            map.handleKey(-7);
                        }
                        else
                        {
                            map.panel.notifyHandler(0);
                        }
                    }
                }
            }

            if (!handledPanelTap)
            {
                // Subtracting the view offset converts the screen point to map coordinates: with
                // viewX of -80, a tap at x 100 tests map x 180.
                map.selectNodeAt(releaseX - map.viewX, releaseY - map.viewY, null, true);
            }
        }

        PacketFactory.keepAlive();

        if (map.targetX != map.viewX || map.targetY != map.viewY)
        {
            map.viewX = StringUtil.approach(map.viewX, map.targetX, false);
            map.viewY = StringUtil.approach(map.viewY, map.targetY, false);
        }
    }

    public static void paint(Graphics g)
    {
        if (instance == null)
        {
            return;
        }

        WorldMap map = instance;
        Painter.clearScreen(g);
        // Anchor 20 is TOP | LEFT, so the map's top-left corner sits at the view offset.
        GameUtil.drawImageAligned(g, map.background, map.viewX, map.viewY, 20);

        for (int i = 0; i < map.nodes.size(); i++)
        {
            AccessRule node;
            if ((node = (AccessRule)map.nodes.elementAt(i)) == null)
            {
                continue;
            }

            int x = map.viewX + node.limit;
            int y = map.viewY + node.rank;
            String label = node.memberName;

            g.setColor(0xFFC600);
            // Each node is an 8-pixel dot centred on its point; the selected node gets a 10-pixel
            // highlight on alternate blink phases and its label 8 pixels below.
            g.fillArc(x - 4, y - 4, 8, 8, 0, 360);

            if (node == map.selected)
            {
                if (MainCanvas.blinkPhase == 1)
                {
                    g.setColor(0x00FFD0);
                    g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
                }

                Painter.drawText(g, 0, 0xFFFFFF, label, x, y + 8, Graphics.HCENTER | Graphics.TOP);
            }

            // Flag 1 draws the indicator sprite just above the dot, bobbing with blinkPhase; flag
            // 2 draws a fixed text; other values draw no marker.
            switch (node.getFlags())
            {
                case 1:
                {
                    SpriteFrame sprite;
                    if ((sprite = Painter.indicator) != null)
                    {
                        sprite.draw(g, map.iconFrame, x, y - 4 - 2 - MainCanvas.blinkPhase, false, 0, Graphics.HCENTER | Graphics.BOTTOM);
                    }
                    break;
                }
                case 2:
                    g.setColor(0xA0FFF3);
                    g.drawString("(Xong)", x, y - 4, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                default:
                    break;
            }
        }

        if (map.panel != null)
        {
            map.panel.paint(g);
        }
    }

    /**
     * Fills dialog 109: child 10906 is the title, 10902 the list, 10903 the row template and 10905
     * the name label inside each row copy.
     */
    private void populateMenu(ScreenBuilder panel, String title, Vector entries)
    {
        if (panel == null)
        {
            return;
        }

        // An exception stops filling without notice, keeping the rows added so far.
        try
        {
            Label lbl;
            if ((lbl = (Label)panel.getChildById(10906)) != null)
            {
                lbl.setText(title);
            }

            ItemList list;
            if ((list = (ItemList)panel.getChildById(10902)) == null)
            {
                return;
            }

            Container template;
            if ((template = (Container)panel.getChildById(10903)) == null)
            {
                return;
            }

            for (int i = 0; i < entries.size(); i++)
            {
                AccessRule entry;
                if ((entry = (AccessRule)entries.elementAt(i)) == null)
                {
                    continue;
                }

                String name = entry.memberName;
                // Each row is a copy of the template; its data is the entry, which onCommand later
                // reads back from the chosen row.
                Container item = (Container)template.copy();

                Label entryLabel;
                if ((entryLabel = (Label)item.getChildById(10905)) != null)
                {
                    entryLabel.setText(name);

                    if (entry.getFlags() == 1)
                    {
                        entryLabel.setIcon(this.iconFrame, 1024);
                    }
                }

                item.setData(entry);
                list.addItem(item);
            }

            if (list.selectedItem == null)
            {
                list.findChildByTag(0);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public final void onCommand(ScreenBuilder panel, int buttonId)
    {
        if (panel == null)
        {
            return;
        }

        AccessRule selection;
        Component current;

        switch (panel.getIndex())
        {
            // Button 0 sends the travel request only when the selected label's text equals string
            // 157, one of the two options built for panel 109.
            case 15:
            {
                switch (buttonId)
                {
                    case 0:
                    {
                        ItemList list;
                        Label action;
                        String command;

                        if ((list = (ItemList)panel.getChildById(2)) == null
                                || (action = (Label)list.selectedItem) == null || (command = action.getText()) == null
                                || (selection = (AccessRule)list.getData()) == null)
                        {
                            return;
                        }

                        panel.show();

                        if (command.equals(GameStrings.getText(157)))
                        {
                            AccessRule target = selection;
                            Packet arrivalResponse;

                            // The request needs a valid session and sends the node's usedCount as
                            // its id.
                            if (SessionCheck.verifySession() && target != null &&
                                    PacketFactory.sendAndWait(PacketFactory.createTravelPacket(target.usedCount))
                                    && (arrivalResponse = PacketFactory.getCurrent()) != null)
                            {
                                // On success the reply carries a short item id and an int code; a
                                // missing item or a code mismatch sets currentState to platformId,
                                // and updateItem(itemId, 1) runs in both cases.
                                boolean success = arrivalResponse.readByte() == 1;

                                if (success)
                                {
                                    short itemId = arrivalResponse.readShort();
                                    int itemCode = arrivalResponse.readInt();

                                    Player2 player;
                                    if ((player = AccountManager.player) == null ||
                                            player.inventory == null)
                                    {
                                        return;
                                    }

                                    Item2 item;
                                    if ((item = player.inventory.findItem((int)itemId)) == null ||
                                            item.itemCode != itemCode)
                                    {
                                        PacketFactory.currentState = PacketFactory.platformId;
                                    }

                                    player.inventory.updateItem(itemId, 1);
                                }

                                // Runs on the rest of the reply for success and failure alike, but
                                // is skipped when there is no player or inventory.
                                PacketFactory.handleMessage(arrivalResponse);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 109:
            {
                ItemList selectionList;
                Component chosen;

                // Only button 0, with a chosen row carrying a node and a current component of id
                // 10903 or 10904, opens the detail view.
                if (buttonId == 0 && (selectionList = (ItemList)panel.getChildById(10902)) != null
                        && (chosen = selectionList.selectedItem) != null && (selection = (AccessRule)chosen.getData()) != null
                        && (current = panel.getCurrent()) != null)
                {
                    switch (current.getId())
                    {
                        case 10904:
                        case 10903:
                        {
                            AccessRule target = selection;
                            if (target != null)
                            {
                                Vector options = new Vector();
                                options.addElement(GameStrings.getText(4));
                                options.addElement(GameStrings.getText(157));

                                String description = target.summary;
                                // Nodes of type 1 get an extra coloured line appended to their
                                // summary.
                                if (target.type == 1)
                                {
                                    description = description + "\n/cFFFF00(C\u1ea7n \u0111\u00e1 d\u1ecbch chuy\u1ec3n)/p";
                                }

                                // The options are strings 4 and 157, and this map is passed as the
                                // handler with the dialog as parent.
                                ScreenBuilder.showBuffDetail(description, StringUtil.toArray(options), target, this, (byte)-1, panel);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
            case 110:
                break;
            default:
                break;
        }
    }

    public final void dismissMenu(ScreenBuilder panel)
    {
        panel.show();
    }

    static
    {
        Static.regClass(1);
        cinitclone();
    }

    public static void cinitclone()
    {
        instance = null;
    }

    public static void clears()
    {
        instance = null;
    }
}
