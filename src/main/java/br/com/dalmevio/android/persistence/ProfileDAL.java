/*
 * Serves the ProfileEntry table through AbstractDAL. Its helpers open the database for each call,
 * close it in a finally block, and print any exception instead of throwing it.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.ProfileEntry;

import java.util.List;

public class ProfileDAL extends AbstractDAL {

	public ProfileDAL(Context context) {
		super(context);
	}

	public EntryItem getProfileEntry(Integer _id){		
		return getEntryItem(ProfileEntry.TABLE_NAME, _id);
	}	
	
	/**
	 * Returns all rows in no set order, or an empty list if there are none or the query fails.
	 */
	public List<EntryItem> getProfileEntries(){
		return getEntries(ProfileEntry.TABLE_NAME);
	}

	public long insertProfileItem(final EntryItem item){
		return insertEntry(ProfileEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	public int updateProfileItem(final EntryItem item){		
		return updateEntry(ProfileEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());
	}

	public int deleteProfileItem(final Integer _id){
		return deleteEntry(ProfileEntry.TABLE_NAME, _id);
	}

	public int deleteAllProfiles(){
		return deleteAll(ProfileEntry.TABLE_NAME);
	}	
}
