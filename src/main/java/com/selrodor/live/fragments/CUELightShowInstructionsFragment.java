/*
 * Light show instructions screen. Its view comes from a binding that is inflated lazily and then
 * reused, and it shows the menu icon as the action bar's up indicator. Instances can be created
 * through the static newInstance, which goes through a static Companion.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;

import ccue.CueDataFragment;
import kotlin.LazyKt;
import kotlin.Lazy;
import ccue.LightShowInstructionsBinding;
import com.selrodor.cue.R;

public final class CUELightShowInstructionsFragment extends CueDataFragment {
    public final Lazy<LightShowInstructionsBinding> lazyBinding;    public static final Companion companion;

    public CUELightShowInstructionsFragment() {
        super();
        // The binding is inflated on the first getBinding call, which needs the fragment to be
        // attached because requireContext throws otherwise. The same binding is reused after that.
        lazyBinding = LazyKt.lazy(() -> LightShowInstructionsBinding.inflate(
                LayoutInflater.from(requireContext())));
    }

    public final LightShowInstructionsBinding getBinding() {
        return lazyBinding.getValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the root of the lazily inflated binding, so each call gives the same view.
        return getBinding().getRoot();
    }

    @Override
    public void prepareActionBar(ActionBar actionbar) {
        super.prepareActionBar(actionbar);
        actionbar.setHomeAsUpIndicator(R.drawable.cue_menu_dark);
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return true;
    }

    static {
        companion = new Companion();
    }

    public static final class Companion {
        public Companion() {
        }

        @Keep
        public final CUELightShowInstructionsFragment newInstance() {
            return new CUELightShowInstructionsFragment();
        }
    }

    /**
     * This static method forwards to the Companion's factory.
     */
    @Keep
    public static final CUELightShowInstructionsFragment newInstance() {
        return companion.newInstance();
    }
}
