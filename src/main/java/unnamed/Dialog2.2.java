/*
 * Fills dialog screens from game data and holds shared static lookup tables for them.
 * refreshDisplay reads an Account from a dialog's panel and writes its values into widgets found
 * by numeric id, building table rows by copying template widgets. showRoomList builds screen 129
 * from a list of Account rooms in the same way and then pushes it. cinitclone fills the static
 * tables and containers and clears sets them back to null, so code reading those statics needs
 * cinitclone to have run since the last clears. Both fill methods swallow any exception and leave
 * the widgets as far as they got.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every shown method is static and works either on a Dialog2 passed in or on one built by
 * createScreen, while the static tables are shared by all instances.
 */
public final class Dialog2
{
	/**
	 * After cinitclone this holds twelve rows of ids; rows with a single id are padded with 0, and
	 * only the first row holds three ids.
	 */
	private static int[][] codeTable;
	/**
	 * After cinitclone this holds twelve entries, the same count as the rows of codeTable.
	 */
	private static String[] labels;
	/**
	 * After cinitclone this holds seven rows of two or three ids each.
	 */
	private static int[][] cellGrid;
	/**
	 * After cinitclone this holds seven entries, matching the row count of cellGrid.
	 */
	private static String[] labelTable;
	/**
	 * cinitclone sets this to the very same array object as codeTable, so a change made through
	 * either name is seen through the other.
	 */
	private static int[][] activeIds;
	/**
	 * Created empty by cinitclone and set to null by clears, so it can only be used between those
	 * two calls.
	 */
	private static Vector pending;
	private int index = 0;
	private Panel2 layout;
	private Hashtable attributes;
	private Dialog2 parent2;
	private Vector children = new Vector<>();
	private Widget actionButton;
	/**
	 * showRoomList sets this to the ActionDispatcher instance on the screen it builds.
	 */
	private Session handler;
	/**
	 * Created empty by cinitclone and set to null by clears, like pending.
	 */
	private static Hashtable registry;
	private int count;
	/**
	 * Reset to null by both cinitclone and clears.
	 */
	private static Widget focusItem;
	/**
	 * Reset to 0 by both cinitclone and clears.
	 */
	private static short dragTotal;

	/**
	 * Copies the Account held as the validator of the dialog's panel into the dialog's widgets. It
	 * returns quietly if the dialog, its panel or the Account is null, and any widget lookup that
	 * gives null just skips that widget. When showDepositInfo is false the deposit table 12811 is
	 * left as it was. The call to setSkillData at the end runs only when both the materials table
	 * and its template row exist.
	 */
	public static void refreshDisplay(Dialog2 butt, boolean showDepositInfo)
	{
		if (null == butt) return;
		
		try 
		{
			Panel toPanel = butt.getView();
			if (null == toPanel) return;
			
			Account data = toPanel.getValidator();
			if (null == data) return;
			
			TextView txtCopy = null;
			TableView ltCopy = null;
			NumberField2 icCopy = null;
			
			TextView txt = null;
			txt = (TextView)butt.getComponentById(12802);
			// Two separate views both show tier and subType joined by a slash, so tier 3 and
			// subType 5 give "3/5".
			if (null != txt) txt.setText(data.tier+"/"+data.subType);
			txt = (TextView)butt.getComponentById(12803);
			if (null != txt) txt.setText(data.tier+"/"+data.subType);
			
			txt = (TextView)butt.getComponentById(12801);
			if (null != txt) txt.setText(data.level+"/"+data.maxLevel);
			
			//--- slider
			BarControl sl = (BarControl)butt.getComponentById(12804);
			// The slider gets subType first and tier second, the reverse of the text order above.
			if (null != sl) sl.setLabels(data.subType, data.tier);
			
			txt = (TextView)butt.getComponentById(12805);
			if (null != txt) txt.setText(data.exp+"");
			
			txt = (TextView)butt.getComponentById(12806);
			if (null != txt) txt.setText(data.quality+"");
			
			//--- item desc
			txt = (TextView)butt.getComponentById(12810);
			if (null != txt) txt.setText(data.description);
			
			//--- result item cell
			icCopy = (NumberField2)butt.getComponentById(12809);
			if (null != icCopy)
			{
				// With no result the cell is marked empty and gets -1 for both color and tier;
				// otherwise color and tier are cast to int.
				icCopy.setHasItem(data.result != null);
				icCopy.setCellIndex(data.result != null ? (int) data.result.color : -1, data.result != null ? (int) data.result.tier : -1);
			}
			
			//--- deposit
			if (showDepositInfo)
			{
				// price
				txtCopy = (TextView)butt.getComponentById(12813);
				ltCopy = butt.getTableById(12811);
				if ((null == ltCopy) || (null == txtCopy)) 
				{
					// nothing to do
				}
				else 
				{
					// Old rows are removed before beginUpdate, and every row is added between
					// beginUpdate and endUpdate.
					ltCopy.clearEntries();
					ltCopy.beginUpdate();
					// Up to three rows are added, in the fixed order bonus, extra, base, each only
					// for a value above zero. Each row carries a new Account with currencyType 2,
					// 1 or 0 and the amount. For bonusValue 0, extraValue 5 and baseValue 10 the
					// table gets two rows, extra then base.
					if (data.bonusValue > 0)
					{
						// The template view 12813 is copied rather than added itself, so it stays
						// free to serve as the source for the next row.
						TextView copyText = (TextView)txtCopy.copy();
						Widget item = copyText;
						copyText.setText(data.bonusValue+"B\u1ea1c");
						Account info = new Account();
						info.currencyType = 2;
						info.currencyAmount = data.bonusValue;
						item.setEntry(info);
						ltCopy.addItem(item);
					}
					if (data.extraValue > 0) {
						TextView copyText = (TextView)txtCopy.copy();
						Widget item = copyText;
						copyText.setText(data.extraValue+"L\u00e1");
						Account info = new Account();
						info.currencyType = 1;
						info.currencyAmount = data.extraValue;
						item.setEntry(info);
						ltCopy.addItem(item);
					}
					if (data.baseValue > 0)
					{
						TextView copyText = (TextView)txtCopy.copy();
						Widget item = copyText;
						copyText.setText(data.baseValue+"KNB");
						Account info = new Account();
						info.currencyType = 0;
						info.currencyAmount = data.baseValue;
						item.setEntry(info);
						ltCopy.addItem(item);
					}
					// When nothing is selected, index 0 is chosen, which in the example above is
					// the extra row. Here this happens before endUpdate, while the materials table
					// below sets its selection after endUpdate.
					if ((ltCopy.selected == null)) ltCopy.setSelectedIndex(0);
					ltCopy.endUpdate();
				}
			}
			//--- materials
			ListItem ltItemCopy = (ListItem)butt.getComponentById(12814);
			ltCopy = butt.getTableById(12812);
			if ((null == ltCopy) || (null == ltItemCopy)) 
			{
				// nothing to do
			}
			else 
			{
				ltCopy.clearEntries();
				ltCopy.beginUpdate();
				// A null or empty materials vector leaves the table with no rows, and null
				// elements are skipped without adding a row.
				if ((data.materials != null) && (data.materials.size() > 0))
				for (int i = 0; i < data.materials.size(); i ++)
				{
					ListItem item = (ListItem)ltItemCopy.copy();
					Material sItem = (Material)data.materials.elementAt(i);
					if (null == sItem) continue;
					boolean scrollItemCell = false;
					//icCopy
					icCopy = (NumberField2)item.findWidget(12815);
					if (null != icCopy)
					{
						scrollItemCell = true;
						// The icon index is kind minus one, so kind 3 selects cell 2. The icon is
						// highlighted when the material is not active.
						icCopy.setCellWithAlign(Painter.itemIcons, sItem.kind - 1, 0, 3);
						icCopy.clipEnabled = true;
						icCopy.setHighlighted(!sItem.active);
					}
					//txtCopy
					txt = (TextView)item.findWidget(12816);
					if (null != txt)
					{
						String isAc = "";
						// the check mark is only appended when there is no icon cell to show the state
						if (!scrollItemCell && sItem.active) isAc = " \u221a";
						txt.setText(sItem.name+isAc);
					}
					// Each row is bound to its Material before it is added to the table.
					item.bindMaterial(sItem);
					ltCopy.addItem(item);
				}
				ltCopy.endUpdate();
				// When nothing is selected, a stored selectedIndex other than -1 is applied again;
				// otherwise index 0 is chosen.
				if (ltCopy.selected == null)
				if (ltCopy.selectedIndex != -1)
					ltCopy.setSelectedIndex(ltCopy.selectedIndex);
				else ltCopy.setSelectedIndex(0);
				// This runs only inside this branch, so a dialog without the materials table or
				// its template row never reaches setSkillData.
				Dialog2.setSkillData(butt, GameManager.player, false);
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Builds screen 129, stores the room list as its panel data, sets the handler and centers the
	 * screen. It then fills table 12901 with one row per room and pushes the screen. A null list
	 * returns before any screen is made, while an empty list still pushes the screen and leaves
	 * the table untouched.
	 */
	public static void showRoomList(Vector rmList)
	{
		if ((null == rmList) || (rmList.size() < 0)) return; 
		Dialog2 dlg;
		// dlg keeps the dialog returned by createScreen, and Panel.create wraps it in the panel
		// that receives the list.
		Panel panelToOpen = Panel.create(dlg = Dialog2.createScreen(129));
		panelToOpen.data = rmList;
		dlg.handler = ActionDispatcher.getInstance();
		dlg.centerRoot();
		
		Dialog2 butt = dlg;
		if (null != butt)
		{
			try 
			{
				Panel toPanel2 = butt.getView();
				if (null != toPanel2)
				{
					TableView ltCheck = butt.getTableById(12901);
					if (null != ltCheck)
					{
						ListItem ltItemCopy = (ListItem)butt.getComponentById(12902);
						Vector listRoom;
						// The rows are built from the panel data read back here, which is the
						// rmList stored above.
						if ((null != ltItemCopy) && ((listRoom = (Vector)toPanel2.data) != null) && (listRoom.size() > 0))
						{
							Panel2 item = null;
							
							Account info = null;
							TextView txtCopy = null;
							NumberField2 icCopy = null;
							
							ltCheck.clearEntries();
							ltCheck.beginUpdate();
							for (int i = 0; i < listRoom.size(); i ++)
							{
								info = (Account)listRoom.elementAt(i);
								if (null == info) continue;
								// A null copy stops the loop, so every later room gets no row,
								// whereas a null room skips only its own row.
								item = (ListItem)ltItemCopy.copy();
								if (null == item) break;
								//level
								txtCopy = (TextView)item.findWidget(12903);
								if (null != txtCopy) 
								{
									// The level text comes from Formatter.fillPlaceholder, filled
									// with the room's quality as a string.
									txtCopy.setText(Formatter.fillPlaceholder("%U c\u1ea5p", info.quality+""));
								}
								//item 0
								icCopy = (NumberField2)item.findWidget(12904);
								if (null != icCopy)
								{
									// The cells 12904 to 12907 show slots 0 to 3. With null slots,
									// or no item in a slot, the cell is marked empty with -1 for
									// color and tier.
									ItemDef sItem = info.slots != null ? info.getItem(0) : null;
									icCopy.setHasItem(sItem != null);
									icCopy.setItem(sItem);
									icCopy.setCellIndex(sItem != null ? (int) sItem.color : -1, sItem != null ? (int) sItem.tier : -1);
									icCopy.clipEnabled = true;
								}
								//item 1
								icCopy = (NumberField2)item.findWidget(12905);
								if (null != icCopy)
								{
									ItemDef sItem = info.slots != null ? info.getItem(1) : null;
									icCopy.setHasItem(sItem != null);
									icCopy.setItem(sItem);
									icCopy.setCellIndex(sItem != null ? (int) sItem.color : -1, sItem != null ? (int) sItem.tier : -1);
									icCopy.clipEnabled = true;
								}
								//item 2
								icCopy = (NumberField2)item.findWidget(12906);
								if (null != icCopy)
								{
									ItemDef sItem = info.slots != null ? info.getItem(2) : null;
									icCopy.setHasItem(sItem != null);
									icCopy.setItem(sItem);
									icCopy.setCellIndex(sItem != null ? (int) sItem.color : -1, sItem != null ? (int) sItem.tier : -1);
									icCopy.clipEnabled = true;
								}
								//item 3
								icCopy = (NumberField2)item.findWidget(12907);
								if (null != icCopy)
								{
									ItemDef sItem = info.slots != null ? info.getItem(3) : null;
									icCopy.setHasItem(sItem != null);
									icCopy.setItem(sItem);
									icCopy.setCellIndex(sItem != null ? (int) sItem.color : -1, sItem != null ? (int) sItem.tier : -1);
									icCopy.clipEnabled = true;
								}
								ltCheck.addItem(item);
							}
							ltCheck.endUpdate();
							// Index 0 is selected only if nothing is selected once the rows are
							// in.
							if (ltCheck.selected == null) ltCheck.setSelectedIndex(0);
						}
					}
				}
			}
			catch (Exception e) {}
		}
		// Runs whatever happened while filling the table, including after a swallowed exception.
		pushScreen(dlg);
	}
	
	/**
	 * Fills every static table and resets the shared containers and the focus and drag state.
	 * Calling it again replaces all of them with new objects.
	 */
	public static void cinitclone()
	{
		String[][] optionLabels = {{"Hi\u1ec7n t\u00ean", "\u0110\u01a1n gi\u1ea3n"},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf ", "\u0110\u01a1n gi\u1ea3n"},
				{"Hi\u1ec7n n.v\u1eadt", "\u0110\u01a1n gi\u1ea3n"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"S\u1ed1 d\u00f2ng chat", "1 h\u00e0ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0", "Cho ph\u00e9p th\u1ee7 c\u00f4ng"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "M.\u0111\u1ecbnh"},
				{"H\u00ecnh \u0111\u1ed9ng(Cho nh\u1ea3y h\u00ecnh)", "M\u1eb7c \u0111\u1ecbnh"},
				{"H\u00ecnh nh\u00e2n v\u1eadt(Cho nh\u1ea3y h\u00ecnh)", "M\u1eb7c \u0111\u1ecbnh"},
				{"S\u1ed1 n.v\u1eadt", "T\u1ea5t c\u1ea3"}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""}, {"", ""},
				{"", ""}, {"", ""}, {"", ""},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i",
				"T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i", "Cho ph\u00e9p t\u1ef1 \u0111\u1ed9ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i",
				"T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"}, {"Chat th\u1ebf gi\u1edbi", "\u0110\u00f3ng"},
				{"Chat khu v\u1ef1c", "\u0110\u00f3ng"}, {"Chat qu\u1ed1c gia", "\u0110\u00f3ng"},
				{"Chat \u0111\u1ed9i", "\u0110\u00f3ng"}, {"PM", "\u0110\u00f3ng"},
				{"Hi\u1ec7n th\u00fa c\u01b0\u1ee1i", "\u0110\u00f3ng"},
				{"Hi\u1ec7n tr\u00e2n th\u00fa", "\u0110\u00f3ng"}, {"L\u1ec7nh tr\u00e2n th\u00fa", "\u0110\u00f3ng"},
				{"S\u1ed1 d\u00f2ng chat", "L\u01b0u"}, {"S\u1ed1 d\u00f2ng chat", "3 h\u00e0ng"},
				{"S\u1ed1 d\u00f2ng chat", "\u0110\u00f3ng"},
				{"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0", "T\u1ef1 \u0111\u1ed9ng t\u1eeb ch\u1ed1i"},
				{"Tr\u1ee3 Gi\u00fap", "\u0110\u00f3ng"}, {"Li\u00ean bang", "\u0110\u00f3ng"}, {"", ""},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf", "Chi ti\u1ebft"},
				{"B\u1ea3n \u0111\u1ed3 nh\u1ecf", "\u0110\u00f3ng"}, {"Hi\u1ec7n t\u00ean", "Chi ti\u1ebft"},
				{"Hi\u1ec7n t\u00ean", "\u0110\u00f3ng"}, {"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "L\u01b0u"},
				{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "Chi ti\u1ebft"},
				{"Hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i", "\u0110\u00f3ng"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"B\u1ea3n \u0111\u1ed3(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u00f3ng"},
				{"H\u00ecnh \u0111\u1ed9ng(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"H\u00ecnh nh\u00e2n v\u1eadt(Cho nh\u1ea3y h\u00ecnh)", "\u0110\u01a1n gi\u1ea3n"},
				{"S\u1ed1 ng\u01b0\u1eddi ch\u01a1i(Cho nh\u1ea3y h\u00ecnh)", "50 ng\u01b0\u1eddi"},
				{"S\u1ed1 ng\u01b0\u1eddi ch\u01a1i(Cho nh\u1ea3y h\u00ecnh)", "20 ng\u01b0\u1eddi"}};
		// A second entry of 0 pads each row that holds a single id, so every row has at least two
		// entries.
		codeTable = new int[][]{{10051, 10033, 10052}, {10034, 10050}, {10036, 10064}, {10060, 0}, {10065, 0}, {10035, 10063},
				{10053, 0}, {10054, 0}, {10055, 0}, {10056, 0}, {10057, 0}, {10066, 0}};
		labels = new String[]{"\u0110\u1ed1i ph\u01b0\u01a1ng xin v\u00e0o \u0111\u1ed9i",
				"\u0110\u1ed1i ph\u01b0\u01a1ng m\u1eddi v\u00e0o \u0111\u1ed9i",
				"\u0110\u1ed1i ph\u01b0\u01a1ng b\u00e1i s\u01b0",
				"M\u1edf:  Truy\u1ec1n l\u1ec7nh tr\u00e2n th\u00fa th\u1ee7 c\u00f4ng \n\u0110\u00f3ng:  Tr\u00e2n th\u00fa t\u1ef1 \u0111\u1ed9ng t\u1ea5n c\u00f4ng",
				"M\u1edf:  Hi\u1ec7n Tr\u1ee3 Gi\u00fap\n\u0110\u00f3ng:  \u0110\u00f3ng Tr\u1ee3 Gi\u00fap",
				"S\u1ed1 d\u00f2ng chat", "Chat th\u1ebf gi\u1edbi", "Chat khu v\u1ef1c", "Chat qu\u1ed1c gia",
				"Chat \u0111\u1ed9i", "PM", "Li\u00ean bang"};
		cellGrid = new int[][]{{10030, 10070, 10071}, {10031, 10068, 10069}, {10032, 10073, 10074}, {10037, 10075, 10076},
				{10038, 10077}, {10039, 10078}, {10040, 10079, 10080}};
		labelTable = new String[]{"\u0110\u01a1n gi\u1ea3n:  Hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i m\u1eb7c \u0111\u1ecbnh\nChi ti\u1ebft:  T\u00ean ng\u01b0\u1eddi ch\u01a1i hi\u1ec7n r\u00f5 r\u00e0ng/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n t\u00ean ng\u01b0\u1eddi ch\u01a1i/c00ff00(M\u01b0\u1ee3t)/p",
				"\u0110\u01a1n gi\u1ea3n:  Kh\u00f4ng hi\u1ec7n qu\u00e1i\n\u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n b\u1ea3n \u0111\u1ed3 nh\u1ecf/c00ff00(M\u01b0\u1ee3t)/p",
				"\u0110\u01a1n gi\u1ea3n:  Ch\u1ec9 hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i quanh m\u00ecnh\nChi ti\u1ebft:  Hi\u1ec7n to\u00e0n b\u1ed9/cff0000(\u1ea2nh h\u01b0\u1edfng \u0111\u1ed9 m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n ng\u01b0\u1eddi ch\u01a1i kh\u00e1c/c00ff00(M\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  B\u1ea3n \u0111\u1ed3 \u0111\u1eb9p\n\u0110\u01a1n gi\u1ea3n:  B\u1ea3n \u0111\u1ed3 \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p\n \u0110\u00f3ng:  Kh\u00f4ng hi\u1ec7n nguy\u00ean t\u1ed1 b\u1ea3n \u0111\u1ed3/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  NPC phong ph\u00fa, h\u00ecnh \u0111\u1ed9ng qu\u00e1i v\u1eadt\n\u0110\u01a1n gi\u1ea3n:  H\u00ecnh \u0111\u1ed9ng b\u1ea3n ti\u1ebft ki\u1ec7m/c00ff00(Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng, game m\u01b0\u1ee3t)/p",
				"M\u1eb7c \u0111\u1ecbnh:  Nhi\u1ec1u h\u00ecnh \u0111\u1ed5i trang b\u1ecb\n\u0110\u01a1n gi\u1ea3n:  T\u1ec9 l\u1ec7 nh\u1ecf, h\u00ecnh \u0111\u1ed9ng t\u00e1c \u0111\u01a1n gi\u1ea3n/c00ff00(Ti\u1ebft ki\u1ec7m b\u1ed9 nh\u1edb, game m\u01b0\u1ee3t)/p",
				"T\u1ea5t c\u1ea3:  T\u1ea3i m\u1ecdi ng\u01b0\u1eddi ch\u01a1i b\u1ea3n \u0111\u1ed3\n50 ho\u1eb7c 20 ng\u01b0\u1eddi:  T\u1ea3i kh\u00f4ng qu\u00e1 50 ho\u1eb7c 20 ng\u01b0\u1eddi tr\u00ean b\u1ea3n \u0111\u1ed3 (/c00ff00Ti\u1ebft ki\u1ec7m l\u01b0u l\u01b0\u1ee3ng/p,/cff0000Nh\u01b0ng \u1ea3nh h\u01b0\u1edfng t\u1edbi t\u01b0\u01a1ng t\u00e1c/p)\nNhi\u1ec1u ng\u01b0\u1eddi v\u00e0 c\u1ea7n x\u00e3 giao, c\u00f3 th\u1ec3 thi\u1ebft l\u1eadp <T\u1ea5t c\u1ea3>, l\u00fac kh\u00e1c n\u00ean thi\u1ebft l\u1eadp <50/20> ng\u01b0\u1eddi"};
		// Assigning the reference makes activeIds share codeTable's array rather than hold a copy
		// of it.
		activeIds = codeTable;
		// New empty containers replace any earlier ones, dropping whatever they held.
		pending = new Vector<>();
		registry = new Hashtable<>();
		focusItem = null;
		dragTotal = 0;
	}
	
	/**
	 * Sets every static table and container back to null and the drag total to 0, leaving instance
	 * fields alone. Any code that reads these statics after this call needs cinitclone to run
	 * first.
	 */
	public static void clears()
	{
		codeTable = null;
		labels = null;
		cellGrid = null;
		labelTable = null;
		activeIds = null;
		pending = null;
		registry = null;
		focusItem = null;
		dragTotal = 0;
	}
}
