/*
 * Assigns the two radio buttons and the help desk text view of RecoveryCodeConfirmationFragment
 * from the inflated layout, and sets them to null on unbind.
 */
package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class RecoveryCodeConfirmationFragment_ViewBinding implements Unbinder {
    private RecoveryCodeConfirmationFragment target;

    public RecoveryCodeConfirmationFragment_ViewBinding(RecoveryCodeConfirmationFragment target, View source) {
        this.target = target;

        // Fails when any of the three ids is absent from source or names a view of a different
        // type.
        target.rbEmail = Utils.findRequiredViewAsType(source, R.id.rbEmail, "field 'rbEmail'", RadioButton.class);
        target.rbSMS = Utils.findRequiredViewAsType(source, R.id.rbSMS, "field 'rbSMS'", RadioButton.class);
        target.tvMainHelpDeskContactreccodeconf = Utils.findRequiredViewAsType(source, R.id.tvMainHelpDeskContactreccodeconf, "field 'tvMainHelpDeskContactreccodeconf'", TextView.class);
    }

    @Override
    public void unbind() {
        RecoveryCodeConfirmationFragment target = this.target;
        // Calling unbind again throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rbEmail = null;
        target.rbSMS = null;
        target.tvMainHelpDeskContactreccodeconf = null;
    }
}
