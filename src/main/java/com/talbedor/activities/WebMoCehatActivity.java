/*
 * Shows the page at Constants.SITE_URL in a WebView with JavaScript on, under a toolbar whose up
 * arrow closes the screen.
 */
package com.talbedor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbedor.Models.Constants;
import com.talbedor.R;

/**
 * The MoCehat site inside the app; links open in the same WebView.
 */
public class WebMoCehatActivity extends AppCompatActivity {

    Toolbar webToolbar;
    WebView moCehatWebV;
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainActivity = new MerchantMainActivity();
        // Applied before setContentView, as on the other screens, so the inflated layout reflects
        // it.
        mainActivity.updateResources(this);

        setContentView(R.layout.activity_web_mocehat);

        webToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(webToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.moCehatTitle));

        moCehatWebV = (WebView) findViewById(R.id.webview_mocehat);
        moCehatWebV.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, a clicked link would be handed to another app rather than
        // loaded here.
        moCehatWebV.setWebViewClient(new WebViewClient());
        moCehatWebV.loadUrl(Constants.SITE_URL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the screen
        // that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
