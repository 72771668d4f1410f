/*
 * Connects GoodRecommend's grid, download and share views to its fields by looking each id up
 * under the source view, and unbind clears those fields again. A second unbind throws because the
 * target reference is cleared on the first.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;

public class GoodRecommend_ViewBinding<T extends GoodRecommend> implements Unbinder {
  protected T target;

  @UiThread
  public GoodRecommend_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // given class.
    target.gridView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    target.down = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.down, "field 'down'", TextView.class);
    target.share = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridView = null;
    target.down = null;
    target.share = null;

    this.target = null;
  }
}
