/*
 * Loading page for a single demo. When CUE data arrives, it asks an activity-wide TriggerViewModel
 * to load the demo type stored in its arguments. A Lottie animation stays inside its loading
 * frames until the view model publishes a trigger URI, then plays frames 120–180 once. When that
 * run ends, the button becomes enabled and the texts switch to the ready state. Tapping the button
 * notifies the parent listener, stores the current volume, queues the trigger on CUEEngine, and
 * keeps the button disabled for 1500 ms. onStart turns transmitting on, and onStop turns it off
 * and restores the stored volume.
 */
package com.selrodor.live.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import ccue.AudioVolumeUtils;
import ccue.TriggerViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.selrodor.cue.R;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;

/**
 * Loading demo page
 */
@Keep
public class CUEDemoTriggerFragment extends BaseCameraFragment {
    /**
     * Argument for demo type
     */
    private static final String BUNDLE_ARG_DEMO_TYPE = "cue:demo_type";

    /**
     * Button that plays the loaded demo
     */
    private View mDemoSubmitButton;

    /**
     * Demo loading listener
     */
    private DemoLoadingListener mListener;

    /**
     * Demo player progress image
     */
    private LottieAnimationView mIconImage;

    /**
     * Demo title
     */
    private TextView mDemoTitle;

    /**
     * Demo description
     */
    private TextView mDemoDescription;

    /**
     * Scoped to the activity, so every fragment of that activity shares one instance. It is set in
     * onActivityCreated, and onCUEDataUpdate needs it to be set.
     */
    @Nullable
    private TriggerViewModel mViewModel;
    /**
     * Null while the demo is still loading. The trigger observer sets it, and both the button
     * state and playback read it.
     */
    @Nullable
    private String mTriggerUri;

    /**
     * Time the demo button stays disabled after a click
     */
    private static final long BUTTON_DISABLED_DELAY = 1500L;

    /**
     * Enables demo button
     */
    private final Runnable mEnableDemoButton = new Runnable() {
        @Override
        public void run() {
            // The button is enabled again only once a trigger has been loaded.
            mDemoSubmitButton.setEnabled(mTriggerUri != null);
        }
    };

    /**
     * Ui handler
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Null means there is nothing to restore. Every tap overwrites it with the volume at that
     * moment.
     */
    @Nullable
    private Integer mPreviousVolume = null;

    @NonNull
    @Keep
    public static CUEDemoTriggerFragment newInstance(int demoType) {
        // The Bundle is sized for its one entry, the demo type that onCUEDataUpdate reads back.
        CUEDemoTriggerFragment fragment = new CUEDemoTriggerFragment();
        Bundle args = new Bundle(1);
        args.putInt(BUNDLE_ARG_DEMO_TYPE, demoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_demo_page, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(requireActivity()).get(TriggerViewModel.class);
        // The observer is bound to the view's lifecycle, so it stops receiving updates when the
        // view is destroyed, even if the fragment itself survives.
        LiveDataUtils.reObserve(mViewModel.getTriggerLiveData(), getViewLifecycleOwner(),
                mTriggerObserver);
    }

    @Override
    public void onStart() {
        super.onStart();
        CUEEngine.getInstance().setTransmittingEnabled(true);
    }

    @Override
    public void onStop() {
        // The volume captured by the last tap is restored, then cleared so it is only restored
        // once.
        if (mPreviousVolume != null) {
            AudioVolumeUtils.setVolume(requireContext(), mPreviousVolume);
            mPreviousVolume = null;
        }
        CUEEngine.getInstance().setTransmittingEnabled(false);
        super.onStop();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, DemoLoadingListener.class);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIconImage = view.findViewById(R.id.cue_demo_image);
        mIconImage.setAnimation(R.raw.cue_demo_loading);
        // If the view is rebuilt after a trigger is already known, the loading-frame limit is
        // skipped.
        if (mTriggerUri == null) {
            mIconImage.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                    // Stay within the loading frames until a trigger arrives
                    if (mTriggerUri == null) {
                        // Frame 120 marks the end of the loading section, and handleTrigger later
                        // plays frames 120 to 180.
                        mIconImage.setMaxFrame(120);
                    }
                }
            });
        }
        mIconImage.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The button is enabled only when a trigger exists, so an animation ending without
                // one leaves it disabled.
                mDemoSubmitButton.setEnabled(mTriggerUri != null);
                mDemoTitle.setText(R.string.cue_demo_ready);
                mDemoDescription.setText(R.string.cue_demo_ready_description);
            }
        });

        mDemoTitle = view.findViewById(R.id.cue_demo_title);
        mDemoTitle.setText(R.string.cue_demo_loading);
        mDemoDescription = view.findViewById(R.id.cue_demo_description);
        mDemoDescription.setText(R.string.cue_demo_loading_description);

        mDemoSubmitButton = view.findViewById(R.id.cue_demo_submit);
        mDemoSubmitButton.setEnabled(false);
        mDemoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the button is disabled, the track is queued,
                // and re-enabling is scheduled 1500 ms later through mEnableDemoButton.
                mListener.onDemoLoadingFinished(mTriggerUri);
                mDemoSubmitButton.setEnabled(false);
                playDemoTrack(mTriggerUri);
                mUiHandler.postDelayed(mEnableDemoButton, BUTTON_DISABLED_DELAY);
            }
        });
    }

    @Override
    public int getCameraType() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void onCUEDataUpdate(@NonNull CUEData data) {
        // newInstance is the only code shown here that writes this argument.
        int demoType = getArguments().getInt(BUNDLE_ARG_DEMO_TYPE);
        mViewModel.loadDemo(data, demoType);
    }

    /**
     * Demo track loading listener
     */
    public interface DemoLoadingListener {
        /**
         * Called when loading of demo track has been finished
         *
         * @param triggerUri - trigger uri of loaded demo
         */
        void onDemoLoadingFinished(@NonNull String triggerUri);
    }

    /**
     * Observe to trigger changes
     */
    private final Observer<String> mTriggerObserver = new Observer<String>() {
        @Override
        public void onChanged(String value) {
            handleTrigger(value);
        }

        public void handleTrigger(@Nullable String triggerUri) {
            // A null value only clears the stored URI, while a loaded value stops the looping
            // animation and plays frames 120 to 180 once.
            final boolean triggerIsLoaded = triggerUri != null;
            mTriggerUri = triggerUri;
            if (triggerIsLoaded) {
                mIconImage.cancelAnimation();
                mIconImage.setRepeatCount(0);
                mIconImage.setMinAndMaxFrame(120, 180);
                mIconImage.playAnimation();
            }
        }
    };

    /**
     * Play demo track
     *
     * @param triggerUri - trigger uri of demo
     */
    private synchronized void playDemoTrack(@NonNull String triggerUri) {
        // Nothing happens when the fragment is not attached, because requireContext would throw in
        // that state.
        if (!isAdded()) {
            return;
        }

        // The volume is stored before queueing, so onStop can put it back after the demo has
        // played.
        mPreviousVolume = AudioVolumeUtils.getVolume(requireContext());
        CUEEngine.getInstance().queueTrigger(triggerUri);
    }
}
