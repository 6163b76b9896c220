/*
 * Shows either the terms page or the privacy page in a WebView, choosing by a boolean extra on the
 * launching intent, and logs the matching screen view each time the activity resumes.
 */
package net.jalvivia.android.fresh.screen.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.jalvivia.android.fresh.ParseApplication;
import net.jalvivia.android.fresh.R;
import net.jalvivia.android.fresh.utils.BusinessUtils;

/** Affiche les CGU ou la politique de confidentialité dans une WebView */

public class CguActivity extends Activity {

    public static final String IS_CGU = "isCGU";

    @Bind(R.id.webview)
    WebView webView;
    private boolean isCGU;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.cgu_layout);
        ButterKnife.bind(this);
        // The intent must carry an extras bundle; if IS_CGU is absent from it, getBoolean yields
        // false and the privacy page is chosen.
        isCGU = this.getIntent().getExtras().getBoolean(IS_CGU);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Without a loaded configuration no URL is loaded and the WebView stays blank.
        if(BusinessUtils.configuration != null) {
            if(isCGU) {
                webView.loadUrl(BusinessUtils.configuration.getCguUrl());
            } else {
                webView.loadUrl(BusinessUtils.configuration.getPrivacyUrl());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ParseApplication.from(this).getTrackingManager().logScreenView(isCGU ? "SCREEN_CGU" : "SCREEN_PRIVACY");
    }
}
