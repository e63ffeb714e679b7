/*
 * Wraps the admin user-management web-service calls in RxJava Observables and parses their
 * delimited text replies into ManagedUserDTO objects. Each method builds a deferred Observable, so
 * the WsDataExchange call runs only on subscription. listUsersByAdmin parses the raw list. The
 * add, remove, lock and unlock methods all go through the private manageUserByAdmin, which wraps
 * the reply in a ResponseMobileWS with code 0 or -1000. Only the add path reads that reply,
 * decrypting it with the logged profile's shared key before parsing.
 */
package br.com.dalmevio.android.business;

import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.dto.ManagedUserDTO;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;
import br.com.dalmevio.android.task.WsDataExchange;
import br.com.dalmevio.android.util.CommunicationUtil;
import br.com.dalmevio.android.util.CryptoUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ManagerUserBLL extends ApplicationHelper {

    public ManagerUserBLL() {

    }

    public Observable<List<ManagedUserDTO>> listUsersByAdmin() {
        // The request runs on each subscription, not when the method is called, and a failed
        // request becomes an error emission instead of being thrown to the caller.
        return Observable.defer(() -> {
            WsDataExchange wsDataExchange = new WsDataExchange(null);

            String response = null;

            try {
                response = wsDataExchange.listUsersByAdmin();
            } catch (Exception ex) {
                return Observable.<List<ManagedUserDTO>>error(ex);
            }

            // Parsing runs inside the defer supplier, so a malformed record ends the stream with
            // onError. A null reply gives an empty list, because containsAny is false for null.
            return Observable.just(processManagedUsersList(response));
        });
    }

    private Observable<ResponseMobileWS> manageUserByAdmin(String rawData) {
        return Observable.defer(() -> {
        WsDataExchange wsDataExchange = new WsDataExchange(null);

        String response = null;

        try {
            response = wsDataExchange.manageUserByAdmin(rawData);
        } catch (Exception ex) {
        }

        ResponseMobileWS template = new ResponseMobileWS();
        // A failed request leaves response null, so a failure and an empty reply both map to -1000
        // with no data; only a non-empty reply gets code 0 and carries the raw text.
        if (response == null) {
            template.setR(-1000);
            template.setD(null);
        } else if (response.length() > 0) {
            template.setR(0);
            template.setD(response);
        } else {
            template.setR(-1000);
            template.setD(null);
        }

        return Observable.just(template);
        });
    }

    public Observable<ManagedUserDTO> manageUserByAdmin_Add(int companyCode, String email) throws Exception {
        return manageUserByAdmin(CommunicationUtil.createRawDataWithSemicolon("A", String.valueOf(companyCode), email))
                .map(response -> {
                    if (response.getR() == 0) {
                        // Needs a logged-in profile in ProfileBLL; with none, getLoggedProfile()
                        // returns null and the resulting exception reaches onError.
                        String manipulatedString = CryptoUtil.decrypt(response.getD(), ProfileBLL.getInstance().getLoggedProfile().getSharedKey());
                        return processManagedUser(manipulatedString);
                    }
                    // Any non-zero code, here always -1000, ends the stream with this error.
                    throw new Exception("Usu\u00e1rio inv\u00e1lido");
                });
    }

    public Observable<ManagedUserDTO> manageUserByAdmin_Remove(ManagedUserDTO managedUserDTO) {
        // Remove, lock and unlock ignore the reply and emit the DTO they were given, whatever the
        // result code.
        return manageUserByAdmin(CommunicationUtil.createRawDataWithSemicolon("R", String.valueOf(managedUserDTO.getRelationshipCode()), String.valueOf(managedUserDTO.getDomain().getDomainId())))
                .map(response -> managedUserDTO);
    }

    public Observable<ManagedUserDTO> manageUserByAdmin_Lock(ManagedUserDTO managedUserDTO) {
        return manageUserByAdmin(CommunicationUtil.createRawDataWithSemicolon("B", String.valueOf(managedUserDTO.getRelationshipCode())))
                .map(response -> managedUserDTO);
    }

    public Observable<ManagedUserDTO> manageUserByAdmin_Unlock(ManagedUserDTO managedUserDTO) {
        return manageUserByAdmin(CommunicationUtil.createRawDataWithSemicolon("D", String.valueOf(managedUserDTO.getRelationshipCode())))
                .map(response -> managedUserDTO);
    }

    private List<ManagedUserDTO> processManagedUsersList(String response) {
        List<ManagedUserDTO> managedUsers = new ArrayList<>();

        // A reply with only ';' passes this check but yields nothing: splitting it by '#' gives
        // just the header token, and the inner loop starts at 1.
        if (!org.apache.commons.lang3.StringUtils.containsAny(response, '|', '#', ';'))
            return managedUsers;

        String[] companyUsers = org.apache.commons.lang3.StringUtils.splitPreserveAllTokens(response, "|");
        for (int i = 0; i < companyUsers.length; i++) {
            String[] manipulatedString = org.apache.commons.lang3.StringUtils.splitPreserveAllTokens(companyUsers[i], "#");

            // Each '|' group is one domain header followed by '#'-separated user records, and the
            // header is re-attached to every record. Example: '7;X#12;u;v;1#13;w;z;0' gives users
            // 12 and 13, both in domain 7 named X, with flags true and false.
            String domainStr = manipulatedString[0];

            for (int j = 1; j < manipulatedString.length; j++)
                managedUsers.add(processManagedUser(domainStr + "#" + manipulatedString[j]));
        }

        return managedUsers;
    }

    private ManagedUserDTO processManagedUser(String response) {
        ManagedUserDTO managedUser = new ManagedUserDTO();

        // Input with neither separator returns a DTO from the no-argument constructor, not an
        // error.
        if (!StringUtils.containsAny(response, '#', ';'))
            return managedUser;

        CompanyItem companyItem = new CompanyItem();
        String[] manipulatedString;

        if (response.contains("#")) {
            String[] str = StringUtils.splitPreserveAllTokens(response, "#");
            String[] companyData = StringUtils.splitPreserveAllTokens(str[0], ";");
            companyItem.setDomainId(Integer.valueOf(companyData[0]));
            companyItem.setName(companyData[1]);
            manipulatedString = StringUtils.splitPreserveAllTokens(str[1], ";");
        } else {
            // Without '#' there is no header, so the DTO carries an empty CompanyItem.
            manipulatedString = StringUtils.splitPreserveAllTokens(response, ";");
        }

        // Fields are code;text;text;flag. The code must parse as an integer, and the flag is true
        // only for exactly '1'. Fewer than four fields throws.
        return new ManagedUserDTO(Integer.valueOf(manipulatedString[0]), manipulatedString[1], manipulatedString[2], companyItem, manipulatedString[3].equals("1"));
    }
}
