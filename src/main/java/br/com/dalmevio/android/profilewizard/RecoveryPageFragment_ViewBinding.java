package br.com.dalmevio.android.profilewizard;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import viewbinding.ViewBinder;

public class RecoveryPageFragment_ViewBinding implements Unbinder {
    private RecoveryPageFragment target;

    public RecoveryPageFragment_ViewBinding(RecoveryPageFragment target, View source) {
        this.target = target;
        target.etRecoveryCode = ViewBinder.findViewAsType(source, R.id.etRecoveryCode, "field 'etRecoveryCode'", EditText.class);
        target.tilRecoveryCode = ViewBinder.findViewAsType(source, R.id.tilRecoveryCode, "field 'tilRecoveryCode'", TextInputLayout.class);
        target.etRecoveryPassword = ViewBinder.findViewAsType(source, R.id.etRecoveryPassword, "field 'etRecoveryPassword'", EditText.class);
        target.tilRecoveryPassword = ViewBinder.findViewAsType(source, R.id.tilRecoveryPassword, "field 'tilRecoveryPassword'", TextInputLayout.class);
        target.etRecoveryRepeatPassword = ViewBinder.findViewAsType(source, R.id.etRecoveryRepeatPassword, "field 'etRecoveryRepeatPassword'", EditText.class);
        target.tilRecoveryRepeatPassword = ViewBinder.findViewAsType(source, R.id.tilRecoveryRepeatPassword, "field 'tilRecoveryRepeatPassword'", TextInputLayout.class);
        target.tvMainHelpDeskContactreccont = ViewBinder.findViewAsType(source, R.id.tvMainHelpDeskContactreccont, "field 'tvMainHelpDeskContactreccont'", TextView.class);
    }

    @Override
    public void unbind() {
        RecoveryPageFragment target = this.target;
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
