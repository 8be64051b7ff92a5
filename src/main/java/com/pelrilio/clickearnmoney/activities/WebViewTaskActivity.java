package com.pelrilio.clickearnmoney.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrilio.clickearnmoney.R;

/**
 * Shows an ad task's link, opened by Frag_Home with the extras adLink, adCode and adName.
 * Frag_Home finishes Dashboard when it opens this, so leaving it opens Dashboard again.
 */
public class WebViewTaskActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_task);
        setTitle(getIntent().getStringExtra("adName"));

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("adLink"));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Dashboard.class));
        finish();
    }
}
