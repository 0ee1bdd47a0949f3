package com.calbevex.easytouch.holo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.calbevex.easytouch.holo.util.DensityUtils;

/**
 * A web view with a thin progress bar along its top while a page loads.
 */
public class ProgressWebView extends WebView {
    final ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context, 3), 0, 0));
        progressBar.setVisibility(GONE);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }
        });
    }

    /** Shows the bar from 0 until the page reports that it has loaded. */
    public void startProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
    }
}
