package app.terms;

import android.os.Bundle;

public interface RecoveryStep {

    void showTermsTitle();

    boolean validate();

    Bundle saveState();
}
