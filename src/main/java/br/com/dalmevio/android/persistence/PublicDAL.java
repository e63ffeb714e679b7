/*
 * Only reads single PublicEntry rows by _id, returning null when nothing matches or any error
 * occurs.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.PublicEntry;

public class PublicDAL extends AbstractDAL {

	public PublicDAL(Context context) {
		super(context);
	}
	
	public EntryItem getPublicEntry(Integer _id){		
		return getEntryItem(PublicEntry.TABLE_NAME, _id);		
	}
}
