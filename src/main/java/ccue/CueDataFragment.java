/*
 * Abstract base for screens that show shared CUEData: once the activity exists it takes the
 * activity-scoped CUEDataViewModel and observes its data with the view lifecycle. Each non-null
 * value goes to onCUEDataUpdate and then marks the fragment ready, while a null value shows a
 * generic Snackbar error. While attached it forces the activity into portrait and puts the earlier
 * orientation back on detach. It also installs the layout's toolbar as the support action bar,
 * sets a menu-style up indicator only when the arguments enable the navigation menu, and applies
 * the title on each resume.
 */
package ccue;

import androidx.lifecycle.Observer;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.cue.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.google.android.material.snackbar.Snackbar;

public abstract class CueDataFragment extends Fragment implements BackPressListener {
    public static final String ARG_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";
    private static final String TAG = "CUEDataFragment";
    private Activity mActivity;
    private final Observer mCueDataObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            // LiveData hands over an Object here; the cast expects the view model to publish only
            // CUEData or null.
            handleData((CUEData) o);
        }

        public void handleData(@Nullable CUEData cueData) {
            AppLogger.INSTANCE.log(TAG, "New JSON data " + this, null);
            if (cueData != null) {
                onCUEDataUpdate(cueData);
                // The flag is set only after the subclass has handled the data, so isDataReady
                // never reports true before the first onCUEDataUpdate finishes.
                setDataReady(CueDataFragment.this,true);
            } else {
                displayGenericErrorMessage();
            }
        }
    };
    private CUEDataViewModel mCueDataViewModel;
    /**
     * Stays false until the first non-null CUEData arrives; nothing in this class sets it back to
     * false.
     */
    private boolean mIsReady = false;
    /**
     * Orientation the activity had before attach, restored in onDetach.
     */
    private int mRequestedOrientation;

    public static void setDataReady(CueDataFragment cueDataFragment,
                                    @SuppressWarnings("SameParameterValue") boolean dataReady) {
        cueDataFragment.mIsReady = dataReady;
    }

    public void displayErrorMessage(final String text) {
        final View view = getView();
        // Without a view, before onCreateView or after it is destroyed, there is nothing to anchor
        // the Snackbar to, so the message is dropped.
        if (view == null) return;
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    public void displayGenericErrorMessage() {
        displayErrorMessage(getString(R.string.cue_generic_error_message));
    }

    public CUEDataViewModel getCueDataViewModel() {
        return mCueDataViewModel;
    }

    /**
     * Subclasses override this to supply the string resource that onResume puts in the action bar.
     */
    public @StringRes
    int getTitle() {
        return R.string.cue_app_name;
    }

    public boolean hasNavigationMenu() {
        final Bundle args = getArguments();
        // Missing arguments or a missing flag both mean no navigation menu.
        return args != null && args.getBoolean(ARG_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    public void initToolbar(@NonNull View contentView) {
        // findViewById returns null when the layout has no R.id.toolbar, and that null is still
        // passed to setSupportActionBar.
        final Toolbar toolbarView = contentView.findViewById(R.id.toolbar);
        // mActivity is set in onAttach, which runs before onViewCreated calls this.
        if (mActivity instanceof AppCompatActivity)
            ((AppCompatActivity) mActivity).setSupportActionBar(toolbarView);

        // Without the navigation menu the toolbar is hidden and the action bar is left
        // unconfigured.
        if (!hasNavigationMenu()) {
            if (toolbarView != null) {
                toolbarView.setVisibility(View.GONE);
            }
            return;
        }

        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            prepareActionBar(actionBar);
        }
    }

    public boolean isDataReady() {
        return mIsReady;
    }

    public void notifyFragmentShown(int position) {
        // The position is forwarded only when the host activity implements NavigationHost;
        // requireActivity throws if the fragment is detached.
        if (requireActivity() instanceof NavigationHost) {
            ((NavigationHost) requireActivity()).onNavigationFragmentShown(position);
        }
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Scoped to the activity, so every fragment in that activity gets the same view model and
        // the same CUEData stream.
        mCueDataViewModel = ViewModelProviders.of(requireActivity())
                .get(CUEDataViewModel.class);

        // Observation is bound to the view lifecycle owner rather than to the fragment itself.
        LiveDataUtils.reObserve(mCueDataViewModel.getCueData(), getViewLifecycleOwner(), mCueDataObserver);
    }

    @CallSuper
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A context that is not an Activity throws ClassCastException here.
        mActivity = ((Activity) context);
        mRequestedOrientation = mActivity.getRequestedOrientation();
        // Saved before forcing portrait so onDetach can put it back.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Override this method to handle back press
     *
     * @return <code>true</code> in case of the back press was handled by this fragment
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return false;
    }

    /**
     * Hook for subclasses; the base version ignores the data.
     */
    public void onCUEDataUpdate(CUEData cueData){

    }

    @CallSuper
    @Override
    public void onDetach() {
        // When the activity is finishing, the orientation is left as it is.
        if (!mActivity.isFinishing()) {
            mActivity.setRequestedOrientation(mRequestedOrientation);
        }
        // Released so the fragment holds no activity reference after detach.
        mActivity = null;
        super.onDetach();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            // Reapplied on every resume from the subclass's getTitle.
            actionBar.setTitle(getTitle());
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
    }

    public void prepareActionBar(@NonNull final ActionBar actionBar) {
        // initToolbar calls this only when the navigation menu is enabled and an action bar
        // exists: it shows the home button as a menu icon and hides the title text.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.cue_menu);
    }

    public void setActionBarMode(boolean isDarkMode) {
        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            // true picks cue_menu, the icon prepareActionBar sets; false picks cue_menu_dark.
            actionBar.setHomeAsUpIndicator(isDarkMode ? R.drawable.cue_menu : R.drawable.cue_menu_dark);
        }
    }
}
