/*
 * Keeps a profile's company list and favorites in step with the database through CompanyDAL.
 * Company items are built from a nine-slot string array, saved, deleted or loaded. Each database
 * call first sets the crypto key from the profile's broken key and token half hash, and the DAL
 * then converts items to and from EntryItem records. After a successful save or delete, the
 * profile's in-memory company list is updated and its favorites list is rebuilt and sorted. With
 * the key-exchange flag set, a BronzeLevelBLL key exchange then runs on the profile.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.business.helper.BronzeHelper;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.persistence.CompanyDAL;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CompanyBLL extends BronzeHelper
{
	private CompanyDAL companyDAL;
	
	public CompanyBLL()
	{
		this.companyDAL = new CompanyDAL(getContext());
	}
	
	//	This method will create a company item based on a string array and save it.
	public CompanyItem saveNewCompany(ProfileItem profile, String[] cData, boolean favorite)
	{
		// Any array whose length is not 9 yields null, and so does a failed save. A successful
		// save always asks for a key exchange.
		if (cData.length == 9)
		{
			CompanyItem company = createCompanyItem(cData, favorite);
					
			if(saveCompany(profile, company, true))
				return company;
		}
		return null;
	}
	
	public CompanyItem createCompanyItem(String[] cData, boolean favorite)
	{
		CompanyItem company = new CompanyItem();
		// Slot 0 is never read. Slots 2 and 8 must be numeric text, or Integer.valueOf throws
		// NumberFormatException.
		company.setAlphaCode(cData[1]);
		company.setDomainId(Integer.valueOf(cData[2]));
		company.setFormattedText(cData[3]);
		company.setHexIcon(cData[4]);
		company.setLastUpdate(cData[5]);
		company.setName(cData[6]);
		company.setSimpleCode(cData[7]);
		company.setUniqueCode(Integer.valueOf(cData[8]));
		company.setFavorite(favorite);
		return company;
	}
	public boolean deleteCompany(ProfileItem p, CompanyItem c, boolean performKeyExchange)
	{
		setCryptoKey(p.getBrokenKey(), p.getToken().getHalfHash2());
		
		try
		{
			// Returns true whenever no exception is thrown, even when no row was deleted. The
			// in-memory lists and the key exchange change only when at least one row went away.
			boolean delete = companyDAL.deleteCompanyItem(c.getID()) > 0;
			if (delete)
			{
				p.getCompanies().remove(c);
				//	change the favorites list
				p.setFavoriteCompanies(getFavoriteCompanies(p));
				
				if (performKeyExchange)
				{
					BronzeLevelBLL bll = new BronzeLevelBLL();
					bll.performBronzeKeyExchange(p);
				}
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean deleteCompanyForProfile(Integer fk)
	{
		try
		{			
			return companyDAL.deleteCompanyForProfile(fk) > 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}	

	public boolean deleteAllCompanies()
	{
		return companyDAL.deleteAllCompanies() > 0;
	}
	
	//	save without exchanging the key
	public boolean saveCompany(ProfileItem p, CompanyItem c)
	{
		return saveCompany(p, c, false);
	}
	
	public boolean saveCompany(ProfileItem p, CompanyItem c, boolean performKeyExchange)
	{
		boolean result = true;
		setCryptoKey(p.getBrokenKey(), p.getToken().getHalfHash2());
		
		// An fk of -1 marks a company with no owner yet, so it takes the profile's ID.
		if (c.getFk() == -1)
			c.setFk(p.getID());
		
		try
		{
			// A positive ID means the row already exists and is updated. Otherwise the insert's
			// returned long row id is narrowed to int and becomes the ID, and a non-positive ID
			// counts as failure.
			if (c.getID() > 0)
			{
				result = companyDAL.updateCompanyItem(convertObjectToEntryItem(c)) > 0;
			}
			else
			{
				long id = companyDAL.insertCompanyItem(convertObjectToEntryItem(c));
				
				c.setID((int) id);
				result = c.getID() > 0;
			}
			
			if (result)
			{
				// The contains check keeps a re-saved company from being added to the profile
				// twice.
				if (!p.getCompanies().contains(c))
					p.getCompanies().add(c);
				
				//change the favorites list
				p.setFavoriteCompanies(getFavoriteCompanies(p));			
			}

			if (result & performKeyExchange)
			{
				BronzeLevelBLL bll = new BronzeLevelBLL();
				bll.performBronzeKeyExchange(p);
			}
			
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Each company is saved without a key exchange, and the method returns true whatever each save
	 * returned.
	 */
	public boolean saveAllCompanies(ProfileItem profile)
	{
		boolean result = true;
		if (profile.getCompanies() != null)
		{
			for (CompanyItem company : profile.getCompanies())
			{
				saveCompany(profile, company);
			}
		}
		return result;
	}
	
	public boolean saveAllCompaniesWithNewKey(ProfileItem profile)
	{
		boolean result = true;
		if (profile.getCompanies() != null)
		{
			// Iterates a copy, so the loop is not disturbed if the profile's company list changes
			// during a save. A key exchange runs once for each company.
			for (CompanyItem company : new ArrayList<CompanyItem>(profile.getCompanies()))
			{
				saveCompany(profile, company, true);
			}
		}
		return result;
	}
	
	private CompanyItem convertEntryToCompanyItem(EntryItem entry)
	{
		CompanyItem c = new CompanyItem();
		try
		{
			convertEntryItemToObjectItem(entry, c);
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return c;
	}
	
	public boolean checkExistingDomain(ProfileItem profile, String SimpleCode)
	{
		// Searches the logged-in profile from ProfileBLL, not the profile argument. The codes are
		// compared case-insensitively.
		List<CompanyItem> companies = ProfileBLL.getInstance().getLoggedProfile().getCompanies();
		for (CompanyItem item : companies)
		{
			if (item.getSimpleCode().equalsIgnoreCase(SimpleCode))
				return true;
		}
		return false;
	}
	
	public CompanyItem getCompanyFromUniqueCode(int uniqueCode)
	{	
		Preconditions.checkNotNull(ProfileBLL.getInstance().getLoggedProfile());
		List<CompanyItem> companies = ProfileBLL.getInstance().getLoggedProfile().getCompanies();
		for (CompanyItem item : companies)
		{
			if (item.getUniqueCode() == uniqueCode)
				return item;
		}
		return null;
	}
	
	public CompanyItem getCompanyFromDomainId(ProfileItem profile, int domainID)
	{
		Preconditions.checkNotNull(profile);
		List<CompanyItem> companies = profile.getCompanies();
		for (CompanyItem item : companies)
		{
			if (item.getDomainId() == domainID)
				return item;
		}
		return null;
	}
	
	public List<CompanyItem> getCompanies(ProfileItem p)
	{
		// The key must be set before the read so that the entries are converted with this
		// profile's key. Entries that fail conversion come back null and are left out.
		setCryptoKey(p.getBrokenKey(), p.getToken().getHalfHash2());
		List<EntryItem> dbList = companyDAL.getCompanyEntriesForProfile(p.getID());
		List<CompanyItem> profiles = new ArrayList<CompanyItem>();
		for (EntryItem eItem : dbList)
		{
			CompanyItem company = convertEntryToCompanyItem(eItem);
			if (company != null)
				profiles.add(company);
		}
		return profiles;
	}
	
	public List<CompanyItem> getFavoriteCompanies(ProfileItem p)
	{
		List<CompanyItem> companies = new ArrayList<CompanyItem>();
		for (CompanyItem c : p.getCompanies())
		{
			if (c.isFavorite())
				companies.add(c);
		}
		sortCompanyList(companies);
		return companies;
	}
	
	public void sortCompanyList(List<CompanyItem> companies)
	{
		//	versions before 53 sort by name only
		if (ApplicationBLL.getInstance().getApplication().getVersionCode() < 53)
			Collections.sort(companies, new CompanyComparator());
		else
			Collections.sort(companies, new CompanyFavoriteComparator());
	}
	
	private class CompanyFavoriteComparator implements Comparator<CompanyItem>
	{
		@Override
		public int compare(CompanyItem lhs, CompanyItem rhs)
		{
			//	domainIds below 2 are ordered by id and come first; the rest are ordered by name
			if (lhs.getDomainId() < 2 || rhs.getDomainId() < 2)
				return lhs.getDomainId() - rhs.getDomainId();

			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
	
	private class CompanyComparator implements Comparator<CompanyItem>
	{
		@Override
		public int compare(CompanyItem lhs, CompanyItem rhs)
		{
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
	}
}
