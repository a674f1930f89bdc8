/*
 * Butter Knife binding that sets VoiceActivity's four view fields from their layout ids and clears
 * them on unbind.
 */
package com.syririx.comandvoice;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VoiceActivity_ViewBinding<T extends VoiceActivity> implements Unbinder {
  protected T target;

  public VoiceActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each view must exist in the layout with the given type; the name string labels the field in
    // the error when it does not.
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'buttonCancel'", ImageView.class);
    target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.assistent, "field 'bannerLayout'", FrameLayout.class);
    target.bannerText = Utils.findRequiredViewAsType(source, R.id.baner_text, "field 'bannerText'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonCancel = null;
    target.bannerLayout = null;
    target.bannerText = null;
    target.webView = null;

    this.target = null;
  }
}
