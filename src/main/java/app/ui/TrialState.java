/*
 * Holds the state of a server-driven trial feature and turns it into a menu dialog. fetchTrialData
 * checks the selected entry of list 20901 on a menu screen and either requests the player's own
 * trial data (request 11064, parsed by readTrialData into the scalar fields and attemptList) or a
 * list of player results (request 11065, parsed into resultList). Both paths return the parsed
 * list together with the response code, or null on failure. showTrialDialog and the two getters
 * read what the last successful fetch stored, so a fetch must come first.
 */
package app.ui;

import java.util.Vector;

public final class TrialState {
    public Item3 extraItem;
    /**
     * Compared with minStatus and maxStatus to choose which text and options showTrialDialog
     * builds.
     */
    public byte status;
    public int attempts;
    public int goldAmount;
    public int silverAmount;
    /**
     * Lower bound of the paid range; below it the dialog offers the action-1 option instead.
     */
    private byte minStatus;
    /**
     * Exclusive upper bound of the paid range; at or above it only the closing option is offered.
     */
    private byte maxStatus;
    public Item3 specialItem;
    public String message;
    public int extraCount;
    public int ticketCount;
    public int bonusCount;
    /**
     * When positive, the dialog adds a line with this count filled in.
     */
    private byte pendingBonus;
    public int extraReward;
    public byte rank;
    /**
     * Rows from request 11064, read by getAttempt and replaced wholesale on each successful parse.
     */
    private Vector attemptList = new Vector();
    /**
     * Rows from request 11065, read by getResult.
     */
    private Vector resultList = new Vector();

    public TrialState() {}

    /**
     * Dispatches on the selected entry's index: 20902 fetches own data through readTrialData,
     * 20903 fetches the result list. A null screen, missing list, empty selection or any other
     * index returns null without sending anything; target must be non-null on both fetch paths.
     */
    public static Object[] fetchTrialData(MenuScreen screen, TrialState target, int sessionId, int submenuId) {
        Object[] result;
        if (screen == null) {
            result = null;
            return result;
        }

        ScrollList selected;
        if ((selected = screen.findList(20901)) == null) {
            result = null;
            return result;
        }

        if (selected.selected == null) {
            result = null;
            return result;
        }

        switch (selected.selected.getIndex()) {
            case 20902:
                result = readTrialData(target, sessionId, submenuId);
                return result;
            case 20903:
                Packet request;
                (request = new Packet(11065)).writeByte((byte) sessionId);
                request.writeShort((short) submenuId);

                if (!Network.sendWithTimeout(request)) {
                    result = null;
                    return result;
                }

                Packet response;
                if ((response = Network.getCurrent()) == null) {
                    result = null;
                    return result;
                }

                short code;
                // A negative code means failure and the reply then carries a message shown as an
                // error.
                if ((code = response.readShort()) < 0) {
                    MenuScreen.showError(response.readString());
                    result = null;
                    return result;
                }

                int count;
                if ((count = response.readInt()) <= 0) {
                    result = null;
                    return result;
                }

                // resultList is replaced only after a positive count, so a failed fetch keeps the
                // previous rows.
                target.resultList = new Vector();

                for (int i = 0; i < count; i++) {
                    Packet packet = response;
                    PlayerCharacter player;
                    if (response == null) {
                        player = null;
                    } else {
                        (player = new PlayerCharacter()).extraInfo = packet.readString();
                        player.subtitle = packet.readString();
                        player.setName(packet.readString());
                        player.slot = packet.readInt();
                        player.score = packet.readInt();
                        player.buff = new Item3();
                        player.buff.name = packet.readString();
                        byte imageId = packet.readByte();
                        player.buff.imageId = imageId;
                        player.buff.level = packet.readByte();
                    }

                    if (player != null) {
                        target.resultList.addElement(player);
                    }
                }

                // The Integer wraps the response code so the list and code travel in one Object
                // array.
                result = new Object[]{target.resultList, new Integer(code)};
                return result;
            default:
                result = null;
                return result;
        }
    }

    /**
     * Requires Game.player, whose gold, goldLeaf and copper are overwritten from the reply. After
     * the code and count come attempts, status, two cost amounts, min and max status, ticket and
     * bonus counts, three currencies, rank, an optional special item, an optional extra block, the
     * attempt rows, pendingBonus and message, all in that order.
     */
    private static Object[] readTrialData(TrialState target, int sessionId, int submenuId) {
        Player2 player;
        if ((player = Game.player) == null) {
            return null;
        }

        Packet response;
        (response = new Packet(11064)).writeByte((byte) sessionId);
        response.writeShort((short) submenuId);

        if (!Network.sendWithTimeout(response)) {
            return null;
        }

        if ((response = Network.getCurrent()) == null) {
            return null;
        }

        short code;
        if ((code = response.readShort()) < 0) {
            MenuScreen.showError(response.readString());
            return null;
        }

        int count = response.readInt();
        new StringBuffer();

        // A count of 0 or less stops before any field of target changes.
        if (count <= 0) {
            return null;
        }

        target.attempts = response.readInt();
        target.status = response.readByte();
        target.goldAmount = response.readInt();
        target.silverAmount = response.readInt();
        target.minStatus = response.readByte();
        target.maxStatus = response.readByte();
        target.ticketCount = response.readInt();
        target.bonusCount = response.readInt();
        int gold = response.readInt();
        int goldLeaf = response.readInt();
        int copper = response.readInt();
        target.rank = response.readByte();
        player.gold = gold;
        player.goldLeaf = goldLeaf;
        player.copper = copper;
        // The special item is present only when this boolean is true; an exception while reading
        // it is swallowed and parsing goes on with the next boolean.
        if (response.readBoolean()) {
            try {
                target.specialItem = new Item3();
                Item3.read(target.specialItem, response);
            } catch (Exception e) {
            }
        }

        if (response.readBoolean()) {
            target.extraReward = response.readInt();
            target.extraCount = response.readInt();
            target.extraItem = new Item3();
            target.extraItem.name = response.readString();
            byte imageId = response.readByte();
            target.extraItem.imageId = imageId;
            target.extraItem.level = response.readByte();
            // This int is read and dropped so the reads that follow start at the right place.
            response.readInt();
        }

        int attemptCount = response.readInt();
        target.attemptList = new Vector();

        for (int i = 0; i < attemptCount; i++) {
            Packet packet = response;
            PlayerCharacter attempt;
            if (response == null) {
                attempt = null;
            } else {
                (attempt = new PlayerCharacter()).setId(packet.readInt());
                attempt.setName(packet.readString());
                attempt.flags = packet.readByte();
                attempt.setKind(packet.readByte());
                attempt.count = packet.readInt();
            }

            if (attempt != null) {
                target.attemptList.addElement(attempt);
            }
        }

        target.pendingBonus = response.readByte();
        target.message = response.readString();
        return new Object[]{target.attemptList, new Integer(code)};
    }

    /**
     * Returns the attempt row at menu position menuId, or null when there are no rows or
     * Util.isOutOfRange rejects the index.
     */
    public final PlayerCharacter getAttempt(int menuId) {
        if (this.attemptList == null || this.attemptList.isEmpty()) {
            return null;
        } else if (Util.isOutOfRange(menuId, this.attemptList)) {
            return null;
        } else {
            return (PlayerCharacter) this.attemptList.elementAt(menuId);
        }
    }

    /**
     * Builds the dialog from the fields last filled by readTrialData, choosing text by status
     * range; every variant ends with a closing option whose action is -1. With addSeparator the
     * text is embedded in embedPanel, otherwise a dialog opens through ActionDispatcher with id
     * 36. Nothing happens without a player or panel.
     */
    public final void showTrialDialog(MenuScreen embedPanel, boolean addSeparator) {
        Player2 player;
        if ((player = Game.player) == null) {
            return;
        } else if (embedPanel == null) {
            return;
        } else {
            Vector labels = new Vector();
            Vector actions = new Vector();
            String body = "";
            String extra = "";
            if (this.pendingBonus > 0) {
                extra = new StringBuffer().append(Formatter.fillPlaceholder(" Tiếp tục thử /c00ff00%U/p lần sẽ nhận được phần thưởng thần bí ", new StringBuffer().append(this.pendingBonus).append("").toString())).append("\n").toString();
            }

            // In the paid range each positive amount adds an option (action 2 for gold, 3 for
            // silver); when both are positive the joiner string goes between the two cost parts.
            if (this.status >= this.minStatus && this.status < this.maxStatus) {
                StringBuffer cost = new StringBuffer();
                String separator = "";
                if (this.goldAmount > 0 && this.silverAmount > 0) {
                    separator = " hoặc ";
                }

                if (this.goldAmount > 0) {
                    cost.append(new StringBuffer().append(ColorText.colorize(new StringBuffer().append(this.goldAmount).append("Lá").toString(), 10144511)).append(separator).toString());
                    Util.addOption(labels, "Thử vận may(Dùng Kim Diệp)", actions, 2);
                }

                if (this.silverAmount > 0) {
                    cost.append(ColorText.colorize(new StringBuffer().append(this.silverAmount).append("Bạc").toString(), 12867346));
                    Util.addOption(labels, "Thử vận may(Dùng Đồng)", actions, 3);
                }

                // The seven values for the template's seven %U slots are, in order: attempts,
                // message plus newline, the bonus line, the cost line, gold, goldLeaf and copper.
                body = Formatter.fillPlaceholders(" Số của tôi: /c00ff00%U/p\n%U %U %U\n(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p", new String[]{new StringBuffer().append(this.attempts).append("").toString(), new StringBuffer().append(this.message).append("\n").toString(), extra, Formatter.fillPlaceholder(" Thử tiếp cần: %U", cost.toString()), new StringBuffer().append(player.gold).append("").toString(), new StringBuffer().append(player.goldLeaf).append("").toString(), new StringBuffer().append(player.copper).append("").toString()});
            } else if (this.status < this.minStatus) {
                // Below the paid range a single option with action 1 is offered.
                Util.addOption(labels, "Thử vận may ", actions, 1);
                body = Formatter.fillPlaceholders(" Số của tôi: /c00ff00%U/p\n%U %U %U\n(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p", new String[]{new StringBuffer().append(this.attempts).append("").toString(), new StringBuffer().append(this.message).append("\n").toString(), extra, " Mi có thể thử lại ", new StringBuffer().append(player.gold).append("").toString(), new StringBuffer().append(player.goldLeaf).append("").toString(), new StringBuffer().append(player.copper).append("").toString()});
                // A status below 1 replaces that text with a template of five %U slots: message,
                // bonus line and the three currencies.
                if (this.status < 1) {
                    body = Formatter.fillPlaceholders("Mi có thể thử vận may miễn phí\n%U%U(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p", new String[]{new StringBuffer().append(this.message).append("\n").toString(), extra, new StringBuffer().append(player.gold).append("").toString(), new StringBuffer().append(player.goldLeaf).append("").toString(), new StringBuffer().append(player.copper).append("").toString()});
                }
            } else if (this.status >= this.maxStatus) {
                body = " Số lần thử của bạn hôm nay đã hết.";
            }

            Util.addOption(labels, Strings.get(4), actions, -1);
            if (addSeparator) {
                MenuScreen.showEmbedded(embedPanel, body, Util.toArray(labels), actions);
            } else {
                MenuScreen.showDialog(body, Util.toArray(labels), actions, ActionDispatcher.getInstance(), (byte) 36, embedPanel);
            }

        }
    }

    /**
     * Same lookup as getAttempt, over the rows of request 11065.
     */
    public final PlayerCharacter getResult(int menuId) {
        if (this.resultList == null || this.resultList.isEmpty()) {
            return null;
        } else if (Util.isOutOfRange(menuId, this.resultList)) {
            return null;
        } else {
            return (PlayerCharacter) this.resultList.elementAt(menuId);
        }
    }
}
