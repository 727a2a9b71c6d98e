/*
 * Receives scroll changes from an ObservableScrollView; the extended callback also passes the
 * previous offsets.
 */
package app.launcher;

import com.zenvolio.mobilemd.ui2.ObservableScrollView;

public interface ScrollListener {
  void onScrollChanged (ObservableScrollView scrollView, int l, int t);
  void onScrollChangedExtended(ObservableScrollView mScrollView, final int x, final int y, int oldx, int oldy);
}
