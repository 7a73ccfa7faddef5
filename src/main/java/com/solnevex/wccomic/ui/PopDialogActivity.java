/*
 * Shows a banner ad in a dialog-styled screen that the user can dismiss by tapping the surrounding
 * layout or pressing back. The ad view is loaded once during creation and is then driven through
 * the activity's pause, resume and destroy callbacks. Its listener only logs each ad event.
 */
package com.solnevex.wccomic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solnevex.wccomic.R;

public class PopDialogActivity extends Activity {

  private AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_read_ad);
    RelativeLayout read_ad_ll = (RelativeLayout) findViewById(R.id.read_ad_ll);

    // Tapping the container closes the screen.
    read_ad_ll.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            PopDialogActivity.this.finish();
          }
        });

    adView = (AdView) findViewById(R.id.ad_view);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
    adView.setAdListener(
        new AdListener() {
          @Override
          public void onAdClosed() {
            Log.d("test", "adView.onAdClosed");
          }

          @Override
          public void onAdFailedToLoad(int errorCode) {
            Log.d("test", "adView.onAdFailedToLoad.errorCode===" + errorCode);
          }

          @Override
          public void onAdLeftApplication() {
            Log.d("test", "adView.onAdLeftApplication");
          }

          @Override
          public void onAdLoaded() {
            Log.d("test", "adView.onAdLoaded");
          }

          @Override
          public void onAdOpened() {
            Log.d("test", "adView.onAdOpened");
          }
        });
  }

  @Override
  protected void onPause() {
    // The ad is paused before the activity pauses. It is resumed after the activity resumes and
    // destroyed before the activity is torn down.
    adView.pause();
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    adView.resume();
  }

  @Override
  protected void onDestroy() {
    adView.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and finishes the screen; other keys go to the default handling.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      finish();
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }
}
