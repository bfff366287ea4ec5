/*
 * Counts down to taking a selfie for CUESelfieCamFragment. It refreshes the fragment's countdown
 * text every 25 ms and takes the picture when time runs out. It reads the fragment's countdown
 * view directly, so it must only run after that view is bound.
 */
package com.selrodor.live.fragments;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import ccue.AppExecutors;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureCountDownTimer extends CountDownTimer
{
   public final CUESelfieCamFragment fragment;

   public CaptureCountDownTimer(long millisInFuture, CUESelfieCamFragment fragment)
   {
      super(millisInFuture, CUESelfieCamFragment.COUNT_DOWN_INTERVAL);

      this.fragment = fragment;
   }

   public void onFinish()
   {
      TextView countDownView = fragment.mCountDownView;
      if (countDownView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mCountDownView");
      }

      countDownView.setVisibility(View.GONE);

      // takePicture runs on a background executor and does nothing if the fragment already holds a
      // photo.
      AppExecutors.getInstance().getBackgroundExecutor().execute(() -> fragment.takePicture());
   }

   public void onTick(long millisUntilFinished)
   {
      TextView countDownView = fragment.mCountDownView;
      if (countDownView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mCountDownView");
      }

      countDownView.setText(CUESelfieCamFragment.companion.formatSeconds(millisUntilFinished));
   }
}
