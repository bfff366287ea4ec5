/*
 * Runs the permission onboarding flow in a ViewPager: an invitation page at index 0, followed by
 * one OnboardingPageFragment per permission page from PermissionSettings. Child pages report
 * submit and skip clicks back through the listener interfaces. Submitting requests the system
 * permissions, using the page position as request code. A grant, a skip or a custom permission
 * advances through showNext. After the last page, or at once when there is nothing to ask, the
 * host's CUEPermissionController is told the permissions were accepted.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ccue.PermissionSettings;

import com.selrodor.cue.R;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.utils.SupportFragmentUtils;

@Keep
public class CUEOnboardingFragment extends Fragment implements OnboardingPageFragment.OnboardingPageListener, CUEInvitationFragment.InvitationListener {

    private CUEPermissionController mListener;

    private PagerAdapter mPageAdapter;
    private ViewPager mViewPager;
    private PermissionSettings mSettings;

    @Keep
    public static CUEOnboardingFragment newInstance() {
        return new CUEOnboardingFragment();
    }

    /**
     * Page positions exclude the invitation, so page p sits at pager item p + 1 and the next page
     * is p + 2. With 3 permission pages, the adapter count is 4 and pages is 3: position 0 moves
     * to item 2, while position 2 gives next 3 and finishes onboarding.
     */
    private void showNext(int position) {
        int pages = mPageAdapter.getCount() - 1;
        int next = position + 1;
        if (next == pages) {
            mListener.onPermissionsAccepted();
        } else {
            mViewPager.setCurrentItem(position + 2, true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding, container, false);
    }

    //region Listener

    @Override
    public void onInvitationSubmitClick() {
        // Leaving the invitation shows item 1, the first permission page.
        mViewPager.setCurrentItem(1, true);
    }

    @Override
    public void onPageSkipClick(String[] permissions, int position) {
        // Skipped permissions are recorded in settings before moving on.
        mSettings.skipPermissions(permissions);
        showNext(position);
    }

    @Override
    public void onPageSubmitClick(String[] permissions, int position) {
        for (String permission : permissions) {
            // If any permission on the page is a custom one, no system request is made and the
            // page simply advances. Otherwise all of the page's permissions are requested
            // together, with the page position as request code.
            if (PermissionSettings.CUSTOM_PERMISSIONS.contains(permission)) {
                showNext(position);
                return;
            }
        }
        requestPermissions(permissions, position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result carries no answer, so the pager stays on the same page.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result decides. On a grant, requestCode is the page position passed in
        // onPageSubmitClick, so showNext advances from it; a denial leaves the pager where it is.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showNext(requestCode);
            return;
        }
        for (String permission : permissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                break;
            }
        }
    }

    //endregion

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.cue_onboarding_pager);

        mSettings = PermissionSettings.getInstance(requireContext());
        String[] permissions = mSettings.getPermissions(requireContext());
        String[] permissionsToRequest = SupportFragmentUtils.checkPermissions(requireContext(), permissions);

        // A non-null result from checkPermissions counts as something to ask for, and an
        // onboarding that was never completed forces the pages as well.
        boolean requestPermission = permissionsToRequest != null;
        if (!mSettings.isOnboardingCompleted()) {
            requestPermission = true;
        }

        PermissionSettings.PermissionPage[] pages = mSettings.getPages(permissionsToRequest);
        // With no pages, or nothing to request, the listener is notified at once and mPageAdapter
        // stays null, so showNext must not be reached in that state.
        if (requestPermission && pages.length > 0) {
            //region Init ViewPager
            mPageAdapter = new OnboardingPagerAdapter(getChildFragmentManager(), pages);
            mViewPager.setAdapter(mPageAdapter);
            //endregion
        } else {
            mListener.onPermissionsAccepted();
        }
    }

    //region Adapter

    public class OnboardingPagerAdapter extends FragmentPagerAdapter {

        public final PermissionSettings.PermissionPage[] pages;

        public OnboardingPagerAdapter(FragmentManager fm, PermissionSettings.PermissionPage[] pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // One extra item for the invitation page; a null array still yields the invitation
            // alone.
            return pages != null ? pages.length + 1 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CUEInvitationFragment.newInstance();
            } else {
                // Each page fragment gets its zero-based page index and the total item count,
                // invitation included.
                return OnboardingPageFragment.newInstance(pages[position - 1], position - 1, pages.length + 1);
            }
        }
    }

    //endregion

}
