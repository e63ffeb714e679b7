/*
 * Builds Gson-backed Retrofit clients against a base URL taken from app settings, and creates
 * MobileWsApi implementations from them.
 */
package app.sync;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.soap.AppConstants;
import app.profile.AppRegistry;

public final class MobileWsClient {

    public static final MobileWsClient instance = new MobileWsClient();
    private MobileWsClient() {
    }

    /**
     * Computed once at class initialization from AppRegistry settings, so a URL changed later is
     * not seen; Retrofit requires it to end with '/'.
     */
    private static final String BASE_URL =
            AppRegistry.getInstance().getSettings().getUrl() +
                    AppConstants.BASE_PATH;

    // -----------------------------
    // FACTORY PRINCIPAL
    // -----------------------------
    public Retrofit buildRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public MobileWsApi createApi() {
        return buildRetrofit()
                .create(MobileWsApi.class);
    }
}
