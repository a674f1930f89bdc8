/*
 * Butter Knife binding that sets MainActivity's viewpager from the inflated layout and clears it
 * on unbind, after which a second unbind throws.
 */
package com.syririx.comandvoice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ParallaxViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewpager = null;

    this.target = null;
  }
}
