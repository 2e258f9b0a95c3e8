/*
 * Client-side handlers for two item actions, each of which checks its inputs, sends an equip-item
 * request through Network and reads the server's reply to update the player, the item and the open
 * dialogs. unequip sends without waiting for plain items, but mounts and active set items need a
 * reply. Either way it then saves the player's changes and refreshes the result, options and
 * bag-slot views. appraise waits for a reply that carries a ticket count and new effect values,
 * and it hands both items to Dialog2.openDialog. applyItem forwards to useItem.
 */
package game2;

import java.util.Hashtable;

public final class Game
{
    public static int[] cachedInts;
    public static int count;
    public static int counter2;

    public static byte flag;
    public static Hashtable actorTable;

    /**
     * Returns false on any failed check, on a failed or empty reply, or when the item is no longer
     * in the inventory; it returns true only after the views are refreshed.
     */
    public static boolean unequip(Player2 p, Item3 it, Pet pet, Dialog2 dialog)
    {
        if (p == null) {
            return false;
        }

        if (p.inventory == null) {
            return false;
        }

        if (it == null) {
            return false;
        }

        if (it.isProtected()) {
            return false;
        }

        short capacity = 0;
        int petId = 0;
        byte num = 0;

        // The request code picks the path: 3 for a mount, 17 for an active set item, and 0 for
        // anything else, which needs no reply.
        if (it.isMount()) {
            num = 3;
        } else {
            if (it.isSetActive()) {
                num = 17;
            }
        }

        Packet pk = Network.newEquipItem(num, (byte) 2, it, (short) -1);
        // Only a code of 0 is sent without waiting; codes 3 and 17 wait for the server's answer
        // below.
        if (num == 0) {

            // plain items are unequipped without waiting for a reply
            Network.send(pk);

        } else {

            if (!Network.sendAndWait(pk)) {
                return false;
            }

            pk = Network.getCurrent();
            if (pk == null) {
                return false;
            }

            // From here on num holds the server's result code rather than the request code, so the
            // later checks on num follow the reply.
            num = pk.readByte();

            switch (num) {
                // A mount reply carries a short that is kept in capacity and written to the pet's
                // item later; petId is set to 1 so that this later step runs.
                case 3:
                    petId = 1;

                    capacity = pk.readShort();

                    p.setUnit((Unit) null);

                    if (pet != null) {
                        it.levelReq = pet.getHealth();
                    }

                    break;
                case 17:
                    p.applyPacket(pk);

                    break;
                default:
                    break;
            }
        }

        // A negative index means the item is not in the inventory, and an error text is shown.
        int slot = p.inventory.indexOf(it);
        if (slot < 0) {
            Dialog2.createText(Strings.getText(14), "Không thể gỡ trang bị này, hãy kiểm tra túi đồ có chỗ trống không!", true);
            return false;
        }

        // Any result other than 3, including the no-reply path where num is still 0, applies the
        // player's changes before they are saved.
        if (num != 3) {
            p.applyChanges();
        }

        if (dialog != null) {
            // The dialog's data is replaced only after a mount reply, and only when that data is
            // already a Pet.
            if (petId != 0) {
                Object obj = dialog.getData();
                if (obj != null && obj instanceof Pet) {
                    pet.item.useType = capacity;
                    dialog.setData((Object) pet);
                }
            }
        }

        p.saveChanges();
        Dialog2.showBattleResult();

        Dialog2.showOptions();

        refreshBagSlots();
        return true;
    }

    /**
     * Needs a verified session, an appraisable item that passes the use and protection checks, and
     * a reply from the server. Only result code 5 fills in the text and the compared item. Any
     * other code still opens the dialog, but with empty text and a null item.
     */
    public static boolean appraise(Dialog2 dialog, Player2 p, Item3 it, Dialog2 parent)
    {

        if (!Access.verifySession()) { return false; }

        if (p == null) {
            return false;
        }

        if (p.inventory == null) {
            return false;
        }

        if (it == null) {
            return false;
        }

        if (!it.isAppraisable()) {
            return false;
        }

        // Items that fail either of these two checks show an error dialog and stop before any
        // request is sent.
        if (it.hasValidUse()) {
            Dialog2.createError("Giải trừ trang bị mới có thể giám định!");
            return false;
        }
        if (it.isProtected()) {
            Dialog2.createError("Không thể dùng vật phẩm trong bày bán!");
            return false;
        }

        Packet pk = Network.newEquipItem((byte) 5, (byte) 5, it, (short) -1);

        if (!Network.sendAndWait(pk)) {
            return false;
        }

        pk = Network.getCurrent();
        if (pk == null) {
            return false;
        }

        byte result = pk.readByte();
        String text = "";
        String changes = "";
        Item3 item = null;
        byte charmType = 0;
        switch (result) {
            case 5:
                charmType = pk.readByte();
                byte used = pk.readByte();
                // A non-zero count means the server reports an item to consume: its id is read,
                // one field is skipped, and the effect is applied once for each count.
                if (used != 0) {
                    short itemId = pk.readShort();
                    pk.skip();
                    p.inventory.applyEffect(itemId, (int) used);
                }
                Inventory amount = p.inventory;
                // sum of the remaining tickets from slot 30 onwards
                int i = 0;
                for (int index = 30; index <= amount.capacity; index++) {
                    Item3 item2 = amount.getItemAt(index);
                    if (item2 != null && item2.isCode40000()) {
                        i += item2.quantity;
                    }
                }
                text = Formatter.fillPlaceholder("Vé còn lại/cFFFF00%U cái/p\n", new StringBuffer().append(i).append("").toString());
                if (charmType == 1) {
                    item = Item3.decodeNew(pk);

                    changes = new StringBuffer().append(item.getBaseNameLine(false)).append("\n").toString();

                    changes = Formatter.fillPlaceholder("%U/cFF0000 đồng ý thay đổi thuộc tính không?/p(Tiếp tục giám định không thay thế thuộc tính ban đầu)", new StringBuffer().append(changes).append(item.getFullText(p, -1, false)).toString());
                    // When the flag is set, the extra data is read into both the new item and the
                    // original, in that order, because both read from the same packet.
                    if (pk.readBoolean()) {
                        Item3.decodeExtra(item, pk);
                        Item3.decodeExtra(it, pk);
                    }
                } else {
                    if (charmType == 2) {
                        pk.readShort();
                        pk.skip();
                        item = it.clone();
                        // Each of the four effects is an unsigned byte id and a short value, with
                        // an extra short only when this flag is set. That is 3 bytes per effect
                        // without the flag and 5 with it, so 12 or 20 bytes in all.
                        boolean extraDiv = pk.readBoolean();
                        item.effect1Id = Util.toUnsigned(pk.readByte());
                        item.effect1Value = pk.readShort();
                        if (extraDiv) {
                            item.effect1Extra = pk.readShort();
                        }
                        item.effect2Id = Util.toUnsigned(pk.readByte());
                        item.effect2Value = pk.readShort();
                        if (extraDiv) {
                            item.effect2Extra = pk.readShort();
                        }
                        item.lockEffect1Id = Util.toUnsigned(pk.readByte());
                        item.lockEffect1Value = pk.readShort();
                        if (extraDiv) {
                            item.lockEffect1Extra = pk.readShort();
                        }
                        item.lockEffect2Id = Util.toUnsigned(pk.readByte());
                        item.lockEffect2Value = pk.readShort();
                        if (extraDiv) {
                            item.lockEffect2Extra = pk.readShort();
                        }
                        it.copyBasicTo(item);
                        // A second flag sent by the server decides whether ten shorts follow with
                        // the original item's refreshed values. The third effect is then copied
                        // onto the clone so that the comparison does not show it as changed.
                        if (pk.readBoolean()) {
                            it.effect1Value = pk.readShort();
                            it.effect1Extra = pk.readShort();
                            it.effect2Value = pk.readShort();
                            it.effect2Extra = pk.readShort();
                            it.effect3Value = pk.readShort();
                            it.effect3Extra = pk.readShort();
                            it.lockEffect1Value = pk.readShort();
                            it.lockEffect1Extra = pk.readShort();
                            it.lockEffect2Value = pk.readShort();
                            it.lockEffect2Extra = pk.readShort();
                            item.effect3Value = it.effect3Value;
                            item.effect3Extra = it.effect3Extra;
                        }
                        changes = new StringBuffer().append(ColorText.colorize("Kết quả giám định", 65280)).append("\n").append(Item3.compareText(item, it, (byte) 1)).toString();
                        // In this branch the new effects are copied back onto the original at
                        // once, after the comparison text has been built.
                        item.copyEffectsTo(it);
                    } else {
                        pk.readShort();
                        pk.skip();
                        // This branch reads the same layout as the one above, but the refreshed
                        // values depend on the first flag instead of a second one. The new effects
                        // are not copied onto the original here, so the text only asks the player
                        // to confirm.
                        item = it.clone();
                        boolean extra = pk.readBoolean();
                        item.effect1Id = Util.toUnsigned(pk.readByte());
                        item.effect1Value = pk.readShort();
                        if (extra) {
                            item.effect1Extra = pk.readShort();
                        }
                        item.effect2Id = Util.toUnsigned(pk.readByte());
                        item.effect2Value = pk.readShort();
                        if (extra) {
                            item.effect2Extra = pk.readShort();
                        }
                        item.lockEffect1Id = Util.toUnsigned(pk.readByte());
                        item.lockEffect1Value = pk.readShort();
                        if (extra) {
                            item.lockEffect1Extra = pk.readShort();
                        }
                        item.lockEffect2Id = Util.toUnsigned(pk.readByte());
                        item.lockEffect2Value = pk.readShort();
                        if (extra) {
                            item.lockEffect2Extra = pk.readShort();
                        }
                        it.copyBasicTo(item);
                        if (extra) {
                            it.effect1Value = pk.readShort();
                            it.effect1Extra = pk.readShort();
                            it.effect2Value = pk.readShort();
                            it.effect2Extra = pk.readShort();
                            it.effect3Value = pk.readShort();
                            it.effect3Extra = pk.readShort();
                            it.lockEffect1Value = pk.readShort();
                            it.lockEffect1Extra = pk.readShort();
                            it.lockEffect2Value = pk.readShort();
                            it.lockEffect2Extra = pk.readShort();
                            item.effect3Value = it.effect3Value;
                            item.effect3Extra = it.effect3Extra;
                        }
                        changes = Formatter.fillPlaceholder("%U/cFF0000 đồng ý thay đổi thuộc tính không?/p(Tiếp tục giám định không thay thế thuộc tính ban đầu)", Item3.compareText(item, it, (byte) 1));
                        break;
                    }
                }
                break;
            default:
                break;
        }

        Dialog2.showBattleResult();

        if (dialog != null) {
            // The dialog is notified before the result dialog opens, which gets the ticket text
            // and the change text joined into one string.
            dialog.notifyHandler(50);
        }

        Dialog2.openDialog(dialog, it, p, parent, item, charmType, new StringBuffer().append(text).append(changes).toString());
        return true;
    }

    /**
     * Forwards to useItem with null for both extra arguments and returns its result.
     */
    public static boolean applyItem(Player2 p, Item3 it, boolean sound)
    {
        return useItem(p, it, sound, null, null);
    }

}
