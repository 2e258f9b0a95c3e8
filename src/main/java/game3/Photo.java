/*
 * Represents one album photo and holds the static helpers that exchange album, photo, vote and
 * comment data with the server. Bulk transfers (upload, photo lists, image bytes, comment lists)
 * go through postPhoto, which sends an HTTP request and blocks, polling, until it completes or 90
 * seconds pass. Smaller actions use PacketFactory.sendSimple, and PacketFactory.getCurrentRequest
 * when a reply is read. The counters on the meta photo built by loadAlbum are incremented locally
 * after successful votes, messages and comments, then screens are refreshed with
 * notifyHandler(115). Menu labels are static; cinitclone fills them and clears releases them.
 */
package game3;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Photo
{
    /**
     * Server id of the photo; sent in the selection request and in refreshPhoto's download
     * request.
     */
    public int photoObjectId;
    /**
     * Status byte read from the server; 0 makes isPending true, and getCreatorLabel then shows a
     * checking text instead of the creator.
     */
    private byte state;
    private String creator;

    /**
     * Raw image bytes; null until setData, fetchPhotos or refreshPhoto fills them. getSize reports
     * 0 while null, and getInfoText needs them set.
     */
    private byte[] data;
    /**
     * Format code sent with upload through createInventoryPacket; 2 unless setData replaces it.
     */
    private byte format = 2;
    public Image image;

    /**
     * The four counters are filled only on the meta photo that loadAlbum binds to the pager, and
     * later vote, message and comment actions adjust them locally.
     */
    private int upVotes;
    private int downVotes;
    private int messageCount;
    private int commentCount;
    /**
     * Bit 1 marks that image bytes are already loaded, so refreshPhoto returns without a request.
     */
    private int flags;

    /**
     * Six labels; showFilterMenu pairs label i with command Integer i, and handleMenu acts on
     * indexes 1 to 5.
     */
    private static String[] ALBUM_MENU_TEXTS;

    static
    {
        // Registers the class with Static before cinitclone fills the menu labels.
        Static.regClass(14);
        cinitclone();
    }

    public final boolean isPending()
    {
        if (this.state == 0)
        {
            return true;
        }
        return false;
    }

    private void updateFlags(boolean set, int flagMask)
    {
        // Sets bit 1 of flags, the loaded marker checked by refreshPhoto; both callers pass (true,
        // 1).
        this.flags = MathUtil.setBit(true, 1, this.flags);
    }

    public final void setData(byte format, byte[] newData, boolean needImage)
    {
        // Format and bytes are replaced together and the image is decoded at once, so image always
        // matches data after this call.
        this.format = format;
        this.data = newData;
        loadImage();
    }

    private void loadImage()
    {
        // Decodes data through the palette image helper, replacing any previous image.
        this.image = ScreenUtil.createPaletteImage(this.data, null);
    }

    public final int getSize()
    {
        if (this.data == null)
        {
            return 0;
        }
        return this.data.length;
    }

    /**
     * Returns an empty string for null, a fixed checking text for a pending photo, and the creator
     * otherwise.
     */
    public static String getCreatorLabel(Photo photo)
    {
        if (photo == null)
        {
            return "";
        }
        if (photo.isPending())
        {
            return "Đang kiểm tra";
        }
        return photo.creator;
    }

    public final String getInfoText()
    {
        // Size is whole kilobytes plus one digit from the remainder divided by 100; for 2600
        // bytes, 2600/1024 = 2 and (2600%1024)/100 = 552/100 = 5, giving "2.5K".
        return ScreenUtil.formatArgs("Tạo: %U Độ lớn: %U", new String[] {this.creator + "    ", (this.data.length / 1024) + "." + ((this.data.length % 1024) / 100) + "K"});
    }

    /**
     * Sends info as an encoded query parameter and imageData as the body, waits for the transfer,
     * and returns the reply record, or null when submission fails or the status is not 200.
     */
    private static Packet postPhoto(Packet info, byte[] imageData)
    {
        // Host from PacketFactory, port 28080, path /photo, with P and S taken from
        // ActionDispatcher2's timestamp and count3.
        String url = "http://" + PacketFactory.hostName + ":28080" + "/photo?" + "P=" + ActionDispatcher2.timestamp + "&S=" + ActionDispatcher2.count3;
        String encoded = PacketFactory.encodePending(info, false);
        if (encoded != null)
        {
            // D is appended only when encodePending produced a string.
            url = url + "&D=" + encoded;
        }
        ResourceFile request = new ResourceFile(url);
        // Flag 2 marks a request carrying a body in extraData; it is cleared when there is nothing
        // to send.
        if (imageData == null)
        {
            request.setFlag(false, 2);
        }
        else
        {
            request.extraData = imageData;
            request.setFlag(true, 2);
        }

        // ready and connectStartTime mark a transfer in progress; the deadline is 90000 ms after
        // the start.
        PacketFactory.ready = true;
        PacketFactory.connectStartTime = System.currentTimeMillis();
        long deadline = PacketFactory.connectStartTime + 90000;

        // When NetworkWorker refuses the request, a busy dialog is shown and the in-progress state
        // is reset before returning, so no waiting loop runs.
        if (!NetworkWorker.submitResponse(request))
        {
            MessageBoard.addDialog("Mạng bận, hãy thử lại!");
            PacketFactory.ready = false;
            PacketFactory.currentUser = "Hãy đợi...";
            return null;
        }

        // Keep the connection serviced and the screen painted until the upload finishes or times out.
        while (System.currentTimeMillis() < deadline)
        {
            PacketFactory.keepAlive();
            PacketFactory.poll();
            // Flag 4 on the request ends the wait early; otherwise the loop keeps polling every 50
            // ms until the deadline.
            if (request.hasFlag(4))
            {
                break;
            }
            GameCanvas.instance.repaintNow();
            MathUtil.sleep(50L);
        }

        // Reset on both completion and timeout so later transfers do not see a stale in-progress
        // state.
        PacketFactory.ready = false;
        PacketFactory.currentUser = "Hãy đợi...";

        // Any status other than 200, including a request still unfinished at the deadline, yields
        // null.
        if (request.version != 200)
        {
            return null;
        }
        return request.readRecord();
    }

    /**
     * Posts the format and byte length as the info packet with the bytes as body. A negative
     * result byte carries a server message shown in an info window; any other value shows a
     * success window. Missing data, no reply or an exception returns false.
     */
    public final boolean upload()
    {
        try
        {
            if (this.data == null)
            {
                return false;
            }
            Packet reply = postPhoto(PacketFactory.createInventoryPacket(this.format, this.data.length), this.data);
            if (reply == null)
            {
                return false;
            }
            byte result = reply.readByte();
            if (result < 0)
            {
                Screen.createInfoWindow(reply.readString());
                return false;
            }
            Screen.createErrorWindow("Hình đã upload thành công!");
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Returns false when the connection check fails or photo is null; otherwise returns whether
     * the selection request for the photo id was sent.
     */
    private static boolean selectPhoto(Photo photo)
    {
        if (!ConnectCheck.checkReady())
        {
            return false;
        }
        if (photo == null)
        {
            return false;
        }
        try
        {
            if (PacketFactory.sendSimple(PacketFactory.createCountRequest2(photo.photoObjectId)))
            {
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Builds a pager bound to the map, sends an event request for its id and reads four counters
     * into a meta Photo set as binder, then fills the pager with the map's photos, including the
     * first photo's bytes. Returns null if any step fails.
     */
    public static PageBrowser loadAlbum(MapObject currentMap)
    {
        if (currentMap == null)
        {
            return null;
        }

        PageBrowser pager = new PageBrowser(null);
        pager.setSourceModel(currentMap);
        if (!PacketFactory.sendSimple(PacketFactory.createEventPacket(currentMap.getObjectId())))
        {
            return null;
        }
        Packet response = PacketFactory.getCurrentRequest();
        if (response == null)
        {
            return null;
        }
        Photo meta = new Photo();
        // readShort is signed; masking with 0xffff keeps counts above 32767 positive, e.g. a raw
        // -1 becomes 65535.
        meta.upVotes = response.readShort() & 0xffff;
        meta.downVotes = response.readShort() & 0xffff;
        meta.messageCount = response.readShort() & 0xffff;
        meta.commentCount = response.readShort() & 0xffff;
        pager.setBinder(meta);
        pager.data = fetchPhotos(currentMap, true);
        return pager;
    }

    public static Vector getPhotos()
    {
        // Lists the current player's photos without the embedded first image.
        return fetchPhotos(ActionDispatcher2.player, false);
    }

    /**
     * Reply layout: a count byte, then for each photo an int id, a state byte and a creator
     * string, then a boolean that, when true, is followed by image bytes for the first photo. A
     * count of zero or less gives an empty vector and the trailing boolean is not read. Any
     * exception returns null.
     */
    private static final Vector fetchPhotos(MapObject owner, boolean includeFirstBytes)
    {
        if (owner == null)
        {
            return null;
        }

        try
        {
            Packet reply = postPhoto(PacketFactory.createFlagPacket2(owner.getObjectId(), includeFirstBytes), null);
            if (reply == null)
            {
                return null;
            }

            Vector items = new Vector();
            byte count = reply.readByte();
            if (count > 0)
            {
                // count is a signed byte, so at most 127 photos are read from one reply.
                for (int i = 0; i < count; i++)
                {
                    Photo photo = new Photo();
                    photo.photoObjectId = reply.readInt();
                    photo.state = reply.readByte();
                    photo.creator = reply.readString();
                    items.addElement(photo);
                }

                if (reply.readBoolean())
                {
                    // The embedded bytes belong only to element 0, which is then marked loaded so
                    // refreshPhoto will not download it again.
                    Photo first = (Photo) items.elementAt(0);
                    first.data = reply.readBytes();
                    first.loadImage();
                    first.updateFlags(true, 1);
                }
            }
            return items;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns true at once when the loaded bit is set; otherwise downloads the bytes by photo id.
     * A negative result byte shows the server's error text and returns false.
     */
    public static boolean refreshPhoto(Photo photo)
    {
        if (photo == null)
        {
            return false;
        }

        try
        {
            if (MathUtil.hasBit(1, photo.flags))
            {
                return true;
            }
            Packet reply = postPhoto(PacketFactory.createSimplePacket(photo.photoObjectId), null);
            if (reply == null)
            {
                return false;
            }
            byte result = reply.readByte();
            if (result < 0)
            {
                Screen.createErrorWindow(reply.readString());
                return false;
            }

            // New bytes replace data, the image is decoded and the loaded bit set, so later calls
            // skip the request.
            photo.data = reply.readBytes();
            photo.loadImage();
            photo.updateFlags(true, 1);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Sends the search and reads a page-count byte: negative shows the server message and returns
     * null; zero shows a no-data window but still reads the user count. Each user is an int id, a
     * name, a status byte and, for statuses 1 or 2, a depth byte. Returns {Vector of users,
     * Integer page count}.
     */
    public static Object[] searchUsers(int startIndex, String keyword, int age, int sex, byte maxAge)
    {
        if (!PacketFactory.sendSimple(PacketFactory.createShopPacket(startIndex, keyword, age, sex, maxAge)))
        {
            return null;
        }
        Packet reply = PacketFactory.getCurrentRequest();
        if (reply == null)
        {
            return null;
        }
        byte totalPages = reply.readByte();
        if (totalPages < 0)
        {
            Screen.createInfoWindow(reply.readString());
            return null;
        }
        if (totalPages == 0)
        {
            Screen.createConfirmWindow(TextTables.getText(15), "Không có dữ liệu phù hợp ");
        }

        short count = reply.readShort();
        Vector users = new Vector();
        for (int i = 0; i < count; i++)
        {
            MapObject user = new MapObject((byte) 3);
            int objectId = reply.readInt();
            String name = reply.readString();
            user.setStatusFlags(reply.readByte());
            // The depth byte exists only for these statuses; reading it in other cases would shift
            // every later record.
            if (user.hasStatus(1) || user.hasStatus(2))
            {
                user.setDepth(reply.readByte());
            }
            user.setObjectId(objectId);
            user.setName(name);
            users.addElement(user);
        }

        return new Object[] {users, new Integer(totalPages)};
    }

    /**
     * Opens a list window of the six labels with commands 0 to 5, sized to the widest label plus
     * 20, handled by ActionDispatcher with id 46.
     */
    public static void showFilterMenu(PageBrowser pager, Screen owner)
    {
        if (pager == null)
        {
            return;
        }
        Vector typeIds = new Vector();
        Vector commands = new Vector();
        for (int i = 0; i < 6; i++)
        {
            commands.addElement(new Integer(i));
        }
        int menuWidth = ScreenUtil.maxWidth(ALBUM_MENU_TEXTS);
        Screen.showListWindow(ALBUM_MENU_TEXTS, commands, menuWidth + 20, ActionDispatcher.getInstance(), (byte) 46, owner);
    }

    public static void handleMenu(PageBrowser pager, Screen owner, int commandIndex)
    {
        if (pager == null || owner == null)
        {
            return;
        }
        // Index 1 opens the search form and, if a draft comes back, takes pageSize and data from
        // it with mode -1; indexes 2 to 5 normalize pageSize and set mode 3, 2, 1 or -1. Index 0
        // and unknown indexes do nothing.
        switch (commandIndex)
        {
        case 1:
            PageBrowser activePage = pager;
            if (pager != null)
            {
                Packet response;
                ActionForm searchForm = ActionForm.createSearchAlbumForm();
                if ((response = ActionForm.awaitDraft(searchForm)) != null)
                {
                    activePage.pageSize = response.readInt();
                    activePage.mode = -1;
                    activePage.data = response.readString();
                    activePage.reset();
                }
            }
            return;
        case 2:
            pager.pageSize = normalizeFilter(pager.pageSize);
            pager.mode = 3;
            pager.reset();
            return;
        case 3:
            pager.pageSize = normalizeFilter(pager.pageSize);
            pager.mode = 2;
            pager.reset();
            return;
        case 4:
            pager.pageSize = normalizeFilter(pager.pageSize);
            pager.mode = 1;
            pager.reset();
            return;
        case 5:
            pager.pageSize = normalizeFilter(pager.pageSize);
            pager.mode = -1;
            pager.reset();
        default:
        }
    }

    /**
     * Maps 1 and 2 to 0 and keeps any other value, e.g. 2 gives 0 and 3 stays 3, so the values 3
     * and 4 set by handleFilterCommand survive a mode change.
     */
    private static int normalizeFilter(int filter)
    {
        if (filter == 1 || filter == 2)
        {
            return 0;
        }
        return filter;
    }

    public static void handleFilterCommand(Screen owner, int action)
    {
        if (owner == null)
        {
            return;
        }
        PageBrowser pager = owner.getWindowData();
        if (pager == null)
        {
            return;
        }
        int oldFilter = pager.pageSize;
        int oldMode = pager.mode;
        // Each of the three known actions sets a fixed pageSize (0, 3 or 4) with mode -1.
        switch (action)
        {
        case 8407:
            pager.pageSize = 0;
            pager.mode = -1;
            break;
        case 8408:
            pager.pageSize = 3;
            pager.mode = -1;
            break;
        case 8409:
            pager.pageSize = 4;
            pager.mode = -1;
            break;
        }
        // The pager reloads only when the filter or mode actually changed; repeating the current
        // choice, or passing an unknown action, leaves it unchanged.
        if (pager.pageSize != oldFilter || pager.mode != oldMode)
        {
            pager.reset();
        }
    }

    /**
     * Shows an error and returns false when the camera is unsupported or the snapshot form cannot
     * be created; returns true once create returns a form.
     */
    public static boolean checkCamera()
    {
        if (!MathUtil.isCameraSupported())
        {
            Screen.createErrorWindow("Điện thoại không hỗ trợ chụp hình!");
            return false;
        }
        ActionForm form = CameraSnapshotForm.create();
        if (form == null)
        {
            Screen.createErrorWindow("Khởi tạo camera thất bại!");
            return false;
        }
        return true;
    }

    /**
     * Reply layout: an int total (negative means a server message, shown, then null), a short
     * count, then per comment the player name, text, time, a pending boolean and an id. Returns
     * {Vector of comments, Integer total}.
     */
    public static Object[] listComments(MapObject album, int pageIndex, int pageSize)
    {
        if (album == null)
        {
            return null;
        }
        Packet reply = postPhoto(PacketFactory.createCommentListPacket(album.getObjectId(), pageIndex, pageSize), null);
        if (reply == null)
        {
            return null;
        }
        int totalCount = reply.readInt();
        if (totalCount < 0)
        {
            Screen.createInfoWindow(reply.readString());
            return null;
        }
        short count = reply.readShort();
        Vector comments = new Vector();
        for (int i = 0; i < count; i++)
        {
            MapObject comment = new MapObject((byte) 3);
            String player = reply.readString();
            String message = reply.readString();
            String time = reply.readString();
            boolean pending = reply.readBoolean();
            int commentObjectId = reply.readInt();
            comment.setName(player);
            comment.setDescription(message);
            comment.setInfo(time);
            // Pending is kept as state flag 1048576, which showCommentDialog uses to pick its
            // action label.
            comment.setStateFlag(pending, 1048576);
            comment.setObjectId(commentObjectId);
            comments.addElement(comment);
        }
        return new Object[] {comments, new Integer(totalCount)};
    }

    /**
     * Dispatches album commands; every command returns true except selection, which returns
     * whether the request was sent.
     */
    public static boolean handleCommand(Screen owner, int command, Photo photo, MapObject owner2)
    {
        switch (command)
        {
        case 11029:
            boolean writable = selectPhoto(photo);
            // After a successful selection the photo is set on the owner's pager and on its
            // parent's pager, and each screen gets notifyHandler(50).
            if (writable && owner != null)
            {
                PageBrowser parentPager;
                if ((parentPager = owner.getWindowData()) != null)
                {
                    parentPager.setSelectedPhoto(photo);
                }
                owner.notifyHandler(50);
                Screen parentScreen;
                if ((parentScreen = owner.getParent()) != null)
                {
                    if (parentScreen.getWindowData() != null)
                    {
                        parentScreen.getWindowData().setSelectedPhoto(photo);
                    }
                    owner.getParent().notifyHandler(50);
                }
            }
            return writable;
        case 11030:
            Screen.showPanel(owner2, photo, owner);
            return true;
        case 11031:
            vote(true, owner2, photo, owner);
            return true;
        case 11032:
            vote(false, owner2, photo, owner);
            return true;
        case 11033:
            Screen screen = owner;
            Photo activePhoto = photo;
            MapObject player = owner2;
            if (player != null)
            {
                byte dialogChoice = Screen.runWaitDialog("Yêu thầm", "Có nói với đối phương? ", "Có", "Không", 6);
                // The boolean sent with the target id is whether the dialog choice equals '\n'.
                if (PacketFactory.sendSimple(PacketFactory.createIntBoolPacket(player.getObjectId(), dialogChoice == '\n')))
                {
                    Player4 mindTarget;
                    if ((mindTarget = ActionDispatcher2.player) != null)
                    {
                        mindTarget.targetName = player.getName();
                    }
                    if (activePhoto != null)
                    {
                        // The message counter rises only after the request is sent, and the screen
                        // is refreshed with 115.
                        activePhoto.messageCount++;
                    }
                    if (screen != null)
                    {
                        screen.notifyHandler(115);
                    }
                }
            }
            return true;
        case 11034:
            Screen panel = owner;
            Photo panelPhoto = photo;
            MapObject panelPlayer = owner2;
            if (panelPlayer != null)
            {
                Packet response;
                ActionForm commentForm = ActionForm.createSingleFieldForm(27, "Nhập", "Bình luận", "", 50, 0);
                if ((response = ActionForm.awaitDraft(commentForm)) != null)
                {
                    // The comment text comes from the returned draft; commentCount rises only when
                    // the send succeeds.
                    String targetText = response.readString();
                    if (PacketFactory.sendSimple(PacketFactory.createIntStringPacket(panelPlayer.getObjectId(), targetText)))
                    {
                        if (panelPhoto != null)
                        {
                            panelPhoto.commentCount++;
                        }
                        if (panel != null)
                        {
                            panel.notifyHandler(115);
                        }
                    }
                }
            }
            return true;
        case 11035:
            // Comments are opened for owner2, the album's map object, not for the photo.
            Screen.openComments(owner2, owner);
            return true;
        case 11300:
            showCommentDialog(owner2, photo, owner);
            return true;
        default:
            return true;
        }
    }

    /**
     * Offers three rows: text 4, text 209 for a pending comment or 210 otherwise, and text 52. The
     * same choice fills the prompt's label, and the window carries {comment, photo} to
     * ActionDispatcher with id 42.
     */
    public static void showCommentDialog(MapObject comment, Photo photo, Screen owner)
    {
        if (comment == null)
        {
            return;
        }

        String deleteLabel = TextTables.getText(210);
        if (comment.hasStateFlag(1048576))
        {
            deleteLabel = TextTables.getText(209);
        }

        Vector rows = new Vector();
        rows.addElement(TextTables.getText(4));
        if (comment.hasStateFlag(1048576))
        {
            rows.addElement(TextTables.getText(209));
        }
        else
        {
            rows.addElement(TextTables.getText(210));
        }
        rows.addElement(TextTables.getText(52));

        Screen.createTextWindow(ScreenUtil.formatArgs("Mi có thể chọn /cff0000xóa/p hoặc /cff0000%U/pbình luận này: \nTên người chơi: %U", new String[] {deleteLabel, comment.getName()}), MathUtil.toStringArray(rows), new Object[] {comment, photo}, ActionDispatcher.getInstance(), (byte) 42, owner);
    }

    /**
     * Sends request 11068 with the comment id and refreshes the owner only when sending succeeds.
     */
    public static void open(MapObject comment, Screen owner)
    {
        if (owner == null || comment == null)
        {
            return;
        }
        Packet request;
        (request = new Packet(11068)).writeInt(comment.getObjectId());
        if (!PacketFactory.sendSimple(request))
        {
            return;
        }
        if (owner != null)
        {
            owner.notifyHandler(115);
        }
    }

    /**
     * Same flow as open but with request 11069.
     */
    public static void remove(MapObject comment, Screen owner)
    {
        if (owner == null || comment == null)
        {
            return;
        }
        Packet request;
        (request = new Packet(11069)).writeInt(comment.getObjectId());
        if (!PacketFactory.sendSimple(request))
        {
            return;
        }
        if (owner != null)
        {
            owner.notifyHandler(115);
        }
    }

    /**
     * When the owner has flag 2048, asks for confirmation first and stops on choice '\024';
     * without the flag it deletes directly. The request carries the comment's info string, which
     * listComments set to the time text.
     */
    public static void select(MapObject comment, Photo photo, Screen owner)
    {
        if (owner == null || comment == null)
        {
            return;
        }
        boolean confirmed;
        if ((confirmed = owner.hasFlag(2048)))
        {
            byte dialogChoice = Screen.runDialogWithIcon("Xóa bình luận", "Mi đồng ý xóa bình luận này không?", 3);
            if (dialogChoice == '\024')
            {
                return;
            }
        }
        Packet request;
        (request = new Packet(11052)).writeString(comment.getInfo());
        if (!PacketFactory.sendSimple(request))
        {
            return;
        }
        // After a sent delete, the confirmation flag is cleared and the album's comment counter
        // decremented before refreshing.
        owner.setFlag(false, 2048);
        if (photo != null)
        {
            photo.commentCount--;
        }
        if (owner != null)
        {
            owner.notifyHandler(115);
        }
    }

    /**
     * Sends the photo id with 1 for up or 2 for down; the local counter changes only when the send
     * succeeds and a reply is present.
     */
    private static void vote(boolean upVote, MapObject photo, Photo photoObject, Screen owner)
    {
        if (photo == null)
        {
            return;
        }
        Packet response;
        if (!PacketFactory.sendSimple(response = PacketFactory.createIntBytePacket(photo.getObjectId(), upVote ? (byte) 1 : (byte) 2)))
        {
            return;
        }
        if ((response = PacketFactory.getCurrentRequest()) == null)
        {
            return;
        }
        if (photoObject != null)
        {
            if (upVote)
            {
                photoObject.upVotes++;
            }
            else
            {
                photoObject.downVotes++;
            }
        }
        if (owner != null)
        {
            owner.notifyHandler(115);
        }
    }

    public final int getUpVotes()
    {
        return this.upVotes;
    }

    public final int getDownVotes()
    {
        return this.downVotes;
    }

    public final int getMessageCount()
    {
        return this.messageCount;
    }

    public final int getCommentCount()
    {
        return this.commentCount;
    }

    /**
     * True between cinitclone and clears, i.e. while the menu labels are set.
     */
    public static boolean initialized;

    /**
     * Called from the static initializer; sets the six menu labels in the order handleMenu's
     * indexes expect.
     */
    public static void cinitclone()
    {
        initialized = true;
        ALBUM_MENU_TEXTS = new String[] {TextTables.getText(4), "Tìm ID ", "Xem đề cử", "Chỉ xem nữ", "Chỉ xem nam", "Xem tất cả"};
    }

    /**
     * Drops the labels; showFilterMenu needs cinitclone to have run again before use.
     */
    public static void clears()
    {
        initialized = false;
        ALBUM_MENU_TEXTS = null;
    }
}
