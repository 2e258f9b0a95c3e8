/*
 * Builds and refreshes a tabbed menu screen of quests, missions, daily login rewards and task
 * chains, and also provides a helper that fills a skill list. create makes screen 37, can
 * preselect a tab in list 11, opens that page through ActionDispatcher and pushes the screen.
 * refresh reads the selected tab id from list 11, using 12 when none is selected. It hides the
 * four page panels, attaches the chosen page's sub-screen on first use, shows that panel and
 * rebuilds its list. Each list rebuild clears the list, clones a template row found by widget id,
 * fills its labels from model objects, then relays out and selects the first row if nothing is
 * selected.
 */
package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen
{
	private static int[][]	codeTable;

	private static String[]	labels;
	private static int[][]	cellGrid;
	private static String[]	labelTable;
	private static int[][]	activeIds;

	private int				flags;
	/**
	 * Screen mode given to create. Mode 0 adds a tip overlay canvas at creation, and refreshQuests
	 * leaves out the challenge section when the mode is 1. It stays -1 until create sets it.
	 */
	byte					mode = -1;
	private static Vector	pending;
	private int				index = 0;
	/**
	 * Container of this screen's widgets. refresh toggles the page panels on it, and updateHint
	 * reads its first overlay.
	 */
	private LayoutContainer	layout;
	private MenuScreen		parent2;
	private Callback		handler;
	/**
	 * Read back as the PageNavigator by refreshChallengeMissions and refreshMainMissions; when it
	 * is null, both return without binding rows.
	 */
	private Object			data;
	private int				count;

	/**
	 * Appends one section to list: a copy of infoPanel titled sectionTitle, then one row per skill
	 * of skillType from the navigator's skill source. Nothing is added, not even the header, when
	 * that skill vector is null or empty. Labels missing from a template are skipped. Each unmet
	 * requirement (usability against amounts 71 and 72, skill points, item stock) recolours its
	 * own label with 16711680, so a row can flag several requirements at once.
	 */
	private static void fillList(final PageNavigator nav, final ListMenu list, final MenuPanel infoPanel, final MenuPanel activePanel, final MenuPanel passivePanel, final Player2 player2, final byte skillType, final String sectionTitle)
	{
		final Vector skills = Player2.getSkills(nav.getSkillSource(), skillType);
		if (skills == null || skills.size() <= 0)
		{
			return;
		}
		final MenuPanel header = (MenuPanel) infoPanel.duplicate();
		final LabelWidget headerLabel = (LabelWidget) header.findById(3604);
		if (headerLabel != null)
		{
			headerLabel.setText(sectionTitle);
		}
		list.add(header);
		// Amounts 71 and 72 are read once before the loop and reused for every row's
		// Skill.isUsable check.
		final int curMp = player2.getAmount(71);
		final int curSp = player2.getAmount(72);
		for (int i = 0; i < skills.size(); ++i)
		{
			final Skill skill = (Skill) skills.elementAt(i);
			if (skill != null)
			{
				// This is the player's level in this skill. It picks the template and forms the
				// left side of the "n/m" text in label 3610; for example, level 3 against
				// skill.level 3 selects passivePanel.
				final int cooldownLevel = player2.getSkillLevel(skill.id);
				// rows reaching the skill's level use the second template
				final MenuPanel skillRow = (cooldownLevel >= skill.level) ? ((MenuPanel) passivePanel.duplicate()) : ((MenuPanel) activePanel.duplicate());
				skillRow.setData(skill);
				final LabelWidget nameLabel = (LabelWidget) skillRow.findById(3606);
				if (nameLabel != null)
				{
					// A fixed suffix is appended only when the player's job id differs from the
					// skill's jobId.
					nameLabel.setText(String.valueOf(skill.name) + ((player2.getJobId() != skill.jobId) ? "(V\u01b0\u1ee3t ch\u1ee9c)" : ""));
					if (!Skill.isUsable(curMp, curSp, skill))
					{
						nameLabel.color = 16711680;
					}
				}
				final LabelWidget cdLabel = (LabelWidget) skillRow.findById(3612);
				if (cdLabel != null)
				{
					// Label 3612 shows skill.level through format string 177.
					cdLabel.setText(GameUtils.format(Strings.get(177), String.valueOf(skill.level) + ""));
				}
				final LabelWidget reqLabel = (LabelWidget) skillRow.findById(3607);
				if (reqLabel != null)
				{
					reqLabel.setText(String.valueOf("") + skill.pointCost);
					if (player2.skillPoints < skill.pointCost)
					{
						reqLabel.color = 16711680;
					}
				}
				final LabelWidget costLabel = (LabelWidget) skillRow.findById(3608);
				if (costLabel != null)
				{
					costLabel.setText(String.valueOf(skill.getItemCount()) + "");
					// Item stock is checked on AccountManager.player, not on the player2 argument.
					final int stockCount = AccountManager.player.getAmount(skill.getItemId());
					if (stockCount < skill.getItemCount())
					{
						costLabel.color = 16711680;
					}
				}
				final CountCell bag = (CountCell) skillRow.findById(3609);
				if (bag != null)
				{
					bag.setIcon(skill.getIcon());
				}
				final LabelWidget cdTurns = (LabelWidget) skillRow.findById(3610);
				if (cdTurns != null)
				{
					// The right-hand count is used only when nav.payload is a Hashtable keyed by
					// Integer skill id. For example, level 2 with a payload value of 5 shows
					// "2/5"; a missing or non-Integer entry shows the fixed fallback text after
					// the slash.
					final Object used = (nav.payload instanceof Hashtable) ? ((Hashtable) nav.payload).get(new Integer(skill.id)) : null;
					cdTurns.setText(String.valueOf(String.valueOf(cooldownLevel)) + "/" + ((used != null && used instanceof Integer) ? used.toString() : "Kh\u00f4ng"));
				}
				list.add(skillRow);
			}
		}
	}

	/**
	 * Creates screen 37, stores the mode, opens page startPage (or 12 when startPage is not
	 * positive) and pushes the screen before returning it. nav.payload is cleared first, so
	 * mission data is absent until something sets it. If account flag 2048 is set, it is cleared
	 * before trigger 4 fires, so only the first create after the flag is raised triggers it.
	 */
	public static MenuScreen create(final byte screenMode, final int startPage)
	{
		int col = 12;
		final MenuScreen virtualScreen = createScreen(37);
		final PageNavigator nav = PageNavigator.forScreen(virtualScreen);
		nav.payload = null;
		virtualScreen.handler = ActionDispatcher.create();
		virtualScreen.mode = screenMode;
		if (screenMode == 0)
		{
			virtualScreen.layout.addOverlay(new Canvas2(Canvas2.defaultStyle, 2, true));
		}
		// With startPage 13, tab 13 in list 11 is selected and page 13 opens. With 0, the tab list
		// is left as it is and page 12 opens.
		if (startPage > 0)
		{
			col = startPage;
			final ListMenu pageList = virtualScreen.findList(11);
			if (pageList != null)
			{
				pageList.select(pageList.findItem(startPage));
			}
		}
		ActionDispatcher.openPage(virtualScreen, col, null);
		virtualScreen.invalidate();
		pushScreen(virtualScreen);
		if (AccountManager.hasFlag(2048))
		{
			AccountManager.setFlag(false, 2048);
			AccountManager.trigger(4);
		}
		return virtualScreen;
	}

	/**
	 * Shows the panel for the selected tab and rebuilds its content. Tab 12 maps to widget 14, 13
	 * to 8109, 16 to 11301, and both 17 and 18 to 11913. Any other id leaves all four panels
	 * hidden and rebuilds nothing. A null screen is ignored, and an exception ends the call before
	 * the final invalidate.
	 */
	public static void refresh(final MenuScreen virtualScreen, final boolean redraw)
	{
		if (virtualScreen == null)
		{
			return;
		}
		try
		{
			final LayoutContainer canvas = virtualScreen.layout;
			// All four panels are hidden first, so that only the selected page is visible after
			// the switch below.
			canvas.setChildShown(virtualScreen.findWidget(14), false);
			canvas.setChildShown(virtualScreen.findWidget(8109), false);
			canvas.setChildShown(virtualScreen.findWidget(11301), false);
			canvas.setChildShown(virtualScreen.findWidget(11913), false);
			int page = 12;
			final ListMenu buttonGroup = virtualScreen.findList(11);
			if (buttonGroup != null && buttonGroup.selected != null)
			{
				page = buttonGroup.selected.getId();
			}
			// Re-selecting the resolved id also selects tab 12 when nothing was selected before.
			if (buttonGroup != null)
			{
				buttonGroup.select(buttonGroup.findItem(page));
			}
			switch (page)
			{
			case 12:
			{
				canvas.showChild(virtualScreen.findWidget(14));
				break;
			}
			case 13:
			{
				Widget missionInfo = virtualScreen.findWidget(8109);
				// Sub-screen 81 is created and attached only on the first visit; later refreshes
				// find widget 8109 already present and reuse it.
				if (missionInfo == null)
				{
					final MenuScreen missionScreen = createScreen(81);
					virtualScreen.attach(missionScreen);
					missionInfo = virtualScreen.findWidget(8109);
				}
				canvas.showChild(missionInfo);
				break;
			}
			case 16:
			{
				Widget rewardInfo = virtualScreen.findWidget(11301);
				// As with missions, sub-screen 113 is attached only while widget 11301 is absent.
				if (rewardInfo == null)
				{
					final MenuScreen weekScreen = createScreen(113);
					virtualScreen.attach(weekScreen);
					rewardInfo = virtualScreen.findWidget(11301);
				}
				canvas.showChild(rewardInfo);
				break;
			}
			case 17:
			case 18:
			{
				Widget taskSummary = virtualScreen.findWidget(11913);
				// Tabs 17 and 18 share sub-screen 119, which is attached once.
				if (taskSummary == null)
				{
					final MenuScreen taskScreen = createScreen(119);
					virtualScreen.attach(taskScreen);
					taskSummary = virtualScreen.findWidget(11913);
				}
				canvas.showChild(taskSummary);
				break;
			}
			}
			// Layout is redone after the visibility change and before the page content is rebuilt.
			canvas.relayout();
			switch (page)
			{
			case 12:
			{
				refreshQuests(virtualScreen);
				break;
			}
			case 13:
			{
				try
				{
					final PageNavigator nav = virtualScreen.getView();
					if (nav == null)
					{
						break;
					}
					final ListMenu missionList = virtualScreen.findList(8102);
					if (missionList == null)
					{
						break;
					}
					missionList.clearItems();
					final MenuPanel template = (MenuPanel) virtualScreen.findWidget(8103);
					// Missions are read only when nav.payload is a Vector; entries that are not
					// MissionItem are skipped.
					if (template == null || nav.payload == null || !(nav.payload instanceof Vector))
					{
						break;
					}
					final Vector missions = (Vector) nav.payload;
					for (int i = 0; i < missions.size(); ++i)
					{
						final Object entry = missions.elementAt(i);
						if (entry != null && entry instanceof MissionItem)
						{
							final MissionItem mission = (MissionItem) entry;
							final MenuPanel row = (MenuPanel) template.duplicate();
							row.setData(mission);
							final LabelWidget titleLabel = (LabelWidget) row.findById(8104);
							if (titleLabel != null)
							{
								titleLabel.setRichText((mission != null) ? mission.title : "");
							}
							final LabelWidget detailLabel = (LabelWidget) row.findById(8105);
							if (detailLabel != null)
							{
								// Completed or claimed missions hide detail 8105 and show done
								// mark 8110; open missions show the detail and hide the mark. Mark
								// 8108 is hidden in every row.
								if (mission != null && (mission.isCompleted() || mission.isClaimed()))
								{
									detailLabel.setVisible(false);
								}
								else
								{
									detailLabel.setVisible(true);
									detailLabel.setRichText((mission != null) ? mission.detail : "");
								}
							}
							final LabelWidget hiddenMark = (LabelWidget) row.findById(8108);
							if (hiddenMark != null)
							{
								hiddenMark.setVisible(false);
							}
							final LabelWidget doneMark = (LabelWidget) row.findById(8110);
							if (doneMark != null && mission != null)
							{
								if (!mission.isCompleted() && !mission.isClaimed())
								{
									doneMark.setVisible(false);
								}
								else
								{
									doneMark.setVisible(true);
								}
							}
							missionList.add(row);
						}
					}
					missionList.relayout();
					if (missionList.selected == null)
					{
						missionList.selectIndex(0);
					}
				}
				catch (Exception ex)
				{
				}
				break;
			}
			case 16:
			{
				refreshDaily(virtualScreen);
				break;
			}
			case 17:
			case 18:
			{
				try
				{
					final PageNavigator nav = virtualScreen.getView();
					if (nav == null)
					{
						break;
					}
					final ListMenu taskList = virtualScreen.findList(11901);
					if (taskList == null)
					{
						break;
					}
					taskList.clearItems();
					// Template 11902 is preferred, with 11903 as the fallback when it is absent.
					MenuPanel template = (MenuPanel) virtualScreen.findWidget(11902);
					if (template == null)
					{
						template = (MenuPanel) virtualScreen.findWidget(11903);
					}
					if (template == null)
					{
						break;
					}
					// Rows come from the subtasks of the navigator's current task; with no task,
					// the list stays empty.
					final Task mainTask = nav.getTask();
					if (mainTask == null)
					{
						break;
					}
					final Vector subtasks = mainTask.subtasks;
					for (int i = 0; i < subtasks.size(); ++i)
					{
						final Object entry = subtasks.elementAt(i);
						if (entry != null && entry instanceof Task)
						{
							final Task task = (Task) entry;
							final MenuPanel row = (MenuPanel) template.duplicate();
							row.setData(task);
							final LabelWidget nameLabel = (LabelWidget) row.findById(11905);
							if (nameLabel != null)
							{
								nameLabel.setText((task != null) ? task.name : "");
							}
							final LabelWidget stateLabel = (LabelWidget) row.findById(11906);
							if (stateLabel != null)
							{
								stateLabel.setVisible(task != null);
								String stateText = "";
								if (task != null)
								{
									// State 2 gets the finished text; any other state gets the
									// unfinished text.
									stateText = "Ch\u01b0a xong";
									if (task.state == 2)
									{
										stateText = "\u0110\u00e3 xong";
									}
								}
								stateLabel.setText(stateText);
							}
							final CountCell stageIcon = (CountCell) row.findById(11904);
							if (stageIcon != null)
							{
								stageIcon.setVisible(task != null);
								if (task != null)
								{
									// Frame choice: state 1 always uses frame 11; otherwise the
									// stage is capped at 11. For example, stage 14 gives 11 and
									// stage 4 gives 4.
									final int frame;
									if (task.state == 1)
									{
										frame = 11;
									}
									else if (task.stage > 11)
									{
										frame = 11;
									}
									else
									{
										frame = task.stage;
									}
									stageIcon.setFrame(Resources.taskIcons, frame, 0, 3);
								}
								stageIcon.dirty = true;
							}
							final CountCell doneIcon = (CountCell) row.findById(11907);
							if (doneIcon != null)
							{
								doneIcon.setVisible(task != null);
								// Only state 2 sets frame 0; for other states, the icon keeps the
								// frame copied from the template.
								if (task != null && task.state == 2)
								{
									doneIcon.setFrame(Resources.taskIcons, 0, 0, 3);
								}
								doneIcon.dirty = true;
							}
							taskList.add(row);
						}
					}
					taskList.relayout();
					if (taskList.selected == null)
					{
						taskList.selectIndex(0);
					}
					// The detail area follows the selected row, which after selectIndex(0) is the
					// first subtask.
					if (taskList.selected != null)
					{
						updateInfo(virtualScreen, (Task) taskList.selected.getData());
					}
				}
				catch (Exception ex)
				{
				}
				break;
			}
			}
			virtualScreen.invalidate();
		}
		catch (Exception ex)
		{
			return;
		}
	}

	/**
	 * Fills the task detail area: the bracketed name in 11908, a state-dependent line in 11909, a
	 * teleport hint in 11911 and the description in 11910. The hint is shown only for a state 0
	 * task whose teleportId is above 0.
	 */
	public static void updateInfo(final MenuScreen screen, final Task task)
	{
		Widget label = screen.findWidget(11908);
		if (label != null)
		{
			((LabelWidget) label).setText((task != null) ? ("\u3010" + task.name + "\u3011") : "");
		}
		label = screen.findWidget(11909);
		if (label != null)
		{
			String name = "";
			// State 0 with a teleport target shows the task name, and state 1 shows the formatted
			// level text. Every other combination leaves the label empty.
			if (task.teleportId > 0 && task.state == 0)
			{
				name = task.name;
			}
			else if (task.state == 1)
			{
				name = GameUtils.format("C\u1ea5p h\u1ee7y kh\u00f3a Lv %U ", String.valueOf(task.level) + "");
			}
			((LabelWidget) label).setText(name);
		}
		label = screen.findWidget(11911);
		if (label != null)
		{
			String tip = "";
			((LabelWidget) label).setVisible(task != null && task.teleportId > 0 && task.state == 0);
			if (task != null && task.teleportId > 0 && task.state == 0)
			{
				tip = "(D\u1ecbch chuy\u1ec3n)";
			}
			((LabelWidget) label).setText(tip);
		}
		label = screen.findWidget(11910);
		if (label != null)
		{
			((Label) label).setText((task != null) ? task.description : "");
		}
	}

	/**
	 * Rebuilds list 11303 from nav.getLoginReward(). That object serves both as the summary
	 * (streakDays) and as the holder of per-day LoginReward entries in days. Returns with the list
	 * already cleared when template 11304 or the summary is missing. Returns before clearing when
	 * the player, navigator or list is missing.
	 */
	public static void refreshDaily(final MenuScreen screen)
	{
		if (screen == null)
		{
			return;
		}
		try
		{
			final Actor actor = AccountManager.player;
			if (actor == null)
			{
				return;
			}
			final PageNavigator nav = screen.getView();
			if (nav == null)
			{
				return;
			}
			final ListMenu list = screen.findList(11303);
			if (list == null)
			{
				return;
			}
			list.clearItems();
			final MenuPanel template = (MenuPanel) screen.findWidget(11304);
			if (template == null)
			{
				return;
			}
			if (nav.getLoginReward() == null)
			{
				return;
			}
			final LoginReward summary = nav.getLoginReward();
			final LabelWidget title = (LabelWidget) screen.findWidget(11302);
			if (title != null)
			{
				title.setRichText((summary == null) ? "" : GameUtils.format("\u0110\u00e3 li\u00ean t\u1ee5c \u0111\u0103ng nh\u1eadp /c00FF00%U/p ng\u00e0y", String.valueOf(summary.streakDays) + ""));
			}
			final Vector days = summary.days;
			for (int i = 0; i < days.size(); ++i)
			{
				if (days.elementAt(i) instanceof LoginReward)
				{
					final LoginReward day = (LoginReward) days.elementAt(i);
					final MenuPanel row = (MenuPanel) template.duplicate();
					row.setData(day);
					final LabelWidget itemLabel = (LabelWidget) row.findById(11305);
					if (itemLabel != null && day != null)
					{
						Card card = null;
						// A day with items shows only its first item's name. The gold and gem
						// labels appear only for days without items, and each only when its amount
						// is positive.
						if (day.itemCount > 0)
						{
							if (day.items.size() > 0)
							{
								card = (Card) day.items.elementAt(0);
							}
							itemLabel.setRichText((card != null) ? card.getName() : "");
							itemLabel.setVisible(true);
						}
						else
						{
							itemLabel.setVisible(false);
						}
					}
					final LabelWidget goldLabel = (LabelWidget) row.findById(11309);
					if (goldLabel != null && day != null)
					{
						if (day.itemCount <= 0 && day.gold > 0)
						{
							goldLabel.setText((day != null) ? (String.valueOf(day.gold) + "") : "");
							goldLabel.setVisible(true);
						}
						else
						{
							goldLabel.setVisible(false);
						}
					}
					final LabelWidget gemLabel = (LabelWidget) row.findById(11310);
					if (gemLabel != null && day != null)
					{
						if (day.itemCount <= 0 && day.gems > 0)
						{
							gemLabel.setText((day != null) ? (String.valueOf(day.gems) + "") : "");
							// When there is no gold, the gem label is shifted with setOffset(6,
							// 0).
							if (day.gold <= 0)
							{
								gemLabel.setOffset(6, 0);
							}
							gemLabel.setVisible(true);
						}
						else
						{
							gemLabel.setVisible(false);
						}
					}
					final LabelWidget daysLabel = (LabelWidget) row.findById(11306);
					if (daysLabel != null)
					{
						if (day != null)
						{
							// Required days above the current streak are coloured 16711680,
							// otherwise 65280. For example, requiredDays 5 with a streak of 3 gets
							// 16711680.
							final int daysColor = (day.requiredDays > summary.streakDays) ? 16711680 : 65280;
							daysLabel.setRichText(GameUtils.format(Strings.get(211), ColorText.colorize(String.valueOf(day.requiredDays) + "", daysColor)));
							// Claimed days hide this requirement label; claim mark 11313 is shown
							// for them instead.
							if (day.claimed)
							{
								daysLabel.setVisible(false);
							}
							else
							{
								daysLabel.setVisible(true);
							}
						}
						else
						{
							daysLabel.setText("");
						}
					}
					final LabelWidget levelLabel = (LabelWidget) row.findById(11308);
					if (levelLabel != null)
					{
						if (day != null)
						{
							// Same colouring rule, comparing requiredLevel with the player's
							// level.
							final int levelColor = (day.requiredLevel > actor.getLevel()) ? 16711680 : 65280;
							levelLabel.setRichText(GameUtils.format(Strings.get(177), ColorText.colorize(String.valueOf(day.requiredLevel) + "", levelColor)));
							if (day.claimed)
							{
								levelLabel.setVisible(false);
							}
							else
							{
								levelLabel.setVisible(true);
							}
						}
						else
						{
							levelLabel.setText("");
						}
					}
					final LabelWidget claimedMark = (LabelWidget) row.findById(11313);
					if (claimedMark != null && day != null)
					{
						if (day.claimed)
						{
							claimedMark.setVisible(true);
						}
						else
						{
							claimedMark.setVisible(false);
						}
					}
					list.add(row);
				}
			}
			list.relayout();
			if (list.selected == null)
			{
				list.selectIndex(0);
			}
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Rebuilds quest list 1 in order: an optional challenge section, a main header, then one row
	 * per non-null entry of player.quests. The first visible index and scroller offset are saved
	 * before resetItems. They are restored afterwards when a row is still selected; otherwise the
	 * first row is selected. Ends by updating the tip overlay.
	 */
	public static void refreshQuests(final MenuScreen screen)
	{
		if (screen == null)
		{
			return;
		}
		try
		{
			final LabelWidget sectionTemplate = (LabelWidget) screen.findWidget(15);
			final ListMenu list = screen.findList(1);
			if (list == null)
			{
				return;
			}
			final int firstVisible = list.firstVisible;
			int scrollOffset = 0;
			if (list.getScroller() != null)
			{
				scrollOffset = list.getScroller().getOffset();
			}
			list.resetItems();
			final MenuPanel rowTemplate = (MenuPanel) screen.findWidget(6);
			if (rowTemplate == null)
			{
				return;
			}
			final Player2 player = AccountManager.player;
			if (player == null)
			{
				return;
			}
			// The challenge section appears only at level 30 or above and when mode is not 1; at
			// level 29 it never appears.
			final boolean showChallenge = player.getLevel() >= 30 && screen.mode != 1;
			if (showChallenge)
			{
				final Quest quest = Quest.getCurrent();
				final StringBuffer text = new StringBuffer();
				if (quest != null)
				{
					if (sectionTemplate != null)
					{
						final LabelWidget hint = (LabelWidget) sectionTemplate.duplicate();
						hint.setText("Nhi\u1ec7m v\u1ee5 khi\u00eau chi\u1ebfn" + "(" + quest.progress + "/" + quest.total + ")");
						list.add(hint);
					}
					final MenuPanel questRow = (MenuPanel) rowTemplate.duplicate();
					questRow.setData(quest);
					final LabelWidget stateLabel = (LabelWidget) questRow.findById(9);
					if (stateLabel != null)
					{
						// Each quest state chooses the row text and the state label text, and
						// states 2 to 4 also restyle the label. A state outside 0 to 4 leaves the
						// text empty and the label as copied from the template.
						switch (quest.state)
						{
						case 0:
						{
							text.append(quest.name);
							stateLabel.setText(Strings.get(79));
							break;
						}
						case 1:
						{
							text.append(GameUtils.format("%U(Xong)", quest.name));
							stateLabel.setText(Strings.get(170));
							break;
						}
						case 2:
						{
							text.append("Nhi\u1ec7m v\u1ee5 khi\u00eau chi\u1ebfn (\u0110ang h\u1ed3i)");
							stateLabel.setText(Strings.get(10));
							stateLabel.setStyle(11029);
							break;
						}
						case 3:
						{
							text.append("Nhi\u1ec7m v\u1ee5 khi\u00eau chi\u1ebfn (C\u00f3 th\u1ec3 nh\u1eadn) ");
							stateLabel.setText(Strings.get(172));
							stateLabel.setStyle(11023);
							break;
						}
						case 4:
						{
							text.append("Xong h\u1ebft");
							stateLabel.setText(Strings.get(10));
							stateLabel.setStyle(11023);
							break;
						}
						}
					}
					final LabelWidget nameLabel = (LabelWidget) questRow.findById(7);
					if (nameLabel != null)
					{
						nameLabel.setText(text.toString());
					}
					list.add(questRow);
				}
			}
			final Quest3[] quests = player.quests;
			if (quests == null || quests.length < 0)
			{
				return;
			}
			if (sectionTemplate != null)
			{
				final LabelWidget mainHeader = (LabelWidget) sectionTemplate.duplicate();
				mainHeader.setText("Nhi\u1ec7m v\u1ee5 ch\u00ednh");
				list.add(mainHeader);
			}
			Quest3 mainQuest = null;
			for (int i = 0; i < quests.length; ++i)
			{
				mainQuest = quests[i];
				if (mainQuest != null)
				{
					final MenuPanel row = (MenuPanel) rowTemplate.duplicate();
					row.setData(mainQuest);
					final LabelWidget nameLabel = (LabelWidget) row.findById(7);
					if (nameLabel != null)
					{
						// A marker coloured 65280 is appended when the quest reports done for
						// AccountManager.player.
						nameLabel.setRichText(new StringBuffer().append(mainQuest.name).append(mainQuest.isDone(AccountManager.player) ? ColorText.colorize("[Xong]", 65280) : "").toString());
					}
					list.add(row);
				}
			}
			list.relayout();
			if (list.selected == null)
			{
				list.selectIndex(0);
			}
			else
			{
				list.setFirstVisible(firstVisible);
				// Scrolls by the negated offset saved before the reset.
				list.scrollBy(0, -scrollOffset);
			}
			updateHint(screen, true);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Shows the selected quest row's tip in the screen's first overlay for duration 120, or sets
	 * duration 0 when nothing is selected. Challenge quests take their text from Quest.describe,
	 * and other quests from getTip(true). With showTip false the overlay is still shown, but with
	 * null text. The third show argument tells whether the row's y is less than Viewport.limitY.
	 */
	public static void updateHint(final MenuScreen screen, final boolean showTip)
	{
		if (screen == null)
		{
			return;
		}
		try
		{
			final ListMenu list = screen.findList(1);
			if (list == null)
			{
				return;
			}
			final Canvas2 overlay = (Canvas2) screen.layout.getOverlay(0);
			if (overlay == null)
			{
				return;
			}
			if (list.selected == null)
			{
				overlay.setDuration(0);
				return;
			}
			final Quest3 quest = (Quest3) list.selected.getData();
			if (quest == null)
			{
				return;
			}
			String title = null;
			if (quest.isChallenge())
			{
				title = Quest.describe((Quest) quest);
			}
			else
			{
				title = quest.getTip(true);
			}
			if (!showTip)
			{
				title = null;
			}
			overlay.show(title, list.selected, list.selected.getY() < Viewport.limitY, 2);
			overlay.setDuration(120);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Binds challengeMissions into list 15301 and reapplies the style state for the player, but
	 * only when the screen's data holds a PageNavigator. Exceptions end the call.
	 */
	public static void refreshChallengeMissions(final MenuScreen screen, final Vector challengeMissions)
	{
		if (screen == null)
		{
			return;
		}
		try
		{
			final PageNavigator nav = (PageNavigator) screen.data;
			if (nav == null)
			{
				return;
			}
			final ListMenu list = screen.findList(15301);
			bindRows(list, challengeMissions);
			applyStyleState(screen, AccountManager.player, false);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Same flow as refreshChallengeMissions, but binds mainMissions into list 15101.
	 */
	public static void refreshMainMissions(final MenuScreen screen, final Vector mainMissions)
	{
		if (screen == null)
		{
			return;
		}
		try
		{
			final PageNavigator nav = (PageNavigator) screen.data;
			if (nav == null)
			{
				return;
			}
			final ListMenu list = screen.findList(15101);
			bindRows(list, mainMissions);
			applyStyleState(screen, AccountManager.player, false);
		}
		catch (Exception ex)
		{
		}
	}

}
