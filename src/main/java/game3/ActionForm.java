/*
 * Builds the game's MIDP input forms and turns what the player typed into values in a shared
 * outgoing packet. Each factory picks a numeric form type, appends its fields in a fixed order and
 * shows the form, and the constructor replaces the static draft packet with a new one of that
 * type. A command press is only recorded. handleSubmit later reads the field values in that same
 * order, checks them, writes them to the draft and closes the form, passing a notice code to its
 * owner screen. A caller blocked in awaitDraft then gets the filled draft, or null when the form
 * was cancelled.
 */
package game3;

import d.com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Form;

/**
 * Each open form is one instance, but current, draft, chatChannel and chatText are static and
 * shared by all of them. Constructing a newer form therefore replaces the draft that an older form
 * would write into. showAsCurrent flags the form it displaces as closed.
 */
public class ActionForm extends Form implements CommandHandler, CommandListener, ItemStateListener {
    private Command sendCommand;
    private Command addIconCommand;
    Command backCommand;
    private Command addItemCommand;
    private Command addMissionCommand;
    private Command addNationCommand;
    private Command refreshCommand;
    /**
     * Every form displayed through show gets this OK-type command. Most branches of handleSubmit
     * act only on it or on backCommand, and treat any other command as a no-op.
     */
    Command confirmCommand = new Command(TextTables.getText(23), 4, 1);
    Command uploadCommand = new Command("Tải lên", 4, 1);
    /**
     * Points to the form last shown through showAsCurrent. Both close paths clear it, so a later
     * showAsCurrent finds no old form to flag.
     */
    public static ActionForm current;
    public int type;
    /**
     * Holds the bits that are set when the form closes. hasFlag(1) is what ends awaitDraft, and
     * the type-64 form also sets 2 on back and 4 on refresh. Only setFlag writes this field and it
     * only sets bits, so a closed form stays flagged.
     */
    private int flags;
    /**
     * The screen that is told the outcome through notifyHandler. When bindOwner was never called,
     * or was given null, notifyOwner does nothing.
     */
    private Screen owner;
    private Object attachment;
    /**
     * The reply packet shared by every form. Each constructor replaces it and closeToScreen keeps
     * it for pollDraft. closeAndReturn, cinitclone and clears set it to null.
     */
    private static Packet draft;
    /**
     * Holds the last chat channel. createChannelChatForm reuses it for a request of -1, and the
     * send branch rewrites it from the row the player chose.
     */
    private static int chatChannel;
    /**
     * The private-chat partner for channel 5, passed to ChatMessage.findByName when a message is
     * sent. It is null on the other channels.
     */
    private MapObject target;
    private TextField chatInput;
    /**
     * Holds the text that was typed when a chat form was left with back. The next chat form starts
     * with it, and a successful send empties it.
     */
    private static String chatText;
    /**
     * commandAction sets this and handleSubmit reads it once, clearing it before it branches. A
     * second press before handleSubmit runs replaces the first one.
     */
    Command pendingCommand;

    private void setFlag(boolean z, int bit) {
        this.flags = MathUtil.setBit(true, bit, this.flags);
    }

    public final boolean hasFlag(int bit) {
        return MathUtil.hasBit(bit, this.flags);
    }

    /**
     * Links this form to the screen that waits for its result. It returns that screen's window
     * data, or null for a null screen, so the caller can do both in one step.
     */
    public final PageBrowser bindOwner(Screen screen) {
        this.owner = screen;
        return screen != null ? screen.getWindowData() : null;
    }

    /**
     * Holds an object that a branch of handleSubmit may use. Type 40 clears the locked field of a
     * ServerInfo attachment after a named action succeeds.
     */
    public final void setAttachment(Object obj) {
        this.attachment = obj;
    }

    /**
     * Returns the shared draft only when it was built for the given form type, rewound so the
     * reader starts at its first value. Null means no draft exists, the form was cancelled, or a
     * newer form of another type replaced the draft. For example, a wait on a type-1 form that
     * finds a type-4 chat draft gets null.
     */
    public static Packet pollDraft(int type) {
        if (draft == null) {
            return null;
        }
        if (draft.getCode() != type) {
            return null;
        }
        draft.rewind();
        return draft;
    }

    /**
     * Only buildChatForm calls this constructor. It always builds a type-4 form with an empty
     * title, and buildChatForm sets the title afterwards.
     */
    private ActionForm(int type) {
        this(4, "");
    }

    /**
     * Creates all commands up front, so each factory only adds the ones it needs. It starts a new
     * draft of the given type, so building any form discards an unread draft left by an earlier
     * form.
     */
    public ActionForm(int type, String title) {
        super(title);
        new Command("Bảng", 4, 1);
        new Command("Hủy", 3, 1);
        this.backCommand = new Command(TextTables.getText(4), 2, 1);
        this.sendCommand = new Command("Gửi", 4, 1);
        this.addIconCommand = new Command("Thêm icon ", 2, 2);
        this.addItemCommand = new Command("Thêm Item", 2, 2);
        this.addMissionCommand = new Command("Thêm nhiệm vụ", 2, 2);
        this.addNationCommand = new Command("Thêm quốc gia", 2, 2);
        this.refreshCommand = new Command("Làm mới", 2, 2);
        this.type = type;
        draft = new Packet(type);
    }

    /**
     * Adds OK and back, makes the form its own listener and displays it. Factories call it after
     * appending their items, although a few append a hint afterwards.
     */
    public final void show() {
        addCommand(this.confirmCommand);
        addCommand(this.backCommand);
        setCommandListener(this);
        showAsCurrent();
    }

    /**
     * Blocks the calling thread and drives the game loop itself until the form is flagged closed.
     * Key and pointer state are reset first, so input held when the form opened does not carry
     * into the loop. It returns the draft on confirm, null after a cancel and null for a null
     * form. If nothing ever closes the form, the loop does not end.
     */
    public static Packet awaitDraft(ActionForm actionForm) {
        if (actionForm == null) {
            return null;
        }
        GameCanvas.resetKeyState();
        GameCanvas.resetPointerState();
        // Keep the game loop running until the form has been closed
        while (true) {
            GameCanvas.instance.update();
            if (actionForm.hasFlag(1)) {
                return pollDraft(actionForm.type);
            }
            // The close flag is checked right after each update, so a close made during that
            // update is seen at once. The 50 ms sleep only sets the polling rate.
            MathUtil.sleep(50L);
        }
    }

    /**
     * Type 37 has one numeric field of at most two digits, so 0 to 99 can be typed. handleCommand
     * sends it as an int, or 0 when it does not parse.
     */
    public static ActionForm createPointsForm() {
        ActionForm actionForm = new ActionForm(37, "Đổi tích điểm");
        actionForm.append(new TextField("Hãy nhập số lượng mua: ", "1", 2, 2));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 36 puts the text field first and the choice second, which is the order handleSubmit
     * reads them in. The rows are ID (0) and name (1), with name preselected. The branch adds 1 to
     * the row, so name sends byte 2 and ID sends byte 1, but only after the lowercase check
     * passes.
     */
    public static ActionForm createAddFriendForm() {
        ActionForm actionForm = new ActionForm(36, "Thêm bạn");
        actionForm.append(new TextField(null, "", 20, 0));
        ChoiceGroup choiceGroup = new ChoiceGroup("Nhập tên bạn hoặc id: ", 1);
        choiceGroup.append("ID", null);
        choiceGroup.setSelectedIndex(choiceGroup.append("Tên", null), true);
        actionForm.append(choiceGroup);
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 35 has two exclusive choices, and handleSubmit sends their selected row indexes as two
     * ints. Null building entries are skipped, so a row index counts only the non-null entries.
     * With entries [A, null, B], choosing B sends 1, not 2. Each row shows the building name
     * followed by the entry's second byte in parentheses, and each warning row shows element 1 of
     * a punishment array.
     */
    public static ActionForm punishDialog(Nation nation) {
        ActionForm actionForm = new ActionForm(35, "Thực hiện trừng phạt ");
        ChoiceGroup choiceGroup = new ChoiceGroup("Chọn giống cấp kiến trúc 1 cấp: ", 1);
        for (int i = 0; i < nation.buildingData.size(); i++) {
            byte[] bArr = (byte[]) nation.buildingData.elementAt(i);
            if (bArr != null) {
                choiceGroup.append(new StringBuffer().append(GameData.getBuildingName(bArr[0])).append("(").append((int) bArr[1]).append(")").toString(), null);
            }
        }
        choiceGroup.setSelectedIndex(0, true);
        actionForm.append(choiceGroup);
        ChoiceGroup choiceGroup2 = new ChoiceGroup("Chọn cảnh cáo đối phương 1 câu: ", 1);
        for (int i2 = 0; i2 < nation.punishments.size(); i2++) {
            choiceGroup2.append((String) ((Object[]) nation.punishments.elementAt(i2))[1], null);
        }
        choiceGroup2.setSelectedIndex(0, true);
        actionForm.append(choiceGroup2);
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 34 has no case of its own. The default branch sends the name as a string and ignores an
     * empty field.
     */
    public static ActionForm allianceNameDialog() {
        ActionForm actionForm = new ActionForm(34, "Tạo thế lực");
        actionForm.append(new TextField("Tên thế lực: ", "", 20, 0));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 32 has two numeric fields of up to 12 digits, sent as two ints with 0 for each one that
     * does not parse. The two hint strings are display only and are not read back.
     */
    public static ActionForm warFundDialog() {
        ActionForm actionForm = new ActionForm(32, "Tiền quốc chiến");
        actionForm.append(new TextField("KNB", "0", 12, 2));
        actionForm.append(new TextField("Bạc", "0", 12, 2));
        setHint(actionForm, "Chú ý: Nhập tiền quốc chiến, đối phương sẽ phải chi tiền quốc chiến bằng mi. (Nếu đối phương từ chối, chiến bại sẽ bị trừng phạt）");
        setHint(actionForm, "Tiền quốc chiến do hệ thống khấu trừ, sau khi kết thúc quốc chiến, bên thắng sẽ nhận toàn bộ.");
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 45. When b is 1 the form asks for a phone number or email and shows fixed hints; for
     * any other b it asks for an email and shows str as the second hint. Both variants have
     * exactly two text fields, which is the count the branch requires, and both values are sent as
     * strings.
     */
    public static ActionForm createPasswordResetForm(byte b, String str) {
        ActionForm actionForm = new ActionForm(45, "Cài lại mật mã");
        actionForm.append(new TextField("Nhập tài khoản ", "", 32, 0));
        if (b == 1) {
            actionForm.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, 0));
            setHint(actionForm, "Hệ thống sẽ kiểm tra thông tin tài khoản và số điện thoại hoặc email đăng kí, sau khi kiểm chứng sẽ gửi mật mã mới tới điện thoại hoặc email ");
            setHint(actionForm, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
        } else {
            actionForm.append(new TextField("Nhập email", "", 100, 0));
            setHint(actionForm, "Hệ thống sẽ kiểm tra tài khoản và email, sau khi nhập đúng hệ thống sẽ gửi mật mã mới vào email.");
            setHint(actionForm, str);
        }
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 46 has one text field in both variants. b chooses the label and the hints the same way
     * as in the password-reset form, and the branch sends the single value as a string.
     */
    public static ActionForm createAccountRecoveryForm(byte b, String str) {
        ActionForm actionForm = new ActionForm(46, "Tìm lại tài khoản ");
        if (b == 1) {
            actionForm.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, 0));
            setHint(actionForm, "Hệ thống sẽ dùng SMS hoặc email để gửi tài khoản vào số điện thoại hoặc email đăng kí ");
            setHint(actionForm, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
        } else {
            actionForm.append(new TextField("Nhập email", "", 100, 0));
            setHint(actionForm, "Hệ thống sẽ dùng email để gửi thông tin tài khoản vào email đăng kí của bạn.");
            setHint(actionForm, str);
        }
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 49 has four fields in this order: account, old password, new password, repeat.
     * handleSubmit checks the first two against the name and password stored by the last login or
     * register form.
     */
    public static ActionForm createChangePasswordForm() {
        ActionForm actionForm = new ActionForm(49, "Sửa mật mã");
        actionForm.append(new TextField("Nhập tài khoản ", "", 32, 0));
        actionForm.append(new TextField("Nhập mật mã", "", 32, 0));
        actionForm.append(new TextField("Nhập mật mã mới", "", 32, 0));
        actionForm.append(new TextField("Vui lòng nhập mật khẩu mới của bạn một lần nữa", "", 32, 0));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 47 sends account and password as two strings. b chooses the hints the same way as in
     * the password-reset form.
     */
    public static ActionForm createCancelRegisterForm(byte b, String str) {
        ActionForm actionForm = new ActionForm(47, "Hủy đăng kí ");
        actionForm.append(new TextField("Nhập tài khoản ", "", 32, 0));
        actionForm.append(new TextField("Nhập mật mã", "", 32, 0));
        if (b == 1) {
            setHint(actionForm, "Hệ thống kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm tra xong sẽ gửi thông tin hủy đăng kí tới số điện thoại hoặc email đăng kí, hãy căn cứ nội dung sms hoặc email để thao tác ");
            setHint(actionForm, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
        } else {
            setHint(actionForm, "Hệ thống sẽ kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm trả sẽ gửi thông tin hủy đăng kí tới email của bạn, hãy căn cứ nội dung thư để thao tác ");
            setHint(actionForm, str);
        }
        actionForm.show();
        return actionForm;
    }

    /**
     * When z is true the form is type 44 and asks for a phone number; when false it is type 58 and
     * asks for an email. Both types share one branch, but only type 44 goes through
     * MathUtil.checkName. str is the text the field starts with.
     */
    public static ActionForm createRegisterForm(String str, boolean z) {
        String str2 = "Đăng kí số điện thoại ";
        String str3 = "Hãy nhập số điện thoại ";
        int i = 44;
        if (!z) {
            i = 58;
            str2 = "Đăng kí email ";
            str3 = "Hãy nhập email ";
        }
        ActionForm actionForm2 = new ActionForm(i, str2);
        actionForm2.append(new TextField(str3, str, 100, 0));
        actionForm2.show();
        return actionForm2;
    }

    public static ActionForm createEditCharacterForm(String str) {
        // A name longer than 12 characters is cut to its first 11, because a TextField refuses
        // initial text longer than its maximum size of 12. Null, empty and shorter names pass
        // unchanged.
        if (!MathUtil.isEmpty(str) && str.length() > 12) {
            str = str.substring(0, 11);
        }
        ActionForm actionForm = new ActionForm(42, "Sửa thông tin nhân vật");
        actionForm.append(new TextField("Hãy nhập tên nhân vật (2~12 kí tự) ", str, 12, 0));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 43 takes an account and a password of up to 32 characters each. handleSubmit refuses an
     * account that ActionDispatcher2.isGdName flags, and otherwise sends both as strings.
     */
    public static ActionForm createEditAccountForm(String str, String str2) {
        ActionForm actionForm = new ActionForm(43, "Sửa thông tin tài khoản ");
        actionForm.append(new TextField("Hãy nhập tên tài khoản (6~32 kí tự) ", str, 32, 0));
        actionForm.append(new TextField("Hãy nhập mật mã (6~32 kí tự)", str2, 32, 0));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 41 sends the card number and card password as two strings. Its title is the template
     * filled with "-" plus str, and the hint is added only when str2 is not empty.
     */
    public static ActionForm createCardForm(String str, String str2) {
        ActionForm actionForm = new ActionForm(41, ScreenUtil.fillPlaceholder("Nạp %U", new StringBuffer().append("-").append(str).toString()));
        actionForm.append(new TextField("Nhập số thẻ: ", "", 32, 0));
        actionForm.append(new TextField("Nhập mật mã thẻ: ", "", 32, 0));
        if (!MathUtil.isEmpty(str2)) {
            setHint(actionForm, str2);
        }
        actionForm.show();
        return actionForm;
    }

    /**
     * Appends a plain string item. A null form is ignored, so the result of a factory that can
     * return null can be passed straight in.
     */
    public static final void setHint(ActionForm actionForm, String str) {
        if (actionForm == null) {
            return;
        }
        actionForm.append(str);
    }

    /**
     * Type 31 has a two-digit count preset to i, so i must be between 0 and 99 or the TextField
     * refuses it. The count is sent as an int, or 1 when it does not parse.
     */
    public static ActionForm createItemCountForm(int i) {
        ActionForm actionForm = new ActionForm(31, "Số lượng vật phẩm đính kèm");
        actionForm.append(new TextField("Nhập số lượng vật phẩm: ", new StringBuffer().append(i).append("").toString(), 2, 2));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 30 has an item count preset to i (two digits) and contribution points defaulting to 1
     * (five digits). Both are sent as ints, 0 for text that does not parse.
     */
    public static ActionForm depositDialog(int i) {
        ActionForm actionForm = new ActionForm(30, "Đặt vào kho quốc gia");
        actionForm.append(new TextField("Nhập số lượng vật phẩm: ", new StringBuffer().append(i).append("").toString(), 2, 2));
        actionForm.append(new TextField("Nhập điểm cống hiến trao đổi: ", "1", 5, 2));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 57 has rows name (0) and ID (1), with ID preselected. The branch sends the row plus 2
     * as a byte, so name gives 2 and ID gives 3, followed by the typed text.
     */
    public static ActionForm createSearchForm() {
        ActionForm actionForm = new ActionForm(57, "Tìm nhân vật bán ra ");
        actionForm.append(new TextField("", "", 20, 0));
        ChoiceGroup choiceGroup = new ChoiceGroup("Nhập tên hoặc Id nhân vật: ", 1);
        choiceGroup.append("Tên", null);
        choiceGroup.setSelectedIndex(choiceGroup.append("ID", null), true);
        actionForm.append(choiceGroup);
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 29 has rows name (0) and ID (1), with name preselected. Name sends the int 2 and the
     * text. ID sends 1, and the text is replaced by GameData.parsePosition of the text and the
     * player id, turned into a string.
     */
    public static ActionForm createSearchAlbumForm() {
        ActionForm actionForm = new ActionForm(29, "Tìm album ");
        actionForm.append(new TextField("Nhập chủ nhân album: ", "", 20, 0));
        ChoiceGroup choiceGroup = new ChoiceGroup(null, 1);
        int append = choiceGroup.append("Tên", null);
        choiceGroup.append("ID", null);
        choiceGroup.setSelectedIndex(append, true);
        actionForm.append(choiceGroup);
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createEditTraderNameForm(String str) {
        // Type 22 has no case of its own. The default branch sends the name as a string and
        // ignores an empty field.
        return createSingleFieldForm(22, "Sửa tên trân thú", "Nhập tên trân thú mới ", str, 12, 0);
    }

    /**
     * Returns null without building anything when ConnectCheck.checkReady fails, so the current
     * draft stays. Type 20 leads with a plain label, and the branch requires exactly three values:
     * the two prices and the count. It sends them as ints (prices default to 0, the count to 1)
     * and tells the owner 19.
     */
    public static ActionForm createPurchaseForm() {
        if (!ConnectCheck.checkReady()) {
            return null;
        }
        ActionForm actionForm = new ActionForm(20, "Purchase");
        actionForm.append("Nhập đơn giá: ");
        actionForm.append(new TextField(new StringBuffer().append(MapObject.getCurrencyName(11)).append(":").toString(), "", 8, 2));
        actionForm.append(new TextField(new StringBuffer().append(MapObject.getCurrencyName(13)).append(":").toString(), "", 8, 2));
        actionForm.append(new TextField("Nhập số lượng mua: ", "1", 3, 2));
        actionForm.show();
        return actionForm;
    }

    /**
     * The caller picks the form type i2 and the field size i3, and the field is preset to i.
     * Unless i2 has its own case, the default branch sends the text as a string.
     */
    public static ActionForm createQuantityForm(int i, int i2, int i3) {
        return createSingleFieldForm(i2, "Sở G.Dịch", "Nhập số lượng vật phẩm cung ứng (Hệ thống tự động bán theo mức gia cao nhất)", new StringBuffer().append(i).append("").toString(), i3, 2);
    }

    /**
     * Type 18, which also returns null when the connection is not ready. The count field exists
     * only when i is over 1 and is preset to the maximum i. With it, three values are read;
     * without it, two are read and the count sent is 1. Both prices are totals sent as ints, 0
     * when they do not parse, and the owner is told 17.
     */
    public static ActionForm createSellListingForm(int i) {
        if (!ConnectCheck.checkReady()) {
            return null;
        }
        ActionForm actionForm = new ActionForm(18, "Bảng treo bán (Nhập tổng giá)");
        actionForm.append(new TextField(new StringBuffer().append(MapObject.getCurrencyName(11)).append("(Nhập tổng giá): ").toString(), "", 8, 2));
        actionForm.append(new TextField(new StringBuffer().append(MapObject.getCurrencyName(13)).append("(Nhập tổng giá): ").toString(), "", 8, 2));
        if (i > 1) {
            actionForm.append(new TextField(ScreenUtil.fillPlaceholder("Nhập số lượng vật phẩm (Nhiều nhất %U cái): ", new StringBuffer().append(i).append("").toString()), new StringBuffer().append(i).append("").toString(), 2, 2));
        }
        actionForm.append("Chú ý: Giá treo bán là tổng giá đạo cụ, không phải đơn giá, nhập thận trọng!");
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createSearchItemForm(String str) {
        // Type 17 sends the keyword as a string even when it is empty. It tells the owner 16
        // instead of 30.
        return createSingleFieldForm(17, "Sở G.Dịch", "Nhập từ khóa vật phẩm cần tìm ", str, 20, 0);
    }

    public static ActionForm createDisplayForm(String str) {
        // Type 16 falls to the default branch, which sends the name only when it is not empty. The
        // field allows 32 characters.
        return createSingleFieldForm(16, "Bày bán", "Hãy nhập tên bày bán", str, 32, 0);
    }

    /**
     * Type 13 has a price preset to i, a currency choice with currency 11 preselected, and a count
     * preset to i2 when i2 is over 1. The branch maps row 0 to 11 and row 1 to 13, and rejects a
     * price or count of 0 or less. It sends currency, price and count in that order. For example,
     * price 50, the second row and no count field send 13, 50, 1.
     */
    public static ActionForm createSellPriceForm(int i, int i2) {
        ActionForm actionForm = new ActionForm(13, "Bảng bày bán bán ra");
        actionForm.append(new TextField("Nhập đơn giá: ", new StringBuffer().append(i).append("").toString(), 8, 2));
        ChoiceGroup choiceGroup = new ChoiceGroup(null, 1);
        choiceGroup.setSelectedIndex(choiceGroup.append(MapObject.getCurrencyName(11), null), true);
        choiceGroup.append(MapObject.getCurrencyName(13), null);
        actionForm.append(choiceGroup);
        if (i2 > 1) {
            actionForm.append(new TextField(ScreenUtil.fillPlaceholder("Nhập số lượng vật phẩm (Tối đa %U cái): ", new StringBuffer().append(i2).append("").toString()), new StringBuffer().append(i2).append("").toString(), 2, 2));
        }
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 14 has one count field, preset to i, with i also shown as the maximum in the label. It
     * is sent as an int, or 1 when it does not parse, and nothing is sent when the field is empty.
     */
    public static ActionForm createPurchaseQuantityForm(String str, int i) {
        ActionForm actionForm = new ActionForm(14, "Bảng vật phẩm tiệm mua vào ");
        actionForm.append(new TextField(ScreenUtil.formatArgs("Nhập số lượng vật phẩm mua [%U] (Tối đa %U cái): ", new String[]{str, new StringBuffer().append(i).append("").toString()}), new StringBuffer().append(i).append("").toString(), 2, 2));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 15 has a price preset to i2, and the currency row is preselected as 1 when i is over 0,
     * otherwise 0. The branch sends the currency (11 or 13) and then the price, using 1 when the
     * price does not parse.
     */
    public static ActionForm createEditPriceForm(int i, int i2) {
        ActionForm actionForm = new ActionForm(15, "Sửa đơn giá");
        actionForm.append(new TextField("Nhập đơn giá: ", new StringBuffer().append(i2).append("").toString(), 8, 2));
        ChoiceGroup choiceGroup = new ChoiceGroup(null, 1);
        choiceGroup.append(MapObject.getCurrencyName(11), null);
        choiceGroup.append(MapObject.getCurrencyName(13), null);
        choiceGroup.setSelectedIndex(i > 0 ? 1 : 0, true);
        actionForm.append(choiceGroup);
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createChatForm(MapObject mapObject, boolean z) {
        // Private chat needs a partner, so a null mapObject returns null before any form is built
        // or any draft is replaced.
        if (mapObject == null) {
            return null;
        }
        return buildChatForm(5, mapObject, z);
    }

    /**
     * Picks the channel. A request for 5 with recent partners opens a private chat with the first
     * of them, and -1 reuses the last channel. Channel 5 without partners, and channel 6, both
     * become 2. For example, i = -1 after a send on channel 3 reopens channel 3.
     */
    public static ActionForm createChannelChatForm(int i, boolean z) {
        if (i == 5 && ChatMessage.recentItems.size() > 0) {
            return createChatForm((MapObject) ChatMessage.recentItems.elementAt(0), z);
        }
        if (i == -1) {
            i = chatChannel;
        }
        return buildChatForm((i == 6 || i == 5) ? 2 : i, null, z);
    }

    /**
     * When z is true, all open screens are closed first. The channel is stored before the form is
     * filled, so a later -1 request reuses it even if this form is never sent.
     */
    private static final ActionForm buildChatForm(int i, MapObject mapObject, boolean z) {
        if (z) {
            Screen.closeAll();
        }
        ActionForm actionForm = new ActionForm(4);
        chatChannel = i;
        actionForm.target = mapObject;
        String str = "";
        // Channel 5 titles the form with the partner's title when it has one, otherwise with its
        // name. Any channel without a case gets an empty suffix.
        switch (i) {
            case 1:
                str = "T.Giới";
                break;
            case 2:
                str = "K.Vực";
                break;
            case 3:
                str = "Quốc gia";
                break;
            case 4:
                str = "Đội";
                break;
            case 5:
                if (actionForm.target != null) {
                    str = actionForm.target.getName();
                    if (!MathUtil.isEmpty(actionForm.target.getTitle())) {
                        str = actionForm.target.getTitle();
                        break;
                    }
                }
                break;
            case 7:
                str = "Liên bang";
                break;
        }
        actionForm.setTitle(ScreenUtil.fillPlaceholder("Gửi chat %U", new StringBuffer().append("-").append(str).toString()));
        // The saved text is dropped when it is 120 characters or longer, because the 120-character
        // field would refuse longer initial text.
        String str2 = chatText;
        if (str2 != null && str2.length() >= 120) {
            str2 = "";
        }
        actionForm.chatInput = new TextField("Nhập", str2, 120, 0);
        actionForm.append(actionForm.chatInput);
        actionForm.addCommand(actionForm.sendCommand);
        String[] strArr = null;
        int i2 = 0;
        ChoiceGroup choiceGroup = null;
        // Public channels get a fixed list of rows, and channels 1, 2, 3, 4 and 7 map to rows 0 to
        // 4; any other channel selects row 0. These row labels must stay equal to the strings the
        // send branch compares against.
        if (i != 5) {
            strArr = new String[]{"T.Giới", "K.Vực", "Quốc gia", "Đội", "Liên bang"};
            choiceGroup = new ChoiceGroup("Chọn kênh chat: ", 1, strArr, null);
            switch (chatChannel) {
                case 1:
                    i2 = 0;
                    break;
                case 2:
                    i2 = 1;
                    break;
                case 3:
                    i2 = 2;
                    break;
                case 4:
                    i2 = 3;
                    break;
                case 7:
                    i2 = 4;
                    break;
            }
            if (i2 >= strArr.length) {
                i2 = 0;
            }
        } else if (mapObject == null) {
            return null;
        } else {
            Vector recentFor = ChatMessage.recentFor(mapObject);
            choiceGroup = new ChoiceGroup("Chọn đối tượng PM: ", 1);
            for (int i3 = 0; i3 < recentFor.size(); i3++) {
                MapObject mapObject2 = (MapObject) recentFor.elementAt(i3);
                String name = mapObject2.getName();
                if (!MathUtil.isEmpty(mapObject2.getTitle())) {
                    name = new StringBuffer().append(mapObject2.getTitle()).append("(").append(mapObject2.getName()).append(")").toString();
                }
                choiceGroup.append(name, null);
            }
            i2 = ChatMessage.indexOf(mapObject, recentFor);
        }
        choiceGroup.setSelectedIndex(i2, true);
        actionForm.append(choiceGroup);
        actionForm.addCommand(actionForm.addIconCommand);
        actionForm.addCommand(actionForm.addItemCommand);
        actionForm.addCommand(actionForm.addMissionCommand);
        // The nation-insert command is offered only when a player exists and its index is above 0.
        if (ActionDispatcher2.player != null && ActionDispatcher2.player.getIndex() > 0) {
            actionForm.addCommand(actionForm.addNationCommand);
        }
        actionForm.addCommand(actionForm.backCommand);
        // Unlike show, this form gets send, the insert commands and back, but no OK command. The
        // chat branch of handleSubmit therefore never sees confirmCommand.
        actionForm.setCommandListener(actionForm);
        actionForm.showAsCurrent();
        return actionForm;
    }

    /**
     * The four arrays run in parallel, one field per index: label, starting text, maximum size and
     * constraints. On any length mismatch it returns null before the constructor runs, so the
     * draft stays as it was.
     */
    private static ActionForm createMultiFieldForm(int i, String str, String[] strArr, String[] strArr2, int[] iArr, int[] iArr2) {
        if (strArr.length == strArr2.length && strArr.length == iArr.length && strArr.length == iArr2.length) {
            ActionForm actionForm = new ActionForm(i, str);
            for (int i2 = 0; i2 < strArr.length; i2++) {
                actionForm.append(new TextField(strArr[i2], strArr2[i2], iArr[i2], iArr2[i2]));
            }
            actionForm.show();
            return actionForm;
        }
        return null;
    }

    public static ActionForm createSingleFieldForm(int i, String str, String str2, String str3, int i2, int i3) {
        return createMultiFieldForm(i, str, new String[]{str2}, new String[]{str3}, new int[]{i2}, new int[]{i3});
    }

    /**
     * Type 24 has a three-digit numeric rate preset to i. It has no case of its own, so the
     * default branch sends it as a string.
     */
    public static ActionForm capitalDialog(int i) {
        ActionForm actionForm = new ActionForm(24, "Sửa thuế suất");
        actionForm.append(new TextField("Thuế suất quốc gia (0-100)", new StringBuffer().append("").append(i).toString(), 3, 2));
        setHint(actionForm, "Giá tiêu phí quốc gia:  Giá cũ+Giá cũ×Thuế quốc gia×Chiết khấu=Tổng giá\nVí dụ:  Thuế quốc gia 80%, đạo cụ quý tộc mua giá cũ 100 thì 100 (Giá cũ)+100 (Giá cũ)×80%(Thuế)×50%(Chiết khấu) =140 (Tổng giá) Trong đó 40 là thuế nộp vào quốc khố \nChiết khấu các giai cấp:  \nKhông là bá tánh 100%\nBá tánh thường 75%\nQuý tộc 50%\nLãnh chủ 20%\nTử tước 15%\nBá tước 10%\nTướng quân và các giai cấp cao hơn chỉ cần trả giá gốc");
        actionForm.show();
        return actionForm;
    }

    /**
     * Shared by types 19, 26, 37, 51 and 63. It requires exactly one value and sends it as an int,
     * using mode when the text does not parse. Types 19 and 26 pass 1 and the rest pass 0, so
     * typing "abc" sends 1 or 0. Any other value count leaves the form open without a message.
     */
    private void handleCommand(Command command, int mode) {
        if(command==this.confirmCommand){
            String[] arrayForm;
            if ((arrayForm = ScreenUtil.readFormValues(this)).length != 1) {
                return;
            }
            draft.putInt(MathUtil.parseIntOr(arrayForm[0], mode));
            closeToScreen(30);
        } else if (command == this.backCommand) {
            closeAndReturn();
        }
    }

    public static ActionForm decreeCountDialog() {
        // Type 63 gets its hint appended after show, so the hint is added to a form already on
        // display. The count is sent as an int, or 0 when it does not parse.
        ActionForm createSingleFieldForm = createSingleFieldForm(63, "Dùng Chỉ Lệnh Thư", "Nhập số lượng Chỉ Lệnh Thư (Số)", "", 12, 2);
        setHint(createSingleFieldForm, "Quốc gia thông qua nhiệm vụ có thể nhận độ Phồn Vinh, sẽ căn cứ vào số lượng Chỉ Lệnh Thư mà mi nhập vào để tăng lên, tối đa có thể tăng 200%. Hiệu ứng tăng duy trì 24 giờ.");
        return createSingleFieldForm;
    }

    public static ActionForm createCreateCharacterForm(String str) {
        // Type 3 requires a name that is not empty once trimmed and that
        // ScreenUtil.hasNoSpecialChars accepts. It sends the trimmed name.
        return createSingleFieldForm(3, "Tạo nhân vật", "Hãy nhập tên nhân vật (2~12 kí tự) ", str, 12, 0);
    }

    public static ActionForm createNationNameForm(String str, String str2) {
        // A null preset becomes empty text. Type 21 returns quietly on a blank name and alerts on
        // special characters.
        if (str2 == null) {
            str2 = "";
        }
        return createSingleFieldForm(21, str, "Nhập tên quốc gia", str2, 12, 0);
    }

    /**
     * The form of the rename decree: the decree's name as title and the nation's present name to
     * edit. It is the nation-name form (type 21), so the new name gets the same check as a new
     * nation's and comes back as one string.
     */
    public static ActionForm renameDialog(String title, String name) {
        return createNationNameForm(title, name);
    }

    public static ActionForm createInputForm(String str) {
        // Type 40 closes the form first and then passes the text to
        // ActionDispatcher2.performNamedAction.
        return createSingleFieldForm(40, "Nhập", str, "", 30, 0);
    }

    public static ActionForm createLoginForm(String str, String str2) {
        // Type 1 writes nothing to the draft. The trimmed name and password go to
        // ActionDispatcher2.hintText and detailText, and the owner is told 31.
        ActionForm actionForm = new ActionForm(1, "Đăng nhập");
        actionForm.append(new TextField("Tên user", str, 32, 0));
        actionForm.append(new TextField("Mật mã", str2, 32, 0));
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createContactSupportForm() {
        // Type 10 has two rows, 0 preselected. The branch sends the row as an int and then the
        // label text, and does nothing when either value is empty.
        ActionForm actionForm = new ActionForm(10, "Liên hệ CS");
        actionForm.append(new TextField("Nhãn vấn đề: ", "", 100, 0));
        ChoiceGroup choiceGroup = new ChoiceGroup(null, 1);
        choiceGroup.setSelectedIndex(choiceGroup.append("BUG", null), true);
        choiceGroup.append("Kiến nghị", null);
        actionForm.append(choiceGroup);
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 9 has a recipient field and name/ID rows. Passing i = 3 preselects ID, and confirming
     * with ID sends kind 3, so a stored kind round-trips; name sends 2.
     */
    public static ActionForm titleForm(String str, int i) {
        ActionForm actionForm = new ActionForm(9, "Người nhận");
        actionForm.append(new TextField("Nhập người nhận: ", str, 20, 0));
        ChoiceGroup choiceGroup = new ChoiceGroup(null, 1);
        choiceGroup.append("Tên", null);
        choiceGroup.append("ID", null);
        int i2 = 0;
        if (i == 3) {
            i2 = 1;
        }
        choiceGroup.setSelectedIndex(i2, true);
        actionForm.append(choiceGroup);
        actionForm.show();
        return actionForm;
    }

    public static ActionForm bodyForm(String str) {
        // Type 8 allows up to 100 characters and sends the content as a string even when it is
        // empty.
        return createSingleFieldForm(8, "Nội dung thư", "Nhập nội dung: ", str, 100, 0);
    }

    public static ActionForm secondRangeForm(int i, int i2) {
        // Type 7 has two amounts, one for currency 11 and one for currency 13, preset to i and i2.
        // They are sent as two ints, 0 for text that does not parse.
        return createMultiFieldForm(7, "Tặng tiền", new String[]{ScreenUtil.fillPlaceholder("Nhập %U", new StringBuffer().append(MapObject.getCurrencyName(11)).append(":").toString()), ScreenUtil.fillPlaceholder("Nhập %U", new StringBuffer().append(MapObject.getCurrencyName(13)).append(":").toString())}, new String[]{new StringBuffer().append(i).append("").toString(), new StringBuffer().append(i2).append("").toString()}, new int[]{20, 20}, new int[]{2, 2});
    }

    public static ActionForm rangeForm(int i, int i2) {
        // Type 6 works like type 7 but with its own title. It sends the same two ints in the same
        // order.
        return createMultiFieldForm(6, "Tiền trả phí", new String[]{ScreenUtil.fillPlaceholder("Nhập %U", new StringBuffer().append(MapObject.getCurrencyName(11)).append(":").toString()), ScreenUtil.fillPlaceholder("Nhập %U", new StringBuffer().append(MapObject.getCurrencyName(13)).append(":").toString())}, new String[]{new StringBuffer().append(i).append("").toString(), new StringBuffer().append(i2).append("").toString()}, new int[]{20, 20}, new int[]{2, 2});
    }

    /**
     * Type 2 starts from the name and password kept by the last login or register form, so a retry
     * shows what was typed before. Both values must be non-empty after trimming.
     */
    public static ActionForm createUserRegisterForm() {
        ActionForm actionForm = new ActionForm(2, "Đăng kí");
        actionForm.append(new TextField("Nhập tên user (6~32 kí tự)", ActionDispatcher2.hintText, 32, 0));
        actionForm.append(new TextField("Nhập mật mã (6~32 kí tự)", ActionDispatcher2.detailText, 32, 0));
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 25 shows the maxima 100 and 100000 only in the labels. Its branch sends both texts as
     * strings without checking them against those maxima.
     */
    public static ActionForm feeDialog(int i, int i2) {
        return createMultiFieldForm(25, "Sửa thuế nhập cảnh ", new String[]{ScreenUtil.formatArgs("%U (Tối đa %U): ", new String[]{MapObject.getCurrencyName(11), "100"}), ScreenUtil.formatArgs("%U (Tối đa %U): ", new String[]{MapObject.getCurrencyName(13), "100000"})}, new String[]{new StringBuffer().append(i).append("").toString(), new StringBuffer().append(i2).append("").toString()}, new int[]{10, 10}, new int[]{2, 2});
    }

    /**
     * Type 52 falls to the default branch and sends the code as a string. The field limits length
     * to 6 digits but does not enforce the minimum of 4.
     */
    public static ActionForm createSecurityLockForm() {
        ActionForm actionForm = new ActionForm(52, "Cài khóa an toàn");
        actionForm.append(new TextField("Hãy nhập mật mã khóa an toàn (4~6 số)", "", 6, 2));
        setHint(actionForm, "Cài mã an toàn cần đăng kí số điện thoại hoặc email trước \nKhóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\nMỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\nVí dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 53 sends the old and new codes as two strings once at least two values are read.
     */
    public static ActionForm createChangeLockForm() {
        ActionForm actionForm = new ActionForm(53, "Sửa khóa an toàn");
        actionForm.append(new TextField("Nhập mật mã khóa an toàn cũ ", "", 6, 2));
        actionForm.append(new TextField("Nhập mật mã khóa an toàn mới (4~6 số)", "", 6, 2));
        setHint(actionForm, "Khóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\nMỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\nVí dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createUnlockForm() {
        // Types 54 and 56 both use the default branch, which sends the code as a string only when
        // it is not empty.
        ActionForm actionForm = new ActionForm(54, "Hủy khóa an toàn ");
        actionForm.append(new TextField("Nhập mật mã khóa an toàn", "", 6, 2));
        setHint(actionForm, "Sau khi hủy khóa an toàn, các nhân vật tiến hành mọi thao tác đều không bị khóa an toàn hạn chế.");
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createLockNoticeForm() {
        ActionForm actionForm = new ActionForm(56, "Khóa an toàn");
        actionForm.append(new TextField("Nhập mật mã khóa an toàn", "", 6, 2));
        setHint(actionForm, "Tài khoản đã cài khóa an toàn, phải nhập mã an toàn mới có thể tiếp tục thao tác.\nChú ý: Tài khoản hủy đăng kí số điện thoại hoặc email sẽ tự động hủy khóa an toàn.");
        actionForm.show();
        return actionForm;
    }

    /**
     * Type 64 builds its image from the given bytes. The refresh command lets a caller ask for a
     * new image, and it is told apart from back by flag 4 rather than 2.
     */
    public static ActionForm createCaptchaForm(byte[] bArr) {
        ActionForm actionForm = new ActionForm(64, "Kiểm chứng Mã Kiểm Chứng");
        actionForm.append(new ImageItem("", ScreenUtil.createPaletteImage(bArr, null), 0, "(Trống)"));
        actionForm.append(new TextField("Hãy nhập Mã Kiểm Chứng:", "", 30, 0));
        actionForm.addCommand(actionForm.refreshCommand);
        actionForm.show();
        return actionForm;
    }

    public static ActionForm createNoteForm() {
        // Type 67 sends the note as a string even when it is empty, unlike the default branch,
        // which ignores empty input. The field holds 14 characters.
        ActionForm createSingleFieldForm = createSingleFieldForm(67, "ghi chú bạn bè", "Hãy nhập ghi chú đối với người chơi này, không vượt quá 14 ký tự hoặc 7 chữ hoa", "", 14, 0);
        setHint(createSingleFieldForm, "khi xoá nội dung ghi chú thì thông báo không thêm ghi chú với người chơi này.");
        return createSingleFieldForm;
    }

    /**
     * Takes the recorded command and clears it so each press is handled once, then branches on the
     * form type. Most branches follow one pattern: back closes with closeAndReturn. OK reads the
     * values, then either returns or alerts on bad input while the form stays open, or writes the
     * draft in field order and closes with a notice code. A null pending command matches no
     * command and has no effect.
     */
    public void handleSubmit() {
        String str;
        Command command = this.pendingCommand;
        this.pendingCommand = null;
        switch (this.type) {
            case 1:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues = ScreenUtil.readFormValues(this);
                if (readFormValues.length != 2) {
                    closeAndReturn();
                    return;
                }
                // The values are trimmed before they are stored, so type 49 later compares against
                // the trimmed pair.
                String str2 = readFormValues[0].trim();
                ActionDispatcher2.hintText = str2;
                ActionDispatcher2.detailText = readFormValues[1].trim();
                closeToScreen(31);
                return;
            case 2:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues2 = ScreenUtil.readFormValues(this);
                // Each empty value alerts and keeps the form open. hintText is already overwritten
                // by the time an empty password is found.
                if (readFormValues2.length < 2) {
                    closeAndReturn();
                    return;
                }
                ActionDispatcher2.hintText = readFormValues2[0].trim();
                if (MathUtil.isEmpty(ActionDispatcher2.hintText)) {
                    ScreenUtil.showAlert("Nội dung nhập không thể trống", this);
                    return;
                }
                ActionDispatcher2.detailText = readFormValues2[1].trim();
                if (MathUtil.isEmpty(ActionDispatcher2.detailText)) {
                    ScreenUtil.showAlert("Nội dung nhập không thể trống", this);
                    return;
                } else {
                    closeToScreen(32);
                    return;
                }
            case 3:
                String[] readFormValues3 = ScreenUtil.readFormValues(this);
                if (readFormValues3.length == 1 && readFormValues3[0] != null) {
                    str = readFormValues3[0].trim();
                    if (command == this.confirmCommand) {
                        // An empty name, or one with characters hasNoSpecialChars rejects, alerts
                        // and keeps the form open.
                        if (str.equals("") || !ScreenUtil.hasNoSpecialChars(str)) {
                            ScreenUtil.showAlert("Không nhập kí tự không hợp lệ", this);
                            return;
                        } else {
                            draft.putString(str);
                            closeToScreen(30);
                            return;
                        }
                    } else if (command == this.backCommand) {
                        draft.putString(str);
                        closeAndReturn();
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 4:
                try {
                    if (command == this.sendCommand) {
                        String[] readFormValues4 = ScreenUtil.readFormValues(this);
                        // Requires two values, the text and the channel row, with text that is not
                        // blank. Otherwise nothing happens and the form stays open.
                        if (readFormValues4.length == 2 && readFormValues4[0] != null && !readFormValues4[0].trim().equals("")) {
                            String str3 = readFormValues4[0];
                            // Item 1 is the choice group that buildChatForm appended after the
                            // input field.
                            ChoiceGroup choiceGroup = (ChoiceGroup) get(1);
                            String string = choiceGroup.getString(choiceGroup.getSelectedIndex());
                            MapObject mapObject = null;
                            int i = -1;
                            // On a private-chat form the row names a partner, looked up by its
                            // shown string, and i stays -1 when no partner matches. Otherwise the
                            // row label sets the channel, and any unknown label falls back to 2.
                            if (chatChannel == 5 && this.target != null) {
                                mapObject = ChatMessage.findByName(this.target, string);
                                if (mapObject != null) {
                                    i = mapObject.getObjectId();
                                }
                            } else if (string.equals("T.Giới")) {
                                chatChannel = 1;
                            } else if (string.equals("K.Vực")) {
                                chatChannel = 2;
                            } else if (string.equals("Quốc gia")) {
                                chatChannel = 3;
                            } else if (string.equals("Đội")) {
                                chatChannel = 4;
                            } else if (string.equals("Liên bang")) {
                                chatChannel = 7;
                            } else {
                                chatChannel = 2;
                            }
                            // Without a player the message is not sent and the form stays open.
                            MapObject mapObject2 = ActionDispatcher2.player;
                            if (mapObject2 == null) {
                                return;
                            }
                            // Before sending, clears the player bit the switch pairs with the
                            // chosen channel. A private message also passes the partner to
                            // ChatMessage.addRecent.
                            switch (chatChannel) {
                                case 1:
                                    mapObject2.removeAbility(8);
                                    break;
                                case 2:
                                    mapObject2.removeAbility(16);
                                    break;
                                case 3:
                                    mapObject2.removeAbility(32);
                                    break;
                                case 4:
                                    mapObject2.removeAbility(64);
                                    break;
                                case 5:
                                    mapObject2.removeAbility(128);
                                    ChatMessage.addRecent(mapObject);
                                    break;
                                case 7:
                                    mapObject2.removeAbility(65536);
                                    break;
                            }
                            // The request carries the channel, the text and the partner id, which
                            // is -1 outside private chat. chatText is emptied so the next chat
                            // form starts blank.
                            PacketFactory.send(PacketFactory.buildNameRequest(chatChannel, str3, i));
                            chatText = "";
                            closeToScreen(30);
                        }
                    } else if (command == this.addNationCommand) {
                        // Nation, item, mission and icon insertion each hand over to another
                        // screen with this form as its handler. That screen later calls back
                        // through handle, showMessage or awaitDraftItem, which add a code to the
                        // chat text.
                        appendChatText("<c>");
                    } else if (command == this.addItemCommand) {
                        Screen openItemPanel = Screen.openAttachmentPicker((byte) 2, (Screen) null, (Object) null);
                        if (openItemPanel != null) {
                            openItemPanel.setHandler(this);
                        }
                        closeToScreen(30);
                    } else if (command == this.addMissionCommand) {
                        Screen create = Screen.create((byte) 1, 12);
                        if (create != null) {
                            create.setHandler(this);
                        }
                        closeToScreen(30);
                    } else if (command != this.addIconCommand) {
                        // Back saves the typed text in chatText before closing, so the next chat
                        // form starts with it.
                        if (command == this.backCommand) {
                            if (this.chatInput != null) {
                                chatText = this.chatInput.getString();
                            }
                            closeAndReturn();
                        }
                    } else {
                        Screen iconPanel = Screen.openIconPanel();
                        if (iconPanel != null) {
                            iconPanel.setHandler(this);
                        }
                        closeToScreen(30);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 5:
            case 11:
            case 12:
            case 27:
            case 28:
            case 33:
            case 38:
            case 39:
            case 50:
            case 59:
            case 61:
            case 62:
            default:
                // Types with no case of their own land here, including 16, 22, 24, 34, 52, 54 and
                // 56, and any other type given to createQuantityForm or createSingleFieldForm. The
                // first value is sent as a string. When it is empty or null, the branch returns
                // and the form stays open.
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues5 = ScreenUtil.readFormValues(this);
                if (readFormValues5.length < 1) {
                    return;
                }
                String str4 = readFormValues5[0];
                if (str4 == null || str4.equals("")) {
                    return;
                }
                draft.putString(str4);
                closeToScreen(30);
                return;
            case 6:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues27 = ScreenUtil.readFormValues(this);
                if (readFormValues27.length == 2) {
                    // The two amounts are sent in field order, currency 11 first. Text that does
                    // not parse becomes 0.
                    draft.putInt(MathUtil.parseIntOr(readFormValues27[0], 0));
                    draft.putInt(MathUtil.parseIntOr(readFormValues27[1], 0));
                    closeToScreen(30);
                    return;
                }
                return;
            case 7:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues28 = ScreenUtil.readFormValues(this);
                if (readFormValues28.length == 2) {
                    draft.putInt(MathUtil.parseIntOr(readFormValues28[0], 0));
                    draft.putInt(MathUtil.parseIntOr(readFormValues28[1], 0));
                    closeToScreen(30);
                    return;
                }
                return;
            case 8:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues29 = ScreenUtil.readFormValues(this);
                if (readFormValues29.length == 1) {
                    draft.putString(readFormValues29[0]);
                    closeToScreen(30);
                    return;
                }
                return;
            case 9:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues6 = ScreenUtil.readFormValues(this);
                if (readFormValues6.length != 2) {
                    closeAndReturn();
                    return;
                }
                String str5 = readFormValues6[0];
                // Row 0 becomes kind 2. Row 1 requires text that GameData.startsLowercase accepts
                // and becomes kind 3. Row text that does not parse gives 0 and so kind 2.
                int parseIntOr = MathUtil.parseIntOr(readFormValues6[1], 0);
                switch (parseIntOr) {
                    case 0:
                        parseIntOr = 2;
                        break;
                    case 1:
                        if (!GameData.startsLowercase(str5)) {
                            ScreenUtil.showAlert("Không có ID này", this);
                            return;
                        }
                        parseIntOr = 3;
                        break;
                }
                draft.putString(str5);
                draft.putInt(parseIntOr);
                closeToScreen(30);
                return;
            case 10:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                // The values are read as label then row, but the row is written first. An empty
                // row or label returns and leaves the form open.
                String[] readFormValues7 = ScreenUtil.readFormValues(this);
                if (readFormValues7.length == 2) {
                    String str6 = readFormValues7[1];
                    if (str6 == null || str6.equals("")) {
                        return;
                    }
                    int parseIntOr2 = MathUtil.parseIntOr(str6, 0);
                    String str7 = readFormValues7[0];
                    if (str7 == null || str7.equals("")) {
                        return;
                    }
                    draft.putInt(parseIntOr2);
                    draft.putString(str7);
                    closeToScreen(30);
                    return;
                }
                return;
            case 13:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues8 = ScreenUtil.readFormValues(this);
                if (readFormValues8.length < 2) {
                    return;
                }
                String str8 = readFormValues8[1];
                if (str8 == null || str8.equals("")) {
                    return;
                }
                int parseInt = Integer.parseInt(str8);
                switch (parseInt) {
                    case 0:
                        parseInt = 11;
                        break;
                    case 1:
                        parseInt = 13;
                        break;
                }
                int parseIntOr3 = MathUtil.parseIntOr(readFormValues8[0], 0);
                int i2 = 1;
                if (parseIntOr3 <= 0) {
                    return;
                }
                // A third value exists only when the count field was added, and it must then be
                // positive. Without that field the count stays 1.
                if (readFormValues8.length == 3) {
                    i2 = MathUtil.parseIntOr(readFormValues8[2], 0);
                    if (i2 <= 0) {
                        return;
                    }
                }
                draft.putInt(parseInt);
                draft.putInt(parseIntOr3);
                draft.putInt(i2);
                closeToScreen(30);
                return;
            case 14:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues9 = ScreenUtil.readFormValues(this);
                if (readFormValues9.length != 1) {
                    return;
                }
                String str9 = readFormValues9[0];
                if (str9 == null || str9.equals("")) {
                    return;
                }
                // An empty field returns with the form open, while non-numeric text sends 1.
                draft.putInt(MathUtil.parseIntOr(str9, 1));
                closeToScreen(30);
                return;
            case 15:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues10 = ScreenUtil.readFormValues(this);
                if (readFormValues10.length == 2) {
                    String str10 = readFormValues10[1];
                    if (str10 == null || str10.equals("")) {
                        return;
                    }
                    // Row text maps to currency 11 for row 0 and 13 for row 1, the same order
                    // createEditPriceForm lists them in. A blank price returns with the form open.
                    int parseInt2 = Integer.parseInt(str10);
                    switch (parseInt2) {
                        case 0:
                            parseInt2 = 11;
                            break;
                        case 1:
                            parseInt2 = 13;
                            break;
                    }
                    String str11 = readFormValues10[0];
                    if (str11 == null || str11.trim().equals("")) {
                        return;
                    }
                    draft.putInt(parseInt2);
                    draft.putInt(MathUtil.parseIntOr(str11, 1));
                    closeToScreen(30);
                    return;
                }
                return;
            case 17:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues11 = ScreenUtil.readFormValues(this);
                if (readFormValues11.length == 1) {
                    draft.putString(readFormValues11[0]);
                    closeToScreen(16);
                    return;
                }
                return;
            case 18:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues12 = ScreenUtil.readFormValues(this);
                if (readFormValues12.length < 2) {
                    return;
                }
                // Unlike type 13 there is no positive check here: prices that do not parse send 0
                // and a count that does not parse sends 1.
                int parseIntOr4 = MathUtil.parseIntOr(readFormValues12[0], 0);
                int parseIntOr5 = MathUtil.parseIntOr(readFormValues12[1], 0);
                int i3 = 1;
                if (readFormValues12.length == 3) {
                    i3 = MathUtil.parseIntOr(readFormValues12[2], 1);
                }
                draft.putInt(parseIntOr4);
                draft.putInt(parseIntOr5);
                draft.putInt(i3);
                closeToScreen(17);
                return;
            case 19:
            case 26:
                handleCommand(command, 1);
                return;
            case 20:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues13 = ScreenUtil.readFormValues(this);
                if (readFormValues13.length == 3) {
                    int parseIntOr6 = MathUtil.parseIntOr(readFormValues13[0], 0);
                    int parseIntOr7 = MathUtil.parseIntOr(readFormValues13[1], 0);
                    int parseIntOr8 = MathUtil.parseIntOr(readFormValues13[2], 1);
                    draft.putInt(parseIntOr6);
                    draft.putInt(parseIntOr7);
                    draft.putInt(parseIntOr8);
                    closeToScreen(19);
                    return;
                }
                return;
            case 21:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues14 = ScreenUtil.readFormValues(this);
                if (readFormValues14.length != 1) {
                    closeAndReturn();
                    return;
                }
                // A blank name returns quietly, while special characters bring up an alert. The
                // string is sent untrimmed.
                String str12 = readFormValues14[0];
                if (str12 == null || str12.trim().equals("")) {
                    return;
                }
                if (!ScreenUtil.hasNoSpecialChars(str12)) {
                    ScreenUtil.showAlert("Không nhập kí tự không hợp lệ", this);
                    return;
                } else {
                    draft.putString(str12);
                    closeToScreen(30);
                    return;
                }
            case 25:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues15 = ScreenUtil.readFormValues(this);
                if (readFormValues15.length == 2) {
                    String str13 = readFormValues15[0];
                    String str14 = readFormValues15[1];
                    draft.putString(str13);
                    draft.putString(str14);
                    closeToScreen(30);
                    return;
                }
                return;
            case 29:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues16 = ScreenUtil.readFormValues(this);
                if (readFormValues16.length == 2) {
                    String str15 = readFormValues16[0];
                    if (str15 == null || str15.equals("")) {
                        return;
                    }
                    String str16 = readFormValues16[1];
                    if (str16 == null || str16.equals("")) {
                        return;
                    }
                    int parseIntOr9 = MathUtil.parseIntOr(str16, 0);
                    switch (parseIntOr9) {
                        case 0:
                            parseIntOr9 = 2;
                            break;
                        case 1:
                            parseIntOr9 = 1;
                            str15 = new StringBuffer().append("").append(GameData.parsePosition(str15, ActionDispatcher2.getPlayerId())).toString();
                            break;
                    }
                    draft.putInt(parseIntOr9);
                    draft.putString(str15);
                    closeToScreen(30);
                    return;
                }
                return;
            case 30:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues17 = ScreenUtil.readFormValues(this);
                if (readFormValues17.length == 2) {
                    draft.putInt(MathUtil.parseIntOr(readFormValues17[0], 0));
                    draft.putInt(MathUtil.parseIntOr(readFormValues17[1], 0));
                    closeToScreen(30);
                    return;
                }
                return;
            case 31:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues30 = ScreenUtil.readFormValues(this);
                // A value count other than one cancels the form rather than keeping it open. Text
                // that does not parse sends 1.
                if (readFormValues30.length != 1) {
                    closeAndReturn();
                    return;
                } else {
                    draft.putInt(MathUtil.parseIntOr(readFormValues30[0], 1));
                    closeToScreen(30);
                    return;
                }
            case 32:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues18 = ScreenUtil.readFormValues(this);
                if (readFormValues18.length != 2) {
                    closeAndReturn();
                    return;
                }
                String str17 = readFormValues18[0];
                String str18 = readFormValues18[1];
                draft.putInt(MathUtil.parseIntOr(str17, 0));
                draft.putInt(MathUtil.parseIntOr(str18, 0));
                closeToScreen(30);
                return;
            case 40:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues19 = ScreenUtil.readFormValues(this);
                if (readFormValues19.length >= 1) {
                    String str19 = readFormValues19[0];
                    if (str19 == null || str19.equals("")) {
                        return;
                    }
                    // The form closes with notice -1 before the named action runs. The owner
                    // therefore hears -1 first and then 35 only when the action succeeds; on
                    // failure nothing further follows.
                    closeToScreen(-1);
                    if (ActionDispatcher2.performNamedAction(str19)) {
                        if (this.attachment != null && (this.attachment instanceof ServerInfo)) {
                            ((ServerInfo) this.attachment).locked = false;
                        }
                        notifyOwner(35);
                        return;
                    }
                    return;
                }
                return;
            case 35:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues31 = ScreenUtil.readFormValues(this);
                if (readFormValues31.length != 2) {
                    closeAndReturn();
                    return;
                } else {
                    // Both values are row indexes of the two choice groups. The first counts only
                    // non-null building entries, as in punishDialog.
                    draft.putInt(MathUtil.parseIntOr(readFormValues31[0], 0));
                    draft.putInt(MathUtil.parseIntOr(readFormValues31[1], 0));
                    closeToScreen(30);
                    return;
                }
            case 36:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues20 = ScreenUtil.readFormValues(this);
                if (readFormValues20.length != 2) {
                    closeAndReturn();
                    return;
                }
                String str20 = readFormValues20[0];
                // Row 0 (ID) gives byte 1, which must pass the lowercase check, and row 1 (name)
                // gives 2. Row text that does not parse gives 0, so byte 1.
                byte b = (byte) (MathUtil.parseIntOr(readFormValues20[1], 0) + 1);
                if (b == 1 && !GameData.startsLowercase(str20)) {
                    ScreenUtil.showAlert("Không có ID này", this);
                    return;
                }
                draft.putByte(b);
                draft.putString(str20);
                closeToScreen(30);
                return;
            case 37:
                handleCommand(command, 0);
                return;
            case 41:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues32 = ScreenUtil.readFormValues(this);
                if (readFormValues32.length != 2) {
                    closeAndReturn();
                    return;
                } else {
                    draft.putString(readFormValues32[0]);
                    draft.putString(readFormValues32[1]);
                    closeToScreen(30);
                    return;
                }
            case 42:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues21 = ScreenUtil.readFormValues(this);
                if (readFormValues21.length != 1) {
                    closeAndReturn();
                    return;
                }
                String str21 = readFormValues21[0];
                if (ActionDispatcher2.isGuestName(str21)) {
                    ScreenUtil.showAlert("Tên nhân vật không đúng quy tắc ", this);
                    return;
                } else {
                    draft.putString(str21);
                    closeToScreen(30);
                    return;
                }
            case 43:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues22 = ScreenUtil.readFormValues(this);
                if (readFormValues22.length != 2) {
                    closeAndReturn();
                    return;
                }
                String str22 = readFormValues22[0];
                String str23 = readFormValues22[1];
                if (ActionDispatcher2.isGdName(str22)) {
                    ScreenUtil.showAlert("Nhập tài khoản khách không hợp lệ ", this);
                    return;
                } else {
                    draft.putString(str22);
                    draft.putString(str23);
                    closeToScreen(30);
                    return;
                }
            case 44:
            case 58:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues23 = ScreenUtil.readFormValues(this);
                if (readFormValues23.length != 1) {
                    closeAndReturn();
                    return;
                }
                String str24 = readFormValues23[0];
                StringBuffer stringBuffer = new StringBuffer();
                // Only type 44 is checked. On failure checkName fills stringBuffer with the alert
                // text. Type 58 sends any text.
                if (this.type == 44 && !MathUtil.checkName(str24, stringBuffer)) {
                    ScreenUtil.showAlert(stringBuffer.toString(), this);
                    return;
                } else {
                    draft.putString(str24);
                    closeToScreen(30);
                    return;
                }
            case 45:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues33 = ScreenUtil.readFormValues(this);
                if (readFormValues33.length != 2) {
                    closeAndReturn();
                    return;
                } else {
                    draft.putString(readFormValues33[0]);
                    draft.putString(readFormValues33[1]);
                    closeToScreen(30);
                    return;
                }
            case 46:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues34 = ScreenUtil.readFormValues(this);
                if (readFormValues34.length != 1) {
                    closeAndReturn();
                    return;
                } else {
                    draft.putString(readFormValues34[0]);
                    closeToScreen(30);
                    return;
                }
            case 47:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues35 = ScreenUtil.readFormValues(this);
                if (readFormValues35.length != 2) {
                    closeAndReturn();
                    return;
                } else {
                    draft.putString(readFormValues35[0]);
                    draft.putString(readFormValues35[1]);
                    closeToScreen(30);
                    return;
                }
            case 48:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues36 = ScreenUtil.readFormValues(this);
                if (readFormValues36.length != 2) {
                    closeAndReturn();
                    return;
                } else {
                    draft.putString(readFormValues36[0]);
                    draft.putString(readFormValues36[1]);
                    closeToScreen(30);
                    return;
                }
            case 49:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues24 = ScreenUtil.readFormValues(this);
                if (readFormValues24.length != 4) {
                    closeAndReturn();
                    return;
                }
                String str25 = readFormValues24[0];
                String str26 = readFormValues24[1];
                String str27 = readFormValues24[2];
                String str28 = readFormValues24[3];
                // The checks run in this order, and the first failure alerts while the form stays
                // open. Account, old and new must not be empty; account and old must equal
                // hintText and detailText; new must be 6 to 32 long; repeat must equal new; new
                // must differ from old. For example, with "ann"/"old123" stored, typing new "abc"
                // fails at length, while "new4567" entered twice passes and all three are sent.
                if (MathUtil.isEmpty(str25) || MathUtil.isEmpty(str26) || MathUtil.isEmpty(str27)) {
                    ScreenUtil.showAlert("Số tài khoản, mật khẩu không thể để trống", this);
                    return;
                } else if (!str25.equals(ActionDispatcher2.hintText) || !str26.equals(ActionDispatcher2.detailText)) {
                    ScreenUtil.showAlert("Vui lòng nhập tên người dùng và mật khẩu chính xác", this);
                    return;
                } else if (str27.length() < 6 || str27.length() > 32) {
                    ScreenUtil.showAlert("Nhập mật mã (6~32 kí tự)", this);
                    return;
                } else if (!str27.equals(str28)) {
                    ScreenUtil.showAlert("2 lần mật khẩu nhập vào không phù hợp", this);
                    return;
                } else if (str27.equals(str26)) {
                    ScreenUtil.showAlert("Vui lòng nhập mật khẩu khác", this);
                    return;
                } else {
                    draft.putString(str25);
                    draft.putString(str26);
                    draft.putString(str27);
                    closeToScreen(30);
                    return;
                }
            case 51:
                handleCommand(command, 0);
                return;
            case 53:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues25 = ScreenUtil.readFormValues(this);
                if (readFormValues25.length >= 2) {
                    draft.putString(readFormValues25[0]);
                    draft.putString(readFormValues25[1]);
                    closeToScreen(30);
                    return;
                }
                return;
            case 57:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues26 = ScreenUtil.readFormValues(this);
                if (readFormValues26.length != 2) {
                    closeAndReturn();
                    return;
                }
                // Row 0 (name) gives byte 2 and row 1 (ID) gives 3, the same kind codes that type
                // 9 uses.
                byte parseIntOr10 = (byte) (MathUtil.parseIntOr(readFormValues26[1], 0) + 2);
                draft.putByte(parseIntOr10);
                draft.putString(readFormValues26[0]);
                closeToScreen(30);
                return;
            case 63:
                handleCommand(command, 0);
                return;
            case 64:
                if (command != this.confirmCommand) {
                    if (command != this.refreshCommand) {
                        if (command == this.backCommand) {
                            closeAndReturn();
                            // Flags 2 and 4 are set after closeAndReturn has already told the
                            // owner 29, so only code that runs later, such as the caller of
                            // awaitDraft, sees them. Both get null from awaitDraft, since the
                            // draft is gone.
                            setFlag(true, 2);
                            return;
                        }
                        return;
                    }
                    closeAndReturn();
                    setFlag(true, 4);
                    return;
                }
                String[] readFormValues37 = ScreenUtil.readFormValues(this);
                if (readFormValues37.length == 1) {
                    // Confirm sends the typed code as a string even when it is empty.
                    draft.putString(readFormValues37[0]);
                    closeToScreen(30);
                    return;
                }
                return;
            case 67:
                if (command != this.confirmCommand) {
                    if (command == this.backCommand) {
                        closeAndReturn();
                        return;
                    }
                    return;
                }
                String[] readFormValues38 = ScreenUtil.readFormValues(this);
                if (readFormValues38.length == 1) {
                    draft.putString(readFormValues38[0]);
                    closeToScreen(30);
                    return;
                }
                return;
        }
    }

    /**
     * The cancel path. It returns the display to the game canvas, flags the form closed, drops the
     * shared draft so a waiting pollDraft gets null, and tells the owner 29. The draft is static,
     * so it is gone for every form, not only this one.
     */
    protected final void closeAndReturn() {
        GameMIDlet.display.setCurrent(GameCanvas.instance);
        setFlag(true, 1);
        current = null;
        draft = null;
        notifyOwner(29);
    }

    /**
     * The confirm path. It works like closeAndReturn but keeps the draft for pollDraft and tells
     * the owner the code it is given.
     */
    private void closeToScreen(int i) {
        GameMIDlet.display.setCurrent(GameCanvas.instance);
        setFlag(true, 1);
        current = null;
        notifyOwner(i);
    }

    protected final void returnToMain() {
        // Closes as confirmed with notice 30 and writes nothing to the draft.
        closeToScreen(30);
    }

    private void notifyOwner(int i) {
        if (this.owner != null) {
            this.owner.notifyHandler(i);
        }
    }

    /**
     * Only records the command. Nothing happens on a press until handleSubmit runs and reads it.
     */
    public void commandAction(Command command, Displayable displayable) {
        this.pendingCommand = command;
    }

    public void itemStateChanged(Item item) {
    }

    /**
     * Appends only when the total stays under 120 characters, the field's maximum; a longer insert
     * is dropped whole, not cut. For example, 115 characters plus a 3-character code gives 118 and
     * is added, while 117 plus 3 is not. Empty codes are ignored, and so are forms without a chat
     * input field.
     */
    private final void appendChatText(String str) {
        if (MathUtil.isEmpty(str)) {
            return;
        }
        if (this.chatInput == null) {
            return;
        }
        String string = this.chatInput.getString();
        if (string.length() < 120 - str.length()) {
            this.chatInput.setString(new StringBuffer().append(string).append(str).toString());
        }
    }

    /**
     * Flags the previously current form as closed so its awaitDraft loop ends, then shows this
     * form. That old waiter polls the same shared draft and gets it only if the types match.
     * Showing the same form again does not flag it.
     */
    public final void showAsCurrent() {
        if (current != null && current != this) {
            current.setFlag(true, 1);
        }
        current = this;
        GameMIDlet.display.setCurrent(this);
    }

    /**
     * Inserts the mission's color code into the chat text and brings the form back. A null mission
     * does neither.
     */
    public final void showMessage(Mission mission) {
        if (mission == null) {
            return;
        }
        appendChatText(ColorText.colorCode(mission.getQuestId()));
        showAsCurrent();
    }

    public final void awaitDraftItem(Item3 item3) {
        // A null item shows an error window and does not show the form again. Otherwise the item's
        // code is inserted and the form is shown again.
        if (item3 == null) {
            Screen.createErrorWindow("Bạn chưa chọn vật phẩm thao tác!");
        } else {
            appendChatText(ColorText.formatItem(item3.useType));
            showAsCurrent();
        }
    }

    /**
     * Branches on the calling screen's getChildCount value. Values 37 and 96 pass to
     * ActionDispatcher along with this form. For 106, i = 1 only redraws and shows the form, and i
     * = 0 inserts the code for the selected index of GridList 10601. Other values, and other i,
     * are ignored.
     */
    public final void handle(Screen screen, int i) {
        GridList gridList;
        switch (screen.getChildCount()) {
            case 37:
                ActionDispatcher.dispatchCommand(screen, i, this);
                return;
            case 96:
                ActionDispatcher.handleInventoryAction(screen, i, this);
                return;
            case 106:
                if (i == 1) {
                    screen.markDirty();
                    showAsCurrent();
                    return;
                } else if (i == 0 && (gridList = (GridList) screen.findWidget(10601)) != null) {
                    screen.markDirty();
                    int i2 = gridList.selectedIndex;
                    appendChatText(ColorText.formatKind(i2));
                    showAsCurrent();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    public final void handle(Screen screen) {
        // Marks the screen for redraw and has no other effect.
        screen.markDirty();
    }

    /**
     * Restores the static defaults: no current form, no draft, channel 2 and empty saved text. The
     * static initializer runs it, so the class starts from these values.
     */
    public static void cinitclone() {
        current = null;
        draft = null;
        chatChannel = 2;
        chatText = "";
    }

    static {
        Static.regClass(26);
        cinitclone();
    }

    /**
     * Unlike cinitclone, this leaves the channel at 0 and the text at null. A chat form built
     * after this starts on row 0 with an empty box.
     */
    public static void clears() {
        current = null;
        draft = null;
        chatChannel = 0;
        chatText = null;
    }
}
