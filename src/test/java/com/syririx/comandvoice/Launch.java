/*
 * Launches this package's launcher activity, then for a set wall-clock span advances the main
 * looper by the real time that passed, so posted delays fire at their real pace. On each pass
 * every running activity's started intents are acted on: this package's activities are started,
 * any other intent is printed, and finishing activities are destroyed. The topmost activity's
 * WebViews then get one onPageFinished each. The running list and the finished-page set are the
 * state kept between passes.
 */
package com.syririx.comandvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host, doing for it what Android would; no test, and
 * surefire's default includes leave it out. Run: mvn -q test -Dtest=Launch [-Dseconds=20]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

  /**
   * Controllers in the order started and not yet destroyed; the last one is treated as the screen
   * on top.
   */
  private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
  /**
   * A WebView is added on its first finish, and add returns false for a repeat, so each gets one
   * callback.
   */
  private final Set<WebView> finishedPages = new HashSet<>();

  @Test
  public void run() throws Exception {
    ShadowLog.stream = System.out;
    Context app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    main.setPackage(app.getPackageName());
    start(main.setClassName(app, app.getPackageManager().resolveActivity(main, 0).activityInfo.name));

    long now = System.currentTimeMillis();
    // Reads the system property seconds, so -Dseconds=5 gives an end 5000 ms after now, and 20 s
    // without it.
    long end = now + 1000L * Integer.getInteger("seconds", 20);
    while (now < end) {
      Thread.sleep(20);
      // The sleep leaves background threads time to work, and the looper then catches up by
      // exactly the real time that passed.
      long elapsed = System.currentTimeMillis() - now;
      now += elapsed;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed));
      // Iterates over a copy, since handOn both appends to running through start and removes from
      // it.
      for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
        handOn(controller);
      }
      if (!running.isEmpty()) {
        finishPages(running.get(running.size() - 1).get().getWindow().getDecorView());
      }
    }
  }

  private void start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    System.out.println("screen: " + type.getSimpleName());
    running.add(Robolectric.buildActivity(type, intent).setup());
  }

  /** Starts the app's activities that one asked for, prints any other intent, ends a finished one. */
  private void handOn(ActivityController<? extends Activity> controller) throws Exception {
    List<Intent> started = new ArrayList<>();
    // getNextStartedActivity takes the most recent intent first; the loop drains them all and the
    // reverse restores the order they were started in.
    for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
      started.add(i);
    }
    Collections.reverse(started);
    String app = RuntimeEnvironment.getApplication().getPackageName();
    for (Intent intent : started) {
      // Only an intent naming a component in this package counts as a screen to start; implicit
      // ones such as a browser view are just printed.
      if (intent.getComponent() != null && app.equals(intent.getComponent().getPackageName())) {
        start(intent);
      } else {
        System.out.println("open: " + intent.getAction() + " " + intent.getDataString());
      }
    }
    // A finishing activity is driven through pause, stop and destroy and then dropped, so the
    // screen under it becomes the top again.
    if (controller.get().isFinishing()) {
      controller.pause().stop().destroy();
      running.remove(controller);
    }
  }

  /** A WebView given a URL tells its client once that the page finished, as a real one would. */
  private void finishPages(View view) {
    // Depth-first walk, so a WebView nested at any depth of the view tree is reached.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        finishPages(((ViewGroup) view).getChildAt(i));
      }
    }
    if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null
        && finishedPages.add((WebView) view)) {
      WebViewClient client = shadowOf((WebView) view).getWebViewClient();
      client.onPageFinished((WebView) view, shadowOf((WebView) view).getLastLoadedUrl());
    }
  }
}
