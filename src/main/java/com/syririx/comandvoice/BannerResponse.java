/*
 * Banner configuration that Gson fills from JSON and that can also travel through an Android
 * Parcel. Each field is mapped from its JSON key only because it carries @Expose, since
 * VoiceActivity builds Gson with excludeFieldsWithoutExposeAnnotation. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, or values shift into the wrong fields.
 */
package com.syririx.comandvoice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerResponse implements Parcelable {

  @Expose
  @SerializedName("visible")
  private Boolean visible;

  @Expose
  @SerializedName("webview")
  private String webViewUrl;

  @Expose
  @SerializedName("image")
  private String imageUrl;

  @Expose
  @SerializedName("url")
  private String targetUrl;

  /**
   * Seconds counted down in VoiceActivity before the close button appears; null is read there as
   * 0, which shows the button at once.
   */
  @Expose
  @SerializedName("timer_close")
  private Integer closeTimer;

  /**
   * Seconds after the countdown starts at which VoiceActivity opens MainActivity by itself; null
   * or 0 turns this off.
   */
  @Expose
  @SerializedName("timer_auto_close")
  private Integer autoCloseTimer;

  /**
   * No args constructor for use in serialization
   * 
   */
  public BannerResponse() {
  }

  /**
   * Reads in the same order writeToParcel writes; readValue restores a written null for the
   * Boolean and Integer fields.
   */
  protected BannerResponse(Parcel in) {
    this.visible = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
    this.webViewUrl = in.readString();
    this.imageUrl = in.readString();
    this.targetUrl = in.readString();
    this.closeTimer = ((Integer) in.readValue((Integer.class.getClassLoader())));
    this.autoCloseTimer = ((Integer) in.readValue((Integer.class.getClassLoader())));
  }

  /**
   * 
   * @return
   *     The visible
   */
  public Boolean getVisible() {
    return visible;
  }

  // Empty string when the key is absent
  public String getWebViewUrl() {
    if (webViewUrl == null) {
      return "";
    }
    return webViewUrl;
  }

  /**
   * 
   * @return
   *     The imageUrl
   */
  public String getImageUrl() {
    return imageUrl;
  }

  /**
   * 
   * @return
   *     The targetUrl
   */
  public String getTargetUrl() {
    return targetUrl;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * 
   * @return
   *     The closeTimer
   */
  public Integer getCloseTimer() {
    return closeTimer;
  }

  /**
   * 
   * @return
   *     The autoCloseTimer
   */
  public Integer getAutoCloseTimer() {
    return autoCloseTimer;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue keeps nulls for the boxed fields, which the constructor's readValue calls need.
    dest.writeValue(visible);
    dest.writeString(webViewUrl);
    dest.writeString(imageUrl);
    dest.writeString(targetUrl);
    dest.writeValue(closeTimer);
    dest.writeValue(autoCloseTimer);
  }

  /**
   * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
   */
  public final static Parcelable.Creator<BannerResponse> CREATOR = new Creator<BannerResponse>() {
    @Override
    public BannerResponse createFromParcel(Parcel in) {
      return new BannerResponse(in);
    }

    @Override
    public BannerResponse[] newArray(int size) {
      return (new BannerResponse[size]);
    }
  };
}
