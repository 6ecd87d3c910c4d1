/*
 * Forwards the URL from the openURL extra to a viewing app, then brings the user back into the
 * app. launchApp becomes true once this activity stops, so when the user returns, onStart launches
 * SplashActivity and finishes this screen.
 */
package com.bririzo.merp.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bririzo.merp.ui.SplashActivity;

public class OpenPromoLink extends Activity {

    private boolean launchApp = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("openURL");
        Intent intentChromeWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intentChromeWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intentChromeWeb);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(launchApp){
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        launchApp = true;
    }
}
