/*
 * Reads and writes TokenEntry rows through the AbstractDAL helpers, keyed by _id or by the fk
 * stored in the gusto column.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.TokenEntry;

public class TokenDAL extends AbstractDAL {

	public TokenDAL(Context context) {
		super(context);
	}
	
	public EntryItem getTokenEntry(final int _id){
		return getEntryItem(TokenEntry.TABLE_NAME, _id);
	}	

	public EntryItem getTokenEntryForProfile(final int fk){
		return getEntryItemByFk(TokenEntry.TABLE_NAME, fk);
	}

	/**
	 * Returns the new row's _id from SQLiteDatabase.insert, or -1 if the insert fails there.
	 * Returns Long.MIN_VALUE if the database cannot be opened or an exception is thrown.
	 */
	public long insertTokenItem(final EntryItem item){
		return insertEntry(TokenEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	public int updateTokenItem(final EntryItem item){
		return updateEntry(TokenEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());		
	}

	public int deleteTokenItem(final int _id){
		return deleteEntry(TokenEntry.TABLE_NAME, _id);
	}

	public int deleteTokenForProfile(final Integer fk){
		return deleteEntryByFk(TokenEntry.TABLE_NAME, fk);
	}

	public int deleteAllToken(){
		return deleteAll(TokenEntry.TABLE_NAME);
	}	
}
