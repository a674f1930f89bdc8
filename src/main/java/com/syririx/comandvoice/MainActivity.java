/*
 * Shows a fixed set of seven bundled drawables as pages of a parallax view pager and asks for
 * confirmation before the activity closes on back. onCreate must bind views, fill photoIds and
 * then build the adapter, because the adapter reads both the bound viewpager and the list. Each
 * page inflates its own layout, and Glide decodes the drawable to a bitmap that is then set on
 * that page's image view.
 */
package com.syririx.comandvoice;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.ybq.parallaxviewpager.ParallaxViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

  @BindView(R.id.viewpager)
  ParallaxViewPager viewpager;

  /**
   * List order is page order; getCount reads its size, so it must be filled before setAdapter.
   */
  List<Integer> photoIds = new ArrayList<>();

  private void loadPhotoIds() {
    photoIds.add(R.drawable.alisa1);
    photoIds.add(R.drawable.alisa2);
    photoIds.add(R.drawable.alisa3);
    photoIds.add(R.drawable.alisa4);
    photoIds.add(R.drawable.alisa5);
    photoIds.add(R.drawable.alisa6);
    photoIds.add(R.drawable.alisa7);
  }

  private void setupPager() {

    PagerAdapter adapter = new PagerAdapter() {

      @Override
      public int getCount() {
        return photoIds.size();
      }

      // The returned page view itself is the key object, which isViewFromObject compares by
      // identity and destroyItem removes from the container.
      @Override
      public Object instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(container.getContext(), R.layout.item_pager, null);
        final ImageView imageView = view.findViewById(R.id.item_img);

        // Captures this page's imageView, so each page receives only its own bitmap.
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            imageView.setImageBitmap(resource);
          }
        };

        Glide.with(MainActivity.this)
                .load(photoIds.get(position))
                .asBitmap()
                .into(target);
        // The page fills the pager.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setTag(position);
        return view;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return view == object;
      }
    };

    viewpager.setAdapter(adapter);
  }

  @Override
  public void onBackPressed() {
    // Not cancelable, so touching outside or pressing back does not dismiss it; only the two
    // buttons close it, and the negative one has no listener and simply dismisses it.
    new AlertDialog.Builder(this)
            .setMessage(R.string.dialog_exit_answer)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_exit_yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                finish();
              }
            })
            .setNegativeButton(R.string.dialog_exit_no, null)
            .show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // Must run after setContentView and before setupPager, since viewpager stays null until bound.
    ButterKnife.bind(this);
    loadPhotoIds();
    setupPager();
  }
}
