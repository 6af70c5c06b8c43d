/*
 * Saves and loads the game canvas's high score and per-level scores in a MIDP RecordStore named
 * after a slot. saveGame deletes the slot's store, reopens it and writes a single record: slot B
 * gets the high score followed by levelCount scores as big-endian ints, and slot A gets an empty
 * record. loadGame reads the first record the enumeration returns and decodes it by the same rule,
 * and canLoadGame reports whether the store holds any record. Slots are matched by reference, so
 * callers pass SLOT_A or SLOT_B. All methods share the static m_saveSlot handle.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveGame{
    public static int lastResult = -9999;
	// Record store slot name
	final static String SLOT_A = "A";
	final static String SLOT_B = "B";
	final static String SLOT_C = "C";
	
	// Local data
	static RecordStore rs = null;
	/**
	 * Shared by the instance methods and the static canLoadGame, and reopened by each of them.
	 */
	static RecordStore m_saveSlot = null;

	private void writeState(DataOutputStream out)
	{
		System.out.println("saveGame(data) - in");
		try
		{
			
			// The layout must match readState exactly: with levelCount 30, the record is 4 + 30 *
			// 4 = 124 bytes.
			out.writeInt(DropplingsMidlet.gameCanvas.highScore);
			
			for(int i = 0; i < DropplingsMidlet.gameCanvas.levelCount; i++){
				out.writeInt(DropplingsMidlet.gameCanvas.levelScores[i]);
			}
			
			
			
		}
		catch (Exception e) {

			System.out.println("Error saveGame: " + e);
		}

		
		System.out.println("saveGame(data) - out");
	}

	private void writeEmpty (DataOutputStream out){
		System.out.println("saveGame(data) - in");

		System.out.println("saveGame(data) - out");
	}
	
	public void saveGame(String saveSlot)
	{
		System.out.println("saveGame() - in");
		// Deleting first leaves the new record as the only one, which is what loadGame's first
		// enumerated record relies on.
		deleteSave(saveSlot);
		try
		{
            m_saveSlot = BundleManager.rewriteOpenRecordStore1(saveSlot, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(out);

			if(saveSlot == SLOT_B){
				writeState(dataOut);	
			}
			else if(saveSlot == SLOT_A){
				writeEmpty(dataOut);
			}


			
			m_saveSlot.addRecord(out.toByteArray(), 0, out.toByteArray().length);
			m_saveSlot.closeRecordStore();
		} catch (Exception exception)
		{
			System.out.println(exception.toString());

			// Removes the store after a failure, so canLoadGame does not report a store that lacks
			// a valid record.
			deleteSave(saveSlot);
		}
		finally {
			// After the close in the try has run, this second close throws, and the exception is
			// swallowed.
			if (m_saveSlot != null) {
				try {
					m_saveSlot.closeRecordStore();
				} catch (Exception ex) {

				}
			}
		}

		System.out.println("saveGame() - out");

	}

	public void deleteSave(String saveSlot)
	{
		System.out.println("deleteSavedGame(boolean) - in");
		try
		{
			// Deleting a store that does not exist throws, and the exception is only logged.
			RecordStore.deleteRecordStore(BundleManager.rewriteDeleteRecordStore1(saveSlot));
			
		} catch (Exception exception)
		{
			System.out.println(exception.toString());
		}
		System.out.println("deleteSavedGame(boolean) - out");
	}

	public void deleteSlotB(){
		System.out.println("deleteSavedGame(boolean) - in");
		try
		{
			RecordStore.deleteRecordStore(BundleManager.rewriteDeleteRecordStore1(SLOT_B));
		} catch (Exception exception)
		{
			System.out.println(exception.toString());
		}
		System.out.println("deleteSavedGame(boolean) - out");
	}

	private void readState(DataInputStream in)
	{
		System.out.println("loadGame(data) - in");
		try
		{
			DropplingsMidlet.gameCanvas.highScore = in.readInt();
			
			// If the record holds fewer scores than levelCount, readInt throws EOFException, which
			// is caught after the earlier values are already stored.
			for(int i = 0; i < DropplingsMidlet.gameCanvas.levelCount; i++){
				
				DropplingsMidlet.gameCanvas.levelScores[i] = in.readInt();
				
			}
			
			
		}
		catch (Exception e) {

			System.out.println("error loadGame: " + e);
		}

		System.out.println("loadGame(data) - out");
	}

	private void readEmpty(DataInputStream in){
		System.out.println("loadGame(data) - in");

		System.out.println("loadGame(data) - out");
	}
	
	public void loadGame(String saveSlot)
	{
		System.out.println("loadGame() - in");
		try
		{
            m_saveSlot = BundleManager.rewriteOpenRecordStore1(saveSlot, false);

			// With no filter or comparator, the enumeration order is not defined, so this relies
			// on the store holding one record. An empty store throws here, and the exception is
			// caught.
			int lastRecord = m_saveSlot.enumerateRecords(null, null, false).nextRecordId();
			byte[] bytes = m_saveSlot.getRecord(lastRecord);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));

			if(saveSlot == SLOT_B){
				readState(in);	
			}
			else if(saveSlot == SLOT_A){
				readEmpty(in);
			}
			
			m_saveSlot.closeRecordStore();
		} catch (Exception exception)
		{
			System.out.println(exception.toString());
		}
		finally {
			if (m_saveSlot != null) {
				try {
					m_saveSlot.closeRecordStore();
				} catch (Exception ex) {

				}
			}
		}


		System.out.println("loadGame() - out");

	}

	public static boolean canLoadGame(String saveSlot)
	{
		System.out.println("canLoadGame() - in");
		boolean canLoad = false;
		try
		{
            m_saveSlot = BundleManager.rewriteOpenRecordStore1(saveSlot, false);
			// True when the store exists and holds at least one record, and false on any
			// exception.
			int result = m_saveSlot.enumerateRecords(null, null, false).numRecords();
			if (result > 0)
			{
				canLoad = true;
			}
			m_saveSlot.closeRecordStore();
			m_saveSlot = null;
			System.gc();
		} catch (Exception exception)
		{
			canLoad = false;
		}
		// After the success path, m_saveSlot is already null, so this close runs only when an
		// exception left the store open.
		if (m_saveSlot != null)
		{
			try
			{
				m_saveSlot.closeRecordStore();
			}
			catch (Exception ex)
			{

			}
		}
		m_saveSlot = null;
		System.gc();
		System.out.println("canLoadGame() - out");
		return canLoad;
	}

	}
