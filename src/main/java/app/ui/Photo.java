/*
 * Holds one photo's metadata, image bytes, decoded image and vote, talk and comment counters, and
 * gathers the static routines that fetch, upload, search and act on photos and their comments.
 * Larger transfers go through sendUpload, which sends the encoded packet over HTTP and blocks
 * while polling the network for up to 90 seconds. Smaller requests use Network.sendWithTimeout and
 * then read the reply from Network.getCurrent. Fetched image bytes are decoded at once and marked
 * by bit 1 of flags, which loadDetail checks so it does not fetch the same image twice. Menu
 * handlers change the Paginator's itemId and command and call reset to reload the list, using the
 * labels that the static initializer builds in cinitclone and that clears drops.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Photo
{
	
	
	/**
	 * Set to true by cinitclone and to false by clears.
	 */
	public static boolean ready;
	
	
	public int photoId;

	
	/**
	 * Read from the server in fetchPhotos; a value of 0 makes isChecking true.
	 */
	private byte state;

	
	private String author;

	
	private byte[] data;

	
	/**
	 * Sent with the byte length in upload's request; setData replaces it.
	 */
	private byte type = 2;

	
	public Image image;

	
	private int upVotes;

	
	private int downVotes;

	
	private int talkCount;

	
	private int commentCount;

	
	/**
	 * Bit 1 is set once image bytes have been fetched and decoded; loadDetail returns early when
	 * it is set.
	 */
	private int flags;

	
	
	public boolean isChecking()
	{
		if (state == 0)
			return true;
		return false;
	}

	

	
	// Always marks bit 1 (image loaded); the arguments are not used
	private void setFlag(boolean enabled, int flag)
	{
		flags = Util.setBit(true, 1, flags);
	}

	
	
	/**
	 * Decodes straight away, so image always matches the new bytes; bit 1 of flags is left as it
	 * was.
	 */
	public void setData(byte type, byte[] data, boolean hasMore)
	{
		this.type = type;
		this.data = data;
		decodeImage();
	}

	
	private void decodeImage()
	{
		// Replaces image with the result for the current data, including when data is null.
		image = Formatter.createImage(data, null);
	}

	
	
	/**
	 * Returns 0 before any bytes are loaded, so callers need no null check.
	 */
	public int getDataLength()
	{
		if (data == null)
			return 0;
		return data.length;
	}

	
	
	/**
	 * Gives an empty string for a null photo, and the checking text instead of the author while
	 * state is 0.
	 */
	public static String getStatusText(Photo photo)
	{
		if (photo == null)
		{
			return "";
		}
		if (photo.isChecking())
			return "Đang kiểm tra";
		return photo.author;
	}

	
	
	/**
	 * data must be non-null. The size is whole KiB plus the remainder divided by 100; for example
	 * 2560 bytes gives 2 and 512/100 = 5, so "2.5K".
	 */
	public String getInfo()
	{
		return Formatter.fillPlaceholders("Tạo: %U Độ lớn: %U",
				new String[]
				{
						author + "    ", data.length / 1024 + "." + data.length % 1024 / 100 + "K"
				});
	}

	
	/**
	 * Builds the URL from the P and S values and appends D only when encodeQueue returns text,
	 * then blocks the caller until the reply arrives or the timeout passes. A non-null extraBuffer
	 * is attached to the request and flag 2 is set; otherwise flag 2 is cleared. Returns null when
	 * submission is refused or the status is not 200.
	 */
	private static Packet sendUpload(Packet request, byte[] extraBuffer)
	{
		String url = "http://" + Network.label2 + ":28080" + "/photo?" + "P=" + Game.lastTickTime + "&S="
				+ Game.lastLevel;
		String data;
		if ((data = Network.encodeQueue(request, false)) != null)
			url += "&D=" + data;

		RecordFile req = new RecordFile(url);
		if (extraBuffer == null)
		{
			req.setFlag(false, 2);
		}
		else
		{
			req.extra = extraBuffer;
			req.setFlag(true, 2);
		}
		// busy stays true for the whole wait and is cleared on both exit paths, together with the
		// hint text.
		Network.busy = true;
		// startTime is recorded here, and the deadline is 90 000 ms after it.
		long endTime = (Network.startTime = System.currentTimeMillis()) + 90000;
		if (!Network2.submitResponse(req))
		{
			Notifier.show("Mạng bận, hãy thử lại!");
			Network.busy = false;
			Network.hint = "Hãy đợi...";
			return null;
		}
		else
		{
			// Poll until the request completes or the timeout passes
			while (System.currentTimeMillis() < endTime)
			{
				// Each pass pumps the heartbeat and tick so the reply can be processed; flag 4 on
				// the request marks completion, and the repaint plus the 50 ms sleep keep the
				// screen drawn while waiting.
				Network.sendHeartbeat();
				Network.tick();
				if (req.hasFlag(4))
					break;
				MainCanvas.instance.repaintNow();
				Util.sleep(50L);
			}
		}

		Network.busy = false;
		Network.hint = "Hãy đợi...";
		// The loop can also end at the deadline, so only a status of 200 lets the reply be read.
		if (req.typeId != 200)
			return null;
		return req.readEntry();
	}

	
	/**
	 * The request carries the type and length, and the bytes go as the extra buffer. A negative
	 * first reply byte means a server error string follows, which is shown; any exception also
	 * yields false.
	 */
	public boolean upload()
	{
		try
		{
			if (data == null)
				return false;

			Packet request;
			Packet response;
			if ((response = sendUpload(request = Network.createCharacterInfoRequest(type, data.length),
					data)) == null)
				return false;
			byte success;
			if ((success = response.readByte()) < 0)
			{
				String message = response.readString();
				MenuScreen.showError(message);
				return false;
			}
			MenuScreen.showInfo("Hình đã upload thành công!");
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	
	
	/**
	 * Checks Access first, then sends the photo id; returns true only when sendWithTimeout
	 * succeeds.
	 */
	private static boolean sendVote(Photo photo)
	{
		if (!Access.isAllowed())
			return false;
		if (photo == null)
			return false;
		try
		{
			Packet request;
			if (Network.sendWithTimeout(request = Network.createTeleportRequest(photo.photoId)))
				return true;
			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	
	
	/**
	 * The reply holds four shorts in the order up, down, talk and comment; masking with 0xFFFF
	 * reads them unsigned, so -1 becomes 65535. The photo list is fetched with detail on, and the
	 * paginator is returned even when that list comes back null.
	 */
	public static Paginator openPhoto(Unit unit)
	{
		if (unit == null)
			return null;

		Paginator paginator;
		(paginator = new Paginator(null)).setUnit(unit);

		Packet request;
		if (!Network.sendWithTimeout(request = Network.createCraftRequest(unit.getId())))
			return null;

		Packet response;
		if ((response = Network.getCurrent()) == null)
			return null;

		Photo photo = new Photo();
		photo.upVotes = response.readShort() & 0xFFFF;
		photo.downVotes = response.readShort() & 0xFFFF;
		photo.talkCount = response.readShort() & 0xFFFF;
		photo.commentCount = response.readShort() & 0xFFFF;
		paginator.setPhoto(photo);

		
		paginator.data = fetchPhotos(unit, true);

		return paginator;
	}

	
	
	public static Vector loadPhotos()
	{
		return fetchPhotos(Game.player, false);
	}

	
	
	/**
	 * Reply layout: a count byte, then an int id, a state byte and an author string for each
	 * photo, then a boolean saying whether the first photo's image bytes follow. A count of 0 or
	 * less gives an empty Vector; because the count is a byte, at most 127 photos are read. Any
	 * exception gives null.
	 */
	private final static Vector fetchPhotos(Unit unit, boolean fetchDetail)
	{
		if (unit == null)
			return null;
		try
		{
			Packet request;
			Packet response;
			if ((response = sendUpload(request = Network.createAccountRequest(unit.getId(), fetchDetail),
					null)) == null)
				return null;

			Vector photos = new Vector();

			byte count;
			if ((count = response.readByte()) > 0)
			{
				
				for (int i = 0; i < count; i++)
				{
					Photo photo;
					(photo = new Photo()).photoId = response.readInt();
					photo.state = response.readByte();
					photo.author = response.readString();
					photos.addElement(photo);
				}
				// The first photo may come with its image data
				if (response.readBoolean())
				{
					Photo photo;
					(photo = (Photo) photos.elementAt(0)).data = response.readBytes();
					photo.decodeImage();
					photo.setFlag(true, 1);
				}
			}
			return photos;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	
	
	/**
	 * Returns true without a request when the image is already loaded. Otherwise a negative reply
	 * byte shows the message and returns false, and a non-negative one is followed by the image
	 * bytes.
	 */
	public static boolean loadDetail(Photo photo)
	{
		if (photo == null)
			return false;
		try
		{
			
			if (Util.hasBit(1, photo.flags))
				return true;
			
			Packet request;
			Packet response;
			if ((response = sendUpload(request = Network.createLevelRequest(photo.photoId), null)) == null)
				return false;

			byte result;
			if ((result = response.readByte()) < 0)
			{
				String message = response.readString();
				MenuScreen.showInfo(message);
				return false;
			}
			photo.data = response.readBytes();
			photo.decodeImage();
			photo.setFlag(true, 1);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	
	
	/**
	 * Returns an array of a Vector of Unit and the Integer flags byte. A negative flags value
	 * shows the error and returns null; a value of 0 shows a no-data message but the list is still
	 * parsed.
	 */
	public static Object[] searchPhotos(int unitId, String query, int private1, int private2, byte page)
	{
		Packet request;
		if (!Network.sendWithTimeout(request = Network.createNpcRequest(unitId, query, private1, private2, page)))
			return null;

		Packet response;
		if ((response = Network.getCurrent()) == null)
			return null;

		byte flags;
		String message;
		if ((flags = response.readByte()) < 0)
		{
			message = response.readString();
			MenuScreen.showError(message);
			return null;
		}
		else
		{
			if (flags == 0)
			{
				message = Strings.get(15);
				MenuScreen.showMessageTitled(message, "Không có dữ liệu phù hợp ");
			}
		}

		int count = response.readShort();
		Vector items = new Vector();
		for (int i = 0; i < count; i++)
		{
			int id;
			Unit unit = new Unit((byte) 3);
			id = response.readInt();
			message = response.readString();
			unit.setQuality(response.readByte());
			// The group byte is present only for units whose quality gives state 1 or 2, so
			// reading it depends on setQuality having run first.
			if (unit.hasState(1) || unit.hasState(2))
			{
				unit.setGroup(response.readByte());
			}
			unit.setCode(id);
			unit.setName(message);
			items.addElement(unit);
		}
		return new Object[]
		{
				items, new Integer(flags)
		};
	}

	
	
	/**
	 * Six labels built by cinitclone; index 1 opens the ID search, and indices 2 to 5 match the
	 * cases in handleMenuAction.
	 */
	private static String[] menuItems;

	
	
	
	/**
	 * The data vector pairs each label with its index, 0 to 5, and the window is opened at the
	 * widest label width plus 20.
	 */
	public static void showMenu(Paginator paginator, MenuScreen currentMenu)
	{
		if (paginator == null)
			return;

		Vector items = new Vector();

		Vector data = new Vector();
		for (int i = 0; i < 6; i++)
		{
			data.addElement(new Integer(i));
		}

		int width = Formatter.maxWidth(menuItems);

		MenuScreen.openWindow(menuItems, data, width + 20, SessionFactory.getInstance(), (byte) 46, currentMenu);
	}

	
	/**
	 * Case 1 reads an int and a string from the search form into itemId and data. Cases 2 to 5
	 * keep the sort mode through normalizeMode and set command to 3, 2, 1 or -1. Any other action
	 * does nothing.
	 */
	public static void handleMenuAction(Paginator paginator, MenuScreen currentMenu, int action)
	{
		if (paginator == null || currentMenu == null)
			return;

		switch (action)
		{
		
		case 1:
			InputDialog form;
			Packet response;
			if ((response = InputDialog.waitForForm(form = InputDialog.createFindAlbumForm())) == null)
			{
				return;
			}
			paginator.itemId = response.readInt();
			paginator.command = -1;
			paginator.data = response.readString();
			paginator.reset();
			return;

		
		case 2:
			paginator.itemId = normalizeMode(paginator.itemId);
			paginator.command = 3;
			paginator.reset();
			return;

		
		case 3:
			paginator.itemId = normalizeMode(paginator.itemId);
			paginator.command = 2;
			paginator.reset();
			return;

		
		case 4:
			paginator.itemId = normalizeMode(paginator.itemId);
			paginator.command = 1;
			paginator.reset();
			return;

		
		case 5:
			paginator.itemId = normalizeMode(paginator.itemId);
			paginator.command = -1;
			paginator.reset();
			return;
		
		
		}
	}

	
	
	/**
	 * Modes 1 and 2 collapse to 0, and other modes pass through unchanged; for example 3 stays 3.
	 */
	private static int normalizeMode(int mode)
	{
		if (mode == 1 || mode == 2)
			mode = 0;
		return mode;
	}

	
	
	/**
	 * The three actions set itemId to 0, 3 or 4 with command -1; any other action leaves both
	 * unchanged.
	 */
	public static void handleSort(MenuScreen currentMenu, int action)
	{
		if (currentMenu == null)
			return;
		Paginator paginator;
		if ((paginator = currentMenu.getPaginator()) == null)
			return;
		int oldItemId = paginator.itemId;
		int oldCommand = paginator.command;
		switch (action)
		{
		
		case 8407:
			paginator.itemId = 0;
			paginator.command = -1;
			break;

		

		
		case 8408:
			paginator.itemId = 3;
			paginator.command = -1;
			break;

		
		case 8409:
			paginator.itemId = 4;
			paginator.command = -1;
			break;

		
		
		}
		// The list reloads only when the sort mode or the filter command actually changes, so
		// choosing the current mode with no filter costs no request.
		if (paginator.itemId != oldItemId || paginator.command != oldCommand)
			paginator.reset();
	}

	

	
	/**
	 * Shows a message and returns false when the camera is unsupported or the snapshot form cannot
	 * be created.
	 */
	public static boolean checkCamera()
	{	
		if (!Util.isCameraSupported())
		{
			String message1 = "Điện thoại không hỗ trợ chụp hình!";
			MenuScreen.showInfo(message1);
			return false;
		}

		InputDialog cameraForm;
		if ((cameraForm = SnapshotForm.create()) == null)
		{
			String message1 = "Khởi tạo camera thất bại!";
			MenuScreen.showInfo(message1);
			return false;
		}

		return true;
	}

	
	
	
	/**
	 * A negative leading int shows the error and returns null. Otherwise each entry holds a name,
	 * caption, detail, a boolean and a unit code, and the boolean sets flag 1 << 20, which
	 * showCommentMenu tests.
	 */
	public static Object[] listComments(Unit unit, int width, int height)
	{
		if (unit == null)
			return null;

		Packet request;
		Packet response;
		if ((response = sendUpload(request = Network.createEnterMapRequest(unit.getId(), width, height), null)) == null)
			return null;

		int result;
		if ((result = response.readInt()) < 0)
		{
			String message = response.readString();
			MenuScreen.showError(message);
			return null;
		}

		int count = response.readShort();
		Vector items = new Vector();
		for (int i = 0; i < count; i++)
		{
			String name = response.readString();
			String caption = response.readString();
			String detail = response.readString();
			boolean special = response.readBoolean();
			int unitCode = response.readInt();
			Unit u = new Unit((byte) 3);
			u.setName(name);
			u.setCaption(caption);
			u.setDetail(detail);
			u.setFlag(special, 1048576);
			u.setCode(unitCode);
			items.addElement(u);
		}

		return new Object[]
		{
				items, new Integer(result)
		};
	}


	
	
	
	
	/**
	 * Only action 11029 returns the vote result; every other action returns true. After a
	 * successful vote the photo is removed from this menu's paginator and its parent's, and both
	 * pages are reloaded with 50.
	 */
	public static boolean handleAction(MenuScreen currentMenu, int action, Photo photo, Unit unit)
	{
		switch (action)
		{
		
		case 11029:
			boolean ok;
			if ((ok = sendVote(photo)) == true && currentMenu != null)
			{
				Paginator page;
				if ((page = currentMenu.getPaginator()) != null)
				{
					page.removeItem(photo);
				}
				currentMenu.reloadPage(50);
				MenuScreen parentMenu;
				if ((parentMenu = currentMenu.getParentScreen()) != null)
				{
					if (parentMenu.getPaginator() != null)
					{
						parentMenu.getPaginator().removeItem(photo);
					}
					currentMenu.getParentScreen().reloadPage(50);
				}
			}
			return ok;

		
		case 11030:
			MenuScreen.openPhotoDetail(unit, photo, currentMenu);
			break;

		
		case 11031:
			vote(true, unit, photo, currentMenu);
			break;

		
		case 11032:
			vote(false, unit, photo, currentMenu);
			break;

		
		case 11033:
			talk(unit, photo, currentMenu);
			break;
		
		case 11034:
			followOff(unit, photo, currentMenu);
			break;
		case 11035:
			MenuScreen.openCommentList(unit, currentMenu);
			break;

		
		case 11300:
			showCommentMenu(unit, photo, currentMenu);
			break;

		
		}
		return true;
	}

	
	
	
	
	/**
	 * Them xoa binh luan
	 * @param unit - bình luận
	 * @param album - album
	 * @param currentMenu - menu 
	 */
	public static void showCommentMenu(Unit unit, Photo album, MenuScreen currentMenu)
	{
		if (unit == null)
			return;
		String title;
		title = Strings.get(210);
		// Flag 1 << 20, set from listComments' boolean, chooses string 209 instead of 210 for both
		// the title and the second menu entry.
		if (unit.hasFlag(1 << 20))
			title = Strings.get(209);

		Vector items = new Vector();
		items.addElement(Strings.get(4));
		if (unit.hasFlag(1 << 20))
			items.addElement(Strings.get(209));
		else
			items.addElement(Strings.get(210));
		items.addElement(Strings.get(52));
		MenuScreen.openScreen(Formatter.fillPlaceholders(
				"Mi có thể chọn /cff0000xóa/p hoặc /cff0000%U/pbình luận này: \nTên người chơi: %U",
				new String[]
				{
						title, unit.getName()
				}), Util.toArray(items), new Object[]
		{
				unit, album
		}, SessionFactory.getInstance(), (byte) 42, currentMenu);
	}

	

	
	
	
	/**
	 * Sends packet 11068 with the unit id and reloads the page with 115 only when the send
	 * succeeds.
	 */
	public static void addFavorite(Unit unit, MenuScreen currentMenu)
	{
		if (currentMenu == null || unit == null)
			return;

		Packet request;
		(request = new Packet(11068)).writeInt(unit.getId());
		if (!Network.sendWithTimeout(request))
			return;
		if (currentMenu != null)
			currentMenu.reloadPage(115);
	}

	
	
	
	/**
	 * Same shape as addFavorite, but with packet 11069.
	 */
	public static void removeFavorite(Unit unit, MenuScreen currentMenu)
	{
		if (currentMenu == null || unit == null)
			return;

		Packet request;
		(request = new Packet(11069)).writeInt(unit.getId());
		if (!Network.sendWithTimeout(request))
			return;
		if (currentMenu != null)
			currentMenu.reloadPage(115);
	}

	
	
	/**
	 * Asks for confirmation only while the menu has flag 2048, and an answer of 20 cancels. A
	 * successful delete clears that flag, so later deletes in the same menu skip the prompt. The
	 * packet carries the detail string that listComments stored.
	 */
	public static void deleteComment(Unit unit, Photo photo, MenuScreen currentMenu)
	{
		if (currentMenu == null || unit == null)
			return;

		boolean confirm;
		byte result;
		if ((confirm = currentMenu.hasFlag(2048)) == true)
		{
			if ((result = MenuScreen.askConfirm("Xóa bình luận",
					"Mi đồng ý xóa bình luận này không?", 3)) == 20)
				return;
		}

		Packet request;
		(request = new Packet(11052)).writeString(unit.getDetail());
		if (!Network.sendWithTimeout(request))
			return;
		currentMenu.setFlag(false, 2048);
		if (photo != null)
			photo.commentCount--;
		if (currentMenu != null)
			currentMenu.reloadPage(115);
	}

	
	
	/**
	 * Sends 1 for up and 2 for down. The local counter goes up only once a reply exists and is not
	 * read back from the server.
	 */
	private static void vote(boolean up, Unit unit, Photo photo, MenuScreen currentMenu)
	{
		if (unit == null)
			return;

		Packet request;
		if (!Network.sendWithTimeout(request = Network.createSubmitRequest(unit.getId(), (byte) (up ? 1 : 2))))
			return;
		Packet response;
		if ((response = Network.getCurrent()) == null)
			return;

		if (photo != null)
		{
			if (up)
				photo.upVotes++;
			else
				photo.downVotes++;
		}
		if (currentMenu != null)
			currentMenu.reloadPage(115);
	}

	
	
	/**
	 * An answer of 10 sends true. On success the unit's name becomes the player's target name and
	 * talkCount increases.
	 */
	private static void talk(Unit unit, Photo photo, MenuScreen currentMenu)
	{
		if (unit == null)
			return;
		byte result = MenuScreen.askChoice("Yêu thầm", "Có nói với đối phương? ", "Có",
				"Không", 6);

		if (!Network.sendWithTimeout(Network.createSettingRequest(unit.getId(), result == 10)))
			return;

		Player2 player;
		if ((player = Game.player) != null)
		{
			player.targetName = unit.getName();
			
		}
		if (photo != null)
		{
			photo.talkCount++;
		}
		if (currentMenu != null)
			currentMenu.reloadPage(115);
	}

	
	/**
	 * Reads the comment text from a single-field form, limited to 50, sends it with the unit id,
	 * and increases commentCount on success.
	 */
	private static void followOff(Unit unit, Photo photo, MenuScreen currentMenu)
	{
		if (unit == null)
			return;

		InputDialog form;
		Packet response;
		if ((response = InputDialog.waitForForm(form = InputDialog.createSingleFieldForm(
				27, "Nhập", "Bình luận", "", 50, 0))) == null)
		{
			return;
		}
		String comment = response.readString();

		Packet request;
		if (!Network.sendWithTimeout(request = Network.createMailRequest(unit.getId(), comment)))
			return;

		if (photo != null)
			photo.commentCount++;
		if (currentMenu != null)
			currentMenu.reloadPage(115);
		
	}

	
	
	public final int getUpVotes()
	{
		return upVotes;
	}

	
	
	public final int getDownVotes()
	{
		return downVotes;
	}

	
	
	public final int getTalkCount()
	{
		return talkCount;
	}

	
	
	public final int getCommentCount()
	{
		return commentCount;
	}

	

	
	/**
	 * Runs from the static initializer, so the labels exist before showMenu can run; clears undoes
	 * it.
	 */
	public static void cinitclone()
	{
		ready = true;
		menuItems = new String[6];
		menuItems[0] = Strings.get(4);
		menuItems[1] = "Tìm ID ";
		menuItems[2] = "Xem đề cử";
		menuItems[3] = "Chỉ xem nữ";
		menuItems[4] = "Chỉ xem nam";
		menuItems[5] = "Xem tất cả";
	}
	
	
	
	 
	public static void clears()
	{
		ready = false;
		menuItems = null;
	}

	

	/**
	 * Registration runs before cinitclone when the class loads.
	 */
	static
	{
		Static.regClass(14);
		cinitclone();
	}
}
