package app.device;

import android.content.Context;

/**
 * Singleton provider of {@link PackageQuery}.
 * Makes sure that exactly one instance of {@link PackageQuery} exists.
 */
public class PackageQueryProvider {
    private static PackageQueryProvider instance = new PackageQueryProvider();
    private PackageQuery packageQuery = null;

    /**
     * Provides {@link PackageQuery} instance for given application Context ctx.
     * If no instance exists, it is created.
     *
     * @param ctx preferably application {@link Context}
     * @return instance of {@link PackageQuery}
     */
    public static PackageQuery getPackageQuery(Context ctx) {
        return instance.getOrCreatePackageQuery(ctx);
    }

    /**
     * The first caller's context is kept; contexts passed by later calls are ignored.
     */
    public final synchronized PackageQuery getOrCreatePackageQuery(Context ctx) {
        if (packageQuery == null) {
            // ensure provided Context is application context
            Context context = (ctx.getApplicationContext() != null) ? ctx.getApplicationContext() : ctx;
            packageQuery = new PackageQuery(context);
        }
        return packageQuery;
    }
}
