/*
 * Shows one permission page of the onboarding pager. newInstance packs the page's permissions,
 * required flag and position into arguments. onViewCreated picks the animation, background and
 * texts from the first permission. It then wires the submit button, and for optional pages the
 * skip button, to the OnboardingPageListener found at attach time, passing the permissions and
 * page position back.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ccue.PermissionSettings;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.cue.R;
import com.selrodor.live.utils.SupportFragmentUtils;

import java.util.Arrays;

public class OnboardingPageFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the click handlers read it at click time.
     */
    public OnboardingPageListener listener;

    public interface OnboardingPageListener {

        void onPageSkipClick(String[] permissions, int position);

        void onPageSubmitClick(String[] permissions, int position);
    }

    public static OnboardingPageFragment newInstance(PermissionSettings.PermissionPage permissionPage, int currentPage, int totalPages) {

        // The Bundle capacity is only a sizing hint; four entries are stored.
        Bundle arguments = new Bundle(8);
        arguments.putBoolean("arg:required", permissionPage.required);
        arguments.putStringArray("arg:perm", permissionPage.permissions);
        arguments.putInt("arg:position", currentPage);
        arguments.putInt("arg:pages", totalPages);

        OnboardingPageFragment fragment = new OnboardingPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Resolved through SupportFragmentUtils.getListener; CUEOnboardingFragment, which hosts
        // these pages as children, implements this interface.
        listener = SupportFragmentUtils.getListener(this, OnboardingPageListener.class);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the page holds no reference to its host afterwards.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        String[] permissions = arguments.getStringArray("arg:perm");
        // The permissions array is mandatory, because everything below reads from it.
        if (permissions == null) {
            throw new IllegalArgumentException("arg:perm shouldn't be null");
        }

        // A page without the flag is treated as required, so no skip is offered.
        boolean required = arguments.getBoolean("arg:required", true);
        LottieAnimationView image = view.findViewById(R.id.cue_onboarding_image);
        TextView title = view.findViewById(R.id.cue_onboarding_title);
        TextView description = view.findViewById(R.id.cue_onboarding_description);
        Button submit = view.findViewById(R.id.cue_onboarding_submit);

        // Only the first permission selects the visuals. Camera and storage share the camera set,
        // RECORD_AUDIO uses the mic set and "event" uses its own. Any other first entry throws, so
        // the pages must start with one of these and cannot be empty.
        switch (permissions[0]) {
            case android.Manifest.permission.CAMERA:
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                image.setAnimation(R.raw.cue_onboard_camera);
                image.setBackgroundResource(R.drawable.cue_onboarding_image_background_camera);
                title.setText(R.string.cue_onboarding_title_camera);
                description.setText(R.string.cue_onboarding_description_camera);
                submit.setText(R.string.cue_onboarding_submit_camera);
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                image.setAnimation(R.raw.cue_onboard_mic);
                image.setBackgroundResource(R.drawable.cue_onboarding_image_background_mic);
                title.setText(R.string.cue_onboarding_title_mic);
                description.setText(R.string.cue_onboarding_description_mic);
                submit.setText(R.string.cue_onboarding_submit_mic);
                break;
            case "event":
                image.setAnimation(R.raw.cue_onboard_event);
                image.setBackgroundResource(R.drawable.cue_onboarding_image_background_event);
                title.setText(R.string.cue_onboarding_title_event);
                description.setText(R.string.cue_onboarding_description_event);
                submit.setText(R.string.cue_onboarding_submit_event);
                break;
            default:
                throw new IllegalArgumentException("Fail to find resources for permissions " + Arrays.toString(permissions));
        }

        // This is the zero-based page index, not the pager item; CUEOnboardingFragment adds the
        // invitation offset itself.
        final int position = arguments.getInt("arg:position");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPageSubmitClick(permissions, position);
            }
        });
        View skip = view.findViewById(R.id.cue_onboarding_skip);
        // Skip is shown and wired only on optional pages; required pages leave it as the layout
        // defines it.
        if (!required) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPageSkipClick(permissions, position);
                }
            });
        }
    }
}
