/*
 * Looks up the three views of ChooseProfileWizardTypeFragment by id in the inflated layout,
 * assigns them to its fields, and nulls those fields on unbind.
 */
package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ChooseProfileWizardTypeFragment_ViewBinding implements Unbinder {
    private ChooseProfileWizardTypeFragment target;

    public ChooseProfileWizardTypeFragment_ViewBinding(ChooseProfileWizardTypeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent from source or the view has a
        // different type, so the layout must contain all three views.
        target.rbNewProfile = Utils.findRequiredViewAsType(source, R.id.rbNewProfile, "field 'rbNewProfile'", RadioButton.class);
        target.rbRecoverProfile = Utils.findRequiredViewAsType(source, R.id.rbRecoverProfile, "field 'rbRecoverProfile'", RadioButton.class);
        target.etEmailChooseTypeCorporativo = Utils.findRequiredViewAsType(source, R.id.etEmailChooseTypeCorporativo, "field 'etEmailChooseTypeCorporativo'", EditText.class);
    }

    @Override
    public void unbind() {
        ChooseProfileWizardTypeFragment target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rbNewProfile = null;
        target.rbRecoverProfile = null;
        target.etEmailChooseTypeCorporativo = null;
    }
}
