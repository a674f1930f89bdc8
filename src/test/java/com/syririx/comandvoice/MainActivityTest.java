/*
 * Tests the main screen: its pager must give seven pages whose images, loaded by Glide off the
 * main thread, start with the expected colour in order, and back must ask through a non-cancelable
 * dialog before exiting. Wait.until runs the main looper until a load lands, and Glide is reset
 * after each test.
 */
package com.syririx.comandvoice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  /**
   * Without this reset a later test's image loads would never arrive.
   */
  @After
  public void tearDown() throws Exception {
    Wait.resetGlide();
  }

  @Test
  public void pagerShowsTheSevenPhotosInOrder() throws Exception {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    PagerAdapter adapter = activity.viewpager.getAdapter();
    assertEquals(7, adapter.getCount());

    // The ARGB value each page's image is expected to have at pixel (0, 0), in page order.
    int[] colours = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF3949AB, 0xFF8E24AA};
    for (int position = 0; position < colours.length; position++) {
      // The adapter returns the page view itself as the key, which isViewFromObject(page, page)
      // confirms.
      View page = (View) adapter.instantiateItem(activity.viewpager, position);
      assertTrue(adapter.isViewFromObject(page, page));
      ImageView image = page.findViewById(R.id.item_img);
      Wait.until(() -> image.getDrawable() != null);
      Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
      assertEquals("page " + position, colours[position], bitmap.getPixel(0, 0));
    }
  }

  @Test
  public void backAsksBeforeExit() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    activity.onBackPressed();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.dialog_exit_answer), shadowOf(dialog).getMessage());
    assertFalse(shadowOf(dialog).isCancelable());
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Runs what the click posted to the main looper before the dialog state is checked.
    shadowOf(getMainLooper()).idle();
    assertFalse(dialog.isShowing());
    assertFalse(activity.isFinishing());

    // A second press raises a fresh dialog, and its positive button must finish the activity.
    activity.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
