/*
 * Shows the active profile's extra domain items in a list that is split into sections by the first
 * letter of each name. Each row has a star that toggles the favorite flag, a tap opens a detail
 * dialog, and a long press opens a context menu for signature, authorizer or removal. loadDomains
 * builds fresh adapters each time the activity is created, a domain is updated or data is
 * reloaded. The adapter constructor fills the shared domains list, which the menu and click
 * handlers index into. selectedDomain is set when the context menu opens and is read by the menu
 * actions and by the removal confirmation.
 */
package br.com.dalmevio.android;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.List;

import tracing.ClickTracer;

import app.profile.AppRegistry;
import app.profile.DomainMapper;
import app.profile.ProfileManager;

import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;

import helpers.DomainRemovalChecker;

import br.com.dalmevio.android.adapter.Sectionizer;
import br.com.dalmevio.android.adapter.SimpleSectionAdapter;

import dialog.DialogFactory;

public class DomainsFragment extends Fragment implements DomainNavigationListener, AdapterView.OnItemClickListener {

    private ListView domainList;

    /**
     * Assigned in DomainAdapter's constructor from the same getExtraItems call the adapter
     * displays, so it stays null until loadDomains has run.
     */
    List<DomainModel> domains;

    /**
     * Set only in onCreateContextMenu. Every context action, including the later remove
     * confirmation, acts on whichever domain was long-pressed last.
     */
    private DomainModel selectedDomain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.fragment_domain_list, container,
                false);

        domainList = (ListView) rootView.findViewById(R.id.ilvDomains);

        return rootView;

    }

    public void loadDomains() {
        DomainAdapter adapter = new DomainAdapter(getActivity(), R.layout.fragment_domain_list);
        DomainSectionIndexer indexer = new DomainSectionIndexer();

        // Wraps the row adapter and inserts header rows built from section_header. Each header's
        // text comes from the indexer.
        SimpleSectionAdapter sectionedAdapter = new SimpleSectionAdapter<DomainModel>(getActivity(),
                adapter, R.layout.section_header,R.id.tvSectionHeader, indexer);

        domainList.setAdapter(sectionedAdapter);

        domainList.setOnItemClickListener(this);
        // Long-pressing a row now opens the menu built in onCreateContextMenu.
        registerForContextMenu(domainList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // domainList was already found in onCreateView, so the list can be filled before super
        // runs.
        loadDomains();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDomainUpdated(DomainModel domain) {
        // The argument is ignored and the whole list is rebuilt; removeSelected passes null.
        loadDomains();
    }

    @Override
    public void onSettingsChanged() {

    }

    @Override
    public void onDataReloaded() {
        loadDomains();
    }

    class DomainViewHolder {
        public TextView nameView;
        public ImageView favoriteIcon;
    }

    class DomainSectionIndexer implements Sectionizer<DomainModel> {
        @Override
        public String getSectionTitleForItem(DomainModel item) {
            // Uses the name's first character as the section title, for example "Banco" gives "B".
            // An empty name makes substring throw.
            return item.getName().substring(0,1);
        }
    }

    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // The listener is attached to the star ImageView itself, and findViewById on a
                // view returns that view when the id matches. A view without that id is ignored.
                ImageView button=(ImageView) v.findViewById(R.id.imgFavorite);
                if(button!=null){
                    // getView stores the row's model in the star's tag.
                    DomainModel model=(DomainModel) v.getTag();
                    if(model.isFavorite()){
                        // A favorite is not cleared when it is the only one in the active
                        // profile's extra items; the user gets a warning instead.
                        if(!hasExactlyOneFavorite()){
                            Drawable newIcon=getResources().getDrawable(R.drawable.ic_action_outline_star);
                            button.setImageDrawable(newIcon);
                            Toast.makeText(getActivity(), getString(R.string.domain_clear_favorite), Toast.LENGTH_SHORT).show();
                            model.setFavorite(false);
                            v.setTag(model);
                        }
                        else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.domain_last_favorite), Toast.LENGTH_LONG).show();
                        }

                    }
                    else {
                        Drawable newIcon=getResources().getDrawable(R.drawable.ic_action_star);
                        button.setImageDrawable(newIcon);
                        Toast.makeText(getActivity(), getString(R.string.domain_set_favorite), Toast.LENGTH_SHORT).show();
                        model.setFavorite(true);
                        v.setTag(model);

                    }

                    // The save step below runs after all three branches, including the refusal.
                    // When the settings' version code is below 96, the model flag changed above is
                    // not saved here, and the user is asked to synchronize.
                    if (AppRegistry.getInstance().getSettings().getVersionCode()<96){
                        Toast.makeText(getActivity(), "Sincronize antes de editar", Toast.LENGTH_SHORT).show();
                    }
                    else{

                        DomainMapper dr=new DomainMapper();
                        dr.saveDomain(ProfileManager.getInstance()
                                .getActiveProfile(),model,true);
                    }


                }
            }
            finally {
                ClickTracer.onClickExit();
            }

        }
    };

    /**
     * Counts favorites across the active profile's extra items. For example, with two favorites it
     * returns false, so unstarring one of them is allowed.
     */
    private boolean hasExactlyOneFavorite() {
        int cnt = 0;
        for (DomainModel domain : ProfileManager.getInstance().getActiveProfile().getExtraItems()) {
            if (domain.isFavorite())
                cnt++;
        }
        return cnt == 1;
    }

    class DomainAdapter extends ArrayAdapter<DomainModel> {
        public DomainAdapter(Context context, int resource) {
            super(context, resource, ProfileManager
                    .getInstance()
                    .getActiveProfile()
                    .getExtraItems());

            domains = ProfileManager
                    .getInstance()
                    .getActiveProfile()
                    .getExtraItems();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DomainViewHolder holder;

            try {
                // A new row is inflated once and its views are cached in a holder stored as the
                // row's tag. Recycled rows reuse that holder, so the star listener is attached
                // only once per row view.
                if (convertView == null) {
                    convertView=View.inflate(getContext(),R.layout.domain_list_item,null);
                    holder=new DomainViewHolder();

                    holder.nameView=convertView.findViewById(R.id.tvDomainNameList);
                    holder.favoriteIcon=convertView.findViewById(R.id.imgFavorite);
                    holder.favoriteIcon.setOnClickListener(favoriteClickListener);


                  convertView.setTag(holder);
                }
                else {
                    holder = (DomainViewHolder) convertView.getTag();
                }

                DomainModel model = domains.get(position);

                holder.nameView.setText(model.getName());


                if(model.isFavorite()) {
                    holder.favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_star));
                }
                else {
                    holder.favoriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_outline_star));
                }

                // Rows are recycled, so the tag must be reset on every bind for the star listener
                // to see this row's model.
                holder.favoriteIcon.setTag(model);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // The row's id, not its position, is used as the index into domains; onItemClick does the
        // same.
        int index = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;


        getActivity().getMenuInflater().inflate(R.menu.domain_context_menu, menu);

        selectedDomain = domains.get(index);
        menu.setHeaderTitle(selectedDomain.getName());

        // A domain whose simple code is "0" does not offer removal. The detail item is always
        // hidden.
        if (selectedDomain.getSimpleCode().equals("0"))
            menu.findItem(R.id.action_domain_remove).setVisible(false);

        menu.findItem(R.id.action_domain_detail).setVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ClickTracer.onItemClickEnter(view, position);
        try {
            DomainDetailFragment.newInstance(domains.get((int) id)).show(getChildFragmentManager(),
                    DomainDetailFragment.TAG);
        }
        finally {
            ClickTracer.onItemClickExit();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every branch uses selectedDomain from the last long press. The method returns true for
        // any item, including ids it does not handle.
        switch (item.getItemId()) {
            case R.id.action_domain_digital_signature:
                openDigitalSignature();
                break;
            case R.id.action_domain_detail:
                Toast.makeText(getActivity(),"Você selecionou: Exibir detalhe",
                        Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_domain_remove:
                DialogFactory.createConfirmDialog(getActivity(), null,
                        String.format(getResources().getString(R.string.dialog_domain_remove_message),
                        selectedDomain.getName()),
                        removeConfirmListener,
                        null).show();
                break;
            case R.id.action_domain_authorized:
                openAuthorized();

        }
        return true;
    }

    private DialogInterface.OnClickListener removeConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Runs on the dialog's confirm button and removes whatever selectedDomain holds at
            // that moment.
            removeSelected();
        }
    };

    private void openDigitalSignature() {
        // Does nothing when the host activity is not MainActivity; openAuthorized follows the same
        // rule.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).openDigitalSignature(selectedDomain);
    }

    private void openAuthorized(){
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).openTransactionAuthorizer(selectedDomain);
    }

    private void removeSelected() {
        // The list changes only when the checker reports a removal. Then a default domain is
        // ensured and the list is rebuilt.
        if (new DomainRemovalChecker(getActivity())
                .removeDomain(selectedDomain))
        {
            ensureDefaultDomain();
            onDomainUpdated(null);
        }
    }

    private void ensureDefaultDomain() {
        // Checks getItems(), not the getExtraItems() list shown above. When that list is empty,
        // domain 0 is loaded, marked favorite and saved to the active profile, so the profile is
        // not left with no items.
        if (ProfileManager.getInstance().getActiveProfile().getItems().size()==0) {
            DomainMapper dr =new DomainMapper();
            DomainModel dm =dr.loadDomain(Integer.valueOf("0"));
            dm.setFavorite(true);
            new DomainMapper().saveDomain(ProfileManager.getInstance()
                            .getActiveProfile(),
                    dm,
                    true);
        }
    }

}
