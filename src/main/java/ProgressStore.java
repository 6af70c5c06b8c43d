/*
 * Keeps game 2's five best names and scores. The constructor reads record 1 of "scores" through
 * BundleManager.rewriteOpenRecordStore2 without creating the store, and any failure leaves an
 * empty table. The record layout is a count followed by that many name and score pairs, best
 * first. add checks qualifies, slides the new score up to its place and saves the whole table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The best names and scores of game 2, kept in the record store "scores".
 */
final class ProgressStore
{
    static final int SIZE = 5;
    final String[] names = new String[SIZE];
    final int[] scores = new int[SIZE];
    int count = 0;

    ProgressStore()
    {
        RecordStore recordStore = null;
        try
        {
            recordStore = BundleManager.rewriteOpenRecordStore2("scores", false);
            DataInputStream streamInput = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            // The record is copied into a byte stream, so the store can close before parsing.
            recordStore.closeRecordStore();
            count = streamInput.readInt();
            for(int i = 0; i < count; i++)
            {
                names[i] = streamInput.readUTF();
                scores[i] = streamInput.readInt();
            }
        }
        catch(Exception exception)
        {
            // If opening failed, recordStore is null and the close throws, which the inner catch
            // absorbs.
            count = 0;
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
        }
    }

    boolean qualifies(int score)
    {
        // scores[SIZE - 1] is only read when count equals SIZE. A full table needs strictly more
        // than its fifth score.
        return score > 0 && (count < SIZE || score > scores[SIZE - 1]);
    }

    /**
     * Puts the score in its place and saves the table; returns its rank, or -1.
     */
    int add(String name, int score)
    {
        if(!qualifies(score))
            return -1;
        // With room, the new score starts in the next free slot and count grows. A full table
        // starts in the last slot, overwriting the lowest score.
        int rank = count < SIZE ? count++ : SIZE - 1;
        // Moves up past strictly lower scores only. Adding 35 to {50, 40, 30, 20, 10} starts at 4,
        // passes 20 and 30, stops under 40 and gives {50, 40, 35, 30, 20}.
        for(; rank > 0 && scores[rank - 1] < score; rank--)
        {
            names[rank] = names[rank - 1];
            scores[rank] = scores[rank - 1];
        }
        names[rank] = name;
        scores[rank] = score;
        save();
        return rank;
    }

    private void save()
    {
        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream streamOutput = new DataOutputStream(byteStream);
            streamOutput.writeInt(count);
            for(int i = 0; i < count; i++)
            {
                streamOutput.writeUTF(names[i]);
                streamOutput.writeInt(scores[i]);
            }
            byte[] data = byteStream.toByteArray();
            // Creates the store on first save. Its first added record becomes record 1, which
            // later saves overwrite.
            RecordStore recordStore = BundleManager.rewriteOpenRecordStore2("scores", true);
            if(recordStore.getNumRecords() == 0)
                recordStore.addRecord(data, 0, data.length);
            else
                recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            // A failed save only logs. The in-memory table keeps the entry.
            System.out.println("scores not saved: " + exception);
        }
    }
}
