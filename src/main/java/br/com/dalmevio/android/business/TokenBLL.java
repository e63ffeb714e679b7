/*
 * Stores, loads and deletes a profile's token record, mirroring the detail logic but keyed on the
 * black item's long key, so the black item must be set on the profile first. Saving links the
 * token to the profile, updates or inserts by ID, and can run the bronze key exchange. Reading
 * returns null when no row exists or conversion fails.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.business.helper.GoldHelper;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.model.TokenItem;
import br.com.dalmevio.android.persistence.TokenDAL;

public class TokenBLL extends GoldHelper {

    private TokenDAL tokenDAL = new TokenDAL(getContext());

    public TokenBLL(){
        super();
    }

    public boolean saveToken(ProfileItem profileItem){
        return saveToken(profileItem, false);
    }
    public boolean saveToken(ProfileItem profileItem, boolean performBronzeKeyExchange){
        // saveNewProfile calls saveBlack before this, so the long key is already in place.
        setCryptoKey(profileItem.getBlack().getLongKey());

        TokenItem tokenItem = profileItem.getToken();
        // -1 means not yet linked, so the profile ID assigned by saveProfile is copied in.
        if(tokenItem.getFk() == -1)
            tokenItem.setFk(profileItem.getID());
        try{
            boolean status = false;
            if(tokenItem.getID() > 0){
                if(tokenDAL.updateTokenItem(convertObjectToEntryItem(tokenItem)) > 0){
                    status = true;
                }
            } else {
                tokenItem.setID((int)tokenDAL.insertTokenItem(convertObjectToEntryItem(tokenItem)));
                if(tokenItem.getID() > 0){
                    status = true;
                }
            }

            // Runs only after a successful write; an exception from it makes the method return
            // false.
            if (performBronzeKeyExchange & status) {
                BronzeLevelBLL bronzeBLL = new BronzeLevelBLL();
                bronzeBLL.performBronzeKeyExchange(profileItem);
            }

            return status;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public TokenItem getToken(ProfileItem profileItem){
        setCryptoKey(profileItem.getBlack().getLongKey());

        EntryItem tokenEntry = tokenDAL.getTokenEntryForProfile(profileItem.getID());
        if(tokenEntry != null){
            return convertEntryToTokenItem(tokenEntry);
        } else {
            return null;
        }
    }

    private TokenItem convertEntryToTokenItem(EntryItem item) {
        TokenItem token = new TokenItem();
        try {
            convertEntryItemToObjectItem(item, token);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the detail conversion, failure yields null. loadProfileData then throws when
            // it reads the token's half-hash, so login returns false.
            return null;
        }
        return token;
    }

    public boolean deleteTokenForProfile(Integer profileID) {
        try {
            if(tokenDAL.deleteTokenForProfile(profileID) > 0){
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }
    public boolean deleteAllTokens(){
        // Returns false when no rows were deleted, including on an empty table.
        return tokenDAL.deleteAllToken() > 0;
    }

    public TokenItem createTokenItem(Long tokenID, byte[] tokenKey){
        TokenItem tokenItem = new TokenItem();
        tokenItem.setTokenID(tokenID);
        tokenItem.setTokenKey(tokenKey);
        return tokenItem;
    }

}
