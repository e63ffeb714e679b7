/*
 * Handles DataComUpEntry rows through AbstractDAL, and also exposes AbstractDAL's open-check and
 * the call that creates only this table.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.DataComUpEntry;

import java.util.List;

public class DataComUpDAL extends AbstractDAL {

	public DataComUpDAL(Context context) {
		super(context);
	}
	
	public EntryItem getDataComUpEntry(Integer _id){		
		return getEntryItem(DataComUpEntry.TABLE_NAME, _id);
	}
	
	public List<EntryItem> getDataComUpEntriesForProfile(final int fk){
		return getEntriesByFk(DataComUpEntry.TABLE_NAME, fk);
	}
	
	public long insertDataComUpItem(final EntryItem item){		
		return insertEntry(DataComUpEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	public int updateDataComUpItem(final EntryItem item){		
		return updateEntry(DataComUpEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());
	}
	
	public int deleteDataComUpItem(final Integer _id){
		return deleteEntry(DataComUpEntry.TABLE_NAME, _id);
	}
	
	public int deleteDataComUpForProfile(final Integer fk){
		return deleteEntryByFk(DataComUpEntry.TABLE_NAME, fk);
	}
	
	public int deleteAllDataComUp(){
		return deleteAll(DataComUpEntry.TABLE_NAME);
	}
	
	/**
	 * Passes AbstractDAL's db field to onInitNewVersion, so a database must already be open on
	 * this instance, for example through isDbExists(true); every other method here closes it and
	 * sets it to null.
	 */
	public void CriaTabelaDataComUp(){
		CreateTableForNewVersion();
	}
	
	/**
	 * Returns true at once if a read-only database is open; otherwise false returns false, and
	 * true opens a database and leaves it open.
	 */
	public boolean isDbExists(boolean openDatabase){
		return isDbOpen(openDatabase);
	}
}
