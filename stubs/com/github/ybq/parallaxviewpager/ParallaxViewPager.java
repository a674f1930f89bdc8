// Stand-in for ParallaxViewPager, which no registry here serves: support-v4's ViewPager, without
// the parallax effect.
package com.github.ybq.parallaxviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ParallaxViewPager extends ViewPager {

  public ParallaxViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
