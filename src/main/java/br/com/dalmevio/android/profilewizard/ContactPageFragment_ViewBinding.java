/*
 * Assigns the ten views of ContactPageFragment from the inflated layout and clears them all in
 * unbind. Because unbind sets every field to null, fragment code running after onDestroyView sees
 * null views, which is why ContactPageFragment.onSaveInstanceState checks etProfileName first.
 */
package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import butterknife.internal.Utils;

public class ContactPageFragment_ViewBinding implements Unbinder {
    private ContactPageFragment target;

    /**
     * Each lookup fails when its id is absent from source or names a view of another type, so the
     * layout must contain all ten views.
     */
    public ContactPageFragment_ViewBinding(ContactPageFragment target, View source) {
        this.target = target;

        target.etProfileName = Utils.findRequiredViewAsType(source, R.id.etProfileName, "field 'etProfileName'", EditText.class);
        target.tilProfileName = Utils.findRequiredViewAsType(source, R.id.tilProfileName, "field 'tilProfileName'", TextInputLayout.class);
        target.txtCtMauEmailAddress = Utils.findRequiredViewAsType(source, R.id.txtCtMauEmailAddress, "field 'txtCtMauEmailAddress'", TextView.class);
        // The field is named etCCPhone but is looked up with the id etCCCPhone, the same id given
        // in the field's annotation.
        target.etCCPhone = Utils.findRequiredViewAsType(source, R.id.etCCCPhone, "field 'etCCPhone'", EditText.class);
        target.etCelPhone = Utils.findRequiredViewAsType(source, R.id.etCelPhone, "field 'etCelPhone'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        target.tilPassword = Utils.findRequiredViewAsType(source, R.id.tilPassword, "field 'tilPassword'", TextInputLayout.class);
        target.etRepeatPassword = Utils.findRequiredViewAsType(source, R.id.etRepeatPassword, "field 'etRepeatPassword'", EditText.class);
        target.tilRepeatPassword = Utils.findRequiredViewAsType(source, R.id.tilRepeatPassword, "field 'tilRepeatPassword'", TextInputLayout.class);
        target.tvMainHelpDeskContactsel = Utils.findRequiredViewAsType(source, R.id.tvMainHelpDeskContactsel, "field 'tvMainHelpDeskContactsel'", TextView.class);
    }

    @Override
    public void unbind() {
        ContactPageFragment target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etProfileName = null;
        target.tilProfileName = null;
        target.txtCtMauEmailAddress = null;
        target.etCCPhone = null;
        target.etCelPhone = null;
        target.etPassword = null;
        target.tilPassword = null;
        target.etRepeatPassword = null;
        target.tilRepeatPassword = null;
        target.tvMainHelpDeskContactsel = null;
    }
}
