/*
 * Step contract: set title, validate input, export state as Bundle.
 */
package app.terms;

import android.os.Bundle;

public interface RecoveryStep {

    void updateTitle();

    boolean isValid();

    Bundle saveState();
}
