package com.syririx.comandvoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Runs the main looper while OkHttp's and Glide's threads work. */
class Wait {

  static void until(BooleanSupplier done) throws InterruptedException {
    // Each wait fails after ten seconds.
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      // Runs callbacks that background threads posted; the sleep gives those threads time to post.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /** Glide's singleton outlives a test's Application: later loads would never arrive. */
  static void resetGlide() throws Exception {
    // tearDown clears Glide's singleton so the next test builds one for its own Application.
    Method tearDown = Glide.class.getDeclaredMethod("tearDown");
    tearDown.setAccessible(true);
    tearDown.invoke(null);
  }
}
