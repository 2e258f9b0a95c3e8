/*
 * Runs two item actions against the server, unequipping an item and appraising (identifying) an
 * item. Both check their inputs, build a card request with PacketBuilder, block in sendAndWait,
 * and then read the reply that PacketBuilder.getCurrentRequest exposes. The first byte of each
 * reply picks which fields follow, so every later read must keep the server's field order. The
 * results go into the player's inventory and equipment, into Card fields, and into MenuScreen
 * windows and options. A last overload of useItem fills its two trailing arguments with null.
 */
package unnamed;
import java.util.Hashtable;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public final class AccountManager {
    public static int[] itemIds;
    public static int count;
    public static int index;
    public static byte state;
    public static Hashtable cache;

    /**
     * Returns false, without sending anything, when the player, inventory or item is null or the
     * item is special. Returns true only after the item is found in the inventory and the
     * equipment and menu options are refreshed.
     */
    public static boolean unequipItem(Player2 p, Card item, Pet pet, MenuScreen menu) {
        // This local shadows the static field of the same name, so the static index is left
        // untouched here.
        int index;
        if (p == null) {
            return false;
        } else if (p.inventory == null) {
            return false;
        } else if (item == null) {
            return false;
        } else if (item.isSpecial()) {
            return false;
        } else {
            // Filled only by a type-3 reply: st takes a short from the reply and is later stored
            // in the pet's data category, and petUpdated marks that this branch ran.
            short st = 0;
            boolean petUpdated = false;
            byte requestType;
            // Pets are checked before active effects, so a pet that also has an active effect
            // still sends type 3.
            if (item.isPet()) {
                requestType = 3;
            } else if (item.hasActiveEffect()) {
                requestType = 17;
            } else {
                requestType = 0;
            }

            Packet msg = PacketBuilder.buildCardRequest(requestType, (byte) 2, item, (short) -1);
            // A type-0 request is sent or queued without waiting, so requestType stays 0 and
            // saveState runs further down.
            if (requestType == 0) {
                PacketBuilder.sendOrQueue(msg);
            } else {
                // A failed wait or an empty reply returns false before any player or item state is
                // changed.
                if (!PacketBuilder.sendAndWait(msg)) {
                    return false;
                }

                Packet reply;
                if ((reply = PacketBuilder.getCurrentRequest()) == null) {
                    return false;
                }

                // The reply type replaces the request type for the checks below
                switch (requestType = reply.readByte()) {
                    // A pet reply reads one short, clears the equipped unit, and sets the item's
                    // level to the pet's power when a pet was passed in.
                    case 3:
                        petUpdated = true;
                        st = reply.readShort();
                        p.setEquipUnit((Unit) null);
                        if (pet != null) {
                            item.level = pet.getPower();
                        }
                        break;

                    case 17:
                        // The whole reply goes to the player, which reads the rest of it.
                        p.handleResult(reply);
                        break;
                    default:
                        // No action for other cases
                        break;
                }
            }

            // The inventory lookup happens after the server exchange, so the equip-unit change
            // from a type-3 reply has already been applied when this returns false.
            index = p.inventory.indexOf(item);
            if (index < 0) {
                MenuScreen.createNamedWindow(Strings.getString(14), "Không thể gỡ trang bị này, hãy kiểm tra túi đồ có chỗ trống không!", true);
                return false;
            } else {
                // The test uses the reply's type, not the sent type. A type-17 request whose reply
                // is 3 therefore skips saveState.
                if (requestType != 3) {
                    p.saveState();
                }

                Object userData;
                // The menu gets the pet back as its user data only when the pet branch ran and the
                // menu already holds a Pet.
                if (menu != null && petUpdated && (userData = menu.getUserData()) != null && userData instanceof Pet) {
                    pet.data.category = st;
                    menu.setUserData((Object) pet);
                }
                // These four steps run only on the success path, in this order.
                p.refreshEquip();
                MenuScreen.enableOption4();
                MenuScreen.enableOption2();
                updateBuffLevel();
                return true;
            }
        }
    }

    /**
     * Passes only when access is allowed and the item is identifiable, not equippable and not
     * special. The last two failures open a help window. Returns true once any reply arrives, even
     * when its type is not 5.
     */
    public static boolean appraiseItem(MenuScreen menu, Player2 p, Card item, MenuScreen parentMenu) {
        if (!Access.isAllowed()) {
            return false;
        } else if (p == null) {
            return false;
        } else if (p.inventory == null) {
            return false;
        } else if (item == null) {
            return false;
        } else if (!item.isIdentifiable()) {
            return false;
        } else if (item.isEquippable()) {
            MenuScreen.createHelpWindow("Giải trừ trang bị mới có thể giám định!");
            return false;
        } else if (item.isSpecial()) {
            MenuScreen.createHelpWindow("Không thể dùng vật phẩm trong bày bán!");
            return false;
        } else {
            Packet request = PacketBuilder.buildCardRequest((byte) 5, (byte) 5, item, (short) -1);
            if (!PacketBuilder.sendAndWait(request)) {
                return false;
            } else {
                Packet reply;
                if ((reply = PacketBuilder.getCurrentRequest()) == null) {
                    return false;
                } else {
                    // For a reply type other than 5, the menu is opened with an empty message, a
                    // null result and mode 0.
                    byte resultType = reply.readByte();
                    String message = "";
                    String ticketLine = "";
                    Card result = null;
                    byte mode = 0;
                    switch (resultType) {
                        case 5:
                            mode = reply.readByte();
                            byte ticketDelta;
                            // A nonzero signed delta is followed by a ticket id and an int that is
                            // skipped. The delta is then added to that ticket's count, so -1
                            // removes one.
                            if ((ticketDelta = reply.readByte()) != 0) {
                                short ticketId = reply.readShort();
                                reply.readInt();
                                p.inventory.addCount(ticketId, (int) ticketDelta);
                            }

                            // Count the remaining tickets, kept from slot 30 on
                            int ticketCount = 0;

                            // Adds up the rank of every type-F item from slot 30 through
                            // inventory.size, inclusive. For example, stacks of rank 3 and 2 give
                            // 5, which replaces %U in the ticket line.
                            for (int slot = 30; slot <= p.inventory.size; ++slot) {
                                Card slotItem;
                                if ((slotItem = p.inventory.getItem(slot)) != null && slotItem.isTypeF()) {
                                    ticketCount += slotItem.rank;
                                }
                            }

                            ticketLine = GameUtils.fillPlaceholder("Vé còn lại/cFFFF00%U cái/p\n", ticketCount + "");

                            // Mode 1 decodes a whole new card and uses its header line and full
                            // description as the body of the confirmation prompt.
                            if (mode == 1) {
                                result = Card.decodeNew(reply);
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(result.getHeaderLine(false)).append("\n");
                                buffer.append(result.describeFull(p, -1, false));
                                message = GameUtils.fillPlaceholder("%U/cFF0000 đồng ý thay đổi thuộc tính không?/p(Tiếp tục giám định không thay thế thuộc tính ban đầu)", buffer.toString());
                                boolean hasBaseFields;
                                // When the flag is set, one block of base fields is decoded into
                                // result and then another into item. Both read from the same
                                // reply, so the order of the two calls matters.
                                if (hasBaseFields = reply.readBoolean()) {
                                    Card.decodeBaseCardFields(result, reply);
                                    Card.decodeBaseCardFields(item, reply);
                                }
                            } else if (mode == 2) {
                                // The short and the int are read only to move past them. Slots 1,
                                // 2, 4 and 5 then each take an id (through
                                // MathUtil.unsignedValue), a value, and an extra only when
                                // hasExtra is true.
                                reply.readShort();
                                reply.readInt();
                                result = item.copy();
                                boolean hasExtra = reply.readBoolean();

                                result.effect1Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect1Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect1Extra = reply.readShort();
                                }

                                result.effect2Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect2Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect2Extra = reply.readShort();
                                }

                                result.effect4Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect4Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect4Extra = reply.readShort();
                                }

                                result.effect5Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect5Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect5Extra = reply.readShort();
                                }

                                // copyBaseTo runs after the effect slots are read into result, and
                                // before the optional block of values overwrites item.
                                item.copyBaseTo(result);
                                boolean hasValues;
                                // When present, ten shorts overwrite item's value and extra for
                                // slots 1 to 5, in that order. Slot 3 is not read per slot, so
                                // result copies it from item.
                                if (hasValues = reply.readBoolean()) {
                                    Card target = item;
                                    item.effect1Value = reply.readShort();
                                    target.effect1Extra = reply.readShort();
                                    target.effect2Value = reply.readShort();
                                    target.effect2Extra = reply.readShort();
                                    target.effect3Value = reply.readShort();
                                    target.effect3Extra = reply.readShort();
                                    target.effect4Value = reply.readShort();
                                    target.effect4Extra = reply.readShort();
                                    target.effect5Value = reply.readShort();
                                    target.effect5Extra = reply.readShort();
                                    result.effect3Value = item.effect3Value;
                                    result.effect3Extra = item.effect3Extra;
                                }

                                StringBuffer buffer = new StringBuffer();
                                buffer.append(ColorText.colored("Kết quả giám định", 65280));
                                buffer.append("\n");
                                // Compares result with item for display. copyStatsTo then writes
                                // result's stats into item, so in mode 2 the change is applied
                                // before the menu opens.
                                buffer.append(Card.compareCards(result, item, (byte) 1));
                                message = buffer.toString();
                                result.copyStatsTo(item);
                            } else {
                                // Any other mode reads the same layout as mode 2, but item's ten
                                // trailing shorts depend on hasExtra, and item is not overwritten
                                // by copyStatsTo. The comparison becomes a prompt asking for
                                // confirmation.
                                reply.readShort();
                                reply.readInt();
                                result = item.copy();
                                boolean hasExtra = reply.readBoolean();

                                result.effect1Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect1Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect1Extra = reply.readShort();
                                }

                                result.effect2Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect2Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect2Extra = reply.readShort();
                                }

                                result.effect4Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect4Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect4Extra = reply.readShort();
                                }

                                result.effect5Id = MathUtil.unsignedValue(reply.readByte());
                                result.effect5Value = reply.readShort();
                                if (hasExtra) {
                                    result.effect5Extra = reply.readShort();
                                }

                                item.copyBaseTo(result);
                                if (hasExtra) {
                                    Card target = item;
                                    item.effect1Value = reply.readShort();
                                    target.effect1Extra = reply.readShort();
                                    target.effect2Value = reply.readShort();
                                    target.effect2Extra = reply.readShort();
                                    target.effect3Value = reply.readShort();
                                    target.effect3Extra = reply.readShort();
                                    target.effect4Value = reply.readShort();
                                    target.effect4Extra = reply.readShort();
                                    target.effect5Value = reply.readShort();
                                    target.effect5Extra = reply.readShort();
                                    result.effect3Value = item.effect3Value;
                                    result.effect3Extra = item.effect3Extra;
                                }

                                message = GameUtils.fillPlaceholder("%U/cFF0000 đồng ý thay đổi thuộc tính không?/p(Tiếp tục giám định không thay thế thuộc tính ban đầu)", Card.compareCards(result, item, (byte) 1));
                            }
                            break;
                        default:
                            break;
                    }

                    // Runs for every reply type once a reply has been read.
                    MenuScreen.enableOption4();
                    if (menu != null) {
                        menu.notifyHandler(50);
                    }

                    // The ticket line goes before the message, and the menu also gets the result
                    // and mode to act on.
                    MenuScreen.openMenuWithEntries(menu, item, p, parentMenu, result, mode, new StringBuffer().append(ticketLine).append(message).toString());
                    return true;
                }
            }
        }
    }

    /**
     * Passes null for the two trailing arguments of the five-argument useItem.
     */
    public static boolean useItem(Player2 p, Card item, boolean flag) {
        return useItem(p, item, flag, null, null);
    }

}
