/*
 * Holds the try-your-luck event state and drives its two server requests and its dialog.
 * fetchState looks at the selected tab of the dialog's grid 20901. Tab 20902 goes to
 * requestDetails, which sends request 11064, fills the counters, costs, rewards and entries, and
 * copies three balances onto the player. Tab 20903 sends request 11065 and fills extras through
 * readEntry. Both paths return the new list with the status code, or null on failure. showResult
 * builds its message and options from the fields the details request filled, so it belongs after a
 * successful fetch.
 */
package game2;

import java.util.Vector;

/**
 * State of the try-your-luck event: the player's number, the cost of another
 * try, the reward items and the entry lists sent by the server, plus the
 * dialog that shows them.
 */
public final class SpinResult {

    /** The player's number shown in the dialog. */
    public int turns;
    /** Tries made so far; compared with lowLimit and highLimit. */
    private byte minRange;
    /** Kim Diệp cost of another try (0 = option not offered). */
    public int leafTrials;
    /** Đồng cost of another try (0 = option not offered). */
    public int silverTrials;
    /** Below this many tries the plain try option is offered. */
    private byte lowLimit;
    /** From this many tries on, no more tries are left today. */
    private byte highLimit;
    /**
     * Read from the details response right after the try limits; goldBonus follows it.
     */
    public int goldBase;
    public int goldBonus;
    /** Item read from the details response, if present. */
    public Item3 rewardA;
    /**
     * Read from the details response just before the player's balances are set.
     */
    public byte rewardFlag;
    /** Further tries needed for the mystery reward (0 = none shown). */
    private byte pendingBonus;
    /** Text shown under the player's number. */
    public String resultText;
    /**
     * First integer of the optional bonus block; bonusB is the second.
     */
    public int bonusA;
    public int bonusB;
    /** Second item read from the details response, if present. */
    public Item3 rewardB;
    /** Entries read from the details response. */
    private Vector entries = new Vector();
    /** Entries read from the list response. */
    private Vector extras = new Vector();

    /**
     * Sends the request for the tab selected in {@code dialog} and returns
     * the parsed entry list together with the status code, or null.
     */
    public static Object[] fetchState(ScreenBuilder dialog, SpinResult spin, int phase, int serial) {
        if (dialog == null) {
            return null;
        }
        // Without the tab grid or a selected tab no request is sent.
        GridMenu tabs = dialog.getButton(20901);
        if (tabs == null) {
            return null;
        }
        game2.Button selected = tabs.selectedItem;
        if (selected == null) {
            return null;
        }
        int tabId = selected.getId();
        // Only tabs 20902 and 20903 send requests; any other tab returns null.
        switch (tabId) {
            case 20902:
                return requestDetails(spin, phase, serial);

            case 20903:
                Packet request = new Packet(11065);
                // Request body: phase cut to one byte, then serial cut to 16 bits.
                request.writeByte((byte) phase);
                request.writeShort((short) serial);
                // Waits for the reply; a failed send or a missing reply returns null.
                if (!PacketFactory.sendAndWait(request)) {
                    break;
                }
                Packet response;
                if ((response = PacketFactory.getCurrent()) == null) {
                    break;
                }
                short status = response.readShort();
                // A negative status carries an error text, which is shown as an error screen
                // instead of results.
                if (status < 0) {
                    String errorMessage;
                    errorMessage = response.readString();
                    ScreenBuilder.createError(errorMessage);
                    break;
                }
                int historyCount = response.readInt();
                // With zero or fewer entries the previous extras list is kept and null is
                // returned.
                if (historyCount <= 0) {
                    break;
                }
                // A fresh vector replaces the old list, so getExtra sees only this response; the
                // loop returns once historyCount entries are read.
                spin.extras = new Vector();
                int k = 0;
                while (true) {
                    if (k >= historyCount) {
                        return new Object[]{spin.extras, new Integer(status)};
                    }
                    Character entry;
                    entry = readEntry(response);
                    Character entryFinal = entry;
                    if (entry != null) {
                        spin.extras.addElement(entryFinal);
                    }
                    ++k;
                }
            default:
                break;
        }
        return null;
    }

    /**
     * Sends request 11064 and fills {@code spin} and the player's balances
     * from the response.
     */
    private static Object[] requestDetails(SpinResult spin, int phase, int serial) {
        Player2 player = AccountManager.player;
        if (player == null) {
            return null;
        }
        Packet packet;
        (packet = new Packet(11064)).writeByte((byte) phase);
        packet.writeShort((short) serial);
        if (!PacketFactory.sendAndWait(packet)) {
            return null;
        }
        if ((packet = PacketFactory.getCurrent()) == null) {
            return null;
        }
        short status = packet.readShort();
        if (status < 0) {
            String errorMessage;
            errorMessage = packet.readString();
            ScreenBuilder.createError(errorMessage);
            return null;
        }
        // This first count only gates the read: zero or less returns null before any field is set.
        // The entry count read further on is a separate value.
        int total = packet.readInt();
        StringBuffer buffer;
        (buffer = new StringBuffer()).setLength(0);
        if (total <= 0) {
            return null;
        }
        // Fields are read in wire order, so moving any of these reads would shift every value
        // after it.
        spin.turns = packet.readInt();
        spin.minRange = packet.readByte();
        spin.leafTrials = packet.readInt();
        spin.silverTrials = packet.readInt();
        spin.lowLimit = packet.readByte();
        spin.highLimit = packet.readByte();
        spin.goldBase = packet.readInt();
        spin.goldBonus = packet.readInt();
        int goldA = packet.readInt();
        int goldB = packet.readInt();
        int goldC = packet.readInt();
        spin.rewardFlag = packet.readByte();
        // The three balances shown in the dialog as Vàng, Kim Diệp and Đồng are copied onto the
        // player.
        player.statA = goldA;
        player.statB = goldB;
        player.statC = goldC;
        boolean d;
        // gate byte for main reward block
        d = packet.readBoolean();
        // A failure inside Item3.read is swallowed and leaves rewardA partly filled. When the gate
        // is false, rewardA keeps its earlier value.
        if (d) {
            try {
                spin.rewardA = new Item3();
                Item3.read(spin.rewardA, packet);
            } catch (Exception unused) {
                // keep whatever was read
            }
        }
        // The bonus block holds two integers, then an item name, icon byte and grade byte, and a
        // trailing integer that is read and dropped.
        d = packet.readBoolean();
        if (d) {
            spin.bonusA = packet.readInt();
            spin.bonusB = packet.readInt();
            Item3 bonusItem;
            (bonusItem = new Item3()).name = packet.readString();
            spin.rewardB = bonusItem;
            spin.rewardB.iconIndex = (short) packet.readByte();
            spin.rewardB.grade = packet.readByte();
            packet.readInt();
        }
        // Entry count for the list served by getEntry. Each entry is an id, a name, a flags byte,
        // a state byte and a grade integer.
        total = packet.readInt();
        spin.entries = new Vector();
        int k = 0;
        while (true) {
            if (k >= total) {
                // The counter toward the mystery reward and the text under the player's number
                // come after the entries, so they are read once the loop ends.
                spin.pendingBonus = packet.readByte();
                spin.resultText = packet.readString();
                return new Object[]{spin.entries, new Integer(status)};
            }
            Character entry;
            (entry = new Character()).setId(packet.readInt());
            entry.setName(packet.readString());
            entry.flags = packet.readByte();
            entry.setState(packet.readByte());
            entry.grade = packet.readInt();
            Character entryFinal = entry;
            if (entry != null) {
                spin.entries.addElement(entryFinal);
            }
            ++k;
        }
    }

    /**
     * Returns the details entry at {@code index}, or null when out of range.
     */
    public final Character getEntry(int index) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }
        if (StringUtil.isOutOfRange(index, entries)) {
            return null;
        }
        return (Character) entries.elementAt(index);
    }

    /**
     * Shows the event dialog with the options that fit the number of tries made.
     */
    public final void showResult(ScreenBuilder dialog, boolean isOverlay) {
        Player2 player = AccountManager.player;
        if (dialog == null) {
            return;
        }
        if (player == null) {
            return;
        }

        // addOption receives both vectors along with each label and its payload value: 1 is the
        // plain try, 2 the Kim Diệp try, 3 the Đồng try and -1 the closing option.
        Vector labels = new Vector();
        Vector payload = new Vector();
        String message = "";

        String bonusLine = "";
        // With pendingBonus 3 the prompt gets 3 filled in and ends with a newline. With 0 the line
        // stays empty and drops out of the message.
        if (pendingBonus > 0) {
            bonusLine = " Tiếp tục thử /c00ff00%U/p lần sẽ nhận được phần thưởng thần bí ";
            bonusLine = GameUtil.fillPlaceholder(bonusLine, pendingBonus + "");
            bonusLine = new StringBuffer().append(bonusLine).append("\n").toString();
        }

        // minRange counts tries made. With lowLimit 1 and highLimit 5, 0 tries gives the free try,
        // 1 to 4 give the paid options, and 5 or more give the daily-limit text.
        if (minRange >= lowLimit && minRange < highLimit) {
            String detail;
            StringBuffer buffer;
            (buffer = new StringBuffer()).setLength(0);
            detail = "";
            // The cost text lists each priced currency, joined by hoặc when both are offered. For
            // example, costs 10 and 5 give the colored 10Lá hoặc 5Bạc, and each priced currency
            // also adds its own option.
            if (leafTrials > 0 && silverTrials > 0) {
                detail = " hoặc ";
            }
            if (leafTrials > 0) {
                buffer.append(ColorText.colorize(new StringBuffer().append(leafTrials).append("Lá").toString(), 0x9acaff));
                buffer.append("").append(detail).toString();
                StringUtil.addOption(labels, "Thử vận may(Dùng Kim Diệp)", payload, 2);
            }
            if (silverTrials > 0) {
                buffer.append(ColorText.colorize(new StringBuffer().append(silverTrials).append("Bạc").toString(), 0xc45712));
                buffer.append("");
                StringUtil.addOption(labels, "Thử vận may(Dùng Đồng)", payload, 3);
            }
            String info = buffer.toString();
            // Seven values fill the seven %U slots in order: the number, the result text, the
            // bonus line, the cost line, then the three balances.
            String[] args = new String[]{
                    new StringBuffer().append(turns).append("").toString(),
                    new StringBuffer().append(resultText).append("\n").toString(),
                    bonusLine,
                    null,
                    new StringBuffer().append(player.statA).append("").toString(),
                    new StringBuffer().append(player.statB).append("").toString(),
                    new StringBuffer().append(player.statC).append("").toString()
            };
            args[3] = GameUtil.fillPlaceholder(" Thử tiếp cần: %U", info);
            message = GameUtil.formatArgs(" Số của tôi: /c00ff00%U/p\n%U %U %U\n(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p", args);
        } else if (minRange < lowLimit) {
            StringUtil.addOption(labels, "Thử vận may ", payload, 1);
            String[] args;
            args = new String[]{
                    new StringBuffer().append(turns).append("").toString(),
                    new StringBuffer().append(resultText).append("\n").toString(),
                    bonusLine,
                    " Mi có thể thử lại ",
                    new StringBuffer().append(player.statA).append("").toString(),
                    new StringBuffer().append(player.statB).append("").toString(),
                    new StringBuffer().append(player.statC).append("").toString()
            };
            message = GameUtil.formatArgs(" Số của tôi: /c00ff00%U/p\n%U %U %U\n(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p", args);
            // With no tries made yet the message switches to the free-try text. It has five slots
            // and leaves out the number and the cost line.
            if (minRange < 1) {
                message = GameUtil.formatArgs("Mi có thể thử vận may miễn phí\n%U%U(Hệ thống tự lưu số trúng thưởng, thử nhiều lần, cơ hội trúng thưởng càng lớn)\n Trong ngày, người chơi số lớn nhất và số may mắn đều được nhận 1 phần thưởng trong ngày, tiền thưởng chia đều.\n\nHiện có:  /cFFFF00 Vàng%U/p  /c9acaffKim Diệp%U/p  /cc45712Đồng%U/p", new String[]{new StringBuffer().append(resultText).append("\n").toString(), bonusLine, new StringBuffer().append(player.statA).append("").toString(), new StringBuffer().append(player.statB).append("").toString(), new StringBuffer().append(player.statC).append("").toString()});
            }
        } else if (minRange >= highLimit) {
            // Past the limit, only the closing option added below is offered.
            message = " Số lần thử của bạn hôm nay đã hết.";
        }
        // The closing option is added on every branch, with payload -1.
        StringUtil.addOption(labels, GameStrings.getText(4), payload, -1);

        // When isOverlay is set the text goes into the given dialog. Otherwise a new result dialog
        // opens over it, with action code 36 handled by the shared ActionHandler.
        if (isOverlay) {
            ScreenBuilder.showResultText(dialog, message, StringUtil.toText(labels), payload);
        } else {
            ScreenBuilder.openResultDialog(message, StringUtil.toText(labels), payload, game2.ActionHandler.getInstance(), (byte) 36, dialog);
        }
    }

    /**
     * Returns the list entry at {@code index}, or null when out of range.
     */
    public final Character getExtra(int index) {
        if (extras == null || extras.isEmpty()) {
            return null;
        }
        if (StringUtil.isOutOfRange(index, extras)) {
            return null;
        }
        return (Character) extras.elementAt(index);
    }

    /**
     * Reads one entry of the list response.
     */
    private static Character readEntry(Packet packet) {
        if (packet == null) {
            return null;
        }
        // Fields arrive in this order: group, owner, name, index and count, then a reward item as
        // name, icon byte and grade byte, stored in the entry's skills field.
        Character entry;
        (entry = new Character()).group = packet.readString();
        entry.owner = packet.readString();
        entry.setName(packet.readString());
        entry.index = packet.readInt();
        entry.count = packet.readInt();
        Item3 skill;
        (skill = new Item3()).name = packet.readString();
        skill.iconIndex = (short) packet.readByte();
        skill.grade = packet.readByte();
        entry.skills = skill;
        return entry;
    }
}
