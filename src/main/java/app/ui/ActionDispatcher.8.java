/*
 * Routes menu button presses to per-screen handlers. The request-style methods react only to
 * action 0: they read the focused widget's index and pass it as a command id to the matching
 * action method. The action method then reads the screen's paginator, and often the selected row
 * of a scroll list, before switching on that id. In several handlers, ids that no case claims go
 * on to handleCommand. A null screen, paginator or required list ends a call with no effect. The
 * delete and kick paths finish by asking the screen to reload with sendAction(122).
 */
package app.ui;
import java.util.Vector;

/**
 * Implements Handler so that the shared instance from getInstance() can be handed to showMenuList
 * as the callback for the reward history menu.
 */
public final class ActionDispatcher implements Handler
{
    /**
     * Shared instance returned by getInstance(), which handleRewardAction passes to showMenuList
     * as the menu's handler.
     */
    private static ActionDispatcher instance;
    
    // =========================================================================
    // Item action
    // =========================================================================

    private static void handleItemAction( MenuScreen screen, int action )
    {
        if ( screen == null )
            return;
        
        // Only action 0, a press on the focused widget, is handled; any other action value returns
        // without effect.
        if ( action == 0 ) {
            // The focused widget's index, not the action value, becomes the command id for the
            // switch below.
            Widget item = screen.getFocusedWidget();
            if ( item == null )
                return;

            int id = item.getIndex();
            Paginator paginator = null;
            
            // The paginator must exist before any id is handled, so a screen without one ignores
            // the press entirely.
            if ( screen != null && ( paginator = screen.getPaginator() ) != null )
            {
                switch ( id )
                {

                case 30057:
                    // Thoát khỏi chiến đấu
                    if ( ConnectionGate.canStart() ) {
                        // Leaving the battle uses the Siege options held by the paginator and ends
                        // the method at once.
                        Siege.leaveBattle( paginator.getOptions() );
                        return;
                    }
                
                    // Reached only when ConnectionGate.canStart() refuses, so the press is dropped
                    // rather than passed on to handleCommand.
                    break;
                    
                default:
                    // Every focused id except 30057 is sent to handleCommand with the data of the
                    // selected row in list 13301, when a row is selected.
                    ScrollList bar = screen.findScrollList( 13301 );
                    if ( bar != null && bar.selected != null ) {
                        // The selected row's data is cast to MapItem, so rows in list 13301 are
                        // expected to carry MapItem objects.
                        MapItem mapper = (MapItem)bar.selected.getData();
                        handleCommand( screen, id, mapper );
                    }
                    
                    break;
                }
            }
        }
     }

     /**
      * Xử lý lệnh
      */
     private static void handleCommandAction( MenuScreen screen, int action )
     {
        
        if ( screen == null )
             return;
        
        // Every action below needs the paginator, so a screen without one ignores all actions,
        // including 121 and 122.
        Paginator paginator = screen.getPaginator();
        if ( paginator == null )
             return;

        // Action 122 rebuilds the troop command with false, whereas ids 13111 and 13112 in
        // handleArmyAction pass true.
        if ( action == 121 ) {
             // Update
             paginator.update();
        } else if ( action == 122 ) {
             // Refresh the troop list
             MenuScreen.updateTroopCommand( screen, false );
        } else if ( action == 0 ) {
             Widget current = screen.getFocusedWidget();
             if ( current == null )
                  return;

             int id = current.getIndex();
                  
             // goPage gets the first chance at the id. When it returns true, the press was
             // consumed as paging and nothing else runs.
             if ( paginator.goPage( id ) )
                  return;
             else {
                  // Labels pick their action by their text
                  if ( current instanceof Label )
                  {
                       // A Label's text is compared with TextTable entries, and a match replaces
                       // the id with an army command. For example, text equal to
                       // TextTable.getText(155) becomes 30063. Labels with other text, and all
                       // non-label widgets, keep their own index.
                       String title = ((Label)current).getText();
                       if ( title.equals( TextTable.getText(79) ) )
                            id = 30051;
                       else if ( title.equals( TextTable.getText(155) ) )
                            id = 30063;
                       else if ( title.equals( TextTable.getText(156) ) )
                            id = 30064;
                       else if ( title.equals( TextTable.getText(154) ) )
                            id = 30062;
                  }

                  // Index 13105 is remapped to 30068, so that press opens the unit info in
                  // handleArmyAction.
                  if ( id == 13105 )
                       id = 30068;
                  
                  // Every id that was not used for paging ends here, and handleArmyAction ignores
                  // screens whose kind is not 131.
                  handleArmyAction( screen, id );
             }
        } 
     }

     /**
      * Xử lý nút lệnh cho màn hình Siege
      */
     public static void handleArmyAction( MenuScreen screen, int action )
     {
        if ( screen == null )
             return;
        
        // Only screens of kind 131 are handled. Any other kind makes the call a no-op, even for
        // ids that would otherwise reach handleCommand.
        if ( screen.getKind() != 131 )
             return;

        // The screen mode is read up front, and only case 30063 uses it to choose between
        // assigning and showing an assignment.
        byte mode = screen.getMode();
        
        Paginator paginator = screen.getPaginator();
        if ( paginator == null )
             return;

        Siege options = paginator.getOptions();
        // section stays null when list 13104 is missing or has no selection. The delete, kick and
        // detail cases check for that, while 30063 and 30068 pass it on as it is.
        ItemList section = null;

        // Load section
        ScrollList bar = screen.findScrollList( 13104 );
        if ( bar != null
        && bar.selected != null )
        {
            section = (ItemList)bar.selected.getData();
        }

        switch ( action )
        {
        case 13111:
        case 13112:
            // Both ids rebuild the troop command with true and end the call here.
            MenuScreen.updateTroopCommand( screen, true );
            return;

        case 30050:
            // Tham gia chiến đấu
            Siege.enlistInBattle( screen, options, paginator.choice );
            return;

        case 30051:
            // Xem và chi tiết quân đội
            if ( section != null && section.entries != null ) {
                // Each entry that lacks a sprite gets one from buildSprite(false) and keeps it.
                // Entries that already have a sprite are left unchanged, so the unit list opened
                // below has one for every non-null entry.
                if ( section.entries != null
                && !section.entries.isEmpty() ) {
                    MapItem mapper = null;
                    for ( int i = 0; i < section.entries.size(); i++ ) {
                        mapper = (MapItem)section.entries.elementAt( i );
                        if ( mapper != null
                        && mapper.getSprite() == null )
                            mapper.setSprite( mapper.buildSprite( false ) );
                    }
                }

                // Entries are copied into an array in list order. An empty entries vector skips
                // the sprite loop but still opens the list with a zero-length array.
                MapItem[] result = new MapItem[section.entries.size()];
                for ( int i = 0; i < section.entries.size(); i++ )
                    result[i] = (MapItem)section.entries.elementAt( i );

                MenuScreen.openUnitList( result, (byte)1 );
                return;
            }

            // Reached when no section is selected or its entries are null; the press is then
            // ignored.
            break;

        case 30058:
            MenuScreen.openTroopManager( screen );
            return;

        case 30062:
            // Deleting needs ConnectionGate.canStart() and a selected section. Otherwise the case
            // returns without any dialog.
            if ( ConnectionGate.canStart()
                 && section != null ) {
                 // Bạn không có quyền trong đội quân
                 if ( !Siege.isCommanderRank( AccountManager.player ) ) {
                      // The player's rank is checked before any confirmation, so a player below
                      // commander rank only sees this notice.
                      MenuScreen.showInfo( "Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội " );
                      return;
                 }
                      
                 // The confirm text is built by fillPlaceholder, which puts the section's current
                 // name in place of the %U marker.
                 byte res = MenuScreen.showConfirm( "Xóa quân đội",
                         GameUtil.fillPlaceholder( "Mi đồng ý xóa quân đội [/c00FF00%U/p] không？", section.currentName() ),
                         3 );
                              
                 // Any confirm result other than 20 goes ahead with the request; a result of 20
                 // ends the case with nothing sent.
                 if ( res != 20 ) {
                      // This path sends -1 with the section's current kind, while the kick path
                      // below sends -3. Local changes happen only if sendWithTimeout reports
                      // success.
                      Packet request = PacketFactory.createSlotRequest( -1, section.currentKind() );
                      if ( PacketFactory.sendWithTimeout( request ) ) {
                           // On success the section is set back to mode 1 and its level is cleared
                           // to -1. The screen is then asked to reload with action 122 before the
                           // success notice shows.
                           section.setMode( 1, true );
                           section.level = -1;
                           // Reload
                           if ( screen != null )
                                screen.sendAction( 122 );

                           MenuScreen.showInfo( "Xóa quân đội thành công" );
                      }
                 }
            }
            
            return;
            
        case 30064:
            // The kick path repeats the delete path's canStart, selection, rank and confirm
            // checks, differing in the request code.
            if ( ConnectionGate.canStart() 
            && section != null ) {
                 // Bạn không có quyền trong đội quân
                 if ( !Siege.isCommanderRank( AccountManager.player ) ) {
                      MenuScreen.showInfo( "Chỉ có Tướng Quân hoặc trên Tướng Quân mới có thể thao tác quân đội " );
                      return;
                 }

                 byte res = MenuScreen.showConfirm( "Kích khỏi quân đội",
                         GameUtil.fillPlaceholder( "Mi đồng ý kích [/c00FF00%U/p] khỏi quân đội không？", section.currentName() ),
                         3 );
                      
                 if ( res != 20 ) {
                      Packet request = PacketFactory.createSlotRequest( -3, section.currentKind() );
                      if ( PacketFactory.sendWithTimeout( request ) ) {
                           // Unlike deletion, a successful kick resets the section's mode but
                           // leaves its level as it was.
                           section.setMode( 1, true );
                           // Reload
                           if ( screen != null )
                                screen.sendAction( 122 );

                           MenuScreen.showInfo( "Thành côngkích khỏi quân đội" );
                      }
                 }
            }

            return;

        case 30063:

            // Mode 0 assigns the selected section to paginator.command, and mode 1 opens the
            // assignment view. Any other mode breaks out with no effect.
            if ( mode == 0 ) {
                 Siege.assignTroop( screen, paginator.command, section );
                 return;
            } else if ( mode == 1 ) {
                 MenuScreen.showAssignment( options, section, screen );
                 return;
            }

            break;
           
        case 30068:
           // section may be null here when list 13104 has no selection; it is passed to
           // showUnitInfo unchanged.
           MenuScreen.showUnitInfo( screen, section );
           return;
            
        default:
            // Các nút lệnh khác
            handleCommand( screen, action, null );
            return;
        }
     }

    /**
     * Xử lý nút lệnh cho màn hình Army Queue
     */
     private static void handleBuildingQueueAction( MenuScreen screen, int action )
     {
        
        if ( screen == null )
             return;

        // Only action 0 is handled: the focused widget's index is forwarded as the building
        // command id.
        if ( action == 0 ) {
            Widget current = screen.getFocusedWidget();
            if ( current == null )
                return;
            
            handleBuildingAction( screen, current.getIndex() );
        }    
    }

    /**
     * Xử lý nút lệnh cho màn hình Building
     */
     public static void handleBuildingAction( MenuScreen screen, int action )
     {
        if ( screen == null )
            return;

        Paginator paginator = screen.getPaginator();
        if ( paginator == null )
            return;

        Siege options = paginator.getOptions();
        // The Siege options are required here, unlike in handleArmyAction, so every building id is
        // ignored when they are missing.
        if ( options == null )
            return;

        int segment = -1;
        
        // Load segment
        ScrollList bar = screen.findScrollList( 13001 );
        if ( bar != null
             && bar.selected != null )
        {
            // The selected widget's index is shifted down by one. For example, index 3 gives
            // segment 2, and index 0 gives -1, the same value as having no selection.
            segment = bar.selected.getIndex() - 1;
        }

        switch ( action )
        {
        // Ids 1 to 12, plus 13009 and 13010, all act on the selected segment rather than on their
        // own value.
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13009:
        case 13010:

            // Chiến đấu trong segment
            if ( options != null ) {
                 // Availability is checked first. For an unavailable segment, the notice names the
                 // side and tower for that segment and the call ends.
                 if ( !options.isTowerAvailable( segment ) ) {
                      MenuScreen.showInfo( GameUtil.fillPlaceholder( "Hiện mi chưa có cách %U", options.getSideName( segment ) + Siege.getTowerName( segment, false ) ) );
                      return;
                 }

                 // While the siege is preparing, the lineup opens for the segment; otherwise the
                 // current battle status is shown.
                 if ( options.isPreparing() )
                      MenuScreen.openBattleLineup( screen, options, segment );
                 else
                      MenuScreen.showBattleStatus( options );
            }
                 
            return;

        case 30057:
            // Unlike handleItemAction, leaving here does not check ConnectionGate.canStart(), and
            // the break ends the method.
            Siege.leaveBattle( options );
            break;
            
        case 30050:
            // Tham gia chiến đấu
            Siege.enlistInBattle( screen, options, segment );
            return;

        case 30055:
            // Cho hiển thị bảng đội hình
            MenuScreen.showTeamSetup( options );
            break;

        case 30056:
            MenuScreen.showBattleMenu( screen );
            return;
            
        case 30069:
            // Opens the troop command for the segment with mode byte 0 and -1. There is no return,
            // so control continues into the default case and handleCommand also receives 30069.
            MenuScreen.openTroopCommand( options, (byte)0, segment, -1 );
            // falls through to the common commands
           
        default:
            // Các nút lệnh khác
            handleCommand( screen, action, null );
            return;
        }
     }

    /**
     * Xử lý nút lệnh cho màn hình Danh trang
     */
     private static void handleHeroAction( MenuScreen screen, int action )
     {
        if ( screen == null )
             return;

        // List 20301 and its selected row must both exist, or every action is ignored before the
        // focused widget is even read.
        ScrollList bar = screen.findScrollList( 20301 );
        if ( bar == null )
            return;
        
        Widget item = bar.selected;
        if ( item == null )
            return;

        // The selected row's data is cast to Player2 and handed to PlayerCharacter.handleAction
        // along with the button index.
        Player2 player = (Player2)item.getData();

        if ( action == 0 ) {
             Widget current = screen.getFocusedWidget();
             if ( current == null )
                  return;
                  
             // Only buttons 11190 and 11191 act; other indexes do nothing and are not forwarded to
             // handleCommand.
             switch ( current.getIndex() )
             {
             case 11190:
             case 11191:
                  PlayerCharacter.handleAction( screen, player, current.getIndex() );
                  break;
             }
        }
     }

    /**
     * Xử lý nút lệnh cho màn hình Character
     */
     private static void handleCharacterRequest( MenuScreen screen, int action )
     {
        if ( screen == null )
            return;
        
        // List 20408 and the current paginator only gate the press; neither is used further in
        // this method.
        ScrollList bar = screen.findScrollList( 20408 );
        if ( bar == null )
            return;
        
        Paginator paginator = (Paginator)screen.getCurrentPaginator();
        if ( paginator == null )
            return;
        
        if ( action == 0 ) {
            Widget current = screen.getFocusedWidget();
            if ( current == null )
                return;

            int id = current.getIndex();
                    
            // When the list's lastIndex equals its index and the focused button is 20414, the
            // press becomes 20409. That opens the member and refills the info, where 20414 alone
            // only refills the info.
            if ( bar.lastIndex == bar.index
            && current.getIndex() == 20414 )
                id = 20409;
                  
            handleCharacterAction( screen, id );
        }
     }

    /**
     * Xử lý nút lệnh cho màn hình Infor nhân vật
     */
     public static void handleCharacterAction( MenuScreen screen, int action )
     {
        if ( screen == null )
             return;

        Paginator paginator = screen.getPaginator();
        if ( paginator == null )
             return;
        
        PlayerCharacter mapper = paginator.getMapper();
        // force records whether a step changed data, so that the paginator is updated and the info
        // refilled once, after the switch.
        boolean force = false;

        switch ( action )
        {

        case 11289:
             // The character to buy is the current index of list 20408, or 0 when that list is
             // missing.
             int id = getPendingCharacterId( screen );

             // A successful purchase sets force and shows the success notice; a failed one leaves
             // force false and shows nothing.
             if ( force = mapper.buyCharacter( id ) )
                 MenuScreen.showInfo( "Đã thành công mua nhân vật, /c00ff00sau khi về danh sách nhân vật có thể dùng nhân vật mới./p" );

             break;

        case 20401:
             PlayerCharacter.openMember( screen, mapper, getPendingCharacterId( screen ) );
             break;

        case 20402:
             // The member to open comes from the current value of control 20402, rather than from
             // the list index used by 20401.
             PlayerCharacter.openMember( screen, mapper, screen.getValue( 20402 ) );
             break;

        case 20404:
             PlayerCharacter.openSubMember( screen, mapper, screen.getValue( 20404 ) );
             break;

        case 20406:
             PlayerCharacter.showSortOption( screen, mapper, screen.getValue( 20406 ) );
             break;

        case 20409:
             // Opens the member for the pending index and then refills the character info, without
             // setting force.
             PlayerCharacter.openMember( screen, mapper, getPendingCharacterId( screen ) );
             MenuScreen.fillCharacterInfo( screen, false );
             break;

        case 20413:
             // force takes the result of loadTitle, so a refresh follows only when it returns
             // true.
             force = mapper.loadTitle();
             break;

        case 20414:
             MenuScreen.fillCharacterInfo( screen, false );
             break;
            
        default:
            // Các nút lệnh khác
            handleCommand( screen, action, null );
            return;
        }

        // Only 11289 and 20413 can set force. The default case returns earlier, so ids sent to
        // handleCommand never trigger this refresh.
        if ( force
        && screen != null )
        {
             paginator.update();
            
             // The info is refilled after the paginator update, so it reflects the refreshed data.
             MenuScreen.fillCharacterInfo( screen, false );
        }
    }

    /**
     * Lấy id nhân vật đang được lựa chọn
     */
     private static int getPendingCharacterId( MenuScreen scr )
     {
        // Returns the scroll index of list 20408, or 0 when the list is absent, so a missing list
        // acts like a choice of index 0.
        ScrollList bar = scr.findScrollList( 20408 );
        if ( bar == null )
            return 0;
        
        return bar.index;
     }

    /** Xử lý nút lệnh cho màn hình thành tựu
     */
     private static void handleAchievementRequest( MenuScreen screen, int action )
     {
        if ( screen == null )
            return;
        
        // The current paginator gates the press, although handleAchievementAction reads
        // getPaginator instead.
        Paginator paginator = (Paginator)screen.getCurrentPaginator();
        if ( paginator == null )
            return;

        if ( action == 0 ) {
            Widget current = screen.getFocusedWidget();
            if ( current == null )
                 return;
                  
            handleAchievementAction( screen, current.getIndex() );
        }
    }
    /**
     * Xử lý nút lệnh màn hình thành tựu
     */
    public static void handleAchievementAction( MenuScreen screen, int action )
    {
        if ( screen == null )
            return;

        Paginator paginator = screen.getPaginator();
        if ( paginator == null )
            return;

        // The selector is not checked for null, and the view switches below change its kind
        // directly.
        Achievement achie = paginator.getSelector();
        
        switch ( action )
        {
            
        case 20602:
            // Switching to kind 1 resets the paginator so paging starts over, then the achievement
            // view is refreshed.
            achie.setKind( (byte)1 );
            // Cập nhật lại
            paginator.reset();
            MenuScreen.refreshAchievement( screen );
            return;

        case 20603:
            // visible works as a one-shot flag: the comparison notice shows on the first switch to
            // kind 2 and is then cleared. Button 20605 shows the same notice on every press.
            if ( achie.visible ) {
                MenuScreen.showInfo( "So sánh thành tựu:  So sánh với người chơi này, bạn vẫn chưa đạt được các thành tựu sau." );
                achie.visible = false;
            }
            
            achie.setKind( (byte)2 );
            // Cập nhật lại
            paginator.reset();
            MenuScreen.refreshAchievement( screen );
            return;

        case 20605:
            MenuScreen.showInfo( "So sánh thành tựu:  So sánh với người chơi này, bạn vẫn chưa đạt được các thành tựu sau." );
            return;

        case 20607:
            {
                // Details come from the selected row of list 20606, whose data is cast to
                // Achievement. A missing list, selection or data ends the call quietly.
                ScrollList bar = screen.findScrollList( 20606 );
                if ( bar == null )
                    return;
                
                Widget item = bar.selected;
                if ( item == null )
                    return;

                Achievement info = (Achievement)item.getData();
                if ( info == null )
                    return;

                // Shows the selected achievement's display name and description, passing 20 and
                // true to the detail view.
                MenuScreen.showAchievementDetail( info.getDisplayName(), info.getDisplayDesc(), 20, true );
                return;
            }
                
        default:
            handleCommand( screen, action, null );
            return;
        }
    }

    /**
     * Xử lý nút lệnh cho màn hình Giải thưởng
     */
     private static void handleRewardRequest( MenuScreen screen, int action )
     {
        if ( screen == null )
            return;
        
        if ( action == 0 ) {
            Widget current = screen.getFocusedWidget();
            if ( current == null )
                  return;
                  
            handleRewardAction( screen, current.getIndex() );
        }
     }

     /**
      * Xử lý nút lệnh cho màn hình Giải thưởng
      */
     public static void handleRewardAction( MenuScreen screen, int action )
     {
        if ( screen == null )
            return;

        // Only screens of kind 209 are handled, and the paginator's decoder must be present before
        // any id is examined.
        if ( screen.getKind() != 209 )
            return;
        
        Paginator paginator = screen.getPaginator();
        if ( paginator == null )
            return;
        
        TrialState mapper = paginator.getDecoder();
        if ( mapper == null )
            return;

        switch ( action )
        {
        // Ids 902 and 903 are forwarded to handleCommand. Unlike the other handlers, unlisted ids
        // are not forwarded: the default case just returns.
        case 902:
        case 903:
             handleCommand( screen, action, null );
             break;

        case 11307:
             // A rank of -3 blocks the trial dialog and shows a not-yet-time notice instead.
             if ( mapper.rank == -3 )
             {
                  MenuScreen.showInfo( " Chưa tới giờ " );
                  return;
             }
             
             mapper.showTrialDialog( screen, false );
             return;

        case 20902:
        case 20903:
             // Shows the level view and then loads the cached page for this action id, so 20902
             // and 20903 each load their own data.
             MenuScreen.showItemDetailLevel( screen, true );
             paginator.loadCached( action, true );
             return;

        case 20905:
             // With no product, the case breaks and the press has no effect.
             if ( mapper.product != null ) {
                  mapper.product.open();
                  return;
             }

             break;

        case 20908:
             {
                  // The attempt to show is picked by the index of list 20911, or 0 when that list
                  // is absent.
                  int choice = getRewardIndex( screen );
                  // A found attempt is cast to MapItem for showMenu with 17; a missing one ends
                  // the case silently.
                  PlayerCharacter record = mapper != null ? mapper.getAttempt( choice ) : null;
                  if ( record != null )
                       PlayerCharacter.showMenu( screen, (MapItem)record, 17 );
                 
                  return;
             }

        case 20910:
             {
                  int choice = getRewardIndex( screen );
                  // info falls back to an empty string when no attempt exists at that index, so
                  // showInfo still runs, with empty text.
                  String info;
                  PlayerCharacter record;
                  if ( mapper == null )
                       info = "";
                  else if ( ( record = mapper.getAttempt( choice ) ) == null )
                       info = "";
                  else {
                       StringBuffer buff = new StringBuffer();
                       // The winner count is joined with an empty string to make text, then put in
                       // place of the %U marker.
                       buff.append( GameUtil.fillPlaceholder( "Số trúng thưởng: %U\nPhần thưởng: \n", record.winnerCount + "" ) );
                       if ( mapper.buff != null )
                            buff.append( mapper.buff.describeText() + "\n" );

                       // The slot and score amounts here come from the decoder, not the attempt,
                       // and follow the number. For example, slot 3 and score 0 append only "3Lá
                       // ".
                       if ( mapper.slot > 0 )
                            buff.append( mapper.slot + "Lá" + " " );

                       if ( mapper.score > 0 )
                            buff.append( mapper.score + "Bạc" + " " );

                       info = buff.toString();
                  }

                  MenuScreen.showInfo( info );
                  return;
             }
             
        case 21002:
             {
                  ScrollList bar = screen.findScrollList( 21005 );
                  // The history row is the index of list 21005, or 0 when that list is missing.
                  int choice = bar == null ? 0 : bar.index;

                  if ( screen == null
                  || mapper == null )
                      return;

                  paginator = screen.getPaginator();

                  if ( paginator == null )
                      return;

                  // A missing history entry at that index ends the case with nothing shown.
                  PlayerCharacter record = mapper.getHistoryEntry( choice );

                  if ( record == null )
                      return;

                  StringBuffer buff = new StringBuffer();
                  // Here the reward parts come from the history record itself, with the amount
                  // after the word. For example, slot 3 appends "Lá3 ", the reverse order from
                  // case 20910.
                  if( record.buff != null ) 
                      buff.append( record.buff.describeText() + "\n");
             
                  if ( record.slot > 0 )
                       buff.append( "Lá" + record.slot + " " );
            
                  if ( record.score > 0 )
                       buff.append( "Bạc" + record.score + " " );

                  // Nội dung hiển thị
                  Vector v = new Vector();
                  Vector handle = new Vector();

                  // The menu gets a single entry, the text of TextTable.getText(4), with handle
                  // -1.
                  Util.addEntry( v, TextTable.getText(4), handle, -1 );

                  // fillPlaceholders fills the three %U markers in order with the subtitle, the
                  // reward text and the extra info. The menu is shown with this dispatcher as its
                  // handler and byte 37.
                  MenuScreen.showMenuList( GameUtil.fillPlaceholders( "%U\nPhần thưởng: \n%U\nNgười trúng thưởng: %U",
                       new String[] { record.subtitle, buff.toString(), record.extraInfo } ), 
                       Util.toArray( v ), handle, getInstance(), (byte)37, screen );
             
                  return;
             }

        default:
             // Ids not listed are ignored here rather than passed to handleCommand.
             return;
        }
     }


    /**
     * Lấy giá trị rank cho phần thưởng
     */
     private static int getRewardIndex( MenuScreen scr )
     {
        // Returns the scroll index of list 20911, or 0 when the list is absent, so a missing list
        // reads as the first rank.
        ScrollList bar = scr.findScrollList( 20911 );
        if ( bar == null )
            return 0;
        
        return bar.index;
     }

    /**
     * Xử lý nút lệnh cho màn hình Group
     */
     private static void handleGroupAction( MenuScreen screen, int action )
     {
        if ( screen == null )
             return;
        
        // List 20809 and the current paginator must both exist before any press is handled.
        ScrollList bar = screen.findScrollList( 20809 );
        if ( bar == null )
            return;

        Paginator paginator = (Paginator)screen.getCurrentPaginator();
        if ( paginator == null )
            return;

        if ( action == 0 ) {
            Widget current = screen.getFocusedWidget();
            if ( current == null )
                 return;
                  
            int id = current.getIndex();
                  
            // The member data comes from getPaginator, a separate call from the
            // getCurrentPaginator check above.
            Paginator pages = screen.getPaginator();
            if ( screen == null
                 || pages == null )
                 return;

            PlayerCharacter mapper = pages.getMapper();
            switch ( id ) {

            case 20802:
                // The role menu and role options are both driven by the current value of their own
                // control.
                PlayerCharacter.showRoleMenu( screen, mapper, screen.getValue( 20802 ) );
                return;

            case 20804:
                PlayerCharacter.showRoleOptions( screen, mapper, screen.getValue( 20804 ) );
                return;

            case 20805:
                // Cho hiển thị thông tin thành viên
                ScrollList data = screen.findScrollList( 20809 );
                // Opens the member at the index of list 20809, falling back to 0 when the list is
                // not found.
                PlayerCharacter.openSubMember( screen, mapper, data == null ? 0 : data.index );
                return;
                
            case 11304:
                PlayerCharacter.showRecruitDialog( screen );
                return;
                
            default:
                // Every other focused index goes to handleCommand without item data.
                handleCommand( screen, id, null );
                return;
            }
        }
    }

     /**
      * Xử lý nút lệnh cho màn hình Nhiệm vụ
      */
     private static void handleMissionRequest( MenuScreen screen, int action )
     {
        if ( screen == null )
            return;

         // The list here is fetched with getValue(20209) and cast to ScrollList, rather than with
         // findScrollList as in the other handlers.
         ScrollList bar = (ScrollList)screen.getValue( 20209 );
         if ( bar == null )
            return;
        
        Paginator paginator = (Paginator)screen.getCurrentPaginator();
        if ( paginator == null )
            return;

         if ( action == 0 ) {
             Widget current = screen.getFocusedWidget();
             if ( current == null )
                  return;

             // The focused widget's index is passed on as the mission command id.
             handleMissionAction( screen, current.getIndex() );
        }
    }
}
