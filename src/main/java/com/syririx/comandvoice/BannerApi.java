package com.syririx.comandvoice;

import c.b.f;
import c.b.w;

public interface BannerApi {
  /**
   * The request URL is supplied whole on each call instead of being resolved against the builder's
   * base URL.
   */
  @f
  c.b_2<BannerResponse> loadBanner(@w String url);
}
