package app.sync;

import va.a0_2;

import app.soap.AppConstants;
import app.profile.AppRegistry;

public final class MobileWsClient {

    public static final MobileWsClient instance = new MobileWsClient();
    private MobileWsClient() {
    }

    private static final String BASE_URL =
            AppRegistry.getConfig().getEndpoint().getHost() +
                    AppConstants.BASE_PATH;

    // -----------------------------
    // FACTORY PRINCIPAL
    // -----------------------------
    public a0_2 buildRetrofit() {
        return new a0_2.b_2()
                .c(BASE_URL)
                .a(wa.a_2.f())
                .d();
    }

    public MobileWsApi createApi() {
        return buildRetrofit()
                .b(MobileWsApi.class);
    }
}
