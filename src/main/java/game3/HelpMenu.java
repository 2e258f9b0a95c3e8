/*
 * Fetches help data from the server with packet 11077 and turns the chosen help button into a game
 * action. loadHelp sends the requested kind, reads a status byte and, for kind 2, fills this
 * tracker's fields and builds parallel button and op-code lists; for kind 3 it reads a list of
 * RankTable entries. runAction switches on an op code: 1 to 10 use the fields loadHelp filled
 * (item id, points, quest id, coordinates) to open windows and attach hint borders, while 1000 to
 * 1002 call loadHelp again or start a support mail. showHint and clearHint share screen flag
 * 16384, which marks a window that has a hint border attached.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Help ("Trợ Giúp") dialog: loads help data with packet 11077 and runs the
 * action of the chosen button.
 */
public final class HelpMenu {
    // Button action ids
    private static final int OP_DETAIL = 1000;
    private static final int OP_LIST_HELP = 1001;
    private static final int OP_SERVICE_CONTACT = 1002;

    // Help kind returned by the server
    public byte kind;
    /**
     * Quest id read for help kind 6; runAction case 6 looks the quest up on the player.
     */
    private short npcId;
    /**
     * Inventory item id read for kind 1; case 1 offers to use that item.
     */
    private int itemId;
    /**
     * Coordinates read for kind 7: a negative targetX does nothing, 0 opens the city window with a
     * hint, and a positive value is sent through applyPosition.
     */
    private int targetX;
    private int targetY;
    /**
     * Same scheme as targetX and targetY, but read for kind 8 and used by case 8.
     */
    private int altX;
    private int altY;
    /**
     * Value read for kind 2. Case 2 subtracts 30 once when it is at least 60, then uses points -
     * 30 as a cell index; for example 65 becomes 35 and selects cell 5, while 40 selects cell 10.
     */
    private int points;
    /**
     * When set, the body text (op code = kind) and the OP_DETAIL button are added to the button
     * list.
     */
    private boolean showAdvice;
    private boolean showKnowledge;
    /**
     * Stored next to the contact label in that button's object array.
     */
    private int contactId;
    /**
     * Entry count from a kind 3 response; OP_LIST_HELP opens the guide window only when it is
     * positive.
     */
    private int listCount;
    private Vector entries;
    /**
     * A positive stage makes OP_SERVICE_CONTACT open the mail compose window; otherwise sendCsMail
     * is called.
     */
    private int stage;

    // Icon used in the help dialog
    public static Image icon;

    static {
        Static.regClass(10);
        cinitclone();
    }

    /**
     * Call packet 11077 and create (or reuse) a HelpMenu tracker
     */
    public static void loadHelp(byte kind, Screen layout, HelpMenu tracker) {
        Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return;
        }

        // When help is unavailable (strength below 3, see isAvailable) nothing is sent; the layout
        // is marked dirty and the options refreshed instead.
        if (!isAvailable()) {
            if (layout != null) {
                layout.markDirty();
            }
            Screen.updateOptions(PathController.level);
            return;
        }

        // A reused tracker keeps fields from earlier responses and sends its last kind as the
        // second byte; a new tracker sends 0.
        HelpMenu info = tracker != null ? tracker : new HelpMenu();
        byte currentKind = tracker != null ? tracker.kind : 0;

        Packet request = new Packet(11077);
        request.write(kind);
        request.write(currentKind);
        // A failed send ends the call with no message; the reply is then read from
        // getCurrentRequest.
        if (!PacketFactory.sendSimple(request)) {
            return;
        }

        Packet response = PacketFactory.getCurrentRequest();
        if (response == null) {
            return;
        }

        // A negative status means the next field is an error text, shown in an error window before
        // returning.
        byte status = response.readByte();
        if (status < 0) {
            String error = response.readString();
            Screen.createErrorWindow(error);
            if (layout != null) {
                layout.markDirty();
            }
            return;
        }
        // The switch uses the requested kind, not the kind byte inside the reply; any other
        // requested kind reads nothing past the status.
        switch (kind) {
            case 2 : { // detailed help
                // Each sub-kind reads its own extra fields before the shared strings; kinds 3, 5
                // and 7 read values they discard so that the title and body are read from the
                // right position.
                info.kind = response.readByte();
                switch (info.kind) {
                    case 1 :
                        info.itemId = response.readInt();
                        break;
                    case 2 :
                        info.points = response.readInt();
                        break;
                    case 3 :
                        response.readInt();
                        break;
                    case 5 :
                        response.readInt();
                        break;
                    case 6 :
                        info.npcId = response.readShort();
                        break;
                    case 7 :
                        response.readShort();
                        info.targetX = response.readInt();
                        info.targetY = response.readInt();
                        break;
                    case 8 :
                        info.altX = response.readInt();
                        info.altY = response.readInt();
                        break;
                    default :
                        break;
                }

                // These reads must stay in this order: title, body, two flags, contact id, stage.
                String title = response.readString();
                String body = response.readString();
                info.showAdvice = response.readBoolean();
                info.showKnowledge = response.readBoolean();
                info.contactId = response.readInt();
                info.stage = response.readInt();

                // Build button list
                Vector objects = new Vector();
                // objects and opCodes are parallel: entry i of objects is the content of the
                // button whose op code is entry i. With both flags set the order is body (kind),
                // detail (1000), suggestions (1001), contact (1002).
                Vector opCodes = new Vector();

                // Primary advice button
                if (info.showAdvice) {
                    objects.addElement(new Object[]{body});
                    // Choosing the body line therefore runs the runAction case whose number equals
                    // the help kind.
                    opCodes.addElement(new Integer(info.kind)); // OPID = kind
                    objects.addElement(new Object[]{"Xem có việc gì"});
                    opCodes.addElement(new Integer(OP_DETAIL));
                }

                // Suggestions button
                if (info.showKnowledge) {
                    objects.addElement(new Object[]{"Mi có kiến nghị gì không?"});
                    opCodes.addElement(new Integer(OP_LIST_HELP));
                }

                // Contact button
                objects.addElement(new Object[]{"Liên hệ CS", new Integer(info.contactId)});
                // The contact button is added on every detailed response, whatever the flags.
                opCodes.addElement(new Integer(OP_SERVICE_CONTACT));

                // tracker2 holds info and is handed over only in the no-layout branch below.
                PageBrowser tracker2 = new PageBrowser(null);
                tracker2.setTracker(info);

                // Loaded on the first detailed response and kept in the static field until clears
                // sets it back to null.
                if (icon == null) {
                    icon = ScreenUtil.loadImage("/common/209.png");
                }

                if (layout != null) {
                    // Update current help window
                    Screen.openHelpList(layout, "Trợ Giúp", title, objects, opCodes);
                    layout.centerRoot();
                } else {
                    // Without a layout a new option list is opened instead of refilling an
                    // existing window.
                    Screen.showOptionList("Trợ Giúp", title, objects, opCodes, null, (byte) 15, tracker2);
                }
                break;
            }
            case 3 : { // list help entries
                info.listCount = response.readInt();
                // entries is replaced on every list response; a count of zero or less leaves it
                // empty.
                info.entries = new Vector();
                if (info.listCount > 0) {
                    for (int i = 0; i < info.listCount; i++) {
                        RankTable entry = RankTable.read(response);
                        info.entries.addElement(entry);
                    }
                }
                break;
            }
            default :
                break;
        }
    }

    /**
     * Executes the appropriate action for a help button
     */
    public static boolean runAction(Screen layout, HelpMenu info, int actionId) {
        // Returns false only for a missing layout, info, player or inventory, or from case 2 when
        // the cell value is null or not an Item3; every other path returns true.
        if (layout == null || info == null) {
            return false;
        }

        Player4 player = ActionDispatcher2.player;
        if (player == null) {
            return false;
        }

        Inventory inventory = player.inventory;
        if (inventory == null) {
            return false;
        }

        // Cases 1 to 10 match the help kinds loadHelp stores; most cases mark the layout dirty
        // after acting so it is redrawn.
        switch (actionId) {
            case 1 : {
                Item3 item = inventory.getItem(info.itemId);
                byte result;
                // Only answer 10 counts as Yes; a missing item or any other answer falls through
                // to the message about repairing in the city.
                if (item != null && (result = Screen.runDialogWithIcon(TextTables.getText(15),
                        "Sửa mọi trang bị cần 1/" + "cff0000 Vé Sửa Dã Ngoại /p, sửa không?", 3)) == 10) { // Yes
                    if (ActionDispatcher2.useItem(player, item, true)) {
                        Screen.updateOptions(PathController.level);
                    }
                    layout.markDirty();
                    break;
                }
                Screen.createErrorWindow("Mi có thể vào thành, tìm /cff0000 Thủ Vệ Thành /p sửa trang bị ");
                layout.markDirty();
                break;
            }

            case 2 : {
                Screen.showPlayerStatus(player, 0);

                Screen window = Screen.findWindow(2);
                GridList grid;
                // The extra selection and the 30-point reduction apply only when points is at
                // least 60 and window 2 has grid 32.
                if (info.points >= 60 && window != null && (grid = (GridList)window.findWidget(32)) != null) {
                    grid.childById(1);
                    Screen.refreshSlots(window, player);
                    info.points -= 30;
                }

                if (window != null && (grid = (GridList)window.findWidget(34)) != null) {
                    Widget cell;
                    // The target cell must hold an Item3; otherwise the method returns false
                    // before marking the layout dirty.
                    if ((cell = grid.childAt(info.points - 30)) != null) {
                        Object data = cell.getValue();
                        if (data == null) {
                            return false;
                        }

                        if (!(data instanceof Item3)) {
                            return false;
                        }

                        String s = "Nhấn vào đâyChọn vật phẩm trang bị ";

                        if (cell != null) {
                            showHint(0, 0, s, window, cell, false);
                        }

                        grid.setSelectedCell(cell);

                        Screen.showCellInfo(layout, cell);
                    }
                }

                layout.markDirty();
                break;
            }

            case 3 : {
                Screen.showPlayerPanel(player, 31);

                Screen window2 = Screen.findWindow(3);
                GridList grid2;

                if (window2 != null && (grid2 = (GridList)window2.findWidget(38)) != null) {
                    // Count of skipped cells before the current one
                    int offsetInt = 0;
                    int i1 = 0;
                    // offsetInt counts null, disabled and unfocusable cells before i, so i -
                    // offsetInt is the cell's position among focusable cells, which is what
                    // childById indexes. Example: cell 0 disabled, cell 1 a kind-1 skill, cell 2 a
                    // kind-2 skill gives offset 1 and childById(1) picks cell 2.
                    for (int i = 0; i < grid2.children.size(); i++) {
                        Widget item3;
                        if ((item3 = (Widget)grid2.children.elementAt(i)) == null) {
                            offsetInt++;
                            continue;
                        }

                        if (!item3.isEnabled()) {
                            offsetInt++;
                            continue;
                        }

                        if (!item3.isFocusable()) {
                            offsetInt++;
                        } else {
                            // The value of each focusable cell is cast to Skill; the first one of
                            // kind 2 receives the hint and ends the loop.
                            Skill skill = (Skill)item3.getValue();
                            if (skill.kind == 2 && i >= offsetInt) {
                                // Select the cell among the focusable ones
                                grid2.childById(i - offsetInt);

                                // Point the hint at the cell's center, or at its icon if present
                                i1 = item3.getX() + item3.getWidth() / 2;
                                int newValue2 = item3.getY();

                                BadgeSprite item7;
                                // When the cell holds a widget of kind 11022 the hint points at
                                // that widget instead of the cell's center.
                                if ((item7 = (BadgeSprite)((LayoutGroup)item3).findByKind(11022)) != null) {
                                    i1 = item7.getX() + item7.getWidth() / 2;
                                    newValue2 = item7.getY();
                                }
                                showHint(i1, newValue2, "Nhấn vào đâyThiết lập kĩ năng auto", window2, null, true);
                                break;
                            }
                        }
                    }
                }
                layout.markDirty();
                break;
            }

            case 4 : {
                Screen.showPlayerPanel(player, -1);

                Screen window4;
                LayoutGroup group;
                // The hint target is the grid itself unless its first child is a LayoutGroup, in
                // which case the kind-18 widget inside it is used; a null result shows no hint.
                if ((window4 = Screen.findWindow(3)) != null && (group = (GridList)window4.findWidget(4)) != null) {
                    Widget target = group;
                    String s = "Nhấn /c0000ff“+”/p / /c0000ff“-”/p để thêm điểm ";
                    Widget first;
                    if ((first = group.childAt(0)) != null && first instanceof LayoutGroup) {
                        target = ((LayoutGroup)first).findByKind(18);
                    }
                    if (target != null) {
                        showHint(0, 0, s, window4, target, false);
                    }
                }
                layout.markDirty();
                break;
            }

            case 5 :
                // Any exception while opening the pet detail is caught, so the layout is still
                // marked dirty afterwards.
                try {
                    Pet targetInfo;
                    if ((targetInfo = ActionDispatcher2.getPlayerData()) != null) {
                        Screen.showPetDetail(targetInfo, (Screen) null);
                        Screen window5;
                        if ((window5 = Screen.findWindowByIdAndKind(52, 0)) != null) {
                            GridList grid5;
                            TextWidget cell5;
                            if ((grid5 = (GridList)window5.findWidget(59)) != null
                                    && (cell5 = (TextWidget)grid5.findByKind(11135)) != null) {
                                grid5.setSelectedCell(cell5);
                            }
                            Screen.showPlayerItem(player, (byte) 5, targetInfo.itemData, targetInfo, window5);
                        }
                    }
                } catch (Exception e) {}
                layout.markDirty();
                break;

            case 6 : {
                Mission npc;
                if ((npc = player.getQuest(info.npcId)) != null) {
                    Quest2.openTaskDialog(ActionDispatcher2.player, npc, null, (byte) 9, layout);
                }
                layout.markDirty();
                break;
            }

            case 7 :
                // Negative x does nothing, 0 opens the city window with a hint on widget 11143,
                // and any other value sends the coordinates.
                if (info.targetX >= 0) {
                    if (info.targetX == 0) {
                        Nation.load(player.getNationId());
                        Screen cw = Screen.findWindowByIdAndKind(79, 0);
                        if (cw != null) {
                            Widget cell = cw.findWidget(11143);
                            if (cell != null) {
                                String txt = "Nhấn vào đâyCó thể trực tiếp vào thành ";
                                showHint(0, 0, txt, cw, cell, false);
                            }
                        }
                    } else {
                        applyPosition(info.targetX, info.targetY, player);
                    }
                }
                layout.markDirty();
                break;

            case 8 :
                // Same handling as case 7, using the coordinates read for kind 8.
                if (info.altX >= 0) {
                    if (info.altX == 0) {
                        Nation.load(player.getNationId());
                        Screen cw = Screen.findWindowByIdAndKind(79, 0);
                        if (cw != null) {
                            Widget cell = cw.findWidget(11143);
                            if (cell != null) {
                                String txt = "Nhấn vào đâyCó thể trực tiếp vào thành ";
                                showHint(0, 0, txt, cw, cell, false);
                            }
                        }
                    } else {
                        applyPosition(info.altX, info.altY, player);
                    }
                }
                layout.markDirty();
                break;

            case 9 :
                ActionDispatcher.handleCommand((Screen) null, 11204, (MapObject) null);

                layout.markDirty();
                break;

            case 10 : {
                Nation.load(ActionDispatcher2.player.getNationId());

                Screen cityWindow = Screen.findWindowByIdAndKind(79, 0);

                GridList grid5;
                Widget item5;

                // Only when the city window, its input grid 7442 and the kind-7444 cell all exist
                // is the cell selected and the city action run.
                if (cityWindow != null && (grid5 = cityWindow.getInputCell(7442)) != null
                        && (item5 = grid5.findByKind(7444)) != null) {
                    grid5.setSelectedCell(item5);

                    ActionDispatcher.executeCityAction(7444, cityWindow, null);

                }
                layout.markDirty();

                break;
            }

            case OP_DETAIL :
                // Refresh detail page via packet 11077 with kind=2
                loadHelp((byte) 2, layout, info);
                break;

            case OP_LIST_HELP : {
                // loadHelp runs first so listCount and entries hold the fresh list before they are
                // checked below.
                loadHelp((byte) 3, layout, info);
                Screen window3 = null;
                if (info.listCount > 0) {
                    ActionDispatcher.handleCommand((Screen) null, 11217, (MapObject) null);
                    window3 = Screen.findWindow(81);
                }

                if (info.listCount > 0 && window3 != null) {
                    Screen.fillGuideList(window3, info.entries);

                    GridList grid4;
                    Widget item6;
                    Object data;
                    // With exactly one entry, the grid's current selection is checked for a
                    // RankTable before its details are loaded.
                    if (info.listCount == 1
                            && (grid4 = window3.getInputCell(8102)) != null
                            && (item6 = grid4.selected) != null
                            && (data = item6.getValue()) != null && data instanceof RankTable) {
                        // A single entry: show its details right away
                        RankTable entry = (RankTable) data;
                        // loadCurrent yields an array whose first element is the detail vector; a
                        // null array or element leaves the list as filled above.
                        Object[] treeCtx = entry.loadCurrent();

                        if (treeCtx != null) {
                            Vector detail = (Vector) treeCtx[0];
                            if (detail != null) {
                                Screen.fillGuideList(window3, detail);
                            }
                        }
                    }

                    window3.centerRoot();
                }

                layout.markDirty();
                break;
            }

            case OP_SERVICE_CONTACT :
                // stage comes from the last detailed response; without one it keeps its earlier
                // value.
                if (info.stage > 0) {
                    Screen.openMailCompose((byte) 0, 16, "CSThư", layout);
                    layout.markDirty();
                    break;
                }
                MailMessage.sendCsMail();
                break;

            default :
                break;
        }
        return true;
    }

    /**
     * Sends the coordinates in a use-item request and applies the reply to the player; a failed
     * send, a missing reply or a null player changes nothing.
     */
    private static void applyPosition(int dx, int dy, Player4 player) {
        if (player == null) {
            return;
        }
        Packet packet = PacketFactory.newUseItemRequest(dx, dy);

        if (!PacketFactory.sendSimple(packet)) {
            return;
        }

        Packet reply = PacketFactory.getCurrentRequest();
        if (reply == null) {
            return;
        }
        player.applyPacket(reply);
    }

    /**
     * With atPoint false the hint points at the middle of the cell's top edge, for example x 40,
     * width 20, y 100 gives (50, 100); with atPoint true it uses dx and dy as given. The border is
     * added as a listener of the window's layout, and flag 16384 records it for clearHint.
     */
    private static void showHint(int dx, int dy, String txt, Screen cw, Widget cell, boolean atPoint) {
        if (cw == null) {
            return;
        }

        int rX = 0, rY = 0;
        if (!atPoint) {
            if (cell == null) {
                return;
            }
            rX = cell.getX() + cell.getWidth() / 2;
            rY = cell.getY();
        } else {
            rX = dx;
            rY = dy;
        }

        Border border = new Border(1);

        border.showHint(txt, rX, rY, 4);

        cw.getLayout().addListener(border);

        cw.setFlag(true, 16384);
    }

    /**
     * Acts only while flag 16384 is set, then removes the border and clears the flag, so a second
     * call does nothing.
     */
    public static void clearHint(Screen cw) {
        if (cw != null && cw.hasFlag(16384)) {
            Border.clearFrom(cw.getLayout());
            cw.setFlag(false, 16384);
        }
    }

    /**
     * Help needs a player whose strength is at least 3.
     */
    public static boolean isAvailable() {
        MapObject actor = ActionDispatcher2.player;
        if (actor == null) {
            return false;
        }

        if (actor.getStrength() < 3) {
            return false;
        }
        return true;
    }

    public static void cinitclone() {}

    /**
     * Dropping the icon makes the next detailed help response load it again.
     */
    public static void clears() {
        icon = null;
    }
}
