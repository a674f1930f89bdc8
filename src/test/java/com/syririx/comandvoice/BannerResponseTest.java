/*
 * Checks that a BannerResponse parsed by Gson keeps its fields through a write to a Parcel and a
 * read back by CREATOR, expecting the absent webview to read back as an empty string while the
 * absent url and auto-close timer stay null.
 */
package com.syririx.comandvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerResponseTest {

  @Test
  public void parcelKeepsEveryFieldAndNulls() {
    BannerResponse banner = new Gson().fromJson(
        "{\"visible\": true, \"image\": \"http://x/i.png\", \"timer_close\": 5}", BannerResponse.class);
    Parcel parcel = Parcel.obtain();
    banner.writeToParcel(parcel, 0);
    // Rewinds to the start so createFromParcel reads the fields written above in the same order.
    parcel.setDataPosition(0);
    BannerResponse copy = BannerResponse.CREATOR.createFromParcel(parcel);

    assertEquals(true, copy.getVisible());
    assertEquals("", copy.getWebViewUrl());
    assertEquals("http://x/i.png", copy.getImageUrl());
    assertNull(copy.getTargetUrl());
    assertEquals(Integer.valueOf(5), copy.getCloseTimer());
    assertNull(copy.getAutoCloseTimer());
  }
}
