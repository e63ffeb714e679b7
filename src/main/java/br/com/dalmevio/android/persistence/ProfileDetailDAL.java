/*
 * Reads and writes ProfileDetailEntry rows through AbstractDAL, both by _id and by the gusto
 * column that fk fills.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.ProfileDetailEntry;

import java.util.List;

public class ProfileDetailDAL extends AbstractDAL {

	public ProfileDetailDAL(Context context) {
		super(context);
	}
	
	public EntryItem getProfileDetailEntry(Integer _id){
		return getEntryItem(ProfileDetailEntry.TABLE_NAME, _id);
	}	

	public List<EntryItem> getProfileDetailEntries(){
		return getEntries(ProfileDetailEntry.TABLE_NAME);
	}

	/**
	 * If several rows share this fk, only the one the cursor yields first is returned; returns
	 * null when nothing matches or the query fails.
	 */
	public EntryItem getProfileDetailEntryForProfile(final int fk){
		return getEntryItemByFk(ProfileDetailEntry.TABLE_NAME, fk);
	}
	
	public long insertProfileDetailItem(EntryItem item){
		return insertEntry(ProfileDetailEntry.TABLE_NAME, item.getFk(), item.getData());
	}
	
	/**
	 * Updates by item.get_ID() and rewrites both gusto and dolce. Returns the rows changed: 0 when
	 * no row has that _id, and Integer.MIN_VALUE if the open fails.
	 */
	public int updateProfileDetailItem(EntryItem item){		
		return updateEntry(ProfileDetailEntry.TABLE_NAME, item.get_ID(), item.getFk(), item.getData());
	}

	public int deleteProfileDetailItem(final Integer _id){
		return deleteEntry(ProfileDetailEntry.TABLE_NAME, _id);
	}
	
	public int deleteProfileDetailForProfile(final Integer fk){
		return deleteEntryByFk(ProfileDetailEntry.TABLE_NAME, fk);
	}	
	
	public int deleteAllProfileDetails(){
		return deleteAll(ProfileDetailEntry.TABLE_NAME);
	}
}
