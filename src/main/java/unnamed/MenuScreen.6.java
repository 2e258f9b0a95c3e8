/*
 * Static builders and refreshers for several menu screens. Each opener creates a screen from a
 * numbered template with createScreen, attaches the shared ActionDispatcher as its handler,
 * centres it, fills widgets found by numeric component id, and shows it with pushScreen. The
 * refresh methods later find the screen's PageNavigator again through getView or the data field,
 * read its filter or codec, and rewrite list rows in place, so they depend on the opener having
 * set that navigator up. Missing components are skipped by null checks, and most fill steps run
 * inside try blocks that end the method without rethrowing.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen
{
	/**
	 * Root container of the screen; refreshHeroSlots swaps page containers in and out of it, and
	 * fillUnitDetails reads its first child as a Canvas2 or Listener.
	 */
	private LayoutContainer layout;
	private Hashtable attributes;
	/**
	 * Set by openSelectScreen to the screen passed as back; no other method here assigns it.
	 */
	private MenuScreen parent;
	private MenuScreen parent2;
	private Vector children = new Vector();
	private Widget actionButton;
	/**
	 * Every opener here sets this to the ActionDispatcher instance.
	 */
	private Callback handler;
	/**
	 * Holds the Character or Player2 shown by openPlayerScreen, and is read back as a
	 * PageNavigator by populateSelectList.
	 */
	private Object data;
	private int count;
	
	/**
	 * mode starts at -1; refreshHeroSlots sets it to 0 or 1 for the selected page, and
	 * openSelectScreen stores the caller's selection kind in it.
	 */
	private static int[][] codeTable; private static String[] labels; private static int[][] cellGrid; private static String[] labelTable; private static int[][] activeIds; byte mode = -1;

	private static Vector pending;
	
	private int index = 0;

	/**
	 * Fills every card field from the GreetingCard in a single try block, so the first failed cast
	 * skips the fields after it, but the screen is still pushed.
	 */
	public static void openGreetingCard(Unit target, GreetingCard gc)
	{
		final MenuScreen scr = createScreen(94);
		scr.handler = ActionDispatcher.getInstance();

		// Later calls on this screen do not keep this local; they reach the navigator through the
		// screen.
		final PageNavigator pager = new PageNavigator(scr);
		pager.setRecordSource(target);
		pager.setGreetingCard(gc);
		scr.centerRoot();
		
		try
		{
			final LabelWidget b1;
			if ((b1 = (LabelWidget) scr.getComponentById(9405)) != null)
			{
				b1.setText(gc.title);
			}
			
			final LabelWidget b2;
			if ((b2 = (LabelWidget) scr.getComponentById(9408)) != null)
			{
				// Text 177 has a placeholder that receives the layout id as a decimal string; the
				// same text is used for power values elsewhere in this class.
				b2.setText(GameUtils.fillPlaceholder(TextTable.getText(177), gc.layoutId + ""));
			}
			
			final LabelWidget b3;
			if ((b3 = (LabelWidget) scr.getComponentById(9409)) != null)
			{
				b3.setText(GameTables.getJobName(gc.frameStyle));
			}
			
			LabelWidget b4;
			if ((b4 = (LabelWidget) scr.getComponentById(9412)) != null)
			{
				b4.setText(gc.subtitle);
			}
			
			final LabelWidget b5;
			if ((b5 = (LabelWidget) scr.getComponentById(9407)) != null)
			{
				b5.setText(gc.footer);
			}
			
			final ClipElement b6;
			if ((b6 = (ClipElement) scr.getComponentById(9403)) != null)
			{
				// Clip 9403 shows the card's position sprite and clip 9404 shows its item sprite.
				b6.setSprite(gc.getPosition());
			}
			
			final ClipElement b7;
			if ((b7 = (ClipElement) scr.getComponentById(9404)) != null)
			{
				b7.setSprite(gc.getItem());
			}
			
			Label lb;
			if ((lb = (Label) scr.getComponentById(9411)) != null)
			{
				lb.setText(gc.name);
			}
			
			if ((lb = (Label) scr.getComponentById(9413)) != null)
			{
				lb.setText(gc.getLinesText());
			}
			
			if ((b4 = (LabelWidget) scr.getComponentById(9414)) != null)
			{
				b4.setText(gc.greeting);
			}
			
			if ((b4 = (LabelWidget) scr.getComponentById(9415)) != null)
			{
				b4.setText(gc.senderName);
			}
		}catch(Exception e0)
		{
			
		}
		// This runs even when filling threw, so a partly filled card can be shown.
		pushScreen(scr);
	}
	
	/**
	 * Builds a two-page screen. Template 209 supplies the tab list and the first page, and the
	 * components of template 210 are merged in so that the second page's ids also resolve. Each
	 * page is registered with the navigator under its tab widget's id, with its row count as the
	 * page size.
	 */
	public static void openDetailScreen(byte style)
	{
		MenuScreen scr;
		final PageNavigator pager = PageNavigator.create(scr = createScreen(209));
		pager.setFilter(new Ranking());
		
		scr.handler = ActionDispatcher.getInstance();
		
		// Mode 0 matches tab 20902, which is selected just below.
		scr.mode = (byte) 0;
		scr.centerRoot();
		scr.copyComponentsFrom(createScreen(210));
		
		final ListMenu answer1;
		// Without the tab list the method returns before pushScreen, so nothing is shown.
		if ((answer1 = scr.getEditField(20901)) == null) return; 
		answer1.select(0);
		
		final LayoutContainer n1 = scr.getEditField(20911); 
		final Widget n3;
		if ((n3 = scr.getComponentById(20902)) != null && n1 != null)
		{
			// The page key is the tab widget's id and the size is the number of rows in list
			// 20911; the second page uses list 21005 in the same way.
			pager.addCachedPage(n3.getId(), n1.childCount(), 0, null);
		}
		
		final LayoutContainer n11 = scr.getEditField(21005);
		final Widget n2;
		if ((n2 = scr.getComponentById(20903)) != null && n11 != null)
		{
			pager.addCachedPage(n2.getId(), n11.childCount(), 0, null);
		}
		
		// The ranking action receives the id of the tab that is now selected, which after
		// select(0) is the first one.
		ActionDispatcher.applyRankingAction(scr, answer1.selected.getId());
		
		pushScreen(scr);
	}
	
	/**
	 * Handles a tab change on the two-page ranking screen. With hasOpened set, it detaches both
	 * page containers, then attaches only the one for the selected tab and relays out. It then
	 * sets mode and fills that page's rows.
	 */
	public static void refreshHeroSlots(MenuScreen scr, boolean hasOpened)
	{
		if (scr == null) return;
		try
		{
			final LayoutContainer lc = scr.layout;
			if (hasOpened)
			{
				lc.removeChild(scr.getComponentById(20912), false);
				lc.removeChild(scr.getComponentById(21001), false);
			}
			
			// Tab id 20902 is the default when the tab list is missing or has no selection.
			int vkid = 20902;
			final ListMenu lm;
			if ((lm = scr.getEditField(20901)) != null &&
					lm.selected != null) vkid = lm.selected.getId();
			// The index passed to onResize comes from findIndexOf on the chosen tab id.
			if (lm != null) lm.onResize(lm.findIndexOf(vkid));
			
			if (hasOpened)
			{
				Widget p;
				switch (vkid)
				{
				case 20902:
					p = scr.getComponentById(20912);
					lc.addChild(p);
					break;
				case 20903:
					// the second page is built on first use
					if ((p = scr.getComponentById(21001)) == null)
					{
						scr.copyComponentsFrom(createScreen(210));
						p = scr.getComponentById(21001);
					}
					lc.addChild(p);
					break;
				default:
					break;
				}
				lc.relayoutAll();
			}
			// Mode records the page on display: 0 for tab 20902 and 1 for tab 20903. Any other id
			// leaves mode unchanged and fills nothing.
			switch(vkid)
			{
			case 20902:
				scr.mode = (byte) 0;
				refreshRankingView(scr);
				break;
			case 20903:
				scr.mode = (byte) 1;
				try
				{
					final ListMenu lm2;
					if ((lm2 = (ListMenu) scr.getComponentById(21005)) == null) break;
					if (lm2.selected == null) lm2.select(0);
					
					final PageNavigator pv;
					final Ranking rk;
					if ((pv = scr.getView()) == null ||
							(rk = pv.getFilter()) == null) break;

					// Row i is bound to rk.getCharacterAt(i); when that returns null, both
					// captions are cleared, so leftover rows do not keep old names.
					for (int i = 0 ; i < lm2.childCount(); ++i)
					{
						final LayoutContainer lc3;
						if ((lc3 = (LayoutContainer) (lm2.childAt(i))) == null) continue;
						
						final Character cr0 = rk.getCharacterAt(i);
						
						lc3.setValue(cr0);
						
						LabelWidget bl2;
						if ((bl2 = (LabelWidget) (lc3.findChildById(21003))) != null) bl2.setText((cr0 != null) ? cr0.getName() : "");
						if ((bl2 = (LabelWidget) (lc3.findChildById(21004))) != null) bl2.setText((cr0 != null) ? cr0.tag : "");
					}
					break;
				}catch(Exception e0)
				{
					// A failure while filling the second page ends the whole method through this
					// return.
					return;
				}
			}
			
		}catch(Exception e)
		{
			
		}
	}

	/**
	 * Copies the Ranking's title, rank, leader, points and wins into the header labels, then binds
	 * one unit to each row of list 20911.
	 */
	public static void refreshRankingView(MenuScreen scr)
	{
		if (scr == null) return;
		
		try
		{
			final ListMenu root;
			if ((root = (ListMenu) scr.getComponentById(20911)) == null) return;
			if (root.selected == null) root.select(0);
			
			final PageNavigator pager;
			// Both the navigator and its Ranking filter must exist; otherwise the labels keep
			// their previous text.
			if ((pager = scr.getView()) == null) return;
			
			final Ranking rk;
			if ((rk = pager.getFilter()) == null) return;
			
			LabelWidget lb;
			if ((lb = (LabelWidget) (scr.getComponentById(20913))) != null) lb.setText(rk.title);
			if ((lb = (LabelWidget) (scr.getComponentById(20904))) != null) lb.setText(rk.rank + "");
			if ((lb = (LabelWidget) (scr.getComponentById(20905))) != null) 
			{
				// The leader's name goes through setDisplayText, not setText; an absent leader
				// clears the label.
				if (rk.leader != null) lb.setDisplayText(rk.leader.getDisplayName());
				else lb.setText("");
			}
			if ((lb = (LabelWidget) (scr.getComponentById(20906))) != null) lb.setText(rk.points + "");
			if ((lb = (LabelWidget) (scr.getComponentById(20907))) != null) lb.setText(rk.wins + "");
			
			for (int i = 0 ; i < root.childCount(); ++i)
			{
				final LayoutContainer row;
				if ((row = (LayoutContainer) root.childAt(i)) == null) continue;
				final Unit u = rk.getUnitAt(i);
				row.setValue(u); 
				if ((lb = (LabelWidget) row.findChildById(20909)) != null) lb.setText((u != null) ? u.getName() : "");
				final Widget bl;
				// Button 20910 is enabled only on rows that received a unit from getUnitAt.
				if ((bl = (LabelWidget) row.findChildById(20910)) != null)
				{
					if (u != null) bl.setEnabled(true);
					else bl.setEnabled(false);
				}
			}			
		}catch(Exception e0)
		{
			return;
		}
	}
	
	/**
	 * Opens the member list from template 208. The page size is the number of rows in grid 20809,
	 * a Character acts as the codec, and the first page is loaded before refreshPlayerInfo fills
	 * the header.
	 */
	public static void openTeamMemberScreen()
	{
		MenuScreen scr1;
		final PageNavigator pager = PageNavigator.create(scr1 = createScreen(208));
		final LayoutContainer grid;
		// If grid 20809 is missing, the method returns before pushScreen.
		if ((grid = scr1.getEditField(20809)) == null) return;
		pager.setItemsPerPage(grid.childCount());
		pager.setCodec(new Character());
		pager.loadPage();
		scr1.centerRoot();
		scr1.handler = ActionDispatcher.getInstance();
		refreshPlayerInfo(scr1, true);
		
		pushScreen(scr1);		
	}

	/**
	 * Fills the member screen from the logged-in player and the navigator's Character codec. When
	 * hasOpened is true, only the header is written and the rows are left unfilled.
	 */
	public static void refreshPlayerInfo(MenuScreen scr, boolean hasOpened)
	{
		try
		{
			final Unit pl = AccountManager.player;
			if (scr == null || pl == null) return;
			
			final PageNavigator pager;
			if ((pager = scr.getView()) == null) return;
			final Character data;
			if ((data = pager.getCodec()) == null) return;
			
			LabelWidget bl2;
			// This fixed caption is written only while the player's power is below 40; otherwise
			// label 11304 keeps its current text.
			if ((bl2 = (LabelWidget) scr.getComponentById(11304)) != null && pl.getPower() < 40) bl2.setText("Ta muốn bái sư");
			
			// On first open, label 20801 shows a fixed caption; later refreshes show the codec's
			// type name.
			if ((bl2 = (LabelWidget) scr.getComponentById(20801)) != null) bl2.setText(hasOpened ? "Phái" : data.getTypeName());
			if ((bl2 = (LabelWidget) scr.getComponentById(20803)) != null) bl2.setText(data.getSortLabel());
			final ListMenu mn;
			if ((mn = scr.getEditField(20809)) == null) return;
			if (mn.selected == null) mn.select(0);
			
			// The list selection is set before this return, so even the first open leaves list
			// 20809 with a selected row.
			if (hasOpened) return;
			for (int i = 0; i < mn.childCount(); ++i)
			{
				final LayoutContainer row;
				if ((row = (LayoutContainer) mn.childAt(i)) == null) continue;
				final Character r0 = data.getSubItemAt(i);
				row.setValue(r0);
				String membMsg = "";
				if (r0 != null)
				{
					// membMsg is text 177 with the member's power in its placeholder, followed by
					// the job name for the member's grade.
					membMsg = GameUtils.fillPlaceholder(TextTable.getText(177), r0.getPower() + "") + GameTables.getJobName(r0.getGrade());
				}
				
				final LabelWidget button = (LabelWidget) row.findChildById(20806);
				final LabelWidget btn2 = (LabelWidget) row.findChildById(20808);
				// Each row has two buttons: 20806 serves members with flag 1, and 20808 serves
				// those without it. Only one of the two ends up enabled.
				if (button != null)
				{
					button.setEnabled(true);
					if (btn2 != null)
					{
						// Icon flag 16384 and badge flag 8192 are cleared first, so a row that now
						// holds another member, or none, loses the previous icon.
						btn2.setStyleFlag(16384, false);
						btn2.setStyleFlag(8192, false);
						btn2.setEnabled(false);
					}
					String tore = "";
					button.setStyleFlag(16384, false);
					button.setStyleFlag(8192, false);
					if (r0 != null)
					{
						button.setIcon(r0.getSpeed(), 16384);
						// The badge is drawn only when MathUtil.hasBit(1, r0.flags) is true, and
						// it is mirrored onto 20808 in the same way.
						if (MathUtil.hasBit(1, r0.flags)) button.setBadgeIcon((byte) 6, 8192);
						tore = r0.getName();
						if (!r0.hasFlag(1))
						{
							button.setEnabled(false);
							if (btn2 != null)
							{
								btn2.setEnabled(true);
								btn2.setIcon(r0.getSpeed(), 16384);
								if (MathUtil.hasBit(1, r0.flags)) btn2.setBadgeIcon((byte) 6, 8192);
							}
						}
					}
					// Both buttons get the same caption, which is empty on rows without a member.
					button.setText(tore);
					if (btn2 != null) btn2.setText(tore);		
				}

				if ((bl2 = (LabelWidget) row.findChildById(20807)) != null)
				{
					bl2.setText((r0 != null) ? membMsg : "");
				}
			}
		}catch(Exception e)
		{
			return;
		}
	}
	
	/**
	 * Opens selection screen 60 with the given selection kind in mode and back stored in parent.
	 * The navigator's page size is the number of rows in list 6001, and the first fill reloads the
	 * page.
	 */
	public static void openSelectScreen(byte selectMode, MenuScreen back)
	{
		MenuScreen scr;
		final PageNavigator np = new PageNavigator(scr = createScreen(60));
		scr.handler = ActionDispatcher.getInstance();
		scr.mode = selectMode;
		scr.parent = back;
		scr.centerRoot();
		
		final ListMenu fm;
		if ((fm = scr.getEditField(240)) == null) return;
		// The old entries of tab list 240 are removed here; populateSelectList then rebuilds them
		// from TextTable.labels.
		fm.clearChildren();
		final LayoutContainer pr;
		if ((pr = scr.getEditField(6001)) == null) return;
		np.setItemsPerPage(pr.childCount());
		populateSelectList(scr, null, true);
		pushScreen(scr);
	}

	/**
	 * Writes the rows from the given vector without reloading the page.
	 */
	public static void updateSelectionList(MenuScreen root, Vector collectionList)
	{
		populateSelectList(root, collectionList, false);
	}
	
	/**
	 * Rebuilds the tabs and reloads the navigator's page without writing any rows.
	 */
	public static void refreshSelection(MenuScreen screen)
	{
		populateSelectList(screen, null, true);
	}
	
	/**
	 * Has two modes. With refresh set, it configures the navigator for the selected tab, loads the
	 * page and returns. Otherwise it writes one record from vec into each row of list 6001. In
	 * both modes it returns early if the selected tab's caption is blank.
	 */
	private static void populateSelectList(MenuScreen scr, Vector vec, boolean refresh)
	{
		if (scr == null) return;
		try
		{
			final PageNavigator pager;
			if ((pager = (PageNavigator) scr.data) == null) return;
			
			final ListMenu marc;
			if ((marc = scr.getEditField(240)) == null) return;

			if (marc.selected == null) marc.select(0);
			
			marc.bindLabels(TextTable.labels, null, -1);
			marc.updateButtons(scr);			
			final String filter;
			// The selected tab's caption, compared with TextTable texts 126 and 145, decides the
			// behaviour below.
			if (MathUtil.isBlank(filter = ((LabelWidget) marc.selected).getText())) return;
			
			if (refresh)
			{
				final Widget wv;
				// Widget 6005 is enabled only when the tab caption equals text 126.
				if ((wv = scr.getComponentById(6005)) != null) wv.setEnabled(filter.equals(TextTable.getText(126)));
				if (filter.equals(TextTable.getText(145)))
				{
					// The tab with text 145 sets navigator flag 2 and uses ChatMessage.recent as
					// its view; every other tab clears flags 2 and 4.
					pager.setFlag(true, 2);
					pager.setView(ChatMessage.recent);
				}else 
				{
					pager.setFlag(false, 2);
					pager.setFlag(false, 4);
				}
				pager.loadPage();
				return;
			}
			
			final ListMenu pr1;
			if ((pr1 = scr.getEditField(6001)) == null) return;
			if (pr1.selected == null) pr1.select(0);
			
			// coll is true only on the text-145 tab, which shows bare names and also keeps units
			// that have status flag 64.
			final boolean coll = filter.equals(TextTable.getText(145));
			for (int i = 0, r1 = pr1.childCount(); i < r1; ++i)
			{
				Unit rec = null;
				// Outside the text-145 tab, a unit with status flag 64 is dropped to null, so its
				// row is shown empty.
				if (!MathUtil.isOutOfRange(i, vec) && (rec = (Unit) vec.elementAt(i)) != null && rec.hasStatusFlag(64) && !coll) rec = null;
				final MenuPanel entry;
				if ((entry = (MenuPanel) pr1.childAt(i)) == null) continue;
				entry.setValue(rec);
				
				final LabelWidget hed = (LabelWidget) entry.findChildById(6002);
				final LabelWidget def = (LabelWidget) entry.findChildById(6006);
				if (hed != null)
				{
					// Clearing both icon flags before the new icon is chosen prevents a reused row
					// from showing two icons.
					hed.setStyleFlag(16384, false);
					hed.setStyleFlag(32768, false);
					hed.setEnabled(true);
					if (def != null)
					{
						def.setStyleFlag(16384, false);
						def.setStyleFlag(32768, false);
						def.setEnabled(false);
					}
					String txt = "";
					if (coll)
					{
						if (rec != null)
						{
							txt = rec.getName();
							hed.setIcon(rec.getSpeed(), 16384);
						}
					}
					else if (rec != null)
					{
						if (rec instanceof Character)
						{
							final Character pl = (Character) rec;
							// State 4 is tested before state 2, so a character with both gets
							// state icon 1; a character with neither gets its speed icon.
							if (pl.hasState(4)) hed.setStateIcon((byte) 1, 32768);
							else if (pl.hasState(2)) hed.setStateIcon((byte) 0, 32768);
							else hed.setIcon(rec.getSpeed(), 16384);
							txt = pl.getLabel(true);
							
							// This is the same two-button split as refreshPlayerInfo: without flag
							// 1, 6002 is disabled and 6006 is enabled with the icon.
							if (!rec.hasFlag(1))
							{
								hed.setEnabled(false);
								if (def != null)
								{
									def.setEnabled(true);
									def.setIcon(rec.getSpeed(), 16384);
								}
							}
						}
						else txt = rec.getName();
					}
					// characters with a title get a highlighted name
					int tags = 0;
					if (rec instanceof Character && !MathUtil.isBlank(rec.getTitle())) tags = 1;
					
					// Only 6002 gets the coloured text; 6006 receives the plain text below.
					if (tags != 0) hed.setDisplayText(ColorText.colorize(txt, 16776960));
					else hed.setDisplayText(txt);
					if (def != null) def.setText(txt);
				}
				
				LabelWidget pr2;
				// Both side widgets are enabled only when the row holds a record.
				if ((pr2 = (LabelWidget) entry.findChildById(6003)) != null) pr2.setEnabled(rec != null);
				 
				if ((pr2 = (LabelWidget) entry.findChildById(6004)) != null) pr2.setEnabled(rec != null);
			}
		}catch(final Exception e0)
		{
			return;
		}
	}

    /**
     * Shows details for one member. The member is kept in data, and a Canvas2 listener is added
     * whose first argument is two thirds of the screen width: for a width of 240, 240 / 3 is 80,
     * and shifting left by 1 gives 160. The actions offered depend on menuChoice.
     */
    public static void openPlayerScreen(final Player2 tMember, final int menuChoice)
    {
        final MenuScreen menu2 = createScreen(72);
        menu2.data = tMember;
        menu2.handler = ActionDispatcher.getInstance();
        menu2.centerRoot();
        
        menu2.layout.addListener(new Canvas2(DisplayConfig.screenWidth / 3 << 1, 2, true));
  
        fillUnitDetails(menu2, true, menuChoice);
        pushScreen(menu2);		
    }

    /**
     * Rebinds only the text for the selected tab; action -1 is not used on this path.
     */
    public static void refreshPlayerPanel(MenuScreen screen)
    {
        fillUnitDetails(screen, false, -1);	
    }

    /**
     * With rebuild set, it fills the profile labels, sprite and action buttons, then points the
     * first layout child, as a Listener, at the selected tab. Without it, it shows the selected
     * tab's Card description in the first layout child, which must be a Canvas2.
     */
    private static void fillUnitDetails(MenuScreen screen, boolean rebuild, int action)
    {
        if (screen == null) return;
        
        try
        {
            final Character tar2;
            if ((tar2 = (Character) screen.data) == null) return;
         	
         	final ListMenu lm;
         	// Both paths need tab list 30; without it nothing is written.
         	if ((lm = screen.getEditField(30)) == null) return; 
       	 	
         	if (rebuild)
         	{
         		LabelWidget nickname;
         		if ((nickname = (LabelWidget) screen.getComponentById(7202)) != null)
         		{
         			nickname.setText(tar2.getName() + tar2.getStatusText(true));
         		}
         		if ((nickname = (LabelWidget) screen.getComponentById(7203)) != null) nickname.setText(tar2.getPower() + "");
         		
         		if ((nickname = (LabelWidget) screen.getComponentById(7204)) != null) nickname.setText(GameTables.getJobName(tar2.getGrade()));
         		
         		// A blank nickname, caption or group name is shown as the same fixed fallback
         		// text.
         		if ((nickname = (LabelWidget) screen.getComponentById(7205)) != null) nickname.setText((!MathUtil.isBlank(tar2.nickname)) ? tar2.nickname : "Không");
         		
         		if ((nickname = (LabelWidget) screen.getComponentById(7206)) != null) nickname.setText(tar2.owner);
         		
         		if ((nickname = (LabelWidget) screen.getComponentById(7207)) != null)
         		{
         			String capt;
         			if (MathUtil.isBlank(capt = tar2.getCaption())) capt = "Không";
         			nickname.setText(capt);
         		}
         		if ((nickname = (LabelWidget) screen.getComponentById(7208)) != null)
         		{
         			nickname.setText(tar2.getExtraInfo());
         		}
         		if ((nickname = (LabelWidget) screen.getComponentById(7209)) != null) nickname.setText(tar2.rankCount + "");
         		if ((nickname = (LabelWidget) screen.getComponentById(7211)) != null)
         		{
         			String group;
         			if (MathUtil.isBlank(group = tar2.getGroupName())) group = "Không";
         			nickname.setText(group);
         		}
         		if ((nickname = (LabelWidget) screen.getComponentById(7212)) != null)
         			nickname.setText(GameUtils.fillPlaceholder(TextTable.getText(177), tar2.getPower() + "") + GameTables.getJobName(tar2.getGrade()));
         		if ((nickname = (LabelWidget) screen.getComponentById(7213)) != null) 
         			nickname.setText(GameUtils.fillPlaceholder(TextTable.getText(177), tar2.getRange() + ""));
         		
         		final ClipElement sprite;
         		if ((sprite = (ClipElement) screen.getComponentById(33)) != null) 
         			sprite.setSprite(Sprite.copy(tar2.getSprite(), true));

         		bindSprite(screen, tar2.sprite);
         		
         		if (lm.selected == null) lm.select(0);
	        	final LayoutContainer ac;
	         	if ((ac = screen.getEditField(7210)) != null) 
	         	{
	        	 	final Vector vc = Character.getEntries(tar2, action);
	        	 	
	        	 	Widget btn = null;
	        	 	// All action buttons are disabled first, so only the entries returned for this
	        	 	// action come back enabled.
	        	 	for (int i = 0; i < ac.childCount(); ++i)
	        	 	{
	        	 		(btn = (LabelWidget) ac.childAt(i)).setEnabled(false);
	        	 	}
	        	 	
	        	 	// Each entry is an Integer button id. The enabled button's value is set to
	        	 	// that id, which is what a later press would read.
	        	 	for (int i = 0; i < vc.size(); ++i)
	        	 	{
	        	 		final int style;
	        	 		// Entry 11011 has no button of its own: action 2 uses button 11001 and
	        	 		// action 3 uses 11002; any other action enables no button for it.
	        	 		if ((style = ((Integer) vc.elementAt(i)).intValue()) == 11011)
	        	 		{
	        	 			// this entry's button and caption depend on the requested action
	        	 			String tx = null;
	        	 			// btn is reset here so that a button found in an earlier pass is not
	        	 			// enabled when the action is neither 2 nor 3.
	        	 			btn = null;
	        	 			if (action == 2)
	        	 			{
	        	 				btn = ac.findChildById(11001);
	        	 				tx = "Xóa bạn";
	        	 			}
	        	 			else if (action == 3)
	        	 			{
	        	 				btn = ac.findChildById(11002);
	        	 				tx = "Hủy ẩn";
	        	 			}
	        	 			if (btn != null)
	        	 			{
	        	 				btn.setEnabled(true);
	        	 				((LabelWidget) btn).setText(tx);
	        	 				// The value stays 11011 even though the button's own id is 11001
	        	 				// or 11002.
	        	 				btn.setValue(new Integer(style));
	        	 			}
	        	 		}else if ((btn = ac.findChildById(style)) != null)
	        	 		{
	        	 			btn.setEnabled(true);
	        	 			btn.setValue(new Integer(style));
	        	 		}
	        	 	}
	        	}
         	}
         	if (!rebuild)
         	{
         		final Object first;
         		// Returns without change unless the first layout child is a Canvas2.
         		if (!((first = screen.layout.getChild(0)) instanceof Canvas2)) return;
         		final Canvas2 layout = (Canvas2) first;
         		final Widget selectedButton;
         		if ((selectedButton = lm.selected) == null) return;
         		final Card button = (Card) selectedButton.getValue();
         		final int sel;
         		// bool1 is false when the selected tab index is 3, 8, 9, 10 or 17, and true
         		// otherwise; for example, index 8 gives false and index 4 gives true.
         		final boolean bool1 = (sel = lm.selectedIndex) != 3 && sel != 8 && sel != 9 && sel != 10 && sel != 17;
         		// A tab without a Card produces a null title, which is still passed to bindText
         		// and parseText.
         		final String titleStr = (button == null) ? null : button.describeFull(tar2, layout.getStyle(8), true);
         		layout.bindText(titleStr, selectedButton, bool1, 2);
         		layout.setImage(Canvas2.parseText(titleStr));
         		return;
         	}
         	final Object first = screen.layout.getChild(0);
         	if (first == null || !(first instanceof Listener)) return;
         	// The widget at selectedIndex is handed to the first layout child, which must
         	// implement Listener.
         	final Widget deco = lm.childAt(lm.selectedIndex);
         	((Listener) first).setFrom(deco);
        }catch(Exception e0)
        {
        	return;
        }
    }

    /**
     * Sets button 11316's caption from the screen's flag 8192 and rebinds the target's sprite;
     * nothing happens when the button is missing.
     */
    public static void updateTradeButton(MenuScreen scr)
    {
    	if (scr == null) return;
    	final Player2 target;
    	// A Character is assigned to a Player2 variable here, so Character is a subtype of
    	// Player2.
    	if ((target = (Character) scr.data) == null) return;
    	final LabelWidget text;
    	if ((text = (LabelWidget) scr.getComponentById(11316)) != null)
    	{
    		if (scr.hasFlag(8192)) text.setText("Đóng");
    		else text.setText("Tra");
    		bindSprite(scr, target.sprite);
    	}
    }
    
    /**
     * Binds the units from the navigator's data vector to the rows of list 15401, then shows the
     * selected row's unit in container 15403.
     */
    public static void refreshUnitCards(MenuScreen scr, boolean repopulate)
    {
	    if (scr == null) return;
	    
	    try
	    {
	    	final PageNavigator vw;
	    	if ((vw = scr.getView()) == null) return;
	    	
	    	final Vector data;
	    	// An absent or empty vector leaves every row as it was.
	    	if ((data = (Vector) vw.data) == null || data.size() <= 0) return;
	    
	    	final ListMenu lm;
	    	if ((lm = scr.getEditField(15401)) == null) return;
	    	if (lm.selected == null) lm.select(0);
	    	
	    	if (repopulate)
	        {
	        	// the group leader is moved to the first slot
	        	for (int i = 0; i < data.size(); ++i)
	        	{
	        		final Unit leader;
	        		if ((leader = (Unit) data.elementAt(i)) != null && leader.isGroupLeader())
	        		{
	        			// This reorders the navigator's own vector, so later calls see the leader
	        			// first; for example, [A, B, L, C] becomes [L, A, B, C]. The break means
	        			// only the first leader found is moved.
	        			data.removeElement(leader);
	        			data.insertElementAt(leader, 0);
	        			break;
	        		}
	        	}
	        	for (int i = 0; i < lm.childCount(); ++i)
	        	{
	        		Unit coll = null;
	        		// Rows past the end of the vector are bound to null.
	        		if (!MathUtil.isOutOfRange(i, data)) coll = (Unit) data.elementAt(i);
	        		final LayoutContainer lc;
	        		(lc = (LayoutContainer) lm.childAt(i)).setValue(coll);
	        		
	        		bindMembers(lc, coll, -1);
	        	}
	        }
		    final LayoutContainer ug = (LayoutContainer) scr.getComponentById(15403);
		    // This runs even when repopulate is false, so the detail panel always follows the
		    // current selection.
		    bindMembers(ug, (Unit) lm.selected.getValue(), -1);
	    }catch (Exception e0)
	    {
	    	return;
	    }
    }
}
