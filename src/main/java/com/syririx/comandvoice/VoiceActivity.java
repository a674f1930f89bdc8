/*
 * Banner screen that fetches a JSON configuration from api_url and shows either a web page or an
 * image before it hands off to MainActivity. The response sets remainingSeconds, totalSeconds and
 * autoCloseSeconds, which startCountdown and the repeating timerTask then share. The countdown
 * reveals the close button when it reaches zero and can leave for MainActivity on its own. Leaving
 * happens through openMainActivity, which is called on a failed or hidden response, a failed image
 * load, the close button, a banner or keyed-link tap, and auto-close. onStop drops pending ticks,
 * and onStart posts them again once timerRunning is set.
 */
package com.syririx.comandvoice;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class VoiceActivity extends AppCompatActivity {

  @BindView(R.id.button_cancel)
  ImageView buttonCancel;

  @BindView(R.id.baner_text)
  TextView bannerText;

  @BindView(R.id.web_view)
  WebView webView;

  @BindView(R.id.assistent)
  FrameLayout bannerLayout;

  Retrofit retrofit;
  BannerApi bannerApi;

  /**
   * Counts down from closeTimer one step per tick and keeps going below zero.
   */
  private int remainingSeconds;
  /**
   * Starting value of the countdown, kept so that the auto-close moment can be worked out as
   * totalSeconds minus autoCloseSeconds.
   */
  private int totalSeconds;
  /**
   * Comes from autoCloseTimer; 0 disables auto-close.
   */
  private int autoCloseSeconds;
  String apiUrl;

  /**
   * Set once the countdown starts and never cleared, so onStart posts a tick again after every
   * stop.
   */
  private boolean timerRunning = false;
  private Handler timerHandler = new Handler();

  /**
   * Runs once a second. With closeTimer 5 and autoClose 3, the ticks give 4, 3 and 2, and because
   * 2 equals 5 minus 3, MainActivity opens. With autoClose 0, the text counts down to 1, and at 0
   * the close button shows and the text hides. The task keeps posting itself after zero, so with
   * closeTimer 2 and autoClose 5 the check matches at -3, on the fifth tick.
   */
  private Runnable timerTask = new Runnable() {
    @Override
    public void run() {
      Log.d("DEV", ""+(autoCloseSeconds+remainingSeconds));
      remainingSeconds--;

      if (autoCloseSeconds != 0 && remainingSeconds == totalSeconds - autoCloseSeconds) {
        openMainActivity();
      }

      else
      {
        if (remainingSeconds > 0) {
          bannerText.setText(String.valueOf(remainingSeconds));
          timerHandler.postDelayed(this, 1000);
        }

        if (remainingSeconds <= 0) {
          buttonCancel.setVisibility(View.VISIBLE);
          bannerText.setVisibility(View.GONE);
          timerHandler.postDelayed(this, 1000);
        }
      }
    }
  };

  private void fetchBannerConfig() {

    apiUrl = getString(R.string.api_url);
    int index = apiUrl.indexOf("://");

    String baseUrl = apiUrl.substring(0, index + 3) +
            apiUrl.substring(index + 3, apiUrl.indexOf("/", index + 3));

    Log.d("DEV", baseUrl);


    // Limits mapping to the @Expose fields of BannerResponse.
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

    bannerApi = retrofit.create(BannerApi.class);

    // The full api_url goes to @Url, and because it is absolute Retrofit uses it in place of the
    // base URL, which only has to satisfy the builder.
    bannerApi.loadBanner(apiUrl)
            .enqueue(new Callback<BannerResponse>() {
              @Override
              public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                // body() is null for a non-2xx response.
                final BannerResponse banner = response.body();
                if (banner != null) {
                  Log.d("DEV", "" + banner.getTargetUrl());
                }


                // visible must be exactly TRUE; null or false goes straight to MainActivity.
                if (response.isSuccessful() && banner != null && Boolean.TRUE.equals(banner.getVisible())) {

                  // Missing timers become 0, and a closeTimer of 0 makes startCountdown show the
                  // close button at once.
                  remainingSeconds = banner.getCloseTimer() != null ? banner.getCloseTimer() : 0;
                  totalSeconds = remainingSeconds;
                  autoCloseSeconds = banner.getAutoCloseTimer() != null ? banner.getAutoCloseTimer() : 0;

                  // A webview value starting with "http" chooses the web branch; anything else,
                  // including the empty string returned for a missing key, chooses the image
                  // branch.
                  if (banner.getWebViewUrl().length() > 0 && banner.getWebViewUrl().startsWith("http")) {

                    webView.loadUrl(banner.getWebViewUrl());
                    webView.setWebViewClient(new WebViewClient() {
                      @Override
                      public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Only the first finished load while the view is not yet visible starts
                        // the countdown; later navigations find it visible and do not restart it.
                        if (webView.getVisibility() != View.VISIBLE) {
                          webView.setVisibility(View.VISIBLE);
                          startCountdown();
                        }
                      }

                      @Override
                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean consumed = false;

                        // For a URL containing url_key, the key's length is cut from the front, so
                        // the target comes out right only when the URL begins with the key: key
                        // followed by target gives target.
                        String urlKey = VoiceActivity.this.getString(R.string.url_key);
                        if (url.indexOf(urlKey) > -1) {
                          url = url.substring(urlKey.length());

                          // MainActivity is started before the view intent, and this activity is
                          // finished, so the link opens above MainActivity.
                          openMainActivity();

                          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                          // When chrome_enabled is set, the intent is pinned to the
                          // com.android.chrome package only if that package is installed;
                          // otherwise the exception leaves info null and the system picks the
                          // handler.
                          if (VoiceActivity.this.getResources()
                                  .getBoolean(R.bool.chrome_enabled)) {

                            PackageManager manager = VoiceActivity.this.getPackageManager();

                            PackageInfo info = null;
                            try {
                              info = manager.getPackageInfo("com.android.chrome", 0);
                            } catch (PackageManager.NameNotFoundException e) {
                              e.printStackTrace();
                            }
                            if (info != null) {
                              intent.setPackage("com.android.chrome");
                            }
                          }

                          VoiceActivity.this.startActivity(intent);
                          consumed = true;
                        } else {
                          // Other URLs take the default, which returns false, so the WebView loads
                          // them itself.
                          consumed = super.shouldOverrideUrlLoading(view, url);
                        }
                        return consumed;
                      }
                    });
                  }

                  else
                  {
                    // In the image branch the countdown starts only once the bitmap has arrived,
                    // not when the request returns. An image that fails to load skips to MainActivity.
                    final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                      @Override
                      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                        bannerLayout.setBackground(drawable);
                        startCountdown();
                      }

                      @Override
                      public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        openMainActivity();
                      }
                    };
                    // The image URL comes from the "image" key.
                    Glide.with(VoiceActivity.this)
                            .load(Uri.parse(banner.getImageUrl()))
                            .asBitmap()
                            .into(target);

                    // Set as soon as the response arrives, so a tap works even before the image
                    // appears; it opens targetUrl above MainActivity.
                    bannerLayout.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {

                        Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                        browseIntent.setData(Uri.parse(banner.getTargetUrl()));

                        openMainActivity();
                        startActivity(browseIntent);
                      }
                    });
                  }
                } else {
                  openMainActivity();
                }
              }

              @Override
              public void onFailure(Call<BannerResponse> call, Throwable t) {
                // Called for network errors and for bodies that fail to convert.
                Log.e("DEV", "" + t.getMessage());
                openMainActivity();
              }
            });
  }

  /**
   * finish() removes this banner from the back stack, so back from MainActivity does not return
   * here.
   */
  private void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * A nonzero count shows the number and posts the first tick one second later. A negative count
   * also starts the timer, and its first tick then shows the close button. Zero shows the close
   * button straight away.
   */
  private void startCountdown() {
    Log.d("DEV", "timer " + remainingSeconds);

    if (remainingSeconds != 0)
    {
      bannerText.setVisibility(View.VISIBLE);
      bannerText.setText(String.valueOf(remainingSeconds));
      timerRunning = true;
      timerHandler.postDelayed(timerTask, 1000);
    }

    else
    {
      buttonCancel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Back is swallowed, so only the close button, a banner or keyed-link tap, auto-close or a
   * failure leave this screen.
   */
  @Override
  public void onBackPressed() {
    // ignore back button
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_banner);
    ButterKnife.bind(this);

    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openMainActivity();
      }
    });

    // Set before the fetch, so a web banner loads with JavaScript on.
    webView.getSettings().setJavaScriptEnabled(true);
    fetchBannerConfig();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Resumes the countdown after onStop cleared the pending ticks; the saved remainingSeconds
    // carries on.
    if (timerRunning) {
      timerHandler.postDelayed(timerTask, 1000);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // A null token removes every pending tick, which pauses the countdown while the activity is
    // stopped.
    timerHandler.removeCallbacksAndMessages(null);
  }
}
