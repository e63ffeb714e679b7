/*
 * Gives typed access to the ApplicationEntry table by passing its table name and the EntryItem
 * fields to the shared AbstractDAL helpers. Those helpers open the database for each call and
 * close it before returning.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.ApplicationEntry;

import java.util.List;

public class ApplicationDAL extends AbstractDAL {

	public ApplicationDAL(Context context) {
		super(context);
	}
	
	/**
	 * A null _id throws NullPointerException when it is unboxed for the int parameter, before any
	 * database work or error handling runs.
	 */
	public EntryItem getApplicationEntry(final Integer _id){		
		return getEntryItem(ApplicationEntry.TABLE_NAME, _id);
	}
	
	public List<EntryItem> getApplicationEntries(){
		return getEntries(ApplicationEntry.TABLE_NAME);
	}
	
	public long insertApplicationItem(final EntryItem item){
		return insertEntry(ApplicationEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	public int updateApplicationItem(final EntryItem item){
		return updateEntry(ApplicationEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());
	}
	
	public int deleteApplicationForProfile(final Integer fk){
		return deleteEntryByFk(ApplicationEntry.TABLE_NAME, fk);
	}	
}
