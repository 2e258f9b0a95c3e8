/*
 * Holds one profile record decoded from a packet: titles, location cells, rank, guild and three
 * currency balances. read parses fields in a fixed order; load requests the record by id and then
 * parses it. applyAction dispatches four action codes: editing the title, editing the signature,
 * withdrawing the three balances, and a flag-64 request. A successful edit or withdrawal rebinds
 * the record to the screen.
 */
package unnamed;

public final class PlayerInfo2 {

	public boolean confirmed = false;
	public String nickname = "";
	public String realm = "";
	public int rank = 0;
	public int level = 0;
	public int silver = 0;
	public int gold = 0;
	public int gem = 0;
	public String title = "";
	public String signature = "";
	public byte kind = 0;
	public String note = "";
	public int serverId;
	private int cellX = 0;
	private int cellY = 0;
	private int cellZ = 0;

	/**
	 * Built once from the cell fields on first use and never rebuilt.
	 */
	private Animation cachedCell;
	public String guildName = "";
	public String motto = "";

	public final Animation getCell() {
		if (cachedCell == null)
			cachedCell = Animation.create(cellX, cellY, cellZ, false);
		return cachedCell;
	}

	/**
	 * Any exception stops parsing silently, so a short packet yields a partly filled record with
	 * the rest at their defaults.
	 */
	public static PlayerInfo2 read(Packet packet) {
		PlayerInfo2 info = new PlayerInfo2();
		try {
			info.title = packet.readString();
			info.nickname = packet.readString();
			info.realm = packet.readString();
			info.signature = packet.readString();
			info.serverId = packet.readInt();
			info.note = packet.readString();
			info.kind = packet.readByte();
			info.cellX = packet.readInt();
			info.cellY = packet.readInt();
			info.cellZ = packet.readInt();
			info.rank = packet.readInt();
			info.level = packet.readInt();
			info.guildName = packet.readString();
			info.motto = packet.readString();
			info.silver = packet.readInt();
			info.gold = packet.readInt();
			info.gem = packet.readInt();
		} catch (Exception e) {}
		return info;
	}

	public static PlayerInfo2 load(int id) {
		Packet packet;
		if (!PacketBuilder.send(packet = PacketBuilder.requestInfo(id)))
			return null;
		Packet packet2;
		if ((packet2 = PacketBuilder.receive()) == null)
			return null;
		return read(packet2);
	}

	public static boolean canLoad(int id) {
		Packet packet;
		return PacketBuilder.sendWithTimeout(packet = PacketBuilder.requestWithFlag(id, 64), 90, 180);
	}

	/**
	 * result becomes nonzero only when action 11140, 11141 or 11142 succeeds; 11143 and unknown
	 * codes never rebind.
	 */
	public static void applyAction(int action, PlayerInfo2 info, MenuScreen screen) {
		if (info == null)
			return;
		int result = 0;
		switch (action) {
			case 11140: {
				PlayerInfo2 target = info;
				int ok;
				// Only the title edit checks the session first.
				if (!SessionChecker.checkSession()) {
					ok = 0;
				} else {
					GameDialog dialog;
					Packet packet;
					if ((packet = GameDialog.awaitSession(dialog = GameDialog.createSingleFieldDialog(11, "Sửa tên thành", "Tên thành", target.title, 20, 0))) == null) {
						ok = 0;
					} else {
						String name = packet.readString();
						Packet packet2;
						// The local title changes once the send succeeds; no reply is awaited.
						if (!PacketBuilder.send(packet2 = PacketBuilder.requestCityRename(target.serverId, name))) {
							ok = 0;
						} else {
							target.title = name;
							ok = 1;
						}
					}
				}
				result = ok;
				break;
			}
			case 11141: {
				PlayerInfo2 target = info;
				GameDialog dialog;
				Packet packet;
				int ok;
				if ((packet = GameDialog.awaitSession(dialog = GameDialog.createSingleFieldDialog(12, "Sửa kí tên thành", "Nội dung kí tên", target.signature, 100, 0))) == null) {
					ok = 0;
				} else {
					String name = packet.readString();
					Packet packet2;
					if (!PacketBuilder.send(packet2 = PacketBuilder.requestSignature(target.serverId, name))) {
						ok = 0;
					} else {
						target.signature = name;
						ok = 1;
					}
				}
				result = ok;
				break;
			}
			case 11142: {
				PlayerInfo2 target = info;
				int ok;
				// The request is skipped when all three balances are zero.
				if (info.silver == 0 && target.gold == 0 && target.gem == 0) {
					MenuScreen.showAlert("Kim Khố đã hết tiền để lấy!");
					ok = 0;
				} else {
					Packet packet;
					if (!PacketBuilder.send(packet = PacketBuilder.requestById(target.serverId))) {
						ok = 0;
					} else {
						Packet packet2;
						if ((packet2 = PacketBuilder.receive()) == null) {
							ok = 0;
						} else {
							int silver = packet2.readInt();
							int gold = packet2.readInt();
							int gem = packet2.readInt();
							// The amounts in the reply are removed from this record and credited
							// to the player through stat codes 11, 12 and 13.
							target.silver -= silver;
							target.gold -= gold;
							target.gem -= gem;
							Player2 player;
							if ((player = AccountManager.player) != null) {
								player.addStat(11, silver);
								player.addStat(12, gold);
								player.addStat(13, gem);
							}
							ok = 1;
						}
					}
				}
				result = ok;
				break;
			}
			case 11143: {
				// Clears view state 16 and dismisses the body before sending the request.
				if (screen != null && screen.getView() != null) {
					screen.getView().setState(false, 16);
					Canvas2.dismiss(screen.getBody());
				}
				PlayerInfo2 target = info;
				canLoad(info.serverId);
				break;
			}
		}
		if (result != 0 && screen != null)
			MenuScreen.bindRecord(screen, info, false);
	}

}
