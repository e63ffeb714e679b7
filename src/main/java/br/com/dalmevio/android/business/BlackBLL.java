/*
 * Loads, creates, saves and deletes the BlackItem linked to a profile through BlackDAL. Before any
 * read or write it sets the helper's crypto key from the profile's password hash, the installation
 * software ID and the profile's broken key, so conversions run under that profile's key. A profile
 * with no stored entry gets a fresh item with a 32-length random key, and that item is stored only
 * when saveBlack is called.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.business.helper.BlackHelper;
import br.com.dalmevio.android.model.BlackItem;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.persistence.BlackDAL;
import br.com.dalmevio.android.util.KeyUtil;

public class BlackBLL extends BlackHelper
{
    private BlackDAL blackDAL = new BlackDAL(getContext());

    public BlackBLL()
    {
        super();
    }

    private void setCryptoKey(ProfileItem pProfileItem)
    {
        setCryptoKey(pProfileItem.getPasswordHash(), ApplicationBLL.getInstance().getSoftwareID(),
                pProfileItem.getBrokenKey());
    }

    public boolean saveBlack(ProfileItem pProfileItem)
    {
        setCryptoKey(pProfileItem);

        BlackItem black = pProfileItem.getBlack();

        // A foreign key of -1 marks an item not yet linked, so it takes the profile's ID.
        if (black.getFk() == -1)
        {
            black.setFk(pProfileItem.getID());
        }

        boolean lResult = false;

        try
        {
            // Updates when the item already has a positive ID; otherwise it inserts and keeps the
            // new row ID, cast to int, with a non-positive value meaning failure.
            if (black.getID() > 0)
            {
                if (blackDAL.updateBlackItem(convertObjectToEntryItem(black)) > 0)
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
                black.setID((int)blackDAL.insertBlackItem(convertObjectToEntryItem(black)));
                if (black.getID() > 0)
                {
                    lResult = true;
                }
                else
                {
                    lResult = false;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            lResult = false;
        }
        return lResult;
    }

    private BlackItem createNewBlackItem(int pProfileID)
    {
        BlackItem lBlackItem = new BlackItem();
        lBlackItem.setFk(pProfileID);
        lBlackItem.setLongKey(KeyUtil.generateRandomKey(32));

        return lBlackItem;
    }

    public BlackItem getBlackItemForProfile(ProfileItem pProfileItem)
    {
        if (pProfileItem == null)
        {
            return null;
        }

        setCryptoKey(pProfileItem);
        EntryItem lEntry;
        try
        {
            // A null entry means nothing is stored yet, which leads to a new unsaved item.
            lEntry = blackDAL.getBlackEntryForProfile(pProfileItem.getID());
            if (lEntry != null)
            {
                // Returns null if decoding under the current key fails.
                return convertEntryToBlackItem(lEntry);
            }
            else
            {
                return createNewBlackItem(pProfileItem.getID());
            }
        }
        catch (Exception e)
        {
            // DAL errors are reported as null rather than thrown.
            return null;
        }
    }

    public void fillBlackItemForProfile(ProfileItem pProfileItem)
    {
        pProfileItem.setBlack(getBlackItemForProfile(pProfileItem));
    }

    private BlackItem convertEntryToBlackItem(EntryItem pBlackEntry)
    {
        BlackItem lBlack = new BlackItem();
        try
        {
            convertEntryItemToObjectItem(pBlackEntry, lBlack);
        }
        catch (Exception e)
        {
            // Conversion failed, return no item.
            return null;
        }
        return lBlack;
    }

    /**
     * Returns false both when no row matched and when the delete threw.
     */
    public boolean deleteBlackForProfile(Integer pProfileId)
    {
        boolean lResult = false;

        try
        {
            if (blackDAL.deleteBlackByFk(pProfileId) > 0)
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

    public boolean deleteAllBlacks()
    {
        boolean lResult = false;

        // This call is outside any try, so DAL exceptions reach the caller; an already empty table
        // gives false.
        int lRowsDeleted = blackDAL.deleteAllBlacks();
        if (lRowsDeleted > 0)
        {
            lResult = true;
        }
        else
        {
            lResult = false;
        }

        return lResult;
    }
}
