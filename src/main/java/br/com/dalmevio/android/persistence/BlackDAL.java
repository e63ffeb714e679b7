/*
 * Reads and writes BlackEntry rows through the AbstractDAL helpers. Each method opens the
 * database, runs one statement and closes it, and returns null, Integer.MIN_VALUE or
 * Long.MIN_VALUE when the open or the statement fails.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.BlackEntry;

public class BlackDAL extends AbstractDAL {

	public BlackDAL(Context context) {
		super(context);
	}
	
	public EntryItem getBlackEntry(final int _id){
		return getEntryItem(BlackEntry.TABLE_NAME, _id);
	}	

	/**
	 * Only the first row whose gusto column equals fk is returned, or null if none matches.
	 */
	public EntryItem getBlackEntryForProfile(final int fk){
		return getEntryItemByFk(BlackEntry.TABLE_NAME, fk);
	}

	public long insertBlackItem(final EntryItem item){
		return insertEntry(BlackEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	public int updateBlackItem(final EntryItem item){
		return updateEntry(BlackEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());		
	}

	public int deleteBlackItem(final Integer _id){
		return deleteEntry(BlackEntry.TABLE_NAME, _id);
	}

	public int deleteBlackByFk(Integer fk){
		return deleteEntryByFk(BlackEntry.TABLE_NAME, fk);
	}

	public int deleteAllBlacks(){
		return deleteAll(BlackEntry.TABLE_NAME);
	}	
}
