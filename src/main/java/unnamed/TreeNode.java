/*
 * Loads one level of a node tree from the server. loadChildren sends the type code chosen by depth
 * and rebuilds parent and children from the reply, parsing each node with readNode. getLabels and
 * showDialog build a type filter list from labelCodes. Two further helpers request and display a
 * player's or a pet's details.
 */
package unnamed;

import java.util.Vector;

public final class TreeNode {
	public int code;

	
	public byte depth;

	
	public byte flag;

	
	public int level;

	
	public String name;

	
	public int number;

	
	public TreeNode parent;

	
	public byte status;

	
	public String title;

	
	public byte type;

	
	public Vector children;

	/**
	 * A null node, a send or receive failure, or a negative return code (after showing the server
	 * message) gives null; otherwise returns the new children vector and the return code.
	 */
	public static Object[] loadChildren(TreeNode currentNode, int sessionToken, int dataToken) {
		if (currentNode == null) {
			return null;
		}
		var request = new Packet(16011);
		// depth is used as an index into labelCodes, not as a code, and an out-of-range value
		// sends -1. The code goes first here, before the session token.
		request.write(currentNode.codeAt(currentNode.depth));
		request.write((short) sessionToken);
		request.write(dataToken);

		if (!Network.send(request)) {
			return null;
		}

		Packet response;
		if ((response = Network.receive()) == null) {
			return null;
		}

		int returnCode;
		if ((returnCode = response.readInt()) < 0) {
			Dialog2.showError(response.readString());
			return null;
		}

		// The reply starts with the parent node, then a child count byte and that many nodes in
		// readNode's layout.
		currentNode.parent = TreeNode.readNode(response);
		currentNode.children = new Vector();
		int count = response.readByte();

		for (var j = 0; j < count; ++j) {
			var nextNode = TreeNode.readNode(response);
			if (nextNode == null) {
				continue;
			}
			currentNode.children.addElement(nextNode);
		}

		return new Object[] { currentNode.children, new Integer(returnCode) };
	}

	/**
	 * Field order on the wire is type, number, name, status, level, flag, code, title; returns
	 * null only for a null packet.
	 */
	private static TreeNode readNode(Packet packet) {
		TreeNode treeNode = null;
		if (packet == null) {
			return treeNode;
		}
		treeNode = new TreeNode();
		treeNode.type = packet.readByte();
		treeNode.number = packet.readInt();
		treeNode.name = packet.readString();
		treeNode.status = packet.readByte();
		treeNode.level = packet.readInt();
		treeNode.flag = packet.readByte();
		treeNode.code = packet.readInt();
		treeNode.title = packet.readString();
		return treeNode;
	}

	/**
	 * Index 0 holds -1, shown as a fixed label; the other codes go through Rules.getTypeName.
	 */
	private byte[] labelCodes = new byte[] { -1, 1, 2, 3, 4, 5, 6 };


	public final Vector getLabels() {
		Vector labels = new Vector();
		for (int i = 0; i < this.labelCodes.length; ++i) {
			byte code;
			if ((code = this.codeAt(i)) < 0) {
				labels.addElement("Tất cả");
				continue;
			}
			labels.addElement(Rules.getTypeName(code));
		}
		return labels;
	}

	private byte codeAt(int i) {
		if (Util.isOutOfRange(i, this.labelCodes)) {
			return -1;
		}
		return this.labelCodes[i];
	}

	public static void showDialog(Dialog2 oldDialog, TreeNode treeNode, Widget eventFromWidget) {
		if (treeNode == null) {
			return;
		}
		Vector labels = treeNode.getLabels();
		Vector icons = new Vector();
		Vector codes = new Vector();
		String[] labelsArray = Util.toStringArray(labels);
		for (int i = 0; i < treeNode.labelCodes.length; ++i) {
			icons.addElement(new Integer(treeNode.labelCodes[i]));
			codes.addElement(new Integer(-1));
		}
		Dialog2 dialog;
		// List window kind 52, sized like ItemTable's at 40 plus the widest label, and placed 5
		// pixels above the widget's bottom.
		if ((dialog = Dialog2.createListWindow(labelsArray, labels, 40 + Formatter.maxWidth(labelsArray), SessionFactory.getDefault(), (byte)52, oldDialog, -1)) != null) {
			Panel2 pnBody = dialog.getBody();
			if (pnBody != null && eventFromWidget != null) {
				pnBody.setPosition(eventFromWidget.getX(), eventFromWidget.getY() + eventFromWidget.getHeight() - 5);
			}
		}
	}

	/**
	 * Any failure returns without a dialog; a negative return code first shows the server message.
	 */
	public static void showPlayerDetails(byte kind, int playerId) {
		var request = new Packet(16015);
		request.write(kind);
		request.write(playerId);

		if (!Network.send(request)) {
			return;
		}

		Packet response;
		if ((response = Network.receive()) == null) {
			return;
		}

		int returnCode;
		if ((returnCode = response.readInt()) < 0) {
			Dialog2.showError(response.readString());
			return;
		}

		var player = new Player2();
		// Player, items and stats must be read in this order because they follow one another in
		// the response.
		Network.readPlayer(response, player);
		Vector items = Network.readItems(response);
		// Both branches end with the read items set on the player; the PlayerItems holder is
		// created first when absent.
		if (player.items == null) {
			player.items = new PlayerItems(player);
			player.items.setItems(items);
		} else {
			player.items.setItems(items);
		}
		Game.updateInfo(player.getInfo());
		player.stats = Network.readStats(response, true);
		Dialog2 dialog;
		Widget widget;
		// Widget 34 is disabled in the shown dialog when it exists.
		if ((dialog = Dialog2.showPlayer(player, -1)) != null && (widget = dialog.findWidget(34)) != null) {
			widget.setEnabled(false);
		}
	}

	public static void showPetDetails(Player2 player, Dialog2 parentDialog) {
		// Does nothing unless both player and parentDialog are given; the request carries the
		// player's type and id.
		if (player != null && parentDialog != null) {
			var request = new Packet(16016);
			request.write(player.getType());
			request.write(player.getId());

			if (!Network.send(request)) {
				return;
			}

			Packet response;
			if ((response = Network.receive()) == null) {
				return;
			}

			int returnCode;
			if ((returnCode = response.readInt()) < 0) {
				Dialog2.showError(response.readString());
				return;
			}

			// The pet is bound to the given player, filled from the reply and refreshed before the
			// dialog opens under parentDialog.
			var pet = new Pet(player);
			Pet.read(response, pet);
			pet.refresh();
			Dialog2.showPet(pet, parentDialog, (byte) 6);
		}
	}

}
