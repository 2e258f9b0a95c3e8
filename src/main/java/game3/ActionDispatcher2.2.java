package game3;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ActionDispatcher2
{
	public static int[] values;
	public static boolean enabled;
	public static Controller controller;
	public static int primaryIndex;
	public static int secondaryIndex;
	public static long timestamp;
	public static String text;
	public static String label;
	private static String note;
	public static Player player;
	public static BattleState currentDialog;
	public static Hashtable cache;
	private static Vector pending;
	public static Hashtable itemDefs;
	private static Quest2[] objects;
	private static int count2;
	public static long lastTime;
	private static int cycle;
	private static int cursor2;

	public static void setObjects( Quest2[] list )
	{
		// Old registrations and map state are cleared first, even when list is null, so a null
		// list leaves an empty array rather than the old objects.
		Quest2.clearAll();
		resetMapState();
		if ( list == null )
		{
			objects = new Quest2[0];
			return;
		}
		objects = list;
		Quest2.registerAll( list );
	}

	public static Quest2[] getObjects()
	{
		return objects;
	}

	// ---- map objects
	
	public static Quest2 findObjectById( int objectId, boolean exact )
	{
		if ( objects == null )
			return null;
		int loop = objects.length;
		for ( int i = 0; i < loop; i++ )
		{
			Quest2 t; 
			if (( (t = objects[i]) != null ) && 
				( t.getObjectId()== objectId) )
				return t; 
		}
		return null;
	}
	
	public static Quest2 findObject( int objectId )
	{
		return findObjectById( objectId, false );
	}

	/**
	 * Type 8 objects cover an area and are matched through isInRange. All other objects must sit
	 * exactly on the given cell.
	 */
	public static Quest2 findObjectAtCell( int cellX, int cellY )
	{
		if ( objects == null )
			return null;
		int loop = objects.length;
		for ( int i = 0; i < loop; i++ )
		{
			Quest2 t;
			if ( ( (t = objects[i]) != null ) &&
				 ( t.isAvailable() ))
			{
				if ( ( t.type == 8 ) )
				{
					if ( t.isInRange(cellX, cellY ))
						return t;
				}
				else
				{
					if ( ( cellX == t.getCellX() ) &&
						 ( cellY == t.getCellY() ))
						return t;
				}
			}
		}
		return null;
	}

	/**
	 * Hit test in screen pixels. Objects of type 1 or 4 are skipped, and objects that are not
	 * available are skipped too. The first match in array order wins.
	 */
	public static Quest2 findObjectAtPixel( int mx, int my)
	{
		if (objects == null)
			return null;

		for (int i = 0, loop = objects.length; i < loop; i++)
			{
				Quest2 obj;
				if ( (obj = objects[i]) == null
						|| !obj.isAvailable()
						|| // neu tam thoi khong co tac dung voi
						// nguoi choi
						((obj.type == 1 || obj.type == 4))
				)
					continue;

				
				int w, h;
				// kich co mac dinh
				w = h = 24;
			
				Sprite spr = obj.getSprite();
				if ( spr != null )
				{
					w = spr.getWidth();
					h = spr.getHeight();
				}
				else
				{						
					// doi tuong thong thuong			
					if ( obj.hasStateFlag(65536))
					{						
					  Image img = Painter.objectImage; 
					  if ( img != null)
					  {
						  w = img.getWidth();
						  h = img.getHeight();
					  }
					}
				}
				
				// neu kich co qua lon, dua kich co be hon de giup
				// nguoi choi de dang tro den
				if (w > 48)
					w = 48;
				
				if (h > 100)
					h = 100;

				// The box is centred on the cell horizontally and stands on the cell's bottom
				// edge. For example, an object at pixel (100, 50) with a 30x40 sprite gives x =
				// 100 + 12 - 15 = 97 and y = 50 + 24 - 40 = 34.
				int x = obj.getPixelX() + 12;
				int y = obj.getPixelY() + 24;
				x -= w / 2;
				y -= h;

				if (obj.type == 8)
				{
					// doi voi doan duong ma quai co the di chuyen vao
					// thi khong test theo vi tri nguoi click,
					// ma test theo o chua diem click
					if (obj.isInRange( mx / 24, my / 24))
						return obj;
				}
				else
				{
					if ( MathUtil.rectContainsPoint( x, y, w, h, mx, my))
					{
						// The highlight is only drawn when something was actually measured, not
						// for the 24x24 default.
						if (spr != null || obj.hasStateFlag(65536))
						    Painter.setHighlight(x, y, w, h);
						
						return obj;
					}
				}
			}

		return null;
	}
	
	/**
	 * Plots markers toward the first placeable object in the array that is not of type 1, not
	 * toward the nearest by distance.
	 */
	private static void moveToNearestObject()
	{
		if ( objects == null )
			return;
		MapObject obj = null;
		for ( int i = 0 , loop = objects.length; i < loop; i++ )
		{
			Quest2 t;
			if ( ( ( t = objects[i]) != null)	&&
					t.isPlaceable()				&& 
					( t.type != 1) )
			{
				obj = t;
				break;
			}
		}
	
		if ( obj == null )
			return;
		
		if ( ( currentDialog != null ) &&
			 ( player != null ) )
		{
			currentDialog.buildPathMarkers(
				player, 
				player.getCellX(), player.getCellY(), 
				obj.getCellX(), obj.getCellY(), 
				4
			);	
		}
		
	}
	
	public static Skill findEntryByPosition(Vector entries, int skillId, int level)
	{
	    if (entries == null)
	      return null;
	    for (int num = 0; num < entries.size(); num++)
	    {
	      Skill skill;
	      if (((skill = (Skill)entries.elementAt(num)) != null) && (skill.skillId == skillId) && (skill.level == level))
	        return skill;
	    }
	    return null;
	}

	// ---- enterMap
	
	
	  public static void enterMap(int mapId)
	  {
	    tryEnterMap(mapId, false);
	  }
	  

	  /**
	   * When throttled, a call made before lastTime returns false and sends nothing. Every call
	   * that gets past that check pushes lastTime 5000 ms ahead.
	   */
	  private static boolean tryEnterMap(int mapId, boolean throttled)
	  {
	    if(throttled)
	      if(System.currentTimeMillis() < lastTime)
	        return false;
    
	    // flag true means a plain enter-map request to the server. flag false means a local battle
	    // is set up from itemDefs. A battle is only attempted when none of the three conditions
	    // below holds and a definition is found.
	    boolean flag = false;
	    if((player.isInBattle()) && (player.canAct()))
	        flag = true;
	    
	    if(GameData.isSpecialMap(mapId))
	      flag = true;
	    
	    if(GameCanvas.hasCurrentScreen())
	      flag = true;    

	    Encounter template = null;
	    if (flag == false)
	    {
	      int e5 = mapId;
	      // Ids of zero or less never look anything up and go the request path.
	      Trade template2 = mapId <= 0 ? null : (Trade)itemDefs.get(new Integer(mapId));
	      Encounter result;
	      if (template2 == null)
	      {
	        Chat.addSystemNote(ScreenUtil.fillPlaceholder("Không tìm thấy nhóm quái vật bản địa %U", e5+""));
	        result = null;
	      }
	      else
	      {
	        Player[] gx = Trade.collectPlayers(player, template2);
	        result = Encounter.create(count2 = MathUtil.nextCounter(count2), gx, template2);
	      }
	      template = result;
	      if (result == null)
	        flag = true;
	    }


	    // thuc hien giao thuc ket noi may chu
	    PacketFactory.resetQueue();
	    if(flag == true)
	    {
	      PacketFactory.sendSimple(PacketFactory.newEnterMapRequest(mapId));
	    }
	    else
	    {
	      PacketFactory.send(PacketFactory.newBattleRequest());
	      // Zeroing lastSendTime before flush lets the battle request go out at once.
	      PacketFactory.lastSendTime = 0L;
	      PacketFactory.flush();
	      GameCanvas.battleData = template;
	      addEffect(30);
	    }
	    lastTime = System.currentTimeMillis() + 5000L;
	    return true;
	  }
	  
	  // Load Screen
	  public static void loadScreen(int screenId)
	  {
	    PacketFactory.sendSimple(PacketFactory.newLoadScreenRequest(screenId));
	  }
	  
	// find path

	// Lan nguoc tu o dich ve o xuat phat theo khoang cach giam dan,
	// chen huong di (0 trai, 1 phai, 2 len, 3 xuong) vao dau danh sach
	final private static void tracePath( int targetX, int targetY, byte steps, Vector path)
	{
	    // Walks backwards from the target. Each step looks for a neighbour whose stored distance
	    // is exactly one less, then puts the matching move at the front of the path. For example,
	    // if the target holds 3, the loop looks for 2, then 1, then 0 and gives three moves, start
	    // first. Codes: 0 left, 1 right, 2 up, 3 down. Each code names the neighbour the trace
	    // moved to, checked in the order left, right, up, down.
	    byte b = steps;
	    int k = targetX;
	    int i = targetY;
	    
	    for ( ; b > 0;)
	    {
	      int i1, j1, k1, l1;
	      
	      b--;
	      k1 = (k - 1);
	      l1 = (k + 1);
	      i1 = (i - 1);
	      j1 = (i + 1);
	      if ((k1 >= 0) && currentDialog.cellState[i][k1] == b)
	      {
	        k = k1;
	        path.insertElementAt(new Byte((byte) 0), 0);
	        continue;
	      }
	      if ((l1 < currentDialog.width) && currentDialog.cellState[i][l1] == b)
	      {
	        k = l1;
	        path.insertElementAt(new Byte((byte) 1), 0);
	        continue;
	      }
	      if ((i1 >= 0) && currentDialog.cellState[i1][k] == b)
	      {
	        i = i1;
	        path.insertElementAt(new Byte((byte) 2), 0);
	        continue;
	      }
	      if ((j1 < currentDialog.height) && currentDialog.cellState[j1][k] == b)
	      {
	        i = j1;
	        path.insertElementAt(new Byte((byte) 3), 0);
	      }
	    }
	}
	
	private static boolean isWalkable( int x, int y, boolean strict)
	{
	    return currentDialog.isWalkable(x, y);
	}
	

	// Tim duong theo chieu rong (BFS) tu (startX, startY) den (endX, endY)
	public static Vector findPath( int startX, int startY, int endX, int endY, boolean strict)
	{
	    // Breadth-first search over the grid of currentDialog. An empty Vector comes back when
	    // there is no dialog, the start is off the map, the target is never reached, or start
	    // equals end, because the target is only tested when a neighbour is queued. Otherwise the
	    // result holds one direction Byte per step, in walking order.
	    Vector path = new Vector();
	    if (currentDialog == null)
	      return path;
	    if ((startX < 0) || (startY < 0) || (startX >= currentDialog.width) || (startY >= currentDialog.height))
	      return path;
	    currentDialog.clearVisited();
	    
	    // dat o ban dau vao hang doi
	    cursor2 = 0;
	    cycle = 0;
	    
	    // The start cell gets distance 0. Each neighbour that is queued gets its parent's distance
	    // plus one, so cellState ends up holding step counts that tracePath can walk back along.
	    currentDialog.cellState[startY][startX] = 0;
	    // The queue stores coordinates as bytes, so map width and height must stay within what a
	    // byte can hold.
	    currentDialog.tileData[cycle] = (byte)startX;
	    currentDialog.tileMeta[cycle++] = (byte)startY;
	    
	    // cursor2 is the read end of the queue and cycle is the write end. Once they meet, every
	    // reachable cell has been visited.
	    while (cycle > cursor2)
	    {
	    	int x, y, x2, y2;
	    	byte f, k3, l3;
	    	
	    	f = currentDialog.tileData[cursor2];
	    	k3 = currentDialog.tileMeta[cursor2++];	    	
	    	// The distance is kept in a byte, so a path longer than what a byte can count would
	    	// wrap.
	    	l3 = (byte)(currentDialog.cellState[k3][f] + 1);

	      x = f - 1;
	      x2 = f + 1;
	      y = k3 - 1;
	      y2 = k3 + 1;	 	      
	      
	      // A cell is only taken while its state is still -1, so each cell is queued at most once.
	      // Neighbours are tried in the order left, down, right, up.
	      if ((x >= 0) && isWalkable(x, k3, false) && currentDialog.cellState[k3][x] == -1)
	      {
	          currentDialog.tileData[cycle] = (byte)x;
		      currentDialog.tileMeta[cycle++] = (byte)k3;
		      currentDialog.cellState[k3][x] = l3;
		      if ((x == endX) && (k3 == endY))
		      {
	            tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	            return path;
	          }	        	        
	      }
	      if ((y2 < currentDialog.height) && isWalkable(f, y2, false) && currentDialog.cellState[y2][f] == -1)
	      {
	        currentDialog.tileData[cycle] = (byte)f;
	        currentDialog.tileMeta[cycle++] = (byte)y2;
	        currentDialog.cellState[y2][f] = l3;
	        if ((f == endX) && (y2 == endY))
	        {
	          tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	          return path;
	        }
	      }
	      if ((x2 < currentDialog.width) && isWalkable(x2, k3, false) && currentDialog.cellState[k3][x2] == -1)
	      {
	        currentDialog.tileData[cycle] = (byte)x2;
	        currentDialog.tileMeta[cycle++] = (byte)k3;
	        currentDialog.cellState[k3][x2] = l3;
	        if ((x2 == endX) && (k3 == endY))
	        {
	          tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	          return path;
	        }
	      }
	      if ((y >= 0) && isWalkable(f, y, false) && currentDialog.cellState[y][f] == -1)
	      {
	        currentDialog.tileData[cycle] = (byte)f;
	        currentDialog.tileMeta[cycle++] = (byte)y;
	        currentDialog.cellState[y][f] = l3;
	        if ((f == endX) && (y == endY))
	        {
	          tracePath(endX, endY, currentDialog.cellState[endY][endX], path);
	          return path;
	        }
	      }
	    }
	    return path;
	}
	
	
	// build item
	
	public static String[] buildItemLabels( Vector items, boolean pet)
	{
	    // Builds one label per entry. A null entry at index 1 gets its own text; other null
	    // entries get text 4. pet chooses a level label instead of the grade suffix.
	    String[] result = new String[items.size()];
	    int num2 = 0;
	    while (num2 < result.length)
	    {
	      Item3 item;
	      if ((item = (Item3)items.elementAt(num2)) == null)
	      {
	        if (num2 == 1)
	          result[num2] = "Thay bảo thạch";
	        else
	            result[num2] = Strings.getText(4);
	      }
	      else if (pet)
	      {
	        result[num2] = item.name + "(" + ScreenUtil.fillPlaceholder(Strings.getText(177), item.requiredLevel+"") + ")";
	      }
	      else
	      {
	        result[num2] = item.name + Strings.getText(64) + item.grade;
	      }
	      num2++;
	    }
	    return result;
	}

	/**
	 * Maps an inventory slot type to the item types that can go in it. Type 0x11 maps to nothing
	 * and so returns null, and so does any unknown type. Returns null when there is no player or
	 * inventory.
	 */
	public static Vector listItemsOfType(byte slotType)
	{
	    if (player == null)
	      return null;
	    Inventory bag = player.inventory;
	    if (bag == null)
	      return null;
	    byte b = slotType;
	    Vector vector = new Vector();
	    switch (b)
	    {
	        case 0x00:
	          vector.addElement(new Byte((byte) 8));
	          break;          
	        case 0x01:
	          vector.addElement(new Byte((byte) 32));
	          break;
	        case 0x02:
	        case 0x10:
	          vector.addElement(new Byte((byte) 9));
	          break;
	        case 0x03:
	          vector.addElement(new Byte((byte) 12));
	          break;
	        case 0x04:
	          vector.addElement(new Byte((byte) 5));
	          break;
	        case 0x05:
	          vector.addElement(new Byte((byte) 1));
	          break;
	        case 0x06:
	          vector.addElement(new Byte((byte) 7));
	          break;
	        case 0x07:
	          vector.addElement(new Byte((byte) 0));
	          break;
	        case 0x08:
	        case 0x0A:
	        	vector.addElement(new Byte((byte) 13));
		    	vector.addElement(new Byte((byte) 14));
		    	vector.addElement(new Byte((byte) 15));
		    	vector.addElement(new Byte((byte) 16));
		    	vector.addElement(new Byte((byte) 17));
		    	vector.addElement(new Byte((byte) 18));
		    	vector.addElement(new Byte((byte) 19));
		    	vector.addElement(new Byte((byte) 20));
		    	vector.addElement(new Byte((byte) 21));
		    	vector.addElement(new Byte((byte) 22));
		    	vector.addElement(new Byte((byte) 23));
		    	vector.addElement(new Byte((byte) 24));
		    	vector.addElement(new Byte((byte) 34));
	          break;
	        case 0x09:
	          vector.addElement(new Byte((byte) 6));
	          break;
	        case 0x0B:
	          vector.addElement(new Byte((byte) 4));
	          break;
	        case 0x0C:
	          vector.addElement(new Byte((byte) 2));
	          break;
	        case 0x0D:
	          vector.addElement(new Byte((byte) 3));
	          break;
	        case 0x0E:
	          vector.addElement(new Byte((byte) 10));
	          break;
	        case 0x0F:
	          vector.addElement(new Byte((byte) 11));
	          break;
	        case 0x11:
	          break;
	        default:
	          vector = null;
	          break;
	    }
	    if (vector != null && vector.size() > 0)
	    {
	      Vector cs = new Vector();
	      // For some slot types only item types the bag already owns are kept.
	      if(Inventory.filtersByOwnedType((short)slotType))
	      {
	        for ( int i = 0; i < vector.size(); i++)
	        {
	          Byte s2;
	          if (((s2 = (Byte)vector.elementAt(i)) != null) && (bag.indexOfType(s2.byteValue()) >= 0))
	            cs.addElement(s2);
	        }
	      }
	      else
	      {
	        cs = vector;
	      }
	      
	      Vector vector3 = new Vector();
	      // Only bag slots from 30 through lastSlot, inclusive, are scanned. Trade-restricted
	      // items and items whose requirements fail are left out.
	      for ( int i = 30; i <= bag.lastSlot; i++)
	      {
	        Item3 item;
	        if (((item = bag.items[i]) != null) && !item.isTradeRestricted())
	        {
	          for (int j = 0; j < cs.size(); j++)
	          {
	            Byte t = (Byte)cs.elementAt(j);
	            if (( item.itemType == t.byteValue()) && Item3.checkRequirements(player, item, null))
	            {
	              vector3.addElement(item);
	            }
	          }
	        }
	      }	      
	      return vector3;
	    }
	    return null;
	}
	  
	  

	/**
	 * Refreshes every cached object in the given container. When the player is in that container,
	 * the player's view and the dialog are refreshed too.
	 */
	public static final void removeObjectsOnMap(int containerId)
	{
	    if (cache == null)
	      return;
	    if (player == null)
	      return;
	    for (Enumeration ri = cache.elements(); ri.hasMoreElements();)
	    {	      
	      MapObject unit;
	      if (((unit = (MapObject)ri.nextElement()) != null) && (unit.getContainerId()== containerId))
	      {
	        unit.clearContentsIfEmpty();
	        if ((unit.isVehicle()) && (unit.getSprite() != null) && (unit.getSprite().getSpriteId() == 790))
	          unit.refreshSpriteState();
	      }
	    }
	    if (containerId == player.getContainerId())
	    {
	      player.clearContentsIfEmpty();
	      if (player.isVehicle())
	        player.refreshSpriteState();
	      Screen.showDialog();
	    }
	}

	// equip item

	  public static boolean equipItem( Player owner, Item3 item)
	  {
	    // -1 means no target slot, so the inventory picks one.
	    return equipItemWithCallback(owner, item, -1, null, null);
	  }

	  /**
	   * Trang bi vao vi tri bat ki
	   * slot: vi tri de trang bi
	   */    
	  public static boolean equipItemInSlot( Player owner, Item3 item, int slot)
	  {
	    return equipItemWithCallback(owner, item, slot, null, null);
	  }

	public static boolean equipItemWithCallback( Player owner, Item3 itemToEquip, int targetSlot, Pet damageCallback, Screen screen)
	{
		// neu khong co tham chieu, thoat
	    if (owner == null)
	      return false;
	    
	    Inventory inventory;
	    if ((inventory = owner.inventory) == null)
	      return false;
	    
	    if (itemToEquip == null)
	      return false;

	    // neu khong du dieu kien trang bi, thoat va hien thi thong diep
	    // cho nguoi choi
	    boolean flag1 = false;
	    StringBuffer f0 = new StringBuffer();
	    if (!Item3.checkRequirements(owner, itemToEquip, f0))
	    {
	      Screen.createErrorWindow(f0.toString());
	      return false;
	    }
	    
	    // The request kind depends on the item: 0x02 for a mount, 0x14 for a timed or VIP item
	    // with no gems and no gem slot, 0x09 for an item with gems or a gem slot, and 0x00
	    // otherwise. Only kind 0 is sent without waiting for a reply.
	    byte pId = 0x00;
	    if (itemToEquip.isMountItem())  
	    {
	      pId = 0x02;
	    }
	    else if (itemToEquip.getGemCount() == 0 && !itemToEquip.hasGemSlot())
	    {
	      if (itemToEquip.isTimed() || itemToEquip.requiresVip())
	        pId = 0x14;
	    }
	    else
	    {
	      pId = 0x09;
	    }
	    
		   Packet eL = PacketFactory.newItemUse(pId, (byte)1, itemToEquip, (byte) targetSlot);	 
		    		    	    
		    if (pId == 0)
		    {
		      PacketFactory.send(eL);
		    }
		    else
		    {
		      if (!PacketFactory.sendSimple(eL))
		        return false;

		      Packet response;
		      if ((response = PacketFactory.readResponse()) == null)
		        return false; 
		     
		      // From here pId holds the server's result code, not the request kind. The later pId
		      // != 0x02 check therefore tests the reply.
		      switch (pId = response.getResultCode())
		      {
		        case 0x02:
		        {
		          // On a mount reply, the pet is read into damageCallback when one is given,
		          // otherwise a new owned pet is read. Either way it becomes the owner's parent.
		          MapObject pet = (Pet) owner.getParent();
		          Item3 material = owner.inventory.getItem(1);
		          if ((pet != null) && (material != null))
		            material.requiredLevel = pet.getStrength();
		          MapObject result;
		          if (damageCallback != null)
		          {
		              Pet.readFrom(response, damageCallback);
		              result = damageCallback;
		          }
		          else
		          {
		        	  result = Pet.readOwned(response, owner);
		          }
		          if (result != null)
		            result.refreshSpriteState();
		          owner.setParent(result);
		          flag1 = true;
		          break;
		        }
		  
		        case 0x09:
		          owner.applyInventoryPacket(response);
		          owner.applyEquipPacket(response);
		          break;

		        default:
		          break;
		      }
		    }

		    // A given slot limits the search to that single slot. A negative result aborts with a
		    // message, and type 24 adds a hint about the main-hand weapon.
		    if (targetSlot != -1)
		    	targetSlot = owner.inventory.findSlot(itemToEquip.useType, new byte[]{ (byte) targetSlot});
		    else
		    	targetSlot =  owner.inventory.findSlot(itemToEquip.useType);
		    
		    if ( targetSlot < 0)
		    {    	
		            String s =  "Không thể trang bị vật phẩm này!";
		          	if (itemToEquip.itemType == 24)
		          	  {
		          		s+= "\n(Hãy trang bị 1 vũ khí đơn thủ, rồi trang bị tay phụ)";
		          	  }
		          	
		             Screen.createWindow(Strings.getText(15), s, true);
		             
		        return false;
		    }
		    
		    if (pId != 0x02)
		      owner.refreshEquipView();
		    if ((screen != null) && (flag1))
		     {
		     	Object data;
		        // Reached only after a mount reply. damageCallback is used here without a null
		        // check.
		        if (((data = screen.getUserData()) != null) && (data instanceof Pet) && (damageCallback.itemData != null))
		        {
		          damageCallback.itemData.useType = 0x01;
		          screen.setUserData((Object) damageCallback);
		        }
		      }
		     
		    
		    owner.refreshPlayerView();
		    Screen.showNotice();
		    Screen.showDialog();
		    updateBuffLevel();
		    return true;
		  }


	  /**
	   * Discarding asks for confirmation first; an answer of 20 cancels. The local item is removed
	   * only after the packet was sent.
	   */
	  public static final boolean releaseItem( Player po, Item3 item)
	  {
	    if (!ConnectCheck.checkReady())
	      return false;
	    
	    if (item == null)
	      return false;
	    
	    if (item.isTradeRestricted())
	    {
	      Screen.createErrorWindow("Vật phẩm tiệm bán không thể vứt bỏ ");
	      return false;
	    }

	    // neu vat do dang trang bi, thoat
	    short indexType;
	    // Equipped items cannot be dropped. The message differs for mounts.
	    if (Inventory.isEquippedSlot(indexType = item.useType))
	    {
	      if (item.isMountItem())
	      {
	        Screen.createConfirmWindow("Phóng sinh trân thú", "Trân thú xuất chiến không thể phóng sinh!");
	      }
	      else
	      {
	        Screen.createConfirmWindow("Vứt trang bị","Vật phẩm đã trang bị không thể vứt bỏ, hãy gỡ trang bị xuống!");
	      }
	      return false;
	    }
  
	    byte answer = 0;
	    if (item.isMountItem())
	     answer = Screen.runDialogWithIcon(Strings.getText(15), ScreenUtil.fillPlaceholder("Mi đồng ý phóng sinh %U không?", item.getBaseText(true)), 3);
	    else
	    answer = Screen.runDialogWithIcon(Strings.getText(15), ScreenUtil.fillPlaceholder("Mi đồng ý vứt bỏ %U không?", item.getBaseText(true)), 3);
	
	    if (answer == 20)
	      return false;
	    
	    // vut bo vat pham
	    Packet eL = PacketFactory.newItemAction((byte)20, (byte)4, item, (short) -1);
	    
	    if (!PacketFactory.sendSimple(eL))
	      return false;
	                      
	    // xoa vat pham khoi kho do
	    po.inventory.removeItem(indexType);

	    po.refreshPlayerView();
	    return true;
	  }
	  
	  /**
	   * Ban vat pham trong tui do
	   */
	  public static final boolean sellItem( Player po, Item3 item)
	  {
	    if (!ConnectCheck.checkReady())
	      return false;
	   
	    if (!isValidTarget(po))
	      return false;
	    
	    if (item == null)
	      return false;
	    
	    if (item.isTradeRestricted())
	    {
	      Screen.createErrorWindow("Vật phẩm tiệm bán không thể vứt bỏ ");
	      return false;
	    }

	    short indexType;
	    if (Inventory.isEquippedSlot(indexType = item.useType))
	    {
	      Screen.createConfirmWindow("Bán trang bị","Vật phẩm đã trang bị không thể bán, hãy gỡ xuống!");
	      return false;
	    }
	  
	    byte answer = Screen.runDialogWithIcon(Strings.getText(15), ScreenUtil.fillPlaceholder("Bạn đồng ý bán %U không?", item.getBaseText(true)), 3);
	    if (answer == 20)
	      return false;
	    
	    // Sale value is shown as duration times grade. For example, duration 5 and grade 3 shows
	    // 15.
	    Packet eL = PacketFactory.buildTradeRequest((short)3, item.code, item.useType, (byte)item.grade);
	    
	    if (!PacketFactory.sendSimple(eL))
	      return false;
	                      
	    // xoa vat pham khoi kho do
	    po.inventory.removeItem(indexType);

	    Screen.createErrorWindow("Bán thành công" + item.getBaseText(true) + Strings.getText(64) + item.grade + ScreenUtil.fillPlaceholder("\nNhận %U Đồng",(item.duration* item.grade)+""));
	    po.refreshPlayerView();
	    return true;
	  }

	  /**
		 * Trang bi vat pham
		 */
		public static boolean equipItemDefault( Player owner, Item3 item)
		{
			return unequip(owner, item, (Pet) null, (Screen) null);
		}

}
