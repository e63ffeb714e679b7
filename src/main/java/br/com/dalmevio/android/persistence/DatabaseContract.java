/*
 * Holds the database name, the version and the schema that every table shares. Eight nested entry
 * classes each supply a table name and build their CREATE statement from one template, all with
 * the same three columns. AbstractDAL queries by these names, and DatabaseHelper runs the CREATE
 * statements.
 */
package br.com.dalmevio.android.persistence;

import android.provider.BaseColumns;

final public class DatabaseContract {
	
	public static final String DATABASE_NAME = "pizzaria";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the framework call DatabaseHelper.onUpgrade on
	 * existing databases.
	 */
	public static final int DATABASE_VERSION = 1;
	
    public static abstract class DatabaseEntry implements BaseColumns{

    	/**
    	 * AbstractDAL writes the literals _id and gusto directly in its selection strings, so
    	 * renaming these columns means changing those strings too.
    	 */
    	protected static final String COLUMN_FK = "gusto";
    	protected static final String COLUMN_DATA = "dolce";

		private static final String SQL_CREATE_TEMPLATE = "CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER NOT NULL, %s BLOB NOT NULL);";
    	
    	/**
    	 * Example for BlackEntry: CREATE TABLE snitramnaibaf (_id INTEGER PRIMARY KEY, gusto
    	 * INTEGER NOT NULL, dolce BLOB NOT NULL);
    	 */
    	protected static String getSqlCreateTable(final String tableName){
    		return String.format(SQL_CREATE_TEMPLATE, tableName, _ID, COLUMN_FK, COLUMN_DATA);
    	}
    	
    	/**
    	 * Returns a new array on each call; fillEntryItem looks each column up by name, so this
    	 * order is not relied on.
    	 */
    	public static  String[] getColumns() {
    		return new String[] { _ID, COLUMN_FK, COLUMN_DATA };
    	}
    }
    
    public static abstract class PublicEntry extends DatabaseEntry {  
        public static final String TABLE_NAME = "erierfilad";
		
		public static String getSqlCreatePublicTable(){
    		return getSqlCreateTable(TABLE_NAME);
    	}
    }
    
    public static abstract class ApplicationEntry extends DatabaseEntry {  
        public static final String TABLE_NAME = "oluapoaoj";
		
		public static String getSqlCreateApplicationTable(){
    		return getSqlCreateTable(TABLE_NAME);
    	}
    }
        
    public static abstract class ProfileEntry extends DatabaseEntry {  
        public static final String TABLE_NAME = "acrolepodraude";
		
		public static String getSqlCreateProfileTable(){
    		return getSqlCreateTable(TABLE_NAME);
    	}
    }

    public static abstract class ProfileDetailEntry extends DatabaseEntry {  
        public static final String TABLE_NAME = "segrobnosreffej";
		
		/**
		 * Has the same name as ProfileEntry's method but builds this class's table; DatabaseHelper
		 * calls it through ProfileDetailEntry.
		 */
		public static String getSqlCreateProfileTable(){
    		return getSqlCreateTable(TABLE_NAME);
    	}
    }    
    
    public static abstract class CompanyEntry extends DatabaseEntry {  
        public static final String TABLE_NAME = "ikassasnerda";
		
		public static String getSqlCreateCompanyTable(){
    		return getSqlCreateTable(TABLE_NAME);
    	}
    }    
    
    public static abstract class DataComUpEntry extends DatabaseEntry {  
        public static final String TABLE_NAME = "yksorihsa";
		
		public static String getSqlCreateDataComUpTable(){
    		return getSqlCreateTable(TABLE_NAME);
    	}
    }    
    
    public static abstract class BlackEntry extends DatabaseEntry {
    	
    	public static final String TABLE_NAME = "snitramnaibaf";
        
		public static String getSqlCreateBlackTable(){
			return getSqlCreateTable(TABLE_NAME);
		} 	
    }
    
    public static abstract class TokenEntry extends DatabaseEntry {
    	
    	public static final String TABLE_NAME = "avlisadsedranreboizafile";
        
		public static String getSqlCreateTokenTable(){
			return getSqlCreateTable(TABLE_NAME);
		} 	
    }    
}
