package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.os.Bundle;
import android.support.v4.app.h;
import android.view.View;

/**
 * Gives subclasses onFirstVisible, once per reset, and onVisibilityChanged when the value changes.
 * reset() runs in a(Bundle) and in y(), which re-arms onFirstVisible.
 */
public abstract class BaseFragment extends h {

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
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    this.reset();
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
    // The first created view triggers the first-visible callback if the fragment is already shown
    if (this.rootView == null) {
      this.rootView = view;
      if (this.u()) {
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

    super.a(targetView, savedInstanceState);
  }

  protected void onVisibilityChanged(boolean visible) {
  }

  protected void onFirstVisible() {
  }

  /**
   * Calls made before a view is recorded are ignored. The view-creation path catches up by
   * checking u().
   */
  @Override
  public void f(boolean visible) {
    super.f(visible);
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
  public void g() {
    super.g();
  }

  @Override
  public void y() {
    super.y();
    this.reset();
  }
}
