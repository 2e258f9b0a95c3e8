/*
 * Models server-supplied payment and recharge options. Each Offer is parsed from a count-prefixed
 * list of string key/value pairs. Its kind decides what execute does: fetch and open a sub-list,
 * open a URL, show a card form and pay, or pay directly. The static currentOpenType is set by
 * parseOffer and read by parseOfferWithType and the card payment. Those two therefore depend on
 * parseOffer having run earlier.
 */
package app.ui;

import java.util.Hashtable;
import java.util.Vector;

public final class Offer {
	private byte kind = (byte) 1;
	private Vector items;
	private String title;
	private String type;
	private String info;
	private String remark;
	private String defineId;
	private String processId;
	private String openType;
	private int index;
	private static String currentOpenType;

	static {
		Static.regClass(54);
		cinitclone();
	}

	private Offer() {
	}

	/**
	 * Skips a leading int, then reads count sub-offers into items. Null means the send failed or
	 * no reply arrived.
	 */
	public static Offer fromServer() {
		Packet pk = PacketFactory.buildOfferRequest();
		if (!PacketFactory.sendWithTimeout(pk)) {
			return null;
		}
		Packet rec = PacketFactory.getCurrent();
		if (rec == null) {
			return null;
		}
		Offer o = new Offer();
		o.items = new Vector();
		rec.readInt();
		int count = rec.readInt();
		for (int i = 0; i < count; ++i) {
			Offer sub = parseOffer(rec);
			o.items.addElement(sub);
		}
		return o;
	}

	/**
	 * False is returned only when kind 1 or 2 gets no reply, or when openOffers fails. Every other
	 * path returns true, including a cancelled or failed card payment.
	 */
	public final boolean execute() {
		String[] types;
		switch (this.kind) {
			case 1 : {
				String processId = this.processId;
				Packet pk = PacketFactory.createProcessRequest(processId);
				if (!PacketFactory.sendWithTimeout(pk)) {
					return false;
				}
				Packet rec = PacketFactory.getCurrent();
				if (rec == null) {
					return false;
				}
				Offer offer = new Offer();
				offer.items = new Vector();
				rec.readInt();
				int count = rec.readInt();
				types = new String[count];
				for (int i = 0; i < count; ++i) {
					offer.items.addElement(parseOffer(rec));
					types[i] = offer.type;
				}
				System.out.println(types);
				MenuScreen.openCardEntryFor(offer);
				return true;
			}
			case 2 : {
				MenuScreen.showMessage((String) null);
				Packet pk = PacketFactory.createOfferRequest(this.index);
				if (!PacketFactory.sendWithTimeout(pk)) {
					return false;
				}
				Packet rec = PacketFactory.getCurrent();
				if (rec == null) {
					return false;
				}
				String url = rec.readString();
				Util.openUrl(url);
				return true;
			}
			case 3 : {
				MenuScreen.showMessage("Chức năng đang nghiên cứu!");
				break;
			}
			case 118 : {
				// For this kind, type holds the amount to pay. parseOfferWithType fills it with
				// the type of the parent offer.
				String money = this.type;
				String serial = "";
				FormScreen form = FormScreen.createCardForm(this.title, this.remark);
				Packet inp = FormScreen.waitForForm(form);
				if (inp == null) {
					break;
				}
				String serial2 = inp.readString();
				String password = inp.readString();
				// The open type sent here is the static currentOpenType, not this offer's own
				// openType.
				Packet pk = PacketFactory.createPayRequest(serial2, password, this.defineId, money, currentOpenType);
				if (!PacketFactory.sendWithTimeout(pk)) {
					break;
				}
				Packet rec = PacketFactory.getCurrent();
				if (rec == null) {
					break;
				}
				int result = rec.readInt();
				String sd = rec.readString();
				// Result 0 shows nothing. Any other result shows the server's message.
				if (result == 0) break;
				MenuScreen.showMessage(sd);
			} break;
			case 119 : {
				return Offer.openOffers(this.processId, this.type);
			}
			case 123 : {
				this.pay(this.type);
				break;
			}
			default : {
				break;
			}
		}
		return true;
	}

	/**
	 * Sets kind to 56 when the shared currentOpenType parses to 56, and to 118 otherwise.
	 * Integer.parseInt throws when that value is null or not numeric.
	 */
	private static Offer parseOfferWithType(Packet pk, String type) {
		Offer offer = new Offer();
		Hashtable val = new Hashtable();
		int count = pk.readInt();
		for (int i = 0; i < count; ++i) {
			String key = pk.readString();
			String value = pk.readString();
			val.put(key, value);
		}
		offer.defineId = (String) val.get("defineId");
		offer.processId = (String) val.get("processId");
		offer.type = type;
		val.get("isValid");
		offer.title = (String) val.get("title");
		offer.remark = (String) val.get("remark");
		val.get("gameMoney1");
		int money = Integer.parseInt((String) val.get("money"));
		offer.openType = (String) val.get("openType");
		if (Integer.parseInt(currentOpenType) == 56) {
			offer.kind = (byte) 56;
		} else {
			offer.kind = (byte) 118;
		}
		offer.info = (String) val.get("info");
		return offer;
	}

	/**
	 * openType 56 maps to kind 119, which opens a further list. Any other value becomes the kind
	 * itself: for example "2" gives kind 2, the URL offer. Byte.parseByte throws for values
	 * outside -128 to 127.
	 */
	private static Offer parseOffer(Packet pk) {
		Offer offer = new Offer();
		Hashtable val = new Hashtable();
		int count = pk.readInt();
		for (int i = 0; i < count; ++i) {
			String key = pk.readString();
			String value = pk.readString();
			val.put(key, value);
		}
		offer.title = (String) val.get("title");
		offer.type = (String) val.get("type");
		offer.processId = (String) val.get("processId");
		offer.openType = (String) val.get("openType");
		if (Integer.parseInt(offer.openType) == 56) {
			offer.kind = (byte) 119;
		} else {
			offer.kind = (byte) Byte.parseByte(offer.openType);
		}
		offer.info = offer.type;
		// Each parse overwrites the shared open type, so after a list is read the last item's
		// value is the one kept.
		Offer.currentOpenType = offer.openType;
		return offer;
	}

	/**
	 * Sends empty serial and password values. A nonzero result shows the message and returns
	 * false. On success it skips an int, reads a key/value map and opens its "url" entry.
	 */
	private boolean pay(String money) {
		Packet pk = PacketFactory.createPayRequest("", "", this.defineId, money, this.openType);
		if (!PacketFactory.sendWithTimeout(pk)) {
			return false;
		}
		Packet rec = PacketFactory.getCurrent();
		if (rec == null) {
			return false;
		}
		int result = rec.readInt();
		System.out.println(" result = " + result);
		String sd = rec.readString();
		if (result != 0) {
			MenuScreen.showMessage(sd);
			return false;
		}
		System.out.println("*******" + rec.readInt());
		int count = rec.readInt();
		Hashtable val = new Hashtable();
		for (int i = 0; i < count; ++i) {
			String key = rec.readString();
			String value = rec.readString();
			val.put(key, value);
		}
		String url = (String) val.get("url");
		System.out.println("***********payURL=" + url);
		Util.openUrl(url);
		return true;
	}

	/**
	 * Every sub-offer gets type1 as its type, and that value serves as the pay amount when the
	 * sub-offer is executed.
	 */
	private static boolean openOffers(String type0, String type1) {
		Packet pk = PacketFactory.createProcessRequest(type0);
		if (!PacketFactory.sendWithTimeout(pk)) {
			return false;
		}
		Packet rec = PacketFactory.getCurrent();
		if (rec == null) {
			return false;
		}
		Offer offer = new Offer();
		offer.items = new Vector();
		rec.readInt();
		int count = rec.readInt();
		for (int i = 0; i < count; ++i) {
			offer.index = i;
			Offer offer2 = Offer.parseOfferWithType(rec, type1);
			offer.items.addElement(offer2);
		}
		MenuScreen.openCardEntryFor(offer);
		return true;
	}

	public final Vector getItems() {
		return this.items;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getInfo() {
		return this.info;
	}

	public static void cinitclone() {
	}

	/**
	 * Resets the shared open type, so parseOfferWithType cannot run again until parseOffer sets it
	 * once more.
	 */
	public static void clears() {
		Offer.currentOpenType = null;
	}
}
