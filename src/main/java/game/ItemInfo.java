/*
 * Decodes one entry's text fields, level, member count and three stored amounts (gold, gems,
 * seeds) from a server packet, and runs menu actions on it. request sends an info request and
 * passes the reply to read. handleAction edits the name or signature through an input form,
 * withdraws the stored amounts, or sends a visit request, and refreshes the menu screen only after
 * an edit or a withdrawal goes through. The three sprite ids are private and are filled only by
 * read.
 */
package game;

public final class ItemInfo {
    public boolean loaded;
    public String ownerName;
    public String guildName;
    public int level;
    public int memberCount;
    public int gold;
    public int gems;
    public int seeds;
    public String name;
    public String signature;
    private int spriteType;
    private int spriteId;
    private int spriteVariant;
    public byte rank;
    public String rankTitle;
    public int id;
    public String notice;
    public String motto;
    /**
     * Built once by getSprite and reused on every later call.
     */
    private Sprite sprite;

    public ItemInfo() {
        loaded = false;
        ownerName = "";
        guildName = "";
        level = 0;
        memberCount = 0;
        gold = 0;
        gems = 0;
        seeds = 0;
        name = "";
        signature = "";
        spriteType = 0;
        spriteId = 0;
        spriteVariant = 0;
        rank = 0;
        rankTitle = "";
        notice = "";
        motto = "";
    }

    public final Sprite getSprite() {
        if (sprite == null) {
            sprite = Sprite.create(spriteType, spriteId, spriteVariant, false);
        }
        return sprite;
    }

    /**
     * Fields are read in the fixed order the server writes them. If any read throws, the exception
     * is swallowed and the fields not yet read keep their constructor defaults, so the result is
     * never null.
     */
    public static ItemInfo read(Packet packet) {
        ItemInfo result = new ItemInfo();
        try {
            result.name = packet.readString();
            result.ownerName = packet.readString();
            result.guildName = packet.readString();
            result.signature = packet.readString();
            result.id = packet.readInt();
            result.rankTitle = packet.readString();
            result.rank = packet.readByte();
            result.spriteType = packet.readInt();
            result.spriteId = packet.readInt();
            result.spriteVariant = packet.readInt();
            result.level = packet.readInt();
            result.memberCount = packet.readInt();
            result.notice = packet.readString();
            result.motto = packet.readString();
            result.gold = packet.readInt();
            result.gems = packet.readInt();
            result.seeds = packet.readInt();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns null when sending fails or no reply arrives; otherwise the reply is decoded by read.
     */
    public static ItemInfo request(int id) {
        Packet packet;
        if (!Network.send(packet = Network.createInfoRequest(id)))
            return null;
        packet = Network.receive();
        if (packet == null)
            return null;
        return read(packet);
    }

    public static boolean visit(int id) {
        Packet packet;
        if (!Network.sendAndWait(packet = Network.createFlagRequest(id, 64), 90, 180))
            return false;
        return true;
    }

    public static void handleAction(int action, ItemInfo info, MenuScreen screen) {
        if (info == null) {
            return;
        }
        // Only the rename, signature and withdrawal branches set this, so the visit branch never
        // triggers a refresh.
        boolean success = false;
        switch (action) {
            case 11140: {
                if (!Access.isAllowed()) {
                    break;
                }
                // The current name is prefilled; a null form reply ends the action with nothing
                // changed.
                InputDialog form = InputDialog.create(11, "Sửa tên thành", "Tên thành", info.name, 20, 0);
                Packet packet = InputDialog.waitForForm(form);
                if (packet == null) {
                    break;
                }
                String newName = packet.readString();
                Packet request = Network.createRenameRequest(info.id, newName);
                if (!Network.send(request)) {
                    break;
                }
                // The local copy changes only after the send succeeded, and no server reply is
                // awaited for a rename.
                info.name = newName;
                success = true;
                break;
            }
            case 11141: {
                InputDialog form = InputDialog.create(12, "Sửa kí tên thành", "Nội dung kí tên", info.signature, 100, 0);
                Packet packet = InputDialog.waitForForm(form);
                if (packet == null) {
                    break;
                }
                String newSignature = packet.readString();
                Packet request = Network.createSignatureRequest(info.id, newSignature);
                if (!Network.send(request)) {
                    break;
                }
                info.signature = newSignature;
                success = true;
                break;
            }
            case 11142: {
                // With all three amounts at zero, no request is sent and only a message is shown.
                if (info.gold == 0 && info.gems == 0 && info.seeds == 0) {
                    MenuScreen.showInfo("Kim Khố đã hết tiền để lấy!");
                    break;
                }
                Packet request = Network.requestById(info.id);
                if (!Network.send(request)) {
                    break;
                }
                request = Network.receive();
                if (request == null) {
                    break;
                }
                // The reply carries the withdrawn gold, gems and seeds in that order.
                int gold = request.readInt();
                int gem = request.readInt();
                int une = request.readInt();
                // The amounts leave this entry and go to the player. For example, gold 500 with
                // 200 withdrawn leaves 300 here and changes player attribute 11 by 200.
                info.gold -= gold;
                info.gems -= gem;
                info.seeds -= une;
                // Update player money
                Player2 player = Game.player;
                if (player != null) {
                    player.changeAttribute(11, gold);
                    player.changeAttribute(12, gem);
                    player.changeAttribute(13, une);
                }
                success = true;
                break;
            }
            case 11143: {
                // Clears state 16 on the screen's target and plays the view animation before
                // sending the visit.
                if (screen != null && screen.getTarget() != null) {
                    screen.getTarget().setState(false, 16);
                    Animation.play(screen.getView());
                }
                visit(info.id);
                break;
            }
        }
        if (success && screen != null) {
            MenuScreen.refresh(screen, info, false);
        }
    }
}
