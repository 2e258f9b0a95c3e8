/*
 * Fetches help for the current player from the server and turns each answer into a menu or a
 * follow-up screen. requestHelp sends a request packet holding a kind and the panel's last
 * helpType, then parses the reply into a HelpPanel. A kind 2 reply fills the target fields and
 * builds a menu whose codes feed back into runHelpAction; a kind 3 reply fills a list of RankTable
 * entries. runHelpAction dispatches on such a code, opens the matching screen, points at a control
 * with showHint and, in most cases, shows the help dialog again. A hint is marked on its dialog
 * with flag 16384, which hideHint clears, and helpIcon stays cached until clears runs.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class HelpPanel {

    // Fields
    public byte helpType;
    /**
     * Inventory item id looked up by action 1.
     */
    private int itemId;
    /**
     * Quest code used by action 6.
     */
    private short itemCode;
    /**
     * Pair used by action 7: 0 in gridX opens the nation screen instead, and a negative value does
     * nothing.
     */
    private int gridX;
    private int gridY;
    /**
     * Index base for action 2. Values of 60 or more also pick a stat entry and lower this field by
     * 30, then item child price - 30 is targeted.
     */
    private int price;
    /**
     * Pair used by action 8, handled like gridX and gridY.
     */
    private int posX;
    private int posY;
    /**
     * Flags that add the view rows (codes helpType and 1000) and the advice row (1001) to the kind
     * 2 menu.
     */
    private boolean hasViewOption;
    private boolean hasAdvice;
    /**
     * Entry count and RankTable entries from a kind 3 reply, used by action 1001.
     */
    private int listSize;
    private Vector entries;
    /**
     * Shown on the contact row (code 1002); a positive rewardCount makes that action open a
     * compose screen instead of fetching mail.
     */
    private int contactId;
    private int rewardCount;
    /**
     * Icon loaded on the first kind 2 reply and kept until clears runs.
     */
    public static Image helpIcon;
    // End Fields

    static {
        Static.regClass(10);
        cinitclone();
    }

    public static void requestHelp(byte kind, Dialog2 dialog, HelpPanel panel) {
        Player2 player;
        // Needs a logged-in player. When hasEnoughLevel fails, the dialog is shown again and the
        // settings are refreshed without sending any request.
        if ((player = AccountManager.player) == null) {
            return;
        }
        if (!hasEnoughLevel()) {
            if (dialog != null) {
                dialog.show();
            }
            ScreenBuilder.updateSettings(PathFinder.ui);
            return;
        }
        byte currentType;
        HelpPanel help;
        help = panel;
        // Without a panel, a fresh one receives the reply and 0 is sent as the current type;
        // otherwise the panel is updated in place and its helpType is sent.
        if (panel == null) {
            help = new HelpPanel();
        }
        currentType = 0;
        if (panel != null) {
            currentType = panel.helpType;
        }
        Packet request;
        (request = new Packet(11077)).writeByte(kind);
        request.writeByte(currentType);
        // Nothing changes if the send fails or no reply is current.
        if (!PacketFactory.sendAndWait(request)) {
            return;
        }
        Packet response;
        if ((response = PacketFactory.getCurrent()) == null) {
            return;
        }
        byte status;
        // A negative status carries an error string, which is shown before the dialog is shown
        // again.
        if ((status = response.readByte()) < 0) {
            ScreenBuilder.createError(response.readString());
            if (dialog != null) {
                dialog.show();
            }
            return;
        }
        if (kind == 2) {
            byte subType;
            subType = response.readByte();
            // Fields are read in reply order, so each subtype must consume exactly what the server
            // sent. Subtypes 3 and 5 skip one int and 7 skips a short before its two ints;
            // otherwise every later read would be shifted.
            switch (help.helpType = subType) {
                case 1:
                    help.itemId = response.readInt();
                    break;
                case 2:
                    help.price = response.readInt();
                    break;
                case 3:
                case 5:
                    response.readInt();
                    break;
                case 6:
                    help.itemCode = response.readShort();
                    break;
                case 7:
                    response.readShort();
                    help.gridX = response.readInt();
                    help.gridY = response.readInt();
                    break;
                case 8:
                    help.posX = response.readInt();
                    help.posY = response.readInt();
                    break;
                default:
                    break;
            }
            String title;
            String label;
            title = response.readString();
            label = response.readString();
            help.hasViewOption = response.readBoolean();
            help.hasAdvice = response.readBoolean();
            help.contactId = response.readInt();
            help.rewardCount = response.readInt();
            Vector items, codes;
            items = new Vector<>();
            codes = new Vector<>();
            // items and codes are parallel: row i is shown from items[i] and its choice is
            // reported as codes[i]. The contact row is always last, so with both flags off the
            // menu has only that row, code 1002.
            if (help.hasViewOption) {
                items.addElement(new Object[]{label});
                codes.addElement(new Integer(help.helpType));
                items.addElement(new Object[]{"Xem có việc gì"});
                codes.addElement(new Integer(1000));
            }
            if (help.hasAdvice) {
                items.addElement(new Object[]{"Mi có kiến nghị gì không?"});
                codes.addElement(new Integer(1001));
            }
            items.addElement(new Object[]{"Liên hệ CS", new Integer(help.contactId)});
            codes.addElement(new Integer(1002));
            Paginator pager;
            (pager = new Paginator(null)).setGauge(help);
            if (helpIcon == null) {
                helpIcon = GameUtil.loadImage("/common/209.png");
            }
            if (dialog != null) {
                ScreenBuilder.setItemLists(dialog, "Trợ Giúp", title, items, codes);
                dialog.center();
                return;
            }
            ScreenBuilder.createItemWindow("Trợ Giúp", title, items, codes, null, (byte) 15, pager);
            return;
        }
        if (kind == 3) {
            // A zero or negative size leaves entries empty; otherwise each entry is read by
            // RankTable.read in sequence.
            help.listSize = response.readInt();
            help.entries = new Vector<>();
            if (help.listSize > 0) {
                int index = 0;
                while (index < help.listSize) {
                    RankTable entry;
                    entry = RankTable.read(response);
                    help.entries.addElement(entry);
                    index++;
                }
            }
        }
    }

    public static boolean runHelpAction(Dialog2 dialog, HelpPanel panel, int type) {
        // Returns false when the dialog, panel, player or inventory is missing; otherwise true,
        // except when action 2 finds a target without Item2 data.
        if (dialog == null) {
            return false;
        }
        if (panel == null) {
            return false;
        }
        Player2 player;
        if ((player = AccountManager.player) == null) {
            return false;
        }
        Inventory inventory;
        if ((inventory = player.inventory) == null) {
            return false;
        }
        switch (type) {
            case 1: {
                Item2 item;
                byte choice;
                // Only a result of 10 from askWithType applies the item. A missing item or any
                // other result shows the guidance error instead, and either way the help dialog is
                // shown again.
                if ((item = inventory.getItemById(panel.itemId)) != null && (choice = ScreenBuilder.askWithType(
                        GameStrings.getText(15),
                        "Sửa mọi trang bị cần 1/cff0000 Vé Sửa Dã Ngoại /p, sửa không?",
                        (byte) 3)) == 10) {
                    if (AccountManager.applyItem(player, item, true)) {
                        ScreenBuilder.updateSettings(PathFinder.ui);
                    }
                    dialog.show();
                    break;
                }
                ScreenBuilder.createError(
                        "Mi có thể vào thành, tìm /cff0000 Thủ Vệ Thành /p sửa trang bị ");
                dialog.show();
                break;
            }
            case 2: {
                ScreenBuilder.openBagScreen(AccountManager.player, 0);
                Dialog2 d;
                d = ScreenBuilder.find(2);
                GridMenu statMenu;
                // price >= 60 selects the second selectable stat entry and lowers price by 30 on
                // the panel itself. For example, 70 becomes 40 and item child 10 is targeted,
                // while 45 targets child 15.
                if (panel.price >= 60 && (statMenu = (GridMenu) d.getChildById(32)) != null) {
                    statMenu.findChildByTag(1);
                    ScreenBuilder.applyStatBonus(d, player);
                    panel.price -= 30;
                }
                GridMenu itemMenu;
                if (d != null && (itemMenu = (GridMenu) d.getChildById(34)) != null) {
                    Component target;
                    if ((target = itemMenu.getChild(panel.price - 30)) != null) {
                        Object data;
                        // The target must hold an Item2; otherwise false is returned and the
                        // dialog is not shown again.
                        if ((data = target.getData()) == null) {
                            return false;
                        }
                        if (!(data instanceof Item2)) {
                            return false;
                        }
                        String prompt = "Nhấn vào đâyChọn vật phẩm trang bị ";
                        if (target != null) {
                            showHint(0, 0, prompt, d, target, false);
                        }
                        itemMenu.setSelected(target);
                        ScreenBuilder.updateItem(dialog, target);
                    }
                }
                dialog.show();
                break;
            }
            case 3: {
                ScreenBuilder.createBagView(AccountManager.player, 31);
                Dialog2 d;
                GridMenu skillMenu;
                if ((skillMenu = (GridMenu) (d = ScreenBuilder.find(3)).getChildById(38)) != null) {
                    // skipped counts the unselectable cells before i, so i - skipped is the cell's
                    // position among selectable ones, as findChildByTag expects. A disabled cell
                    // followed by a type 2 skill gives position 0.
                    int skipped = 0;
                    for (int i = 0; i < skillMenu.children.size(); i++) {
                        Component cell;
                        if ((cell = (Component) skillMenu.children.elementAt(i)) == null) {
                            skipped++;
                        } else if (!cell.isEnabled()) {
                            skipped++;
                        } else if (!cell.isFocusable()) {
                            skipped++;
                        } else {
                            Skill skill;
                            if ((skill = (Skill) cell.getData()).type == 2 && i >= skipped) {
                                skillMenu.findChildByTag(i - skipped);
                                int centerX = cell.getX() + cell.getWidth() / 2;
                                int centerY = cell.getY();
                                Component iconCell;
                                // The hint points at the top centre of icon child 11022 when it
                                // exists, or else of the cell itself; only the first type 2 skill
                                // is marked.
                                if ((iconCell = (ItemCell) ((Container) cell).getChildById(11022)) != null) {
                                    centerX = iconCell.getX() + iconCell.getWidth() / 2;
                                    centerY = iconCell.getY();
                                }
                                showHint(centerX, centerY,
                                        "Nhấn vào đâyThiết lập kĩ năng auto",
                                        d, null, true);
                                break;
                            }
                        }
                    }
                }
                dialog.show();
                break;
            }
            case 4: {
                ScreenBuilder.createBagView(AccountManager.player, -1);
                Dialog2 d2;
                Container pointMenu;
                if ((d2 = ScreenBuilder.find(3)) != null && (pointMenu = (GridMenu) d2.getChildById(4)) != null) {
                    // The hint target defaults to the menu itself and moves to child 18 of the
                    // first entry when that entry is a Container; a missing child 18 means no
                    // hint.
                    Component target = pointMenu;
                    String prompt = "Nhấn /c0000ff“+”/p / /c0000ff“-”/p để thêm điểm ";
                    Component point;
                    if ((point = pointMenu.getChild(0)) != null && point instanceof Container) {
                        target = ((Container) point).getChildById(18);
                    }
                    if (target != null) {
                        showHint(0, 0, prompt, d2, target, false);
                    }
                }
                dialog.show();
                break;
            }
            case 5:
                // Any exception while opening the store is dropped, and the help dialog is shown
                // either way.
                try {
                    Beast data;
                    if ((data = AccountManager.getPlayerData()) != null) {
                        ScreenBuilder.openStore(data, (Dialog2) null);
                        Dialog2 d;
                        if ((d = ScreenBuilder.findMatch(52, 0)) != null) {
                            GridMenu m;
                            Label tab;
                            if ((m = (GridMenu) d.getChildById(59)) != null && (tab = (Label) m.getChildById(11135)) != null) {
                                m.setSelected(tab);
                            }
                            ScreenBuilder.openItemUse(player, (byte) 5, data.item, data, d);
                        }
                    }
                } catch (Exception ignored) {
                }
                dialog.show();
                break;
            case 6: {
                Quest2 quest;
                if ((quest = player.findQuest(panel.itemCode)) != null) {
                    QuestNpc.openQuestDialogWith(AccountManager.player, quest, null, (byte) 9, dialog);
                }
                dialog.show();
                break;
            }
            case 7:
                // A negative gridX does nothing. A value of 0 opens the player's nation screen
                // with a hint on its child 11143, and a positive value sends the pair to the
                // server.
                if (panel.gridX >= 0) {
                    if (panel.gridX == 0) {
                        Nation.create(player.getCityId());
                        Dialog2 d;
                        Component target;
                        if ((d = ScreenBuilder.findMatch(79, 0)) != null && (target = d.getChildById(11143)) != null) {
                            showHint(0, 0, "Nhấn vào đâyCó thể trực tiếp vào thành ", d, target, false);
                        }
                    } else {
                        sendHelpPacket(panel.gridX, panel.gridY, player);
                    }
                }
                dialog.show();
                break;
            case 8:
                // Same rules as action 7, using posX and posY.
                if (panel.posX >= 0) {
                    if (panel.posX == 0) {
                        Nation.create(player.getCityId());
                        Dialog2 d;
                        Component target;
                        if ((d = ScreenBuilder.findMatch(79, 0)) != null && (target = d.getChildById(11143)) != null) {
                            showHint(0, 0, "Nhấn vào đâyCó thể trực tiếp vào thành ", d, target, false);
                        }
                    } else {
                        sendHelpPacket(panel.posX, panel.posY, player);
                    }
                }
                dialog.show();
                break;
            case 9:
                ActionHandler.handleCommand((Dialog2) null, 11204, (Piece) null);
                dialog.show();
                break;
            case 10: {
                Nation.create(AccountManager.player.getCityId());
                Dialog2 d3;
                GridMenu registerBar;
                Component registerBtn;
                // Selects child 7444 of bar 7442 before running action 7444 on that dialog.
                if ((d3 = ScreenBuilder.findMatch(79, 0)) != null && (registerBar = d3.getButton(7442)) != null
                        && (registerBtn = registerBar.getChildById(7444)) != null) {
                    registerBar.setSelected(registerBtn);
                    ActionHandler.executeAction(7444, d3, null);
                }
                dialog.show();
                break;
            }
            case 1000:
                // Requests the kind 2 menu again; requestHelp shows or centres the dialog itself.
                requestHelp((byte) 2, dialog, panel);
                break;
            case 1001: {
                // Reloads listSize and entries into this panel. When entries exist, guide dialog
                // 81 is opened and filled.
                requestHelp((byte) 3, dialog, panel);
                Dialog2 d4 = null;
                if (panel.listSize > 0) {
                    ActionHandler.handleCommand((Dialog2) null, 11217, (Piece) null);
                    d4 = ScreenBuilder.find(81);
                }
                if (panel.listSize > 0 && d4 != null) {
                    ScreenBuilder.fillGuideEntries(d4, panel.entries);
                    GridMenu guideMenu;
                    Component selected;
                    Object data;
                    // With exactly one entry, if the selected row holds a RankTable, the list is
                    // refilled from that table's first row group, going one level deeper.
                    if (panel.listSize == 1 && (guideMenu = d4.getButton(8102)) != null
                            && (selected = guideMenu.selectedItem) != null && (data = selected.getData()) != null
                            && data instanceof RankTable) {
                        Object[] rows;
                        Vector rowEntries;
                        if ((rows = ((RankTable) data).getRows()) != null && (rowEntries = (Vector) rows[0]) != null) {
                            ScreenBuilder.fillGuideEntries(d4, rowEntries);
                        }
                    }
                    d4.center();
                }
                dialog.show();
                break;
            }
            case 1002:
                // A positive rewardCount opens a compose screen; otherwise CS mail is fetched and
                // the help dialog is not shown again.
                if (panel.rewardCount > 0) {
                    ScreenBuilder.openCompose((byte) 0, 16, "CSThư", dialog);
                    dialog.show();
                    break;
                }
                Mail.receiveCsMail();
                break;
            default:
                break;
        }
        return true;
    }

    private static void sendHelpPacket(int x, int y, Player2 player) {
        if (player == null) {
            return;
        }
        Packet request;
        // The response is applied to the player only when sending succeeds and a reply is current.
        if (!PacketFactory.sendAndWait(request = PacketFactory.tuplePacketF(x, y))) {
            return;
        }
        Packet response;
        if ((response = PacketFactory.getCurrent()) != null) {
            player.applyResponse(response);
        }
    }

    private static void showHint(int x, int y, String text, Dialog2 dialog, Component target, boolean atPoint) {
        if (dialog == null) {
            return;
        }
        int hintX, hintY;
        // atPoint uses x and y as given. Otherwise the hint sits at the target's top centre, e.g.
        // x 40 with width 20 gives 50; a null target means no hint.
        if (atPoint) {
            hintX = x;
            hintY = y;
        } else {
            if (target == null) {
                return;
            }
            hintX = target.getX() + target.getWidth() / 2;
            hintY = target.getY();
        }
        Border border;
        (border = new Border(1)).init(text, hintX, hintY, 4);
        dialog.getContent().addChild(border);
        dialog.setFlag(true, 16384);
    }

    public static void hideHint(Dialog2 dialog) {
        if (dialog == null) {
            return;
        }
        // Without the flag there is no hint to remove.
        if (!dialog.hasFlag(16384)) {
            return;
        }
        Border.removeFrom(dialog.getContent());
        dialog.setFlag(false, 16384);
    }

    public static boolean hasEnoughLevel() {
        Piece piece;
        if ((piece = AccountManager.player) == null) {
            return false;
        }
        // Passes only when a player exists and its getHealth() is at least 3.
        if (piece.getHealth() < 3) {
            return false;
        }
        return true;
    }

    public static void cinitclone() {
    }

    public static void clears() {
        // The icon is loaded again on the next kind 2 reply.
        helpIcon = null;
    }
}
