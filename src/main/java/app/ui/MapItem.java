/*
 * Models one item on a map of 24-pixel cells: its fields are filled from a Packet, read back
 * through getters and a numeric stat switch, and turned into an Icon according to its type and
 * code. Items also form groups: a leader keeps a members Vector and shares its own id as groupId
 * with them, and type 5 entries of the small children array are registered as members too. Every
 * move of a grouped item is written into a five-slot trail ring. Once the leader's ring is full,
 * each later leader move queues, for every member, the oldest step recorded by the item ahead of
 * it, so the members walk the same path in a column. Queued ActionCommands wait in effects and run
 * one at a time on each refresh. Static helpers check and apply the player's three currency stats
 * and show dialogs.
 */
package app.ui;

import java.util.Vector;

public class MapItem {
   /**
    * Selects behaviour throughout the class: 3 and 5 take part in grouping and trail replay, 5 is
    * cast to Npc and matched on npcId, and buildSprite chooses the Icon factory by this value.
    */
   private byte type = 0;
   /**
    * Rebuilt by refreshSprite whenever the item whose id equals AccountManager.getPlayerId()
    * refreshes its sprite, and reset to null by clears().
    */
   public static Icon focusedSprite;
   /**
    * FIFO of ActionCommand objects. updateEffects runs only the head on each refresh and drops it
    * once the command reports flag 2.
    */
   protected Vector effects = new Vector();
   Icon sprite;
   int id;
   String name = "";
   String description = "";
   String detail = "";
   public String label = "";
   byte side;
   byte tier;
   byte level;
   byte quality;
   int code;
   int attack;
   int bits;
   int status;
   int stateFlags = 0;
   byte grade = 0;
   /**
    * -1 means no slot. readFrom reads caption and group only when this is zero or more, and
    * resetPending returns it to -1.
    */
   int slot = -1;
   String caption = "";
   byte group;
   byte upgrade;
   byte ready;
   byte speed;
   String iconName;
   int posX;
   int posY;
   /**
    * Created with two slots and never grown. Once both slots are used, addChild overwrites slot 0.
    */
   MapItem children[];
   /**
    * Setting it through setParent also makes the parent's partner point back at this item.
    */
   private MapItem parent;
   // ring buffer of the leader's last moves, replayed by the following members
   private byte[][] trail = null;
   /**
    * Next slot of trail to write, kept in 0..trail.length-1. Because it always points at the
    * oldest entry, moveBy reads that slot for replay before overwriting it.
    */
   private byte trailIndex;
   /**
    * -1 or any value of 0 or less means ungrouped. A value equal to id marks a leader, and any
    * other positive value marks a follower of the leader with that id.
    */
   int groupId = -1;
   Vector members = null;
   /**
    * Read by syncSprite: 0 forces the sprite active, 1 forces it inactive, and any other value
    * leaves the sprite's own state. setMode folds the other codes into these.
    */
   private byte mode = 2;
   /**
    * Target that updateEffects steps towards when this item falls more than 48 pixels behind it.
    */
   private MapItem partner;
   /**
    * Bit set separate from stateFlags and status. Bit 2 means the trail ring is full, bit 256
    * allows linking to the parent sprite, and copyHighFlags only touches bits 27 to 30.
    */
   private int statusFlags;

   /**
    * Puts slot, caption and group back to the same "none" values that readFrom leaves when it
    * reads a negative slot, except that group becomes -1.
    */
   public final void resetPending() {
      this.slot = -1;
      this.caption = "";
      this.group = -1;
   }
   public final MapItem[] getChildren() {
      return this.children;
   }
   /**
    * Linear scan that looks only at non-null type 5 entries. It returns the first whose npcId
    * matches, or null when there is no children array or no match.
    */
   public final MapItem findChild(int npcId) {
      if(this.children == null) {
         return null;
      } else {
         for(int i = 0; i < this.children.length; ++i) {
            MapItem child;
            if((child = this.children[i]) != null && child.type == 5 && ((Npc)child).npcId == npcId) {
               return child;
            }
         }

         return null;
      }
   }
   /**
    * Accepts only type 5 items and stores each one twice: as a group member through addMember, and
    * in the children array.
    */
   public final boolean addChild(MapItem item) {
      if(item == null) {
         return false;
      } else if(item.type != 5) {
         return false;
      } else {
         if(this.children == null) {
            this.children = new MapItem[2];
         }

         // Defaults to 0, so when both slots are taken the new child replaces the one in slot 0.
         int index = 0;

         for(int i = 0; i < this.children.length; ++i) {
            if(this.children[i] == null) {
               index = i;
               break;
            }
         }

         // Registering as a member comes first, so if addMember refuses the item (this item is a
         // follower, or the item is already grouped), children stays untouched.
         if(this.addMember(item) == false) {
            return false;
         } else {
            MapItem previous;
            // The displaced child is also removed from members, so members and children keep the
            // same set of type 5 entries.
            if((previous = this.children[index]) != null) {
               short previousId = ((Npc)previous).npcId;
               this.removeMember(previousId, (byte)5);
            }

            this.children[index] = item;
            return true;
         }
      }
   }
   /**
    * Finds the child by npcId rather than by reference. It takes it out of members first and then
    * empties its slot, and returns false when no slot holds that npcId.
    */
   public final boolean removeChild(MapItem item) {
      if(item == null) {
         return false;
      } else if(item.type != 5) {
         return false;
      } else if(this.children == null) {
         return false;
      } else {
         for(int i = 0; i < this.children.length; ++i) {
            MapItem child;
            if((child = this.children[i]) != null && child.type == item.type && ((Npc)child).npcId == ((Npc)item).npcId) {
               short childId = ((Npc)child).npcId;
               this.removeMember(childId, (byte)5);
               this.children[i] = null;
               return true;
            }
         }

         return false;
      }
   }
   /**
    * Clears bit 256 and any old sprite link before storing the new parent, so a link to a previous
    * parent never survives. Passing null only clears them.
    */
   public final void setParent(MapItem parent) {
      this.parent = parent;
      this.setFlagBit(false, 256);
      if(this.sprite != null) {
         this.sprite.linkedSprite = null;
      }

      if(this.parent != null) {
         this.parent.partner = this;
         // Only the low six bits of the parent's code are tested. Codes whose low bits are 3, 4,
         // 7, 13, 17 or 26 allow the sprite link, so a parent code of 67 (67 & 63 = 3) qualifies.
         switch(this.parent.code & 63) {
         case 3:
         case 4:
         case 7:
         case 13:
         case 17:
         case 26:
            this.setFlagBit(true, 256);
            break;
         default:
            break;
         }

         this.refreshSpriteLink();
      }
   }
   public final MapItem getParent() {
      return this.parent;
   }
   /**
    * Links this sprite to the parent's sprite only when bit 256 is set and the sprite id is at
    * least 100. Otherwise bit 256 is cleared, so later refreshes skip the link until setParent
    * runs again.
    */
   private void refreshSpriteLink() {
      if(this.parent != null && this.sprite != null) {
         this.sprite.linkedSprite = null;
         if(this.hasFlag(256)) {
            if(this.sprite.getSpriteId() >= 100) {
               this.sprite.linkedSprite = this.parent.sprite;
               return;
            }

            this.setFlagBit(false, 256);
         }
      }
   }
   public final int getGroupId() {
      return this.groupId;
   }
   public final void setGroupId(int groupId) {
      this.groupId = groupId;
   }
   public final Vector getMembers() {
      return this.members;
   }
   public final boolean isLeader() {
      return this.groupId == this.id;
   }

   /**
    * True for leaders and followers alike, because both hold the leader's positive id.
    */
   public final boolean isGrouped() {
      return this.groupId > 0;
   }
   public final boolean isSubordinate() {
      return this.isGrouped() && this.isLeader() == false;
   }
   /**
    * Followers always count. A leader counts only when at least one member is of type 3, so a
    * leader that has only type 5 members returns false.
    */
   public final boolean isActiveGroup() {
      if(!this.isGrouped()) {
         return false;
      } else {
         return this.isLeader() && this.hasBuildingMember() == false?false:true;
      }
   }
   public final boolean isLeaderWithBuilding() {
      return this.isLeader() && this.hasBuildingMember();
   }
   public final boolean hasBuildingMember() {
      if(this.members == null) {
         return false;
      } else {
         for(int i = 0; i < this.members.size(); ++i) {
            MapItem member;
            if((member = (MapItem)this.members.elementAt(i)) != null && member.type == 3) {
               return true;
            }
         }

         return false;
      }
   }
   /**
    * Both groupIds must be positive. Two ungrouped items, both holding -1, are therefore not in
    * the same group.
    */
   public static boolean sameGroup(MapItem first, MapItem second) {
      if(first != null && second != null) {
         if(first.groupId > 0 && second.groupId > 0) {
            return first.groupId == second.groupId;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
   /**
    * Only type 3 members are compared by id. Type 5 members are matched elsewhere by npcId.
    */
   public final boolean hasMemberWithId(int id) {
      if(this.members != null && this.members.size() > 0) {
         for(int i = 0; i < this.members.size(); ++i) {
            MapItem member = (MapItem)this.members.elementAt(i);
            if(member.type == 3 && member.id == id) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }
   /**
    * Makes this item the leader of a group and appends item as its last member. The item is
    * refused when it is null, still grouped after cleanup, is a type 3 item with this item's own
    * id, or when this item is itself a follower. An item that is already a member is removed and
    * added again, which moves it to the end of the column.
    */
   public final boolean addMember(MapItem item) {
      if(item == null) {
         return false;
      } else {
         if(item.type == 3) {
            // A type 3 item that has children loses them here, along with every member that is not
            // type 5. If none are left, it is ungrouped so the grouped check below can let it in.
            if(item.children != null && item.children.length >= 0) {
               item.children = null;
               if(item.members != null && item.members.size() > 0) {
                  for(int i = item.members.size() - 1; i >= 0; --i) {
                     MapItem member;
                     if((member = (MapItem)item.members.elementAt(i)) == null || member.type != 5) {
                        item.members.removeElement(member);
                     }
                  }
               }

               if(item.members == null || item.members.size() <= 0) {
                  item.members = null;
                  item.groupId = -1;
                  item.resetTrail();
               }
            }
         }

         // An item that still leads type 5 members, or that follows another leader, ends the call
         // here with false.
         if(item.isGrouped()) {
            return false;
         } else if(item.type == 3 && item.id == this.id) {
            return false;
         } else if(this.isSubordinate()) {
            return false;
         } else {
            boolean found = false;
            if(this.members != null) {
               for(int i = 0; i < this.members.size(); ++i) {
                  MapItem member;
                  if((member = (MapItem)this.members.elementAt(i)) != null && member.type == item.type) {
                     if(item.type == 3 && member.id == item.id) {
                        found = true;
                        break;
                     }

                     if(item.type == 5 && ((Npc)member).npcId == ((Npc)item).npcId) {
                        found = true;
                        break;
                     }
                  }
               }
            }

            // The earlier copy is removed first, so the list never holds the same id or npcId
            // twice.
            if(found) {
               if(item.type == 3) {
                  this.removeMemberById(item.id);
               } else if(item.type == 5) {
                  short itemNpcId = ((Npc)item).npcId;
                  this.removeMember(itemNpcId, (byte)5);
               }
            }

            if(this.members == null) {
               this.members = new Vector();
            }

            // Writing its own id into groupId is what turns this item into a leader. isLeader and
            // isGrouped are true from here on.
            this.groupId = this.id;
            item.groupId = this.id;
            MapItem last;
            if(this.members.size() > 0) {
               last = (MapItem)this.members.lastElement();
            } else {
               last = this;
            }

            // The new member is placed on the current tail (the last member, or the leader when
            // the list is empty). The tail's trail is cleared so the newcomer never replays steps
            // recorded before it joined.
            if(last != null) {
               last.resetTrail();
               item.setPosition(last.posX, last.posY);
            }

            // Pending commands of type 14 are removed from the newcomer's queue before the onAdded
            // hook runs.
            ActionCommand.removeByType(item.effects, 14);
            item.onAdded();
            this.members.addElement(item);
            // A building-type leader redraws its sprite when a type 3 member from the other side
            // joins, so buildSprite can pick the combined icon. A sprite with id 790 is left as it
            // is.
            if(this.isBuildingType() && this.getSide() != item.getSide() && item.type == 3 && (this.sprite == null || this.sprite.getSpriteId() != 790)) {
               this.refreshSprite();
            }

            return true;
         }
      }
   }
   public final boolean removeMemberById(int id) {
      return this.removeMember(id, (byte)3);
   }
   /**
    * Removes the first member of memberType whose key matches: id for type 3, npcId for type 5. It
    * returns false only when this item is a follower, and true even when nothing matched. An
    * emptied list ungroups the leader through pruneMembers.
    */
   private boolean removeMember(int key, byte memberType) {
      if(this.isSubordinate()) {
         return false;
      } else {
         if(this.members != null) {
            for(int i = 0; i < this.members.size(); ++i) {
               MapItem member;
               if((member = (MapItem)this.members.elementAt(i)) != null && member.type == memberType) {
                  int memberKey = 0;
                  if(member.type == 3) {
                     memberKey = member.id;
                  } else if(member.type == 5) {
                     memberKey = ((Npc)member).npcId;
                  }

                  if(memberKey == key) {
                     this.members.removeElement(member);
                     // A removed follower usually has no members of its own, so pruneMembers sets
                     // its groupId back to -1, and that is what releases it from the group.
                     member.pruneMembers();
                     // The remaining members are snapped onto the leader's cell with empty trails,
                     // because the recorded steps no longer match the shorter column.
                     this.refreshPositions();
                     if(this.isBuildingType() && member.type == 3) {
                        this.refreshSprite();
                     }
                     break;
                  }
               }
            }
         }

         if(this.members == null || this.members.size() <= 0) {
            this.pruneMembers();
         }

         return true;
      }
   }
   /**
    * Moves the parent, every member and each member's parent to this item's pixel position, then
    * clears every trail. After this call the column is stacked on one spot and has to stretch out
    * again.
    */
   private void refreshPositions() {
      if(this.parent != null) {
         this.parent.setPosition(this.posX, this.posY);
      }

      if(this.members != null) {
         for(int i = 0; i < this.members.size(); ++i) {
            MapItem member;
            if((member = (MapItem)this.members.elementAt(i)) != null) {
               member.setPosition(this.posX, this.posY);
               member.resetTrail();
               if(member.parent != null) {
                  member.parent.setPosition(member.posX, member.posY);
               }
            }
         }
      }

      this.resetTrail();
   }
   /**
    * Keeps only members that are type 5 and still present in children. Walking backwards means
    * removeElement does not shift unvisited entries. If nothing remains, the item is ungrouped and
    * its trail cleared.
    */
   public final void pruneMembers() {
      this.setFlagBit(false, 524288);
      if(this.members != null && this.members.size() > 0) {
         for(int i = this.members.size() - 1; i >= 0; --i) {
            MapItem member;
            if((member = (MapItem)this.members.elementAt(i)) == null) {
               this.members.removeElement(member);
            } else if(member.type != 5 || this.findChild(((Npc)member).npcId) == null) {
               this.members.removeElement(member);
            }
         }
      }

      if(this.members == null || this.members.size() <= 0) {
         this.members = null;
         this.groupId = -1;
         this.resetTrail();
      }
   }
   /**
    * Clearing bit 2 stops moveBy from replaying this item's steps until five new moves have been
    * recorded.
    */
   private void resetTrail() {
      this.setFlagBit(false, 2);
      this.trailIndex = 0;
      if(this.trail != null) {
         for(int i = 0; i < this.trail.length; ++i) {
            byte[] step = this.trail[i];
            this.trail[i][1] = 0;
            step[0] = 0;
         }
      }

   }
   /**
    * Fields must be read in exactly this order. The label exists in the stream only when the grade
    * just read is 1, and caption and group only when the slot is zero or more. The last two bytes
    * are column then row, so bytes 3 and 5 put the item at pixels (72, 120).
    */
   public static void readFrom(Packet packet, MapItem item) {
      item.id = packet.readInt();
      item.name = packet.readString();
      item.description = packet.readString();
      item.detail = packet.readString();
      item.quality = packet.readByte();
      item.speed = packet.readByte();
      item.code = packet.readInt();
      item.attack = packet.readInt();
      item.bits = packet.readInt();
      item.status = packet.readInt();
      item.stateFlags = packet.readInt();
      item.grade = packet.readByte();
      if(item.isSpecial()) {
         item.label = packet.readString();
      }

      int slot = packet.readInt();
      item.slot = slot;
      if(slot >= 0) {
         item.caption = packet.readString();
         item.group = packet.readByte();
      }

      item.setGridPosition(packet.readByte(), packet.readByte());
      item.upgrade = packet.readByte();
   }
   /**
    * Sets bits 17 and 21 and keeps the rest, so 0 becomes 131072 + 2097152 = 2228224.
    */
   protected static int withFlags(int value) {
      value |= 1 << 17;
      value |= 1 << 21;
      return value;
   }
   public MapItem(byte type) {
      this.type = type;
   }
   /**
    * Always creates a type 3 item.
    */
   public MapItem(int id, String name) {
      this.type = 3;
      this.id = id;
      this.name = name;
   }
   /**
    * A special item (grade 1) shows a toast and may not move. Followers never move on their own,
    * and leaders or ungrouped items move only while MainCanvas.isScreenSet() is false.
    */
   public final boolean canMove() {
      if(this.isSpecial()) {
         MenuScreen.showToast("Đang bày bán không thể đi");
         return false;
      } else if(!this.isSubordinate() && !MainCanvas.isScreenSet()) {
         return true;
      } else {
         return false;
      }
   }
   /**
    * Stat ids 106 and 118 add a positive value to quality or speed through Util.addClamped with
    * bounds 0 and 120, and ignore zero or negative values. Ids 115, 116 and 117 overwrite group,
    * slot and stateFlags. Any other id does nothing.
    */
   public void setStatField(int stat, int value) {
      switch(stat) {
      case 106:
         if(value > 0) {
            this.quality = (byte)Util.addClamped(this.quality, value, 0, 120);
            return;
         }
         break;
      case 115:
         this.group = (byte)value;
         return;
      case 116:
         this.slot = value;
         return;
      case 117:
         this.stateFlags = value;
         break;
      case 118:
         if(value > 0) {
            this.speed = (byte)Util.addClamped(this.speed, value, 0, 120);
            return;
         }
         break;
      default:
         break;
      }
   }
   /**
    * Unmapped ids return 0, which cannot be told apart from a real zero. Tier, level and side come
    * from the raw fields here, not from the code-derived getters.
    */
   public int getStat(int stat) {
      switch(stat) {
      case 102:
         return this.id;
      case 103:
         return this.side;
      case 104:
         return this.tier;
      case 105:
         return this.level;
      case 106:
         return this.quality;
      case 108:
         return this.status;
      case 109:
         return this.stateFlags;
      case 110:
         return this.slot;
      case 111:
         return this.group;
      case 113:
         return this.posX;
      case 114:
         return this.posY;
      case 118:
         return this.speed;
      default:
         return 0;
      }
   }
   public final byte getMode() {
      return this.mode;
   }
   /**
    * Codes 4 and 5 map to 1 (force inactive) and codes 6 and 7 map to 0 (force active). Any code
    * not listed leaves the mode unchanged.
    */
   public final void setMode(byte mode) {
      switch(mode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 8:
         this.mode = mode;
         return;
      case 4:
      case 5:
         this.mode = 1;
         return;
      case 6:
      case 7:
         this.mode = 0;
         break;
      default:
         break;
      }
   }
   public final String getDetail() {
      return this.detail;
   }
   public final void setDetail(String detail) {
      this.detail = detail;
   }
   public final int getCode() {
      return this.code;
   }
   public final void setCode(int code) {
      this.code = code;
   }
   public final int getAttack() {
      return this.attack;
   }
   public final void setAttack(int attack) {
      this.attack = attack;
   }
   public final int getBits() {
      return this.bits;
   }
   public final void setBits(int bits) {
      this.bits = bits;
   }
   public final byte getTier() {
      // For a placed item the tier comes from bits 1 and 2 of code. Code 46 gives (46 >> 1) & 3 =
      // 3.
      return this.isPlaced()?(byte)(this.code >> 1 & 3):this.tier;
   }
   public void setTier(byte tier) {
      this.tier = tier;
   }
   public final int getSlot() {
      return this.slot;
   }
   public final void setSlot(int slot) {
      this.slot = slot;
   }
   public final String getCaption() {
      return this.caption;
   }
   public final void setCaption(String caption) {
      this.caption = caption;
   }
   public final byte getGroup() {
      return this.group;
   }
   /**
    * Appends the first suffix when state 8192 is set. Only when it is not does state 16384 add the
    * other suffix, so at most one suffix is ever added.
    */
   public final String getDisplayName() {
      String text = GameTables.getRankName(this.group);
      if(this.hasState(8192)) {
         text = text + "(Binh)";
      } else if(this.hasState(16384)) {
         text = text + "(Viện)";
      }

      return text;
   }
   public final void setGroup(byte group) {
      this.group = group;
   }
   public final byte getUpgrade() {
      return this.upgrade;
   }
   public final void setUpgrade(byte upgrade) {
      this.upgrade = upgrade;
   }
   public final byte getLevel() {
      // For a placed item the level comes from bits 3 to 6 of code. Code 46 gives (46 >> 3) & 15 =
      // 5.
      return this.isPlaced()?(byte)(this.code >> 3 & 15):this.level;
   }
   public void setLevel(byte level) {
      this.level = level;
   }

   public final void setStateFlags(int flags) {
      this.stateFlags = flags;
   }
   public final boolean hasState(int flag) {
      if((this.stateFlags & flag) != 0) {
         return true;
      } else {
         return false;
      }
   }
   public final void addState(int flag) {
      this.stateFlags |= flag;
   }
   public final void removeState(int flag) {
      this.stateFlags &= ~flag;
   }
   public final boolean hasStatus(int flag) {
      if((this.status & flag) != 0) {
         return true;
      } else {
         return false;
      }
   }
   public final void addStatus(int flag) {
      this.status |= flag;
   }
   public final void removeStatus(int flag) {
      this.status &= ~flag;
   }
   public final void setGrade(byte grade) {
      this.grade = grade;
   }
   public final byte getGrade() {
      return this.grade;
   }
   public final byte isReady() {
      return this.ready;
   }
   public final void markReady(byte value) {
      this.ready = 1;
   }
   public final byte getSpeed() {
      return this.speed;
   }
   public final String getIconName() {
      return this.iconName;
   }
   public final void setIconName(String iconName) {
      this.iconName = iconName;
   }
   public final void clearLinks() {
      this.parent = null;
      this.children = null;
   }
   public final boolean isHighGrade() {
      if(this.grade >= 50) {
         return true;
      } else {
         return false;
      }
   }
   /**
    * True only for grade exactly 1. setSpecial overwrites the whole grade, so a grade of 50 or
    * more, and with it isHighGrade, is lost when it is called.
    */
   public final boolean isSpecial() {
      if(this.grade == 1) {
         return true;
      } else {
         return false;
      }
   }
   public final void setSpecial(boolean special) {
      byte value;
      if(special) {
         value = 1;
      } else {
         value = 0;
      }

      this.grade = value;
   }
   public final String getDescription() {
      return this.description;
   }
   public final void setDescription(String description) {
      this.description = description;
   }
   /**
    * Converts a cell to pixels, so column 2 becomes x 48. An item with a parent or members also
    * drags those onto the same spot and clears their trails.
    */
   public final void setGridPosition(int col, int row) {
      this.posX = col * 24;
      this.posY = row * 24;
      if(this.parent != null || this.members != null) {
         this.refreshPositions();
      }

   }
   /**
    * Raw pixel move. Unlike setGridPosition it leaves the parent, the members and the trails
    * alone.
    */
   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }
   /**
    * Lists the cells a 24-pixel footprint covers after moving by (dx, dy): one cell when aligned,
    * two when one axis is off-grid, four when both are. For x 30 and y 48 it returns cells (1,2)
    * and (2,2). Division and remainder truncate toward zero, so negative coordinates round toward
    * zero.
    */
   public final int[][] getCoveredCells(int dx, int dy) {
      int x = this.posX + dx;
      int y = this.posY + dy;
      return x % 24 != 0 && y % 24 != 0?new int[][]{{x / 24, y / 24 + 1}, {x / 24, y / 24}, {x / 24 + 1, y / 24 + 1}, {x / 24 + 1, y / 24}}:(y % 24 != 0?new int[][]{{x / 24, y / 24 + 1}, {x / 24, y / 24}}:(x % 24 != 0?new int[][]{{x / 24, y / 24}, {x / 24 + 1, y / 24}}:new int[][]{{x / 24, y / 24}}));
   }
   /**
    * Runs one refresh for this item, its parent and each non-null child, so every linked sprite
    * advances together.
    */
   public final void refreshAll() {
      this.refresh();
      if(this.parent != null) {
         this.parent.refresh();
      }

      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            if(this.children[i] != null) {
               this.children[i].refresh();
            }
         }
      }

   }
   public void refresh() {
      if(this.sprite != null) {
         this.sprite.tick();
      }

      this.updateEffects(this.effects);
   }
   /**
    * Hook that addMember calls right before appending the item. It is empty here and can be
    * overridden because it is not final.
    */
   public void onAdded() {
   }
   /**
    * When the queue is empty and the partner is more than 48 pixels away in Manhattan distance,
    * queues a catch-up move on each axis whose gap exceeds 24 pixels. For dx -60 and dy 10 only x
    * gets a step, of size -getBuffLevel. Without a catch-up move, a sprite marked by bit 1 drops
    * back to its idle animation.
    */
   public final void updateEffects(Vector queue) {
      if(queue.size() == 0) {
         int added;
         if(this.partner == null) {
            added = 0;
         } else {
            int dx = this.partner.posX - this.posX;
            int dy = this.partner.posY - this.posY;
            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            if(absX + absY <= 48) {
               added = 0;
            } else {
               // fell more than two cells behind the partner: step towards it
               byte step = AccountManager.getBuffLevel(this);
               int stepX = 0;
               int stepY = 0;
               if(absX > 24) {
                  if(dx > 0) {
                     stepX = step;
                  } else {
                     stepX = -step;
                  }
               }

               if(absY > 24) {
                  if(dy > 0) {
                     stepY = step;
                  } else {
                     stepY = -step;
                  }
               }

               if(stepX == 0 && stepY == 0) {
                  if(absY > absX) {
                     if(dy > 0) {
                        stepY += step;
                     } else {
                        stepY -= step;
                     }
                  } else if(dx > 0) {
                     stepX += step;
                  } else {
                     stepX -= step;
                  }
               }

               ActionCommand move = ActionCommand.createMoveAt(this.partner.id, stepX, stepY, this.type);
               this.effects.addElement(move);
               added = 1;
            }
         }

         if(added == 0) {
            if(this.hasFlag(1)) {
               this.setSpriteState(false);
               this.setFlagBit(false, 1);
            }

            return;
         }
      }

      // Only the head command runs. It stays queued across ticks until it reports flag 2, so a
      // command can span several refreshes.
      ActionCommand command;
      (command = (ActionCommand)queue.elementAt(0)).execute();
      if(command.hasFlag(2)) {
         queue.removeElement(command);
      }

   }
   public final boolean hasPartner() {
      if(this.partner != null) {
         return true;
      } else {
         return false;
      }
   }
   /**
    * Applies the move, lets the leader hand out replay steps, and then records the move when
    * grouped. Reading before writing matters, because the slot at trailIndex holds the oldest step
    * and is about to be overwritten.
    */
   public final void moveBy(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
      if(this.type == 3 || this.type == 5) {
         if(this.type == 3 && this.isLeader() && this.members != null && this.members.size() > 0) {
            // each member replays the oldest move recorded by the one ahead of it
            MapItem ahead = this;
            ActionCommand command = null;

            for(int i = 0; i < this.members.size(); ++i) {
               MapItem member;
               // Replay starts only once the leader's own ring is full. ahead moves down the
               // column only when a step was found, so the first member whose predecessor's ring
               // is not yet full stops replay for everyone behind it.
               if((member = (MapItem)this.members.elementAt(i)) != null && this.hasFlag(2)) {
                  byte[] step = !ahead.hasFlag(2)?null:(ahead.trail == null?null:ahead.trail[ahead.trailIndex]);
                  if(step != null) {
                     if(member.type == 3) {
                        command = ActionCommand.createMoveAt(member.id, step[0], step[1], member.type);
                     } else if(member.type == 5) {
                        // Type 5 members get a timed move addressed through the leader's id and
                        // their npcId, while type 3 members get a move addressed by their own id.
                        command = ActionCommand.createTimedMove(this.id, step[0], step[1], member.type, ((Npc)member).npcId);
                     }

                     member.addEffect(command);
                     ahead = member;
                  }
               }
            }
         }

         if(this.isGrouped()) {
            if(this.trail == null) {
               this.trail = new byte[5][2];
            }

            // Steps are stored as bytes, so a delta outside -128..127 wraps. The fifth write
            // returns the index to 0 and sets bit 2.
            this.trail[this.trailIndex][0] = (byte)dx;
            this.trail[this.trailIndex][1] = (byte)dy;
            this.trailIndex = (byte)((this.trailIndex + 1) % this.trail.length);
            if(this.trailIndex == 0) {
               this.setFlagBit(true, 2);
            }
         }
      }
   }
   public final Icon getSprite() {
      return this.sprite;
   }
   public final void setSprite(Icon sprite) {
      this.sprite = sprite;
   }
   /**
    * Rebuilds the parent's sprite before this one so the link made by refreshSpriteLink points at
    * the new parent Icon. The children are rebuilt after this one.
    */
   public final void refreshSpritesDeep() {
      if(this.parent != null) {
         this.parent.refreshSprite();
      }

      this.refreshSprite();
      if(this.children != null) {
         for(int i = 0; i < this.children.length; ++i) {
            if(this.children[i] != null) {
               this.children[i].refreshSprite();
            }
         }
      }

   }
   /**
    * Builds a fresh decorated sprite and applies the mode. For the player's own item it also
    * rebuilds focusedSprite from code. The parent link is set again last, because the new Icon
    * starts without one.
    */
   public final void refreshSprite() {
      this.sprite = this.buildSprite(false);
      this.syncSprite();
      if(this.id == AccountManager.getPlayerId()) {
         (focusedSprite = Icon.createByCode(this.code)).setActive(true);
      }

      this.refreshSpriteLink();
   }
   /**
    * Types 1 and 2 give terrain, 4 and 7 a moving icon, and 3, 5 and 6 a unit icon. Other types
    * give null. A building-type leader with a type 3 member from the other side gets a combined
    * icon while unlock flag 268435456 is not set. When plain is false, the player's own item is
    * dimmed by state 524288 unless state 1024 is set. Other items with upgrade 50 or more are
    * dimmed, and otherwise they are highlighted when upgrade is above 0.
    */
   public final Icon buildSprite(boolean plain) {
      switch(this.type) {
      case 1:
      case 2:
         return Icon.createTerrain(this.code, plain);
      case 3:
      case 5:
      case 6:
         Icon result;
         if(this.isLeader() && this.members != null && plain == false && this.type == 3 && SaveData.isUnlockFlagSet(268435456) == false && this.isBuildingType()) {
            byte ownSide = this.getSide();
            MapItem opponent = null;

            for(int i = 0; i < this.members.size(); ++i) {
               MapItem member;
               if((member = (MapItem)this.members.elementAt(i)) != null && member.type == 3 && ownSide != member.getSide()) {
                  opponent = member;
                  break;
               }
            }

            if(opponent != null) {
               result = Icon.createCombined(this, opponent);
            } else {
               result = Icon.createUnit(this.code, this.attack, this.bits, plain);
            }
         } else {
            result = Icon.createUnit(this.code, this.attack, this.bits, plain);
         }

         if(result != null && !plain) {
            if(this == AccountManager.player && this.hasState(1024) == false) {
               if(this.hasState(524288)) {
                  result.setDimmed(true);
               }

               return result;
            }

            if(this.upgrade >= 50 && this != AccountManager.player) {
               result.setDimmed(true);
               return result;
            }

            result.setHighlighted(this.upgrade > 0);
         }

         return result;
      case 4:
      case 7:
         return Icon.createMoving(this.code, plain);
      default:
         return null;
      }
   }
   /**
    * Requires bit 29 of bits to be clear and bits 22 to 25 to equal 11. bits = 11 << 22 = 46137344
    * passes, but adding 1 << 29 makes it fail.
    */
   public final boolean isBuildingType() {
      if((this.bits >> 29 & 1) != 0) {
         return false;
      } else {
         return (this.bits >> 22 & 15) == 11;
      }
   }
   /**
    * Only a leader clears flag 524288 on its non-null members. Followers and ungrouped items
    * return without doing anything.
    */
   public final void markMembersDirty() {
      if(!this.isLeader()) {
         return;
      } else if(this.members == null) {
         return;
      } else {
         for(int i = 0; i < this.members.size(); ++i) {
            MapItem member;
            if((member = (MapItem)this.members.elementAt(i)) != null) {
               member.setFlagBit(false, 524288);
            }
         }

      }
   }
   public final void setType(byte type) {
      this.type = type;
   }
   public final byte getType() {
      return this.type;
   }
   public final boolean isBuilding() {
      return this.type == 3;
   }
   /**
    * Integer division, so pixel x 47 is still column 1.
    */
   public final int getCol() {
      return this.posX / 24;
   }
   public final int getRow() {
      return this.posY / 24;
   }
   public final int getPosX() {
      return this.posX;
   }
   public final int getPosY() {
      return this.posY;
   }
   public final void setId(int id) {
      this.id = id;
   }
   public final int getId() {
      return this.id;
   }
   /**
    * Uses AccountManager.hasFlag(1) to choose the id format, and optionally wraps the result in
    * "(ID:...)".
    */
   public final String getDisplayId(boolean wrapped) {
      String text = GameTables.formatId(this.id, AccountManager.hasFlag(1));
      if(wrapped) {
         text = "(ID:" + text + ")";
      }

      return text;
   }
   public final void setName(String name) {
      this.name = name;
   }
   public final String getName() {
      return this.name;
   }
   public final byte getQuality() {
      return this.quality;
   }
   public final void setQuality(byte quality) {
      this.quality = quality;
   }
   /**
    * True for a type 3 item that is not the player and has a non-zero code. Such items decode
    * side, tier and level from code instead of their fields, so code 46 gives side 0, tier 3 and
    * level 5.
    */
   private boolean isPlaced() {
      if(this.type == 3 && this.id != AccountManager.getPlayerId() && this.code != 0) {
         return true;
      } else {
         return false;
      }
   }
   public final byte getSide() {
      return this.isPlaced()?(byte)(this.code & 1):this.side;
   }
   public void setSide(byte side) {
      this.side = side;
   }
   public final int getStatus() {
      return this.status;
   }
   public final void setStatus(int status) {
      this.status = status;
   }
   /**
    * A moving item plays action 2. A still item tries action 0 and falls back to action 4 when
    * playAction reports failure. syncSprite then applies the mode again, since an action change
    * may alter the active state.
    */
   public final void setSpriteState(boolean moving) {
      if(this.sprite == null) {
         return;
      }

      if(moving) {
         this.sprite.playAction(2);
      } else if(!this.sprite.playAction(0)) {
         this.sprite.playAction(4);
      }

      this.syncSprite();
   }
   /**
    * Calls setActive only when the mode-forced value differs from the sprite's current state.
    * Modes other than 0 and 1 keep the current state.
    */
   public final void syncSprite() {
      if(this.sprite == null) {
      } else {
         boolean active = this.sprite.isActive();
         switch(this.mode) {
         case 0:
            active = true;
            break;
         case 1:
            active = false;
            break;
         default:
            break;
         }

         if(active != this.sprite.isActive()) {
            this.sprite.setActive(active);
         }
      }
   }
   /**
    * Null commands are dropped, so the effects queue never holds null for updateEffects to
    * execute.
    */
   public final void addEffect(ActionCommand command) {
      if(command == null) {
      } else {
         this.effects.addElement(command);
      }
   }
   public final boolean hasNoEffects() {
      return this.effects.isEmpty();
   }
   // copies bits 27..30 of the given value into the status flags
   public final void copyHighFlags(int value) {
      // Bits outside 27 to 30 keep their values, so flags such as 1, 2 and 256 are not touched.
      for(int bit = 27; bit <= 30; ++bit) {
         int mask;
         if(Util.isBitSet(mask = 1 << bit, value)) {
            this.statusFlags |= mask;
         } else {
            this.statusFlags &= ~mask;
         }
      }
   }
   public final void setFlagBit(boolean on, int flag) {
      if(on) {
         this.statusFlags |= flag;
         return;
      }

      this.statusFlags &= ~flag;
   }
   public final boolean hasFlag(int flag) {
      if((this.statusFlags & flag) != 0) {
         return true;
      } else {
         return false;
      }
   }
   /**
    * Ids 11, 12 and 13 are the same player stat ids that checkCost and applyCostDelta read. Every
    * other id gets the fallback label.
    */
   public static String getCurrencyName(int currency) {
      switch(currency) {
      case 11:
         return "KNB";
      case 12:
         return "Lá";
      case 13:
         return "Bạc";
      default:
         return "Tiền Thế Giới ";
      }
   }
   public static boolean canAfford(int knbCost, int leafCost, int silverCost) {
      return MapItem.checkCost(knbCost, leafCost, silverCost, false);
   }
   /**
    * Compares the player's stats 11, 12 and 13 with the three costs. If stat 11 or 12 falls short,
    * an insufficient-funds prompt is shown, the card entry screen opens when the answer is 10, and
    * the result is false. A stat 12 shortfall that stat 11 can cover asks for confirmation, and a
    * stat 13 shortfall shows an alert. With stats 10 and 3 and costs 2 and 5, the combined
    * remainder is 8 - 2 = 6, so confirmation is asked with 2 as the stat 11 substitute.
    */
   public static boolean checkCost(int knbCost, int leafCost, int silverCost, boolean silent) {
      StringBuffer buffer = new StringBuffer();
      Player2 player;
      if((player = AccountManager.player) == null) {
         return false;
      } else {
         boolean result = true;
         boolean leafReplaced = false;
         boolean knbOk = true;
         boolean leafOk = true;
         boolean silverOk = true;
         int knb = player.getStat(11);
         int leaf = player.getStat(12);
         int silver = player.getStat(13);
         int knbLeft;
         if((knbLeft = knb - knbCost) < 0) {
            buffer.append(GameUtil.fillPlaceholders("%U không đủ, cần %U", new String[]{"KNB", knbCost + ""}) + GameUtil.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", player.getStat(11) + ""));
            result = false;
            knbOk = false;
         }

         String prompt = "";
         int leafLeft;
         if((leafLeft = leaf - leafCost) < 0) {
            // missing leaves may be paid with KNB
            int combinedLeft = knbLeft + leafLeft;
            // combinedLeft also includes any negative stat 11 remainder, so both shortfalls add up
            // against each other.
            leafReplaced = true;
            prompt = GameUtil.fillPlaceholders("%U không đủ, cần %U", new String[]{"Lá", ColorText.colorize(-leafLeft + "KNB", 16711680)}) + "Thay thế \n có tiếp tục không?";
            if(combinedLeft < 0) {
               buffer.append(GameUtil.fillPlaceholders("%U không đủ, cần %U", new String[]{"Lá", leafCost + ""}) + GameUtil.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", player.getStat(12) + ""));
               result = false;
               leafOk = false;
            }
         }

         if(silver - silverCost < 0) {
            buffer.append(GameUtil.fillPlaceholders("%U không đủ, cần %U", new String[]{"Bạc", silverCost + ""}) + GameUtil.fillPlaceholder("/cFF0000(Hiện có  %U)/p\n", player.getStat(13) + ""));
            result = false;
            silverOk = false;
         }

         // Order of checks: an open stat 11 or 12 shortfall has already sent the player to the
         // insufficient-funds prompt, then the stat 12 substitution needs answer 10, and only then
         // is stat 13 checked.
         if(knbOk && leafOk) {
            if(leafOk && leafReplaced && MenuScreen.showConfirm("Kim Diệp không đủ ", prompt, 3) != 10) {
               return false;
            }

            if(!silverOk) {
               MenuScreen.showAlert("Đồng không đủ", buffer.toString());
               return false;
            }

            return result;
         } else {
            if(MenuScreen.showConfirm("Tiền không đủ", buffer.toString() + "Có vào nạp thẻ không?", 6) == 10) {
               MenuScreen.openCardEntry();
            }

            return false;
         }
      }
   }
   /**
    * Any negative target returns false without changes. Otherwise it appends one line per currency
    * whose target differs from the current stat (current 100 and target 80 give a deduction of
    * 20), then stores the three targets in the player's ironGoal, battleLog and taskIds. When the
    * caller passes a null buffer, a local one is used and its text is discarded.
    */
   public static boolean applyCostDelta(int knbTarget, int leafTarget, int silverTarget, StringBuffer buffer) {
      if(knbTarget >= 0 && leafTarget >= 0 && silverTarget >= 0) {
         Player2 player;
         if((player = AccountManager.player) == null) {
            return false;
         } else {
            if(buffer == null) {
               buffer = new StringBuffer();
            }

            int knbDelta = knbTarget - player.getStat(11);
            int leafDelta = leafTarget - player.getStat(12);
            int silverDelta = silverTarget - player.getStat(13);
            if(knbDelta < 0) {
               buffer.append("Khấu trừ" + ColorText.colorize("KNB" + -knbDelta, 16776960) + "\n");
            } else if(knbDelta > 0) {
               buffer.append("Tăng" + ColorText.colorize("KNB" + knbDelta, 16776960) + "\n");
            }

            if(leafDelta < 0) {
               buffer.append("Khấu trừ" + ColorText.colorize("Lá" + -leafDelta, 10144511) + "\n");
            } else if(leafDelta > 0) {
               buffer.append("Tăng" + ColorText.colorize("Lá" + leafDelta, 10144511) + "\n");
            }

            if(silverDelta < 0) {
               buffer.append("Khấu trừ" + ColorText.colorize("Bạc" + -silverDelta, 12867346) + "\n");
            } else if(silverDelta > 0) {
               buffer.append("Tăng" + ColorText.colorize("Bạc" + silverDelta, 12867346) + "\n");
            }

            player.ironGoal = knbTarget;
            player.battleLog = leafTarget;
            player.taskIds = silverTarget;
            return true;
         }
      } else {
         return false;
      }
   }
   /**
    * Clears flag 64 on every non-null child and on the parent, but not on the item itself.
    */
   public static void clearFlags(MapItem item) {
      MapItem[] children = item.children;

      for(int i = 0; children != null && i < children.length; ++i) {
         MapItem child;
         if((child = children[i]) != null) {
            child.setFlagBit(false, 64);
         }
      }

      MapItem parent;
      if((parent = item.parent) != null) {
         parent.setFlagBit(false, 64);
      }

   }
   public static void cinitclone() {
   }
   public static void clears() {
      focusedSprite = null;
   }
   static {
      // Runs once when the class is first initialised: it registers with Static.regClass(30) and
      // then calls the empty cinitclone hook.
      Static.regClass(30);
      cinitclone();
   }
}
