/*
 * Keeps one cached ApplicationItem with installation-wide values (server clock offset, last shared
 * key, software ID) and persists it through ApplicationDAL. getApplication loads the first stored
 * entry on first use and caches it. The setters read that item, change one field and write it back
 * through saveApplication, which updates when the ID is positive and inserts otherwise, then
 * replaces the cache. The class also compares the installed app version with a server-supplied
 * minimum.
 */
package br.com.dalmevio.android.business;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.business.helper.SilverHelper;
import br.com.dalmevio.android.model.ApplicationItem;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.persistence.ApplicationDAL;
import br.com.dalmevio.android.rest.mobilews.MinAppVersionResponseWS;
import br.com.dalmevio.android.util.EnvironmentUtil;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ApplicationBLL extends SilverHelper
{
    protected static ApplicationBLL instance;
    private ApplicationItem applicationItem;
    private ApplicationDAL applicationDAL = new ApplicationDAL(getContext());

    private ApplicationBLL()
    {
        super();
    }

    /**
     * Creates the single instance on first call and returns that same instance afterwards.
     */
    public static ApplicationBLL getInstance()
    {
        if (instance == null)
        {
            instance = new ApplicationBLL();
        }
        return instance;
    }

    /**
     * Stores server time minus local time at response. When the round trip is strictly between 0
     * and 10 seconds, half of it is added back. Example: request at 1000, response at 1400, server
     * 5000 gives 5000 - 1400 + 200 = 3800. The result is truncated to int.
     */
    public void saveSyncTS(long pRequestTimeInMillis, long pServerTimeInMillis) throws Exception
    {
        // Take the time when the response came
        long lTSOnRequestEnd = System.currentTimeMillis();

        // Calculates total time elapsed
        long lElapsedTime = lTSOnRequestEnd - pRequestTimeInMillis;

        // Check if the RTT is no bigger than 10 seconds
        int lServerSyncDiff = 0;
        if (lElapsedTime > 0 && lElapsedTime < 10000)
        {
            // The time it took to WS to respond can be subtracted (and split in
            // two) for a more accurate sync
            lServerSyncDiff = (int) (pServerTimeInMillis - lTSOnRequestEnd + lElapsedTime / 2);
        }
        else
        {
            // Otherwise the elapsed time is not considered
            lServerSyncDiff = (int) (pServerTimeInMillis - lTSOnRequestEnd);
        }

        // The difference in time between client and server is stored
        ApplicationItem lApp = getApplication();
        lApp.setLastServerSyncDiff(lServerSyncDiff);
        saveApplication(lApp);
    }

	public void saveLastSharedKey(byte[] pSharedKey) throws Exception
    {
        ApplicationItem lApp = getApplication();
        lApp.setLastSharedKey(pSharedKey);
        saveApplication(lApp);
    }

    public ApplicationItem getApplication()
    {
        if (applicationItem == null)
        {
            // Only the first entry is used. An entry with null data still passes its row ID to the
            // new item, so a later save updates that row instead of inserting another.
            List<EntryItem> lEntries = applicationDAL.getApplicationEntries();
            if (lEntries.size() > 0)
            {
                EntryItem lEntryItem = lEntries.get(0);
                if(lEntryItem.getData() != null)
                {
                    applicationItem = convertEntryToApplicationItem(lEntries.get(0));
                }
                else
                {
                    applicationItem = new ApplicationItem();
                    applicationItem.setID(lEntryItem.get_ID());
                }
            }
            else
            {
                applicationItem = new ApplicationItem();
            }
        }
        return applicationItem;
    }

    public boolean saveApplication(ApplicationItem pApplication)
    {
        boolean lResult = true;
        
        try 
        {
	        // A positive ID means the row already exists; otherwise a new row is inserted and its
	        // ID is taken from the insert result.
	        if (pApplication.getID() > 0)
	        {
	            if (applicationDAL.updateApplicationItem(convertObjectToEntryItem(pApplication)) > 0)
                {
                    lResult = true;
                }
                else
                {
                    lResult = false;
                }
	        }
	        else
	        {
	            // The long row ID is cast to int, and a non-positive result counts as a failed
	            // insert.
	            pApplication.setID((int)applicationDAL.insertApplicationItem(convertObjectToEntryItem(pApplication)));
	            if (pApplication.getID() > 0)
	            {
	                lResult = true;
	            }
	            else
	            {
	                lResult = false;
	            }
	        }
	        // The cache is replaced even when the update reported zero rows. An exception thrown
	        // earlier skips this line.
	        applicationItem = pApplication;
	        
        } 
        catch (Exception e) 
        {
        	// Any exception is reported as false rather than thrown.
        	lResult = false;
        }
        return lResult;
    }

    public boolean deleteAplicationForProfile(Integer pProfileId)
    {
        boolean lResult = false;

        try
        {
            if (applicationDAL.deleteApplicationForProfile(pProfileId) > 0)
            {
                lResult = true;
            }
            else
            {
                lResult = false;
            }
        }
        catch (Exception e)
        {
            lResult = false;
        }

        return lResult;
    }

    private ApplicationItem convertEntryToApplicationItem(EntryItem pApplicationEntry)
    {
        ApplicationItem lApplication = new ApplicationItem();
        try
        {
            // On a conversion failure the empty item is returned, and getApplication then caches
            // it.
            convertEntryItemToObjectItem(pApplicationEntry, lApplication);
        }
        catch (Exception e)
        {
            // Do nothing, just return empty item.
        }
        return lApplication;
    }

    /**
     * Returns the software ID for this specific installation
     */
    public String getSoftwareID()
    {
        ApplicationItem lAppItem = getApplication();

        // A blank ID is generated once and saved, so later calls return the same value.
        if (StringUtils.isBlank(lAppItem.getSoftwareID()))
        {
            lAppItem.setSoftwareID(EnvironmentUtil.generateUniqueSoftwareID(getContext()));
            saveApplication(lAppItem);
        }

        return lAppItem.getSoftwareID();
    }

    public byte[] getLastSharedKey() throws Exception
    {
        ApplicationItem lAppItem = getApplication();

        // A null or empty key throws with a localized message instead of returning nothing.
        if (ArrayUtils.isEmpty(lAppItem.getLastSharedKey()))
        {
            String lExceptionMsg = getContext().getString(R.string.exception_shared_key_undefined);
            throw new Exception(lExceptionMsg);
        }
        return lAppItem.getLastSharedKey();
    }

    public boolean isMyAppVersionValid(MinAppVersionResponseWS.AppTechnologyVersion pMinimumAppVersionTO)
    {
        if (pMinimumAppVersionTO != null)
        {
            if(pMinimumAppVersionTO.getVersionCode() != null)
            {
                // Dots are stripped and the remaining digits are compared as one integer, e.g.
                // "1.2.3" becomes 123. A null argument, a null code or a non-numeric code (the
                // empty string included) counts as valid. A digit string too long for int makes
                // parseInt throw.
                String lVersionCodeString = pMinimumAppVersionTO.getVersionCode().replaceAll("\\.", "");
                if (StringUtils.isNumeric(lVersionCodeString))
                {
                    Integer lAppRequiredVersion = Integer.parseInt(lVersionCodeString);
                    Integer lCurrentAppVersion = EnvironmentUtil.getAppVersion(getContext());
                    // MIN_VALUE is treated as an unknown installed version, and the check passes.
                    if(lCurrentAppVersion.equals(Integer.MIN_VALUE))
                    {
                        return true;
                    }
                    else if (lCurrentAppVersion < lAppRequiredVersion)
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
