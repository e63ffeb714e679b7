/*
 * Shows the active profile's domain items as swipeable pages, one DomainDetailFragment each, in a
 * ViewPager under a tab strip. The inner adapter reads the item list from the ProfileManager
 * singleton on every call. It records each live page fragment in a position-keyed map, so the page
 * listener, settings handler and current-domain lookup can reach pages. onDomainUpdated and
 * onDataReloaded rebuild the adapter, stopping the old pages' phrase threads first. onCreateView
 * must run before any callback, since all of them use the ViewPager it assigns.
 */
package br.com.dalmevio.android;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;

import app.soap.AppPreferences;
import tracing.ClickTracer;
import app.profile.DomainMapper;
import app.profile.ProfileManager;

public class DomainNavigationFragment extends Fragment implements DomainNavigationListener {

    /**
     * Refreshes the blocked state of whichever page becomes selected; scroll events are ignored.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            ClickTracer.onPageSelectedEnter(position);
            try {
                adapter.getFragmentAt(position).updateBlockedState();
            } finally {
                ClickTracer.onPageSelectedExit();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class NavigationPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page position to live fragment; filled on creation or restore, emptied on destroy or
         * clearFragments.
         */
        private SparseArray<DomainDetailFragment> fragments = new SparseArray<>();

        public NavigationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter can return a fragment restored from saved state without
            // calling getItem, so recording here keeps the map complete after recreation.
            Object item = super.instantiateItem(container, position);
            if (item instanceof DomainDetailFragment) {
                fragments.put(position, (DomainDetailFragment) item);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (fragments != null) {
                if (fragments.get(position) != null) {
                    fragments.remove(position);
                }
            }
        }

        @Override
        public int getCount() {
            // With no active profile the pager shows zero pages.
            if (ProfileManager.getInstance().getActiveProfile() == null) {
                return 0;
            }
            return ProfileManager.getInstance().getActiveProfile().getItems().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ProfileManager.getInstance().getActiveProfile().getItems().get(position).getName();
        }


        @Override
        public Fragment getItem(int i) {
            DomainDetailFragment fragment = DomainDetailFragment.newInstance(ProfileManager.getInstance().getActiveProfile().getItems().get(i));
            fragments.put(i, fragment);
            return fragment;
        }

        public DomainDetailFragment getFragmentAt(int index) {
            return fragments.get(index);
        }

        /**
         * Stops each recorded page's phrase thread, then empties the map; it walks keyAt by index
         * because the position keys may have gaps.
         */
        public void clearFragments() {
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(fragments.keyAt(i)).stopPhraseThread();
                }
                fragments.clear();
            }
        }
    }

    private NavigationPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Replaces the adapter instead of notifying it, so every page is rebuilt from the current
     * profile items.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.clearFragments();
        }
        adapter = new NavigationPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * The offscreen limit comes from the stored preference, with a resource integer as the
     * default; a limit of 2 keeps two pages alive on each side of the current one.
     */
    private void applyPageLimit() {
        AppPreferences prefs = new AppPreferences(getActivity());
        int limit = prefs.getIntPref("pref_key_thread_Number_Of_Phrase", getResources().getInteger(R.integer.setting_number_pages_phrase_default));
        viewPager.setOffscreenPageLimit(limit);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.dalmevio_options_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.domain_navigation_fragment, container, false);

        viewPager = view.findViewById(R.id.vpDomainDalmevioNavigation);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        applyPageLimit();
        refreshAdapter();

        PagerTabStrip tabStrip = view.findViewById(R.id.ptsDomainDalmevioNavigation);
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColor(getResources().getColor(R.color.domain_navigation_tab_indicator));

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearFragments();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes the page under the current item and reloads its domain by code through a new
     * DomainMapper.
     */
    public DomainModel getCurrentDomain() {
        DomainDetailFragment detailFragment = adapter.getFragmentAt(viewPager.getCurrentItem());
        DomainMapper mapper = new DomainMapper();
        return mapper.loadDomain(detailFragment.getDomainCode());
    }

    /**
     * Linear search by ID. With no match the result equals the list size; with 3 items and no
     * match it returns 3.
     */
    public int indexOfDomain(DomainModel domain) {
        int index = 0;
        for (DomainModel item : ProfileManager.getInstance().getActiveProfile().getItems()) {
            if (item.getID() == domain.getID()) {
                return index;
            }
            index++;
        }
        return index;
    }

    public void scrollToFavorite(DomainModel domain) {
        if (domain != null) {
            if (domain.isFavorite()) {
                int i = indexOfDomain(domain);
                viewPager.setCurrentItem(i, true);
            }
        }
    }

    @Override
    public void onDomainUpdated(DomainModel model) {
        // Rebuilt before scrolling, so indexOfDomain and the pager work on the updated list.
        refreshAdapter();
        scrollToFavorite(model);
    }

    @Override
    public void onDataReloaded() {
        // Saved first because setAdapter sets the pager back to the first page; it is restored
        // without animation.
        int currentItem = viewPager.getCurrentItem();
        refreshAdapter();
        viewPager.setCurrentItem(currentItem, false);
    }

    @Override
    public void onSettingsChanged() {
        // Only pages with a recorded fragment reload their interval; destroyed positions are
        // skipped by the null check.
        for (int i = 0; i < adapter.getCount(); i++) {
            DomainDetailFragment fragment = adapter.getFragmentAt(i);
            if (fragment != null) {
                fragment.loadRefreshInterval();
            }
        }

        // Reapplied so a changed preference takes effect without recreating the view.
        applyPageLimit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
