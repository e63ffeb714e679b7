package app.sync

import br.com.dalmevio.android.rest.mobilews.MinAppVersionResponseWS
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MobileWsApi {
    @GET("synchronizeSessionData")
    suspend fun synchronizeSessionData(
        @Query("sessionId") sessionId: String,
        @Query("encryptedData") encryptedData: String
    ): Response<ResponseMobileWS>

    /** versao minima do aplicativo por tecnologia (dialog.StartupChecker) */
    @GET("getMinAppVersion")
    fun getMinAppVersion(@Query("technology") technology: String): Call<MinAppVersionResponseWS>
}
