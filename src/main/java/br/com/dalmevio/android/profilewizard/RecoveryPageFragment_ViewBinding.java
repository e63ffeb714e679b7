/*
 * Connects RecoveryPageFragment's seven annotated fields, the three input fields, their
 * TextInputLayout wrappers and the help-desk TextView, to views found by id in the inflated
 * layout. The constructor fills each field from the source view through
 * Utils.findRequiredViewAsType, which requires the id to be present with the given type. unbind
 * keeps a local copy of the target, clears the stored reference, then nulls every view field so
 * the fragment no longer holds the destroyed views.
 */
package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import butterknife.internal.Utils;

public class RecoveryPageFragment_ViewBinding implements Unbinder {
    private RecoveryPageFragment target;

    public RecoveryPageFragment_ViewBinding(RecoveryPageFragment target, View source) {
        this.target = target;
        target.etRecoveryCode = Utils.findRequiredViewAsType(source, R.id.etRecoveryCode, "field 'etRecoveryCode'", EditText.class);
        target.tilRecoveryCode = Utils.findRequiredViewAsType(source, R.id.tilRecoveryCode, "field 'tilRecoveryCode'", TextInputLayout.class);
        target.etRecoveryPassword = Utils.findRequiredViewAsType(source, R.id.etRecoveryPassword, "field 'etRecoveryPassword'", EditText.class);
        target.tilRecoveryPassword = Utils.findRequiredViewAsType(source, R.id.tilRecoveryPassword, "field 'tilRecoveryPassword'", TextInputLayout.class);
        target.etRecoveryRepeatPassword = Utils.findRequiredViewAsType(source, R.id.etRecoveryRepeatPassword, "field 'etRecoveryRepeatPassword'", EditText.class);
        target.tilRecoveryRepeatPassword = Utils.findRequiredViewAsType(source, R.id.tilRecoveryRepeatPassword, "field 'tilRecoveryRepeatPassword'", TextInputLayout.class);
        target.tvMainHelpDeskContactreccont = Utils.findRequiredViewAsType(source, R.id.tvMainHelpDeskContactreccont, "field 'tvMainHelpDeskContactreccont'", TextView.class);
    }

    @Override
    public void unbind() {
        RecoveryPageFragment target = this.target;
        // Unbinding twice is treated as an error: the second call finds target already cleared and
        // throws instead of repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.etRecoveryCode = null;
        target.tilRecoveryCode = null;
        target.etRecoveryPassword = null;
        target.tilRecoveryPassword = null;
        target.etRecoveryRepeatPassword = null;
        target.tilRecoveryRepeatPassword = null;
        target.tvMainHelpDeskContactreccont = null;
    }
}
