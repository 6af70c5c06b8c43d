/*
 * Holds the sound, volume and vibration settings in static fields and stores them as one
 * five-value record in the "settings" record store. load reads the first record. If anything
 * fails, it applies defaults and creates the store with a default record. save overwrites record
 * id 1 with the current values. The write order boolean, byte, boolean, byte, boolean must match
 * between the two methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {

    public static boolean soundOn;
    private static int volume;
    private static boolean secondaryOn;
    private static int secondaryVolume;
    public static boolean vibrationOn;
    private static RecordStore recordStore;

    public static void load()
    {
        boolean storeExists = true;
        try
        {

            recordStore = BundleManager.rewriteOpenRecordStore2("settings", false);
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            // An empty or missing store makes this or the open above throw, which leads to the
            // defaults.
            int recordId = records.nextRecordId();
            byte[] recordData = recordStore.getRecord(recordId);
            DataInputStream streamInput = new DataInputStream(new ByteArrayInputStream(recordData));
            soundOn = streamInput.readBoolean();
            // readByte is signed, so stored volumes of 0 to 127, including the default 100, read
            // back unchanged.
            volume = streamInput.readByte();
            secondaryOn = streamInput.readBoolean();
            secondaryVolume = streamInput.readByte();
            vibrationOn = streamInput.readBoolean();
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            // Any failure, such as a missing store, a missing record or short data, replaces every
            // value with the defaults, including ones already read.
            storeExists = false;
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
        }
        if(!storeExists)
        {
            soundOn = true;
            volume = 100;
            secondaryOn = true;
            secondaryVolume = 100;
            vibrationOn = true;
            try
            {
                recordStore = BundleManager.rewriteOpenRecordStore2("settings", true);
                // A record is added only to an empty store, so a store whose record failed to
                // parse is left as it is.
                if(recordStore.getNumRecords() == 0)
                {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream streamOutput = new DataOutputStream(byteStream);
                    streamOutput.writeBoolean(soundOn);
                    streamOutput.writeByte(volume);
                    streamOutput.writeBoolean(secondaryOn);
                    streamOutput.writeByte(secondaryVolume);
                    streamOutput.writeBoolean(vibrationOn);
                    // The first record added to a new store gets id 1, which save writes to.
                    recordStore.addRecord(byteStream.toByteArray(), 0, byteStream.toByteArray().length);
                }
                recordStore.closeRecordStore();
            }
            catch(Exception exception)
            {
            }
        }
    }

    public static void save()
    {
        try
        {

            recordStore = BundleManager.rewriteOpenRecordStore2("settings", false);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream streamOutput = new DataOutputStream(byteStream);
            streamOutput.writeBoolean(soundOn);
            streamOutput.writeByte(volume);
            streamOutput.writeBoolean(secondaryOn);
            streamOutput.writeByte(secondaryVolume);
            streamOutput.writeBoolean(vibrationOn);
            // Overwrites record 1 with the same five-value layout that load reads.
            recordStore.setRecord(1, byteStream.toByteArray(), 0, byteStream.toByteArray().length);
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
        }
    }
}
