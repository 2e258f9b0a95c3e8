/*
 * Holds one task condition decoded from a binary record: a type code, an invert flag and a payload
 * whose layout depends on the type. read builds an instance from a stream. isSatisfied checks it
 * against a player and against global city and map values held in AccountManager. getDescription
 * renders the condition as colorized text, applyProgress rewrites the counter inside a type 2
 * payload, and appendProgress appends held-item counts for type 7. Every method re-parses the
 * payload from its first byte, so each must read a type's fields in the same order and with the
 * same widths that read stored them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Instances are created only through read, so data is always a non-null array of 0 to 255 bytes.
 * The array may be empty.
 */
public final class TaskCondition
{
    /**
     * Condition code that selects both the payload layout and the check applied in isSatisfied and
     * getDescription.
     */
    private byte type;
    /**
     * Stored as a byte rather than a boolean; isSatisfied treats any non-zero value as set.
     */
    private byte invert;
    /**
     * Raw payload, kept unparsed. applyProgress may replace it with a re-encoded copy of the same
     * layout.
     */
    private byte[] data;

    private TaskCondition(byte type) {
        super();
        this.type = type;
    }

    public final byte getType() {
        return this.type;
    }

    /**
     * Wire format: type byte, invert byte, unsigned length byte, then exactly that many payload
     * bytes.
     */
    public static TaskCondition read(final DataInputStream dataInputStream) throws IOException {
        final TaskCondition taskCondition = new TaskCondition(dataInputStream.readByte());
        taskCondition.invert = dataInputStream.readByte();
        // Masking makes the length unsigned, so a length byte of 0xC8 allocates 200 bytes instead
        // of a negative size.
        final byte[] data = new byte[dataInputStream.readByte() & 0xFF];
        // readFully throws EOFException if the stream ends before the declared length, so a
        // truncated record never yields a partial condition.
        dataInputStream.readFully(data);
        taskCondition.data = data;
        return taskCondition;
    }

    /**
     * Returns false for a null player and false whenever the payload is too short for its type.
     * Both of these cases skip the invert step.
     */
    public final boolean isSatisfied(final Player2 player) {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            // Starts false so that a null player falls through to the final return as false.
            boolean b = false;
            if (player != null) {
                // Types with no case (16, 25, 28 and any unknown code) keep this true and pass
                // unless inverted.
                b = true;
                switch (this.type) {
                    case 0: {
                        b = true;
                        break;
                    }
                    case 1: {
                        // An empty payload makes readByte throw EOFException, and the catch below
                        // turns that into false.
                        b = (player.getLevel() >= dataInputStream.readByte());
                        break;
                    }
                    case 2: {
                        // Type 2 payload is id short, name UTF, target byte, progress byte. The
                        // player is not consulted; the check compares the stored progress
                        // (advanced by applyProgress) with the target.
                        dataInputStream.readShort();
                        dataInputStream.readUTF();
                        final byte byte1 = dataInputStream.readByte();
                        // Example: target 5 and stored progress 3 gives false; after progress
                        // reaches 5 it gives true.
                        b = (dataInputStream.readByte() >= byte1);
                        break;
                    }
                    case 3: {
                        b = (player.getStat(11) >= dataInputStream.readInt());
                        break;
                    }
                    case 4: {
                        final int n = dataInputStream.readInt();
                        // Either of two stats meeting the same threshold passes. Stat 11 is
                        // checked only when stat 12 falls short.
                        if (!(b = (player.getStat(12) >= n) )) {
                            b = (player.getStat(11) >= n);
                            break;
                        }
                        break;
                    }
                    case 5: {
                        b = (player.getStat(13) >= dataInputStream.readInt());
                        break;
                    }
                    case 6: {
                        b = (player.getStat(16) >= dataInputStream.readShort());
                        break;
                    }
                    case 7: {
                        final int n = dataInputStream.readInt();
                        dataInputStream.readUTF();
                        b = (player.getItemCount(n) >= dataInputStream.readByte());
                        break;
                    }
                    case 8: {
                        final int n = dataInputStream.readInt();
                        dataInputStream.readUTF();
                        // A player whose equipment is null fails this check instead of throwing.
                        b = ((player.equipment == null) ? false : player.equipment.isEquipped(n));
                        break;
                    }
                    case 9: {
                        // The quest id is read before the name string, unlike types 10 and 12,
                        // which read id, skip the name, and then test.
                        b = Quest3.hasFlag(player, dataInputStream.readShort());
                        dataInputStream.readUTF();
                        break;
                    }
                    case 10: {
                        final short questId = dataInputStream.readShort();
                        dataInputStream.readUTF();
                        b = (player.findQuest(questId) != null );
                        break;
                    }
                    case 11: {
                        b = (player.getRace() == dataInputStream.readByte());
                        break;
                    }
                    case 12: {
                        final short mapId = dataInputStream.readShort();
                        dataInputStream.readUTF();
                        // Compares the global current map id from AccountManager, not a value
                        // taken from the player.
                        b = (AccountManager.getMapId() == mapId);
                        break;
                    }
                    case 13: {
                        // Types 13, 14, 17 and 24 consume their payload but leave the result true,
                        // so they never block on their own.
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                        break;
                    }
                    case 14: {
                        dataInputStream.readByte();
                        dataInputStream.readByte();
                        break;
                    }
                    case 15: {
                        // Passes only when the stat equals zero, and it reads no payload.
                        b = (player.getStat(103) == 0);
                        break;
                    }
                    case 17: {
                        dataInputStream.readByte();
                        break;
                    }
                    case 18: {
                        b = (player.getStat(2) >= dataInputStream.readInt());
                        break;
                    }
                    case 19: {
                        b = (player.getStat(3) >= dataInputStream.readInt());
                        break;
                    }
                    case 20: {
                        b = (player.getStat(7) >= dataInputStream.readShort());
                        break;
                    }
                    case 21: {
                        b = (player.getStat(6) >= dataInputStream.readShort());
                        break;
                    }
                    case 22: {
                        b = (player.getStat(9) >= dataInputStream.readShort());
                        break;
                    }
                    case 23: {
                        b = (player.getStat(8) >= dataInputStream.readShort());
                        break;
                    }
                    case 24: {
                        dataInputStream.readByte();
                        break;
                    }
                    case 26: {
                        b = (AccountManager.cityScale >= dataInputStream.readByte());
                        break;
                    }
                    case 27: {
                        b = (AccountManager.cityLevel >= dataInputStream.readByte());
                        break;
                    }
                    case 29: {
                        b = (AccountManager.cityProsperity >= dataInputStream.readInt());
                        break;
                    }
                    case 30: {
                        b = (AccountManager.cityMilitary >= dataInputStream.readInt());
                        break;
                    }
                    case 31: {
                        // Ignores the payload and the passed player, comparing the logged-in
                        // player id with the city owner id.
                        b = (AccountManager.getPlayerId() == AccountManager.cityOwnerId);
                        break;
                    }
                    case 32: {
                        b = (player.getSect() == dataInputStream.readByte());
                        break;
                    }
                    case 33: {
                        final byte byte2 = dataInputStream.readByte();
                        // A value of 8 switches to a status-bit test instead of an equality test
                        // on stat 111.
                        if (byte2 == 8) {
                            b = player.hasStatus(8192);
                            break;
                        }
                        b = (player.getStat(111) == byte2);
                        break;
                    }
                    case 34: {
                        b = (player.getStat(111) >= dataInputStream.readByte());
                        break;
                    }
                }
                // a non-zero invert flag negates the result
                if (this.invert == 0) {
                    // The invert flag applies only after a successful evaluation; exceptions and a
                    // null player return false directly.
                    return b;
                }
                if (!b) {
                    return true;
                }
                return false;
            }
            return b;
        }
        catch (Exception ex) {
            // Any parse failure, including EOF on a short payload, reports the condition as unmet.
            return false;
        }
        finally {
            // Closing the in-memory streams never fails, so closeQuietly simply swallows the
            // declared IOException.
            MathUtil.closeQuietly(byteArrayInputStream);
            MathUtil.closeQuietly(dataInputStream);
        }
    }

    /**
     * Returns null when the payload is empty or parsing throws, and an empty string for types with
     * no branch. Types 15, 16 and 31 read nothing, yet still need a non-empty payload to produce
     * text.
     */
    public final String getDescription() {
        if (this.data != null && this.data.length > 0) {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                final StringBuffer sb = new StringBuffer();
                // Each branch reads the same field sequence as the matching case in isSatisfied,
                // so the texts stay in step with what is checked.
                if (this.type == 2) {
                    dataInputStream.readShort();
                    final String utf = dataInputStream.readUTF();
                    final int n = dataInputStream.readByte();
                    final int n2 = dataInputStream.readByte();
                    // Shows min(progress, target)/target, so progress 12 with target 10 prints
                    // 10/10.
                    sb.append("H\u1ee7y di\u1ec7t").append(ColorText.colorize(utf, 16776960)).append(ColorText.colorize(new StringBuffer().append((n2 > n) ? n : n2).append("/").append(n).toString(), 16711680));
                }
                else if (this.type == 7) {
                    final int n3 = dataInputStream.readInt();
                    final String utf2 = dataInputStream.readUTF();
                    final int n4 = dataInputStream.readByte();
                    // Counts items on AccountManager.currentPlayer. If that is null, the
                    // NullPointerException is caught and the method returns null.
                    final int i = AccountManager.currentPlayer.getItemCount(n3);
                    sb.append("Nh\u1eadn \u0111\u01b0\u1ee3c").append(ColorText.colorize(utf2, 16776960)).append(ColorText.colorize(new StringBuffer().append((i > n4) ? n4 : i).append("/").append(n4).toString(), 16711680));
                }
                else if (this.type == 9) {
                    final short n5 = dataInputStream.readShort();
                    // The color of the quest name depends on whether the player already has the
                    // quest flag, so the text updates as quests finish.
                    sb.append(GameUtils.format("Xong nhi\u1ec7m v\u1ee5 <%U>", ColorText.colorize(dataInputStream.readUTF(), Quest3.hasFlag(AccountManager.currentPlayer, n5) ? 65280 : 16711680)));
                }
                else if (this.type == 6) {
                    sb.append(GameUtils.format("C\u1ea7n \u0111\u1ed9 C\u1ed1ng Hi\u1ebfn %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readShort()).toString(), 16711680)));
                }
                else if (this.type == 3) {
                    final int n6 = dataInputStream.readInt();
                    sb.append(GameUtils.format("Y\u00eau c\u1ea7u %U", new StringBuffer().append(Unit.getStatName(11)).append(ColorText.colorize(new StringBuffer().append("").append(n6).toString(), 16711680)).toString()));
                }
                else if (this.type == 4) {
                    final int n7 = dataInputStream.readInt();
                    sb.append(GameUtils.format("Y\u00eau c\u1ea7u %U", new StringBuffer().append(Unit.getStatName(12)).append(ColorText.colorize(new StringBuffer().append("").append(n7).toString(), 16711680)).toString()));
                }
                else if (this.type == 5) {
                    final int n8 = dataInputStream.readInt();
                    sb.append(GameUtils.format("Y\u00eau c\u1ea7u %U", new StringBuffer().append(Unit.getStatName(13)).append(ColorText.colorize(new StringBuffer().append("").append(n8).toString(), 16711680)).toString()));
                }
                else if (this.type == 29) {
                    sb.append(GameUtils.format("C\u1ea7n \u0111\u1ed9 Ph\u1ed3n Vinh c\u1ee7a th\u00e0nh %U", ColorText.colorize(new StringBuffer().append("").append(dataInputStream.readInt()).toString(), 16711680)));
                }
                else if (this.type == 30) {
                    sb.append(GameUtils.format("C\u1ea7n \u0111i\u1ec3m Qu\u00e2n L\u1ef1c c\u1ee7a th\u00e0nh %U", ColorText.colorize(new StringBuffer().append("").append(dataInputStream.readInt()).toString(), 16711680)));
                }
                else if (this.type == 1) {
                    sb.append(GameUtils.format("\u0110\u1ea1t c\u1ea5p %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readByte()).toString(), 16711680)));
                }
                else if (this.type == 8) {
                    dataInputStream.readInt();
                    sb.append(GameUtils.format("Tr\u00ean ng\u01b0\u1eddi trang b\u1ecb %U", ColorText.colorize(dataInputStream.readUTF(), 16711680)));
                }
                else if (this.type == 10) {
                    dataInputStream.readShort();
                    sb.append(GameUtils.format("Nh\u1eadn nhi\u1ec7m v\u1ee5  %U", ColorText.colorize(dataInputStream.readUTF(), 16711680)));
                }
                else if (this.type == 11) {
                    sb.append(GameUtils.format("T\u1ed9c %U", ColorText.colorize(GameTables.getRaceName(dataInputStream.readByte()), 16711680)));
                }
                else if (this.type == 32) {
                    sb.append(GameUtils.format("Ph\u00e1i %U", ColorText.colorize(GameTables.getSectName(dataInputStream.readByte()), 16711680)));
                }
                else if (this.type == 33) {
                    sb.append(GameUtils.format("B\u1eadc quan l\u00e0 %U", ColorText.colorize(GameTables.getRankName(dataInputStream.readByte()), 16711680)));
                }
                else if (this.type == 34) {
                    sb.append(GameUtils.format("B\u1eadc quan \u0111\u1ea1t %U", ColorText.colorize(GameTables.getRankName(dataInputStream.readByte()), 16711680)));
                }
                else if (this.type == 12) {
                    dataInputStream.readShort();
                    sb.append(GameUtils.format("T\u1edbi b\u1ea3n \u0111\u1ed3 %U", ColorText.colorize(dataInputStream.readUTF(), 16711680)));
                }
                else if (this.type == 13) {
                    final byte byte1 = dataInputStream.readByte();
                    final byte byte2 = dataInputStream.readByte();
                    // Both payload bytes fill the two %U slots of an inner template, which is then
                    // colorized and placed into the outer template.
                    sb.append(GameUtils.format("T\u1edbi %U ", ColorText.colorize(GameUtils.format("Th\u00e1ng %U ng\u00e0y %U", new String[] { new StringBuffer().append((int)byte1).append("").toString(), new StringBuffer().append((int)byte2).append("").toString() }), 16711680)));
                }
                else if (this.type == 14) {
                    final byte byte3 = dataInputStream.readByte();
                    final byte byte4 = dataInputStream.readByte();
                    sb.append(GameUtils.format("T\u1edbi %U ", ColorText.colorize(GameUtils.format("%U gi\u1edd %U ph\u00fat", new String[] { new StringBuffer().append((int)byte3).append("").toString(), new StringBuffer().append((int)byte4).append("").toString() }), 16711680)));
                }
                else if (this.type == 15) {
                    // The branches for types 15, 16 and 31 append fixed text and read nothing from
                    // the payload.
                    sb.append("Nam");
                }
                else if (this.type == 16) {
                    sb.append("V\u00e0o bang h\u1ed9i");
                }
                else if (this.type == 17) {
                    final byte byte5 = dataInputStream.readByte();
                    sb.append(GameUtils.format("C\u00f3 Buf%U", new StringBuffer().append((int)byte5).append("").toString()));
                }
                else if (this.type == 18) {
                    sb.append(GameUtils.format("HP \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append(dataInputStream.readInt()).toString(), 16711680)));
                }
                else if (this.type == 19) {
                    sb.append(GameUtils.format("MP \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append(dataInputStream.readInt()).toString(), 16711680)));
                }
                else if (this.type == 20) {
                    sb.append(GameUtils.format("Th\u1ec3 L\u1ef1c \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readShort()).toString(), 16711680)));
                }
                else if (this.type == 21) {
                    sb.append(GameUtils.format("S\u1ee9c M\u1ea1nh \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readShort()).toString(), 16711680)));
                }
                else if (this.type == 22) {
                    sb.append(GameUtils.format("Tr\u00ed L\u1ef1c \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readShort()).toString(), 16711680)));
                }
                else if (this.type == 23) {
                    sb.append(GameUtils.format("Nhanh Nh\u1eb9n \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readShort()).toString(), 16711680)));
                }
                else if (this.type == 24) {
                    sb.append(GameUtils.format("\u0110\u1ea1t c\u1ea5p %U", new StringBuffer().append("VIP").append(ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readByte()).toString(), 16711680)).toString()));
                }
                else if (this.type == 26) {
                    sb.append(GameUtils.format("Quy m\u00f4 th\u00e0nh \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readByte()).toString(), 16711680)));
                }
                else if (this.type == 27) {
                    sb.append(GameUtils.format("C\u1ea5p th\u00e0nh \u0111\u1ea1t %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readByte()).toString(), 16711680)));
                }
                else if (this.type == 28) {
                    sb.append(GameUtils.format("Ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5 th\u00e0nh tr\u00ec %U", ColorText.colorize(new StringBuffer().append("").append((int)dataInputStream.readByte()).toString(), 16711680)));
                }
                else if (this.type == 31) {
                    sb.append("Th\u00e0nh ch\u1ee7");
                }
                // Exceptions from any branch land in the empty catch and fall through to return
                // null below.
                return sb.toString();
            }
            catch (Exception ex) {
            }
            finally {
                MathUtil.closeQuietly(dataInputStream);
                MathUtil.closeQuietly(byteArrayInputStream);
            }
        }
        return null;
    }

    /**
     * Only type 2 is affected. n must equal the stored id, n2 is added to the progress, b resets
     * progress to zero, and sb, if non-null, receives a progress line.
     */
    public final void applyProgress(final int n, final int n2, final boolean b, final StringBuffer sb) {
        if (this.type != 2) {
            return;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        byte b2 = 0;
        try {
            // Reads the full record because the whole payload must be rewritten to change its last
            // byte.
            final int short1 = dataInputStream.readShort();
            final String utf = dataInputStream.readUTF();
            final int n3 = dataInputStream.readByte();
            final int n4 = dataInputStream.readByte();
            // when b is set the progress is reset to zero
            if (!b) {
                // An id mismatch returns early and leaves data untouched. A reset skips this check
                // and rewrites regardless of id.
                if (short1 != n) {
                    return;
                }
                // Progress is stored in a signed byte, so it saturates at 127; progress 120 plus
                // 10 stores 127.
                b2 = (byte)((n4 + n2 > 127) ? 127 : (n4 + n2));
                // The counter's color switches to 65280 once the new progress reaches the target
                // and is 16711680 below it.
                if (sb != null) {
                    sb.append(new StringBuffer().append(ColorText.colorize("Nhi\u1ec7m v\u1ee5: ", 16776960)).append(utf).append(" ").append(ColorText.colorize(new StringBuffer().append((int)b2).append("").toString(), (b2 >= n3) ? 65280 : 16711680)).append("/").append(n3).append("\n").toString());
                }
            }
            // Writes fields back in the order isSatisfied and getDescription read them. On reset
            // b2 stays 0 and no text is appended.
            dataOutputStream.writeShort(short1);
            dataOutputStream.writeUTF(utf);
            dataOutputStream.writeByte(n3);
            dataOutputStream.writeByte(b2);
            // data is replaced only after every write succeeds, so an IOException leaves the old
            // payload in place.
            this.data = byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {}
        finally {
            MathUtil.closeQuietly(dataInputStream);
            MathUtil.closeQuietly(byteArrayInputStream);
            MathUtil.closeQuietly(dataOutputStream);
            MathUtil.closeQuietly(byteArrayOutputStream);
        }
    }

    /**
     * Only type 7 conditions with a logged-in player append anything. n is the item id whose count
     * is shown.
     */
    public final void appendProgress(final int n, final StringBuffer sb) {
        if (this.type != 7) {
            return;
        }
        final Player2 player;
        if ((player = AccountManager.currentPlayer) == null) {
            return;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.data);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            final int int1 = dataInputStream.readInt();
            dataInputStream.readUTF();
            final int n2 = dataInputStream.readByte();
            // The count comes from the current player's inventory at call time, not from the
            // payload.
            final int i = player.getItemCount(n);
            // Skips conditions tracking a different item, so callers can pass one item id to every
            // condition of a task.
            if (int1 != n) {
                return;
            }
            // Unlike getDescription, the count here is not capped at the target, so holding 7 of a
            // required 5 prints (7/5) in the met color.
            sb.append(new StringBuffer().append("  (").append(ColorText.colorize(new StringBuffer().append(i).append("").toString(), (i >= n2) ? 65280 : 16711680)).append("/").append(n2).append(")").toString());
        }
        catch (Exception ex) {}
    }
}
