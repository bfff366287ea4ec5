/*
 * Tracks nested scrolling for one child view and forwards its scroll and fling events to the
 * ancestor that accepted them. startNestedScroll finds and records that ancestor per input type;
 * the dispatch methods send pre-scroll, scroll and fling deltas to it while scrolling is enabled,
 * and stopNestedScroll tells it to stop and forgets it. Types 0 and 1 each keep their own parent,
 * so both can be in progress at once; any other type has none. Dispatch returns false until a
 * start for that type has succeeded.
 */
package ccue;

import android.view.View;
import android.view.ViewParent;

public class NestedScrollingChildHelper {

  public final View view;
  /**
   * Parent that accepted the type 0 scroll; null when none is in progress.
   */
  public ViewParent nestedScrollParent;
  /**
   * Parent that accepted the type 1 scroll; null when none is in progress.
   */
  public ViewParent nestedScrollParentNonTouch;
  /**
   * Created on first use and reused whenever a caller passes no consumed array.
   */
  public int[] tempNestedScrollConsumed;
  public boolean nestedScrollingEnabled;

  public NestedScrollingChildHelper(View view) {
    this.view = view;
  }

  public boolean isNestedScrollingEnabled() {
    return this.nestedScrollingEnabled;
  }

  public void setNestedScrollingEnabled(boolean enabled) {
    // Whenever scrolling was enabled, ViewUtils.stopNestedScrollCompat is called on the view
    // first, even if enabled stays true.
    if (this.nestedScrollingEnabled) {
      ViewUtils.stopNestedScrollCompat(this.view);
    }

    this.nestedScrollingEnabled = enabled;
  }

  public boolean hasNestedScrollParent() {
    return this.hasNestedScrollParentForType(0);
  }

  public boolean hasNestedScrollParentForType(int type) {
    return this.getNestedScrollParent(type) != null;
  }

  public boolean startNestedScroll(int axes) {
    return this.startNestedScrollForType(axes, 0);
  }

  public boolean startNestedScrollForType(int axes, int type) {
    // An existing parent for this type is kept; starting again does not search anew.
    if (this.hasNestedScrollParentForType(type)) {
      return true;
    } else if (this.isNestedScrollingEnabled()) {
      View child = this.view;

      // Walks up from the direct parent; child is the ancestor's direct child on the path to the
      // view, so for view V inside A inside B, B is asked with child A and target V.
      for(ViewParent parent = this.view.getParent(); parent != null; parent = parent.getParent()) {
        if (ViewParentCompat.onStartNestedScroll(parent, child, this.view, axes, type)) {
          this.setNestedScrollParentForType(type, parent);
          ViewParentCompat.onNestedScrollAccepted(parent, child, this.view, axes, type);
          return true;
        }

        // A parent that is not a View cannot be passed as child, so child stays at the last View
        // ancestor.
        if (parent instanceof View) {
          child = (View)parent;
        }
      }

      return false;
    } else {
      return false;
    }
  }

  public void stopNestedScroll() {
    this.stopNestedScrollForType(0);
  }

  public void stopNestedScrollForType(int type) {
    ViewParent parent = this.getNestedScrollParent(type);
    if (parent != null) {
      ViewParentCompat.onStopNestedScroll(parent, this.view, type);
      this.setNestedScrollParentForType(type, null);
    }

  }

  public boolean dispatchNestedScroll(
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int[] offsetInWindow) {
    return this.dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0, null);
  }

  public void dispatchNestedScrollWithType(
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int[] offsetInWindow,
      int type,
      int[] consumed) {
    this.dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed);
  }

  public final boolean dispatchNestedScrollInternal(
      int dxConsumed,
      int dyConsumed,
      int dxUnconsumed,
      int dyUnconsumed,
      int[] offsetInWindow,
      int type,
      int[] consumed) {
    if (this.isNestedScrollingEnabled()) {
      ViewParent parent = this.getNestedScrollParent(type);
      if (parent == null) {
        return false;
      } else {
        // With no movement at all the parent is not called and the offset is zeroed.
        if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
          int startX = 0;
          int startY = 0;
          if (offsetInWindow != null) {
            // Position before the parent's callback; subtracted after it so offsetInWindow reports
            // how far the parent's reaction moved the view, e.g. y from 200 to 180 gives -20.
            this.view.getLocationInWindow(offsetInWindow);
            startX = offsetInWindow[0];
            startY = offsetInWindow[1];
          }

          int[] consumedResolved;
          // Only the scratch array is zeroed here; a caller's array is passed on as given.
          if (consumed == null) {
            consumedResolved = this.getTempNestedScrollConsumed();
            consumedResolved[0] = 0;
            consumedResolved[1] = 0;
          } else {
            consumedResolved = consumed;
          }

          ViewParentCompat.onNestedScroll(parent, this.view, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumedResolved);
          if (offsetInWindow != null) {
            this.view.getLocationInWindow(offsetInWindow);
            offsetInWindow[0] -= startX;
            offsetInWindow[1] -= startY;
          }

          // Returns true whenever the parent was called, whether or not it consumed anything.
          return true;
        } else {
          if (offsetInWindow != null) {
            offsetInWindow[0] = 0;
            offsetInWindow[1] = 0;
          }

          return false;
        }
      }
    } else {
      return false;
    }
  }

  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return this.dispatchNestedPreScrollForType(dx, dy, consumed, offsetInWindow, 0);
  }

  public boolean dispatchNestedPreScrollForType(
      int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
    if (this.isNestedScrollingEnabled()) {
      ViewParent parent = this.getNestedScrollParent(type);
      if (parent == null) {
        return false;
      } else if (dx == 0 && dy == 0) {
        if (offsetInWindow != null) {
          offsetInWindow[0] = 0;
          offsetInWindow[1] = 0;
        }

        return false;
      } else {
        int startX = 0;
        int startY = 0;
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          startX = offsetInWindow[0];
          startY = offsetInWindow[1];
        }

        int[] consumedResolved;
        if (consumed == null) {
          consumedResolved = this.getTempNestedScrollConsumed();
        } else {
          consumedResolved = consumed;
        }

        // Both entries are zeroed even for a caller's array, so the result reflects only this
        // parent's consumption.
        consumedResolved[0] = 0;
        consumedResolved[1] = 0;
        ViewParentCompat.onNestedPreScroll(parent, this.view, dx, dy, consumedResolved, type);
        if (offsetInWindow != null) {
          this.view.getLocationInWindow(offsetInWindow);
          offsetInWindow[0] -= startX;
          offsetInWindow[1] -= startY;
        }

        // True when the parent consumed any part, e.g. dx 0 and dy 30 with 10 consumed vertically
        // gives true.
        return consumedResolved[0] != 0 || consumedResolved[1] != 0;
      }
    } else {
      return false;
    }
  }

  /**
   * Flings always go to the type 0 parent.
   */
  public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
    if (this.isNestedScrollingEnabled()) {
      ViewParent parent = this.getNestedScrollParent(0);
      if (parent != null) {
        return ViewParentCompat.onNestedFling(parent, this.view, velocityX, velocityY, consumed);
      }
    }

    return false;
  }

  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    if (this.isNestedScrollingEnabled()) {
      ViewParent parent = this.getNestedScrollParent(0);
      if (parent != null) {
        return ViewParentCompat.onNestedPreFling(parent, this.view, velocityX, velocityY);
      }
    }

    return false;
  }

  public final ViewParent getNestedScrollParent(int type) {
    switch (type) {
      case 0:
        return this.nestedScrollParent;
      case 1:
        return this.nestedScrollParentNonTouch;
      default:
        return null;
    }
  }

  /**
   * Types other than 0 and 1 are ignored, matching getNestedScrollParent returning null for them.
   */
  public final void setNestedScrollParentForType(int type, ViewParent parent) {
    switch (type) {
      case 0:
        this.nestedScrollParent = parent;
        break;
      case 1:
        this.nestedScrollParentNonTouch = parent;
    }

  }

  public final int[] getTempNestedScrollConsumed() {
    if (this.tempNestedScrollConsumed == null) {
      this.tempNestedScrollConsumed = new int[2];
    }

    return this.tempNestedScrollConsumed;
  }
}
