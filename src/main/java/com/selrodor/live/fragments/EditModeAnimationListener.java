/*
 * Finishes the switch into edit mode: when the filter panel's fade-in ends, it tells the
 * fragment's camera controller that edit mode has started.
 */
package com.selrodor.live.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class EditModeAnimationListener extends AnimatorListenerAdapter {

   public final CUESelfieCamFragment fragment;

   public EditModeAnimationListener(CUESelfieCamFragment fragment)
   {
      super();

      this.fragment = fragment;
   }

   public void onAnimationEnd(Animator animation)
   {
      Intrinsics.checkNotNullParameter(animation, "animation");
      fragment.getCameraController().onEditModeStarted();
   }
}
