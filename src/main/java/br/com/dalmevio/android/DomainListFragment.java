/*
 * Lists the logged profile's companies, grouped into sections by the first letter of each name,
 * with a star on each row that toggles the favorite flag. The adapter is rebuilt from the profile
 * when the fragment is created and on each domain-change or sync notification, which also
 * refreshes the shared companies list. A long press opens a context menu. The chosen company is
 * kept in a field so that the later remove, authorizer or signature action acts on it.
 */
package br.com.dalmevio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

import br.com.dalmevio.android.adapter.Sectionizer;
import br.com.dalmevio.android.adapter.SimpleSectionAdapter;
import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.CompanyBLL;
import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.controller.DomainController;
import br.com.dalmevio.android.controller.MainController;
import br.com.dalmevio.android.model.CompanyItem;

import java.util.List;

/*
 * Standard Android fragment lifecycle (|OR| indicates alternative methods):
 *
 *  | onAttach(Activity)
 *  | onAttach(Context)
 *      onCreate(Bundle)
 *      onCreateView(LayoutInflater, ViewGroup, Bundle)
 *      onViewCreated(View, Bundle)
 *      onActivityCreated(Bundle)
 *      onViewStateRestored(Bundle)
 *      onStart()
 *      onResume()
 *      onPause()
 *      onStop()
 *      onDestroyView()
 *      onDestroy()
 *      onDetach()
 */
public class DomainListFragment extends Fragment implements IFragment, AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Company whose context menu was opened last; the menu actions and removeDomain read it, so
     * onCreateContextMenu must have set it first.
     */
    private CompanyItem company;
    /**
     * Refreshed from the logged profile by each CompanyAdapter constructor; getView, onItemClick
     * and onCreateContextMenu all index into it.
     */
    List<CompanyItem> companies;
    public AlertDialog dialogConextMenu;

    /**
     * Attached to each row's star image, whose tag holds that row's CompanyItem. Turning a
     * favorite off is refused when it is the only favorite left. Drawable and tag change in place
     * without rebuilding the adapter. The company is saved only when the app version code is 70 or
     * higher; below that a toast asks for a sync and nothing is saved here.
     */
    private View.OnClickListener clickFavorite = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // findViewById also matches the view itself, so this returns the tapped star when its
            // id is imgFavorite; for any other view it is null and the click is ignored.
            ImageView imgStar = (ImageView) view.findViewById(R.id.imgFavorite);

            if (imgStar != null) {
                CompanyItem company = (CompanyItem) view.getTag();

                if (company.isFavorite()) {
                    if (!isLastDomainFavorite()) {

                        imgStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_outline_star));

                        Toast.makeText(getActivity(),
                                getString(R.string.domain_clear_favorite),
                                Toast.LENGTH_SHORT).show();

                        company.setFavorite(false);
                        view.setTag(company);
                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.domain_last_favorite),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    imgStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_star));
                    Toast.makeText(getActivity(),
                            getString(R.string.domain_set_favorite),
                            Toast.LENGTH_SHORT).show();
                    company.setFavorite(true);
                    view.setTag(company);
                }

                if (ApplicationBLL.getInstance().getApplication().getVersionCode() < 70) {
                    Toast.makeText(getActivity(), "Sincronize antes de editar", Toast.LENGTH_SHORT).show();
                }else {
                    new CompanyBLL().saveCompany(ProfileBLL.getInstance().getLoggedProfile(), company, true);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View viewDomainList = inflater.inflate(R.layout.fragment_domain_list, container, false);
        mListView = (ListView) viewDomainList.findViewById(R.id.ilvDomains);
        return viewDomainList;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // mListView was set in onCreateView, which runs before this callback, so the adapter can
        // be attached here.
        createAdapterCompanies();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds a fresh CompanyAdapter over the profile's current companies and wraps it in a section
     * adapter that adds header rows from CompanySectionizer. It then replaces the list's adapter;
     * every notification refreshes the list by calling this again.
     */
    public void createAdapterCompanies() {
        CompanyAdapter baseAdapter = new CompanyAdapter(getActivity(), R.layout.fragment_domain_list);
        Sectionizer<CompanyItem> sectionizer = new CompanySectionizer();
        SimpleSectionAdapter adapter = new SimpleSectionAdapter(getActivity(), baseAdapter, R.layout.section_header, R.id.tvSectionHeader, sectionizer);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        registerForContextMenu(mListView);
    }

    class CompanySectionizer implements Sectionizer<CompanyItem> {
        @Override
        public String getSectionTitleForItem(CompanyItem item) {
            // The section title is the first character, e.g. "Acme" gives "A"; an empty name would
            // throw StringIndexOutOfBoundsException.
            return item.getName().substring(0, 1);
        }
    }

    /**
     * The company argument is ignored; the whole list is rebuilt from the profile.
     */
    @Override
    public void notifyDomainChange(CompanyItem company) {
        createAdapterCompanies();
    }

    @Override
    public void notifyConfigurationChange() {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The item id, not the row position, indexes companies, so the adapter's id for a row must
        // equal that company's index in the list.
        final int index = (int) info.id;

        getActivity().getMenuInflater().inflate(R.menu.domain_context_menu, menu);
        company = companies.get(index);
        menu.setHeaderTitle(company.getName());

        // The company with simple code "0" cannot be removed, so its remove item is hidden; the
        // detail item is hidden for every company.
        if (company.getSimpleCode().equals("0")) {
            MenuItem menuItem = menu.findItem(R.id.action_domain_remove);
            menuItem.setVisible(false);
        }

        MenuItem item = menu.findItem(R.id.action_domain_detail);
        item.setVisible(false);
    }

    /**
     * Counts favorites among the logged profile's companies and is true only when the count is
     * exactly one, e.g. two favorites give false.
     */
    private boolean isLastDomainFavorite() {
        List<CompanyItem> companies = ProfileBLL.getInstance().getLoggedProfile().getCompanies();

        int countFavorites = 0;
        for (CompanyItem companyItem : companies) {
            if (companyItem.isFavorite()) {
                countFavorites++;
            }
        }

        return countFavorites == 1;
    }

    /**
     * Runs after a successful removal: if no favorites remain, the company with unique code 0 is
     * marked favorite and saved, so the profile keeps one.
     */
    private void validationDomainFavorite() {
        List<CompanyItem> companiesFavorites = ProfileBLL.getInstance().getLoggedProfile().getFavoriteCompanies();

        if (companiesFavorites.size() == 0) {
            CompanyItem companyDalmevio = new CompanyBLL().getCompanyFromUniqueCode(Integer.valueOf("0"));
            companyDalmevio.setFavorite(true);
            new CompanyBLL().saveCompany(ProfileBLL.getInstance().getLoggedProfile(), companyDalmevio, true);
        }
    }

    class Holder {
        public TextView tvCompanyName;
        public ImageView imgFavorite;
    }

    class CompanyAdapter extends ArrayAdapter<CompanyItem> {
        public CompanyAdapter(Context context, int resource) {
            super(context, resource, ProfileBLL.getInstance().getLoggedProfile().getCompanies());
            companies = ProfileBLL.getInstance().getLoggedProfile().getCompanies();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;

            try {
                // Only new rows get the star listener, set here; recycled rows keep theirs and
                // only rebind the text, the star drawable and the tag below.
                if (convertView == null) {

                    convertView = View.inflate(getContext(), R.layout.domain_list_item, null);

                    holder = new Holder();

                    holder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvDomainNameList);
                    holder.imgFavorite = (ImageView) convertView.findViewById(R.id.imgFavorite);
                    holder.imgFavorite.setOnClickListener(clickFavorite);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                CompanyItem company = companies.get(position);
                holder.tvCompanyName.setText(company.getName());

                holder.imgFavorite.setImageDrawable(company.isFavorite()
                        ? getResources().getDrawable(R.drawable.ic_action_star)
                        : getResources().getDrawable(R.drawable.ic_action_outline_star));
                // The star's tag carries the company so clickFavorite knows which item was tapped.
                holder.imgFavorite.setTag(company);

            } catch (Exception e) {

                // Any failure while binding is only logged, and the row view is returned as it
                // stands.
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses id rather than position as the index into companies, the same mapping as
        // onCreateContextMenu.
        DalmevioPhraseFragment dalmevioPhraseFragment = DalmevioPhraseFragment.create(companies.get((int) id));
        dalmevioPhraseFragment.show(getChildFragmentManager(), DalmevioPhraseFragment.TAG);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_domain_remove:
                // Removal runs only after the user confirms in the dialog, through
                // removeDomainOnClickListener.
                MainController.showAlertDialog(getActivity(), null, String.format(getResources().getString(R.string.dialog_domain_remove_message), company.getName()), removeDomainOnClickListener, null).show();
                break;
            case R.id.action_domain_authorized:
                openTransactionAuthorizerActivity();
                break;
            case R.id.action_domain_digital_signature:
                openDigitalSignatureActivity();
                break;
            case R.id.action_domain_detail:
                Toast.makeText(getActivity(), "Você selecionou: Exibir detalhe", Toast.LENGTH_SHORT).show();
                break;

        }

        // Returns true for every item, unknown ids included, so the event counts as handled here.
        return true;
    }

    private DialogInterface.OnClickListener removeDomainOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            removeDomain();
        }
    };

    /**
     * Only when the controller reports success is the favorite rule checked again and the list
     * rebuilt; a failed removal leaves the list as it was.
     */
    private void removeDomain() {
        DomainController domainController = new DomainController(getActivity());
        if (domainController.perfomDomainRemove(company)) {
            validationDomainFavorite();
            notifyDomainChange(null);
        }
    }

    /**
     * Does nothing unless the host activity is MainActivity.
     */
    private void openDigitalSignatureActivity() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openDigitalSignatureActivity(company);
        }
    }

    private void openTransactionAuthorizerActivity() {
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).openTransactionAuthorizerActivity(company);
    }

    /**
     * A sync rebuilds the list so it reflects the profile's updated companies.
     */
    @Override
    public void notifySync() {
        createAdapterCompanies();
    }
}
