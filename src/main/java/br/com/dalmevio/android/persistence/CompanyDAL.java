/*
 * Maps CompanyEntry rows onto AbstractDAL calls. Lookups by fk return every matching row as a
 * list, while updates and deletes work either by _id or by fk.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.CompanyEntry;

import java.util.List;

public class CompanyDAL extends AbstractDAL {
	
	public CompanyDAL(Context context){
		super(context);
	}
	
	public EntryItem getCompanyEntry(Integer _id){		
		return getEntryItem(CompanyEntry.TABLE_NAME, _id);
	}
	
	/**
	 * Returns an empty list, never null, both when no row matches and when the query fails.
	 */
	public List<EntryItem> getCompanyEntriesForProfile(final int fk){		
		return getEntriesByFk(CompanyEntry.TABLE_NAME, fk);
	}
	
	public long insertCompanyItem(EntryItem item){		
		return insertEntry(CompanyEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	public int updateCompanyItem(final EntryItem item){		
		return updateEntry(CompanyEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());
	}
	
	public int deleteCompanyItem(final Integer _id){
		return deleteEntry(CompanyEntry.TABLE_NAME, _id);
	}
	
	/**
	 * Returns the number of rows removed; a null fk is caught inside the helper and gives
	 * Integer.MIN_VALUE.
	 */
	public int deleteCompanyForProfile(final Integer fk){
		return deleteEntryByFk(CompanyEntry.TABLE_NAME, fk);
	}
	
	public int deleteAllCompanies(){
		return deleteAll(CompanyEntry.TABLE_NAME);
	}
}
