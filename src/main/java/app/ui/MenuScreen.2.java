package app.ui;
import java.util.Hashtable;
import java.util.Vector;

public final class MenuScreen {
    private static int[][] layoutData;
    private static String[] layoutNames;
    private static int[][] offsetData;
    private static String[] captionTexts;
    private static int[][] boundsData;
    private int style;
    byte kind = -1;
    private static Vector pending;
    private int counter = 0;
    private Group container;
    private MenuScreen parent;
    private Handler controller;
    private Object payload;
    private int flags;

    // Adds a titled block of skill rows; rows the player already qualifies for use the eligible template.
    private static void fillMissionRows(Paginator p, ScrollList panelInfo, ClipPanel labelTemplate, ClipPanel normalTemplate, ClipPanel eligibleTemplate, Player cData, byte missionId, String title) {
        // Builds one titled section of skill rows: a title copied from labelTemplate, then one row
        // per non-null SkillInfo, copied from the eligible or the normal template.
        Vector mission = Player.listSkills(p.getOwner(), missionId);
        // A null or empty skill list adds nothing, not even the title row, so empty sections never
        // appear.
        if (mission != null && mission.size() > 0) {
            ClipPanel titleMonkey = (ClipPanel) labelTemplate.copy();
            Label titleLabel = (Label) titleMonkey.findChild(3604);
            if (titleLabel != null) {
                titleLabel.setText(title);
            }

            panelInfo.add(titleMonkey);
            int level = cData.getValue(71);
            int maxLevel = cData.getValue(72);

            for (int j = 0; j < mission.size(); ++j) {
                SkillInfo info = (SkillInfo) mission.elementAt(j);
                if (info != null) {
                    int kData = cData.getProgress(info.id);
                    // A row counts as eligible once the player's progress on this skill reaches
                    // the requirement; equal progress is enough.
                    boolean eff = kData >= info.requiredProgress;
                    ClipPanel monkey;
                    if (eff) {
                        monkey = (ClipPanel) eligibleTemplate.copy();
                    } else {
                        monkey = (ClipPanel) normalTemplate.copy();
                    }

                    monkey.setData(info);
                    Label labelName = (Label) monkey.findChild(3606);
                    if (labelName != null) {
                        // The suffix is appended only when the skill belongs to a different job
                        // than the player's; skills of the player's own job show the bare name.
                        labelName.setText(info.name + (cData.getJob() == info.job ? "" : "(Vượt chức)"));
                        if (!SkillInfo.fits(level, maxLevel, info)) {
                            // Red (16711680 is 0xFF0000) marks a skill whose level range does not
                            // fit the player's values 71 and 72; rows that fit keep the template
                            // color.
                            labelName.color = 16711680;
                        }
                    }

                    labelName = (Label) monkey.findChild(3612);
                    if (labelName != null) {
                        labelName.setText(Data.format(TextTable.getText(177), info.requiredProgress + ""));
                    }

                    labelName = (Label) monkey.findChild(3607);
                    if (labelName != null) {
                        labelName.setText("" + info.price);
                        // The price turns red only when gold is strictly below it, so a player
                        // with exactly the price sees the normal color.
                        if (cData.gold < info.price) {
                            labelName.color = 16711680;
                        }
                    }

                    labelName = (Label) monkey.findChild(3608);
                    if (labelName != null) {
                        labelName.setText(info.getCount() + "");
                        // The required item count is checked against Game.player, not against
                        // cData, so the two must refer to the same player for this color to match
                        // the rest of the row.
                        if (Game.player.getValue(info.getItemId()) < info.getCount()) {
                            labelName.color = 16711680;
                        }
                    }

                    BadgeSprite labelCount = (BadgeSprite) monkey.findChild(3609);
                    if (labelCount != null) {
                        labelCount.setIcon(info.getIcon());
                    }

                    Label labelProgress = (Label) monkey.findChild(3610);
                    if (labelProgress != null) {
                        Object evaltation;
                        // The target shown after the slash comes from p.data only when it is a
                        // Hashtable keyed by skill id holding an Integer; any other shape, a
                        // missing key or a non-Integer value shows the fallback text instead.
                        labelProgress.setText(kData + "/" + (!(p.data instanceof Hashtable) ? "Không" : (evaltation = ((Hashtable) p.data).get(new Integer(info.id))) != null && evaltation instanceof Integer ? evaltation.toString() : "Không"));
                    }

                    panelInfo.add(monkey);
                }
            }

        }
    }

    /**
     * Builds screen 37, dispatches the initial tab, centers and pushes it; kind 0 also gets a
     * TextBubble as its first child, which updateMainTask later reads through childAt(0).
     */
    public static MenuScreen createPanel(byte kind, int selectKind) {
        MenuScreen screen = createScreen(37);
        Paginator panelData = Paginator.of(screen);
        // Starts with no panel data so the tab fillers skip their lists until data is set.
        panelData.data = null;
        screen.controller = ActionDispatcher.currentHandler();
        screen.kind = kind;
        if (kind == 0) {
            screen.container.append(new TextBubble(TextBubble.style, 2, true));
        }

        // Tab 12 is the default; a positive selectKind both overrides it and moves the menu cursor
        // to that tab before dispatching.
        int selected = 12;
        if (selectKind > 0) {
            selected = selectKind;
            ScrollList info = screen.findList(11);
            if (info != null) {
                info.setCurrent(info.indexOfId(selectKind));
            }
        }

        ActionDispatcher.dispatch(screen, selected, null);
        screen.center();
        push(screen);
        // The 2048 flag is cleared before event 4 is posted, so the event fires once per setting
        // of the flag.
        if (Game.hasFlag(2048)) {
            Game.setFlag(false, 2048);
            Game.postEvent(4);
        }

        return screen;
    }

    /**
     * Hides all four tab bodies, then activates and fills only the tab selected in menu 11,
     * falling back to 12 when nothing is selected. Tabs 13, 16 and 17/18 create their sub-screen
     * on first use. Any exception ends the refresh silently, possibly leaving the panel partly
     * built.
     */
    public static void updatePanel(MenuScreen list, boolean updateInfo) {
        if (list == null) {
            return;
        }

        try {
            Group dialog = list.container;
            dialog.show(list.findWidget(14), false);
            dialog.show(list.findWidget(8109), false);
            dialog.show(list.findWidget(11301), false);
            dialog.show(list.findWidget(11913), false);
            int mainMenu = 12;
            ScrollList menuL = list.findList(11);
            if (menuL != null && menuL.selected != null) {
                mainMenu = menuL.selected.getId();
            }

            if (menuL != null) {
                menuL.setCurrent(menuL.indexOfId(mainMenu));
            }

            Widget targetSet;
            switch (mainMenu) {
                case 12:
                    targetSet = list.findWidget(14);
                    dialog.activate(targetSet);
                    break;
                case 13:
                    targetSet = list.findWidget(8109);
                    // The sub-screen is created lazily and looked up again, since the child widget
                    // only exists after addChild.
                    if (targetSet == null) {
                        list.addChild(createScreen(81));
                        targetSet = list.findWidget(8109);
                    }

                    dialog.activate(targetSet);
                    break;
                case 16:
                    targetSet = list.findWidget(11301);
                    if (targetSet == null) {
                        list.addChild(createScreen(113));
                        targetSet = list.findWidget(11301);
                    }

                    dialog.activate(targetSet);
                    break;
                case 17:
                case 18:
                    targetSet = list.findWidget(11913);
                    if (targetSet == null) {
                        list.addChild(createScreen(119));
                        targetSet = list.findWidget(11913);
                    }

                    dialog.activate(targetSet);
                    break;
                default:
                    break;
            }
            // Layout runs after activation and before the lists are filled, so the fillers see the
            // active tab's final geometry.
            dialog.layout();

            switch (mainMenu) {
                case 12:
                    fillChallengeList(list);
                    break;
                case 13: {
                    MenuScreen cd = list;
                    if (cd == null) {
                        break;
                    }
                    try {
                        Paginator cdata;
                        ScrollList slist;
                        if ((cdata = cd.getPanel()) == null || (slist = cd.findList(8102)) == null) {
                            break;
                        }
                        slist.clear();
                        ClipPanel cod;
                        // Tab 13 expects panel data as a Vector of EventData; any other data
                        // leaves the just-cleared list empty.
                        if ((cod = (ClipPanel) cd.findWidget(8103)) == null || (cdata.data == null || !(cdata.data instanceof Vector))) {
                            break;
                        }
                        Vector cvt = (Vector) cdata.data;
                        for (int i = 0; i < cvt.size(); ++i) {
                            Object obj;
                            if ((obj = cvt.elementAt(i)) != null && obj instanceof EventData) {
                                EventData keyObject = (EventData) obj;
                                Group items;
                                (items = (ClipPanel) cod.copy()).setData(keyObject);
                                Label texts;
                                if ((texts = (Label) items.findChild(8104)) != null) {
                                    texts.setFormattedText(keyObject != null ? keyObject.title : "");
                                }
                                if ((texts = (Label) items.findChild(8105)) != null) {
                                    // The status text is hidden once an event is finished or
                                    // claimed, while label 8110 shows exactly in that case, so
                                    // only one of the two is visible.
                                    if (keyObject != null && (keyObject.isFinished() || keyObject.isClaimed())) {
                                        texts.setVisible(false);
                                    } else {
                                        texts.setVisible(true);
                                        texts.setFormattedText(keyObject != null ? keyObject.status : "");
                                    }
                                }
                                if ((texts = (Label) items.findChild(8108)) != null) {
                                    texts.setVisible(false);
                                }
                                if ((texts = (Label) items.findChild(8110)) != null && keyObject != null) {
                                    if (!keyObject.isFinished() && !keyObject.isClaimed()) {
                                        texts.setVisible(false);
                                    } else {
                                        texts.setVisible(true);
                                    }
                                }
                                slist.add(items);
                            }
                        }
                        slist.layout();
                        if (slist.selected == null) {
                            slist.selectAt(0);
                        }
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                case 16:
                    fillLoginStreak(list);
                    break;
                case 17:
                case 18: {
                    MenuScreen cd = list;
                    if (cd == null) {
                        break;
                    }
                    try {
                        Paginator cdata;
                        ScrollList slist;
                        if ((cdata = cd.getPanel()) == null || (slist = cd.findList(11901)) == null) {
                            break;
                        }
                        slist.clear();
                        ClipPanel cod;
                        Task tods;
                        // Template 11902 is preferred and 11903 used only if it is missing; the
                        // list stays empty when neither exists or there is no task root.
                        if ((cod = (ClipPanel) cd.findWidget(11902)) == null && (cod = (ClipPanel) cd.findWidget(11903)) == null
                                || (tods = cdata.getTaskRoot()) == null) {
                            break;
                        }
                        Vector cvt = tods.subtasks;
                        for (int i = 0; i < cvt.size(); ++i) {
                            Object obj;
                            if ((obj = cvt.elementAt(i)) != null && obj instanceof Task) {
                                Task keyObject = (Task) obj;
                                Group texts;
                                (texts = (ClipPanel) cod.copy()).setData(keyObject);
                                Label subs;
                                if ((subs = (Label) texts.findChild(11905)) != null) {
                                    subs.setText(keyObject != null ? keyObject.name : "");
                                }
                                if ((subs = (Label) texts.findChild(11906)) != null) {
                                    subs.setVisible(keyObject != null);
                                    String cvto = "";
                                    if (keyObject != null) {
                                        cvto = "Chưa xong";
                                        if (keyObject.state == 2) {
                                            cvto = "Đã xong";
                                        }
                                    }
                                    subs.setText(cvto);
                                }
                                BadgeSprite badges;
                                if ((badges = (BadgeSprite) texts.findChild(11904)) != null) {
                                    badges.setVisible(keyObject != null);
                                    if (keyObject != null) {
                                        FrameSet cwidth = Painter.icons;
                                        Task kco6 = keyObject;
                                        int ileft;
                                        // State 1 and any icon index above 11 both use frame 11,
                                        // keeping the frame within 0 to 11.
                                        if (kco6.state == 1) {
                                            ileft = 11;
                                        } else if (kco6.iconIndex > 11) {
                                            ileft = 11;
                                        } else {
                                            ileft = kco6.iconIndex;
                                        }
                                        badges.setFrame(cwidth, ileft, 0, 3);
                                    }
                                    badges.ready = true;
                                }
                                if ((badges = (BadgeSprite) texts.findChild(11907)) != null) {
                                    badges.setVisible(keyObject != null);
                                    if (keyObject != null && keyObject.state == 2) {
                                        badges.setFrame(Painter.icons, 0, 0, 3);
                                    }
                                    badges.ready = true;
                                }
                                slist.add(texts);
                            }
                        }
                        slist.layout();
                        if (slist.selected == null) {
                            slist.selectAt(0);
                        }
                        // The detail pane follows the selection, which is the first row after a
                        // fresh fill.
                        if (slist.selected != null) {
                            setDetailInfo(cd, (Task) slist.selected.getData());
                        }
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }
                default:
                    break;
            }

            list.center();
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Fills the detail pane for one task. The name and description labels accept a null task, but
     * label 11909 reads tods without a null check, so a null task raises there.
     */
    public static void setDetailInfo(MenuScreen cd, Task tods) {
        Label obj2;
        if ((obj2 = (Label) cd.findWidget(11908)) != null) {
            obj2.setText(tods != null ? "【" + tods.name + "】" : "");
        }
        if ((obj2 = (Label) cd.findWidget(11909)) != null) {
            String obj = "";
            // A teleport target is shown only while the state is 0; state 1 shows the unlock level
            // instead, and any other state leaves the text empty.
            if (tods.teleportId > 0 && tods.state == 0) {
                obj = tods.name;
            } else if (tods.state == 1) {
                obj = Data.format("Cấp hủy khóa Lv %U ", tods.unlockLevel + "");
            }
            obj2.setText(obj);
        }
        if ((obj2 = (Label) cd.findWidget(11911)) != null) {
            String obj = "";
            obj2.setVisible(tods != null && tods.teleportId > 0 && tods.state == 0);
            if (tods != null && tods.teleportId > 0 && tods.state == 0) {
                obj = "(Dịch chuyển)";
            }
            obj2.setText(obj);
        }
        TextBox obj3;
        if ((obj3 = (TextBox) cd.findWidget(11910)) != null) {
            obj3.setText(tods != null ? tods.description : "");
        }
    }

    /**
     * Lists login streak rewards, one row per RankTree entry, with the streak day count in label
     * 11302. An item reward hides the gold and gem labels, since they show only when itemCount is
     * 0 or less.
     */
    public static void fillLoginStreak(MenuScreen cd) {
        if (cd == null) {
            return;
        }
        try {
            MapItem pData;
            if ((pData = Game.player) == null) {
                return;
            }
            Paginator cdata;
            if ((cdata = cd.getPanel()) == null) {
                return;
            }
            ScrollList slist;
            if ((slist = cd.findList(11303)) == null) {
                return;
            }
            slist.clear();
            ClipPanel cod;
            if ((cod = (ClipPanel) cd.findWidget(11304)) == null) {
                return;
            }
            if (cdata.getLoginRewards() == null) {
                return;
            }
            RankTree tods = cdata.getLoginRewards();
            Label obj3;
            if ((obj3 = (Label) cd.findWidget(11302)) != null) {
                obj3.setFormattedText(tods == null ? "" : Data.format("Đã liên tục đăng nhập /c00FF00%U/p ngày", tods.days + ""));
            }
            Vector cvt = tods.entries;
            for (int i = 0; i < cvt.size(); ++i) {
                if (cvt.elementAt(i) instanceof RankTree) {
                    RankTree keyObject = (RankTree) cvt.elementAt(i);
                    Group items;
                    (items = (ClipPanel) cod.copy()).setData(keyObject);
                    Label subs;
                    if ((subs = (Label) items.findChild(11305)) != null && keyObject != null) {
                        GameItem obj_ = null;
                        if (keyObject.itemCount > 0) {
                            if (keyObject.items.size() > 0) {
                                obj_ = (GameItem) keyObject.items.elementAt(0);
                            }
                            subs.setFormattedText(obj_ != null ? obj_.getName() : "");
                            subs.setVisible(true);
                        } else {
                            subs.setVisible(false);
                        }
                    }
                    if ((subs = (Label) items.findChild(11309)) != null && keyObject != null) {
                        if (keyObject.itemCount <= 0 && keyObject.gold > 0) {
                            subs.setText(keyObject != null ? keyObject.gold + "" : "");
                            subs.setVisible(true);
                        } else {
                            subs.setVisible(false);
                        }
                    }
                    if ((subs = (Label) items.findChild(11310)) != null && keyObject != null) {
                        if (keyObject.itemCount <= 0 && keyObject.gems > 0) {
                            subs.setText(keyObject != null ? keyObject.gems + "" : "");
                            if (keyObject.gold <= 0) {
                                // Gems shift over when there is no gold beside them, so the gems
                                // label takes the gold label's place.
                                subs.setPadding(6, 0);
                            }
                            subs.setVisible(true);
                        } else {
                            subs.setVisible(false);
                        }
                    }
                    if ((subs = (Label) items.findChild(11306)) != null) {
                        if (keyObject != null) {
                            // The threshold turns green once the streak reaches it (days >=
                            // required) and red otherwise; the level check below works the same
                            // way.
                            int cvtc = keyObject.requiredDays > tods.days ? 16711680 : 65280;
                            subs.setFormattedText(Data.format(TextTable.getText(211), ColorText.colorize(keyObject.requiredDays + "", cvtc)));
                            // Claimed rewards hide both requirement labels and show the claimed
                            // marker 11313 instead.
                            if (keyObject.claimed) {
                                subs.setVisible(false);
                            } else {
                                subs.setVisible(true);
                            }
                        } else {
                            subs.setText("");
                        }
                    }
                    if ((subs = (Label) items.findChild(11308)) != null) {
                        if (keyObject != null) {
                            int cvtc = keyObject.requiredLevel > pData.getLevel() ? 16711680 : 65280;
                            subs.setFormattedText(Data.format(TextTable.getText(177), ColorText.colorize(keyObject.requiredLevel + "", cvtc)));
                            if (keyObject.claimed) {
                                subs.setVisible(false);
                            } else {
                                subs.setVisible(true);
                            }
                        } else {
                            subs.setText("");
                        }
                    }
                    if ((subs = (Label) items.findChild(11313)) != null && keyObject != null) {
                        if (keyObject.claimed) {
                            subs.setVisible(true);
                        } else {
                            subs.setVisible(false);
                        }
                    }
                    slist.add(items);
                }
            }

            slist.layout();
            if (slist.selected == null) {
                slist.selectAt(0);
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Rebuilds the quest list in list 1: an optional challenge section, then the main missions,
     * keeping the scroll position when a selection survives the reset.
     */
    public static void fillChallengeList(MenuScreen cd) {
        if (cd == null) {
            return;
        }
        try {
            Label obj3 = (Label) cd.findWidget(15);
            ScrollList slist;
            if ((slist = cd.findList(1)) == null) {
                return;
            }
            // Scroll position and viewport offset are saved before reset so they can be restored
            // after the rebuild.
            int scTop = slist.scrollY;
            int offset = 0;
            if (slist.getViewport() != null) {
                offset = slist.getViewport().getOffsetY();
            }
            slist.reset();

            ClipPanel template;
            if ((template = (ClipPanel) cd.findWidget(6)) == null) {
                return;
            }
            Player pData;
            if ((pData = Game.player) == null) {
                return;
            }
            // The challenge quest is shown from level 30 on, except on screens of kind 1.
            boolean showChallenge = true;
            if (pData.getLevel() >= 30) {
                if (cd.kind == 1) {
                    showChallenge = false;
                }
            } else {
                showChallenge = false;
            }
            if (showChallenge) {
                Quest kco = Quest.current();
                StringBuffer buffer = new StringBuffer();
                if (kco != null) {
                    if (obj3 != null) {
                        // The header shows progress as finished/limit, for example (2/5).
                        String qStr = "(" + kco.finished + "/" + kco.limit + ")";
                        Label title;
                        (title = (Label) obj3.copy()).setText("Nhiệm vụ khiêu chiến" + qStr);
                        slist.add(title);
                    }
                    Group cod;
                    (cod = (ClipPanel) template.copy()).setData(kco);
                    Label subs;
                    if ((subs = (Label) cod.findChild(9)) != null) {
                        switch (kco.state) {
                            case 0:
                                buffer.append(kco.title);
                                subs.setText(TextTable.getText(79));
                                break;
                            case 1:
                                buffer.append(Data.format("%U(Xong)", kco.title));
                                subs.setText(TextTable.getText(170));
                                break;
                            case 2:
                                buffer.append("Nhiệm vụ khiêu chiến (Đang hồi)");
                                subs.setText(TextTable.getText(10));
                                subs.setIconId(11029);
                                break;
                            case 3:
                                buffer.append("Nhiệm vụ khiêu chiến (Có thể nhận) ");
                                subs.setText(TextTable.getText(172));
                                subs.setIconId(11023);
                                break;
                            case 4:
                                buffer.append("Xong hết");
                                subs.setText(TextTable.getText(10));
                                subs.setIconId(11023);
                                break;
                            default:
                                break;
                        }
                    }
                    if ((subs = (Label) cod.findChild(7)) != null) {
                        subs.setText(buffer.toString());
                    }
                    slist.add(cod);
                }
            }
            Mission[] qp;
            // A null mission array stops here, after any challenge rows were added but before
            // layout and selection.
            if ((qp = pData.missions) == null || qp.length < 0) {
                return;
            }
            if (obj3 != null) {
                Label title;
                (title = (Label) obj3.copy()).setText("Nhiệm vụ chính");
                slist.add(title);
            }
            for (int i = 0; i < qp.length; ++i) {
                Mission kco;
                if ((kco = qp[i]) != null) {
                    Group cod;
                    (cod = (ClipPanel) template.copy()).setData(kco);
                    Label subs;
                    if ((subs = (Label) cod.findChild(7)) != null) {
                        subs.setFormattedText(kco.title + (kco.isCompleted(Game.player) ? ColorText.colorize("[Xong]", 65280) : ""));
                    }
                    slist.add(cod);
                }
            }
            slist.layout();
            if (slist.selected == null) {
                slist.selectAt(0);
            } else {
                slist.setScrollY(scTop);
                slist.scrollBy(0, -offset);
            }
            updateMainTask(cd, true);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shows the selected mission's description in the TextBubble that createPanel puts first in
     * the container. With no selection the bubble's timer is zeroed; with ccc false it is shown
     * with null text.
     */
    public static void updateMainTask(MenuScreen cd, boolean ccc) {
        if (cd == null) {
            return;
        }
        try {
            ScrollList obj3;
            if ((obj3 = cd.findList(1)) == null) {
                return;
            }
            TextBubble obj4;
            // This cast assumes child 0 is the TextBubble; on screens without it the cast throws
            // and the catch below ends the call.
            if ((obj4 = (TextBubble) cd.container.childAt(0)) == null) {
                return;
            }
            if (obj3.selected == null) {
                obj4.setTimer(0);
                return;
            }
            Mission obj;
            if ((obj = (Mission) obj3.selected.getData()) == null) {
                return;
            }
            String cvto;
            if (obj.isChallenge()) {
                cvto = Quest.describe((Quest) obj);
            } else {
                cvto = obj.getDescription(true);
            }
            if (!ccc) {
                cvto = null;
            }
            // The bubble uses 120 for its timer after being shown.
            obj4.show(cvto, obj3.selected, obj3.selected.getY() < ScreenInfo.height, 2);
            obj4.setTimer(120);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Fills list 15301 and reapplies the theme; it does nothing without a Paginator payload.
     */
    public static void fillTabPrimary(MenuScreen cd, Vector vlst) {
        if (cd == null) {
            return;
        }
        try {
            Paginator cdata;
            if ((cdata = (Paginator) cd.payload) == null) {
                return;
            }
            ScrollList list = cd.findList(15301);
            fillEntries(list, vlst);
            Player pdata = Game.player;
            applyTheme(cd, pdata, false);

        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same as fillTabPrimary but for list 15101.
     */
    public static void fillTabSecondary(MenuScreen cd, Vector vlst) {
        if (cd == null) {
            return;
        }
        try {
            Paginator cdata;
            if ((cdata = (Paginator) cd.payload) == null) {
                return;
            }
            ScrollList list = cd.findList(15101);
            fillEntries(list, vlst);
            Player pdata = Game.player;
            applyTheme(cd, pdata, false);

        } catch (Exception e) {
        }
    }
}
