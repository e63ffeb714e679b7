/*
 * Derives new bronze-level hash values for a profile from its serialized detail and companies,
 * then saves every dependent record again so each is stored under the updated values. The
 * serialization is hashed to a long, folded to an int, and the int's four big-endian bytes are
 * split into two halves, one stored on the profile and one on its token. Detail, companies, token
 * and profile are then saved in that order, with the data-com-up records last. Any failure is
 * rethrown unchecked.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.util.CryptoUtil;

import java.nio.ByteBuffer;

import org.apache.commons.lang3.ArrayUtils;

public class BronzeLevelBLL
{
    public void performBronzeKeyExchange(ProfileItem pProfileItem)
    {
        try
        {
            DataComUpBLL lDataComUpBLL = new DataComUpBLL();
            // Initialised with the profile before any of its hash fields change.
            lDataComUpBLL.init(pProfileItem);

            // Hash the serialized bronze level data and split the short hash in two halves
            long lRandom = CryptoUtil.computesLongHash(serializeBronzeLevelDataWithoutRandom(pProfileItem));
            int lShortRandom = CryptoUtil.computesIntHash(lRandom);

            byte[] lHalfHash1 = new byte[2];
            byte[] lHalfHash2 = new byte[2];

            // ByteBuffer is big-endian, so an int 0x0A0B0C0D yields the halves {0A,0B} and
            // {0C,0D}.
            byte[] lHashInBytes = ByteBuffer.allocate(4).putInt(lShortRandom).array();

            System.arraycopy(lHashInBytes, 0, lHalfHash1, 0, 2);
            System.arraycopy(lHashInBytes, 2, lHalfHash2, 0, 2);

            pProfileItem.setHalfHash1(lHalfHash1);
            pProfileItem.setHashLong(lRandom);
            pProfileItem.getToken().setHalfHash2(lHalfHash2);

            // Re-encrypt profile detail
            ProfileDetailBLL lProfileDetailBLL = new ProfileDetailBLL();
            lProfileDetailBLL.saveProfileDetail(pProfileItem, false);

            // Re-encrypt companies
            CompanyBLL lCompanyBLL = new CompanyBLL();
            lCompanyBLL.saveAllCompanies(pProfileItem);

            // Re-encrypt token
            TokenBLL lTokenBLL = new TokenBLL();
            lTokenBLL.saveToken(pProfileItem);

            // Re-encrypt profile
            ProfileBLL lProfileBLL = ProfileBLL.getInstance();
            lProfileBLL.saveProfile(pProfileItem);

            // Re-encrypt this last -- the randomDataCom
            lDataComUpBLL.saveAllDataComUpWithNewKey(pProfileItem);
        }
        catch (Exception e)
        {
            // Report the failure to the caller
            throw new RuntimeException(e);
        }
    }

    /**
     * Concatenates the detail bytes with each company's bytes. If companies is null, only the
     * detail is included.
     */
    public byte[] serializeBronzeLevelDataWithoutRandom(ProfileItem pProfileItem) throws Exception
    {
        byte[] lCompleteBronzeDataByteArray = null;

        // First the profileDetail
        lCompleteBronzeDataByteArray = ArrayUtils.addAll(lCompleteBronzeDataByteArray, pProfileItem.getProfileDetail()
                .serialize(false));

        // In the end the companies
        if (pProfileItem.getCompanies() != null)
        {
            CompanyBLL lCompanyBLL = new CompanyBLL();
            // Sorts the profile's own list in place so the same companies always serialize in the
            // same order and hash to the same value.
            lCompanyBLL.sortCompanyList(pProfileItem.getCompanies());

            for (CompanyItem lCompanyItem : pProfileItem.getCompanies())
            {
                lCompleteBronzeDataByteArray = ArrayUtils.addAll(lCompleteBronzeDataByteArray,
                        lCompanyItem.serialize(false));
            }
        }

        return lCompleteBronzeDataByteArray;
    }
}
