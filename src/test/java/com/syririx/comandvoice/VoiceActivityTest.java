package com.syririx.comandvoice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {

  private static final String PAGE = "http://localhost/page";

  /**
   * Each response queued on the server answers one request, in order; controller and activity are
   * replaced by every launch.
   */
  private final MockWebServer server = new MockWebServer();
  private ActivityController<VoiceActivity> controller;
  private VoiceActivity activity;

  /** The banner server answers on the port of api_url. */
  @Before
  public void setUp() throws Exception {
    server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
    Wait.resetGlide();
  }

  private void launch() {
    controller = Robolectric.buildActivity(VoiceActivity.class).setup();
    activity = controller.get();
  }

  private void serve(String json) {
    server.enqueue(new MockResponse().setBody(json));
  }

  /** Starts on a web banner and finishes its first page, as a WebView would. */
  private WebViewClient showWebBanner(Integer closeTimer, Integer autoCloseTimer) throws Exception {
    // A null timer concatenates as the JSON literal null, which is how showWebBanner(null, null)
    // sends no usable value.
    serve("{\"visible\": true, \"webview\": \"" + PAGE + "\", \"timer_close\": " + closeTimer
        + ", \"timer_auto_close\": " + autoCloseTimer + "}");
    launch();
    Wait.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
    WebViewClient client = shadowOf(activity.webView).getWebViewClient();
    // The Robolectric WebView does not report a finished load itself, so the test calls the client
    // as a real one would.
    client.onPageFinished(activity.webView, PAGE);
    return client;
  }

  private void tick(int seconds) {
    // 1100 ms per second leaves a margin past each one-second step; tick(3) advances 3300 ms.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100L * seconds));
  }

  private void assertStarted(String expected) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // An explicit intent is identified by its class name, an implicit one by its data URL.
    assertEquals(expected, intent.getComponent() != null
        ? intent.getComponent().getClassName() : intent.getDataString());
  }

  @Test
  public void startFetchesBannerConfig() throws Exception {
    serve("{\"visible\": true, \"webview\": \"" + PAGE + "\", \"timer_close\": 5, \"timer_auto_close\": 0}");
    launch();

    // Blocks until the activity's first request reaches the server.
    RecordedRequest request = server.takeRequest();
    assertEquals("GET", request.getMethod());
    assertEquals("/banner.json", request.getPath());
    Wait.until(() -> shadowOf(activity.webView).getLastLoadedUrl() != null);
    assertEquals(PAGE, shadowOf(activity.webView).getLastLoadedUrl());
    assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
    // The WebView is expected to stay hidden until its page reports finished.
    assertFalse(activity.webView.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.bannerText.getVisibility());
  }

  @Test
  public void noBannerOpensMainActivity() throws Exception {
    // Six launches take one response each: visible false, an empty object, a 500, a 204, then a
    // visible image banner whose image request is answered by the queued 404.
    String visible = "{\"visible\": true, \"image\": \"" + server.url("/i.png") + "\", \"timer_close\": 5, \"timer_auto_close\": 0}";
    serve("{\"visible\": false}");
    serve("{}");
    server.enqueue(new MockResponse().setResponseCode(500).setBody(visible));
    server.enqueue(new MockResponse().setResponseCode(204));
    serve(visible);
    server.enqueue(new MockResponse().setResponseCode(404));
    for (int i = 0; i < 6; i++) {
      if (i == 5) {
        // The sixth launch meets no server at all, so a failed connection must also lead to
        // MainActivity.
        server.shutdown();
      }
      launch();
      Wait.until(activity::isFinishing);
      assertStarted(MainActivity.class.getName());
    }
  }

  @Test
  public void webBannerCountsDownAndOpensKeyedLinks() throws Exception {
    WebViewClient client = showWebBanner(5, 0);
    assertEquals(View.VISIBLE, activity.webView.getVisibility());
    assertEquals("5", activity.bannerText.getText().toString());
    tick(1);
    // A second finished page after one second must not restart the countdown: two seconds in it
    // reads 3, not 4.
    client.onPageFinished(activity.webView, PAGE + "2");
    tick(1);
    assertEquals("3", activity.bannerText.getText().toString());

    // An ordinary link stays in the WebView and starts nothing.
    assertFalse(client.shouldOverrideUrlLoading(activity.webView, "http://localhost/other"));
    assertNull(shadowOf(activity).getNextStartedActivity());

    assertTrue(client.shouldOverrideUrlLoading(activity.webView, "app://open/http://example.com/offer"));
    Intent browser = shadowOf(activity).peekNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // With no Chrome package installed, the view intent names no package.
    assertNull(browser.getPackage());
    assertStarted("http://example.com/offer");
    assertStarted(MainActivity.class.getName());
  }

  @Test
  public void keyedLinkGoesToChromeWhenInstalled() throws Exception {
    PackageInfo chrome = new PackageInfo();
    chrome.packageName = "com.android.chrome";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chrome);
    WebViewClient client = showWebBanner(5, 0);

    client.shouldOverrideUrlLoading(activity.webView, "app://open/http://example.com/offer");
    assertEquals("com.android.chrome", shadowOf(activity).getNextStartedActivity().getPackage());
  }

  @Test
  public void imageBannerCountsDownOnlyOnceItsImageArrives() throws Exception {
    serve("{\"visible\": true, \"image\": \"" + server.url("/banner.png")
        + "\", \"url\": \"http://example.com/offer\", \"timer_close\": 3, \"timer_auto_close\": 0}");
    launch();
    // Two requests mean the JSON was served and the image was asked for; with nothing queued the
    // server holds the image request, so the countdown must stay hidden.
    Wait.until(() -> server.getRequestCount() == 2);
    shadowOf(getMainLooper()).idle();
    assertEquals(View.GONE, activity.bannerText.getVisibility());

    // The path is relative to the working directory the tests run in.
    byte[] png = Files.readAllBytes(Paths.get("stubs/server/banner.png"));
    server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
    Wait.until(() -> activity.bannerLayout.getBackground() != null);
    assertTrue(activity.bannerLayout.getBackground() instanceof BitmapDrawable);
    assertEquals(View.VISIBLE, activity.bannerText.getVisibility());
    assertEquals("3", activity.bannerText.getText().toString());

    // Clicking an image banner opens its url and then MainActivity.
    activity.bannerLayout.performClick();
    assertStarted("http://example.com/offer");
    assertStarted(MainActivity.class.getName());
  }

  @Test
  public void countdownPausesWhileStoppedThenShowsCancel() throws Exception {
    showWebBanner(2, 0);
    controller.pause().stop();
    // While stopped, 3300 ms pass without the displayed 2 changing.
    tick(3);
    assertEquals("2", activity.bannerText.getText().toString());
    controller.start().resume();
    tick(1);
    assertEquals("1", activity.bannerText.getText().toString());
    assertEquals(View.GONE, activity.buttonCancel.getVisibility());
    // When the countdown passes 1, the number hides and the cancel button shows.
    tick(1);
    assertEquals(View.VISIBLE, activity.buttonCancel.getVisibility());
    assertEquals(View.GONE, activity.bannerText.getVisibility());

    // Back during a banner must not finish the activity; only cancel leads on to MainActivity.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    activity.buttonCancel.performClick();
    assertStarted(MainActivity.class.getName());
  }

  @Test
  public void zeroCloseTimerShowsCancelAtOnceAndAutoCloseOpensMain() throws Exception {
    showWebBanner(0, 0);
    assertEquals(View.VISIBLE, activity.buttonCancel.getVisibility());
    // Relaunches in the same test with a fresh response; a null close timer acts like 0.
    showWebBanner(null, null);
    assertEquals(View.VISIBLE, activity.buttonCancel.getVisibility());

    // Auto close after 3 s: the activity must still be open at 2200 ms and finishing at 3300 ms.
    showWebBanner(2, 3);
    tick(2);
    assertFalse(activity.isFinishing());
    tick(1);
    assertTrue(activity.isFinishing());
    assertStarted(MainActivity.class.getName());
  }
}
