package app.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Menu screen that fills and refreshes its widgets (slots, cards, list rows and
 * detail panels) from game data.
 */
public final class MenuScreen {

    private static int[][] layoutData;
    private static String[] layoutNames;
    private static int[][] anchorData;
    private static String[] anchorNames;
    private static int[][] sizeData;
    byte kind = (byte) -1;
    private static Vector pendingScreens;
    private Vector items = new Vector();
    private Group container;
    private int counter = 0;
    private Widget cursor;
    private Hashtable attributes;
    private Handler controller;
    private Object payload;
    private MenuScreen parent;
    private MenuScreen child;
    private static Hashtable screenCache;
    private int flags2;

    /**
     * Fills the slot list of the selected tab (0 or 1) from the player's slot values
     * and refreshes the stat labels.
     */
    public static void refreshSlots(MenuScreen screen, Player2 player) {
        ScrollList list = (ScrollList) screen.findWidget(32);
        if (list == null)
            return;
        // Only tab 0 or 1 is handled. Any other index leaves the slots as they are.
        int tab = list.currentIndex;
        if (tab < 0 || tab >= 2) {
            return;
        }
        list.setMinWidth(list.currentIndex);
        Group slotList = (ScrollList) screen.findWidget(34);
        if (slotList == null) {
            return;
        }
        // Each tab's slot values start 30 entries further on.
        int baseIndex = 30 + tab * 30;
        for (int i = 0; i < slotList.getChildCount(); i++) {
            BadgeSprite slot = (BadgeSprite) slotList.getChild(i);
            int itemCode = player.equipSlots.valueAt(baseIndex + i);
            // Flag 8192 is read on each pass through the loop, but the same value is passed to
            // every slot.
            fillItemSlot(itemCode, slot, screen.isFlagSet(8192));
        }
        // The stat labels are refreshed after the slots are filled. titleSwitch is false here, so
        // labels 907 to 909 are the ones used.
        applyTheme(screen, player, false);
    }

    /**
     * Writes the player's stats into the screen's labels. With titleSwitch the
     * labels 954-956 are used instead of 907-909.
     */
    public static void applyTheme(MenuScreen screen, Player2 player, boolean titleSwitch) {
        if (screen == null || player == null) {
            return;
        }
        int idxBg = 909;
        int idxMajor = 907;
        int idxMinor = 908;
        if (titleSwitch) {
            idxBg = 956;
            idxMajor = 954;
            idxMinor = 955;
        }
        Group themePanel = null;
        // Screens 68 and 207 show the stats in a panel chosen by the selected entry.
        boolean specialMode = screen.counter == 68 || screen.counter == 207;
        // In screens 68 and 207, a missing list 240 or a missing selected entry ends the method.
        // Nothing is written, not even labels 960 to 965.
        if (specialMode) {
            ScrollList list = screen.findList(240);
            if (list == null) {
                return;
            }
            Label sel = (Label) list.selected;
            if (sel == null) {
                return;
            }
            boolean themeRequested = screen.isFlagSet(1024);
            String itemName = sel.getText();
            // The selected entry is matched by its displayed text against the strings 62, 114 and
            // 115. Any other text leaves themePanel null, so the screen's own labels are used.
            if (itemName.equals(Strings.getText(62))) {
                if (themeRequested) {
                    themePanel = (Group) screen.findWidget(20709);
                } else {
                    themePanel = (Group) screen.findWidget(20710);
                }
            } else if (itemName.equals(Strings.getText(114))) {
                themePanel = (Group) screen.findWidget(20710);
                // Entry 114 fills group 45 as well as panel 20710.
                fillStatLabels((Group) screen.findWidget(45), player, idxMajor, idxMinor, idxBg);
            } else if (itemName.equals(Strings.getText(115))) {
                themePanel = (Group) screen.findWidget(20711);
            }
            if (themePanel != null) {
                fillStatLabels(themePanel, player, idxMajor, idxMinor, idxBg);
            }
        }
        // Without such a panel the stats go to the screen's own labels.
        if (themePanel == null) {
            Label major = (Label) screen.findWidget(idxMajor);
            if (major != null)
                major.setText(Util.formatNumber(player.getAttribute(11), 1));
            Label minor = (Label) screen.findWidget(idxMinor);
            if (minor != null)
                minor.setText(Util.formatNumber(player.getAttribute(12), 1));
            Label rank = (Label) screen.findWidget(idxBg);
            if (rank != null) {
                rank.setText(Util.formatNumber(player.getAttribute(13), 1));
            }
        }
        Label attr1 = (Label) screen.findWidget(960);
        if (attr1 != null)
            attr1.setText(Util.formatNumber(player.getAttribute(68), 1));
        Label attr2 = (Label) screen.findWidget(963);
        if (attr2 != null)
            attr2.setText(Util.formatNumber(player.honorPoints, 1));
        Label attr3 = (Label) screen.findWidget(965);
        if (attr3 != null) {
            attr3.setText(Util.formatNumber(player.meritPoints, 1));
        }
    }

    private static final void fillStatLabels(Group themePanel, Player2 player, int majorId, int minorId, int rankId) {
        if (themePanel == null) {
            return;
        }
        // Labels are looked up by kind among the panel's children, not by screen-wide id, so each
        // panel keeps its own copy of ids 907 to 909 or 954 to 956.
        Label label = (Label) themePanel.getChildByKind(majorId);
        if (label != null)
            label.setText(Util.formatNumber(player.getAttribute(11), 1));
        label = (Label) themePanel.getChildByKind(minorId);
        if (label != null)
            label.setText(Util.formatNumber(player.getAttribute(12), 1));
        label = (Label) themePanel.getChildByKind(rankId);
        if (label != null)
            label.setText(Util.formatNumber(player.getAttribute(13), 1));
    }

    public static void bindCard(MenuScreen screen, PetProfile profile, boolean isRole) {
        if (screen == null) {
            return;
        }
        if (profile == null) {
            return;
        }
        try {
            // First visit to one's own card: show a hint once and remember that it was shown.
            if (isRole && AccountManager.hasFlag(131072) && !SaveData.isFlagSet(1)) {
                if (profile.ownerId == AccountManager.getPlayerId()) {
                    SaveData.setFlag(true, 1);
                    SaveData.save();
                    Widget professionLabel = screen.findWidget(11143);
                    if (professionLabel != null) {
                        // The bubble is anchored at the horizontal center of the top edge of label
                        // 11143, in absolute coordinates.
                        final int offX = professionLabel.totalX() + (professionLabel.getWidth() / 2);
                        final int offY = professionLabel.totalY();
                        TextBubble tip = new TextBubble(1);
                        tip.showText("Nhấn đâyCó thể trực tiếp vào thành "
                                , offX, offY, 4);
                        screen.container.showBubble(tip);
                        Widget markVietBun = screen.findWidget(998);
                        if (markVietBun != null) {
                            markVietBun.setFocusable(false);
                        }
                        // Every step is inside a try block whose catch is empty. If any step
                        // throws, all remaining labels are skipped without any error being
                        // reported.
                        screen.getPaginator().setFlag(true, 16);
                    }
                }
            }
            Label role_attr_1 = (Label) screen.findWidget(1);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.name);
            }
            role_attr_1 = (Label) screen.findWidget(3);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.title);
            }
            role_attr_1 = (Label) screen.findWidget(4);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.subtitle);
            }
            role_attr_1 = (Label) screen.findWidget(5);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.level);
            }
            role_attr_1 = (Label) screen.findWidget(6);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.rank);
            }
            role_attr_1 = (Label) screen.findWidget(7);
            if (role_attr_1 != null) {
                role_attr_1.setText(profile.status);
            }
            role_attr_1 = (Label) screen.findWidget(8);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.points);
            }
            Gauge gauge = (Gauge) screen.findWidget(9);
            if (gauge != null) {
                gauge.setValue(profile.getProgress());
            }
            PagedTextView text = (PagedTextView) screen.findWidget(10);
            if (text != null) {
                text.setText(profile.description);
            }
            role_attr_1 = (Label) screen.findWidget(13);
            if (role_attr_1 != null) {
                // An empty relation is shown as "Không".
                role_attr_1.setText(Util.isEmpty(profile.firstRelation)
                        ? "Không" : profile.firstRelation);
            }
            role_attr_1 = (Label) screen.findWidget(14);
            if (role_attr_1 != null) {
                role_attr_1.setText(Util.isEmpty(profile.secondRelation)
                        ? "Không" : profile.secondRelation);
            }
            role_attr_1 = (Label) screen.findWidget(15);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.attackValue);
            }
            role_attr_1 = (Label) screen.findWidget(16);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.defenseValue);
            }
            role_attr_1 = (Label) screen.findWidget(17);
            if (role_attr_1 != null) {
                role_attr_1.setText("" + profile.speedValue);
            }
            // Only the owner can use these buttons.
            boolean setted = profile.ownerId == AccountManager
                    .getPlayerId();
            Widget btn = (Label) screen.findWidget(11140);
            if (btn != null)
                btn.setFocusable(setted);
            btn = (Label) screen.findWidget(11141);
            if (btn != null)
                btn.setFocusable(setted);
            btn = (Label) screen.findWidget(11142);
            if (btn != null)
                btn.setFocusable(setted);

        } catch (Exception ex) {
        }
    }

    /**
     * Refreshes the nation panel for the selected tab. With forceupadte the tab's page
     * is swapped into the container first, and created when it is missing.
     */
    public static void bindSummary(MenuScreen ms, Nation national, boolean forceupadte) {
        if (ms == null) {
            return;
        }
        try {
            Group g = ms.container;
            if (forceupadte) {
                // The five tab pages are all detached before one is attached again, so only the
                // selected page stays in the container. The false argument is passed on to
                // removeChild unchanged.
                g.removeChild(ms.findWidget(7401), false);
                g.removeChild(ms.findWidget(7901), false);
                g.removeChild(ms.findWidget(7501), false);
                g.removeChild(ms.findWidget(7701), false);
                g.removeChild(ms.findWidget(10509), false);
            }
            ScrollList nav = ms.findList(7402);
            int view = 7403;
            // With no nav list or no selected entry, the view falls back to 7403, the general
            // page.
            if (nav != null && nav.selected != null) {
                view = nav.selected.getIndex();
            }
            if (forceupadte) {
                switch (view) {
                    case 7403:
                        g.addChild(ms.findWidget(7401));
                        break;
                    case 7405:
                        Widget target = ms.findWidget(7701);

                        if (target == null) {
                            // If the page for this tab has not been built yet, the matching screen
                            // is created and passed to fireItemAction. The page is then expected
                            // to be found by its id. Cases 7403, 7405, 7404 and 7407 look the id
                            // up again right away. Case 7406 stores the new lookup in target
                            // first.
                            MenuScreen tmp = MenuScreen.createScreen(77);
                            ms.fireItemAction(tmp);
                        }
                        g.addChild(ms.findWidget(7701));
                        break;
                    case 7404:
                        target = ms.findWidget(7501);
                        if (target == null) {
                            MenuScreen tmp = MenuScreen.createScreen(75);
                            ms.fireItemAction(tmp);
                        }
                        g.addChild(ms.findWidget(7501));
                        break;
                    case 7407:
                        target = ms.findWidget(7901);
                        if (target == null) {
                            MenuScreen tmp = MenuScreen.createScreen(78);
                            ms.fireItemAction(tmp);
                        }
                        g.addChild(ms.findWidget(7901));
                        break;
                    case 7406:
                        target = ms.findWidget(10509);
                        if (target == null) {
                            MenuScreen tmp = MenuScreen.createScreen(105);
                            ms.fireItemAction(tmp);
                            target = ms.findWidget(10509);
                        }
                        g.addChild(target);
                        break;
                }
                // Relayout runs only after a page swap. A plain refresh keeps the current layout.
                g.relayoutAll();
            }

            switch (view) {
                case 7403: {
                    Label label = (Label) ms.findWidget(7408);
                    if (label != null)
                        label.setText(national.name);
                    // Rank is shown one-based.
                    label = (Label) ms.findWidget(7409);
                    if (label != null) {
                        label.setText(GameUtil.fillPlaceholder(
                                Strings.getText(177),
                                new StringBuffer().append(national.rank + 1)
                                        .append("").toString()));
                    }
                    label = (Label) ms.findWidget(7410);
                    if (label != null)
                        label.setText(national.slogan);
                    label = (Label) ms.findWidget(7411);
                    if (label != null)
                        label.setText(national.getIntroOrDefault());
                    label = (Label) ms.findWidget(7412);
                    if (label != null)
                        label.setText(new StringBuffer().append("")
                                .append(national.militaryPower)
                                .toString());
                    label = (Label) ms.findWidget(7413);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.prestige)
                                .append(" / ")
                                .append(national.population)
                                .toString());
                    label = (Label) ms.findWidget(7435);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.levyAverage)
                                .append("")
                                .toString());
                    label = (Label) ms.findWidget(7414);
                    if (label != null)
                        label.setText(new StringBuffer().append("").append(national.level)
                                .toString());
                    label = (Label) ms.findWidget(7415);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.warPercent)
                                .append("%")
                                .toString());
                    label = (Label) ms.findWidget(7451);
                    if (label != null) {
                        // Percentage of the level, rounded half up; any nonzero result shows at least 1.
                        int value = (short) national.warPercent * national.level;
                        if (value >= 100) {
                            // When value is at least 100, the "!= 0" test can never change the
                            // result, because a remainder of at least 50 is never zero. Rounding
                            // is half up, so a remainder of 49 rounds down.
                            if ((value % 100) >= 50 && (value % 100) != 0)
                                value = (value / 100) + 1;
                            else
                                value /= 100;
                        } else if (value != 0)
                            value = 1;
                        label.setText(String.valueOf(value));
                    }
                    label = (Label) ms.findWidget(7416);
                    if (label != null)
                        label.setText(new StringBuffer().append("")
                                .append(national.attack).toString());
                    label = (Label) ms.findWidget(7417);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.defense)
                                .append("/").append(national.maxDefense)
                                .toString());
                    label = (Label) ms.findWidget(7450);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.fortune)
                                .append("").toString());
                    label = (Label) ms.findWidget(7418);
                    if (label != null)
                        label.setText(new StringBuffer().append("")
                                .append(national.generalCount)
                                .toString());
                    label = (Label) ms.findWidget(7420);
                    if (label != null)
                        label.setText(new StringBuffer().append(national.taxRate)
                                .append("%").toString());

                    label = (Label) ms.findWidget(7421);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.stoneAttackBonus, 1));
                    }
                    label = (Label) ms.findWidget(7422);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.stoneDefenseBonus, 1));
                    }
                    label = (Label) ms.findWidget(7423);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.normalAttackBonus, 1));
                    }
                    label = (Label) ms.findWidget(7448);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.normalDefenseBonus, 1));
                    }
                    label = (Label) ms.findWidget(7424);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.cavalryAttackBonus, 1));
                    }
                    label = (Label) ms.findWidget(7425);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.cavalryDefenseBonus, 1));
                    }
                    label = (Label) ms.findWidget(7426);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.rangedAttackBonus, 1));
                    }
                    label = (Label) ms.findWidget(7427);
                    if (label != null) {
                        label.setText(Util.formatNumber(national.rangedDefenseBonus, 1));
                    }
                    PagedTextView text = (PagedTextView) ms.findWidget(7428);
                    if (text != null) {
                        text.setText(national.declaration);
                    }
                    label = (Label) ms.findWidget(7429);
                    if (label != null) {
                        label.setFocusable(national.canDeclare((MapItem) AccountManager.player));
                    }
                    label = (Label) ms.findWidget(7431);
                    if (label != null) {
                        // Only the nation's leader gets the G.Nhập text and command 7447 on label
                        // 7431. For anyone else the label keeps its earlier text and command.
                        boolean tempbo = national.leaderId == AccountManager.player
                                .getId();
                        if (tempbo) {
                            label.setText("G.Nhập");
                            label.setCommand(7447);
                        }
                    }
                    break;
                }
                case 7405:
                    bindList(ms, national, forceupadte);
                    break;
                case 7404:
                    bindRows(ms, national);
                    break;
                case 7407:
                    updateDetails(ms, national, forceupadte);
                    break;
                case 7406:
                    bindEntries(ms, national);
                    break;
            }
            if (nav != null) {
                // The nav selection is set again to the shown view, so the highlight matches the
                // page even after the fallback to 7403.
                nav.setSelected(nav.getChildByKind(view));
            }
        } catch (Exception ex) {
        }
    }

    private static void bindEntries(MenuScreen ms, Nation national) {
        if (ms == null || national == null) {
            return;
        }
        Player2 player = AccountManager.player;

        Label label = (Label) ms.findWidget(10503);
        if (label != null)
            label.setFocusable(national.canEnroll(player));

        ScrollList entrylist = ms.findList(10504);
        if (entrylist == null)
            return;
        entrylist.clearItems();

        Group g = (Group) ms.findWidget(10505);
        if (g == null) {
            return;
        }

        // Each alliance entry is an int array that is taken to hold at least two values: data[0]
        // is a building code and data[1] is a count, shown as "name(count)". Null entries are
        // skipped.
        for (int i = 0; i < national.alliances.size(); i++) {
            int[] data = (int[]) national.alliances.elementAt(i);
            if (data == null) {
                continue;
            }
            // Every row is a copy of template 10505 that carries its own data. The template itself
            // is never added to the list.
            Group filter = (Group) g.copy();
            filter.setData(data);

            if ((label = (Label) filter
                    .getChildByKind(10507)) != null) {
                label.setText(new StringBuffer().append(
                        GameTables
                                .getBuildingShortName(data[0])).append("(")
                        .append(data[1]).append(")").toString());
            }
            if ((label = (Label) filter
                    .getChildByKind(10508)) != null) {
                label.setFocusable(national.canEdit(player));
            }
            entrylist.addChild(filter);
        }
        entrylist.relayoutAll();
        // When nothing is selected after the rebuild, the list is set to index 0.
        if (entrylist.selected == null) {
            entrylist.setMinWidth(0);
        }

        label = (Label) ms.findWidget(10506);
        if (label != null) {
            label.setText(GameUtil.fillPlaceholder("Điểm n.vụ: %U",
                    new StringBuffer().append(national.questPoints)
                            .append("/").append(national.questPointsMax)
                            .toString()));
        }

    }

    private static void bindRows(MenuScreen ms, Nation national) {
        // The denominator adds defenseCount to the built sites. Example: 3 built and 2 defense
        // give "3/5".
        int earned = national.countBuiltSites();
        int defend = national.defenseCount + earned;

        Player2 player = AccountManager.player;
        ScrollList list = (ScrollList) ms.findWidget(7504);
        ClipPanel item = (ClipPanel) ms
                .findWidget(7505);
        if (list != null && item != null) {
            // The scroll offset is saved before the list is reset, and scrollBy with the negative
            // of that offset is applied after the relayout. This keeps the view where it was
            // across the rebuild.
            int nHeight = 0;
            if (list.getViewport() != null) {
                nHeight = list.getViewport().getOffsetY();
            }
            list.resetItems();

            ClipPanel row;
            for (int i = 0; i < national.buildingCount(); i++) {
                int flag = national.getBuildingValue(i, 0);
                int state = national.getBuildingValue(i, 1);
                boolean elect = Nation.canElect(flag, state);
                row = (ClipPanel) item.copy();
                Label label = (Label) row.getChildByKind(7506);
                if (label != null) {
                    label.setTitle(Nation.describeFlag(flag, state));
                }
                label = (Label) row
                        .getChildByKind(7507);
                if (label != null) {
                    label.setFocusable(elect && national.canOperate(player));
                }
                label = (Label) row.getChildByKind(7508);
                if (label != null) {
                    // A state of zero or less shows text 142. Any other state shows text 140.
                    if (state <= 0) {
                        label.setText(Strings.getText(142));
                    } else {
                        label.setText(Strings.getText(140));
                    }
                    label.setFocusable(national.canFight(player));
                }
                list.addChild(row);
            }
            list.relayoutAll();
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            list.scrollBy(0, -nHeight);
        }
        Label label = (Label) ms.findWidget(7502);
        if (label != null) {
            label.setText(new StringBuffer().append(national.generalCount)
                    .append("").toString());
        }

        label = (Label) ms.findWidget(7503);
        if (label != null) {
            label.setText(new StringBuffer().append(earned).append("/")
                    .append(defend).toString());
        }
    }

    public static void bindDetail(MenuScreen ms, Nation national) {
        if (national == null) {
            return;
        }

        try {
            ScrollList list = ms.findList(7602);
            if (list == null) {
                return;
            }
            Group acceptSign = (Group) ms.findWidget(7603);
            if (acceptSign == null) {
                return;
            }

            Group applySign = (Group) ms.findWidget(7604);
            if (applySign == null) {
                return;
            }
            Group itembg = (Group) ms
                    .findWidget(7605);

            if (itembg == null) {
                return;
            }

            int nHeight = 0;
            if (list.getViewport() != null) {
                nHeight = list.getViewport().getOffsetY();
            }

            list.clearItems();
            // The list order is: header 7603, request rows, header 7604, invitation rows. The
            // header groups are reused as they are, not copied.
            list.addChild(acceptSign);

            bindItems(ms, list, itembg, national.requests, national);
            list.addChild(applySign);
            bindItems(ms, list, itembg, national.invitations, national);
            list.relayoutAll();
            if (list.selected == null) {
                list.setMinWidth(0);
            }
            list.scrollBy(0, -nHeight);

        } catch (Exception ex) {
        }
    }

    private static void bindItems(MenuScreen ms, ScrollList list, Group row, Vector data, Nation nation) {
        Player2 player = AccountManager.player;
        byte navtype = ms.kind;
        for (int i = 0; data != null && i < data.size(); i++) {
            Role r = (Role) data.elementAt(i);
            if (r == null) {
                continue;
            }
            Quest3 qst = r.getTarget();
            if (qst == null) {
                continue;
            }
            // In edit mode, quests already flagged for the player are left out.
            if (navtype == 2
                    && nation.editable) {
                if (Quest3.isFlagSet(player, qst.getId()))
                    continue;
            }

            Group filter = (Group) row.copy();
            filter.setData(r);
            Label label = (Label) filter
                    .getChildByKind(7606);
            if (label != null) {
                label.setText(new StringBuffer().append(qst.name).append("(")
                        .append(r.kind).append(")").toString());
            }
            // This line runs even when label 7606 was not found, so the row template must contain
            // a child of kind 7606 whenever counter is 76.
            if (ms.counter == 76) {
                label.setFlag(qst.getStatus(player), 1024);
            }

            label = (Label) filter
                    .getChildByKind(7607);
            if (label != null) {
                label.setText(r.describeLimit());
            }
            label = (Label) filter
                    .getChildByKind(7608);
            if (label != null) {
                label.setData(r);
                if (navtype == 2
                        && nation.editable) {
                    label.setText("Thao tác");
                } else {
                    label.setText("Xem");
                }
            }
            list.addChild(filter);
        }
    }

    public static void bindList(MenuScreen screen, Nation nation, boolean manual) {
        if (nation == null) {
            return;
        }
        // Tier 3 switches which header line is enabled and which row template is used.
        boolean first = nation.tier == 3;
        ClipPanel row = null;
        if (manual) {
            Widget tmp = (ClipPanel) screen
                    .findWidget(7716);
            if (tmp != null) {
                tmp.setFocusable(!first);
            }
            tmp = (ClipPanel) screen
                    .findWidget(7717);
            if (tmp != null) {
                tmp.setFocusable(first);
            }

            if (first) {
                row = (ClipPanel) screen
                        .findWidget(7704);
            } else {
                row = (ClipPanel) screen
                        .findWidget(7703);
            }
        }
        ScrollList scoller = (ScrollList) screen
                .findWidget(7702);
        if (scoller == null) {
            return;
        }

        // row stays null unless manual is set, so the row template is then set to null.
        scoller.setRowTemplate(row);

        Paginator pager = screen.getPaginator();
        if (pager == null) {
            return;
        }

        // The pager total is the number of child rows already present, not the member count. Rows
        // past the end of members, and members with flag 64, get null data.
        pager.setTotal(scoller.getChildCount());
        pager.setFlag(false, 4);

        Vector members = nation.members;
        if (members == null)
            return;
        for (int i = 0; i < scoller.getChildCount(); i++) {
            PlayerCharacter data = null;
            if (!Util.isOutOfRange(i, members)) {
                data = (PlayerCharacter) members.elementAt(i);
                // Members with flag 64 are hidden by binding null to their row.
                if (data.hasFlag(64)) {
                    data = null;
                }
            }
            Group entry;
            if ((entry = (Group) scoller.getChild(i)) != null) {
                entry.setData(data);
                bindCharacter(entry, data, -1);
            }
        }

        if (scoller.selected == null) {
            scoller.setMinWidth(0);
        }
        Label l = (Label) screen
                .findWidget(7713);
        if (l != null) {
            l.setText(GameUtil.fillPlaceholder("%U người",
                    new StringBuffer().append(pager.getItemTotal())
                            .append("").toString()));
        }
        l = (Label) screen
                .findWidget(7715);
        if (l != null) {
            String s = "Lọc";
            // A status of zero or less keeps the text "Lọc". A positive status is used directly as
            // an index into rankNames.
            if (nation.status > 0)
                s = GameTables.rankNames[nation.status];
            l.setText(s);
        }

        ScrollList tabs = screen.findList(7724);
        if (tabs != null) {
            // The tab list is set to the nation's tier index.
            tabs.setMinWidth(nation.tier);
        }

        // Without authority the 7721 tab is disabled.
        Widget tab;
        if (!nation.hasAuthority((MapItem) AccountManager.player)) {
            if ((tabs != null)
                    && ((tab = tabs
                            .getChildByKind(7721)) != null)) {
                tab.setFocusable(false);
            }
        }
    }

}
