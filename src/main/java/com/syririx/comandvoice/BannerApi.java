/*
 * Retrofit call that fetches a banner configuration from an absolute URL.
 */
package com.syririx.comandvoice;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface BannerApi {
  @GET
  Call<BannerResponse> loadBanner(@Url String url);
}
