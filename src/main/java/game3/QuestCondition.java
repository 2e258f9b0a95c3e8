/*
 * Holds one quest requirement as a type code, a negation flag and a raw byte payload whose layout
 * depends on the type. read builds an instance from a stream. isSatisfied decodes the payload to
 * test a player, the current scene or the shared ActionDispatcher2 city fields, and describe
 * decodes it again into a display line. updateProgress rewrites the payload of kill-count
 * conditions in place, so later isSatisfied and describe calls see the new count. Each method
 * opens its own stream over data, so the payload must keep the field order its type expects.
 */
package game3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * After read, type and negated do not change; only updateProgress changes state, by replacing
 * data.
 */
public final class QuestCondition {
    /**
     * Selects both the payload layout and the check; it is set once in the constructor.
     */
    private byte type;
    /**
     * Any nonzero value inverts the outcome of isSatisfied; describe does not read it.
     */
    private byte negated;
    /**
     * Raw payload of at most 255 bytes when it comes from read; updateProgress may replace it with
     * a re-encoded array.
     */
    private byte[] data;

    /**
     * Private, so instances come only from read, which fills the other two fields.
     */
    private QuestCondition(byte type) {
        this.type = type;
    }

    /**
     * Stream layout is a type byte, a negated byte, an unsigned length byte, then that many
     * payload bytes; readFully throws EOFException if the stream ends before the payload is
     * complete.
     */
    public static QuestCondition read(DataInputStream in) throws IOException {
        QuestCondition cond = new QuestCondition(in.readByte());
        cond.negated = in.readByte();
        // Masking with 0xFF reads the length as unsigned, so a length byte of -56 (0xC8) gives 200
        // rather than a negative array size.
        int len = in.readByte() & 0xFF;
        byte[] data = new byte[len];
        in.readFully(data);
        cond.data = data;
        return cond;
    }

    /**
     * Decodes the payload for this type, compares it with the player or global state, then applies
     * negation. A null player or any exception while decoding, such as a payload too short for its
     * type, returns false before negation is reached, so even a negated condition fails in those
     * cases.
     */
    public final boolean isSatisfied(Player4 p) {
        if (p == null) return false;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            boolean result;
            switch (this.type) {
                // Type 0 reads no payload and passes unless negated.
                case 0:
                    result = true;
                    break;
                case 1:
                    byte reqLevel = dis.readByte();
                    result = p.getLevel() >= reqLevel;
                    break;
                // Progress comes from the payload, not from the player, so this passes only once
                // updateProgress has raised the stored count to the total; with total 5 and stored
                // progress 3 the result is false.
                case 2:
                    dis.readShort(); // monsterId (unused)
                    dis.readUTF(); // monsterName (unused)
                    // The id and name are read only to move past them to the two count bytes.
                    byte total = dis.readByte();
                    byte progress = dis.readByte();
                    result = progress >= total;
                    break;
                case 3:
                    int silver = dis.readInt();
                    result = p.getStat(11) >= silver;
                    break;
                // Passes if getStat(12) alone or, failing that, getStat(11) alone covers the
                // amount; the two are not added, so values of 40 and 50 against a requirement of
                // 60 give false.
                case 4:
                    int zen = dis.readInt();
                    if (!(result = p.getStat(12) >= zen)) {
                        result = p.getStat(11) >= zen;
                    }
                    break;
                case 5:
                    int lmd = dis.readInt();
                    result = p.getStat(13) >= lmd;
                    break;
                case 6:
                    short cons = dis.readShort();
                    result = p.getStat(16) >= cons;
                    break;
                case 7:
                    int itemId = dis.readInt();
                    dis.readUTF();
                    byte requiredQty = dis.readByte();
                    // The required quantity is compared with the player's current count of itemId;
                    // the item name before it is read and discarded.
                    int ownedQty = p.getItemCount(itemId);
                    result = ownedQty >= requiredQty;
                    break;
                case 8:
                    int equipId = dis.readInt();
                    dis.readUTF();
                    // A player without an inventory fails this check instead of throwing.
                    result = p.inventory == null ? false : p.inventory.isEquipped(equipId);
                    break;
                case 9:
                    short prereqId = dis.readShort();
                    dis.readUTF();
                    // Passes when Mission.hasFlagBit reports the prerequisite's bit as set for
                    // this player.
                    result = Mission.hasFlagBit(p, prereqId);
                    break;
                case 10:
                    short subId = dis.readShort();
                    dis.readUTF();
                    // Passes as soon as the player holds a quest with this id, whatever that
                    // quest's own state.
                    Mission sub = p.getQuest(subId);
                    result = sub != null;
                    break;
                case 11:
                    byte raceId = dis.readByte();
                    result = p.getSide() == raceId;
                    break;
                case 12:
                    short mapId = dis.readShort();
                    dis.readUTF(); // mapName
                    // Compares with the scene id from ActionDispatcher2, not with anything on p.
                    result = ActionDispatcher2.getSceneId() == mapId;
                    break;
                // Types 13 and 14 read their date or time bytes but check nothing, so they pass
                // unless negated.
                case 13:
                    dis.readByte(); // month
                    dis.readByte(); // day
                    result = true;
                    break;
                case 14:
                    dis.readByte(); // hour
                    dis.readByte(); // minute
                    result = true;
                    break;
                case 15:
                    // Reads no payload; passes only when getStat(103) is 0.
                    int gender = p.getStat(103);
                    result = gender == 0;
                    break;
                // The payload byte is consumed without a check, so this type passes unless
                // negated; type 24 below works the same way.
                case 17:
                    dis.readByte(); // buffId
                    result = true;
                    break;
                case 18:
                    int hp = dis.readInt();
                    result = p.getStat(2) >= hp;
                    break;
                case 19:
                    int mp = dis.readInt();
                    result = p.getStat(3) >= mp;
                    break;
                case 20:
                    short stamina = dis.readShort();
                    result = p.getStat(7) >= stamina;
                    break;
                case 21:
                    short strength = dis.readShort();
                    result = p.getStat(6) >= strength;
                    break;
                case 22:
                    short wisdom = dis.readShort();
                    result = p.getStat(9) >= wisdom;
                    break;
                case 23:
                    short agility = dis.readShort();
                    result = p.getStat(8) >= agility;
                    break;
                case 24:
                    dis.readByte(); // vipLevel
                    result = true;
                    break;
                // Types 26, 27, 29 and 30 compare payload thresholds with static ActionDispatcher2
                // fields rather than with p. The braces give each case its own scope, so the
                // variable name can be reused.
                case 26: {
                    byte moreThan = dis.readByte();
                    result = ActionDispatcher2.cityScale >= moreThan;
                    break;
                }
                case 27: {
                    byte moreThan = dis.readByte();
                    result = ActionDispatcher2.cityLevel >= moreThan;
                    break;
                }
                case 29: {
                    int morethan = dis.readInt();
                    result = ActionDispatcher2.cityProsperity >= morethan;
                    break;
                }
                case 30: {
                    int morethan = dis.readInt();
                    result = ActionDispatcher2.cityMilitary >= morethan;
                    break;
                }
                case 31:
                    // Reads no payload; passes when the current player id equals the city owner
                    // id.
                    result = ActionDispatcher2.getPlayerId() == ActionDispatcher2.cityOwnerId;
                    break;
                case 32:
                    byte jobId = dis.readByte();
                    result = p.getTier() == jobId;
                    break;
                case 33:
                    byte equalTo = dis.readByte();
                    // A stored value of 8 is tested through flag 8192 instead of getStat(111). Any
                    // other value needs an exact match, unlike type 34, which accepts any value at
                    // or above it.
                    if (equalTo == 8) {
                        result = p.hasFlag(8192);
                    } else {
                        result = p.getStat(111) == equalTo;
                    }
                    break;
                case 34:
                    byte moreThan = dis.readByte();
                    result = p.getStat(111) >= moreThan;
                    break;
                default:
                    // types without a check of their own always pass
                    result = true;
                    break;
            }
            // Negation runs after the switch, so it also inverts checks that pass without reading
            // anything, such as types 0 and 13.
            if (this.negated != 0) {
                result = !result;
            }
            return result;
        } catch (Exception e) {
            return false;
        } finally {
            MathUtil.closeQuietly(bais);
            MathUtil.closeQuietly(dis);
        }
    }

    /**
     * Builds one display line from the payload and, for types 7 and 9, from the live state of
     * ActionDispatcher2.player. Returns null when data is null or empty, or when decoding throws.
     * A type with no branch yields an empty string, and negation is never shown in the text.
     */
    public final String describe() {
        // Types 15, 16 and 31 read no payload, yet this check makes them return null unless data
        // holds at least one byte.
        if (this.data == null || this.data.length <= 0) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            StringBuffer sb = new StringBuffer();
            if (this.type == 2) {
                dis.readShort();
                String monsterName = dis.readUTF();
                byte total = dis.readByte();
                byte progress = dis.readByte();
                sb.append("Hủy diệt");
                sb.append(ColorText.colorize(monsterName, 16776960));
                // The shown progress is capped at total, so a stored 7 against a total of 5 reads
                // 5/5.
                sb.append(ColorText.colorize(new StringBuffer().append(progress > total ? total : progress).append("/").append(total).toString(), 16711680));
            } else if (this.type == 7) {
                int itemId = dis.readInt();
                String itemName = dis.readUTF();
                byte requiredQty = dis.readByte();
                // Uses the global player, so a null ActionDispatcher2.player throws here and
                // describe returns null.
                int ownedQty = ActionDispatcher2.player.getItemCount(itemId);
                sb.append("Nhận được");
                sb.append(ColorText.colorize(itemName, 16776960));
                // The count is capped the same way: owning 12 of a required 10 shows 10/10.
                sb.append(ColorText.colorize(new StringBuffer().append(ownedQty > requiredQty ? requiredQty : ownedQty).append("/").append(requiredQty).toString(), 16711680));
            } else if (this.type == 9) {
                short prereqId = dis.readShort();
                String prereqName = dis.readUTF();
                boolean isDone = Mission.hasFlagBit(ActionDispatcher2.player, prereqId);
                // The colour passed to colorize for the name depends on whether the prerequisite's
                // bit is already set.
                sb.append(ScreenUtil.fillPlaceholder("Xong nhiệm vụ <%U>", ColorText.colorize(prereqName, isDone ? 65280 : 16711680)));
            } else if (this.type == 6) {
                short requiredCon = dis.readShort();
                sb.append(ScreenUtil.fillPlaceholder("Cần độ Cống Hiến %U", ColorText.colorize(new StringBuffer().append(requiredCon).append("").toString(), 16711680)));
            } else if (this.type == 3) {
                // Types 3, 4 and 5 share one template and differ only in the currency index passed
                // to MapObject.getCurrencyName.
                int requiredSilver = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("Yêu cầu %U", new StringBuffer().append(MapObject.getCurrencyName(11)).append(ColorText.colorize(new StringBuffer().append(requiredSilver).append("").toString(), 16711680)).toString()));
            } else if (this.type == 4) {
                int requiredZen = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("Yêu cầu %U", new StringBuffer().append(MapObject.getCurrencyName(12)).append(ColorText.colorize(new StringBuffer().append(requiredZen).append("").toString(), 16711680)).toString()));
            } else if (this.type == 5) {
                int requiredLmd = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("Yêu cầu %U", new StringBuffer().append(MapObject.getCurrencyName(13)).append(ColorText.colorize(new StringBuffer().append(requiredLmd).append("").toString(), 16711680)).toString()));
            } else if (this.type == 29) {
                int morethan = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("Cần độ Phồn Vinh của thành %U", ColorText.colorize(new StringBuffer().append(morethan).append("").toString(), 16711680)));
            } else if (this.type == 30) {
                int morethan = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("Cần điểm Quân Lực của thành %U", ColorText.colorize(new StringBuffer().append(morethan).append("").toString(), 16711680)));
            } else if (this.type == 1) {
                byte reqLevel = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Đạt cấp %U", ColorText.colorize(new StringBuffer().append(reqLevel).append("").toString(), 16711680)));
            } else if (this.type == 8) {
                int equipId = dis.readInt();
                String equipName = dis.readUTF();
                sb.append(ScreenUtil.fillPlaceholder("Trên người trang bị %U", ColorText.colorize(equipName, 16711680)));
            } else if (this.type == 10) {
                short subId = dis.readShort();
                String subName = dis.readUTF();
                sb.append(ScreenUtil.fillPlaceholder("Nhận nhiệm vụ  %U", ColorText.colorize(subName, 16711680)));
            } else if (this.type == 11) {
                byte classId = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Tộc %U", ColorText.colorize(GameData.getRaceName(classId), 16711680)));
            } else if (this.type == 32) {
                byte classId = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Phái %U", ColorText.colorize(GameData.getJobName(classId), 16711680)));
            } else if (this.type == 33) {
                byte classId = dis.readByte();
                // Types 33 and 34 both show the GameData rank name for the stored byte; only the
                // template wording differs.
                sb.append(ScreenUtil.fillPlaceholder("Bậc quan là %U", ColorText.colorize(GameData.getRankName(classId), 16711680)));
            } else if (this.type == 34) {
                byte classId = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Bậc quan đạt %U", ColorText.colorize(GameData.getRankName(classId), 16711680)));
            } else if (this.type == 12) {
                short mapId = dis.readShort();
                String mapName = dis.readUTF();
                sb.append(ScreenUtil.fillPlaceholder("Tới bản đồ %U", ColorText.colorize(mapName, 16711680)));
            } else if (this.type == 13) {
                byte month = dis.readByte();
                byte day = dis.readByte();
                // formatArgs first fills the inner template with month, then day, and the result
                // is placed into the outer template.
                sb.append(ScreenUtil.fillPlaceholder("Tới %U ", ColorText.colorize(ScreenUtil.formatArgs("Tháng %U ngày %U", new String[]{new StringBuffer().append(month).append("").toString(), new StringBuffer().append(day).append("").toString()}), 16711680)));
            } else if (this.type == 14) {
                byte hour = dis.readByte();
                byte minute = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Tới %U ", ColorText.colorize(ScreenUtil.formatArgs("%U giờ %U phút", new String[]{new StringBuffer().append(hour).append("").toString(), new StringBuffer().append(minute).append("").toString()}), 16711680)));
            } else if (this.type == 15) {
                sb.append("Nam");
            } else if (this.type == 16) {
                sb.append("Vào bang hội");
            } else if (this.type == 17) {
                byte buffId = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Có Buf%U", new StringBuffer().append(buffId).append("").toString()));
            } else if (this.type == 18) {
                int hp = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("HP đạt %U", ColorText.colorize(new StringBuffer().append(hp).append("").toString(), 16711680)));
            } else if (this.type == 19) {
                int mp = dis.readInt();
                sb.append(ScreenUtil.fillPlaceholder("MP đạt %U", ColorText.colorize(new StringBuffer().append(mp).append("").toString(), 16711680)));
            } else if (this.type == 20) {
                short stamina = dis.readShort();
                sb.append(ScreenUtil.fillPlaceholder("Thể Lực đạt %U", ColorText.colorize(new StringBuffer().append(stamina).append("").toString(), 16711680)));
            } else if (this.type == 21) {
                short strength = dis.readShort();
                sb.append(ScreenUtil.fillPlaceholder("Sức Mạnh đạt %U", ColorText.colorize(new StringBuffer().append(strength).append("").toString(), 16711680)));
            } else if (this.type == 22) {
                short wisdom = dis.readShort();
                sb.append(ScreenUtil.fillPlaceholder("Trí Lực đạt %U", ColorText.colorize(new StringBuffer().append(wisdom).append("").toString(), 16711680)));
            } else if (this.type == 23) {
                short agility = dis.readShort();
                sb.append(ScreenUtil.fillPlaceholder("Nhanh Nhẹn đạt %U", ColorText.colorize(new StringBuffer().append(agility).append("").toString(), 16711680)));
            } else if (this.type == 24) {
                byte vipLevel = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Đạt cấp %U", new StringBuffer().append("VIP").append(ColorText.colorize(new StringBuffer().append(vipLevel).append("").toString(), 16711680)).toString()));
            } else if (this.type == 26) {
                byte cityScale = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Quy mô thành đạt %U", ColorText.colorize(new StringBuffer().append(cityScale).append("").toString(), 16711680)));
            } else if (this.type == 27) {
                byte cityLevel = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Cấp thành đạt %U", ColorText.colorize(new StringBuffer().append(cityLevel).append("").toString(), 16711680)));
            } else if (this.type == 28) {
                byte questRouteId = dis.readByte();
                sb.append(ScreenUtil.fillPlaceholder("Hoàn thành nhiệm vụ thành trì %U", ColorText.colorize(new StringBuffer().append(questRouteId).append("").toString(), 16711680)));
            } else if (this.type == 31) {
                sb.append("Thành chủ");
            }
            // A type with no branch here, such as 0 or 25, leaves sb empty and returns an empty
            // string.
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            MathUtil.closeQuietly(dis);
            MathUtil.closeQuietly(bais);
        }
    }

    /**
     * For a kill condition, adds killCount to the stored progress when monsterId matches, or
     * stores zero when reset is true, then re-encodes the payload. Other types and non-matching
     * monsters leave data unchanged. When sb is not null and this is not a reset, a progress line
     * is appended, coloured by whether progress has reached total.
     */
    public final void updateProgress(int monsterId, int killCount, boolean reset, StringBuffer sb) {
        if (this.type != 2) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        DataInputStream dis = new DataInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The id is read as a signed short and widened to int for the comparison with
            // monsterId.
            int mId = dis.readShort();
            String mName = dis.readUTF();
            byte total = dis.readByte();
            byte current = dis.readByte();
            // a reset writes the progress back as zero
            byte progress = 0;
            if (!reset) {
                if (mId != monsterId) {
                    return;
                }
                // Summed as an int so the cap can apply: 120 stored plus 15 kills gives 135, which
                // is stored as 127, the largest byte value.
                int newProgress = current + killCount;
                if (newProgress > 127) {
                    newProgress = 127;
                }
                progress = (byte) newProgress;
                if (sb != null) {
                    sb.append(new StringBuffer().append(ColorText.colorize("Nhiệm vụ: ", 16776960)).append(mName).append(" ").append(ColorText.colorize(new StringBuffer().append(progress).append("").toString(), progress >= total ? 65280 : 16711680)).append("/").append(total).append("\n").toString());
                }
            }
            // Fields are written back in the order they were read, keeping the layout that
            // isSatisfied and describe expect; data is replaced only after all four writes
            // succeed.
            dos.writeShort(mId);
            dos.writeUTF(mName);
            dos.writeByte(total);
            dos.writeByte(progress);
            this.data = baos.toByteArray();
        } catch (IOException e) {
        } finally {
            MathUtil.closeQuietly(dis);
            MathUtil.closeQuietly(bais);
            MathUtil.closeQuietly(dos);
            MathUtil.closeQuietly(baos);
        }
    }

    /**
     * Appends an "(owned/required)" suffix for an item condition whose id matches itemId, using
     * the global player's live item count rather than anything stored. Other types, a null player,
     * a different item or a read failure append nothing.
     */
    public final void appendProgress(int itemId, StringBuffer sb) {
        if (this.type != 7) {
            return;
        }
        Player4 p = ActionDispatcher2.player;
        if (p == null) {
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            int id = dis.readInt();
            String name = dis.readUTF();
            byte total = dis.readByte();
            // The count is fetched before the id check but used only when the ids match.
            int progress = p.getItemCount(itemId);
            if (id != itemId) {
                return;
            }
            // Unlike describe, the count shown here is not capped, so owning 12 of a required 10
            // reads 12/10.
            sb.append(new StringBuffer().append("  (").append(ColorText.colorize(new StringBuffer().append(progress).append("").toString(), progress >= total ? 65280 : 16711680)).append("/").append(total).append(")").toString());
        } catch (Exception e) {
        }
    }

    /**
     * Exposes the code that selects both the payload layout and the check.
     */
    public final byte getType() {
        return this.type;
    }
}
