/*
 * Caches one profile's DataComItem records and lets callers read, insert, update and delete them
 * by tipo and indice, each record carrying six string fields (campo1 to campo6). init must come
 * first. It sets the crypto key and the profile id FkId, then reloadData fills lstDataComUp from
 * DataComUpDAL. Each mutating call writes through the DAL and then reloads the cache, except
 * saveDataComUp and the save-all methods, which only write. Errors are mostly caught, and their
 * message is kept in strErro, which getStrErro returns and clears. Lookups scan the cache in its
 * stored order, and the neighbour-index lookups depend on that order.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.business.helper.BronzeHelper;
import br.com.dalmevio.android.model.DataComItem;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.persistence.DataComUpDAL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataComUpBLL extends BronzeHelper
{
	/**
	 * Profile id used to fill unset foreign keys on save and to filter the rows that reloadData
	 * loads. It is 0 until init or saveAllDataComUpWithNewKey sets it.
	 */
	private int FkId;
	/**
	 * Becomes true once reloadData has run.
	 */
	private boolean isInitOk = false;
	/**
	 * Number of rows loaded by the last reloadData.
	 */
	private int iqtdregs;
	/**
	 * A one-shot flag set by setNeedCheckDbExistsOnThisVersion. The next insert clears it and runs
	 * the table recovery path, but only if that insert fails.
	 */
	private boolean isNeedCheckIfExists;

	/**
	 * The cache of the current profile's rows. It is null before init and when the DAL returns no
	 * list, and is replaced whole by each reloadData.
	 */
	List<DataComItem> lstDataComUp;

	private DataComUpDAL datacomupDAL;
	private String strErro;
	
	public DataComUpBLL()
	{
		FkId = 0;
		strErro = "";
		try
		{
			isNeedCheckIfExists = false;
			datacomupDAL = new DataComUpDAL(getContext());
			isInitOk = false;
			iqtdregs = 0;
			lstDataComUp = null;
		}		
		catch (Exception e)
		{
			strErro = e.getLocalizedMessage();
		}
	}
	
	//	ProfileItem p, --> Means that we have the key encryption and the id used later
	public int init( ProfileItem p ) {
		// −644 is the failure result. On success the result is the number of rows reloadData
		// loaded.
		int ret = -644;
		
		try {
			//	Prepare the encryption
			setCryptoKey( p.getBrokenKey(), p.getToken().getHalfHash2() );
			
			//	Use the id to create all Datacomup
			FkId = p.getID();
			
			//	Load the datacomup
			ret = reloadData();
		}
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			ret = -644;
		}
		
	    return ret;
	}
	
	public void setNeedCheckDbExistsOnThisVersion() {
		isNeedCheckIfExists = true;
	}

	public String getStrErro()
	{
		String ret = strErro;
		strErro = "";
		return ret;
	}
	
	public List<DataComItem> getDataComUp(String tipo) {
		int iqtd=0;
		List<DataComItem> retlst = null;
		
		try {
			// A null tipo returns the cache list itself, not a copy, so callers that sort or
			// change it change the cache.
			if( tipo == null )
				return lstDataComUp;
			else {
				if( lstDataComUp == null ) {
					return null;
				}
				else {
					Iterator<DataComItem> it = lstDataComUp.iterator();
					DataComItem dc;
					retlst = new ArrayList<DataComItem>();
					
					while (it.hasNext()) {
						dc = it.next();
						if( dc.getTipo().compareTo(tipo) == 0 ) {//	then insert on return list this element
							retlst.add(dc);
							iqtd++;
						}
					}//end while ()
				}
			}
			
		}
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			iqtd = -2;
		}
	
	    // A tipo with no matches, or an exception during the scan (iqtd is set to −2), gives null
	    // rather than an empty list.
	    if( iqtd < 1 )
	    	return null;
	    else
			return retlst;
	}

	public boolean deleteAllDataComUpFromTipo(String tipo) {
		try {
			// A null tipo is refused. An empty cache counts as success because there is nothing to
			// delete.
			if( tipo == null )
				return false;
			else {
				if( lstDataComUp == null )
					return true;
				else {
					// Only the database rows are deleted inside the loop, so the cache being
					// iterated is not changed until reloadData replaces it afterwards.
					for( DataComItem dc : lstDataComUp ) {
						if( dc.getTipo().compareTo(tipo) == 0 )
							datacomupDAL.deleteDataComUpItem(dc.getID());
					}
					reloadData();
					return true;
				}
			}
		}		
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			return false;
		}
	}

	public boolean deleteDataComUp(String tipo, int indice) {
		return deleteDataComUp( getDataComItem(tipo, indice) );
	}
	
	public boolean deleteDataComUp( DataComItem datacomup ) {
		try {
			if( datacomup == null )
				return false;

			datacomupDAL.deleteDataComUpItem(datacomup.getID());
			reloadData();
			return true;
		}		
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			return false;
		}
	}

	public boolean updateDataComUp(String tipo, int indice, String value, int nrcampo) {
		// Only field numbers 1 to 6 are accepted.
		if( nrcampo < 1 )
			return false;
		if( nrcampo > 6 )
			return false;

		DataComItem dataComUp = getDataComItem(tipo, indice);
		
		if( dataComUp == null )
			return false;
		
		// The item is changed in place in the cache before saving, so if the save fails the cache
		// still holds the new value.
		if( nrcampo == 1 ) dataComUp.setCampo1(value);
		if( nrcampo == 2 ) dataComUp.setCampo2(value);
		if( nrcampo == 3 ) dataComUp.setCampo3(value);
		if( nrcampo == 4 ) dataComUp.setCampo4(value);
		if( nrcampo == 5 ) dataComUp.setCampo5(value);
		if( nrcampo == 6 ) dataComUp.setCampo6(value);

		if( saveDataComUp( dataComUp ) == false )
			return false;
		
		reloadData();
		return true;
	}
	
	public boolean insertDataComUpIfNotExistsOnCampo( int nrcampo, String tipo, String campo1, String campo2, String campo3, String campo4, String campo5, String campo6 ) {
		int ix = 0;
		// Only the field named by nrcampo is checked, case-insensitively, for an existing value in
		// this tipo. If nrcampo is outside 1 to 6, ix stays 0 and the insert goes ahead without a
		// check.
		ix = nrcampo == 1 ? getIndiceCampo(tipo, campo1, 1) : ix;
		ix = nrcampo == 2 ? getIndiceCampo(tipo, campo2, 2) : ix;
		ix = nrcampo == 3 ? getIndiceCampo(tipo, campo3, 3) : ix;
		ix = nrcampo == 4 ? getIndiceCampo(tipo, campo4, 4) : ix;
		ix = nrcampo == 5 ? getIndiceCampo(tipo, campo5, 5) : ix;
		ix = nrcampo == 6 ? getIndiceCampo(tipo, campo6, 6) : ix;
		
		// getIndiceCampo returns the match's indice, so a matching record whose indice is 0 does
		// not block the insert.
		if( ix > 0 )
			return false;
		
		// The next indice is the highest one for this tipo plus one. Example: with indices 1 and 3
		// the new record gets 4, and with none it gets 1.
		ix = getIndice(tipo, 0);
		ix++;
    	
    	// Layout expected by createDataComItem: slot 0 is unused, then indice, tipo, the six
    	// fields, and the current time in milliseconds as lgrandomdata.
    	String sd[] = { "0", ""+ix, tipo, campo1, campo2, campo3, campo4, campo5, campo6, ""+System.currentTimeMillis() };
    	DataComItem dataComUp = createDataComItem(sd);

		if( insertDataComUp( dataComUp ) == false )
			return false;
		return true;
	}
	
	public boolean insertDataComUp(String tipo, String campo1, String campo2, String campo3, String campo4, String campo5, String campo6) {
		int ix = getIndice(tipo, 0);
		ix++;
    	
    	String sd[] = { "0", ""+ix, tipo, campo1, campo2, campo3, campo4, campo5, campo6, ""+System.currentTimeMillis() };
    	DataComItem dataComUp = createDataComItem(sd);

		if( insertDataComUp( dataComUp ) == false )
			return false;
		return true;
	}

	public boolean insertDataComUp( DataComItem dataComUp ) {	
		if( dataComUp == null )
			return false;
		
		if( saveDataComUp( dataComUp ) == false )
			return false;
		
		reloadData();
		return true;
	}

	//	Verifica os arquivos do BD e recria a tabela; erros sao ignorados
	public void criaTabela() {
		
		try {
			datacomupDAL.isDbExists(false);
			datacomupDAL.isDbExists(true);
		
			datacomupDAL.CriaTabelaDataComUp();
		} catch (Exception ee) {
		}		
	}

	
	public boolean saveDataComUp(DataComItem dataComUp) {
		try
		{
			if (dataComUp == null)
				return false;
			
			// An fk of −1 means no owner yet, so the record takes FkId. The update's result is not
			// checked, so an update returns true whenever it does not throw.
			if (dataComUp.getFk() == -1)
				dataComUp.setFk(FkId);

			if (dataComUp.getID() > 0)
				datacomupDAL.updateDataComUpItem(convertObjectToEntryItem(dataComUp));
			else
			{
				long id = datacomupDAL.insertDataComUpItem(convertObjectToEntryItem(dataComUp));
				
				//	Só testa se a tabela existe quando pedido, para poder reagir se não conseguiu inserir
				if( isNeedCheckIfExists ) {
					isNeedCheckIfExists = false;
					if( id < 0 ) {
						if( datacomupDAL.isDbExists(false) == false ) {
							if( datacomupDAL.isDbExists(true) && datacomupDAL.insertDataComUpItem(convertObjectToEntryItem(dataComUp)) < 0 )
								datacomupDAL.CriaTabelaDataComUp();
							datacomupDAL.CriaTabelaDataComUp();
						}
						else {
							datacomupDAL.CriaTabelaDataComUp();
						}
						id = datacomupDAL.insertDataComUpItem(convertObjectToEntryItem(dataComUp));
					}
				}
				
				// The id is stored even when it is still negative, and the method still returns
				// true.
				dataComUp.setID((int) id);
			}
			
			return true;
		}
		catch (Exception ee)
		{
			strErro = ee.getLocalizedMessage();		
			return false;
		}
	}

	public DataComItem getDataComItem(String tipo, int indice) {
		DataComItem dataComUp = null;
		
		try {
			if( tipo == null )
				return null;
			else {
				if( lstDataComUp == null )
					return null;
				else {
					Iterator<DataComItem> it = lstDataComUp.iterator();
					DataComItem dc;

					while (it.hasNext()) {
						dc = it.next();
						// Returns the first record in cache order with this tipo and indice, or
						// null if none matches.
						if( dc.getTipo().compareTo(tipo) == 0 )
							if( indice == dc.getIndice() ) {
								dataComUp = dc;
								break;
							}
					}//end while ()
				}
			}
			
		}		
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
		}
	
		return dataComUp;
	}
	
	//	This method will create a DataComItem based on a string array.
	public DataComItem createDataComItem(String[] cData) {
		DataComItem dataComUp = new DataComItem(); 
		
		// cData must hold at least 10 slots, and slots 1 and 9 must be numeric text, or valueOf
		// throws.
		dataComUp.setIndice(Integer.valueOf(cData[1]));
		dataComUp.setTipo(cData[2]);
		dataComUp.setCampo1(cData[3]);
		dataComUp.setCampo2(cData[4]);
		dataComUp.setCampo3(cData[5]);
		dataComUp.setCampo4(cData[6]);
		dataComUp.setCampo5(cData[7]);
		dataComUp.setCampo6(cData[8]);
		dataComUp.setLgrandomdata(Long.valueOf(cData[9]));
		
		return dataComUp;
	}

	public boolean deleteDataComUpForProfile(Integer fk) {
		try {			
			return datacomupDAL.deleteDataComUpForProfile(fk) > 0;
		}
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			return false;
		}
	}

	public boolean deleteAllDataComUp() {
		return datacomupDAL.deleteAllDataComUp() > 0;
	}
	
	/**
	 * Each record is saved with the current key and FkId. Results are ignored and true is
	 * returned, and the cache is not reloaded.
	 */
	public boolean saveAllDataComUp() {
		boolean boRet = true;
		
		if (lstDataComUp == null)
			return true;

		if( lstDataComUp != null )
			for( DataComItem d : lstDataComUp )
				saveDataComUp(d);
		
		return boRet;
	}

	public boolean saveAllDataComUpWithNewKey( ProfileItem p ) {
		boolean boRet = true;
		
		try {
			//	Prepare the encryption
			setCryptoKey( p.getBrokenKey(), p.getToken().getHalfHash2() );
			
			//	Use the id to create all Datacomup
			FkId = p.getID();
			
			if( lstDataComUp != null )
				for( DataComItem d : lstDataComUp )
					if( saveDataComUp(d) == false )
						boRet = false;
		}
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			boRet = false;
		}
		
		return boRet;
	}
	
	private DataComItem convertEntryToDataComItem(EntryItem entry) {
		DataComItem dataComUp = new DataComItem();
		try
		{
			// Unlike the company conversion, a failed conversion still returns the partly filled
			// item, and only the error message is kept.
			convertEntryItemToObjectItem(entry, dataComUp);
		}
		catch (Exception e)
		{
			strErro = e.getLocalizedMessage();		
		}
		return dataComUp;
	}

	//	verifica se algum elemento existe no mesmo IDD com o mesmo indice.
	//	Serve para proibido que eu use o mesmo IDD ja cadastrado
	public boolean checkIfItemExistings( String tipo, int indice ) {
		
		// A positive indice asks whether that exact indice exists for the tipo. An indice of 0 or
		// less returns true whenever the tipo has any record with a positive indice.
		if( getIndice(tipo, indice) > 0 )
			return true;
		else
			return false;
	}

	//	verifica se algum elemento existe no mesmo IDD
	//	Serve para pegar o proximo indice livre
	public int getIndice( String tipo, int indice ) {
		int ret = 0;
		
		try {
			int maxx = 0;
			if( tipo == null )
				return 0;
			else {
				if( lstDataComUp == null )
					return 0;
				else {
					Iterator<DataComItem> it = lstDataComUp.iterator();
					DataComItem dc;

					while (it.hasNext()) {
						dc = it.next();
						if( dc.getTipo().compareTo(tipo) == 0 ) {
							// A positive indice returns that indice if found, or 0 if not. An
							// indice of 0 or less returns the highest indice for the tipo.
							// Example: indices 2, 7, 4 give 7.
							if( indice > 0 ) {//	then verify if exists the field
								if( indice == dc.getIndice() ) {
									ret = dc.getIndice();
									break;
								}
							}
							else {//	as we have not a specific field, generate the next field
								if( maxx < dc.getIndice() )
									maxx = dc.getIndice();
							}
						}
					}//end while ()
					
					if( indice <= 0 )
						ret = maxx; 
				}
			}
			
		}		
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
		}
		
		return ret;
	}

	//	retorna o maior indice do tipo abaixo do informado, percorrendo a lista em ordem
	public int getPreviousIndex( String tipo, int indice ) {
		int ret = 0;

		try {
			int maxx = 0;
			if( tipo == null )
				return 0;
			else {
				if( lstDataComUp == null )
					return 0;
				else {
					Iterator<DataComItem> it = lstDataComUp.iterator();
					DataComItem dc;

					while (it.hasNext()) {
						dc = it.next();
						// Records of another tipo are skipped, and so are records whose indice is
						// not above the running maximum. The scan stops at the first record at or
						// above the requested indice. Example: with indices 1, 2, 5 in list order
						// and a request of 4, the result is 2. If the list order is 5, 2, the scan
						// stops at 5 and the result is 0.
						if( dc.getTipo().compareTo(tipo) != 0 || maxx >= dc.getIndice() )
							continue;
						
						if( dc.getIndice() >= indice )
							break;
						
						maxx = dc.getIndice();
					}//end while
					
					ret = maxx;
				}
			}
			
		}		
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
		}
	
		return ret;
	}

	//	retorna o primeiro indice do tipo acima do informado, ou o ultimo indice do tipo
	public int getNextIndex( String tipo, int indice ) {
		int ret = 0;
		
		try {
			int getIndice = 0;
			if( tipo == null )
				return 0;
			else {
				if( lstDataComUp == null )
					return 0;
				else {
					Iterator<DataComItem> it = lstDataComUp.iterator();
					DataComItem dc;

					while (it.hasNext()) {
						dc = it.next();
						if( dc.getTipo().compareTo(tipo) == 0 ) {
							// Tracks the indice of the last record of this tipo seen. Example:
							// with indices 1, 2, 5, a request of 2 gives 5, and a request of 7
							// runs off the end and also gives 5.
							getIndice = dc.getIndice();
							if( indice < dc.getIndice() ) {
								break;
							}
						}
					}//end while ()
					
					ret = getIndice;
				}
			}
			
		}		
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
		}
		
		return ret;
	}

	//	verifica se algum elemento existe com o mesmo tipo, campo e valor
	//	Serve para não poder usar o MESMO CAMPO ja cadastrado
	public int getIndiceCampo( String tipo, String valor, int nrcampo ) {
		int ret = 0;
		
		if( tipo == null )
			return 0;
		if( valor == null )
			return 0;
		
		try {
			if( lstDataComUp == null )
				return 0;
			else {
				Iterator<DataComItem> it = lstDataComUp.iterator();
				DataComItem dc;
	
				while (it.hasNext()) {
					dc = it.next();
					if( dc.getTipo().compareTo(tipo) == 0 ) {
						// If the stored field is null, compareToIgnoreCase throws. The catch then
						// records the error and the method returns the 0 it had so far.
						if( valor.compareToIgnoreCase( dc.getCampo(nrcampo) ) == 0 ) {
							ret = dc.getIndice();
							break;
						}
					}
				}//end while ()
			}//end if
	
		}
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
		}
		return ret;
	}

	//	recarrega a lista com os registros do perfil atual
	private int reloadData() {
		int ret = 0;
		
		try {
			// A fresh list replaces the old cache before the read, so the old records are dropped
			// even if the read later throws.
			ret = iqtdregs = 0;
			isInitOk = true;
			lstDataComUp = new ArrayList<DataComItem>();
			List<EntryItem> dbList = datacomupDAL.getDataComUpEntriesForProfile(FkId);

			if (dbList == null)
			{
				lstDataComUp=null;
				return 0;
			}
			
			for (EntryItem eItem : dbList)
			{
				lstDataComUp.add( convertEntryToDataComItem(eItem) );
				iqtdregs++;
				ret++;
			}
			
		}
		catch (Exception e) {
			strErro = e.getLocalizedMessage();		
			ret = -644;
		}

	    return ret;
	}

	public List<DataComItem> getDataComUpOrderByIndiceDesc(String tipo) {
		List<DataComItem> dataComUpLst = getDataComUp(tipo);
		
		if( dataComUpLst == null )
			return null;
		
		// A single-element list is returned without sorting. With a null tipo these methods sort
		// the shared cache list in place.
		if( dataComUpLst.size() == 1 )
				return dataComUpLst;

		sortDataComUpListOrderByIndexDesc(dataComUpLst);

		return dataComUpLst;
	}

	public List<DataComItem> getDataComUpOrderByIndiceAsc(String tipo) {
		List<DataComItem> dataComUpLst = getDataComUp(tipo);
		
		if( dataComUpLst == null )
			return null;
		
		if( dataComUpLst.size() == 1 )
				return dataComUpLst;

		sortDataComUpListOrderByIndexAsc(dataComUpLst);

		return dataComUpLst;
	}

	public List<DataComItem> getDataComUpOrderByCampo1Asc(String tipo) {
		List<DataComItem> dataComUpLst = getDataComUp(tipo);
		
		if( dataComUpLst == null )
			return null;
		
		if( dataComUpLst.size() == 1 )
				return dataComUpLst;

		sortDataComUpList(dataComUpLst);

		return dataComUpLst;
	}
	
	public void sortDataComUpList(List<DataComItem> dataComUps)
	{
	    if (dataComUps == null)
	      return;
        Collections.sort(dataComUps, new DataComUpOrderByCampo1());
	}

	public void sortDataComUpListOrderByIndexDesc(List<DataComItem> dataComUps)//	The item with the highest index is the first in the list. The item with the lowest index is the last one
	{
	    if (dataComUps == null)
	      return;
        Collections.sort(dataComUps, new DataComUpOrderByIndexDesc());
	}

	public void sortDataComUpListOrderByIndexAsc(List<DataComItem> dataComUps)//	The item with the lowest index is the first in the list. The item with the highest index is the last one
	{
	    if (dataComUps == null)
	      return;
        Collections.sort(dataComUps, new DataComUpOrderByIndexAsc());
	}

	private class DataComUpOrderByIndexAsc implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			// Ordering by subtracting indices assumes the values are small enough that the
			// difference does not overflow an int.
			return lhs.getIndice() - another.getIndice();
		}
	}

	private class DataComUpOrderByIndexDesc implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			return another.getIndice() - lhs.getIndice();
		}
	}

	private class DataComUpOrderByCampo1 implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			// Throws if either record's campo1 is null.
			return lhs.getCampo1().compareToIgnoreCase(another.getCampo1());
		}
	}

	private class DataComUpOrderByCampo2 implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			return lhs.getCampo2().compareToIgnoreCase(another.getCampo2());
		}
	}

	private class DataComUpOrderByCampo3 implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			return lhs.getCampo3().compareToIgnoreCase(another.getCampo3());
		}
	}

	private class DataComUpOrderByCampo4 implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			return lhs.getCampo4().compareToIgnoreCase(another.getCampo4());
		}
	}

	private class DataComUpOrderByCampo5 implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			return lhs.getCampo5().compareToIgnoreCase(another.getCampo5());
		}
	}

	private class DataComUpOrderByCampo6 implements Comparator<DataComItem>
	{
		@Override
		public int compare(DataComItem lhs, DataComItem another) {
			return lhs.getCampo6().compareToIgnoreCase(another.getCampo6());
		}
	}
	
}
