/*
 * Keeps a shared list of numeric class ids and dispatches an id to the matching class's cinitclone
 * or clears method. Classes call regClass from their static initializers, and every instance hands
 * the same list to its lib.Stack superclass constructor. Both switches cover ids 0 through 55 with
 * the same id-to-class mapping, so an id registered by a class reaches that class in either
 * dispatch. Any other id does nothing.
 */
package game2;

import b.com.hz.GameMIDlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack
{
    /**
     * Shared by all instances and filled only by regClass. It is created in the static
     * initializer, which runs before any regClass call can reach it, because calling a static
     * method first initializes the class.
     */
    private static Vector  staticvector;

	/**
	 * Every instance passes the one shared id list to lib.Stack.
	 */
	public Static()
	{
		super(staticvector);
	}

    /**
     * Ids are boxed as Integer because Vector holds objects; a class that registers twice appears
     * twice.
     */
    public static void regClass(int classId)
    {
        staticvector.addElement(new Integer(classId));
    }

     /**
      * Runs the given class's cinitclone, which for SaveData sets serverName back to an empty
      * string. Ids outside 0 to 55 fall through with no effect.
      */
     public final void cinitclones(int classId) {
        switch (classId) {
            // Id 0 is the value SaveData passes to regClass in its static initializer.
            case 0: SaveData.cinitclone(); break;
            case 1: WorldMap.cinitclone(); break;
            case 2: GameStrings.cinitclone(); break;
            case 3: MainCanvas.cinitclone(); break;
            // Character here is the game2 class, not java.lang.Character, since a same-package
            // class takes precedence over java.lang.
            case 4: Character.cinitclone(); break;
            case 5: MenuHandler.cinitclone(); break;
            case 6: ArenaChallenge.cinitclone(); break;
            case 7: ActionHandler.cinitclone(); break;
            case 8: TileMap.cinitclone(); break;
            case 9: PacketWriter.cinitclone(); break;
            case 10: HelpPanel.cinitclone(); break;
            case 11: Decompressor.cinitclone(); break;
            case 12: Component.cinitclone(); break;
            case 13: ArenaMatch.cinitclone(); break;
            case 14: Photo.cinitclone(); break;
            case 15: UnitAction.cinitclone(); break;
            case 16: QuestNpc.cinitclone(); break;
            case 17: ScreenBuilder.cinitclone(); break;
            case 18: Guild.cinitclone(); break;
            case 19: Nation.cinitclone(); break;
            case 20: ServerRegistry.cinitclone(); break;
            case 21: SceneView.cinitclone(); break;
            case 22: StringUtil.cinitclone(); break;
            case 23: AccountManager.cinitclone(); break;
            case 24: Border.cinitclone(); break;
            case 25: Achievement.cinitclone(); break;
            case 26: PromptForm.cinitclone(); break;
            // GameMIDlet is the one class imported from another package, b.com.hz.
            case 27: GameMIDlet.cinitclone(); break;
            case 28: Skill.cinitclone(); break;
            case 29: PacketFactory.cinitclone(); break;
            case 30: Unit.cinitclone(); break;
            case 31: Beast.cinitclone(); break;
            case 32: Icon.cinitclone(); break;
            case 33: Formatter.cinitclone(); break;
            case 34: PixelFont.cinitclone(); break;
            case 35: ItemCell.cinitclone(); break;
            case 36: TreeNode.cinitclone(); break;
            case 37: Squad.cinitclone(); break;
            case 38: CacheEntry.cinitclone(); break;
            case 39: StatAllocator.cinitclone(); break;
            case 40: ResourceCache.cinitclone(); break;
            case 41: Card.cinitclone(); break;
            case 42: MessageBoard.cinitclone(); break;
            case 43: PacketReader.cinitclone(); break;
            case 44: PathFinder.cinitclone(); break;
            case 45: Container.cinitclone(); break;
            case 46: Effect.cinitclone(); break;
            case 47: ChatMessage.cinitclone(); break;
            case 48: GameTables.cinitclone(); break;
            case 49: Equipment.cinitclone(); break;
            case 50: Dispatcher.cinitclone(); break;
            case 51: Quest2.cinitclone(); break;
            case 52: TimedBanner.cinitclone(); break;
            case 53: Painter.cinitclone(); break;
            case 54: ShopItem2.cinitclone(); break;
            case 55: ConnectTask.cinitclone(); break;
        }
    }

     /**
      * Counterpart of cinitclones: for SaveData, clears zeroes the masks and sets serverName to
      * null. Adding a class means adding the same id to both switches and to that class's regClass
      * call.
      */
     public final void clears(int classId) {
        switch (classId) {
            // Uses the same id as case 0 above, so a reset followed by a reinit for id 0 leaves
            // SaveData with zero masks and an empty serverName.
            case 0: SaveData.clears(); break;
            case 1: WorldMap.clears(); break;
            case 2: GameStrings.clears(); break;
            case 3: MainCanvas.clears(); break;
            case 4: Character.clears(); break;
            case 5: MenuHandler.clears(); break;
            case 6: ArenaChallenge.clears(); break;
            case 7: ActionHandler.clears(); break;
            case 8: TileMap.clears(); break;
            case 9: PacketWriter.clears(); break;
            case 10: HelpPanel.clears(); break;
            case 11: Decompressor.clears(); break;
            case 12: Component.clears(); break;
            case 13: ArenaMatch.clears(); break;
            case 14: Photo.clears(); break;
            case 15: UnitAction.clears(); break;
            case 16: QuestNpc.clears(); break;
            case 17: ScreenBuilder.clears(); break;
            case 18: Guild.clears(); break;
            case 19: Nation.clears(); break;
            case 20: ServerRegistry.clears(); break;
            case 21: SceneView.clears(); break;
            case 22: StringUtil.clears(); break;
            case 23: AccountManager.clears(); break;
            case 24: Border.clears(); break;
            case 25: Achievement.clears(); break;
            case 26: PromptForm.clears(); break;
            case 27: GameMIDlet.clears(); break;
            case 28: Skill.clears(); break;
            case 29: PacketFactory.clears(); break;
            case 30: Unit.clears(); break;
            case 31: Beast.clears(); break;
            case 32: Icon.clears(); break;
            case 33: Formatter.clears(); break;
            case 34: PixelFont.clears(); break;
            case 35: ItemCell.clears(); break;
            case 36: TreeNode.clears(); break;
            case 37: Squad.clears(); break;
            case 38: CacheEntry.clears(); break;
            case 39: StatAllocator.clears(); break;
            case 40: ResourceCache.clears(); break;
            case 41: Card.clears(); break;
            case 42: MessageBoard.clears(); break;
            case 43: PacketReader.clears(); break;
            case 44: PathFinder.clears(); break;
            case 45: Container.clears(); break;
            case 46: Effect.clears(); break;
            case 47: ChatMessage.clears(); break;
            case 48: GameTables.clears(); break;
            case 49: Equipment.clears(); break;
            case 50: Dispatcher.clears(); break;
            case 51: Quest2.clears(); break;
            case 52: TimedBanner.clears(); break;
            case 53: Painter.clears(); break;
            case 54: ShopItem2.clears(); break;
            case 55: ConnectTask.clears(); break;
        }
    }

    /**
     * Runs once, when Static is first used, including through the regClass call in another class's
     * static initializer.
     */
    static
    {
        staticvector = new Vector();
    }
}
