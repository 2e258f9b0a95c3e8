/*
 * Keeps persistent player settings in static fields and saves them as the first record of the
 * record store "sjol", together with several Game, TreeItem and SocketLink fields. load and save
 * must keep one field order: map name, paused flag, password, tree selection, socket flag, last
 * action, unlockFlags, flagsA, player name. syncFromGame copies the player's status into
 * unlockFlags and saves at once. The static block registers index 0 with Static and applies the
 * initial values.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
    public static String playerName = "";
    private static int flagsA = 0;
    private static int unlockFlags = 0;

    /**
     * Sets the bit when disable is true and clears it when disable is false.
     */
    public static void setFlag(boolean disable, int flag) {
        flagsA = Util.setBit(disable, flag, flagsA);
    }

    public static boolean isFlagSet(int flag) {
        return Util.hasBit(flag, flagsA);
    }

    /**
     * Returns unlockFlags, the word isUnlockFlagSet tests, not flagsA.
     */
    public static int getSettingFlags() {
        return unlockFlags;
    }

    public static void setUnlockFlags(int flags) {
        unlockFlags = flags;
    }

    public static boolean isUnlockFlagSet(int flag) {
        return Util.hasBit(flag, unlockFlags);
    }

    public static void syncFromGame() {
        MapItem item = Game.player;
        if (item == null) {
            return;
        }
        unlockFlags = item.getStatus();
        save();
    }

    // keeps only bits 18 to 30 of the unlock flags
    public static int getVisibleFlags() {
        int result = 0;
        // The loop runs from 1 << 18 (262144) to 1 << 30 (1073741824). For unlockFlags 0xC0040001
        // the result is 0x40040000, because bits 0 and 31 are dropped while bits 18 and 30 stay.
        for (int bit = 18; bit <= 30; bit++) {
            int flag = 1 << bit;
            boolean enabled;
            if (enabled = Util.hasBit(flag, unlockFlags)) {
                result |= flag;
            }
        }
        return result;
    }

    public static void load() {
        ByteArrayInputStream input = null;
        DataInputStream dataIn = null;
        try {
            byte[] data;
            // Nothing is read when the store has no record, so every field keeps its current
            // value.
            if ((data = readRecord("sjol", 0)) != null) {
                input = new ByteArrayInputStream(data);
                // An exception stops reading midway: fields read before it keep their new values
                // and the rest keep their old ones.
                Game.mapName = (dataIn = new DataInputStream(input)).readUTF();
                Game.isPaused = dataIn.readBoolean();
                Game.accountPassword = dataIn.readUTF();
                // Display name and error text are seeded from the map name and password just read.
                Game.displayName = Game.mapName;
                Game.errorText = Game.accountPassword;
                TreeItem.readSelection(dataIn);
                SocketLink.enabled = dataIn.readBoolean();
                Game.lastAction = dataIn.readInt();
                unlockFlags = dataIn.readInt();
                flagsA = dataIn.readInt();
                playerName = dataIn.readUTF();
            }
        } catch (Exception ignored) {
        }
        // Closing happens after the catch, so it runs on success, on failure and for an empty
        // store alike.
        Util.close(dataIn);
        Util.close(input);
        // When Util.isSupported is false and unlockFlags has neither bit 29 (536870912) nor bit 30
        // (1073741824) set, bit 29 is set.
        if (!Util.isSupported()) {
            int flagA = 536870912;
            if (!Util.hasBit(536870912, unlockFlags)) {
                int flagB = 1073741824;
                if (!Util.hasBit(1073741824, unlockFlags)) {
                    unlockFlags |= 536870912;
                }
            }
        }
    }

    public static void save() {
        ByteArrayOutputStream bytesOut = null;
        DataOutputStream dataOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            (dataOut = new DataOutputStream(bytesOut)).writeUTF(Game.mapName
                    .trim());
            dataOut.writeBoolean(Game.isPaused);
            // The password is stored only while paused; otherwise an empty string keeps the layout
            // that load expects.
            if (Game.isPaused) {
                dataOut.writeUTF(Game.accountPassword.trim());
            } else {
                dataOut.writeUTF("");
            }
            TreeItem.writeSelection(dataOut);
            dataOut.writeBoolean(SocketLink.enabled);
            dataOut.writeInt(Game.lastAction);
            dataOut.writeInt(unlockFlags);
            dataOut.writeInt(flagsA);
            dataOut.writeUTF(playerName);
            writeRecord("sjol", 0, bytesOut.toByteArray());
        } catch (Exception ignored) {
        }
        Util.close(dataOut);
        Util.close(bytesOut);
    }

    /**
     * Opens the store with create set to true and returns record 1 whatever recordId is. It
     * returns null when the store is empty or on any exception, and the finally block closes the
     * store on every path.
     */
    private static byte[] readRecord(String recordName, int recordId) {
        RecordStore store = null;
        try {
            store = lib.RecordStore.cpenRecordStore(recordName, true);
            int numRecords;
            if ((numRecords = store.getNumRecords()) == 0) {
                return null;
            }
            if (0 < numRecords) {
                byte[] data;
                return data = store.getRecord(1);
            }
        } catch (Exception ignored) {
        } finally {
            closeStore(store);
        }
        return null;
    }

    private static void writeRecord(String recordName, int recordId,
            byte[] data) {
        RecordStore store = null;
        try {
            store = lib.RecordStore.cpenRecordStore(recordName, false);
            int numRecords;
            // When the store holds no records, the data is added as its first record; otherwise
            // record 1 is overwritten in place.
            if ((numRecords = store.getNumRecords()) <= 0) {
                for (; numRecords < 0; ++numRecords) {
                    store.addRecord(null, 0, 0);
                }
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ignored) {
        }
        // The close is outside the try so it also runs after failures; closeStore ignores null.
        closeStore(store);
    }

    private static final void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
    }

    static {
        Static.regClass(0);
        cinitclone();
    }

    public static void cinitclone() {
        playerName = "";
    }

    /**
     * Unlike cinitclone, which sets playerName to an empty string, this leaves playerName null.
     */
    public static void clears() {
        flagsA = 0;
        playerName = null;
        unlockFlags = 0;
    }
}
