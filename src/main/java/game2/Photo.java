/*
 * Models one photo entry, plus static helpers that exchange photo, comment and vote data with the
 * server. Uploads, photo lists, single-photo fetches and comment pages go through uploadRequest,
 * which puts the encoded packet in an HTTP URL, may post raw bytes, and polls until the request is
 * done or 90 seconds pass. Other actions use PacketFactory.sendAndWait and then read
 * PacketFactory.getCurrent(). Fetched bytes are decoded into the public image field, and flag 1 of
 * loadState lets reload skip a photo that already has its bytes. The static ready and menuItems
 * are set by initialize (run from the static block) and cleared by reset.
 */
package game2;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Photo
{
    private String author; // Người tạo ảnh
    /**
     * Defaults to 2 until setData replaces it; upload sends it with the data length in the request
     * packet.
     */
    private byte type = 2;
    public Image image; // Ảnh sau khi decode
    /**
     * A value of 0 makes isChecking true, and getAuthorLabel then shows a fixed status text
     * instead of the author.
     */
    private byte state; // Trạng thái ảnh

    /**
     * Raw encoded image bytes; null until setData, fetchPhotos or reload fills them, and
     * getDataSize reports 0 while null.
     */
    private byte[] data; // Dữ liệu ảnh
    /**
     * upCount and the next three counters are read as unsigned shorts by loadPhotoView, then
     * adjusted locally after successful votes, crush actions and comment changes.
     */
    private int upCount;
    private int downCount;
    private int replyCount;
    private int commentCount;
    /**
     * Flag 1 is set once data has been loaded and decoded; reload returns true early when it is
     * set.
     */
    private int loadState;
    /**
     * Server id read from the photo list; delete and reload send it to name the photo.
     */
    public int photoId;

    public final boolean isChecking()
    {
        if (this.state == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets flag 1 in loadState through StringUtil.setFlag, which reload tests to avoid fetching
     * again.
     */
    private void updateLoad(boolean isLoaded, int id)
    {
        this.loadState = StringUtil.setFlag(true, 1, this.loadState);
    }

    /**
     * Stores the bytes and decodes them at once, so image matches data right after the call.
     */
    public final void setData(byte type, byte[] data, boolean isFullImage)
    {
        this.type = type;
        this.data = data;
        decodeImage();
    }

    private void decodeImage()
    {
        // Replaces image with a fresh decode of the current data.
        image = GameUtil.createImage(this.data, null);
    }

    public final int getDataSize()
    {
        if (this.data == null)
        {
            return 0;
        }
        return this.data.length;
    }

    /**
     * Returns an empty string for null, the status text while state is 0, and otherwise author,
     * which is null for a counts-only Photo built by loadPhotoView.
     */
    public static String getAuthorLabel(Photo photo)
    {

        if (photo == null)
        {
            return "";
        }
        if (photo.isChecking())
        {
            return "Đang kiểm tra";
        }
        String result;
        result = photo.author;

        return result;
    }

    public final String describe()
    {
        // Size is whole kilobytes, then the remainder divided by 100: 2560 bytes gives 2560/1024 =
        // 2 and (2560 % 1024)/100 = 5, so "2.5K". The author gets four trailing spaces, and data
        // must be non-null.
        return GameUtil.formatArgs("Tạo: %U Độ lớn: %U", new String[]
                {
                    this.author + "    ", (this.data.length / 1024) + "." + ((this.data.length % 1024) / 100) + "K"
                }
                );
    }

    // Gửi gói tin qua HTTP (kèm dữ liệu nếu có) và chờ phản hồi tối đa 90 giây
    private static Packet uploadRequest(Packet p, byte[] data)
    {
        String sURL;
        // The host comes from PacketFactory.title on port 28080, and the P and S values come from
        // AccountManager.
        sURL = "http://" + PacketFactory.title + ":28080/photo?P=" + AccountManager.frameTime + "&S=" + AccountManager.clickCount;
        String sPacket;
        // The encoded packet goes in the D parameter only when encode returns non-null.
        if ((sPacket = PacketFactory.encode(p, false)) != null)
        {
            sURL = new StringBuffer(sURL).append("&D=").append(sPacket).toString();
        }
        ResourceEntry request;
        request = new ResourceEntry(sURL);
        byte[] body;
        // Flag 2 on the request follows whether postData is attached: cleared for null data, set
        // when the bytes are attached.
        if ((body = data) == null)
        {
            request.setFlag(false, 2);
        }
        else
        {
            request.postData = body;
            request.setFlag(true, 2);
        }
        // connected and lastTime mark the start of the exchange, and the 90000 ms deadline is
        // measured from that stamp.
        PacketFactory.connected = true;
        PacketFactory.lastTime = System.currentTimeMillis();
        long timeout = PacketFactory.lastTime + 90000L;

        boolean bSend;
        // When submission is refused, a popup is shown and the shared state is restored at once,
        // without waiting.
        if (!(bSend = Network2.submitResponse(request)))
        {
            ChatLog.addPopup("Mạng bận, hãy thử lại!");
            PacketFactory.connected = false;
            PacketFactory.hintText = "Hãy đợi...";
            return null;
        }
        // Each 50 ms pass drives the HTTP poll and keep-alive and repaints the canvas, so the
        // screen stays live; flag 4 on the request ends the wait early.
        while (System.currentTimeMillis() < timeout)
        {
            PacketFactory.pollHttp();
            PacketFactory.keepAlive();

            if (request.hasFlag(4))
            {
                break;
            }

            MainCanvas.instance.repaintCanvas();
            StringUtil.sleep(50L);
        }
        // Both ways out of the loop reset connected and hintText before the status is checked.
        PacketFactory.connected = false;
        PacketFactory.hintText = "Hãy đợi...";
        // Only a kind of 200 yields a response packet; any other value gives null to every caller.
        if (request.kind != 200)
        {
            return null;
        }
        return request.getResponse();
    }

    /**
     * Returns false with no data, with no response, when the first response byte is negative
     * (showing the server's text), or on any exception; otherwise it shows the success message and
     * returns true.
     */
    public final boolean upload()
    {
        try
        {
            if (this.data == null)
            {
                return false;
            }
            Packet request;
            Packet response;
            if ((response = uploadRequest(request = PacketFactory.createLoginInfoRequest(this.type, this.data.length), this.data)) == null)
            {
                return false;
            }
            byte errCode;
            if ((errCode = response.readByte()) < 0)
            {
                ScreenBuilder.createInfo(response.readUTF());
                return false;
            }
            ScreenBuilder.createError("Hình đã upload thành công!");
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * The session must verify first; the result is the outcome of sendAndWait, and exceptions
     * become false.
     */
    private static boolean deletePhoto(Photo photo)
    {
        if (!SessionCheck.verifySession())
        {
            return false;
        }
        if (photo == null)
        {
            return false;
        }
        try
        {
            Packet pPacket;
            if (PacketFactory.sendAndWait(pPacket = PacketFactory.createCountRequest(photo.photoId)))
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
     * Sends a value request for the owner, reads four unsigned counters into a new Photo that
     * holds no image data, and then fills the pager with fetchPhotos(owner, true). If that second
     * fetch fails, the pager is still returned with null data.
     */
    public static Paginator loadPhotoView(Piece mOwner)
    {
        if (mOwner == null)
        {
            return null;
        }

        Paginator mPager;
        mPager = new Paginator(null);
        mPager.setSource(mOwner);
        Packet bPacket;
        Packet bResp;
        bPacket = PacketFactory.createValueRequest(mOwner.getId());
        if (!PacketFactory.sendAndWait(bPacket))
        {
            return null;
        }

        if ((bResp = PacketFactory.getCurrent()) == null)
        {
            return null;
        }
        Photo mInfo;
        mInfo = new Photo();
        // The mask keeps each counter unsigned: a readShort of -1 becomes 65535.
        mInfo.upCount = bResp.readShort() & 0xFFFF;
        mInfo.downCount = bResp.readShort() & 0xFFFF;
        mInfo.replyCount = bResp.readShort() & 0xFFFF;
        mInfo.commentCount = bResp.readShort() & 0xFFFF;
        mPager.setMediaItem(mInfo);
        mPager.data = fetchPhotos(mOwner, true);
        return mPager;
    }

    /**
     * Lists the current player's photos, with byId false in the switch request.
     */
    public static Vector listPhotos()
    {
        return fetchPhotos(AccountManager.player, false);
    }

    /**
     * Expects a signed count byte, then an int id, a state byte and a UTF author for each photo,
     * then a boolean that, if true, is followed by bytes for the first photo. A count of 0 or less
     * gives an empty, non-null Vector; errors give null.
     */
    private static final Vector fetchPhotos(Piece mOwner, boolean byId)
    {
        if (mOwner == null)
        {
            return null;
        }
        Packet bPacket;
        Packet packet;
        try
        {
            if ((packet = uploadRequest(bPacket = PacketFactory.createSwitchRequest(mOwner.getId(), byId), null)) == null)
            {
                return null;
            }

            Vector result;
            byte count;

            result = new Vector();

            if ((count = packet.readByte()) > 0)
            {
                int i;
                for (i = 0; i < count; i++)
                {
                    Photo pi;
                    (pi = new Photo()).photoId = packet.readInt();
                    pi.state = packet.readByte();
                    pi.author = packet.readUTF();
                    result.addElement(pi);
                }
                // Ảnh đầu tiên có thể được gửi kèm dữ liệu
                if (packet.readBoolean())
                {
                    // The first photo is decoded and marked loaded here, so a later reload of it
                    // returns without a request.
                    Photo first;
                    (first = (Photo) result.elementAt(0)).data = packet.readBytes();
                    first.decodeImage();
                    first.updateLoad(true, 1);
                }
            }
            return result;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Returns true at once when flag 1 is set. Otherwise it fetches by photoId: a negative first
     * byte shows the server's error, and success stores, decodes and marks the data. A null
     * response, an error code or an exception all end in false.
     */
    public static boolean reload(Photo photo)
    {
        if (photo == null)
        {
            return false;
        }

        try
        {
            if (StringUtil.hasFlag(1, photo.loadState))
            {
                return true;
            }
            Packet bPacket;
            Packet bResp;
            // Tải ảnh
            if ((bResp = uploadRequest(bPacket = PacketFactory.createIndexRequest(photo.photoId), null)) == null)
            {
            }
            else
            {
                byte errCode;
                if ((errCode = bResp.readByte()) < 0)
                {
                    ScreenBuilder.createError(bResp.readUTF());

                }
                else
                {
                    photo.data = bResp.readBytes();
                    photo.decodeImage();
                    photo.updateLoad(true, 1);

                    return true;

                }
            }
        }
        catch (Exception ex)
        {
        }
        return false;

    }

    /**
     * Returns the matching players as Piece objects plus the status byte b as an Integer. A
     * negative b shows the server's text and returns null. A b of 0 shows a no-data dialog but
     * still reads the count and returns the pair.
     */
    public static Object[] searchPhotos(int id, String keyword, int page, int limit, byte sortOrder)
    {
        Packet packet;
        if (!PacketFactory.sendAndWait(packet = PacketFactory.createPlayerActionRequest(id, keyword, page, limit, sortOrder)))
        {
            return null;
        }
        Packet response;
        if ((response = PacketFactory.getCurrent()) == null)
        {
            return null;
        }
        byte b;
        if ((b = response.readByte()) < 0)
        {
            ScreenBuilder.createInfo(response.readUTF());
            return null;
        }
        if (b == 0)
        {
            ScreenBuilder.createTextDialog(GameStrings.getText(15), "Không có dữ liệu phù hợp ");
        }
        short nObjects;
        nObjects = response.readShort();

        Vector result;
        result = new Vector();
        int i;
        for (i = 0; i < nObjects; ++i)
        {
            Piece eInfoBand;
            eInfoBand = new Piece((byte) 3);
            int pid;
            String name;
            pid = response.readInt();
            name = response.readUTF();
            eInfoBand.setFlagBits(response.readByte());

            // The range byte is present only for entries whose flags carry status 1 or 2, so this
            // check keeps the read position in step with the rest of the list.
            if (eInfoBand.hasStatus(1) || eInfoBand.hasStatus(2))
            {
                eInfoBand.setRange(response.readByte());
            }
            eInfoBand.setId(pid);
            eInfoBand.setName(name);

            result.addElement(eInfoBand);
        }
        return new Object[]
                {
                    result, new Integer(b)
                };
    }

    /**
     * Each index from 0 to 5 is paired with the label at the same position in menuItems. The popup
     * is 20 pixels wider than the widest label, and the choice reaches ActionHandler under code
     * 46. initialize must have run so menuItems is set.
     */
    public static void showMenu(Paginator photo, ScreenBuilder mat)
    {
        if (photo == null)
        {
            return;
        }
        Vector v;
        v = new Vector();
        Vector imItems;

        imItems = new Vector();

        imItems.addElement(new Integer(0));

        imItems.addElement(new Integer(1));

        imItems.addElement(new Integer(2));

        imItems.addElement(new Integer(3));

        imItems.addElement(new Integer(4));

        imItems.addElement(new Integer(5));

        int len;
        len = GameUtil.maxWidth(menuItems);
        ScreenBuilder.showPopupMenu(menuItems, imItems, len + 20,
                ActionHandler.getInstance(), (byte) 46, mat);
    }

    /**
     * Action numbers match menuItems positions; 0 and any number above 5 change nothing.
     */
    public static void handleMenuAction(Paginator photo, ScreenBuilder src, int action)
    {
        if (photo == null || src == null)
        {
            return;
        }
        InputDialog df;

        switch (action)
        {

            case 1: // Tìm ID
            {
                Packet txt;
                // A cancelled find form returns null and leaves the pager untouched; otherwise an
                // int column and a UTF text are read back, in that order.
                if (photo != null && (txt = InputDialog.prompt(df = InputDialog.createFindAlbumForm())) != null)
                {
                    photo.columnIndex = txt.readInt();
                    photo.dataType = -1;
                    photo.data = txt.readUTF();
                    photo.resetToFirstPage();
                }
            }
            break;

            case 2: // Xem đề cử
                // Each filter choice normalizes the column, sets its own dataType (3, 2, 1 or -1)
                // and restarts paging from the first page.
                photo.columnIndex = normalizeFilter(photo.columnIndex);
                photo.dataType = 3;
                photo.resetToFirstPage();
                break;

            case 3: // Chỉ xem nữ
                photo.columnIndex = normalizeFilter(photo.columnIndex);
                photo.dataType = 2;
                photo.resetToFirstPage();
                break;

            case 4: // Chỉ xem nam
                photo.columnIndex = normalizeFilter(photo.columnIndex);
                photo.dataType = 1;
                photo.resetToFirstPage();
                break;

            case 5: // Xem tất cả
                photo.columnIndex = normalizeFilter(photo.columnIndex);
                photo.dataType = -1;
                photo.resetToFirstPage();
                break;
        }
    }

    /**
     * Maps 1 or 2 to 0 and returns any other value unchanged; for example 3 stays 3 and 2 becomes
     * 0.
     */
    private static int normalizeFilter(int type)
    {
        if (type == 1 || type == 2)
        {
            type = 0;
        }
        return type;
    }

    public static void applySort(ScreenBuilder target, int command)
    {
        if (target == null)
        {
            return;
        }
        Paginator photo;
        if ((photo = target.getViewData()) == null)
        {
            return;
        }

        int filter;
        filter = photo.columnIndex;
        int oldType = photo.dataType;

        // Commands 8407, 8408 and 8409 select columns 0, 3 and 4 with dataType -1; any other
        // command leaves both values as they were.
        switch (command)
        {

            case 8407:
                photo.columnIndex = 0;
                photo.dataType = -1;
                break;
            case 8408:
                photo.columnIndex = 3;
                photo.dataType = -1;
                break;
            case 8409:
                photo.columnIndex = 4;
                photo.dataType = -1;
                break;
        }
        // The pager is reset only when the column or the data type actually changed, so choosing
        // the current sort again does not reload.
        if (photo.columnIndex == filter && photo.dataType == oldType)
        {
            return;
        }
        photo.resetToFirstPage();
    }

    /**
     * First checks camera support, then whether SnapshotScreen.create returns a screen, showing an
     * error dialog on either failure; the created screen is not kept here.
     */
    public static boolean canCapture()
    {
        if (!StringUtil.supportsCamera())
        {
            ScreenBuilder.createError("Điện thoại không hỗ trợ chụp hình!");
            return false;
        }

        InputDialog snapshotCat;
        if ((snapshotCat = SnapshotScreen.create()) == null)
        {
            ScreenBuilder.createError("Khởi tạo camera thất bại!");
            return false;
        }
        return true;
    }

    /**
     * Reads an int n first, and a negative n shows the server's text and returns null. Then comes
     * a short count and, for each comment, name, avatar, text, a boolean and an int id. Returns
     * the Piece list with n as an Integer.
     */
    public static Object[] fetchComments(Piece ownerTag, int first, int limit)
    {

        if (ownerTag == null)
        {
            return null;
        }
        Packet packet;
        Packet respPacket;
        int n;

        if ((respPacket = uploadRequest(packet = PacketFactory.createTargetRequest(ownerTag.getId(), first, limit), null)) == null)
        {
            return null;
        }
        if ((n = respPacket.readInt()) < 0)
        {
            ScreenBuilder.createInfo(respPacket.readUTF());
            return null;
        }
        short b;
        b = respPacket.readShort();
        Vector result;
        String name;
        String avatar;
        String text;
        boolean flag2;
        result = new Vector();
        int pid;
        int i;
        for (i = 0; i < b; ++i)
        {
            name = respPacket.readUTF();
            avatar = respPacket.readUTF();
            text = respPacket.readUTF();

            flag2 = respPacket.readBoolean();
            pid = respPacket.readInt();
            Piece p;
            (p = new Piece((byte) 3)).setName(name);
            p.setInfo(avatar);
            p.setText(text);
            // The boolean is stored as ext flag 1048576, which showCommentOptions checks to choose
            // between texts 209 and 210.
            p.setExtFlag(flag2, 1048576);
            p.setId(pid);
            result.addElement(p);
        }

        return new Object[]
                {
                    result, new Integer(n)
                };
    }

    /**
     * Dispatches photo and comment actions. Action 11029 returns the delete result; every other
     * action, including unknown ones, returns true.
     */
    public static boolean handleAction(ScreenBuilder src, int action, Photo photo, Piece comment)
    {
        switch (action)
        {
            case 11029: //Xóa ảnh

                boolean success = false;
                // A successful delete removes the photo from this screen's pager and from its
                // parent's pager, then notifies each with 50; nothing is updated when src is null.
                if ((success = deletePhoto(photo)) && src != null)
                {
                    Paginator photoPage;
                    if ((photoPage = src.getViewData()) != null)
                    {
                        photoPage.removeItem(photo);
                    }
                    src.notifyHandler(50);
                    ScreenBuilder parentForm;
                    if ((parentForm = src.getParent()) != null)
                    {
                        if (parentForm.getViewData() != null)
                        {
                            parentForm.getViewData().removeItem(photo);
                        }
                        src.getParent().notifyHandler(50);
                    }
                }
                return success;

            case 11030:
                ScreenBuilder.showDialog(comment, photo, src);
                break;

            case 11031:
                voteComment(true, comment, photo, src);
                break;
            case 11032:
                voteComment(false, comment, photo, src);
                break;
            case 11033: //Yêu thầm
            {
                ScreenBuilder mat = src;
                Photo pi = photo;
                Piece eInfoBand = comment;
                if (comment != null)
                {
                    // Only an answer of 10 is sent as true in the bool request.
                    byte b = ScreenBuilder.askWithButtons("Yêu thầm", "Có nói với đối phương? ", "Có", "Không", 6);
                    Packet packet;
                    if (PacketFactory.sendAndWait(packet = PacketFactory.createBoolRequest(eInfoBand.getId(), b == 10)))
                    {
                        Player2 me;
                        if ((me = AccountManager.player) != null)
                        {
                            // On success the player's crushName takes the comment's name,
                            // replyCount rises by one and the screen is notified with 115.
                            me.crushName = eInfoBand.getName();
                        }
                        if (pi != null)
                        {
                            pi.replyCount++;
                        }
                        if (mat != null)
                        {
                            mat.notifyHandler(115);
                        }
                    }

                }
            }
            break;

            case 11034://Nhập bình luận
            {
                ScreenBuilder mat = src;
                Photo pi = photo;
                Piece eInfoBand = comment;
                InputDialog form;
                Packet packet;
                String text;
                // Needs a comment and a prompt that is not cancelled; the entered text is sent
                // with the comment's id, and success bumps commentCount.
                if (comment != null && (packet = InputDialog.prompt(form = InputDialog.buildSingleField(27, "Nhập", "Bình luận", "", 50, 0))) != null)
                {
                    text = packet.readUTF();

                    if (PacketFactory.sendAndWait(packet = PacketFactory.createNameValueRequest(eInfoBand.getId(), text)))
                    {
                        if (pi != null)
                        {
                            pi.commentCount++;
                        }
                        if (mat != null)
                        {
                            mat.notifyHandler(115);
                        }
                    }

                }
            }
            break;

            case 11035: //Xem bình luận
                ScreenBuilder.openComments(comment, src);
                break;

            case 11300: // Menu bình luận
                showCommentOptions(comment, photo, src);
                break;
        }
        return true;
    }

    /**
     * Ext flag 1048576 selects text 209 instead of 210, both for the prompt label and for the
     * second choice. The choices are texts 4, 209 or 210, and 52. The comment and photo ride along
     * as context to ActionHandler under code 42.
     */
    public static void showCommentOptions(Piece comment, Photo photo, ScreenBuilder mat)
    {
        if (comment == null)
        {
            return;
        }
        String actionLabel;
        actionLabel = GameStrings.getText(210);
        if (comment.hasExtFlag(1048576))
        {
            actionLabel = GameStrings.getText(209);
        }

        Vector pStrings;
        pStrings = new Vector();
        pStrings.addElement(GameStrings.getText(4));
        if (comment.hasExtFlag(1048576))
        {
            pStrings.addElement(GameStrings.getText(209));
        }
        else
        {
            pStrings.addElement(GameStrings.getText(210));
        }
        pStrings.addElement(GameStrings.getText(52));
        ScreenBuilder.showChoiceDialog(GameUtil.formatArgs("Mi có thể chọn /cff0000xóa/p hoặc /cff0000%U/pbình luận này: \nTên người chơi: %U",
                new String[]
        {
            actionLabel, comment.getName()
        }), StringUtil.toArray(pStrings),
                new Object[]
                {
                    comment, photo
                }, ActionHandler.getInstance(), (byte) 42, mat);
    }

    /**
     * Sends packet 11068 with the owner's id and notifies the screen with 115 on success; mat and
     * ownerTag must both be non-null.
     */
    public static void submitRequest(Piece ownerTag, ScreenBuilder mat)
    {
        if (mat == null)
        {
            return;
        }
        Packet bPacket;
        if (ownerTag == null)
        {
            return;
        }
        bPacket = new Packet(11068);
        bPacket.writeInt(ownerTag.getId());

        if (!PacketFactory.sendAndWait(bPacket))
        {
            return;
        }
        if (mat != null)
        {
            mat.notifyHandler(115);
        }
    }

    /**
     * Like submitRequest, but sends packet 11069.
     */
    public static void submitAlternate(Piece ownerTag, ScreenBuilder mat)
    {
        if (mat == null)
        {
            return;
        }
        Packet bPacket;
        if (ownerTag == null)
        {
            return;
        }
        bPacket = new Packet(11069);
        bPacket.writeInt(ownerTag.getId());

        if (!PacketFactory.sendAndWait(bPacket))
        {
            return;
        }
        if (mat != null)
        {
            mat.notifyHandler(115);
        }
    }

    /**
     * Asks for confirmation only while mat has flag 2048, and an answer of 20 aborts. The packet
     * carries the comment's text rather than its id. Success clears flag 2048, so later deletes on
     * this screen skip the question, and commentCount drops by one.
     */
    public static void deleteComment(Piece comment, Photo photo, ScreenBuilder mat)
    {
        if (mat == null)
        {
            return;
        }
        if (comment == null)
        {
            return;
        }
        Packet packet;
        if (mat.hasFlag(2048))
        {
            if (ScreenBuilder.askWithType("Xóa bình luận", "Mi đồng ý xóa bình luận này không?", 3) == 20)
            {
                return;
            }
        }

        packet = new Packet(11052);
        packet.writeUTF(comment.getText());
        if (!PacketFactory.sendAndWait(packet))
        {
            return;
        }
        mat.setFlag(false, 2048);
        if (photo != null)
        {
            photo.commentCount--;
        }
        if (mat != null)
        {
            mat.notifyHandler(115);
        }
    }

    /**
     * An up vote sends 1 and a down vote 2. The counter changes only when sendAndWait succeeds and
     * a current packet exists.
     */
    private static void voteComment(boolean vote, Piece comment, Photo photo, ScreenBuilder mat)
    {
        if (comment == null)
        {
            return;
        }
        Packet cPacket;

        if (!PacketFactory.sendAndWait(cPacket = PacketFactory.createEnumRequest(comment.getId(), (byte) (vote ? 1 : 2))))
        {
            return;
        }
        if ((cPacket = PacketFactory.getCurrent()) == null)
        {
            return;
        }

        if (photo != null)
        {
            if (vote)
            {
                photo.upCount++;
            }
            else
            {
                photo.downCount++;
            }
        }
        if (mat != null)
        {
            mat.notifyHandler(115);
        }
    }

    /**
     * True after initialize and false after reset.
     */
    public static boolean ready;
    /**
     * Popup labels whose positions match the action numbers used by handleMenuAction.
     */
    private static String[] menuItems;

    public final int getUpCount()
    {
        return this.upCount;
    } // end of getUpCount

    public final int getDownCount()
    {
        return this.downCount;
    } // end of getDownCount

    public final int getReplyCount()
    {
        return this.replyCount;
    } // end of getReplyCount

    public final int getCommentCount()
    {
        return this.commentCount;
    } // end of getCommentCount

    /**
     * Registers the class under 14 and fills the static state when the class loads.
     */
    static
    {
        Static.regClass(14);
        initialize();
    }

    /**
     * May be called again after reset to rebuild the labels and set ready.
     */
    public static void initialize()
    {
        ready = true;
        menuItems = new String[]
        {
            GameStrings.getText(4),
            "Tìm ID ",
            "Xem đề cử",
            "Chỉ xem nữ",
            "Chỉ xem nam",
            "Xem tất cả"
        };
    }

    /**
     * Clears the static state; initialize must run again before showMenu uses the labels.
     */
    public static void reset()
    {
        ready = false;
        menuItems = null;
    }
}
