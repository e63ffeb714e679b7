/*
 * Shows the users the current account manages in a pull-to-refresh list, grouped under section
 * headers by each user's domain name, and lets the manager add, remove, block and unblock them.
 * Each server call goes through a new ManagedUserService, and its result goes to one of the
 * Consumer fields. Those callbacks stop the refresh spinner or dismiss the shared progress dialog
 * before updating the screen. onCreateView binds the views, onActivityCreated starts the first
 * load, and each row's holder calls back into the fragment to confirm and request a block change.
 * When the list is empty, or a no-connection error arrives, a placeholder image takes the list's
 * place.
 */
package br.com.dalmevio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.dalmevio.android.dialog.AddManagedUserDialogFragment;
import br.com.dalmevio.android.dto.ManagedUserDTO;
import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import br.com.dalmevio.android.adapter.Sectionizer;
import br.com.dalmevio.android.adapter.SimpleSectionAdapter;
import br.com.dalmevio.android.exception.DalmevioException;
import br.com.dalmevio.android.exception.ExceptionError;
import io.reactivex.functions.Consumer;
import app.profile.ManagedUserService;
import tracing.ClickTracer;

/**
 * Acts as the listener handed to AddManagedUserDialogFragment, so the dialog reports its outcome
 * through onManagedUserAdded.
 */
public class ManagedUsersFragment extends Fragment implements AddManagedUserDialogFragment.ManagedUserAddedListener {
    @BindView(R.id.srlRefreshUsers)
    SwipeRefreshLayout srlRefreshUsers;

    @BindView(R.id.ivMain)
    ImageView ivMain;

    @BindView(R.id.lvAdminUsers)
    ListView lvAdminUsers;

    /**
     * Flat user list behind the sectioned adapter. It stays null until a non-empty load arrives,
     * and the context-menu, removal and add handlers check it for null first. An empty load
     * detaches it from the list but does not reset this field.
     */
    private ManagedUsersAdapter adapter;

    /**
     * Shared by the remove and block-toggle requests: each request assigns a new dialog here, and
     * that request's success or error callback dismisses it.
     */
    private ProgressDialog progressDialog;
    Unbinder unbinder;

    public ManagedUsersFragment() {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has bound the views, so the refresh layout and list exist here.
        // Registering the list makes long presses open the menu built in onCreateContextMenu.
        loadUsers();
        registerForContextMenu(lvAdminUsers);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Wraps the users in ManagedUsersAdapter and then in SimpleSectionAdapter, which is given
     * SectionNameProvider for its section titles. Null or empty input instead detaches any adapter
     * and shows the placeholder image.
     */
    private void showUsers(List<ManagedUserDTO> users) {
        if(users != null && users.size() > 0) {
            adapter = new ManagedUsersAdapter(getActivity(), users);
            ManagedUsersFragment.SectionNameProvider sectionNameProvider = new ManagedUsersFragment.SectionNameProvider();

            SimpleSectionAdapter sectionedAdapter = new SimpleSectionAdapter<ManagedUserDTO>(this.getActivity(), adapter,
                    R.layout.section_header, R.id.tvSectionHeader, sectionNameProvider);

            lvAdminUsers.setAdapter(sectionedAdapter);
            lvAdminUsers.setVisibility(View.VISIBLE);
            ivMain.setVisibility(View.INVISIBLE);
        } else {
            lvAdminUsers.setAdapter(null);
            lvAdminUsers.setVisibility(View.INVISIBLE);
            ivMain.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_account_settings_variant, null));
            ivMain.setVisibility(View.VISIBLE);
        }
        lvAdminUsers.setClickable(true);
    }

    /**
     * Groups users by the name of their domain; SimpleSectionAdapter uses these titles for its
     * header rows.
     */
    private class SectionNameProvider implements Sectionizer<ManagedUserDTO> {
        @Override
        public String getSectionTitleForItem(ManagedUserDTO item) {
            return item.getDomain().getName();
        }
    }

    /**
     * Success path of fetchUsers: stops the spinner started in loadUsers, then redraws the list.
     */
    private Consumer<List<ManagedUserDTO>> loadUsersSuccess = managedUsers -> onUsersLoaded(managedUsers);

    private void onUsersLoaded(List<ManagedUserDTO> managedUsers) {
        srlRefreshUsers.setRefreshing(false);
        showUsers(managedUsers);
    }

    private Consumer<? super Throwable> loadUsersError = t -> onUsersLoadError(t);

    /**
     * Every error is toasted with its message. Only a DalmevioException typed
     * NO_INTERNET_CONNECTION also swaps the list for the offline image; other errors leave the
     * current list on screen.
     */
    private void onUsersLoadError(Throwable t) {
        srlRefreshUsers.setRefreshing(false);
        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();

        if(t instanceof DalmevioException) {
            ExceptionError type = ((DalmevioException)t).getErrorType();
            if(type == ExceptionError.NO_INTERNET_CONNECTION) {
                ivMain.setImageDrawable(getResources().getDrawable(R.drawable.ic_wifi_off, null));
                ivMain.setVisibility(View.VISIBLE);
                lvAdminUsers.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turns the spinner on before subscribing so that whichever callback runs can turn it off.
     * Called at start, on pull-to-refresh, after a failed block toggle, and after a user is added
     * while a list is shown.
     */
    private void loadUsers() {
        srlRefreshUsers.setRefreshing(true);
        ManagedUserService managedUserService = new ManagedUserService();
        managedUserService.fetchUsers().subscribe(loadUsersSuccess, loadUsersError);
    }

    private Consumer<ManagedUserDTO> toggleBlockSuccess = dto -> onBlockToggled(dto);

    /**
     * Picks the toast from the blocked flag of the DTO the service returns: true gives the block
     * message, false the unblock message.
     */
    private void onBlockToggled(ManagedUserDTO dto) {
        progressDialog.dismiss();

        if(dto.getBlocked())
            Toast.makeText(getContext(), getString(R.string.block_user_success_message, dto.getName()), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(getContext(), getString(R.string.unblock_user_success_message, dto.getName()), Toast.LENGTH_LONG).show();
    }

    private Consumer<? super Throwable> toggleBlockError = t -> onBlockError(t);

    /**
     * By now onConfirmToggle has already flipped the row's icon, so the list is reloaded from the
     * server to show the real state.
     */
    private void onBlockError(Throwable t) {
        progressDialog.dismiss();

        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();

        loadUsers();
    }

    private Consumer<ManagedUserDTO> removeUserSuccess = dto -> onUserRemoved(dto);

    /**
     * Removes the returned DTO from the adapter's list, then notifies the adapter actually
     * attached to the list; contains and remove rely on ManagedUserDTO equality. The success toast
     * shows for any non-null DTO once an adapter exists, even if that DTO was not in the list.
     */
    private void onUserRemoved(ManagedUserDTO dto) {
        progressDialog.dismiss();

        if(lvAdminUsers != null && adapter != null && adapter.getUsers() != null) {
            if(dto != null) {
                if(lvAdminUsers.getAdapter() != null) {
                    if(adapter.getUsers().contains(dto)) {
                        adapter.getUsers().remove(dto);
                        ((BaseAdapter) lvAdminUsers.getAdapter()).notifyDataSetChanged();
                    }
                }
                Toast.makeText(getActivity(), R.string.managed_user_removed_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    private Consumer<? super Throwable> removeUserError = t -> onRemoveError(t);

    /**
     * Unlike a failed block toggle, a failed removal does not reload, because nothing was taken
     * out of the list.
     */
    private void onRemoveError(Throwable t) {
        progressDialog.dismiss();

        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens an indeterminate, cancelable progress dialog (the two true arguments) before calling
     * removeUser, using the same message string as the block toggle.
     */
    private void requestRemove(ManagedUserDTO dto) {
        progressDialog = ProgressDialog.show(getContext(), null,
                getContext().getString(R.string.block_unblock_managed_user_progressdialog_message), true, true);

        ManagedUserService managedUserService = new ManagedUserService();
        managedUserService.removeUser(dto).subscribe(removeUserSuccess, removeUserError);
    }

    /**
     * Expects the DTO's blocked flag to already hold the wanted state, as onConfirmToggle sets it:
     * true calls blockUser, false calls unblockUser. Both calls share the same callbacks.
     */
    private void requestBlockToggle(ManagedUserDTO user) {
        progressDialog = ProgressDialog.show(getContext(), null,
                getContext().getString(R.string.block_unblock_managed_user_progressdialog_message), true, true);

        ManagedUserService managedUserService = new ManagedUserService();
        if(user.getBlocked()) {
            managedUserService.blockUser(user).subscribe(toggleBlockSuccess, toggleBlockError);
        } else {
            managedUserService.unblockUser(user).subscribe(toggleBlockSuccess, toggleBlockError);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the add action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.managed_users_options_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_managed_user:
                // The dialog receives this fragment as its listener and reports back through
                // onManagedUserAdded.
                AddManagedUserDialogFragment addManagedUserDialogFragment = new AddManagedUserDialogFragment(this);
                addManagedUserDialogFragment.show(this.getParentFragmentManager(), AddManagedUserDialogFragment.class.getSimpleName());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_managed_users, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Passes the fragment explicitly to the static refreshUsers, which wraps the reload in
        // tracer calls.
        srlRefreshUsers.setOnRefreshListener(() -> refreshUsers(ManagedUsersFragment.this));

        // The placeholder image is shown until the first load fills the list.
        ivMain.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_account_settings_variant, null));
        ivMain.setVisibility(View.VISIBLE);

        lvAdminUsers.setLongClickable(true);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView; the bound view fields must not
        // be used after this.
        unbinder.unbind();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because the context menu is registered only on the list view. The row id
        // is used as an index into the adapter's user list. The chosen DTO is stored as the list
        // view's tag, where onContextItemSelected reads it back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Integer pos = (int)info.id;
        getActivity().getMenuInflater().inflate(R.menu.managed_users_context_menu, menu);

        if(adapter != null && adapter.getUsers() != null) {
            ManagedUserDTO dto = adapter.getUsers().get(pos);
            if(dto != null) {
                v.setTag(dto);
                menu.setHeaderTitle(dto.getName());
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_managed_user_remove) {
            // Reads the DTO that onCreateContextMenu stored on the list view; other menu items
            // fall through to the superclass.
            ManagedUserDTO dto = (ManagedUserDTO)lvAdminUsers.getTag();
            requestRemove(dto);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops and disables pull-to-refresh while paused, and onResume turns it back on. A load
        // already in flight still calls setRefreshing(false) when it finishes.
        super.onPause();
        srlRefreshUsers.setRefreshing(false);
        srlRefreshUsers.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        srlRefreshUsers.setEnabled(true);
    }

    @Override
    public void onManagedUserAdded(ManagedUserDTO dto) {
        // A null DTO means no management authorisation matched the entered code. With a loaded
        // adapter, the toast says whether the user was already in the list; with no adapter yet, a
        // request-sent message is shown instead.
        if(dto == null) {
            Toast.makeText(this.getActivity(), "Não foi encontrada autorização de gerenciamento para o código informado", Toast.LENGTH_LONG).show();
        } else {
            if(adapter != null && adapter.getUsers() != null) {
                if (adapter.getUsers().contains(dto)) {
                    Toast.makeText(getActivity(), R.string.managed_user_already_managed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), R.string.managed_user_added_successfully, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "Requisição de inclusão enviada com sucesso, entre mais tarde para conferir o status", Toast.LENGTH_LONG).show();
            }
        }

        // Reloads only when the list already has an adapter attached; otherwise the next manual
        // refresh picks up the change.
        if(lvAdminUsers != null) {
            if(lvAdminUsers.getAdapter() != null) {
                this.loadUsers();
            }
        }
    }

    /**
     * Keeps its own reference to the list given to ArrayAdapter, so callers can look up users by
     * index and remove them by equality.
     */
    private class ManagedUsersAdapter extends ArrayAdapter<ManagedUserDTO> {
        private List<ManagedUserDTO> users;
        public ManagedUsersAdapter(Context context, List<ManagedUserDTO> users) {
            super(context, R.layout.managed_users_list_item, users);

            this.users = users;
        }

        public List<ManagedUserDTO> getUsers() {
            return users;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ManagedUsersViewHolder holder;
            // Inflates and binds a new row only when no recycled view is offered; otherwise the
            // holder stored in the view's tag is reused and rebound.
            if(convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.managed_users_list_item, null);
                holder = new ManagedUsersViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ManagedUsersViewHolder)convertView.getTag();
            }

            ManagedUserDTO dto = getItem(position);

            holder.bind(dto);

            return convertView;
        }
    }

    /**
     * One per row view. Rows are recycled, so bind replaces user and blocked each time and clicks
     * act on the DTO currently shown.
     */
    public class ManagedUsersViewHolder {
        @BindView(R.id.tvTitle)
        TextView tvTitle;

        @BindView(R.id.tvSubtitle)
        TextView tvSubtitle;

        @BindView(R.id.ivCkBlock)
        ImageView ivCkBlock;

        private Boolean blocked = false;

        private ManagedUserDTO user = null;

        public ManagedUsersViewHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }

        public void bind(ManagedUserDTO dto) {
            tvTitle.setText(dto.getName());
            tvSubtitle.setText(dto.getEmail());

            blocked = dto.getBlocked();
            user = dto;

            // Red marks a blocked user and green an unblocked one. The click listener is
            // reattached on each bind so it follows the current user.
            if(blocked == Boolean.TRUE)
                ivCkBlock.setImageResource(R.drawable.sts_red);
            else
                ivCkBlock.setImageResource(R.drawable.sts_green);

            ivCkBlock.setOnClickListener(view -> handleBlockClick(view));
        }

        // Wraps the click handling in the tracer's enter/exit calls
        private void handleBlockClick(View view) {
            ClickTracer.onClickEnter(view);
            try {
                onBlockClick(view);
            } finally {
                ClickTracer.onClickExit();
            }
        }

        void onBlockClick(View view) {
            // Copies user into a final local so the dialog's lambdas keep this DTO even if the row
            // is rebound before the user answers. The message asks to unblock when blocked is true
            // and to block otherwise.
            final ManagedUserDTO selected = user;
            if(selected != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                String msg;
                if(blocked) {
                    msg = getString(R.string.unblock_user_confirmation_message, selected.getName());
                } else {
                    msg = getString(R.string.block_user_confirmation_message, selected.getName());
                }

                builder.setMessage(msg)
                        .setPositiveButton(R.string.dialog_button_yes, (dialog, id) -> onConfirmToggle(selected, dialog, id))
                        .setNegativeButton(R.string.dialog_button_no, (dialog, id) -> onCancelToggle(dialog, id));

                builder.create().show();
            }
        }

        /**
         * Sets the DTO's flag to the wanted state before requestBlockToggle, which reads it to
         * choose the call, then updates the icon without waiting for the server. Example: blocked
         * false, so toDto is set to true, blockUser is called, and the icon turns red.
         */
        private void onConfirmToggle(ManagedUserDTO toDto, DialogInterface dialog, int id) {
            dialog.dismiss();
            toDto.setBlocked(!blocked);
            requestBlockToggle(toDto);

            if(toDto.getBlocked() == Boolean.TRUE) {
                blocked = true;
                ivCkBlock.setImageResource(R.drawable.sts_red);
            } else {
                blocked = false;
                ivCkBlock.setImageResource(R.drawable.sts_green);
            }
        }

        /**
         * Only closes the dialog; the DTO, the flag and the icon are left unchanged.
         */
        private void onCancelToggle(DialogInterface dialog, int id) {
            dialog.dismiss();
        }
    }

    // Pull-to-refresh reload, wrapped in the tracer's enter/exit calls
    private static void refreshUsers(ManagedUsersFragment fragment) {
        // The finally block makes sure the exit call runs even if loadUsers throws.
        ClickTracer.onRefreshEnter();
        try {
            fragment.loadUsers();
        } finally {
            ClickTracer.onRefreshExit();
        }
    }
}
