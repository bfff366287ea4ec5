/*
 * Hosts the CUE screens in one child container and routes heard tones to them. onCreate builds the
 * controller from the intent's API key, observes the activity-scoped tone view model and, on a
 * first creation, hands any trigger from the intent to ExternalTriggerSource. onViewCreated puts
 * the light show in place and stacks onboarding over it until onboarding is completed and the
 * microphone is granted. Screens opened by tones or onboarding go on the back stack under
 * FLOW_TAG, which switchFragment and onPermissionsAccepted pop by that name.
 */
package com.selrodor.live;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import ccue.AppLogger;
import ccue.BackPressListener;
import ccue.CueDataFragment;
import ccue.ExternalTriggerSource;
import ccue.PermissionSettings;
import ccue.ToneFragment;

import com.selrodor.cue.R;
import com.selrodor.cuelightshow.PermissionConstant;
import com.selrodor.live.fragments.CUEDemoListFragment;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

/**
 * Hosts the screens of {@link CUEActivity}: creates the {@link CUEController}, shows onboarding
 * while permissions are missing, and opens the screen of each heard {@link CUETone}.
 */
@Keep
public class CUEFragment extends Fragment implements CUEControllerHolder, CUEPermissionController,
        BackPressListener {
    private static final String TAG = "CUEFragment";
    /**
     * Tag and back stack name of the screens opened over the current one (tones, onboarding).
     */
    private static final String FLOW_TAG = "cue-flow";

    /**
     * Set in onCreate; the CUEControllerHolder methods and onPermissionsAccepted forward to it, so
     * they rely on onCreate having run.
     */
    private CUEController mController;
    /**
     * Uses FLOW_TAG, so the entries its show() adds are the ones popped here by name.
     */
    private CUEFragmentManager mFragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = requireActivity().getIntent().getExtras();
        mController = new CUEController(requireActivity(), this,
                extras != null ? extras.getString(CUEActivity.EXTRA_CUE_API_KEY) : null);
        mFragmentManager = new CUEFragmentManager(getChildFragmentManager(), FLOW_TAG);
        // Both view models are scoped to the activity, so screens that ask the same provider get
        // the same instances.
        CUEDataViewModel dataViewModel = new ViewModelProvider(requireActivity()).get(CUEDataViewModel.class);
        CUEToneViewModel toneViewModel = new ViewModelProvider(requireActivity(),
                new CUEViewModelFactory(dataViewModel)).get(CUEToneViewModel.class);
        // With the fragment as lifecycle owner, tones are delivered only while it is at least
        // started.
        toneViewModel.getTrigger().observe(this, tone -> onTone((CUETone) tone));
        // Only on a first creation, so a recreated fragment does not hand the same intent trigger
        // on again.
        if (savedInstanceState == null && extras != null) {
            ExternalTriggerSource.handOn(extras.getString(CUEActivity.EXTRA_CUE_TRIGGER));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the fragment manager restores the child screens by itself.
        if (savedInstanceState == null) {
            switchFragment(CUELightShowFragment.newInstance());
            // Onboarding is stacked over the light show, which stays below once onboarding is
            // popped.
            if (!PermissionSettings.getInstance(requireContext()).isOnboardingCompleted()
                    || !hasPermission(Manifest.permission.RECORD_AUDIO)) {
                showOnboarding();
            }
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the current screen, closing any screen opened over it. The screen gets the
     * navigation menu flag of the activity.
     */
    public void switchFragment(@NonNull Fragment fragment) {
        Bundle extras = requireActivity().getIntent().getExtras();
        // Existing arguments are kept and extended rather than replaced.
        Bundle args = fragment.getArguments() != null ? fragment.getArguments() : new Bundle();
        args.putBoolean(CueDataFragment.ARG_CUE_ENABLE_NAVIGATION_MENU, extras != null
                && extras.getBoolean(CUEActivity.EXTRA_CUE_ENABLE_NAVIGATION_MENU, false));
        fragment.setArguments(args);
        FragmentManager fm = getChildFragmentManager();
        // Popping inclusively by name removes the FLOW_TAG entries first, so no tone or onboarding
        // screen stays stacked over the new one.
        fm.popBackStack(FLOW_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.cue_fragment_container, fragment).commit();
    }

    private void showOnboarding() {
        // Checking the tagged fragment keeps repeated requests from stacking a second onboarding
        // screen.
        if (!(getChildFragmentManager().findFragmentByTag(FLOW_TAG) instanceof CUEOnboardingFragment)) {
            mFragmentManager.show(R.id.cue_fragment_container, CUEOnboardingFragment.newInstance());
        }
    }

    /**
     * Opens the screen of a heard tone: the light show on Live, the others over the current
     * screen. A running screen is not interrupted, and demo tones go to the demo list.
     */
    private void onTone(@Nullable CUETone tone) {
        // Unknown and ignored tones open nothing.
        if (tone == null || tone.getId() == CUETone.UNKNOWN_ID || tone.getId() == CUETone.IGNORE_ID) {
            return;
        }
        Fragment current = getChildFragmentManager().findFragmentById(R.id.cue_fragment_container);
        // Tones are dropped while onboarding shows or a running tone screen other than the light
        // show is up; a light show screen takes its tones through its own observer.
        if (current instanceof CUEOnboardingFragment
                || current instanceof ToneFragment && !(current instanceof CUELightShowFragment)
                && ((ToneFragment) current).isRunning()) {
            AppLogger.INSTANCE.info(TAG, "tone ignored while a screen runs: " + tone, null);
            return;
        }
        // A demo tone heard on the demo list plays there instead of opening a screen.
        if (tone.isDemo() && current instanceof CUEDemoListFragment) {
            ((CUEDemoListFragment) current).triggerTone(tone);
        } else if (tone.getType() == CUEFragmentManager.TYPE_LIGHT_SHOW || tone.getType() == CUEFragmentManager.TYPE_LIVE) {
            // Light show and Live tones only make the light show the current screen; it then plays
            // the tone from its own observer of the same view model.
            if (!(current instanceof CUELightShowFragment)) {
                switchFragment(CUELightShowFragment.newInstance());
            }
        } else {
            // Reached for UPN, selfie cam and trivia tones; createToneFragment returns null for
            // other types, which are ignored.
            Fragment screen = mFragmentManager.createToneFragment(tone);
            if (screen != null) {
                mFragmentManager.show(R.id.cue_fragment_container, screen);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getChildFragmentManager();
        Fragment current = fm.findFragmentById(R.id.cue_fragment_container);
        if (current instanceof BackPressListener && ((BackPressListener) current).onBackPressed()) {
            return true;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        if (current instanceof BackPressListener && ((BackPressListener) current).onBackPressedPopToLightShow()) {
            switchFragment(CUELightShowFragment.newInstance());
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return false;
    }

    //region CUEControllerHolder

    @Override
    public void startToneListening() {
        mController.startListening();
    }

    @Override
    public void stopToneListening() {
        mController.stopListening();
    }

    @Override
    public void setMode(int mode) {
        mController.setMode(mode);
    }

    //endregion

    //region CUEPermissionController

    /**
     * The microphone is asked for through onboarding, other permissions directly.
     */
    @Override
    public void requestPermissions(@NonNull String[] permissions) {
        // A missing microphone permission anywhere in the list sends the user to onboarding and
        // skips the whole request.
        for (String permission : permissions) {
            if (Manifest.permission.RECORD_AUDIO.equals(permission) && !hasPermission(permission)) {
                showOnboarding();
                return;
            }
        }
        // All other requests go to the system dialog, with ASK_CAMERA_REQUEST as the request code
        // whatever the permissions are.
        requestPermissions(permissions, PermissionConstant.ASK_CAMERA_REQUEST);
    }

    @Override
    public void onPermissionsAccepted() {
        // Marks onboarding done, so onViewCreated shows it again only if the microphone is not
        // granted, pops onboarding when it is the stacked screen, then starts listening.
        PermissionSettings.getInstance(requireContext()).setOnboardingCompleted();
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(FLOW_TAG) instanceof CUEOnboardingFragment) {
            fm.popBackStack(FLOW_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mController.startListening();
    }

    //endregion
}
