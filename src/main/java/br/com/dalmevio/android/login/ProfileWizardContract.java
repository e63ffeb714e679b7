package br.com.dalmevio.android.login;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import br.com.dalmevio.android.profilewizard.ProfileWizardActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileWizardContract extends ActivityResultContract<Unit, Boolean> {
    private final int callId = 11;

    @Override
    public Intent createIntent(Context context, Unit input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");

        Intent intent = (new Intent(context, ProfileWizardActivity.class)).putExtra("callId", this.callId);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        boolean result = resultCode == 0;
        return result;
    }
}
