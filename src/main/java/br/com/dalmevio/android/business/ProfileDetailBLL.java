/*
 * Reads, writes and deletes a profile's detail record, converting between ProfileDetailItem and
 * the stored EntryItem through the inherited conversion methods. Every read or save first sets the
 * crypto key from the profile's broken key and its token's second half-hash, so the token must
 * already be on the profile. A save links the detail to its profile, then updates or inserts by
 * ID, and can then run the bronze key exchange.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.business.helper.BronzeHelper;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.model.ProfileDetailItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.persistence.ProfileDetailDAL;

public class ProfileDetailBLL extends BronzeHelper {

    private ProfileDetailDAL profileDetailDAL = new ProfileDetailDAL(getContext());

    public ProfileDetailBLL() {

    }

    public ProfileDetailItem getProfileDetail(ProfileItem profileItem){
        // This reads the token, so loadProfileData in ProfileBLL loads the token before it calls
        // this method.
        setCryptoKey(profileItem.getBrokenKey(), profileItem.getToken().getHalfHash2());
        EntryItem profileEntry = profileDetailDAL.getProfileDetailEntryForProfile(profileItem.getID());
        if(profileEntry != null){
            return convertEntryToProfileDetailItem(profileEntry);
        } else {
            return null;
        }
    }

    public boolean saveProfileDetail(ProfileItem profileItem) {
        return saveProfileDetail(profileItem, false);
    }
    public boolean saveProfileDetail(ProfileItem profileItem, boolean performBronzeKeyExchange){
        setCryptoKey(profileItem.getBrokenKey(), profileItem.getToken().getHalfHash2());
        ProfileDetailItem profileDetailItem = profileItem.getProfileDetail();
        // -1 marks an unlinked detail. The profile must already have its ID, which is why
        // saveNewProfile saves the profile row first.
        if(profileDetailItem.getFk() == -1)
            profileDetailItem.setFk(profileItem.getID());
        try{
            boolean status = false;
            if(profileDetailItem.getID() > 0){
                if(profileDetailDAL.updateProfileDetailItem(convertObjectToEntryItem(profileDetailItem)) > 0){
                    status = true;
                }
            } else {
                // The insert's returned row ID, cast to int, becomes the item's ID, and a value of
                // 0 or below counts as failure.
                profileDetailItem.setID((int)profileDetailDAL.insertProfileDetailItem(convertObjectToEntryItem(profileDetailItem)));
                if(profileDetailItem.getID() > 0){
                    status = true;
                }
            }
            // The exchange runs only after a successful write. If it throws, the method returns
            // false even though the row was written.
            if (performBronzeKeyExchange & status) {
                BronzeLevelBLL bronzeBLL = new BronzeLevelBLL();
                bronzeBLL.performBronzeKeyExchange(profileItem);
            }
            return status;
        } catch (Exception e) {

        }

        return false;
    }

    private ProfileDetailItem convertEntryToProfileDetailItem(EntryItem item) {
        ProfileDetailItem profileDetail = new ProfileDetailItem();
        // Conversion errors are ignored, so a partly filled item is returned rather than null.
        try {
            convertEntryItemToObjectItem(item, profileDetail);
        } catch (Exception e) {

        }
        return profileDetail;
    }

    public boolean deleteProfileDetailForProfile(Integer profileID) {
        try {
            if(profileDetailDAL.deleteProfileDetailForProfile(profileID) > 0){
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public boolean deleteAllProfileDetails() {
        // Returns false when no rows were deleted, including on an empty table.
        return profileDetailDAL.deleteAllProfileDetails() > 0;
    }

    public ProfileDetailItem createProfileDetailItem(String emailAddress) {
        ProfileDetailItem profileDetailItem = new ProfileDetailItem();
        profileDetailItem.setEmailAddress(emailAddress);
        return profileDetailItem;
    }

    public ProfileDetailItem createProfileDetailItem(String emailAddress, String phoneNumber) {
        ProfileDetailItem profileDetailItem = createProfileDetailItem(emailAddress);
        profileDetailItem.setPhoneNumber(phoneNumber);
        return profileDetailItem;
    }
}
