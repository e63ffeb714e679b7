/*
 * Declares a Retrofit GET to synchronizeSessionData that sends session id and encrypted data as
 * query parameters; the Continuation parameter makes it callable as a Kotlin suspend function.
 */
package app.sync;

import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MobileWsApi {
    @GET("synchronizeSessionData")
    Object synchronizeSessionData(
            @Query("sessionId") String sessionId,
            @Query("encryptedData") String encryptedData,
            Continuation<? super Response<ResponseMobileWS>> callback
    );
}
