/*
 * Keeps a registry of class ids and maps each id to that class's reset routines. Classes call
 * regClass from their static initializers, which appends their id to a shared Vector; the
 * constructor passes that Vector to the Stack superclass. cinitclones(id) and clears(id) then
 * route an id to the matching class's cinitclone or clears method. Ids 0 through 55 each name one
 * class, and a number picks the same class in both switches; SaveData registering 0, with case 0
 * calling SaveData, shows the pairing.
 */
package unnamed;

import d.com.hz.GameMIDlet;

import java.util.Vector;

import lib.Stack;

public final class Static extends Stack {

	/**
	 * Every instance passes the same shared Vector of registered ids to Stack.
	 */
	public Static() {
		super(staticvector);
	}

	/**
	 * Called from class static initializers, so ids are appended in the order those initializers
	 * run; a repeated id is added again.
	 */
	public static void regClass(int id) {
		staticvector.addElement(new Integer(id));
	}

	/**
	 * Runs the cinitclone of the class numbered id; an id outside 0 to 55 does nothing. Keep this
	 * numbering in step with clears and with each class's regClass argument.
	 */
	public final void cinitclones(int id) {
		switch (id) {
		case 0:
			// SaveData.cinitclone sets label back to an empty string, replacing the null that
			// clears leaves.
			SaveData.cinitclone();
			break;
		case 1:
			MapScreen.cinitclone();
			break;
		case 2:
			TextTable.cinitclone();
			break;
		case 3:
			GameCanvas.cinitclone();
			break;
		case 4:
			Character.cinitclone();
			break;
		case 5:
			GameCommandHandler.cinitclone();
			break;
		case 6:
			Announcement.cinitclone();
			break;
		case 7:
			ActionDispatcher.cinitclone();
			break;
		case 8:
			TileMap.cinitclone();
			break;
		case 9:
			PacketWriter.cinitclone();
			break;
		case 10:
			NpcHelp.cinitclone();
			break;
		case 11:
			Decompressor.cinitclone();
			break;
		case 12:
			Widget.cinitclone();
			break;
		case 13:
			ArenaBattle.cinitclone();
			break;
		case 14:
			Photo.cinitclone();
			break;
		case 15:
			Command2.cinitclone();
			break;
		case 16:
			Quest2.cinitclone();
			break;
		case 17:
			MenuScreen.cinitclone();
			break;
		case 18:
			Cutscene.cinitclone();
			break;
		case 19:
			Nation.cinitclone();
			break;
		case 20:
			ServerList.cinitclone();
			break;
		case 21:
			Connector2.cinitclone();
			break;
		case 22:
			MathUtil.cinitclone();
			break;
		case 23:
			AccountManager.cinitclone();
			break;
		case 24:
			Canvas2.cinitclone();
			break;
		case 25:
			Achievement.cinitclone();
			break;
		case 26:
			GameDialog.cinitclone();
			break;
		case 27:
			// Routes to GameMIDlet, which registers 27 through game3.Static rather than through
			// this class.
			GameMIDlet.cinitclone();
			break;
		case 28:
			Skill.cinitclone();
			break;
		case 29:
			PacketBuilder.cinitclone();
			break;
		case 30:
			Unit.cinitclone();
			break;
		case 31:
			Pet.cinitclone();
			break;
		case 32:
			Animation.cinitclone();
			break;
		case 33:
			GameUtils.cinitclone();
			break;
		case 34:
			BitmapFont.cinitclone();
			break;
		case 35:
			CountCell.cinitclone();
			break;
		case 36:
			MenuItem.cinitclone();
			break;
		case 37:
			TeamBattle.cinitclone();
			break;
		case 38:
			ItemCache.cinitclone();
			break;
		case 39:
			AttributePoints.cinitclone();
			break;
		case 40:
			ResourceLoader.cinitclone();
			break;
		case 41:
			GreetingCard.cinitclone();
			break;
		case 42:
			NotificationManager.cinitclone();
			break;
		case 43:
			PacketReader.cinitclone();
			break;
		case 44:
			MoveController.cinitclone();
			break;
		case 45:
			LayoutContainer.cinitclone();
			break;
		case 46:
			Effect.cinitclone();
			break;
		case 47:
			ChatMessage.cinitclone();
			break;
		case 48:
			GameTables.cinitclone();
			break;
		case 49:
			Flags.cinitclone();
			break;
		case 50:
			Dispatcher.cinitclone();
			break;
		case 51:
			Quest3.cinitclone();
			break;
		case 52:
			Notice.cinitclone();
			break;
		case 53:
			Painter.cinitclone();
			break;
		case 54:
			PaymentItem.cinitclone();
			break;
		case 55:
			ConnectTask.cinitclone();
		}
	}

	/**
	 * Runs the clears of the class numbered id, using the same numbering as cinitclones; for id 0,
	 * SaveData.clears zeroes flags and mask and sets label to null.
	 */
	public final void clears(int id) {
		switch (id) {
		case 0:
			SaveData.clears();
			break;
		case 1:
			MapScreen.clears();
			break;
		case 2:
			TextTable.clears();
			break;
		case 3:
			GameCanvas.clears();
			break;
		case 4:
			Character.clears();
			break;
		case 5:
			GameCommandHandler.clears();
			break;
		case 6:
			Announcement.clears();
			break;
		case 7:
			ActionDispatcher.clears();
			break;
		case 8:
			TileMap.clears();
			break;
		case 9:
			PacketWriter.clears();
			break;
		case 10:
			NpcHelp.clears();
			break;
		case 11:
			Decompressor.clears();
			break;
		case 12:
			Widget.clears();
			break;
		case 13:
			ArenaBattle.clears();
			break;
		case 14:
			Photo.clears();
			break;
		case 15:
			Command2.clears();
			break;
		case 16:
			Quest2.clears();
			break;
		case 17:
			MenuScreen.clears();
			break;
		case 18:
			Cutscene.clears();
			break;
		case 19:
			Nation.clears();
			break;
		case 20:
			ServerList.clears();
			break;
		case 21:
			Connector2.clears();
			break;
		case 22:
			MathUtil.clears();
			break;
		case 23:
			AccountManager.clears();
			break;
		case 24:
			Canvas2.clears();
			break;
		case 25:
			Achievement.clears();
			break;
		case 26:
			GameDialog.clears();
			break;
		case 27:
			GameMIDlet.clears();
			break;
		case 28:
			Skill.clears();
			break;
		case 29:
			PacketBuilder.clears();
			break;
		case 30:
			Unit.clears();
			break;
		case 31:
			Pet.clears();
			break;
		case 32:
			Animation.clears();
			break;
		case 33:
			GameUtils.clears();
			break;
		case 34:
			BitmapFont.clears();
			break;
		case 35:
			CountCell.clears();
			break;
		case 36:
			MenuItem.clears();
			break;
		case 37:
			TeamBattle.clears();
			break;
		case 38:
			ItemCache.clears();
			break;
		case 39:
			AttributePoints.clears();
			break;
		case 40:
			ResourceLoader.clears();
			break;
		case 41:
			GreetingCard.clears();
			break;
		case 42:
			NotificationManager.clears();
			break;
		case 43:
			PacketReader.clears();
			break;
		case 44:
			MoveController.clears();
			break;
		case 45:
			LayoutContainer.clears();
			break;
		case 46:
			Effect.clears();
			break;
		case 47:
			ChatMessage.clears();
			break;
		case 48:
			GameTables.clears();
			break;
		case 49:
			Flags.clears();
			break;
		case 50:
			Dispatcher.clears();
			break;
		case 51:
			Quest3.clears();
			break;
		case 52:
			Notice.clears();
			break;
		case 53:
			Painter.clears();
			break;
		case 54:
			PaymentItem.clears();
			break;
		case 55:
			ConnectTask.clears();
		}
	}

	/**
	 * Created when Static is first initialized, which the first regClass call triggers, so the
	 * Vector exists before any element is added.
	 */
	private static Vector staticvector = new Vector();
}
