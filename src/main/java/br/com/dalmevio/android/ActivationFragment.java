/*
 * Lets the user type a code and checks it with a server for the active profile, then shows the
 * answer as a toast. onCreateView wires up the input, the confirm button and a watcher that
 * enables the button only while the input holds text. It then checks the profile's primary code
 * and disables the button when that code has no '@' after its first two characters or lacks the
 * authentication domain. A confirm click shows a blocking progress dialog and starts a worker
 * thread. The thread fills validationMessage and validationPassed, dismisses the dialog and posts
 * a UI-thread runnable that reads both fields.
 */
package br.com.dalmevio.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.net.ServerRequest;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.DeviceInfo;

import br.com.unipassbra.android.R;

import org.apache.commons.lang3.StringUtils;

import tracing.ClickTracer;

public class ActivationFragment extends Fragment {
    public static final String TAG = ActivationFragment.class.getSimpleName();


    private EditText codeInput;
    private TextView messageView;
    private Button confirmButton;

    /**
     * Written by the worker thread and then read by the runnable it posts to the UI thread.
     * validationPassed is reset to false at the start of every run.
     */
    private String validationMessage;
    private boolean validationPassed;


    private View.OnClickListener confirmClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {

                // The final true makes the dialog indeterminate. The worker dismisses it in both
                // branches, before the result is posted.
                final ProgressDialog progress=  ProgressDialog.show(getContext(), "Validando informação de acesso do usuário", "Aguarde enquanto validamos seu Dalmevio no sistema", true);

                DeviceInfo.hideKeyboard(codeInput);

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        String dalmevioTyped = codeInput.getText().toString();
                        validationPassed=false;
                        if (dalmevioTyped.length() > 0) {
                            ServerRequest sr = new ServerRequest(6);
                            // The server's reply becomes the message. Only a reply equal to
                            // VALIDATION_SUCCESS, ignoring case, counts as a pass below; any other
                            // reply is shown to the user unchanged.
                            validationMessage =sr.sendAccountInfo(ProfileManager.getInstance().getActiveProfile(),dalmevioTyped);
                            progress.dismiss();



                        } else {
                            // An empty field is reported without contacting the server.
                            validationMessage = "O campo senha é obrigatório";

                            progress.dismiss();
                        }

                        if (validationMessage.compareToIgnoreCase(AppConstants.VALIDATION_SUCCESS)==0){
                            validationPassed=true;
                            validationMessage="Email, dalmevio e usuário validados com sucesso no domínio";
                        }



                        // The fragment can be detached while the request runs. In that case
                        // getActivity returns null and the result is dropped without a toast.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(activity, validationMessage, Toast.LENGTH_SHORT).show();
                                if(validationPassed){
                                    // Clearing the input fires the text watcher, which disables
                                    // the confirm button again.
                                    codeInput.setText("");
                                }

                            }
                        });

                    }
                });
                t.start();
            }
            finally {
                // Runs as soon as the worker has started, so the traced click ends before the
                // server answers.
                ClickTracer.onClickExit();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activation, container, false);
        //Catch the field with the pin code
        codeInput=rootView.findViewById(R.id.etCodeActivation);
        codeInput.addTextChangedListener(createCodeWatcher());

        //Catch the button confirm and detects touch in
        confirmButton=rootView.findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(confirmClickListener);

        messageView=rootView.findViewById(R.id.txtTextoLblActivation);

        String email = ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode();

        // indexOf('@') must exceed 1. For example, "ab@x" passes with index 2, while "a@x" (index
        // 1) or a code with no '@' (index -1) goes to the invalid-email branch.
        if(email.indexOf('@')>1){
            // The authentication domain must appear after the first character; otherwise the
            // message explains why and the button is disabled here.
            if(email.indexOf(AppConstants.AUTH_DOMAIN)>0 ){
                //Tem domínio padrão configurado
                messageView.setText("Email cadastrado :"+ email +"\n"+getString(R.string.hint_domain_pass));
                DeviceInfo.showKeyboard(codeInput);

            }
            else{
                messageView.setText("O email cadastrado neste dalmevio não possui controle de autenticação.");
                confirmButton.setEnabled(false);
            }
        }
        else {
            messageView.setText("Email inválido.\nE necessário corrigir o email antes de prosseguir com a operação");
            confirmButton.setEnabled(false);
        }
        return rootView;
    }

    private TextWatcher createCodeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit: any non-empty text enables confirm, and empty text
                // disables it.
                if (StringUtils.isNotEmpty(codeInput.getText().toString()))
                    confirmButton.setEnabled(true);
                else
                    confirmButton.setEnabled(false);

            }



        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
