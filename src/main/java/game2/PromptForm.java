/*
 * Builds and runs modal MIDP input forms for the game client. Static factory methods create a
 * PromptForm with a numeric type, add TextField and ChoiceGroup items, and show it. handleState
 * later acts on the command that commandAction recorded, according to that type. Confirmed input
 * goes into one static session Packet, which the most recent constructor call creates; the form
 * then hands the display back to MainCanvas and reports an integer code to its bound ScreenBuilder
 * owner. Back normally goes through goBack, which drops the session and reports 29. The chat form
 * also keeps its channel and an unsent draft in static fields across openings, and lets child
 * screens insert item, quest and icon references.
 */
package game2;

import b.com.hz.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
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
 * Generic modal prompt form used for text input, chat composition, and forms.
 * Supports chat channel selection, item references in chat, and
 * various input dialogs (e.g. search, mail composer).
 */
public class PromptForm extends Form implements Handler, CommandListener, ItemStateListener {

    // Commands

    /** Confirm command. */
    Command okCommand = new Command(GameStrings.getText(23), Command.OK, 1);

    /** "Back" command. */
    Command backCommand;

    /** Chat "Send" button. */
    private Command sendCommand;

    /** Chat "Add Icon" button. */
    private Command addIconCommand;

    /** Chat "Add Item" button. */
    private Command addItemCommand;

    /** Chat "Add Mission" button. */
    private Command addMissionCommand;

    /** Chat "Add Country" button. */
    private Command addCountryCommand;

    /** Captcha refresh command. */
    private Command refreshCommand;

    /** "Upload" command. */
    Command uploadCommand;

    /** Currently active PromptForm instance (null when no form is open). */
    public static PromptForm current;

    // Form metadata

    /** Form type identifier; selects the handler in {@link #handleState()}. */
    public int type;

    /** Bit flags for form state. */
    private int flags;

    /** Owner ScreenBuilder that manages this form's results. */
    private ScreenBuilder owner;

    /** Caller-specified tag for the form (arbitrary data). */
    private Object tag;

    // Session

    /** Output packet for the form session (written by form callbacks). */
    private static Packet session;

    /** Current chat channel. */
    private static int chatChannel;

    /** Chat target player (for PM channel). */
    private Piece target;

    /** Chat input text field. */
    private TextField inputField;

    /** Buffered chat text (kept when the chat form is left with Back). */
    private static String pendingText;

    /** Last command that was invoked. */
    Command lastCommand;

    static {
        // Runs once when the class loads; cinitclone then sets the static chat and session state
        // to its defaults.
        Static.regClass(26);
        // cinitclone sets chatChannel to 2, so a first openChannel(-1, ...) opens channel 2.
        cinitclone();
    }

    // Flag helpers

    /** Sets a bit flag on this form. */
    private void setFlag(boolean enabled, int flag) {
        // Sets the bit through StringUtil.setBit with true. Nothing in this class clears a bit, so
        // a form marked closed with flag 1 stays marked. Flag 1 marks a closed form, 2 a captcha
        // form cancelled with Back, and 4 a captcha refresh request.
        flags = StringUtil.setBit(true, flag, flags);
    }

    /** Tests whether a bit flag is set. */
    public final boolean hasFlag(int flag) {
        // Polled by the wait loop in createCaptcha. The bit tested is whatever StringUtil.testBit
        // derives from the value, so pass the same values that setFlag is given.
        return StringUtil.testBit(flag, flags);
    }

    /** Binds a screen builder and returns its panel. */
    public final Paginator bindListener(ScreenBuilder screen) {
        // The owner receives every code sent through notifyListener, including 29 from goBack and
        // the per-type codes from closeAndNotify. With a null screen, notifications are dropped
        // and null is returned.
        owner = screen;
        if (screen != null) {
            return screen.getPanel();
        }
        return null;
    }

    /** Sets the caller-specified form tag. */
    public final void setTag(Object t) {
        // Only the generic input form (type 40) reads this. After a successful action it deselects
        // a TreeNode tag.
        tag = t;
    }

    // Session

    /**
     * Returns the active session packet if the form type matches, or null.
     * Rewinds the packet for reading.
     */
    public static Packet takeSession(int expectedType) {
        // session is shared by all instances. Every constructor replaces it and goBack sets it to
        // null, so a newer form or a cancelled one makes older results unreachable.
        if (session == null) {
            return null;
        }
        // Stops a caller from reading another form's packet. The constructor builds session as new
        // Packet(type), and the caller passes the type of the form it is waiting on.
        if (session.getCode() != expectedType) {
            return null;
        }
        // Rewinding moves the read position back to the start, so values are read in the order
        // handleState wrote them. For the payment form that is copper, then silver.
        session.rewind();
        return session;
    }

    /** Creates an untitled chat form; the argument is ignored. */
    private PromptForm(int type) {
        // Type 4 is the chat type in handleState. buildChat sets the real title afterwards.
        this(4, "");
    }

    /** Internal: creates a PromptForm with default commands. */
    public PromptForm(int type, String title) {
        // The title is set here, but some builders, such as buildChat, replace it later.
        super(title);
        new Command("Bảng", Command.OK, 1);
        new Command("Hủy", Command.CANCEL, 1);
        // Labels are resolved once per instance. okCommand comes from GameStrings entry 23 in its
        // field initializer, and backCommand from entry 4.
        backCommand = new Command(GameStrings.getText(4), Command.BACK, 1);
        // The chat commands are created for every form, but only buildChat adds them.
        // refreshCommand is added only by createCaptchaForm.
        sendCommand = new Command("Gửi", Command.OK, 1);
        addIconCommand = new Command("Thêm icon ", Command.BACK, 2);
        addItemCommand = new Command("Thêm Item", Command.BACK, 2);
        addMissionCommand = new Command("Thêm nhiệm vụ", Command.BACK, 2);
        addCountryCommand = new Command("Thêm quốc gia", Command.BACK, 2);
        refreshCommand = new Command("Làm mới", Command.BACK, 2);
        uploadCommand = new Command("Tải lên", Command.OK, 1);
        this.type = type;
        // Each new form replaces the shared session, discarding any packet an earlier form left
        // behind. The packet carries this form's type so takeSession can match it.
        session = new Packet(type);
    }

    /** Sets this form as the current display and adds OK/Cancel commands. */
    public final void show() {
        // OK and Back are added for every form built through show(). The chat form does not use
        // show() and adds its own commands.
        addCommand(okCommand);
        addCommand(backCommand);
        // commandAction only stores the pressed command; handleState must run afterwards to act on
        // it.
        setCommandListener(this);
        // makeCurrent also marks any previously current PromptForm as closed.
        makeCurrent();
    }

    // Static form builders

    /**
     * Blocks until the given form is closed, then returns its session packet.
     *
     * @return the session packet, or null
     */
    public static Packet createCaptcha(PromptForm form) {
        // A null form, such as buildMultiField returns for mismatched arrays, gives null without
        // waiting.
        if (form == null) {
            return null;
        }
        // Buffered keys and positions in MainCanvas are cleared before the wait starts.
        MainCanvas.clearKeys();
        MainCanvas.clearPositions();
        // Blocks the calling thread, advancing MainCanvas one frame every 50 ms until flag 1 is
        // set. goBack, closeAndNotify and a makeCurrent call on another form all set that flag;
        // there is no timeout.
        while (true) {
            MainCanvas.instance.updateFrame();
            if (form.hasFlag(1)) {
                break;
            }
            StringUtil.sleep(50L);
        }
        // After OK the session still holds the written values and comes back rewound. After Back
        // or a captcha refresh, goBack has nulled the session, so null is returned; flags 4 and 2
        // tell a refresh from a cancel.
        return takeSession(form.type);
    }

    /** Creates an exchange-points form. */
    public static PromptForm createPointsForm() {
        // Type 37 goes through handleCommand with fallback 0. The NUMERIC field holds at most two
        // characters and starts at "1".
        PromptForm dlg = new PromptForm(37, "Đổi tích điểm");
        dlg.append(new TextField("Hãy nhập số lượng mua: ", "1", 2, TextField.NUMERIC));
        dlg.show();
        return dlg;
    }

    /** Creates an add-friend form by id or name. */
    public static PromptForm createAddFriendForm() {
        // Type 36 sends the choice index plus 1. The first entry (ID) becomes 1 and must pass
        // GameTables.isLowerCaseStart; the second entry, selected by default, becomes 2.
        PromptForm dlg = new PromptForm(36, "Thêm bạn");
        dlg.append(new TextField((String) null, "", 20, TextField.ANY));
        ChoiceGroup group = new ChoiceGroup("Nhập tên bạn hoặc id: ",
                Choice.EXCLUSIVE);
        group.append("ID", (Image) null);
        // append returns the new element's index, here 1, which is selected directly.
        group.setSelectedIndex(group.append("Tên", (Image) null), true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    /** Creates a punishment prompt for the given nation. */
    public static PromptForm createPunishForm(Nation nation) {
        // Type 35 sends the two selected ChoiceGroup indexes as integers. They follow the order of
        // non-null entries in nation.buildings and of all entries in nation.rewards.
        PromptForm dlg = new PromptForm(35, "Thực hiện trừng phạt ");
        ChoiceGroup group = new ChoiceGroup("Chọn giáng cấp kiến trúc 1 cấp: ", Choice.EXCLUSIVE);
        // Each building entry is a byte array: byte 0 is the building type and byte 1 its level.
        // Null entries are skipped, so a choice index can differ from the Vector index; with [A,
        // null, B], choice 1 is Vector index 2.
        for (int i = 0; i < nation.buildings.size(); ++i) {
            byte[] info = (byte[]) (byte[]) nation.buildings.elementAt(i);
            if (info != null) {
                byte btype = info[0];
                byte lvl = info[1];
                group.append(GameTables.buildingName(btype) + "(" + lvl + ")", (Image) null);
            }
        }
        // Preselects the first building as the default choice.
        group.setSelectedIndex(0, true);
        dlg.append(group);
        group = new ChoiceGroup("Chọn cảnh cáo đối phương 1 câu: ", Choice.EXCLUSIVE);
        for (int i = 0; i < nation.rewards.size(); ++i) {
            // Reward entries are Object arrays whose element 1 is the display text.
            Object[] reward = (Object[]) (Object[]) nation.rewards.elementAt(i);
            group.append((String) reward[1], (Image) null);
        }
        group.setSelectedIndex(0, true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    /** Creates a create-faction form. */
    public static PromptForm createSkillForm() {
        // Type 34 has no case of its own in handleState. The default branch writes a non-empty
        // first value as a string and closes with 30.
        PromptForm dlg = new PromptForm(34, "Tạo thế lực");
        dlg.append(new TextField("Tên thế lực: ", "", 20, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /** Creates a war-fund mobilisation form. */
    public static PromptForm createWarFundForm() {
        // Type 32 parses both amounts with fallback 0 and writes them as two integers in field
        // order. Each field holds up to 12 characters.
        PromptForm dlg = new PromptForm(32, "Tiền quốc chiến");
        dlg.append(new TextField("KNB", "0", 12, TextField.NUMERIC));
        dlg.append(new TextField("Bạc", "0", 12, TextField.NUMERIC));
        // These notes are display text only; handleState does not read them.
        appendText(dlg, "Chú ý: Nhập tiền quốc chiến, đối phương sẽ phải chi tiền quốc chiến bằng mi. (Nếu đối phương từ chối, chiến bại sẽ bị trừng phạt）");
        appendText(dlg, "Tiền quốc chiến do hệ thống khấu trừ, sau khi kết thúc quốc chiến, bên thắng sẽ nhận toàn bộ.");
        dlg.show();
        return dlg;
    }

    /** Creates a reset-password form. */
    public static PromptForm createResetPasswordForm(byte mode, String email) {
        // Type 45 expects exactly two values, account then contact, and writes both as strings
        // without checks. Mode 1 asks for a phone number or email; any other mode asks for an
        // email and shows the given email text below.
        PromptForm dlg = new PromptForm(45, "Cài lại mật mã");
        dlg.append(new TextField("Nhập tài khoản ", "", 32, TextField.ANY));
        if (mode == 1) {
            dlg.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, TextField.ANY));
            appendText(dlg, "Hệ thống sẽ kiểm tra thông tin tài khoản và số điện thoại hoặc email đăng kí, sau khi kiểm chứng sẽ gửi mật mã mới tới điện thoại hoặc email ");
            appendText(dlg, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
        } else {
            dlg.append(new TextField("Nhập email", "", 100, TextField.ANY));
            appendText(dlg, "Hệ thống sẽ kiểm tra tài khoản và email, sau khi nhập đúng hệ thống sẽ gửi mật mã mới vào email.");
            appendText(dlg, email);
        }
        dlg.show();
        return dlg;
    }

    /** Creates an account recovery form. */
    public static PromptForm createRecoverAccountForm(byte mode, String email) {
        // Type 46 expects exactly one value, the contact field, and writes it as a string. The
        // mode only changes the label and notes.
        PromptForm dlg = new PromptForm(46, "Tìm lại tài khoản ");
        if (mode == 1) {
            dlg.append(new TextField("Nhập số điện thoại hoặc email đăng kí ", "", 100, TextField.ANY));
            appendText(dlg, "Hệ thống sẽ dùng SMS hoặc email để gửi tài khoản vào số điện thoại hoặc email đăng kí ");
            appendText(dlg, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
        } else {
            dlg.append(new TextField("Nhập email", "", 100, TextField.ANY));
            appendText(dlg, "Hệ thống sẽ dùng email để gửi thông tin tài khoản vào email đăng kí của bạn.");
            appendText(dlg, email);
        }
        dlg.show();
        return dlg;
    }

    /** Creates a change-password form. */
    public static PromptForm createChangePasswordForm() {
        // Type 49 checks that the fields are non-empty, compares account and old password with
        // Game.inviteTitle and Game.errorText, limits the new password to 6 to 32 characters, and
        // requires a matching confirmation and a changed password. It then writes three strings;
        // the confirmation is not sent.
        PromptForm dlg = new PromptForm(49, "Sửa mật mã");
        dlg.append(new TextField("Nhập tài khoản ", "", 32, TextField.ANY));
        dlg.append(new TextField("Nhập mật mã", "", 32, TextField.ANY));
        dlg.append(new TextField("Nhập mật mã mới", "", 32, TextField.ANY));
        dlg.append(new TextField("Vui lòng nhập mật khẩu mới của bạn một lần nữa", "", 32, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /** Creates a cancel-registration form. */
    public static PromptForm createCancelRegisterForm(byte mode, String email) {
        // Type 47 sends account and password as two strings. The mode only switches the
        // explanatory text.
        PromptForm dlg = new PromptForm(47, "Hủy đăng kí ");
        dlg.append(new TextField("Nhập tài khoản ", "", 32, TextField.ANY));
        dlg.append(new TextField("Nhập mật mã", "", 32, TextField.ANY));
        if (mode == 1) {
            appendText(dlg, "Hệ thống kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm tra xong sẽ gửi thông tin hủy đăng kí tới số điện thoại hoặc email đăng kí, hãy căn cứ nội dung sms hoặc email để thao tác ");
            appendText(dlg, "Hãy xác nhận tài khoản đã đăng kí điện thoại hoặc email ");
        } else {
            appendText(dlg, "Hệ thống sẽ kiểm tra tài khoản và thông tin mật mã. Sau khi kiểm trả sẽ gửi thông tin hủy đăng kí tới email của bạn, hãy căn cứ nội dung thư để thao tác ");
            appendText(dlg, email);
        }
        dlg.show();
        return dlg;
    }

    /** Creates a phone/email registration form. */
    public static PromptForm createPhoneOrEmailForm(String label, boolean isPhone) {
        String title = "Đăng kí số điện thoại ";
        String prompt = "Hãy nhập số điện thoại ";
        // Phone registration uses type 44 and email type 58. They share a handleState case, but
        // only type 44 runs StringUtil.validateName on the value.
        int type = 44;
        if (!isPhone) {
            title = "Đăng kí email ";
            prompt = "Hãy nhập email ";
            type = 58;
        }
        PromptForm dlg = new PromptForm(type, title);
        // label is the field's initial content; prompt is the visible field label.
        dlg.append(new TextField(prompt, label, 100, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /**
     * Creates an edit-character-name form.
     *
     * @param defaultName default character name
     * @return the form
     */
    public static PromptForm createEditCharacterForm(String defaultName) {
        // Names longer than 12 characters are cut to their first 11, so a 15-character name
        // becomes 11. A name of exactly 12 passes unchanged, and an empty or null name skips the
        // cut. The default must fit the field's 12-character maximum, because a MIDP TextField
        // rejects longer initial text.
        if (!StringUtil.isEmpty(defaultName) && defaultName.length() > 12) {
            defaultName = defaultName.substring(0, 11);
        }
        // Type 42 refuses names for which Game.isGuestName is true with an alert and keeps the
        // form open.
        PromptForm dlg = new PromptForm(42, "Sửa thông tin nhân vật");
        dlg.append(new TextField("Hãy nhập tên nhân vật (2~12 kí tự) ",
                defaultName, 12, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /**
     * Creates an account-edit form with username and password.
     *
     * @param name     default username
     * @param password default password
     * @return the form
     */
    public static PromptForm createEditAccountForm(String name, String password) {
        // Type 43 refuses usernames for which Game.isGdAccount is true; otherwise it writes
        // username, then password.
        PromptForm dlg = new PromptForm(43, "Sửa thông tin tài khoản ");
        dlg.append(new TextField("Hãy nhập tên tài khoản (6~32 kí tự) ",
                name, 32, TextField.ANY));
        dlg.append(new TextField("Hãy nhập mật mã (6~32 kí tự)",
                password, 32, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /**
     * Creates a card-redeem form.
     *
     * @param cardNo text appended to the title
     * @param npcTag optional note shown below the fields
     * @return the form
     */
    public static PromptForm createCardForm(String cardNo, String npcTag) {
        // The title comes from filling %U with a dash followed by cardNo; cardNo "ABC" puts "-ABC"
        // in place of %U.
        PromptForm dlg = new PromptForm(41,
                GameUtil.fillPlaceholder("Nạp %U", new StringBuffer()
                        .append("-").append(cardNo).toString()));
        dlg.append(new TextField("Nhập số thẻ: ", "", 32, TextField.ANY));
        dlg.append(new TextField("Nhập mật mã thẻ: ", "", 32, TextField.ANY));
        // The note is added only for a non-empty npcTag. Type 41 writes card number, then card
        // password, as two strings.
        if (!StringUtil.isEmpty(npcTag)) {
            appendText(dlg, npcTag);
        }
        dlg.show();
        return dlg;
    }

    /** Appends a text line to a PromptForm. */
    public static final void appendText(PromptForm dlg, String text) {
        // Accepts a null form, so it can follow buildSingleField or buildMultiField, which return
        // null for mismatched arrays.
        if (dlg == null) {
            return;
        }
        dlg.append(text);
    }

    /**
     * Creates a mail-attachment quantity form.
     *
     * @param defaultQty default quantity
     * @return the form
     */
    public static PromptForm createItemAttachForm(int defaultQty) {
        // Type 31 parses the quantity with fallback 1. Any value count other than one goes back
        // instead of writing.
        PromptForm dlg = new PromptForm(31, "Số lượng vật phẩm đính kèm");
        dlg.append(new TextField("Nhập số lượng vật phẩm: ", defaultQty + "", 2,
                TextField.NUMERIC));
        dlg.show();
        return dlg;
    }

    /** Creates a store-in-warehouse quantity form. */
    public static PromptForm createStoreForm(int defaultQty) {
        // Type 30 writes the two field values as integers in field order, each with fallback 0.
        PromptForm dlg = new PromptForm(30, "Đặt vào kho quốc gia");
        dlg.append(new TextField("Nhập số lượng vật phẩm: ", defaultQty + "",
                2, TextField.NUMERIC));
        dlg.append(new TextField("Nhập điểm cống hiến trao đổi: ", "1", 5,
                TextField.NUMERIC));
        dlg.show();
        return dlg;
    }

    /** Creates a find-item-seller form. */
    public static PromptForm createFindSellerForm() {
        // Type 57 sends the choice index plus 2 as a byte: name (index 0) gives 2, and ID (index
        // 1, preselected) gives 3. The text follows.
        PromptForm dlg = new PromptForm(57, "Tìm nhân vật bán ra ");
        dlg.append(new TextField("", "", 20, TextField.ANY));
        ChoiceGroup group = new ChoiceGroup("Nhập tên hoặc Id nhân vật: ",
                Choice.EXCLUSIVE);
        group.append("Tên", (Image) null);
        group.setSelectedIndex(group.append("ID", (Image) null), true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    /** Creates a find-album form. */
    public static PromptForm createFindAlbumForm() {
        // Type 29 sends name (index 0, default) as 2 with the text unchanged. ID (index 1) is sent
        // as 1, and the text is first converted with GameTables.parseGridCode and the player's id.
        PromptForm dlg = new PromptForm(29, "Tìm album ");
        dlg.append(new TextField("Nhập chủ nhân album: ", "", 20, TextField.ANY));
        ChoiceGroup group = new ChoiceGroup((String) null, Choice.EXCLUSIVE);
        int kinds = group.append("Tên", (Image) null);
        group.append("ID", (Image) null);
        group.setSelectedIndex(kinds, true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    /** Creates a rename-pet/guest form. */
    public static PromptForm createEditGuestForm(String defaultName) {
        // Type 22 has no case of its own, so the default branch writes a non-empty name as a
        // string and closes with 30.
        return buildSingleField(22, "Sửa tên trân thú",
                "Nhập tên trân thú mới ", defaultName, 12, TextField.ANY);
    }

    /**
     * Creates a buy-order form (price + qty).
     *
     * @return the form, or null
     */
    public static PromptForm createPurchaseForm() {
        // If SessionCheck.verifySession fails, nothing is built and null is returned, so callers
        // must handle a null form.
        if (!SessionCheck.verifySession()) {
            return null;
        }
        // Type 20 expects exactly three values and writes them in order as integers, with
        // fallbacks 0, 0 and 1. It closes with code 19; for example "10", "5", "2" writes 10, 5,
        // 2.
        PromptForm dlg = new PromptForm(20, "Purchase");
        dlg.append("Nhập đơn giá: ");
        // The price fields are labelled with Piece.getCurrencyName for ids 11 and 13, the same ids
        // the sell forms send as currency codes.
        dlg.append(new TextField(Piece.getCurrencyName(11) + ":",
                "", 8, TextField.NUMERIC));
        dlg.append(new TextField(Piece.getCurrencyName(13) + ":",
                "", 8, TextField.NUMERIC));
        dlg.append(new TextField("Nhập số lượng mua: ", "1", 3,
                TextField.NUMERIC));
        dlg.show();
        return dlg;
    }

    /** Creates a market supply form. */
    public static PromptForm createMarketSupplyForm(int defaultQty,
                                                    int itemId, int maxQty) {
        // itemId doubles as the form type, so handleState runs the case whose number equals the
        // item id. Any id it does not list falls to the default branch, which writes the quantity
        // text as a string. maxQty is the field's maximum length in characters, not a numeric cap.
        String defStr = defaultQty + "";
        return buildSingleField(itemId, "Sở G.Dịch",
                "Nhập số lượng vật phẩm cung ứng (Hệ thống tự động bán theo mức gia cao nhất)",
                defStr, maxQty, TextField.NUMERIC);
    }

    /**
     * Creates a sell-order form (price + qty).
     *
     * @return the form, or null
     */
    public static PromptForm createHangSellForm(int maxQty) {
        // Same session check as the purchase form; null means nothing was shown.
        if (!SessionCheck.verifySession()) {
            return null;
        }
        // Type 18 writes the first total price, the second total price and a quantity as integers,
        // then closes with code 17. For example "200", "0", "3" writes 200, 0, 3.
        PromptForm dlg = new PromptForm(18, "Bảng treo bán (Nhập tổng giá)");
        dlg.append(new TextField(Piece.getCurrencyName(11)
                + "(Nhập tổng giá): ", "", 8, TextField.NUMERIC));
        dlg.append(new TextField(Piece.getCurrencyName(13)
                + "(Nhập tổng giá): ", "", 8, TextField.NUMERIC));
        // The quantity field exists only when maxQty is above 1, so a single item gives two values
        // and the quantity stays 1. Its initial text is maxQty, so 5 fills "5".
        if (maxQty > 1) {
            dlg.append(new TextField(
                    GameUtil.fillPlaceholder("Nhập số lượng vật phẩm (Nhiều nhất %U cái): ",
                            new StringBuffer().append(maxQty)
                                    .append("").toString()),
                    maxQty + "", 2, TextField.NUMERIC));
        }
        dlg.append("Chú ý: Giá treo bán là tổng giá đạo cụ, không phải đơn giá, nhập thận trọng!");
        dlg.show();
        return dlg;
    }

    /** Creates a marketplace search-by-name form. */
    public static PromptForm createFindItemForm(String defaultQuery) {
        // Type 17 writes the keyword as a string, even when empty, and closes with code 16 instead
        // of 30.
        return buildSingleField(17, "Sở G.Dịch",
                "Nhập từ khóa vật phẩm cần tìm ", defaultQuery, 20,
                TextField.ANY);
    }

    /** Creates a display-sell (bán trưng bày) form. */
    public static PromptForm createDisplayForm(String defaultName) {
        // Type 16 has no case of its own and falls to the default branch.
        return buildSingleField(16, "Bày bán", "Hãy nhập tên bày bán",
                defaultName, 32, TextField.ANY);
    }

    /**
     * Shows a sell-order dialog (price + currency + qty).
     *
     * @param defaultPrice  default price
     * @param maxQty        maximum quantity
     * @return the form
     */
    public static PromptForm createSellRecordForm(int defaultPrice, int maxQty) {
        // Type 13 turns currency index 0 into code 11 and index 1 into 13. The price must parse
        // above 0, and so must the quantity when its field exists; otherwise the form stays open.
        PromptForm dlg = new PromptForm(13, "Bảng bày bán bán ra");
        dlg.append(new TextField("Nhập đơn giá: ", defaultPrice + "", 8,
                TextField.NUMERIC));
        ChoiceGroup group = new ChoiceGroup((String) null, Choice.EXCLUSIVE);
        // The first currency (index 0) is preselected, so pressing OK without changing it sends
        // code 11.
        int sel = group.append(Piece.getCurrencyName(11), (Image) null);
        group.setSelectedIndex(sel, true);
        sel = group.append(Piece.getCurrencyName(13), (Image) null);
        dlg.append(group);
        // The quantity field is added only for more than one item; its initial text is maxQty.
        if (maxQty > 1) {
            String fill = GameUtil.fillPlaceholder("Nhập số lượng vật phẩm (Tối đa %U cái): ",
                    new StringBuffer().append(maxQty).append("")
                            .toString());
            dlg.append(new TextField(fill, maxQty + "", 2, TextField.NUMERIC));
        }
        dlg.show();
        return dlg;
    }

    /** Creates a buy-item form with a given currency. */
    public static PromptForm createBuyItemForm(String label, int maxQty) {
        // Type 14 writes one integer quantity with fallback 1, but an empty field keeps the form
        // open.
        PromptForm dlg = new PromptForm(14, "Bảng vật phẩm tiệm mua vào ");
        // formatArgs fills the two %U markers in order with label and maxQty; label "Gold" and 3
        // give "[Gold]" and "3".
        String fill = GameUtil.formatArgs("Nhập số lượng vật phẩm mua [%U] (Tối đa %U cái): ",
                new String[] { label, maxQty + "" });
        dlg.append(new TextField(fill, maxQty + "", 2, TextField.NUMERIC));
        dlg.show();
        return dlg;
    }

    /** Creates an edit-price form. */
    public static PromptForm createEditPriceForm(int usePrice, int defaultPrice) {
        // Type 15 preselects the second currency (code 13) when usePrice is positive, otherwise
        // the first (11). OK writes the currency code, then the price with fallback 1; a blank
        // price keeps the form open.
        PromptForm dlg = new PromptForm(15, "Sửa đơn giá");
        dlg.append(new TextField("Nhập đơn giá: ", defaultPrice + "", 8,
                TextField.NUMERIC));
        ChoiceGroup group = new ChoiceGroup((String) null, Choice.EXCLUSIVE);
        group.append(Piece.getCurrencyName(11), (Image) null);
        group.append(Piece.getCurrencyName(13), (Image) null);
        group.setSelectedIndex(usePrice > 0 ? 1 : 0, true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    // Chat form

    /**
     * Opens a chat form targeting a specific player.
     *
     * @param target the chat target player
     * @param reset  whether to clear the current display
     * @return the form, or null on error
     */
    public static PromptForm openChat(Piece target, boolean reset) {
        // A private chat needs a target; without one nothing is built.
        if (target == null) {
            return null;
        }
        // Channel 5 is the private channel in buildChat, where the choice group lists contacts
        // instead of channels.
        return buildChat(5, target, reset);
    }

    /**
     * Opens a chat form on the given channel.
     *
     * @param channel channel id (1-7), or -1 for current channel
     * @param reset   whether to clear the current display
     * @return the form
     */
    public static PromptForm openChannel(int channel, boolean reset) {
        // A channel-5 request uses the first entry of ChatMessage.recentChats as its target. With
        // no recent chats it falls through and ends on channel 2.
        if (channel == 5 && ChatMessage.recentChats.size() > 0) {
            return openChat(
                    (Piece) ChatMessage.recentChats.elementAt(0), reset);
        }
        // -1 reuses the channel last stored by buildChat or by a send. If that was 5, the next
        // step turns it into 2.
        if (channel == -1) {
            channel = chatChannel;
        }
        // Without a target, channels 5 and 6 both fall back to channel 2.
        if (channel == 6 || channel == 5) {
            channel = 2;
        }
        return buildChat(channel, (Piece) null, reset);
    }

    /**
     * Builds the chat form UI.
     *
     * @param channel target channel
     * @param target  chat target player (for PM)
     * @param reset   whether to clear current display
     * @return the form
     */
    private static final PromptForm buildChat(int channel, Piece target,
                                              boolean reset) {
        // reset removes all ScreenBuilder screens before the chat form is shown.
        if (reset) {
            ScreenBuilder.removeAll();
        }
        // The chat form uses the type-4 constructor, which also replaces the shared session
        // packet.
        PromptForm dlg = new PromptForm(4);
        // The channel is stored statically, so the next openChannel(-1, ...) reopens it even if
        // this form is left with Back.
        chatChannel = channel;
        dlg.target = target;
        String channelName = "";
        // Maps the channel number to the title suffix. Channel 5 uses the target's mark when it is
        // non-empty, else its name, and stays empty without a target. Other numbers, such as 0 or
        // 6, get an empty suffix.
        switch (channel) {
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
                if (dlg.target == null) {
                    break;
                }
                channelName = dlg.target.getName();
                if (!StringUtil.isEmpty(dlg.target.getMark())) {
                    channelName = dlg.target.getMark();
                }
                break;
            case 7:
                channelName = "Liên bang";
        }
        // fillPlaceholder puts a dash plus the channel name into %U; channel 3 gives the prefix
        // followed by "-Quốc gia".
        dlg.setTitle(GameUtil.fillPlaceholder("Gửi chat %U", new StringBuffer().append("-").append(channelName).toString()));
        // Overlong buffered text is not reused, but the buffer itself is kept
        String text = pendingText;
        // A draft of exactly 120 characters is dropped too, because the test is >= 120. A null
        // draft, left by clears(), gives an empty field.
        if (text != null && text.length() >= 120) {
            text = "";
        }
        // The field is kept in inputField so Back can save its text and appendChat can extend it.
        dlg.inputField = new TextField("Nhập", text, 120, TextField.ANY);
        dlg.append(dlg.inputField);
        dlg.addCommand(dlg.sendCommand);
        int choice = 0;
        ChoiceGroup group;
        // Non-private channels get a fixed list of five channel names. On send, handleState maps
        // the selected name back to a channel number, so these labels must match the strings
        // compared there.
        if (channel != 5) {
            String[] labels = { "T.Giới", "K.Vực", "Quốc gia",
                    "Đội", "Liên bang" };
            group = new ChoiceGroup("Chọn kênh chat: ",
                    Choice.EXCLUSIVE, labels, null);
            int cc = chatChannel;
            // Turns the channel number into its list position: 1 to 0, 2 to 1, 3 to 2, 4 to 3, 7
            // to 4. Any other number keeps position 0.
            switch (cc) {
                case 1:
                    choice = 0;
                    break;
                case 2:
                    choice = 1;
                    break;
                case 3:
                    choice = 2;
                    break;
                case 4:
                    choice = 3;
                    break;
                case 7:
                    choice = 4;
            }
            if (choice >= labels.length) {
                choice = 0;
            }
        } else {
            // Returns null for the private channel without a target; the form built above is not
            // shown.
            if (target == null) {
                return null;
            }
            // Each contact shows as mark(name) when it has a mark, else as its name. The
            // preselected index comes from ChatMessage.indexIn for the target.
            Vector contacts = ChatMessage.contactsFirst(target);
            group = new ChoiceGroup("Chọn đối tượng PM: ",
                    Choice.EXCLUSIVE);
            for (int i = 0; i < contacts.size(); ++i) {
                Piece p = (Piece) contacts.elementAt(i);
                String pname = p.getName();
                if (!StringUtil.isEmpty(p.getMark())) {
                    pname = p.getMark() + "(" + p.getName() + ")";
                }
                group.append(pname, (Image) null);
            }
            choice = ChatMessage.indexIn(target, contacts);
        }
        group.setSelectedIndex(choice, true);
        dlg.append(group);
        dlg.addCommand(dlg.addIconCommand);
        dlg.addCommand(dlg.addItemCommand);
        dlg.addCommand(dlg.addMissionCommand);
        // The country command appears only when a player exists and its slot is above 0.
        if (Game.player != null && Game.player.getSlot() > 0) {
            dlg.addCommand(dlg.addCountryCommand);
        }
        // Back is added last. The chat form never gets okCommand, so Send is its confirm command.
        dlg.addCommand(dlg.backCommand);
        // The listener is set here because buildChat does not go through show().
        dlg.setCommandListener(dlg);
        dlg.makeCurrent();
        return dlg;
    }

    /**
     * Builds a multi-field form.
     *
     * @param type     form type id
     * @param title    form title
     * @param labels   field labels
     * @param values   default values
     * @param maxLens  maximum input lengths
     * @param flags    TextField constraint flags
     * @return the form, or null on mismatch
     */
    private static PromptForm buildMultiField(int type, String title,
                                              String[] labels, String[] values, int[] maxLens, int[] flags) {
        // All four arrays must have the same length; otherwise null is returned and nothing is
        // shown.
        if (labels.length != values.length
                || labels.length != maxLens.length
                || labels.length != flags.length) {
            return null;
        }
        PromptForm dlg = new PromptForm(type, title);
        for (int i = 0; i < labels.length; ++i) {
            // Field i takes labels[i] as its label, values[i] as initial text, maxLens[i] as
            // maximum size and flags[i] as constraints.
            dlg.append(new TextField(labels[i], values[i], maxLens[i], flags[i]));
        }
        dlg.show();
        return dlg;
    }

    /**
     * Builds a single-field form (simpler variant of buildMultiField).
     *
     * @param type      form type id
     * @param title     form title
     * @param label     field label
     * @param value     default value
     * @param maxLen    maximum input length
     * @param flags     TextField constraint flags
     * @return the form
     */
    public static PromptForm buildSingleField(int type, String title,
                                              String label, String value, int maxLen, int flags) {
        // Wraps each argument in a one-element array, so the lengths match and a form is built.
        return buildMultiField(type, title, new String[] { label },
                new String[] { value }, new int[] { maxLen },
                new int[] { flags });
    }

    /**
     * Shows a (nation) tax-rate form.
     *
     * @param defaultTax default tax percentage
     * @return the form
     */
    public static PromptForm createTaxRateForm(int defaultTax) {
        // Type 24 has no case of its own. The default branch writes the rate text as a string, so
        // in this class the 0 to 100 range in the label is only a hint.
        PromptForm dlg = new PromptForm(24, "Sửa thuế suất");
        // The initial text is defaultTax in decimal; the field's three characters fit 100.
        dlg.append(new TextField("Thuế suất quốc gia (0-100)",
                (new StringBuffer()).append("").append(defaultTax).toString(), 3, TextField.NUMERIC));
        // The formula note is display text; no tax is calculated in this class.
        appendText(dlg,
                 "Giá tiêu phí quốc gia:  Giá cũ+Giá cũ\u00d7Thuế quốc gia\u00d7Chiết khấu=Tổng giá\nVí dụ:  Thuế quốc gia 80%, đạo cụ quý tộc mua giá cũ 100 thì 100 (Giá cũ)+100 (Giá cũ)\u00d780%(Thuế)\u00d750%(Chiết khấu) =140 (Tổng giá) Trong đó 40 là thuế nộp vào quốc khố \nChiết khấu các giai cấp:  \nKhông là bá tánh 100%\nBá tánh thường 75%\nQuý tộc 50%\nLãnh chủ 20%\nTử tước 15%\nBá tước 10%\nTướng quân và các giai cấp cao hơn chỉ cần trả giá gốc");
        dlg.show();
        return dlg;
    }

    /**
     * Handles a form with a single integer input: OK writes the value
     * and closes, Back cancels.
     *
     * @param cmd the command
     * @param defaultValue the default numeric value
     */
    private void handleCommand(Command cmd, int defaultValue) {
        // Only OK writes; any command other than OK or Back is ignored.
        if (cmd == okCommand) {
            String[] vals = GameUtil.collectFormValues(this);
            // Exactly one value is required; otherwise the form stays open.
            if (vals.length != 1) {
                return;
            }
            // defaultValue is the fallback given to StringUtil.parseIntOr. For example, the points
            // form passes 0.
            int v = StringUtil.parseIntOr(vals[0], defaultValue);
            session.writeInt(v);
            // Closes with code 30 once the integer is in the session, so the owner can read it
            // through takeSession.
            closeAndNotify(30);
        } else if (cmd == backCommand) {
            goBack();
        }
    }

    // ================================================================
    //  Static form builders (for various game features)
    // ================================================================

    /**
     * Shows a use-decree form (quantity).
     *
     * @return the form
     */
    public static PromptForm createOrderForm() {
        // Type 63 goes through handleCommand with fallback 0; the field holds up to 12 characters.
        PromptForm dlg = buildSingleField(63, "Dùng Chỉ Lệnh Thư",
                "Nhập số lượng Chỉ Lệnh Thư (Số)", "", 12, TextField.NUMERIC);
        // appendText skips a null form, so this line needs no check of its own.
        appendText(dlg, "Quốc gia thông qua nhiệm vụ có thể nhận độ Phồn Vinh, sẽ căn cứ vào số lượng Chỉ Lệnh Thư mà mi nhập vào để tăng lên, tối đa có thể tăng 200%. Hiệu ứng tăng duy trì 24 giờ.");
        return dlg;
    }

    /**
     * Shows a character-creation form.
     *
     * @param defaultName default character name
     * @return the form
     */
    public static PromptForm createCreateCharacterForm(String defaultName) {
        // Type 3 trims the name. On OK, empty text or text failing GameUtil.isPlainToken raises an
        // alert and keeps the form open; the 12-character limit is the field's maximum size.
        return buildSingleField(3, "Tạo nhân vật",
                "Hãy nhập tên nhân vật (2~12 kí tự) ", defaultName, 12,
                TextField.ANY);
    }

    /**
     * Shows a nation-name form.
     *
     * @param nationName form title
     * @param newName    default nation name
     * @return the form
     */
    public static PromptForm createCountryForm(String nationName, String newName) {
        // nationName becomes the form title. Type 21 ignores blank input without an alert and
        // refuses text failing GameUtil.isPlainToken with one.
        if (newName == null) {
            newName = "";
        }
        return buildSingleField(21, nationName,
                "Nhập tên quốc gia", newName, 12, TextField.ANY);

    }

    /**
     * Shows a plain text-input form.
     *
     * @param prompt prompt message
     * @return the form
     */
    public static PromptForm createInputForm(String prompt) {
        // Type 40 writes nothing to the session; after closing, it passes the text to
        // Game.performAction.
        return buildSingleField(40, "Nhập", prompt, "", 30,
                TextField.ANY);
    }

    /**
     * Shows a login form.
     *
     * @param username default username
     * @param password default password
     * @return the form
     */
    public static PromptForm createLoginForm(String username, String password) {
        // Type 1 stores the trimmed values in Game.inviteTitle and Game.errorText instead of the
        // session, then closes with 31. The sign-up form prefills from those fields and the
        // change-password form compares against them.
        PromptForm dlg = new PromptForm(1, "Đăng nhập");
        dlg.append(new TextField("Tên user", username, 32, TextField.ANY));
        dlg.append(new TextField("Mật mã", password, 32, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /**
     * Shows a GM-contact form.
     *
     * @return the form
     */
    public static PromptForm createContactForm() {
        // Type 10 needs a non-empty choice value and a non-empty description. It then writes the
        // choice index (BUG is 0) as an integer, followed by the text.
        PromptForm dlg = new PromptForm(10, "Liên hệ CS");
        dlg.append(new TextField("Nhãn vấn đề: ", "", 100, TextField.ANY));
        ChoiceGroup group = new ChoiceGroup((String) null, Choice.EXCLUSIVE);
        int idx = group.append("BUG", (Image) null);
        group.append("Kiến nghị", (Image) null);
        group.setSelectedIndex(idx, true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    /**
     * Shows the recipient form (name + name/id choice).
     *
     * @param defaultRecipient default recipient name
     * @param nameType         default name type (3 selects ID)
     * @return the form
     */
    public static PromptForm createRecipientForm(String defaultRecipient,
                                                 int nameType) {
        // Type 9 sends index 0 (name) as 2 and index 1 (ID) as 3. An ID must pass
        // GameTables.isLowerCaseStart.
        PromptForm dlg = new PromptForm(9, "Người nhận");
        dlg.append(new TextField("Nhập người nhận: ", defaultRecipient, 20,
                TextField.ANY));
        ChoiceGroup group = new ChoiceGroup((String) null, Choice.EXCLUSIVE);
        group.append("Tên", (Image) null);
        group.append("ID", (Image) null);
        // nameType 3 selects index 1; any other value selects index 0.
        int sel = nameType == 3 ? 1 : 0;
        group.setSelectedIndex(sel, true);
        dlg.append(group);
        dlg.show();
        return dlg;
    }

    /**
     * Shows the mail-content form.
     *
     * @param defaultText default mail body text
     * @return the form
     */
    public static PromptForm createMailForm(String defaultText) {
        // Type 8 writes the body as a string, even an empty one.
        return buildSingleField(8, "Nội dung thư", "Nhập nội dung: ",
                defaultText, 100, TextField.ANY);
    }

    /**
     * Shows a "give money to another player" form.
     *
     * @param copper default copper amount
     * @param silver default silver amount
     * @return the form
     */
    public static PromptForm createGiftForm(int copper, int silver) {
        // Type 7 parses both values with fallback 0 and writes them as two integers, the
        // currency-11 field first.
        return buildMultiField(
                7,
                "Tặng tiền",
                new String[] {
                GameUtil
                        .fillPlaceholder(
                                "Nhập %U",
                                (new StringBuffer())
                                        .append(Piece
                                                .getCurrencyName(11))
                                        .append(":").toString()),
                GameUtil.fillPlaceholder("Nhập %U",
                        (new StringBuffer()).append(Piece
                                .getCurrencyName(13)).append(":")
                                .toString()) },
                new String[] {
                (new StringBuffer()).append(copper).append("").toString(),
                (new StringBuffer()).append(silver).append("").toString() },
                new int[] { 20, 20 }, new int[] { TextField.NUMERIC, TextField.NUMERIC });
    }

    /**
     * Shows a "payment/handling fee" form.
     *
     * @param copper default copper amount
     * @param silver default silver amount
     * @return the form
     */
    public static PromptForm createPaymentForm(int copper, int silver) {
        // Same handling as type 7 but a different type, so takeSession for one cannot return the
        // other's packet.
        return buildMultiField(
                6,
                "Tiền trả phí",
                new String[] {
                GameUtil
                        .fillPlaceholder(
                                "Nhập %U",
                                (new StringBuffer())
                                        .append(Piece
                                                .getCurrencyName(11))
                                        .append(":").toString()),
                GameUtil.fillPlaceholder("Nhập %U",
                        (new StringBuffer()).append(Piece
                                .getCurrencyName(13)).append(":")
                                .toString()) },
                new String[] {
                (new StringBuffer()).append(copper).append("").toString(),
                (new StringBuffer()).append(silver).append("").toString() },
                new int[] { 20, 20 }, new int[] { TextField.NUMERIC, TextField.NUMERIC });
    }

    /**
     * Shows a sign-up form.
     *
     * @return the form
     */
    public static PromptForm createSignUpForm() {
        // Type 2 stores trimmed values in Game.inviteTitle and Game.errorText and closes with 32.
        // An empty field raises an alert and keeps the form open.
        PromptForm dlg = new PromptForm(2, "Đăng kí");
        // The fields prefill from the same static values, so an earlier login or sign-up attempt
        // reappears.
        dlg.append(new TextField("Nhập tên user (6~32 kí tự)",
                Game.inviteTitle, 32, TextField.ANY));
        dlg.append(new TextField("Nhập mật mã (6~32 kí tự)",
                Game.errorText, 32, TextField.ANY));
        dlg.show();
        return dlg;
    }

    /**
     * Shows an entry-tax configuration form.
     *
     * @param copper default copper tax
     * @param silver default silver tax
     * @return the form
     */
    public static PromptForm createEntryTaxForm(int copper, int silver) {
        // Type 25 writes both values as raw strings without parsing. The maxima in the labels are
        // only text built by formatArgs.
        return buildMultiField(
                25,
                "Sửa thuế nhập cảnh ",
                new String[] {
                GameUtil
                        .formatArgs(
                                "%U (Tối đa %U): ",
                                new String[] {
                                Piece.getCurrencyName(11),
                                "100" }),
                GameUtil
                        .formatArgs(
                                "%U (Tối đa %U): ",
                                new String[] {
                                Piece.getCurrencyName(13),
                                "100000" }) },
                new String[] {
                (new StringBuffer()).append(copper).append("").toString(),
                (new StringBuffer()).append(silver).append("").toString() },
                new int[] { 10, 10 }, new int[] { TextField.NUMERIC, TextField.NUMERIC });
    }

    /**
     * Shows a security-lock (password lock) setup form.
     *
     * @return the form
     */
    public static PromptForm createSecurityLockForm() {
        // Type 52 has no case of its own, so the default branch writes a non-empty code as a
        // string.
        PromptForm dlg = new PromptForm(52, "Cài khóa an toàn");
        dlg.append(new TextField("Hãy nhập mật mã khóa an toàn (4~6 số)",
                "", 6, TextField.NUMERIC));
        appendText(dlg,
                 "Cài mã an toàn cần đăng kí số điện thoại hoặc email trước \nKhóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\nMỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\nVí dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
        dlg.show();
        return dlg;
    }

    /**
     * Shows an edit-lock (change password) form.
     *
     * @return the form
     */
    public static PromptForm createEditLockForm() {
        // Type 53 writes the old code, then the new code, as strings once at least two values
        // exist.
        PromptForm dlg = new PromptForm(53, "Sửa khóa an toàn");
        dlg.append(new TextField("Nhập mật mã khóa an toàn cũ ",
                "", 6, TextField.NUMERIC));
        dlg.append(new TextField(
                "Nhập mật mã khóa an toàn mới (4~6 số)", "", 6,
                TextField.NUMERIC));
        appendText(dlg,
                 "Khóa an toàn có tác dụng với mọi nhân vật trong tài khoản.\nMỗi lần đăng nhập tài khoản đều phải nhập khóa an toàn mới có thể tiến hành các thao tác quan trọng với nhân vật và tài sản.\nVí dụ:  Trước khi nhập khóa an toàn, không thể vứt bỏ trang bị hoặc dùng Vàng để giao dịch.\n");
        dlg.show();
        return dlg;
    }

    /**
     * Shows a cancel-lock form.
     *
     * @return the form
     */
    public static PromptForm createCancelLockForm() {
        // Type 54 falls to the default branch.
        PromptForm dlg = new PromptForm(54, "Hủy khóa an toàn ");
        dlg.append(new TextField("Nhập mật mã khóa an toàn", "", 6,
                TextField.NUMERIC));
        appendText(dlg,
                    "Sau khi hủy khóa an toàn, các nhân vật tiến hành mọi thao tác đều không bị khóa an toàn hạn chế.");
        dlg.show();
        return dlg;
    }

    /**
     * Shows a lock-control form (used when the account is locked).
     *
     * @return the form
     */
    public static PromptForm createLockForm() {
        // Type 56 falls to the default branch.
        PromptForm dlg = new PromptForm(56, "Khóa an toàn");
        dlg.append(new TextField("Nhập mật mã khóa an toàn", "", 6,
                TextField.NUMERIC));
        appendText(dlg,
                    "Tài khoản đã cài khóa an toàn, phải nhập mã an toàn mới có thể tiếp tục thao tác.\nChú ý: Tài khoản hủy đăng kí số điện thoại hoặc email sẽ tự động hủy khóa an toàn.");
        dlg.show();
        return dlg;
    }

    /**
     * Shows a captcha verification form.
     *
     * @param captchaData captcha image data (nullable)
     * @return the form
     */
    public static PromptForm createCaptchaForm(byte[] captchaData) {
        // createCaptcha can wait on this form. OK writes the code; refresh and Back both call
        // goBack, then set flag 4 or flag 2.
        PromptForm dlg = new PromptForm(64, "Kiểm chứng Mã Kiểm Chứng");
        // The image comes from GameUtil.recolorPng applied to captchaData. The ImageItem's
        // alternate text shows where the image cannot be displayed.
        Image img = GameUtil.recolorPng(captchaData, null);
        dlg.append(new ImageItem("", img, 0, "(Trống)"));
        dlg.append(new TextField("Hãy nhập Mã Kiểm Chứng:", "", 30,
                TextField.ANY));
        // Only this builder adds refreshCommand, so the refresh branch in handleState fires only
        // for captcha forms.
        dlg.addCommand(dlg.refreshCommand);
        dlg.show();
        return dlg;
    }

    // ================================================================
    //  Friend note form
    // ================================================================

    /**
     * Shows a friend-note (ghi chú bạn bè) input form.
     *
     * @return the form
     */
    public static PromptForm createFriendNoteForm() {
        // Type 67 writes the note as a string, even when it is empty; the field holds 14
        // characters.
        PromptForm dlg = buildSingleField(
                67,
                "ghi chú bạn bè",
                "Hãy nhập ghi chú đối với người chơi này, không vượt quá 14 ký tự hoặc 7 chữ hoa",
                "", 14, TextField.ANY);
        appendText(dlg,
                    "khi xoá nội dung ghi chú thì thông báo không thêm ghi chú với người chơi này.");
        return dlg;
    }

    /**
     * Main state machine that processes form commands based on the form
     * type. Each form type has its own handler.
     */
    public void handleState() {
        // Reading and then clearing lastCommand makes each stored command act once. A later call
        // sees null, which matches no command branch.
        Command cmd = lastCommand;
        lastCommand = null;
        String[] vals = null;
        // Most cases follow one pattern. OK validates, writes values into session in a fixed order
        // and calls closeAndNotify; a failed check shows an alert or just breaks, leaving the form
        // open; Back calls goBack.
        switch (type) {
            case 1: // LOGIN form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    // Any value count other than two closes the form as Back does. Login writes
                    // nothing to the session.
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        Game.inviteTitle = vals[0].trim();
                        Game.errorText = vals[1].trim();
                        closeAndNotify(31);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 2: // SIGN-UP form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length < 2) {
                        goBack();
                    } else {
                        // The username is stored before the password is checked, so an empty
                        // password still updates Game.inviteTitle.
                        Game.inviteTitle = vals[0].trim();
                        if (StringUtil.isEmpty(Game.inviteTitle)) {
                            GameUtil.showAlert("Nội dung nhập không thể trống",
                                    this);
                            break;
                        }
                        Game.errorText = vals[1].trim();
                        if (StringUtil.isEmpty(Game.errorText)) {
                            GameUtil
                                    .showAlert("Nội dung nhập không thể trống",
                                            this);
                            break;
                        }
                        closeAndNotify(32);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 3: // CHARACTER CREATION form
                // Values are collected before the command is checked, so this runs even when no
                // command is pending.
                vals = GameUtil.collectFormValues(this);
                if (vals.length == 1) {
                    String s = vals[0];
                    if (s != null) {
                        s = s.trim();
                        if (cmd == okCommand) {
                            if (s.equals("")
                                    || !GameUtil.isPlainToken(s)) {
                                GameUtil
                                        .showAlert(
                                                "Không nhập kí tự không hợp lệ",
                                                this);
                            } else {
                                // The trimmed name is written only after both checks pass.
                                session.writeString(s);
                                closeAndNotify(30);
                            }
                        } else if (cmd == backCommand) {
                            // Back also writes the trimmed name before calling goBack.
                            session.writeString(s);
                            goBack();
                        }
                    }
                }
                break;

            case 4: // CHAT form
                // Any exception in the chat branch is swallowed, leaving the form and its text as
                // they were.
                try {
                    // Send is the chat form's confirm command.
                    if (cmd == sendCommand) {
                        vals = GameUtil.collectFormValues(this);
                        // Only non-blank text is sent. The choice group must be the second item,
                        // which get(1) reads.
                        if (vals.length == 2 && vals[0] != null &&
                                !vals[0].trim().equals("")) {
                            ChoiceGroup target = (ChoiceGroup) this
                                    .get(1);
                            String channelName = target
                                    .getString(target.getSelectedIndex());
                            Piece targetPlayer = null;
                            int targetId = -1;
                            // On the private channel, the selected display string is resolved back
                            // to a Piece. If no contact matches, the message is sent with target
                            // id -1.
                            if (chatChannel == 5
                                    && this.target != null) {
                                targetPlayer = ChatMessage.findByName(
                                        this.target, channelName);
                                if (targetPlayer != null) {
                                    targetId = targetPlayer.getId();
                                }
                            } else {
                                // Otherwise the selected label is mapped back to its channel
                                // number, with 2 for an unknown label. Updating chatChannel makes
                                // the next openChannel(-1, ...) reopen this channel.
                                String cn = channelName;
                                if (cn.equals("T.Giới")) {
                                    chatChannel = 1;
                                } else if (cn.equals("K.Vực")) {
                                    chatChannel = 2;
                                } else if (cn.equals("Quốc gia")) {
                                    chatChannel = 3;
                                } else if (cn.equals("Đội")) {
                                    chatChannel = 4;
                                } else if (cn.equals("Liên bang")) {
                                    chatChannel = 7;
                                } else {
                                    chatChannel = 2;
                                }
                            }
                            // Without a player the send stops here; the form stays open and the
                            // draft is kept.
                            Piece p = Game.player;
                            if (p == null) {
                                break;
                            }
                            // Clears one mask bit on the player per channel: 8, 16, 32, 64, 128
                            // and 65536 for channels 1, 2, 3, 4, 5 and 7. Private sends also
                            // remember the contact.
                            switch (chatChannel) {
                                case 1:
                                    p.removeMask(8);
                                    break;
                                case 2:
                                    p.removeMask(16);
                                    break;
                                case 3:
                                    p.removeMask(32);
                                    break;
                                case 4:
                                    p.removeMask(64);
                                    break;
                                case 5:
                                    p.removeMask(128);
                                    ChatMessage
                                            .rememberContact(targetPlayer);
                                    break;
                                case 7:
                                    p.removeMask(65536);
                            }
                            // The request carries the channel, the untrimmed text and the target
                            // id. It is sent at once instead of going through the session.
                            Packet pkt = PacketFactory
                                    .buildChatRequest(chatChannel,
                                            vals[0], targetId);
                            PacketFactory.send(pkt);
                            // Clearing the draft after a send makes the next chat form open empty.
                            pendingText = "";
                            closeAndNotify(30);
                        }
                    } else if (cmd == addCountryCommand) {
                        // The marker is added only if it fits the 120-character limit that
                        // appendChat checks.
                        appendChat("<c>");
                    } else if (cmd == addItemCommand) {
                        // Opens a bag screen, makes this form its current target, then closes this
                        // form. appendObjectText can later add an item reference and reopen the
                        // form through makeCurrent.
                        ScreenBuilder prev = ScreenBuilder.openBag(
                                (byte) 2, (ScreenBuilder) null, (Object) null);
                        if (prev != null) {
                            prev.setCurrent(this);
                        }
                        closeAndNotify(30);
                    } else if (cmd == addMissionCommand) {
                        // Same pattern with the menu from ScreenBuilder.newMenu; appendItemText
                        // can later add a quest reference.
                        ScreenBuilder prev = ScreenBuilder.newMenu(
                                (byte) 1, 12);
                        if (prev != null) {
                            prev.setCurrent(this);
                        }
                        closeAndNotify(30);
                    } else if (cmd == addIconCommand) {
                        // Same pattern with the screen from ScreenBuilder.createInventoryScreen.
                        ScreenBuilder prev = ScreenBuilder
                                .createInventoryScreen();
                        if (prev != null) {
                            prev.setCurrent(this);
                        }
                        closeAndNotify(30);
                    } else if (cmd == backCommand) {
                        // Back saves the current text as the draft, so the next chat form starts
                        // with it.
                        if (inputField != null) {
                            pendingText = inputField.getString();
                        }
                        goBack();
                    }
                } catch (Exception ex) {
                    // ignore
                }
                break;

            case 6: // PAYMENT form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 2) {
                        // Both amounts fall back to 0. A value count other than two keeps the form
                        // open.
                        int copper = StringUtil.parseIntOr(vals[0], 0);
                        int silver = StringUtil.parseIntOr(vals[1], 0);
                        session.writeInt(copper);
                        session.writeInt(silver);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 7: // GIFT form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 2) {
                        int copper = StringUtil.parseIntOr(vals[0], 0);
                        int silver = StringUtil.parseIntOr(vals[1], 0);
                        session.writeInt(copper);
                        session.writeInt(silver);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 8: // MAIL COMPOSE form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 1) {
                        String body = vals[0];
                        session.writeString(body);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 9: // RECIPIENT form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        String recipient = vals[0];
                        // The second value is the choice index: 0 (name) becomes 2 and 1 (ID)
                        // becomes 3. Other values are written unchanged.
                        int nameType = StringUtil.parseIntOr(vals[1], 0);
                        switch (nameType) {
                            case 0:
                                nameType = 2;
                                break;
                            case 1:
                                // An ID must pass GameTables.isLowerCaseStart; otherwise an alert
                                // shows and nothing is written.
                                if (!GameTables
                                        .isLowerCaseStart(recipient)) {
                                    GameUtil.showAlert(
                                            "Không có ID này", this);
                                    return;
                                }
                                nameType = 3;
                        }
                        session.writeString(recipient);
                        session.writeInt(nameType);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 10: // CONTACT GM form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    // The category index is written before the description. An empty description
                    // keeps the form open.
                    if (vals.length == 2 && vals[1] != null
                            && !vals[1].equals("")) {
                        int category = StringUtil.parseIntOr(vals[1], 0);
                        if (vals[0] != null && !vals[0].equals("")) {
                            session.writeInt(category);
                            session.writeString(vals[0]);
                            closeAndNotify(30);
                        }
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 13: // SELL-RECORD form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length >= 2 && vals[1] != null &&
                            !vals[1].equals("")) {
                        // Integer.parseInt needs the second value to be a plain decimal index. 0
                        // becomes currency code 11 and 1 becomes 13; other indexes are written
                        // unchanged.
                        int currencyChoice = Integer
                                .parseInt(vals[1]);
                        switch (currencyChoice) {
                            case 0:
                                currencyChoice = 11;
                                break;
                            case 1:
                                currencyChoice = 13;
                                break;
                        }
                        int price = StringUtil.parseIntOr(vals[0], 0);
                        // A price of 0 or less keeps the form open. For example, price "50",
                        // currency index 1 and no quantity field write 13, 50, 1.
                        if (price > 0) {
                            int qty = 1;
                            // A third value means the quantity field exists; a quantity of 0 or
                            // less keeps the form open.
                            if (vals.length == 3) {
                                qty = StringUtil.parseIntOr(vals[2], 0);
                                if (qty <= 0) {
                                    break;
                                }
                            }
                            session.writeInt(currencyChoice);
                            session.writeInt(price);
                            session.writeInt(qty);
                            closeAndNotify(30);
                        }
                    }
                } else if (cmd == this.backCommand) {
                    goBack();
                }
                break;

            case 14: // BUY-RECORD form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 1 && vals[0] != null &&
                            !vals[0].equals("")) {
                        // Non-empty text falls back to 1 when it does not parse.
                        int qty = StringUtil.parseIntOr(vals[0], 1);
                        session.writeInt(qty);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 15: // EDIT-PRICE form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 2) {
                        String tag = vals[1];
                        if (tag != null && !tag.equals("")) {
                            int currencyId;
                            // Currency index 0 becomes code 11 and 1 becomes 13. The code is
                            // written only after the price text proves non-blank.
                            switch (currencyId = Integer.parseInt(tag)) {
                                case 0:
                                    currencyId = 11;
                                    break;
                                case 1:
                                    currencyId = 13;
                                    break;
                            }
                            String priceText = vals[0];
                            if (priceText == null
                                    || priceText.trim().equals("")) {
                                break;
                            }
                            session.writeInt(currencyId);
                            // Price text falls back to 1 when it does not parse.
                            int price = StringUtil.parseIntOr(priceText,
                                    1);
                            session.writeInt(price);
                            closeAndNotify(30);
                        }
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 17: // SEARCH form (keyword)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 1) {
                        String keyword = vals[0];
                        session.writeString(keyword);
                        // Keyword searches close with code 16 instead of 30.
                        closeAndNotify(16);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 18: // SELL-ORDER form (two total prices + qty)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length >= 2) {
                        // The integers are the first field, the second field and the quantity. The
                        // quantity stays 1 when there is no third field, or falls back to 1 when
                        // it does not parse.
                        int price = StringUtil.parseIntOr(vals[0], 0);
                        int priceType = StringUtil.parseIntOr(vals[1], 0);
                        int qty = 1;
                        if (vals.length == 3) {
                            qty = StringUtil.parseIntOr(vals[2], 1);
                        }
                        session.writeInt(price);
                        session.writeInt(priceType);
                        session.writeInt(qty);
                        closeAndNotify(17);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 19:
            // Types 19 and 26 share the single-integer handler with fallback 1.
            case 26: // single integer input, default 1
                handleCommand(cmd, 1);
                break;

            case 20: // PURCHASE form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 3) {
                        int price = StringUtil.parseIntOr(vals[0], 0);
                        int currencyId = StringUtil.parseIntOr(vals[1], 0);
                        int qty = StringUtil.parseIntOr(vals[2], 1);
                        session.writeInt(price);
                        session.writeInt(currencyId);
                        session.writeInt(qty);
                        closeAndNotify(19);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 21: // COUNTRY form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 1) {
                        goBack();
                    } else {
                        String s = vals[0];
                        // Blank input is ignored without an alert; valid text is written
                        // untrimmed.
                        if (s == null || s.trim().equals("")) {
                            break;
                        }
                        if (!GameUtil.isPlainToken(s)) {
                            GameUtil.showAlert(
                                    "Không nhập kí tự không hợp lệ",
                                    this);
                            break;
                        }
                        session.writeString(s);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 25: // ENTRY TAX form (copper + silver)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 2) {
                        String copper = vals[0];
                        String silver = vals[1];
                        // The amounts are written as raw strings, not parsed integers.
                        session.writeString(copper);
                        session.writeString(silver);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 29: // FIND-ALBUM form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 2) {
                        String alias = vals[0];
                        if (alias == null || alias.equals("")) {
                            break;
                        }
                        String typeText = vals[1];
                        if (typeText == null || typeText.equals("")) {
                            break;
                        }
                        // Index 0 (name) sends 2 with the text unchanged. Index 1 (ID) sends 1 and
                        // replaces the text with the string form of GameTables.parseGridCode
                        // applied to it and Game.getPlayerId().
                        int nameType = StringUtil.parseIntOr(typeText, 0);
                        switch (nameType) {
                            case 0:
                                nameType = 2;
                                break;
                            case 1:
                                nameType = 1;
                                alias = (new StringBuffer())
                                        .append("")
                                        .append(
                                                GameTables
                                                        .parseGridCode(
                                                                alias,
                                                                Game
                                                                        .getPlayerId()))
                                        .toString();
                        }
                        session.writeInt(nameType);
                        session.writeString(alias);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 30: // STORE form (item qty + contribution points)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 2) {
                        // Writes the first and second field values, each with fallback 0.
                        int itemId = StringUtil.parseIntOr(vals[0], 0);
                        int count = StringUtil.parseIntOr(vals[1], 0);
                        session.writeInt(itemId);
                        session.writeInt(count);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 31: // ITEM-ATTACH form (qty)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 1) {
                        goBack();
                    } else {
                        // The quantity falls back to 1.
                        int qty = StringUtil.parseIntOr(vals[0], 1);
                        session.writeInt(qty);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 32: // WAR-FUND form (two amounts)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        String qty = vals[0];
                        String price = vals[1];
                        session.writeInt(StringUtil.parseIntOr(qty, 0));
                        session.writeInt(StringUtil.parseIntOr(price, 0));
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 35: // PUNISH form (building choice + warning choice)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        // The two values are the selected indexes of the building and warning
                        // groups.
                        int quality = StringUtil.parseIntOr(vals[0], 0);
                        int count = StringUtil.parseIntOr(vals[1], 0);
                        session.writeInt(quality);
                        session.writeInt(count);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 36: // ADD-FRIEND form (name + name/id type)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        String alias = vals[0];
                        // The choice index plus 1 becomes the name type: ID (index 0) gives 1 and
                        // name (index 1) gives 2. Type 1 must pass GameTables.isLowerCaseStart.
                        byte nameType = (byte) (StringUtil.parseIntOr(vals[1], 0) + 1);
                        if (nameType == 1 && !GameTables.isLowerCaseStart(alias)) {
                            GameUtil
                                    .showAlert("Không có ID này", this);
                            break;
                        }
                        session.writeByte(nameType);
                        session.writeString(alias);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 37: // POINTS-EXCHANGE form
                handleCommand(cmd, 0);
                break;

            case 40: // INPUT form (generic text input)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length >= 1) {
                        String input = vals[0];
                        if (input != null && !input.equals("")) {
                            // The form closes with code -1 before the action runs, so the owner is
                            // notified even when performAction returns false.
                            closeAndNotify(-1);
                            // On success a TreeNode tag is deselected, and the owner gets code 35
                            // as a second notification.
                            if (Game.performAction(input)) {
                                if (tag != null
                                        && (tag instanceof TreeNode)) {
                                    TreeNode node = (TreeNode) tag;
                                    node.selected = false;
                                }
                                notifyListener(35);
                            }
                        }
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 41: // CARD form (card number + password)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        String cardNo = vals[0];
                        String cardPwd = vals[1];
                        session.writeString(cardNo);
                        session.writeString(cardPwd);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 42: // EDIT-CHARACTER form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 1) {
                        goBack();
                    } else {
                        String name = vals[0];
                        // Names for which Game.isGuestName is true are refused with an alert and
                        // the form stays open.
                        if (Game.isGuestName(name)) {
                            GameUtil.showAlert(
                                    "Tên nhân vật không đúng quy tắc ",
                                    this);
                            break;
                        }
                        session.writeString(name);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 43: // EDIT-ACCOUNT form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        String username = vals[0];
                        String password = vals[1];
                        // Usernames for which Game.isGdAccount is true are refused; nothing is
                        // written.
                        if (Game.isGdAccount(username)) {
                            GameUtil
                                    .showAlert(
                                            "Nhập tài khoản khách không hợp lệ ",
                                            this);
                            break;
                        }
                        session.writeString(username);
                        session.writeString(password);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 44:
            case 58: // PHONE/EMAIL registration form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 1) {
                        goBack();
                    } else {
                        String value = vals[0];
                        StringBuffer errMsg = new StringBuffer();
                        // Only phone registration (type 44) is checked, and validateName fills
                        // errMsg with the alert text on failure. Email registration (58) writes
                        // the value as entered.
                        if (type == 44 && !StringUtil.validateName(value, errMsg)) {
                            GameUtil.showAlert(errMsg.toString(), this);
                        } else {
                            session.writeString(value);
                            closeAndNotify(30);
                        }
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 45: // RESET-PASSWORD form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        String username = vals[0];
                        String email = vals[1];
                        session.writeString(username);
                        session.writeString(email);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 46: // RECOVER-ACCOUNT form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 1) {
                        goBack();
                    } else {
                        String email = vals[0];
                        session.writeString(email);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 47: // CANCEL-REGISTER form (username + password)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        session.writeString(vals[0]);
                        session.writeString(vals[1]);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 48: // two-string form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        session.writeString(vals[0]);
                        session.writeString(vals[1]);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 49: // CHANGE-PASSWORD form (username, old pass, new pass, confirm)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 4) {
                        goBack();
                    } else {
                        String currentName = vals[0];
                        String currentPass = vals[1];
                        String newPass = vals[2];
                        String confirmPass = vals[3];
                        // Checks run in this order, and the first failure shows its alert and
                        // keeps the form open: empty fields, account or old password differing
                        // from Game.inviteTitle and Game.errorText, new password outside 6 to 32
                        // characters, confirmation mismatch, new password equal to the old. A
                        // 5-character new password fails the length check even when the
                        // confirmation matches.
                        if (StringUtil.isEmpty(currentName)
                                || StringUtil.isEmpty(currentPass)
                                || StringUtil.isEmpty(newPass)) {
                            GameUtil
                                    .showAlert(
                                            "Số tài khoản, mật khẩu không thể để trống",
                                            this);
                            break;
                        }
                        if (!currentName.equals(Game.inviteTitle)
                                || !currentPass.equals(Game.errorText)) {
                            GameUtil
                                    .showAlert(
                                            "Vui lòng nhập tên người dùng và mật khẩu chính xác",
                                            this);
                            break;
                        }
                        if (newPass.length() < 6 || newPass.length() > 32) {
                            GameUtil.showAlert(
                                    "Nhập mật mã (6~32 kí tự)", this);
                            break;
                        }
                        if (!newPass.equals(confirmPass)) {
                            GameUtil
                                    .showAlert(
                                            "2 lần mật khẩu nhập vào không phù hợp",
                                            this);
                            break;
                        }
                        if (newPass.equals(currentPass)) {
                            GameUtil.showAlert(
                                    "Vui lòng nhập mật khẩu khác", this);
                            break;
                        }
                        // Only account, old password and new password are written; the
                        // confirmation serves the check alone.
                        session.writeString(currentName);
                        session.writeString(currentPass);
                        session.writeString(newPass);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 51:
                // Type 51 shares the single-integer handler with fallback 0.
                handleCommand(cmd, 0);
                break;

            case 53: // EDIT-LOCK form (old + new lock code)
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length >= 2) {
                        String oldCode = vals[0];
                        String newCode = vals[1];
                        session.writeString(oldCode);
                        session.writeString(newCode);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 57: // FIND-SELLER form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length != 2) {
                        goBack();
                    } else {
                        // Index 0 (name) becomes 2 and index 1 (ID) becomes 3, written as a byte
                        // before the text.
                        byte nameType = (byte) (StringUtil.parseIntOr(vals[1], 0) + 2);
                        session.writeByte(nameType);
                        session.writeString(vals[0]);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            case 63: // USE-DECREE form
                handleCommand(cmd, 0);
                break;

            case 64: // CAPTCHA form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    // A value count other than one keeps the captcha form open.
                    if (vals.length != 1) {
                        break;
                    }
                    String captcha = vals[0];
                    session.writeString(captcha);
                    closeAndNotify(30);
                } else if (cmd == refreshCommand) {
                    // goBack sets flag 1, ending the createCaptcha wait, and nulls the session;
                    // flag 4 then marks the close as a refresh.
                    goBack();
                    setFlag(true, 4);
                } else if (cmd == backCommand) {
                    goBack();
                    // Flag 2 marks a plain cancel, so it can be told apart from a refresh.
                    setFlag(true, 2);
                }
                break;

            case 67: // FRIEND-NOTE form
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length == 1) {
                        String note = vals[0];
                        session.writeString(note);
                        closeAndNotify(30);
                    }
                } else if (cmd == backCommand) {
                    goBack();
                }
                break;

            default:
                // Forms without a case of their own, such as types 16, 22, 24, 34, 52, 54 and 56
                // and unlisted market-supply item ids, land here. A non-empty first value is
                // written as a string and the form closes with 30; empty input keeps it open.
                if (cmd == okCommand) {
                    vals = GameUtil.collectFormValues(this);
                    if (vals.length < 1) {
                        break;
                    }
                    String input = vals[0];
                    if (input == null || input.equals("")) {
                        break;
                    }
                    session.writeString(input);
                    closeAndNotify(30);
                } else if (cmd == backCommand) {
                    goBack();
                }
        }
    }

    // Form navigation helpers

    /** Returns to the main canvas and discards the form. */
    protected final void goBack() {
        // The order matters. The display returns to MainCanvas, flag 1 ends any wait loop, and
        // current and the shared session are cleared before the owner receives 29, so a
        // takeSession call made in response returns null.
        GameMIDlet.display.setCurrent(MainCanvas.instance);
        setFlag(true, 1);
        current = null;
        session = null;
        notifyListener(29);
    }

    /** Closes the form and notifies the handler with the given code. */
    private void closeAndNotify(int code) {
        // Unlike goBack, this keeps the session, so the owner can read the written values with
        // takeSession(type) when it gets the code.
        GameMIDlet.display.setCurrent(MainCanvas.instance);
        setFlag(true, 1);
        current = null;
        notifyListener(code);
    }

    /** Closes the form and notifies with the "publish" code (30). */
    protected final void closeAndReturn() {
        // Uses code 30, the code most confirm branches in handleState pass.
        closeAndNotify(30);
    }

    /** Sends a notification to the owner ScreenBuilder. */
    private void notifyListener(int code) {
        // Without a bound owner, the code is dropped.
        if (owner != null) {
            owner.notifyHandler(code);
        }
    }

    // CommandListener

    public void commandAction(Command cmd, Displayable d) {
        // Only records the command. Nothing happens until handleState runs, and a second press
        // before then replaces the first.
        lastCommand = cmd;
    }

    // ItemListener

    public void itemStateChanged(Item item) {
    }

    // Chat text management

    /**
     * Appends text to the chat input field if it fits within the 120-character
     * limit.
     *
     * @param text the text to append
     */
    private final void appendChat(String text) {
        // Empty text, or a form without a chat input field, is ignored.
        if (StringUtil.isEmpty(text)) {
            return;
        }
        if (inputField == null) {
            return;
        }
        String current = inputField.getString();
        // Text is added only while the result stays below 120 characters. With 115 present, a
        // 3-character marker makes 118; with 117 present, the test 117 < 117 fails and nothing is
        // added.
        if (current.length() < 120 - text.length()) {
            inputField.setString(current + text);
        }
    }

    /** Sets this form as the current displayed form. */
    public final void makeCurrent() {
        // A different form that was current gets flag 1, so any wait loop on it ends. Switching
        // the display below replaces it on screen.
        if (current != null && current != this) {
            current.setFlag(true, 1);
        }
        current = this;
        GameMIDlet.display.setCurrent(this);
    }

    /**
     * Appends a quest reference link to the chat input.
     *
     * @param quest the Quest2 to link
     */
    public final void appendItemText(Quest2 quest) {
        if (quest == null) {
            return;
        }
        // The quest reference text comes from ColorText.questLabel, and the form is shown again
        // after appending.
        appendChat(ColorText.questLabel(quest.getQuestId()));
        makeCurrent();
    }

    /**
     * Appends an item reference link to the chat input.
     *
     * @param item the Item3 to link
     */
    public final void appendObjectText(Item3 item) {
        if (item == null) {
            // A null item shows an error screen and does not reopen this form.
            ScreenBuilder.createError("Bạn chưa chọn vật phẩm thao tác!");
            return;
        }
        // The item reference is built from the item's useType field.
        appendChat(ColorText.itemLabel(item.useType));
        makeCurrent();
    }

    /**
     * Handles message callbacks from child screens (e.g. menu/view).
     *
     * @param screen the source ScreenBuilder (child)
     * @param event  event parameter
     */
    public final void handleMessage(ScreenBuilder screen, int event) {
        // Dispatches on the child screen's index. 37 and 96 go to ActionHandler with this form,
        // and 106 is handled here.
        switch (screen.getIndex()) {
            case 37:
                ActionHandler.dispatch(screen, event, this);
                break;
            case 96:
                ActionHandler
                        .handleItemAction(screen, event, this);
                break;
            case 106:
                // Event 1 shows the child screen and returns to this form without appending
                // anything. Event 0 appends the text for the list's selected index when child
                // 10601 exists; other events do nothing.
                if (event == 1) {
                    screen.show();
                    makeCurrent();
                } else {
                    ItemList list;
                    if (event == 0
                            && (list = (ItemList) screen
                            .getChildById(10601)) != null) {
                        screen.show();
                        int selected = list.selectedIndex;
                        appendChat(ColorText.textOf(selected));
                        makeCurrent();
                    }
                }
        }
    }

    /**
     * Notification from a child screen indicating it has been closed/dismissed.
     *
     * @param source the child ScreenBuilder
     */
    public final void dismiss(ScreenBuilder source) {
        // Only calls show() on the source; this form's state does not change.
        source.show();
    }

    /**
     * Default state used at class load: no current form, no session, channel 2 and an empty draft.
     */
    public static void cinitclone() {
        current = null;
        session = null;
        chatChannel = 2;
        pendingText = "";
    }

    /**
     * Differs from cinitclone: the channel becomes 0 and the draft null. With channel 0,
     * openChannel(-1, ...) gives buildChat an empty title suffix and the first channel
     * preselected, and the null draft gives an empty text field.
     */
    public static void clears() {
        current = null;
        session = null;
        chatChannel = 0;
        pendingText = null;
    }

}
