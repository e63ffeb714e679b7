/*
 * Connects RecoveryCodeContactFragment's four annotated fields to views in its inflated layout and
 * clears them again on unbind. The constructor looks up each id in the source view and assigns it
 * to the target. unbind drops the target and nulls every field, and it throws if it is called a
 * second time.
 */
package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class RecoveryCodeContactFragment_ViewBinding implements Unbinder {
    private RecoveryCodeContactFragment target;

    public RecoveryCodeContactFragment_ViewBinding(RecoveryCodeContactFragment target, View source) {
        this.target = target;
        target.txtRecEmailAddress = Utils.findRequiredViewAsType(source, R.id.txtRecEmailAddress, "field 'txtRecEmailAddress'", TextView.class);
        target.etCCPhone = Utils.findRequiredViewAsType(source, R.id.etCCPhone, "field 'etCCPhone'", EditText.class);
        target.etCelPhone = Utils.findRequiredViewAsType(source, R.id.etCelPhone, "field 'etCelPhone'", EditText.class);
        target.tvMainHelpDeskContactreccont = Utils.findRequiredViewAsType(source, R.id.tvMainHelpDeskContactreccont, "field 'tvMainHelpDeskContactreccont'", TextView.class);
    }

    @Override
    public void unbind() {
        RecoveryCodeContactFragment target = this.target;
        // A second unbind finds target already null and fails here rather than silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.txtRecEmailAddress = null;
        target.etCCPhone = null;
        target.etCelPhone = null;
        target.tvMainHelpDeskContactreccont = null;
    }
}
