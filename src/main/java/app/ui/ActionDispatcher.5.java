/*
 * Turns menu-screen events into game actions. Each apply method takes a MenuScreen and an event
 * code, returns early when the screen, its paginator or the paginator's mail queue is missing, and
 * for code 0 picks a branch from the focused widget's index. The mail compose screen, the mailbox
 * list, the mail main menu, the target selection screen, the event and rank screens and a table
 * screen each have their own method, which calls static helpers on MenuScreen, MailMessage,
 * Quest2, Quest3 and the Packet and PacketFactory pair. Some branches block in
 * FormScreen.waitForForm or in a request and reply exchange before they refresh the screen. The
 * readAction, readArea and readSkill helpers return the data of the selected row in a fixed scroll
 * list.
 */
package app.ui;
import java.util.Vector;

public final class ActionDispatcher implements Handler {
    private static ActionDispatcher instance;

    /**
     * On code 0, maps the focused widget's index to a MailMessage.handle action code. Only index
     * 5508 passes an item: the GameItem held by the parent panel, with code 910. Any code other
     * than 0 does nothing.
     */
    private static void applyDispatch(MenuScreen bx1, int i) {
        GameItem ok0; Widget n4; ScrollList l5;
        MailMessage mail8;  if (bx1 == null) return;
        Paginator ps9;  if ((ps9 = bx1.getPaginator()) == null) return;
         if ((mail8 = ps9.getQueue()) == null) return;
        if (i == 0) {
            Widget n5;
             if ((n5 = bx1.getWidget()) == null) return;
            switch (n5.getIndex()) {
            case 5502:
                MailMessage.handle(bx1, mail8, null, 11083);
                break;
            case 5508:
                // The parent must be a ClipPanel for this cast; a parent without data ends the
                // whole method, so the list check below is skipped too.
                if ((n4 = (ClipPanel)n5.getParent()) == null || n4.getData() == null) return;
                ok0 = (GameItem)n4.getData();
                MailMessage.handle(bx1, mail8, ok0, 910);
                break;
            case 11082:
                MailMessage.handle(bx1, mail8, null, 11082);
                break;
            case 11298:
                MailMessage.handle(bx1, mail8, null, 11298);
                break;
            }
            Widget n6;
             // This check runs after the switch even when a case matched, so a widget inside list
             // 5511 can cause a second handle call. That call uses the selected label's Integer
             // data as the code, so a row holding 11083 leads to handle(..., 11083).
             if ((n6 = n5.getParent()) != null && n6 instanceof ScrollList && n6.getIndex() == 5511) {
                 if ((n4 = (Label)(l5 = (ScrollList)n6).selected) == null) return;
                int i6 = ((Integer)n4.getData()).intValue();
                MailMessage.handle(bx1, mail8, null, i6);
            }
        }
    }

    /**
     * Drives the mail compose screen. Codes 1 and 14 notify and close the screen, 117 places the
     * pending item into the message's attachments, and 0 edits fees, recipient, rewards, text or
     * attachments. Each edit that succeeds calls fillCharacterStats so the screen shows the
     * changed message.
     */
    private static void applyStack(MenuScreen bx1, int i) {
        GameItem ok2; MenuScreen bx3; ScrollList l4; int i5; boolean b6;
        Widget n7; MailMessage mail9;  Paginator ps10;
         if (bx1 == null) return;
         if ((ps10 = bx1.getPaginator()) == null) return;
         if ((mail9 = ps10.getQueue()) == null) return;
        if (i == 1 || i == 14) {
            Notifier.send(AccountManager.player, 1);
            bx1.popScreen();
        } else if (i == 117) {
             if ((ok2 = ps10.getFormatter()) == null) return;
            // The pending item is cleared before it is placed, so it is used up even when no slot
            // takes it.
            ps10.setFormatter((GameItem)null);
            // An item that is already attached is written back at its own index, so it never
            // appears twice.
            if ((i5 = mail9.indexOfAttachment(ok2)) >= 0) {
                mail9.setAttachment(ok2, i5);
                MenuScreen.fillCharacterStats(bx1);
                return;
            }

            // Widget 15 appends the item to the first free slot. Any other widget replaces the
            // slot under list 1's cursor.
            if ((i5 = bx1.getWidget().getIndex()) == 15) {
                GameItem ok6 = ok2;
                MailMessage mail11 = mail9;
                boolean b7 = false;
                // put the item into the first free attachment slot
                if (ok6 != null) {
                    // A missing array is created with three slots. When all three are full, b7
                    // stays false and the screen is not refreshed, e.g. {A, B, C} stays as it is,
                    // while {A, null, B} takes the item at index 1.
                    if (mail11.attachments == null)
                        mail11.attachments = new GameItem[3];
                    for (int i8 = 0; i8 < mail11.attachments.length; i8++) {
                        if (mail11.attachments[i8] != null)
                            continue;
                        mail11.attachments[i8] = ok6;
                        b7 = true;
                        break;
                    }

                }
                b6 = b7;
            } else {
                l4 = bx1.getScrollList(1);
                // The boolean that setAttachment returns decides whether the screen is redrawn.
                b6 = mail9.setAttachment(ok2, l4.index);
            }

            if (b6)
                MenuScreen.fillCharacterStats(bx1);
        } else if (i == 0) {
             if ((n7 = bx1.getWidget()) == null) return;
            i = n7.getIndex();
            bx3 = bx1;
            MailMessage mail10 = mail9;
            i5 = i;
            if (mail10 != null) {
                switch (i5) {
                case 2:
                case 3: {
                    Packet p12;
                    // Cases 2 and 3 share one fee form. It opens only when
                    // ConnectionGate.canStart() allows it, and a null result leaves both fees
                    // unchanged. The replies are read in the order the fields were passed, knb fee
                    // first and silver fee second.
                    if (ConnectionGate.canStart() && (p12 = FormScreen.waitForForm(FormScreen.createLoginForm(mail10.knbFee, mail10.silverFee))) != null) {
                        mail10.knbFee = p12.readInt();
                        mail10.silverFee = p12.readInt();
                        MenuScreen.fillCharacterStats(bx3);
                    }
                    break;
                }
                case 4:
                    MenuScreen.openDetail((byte)1, bx3);
                    break;
                case 5: {
                    Packet p12;
                    // The recipient name is read as a string, then the delivery mode as an int
                    // narrowed to a byte, matching the order of the form's fields.
                    if ((p12 = FormScreen.waitForForm(FormScreen.createRecipientForm(mail10.getPlayerName(), mail10.deliveryMode))) != null) {
                        mail10.setPlayerName(p12.readString());
                        mail10.deliveryMode = (byte)p12.readInt();
                        MenuScreen.fillCharacterStats(bx3);
                    }
                    break;
                }
                case 6:
                    mail10.setPlayerName("");
                    MenuScreen.fillCharacterStats(bx3);
                    break;
                case 7:
                case 8: {
                    Packet p12;
                    // The same pattern as the fee form, gated by ConnectionGate, but for the two
                    // reward amounts.
                    if (ConnectionGate.canStart() && (p12 = FormScreen.waitForForm(FormScreen.createCountryForm(mail10.knbReward, mail10.silverReward))) != null) {
                        mail10.knbReward = p12.readInt();
                        mail10.silverReward = p12.readInt();
                        MenuScreen.fillCharacterStats(bx3);
                    }
                    break;
                }
                case 9: {
                    Packet p12;
                    if ((p12 = FormScreen.waitForForm(FormScreen.createContentForm(mail10.getContent()))) != null) {
                        mail10.setContent(p12.readString());
                        MenuScreen.fillCharacterStats(bx3);
                    }
                    break;
                }
                case 10:
                    MailMessage.handle(bx3, mail10, null, 11085);
                    break;
                case 11:
                case 15:
                    // Widgets 11 and 15 both open the trade window on the current attachments
                    // array, which is null until an item has been added.
                    MenuScreen.openTradeWindow((byte)0, bx3, mail10.attachments);
                    break;
                case 14:
                    // Removes the attachment that matches the row selected in list 1 by nulling
                    // its slot. When that item is not attached, the index is negative and nothing
                    // changes.
                    if ((i5 = mail10.indexOfAttachment((GameItem)(l4 = bx3.getScrollList(1)).selected.getData())) >= 0) {
                        mail10.setAttachment((GameItem)null, i5);
                        MenuScreen.fillCharacterStats(bx3);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Drives the mailbox list. Code 1 posts action 50 to the parent menu before closing;
     * applyMailMenu answers code 50 by calling fillSystemMenu. Code 111 reloads the paginator when
     * it is dirty. Code 0 acts on the mail selected in list 2.
     */
    private static void applyDeck(MenuScreen bx1, int i) {
        MailMessage mail2; MenuScreen bx3; Object o4; Paginator ps5;
         if (bx1 == null) return;
         if ((ps5 = bx1.getPaginator()) == null) return;
        // Unlike the other methods, a null queue does not stop the method here; it only skips the
        // count decrement below.
        mail2 = ps5.getQueue();
        if (i == 1) {
             if ((bx3 = bx1.getParentMenu()) != null)
                bx3.postAction(50);
            bx1.popScreen();
        } else if (i == 111) {
            ps5.reloadIfDirty();
        } else {
            ScrollList l2;
             if ((l2 = bx1.getScrollList(2)) == null) return;
            // The selection is read for every code except 1 and 111, but only code 0 uses it.
            o4 = l2.selected.getData();
            if (i == 0) {
                Widget n11;
                 if ((n11 = bx1.getWidget()) == null) return;
                int i7 = n11.getIndex();
                // Paging buttons are handled by goPage first. The action indices are tested only
                // when goPage returns false.
                if (ps5.goPage(i7))
                    return;
                if (i7 == 10) {
                    // Index 10 receives the selected mail and, when that succeeds, lowers the
                    // queue's count for this paginator's itemId. Index 15 collects every mail on
                    // the current page, and 16 sends a CS mail.
                    if (MailMessage.receiveMail((MailMessage)o4) && mail2 != null)
                        mail2.decrementCount(ps5.itemId);
                } else if (i7 == 15)
                    MailMessage.collectAll(ps5.getCurrentItems(), ps5.itemId);
                else if (i7 == 16)
                    MailMessage.sendCsMail();
            }
        }
    }

    /**
     * Drives the mail main menu. Code 50 rebuilds it with fillSystemMenu. On code 0, widgets 11271
     * to 11278 open a dialog, send a CS mail, or open a letter screen with its own category number
     * (32, 8, 4, 18, 1 or 192) and title.
     */
    private static void applyMailMenu(MenuScreen bx1, int i) {
        MailMessage m4; Paginator ps5; Widget n6;
         if (bx1 == null) return;
         if ((ps5 = bx1.getPaginator()) == null) return;
         if ((m4 = ps5.getQueue()) == null) return;
        if (i == 50) {
            MenuScreen.fillSystemMenu(bx1);
        } else if (i == 0) {
             if ((n6 = bx1.getWidget()) == null) return;
            if ((i = n6.getIndex()) == 11271)
                MenuScreen.openDialog(null, (byte)-1);
            else if (i == 11272)
                MailMessage.sendCsMail();
            else if (i == 11273)
                MenuScreen.openLetterScreen((byte)0, 32, "Thư người chơi", bx1);
            else if (i == 11274)
                MenuScreen.openLetterScreen((byte)0, 8, "Thưởng nhiệm vụ", bx1);
            else if (i == 11275)
                MenuScreen.openLetterScreen((byte)0, 4, "Thư nạp thẻ", bx1);
            else if (i == 11276)
                MenuScreen.openLetterScreen((byte)0, 18, "CS/Thư hệ thống", bx1);
            else if (i == 11277)
                MenuScreen.openLetterScreen((byte)0, 1, "Thư đã gửi", bx1);
            else if (i == 11278)
                MenuScreen.openLetterScreen((byte)0, 192, "Thư trả về/ xác nhận", bx1);
        }
    }

    /**
     * Drives a selection screen whose owner is a Paginator; only codes 0 and 6 act. The owner's
     * config, queue and help menu stay null when there is no owner. The screen's mode picks the
     * handler for the row selected in list 6.
     */
    private static void applyTargetAction(MenuScreen bx1, int i) {
        int i1; GameItem selectedItem; HelpPanel hs5; ScrollList l4;
        Object selectedObj; MailMessage queue; Paginator paginator;
        Widget n;
        Quest2 config;

        if (i == 0 || i == 6) {
            paginator = (Paginator) bx1.getOwner();
            config = null;
            queue = null;
            hs5 = null;
            if (paginator != null) {
                config = paginator.getConfig();
                queue = paginator.getQueue();
                hs5 = paginator.getMenu();
            }
            if ((l4 = bx1.getScrollList(6)) == null) {
                return;
            }
            // Widget 9 stores its own item as the pending item and shows that item's tooltip, then
            // returns without reading the list.
            if ((n = bx1.getWidget()) != null && n.getIndex() == 9 && paginator != null) {
                selectedItem = (GameItem) n.getData();
                paginator.setFormatter(selectedItem);
                selectedItem.showTooltip();
                return;
            }
            selectedObj = l4.selected.getData();
            selectedItem = null;
            if (paginator != null) {
                // The pending item from an earlier widget 9 tap is the one passed to the handlers
                // below.
                selectedItem = paginator.getFormatter();
            }
            byte mode = bx1.getMode();
            switch (mode) {
                // Mode 1 closes the screen before it acts. A row with null data only closes; any
                // other row's data must be an Object[] for handleMenuChoice.
                case 1:
                    bx1.popScreen();
                    if (selectedObj == null) {
                        return;
                    }
                    Quest2.handleMenuChoice(config, (Object[]) selectedObj);
                    return;
                case 2:
                    bx1.popScreen();
                    // Mode 2 treats the row's data as a Quest3 and opens its dialog with mode 3.
                    Quest3 quest = (Quest3) selectedObj;
                    Quest2.openDialog(AccountManager.player, quest, config, (byte)3);
                    return;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                    // Mode 4 also requires ConnectionGate.canStart(). All the listed modes pass
                    // the row's Integer action code and the pending item to
                    // Quest3.handleMenuAction, and the screen closes only when that call returns
                    // true.
                    if (mode == 4 && !ConnectionGate.canStart()) {
                        return;
                    }

                    i1 = ((Integer) selectedObj).intValue();

                    boolean popScreen = Quest3.handleMenuAction(bx1, config, selectedItem, i1, null);

                    if (popScreen) {
                        bx1.popScreen();
                        return;
                    }
                    break;
                case 11:
                    i1 = ((Integer) selectedObj).intValue();
                    // Mode 11 sends the row's code, the queue and the pending item to the mail
                    // handler; mode 15 sends the row's code to HelpPanel.
                    MailMessage.handle(bx1, queue, selectedItem, i1);
                    return;
                case 15:
                    i1 = ((Integer) selectedObj).intValue();
                    HelpPanel.runAction(bx1, hs5, i1);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for the event screen. Code 1 closes the screen and cancels the waiting form, if
     * there is one. Code 110 refills the challenge list. Code 0 passes the focused widget's index
     * to dispatchCommand.
     */
    public static void applyEvent(MenuScreen bx1, int i, FormScreen jr2) {
        Widget n3;
         if (bx1 == null) return;
         if (i == 1) {
            bx1.popScreen();
            if (jr2 != null)
                jr2.cancel();
        } else if (i == 110) {
             MenuScreen.fillChallengeList(bx1);
        }
        else if (i == 0) {
              if ((n3 = bx1.getWidget()) == null) return;
            dispatchCommand(bx1, n3.getIndex(), jr2);
        }
    }

    /**
     * Acts only on screens of type 37 that have a paginator. The index i chooses among quest
     * dialogs, summary tabs, event and task prompts, task completion and rank-tree actions. Most
     * branches end by refreshing the screen through MenuScreen.
     */
    public static void dispatchCommand(MenuScreen bx1, int i, FormScreen jr2) {
        Paginator ps3; int i5, i4;
        if (bx1 == null) return;
        if (bx1.getType() != 37) return;
        if ( (ps3 = bx1.getPaginator()) == null) return;
        // The mode is used only by case 6; later the same variable becomes a loop counter.
        i4 = bx1.getMode();
        switch (i) {
          case 9:
            Quest2.openChildDialog(AccountManager.player, readAction(bx1), null, (byte) 9, bx1);
            MenuScreen.updateMainTask(bx1, false);
            return;
          case 1:
            MenuScreen.updateMainTask(bx1, false);
            return;
          case 6:
            // In mode 1 with a waiting form, the screen closes and the selected quest is handed to
            // that form. Without a form nothing happens. Other modes refresh the main task with
            // true.
            if (i4 == 1) {
              if (jr2 != null) {
                bx1.popScreen();
                jr2.select(readAction(bx1));
              }
              return;
            } MenuScreen.updateMainTask(bx1, true);
            return;
          case 12:
          case 13:
          case 16:
          case 17:
          case 18:
            if (i == 13) {
              // The event list is fetched only once, and flag 1 marks it as loaded. Request 16004
              // returns a count byte followed by that many EventData records. When sending or
              // receiving fails, data becomes null but the flag is still set.
              if (!ps3.hasFlag(1)) {
                Packet p3 = new Packet(16004);
                Vector f5 = null;
                if (PacketFactory.sendWithTimeout(p3)) {
                  p3 = PacketFactory.receive();
                  if (p3 != null) {
                    i5 = p3.readByte();
                    f5 = new Vector();
                    // A count byte of 0 or less gives an empty list.
                    for (i4 = 0; i4 < i5; i4++) f5.addElement(EventData.read(p3));
                  }
                }
                ps3.data = f5;
                ps3.setFlag(true, 1);
              }
            }
            // Tabs 17 and 18 build a Task summary with 1 or 2, and tab 16 reads a rank tree. Tabs
            // 12 and 13 set no summary, and updateMainTask gets true only for tab 12.
            if (i == 17) ps3.setSummary(Task.create((byte) 1));
            if (i == 18) ps3.setSummary(Task.create((byte) 2));
            if (i == 16) ps3.setSummary(RankTree.readTree());
            MenuScreen.showDetail(bx1, true);
            MenuScreen.updateMainTask(bx1, (i == 12));
            return;
          case 8103:
            ScrollList n7 = bx1.getScrollList(8102);
            EventData r6 = null;
            if (n7 != null) {
              Widget w3;
              if ((w3 = n7.selected) != null) {
              r6 = (EventData) w3.getData();
              }
            }
            if (r6 != null) {
              // An event with choices opens its choice screen. Otherwise a prompt lists text 146
              // when the event has an army, or else text 157 when it has a reward, always followed
              // by text 4; an event with a reward and no army gives [157, 4].
              if ((r6.choiceIds).length > 0) {
                EventData.show(r6, bx1);
                return;
              }
              Vector v2 = new Vector();
              if (r6.hasArmy()) {
                v2.addElement(TextTable.getText(146));
              } else if (r6.hasReward()) {
                v2.addElement(TextTable.getText(157));
              } v2.addElement(TextTable.getText(4));
                MenuScreen.showPrompt(r6.title, Util.join(v2), r6, getInstance(), (byte) 7, bx1);
            }
            return;
          case 11029:
            Quest2.openChildDialog(AccountManager.player, readAction(bx1), null, (byte) 14, bx1);
            MenuScreen.updateMainTask(bx1, false);
            return;
          case 11902:
            MenuScreen.setDetailInfo(bx1, readSkill(bx1));
            return;
          case 11903:
            Task a3 = null;
            if ((a3 = readSkill(bx1)) != null) {
              Vector v5 = new Vector();
              // Text 157 is offered only when the task has rewards, and text 4 is always offered;
              // the prompt uses id 52.
              if (a3.rewardCount > 0) {
                v5.addElement(TextTable.getText(157));
              } v5.addElement(TextTable.getText(4));
                MenuScreen.showPrompt(a3.title, Util.join(v5), a3, getInstance(), (byte) 52, bx1);
            }
            return;
          case 11912:
            Task a4 = null;
            if ((a4 = readSkill(bx1)) != null && a4.rewardCount > 0) {
              // Only a task with rewards and state 0 is completed, by sending its id and step. Any
              // other task does nothing.
              if (a4.state == 0) {
                Task.complete(a4.id, a4.step);
                return;
              }
            }
            return;
          case 11023:
          case 11026:
            // The widget index is passed as the action code, with null config and item. When the
            // call returns true, 110 is posted, the code applyEvent answers by refilling the
            // challenge list. For 11023 the selection is read again and its child dialog opens
            // with mode 9.
            if (Quest3.handleMenuAction(bx1, null, null, i, readAction(bx1))) {
              bx1.postAction(110);
              if (i == 11023) {
                Quest2.openChildDialog(AccountManager.player, readAction(bx1), null, (byte) 9, bx1);
                MenuScreen.updateMainTask(bx1, false);
                return;
              }
            }
            return;
          case 11305: {
            MenuScreen me = bx1;
            if (me != null) {
              Widget i_;
              ScrollList sl;
              RankTree r7;
              // Needs a selected rank entry whose itemCount is above 0. Only the first element of
              // its items vector is described.
              if ((sl = me.getScrollList(11303)) != null && (i_ = sl.selected) != null
                  && (r7 = (RankTree) i_.getData()) != null && r7.itemCount > 0) {
                GameItem ok8;
                boolean b9;
                if (r7.items.size()>0) {
                  ok8 = (GameItem) r7.items.elementAt(0);
                } else ok8 = null;
                // True when the selected row is in the upper half: with 6 rows, index 2 < 3 gives
                // true and index 3 gives false. The value is passed to bubble.show.
                b9 = (sl.index)<(sl.getCount()) / 2;
                if (ok8 != null && me.getPopupLayer() != null) {
                  Object o3;
                  // The popup layer's first child must be a TextBubble. The text is wrapped to
                  // getTextWidth(8), and the bubble is then resized to the measured text.
                  if ((o3 = me.getPopupLayer().getChild(0)) == null || !(o3 instanceof TextBubble)) {
                    return;
                  }
                  TextBubble bubble = (TextBubble) o3;
                  String s1 = ok8.describeFor(AccountManager.player, bubble.getTextWidth(8));
                  bubble.show(s1, i_, b9, 2);
                  bubble.setSize(TextBubble.measure(s1));
                }
              }
            }
            return;
          }
          case 11304: {
            RankTree r11 = readArea(bx1);
            MenuScreen me = bx1;
            if (me != null && r11 != null) {
              Vector v3 = new Vector();Vector v1 = new Vector();
              // The prompt pairs text 4 with -1 and, only for an active entry, text 67 with 11313,
              // the value handled by the case below.
              Util.addPair(v3, TextTable.getText(4), v1, -1);
              if (r11.active)
                Util.addPair(v3, TextTable.getText(67), v1, 11313);
              MenuScreen.showPrompt(r11.describe(), Util.join(v3), v1, getInstance(), (byte) 47, me);
            }
            return;
          }
        case 11313: {
            RankTree r12 = readArea(bx1);
            MenuScreen me = bx1;
            if (me != null && r12 != null) {
            Player2 pr5;
            if ((pr5 = AccountManager.player) != null) {
              // Request 11073 carries the entry's score. A negative status short comes with a
              // message that is shown before the method returns. Otherwise, a positive int is
              // followed by a byte: a positive byte selects reward text built from the packet, and
              // any other value selects two ints that are stored as player stats 12 and 13.
              Packet p3 = new Packet(11073);
              p3.writeInt(r12.score);
              if (PacketFactory.sendWithTimeout(p3) &&
            (p3 = PacketFactory.receive()) != null) {
                int i7;
                short s3;
                StringBuffer sb5 = new StringBuffer();
                if ((s3 = p3.readShort()) < 0) {
                  MenuScreen.showText(p3.readString());
                  return;
                }
              if ((i7 = p3.readInt()) > 0) {
                byte b3;
                if ((b3 = p3.readByte()) > 0)
                  sb5.append(PacketFactory.buildRewardText(p3, 2));
                else {
                  int i8 = p3.readInt();
                  int i10 = p3.readInt();
                  pr5.setStat(12, i8);
                  pr5.setStat(13, i10);
                  // Each amount is added to the message only when it is positive, so two zero
                  // amounts leave the text empty.
                  if (i8 > 0)
                    sb5.append(String.valueOf(i8) + "Lá" + "\n");
                  if (i10 > 0)
                    sb5.append(String.valueOf(i10) + "Bạc" + "\n");
                }
              }
              Paginator ps12;
              // The tree is re-read and the login streak refilled even when nothing was awarded;
              // the collected text is then shown, possibly empty.
              if ((ps12 = me.getPaginator()) != null) {
                  ps12.setSummary(RankTree.readTree());
                  MenuScreen.fillLoginStreak(me);
                  MenuScreen.showText(sb5.toString());
              }
}
            }
            }
            return;
        }
          default:
            return;
        }
      }

    /**
     * Returns the selected row of list 1 as a Quest3, or null when the list or its selection is
     * missing.
     */
    private static Quest3 readAction(MenuScreen me1) {
        ScrollList sl2;
        Widget n3;
        if ((sl2 = me1.getScrollList(1)) != null) {
            if ((n3 = sl2.selected) != null) {
                return (Quest3) n3.getData();
            }
        }
        return null;
    }

    /**
     * The same lookup for list 11303, giving the selected rank entry.
     */
    private static RankTree readArea(MenuScreen me1) {
        ScrollList sl2;
        Widget n3;
        if ((sl2 = me1.getScrollList(11303)) != null) {
            if ((n3 = sl2.selected) != null) {
                return (RankTree) n3.getData();
            }
        }

        return null;
    }

    /**
     * The same lookup for list 11901, giving the selected Task.
     */
    private static Task readSkill(MenuScreen me1) {
        ScrollList sl2;
        Widget n3;
        if ((sl2 = me1.getScrollList(11901)) != null) {
            if ((n3 = sl2.selected) != null) {
                return (Task) n3.getData();
            }
        }
        return null;
    }

    /**
     * Drives a table screen owned by a Paginator. Code 108 validates hiring before any widget is
     * read. Otherwise, the tab label selected in list 240 picks the data list: 20704 when the
     * screen has flag 1024 and the tab's text equals text 62, and 4212 in every other case.
     */
    private void applyTableOp(MenuScreen bx1, int i) {
        ScrollList l2, l3;
        boolean b3;
        Object o4;
        Widget n4;
        int i6;
        Paginator ps7;
        String s6;

         if (bx1 == null) return;
        if ((ps7 = (Paginator)bx1.getOwner()) == null) return;
        b3 = bx1.hasFlag(1024);
        if (i==108) {
            MenuScreen.validateHire(bx1);
            return;
        }
        if ((n4 = bx1.getWidget()) == null) return;
        i6 = n4.getIndex();
         if ((l2 = bx1.getScrollList(240)) == null)  return;
        s6 = ((Label)l2.selected).getText();
        l3 = bx1.getScrollList(4212);
        if (b3)
            if (s6.equals(TextTable.getText(62)))
                l3 = bx1.getScrollList(20704);
         if (l3 == null)  return;
        // The data is read before the code is checked, so code 19 orders whatever row is selected
        // in the chosen list.
        o4 = l3.selected.getData();
        if (i==0) {
            switch (i6) {
            case 902:
            case 903:
                // The result of goPage is not used here.
                ps7.goPage(i6);
                break;
            case 6813:
            case 6814:
            case 6816:
            case 6828:
            case 4208:
            case 4210:
            case 4211:
            case 20707:
            case 20708:
                // These widgets are AnimatedItem instances. Their value is passed with the
                // selected object to applyObjectAction.
                applyObjectAction(bx1, o4, ((AnimatedItem)n4).getValue());
                break;
            case 4220:
            case 4221:
                MenuScreen.validateHire(bx1);
                break;
            case 6815:
                MenuScreen.updateFlags(bx1, false);
                break;
            case 4222:
                MenuScreen.showItemInfo(bx1, s6, (GameItem)o4);
                break;
            case 11090:
                ActionMenu.showPlayerMenu(bx1, (byte)42, n4);
                break;
            case 11121:
                ActionMenu.showPlayerMenu(bx1, (byte)43, n4);
                break;
            }
       } else if (i==19) {
            ShopItem.sendOrder(o4, bx1);
       }
    }
}
