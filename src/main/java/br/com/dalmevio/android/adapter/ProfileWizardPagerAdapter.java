/*
 * Supplies the pages of a profile wizard to a view pager and picks the page list from the current
 * wizard type: creation has three pages, recovery two, recovery code three, and any other type
 * (null included) has only the type-chooser page. Position 0 of each flow is the type-chooser
 * fragment. When the pager is refreshed, getItemPosition keeps that page and drops every other
 * one, so after setProfileWizardType the later pages are rebuilt for the new flow. getItem records
 * each fragment it builds by position, and callers can fetch it later through getFragment.
 */
package br.com.dalmevio.android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import br.com.dalmevio.android.profilewizard.ChooseProfileWizardTypeFragment;
import br.com.dalmevio.android.profilewizard.ContactPageFragment;
import br.com.dalmevio.android.profilewizard.RecoveryCodeConfirmationFragment;
import br.com.dalmevio.android.profilewizard.RecoveryCodeContactFragment;
import br.com.dalmevio.android.profilewizard.RecoveryPageFragment;
import br.com.dalmevio.android.type.ProfileWizardType;
import app.terms.SkippableFragment;

public class ProfileWizardPagerAdapter extends FragmentStatePagerAdapter
{
    private ProfileWizardType mProfileWizardType;
    /**
     * Maps each position to the last fragment getItem built for it. A rebuilt position overwrites
     * its entry, and nothing here removes entries, so a lookup can return a fragment the pager has
     * already replaced.
     */
    private SparseArray<Fragment> mPageReferenceMap = new SparseArray<Fragment>();

    public ProfileWizardPagerAdapter(FragmentManager pSupportFragmentManager,
                                     ProfileWizardType pProfileWizardType)
    {
        super(pSupportFragmentManager);

        mProfileWizardType = pProfileWizardType;
    }

    @Override
    public Fragment getItem(int position)
    {
        Fragment lFragment = null;

        // These branches must agree with getCount; a position beyond the flow's count falls to the
        // helpers' default case and yields null.
        if (mProfileWizardType == ProfileWizardType.creation)
        {
            lFragment = getProfileCreationItem(position);
        }
        else if (mProfileWizardType == ProfileWizardType.recovery)
        {
            lFragment = getProfileRecoveryItem(position);
        }
        else if (mProfileWizardType == ProfileWizardType.recoveryCode)
        {
            lFragment = getProfileRecoveryCodeItem(position);
        }
        else
        {
            // A null or unrecognised type shows only the chooser, matching getCount returning 1.
            lFragment = ChooseProfileWizardTypeFragment.newInstance();
        }

        mPageReferenceMap.put(position, lFragment);
        return lFragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // The chooser keeps its position so it survives a refresh. Every other fragment reports
        // POSITION_NONE, so the pager destroys and re-requests it, and a type change then shows
        // the new flow's pages.
        if (object instanceof ChooseProfileWizardTypeFragment)
        {
            return super.getItemPosition(object);
        }
        else
        {
            return POSITION_NONE;
        }
    }

    @Override
    public int getCount()
    {
        // Each count is the number of cases handled by the matching item method, e.g. creation
        // returns 3 for positions 0, 1 and 2.
        if (mProfileWizardType == ProfileWizardType.creation)
        {
            return 3;
        }
        else if (mProfileWizardType == ProfileWizardType.recovery)
        {
            return 2;
        }
        else if (mProfileWizardType == ProfileWizardType.recoveryCode)
        {
            return 3;
        }
        else
        {
            return 1;
        }
    }

    private Fragment getProfileCreationItem(int position)
    {
        switch (position)
        {
            case 0:
            {
                return ChooseProfileWizardTypeFragment.newInstance();
            }
            case 1:
            {
                return SkippableFragment.newInstance();
            }
            case 2:
            {
                return ContactPageFragment.newInstance();
            }
            default:
            {
                return null;
            }
        }
    }

    private Fragment getProfileRecoveryItem(int position)
    {
        switch (position)
        {
            case 0:
            {
                return ChooseProfileWizardTypeFragment.newInstance();
            }
            case 1:
            {
                return RecoveryPageFragment.newInstance();
            }
            default:
            {
                return null;
            }
        }

    }

    private Fragment getProfileRecoveryCodeItem(int position)
    {
        switch (position)
        {
            case 0:
            {
                return ChooseProfileWizardTypeFragment.newInstance();
            }
            case 1:
            {
                return RecoveryCodeContactFragment.newInstance();
            }
            case 2:
            {
                return RecoveryCodeConfirmationFragment.newInstance();
            }
            default:
            {
                return null;
            }
        }
    }

    /**
     * Returns null for a position getItem has not built yet.
     */
    public Fragment getFragment(int pKey)
    {
        return mPageReferenceMap.get(pKey);
    }

    /**
     * Only stores the type; the pager shows the new page set after it is told its data changed.
     */
    public void setProfileWizardType(ProfileWizardType pProfileWizardType)
    {
        mProfileWizardType = pProfileWizardType;
    }
}
