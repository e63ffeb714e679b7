/*
 * Stores a ControllerHost on a view as a tag under the shared key.
 */
package app.host;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTags {

    public static void setOwnerTag(View view, ControllerHost owner) {
        // Throws when view is null.
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ViewTagKeys.tagKey, owner);
    }
}
