package app.profile;

import br.com.dalmevio.android.dto.ManagedUserDTO;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;

import java.util.ArrayList;
import java.util.List;

import app.soap.CodeBuilder;
import app.soap.CryptoUtils;
import app.net.SoapClient;
import io.reactivex.Observable;
import org.apache.commons.lang3.StringUtils;
import br.com.dalmevio.android.business.helper.ApplicationHelper;

public class ManagedUserService extends ApplicationHelper {

    private static final char RECORD_DELIM = '#';
    private static final char FIELD_DELIM = ';';

    private ManagedUserDTO toManagedUser(ResponseMobileWS responseMobileWS) throws Exception {
        if (responseMobileWS.getR() != 0) {
            throw new Exception("Usuário inválido");
        }
        String payload = CryptoUtils.decryptWithKeyHex(responseMobileWS.getD(), ProfileManager.getInstance().getActiveProfile().getToken());
        return parseUser(payload);
    }

    private static ManagedUserDTO applyBlockResult(ManagedUserDTO managedUser, ResponseMobileWS responseMobileWS) {
        return managedUser;
    }

    private static ManagedUserDTO applyRemoveResult(ManagedUserDTO managedUser, ResponseMobileWS responseMobileWS) {
        return managedUser;
    }

    private static ManagedUserDTO applyUnblockResult(ManagedUserDTO managedUser, ResponseMobileWS responseMobileWS) {
        return managedUser;
    }

    private Observable<ResponseMobileWS> callMobileWs(String code) {
        SoapClient soapClient = new SoapClient(null);
        String result = null;
        try {
            result = soapClient.manageUser(code);
        } catch (Exception e) {}
        ResponseMobileWS responseMobileWS = new ResponseMobileWS();
        if (result == null) {
            responseMobileWS.setR(-1000);
            responseMobileWS.setD(null);
        } else {
            if (result.length() > 0) {
                responseMobileWS.setR(0);
                responseMobileWS.setD(result);
            } else {
                responseMobileWS.setR(-1000);
                responseMobileWS.setD(null);
            }
        }
        return Observable.just(responseMobileWS);
    }

    // A record may start with a "domainId;domainName#" prefix before the user fields
    private ManagedUserDTO parseUser(String payload) {
        ManagedUserDTO managedUser = new ManagedUserDTO();
        if (StringUtils.containsAny(payload, RECORD_DELIM, FIELD_DELIM)) {
            DomainModel domain = new DomainModel();
            String[] params;
            if (payload.contains(new String(new char[0]) + RECORD_DELIM)) {
                String[] recordAsArray = StringUtils.splitPreserveAllTokens(payload, "" + RECORD_DELIM);
                params = StringUtils.splitPreserveAllTokens(recordAsArray[0], "" + FIELD_DELIM);
                domain.setDomainId(Integer.valueOf(params[0]));
                domain.setName(String.valueOf(params[1]));
                params = StringUtils.splitPreserveAllTokens(recordAsArray[1], "" + FIELD_DELIM);
            } else {
                params = StringUtils.splitPreserveAllTokens(payload, "" + FIELD_DELIM);
            }
            managedUser = new ManagedUserDTO(Integer.valueOf(params[0]), params[1], params[2], domain, params[3].equals("1"));
        }
        return managedUser;
    }

    // Groups are separated by '|'; each group starts with its domain followed by the user records
    private List<ManagedUserDTO> parseUserList(String payload) {
        List<ManagedUserDTO> userList = new ArrayList<>();
        if (StringUtils.containsAny(payload, '|', RECORD_DELIM, FIELD_DELIM)) {
            String[] domainGroups = StringUtils.splitPreserveAllTokens(payload, "" + '|');
            for (int i = 0; i < domainGroups.length; i++) {
                String[] domainGroupAsArray = StringUtils.splitPreserveAllTokens(domainGroups[i], "" + RECORD_DELIM);
                String domain = domainGroupAsArray[0];
                for (int j = 1; j < domainGroupAsArray.length; j++) {
                    String recordAsString = domain + RECORD_DELIM + domainGroupAsArray[j];
                    ManagedUserDTO user = parseUser(recordAsString);
                    userList.add(user);
                }
            }
        }
        return userList;
    }

    public Observable<List<ManagedUserDTO>> fetchUsers() {
        String result = null;
        SoapClient soapClient = new SoapClient(null);
        try {
            result = soapClient.listUsers();
        } catch (Exception e) {
            return Observable.error(e);
        }
        return Observable.just(parseUserList(result));
    }

    public Observable<ManagedUserDTO> authenticateUser(final int userId, final String password) {
        String buffer = CodeBuilder.join("A", String.valueOf(userId), password);
        return callMobileWs(buffer).map(responseMobileWS -> toManagedUser(responseMobileWS));
    }

    public Observable<ManagedUserDTO> blockUser(final ManagedUserDTO managedUser) {
        String buffer = CodeBuilder.join("B", String.valueOf(managedUser.getRelationshipCode()));
        return callMobileWs(buffer).map(responseMobileWS -> applyBlockResult(managedUser, responseMobileWS));
    }

    public Observable<ManagedUserDTO> removeUser(ManagedUserDTO managedUser) {
        String buffer = CodeBuilder.join("R", String.valueOf(managedUser.getRelationshipCode()), String.valueOf(managedUser.getDomain().getDomainId()));
        return callMobileWs(buffer).map(responseMobileWS -> applyRemoveResult(managedUser, responseMobileWS));
    }

    public Observable<ManagedUserDTO> unblockUser(final ManagedUserDTO managedUser) {
        String buffer = CodeBuilder.join("D", String.valueOf(managedUser.getRelationshipCode()));
        return callMobileWs(buffer).map(responseMobileWS -> applyUnblockResult(managedUser, responseMobileWS));
    }

}
