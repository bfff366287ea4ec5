/*
 * Onboarding invitation page that shows a description with tappable links and a submit button. The
 * parent listener, resolved in onAttach, receives each submit tap.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ccue.TextLinkUtils;

import com.selrodor.cue.R;
import com.selrodor.live.utils.SupportFragmentUtils;

/**
 * Invitation page
 */
@Keep
public class CUEInvitationFragment extends Fragment {
    /**
     * Submit invitation button listener
     */
    private InvitationListener mListener;

    @NonNull
    @Keep
    public static CUEInvitationFragment newInstance() {
        return new CUEInvitationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding_invitation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView descriptionView = view.findViewById(R.id.cue_onboarding_invitation_description);
        // The link spans in the description only respond to taps once a LinkMovementMethod is set.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        TextLinkUtils.applyLinkStyle(descriptionView);

        view.findViewById(R.id.cue_onboarding_invitation_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener resolved in onAttach handles the tap and is cleared in onDetach.
                mListener.onInvitationSubmitClick();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent that implements InvitationListener is looked up on every attach.
        mListener = SupportFragmentUtils.getListener(this, InvitationListener.class);
    }

    @Override
    public void onDetach() {
        // Clearing the reference releases the parent once the fragment is detached.
        mListener = null;
        super.onDetach();
    }

    /**
     * Interface for listening click on "Submit" button in invitation page.
     */
    public interface InvitationListener {
        /**
         * "Submit" button click handler
         */
        void onInvitationSubmitClick();
    }
}
