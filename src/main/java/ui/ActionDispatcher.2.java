/*
 * Routes menu commands from several screens to actions on items, targets, options, maps, values
 * and mail-style queues, plus pet and hero actions. Each private handler takes a MenuScreen and a
 * command code: code 0 means a widget event, whose source comes from screen.getEventSource() and
 * is dispatched by its own index or its parent list's index, and other codes trigger reloads or
 * page steps directly. The screen's Paginator carries shared state between calls (command, itemId,
 * data, page size, flag bits), as do Game.player and Game.cachedItems. applyPetPanel rebuilds a
 * screen from a template screen and configures its paginator. handleObjectCommand applies hero or
 * pet actions, then asks the screen to load views 112 or 107 according to its outcome.
 */
package ui;

import java.util.Enumeration;
import java.util.Vector;

// Menu action handlers for item, target, option, map, value and attribute commands,
// plus pet and status-frame updates.
public final class ActionDispatcher implements Handler {

    private static ActionDispatcher instance;

    /**
     * Code 116 refreshes all players before the null check, so it works even without a screen.
     * Every other code needs a paginator and list 7302, and only code 0 does anything further.
     */
    private void handleItemCommand(MenuScreen screen, int cmd) {
        if (cmd == 116) {
            MenuScreen.refreshAllPlayers(screen);
            return;
        }
        if (screen == null) {
            return;
        }
        Paginator pg;
        if ((pg = (Paginator) screen.getPaginator()) == null) {
            return;
        }
        ScrollList menu;
        if ((menu = screen.findById(7302)) == null) {
            return;
        }
        // The entry is taken from the row at the list's current index before the firing widget is
        // known. The 7302 and 30008 branches below act on it.
        Unit entry = (Unit) menu.getItemAt(menu.index).getData();
        if (cmd == 0) {
            Widget src;
            if ((src = screen.getEventSource()) == null) {
                return;
            }
            int wid = src.getIndex();
            // A true result from goPage means the widget was a paging control and has been
            // handled, so page buttons never reach the widget checks below.
            if (pg.goPage(wid)) {
                return;
            }
            if (wid == 7301) {
                String grp;
                // The text of widget 7301 decides the action: localized text 19 sends command
                // 11012 and text 17 sends 11013, both for the current player, and any other text
                // opens a choice menu.
                if ((grp = ((Label) src).getLabelText()).equals(Strings.getText(19))) {
                    handleCommand(screen, 11012, Game.player);
                } else if (grp.equals(Strings.getText(17))) {
                    handleCommand(screen, 11013, Game.player);
                } else {
                    MenuScreen tmpScr;
                    ActionDispatcher tmpAd;
                    Vector ids;
                    Vector lbls = new Vector();
                    ids = new Vector();
                    // Builds parallel vectors of ids 0..n-1 and labels, where index 0 gets a fixed
                    // label instead of a mode name. For example, three mode names give ids 0,1,2
                    // with labels fixed, name(1), name(2). The menu opens with no preselection
                    // (-1), type 15 and this dispatcher as its handler.
                    for (int i = 0; i < Rules.nearbyModeNames.length; i++) {
                        ids.addElement(new Integer(i));
                        if (i == 0) {
                            lbls.addElement("Tất cả");
                        } else {
                            lbls.addElement(Rules.getNearbyModeName(i));
                        }
                    }
                    tmpAd = this;
                    tmpScr = screen;
                    MenuScreen.openChoiceMenu(Util.toArray(lbls), ids, -1, tmpAd, (byte) 15, tmpScr);
                }
                return;
            }
            Widget anc;
            if ((anc = src.getParentList()) == null) {
                return;
            }
            int ancWid;
            // The parent list decides the action. Parent 240 refreshes all players. Parent 7302
            // either opens a character view (widget 7304) or updates the info panel and row menu.
            // Parent 30008 forwards the widget index itself as the command.
            if ((ancWid = anc.getIndex()) == 240) {
                MenuScreen.refreshAllPlayers(screen);
            }
            else if (ancWid == 7302) {
                if (wid == 7304) {
                    PlayerCharacter obj;
                    Unit tmpEntry;
                    obj = new PlayerCharacter();
                    tmpEntry = entry;
                    // The character view opens only when the packet update into the fresh
                    // PlayerCharacter succeeds.
                    if (PlayerCharacter.updateCharacterFromPacket(tmpEntry, obj)) {
                        MenuScreen.openCharacter(obj, 0);
                    }
                }
                else {
                    MenuScreen.updateInfoPanel(entry, screen);
                    PlayerCharacter.showMenu(screen, entry, 0);
                }
                return;
            }
            else if (ancWid == 30008) {
                handleCommand(screen, wid, entry);
            }
        }
        return;
    }

    /**
     * Flag 1024 on the screen changes paging and the buyer view. Code 113 only reloads the
     * paginator. The other codes need list 240 to have a selected Label, whose text grp selects
     * the mode used below. Code 0 dispatches a widget event, 19 applies a table operation, 17
     * upgrades a skill and 16 refreshes the status frame.
     */
    private void handleTargetCommand(MenuScreen screen, int cmd) {
        if (screen == null) {
            return;
        }
        boolean skipTarget = screen.hasFlag(1024);
        Paginator pg;
        if ((pg = (Paginator) screen.getPaginator()) == null) {
            return;
        }
        if (cmd == 113) {
            pg.reloadIfDirty();
            return;
        }
        ScrollList menu;
        if ((menu = screen.findById(240)) == null) {
            return;
        }
        Widget target;
        if ((target = menu.selected) == null) {
            return;
        }
        String grp;
        if ((grp = ((Label) target).getLabelText()) == null) {
            return;
        }
        if (cmd == 0) {
            Widget src;
            if ((src = screen.getEventSource()) == null) {
                return;
            }
            int wid = src.getIndex();
            switch (wid) {
            // Buttons 902 and 903 turn the page only when flag 1024 is set and the selected tab is
            // text 62. Otherwise they fall through to the parent-list checks and the section
            // checks further down.
            case 902:
            case 903:
                if (skipTarget && grp.equals(Strings.getText(62))) {
                    pg.goPage(wid);
                    return;
                }
                 break;
            case 4222:
            case 20707:
            case 20708:
                 applyTableOp(screen, cmd);
                return;
            case 6802:
            case 20706:
                 ActionMenu.showDetails(screen);
                return;
            case 6803:
                 applyPetPanel(screen, grp);
                return;
            case 6805:
                 ActionMenu.showSkinMenu(screen, src);
                return;
            case 6807:
                 ActionMenu.showFrameMenu(screen, src);
                return;
            case 15005:
                 ActionMenu.showPaletteMenu(screen, src);
                return;
            default:
                 break;
            }
            ScrollList anc;
            if ((anc = src.getParentList()) != null) {
                int ancWid;
                if ((ancWid = anc.getIndex()) == 240) {
                    // saleList starts as an empty Vector, so tab text 62 or any other tab caches
                    // an empty list. Only a null result from the sell or buy loader stops before
                    // Game.cachedItems is replaced and the screen action runs.
                    Vector saleList = new Vector();
                    String tmp;
                    if ((tmp = ((Label) anc.selected).getLabelText()).equals(Strings.getText(113))) {
                        saleList = Card2.loadSellList();
                    }
                    else if (tmp.equals(Strings.getText(115))) {
                        saleList = Card2.loadBuyList();
                    }
                    else if (tmp.equals(Strings.getText(62))) {
                        pg.command = 62;
                    }
                    if (saleList == null) {
                        return;
                    }
                    Game.cachedItems = saleList;
                    MenuScreen.handleAction(screen, true);
                    return;
                }
                else if (ancWid == 6801) {
                    applyPetPanel(screen, grp);
                    return;
                }
                else if (ancWid == 6818) {
                    pg.setSelection((Selection) null);
                    applyPetPanel(screen, grp);
                    return;
                }
                else if (ancWid == 6825) {
                    MenuScreen.fillDetailFields(screen, false);
                    return;
                }
                else if (ancWid == 6826) {
                    MenuScreen mn = screen;
                    ScrollList split2;
                    Label acBtn;
                    String act;
                    ScrollList chosen;
                    // The action label from list 6826 and the chosen listing from list 6825 must
                    // all be present. Otherwise the event is dropped silently.
                    if ((split2 = screen.findById(6826)) != null && (acBtn = (Label) split2.selected) != null && (act = acBtn.getLabelText()) != null && (chosen = mn.findById(6825)) != null) {
                        Card2 card2;
                        // A missing selection or a row without Card2 data shows a message instead
                        // of acting.
                        if (chosen.selected == null || (card2 = (Card2) chosen.selected.getData()) == null) {
                            MenuScreen.showText("Không có vật phẩm lựa chọn");
                            return;
                        }
                        // Action text 123 claims the listing and text 124 removes it. The screen
                        // is refreshed only when the call reports success.
                        if (act.equals(Strings.getText(123))) {
                            if (Card2.claimListing(card2)) {
                                MenuScreen.handleAction(mn, false);
                                return;
                            }
                        }
                        else if (act.equals(Strings.getText(124)) && Card2.removeListing(card2)) {
                            MenuScreen.handleAction(mn, false);
                        }
                    }
                    return;
                }
            }
            // Fallback when no parent list matched: if neither section 6812 nor 6827 is on the
            // panel, the event goes to the skill upgrade, and only when section 44 is shown.
            // Otherwise it becomes a table operation.
            Section row = (Section) screen.findWidget(6812);
            Section child = (Section) screen.findWidget(6827);
            if (!screen.getPanel().children.contains(row) && !screen.getPanel().children.contains(child)) {
                Section skills = (Section) screen.findWidget(44);
                if (screen.getPanel().children.contains(skills)) {
                    handleSkillUpgrade(screen, cmd);
                    return;
                }
                return;
            }
            applyTableOp(screen, cmd);
            return;
        }
        if (cmd == 19) {
            applyTableOp(screen, cmd);
            return;
        }
        if (cmd == 17) {
            handleSkillUpgrade(screen, cmd);
            return;
        }
        if (cmd == 16) {
            ActionDispatcher.updateStatusFrame(screen);
        }
        return;
    }

    /**
     * Reads the frame string from session packet 17 and writes it into widgets 6802 and 20706 when
     * present. It then refills content by screen type: types 68 and 207 get the report (passing
     * flag 1024), type 150 the item rows and type 151 the form. Any other type only gets the label
     * text.
     */
    public static void updateStatusFrame(MenuScreen screen) {
        Packet dlg;
        if ((dlg = InputDialog.getSessionData(17)) == null) {
            return;
        }
        String frame;
        Widget row;
        frame = dlg.getString();
        row = screen.findWidget(6802);
        if (row != null) {
            row.setText(frame);
        }
        row = screen.findWidget(20706);
        if (row != null) {
            row.setText(frame);
        }
        if (screen.getType() == 68 || screen.getType() == 207) {
            MenuScreen.fillReport(screen, false, screen.hasFlag(1024));
            return;
        }
        if (screen.getType() == 150) {
            MenuScreen.fillItemRows(screen);
            return;
        }
        if (screen.getType() == 151) {
            MenuScreen.fillForm(screen);
        }
        return;
    }

    /**
     * Tab text 115 selects template screen 71 and every other tab selects template 69. With flag
     * 1024, template 69 gets text 168 on its label 6815 before its widgets are taken.
     */
    public static void applyPetPanel(MenuScreen screen, String grp) {
        if (screen == null || grp == null) {
            return;
        }
        Paginator pg;
        if ((pg = (Paginator) screen.getPaginator()) == null) {
            return;
        }
        boolean skipRent = screen.hasFlag(1024);
        MenuScreen source;
        if (grp.equals(Strings.getText(115))) {
            source = MenuScreen.createScreen(71);
        }
        else {
            source = MenuScreen.createScreen(69);
        }
        if (skipRent && source.getType() == 69) {
            Label lbl;
            if ((lbl = (Label) source.findWidget(6815)) != null) {
                lbl.setText(Strings.getText(168));
            }
        }
        // Copy every widget of the template screen except the tab list (240)
        Enumeration widgetKeys = source.getWidgets().keys();
        while (widgetKeys.hasMoreElements()) {
            Integer fk;
            int fid;
            // Keys are Integer widget ids. Skipping id 240 keeps the screen's own tab list in
            // place.
            if ((fid = (fk = (Integer) widgetKeys.nextElement()).intValue()) != 240) {
                screen.addWidget((Widget) source.getWidgets().get(fk));
            }
        }
        Panel2 details;
        // The details panel is 4212, or 20704 when flag 1024 is set and the tab is text 62. Its
        // child count becomes the page size, so a panel with 8 children shows 8 rows per page.
        // Without a panel, the method returns before the buttons are updated.
        details = screen.findById(4212);
        if (skipRent && grp.equals(Strings.getText(62))) {
            details = screen.findById(20704);
        }
        if (details == null) {
            return;
        }
        else {
            pg.setPageSize(details.getChildCount());
            // Each tab configures the paginator differently. Text 62 loads buyer data with command
            // 62 and clears flags 2 and 4. Text 114 uses the selected byte of list 6818 as item id
            // and command 114. Text 115 sets the current list directly and sets flag 2. reset runs
            // afterwards for every tab.
            if (grp.equals(Strings.getText(62))) {
                pg.data = Card2.fetchBuyerData(screen, screen.hasFlag(1024));
                pg.command = 62;
                pg.setFlag(false, 2);
                pg.setFlag(false, 4);
            }
            else if (grp.equals(Strings.getText(114))) {
                ScrollList items;
                if ((items = screen.findById(6818)) == null) {
                    return;
                }
                pg.itemId = ((Byte) items.selected.getData()).byteValue();
                pg.command = 114;
                Label sortLbl;
                // The subtype name goes on label 20703 only when the label carries no data of its
                // own.
                if ((sortLbl = (Label) screen.findWidget(20703)) != null && sortLbl.getData() == null) {
                    sortLbl.setText(Rules.getItemSubtypeName(pg.itemId));
                }
                pg.setFlag(false, 2);
                pg.setFlag(false, 4);
            }
            else if (grp.equals(Strings.getText(115))) {
                ScrollList anc;
                if ((anc = screen.findById(6818)) == null) {
                    return;
                }
                Label sortLbl;
                byte sty;
                sty = (Byte) anc.selected.getData();
                if ((sortLbl = (Label) screen.findWidget(20702)) != null) {
                    // Data stored on label 20702 overrides the subtype selected in list 6818. Its
                    // name is shown, and the first element of getCardsFor for that subtype becomes
                    // the current page source.
                    if (sortLbl.getData() != null) {
                        sty = (Byte) sortLbl.getData();
                        sortLbl.setText(Rules.getItemSubtypeName(((Byte) sortLbl.getData()).byteValue()));
                    }
                    else {
                        sortLbl.setText(Rules.getItemSubtypeName(sty));
                    }
                }
                pg.setCurrent((Vector) Card2.getCardsFor(sty)[0]);
                pg.setFlag(true, 2);
                pg.setFlag(false, 4);
            }
            pg.reset();
        }
        // The button caption is text 120 for tab 115 and text 119 for every other tab.
        if (grp.equals(Strings.getText(115))) {
            MenuScreen.updateButtons(screen, Strings.getText(120));
        }
        else {
            MenuScreen.updateButtons(screen, Strings.getText(119));
        }
        return;
    }

    /**
     * Code 0 reacts only to widget 4. It flips the label's active state and toggles the player
     * option bit that Strings.flags gives for the current row of list 1. For example, if row 2
     * maps to a bit that is set, that bit is cleared. Code 1 sends the full option flags to the
     * server and rebuilds the screen.
     */
    private static void toggleOption(MenuScreen screen, int cmd) {
        if (screen == null) {
            return;
        }
        Player2 plr;
        if ((plr = Game.player) == null) {
            return;
        }
        if (cmd == 0) {
            Widget src;
            if ((src = screen.getEventSource()) == null) {
                return;
            }
            int wid = src.getIndex();
            if (wid != 4) {
                return;
            }
            ScrollList menu;
            if ((menu = screen.findById(1)) == null) {
                return;
            }
            Label lbl = (Label) src;
            lbl.setActive(!lbl.isActive());
            wid = menu.index;
            int bit = Strings.flags[wid];
            if (plr.isOptionSet(bit) == true) {
                plr.clearOption(bit);
            }
            else {
                plr.setOption(bit);
            }
            MenuScreen.applyOptionStates(screen, plr);
        }
        else if (cmd == 1) {
            Packet p;
            p = Network.buildPacket(plr.getOptionFlags());
            Network.send(p);
            screen.rebuild();
        }
        return;
    }

    /**
     * Only code 0 acts, and it needs list 5. Widgets 2 and 3 forward commands without a screen,
     * and widget 4 forwards with one. Buttons 905 and 906 move the list one page and reopen the
     * screen with index -1. The active paginator may be null and is used only by widget 8.
     */
    private static void handleMapCommand(MenuScreen screen, int cmd) {
        if (screen == null) {
            return;
        }
        ScrollList menu;
        if ((menu = screen.findById(5)) == null) {
            return;
        }
        Paginator pg = screen.getActivePaginator();
        if (cmd == 0) {
            Widget src;
            if ((src = screen.getEventSource()) == null) {
                return;
            }
            int wid = src.getIndex();
            switch (wid) {
            case 2:
                 handleCommand((MenuScreen) null, 11219, (Unit) null);
                return;
            case 3:
                 handleCommand((MenuScreen) null, 11242, (Unit) null);
                return;
            case 4:
                 handleCommand(screen, 11241, (Unit) null);
                return;
            case 8:
                Chat msg;
                // Widget 8 carries a Chat message as data. A temporary Unit built from its server
                // id and sender, with the message title as icon name, is shown in a menu together
                // with the message text.
                if ((msg = (Chat) src.getData()) == null) {
                    return;
                }
                if (pg != null) {
                    pg.setMessage(msg);
                }
                Unit u;
                u = new Unit(msg.getServerId(), msg.getSender());
                u.setIconName(msg.getTitle());
                PlayerCharacter.showMenuWithText(screen, u, 1, msg.getText());
                 break;
            case 9:
                 MenuScreen.openWithIndex(screen, -1);
                return;
            case 905:
                 menu.prevPage(true);
                 MenuScreen.openWithIndex(screen, -1);
                return;
            case 906:
                 menu.nextPage(true);
                 MenuScreen.openWithIndex(screen, -1);
                return;
            default:
                 break;
            }
        }
        return;
    }

    /**
     * Needs the active paginator and a selected row in list 6101, whose data is the object acted
     * on. Code 112 removes it from the paginator and code 107 reloads. These are the same numbers
     * handleObjectCommand passes to screen.loadView after a release or a successful action.
     */
    private static void handleValueCommand(MenuScreen screen, int cmd) {
        if (screen == null) {
            return;
        }
        Paginator pg;
        if ((pg = screen.getActivePaginator()) == null) {
            return;
        }
        ScrollList menu;
        Object obj;
        if ((menu = screen.findById(6101)) == null || menu.selected == null) {
            return;
        }
        obj = menu.selected.getData();
        if (cmd == 112) {
            pg.removeObject(obj);
            return;
        }
        if (cmd == 107) {
            pg.reloadIfDirty();
            return;
        }
        if (cmd == 0) {
            Widget src;
            if ((src = screen.getEventSource()) == null) {
                return;
            }
            int wid = src.getIndex();
            Widget anc;
            if (pg.goPage(wid)) {
                return;
            }
            // A parent list 240 is handled as a hire check. Non-Label sources are ignored, and any
            // other Label passes its widget index to handleObjectCommand as the command.
            if ((anc = src.getParentList()) != null && anc.getIndex() == 240) {
                MenuScreen.canHire(screen);
                return;
            }
            if (src instanceof Label == false) {
                return;
            }
            ActionDispatcher.handleObjectCommand(obj, screen, wid);
        }
        return;
    }

    /**
     * Returns false for null. Otherwise obj is typed as Hero or Pet, and anything else leaves both
     * null, so only code 998 has an effect. On success the screen loads view 107; when refresh is
     * set, obj is flagged with bit 64 and view 112 loads. Branches that return true early skip
     * both loads.
     */
    public static boolean handleObjectCommand(Object obj, MenuScreen screen, int cmd) {
        if (obj == null) {
            return false;
        }
        Hero hr = null;
        Pet pet = null;
        boolean ok;
        boolean refresh;
        if (obj instanceof Hero) {
            hr = (Hero) obj;
        }
        else if (obj instanceof Pet) {
            pet = (Pet) obj;
        }
        ok = false;
        refresh = false;
        if (cmd == 998) {
            if (screen != null) {
                screen.loadView(1);
            }
        }
        else if (cmd == 11329) {
            MenuScreen.showText(pet.detailText);
        }
        else if (cmd == 11327) {
            Pet pt2 = pet;
            if (pet != null) {
                Packet p;
                Packet reply;
                // Request 11513 writes petId, quality, the game's activity type and petCode in
                // that order. The reply is a boolean and a text. When the boolean is true, a byte
                // count n, n shorts and three ints follow: a count of 2 means two shorts, then the
                // three ints.
                p = new Packet(11513);
                p.write(pt2.petId);
                p.write(pt2.quality);
                p.write(Game.activityType);
                p.write(pt2.petCode);
                if (Network.sendWithTimeout(p) && (reply = Network.getCurrent()) != null) {
                    boolean resume = reply.readBoolean();
                    String text = reply.getString();
                    if (resume) {
                        short[] skillSnapshot = new short[reply.readByte()];
                        for (int i2 = 0; i2 < skillSnapshot.length; i2++) {
                            skillSnapshot[i2] = reply.readShort();
                        }
                        int v1 = reply.readInt();
                        int v2 = reply.readInt();
                        int v3 = reply.readInt();
                        PetDialogs.showSkillResult(pt2.petId, pt2.quality, skillSnapshot, text, v1, v2, v3, pt2.petCode);
                    }
                    else {
                        MenuScreen.showText(text);
                    }
                }
            }
        }
        else if (cmd == 11328) {
            MenuScreen.showServerScreen(pet);
        }
        else if (cmd == 11131) {
            if (hr != null) {
                ok = Hero.applyAction(hr, (byte) 2);
            }
            else if (pet != null) {
                ok = Game.applyToPet(Game.player, pet.itemIndex, 1, pet, screen);
            }
        }
        else if (cmd == 11132) {
            if (hr != null) {
                ok = Hero.applyAction(hr, (byte) 1);
            }
            else if (pet != null) {
                ok = Game.feedPet(Game.player, pet.itemIndex, pet, screen);
            }
        }
        else if (cmd == 11133) {
            if (hr != null) {
                // For a hero, a successful tryAction (the mode-0 check is passed along) shows the
                // hero and returns at once. For a pet, a paginator filter naming another player
                // assigns the pet to that player with action 5. Otherwise the pet's screen opens
                // only if the pet is usable.
                if (Hero.tryAction(hr, Game.getPlayerId(), screen.getMode() == 0)) {
                    MenuScreen.showHero(hr, screen.getMode(), screen);
                    return true;
                }
            }
            else if (pet != null) {
                Player2 tp = null;
                Paginator pg;
                if ((pg = screen.getActivePaginator()) != null) {
                    tp = pg.getFilter();
                }
                if (tp != null && tp != Game.player) {
                    PlayerCharacter.assignPet(tp, (byte) 5, pet);
                    return true;
                }
                if (Pet.isUsable(pet)) {
                    MenuScreen.openScreen(pet, screen);
                    return true;
                }
            }
        }
        else if (cmd == 11136) {
            if (hr != null) {
                // refresh follows ok here, so a successful hero action also marks the hero and
                // loads view 112.
                refresh = ok = Hero.applyWithScreen(hr, screen);
            }
        }
        else if (cmd == 11134) {
            if (hr != null) {
                // Ask the server to release the hero, then drop it from the player's list
                boolean released;
                // Release fails if access cannot start, the request times out or fails, or there
                // is no player. The member is removed only when found, but the release still
                // counts as done when the hero is not in the list.
                if (!Access.canStart()) {
                    released = false;
                }
                else if (!Network.sendWithTimeout(Network.buildHeroRequest(hr.heroId))) {
                    released = false;
                }
                else {
                    Unit self;
                    if ((self = Game.player) == null) {
                        released = false;
                    }
                    else {
                        Unit member;
                        if ((member = self.findMember(hr.heroId)) != null) {
                            self.removeMember(member);
                        }
                        released = true;
                    }
                }
                ok = released;
            }
            else if (pet != null) {
                ok = Game.releasePet(Game.player, pet.itemIndex);
            }
            // refresh mirrors the release result, so a released hero or pet gets flag 64 and view
            // 112 as well as view 107.
            refresh = ok;
        }
        else if (cmd == 11135) {
            if (pet != null) {
                // Codes 11135, 11137, 11138 and 11139 open pet action 1, 2, 3 and 4 respectively.
                // They never set ok.
                MenuScreen.openPetAction(Game.player, (byte) 1, pet.itemIndex, pet, screen);
            }
        }
        else if (cmd == 11137) {
            if (pet != null) {
                MenuScreen.openPetAction(Game.player, (byte) 2, pet.itemIndex, pet, screen);
            }
        }
        else if (cmd == 11138) {
            if (pet != null) {
                MenuScreen.openPetAction(Game.player, (byte) 3, pet.itemIndex, pet, screen);
            }
        }
        else if (cmd == 11139) {
            if (pet != null) {
                MenuScreen.openPetAction(Game.player, (byte) 4, pet.itemIndex, pet, screen);
            }
        }
        else if (cmd == 11130) {
            if (pet != null) {
                // ok here comes only from the rename check, so a renamable pet triggers view 107
                // without any other change.
                ok = Pet.canBeRenamed(pet);
            }
        }
        else if (cmd == 11263 && pet != null) {
            String bonusText;
            String tier;
            bonusText = "";
            tier = "VIP";
            // Bond level 0 leaves bonusText empty. Level 1 fills the requirement line with "VIP"
            // alone. Higher levels append text 177 filled with the level: level 3 gives "VIP"
            // followed by text 177 holding "3". The dialog fills three placeholders in order:
            // bonusText, pet.exp and pet.petLevel.
            if (pet.getBondLevel() > 0) {
                String bonusText2 = "";
                if (pet.getBondLevel() > 1) {
                    bonusText2 = Formatter.fillPlaceholder(Strings.getText(177), new StringBuffer().append(pet.getBondLevel()).append("").toString());
                }
                bonusText = Formatter.fillPlaceholder("Cần %U mới có thể để trân thú xuất chiến.\n", new StringBuffer().append(tier).append(bonusText2).toString());
            }
            MenuScreen.showInfoDialog("Chi tiết trân thú", Formatter.fillPlaceholders("%U trânt thú exp trưởng thành hiện tại là %U điểm.\nCấp trưởng thành trân thú hiện tại là %U.\nCấp trưởng thành tăng sẽ tự động tăng thuộc tính trân thú.\nTrưởng thành ảnh hưởng tới exp trưởng thành của trân thú, mỗi lần thăng cấp có thể ngẫu nhiên nhận 1~3 điểm exp；Lĩnh Ngộ ảnh hưởng tới tỉ lệ lĩnh ngộ kĩ năng thiên phú của trân thú, kĩ năng thiên phú không thể thông qua Sở Kĩ Năng để học.", new String[] { bonusText, new StringBuffer().append(pet.exp).append("").toString(), new StringBuffer().append(pet.petLevel).append("").toString() }));
        }
        if (refresh) {
            ((Unit) obj).setFlagBit(true, 64);
            if (screen != null) {
                screen.loadView(112);
            }
        }
        if (ok && screen != null) {
            screen.loadView(107);
        }
        return ok;
    }

    /**
     * Needs an active paginator with a non-null MailMessage queue. For code 0, the widget index is
     * forwarded to the message's action handler with a null third argument, and other codes do
     * nothing.
     */
    private static void handleAttributeCommand(MenuScreen screen, int cmd) {
        if (screen == null) {
            return;
        }
        Paginator pg;
        if ((pg = screen.getActivePaginator()) == null) {
            return;
        }
        MailMessage mailCmd;
        if ((mailCmd = pg.getQueue()) == null) {
            return;
        }
        if (cmd == 0) {
            Widget src;
            if ((src = screen.getEventSource()) == null) {
                return;
            }
            int wid = src.getIndex();
            MailMessage tmp = mailCmd;
            MenuScreen tmpScr = screen;
            MailMessage.handleAction(tmpScr, tmp, null, wid);
        }
        return;
    }

}
