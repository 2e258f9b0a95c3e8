/*
 * Persists account settings and two int bit sets in record 0 of the "sjol" record store. save
 * writes fields in a fixed order and load reads them back in that order, so a field added to one
 * must be added to the other at the same position. flags is changed bit by bit through setFlag and
 * hasFlag, while mask is replaced whole by setMask or syncMask. readRecord and writeRecord open
 * the store, work on one record and close it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {

	private static int flags;
	public static String label;
	private static int mask;

	/**
	 * Sets or clears the bit for key, as value says.
	 */
	public static void setFlag(boolean value, int key) {
		SaveData.flags = MathUtil.setBit(value, key, SaveData.flags);
	}

	public static boolean hasFlag(int key) {
		return MathUtil.hasBit(key, SaveData.flags);
	}

	public static int getMask() {
		return mask;
	}

	public static void setMask(int value) {
		mask = value;
	}

	public static boolean hasMask(int seg) {
		return MathUtil.hasBit(seg, mask);
	}

	/**
	 * Copies the current player's mask and saves at once; with no player, neither mask nor the
	 * record changes.
	 */
	public static void syncMask() {
		Unit player = AccountManager.player;
		if (player == null) {
			return;
		}
		mask = player.getMask();
		save();
	}

	/**
	 * Keeps only the mask bits 18 through 30 that hasBit reports as set; a mask with bits 3 and 20
	 * set yields 0x100000, since bit 3 is outside the loop.
	 */
	public static int buildVipBits() {
		int result = 0;
		for (int i = 18; i <= 30; i++) {
			int seg = 1 << i;
			boolean set = MathUtil.hasBit(seg, mask);
			if (set) {
				result |= seg;
			}
		}
		return result;
	}

	public static void load() {
		byte[] record = null;
		ByteArrayInputStream input = null;
		DataInputStream reader = null;
		try {
			record = readRecord("sjol", 0);
			if (record != null) {
				input = new ByteArrayInputStream(record);
				reader = new DataInputStream(input);
				// If the record ends early, fields read before the failure keep their new values
				// and the rest keep their old ones.
				AccountManager.accountName = reader.readUTF();
				AccountManager.active = reader.readBoolean();
				AccountManager.password = reader.readUTF();
				AccountManager.label = AccountManager.accountName;
				AccountManager.hint = AccountManager.password;
				MenuItem.loadSelection(reader);
				Connector2.enabled = reader.readBoolean();
				AccountManager.cachedLevel = reader.readInt();
				mask = reader.readInt();
				flags = reader.readInt();
				label = reader.readUTF();
			}
		} catch (Exception ex) {
		}
		MathUtil.close(reader);
		MathUtil.close(input);
		if (!MathUtil.isLocalBuild()) {
			// default to bit 0x20000000 when neither 0x20000000 nor 0x40000000 is set
			boolean data = false;
			data = MathUtil.hasBit(0x20000000, mask);
			if (!data) {
				data = MathUtil.hasBit(0x40000000, mask);
			}
			if (!data) {
				// Integer.MIN_VALUE >>> 2 is 0x20000000, the default bit named above.
				mask = mask | Integer.MIN_VALUE >>> 2;
			}
		}
	}

	public static void save() {
		ByteArrayOutputStream output = null;
		DataOutputStream writer = null;
		try {
			output = new ByteArrayOutputStream();
			writer = new DataOutputStream(output);
			writer.writeUTF(AccountManager.accountName.trim());
			writer.writeBoolean(AccountManager.active);
			// When active is false, an empty string fills the password's slot, so the layout load
			// expects does not change.
			if (AccountManager.active) {
				writer.writeUTF(AccountManager.password.trim());
			} else {
				writer.writeUTF("");
			}
			MenuItem.saveSelection(writer);
			writer.writeBoolean(Connector2.enabled);
			writer.writeInt(AccountManager.cachedLevel);
			writer.writeInt(mask);
			writer.writeInt(flags);
			writer.writeUTF(label);
			writeRecord("sjol", 0, output.toByteArray());
		} catch (Exception ex) {
		}
		MathUtil.close(writer);
		MathUtil.close(output);
	}

	/**
	 * Record ids start at 1, so index 0 reads record id 1; a missing record or any Exception
	 * yields null.
	 */
	private static byte[] readRecord(String name, int index) {
		RecordStore store = null;
		try {
			store = lib.RecordStore.apenRecordStore(name, true);
			int count = store.getNumRecords();
			if (index < count) {
				byte[] data = store.getRecord(index + 1);
				return data;
			}
			return null;
		} catch (Exception ex1) {
			return null;
		} catch (Throwable ex2) {
			throw ex2;
		} finally {
			SaveData.closeStore(store);
		}
	}

	private static void writeRecord(String name, int index, byte[] data) {
		RecordStore store = null;
		try {
			store = lib.RecordStore.apenRecordStore(name, false);
			int count = store.getNumRecords();
			if (index < count) {
				store.setRecord(index + 1, data, 0, data.length);
			} else {
				// When index is past the end, empty records are added until count reaches index,
				// then data is appended; errors are dropped silently.
				while (count < index) {
					store.addRecord(null, 0, 0);
					count++;
				}
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception ex) {
		}
		SaveData.closeStore(store);
	}

	private static final void closeStore(RecordStore store) {
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	public static void clears() {
		flags = 0;
		label = null;
		mask = 0;
	}

	public static void cinitclone() {
		label = "";
	}

	static {
		Static.regClass(0);
		cinitclone();
	}
}
