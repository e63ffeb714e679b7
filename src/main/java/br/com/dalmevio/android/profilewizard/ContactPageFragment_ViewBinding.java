package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import binding.ViewBinder;

public class ContactPageFragment_ViewBinding implements Unbinder {
    private ContactPageFragment target;

    public ContactPageFragment_ViewBinding(ContactPageFragment target, View source) {
        this.target = target;

        target.etProfileName = ViewBinder.findRequiredViewAsType(source, R.id.etProfileName, "field 'etProfileName'", EditText.class);
        target.tilProfileName = ViewBinder.findRequiredViewAsType(source, R.id.tilProfileName, "field 'tilProfileName'", TextInputLayout.class);
        target.txtCtMauEmailAddress = ViewBinder.findRequiredViewAsType(source, R.id.txtCtMauEmailAddress, "field 'txtCtMauEmailAddress'", TextView.class);
        target.etCCPhone = ViewBinder.findRequiredViewAsType(source, R.id.etCCCPhone, "field 'etCCPhone'", EditText.class);
        target.etCelPhone = ViewBinder.findRequiredViewAsType(source, R.id.etCelPhone, "field 'etCelPhone'", EditText.class);
        target.etPassword = ViewBinder.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
        target.tilPassword = ViewBinder.findRequiredViewAsType(source, R.id.tilPassword, "field 'tilPassword'", TextInputLayout.class);
        target.etRepeatPassword = ViewBinder.findRequiredViewAsType(source, R.id.etRepeatPassword, "field 'etRepeatPassword'", EditText.class);
        target.tilRepeatPassword = ViewBinder.findRequiredViewAsType(source, R.id.tilRepeatPassword, "field 'tilRepeatPassword'", TextInputLayout.class);
        target.tvMainHelpDeskContactsel = ViewBinder.findRequiredViewAsType(source, R.id.tvMainHelpDeskContactsel, "field 'tvMainHelpDeskContactsel'", TextView.class);
    }

    @Override
    public void unbind() {
        ContactPageFragment target = this.target;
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
