package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Gives subclasses onFirstVisible, once per reset, and onVisibilityChanged when the value changes.
 * reset() runs in onCreate(Bundle) and in onDestroy(), which re-arms onFirstVisible.
 */
public abstract class BaseFragment extends Fragment {

  private static final String TAG = BaseFragment.class.getSimpleName();
  private boolean isVisible;
  private boolean needsInit;
  private View rootView;
  private boolean reuseRootView;

  private void reset() {
    this.needsInit = true;
    this.isVisible = false;
    this.rootView = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.reset();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The first created view triggers the first-visible callback if the fragment is already shown
    if (this.rootView == null) {
      this.rootView = view;
      if (this.getUserVisibleHint()) {
        if (this.needsInit) {
          this.onFirstVisible();
          this.needsInit = false;
        }

        this.onVisibilityChanged(true);
        this.isVisible = true;
      }
    }

    View targetView = view;
    // When reuseRootView is set, super receives the first recorded view instead of the new one.
    if (this.reuseRootView) {
      targetView = this.rootView;
    }

    super.onViewCreated(targetView, savedInstanceState);
  }

  protected void onVisibilityChanged(boolean visible) {
  }

  protected void onFirstVisible() {
  }

  /**
   * Calls made before a view is recorded are ignored. The view-creation path catches up by
   * checking getUserVisibleHint().
   */
  @Override
  public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    if (this.rootView != null) {
      if (this.needsInit && visible) {
        this.needsInit = false;
        this.onFirstVisible();
      }

      if (this.isVisible != visible) {
        this.isVisible = visible;
        this.onVisibilityChanged(this.isVisible);
      }
    }

  }


  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.reset();
  }
}
