/*
 * Builds and runs the game client's modal input forms: static factory methods create a FormScreen
 * with a numeric mode, add text fields, choice groups and notes, attach commands and put it on the
 * display. Every constructor call replaces the shared static sessionData packet with a new Packet
 * for that mode. commandAction only records the chosen command. onFormCommand later reads the
 * field values, checks them, writes them into sessionData according to the mode, and closes
 * through closeForm or closeAndGo. Both close paths hand the display back to MainCanvas, set flag
 * 1 and report a result code to the bound parent MenuScreen. waitForForm runs canvas frames until
 * flag 1 appears, then returns the packet.
 */
package app.ui;

import c.com.hz.GameMIDlet;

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
 * Extends lib.Form and listens to its own commands. The onQuestSelected, onItemSelected and
 * onPanelAction callbacks let picker panels opened from the chat form pass a chosen quest, item or
 * icon back into its input field.
 */
public class FormScreen extends Form implements Session, CommandListener, ItemStateListener {
   /**
    * MIDP command type 4 is OK, with priority 1. The label comes from the Strings table.
    */
   Command okCommand = new Command(Strings.get(23), 4, 1);
   /**
    * Created in the constructor with MIDP type 2 (BACK). Almost every mode's branch in
    * onFormCommand closes the form through closeForm when this command arrives.
    */
   Command backCommand;
   private Command sendCommand;
   private Command addIconCommand;
   private Command addItemCommand;
   private Command addMissionCommand;
   private Command addCountryCommand;
   private Command refreshCommand;
   Command uploadCommand;
   /**
    * The form most recently passed to show(). show() marks the previous one as closed, and
    * closeForm and closeAndGo set this back to null.
    */
   public static FormScreen current;
   /**
    * Picks both the branch taken in onFormCommand and the argument given to the Packet that the
    * constructor creates.
    */
   public int mode;
   /**
    * Bit set read through hasFlag. Flag 1 means the form has closed and is what waitForForm polls.
    * The verification form also sets flag 2 on Back and flag 4 on refresh.
    */
   private int stateFlags;
   private MenuScreen parent;
   /**
    * Arbitrary object supplied by the caller. Only mode 40 reads it, and only when it is a Config.
    */
   private Object data;
   /**
    * One packet shared by all forms. Any new FormScreen replaces it, and closeForm sets it to
    * null, so getSessionData returns null after a cancel.
    */
   private static Packet sessionData;
   /**
    * Chat channel of the last chat form. It survives between forms, so openChatForm(-1) reopens
    * the same channel.
    */
   private static int chatType;
   private Unit target;
   private TextField inputField;
   /**
    * Unsent chat draft. It is saved when the chat form is left with Back, used as the next chat
    * form's initial text, and emptied after a successful send.
    */
   private static String chatText;
   /**
    * Written by commandAction and consumed exactly once by onFormCommand, which sets it back to
    * null before acting on it.
    */
   Command pendingCommand;

   static {
      // Registers the class with Static under 26, then resets the static fields to their starting
      // values.
      Static.regClass(26);
      cinitclone();
   }

   /**
    * Sets the given flag in stateFlags through Util.setBit. Callers use it to mark the form closed
    * (1) or to record how a verification form ended (2 or 4).
    */
   private void setFlag(boolean enabled, int flag) {
      this.stateFlags = Util.setBit(true, flag, this.stateFlags);
   }

   public final boolean hasFlag(int flag) {
      return Util.hasBit(flag, this.stateFlags);
   }

   /**
    * Stores the parent that notifyParent reports results to. Returns that parent's panel, or null
    * when no parent is given.
    */
   public final Panel bindParent(MenuScreen parent) {
      this.parent = parent;
      return parent != null ? parent.getPanel() : null;
   }

   public final void setData(Object data) {
      this.data = data;
   }

   /**
    * Hands out the shared packet only when it still exists (closeForm has not cleared it) and its
    * getType() equals the requested type. Before returning it, calls reset() on it so the caller
    * reads it fresh.
    */
   public static Packet getSessionData(int type) {
      if (sessionData == null) {
         return null;
      } else if (sessionData.getType() != type) {
         return null;
      } else {
         sessionData.reset();
         return sessionData;
      }
   }

   /**
    * Used only by buildChatForm, which sets the real title later. The form gets mode 4 and an
    * empty title.
    */
   private FormScreen(int unused) {
      this(4, "");
   }

   /**
    * Creates every command this form can show; factories add only the ones they need. Because this
    * constructor replaces sessionData, building any new form throws away whatever an earlier form
    * wrote and no caller has read yet.
    */
   public FormScreen(int mode, String title) {
      super(title);
      new Command("Bảng", 4, 1);
      new Command("Hủy", 3, 1);
      this.backCommand = new Command(Strings.get(4), 2, 1);
      this.sendCommand = new Command("Gửi", 4, 1);
      // The picker and refresh commands use MIDP type 2 (BACK) with priority 2. The send and
      // upload commands use type 4 (OK).
      this.addIconCommand = new Command("Thêm icon ", 2, 2);
      this.addItemCommand = new Command("Thêm Item", 2, 2);
      this.addMissionCommand = new Command("Thêm nhiệm vụ", 2, 2);
      this.addCountryCommand = new Command("Thêm quốc gia", 2, 2);
      this.refreshCommand = new Command("Làm mới", 2, 2);
      this.uploadCommand = new Command("Tải lên", 4, 1);
      this.mode = mode;
      sessionData = new Packet(mode);
   }

   /**
    * Must come after all items are appended, because show() makes the form visible at once.
    * Factories that need an extra command, such as the verification form's refresh, add it before
    * calling this.
    */
   public final void attachCommands() {
      this.addCommand(this.okCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
      this.show();
   }

   // Blocks, driving the canvas, until the form is closed; then returns its packet.
   public static Packet waitForForm(FormScreen form) {
      if (form == null) {
         return null;
      } else {
         // Drops pending key and pointer input before the loop starts driving the canvas.
         MainCanvas.clearKeys();
         MainCanvas.clearPointers();

         // Each pass runs one canvas frame and then sleeps 50 ms. The loop ends only when flag 1
         // appears, which closeForm, closeAndGo or another form's show() sets. After a cancel,
         // getSessionData gives null because closeForm has cleared the packet.
         while(true) {
            MainCanvas.instance.runFrame();
            if (form.hasFlag(1)) {
               return getSessionData(form.mode);
            }

            Util.sleep(50L);
         }
      }
   }

   /**
    * Mode 37 uses a numeric field (MIDP constraint 2) of at most two digits, starting at "1". OK
    * goes through handleCommand with default 0.
    */
   public static FormScreen createPointsForm() {
      FormScreen form = new FormScreen(37, "Đổi tích điểm");
      form.append(new TextField("Hãy nhập số lượng mua: ", "1", 2, 2));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 36: a free-text field followed by an exclusive choice (MIDP type 1) with ID at index 0
    * and Name at index 1. Name starts selected. onFormCommand turns the index into kind index+1,
    * so ID gives 1 and Name gives 2.
    */
   public static FormScreen createAddFriendForm() {
      FormScreen form = new FormScreen(36, "Thêm bạn");
      form.append(new TextField((String)null, "", 20, 0));
      ChoiceGroup group = new ChoiceGroup("Nhập tên bạn hoặc id: ", 1);
      group.append("ID", (Image)null);
      int nameIndex = group.append("Tên", (Image)null);
      group.setSelectedIndex(nameIndex, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   /**
    * Mode 35 builds two exclusive choices, and OK writes the two selected indices as ints. Null
    * building entries are skipped, so a choice index can differ from the buildingLevels index. For
    * example, if entry 0 is null, choice 0 is entry 1.
    */
   public static FormScreen createPunishForm(City city) {
      FormScreen form = new FormScreen(35, "Thực hiện trừng phạt ");
      ChoiceGroup group = new ChoiceGroup("Chọn giáng cấp kiến trúc 1 cấp: ", 1);

      for(int i = 0; i < city.buildingLevels.size(); ++i) {
         byte[] entry;
         // Each non-null entry is a byte pair: building id at index 0 and level at index 1. The
         // choice label reads "name(level)".
         if ((entry = (byte[])((byte[])city.buildingLevels.elementAt(i))) != null) {
            byte building = entry[0];
            byte level = entry[1];
            String levelText = "" + level;
            group.append(GameTables.getBuildingName(building) + "(" + levelText + ")", (Image)null);
         }
      }

      group.setSelectedIndex(0, true);
      form.append(group);
      group = new ChoiceGroup("Chọn cảnh cáo đối phương 1 câu: ", 1);

      for(int i = 0; i < city.warningLines.size(); ++i) {
         // Each warning line is an Object array whose element 1 is the displayed text.
         Object[] warning = (Object[])((Object[])city.warningLines.elementAt(i));
         group.append((String)warning[1], (Image)null);
      }

      group.setSelectedIndex(0, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   /**
    * Mode 34 has no case of its own in onFormCommand, so the default branch writes the entered
    * name when it is non-empty.
    */
   public static FormScreen createSkillForm() {
      FormScreen form = new FormScreen(34, "Tạo thế lực");
      form.append(new TextField("Tên thế lực: ", "", 20, 0));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 32: two numeric fields of up to 12 digits. OK writes both as ints, with 0 used when a
    * field cannot be parsed.
    */
   public static FormScreen createWarMoneyForm() {
      FormScreen form = new FormScreen(32, "Tiền quốc chiến");
      form.append(new TextField("KNB", "0", 12, 2));
      form.append(new TextField("Bạc", "0", 12, 2));
      appendNote(form, "Chú ý: Nhập tiền quốc chiến, đối phương sẽ phải chi tiền quốc chiến bằng mi. (Nếu đối phương từ chối, chiến bại sẽ bị trừng phạt\uff09");
      appendNote(form, "Tiền quốc chiến do hệ thống khấu trừ, sau khi kết thúc quốc chiến, bên thắng sẽ nhận toàn bộ.");
      form.attachCommands();
      return form;
   }

   /**
    * Mode 45 shares its handler with mode 41, which needs exactly two values and writes them as
    * two strings. Kind 1 asks for a phone number or email. Any other kind asks for an email and
    * shows the caller's note.
    */
   public static FormScreen createResetPasswordForm(byte kind, String note) {
      FormScreen form = new FormScreen(45, "Cài lại mật mã");
      form.append(new TextField("Nhập tài khoản ", "", 32, 0));
      if (kind == 1) {
         form.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, 0));
         appendNote(form, "Hệ thống sẽ kiểm tra thông tin tài khoản và số điện thoại hoặc email đăng kí, sau khi kiểm chứng sẽ gửi mật mã mới tới điện thoại hoặc email ");
         appendNote(form, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
      } else {
         form.append(new TextField("Nhập email", "", 100, 0));
         appendNote(form, "Hệ thống sẽ kiểm tra tài khoản và email, sau khi nhập đúng hệ thống sẽ gửi mật mã mới vào email.");
         appendNote(form, note);
      }

      form.attachCommands();
      return form;
   }

   /**
    * Mode 46 has a single field, so OK writes one string. Kind 1 uses the phone-or-email wording.
    * Any other kind uses email wording plus the caller's note.
    */
   public static FormScreen createRecoverAccountForm(byte kind, String note) {
      FormScreen form = new FormScreen(46, "Tìm lại tài khoản ");
      if (kind == 1) {
         form.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, 0));
         appendNote(form, "Hệ thống sẽ dùng SMS hoặc email để gửi tài khoản vào số điện thoại hoặc email đăng kí ");
         appendNote(form, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
      } else {
         form.append(new TextField("Nhập email", "", 100, 0));
         appendNote(form, "Hệ thống sẽ dùng email để gửi thông tin tài khoản vào email đăng kí của bạn.");
         appendNote(form, note);
      }

      form.attachCommands();
      return form;
   }

   /**
    * Mode 49: account, current password, new password and repeated new password. onFormCommand
    * checks them in that order before writing three strings.
    */
   public static FormScreen createChangePasswordForm() {
      FormScreen form = new FormScreen(49, "Sửa mật mã");
      form.append(new TextField("Nhập tài khoản ", "", 32, 0));
      form.append(new TextField("Nhập mật mã", "", 32, 0));
      form.append(new TextField("Nhập mật mã mới", "", 32, 0));
      form.append(new TextField("Vui lòng nhập mật khẩu mới của bạn một lần nữa", "", 32, 0));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 47 shares its handler with 48: exactly two values, written as two strings. The kind only
    * changes which notes are shown.
    */
   public static FormScreen createCancelRegistrationForm(byte kind, String note) {
      FormScreen form = new FormScreen(47, "Hủy đăng kí ");
      form.append(new TextField("Nhập tài khoản ", "", 32, 0));
      form.append(new TextField("Nhập mật mã", "", 32, 0));
      if (kind == 1) {
         appendNote(form, "Hệ thống kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm tra xong sẽ gửi thông tin hủy đăng kí tới số điện thoại hoặc email đăng kí, hãy căn cứ nội dung sms hoặc email để thao tác ");
         appendNote(form, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
      } else {
         appendNote(form, "Hệ thống sẽ kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm trả sẽ gửi thông tin hủy đăng kí tới email của bạn, hãy căn cứ nội dung thư để thao tác ");
         appendNote(form, note);
      }

      form.attachCommands();
      return form;
   }

   /**
    * Phone registration uses mode 44 and email registration uses mode 58. Both share one handler,
    * but only mode 44 runs the Util.isValidPhone check.
    */
   public static FormScreen createRegisterForm(String value, boolean phone) {
      String title = "Đăng kí số điện thoại ";
      String label = "Hãy nhập số điện thoại ";
      int formMode = 44;
      if (!phone) {
         title = "Đăng kí email ";
         label = "Hãy nhập email ";
         formMode = 58;
      }

      FormScreen form = new FormScreen(formMode, title);
      form.append(new TextField(label, value, 100, 0));
      form.attachCommands();
      return form;
   }

   public static FormScreen createEditCharacterForm(String name) {
      // A MIDP TextField rejects initial text longer than its maximum size, which is 12 here, so a
      // longer name is shortened first. For example, a 15-character name becomes its first 11
      // characters.
      if (!Util.isEmpty(name) && name.length() > 12) {
         name = name.substring(0, 11);
      }

      FormScreen form = new FormScreen(42, "Sửa thông tin nhân vật");
      form.append(new TextField("Hãy nhập tên nhân vật (2~12 kí tự) ", name, 12, 0));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 43: OK refuses the account when AccountManager.isGdAccount accepts it. Otherwise it
    * writes account and password as two strings.
    */
   public static FormScreen createEditAccountForm(String account, String password) {
      FormScreen form = new FormScreen(43, "Sửa thông tin tài khoản ");
      form.append(new TextField("Hãy nhập tên tài khoản (6~32 kí tự) ", account, 32, 0));
      form.append(new TextField("Hãy nhập mật mã (6~32 kí tự)", password, 32, 0));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 41: card number and card password, written as two strings on OK. The caller's note is
    * added only when it is non-empty.
    */
   public static FormScreen createCardForm(String cardName, String note) {
      FormScreen form = new FormScreen(41, Formatter.format("Nạp %U", "-" + cardName));
      form.append(new TextField("Nhập số thẻ: ", "", 32, 0));
      form.append(new TextField("Nhập mật mã thẻ: ", "", 32, 0));
      if (!Util.isEmpty(note)) {
         appendNote(form, note);
      }

      form.attachCommands();
      return form;
   }

   /**
    * Adds the text as an item of its own after the fields. A null form is ignored, so the result
    * of any factory can be passed in without a check.
    */
   public static final void appendNote(FormScreen form, String text) {
      if (form != null) {
         form.append(text);
      }
   }

   /**
    * Mode 31: a numeric field of at most two digits, starting at the given count. OK writes the
    * parsed int, with 1 as the fallback.
    */
   public static FormScreen createAttachQuantityForm(int count) {
      FormScreen form = new FormScreen(31, "Số lượng vật phẩm đính kèm");
      form.append(new TextField("Nhập số lượng vật phẩm: ", count + "", 2, 2));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 30: item count and contribution points, written as two ints on OK with 0 as the fallback
    * for each.
    */
   public static FormScreen createPaymentForm(int count) {
      FormScreen form = new FormScreen(30, "Đặt vào kho quốc gia");
      form.append(new TextField("Nhập số lượng vật phẩm: ", count + "", 2, 2));
      form.append(new TextField("Nhập điểm cống hiến trao đổi: ", "1", 5, 2));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 57: Name at index 0 and ID at index 1, with ID preselected. OK writes kind index+2, so
    * Name gives 2 and ID gives 3, followed by the text.
    */
   public static FormScreen createFindSellerForm() {
      FormScreen form = new FormScreen(57, "Tìm nhân vật bán ra ");
      form.append(new TextField("", "", 20, 0));
      ChoiceGroup group = new ChoiceGroup("Nhập tên hoặc Id nhân vật: ", 1);
      group.append("Tên", (Image)null);
      int idIndex = group.append("ID", (Image)null);
      group.setSelectedIndex(idIndex, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   /**
    * Mode 29 preselects Name at index 0. OK writes 2 and the raw text for index 0. For index 1 it
    * writes 1 and the id that GameTables.resolveId derives from the text, as a string.
    */
   public static FormScreen createFindAlbumForm() {
      FormScreen form = new FormScreen(29, "Tìm album ");
      form.append(new TextField("Nhập chủ nhân album: ", "", 20, 0));
      ChoiceGroup group = new ChoiceGroup((String)null, 1);
      int nameIndex = group.append("Tên", (Image)null);
      group.append("ID", (Image)null);
      group.setSelectedIndex(nameIndex, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   public static FormScreen createEditNameForm(String name) {
      return createSingleFieldForm(22, "Sửa tên trân thú", "Nhập tên trân thú mới ", name, 12, 0);
   }

   /**
    * Returns null, with no form built and sessionData untouched, when ConnectionGate.canStart()
    * refuses. Mode 20's OK needs exactly three values and writes two prices and a count, using 0,
    * 0 and 1 as fallbacks.
    */
   public static FormScreen createPurchaseForm() {
      if (!ConnectionGate.canStart()) {
         return null;
      } else {
         FormScreen form = new FormScreen(20, "Purchase");
         form.append("Nhập đơn giá: ");
         form.append(new TextField(Unit.getCurrencyName(11) + ":", "", 8, 2));
         form.append(new TextField(Unit.getCurrencyName(13) + ":", "", 8, 2));
         form.append(new TextField("Nhập số lượng mua: ", "1", 3, 2));
         form.attachCommands();
         return form;
      }
   }

   /**
    * The caller picks the mode, so whichever branch of onFormCommand handles that mode reads the
    * single numeric field.
    */
   public static FormScreen createSellPriceFormWith(int count, int formMode, int maxSize) {
      return createSingleFieldForm(formMode, "Sở G.Dịch", "Nhập số lượng vật phẩm cung ứng (Hệ thống tự động bán theo mức gia cao nhất)", count + "", maxSize, 2);
   }

   /**
    * Mode 18 adds the quantity field only when more than one item is offered. With two values, OK
    * writes count 1. Results go to the parent as code 17 instead of 30.
    */
   public static FormScreen createWarningTaxForm(int count) {
      if (!ConnectionGate.canStart()) {
         return null;
      } else {
         FormScreen form = new FormScreen(18, "Bảng treo bán (Nhập tổng giá)");
         form.append(new TextField(Unit.getCurrencyName(11) + "(Nhập tổng giá): ", "", 8, 2));
         form.append(new TextField(Unit.getCurrencyName(13) + "(Nhập tổng giá): ", "", 8, 2));
         if (count > 1) {
            form.append(new TextField(Formatter.format("Nhập số lượng vật phẩm (Nhiều nhất %U cái): ", count + ""), count + "", 2, 2));
         }

         form.append("Chú ý: Giá treo bán là tổng giá đạo cụ, không phải đơn giá, nhập thận trọng!");
         form.attachCommands();
         return form;
      }
   }

   /**
    * Mode 17: OK writes the keyword and reports result 16 to the parent.
    */
   public static FormScreen createSearchItemForm(String keyword) {
      return createSingleFieldForm(17, "Sở G.Dịch", "Nhập từ khóa vật phẩm cần tìm ", keyword, 20, 0);
   }

   /**
    * Mode 16 has no case of its own in onFormCommand, so the default branch handles it.
    */
   public static FormScreen createStallForm(String name) {
      return createSingleFieldForm(16, "Bày bán", "Hãy nhập tên bày bán", name, 32, 0);
   }

   /**
    * Mode 13: unit price, currency choice, and an optional quantity shown only when count > 1. OK
    * maps choice 0 to currency 11 and choice 1 to 13, the same ids shown through
    * Unit.getCurrencyName. It requires a price above 0.
    */
   public static FormScreen createSellPriceForm(int price, int count) {
      FormScreen form = new FormScreen(13, "Bảng bày bán bán ra");
      form.append(new TextField("Nhập đơn giá: ", price + "", 8, 2));
      ChoiceGroup group = new ChoiceGroup((String)null, 1);
      int firstIndex = group.append(Unit.getCurrencyName(11), (Image)null);
      group.setSelectedIndex(firstIndex, true);
      group.append(Unit.getCurrencyName(13), (Image)null);
      form.append(group);
      if (count > 1) {
         form.append(new TextField(Formatter.format("Nhập số lượng vật phẩm (Tối đa %U cái): ", count + ""), count + "", 2, 2));
      }

      form.attachCommands();
      return form;
   }

   /**
    * Mode 14: one numeric quantity field. OK writes it, with 1 as the fallback when parsing fails.
    */
   public static FormScreen createMarketForm(String itemName, int count) {
      FormScreen form = new FormScreen(14, "Bảng vật phẩm tiệm mua vào ");
      form.append(new TextField(Formatter.formatAll("Nhập số lượng vật phẩm mua [%U] (Tối đa %U cái): ", new String[]{itemName, count + ""}), count + "", 2, 2));
      form.attachCommands();
      return form;
   }

   /**
    * Any positive currency preselects the second option (id 13); zero or a negative value
    * preselects the first. OK writes the currency id and the price.
    */
   public static FormScreen createEditPriceForm(int currency, int price) {
      FormScreen form = new FormScreen(15, "Sửa đơn giá");
      form.append(new TextField("Nhập đơn giá: ", price + "", 8, 2));
      ChoiceGroup group = new ChoiceGroup((String)null, 1);
      group.append(Unit.getCurrencyName(11), (Image)null);
      group.append(Unit.getCurrencyName(13), (Image)null);
      group.setSelectedIndex(currency > 0 ? 1 : 0, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   /**
    * Private chat with a known receiver. A null receiver gives null and no form is built.
    */
   public static FormScreen createChatForm(Unit receiver, boolean clearMenus) {
      return receiver == null ? null : buildChatForm(5, receiver, clearMenus);
   }

   /**
    * Type 5 with recent partners opens a private chat with the first recent player. Type -1 reuses
    * the last channel. Private (5) without recent players, and 6, fall back to channel 2. For
    * example, openChatForm(-1) after a chat on channel 7 reopens channel 7.
    */
   public static FormScreen openChatForm(int type, boolean clearMenus) {
      if (type == 5 && ChatMessage.recentPlayers.size() > 0) {
         return createChatForm((Unit)ChatMessage.recentPlayers.elementAt(0), clearMenus);
      } else if (type == -1) {
         type = chatType;
      }

      if (type == 6 || type == 5) {
         type = 2;
      }

      return buildChatForm(type, (Unit)null, clearMenus);
   }

   /**
    * Builds the chat form (mode 4) by hand instead of through attachCommands. It has Send in place
    * of OK, a channel or partner choice, and picker commands. It shows itself before returning.
    * The chosen type is stored in chatType right away, even if the method later returns null.
    */
   private static final FormScreen buildChatForm(int type, Unit receiver, boolean clearMenus) {
      String channelName = "";
      if (clearMenus) {
         MenuScreen.clearStack();
      }

      FormScreen form = new FormScreen(4);
      chatType = type;
      form.target = receiver;
      switch(type) {
      case 1:
         channelName = "T.Giới";
         break;
      case 2:
         channelName = "K.Vực";
         break;
      case 3:
         channelName = "Quốc gia";
         break;
      case 4:
         channelName = "Đội";
         break;
      case 5:
         if (form.target != null) {
            channelName = form.target.getName();
            if (!Util.isEmpty(form.target.getIconName())) {
               channelName = form.target.getIconName();
            }
         }
         break;
      case 7:
         channelName = "Liên bang";
      }

      form.setTitle(Formatter.format("Gửi chat %U", "-" + channelName));
      String text = chatText;
      // A draft at or above the field's 120-character limit is dropped instead of being passed to
      // the TextField constructor.
      if (text != null && text.length() >= 120) {
         text = "";
      }

      form.inputField = new TextField("Nhập", text, 120, 0);
      form.append(form.inputField);
      form.addCommand(form.sendCommand);
      ChoiceGroup group = null;
      int selected = 0;
      String[] channels;
      // Channel choice order is 1→0, 2→1, 3→2, 4→3, 7→4, and any other type selects 0.
      // onFormCommand maps back by matching the label text, so the labels here and there must stay
      // identical.
      if (type != 5) {
         channels = new String[]{"T.Giới", "K.Vực", "Quốc gia", "Đội", "Liên bang"};
         group = new ChoiceGroup("Chọn kênh chat: ", 1, channels, (Image[])null);
         int index;
         switch(chatType) {
         case 1:
            index = 0;
            break;
         case 2:
            index = 1;
            break;
         case 3:
            index = 2;
            break;
         case 4:
            index = 3;
            break;
         case 5:
         case 6:
         default:
            index = 0;
            break;
         case 7:
            index = 4;
         }

         selected = index >= channels.length ? 0 : index;
      } else {
         // Private chat needs a receiver to list partners. Without one, the method returns before
         // the form is shown.
         if (receiver == null) {
            return null;
         }

         // A partner appears as "icon(name)" when an icon name exists, otherwise as the plain
         // name. ChatMessage.indexOfPlayer gives the index to preselect in the list that
         // ChatMessage.orderRecent returned.
         Vector players = ChatMessage.orderRecent(receiver);
         group = new ChoiceGroup("Chọn đối tượng PM: ", 1);

         for(int i = 0; i < players.size(); ++i) {
            Unit player = (Unit)players.elementAt(i);
            String label = player.getName();
            if (!Util.isEmpty(player.getIconName())) {
               label = player.getIconName() + "(" + player.getName() + ")";
            }

            group.append(label, (Image)null);
         }

         selected = ChatMessage.indexOfPlayer(receiver, players);
      }

      group.setSelectedIndex(selected, true);
      form.append(group);
      form.addCommand(form.addIconCommand);
      form.addCommand(form.addItemCommand);
      form.addCommand(form.addMissionCommand);
      // The country-tag command is offered only when a player is logged in and that player's slot
      // is above 0.
      if (AccountManager.player != null && AccountManager.player.getSlot() > 0) {
         form.addCommand(form.addCountryCommand);
      }

      form.addCommand(form.backCommand);
      form.setCommandListener(form);
      form.show();
      return form;
   }

   /**
    * Builds one text field for each position of the four parallel arrays. If their lengths differ,
    * it returns null before constructing a form, so sessionData and the display stay as they were.
    */
   private static FormScreen createMultiFieldForm(int formMode, String title, String[] labels, String[] values, int[] maxSizes, int[] constraints) {
      if (labels.length == values.length && labels.length == maxSizes.length && labels.length == constraints.length) {
         FormScreen form = new FormScreen(formMode, title);

         for(int i = 0; i < labels.length; ++i) {
            form.append(new TextField(labels[i], values[i], maxSizes[i], constraints[i]));
         }

         form.attachCommands();
         return form;
      } else {
         return null;
      }
   }

   /**
    * Always passes four one-element arrays, so the length check in createMultiFieldForm always
    * passes.
    */
   public static FormScreen createSingleFieldForm(int formMode, String title, String label, String value, int maxSize, int constraints) {
      return createMultiFieldForm(formMode, title, new String[]{label}, new String[]{value}, new int[]{maxSize}, new int[]{constraints});
   }

   /**
    * Mode 24 falls to the default branch, so the rate is written as a string. In the note's
    * example, old price 100 with 80% tax and a 50% discount gives 100 + 100×0.8×0.5 = 140, of
    * which 40 is tax.
    */
   public static FormScreen createTaxForm(int rate) {
      FormScreen form = new FormScreen(24, "Sửa thuế suất");
      form.append(new TextField("Thuế suất quốc gia (0-100)", "" + rate, 3, 2));
      StringBuffer note = new StringBuffer();
      note.append("Giá tiêu phí quốc gia: ");
      note.append(" Giá cũ+Giá cũ×Thuế quốc gia×Chiết khấu=Tổng giá\nVí dụ: ");
      note.append(" Thuế quốc gia 80%, đạo cụ quý tộc mua giá cũ 100 thì 100 (Giá cũ)+100 (Giá cũ)×80%(Thuế)×50%(Chiết khấu) =140 (Tổng giá) Trong đó 40 là thuế nộp vào quốc khố \n");
      note.append("Chiết khấu các giai cấp:  ");
      note.append("\nKhông là bá tánh 100%");
      note.append("\nBá tánh thường 75%");
      note.append("\nQuý tộc 50%");
      note.append("\nLãnh chủ 20%");
      note.append("\nTử tước 15%");
      note.append("\nBá tước 10%");
      note.append("\nTướng quân và các giai cấp cao hơn chỉ cần trả giá gốc");
      appendNote(form, note.toString());
      form.attachCommands();
      return form;
   }

   /**
    * Shared by modes 19 and 26 (default 1) and 37, 51 and 63 (default 0). It needs exactly one
    * value. Otherwise it returns with the form still open. The parsed int, or the default, is
    * written and result 30 is reported.
    */
   private void handleCommand(Command command, int defaultValue) {
      if (command == this.okCommand) {
         String[] values;
         if ((values = Formatter.collectFormValues(this)).length != 1) {
            return;
         }

         String text = values[0];
         int number = Util.parseInt(text, defaultValue);
         sessionData.writeInt(number);
         this.closeAndGo(30);
      } else if (command == this.backCommand) {
         this.closeForm();
      }

   }

   /**
    * Mode 63 goes through handleCommand with default 0. The explanatory note is appended after the
    * numeric field.
    */
   public static FormScreen createUseItemForm() {
      FormScreen form = createSingleFieldForm(63, "Dùng Chỉ Lệnh Thư", "Nhập số lượng Chỉ Lệnh Thư (Số)", "", 12, 2);
      appendNote(form, "Quốc gia thông qua nhiệm vụ có thể nhận độ Phồn Vinh, sẽ căn cứ vào số lượng Chỉ Lệnh Thư mà mi nhập vào để tăng lên, tối đa có thể tăng 200%. Hiệu ứng tăng duy trì 24 giờ.");
      return form;
   }

   /**
    * Mode 3: OK requires a non-empty trimmed name that Formatter.isPlainText accepts, and shows an
    * alert otherwise.
    */
   public static FormScreen createAddEntryForm(String name) {
      return createSingleFieldForm(3, "Tạo nhân vật", "Hãy nhập tên nhân vật (2~12 kí tự) ", name, 12, 0);
   }

   public static FormScreen createCountryForm(String title, String name) {
      // A null name is replaced with an empty string before it becomes the field's initial text.
      if (name == null) {
         name = "";
      }

      return createSingleFieldForm(21, title, "Nhập tên quốc gia", name, 12, 0);
   }

   /**
    * Mode 40: OK hands the entered text to AccountManager.applyCode instead of writing it to
    * sessionData.
    */
   public static FormScreen createInputForm(String label) {
      return createSingleFieldForm(40, "Nhập", label, "", 30, 0);
   }

   /**
    * Mode 1: OK needs exactly two values. It stores them trimmed in AccountManager and reports
    * result 31. Nothing is written to the packet.
    */
   public static FormScreen createLoginForm(String user, String password) {
      FormScreen form = new FormScreen(1, "Đăng nhập");
      form.append(new TextField("Tên user", user, 32, 0));
      form.append(new TextField("Mật mã", password, 32, 0));
      form.attachCommands();
      return form;
   }

   /**
    * Mode 10: OK writes the category index (0 for BUG) as an int, then the label text. Both values
    * must be non-empty.
    */
   public static FormScreen createSupportForm() {
      FormScreen form = new FormScreen(10, "Liên hệ CS");
      form.append(new TextField("Nhãn vấn đề: ", "", 100, 0));
      ChoiceGroup group = new ChoiceGroup((String)null, 1);
      int bugIndex = group.append("BUG", (Image)null);
      group.append("Kiến nghị", (Image)null);
      group.setSelectedIndex(bugIndex, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   /**
    * Mode 9: kind 3 preselects ID. On OK, Name (index 0) is written as 2. ID (index 1) is written
    * as 3, but only when GameTables.isUpperStart accepts the text.
    */
   public static FormScreen createRecipientForm(String recipient, int kind) {
      FormScreen form = new FormScreen(9, "Người nhận");
      form.append(new TextField("Nhập người nhận: ", recipient, 20, 0));
      ChoiceGroup group = new ChoiceGroup((String)null, 1);
      group.append("Tên", (Image)null);
      group.append("ID", (Image)null);
      int selected = 0;
      if (kind == 3) {
         selected = 1;
      }

      group.setSelectedIndex(selected, true);
      form.append(group);
      form.attachCommands();
      return form;
   }

   /**
    * Mode 8: OK writes whatever text was entered, even an empty string.
    */
   public static FormScreen createContentForm(String content) {
      return createSingleFieldForm(8, "Nội dung thư", "Nhập nội dung: ", content, 100, 0);
   }

   /**
    * Modes 7 and 6 share a handler that writes both amounts as ints, with 0 as the fallback for
    * each.
    */
   public static FormScreen createGiftForm(int gold, int silver) {
      return createMultiFieldForm(7, "Tặng tiền", new String[]{Formatter.format("Nhập %U", Unit.getCurrencyName(11) + ":"), Formatter.format("Nhập %U", Unit.getCurrencyName(13) + ":")}, new String[]{gold + "", silver + ""}, new int[]{20, 20}, new int[]{2, 2});
   }

   public static FormScreen createPaymentFeeForm(int gold, int silver) {
      return createMultiFieldForm(6, "Tiền trả phí", new String[]{Formatter.format("Nhập %U", Unit.getCurrencyName(11) + ":"), Formatter.format("Nhập %U", Unit.getCurrencyName(13) + ":")}, new String[]{gold + "", silver + ""}, new int[]{20, 20}, new int[]{2, 2});
   }

   /**
    * Mode 2 starts its fields from the values stored in AccountManager. OK trims both, refuses
    * either one when empty, stores them back and reports result 32.
    */
   public static FormScreen createRegisterAccountForm() {
      FormScreen form = new FormScreen(2, "Đăng kí");
      form.append(new TextField("Nhập tên user (6~32 kí tự)", AccountManager.displayName, 32, 0));
      form.append(new TextField("Nhập mật mã (6~32 kí tự)", AccountManager.errorText, 32, 0));
      form.attachCommands();
      return form;
   }

   public static FormScreen createSellListingForm(int gold, int silver) {
      // Mode 25: the maximums appear only in the labels. The handler writes both fields unchanged
      // as strings.
      return createMultiFieldForm(25, "Sửa thuế nhập cảnh ", new String[]{Formatter.formatAll("%U (Tối đa %U): ", new String[]{Unit.getCurrencyName(11), "100"}), Formatter.formatAll("%U (Tối đa %U): ", new String[]{Unit.getCurrencyName(13), "100000"})}, new String[]{gold + "", silver + ""}, new int[]{10, 10}, new int[]{2, 2});
   }

   /**
    * Mode 52 has no case of its own in onFormCommand, so the default branch writes the entered
    * code when it is non-empty.
    */
   public static FormScreen createSecurityLockForm() {
      FormScreen form = new FormScreen(52, "Cài khóa an toàn");
      form.append(new TextField("Hãy nhập mật mã khóa an toàn (4~6 số)", "", 6, 2));
      StringBuffer note = new StringBuffer();
      note.append("Cài mã an toàn cần đăng kí số điện thoại hoặc email trước \n");
      note.append("Khóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\n");
      note.append("Mỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\n");
      note.append("Ví dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
      appendNote(form, note.toString());
      form.attachCommands();
      return form;
   }

   /**
    * Mode 53: OK needs at least two values and writes the old and new codes as strings.
    */
   public static FormScreen createEditLockForm() {
      FormScreen form = new FormScreen(53, "Sửa khóa an toàn");
      form.append(new TextField("Nhập mật mã khóa an toàn cũ ", "", 6, 2));
      form.append(new TextField("Nhập mật mã khóa an toàn mới (4~6 số)", "", 6, 2));
      StringBuffer note = new StringBuffer();
      note.append("Khóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\n");
      note.append("Mỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\n");
      note.append("Ví dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
      appendNote(form, note.toString());
      form.attachCommands();
      return form;
   }

   /**
    * Mode 54 is handled by the default branch of onFormCommand.
    */
   public static FormScreen createCancelLockForm() {
      FormScreen form = new FormScreen(54, "Hủy khóa an toàn ");
      form.append(new TextField("Nhập mật mã khóa an toàn", "", 6, 2));
      StringBuffer note = new StringBuffer();
      note.append("Sau khi hủy khóa an toàn, các nhân vật tiến hành mọi thao tác đều không bị khóa an toàn hạn chế.");
      appendNote(form, note.toString());
      form.attachCommands();
      return form;
   }

   /**
    * Mode 56 is handled by the default branch of onFormCommand.
    */
   public static FormScreen createLockForm() {
      FormScreen form = new FormScreen(56, "Khóa an toàn");
      form.append(new TextField("Nhập mật mã khóa an toàn", "", 6, 2));
      StringBuffer note = new StringBuffer();
      note.append("Tài khoản đã cài khóa an toàn, phải nhập mã an toàn mới có thể tiếp tục thao tác.\n");
      note.append("Chú ý: Tài khoản hủy đăng kí số điện thoại hoặc email sẽ tự động hủy khóa an toàn.");
      appendNote(form, note.toString());
      form.attachCommands();
      return form;
   }

   /**
    * Mode 64: the image item is followed by a text field for the code. Refresh and Back both go
    * through closeForm, which clears the packet. Flags 4 and 2 are what let a caller tell those
    * two endings apart.
    */
   public static FormScreen createVerifyForm(byte[] imageData) {
      FormScreen form = new FormScreen(64, "Kiểm chứng Mã Kiểm Chứng");
      Image image = Formatter.createImage(imageData, null);
      form.append(new ImageItem("", image, 0, "(Trống)"));
      form.append(new TextField("Hãy nhập Mã Kiểm Chứng:", "", 30, 0));
      form.addCommand(form.refreshCommand);
      form.attachCommands();
      return form;
   }

   /**
    * Mode 67: OK writes the note, even an empty one. That is how a note gets removed.
    */
   public static FormScreen createFriendNoteForm() {
      FormScreen form = createSingleFieldForm(67, "ghi chú bạn bè", "Hãy nhập ghi chú đối với người chơi này, không vượt quá 14 ký tự hoặc 7 chữ hoa", "", 14, 0);
      appendNote(form, "khi xoá nội dung ghi chú thì thông báo không thêm ghi chú với người chơi này.");
      return form;
   }

   // Handles the command queued by commandAction according to the form's mode.
   public void onFormCommand() {
      // Clearing the field first means a repeated call does nothing until commandAction records a
      // new command.
      Command command = this.pendingCommand;
      this.pendingCommand = null;
      FormScreen form = this;
      String[] values;
      String first;
      String second;
      int number;
      int other;
      int currency;
      int count;
      byte kind;
      switch(this.mode) {
      case 1:
         // Any value count other than two closes the form as if cancelled.
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            AccountManager.displayName = first.trim();
            second = values[1];
            AccountManager.errorText = second.trim();
            form.closeAndGo(31);
            return;
         }

         if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 2:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length < 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            first = first.trim();
            AccountManager.displayName = first;
            // Each empty field shows an alert and leaves the form open so the user can correct it.
            if (Util.isEmpty(AccountManager.displayName)) {
               Formatter.showAlert("Nội dung nhập không thể trống", form);
               return;
            }

            first = values[1];
            first = first.trim();
            AccountManager.errorText = first;
            if (Util.isEmpty(AccountManager.errorText)) {
               Formatter.showAlert("Nội dung nhập không thể trống", form);
               return;
            }

            form.closeAndGo(32);
            return;
         }

         if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 3:
         // Values are read before the command is known. Back also writes the text, but closeForm
         // then clears the packet.
         if ((values = Formatter.collectFormValues(this)).length == 1 && (first = values[0]) != null) {
            first = first.trim();
            if (command == form.okCommand) {
               if (!first.equals("") && Formatter.isPlainText(first)) {
                  sessionData.writeString(first);
                  form.closeAndGo(30);
               } else {
                  Formatter.showAlert("Không nhập kí tự không hợp lệ", form);
               }
            } else if (command == form.backCommand) {
               sessionData.writeString(first);
               form.closeForm();
            }
         }
         break;
      case 4:
         try {
            if (command == form.sendCommand) {
               // Sending needs the text and the choice value, and the text must be non-blank.
               // Otherwise nothing happens and the form stays open.
               if ((values = Formatter.collectFormValues(form)).length != 2 || (second = values[0]) == null || second.trim().equals("")) {
                  return;
               }

               // Item 1 is the choice group that buildChatForm appended after the input field.
               ChoiceGroup group = (ChoiceGroup)form.get(1);
               String channel = group.getString(group.getSelectedIndex());
               Unit receiver = null;
               number = -1;
               // In private chat, the selected label is resolved to a player through
               // ChatMessage.findPlayer, and that player's id becomes the receiver number.
               // Otherwise the number stays -1.
               if (chatType == 5 && form.target != null) {
                  receiver = ChatMessage.findPlayer(form.target, channel);
                  if (receiver != null) {
                     number = receiver.getId();
                  }
               } else {
                  int channelType;
                  if (channel.equals("T.Giới")) {
                     channelType = 1;
                  } else if (channel.equals("K.Vực")) {
                     channelType = 2;
                  } else if (channel.equals("Quốc gia")) {
                     channelType = 3;
                  } else if (channel.equals("Đội")) {
                     channelType = 4;
                  } else if (channel.equals("Liên bang")) {
                     channelType = 7;
                  } else {
                     // An unknown label falls back to channel 2, the same default that
                     // openChatForm uses.
                     channelType = 2;
                  }

                  chatType = channelType;
               }

               Unit player;
               if ((player = AccountManager.player) == null) {
                  return;
               }

               // Each channel adds its own chat flag to the player: 1→8, 2→16, 3→32, 4→64, 5→128,
               // 7→65536. Private chat also remembers the receiver as a recent partner.
               switch(chatType) {
               case 1:
                  player.addChatFlag(8);
                  break;
               case 2:
                  player.addChatFlag(16);
                  break;
               case 3:
                  player.addChatFlag(32);
                  break;
               case 4:
                  player.addChatFlag(64);
                  break;
               case 5:
                  player.addChatFlag(128);
                  ChatMessage.remember(receiver);
                  break;
               case 7:
                  player.addChatFlag(65536);
                  break;
               default:
                  break;
               }

               Packet message = PacketFactory.createChatMessage(chatType, second, number);
               PacketFactory.send(message);
               // The draft is cleared only after the message has been handed to
               // PacketFactory.send.
               chatText = "";
               form.closeAndGo(30);
               return;
            }

            if (command == form.addCountryCommand) {
               // appendText adds the tag only when the result stays under the 120-character limit.
               form.appendText("<c>");
               break;
            }

            MenuScreen picker;
            if (command == form.addItemCommand) {
               // The picker gets a reference to this form so its callback can add a link and call
               // show() again. The form itself closes with result 30 meanwhile.
               if ((picker = MenuScreen.openTradeWindow((byte)2, (MenuScreen)null, (Object)null)) != null) {
                  picker.attachForm(form);
               }

               form.closeAndGo(30);
               return;
            }

            if (command == form.addMissionCommand) {
               if ((picker = MenuScreen.createPanel((byte)1, 12)) != null) {
                  picker.attachForm(form);
               }

               form.closeAndGo(30);
            } else {
               if (command == form.addIconCommand) {
                  if ((picker = MenuScreen.openIconPanel()) != null) {
                     picker.attachForm(form);
                  }

                  form.closeAndGo(30);
                  return;
               }

               if (command == form.backCommand) {
                  if (form.inputField != null) {
                     // The unsent text is kept in chatText so the next chat form starts with it.
                     chatText = form.inputField.getString();
                  }

                  form.closeForm();
               }
            }
         } catch (Exception e) {
         }
         break;
      // Listed before the other cases, but it still applies only to modes with no case label, such
      // as 16, 22, 24, 34, 52, 54 and 56. It writes the first value when that value is non-empty.
      default:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(this)).length >= 1 && (first = values[0]) != null && !first.equals("")) {
               sessionData.writeString(first);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 6:
      case 7:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 2) {
               number = Util.parseInt(values[0], 0);
               other = Util.parseInt(values[1], 0);
               sessionData.writeInt(number);
               sessionData.writeInt(other);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 8:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 1) {
               String content = values[0];
               sessionData.writeString(content);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      // Mode 9 turns the choice index into a kind. The write is skipped and an alert shown when an
      // ID fails GameTables.isUpperStart.
      case 9:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            number = Util.parseInt(values[1], 0);
            // Any index other than 0 or 1 is written unchanged.
            switch(number) {
            case 0:
               number = 2;
               break;
            case 1:
               if (!GameTables.isUpperStart(first)) {
                  Formatter.showAlert("Không có ID này", form);
                  return;
               }

               number = 3;
            }

            sessionData.writeString(first);
            sessionData.writeInt(number);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 10:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 2) {
               second = values[1];
               // Both values must be non-empty. The category index is written before the text.
               if (second != null && !second.equals("")) {
                  number = Util.parseInt(second, 0);
                  second = values[0];
                  if (second != null && !second.equals("")) {
                     sessionData.writeInt(number);
                     sessionData.writeString(second);
                     form.closeAndGo(30);
                  }
               }
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 13:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length >= 2) {
               second = values[1];
               // An empty currency value ends handling without any message, and the form stays
               // open.
               if (second == null || second.equals("")) {
                  break;
               }

               currency = Integer.parseInt(second);
               switch(currency) {
               case 0:
                  currency = 11;
                  break;
               case 1:
                  currency = 13;
                  break;
               }

               if ((number = Util.parseInt(values[0], 0)) > 0) {
                  count = 1;
                  // With only two values, count stays 1 and the check is skipped. With three
                  // values, the quantity must parse above 0. For example, price "50", currency "1"
                  // and quantity "3" write 13, 50, 3.
                  if (values.length != 3 || (count = Util.parseInt(values[2], 0)) > 0) {
                     sessionData.writeInt(currency);
                     sessionData.writeInt(number);
                     sessionData.writeInt(count);
                     form.closeAndGo(30);
                  }
               }
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 14:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 1) {
               first = values[0];
               if (first != null && !first.equals("")) {
                  sessionData.writeInt(Util.parseInt(first, 1));
                  form.closeAndGo(30);
               }
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 15:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 2) {
               second = values[1];
               if (second != null && !second.equals("")) {
                  currency = Integer.parseInt(second);
                  switch(currency) {
                  case 0:
                     currency = 11;
                     break;
                  case 1:
                     currency = 13;
                     break;
                  }

                  first = values[0];
                  // A blank price leaves the form open. Otherwise the price is parsed with
                  // fallback 1.
                  if (first != null && !first.trim().equals("")) {
                     sessionData.writeInt(currency);
                     sessionData.writeInt(Util.parseInt(first, 1));
                     form.closeAndGo(30);
                  }
               }
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 17:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 1) {
               first = values[0];
               sessionData.writeString(first);
               form.closeAndGo(16);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 18:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length >= 2) {
               number = Util.parseInt(values[0], 0);
               other = Util.parseInt(values[1], 0);
               // Without the optional quantity field, count stays 1. With it, a value that cannot
               // be parsed also gives 1.
               count = 1;
               if (values.length == 3) {
                  count = Util.parseInt(values[2], 1);
               }

               sessionData.writeInt(number);
               sessionData.writeInt(other);
               sessionData.writeInt(count);
               form.closeAndGo(17);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 19:
      case 26:
         this.handleCommand(command, 1);
         break;
      case 20:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 3) {
               number = Util.parseInt(values[0], 0);
               other = Util.parseInt(values[1], 0);
               count = Util.parseInt(values[2], 1);
               sessionData.writeInt(number);
               sessionData.writeInt(other);
               sessionData.writeInt(count);
               form.closeAndGo(19);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 21:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 1) {
               form.closeForm();
               return;
            }

            first = values[0];
            // A blank name is ignored without closing. A name that fails Formatter.isPlainText
            // shows an alert.
            if (first != null && !first.trim().equals("")) {
               if (!Formatter.isPlainText(first)) {
                  Formatter.showAlert("Không nhập kí tự không hợp lệ", form);
                  return;
               }

               sessionData.writeString(first);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 25:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 2) {
               first = values[0];
               second = values[1];
               sessionData.writeString(first);
               sessionData.writeString(second);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 29:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 2) {
               first = values[0];
               second = values[1];
               // Both values must be non-empty. Index 1 replaces the text with the id that
               // GameTables.resolveId derives from it, then writes type 1 and that id string.
               if (first != null && !first.equals("") && second != null && !second.equals("")) {
                  number = Util.parseInt(second, 0);
                  switch(number) {
                  case 0:
                     number = 2;
                     break;
                  case 1:
                     number = 1;
                     first = "" + GameTables.resolveId(first, AccountManager.getIdContext());
                     break;
                  }

                  sessionData.writeInt(number);
                  sessionData.writeString(first);
                  form.closeAndGo(30);
               }
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 30:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 2) {
               number = Util.parseInt(values[0], 0);
               other = Util.parseInt(values[1], 0);
               sessionData.writeInt(number);
               sessionData.writeInt(other);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 31:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 1) {
               form.closeForm();
               return;
            }

            // A quantity that cannot be parsed falls back to 1.
            number = Util.parseInt(values[0], 1);
            sessionData.writeInt(number);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 32:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            second = values[1];
            number = Util.parseInt(first, 0);
            other = Util.parseInt(second, 0);
            sessionData.writeInt(number);
            sessionData.writeInt(other);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 35:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            number = Util.parseInt(values[0], 0);
            other = Util.parseInt(values[1], 0);
            sessionData.writeInt(number);
            sessionData.writeInt(other);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 36:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            // The choice index becomes kind index+1. Kind 1 (ID) must pass
            // GameTables.isUpperStart, or an alert keeps the form open.
            kind = (byte)(Util.parseInt(values[1], 0) + 1);
            if (kind == 1 && !GameTables.isUpperStart(first)) {
               Formatter.showAlert("Không có ID này", form);
               return;
            }

            sessionData.writeByte(kind);
            sessionData.writeString(first);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 37:
         this.handleCommand(command, 0);
         break;
      case 40:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length >= 1 && (first = values[0]) != null && !first.equals("")) {
               // The form is dismissed, and the parent told -1, before the code is applied. On
               // success, a Config in data is unlocked and the parent gets a second report, 35.
               form.closeAndGo(-1);
               if (AccountManager.applyCode(first)) {
                  if (form.data != null && form.data instanceof Config) {
                     Config config = (Config)form.data;
                     config.locked = false;
                  }

                  form.notifyParent(35);
               }
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 41:
      case 45:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            second = values[1];
            sessionData.writeString(first);
            sessionData.writeString(second);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 42:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 1) {
               form.closeForm();
               return;
            }

            first = values[0];
            // AccountManager.isGuestName decides rejection. A rejected name shows an alert and
            // leaves the form open.
            if (AccountManager.isGuestName(first)) {
               Formatter.showAlert("Tên nhân vật không đúng quy tắc ", form);
               return;
            }

            sessionData.writeString(first);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 43:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            second = values[1];
            if (AccountManager.isGdAccount(first)) {
               Formatter.showAlert("Nhập tài khoản khách không hợp lệ ", form);
               return;
            }

            sessionData.writeString(first);
            sessionData.writeString(second);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 44:
      case 58:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 1) {
               form.closeForm();
               return;
            }

            first = values[0];
            StringBuffer error = new StringBuffer();
            // Only mode 44 validates. Util.isValidPhone fills error with the alert text when the
            // phone number fails.
            if (form.mode == 44 && !Util.isValidPhone(first, error)) {
               Formatter.showAlert(error.toString(), form);
               return;
            }

            sessionData.writeString(first);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 46:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 1) {
               form.closeForm();
               return;
            }

            first = values[0];
            sessionData.writeString(first);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 47:
      case 48:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            first = values[0];
            second = values[1];
            sessionData.writeString(first);
            sessionData.writeString(second);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 49:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 4) {
               form.closeForm();
               return;
            }

            first = values[0];
            second = values[1];
            String newPassword = values[2];
            String repeatedPassword = values[3];
            // Checks run in this order: none empty, account and old password match the stored
            // credentials, new length between 6 and 32, repeat equal, and new differs from old.
            // The first failure shows an alert and keeps the form open.
            if (!Util.isEmpty(first) && !Util.isEmpty(second) && !Util.isEmpty(newPassword)) {
               if (!first.equals(AccountManager.displayName) || !second.equals(AccountManager.errorText)) {
                  Formatter.showAlert("Vui lòng nhập tên người dùng và mật khẩu chính xác", form);
                  return;
               }

               if (newPassword.length() < 6 || newPassword.length() > 32) {
                  Formatter.showAlert("Nhập mật mã (6~32 kí tự)", form);
                  return;
               }

               if (!newPassword.equals(repeatedPassword)) {
                  Formatter.showAlert("2 lần mật khẩu nhập vào không phù hợp", form);
                  return;
               }

               if (newPassword.equals(second)) {
                  Formatter.showAlert("Vui lòng nhập mật khẩu khác", form);
                  return;
               }

               sessionData.writeString(first);
               sessionData.writeString(second);
               sessionData.writeString(newPassword);
               form.closeAndGo(30);
            } else {
               Formatter.showAlert("Số tài khoản, mật khẩu không thể để trống", form);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 51:
         this.handleCommand(command, 0);
         break;
      case 53:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length >= 2) {
               first = values[0];
               second = values[1];
               sessionData.writeString(first);
               sessionData.writeString(second);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 57:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length != 2) {
               form.closeForm();
               return;
            }

            kind = (byte)(Util.parseInt(values[1], 0) + 2);
            sessionData.writeByte(kind);
            sessionData.writeString(values[0]);
            form.closeAndGo(30);
         } else if (command == form.backCommand) {
            form.closeForm();
         }
         break;
      case 63:
         this.handleCommand(command, 0);
         break;
      case 64:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 1) {
               first = values[0];
               sessionData.writeString(first);
               form.closeAndGo(30);
            }
         } else if (command == form.refreshCommand) {
            // closeForm sets flag 1 first, so waitForForm returns. The extra flag then tells the
            // caller which button ended the form.
            form.closeForm();
            form.setFlag(true, 4);
         } else if (command == form.backCommand) {
            form.closeForm();
            form.setFlag(true, 2);
         }
         break;
      case 67:
         if (command == form.okCommand) {
            if ((values = Formatter.collectFormValues(form)).length == 1) {
               first = values[0];
               sessionData.writeString(first);
               form.closeAndGo(30);
            }
         } else if (command == form.backCommand) {
            form.closeForm();
         }
      }

   }

   /**
    * Cancel path. It returns the display to the canvas, marks the form closed, and clears both
    * current and the shared packet. The parent receives result 29.
    */
   protected final void closeForm() {
      GameMIDlet.display.setCurrent(MainCanvas.instance);
      this.setFlag(true, 1);
      current = null;
      sessionData = null;
      this.notifyParent(29);
   }

   /**
    * Success path. Same as closeForm except sessionData is kept, so waitForForm can return what
    * the branch wrote. The result code goes to the parent.
    */
   private void closeAndGo(int result) {
      GameMIDlet.display.setCurrent(MainCanvas.instance);
      this.setFlag(true, 1);
      current = null;
      this.notifyParent(result);
   }

   protected final void returnToMain() {
      this.closeAndGo(30);
   }

   private void notifyParent(int result) {
      // Without a parent bound through bindParent, results are reported only through the flags and
      // the packet.
      if (this.parent != null) {
         this.parent.onFormResult(result);
      }

   }

   /**
    * Only queues the command. A second command before onFormCommand runs replaces the first.
    */
   public void commandAction(Command command, Displayable displayable) {
      this.pendingCommand = command;
   }

   public void itemStateChanged(Item item) {
   }

   /**
    * Appends only when the total stays under 120 characters. For example, 114 existing plus 5 new
    * gives 119 and is added, while 115 plus 5 is dropped without notice. Forms without an input
    * field ignore the call.
    */
   private final void appendText(String text) {
      if (!Util.isEmpty(text)) {
         if (this.inputField == null) {
            return;
         }

         String existing = this.inputField.getString();
         if (existing.length() < 120 - text.length()) {
            this.inputField.setString(existing + text);
         }

      }
   }

   /**
    * Marking the previous form closed ends any waitForForm loop still polling it, so only one form
    * counts as open at a time.
    */
   public final void show() {
      if (current != null && current != this) {
         current.setFlag(true, 1);
      }

      current = this;
      GameMIDlet.display.setCurrent(this);
   }

   /**
    * Adds the quest's link code to the chat text and shows the form again.
    */
   public final void onQuestSelected(Quest3 quest) {
      if (quest != null) {
         String link = ColorText.questLink(quest.getId());
         this.appendText(link);
         this.show();
      }
   }

   public final void onItemSelected(GameItem item) {
      // Without an item, only a message is shown, and the form stays hidden.
      if (item == null) {
         MenuScreen.showMessage("Bạn chưa chọn vật phẩm thao tác!");
      } else {
         String link = ColorText.itemLink(item.itemId);
         this.appendText(link);
         this.show();
      }
   }

   public final void onPanelAction(MenuScreen panel, int action) {
      // Panel types 37 and 96 are handed to ActionDispatcher. Type 106 is the icon picker: action
      // 1 closes it and returns to the form. Action 0 turns the list's selected index into an icon
      // code for the input field.
      switch(panel.getType()) {
      case 37:
         ActionDispatcher.applyEvent(panel, action, this);
         break;
      case 96:
         ActionDispatcher.handleItemAction(panel, action, this);
         break;
      case 106:
         if (action == 1) {
            panel.close();
            this.show();
         } else if (action == 0) {
            // Component 10601 is the picker's ScrollList. When it is missing, the panel stays open
            // and nothing is added.
            ScrollList list = (ScrollList)panel.getComponent(10601);
            if (list != null) {
               panel.close();
               int icon = list.selectedIndex;
               String code = ColorText.iconCode(icon);
               this.appendText(code);
               this.show();
            }
         }
      }

   }

   public final void onPanelClosed(MenuScreen panel) {
      panel.close();
   }

   /**
    * Starting state: no form, no packet, chat channel 2 and an empty draft.
    */
   public static void cinitclone() {
      current = null;
      sessionData = null;
      chatType = 2;
      chatText = "";
   }

   /**
    * Unlike cinitclone, it sets the draft to null and the channel to 0. buildChatForm accepts a
    * null draft, and channel 0 gets no channel name and selects choice 0.
    */
   public static void clears() {
      current = null;
      sessionData = null;
      chatType = 0;
      chatText = null;
   }
}
