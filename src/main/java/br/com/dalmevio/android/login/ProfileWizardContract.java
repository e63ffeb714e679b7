package br.com.dalmevio.android.login;

import android.content.Context;
import android.content.Intent;

import br.com.dalmevio.android.profilewizard.ProfileWizardActivity;

import q9.l_2;

public final class ProfileWizardContract extends c.a_2<d9.t_2, Boolean> {
    private final int callId = 11;

    @Override
    public Intent a(Context context, d9.t_2 input) {
        l_2.f(context, "context");
        l_2.f(input, "input");

        Intent intent = (new Intent(context, ProfileWizardActivity.class)).putExtra("callId", this.callId);
        return intent;
    }

    @Override
    public Boolean c(int resultCode, Intent intent) {
        boolean result = resultCode == 0;
        return result;
    }
}
