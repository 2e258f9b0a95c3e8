/*
 * Holds the client's shared static session state and the routines that act on it: the player's
 * sale stall, buying from other stalls, logging in and picking a server, and a capped list of
 * notices. Most actions follow one pattern. They check preconditions, then either show a dialog
 * through GameDialog.awaitSession or send a request with PacketBuilder.sendAndWait. They then read
 * the reply from PacketBuilder.getCurrentRequest and update Game.player, its inventory or the
 * static lists. Items to sell collect in pendingItems through listItem, unlistItem and
 * refreshItemStats before startStall sends them all in one request.
 */
package unnamed;
import java.util.Vector;

/**
 * Global game state: session credentials, the player's stall, notices and server login.
 */
public final class Game {

    public static int[] itemIds;
    public static boolean busy;
    public static Canvas2 connection;
    public static int mode;
    public static int index;
    /**
     * Passed to GameCanvas.quit when the player confirms leaving in confirmQuit.
     */
    public static String exitMessage;
    public static int actionId;
    /**
     * Set from the login reply in connectAndEnter, read right after the timestamp.
     */
    public static int count;
    public static long timestamp;
    /**
     * Active credentials: set from the server reply in connectAndEnter, or copied from the saved
     * fields once loginToServer succeeds, then persisted through AccountStore.save.
     */
    public static String accountName;
    public static String password;
    private static String email;
    public static String message;
    /**
     * Credentials that loginToServer sends; connectAndEnter overwrites them with server-issued
     * ones.
     */
    public static String savedAccount;
    public static String savedPassword;
    private static String savedEmail;
    public static Vector history;
    public static short lastX;
    public static short lastY;
    public static int pageIndex;
    public static byte state;
    /**
     * Sale entries waiting for startStall; created lazily by listItem and capped at 30 there.
     */
    public static Vector pendingItems;
    public static Player2 player;
    /**
     * Notices, newest at index 0, at most 20 entries; created lazily by addNotice.
     */
    public static Vector list;

    /**
     * Asks the server to sort the bag, unless the player is running a stall.
     */
    public static boolean arrangeBag(final MenuScreen panel) {
        // Past this null check every path returns true, even when the sort request fails, so the
        // result only tells whether a player exists.
        if (Game.player == null) {
            return false;
        }
        if (Game.player.isSelling()) {
            MenuScreen.createInfoWindow("\u0110ang b\u00e0y b\u00e1n kh\u00f4ng th\u1ec3 s\u1eafp x\u1ebfp t\u00fai ");
            return true;
        }
        if (!PacketBuilder.sendAndWait(PacketBuilder.createSortBagRequest())) {
            return true;
        }
        // The bag view is reloaded only after the server has acknowledged the sort.
        MenuScreen.loadItems(panel, Game.player);
        return true;
    }

    /**
     * Adds an item to the list of items to be put on sale, asking for quantity and price.
     */
    public static boolean listItem(final Card e) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (e == null) {
            return false;
        }
        // While GameCanvas.hasScreen() reports a screen, listing is refused with a notice.
        if (GameCanvas.hasScreen()) {
            MenuScreen.createInfoWindow("V\u1eadt ph\u1ea9m \u0111ang \u00e1p ti\u00eau kh\u00f4ng th\u1ec3 b\u00e0y b\u00e1n!");
            return false;
        }
        if (e.hasLock()) {
            MenuScreen.createInfoWindow("V\u1eadt ph\u1ea9m kh\u00f3a kh\u00f4ng th\u1ec3 b\u00e0y b\u00e1n!");
            return false;
        }
        // A null list counts as empty; at 30 entries a new one is refused.
        if (Game.pendingItems != null && Game.pendingItems.size() >= 30) {
            MenuScreen.createInfoWindow("V\u1eadt ph\u1ea9m \u0111\u0103ng b\u00e0y b\u00e1n \u0111\u00e3 \u0111\u1ea7y!");
            return false;
        }
        // The dialog is seeded with the item's base value, or 1 when that is zero or negative, and
        // with its rank as the quantity on hand.
        final GameDialog createSession1 = GameDialog.createSaleDialog(e.baseValue > 0 ? e.baseValue : 1, e.rank);
        final Packet sendSession1 = GameDialog.awaitSession(createSession1);
        if (sendSession1 == null) {
            return false;
        }
        // The reply holds three ints in order: currency type, price, quantity.
        final int readInt1 = sendSession1.readInt();
        final int readInt2 = sendSession1.readInt();
        int int2;
        // Quantity is capped at the card's rank, so asking for 12 of a card with rank 5 stores 5.
        if ((int2 = sendSession1.readInt()) > e.rank) {
            int2 = e.rank;
        }
        if (Game.pendingItems == null) {
            Game.pendingItems = new Vector();
        }
        // The sale entry is a separate MarketItem filled from the card, so the bag card itself
        // stays in the inventory.
        final MarketItem elem = new MarketItem();
        e.copyTo(elem);
        e.copyStatsTo(elem);
        elem.rank = (short)int2;
        // Only types 11 and 13 set a price here; any other value leaves the entry's prices as the
        // MarketItem constructor left them.
        switch (readInt1) {
            case 11: {
                elem.priceIngot = readInt2;
                break;
            }
            case 13: {
                elem.priceSilver = readInt2;
                break;
            }
        }
        Game.pendingItems.addElement(elem);
        // The bag card is flagged no-trade while it is pending; unlistItem clears the flag again.
        e.setNoTrade(true);
        return true;
    }

    /**
     * Removes an item from the sale list and releases the matching bag item.
     */
    public static boolean unlistItem(final Card e) {
        if (e == null) {
            return false;
        }
        if (Game.pendingItems != null) {
            // Vector.removeElement drops the first element equal to e.
            Game.pendingItems.removeElement(e);
        }
        if (Game.player != null && Game.player.inventory != null) {
            final Card itemById;
            // The bag card is found by category, so the first inventory card with that category is
            // released; the result is true for any non-null card.
            if ((itemById = Game.player.inventory.findItem(e.category)) != null) {
                itemById.setNoTrade(false);
            }
        }
        return true;
    }

    /**
     * Asks for a new price of a listed item and stores it in the matching currency slot.
     */
    public static boolean refreshItemStats(final Card e) {
        if (e == null) {
            return false;
        }
        if (!(e instanceof MarketItem)) {
            return false;
        }
        // The price dialog starts from the entry's current kind and base value.
        final GameDialog createSession1 = GameDialog.createEditPriceDialog(((MarketItem)e).getKind(), ((MarketItem)e).getBaseValue());
        final Packet sendSession1 = GameDialog.awaitSession(createSession1);
        if (sendSession1 == null) {
            return false;
        }
        // The reply holds currency type then price. All three price slots are zeroed first, so the
        // entry ends up priced in one currency only, or in none when the type is not 11, 12 or 13.
        final int readInt1 = sendSession1.readInt();
        final int readInt2 = sendSession1.readInt();
        ((MarketItem)e).priceIngot = 0;
        ((MarketItem)e).priceLeaf = 0;
        ((MarketItem)e).priceSilver = 0;
        switch (readInt1) {
            case 11: {
                ((MarketItem)e).priceIngot = readInt2;
                break;
            }
            case 12: {
                ((MarketItem)e).priceLeaf = readInt2;
                break;
            }
            case 13: {
                ((MarketItem)e).priceSilver = readInt2;
                break;
            }
        }
        return true;
    }

    /**
     * Opens the player's stall with the listed items under a name chosen by the player.
     */
    public static boolean startStall(final MenuScreen gkScreen) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        // Already selling returns false without a message.
        if (Game.player.isSelling()) {
            return false;
        }
        if (GameCanvas.hasScreen()) {
            MenuScreen.createInfoWindow("V\u1eadt ph\u1ea9m \u0111ang \u00e1p ti\u00eau kh\u00f4ng th\u1ec3 b\u00e0y b\u00e1n!");
            return false;
        }
        if (Game.pendingItems == null || Game.pendingItems.isEmpty()) {
            MenuScreen.showMessage(TextTable.getText(83), "H\u00e3y ch\u1ecdn v\u1eadt ph\u1ea9m treo b\u00e1n r\u1ed3i m\u1edf b\u00e0y b\u00e1n!");
            return false;
        }
        // The name dialog is prefilled by putting the player's name in place of %U.
        final GameDialog createSession1 = GameDialog.createStallNameDialog(GameUtils.fillPlaceholder("%U", Game.player.getName()));
        final Packet sendSession1 = GameDialog.awaitSession(createSession1);
        if (sendSession1 == null) {
            return false;
        }
        final String value = sendSession1.readString();
        final String s = value;
        final Player2 player = Game.player;
        final Vector pendingItems = Game.pendingItems;
        boolean b2;
        // Each failed precondition or a refused request leaves b2 false, so the selling flag and
        // sale name stay untouched.
        if (pendingItems == null || pendingItems.size() <= 0) {
            b2 = false;
        }
        else {
            Label_0133: {
                if (player == null) {
                    b2 = false;
                }
                else {
                    Inventory inventory;
                    if ((inventory = player.inventory) == null) {
                        b2 = false;
                    }
                    else {
                        Packet obj;
                        // createSellList packs the chosen name and every pending entry into one
                        // request.
                        if ((obj = PacketBuilder.createSellList(s, pendingItems)) == null) {
                            b2 = false;
                        }
                        else {
                            // The selling flag and the sale name are set only after the server
                            // accepts the list.
                            if (PacketBuilder.sendAndWait(obj)) {
                                player.setSelling(true);
                                player.saleName = s;
                                // For each pending entry, the bag card of the same category gets
                                // setBound(true, 4); entries with no bag match, or null entries,
                                // are skipped.
                                for (int i = 0; i < pendingItems.size(); ++i) {
                                    final Card card;
                                    if ((card = (Card)pendingItems.elementAt(i)) != null) {
                                        final Card item;
                                        if ((item = inventory.findItem(card.category)) != null) {
                                            item.setBound(true, 4);
                                        }
                                    }
                                }
                                MenuScreen.showMessage(TextTable.getText(83), "B\u00e0y b\u00e1n \u0111\u00e3 b\u1eaft \u0111\u1ea7u, ng\u01b0\u1eddi kh\u00e1c c\u00f3 th\u1ec3 mua v\u1eadt ph\u1ea9m c\u1ee7a mi!");
                                // Refreshes the menu hints, as setUnitFlag does for its flags.
                                MenuScreen.enableOption2();
                                b2 = true;
                                break Label_0133;
                            }
                            b2 = false;
                        }
                    }
                }
            }
        }
        // Handler code 50 goes out only on success and only when a screen was passed; openStall
        // uses the same code.
        if (b2 && gkScreen != null) {
            gkScreen.notifyHandler(50);
        }
        return b2;
    }

    /**
     * Sends the open-stall request and, once the server acknowledges it, notifies the panel with
     * code 50 as startStall does; no local state changes here.
     */
    public static boolean openStall(final MenuScreen panel) {
        if (!PacketBuilder.sendAndWait(PacketBuilder.createOpenStallRequest())) {
            return false;
        }
        if (panel != null) {
            panel.notifyHandler(50);
        }
        return true;
    }

    /** Shows what the player's stall has sold so far. */
    public static boolean showSoldItems() {
        // Only a selling player can see sales; otherwise a notice appears and the result is false.
        if (!Game.player.isSelling()) {
            MenuScreen.createInfoWindow("Mi kh\u00f4ng trong tr\u1ea1ng th\u00e1i b\u00e0y b\u00e1n ");
            return false;
        }
        if (!PacketBuilder.sendAndWait(PacketBuilder.createSoldEnd())) {
            return false;
        }
        final Packet currentRequest;
        if ((currentRequest = PacketBuilder.getCurrentRequest()) == null) {
            return false;
        }
        String s;
        // An empty summary is replaced by a fixed message, so the window is shown either way.
        if (MathUtil.isEmpty(s = PacketBuilder.buildTradeSummary(currentRequest))) {
            s = "V\u1eadt ph\u1ea9m ti\u1ec7m c\u1ee7a mi v\u1eabn ch\u01b0a b\u00e1n!";
        }
        MenuScreen.createNamedWindow(TextTable.getText(98), s, 20, true);
        return true;
    }

    /**
     * Buys an item from another player's stall, asking for quantity and confirming large prices.
     */
    public static boolean buyStallItem(final Card item, final MenuScreen view) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        if (item == null || view == null) {
            return false;
        }
        // Quantity defaults to 1; the dialog, limited to item.rank, appears only when more than
        // one unit is on offer.
        int n = 1;
        if (item.rank > 1) {
            final GameDialog createSession1 = GameDialog.createBuyQuantityDialog(item.name, item.rank);
            final Packet sendSession1 = GameDialog.awaitSession(createSession1);
            if (sendSession1 == null) {
                return false;
            }
            n = sendSession1.readInt();
        }
        if (item instanceof MarketItem) {
            // Each total is quantity times unit price, so 3 units at 15 ingots give n2 = 45.
            final int n2 = n * ((MarketItem)item).priceIngot;
            final int n3 = n * ((MarketItem)item).priceLeaf;
            final int n4 = n * ((MarketItem)item).priceSilver;
            if (!Unit.checkAfford(n2, n3, n4, false)) {
                return false;
            }
            // Confirmation is asked only when the ingot total is 40 or more. For example, 3 × 15 =
            // 45 asks and 2 × 15 = 30 does not. Leaf and silver totals never trigger it, but they
            // are listed in the text when positive.
            if (n2 >= 40) {
                final StringBuffer sb = new StringBuffer();
                if (n2 > 0) {
                    sb.append("KNB").append(n2);
                }
                if (n3 > 0) {
                    sb.append(" L\u00e1").append(n3);
                }
                if (n4 > 0) {
                    sb.append(" B\u1ea1c").append(n4);
                }
                // A result of 20 cancels the purchase, the same value that confirmQuit and
                // promptGuestRegister treat as a refusal; the item name and quantity are joined
                // without a separator.
                if (MenuScreen.showMessageTimed(TextTable.getText(15), GameUtils.fillPlaceholders("Mua/cFFFF00%U/p c\u00e1i, c\u1ea7n ti\u00eau hao /cff0000%U/p , \u0111\u1ed3ng \u00fd kh\u00f4ng?", new String[] { new StringBuffer().append(item.name).append(n).toString(), sb.toString() }), 3) == 20) {
                    return false;
                }
            }
        }
        final PageNavigator pageNavigator;
        // The view's user data must be a PageNavigator; it supplies the listing vector and the
        // seller unit.
        if ((pageNavigator = (PageNavigator)view.getUserData()) == null) {
            return false;
        }
        final Vector source = pageNavigator.getItems();
        final Unit recordSource = pageNavigator.getRecordSource();
        boolean bought = false;
        if (recordSource != null && item != null && Game.player != null) {
            final Inventory inventory;
            if ((inventory = Game.player.inventory) != null) {
                // The bought copy carries the stats, is unbound and has rank n; it goes to the bag
                // only after the trade request to the seller's id is acknowledged.
                final Card copy = item.copy();
                item.copyStatsTo(copy);
                copy.setBound(false, 4);
                copy.rank = (short)n;
                if (PacketBuilder.sendAndWait(PacketBuilder.createTradeRequest(recordSource.getId(), copy))) {
                    inventory.addItem(copy);
                    bought = true;
                }
            }
        }
        if (!bought) {
            return false;
        }
        // The listing on screen loses n units; once its rank reaches zero or less it leaves the
        // navigator's vector, so the page stops showing it.
        item.rank -= (short)n;
        if (item.rank <= 0) {
            source.removeElement(item);
        }
        final StringBuffer sb2 = new StringBuffer();
        // The message joins the item title, text 64 and the quantity bought.
        MenuScreen.createInfoWindow(GameUtils.fillPlaceholder("Mua \u0111\u01b0\u1ee3c v\u1eadt ph\u1ea9m b\u00e0y b\u00e1n %U", sb2.append(item.getTitle(true)).append(TextTable.getText(64)).append(n).toString()));
        // Handler code 108 follows a completed purchase.
        view.notifyHandler(108);
        return true;
    }

    /**
     * Opens the offer panel for an item of the unit shown in the view.
     */
    public static boolean offerItem(final Card item, final MenuScreen view) {
        if (item == null || view == null) {
            return false;
        }
        final PageNavigator panel;
        if ((panel = view.getView()) == null) {
            return false;
        }
        final Unit player;
        if ((player = panel.getRecordSource()) == null) {
            return false;
        }
        // A Pet wrapper carries the item and is loaded in mode 1 with the seller's id and the item
        // category; the panel opens only if that load succeeds.
        final Pet createRideRequest = new Pet(null);
        createRideRequest.data = item;
        if (!Pet.reloadFrom(createRideRequest, 1, new Object[] { new Integer(player.getId()), new Short(item.category) })) {
            return false;
        }
        MenuScreen.openPanel(createRideRequest, view);
        return true;
    }

    /**
     * Opens the detail panel of a listed market item.
     */
    public static boolean sendItemDetail(final Card card, final MenuScreen returnTo) {
        if (card == null) {
            return false;
        }
        if (!(card instanceof MarketItem)) {
            return false;
        }
        // Same wrapper as offerItem, but loaded in mode 2 with the market listing id.
        final Pet createRideRequest = new Pet(null);
        createRideRequest.data = card;
        if (!Pet.reloadFrom(createRideRequest, 2, new Object[] { new Long(((MarketItem)card).listingId) })) {
            return false;
        }
        MenuScreen.openPanel(createRideRequest, returnTo);
        return true;
    }

    // ------------------------------------------------------------------
    // Server connections and session handling
    // ------------------------------------------------------------------

    public static void reconnectServer() {
        // Connects only when no HTTP connection exists, so an open one is reused; the result of
        // the mode 1 request is ignored.
        if (!PacketBuilder.isHttpConnected() && !PacketBuilder.tryHttpConnect()) {
            MenuScreen.createInfoWindow("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return;
        }
        PacketBuilder.sendAndWait(PacketBuilder.createModeRequest((byte)1));
    }

    /**
     * Logs in with a server-issued account, connects to the first server and enters the game.
     */
    public static void connectAndEnter(final int n, final int n2) {
        // Unlike reconnectServer, a connection attempt is always made first.
        if (!PacketBuilder.tryHttpConnect()) {
            MenuScreen.createInfoWindow("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return;
        }
        // The order is fixed: mode 0, then request 5003, then the reply is read from the current
        // request.
        if (!PacketBuilder.sendAndWait(PacketBuilder.createModeRequest((byte)0))) {
            return;
        }
        if (!PacketBuilder.sendAndWait(PacketBuilder.newPacket5003())) {
            return;
        }
        final Packet currentRequest;
        if ((currentRequest = PacketBuilder.getCurrentRequest()) == null) {
            return;
        }
        final byte b;
        // A negative status byte means an error whose message string follows; for -13 an id
        // follows too, and that case goes to handleLoginFailure with code 3 instead of showing the
        // message.
        if ((b = currentRequest.readByte()) < 0) {
            final String error = currentRequest.readString();
            if (b == -13) {
                handleLoginFailure(currentRequest.readId(), (byte)3);
                return;
            }
            MenuScreen.createInfoWindow(error);
            return;
        }
        // On success the reply carries, in order: account, password, timestamp, count, session
        // token, then a menu tree. The credentials are copied to the saved fields and persisted
        // before connecting.
        Game.accountName = currentRequest.readString();
        Game.password = currentRequest.readString();
        Game.savedAccount = Game.accountName;
        Game.savedPassword = Game.password;
        Game.timestamp = currentRequest.readLong();
        Game.count = currentRequest.readInt();
        PacketBuilder.sessionToken = currentRequest.readString();
        final MenuItem tree = MenuItem.readTree(currentRequest);
        AccountStore.save();
        // The connection targets the first child of the received tree.
        if (!ActionDispatcher.prepareServerConnection(null, (MenuItem)tree.children.elementAt(0), false)) {
            return;
        }
        // The reply to request 10005, built from n and n2, starts with the character index used
        // for the login.
        if (!PacketBuilder.sendAndWait(PacketBuilder.newPacket10005(n, n2))) {
            return;
        }
        final Packet currentRequest2;
        if ((currentRequest2 = PacketBuilder.getCurrentRequest()) == null) {
            return;
        }
        final int int1 = currentRequest2.readInt();
        final Character character = new Character();
        character.setIndex(int1);
        ActionDispatcher.login(character);
    }

    /**
     * Logs in with the saved account (registering it first when {@code b} is 1) and loads the server list.
     */
    public static void loginToServer(final byte b) {
        if (!PacketBuilder.tryHttpConnect()) {
            MenuScreen.createInfoWindow("K\u1ebft n\u1ed1i th\u1ea5t b\u1ea1i, h\u00e3y th\u1eed l\u1ea1i!");
            return;
        }
        // statusText is updated before each stage so the progress text follows the login.
        PacketBuilder.statusText = "K\u1ebft n\u1ed1i server...";
        if (!PacketBuilder.sendAndWait(PacketBuilder.createModeRequest((byte)0))) {
            return;
        }
        // The saved credentials are read once here and become the active ones after registration
        // or login succeeds.
        final String str = Game.savedAccount;
        final String str2 = Game.savedPassword;
        final String str3 = Game.savedEmail;
        // Mode 1 registers the account first; a failed registration stops before any login.
        if (b == 1) {
            if (!PacketBuilder.sendAndWait(PacketBuilder.createRegisterRequest(str, str2))) {
                return;
            }
            Game.accountName = str;
            Game.password = str2;
            Game.email = str3;
            AccountStore.save();
        }
        PacketBuilder.statusText = "\u0110ang \u0111\u0103ng nh\u1eadp...";
        if (!PacketBuilder.sendAndWait(PacketBuilder.createLoginRequest(Game.savedAccount, Game.savedPassword))) {
            return;
        }
        // The active credentials change and are persisted only after the server accepts the login.
        Game.accountName = str;
        Game.password = str2;
        Game.email = str3;
        AccountStore.save();
        PacketBuilder.statusText = "T\u1ea3i danh s\u00e1ch server...";
        if (!PacketBuilder.sendAndWait(PacketBuilder.requestServerList())) {
            return;
        }
        // Mode 2 tries to connect straight to the selected server and returns if that works; in
        // every other case queueBox(8) runs.
        if (b == 2) {
            if (ActionDispatcher.prepareServerConnection(null, MenuItem.findSelected(), true)) {
                return;
            }
        }
        queueBox(8);
    }

    /**
     * Sets a status flag on a unit; some flags also refresh the menu hints.
     */
    public static void setUnitFlag(final Unit unit, final int n, final boolean b) {
        if (unit == null) {
            return;
        }
        unit.setStatusFlag(b, n);
        // Only these three flag values refresh the menu hints; other flags just change the unit.
        if (n == 8192 || n == 16384 || n == 32768) {
            MenuScreen.enableOption2();
        }
    }

    /**
     * Triggers the action of the first quest whose objectives are met and marks it with flag 0x100000.
     */
    public static void applyBuff(final boolean b) {
        // Nothing happens without a player, when the player is dead, when b is set during battle,
        // or while a screen is open.
        if (Game.player == null) {
            return;
        }
        if (Game.player.isDead()) {
            return;
        }
        if (b && Game.player.isInBattle()) {
            return;
        }
        if (GameCanvas.hasScreen()) {
            return;
        }
        final Quest3[] holding;
        if ((holding = Game.player.quests) == null) {
            return;
        }
        // Quests are scanned in array order. The first one that is locked, not yet marked 0x100000
        // and meets its objectives is handled, and only that one.
        for (int i = 0; i < holding.length; ++i) {
            final Quest3 quest;
            if ((quest = holding[i]) == null) {
                continue;
            }
            if (!quest.isLocked()) {
                continue;
            }
            if ((quest.flags & 0x100000) != 0x0) {
                continue;
            }
            if (!quest.meetsObjectives(Game.player)) {
                continue;
            }
            // The mark is set before the action, so later calls skip this quest.
            quest.flags |= 0x100000;
            MenuScreen.closeAll();
            // The bag is refreshed only when b is false.
            if (!b) {
                Game.player.refreshBag();
            }
            QuestHandler.handleAction(Game.player, quest, null, (byte)13);
            return;
        }
    }

    /**
     * Uses Integer.MAX_VALUE as the limit.
     */
    public static int[] calculateStatBonus(final int[] array) {
        return calculateStatBonus(array, Integer.MAX_VALUE);
    }

    /**
     * Maps a (currency type, amount) pair to an array of three currency amounts, clamped to {@code max}.
     */
    public static int[] calculateStatBonus(final int[] array, final int max) {
        // The input must hold at least a type and an amount; anything shorter yields null.
        if (array == null || array.length < 2) {
            return null;
        }
        // Slot 0 holds type 11, slot 1 type 12 and slot 2 type 13, the same codes used for ingot,
        // leaf and silver prices. For example, {12, 500} fills only slot 1, and an unknown type
        // returns {0, 0, 0}.
        final int[] array2 = { 0, 0, 0 };
        switch (array[0]) {
            case 11: {
                array2[0] = MathUtil.clamp(array2[0], array[1], 0, max);
                break;
            }
            case 12: {
                array2[1] = MathUtil.clamp(array2[1], array[1], 0, max);
                break;
            }
            case 13: {
                array2[2] = MathUtil.clamp(array2[2], array[1], 0, max);
                break;
            }
        }
        return array2;
    }

    /**
     * Tells whether there is a notice to show: a guest account, or any notice of a kind other than 100.
     */
    public static boolean hasPendingNotice() {
        // A true result from promptAccountEdit(false, true) counts as a pending notice, even with
        // an empty list.
        if (promptAccountEdit(false, true)) {
            return true;
        }
        if (Game.list == null || Game.list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < Game.list.size(); ++i) {
            final AccessRule accessRule;
            if ((accessRule = (AccessRule)Game.list.elementAt(i)) != null) {
                // Kind 100 notices and null entries do not count.
                if (accessRule.kind != 100) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Puts a notice at the front of the list, keeping at most 20.
     */
    public static void addNotice(final AccessRule accessRule) {
        if (accessRule == null) {
            return;
        }
        if (Game.list == null) {
            Game.list = new Vector();
        }
        // Elements are dropped from index 19 until fewer than 20 remain, and the new notice goes
        // to index 0. A full list of 20 thus loses its oldest entry and stays at 20.
        while (Game.list.size() >= 20) {
            Game.list.removeElementAt(19);
        }
        Game.list.insertElementAt(accessRule, 0);
        MenuScreen.enableOption2();
    }

    /**
     * Rebuilds the guest notice and drops expired notices or those whose player is gone.
     */
    public static void refreshNotices() {
        // The notice whose used value is -1 is dropped before a fresh guest notice is added,
        // created with -1, kind byte 101 and an expiry 86,400,000 ms (one day) ahead, so repeated
        // calls keep at most one.
        removeNotice(-1);
        if (promptAccountEdit(false, true)) {
            addNotice(AccessRule.createFull(-1, 0, (byte)101, System.currentTimeMillis() + 86400000L, "Kh\u00e1ch (\u0110\u1ec1 c\u1eed) ", "S\u1eeda th\u00f4ng tin t\u00e0i kho\u1ea3n ", "", ""));
        }
        // Walking backwards keeps removals from skipping the next element.
        for (int i = Game.list.size() - 1; i >= 0; --i) {
            final AccessRule accessRule;
            if ((accessRule = (AccessRule)Game.list.elementAt(i)) == null) {
                Game.list.removeElementAt(i);
            }
            else if (System.currentTimeMillis() > accessRule.expiry) {
                Game.list.removeElement(accessRule);
            }
            else {
                final byte kind;
                // Kinds 1, 2 and 3 refer to a player id held in limit; they are dropped once
                // getPlayerById finds no such player.
                if ((kind = accessRule.kind) == 1 || kind == 2 || kind == 3) {
                    if (getPlayerById(accessRule.limit) == null) {
                        Game.list.removeElement(accessRule);
                    }
                }
            }
        }
    }

    /**
     * Removes the first notice with the given id.
     */
    public static void removeNotice(final int n) {
        // The null check sits in the loop condition, so a missing list is a no-op; only the first
        // match is removed.
        for (int i = 0; Game.list != null && i < Game.list.size(); ++i) {
            final AccessRule accessRule;
            if ((accessRule = (AccessRule)Game.list.elementAt(i)) != null) {
                if (accessRule.used == n) {
                    Game.list.removeElement(accessRule);
                    return;
                }
            }
        }
    }

    /**
     * Teleports the player to the given unit, or to the partner when the unit is the player's target.
     */
    public static void transferCharacter(final Unit unit) {
        if (unit == null) {
            return;
        }
        final Player2 player;
        if ((player = Game.player) != null && player.inventory != null) {
            // If the unit is the player's target, request 11031 is sent without an id and its
            // reply is handled; the method returns here whether or not that works.
            if (player.targetId == unit.getId()) {
                if (PacketBuilder.sendAndWait(PacketBuilder.newPacket11031())) {
                    final Packet currentRequest;
                    if ((currentRequest = PacketBuilder.getCurrentRequest()) != null) {
                        PacketBuilder.handleReply(currentRequest);
                        GameCanvas.showMessage(TextTable.getText(15), "D\u1ecbch chuy\u1ec3n t\u1edbi b\u00ean b\u1ea1n \u0111\u1eddi th\u00e0nh c\u00f4ng!");
                    }
                }
                return;
            }
            if (!SessionChecker.checkSession()) {
                return;
            }
            // Other units need a valid session and request 13533 with the unit id, sent with
            // longer waits through sendAndWaitTimed.
            if (!PacketBuilder.sendAndWaitTimed(PacketBuilder.newPacket13533(unit.getId()), 90, 180)) {
                return;
            }
            final Packet currentRequest;
            if ((currentRequest = PacketBuilder.getCurrentRequest()) == null) {
                return;
            }
            final short n;
            // A negative short is an error, followed by a message; otherwise it is the item id
            // passed with 1 to applyItemChange.
            if ((n = currentRequest.readShort()) < 0) {
                MenuScreen.createInfoWindow(currentRequest.readString());
                return;
            }
            player.inventory.applyItemChange(n, 1);
            MenuScreen.closeAll();
            final byte b;
            // Mode 1 carries two byte coordinates for the new position, mode 2 hands the rest of
            // the reply to handleReply, and any other mode only shows the success text.
            if ((b = currentRequest.readByte()) == 1) {
                player.setPosition(currentRequest.readByte(), currentRequest.readByte());
            }
            else if (b == 2) {
                PacketBuilder.handleReply(currentRequest);
            }
            GameCanvas.showMessage(TextTable.getText(15), "D\u1ecbch chuy\u1ec3n th\u00e0nh c\u00f4ng");
        }
    }

    /**
     * Asks for confirmation and quits the game.
     */
    public static void confirmQuit() {
        // A result of 20 means the player declined.
        if (MenuScreen.showMessageTimed("R\u1eddi game", "\u0110\u1ed3ng \u00fd tho\u00e1t game kh\u00f4ng?", 3) == 20) {
            return;
        }
        GameCanvas.quit(Game.exitMessage);
    }

    /**
     * True for non-empty names starting with the same guest prefix that titles the guest notice in
     * refreshNotices.
     */
    public static boolean isGuestName(final String s) {
        return !MathUtil.isEmpty(s) && s.startsWith("Kh\u00e1ch");
    }

    /**
     * Tells whether the text is "gd" (any case) followed by a number.
     */
    public static boolean isGdCode(final String str) {
        // The text is lower-cased before the prefix check, so "GD42" becomes "gd42", and "42" is
        // then tested as a number; any exception gives false.
        try {
            if (MathUtil.isEmpty(str)) {
                return false;
            }
            final String lowerCase;
            if (!(lowerCase = str.toLowerCase()).startsWith("gd")) {
                return false;
            }
            if (MathUtil.isNumeric(lowerCase.substring("gd".length()))) {
                return true;
            }
        }
        catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * For guest accounts, offers registration; returns whether the account is a guest.
     */
    public static boolean promptGuestRegister() {
        // A non-guest gets false at once. A guest gets true whether or not they agree to register,
        // so callers can stop the guarded action; only agreement opens promptAccountEdit(true,
        // false).
        if (!promptAccountEdit(false, false)) {
            return false;
        }
        if (MenuScreen.showMessageTimed("Kh\u00e1ch \u0111\u0103ng k\u00ed ", "T\u00e0i kho\u1ea3n kh\u00e1ch kh\u00f4ng th\u1ec3 thao t\u00e1c ch\u1ee9c n\u0103ng n\u00e0y, h\u00e3y \u0111\u0103ng k\u00ed xong r\u1ed3i th\u1ef1c hi\u1ec7n, \u0111\u0103ng k\u00ed kh\u00f4ng?", 3) == 20) {
            return true;
        }
        promptAccountEdit(true, false);
        return true;
    }
}
