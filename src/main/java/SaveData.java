import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The entries kept in the record store "dizhu3": ten scores, names and item counts.
 */
public final class SaveData {
	public RecordStore store = null;

	public int[] scores = new int[10];

	public String[] names = { "", "", "", "", "", "", "", "", "", "" };

	public int[] counts = new int[10];

	/**
	 * 
	 * 删除存档; a store that is not there is no error
	 */
	public static void deleteStore() {
		// A missing store, or one still open, ends in a RecordStoreException, which is dropped.
		try {
			RecordStore.deleteRecordStore("dizhu3");
		} catch (RecordStoreException e) {
		}
	}
}
