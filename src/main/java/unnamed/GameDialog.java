/*
 * Builds and runs the game's modal MIDP input forms. Static factories create a GameDialog with a
 * numeric type, append text fields and choice groups, and show it. Each construction replaces the
 * one shared static session Packet with a new packet of that type. commandAction only records the
 * pressed Command; dispatchCommand later reads the form values for the dialog's type, writes them
 * into the session packet, returns the display to GameCanvas and reports a result code to the
 * owning MenuScreen. awaitSession pumps GameCanvas until the dialog's done bit is set and then
 * hands back the filled packet, or null if the dialog was cancelled. Chat dialogs (type 4) keep
 * their channel and unsent text in static fields between dialogs, and get quest, item and icon
 * links appended through the Callback methods.
 */
package unnamed;

import com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import lib.Form;

/**
 * Implements Callback so that menus opened from the chat dialog can hand a selection back to it,
 * and CommandListener so the display can deliver soft-key presses.
 */
public class GameDialog extends Form implements Callback, CommandListener, ItemStateListener {
  /**
   * OK-type command (Command.OK, priority 1) labelled from text table entry 23; dispatchCommand
   * matches commands by identity, so each dialog compares against its own instance.
   */
  Command okCommand;
  /**
   * BACK-type command; on every branch that handles it, the dialog closes through closeDialog,
   * which also discards the session packet.
   */
  Command backCommand;
  /**
   * Send command, added only by createChatDialog; the chat branch acts on it instead of okCommand.
   */
  private Command sendCommand;
  /**
   * The four chat extras below are BACK-type with priority 2, so they sort after the main Back
   * command in the platform menu.
   */
  private Command addIconCommand;
  private Command addItemCommand;
  private Command addTaskCommand;
  private Command addNationCommand;
  /**
   * Added only to the verification dialog; pressing it sets flag bit 4 so the waiting caller can
   * tell a refresh request apart from Back.
   */
  private Command refreshCommand;
  Command uploadCommand;
  /**
   * Last command delivered by commandAction; dispatchCommand reads it and clears it, so each press
   * is acted on once.
   */
  Command pendingCommand;
  /**
   * Dialog most recently made current; makeCurrent marks the previous one done, and both close
   * paths reset this to null.
   */
  public static GameDialog activeDialog;
  /**
   * Selects both the packet type written into session and the branch of dispatchCommand that reads
   * the form.
   */
  public int type;
  /**
   * Bit set queried by hasFlag; bit 1 marks the dialog done, bits 2 and 4 record Back and Refresh
   * on the verification dialog.
   */
  private int flags;
  private MenuScreen owner;
  private Object payload;
  /**
   * Shared packet that receives the submitted values; the constructor replaces it, closeDialog
   * nulls it, and takeSession hands it out only when its type matches.
   */
  private static Packet session;
  /**
   * Chat channel of the last chat dialog; openChatChannel(-1) reuses it, and a successful send
   * updates it to the channel picked in the form.
   */
  private static int chatChannel;
  private Unit target;
  private TextField inputField;
  /**
   * Unsent chat text saved on Back and offered again as the default in the next chat dialog;
   * emptied after a successful send.
   */
  private static String chatBuffer;

  static {
    // Registers class index 26 with Static and then resets every static field to its start value.
    Static.regClass(26);
    cinitclone();
  }

  /**
   * Turns the given bit on through MathUtil.updateBit(true, ...); every caller in this class
   * passes true.
   */
  private void setFlag(boolean flag, int bit) {
    this.flags = MathUtil.updateBit(true, bit, this.flags);
  }

  /**
   * Reports whether the given bit is set; awaitSession polls bit 1 to learn that the dialog has
   * closed.
   */
  public final boolean hasFlag(int i) {
    return MathUtil.hasBit(i, this.flags);
  }

  /**
   * Stores the MenuScreen that will receive handleResult codes from notifyOwner, and returns that
   * screen's view, or null when no owner is given.
   */
  public final PageNavigator bindOwner(MenuScreen owner) {
    this.owner = owner;
    if (owner != null) {
      return owner.getView();
    } else {
      return null;
    }
  }

  /**
   * Extra object consulted only by the voucher branch (type 40), which clears its flagged field
   * when it is a MenuItem.
   */
  public final void setPayload(Object v) {
    this.payload = v;
  }

  /**
   * Returns the shared packet only when it exists and has the expected type; a newer dialog of
   * another type, or a cancel that nulled it, gives null. The rewind lets the caller read the
   * packet from its start.
   */
  public static Packet takeSession(int expectedType) {
    if (session == null) {
        return null;
    } else if (session.getType() != expectedType) {
        return null;
    } else {
        session.rewind();
        return session;
    }
  }

  /**
   * Only the chat dialog uses this constructor; it always builds a type-4 dialog with an empty
   * title that createChatDialog replaces later.
   */
  private GameDialog(int type) {
    this(4, "");
  }

  /**
   * Builds every command this dialog may use, but adds none; showDialog or the chat factory
   * chooses which appear. Creating any dialog replaces the shared session, so a packet still held
   * by an earlier dialog can no longer be taken.
   */
  public GameDialog(int type, String title) {
    super(title);
    this.okCommand = new Command(TextTable.getText(23), 4, 1);
    new Command("Bảng", 4, 1);
    new Command("Hủy", 3, 1);
    this.backCommand = new Command(TextTable.getText(4), 2, 1);
    this.sendCommand = new Command("Gửi", 4, 1);
    this.addIconCommand = new Command("Thêm icon ", 2, 2);
    this.addItemCommand = new Command("Thêm Item", 2, 2);
    this.addTaskCommand = new Command("Thêm nhiệm vụ", 2, 2);
    this.addNationCommand = new Command("Thêm quốc gia", 2, 2);
    this.refreshCommand = new Command("Làm mới", 2, 2);
    this.uploadCommand = new Command("Tải lên", 4, 1);
    this.type = type;
    session = new Packet(type);
  }

  /**
   * Adds OK and Back, registers this as listener and shows the form; factories that need extra
   * commands, such as the verification dialog's Refresh, add them before calling this.
   */
  public final void showDialog() {
    this.addCommand(this.okCommand);
    this.addCommand(this.backCommand);
    this.setCommandListener(this);
    this.makeCurrent();
  }

  /**
   * Blocks the calling thread until the dialog is done. Pending keys and pointers are cleared
   * first so the press that opened the dialog is not replayed, and GameCanvas keeps updating every
   * 50 ms while waiting. The loop only ends when flag bit 1 is set, and the result then comes from
   * takeSession, so a cancelled dialog gives null.
   */
  public static Packet awaitSession(GameDialog dialog) {
    if (dialog == null) {
        return null;
    } else {
      GameCanvas.clearKeys();
      GameCanvas.clearPointers();

      while (true) {
        GameCanvas.instance.update();
        if (dialog.hasFlag(1)) {
            return takeSession(dialog.type);
        }
        MathUtil.sleep(50L);
      }
    }
  }

  /**
   * The field is NUMERIC with at most 2 characters, so quantities run 0 to 99; type 37 goes
   * through handleCommand with fallback 0.
   */
  public static GameDialog createPointsDialog() {
    GameDialog d = new GameDialog(37, "Đổi tích điểm");
    d.append(new TextField("Hãy nhập số lượng mua: ", "1", 2, 2));
    d.showDialog();
    return d;
  }

  /**
   * Index 0 is "ID" and index 1 is the name option, preselected; dispatchCommand adds 1 to the
   * index, so it sends kind 1 for an ID and kind 2 for a name.
   */
  public static GameDialog createFriendDialog() {
    GameDialog d = new GameDialog(36, "Thêm bạn");
    d.append(new TextField((String)null, "", 20, 0));
    ChoiceGroup g;
    (g = new ChoiceGroup("Nhập tên bạn hoặc id: ", 1)).append("ID", (Image)null);
    g.setSelectedIndex(g.append("Tên", (Image)null), true);
    d.append(g);
    d.showDialog();
    return d;
  }

  /**
   * The first group lists one entry per non-null building record, so its indexes count only those
   * records; the second lists warning phrases. Type 35 sends the two selected indexes as ints.
   */
  public static GameDialog createPunishDialog(City city) {
    GameDialog d = new GameDialog(35, "Thực hiện trừng phạt ");
    ChoiceGroup g = new ChoiceGroup("Chọn giáng cấp kiến trúc 1 cấp: ", 1);

    byte[] entry;
    byte kind;
    byte level;
    for(int i = 0; i < city.buildingLevels.size(); ++i) {
      // Each building entry is a byte array holding the kind at index 0 and the level at index 1;
      // null slots are skipped.
      if ((entry = (byte[])(byte[])city.buildingLevels.elementAt(i)) != null) {
        kind = entry[0];
        level = entry[1];
        // Label is the building-level name followed by the level in brackets, for example the name
        // for kind 3 followed by "(2)" when level is 2.
        g.append(GameTables.getBuildingLevelName((int)kind) + "(" + level + ")", (Image)null);
      }
    }

    g.setSelectedIndex(0, true);
    d.append(g);
    g = new ChoiceGroup("Chọn cảnh cáo đối phương 1 câu: ", 1);

    Object[] phrase;
    for(int i = 0; i < city.warningPhrases.size(); ++i) {
      // Each warning phrase entry is an Object array whose element 1 holds the displayed text.
      g.append((String)(phrase = (Object[])(Object[])city.warningPhrases.elementAt(i))[1], (Image)null);
    }

    g.setSelectedIndex(0, true);
    d.append(g);
    d.showDialog();
    return d;
  }

  public static GameDialog createPowerDialog() {
    GameDialog d = new GameDialog(34, "Tạo thế lực");
    d.append(new TextField("Tên thế lực: ", "", 20, 0));
    d.showDialog();
    return d;
  }

  /**
   * Two NUMERIC fields of up to 12 characters, both starting at "0"; type 32 writes them as two
   * ints, with 0 for text that MathUtil.toInt cannot read.
   */
  public static GameDialog createWarFundDialog() {
    GameDialog d = new GameDialog(32, "Tiền quốc chiến");
    d.append(new TextField("KNB", "0", 12, 2));
    d.append(new TextField("Bạc", "0", 12, 2));
    appendNote(d, "Chú ý: Nhập tiền quốc chiến, đối phương sẽ phải chi tiền quốc chiến bằng mi. (Nếu đối phương từ chối, chiến bại sẽ bị trừng phạt）");
    appendNote(d, "Tiền quốc chiến do hệ thống khấu trừ, sau khi kết thúc quốc chiến, bên thắng sẽ nhận toàn bộ.");
    d.showDialog();
    return d;
  }

  /**
   * flag 1 asks for a phone number or email, any other value asks for email only and shows the
   * caller's extra note; both forms send account and contact as two strings under type 45.
   */
  public static GameDialog createPasswordResetDialog(byte flag, String extra) {
    GameDialog d = new GameDialog(45, "Cài lại mật mã");
    d.append(new TextField("Nhập tài khoản ", "", 32, 0));
    if (flag == 1) {
      d.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, 0));
      appendNote(d, "Hệ thống sẽ kiểm tra thông tin tài khoản và số điện thoại hoặc email đăng kí, sau khi kiểm chứng sẽ gửi mật mã mới tới điện thoại hoặc email ");
      appendNote(d, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
    } else {
      d.append(new TextField("Nhập email", "", 100, 0));
      appendNote(d, "Hệ thống sẽ kiểm tra tài khoản và email, sau khi nhập đúng hệ thống sẽ gửi mật mã mới vào email.");
      appendNote(d, extra);
    }

    d.showDialog();
    return d;
  }

  /**
   * Same flag rule as the reset dialog but with a single contact field; type 46 sends that one
   * string.
   */
  public static GameDialog createAccountRecoveryDialog(byte flag, String extra) {
    GameDialog d = new GameDialog(46, "Tìm lại tài khoản ");
    if (flag == 1) {
      d.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, 0));
      appendNote(d, "Hệ thống sẽ dùng SMS hoặc email để gửi tài khoản vào số điện thoại hoặc email đăng kí ");
      appendNote(d, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
    } else {
      d.append(new TextField("Nhập email", "", 100, 0));
      appendNote(d, "Hệ thống sẽ dùng email để gửi thông tin tài khoản vào email đăng kí của bạn.");
      appendNote(d, extra);
    }

    d.showDialog();
    return d;
  }

  /**
   * Four fields: account, current password, new password, confirmation; the type 49 branch checks
   * them all before sending three strings.
   */
  public static GameDialog createChangePasswordDialog() {
    GameDialog d = new GameDialog(49, "Sửa mật mã");
    d.append(new TextField("Nhập tài khoản ", "", 32, 0));
    d.append(new TextField("Nhập mật mã", "", 32, 0));
    d.append(new TextField("Nhập mật mã mới", "", 32, 0));
    d.append(new TextField("Vui lòng nhập mật khẩu mới của bạn một lần nữa", "", 32, 0));
    d.showDialog();
    return d;
  }

  /**
   * Account and password fields with a note chosen by flag; type 47 sends both strings.
   */
  public static GameDialog createCancelRegisterDialog(byte flag, String extra) {
    GameDialog d = new GameDialog(47, "Hủy đăng kí ");
    d.append(new TextField("Nhập tài khoản ", "", 32, 0));
    d.append(new TextField("Nhập mật mã", "", 32, 0));
    if (flag == 1) {
      appendNote(d, "Hệ thống kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm tra xong sẽ gửi thông tin hủy đăng kí tới số điện thoại hoặc email đăng kí, hãy căn cứ nội dung sms hoặc email để thao tác ");
      appendNote(d, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
    } else {
      appendNote(d, "Hệ thống sẽ kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm trả sẽ gửi thông tin hủy đăng kí tới email của bạn, hãy căn cứ nội dung thư để thao tác ");
      appendNote(d, extra);
    }

    d.showDialog();
    return d;
  }

  /**
   * Phone uses type 44, whose branch runs MathUtil.validatePhone before sending; email uses type
   * 58 and is sent without that check.
   */
  public static GameDialog createPhoneOrEmailRegDialog(String defaultValue, boolean isPhone) {
    String title = "Đăng kí số điện thoại ";
    String prompt = "Hãy nhập số điện thoại ";
    int type = 44;
    if (!isPhone) {
      title = "Đăng kí email ";
      prompt = "Hãy nhập email ";
      type = 58;
    }

    GameDialog d = new GameDialog(type, title);
    d.append(new TextField(prompt, defaultValue, 100, 0));
    d.showDialog();
    return d;
  }

  /**
   * A name longer than 12 characters is cut to its first 11, for example a 15-character name
   * becomes 11, so the default fits the field's 12-character limit, since a MIDP TextField rejects
   * initial text longer than its maximum.
   */
  public static GameDialog createEditCharacterDialog(String currentName) {
    if (!MathUtil.isEmpty(currentName) && currentName.length() > 12) {
      currentName = currentName.substring(0, 11);
    }

    GameDialog d = new GameDialog(42, "Sửa thông tin nhân vật");
    d.append(new TextField("Hãy nhập tên nhân vật (2~12 kí tự) ", currentName, 12, 0));
    d.showDialog();
    return d;
  }

  /**
   * Account name and password with the current values as defaults; type 43 rejects names that
   * AccountManager.isGdCode accepts.
   */
  public static GameDialog createEditAccountDialog(String username, String password) {
    GameDialog d = new GameDialog(43, "Sửa thông tin tài khoản ");
    d.append(new TextField("Hãy nhập tên tài khoản (6~32 kí tự) ", username, 32, 0));
    d.append(new TextField("Hãy nhập mật mã (6~32 kí tự)", password, 32, 0));
    d.showDialog();
    return d;
  }

  /**
   * The title fills the placeholder with the company name prefixed by "-"; the tip line is only
   * added when it is non-empty. Type 41 sends card number and card password as two strings.
   */
  public static GameDialog createCardDialog(String company, String tip) {
    GameDialog d = new GameDialog(41, GameUtils.fillPlaceholder("Nạp %U", "-" + company));
    d.append(new TextField("Nhập số thẻ: ", "", 32, 0));
    d.append(new TextField("Nhập mật mã thẻ: ", "", 32, 0));
    if (!MathUtil.isEmpty(tip)) {
      appendNote(d, tip);
    }

    d.showDialog();
    return d;
  }

  /**
   * Adds a plain text line under the inputs; a null dialog is ignored so callers can pass a result
   * that may be null.
   */
  public static final void appendNote(GameDialog dialog, String line) {
    if (dialog == null) {
      return;
    } else {
      dialog.append(line);
    }
  }

  /**
   * The default is the largest amount, but the NUMERIC field holds only 2 characters; type 31
   * sends the value with fallback 1.
   */
  public static GameDialog createItemCountDialog(int maxAmount) {
    GameDialog d = new GameDialog(31, "Số lượng vật phẩm đính kèm");
    d.append(new TextField("Nhập số lượng vật phẩm: ", maxAmount + "", 2, 2));
    d.showDialog();
    return d;
  }

  /**
   * Quantity and contribution points, sent by type 30 as two ints defaulting to 0.
   */
  public static GameDialog createStoreDialog(int maxAmount) {
    GameDialog d = new GameDialog(30, "Đặt vào kho quốc gia");
    d.append(new TextField("Nhập số lượng vật phẩm: ", maxAmount + "", 2, 2));
    d.append(new TextField("Nhập điểm cống hiến trao đổi: ", "1", 5, 2));
    d.showDialog();
    return d;
  }

  /**
   * Index 0 is the name option and index 1, "ID", is preselected; type 57 adds 2 to the index,
   * giving kind 2 for a name and kind 3 for an ID.
   */
  public static GameDialog createFindSellerDialog() {
    GameDialog d = new GameDialog(57, "Tìm nhân vật bán ra ");
    d.append(new TextField("", "", 20, 0));
    ChoiceGroup g;
    (g = new ChoiceGroup("Nhập tên hoặc Id nhân vật: ", 1)).append("Tên", (Image)null);
    g.setSelectedIndex(g.append("ID", (Image)null), true);
    d.append(g);
    d.showDialog();
    return d;
  }

  /**
   * The name option (index 0) is preselected; type 29 maps index 0 to mode 2 and index 1 to mode
   * 1, converting the text through GameTables.parsePosition for the ID mode.
   */
  public static GameDialog createFindAlbumDialog() {
    GameDialog d = new GameDialog(29, "Tìm album ");
    d.append(new TextField("Nhập chủ nhân album: ", "", 20, 0));
    ChoiceGroup g;
    int nameIndex = (g = new ChoiceGroup((String)null, 1)).append("Tên", (Image)null);
    g.append("ID", (Image)null);
    g.setSelectedIndex(nameIndex, true);
    d.append(g);
    d.showDialog();
    return d;
  }

  /**
   * Type 22 has no case of its own, so the default branch sends the name as one string when it is
   * non-empty.
   */
  public static GameDialog createRenameCompanionDialog(String currentName) {
    return createSingleFieldDialog(22, "Sửa tên trân thú", "Nhập tên trân thú mới ", currentName, 12, 0);
  }

  /**
   * Returns null without building anything when SessionChecker.checkSession fails. The type 20
   * branch expects exactly three values, read from the two price fields and the quantity, and
   * sends them as ints with quantity fallback 1.
   */
  public static GameDialog createPurchaseDialog() {
    if (!SessionChecker.checkSession()) {
      return null;
    } else {
      GameDialog d = new GameDialog(20, "Purchase");
      d.append("Nhập đơn giá: ");
      d.append(new TextField(Unit.nameOfCode(11) + ":", "", 8, 2));
      d.append(new TextField(Unit.nameOfCode(13) + ":", "", 8, 2));
      d.append(new TextField("Nhập số lượng mua: ", "1", 3, 2));
      d.showDialog();
      return d;
    }
  }

  /**
   * The caller supplies the dialog type and the field length; the single field is NUMERIC.
   */
  public static GameDialog createSellPriceDialog(int defaultAmount, int type, int maxLength) {
    return createSingleFieldDialog(type, "Sở G.Dịch", "Nhập số lượng vật phẩm cung ứng (Hệ thống tự động bán theo mức gia cao nhất)", defaultAmount + "", maxLength, 2);
  }

  /**
   * The quantity field is only added when more than one item is available, so type 18 accepts two
   * or three values and uses a count of 1 when the third is absent.
   */
  public static GameDialog createSellListingDialog(int maxCount) {
    if (!SessionChecker.checkSession()) {
      return null;
    } else {
      GameDialog d = new GameDialog(18, "Bảng treo bán (Nhập tổng giá)");
      d.append(new TextField(Unit.nameOfCode(11) + "(Nhập tổng giá): ", "", 8, 2));
      d.append(new TextField(Unit.nameOfCode(13) + "(Nhập tổng giá): ", "", 8, 2));
      if (maxCount > 1) {
        d.append(new TextField(GameUtils.fillPlaceholder("Nhập số lượng vật phẩm (Nhiều nhất %U cái): ", maxCount + ""), maxCount + "", 2, 2));
      }

      d.append("Chú ý: Giá treo bán là tổng giá đạo cụ, không phải đơn giá, nhập thận trọng!");
      d.showDialog();
      return d;
    }
  }

  /**
   * Type 17 sends the keyword as a string and reports result 16 to the owner instead of the usual
   * 30.
   */
  public static GameDialog createSearchItemDialog(String keyword) {
    return createSingleFieldDialog(17, "Sở G.Dịch", "Nhập từ khóa vật phẩm cần tìm ", keyword, 20, 0);
  }

  /**
   * Type 16 has no case of its own and goes through the default branch, which ignores an empty
   * name.
   */
  public static GameDialog createStallNameDialog(String currentName) {
    return createSingleFieldDialog(16, "Bày bán", "Hãy nhập tên bày bán", currentName, 32, 0);
  }

  /**
   * Price field, a currency choice and, when maxCount exceeds 1, a quantity field. Type 13 maps
   * choice 0 to code 11 and 1 to code 13, ignores a price of 0 or less, and sends currency, price
   * and count in that order.
   */
  public static GameDialog createSaleDialog(int price, int maxCount) {
    GameDialog d = new GameDialog(13, "Bảng bày bán bán ra");
    d.append(new TextField("Nhập đơn giá: ", price + "", 8, 2));
    ChoiceGroup g;
    int v = (g = new ChoiceGroup((String)null, 1)).append(Unit.nameOfCode(11), (Image)null);
    g.setSelectedIndex(v, true);
    g.append(Unit.nameOfCode(13), (Image)null);
    d.append(g);
    if (maxCount > 1) {
      d.append(new TextField(GameUtils.fillPlaceholder("Nhập số lượng vật phẩm (Tối đa %U cái): ", maxCount + ""), maxCount + "", 2, 2));
    }

    d.showDialog();
    return d;
  }

  /**
   * One NUMERIC field prefilled with the maximum; type 14 sends it with fallback 1 when non-empty.
   */
  public static GameDialog createBuyQuantityDialog(String itemName, int maxAmount) {
    GameDialog d = new GameDialog(14, "Bảng vật phẩm tiệm mua vào ");
    d.append(new TextField(GameUtils.fillPlaceholders("Nhập số lượng vật phẩm mua [%U] (Tối đa %U cái): ", new String[]{itemName, maxAmount + ""}), maxAmount + "", 2, 2));
    d.showDialog();
    return d;
  }

  /**
   * Any currency above zero preselects the second option (code 13), otherwise the first (code 11);
   * type 15 sends currency then price.
   */
  public static GameDialog createEditPriceDialog(int currency, int price) {
    GameDialog d = new GameDialog(15, "Sửa đơn giá");
    d.append(new TextField("Nhập đơn giá: ", price + "", 8, 2));
    ChoiceGroup g;
    (g = new ChoiceGroup((String)null, 1)).append(Unit.nameOfCode(11), (Image)null);
    g.append(Unit.nameOfCode(13), (Image)null);
    g.setSelectedIndex(currency > 0 ? 1 : 0, true);
    d.append(g);
    d.showDialog();
    return d;
  }

  /**
   * Opens a private chat (channel 5) with the given unit; a null unit opens nothing.
   */
  public static GameDialog openChat(Unit u, boolean fromQuest) {
    if (u == null) {
        return null;
    } else {
        return createChatDialog(5, u, fromQuest);
    }
  }

  /**
   * Channel 5 with a recent partner goes straight to a private chat with the first recent entry.
   * Otherwise -1 means the last used channel, and 5 or 6 fall back to channel 2; for example a
   * saved channel of 6 opens channel 2.
   */
  public static GameDialog openChatChannel(int channel, boolean fromQuest) {
    if (channel == 5 && ChatMessage.recent.size() > 0) {
        return openChat((Unit)ChatMessage.recent.elementAt(0), fromQuest);
    } else {
        if (channel == -1) {
            channel = chatChannel;
        }

        if (channel == 6 || channel == 5) {
            channel = 2;
        }

        return createChatDialog(channel, (Unit)null, fromQuest);
    }
  }

  /**
   * Builds the chat form by hand rather than through showDialog: it gets Send instead of OK, the
   * three insert commands, the nation command only for players with a nation, and Back. The
   * channel is stored in chatChannel before any check, so even a private chat that returns null
   * changes it.
   */
  private static final GameDialog createChatDialog(int channel, Unit target, boolean closeMenus) {
    if (closeMenus) {
      MenuScreen.closeAll();
    }

    GameDialog dialog = new GameDialog(4);
    chatChannel = channel;
    dialog.target = target;
    String title = "";
    switch(channel) {
    case 1:
      title = "T.Giới";
      break;
    case 2:
      title = "K.Vực";
      break;
    case 3:
      title = "Quốc gia";
      break;
    case 4:
      title = "Đội";
      break;
    case 5:
      // For a private chat the title uses the target's alias when one is set, otherwise its name.
      if (dialog.target != null) {
        String name = dialog.target.getName();
        if (!MathUtil.isEmpty(dialog.target.getAlias())) {
          name = dialog.target.getAlias();
        }

        title = name;
      }
      break;
    case 7:
      title = "Liên bang";
      break;
    default:
      break;
    }

    dialog.setTitle(GameUtils.fillPlaceholder("Gửi chat %U", "-" + title));
    String buf = chatBuffer;
    // Saved text of 120 characters or more is dropped so that the default fits the 120-character
    // input field.
    if (buf != null && buf.length() >= 120) {
      buf = "";
    }

    dialog.inputField = new TextField("Nhập", buf, 120, 0);
    dialog.append(dialog.inputField);
    dialog.addCommand(dialog.sendCommand);
    String[] items = null;
    ChoiceGroup g = null;
    int selected = 0;
    // Public channels show a choice of five channel names; the switch maps channel 1, 2, 3, 4 and
    // 7 to indexes 0 to 4, and any other channel to 0.
    if (channel != 5) {
      items = new String[]{"T.Giới", "K.Vực", "Quốc gia", "Đội", "Liên bang"};
      g = new ChoiceGroup("Chọn kênh chat: ", 1, items, (Image[])null);
      switch(chatChannel) {
      case 1:
        selected = 0;
        break;
      case 2:
        selected = 1;
        break;
      case 3:
        selected = 2;
        break;
      case 4:
        selected = 3;
        break;
      case 7:
        selected = 4;
        break;
      default:
        selected = 0;
      }

      // Keeps the index inside the five-item array even if the mapping above changes.
      selected = selected >= items.length ? 0 : selected;
    } else {
      // A private chat needs a target; without one the dialog is dropped before being shown.
      if (target == null) {
        return null;
      }

      // Private chats list the recent partners as given by ChatMessage.reorderRecent, each
      // labelled "alias(name)" when an alias exists, and preselect the target's position in that
      // list.
      Vector recents = ChatMessage.reorderRecent(target);
      g = new ChoiceGroup("Chọn đối tượng PM: ", 1);

      for(int i = 0; i < recents.size(); ++i) {
        Unit u = (Unit)recents.elementAt(i);
        String n = u.getName();
        if (!MathUtil.isEmpty(u.getAlias())) {
          n = u.getAlias() + "(" + u.getName() + ")";
        }

        g.append(n, (Image)null);
      }

      selected = ChatMessage.indexOf(target, recents);
    }

    g.setSelectedIndex(selected, true);
    dialog.append(g);
    dialog.addCommand(dialog.addIconCommand);
    dialog.addCommand(dialog.addItemCommand);
    dialog.addCommand(dialog.addTaskCommand);
    if (AccountManager.player != null && AccountManager.player.getNationId() > 0) {
      dialog.addCommand(dialog.addNationCommand);
    }

    // Back is added last; setCommandListener and makeCurrent then do what showDialog would do for
    // other dialogs.
    dialog.addCommand(dialog.backCommand);
    dialog.setCommandListener(dialog);
    dialog.makeCurrent();
    return dialog;
  }

  /**
   * All four arrays must have the same length; otherwise null is returned before a dialog is
   * constructed, so the existing session packet is left in place.
   */
  private static GameDialog createMultiFieldDialog(int type, String title, String[] prompts, String[] defaults, int[] maxLengths, int[] constraints) {
    if (prompts.length == defaults.length && prompts.length == maxLengths.length && prompts.length == constraints.length) {
      GameDialog d = new GameDialog(type, title);

      for(int i = 0; i < prompts.length; ++i) {
        d.append(new TextField(prompts[i], defaults[i], maxLengths[i], constraints[i]));
      }

      d.showDialog();
      return d;
    } else {
      return null;
    }
  }

  /**
   * Wraps one prompt, default, length and constraint into one-element arrays for
   * createMultiFieldDialog.
   */
  public static GameDialog createSingleFieldDialog(int type, String title, String prompt, String defaultValue, int maxLength, int constraint) {
    return createMultiFieldDialog(type, title, new String[]{prompt}, new String[]{defaultValue}, new int[]{maxLength}, new int[]{constraint});
  }

  /**
   * NUMERIC field of 3 characters for a rate of 0 to 100; type 24 has no case of its own, so the
   * default branch sends the text as a string.
   */
  public static GameDialog createTaxDialog(int currentRate) {
    GameDialog d = new GameDialog(24, "Sửa thuế suất");
    d.append(new TextField("Thuế suất quốc gia (0-100)", "" + currentRate, 3, 2));
    appendNote(d, "Giá tiêu phí quốc gia:  Giá cũ+Giá cũ×Thuế quốc gia×Chiết khấu=Tổng giá\nVí dụ:  Thuế quốc gia 80%, đạo cụ quý tộc mua giá cũ 100 thì 100 (Giá cũ)+100 (Giá cũ)×80%(Thuế)×50%(Chiết khấu) =140 (Tổng giá) Trong đó 40 là thuế nộp vào quốc khố \nChiết khấu các giai cấp:  \nKhông là bá tánh 100%\nBá tánh thường 75%\nQuý tộc 50%\nLãnh chủ 20%\nTử tước 15%\nBá tước 10%\nTướng quân và các giai cấp cao hơn chỉ cần trả giá gốc");
    d.showDialog();
    return d;
  }

  /**
   * Shared OK handler for single-number dialogs: exactly one value is required, text
   * MathUtil.toInt cannot read becomes the fallback (for example "abc" with fallback 1 sends 1),
   * and the dialog closes with result 30.
   */
  private void handleCommand(Command cmd, int defaultValue) {
    if (cmd == this.okCommand) {
      String[] values;
      if ((values = GameUtils.readFormValues(this)).length != 1) {
        return;
      }

      int value = MathUtil.toInt(values[0], defaultValue);
      session.writeInt(value);
      this.closeToDefault();
    } else if (cmd == this.backCommand) {
      this.closeDialog();
    }

  }

  /**
   * Type 63 goes through handleCommand with fallback 0; the note is appended after the dialog is
   * already shown.
   */
  public static GameDialog createSpecialCommandDialog() {
    GameDialog dialog = createSingleFieldDialog(63, "Dùng Chỉ Lệnh Thư", "Nhập số lượng Chỉ Lệnh Thư (Số)", "", 12, 2);
    appendNote(dialog, "Quốc gia thông qua nhiệm vụ có thể nhận độ Phồn Vinh, sẽ căn cứ vào số lượng Chỉ Lệnh Thư mà mi nhập vào để tăng lên, tối đa có thể tăng 200%. Hiệu ứng tăng duy trì 24 giờ.");
    return dialog;
  }

  /**
   * Type 3 sends the trimmed name only if it is non-empty and passes GameUtils.isSafeName.
   */
  public static GameDialog createCharacterDialog(String defaultValue) {
    return createSingleFieldDialog(3, "Tạo nhân vật", "Hãy nhập tên nhân vật (2~12 kí tự) ", defaultValue, 12, 0);
  }

  /**
   * A null default becomes "" before the field is built; type 21 checks isSafeName before sending.
   */
  public static GameDialog createNationDialog(String title, String defaultValue) {
    if (defaultValue == null) {
      defaultValue = "";
    }

    return createSingleFieldDialog(21, title, "Nhập tên quốc gia", defaultValue, 12, 0);
  }

  /**
   * Type 40 redeems the text as a voucher instead of writing it into the session.
   */
  public static GameDialog createInputDialog(String prompt) {
    return createSingleFieldDialog(40, "Nhập", prompt, "", 30, 0);
  }

  /**
   * Type 1 stores user name and password into AccountManager and reports result 31; nothing is
   * written to the session.
   */
  public static GameDialog createLoginDialog(String defaultUser, String defaultPass) {
    GameDialog d = new GameDialog(1, "Đăng nhập");
    d.append(new TextField("Tên user", defaultUser, 32, 0));
    d.append(new TextField("Mật mã", defaultPass, 32, 0));
    d.showDialog();
    return d;
  }

  /**
   * The "BUG" option (index 0) is preselected; type 10 sends the selected index as an int and then
   * the issue label, and needs both to be non-empty.
   */
  public static GameDialog createContactSupportDialog() {
    GameDialog d = new GameDialog(10, "Liên hệ CS");
    d.append(new TextField("Nhãn vấn đề: ", "", 100, 0));
    int v;
    ChoiceGroup g;
    v = (g = new ChoiceGroup((String)null, 1)).append("BUG", (Image)null);
    g.append("Kiến nghị", (Image)null);
    g.setSelectedIndex(v, true);
    d.append(g);
    d.showDialog();
    return d;
  }

  /**
   * Mode 3 preselects "ID" instead of the name; type 9 sends the text and then mode 2 for a name
   * or mode 3 for an ID.
   */
  public static GameDialog createRecipientDialog(String defaultAddressee, int mode) {
    GameDialog d = new GameDialog(9, "Người nhận");
    d.append(new TextField("Nhập người nhận: ", defaultAddressee, 20, 0));
    ChoiceGroup g;
    (g = new ChoiceGroup((String)null, 1)).append("Tên", (Image)null);
    g.append("ID", (Image)null);
    int selected = 0;
    if (mode == 3) {
      selected = 1;
    }

    g.setSelectedIndex(selected, true);
    d.append(g);
    d.showDialog();
    return d;
  }

  public static GameDialog createMailContentDialog(String content) {
    return createSingleFieldDialog(8, "Nội dung thư", "Nhập nội dung: ", content, 100, 0);
  }

  /**
   * Two NUMERIC fields of up to 20 characters for the amounts of currency codes 11 and 13; type 7
   * sends them as two ints.
   */
  public static GameDialog createGiftDialog(int gold, int silver) {
    return createMultiFieldDialog(7, "Tặng tiền", new String[]{GameUtils.fillPlaceholder("Nhập %U", Unit.nameOfCode(11) + ":"), GameUtils.fillPlaceholder("Nhập %U", Unit.nameOfCode(13) + ":")}, new String[]{gold + "", silver + ""}, new int[]{20, 20}, new int[]{2, 2});
  }

  /**
   * Same layout as the gift dialog; type 6 sends the two amounts as ints.
   */
  public static GameDialog createPaymentDialog(int gold, int silver) {
    return createMultiFieldDialog(6, "Tiền trả phí", new String[]{GameUtils.fillPlaceholder("Nhập %U", Unit.nameOfCode(11) + ":"), GameUtils.fillPlaceholder("Nhập %U", Unit.nameOfCode(13) + ":")}, new String[]{gold + "", silver + ""}, new int[]{20, 20}, new int[]{2, 2});
  }

  /**
   * Defaults come from AccountManager.label and hint, the same fields that the login and register
   * branches fill.
   */
  public static GameDialog createRegisterDialog() {
    GameDialog d = new GameDialog(2, "Đăng kí");
    d.append(new TextField("Nhập tên user (6~32 kí tự)", AccountManager.label, 32, 0));
    d.append(new TextField("Nhập mật mã (6~32 kí tự)", AccountManager.hint, 32, 0));
    d.showDialog();
    return d;
  }

  /**
   * The prompts show the caps 100 and 100000, but type 25 sends both fields as strings without
   * checking them.
   */
  public static GameDialog createTaxCapDialog(int currentCap, int currentTax) {
    return createMultiFieldDialog(25, "Sửa thuế nhập cảnh ", new String[]{GameUtils.fillPlaceholders("%U (Tối đa %U): ", new String[]{Unit.nameOfCode(11), "100"}), GameUtils.fillPlaceholders("%U (Tối đa %U): ", new String[]{Unit.nameOfCode(13), "100000"})}, new String[]{currentCap + "", currentTax + ""}, new int[]{10, 10}, new int[]{2, 2});
  }

  /**
   * NUMERIC field of up to 6 digits; type 52 has no case of its own, so the default branch sends
   * the code as a string.
   */
  public static GameDialog createSecurityCodeSetupDialog() {
    GameDialog d = new GameDialog(52, "Cài khóa an toàn");
    d.append(new TextField("Hãy nhập mật mã khóa an toàn (4~6 số)", "", 6, 2));
    appendNote(d, "Cài mã an toàn cần đăng kí số điện thoại hoặc email trước \nKhóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\nMỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\nVí dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
    d.showDialog();
    return d;
  }

  /**
   * Old and new codes; type 53 sends them as two strings.
   */
  public static GameDialog createSecurityCodeChangeDialog() {
    GameDialog d = new GameDialog(53, "Sửa khóa an toàn");
    d.append(new TextField("Nhập mật mã khóa an toàn cũ ", "", 6, 2));
    d.append(new TextField("Nhập mật mã khóa an toàn mới (4~6 số)", "", 6, 2));
    appendNote(d, "Khóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\nMỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\nVí dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
    d.showDialog();
    return d;
  }

  /**
   * Type 54 goes through the default branch, sending the code as a string.
   */
  public static GameDialog createSecurityCodeRemoveDialog() {
    GameDialog d = new GameDialog(54, "Hủy khóa an toàn ");
    d.append(new TextField("Nhập mật mã khóa an toàn", "", 6, 2));
    appendNote(d, "Sau khi hủy khóa an toàn, các nhân vật tiến hành mọi thao tác đều không bị khóa an toàn hạn chế.");
    d.showDialog();
    return d;
  }

  /**
   * Type 56 goes through the default branch, sending the code as a string.
   */
  public static GameDialog createSecurityCodeLockDialog() {
    GameDialog d = new GameDialog(56, "Khóa an toàn");
    d.append(new TextField("Nhập mật mã khóa an toàn", "", 6, 2));
    appendNote(d, "Tài khoản đã cài khóa an toàn, phải nhập mã an toàn mới có thể tiếp tục thao tác.\nChú ý: Tài khoản hủy đăng kí số điện thoại hoặc email sẽ tự động hủy khóa an toàn.");
    d.showDialog();
    return d;
  }

  /**
   * Shows the image decoded from the given bytes above the answer field. Refresh is added before
   * showDialog so that it appears together with OK and Back.
   */
  public static GameDialog createVerifyDialog(byte[] imageData) {
    GameDialog d = new GameDialog(64, "Kiểm chứng Mã Kiểm Chứng");
    Image img = GameUtils.loadImageWithPalette(imageData, (int[])null);
    d.append(new ImageItem("", img, 0, "(Trống)"));
    d.append(new TextField("Hãy nhập Mã Kiểm Chứng:", "", 30, 0));
    d.addCommand(d.refreshCommand);
    d.showDialog();
    return d;
  }
  /**
   * Type 67 sends the text even when empty, unlike the default branch, since clearing a note is
   * meaningful here.
   */
  public static GameDialog createNoteDialog() {
    GameDialog d = createSingleFieldDialog(67, "ghi chú bạn bè", "Hãy nhập ghi chú đối với người chơi này, không vượt quá 14 ký tự hoặc 7 chữ hoa", "", 14, 0);
    appendNote(d, "khi xoá nội dung ghi chú thì thông báo không thêm ghi chú với người chơi này.");
    return d;
  }

  // Handles the command stored by commandAction according to the dialog type.
  public void dispatchCommand() {
    // The command is taken and cleared first so each press is handled once; every branch below
    // then returns.
    Command c = this.pendingCommand;
    this.pendingCommand = null;
    Command pw;
    GameDialog s;
    MenuScreen menu;
    String text;
    String extra;
    String[] f;
    int paramOne;
    int paramTwo;
    byte kind;
    switch(this.type) {
    case 1:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        // Login needs exactly two values, otherwise the form just closes; both are trimmed and
        // stored and the owner gets result 31.
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        AccountManager.label = f[0].trim();
        AccountManager.hint = f[1].trim();
        this.closeAndNotify(31);
      } else if (c == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 2:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length < 2) {
          this.closeDialog();
          return;
        }

        // The name is stored before the password is checked, so an empty password leaves the new
        // name in AccountManager while the alert keeps the form open.
        AccountManager.label = f[0].trim();
        if (MathUtil.isEmpty(AccountManager.label)) {
          GameUtils.showAlert("Nội dung nhập không thể trống", s);
          return;
        }

        AccountManager.hint = f[1].trim();
        if (MathUtil.isEmpty(AccountManager.hint)) {
          GameUtils.showAlert("Nội dung nhập không thể trống", s);
          return;
        }

        this.closeAndNotify(32);
      } else if (c == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 3:
      pw = c;
      s = this;
      Object index = null;
      // The single value is read before the command is tested; a missing value leaves the form
      // open whichever command was pressed.
      if ((f = GameUtils.readFormValues(this)).length != 1 || (index = f[0]) == null) {
        return;
      }

      String name = ((String)index).trim();
      if (pw == s.okCommand) {
        // OK needs a non-empty name that passes isSafeName; a rejected name shows an alert and
        // keeps the form open.
        if (!name.equals("") && GameUtils.isSafeName(name)) {
          session.writeString(name);
          this.closeAndNotify(30);
        } else {
          GameUtils.showAlert("Không nhập kí tự không hợp lệ", s);
        }
      } else if (pw == s.backCommand) {
        session.writeString(name);
        s.closeDialog();
      }

      return;
    case 4:
      try {
        pw = c;
        s = this;
        if (c == this.sendCommand) {
          String[] fs;
          // Send needs exactly two values, the text and the channel or partner choice, and blank
          // text sends nothing.
          if ((fs = GameUtils.readFormValues(this)).length != 2 || (text = fs[0]) == null || text.trim().equals("")) {
            return;
          }

          ChoiceGroup cc;
          // Item 1 of the form is the choice group, since the input field was appended first.
          String targetLabel = (cc = (ChoiceGroup)this.get(1)).getString(cc.getSelectedIndex());
          Unit selectedTarget = null;
          int targetId = -1;
          String key;
          // Private chat resolves the selected label back to a unit; when no unit matches, the
          // target id stays -1.
          if (chatChannel == 5 && this.target != null) {
            selectedTarget = ChatMessage.findByName(this.target, targetLabel);
            if (selectedTarget != null) {
              targetId = selectedTarget.getId();
            }
          } else {
            // Public chat maps the selected label back to its channel number, the inverse of the
            // title switch in createChatDialog; an unknown label falls back to channel 2.
            key = targetLabel;
            if (targetLabel.equals("T.Giới")) {
              chatChannel = 1;
            } else if (key.equals("K.Vực")) {
              chatChannel = 2;
            } else if (key.equals("Quốc gia")) {
              chatChannel = 3;
            } else if (key.equals("Đội")) {
              chatChannel = 4;
            } else if (key.equals("Liên bang")) {
              chatChannel = 7;
            } else {
              chatChannel = 2;
            }
          }

          Unit player;
          if ((player = AccountManager.player) == null) {
            return;
          }

          // Each channel clears its own mask bit on the player before sending; a private message
          // also moves the partner into the recent list.
          switch(chatChannel) {
          case 1:
            player.removeMask(8);
            break;
          case 2:
            player.removeMask(16);
            break;
          case 3:
            player.removeMask(32);
            break;
          case 4:
            player.removeMask(64);
            break;
          case 5:
            player.removeMask(128);
            ChatMessage.addRecent(selectedTarget);
            break;
          case 7:
            player.removeMask(65536);
            break;
          default:
            break;
          }

          // The packet carries the channel, the text and the target id (-1 for public channels)
          // and is sent now or queued by PacketBuilder; the saved buffer is then emptied.
          PacketBuilder.sendOrQueue(PacketBuilder.encodeNamedOption(chatChannel, text, targetId));
          chatBuffer = "";
          this.closeAndNotify(30);
        } else if (c == this.addNationCommand) {
          // Appends the tag through appendChatText, so it is skipped when it would push the text
          // to 120 characters; the form stays open.
          this.appendChatText("<c>");
        } else if (pw == s.addItemCommand) {
          // Each insert command opens a menu with this dialog as handler and then closes the form
          // with result 30; closeAndNotify keeps the session, and the Callback methods reopen the
          // form with the chosen link appended.
          if ((menu = MenuScreen.openItemPrompt((byte)2, (MenuScreen)null, (Object)null)) != null) {
            menu.setHandler(this);
          }

          this.closeAndNotify(30);
        } else if (pw == s.addTaskCommand) {
          if ((menu = MenuScreen.create((byte)1, 12)) != null) {
            menu.setHandler(this);
          }

          this.closeAndNotify(30);
        } else if (pw == s.addIconCommand) {
          if ((menu = MenuScreen.openIconPrompt()) != null) {
            menu.setHandler(this);
          }

          this.closeAndNotify(30);
        } else if (pw == s.backCommand) {
          // Back saves the unsent text into chatBuffer so the next chat dialog starts with it.
          if (this.inputField != null) {
            chatBuffer = this.inputField.getString();
          }

          s.closeDialog();
        }
      } catch (Exception e) {
      }

      return;
    case 6:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        // Non-numeric text becomes 0 for both amounts.
        paramOne = MathUtil.toInt(f[0], 0);
        paramTwo = MathUtil.toInt(f[1], 0);
        session.writeInt(paramOne);
        session.writeInt(paramTwo);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 7:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        paramOne = MathUtil.toInt(f[0], 0);
        paramTwo = MathUtil.toInt(f[1], 0);
        session.writeInt(paramOne);
        session.writeInt(paramTwo);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 8:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          return;
        }

        text = f[0];
        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 9:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        text = f[0];
        paramOne = MathUtil.toInt(f[1], 0);
        // Choice index 0 becomes mode 2 and index 1 becomes mode 3; an ID must pass
        // GameTables.isLowerStart, otherwise an alert keeps the form open.
        switch(paramOne) {
        case 0:
          paramOne = 2;
          break;
        case 1:
          if (!GameTables.isLowerStart(text)) {
            GameUtils.showAlert("Không có ID này", s);
            return;
          }
          paramOne = 3;
          break;
        default:
          break;
        }

        session.writeString(text);
        session.writeInt(paramOne);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 10:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        // Both the choice index and the label must be non-empty, otherwise nothing is sent and the
        // form stays open.
        if ((text = f[1]) != null && !text.equals("")) {
          paramOne = MathUtil.toInt(text, 0);
          if ((text = f[0]) != null && !text.equals("")) {
            session.writeInt(paramOne);
            session.writeString(text);
            this.closeAndNotify(30);
          }
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 13:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length < 2) {
          return;
        }

        // The currency choice index is mapped to its code: 0 to 11, 1 to 13.
        if ((text = f[1]) != null && !text.equals("")) {
          paramTwo = Integer.parseInt(text);
          switch(paramTwo) {
          case 0:
            paramTwo = 11;
            break;
          case 1:
            paramTwo = 13;
          }

          paramOne = MathUtil.toInt(f[0], 0);
          // A price of 0 or less, or a given count of 0 or less, sends nothing and leaves the form
          // open; without a third field the count is 1.
          if (paramOne > 0) {
            int count = 1;
            if (f.length == 3) {
              count = MathUtil.toInt(f[2], 0);
              if (count <= 0) {
                return;
              }
            }

            session.writeInt(paramTwo);
            session.writeInt(paramOne);
            session.writeInt(count);
            this.closeAndNotify(30);
          }
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 14:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          return;
        }

        if ((text = f[0]) != null && !text.equals("")) {
          // Non-empty text that is not a number becomes 1.
          paramOne = MathUtil.toInt(text, 1);
          session.writeInt(paramOne);
          this.closeAndNotify(30);
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 15:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        if ((text = f[1]) != null && !text.equals("")) {
          paramTwo = Integer.parseInt(text);
          switch(paramTwo) {
          case 0:
            paramTwo = 11;
            break;
          case 1:
            paramTwo = 13;
          }

          text = f[0];
          if (text != null && !text.trim().equals("")) {
            // Blank price text sends nothing; unreadable non-blank text becomes 1.
            paramOne = MathUtil.toInt(text, 1);
            session.writeInt(paramTwo);
            session.writeInt(paramOne);
            this.closeAndNotify(30);
          }
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 17:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          return;
        }

        text = f[0];
        session.writeString(text);
        this.closeAndNotify(16);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 18:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length < 2) {
          return;
        }

        // Missing or unreadable prices become 0 and the count falls back to 1; the owner gets
        // result 17.
        paramOne = MathUtil.toInt(f[0], 0);
        paramTwo = MathUtil.toInt(f[1], 0);
        int count = 1;
        if (f.length == 3) {
          count = MathUtil.toInt(f[2], 1);
        }

        session.writeInt(paramOne);
        session.writeInt(paramTwo);
        session.writeInt(count);
        this.closeAndNotify(17);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 19:
    case 26:
      // Types 19 and 26 send one int with fallback 1.
      this.handleCommand(c, 1);
      return;
    case 20:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 3) {
          return;
        }

        // Exactly three values are required; the owner gets result 19.
        paramOne = MathUtil.toInt(f[0], 0);
        paramTwo = MathUtil.toInt(f[1], 0);
        int amount = MathUtil.toInt(f[2], 1);
        session.writeInt(paramOne);
        session.writeInt(paramTwo);
        session.writeInt(amount);
        this.closeAndNotify(19);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 21:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          this.closeDialog();
          return;
        }

        index = null;
        // Blank text leaves the form open; non-blank text must pass isSafeName before it is sent.
        if ((text = f[0]) != null && !text.trim().equals("")) {
          if (!GameUtils.isSafeName(text)) {
            GameUtils.showAlert("Không nhập kí tự không hợp lệ", s);
            return;
          }

          session.writeString(text);
          this.closeAndNotify(30);
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 25:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        text = f[0];
        extra = f[1];
        session.writeString(text);
        session.writeString(extra);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 29:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        if ((text = f[0]) != null && !text.equals("")) {
          String numberStr = f[1];
          if (numberStr != null && !numberStr.equals("")) {
            // Index 0 becomes mode 2 with the text sent as typed; index 1 becomes mode 1 with the
            // text replaced by the string form of GameTables.parsePosition(text, player id).
            paramOne = MathUtil.toInt(numberStr, 0);
            switch(paramOne) {
            case 0:
              paramOne = 2;
              break;
            case 1:
              paramOne = 1;
              text = "" + GameTables.parsePosition(text, AccountManager.getPlayerId());
            }

            session.writeInt(paramOne);
            session.writeString(text);
            this.closeAndNotify(30);
          }
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 30:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          return;
        }

        paramOne = MathUtil.toInt(f[0], 0);
        paramTwo = MathUtil.toInt(f[1], 0);
        session.writeInt(paramOne);
        session.writeInt(paramTwo);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 31:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          this.closeDialog();
          return;
        }

        // The quantity falls back to 1 when the text is not a number.
        session.writeInt(MathUtil.toInt(f[0], 1));
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 32:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        text = f[0];
        extra = f[1];
        session.writeInt(MathUtil.toInt(text, 0));
        session.writeInt(MathUtil.toInt(extra, 0));
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 35:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        // Sends the selected building index and then the selected phrase index.
        session.writeInt(MathUtil.toInt(f[0], 0));
        session.writeInt(MathUtil.toInt(f[1], 0));
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 36:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        text = f[0];
        // The index plus 1 gives kind 1 for an ID or 2 for a name; an ID that fails isLowerStart
        // is refused with an alert.
        kind = (byte)(MathUtil.toInt(f[1], 0) + 1);
        if (kind == 1 && !GameTables.isLowerStart(text)) {
          GameUtils.showAlert("Không có ID này", s);
          return;
        }

        session.writeByte(kind);
        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 37:
      // Type 37 sends one int with fallback 0.
      this.handleCommand(c, 0);
      return;
    case 40:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length < 1 || (text = f[0]) == null || text.equals("")) {
          return;
        }

        // The form closes and the owner gets result -1 before the voucher is tried; on success the
        // MenuItem payload is unflagged and the owner gets 35 as well.
        this.closeAndNotify(-1);
        if (AccountManager.redeemVoucher(text)) {
          if (this.payload != null && this.payload instanceof MenuItem) {
            MenuItem mi = (MenuItem)this.payload;
            mi.flagged = false;
          }

          this.notifyOwner(35);
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 41:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        session.writeString(f[0]);
        session.writeString(f[1]);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 42:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          this.closeDialog();
          return;
        }

        text = f[0];
        // Names that AccountManager.isGuestName accepts are refused with an alert and the form
        // stays open.
        if (AccountManager.isGuestName(text)) {
          GameUtils.showAlert("Tên nhân vật không đúng quy tắc ", s);
          return;
        }

        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 43:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        text = f[0];
        extra = f[1];
        // Account names that AccountManager.isGdCode accepts are refused with an alert.
        if (AccountManager.isGdCode(text)) {
          GameUtils.showAlert("Nhập tài khoản khách không hợp lệ ", s);
          return;
        }

        session.writeString(text);
        session.writeString(extra);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 44:
    case 58:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          this.closeDialog();
          return;
        }

        text = f[0];
        StringBuffer message = new StringBuffer();
        // Only phone dialogs (type 44) are validated; validatePhone fills the message shown in the
        // alert.
        if (this.type == 44 && !MathUtil.validatePhone(text, message)) {
          GameUtils.showAlert(message.toString(), s);
        } else {
          session.writeString(text);
          this.closeAndNotify(30);
        }
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 45:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        text = f[0];
        extra = f[1];
        session.writeString(text);
        session.writeString(extra);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 46:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          this.closeDialog();
          return;
        }

        text = f[0];
        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 47:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        session.writeString(f[0]);
        session.writeString(f[1]);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 48:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        session.writeString(f[0]);
        session.writeString(f[1]);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 49:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 4) {
          this.closeDialog();
          return;
        }

        text = f[0];
        String oldPass = f[1];
        String newPass = f[2];
        String confirm = f[3];
        // Checks run in order and the first failure shows its alert: account, old and new password
        // non-empty; account and old password equal to the stored label and hint; new length 6 to
        // 32 (for example "abc" fails); confirmation equal; new differs from old.
        if (MathUtil.isEmpty(text) || MathUtil.isEmpty(oldPass) || MathUtil.isEmpty(newPass)) {
          GameUtils.showAlert("Số tài khoản, mật khẩu không thể để trống", s);
          return;
        }

        if (!text.equals(AccountManager.label) || !oldPass.equals(AccountManager.hint)) {
          GameUtils.showAlert("Vui lòng nhập tên người dùng và mật khẩu chính xác", s);
          return;
        }

        if (newPass.length() < 6 || newPass.length() > 32) {
          GameUtils.showAlert("Nhập mật mã (6~32 kí tự)", s);
          return;
        }

        if (!newPass.equals(confirm)) {
          GameUtils.showAlert("2 lần mật khẩu nhập vào không phù hợp", s);
          return;
        }

        if (newPass.equals(oldPass)) {
          GameUtils.showAlert("Vui lòng nhập mật khẩu khác", s);
          return;
        }

        // Only account, old and new password are sent; the confirmation stays local.
        session.writeString(text);
        session.writeString(oldPass);
        session.writeString(newPass);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 51:
      // Type 51 sends one int with fallback 0.
      this.handleCommand(c, 0);
      return;
    case 53:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length < 2) {
          return;
        }

        text = f[0];
        extra = f[1];
        session.writeString(text);
        session.writeString(extra);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 57:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 2) {
          this.closeDialog();
          return;
        }

        // The index plus 2 gives kind 2 for a name or 3 for an ID, written before the text.
        kind = (byte)(MathUtil.toInt(f[1], 0) + 2);
        session.writeByte(kind);
        session.writeString(f[0]);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    case 63:
      // Type 63 sends one int with fallback 0.
      this.handleCommand(c, 0);
      return;
    case 64:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          return;
        }

        text = f[0];
        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.refreshCommand) {
        // Refresh and Back both close through closeDialog, which sets bit 1 and nulls the session;
        // the extra bit, 4 for Refresh and 2 for Back, tells the caller which was pressed.
        this.closeDialog();
        this.setFlag(true, 4);
      } else if (pw == s.backCommand) {
        this.closeDialog();
        this.setFlag(true, 2);
      }

      return;
    case 67:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        if ((f = GameUtils.readFormValues(this)).length != 1) {
          return;
        }

        text = f[0];
        // The note is sent even when empty.
        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    default:
      pw = c;
      s = this;
      if (c == this.okCommand) {
        // Types without a case send their first value as a string, and only when it is non-empty.
        if ((f = GameUtils.readFormValues(this)).length < 1 || (text = f[0]) == null || text.equals("")) {
          return;
        }

        session.writeString(text);
        this.closeAndNotify(30);
      } else if (pw == s.backCommand) {
        s.closeDialog();
      }

      return;
    }

  }

  /**
   * Cancel path: shows GameCanvas again, marks the dialog done so awaitSession stops, and nulls
   * the session so the waiter gets null; the owner gets result 29.
   */
  protected final void closeDialog() {
    GameMIDlet.display.setCurrent(GameCanvas.instance);
    this.setFlag(true, 1);
    activeDialog = null;
    session = null;
    this.notifyOwner(29);
  }

  /**
   * Submit path: like closeDialog but keeps the session, so awaitSession returns the packet just
   * filled; the owner gets the given code.
   */
  private void closeAndNotify(int i) {
    GameMIDlet.display.setCurrent(GameCanvas.instance);
    this.setFlag(true, 1);
    activeDialog = null;
    this.notifyOwner(i);
  }

  /**
   * Closes with the usual submit code 30.
   */
  protected final void closeToDefault() {
    this.closeAndNotify(30);
  }

  /**
   * A dialog without an owner just closes without reporting.
   */
  private void notifyOwner(int i) {
    if (this.owner != null) {
      this.owner.handleResult(i);
    }
  }

  /**
   * Only records the command; a second press before dispatchCommand runs replaces the first.
   */
  public void commandAction(Command c, Displayable s) {
    this.pendingCommand = c;
  }

  public void itemStateChanged(Item a) {
  }

  /**
   * Appends only when the result stays below 120 characters: with 117 characters already typed, a
   * 3-character tag gives 117 < 117, false, so nothing is added. Empty text or a dialog without an
   * input field is ignored.
   */
  private final void appendChatText(String text) {
    if (MathUtil.isEmpty(text)) {
        return;
    } else if (this.inputField == null) {
        return;
    } else {
        String buf = this.inputField.getString();
        if (buf.length() < 120 - text.length()) {
            this.inputField.setString(buf + text);
        }
    }
  }

  public final void makeCurrent() {
    // A different dialog still marked active is flagged done, so its awaitSession loop ends and
    // takeSession checks the type of whichever packet is now current.
    if (activeDialog != null && activeDialog != this) {
        activeDialog.setFlag(true, 1);
    }

    activeDialog = this;
    GameMIDlet.display.setCurrent(this);
  }

  /**
   * Inserts a link to the quest into the chat text and brings the chat form back to the screen.
   */
  public final void appendEntryText(Quest3 entry) {
    if (entry == null) {
      return;
    } else {
      this.appendChatText(ColorText.questLink(entry.getId()));
      this.makeCurrent();
    }
  }

  /**
   * Without an item a message is shown and the form is not reopened; otherwise the item link is
   * inserted and the form is shown again.
   */
  public final void appendItemDetail(Card item) {
    if (item == null) {
      MenuScreen.showMessage("Bạn chưa chọn vật phẩm thao tác!");
    } else {
      this.appendChatText(ColorText.itemLink(item.category));
      this.makeCurrent();
    }
  }

  /**
   * Handles results from the menus the chat dialog opened, keyed by menu index: 37 and 96 go to
   * ActionDispatcher with this dialog as context.
   */
  public final void onEvent(MenuScreen src, int param) {
    switch(src.getIndex()) {
    case 37:
      ActionDispatcher.dispatchOp(src, param, this);
      break;
    case 96:
      ActionDispatcher.handleItemUse(src, param, this);
      break;
    case 106:
      // For menu 106, param 1 only returns to the form; param 0 inserts an icon link for the
      // selected row of list component 10601 and then returns.
      if (param == 1) {
        src.markDirty();
        this.makeCurrent();
      } else if (param == 0) {
        ListMenu extra;
        if ((extra = (ListMenu)src.getComponentById(10601)) != null) {
          src.markDirty();
          this.appendChatText(ColorText.iconLink(extra.selectedIndex));
          this.makeCurrent();
        }
      }
    }

  }

  /**
   * Callback completion only marks the menu screen for redraw.
   */
  public final void finish(MenuScreen screen) {
    screen.markDirty();
  }

  /**
   * Start values: no active dialog or session, chat channel 2 and an empty chat buffer.
   */
  public static void cinitclone() {
    activeDialog = null;
    session = null;
    chatChannel = 2;
    chatBuffer = "";
  }

  /**
   * Unlike cinitclone this leaves channel 0 and a null buffer, so a chat opened with channel -1
   * afterwards gets an empty title, the first channel preselected and an input field with no
   * default text.
   */
  public static void clears() {
    activeDialog = null;
    session = null;
    chatChannel = 0;
    chatBuffer = null;
  }
}
