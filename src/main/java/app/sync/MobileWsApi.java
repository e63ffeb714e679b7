package app.sync;

import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;

import h9.d_2;

import va.z_2;

import xa.f_2;
import xa.t_2;

public interface MobileWsApi {
    @f_2("synchronizeSessionData")
    Object synchronizeSessionData(
            @t_2("sessionId") String sessionId,
            @t_2("encryptedData") String encryptedData,
            d_2<? super z_2<ResponseMobileWS>> callback
    );
}
