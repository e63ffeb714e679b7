/*
 * Opens and creates the SQLite database named in DatabaseContract, and every DAL class inherits
 * from it through AbstractDAL. onCreate builds all eight tables on the first open, while
 * onInitNewVersion creates only the DataComUpEntry table on a database it is handed.
 */
package br.com.dalmevio.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.dalmevio.android.persistence.DatabaseContract.ApplicationEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.BlackEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.CompanyEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.DataComUpEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.ProfileDetailEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.ProfileEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.PublicEntry;
import br.com.dalmevio.android.persistence.DatabaseContract.TokenEntry;

public class DatabaseHelper extends SQLiteOpenHelper {  
	 
    public DatabaseHelper(Context ctx){
        // A null CursorFactory gives the default cursors.
        super(ctx, DatabaseContract.DATABASE_NAME, null, DatabaseContract.DATABASE_VERSION);
    }   
    
    /**
     * Runs in its own transaction. If the CREATE fails, for example because the table already
     * exists, the error is only logged and the transaction ends without being marked successful,
     * so nothing is committed. beginTransaction sits outside the try, so db must be open and
     * non-null.
     */
    public void onInitNewVersion(SQLiteDatabase db){
    	db.beginTransaction();
    	try{
    		db.execSQL(DataComUpEntry.getSqlCreateDataComUpTable());    		
    		db.setTransactionSuccessful();
    	}catch(Exception ex){
    		Log.e(DatabaseHelper.class.getSimpleName(), "erro ao criar o banco", ex);
    	}finally{
    		db.endTransaction();
    	}
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// All eight CREATE statements share one transaction, so a failure in any of them is only
    	// logged and none of them is committed.
    	db.beginTransaction();
		try{
			db.execSQL(PublicEntry.getSqlCreatePublicTable());
			db.execSQL(ApplicationEntry.getSqlCreateApplicationTable());
			db.execSQL(ProfileEntry.getSqlCreateProfileTable());
			db.execSQL(ProfileDetailEntry.getSqlCreateProfileTable());
			db.execSQL(CompanyEntry.getSqlCreateCompanyTable());
			db.execSQL(DataComUpEntry.getSqlCreateDataComUpTable());
			db.execSQL(BlackEntry.getSqlCreateBlackTable());
			db.execSQL(TokenEntry.getSqlCreateTokenTable());
			db.setTransactionSuccessful();
		}catch(Exception ex){
    		Log.e(DatabaseHelper.class.getSimpleName(), "erro ao criar o banco", ex);
    	}finally{
			db.endTransaction();
		}        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
