/*
 * Routes numbered menu commands to actions such as showing a selected entry's details, requesting
 * and listing grouped item sets from the network, showing item text and opening a paid-choice
 * prompt for a selected material. Each entry point first checks that the menu, its Paginator and,
 * for handleCommand, the Paginator's Account are present, and returns silently otherwise. Commands
 * with no case of their own go to the three-argument handleCommand overload. The only shared state
 * is the static instance, which clears resets to null.
 */
package app;

import java.util.Vector;

/**
 * Static command router for menu screens; commands not matched here fall through to
 * handleCommand with a null Unit.
 */
public final class ActionDispatcher implements Handler {

    /**
     * Static handle to this dispatcher; clears sets it back to null.
     */
    private static ActionDispatcher instance;

    /**
     * Command ids select the branch; a command whose list has no selection, or whose reply is
     * empty, ends with no visible effect.
     */
    public static void handleCommand(MenuScreen menu, int cmd) {
        if (menu == null) return;
        Paginator render = menu.getPaginator();
        if (render == null) return;
        Account data = render.getAllMeters();
        if (data == null) return;
        ScrollList list;
        Packet packet;
        Item3 item;
        switch (cmd) {
            // Shows details for the Account held by the current row of widget 12811.
            case 12807:
                list = menu.getWidget(12811);
                if (list == null || list.selected == null) break;
                Account.showDetails(menu, (Account) list.selected.getData());
                break;

            case 12808:
                // The request carries only the current activity type; the reply is read only when
                // sendWithTimeout returns true and a current packet exists.
                packet = new Packet(11518);
                packet.write(Game.activityType);
                if (Network.sendWithTimeout(packet)) {
                    packet = Network.getCurrent();
                    if (packet == null) break;
                    // reply: group count, then per group its type, item count and items
                    Vector list3 = new Vector();
                    // Counts are signed bytes, so a count of zero or a negative value skips its
                    // loop.
                    byte craftCount = packet.readByte();
                    for (int i = 0; i < craftCount; i++) {
                        byte craftType = packet.readByte();
                        byte numReq = packet.readByte();
                        Account craftRecipe = new Account();
                        craftRecipe.status = craftType;
                        craftRecipe.options = new Vector();
                        for (int j = 0; j < numReq; j++) {
                            item = new Item3();
                            try {
                                Item3.readExtraFields(item, packet);
                                // Each item read from the reply starts with durability equal to
                                // its base value.
                                item.durability = item.baseValue;
                                craftRecipe.options.addElement(item);
                            } catch (Exception e4) {
                            }
                        }
                        // Items are requested one group at a time, before the group joins the
                        // list.
                        Game.requestItems(craftRecipe.options);
                        list3.addElement(craftRecipe);
                    }
                    // The room list opens only when at least one group was read.
                    if (list3.size() > 0) {
                        MenuScreen.showRoomList(list3);
                    }
                }
                break;

            case 12809:
                // Joins the short and full descriptions of the Account's selected item, built with
                // no player and -1.
                if (data.selectedItem != null) {
                    item = data.selectedItem;
                    String str = item.describeShort() + "\n" + item.describeFull((Player) null, -1, false);
                    MenuScreen.showText(str);
                }
                break;

            case 12814: {
                list = menu.getWidget(12812);
                // The material comes from the current row of widget 12812, or is null when the
                // widget or its selection is absent.
                Material material = (list != null && list.selected != null) ? (Material) list.selected.getData() : null;
                if (material != null) {
                    Paginator paginator = menu.getPaginator();
                    Account account;
                    if (paginator != null && (account = paginator.getAllMeters()) != null) {
                        Vector optionNames = new Vector();
                        Vector optionData = new Vector();
                        Util.addSection(optionNames, Strings.getString(4), optionData, -1);
                        String str = material.label;
                        // The extra option and the message with the material's label and amount
                        // are added only while the account is not all ready; otherwise the prompt
                        // shows just the section and the plain label.
                        if (!account.allReady()) {
                            optionNames.addElement("Mở ngẫu nhiên Đại sư");
                            optionData.addElement(material);
                            str = Formatter.fillPlaceholders("%U\n\n Bạn có thể thông qua chi trả/cFF0000%U vàng/p, mở ngẫu nhiên một Đại sư luyện lò, gia tăng chế luyện phẩm chất.", new String[] {
                                material.label, material.amount + ""
                            });
                        }
                        // Option names are joined into one value and paired index by index with
                        // optionData; the prompt is tagged 59 and answered through this
                        // dispatcher.
                        MenuScreen.openPrompt(str, Util.joinVector(optionNames), optionData, getInstance(), (byte) 59, menu);
                    }
                }
                break;
            }

            default:
                handleCommand(menu, cmd, (Unit) null);
                break;
        }

    }

    /**
     * Command 0 passes the current widget's index to showItemInfo as its command.
     */
    private static void handleAction(MenuScreen menu, int cmd) {
        if (menu == null) return;
        Paginator render = menu.getPaginator();
        if (render == null) return;
        Widget w;
        switch (cmd) {
            case 0:
                if ((w = menu.getCurrentWidget()) == null) break;
                ActionDispatcher.showItemInfo(menu, w.getIndex());
                break;
        }

    }

    /**
     * Needs widget 12901; without it nothing happens, even for commands that would fall through.
     */
    public static void showItemInfo(MenuScreen menu, int cmd) {
        if (menu == null) return;
        Paginator render = menu.getPaginator();
        if (render == null) return;
        ScrollList list = menu.getWidget(12901);
        if (null == list) return;
        Container p;
        Widget w;
        Item3 item;
        switch (cmd) {
            // These four ids each name a kind of child in the selected ListItem row, and that
            // child's Item3 is described.
            case 12904:
            case 12905:
            case 12906:
            case 12907:
                if ((p = (ListItem) list.selected) == null) break;
                if ((w = p.getChildByKind(cmd)) == null)
                    break;
                if ((item = (Item3) w.getData()) != null) {
                    String str = item.describeShort() + "\n" + item.describeFull((Player) null, -1, false);
                    MenuScreen.showText(str);
                }
                break;
            default:
                handleCommand(menu, cmd, (Unit) null);
                break;
        }

    }

    public static void cinitclone() {

    }

    /**
     * Resets the shared instance.
     */
    public static void clears() {
        instance = null;
    }

}
