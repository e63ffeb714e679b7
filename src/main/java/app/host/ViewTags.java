package app.host;

import android.view.View;

import q9.l_2;

public final class ViewTags {

    public static void setOwnerTag(View view, ControllerHost owner) {
        l_2.f(view, "<this>");
        view.setTag(ViewTagKeys.tagKey, owner);
    }
}
