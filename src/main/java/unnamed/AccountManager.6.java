/*
 * Static account, character and inventory helpers for a game client. Most account flows open a
 * GameDialog and block in awaitSession until the form is submitted. They then build a request with
 * PacketBuilder, send it with sendAndWait and read the reply from getCurrentRequest, where a
 * negative first byte means failure and a message string follows. Shared static fields hold the
 * logged-in account name, password, email and current player; several methods read these, update
 * them on success and persist them with SaveData.save. Other helpers work on the player's
 * inventory: HP potion use, a buff level read from slot 15, and a decompose list capped at 30
 * items.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class AccountManager {
	
	public static int[] itemIds;

	public static boolean busy;
	public static ClientState clientState;
	public static int mode;

	public static int index;

	public static int cachedType;

	public static int pageIndex;

	/**
	 * Login credentials sent by the credential-changing requests; they are replaced only after the
	 * server accepts a change.
	 */
	public static String accountName;
	public static String password;

	/**
	 * Pre-fills the email registration dialog and is overwritten with the submitted address once
	 * that request is sent.
	 */
	private static String email;

	/**
	 * Mirror the account name and password after a successful change, so both pairs are saved
	 * together.
	 */
	public static String label;
	public static String hint;

	private static String confirmedEmail;

	public static int selectedIndex;
	public static byte selectedType;
	public static byte selectedTab;
	
	public static Vector pendingItems;
	/**
	 * Cards queued for decomposition; created on first use by setDecomposeItem and read by
	 * decomposeAll.
	 */
	public static Vector decomposeItems;

	public static Player2 player;

	public static SceneData sceneData;

	public static Hashtable cache;
	public static Hashtable nameTable;

	public static long lastUpdateTime;
	
	/**
	 * Recomputed by updateBuffLevel and handed out by getBuffLevel only for the current player.
	 */
	private static byte buffLevel;

	/**
	 * Returns true when the character name or the account still needs editing, checking the
	 * character name first. With showList it also opens a form offering the matching edit command.
	 * With force, a loaded player whose power is below 1 gets false before either check runs.
	 */
	public static boolean promptAccountEdit(boolean showList, boolean force) {
		String playerName = "";

		Unit p = player;
		if (p != null) {
			playerName = p.getName();
			if (force && p.getPower() < 1)
				return false;
		}

		if (isGuestName(playerName)) {
            if (showList) {
                MenuScreen.closeAll();
                String formTitle = GameUtils.fillPlaceholder("Chào %U, hãy sửa thông tin nhân vật sẽ nhận được phần thưởng phong phú!", p.getName());
                Vector menuTexts = new Vector();
                Vector menuCommands = new Vector();
                MathUtil.addMenuItem(menuTexts, "Sửa thông tin nhân vật", menuCommands, 11254);
                MathUtil.addMenuItem(menuTexts, TextTable.getText(4), menuCommands, -1);
                MenuScreen.openFormWindow(formTitle, MathUtil.joinEntries(menuTexts), menuCommands, ActionDispatcher.getInstance(), (byte) 15, null);
            }
            return true;
        }

		if (isGdCode(accountName)) {
			// When findScreenByMode(15, 16) finds an open screen, it returns true without opening
			// a second form.
			if (MenuScreen.findScreenByMode(15, 16) != null)
				return true;

			if (showList) {
				// Menus are closed first only when the canvas is in state 20.
				if (GameCanvas.state == 20)
					MenuScreen.closeAll();
				String formTitle = GameUtils.fillPlaceholder("Tài khoản %U, hãy sửa thông tin tài khoản!", accountName);
				Vector menuTexts = new Vector();
				Vector menuCommands = new Vector();
				MathUtil.addMenuItem(menuTexts, "Sửa thông tin tài khoản ", menuCommands, 11255);
				MathUtil.addMenuItem(menuTexts, TextTable.getText(4), menuCommands, -1);
				MenuScreen.openFormWindow(formTitle, MathUtil.joinEntries(menuTexts), menuCommands, ActionDispatcher.getInstance(), (byte) 16, null);
			}

			return true;
		}

		return false;
	}

	/**
	 * Guest rename path: emailMode is true and no confirm code applies, so -1 is passed.
	 */
	public static boolean editCharacter() {
        return applyCharacterEdit(true, -1);
	}

	/**
	 * Renames the player through one of two requests. emailMode needs a guest name and sends
	 * packet 10007. Otherwise packet 11038 carries confirmCode, and on success the inventory
	 * action state for that code is set to 1. The local name changes only after the server's
	 * result byte is zero or higher.
	 */
	private static boolean applyCharacterEdit(boolean emailMode, int confirmCode) {
		Player2 p = player;
		
		if (p == null) {
			MenuScreen.createHelpWindow("Hãy đăng nhập vào game!");
			return false;
		}
		
		String oldName = p.getName();

		if (emailMode && !isGuestName(oldName))
			return false;

		Packet reqPacket;
		GameDialog dialog = GameDialog.createEditCharacterDialog("");
		
		// awaitSession returns null when the dialog produces no form, and the edit stops there.
		if ((reqPacket = GameDialog.awaitSession(dialog)) == null)
			return false;

		String newName = reqPacket.readString();
		if (MathUtil.isEmptyText(newName))
			return false;
		
		if (emailMode)
			reqPacket = PacketBuilder.newStringPacket10007(newName);
		else
			reqPacket = PacketBuilder.newStringShortPacket11038(newName, confirmCode);
		
		if (!PacketBuilder.sendAndWait(reqPacket))
			return false;
		
		reqPacket = PacketBuilder.getCurrentRequest();
		
		if (reqPacket == null)
			return false;
		
		byte resultCode = reqPacket.readByte();
		
		// A negative result carries a server message; in emailMode the info window is typed 101.
		if (resultCode < 0) 
		{
			MenuScreen screen;
			
			screen = MenuScreen.createInfoWindow(reqPacket.readString());
			
			if (emailMode)
				screen.setType((byte) 101);
			
			return false;
		}
		
		p.setName(newName);
		
		if (emailMode) 
		{
			StringBuffer levelUpBuffer = new StringBuffer();
			// Result 1 carries extra level-up data, which appendLevelUpText reads from the reply
			// into the message.
			if (resultCode == 1)					
			{
				PacketBuilder.appendLevelUpText(reqPacket, p, levelUpBuffer);
			}			
			
			String message = new StringBuffer()
			.append("Sửa thông tin nhân vật thành công!\n")
			.append(levelUpBuffer.toString())
			.toString();
			
			// Re-runs the edit check right after the rename, so any remaining account edit prompt
			// is shown at once.
			promptAccountEdit(true, false);

			MenuScreen.createHelpWindow(message);
		}
		else 
		{
			if (p.inventory != null)
				p.inventory.setActionState((short) confirmCode, 1);
			
			MenuScreen.createHelpWindow("Sửa thông tin nhân vật thành công!");
		}

		return true;
	}

	/**
	 * Lets an account that passes isGdCode set a new account name and password. The old
	 * credentials go with the new ones in packet 10006. Empty new values stop before anything is
	 * sent.
	 */
	public static void changeAccountCredentials() {
		String oldAccount = accountName;
		String oldPass = password;
		
		if (!isGdCode(oldAccount))
			return;
		Packet reqPacket;
		GameDialog dialog = GameDialog.createEditAccountDialog("", "");
		
		if ((reqPacket = GameDialog.awaitSession(dialog)) == null)
			return;
		
		String newAccount = reqPacket.readString();
		String newPass = reqPacket.readString();

		if (MathUtil.isEmptyText(newAccount) || MathUtil.isEmptyText(newPass))
			return;
		
		if (!PacketBuilder.sendAndWait(reqPacket = PacketBuilder.newStringsPacket10006(oldAccount, oldPass, newAccount, newPass)))
			return;
		
		reqPacket = PacketBuilder.getCurrentRequest();
		
		if (reqPacket == null)
			return;
		
		byte resultCode = reqPacket.readByte();
		
		if (resultCode < 0) 
		{
			MenuScreen.createInfoWindow(reqPacket.readString()).setType((byte) 102);

			// Result -4 carries a further string after the message; it is read and discarded.
			if (resultCode == -4)
				reqPacket.readString();

			return;
		}
		
		// The stored pair and its label and hint mirror change only on a non-negative result, and
		// are then saved.
		accountName = newAccount;
		password = newPass;
	
		label = accountName;
		hint = password;

		SaveData.save();

		MenuScreen.createHelpWindow("Sửa thông tin tài khoản thành công!");
	}

	/**
	 * Sends packet 10008 with the stored credentials and the address typed into the registration
	 * dialog. Success depends only on sendAndWait; no reply byte is read. The address then becomes
	 * both the stored and the confirmed email, and it is shown colored in the help text.
	 */
	public static boolean sendEmailRecovery(boolean notify) {
		String account = accountName;
		String pass = password;
		String email2 = email;
		Packet reqPacket;
        GameDialog dialog = GameDialog.createPhoneOrEmailRegDialog(email2, false);

        if ((reqPacket = GameDialog.awaitSession(dialog)) == null) {
            return false;
        }

        email2 = reqPacket.readString();

        if (!PacketBuilder.sendAndWait(reqPacket = PacketBuilder.newStringsPacket10008(account, pass, email2, false))) {
            return false;
        }

        email = confirmedEmail = email2;
        SaveData.save();

        String message = GameUtils.fillPlaceholder("%U hãy nhớ kĩ!", new StringBuffer().append("Đã gửi yêu cầu, trong 30 phút hãy vào hòm thư để tiến hành bước tiếp theo.").append("\n").append(ColorText.applyColor(new StringBuffer().append("Email đăng kí của bạn là ").append(email).append("!").toString(), 0xFF00)).append("\n").toString());
        MenuScreen.createHelpWindow(message);

		return true;
	}

	/**
	 * Opens a list window with two account commands and a last entry whose command is -1.
	 */
	public static void showAccountMenu() {
		Vector textList = new Vector();
		Vector commandList = new Vector();
        MathUtil.addMenuItem(textList, "Trang chủ", commandList, 11258);
        MathUtil.addMenuItem(textList, "Sửa mật mã", commandList, 11270);
        MathUtil.addMenuItem(textList, TextTable.getText(4), commandList, -1);
		MenuScreen.openListWindow(MathUtil.joinEntries(textList), commandList, -1, ActionDispatcher.getInstance(), (byte) 25, null);
	}

	/**
	 * Two-step recovery. Sub-request 1 of packet 10011 asks the server for a type, and type 2 also
	 * carries text that pre-fills the reset dialog. Both form strings are then sent as packet
	 * 5009. Results 1 and 2 pick different notices; any other result shows nothing but still
	 * returns true.
	 */
	public static boolean requestAccountRecoveryOption() {
        // An HTTP connection is tried before anything is sent; if it fails, a help window is shown
        // and false is returned.
        if (!PacketBuilder.isHttpConnected()) {
            if (!PacketBuilder.tryHttpConnect()) {
                MenuScreen.createHelpWindow("Kết nối thất bại, hãy thử lại!");
                return false;
            }
        }
		
		String t;
		Packet req_pak, rsp_pak;

		req_pak = new Packet(10011);
		req_pak.writeByte((byte) 1);

		if (!PacketBuilder.sendAndWait(req_pak))
			return false;
		rsp_pak = PacketBuilder.getCurrentRequest();
		if (rsp_pak == null)
			return false;
		
		byte type   = rsp_pak.readByte();
        boolean textType = type == 2;
		
		t = "";
		if (textType)
			t = rsp_pak.readString();

        GameDialog dialog = GameDialog.createPasswordResetDialog(type, t);
        Packet form = GameDialog.awaitSession(dialog);
        if (form == null) {
            return false;
        }
		
		req_pak = PacketBuilder.newStringsPacket5009(form.readString(), form.readString());
        if (!PacketBuilder.sendAndWait(req_pak)) {
            return false;
        }

		rsp_pak = PacketBuilder.getCurrentRequest();
		byte result = rsp_pak.readByte();
		if (result == 1) {
            String a = "Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.";
            MenuScreen.createHelpWindow(a);
        } else if (result == 2) {
            String b = "Đã gửi yêu cầu, hãy vào hòm thư để xem thông tin.";
            MenuScreen.createHelpWindow(b);
        }

        return true;
    }

	/**
	 * Same flow as the other recovery requests, with sub-request 2; a single form string goes out
	 * as packet 5010.
	 */
	public static boolean requestAccountRecoveryEmail() {
        if (!PacketBuilder.isHttpConnected()) {
            if (!PacketBuilder.tryHttpConnect()) {
				String a= "Kết nối thất bại, hãy thử lại!";
				MenuScreen.createHelpWindow(a);
                return false;
            }
        }

		Packet req_pak_1, rsp_pak_1;
		
		req_pak_1 = new Packet(10011);
		req_pak_1.writeByte((byte) 2);
		
		if (!PacketBuilder.sendAndWait(req_pak_1))
			return false;
		
		rsp_pak_1 = PacketBuilder.getCurrentRequest();
		if (rsp_pak_1 == null)
			return false;
		
		byte type = rsp_pak_1.readByte();
        boolean textType = type == 2;

		String email_ = "";
        if (textType) {
            email_ = rsp_pak_1.readString();
        }
        
        GameDialog dialog = GameDialog.createAccountRecoveryDialog(type, email_);
        Packet form = GameDialog.awaitSession(dialog);
        
        if (form == null) {
            return false;
        }
        
        Packet req_pak_2, rsp_pak_2;
        String email = form.readString();
        req_pak_2 = PacketBuilder.newStringPacket5010(email);
        if (!PacketBuilder.sendAndWait(req_pak_2)) {
        	return false;
        }
        
        rsp_pak_2 = PacketBuilder.getCurrentRequest();
        byte result = rsp_pak_2.readByte();
        if (result == 1) {
			String a= "Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.";
			MenuScreen.createHelpWindow(a);
        } else 
			if (result == 2)	 {
				String b= "Đã gửi yêu cầu, hãy vào hòm thư để xem thông tin.";
				MenuScreen.createHelpWindow(b);
        }
      
        return true;
	}

	/**
	 * Unlike the recovery flows, the form is collected before the connection check, so the user
	 * types first. An empty new account name in packet 10006 marks a password-only change.
	 */
	public static boolean changePassword() 
	{
		Packet reqPacket;
		GameDialog dialog = GameDialog.createChangePasswordDialog();
		
		if ((reqPacket = GameDialog.awaitSession(dialog)) == null)
			return false;
		
		String account = reqPacket.readString();
		String oldPass = reqPacket.readString();
		String newPass = reqPacket.readString();
	
		if (!PacketBuilder.isHttpConnected()) 
		{
			if (!PacketBuilder.tryHttpConnect()) 
			{
				MenuScreen.createHelpWindow("Kết nối thất bại, hãy thử lại!");
				return false;
			}
		}
		
		if (!PacketBuilder.sendAndWait(reqPacket = PacketBuilder.newStringsPacket10006(account, oldPass, "", newPass)))
			return false;
		
		reqPacket = PacketBuilder.getCurrentRequest();
		if (reqPacket == null)
			return false;
		
		byte result = reqPacket.readByte();
		if (result < 0) 
		{
			MenuScreen.createInfoWindow(reqPacket.readString());
			return false;
		}
		
		boolean b = reqPacket.readBoolean();

		Unit unit = player;
		// The returned boolean sets or clears flag 1048576 on the player, when one is loaded.
		if (unit != null)
		{
			if (b)
				unit.addFlag(1048576);
			else
				unit.removeFlag(1048576);
		}

		// The saved password changes only when the form's account matches the logged-in one, so
		// changing another account's password leaves the saved login alone.
		if (accountName != null && accountName.equals(account)) 
		{
			password = newPass;
			
			hint = newPass;
			
			SaveData.save();
		}
		
        String s = "Thay đổi mật khẩu thành công!";
		MenuScreen.createHelpWindow(s);

		return true;
	}	

	/**
	 * Recovery sub-request 3; type 2 pre-fills a phone string, and the two form strings are sent
	 * as packet 5011.
	 */
	public static boolean requestAccountRecoveryPhone() {
        if (!PacketBuilder.isHttpConnected()) {
            if (!PacketBuilder.tryHttpConnect()) {
				String a= "Kết nối thất bại, hãy thử lại!";
				MenuScreen.createHelpWindow(a);
                return false;
            }
        }

		Packet req_pak_1, rsp_pak_1;
		
		req_pak_1 = new Packet(10011);
		req_pak_1.writeByte((byte) 3);
		
		if (!PacketBuilder.sendAndWait(req_pak_1))
			return false;
		
		rsp_pak_1 = PacketBuilder.getCurrentRequest();
		if (rsp_pak_1 == null)
			return false;
		
		byte type = rsp_pak_1.readByte();
        boolean textType = type == 2;
		
        String phone = "";
        if (textType) 
        {
            phone = rsp_pak_1.readString();
        }
        
        GameDialog dialog = GameDialog.createCancelRegisterDialog(type, phone);
        Packet form = GameDialog.awaitSession(dialog);
        
        if (form == null)
        	return false;
        
        if (!PacketBuilder.sendAndWait(req_pak_1 = PacketBuilder.newStringsPacket5011(form.readString(), form.readString())))
            return false;
        
        rsp_pak_1 = PacketBuilder.getCurrentRequest();
        byte result = rsp_pak_1.readByte();
        if (result == 1) {
			String a= "Đã gửi yêu cầu, hãy đợi thông báo của hệ thống.";
			MenuScreen.createHelpWindow(a);
        } else 
			if (result == 2)	 {
				String b= "Đã gửi yêu cầu, trong 30 phút hãy vào hòm thư để tiến hành bước tiếp theo.";
				MenuScreen.createHelpWindow(b);
        }

		return true;
	}

	/**
	 * Drinks HP-restoring bag items until property 2 reaches property 29, weakest items first,
	 * then posts one alert listing each item and how many were used. Any exception ends the method
	 * silently, without an alert.
	 */
	public static void useHpPotion(Player2 p) {
		if (p == null)
			return;
		
		try {
			int maxHp, curHp;

			curHp = p.getProperty(2);
			maxHp = p.getProperty(29);

			if (curHp >= maxHp) {
				NotificationManager.postText(("Điểm HP đầy, không cần dùng vật phẩm hồi phục "));
				return;
			}

			Player2 owner = player;
			Inventory iv = (owner == null) ? null : owner.inventory;

			Vector list = null;
			Card item, item1;
			int qty;

			if (iv != null) {
				list = new Vector();

				// bag items that recover HP, ordered by recovery amount, smallest first
				for (int i = 30; i <= iv.slotCount; ++i) {
					item = iv.getItemAt(i);
					if (item == null)
						continue;

					qty = item.getEffectTotal(50);
					if (qty <= 0)
						continue;

					if (!item.canUseForSlot(1) && !item.canUseForSlot(3))
						continue;

					if (list.isEmpty())
						list.insertElementAt(item, 0);
					else {
						// Insertion keeps ascending order. Example: inserting 20 into [10, 30]
						// fails at j=0 and inserts at j=1, giving [10, 20, 30]; a value larger
						// than every entry is appended when j reaches the last index.
						for (int j = 0; j < list.size(); ++j) {
							item1 = ((Card) list.elementAt(j));

							if (qty <= item1.getEffectTotal(50)) 
							{
								list.insertElementAt(item, j);
								break;
							} else if (j == list.size() - 1) {
								list.addElement(item);
								break;
							}
						}
					}
				}
			}

			if (list == null || list.size() <= 0) 
			{
				NotificationManager.postText(("Không có vật phẩm hồi HP "));
				return;
			}
			
			boolean full = false;
			
			StringBuffer sb = new StringBuffer();
			for (int j = 0; j < list.size(); ++j) 
			{
				item = (Card) list.elementAt(j);
				if (item == null)
					continue;
				
				int count = 0;
				short rank = item.rank;
				// Each item is used at most rank times. The loop stops early when a use fails or
				// HP reaches the maximum, and the outer loop stops too.
				for (int i = 0; i < rank; ++i)
				{
					if (!useItem(player, item, false)) {
						full = true;
						break;
					}
					curHp = p.getProperty(2);
					
					++count;
					
					if (curHp >= maxHp) {
						full = true;
						break;
					}
				}
				
				sb.append(GameUtils.fillPlaceholder("Dùng %U", new StringBuffer().append(item.getHeaderLine(true)).append(TextTable.getText(64)).append(count).append("\n").toString()));
				
				if (full)
					break;
			}

            NotificationManager.addAlert(sb.toString(), 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the single bag item of type 32, but only when slot 1 is empty. It returns false as soon
	 * as a second such item is found, and also when there is none.
	 */
	private static boolean autoUseItem(Player2 p) {
		if (p == null)
			return false;

		Inventory iv = p.inventory;
		if (iv == null)
			return false;

		if (iv.getItemAt(1) != null)
			return false;

		Card item, onlyItem = null;
		for (int i = 30, count = 0; i <= iv.slotCount; ++i) {
			item = iv.getItemAt(i);

			if (item == null || item.type != 32)
				continue;

			++count;
			onlyItem = item;

			if (count >= 2)
				return false;
		}

		if (onlyItem != null) 
		{
			useSingleItem(p, onlyItem);
			return true;
		}

		return false;
	}
	  
  /**
   * Identity check: only the logged-in player object gets the computed level; any other unit gets
   * 6.
   */
  public static byte getBuffLevel(Unit unit) {
    if (unit == AccountManager.player) {
    	return buffLevel;
    } 
    return 6;
  }
  
  /**
   * Resets to 6, then takes the slot-15 item's effect-111 total capped at 24. For example, 30
   * gives 24, 10 gives 10, and 0 or negative keeps 6. With no player or inventory, the previous
   * value stays.
   */
  public static void updateBuffLevel() {
    if (AccountManager.player == null || player.inventory == null) {
      return;
    }
    
    buffLevel = 6;
    
    Card ornament = player.inventory.getItemAt(15);
    if (ornament == null) {
      return;
    }
    
    int addition = ornament.getEffectTotal(111);
    if (addition >= 24) {
      addition = 24;
    }   
    if (addition > 0) {
      buffLevel = (byte)addition;
    }
  }

	/**
	 * The text string is always read first. Type -100 then reads a short location and offers a
	 * timed prompt; answer 10 closes all menus and passes that location to handleCommand. Any
	 * other type shows the text in a named window.
	 */
	public static void handleAccountMessage(Packet cmd, int type) {
		if (cmd == null)
			return;

		Packet pk = cmd;

		String text = pk.readString();

		if (type == -100) {
			short goToLoc = pk.readShort();
			byte result = MenuScreen.showMessageTimed("System", GameUtils.fillPlaceholder("%U có vào tiệm mua không?", new StringBuffer().append(text).append("\n").toString()), 3);

			if (result == 10) 
			{
				MenuScreen.closeAll();
                handleCommand(goToLoc, (Quest2) null);
            }

			return;
		}
		
		MenuScreen.createNamedWindow(TextTable.getText(14), text, true);
	}

	/**
	 * True only while a player is loaded and its faction byte is 1.
	 */
	public static boolean hasSpecialState(byte id) 
	{
		if (player == null)
			return false;

		byte s = player.getFaction();
		
		if (s == 1) 
			return true;
        
		return false;
	}

	/**
	 * Builds the blessing line and then the buff description. The whole text, blessing included,
	 * is colored by the sign of buffB.
	 */
	public static void showBuffInfo() 
	{
		if (player == null)
			return;
		
		if (!player.hasBuff() && !player.hasNationBlessing())
		{
			MenuScreen.createHelpWindow("Không có hiệu ứng BUFF!");
			return;
		}
		
		String text = "";
		if (player.hasNationBlessing())
			text = new StringBuffer().append(text)
					.append("/c00FF00Quốc gia chúc phúc (+5% mọi thuộc tính cơ bản)/p\n")
					.toString();

		if (player.hasBuff()) 
		{
			short a = player.buffA;
			short b = player.buffB;
			String info = new StringBuffer().append(text).append(GameTables.describeBuffEffect(a, b)).toString();
			// info also contains the blessing line, so this return happens only when both parts
			// are empty.
			if (MathUtil.isEmptyText(info))
				return;

			text = ColorText.applyColor(info, b > 0 ? 65280 : 16711680);
		}
		
		MenuScreen.createHelpWindow(text);
	}

	/**
	 * Reads a type byte and a name from the friend dialog. Type 1 turns the name into a position
	 * via parsePosition and the current server id and sends it as an int request; type 2 sends the
	 * name itself. An exception, such as text that does not parse, shows an input-format error.
	 */
	public static void addFriend(MenuScreen parent) {
        if (!SessionChecker.checkSession()) {
            return;
        }
        try {
           Packet pk;
           GameDialog dialog = GameDialog.createFriendDialog();
           
            if ((pk = GameDialog.awaitSession(dialog)) == null)
            	return;
            
			byte type = pk.readByte();
			String name = pk.readString();

			Packet pkt = null;
			switch (type) 
			{
			case 1:
				pkt = PacketBuilder.createTypedIntRequest((byte) 0, GameTables.parsePosition(name, currentServerId()));
				break;
			case 2:
				pkt = PacketBuilder.createTypedStringRequest((byte) 0, name);
				break;
			default:
				break;
			}

			if (!PacketBuilder.sendAndWait(pkt))
				return;

			MenuScreen.createHelpWindow("Thêm bạn thành công");
			
            if (parent != null) 
            	parent.notifyHandler(141);
        } catch (Exception e) {
			MenuScreen.createHelpWindow("Nhập lỗi, quy cách không phù hợp");			
        }
	}
	
	/**
	 * With b true, adds the item, up to 30 entries; with b false, removes it. setProtected(b)
	 * mirrors membership on the card, and the parent is notified with 150.
	 */
	public static boolean setDecomposeItem(MenuScreen parent, Card item, boolean b) {
        if (!SessionChecker.checkSession()) {
            return false;
        }

		if (item == null)
			return false;
		
		if (decomposeItems == null)
			decomposeItems = new Vector();
		
		if (b) 
		{
			if (decomposeItems.size() >= 30)
			{
				MenuScreen.createHelpWindow("Vật phẩm ô phân giải không quá 30 cái!");
				return false;
			}
				
			decomposeItems.addElement(item);
		}
		else
			decomposeItems.removeElement(item);
		
		item.setProtected(b);
		
		if (parent != null)
			parent.notifyHandler(150);
		
		return true;
	}
	
	/**
	 * Lists the queued cards and asks for confirmation before command 11182 runs. The fee is half
	 * the summed baseValue, with integer division: 15 and 10 sum to 25 and give 12. If every entry
	 * is null the list text stays empty and the placement help is shown.
	 */
	public static boolean decomposeAll(MenuScreen parent) {
        if (!SessionChecker.checkSession()) {
            return false;
        }
        Vector vItems = decomposeItems;
		if (vItems != null && !vItems.isEmpty()) {
			Card item;
			String explanation = "";
			int grade = 0;
			for (int i = 0; i < vItems.size(); ++i) {
				item = (Card) vItems.elementAt(i);
				if (item == null)
					continue;
				
				explanation += item.getHeaderLine(true) + "\n";
				grade += item.baseValue;
			}
			
			if (MathUtil.isEmptyText(explanation)) {
				MenuScreen.createHelpWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
				return false;
			}
			
			grade /= 2;
			
			String confirmText = GameUtils.fillPlaceholders("/cFF0000Chú ý sau khi phân giải không thể hoàn nguyên!/p\nCần thu phí: /cc45712%U/p Danh sách trang bị phân giải như sau: %U", new String[] {
                    new StringBuffer().append("Bạc").append(grade).append("\n").toString(),
                    new StringBuffer().append("\n").append(explanation).toString()
                });
			
			Vector menuTexts = new Vector();
			Vector commands = new Vector();
			MathUtil.addMenuItem(menuTexts, "Phân giải tất cả", commands, 11182);
			MathUtil.addMenuItem(menuTexts, TextTable.getText(4), commands, -1);
			MenuScreen.openFormWindow(confirmText, MathUtil.joinEntries(menuTexts), commands, ActionDispatcher.getInstance(), (byte) 25, parent);
			
			return true;			
		}
		
		MenuScreen.createHelpWindow("Hãy đặt trang bị cần phân giải vào ô phân giải!");
		return false;
	}
}
