/*
 * Shows an alert dialog where the user picks a domain from the active profile and types a phrase,
 * then asks ManagedUserService to authenticate that pair and passes the resulting ManagedUserDTO
 * to a listener. onCreateDialog inflates and binds the layout, onActivityCreated fills the
 * spinner, and onStart attaches the OK handler once the dialog's buttons exist. Pressing OK checks
 * the inputs, opens a cancelable progress dialog and subscribes to the request. The callbacks
 * close the progress dialog, then either dismiss this fragment and notify the listener, or show
 * the error text. The pending subscription is disposed on progress cancel and in onDestroyView.
 */
package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalmevio.android.dto.ManagedUserDTO;
import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;

import app.profile.ManagedUserService;
import app.profile.ProfileManager;
import app.soap.DeviceInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import tracing.ClickTracer;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AddManagedUserDialogFragment extends androidx.fragment.app.DialogFragment {

    @BindView(R.id.spnDomain)
    Spinner spnDomain;

    @BindView(R.id.etDalmevioPhrase)
    EditText etDalmevioPhrase;

    @BindView(R.id.tilDalmevioPhrase)
    TextInputLayout tilDalmevioPhrase;

    /**
     * Holds the dialog built in onCreateDialog and stays null until then; the error callback
     * dismisses it.
     */
    private AlertDialog alertDialog = null;

    Unbinder unbinder;

    private ProgressDialog progressDialog;

    /**
     * Only set through the one-argument constructor, so an instance re-created by the framework
     * through the empty constructor notifies no one on success.
     */
    private ManagedUserAddedListener listener;

    /**
     * Subscription of the running authentication request, replaced on every submit; disposed when
     * the progress dialog is cancelled or the view is destroyed.
     */
    private Disposable disposable;

    /**
     * Success path: closes the progress dialog, dismisses this fragment, then hands the new user
     * to the listener if one was given.
     */
    private Consumer<ManagedUserDTO> successCallback = new Consumer<ManagedUserDTO>() {
        @Override
        public void accept(ManagedUserDTO managedUserProfileDTO) {
            progressDialog.dismiss();

            dismiss();

            if(listener != null){
                listener.onManagedUserAdded(managedUserProfileDTO);
            }
        }
    };

    /**
     * Error path: closes the progress dialog and the alert dialog itself, then shows the
     * throwable's message as a long toast, so the user has to reopen the dialog to try again.
     */
    private Consumer<? super Throwable> errorCallback = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            progressDialog.dismiss();

            if(alertDialog != null){
                alertDialog.dismiss();
            }

            Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Wrapped in ClickTracer enter and exit so the trace is closed even when submitAddUser throws.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickEnter(view);
            try {
                submitAddUser();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    public AddManagedUserDialogFragment(){
    }

    public AddManagedUserDialogFragment(ManagedUserAddedListener listener){
        this.listener = listener;
    }

    /**
     * Checks the inputs, then starts the request. If no domain is selected, or if the phrase is
     * empty after trimming, a toast is shown and the method returns without contacting the
     * service.
     */
    private void submitAddUser(){
        if(spnDomain.getSelectedItem() == null){
            Toast.makeText(getActivity(), R.string.field_domain_validation_message, Toast.LENGTH_LONG).show();
            return;
        }

        if(etDalmevioPhrase.getText().toString().trim().isEmpty()){
            Toast.makeText(getActivity(), R.string.field_dalmevio_phrase_validation_message, Toast.LENGTH_LONG).show();
            return;
        }

        DeviceInfo.hideKeyboard(etDalmevioPhrase);

        // Indeterminate and cancelable; cancelling it by back press or an outside touch disposes
        // the request subscription.
        progressDialog = ProgressDialog.show(getContext(),
                null,
                getContext().getString(R.string.add_managed_user_progressdialog_message),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if(disposable != null){
                            disposable.dispose();
                        }
                    }
                });

        // The cast holds because the spinner's adapter is a DomainAdapter of DomainModel items.
        DomainModel domain = (DomainModel)spnDomain.getSelectedItem();

        ManagedUserService service = new ManagedUserService();
        try {
            // The phrase is trimmed again here, so "  abc " is sent as "abc".
            disposable = service
                    .authenticateUser(domain.getDomainId(), etDalmevioPhrase.getText().toString().trim())
                    .subscribe(successCallback, errorCallback);
        }
        catch (Exception ex){
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "Não foi possível incluir este Dalmevio", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateDialog, so spnDomain is already bound when the spinner is filled.
        super.onActivityCreated(savedInstanceState);

        populateDomainSpinner();
    }

    private void populateDomainSpinner(){
        List<DomainModel> domains = ProfileManager.getInstance().getActiveProfile().getExtraItems();

        DomainAdapter adapter = new DomainAdapter(getActivity(), ProfileManager.getInstance().getActiveProfile().getExtraItems());
        spnDomain.setAdapter(adapter);
        spnDomain.setPrompt("Selecione um domínio:");
    }

    /**
     * Serves the same row layout for the closed spinner and its drop-down list, reusing a
     * DomainViewHolder stored in each row's tag.
     */
    private class DomainAdapter extends ArrayAdapter<DomainModel>{

        public DomainAdapter(Context context, List<DomainModel> domains) {
            super(context, R.layout.managed_users_domain_list_item, R.id.textView, domains);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView);
        }

        /**
         * Inflates a row and attaches a new holder only when there is no view to recycle;
         * otherwise it reads the holder back from the tag, so every recycled row must have come
         * from this method.
         */
        private View getItemView(int position, View convertView){
            DomainViewHolder vh;

            if(convertView == null){
                convertView = View.inflate(AddManagedUserDialogFragment.this.getActivity(), R.layout.managed_users_domain_list_item, null);
                vh = new DomainViewHolder(convertView);
                convertView.setTag(vh);
            }
            else{
                vh = (DomainViewHolder)convertView.getTag();
            }

            DomainModel domain = getItem(position);

            vh.bind(domain);

            return convertView;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_add_managed_user, null);

        unbinder = ButterKnife.bind(this, rootView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button gets a null listener here and onStart replaces its click handler, so
        // a failed check leaves the dialog open instead of closing it; Cancel keeps the default
        // dismiss.
        builder.setView(rootView)
                .setTitle(R.string.dialog_add_managed_user_title)
                .setPositiveButton(R.string.dialog_button_ok, null)
                .setNegativeButton(R.string.dialog_button_cancel, null);

        alertDialog = builder.create();
        alertDialog.setInverseBackgroundForced(true);

        return alertDialog;
    }

    @Override
    public void onStart(){
        super.onStart();

        // Must follow super.onStart(), which shows the dialog; the AlertDialog's buttons can only
        // be fetched once it has been shown.
        final AlertDialog dialog = (AlertDialog)getDialog();
        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Stops a request still in flight, so its callbacks do not reach views that unbind is
        // about to clear.
        if(disposable != null){
            disposable.dispose();
        }
        // unbinder comes from onCreateDialog; unbinding a second time throws
        // IllegalStateException.
        unbinder.unbind();
    }

    public interface ManagedUserAddedListener{
        void onManagedUserAdded(ManagedUserDTO managedUserProfile);
    }

    /**
     * Row holder: binds the domain-name TextView once per inflated row and sets the domain's name
     * each time the row is reused.
     */
    static class DomainViewHolder{
        @BindView(R.id.tvDomainName)
        TextView domainName;

        public DomainViewHolder(View view){
            ButterKnife.bind(this, view);
        }

        public void bind(DomainModel domain){
            domainName.setText(domain.getName());
        }
    }
}
