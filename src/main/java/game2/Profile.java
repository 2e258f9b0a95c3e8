/*
 * Holds another player's profile as decoded from a server reply: fetch requests it by id and read
 * fills fields in a fixed order. handleAction runs the profile page's buttons (rename, signature,
 * collecting vault resources, and a bounds request) and changes the local copy only after the
 * server accepts. A dialog is redrawn afterwards only for the first three actions.
 */
package game2;

// 玩家资料对象，用于查看他人信息
public final class Profile {
  public int id;
  public String displayName;
  public String title;
  public String nickname;
  public String signature;
  public byte type;
  public String note;
  public String motto;
  public String guild;
  public int level;
  public int score;
  public int gold;
  public int wood;
  public int iron;
  /**
   * The three map fields are used only to build the cached Icon.
   */
  private int mapX;
  private int mapY;
  private int mapLayer;
  public boolean verified;
  /**
   * Built once on demand; later changes to the map fields do not rebuild it.
   */
  private Icon cache;

  public Profile() {
    this.verified = false;
    this.displayName = "";
    this.title = "";
    this.nickname = "";
    this.level = 0;
    this.score = 0;
    this.gold = 0;
    this.wood = 0;
    this.iron = 0;
    this.signature = "";
    this.mapX = 0;
    this.mapY = 0;
    this.mapLayer = 0;
    this.type = 0;
    this.note = "";
    this.motto = "";
    this.guild = "";
  }

  // 确保头像在内存中
  public final Icon getOrLoadCache() {
    if (this.cache == null) {
      this.cache = Icon.create(this.mapX, this.mapY, this.mapLayer, false);
    }

    return this.cache;
  }

  // 解码他人信息对应数据包
  public static Profile read(Packet as) {
    Profile cx = new Profile();

    // Any exception stops decoding silently; fields not yet read keep their constructor defaults,
    // and the partial profile is still returned.
    try {
      cx.displayName = as.readString();
      cx.title = as.readString();
      cx.nickname = as.readString();
      cx.signature = as.readString();
      cx.id = as.readInt();
      cx.note = as.readString();
      cx.type = as.readByte();
      cx.mapX = as.readInt();
      cx.mapY = as.readInt();
      cx.mapLayer = as.readInt();
      cx.level = as.readInt();
      cx.score = as.readInt();
      cx.motto = as.readString();
      cx.guild = as.readString();
      cx.gold = as.readInt();
      cx.wood = as.readInt();
      cx.iron = as.readInt();
    } catch (Exception e) {
    }

    return cx;
  }

  // 通过角色ID查看他人信息
  public static Profile fetch(int n) {
    Packet as = Network.newCollectAction(n);
    if (!Network.sendAndWait(as)) {
      return null;
    } else {
      as = Network.getCurrent();
      return as == null ? null : read(as);
    }
  }

  // 按角色ID发送请求并限时等待
  public static boolean checkBounds(int n) {
    // Sends a request with fixed value 64 and returns Network.sendAndWaitTimed's result for limits
    // 90 and 180.
    Packet as = Network.newBoundsRequest(n, 64);
    return Network.sendAndWaitTimed(as, 90, 180);
  }

  // 处理他人信息页操作
  public static void handleAction(int n, Profile cx, Dialog2 bx) {
    if (cx == null) {
      return;
    } else {
      // Set only when an action succeeded, so the dialog is redrawn only then.
      boolean bl = false;
      String string;
      switch (n) { // 功能按钮
        case 11140: // 修改名称
          // Only the rename action requires a verified session.
          if (!Access.verifySession()) {
            break;
          }

          InputDialog co = InputDialog.buildSingleField(11, "S\u1eeda t\u00ean th\u00e0nh", "T\u00ean th\u00e0nh",
              cx.displayName, 20, 0);
          Packet as = InputDialog.awaitSession(co);
          if (as == null) {
            break;
          }

          string = as.readString();
          as = Network.newRenameAction(cx.id, string);
          if (!Network.sendAndWait(as)) {
            break;
          }

          // The local name changes only after the server accepted the request.
          cx.displayName = string;
          bl = true;
          break;
        case 11141: // 修改签名
          co = InputDialog.buildSingleField(12, "S\u1eeda k\u00ed t\u00ean th\u00e0nh", "N\u1ed9i dung k\u00ed t\u00ean",
              cx.signature, 100, 0);
          as = InputDialog.awaitSession(co);
          if (as == null) {
            break;
          }

          string = as.readString();
          as = Network.newGiftAction(cx.id, string);
          if (!Network.sendAndWait(as)) {
            break;
          }

          cx.signature = string;
          bl = true;
          break;
        case 11142: // 从金库提取资源
          // An empty vault gives an error and sends no request.
          if (cx.gold == 0 && cx.wood == 0 && cx.iron == 0) {
            Dialog2.createError("Kim Kh\u1ed1 \u0111\u00e3 h\u1ebft ti\u1ec1n \u0111\u1ec3 l\u1ea5y!");
            break;
          }

          as = Network.newDiscardAction(cx.id);
          if (!Network.sendAndWait(as)) {
            break;
          }

          as = Network.getCurrent();
          if (as == null) {
            break;
          }

          int n2 = as.readInt();
          int n3 = as.readInt();
          int n4 = as.readInt();
          // The server returns the amounts actually taken; each is subtracted from the vault and
          // credited to the local player through effects 11, 12 and 13.
          cx.gold -= n2;
          cx.wood -= n3;
          cx.iron -= n4;
          Player2 v = Game.player;
          if (v != null) {
            v.applyEffect(11, n2);
            v.applyEffect(12, n3);
            v.applyEffect(13, n4);
          }

          bl = true;
          break;
        case 11143: // 清除视图标志并发送请求
          // Clears view flag 16 and replays the content animation when a dialog is present; the
          // request is sent either way.
          if (bx != null && bx.getViewData() != null) {
            bx.getViewData().setFlag(false, 16);
            Animation.play(bx.getContent());
          }

          checkBounds(cx.id);
          break;
      }

      if (bl && bx != null) {
        Dialog2.showProfile(bx, cx, false);
      }

    }
  }
}
