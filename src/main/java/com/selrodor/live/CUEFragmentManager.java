package com.selrodor.live;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUESelfieCamFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.fragments.CUEUpnFragment;
import com.selrodor.live.model.CUETone;

/**
 * Builds the screen that plays a tone, by the tone's type, and shows it over the current one.
 */
public class CUEFragmentManager {
    public static final int TYPE_UPN = 1;
    public static final int TYPE_LIGHT_SHOW = 2;
    public static final int TYPE_SELFIE_CAM = 3;
    public static final int TYPE_TRIVIA = 4;
    public static final int TYPE_LIVE = 5;

    private final FragmentManager mFragmentManager;
    private final String mTag;

    public CUEFragmentManager(@NonNull FragmentManager fragmentManager, @NonNull String tag) {
        mFragmentManager = fragmentManager;
        mTag = tag;
    }

    /**
     * The screen for the tone, or null for a type without one. A light show gets the tone in its
     * arguments ("cue:tone", as ToneFragment reads it).
     */
    @Nullable
    public Fragment createToneFragment(@NonNull CUETone tone) {
        switch (tone.getType()) {
            case TYPE_UPN:
                return CUEUpnFragment.newInstance(tone);
            case TYPE_LIGHT_SHOW:
            case TYPE_LIVE:
                Fragment lightShow = CUELightShowFragment.newInstance();
                Bundle args = new Bundle(1);
                args.putParcelable("cue:tone", tone);
                lightShow.setArguments(args);
                return lightShow;
            case TYPE_SELFIE_CAM:
                return CUESelfieCamFragment.newInstance(tone);
            case TYPE_TRIVIA:
                return CUETriviaInstructionsFragment.newInstance(tone);
            default:
                return null;
        }
    }

    /**
     * Shows the screen over the current one in the container, closing any screen shown this way
     * before. Back returns to the screen below.
     */
    public void show(int containerId, @NonNull Fragment fragment) {
        mFragmentManager.popBackStack(mTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mFragmentManager.beginTransaction()
                .replace(containerId, fragment, mTag)
                .addToBackStack(mTag)
                .commit();
    }
}
