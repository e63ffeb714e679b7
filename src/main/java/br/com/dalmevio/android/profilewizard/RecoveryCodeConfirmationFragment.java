/*
 * Shows where a recovery code can be sent, with email and SMS labels built from a bundle of
 * retrieved data, together with the help desk number. showRecoveryLabels and selectSmsOption write
 * to bound radio buttons, so they must be called after onCreateView and before onDestroyView.
 * isValid is true only when the email option is checked. saveState puts a fixed send option of 1
 * and AppConstants.recoveryDispId.
 */
package br.com.dalmevio.android.profilewizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.soap.AppConstants;
import app.soap.PhoneValidator;

import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.terms.RecoveryStep;

public class RecoveryCodeConfirmationFragment extends Fragment
    implements RecoveryStep
{
    
    @BindView(R.id.rbSMS)
    RadioButton rbSMS;
    @BindView(R.id.rbEmail)
    RadioButton rbEmail;
    @BindView(R.id.tvMainHelpDeskContactreccodeconf)
    TextView tvMainHelpDeskContactreccodeconf;

    Unbinder unbinder;

    public RecoveryCodeConfirmationFragment()
    {
        // Required empty public constructor
    }

    public void showRecoveryLabels(Bundle retrievedInfo) {


        // Reads the keys EmailAddressRecover and CelPhoneRecover and passes each value as the
        // format argument of its label string.
        String email = retrievedInfo.getString("EmailAddressRecover");
        rbEmail.setText(getString(R.string.field_recovery_send_email, email));

        String phone = retrievedInfo.getString("CelPhoneRecover");
        String maskedPhone = PhoneValidator.toInternational(phone, null);
        rbSMS.setText(getString(R.string.field_recovery_send_sms, maskedPhone));

    }

    /**
     * isValid reads only rbEmail, so checking this button alone never makes the step valid.
     */
    public void selectSmsOption(){
        rbSMS.setChecked(true);
    }

    public static RecoveryCodeConfirmationFragment newInstance()
    {
        return new RecoveryCodeConfirmationFragment();
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState )
    {

        // Inflate the layout for this fragment
        View view =
                inflater.inflate(
                        R.layout.recovery_code_confirmation_fragment,
                        container, false);
        unbinder = ButterKnife.bind(this, view);

        tvMainHelpDeskContactreccodeconf.setText(AppConstants.helpDeskNumber);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public Bundle saveState()
    {
        Bundle bundle = new Bundle();

        String id = AppConstants.recoveryDispId;

        // The option is stored as a short with the value 1, whichever radio button is checked.
        bundle.putShort("recovery_code_send_opt", (short) 1);
        bundle.putString("recovery_code_id_disp", id);

        return bundle;
    }
    
    @Override
    public void updateTitle()
    {}

    @Override
    public boolean isValid()
    {
        return rbEmail.isChecked();
    }
}
