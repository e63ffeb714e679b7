package br.com.dalmevio.android.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.DatabaseContract.DatabaseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for every table accessor. All tables share one layout (_id, fk column, data blob), so these
 * queries work for whatever table name is passed in. Each operation uses the single db and cursor
 * fields and closes both before returning.
 */
public class AbstractDAL extends DatabaseHelper {

	protected Cursor cursor;
	protected SQLiteDatabase db;
	
	public AbstractDAL(Context context) {
		super(context);		
	}

	public void CreateTableForNewVersion(){
		onInitNewVersion(db);
	}	
	
	/**
	 * Keeps the current handle only if it is open and read-only. A writable or closed handle is
	 * dropped and replaced through getReadableDatabase. Returns false when no open handle could be
	 * obtained.
	 */
	protected Boolean openReadableDatabase(){
		
		if(db != null && db.isOpen() && db.isReadOnly()) {
			return true;
		}else{
			closeDatabase();
			db = getReadableDatabase();		
			
			if(db == null || !db.isOpen()) {
				return false;
			}else{
				return true;
			}
		}
	}
	
	/**
	 * Works like openReadableDatabase when openDatabase is true. When it is false it only reports
	 * whether a read-only handle is already open and never opens one.
	 */
	protected Boolean isDbOpen(boolean openDatabase){
		
		if(db != null && db.isOpen() && db.isReadOnly()){
			return true;
		}

		if(!openDatabase){
			return false;
		}
		
		closeDatabase();
		
		db = getReadableDatabase();		
		
		if(db == null || !db.isOpen()){
			return false;
		}
				
		return true;
	}	
	
	/**
	 * Keeps the current handle only if it is open and writable. Otherwise it closes the handle and
	 * asks for a writable one.
	 */
	protected Boolean openWritableDatabase(){
		
		if(db != null && db.isOpen() && !db.isReadOnly()) {
			return true;
		}else{
			closeDatabase();
			db = getWritableDatabase();		
			
			if(db == null || !db.isOpen()) {
				return false;
			}else{
				return true;
			}
		}
	}	
	
	protected void closeDatabase(){

		if(db != null && db.isOpen()){
			db.close();
		}
		
		// The field is always cleared, so the next open call starts fresh even if the handle was
		// closed elsewhere.
		db = null;			
	}
	
	protected void closeCursor(){
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		cursor = null;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must position the cursor first.
	 * Columns are looked up by name, not by position. A closed cursor leaves the item untouched.
	 */
	private void fillEntryItem(EntryItem item){

		if(!cursor.isClosed()){
			
			// ID
			item.set_ID(cursor.getInt(cursor.getColumnIndex(DatabaseEntry._ID)));

			// FK
			int fkColumn = cursor.getColumnIndex(DatabaseEntry.COLUMN_FK);
			item.setFk(cursor.getInt(fkColumn));

			// DATA
			int dataColumn = cursor.getColumnIndex(DatabaseEntry.COLUMN_DATA);
			item.setData(cursor.getBlob(dataColumn));		
		}	
	}

	/**
	 * Returns null when the database cannot be opened, no row has this _id, or the query throws.
	 */
	protected EntryItem getEntryItem(String tableName, int _id){

		EntryItem entryItem = null;

		try{

			// verifica se o banco já está aberto
			if(openReadableDatabase()){

				String[] selectionArgs = { String.valueOf(_id) };

				// chama o cursor passando os dados da tabela/colunas
				cursor = db.query(tableName, DatabaseContract.DatabaseEntry.getColumns(), "_id = ?", selectionArgs, null, null, null);

				// verifica se o cursor reconheceu resultado
				if(cursor.getCount() > 0){

					// altera a posição para o primeiro índice
					cursor.moveToFirst();

					// instancia o objeto para conter os dados da tabela
					entryItem = new EntryItem();

					fillEntryItem(entryItem);
				}			
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// Runs on every path, including exceptions, and closes the cursor before the database
			// it belongs to.
			closeCursor();
			closeDatabase();
		}

		return entryItem;
	}	

	/**
	 * Matches on the fk column. If several rows share the fk, only the first one the query yields
	 * is returned, because there is no ORDER BY.
	 */
	protected EntryItem getEntryItemByFk(String tableName, int fk){

		EntryItem entryItem = null;
		
		try{

			// verifica se o banco já está aberto
			if(openReadableDatabase()){
			
				String[] selectionArgs = { String.valueOf(fk) };
		
				// chama o cursor passando os dados da tabela/colunas
				cursor = db.query(tableName, DatabaseContract.DatabaseEntry.getColumns(), "gusto = ?", selectionArgs, null, null, null);
						
				// verifica se o cursor reconheceu resultado
				if(cursor.getCount() > 0){
										
					// altera a posição para o primeiro índice
					cursor.moveToFirst();
					
					// instancia o objeto para conter os dados da tabela
					entryItem = new EntryItem();
					
					fillEntryItem(entryItem);
				}			
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeCursor();
			closeDatabase();
		}
		
		return entryItem;
	}
	
	/**
	 * Never returns null. The list is empty when nothing is found or the open fails. If an
	 * exception is thrown mid-loop, the rows already read are still returned.
	 */
	protected List<EntryItem> getEntries(String tableName){

		List<EntryItem> itemList = new ArrayList<EntryItem>();
		EntryItem entryItem;		

		try{

			// verifica se o banco já está aberto
			if(openReadableDatabase()){

				// chama o cursor passando os dados da tabela/colunas
				cursor = db.query(tableName, DatabaseContract.DatabaseEntry.getColumns(), null, null, null, null, null);

				// verifica se o cursor reconheceu resultado
				if(cursor.getCount() > 0){

					// altera a posição para o primeiro índice
					cursor.moveToFirst();

					// The do-while relies on the count check above, which guarantees at least one
					// row.
					do{

						// instancia o objeto para conter os dados da tabela
						entryItem = new EntryItem();

						fillEntryItem(entryItem);
						
						itemList.add(entryItem);

					}while(cursor.moveToNext());
				}			
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeCursor();
			closeDatabase();
		}

		return itemList;

	}

	protected List<EntryItem> getEntriesByFk(String tableName, int fk){

		List<EntryItem> itemList = new ArrayList<EntryItem>();
		EntryItem entryItem;
		
		try{

			// verifica se o banco já está aberto
			if(openReadableDatabase()){

				String[] selectionArgs = { String.valueOf(fk) };
				
				// chama o cursor passando os dados da tabela/colunas
				cursor = db.query(tableName, DatabaseContract.DatabaseEntry.getColumns(), "gusto = ?", selectionArgs, null, null, null);
						
				// verifica se o cursor reconheceu resultado
				if(cursor.getCount() > 0){
										
					// altera a posição para o primeiro índice
					cursor.moveToFirst();
					
					do{						

						// instancia o objeto para conter os dados da tabela
						entryItem = new EntryItem();

						fillEntryItem(entryItem);
						
						itemList.add(entryItem);
						
					}while(cursor.moveToNext());
				}			
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeCursor();
			closeDatabase();
		}

		return itemList;
	}
	
	/**
	 * Returns Long.MIN_VALUE if the database cannot be opened or the insert throws. Otherwise it
	 * returns SQLiteDatabase.insert's result: the new row id, or -1. _id is not supplied, so the
	 * INTEGER PRIMARY KEY assigns it.
	 */
	protected long insertEntry(String tableName, int fk, byte[] data){
		
		long ret = Long.MIN_VALUE;

		try{

			// verifica se o banco já está aberto
			if(!openWritableDatabase()){
				return ret;
			}

			// instancia os mapeamentos
			ContentValues values = new ContentValues();

			// COLUMN_FK
			values.put(DatabaseEntry.COLUMN_FK, fk);

			// COLUMN_DATA
			values.put(DatabaseEntry.COLUMN_DATA, data);

			// insere os valores na tabela
			ret = db.insert(tableName, null, values);

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			// No cursor is opened here, so only the database needs closing.
			closeDatabase();
		}

		return ret;
	}

	/**
	 * Overwrites both fk and data of the row with this _id. Returns the number of rows changed,
	 * which is 0 when no row matches, or Integer.MIN_VALUE on open failure or exception.
	 */
	protected int updateEntry(String tableName, int _id, int fk, byte[] data){
		
		int ret = Integer.MIN_VALUE;

		try{

			// verifica se o banco já está aberto
			if(!openWritableDatabase()){
				return ret;
			}

			String[] selectionArgs = { String.valueOf(_id) };

			// instancia os mapeamentos
			ContentValues values = new ContentValues();

			// COLUMN_FK
			values.put(DatabaseEntry.COLUMN_FK, fk);

			// COLUMN_DATA
			values.put(DatabaseEntry.COLUMN_DATA, data);

			// Update tabela
			ret = db.update(tableName, values, "_id = ?", selectionArgs);

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDatabase();
		}

		return ret;
	}

	/**
	 * A null where clause deletes every row, and the deleted count is returned.
	 */
	protected int deleteAll(String tableName){
		
		int rowsAffected = Integer.MIN_VALUE;

		try{

			// verifica se o banco já está aberto
			if(!openWritableDatabase()){
				return rowsAffected;
			}

			rowsAffected = db.delete(tableName, null, null);

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDatabase();
		}

		return rowsAffected;
	}	
	
	/**
	 * A null id throws inside the try when toString is called, so the method returns
	 * Integer.MIN_VALUE.
	 */
	protected int deleteEntry(String tableName, Integer id){
		
		int rowsAffected = Integer.MIN_VALUE;
		
		try{

			// verifica se o banco já está aberto
			if(!openWritableDatabase()){
				return rowsAffected;
			}

			String[] selectionArgs = { id.toString() };

			rowsAffected = db.delete(tableName, "_id = ?", selectionArgs);

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDatabase();
		}

		return rowsAffected;

	}

	/**
	 * Deletes every row whose fk column equals the given value, not just the first.
	 */
	protected int deleteEntryByFk(String tableName, Integer fk){
		
		int rowsAffected = Integer.MIN_VALUE;
				
		try{

			// verifica se o banco já está aberto
			if(!openWritableDatabase()){
				return rowsAffected;
			}

			String[] selectionArgs = { fk.toString() };

			rowsAffected = db.delete(tableName, "gusto = ?", selectionArgs);

		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDatabase();
		}

		return rowsAffected;

	}
}
