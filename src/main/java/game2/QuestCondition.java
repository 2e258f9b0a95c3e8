/*
 * Holds one quest requirement as a type byte, a negation flag and a payload whose layout depends
 * on the type. read builds it from a stream, and isSatisfied, describe, updateProgress and
 * appendProgress each reopen the same payload bytes, so every method must read a type's fields in
 * the same order and widths. isSatisfied checks the decoded values against the player or against
 * global Game state, describe renders a colored text line, and updateProgress rewrites the
 * kill-count payload so that later checks and descriptions see the new count. appendProgress adds
 * a have/need count for item conditions.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class QuestCondition {

  /**
   * Zero returns the check result as is; any other value inverts it at the end of isSatisfied.
   */
  private byte negated;
  /**
   * Per-type payload; for type 2 it is short monster id, UTF name, byte needed, byte current.
   * updateProgress replaces the whole array rather than editing it in place.
   */
  private byte[] data;
  private byte type;

  /**
   * Instances are created only through read, which fills in negated and data right after
   * construction.
   */
  private QuestCondition(byte type) {
    this.type = type;
  }

  /**
   * Stream layout is a type byte, a negation byte, an unsigned length byte, then that many payload
   * bytes; for example 01 00 01 0A reads as type 1, not negated, payload {10}.
   */
  public static QuestCondition read(DataInputStream dis) throws IOException {
    QuestCondition cond = new QuestCondition(dis.readByte());
    cond.negated = dis.readByte();

    // Masking with 0xFF reads the length as unsigned, so a length byte of 0xC8 gives 200 rather
    // than a negative size; the payload is at most 255 bytes.
    byte[] data = new byte[dis.readByte()&0xFF];
    // readFully throws EOFException if the stream ends before the payload is complete, and read
    // passes that exception to its caller.
    dis.readFully(data);
    cond.data = data;
    return cond;
  }

  /**
   * Returns false for a null player and for any exception while decoding, such as a payload
   * shorter than its type needs; negation is applied only on the normal path, so a failed decode
   * is false even for a negated condition.
   */
  public final boolean isSatisfied(Player p) {
    // A type that matches no case keeps this default of true, which a nonzero negated flag then
    // turns into false.
    boolean satisfied = true;
    ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
    DataInputStream dis = new DataInputStream(bais);

    try {
      // The null check sits inside the try, so the finally block still closes both streams.
      if (p == null) {
        return false;
      }

      switch (this.type) {
        case 0:
          // always true
          satisfied = true;
          break;
        case 1:
          byte targetLevel = dis.readByte();
          satisfied = p.getLevel() >= targetLevel;
          break;
        // Kill progress is taken from the payload itself rather than from the player;
        // updateProgress is what advances the stored count.
        case 2:
          // yeu cau tieu diet quai
          short monsterId = dis.readShort();
          String monsterName = dis.readUTF();
          byte killCount = dis.readByte();
          byte killCur = dis.readByte();
          // Example: needed 10 and current 7 gives false; current 10 or more gives true.
          satisfied = killCur >= killCount;
          break;
        case 3:
          int xu = dis.readInt();
          satisfied = p.getCharData(11) >= xu;
          break;
        case 4:
          int target = dis.readInt();
          satisfied = p.getCharData(12) >= target;
          // Passes if either char data value reaches the target; with target 500, values 300 and
          // 600 give true through the fallback.
          if (!satisfied) {
            satisfied = p.getCharData(11) >= target;
          }
          break;
        case 5:
          target = dis.readInt();
          satisfied = p.getCharData(13) >= target;
          break;
        case 6:
          // yeu cau cong hien
          short contrib = dis.readShort();
          satisfied = p.getCharData(16) >= contrib;
          break;
        case 7:
          // yeu cau tiep nhan item
          int itemId = dis.readInt();
          String itemName = dis.readUTF();
          byte count = dis.readByte();
          int playerItemCount = p.getItemCount(itemId);
          satisfied = playerItemCount >= count;
          break;
        case 8:
          // yeu cau tren nguoi co item
          itemId = dis.readInt();
          itemName = dis.readUTF();
          // A player with no equipment object counts as not satisfying the condition.
          satisfied = p.equipment == null ? false : p.equipment.hasItem(itemId);
          break;
        case 9:
          // yeu cau hoan thanh quest
          short questId = dis.readShort();
          String questName = dis.readUTF();
          satisfied = Quest2.isFlagSet(p, questId);
          break;
        case 10:
          // yeu cau nhan quest
          questId = dis.readShort();
          questName = dis.readUTF();
          satisfied = p.getQuest(questId) != null;
          break;
        case 11:
          // toc = 11
          byte gender = dis.readByte();
          satisfied = p.getRace() == gender;
          break;
        case 12:
          // yeu cau den ban do
          short mapId = dis.readShort();
          String mapName = dis.readUTF();
          // Compares against the map id held by Game, not a value taken from the player object.
          satisfied = Game.getMapId() == mapId;
          break;
        case 13:
          // yeu cau thoi gian: ngay
          dis.readByte();
          dis.readByte();
          break;
        case 14:
          // yeu cau thoi gian: gio
          dis.readByte();
          dis.readByte();
          break;
        case 15:
          // yeu cau male
          satisfied = p.getCharData(103) == 0;
          break;
        case 17:
          //NOTE: yeu cau co buff
          dis.readByte();
          break;
        case 18:
          //NOTE: yeu cau hp dat bao nhieu do
          int hp = dis.readInt();
          satisfied = p.getCharData(2) >= hp;
          break;
        case 19:
          //NOTE: yeu cau mp dat bao nhieu do
          int mp = dis.readInt();
          satisfied = p.getCharData(3) >= mp;
          break;
        case 20:
          //NOTE: yeu cau the luc dat bao nhieu do
          short head = dis.readShort();
          satisfied = p.getCharData(7) >= head;
          break;
        case 21:
          //NOTE: yeu cau suc manh dat bao nhieu do
          short body = dis.readShort();
          satisfied = p.getCharData(6) >= body;
          break;
        case 22:
          //NOTE: yeu cau tri luc dat bao nhieu do
          short leg = dis.readShort();
          satisfied = p.getCharData(9) >= leg;
          break;
        case 23:
          //NOTE: yeu cau nhanh nhen dat bao nhieu do
          short agility = dis.readShort();
          satisfied = p.getCharData(8) >= agility;
          break;
        case 24:
          //yeu cau vip
          byte minVip = dis.readByte();
          break;
        case 26:
          byte quyMo = dis.readByte();
          satisfied = Game.cityScale >= quyMo;
          break;
        case 27:
          byte capThanh = dis.readByte();
          satisfied = Game.cityLevel >= capThanh;
          break;
        case 29:
          int phongVinh = dis.readInt();
          satisfied = Game.cityProsperity >= phongVinh;
          break;
        case 30:
          int quanLuc = dis.readInt();
          satisfied = Game.cityMilitary >= quanLuc;
          break;
        case 31:
          satisfied = Game.getPlayerId() == Game.cityOwnerId;
          break;
        case 32:
          // phai
          byte phai = dis.readByte();
          satisfied = p.getFaction() == phai;
          break;
        case 33:
          // buoc quan
          byte buocQuan = dis.readByte();
          // Rank value 8 is tested through a player flag; every other value needs an exact match
          // on char data 111.
          if (buocQuan == 8) {
            satisfied = p.hasFlag(8192);
          } else {
            satisfied = p.getCharData(111) == buocQuan;
          }
          break;
        case 34:
          // dat cap buoc quan
          byte capBuocQuan = dis.readByte();
          satisfied = p.getCharData(111) >= capBuocQuan;
          break;

      }
      // Example: type 1 with payload {10}, a player at level 12 and negated 1 gives false.
      if (this.negated == 0) {
        return satisfied;
      } else {
        return !satisfied;
      }
    } catch (Exception e) {
      return false;
    } finally {
      Util.close(bais);
      Util.close(dis);
    }
  }

  /**
   * Returns null when the payload is missing or empty, so payload-free branches such as 15, 16 and
   * 31 only appear if some payload byte is present; it also returns null on a decode failure, and
   * returns an empty string for a type with no branch. Player data comes from Game.player, not
   * from a parameter.
   */
  public final String describe() {
    if (this.data == null || this.data.length <= 0) {
      return null;
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      StringBuffer des = new StringBuffer();
      if (this.type == 2) {
        // yeu cau tieu diet quai
        short monsterId = dis.readShort();
        String monsterName = dis.readUTF();
        byte killCount = dis.readByte();
        byte killCur = dis.readByte();
        des.append("Hủy diệt");
        des.append(ColorText.color(monsterName, 0xFFFF00));
        // Caps the shown count at the target, so 12 kills toward 10 displays as 10/10.
        byte killedCount = (killCur > killCount) ? killCount : killCur;
        des.append(ColorText.color(killedCount + "/" + killCount, 0xFF0000));
      } else// quest require item
      if (this.type == 7) {
        int itemId = dis.readInt();
        String itemName = dis.readUTF();
        byte count = dis.readByte();
        int playerItemCount = Game.player.getItemCount(itemId);
        des.append("Nhận được");
        des.append(ColorText.color(itemName, 0xFFFF00));
        // Same cap for items: holding 8 when 5 are needed shows 5/5.
        playerItemCount = (playerItemCount > count) ? count : playerItemCount;
        des.append(ColorText.color(playerItemCount + "/" + count, 0xFF0000));
      } else if (this.type == 9) {
        // complete quest
        short questId = dis.readShort();
        String questName = dis.readUTF();
        // The quest name is green once the quest's flag is set on Game.player and red before that.
        des.append(Formatter.format("Xong nhiệm vụ <%U>",
                ColorText.color(questName, Quest2.isFlagSet(Game.player, questId) ? 0x00FF00 : 0xFF0000)));
      } else if (this.type == 6) {
        // cong hien
        short contribute = dis.readShort();
        des.append(Formatter.format("Cần độ Cống Hiến %U", ColorText.color(contribute + "", 0xFF0000)));
      } else
      if (this.type == 3) {
        int xu = dis.readInt();
        des.append(Formatter.format("Yêu cầu %U",Unit.getStatName(11) + ColorText.color(xu + "", 0xFF0000)));
      } else
      if (this.type == 4) {
        int xu = dis.readInt();
        des.append(Formatter.format("Yêu cầu %U", Unit.getStatName(12) + ColorText.color(xu + "", 0xFF0000)));
      } else if (this.type == 5) {
        int xu = dis.readInt();
        des.append(Formatter.format("Yêu cầu %U", Unit.getStatName(13) + ColorText.color(xu + "", 0xFF0000)));
      } else if (this.type == 29) {
        int phongVinh = dis.readInt();
        des.append(Formatter.format("Cần độ Phồn Vinh của thành %U", ColorText.color(phongVinh + "", 0xFF0000)));
      } else if (this.type == 30) {
        int quanLuc = dis.readInt();
        des.append(Formatter.format("Cần điểm Quân Lực của thành %U", ColorText.color(quanLuc + "", 0xFF0000)));
      } else if (this.type == 1) {
        byte targetLevel = dis.readByte();
        des.append(Formatter.format("Đạt cấp %U", ColorText.color(targetLevel + "", 0xFF0000)));
      } else if (this.type == 8) {
        int itemId = dis.readInt();
        String itemName = dis.readUTF();
        des.append(Formatter.format("Trên người trang bị %U", ColorText.color(itemName, 0xFF0000)));
      } else if (this.type == 10) {
        short questId = dis.readShort();
        String questName = dis.readUTF();
        des.append(Formatter.format("Nhận nhiệm vụ  %U", ColorText.color(questName, 0xFF0000)));
      } else if (this.type == 11) {
        // toc = 11
        byte gender = dis.readByte();
        des.append(Formatter.format("Tộc %U", ColorText.color(Rules.getRaceName(gender), 0xFF0000)));
      } else if (this.type == 32) {
        // phai
        byte phai = dis.readByte();
        des.append(Formatter.format("Phái %U", ColorText.color(Rules.getFactionName(phai), 0xFF0000)));
      } else if (this.type == 33) {
        // buoc quan la
        byte buocQuan = dis.readByte();
        des.append(Formatter.format("Bậc quan là %U", ColorText.color(Rules.getRankName(buocQuan), 0xFF0000)));
      } else if (this.type == 34) {
        // dat cap buoc quan
        byte buocQuan = dis.readByte();
        des.append(Formatter.format("Bậc quan đạt %U", ColorText.color(Rules.getRankName(buocQuan), 0xFF0000)));
      } else // yeu cau den map nao do
      if (this.type == 12) {
        short mapId = dis.readShort();
        String mapName = dis.readUTF();
        des.append(Formatter.format("Tới bản đồ %U", ColorText.color(mapName, 0xFF0000)));
      } else if (this.type == 13) {
        //NOTE: yeu cau ngay thi hien nhiem vu
        /**
         * CHU Y: khong thay doi vi tri ghi va doc cac gia tri thoi gian
         */
        byte thang = dis.readByte();
        byte ngay = dis.readByte();
        des.append(Formatter.format("Tới %U ", ColorText.color(Formatter.format("Tháng %U ngày %U", new String[]{"" + thang, "" + ngay}), 0xFF0000)));
      } else if (this.type == 14) {
        byte gio = dis.readByte();
        byte phut = dis.readByte();
        des.append(Formatter.format("Tới %U ", ColorText.color(Formatter.format("%U giờ %U phút", new String[]{"" + gio, "" + phut}), 0xFF0000)));
      } else if (this.type == 15) {
        des.append("Nam");
      } else if (this.type == 16) {
        //NOTE: yeu cau vao bang hoi
        des.append("Vào bang hội");
      } else if (this.type == 17) {
        //NOTE: yeu cau co buff
        byte buff = dis.readByte();
        des.append(Formatter.format("Có Buf%U", "" + buff));
      } else if (this.type == 18) {
        int hp = dis.readInt();
        des.append(Formatter.format("HP đạt %U", ColorText.color(hp + "", 0xFF0000)));
      } else if (this.type == 19) {
        int mp = dis.readInt();
        des.append(Formatter.format("MP đạt %U", ColorText.color(mp + "", 0xFF0000)));
      } else if (this.type == 20) {
        short head = dis.readShort();
        des.append(Formatter.format("Thể Lực đạt %U", ColorText.color(head + "", 0xFF0000)));
      } else if (this.type == 21) {
        short body = dis.readShort();
        des.append(Formatter.format("Sức Mạnh đạt %U", ColorText.color(body + "", 0xFF0000)));
      } else if (this.type == 22) {
        short body = dis.readShort();
        des.append(Formatter.format("Trí Lực đạt %U", ColorText.color(body + "", 0xFF0000)));
      } else if (this.type == 23) {
        short agility = dis.readShort();
        des.append(Formatter.format("Nhanh Nhẹn đạt %U", ColorText.color(agility + "", 0xFF0000)));
      } else if (this.type == 24) {
        byte minLevel = dis.readByte();
        des.append(Formatter.format("Đạt cấp %U", "VIP" + ColorText.color(minLevel + "", 0xFF0000)));
      } else if (this.type == 26) {
        byte quyMo = dis.readByte();
        des.append(Formatter.format("Quy mô thành đạt %U", ColorText.color(quyMo + "", 0xFF0000)));
      } else if (this.type == 27) {
        byte capThanh = dis.readByte();
        des.append(Formatter.format("Cấp thành đạt %U", ColorText.color(capThanh + "", 0xFF0000)));
      } else if (this.type == 28) {
        byte nhiemVuThanhTri = dis.readByte();
        des.append(Formatter.format("Hoàn thành nhiệm vụ thành trì %U", ColorText.color(nhiemVuThanhTri + "", 0xFF0000)));
      } else if (this.type == 31) {
        des.append("Thành chủ");
      }
      return des.toString();
    } catch (Exception e) {
      return null;
    } finally {
      Util.close(dis);
      Util.close(bais);
    }
  }

  public final byte getType() {
    return this.type;
  }

  /**
   * Acts only on type 2 conditions. With resetKillCount the stored current count becomes 0
   * whatever the monster id; with a matching id the kills are added, capped at 127; with any other
   * id nothing changes and info is left alone. On a match, info, if not null, gets one progress
   * line whose count is green once it reaches the target.
   */
  public final void updateProgress(int monsterId, int monsterCountKilled, boolean resetKillCount, StringBuffer info) {
    if (this.type != 2) {
      return;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
    DataInputStream dis = new DataInputStream(bais);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    try {
      // yeu cau tieu diet quai
      short targetMonsterId = dis.readShort();
      String monsterName = dis.readUTF();
      byte killCount = dis.readByte();
      byte killCur = dis.readByte();
      if (resetKillCount == true) {
        killCur = 0;
      } else if (targetMonsterId == monsterId) {
        // clamp before narrowing so the count cannot wrap around
        int total = killCur + monsterCountKilled;
        if (total > Byte.MAX_VALUE) {
          total = Byte.MAX_VALUE;
        }
        killCur = (byte) total;
        if (info != null) {
          info.append(ColorText.color("Nhiệm vụ: ", 0xFFFF00))
                  .append(monsterName).append(" ").append(ColorText.color(killCur + "", killCur >= killCount ? 0x00FF00 : 0xFF0000))
                  .append("/").append(killCount).append("\n");
        }
      } else {
        // other monster: stored data stays untouched
        return;
      }
      // Writes the fields back in exactly the order and widths that every reader of type 2
      // expects.
      dos.writeShort(targetMonsterId);
      dos.writeUTF(monsterName);
      dos.writeByte(killCount);
      dos.writeByte(killCur);
      // data is replaced only after every write has succeeded; an IOException leaves the previous
      // payload in place.
      this.data = baos.toByteArray();
    } catch (IOException e) {
    } finally {
      Util.close(dis);
      Util.close(bais);
      Util.close(dos);
      Util.close(baos);
    }
  }

  /**
   * Applies only to type 7 and needs Game.player to be set. When the stored item id matches the
   * argument, it appends "  (have/need)" to main, with the have count in green once it reaches the
   * need and in red before that.
   */
  public final void appendProgress(int itemId, StringBuffer main) {
    if (this.type != 7) {
      return;
    }
    Player p= Game.player;
    if (p == null) {
      return;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      int targetItemId = dis.readInt();
      String monsterName = dis.readUTF();
      byte countCan = dis.readByte();
      // The player's count is looked up before the id comparison below, so the lookup also runs
      // for items that are not part of this condition.
      int playerItemCount = p.getItemCount(itemId);
      // A different item id appends nothing, which leaves main unchanged.
      if (targetItemId != itemId) {
        return;
      }
      main.append("  (").append(ColorText.color(playerItemCount + "", playerItemCount >= countCan ? 0x00FF00 : 0xFF0000)).append("/").append(countCan).append(")");
    } catch (Exception e) {
    }
  }
}
