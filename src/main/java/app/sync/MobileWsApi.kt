package app.sync

import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MobileWsApi {
    @GET("synchronizeSessionData")
    suspend fun synchronizeSessionData(
        @Query("sessionId") sessionId: String,
        @Query("encryptedData") encryptedData: String
    ): Response<ResponseMobileWS>
}
