package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ActionDispatcher implements CommandHandler {

  /**
   * Xử lý lựa chọn trong danh sách 10701.
   */
  private static void applyColorSetting(Screen dim, int code) {
    // Every handler returns silently on a null screen, so callers may pass one without checking.
    if (dim == null)
      return;

    // Tìm danh sách lựa chọn
    GridList gridModeSelection;
    if ((gridModeSelection = dim.findGrid(10701)) == null)
      return;

    // Kiểm tra ô đang chọn
    if (gridModeSelection.selected == null)
      return;

    // Lấy dữ liệu được chọn
    Player2 mSelect;
    if ((mSelect = (Player2) gridModeSelection.selected.getData()) == null)
      return;

    // Lấy id của ô được nhấn
    int idpressed = -1;
    // The id stays -1 unless the event is a click (code 0), so any other code falls through the
    // switch and does nothing.
    if (code == 0) {
      Widget buttonPressed;
      if ((buttonPressed = dim.getCurrentCell()) == null)
        return;

      idpressed = buttonPressed.getId();
    }

    switch (idpressed) {
      case 10705 : {
        byte numStat = mSelect.getRegion();
        byte numSkill = mSelect.getType();
        // The region and type are stored on Game before setCurrentMode runs, so anything that
        // reads these fields sees the new values.
        Game.selectedRegion = numStat;
        Game.selectedType = numSkill;
        Game.setCurrentMode(numStat, numSkill);
        break;
      }
    }
  }

  /**
   * Xử lý lệnh của danh sách 10401.
   */
  private static void dispatchCommand(Screen dim, int code) {
    if (dim == null)
      return;

    // Codes 1 and 50 are handled before the grid lookup, so they still work when list 10401 is
    // missing or has no selection.
    if (code == 1) {
      Screen.showDialog();
      dim.markDirty();
      return;
    }
    else if (code == 50) {
      Screen.fillLeaderboard(dim);
      return;
    }

    // Lấy danh sách hiển thị
    GridList gridListItems;
    if ((gridListItems = dim.findGrid(10401)) == null)
      return;
    if (gridListItems.selected == null)
      return;
    GuildRole role;
    if ((role = (GuildRole) gridListItems.selected.getData()) == null)
      return;

    // Lấy id của ô được nhấn
    int id = -1;
    if (code == 0) {
      Widget widgetMenus;
      if ((widgetMenus = dim.getCurrentCell()) == null)
        return;

      id = widgetMenus.getId();
    }

    switch (id) {
      // Nút chọn
      case 10402 :
        // Modes 100 and 102 forward a command with no screen, then remove the notification whose
        // id is role.value and rebuild the list so the handled entry disappears.
        if (role.mode == 100) {
          handleCommand((Screen) null, 11204, (MapObject) null);
          Game.removeNotificationById(role.value);
          Screen.fillLeaderboard(dim);
          return;
        }
        else if (role.mode == 101) {
          Game.promptEditProfile(true, true);
          return;
        }
        else if (role.mode == 102) {
          handleCommand((Screen) null, 11216, (MapObject) null);
          Game.removeNotificationById(role.value);
          Screen.fillLeaderboard(dim);
          return;
        }

        // Windows of kinds 21 and 14 are closed before the new window is created, so only one
        // detail window stays open.
        Screen.closeWindows(21, 2);
        Screen.closeWindows(14, 2);

        Screen options = Screen.createTimedWindowWithData(
            role.content, role.scope, role.detail, role.note, role.expiry,
            new Integer(role.value));
        // Mode 2 is the default. Roles with mode 6 or 7 override it with 5 or 6 just below, so
        // this call must stay before those checks.
        options.setMode((byte) 2);
        options.setParent(dim);

        // Cập nhật trạng thái
        if (role.mode == 6)
          options.setMode((byte) 5);
        else if (role.mode == 7)
          options.setMode((byte) 6);

        // Flag 512 is set only when the role's mode is outside the range one to three.
        if (Rules.isNotAmongOneToThree(role.mode)) options.setFlag(true,
                                               512);

        break;
    }
  }

  /**
   * Thực hiện vật phẩm được chọn khi nhấn nút 10202.
   */
  private static void handleTimerEnd(Screen dim) {
    if (dim == null)
      return;

    // Tìm danh sách hiển thị
    GridList gridListItems;
    if ((gridListItems = dim.findGrid(10201)) == null)
      return;
    if (gridListItems.selected == null)
      return;
    PayItem buyItem = (PayItem) gridListItems.selected.getData();

    // Tìm ô được nhấn
    Widget butonChange;
    if ((butonChange = dim.getCurrentCell()) == null)
      return;
    int buttonID = butonChange.getId();

    switch (buttonID) {
      case 10202 : {
        // A null item is only rejected once the pressed button is known to be 10202, so other
        // buttons are never blocked by an empty selection.
        if (buyItem == null)
          return;

        buyItem.execute();

        break;
      }
    }
  }

  /**
   * Xử lý màn hình danh sách 7602.
   */
  private static void handleChatMessage(Screen dim, int code) {
    if (dim == null)
      return;

    // Lấy dữ liệu màn hình
    PageBrowser mData;
    if ((mData = dim.getWindowData()) == null)
      return;

    Nation vData = mData.getCacheStore();

    // Code 110 rebinds the lists from the cached store and is handled before the grid lookup.
    if (code == 110) {
      Screen.bindLists(dim, dim.getWindowData().getCacheStore());

      return;
    }

    GridList participantList;
    if ((participantList = dim.findGrid(7602)) == null)
      return;

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell()) == null)
        return;

      if (activePanel.getId() != 7608)
        return;

      Object pointed = participantList.selected.getData();
      byte mode = dim.getMode();
      if (pointed instanceof GuildRole) {
        GuildRole role = (GuildRole) pointed;
        String desc = role.describe();

        // In modes 0 and 1 only the description is shown. In mode 2 the player enters only when
        // the store is open, and otherwise sees the description.
        if (mode == 0 || mode == 1) {
          Screen.createErrorWindow(desc);
          return;
        }
        if (mode == 2) {
          if (vData.open) {
            Nation.tryEnter(role.getKind(), dim);
            return;
          }
          Screen.createErrorWindow(desc);
        }
      }
    }
  }

  /**
   * Xử lý sự kiện của danh sách 9805.
   */
  private static void handleItemAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser mData;
    if ((mData = dim.getWindowData( )) == null)
      return;

    Nation v;
    if ((v = mData.getCacheStore( )) == null)
      return;

    // Code 1 does not return. The grid lookup below still runs, but nothing else happens because
    // code is not 0.
    if (code == 1) {
      // Báo cho màn hình cha
      Screen windowParent = dim.getParent( );
      if (windowParent != null)
        windowParent.handleEvent(50);

      // The parent is told with event 50 before the store is reset.
      v.reset( );
      dim.markDirty( );
    }

    GridList participantList;
    if ((participantList = dim.findGrid(9805)) == null)
      return;

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell())== null)
        return;

      int buttonCode = activePanel.getId( );
      // Restricted buttons are dropped here, so handleMenuAction can also be called directly
      // without this check.
      if (mData.isRestricted(buttonCode))
        return;

      handleMenuAction(buttonCode, dim);
    }
  }

  /**
   * Thực hiện lệnh của danh sách 9805.
   */
  public static final void handleMenuAction(int code, Screen select) {
    if (select == null)
      return;

    PageBrowser browser;
    if ((browser = select.getWindowData( )) == null)
      return;

    Nation v;
    if ((v = browser.getCacheStore( )) == null)
      return;

    switch (code) {
      case 9802 :
        Nation.assignDelegate(browser.pageSize, v);
        return;

      case 9803 :
        Screen.createErrorWindow("Chức năng đang nghiên cứu!");
        return;

      case 9804 :
        Screen.createErrorWindow("Chức năng đang nghiên cứu!");
        break;

      case 9807 :
        GridList participantList;
        if ((participantList = select.findGrid(9805)) == null)
          return;

        // Lấy người chơi được chọn
        MapObject selectedPlayer;
        if ((selectedPlayer = (Player2) participantList.selected
            .getData( )) == null)
          return;

        // Button 9807 toggles the selected player in officials, keyed by object id. Selecting the
        // same player twice adds them and then removes them.
        if (v.isMemberOf(selectedPlayer)) {
          // Xóa khỏi danh sách.
          v.officials
              .remove(new Integer(selectedPlayer.getObjectId( )));

          // The first page is reshown after either change so the list matches officials.
          browser.showFirstPage( );
          return;
        }

        // Thêm vào danh sách
        v.officials.put(new Integer(selectedPlayer
            .getObjectId( )), selectedPlayer);

        browser.showFirstPage( );
        return;
    }
  }

  /**
   * Xử lý sự kiện của danh sách nhiệm vụ 9701.
   */
  private static void handleQuestAction(Screen dim, int code) {
    if (dim == null)
      return;

    Nation noticeData;
    if ((noticeData = dim
        .getWindowData( ).getCacheStore( )) == null)
      return;

    GridList participantList;
    if ((participantList = dim.findGrid(9701)) == null)
      return;

    if (code == 1) {
      // Hỏi xác nhận khi nhiệm vụ đã thay đổi
      if (!noticeData.missionsUnchanged( )) {
        byte reps = Screen.createInputWindow(
            "Báo",
            "Nhiệm vụ mi chọn và trước thao tác không giống, có thông báo nhiệm vụ không?",
            3);
        if (reps == 10) {
          handleQuestUpdate(9709, dim);
        }
      }

      if (noticeData.hasFlag(2048)) {
        // Flag 2048 is cleared before the missions load, so the reload and parent event 118 happen
        // once per flag set. Without the flag, recruitCount resets to the page size.
        noticeData.setFlag(false, 2048);

        Nation.loadMissions(noticeData);

        if (dim.getParent( ) != null) {
          dim.getParent( ).handleEvent(118);
        }
      }
      else
        noticeData.recruitCount = dim.getWindowData( ).pageSize;

      dim.markDirty( );
      return;
    }
    else if (code == 50) {
      GuildRole describe;
      if ((describe = (GuildRole) participantList.selected.getData( ))!= null) {
        Hashtable membersList = noticeData.officials;
        // The role takes the member count, and content becomes the names joined with a trailing
        // ";". Two members A and B give "A;B;", and an empty table gives "".
        describe.value = membersList.size( );
        String desc = "";
        MapObject landName;
        // Nối tên các thành viên, ngăn cách bởi ";"
        for (Enumeration e = membersList.keys( ); e.hasMoreElements( );) {
          if ((landName = (MapObject) membersList.get((Integer) e
              .nextElement( ))) != null)
            desc += landName.getName( ) + ";";
        }
        describe.content = desc;
      }
      Screen.fillItems(dim);
    }

    else if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell( )) == null)
        return;

      int activePanelId = activePanel.getId( );
      handleQuestUpdate(activePanelId, dim);
    }
  }

  /**
   * Thực hiện lệnh của danh sách nhiệm vụ 9701.
   */
  public static final void handleQuestUpdate(int code, Screen select) {
    if (select == null)
      return;

    PageBrowser browser;
    if ((browser = select.getWindowData( )) == null)
      return;

    Nation v;
    if ((v = browser.getCacheStore( )) == null)
      return;

    GridList participantList;
    if ((participantList = select.findGrid(9701)) == null)
      return;

    GuildRole data = null;

    switch (code) {
      case 9709 :
        Nation.commandMissions(browser.mode, v);
        return;

      case 9714 :
        if ((data = (GuildRole) participantList.selected
            .getData( )) != null) {
          Screen.createErrorWindow(data.describe( ));
          return;
        }
        break;

      case 9715 :
        if ((data = (GuildRole) participantList.selected
            .getData( )) != null) {
          // recruitCount moves by the role's mode in step with flag 1. With mode 3 and a count of
          // 5, checking gives 8 and unchecking gives 5 again, so the total stays balanced over
          // repeated toggles.
          boolean flag = data.isFlagSet(1);
          byte recruits = data.mode;

          if (flag)
            v.recruitCount -= recruits;
          else
            v.recruitCount += recruits;

          data.setFlagged(!flag, 1);

          Screen.fillItems(select);
          return;
        }
        break;

      case 9716 :
        if ((data = (GuildRole) participantList.selected
            .getData( )) != null) {
          Screen.sendMessage(v, select, data.getKind( ).getEffectText( ),
              data.capacity);
        }
        break;

      default :
        break;
    }
  }

  /**
   * Xử lý thao tác cho hành trang.
   */
  public static void handleInventoryAction(Screen dim, int code, ActionForm c) {
    if (dim == null)
      return;

    int current = dim.getMode( );

    if (code == 1) {
      dim.markDirty( );

      if (c != null) {
        c.showAsCurrent( );
      }

      return;
    }
    else if (code == 50) {
      Screen.connectToServerFlag(dim, true);
      return;
    }

    GridList buttons;
    if ((buttons = (GridList) dim
        .getCell(34)) == null)
      return;

    Item3 selectedItem;

    if (code == 0) {
      Widget selectedWidget;
      if ((selectedWidget = dim.getCurrentCell( )) == null)
        return;

      selectedItem = (Item3) buttons.selected.getData( );
      switch (selectedWidget.getId( )) {
        case 11150 :
        case 11151 :

          // In mode 2 the selected item goes to the waiting form instead, even when it is null.
          if (current == 2) {
            if (c != null) {
              dim.markDirty( );
              c.awaitDraftItem(selectedItem);
              return;
            }
            return;
          }

          Screen screen = dim;
          Item3 require = selectedItem;
          int gridCode = selectedWidget.getId( );

          if (require == null) {
            Screen.createErrorWindow("Bạn chưa chọn vật phẩm thao tác!");
            return;
          }

          // The action runs only when the screen has exactly 96 children.
          if (screen.getChildCount( ) != 96)
            return;

          switch (gridCode) {
            case 11150 :
              int numItems = require.grade;
              // The count is asked for only when grade is above 1. Cancelling the form breaks out
              // and leaves the item unchanged.
              if (numItems > 1) {
                // Hỏi số lượng khi có nhiều hơn một
                ActionForm quInput;
                Packet quServer;
                if ((quServer = ActionForm
                    .awaitDraft((quInput = ActionForm
                        .createItemCountForm(numItems)))) != null)
                  numItems = quServer.readQuantity( );
                else
                  break;
              }

              // The copy carries the chosen count. With a grade of 10 and an answer of 3, the
              // clone holds 3 and is removed from the parent's pending items before event 117
              // refreshes the parent.
              Item3 clonedItem = require.duplicate( );

              require.copyBase(clonedItem);

              clonedItem.grade = (short) numItems;

              screen.getParent( ).getWindowData( )
              .removePendingItem(clonedItem);
              screen.getParent( ).handleEvent(117);
              screen.markDirty( );

              break;

            case 11151 :
              ShopItem.showTradeInfo(screen, require);
              break;
          }
          break;
      }
    }
  }

  /**
   * Xử lý hành trang.
   */
  private static void handleStorageAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser storeData;
    if ((storeData = dim.getWindowData( )) == null)
      return;

    Player4 v;
    if ((v = storeData.getPlayer( )) == null)
      return;

    if (code == 1) {
      dim.markDirty( );

      // Chỉ áp dụng cho người chơi hiện tại
      if (v == Game.player) {
        v.inventory.clear( );

        v.inventory.reload( );
      }

      return;
    }
    else if (code == 50) {
      Screen.refreshValues(dim, false);
      return;
    }

    byte current = dim.getMode( );

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell( )) == null)
        return;

      // Lấy vật phẩm được chọn hiện tại
      Item3 selectedItem = (Item3) activePanel.getData( );

      switch (activePanel.getId( )) {
        case 38 :
          // Sorting is offered only in modes 0 and 4. Other modes show string 82.
          if ((current != 4)
              && (current != 0)) {
            showNotice(dim, Strings.get(82));
            return;
          }

          // Hiển thị menu sắp xếp
          if (Game.player != null) {
            Vector labels = new Vector( );
            Vector commands = new Vector( );
            // The first entry carries command -1, which handleSortAction treats as a no-op.
            MenuList.add(labels, Strings.get(4), commands, -1);
            MenuList.add(labels, "Sắp xếp túi", commands, 38);
            MenuList.add(labels, "Sắp xếp kho", commands, 11194);
            Screen.createListWindow(MenuList.toArray(labels), commands, 120,
                getInstance( ), (byte) 48, dim);
          }
          return;

        case 11316 :
          // Button 11316 toggles flag 8192 and then redraws the values.
          boolean flag = dim.hasFlag(8192);
          if (flag) {
            dim.setFlag(false, 8192);
          }
          else {
            dim.setFlag(true, 8192);
          }

          Screen.refreshValues(dim, false);
          return;

        default :
          GridList itemsGrid;
          if ((itemsGrid = activePanel.getGrid( )) == null)
            return;

          if (selectedItem == null)
            return;

          switch (itemsGrid.getId( )) {
            case 34 :
            case 9502 :
              showOperations(dim, selectedItem, dim.getMode( ), Strings.get(116));
              Screen.showItemDetail(dim, itemsGrid.selected);
              break;
          }
          break;
      }
    }
  }

  /**
   * Xử lý menu sắp xếp hành trang.
   */
  private static void handleSortAction(Screen dim, int code) {
    if (dim == null)
      return;

    switch (code) {
      case -1 :
        return;

      case 38 :
        showNotice(dim, Strings.get(82));
        return;

      case 11194 :
        if (dim == null)
          break;

        Player4 v = Game.player;
        if ((v == null) || (v.inventory == null))
          break;

        // Mode 4 sends sort type 2. Every other mode sends 1.
        int behavior = 1;
        int current = dim.getMode( );
        if (current == 4)
          behavior = 2;

        // The inventory is cleared before the request is sent, so a failed send or an error reply
        // leaves it empty until it is loaded again.
        v.inventory.clear( );

        // Gửi yêu cầu sắp xếp
        Packet sortMessage = new Packet(12026);
        sortMessage.setType((byte) behavior);

        Packet sortAnswer;
        if (PacketFactory.sendSimple(sortMessage))
          if ((sortAnswer = PacketFactory.getCurrentRequest( )) != null) {
            // Mã lỗi khác 0 thì hiện thông báo của server
            byte err;
            // The reply starts with an error byte. When that byte is not 0, the server's message
            // follows and the item list is skipped.
            if ((err = sortAnswer.readByte( )) != 0) {
              Screen.createErrorWindow(sortAnswer.readString( ));
              break;
            }

            if (current == 4)
              v.inventory.reload( );

            // Số vật phẩm
            int num = sortAnswer.readByte( );

            Vector items = new Vector( );

            for (int i = 0; i < num; i++)
              items.addElement(Item3.parsePacket(sortAnswer));

            v.inventory.setItems(items);

            Game.applyItems(v.getItemList( ));

            Screen.refreshValues(dim, false);
          }

        break;
    }
  }

  /**
   * Xử lý màn hình chọn server.
   */
  private static void handleEquipmentAction(Screen dim, int code) {
    if (dim == null)
      return;

    // Code 1 leaves the screen through state 5. Code 35 is handled the same way as a click.
    if (code == 1) {
      Game.changeState(5);
      return;
    }
    else if (code == 35)
      code = 0;

    ServerInfo serverSelect = null;

    // Danh sách 21402
    GridList serverCurrentList = dim.findGrid(21402);
    if (serverCurrentList != null)
      if (serverCurrentList.selected != null)
        serverSelect = (ServerInfo) serverCurrentList.selected
            .getData( );

    // Danh sách 21411
    GridList serverBestList;
    ServerInfo serverBestSelect = null;
    if ((serverBestList = dim.findGrid(21411)) != null)
      if (serverBestList.selected != null)
        serverBestSelect = (ServerInfo) serverBestList.selected
            .getData( );

    // Danh sách 21412
    GridList serverOldestList;
    ServerInfo serverOldestSelect = null;
    if ((serverOldestList = dim.findGrid(21412)) != null)
      if (serverOldestList.selected != null)
        serverOldestSelect = (ServerInfo) serverOldestList.selected
            .getData( );

    int id = 0;

    if (code == 0) {
      Widget activePanel;
      if ((activePanel = dim.getCurrentCell( )) == null)
        return;

      id = activePanel.getId( );
    }

    switch (id) {
      case 21403 :
        // Nhóm chỉ có một server thì kết nối thẳng
        if (serverSelect.isSingle( )) {
          if (connectToServer(dim,
              (ServerInfo) serverSelect.getChildren( ).elementAt(0), true)) {
            dim.markDirty( );
          }
          return;
        }

        // Mở hoặc đóng nhóm
        if (!serverSelect.isSelected(serverCurrentList.getSelectedValue( )))
          serverCurrentList.select(serverSelect);
        else
          serverCurrentList.select((Object) null);

        Screen.updateOptions(dim, false);

        return;

      case 21407 :
        if (connectToServer(dim, serverSelect, true)) {
          dim.markDirty( );
        }
        break;

      case 21410 :
        if (connectToServer(dim, ServerInfo.create( ), true)) {
          dim.markDirty( );
          return;
        }
        break;

      case 21414 :
        // The best and oldest lists also connect directly to a single server. Otherwise the group
        // is reset.
        if (serverBestSelect.isSingle( )) {
          if (connectToServer(dim,
              (ServerInfo) serverBestSelect.getChildren( ).elementAt(0), true)) {
            dim.markDirty( );
          }
          return;
        }

        serverBestSelect.reset( );
        return;

      case 21415 :
        if (serverOldestSelect.isSingle( )) {
          if (connectToServer(dim,
              (ServerInfo) serverOldestSelect.getChildren( ).elementAt(0), true)) {
            dim.markDirty( );
          }
          return;
        }

        serverOldestSelect.reset( );
        return;

      default :
        break;
    }
  }

  /**
   * Xử lý sự kiện của danh sách 9201.
   */
  private static void handlePetAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getAttachment( )) == null)
      return;

    Achievement binder;
    if ((binder = img.getBinder( )) == null)
      return;

    GridList li;
    if ((li = dim.findGrid(9201)) == null)
      return;

    // Lấy đối tượng được chọn
    Achievement object = (Achievement) li.selected.getData( );

    if (code == 1) {
      // Code 1 reloads the current data and refills the parent only in mode 1. The screen is
      // redrawn in every case.
      if (img.mode == 1) {
        Achievement.loadCurrent(binder);

        Screen.fillWith(dim.getParent( ));
      }
      dim.markDirty( );
      return;
    }

    Widget currentWidget;
    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( ))== null)
        return;

      int id = currentWidget.getId( );

      if (img.isRestricted(id))
        return;

      switch (id) {
        // Buttons 9207 to 9209 refill the table with no data. Every other id goes to
        // Achievement.handleAction with the selected object.
        case 9207 :
        case 9208 :
        case 9209 :
          Screen.fillTable(dim, (Vector) null, true);
          return;

        default :
          Achievement.handleAction(id, object, dim);
          break;
      }
    }
  }

  /**
   * Xử lý sự kiện của danh sách 9103.
   */
  private static void handleSkillAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getAttachment( )) == null)
      return;

    Achievement binder;
    if ((binder = img.getBinder( )) == null)
      return;

    GridList skillList;
    if ((skillList = dim.findGrid(9103)) == null)
      return;

    // Code 114 reloads the binder from the local player's rank.
    if (code == 114) {
      binder.loadInto(Game.player.getRank( ));

      Screen.fillWith(dim);

      return;
    }

    Widget currentWidget;
    int id = -1;

    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      id = currentWidget.getId( );
    }

    switch (id) {
      case 9101 :
      case 9102 :
        binder.showList(dim);
        return;

      case 9107 :
        // Each row of list 9103 holds an Integer that is used as the slot.
        binder.setSlot(((Integer) skillList.selected.getData( ))
            .intValue( ));

        Screen.refreshScreen(binder, dim);
        break;
    }
  }

  /**
   * Xử lý sự kiện của danh sách 8901.
   */
  private static void handleMapAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getAttachment( )) == null)
      return;

    GridList li;
    if (((li = dim.findGrid(8901)) == null) || (li.selected == null))
      return;

    // Lấy đối tượng được chọn
    Battle selectedGuild = (Battle) li.selected.getData( );

    Widget currentWidget;
    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      int id = currentWidget.getId( );

      if (img.isRestricted(id))
        return;

      Battle.handleAction(id, selectedGuild);
    }
  }

  /**
   * Xử lý sự kiện của danh sách 11201.
   */
  private static void handleGuildAction(Screen dim, int code) {
    if (dim == null)
      return;

    PageBrowser img;
    if ((img = (PageBrowser) dim.getAttachment( )) == null)
      return;

    GridList li;
    if (((li = dim.findGrid(11201)) == null)
        || (li.selected == null))
      return;

    // Lấy đối tượng được chọn
    Guild selectedGuild = (Guild) li.selected.getData( );

    Widget currentWidget;
    if (code == 0) {
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      int id = currentWidget.getId( );

      if (img.isRestricted(id))
        return;

      Guild.handleAction(id, selectedGuild);
    }
  }

  /**
   * Chuyển lệnh của danh sách 9301 tới handleCommand.
   */
  private static void handleTradeAction(Screen dim, int code) {
    if (dim == null)
      return;

    GridList participantList;
    if (((participantList = dim.findGrid(9301)) == null)
        || (participantList.selected == null))
      return;
    MapObject values;
    if ((values = (MapObject) participantList.selected
        .getData( )) == null)
      return;

    if (code == 0) {
      Widget currentWidget;
      if ((currentWidget = dim.getCurrentCell( )) == null)
        return;

      // The pressed widget id is passed as the command, together with the selected object.
      handleCommand(dim, currentWidget.getId( ), values);
    }
  }

  /** Instance dùng chung của handler */
  private static ActionDispatcher box;

}
