/*
 * Waits for the filter carousel's layout until the item at a given adapter position exists, then
 * snaps that item to the center at once through the fragment.
 */
package com.selrodor.live.fragments;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollToPositionListener implements ViewTreeObserver.OnGlobalLayoutListener {

   public final RecyclerView.LayoutManager layoutManager;
   public final int position;
   public final CUESelfieCamFragment fragment;
   public final ViewTreeObserver observer;

   public ScrollToPositionListener(RecyclerView.LayoutManager layoutManager, int position, CUESelfieCamFragment fragment, ViewTreeObserver observer)
   {
      this.layoutManager = layoutManager;
      this.position = position;
      this.fragment = fragment;
      this.observer = observer;
   }

   public void onGlobalLayout()
   {
      View view = layoutManager.findViewByPosition(position);

      // The item is not laid out yet, so the listener stays registered and tries again on the next
      // layout pass.
      if (view == null) {
         return;
      }

      fragment.scrollToFilterPosition(view, false);

      // Removed after the first successful snap so later layouts do not pull the carousel back.
      observer.removeOnGlobalLayoutListener(this);
   }
}
