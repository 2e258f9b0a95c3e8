/*
 * Keeps account settings, an unlock bit mask and a flag bit mask, and persists them as one record
 * in the record store named "sjol". save and load share a field order that must stay identical.
 * load assigns into AccountManager, TreeNode, SceneView and its own statics, and save reads the
 * same places back. Both swallow every exception, so a failed read keeps whatever fields were read
 * before the failure. An exception while building the bytes means writeRecord is never called.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData {
    public static String serverName;
    private static int unlockMask;
    private static int flags;

    /**
     * Sets the bit when enabled is true and clears it when enabled is false.
     */
    public static void setFlag(boolean enabled, int flag) {
        flags = StringUtil.setBit(enabled, flag, flags);
    }

    public static boolean hasFlag(int flag)
    {
        return StringUtil.hasBit(flag, flags);
    }

    public static int getUnlockMask()
    {
        return unlockMask;
    }

    public static void setUnlockMask(int mask)
    {
        unlockMask = mask;
    }

    public static boolean hasUnlock(int unlock)
    {
        return StringUtil.hasBit(unlock, unlockMask);
    }

    /**
     * Copies the player's mask into unlockMask and saves at once; without a player nothing
     * changes.
     */
    public static void syncFromGame()
    {
        Unit player = AccountManager.player;
        if (player == null)
        {
            return;
        }
        unlockMask = player.getMask();
        save();
    }

    /**
     * Keeps only bits 18 through 30 of unlockMask, the same as unlockMask & 0x7FFC0000. For
     * example, bits 2 and 20 set give just bit 20.
     */
    public static int computeMask()
    {
        int mask = 0;

        for (int i = 18; i <= 30; i++)
        {
            int unlock = 1 << i;
            boolean unlocked = StringUtil.hasBit(unlock, unlockMask);
            if (unlocked)
            {
                mask |= unlock;
            }
        }
        return mask;
    }

    public static void load()
    {
        DataInputStream dataInput = null;
        ByteArrayInputStream byteInput = null;

        try {
            // Only record 1 of the store is read. An empty store or a failed read gives null, and
            // every field then keeps its current value.
            byte[] recordData = readRecord("sjol", 0);
            if (recordData != null) {
                byteInput = new ByteArrayInputStream(recordData);
                dataInput = new DataInputStream(byteInput);

                AccountManager.lastKey = dataInput.readUTF();
                AccountManager.active = dataInput.readBoolean();
                AccountManager.lastLabel = dataInput.readUTF();
                AccountManager.dialogText = AccountManager.lastKey;
                AccountManager.errorText = AccountManager.lastLabel;

                TreeNode.readState(dataInput);

                SceneView.sceneFlag = dataInput.readBoolean();
                AccountManager.jumpCode = dataInput.readInt();
                unlockMask = dataInput.readInt();
                flags = dataInput.readInt();
                serverName = dataInput.readUTF();
            }
        } catch (Exception e) {
        }

        // Closing happens after the try, so the streams are closed whether or not parsing failed.
        StringUtil.closeInput(dataInput);
        StringUtil.closeInput(byteInput);

        if (!StringUtil.isRegistered()) {
            // Neither bit 29 nor bit 30 is set: default to bit 29
            if ((StringUtil.hasBit(0x20000000, unlockMask) || StringUtil.hasBit(0x40000000, unlockMask)) == false) {
                unlockMask |= 0x20000000;
            }
        }
    }

    public static void save()
    {
        DataOutputStream dataOutput = null;
        ByteArrayOutputStream byteOutput = null;

        try
        {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);

            dataOutput.writeUTF(AccountManager.lastKey.trim());
            dataOutput.writeBoolean(AccountManager.active);

            // When inactive, an empty string is written in lastLabel's place, so the next load
            // gets an empty lastLabel and errorText.
            if (AccountManager.active)
            {
                dataOutput.writeUTF(AccountManager.lastLabel.trim());
            }
            else
            {
                dataOutput.writeUTF("");
            }

            TreeNode.writeState(dataOutput);

            dataOutput.writeBoolean(SceneView.sceneFlag);
            dataOutput.writeInt(AccountManager.jumpCode);
            dataOutput.writeInt(unlockMask);
            dataOutput.writeInt(flags);
            dataOutput.writeUTF(serverName);

            writeRecord("sjol", 0, byteOutput.toByteArray());
        }
        catch (Exception e)
        {
        }

        StringUtil.closeOutput(dataOutput);
        StringUtil.closeOutput(byteOutput);
    }

    /**
     * Returns the bytes of record 1 of the store obtained from lib.RecordStore.bpenRecordStore. It
     * gives null if the store has no records or any step throws. The finally block closes the
     * store on every path.
     */
    private static byte[] readRecord(String rmsName, int index)
    {
        RecordStore rms = null;

        try
        {
            rms = lib.RecordStore.bpenRecordStore(rmsName, true);
            int size = rms.getNumRecords();

            if (size == 0)
            {
                return null;
            }
            if (0 < size)
            {
                byte[] data = rms.getRecord(1);
                return data;
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            closeStore(rms);
        }

        return null;
    }

    /**
     * Adds data as the first record when the store is empty and otherwise overwrites record 1.
     * Later saves therefore replace the record load reads instead of adding more.
     */
    private static void writeRecord(String rmsName, int index, byte[] data)
    {
        RecordStore rms = null;

        try
        {
            rms = lib.RecordStore.bpenRecordStore(rmsName, false);
            int size = rms.getNumRecords();
            int count;

            if (size <= 0)
            {
                for (count = size; count < 0; count++)
                {
                    rms.addRecord(null, 0, 0);
                }
                rms.addRecord(data, 0, data.length);
            }
            else
            {
                rms.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception e)
        {
        }

        closeStore(rms);
    }

    /**
     * Ignores a null store and any exception thrown while closing.
     */
    private static final void closeStore(RecordStore rms)
    {
        try
        {
            if(rms != null)
            {
                rms.closeRecordStore();
            }
            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    /**
     * Registers id 0 with Static, matching the case 0 entries there, then sets the starting
     * serverName.
     */
    static
    {
        Static.regClass(0);
        cinitclone();
    }

    public static void cinitclone()
    {
        serverName = "";
    }

    /**
     * Unlike cinitclone, this leaves serverName null rather than empty.
     */
    public static void clears()
    {
        flags = 0;
        serverName = null;
        unlockMask = 0;
    }
}
