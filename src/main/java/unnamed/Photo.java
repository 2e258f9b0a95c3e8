/*
 * Photo holds one server photo entry: its raw bytes, the image decoded from them, and its like,
 * dislike, love and comment counts. The static methods talk to the server in two ways.
 * sendPhotoRequest sends an HTTP request to port 28080 and polls for up to 90 seconds; the other
 * calls go through PacketBuilder.sendAndWait and read the reply from getCurrentRequest.
 * loadPhotoList and reloadPhoto fill photo data, and the FLAG_RELOADED bit stops a second
 * download. Menu handlers change PageNavigator's pageSize and pageNumber, and reaction handlers
 * raise local counters and notify the menu with 115 after a successful send.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Photo {
    /**
     * Server id of the photo. loadPhotoList fills it, and reloadPhoto and deletePhoto send it
     * back.
     */
    public int photoId;

    /**
     * Compared against STATE_READY (0) by isReady; the value comes straight from the list
     * response.
     */
    private byte state;

    private String creatorName;

    private byte[] data;

    /**
     * Starts as TYPE_LOCAL and is replaced by setData. upload sends it along with the data length.
     */
    private byte type = TYPE_LOCAL;

    public javax.microedition.lcdui.Image image;

    private int likes;

    private int dislikes;

    private int loves;

    private int comments;

    /**
     * Bit field in which only FLAG_RELOADED is used. It is set once image bytes have been decoded,
     * and reloadPhoto tests it to skip a second download.
     */
    private int flags = 0;

    private final static int FLAG_RELOADED = 1;

    private final static byte TYPE_LOCAL = 2;

    private final static byte STATE_READY = 0;

    public static boolean initialized;

    /**
     * Six labels whose positions match command ids 0 to 5 built in showMenu. initStatics sets them
     * and clearStatics drops them.
     */
    private static String[] menuItems;

    static {
        // Registers class id 14 with Static before the menu labels are built, so both run once
        // when the class loads.
        Static.regClass(14);
        initStatics();
    }

    public final boolean isReady() {
        return state == STATE_READY;
    }

    private void updateFlags(boolean enable, int bit) {
        // Always turns the FLAG_RELOADED bit on, because setBitField is called with true and the
        // fixed bit; the two parameters do not change the result.
        this.flags = MathUtil.setBitField(true, FLAG_RELOADED, this.flags);
    }

    /**
     * Replaces the bytes and decodes them at once, so image always matches the data just set.
     */
    public final void setData(byte type, byte[] data, boolean ignore) {
        this.type = type;
        this.data = data;
        this.decodeImage();
    }

    private void decodeImage() {
        // Decodes with no palette override. A null or undecodable array leaves whatever
        // loadImageWithPalette returns in image.
        this.image = GameUtils.loadImageWithPalette(this.data, null);
    }

    public final int getDataLength() {
        // A photo without data reports a length of 0 instead of failing.
        return this.data == null ? 0 : this.data.length;
    }

    public static String getCreatorLabel(Photo photo) {
        if (photo == null) {
            return "";
        } else {
            // A null photo gives an empty string. A photo in the ready state gives a fixed status
            // text instead of the creator name.
            return photo.isReady() ? "\u0110ang ki\u1ec3m tra" : photo.creatorName;
        }
    }

    public final String getInfoText() {
        // Size is whole kilobytes plus one decimal digit taken from the remainder: 2560 bytes
        // gives 2560/1024 = 2 and 512/100 = 5, so "2.5K". A null data array throws
        // NullPointerException here.
        return GameUtils.fillPlaceholders("T\u1ea1o: %U \u0110\u1ed9 l\u1edbn: %U",
                new String[] { this.creatorName + "    ", this.data.length / 1024 + "." + this.data.length % 1024 / 100 + "K" });
    }

    private static Packet sendPhotoRequest(Packet packet, byte[] binaryData) {
        // The host comes from PacketBuilder.title and the port is fixed at 28080. P and S carry
        // the account timestamp and cached type.
        String serverUrl = "http://" + PacketBuilder.title + ":" + 28080 + "/photo?";
        serverUrl = serverUrl + "P=" + AccountManager.timestamp + "&S=" + AccountManager.cachedType;
        String payload;
        // The encoded packet is added as D only when buildPayload returns non-null, so a request
        // can go out with just P and S.
        if ((payload = PacketBuilder.buildPayload(packet, false)) != null) {
            serverUrl = serverUrl + "&D=" + payload;
        }

        RecordEntry entry = new RecordEntry(serverUrl);
        // Bit 2 on the entry tells the connection whether a binary body is attached. List and
        // reload requests pass null, while upload passes the photo bytes.
        if (binaryData == null) {
            entry.setFlag(false, 2);
        } else {
            entry.extra = binaryData;
            entry.setFlag(true, 2);
        }

        // active and connectStartTime are set before submitting, and both the failure path and the
        // normal path later clear active and reset label.
        PacketBuilder.active = true;
        PacketBuilder.connectStartTime = System.currentTimeMillis();
        final long deadline = PacketBuilder.connectStartTime + 90000L;
        // If the connection queue refuses the entry, a network-busy message is shown and null is
        // returned without waiting.
        if (!ConnectTask.submit(entry)) {
            NotificationManager.addMessage("M\u1ea1ng b\u1eadn, h\u00e3y th\u1eed l\u1ea1i!");
            PacketBuilder.active = false;
            PacketBuilder.label = "H\u00e3y \u0111\u1ee3i...";
            return null;
        } else {
            // poll until the response arrives or 90 seconds have passed
            while (System.currentTimeMillis() < deadline) {
                // Keep-alive and heartbeat run on every pass, so the regular connection stays
                // serviced while this call blocks the thread.
                PacketBuilder.sendKeepAlive();
                PacketBuilder.heartbeat();
                // Bit 4 on the entry marks the response as complete. Until then the loop repaints
                // and sleeps 50 ms, about 1800 passes within the 90 s limit.
                if (entry.hasFlag(4)) {
                    break;
                }

                GameCanvas.instance.repaintNow();
                MathUtil.sleep(50L);
            }

            PacketBuilder.active = false;
            PacketBuilder.label = "H\u00e3y \u0111\u1ee3i...";
            // After a timeout bit 4 is still unset, and only a recordType of 200 turns the entry
            // into a packet. Any other value returns null.
            return entry.recordType != 200 ? null : entry.readRecord();
        }
    }

    /**
     * Returns true only when the server answers with a non-negative code. A missing reply, a
     * negative code or any exception gives false.
     */
    public final boolean upload() {
        try {
            if (this.data == null) {
                return false;
            } else {
                Packet response;
                if ((response = sendPhotoRequest(PacketBuilder.createPhotoUpload(this.type, this.data.length),
                        this.data)) == null) {
                    return false;
                } else {
                    final byte errorCode;
                    // A negative first byte means an error, and the string that follows is shown
                    // in an info window. Otherwise a fixed success text is shown.
                    if ((errorCode = response.readByte()) < 0) {
                        MenuScreen.createInfoWindow(response.readString());
                        return false;
                    } else {
                        MenuScreen.createHelpWindow("H\u00ecnh \u0111\u00e3 upload th\u00e0nh c\u00f4ng!");
                        return true;
                    }
                }
            }
        } catch (final Exception ex) {
            return false;
        }
    }

    private static boolean deletePhoto(Photo photo) {
        // The session check comes first, so with no session a null photo also returns false
        // without further work.
        if (!ShortcutManager.checkSession()) {
            return false;
        } else if (photo == null) {
            return false;
        } else {
            try {
                final Packet request = PacketBuilder.createGuildRequest(photo.photoId);
                return PacketBuilder.sendAndWait(request);
            } catch (final Exception ex) {
                return false;
            }
        }
    }

    /**
     * Builds a view of one unit's photos. The first request fills a Photo that only carries the
     * four counters, then the list is loaded with vip true.
     */
    public static PageNavigator createPhotoView(Unit unit) {
        if (unit == null) {
            return null;
        } else {
            final PageNavigator view = new PageNavigator(null);
            view.setRecordSource(unit);
            if (!PacketBuilder.sendAndWait(PacketBuilder.createGuildLeave(unit.getId()))) {
                return null;
            } else {
                Packet response;
                if ((response = PacketBuilder.getCurrentRequest()) == null) {
                    return null;
                } else {
                    Photo photo = new Photo();
                    // Each counter is read as an unsigned 16-bit value, so a raw short of -1
                    // becomes 65535 instead of a negative count.
                    photo.likes = response.readShort() & 0xFFFF;
                    photo.dislikes = response.readShort() & 0xFFFF;
                    photo.loves = response.readShort() & 0xFFFF;
                    photo.comments = response.readShort() & 0xFFFF;
                    view.setPhotoHolder(photo);
                    view.data = loadPhotoList(unit, true);
                    return view;
                }
            }
        }
    }

    public static Vector getPhotoList() {
        // Loads the current player's own list with vip false. It returns null when no player is
        // set or the request fails.
        return loadPhotoList(AccountManager.player, false);
    }

    private static final Vector loadPhotoList(Unit unit, boolean vip) {
        if (unit == null) {
            return null;
        } else {
            Packet packet;
            try {
                if ((packet = sendPhotoRequest(PacketBuilder.createAuthRequest(unit.getId(), vip), null)) == null) {
                    return null;
                } else {
                    final Vector photos = new Vector();
                    final byte count;
                    // The count is a signed byte, so a value above 127 reads as negative and the
                    // list stays empty. The trailing boolean is read only when at least one entry
                    // was read.
                    if ((count = packet.readByte()) > 0) {
                        for (int i = 0; i < count; i++) {
                            final Photo photo;
                            (photo = new Photo()).photoId = packet.readInt();
                            photo.state = packet.readByte();
                            photo.creatorName = packet.readString();
                            photos.addElement(photo);
                        }

                        // the first photo's image data may follow the list
                        if (packet.readBoolean()) {
                            Photo first;
                            (first = (Photo) photos.elementAt(0)).data = packet.readBytes();
                            first.decodeImage();
                            // Marking the first photo as reloaded makes reloadPhoto return true
                            // for it without another request.
                            first.updateFlags(true, FLAG_RELOADED);
                        }
                    }

                    return photos;
                }
            } catch (final Exception ex) {
                return null;
            }
        }
    }

    public static boolean reloadPhoto(Photo photo) {
        if (photo == null) return false;
        try {
            // A photo whose bytes are already loaded returns true at once, with no network
            // traffic.
            if (MathUtil.hasBit(FLAG_RELOADED, photo.flags)) return true;
            Packet response = PacketBuilder.createHeartbeat(photo.photoId);
            if ((response = sendPhotoRequest(response, null)) == null)
                return false;
            byte code;
            if ((code = response.readByte()) < 0) {
                // A negative code shows the server text in a help window and leaves the photo's
                // data unchanged.
                MenuScreen.createHelpWindow(response.readString());
                return false;
            } else {
                photo.data = response.readBytes();
                photo.decodeImage();
                photo.updateFlags(true, FLAG_RELOADED);
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns a two-element array holding a Vector of Unit and the response code as an Integer, or
     * null when sending fails or the code is negative.
     */
    public static Object[] searchUsers(int filter, String keyword, int fromRow, int maxResults, byte sortOrder) {
        if (!PacketBuilder.sendAndWait(PacketBuilder.createItemAction(filter, keyword, fromRow, maxResults, sortOrder)))
            return null;
        Packet resp = PacketBuilder.getCurrentRequest();
        if (resp == null)
            return null;
        byte code = resp.readByte();
        if (code < 0) {
            MenuScreen.createInfoWindow(resp.readString());
            return null;
        }
        // A code of 0 shows a no-results message but still reads the count and builds the array,
        // so callers get an empty or short Vector with code 0.
        if (code == 0)
            MenuScreen.showMessage(TextTable.getText(15), "Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u ph\u00f9 h\u1ee3p ");
        short count = resp.readShort();
        Vector result = new Vector();
        for (int i = 0; i < count; ++i) {
            Unit p = new Unit((byte) 3);
            int id = resp.readInt();
            String name = resp.readString();
            p.setFlagBits(resp.readByte());
            // The extra speed byte is present in the stream only when flag bit 1 or 2 is set.
            // Reading it in any other case would shift every later field.
            if (p.hasFlag(1) || p.hasFlag(2))
                p.setSpeed(resp.readByte());
            p.setId(id);
            p.setName(name);
            result.addElement(p);
        }
        return new Object[]{result, new Integer(code)};
    }

    /* =========================================================
     menu open
    ========================================================= */
    public static void showMenu(PageNavigator view, MenuScreen parent) {
        if (view == null) return;
        Vector keys = new Vector();
        Vector commandIds = new Vector();
        // Ids 0 to 5 line up with the six menuItems, and the list window reports the choice to
        // ActionDispatcher under action type 46.
        for (int i = 0; i < 6; ++i) commandIds.addElement(new Integer(i));
        int padding = 20;
        // The window is as wide as the widest label plus 20 pixels of padding.
        int menuWidth = GameUtils.maxWidth(menuItems) + padding;
        MenuScreen.createListWindow(menuItems, commandIds, menuWidth,
                ActionDispatcher.getInstance(), (byte) 46, parent);
    }

    /* =========================================================
     menu action
    ========================================================= */
    public static void handleAction(PageNavigator view, MenuScreen parent, int command) {
        // Cases 2 to 5 share one pattern: clamp the mode, set pageNumber to 3, 2, 1 or -1, then
        // restart paging. Command 0 and unknown commands do nothing.
        if (view == null || parent == null) return;
        switch (command) {
            case 1: {
                GameDialog dialog = GameDialog.createFindAlbumDialog();
                Packet result = GameDialog.awaitSession(dialog);
                if (view != null && result != null) {
                    // The find-album dialog answers with an int for pageSize and a string that
                    // replaces the view's data. pageNumber becomes -1 before paging restarts.
                    view.pageSize = result.readInt();
                    view.pageNumber = -1;
                    view.data = result.readString();
                    view.resetToFirstPage();
                }
                break;
            }
            case 2: {
                view.pageSize = clampMode(view.pageSize);
                view.pageNumber = 3;
                view.resetToFirstPage();
                break;
            }
            case 3: {
                view.pageSize = clampMode(view.pageSize);
                view.pageNumber = 2;
                view.resetToFirstPage();
                break;
            }
            case 4: {
                view.pageSize = clampMode(view.pageSize);
                view.pageNumber = 1;
                view.resetToFirstPage();
                break;
            }
            case 5: {
                view.pageSize = clampMode(view.pageSize);
                view.pageNumber = -1;
                view.resetToFirstPage();
                break;
            }
        }
    }

    private static int clampMode(int mode) {
        // Modes 1 and 2 fall back to 0 and every other mode passes through: clampMode(2) is 0 and
        // clampMode(3) is 3.
        if (mode == 1 || mode == 2) return 0;
        return mode;
    }

    public static void setViewFilter(MenuScreen menu, int command) {
        if (menu == null)
            return;
        PageNavigator view = menu.getView();
        if (view == null)
            return;
        int previous = view.pageSize;
        int previousFilter = view.pageNumber;
        switch (command) {
            // The three filter commands select modes 0, 3 and 4, and each of them also resets
            // pageNumber to -1.
            case 8407:
                view.pageSize = 0;
                view.pageNumber = -1;
                break;
            case 8408:
                view.pageSize = 3;
                view.pageNumber = -1;
                break;
            case 8409:
                view.pageSize = 4;
                view.pageNumber = -1;
        }

        // Paging restarts only when the mode or filter actually changes; an unknown command, or one
        // that leaves both as they were, leaves the current page in place.
        if (view.pageSize != previous || view.pageNumber != previousFilter)
            view.resetToFirstPage();
    }

    /* =========================================================
     camera
    ========================================================= */
    public static boolean checkCamera() {
        // A device without camera support gets a message and false before any camera object is
        // created.
        if (!MathUtil.isCameraSupported()) {
            MenuScreen.createHelpWindow("\u0110i\u1ec7n tho\u1ea1i kh\u00f4ng h\u1ed7 tr\u1ee3 ch\u1ee5p h\u00ecnh!");
            return false;
        }
        // Only whether the camera form opened is checked. The returned dialog is not kept here.
        GameDialog camera = CameraSnapshotForm.openCamera();
        if (camera == null) {
            MenuScreen.createHelpWindow("Kh\u1edfi t\u1ea1o camera th\u1ea5t b\u1ea1i!");
            return false;
        }
        return true;
    }

    /**
     * Returns an array holding a Vector of Unit and the total count as an Integer. A negative
     * total means an error, and its message is shown.
     */
    public static Object[] loadComments(Unit channel, int pageSize, int sortField) {
        if (channel == null) return null;
        Packet resp = sendPhotoRequest(
                PacketBuilder.createLoginInfo(channel.getId(), pageSize, sortField), null);
        if (resp == null) return null;
        int totalCount = resp.readInt();
        if (totalCount < 0) {
            MenuScreen.createInfoWindow(resp.readString());
            return null;
        }
        short itemCount = resp.readShort();
        Vector items = new Vector();
        for (int i = 0; i < itemCount; ++i) {
            String name = resp.readString();
            String info = resp.readString();
            String label = resp.readString();
            boolean isOnline = resp.readBoolean();
            int userId = resp.readInt();
            Unit unit = new Unit((byte) 3);
            unit.setName(name);
            unit.setInfo(info);
            unit.setLabel(label);
            // Bit 1048576 stores the online flag that was read. showCommentMenu tests the same bit
            // to pick text 209 or 210.
            unit.setStatusFlag(isOnline, 1048576);
            unit.setId(userId);
            items.addElement(unit);
        }
        return new Object[]{items, new Integer(totalCount)};
    }

    /* =========================================================
     photo command handler
    ========================================================= */
    public static boolean handleCommand(MenuScreen menu, int command, Photo photo, Unit avatar) {
        // Each handled case returns true except delete (11029), which returns whether the delete
        // succeeded. Unknown commands also return true.
        switch (command) {
            case 11030: {
                MenuScreen.openNpcDialog(avatar, photo, menu);
                break;
            }
            case 11031: {
                updateReaction(true, avatar, photo, menu);
                break;
            }
            case 11032: {
                updateReaction(false, avatar, photo, menu);
                break;
            }
            case 11033: {
                if (avatar != null) {
                    // A dialog answer of 10 sends the toggle as true, and any other answer sends
                    // false. The local love count rises only after the send succeeds.
                    byte answer = MenuScreen.showMessageAndWait("Y\u00eau th\u1ea7m",
                            "C\u00f3 n\u00f3i v\u1edbi \u0111\u1ed1i ph\u01b0\u01a1ng? ",
                            "C\u00f3", "Kh\u00f4ng", 6);
                    if (PacketBuilder.sendAndWait(PacketBuilder.createGuildToggle(avatar.getId(), answer == 10))) {
                        Player2 myChar = AccountManager.player;
                        if (myChar != null) myChar.crushName = avatar.getName();
                        if (photo != null) ++photo.loves;
                        if (menu != null) menu.notifyHandler(115);
                    }
                }
                break;
            }
            case 11034: {
                if (avatar != null) {
                    // The comment input is limited to 50 characters, and a cancelled dialog yields
                    // a null response, so nothing is sent.
                    GameDialog dialog = GameDialog.createSingleFieldDialog(27, "Nh\u1eadp", "B\u00ecnh lu\u1eadn", "", 50, 0);
                    Packet response = GameDialog.awaitSession(dialog);
                    if (response != null) {
                        String comment = response.readString();
                        if (PacketBuilder.sendAndWait(PacketBuilder.createGuildName(avatar.getId(), comment))) {
                            if (photo != null) ++photo.comments;
                            if (menu != null) menu.notifyHandler(115);
                        }
                    }
                }
                break;
            }
            case 11035: {
                MenuScreen.openCommentScreen(avatar, menu);
                break;
            }
            case 11300: {
                showCommentMenu(avatar, photo, menu);
                break;
            }
            case 11029: {
                boolean success = deletePhoto(photo);
                if (success && menu != null) {
                    PageNavigator view;
                    // A deleted photo is taken out of this menu's view and its parent's view, and
                    // both are notified with 50 so their lists redraw.
                    if ((view = menu.getView()) != null) view.removePhotoItem(photo);
                    menu.notifyHandler(50);
                    MenuScreen parent;
                    if ((parent = menu.getParent()) != null) {
                        if (parent.getView() != null) parent.getView().removePhotoItem(photo);
                        menu.getParent().notifyHandler(50);
                    }
                }
                return success;
            }
        }
        return true;
    }

    public static void showCommentMenu(Unit player, Photo photo, MenuScreen parent) {
        if (player == null) return;
        Unit selected = player;
        String deleteLabel = TextTable.getText(210);
        // The second choice label depends on the same status bit that loadComments set from the
        // online flag.
        if (selected.hasStatusFlag(1048576))
            deleteLabel = TextTable.getText(209);

        Vector items = new Vector();
        items.addElement(TextTable.getText(4));
        if (selected.hasStatusFlag(1048576))
            items.addElement(TextTable.getText(209));
        else
            items.addElement(TextTable.getText(210));
        items.addElement(TextTable.getText(52));

        String message = GameUtils.fillPlaceholders(
                "Mi có thể chọn /cff0000xóa/p hoặc /cff0000%U/pbình luận này: \nTên người chơi: %U",
                new String[]{deleteLabel, selected.getName()});

        // The unit and photo travel as the dialog argument array, and ActionDispatcher receives
        // the choice under action type 42.
        MenuScreen.showChoiceDialog(message, MathUtil.toArray(items),
                new Object[]{player, photo},
                ActionDispatcher.getInstance(),
                (byte) 42,
                parent);
    }

    public static void addFavorite(Unit userData, MenuScreen parent) {
        if (parent == null || userData == null) return;
        // Packet 11068 adds and 11069 removes, each carrying only the unit id. The parent is
        // refreshed only when the send succeeds.
        Packet cmd = new Packet(11068);
        cmd.writeInt(userData.getId());
        if (!PacketBuilder.sendAndWait(cmd))
            return;
        if (parent != null) parent.notifyHandler(115);
    }

    public static void removeFavorite(Unit userData, MenuScreen parent) {
        if (parent == null || userData == null) return;
        Packet cmd = new Packet(11069);
        cmd.writeInt(userData.getId());
        if (!PacketBuilder.sendAndWait(cmd))
            return;
        if (parent != null) parent.notifyHandler(115);
    }

    /* =========================================================
     delete comment
    ========================================================= */
    public static void deleteComment(Unit channel, Photo photo, MenuScreen parent) {
        if (parent == null || channel == null) return;
        // Confirmation is asked only while flag 2048 is set on the parent, and an answer of 20
        // cancels. After a successful delete the flag is cleared, so later deletes skip the
        // question.
        boolean needsConfirm = parent.hasFlag(2048);
        if (needsConfirm) {
            byte answer = MenuScreen.showMessageTimed("Xóa bình luận",
                    "Mi đồng ý xóa bình luận này không?", 3);
            if (answer == 20) return;
        }
        Packet cmd = new Packet(11052);
        cmd.writeId(channel.getLabel());
        if (!PacketBuilder.sendAndWait(cmd)) return;
        parent.setFlagBits(false, 2048);
        // The comment count is lowered locally to match the server without reloading the counters.
        if (photo != null) --photo.comments;
        if (parent != null) parent.notifyHandler(115);
    }

    /* =========================================================
     like / dislike
    ========================================================= */
    private static void updateReaction(boolean like, Unit channel, Photo photo, MenuScreen parent) {
        if (channel == null) return;
        // The reaction is sent as 1 for like and 2 for dislike. A counter rises only if the send
        // succeeds and a reply packet is available.
        Packet cmd = PacketBuilder.createGuildJoin(channel.getId(), like ? (byte) 1 : (byte) 2);
        if (!PacketBuilder.sendAndWait(cmd)) return;
        Packet result;
        if ((result = PacketBuilder.getCurrentRequest()) == null) return;
        if (photo != null) {
            if (like) ++photo.likes;
            else ++photo.dislikes;
        }
        if (parent != null) parent.notifyHandler(115);
    }

    public final int getLikes() {
        return this.likes;
    }

    public final int getDislikes() {
        return this.dislikes;
    }

    public final int getLoves() {
        return this.loves;
    }

    public final int getComments() {
        return this.comments;
    }

    public static void initStatics() {
        initialized = true;
        // Label order must match command ids 0 to 5, which handleAction maps to find (1) and the
        // four view filters (2 to 5).
        menuItems = new String[]{TextTable.getText(4), "Tìm ID ", "Xem đề cử", "Chỉ xem nữ", "Chỉ xem nam", "Xem tất cả"};
    }

    public static void clearStatics() {
        // Clears the flag and the labels; showMenu needs initStatics to run again before it can
        // measure menuItems.
        initialized = false;
        menuItems = null;
    }
}
