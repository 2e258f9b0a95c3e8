/*
 * Keeps a registry of integer class ids and dispatches an id to a class's static setup or reset
 * method. regClass appends ids to one static vector that every instance passes to its Stack
 * superclass; cinitclones and clears then map an id to that class's cinitclone or clears. Both
 * switches use the same table, covering each id from 0 to 55 exactly once, and an id outside it
 * does nothing.
 */
package game3;

import d.com.hz.GameMIDlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack{
/**
 * Shared by all instances and filled in the order regClass is called.
 */
private static Vector vector = new Vector();
public Static(){
	super(vector);
}
/**
 * Appends without checking for duplicates, so registering an id twice stores it twice; the int is
 * boxed because Vector holds only objects.
 */
public static void regClass(int classId){
	vector.addElement(new Integer(classId));
}
// Runs the static initialiser of the class registered under the given id.
public final void cinitclones(int i) {
	// An id missing from the table, such as -1 or 56, falls through with no effect.
	switch(i){
	case 14: Photo.cinitclone(); break;
	case 31: Pet.cinitclone(); break;
	case 9: PacketWriter.cinitclone(); break;
	case 22: MathUtil.cinitclone(); break;
	case 12: Widget.cinitclone(); break;
	case 8: TileMap.cinitclone(); break;
	case 17: Screen.cinitclone(); break;
	case 46: Projectile.cinitclone(); break;
	case 7: ActionDispatcher.cinitclone(); break;
	case 51: Mission.cinitclone(); break;
	case 43: PacketReaderThread.cinitclone(); break;
	case 10: HelpMenu.cinitclone(); break;
	case 37: Battle.cinitclone(); break;
	case 30: MapObject.cinitclone(); break;
	case 2: TextTables.cinitclone(); break;
	case 33: ScreenUtil.cinitclone(); break;
	case 20: RoomList.cinitclone(); break;
	case 53: Painter.cinitclone(); break;
	case 42: MessageBoard.cinitclone(); break;
	case 13: Tournament.cinitclone(); break;
	case 15: Action.cinitclone(); break;
	case 39: PetStatPanel.cinitclone(); break;
	case 25: Achievement.cinitclone(); break;
	case 6: Challenge.cinitclone(); break;
	case 24: Border.cinitclone(); break;
	// Id 27 resolves to the GameMIDlet imported from d.com.hz, whose static methods are the ones
	// called here.
	case 27: GameMIDlet.cinitclone(); break;
	case 29: PacketFactory.cinitclone(); break;
	case 55: NetworkWorker.cinitclone(); break;
	case 35: BadgeSprite.cinitclone(); break;
	case 52: TimedBanner.cinitclone(); break;
	case 32: Sprite.cinitclone(); break;
	case 54: PayItem.cinitclone(); break;
	case 19: Nation.cinitclone(); break;
	case 4: Player2.cinitclone(); break;
	case 49: Equipment2.cinitclone(); break;
	case 48: GameData.cinitclone(); break;
	case 28: Skill.cinitclone(); break;
	case 38: ResourceCache.cinitclone(); break;
	case 41: GreetingCard.cinitclone(); break;
	case 18: Guild.cinitclone(); break;
	case 21: Display2.cinitclone(); break;
	case 3: GameCanvas.cinitclone(); break;
	// Id 0 is a real entry, so zero cannot serve as a "no class" marker for these switches.
	case 0: SaveData.cinitclone(); break;
	case 16: Quest2.cinitclone(); break;
	case 5: MenuController.cinitclone(); break;
	case 26: ActionForm.cinitclone(); break;
	case 40: ResourceLoader.cinitclone(); break;
	case 50: UnitManager.cinitclone(); break;
	case 11: Zip.cinitclone(); break;
	case 23: ActionDispatcher2.cinitclone(); break;
	case 34: BitmapFont.cinitclone(); break;
	case 47: ChatMessage.cinitclone(); break;
	case 44: PathController.cinitclone(); break;
	case 36: ServerInfo.cinitclone(); break;
	case 45: LayoutGroup.cinitclone(); break;
	case 1: WaypointMap.cinitclone(); break;
	}
}
// Resets the static state of the class registered under the given id.
public final void clears(int i) {
	// Must stay in step with the switch in cinitclones: adding a class to one but not the other
	// leaves it set up with no reset, or reset without setup.
	switch(i){
	case 14: Photo.clears(); break;
	case 31: Pet.clears(); break;
	case 9: PacketWriter.clears(); break;
	case 22: MathUtil.clears(); break;
	case 12: Widget.clears(); break;
	case 8: TileMap.clears(); break;
	case 17: Screen.clears(); break;
	case 46: Projectile.clears(); break;
	case 7: ActionDispatcher.clears(); break;
	case 51: Mission.clears(); break;
	case 43: PacketReaderThread.clears(); break;
	case 10: HelpMenu.clears(); break;
	case 37: Battle.clears(); break;
	case 30: MapObject.clears(); break;
	case 2: TextTables.clears(); break;
	case 33: ScreenUtil.clears(); break;
	case 20: RoomList.clears(); break;
	case 53: Painter.clears(); break;
	case 42: MessageBoard.clears(); break;
	case 13: Tournament.clears(); break;
	case 15: Action.clears(); break;
	case 39: PetStatPanel.clears(); break;
	case 25: Achievement.clears(); break;
	case 6: Challenge.clears(); break;
	case 24: Border.clears(); break;
	case 27: GameMIDlet.clears(); break;
	case 29: PacketFactory.clears(); break;
	case 55: NetworkWorker.clears(); break;
	case 35: BadgeSprite.clears(); break;
	case 52: TimedBanner.clears(); break;
	case 32: Sprite.clears(); break;
	case 54: PayItem.clears(); break;
	case 19: Nation.clears(); break;
	case 4: Player2.clears(); break;
	case 49: Equipment2.clears(); break;
	case 48: GameData.clears(); break;
	case 28: Skill.clears(); break;
	case 38: ResourceCache.clears(); break;
	case 41: GreetingCard.clears(); break;
	case 18: Guild.clears(); break;
	case 21: Display2.clears(); break;
	case 3: GameCanvas.clears(); break;
	case 0: SaveData.clears(); break;
	case 16: Quest2.clears(); break;
	case 5: MenuController.clears(); break;
	case 26: ActionForm.clears(); break;
	case 40: ResourceLoader.clears(); break;
	case 50: UnitManager.clears(); break;
	case 11: Zip.clears(); break;
	case 23: ActionDispatcher2.clears(); break;
	case 34: BitmapFont.clears(); break;
	case 47: ChatMessage.clears(); break;
	case 44: PathController.clears(); break;
	case 36: ServerInfo.clears(); break;
	case 45: LayoutGroup.clears(); break;
	case 1: WaypointMap.clears(); break;
	}
}
}
